/*
 * Drives the login screen. It builds its views, error-banner animations and listeners on three
 * background tasks, checks the typed mail and password, sends a login request, and then leaves the
 * screen for one of four places. Every exit takes one path: a caller sets sExitPoint and hides the
 * soft keyboard through mKeyboardHiddenNotifier, and that notifier's callback switches on
 * sExitPoint after a 30 ms delay. A successful login stores the session and credentials and asks
 * the network controller for the convention; onNetworkTaskFinished then marks the convention exit.
 * The error banner waits above the screen and slides in or out through showError and hideError.
 */
package net.caldetra.mea.view.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.interfaces.HideKeyNotifier;
import net.caldetra.mea.interfaces.LoginRequestResultNotifier;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.network.request.LoginRequest;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SupportMailer;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Registered as network listener and back button listener only between onStart and onPause, so
 * callbacks from either stop once the fragment is paused.
 */
public class LoginFragment extends MeaFragment implements NetworkControllerListener, BackButtonListener {
    private static final String TAG = LoginFragment.class.getSimpleName();
    private static final int ANIMATION_DURATION = 200;
    /**
     * Static map shared by all instances. onPostExecute of each background task checks it, and the
     * screen becomes ready only once all three entries are true, which is why onCreate sets each
     * one back to false for every new instance.
     */
    private static HashMap<eBackgroundTask, Boolean> sInitStatus = new HashMap<>(eBackgroundTask.values().length);
    /**
     * Built by initAnimations and reused by showError and hideError; both keep their end position
     * through setFillAfter.
     */
    private static TranslateAnimation sErrorIn;
    private static TranslateAnimation sErrorOut;
    private static SessionController sSessionController = SessionController.getInstance();
    /**
     * Set from the login response and read later by redirect to choose between the profile setup
     * screen and entering the convention.
     */
    private static boolean sIsSetupComplete = false;
    /**
     * Time in milliseconds when the last login request was sent; the convention exit uses it to
     * hold the redirect until at least one second has passed.
     */
    private static long sReqStart;

    private MeaRegularTextView mMailLabel;
    private MeaRegularEditText mMailInputField;
    private MeaRegularTextView mPasswordLabel;
    private MeaRegularEditText mPasswordInputField;
    private MeaRegularTextView mForgotPasswordLabel;
    private MeaRegularTextView mShowPasswordLabel;
    private MeaIconImageView mShowPasswordIcon;
    /**
     * True while the password is shown in clear text; each tap on the show-password area flips it.
     */
    private boolean mEyeButtonWasPressed = false;
    /**
     * Guards showError and hideError so the slide animations run only on a real change between
     * hidden and shown.
     */
    private boolean mIsErrorLabelVisible = false;
    /**
     * Read from the "fromConvention" argument; decides how the splash exit rebuilds the back
     * stack.
     */
    private boolean mFromConvention = false;
    private MeaButton mLoginButton;
    private MeaRegularTextView mErrorLabel;
    private View mLoginLayout;

    private HideKeyNotifier mKeyboardHiddenNotifier;
    private LoginRequestResultNotifier mLoginReqNotifier;

    /**
     * Despite the prefix this belongs to the instance. It starts as splash and is overwritten by
     * the forgot-password link, the back buttons, an expired password or a finished convention
     * request, just before the keyboard is hidden to start the exit.
     */
    private eExitPoints sExitPoint = eExitPoints.splash;


    private View.OnClickListener mLoginButtonListener;
    private View.OnClickListener mShowPwAreaListener;
    private View.OnClickListener mForgotPwButtonListener;
    /**
     * Mail address taken from a deep link sub-route. When it is not empty it fills the mail field
     * and makes ready show a notice. onDestroyView clears it.
     */
    private String tempMail = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        sInitStatus.put(eBackgroundTask.view, false);
        sInitStatus.put(eBackgroundTask.animation, false);
        sInitStatus.put(eBackgroundTask.listener, false);
        // Resize mode lets the layout shrink above the soft keyboard instead of being covered by
        // it.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLoginLayout = inflater.inflate(R.layout.login, container, false);
        mLoginLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        // On tablets the logo area gets the darker background while the rest keeps the lighter
        // one.
        if (Utils.isTablet(mActivity)) {
            mLoginLayout.findViewById(R.id.loginAppLogoLayout).setBackgroundColor(mColors.getBackgroundColor());
            mLoginLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        }

