/*
 * Queues and runs the app's network requests one at a time and sends each result back to
 * registered listeners. handleRequest adds an event type and its arguments to the pending list,
 * and generateTask takes the head item and starts a DownloadTask for it. When that task finishes,
 * is cancelled or is interrupted, control returns through networkTaskFinished or the interruption
 * callback, and each of those calls generateTask again for the next item. The pending, interrupted
 * and running collections are shared state across these paths. Error results in onPostExecute can
 * cancel everything, clear the listeners and send the user back to the convention list.
 */
package net.caldetra.mea.controll;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.manager.MeaUpdateManager;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.image.ImageRequest;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.RequestMapperObjects.VersionEntity;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.MeaFragment;

/**
 * Single instance that is created through getInstance. It listens for user changes so that tasks
 * interrupted after a user switch are dropped rather than retried.
 */
public class NetworkController implements NetworkControllerListener, UserListener {

    private static final String TAG = NetworkController.class.getSimpleName();

    /**
     * Set by userHasChanged and read and reset by the next interruption callback. A user switch
     * therefore discards only the task or tasks that are interrupted right after it.
     */
    private boolean mUserChanged = false;

    private SessionController mSessionController;

    /**
     * Interrupted tasks whose event type was already pending again. They are moved back into the
     * pending list only once that list has run empty.
     */
    private List<Pair<EEventType, Object[]>> mInterruptedTaskList = new ArrayList<>();

    /**
     * FIFO queue of event type plus caller arguments. generateTask always takes index 0, and
     * handleRequest refuses a second entry of the same type.
     */
    private List<Pair<EEventType, Object[]>> mPendingTaskList = new ArrayList<>();
    /**
     * One entry per event type, put by DownloadTask.doInBackground and removed by
     * networkTaskFinished, the interruption callback, killAll or killTask.
     */
    private HashMap<EEventType, AsyncTask<Object, Void, String>> mRunningNetworkTasks = new HashMap<>();

    /**
     * Filled by a getVersions task, which returns the marker string "Version" instead;
     * networkTaskFinished swaps the marker for this object.
     */
    private VersionEntity mVersionResponse;
    /**
     * Receivers of onNetworkTaskFinished, without duplicates. An error in onPostExecute clears the
     * whole list.
     */
    private List<NetworkControllerListener> mNetworkListener = new ArrayList<>();

    /**
     * Outer field written by the downloadSingleDocument task and read by both onCancelled
     * overloads to delete a partial file.
     */
    private String filePath;

    private static NetworkController sInstance;


    //****************************CallBacks******************************
    public interface iCancel {
        /**
         * Handed to downloadSingleDocument so it can cancel the running task; cancel(true) is
         * called only if the task is not already cancelled.
         */
        void cancelTask(AsyncTask task);
    }

    public interface iThreadInterruptionCb {
        /**
         * Called with the interrupted event type and its original arguments, so the task can be
         * queued again.
         */
        void interrupted(EEventType currentTask, Object... value);
    }

    private NetworkController.iThreadInterruptionCb mInterruptionCb = new NetworkController.iThreadInterruptionCb() {
        @Override
        public void interrupted(EEventType currentTask, Object... value) {
            Log.w(TAG, " iThreadInterruptionCb triggered " + currentTask);

            // The task no longer counts as running, so isTaskAlreadyRunning will not block its
            // re-run.
            mRunningNetworkTasks.remove(currentTask);

            // After a user change, every earlier interrupted task is discarded, and the current
            // one is not queued either, because both branches below require mUserChanged to be
            // false.
            if (mUserChanged) {
                mInterruptedTaskList.clear();
            }
            // If the same type is already pending again, the interrupted copy is parked so the
            // queue does not hold two of them. Otherwise it goes back to the tail of the pending
            // list.
            if (alreadyInPending(currentTask) && !mUserChanged) {
                mInterruptedTaskList.add(new Pair(currentTask, value));
            } else if (!mUserChanged){
                mPendingTaskList.add(new Pair(currentTask, value));
            }
            mUserChanged = false;

            // Moves on to the next pending item, or to the parked interrupted items once nothing
            // is pending.
            generateTask();
        }
    };
    //****************************LifeCycle******************************

