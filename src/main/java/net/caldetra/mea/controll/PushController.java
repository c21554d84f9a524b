package net.caldetra.mea.controll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.IConvention;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.entity.beacon.BeaconTracking;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.greenDao.ContextHintDao;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaHandler;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.ChatDetailFragment;
import net.caldetra.mea.view.fragments.ChatOverviewFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PushController implements IConvention.IConventionState, INotification.INotificationOperation, INotification.INotificationView, NetworkControllerListener {

    private static final String TAG = PushController.class.getSimpleName();

    /**
     * Static, and replaced each time an instance is built, so the static pause/resume/addToPending
     * helpers act on the handler of the most recent PushController.
     */
    private static MeaHandler notificationHandler;
    /**
     * Posted to notificationHandler to drain the queues; it does nothing while the handler is
     * paused, which is how pausePendingQueue stops delivery without losing entries.
     */
    private static Runnable notificationRunnable;

    /**
     * Public static slot for the current push registration id, starting out null.
     */
    public static String mCurrentRegistrationId = null;
    // a push adds to the queues on the main thread while worker threads take from them
    private static volatile List<NotificationQueueHolder> pendingList = Collections.synchronizedList(new ArrayList<NotificationQueueHolder>());
    /**
     * Queue for big-mode notifications; handleNotification drains it with the BigMode view type,
     * separately from pendingList.
     */
    private static volatile List<NotificationQueueHolder> bigPendingList = Collections.synchronizedList(new ArrayList<NotificationQueueHolder>());
    /**
     * True while the default view is showing or a default entry is being prepared;
     * handleNotification leaves the head of pendingList in place while it is set.
     */
    private static volatile boolean pipeBlocked = false;
    /**
     * Same as pipeBlocked but for the big-mode view and bigPendingList.
     */
    private static volatile boolean bigPipeBlocked = false;
    /**
     * Set while a helper is inserting, replacing or removing queue entries; handleNotification
     * skips a run entirely while it is true.
     */
    private static volatile boolean updatePendingList = false;
    /**
     * True from the moment the switch-convention prompt is shown until the switch succeeds, fails
     * or the convention changes; conventionStateChanged only cancels the retry loop while it is
     * set.
     */
    private static volatile boolean isInSwitchConventionProgress = false;
    /**
     * Holds the last result of validContextState() so the wait loop in handleNotification can
     * re-check it every half second.
     */
    private static volatile boolean validContextState = false;
    /**
     * Navigation target carried across the asynchronous offline-data sync started from
     * onNewIntent, then consumed and reset to empty by onNetworkTaskFinished.
     */
    private static volatile String deeplink = "";
    /**
     * Activity used to register the push receiver and to send chat-refresh broadcasts.
     */
    private MainActivity activity;
    private BroadcastReceiver generalReceiver;
    /**
     * Created only on a successful convention switch; it re-runs conventionSwitchedRunnable every
     * 500 ms until a notification can be re-queued.
     */
    private MeaHandler conventionSwitchedHandler;
    private Runnable conventionSwitchedRunnable;


    /**
     * Registers this instance for convention changes and big-mode view events, then rebuilds the
     * shared handler and runnable; both pipes start open.
     */
    public PushController(final MainActivity activity) {
        this.activity = activity;

        ConventionController.addConventionStateListener(this);
        NotificationController.getBigModeInstance().addNotificationViewListener(this);

        notificationHandler = new MeaHandler();

        notificationRunnable = new Runnable() {
            @Override
            public void run() {
                // A paused handler still runs the posted runnable, so the pause is enforced here
                // rather than by the handler itself.
                if (!notificationHandler.isPaused()) {
                    Thread handler = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The worker thread may build Handler-based objects while showing a
                            // notification, which needs a Looper on the current thread; one is
                            // prepared only if absent.
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }
                            // Big mode is tried before the default queue, and both run on the same
                            // thread one after the other because handleNotification is
                            // synchronized on this instance.
                            handleNotification(NotificationConst.NotificationViewType.BigMode);
                            handleNotification(NotificationConst.NotificationViewType.Default);
                        }
                    });
                    // Maximum priority so a freshly arrived push is shown with as little delay as
                    // possible.
                    handler.setPriority(Thread.MAX_PRIORITY);
                    handler.start();
                }
            }
        };

        // Static flags may still be set from an earlier instance; a new controller starts with
        // both views free.
        pipeBlocked = false;
        bigPipeBlocked = false;
    }

    /**
     * Must be paired with unregisterPushReceiver on the same activity; the receiver is held in
     * generalReceiver so it can be removed later.
     */
    @MainThread
    public void registerPushReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentDefinitions.Push.ACTION);
        generalReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive");
                // The push type decides both how the id extra is read and which table lookup finds
                // the stored notification.
                NotificationConst.eNotificationType notificationType = (NotificationConst.eNotificationType) Utils.getEnumFromString(NotificationConst.eNotificationType.class, intent.getStringExtra("type"));
                // Chat pushes carry push_id as a long and are matched by notification id; other
                // types carry it as a string reference id. A missing chat id becomes "-1", which
                // the next check rejects.
                String referenceId = notificationType.equals(NotificationConst.eNotificationType.CHAT) ? String.valueOf(intent.getLongExtra("push_id", -1)) : intent.getStringExtra("push_id");
                Long conventionId = intent.getLongExtra("convention_id", -1);

                // Rejects an empty id and the "-1" placeholder from a missing chat push_id.
                if (!referenceId.isEmpty() && !referenceId.equals("-1")) {
                    Notifications referenceNotification;
                    // Chats are looked up by notification id plus convention; other types go
                    // through NotificationQueries with a filter for the same convention and type.
                    if (notificationType.equals(NotificationConst.eNotificationType.CHAT)) {
                        referenceNotification = DatabaseController.getDaoSession().getNotificationsDao().queryBuilder().where(NotificationsDao.Properties.Notification_id.eq(referenceId), NotificationsDao.Properties.Convention_id.eq(conventionId)).unique();
                    } else {
                        referenceNotification = NotificationQueries.getInstance().getNotificationByReferenceId(referenceId, new NotificationQueries.NotificationDbFilter(false, true, conventionId, notificationType));
                    }
                    if (referenceNotification == null) {
                        Log.e(TAG, "Notification is NULL - pushId: " + referenceId + " | convId: " + conventionId);
                    } else {
                        boolean updated = false;
                        boolean remove;
                        switch (notificationType) {
                            // A beacon push may report leaving a region, which withdraws an
                            // earlier entry notification instead of showing a new one.
                            case BEACON:
                                Long beaconHint = intent.getLongExtra("beacon_hint_id", -1);
                                ContextHint referenceContextHint = DatabaseController.getDaoSession().getContextHintDao().queryBuilder().where(ContextHintDao.Properties.Id.eq(beaconHint), ContextHintDao.Properties.Convention_id.eq(conventionId)).unique();
                                // Removal needs all three: a beacon_state extra, a state of LEAVE,
                                // and a stored context hint whose exit flag is false. A LEAVE for
                                // a hint that has an exit message is shown normally instead.
                                remove = (intent.hasExtra("beacon_state")
                                        && ((BeaconTracking.Type) Utils.getEnumFromString(BeaconTracking.Type.class, intent.getStringExtra("beacon_state"))).equals(BeaconTracking.Type.LEAVE)
                                        && referenceContextHint != null && !referenceContextHint.getExit()
                                );
                                // Closes the notification if it is on screen and drops it from the
                                // default queue; returning skips queuing it again.
                                if (remove) {
                                    NotificationController.getInstance().forceClose(referenceNotification);
                                    removePendingEntity(referenceNotification);
                                    return;
                                }
                                // If the same notification is already on screen it is refreshed in
                                // place; otherwise a matching queued entry in pendingList is
                                // replaced at its position.
                                updated = NotificationController.getInstance().updateCurrent(referenceNotification);
                                if (!updated) {
                                    updated = updatePendingEntity(referenceNotification);
                                }
                                break;
                            case CHAT:
                                updated = NotificationController.getInstance().updateCurrent(referenceNotification);
                                if (!updated) {
                                    updated = updatePendingEntity(referenceNotification);
                                }
                                break;
                            case SYSTEM:
                                break;
                            case NEWS:
                                break;
                            default:
                                break;
                        }
                        // Only a push that neither refreshed the visible view nor replaced a
                        // queued entry is appended; SYSTEM, NEWS and other types always reach this
                        // step.
                        if (!updated) {
                            pendingList.add(new NotificationQueueHolder(referenceNotification));
                            // Posting at the front of the handler's queue lets the new entry be
                            // processed before other waiting work; the pipe flags still decide
                            // whether it is shown now.
                            notificationHandler.postAtFrontOfQueue(notificationRunnable);
                        }
                    }
                } else {
                    Log.e(TAG, "invalid id for push");
                }

            }
        };
        // Registers for the push broadcast action on the owning activity.
        activity.registerReceiver(generalReceiver, intentFilter);
    }

    /**
     * Removes the receiver registered by registerPushReceiver; calling it without a prior
     * registration leaves generalReceiver null.
     */
    @MainThread
    public void unregisterPushReceiver(){
        activity.unregisterReceiver(generalReceiver);
    }

    /**
     * Takes the head of one queue and shows it, or defers it. The view for that queue must be
     * free, the app must be in a valid state (polled every 500 ms), and the notification's
     * convention must be the current one. Otherwise a switch prompt is shown instead.
     */
    @WorkerThread
    synchronized private void handleNotification(NotificationConst.NotificationViewType type) {
        Log.d(TAG, "handleNotification " + type);

        boolean shouldHandleNotification = true;
        // The view type chooses the queue: BigMode reads bigPendingList, Default reads
        // pendingList.
        boolean bigMode = (type.equals(NotificationConst.NotificationViewType.BigMode));

        // Nothing is done while the chosen queue is empty or while a helper is modifying a queue.
        if ((pendingList.isEmpty() && !bigMode) || (bigPendingList.isEmpty() && bigMode) || updatePendingList) {
            shouldHandleNotification = false;
            Log.w(TAG, "--- Lists are empty or updating ---");
        }

        if (shouldHandleNotification) {
            boolean showBigMode = bigMode;
            NotificationQueueHolder notificationRef = null;
            Notifications notification = null;

            // Locks the same list the iterator walks, so dequeuing cannot interleave with the
            // update and remove helpers, which lock the same list.
            synchronized (bigMode ? bigPendingList : pendingList) {
                Iterator<NotificationQueueHolder> query = type.equals(NotificationConst.NotificationViewType.Default) ? pendingList.iterator() : bigPendingList.iterator();
                if (query.hasNext()) {
                    notificationRef = query.next();
                    // The holder's own flag, not the queue it came from, decides which pipe is
                    // checked and blocked and which controller shows it later.
                    showBigMode = notificationRef.isBigMode();
                    notification = notificationRef.getNotification();
                    // If the target view is busy the head entry stays in the queue and the method
                    // returns; the next onNotificationClosed posts the runnable again.
                    if ((bigPipeBlocked && showBigMode)
                            || (pipeBlocked && !showBigMode)) {
                        Log.w(TAG, "--- PipesBlocked ---");
                        if (showBigMode) {
                            Log.w(TAG, "bigPipeBlocked " + bigPipeBlocked);
                        } else {
                            Log.w(TAG, "pipeBlocked " + pipeBlocked);
                        }
                        return;
                    }

                    // The pipe is closed before the entry is removed and before the wait, so a
                    // second run cannot show another notification in the same view meanwhile.
                    if (!showBigMode) {
                        pipeBlocked = true;
                    } else {
                        bigPipeBlocked = true;
                    }

                    // Removal happens only once the pipe is claimed, so a blocked pipe never loses
                    // the entry.
                    query.remove();
                }
            }

            // wait until the app is in a state where a notification may be shown
            validContextState = validContextState();
            // wait(500) releases this instance's monitor, so validContextState(), which is
            // synchronized on the same object, can run while this thread waits.
            while (!validContextState) {
                try {
                    this.wait(500);
                    validContextState = validContextState();
                } catch (InterruptedException e) {
                    if (!showBigMode) {
                        pipeBlocked = false;
                    } else {
                        bigPipeBlocked = false;
                    }
                    return;
                }
            }

            if (notification != null) {
                // A switch is needed when the notification has a real convention id (not -1) and
                // either it differs from the current one or no convention is selected. Example:
                // notification convention 12, current 7 means switch; id -1 never switches.
                boolean switchConvention = ( (notification.getConvention_id() != -1 && !notification.getConvention_id().equals(GlobalPreferences.getInstance().getCurrentConventionLong())) || (notification.getConvention_id() != -1 && GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()));
                if (!switchConvention) {
                    NotificationConst.eNotificationType notificationType = Utils.getEnumFromString(NotificationConst.eNotificationType.class, notification.getType());

                    String json = notification.getJson();

                    // For chats, the message is also stored as an unread Chat row so the chat
                    // screens and menu counter reflect it.
                    boolean isChat = notificationType.equals(NotificationConst.eNotificationType.CHAT);
                    Long chatId = -1L;
                    String fromId = "";
                    String message = notification.getMessage();
                    // from_id and chat_id come from the stored JSON; a parse failure leaves chatId
                    // at -1 and fromId empty, so no chat row is written.
                    if (isChat) {
                        try {
                            JSONObject chatJSON = new JSONObject(json);
                            fromId = chatJSON.optString("from_id");
                            chatId = chatJSON.optLong("chat_id", -1);

                            // insertOrReplace keys the row on its id, so a repeated chat push
                            // overwrites rather than duplicates it.
                            if (chatId != -1) {
                                Chat chat = new Chat();
                                chat.setConvention_id(notification.getConvention_id());
                                chat.setMessageID(chatId);
                                chat.setText(notification.getMessage());
                                chat.setReadMsg(false);
                                chat.setFromID(fromId);
                                chat.setPartner(fromId);
                                chat.setUnix_ts(System.currentTimeMillis() / 1000);
                                chat.setToID(chatJSON.optString("to_id"));
                                chat.setFirstname(chatJSON.optString("from_firstname"));
                                chat.setLastname(chatJSON.optString("from_lastname"));
                                DatabaseController.getDaoSession().getChatDao().insertOrReplace(chat);

                                // The menu fragment is touched only if it exists, to refresh its
                                // unread counter.
                                if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                                    MainMenuFragment.getInstance().updateMenuCounter();
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    Fragment currentFragment = ViewController.getCurrentFragment();
                    // When the user already sees the chat overview, or the detail screen for this
                    // sender, the open screen is refreshed by broadcast instead of showing a
                    // banner.
                    boolean refreshChat = (notificationType.equals(NotificationConst.eNotificationType.CHAT) && ((currentFragment instanceof ChatOverviewFragment) || (currentFragment instanceof ChatDetailFragment && ((ChatDetailFragment) currentFragment).getPartnerId().equals(fromId))));
                    if (refreshChat) {
                        Intent refreshIntent = new Intent(IntentDefinitions.Chat.ACTION);
                        refreshIntent.putExtra("chat_id", chatId);
                        refreshIntent.putExtra("from_id", fromId);
                        refreshIntent.putExtra("message", message);
                        activity.sendBroadcast(refreshIntent);
                        // No view is opened on this path, so the default pipe is reopened here
                        // rather than in onNotificationClosed.
                        pipeBlocked = false;
                    } else {
                        NotificationController notificationController;
                        // The holder's flag chooses between the big-mode and default controller
                        // instances.
                        if (notificationRef.isBigMode()) {
                            notificationController = NotificationController.getBigModeInstance();
                        } else {
                            notificationController = NotificationController.getInstance();
                        }

                        // A notification with a blank message, or no message and a blank title, is
                        // still shown but reported to Sentry with its ids for diagnosis.
                        if ((notification.getMessage() != null && notification.getMessage().trim().isEmpty()) ||
                                (notification.getMessage() == null && notification.getTitle().trim().isEmpty())) {
                            Sentry.captureEvent(new Sentry.SentryEventBuilder().setLevel(Sentry.SentryEventLevel.ERROR).setMessage("Create notification with empty message/title - so nothing to display \n " +
                                    "ReferenceId " + notification.getReference_id() + "\n " +
                                    "NotificationId " + notification.getNotification_id() + "\n " +
                                    "ConventionId " + notification.getConvention_id() + "\n " +
                                    "Message " + notification.getMessage() + "\n " +
                                    "Title " + notification.getTitle()
                            ));
                        }


                        // The title replaces a null message. The view callback is this instance,
                        // so onNotificationOpened/onNotificationClosed keep the pipe flags in step
                        // with the view.
                        notificationController.setNotificationId(notification.getNotification_id())
                                .setMessage((notification.getMessage() == null ? notification.getTitle() : notification.getMessage()))
                                .setTitle(notification.getTitle())
                                .setDeepLink(notification.getLink())
                                .setPartner(fromId)
                                .setType(notificationType)
                                .setImage(notification.getImage())
                                .setNotificationReference(notification)
                                .setTimestamp(Utils.changeTimeformatForToday((notification.getUnix_ts() == null ? "" : notification.getUnix_ts().toString()), true))
                                .setViewCallback(this)
                                .show();

                        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                            MainMenuFragment.getInstance().updateMenuCounter();
                        }
                    }
                } else {
                    // The pipe stays blocked here; it is released by
                    // onNotificationConventionSwitched or conventionStateChanged once the user
                    // acts on the prompt.
                    showSwitchConvention(notification);
                }
            } else {
                // Reached when the queue emptied between the emptiness check and the dequeue, or
                // the holder had no notification; the pipe is reopened so the queue is not
                // stalled.
                Log.e(TAG, "notification is null");
                if (showBigMode) {
                    bigPipeBlocked = false;
                } else {
                    pipeBlocked = false;
                }
            }
        }
    }

    /**
     * Shows a prompt asking to switch to the notification's convention and halts queue processing
     * until the result arrives in onNotificationConventionSwitched.
     */
    private void showSwitchConvention(Notifications dbNotification){
        Log.d(TAG, "showSwitchConvention");
        isInSwitchConventionProgress = true;
        // Cancels any pending drain of the queues so no other notification appears while the
        // prompt is open.
        notificationHandler.removeCallbacks(notificationRunnable);
        L.get("generalui//alert//alerttitle//alert_title_push_notification");
        String message;
        // For an already synced convention the message names it by substituting "%@" with the
        // stored convention name; otherwise a generic unknown-convention text is used.
        if (GlobalPreferences.getInstance().isConventionSync(String.valueOf(dbNotification.getConvention_id()))) {
            String buttonFormat = L.get("generalui//alert//alertmessage//alert_msg_notification_known_convention");
            String conventionName = DatabaseController.mDaoSession.getConventionDao().load(dbNotification.getConvention_id()).getName();
            message = Utils.replaceInFormat(buttonFormat, "%@", conventionName);
        } else {
            message = L.get("generalui//alert//alertmessage//alert_msg_notification_unknown_convention");
        }

        // The convention id travels as the deep link. Setting this instance as operation callback
        // routes the switch result back to onNotificationConventionSwitched.
        NotificationController.getInstance()
                .setMessage(message)
                .setDeepLink(String.valueOf(dbNotification.getConvention_id()))
                .setType(NotificationConst.eNotificationType.SWITCH_CONVENTION)
                .setViewCallback(this)
                .setOperationCallback(this)
                .setNotificationReference(dbNotification)
                .show();
    }

    /**
     * Handles an intent from a tapped system notification. It returns true when the intent was
     * fully handled by navigation (news, chat, an unknown system key). It returns false when it
     * did nothing or re-queued the notification for in-app display.
     */
    public boolean onNewIntent(Intent intent){
        Log.d(TAG, "onNewIntent");
        boolean handled = false;

        // Controller instances are rebuilt, so the big-mode view listener must be re-registered on
        // the new instance.
        NotificationController.reCreateInstances();
        NotificationController.getBigModeInstance().addNotificationViewListener(this);

        // An intent without extras did not come from a notification and leaves the queues
        // untouched.
        if (intent.getExtras() == null) {
            Log.d(TAG, "no extras " + intent.getAction());
        } else {

            // Both pipes are closed while the intent is processed, so the queue cannot show
            // something else in between; every exit below reopens them or hands that to the
            // delayed runnable.
            pipeBlocked = true;
            bigPipeBlocked = true;
            NotificationConst.eNotificationType notificationType = null;

            Notifications referenceNotification = null;
            String key = null;
            Long conventionId = null;

            // Temporary notifications are never stored; they are rebuilt entirely from the extras.
            boolean isTemp = intent.getBooleanExtra("is_temp", false);
            if (isTemp) {
                referenceNotification = new Notifications();
                referenceNotification.setNotification_id(intent.hasExtra("notification_id") ? intent.getLongExtra("notification_id", -1) : null);
                // Missing push_id, type and message become the placeholder marker string rather
                // than null.
                referenceNotification.setReference_id(intent.hasExtra("push_id") ? intent.getStringExtra("push_id") : "MEA_INVALID_CONTENT_IDENTIFIER");
                referenceNotification.setConvention_id(intent.hasExtra("convention_id") ? intent.getLongExtra("convention_id", -1) : null);
                referenceNotification.setType(intent.hasExtra("type") ? intent.getStringExtra("type") : "MEA_INVALID_CONTENT_IDENTIFIER");
                referenceNotification.setUnix_ts(intent.getLongExtra("ux_ts", System.currentTimeMillis() / 1000));
                referenceNotification.setMessage(intent.hasExtra("message") ? intent.getStringExtra("message") : "MEA_INVALID_CONTENT_IDENTIFIER");
                referenceNotification.setTitle(intent.hasExtra("title") ? intent.getStringExtra("title") : null);
                referenceNotification.setLink(intent.hasExtra("link") ? intent.getStringExtra("link") : null);
                referenceNotification.setImage(intent.hasExtra("image") ? intent.getStringExtra("image") : null);
                referenceNotification.setKey(intent.hasExtra("key") ? intent.getStringExtra("key") : null);
                key = referenceNotification.getKey();
                notificationType = (NotificationConst.eNotificationType) Utils.getEnumFromString(NotificationConst.eNotificationType.class, referenceNotification.getType());
                conventionId = referenceNotification.getConvention_id();
            } else {
                // A stored notification needs push_id; without it referenceNotification stays null
                // and the check below exits.
                if (intent.hasExtra("push_id")) {
                    notificationType = (NotificationConst.eNotificationType) Utils.getEnumFromString(NotificationConst.eNotificationType.class, intent.getStringExtra("type"));
                    // Same id rule as the push receiver: chats use a long push_id looked up by
                    // notification id, others a string reference id.
                    String referenceId = notificationType.equals(NotificationConst.eNotificationType.CHAT) ? String.valueOf(intent.getLongExtra("push_id", -1)) :  intent.getStringExtra("push_id");
                    if (intent.hasExtra("key")) {
                        key = intent.getStringExtra("key");
                    }
                    conventionId = intent.getLongExtra("convention_id", -1);
                    if (notificationType.equals(NotificationConst.eNotificationType.CHAT)) {
                        referenceNotification = DatabaseController.getDaoSession().getNotificationsDao().queryBuilder().where(NotificationsDao.Properties.Notification_id.eq(referenceId), NotificationsDao.Properties.Convention_id.eq(conventionId)).unique();
                    } else {
                        referenceNotification = NotificationQueries.getInstance().getNotificationByReferenceId(referenceId, new NotificationQueries.NotificationDbFilter(null, null, conventionId, notificationType));
                    }
                }
            }

            // Without a notification or a convention id nothing can be routed, so the pipes are
            // reopened and false is returned.
            if(referenceNotification == null || referenceNotification.getConvention_id() == null || conventionId == null){
                Log.e(TAG, "notification is null or convention id is null");
                pipeBlocked = false;
                bigPipeBlocked = false;
                return handled;
            }

            // Same switch rule as in handleNotification. When a switch is needed the type-specific
            // handling below is skipped and the notification is queued, then offered through the
            // switch prompt.
            boolean switchConvention = ( (referenceNotification.getConvention_id() != -1 && !referenceNotification.getConvention_id().equals(GlobalPreferences.getInstance().getCurrentConventionLong())) || (referenceNotification.getConvention_id() != -1 && GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()));
            if (!switchConvention) {
                switch (notificationType){
                    // News opens the news item directly and returns; it never reaches the queue.
                    case NEWS:
                        MeaSystemNotificationManager.clearNewsNotificationResultList();

                        // With the overview extra set, the target is the news overview of that
                        // convention, e.g. convention 12 gives "12/news-overview".
                        if (intent.hasExtra("overview") && intent.getBooleanExtra("overview", false)) {
                            deeplink = referenceNotification.getConvention_id() + "/news-overview";
                        }

                        News news = NewsQueries.getInstance().getNewsById(referenceNotification.getReference_id(), referenceNotification.getConvention_id());
                        // Without an overview target, the notification's own link is used if
                        // present.
                        if (deeplink == null || deeplink.isEmpty()) {
                            deeplink = referenceNotification.getLink();
                        }
                        // If the news item is not stored yet, offline data is synced first;
                        // onNetworkTaskFinished performs the navigation using the shared deeplink.
                        // Example fallback: convention 12, reference "abc" gives "12/news/abc".
                        if(news == null) {
                            NetworkController.getInstance().addNetworkListener(this);
                            if (deeplink == null || deeplink.isEmpty()) {
                                deeplink = referenceNotification.getConvention_id() + "/news/" + referenceNotification.getReference_id();
                            }
                            Toast.makeText(Controller.getInstance().getCurrentActivity(), R.string.sync_data, Toast.LENGTH_SHORT).show();
                            if (ViewController.getCurrentFragment() != null) {
                                ViewController.getCurrentFragment().showFullIndicator("");
                            }
                            NetworkController.getInstance().handleRequest(EEventType.getOfflineData);
                        } else {
                            if (deeplink == null || deeplink.isEmpty()) {
                                deeplink = referenceNotification.getLink();
                            }
                            if (deeplink == null || deeplink.isEmpty()) {
                                deeplink = referenceNotification.getConvention_id() + "/news/" + referenceNotification.getReference_id();
                            }

                            ViewController.getInstance().regularStart();
                            ViewController.getInstance().deepLinkNavigation(deeplink);
                            deeplink = "";
                        }

                        // The pipes are reopened before returning, although a sync may still be
                        // running for the navigation.
                        pipeBlocked = false;
                        bigPipeBlocked = false;
                        handled = true;
                        return handled;
                    // Only the "gamification" and "passwordExpiration" keys continue to the queue.
                    // Any other non-null key ends here as handled. A null key also continues.
                    case SYSTEM:
                        if (key != null) {
                            switch (key) {
                                // The message is rebuilt from the localized template with "%@"
                                // replaced by the member's current points.
                                case "gamification":
                                    int points = SessionController.getInstance().getLoginData().getProfile().getMemberPoints();
                                    String notificationText = L.get("features//gamification//label//lbl_info_notification");
                                    notificationText = notificationText.replace("%@", String.valueOf(points));
                                    referenceNotification.setMessage(notificationText);
                                    break;

                                case "passwordExpiration":
                                    break;

                                // Unknown keys are treated as handled with nothing to show.
                                default:
                                    pipeBlocked = false;
                                    bigPipeBlocked = false;
                                    return true;
                            }
                        }
                        break;
                    // Chats navigate directly and return; they never reach the queue.
                    case CHAT:
                        MeaSystemNotificationManager.clearChatNotificationResultList();

                        // The overview extra opens the chat overview. The link navigation below
                        // still runs in both cases.
                        if (intent.hasExtra("overview") && intent.getBooleanExtra("overview", false)) {
                            ViewController.getInstance().changeFragment(new ChatOverviewFragment(), true, true);
                        } else if (referenceNotification.getLink() == null || referenceNotification.getLink().isEmpty()) {
                            try {
                                JSONObject chatJSON = new JSONObject(referenceNotification.getJson());
                                String mFromId = chatJSON.optString("from_id");
                                String fullName = chatJSON.optString("from_firstname");
                                fullName += " ";
                                fullName += chatJSON.optString("from_lastname");

                                referenceNotification.setLink("chat-detail/" + mFromId + "/" + fullName);
                            } catch (Exception e) { }
                        }

                        ViewController.getInstance().deepLinkNavigation(referenceNotification.getLink());
                        pipeBlocked = false;
                        bigPipeBlocked = false;
                        return true;
                    // A beacon notification is queued only if its context hint still exists and it
                    // is not a LEAVE for a hint without an exit message.
                    case BEACON:
                        Long beaconHintId = intent.getLongExtra("beacon_hint_id", -1);
                        List<ContextHint> referenceContextHint = DatabaseController.getDaoSession().getContextHintDao().queryBuilder().where(ContextHintDao.Properties.Id.eq(beaconHintId), ContextHintDao.Properties.Convention_id.eq(conventionId)).list();
                        // The hint no longer exists, so there is nothing to show.
                        if (referenceContextHint.size() == 0) {
                            pipeBlocked = false;
                            bigPipeBlocked = false;
                            return handled;
                        } else {
                            // Same LEAVE rule as the push receiver: leaving a region whose hint
                            // has no exit message shows nothing.
                            if (((BeaconTracking.Type) Utils.getEnumFromString(BeaconTracking.Type.class, intent.getStringExtra("beacon_state"))).equals(BeaconTracking.Type.LEAVE) && !referenceContextHint.get(0).getExit()) {
                                pipeBlocked = false;
                                bigPipeBlocked = false;
                                return handled;
                            }
                        }
                        break;
                }
            }

            // Reports a notification that would show no text to Sentry, adding the temp flag to
            // help trace its source.
            if ((referenceNotification.getMessage() != null && referenceNotification.getMessage().trim().isEmpty()) ||
                    (referenceNotification.getMessage() == null && referenceNotification.getTitle().trim().isEmpty())) {
                Sentry.captureEvent(new Sentry.SentryEventBuilder().setLevel(Sentry.SentryEventLevel.ERROR).setMessage("Create notification with empty message/title - so nothing to display \n " +
                        "onNewIntent\n " +
                        "ReferenceId " + referenceNotification.getReference_id() + "\n " +
                        "NotificationId " + referenceNotification.getNotification_id() + "\n " +
                        "ConventionId " + referenceNotification.getConvention_id() + "\n " +
                        "Message " + referenceNotification.getMessage() + "\n " +
                        "Title " + referenceNotification.getTitle() + "\n " +
                        "IsTemp " + intent.getBooleanExtra("is_temp", false)
                ));
            }

            // Captured as final so the delayed runnable can show the switch prompt for this
            // notification.
            final Notifications switchNotification = referenceNotification;
            // An existing queued entry with the same type and reference id, or the same
            // notification id, is replaced in place. Otherwise the notification is put at the
            // front of the chosen queue. Unlike the field-built notification, is_temp defaults to
            // true here.
            if (!updatePendingEntity(referenceNotification, intent.getBooleanExtra("big_mode", false))) {
                Log.d(TAG, "addToPending " + referenceNotification.getType() + " | " + referenceNotification.getMessage());
                addToPending(referenceNotification, true, intent.getBooleanExtra("big_mode", false), intent.getBooleanExtra("is_temp", true));
            } else {
                Log.d(TAG, "notification was updated");
            }
            // Clears the matching list of shown system notifications for news and chat; only
            // reached for those types when a convention switch is pending.
            switch (notificationType) {
                case NEWS:
                    MeaSystemNotificationManager.clearNewsNotificationResultList();
                    break;

                case SYSTEM:
                    break;

                case CHAT:
                    MeaSystemNotificationManager.clearChatNotificationResultList();
                    break;

                default:
                    break;
            }

            // Copied into a final local so the anonymous runnable can read it.
            final boolean z1 = switchConvention;
            // retry until the main screen has been started
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Keeps both pipes closed and polls every 250 ms until the main screen is up,
                    // so nothing is shown over startup.
                    if (!GlobalPreferences.getInstance().isMainStarted()) {
                        pipeBlocked = true;
                        bigPipeBlocked = true;
                        new Handler().postDelayed(this, 250);
                    } else {
                        // Without a switch the pipes open and the queue is drained; with a switch
                        // the prompt is shown and the pipes stay closed until its result arrives.
                        if (!z1) {
                            pipeBlocked = false;
                            bigPipeBlocked = false;
                            notificationHandler.post(notificationRunnable);
                        } else {
                            showSwitchConvention(switchNotification);
                        }
                    }
                }
            });
        }
        return handled;
    }

    /**
     * Receives the result of the switch prompt. On success it re-queues the notification once the
     * app is ready; on failure it just reopens the queues.
     */
    @Override
    public void onNotificationConventionSwitched(boolean success, final Notifications notificationsRef, final NotificationConst.NotificationViewType viewType) {
        if (success) {
            // A fresh handler and runnable are kept in fields so conventionStateChanged can cancel
            // the retry loop.
            conventionSwitchedHandler = new MeaHandler();
            conventionSwitchedRunnable = new Runnable() {
                @Override
                public void run() {
                    Thread handler = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }

                            // Re-queuing waits until the app state is valid and the prompt's view
                            // type is no longer showing. Otherwise the check repeats every 500 ms
                            // on a new thread.
                            if (validContextState() && !NotificationController.isShowing(viewType)) {
                                // Re-inserted at the head of the default queue with bigMode false,
                                // so it is the next default notification shown regardless of the
                                // prompt's view type.
                                pendingList.add(0, new NotificationQueueHolder(notificationsRef, false));
                                if (viewType.equals(NotificationConst.NotificationViewType.BigMode)) {
                                    bigPipeBlocked = false;
                                } else {
                                    pipeBlocked = false;
                                }
                                pipeBlocked = false;
                                bigPipeBlocked = false;
                                isInSwitchConventionProgress = false;
                                // Both pipes open and the switch is finished; the short delay
                                // gives the convention change time to settle before the queue
                                // drains.
                                notificationHandler.postDelayed(notificationRunnable, 100);
                            } else {
                                conventionSwitchedHandler.postDelayed(conventionSwitchedRunnable, 500);
                            }
                        }
                    });
                    handler.start();
                }
            };
            conventionSwitchedHandler.postDelayed(conventionSwitchedRunnable, 0);
        } else {
            Log.e(TAG, "convention switch failed");
            pipeBlocked = false;
            bigPipeBlocked = false;
            isInSwitchConventionProgress = false;
            notificationHandler.post(notificationRunnable);
        }
    }

    /**
     * The view callback for opening: it marks the matching pipe busy so handleNotification holds
     * back entries for that view.
     */
    @Override
    public void onNotificationOpened(NotificationConst.NotificationViewType viewType) {
        Log.d(TAG, "onNotificationOpened " + viewType);
        if (viewType.equals(NotificationConst.NotificationViewType.Default)) {
            pipeBlocked = true;
        } else {
            bigPipeBlocked = true;
        }
    }

    /**
     * The view callback for closing: it frees the matching pipe and drains the queue again, which
     * is how queued entries are shown one after another.
     */
    @Override
    public void onNotificationClosed(NotificationConst.NotificationViewType viewType) {
        Log.d(TAG, "onNotificationClosed " + viewType);
        if (viewType.equals(NotificationConst.NotificationViewType.Default)) {
            pipeBlocked = false;
        } else {
            bigPipeBlocked = false;
        }

        notificationHandler.post(notificationRunnable);
    }

    @Override
    public void onNotificationViewAlreadyInUse(NotificationConst.NotificationViewType viewType) {
    }

    /**
     * A convention change during a pending switch cancels the re-queue retry loop and reopens both
     * pipes. The switched-for notification is then not re-inserted.
     */
    @Override
    public void conventionStateChanged(@Nullable Long oldConvention, @Nullable Long newConvention) {
        Log.d(TAG, "conventionStateChanged from " + oldConvention + " to " + newConvention);
        if (isInSwitchConventionProgress && conventionSwitchedHandler != null && conventionSwitchedRunnable != null) {
            conventionSwitchedHandler.removeCallbacks(conventionSwitchedRunnable);
            isInSwitchConventionProgress = false;
            pipeBlocked = false;
            bigPipeBlocked = false;
        }
    }

    /**
     * Adds to the front or back of the default queue as a temporary entry.
     */
    public static void addToPending(final Notifications referenceNotification, boolean first){
        addToPending(referenceNotification, first, false, true);
    }

    public static void addToPending(final Notifications referenceNotification, final boolean first, final boolean bigMode){
        addToPending(referenceNotification, first, bigMode, true);
    }

    /**
     * Inserts on a new thread: at index 0 when first is true, else at the end, into bigPendingList
     * when bigMode is set and pendingList otherwise. It then asks the current activity to start
     * draining. A null notification changes nothing and triggers no drain.
     */
    public static void addToPending(final Notifications referenceNotification, final boolean first, final boolean bigMode, final boolean temp){
        Thread pushHandle = new Thread(new Runnable() {
            @Override
            public void run() {
                // Marks the queues as being updated so a concurrent handleNotification run skips
                // instead of reading a half-changed list.
                updatePendingList = true;
                if (referenceNotification == null) {
                    updatePendingList = false;
                } else {
                    // A null list is replaced by a new ArrayList before use.
                    if (pendingList == null) {
                        pendingList = new ArrayList<>();
                    }

                    if (bigPendingList == null) {
                        bigPendingList = new ArrayList<>();
                    }

                    if (first && !bigMode) {
                        pendingList.add(0, new NotificationQueueHolder(referenceNotification, bigMode, temp));
                    } else if (!bigMode) {
                        pendingList.add(new NotificationQueueHolder(referenceNotification, bigMode, temp));
                    } else {
                        if (first) {
                            bigPendingList.add(0, new NotificationQueueHolder(referenceNotification, bigMode, temp));
                        } else {
                            bigPendingList.add(new NotificationQueueHolder(referenceNotification, bigMode, temp));
                        }
                    }
                    // The flag is cleared before the drain is requested so the next
                    // handleNotification run is not skipped.
                    updatePendingList = false;

                    ((MainActivity)Controller.getInstance().getCurrentActivity()).startNotificationHandler();
                }
            }
        });
        pushHandle.start();
    }

    /**
     * Pausing keeps queued entries; the runnable sees the paused handler and does nothing until
     * resumePendingQueue.
     */
    public static void pausePendingQueue() {
        if (!notificationHandler.isPaused()) {
            Log.d(TAG, "pause pending queue");
            notificationHandler.pauseHandler();
        }
    }

    /**
     * Resumes the shared handler if it was paused; nothing is drained until the runnable is posted
     * again.
     */
    public static void resumePendingQueue() {
        if (notificationHandler.isPaused()) {
            Log.d(TAG, "resume pending queue");
            notificationHandler.resumeHandler();
        }
    }


    /**
     * Posts one drain of both queues to the shared handler.
     */
    public void startNotificationHandler(){
        notificationHandler.post(notificationRunnable);
    }

    /**
     * True only when all four conditions hold. Setup requires a logged-in user to have a
     * convention profile with a setup timestamp. The menu must be closed. The current convention
     * must be synced. Approval, if enabled, must be accepted. With no current convention, the
     * first three conditions pass automatically.
     */
    synchronized private boolean validContextState() {
        String ownId = "";
        if (SessionController.getInstance().isLoggedIn()) {
            ownId = SessionController.getInstance().getLoginData().getProfile().getMemberId();
        }
        String conventionId = GlobalPreferences.getInstance().getCurrentConventionString();
        List<ConventionProfile> ownProfileList = DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder().where(ConventionProfileDao.Properties.Person_id.eq(ownId), ConventionProfileDao.Properties.Convention_id.eq(conventionId)).list();
        // Example: logged in, convention "7", no profile row for this member, which gives false;
        // logged out, which gives true whatever the profiles.
        boolean setupValid = (conventionId.isEmpty() || !(SessionController.getInstance().isLoggedIn() && (ownProfileList.size() == 0 || (ownProfileList.size() > 0 && ownProfileList.get(0).getSetupCompleteUnixTS() == null))));
        // An open menu blocks notifications only while a convention is selected.
        boolean menuFree = (conventionId.isEmpty() || !ViewController.getInstance().isMenuOpen());
        boolean syncFree = (conventionId.isEmpty() || GlobalPreferences.getInstance().isConventionSync(conventionId));
        // Approval is checked independently of the convention: disabled approval passes, enabled
        // approval passes only after acceptance.
        boolean approvalDone = (!GlobalPreferences.getInstance().getApprovalEnabled() || GlobalPreferences.getInstance().wasApprovalAccepted());

        return menuFree && syncFree && setupValid && approvalDone;
    }


    /**
     * Searches only the default queue.
     */
    public static boolean updatePendingEntity(final Notifications referenceNotification) {
        return updatePendingEntity(referenceNotification, false);
    }

    /**
     * Replaces the first queued entry matching by type and reference id, or by notification id,
     * keeping its position and its bigMode and temp flags. It returns true only if a replacement
     * happened.
     */
    public static boolean updatePendingEntity(final Notifications referenceNotification, boolean bigMode){
        boolean updated;
        // Set before locking so handleNotification skips while the list is being changed; every
        // return path clears it.
        updatePendingList = true;
        synchronized (bigMode ? bigPendingList : pendingList) {
            Iterator<NotificationQueueHolder> iterator;
            if (bigMode) {
                iterator = bigPendingList.iterator();
            } else {
                iterator = pendingList.iterator();
            }
            while (iterator.hasNext()){
                NotificationQueueHolder old = iterator.next();
                Notifications oldRef = old.getNotification();
                // An entry whose reference id is null can match only through its notification id.
                if ((oldRef.getType().equals(referenceNotification.getType()) && (oldRef.getReference_id() != null) && (oldRef.getReference_id().equals(referenceNotification.getReference_id())))
                        || ((oldRef.getNotification_id() != null) && oldRef.getNotification_id().equals(referenceNotification.getNotification_id())))  {
                    // The position is looked up before removal so the new holder goes back to the
                    // same index and the queue order is unchanged.
                    int index = (bigMode ? bigPendingList.indexOf(old) : pendingList.indexOf(old));
                    if (index != -1) {
                        iterator.remove();
                        if (bigMode) {
                            // The old holder's flags are copied, so an update never moves an entry
                            // between modes or changes its temp status.
                            bigPendingList.add(index, new NotificationQueueHolder(referenceNotification, old.isBigMode(), old.isTemp()));
                        } else {
                            pendingList.add(index, new NotificationQueueHolder(referenceNotification, old.isBigMode(), old.isTemp()));
                        }
                        updated = true;
                        updatePendingList = false;
                        return updated;
                    }
                    // The loop stops at the first match even if the index lookup failed, so only
                    // one entry is ever considered.
                    break;
                }
            }
        }
        updated = false;
        updatePendingList = false;

        return updated;
    }


    /**
     * Removes from the default queue only.
     */
    private boolean removePendingEntity(final Notifications referenceNotification) {
        return removePendingEntity(referenceNotification, false);
    }


    /**
     * Removes the first entry matching by type and reference id, or by notification id, and
     * returns whether one was removed; later duplicates stay queued.
     */
    private boolean removePendingEntity(final Notifications referenceNotification, boolean bigMode){
        boolean removed;
        updatePendingList = true;
        synchronized (bigMode ? bigPendingList : pendingList) {
            Iterator<NotificationQueueHolder> iterator;
            if (bigMode) {
                iterator = bigPendingList.iterator();
            } else {
                iterator = pendingList.iterator();
            }
            while (iterator.hasNext()){
                NotificationQueueHolder old = iterator.next();
                Notifications oldRef = old.getNotification();
                if ((oldRef.getType().equals(referenceNotification.getType()) && (oldRef.getReference_id() != null) && (oldRef.getReference_id().equals(referenceNotification.getReference_id())))
                        || ((oldRef.getNotification_id() != null) && oldRef.getNotification_id().equals(referenceNotification.getNotification_id())))  {
                    iterator.remove();
                    removed = true;
                    updatePendingList = false;
                    return removed;
                }
            }
        }
        removed = false;
        updatePendingList = false;
        return removed;
    }
    
    /**
     * Converts every queued entry into a system notification on a low-priority thread and then
     * empties both queues. Entries are shown as system notifications instead of in the app.
     */
    public void generateSystemNotificationsFromPending(final Context context){
        Thread generateSystemNotificationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Locks pendingList, then bigPendingList, so neither queue changes while the two
                // are merged and emptied.
                synchronized (pendingList) {
                    synchronized (bigPendingList) {
                        // Default entries are appended to the big list so a single loop handles
                        // both; default entries come after big-mode ones.
                        bigPendingList.addAll(pendingList);
                        Log.d(TAG, "generate system notifications from pending list " + bigPendingList.size());
                        Main mMain = (Main) Controller.getInstance().getCurrentApplication();

                        for (NotificationQueueHolder pendingHolder : bigPendingList) {
                            // Entries without a notification and entries whose reference id is
                            // "missedNot" produce no system notification.
                            if (pendingHolder.notification == null || (pendingHolder.notification.getReference_id() != null && pendingHolder.notification.getReference_id().equals("missedNot"))) {
                                continue;
                            }

                            // Temporary entries are shown from their in-memory content using the
                            // passed context; the others are routed by stored type with the
                            // application object.
                            if (pendingHolder.isTemp()) {
                                MeaSystemNotificationManager.displayTempNotification(pendingHolder.notification, pendingHolder.isBigMode(), context);
                            } else {
                                switch (Utils.getEnumFromString(NotificationConst.eNotificationType.class, pendingHolder.notification.getType())) {
                                    case NEWS:
                                        MeaSystemNotificationManager.displayNewsNotification(pendingHolder.notification.getReference_id(), pendingHolder.notification.getConvention_id(), pendingHolder.notification.getMessage(), mMain);
                                        break;
                                    case CHAT:
                                        JSONObject jsonObject = null;
                                        try{
                                            jsonObject = new JSONObject(pendingHolder.notification.getJson());
                                        }catch(Exception e){}

                                        MeaSystemNotificationManager.displayChatNotification(pendingHolder.notification.getNotification_id(), pendingHolder.notification.getConvention_id(), pendingHolder.notification.getMessage(), pendingHolder.notification.getMessage(), jsonObject, mMain);
                                        break;
                                    case SYSTEM:
                                        // A "gamification" key is shown like a temporary entry,
                                        // "passwordExpiration" and any other key show nothing, and
                                        // only a null key gives a regular system notification.
                                        if (pendingHolder.getNotification().getKey() != null) {
                                            switch (pendingHolder.getNotification().getKey()) {
                                                case "gamification":
                                                    MeaSystemNotificationManager.displayTempNotification(pendingHolder.notification, pendingHolder.isBigMode(), mMain);
                                                    break;

                                                case "passwordExpiration":
                                                    break;
                                            }
                                        } else {
                                            MeaSystemNotificationManager.displaySystemNotification(pendingHolder.notification.getReference_id(), pendingHolder.notification.getConvention_id(), pendingHolder.notification.getMessage(), mMain, pendingHolder.getNotification().getKey());
                                        }
                                        break;
                                    case BEACON:
                                        // hintId stays -1 only when the JSON fails to parse; a
                                        // missing beacon_hint_id key makes optLong return 0, which
                                        // still passes the check below.
                                        BeaconTracking.Type beaconType = null;
                                        long hintId = -1L;
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(pendingHolder.notification.getJson());
                                            beaconType = ((BeaconTracking.Type) Utils.getEnumFromString(BeaconTracking.Type.class, jsonObject1.optString("beacon_state")));
                                            hintId = jsonObject1.optLong("beacon_hint_id");
                                        } catch (JSONException e) {
                                        }
                                        // The beacon notification is shown only with a usable hint
                                        // id and a recognised beacon state.
                                        if (hintId != -1 && beaconType != null) {
                                            MeaSystemNotificationManager.displayBeaconNotification(pendingHolder.notification.getReference_id(), pendingHolder.notification.getConvention_id(), hintId, beaconType, pendingHolder.notification.getMessage(), mMain);
                                        }
                                        break;
                                    default:
                                        MeaSystemNotificationManager.displayNotification(pendingHolder.notification.getReference_id(), pendingHolder.notification.getConvention_id(), pendingHolder.notification.getMessage(), mMain);
                                        break;
                                }
                            }
                        }
                        // Both queues are emptied, including skipped entries, so nothing is shown
                        // again in the app afterwards.
                        pendingList.clear();
                        bigPendingList.clear();
                    }
                }
            }
        });
        generateSystemNotificationThread.setPriority(Thread.MIN_PRIORITY);
        generateSystemNotificationThread.start();
    }

    /**
     * Completes a news deep link that had to wait for an offline-data sync started in onNewIntent.
     */
    @Override
    public void onNetworkTaskFinished(EEventType procedure, Object... resultItems) {
        if (procedure != null){
            switch (procedure){
                case getOfflineData:
                    // Hides the indicator shown before the sync, opens the saved deeplink, clears
                    // it and stops listening, so later syncs do not navigate again.
                    ViewController.getCurrentFragment().hideFullScreenIndicator();
                    ViewController.getInstance().deepLinkNavigation(deeplink);
                    deeplink = "";
                    NetworkController.getInstance().removeNetworkListener(this);
                    break;
            }
        }
    }

    /**
     * A queue entry pairing a notification with the view mode it targets and whether it was built
     * only from intent extras.
     */
    private static final class NotificationQueueHolder {
        private Notifications notification = null;
        private boolean bigMode = false;
        private boolean temp = false;

        /**
         * Used by the push receiver: a stored, default-mode entry, since both flags keep their
         * false defaults.
         */
        public NotificationQueueHolder(Notifications notification) {
            this.notification = notification;
        }

        NotificationQueueHolder(Notifications notification, boolean bigMode) {
            this.notification = notification;
            this.bigMode = bigMode;
        }

        NotificationQueueHolder(Notifications notification, boolean bigMode, boolean temp) {
            this.notification = notification;
            this.bigMode = bigMode;
            this.temp = temp;
        }

        public Notifications getNotification() {
            return notification;
        }

        public boolean isTemp() {
            return temp;
        }

        public boolean isBigMode() {
            return bigMode;
        }

        public void setBigMode(boolean bigMode) {
            this.bigMode = bigMode;
        }

        public void setNotification(Notifications notification) {
            this.notification = notification;
        }

        public void setTemp(boolean temp) {
            this.temp = temp;
        }
    }
}