        return mLoginLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        showSmallSpinner();
        disableMenuButton();

        // The right button only constructs a SupportMailer; a NameNotFoundException from the
        // package lookup is printed and the tap does nothing more.
        enableRightMultiPurposeButton(R.drawable.questions, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SupportMailer logUpMailer = new SupportMailer(mActivity, TAG);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        mNetworkController.addNetworkListener(this);
        setTitle(L.get("generalui//navigation//nav_item_title_login"));
        mPiwikTracker.trackScreenView("login", null, mActivity.getApplicationContext());
        // Installs the title bar back button, which leads to the splash exit.
        initBackButtonAction();
        mErrorLabel = (MeaRegularTextView) mLoginLayout.findViewById(R.id.errorText);
        mErrorLabel.setBackgroundColor(getResources().getColor(R.color.failColor));
        mErrorLabel.setText("");
        mErrorLabel.setTextColor(getResources().getColor(android.R.color.white));
        mErrorLabel.setVisibility(View.VISIBLE);

        // Pulls the banner up by one title bar height so it starts out of sight, and sErrorIn then
        // moves it down. With a 48 px title bar the label's layout top is at -48; the
        // in-animation's delta runs from -48 to +48, so the banner is drawn from -96 down to 0 and
        // stays there.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mErrorLabel.getLayoutParams();
        float titleBarHeight = getResources().getDimension(R.dimen.titleBarHeight);
        params.setMargins(0, (int) -titleBarHeight, 0, 0);
        mErrorLabel.setLayoutParams(params);

        Bundle args = getArguments();
        if (args != null) {
            mFromConvention = args.getBoolean("fromConvention");
        }

        mActivity.setBackButtonListener(this);
        mColors.updateMainColors();


        // execute() puts the three tasks on AsyncTask's default serial executor, so they run one
        // after another in this order. initListener has therefore built the listener fields before
        // the view task posts setViewAttributes, which attaches them.
        new CLoginBackgroundTasks().execute(eBackgroundTask.animation);
        new CLoginBackgroundTasks().execute(eBackgroundTask.listener);
        new CLoginBackgroundTasks().execute(eBackgroundTask.view);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        hideError();
        hideSmallSpinner();
        // Stops running network tasks and unregisters both listeners, so a reply that arrives
        // after the fragment leaves the foreground does not start an exit; onStart registers them
        // again.
        mNetworkController.killAll();
        mNetworkController.removeNetworkListener(this);
        mActivity.removeBackButtonListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Drops the deep-link address so a later view of this fragment does not prefill it or show
        // the changed-mail notice.
        tempMail = "";
        super.onDestroyView();
    }

/* *************************************************** */
/* ******************* INITIALIZING ****************** */
/* *************************************************** */

