/*
 * Receives GCM push messages and drops any repeat of the same message_id that arrives within
 * MIN_INTERVAL. It turns each valid payload into PushData and appends it to pendingPushList.
 * handlePush then takes one item at a time on a worker thread. A news push whose article is not
 * stored locally is parked in blockedPushList and starts an offline-data sync, and
 * onNetworkTaskFinished re-queues it once the article arrives. A ready push is saved as a
 * temporary notification and then either broadcast to the visible app or shown as a system
 * notification. All queues, flags and handlers are static and shared by every instance; init
 * creates the handler that restarts the receivedMsg cleaner after each message, and deInit stops
 * both.
 */
package net.caldetra.mea.google;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.android.gcm.GCMBaseIntentService;
import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.constants.NotificationConst.eNotificationType;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.dataStructures.PushData;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.OfflineDataRequest;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaHandler;
import net.caldetra.mea.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing NetworkControllerListener lets offline-data results reach onNetworkTaskFinished,
 * which sendOfflineDataReq's callback also calls directly.
 */
public class GCMIntentService extends GCMBaseIntentService implements NetworkControllerListener {
	private static final String TAG = GCMIntentService.class.getSimpleName();

	/**
	 * MESSAGE_ID is read from the push's JSON data, while CONVENTION_ID and TYPE are reused as
	 * extra keys on the in-app broadcast built in handlePush.
	 */
	public static final String MESSAGE_ID = "message_id", CONVENTION_ID = "convention_id", TYPE = "type";
	/**
	 * Keys of the GCM intent's extras: "message" holds the text handed to PushData, and "data"
	 * holds the JSON string that is parsed.
	 */
	public static final String PUSH_EXTRAS_MESSAGE = "message", PUSH_EXTRAS_DATA = "data";


    /**
     * Milliseconds. A message_id accepted again less than this long after its last acceptance is
     * ignored, and the cleaner removes receivedMsg entries at least this old.
     */
    public static final int MIN_INTERVAL = 2500;

    /**
     * Both are created only by init. The runnable clears the once-only Sentry flag and restarts
     * the cleaner, and onMessage posts it one second after each message.
     */
    private static Handler handler;
    private static Runnable runnable;

    /**
     * pipeBlocked lets a handlePush pass run only when no other pass holds it; syncingOffline
     * keeps at most one offline sync scheduled or running.
     */
    private static volatile boolean pipeBlocked, syncingOffline;
    /**
     * FIFO of accepted pushes waiting for handlePush. Additions and the head removal take the
     * list's lock.
     */
    private static volatile LinkedList<PushData> pendingPushList = new LinkedList<>();
    /**
     * News pushes whose article was missing locally, kept until an offline sync brings it in.
     */
    private static volatile LinkedList<PushData> blockedPushList = new LinkedList<>();
    /**
     * Maps message_id to the time in ms it was last accepted. It is used for deduplication and
     * pruned by the cleaner.
     */
    private static volatile HashMap<String, Long> receivedMsg = new HashMap<>();
    private static volatile ScheduledExecutorService cleaner = new ScheduledThreadPoolExecutor(AppSettings.maxCores);
    /**
     * Makes the missing-extras Sentry event go out once until the delayed runnable resets the
     * flag.
     */
    private static volatile boolean alreadyCreatedSentry = false;

    /**
     * Set on each accepted message. handlePush uses it for screen and foreground checks,
     * broadcasts and notifications.
     */
    public static volatile Context context;

    private static MeaHandler pushHandler;

    /**
     * Posted through pushHandler once per accepted push and again whenever handlePush leaves items
     * queued.
     */
    private static Runnable pushRunnable;
	
