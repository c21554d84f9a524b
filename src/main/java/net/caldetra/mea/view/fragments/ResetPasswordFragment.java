/*
 * Runs the screen where a user sets a new password for a reset token, then sends the user on to
 * the login screen. onStart launches three background tasks that build the error-label animations,
 * the listeners and the view references, and each task marks its part done in sInitStatus. Once
 * all three are marked, the error label is hidden and the first password field gets focus. The
 * confirm button validates both fields and sends a PasswordRequest, whose ResetPasswordNotifier
 * callbacks return through runOnUiThread. After success, or when the close button is used, the
 * keyboard-hidden callback schedules the next screen on mTimer, which exists only between onResume
 * and onPause.
 */
package net.caldetra.mea.view.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.joshdholtz.sentry.Sentry;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.interfaces.HideKeyNotifier;
import net.caldetra.mea.interfaces.MultiPurposeChangeListener;
import net.caldetra.mea.interfaces.ResetPasswordNotifier;
import net.caldetra.mea.network.request.PasswordRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class ResetPasswordFragment extends MeaFragment implements MultiPurposeChangeListener {

    private static final String TAG = "ResetPasswordFragment";
    /**
     * Ordered as enter, exit, pop-enter and pop-exit, the order setCustomAnimations takes them in
     * redirect().
     */
    private static final int[] REDIRECT_ANIMATIONS = {R.anim.slide_in_from_left, R.anim.slide_out_to_right, R.anim.slide_in_from_right,R.anim.slide_out_to_left};
    /**
     * Length in milliseconds of both error-label slide animations.
     */
    private static final int ANIMATION_DURATION = 200;
    private static MeaConnectionManager sConnectionManager;
    /**
     * Static, so one map is shared by every instance. onCreate resets all three flags to false,
     * and onPostExecute reads them to decide when the screen is ready.
     */
    private static HashMap<eBackgroundTask, Boolean> sInitStatus = new HashMap<>(eBackgroundTask.values().length);
    /**
     * Static flag read by the keyboard-hidden callback. True means close the screen and go to the
     * splash screen; false means redirect to login.
     */
    private static boolean mLeaving = false;
    private View mResetPasswordLayout;
    private MeaRegularTextView mPasswordLabel;
    private MeaRegularTextView mConfirmPwLabel;
    private MeaRegularEditText mPasswordInput;
    private MeaRegularEditText mConfirmPwInput;
    private MeaRegularTextView mShowPasswordLabel;
    private ImageView mShowPasswordIcon;
    private MeaRegularTextView mConfirmButton;
    private MeaRegularTextView mErrorLabel;
    private Timer mTimer;
    private TimerTask mTimerTaskHideKeyboard;
    private TimerTask mTimerTaskRedirect;
    private ResetPasswordNotifier mResetNotifier;
    private HideKeyNotifier mKeyboardHiddenNotifier;
    /**
     * Built by initAnimations and shared statically. They slide the error label in and out, and
     * also the mask on success.
     */
    private static TranslateAnimation sErrorIn;
    private static TranslateAnimation sErrorOut;
    private View.OnClickListener mShowPwAreaListener;
    private View.OnFocusChangeListener focusPw;
    /**
     * Tracks whether the label has been slid in, so the show and hide methods do not play the same
     * animation twice.
     */
    private boolean mIsErrorLabelVisible = false;
    private boolean mEyeButtonWasPressed = false;
    private View.OnClickListener mResetButtonListener;
    /**
     * Start time of the last password request, used to hold the success message back until at
     * least one second has passed.
     */
    private static long sReqStart;
    /**
     * Reset token passed to PasswordRequest. It is saved in onSaveInstanceState and restored in
     * onCreate.
     */
    private String TOKEN;

    @Override
    public void initAction(){
        enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeaving = true;
                Utils.hideKeyboardNotify(getView(),mActivity, mKeyboardHiddenNotifier);
            }
        });
    }

    @Override
    public void disableAction(){
        enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeaving = false;
            }
        });
    }

    /**
     * Outcome codes for runOnUiThread, each picking one branch of its switch.
     */
    private static enum eBackgroundTaskResponse{
        networkFail,
        viewSuccess,
        resetFailed,
        resetSuccess
    }

    /**
     * Keys for sInitStatus, one for each background initialisation task started in onStart.
     */
    private static enum eBackgroundTask{
        listener,
        view,
        animation
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, which is why the
     * token is saved and restored in the bundle.
     */
    public ResetPasswordFragment() {
    }

    public ResetPasswordFragment(String token) {
        this.TOKEN = token;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // After re-creation the token field is null until it is read back from the state saved by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            this.TOKEN = savedInstanceState.getString("token");
        }
        // Every flag starts false, so the readiness check waits for all three tasks of this
        // instance.
        sInitStatus.put(eBackgroundTask.listener, false);
        sInitStatus.put(eBackgroundTask.view, false);
        sInitStatus.put(eBackgroundTask.animation, false);
        sConnectionManager = MeaConnectionManager.getInstance();

        // Tablets resize the window for the soft keyboard, while phones pan it so the focused
        // field stays visible.
        if (Utils.isTablet(mActivity)){
            mActivity.getWindow(). setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mResetPasswordLayout = inflater.inflate(R.layout.reset_password, container, false);
        // Tablets also colour the logo area with the theme background.
        mResetPasswordLayout.setBackgroundColor(mColors.getBackgroundColor());
        if (Utils.isTablet(mActivity)){
            mResetPasswordLayout.findViewById(R.id.appLogoLayout).setBackgroundColor(mColors.getBackgroundColor());
        }
        return mResetPasswordLayout;

    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        mPiwikTracker.trackScreenView("set-password", null,mActivity.getApplicationContext());
        setTitle(L.get("features//setpassword//navigation//nav_item_title"));
        disableMenuButton();
        initAction();
        // The error label starts with a top margin of minus the title bar height, so it sits
        // hidden above the content until sErrorIn slides it down.
        mErrorLabel = (MeaRegularTextView) mResetPasswordLayout.findViewById(R.id.errorText);
        mErrorLabel.setBackgroundColor(getResources().getColor(R.color.failColor));
        mErrorLabel.setText("");
        mErrorLabel.setTextColor(getResources().getColor(android.R.color.white));
        mErrorLabel.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mErrorLabel.getLayoutParams();
        float titleBarHeight = getResources().getDimension(R.dimen.titleBarHeight);
        params.setMargins(0, (int) -titleBarHeight, 0, 0);
        mErrorLabel.setLayoutParams(params);
        (new CResetPasswordBackgroundTasks()).execute(eBackgroundTask.animation);
        (new CResetPasswordBackgroundTasks()).execute(eBackgroundTask.listener);
        (new CResetPasswordBackgroundTasks()).execute(eBackgroundTask.view);
    }

    /**
     * Builds the vertical slide pair from the title bar height h. With the label's margin of -h,
     * the in-animation moves it from -2h to 0, and setFillAfter keeps it there. The out-animation
     * returns it from 0 to -2h. Returns false if anything throws.
     */
    private boolean initAnimations() {
        boolean result = true;

        try {
            float titleBarHeight = getResources().getDimension(R.dimen.titleBarHeight);
            sErrorIn = new TranslateAnimation(0, 0, -titleBarHeight, titleBarHeight);
            sErrorOut = new TranslateAnimation(0, 0, titleBarHeight, -titleBarHeight);
            sErrorIn.setDuration(ANIMATION_DURATION);
            sErrorOut.setDuration(ANIMATION_DURATION);
            sErrorIn.setFillAfter(true);
            sErrorOut.setFillAfter(true);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Looks up the view references from the inflated layout. It runs on a background thread, and
     * its result decides whether viewSuccess is posted to set the attributes on the UI thread.
     */
    private boolean initViewElements() {
        boolean result = false;

        try {
            mPasswordLabel = (MeaRegularTextView) mResetPasswordLayout.findViewById(R.id.resetPasswordLabel);
            mConfirmPwLabel = (MeaRegularTextView) mResetPasswordLayout.findViewById(R.id.resetConfirmPasswordLabel);
            mPasswordInput = (MeaRegularEditText) mResetPasswordLayout.findViewById(R.id.resetPasswordInput);
            mConfirmPwInput = (MeaRegularEditText) mResetPasswordLayout.findViewById(R.id.resetConfirmPasswordInput);
            mShowPasswordLabel = (MeaRegularTextView) mResetPasswordLayout.findViewById(R.id.resetPasswordShowPWText);
            mShowPasswordIcon = (ImageView) mResetPasswordLayout.findViewById(R.id.resetPasswordEye);
            mConfirmButton = (MeaRegularTextView) mResetPasswordLayout.findViewById(R.id.resetPasswordButton);
            result = true;
        } catch (Exception e) {
            //no messageing needed
        }

        return result;
    }

    /**
     * Builds every listener and callback as fields without attaching any of them.
     * setViewAttributes attaches them later. Returns false if construction throws, and in that
     * case the listener flag is never set and ready() is never reached.
     */
    private boolean initListener() {
        boolean result = false;

        try {
            focusPw = new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus shows the password rules as a warning. Losing focus hides the
                    // warning only when neither field has focus, so moving between the two fields
                    // leaves it up.
                    if (hasFocus) {
                        Utils.showKeyboard((EditText) v);
                        showWarning(L.get("features//userprofile//label//lbl_password_info"));
                    } else if (!mPasswordInput.isFocused() && !mConfirmPwInput.isFocused()) {
                        hideWarning();
                    }
                }
            };

            // Runs after the keyboard has been hidden, either by the close button or after a
            // successful reset.
            mKeyboardHiddenNotifier = new HideKeyNotifier() {
                @Override
                public void keyboardIsHidden() {
                    mResetPasswordLayout.findViewById(R.id.resetPasswordMask).startAnimation(sErrorOut);
                    mTimerTaskHideKeyboard = new TimerTask() {
                        @Override
                        public void run() {
                            // The leaving path shows the splash screen, then removes every
                            // ResetPasswordFragment still held by the fragment manager, so none is
                            // left behind.
                            if (mLeaving){
                                mViewController.changeFragment(new SplashscreenGlobalFragment(), false, true,true);
                                for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()){
                                    if (fragment != null && fragment instanceof ResetPasswordFragment){
                                        mActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                                    }
                                }
                            }else{
                                redirect();
                            }
                        }
                    };
                    // mTimer is null after onPause, and in that case nothing is scheduled and the
                    // screen stays put.
                    if(mTimer != null) {
                        mTimer.schedule(mTimerTaskHideKeyboard, 30);
                    }
                }
            };

            mResetNotifier = new ResetPasswordNotifier() {
                @Override
                public void resetPasswordSuccess() {
                    // Clearing the flag makes the later keyboard-hidden callback redirect to login
                    // rather than close.
                    mLeaving = false;
                    long timeOfReq = System.currentTimeMillis() - sReqStart;
                    // Keeps the success message from appearing less than one second after the
                    // request started. For example, a request that took 300 ms goes through
                    // AsyncTimer, which waits the remaining 700 ms.
                    if(timeOfReq < 1000) {
                        (new AsyncTimer()).execute(timeOfReq);
                    } else {
                        runOnUiThread(eBackgroundTaskResponse.resetSuccess, L.get("features//setpassword//label//lbl_password_resetted"));
                    }
                }

                @Override
                public void resetPasswordFailure(int status) {
                    // Falls back to the generic error title for any status not listed below.
                    String msg = L.get("generalui//alert//alerttitle//alert_title_error");

                    // Maps each status from the request to a localised message; a status not
                    // listed keeps the generic title.
                    switch (status) {
                        case 400:
                            msg = L.get("generalui//alert//alertmessage//alert_msg_bad_request");
                            break;
                        case 404:
                            msg = L.get("features//forgotpassword//alert//alertmessage//alert_msg_email_not_found");
                            break;
                        case 401:
                            msg = L.get("features//register//label//lbl_token_invalid");
                            break;
                        case 424:
                            msg = L.get("features//userprofile//label//lbl_password_info");
                            break;
                        case 4241:
                            msg = L.get("generalui//label//lbl_already_used_pw");
                            break;
                        case 4242:
                            msg = L.get("generalui//label//lbl_pw_not_allowed");
                            break;
                        case 500:
                            msg = L.get("generalui//alert//alertmessage//alert_msg_server_error");
                            break;
                        default:
                            break;
                    }

                    runOnUiThread(eBackgroundTaskResponse.resetFailed, msg);
                }

                @Override
                public void noConnection() {
                    runOnUiThread(eBackgroundTaskResponse.resetFailed, L.get("generalui//alert//alertmessage//alert_msg_no_connectivity"));
                }
            };

            // Toggles between showing and masking both password fields, swapping the eye icon and
            // its label to match.
            mShowPwAreaListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEyeButtonWasPressed = !mEyeButtonWasPressed;

                    if(mEyeButtonWasPressed) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mShowPasswordIcon.setBackgroundResource(R.drawable.pw_invisible);
                                mShowPasswordIcon.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                                mShowPasswordLabel.setText(L.get("features//userprofile//label//lbl_hide_password"));
                                mPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                // Puts the cursor back at the end of the text after the input type
                                // has changed.
                                mPasswordInput.setSelection(mPasswordInput.length());
                                mConfirmPwInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                mConfirmPwInput.setSelection(mConfirmPwInput.length());
                            }
                        });
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mShowPasswordIcon.setBackgroundResource(R.drawable.pw_visible);
                                mShowPasswordIcon.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                                mShowPasswordLabel.setText(L.get("features//userprofile//label//lbl_show_password"));
                                mPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                                mPasswordInput.setSelection(mPasswordInput.length());
                                mConfirmPwInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                                mConfirmPwInput.setSelection(mConfirmPwInput.length());
                            }
                        });
                    }

                    // Changing the input type can replace the field typeface, so the labels'
                    // typefaces are applied again to keep the look consistent.
                    mPasswordInput.setTypeface(mPasswordLabel.getTypeface());
                    mConfirmPwInput.setTypeface(mConfirmPwLabel.getTypeface());
                }
            };

            mResetButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears any earlier label colouring and message before the new validation
                    // result is shown.
                    resetInputColoring();
                    hideError();
                    boolean regex;

                    // Both values are trimmed before they are checked and sent. For example, "
                    // secret" and "secret" count as equal and "secret" is what gets sent.
                    String pw = mPasswordInput.getText().toString().trim();
                    String confirmedPw = mConfirmPwInput.getText().toString().trim();
                    try { 
                        // Both fields must match the configured password pattern in full.
                        regex = Pattern.matches(GlobalPreferences.getInstance().getPasswordRegex(), pw) && Pattern.matches(GlobalPreferences.getInstance().getPasswordRegex(), confirmedPw);
                    } catch (PatternSyntaxException e){
                        Sentry.captureEvent(new Sentry.SentryEventBuilder().setMessage("Invalid password regex").setLevel(Sentry.SentryEventLevel.WARNING));
                        regex = false;
                        runOnUiThread(eBackgroundTaskResponse.resetFailed, L.get("generalui//alert//alertmessage//alert_msg_server_error"));
                    }
                    // Checks run in order: missing input first, then pattern strength, then
                    // mismatch. Only the first failure is reported.
                    if (pw.isEmpty() || confirmedPw.isEmpty()){
                        runOnUiThread(eBackgroundTaskResponse.resetFailed, L.get("features//userprofile//alert//alertmessage//alert_msg_pwd_missing"));
                    } else if (!regex){
                        runOnUiThread(eBackgroundTaskResponse.resetFailed, L.get("features//userprofile//alert//alertmessage//alert_msg_weak_password"));
                    } else if (!pw.equals(confirmedPw)){
                        runOnUiThread(eBackgroundTaskResponse.resetFailed,L.get("features//userprofile//alert//alertmessage//alert_msg_pwd_missmatch"));
                    } else {
                        // Changes the close button to a handler that only clears mLeaving, shows
                        // the full-screen indicator and records the start time that
                        // resetPasswordSuccess measures against.
                        disableAction();
                        showFullIndicator("");
                        sReqStart = System.currentTimeMillis();
                        sendPasswordequest(TOKEN, pw, confirmedPw);
                    }
                }
            };

            result = true;
        } catch (Exception e) {
            //no messageing needed
        }

        return result;
    }

    /**
     * Sends the token and both passwords with mResetNotifier as the callback. When the request
     * reports an interruption, the same three values are sent again.
     */
    private void sendPasswordequest(final String token,final String pw, final String confirmedPw) {
        new PasswordRequest(mResetNotifier){
            @Override
            protected void interrupted() {
                sendPasswordequest(token, pw, confirmedPw);
            }
        }.execute(token, pw, confirmedPw);
    }

    /**
     * Runs on the UI thread through viewSuccess. It fills in the texts and colours and attaches
     * the listeners built by initListener. Only when it completes without throwing is the view
     * flag set, which is the last condition for ready().
     */
    private boolean setViewAttributes() {
        boolean result = true;
        try {
            mPasswordLabel.setText(L.get("features//userprofile//label//lbl_password"));
            mPasswordLabel.setTextColor(mColors.getFontColor());
            mConfirmPwLabel.setText(L.get("features//userprofile//label//lbl_password_repeat"));
            mConfirmPwLabel.setTextColor(mColors.getFontColor());
            mPasswordInput.setHint(L.get("features//userprofile//label//lbl_password_placeholder"));
            mPasswordInput.setHintTextColor(mColors.getInputPlaceholderColor());
            mPasswordInput.setTextColor(mColors.getCorporateLinkColor());
            // Both fields start masked, matching the "show password" label and eye icon set below.
            mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPasswordInput.setTypeface(mPasswordLabel.getTypeface());
            mPasswordInput.setOnFocusChangeListener(focusPw);
            mConfirmPwInput.setHint(L.get("features//userprofile//label//lbl_password_placeholder"));
            mConfirmPwInput.setHintTextColor(mColors.getInputPlaceholderColor());
            mConfirmPwInput.setTextColor(mColors.getCorporateLinkColor());
            mConfirmPwInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mConfirmPwInput.setTypeface(mConfirmPwLabel.getTypeface());
            mConfirmPwInput.setOnFocusChangeListener(focusPw);
            mShowPasswordLabel.setText(L.get("features//userprofile//label//lbl_show_password"));
            mShowPasswordLabel.setTextColor(mColors.getCorporateLinkColor());
            mShowPasswordIcon.setBackgroundResource(R.drawable.pw_visible);
            mShowPasswordIcon.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            getView().findViewById(R.id.resetPasswordShowPWLayout).setOnClickListener(mShowPwAreaListener);
            mConfirmButton.setText(L.get("features//setpassword//button//btn_send"));
            mConfirmButton.setTextColor(getResources().getColor(android.R.color.white));
            mConfirmButton.setOnClickListener(mResetButtonListener);
        } catch (Exception e) {
            return false;
        }

        sInitStatus.put(eBackgroundTask.view, true);
        return result;
    }

    /**
     * Posts the given outcome to the activity's UI thread, because request callbacks and
     * background tasks arrive on other threads. extraMsg is the text to show, and viewSuccess
     * ignores it.
     */
    private void runOnUiThread(final eBackgroundTaskResponse response,final String extraMsg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (response) {
                    case viewSuccess:
                        setViewAttributes();
                        break;
                    case resetSuccess:
                        // On success the label turns to the success colour and the indicator
                        // closes. Hiding the keyboard then triggers keyboardIsHidden, which
                        // redirects, because resetPasswordSuccess has cleared mLeaving.
                        mErrorLabel.setBackgroundColor(getResources().getColor(R.color.successColor));
                        hideFullScreenIndicator();
                        showSuccess(extraMsg);
                        Utils.hideKeyboardNotify(getView(), mActivity, mKeyboardHiddenNotifier);
                        break;
                    case resetFailed:
                        // On failure the normal close handler returns, so the user can leave again
                        // after disableAction.
                        initAction();
                        hideFullScreenIndicator();
                        showError(extraMsg);
                        break;
                    case networkFail:
                        initAction();
                        hideSmallSpinner();
                        hideFullScreenIndicator();
                        showError(extraMsg);
                        getView().requestFocus();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The first call slides the label in. If it is already visible, only a non-empty message
     * replaces its text and colour. For example, showSuccess("") over a visible error leaves the
     * error shown.
     */
    private void showSuccess(String successMsg) {
        if (!mIsErrorLabelVisible){
            mIsErrorLabelVisible = true;
            mErrorLabel.setBackgroundColor(getResources().getColor(R.color.successColor));
            mErrorLabel.setText(successMsg);
            mErrorLabel.startAnimation(sErrorIn);
        } else if (!successMsg.isEmpty()){
            mErrorLabel.setBackgroundColor(getResources().getColor(R.color.successColor));
            mErrorLabel.setText(successMsg);
        }
        // Raises the label above its siblings so the inputs do not cover it.
        mErrorLabel.bringToFront();
    }

    /**
     * Same visibility rules as showSuccess, using the failure colour.
     */
    private void showError(String errorMsg) {
        if (!mIsErrorLabelVisible){
            mIsErrorLabelVisible = true;
            mErrorLabel.setBackgroundColor(getResources().getColor(R.color.failColor));
            mErrorLabel.setText(errorMsg);
            mErrorLabel.startAnimation(sErrorIn);
        } else if (!errorMsg.isEmpty()){
            mErrorLabel.setBackgroundColor(getResources().getColor(R.color.failColor));
            mErrorLabel.setText(errorMsg);
        }
        mErrorLabel.bringToFront();
    }

    /**
     * Same visibility rules as showSuccess, using the warning colour. The focus listener uses it
     * for the password rules.
     */
    private void showWarning(String warnMsg) {
        if (!mIsErrorLabelVisible){
            mIsErrorLabelVisible = true;
            mErrorLabel.setBackgroundColor(getResources().getColor(R.color.warningColor));
            mErrorLabel.setText(warnMsg);
            mErrorLabel.startAnimation(sErrorIn);
        } else if (!warnMsg.isEmpty()){
            mErrorLabel.setBackgroundColor(getResources().getColor(R.color.warningColor));
            mErrorLabel.setText(warnMsg);
        }
        mErrorLabel.bringToFront();
    }

    private void hideWarning() {
        hideError();
    }

    /**
     * Acts only when the label is shown, so repeated calls do not replay the slide-out.
     */
    private void hideError() {
        if (mIsErrorLabelVisible) {
            mIsErrorLabelVisible = false;
            mErrorLabel.startAnimation(sErrorOut);
            mErrorLabel.setText("");
        }
    }

    /**
     * Opens the keyboard on the first password field after 200 ms and focuses that field now. If
     * the field takes focus, the password rules are shown as a warning.
     */
    private void ready() {
        mPasswordInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mPasswordInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
        mPasswordInput.requestFocus();
        if (mPasswordInput.hasFocus()) {
            this.showWarning(L.get("features//userprofile//label//lbl_password_info"));
        }
    }

    private void resetInputColoring() {
        mPasswordLabel.setTextColor(mColors.getFontColor());
        mConfirmPwLabel.setTextColor(mColors.getFontColor());
    }

    /**
     * After one second, clears the back stack and replaces the main view with the splash screen
     * and then with the login screen in one transaction, so login ends up on screen. Assumes
     * mTimer is set, which holds only between onResume and onPause.
     */
    private void redirect() {
        mTimerTaskRedirect = new TimerTask() {
            @Override
            public void run() {
                mViewController.clearBackStack();
                Fragment splashscreenGlobalFragment = new SplashscreenGlobalFragment();
                Fragment loginFragment = new LoginFragment();
                mActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainView, splashscreenGlobalFragment)
                        .replace(R.id.mainView, loginFragment)
                        .setCustomAnimations(REDIRECT_ANIMATIONS[0], REDIRECT_ANIMATIONS[1], REDIRECT_ANIMATIONS[2], REDIRECT_ANIMATIONS[3])
                        .addToBackStack(loginFragment.getClass().getName())
                        .commit();
            }
        };
        mTimer.schedule(mTimerTaskRedirect, 1000);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // A fresh timer is needed each time, because onPause cancels the old one and a cancelled
        // Timer cannot schedule again.
        mTimer = new Timer();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // Pending keyboard and redirect tasks are cancelled, so no navigation fires while the
        // screen is paused.
        if (mTimerTaskHideKeyboard != null) {
            mTimerTaskHideKeyboard.cancel();
        }
        if (mTimerTaskRedirect != null) {
            mTimerTaskRedirect.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            // Nulling the timer makes keyboardIsHidden skip scheduling until onResume creates a
            // new one.
            mTimer = null;
        }
        hideError();
        hideSmallSpinner();
        hideFullScreenIndicator();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("token", TOKEN);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Runs one initialisation step per execute call, chosen by the single enum argument. The view
     * step hands its UI work to the main thread, while the other steps set their flag directly.
     */
    private class CResetPasswordBackgroundTasks extends AsyncTask<eBackgroundTask, Void, eBackgroundTask> {

        @Override
        protected eBackgroundTask doInBackground(eBackgroundTask... params) {

            switch (params[0]) {
                case view:
                    if (initViewElements()) {
                        runOnUiThread(eBackgroundTaskResponse.viewSuccess, "");
                    }
                    break;

                case animation:
                    if (initAnimations()) {
                        sInitStatus.put(eBackgroundTask.animation, true);
                    }
                    break;

                case listener:
                    if (initListener()) {
                        sInitStatus.put(eBackgroundTask.listener, true);
                    }
                    break;
                default:
                    return params[0];
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(eBackgroundTask tasks) {
            super.onPostExecute(tasks);

            // Returns early while any flag is still false, so ready() runs only from a task that
            // finishes after all three flags are set.
            for (boolean current : sInitStatus.values()) {
                if (!current) {
                    return;
                }
            }

            hideError();
            hideSmallSpinner();
            ready();
        }
    }

    @Override
    public String getName() {
        // No name is kept, so this always returns null.
        return null;
    }

    /**
     * Ignores the given name.
     */
    @Override
    public void setName(String mName) {

    }

    /**
     * Waits out the rest of the one-second minimum and then posts resetSuccess. The argument is
     * the elapsed request time in milliseconds.
     */
    private class AsyncTimer extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            // The caller passes a Long below 1000, so the delay computed below is always positive.
            long timeOfReq = (long) params[0];
            Timer defaultTimer = new Timer();
            TimerTask defaultTimerTask = new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(eBackgroundTaskResponse.resetSuccess, L.get("features//setpassword//label//lbl_password_resetted"));
                        }
                    });
                }
            };
            // doInBackground returns at once. The separate Timer's thread fires the task after
            // 1000 minus the elapsed time, and the task then posts to the UI thread.
            defaultTimer.schedule(defaultTimerTask, 1000 - timeOfReq);
            return null;
        }
    }
}
