/*
 * Runs a timed iBeacon scan and lists the locations whose beacons were close enough. Once
 * activateBeaconSearch sets the view active, updateView checks Bluetooth, the location permission
 * and, on Android M and later, the GPS provider. It then either shows the access button or calls
 * activateBeacons. activateBeacons switches Bluetooth on in a background thread and waits for it.
 * startTracking then runs on the UI thread: it enlarges the radar, tracks for about five seconds,
 * maps the beacon UUIDs it saw to Locations rows in the database and hands them to
 * showLocationList. mAnimationIsRunning is set when a radar animation starts and is cleared only
 * at the end of showLocationList, so updateView does nothing while a scan is in progress.
 */
package net.caldetra.mea.view.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.controll.BeaconController;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.BluetoothNotifier;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.BeaconRegionDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.LocationsDao;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.VisitRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class iBeaconScannerFragment extends MeaFragment {


    private static String TAG = "iBeaconScannerFragment";

    @Override
    public String getName() {
        return null;
    }


    private View mLayout;
    private MeaMediumTextView mInfoText;
    private MeaButton mSearchButton;
    private RelativeLayout mRadarLayout;
    private ImageView mRadarShape;
    private MeaMenuIconTextView mFigure;
    private MeaRegularTextView mSearchingLabel;
    /**
     * Requests the location permission for this fragment. When the request goes to the system, the
     * answer comes back in onRequestPermissionsResult.
     */
    private PermissionHelper mPermissionHelper = new PermissionHelper();

    /**
     * Changed only by activateBeaconSearch and deactivateBeaconSearch. While it is false,
     * updateView returns without touching the views.
     */
    private boolean mViewActive = false;
    /**
     * Cleared and refilled in the delayed runnable of startTracking, then read by
     * showLocationList. Entries follow ascending beacon distance, because the map is sorted before
     * it is walked.
     */
    private List<Locations> mSeenLocations = new ArrayList<>();
    /**
     * Set by animateRadar and reset by showLocationList. It covers the whole scan, not just the
     * 150 ms animation.
     */
    private boolean mAnimationIsRunning = false;


    @Override
    public void setName(String mName) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mLayout = inflater.inflate(R.layout.ibeacon_scanner_fragment, container, false);
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("scanner", null, mActivity.getApplicationContext());

        // Views are looked up here, after onCreateView has set mLayout. updateView and the scan
        // methods use these fields, so activateBeaconSearch must not run before onStart.
        mInfoText = (MeaMediumTextView) mLayout.findViewById(R.id.beaconScannerinfo);
        mSearchButton = (MeaButton) mLayout.findViewById(R.id.giveCameraAccessButton);
        mRadarLayout = (RelativeLayout) mLayout.findViewById(R.id.radarLayout);
        mRadarShape = (ImageView) mLayout.findViewById(R.id.radarShape);
        mFigure = (MeaMenuIconTextView) mLayout.findViewById(R.id.figure);
        mSearchingLabel = (MeaRegularTextView) mLayout.findViewById(R.id.beaconSearchingLabel);

        mInfoText.setText(L.get("features//ibeacons//label//lbl_text_beacon_scanner"));
        mSearchingLabel.setTypeface(null, Typeface.ITALIC);
        // SRC_ATOP tints the background drawable with the lighter background colour and keeps its
        // shape.
        mSearchingLabel.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        mSearchingLabel.setTextColor(mColors.getFontColor());
        mSearchingLabel.setText(L.get("features//scanner//label//lbl_searching"));

    }

    /**
     * Decides what the screen shows from the current Bluetooth, permission and GPS state, and
     * wires the access button to the matching request chain.
     */
    public void updateView(){

        if(mViewActive && !mAnimationIsRunning){
            // Hides the result list left by an earlier scan before a new decision is made.
            mLayout.findViewById(R.id.locationsLayout).setVisibility(View.GONE);

            // Scanning starts straight away only when Bluetooth is on and fine location is
            // granted. Otherwise the dimmed radar and the access button are shown.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled() && ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                // From Android M on, scanning also needs the GPS provider. When GPS is off, the
                // button is shown instead and its click leads on to checkGPSStatus.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    LocationManager service = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
                    boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    if (!enabled) {
                        mSearchButton.setText(L.get("features//ibeacons//button//btn_grant_access"));
                        mSearchButton.setVisibility(View.VISIBLE);
                    } else {
                        mInfoText.setVisibility(View.GONE);
                        activateBeacons();
                    }

                }else {
                    mInfoText.setVisibility(View.GONE);
                    activateBeacons();
                }

                // Dims the radar while the scan is still being set up. Bluetooth comes up on a
                // background thread, so the enlarging animation that restores full alpha runs
                // later.
                mRadarShape.setAlpha(0.25f);
                mFigure.setAlpha(0.25f);

            } else {
                mRadarShape.setAlpha(0.25f);
                mFigure.setAlpha(0.25f);
                mSearchButton.setText(L.get("features//ibeacons//button//btn_grant_access"));
                mSearchButton.setVisibility(View.VISIBLE);

            }

            // Captured so the anonymous listeners below can pass the fragment itself. Inside them,
            // this would refer to the listener.
            final iBeaconScannerFragment fragment = this;
            // The listener is replaced on every updateView call, so each tap acts on the state at
            // tap time.
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With Bluetooth off, a notifier is registered first and the popup is shown
                    // after it, so the user's answer reaches bluetoothPermission. A denial
                    // releases the beacon controller.
                    if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
                        ((MainActivity) Controller.getInstance().getCurrentActivity()).setBluetoothNotifier(new BluetoothNotifier() {
                            @Override
                            public void bluetoothPermission(boolean allowed) {
                                if (allowed) {

                                    // On M and later, the GPS check runs at once only when
                                    // requestLocationPermission returns true. Otherwise, as the
                                    // inline note says, the flow resumes in
                                    // onRequestPermissionsResult.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPermissionHelper.requestLocationPermission(fragment)) { //callback in onRequestPermissionsResult
                                        mInfoText.setVisibility(View.GONE);
                                        checkGPSStatus();
                                    }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        mInfoText.setVisibility(View.GONE);
                                        activateBeacons();
                                    }

                                } else {
                                    ((Main) Controller.getInstance().getCurrentApplication()).releaseBeaconController();
                                }
                            }
                        });
                        ((MainActivity) Controller.getInstance().getCurrentActivity()).showBluetoothPopup();
                        // Registers this fragment with the activity for activity results.
                        // onDestroy clears the registration again.
                        mActivity.setFragmentForCustomActivityResult(fragment);
                    }else {
                        // Bluetooth is already on, so only the location permission and GPS steps
                        // remain before scanning.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPermissionHelper.requestLocationPermission(fragment)) { //callback in onRequestPermissionsResult
                            checkGPSStatus();
                        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            mInfoText.setVisibility(View.GONE);
                            activateBeacons();
                        }
                    }
                }
            });
        }
    }

    //if user grant location permission -> check GPS and activate bluetooth
    private void checkGPSStatus() {
        // Below Android M the GPS provider is not checked at all and scanning starts directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if(!gpsEnabled) {
                // GPS is off, so scanning does not start here. The dialog either releases the
                // beacon controller or opens the location settings.
                showLocationSettingsAlert();
            }else {
                activateBeacons();
            }

        }else {
            activateBeacons();
        }
    }

    /**
     * Shows a two-button dialog built from string resources. The negative button dismisses it and
     * releases the beacon controller; the positive button opens the system location settings.
     */
    private void showLocationSettingsAlert() {
        Utils.alert(
                // title
                mActivity.getResources().getString(R.string.permission_settings_location_title),
                // message
                mActivity.getResources().getString(R.string.permission_settings_location_msg),
                // button1
                mActivity.getResources().getString(R.string.permission_settings_location_neg_btn),
                // button2
                mActivity.getResources().getString(R.string.permission_settings_location_pos_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        (( Main) Controller.getInstance().getCurrentApplication()).releaseBeaconController();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Started on the activity rather than the fragment, so the result is
                        // delivered to the activity's onActivityResult.
                        mActivity.startActivityForResult(intent, 99);
                    }
                }, mActivity);
    }

    /**
     * Runs on a new thread because waiting for the adapter to reach STATE_ON blocks. The UI work
     * is posted back to the main thread afterwards.
     */
    private void activateBeacons() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Records the user's consent to beacons for the current convention before
                // Bluetooth is touched.
                GlobalPreferences.getInstance().setUserAllowedBeacon(true, GlobalPreferences.getInstance().getCurrentConventionString());
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!mBluetoothAdapter.isEnabled()) {
                    // enable() only starts switching the adapter on, which is why the state is
                    // polled below.
                    mBluetoothAdapter.enable();
                }

                // Wait for bluetooth on background thread
                synchronized (this) {
                    // Polls every 200 ms until the adapter reports STATE_ON, with no upper limit
                    // on the wait. The synchronized block is needed because wait() must hold the
                    // monitor of the Runnable.
                    while (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                        try {
                            this.wait(200);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged and the loop keeps polling.
                            e.printStackTrace();
                        }
                    }
                }

                // The controller and the Bluetooth receiver are rebuilt only when the controller
                // is not initialised, for example after a denied popup or the negative dialog
                // button released it.
                if(!((Main) Controller.getInstance().getCurrentApplication()).isBeaconControllerInit()){
                    ((Main) Controller.getInstance().getCurrentApplication()).reInitBeaconController();
                    ((Main) Controller.getInstance().getCurrentApplication()).reInitBluetoothReceiver();
                }

                // startTracking changes views, so it has to run on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startTracking();
                    }
                });
            }
        }).start();
    }

    /**
     * Enlarges the radar, turns on location beacon tracking and, after 5100 ms, collects the
     * results and shows them.
     */
    private void startTracking() {
        mSearchButton.setVisibility(View.GONE);
        animateRadar(true);
        final BeaconController beaconController = ((Main) mController.getCurrentApplication()).getBeaconController();
        beaconController.activateBeaconTrackingForLocations();

        // The delay of 5100 ms roughly matches the radar rotation: 2500 ms played twice. After it,
        // tracking is stopped before the collected beacon map is read.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                beaconController.deactivateBeaconTrackingForLocations();
                Map<String, Double> beaconList = beaconController.getLocationBeacons();
                // Sorting by value puts the nearest beacon first. For example, {A=2.5, B=0.8} is
                // walked as B, then A.
                beaconList = sortByValue(beaconList);

                mSeenLocations.clear();

                for(Map.Entry<String, Double> current: beaconList.entrySet()) {
                    String beaconUUID = current.getKey();
                    double distance = current.getValue();
                    String convId = GlobalPreferences.getInstance().getCurrentConventionString();
                    DaoSession daoSession = DatabaseController.getDaoSession();

                    // The UUID is uppercased before it is compared with stored UUIDs. Every region
                    // of the current convention with that UUID is checked.
                    List<BeaconRegion> regionList = daoSession.getBeaconRegionDao().queryBuilder().where(BeaconRegionDao.Properties.Convention_id.eq(convId), BeaconRegionDao.Properties.Uuid.eq(beaconUUID.toUpperCase())).list();
                    for (BeaconRegion region: regionList){
                        // Looks up the single location bound to the region within the convention.
                        // When none matches, the result is null and the region is skipped.
                        Locations location = daoSession.getLocationsDao().queryBuilder().where(LocationsDao.Properties.Beacon_region_id.eq(region.getId()), LocationsDao.Properties.Convention_id.eq(convId)).unique();

                        // A location is kept only when its threshold is at least the measured
                        // distance. With a threshold of 3.0, a distance of 2.4 is listed and 3.5
                        // is dropped.
                        if(location != null && location.getBeacon_threshold() >= distance) {
                            mSeenLocations.add(location);
                        }
                    }
                }
                // Shrinks the radar back before the list fades in.
                animateRadar(false);
                showLocationList();
            }
        }, 5100);
    }

    /**
     * Animates the radar layout's size and top margin together, each for 150 ms with linear
     * timing. makeBig doubles both values; otherwise both are halved with integer division. For
     * example, width 200 and margin 40 become 400 and 80, and then 200 and 40 again. An odd width
     * such as 201 halves to 100.
     */
    private void animateRadar(final boolean makeBig) {
        // Not reset when the animation ends. showLocationList clears it once the results are
        // drawn.
        mAnimationIsRunning = true;
        final int animationTime = 150;
        final int duration = 150;
        int topMargin = ((RelativeLayout.LayoutParams) mRadarLayout.getLayoutParams()).topMargin;
        // The measured width is used for both width and height, which keeps the radar square.
        final int endsSize = (makeBig)? mRadarLayout.getMeasuredWidth() * 2: mRadarLayout.getMeasuredWidth() / 2;
        final int endTopMargin = (makeBig)? topMargin * 2: topMargin / 2;

        //animate size of the radar shape
        ValueAnimator anim = ValueAnimator.ofInt(mRadarLayout.getMeasuredWidth(), endsSize);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRadarLayout.getLayoutParams();
                layoutParams.width = val;
                layoutParams.height = val;
                mRadarLayout.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The enlarged state brings the radar to full alpha and tints it. The rotation
                // repeats once, so it plays twice for about 5000 ms, close to the 5100 ms tracking
                // window.
                if(makeBig) {
                    mFigure.setTextSize(18);
                    mRadarShape.setPadding(0, (int) Utils.convertDpToPixel(4), 0, 0);
                    mSearchingLabel.setVisibility(View.VISIBLE);
                    mRadarShape.setAlpha(1.0f);
                    // mutate() gives the view its own drawable state, so the colour filter does
                    // not change other views that share the same drawable.
                    mRadarShape.getDrawable().mutate().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

                    //rotate animation
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 358, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation.setDuration(2500);
                    rotateAnimation.setRepeatCount(1);
                    mRadarShape.startAnimation(rotateAnimation);

                    //show radar figure
                    mFigure.setAlpha(1.0f);
                    mFigure.setTextColor(mColors.getCorporateLinkColor());

                }else {
                    // The shrunk state restores the smaller text size and padding and hides the
                    // searching label. Alpha and tint stay as the enlarged state left them.
                    mFigure.setTextSize(11);
                    mRadarShape.setPadding(0,(int) Utils.convertDpToPixel(2),0,0);
                    mSearchingLabel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.setDuration(animationTime);
        anim.setInterpolator(new LinearInterpolator());

        //animate radar top margin
        ValueAnimator marginAnim = ValueAnimator.ofInt(topMargin, endTopMargin);
        marginAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRadarLayout.getLayoutParams();
                layoutParams.topMargin = val;
                mRadarLayout.setLayoutParams(layoutParams);
            }
        });
        marginAnim.setDuration(duration);
        marginAnim.setInterpolator(new LinearInterpolator());

        // Both animators start in the same frame, so size and margin change in step.
        anim.start();
        marginAnim.start();
    }

    /**
     * Fades in the result list, shows the count and one row per seen location, and wires the
     * search-again control.
     */
    private void showLocationList() {
        final RelativeLayout locationsLayout = (RelativeLayout) mLayout.findViewById(R.id.locationsLayout);
        final RelativeLayout searchAgainLayout = (RelativeLayout) locationsLayout.findViewById(R.id.seachAgainLayout);
        final LinearLayout locationListLayout = (LinearLayout) locationsLayout.findViewById(R.id.locationsList);
        final MeaMediumTextView counterLabel = (MeaMediumTextView) locationsLayout.findViewById(R.id.locationsCounterLabel);
        final MeaMediumTextView searchAgainLabel = (MeaMediumTextView) locationsLayout.findViewById(R.id.searchAgainLabel);
        MeaIconImageView searchIcon = (MeaIconImageView) locationsLayout.findViewById(R.id.beaconSearchIcon);

        // Search again restarts the whole Bluetooth-to-tracking chain and fades the list out. The
        // listener is removed so further taps cannot start another scan; the next showLocationList
        // sets it again.
        searchAgainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //start animation and searching again
                activateBeacons();
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(250);
                locationsLayout.startAnimation(alphaAnimation);
                locationsLayout.setVisibility(View.GONE);
                searchAgainLayout.setOnClickListener(null);
            }
        });

        searchAgainLabel.setText(L.get("features//scanner//label//lbl_search_again"));
        searchAgainLabel.setTypeface(null, Typeface.ITALIC);
        searchAgainLabel.setTextColor(mColors.getCorporateLinkColor());
        searchIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(250);
        locationsLayout.startAnimation(alphaAnimation);
        locationsLayout.setVisibility(View.VISIBLE);

        // The text is the count, a space and the localised label, for example "3 " followed by the
        // found label.
        counterLabel.setText(mSeenLocations.size() + " " + L.get("features//scanner//label//lbl_found"));
        counterLabel.setTextColor(mColors.getLighterFontColor());
        counterLabel.setTypeface(null, Typeface.ITALIC);

        // Rows from the previous scan are removed first, so each call shows only the current
        // results.
        locationListLayout.removeAllViews();
        for(final Locations current: mSeenLocations){
            LinearLayout item = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.item_beacon_scanner_location, locationListLayout, false);
            final MeaMediumTextView locationName = (MeaMediumTextView) item.findViewById(R.id.locationName);
            final MeaMediumTextView locationCheckin = (MeaMediumTextView) item.findViewById(R.id.locationCheckIn);
            item.setBackgroundColor(mColors.getLighterBackgroundColor());

            locationName.setText(current.getName());
            locationName.setTextColor(mColors.getFontColor());
            locationName.setTypeface(null, Typeface.ITALIC);

            locationCheckin.setTypeface(null, Typeface.ITALIC);
            locationCheckin.setTextColor(mColors.getCorporateLinkColor());

            // A null visited_ts means the location was never checked in. Visited rows get the
            // check-in-again text and the separator colour.
            if(current.getVisited_ts() == null) {
                locationCheckin.setText(L.get("features//scanner//label//lbl_checkin"));
            }else {
                locationCheckin.setText(L.get("features//scanner//label//lbl_checkin_again"));
                locationCheckin.setTextColor(mColors.getSeparatorColor());
                locationName.setTextColor(mColors.getSeparatorColor());
            }

            locationCheckin.disableColorChange();

            // A tap marks the row as visited. It stores the first visit, then opens the location
            // through a deep link.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationCheckin.setText(L.get("features//scanner//label//lbl_checkin_again"));
                    locationCheckin.setTextColor(mColors.getSeparatorColor());
                    locationName.setTextColor(mColors.getSeparatorColor());

                    if(current.getVisited_ts() == null) {
                        // The timestamp is stored in seconds since the epoch, and only on the
                        // first visit. Later taps skip the database update and the request and
                        // only navigate.
                        current.setVisited_ts(System.currentTimeMillis() / 1000);
                        current.setNeedSync(true);
                        DatabaseController.getDaoSession().getLocationsDao().update(current);
                        sendVisitRequest();
                    }

                    String deeplink = Controller.getInstance().getCurrentActivity().getResources().getString(R.string.custom_schema)+"://"+
                                        mGlobalPreferences.getCurrentConventionString() + "/location/"+current.getId();
                    ViewController.getInstance().deepLinkNavigation(deeplink);

                }
            });
            locationListLayout.addView(item);
        }
        // Clearing the flag here, after the list is built, lets updateView act again.
        mAnimationIsRunning = false;
    }

    /**
     * The request code is not checked. A denial shows a toast only when a rationale may be shown.
     * A grant, and also an empty grantResults array, hides the info text and continues with the
     * GPS check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(mActivity, R.string.permission_location_deny, Toast.LENGTH_SHORT).show();
            }
        }else{
            mInfoText.setVisibility(View.GONE);
            checkGPSStatus();
        }
    }

    /**
     * Marks the view active and refreshes it at once. This is the entry point that starts the
     * whole permission and scan flow.
     */
    public void activateBeaconSearch(){
        mViewActive = true;
        updateView();
    }

    /**
     * Only clears the flag. A scan already started keeps running, but later updateView calls do
     * nothing.
     */
    public void deactivateBeaconSearch(){
        mViewActive = false;
    }

    /**
     * Copies the entries into a list, sorts them ascending by value with compareTo, and copies
     * them into a LinkedHashMap so the order is kept. For example, {a=2.5, b=0.8} becomes {b=0.8,
     * a=2.5}.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Entry<K, V>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new Comparator<Object>() {
            @SuppressWarnings("unchecked")
            public int compare(Object o1, Object o2) {
                return ((Comparable<V>) ((Entry<K, V>) (o1)).getValue()).compareTo(((Entry<K, V>) (o2)).getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<>();
        for (Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Sends a visit notification request. Each interruption starts a new, identical request from
     * this method.
     */
    private void sendVisitRequest() {
        new VisitRequest(BaseRequest.eIndicator.notification, "", true){
            @Override
            protected void interrupted() {
                sendVisitRequest();
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        // Removes this fragment's registration for activity results, set in updateView, before the
        // fragment is destroyed.
        mActivity.setFragmentForCustomActivityResult(null);
        super.onDestroy();
    }

}
