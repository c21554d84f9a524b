/*
 * Shows the current convention's products as a list that beacon ranging can reorder by distance.
 * Products are loaded from the greenDao session in setProductHaveRegion, which enableBeaconInfo
 * calls from onCreateView, onResume, network results and update completion, so the list exists
 * before onStart builds the adapter. A ranging callback set on the shared BeaconController
 * reorders the adapter on first ranging or after a pull-to-refresh, and otherwise only refreshes
 * distance indicators. Scanning switches to quick in onResume and slow in onPause, and a broadcast
 * receiver registered only between those two re-installs the callback when beacons come on.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.BeaconController;
import net.caldetra.mea.controll.manager.MeaUpdateManager;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.greenDao.Product;
import net.caldetra.mea.model.greenDao.ProductDao;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.view.adapter.ProductListViewAdapter;
import net.caldetra.mea.view.customViews.MeaCondensedLightTextView;
import net.caldetra.mea.view.customViews.MeaLightTextView;

/**
 * The network listener is added in onStart and removed in onDestroyView, so offline-data results
 * reach this fragment only while its view exists.
 */
public class ProductsFragment extends MeaFragment implements NetworkControllerListener{

    private final String TAG = "ProductsFragment";
    private ListView mProductList;
    /**
     * Static, so the title given to setName is shared by every instance and outlives this one;
     * onStart passes it to setTitle.
     */
    private static String mName;
    private MeaCondensedLightTextView mIntroText, mIntroTitle;
    private BeaconController mBeaconController;
    private List<Product> mProductListElements;
    private ProductListViewAdapter mProductAdapter;
    private View mSpinnerWrap;
    private Runnable mSpinnerRunnable;
    private PermissionHelper mPermissionHelper = new PermissionHelper();
    private boolean mBeaconsEnabled;
    /**
     * Makes only the first ranging callback reorder the list; it is then cleared for the life of
     * the instance.
     */
    private boolean mFirstRanging = true;
    /**
     * Starts true, so the callback after the first one also reorders and stops refreshing;
     * onRefresh sets it again and disableRefreshing clears it.
     */
    private boolean mPullToRefresh = true;
    /**
     * Static, so the region state computed by one instance is seen by the next until
     * setProductHaveRegion runs again.
     */
    private static boolean sProductHaveRegion = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Runnable mSwipeRefreshRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before the permission check because checkBluetooth depends on it.
        mBeaconsEnabled = mGlobalPreferences.isBeaconEnabled();

