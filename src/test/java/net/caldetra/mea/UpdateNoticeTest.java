package net.caldetra.mea;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.view.fragments.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update notice is raised while the event is entered; the listener below reacts to it when it
 * opens, since the banner is gone by the time the test steps end.
 */
public class UpdateNoticeTest extends MeaTestBase {

    /** the CMS announces a newer app version; the app shows the update notice, and tapping it opens the store link */
    @Test
    public void newerVersionPostsNoticeWithStoreLink() {
        cms.setAppVersion("1.2");
        // the banner shows for a few seconds of the app's clock, which the test steps jump over: the user reads and taps it when it opens
        List<String> shown = new ArrayList<>();
        // The listener is registered before enterEventAsGuest, so the notice opened during entry
        // is seen; its text is recorded at that moment.
        NotificationController.getInstance().addNotificationViewListener(new INotification.INotificationView() {
            @Override
            public void onNotificationOpened(NotificationConst.NotificationViewType type) {
                shown.add(bannerText());
                View banner = bannerMessage();
                // The tap goes to the nearest clickable ancestor of the message, because the
                // message text itself does not take the click.
                while (!banner.isClickable()) {
                    banner = (View) banner.getParent();
                }
                banner.performClick();
            }

            @Override
            public void onNotificationViewAlreadyInUse(NotificationConst.NotificationViewType type) {
            }

            @Override
            public void onNotificationClosed(NotificationConst.NotificationViewType type) {
            }
        });
        // the dashboard checks the versions when the event is entered
        enterEventAsGuest("Caldetra Tech Summit");
        waitFor(() -> current() instanceof WebViewFragment);
        assertEquals(Arrays.asList("Version 1.2 is available. Please update the app."), shown);
        WebView web = (WebView) findWebView(current().getView());
        assertEquals("https://event-app.example/android", shadowOf(web).getLastLoadedUrl());
        // unique() throws when more than one row matches, so this also fails on a duplicate update
        // notice.
        Notifications notice = DatabaseController.getDaoSession().getNotificationsDao().queryBuilder()
                .where(NotificationsDao.Properties.Reference_id.eq("appupdate")).unique();
        assertEquals("SYSTEM", notice.getType());
    }

    private String bannerText() {
        TextView message = bannerMessage();
        // No banner, or a hidden one, records "", which then fails the list comparison in the
        // test.
        return message == null || !message.isShown() ? "" : message.getText().toString();
    }

    /** the banner's message: over the screen, or over the modal dialog on it (the dashboard's beacon popup) */
    private TextView bannerMessage() {
        TextView message = (TextView) activity.findViewById(R.id.notificationViewMessage);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The activity's own view wins. A dialog is searched only while nothing has been
            // found, and the first dialog that has the view is used.
            if (message == null && fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                message = (TextView) ((DialogFragment) fragment).getDialog().findViewById(R.id.notificationViewMessage);
            }
        }
        return message;
    }

    private static View findWebView(View view) {
        if (view instanceof WebView) {
            return view;
        }
        // Depth first in child order; the first WebView found is returned.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
