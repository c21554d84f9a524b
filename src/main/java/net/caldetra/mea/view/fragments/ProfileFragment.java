/*
 * Shows and edits the user's profile inside a dialog: the profile picture, name and contact fields
 * and login credentials, plus matchmaking tags and chat and email visibility flags in the
 * convention view. Lifecycle order matters. onCreateView picks the Profile to edit, and onStart
 * fills the views while the text watcher is detached. onResume restores cached input and attaches
 * a new watcher, and onPause writes the input back to the CachingHelper. Any edit sets
 * mFinishButton, which enables saving; saving runs inputErrorHandling and then postSettings, which
 * copies the fields into the Profile and hands it to the controller callbacks, converting a new
 * picture to Base64 first. Picture changes go through a chooser, a background ProfileImgTask and a
 * UCrop step, with results arriving in onActivityResult and shared through mBitImage,
 * mOutputFileUri and the image flags.
 */
package net.caldetra.mea.view.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.joshdholtz.sentry.Sentry;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.database.customQueries.UserQueries;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.GalleryAccess;
import net.caldetra.mea.util.ImageToBase64;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PermissionHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.profile.CachingHelper;
import net.caldetra.mea.view.customViews.CheckBox;
import net.caldetra.mea.view.customViews.FlowLayout;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

/**
 * Relies on mActivity, mColors, mGlobalPreferences, mSessionController and mViewController
 * inherited from MeaFragment, and on ProfileControllerCallbacks for everything shown outside its
 * own layout: title, back and finish buttons, info bar messages, fragment changes and the final
 * profile post.
 */
public class ProfileFragment extends MeaFragment {

    private static String TAG = ProfileFragment.class.getSimpleName();

    /**
     * These edit fields are looked up in initViewLayout, so they stay null until onStart has run
     * with a profile; onPause, postSettings and the text watcher all depend on that order.
     */
    private MeaRegularEditText mTitle, mFirstName, mLastName, mCompany, mPosition,
            mCity, mEmail, mPassword, mPasswordRepeat;
    private MeaRegularEditText mAboutMe;
    /**
     * Handed to the controller in onCreateView so that the controller's finish action runs
     * finishSetup, the same path as the save button.
     */
    private ProfileCallbacks mProfileCallbacks;
    private ProfileControllerFragment.ProfileControllerCallbacks mCallbacks;
    private View mProfileLayout;
    private RoundedImageViewGlide mPersonIcon;
    private CachingHelper mCachingHelper;
    /**
     * The watcher currently attached to all ten edit fields. initTextWatcher replaces it on every
     * resume, and fillGeneralInformation detaches the previous one before refilling the fields.
     */
    private TextWatcher mTextWatcher;
    /**
     * Built once in onCreateView and reused by both crop launches, the gallery one in
     * onActivityResult and the camera one in ProfileImgTask.
     */
    private UCrop.Options mOptions;

    private PermissionHelper mPermissionHelper = new PermissionHelper();
    /**
     * Token and registered mail come only from the token constructor. When mToken is set,
     * postSettings sends the email field as the registered mail and the token joined by a
     * semicolon instead of the typed email.
     */
    private String mToken;
    private String mRegisteredMail;
    /**
     * none for a plain profile, token_registration from the token constructor, pw_expiration after
     * a pw-expired deep link. It is pushed to the controller on each resume and picks the password
     * check mode in inputErrorHandling.
     */
    private ProfileActions profileAction = ProfileActions.none;
    /**
     * True once anything has been edited, a checkbox toggled or a cropped picture applied. It sets
     * the save button's opacity and whether its click does anything; nothing in this class sets it
     * back to false.
     */
    private boolean mFinishButton = false;
    private Dialog mDialog;
    private ScrollView mProfileScrollView;
    /**
     * Newly chosen picture, decoded by ProfileImgTask on a background thread. Null means no new
     * picture is held in memory, and the stored photo or the letter tile is shown instead.
     */
    private Bitmap mBitImage = null;
    /**
     * Set when a crop result is applied or the picture is deleted. Together with mImageDeleted it
     * lets postSettings choose between clearing the photo, uploading mBitImage, or leaving the
     * photo as it is.
     */
    private boolean mImageHasChanged = false;
    /**
     * Temp file uri set by showPopup. The camera writes to it, ProfileImgTask decodes it, and
     * UCrop writes its result back to the same uri.
     */
    private Uri mOutputFileUri = null;
    /**
     * True after the delete button is pressed, and reset once a new bitmap is shown by
     * updateProfilePicture.
     */
    private boolean mImageDeleted = false;
    /**
     * Kept so that onResume can show the spinner again if the task is still running after a pause.
     */
    private ProfileImgTask mProfileImgTask = null;
    private Profile mUserProfile;

    /**
     * While true, insertProfileImage leaves the picture alone and updateProfilePicture shows a
     * spinner instead. It is set when a pick returns and cleared after the crop result is applied,
     * when the task is cancelled, or on a non-OK activity result.
     */
    private boolean mImageOperationsRunning = false;
    /**
     * Collects notes about decoding failures, attached to the Sentry warning in postSettings when
     * an upload is requested without a bitmap.
     */
    private String profileImgDebugString = "";

    /**
     * Chooses which sections, buttons and labels are shown, the save button's text, and the
     * password check mode.
     */
    private EProfileViewType sCurrentView;
    /**
     * Set by initDeepLinkParams, acted on once in onResume and emptied there.
     */
    private String deeplinkTarget;
    //Constructors:

    //open normal local profile
    public ProfileFragment(EProfileViewType type, ProfileControllerFragment.ProfileControllerCallbacks callback, Dialog dialog) {
        // Opens the profile for normal editing; profileAction stays none.
        sCurrentView = type;
        mDialog = dialog;
        mCallbacks = callback;
        profileAction = ProfileActions.none;
    }

