/*
 * Full-screen image viewer that pages through an album's photos or shows a single picture, with
 * overlays for back, download and share. It is built either from a photo list and position, from a
 * URL and name, or through initDeepLinkParams. onStart then attaches an ImageAdapter to the
 * ViewPager that reads this fragment's state. The top and bottom overlays fade in and out and hide
 * themselves after four seconds. Download saves the current bitmap in a background task. Share
 * writes it to a JPEG file under external storage and opens a send chooser; that file is deleted
 * when the position changes or the view is destroyed. Both actions first request write-storage
 * permission, and onRequestPermissionsResult finishes whichever one asked. Between onResume and
 * onPause an orientation sensor drives the requested screen orientation.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.GalleryQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.interfaces.OrientationListener;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.CapturePhotoUtils;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.OrientationSensor;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.ImageAdapter;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.TouchImageView;

public class PictureFragment extends MeaFragment implements OrientationListener, BackButtonListener {

    private static final String TAG = "PictureFragment";

    /**
     * Static, so every instance of this fragment shares one name value.
     */
    private static String mName;
    private String mCachedPictureUrl;
    private String mAlbumName;
    private String mPictureName;

    /**
     * Photo id used for the tracked screen path "picture-detail/<id>"; it is 0 for the single-URL
     * constructor.
     */
    private int mId;
    private int mPosition;
    /**
     * Reference rotation read from AppSettings; orientationChanged measures sensor rotations
     * relative to it.
     */
    private int mStartRotation;

    private long mTime;

    /**
     * Temporary JPEG written by getLocalBitmapUri for sharing; while it exists it is reused
     * instead of writing a new file.
     */
    private File mSharedFile;
    private ViewPager mViewPager;

    private ImageAdapter mAdapter;
    private OrientationSensor mOrientationSensor;
    private View mLayout;
    /**
     * Handler and runnable that auto-hide the overlays; showHideDetails posts and cancels the
     * runnable.
     */
    private Handler mDetailedInformationHandler;
    private Runnable mDetailedInformationRunnable;
    private List<Photo> mPhotos;

    // permission - stores which option requested the write external storage permission
    private int mRequestPermission;
    private PermissionHelper mPermissionHelper = new PermissionHelper();
    private boolean mDisplayBottomLayout = true;

    public PictureFragment() {
        super();
    }

    /**
     * Single-picture mode: no photo list is kept, so mPosition stays 0.
     */
    public PictureFragment(String photoURI, String picName) {
        mCachedPictureUrl = photoURI;
        mPictureName = picName;
        mId = 0;
    }

    /**
     * Copies the list so later changes to the caller's list don't move the pager. The album name
     * and the starting photo's id and name are read at once, which needs a valid position and an
     * existing album row.
     */
    public PictureFragment(List<Photo> photoList, int position, long albumId) {
        mPosition = position;
        if (photoList != null) {
            mPhotos = new ArrayList<>();
            mPhotos.addAll(photoList);
            mAlbumName = mDaoSession.getPhotoAlbumDao().load(albumId).getName();
            mId = (int) mPhotos.get(mPosition).getId();
            mPictureName = mPhotos.get(mPosition).getName();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so back presses reach this fragment for its
        // whole lifetime.
        mActivity.setBackButtonListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mLayout = inflater.inflate(R.layout.picture_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getDarkerBackgroundColor());

        mViewPager = (ViewPager) mLayout.findViewById(R.id.view_pager);

        mOrientationSensor = OrientationSensor.getInstance();

        mStartRotation = AppSettings.defaultRotation;

        // With sharing off, both icons are hidden, and enableOnClickListeners never attaches their
        // handlers.
        if (!mGlobalPreferences.getGallerySharingEnabled()) {
            mLayout.findViewById(R.id.downloadIcon).setVisibility(View.GONE);
            mLayout.findViewById(R.id.shareIcon).setVisibility(View.GONE);
        }

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");

        mPiwikTracker.trackScreenView("picture-detail/" + mId, mPictureName, mActivity.getApplicationContext());

        mAdapter = new ImageAdapter(mActivity, this);
        mViewPager.setAdapter(mAdapter);
        // The adapter is rebuilt on every start, so returning to the fragment reopens the pager at
        // the last stored position.
        mViewPager.setCurrentItem(mPosition);

        enableOnClickListeners();

        mDetailedInformationHandler = new Handler();
        mDetailedInformationRunnable = new Runnable() {
            @Override
            public void run() {
                showHideDetails();
            }
        };

        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // status bar isn't translucent, hence the two flag changes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // >=   Lolipop
            Window window = mActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(mActivity.getResources().getColor(R.color.black));
        }
    }
    
    private void enableOnClickListeners(){
        mLayout.findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        if (mGlobalPreferences.getGallerySharingEnabled()) {
            mLayout.findViewById(R.id.downloadIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records which action asked for permission, so onRequestPermissionsResult can
                    // resume it once the user grants access.
                    mRequestPermission = 1;
                    // If permission is already granted the save starts at once. Otherwise a
                    // request is shown and the save happens later in onRequestPermissionsResult.
                    if (mPermissionHelper.requestWriteExternalStoragePermission(PictureFragment.this)) {
                        Log.d(TAG, "Write External Storage permission granted");
                        showSmallSpinner();
                        new SaveTask().execute();
                    }
                }
            });

            mLayout.findViewById(R.id.shareIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRequestPermission = 2;
                    if (mPermissionHelper.requestWriteExternalStoragePermission(PictureFragment.this)) {
                        Log.d(TAG, "Write External Storage permission granted");
                        shareImage();
                    }
                }
            });
        }
    }

    /**
     * Called while the overlays are hidden, so taps on the invisible icons do nothing.
     */
    private void disableOnClickListeners() {
        mLayout.findViewById(R.id.backIcon).setOnClickListener(null);

        if (mGlobalPreferences.getGallerySharingEnabled()) {
            mLayout.findViewById(R.id.shareIcon).setOnClickListener(null);
            mLayout.findViewById(R.id.downloadIcon).setOnClickListener(null);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Orientation tracking runs only while resumed, matched by stopOrientationTracking in
        // onPause.
        startOrientationTracking();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mActivity.removeBackButtonListener(this);
        super.onDestroy();
    }

    @Override
    public boolean initDeepLinkParams(String subSubModuleId) {
        // The last path segment is the picture id. With exactly four segments the third is the
        // album id: "x/y/7/42" opens album 7 at picture 42. Two or three segments open the single
        // picture with that id.
        String[] parts = subSubModuleId.split("/");
        long pictureID;
        boolean isInitialized;

        // Any failure, such as a non-numeric segment or a missing row, returns false instead of
        // throwing. With at most one segment nothing is set and true is still returned.
        try {
            if (parts.length > 1) {
                pictureID = Long.parseLong(parts[parts.length - 1]);
                // whole list received with albumId
                if (parts.length == 4) {
                    mPhotos = new ArrayList<>();
                    mPhotos.addAll(GalleryQueries.getInstance().getPhotosByAlbumId(Long.parseLong(parts[2])));
                    mId = (int) pictureID;

                    // If no photo id matches, mPosition keeps its previous value.
                    for (Photo photo : mPhotos) {
                        if (photo.getId() == mId) {
                            mPosition = photo.getPosition();
                        }
                    }

                    // When the stored position does not exceed the list size it is shifted down by
                    // one to get the pager index: photo position 3 in a 5-photo album gives index
                    // 2.
                    mPosition = mPhotos.size() >= mPosition ? mPosition -1 : mPosition;
                } else { // just one picture without albumId
                    mCachedPictureUrl = mDaoSession.getPhotoDao().load(pictureID).getUrl();
                }
            }
            isInitialized = true;
        } catch (Exception e) {
            Log.e(TAG,"exception occurred");
            isInitialized = false;
        }
        return isInitialized;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setImageCounter(String count){
        MeaRegularTextView imageCount;
        imageCount = (MeaRegularTextView) mLayout.findViewById(R.id.imageCounter);
        imageCount.setText(count);
        imageCount.setTextColor(mColors.getLighterFontColor());
    }

    public void setImageTitle(String title){
        MeaRegularTextView albumTitle, imageTitle;
        albumTitle = (MeaRegularTextView) mLayout.findViewById(R.id.albumName);
        imageTitle = (MeaRegularTextView) mLayout.findViewById(R.id.imageName);
        // if 1 then no/only default album exists
        if(GalleryFragment.getAlbumCount() > 1) {
            albumTitle.setText(mAlbumName);
            albumTitle.setTextColor(mColors.getLighterFontColor());
        } else {
            albumTitle.setVisibility(View.GONE);
        }
        imageTitle.setText(title);
        imageTitle.setTextColor(mColors.getLighterFontColor());
    }

    /**
     * Sets the position; if an image from the filesystem was shared and the position changes,
     * the shared file is deleted as well.
     */
    public void setPosition(int position) {
        // A changed position means the shared file holds a different picture. It is deleted so the
        // next share writes the newly shown image instead of reusing the old file.
        if (mSharedFile != null && mPosition!= position) { // image from filesystem was shared
            new DeleteFromFileSystem().execute();
        }
        mPosition = position;
    }

    public String getImageURL() {
        return mCachedPictureUrl;
    }

    public String getPictureName() {
        return mPictureName;
    }

    public List<Photo> getPhotoList() {
        return mPhotos;
    }

    /**
     * Toggles both overlays together. Hiding fades out over 250 ms, turns off the icon listeners
     * and cancels the pending auto-hide. Showing fades in, turns the listeners back on and
     * schedules this method to run again after 4000 ms, which hides them.
     */
    public void showHideDetails() {
        final RelativeLayout top = (RelativeLayout) mLayout.findViewById(R.id.topLayout);
        final LinearLayout bottom = (LinearLayout) mLayout.findViewById(R.id.bottomLayout);
        // Clears any running fade first, so a quick second toggle starts from a clean state.
        top.clearAnimation();
        bottom.clearAnimation();

        if (top.getVisibility() == View.VISIBLE) {
            disableOnClickListeners();
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0f);
            anim.setDuration(250);
            // Keeps the end alpha after the fade finishes, so the view doesn't flash back before
            // the visibility change is shown.
            anim.setFillAfter(true);

            top.startAnimation(anim);
            top.setVisibility(View.GONE);

            bottom.startAnimation(anim);
            bottom.setVisibility(View.GONE);

            mDetailedInformationHandler.removeCallbacks(mDetailedInformationRunnable);
        } else {
            enableOnClickListeners();
            AlphaAnimation anim = new AlphaAnimation(0f, 1.0f);
            anim.setDuration(250);
            anim.setFillAfter(true);

            top.startAnimation(anim);
            top.setVisibility(View.VISIBLE);

            bottom.startAnimation(anim);
            bottom.setVisibility(View.VISIBLE);

            mDetailedInformationHandler.postDelayed(mDetailedInformationRunnable, 4000);
        }
    }

    /**
     * Restarts the four-second auto-hide countdown only while the overlays are shown, so activity
     * on the image keeps them visible.
     */
    public void resetTimerForDetailedImformation(){
        View top = mLayout.findViewById(R.id.topLayout);
        if( top.getVisibility() == View.VISIBLE){
            mDetailedInformationHandler.removeCallbacks(mDetailedInformationRunnable);
            mDetailedInformationHandler.postDelayed(mDetailedInformationRunnable, 4000);
        }
    }

    @Override
    public void orientationChanged(int currentRotation) {
        // Rotations are compared with the start rotation plus 90, plus 0 and minus 90, each
        // wrapped by Utils.getRotationOnCircle. Any other rotation leaves the requested
        // orientation unchanged.
        if(currentRotation == Utils.getRotationOnCircle(mStartRotation + 90)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if(currentRotation == Utils.getRotationOnCircle(mStartRotation)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if(currentRotation == Utils.getRotationOnCircle(mStartRotation - 90)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void handleBackButton() {
        // An empty back stack means this viewer was opened without the gallery beneath it, so the
        // gallery is shown in its place.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            mViewController.changeFragment(new GalleryFragment(), false, false);
        } else {
            super.handleBackButton();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult triggered");
        // Only the first result is checked, as one permission is requested at a time.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "PERMISSION_GRANTED");
            Toast.makeText(mActivity, "Write External Storage permission is now granted", Toast.LENGTH_SHORT).show();
            if (mRequestPermission == 1) { // downloadButton -> perform saveTask
                SaveTask saveTask = new SaveTask();
                saveTask.execute();
            } else if (mRequestPermission == 2) { // shareButton -> shareImage
                shareImage();
            }
        } else {
            Log.d(TAG, "PERMISSION_DENIED");
            // False here after a denial means the system will no longer show the prompt, so the
            // snackbar offers a shortcut to the app's settings screen instead.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // User selected the Never Ask Again Option
                Snackbar snackbar = Snackbar.make(getView(), "To look at documents, you need to allow external storage permission.", Snackbar.LENGTH_LONG);
                snackbar.setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema)));
                        mActivity.startActivityForResult(intent, 0);
                    }
                });
                snackbar.show();
            } else {
                Toast.makeText(mActivity, "WRITE EXTERNAL STORAGE permission was not granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startOrientationTracking() {
        // Portrait is requested before the sensor starts, so later orientation changes come only
        // from sensor callbacks.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mOrientationSensor.startSensor(this);
    }

    private void stopOrientationTracking() {
        mOrientationSensor.stopSensor(this);
        // Resets to portrait after stopping the sensor, so a rotated viewer doesn't leave the
        // activity in landscape.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void shareImage() {
        // Start time for the elapsed-time log written after the chooser opens.
        mTime = System.currentTimeMillis();
        Log.e(TAG, "Share Img Start ");
        showSmallSpinner();
        Uri localBitmapUri = getLocalBitmapUri();
        // A null URI means no bitmap could be obtained or written, and nothing is shared.
        if (localBitmapUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, localBitmapUri);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, L.get("Features//Gallery//Button//btn_share")));
            Log.e(TAG, "Share Intent Start | ElapsedTime " +(System.currentTimeMillis() - mTime));
        }
    }

    // Returns the URI path to the Bitmap displayed in the viewpager
    public Uri getLocalBitmapUri() {
        Uri bmpUri = null;

        // Reuses the file from an earlier share of the same position; setPosition deletes it when
        // the page changes.
        if (mSharedFile != null && mSharedFile.exists()) {
            hideSmallSpinner();
            // Use existing file
            bmpUri = Uri.fromFile(mSharedFile);
        } else {
            Drawable drawable = mAdapter.getCurrentImageView(mPosition).getDrawable();
            // Extract Bitmap from ImageView drawable
            if (drawable instanceof GlideBitmapDrawable) {
                Bitmap bmp = ((GlideBitmapDrawable) drawable).getBitmap();
                long currentTimeInMillis = System.currentTimeMillis();
                Log.e(TAG, "start old");
                // Store image to default external storage directory
                try {
                    File file = new File(Environment.getExternalStorageDirectory() + "/.mea");
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    // use album name and position as file name when the picture name isn't available
                    if (mPictureName == null || mPictureName.trim().isEmpty()) {
                        mPictureName = mAlbumName + "-" + mPosition;
                    }

                    mSharedFile = new File(Environment.getExternalStorageDirectory() + "/.mea/" + mPictureName + ".jpg");
                    mSharedFile.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(mSharedFile);
                    // Quality 100 is the highest JPEG quality setting.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    bmpUri = Uri.fromFile(mSharedFile);
                } catch (IOException e) {
                    hideSmallSpinner();
                    // Clearing the field stops later shares from reusing a partly written file and
                    // keeps onDestroyView from trying to delete it.
                    mSharedFile = null;
                }
                hideSmallSpinner();
                long elapsedTime = System.currentTimeMillis() - currentTimeInMillis;
                Log.e(TAG, "end old : time " + elapsedTime );
            } else {
                hideSmallSpinner();
            }
        }
        return bmpUri;
    }

    /**
     * Returns false when the view holds no Glide bitmap; otherwise returns the result of inserting
     * the bitmap through CapturePhotoUtils with the content resolver.
     */
    public boolean saveImage(TouchImageView imageView, String imageName) {

        Drawable d = imageView.getDrawable();
        boolean result = false;

        if (d instanceof GlideBitmapDrawable) {
            Bitmap bmp = ((GlideBitmapDrawable) imageView.getDrawable()).getBitmap();
            result = CapturePhotoUtils.insertImage(mActivity.getContentResolver(), bmp, imageName);
        }
        return result;
    }

    @Override
    public void backButtonPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        stopOrientationTracking();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");

        if (mSharedFile != null){
            // The temporary share file is removed asynchronously when the view goes away.
            new DeleteFromFileSystem().execute();
        }

        super.onDestroyView();
    }

    /**
     * Deletes the temporary share file on a worker thread. The field is cleared on the UI thread
     * afterwards, and only if the delete succeeded.
     */
    private class DeleteFromFileSystem extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... args) {
            boolean fileWasDeleted = false;
            if (mSharedFile != null && mSharedFile.exists()) { //file was saved/shared from FS
                if (mSharedFile.delete()) {
                    fileWasDeleted = true;
                }
            }
            return fileWasDeleted;
        }

        @Override
        protected void onPostExecute(Boolean fileWasDeleted) {
            Log.e(TAG, "deleted " + fileWasDeleted);
            if (fileWasDeleted) {
                // A failed delete keeps the reference, so a later share reuses the file if it
                // still exists.
                mSharedFile = null;
            }
            super.onPostExecute(fileWasDeleted);
        }
    }

    /**
     * Runs saveImage off the UI thread and reports the outcome with a localized toast.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... args) {
            return saveImage(mAdapter.getCurrentImageView(mPosition), mPictureName);
        }

        @Override
        protected void onPostExecute(Boolean saveSuccessful) {

            // The spinner shown by the download click is hidden here on both success and failure.
            hideSmallSpinner();
            if (saveSuccessful) {
                Toast.makeText(mActivity, L.get("Features//Gallery//Message//msg_pic_saved_successfully"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, L.get("Features//Gallery//Message//msg_pic_save_failed"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
