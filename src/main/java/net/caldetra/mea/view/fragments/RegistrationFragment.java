/*
 * Lets a user register with an e-mail address and sends it to the backend as a registration
 * request. onStart sets up the title bar buttons, the e-mail input and the send button; sending
 * first checks connectivity and the input, then runs a RegistrationRequest whose status code picks
 * the banner message. A successful registration pops this fragment off the back stack after two
 * seconds through mHandler and mRunnable, which onDestroyView cancels. showError and hideError
 * slide one coloured banner in and out from under the title bar for both failure and success
 * messages.
 */
package net.caldetra.mea.view.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.model.entity.register.User;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.RegistrationRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SupportMailer;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 *  A fragment to register for the rest api for access to the backend hosting
 */
public class RegistrationFragment extends MeaFragment {


    /**
     * Static, so the name set through setName is shared by every instance of this fragment.
     */
    private static String mName;
    private static final String TAG = "RegistrationFragment";
    private View mLayout;

    /**
     * Selects the title bar behaviour in onStart: true gives a custom back button that hides the
     * keyboard before popping, false uses the base class back button.
     */
    private boolean mIsGlobal = false;

    public RegistrationFragment() {

    }
    public RegistrationFragment(boolean pIsGlobal) {
        mIsGlobal = pIsGlobal;
    }

    private DialogInterface.OnClickListener mRegistrationSuccessListener;

