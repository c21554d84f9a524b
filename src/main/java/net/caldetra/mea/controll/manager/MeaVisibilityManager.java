/*
 * Tracks whether the app is in the foreground and how long it was away, and starts refresh work
 * when it comes back. A TimerTask polls ActivityManager on a fixed interval to set the background
 * flag, while callers record the start and end times of an absence. checkForTimeInBackground uses
 * their difference: above two seconds it flags the missed-notification counter, requests members
 * and runs a MeaUpdateManager version check, and above ten minutes, when enabled, it replaces the
 * main view with the login screen.
 */
package net.caldetra.mea.controll.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.fragments.LoginFragment;

/**
 * Diese Klasse ist verantwortlich für das check des Sichtbarkeitsstatus der App.
 * Die App wird die ganze zeit geprüft ob sie im Foreground oder Background aktiv ist.
 * Je nach dem muss die App dann reagieren, zb wenn sie von im Background in den Vordergrund gelangt.
 */
public class MeaVisibilityManager {

    /**
     * An absence of 2000 ms or less counts as an activity switch, and nothing is run for it.
     */
    private static final long ACTIVITY_TRANSITION_TIME = 2000;
    private static final long BACKGROUND_CHECK_TIME = 5000;
    /**
     * 600000 ms is ten minutes; the login reset runs only beyond this and only when
     * BACKGROUND_CODE_ENABLED is set.
     */
    private static final long BACKGROUND_RESET_TIME = 600000;

    /**
     * Start- und Endzeitpunkt der Messung, wie lange die App im Background war.
     */
    private long mStartTime;
    private long mEndTime;

    private Timer mBackgroundCheckTimer;
    private TimerTask mBackgroundCheckTask;
    private boolean mIsInBackground;

    private MeaUpdateManager mUpdateManager;

    /**
     * Controls the login reset in checkForTimeInBackground; the constructor sets it to false.
     */
    private static boolean BACKGROUND_CODE_ENABLED;

    private static MeaVisibilityManager sInstance;

    public static MeaVisibilityManager getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new MeaVisibilityManager();
        }
        return sInstance;
    }

    private MeaVisibilityManager()
    {
        mStartTime = 0;
        mEndTime = 0;

        mUpdateManager = MeaUpdateManager.getInstance();

        BACKGROUND_CODE_ENABLED = false;
    }

    public boolean isBackgroundCheckRunning()
    {
        // Checks only that both objects exist; endAppVisibilityTask cancels them but keeps the
        // references.
        if(mBackgroundCheckTask != null && mBackgroundCheckTimer != null)
        {
            return true;
        }

        return false;
    }

    public boolean isInBackGround()
    {
        return mIsInBackground;
    }


    public long getTimeInBackground(){

        // Stays 0 until both times are recorded: start 10000 and end 13500 give 3500 ms.
        if(mEndTime != 0 && mStartTime != 0)
        {
            return mEndTime - mStartTime;
        }

        return 0;
    }

    public void startBackgroundCheckTimer()
    {
        mStartTime = System.currentTimeMillis();
    }

    public void stopBackgroundCheckTimer()
    {
        mEndTime = System.currentTimeMillis();
    }

    public void checkForTimeInBackground()
    {
        long timeInBackGround = getTimeInBackground();

        // For example, 3500 ms runs the back-from-background tasks only, while 700000 ms also
        // reaches the reset check.
        if(timeInBackGround > ACTIVITY_TRANSITION_TIME)
        {
            float seconds = timeInBackGround / 1000;
            Log.d("Detection", "***************** App Back From Background *****************\nApp Was In Background For: " + Float.toString(seconds) + " Seconds\n************************************************************");

            backFromBackgroundTasks();

            if(timeInBackGround > BACKGROUND_RESET_TIME && BACKGROUND_CODE_ENABLED)
            {
                Log.d("Detection", "*** App Was Too Long in Background - Reset Entry Point ***");
                BasicActivity activity = Controller.getInstance().getCurrentActivity();

                RelativeLayout fragmentContainer = (RelativeLayout) activity.findViewById(R.id.mainView);
                if(fragmentContainer != null){
                    LoginFragment loginFragment = new LoginFragment();
                    FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainView, loginFragment);
                    ViewController.getInstance().performFragmentTransaction(trans);
                }
            }
        }
    }

    public void startAppVisibilityTask()
    {
        // Runs on the Timer's thread: it finds this process among the running processes and marks
        // the app as in background unless its importance is IMPORTANCE_FOREGROUND; when the list
        // is null, the previous state is kept.
        mBackgroundCheckTask = new TimerTask() {
            @Override
            public void run() {
                BasicActivity activity = Controller.getInstance().getCurrentActivity();
                ComponentName cn;
                ActivityManager activityManager = (ActivityManager) activity.getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                        .getRunningAppProcesses();
                if (processes != null) {
                    boolean inForeground = false;
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        if (process.pid == android.os.Process.myPid()) {
                            inForeground = process.importance
                                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                        }
                    }
                    mIsInBackground = !inForeground;
                }
            }
        };

        // The first run happens immediately, with a delay of 0.
        mBackgroundCheckTimer = new Timer();
        // Alle 5 Sekunden wird geschaut ob wir im BG oder FG sind.
        mBackgroundCheckTimer.schedule(mBackgroundCheckTask, 0, BACKGROUND_CHECK_TIME);
    }

    public void endAppVisibilityTask()
    {
        // The flag is reset so the app reads as in the foreground once polling stops; cancelling
        // the Timer stops any future runs.
        mIsInBackground = false;

        if(mBackgroundCheckTask != null)
            mBackgroundCheckTask.cancel();

        if(mBackgroundCheckTimer != null)
            mBackgroundCheckTimer.cancel();
    }

    /**
     * Members are requested only when a convention is selected; the version check runs every time.
     */
    private void backFromBackgroundTasks(){
        GlobalPreferences.getInstance().setNotificationKeepMissedCounter(true);

        if(!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
            NetworkController.getInstance().handleRequest(EEventType.getMembers);
        }
        mUpdateManager.checkVersions();
    }
}
