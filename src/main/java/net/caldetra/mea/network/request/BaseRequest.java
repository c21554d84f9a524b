/*
 * Runs a network request as an AsyncTask and wraps it with an optional loading indicator, a
 * timeout, a minimum display time and result dispatch. init connects a RequestSender/RequestHelper
 * pair whose error and interruption callbacks feed back into this task's flags. onPreExecute shows
 * an overlay or a status-bar notification and schedules the timeout, subclasses do the work in
 * doInBackground, and onPostExecute or onCancelled hide the indicator and call validateResult.
 * validateResult sends the result to timeout, password-expiry, session-loss or success handling.
 * Setters return this so they can be chained before execute, and a static flag shares indicator
 * state across all requests.
 */
package net.caldetra.mea.network.request;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.Network;
import net.caldetra.mea.network.RequestHelper;
import net.caldetra.mea.network.RequestSender;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ErrorFragment;

public abstract class BaseRequest< PARAMS, PROGRESS, RESULT> extends AsyncTask<PARAMS, PROGRESS, RESULT> implements Application.ActivityLifecycleCallbacks, Network.RequestError {
    private final static String TAG = BaseRequest.class.getSimpleName();

    public interface Callback {
        public void callback ();
    }

    public interface CallbackWithParams{
        public void callback (Object result);
    }

    public interface ErrorCallback {
        public void onError(int errorCode);
    }

    public interface TimeoutCallback {
        public void onTimeout();
    }

    public interface CancelCallback {
        public void onCancelled();
    }

    private interface CancelCallbackWithResult {
        public void onCancelled(Object result);
    }

    public interface InterruptionCallback {
        void interrupted();
    }

    /**
     * full overlays the loading_indicator layout on the main view; notification posts a status-bar
     * spinner under the id R.id.statusBarSpinner.
     */
    public enum eIndicator {
        full, notification
    }

    public enum eReqType {
        GET, POST, PUT, DELETE
    }

    /**
     * Minimum time in milliseconds an indicator stays up; when a request finishes sooner,
     * onPostExecute hands the rest of this time to AsyncTimer.
     */
    private static final long mMinRunTime = 1000;

    /**
     * Taken from the controller at construction; if it is null or destroyed there, init sets
     * mInvalidSetting, and the lifecycle callbacks may replace it later.
     */
    private MainActivity mActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
    /**
     * Despite the s prefix these are instance fields, filled once in init from the activity.
     */
    private ViewGroup sMainViewGroup;
    private RelativeLayout.LayoutParams sLoadingLayoutParams;
    private View mLoadingIndicatorView = null;
    private eIndicator mLoadingIndicatorType = null;
    private String mLoadingText = "";
    private int mIndicatorColor = Color.LTGRAY;
    private Boolean mIgnoreMinTime = false;
    private Float mBgAlpha = 0f;
    private long mStartTime;
    private long mTimeoutLimit = 0;
    private boolean forceTimeout = false;
    private int mPriority = 5; // Values from 1 - 10 (Thread.MIN_PRIORITY - Thread.MAX_PRIORITY)
    private RESULT mResult;
    private CancelCallback mCancelCallback;
    private CancelCallbackWithResult mCancelCallbackWithResult;
    private TimeoutCallback mTimeoutCallback;
    private EEventType mType;
    protected StringBuilder response = new StringBuilder();
    /**
     * Always this; lets the anonymous timeout runnable call getStatus and cancel on the task.
     */
    private BaseRequest self;
    private boolean mIsInterrupted = false;
    /**
     * Volatile because the synchronized setter writes it and the helper's interruption callback
     * reads it, possibly on another thread.
     */
    private volatile NetworkController.iThreadInterruptionCb mThreadInterruptionCb;
    private boolean ignoreInterruption = false;
    /**
     * While true, onPostExecute drops the result without calling validateResult when the activity
     * is gone or its state is saved; ignoreActivityState sets it to false.
     */
    private boolean mIgnoreActivityState = true;
    private boolean isTimeout = false;
    /**
     * Static, so shared by every request: while any one indicator is shown, no other request shows
     * its own, and the indicator setters leave their fields unchanged.
     */
    private static boolean sLoadingIndicatorActive = false;
    private boolean mInvalidSetting = false;
    private Callback mCallback;
    protected CallbackWithParams mCallbackWithParams;
    protected ObjectMapper mObjMapper = new ObjectMapper();
    protected RequestHelper mRequestHelper;
    protected RequestSender mRequestSender;
    protected StringBuilder mUrl = new StringBuilder();
    protected String mRequestName = "";
    private boolean errPwExpired = false;