    private MeaRegularTextView mErrorLabel;
    private MeaRegularTextView mEmailLabel;
    private MeaRegularEditText mEmailEditText;
    /**
     * Created in onCreateView and used only for the delayed pop after a successful registration.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Makes the window resize when the keyboard opens, so the e-mail field and button can stay
        // in view.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLayout = inflater.inflate(R.layout.registration, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        mHandler = new Handler();
        // Posted with a 2000 ms delay after success; removed in onDestroyView so the pop does not
        // run once the view is gone.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                getFragmentManager().popBackStack();
            }
        };
        if(Utils.isTablet(mActivity)) {
            mLayout.findViewById(R.id.imageApp).setBackgroundColor(mColors.getBackgroundColor());
            mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        }
        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // The listener is registered here and removed in onPause and onDestroyView, keeping add
        // and remove balanced across start/pause cycles.
        mPiwikTracker.trackScreenView("register", null, mActivity.getApplicationContext());
        setTitle(L.get("features//register//navigation//nav_item_title"));
        mNetworkController.addNetworkListener(this);
        // The token is read once here and reused by the back button's click handler below.
        final IBinder windowToken = mLayout.getWindowToken();
        if(mIsGlobal) {
            enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
                    }
                    getFragmentManager().popBackStack();
                }
            });
        } else {
            enableBackButton();
            // In the non-global case the keyboard is hidden as soon as the screen starts, not when
            // leaving it.
            final InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
            }
        }
        disableMenuButton();
        enableRightMultiPurposeButton(R.drawable.questions, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Constructing SupportMailer is the whole action; a NameNotFoundException is
                    // only printed.
                    new SupportMailer(mActivity, TAG);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        mErrorLabel = (MeaRegularTextView) mLayout.findViewById(R.id.errorText);
        mEmailLabel = (MeaRegularTextView) mLayout.findViewById(R.id.registerMailLabel);
        mEmailLabel.setText(L.get("features//userprofile//label//lbl_email"));
        mEmailLabel.setTextColor(getResources().getColor(R.color.black));
        mEmailEditText = (MeaRegularEditText) mLayout.findViewById(R.id.registerMailInput);
        mEmailEditText.setHint(L.get("Features//Login//Label//lbl_placeholder_email"));
        mEmailEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done on the keyboard only validates and shows any error; sending still needs the
                // button. Returning false keeps the editor's default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkInput();
                }
                return false;
            }
        });

        MeaRegularTextView infoText = (MeaRegularTextView) mLayout.findViewById(R.id.registerText);
        infoText.setText(L.get("features//register//label//lbl_info"));
        infoText.setTextColor(mColors.getLighterFontColor());

        // Returns to the previous screen by popping the back stack through backToStartPage.
        mRegistrationSuccessListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                backToStartPage();
            }
        };
        MeaButton sendButton = (MeaButton) mLayout.findViewById(R.id.registerButton);
        sendButton.setText(L.get("features//register//button//btn_send"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any banner still showing is slid out before the new attempt.
                hideError();
                // check for connection
                if (MeaConnectionManager.getInstance().isNetworkConnected()) {
                    // checkInput has already shown its own message when it returns false, so
                    // nothing more is shown here.
                    if (checkInput()) {
                        final User user = new User(mEmailEditText.getText().toString());
                        try {
                            sendRegistration(user);
                        } catch (Exception e) {
                            showError(L.get("features//register//alert//alertmessage//alert_msg_registration_failed"), false);
                        }
                    }
                } else {
                    showError(L.get("generalui//alert//alertmessage//alert_msg_no_connectivity"), false);
                }
            }
        });

        if(Utils.isTablet(mActivity)) {
            mLayout.findViewById(R.id.appIcon).bringToFront();
        }

        ready();
    }

    /**
     * Builds a request that shows a full loading indicator and reports an int status to the
     * callback. If the request is interrupted it calls sendRegistration again with the same user,
     * which creates and runs a fresh request.
     */
    private void sendRegistration(final User user) {

        RegistrationRequest req = new RegistrationRequest() {
            @Override
            protected void interrupted() {
                sendRegistration(user);
            }
        };
        req.setIndicatorType(BaseRequest.eIndicator.full);
        req.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                int status = (int) params;
                // Success is reported only while the view exists and the activity is alive, and
                // the delayed pop is scheduled only in that case.
                if (status == 200 && getView() != null && !mActivity.isDestroyed()) {
                    showError(L.get("features//register//alert//alertmessage//alert_msg_registered_successfully"), true);
                    mHandler.postDelayed(mRunnable, 2000);
                } else if (status != -69) {
                    showError(L.get("Features//UserProfile//Alert//AlertMessage//alert_msg_email_already_exists"), false);
                }
            }
        });
        req.execute(user);
    }

    @Override
    public void onPause() {
        mNetworkController.removeNetworkListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Utils.hideKeyboard(mEmailEditText, mActivity);
        // Ends running network requests so their callbacks do not reach a destroyed view.
        mNetworkController.killAll();
        mNetworkController.removeNetworkListener(this);
        mHandler.removeCallbacks(mRunnable);
        hideError();
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    /**
     * Hides the keyboard and clears focus before validating, so an error banner is not covered.
     * Trimmed-empty text gives the no-e-mail message; otherwise the untrimmed text goes to
     * Utils.validateEmail. Only one message is shown per call, and the result is true only when
     * both checks pass.
     */
    private boolean checkInput() {
        Utils.hideKeyboard(mEmailEditText, mActivity);
        mEmailEditText.clearFocus();
        boolean validInput = true;

        if (mEmailEditText.getText().toString().trim().isEmpty()) {
            validInput = false;
            showError(L.get("features//login//label//msg_no_email_provided"), false);
        } else {
            if (!Utils.validateEmail(mEmailEditText.getText().toString())) {
                validInput = false;
                showError(L.get("Features//UserProfile//Alert//AlertMessage//alert_msg_email_invalid"), false);
            }
        }
        return validInput;
    }

    private void ready() {
        // show keyboard
        mEmailEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

                inputMethodManager.showSoftInput(mEmailEditText,InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
        mEmailEditText.setFocusableInTouchMode(true);
        mEmailEditText.requestFocus();
    }


    /**
     * The same banner carries failures (fail colour) and successes (success colour), always with
     * white text.
     */
    void showError(String errorText,boolean isSuccess) {
        if (isSuccess) {
            mErrorLabel.setBackgroundColor(getResources().getColor(R.color.successColor));
        } else {
            mErrorLabel.setBackgroundColor(getResources().getColor(R.color.failColor));
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mErrorLabel.getLayoutParams();
        float titleBarHeight = getResources().getDimension(R.dimen.titleBarHeight);
        // A negative top margin of one title bar height parks the banner behind the title bar
        // before it animates.
        params.setMargins(0, (int) -titleBarHeight, 0, 0);
        mErrorLabel.setTextColor(getResources().getColor(android.R.color.white));
        mErrorLabel.setLayoutParams(params);
        mErrorLabel.setText(errorText);
        mErrorLabel.setVisibility(View.VISIBLE);
        mErrorLabel.bringToFront();
        // With fillAfter the banner stays at the end offset; for a 56 px title bar it moves from
        // -112 px to 0 px, including the margin.
        Animation errorIn = new TranslateAnimation(0,0,-titleBarHeight,titleBarHeight);
        errorIn.setDuration(500);
        errorIn.setFillAfter(true);
        mErrorLabel.startAnimation(errorIn);
    }

    void hideError() {
        float titleBarHeight = getResources().getDimension(R.dimen.titleBarHeight);
        // Raising the title bar makes it cover the banner as it slides back up.
        mLayout.findViewById(R.id.titleBar).bringToFront();
        // Runs even when no banner is visible; with the same -h margin it slides from 0 back to
        // -2h, e.g. -112 px for a 56 px bar.
        Animation errorOut = new TranslateAnimation(0,0,titleBarHeight,-titleBarHeight);
        errorOut.setDuration(500);
        errorOut.setFillAfter(true);
        mErrorLabel.startAnimation(errorOut);
    }
    private void backToStartPage() {
        getFragmentManager().popBackStack();
    }
}