    private boolean setViewAttributes() {
        // Runs on the main thread through runOnUiThread(viewSuccess) after initViewElements has
        // found the views. It fills in localized texts and hints, sets input types and attaches
        // the listeners. Any exception returns false before the view flag in sInitStatus is set,
        // so the screen never reaches ready.
        boolean success = true;
        try {
            mMailLabel.setText(L.get("features//userprofile//label//lbl_email"));
            mMailInputField.setHint(L.get("features//login//label//lbl_placeholder_email"));
            mMailInputField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // The field is filled only when a deep link supplied an address.
            if (Utils.hasContent(tempMail)) {
                mMailInputField.setText(tempMail);
            }

            mPasswordLabel.setText(L.get("features//userprofile//label//lbl_password"));
            mPasswordInputField.setHint(L.get("features//UserProfile//Label//lbl_password_placeholder"));
            mPasswordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // A password input type changes the field's typeface, so the mail field's typeface is
            // copied to keep both fields alike.
            mPasswordInputField.setTypeface(mMailInputField.getTypeface());

            mForgotPasswordLabel.setText(L.get("GeneralUI//Button//btn_forgot_password"));
            mForgotPasswordLabel.disableColorChange();
            mForgotPasswordLabel.setOnClickListener(mForgotPwButtonListener);

            // The forgot-password link is removed from the layout when global preferences turn off
            // password recovery.
            if (!mGlobalPreferences.getRecoverPWEnabled()) {
                mForgotPasswordLabel.setVisibility(View.GONE);
            }

            mShowPasswordLabel.setText(L.get("features//userprofile//label//lbl_show_password"));
            // The listener sits on the whole show-password row, so tapping either the icon or the
            // label toggles the password.
            mLoginLayout.findViewById(R.id.loginShowPWLayout).setOnClickListener(mShowPwAreaListener);

            mLoginButton.setText(L.get("features//login//button//btn_login"));
            mLoginButton.setOnClickListener(mLoginButtonListener);

            if (Utils.isTablet(mActivity)) {
                mLoginLayout.findViewById(R.id.loginAppLogo).bringToFront();
            }
        } catch (Exception e) {
            return false;
        }
        sInitStatus.put(eBackgroundTask.view, true);
        return success;
    }

