/*
 * Builds and posts Android status-bar notifications that open MainActivity, for plain push,
 * temporary, system, beacon, chat and news messages. Each public display method fills an Intent
 * with extras and launch flags and hands it to a private builder. Plain and temporary
 * notifications each get a fresh id from a shared static counter. Beacon notifications draw ids
 * from a separate counter and are remembered per hint id so they can be updated or cancelled
 * later. Chat and news messages are collected in static lists, and one grouped summary per list,
 * under a fixed negative id, is re-posted with every new message.
 */
package net.caldetra.mea.controll.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.entity.beacon.BeaconTracking;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.services.CleanUpService;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class MeaSystemNotificationManager {

    private static final String TAG = MeaSystemNotificationManager.class.getSimpleName();

    private static final String GROUP_MEA_CHAT = "group_mea_chat";
    private static final String GROUP_MEA_NEWS = "group_mea_news";

    /**
     * Fixed ids for the two summaries: each new chat or news message re-posts under the same id,
     * replacing the old summary instead of stacking. clearStatusBarNotification cancels by these
     * ids.
     */
    private final static int multipleChatNotificationsId = -1;
    private final static int multipleNewsNotificationsId = -2;

    /**
     * Shared counter for push, temp, chat and news notifications. Callers put its current value
     * into the Intent action, and the create methods then increment it. A different action makes
     * each PendingIntent distinct even though all use request code 0.
     */
    private static int notificationId = 1;
    /**
     * Separate counter for beacon notifications, kept odd for sticky hints and even for all others
     * (see displayBeaconNotification).
     */
    private static int beaconNotificationId = 1;
    /**
     * Default notification sound URI, resolved once when the class loads and reused by every
     * builder.
     */
    private static Uri sAlarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    /**
     * Maps a context-hint id to the notification id first used for it. This lets a repeated beacon
     * event update the same notification, and lets removeBeaconNotification find it.
     */
    private static Map<Long, Integer> beaconsNotificationHM = new HashMap<>();

    /**
     * volatile covers only the list references; the lists are filled by the display methods and
     * emptied by the synchronized clear methods.
     */
    private static volatile List<ResultNotification> chatListNotifications = new LinkedList<>();
    private static volatile List<ResultNotification> newsListNotifications = new LinkedList<>();

    /**
     * Copies every field of the stored entity into the Intent extras, with is_temp set to true, so
     * MainActivity can rebuild the message from the Intent alone. The entity title becomes the
     * expanded text and its message the collapsed text.
     */
    public static void displayTempNotification(@NonNull Notifications tempNotification, boolean bigMode, @NonNull Context context) {
        Intent intent = new Intent(context, MainActivity.class);

        intent.setAction(String.valueOf(notificationId));
        intent.putExtra("type", tempNotification.getType());
        intent.putExtra("big_mode", bigMode);
        intent.putExtra("is_temp", true);
        intent.putExtra("push_id", tempNotification.getReference_id());
        intent.putExtra("convention_id", tempNotification.getConvention_id());
        intent.putExtra("ux_ts", tempNotification.getUnix_ts());
        intent.putExtra("message", tempNotification.getMessage());
        intent.putExtra("title", tempNotification.getTitle());
        intent.putExtra("link", tempNotification.getLink());
        intent.putExtra("image", tempNotification.getImage());
        intent.putExtra("key", tempNotification.getKey());
        intent.putExtra("notification_id", tempNotification.getNotification_id());

        // When MainActivity is already running, CLEAR_TASK also clears the existing task before
        // MainActivity starts again. Otherwise NEW_TASK plus CLEAR_TOP is enough. Every display
        // method repeats this choice.
        if (!GlobalPreferences.getInstance().isMainStarted()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        createNotification(intent, context, tempNotification.getTitle(), tempNotification.getMessage());
    }

    /**
     * Differs from displayNotification only in tagging the Intent with type SYSTEM instead of
     * PUSH.
     */
    public static void displaySystemNotification(@NonNull String referenceId, @NonNull Long conventionId, String msg, Context context, String... key) {
        displayNotification(referenceId, conventionId, msg, context, NotificationConst.eNotificationType.SYSTEM.name(), key);
    }

    public static void displayNotification(@NonNull String referenceId, @NonNull Long conventionId, String msg, Context context, String... key) {
        displayNotification(referenceId, conventionId, msg, context, NotificationConst.eNotificationType.PUSH.name(), key);
    }

    /**
     * Only the first vararg key is used, and it is added only when it is non-null and non-empty.
     * The message serves as both the expanded big text and the collapsed text.
     */
    private static void displayNotification(@NonNull String referenceId, @NonNull Long conventionId, String msg, Context context, String type, String... key) {
        Intent intent = new Intent(context, MainActivity.class);

        intent.setAction(String.valueOf(notificationId));
        intent.putExtra("push_id", referenceId);
        intent.putExtra("convention_id", conventionId);
        intent.putExtra("type", type);
        if (key != null && key.length > 0 && key[0] != null && !key[0].isEmpty()) {
            intent.putExtra("key", key[0]);
        }
        if (!GlobalPreferences.getInstance().isMainStarted()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        createNotification(intent, context, msg, msg);
    }

    /**
     * Only even ids, which belong to non-sticky hints, are cancelled and dropped from the map. A
     * sticky hint's notification and mapping stay in place, so a later event for that hint still
     * updates the same notification. Unknown hint ids and a missing NotificationManager are
     * ignored.
     */
    public static void removeBeaconNotification(long hint_id) {
        Log.d(TAG, "removeBeaconNotification " + hint_id);
        NotificationManager nMNotMgr = (NotificationManager) Controller.getInstance().getCurrentApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // only non-sticky beacon notifications (even ids) are removed
        if (nMNotMgr != null && beaconsNotificationHM.containsKey(hint_id) && (beaconsNotificationHM.get(hint_id) % 2 == 0)) {
            nMNotMgr.cancel(beaconsNotificationHM.get(hint_id));
            beaconsNotificationHM.remove(hint_id);
        }
    }

    /**
     * Returns without posting when no ContextHint with this id exists in the database.
     */
    public static void displayBeaconNotification(@NonNull String referenceId,
                                                 @NonNull Long conventionId,
                                                 long hint_id,
                                                 @NonNull BeaconTracking.Type state,
                                                 @NonNull String msg,
                                                 Context context) {
        ContextHint hint = DatabaseController.getDaoSession().getContextHintDao().load(hint_id);

        if (hint != null) {
            // sticky hints get odd ids, all other hints even ids
            if (hint.getSticky()) {
                if (beaconNotificationId % 2 == 1) {
                    beaconNotificationId += 2;
                } else {
                    beaconNotificationId += 1;
                }
            } else {
                if (beaconNotificationId % 2 == 0) {
                    beaconNotificationId += 2;
                } else {
                    beaconNotificationId += 1;
                }
            }

            Intent intent = new Intent(context, MainActivity.class);

            // The fresh beacon id goes into the action even when the hint already has a mapped
            // notification id, so the PendingIntent still differs from earlier ones.
            intent.setAction(String.valueOf(beaconNotificationId));
            intent.putExtra("push_id", referenceId);
            intent.putExtra("convention_id", conventionId);
            intent.putExtra("beacon_hint_id", hint_id);
            intent.putExtra("beacon_state", state.name());
            intent.putExtra("type", NotificationConst.eNotificationType.BEACON.name());

            if (!GlobalPreferences.getInstance().isMainStarted()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            Log.d(TAG, "create beacon notification with id " + beaconNotificationId);
            createBeaconNotification(intent, context, msg, hint_id);
        }
    }

    /**
     * The notificationId parameter hides the static counter, so here the action and push_id come
     * from the caller's id. createChatNotification still increments the static counter.
     */
    public static void displayChatNotification(@NonNull Long notificationId,
                                               @NonNull Long conventionId,
                                               String msg,
                                               String originMsg,
                                               JSONObject jsonChat,
                                               Context context) {

        Intent intent = new Intent(context, MainActivity.class);

        intent.setAction(String.valueOf(notificationId));
        intent.putExtra("push_id", notificationId);
        intent.putExtra("convention_id", conventionId);
        intent.putExtra("type", NotificationConst.eNotificationType.CHAT.name());

        // overview is set only when earlier chat messages are still pending, that is for the
        // second and later messages since the list was last cleared.
        if (!chatListNotifications.isEmpty()) {
            intent.putExtra("overview", true);
        }

        if (!GlobalPreferences.getInstance().isMainStarted()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // The new entry must be added before multipleNotifications runs, because the summary reads
        // the last list element and needs at least one entry.
        chatListNotifications.add(MeaSystemNotificationManager.createChatNotification(intent, context, msg, originMsg, jsonChat));
        multipleNotifications(intent, context, chatListNotifications, NotificationConst.eNotificationType.CHAT);
    }

    public static void displayNewsNotification(@NonNull String referenceId, @NonNull Long conventionId, String msg, Context context) {
        Intent intent = new Intent(context, MainActivity.class);

        intent.setAction(String.valueOf(notificationId));
        intent.putExtra("push_id", referenceId);
        intent.putExtra("convention_id", conventionId);
        intent.putExtra("type", NotificationConst.eNotificationType.NEWS.name());

        // As with chat, overview marks the second and later pending news messages.
        if (!newsListNotifications.isEmpty()) {
            intent.putExtra("overview", true);
        }

        if (!GlobalPreferences.getInstance().isMainStarted()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        newsListNotifications.add(MeaSystemNotificationManager.createNewsNotification(intent, context, msg, msg));
        multipleNotifications(intent, context, newsListNotifications, NotificationConst.eNotificationType.NEWS);
    }

    /**
     * Increments the shared counter first, so the notification is posted under the value one
     * higher than the one the caller wrote into the Intent action. FLAG_ONE_SHOT lets the
     * PendingIntent fire only once. FLAG_UPDATE_CURRENT replaces the extras of a matching
     * PendingIntent.
     */
    private static void createNotification(Intent in, Context context, String title, String content) {
        notificationId++;
        NotificationManager nMNotMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The collapsed text is the content passed through Utils.transformHtmlTags and then parsed
        // as HTML. The title argument appears only as expanded big text, while the app name is the
        // header title.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setSound(sAlarmSound)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(Html.fromHtml(Utils.transformHtmlTags(content)))
                .setColor(MeaColor.getInstance().getCorporateLinkColor())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .setLights(Color.BLUE, 1000, 1000)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));

        mNotifyBuilder.setContentIntent(contentIntent);

        Notification notificationToShow = mNotifyBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notificationToShow.flags |= Notification.FLAG_AUTO_CANCEL;
        nMNotMgr.notify(notificationId, notificationToShow);
    }

    /**
     * Unlike the other builders, the PendingIntent is not one-shot. setOnlyAlertOnce keeps updates
     * to an already shown beacon notification from sounding again.
     */
    private static void createBeaconNotification(Intent in, Context context, String content, long beacon_hint_id) {
        NotificationManager nMNotMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setSound(sAlarmSound)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setOnlyAlertOnce(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setLights(Color.BLUE, 1000, 1000)
                .setContentText(content);

        mNotifyBuilder.setContentIntent(contentIntent);

        Notification notificationToShow = mNotifyBuilder.build();
        notificationToShow.flags |= Notification.FLAG_AUTO_CANCEL;

        // An already mapped hint reuses its first notification id, so the posted notification
        // replaces the visible one. Only a new hint records the current counter value in the map.
        if (beaconsNotificationHM.containsKey(beacon_hint_id)) {
            nMNotMgr.notify(beaconsNotificationHM.get(beacon_hint_id), notificationToShow);
        } else {
            nMNotMgr.notify(beaconNotificationId, notificationToShow);
            beaconsNotificationHM.put(beacon_hint_id, beaconNotificationId);
        }
    }

    /**
     * Builds the notification but does not post it. The returned holder keeps the HTML-stripped
     * text, which later becomes a line in the news summary. Using the group key lets the system
     * bundle it under the summary.
     */
    private static ResultNotification createNewsNotification(Intent in, Context context, String title, String msg) {
        notificationId++;

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setSound(sAlarmSound)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(Html.fromHtml(msg))
                .setColor(MeaColor.getInstance().getCorporateLinkColor())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .setGroup(GROUP_MEA_NEWS)
                .setLights(Color.BLUE, 1000, 1000)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));

        mNotifyBuilder.setContentIntent(contentIntent);
        Notification notificationToShow = mNotifyBuilder.build();
        notificationToShow.flags |= Notification.FLAG_AUTO_CANCEL;
        return new ResultNotification(notificationToShow, Html.fromHtml(msg).toString());
    }

    /**
     * The sender name is built as first name, space, last name. If a JSON field is missing, the
     * exception is swallowed and the name keeps whatever was already appended, for example "Ann "
     * when only the last name is absent. A null JSON leaves it empty.
     */
    private static ResultNotification createChatNotification(Intent in, Context context, String title, String originMsg, JSONObject chatjson) {
        notificationId++;
        String name = "";
        if (chatjson != null) {
            try {
                name += chatjson.getString("from_firstname");
                name += " ";
                name += chatjson.getString("from_lastname");
            } catch (JSONException ignored) {

            }
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The raw original message is the collapsed text and stored content, and the title
        // argument becomes the expanded big text. Like the news builder, this only builds the
        // notification; it does not post it.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setSound(sAlarmSound)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(originMsg)
                .setColor(MeaColor.getInstance().getCorporateLinkColor())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .setGroup(GROUP_MEA_CHAT)
                .setLights(Color.BLUE, 1000, 1000)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));

        mNotifyBuilder.setContentIntent(contentIntent);
        Notification notificationToShow = mNotifyBuilder.build();
        notificationToShow.flags |= Notification.FLAG_AUTO_CANCEL;
        return new ResultNotification(notificationToShow, originMsg, name);
    }

    /**
     * Posts only the group summary, built from every entry in the given list. The per-message
     * notifications held in the list are not posted here. NEWS selects the news group and any
     * other type the chat group.
     */
    private static void multipleNotifications(Intent in, Context context, List<ResultNotification> listResultNotifications, NotificationConst.eNotificationType type) {

        String group;

        if (type.equals(NotificationConst.eNotificationType.NEWS)) {
            group = GROUP_MEA_NEWS;
        } else {
            group = GROUP_MEA_CHAT;
        }

        int listSize = listResultNotifications.size();

        NotificationManager nMNotMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The collapsed text shows the most recent entry, which is the last element. The vibration
        // pattern {0, 500} starts immediately and vibrates for 500 ms.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setSound(sAlarmSound)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setContentText(Html.fromHtml(listResultNotifications.get(listSize - 1).getContent()))
                .setColor(MeaColor.getInstance().getCorporateLinkColor())
                .setGroup(group)
                .setGroupSummary(true)
                .setLights(Color.BLUE, 1000, 1000)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setVibrate(new long[]{
                        0
                        , 500
                });

        // Example: with 3 pending entries the title reads app name, colon, 3 and the plural
        // string. A single entry gets the singular string without a count.
        if (listSize > 1) {
            mNotifyBuilder.setContentTitle(context.getString(R.string.app_name) + " " + ":" + " " + String.valueOf(listSize) + " " + context.getString(R.string.newMessages));
        } else {
            mNotifyBuilder.setContentTitle(context.getString(R.string.app_name) + " " + ":" + " " + context.getString(R.string.newMessage));
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // Adds one inbox line per entry, oldest first, in list order. The expanded title always
        // uses the plural form with the count, even for one entry.
        int nbNotification = 0;
        int remaining = listSize;
        while (remaining != 0) {
            inboxStyle.addLine(listResultNotifications.get(nbNotification).getContent());
            --remaining;
            nbNotification++;
        }
        inboxStyle.setBigContentTitle(context.getString(R.string.app_name) + " " + ":" + " " + String.valueOf(listSize) + " " + context.getString(R.string.newMessages));

        mNotifyBuilder.setStyle(inboxStyle);

        mNotifyBuilder.setContentIntent(contentIntent);
        Notification summaryNotification = mNotifyBuilder.build();
        summaryNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // When the user dismisses the summary, its delete intent starts CleanUpService with an
        // action that names which list, chat or news, the dismissal belongs to.
        Intent intentDel = new Intent(context, CleanUpService.class);
        intentDel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (type) {
            case CHAT: {
                intentDel.setAction(IntentDefinitions.CleanUp.CHAT_NOTIFICATION_ACTION);
                summaryNotification.deleteIntent = PendingIntent.getService(context, 0, intentDel, PendingIntent.FLAG_CANCEL_CURRENT);
                nMNotMgr.notify(multipleChatNotificationsId, summaryNotification);
                break;
            }
            case NEWS: {
                intentDel.setAction(IntentDefinitions.CleanUp.NEWS_NOTIFICATION_ACTION);
                summaryNotification.deleteIntent = PendingIntent.getService(context, 0, intentDel, PendingIntent.FLAG_CANCEL_CURRENT);
                nMNotMgr.notify(multipleNewsNotificationsId, summaryNotification);
                break;
            }
            // Any type other than CHAT or NEWS is logged, and the built summary is never posted.
            default: {
                Log.e(TAG, "type not found");
                break;
            }
        }
    }

    /**
     * Cancels only the two summary notifications, using the current activity as context. The
     * pending lists are emptied separately by the clear methods below.
     */
    public static void clearStatusBarNotification() {
        NotificationManager notificationManager = (NotificationManager)
                Controller.getInstance().getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(multipleChatNotificationsId);
        notificationManager.cancel(multipleNewsNotificationsId);
    }

    /**
     * Synchronized on the class monitor, as is clearChatNotificationResultList, so the two clear
     * methods never run at the same time.
     */
    public static synchronized void clearNewsNotificationResultList() {
        newsListNotifications.clear();
    }

    public static synchronized void clearChatNotificationResultList() {
        chatListNotifications.clear();
    }

    /**
     * Holds one built notification with its plain-text line for the summary and, for chat, the
     * sender name. News entries use the two-argument constructor, which sets the name to an empty
     * string.
     */
    public static final class ResultNotification {

        private final Notification notification;
        private final String content;
        private final String name;

        public ResultNotification(Notification notification, String content) {
            this.notification = notification;
            this.content = content;
            this.name = "";
        }

        public ResultNotification(Notification notification, String content, String name) {
            this.notification = notification;
            this.content = content;
            this.name = name;
        }

        public Notification getNotification() {
            return this.notification;
        }

        public String getContent() {
            return this.content;
        }

        public String getName() {
            return this.name;
        }

    }

}
