/*
 * Builds a scanner screen that pages between a QR code scanner and a beacon scanner, offering only
 * the types enabled in the global preferences. onCreateView fills the ordered type list and
 * creates one shared beacon fragment; onStart connects a ViewPager and adapter to that list and
 * shows the tab bar only when both types are present. Selecting a page starts the camera or beacon
 * search after a short delay. When an info text is set, a toolbar button shows it in a
 * notification, and while the QR page is selected the notification's open and close callbacks stop
 * and restart the camera.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;

public class ScannerOverviewFragment extends MeaFragment implements INotification.INotificationView{

    private static final String TAG = "ScannerOverviewFragment";
    /**
     * Both static fields are shared by every instance, so setName on one instance changes the
     * title that any other instance shows in onStart.
     */
    private static String mName;
    /**
     * Index into mTabbedNavigation of the visible page; reset to 0 in onCreateView, updated by the
     * page listener and read by the notification callbacks.
     */
    private static int mCurrentSelection;

    private View mLayout;
    /**
     * Ordered QR first, then beacon; adapter positions and the selection index both refer to this
     * order, e.g. with both enabled position 1 is beacon.
     */
    private List<ScannerType> mTabbedNavigation = new ArrayList<>();
    /**
     * Created only when beacons are enabled, otherwise stays null; the same instance goes to the
     * adapter, so triggerLogic acts on the fragment the pager shows.
     */
    private iBeaconScannerFragment mBeaconScannerFragment;

    public ScannerOverviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.scanner_overview_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        // The list field outlives the view, so without the clear a second onCreateView would
        // append duplicate types and add extra pages.
        mCurrentSelection=0;
        mTabbedNavigation.clear();
        if (mGlobalPreferences.getScannerTypeQRCode()){
            mTabbedNavigation.add(ScannerType.qrcode);
        }

        if (mGlobalPreferences.getScannerTypeBeacons()){
            mTabbedNavigation.add(ScannerType.beacon);
            mBeaconScannerFragment = new iBeaconScannerFragment();
        }

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");


        enableMenuButton();
        setTitle(mName);

        final ViewPager scannerPager = (ViewPager) mLayout.findViewById(R.id.scannerViewPager);
        // With at most two pages, a limit of 1 keeps both pages alive while either is shown.
        scannerPager.setOffscreenPageLimit(1);

        // The adapter stores this list reference itself, so it and the fragment read the same
        // entries.
        ScannerPagerAdapter adapter = new ScannerPagerAdapter(getChildFragmentManager(), mTabbedNavigation, mBeaconScannerFragment);
        scannerPager.setAdapter(adapter);

        final SmartTabLayout scannerTabBar = (SmartTabLayout) mLayout.findViewById(R.id.viewpagertabScanner);

        // Tabs are shown only for two types; the slide-out menu is disabled while they are.
        if (mTabbedNavigation.size() > 1){
            mViewController.setSlideOutMenuEnabled(false);
            scannerTabBar.setBackgroundColor(mColors.getLighterBackgroundColor());
            scannerTabBar.setDistributeEvenly(true);
            scannerTabBar.setViewPager(scannerPager);
            scannerTabBar.setDividerColors(mColors.getSeparatorColor());
            scannerTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());

            scannerTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    changeTextColor(scannerTabBar, position);
                    mCurrentSelection = position;
                    triggerLogic(mTabbedNavigation.get(position));
                }
                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            changeTextColor(scannerTabBar, 0);

            // Clicks the tab at mCurrentSelection (0 after onCreateView); the colour call is
            // repeated because no page change event may fire when that page is already current.
            scannerTabBar.getTabAt(mCurrentSelection).callOnClick();
            changeTextColor(scannerTabBar, mCurrentSelection);

        } else {
            scannerTabBar.setVisibility(View.GONE);
            // Expects at least one enabled type: with both preferences off the list is empty and
            // get(0) throws.
            triggerLogic(mTabbedNavigation.get(0));
        }

        // The text counts as absent when null, empty or the literal string "null".
        if (mGlobalPreferences.getScannerInfoText() != null && !mGlobalPreferences.getScannerInfoText().isEmpty() && !mGlobalPreferences.getScannerInfoText().equals("null")) {
            final NotificationController nc = NotificationController.getBigModeInstance();
            nc.addNotificationViewListener(this);

            enableRightMultiPurposeButton(R.drawable.imprint, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap clears the show-info flag for the current convention; later
                    // taps only show the notification.
                    if (mGlobalPreferences.getShowScannerInfo()) {
                        mGlobalPreferences.setShowScannerInfo(false, mGlobalPreferences.getCurrentConventionString());
                    }
                    nc.setType(NotificationConst.eNotificationType.INFO).setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice")).setMessage(mGlobalPreferences.getScannerInfoText());
                    nc.show();
                }
            });
        }

        super.onStart();
    }

    public  static class ScannerPagerAdapter extends FragmentStatePagerAdapter
    {
        List<ScannerType> mTabbedNavigation = new ArrayList<>();
        iBeaconScannerFragment mBeaconFragment;

        public ScannerPagerAdapter(FragmentManager fm, List<ScannerType> list, iBeaconScannerFragment beaconFragment)
        {
            super(fm);
            this.mTabbedNavigation = list;
            this.mBeaconFragment = beaconFragment;
        }

        @Override
        public int getCount()
        {
            return mTabbedNavigation.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            // QR pages get a new fragment each time the adapter asks; the beacon page always
            // returns the one shared instance.
            MeaFragment fragment;
            switch (mTabbedNavigation.get(position)) {
                case qrcode:
                    fragment = new QRCodeScannerFragment();
                    break;
                case beacon:
                    fragment = mBeaconFragment;
                    break;
                // Unreachable with the two current enum values; a new value would produce a null
                // page.
                default:
                    fragment = null;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {

            String type;

            switch (mTabbedNavigation.get(position)) {
                case qrcode:
                    type = L.get("features//scanner//label//lbl_qr_scanner");
                    break;
                case beacon:
                    type = L.get("features//scanner//label//lbl_ibeacon");
                    break;
                default:
                    type = "";
            }
            return type;
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    /**
     * Assumes the tab strip's first child is a LinearLayout holding one TextView per tab; the
     * selected tab gets the full font colour, the others that colour at saturation 0.25.
     */
    private void changeTextColor(SmartTabLayout tabStrip, int position) {
        LinearLayout view = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView textView = (TextView) view.getChildAt(i);
            if (i == position) {
                textView.setTextColor(mColors.getFontColor());
            } else {
                textView.setTextColor(mColors.changeColorSaturation(mColors.getFontColor(), 0.25f));
            }
        }
    }

    public enum ScannerType{
        qrcode,beacon
    }

    /**
     * Runs the switch 300 ms later on the calling thread's looper, which here is the UI thread
     * because callers are onStart and the page listener.
     */
    private void triggerLogic(final ScannerType type){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (type){
                    case qrcode:
                        QRCodeScannerFragment.startCamera();
                        if (mBeaconScannerFragment != null){
                            mBeaconScannerFragment.deactivateBeaconSearch();
                        }
                        break;
                    // The beacon fragment exists here because the beacon type is only added
                    // together with creating it.
                    case beacon:
                        QRCodeScannerFragment.stopCamera();
                        mBeaconScannerFragment.activateBeaconSearch();
                        break;
                }
            }
        },300);
    }

    @Override
    public void onNotificationClosed(NotificationConst.NotificationViewType viewType) {
        // The camera runs only while the QR page is selected, so it restarts when the notification
        // closes; on the beacon page nothing changes.
        if (mTabbedNavigation.get(mCurrentSelection).equals(ScannerType.qrcode)){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QRCodeScannerFragment.startCamera();
                }
            });
        }

    }

    @Override
    public void onNotificationOpened(NotificationConst.NotificationViewType viewType) {
        // Mirrors onNotificationClosed: the camera is stopped while the notification covers the QR
        // page.
        if (mTabbedNavigation.get(mCurrentSelection).equals(ScannerType.qrcode)){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QRCodeScannerFragment.stopCamera();
                }
            });
        }

    }

    @Override
    public void onNotificationViewAlreadyInUse(NotificationConst.NotificationViewType viewType) {

    }
}