    /**
     * Looks up the view references in the inflated layout on the view background task; returns
     * true only if no lookup or cast threw.
     */
    private boolean initViewElements() {
        boolean success = false;
        try {
            mMailLabel = (MeaRegularTextView) mLoginLayout.findViewById(R.id.loginMailLabel);
            mMailInputField = (MeaRegularEditText) mLoginLayout.findViewById(R.id.loginMailInput);

            mPasswordLabel = (MeaRegularTextView) mLoginLayout.findViewById(R.id.loginPasswordLabel);
            mPasswordInputField = (MeaRegularEditText) mLoginLayout.findViewById(R.id.loginPasswordInput);

            mForgotPasswordLabel = (MeaRegularTextView) mLoginLayout.findViewById(R.id.loginForgotPassword);

            mShowPasswordLabel = (MeaRegularTextView) mLoginLayout.findViewById(R.id.loginShowPWText);
            mShowPasswordIcon = (MeaIconImageView) mLoginLayout.findViewById(R.id.loginEye);

            mLoginButton = (MeaButton) mLoginLayout.findViewById(R.id.loginButton);

            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Creates both banner slides over one title bar height h, 200 ms each. sErrorIn moves from -h
     * to +h and sErrorOut from +h to -h, the exact reverse, so the banner ends where it started.
     * The results go into static fields, so the last instance to run this overwrites them.
     */
    private boolean initAnimations() {
        boolean success = true;
        try {
            float titleBarHeight = getResources().getDimension(R.dimen.titleBarHeight);

            sErrorIn = new TranslateAnimation(0, 0, -titleBarHeight, titleBarHeight);
            sErrorOut = new TranslateAnimation(0, 0, titleBarHeight, -titleBarHeight);
            sErrorIn.setDuration(ANIMATION_DURATION);
            sErrorOut.setDuration(ANIMATION_DURATION);
            sErrorIn.setFillAfter(true);
            sErrorOut.setFillAfter(true);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Builds the keyboard-hidden notifier that carries out the exits, the login result notifier
     * and the three click listeners, and stores each in a field. Returns false if any construction
     * threw; the listener flag then stays false and ready is never called.
     */
    private boolean initListener() {
        boolean success = false;
        try {
            mKeyboardHiddenNotifier = new HideKeyNotifier() {
                @Override
                public void keyboardIsHidden() {
                    // The 30 ms delay gives the keyboard time to close before the fragment is
                    // replaced.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideFullScreenIndicator();
                            // Each case is one exit. sExitPoint must be set before the keyboard is
                            // hidden, because this callback only reads it.
                            switch (sExitPoint) {
                                case password:
                                    mViewController.changeFragment(new ForgotPasswordFragment(), true, true);
                                    break;
                                case convention:

                                    // Example: if the convention reply arrives 350 ms after the
                                    // request, AsyncTimer waits the remaining 650 ms; if it
                                    // arrives after 1200 ms, redirect runs at once.
                                    long timeOfReq = System.currentTimeMillis() - sReqStart;
                                    if (timeOfReq < 1000) {
                                        // redirect no earlier than one second after the request started
                                        new AsyncTimer().execute(timeOfReq);
                                    } else {
                                        redirect();
                                    }

                                    break;
                                case splash:
                                    // On a normal entry, a splash fragment that is already in the
                                    // fragment manager is reached by popping the back stack;
                                    // otherwise a new one is added with "leaved" set.
                                    if (!mFromConvention) {
                                        boolean equal = false;
                                        if (getFragmentManager() != null) {
                                            for (Fragment f : getFragmentManager().getFragments()) {
                                                if (f != null) {
                                                    if (f instanceof SplashscreenGlobalFragment) {
                                                        getFragmentManager().popBackStack();
                                                        equal = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        if (!equal) {
                                            SplashscreenGlobalFragment sp = new SplashscreenGlobalFragment();
                                            Bundle args = new Bundle();
                                            args.putBoolean("leaved", true);
                                            sp.setArguments(args);
                                            mViewController.changeFragment(sp, false, true, true);
                                        }
                                    } else {
                                        // On an entry from a convention, the whole back stack is
                                        // cleared and a fresh splash screen replaces it.
                                        mViewController.clearBackStack();
                                        mViewController.changeFragment(new SplashscreenGlobalFragment(), false, true, true);
                                    }
                                    break;
                                case profileSetup:
                                    Log.e(TAG, "profileSetup Exitpoint triggered");
                                    // An expired password leaves through this deep link instead of
                                    // the normal redirect.
                                    String link = "net.caldetra.mea.evsw://profile/pw-expired";
                                    mViewController.deepLinkNavigation(link);
                                    break;
                            }
                        }
                    }, 30);
                }
            };

            mLoginReqNotifier = new LoginRequestResultNotifier() {
                @Override
                public void loginSuccess(ProfileResponse loginResponse) {
                    // The session takes the response first. The preferences below then keep the
                    // user logged in and store the trimmed mail and password as typed.
                    sSessionController.login(loginResponse);
                    // When needGlobalSetup is true, redirect later shows the profile setup screen
                    // instead of entering the convention.
                    sIsSetupComplete = !loginResponse.getProfile().needGlobalSetup();

                    MeaUserManager.UserPreferences currentUserPreferences = MeaUserManager.getInstance().getCurrentUserPreferences();
                    currentUserPreferences.setStayLogged(true);
                    currentUserPreferences.setUserEmail(mMailInputField.getText().toString().trim());
                    currentUserPreferences.setUserPassword(mPasswordInputField.getText().toString().trim());

                    // When onExpiredPassword has already set profileSetup, the keyboard is hidden
                    // at once to reach the deep link and no convention is requested; the hiding is
                    // posted to the current activity's UI thread.
                    if (sExitPoint == eExitPoints.profileSetup) {
                        hideFullScreenIndicator();
                        if (mKeyboardHiddenNotifier != null) {
                            Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.hideKeyboardNotify(mLoginLayout, mActivity, mKeyboardHiddenNotifier);
                                }
                            });
                        }
                    } else {
                        // The reply comes back through onNetworkTaskFinished, which sets the
                        // convention exit and hides the keyboard.
                        mNetworkController.handleRequest(EEventType.getConvention);
                    }
                }

                @Override
                public void loginFailed(int errorCode) {
                    // -1, 401 and 500 each show their own message; any other code matches no case,
                    // so nothing on screen changes here.
                    switch (errorCode) {
                        case -1:
                            runOnUiThread(eBackgroundTaskResponse.loginFail, L.get("generalui//alert//alerttitle//alert_title_error"));
                            break;
                        case 401:
                            runOnUiThread(eBackgroundTaskResponse.loginFail, L.get("features//login//alert//alertmessage//alert_msg_invalid_account"));
                            break;
                        case 500:
                            runOnUiThread(eBackgroundTaskResponse.loginFail, L.get("features//login//alert//alertmessage//alert_msg_no_server"));
                            break;
                    }
                }

                @Override
                public void onExpiredPassword() {
                    Log.e(TAG, "onExpiredPassword");
                    // Only records the exit; loginSuccess reads it to skip the convention request.
                    sExitPoint = eExitPoints.profileSetup;
                }

                @Override
                public void noConnection(String message) {
                    // A missing connection is shown with the message the request supplied.
                    runOnUiThread(eBackgroundTaskResponse.loginFail, message);
                }
            };

            mLoginButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        resetInputColoring();
                        hideError();

                        String mail = mMailInputField.getText().toString().trim();
                        String password = mPasswordInputField.getText().toString().trim();

                        // Checks run in order: empty mail, badly formed mail, empty password. The
                        // first failure shows its message and no request is sent.
                        if (mail.isEmpty()) {
                            runOnUiThread(eBackgroundTaskResponse.loginFail, L.get("Features//Login//Label//msg_no_email_provided"));
                        } else if (!mail.isEmpty() && !Utils.validateEmail(mail)) {
                            runOnUiThread(eBackgroundTaskResponse.loginFail, L.get("features//userprofile//alert//alertmessage//alert_msg_email_invalid"));
                        } else if (password.isEmpty()) {
                            runOnUiThread(eBackgroundTaskResponse.loginFail, L.get("Features//Login//Label//msg_no_password_provided"));
                        } else {

                            // The start time is taken just before sending, so the convention exit
                            // can measure the whole round trip.
                            showFullIndicator("");
                            sReqStart = System.currentTimeMillis();
                            sendLoginRequest(mail, password);
                        }
                    } catch (Exception e) {
                    }
                }
            };

            mShowPwAreaListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first and the branch follows the new state: true shows
                    // the password in clear text with the hide label.
                    mEyeButtonWasPressed = !mEyeButtonWasPressed;
                    if (mEyeButtonWasPressed) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mShowPasswordIcon.setBackgroundResource(R.drawable.pw_invisible);
                                mShowPasswordLabel.setText(L.get("features//userprofile//label//lbl_hide_password"));
                                mPasswordInputField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                // The cursor is put back at the end of the text after the input
                                // type changes.
                                mPasswordInputField.setSelection(mPasswordInputField.length());
                            }
                        });
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mShowPasswordIcon.setBackgroundResource(R.drawable.pw_visible);
                                mShowPasswordLabel.setText(L.get("features//userprofile//label//lbl_show_password"));
                                mPasswordInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                // Going back to a password type changes the typeface again, so the
                                // mail field's typeface is restored.
                                mPasswordInputField.setTypeface(mMailInputField.getTypeface());
                                mPasswordInputField.setSelection(mPasswordInputField.length());
                            }
                        });
                    }
                }
            };

            mForgotPwButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before hiding the keyboard so the notifier opens ForgotPasswordFragment.
                    sExitPoint = eExitPoints.password;
                    if (mKeyboardHiddenNotifier != null) {
                        Utils.hideKeyboardNotify(mLoginLayout, mActivity, mKeyboardHiddenNotifier);
                    }
                }
            };

            success = true;
        } catch (Exception e) {
        }
        return success;
    }

