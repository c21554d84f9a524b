/*
 * The launcher screen sets up the pager, with an optional start page taken from a deep-link extra,
 * and places the menu fragment. It also creates the push controller, registers its receiver and
 * registers with GCM. Later deep links arrive through onNewIntent; the push controller sees them
 * first. Activity results are routed by request code: the Bluetooth enable answer goes to a
 * registered BluetoothNotifier, and all other results go to one registered fragment. onDestroy
 * undoes the receiver registration and the main-started flag only when onCreate got as far as
 * creating the push controller.
 */
package net.caldetra.mea.view.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gcm.GCMRegistrar;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.BluetoothNotifier;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.adapter.MeaFragmentPagerAdapter;
import net.caldetra.mea.view.customViews.MEAViewPager;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.PagingContentContainerFragment;

/**
 * The launcher: hosts the slide out menu and the pager whose single page shows the app's screens.
 */
public class MainActivity extends BasicActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String GCM_SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";
    /**
     * Request code that marks the Bluetooth enable dialog's answer in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 4711;

    private PushController mPushController;
    private Fragment mFragmentForCustomActivityResult;
    private BluetoothNotifier mBluetoothNotifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the superclass setup has already finished the activity, nothing below runs and
        // mPushController stays null; onDestroy checks for exactly that.
        if (isFinishing()) {
            return;
        }
        Log.d(TAG, "onCreate");
        GlobalPreferences.getInstance().setMainStarted(true);

        MeaFragmentPagerAdapter pagerAdapter = new MeaFragmentPagerAdapter(getSupportFragmentManager());
        // The start page must reach the first pager fragment before the adapter is attached to the
        // pager; the cast expects item 0 to be a PagingContentContainerFragment.
        String startPage = getIntent().getStringExtra(CustomSchemeHandler.EXTRA_PAGE_KEY);
        if (startPage != null) {
            ((PagingContentContainerFragment) pagerAdapter.getItem(0)).setStartPageID(startPage);
        }
        ((MEAViewPager) findViewById(R.id.viewPager)).setAdapter(pagerAdapter);

        getSupportFragmentManager().beginTransaction().replace(R.id.menuContainer, MainMenuFragment.getInstance()).commit();

        mPushController = new PushController(this);
        // Paired with unregisterPushReceiver in onDestroy.
        mPushController.registerPushReceiver();
        GCMRegistrar.register(this, GCM_SENDER_ID);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see this one rather than the launch
        // intent.
        setIntent(intent);
        // The push controller gets the intent first. Deep-link navigation happens only when it
        // returns false and the page extra is present.
        if (!mPushController.onNewIntent(intent) && intent.hasExtra(CustomSchemeHandler.EXTRA_PAGE_KEY)) {
            ViewController.getInstance().deepLinkNavigation(intent.getStringExtra(CustomSchemeHandler.EXTRA_PAGE_KEY));
        }
    }

    @Override
    protected void onDestroy() {
        // Non-null only when onCreate ran fully, so the flag set there is cleared only in that
        // case.
        if (mPushController != null) {
            mPushController.unregisterPushReceiver();
            GlobalPreferences.getInstance().setMainStarted(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no notifier set, a Bluetooth result falls through to the registered fragment
        // instead.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && mBluetoothNotifier != null) {
            mBluetoothNotifier.bluetoothPermission(resultCode == Activity.RESULT_OK);
        } else if (mFragmentForCustomActivityResult != null) {
            mFragmentForCustomActivityResult.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static String getGCMRegID() {
        return GCMRegistrar.getRegistrationId(Controller.getInstance().getCurrentApplication());
    }

    /**
     * the fragment that gets the results of the activities it started through this activity (camera, gallery, crop)
     */
    public void setFragmentForCustomActivityResult(Fragment fragment) {
        // Only one fragment is kept; a later call replaces the earlier one, and null stops the
        // forwarding.
        mFragmentForCustomActivityResult = fragment;
    }

    public void setBluetoothNotifier(BluetoothNotifier bluetoothNotifier) {
        mBluetoothNotifier = bluetoothNotifier;
    }

    /**
     * asks the user to switch Bluetooth on; the answer goes to the bluetooth notifier
     */
    public void showBluetoothPopup() {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
    }

    public void startNotificationHandler() {
        // Needs onCreate to have created the push controller.
        mPushController.startNotificationHandler();
    }
}
