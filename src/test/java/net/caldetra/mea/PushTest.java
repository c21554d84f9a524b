package net.caldetra.mea;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.google.GCMIntentService;
import net.caldetra.mea.view.fragments.ChatDetailFragment;
import net.caldetra.mea.view.fragments.NewsDetailsFragment;
import net.caldetra.mea.view.fragments.SyncConventionDataFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes arrive while the app is backgrounded. Each test checks the system notification and where
 * tapping it leads.
 */
public class PushTest extends MeaTestBase {

    /** a news push while the app is in the background shows a system notification; tapping it opens the news */
    @Test
    public void newsPushShowsNotificationThatOpensTheNews() throws Exception {
        enterEventAsGuest("Caldetra Tech Summit");
        // Only a backgrounded app turns the push into a system notification.
        toBackground();

        push("Welcome to the Summit", new JSONObject().put("message_id", "m1").put("type", "news")
                .put("reference_id", "1001").put("convention_id", 12));
        // The notification shows the stored news text for reference 1001, not the push's message.
        Notification notification = waitForNotification("Registration opens at 8:00");

        tap(notification);
        waitFor(() -> current() instanceof NewsDetailsFragment && screenTexts().contains("The main hall"));
    }

    /** a news push about news the device lacks first fetches the event's offline data, then shows the notification */
    @Test
    public void pushForMissingNewsFetchesOfflineDataFirst() throws Exception {
        enterEventAsGuest("Caldetra Tech Summit");
        ((ArrayNode) cms.convention(12).path("offline").path("news")).addObject().put("news_id", 1004).put("news_unix_ts", "$ago:60")
                .put("news_title", "Keynote moved").put("news_teaser", "").put("news_text", "<p>The keynote starts at 9:30.</p>")
                .put("news_sticky", "0").put("news_author", "Summit team").put("news_photo_title", "").put("news_photo", "")
                .put("news_thumbnail", "").put("news_source", "").putNull("news_groups");
        toBackground();
        // Counted before the push, so the check below proves the push caused exactly one offline
        // fetch for event 12.
        int offlineRequests = offlineRequests();

        push("Keynote moved", new JSONObject().put("message_id", "m3").put("type", "news").put("reference_id", "1004").put("convention_id", 12));
        // The text is the news's HTML body with its tags gone.
        Notification notification = waitForNotification("The keynote starts at 9:30.");
        assertEquals(offlineRequests + 1, offlineRequests());
        // The fetch stored news 1004 in the local database before the notification was shown.
        assertEquals("Keynote moved", DatabaseController.getDaoSession().getNewsDao().load(1004L).getTitle());

        tap(notification);
        waitFor(() -> current() instanceof NewsDetailsFragment && screenTexts().contains("Keynote moved"));
    }

    /** a chat push for the logged-in user shows a notification; tapping it opens the chat with the sender */
    @Test
    public void chatPushOpensTheChat() throws Exception {
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        skipBeaconPopup();
        long messageId = cms.addChatMessage(12, "p2", "p1", "Are you at the keynote?");
        toBackground();

        // The message is "sender:text". chat_id is the id the CMS gave the message, and from_id
        // names the sender.
        push("Ben Keller:Are you at the keynote?", new JSONObject().put("message_id", "m2").put("type", "chat").put("not_id", 5001)
                .put("chat_id", messageId).put("from_id", "p2").put("to_id", "p1").put("convention_id", 12));
        Notification notification = waitForNotification("Are you at the keynote?");

        tap(notification);
        waitFor(() -> current() instanceof ChatDetailFragment && screenTexts().contains("Are you at the keynote?"));
        // The chat opens with the sender, p2, not with the logged-in user.
        assertEquals("p2", ((ChatDetailFragment) current()).getPartnerId());
    }

    /** a plain push shows a system notification with its message; tapped, the app is back and lists it among the event's notifications */
    @Test
    public void plainPushIsListedInTheAppOnceTapped() throws Exception {
        enterEventAsGuest("Caldetra Tech Summit");
        toBackground();

        push("Coffee is served in the foyer", new JSONObject().put("message_id", "m4").put("type", "push")
                .put("reference_id", "7001").put("convention_id", 12));
        Notification notification = waitForNotification("Coffee is served in the foyer");

        tap(notification);
        waitFor(() -> screenTexts().contains("Coffee is served in the foyer"));
    }

    /** once the event's sync modal has closed the user presses Home: the activity is stopped and the process no longer in the foreground */
    private void toBackground() {
        // The push must reach an app that has finished entering the event.
        waitFor(() -> !ViewController.isFragmentActive(SyncConventionDataFragment.class));
        controller.pause().stop();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        // A cached process is what a foreground check through ActivityManager reads as "in the
        // background".
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Google's GCM service delivers the push as the RECEIVE broadcast to the app's receiver, which starts the app's GCM service */
    private void push(String message, JSONObject data) {
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier starts so the peek below sees only the service this broadcast starts.
        shadowOf(app).clearStartedServices();
        // Category and package are the app's own, so only its receiver takes the broadcast. The
        // data travels as a JSON string.
        Intent broadcast = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("message", message).putExtra("data", data.toString());
        app.sendBroadcast(broadcast);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        // The receiver must have handed the push to GCMIntentService.
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // the system runs the intent service's work (its create() would idle the main looper, which the app keeps busy)
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, started).get();
        // onHandleIntent is protected, hence the reflection. It runs on the test thread, so the
        // push is handled before push() returns.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, started));
    }

    private int offlineRequests() {
        int n = 0;
        for (JsonNode r : cms.requests()) {
            // Counts any request, whatever its method, whose path contains event 12's offline
            // path.
            if (r.path("path").asText().contains("/offline/12")) n++;
        }
        return n;
    }

    /** the system notification showing that text (others, e.g. the sync progress, may be shown too) */
    private Notification waitForNotification(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array, because the lambda can only capture effectively final locals.
        Notification[] found = new Notification[1];
        waitFor(() -> {
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                // String.valueOf turns a notification without text into "null" instead of failing.
                // When several match, the last one wins.
                if (String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                    found[0] = notification;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** the user taps the notification: Android hands its intent to the running (singleTask) MainActivity, which comes back */
    private void tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The content intent must target the activity itself.
        assertEquals(activity.getClass().getName(), intent.getComponent().getClassName());
        // Restart, new intent, then resume is the order in which a stopped singleTask activity
        // comes back. step() runs the work this posts.
        controller.restart();
        controller.newIntent(intent);
        controller.resume();
        step();
    }
}