/* *************************************************** */
/* ******************* NETWORKING ******************** */
/* *************************************************** */

    private void sendLoginRequest(final String mail, final String password) {
        // The anonymous subclass sends the same mail and password again whenever the request
        // reports it was interrupted.
        LoginRequest loginRequest = new LoginRequest(mLoginReqNotifier) {
            @Override
            protected void interrupted() {
                sendLoginRequest(mail, password);
            }
        };
        loginRequest.execute(mail, password);
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... objects) {
        Log.d(TAG, "onNetworkTaskFinished");
        // Replies are ignored once the activity is gone or destroyed.
        if (mActivity != null) {
            if (!mActivity.isDestroyed()) {
                // Configuration replies are handled by the base fragment.
                if (type == EEventType.getConfiguration) {
                    super.onNetworkTaskFinished(type, objects);
                }

                if (type == EEventType.getConvention) {
                    // An expired-password exit set earlier takes priority over the convention
                    // exit.
                    if (sExitPoint != eExitPoints.profileSetup) {
                        sExitPoint = eExitPoints.convention;
                    }
                }

                // Every finished task type reaches this point, not only the convention. It hides
                // the keyboard, so the notifier runs whatever exit sExitPoint holds.
                if (mKeyboardHiddenNotifier != null) {
                    Utils.hideKeyboardNotify(mLoginLayout, mActivity, mKeyboardHiddenNotifier);
                }
            }
        }
    }

    /**
     * Posts one of three reactions to the main thread, so background tasks and request callbacks
     * can update views. networkFail also hides the small spinner and puts focus back on the
     * layout, viewSuccess fills in the views, and loginFail re-installs the back button action
     * before showing the error.
     */
    private void runOnUiThread(final eBackgroundTaskResponse response, final String extraMsg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (response) {
                    case networkFail:
                        hideSmallSpinner();
                        hideFullScreenIndicator();
                        showError(extraMsg);
                        mLoginLayout.requestFocus();
                        break;
                    case viewSuccess:
                        setViewAttributes();
                        break;
                    case loginFail:
                        initBackButtonAction();
                        hideFullScreenIndicator();
                        showError(extraMsg);
                        break;
                }
            }
        });
    }

