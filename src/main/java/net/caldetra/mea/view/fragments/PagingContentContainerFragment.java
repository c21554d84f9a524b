/*
 * Decides what the main view shows each time this container starts. A pending start page ID is
 * handed to ViewController deep-link navigation and then dropped. A setup deep link stores its
 * query in GlobalPreferences before the start screen is shown; other accepted queries are
 * navigated to directly. Otherwise the start screen replaces the main view with the global splash
 * screen when the stored convention string is empty, or with the dashboard. The static
 * mFragmentDisplayed flag limits this to once until setFragmentDisplayed resets it.
 */
package net.caldetra.mea.view.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.activities.MainActivity;

/**
 * Container for actually displaying fragment
 */
public class PagingContentContainerFragment extends Fragment {

    private static final String TAG = "Paging Container";
    private String mURLQuery = null;

    private MainActivity mActivity;

    private String mStartPageID = null;
    private static final String ACTION_KEY = "net.caldetra.mea.actionID";
    private SharedPreferences mPreferences;

    /**
     * This field is static, so the "already shown" state is shared by every instance and outlives
     * any single fragment.
     */
    private static boolean mFragmentDisplayed = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");
        return inflater.inflate(R.layout.paging_fragment_container, container, false);
    }


    @Override
    public void onStart() {
        Log.d(TAG,"onStart");

        mActivity = (MainActivity)Controller.getInstance().getCurrentActivity();

        if (mURLQuery == null){
        }

        mPreferences = mActivity.getSharedPreferences("customURI", android.content.Context.MODE_PRIVATE);
        // Holds the last stored action ID, or "" when none has been saved.
        String lastActionID = mPreferences.getString(ACTION_KEY,"");

        if (mStartPageID != null) {
             ViewController.getInstance().deepLinkNavigation(mStartPageID);
             // Cleared so that a later onStart, for example after returning from the background,
             // does not repeat the navigation.
             mStartPageID = null;
        } else if (checkCustomPage(lastActionID)){
            // Setup links are stored rather than navigated to; the normal start screen is then
            // shown if it has not been shown already.
            if (isSetupDeeplink(mURLQuery)) {
                GlobalPreferences.getInstance().setDeeplinkSetup(mURLQuery);

                if (!mFragmentDisplayed) {
                    goToSplashScreen();
                    mFragmentDisplayed = true;
                }
            } else {
                ViewController.getInstance().deepLinkNavigation(mURLQuery);
            }
        } else {
            if (!mFragmentDisplayed) {
                goToSplashScreen();
                mFragmentDisplayed = true;
            }

        }
        // Reset so that each query is used by one start only.
        mURLQuery = null;

        super.onStart();
    }

    public void setStartPageID(String pageID) {
        mStartPageID = pageID;
    }

    public static void setFragmentDisplayed(boolean displayed) {
        mFragmentDisplayed = displayed;
    }

    private void saveLastActionID(String actionID) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(ACTION_KEY, actionID);
        // commit writes synchronously and returns whether it succeeded, unlike apply.
        editor.commit();
    }

    private boolean checkCustomPage(String lastActionID) {
        return false;
    }

    private void goToSplashScreen() {
        if (GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace swaps whatever is currently in mainView for the new fragment.
            transaction.replace(R.id.mainView, new SplashscreenGlobalFragment());
            transaction.commit();

        } else {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.mainView, new DashboardFragment());
            transaction.commit();
        }
    }


    /**
     * The query must split into exactly two parts with "setup" first. "setup/abc" gives
     * ["setup","abc"] and returns true. "setup/a/b" gives three parts and returns false. "setup/"
     * returns false, because split drops the trailing empty string and leaves one part.
     */
    private boolean isSetupDeeplink(String mURLQuery){

        String str = mURLQuery;
        String[] arr = str.split("/");

        if (arr.length != 2)
            return false;
        else if (arr[0].equals("setup"))
            return true;
        else
            return false;

    }
}