    /**
     * Resource ids; validateResult checks whether the result's text contains the id's decimal
     * string, so a subclass signals session loss by returning m401ErrorMessage.toString().
     */
    protected Integer m401ErrorMessage = R.string.sessionExpired;
    protected Integer m409ErrorMessage = R.string.emailTakeExpired;
    protected Integer m424ErrorMessage = R.string.passwordAlreadyUsed;
    protected Integer m423PwExpired = R.string.passwordExpired;
    protected Integer mSessionRecoveryAbort = R.string.sessionRecoveryAborted;

    @Override
    public void onPasswordExpired() {
        errPwExpired = true;
    }

    /**
     * Runs on a pool thread mTimeoutLimit ms after onPreExecute; it sets ignoreInterruption so the
     * cancel is not reported as an interruption, cancels with a thread interrupt, and stores -89,
     * which makes validateResult call the timeout callback and the onCancelled methods skip the
     * cancel callbacks.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run () {
            if (self.getStatus() ==  Status.RUNNING || self.getStatus() == Status.PENDING) {
                ignoreInterruption = true;
                self.cancel(true);
                // The cast is unchecked, so it succeeds for any RESULT; later code only compares
                // mResult with equals or toString.
                mResult = (RESULT) new Integer(-89);
            }
        }
    };

    @Override
    public void onRequestInterrupted(){
        interrupted();
    }

    protected BaseRequest () {
        init();
    }

    protected BaseRequest (@NonNull eIndicator indicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime, @NonNull Float bgAlpha) {
        mLoadingIndicatorType = indicator;
        mLoadingText = indicatorText;
        mIgnoreMinTime = ignoreMinTime;
        mBgAlpha = bgAlpha;
        init();
    }

    private void init () {
        self = this;
        mIsInterrupted = false;
        // The corporate link color replaces the LTGRAY default unless the global version config is
        // -1.
        if(GlobalPreferences.getInstance().getGlobalVersionConfig() != -1) {
            mIndicatorColor = MeaColor.getInstance().getCorporateLinkColor();
        }

        mRequestSender = new RequestSender();
        mRequestHelper = mRequestSender.getRequestHelper();
        // Network errors arrive through this object, e.g. onPasswordExpired sets errPwExpired for
        // validateResult.
        mRequestHelper.setNetworkErrorCb(this);
        // Unless a timeout set ignoreInterruption, an interruption marks the task, notifies the
        // subclass and forwards the sender's event type and task params to the thread callback if
        // one is set.
        mRequestHelper.setInterruptionCb(new RequestHelper.iInterruptionCb() {
            @Override
            public void interrupted() {
                if (!ignoreInterruption) {
                    mIsInterrupted = true;
                    BaseRequest.this.interrupted();
                    if (mThreadInterruptionCb != null) {
                        mThreadInterruptionCb.interrupted(mRequestSender.getmEventType(), mRequestSender.getmTaskParams());
                    }
                }
            }
        });

        // Without a live activity the request still runs, but mInvalidSetting blocks any
        // indicator.
        if (mActivity != null && !mActivity.isDestroyed()) {
            if (sMainViewGroup == null) {
                sMainViewGroup = (ViewGroup) mActivity.findViewById(R.id.mainView);
            }
            if (sLoadingLayoutParams == null) {
                sLoadingLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
        } else {
            mInvalidSetting = true;
        }
    }

    /**
     * Subclass hook, called both from the helper's interruption callback and from
     * onRequestInterrupted.
     */
    protected abstract void interrupted ();