    private NetworkController() {
        // Registers with the user manager once, at creation, so userHasChanged reaches this
        // instance.
        mSessionController = SessionController.getInstance();
        MeaUserManager.getInstance().addUserListener(this);
    }

    /**
     * Lazily creates the single instance on the first call; every later call returns the same
     * object.
     */
    public static NetworkController getInstance() {
        if (NetworkController.sInstance == null) {
            NetworkController.sInstance = new NetworkController();
        }
        return NetworkController.sInstance;
    }
    //****************************Handling******************************

    /**
     * Add a new Task with optional params to the pending List
     * After that generate the Task given by EEventType with given params
     * <b> Note: </b> downloadSingleDocument gets the Url as param
     * @param currentAction
     * @param params
     */
    public void handleRequest(EEventType currentAction, Object... params){
        Log.b(TAG, "Request: " + currentAction.toString());
        // The dedup is by event type only, so a second downloadSingleDocument with a different URL
        // is dropped while the first is still pending.
        if(isTaskAlreadyPending(currentAction)){
            Log.w(TAG, "skip! already pending");
        } else {
            mPendingTaskList.add(new Pair<>(currentAction, params));
            generateTask();
        }
    }

    /**
     * This function generate the task for the given EEventType
     */
    private void generateTask() {
        // Each call starts at most one task. The rest of the queue advances only when a task
        // reports back through networkTaskFinished or the interruption callback.
        if (mPendingTaskList.size() > 0) {
            EEventType mCurrentAction = null;
            Object[] params = null;

            // Get Item and Iterator of / from List
            Iterator<Pair<EEventType, Object[]>> pendingListIterator = mPendingTaskList.iterator();
            if (pendingListIterator.hasNext()) {
                Pair pendingTask = pendingListIterator.next();
                if (pendingTask != null) {
                    mCurrentAction = (EEventType) pendingTask.first;
                    params = (Object[]) pendingTask.second;
                }
                //remove Item from Pendinglist
                pendingListIterator.remove();
            }
            // A head item whose type is still RUNNING is dropped, not requeued. For example, a
            // getWeather pulled while another getWeather runs is lost.
            if (isTaskAlreadyRunning(mCurrentAction)) {
                Log.w(TAG, "skip! already running");
            } else if (mCurrentAction != null){
                switch (mCurrentAction) {
                    case getMembers:
                        // For the types executed with mCurrentAction, doInBackground receives the
                        // event type as params[0]; the caller's own arguments therefore start at
                        // params[1] there.
                        DownloadTask downloadTask = new DownloadTask(mCurrentAction, mInterruptionCb);
                        downloadTask.execute(mCurrentAction);
                        break;
                    case getVersions:
                        downloadTask = new DownloadTask(mCurrentAction, mInterruptionCb);
                        downloadTask.execute(mCurrentAction);
                        break;
                    case getOfflineData:
                        downloadTask = new DownloadTask(mCurrentAction, mInterruptionCb);
                        // Only the offline data download is set to the notification indicator; the
                        // other tasks keep the default of BaseRequest.
                        downloadTask.setIndicatorType(BaseRequest.eIndicator.notification);
                        downloadTask.execute(mCurrentAction);
                        break;
                    case getConvention:
                        downloadTask = new DownloadTask(mCurrentAction, mInterruptionCb);
                        downloadTask.execute(mCurrentAction);
                        break;
                    case getConfiguration:
                        new DownloadTask(mCurrentAction, mInterruptionCb).execute(mCurrentAction);
                        break;
                    case getWeather:
                        new DownloadTask(mCurrentAction, mInterruptionCb).execute(mCurrentAction);
                        break;
                    case getConfigVersion:
                        // These three version and config types are started without arguments;
                        // doInBackground does not index params for them.
                        new DownloadTask(mCurrentAction, mInterruptionCb).execute();
                        break;
                    case globalConfig:
                        new DownloadTask(mCurrentAction, mInterruptionCb).execute();
                        break;
                    case getOfflineDataVersion:
                        new DownloadTask(mCurrentAction, mInterruptionCb).execute();
                        break;
                    case downloadSingleDocument:
                        // A null params array skips the task silently; it has already been removed
                        // from the queue.
                        if (params!=null){
                            // downloadSingleDocument has only one param, the url
                            new DownloadTask(mCurrentAction, mInterruptionCb).execute(mCurrentAction, params[0]);
                        }
                        break;
                    case downloadSingleImage:
                        if (params!=null){
                            // Images bypass DownloadTask and mRunningNetworkTasks; ImageRequest
                            // handles them and killAll cancels them.
                            ImageRequest.startDownload((String) params[0]);
                        }
                        break;
                    case getEventSurvey:
                        if (params != null){
                            new DownloadTask(mCurrentAction, mInterruptionCb).execute(mCurrentAction, params[0]);
                        }
                        break;
                    case getWOIPostFeed:
                        if (params != null){
                            new DownloadTask(mCurrentAction, mInterruptionCb).execute(mCurrentAction, params[0]);
                        }
                        break;
                    case postQuestion:
                        if(params != null){
                            // The caller passes question texts and a number. They arrive in
                            // doInBackground as params[1..3], cast to String, String and Integer.
                            new DownloadTask(mCurrentAction, mInterruptionCb).execute(mCurrentAction, params[0], params[1], params[2]); // string, string, int
                        }
                        break;
                    case postRating:
                        if(params != null){
                            new DownloadTask(mCurrentAction, mInterruptionCb).execute(mCurrentAction, params[0], params[1]); // int int
                        }
                        break;
                    case validateToken:
                        if (params != null) {
                            new DownloadTask(mCurrentAction, mInterruptionCb).execute(mCurrentAction, params[0], params[1]);
                        }
                        break;
                }
            }
        } else if (mInterruptedTaskList.size()>0){
            // Interrupted items come back only when the queue is empty. The recursive call then
            // starts the first of them.
            Log.d(TAG, "Pending List is empty - get all remaining interrupted exception");
            mPendingTaskList.addAll(mInterruptedTaskList);
            mInterruptedTaskList.clear();
            generateTask();
        }
    }

