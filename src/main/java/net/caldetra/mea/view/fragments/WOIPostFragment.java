/*
 * Lets the user write a post for one wall of ideas, optionally with a picture and anonymously, and
 * sends it to the server. onCreateView reads the wall id and anonymous flag from the arguments and
 * loads the wall, and onStart wires the character counter, anonymity checkbox, camera button and
 * toolbar buttons. A picture goes through a chooser, then UCrop, then ProfileImgTask, which
 * decodes the result into mBitImage. mImageOperationsRunning and mProfileImgTask keep the preview
 * and the post button in step while that runs. post converts any image to Base64, sends the
 * request, shows a confirmation and returns to the wall after 1.5 seconds.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.network.request.WOIPostRequest;
import net.caldetra.mea.util.GalleryAccess;
import net.caldetra.mea.util.ImageToBase64;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.CheckBox;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Implements BackButtonListener so the back button goes through cancel and its unsaved-text
 * confirmation; the listener is registered in onStart only when the wall was found, and removed in
 * onDestroyView.
 */
public class WOIPostFragment extends MeaFragment implements BackButtonListener {
    private final static String TAG = "WOIPostFragment";

    private MeaLightTextView mPostButton;
    private MeaRegularEditText mPostEditText;

    private MeaRegularTextView mCharsLeftTv;
    /**
     * Characters still available, kept as WOI_MAX_INPUT_CHARS minus the current text length; it
     * starts at the maximum so an empty field counts as no input.
     */
    private int mCharsLeftCounter = Const.WOI_MAX_INPUT_CHARS;

    private static String mName;
    /**
     * Gates post(); recomputed by updateView on every text change and set to true once a cropped
     * image has been loaded.
     */
    private boolean mPostingAllowed;

    private long mWallId;
    private boolean mAnonymousAllowed;
    private MeaConnectionManager mConnection;
    private CheckBox mAnonCheckBox;

    private View mLayout;

    private WallOfIdea mWall;

    private View.OnClickListener mOnPostClick;
    private Handler mPostTimeHandler;
    private Runnable mPostTimeRunnable;

    private PermissionHelper mPermissionHelper = new PermissionHelper();

    private RelativeLayout mImageLayout;
    private UCrop.Options mOptions;
    /**
     * Reference to this fragment for use inside anonymous listeners, where this would mean the
     * listener.
     */
    private WOIPostFragment mFragment = this;