/* *************************************************** */
/* ******************* REDIRECTING ******************* */
/* *************************************************** */

    private void redirect() {
        // Last step of the convention exit, on the main thread.
        hideFullScreenIndicator();

        PersonQueries pq = new PersonQueries();
        // Stored person timestamps are deleted before the next screen loads.
        pq.deleteTimestamps();

        // If setup is still pending, the global profile setup screen is added; otherwise the
        // splash background bitmap is dropped and EnterConventionHelper takes over with this
        // fragment.
        if (!sIsSetupComplete) {
            mViewController.addFragment(new ProfileControllerFragment(EProfileViewType.global), false, true, true);
        } else {
            SplashscreenGlobalFragment.mBackgroundBitmapScaled = null;
            new EnterConventionHelper(this);
        }
    }

    /**
     * Waits out the rest of the second after the login request. doInBackground only schedules a
     * Timer for 1000 minus the elapsed milliseconds and returns at once; the timer thread then
     * posts redirect to the UI thread. The elapsed time arrives as a boxed long in params[0].
     */
    private class AsyncTimer extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            long timeOfReq = (long) params[0];
            Timer defaultTimer = new Timer();
            TimerTask defaultTimerTask = new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            redirect();
                        }
                    });
                }
            };
            defaultTimer.schedule(defaultTimerTask, (1000 - timeOfReq));
            return null;
        }
    }