        // When permission is already granted, Bluetooth is checked at once; otherwise the check
        // waits for onRequestPermissionsResult.
        if (mPermissionHelper.requestLocationPermission(this)) {
            net.caldetra.mea.util.Log.d(TAG, "Location permission granted");
            checkBluetooth();
        } else {
            net.caldetra.mea.util.Log.d(TAG, "Location permission denied");
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        net.caldetra.mea.util.Log.d(TAG, "onRequestPermissionsResult triggered");
        // Only the first result is checked; an empty result array, as Android returns for an
        // interrupted request, is treated as denied.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Toast.makeText(mActivity, "Location permission is now granted", Toast.LENGTH_SHORT).show();
            checkBluetooth();
        } else{
            // When no rationale should be shown, the snackbar offers the app settings screen as
            // the remaining route to grant the permission.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Snackbar snackbar = Snackbar.make(getView(), "To get position, you need to allow location permission.",Snackbar.LENGTH_LONG);
                snackbar.setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .addCategory(Intent.CATEGORY_DEFAULT).setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema)));
                        mActivity.startActivityForResult(myAppSettings, 0);
                    }
                });
                snackbar.show();

            }else{
                Toast.makeText(mActivity, "WRITE EXTERNAL STORAGE permission was not granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View returnView = inflater.inflate(R.layout.products, container, false);
        returnView.setBackgroundColor(mColors.getBackgroundColor());

        mProductList = (ListView) returnView.findViewById(R.id.productsListView);
        mSpinnerWrap = returnView.findViewById(R.id.spinner);
        mSwipeRefreshLayout = (SwipeRefreshLayout) returnView.findViewById(R.id.swipeContainer);
        // Inflated without a parent so ListView applies its own layout params when they are added
        // as header and footer.
        View headerView = mActivity.getLayoutInflater().inflate(R.layout.products_header, null);
        View footerView = mActivity.getLayoutInflater().inflate(R.layout.products_footer, null);
        mIntroText = (MeaCondensedLightTextView) headerView.findViewById(R.id.productsIntro);
        mIntroTitle = (MeaCondensedLightTextView) headerView.findViewById(R.id.productsIntroHeader);
        // Besides setting the intro text, this loads mProductListElements, which onStart uses
        // without a null check.
        enableBeaconInfo();
        mProductList.addHeaderView(headerView);
        mProductList.addFooterView(footerView);

        mBeaconController = ((Main) mController.getCurrentApplication()).getBeaconController();
        // The callback is installed only if the controller is ready now; otherwise the beacon-on
        // broadcast handled by mBeaconReceiver installs it later.
        if (mBeaconController != null && mBeaconController.isInitialized()){
            initCallback();
        }

        return returnView;
    }

    @Override
    public void onStart() {
        mPiwikTracker.trackScreenView("product-list", null, mActivity.getApplicationContext());
        enableMenuButton();
        setTitle(mName);

        // Recreated on each start; the spinner runnable is removed from mSpinnerWrap in
        // onDestroyView so a pending hide does not outlive the view.
        mSpinnerRunnable = new Runnable() {
            @Override
            public void run() {
                mSpinnerWrap.setVisibility(View.GONE);
            }
        };
        mSwipeRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                disableRefreshing();
            }
        };

        MeaLightTextView placeholderText = (MeaLightTextView) getView().findViewById(R.id.noProductsText);
        // An empty product list swaps the list for a localized placeholder text.
        if (mProductListElements.size() == 0) {
            placeholderText.setText(L.get("features//products//label//lbl_placeholder"));
            placeholderText.setVisibility(View.VISIBLE);
            mProductList.setVisibility(View.GONE);
        } else {
            placeholderText.setVisibility(View.GONE);
            mProductList.setVisibility(View.VISIBLE);
        }

        mProductList.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
        // A height of zero hides the dividers even though a separator-colored drawable is set.
        mProductList.setDividerHeight(0);
        enableSaveListViewPosition(mProductList);
        // The adapter wraps the list loaded by setProductHaveRegion; later reloads replace the
        // field, so onNetworkTaskFinished passes the new list to updateProductList.
        mProductAdapter = new ProductListViewAdapter(mActivity, R.layout.item_product, getFragmentManager(), mProductListElements);
        mProductList.setAdapter(mProductAdapter);
        mNetworkController.addNetworkListener(this);

        if (mBeaconsEnabled) {
            enableLeftMultiPurposeButton(R.drawable.vektor_smartobjekt_kopie, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The spinner is shown only when a ranging callback exists, since that
                    // callback is what hides it before the 5-second fallback.
                    if (mBeaconController.isInitialized() && mBeaconController.getRangingCallback() != null) {
                            showRangingSpinner();
                    }
                    mProductAdapter.reorderElements();
                    new CountDownTimer(100, 100) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            mSpinnerWrap.setVisibility(View.GONE);
                        }
                    };
                }
            });

            // Shows the spinner on start while the first ranging result is awaited.
            if (mBeaconController.isInitialized() && mBeaconController.getRangingCallback() != null) {
                showRangingSpinner();
            }
        }

        //pull down to refresh and show production list
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting mPullToRefresh makes the next ranging callback reorder and stop the
                // indicator; the 5-second runnable stops it anyway if no callback arrives, and
                // without an initialized controller it stops at once.
                if (mBeaconController.isInitialized()) {
                    mPullToRefresh = true;
                    mSwipeRefreshLayout.postDelayed(mSwipeRefreshRunnable, 5000);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        //Register the update listener so the beacon info is refreshed once the version check finishes
        MeaUpdateManager mUpdateManager = MeaUpdateManager.getInstance(mUpdateListener);
        // When the version check finishes, mUpdateListener reruns enableBeaconInfo so the intro
        // reflects any changed product regions.
        mUpdateManager.checkVersions();

        super.onStart();
    }

    @Override
    public void onResume() {
        net.caldetra.mea.util.Log.d(TAG, "onResume");
        enableBeaconInfo();
        // Registered here and unregistered in onPause, so beacon state broadcasts are handled only
        // while the fragment is resumed.
        mActivity.registerReceiver(mBeaconReceiver, new IntentFilter("net.caldetra.mea.beaconStateChanged"));
        if (mBeaconController.isInitialized()) {
            // Quick scanning while visible; onPause drops back to slow scanning.
            mBeaconController.quickScan();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        net.caldetra.mea.util.Log.d(TAG, "onPause");
        mActivity.unregisterReceiver(mBeaconReceiver);
        if (mBeaconController.isInitialized()) {
            mBeaconController.slowScan();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mNetworkController.removeNetworkListener(this);
        if(mBeaconController.isInitialized()) {
            // Clearing the callback stops the controller from reordering an adapter whose views
            // are being destroyed.
            mBeaconController.setRangingCallback(null);
        }
        mSpinnerWrap.removeCallbacks(mSpinnerRunnable);
        super.onDestroyView();
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... args) {
        // Results arriving after the activity is gone are ignored, since the code below touches
        // views.
        if(!(mActivity == null) && !mActivity.isDestroyed()){
            // args[0] must be a String; other types throw ClassCastException and empty args throw
            // ArrayIndexOutOfBoundsException.
            final String data = (String) args[0];
            // A result of "-1" leaves the list untouched.
            if (type == EEventType.getOfflineData && !data.equals("-1")) {
                // Reloads the products from the database, replacing mProductListElements before
                // the placeholder check and adapter update.
                enableBeaconInfo();
                MeaLightTextView placeholderText = (MeaLightTextView) getView().findViewById(R.id.noProductsText);
                if (mProductListElements.size() == 0) {
                    placeholderText.setText(L.get("features//products//label//lbl_placeholder"));
                    placeholderText.setVisibility(View.VISIBLE);
                    mProductList.setVisibility(View.GONE);
                } else {
                    placeholderText.setVisibility(View.GONE);
                    mProductList.setVisibility(View.VISIBLE);
                }
                mProductAdapter.updateProductList(mProductListElements);
            }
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

    /** private methods **/
    private void enableBeaconInfo(){
        setProductHaveRegion();

        // Intro header and text appear only when beacons are enabled in preferences and at least
        // one product has a nonzero region id.
        if (mGlobalPreferences.isBeaconEnabled() && sProductHaveRegion){
            mIntroTitle.setText(L.get("features//products//label//lbl_description_header"));
            mIntroTitle.setTextColor(mColors.getLighterFontColor());
            mIntroTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            mIntroTitle.setVisibility(View.VISIBLE);
            mIntroText.setText(L.get("features//products//label//lbl_description"));
            mIntroText.setTextColor(mColors.getLighterFontColor());
            mIntroText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            mIntroText.setVisibility(View.VISIBLE);
        }else{
            mIntroText.setVisibility(View.GONE);
            mIntroTitle.setVisibility(View.GONE);
        }
    }

    private void initCallback() {
            // Re-fetched because this also runs from the beacon-on broadcast, after onCreateView
            // found the controller not ready.
            mBeaconController = ((Main) mController.getCurrentApplication()).getBeaconController();
            if(mBeaconController.isInitialized()) {
                mBeaconController.quickScan();
            }
            mBeaconController.setRangingCallback(new RangingCallback() {
                @Override
                public void callback(boolean distanceChanged) {
                    // Cases are exclusive and checked in order: first result reorders, then a
                    // pending refresh reorders and stops the indicator, otherwise only a distance
                    // change updates the indicators.
                    if (mFirstRanging){
                        mProductAdapter.reorderElements();
                        mFirstRanging = false;
                    }else if(mPullToRefresh){
                        mProductAdapter.reorderElements();
                        disableRefreshing();
                    }else if (distanceChanged) {
                        mProductAdapter.updateDistanceIndicators();
                    }
                    if (mSpinnerWrap != null) {
                        // Posted to the UI thread because the callback's calling thread is not
                        // assumed to be it.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSpinnerWrap.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
    }

    private void disableRefreshing(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // Cleared immediately, while the indicator itself stops later on the UI thread.
        mPullToRefresh = false;
    }

    private void checkBluetooth() {
        //check if bluetooth is enabled and show dialog if it isn't
        if (mBeaconsEnabled && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showEnableBluetoothDialog();
        }
    }

    private void setProductHaveRegion(){
        // Loads all products of the current convention; the loop stops at the first nonzero region
        // id, so ids 0, 5, 0 give true after the second element, while 0, 0 give false, and an
        // empty list leaves the flag unchanged.
        mProductListElements = mDaoSession.getProductDao().queryBuilder().where(ProductDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())).list();
        for (Product elem : mProductListElements) {
            if (elem.getProductRegionID() != 0){
                sProductHaveRegion = true;
                break;
            }else{
                sProductHaveRegion = false;
            }
        }
    }

    private void showRangingSpinner() {
        mSpinnerWrap.setVisibility(View.VISIBLE);
        // Hides the spinner after 5 seconds if no ranging callback hid it first.
        mSpinnerWrap.postDelayed(mSpinnerRunnable, 5000);
    }

    private void showEnableBluetoothDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(L.get("generalui//alert//alerttitle//alert_title_advice"));

        builder.setPositiveButton(mActivity.getString(R.string.enable), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turns Bluetooth on directly through the adapter instead of sending the system
                // enable request.
                BluetoothAdapter.getDefaultAdapter().enable();
            }
        });

        // The empty listener only lets the dialog close.
        builder.setNegativeButton(L.get("generalui//button//btn_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setMessage(R.string.bluetoothNotEnabled);
        builder.create().show();
    }


    /** private attributes **/
    private final BroadcastReceiver mBeaconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("net.caldetra.mea.beaconStateChanged")) {
                // A missing extra yields -1 and falls to the default branch.
                int state = intent.getIntExtra("net.caldetra.mea.beaconExtraState", -1);
                switch (state) {
                    case 13:
                        Log.d(TAG, "BeaconHandler.BEACON_STATE_ON");
                        // State 13 re-installs the ranging callback and starts quick scanning; 14
                        // is only logged.
                        initCallback();
                        break;
                    case 14:
                        Log.d(TAG, "BeaconHandler.BEACON_STATE_OFF");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Implemented by this fragment's initCallback; distanceChanged lets a callback update distance
     * indicators without reordering the list.
     */
    public interface RangingCallback {

        public void callback(boolean distanceChanged);
    }

    //Listen for MeaUpdateManager. Once an update finishes, enable Beacon Info accordingly
    private final MeaUpdateManager.UpdateListener mUpdateListener = new MeaUpdateManager.UpdateListener (){
        // Nothing is done on start; only completion matters here.
        public void updateStarted(EEventType updateName) {

        }

        public void updateFinished(EEventType updateName, String updateNameString) {
            enableBeaconInfo();
        }
    };

}