    /**
     * File URI shared by the camera capture, the UCrop output and ProfileImgTask; showPopup
     * recreates it, and deleteWOIImage clears it.
     */
    private Uri mOutputFileUri = null;
    /**
     * Decoded image to attach to the post; null means no picture, which re-enables the camera
     * button and hides the preview.
     */
    private Bitmap mBitImage = null;
    private WOIPostFragment.ProfileImgTask mProfileImgTask = null;
    private String profileImgDebugString = "";
    /**
     * True from the start of an image pick until the cropped image is loaded or the pick is
     * cancelled; updateWOIImage shows the loading state while it is set.
     */
    private boolean mImageOperationsRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        // Without arguments mWall stays null, and onStart then calls errorHandling instead of
        // setting up the toolbar and post button.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mAnonymousAllowed = bundle.getBoolean("woi_anon");
            mWallId = bundle.getLong("woi_id");
            // The wall is looked up in the local database by id; a missing row also leaves mWall
            // null.
            mWall = mDaoSession.getWallOfIdeaDao().load(mWallId);
        }

        // ADJUST_RESIZE shrinks the window above the keyboard so the text field and bottom bar
        // stay visible while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Track screen view
        if (mWall != null) {
            mPiwikTracker.trackScreenView("wall-of-ideas-post/" + String.valueOf(mWallId), mWall.getName(), mActivity.getApplicationContext());
        }

        mLayout = inflater.inflate(R.layout.woi_post_fragment, container, false);

        // Phones show the layout full screen; tablets show it as a centred box sized by
        // calcDialogHeight and calcDialogWidth.
        if (!Utils.isTablet(mActivity)) {
            mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        } else {
            // An empty click listener makes the full-screen layout take taps, so touches outside
            // the box do not fall through to the views underneath.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing
                }
            });

            mLayout.findViewById(R.id.contentContainerLayout).getLayoutParams().height = calcDialogHeight();
            mLayout.findViewById(R.id.contentContainerLayout).getLayoutParams().width = calcDialogWidth();

            ((RelativeLayout.LayoutParams) mLayout.findViewById(R.id.contentContainerLayout).getLayoutParams()).topMargin = (getResources().getDisplayMetrics().heightPixels - calcDialogHeight()) / 2;

            mLayout.findViewById(R.id.contentContainerLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
            mLayout.findViewById(R.id.bottomBar).setBackgroundColor(mColors.getBackgroundColor());
        }

        mConnection = MeaConnectionManager.getInstance();

        // configure UCrop options
        mOptions = new UCrop.Options();
        // UCrop options are prepared once here and reused by both crop starts, from the gallery
        // result and from ProfileImgTask after a camera shot.
        mOptions.setStatusBarColor(mColors.getCorporateColorDark());
        mOptions.setToolbarWidgetColor(mColors.getCorporateContrastColor());
        mOptions.setActiveWidgetColor(mColors.getCorporateBackgroundColor());
        mOptions.setToolbarColor(mColors.getCorporateBackgroundColor());
        mOptions.setDimmedLayerColor(Color.BLACK);
        mOptions.setCropFrameColor(Color.WHITE);
        mOptions.setCropGridColor(Color.WHITE);
        mOptions.setLogoColor(mColors.getCorporateLinkColor());
        mOptions.setToolbarTitle(mActivity.getResources().getString(R.string.ucrop_title));
        // Registers this fragment with the activity for activity results; the pickers and UCrop
        // are started through mActivity, and goToWallFragment undoes this registration.
        mActivity.setFragmentForCustomActivityResult(this);

        // The slide-out menu is turned off while the post screen is open.
        mViewController.setSlideOutMenuEnabled(false);
        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        // Views are looked up here rather than in onCreateView, so every field used by updateView
        // and updateWOIImage is set before any picker result or resume can touch it.
        mImageLayout = (RelativeLayout)mLayout.findViewById(R.id.imageLayout);
        mCharsLeftTv = (MeaRegularTextView) mLayout.findViewById(R.id.charsLeftTv);
        RelativeLayout bottomBarLayout = (RelativeLayout) mLayout.findViewById(R.id.bottomBar);
        RelativeLayout deleteImageLayout = (RelativeLayout) mLayout.findViewById(R.id.deleteButtonLayout);

        // The delete button background must be a GradientDrawable in the layout, otherwise this
        // cast fails; only its fill colour is changed.
        GradientDrawable drawableBtnColor = (GradientDrawable) deleteImageLayout.getBackground();
        int colorDeleteButton = ContextCompat.getColor(mActivity, R.color.white50A);
        drawableBtnColor.setColor(colorDeleteButton);

        bottomBarLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        // Sets up the camera button in its enabled state; updateWOIImage and onResume switch it
        // off while an image is loading or present.
        cameraButton(true);

        deleteImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteWOIImage();
            }
        });

        MeaRegularTextView anonTv = (MeaRegularTextView) mLayout.findViewById(R.id.anonTv);
        anonTv.setVisibility(mAnonymousAllowed ? View.VISIBLE : View.GONE);
        anonTv.setText(L.get("features//wallofidea//button//btn_post_as_anonymus"));

        mAnonCheckBox = (CheckBox) mLayout.findViewById(R.id.anonCheckBox);
        mAnonCheckBox.findViewById(R.id.meaCheckbox).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mAnonCheckBox.setVisibility(mAnonymousAllowed ? View.VISIBLE : View.GONE);
        // The checkbox starts checked only when anonymous posts are allowed and nobody is logged
        // in; logged-in users start unchecked.
        mAnonCheckBox.setChecked(mAnonymousAllowed && !mSessionController.isLoggedIn());
        mAnonCheckBox.setClickable(mAnonymousAllowed);
        mAnonCheckBox.findViewById(R.id.label).setVisibility(View.GONE);
        mAnonCheckBox.findViewById(R.id.topBorder).setVisibility(View.GONE);
        mAnonCheckBox.findViewById(R.id.bottomBorder).setVisibility(View.GONE);
        // Only unchecking triggers the warning; checkAnonWarning checks the box again for guests,
        // which this listener ignores because the new state is checked.
        mAnonCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    checkAnonWarning();
                }
            }
        });

        mPostEditText = (MeaRegularEditText) mLayout.findViewById(R.id.postEditText);
        mPostEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPostEditText.setHint(L.get("features//wallofidea//label//lbl_insert_a_idea"));
        mPostEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: after typing 12 characters the counter becomes WOI_MAX_INPUT_CHARS -
                // 12, and updateView shows it and re-evaluates whether posting is allowed.
                mCharsLeftCounter = Const.WOI_MAX_INPUT_CHARS - editable.length();
                updateView(mCharsLeftCounter);
            }
        });

        mOnPostClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        };

        mPostTimeHandler = new Handler();
        // Runs 1.5 seconds after a post: a like-based sort is switched to time sort so the new
        // post shows near the top, the first visible WOIFragment is refreshed, then the screen is
        // closed.
        mPostTimeRunnable = new Runnable() {
            @Override
            public void run() {
                int currentSort = WOIFragment.getCurrentSort();
                if (currentSort == Const.WOI_SORT_BY_LIKES) {
                    currentSort = Const.WOI_SORT_BY_TIME;
                }
                WOIFragment.setCurrentSort(currentSort);

                for (Fragment fragment : getFragmentManager().getFragments()) {
                    if (fragment != null && fragment instanceof WOIFragment && fragment.isVisible()) {
                        ((WOIFragment) fragment).updateView();
                        break;
                    }
                }

                goToWallFragment();
            }
        };

        // Toolbar, back listener and keyboard are set up only for a loaded wall; updateView with
        // the maximum count starts with the post button dimmed.
        if (mWall != null) {
            setTitle(L.get("features//wallofidea//navigation//nav_item_title"));
            disableMenuButton();
            enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });
            mPostButton = enableRightMultiPurposeButton(L.get("generalui//button//btn_post"), mOnPostClick);

            mActivity.setBackButtonListener(this);

            updateView(Const.WOI_MAX_INPUT_CHARS);
            showKeyboard();
        } else {
            errorHandling();
        }

        // super.onStart is called last, after all views and listeners have been set up.
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // After returning while ProfileImgTask still runs, the preview shows the loading state and
        // updateView keeps posting blocked until the task ends.
        if (mProfileImgTask != null && mProfileImgTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateWOIImage();
            updateView(mCharsLeftCounter);
        }

        // A loaded image allows posting even when no text was entered, and keeps the camera button
        // disabled because only one picture is attached.
        if (mBitImage != null) {
            cameraButton(false);
            mPostButton.setAlpha(1.0f);
            mPostingAllowed = true;
        }
    }

    /**
     * Shows the camera button only when the wall allows pictures; with setOnClick true it is
     * tinted in the link colour and opens the chooser, with false it is greyed and its click
     * listener removed.
     */
    private void cameraButton(boolean setOnClick) {
        ImageView cameraButton = (ImageView) mLayout.findViewById(R.id.cameraButton);
        if (mWall != null && mWall.getSharePicturesAllowed()) {
            cameraButton.setVisibility(View.VISIBLE);
            if (setOnClick) {
                cameraButton.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                cameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the helper reports the permissions missing, nothing opens here;
                        // onRequestPermissionsResult then starts the matching picker once the user
                        // answers.
                        if (mPermissionHelper.requestExternalStorageAndCamera(mFragment)) {
                            Log.d(TAG, "Camera and write external storage permissions granted");
                            // Request code 1 is the one onActivityResult treats as a pick or
                            // camera result.
                            mActivity.startActivityForResult(showPopup(), 1);
                        } else {
                            Log.d(TAG, "Camera and write external storage permissions denied");
                        }
                    }
                });
            } else {
                cameraButton.setColorFilter(mColors.getLighterFontColor(), PorterDuff.Mode.SRC_ATOP);
                cameraButton.setOnClickListener(null);
            }
        } else {
            cameraButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        mActivity.removeBackButtonListener(this);

        // Removing the pending runnable stops the delayed sort change and back-stack pop from
        // running after the view has been destroyed.
        if (mPostTimeHandler != null) {
            mPostTimeHandler.removeCallbacks(mPostTimeRunnable);
        }
        Utils.hideKeyboard(mPostEditText, mActivity);

        // Restores the menu and clears both toolbar buttons that onStart replaced.
        enableMenuButton();
        disableLeftMultiPurposeButton();
        disableRightMultiPurposeButton();
        super.onDestroyView();
    }

    @Override
    public void backButtonPressed() {
        cancel();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        this.mName = name;
    }

    private void showKeyboard() {
        // The keyboard is opened on the first pre-draw, when the edit text is laid out; removing
        // the listener first makes this run once, and returning true lets the frame draw.
        mLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        Utils.showKeyboard(mPostEditText);
                        return true;
                    }
                });
    }

    // Asks for confirmation before leaving if text was entered
    private void cancel() {
        // Whitespace-only text counts as empty, so the screen closes without asking.
        boolean inputAvailable = !mPostEditText.getText().toString().trim().isEmpty();

        if (inputAvailable) {
            // Only the OK button leaves; the back button passes a null listener and keeps the user
            // on the screen.
            DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    goToWallFragment();
                }
            };

            Utils.alert(
                    L.get("generalui//alert//alerttitle//alert_title_advice"),
                    L.get("features//wallofidea//alert//alertmessage//alert_msg_confirm"),
                    L.get("generalui//button//btn_back"),
                    L.get("generalui//button//btn_ok"),
                    null,
                    onOkClick,
                    mActivity);
        } else {
            goToWallFragment();
        }
    }

    private void post() {
        if (mPostingAllowed) {
            // Everything in this block runs only when updateView or an image load last allowed
            // posting.
            Utils.hideKeyboard(mPostEditText, mActivity);

            // pause Push queue
            PushController.pausePendingQueue();

            if (mBitImage != null) {
                // With an image, the request is sent only after the Base64 conversion reports
                // success; on failure a toast is shown and no request is sent.
                new ImageToBase64(new ImageToBase64.ImgBase64Callbacks() {
                    @Override
                    public void finishConverting(boolean success, String res) {
                        if(success){
                            sendWOIPostRequest(Utils.booleanToString(mAnonCheckBox.isChecked()), String.valueOf(mWallId), mPostEditText.getText().toString(), res);
                        }else{
                            Toast.makeText(mActivity, "Error converting images", Toast.LENGTH_LONG).show();
                        }
                    }
                }).execute(mBitImage);
            }else{
            sendWOIPostRequest(Utils.booleanToString(mAnonCheckBox.isChecked()), String.valueOf(mWallId), mPostEditText.getText().toString(), "");
            }

            // The confirmation popup and the 1.5 second navigation are started right away,
            // independent of the conversion result and of the request.
            Utils.showPopupWithIcon(
                    mActivity,
                    L.get("features//wallofidea//label//lbl_post_done"),
                    R.drawable.checked_popup,
                    1500L,
                    false);
            mPostTimeHandler.postDelayed(mPostTimeRunnable, 1500L);
        }
    }

    /**
     * Sends the four values as request parameters; when the request reports interrupted(), the
     * same values are sent again through a new request object.
     */
    private void sendWOIPostRequest(String anon, String wallid, String post, String base64Image) {
        WOIPostRequest request = new WOIPostRequest() {
            @Override
            protected void interrupted() {
                sendWOIPostRequest(anon, wallid, post, base64Image);
            }
        };
        request.execute(anon, wallid, post, base64Image);
    }

    private void updateView(int charsLeft) {
        // Posting requires at least one character, a network connection and no image task running;
        // a running task dims the button even with text present.
        mPostingAllowed = charsLeft != Const.WOI_MAX_INPUT_CHARS && mConnection.isNetworkConnected() && (mProfileImgTask == null || mProfileImgTask.getStatus() != AsyncTask.Status.RUNNING);
        mCharsLeftTv.setText(String.valueOf(charsLeft));
        mPostButton.setAlpha(mPostingAllowed ? 1f : 0.5f);
    }

    private void checkAnonWarning() {
        // Only guests get the warning; for logged-in users unchecking takes effect silently.
        boolean show = !mSessionController.isLoggedIn();

        if (show) {
            // Guests cannot post under their name, so the box is checked again before the dialog
            // appears.
            mAnonCheckBox.setChecked(true);

            DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Choosing login ends the guest session and replaces the main view with the
                    // login screen.
                    mSessionController.stopNoLoginSession();
                    getFragmentManager().beginTransaction().replace(R.id.mainView, new LoginFragment()).commit();
                }
            };

            Utils.alert(
                    L.get("generalui//alert//alerttitle//alert_title_advice"),
                    L.get("features//wallofidea//alert//alertmessage//alert_msg_login_first"),
                    L.get("generalui//button//btn_cancel"),
                    L.get("features//login//button//btn_login"),
                    null,
                    onOkClick,
                    mActivity);
        }
    }

    private void goToWallFragment() {
        // Keeps the wall's sort for the return trip, clears the activity-result registration from
        // onCreateView, then pops this fragment off the back stack.
        WOIFragment.setRememberSort();
        mActivity.setFragmentForCustomActivityResult(null);
        getFragmentManager().popBackStack();
    }

    /**
     * Builds a chooser for picking an image from the gallery or taking a new photo with the camera.
     *
     * @return the chooser Intent
     */
    public Intent showPopup() {
        Log.d(TAG, "showPopup");
        final Intent intent;

        // Below API 19 the gallery is opened with ACTION_PICK on external images; from 19 on the
        // document picker is used, limited to openable images.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }

        // Create Camera Intent
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // temporary file the camera writes to
        File outputFile = new File(Environment.getExternalStorageDirectory(), "/mea_temporay_camera_person_photo.png");
        // An old temporary file is removed so a stale photo is not loaded if the camera writes
        // nothing new.
        if (outputFile.exists()) {
            outputFile.delete();
        }

        // The same URI is later the UCrop destination and the file ProfileImgTask decodes, so
        // picking, cropping and loading all share one file.
        mOutputFileUri = Uri.fromFile(outputFile);

        //Add the captured file to the gallerie intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);

        String pickTitle = "Select or take a new Picture";
        Intent chooserIntent = Intent.createChooser(intent, pickTitle);
        // The camera intent is added as an extra initial entry, so the chooser offers the gallery
        // apps and the camera together.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});

        return chooserIntent;
    }

    /**
     * Builds only the gallery picker, without the camera entry; used when the camera permission
     * was denied but storage was granted.
     */
    public Intent showExternalStorage() {
        final Intent intent;

        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }

        //Add the captured file to the gallerie intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);

        return intent;
    }

    private void deleteWOIImage() {
        if (mBitImage != null) {
            mBitImage = null;
        }
        // With no output URI the lookup throws, and the exception is caught and logged; otherwise
        // the temporary file is deleted.
        try {
            File test = new File(mOutputFileUri.getPath());
            if (test.exists()) {
                mOutputFileUri = null;
            }
            test.delete();
        } catch (Exception e) {
            Log.e("ProfileBannerHelper", "*** Error During Image Deleting ***");
        }

        Log.d(TAG, "deleteProfileImage - setProfileChangedWithoutSave true");
        mImageLayout.setVisibility(View.GONE);

        // With mBitImage now null, updateWOIImage re-enables the camera button and hides the
        // preview area.
        updateWOIImage();
    }

    /**
     * Update the selected image preview
     */
    public void updateWOIImage() {
        Log.e(TAG, "updateWOIImage");
        ProgressBar pb = (ProgressBar) mLayout.findViewById(R.id.loadingProgressCircle);
        MeaRegularTextView tv = (MeaRegularTextView) mLayout.findViewById(R.id.loadingText);

        ImageView selectedImage = (ImageView) mLayout.findViewById(R.id.selectedImage);

        Bitmap bitmapPlaceholder = null;
        // While an image operation runs the preview area is shown with a progress circle and text
        // instead of the picture, and the camera is disabled.
        if (mImageOperationsRunning == true) {
            // if AsyncTask is Running show loading icon and text
            mImageLayout.setVisibility(View.VISIBLE);
            selectedImage.setVisibility(View.INVISIBLE);
            pb.getIndeterminateDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            tv.setTextColor(mColors.getCorporateLinkColor());
            pb.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            cameraButton(false);
        } else {
            // if AsyncTask is shut down turn off icon and text and show no or choosed pic
            pb.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);

            if (mBitImage == null) {
                // no image: hide the image area
                cameraButton(true);
                mImageLayout.setVisibility(View.GONE);
            } else {
                cameraButton(false);
                // if exists choosed pic
                bitmapPlaceholder = mBitImage;
                mImageLayout.setVisibility(View.VISIBLE);
                selectedImage.setVisibility(View.VISIBLE);
            }
            // The preview is set through Glide with the current bitmap, or null, as its
            // placeholder drawable and no animation.
            Glide.with(this)
                    .load("")
                    .placeholder(new BitmapDrawable(mActivity.getResources(), bitmapPlaceholder))
                    .dontAnimate()
                    .into(selectedImage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK, including a cancelled pick or crop, resets the loading flag
        // and the preview.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 1 comes from the chooser: a result with data is a gallery pick, one
                // without is a camera shot written to mOutputFileUri.
                case 1:
                    try {
                        mBitImage = null;

                        // start background task
                        mImageOperationsRunning = true;

                        // an image was picked from the gallery: crop it directly
                        if (data != null && data.getData() != null) {
                            if (Build.VERSION.SDK_INT >= 19) {
                                // From API 19 the picked document URI is turned into a file URI
                                // via Utils.realFile before it is handed to UCrop.
                                String filepath = Utils.realFile(data.getData());
                                data.setData(Uri.fromFile(new File(filepath)));
                            }
                            try {
                                // PNG matches the format ProfileImgTask writes after rotating
                                // camera pictures.
                                mOptions.setCompressionFormat(Bitmap.CompressFormat.PNG);

                                // Crops the gallery image into the shared output file, capped at
                                // 1920 x 1920; the crop result comes back as UCrop.REQUEST_CROP.
                                UCrop.of(data.getData(), mOutputFileUri)
                                        .withOptions(mOptions)
                                        .withMaxResultSize(1920, 1920)
                                        .start(mActivity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // camera picture: load it from the output file in the background
                            mProfileImgTask = new WOIPostFragment.ProfileImgTask(false, null);
                            Utils.setSelectingImg(true);
                            mProfileImgTask.execute();
                        }
                    } catch (Exception e) {
                        Log.e("WOIPostFragment", "*** Error During Image Loading ***");
                        mBitImage = null;
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    try {
                        mBitImage = null;

                        // load the cropped image in the background
                        mProfileImgTask = new WOIPostFragment.ProfileImgTask(true, null);
                        Utils.setSelectingImg(true);
                        mProfileImgTask.execute();
                    } catch (Exception e) {
                        Log.e("WOIPostFragment", "*** Error During Image Loading ***");
                        mBitImage = null;
                    }
                    break;
            }
        } else {
            try {
                mImageOperationsRunning = false;
                mBitImage = null;
                updateWOIImage();
            } catch (Exception e) {
                Log.e("WOIPostFragment", "*** Error During Image Loading ***");
                mBitImage = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both permissions default to granted, so any permission missing from the results counts
        // as granted; the results then overwrite the defaults.
        Map<String, Integer> perms = new HashMap<>();
        // Initial
        perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

        // Fill with results
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);

        // Both granted: open the chooser with gallery and camera under request code 1.
        if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mActivity.startActivityForResult(showPopup(), 1);
        } else if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When no rationale should be shown for storage, a snackbar offers the app settings;
            // otherwise a short toast reports the denial.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(getView(), R.string.permission_external_explanation, Snackbar.LENGTH_LONG)
                        .setAction(R.string.permission_to_setting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mActivity.startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        .addCategory(Intent.CATEGORY_DEFAULT)
                                        .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema))), 0);
                            }
                        }).show();
            } else {
                Toast.makeText(mActivity, R.string.permission_external_deny, Toast.LENGTH_SHORT).show();
            }
        } else if (perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Camera denied but storage granted: open the gallery picker alone.
            mActivity.startActivityForResult(showExternalStorage(), 1);
        } else {
            // Both denied: the same storage rationale check decides between the settings snackbar
            // and the toast, using the camera texts.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(getView(), R.string.permission_camera_explanation, Snackbar.LENGTH_LONG)
                        .setAction(R.string.permission_to_setting, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mActivity.startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        .addCategory(Intent.CATEGORY_DEFAULT)
                                        .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema))), 0);
                            }
                        }).show();
            } else {
                Toast.makeText(mActivity, R.string.permission_camera_deny, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * AsyncTask that loads the picked, captured or cropped image into mBitImage
     */
    private class ProfileImgTask extends AsyncTask<Void, Void, Void> {
        private static final String TAG = "ProfileImgTask";
        private boolean cropTask = false;
        private Intent intGallery = null;

        public ProfileImgTask(boolean crop, Intent gallery) {
            Log.e(TAG, "ProfileImgTask - crop: " + crop);
            cropTask = crop;
            intGallery = gallery;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Setting the flag here, on the main thread, makes a preview refresh during the task
            // show the loading state.
            mImageOperationsRunning = true;
        }

        /**
         * Decodes the image into mBitImage; camera pictures are rotated and written back to the output file.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            GalleryAccess gAccess = new GalleryAccess(mActivity);
            // Crop results are already in mOutputFileUri, so they are only decoded; a failed
            // decode leaves mBitImage null and appends a note to the debug string.
            if (cropTask == true) {
                // load the cropped file
                if (mOutputFileUri != null) {
                    try {
                        mBitImage = BitmapFactory.decodeFile(mOutputFileUri.getEncodedPath());
                        if (mBitImage == null) {
                            profileImgDebugString += "\ncould not generate bitmap from cropped file " + mOutputFileUri;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // if a intent from gallery is given, load bitmap from there
                if (intGallery != null && intGallery.getData() != null) {
                    try {
                        mBitImage = gAccess.loadBitmap(intGallery, -1);
                        if (mBitImage == null) {
                            profileImgDebugString += "\ncould not generate bitmap from gallery " + intGallery.getData().toString();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "error while load from gallery");
                    }
                } else {
                    // otherwise load the camera picture from the output file
                    if (mOutputFileUri != null) {
                        try {
                            mBitImage = BitmapFactory.decodeFile(mOutputFileUri.getEncodedPath());
                            if (mBitImage == null) {
                                profileImgDebugString += "\ncould not generate bitmap from outputfile " + mOutputFileUri;
                            }
                            // The decoded photo is rotated and written back to the same file as
                            // PNG at quality 100, so the crop started in onPostExecute works on
                            // the upright image.
                            Bitmap rotate = Utils.rotateImage(mOutputFileUri.getEncodedPath(), mBitImage);
                            if (rotate != null) {
                                mBitImage = rotate;
                                FileOutputStream out = new FileOutputStream(mOutputFileUri.getEncodedPath());
                                mBitImage.compress(Bitmap.CompressFormat.PNG, 100, out);

                                out.flush();
                                out.close();
                            } else {
                                profileImgDebugString += "\ncould not generate bitmap after rotate " + mOutputFileUri;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error while prepare image from cam");
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task clears the loading flag so the preview no longer shows the progress
            // state.
            mImageOperationsRunning = false;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // without a crop result the image still has to be cropped,
            // otherwise the cropped image is shown
            if (cropTask == false) {
                Log.e(TAG, "onPostExecute - if");

                try {
                    UCrop.of(mOutputFileUri, mOutputFileUri)
                            .withOptions(mOptions)
                            .withMaxResultSize(1920, 1920)
                            .start(mActivity);
                } catch (Exception e) {
                    Log.e(TAG, "error while trying to prepare crop intent");
                }
            } else {
                Log.e(TAG, "onPostExecute - else");
                // The cropped image is ready: the selection state is cleared, the preview shows
                // the picture and posting is enabled even with no text.
                Utils.setSelectingImg(false);
                mImageOperationsRunning = false;
                updateWOIImage();
                mPostButton.setAlpha(1f);
                mPostingAllowed = true;
            }
        }
    }
}
