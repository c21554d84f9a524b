package net.caldetra.mea;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.List;

import net.caldetra.mea.google.GCMIntentService;
import net.caldetra.mea.view.fragments.NewsDetailsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends MeaTestBase {

    /** J44: a news push while the app is in the background shows a system notification; tapping it opens the news */
    @Test
    public void newsPushShowsNotificationThatOpensTheNews() throws Exception {
        enterEventAsGuest("Caldetra Tech Summit");
        toBackground();

        push("Welcome to the Summit", new JSONObject().put("message_id", "m1").put("type", "news")
                .put("reference_id", "1001").put("convention_id", 12));
        Notification notification = waitForNotification();
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Registration opens at 8:00"));

        tap(notification);
        waitFor(() -> current() instanceof NewsDetailsFragment && screenTexts().contains("The main hall"));
    }

    /** the user pressed Home: the activity is stopped and the process no longer in the foreground */
    private void toBackground() {
        controller.pause().stop();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Google's GCM service delivers the push as the RECEIVE broadcast to the app's receiver, which starts the app's GCM service */
    private void push(String message, JSONObject data) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        Intent broadcast = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("message", message).putExtra("data", data.toString());
        app.sendBroadcast(broadcast);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // the system runs the intent service's work (its create() would idle the main looper, which the app keeps busy)
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, started).get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, started));
    }

    private Notification waitForNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.get(all.size() - 1);
    }

    /** the user taps the notification: Android hands its intent to the running (singleTask) MainActivity, which comes back */
    private void tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(activity.getClass().getName(), intent.getComponent().getClassName());
        controller.restart();
        controller.newIntent(intent);
        controller.resume();
        step();
    }
}