/* *************************************************** */
/* ******************** CALLBACKS ******************** */
/* *************************************************** */

    private void resetInputColoring() {
        // Sets both field labels back to black before a new attempt.
        mMailLabel.setTextColor(getResources().getColor(R.color.black));
        mPasswordLabel.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Makes the screen usable once all setup tasks are done. It focuses the mail field and, 200 ms
     * later, asks for the soft keyboard on it; the focus request below runs before that delayed
     * call.
     */
    private void ready() {
        mMailInputField.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mMailInputField, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

        mMailInputField.setFocusableInTouchMode(true);

        mMailInputField.requestFocus();
        // A deep-link address means the mail changed, so a long toast tells the user.
        if (Utils.hasContent(tempMail)) {
            Toast.makeText(mActivity, L.get("features//userprofile//label//lbl_email_has_changed"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The first call sets the text and slides the banner in. While the banner is already shown, a
     * non-empty message replaces the text without animating again, and an empty one keeps the old
     * text. bringToFront keeps the banner above the other views in either case.
     */
    private void showError(String errorMsg) {

        if (!mIsErrorLabelVisible) {
            mIsErrorLabelVisible = true;
            mErrorLabel.setText(errorMsg);
            mErrorLabel.startAnimation(sErrorIn);
        } else if (!errorMsg.isEmpty()) {
            mErrorLabel.setText(errorMsg);
        }
        mErrorLabel.bringToFront();
    }

    /**
     * Slides the banner out and clears its text only if it is shown, so repeated calls from
     * onPause and the login button do nothing more.
     */
    private void hideError() {
        if (mIsErrorLabelVisible) {
            mIsErrorLabelVisible = false;
            mErrorLabel.startAnimation(sErrorOut);
            mErrorLabel.setText("");
        }
    }


/* *************************************************** */
/* ************** LISTENER AND GETTERS *************** */
/* *************************************************** */

    @Override
    public String getName() {
        // This fragment keeps no name: the getter returns null and the setter below ignores its
        // argument.
        return null;
    }

    @Override
    public void setName(String mName) {
    }



/* *************************************************** */
/* *********** FOR INTERFACES AND HELPERS ************ */
/* *************************************************** */

    private class CLoginBackgroundTasks extends AsyncTask<LoginFragment.eBackgroundTask, Void, LoginFragment.eBackgroundTask> {
        @Override
        protected LoginFragment.eBackgroundTask doInBackground(LoginFragment.eBackgroundTask... params) {
            // Each task runs one initializer and sets its flag in sInitStatus on success. The view
            // task instead posts setViewAttributes, which sets the view flag on the main thread;
            // that post is queued before this task's onPostExecute, so the check there sees it.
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
                    return null;
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(eBackgroundTask task) {
            super.onPostExecute(task);
            // onPostExecute runs after every task. Only a task that finds all three flags true
            // goes on to hide the error and spinner and call ready; if any initializer failed,
            // this point is never reached.
            for (Boolean current : sInitStatus.values()) {
                if (!current) {
                    return;
                }
            }
            hideError();
            hideSmallSpinner();
            ready();
        }
    }



/* *************************************************** */
/* ********************* UTILS ********************* */
/* *************************************************** */

    private void initBackButtonAction() {
        // Both the title bar back button and the hardware back button set the splash exit and hide
        // the keyboard, which leads to the splash screen.
        enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sExitPoint = eExitPoints.splash;
                if (mKeyboardHiddenNotifier != null) {
                    Utils.hideKeyboardNotify(mLoginLayout, mActivity, mKeyboardHiddenNotifier);
                }
            }
        });
    }

    @Override
    public void backButtonPressed() {
        sExitPoint = eExitPoints.splash;
        if (mKeyboardHiddenNotifier != null) {
            Utils.hideKeyboardNotify(mLoginLayout, mActivity, mKeyboardHiddenNotifier);
        }
    }

    @Override
    public boolean initDeepLinkParams(String subRoute) {
        // Takes the mail from the second "/"-separated segment of the sub-route: "first/second"
        // gives tempMail "second". A route with no "/" throws on index 1 and returns false, while
        // a null or empty route needs no parameters and returns true.
        if (subRoute != null && !subRoute.isEmpty()) {
            boolean successful = true;
            try {
                tempMail = subRoute.split("/")[1];
                return successful;
            } catch (Exception e) {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Where the keyboard-hidden callback sends the user: the forgot-password screen, the splash
     * screen, the convention redirect or the expired-password deep link.
     */
    private enum eExitPoints {password, splash, convention, profileSetup}

    private enum eBackgroundTaskResponse {networkFail, viewSuccess, loginFail}

    /**
     * One background initializer each; these keys index sInitStatus.
     */
    private enum eBackgroundTask {listener, view, animation}
}