	/**
	 * Every new instance replaces the shared pushHandler and pushRunnable and clears pipeBlocked.
	 */
	public GCMIntentService() {
        super("GCM_SENDER_ID_PLACEHOLDER");
        pipeBlocked = false;
        pushHandler = new MeaHandler();
        pushRunnable = new Runnable() {
            @Override
            public void run() {
                // While pushHandler is paused the post does nothing. Otherwise handlePush runs on
                // a new max-priority thread, off the handler's own thread.
                if(!pushHandler.isPaused()){
                    Thread handlePushThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handlePush();
                        }
                    });
                    handlePushThread.setPriority(Thread.MAX_PRIORITY);
                    handlePushThread.start();
                }
            }
        };
    }

    /**
     * Called for each GCM delivery. It stops the cleaner and cancels any pending restart while the
     * message is processed, then schedules the restart one second after finishing, so cleanup
     * resumes only after a quiet second. It only queues pushes; display happens in handlePush.
     */
    @Override
    protected void onMessage(Context context, Intent intent) {

        // If deInit nulled the cleaner, one is created here and then shut down immediately below,
        // so receivedMsg stays unpruned until the delayed restart.
        if(cleaner == null){
            initCleaner();
        }

        if((cleaner != null) && !cleaner.isShutdown()){
            cleaner.shutdownNow();
        }

        if((handler != null) && (runnable != null)){
            // sendEmptyMessage returns true when the message was queued, and only then are pending
            // runs of runnable removed, cancelling the restart posted by an earlier message.
            if(handler.sendEmptyMessage(1)){
                handler.removeCallbacks(runnable);
            }
        }

        // When extras are missing, the event is reported to Sentry once at FATAL level; later
        // extras-less messages do nothing until the runnable resets the flag.
        if((intent.getExtras() == null) && !alreadyCreatedSentry){
            alreadyCreatedSentry = true;
            Log.e(TAG, "GCM: NULL on intent Extras - no push payload");

            String extras = "\n" + "Extras " + intent.getExtras();
            Sentry.SentryEventBuilder builder = new Sentry.SentryEventBuilder();
            builder.setMessage("GCM: NULL on intent Extras - no push payload" + extras);
            builder.setLevel(Sentry.SentryEventLevel.FATAL);
            Sentry.captureEvent(builder);
        }else if(intent.getExtras() != null){
            String message = intent.getExtras().getString(PUSH_EXTRAS_MESSAGE);
            final String data = intent.getExtras().getString(PUSH_EXTRAS_DATA);

            try {
                // A data string that is not valid JSON, or lacks message_id, throws JSONException
                // and is caught below, so the message is dropped without being queued.
                final JSONObject json = new JSONObject(data);

                // Example: an id accepted at t=10000 ms; a copy at 11500 gives 1500 < 2500 and is
                // skipped; a copy at 12600 gives 2600 and is accepted, which also refreshes the
                // stored time.
                if((receivedMsg.get(json.getString(MESSAGE_ID)) == null) || ((System.currentTimeMillis() - receivedMsg.get(json.getString(MESSAGE_ID)))) >= MIN_INTERVAL) {

                    receivedMsg.put(json.getString(MESSAGE_ID), System.currentTimeMillis());
                    // This assigns the static field shared with handlePush, not a per-instance
                    // value.
                    this.context = context;
                    Log.d(TAG, "message " + message);
                    Log.d(TAG, "data " + data);

                    PushData pushData = new PushData(json, message, data) {
                        @Override
                        public void setType() {
                            // "general" is mapped to "push", then the type is upper-cased and
                            // looked up in eNotificationType. Only NEWS, CHAT and PUSH set mType;
                            // any other constant marks the push invalid so it is logged and
                            // dropped below.
                            String type = json.optString("type");
                            if ((type != null) && type.equals("general")) {
                                type = "push";
                            }
                            eNotificationType typeTemp = Utils.getEnumFromString(eNotificationType.class, type.toUpperCase());

                            switch (typeTemp) {
                                case NEWS:
                                    mType = eNotificationType.NEWS;
                                    break;
                                case CHAT:
                                    mType = eNotificationType.CHAT;
                                    break;
                                case PUSH:
                                    mType = eNotificationType.PUSH;
                                    break;
                                default:
                                    inValidPush = true;
                            }
                        }
                    };

                    // Each valid push goes to the queue tail and causes one pushRunnable post, so
                    // every accepted message triggers at least one handlePush attempt.
                    if (!pushData.inValidPush) {
                        synchronized (pendingPushList) {
                            pendingPushList.add(pendingPushList.size(), pushData);
                        }
                        pushHandler.post(pushRunnable);
                    } else {
                        Log.w(TAG, "received invalid push");
                    }
                }

            } catch (JSONException e) {}
        }

        if((handler != null) && (runnable != null)){
            // Restarts the cleaner one second from now unless the next message cancels it first.
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Handles at most one push per call, taken from the head of pendingPushList. It is
     * synchronized on the instance and gated by pipeBlocked, and it reposts pushRunnable at the
     * end while items remain, so the queue drains one item per thread.
     */
    @WorkerThread
    private synchronized void handlePush() {

        // Returns without work when the queue is empty or another pass holds pipeBlocked.
        if(!pendingPushList.isEmpty() && !pipeBlocked){

            pipeBlocked = true;
            Log.d(TAG, "handlePush");

            PushData pushData = null;

            synchronized (pendingPushList) {
                Iterator<PushData> iterator = pendingPushList.iterator();
                if (iterator.hasNext()) {
                    pushData = iterator.next();
                    // needSync returns the same object filled from the stored news, or null when a
                    // NEWS article is absent; other types pass through unchanged. The head is
                    // removed either way, so a push that needs sync survives only in
                    // blockedPushList.
                    PushData existingData = needSync(pushData);
                    iterator.remove();

                    if (existingData == null) {
                        //no local data yet - sync first
                        Log.w(TAG, "needSync " + pushData.mReferenceId);

                        // contains keeps a single entry per equal PushData in the blocked list.
                        if (!blockedPushList.contains(pushData)) {
                            blockedPushList.add(blockedPushList.size(), pushData);
                        }

                        if (blockedPushList.size() > 0) {
                            // Starts an offline sync for this push's convention. Setting pushData
                            // to null below skips the temporary notification and the display for
                            // now.
                            sync(pushData.mConventionId);
                        }
                        pushData = null;
                    } else {
                        pushData = existingData;
                        // checkRestrictions repeats the news lookup with an extra true argument. A
                        // null result drops the push for good; it is not re-queued.
                        if(checkRestrictions(pushData) == null){
                            Log.w(TAG, "restricted no access " + pushData.mReferenceId);
                            pushData = null;
                        }
                    }

                    if (pushData != null) {
                        //insert or update temp latest noti
                        NotificationQueries nQuery = NotificationQueries.getInstance();
                        // Every push that will be displayed first gets its temporary notification
                        // row written or updated.
                        nQuery.insertTempNotification(pushData);
                    }
                }
            }
            if (pushData != null) {
                // The in-app broadcast is sent only when the screen is unlocked and the app is in
                // the foreground; otherwise a system notification is shown.
                if(!Utils.isScreenLocked(context) && Utils.isInForeground(context)){
                    Intent intent = new Intent(IntentDefinitions.Push.ACTION);
                    // A CHAT push uses its notification id as push_id, while every other type uses
                    // its reference id.
                    if (pushData.mType.equals(eNotificationType.CHAT)) {
                        intent.putExtra("push_id", pushData.mNotificationId);
                    } else {
                        intent.putExtra("push_id", pushData.mReferenceId);
                    }
                    intent.putExtra(CONVENTION_ID, pushData.mConventionId);
                    intent.putExtra(TYPE, pushData.mType.name());

                    Log.d(TAG, "send notification broadcast " + pushData.mReferenceId);
                    context.sendBroadcast(intent);
                }else{
                    Log.d(TAG, "generate system notification for " + pushData.mType);
                    // NEWS and CHAT have dedicated displays. PUSH reaches the default branch and
                    // gets the generic notification.
                    switch (pushData.mType) {
                        case NEWS:
                            MeaSystemNotificationManager.displayNewsNotification(pushData.mReferenceId, pushData.mConventionId, pushData.mMessage, context);
                            break;
                        case CHAT:
                            MeaSystemNotificationManager.displayChatNotification(
                                    pushData.mNotificationId,
                                    pushData.mConventionId,
                                    pushData.mMessage,
                                    pushData.mOriginMsg,
                                    pushData.mExtraPushDataJson,
                                    context);
                            break;
                        default:
                            MeaSystemNotificationManager.displayNotification(
                                    pushData.mReferenceId,
                                    pushData.mConventionId,
                                    pushData.mMessage,
                                    context);
                    }
                }
            }
            // Releases the gate and reposts while items remain, so a burst of pushes is processed
            // as a chain of single-item passes.
            pipeBlocked = false;
            if(!pendingPushList.isEmpty()){
                pushHandler.post(pushRunnable);
            }
        }
    }

    /**
     * Stops the cleaner and cancels the pending restart. It then drops handler and runnable, so
     * onMessage schedules no restarts until init runs again.
     */
    public static synchronized void deInit(){

        if(cleaner != null){
            cleaner.shutdownNow();
            cleaner = null;
        }

        if((handler != null) && (runnable != null)){
            handler.removeCallbacks(runnable);
        }
        handler = null;
        runnable = null;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so init must run on a thread that has
     * one. It starts the cleaner at once.
     */
    public static synchronized void init(){

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                alreadyCreatedSentry = false;
                initCleaner();
            }
        };

        initCleaner();
    }

    /**
     * First run comes after 5 s, then every 10 s. Each run with entries starts a thread that
     * deletes entries at least MIN_INTERVAL old, measured against now taken before the thread
     * starts. Example: now=20000, an entry at 18000 (age 2000) stays and one at 17000 (age 3000)
     * goes. Keys are gathered first and removed afterwards so the map is not changed while its
     * entry set is being iterated.
     */
    private static void initCleaner(){
        cleaner = new ScheduledThreadPoolExecutor(AppSettings.maxCores);
        cleaner.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if(receivedMsg != null && receivedMsg.size() > 0){
                    Log.d(TAG, "---- clean received msg holder-----");
                    final long now = System.currentTimeMillis();

                    Thread cleanThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<String> toDelete = new ArrayList<String>();

                            for(Map.Entry<String, Long> current : receivedMsg.entrySet()){
                                if((now - current.getValue()) >= MIN_INTERVAL){
                                    toDelete.add(current.getKey());
                                }
                            }

                            for(String current : toDelete){
                                receivedMsg.remove(current);
                            }
                        }
                    });
                    cleanThread.setPriority(Thread.MAX_PRIORITY);
                    cleanThread.start();
                }
            }
        }, 5, 10, TimeUnit.SECONDS);
    }

    @Nullable
    private PushData checkRestrictions(@NonNull PushData pushData) {

        // Only NEWS is checked. A found article overwrites the title, message and image path on
        // the passed object itself; a missing article yields null. Other types come back
        // unchanged.
        switch (pushData.mType) {
            case NEWS:
                NewsQueries newsQueries = NewsQueries.getInstance();
                News localNews = newsQueries.getNewsById(pushData.mReferenceId, pushData.mConventionId, true);

                if ((localNews == null)) {
                    pushData = null;
                } else {
                    pushData.mTitle = localNews.getTitle();
                    pushData.mMessage = localNews.getText();
                    pushData.mImagePath = localNews.getThumbnailPath();
                }
                break;
            default:
                break;
        }

        return pushData;
    }

    /*checks if local data exists for push*/
    @Nullable
    private PushData needSync(@NonNull PushData pushData) {

        // Only NEWS pushes depend on local data; CHAT and PUSH come back unchanged and so never
        // enter blockedPushList. A found article replaces the push's own message with the article
        // text.
        switch (pushData.mType) {
            case NEWS:
                NewsQueries newsQueries = NewsQueries.getInstance();
                News localNews = newsQueries.getNewsById(pushData.mReferenceId, pushData.mConventionId);
                if ((localNews == null)) {
                    pushData = null;
                } else {
                    pushData.mTitle = localNews.getTitle();
                    pushData.mMessage = localNews.getText();
                    pushData.mImagePath = localNews.getThumbnailPath();
                }
                break;
            default:
                break;
        }

        return pushData;
    }

    private void sync(final Long conventionId) {
        // The syncingOffline gate ensures that only the first caller schedules a request. A
        // one-shot executor runs it after one second. Calling shutdown right after scheduling
        // still lets that delayed task run under the executor's default policy, and afterwards
        // frees the pool.
        if(!syncingOffline){
            syncingOffline = true;
            ScheduledThreadPoolExecutor sendOfflineSync = new ScheduledThreadPoolExecutor(AppSettings.maxCores);
            sendOfflineSync.schedule(new Runnable() {
                @Override
                public void run() {
                    sendOfflineDataReq(conventionId);
                }
            }, 1, TimeUnit.SECONDS);
            sendOfflineSync.shutdown();
        }
    }

    private void sendOfflineDataReq(final Long conventionId){
        Log.d(TAG, "sendOfflineDataReq for convention " + conventionId);
        // An interrupted request re-sends itself for the same convention.
        final OfflineDataRequest offlineDataRequest = new OfflineDataRequest(conventionId) {
            @Override
            protected void interrupted() {
                sendOfflineDataReq(conventionId);
            }
        };
        offlineDataRequest.setIndicatorType(BaseRequest.eIndicator.notification);

        offlineDataRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(final Object params) {
                // Both the success callback and the cancel callback clear syncingOffline, so later
                // pushes can start a new sync.
                syncingOffline = false;
                onNetworkTaskFinished(EEventType.getOfflineData, params);
            }
        });

        offlineDataRequest.setCancelCallback(new BaseRequest.CancelCallback() {
            @Override
            public void onCancelled() {
                syncingOffline = false;
            }
        });

        offlineDataRequest.ignoreActivityState();
        offlineDataRequest.execute();
    }



    /**
     * For getOfflineData results, each blocked push is checked again. Those now found locally
     * leave the blocked list, and those that also pass checkRestrictions and are not already
     * queued join pendingPushList. Removals happen after the index loop so the loop's indices stay
     * valid.
     */
    @Override
    public void onNetworkTaskFinished(EEventType typ, Object... params) {
        Log.d(TAG, "onNetworkTaskFinished " + typ);

        if (typ.equals(EEventType.getOfflineData)) {
            List<PushData> toRemoveFromBlockedList = new ArrayList<>();

            for (int i = 0; i < blockedPushList.size(); i++) {
                PushData pushData = blockedPushList.get(i);
                PushData existingData = needSync(pushData);
                if (existingData != null) {
                    //data exists locally now
                    toRemoveFromBlockedList.add(pushData);

                        if(checkRestrictions(existingData) != null && !pendingPushList.contains(existingData)){
                        synchronized (pendingPushList) {
                            pendingPushList.add(pendingPushList.size(), existingData);
                        }
                    }
                }
            }

            for (PushData current : toRemoveFromBlockedList) {
                blockedPushList.remove(current);
            }


            // The listener is dropped when nothing is blocked any more, or when no getOfflineData
            // task is pending or running.
            if (blockedPushList.size() == 0 || (!NetworkController.getInstance().isTaskAlreadyPending(EEventType.getOfflineData) && !NetworkController.getInstance().isTaskAlreadyRunning(EEventType.getOfflineData))) {
                //everything synced or loading finished somehow - unlock listener
                NetworkController.getInstance().removeNetworkListener(this);
            }

            syncingOffline = false;
            // Restarts the handlePush chain for the newly queued pushes.
            if (!pendingPushList.isEmpty()) {
                pushHandler.post(pushRunnable);
            }
        }
    }

    private void sendPushRegId(final String registrationId) {
        // Stores the id in PushController before sending, then posts it with the current
        // convention string. An interrupted request re-sends the same id.
        PushController.mCurrentRegistrationId = registrationId;
        new GCMPushRequest() {
            @Override
            protected void interrupted() {
                sendPushRegId(registrationId);
            }
        }.execute(registrationId, GlobalPreferences.getInstance().getCurrentConventionString());
    }

	@Override
	protected void onRegistered(Context context, String registrationId) {
        Log.w(TAG, "*** GCM: Device Registered - Registration Id: " + registrationId + " ***");
        // Every new registration id is forwarded to the server through sendPushRegId.
        sendPushRegId(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d(TAG, "*** GCM: Device Unregistered - Registration Id: " + registrationId + " ***");
    }

	@Override
	protected void onDeletedMessages(Context context, int total) {
        Log.w(TAG, "*** GCM: Received Deleted Push Notification ***");
	}

	@Override
	public void onError(Context context, String errorId) {
        Log.e(TAG, "*** GCM: Received Push Message Error: " + errorId + " ***");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.w(TAG, "*** GCM: Received Push Message Recoverable Error: " + errorId + " ***");
		// Returns the base class's decision, so the library keeps its own retry handling.
		return super.onRecoverableError(context, errorId);
	}

    private void debugOutput(JSONObject json) {
        try {
            if (false) {
                if (json == null) {
                    Log.d(TAG, "json is NULL");
                    throw new JSONException("");
                }

                if (receivedMsg == null) {
                    Log.d(TAG, "receivedMsg is NULL");
                    throw new JSONException("");
                }

                Log.d(TAG, "-- debug out");
                Log.d(TAG, "cleaner " + GCMIntentService.cleaner);
                Log.d(TAG, "message_id " + json.getString(MESSAGE_ID));
                Log.d(TAG, "receivedMsg " + GCMIntentService.receivedMsg.size());

                Log.d(TAG, "-----");
            }
        } catch (JSONException e) {
        }
    }
}