    @Override
    protected void onPreExecute() {
        // An indicator is shown only if a type is set, init found a live activity, no request
        // currently shows one and this task is not interrupted.
        if (mLoadingIndicatorType != null && !mInvalidSetting && !sLoadingIndicatorActive && !mIsInterrupted) {
            switch (mLoadingIndicatorType) {
                case full:
                    // -- init Loading Indiczator
                    if (mLoadingIndicatorView == null) {
                        mLoadingIndicatorView = mActivity.getLayoutInflater().inflate(R.layout.loading_indicator, null, false);
                        if (mBgAlpha != 0) {
                            mLoadingIndicatorView.findViewById(R.id.bgAlphaLayout).setAlpha(mBgAlpha);
                        }
                        ((ProgressBar)mLoadingIndicatorView.findViewById(R.id.loadingProgressCircle)).getIndeterminateDrawable().setColorFilter(mIndicatorColor, PorterDuff.Mode.SRC_ATOP);
                    }

                    if (mLoadingIndicatorView != null) {
                        if (mBgAlpha != 0) {
                            mLoadingIndicatorView.findViewById(R.id.bgAlphaLayout).setAlpha(mBgAlpha);
                        }
                        if (mLoadingText != null && !mLoadingText.isEmpty()) {
                            ((MeaRegularTextView) mLoadingIndicatorView.findViewById(R.id.loadingText)).setText(mLoadingText);
                            mLoadingIndicatorView.findViewById(R.id.loadingText).setVisibility(View.VISIBLE);
                        } else {
                            mLoadingIndicatorView.findViewById(R.id.loadingText).setVisibility(View.GONE);
                        }

                        // The overlay is added only when it is not attached and the main view has
                        // no loadingIndicator view; on the UI thread it is added at once,
                        // otherwise it is posted with runOnUiThread, and the shared flag is set in
                        // the same step.
                        if (mLoadingIndicatorView.getParent() == null && sMainViewGroup.findViewById(R.id.loadingIndicator) == null) {
                            try {
                                Looper mainLooper = mActivity.getMainLooper();
                                if (mainLooper.getThread().getId() == Thread.currentThread().getId()) {
                                    sLoadingIndicatorActive = true;
                                    sMainViewGroup.addView(mLoadingIndicatorView, sLoadingLayoutParams);
                                } else {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sLoadingIndicatorActive = true;
                                            sMainViewGroup.addView(mLoadingIndicatorView, sLoadingLayoutParams);
                                        }
                                    });
                                }
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }
                    }
                    break;

                case notification:
                    if (mActivity != null) {
                        // The notification id R.id.statusBarSpinner is what hideLoadingIndicator
                        // later cancels.
                        Intent intent = new Intent("dummy intent");
                        PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0,
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationManager mNotifyMgr = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotifyMgr.notify(R.id.statusBarSpinner,
                                new NotificationCompat.Builder(mActivity)
                                        .setSmallIcon(R.drawable.bar_spinner)
                                        .setContentText(mLoadingText)
                                        .setContentIntent(pendingIntent)
                                        .build());
                        sLoadingIndicatorActive = true;
                    }
                    break;
            }
        }

        // A single-use executor per request; after shutdown a ScheduledThreadPoolExecutor by
        // default still runs delayed tasks already scheduled, so the timeout fires. A limit of 0
        // or less schedules nothing.
        if (mTimeoutLimit > 0) {
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(AppSettings.maxCores);
            scheduledThreadPoolExecutor.schedule(timeoutRunnable, mTimeoutLimit, TimeUnit.MILLISECONDS);
            scheduledThreadPoolExecutor.shutdown();
        }

        // Reference point for the minimum-run check in onPostExecute.
        mStartTime = System.currentTimeMillis();
        super.onPreExecute();
    }

    @Override
    protected RESULT doInBackground(PARAMS... params) {
        // mPriority is kept in 1 to 10 by setPriority, the range Thread.setPriority accepts.
        Thread.currentThread().setPriority(mPriority);

        // When forceTimeout is set, blocks on this object's monitor for the limit plus one second,
        // long enough for timeoutRunnable to fire and interrupt the wait.
        if (forceTimeout) {
            synchronized (this) {
                try {
                    wait(mTimeoutLimit + 1000);
                } catch (InterruptedException e) {

                }
            }
        }

        // Subclasses override this with the actual request; this version returns null.
        return null;
    }

    /**
     * AsyncTask runs onCancelled(RESULT) first, and its super call then reaches this method, which
     * hides the indicator, validates and calls the cancel callback unless the result is the
     * timeout value -89.
     */
    @Override
    protected void onCancelled() {
        if (mActivity != null && !mActivity.isDestroyed()) {
            hideLoadingIndicator();
            validateResult();

            if (mCancelCallback != null && (mResult == null || !mResult.equals(-89))) {
                mCancelCallback.onCancelled();
            }
        }
        super.onCancelled();
    }

    @Override
    protected void onCancelled(RESULT result) {
        if (mActivity != null && !mActivity.isDestroyed()) {
            if (mCancelCallbackWithResult != null && (mResult == null || !mResult.equals(-89))) {
                mCancelCallbackWithResult.onCancelled(result);
            }
        }
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(RESULT result) {
        // Integer -69 marks the task as interrupted, and Integer -9999 clears an earlier
        // interruption so callbacks still run.
        mResult = result;

        if (mResult != null && mResult instanceof Integer && ((Integer) mResult).intValue() == -69) {
            mIsInterrupted = true;
        }

        if (mResult != null && mResult instanceof Integer && ((Integer) mResult).intValue() == -9999 && mIsInterrupted) {
            mIsInterrupted = false;
        }

        long elapsedTime = System.currentTimeMillis() - mStartTime;

        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isActivityStateIsSaved()) {
            // Example: a run of 300 ms with an indicator and minimum time in force makes
            // AsyncTimer hide and validate 700 ms later; otherwise both happen here.
            if (elapsedTime < mMinRunTime && mLoadingIndicatorType != null && !mIgnoreMinTime) {
                // -- Keep the indicator for the rest of the minimum run time (1000 - duration)
                new AsyncTimer().execute(elapsedTime, result);
            } else {
                hideLoadingIndicator();
                validateResult();

            }
        } else if(!mIgnoreActivityState){
            validateResult();
        }

        super.onPostExecute(mResult);
    }

    /**
     * Handles the result in a fixed order: timeout value -89, then a pending password-expiry flag,
     * then session loss (Integer 401 or text containing the 401 message id) with a live activity,
     * and otherwise the success callbacks unless the result is Integer -666 or contains the
     * recovery-abort id text. mIsInterrupted is cleared at the end in every case.
     */
    private void validateResult (){
        boolean sessionLost = (mResult != null && mResult.toString().contains(m401ErrorMessage.toString())) || (mResult != null && (mResult instanceof Integer && (( Integer ) mResult).intValue()== 401));
        boolean userChangedRecoveryAbort = (mResult != null && mResult.toString().contains(mSessionRecoveryAbort.toString()) || (mResult != null && (mResult instanceof Integer && (( Integer ) mResult).intValue()== -666)));

        // equals with an autoboxed Integer, so only an Integer result of -89 matches; a String
        // "-89" does not.
        if (mResult != null && mResult.equals(-89)) {
            if (ignoreInterruption) {
                ignoreInterruption = false;
            }
            mResult = (RESULT) new Integer(-89);
            if (mTimeoutCallback != null) {
                mTimeoutCallback.onTimeout();
            }
        } else if(errPwExpired){
            errPwExpired = false;
            pwExpiredReceived();
            // The caller's callbacks are skipped and mResult becomes the password-expired message
            // id.
            mResult =  (RESULT)m423PwExpired;
        } else if (sessionLost && mActivity != null && !mActivity.isDestroyed()){
            Log.e(TAG, "session Lost - error frag");
            ViewController.getInstance().changeFragment(new ErrorFragment(), false, true);
        } else if (!userChangedRecoveryAbort){
            // Both success callbacks are suppressed while the task is marked interrupted.
            if (mCallback != null && !mIsInterrupted) {
                mCallback.callback();
            }
            if(mCallbackWithParams != null && !mIsInterrupted){
                mCallbackWithParams.callback(mResult);
            }
        }

        mIsInterrupted = false;
    }

        /**
         * Works only when some request has an indicator up and this task is not interrupted; it
         * removes the overlay by its layout id and cancels the status-bar notification, and each
         * step clears the shared flag.
         */
        private void hideLoadingIndicator() {
            if (sLoadingIndicatorActive && !mIsInterrupted) {
                if (sMainViewGroup != null && sMainViewGroup.findViewById(R.id.loadingIndicatorLayout) != null) {
                    sMainViewGroup.removeView(sMainViewGroup.findViewById(R.id.loadingIndicatorLayout));
                    sLoadingIndicatorActive = false;
                }

                // Cancelling a notification id that is not posted has no effect, so this runs
                // whatever indicator type was used.
                if (mActivity != null) {
                    NotificationManager mNotifyMgr = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotifyMgr.cancel(R.id.statusBarSpinner);
                    sLoadingIndicatorActive = false;
                }
            }
        }

    /**
     * Sets mIgnoreActivityState to false, so onPostExecute still validates and calls callbacks
     * when the activity is gone or its state is saved.
     */
    public void ignoreActivityState(){
        mIgnoreActivityState = false;
    }

    /////////// SETER METHODEN ///////////////

    public BaseRequest setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    public BaseRequest setCallbackWithParams(CallbackWithParams callbackWithParams){
        mCallbackWithParams = callbackWithParams;
        return this;
    }

    public BaseRequest setCancelCallback(CancelCallback cancelCallback) {
        mCancelCallback = cancelCallback;
        return this;
    }

    public BaseRequest setErrorCallback(ErrorCallback errorCallback) {
        return this;
    }

    /**
     * This and the other indicator setters below change nothing while any request's indicator is
     * shown.
     */
    public BaseRequest setIndicatorType(eIndicator indicatorType) {
        if(!sLoadingIndicatorActive) {
            mLoadingIndicatorType = indicatorType;
        }
        return this;
    }

    public BaseRequest setIndicatorText(String indicatorText) {
        mLoadingText = indicatorText;
        return this;
    }

    /**
     * Value in milliseconds; ignored once forceTimeout is set.
     */
    public BaseRequest setTimeoutLimit(long timeoutLimitValue) {
        if (!forceTimeout) {
            mTimeoutLimit = timeoutLimitValue;
        }
        return this;
    }

    public BaseRequest ignoreMinTime() {
        if(!sLoadingIndicatorActive) {
            mIgnoreMinTime = true;
        }
        return this;
    }

    public BaseRequest useMinTime() {
        if(!sLoadingIndicatorActive) {
            mIgnoreMinTime = false;
        }
        return this;
    }

    public BaseRequest setBgAlpha(float alpha) {
        if(!sLoadingIndicatorActive) {
            mBgAlpha = alpha;
        }
        return this;
    }

    public BaseRequest setIndicatorColor(int color) {
        if(!sLoadingIndicatorActive) {
            mIndicatorColor = color;
        }

        return this;
    }

    /**
     * Out-of-range values fall back to 5, e.g. setPriority(12) stores 5.
     */
    public BaseRequest setPriority (int priority) {
        mPriority = priority;
        if (priority < 1 || priority > 10) {
            mPriority = 5;
        }
        return this;
    }

    public BaseRequest setType (EEventType type) {
        mType = type;
        return this;
    }

    public BaseRequest setTimeoutCallback (TimeoutCallback timeoutCallback) {
        mTimeoutCallback = timeoutCallback;
        return this;
    }

    public BaseRequest forceTimeout () {
        return this;
    }

    // -- Timer is set to 1s minus the request's run time,
    // -- e.g. run time 300ms --> 1000 - 300 = 700ms actual wait

    private class AsyncTimer extends AsyncTask<Object, Void, Void>{

        /**
         * Returns at once; a java.util.Timer thread waits the rest of the minimum time and then
         * posts hideLoadingIndicator and validateResult to the UI thread. Any exception while
         * scheduling is swallowed.
         */
        @Override
        protected Void doInBackground(Object... params) {
            try{
                long timeOfReq = (Long)params[0];

                Timer defaultTimer = new Timer();
                TimerTask defaultTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingIndicator();
                                validateResult();
                            }
                        });
                    }
                };
                // Only called when elapsed time is under mMinRunTime, so the delay is always
                // positive.
                defaultTimer.schedule(defaultTimerTask, mMinRunTime - timeOfReq);
            }
            catch (Exception exc){
            }
            return null;
        }
    }




    // Activity Lifecycle Listener
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Each created, started or resumed activity replaces the reference, and the cast requires
        // it to be a MainActivity.
        mActivity = (MainActivity)activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mActivity = (MainActivity)activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivity = (MainActivity)activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // nothing to be done here
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // nothing to be done here
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // nothing to be done here
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared so that later onCancelled and onPostExecute calls skip the UI work.
        mActivity = null;
    }

    /**
     * Posts the deep-link navigation after 50 ms; on a thread without a looper it prepares one,
     * and off the main thread it runs Looper.loop so the delayed runnable can run.
     */
    private void pwExpiredReceived(){
        if(Looper.myLooper() == null) Looper.prepare();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity currentActivity = ( MainActivity ) Controller.getInstance().getCurrentActivity();
                // Rechecks the current activity at run time, because it may have changed during
                // the delay.
                if (currentActivity != null && !currentActivity.isDestroyed() && !currentActivity.isActivityStateIsSaved()) {
                    String navString = "net.caldetra.mea.evsw://";
                    // The pw-expired path gets a leading convention segment only when a current
                    // convention is set.
                    if(GlobalPreferences.getInstance().getCurrentConventionLong() == null) {
                        navString += "profile/pw-expired";
                    }
                    else {
                        navString += GlobalPreferences.getInstance().getCurrentConventionString()+ "/profile/pw-expired";
                    }
                    ViewController.getInstance().deepLinkNavigation(navString);
                }
            }
        }, 50);
        if (Looper.myLooper() != Looper.getMainLooper()) Looper.loop();
    }

    /**
     * Synchronized write to a volatile field, read by the helper's interruption callback.
     */
    public synchronized void setInterruptionCb (NetworkController.iThreadInterruptionCb interruptionCb) {
        mThreadInterruptionCb = interruptionCb;
    }

    
}
