/*
 * Shows an error page with a toast and, after 2.5 seconds, moves on to the convention, login or
 * dashboard screen. onResume picks the target from the session state and the constructor flag, and
 * resets localization and the current convention where needed, before starting the timer. onPause
 * cancels the timer so no transition fires while the page is not visible. The timer is created in
 * onCreateView, so onResume depends on that having run first.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;

public class ErrorFragment extends MeaFragment {
    private static final String TAG = "ErrorFragment";
    private String mName;

    private CountDownTimer mTransitionTimer;
    /**
     * Delay before leaving the error page
     */
    private static final long REDIRECT_TO_START_TIME = 2500;
    /**
     * When true, the page always leads to the convention screen and clears the current convention.
     */
    private boolean mRedirectToConventionPage;
    /**
     * Set only in onResume, when a user is logged in and no convention redirect was requested; it
     * makes the dashboard the target.
     */
    private boolean mRedirectToStartPage ;

    public ErrorFragment() {
        mRedirectToConventionPage = false;
        mRedirectToStartPage = false;
    }

    public ErrorFragment(boolean redirectToConventionPage) {
        mRedirectToConventionPage = redirectToConventionPage;
        mRedirectToStartPage = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View layout = inflater.inflate(R.layout.error_fragment, container, false);

        layout.setBackgroundColor(mColors.getBackgroundColor());
        // The tick interval equals the total time, so the only callback that matters is onFinish
        // after 2500 ms.
        mTransitionTimer = new CountDownTimer(REDIRECT_TO_START_TIME, REDIRECT_TO_START_TIME) {
            @Override public void onTick(long millisUntilFinished) {/*NOP*/}

            @Override public void onFinish() {
                // The convention flag is checked first. Otherwise, without the start-page flag,
                // the convention is cleared and the login screen is shown. Only the start-page
                // case reaches the dashboard.
                if(mRedirectToConventionPage) {
                    mGlobalPreferences.setCurrentConvention("");
                    mViewController.changeFragment(new ConventionFragment(), false, false);
                } else if(!mRedirectToStartPage){
                    mGlobalPreferences.setCurrentConvention("");
                    mViewController.changeFragment(new LoginFragment(), false, false);
                } else {
                    mViewController.changeFragment(new DashboardFragment(), false, false);
                }
            }
        };
        return layout;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        mViewController.closeMenu();

        disableBackButton();
        disableRightMultiPurposeButton();
        disableLeftMultiPurposeButton();
        disableMenuButton();

        // A logged-in user who is not being sent to the convention page goes back to the
        // dashboard. Otherwise, for a convention redirect or a no-login session, localization and
        // the stored convention are reset before leaving.
        if(SessionController.getInstance().isLoggedIn() && !mRedirectToConventionPage) {
            mRedirectToStartPage = true;
        } else if(mRedirectToConventionPage || SessionController.getInstance().isNoLoginSession()) {
            L.resetLocalization();
            GlobalPreferences.getInstance().setCurrentConvention("");
        }

        mTransitionTimer.start();
        if(mRedirectToConventionPage) {
            Toast.makeText(mActivity, mActivity.getResources().getString( R.string.errorConvention), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mActivity, mActivity.getResources().getString( R.string.error), Toast.LENGTH_SHORT).show();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // Stops the pending transition; the next onResume starts the full 2.5 s delay again.
        mTransitionTimer.cancel();
        super.onPause();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