    //open only to full fill token
    public ProfileFragment(EProfileViewType type, ProfileControllerFragment.ProfileControllerCallbacks callback, Dialog dialog, String[] tokenMail) {
        // tokenMail needs at least two entries: index 0 is the token and index 1 the registered
        // mail. The mail later prefills a locked email field and builds the Profile when nobody is
        // logged in.
        sCurrentView = type;
        mDialog = dialog;
        mCallbacks = callback;
        mToken = tokenMail[0];
        mRegisteredMail = tokenMail[1];
        // Marks the deep link as handled in global preferences as soon as this fragment is built.
        mGlobalPreferences.setDeeplinkFinished(true);
        profileAction = ProfileActions.token_registration;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Only inflates and looks up the scroll view here; the views are filled in onStart once
        // the profile is known.
        mProfileLayout = inflater.inflate(R.layout.profile_layout, container, false);
        mProfileScrollView = (ScrollView) mProfileLayout.findViewById(R.id.personDetailScrollView);

        // The session's profile is used when logged in. Otherwise, with a registered mail, a new
        // Profile holds only that mail and empty strings, so the fill methods get text instead of
        // null. In any other case mUserProfile stays null and onStart closes the dialog.
        if(mSessionController.isLoggedIn())
            mUserProfile = mSessionController.getLoginData().getProfile();
        else if(mRegisteredMail != null && !mRegisteredMail.isEmpty()){
            mUserProfile = new Profile();
            mUserProfile.setEmail(mRegisteredMail);
            mUserProfile.setFirstName("");
            mUserProfile.setLastName("");
            mUserProfile.setCompany("");
            mUserProfile.setPositionCompany("");
            mUserProfile.setMemberCity("");
            mUserProfile.setPhoto("");
            mUserProfile.setMemberDesc("");
        }


        // Removes any key listener previously set on the shared dialog.
        mDialog.setOnKeyListener(null);
        mCachingHelper = new CachingHelper();

        // The controller's finish action maps to finishSetup, so validation and posting are the
        // same as for the save button.
        mProfileCallbacks = new ProfileCallbacks() {
            @Override
            public boolean finish () {
                return finishSetup();
            }
        };
        mCallbacks.setProfileCallbacks(mProfileCallbacks);

        // A freshly opened profile starts with no unsaved changes reported to the controller.
        mCallbacks.setProfileChangedWithoutSave(false);

        // Colours the crop screen with the corporate palette: dark status bar, toolbar and widget
        // colours, a black dimmed layer, and a white frame and grid.
        mOptions = new UCrop.Options();
        // Set Status Bar Color (available only in Lollipop and above)
        mOptions.setStatusBarColor(mColors.getCorporateColorDark());
        // Crop tool bar background and white color set here.
        mOptions.setToolbarColor(mColors.getCorporateBackgroundColor());
        mOptions.setToolbarWidgetColor(mColors.getCorporateContrastColor());

        mOptions.setActiveWidgetColor(mColors.getCorporateBackgroundColor());

        // When scaling the image this is the color that is displayed outside the "crop area" rectangle (the rectangle you manipulate to crop the image).
        mOptions.setDimmedLayerColor(0xFF000000);
        mOptions.setCropFrameColor(0xFFFFFFFF);
        mOptions.setCropGridColor(0xFFFFFFFF);

        mOptions.setLogoColor(mColors.getCorporateLinkColor());

        mOptions.setToolbarTitle(mActivity.getResources().getString(R.string.ucrop_title));


        // Tells the base fragment not to colour the status bar or enable the menu for this view.
        allowColoringStatusBarByParent = false;
        allowEnableMenu = false;

        return mProfileLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // No profile could be resolved in onCreateView. The activity result hook is cleared and
        // the dialog closed instead of filling views from a null profile.
        if(null == mUserProfile){
            hideSmallSpinner();
            Toast.makeText(mActivity, "Error! no Logindata were detected", Toast.LENGTH_SHORT).show();
            mActivity.setFragmentForCustomActivityResult(null);
            mCallbacks.close();

        }
        else {
            // Tablets pan the dialog when the keyboard opens; phones resize it.
            if (Utils.isTablet(mActivity)) {
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            mCallbacks.changeTitle(L.get("features//userprofile//navigation//profile//nav_item_title"));

            // Registers this fragment to receive forwarded activity results, which the picker and
            // crop flows in onActivityResult need. It is unregistered when saving starts or the
            // dialog closes for lack of data.
            mActivity.setFragmentForCustomActivityResult(this);

            // The order matters: initViewLayout looks up the edit fields that
            // fillGeneralInformation and the convention sections then write into.
            insertProfileImage();
            initViewLayout();
            fillGeneralInformation();
            showSaveButton();

            // Only the two profile views add the QR and logout buttons. The convention view also
            // fills the tags and checkboxes, and the other views add neither.
            switch (sCurrentView) {
                case profile_global:
                    showQRButton();
                    showLogoutButton();
                    break;
                case profile_convention:
                    showQRButton();
                    fillConventionInformation();
                    showLogoutButton();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // Same guard as onStart, because without a profile the views were never set up.
        if (mUserProfile != null) {
            // Cached text from onPause is written back over the values set in onStart, so input
            // survives a pause. This runs while the old watcher is detached, so restoring does not
            // count as an edit.
            mCachingHelper.loadCachedData(mProfileLayout);

            // An info bar message saved in onPause is shown again, as a warning or an error
            // according to its cached type.
            Pair<CachingHelper.infoType, String> cachedInfo = mCachingHelper.getInfoBarCache();
            if (cachedInfo != null) {
                if (cachedInfo.first.equals(CachingHelper.infoType.warning))
                    mCallbacks.warning(cachedInfo.second);
                else
                    mCallbacks.error(cachedInfo.second);
            }

            initTextWatcher();

            // A picture task still running from before the pause needs the spinner shown again.
            if (null != mProfileImgTask && mProfileImgTask.getStatus() == AsyncTask.Status.RUNNING) {
                updateProfilePicture();
            }

            // Each deep link target is handled once, because every case empties deeplinkTarget.
            // qr-code clicks the QR button only if it is visible. pw-expired switches to the
            // expired-password mode, so inputErrorHandling uses the same password check as the
            // global view.
            if (deeplinkTarget != null && !deeplinkTarget.isEmpty()) {
                switch (deeplinkTarget) {
                    case "qr-code":
                        deeplinkTarget = "";
                        MeaButton showQRCode = (MeaButton) mProfileLayout.findViewById(R.id.showQRCode);
                        if (showQRCode != null && showQRCode.getVisibility() == View.VISIBLE) {
                            showQRCode.callOnClick();
                        }
                        break;
                    case "pw-expired":
                        profileAction = ProfileActions.pw_expiration;
                        deeplinkTarget = "";
                        if (mCallbacks != null) {
                            mCallbacks.warning(L.get("generalui//label//lbl_pw_is_expired"));
                        }
                        break;
                }
            }

            // Sent after the deep link handling, so the controller already sees pw_expiration in
            // the same resume.
            if (mCallbacks != null) {
                mCallbacks.setProfileAction(profileAction);
            }

        }
    }

    /**
     * Sets up the picture area: the stored photo with a letter tile placeholder or the new bitmap,
     * the choose button, and the delete button with its divider.
     */
    private void insertProfileImage() {
        Log.d(TAG, "insertProfileImage");

        View imageLayout = mProfileLayout.findViewById(R.id.imageLayout);
        imageLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        mPersonIcon = (RoundedImageViewGlide) mProfileLayout.findViewById(R.id.personIcon);

        Bitmap letterTile = getLetterTile(mUserProfile.getFirstName(), mUserProfile.getLastName());

        // While a pick or crop is in progress the picture is not touched here;
        // updateProfilePicture shows the spinner and the result.
        if (!mImageOperationsRunning) {
            if (mBitImage == null) {

                Log.d(TAG, "Load image from profile");
                Glide.with(this).load(mUserProfile.getPhoto()).placeholder(new BitmapDrawable(mActivity.getResources(), letterTile)).dontAnimate().into(mPersonIcon);
            } else {
                Log.d(TAG, "Load image from bitmap");
                Glide.with(this).load("").placeholder(new BitmapDrawable(mActivity.getResources(), mBitImage)).dontAnimate().into(mPersonIcon);
                mPersonIcon.invalidate();
                mCallbacks.changeFinishButton(true, true);
            }
        }

        final MeaRegularTextView editImageButton = (MeaRegularTextView) mProfileLayout.findViewById(R.id.editImage);
        final MeaRegularTextView deleteImageButton = (MeaRegularTextView) mProfileLayout.findViewById(R.id.deleteImage);

        View buttonDivider = mProfileLayout.findViewById(R.id.buttonBorder);

        // Kept for the click listener, where this refers to the listener and not the fragment.
        final ProfileFragment fragment = this;

        editImageButton.setTextColor(mColors.getCorporateLinkColor());
        editImageButton.setText(L.get("features//userprofile//button//btn_choose_profilepic"));

        editImageButton.setBackgroundColor(mColors.getLighterBackgroundColor());
        editImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser starts here only when the helper reports both permissions as
                // granted. Otherwise nothing starts in this click, and onRequestPermissionsResult
                // opens the chooser or the gallery picker when results arrive.
                if (mPermissionHelper.requestExternalStorageAndCamera(fragment)) {
                    Log.d(TAG, "Camera and write external storage permissions granted");
                    // Request code 1 is handled by the first case of onActivityResult.
                    mActivity.startActivityForResult(showPopup(), 1);
                } else {
                    Log.d(TAG, "Camera and write external storage permissions denied");
                }
            }
        });

        deleteImageButton.setBackgroundColor(mColors.getLighterBackgroundColor());
        deleteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteProfileImage();
            }
        });

        deleteImageButton.setTextColor(mColors.getCorporateLinkColor());
        deleteImageButton.setText(L.get("features//userprofile//button//btn_delete_profilepic"));

        // The literal string null counts as no photo. A bitmap picked but not yet saved still
        // shows the delete button.
        if ((mUserProfile.getPhoto() == null || mUserProfile.getPhoto().isEmpty() || mUserProfile.getPhoto().equals("null")) && mBitImage == null) {
            deleteImageButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        } else {
            deleteImageButton.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up and labels all fields and sections, applies the background colours, and shows the
     * convention-only sections that the settings enable.
     */
    private void initViewLayout(){
        View emailPasswordLayout = mProfileLayout.findViewById(R.id.emailPasswordLayout);
        emailPasswordLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        View generalLayout = mProfileLayout.findViewById(R.id.generalLayout);
        generalLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        View matchmakingLayout = mProfileLayout.findViewById(R.id.matchmakingLayout);
        matchmakingLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        View optionalLayout = mProfileLayout.findViewById(R.id.optionalLayout);
        optionalLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        View logoutButtonLayout = mProfileLayout.findViewById(R.id.logoutButtonLayout);
        logoutButtonLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        MeaRegularTextView loginTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.loginLabel);
        MeaRegularTextView personalTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.personalInfoLabel);

        MeaRegularTextView requiredTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.requiredFieldsTitle);

        MeaRegularTextView emailTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.emailTitle);
        MeaRegularTextView passwordTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.passwordTitle);
        MeaRegularTextView passwordRepeatTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.passwordRepeatTitle);

        MeaRegularTextView titleTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.titleTitle);
        MeaRegularTextView firstNameTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.firstNameTitle);
        MeaRegularTextView lastNameTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.lastNameTitle);
        MeaRegularTextView companyTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.companyTitle);
        MeaRegularTextView positionTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.positionTitle);
        MeaRegularTextView cityTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.cityTitle);
        MeaRegularTextView aboutMeTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.aboutMeTitle);

        MeaRegularTextView showPW = (MeaRegularTextView) mProfileLayout.findViewById(R.id.showPWTitle);
        mTitle = (MeaRegularEditText) mProfileLayout.findViewById(R.id.titleValue);
        mFirstName = (MeaRegularEditText) mProfileLayout.findViewById(R.id.firstNameValue);
        mLastName = (MeaRegularEditText) mProfileLayout.findViewById(R.id.lastNameValue);
        mCompany = (MeaRegularEditText) mProfileLayout.findViewById(R.id.companyValue);
        mPosition = (MeaRegularEditText) mProfileLayout.findViewById(R.id.positionValue);
        mCity = (MeaRegularEditText) mProfileLayout.findViewById(R.id.cityValue);
        mAboutMe = (MeaRegularEditText) mProfileLayout.findViewById(R.id.aboutMeValue);
        mEmail = (MeaRegularEditText) mProfileLayout.findViewById(R.id.emailValue);
        mPassword = (MeaRegularEditText) mProfileLayout.findViewById(R.id.passwordValue);
        mPasswordRepeat = (MeaRegularEditText) mProfileLayout.findViewById(R.id.passwordRepeatValue);


        loginTitle.setText(L.get("features//userprofile//label//lbl_login_headline"));
        loginTitle.setTextColor(mColors.getLighterFontColor());
        personalTitle.setText(L.get("features//userprofile//label//lbl_persondetail_headline"));
        personalTitle.setTextColor(mColors.getLighterFontColor());

        requiredTitle.setText(L.get("features//userprofile//label//lbl_mandatory_item"));
        requiredTitle.setTextColor(mColors.getLighterFontColor());

        // The asterisk marks the four fields that inputErrorHandling checks: email, password,
        // password repeat, first name and last name labels.
        emailTitle.setText(L.get("features//userprofile//label//lbl_email").concat("*"));
        mEmail.setText(mUserProfile.getEmail());

        // For token registration the email is fixed: not focusable and drawn in black. After 500
        // ms the soft keyboard is forced open.
        if (null != mRegisteredMail && !mRegisteredMail.isEmpty()) {
            mEmail.setFocusable(false);
            mEmail.setTextColor(getResources().getColor(R.color.black));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInputFromWindow(mProfileLayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
            }, 500);
        }

        passwordTitle.setText(L.get("features//userprofile//label//lbl_password").concat("*"));
        mPassword.setHint(L.get("features//userprofile//label//lbl_password_placeholder"));

        passwordRepeatTitle.setText(L.get("features//userprofile//label//lbl_password_repeat").concat("*"));

        // onFocus does nothing; it only replaces whatever focus listener the plain fields had.
        View.OnFocusChangeListener onFocus = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        };

        // The password hint shows as a warning while either password field has focus. It is
        // cleared only when focus has left both, so moving between the two keeps it visible.
        View.OnFocusChangeListener onFocusPw = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCallbacks.warning(L.get("features//userprofile//label//lbl_password_info"));
                } else if (!mPassword.isFocused() && !mPasswordRepeat.isFocused()) {
                    mCallbacks.warning("");
                }
            }
        };

        mPassword.setOnFocusChangeListener(onFocusPw);
        mPasswordRepeat.setOnFocusChangeListener(onFocusPw);

        mTitle.setOnFocusChangeListener(onFocus);
        mFirstName.setOnFocusChangeListener(onFocus);
        mLastName.setOnFocusChangeListener(onFocus);
        mCompany.setOnFocusChangeListener(onFocus);
        mPosition.setOnFocusChangeListener(onFocus);
        mCity.setOnFocusChangeListener(onFocus);
        mAboutMe.setOnFocusChangeListener(onFocus);
        mEmail.setOnFocusChangeListener(onFocus);

        mEmail.setShowSoftInputOnFocus(true);

        Utils.isKeyboardVisible(mDialog.getContext());

        showPW.setText(L.get("features//userprofile//label//lbl_show_password"));
        mProfileLayout.findViewById(R.id.showPWLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHidePassword();
            }
        });

        titleTitle.setText(L.get("features//userprofile//label//lbl_title"));
        firstNameTitle.setText(L.get("features//userprofile//label//lbl_firstname").concat("*"));
        mFirstName.setHint(L.get("features//userprofile//label//lbl_firstname"));
        lastNameTitle.setText(L.get("features//userprofile//label//lbl_lastname").concat("*"));
        mLastName.setHint(L.get("features//userprofile//label//lbl_lastname"));
        // When the company setting is off the whole company row is hidden, and postSettings leaves
        // the stored company unchanged.
        if (mGlobalPreferences.getUserProfileCompanyEnabled()) {
            companyTitle.setText(L.get("features//userprofile//label//lbl_company"));
        } else {
            View companyLayout = mProfileLayout.findViewById(R.id.companyLayout);
            companyLayout.setVisibility(View.GONE);
            View companyDivider = mProfileLayout.findViewById(R.id.companyDivider);
            companyDivider.setVisibility(View.GONE);
        }

        positionTitle.setText(L.get("features//userprofile//label//lbl_position"));
        cityTitle.setText(L.get("features//persons//persondetail//label//lbl_city"));
        aboutMeTitle.setText(L.get("features//userprofile//label//lbl_about_me"));

        mAboutMe.setHint(L.get("features//userprofile//label//lbl_about_me_placeholder"));


        // Convention view only. Matchmaking shows when enabled. The optional section shows if chat
        // or public email is on, each checkbox shows with its own setting, and the divider between
        // them only when both are on.
        if (sCurrentView == EProfileViewType.profile_convention) {
            if (mGlobalPreferences.getMatchmakingEnabled()) {
                MeaRegularTextView matchmakingInfoLabel = (MeaRegularTextView) mProfileLayout.findViewById(R.id.matchmakingInfoLabel);
                matchmakingInfoLabel.setVisibility(View.VISIBLE);
                View matchmakingTopDivider = mProfileLayout.findViewById(R.id.matchmakingTopDivider);
                matchmakingTopDivider.setVisibility(View.VISIBLE);
                matchmakingLayout = mProfileLayout.findViewById(R.id.matchmakingLayout);
                matchmakingLayout.setVisibility(View.VISIBLE);
                View matchmakingBottomDivider = mProfileLayout.findViewById(R.id.matchmakingBottomDivider);
                matchmakingBottomDivider.setVisibility(View.VISIBLE);
            }

            if (mGlobalPreferences.getUserProfileEmailEnabled() || mGlobalPreferences.getChatEnabled()) {
                MeaRegularTextView optionalInfoLabel = (MeaRegularTextView) mProfileLayout.findViewById(R.id.optionalInfoLabel);
                optionalInfoLabel.setTextColor(mColors.getLighterFontColor());
                optionalInfoLabel.setVisibility(View.VISIBLE);
                View optionalTopDivider = mProfileLayout.findViewById(R.id.optionalTopDivider);
                optionalTopDivider.setVisibility(View.VISIBLE);
                View optionalBottomDivider = mProfileLayout.findViewById(R.id.optionalBottomDivider);
                optionalBottomDivider.setVisibility(View.VISIBLE);
                optionalLayout = mProfileLayout.findViewById(R.id.optionalLayout);
                optionalLayout.setVisibility(View.VISIBLE);
            }

            if (mGlobalPreferences.getChatEnabled()){
                View chatCheckbox = mProfileLayout.findViewById(R.id.chatCheckbox);
                chatCheckbox.setVisibility(View.VISIBLE);
            }

            if (mGlobalPreferences.getUserProfileEmailEnabled()) {
                View emailCheckbox = mProfileLayout.findViewById(R.id.emailCheckbox);
                emailCheckbox.setVisibility(View.VISIBLE);
            }

            if (mGlobalPreferences.getChatEnabled() && mGlobalPreferences.getUserProfileEmailEnabled()) {
                View checkBoxDivider = mProfileLayout.findViewById(R.id.checkBoxDivider);
                checkBoxDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The button is always wired but only visible when the member QR setting is on. A click swaps
     * in QRCodeFragment with the back and finish buttons turned off.
     */
    private void showQRButton(){
        Log.d(TAG, "showQRButton");

        MeaButton showQRCode = (MeaButton) mProfileLayout.findViewById(R.id.showQRCode);
        showQRCode.setText(L.getGlobal("features//userprofile//button//btn_show_qr"));
        if (mGlobalPreferences.getQrCodeMemberEnabled()) {
            showQRCode.setVisibility(View.VISIBLE);
        } else {
            showQRCode.setVisibility(View.GONE);
        }

        showQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.changeTitle(L.get("features//userprofile//button//btn_show_qr"));
                mCallbacks.changeBackButton(false);
                mCallbacks.changeFinishButton(false, false);
                mCallbacks.changeFragment(new QRCodeFragment(), "", true);
            }
        });
    }

    /**
     * Copies the profile's text into the fields, and turns about-me into a link that opens the
     * description editor.
     */
    private void fillGeneralInformation () {
        Log.d(TAG, "fillGeneralInformation");

        // Detaches the watcher before setText so that filling the fields is not taken as an edit
        // that enables saving. initTextWatcher attaches a new watcher in onResume.
        if (mTextWatcher != null) {
            mEmail.removeTextChangedListener(mTextWatcher);
            mPassword.removeTextChangedListener(mTextWatcher);
            mPasswordRepeat.removeTextChangedListener(mTextWatcher);
            mTitle.removeTextChangedListener(mTextWatcher);
            mFirstName.removeTextChangedListener(mTextWatcher);
            mLastName.removeTextChangedListener(mTextWatcher);
            mCompany.removeTextChangedListener(mTextWatcher);
            mPosition.removeTextChangedListener(mTextWatcher);
            mCity.removeTextChangedListener(mTextWatcher);
            mAboutMe.removeTextChangedListener(mTextWatcher);
        }

        // Every view except global shows the placeholder hint in both password fields, which start
        // empty.
        if (sCurrentView != EProfileViewType.global) {
            mPassword.setHint(L.get("features//UserProfile//Label//lbl_password_placeholder"));
            mPasswordRepeat.setHint(L.get("features//UserProfile//Label//lbl_password_placeholder"));
        }

        mTitle.setText(mUserProfile.getTitle());
        mFirstName.setText(mUserProfile.getFirstName());
        mLastName.setText(mUserProfile.getLastName());
        mCompany.setText(mUserProfile.getCompany());
        mPosition.setText(mUserProfile.getPositionCompany());
        mCity.setText(mUserProfile.getMemberCity());

        // About-me is not editable inline: it is drawn in link colour and not focusable. A click
        // opens ProfileDescriptionFragment, which shares mCachingHelper, and postSettings later
        // reads the edited description from that cache.
        mAboutMe.setTextColor(mColors.getCorporateLinkColor());
        mAboutMe.setFocusable(false);
        mAboutMe.setText(Utils.prepareContent(mUserProfile.getMemberDesc(), mUserProfile.getMemberId()));


        mAboutMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.changeTitle("Edit Description");
                mCallbacks.changeBackButton(false);
                mCallbacks.changeFinishButton(false, false);
                mCallbacks.changeFragment(new ProfileDescriptionFragment(mCachingHelper, mCallbacks, mUserProfile), "", true);
            }
        });
    }

    /**
     * Fills the convention-only parts: matchmaking tags, plus the chat and public email checkboxes
     * whose changes go straight into mUserProfile.
     */
    private void fillConventionInformation(){
        if (mGlobalPreferences.getMatchmakingEnabled()) {

            MeaRegularTextView matchmakingLabel = (MeaRegularTextView) mProfileLayout.findViewById(R.id.matchmakingInfoLabel);
            MeaRegularTextView offerTagLabel = (MeaRegularTextView) mProfileLayout.findViewById(R.id.offerTagLabel);
            MeaRegularTextView searchTagLabel = (MeaRegularTextView) mProfileLayout.findViewById(R.id.searchTagLabel);

            FlowLayout offerLayout = (FlowLayout) mProfileLayout.findViewById(R.id.offerTagsLayout);
            FlowLayout searchLayout = (FlowLayout) mProfileLayout.findViewById(R.id.searchTagsLayout);

            matchmakingLabel.setTextColor(mColors.getLighterFontColor());
            matchmakingLabel.setText(L.get("features//userprofile//label//lbl_matchmaking_headline"));
            offerTagLabel.setText(L.get("features//userprofile//label//lbl_own_tags"));
            searchTagLabel.setText(L.get("features//userprofile//label//lbl_search_tags"));

            // Own and searched tags are read from the database per member. Both layouts are
            // emptied first, so a repeated onStart does not add the tags twice.
            PersonQueries personQueries = new PersonQueries();
            List<Tag> myOwnTags = personQueries.getTagsFromPerson(mUserProfile.getMemberId(), "ownTag");
            List<Tag> mySearchTags = personQueries.getTagsFromPerson(mUserProfile.getMemberId(), "searchTag");

            offerLayout.removeAllViews();
            searchLayout.removeAllViews();

            addTagsToLayout(offerLayout, myOwnTags);
            addTagsToLayout(searchLayout, mySearchTags);

            // Tapping the matchmaking section opens TagsFragment to edit the tags.
            mProfileLayout.findViewById(R.id.matchmakingLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.changeFragment(new TagsFragment(mCallbacks), "TagsFragment", true);
                }
            });
        }

        final CheckBox chatCheckBox = (CheckBox) mProfileLayout.findViewById(R.id.chatCheckbox);
        final CheckBox emailCheckBox = (CheckBox) mProfileLayout.findViewById(R.id.emailCheckbox);

        if (mGlobalPreferences.getChatEnabled() || mGlobalPreferences.getUserProfileEmailEnabled()) {
            MeaRegularTextView optionalLabel = (MeaRegularTextView) mProfileLayout.findViewById(R.id.optionalInfoLabel);
            optionalLabel.setText(L.get("features//userprofile//label//lbl_optional_settings_headline"));
        }

        if (mGlobalPreferences.getChatEnabled()) {

            // Below API 17 the end padding is reduced by the scroll bar width. For example, a 16
            // px margin and a 4 px scroll bar give 12 px at the end.
            if (Build.VERSION.SDK_INT < 17) {
                ViewConfiguration vc = ViewConfiguration.get(getContext());

                if (vc != null)
                    chatCheckBox.setPadding((int) getResources().getDimension(R.dimen.profile_data_margin), 0, (int) getResources().getDimension(R.dimen.profile_data_margin) - vc.getScaledScrollBarSize(), 0);
            } else {
                chatCheckBox.setPadding((int) getResources().getDimension(R.dimen.profile_data_margin), 0, (int) getResources().getDimension(R.dimen.profile_data_margin), 0);
            }

            chatCheckBox.setLabel(L.get("features//userprofile//label//lbl_chat_activ"));
            // Only the exact string yes counts as checked. setChecked runs before the listener is
            // attached, so the initial state is not taken as an edit.
            if (null != mUserProfile.getChat() && mUserProfile.getChat().equals("yes"))
                chatCheckBox.setChecked(true);

            // Stores yes or no on the profile immediately, reports unsaved changes and makes the
            // save button active.
            chatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String s = isChecked ? "yes" : "no";
                    mUserProfile.setChat(s);

                    mCallbacks.setProfileChangedWithoutSave(true);
                    mCallbacks.changeFinishButton(true, true);
                    mFinishButton = true;
                    showSaveButton();
                }
            });
        }

        if (mGlobalPreferences.getUserProfileEmailEnabled()) {

            if (Build.VERSION.SDK_INT < 17) {
                ViewConfiguration vc = ViewConfiguration.get(getContext());

                if (vc != null)
                    emailCheckBox.setPadding((int) getResources().getDimension(R.dimen.profile_data_margin), 0, (int) getResources().getDimension(R.dimen.profile_data_margin) - vc.getScaledScrollBarSize(), 0);
            } else {
                emailCheckBox.setPadding((int) getResources().getDimension(R.dimen.profile_data_margin), 0, (int) getResources().getDimension(R.dimen.profile_data_margin), 0);
            }

            emailCheckBox.setLabel(L.get("features//userprofile//label//lbl_email_public"));
            // Same rule as the chat flag: only yes checks the box, and this happens before the
            // listener exists.
            if (null != mUserProfile.getEmailFlag() && mUserProfile.getEmailFlag().equals("yes"))
                emailCheckBox.setChecked(true);

            emailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String s = isChecked ? "yes" : "no";
                    mUserProfile.setEmailFlag(s);

                    mCallbacks.setProfileChangedWithoutSave(true);
                    mCallbacks.changeFinishButton(true, true);
                    mFinishButton = true;
                    showSaveButton();
                }
            });
        }

        // Both checkboxes lose their borders, even when their section stays hidden.
        chatCheckBox.setBorders(0);
        emailCheckBox.setBorders(0);
    }

    /**
     * Adds one rounded label per tag, in list order; an empty list adds nothing.
     */
    private void addTagsToLayout (FlowLayout layout, List<Tag> tagList) {

        for (Tag current : tagList) {
            MeaRegularTextView currentItem = new MeaRegularTextView(mActivity);

            // Border and fill layers are found by id and coloured with the separator and
            // background colours.
            LayerDrawable shapeDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.rounded_corner_tag_profile);
            GradientDrawable borderShape = (GradientDrawable) shapeDrawable.findDrawableByLayerId(R.id.border);
            GradientDrawable bgShape = (GradientDrawable) shapeDrawable.findDrawableByLayerId(R.id.background);

            borderShape.setColor(mColors.getSeparatorColor());
            bgShape.setColor(mColors.getBackgroundColor());

            // The name is uppercased, 11 sp, with 10, 3, 10 and 4 dp padding, on one line with an
            // ellipsis at the end.
            currentItem.setText(current.getName().toUpperCase());
            currentItem.setTextSize(11);

            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16)
                currentItem.setBackground(shapeDrawable);
            else
                currentItem.setBackgroundDrawable(shapeDrawable);

            currentItem.setPadding((int) Utils.convertDpToPixel(10), (int) Utils.convertDpToPixel(3), (int) Utils.convertDpToPixel(10), (int) Utils.convertDpToPixel(4));
            currentItem.setMaxLines(1);
            currentItem.setEllipsize(TextUtils.TruncateAt.END);
            currentItem.setSingleLine(true);
            currentItem.setTextColor(mColors.getFontColor());

            layout.addView(currentItem);
        }
    }

    /**
     * Called again after every change so the opacity stays current. The button is at half opacity
     * and does nothing until mFinishButton is true; the global view labels it finish and the
     * others save.
     */
    private void showSaveButton () {
        Log.d(TAG, "showSaveButton");
        MeaButton save = (MeaButton) mProfileLayout.findViewById(R.id.saveButton);

        if (!mFinishButton) {
            save.setAlpha(0.5f);
        } else {
            save.setAlpha(1f);
        }

        if (sCurrentView == EProfileViewType.global) {
            save.setText(L.get("generalui//button//btn_finish"));
        } else {
            save.setText(L.get("generalui//button//btn_save"));
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFinishButton) {
                    // The keyboard is hidden before validation and posting.
                    Utils.hideKeyboard(mProfileLayout, mActivity);
                    finishSetup();
                }
            }
        });
    }

    /**
     * Shows a red logout row. Its click clears local user data, ends the session, dismisses the
     * dialog and restarts at the global splash screen.
     */
    private void showLogoutButton() {

        mProfileLayout.findViewById(R.id.logoutDivider).setVisibility(View.VISIBLE);
        mProfileLayout.findViewById(R.id.logoutButtonLayout).setVisibility(View.VISIBLE);

        ImageView icon = (ImageView) mProfileLayout.findViewById(R.id.logoutIcon);
        MeaRegularTextView logout = (MeaRegularTextView) mProfileLayout.findViewById(R.id.logoutTitle);

        logout.setText(L.getGlobal("features//userprofile//button//btn_logout"));
        logout.setTextColor(Color.RED);
        icon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

        mProfileLayout.findViewById(R.id.logoutButtonLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifications, news sync state and all user data are cleared first, before any
                // request is sent.
                NotificationQueries.getInstance().deleteNotifications();
                GlobalPreferences.getInstance().resetNewsSync();
                UserQueries.getInstance().deleteAllUserData();

                // Leaving a convention also clears menu notifiers, resets the main menu if it
                // exists and flags a profile database sync, then refreshes the colours and clears
                // the current convention.
                if (sCurrentView == EProfileViewType.profile_convention) {
                    MainMenuFragment.clearMenuNotifiers();

                    if(MainMenuFragment.isMainMenuFragmentInitialized()) {
                        GlobalPreferences.getInstance().setNeedProfileDBSync(true);
                        MainMenuFragment.getInstance().resetMenu();
                        MainMenuFragment.reset();
                    }

                    mColors.updateAll();
                    mGlobalPreferences.setCurrentConvention("");
                }

                // Sent before SessionController.logout, because the identifier is read from the
                // session while it is still logged in.
                sendLogoutRequest();

                // The session ends, stay-logged-in is turned off and the profile cache is emptied
                // before the dialog is dismissed.
                SessionController.getInstance().logout();
                MeaUserManager.getInstance().getCurrentUserPreferences().setStayLogged(false);
                mCachingHelper.resetCache();

                mDialog.dismiss();
                L.resetLocalization();

                // The back stack is cleared so that back cannot return to screens from the
                // logged-in session.
                mViewController.clearBackStack();
                mViewController.changeFragment(new SplashscreenGlobalFragment(), false,false);
            }
        });
    }

    /**
     * Without a logged-in session the identifier is null and the request sends nothing.
     */
    private void sendLogoutRequest() {
        sendLogoutRequest(mSessionController.isLoggedIn() ? mSessionController.getLoginData().getIdentifier() : null);
    }

    private void sendLogoutRequest(final String identifier) {
        // Each time the request reports an interruption, a new request is started with the same
        // identifier.
        new LogoutRequest(identifier) {
            @Override
            protected void interrupted() {
                sendLogoutRequest(identifier);
            }
        }.execute();
    }

    /**
     * Creates a new watcher and attaches it to all ten edit fields. Called from onResume after the
     * cached text has been restored.
     */
    private void initTextWatcher() {
        Log.d(TAG, "initTextWatcher");
        final ProfileFragment fragment = this;
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first edit reports the change and refreshes the save button; later
                // edits skip this block.
                if (!mFinishButton) {
                    mFinishButton = true;
                    Log.d(TAG, "afterTextChanged - setProfileChangedWithoutSave true");
                    mCallbacks.setProfileChangedWithoutSave(true);
                    mCallbacks.changeFinishButton(true, true);
                    showSaveButton();
                }

                // With no photo shown (none stored, the literal null, or deleted) and no new
                // bitmap, the tile follows the typed names while either has at most one character.
                // For example, typing A as a new first name redraws the tile.
                if ((mUserProfile.getPhoto() == null || mUserProfile.getPhoto().isEmpty() || mUserProfile.getPhoto().equals("null") || mImageDeleted)
                        && (mLastName.length() <= 1 || mFirstName.length() <= 1) && mBitImage == null) {

                    Bitmap letterTile = getLetterTile(mFirstName.getText().toString(), mLastName.getText().toString());

                    Glide.with(fragment).load("").placeholder(new BitmapDrawable(mActivity.getResources(), letterTile)).dontAnimate().into(mPersonIcon);
                }

            }
        };

        mEmail.addTextChangedListener(mTextWatcher);
        mPassword.addTextChangedListener(mTextWatcher);
        mPasswordRepeat.addTextChangedListener(mTextWatcher);
        mTitle.addTextChangedListener(mTextWatcher);
        mFirstName.addTextChangedListener(mTextWatcher);
        mLastName.addTextChangedListener(mTextWatcher);
        mCompany.addTextChangedListener(mTextWatcher);
        mPosition.addTextChangedListener(mTextWatcher);
        mCity.addTextChangedListener(mTextWatcher);
        mAboutMe.addTextChangedListener(mTextWatcher);
    }

    /**
     * Blank or null names fall back to the field label texts, so the tile is built from the labels
     * instead of empty text.
     */
    private Bitmap getLetterTile(String firstName, String lastName) {
        Log.d(TAG, "getLetterTile: " + firstName + " " + lastName);
        String firstDummy = L.get("features//userprofile//label//lbl_firstname");
        String lastDummy = L.get("features//userprofile//label//lbl_lastname");

        if (firstName != null && !firstName.trim().isEmpty())
            firstDummy = firstName;

        if (lastName != null && !lastName.trim().isEmpty())
            lastDummy = lastName;

        return new LetterTileProvider(mActivity).getLetterTile(firstDummy, lastDummy);
    }

    /**
     * The state is read from the label text. If it reads show, both fields become visible and the
     * label switches to hide; otherwise both return to masked input.
     */
    private void showHidePassword () {
        MeaIconImageView eyeIcon = (MeaIconImageView) mProfileLayout.findViewById(R.id.eyeIcon);
        MeaRegularTextView showPW = (MeaRegularTextView) mProfileLayout.findViewById(R.id.showPWTitle);

        if (showPW.getText().equals(L.get("features//userprofile//label//lbl_show_password"))) {
            eyeIcon.setImageResource(R.drawable.pw_invisible);
            showPW.setText(L.get("features//userprofile//label//lbl_hide_password"));
            mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPasswordRepeat.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            eyeIcon.setImageResource(R.drawable.pw_visible);
            showPW.setText(L.get("features//userprofile//label//lbl_show_password"));
            mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPasswordRepeat.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // setInputType can switch the fields to a monospace typeface, so the label's typeface is
        // applied again after each toggle.
        mPassword.setTypeface(showPW.getTypeface());
        mPasswordRepeat.setTypeface(showPW.getTypeface());
    }

    /**
     * Saves the nine text fields (about-me excluded) and the current error to the cache, then
     * clears the error bar; onResume restores both.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
     if (mUserProfile != null) {
         mCachingHelper.cacheGerneralInformation(mTitle.getText().toString(), mFirstName.getText().toString(),
                 mLastName.getText().toString(), mCompany.getText().toString(), mPosition.getText().toString(),
                 mCity.getText().toString(), mEmail.getText().toString(), mPassword.getText().toString(), mPasswordRepeat.getText().toString());
         mCachingHelper.setInfoBarCache(mCallbacks.getError());
         mCallbacks.error("");
     }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The cache only outlives pauses, not the fragment, so it is emptied on destroy.
        if (mUserProfile != null) {
            mCachingHelper.resetCache();
        }
        super.onDestroy();
    }

    /**
     * Checks email, first name, last name and passwords, marking bad fields in the fail colour and
     * good ones in normal colours. It returns true only with zero errors.
     */
    private boolean inputErrorHandling() {
        Log.d(TAG, "inputErrorHandling");
        // With one error its own message stays in the info bar. With two or more, the generic
        // invalid-data message replaces it; for example, a bad email plus an empty first name
        // gives a count of 2, which is over 1.
        final int ERROR_LIMIT = 1;
        int countError = 0;

        // Clears any error from an earlier attempt before the checks write new ones.
        mCallbacks.error("");

        String emailString = mEmail.getText().toString().trim();
        String firstNameString = mFirstName.getText().toString().trim();
        String lastNameString = mLastName.getText().toString().trim();

        MeaRegularTextView firstNameTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.firstNameTitle);
        MeaRegularTextView emailTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.emailTitle);
        MeaRegularTextView lastNameTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.lastNameTitle);

        MeaRegularTextView passwordTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.passwordTitle);
        MeaRegularTextView passwordRepeatTitle = (MeaRegularTextView) mProfileLayout.findViewById(R.id.passwordRepeatTitle);

        // An empty string from a check means valid. Each failing check overwrites the message
        // shown before it, so the last one wins.
        String currentError = emailErrorHandling(emailString);

        if (!currentError.isEmpty()){
            mCallbacks.error(currentError);
            mEmail.setTextColor(getResources().getColor(R.color.failColor));
            emailTitle.setTextColor(getResources().getColor(R.color.failColor));
            countError ++;
        } else {
            // A valid email is drawn in the font colour in the global view and in the link colour
            // elsewhere.
            if (sCurrentView == EProfileViewType.global)
                mEmail.setTextColor(mColors.getFontColor());
            else
                mEmail.setTextColor(mColors.getCorporateLinkColor());

            emailTitle.setTextColor(getResources().getColor(R.color.black));
        }

        // The boolean tells the shared name check which of the two names it is validating.
        currentError = inputErrorStringHandling(firstNameString, true);
        if (!currentError.isEmpty()){
            mFirstName.setTextColor(getResources().getColor(R.color.failColor));
            firstNameTitle.setTextColor(getResources().getColor(R.color.failColor));
            mCallbacks.error(currentError);
            countError ++;
        } else {
            mFirstName.setTextColor(mColors.getCorporateLinkColor());
            firstNameTitle.setTextColor(mColors.getFontColor());
        }

        currentError = inputErrorStringHandling(lastNameString, false);
        if (!currentError.isEmpty()){
            mLastName.setTextColor(getResources().getColor(R.color.failColor));
            lastNameTitle.setTextColor(getResources().getColor(R.color.failColor));
            mCallbacks.error(currentError);
            countError ++;
        } else {
            mLastName.setTextColor(mColors.getCorporateLinkColor());
            lastNameTitle.setTextColor(mColors.getFontColor());
        }

        // The global view and an expired password use the check mode with the flag set to true;
        // the other views pass false.
        if (sCurrentView != EProfileViewType.global && profileAction != ProfileActions.pw_expiration)
            currentError = passwordErrorHandling(mPassword.getText().toString().trim(), mPasswordRepeat.getText().toString().trim(), false);
        else
            currentError = passwordErrorHandling(mPassword.getText().toString().trim(), mPasswordRepeat.getText().toString().trim(), true);

        // A result ending in _1 marks only the password label and _2 only the repeat label. The
        // suffix is cut off before the message is shown, and any other non-empty result marks both
        // labels.
        if (currentError.endsWith("_1")) {
            passwordTitle.setTextColor(getResources().getColor(R.color.failColor));
            mCallbacks.error(currentError.substring(0, currentError.length() - 3));
            countError ++;
        } else if (currentError.endsWith("_2")) {
            passwordRepeatTitle.setTextColor(getResources().getColor(R.color.failColor));
            mCallbacks.error(currentError.substring(0, currentError.length() - 3));
            countError ++;
        } else if (!currentError.isEmpty()) {
            passwordTitle.setTextColor(getResources().getColor(R.color.failColor));
            passwordRepeatTitle.setTextColor(getResources().getColor(R.color.failColor));
            mCallbacks.error(currentError);
            countError ++;
        } else {
            passwordTitle.setTextColor(mColors.getFontColor());
            passwordRepeatTitle.setTextColor(mColors.getFontColor());
        }

        if (0 == countError) {
            mCallbacks.error("");
            return true;
        } else if (countError > ERROR_LIMIT) {
            mCallbacks.error(L.get("features//userprofile//alert//alertmessage//alert_msg_invalid_data"));
        }
        return false;
    }

    /**
     * Copies the edited fields into mUserProfile and hands it to postProfile, converting a new
     * picture to Base64 first when there is one.
     */
    private void postSettings () {
        // A deleted picture clears both photo and thumbnail, so the post carries no image.
        if(mImageDeleted && mImageHasChanged){
            mUserProfile.setPhoto("");
            mUserProfile.setThumbnail("");
        }

        mUserProfile.setTitle(mTitle.getText().toString());
        mUserProfile.setFirstName(mFirstName.getText().toString());
        mUserProfile.setLastName(mLastName.getText().toString());
        if (mGlobalPreferences.getUserProfileCompanyEnabled()) {
            mUserProfile.setCompany(mCompany.getText().toString());
        }
        mUserProfile.setPositionCompany(mPosition.getText().toString());
        mUserProfile.setMemberCity(mCity.getText().toString());

        // The description is taken from the cache only when the description editor stored one.
        if (mCachingHelper.getDescription() != null)
            mUserProfile.setMemberDesc(mCachingHelper.getDescription());

        // The password is sent only if either password field has text; otherwise the profile's
        // password fields are left as they were.
        if (mPassword.getText().length() != 0 || mPasswordRepeat.getText().length() != 0) {
                mUserProfile.setPassword(mPassword.getText().toString());
                mUserProfile.setPasswordConfirm(mPasswordRepeat.getText().toString());
        }

        // For token registration the email is sent as the registered mail and the token joined by
        // a semicolon.
        if (mToken != null)
            mUserProfile.setEmail(mRegisteredMail + ";" + mToken);
        else
            mUserProfile.setEmail(mEmail.getText().toString());

        Log.d(TAG, "postSettings - setProfileChangedWithoutSave false");
        // Cleared before posting, so the controller no longer treats the profile as unsaved.
        mCallbacks.setProfileChangedWithoutSave(false);

        // A new picture must be uploaded. If no bitmap exists, a Sentry warning with the collected
        // notes is sent and the invalid-data error is shown; nothing is posted.
        if (!mImageDeleted && mImageHasChanged) {
            if (null == mBitImage) {
                Sentry.SentryEventBuilder builder = new Sentry.SentryEventBuilder();
                builder.setLevel(Sentry.SentryEventLevel.WARNING);
                builder.setMessage("try to convert null bitmap to base64 for profile image" + profileImgDebugString
                        + "\n\nmImageDeleted: " + mImageDeleted + "\nmImageHasChanged: " + mImageHasChanged);
                Sentry.captureEvent(builder);
                mCallbacks.error(L.get("features//userprofile//alert//alertmessage//alert_msg_invalid_data"));
            } else {
                // The Base64 conversion runs asynchronously with the full loading indicator on.
                // postProfile is called only on success; on failure the indicator is switched off
                // and an error is shown.
                mCallbacks.setFullLoadingIndicator(true);
                new ImageToBase64(new ImageToBase64.ImgBase64Callbacks() {
                    @Override
                    public void finishConverting(boolean success, String res) {
                        if (success) {
                            mUserProfile.setPhoto(res);
                            mCallbacks.postProfile(mUserProfile, mImageHasChanged);
                        } else {
                            mCallbacks.setFullLoadingIndicator(false);
                            mCallbacks.error(L.get("features//userprofile//alert//alertmessage//alert_msg_invalid_data"));
                        }
                    }
                }).execute(mBitImage);
            }
        } else {
            // No new picture to upload; mImageHasChanged still tells the controller whether a
            // deletion happened.
            mCallbacks.postProfile(mUserProfile, mImageHasChanged);
        }
    }

    /**
     * Validates and, when valid, stops receiving activity results, posts the profile and empties
     * the cache. It returns false on every path.
     */
    private boolean finishSetup(){
        if(inputErrorHandling()){
            mActivity.setFragmentForCustomActivityResult(null);
            postSettings();
            mCachingHelper.resetCache();
        }
        return false;
    }

    /**
     * Builds a chooser with a gallery picker and a camera capture that both point EXTRA_OUTPUT at
     * a fresh temp file.
     */
    public Intent showPopup() {
        Log.d(TAG, "showPopup");

        Intent pickIntent;

        // Below API 19 the picker uses ACTION_PICK on the media store, and from API 19
        // ACTION_OPEN_DOCUMENT limited to openable images.
        if (Build.VERSION.SDK_INT < 19) {
            pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
        } else {
            pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pickIntent.setType("image/*");
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        }

        final Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Any leftover temp file is deleted first, so a file from an earlier pick cannot be
        // decoded as this capture.
        File file = new File(Environment.getExternalStorageDirectory(), "/mea_temporay_camera_person_photo.png");
        if (file.exists())
            file.delete();
        mOutputFileUri = Uri.fromFile(file);

        pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);

        String pickTitle = "Select or take a new Picture";
        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

        // The camera intent is added as an extra chooser entry next to the picker's apps.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {takePhotoIntent});

        return chooserIntent;
    }

    /**
     * Gallery-only picker used when storage is granted but the camera is not. It reuses whatever
     * mOutputFileUri currently holds.
     */
    public Intent showExternalStorage() {
        Intent pickIntent;

        if (Build.VERSION.SDK_INT < 19) {
            pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
        } else {
            pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pickIntent.setType("image/*");
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        }

        pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);

        return pickIntent;
    }

    /**
     * Drops the new bitmap and the temp file, then marks the picture as deleted and changed so
     * that postSettings clears the photo.
     */
    private void deleteProfileImage() {
        if (mBitImage != null)
            mBitImage = null;

        // A missing uri or a failed delete is logged and ignored; the flags below are set either
        // way.
        try {
            File testFile = new File(mOutputFileUri.getPath());
            if (testFile.exists())
                mOutputFileUri = null;

            testFile.delete();
        } catch (Exception ex) {
            Log.e("ProfileBannerHelper", "*** Error During Image Deleting ***");
        }

        mImageDeleted = true;
        mImageHasChanged = true;
        Log.d(TAG, "deleteProfileImage - setProfileChangedWithoutSave true");
        mCallbacks.setProfileChangedWithoutSave(true);
        mCallbacks.changeFinishButton(true, true);

        // The delete button is hidden right away; updateProfilePicture also hides the divider.
        mProfileLayout.findViewById(R.id.deleteImage).setVisibility(View.GONE);

        updateProfilePicture();
    }

    /**
     * Shows the spinner while an image operation runs; otherwise shows the new bitmap or a letter
     * tile, and the delete button only for a bitmap.
     */
    public void updateProfilePicture() {
        Log.d(TAG, "updateProfilePicture");
        if (mImageOperationsRunning) {
            mPersonIcon.setVisibility(RoundedImageViewGlide.INVISIBLE);
            ProgressBar progressBar = ((ProgressBar) mProfileLayout.findViewById(R.id.loadingProgressCircle));
            progressBar.getIndeterminateDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            progressBar.setVisibility(ProgressBar.VISIBLE);
        } else {
            mProfileLayout.findViewById(R.id.loadingProgressCircle).setVisibility(ProgressBar.GONE);

            Bitmap placeholder;
            if (mBitImage == null) {
                // After a deletion the tile uses the typed names; otherwise it uses the names
                // stored in the profile.
                if (mImageDeleted) {
                    placeholder = getLetterTile(mFirstName.getText().toString(), mLastName.getText().toString());
                } else {
                    placeholder = getLetterTile(mUserProfile.getFirstName(), mUserProfile.getLastName());
                }
                mProfileLayout.findViewById(R.id.deleteImage).setVisibility(View.GONE);
                mProfileLayout.findViewById(R.id.buttonBorder).setVisibility(View.GONE);
            } else {
                placeholder = mBitImage;
                mProfileLayout.findViewById(R.id.deleteImage).setVisibility(View.VISIBLE);
                mProfileLayout.findViewById(R.id.buttonBorder).setVisibility(View.VISIBLE);
                // Showing a new bitmap cancels an earlier deletion.
                mImageDeleted = false;
            }

            mPersonIcon.setVisibility(RoundedImageViewGlide.VISIBLE);

            Glide.with(this).load("").placeholder(new BitmapDrawable(mActivity.getResources(), placeholder)).dontAnimate().into(mPersonIcon);
        }
    }

    /**
     * Handles the picker and camera result (code 1) and the crop result (code 69). A successful
     * case returns early, so the error log at the end runs only after an exception.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Marks an image operation as running, which keeps onStart and the watcher away
                // from the picture until the crop is done.
                case 1: {
                    try {
                        mBitImage = null;
                        mImageOperationsRunning = true;

                        // No data uri means the camera wrote to mOutputFileUri; ProfileImgTask
                        // decodes it, rotates it and then starts the crop.
                        if (intent == null || intent.getData() == null) {
                            mProfileImgTask = new ProfileImgTask(false, null);
                            Utils.setSelectingImg(true);
                            mProfileImgTask.execute();
                        } else {
                            // From API 19 the picked uri is resolved to a real path and replaced
                            // by a file uri.
                            if (Build.VERSION.SDK_INT >= 19) {
                                String fp = Utils.realFile(intent.getData());
                                intent.setData(Uri.fromFile(new File(fp)));
                            }

                            try {
                                mOptions.setCompressionFormat(Bitmap.CompressFormat.PNG);
                                // The gallery image is cropped to a square of at most 512 by 512,
                                // saved as PNG into mOutputFileUri; the crop result returns as
                                // request code 69.
                                UCrop.of(intent.getData(), mOutputFileUri)
                                        .withAspectRatio(1, 1)
                                        .withMaxResultSize(512, 512)
                                        .withOptions(mOptions)
                                        .start(mActivity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        return;
                    } catch (Exception ex) {
                        break;
                    }
                }

                // 69 is the request code UCrop's start uses by default; the cropped file is
                // decoded in the background and applied in onPostExecute.
                case 69: {
                    try {
                        mBitImage = null;

                        mProfileImgTask = new ProfileImgTask(true, null);
                        Utils.setSelectingImg(true);
                        mProfileImgTask.execute();

                        return;
                    } catch (Exception e) {
                        break;
                    }
                }

                default:
                    return;
            }
        } else {
            // Cancelled or failed result: operations stop and a bitmap not yet applied is
            // discarded before the picture is redrawn.
            try {
                mImageOperationsRunning = false;
                if (!mImageHasChanged)
                    mBitImage = null;

                updateProfilePicture();
                return;
            } catch (Exception ex) {
            }
        }

        // Reached only when a case above threw; the partial bitmap is discarded.
        Log.e(TAG, "*** Error During Image Loading ***");
        mBitImage = null;
    }

    /**
     * Chooses what to open once permission results arrive: both granted opens the chooser, storage
     * alone opens the gallery picker, and a denied storage permission shows a settings snackbar or
     * a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map<String, Integer> perms = new HashMap<>();

        // Both permissions default to granted, and then results from this request overwrite them.
        // A permission not part of the request therefore counts as granted; for example, a request
        // for the camera alone that is denied leads to the gallery picker.
        perms.put(Manifest.permission.CAMERA, PermissionChecker.PERMISSION_GRANTED);
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionChecker.PERMISSION_GRANTED);

        for(int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);

        if(perms.get(Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED &&
                perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED){
            mActivity.startActivityForResult(showPopup(), 1);
        } else if ((perms.get(Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED) &&
                (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED)) {

            // When no rationale should be shown, a snackbar offers the app's settings page;
            // otherwise a short toast explains the denial.
            if(!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                Snackbar snackbar = Snackbar.make(getView(), R.string.permission_external_explanation, Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.permission_to_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //navigate to settings
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema)));
                        mActivity.startActivityForResult(intent,0);
                    }
                });
                snackbar.show();
            } else {
                Toast.makeText(mActivity, R.string.permission_external_deny, Toast.LENGTH_SHORT).show();
            }

        } else if ((perms.get(Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) &&
                (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED)) {
            // Only storage is granted, so the picker opens without the camera entry.
            mActivity.startActivityForResult(showExternalStorage(), 1);
        } else {

            // Neither permission is granted. The rationale check uses the storage permission, and
            // the messages use the camera texts.
            if(!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                Snackbar snackbar = Snackbar.make(getView(), R.string.permission_camera_explanation, Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.permission_to_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //navigate to settings
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .setData(Uri.parse("package:" + getActivity().getString(R.string.custom_schema)));
                        mActivity.startActivityForResult(intent,0);
                    }
                });
                snackbar.show();
            } else {
                Toast.makeText(mActivity, R.string.permission_camera_deny, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decodes the chosen image off the main thread into mBitImage, which it shares with the
     * fragment. A camera pass is followed by the crop screen, and a crop pass applies the picture.
     */
    private class ProfileImgTask extends AsyncTask<Void, Void, Void> {
        private static final String TAG = "ProfileImgTask";
        private boolean cropTask = false;
        private Intent intGallery = null;

        //crop: load the cropped result; otherwise load from the gallery intent or the camera output file
        public ProfileImgTask(boolean _crop, Intent _intent) {
            cropTask = _crop;
            intGallery = _intent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Also set on the main thread before the background work, so the spinner logic sees
            // the operation as running.
            mImageOperationsRunning = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Picks the source by mode: the crop output file, a gallery intent, or the camera
            // output file. Each failure adds a note to profileImgDebugString.
            GalleryAccess gallery = new GalleryAccess(mActivity);

            if (cropTask) {
                if(mOutputFileUri != null) {
                    try {
                        mBitImage = BitmapFactory.decodeFile(mOutputFileUri.getEncodedPath());
                        if (mBitImage == null)
                            profileImgDebugString += "\ncould not generate bitmap from cropped file " + mOutputFileUri;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (intGallery != null && intGallery.getData() != null) {
                try {
                    mBitImage = gallery.loadBitmap (intGallery, -1);

                    if (mBitImage == null)
                        profileImgDebugString += "\ncould not generate bitmap from gallery " + intGallery.getData().toString();
                } catch (Exception ex) {
                    Log.e (TAG, "error while load from gallery");
                }
            } else if (mOutputFileUri != null) {
                try {
                    mBitImage = BitmapFactory.decodeFile(mOutputFileUri.getEncodedPath());

                    if (mBitImage == null)
                        profileImgDebugString += "\ncould not generate bitmap from outputfile " + mOutputFileUri;

                    Bitmap bitmap = Utils.rotateImage (mOutputFileUri.getEncodedPath(), mBitImage);

                    if (null != bitmap) {
                        mBitImage = bitmap;

                        FileOutputStream fOut = new FileOutputStream(mOutputFileUri.getEncodedPath());
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        mBitImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                    } else {
                        profileImgDebugString += "\ncould not generate bitmap after rotate " + mOutputFileUri;
                    }
                } catch (Exception ex) {
                    Log.e (TAG, "error while prepare image from cam");
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task clears the running flag so that updateProfilePicture stops showing
            // the spinner.
            mImageOperationsRunning = false;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
                 // After a camera pass the rotated file is cropped in place, with source and
                 // target both mOutputFileUri; its result comes back as code 69.
                 if (!cropTask) {
                     try {
                         UCrop.of(mOutputFileUri, mOutputFileUri)
                                 .withAspectRatio(1, 1)
                                 .withMaxResultSize(512, 512)
                                 .withOptions(mOptions)
                                 .start(mActivity);
                     } catch (Exception ex) {
                         Log.e (TAG, "error while trying to prepare crop intent");
                     }
                } else {
                     // After a crop pass the picture counts as changed, operations stop, the
                     // bitmap is shown and saving is enabled.
                     Utils.setSelectingImg(false);
                     mImageHasChanged = true;
                     mImageOperationsRunning = false;
                     updateProfilePicture();
                     mFinishButton = true;
                     showSaveButton();
                 }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps a non-empty target for onResume and defers to the base class. Null or empty parameters
     * return false without storing anything.
     */
    @Override
    public boolean initDeepLinkParams(String param) {
        if (param != null && !param.isEmpty()) {
            deeplinkTarget = param;
            return super.initDeepLinkParams(param);
        }
        return false;
    }

    /**
     * Lets the controller trigger the same finish step as the save button.
     */
    public interface ProfileCallbacks {
        boolean finish();
    }

    /**
     * Logout call to the server, made only when an identifier was captured. Subclasses decide what
     * happens when the request is interrupted.
     */
    private abstract class LogoutRequest extends BaseRequest<Object, Void, Void> {
        private final String mIdentifier;

        LogoutRequest(String identifier) {
            mIdentifier = identifier;
        }

        @Override
        protected Void doInBackground(Object... params) {
            StringBuilder response = new StringBuilder();
            // Without an identifier no request is made and the task just finishes.
            if (mIdentifier != null) {
                mRequestHelper.makeGetRequest("https://cms.example/conference/api/me/logout", response,
                        mIdentifier);
            }
            return null;
        }
    }

    /**
     * This fragment reports no name and ignores names it is given.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {
    }

}
