/*
 * Dialog fragment that asks the user to turn on beacon-based positioning: it explains the feature,
 * spins a radar graphic and offers an enable button and a skip link. Enabling goes through
 * Bluetooth, then the location permission and GPS check on API 23 and later, then activateBeacons.
 * Each step may pause for a system pop-up, a permission callback or the location settings screen;
 * a return from the settings screen is detected in onStart through a static flag. activateBeacons
 * records consent, turns Bluetooth on in a background thread and sets up the application's beacon
 * controller, while skip records refusal. Dismissal restores status bar colouring and calls the
 * optional dismiss listener.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.interfaces.BluetoothNotifier;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class PositioningFragment extends MeaFragment {
    private static String TAG = "PositioningFragment";
    private static String mName;
    private static final float ROTATE_FROM = 0.0f;
    /**
     * -10 × 360 = -3600 degrees, ten full turns in the negative direction.
     */
    private static final float ROTATE_TO = -10.0f * 360.0f;
    /**
     * Static so it outlives this instance while the location settings screen is in front; set when
     * that screen is opened, read and cleared in onStart.
     */
    private static boolean sBackFromSettingsIntent = false;
    /**
     * Null when the no-argument constructor was used; onDismiss checks for that.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;
    private View mLayout;
    private Dialog mDialog;
    private PermissionHelper mPermissionHelper = new PermissionHelper();

    public PositioningFragment() {
        super();
    }

    public PositioningFragment(DialogInterface.OnDismissListener onDismissListener) {
        super();
        mOnDismissListener = onDismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Parent status bar colouring is switched off while the dialog shows and switched back on
        // in onDismiss.
        mDialog = super.onCreateDialog(savedInstanceState);
        allowColoringStatusBarByParent = false;
        super.coloringStatusBar(Color.BLACK, mColors.getCorporateColorLight(), Color.BLACK);
        return mDialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.positioning_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // Registers this fragment to receive the activity's forwarded results; onDismiss clears it
        // again.
        mActivity.setFragmentForCustomActivityResult(this);

        MeaRegularTextView title = (MeaRegularTextView) mLayout.findViewById(R.id.title);
        title.setText(L.get("features//ibeacons//label//lbl_title"));
        title.setTypeface(Typeface.DEFAULT_BOLD);

        ImageView scannerShape = (ImageView) mLayout.findViewById(R.id.radarShape);
        // mutate() gives this view its own drawable state, so the tint does not reach other users
        // of the same resource.
        scannerShape.getDrawable().mutate().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

        Animation rotateAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_center);
        scannerShape.startAnimation(rotateAnimation);

        MeaMenuIconTextView figure = (MeaMenuIconTextView) mLayout.findViewById(R.id.figure);
        figure.setTextColor(mColors.getCorporateLinkColor());

        MeaRegularTextView beaconHeadline = (MeaRegularTextView) mLayout.findViewById(R.id.beaconHeadline);
        beaconHeadline.setTextColor(mColors.getFontColor());
        beaconHeadline.setText(L.get("features//ibeacons//label//lbl_headline"));

        final MeaLightTextView beaconText = (MeaLightTextView) mLayout.findViewById(R.id.beaconText);
        beaconText.setTextColor(mColors.getFontColor());
        beaconText.setText(L.get("features//ibeacons//label//lbl_text_android"));

        final MeaButton beaconEnableButton = (MeaButton) mLayout.findViewById(R.id.beaconEnableButton);
        MeaRegularTextView beaconDisableButton = (MeaRegularTextView) mLayout.findViewById(R.id.beaconDisableButton);
        beaconDisableButton.setText(L.get("features//login//button//btn_skip"));
        beaconDisableButton.setTextColor(mColors.getCorporateLinkColor());
        beaconDisableButton.disableColorChange();

        // Kept for the anonymous listeners below, where "this" would mean the listener.
        final PositioningFragment fragment = this;

        //Set text in button
        if (BluetoothAdapter.getDefaultAdapter().isEnabled() && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Bluetooth is on and fine location is granted here; on API 23 and later the activate
            // label also needs GPS on, otherwise the button asks for access.
            if (Build.VERSION.SDK_INT >= 23) {
                LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    beaconEnableButton.setText(L.get("features//ibeacons//button//btn_activate_ibeacons"));
                } else {
                    beaconEnableButton.setText(L.get("features//ibeacons//button//btn_grant_access"));
                }
            } else {
                beaconEnableButton.setText(L.get("features//ibeacons//button//btn_activate_ibeacons"));
            }
        } else {
            // Bluetooth off or permission missing: the button asks for access.
            beaconEnableButton.setText(L.get("features//ibeacons//button//btn_grant_access"));
        }

        beaconEnableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With Bluetooth off, a notifier is registered on MainActivity before its pop-up
                // is shown; the user's answer comes back through bluetoothPermission.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    ((MainActivity) Controller.getInstance().getCurrentActivity()).setBluetoothNotifier(new BluetoothNotifier() {
                        @Override
                        public void bluetoothPermission(boolean allowed) {
                            // A refusal releases the application's beacon controller instead of
                            // continuing.
                            if (allowed) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    // checkGPSStatus follows here only when the helper returns
                                    // true; when it returns false, onRequestPermissionsResult is
                                    // where checkGPSStatus is reached instead.
                                    if (mPermissionHelper.requestLocationPermission(fragment)) {
                                        checkGPSStatus();
                                    }
                                } else if (Build.VERSION.SDK_INT < 23) {
                                    activateBeacons();
                                }
                            } else {
                                ((Main) Controller.getInstance().getCurrentApplication()).releaseBeaconController();
                            }
                        }
                    });
                    ((MainActivity) Controller.getInstance().getCurrentActivity()).showBluetoothPopup();
                } else {
                    // Bluetooth already on: the same permission and GPS chain as after the pop-up,
                    // without asking about Bluetooth.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (mPermissionHelper.requestLocationPermission(fragment)) {
                            checkGPSStatus();
                        }
                    } else if (Build.VERSION.SDK_INT < 23) {
                        activateBeacons();
                    }
                }
            }
        });


        beaconDisableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Save the dont-ask-again state
                GlobalPreferences.getInstance().setUserAllowedBeacon(false, GlobalPreferences.getInstance().getCurrentConventionString());
                // Dismissing runs onDismiss, which restores the status bar and calls the outer
                // listener.
                mDialog.dismiss();
            }
        });

        // Resumes the flow after the settings screen. The flag is cleared as soon as Bluetooth is
        // on, even when GPS is still off, so activation is only retried on that first return.
        if (sBackFromSettingsIntent) {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                sBackFromSettingsIntent = false;
                LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    activateBeacons();
                }
            }

        }
    }

    /**
     * Below API 23 no GPS check is made and activation proceeds at once.
     */
    private void checkGPSStatus() {
        //GPS enabled?
        if (Build.VERSION.SDK_INT >= 23) {
            LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showLocationSettingsAlert();
            } else {
                activateBeacons();
            }
        } else {
            activateBeacons();
        }
    }

    /**
     * The Bluetooth wait blocks, so it runs on a new thread while the dialog closes at once.
     */
    private void activateBeacons() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Save the dont-ask-again state
                GlobalPreferences.getInstance().setUserAllowedBeacon(true, GlobalPreferences.getInstance().getCurrentConventionString());

                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                //Turn on BT if its turned off
                if (!mBluetoothAdapter.isEnabled()) {
                    // enable() returns before the adapter is on, hence the polling below.
                    mBluetoothAdapter.enable();
                }

                //wait for Bluetooth to be turned on
                synchronized (this) {
                    // Polls every 200 ms until the adapter reports STATE_ON; wait needs this
                    // monitor, hence the synchronized block. An interruption is printed and
                    // polling continues.
                    while (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                        try {
                            this.wait(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only an uninitialised controller is set up, together with the Bluetooth
                // receiver, so repeated activation does not set them up twice.
                if (!((Main) Controller.getInstance().getCurrentApplication()).isBeaconControllerInit()) {
                    ((Main) Controller.getInstance().getCurrentApplication()).reInitBeaconController();
                    ((Main) Controller.getInstance().getCurrentApplication()).reInitBluetoothReceiver();
                }
            }
        }).start();

        // Runs without waiting for the thread, so the dialog closes before Bluetooth is on.
        mDialog.dismiss();
    }

    /**
     * Negative button closes the alert and releases the beacon controller; positive opens the
     * system location settings.
     */
    private void showLocationSettingsAlert() {
        Utils.alert(mActivity.getResources().getString(R.string.permission_settings_location_title),
                mActivity.getResources().getString(R.string.permission_settings_location_msg),
                mActivity.getResources().getString(R.string.permission_settings_location_neg_btn),
                mActivity.getResources().getString(R.string.permission_settings_location_pos_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Main) Controller.getInstance().getCurrentApplication()).releaseBeaconController();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Set before leaving so onStart can tell the return from settings apart
                        // from a normal start.
                        sBackFromSettingsIntent = true;
                        // Request code 99 is not checked anywhere; onActivityResult only calls
                        // super, and resuming relies on the flag instead.
                        mActivity.startActivityForResult(intent, 99);
                    }
                },
                mActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // On denial a toast is shown only when the rationale should be shown; a grant, or an empty
        // result array, goes on to checkGPSStatus.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(mActivity, R.string.permission_location_deny, Toast.LENGTH_SHORT).show();
            }
        } else {
            checkGPSStatus();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops result forwarding to a fragment that is no longer shown.
        mActivity.setFragmentForCustomActivityResult(null);
        allowColoringStatusBarByParent = true;
        // With no convention selected the black start-screen colours are used, otherwise the
        // convention's dark corporate colour.
        if (mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            super.coloringStatusBar(Color.BLACK, mColors.getCorporateColorLight(), Color.BLACK);
        } else {
            super.coloringStatusBar(mColors.getCorporateColorDark(), mColors.getCorporateColorDark(), mColors.getCorporateColorDark());

        }

        // The outer listener runs after the status bar is restored, so whatever it shows starts
        // from those colours.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only forwards to super; the settings return is handled in onStart.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        // Static, so the name is shared by every instance of this fragment.
        mName = name;
    }
}
