package net.caldetra.mea.view.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.MeaVisibilityManager;
import net.caldetra.mea.debug.ViewServer;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.MainMenuFragment;

/**
 * This Activity serves as a base class for all the other Activities that are in the Project
 */
@SuppressLint("Registered")
public abstract class BasicActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * A second back press within this many milliseconds of the first closes the activity instead
     * of showing the toast again.
     */
    private static final int TIME_INTERVAL = 2000; // time interval in milliseconds in which the double tap is recognized
    private static final String TAG = BasicActivity.class.getSimpleName();
    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * shows the toast.
     */
    private long mBackPressed;
    /**
     * True from onSaveInstanceState until the next onResume. Callers can check it through
     * isActivityStateIsSaved() before committing fragment transactions.
     */
    private boolean activityStateIsSaved;

    protected List<BackButtonListener> mBackButtonListener;
    protected MeaVisibilityManager mAppVisibilityCheck;
    protected ViewController mViewController;
    protected NetworkController mNetworkController;
    protected Controller mController;
    /**
     * Returned by isDestroyed() on API levels below 17.
     */
    private boolean mIsDestroyed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        mIsDestroyed = false;

        // Set up before super.onCreate, so the list and controllers already exist if fragments
        // restored there reach back into this activity.
        mBackButtonListener = new ArrayList<>();
        mAppVisibilityCheck = MeaVisibilityManager.getInstance();
        mViewController = ViewController.getInstance();
        mNetworkController = NetworkController.getInstance();
        mController =  Controller.getInstance();

        super.onCreate(savedInstanceState);

        // Only the task root builds the UI. Any other instance finishes right away without a
        // layout.
        if (!isTaskRoot()) {
            finish();
        } else {

            setContentView(R.layout.activity_main);
            mController.saveDisplayAttributes(this);

            mViewController.init(getSupportFragmentManager(), this);

            // ViewServer is only used while a debugger is attached. The window is removed in
            // onPause and focused in onResume.
            if (Debug.isDebuggerConnected()) {
                ViewServer.get(this).addWindow(this);
            }
        }


    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // The timer started here is stopped in onResume. checkForTimeInBackground then works with
        // the time spent away.
        mAppVisibilityCheck.startBackgroundCheckTimer();
        mNetworkController.killAll();

        if (Debug.isDebuggerConnected()) {
            ViewServer.get(this).removeWindow(this);
        }

        NotificationController.getInstance().cancelAnimation();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        activityStateIsSaved = false;

        // With no fragment on screen yet, for example on a fresh start, the regular start flow
        // runs.
        if (ViewController.getCurrentFragment() == null)
            ViewController.getInstance().regularStart();

        mAppVisibilityCheck.stopBackgroundCheckTimer();
        mAppVisibilityCheck.checkForTimeInBackground();

        if (Debug.isDebuggerConnected()) {
            ViewServer.get(this).setFocusedWindow(this);
        }

        activityStateIsSaved = false;
        if (ViewController.getCurrentFragment() == null)
            ViewController.getInstance().regularStart();

    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart");
        // Restores controller state before super.onRestart, pairing with deinitialize() in onStop.
        mController.restore();
        super.onRestart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        // The missed-notification counter goes back to 0 every time the activity stops.
        GlobalPreferences.getInstance().setNotificationMissedCounter(0);
        mController.deinitialize();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // While any listener is registered, the listeners take the back press and the default
        // handling below is skipped.
        if (!mBackButtonListener.isEmpty()){
            notifyBackButtonListener();
        }else{
            handleBackButton();
        }
    }


    /**
     * This method handles the user tapping the backbutton. first we check if the Drawer is open. If it is, we close it,
     * if not, we jump one page back in the back navigation stack. If the backnavigation is empty we check if the user
     * pressed the backbutton twice in the timeinterval. if that's the case we finish the app, if not,
     * a toast informs the user that he has to tap the back button again, to close the app
     */
    public void handleBackButton() {
        // The current activity must be a MainActivity. If it is null, destroyed or finishing, the
        // back press does nothing.
        MainActivity activity = (MainActivity) Controller.getInstance().getCurrentActivity();

        if(activity != null) {
            if (!activity.isDestroyed() && !activity.isFinishing()) {

                Utils.hideKeyboard(getCurrentFocus(), this);

                DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {

                    LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.backButtonLayout);

                    // Pending transactions are executed first so the pop acts on the current back
                    // stack.
                    if (backButtonLayout != null && (backButtonLayout.getVisibility() == View.VISIBLE || getSupportFragmentManager().getBackStackEntryCount() != 0)) {
                        getSupportFragmentManager().executePendingTransactions();
                        getSupportFragmentManager().popBackStackImmediate();
                    } else {
                        //Else is only called if the backbutton that should be pressed is not available
                        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                            // Second press inside TIME_INTERVAL: menu state is cleared before
                            // finishing.
                            MainMenuFragment.clearMenuNotifiers();
                            if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                                MainMenuFragment.getInstance().resetMenu();
                                MainMenuFragment.reset();
                            }
                            finish();

                        } else {
                            // For example, a press at t=10000 shows the toast, and pressing again
                            // before t=12000 finishes the activity.
                            Toast.makeText(getBaseContext(), R.string.doubleTapBackbutton, Toast.LENGTH_SHORT).show();
                            mBackPressed = System.currentTimeMillis();
                        }
                    }
                } else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        }
    }

    
    public void setBackButtonListener(BackButtonListener backButtonListener){
        // Null and duplicate listeners are ignored, so each listener is called once per press.
        if(backButtonListener != null && !mBackButtonListener.contains(backButtonListener)){
            mBackButtonListener.add(backButtonListener);
        }
    }

    public void removeBackButtonListener(BackButtonListener backButtonListener){
        if(backButtonListener != null && mBackButtonListener.contains(backButtonListener)){
            mBackButtonListener.remove(backButtonListener);
        }
    }

    private void notifyBackButtonListener(){
        // Listeners are called in the order they were registered.
        for(int IndexForListener = 0; IndexForListener < mBackButtonListener.size(); IndexForListener++ ){
            BackButtonListener currentListener = mBackButtonListener.get(IndexForListener);
            if(currentListener != null){
                currentListener.backButtonPressed();
            }
        }
    }

    /**
     * this method is called when an item is selected on the drawer. it only closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);


        // Returning true marks the item as handled.
        return true;
    }

    /**
     * this method is called when the up-arrow or the hamburger icon is pressed, shows or hides the drawer, depending on the state.
     */
    public void menuButtonClick(View v) {
        mViewController.menuButtonClick(v);
    }

    /**
     * this method returns true if the activity was already destroyed, false if not. uses version check, so it doesn't start on lower api
     */

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed() only exists from API 17. Older versions fall back to the local
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        }
        return mIsDestroyed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        activityStateIsSaved = true;
        super.onSaveInstanceState(outState);
    }

    public boolean isActivityStateIsSaved() {
        return activityStateIsSaved;
    }

    protected void resetActivityStateIsSaved() {
        this.activityStateIsSaved = false;
    }
}
