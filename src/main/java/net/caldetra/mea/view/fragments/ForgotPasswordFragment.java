/*
 * Shows a screen where the user enters an email address to request a password reset, and reports
 * the outcome in a label that slides in from above. onStart launches three AsyncTasks that find
 * the views, build the slide animations and create the listeners, and each one records its success
 * in the static sInitStatus map. When a task finishes and finds every flag true, it attaches the
 * reset listener, hides the spinner and focuses the input. The click listener checks the address
 * and sends a ForgotPasswordRequest, whose notifier posts results back through runOnUiThread.
 * After a success, hiding the keyboard leads to a timed pop of the back stack, using a Timer that
 * onPause cancels and onResume recreates.
 */
package net.caldetra.mea.view.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.ForgotPasswordResultNotifier;
import net.caldetra.mea.interfaces.HideKeyNotifier;
import net.caldetra.mea.interfaces.MultiPurposeChangeListener;
import net.caldetra.mea.network.request.ForgotPasswordRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SupportMailer;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class ForgotPasswordFragment extends MeaFragment implements MultiPurposeChangeListener {

    /**
     * Names the three setup jobs. Each one is run by its own CForgotPasswordBackgroundTasks and
     * has a completion flag in sInitStatus.
     */
    private enum eBackgroundTask {
        listener,
        view,
        animation
    }

    /**
     * Selects which UI branch runOnUiThread takes.
     */
    private enum eBackgroundTaskResponse {
        networkFail,
        viewSuccess,
        resetFailed,
        resetSuccess
    }

    /**
     * Duration in milliseconds of both error label slide animations.
     */
    private static final int ANIMATION_DURATION = 200;

    private static final String TAG = "ForgotPasswordFragment";

    // Views

    private View mForgotPasswordLayout;
    /**
     * mLabel, mInput, mInfo and mResetButton stay null until the view task's initViewElements has
     * run.
     */
    private MeaRegularTextView mLabel;
    private MeaRegularEditText mInput;
    private MeaRegularTextView mInfo;
    private MeaButton mResetButton;
    private MeaRegularTextView mErrorLabel;

    // Listener

    private View.OnClickListener mResetButtonListener;
    /**
     * Receives the outcome of ForgotPasswordRequest and turns each outcome into a runOnUiThread
     * call.
     */
    private ForgotPasswordResultNotifier mResetNotifier;
    /**
     * Called after the keyboard is hidden by the back button or after a successful reset, and
     * starts the route off the screen.
     */
    private HideKeyNotifier mKeyboardHiddenNotifier;

    // Flags to ensure forbid multiple clicks

    private boolean mAlreadyLeaving = false;
    /**
     * Tracks whether the error label has slid in, so showError and hideError only animate when the
     * state actually changes.
     */
    private boolean mIsErrorLabelVisible = false;
    /**
     * Set by resetSuccess. It makes the keyboard-hidden callback take the delayed redirect(false)
     * route instead of popping at once.
     */
    private boolean mResetingSuccess = false;

    // Timer

    private Timer mTimer;
    /**
     * Both tasks are kept so onPause can cancel them before they fire on a fragment that has gone.
     */
    private TimerTask mTimerTaskRedirect;
    private TimerTask mTimerTaskHideKeyboard;

    // Animations

    private static TranslateAnimation sErrorIn;
    /**
     * Static and shared by all instances. They are rebuilt by initAnimations each time onStart
     * runs.
     */
    private static TranslateAnimation sErrorOut;

    // Async backround tasks and initialization

    private static HashMap<eBackgroundTask, Boolean> sInitStatus = new HashMap<>(eBackgroundTask.values().length);

    // Properties to record reset password long lasting

    private static long sReqStart;

    /**
     * Resets all three setup flags to false, because the map is static and would otherwise keep
     * true values from an earlier instance. The window is set to resize when the soft keyboard
     * shows, so the form stays visible above it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        sInitStatus.put(eBackgroundTask.listener, false);
        sInitStatus.put(eBackgroundTask.view, false);
        sInitStatus.put(eBackgroundTask.animation, false);

        mTimer = new Timer();

        mActivity.getWindow()
                .setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        mForgotPasswordLayout = inflater.inflate(R.layout.forgot_password, container, false);
        mForgotPasswordLayout.setBackgroundColor(this.mColors.getLighterBackgroundColor());

        // On tablets the logo area gets the normal background colour, set apart from the lighter
        // page background.
        if (Utils.isTablet(mActivity)) {

            if (Utils.isTablet(mActivity)) {
                mForgotPasswordLayout.findViewById(R.id.appLogoLayout).setBackgroundColor(mColors.getBackgroundColor());
                mForgotPasswordLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
            }

        }

        return mForgotPasswordLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        super.onStart();

        // The spinner stays visible until onPostExecute finds all setup flags true and hides it.
        showSmallSpinner();
        disableMenuButton();

        enableRightMultiPurposeButton(R.drawable.questions, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening the support mailer can throw NameNotFoundException. It is only printed,
                // so the button then does nothing visible.
                try {
                    new SupportMailer(mActivity, TAG);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });

        setTitle(L.get("features//forgotpassword//navigation//nav_item_title"));

        mPiwikTracker.trackScreenView("forgot-password", null, mActivity.getApplicationContext());

        initAction();

        // The label is kept VISIBLE but has empty text, and is pushed up by a negative top margin
        // of one title bar height. It only comes into view through the sErrorIn animation.
        mErrorLabel = (MeaRegularTextView) mForgotPasswordLayout.findViewById(R.id.errorText);
        mErrorLabel.setBackgroundColor(getResources().getColor(R.color.failColor));
        mErrorLabel.setText("");
        mErrorLabel.setTextColor(getResources().getColor(android.R.color.white));
        mErrorLabel.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mErrorLabel.getLayoutParams();
        float titleBarHeight = getResources().getDimension(R.dimen.titleBarHeight);

        params.setMargins(0, (int) -titleBarHeight, 0, 0);

        mErrorLabel.setLayoutParams(params);

        /*
         * Init stuff
         */

        new CForgotPasswordBackgroundTasks().execute(eBackgroundTask.animation);
        // The three tasks run separately. Their order of completion is not fixed, which is why
        // onPostExecute checks all flags rather than trusting the last task.
        new CForgotPasswordBackgroundTasks().execute(eBackgroundTask.view);
        new CForgotPasswordBackgroundTasks().execute(eBackgroundTask.listener);

    }

    /**
     * Runs one setup job per execute call, chosen by the first parameter, and returns that same
     * job to onPostExecute. A job that fails leaves its flag false, so setup never completes.
     */
    private class CForgotPasswordBackgroundTasks extends AsyncTask<eBackgroundTask, Void, eBackgroundTask> {

        @Override
        protected eBackgroundTask doInBackground(eBackgroundTask... params) {

            switch (params[0]) {
                // The views are looked up here, but their attributes are set on the UI thread
                // through viewSuccess. setViewAttributes sets the view flag there, not in this
                // method.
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
        protected void onPostExecute(eBackgroundTask tasks) {

            super.onPostExecute(tasks);

            // Runs after each task. If any flag is still false it returns at once. Only a run that
            // finds all three true wires the button, clears any error, hides the spinner and
            // focuses the input.
            for (Boolean cur : sInitStatus.values()) {

                if (!cur) {
                    return;
                }

            }

            mResetButton.setOnClickListener(mResetButtonListener);
            hideError();
            hideSmallSpinner();
            ready();

        }

    }

    /**
     * Builds slides that move by twice the title bar height. With a bar height of 56 px, the label
     * laid out at -56 moves in from a y offset of -56 to +56, ending at 0; sErrorOut reverses
     * this. setFillAfter keeps the label at the end position after the animation. Returns false if
     * the resource lookup or construction throws.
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
     * Only casts the found views into fields. A missing id gives null without an exception, while
     * a wrong view type throws ClassCastException and leaves the result false.
     */
    private boolean initViewElements() {

        boolean result = false;

        try {

            mLabel = (MeaRegularTextView) mForgotPasswordLayout.findViewById(R.id.forgotPasswordLabel);
            mInput = (MeaRegularEditText) mForgotPasswordLayout.findViewById(R.id.forgotPasswordInput);
            mInfo = (MeaRegularTextView) mForgotPasswordLayout.findViewById(R.id.forgotPasswordInfo);
            mResetButton = (MeaButton) mForgotPasswordLayout.findViewById(R.id.forgotPasswordReset);

            result = true;

        } catch (Exception e) {}

        return result;

    }

    private boolean initListener() {

        boolean result = false;

        try {

            mResetNotifier = new ForgotPasswordResultNotifier() {

                @Override
                public void resetFailed(int status) {

                    switch (status) {

                        case 400:

                            runOnUiThread(eBackgroundTaskResponse.resetFailed, L.get("generalui//alert//alertmessage//alert_msg_bad_request"));

                            break;

                        case 404:

                            runOnUiThread(eBackgroundTaskResponse.resetFailed, L.get("features//forgotpassword//alert//alertmessage//alert_msg_email_not_found"));

                            break;

                        case 500:

                            runOnUiThread(eBackgroundTaskResponse.resetFailed, L.get("generalui//alert//alertmessage//alert_msg_server_error"));

                            break;

                        default:

                            runOnUiThread(eBackgroundTaskResponse.resetFailed, L.get("generalui//alert//alertmessage//alert_msg_server_error"));

                            break;

                    }

                }

                @Override
                public void resetSuccess() {

                    mResetingSuccess = true;

                    long timeOfReq =(System.currentTimeMillis() - sReqStart);

                    if(timeOfReq < 1000) {

                        new ForgotPasswordFragment.AsyncTimer().execute(timeOfReq);

                    } else {

                        runOnUiThread(eBackgroundTaskResponse.resetSuccess, L.get("features//forgotpassword//alert//alertmessage//alert_msg_password_resetted"));

                    }

                }

                @Override
                public void noConnection(String msg) {

                    runOnUiThread(eBackgroundTaskResponse.resetFailed, msg);

                }

            };

            mKeyboardHiddenNotifier = new HideKeyNotifier() {

                @Override
                public void keyboardIsHidden() {

                    mAlreadyLeaving = true;

                    mTimerTaskHideKeyboard = new TimerTask() {

                        @Override
                        public void run() {

                            if(mResetingSuccess) {
                                redirect(false);
                            } else {
                                redirect(true);
                            }

                        }

                    };

                    if (mTimer != null) {
                        mTimer.schedule(mTimerTaskHideKeyboard, 30);
                    }

                }

            };

            mResetButtonListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    resetInputColoring();

                    hideError();

                    String mail = mInput.getText().toString().trim();

                    if (mail.isEmpty()) {

                        runOnUiThread(eBackgroundTaskResponse.resetFailed, L.get("features//login//label//msg_no_email_provided"));

                    } else if (!Utils.validateEmail(mail)) {

                        runOnUiThread(eBackgroundTaskResponse.resetFailed, L.get("features//login//label//msg_no_valid_email"));

                    } else {

                        disableAction();
                        showFullIndicator("");

                        sReqStart = System.currentTimeMillis();

                        sendPasswordRequest(mail);

                    }

                }

            };

            result = true;

        } catch (Exception e) {}

        return result;

    }

    /**
     * Each attempt creates a new ForgotPasswordRequest with the same notifier. When the request
     * reports that it was interrupted, the same address is sent again with a new request.
     */
    private void sendPasswordRequest(final String mail) {
        new ForgotPasswordRequest(mResetNotifier) {
            @Override
            protected void interrupted() {
                sendPasswordRequest(mail);
            }
        }.execute(mail);
    }

    /**
     * Must run on the UI thread, after initViewElements has set the fields. The view flag is set
     * only when no exception is thrown, so any failure here keeps setup from completing.
     */
    private boolean setViewAttributes() {

        boolean result = true;

        try {

            mLabel.setText(L.get("features//userprofile//label//lbl_email"));
            mInput.setHint(L.get("features//forgotpassword//label//lbl_placeholder_mail"));
            mInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mInfo.setText(L.get("features//forgotpassword//label//lbl_forgotpassword"));
            mInfo.setTextColor(mColors.getLighterFontColor());
            mResetButton.setText(L.get("features//forgotpassword//button//btn_send"));
            mResetButton.setOnClickListener(mResetButtonListener);

            if (Utils.isTablet(mActivity)) {
                getView().findViewById(R.id.forgotPasswordAppLogo).bringToFront();
            }

        } catch (Exception e) {

            return false;

        }

        sInitStatus.put(eBackgroundTask.view, true);

        return result;

    }

    /**
     * Moves every result onto the UI thread, because the notifier and the setup tasks may call it
     * from background threads. extraMsg becomes the label text.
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

                        break;

                    case resetSuccess:

                        // The label background switches to the success colour before the message
                        // slides in. Hiding the keyboard then starts the delayed exit through
                        // mKeyboardHiddenNotifier.
                        mErrorLabel.setBackgroundColor(getResources().getColor(R.color.successColor));

                        hideFullScreenIndicator();
                        showError(extraMsg);

                        Utils.hideKeyboardNotify(getView(), mActivity, mKeyboardHiddenNotifier);

                    case resetFailed:

                        // Restores the back button that disableAction had made a no-op.
                        initAction();
                        hideFullScreenIndicator();
                        showError(extraMsg);

                        break;

                    case viewSuccess:

                        setViewAttributes();

                        break;

                    default:

                        break;

                }

            }

        });

    }

    /**
     * If the label is hidden, it sets the text and slides the label in. If it is already shown,
     * only a non-empty message replaces the text. bringToFront keeps the label above the other
     * views in the layout.
     */
    private void showError(String errorMsg) {

        if (!this.mIsErrorLabelVisible) {

            this.mIsErrorLabelVisible = true;

            mErrorLabel.setText(errorMsg);
            mErrorLabel.startAnimation(sErrorIn);

        } else if (!errorMsg.isEmpty()) {

            mErrorLabel.setText(errorMsg);

        }

        mErrorLabel.bringToFront();

    }

    private void hideError() {

        if (this.mIsErrorLabelVisible) {

            mIsErrorLabelVisible = false;

            mErrorLabel.startAnimation(sErrorOut);
            mErrorLabel.setText("");

        }

    }

    /**
     * Focuses the input at once, but opens the soft keyboard 200 ms later through a post on the
     * input view.
     */
    private void ready() {

        mInput.postDelayed(new Runnable() {

            @Override
            public void run() {

                InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mInput, 1);

            }

        }, 200);

        mInput.setFocusableInTouchMode(true);
        mInput.requestFocus();

    }

    /**
     * true pops the back stack at once. false waits 1000 ms on mTimer so the success message can
     * be read first, and does nothing if mTimer was cleared by onPause.
     */
    private void redirect(boolean leaving) {

        if(leaving) {

            mActivity.getSupportFragmentManager().popBackStack();

        } else {

            if (mTimer != null) {
                mTimerTaskRedirect = new TimerTask() {

                    @Override
                    public void run() {

                        mActivity.getSupportFragmentManager().popBackStack();

                    }

                };
                mTimer.schedule(mTimerTaskRedirect, 1000);
            }

        }

    }

    private void resetInputColoring() {

        mLabel.setTextColor(getResources().getColor(R.color.black));

    }

    /**
     * Cancels both pending tasks and the Timer, then sets mTimer to null. The null checks
     * elsewhere rely on this to skip scheduling until onResume creates a new Timer.
     */
    @Override
    public void onPause() {

    	Log.d(TAG, "onPause");

		if (mTimerTaskHideKeyboard != null) {
			mTimerTaskHideKeyboard.cancel();
		}

		if (mTimerTaskRedirect != null) {
			mTimerTaskRedirect.cancel();
		}

		if (mTimer != null) {

			mTimer.cancel();
			mTimer.purge();
			mTimer = null;

		}

		this.hideError();

        hideSmallSpinner();
        hideFullScreenIndicator();

		super.onPause();

	}

	@Override
	public void onDestroyView() {

		Log.d(TAG, "onDestroy");

		super.onDestroyView();

	}

	@Override
	public void onResume() {

		Log.d(TAG, "onResume");

		super.onResume();

		// A cancelled Timer cannot take new tasks, so a new one is needed each time the fragment
		// resumes.
		mTimer = new Timer();

	}


    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }

    /**
     * The back button hides the keyboard and leaves through mKeyboardHiddenNotifier. It is ignored
     * once mAlreadyLeaving is set.
     */
    @Override
    public void initAction() {

        enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!mAlreadyLeaving) {

                    Utils.hideKeyboardNotify(getView(), mActivity, mKeyboardHiddenNotifier);

                }

            }

        });

    }

    /**
     * Puts an empty listener on the back button, so pressing back has no effect while a reset
     * request is pending.
     */
    @Override
    public void disableAction() {

        enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });

    }

    /**
     * Waits 1000 minus the elapsed request time in milliseconds on its own Timer, then posts the
     * success message to the UI thread. params[0] must be a Long.
     */
    private class AsyncTimer extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {

            long timeOfReq = (Long) params[0];
            Timer defaultTimer;
            TimerTask defaultTimerTask;

            defaultTimer = new Timer();
            defaultTimerTask = new TimerTask() {
                @Override
                public void run() {

                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            runOnUiThread(eBackgroundTaskResponse.resetSuccess, L.get("features//forgotpassword//alert//alertmessage//alert_msg_password_resetted"));

                        }

                    });

                }
            };

            defaultTimer.schedule(defaultTimerTask, 1000 - timeOfReq);

            return null;
        }

    }

}