    /**
     * Pending items and running tasks are dropped, but mInterruptedTaskList is kept, so parked
     * interrupted tasks can still run later.
     */
    public void killAll(){
        mPendingTaskList.clear();

        for(Map.Entry<EEventType, AsyncTask<Object, Void, String>> entry : mRunningNetworkTasks.entrySet()){
            // cancel(true) may interrupt the worker thread; each cancelled task later reaches
            // onCancelled(result), which calls networkTaskFinished again.
            entry.getValue().cancel(true);
        }
        mRunningNetworkTasks.clear();

        ImageRequest.cancelAll();
    }
    //****************************Call******************************

    /**
     * Publish the result of the networktask to all available controller handler. If there is a 401 error notify
     * the SessionController
     * @param currentTask
     * @param response
     */
    public void networkTaskFinished(EEventType currentTask, String response){
        // Called from onPostExecute, from onCancelled(result) and with "pw-expired". The response
        // is a status string such as "401" or "-1", or the "Version" marker.
        Log.d(TAG, "networkTaskFinished " + currentTask + " result " + response);

        mRunningNetworkTasks.remove(currentTask);
        // Listeners receive the string itself, except for "Version", which becomes the stored
        // VersionEntity and so only reaches MeaUpdateManager.
        onNetworkTaskFinished(currentTask, !response.equals("Version") ? response : mVersionResponse);

        // A 401 from either version check does not end the session; any other 401 does.
        if(response.equals("401") && currentTask != EEventType.getConfigVersion && currentTask != EEventType.getOfflineDataVersion){
            mSessionController.sessionLost();
        } else if (!response.equals("-1")) {
            switch (currentTask) {
                case getConfiguration:
                    // Started directly rather than queued, and without an interruption callback;
                    // generateTask has no case for this type.
                    new NetworkController.DownloadTask(EEventType.downloadConfigurationPictures).execute();
                    break;
                default:
                    break;
            }
        }
        Log.d(TAG, "networkTaskFinished - generate next task");
        // Always advances the queue, whether or not the result was an error.
        generateTask();
    }

