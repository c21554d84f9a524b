/*
 * Scans QR codes through a ZBar camera view and routes each result: codes containing the app's
 * custom schema go to deep-link navigation, with a scanned location marked visited and synced
 * first; other codes are loaded as a person ID and open that person's details; anything else shows
 * an error bar and resumes scanning two seconds later. onResume chooses between a
 * camera-permission prompt and starting the camera, and onRequestPermissionsResult handles the
 * user's answer. The scanner view and the searching label live in static fields so the static
 * startCamera and stopCamera can reach them, and onDestroy nulls the view so those methods and the
 * delayed resume do nothing afterwards. A one-time info notification may be shown, and while this
 * fragment listens, closing a big-mode notification resumes the camera preview.
 */
package net.caldetra.mea.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ErrorbarController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.LocationsDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.PersonScanRequest;
import net.caldetra.mea.network.request.VisitRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class QRCodeScannerFragment extends MeaFragment implements INotification.INotificationView, ZBarScannerView.ResultHandler {

    private static final String TAG = "ScannerFragment";

    private View mLayout;
    /**
     * Static, so it is shared with the static startCamera and stopCamera; it is set in
     * onCreateView and nulled in onDestroy, and each static user checks it for null first.
     */
    private static ZBarScannerView mScannerView;

    private PersonDao mParticipandDao;

    /**
     * Static, so getName and setName read and write one value shared by every instance of this
     * fragment.
     */
    private static String mName;

    private PermissionHelper mPermissionHelper = new PermissionHelper();

    /**
     * Static for the same reason as the scanner view; it is looked up again on every onResume, and
     * startCamera, stopCamera and the error handling toggle its visibility.
     */
    private static MeaRegularTextView mSearchingLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,  "onCreateView");

        mLayout = inflater.inflate(R.layout.qr_code_scanner_fragment, container, false);

        mScannerView = (ZBarScannerView) mLayout.findViewById(R.id.scanner_view);
        // Only QR codes are decoded, which matches the format check at the top of handleResult.
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QRCODE);
        mScannerView.setFormats(formats);
        mScannerView.setAutoFocus(true);

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,  "onStart");
        // The DAO is fetched here and used by handleResult to load a person by the raw scanned
        // text.
        mParticipandDao = mDaoSession.getPersonDao();
        mPiwikTracker.trackScreenView("scanner", null, mActivity.getApplicationContext());
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,  "onResume");


        final ImageView qrscannerImage  = (ImageView) mLayout.findViewById(R.id.qrcodeImage);
        final MeaMediumTextView qrscannerinfo = (MeaMediumTextView) mLayout.findViewById(R.id.qrscannerinfo);
        final MeaButton grantAccess = (MeaButton) mLayout.findViewById(R.id.giveCameraAccessButton);

        mSearchingLabel = (MeaRegularTextView) mLayout.findViewById(R.id.searchingLabel);
        mSearchingLabel.setTypeface(null, Typeface.ITALIC);
        // The MULTIPLY filter with a semi-transparent black darkens the label's existing
        // background instead of replacing it.
        mSearchingLabel.getBackground().setColorFilter(Color.parseColor("#99000000"), PorterDuff.Mode.MULTIPLY);
        mSearchingLabel.setVisibility(View.VISIBLE);
        mSearchingLabel.setText(L.get("features//scanner//label//lbl_searching"));

        // Without camera permission the camera is never started: the explanation, the grant button
        // and the placeholder image are shown, and the scanner and searching label are hidden.
        if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            qrscannerinfo.setText(L.get("features//scanner//label//lbl_camera_text"));
            qrscannerinfo.setVisibility(View.VISIBLE);
            grantAccess.setText(L.get("generalui//button//btn_grant_access"));
            // Kept in a local because inside the anonymous listener "this" refers to the listener,
            // not the fragment.
            final QRCodeScannerFragment fragment = this;
            grantAccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment is registered with the activity before the permission request;
                    // onDestroy clears this registration by passing null.
                    mActivity.setFragmentForCustomActivityResult(fragment);
                    mPermissionHelper.requestCameraPermission(fragment);
                }
            });
            grantAccess.setVisibility(View.VISIBLE);
            qrscannerImage.setVisibility(View.VISIBLE);
            mScannerView.setVisibility(View.GONE);
            mSearchingLabel.setVisibility(View.GONE);
        } else {
            qrscannerinfo.setVisibility(View.GONE);
            grantAccess.setVisibility(View.GONE);
            qrscannerImage.setVisibility(View.GONE);
            mLayout.findViewById(R.id.noAccessLayout).setVisibility(View.GONE);
            // If the big notification is already on screen, the result handler is not set and the
            // camera is not started here.
            if(!NotificationController.getBigModeInstance().isShowing()) {
                mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
                mScannerView.startCamera(); // Start camera on resume
            }
            mScannerView.setVisibility(View.VISIBLE);

            // scanner info
            if (mGlobalPreferences.getShowScannerInfo()) {

                // The text must be non-null, non-empty and not the literal string "null", so a
                // stored "null" text is treated as no text.
                if (mGlobalPreferences.getScannerInfoText() != null && !mGlobalPreferences.getScannerInfoText().isEmpty() && !mGlobalPreferences.getScannerInfoText().equals("null")) {
                    final NotificationController nc = NotificationController.getBigModeInstance();

                    // Registering means onNotificationClosed resumes the preview when this notice
                    // closes; onPause removes the listener again.
                    nc.addNotificationViewListener(this);

                    nc.setType(NotificationConst.eNotificationType.INFO)
                            .setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice"))
                            .setMessage(mGlobalPreferences.getScannerInfoText());

                    // The notice appears after 500 ms, while the flag below is cleared at once, so
                    // a resume before the delayed show still skips this block.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nc.show();
                        }
                    }, 500);
                    mGlobalPreferences.setShowScannerInfo(false, mGlobalPreferences.getCurrentConventionString());
                }

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult triggered");
        // An empty result array counts as a denial; only the first entry is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission has been granted.
            Toast.makeText(mActivity, "Camera permission is now granted", Toast.LENGTH_SHORT).show();
            mLayout.findViewById(R.id.qrcodeImage).setVisibility(View.GONE);
            mLayout.findViewById(R.id.qrscannerinfo).setVisibility(View.GONE);
            mLayout.findViewById(R.id.giveCameraAccessButton).setVisibility(View.GONE);

            // scanner info
            if (mGlobalPreferences.getShowScannerInfo()) {

                if (mGlobalPreferences.getScannerInfoText() != null && !mGlobalPreferences.getScannerInfoText().isEmpty() && !mGlobalPreferences.getScannerInfoText().equals("null")) {
                    final NotificationController nc = NotificationController.getBigModeInstance();

                    nc.addNotificationViewListener(this);

                    nc.setType(NotificationConst.eNotificationType.INFO)
                            .setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice"))
                            .setMessage(mGlobalPreferences.getScannerInfoText());

                    // Shown at once here, unlike the 500 ms delay used in onResume.
                    nc.show();
                    mGlobalPreferences.setShowScannerInfo(false, mGlobalPreferences.getCurrentConventionString());
                }
            }

        } else {
            // Permission request was denied.
            if(!shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                // Show Snackbar with link to settings
                Snackbar snackbar = Snackbar.make(mLayout, "To use the camera, you need to allow camera permission.", Snackbar.LENGTH_LONG);
                // With no rationale to show, a Snackbar offers a Settings action; a swipe or a
                // timeout calls menuButtonClick to leave the scanner, while tapping the action
                // dismisses it with a different event and does not.
                snackbar.setCallback(new Snackbar.Callback() {
                    // callback when closing snackbar
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        if(event == Snackbar.Callback.DISMISS_EVENT_SWIPE || event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT){
                            mActivity.menuButtonClick(mScannerView);
                        }
                    }
                });
                snackbar.setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the system app-details screen for the package named by the
                        // custom_schema string resource.
                        mActivity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema))), 0);
                    }
                });
                snackbar.show();
            }else {
                // When a rationale may still be shown, the scanner is left at once and a toast
                // explains why.
                mActivity.menuButtonClick(mScannerView);
                Toast.makeText(mActivity, "Camera permission was not granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG,  "onPause");
        super.onPause();
        // Removing the listener as well means a notification closing while paused cannot resume
        // the preview of a stopped camera.
        mScannerView.stopCamera(); // Stop camera on pause
        NotificationController.getBigModeInstance().removeNotificationViewListener(this);
    }

    @Override
    public void onDestroy() {
        // Nulling the static view makes later calls to startCamera and stopCamera and a pending
        // delayed resume from scannerErrorHandling return without touching it.
        mScannerView = null;
        mActivity.setFragmentForCustomActivityResult(null);
        super.onDestroy();
    }

    /**
     * The detail fragment replaces the main view and is put on the back stack, so Back returns to
     * the scanner.
     */
    private void goToParticipantDetail(Person participant) {
        ViewController.getInstance().performFragmentTransaction(
                mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.mainView, new PersonsDetailsFragment(participant.getID()))
                        .addToBackStack(PersonsDetailsFragment.class.getName()));
    }

    private void playScanSound() {

        // Plays the scan sound from a raw resource via an android.resource URI, then vibrates for
        // 200 ms.
        Uri notification = Uri.parse("android.resource://" + mActivity.getPackageName() + "/" + R.raw.scan_sound);
        Ringtone r = RingtoneManager.getRingtone(mActivity.getApplicationContext(), notification);
        r.play();

        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);

        vibrator.vibrate(200);
    }

    /**
     * The permission is checked against the activity that Controller reports as current, since
     * this static method has no fragment instance.
     */
    public static void startCamera(){
        if(mScannerView != null && ContextCompat.checkSelfPermission(Controller.getInstance().getCurrentActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            mScannerView.startCamera();
            mSearchingLabel.setVisibility(View.VISIBLE);
        }
    }

    public static void stopCamera(){
        if(mScannerView != null) {
            mScannerView.stopCamera();
            mSearchingLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNotificationViewAlreadyInUse(NotificationConst.NotificationViewType viewType) {
    }

    @Override
    public void onNotificationOpened(NotificationConst.NotificationViewType viewType) {
    }

    @Override
    public void onNotificationClosed(NotificationConst.NotificationViewType viewType) {
        // ZBar's handler fires once per scan; resuming the preview with this fragment as handler
        // allows the next result to be delivered.
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String mName) {
        // Writes the static field, so the new name is seen by every instance.
        QRCodeScannerFragment.mName = mName;
    }


    @Override
    public void handleResult(final Result rawResult) {
        if (rawResult.getBarcodeFormat().getName().equals("QRCODE")) {
            playScanSound();

            String result = rawResult.getContents().trim();
            // The deep-link branch needs both the custom schema in the text and location scanning
            // enabled; otherwise the person branch is tried when person scanning is enabled.
            if (result.contains(getResources().getString(R.string.custom_schema)) && mGlobalPreferences.getScannerObjectLocations()) {
                if (result.contains("location")) {
                    // Listening here lets a notification closed later resume the camera preview.
                    NotificationController.getBigModeInstance().addNotificationViewListener(this);

                    LocationsDao locationsDao = DatabaseController.getDaoSession().getLocationsDao();

                    String convId = result.split("//")[1].split("/")[0];
                    String locationId = result.substring(result.lastIndexOf("/")+1, result.length());

                    final Locations location = locationsDao.queryBuilder()
                            .where(LocationsDao.Properties.Id.eq(locationId), LocationsDao.Properties.Convention_id.eq(convId))
                            .unique();

                    // Only a first visit is recorded: the time is stored in seconds, the row is
                    // flagged for sync and a visit request is sent, while a rescanned, already
                    // visited or unknown location still navigates below.
                    if (location != null && location.getVisited_ts() == null) {
                        location.setVisited_ts(System.currentTimeMillis() / 1000);
                        location.setNeedSync(true);
                        locationsDao.update(location);

                        sendVisitRequest();

                    }
                }
                // Every result that took the schema branch is navigated, location or not.
                ViewController.getInstance().deepLinkNavigation(result);
            } else if (mGlobalPreferences.getScannerObjectPersons()) {
                // The trimmed raw text is used directly as the person's primary key.
                final Person participant = mParticipandDao.load(result);

                if (participant != null) {
                    sendPersonScanRequest(participant.getID());
                    goToParticipantDetail(participant);
                } else {
                    scannerErrorHandling();
                }
            } else {
                scannerErrorHandling();
            }
        }
    }

    private void sendPersonScanRequest(final @NonNull String scannedPersonId) {
        // If the request is interrupted, a new request with the same ID is built and sent.
        new PersonScanRequest() {
            @Override
            protected void interrupted() {
                sendPersonScanRequest(scannedPersonId);
            }
        }.execute(scannedPersonId);
    }

    private void scannerErrorHandling() {

        final ErrorbarController ebcon = ErrorbarController.getInstance();

        // While the error bar is already showing, a further bad scan does nothing.
        if (!ebcon.isShowing()) {
            ebcon.setType(ErrorbarController.eType.error)
                    .setText(L.get("features//scanner//label//lbl_qr_code_invalide"))
                    .setView((MeaRegularTextView) mLayout.findViewById(R.id.errorText))
                    .setAutohide(true)
                    .show();

            // The label stays hidden for two seconds, then the preview resumes and the label
            // returns; the null check covers the fragment being destroyed in the meantime.
            mSearchingLabel.setVisibility(View.GONE);

            final ZBarScannerView.ResultHandler fragment = this;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mScannerView == null) {
                        return;
                    }
                    mScannerView.resumeCameraPreview(fragment);
                    mSearchingLabel.setVisibility(View.VISIBLE);
                }
            }, 2000);
        }
    }

    private void sendVisitRequest(){
        // It retries the same way as sendPersonScanRequest, by building and sending a new request
        // when interrupted.
        new VisitRequest(BaseRequest.eIndicator.notification, "", true) {
            @Override
            protected void interrupted() {
                sendVisitRequest();
            }
        }.execute();
    }
}