    public void clearNetworkListenerList(){
        Log.d(TAG, "*** CLEAR NETWORKLISTENER LIST ***");
        mNetworkListener.clear();
    }

    /**
     * Null and already-registered listeners are ignored, so each listener gets each result at most
     * once.
     */
    public void addNetworkListener(NetworkControllerListener networkControllerListener){
        if (networkControllerListener != null){
            if (!mNetworkListener.contains(networkControllerListener)){
                mNetworkListener.add(networkControllerListener);
            }
        }
    }

    public void removeNetworkListener(NetworkControllerListener networkControllerListener){
        if(networkControllerListener != null){
            if(mNetworkListener.contains(networkControllerListener)){
                mNetworkListener.remove(networkControllerListener);
            }
        }
    }

    @Override
    public void profileUpdated() {
        // not needed in this controller
    }

    @Override
    public void profileGroupsUpdated() {
        // not needed in this controller
    }

    @Override
    public void userHasChanged(@NonNull String oldUser, @NonNull String newUser) {
        // Only records the change; it takes effect in the next interruption callback.
        mUserChanged = true;
    }

    //****************************Overrides******************************
    @Override
    public void onNetworkTaskFinished(EEventType currentTask, Object... data) {
        // Also implements the listener interface itself, to fan out one result to all registered
        // listeners.
        NetworkControllerListener currentListener;
        boolean networkFinished;

        // Index loop over the live list. Listeners added during a callback are reached in the same
        // pass.
        for (int i = 0; i < mNetworkListener.size(); i++) {
            currentListener = mNetworkListener.get(i);
            // VersionEntity results only go to the MeaUpdateManager
            networkFinished =
                    currentListener != null
                            && !(data[0] instanceof VersionEntity)
                    || currentListener != null
                            && currentListener instanceof MeaUpdateManager
                            && data[0] instanceof VersionEntity;

            // skip fragments that are not added
            if (currentListener instanceof MeaFragment && !((MeaFragment) currentListener).isAdded()){
                // Fragments that are not attached are skipped, so their callbacks do not touch a
                // detached view.
                networkFinished = false;
            }

            if (networkFinished) {
                currentListener.onNetworkTaskFinished(currentTask, data);
            }
        }
    }

    //****************************Handling 403 409 and QuestionHandling******************************
    /**
     * Shows the error; on 409 question handling a dialog is shown, otherwise the convention list is reopened
     *
     * @param convention403
     * @param questionHandling
     */
    private void handleError(Boolean convention403, final Boolean questionHandling) {
        // Reached only from onPostExecute after killAll and after the listener list is cleared.
        // The toast is shown for 403, for 409 and for every other error.
        Toast.makeText(Controller.getInstance().getCurrentActivity(), Controller.getInstance().getCurrentActivity().getResources().getString(R.string.errorConvention), Toast.LENGTH_LONG).show();

        // this is made to 403 handling.
        if (convention403) {
            Log.e(TAG, "DELETE by 403");
            ConventionQueries conventionQueries = ConventionQueries.getInstance();
            // A 403 deletes the current convention and its related rows, then falls through to the
            // reset below.
            conventionQueries.deleteConventionAndAllRelations(GlobalPreferences.getInstance().getCurrentConventionLong());
        } else if (questionHandling) {
            Log.e(TAG, "409 Error");
            // pop dialog
            AlertDialog.Builder dg;
            dg = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
            dg.setTitle(L.get("GeneralUI//Alert//AlertTitle//alert_title_advice"))
                    .setMessage(L.get("Features//Events//EventDetails//Label//msg_question_already_in_system"))
                    .setPositiveButton(L.get("GeneralUI//button//btn_ok"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }});
            dg.create().show();
            // A 409 on a question only shows the notice. The current convention is kept and no
            // navigation happens.
            return; // question Handle Error Pass
        }

        // Resets the UI, localization and current convention before the convention list is shown.
        ViewController.getInstance().closeMenu();
        L.resetLocalization();
        GlobalPreferences.getInstance().setCurrentConvention("");

        // delay the fragment transaction by one second
        final CountDownTimer transitionTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // do nothing
            }

            // With a total of 1000 ms and an interval of 1000 ms, onFinish runs about one second
            // after start.
            public void onFinish() {
                MainActivity currentActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
                // The activity may be gone by then; in that case the transaction is skipped.
                if (currentActivity != null && !currentActivity.isDestroyed()) {

                    // open convention list
                    FragmentTransaction fragmentTransaction = currentActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainView, new ConventionFragment());

                    ViewController.getInstance().performFragmentTransaction(fragmentTransaction);
                }
            }
        };
        transitionTimer.start();
    }

    //****************************DownloadTask******************************
    private class DownloadTask extends BaseRequest<Object, Void, String> {
        private final String TAG = DownloadTask.class.getSimpleName();
        private EEventType mCurrentAction;
        private String response;
        /**
         * Read when the task is constructed, so a task uses the convention that was current when
         * generateTask created it, not when it runs.
         */
        private Long mCurrentConventionId;
        private NetworkController.iThreadInterruptionCb mInterruptionCb;
        private boolean pwExpirationTriggered;


        /**
         * Constructor for follow-up work such as downloadConfigurationPictures. No interruption
         * callback is set, so an interrupted task of this kind is not requeued.
         */
        public DownloadTask(EEventType currentAction) {
            this.mCurrentConventionId = GlobalPreferences.getInstance().getCurrentConventionLong();
            this.pwExpirationTriggered = false;
            mCurrentAction = currentAction;
            mRequestSender.setEventType(currentAction);
            this.response = "-1";
        }

        /**
         * The callback is given both to the request sender and to BaseRequest, so interruption can
         * be reported from either.
         */
        public DownloadTask(EEventType currentAction, iThreadInterruptionCb cb) {
            this.mCurrentConventionId = GlobalPreferences.getInstance().getCurrentConventionLong();
            this.pwExpirationTriggered = false;
            mInterruptionCb = cb;
            mCurrentAction = currentAction;
            mRequestSender.setEventType(mCurrentAction);
            mRequestSender.setInterruptionCb(mInterruptionCb);
            setInterruptionCb(cb);
            // Stays "-1" if the request throws or the action has no case below.
            // networkTaskFinished reads "-1" as no result.
            this.response = "-1";
        }

        @Override
        protected void interrupted() {
            Log.e(TAG, "interrupted");
            // Overwrites the response with "-69" to mark an interrupted request.
            response = String.valueOf(-69);
        }

        @Override
        protected String doInBackground(Object... params) {
            // The base class does its own work on the arguments before the request runs.
            super.doInBackground(params);

            long start = System.currentTimeMillis();


            // Registered from the background thread at the start of the run. Before this point
            // isTaskAlreadyRunning does not see the task.
            mRunningNetworkTasks.put(mCurrentAction, this);

            iCancel callBack = new iCancel() {
                @Override
                public void cancelTask(AsyncTask task) {
                    if (!task.isCancelled()) {
                        task.cancel(true);
                    }
                }
            };

            try {
                // The request runs while holding this task's own monitor.
                synchronized (this) {
                    switch (mCurrentAction) {
                        case getMembers:
                            response = mRequestSender.getPersons(mCurrentConventionId);
                            break;
                        case getVersions:
                            // The entity is kept in the outer field and only the marker string is
                            // returned, because the task result type is String.
                            mVersionResponse = mRequestSender.getVersions(mCurrentConventionId);
                            response = "Version";
                            break;
                        case getOfflineData:
                            response = mRequestSender.getOfflineData(mCurrentConventionId);
                            break;
                        case getConvention:
                            response = mRequestSender.getConvention();
                            break;
                        case getConfiguration:
                            response = mRequestSender.getConfiguration(mCurrentConventionId);
                            break;
                        case getWeather:
                            response = mRequestSender.getWeather(mCurrentConventionId);
                            break;
                        case globalConfig:
                            // Passing null instead of a convention id requests the global
                            // configuration.
                            response = mRequestSender.getConfiguration(null); // GlobalConfig
                            break;
                        case getConfigVersion:
                            response = mRequestSender.getVersion("version_config", mCurrentConventionId);
                            break;
                        case downloadSingleDocument:
                            // The cache path is built from the URL's hashCode. For example, a URL
                            // with hash 12345 maps to rootDir/CachedDocuments/12345.pdf, so the
                            // same URL always maps to the same file.
                            filePath = AppSettings.rootDir + "/CachedDocuments/" + params[1].hashCode() + ".pdf";
                            // Receives callBack and this task, so the download can cancel its own
                            // task.
                            response = mRequestSender.downloadSingleDocument((String) params[1], callBack, this);
                            break;
                        case getWOIPostFeed:
                            response = mRequestSender.getWOIPostFeed((Long) params[1], mCurrentConventionId);
                            break;
                        case postQuestion:
                            response = mRequestSender.postQuestion((String) params[1], (String) params[2], (Integer) params[3], mCurrentConventionId);
                            break;
                        case postRating:
                            response = mRequestSender.postRating((Integer) params[1], (Integer) params[2], mCurrentConventionId);
                            break;
                        case getOfflineDataVersion:
                            response = mRequestSender.getDataVersion(mCurrentConventionId);
                            break;
                        case validateToken:
                            response = mRequestSender.validateToken((String) params[1], (String) params[2]);
                            break;
                        case getAppVersion:
                            response = mRequestSender.getVersion("version_app", mCurrentConventionId);
                            break;
                        case downloadConfigurationPictures:
                            response = mRequestSender.downloadConfigurationPictures(mCurrentConventionId);
                            break;
                        default:
                            Log.e(TAG, "undefined " + mCurrentAction);
                            break;

                    }
                }
            } catch (Exception e) {
            }

            // Any exception in the switch is swallowed above; the returned value is then whatever
            // response held, usually "-1".
            Log.d(TAG, mCurrentAction + " ElapsedTime = " + (System.currentTimeMillis() - start) + " - Response " + response);
            return response;
        }

        /**
         * Runs on cancellation, for example from killAll or killTask. It deletes a partial
         * document and still reports to networkTaskFinished, so the queue keeps moving.
         */
        @Override
        protected void onCancelled(String result) {
            Log.d(TAG, "onCancelled " + mCurrentAction + " Result: " + result);
            // removes the partially downloaded file if it exists
            switch (mCurrentAction){
                case downloadSingleDocument:
                    // Since filePath is shared on the outer class, this deletes the path set by
                    // the most recent document task.
                    if (filePath != null && !filePath.isEmpty()){
                        File file = new File(filePath);
                        if(file.exists()){
                            file.delete();
                        }
                    }
                    break;
                default:
                    // do nothing
                    break;
            }

            networkTaskFinished(mCurrentAction, result);
            super.onCancelled(result);
        }

        /**
         * The variant without a result only removes the partial document; it reports nothing to
         * networkTaskFinished.
         */
        @Override
        protected void onCancelled() {
            Log.d(TAG, "onCancelled " + mCurrentAction);
            // removes the partially downloaded file if it exists
            switch (mCurrentAction){
                case downloadSingleDocument:
                    if (filePath != null && !filePath.isEmpty()){
                        File file = new File(filePath);
                        if(file.exists()){
                            file.delete();
                        }
                    }
                    break;
                default:
                    // do nothing
                    break;
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "onPostExecute " + result);
            super.onPostExecute(result);

            // m423PwExpired comes from BaseRequest. Its string form marks an expired password.
            if(result.equals(m423PwExpired.toString())){
                pwExpirationTriggered = true;
            }

            MainActivity currentActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
            // Without a live MainActivity, nothing happens here: the result is not forwarded, the
            // task stays in mRunningNetworkTasks and generateTask is not called from this path.
            if (currentActivity != null && !currentActivity.isDestroyed()) {
                // if handling is in the result and not token expire only - 403 409 Error Handle all Errors!!
                if (result.contains("Handling") && !result.contains("Token") || pwExpirationTriggered) {
                    // here calls reset - stop all running and pending jobs and user has to reopen the convention
                    if (pwExpirationTriggered) {
                        // Listeners get the fixed "pw-expired" result instead of the raw response.
                        networkTaskFinished(mCurrentAction, "pw-expired");
                        mCurrentAction = null;
                        pwExpirationTriggered = false;
                    } else {
                        mCurrentAction = null;
                        // The reset runs only while listeners and running tasks are still there,
                        // so a second error result after killAll does not show handleError again.
                        if (!mNetworkListener.isEmpty() && !mRunningNetworkTasks.isEmpty()) {
                            mNetworkListener.clear();
                            killAll();
                            // For example, a result containing "403" passes (true, false);
                            // "409QuestionHandling" passes (false, true).
                            handleError(result.contains("403"), result.contains("409QuestionHandling"));
                        }
                    }
                } else {
                    if (mCurrentAction.equals(EEventType.getOfflineDataVersion)) {
                        Log.e(TAG, "currentAction if offline version " + result);
                        int offlineVersion;
                        try {
                            // A numeric result is stored as the offline data version for the
                            // current convention. For example, "12" stores 12, while "-1" or a
                            // non-numeric error text stores -1.
                            offlineVersion = Integer.parseInt(result);
                        } catch (NumberFormatException e) {
                            offlineVersion = -1;
                        }
                        GlobalPreferences.getInstance().setVersionOffline(offlineVersion, GlobalPreferences.getInstance().getCurrentConventionString());
                    }
                    // The normal path; the action is cleared afterwards so this task object no
                    // longer refers to it.
                    networkTaskFinished(mCurrentAction, result);
                    mCurrentAction = null;
                }
            }
        }
    }
    //********************QuickChecks**********************************

    private boolean alreadyInPending(EEventType currentAction) {
        // Same check as isTaskAlreadyPending: a match on event type alone, ignoring arguments.
        for(Pair<EEventType, Object[]> p : mPendingTaskList){
            if(p.first.equals(currentAction)){
                return true;
            }
        }
        return false;
    }

    /**
     * An entry whose task has already finished, or is still PENDING in AsyncTask's sense, does not
     * count; only status RUNNING blocks a new task.
     */
    public boolean isTaskAlreadyRunning(EEventType currentAction){
        return currentAction != null &&
                mRunningNetworkTasks.get(currentAction) != null &&
                mRunningNetworkTasks.get(currentAction).getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Used by handleRequest to reject a second queued request of the same type, for example a
     * second getConvention.
     */
    public boolean isTaskAlreadyPending(EEventType currentAction){

        for (Pair<EEventType, Object[]> p : mPendingTaskList){
            if (p.first.equals(currentAction)){
                return true;
            }
        }
        return false;
    }


    //********************Setter + Getter + Bools**********************

    public HashMap<EEventType, AsyncTask<Object, Void, String>> getRunningNetworkTasks() {
        // Returns the live map, not a copy; callers that change it change the controller's running
        // set.
        return mRunningNetworkTasks;
    }

    /**
     * Counts entries, including finished tasks that have not yet been removed.
     */
    public int getNumberOfRunningNetworksTasks(){
        return mRunningNetworkTasks.size();
    }

    /**
     * Returns false when no task of that type is registered. Otherwise the task is cancelled and
     * removed, and its onCancelled(result) later calls networkTaskFinished.
     */
    public boolean killTask(EEventType currentAction){
        boolean isKilled = false;
        if (mRunningNetworkTasks.containsKey(currentAction)){
            mRunningNetworkTasks.get(currentAction).cancel(true);
            mRunningNetworkTasks.remove(currentAction);
            isKilled = true;
        }
        return isKilled;
    }

    /**
     * Holds the last getVersions result; it is null until such a task has run.
     */
    public VersionEntity getVersionResponse() {
        return mVersionResponse;
    }
}
