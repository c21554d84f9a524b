/*
 * Checks a logged-in user's notification centre. Four notifications are listed, the filter dialog
 * narrows them once Push is chosen, and tapping one shows its banner and marks it read. Read state
 * is checked two ways: through the CMS stub's recorded requests, which readPosts filters to POSTs
 * on a notifications path with a non-empty body, and through the stored Notifications rows. modal
 * finds a dialog fragment by its class's full name used as the tag.
 */
package net.caldetra.mea;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.view.fragments.NotificationCenterFragment;
import net.caldetra.mea.view.fragments.NotificationFilterFragment;
import net.caldetra.mea.view.fragments.PositioningFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotificationCenterTest extends MeaTestBase {

    /** Anna's notification centre lists the CMS's notifications for her, filters them by type, and a tapped one is read on the CMS */
    @Test
    public void listsFiltersAndMarksReadOnTheCms() {
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        skipBeaconPopup();
        openMenu();
        clickTextIn(activity.findViewById(R.id.mainMenuItemContainer), "Notifications");
        waitFor(() -> current() instanceof NotificationCenterFragment && shows("Doors open") && shows("Workshop rooms changed")
                && shows("Your planner") && shows("Welcome"));

        activity.findViewById(R.id.filterLayout).performClick();
        // The fragment is added before its dialog is created, so both must exist before the
        // dialog's decor view is read.
        waitFor(() -> filterDialog() != null && filterDialog().getDialog() != null);
        View dialog = filterDialog().getDialog().getWindow().getDecorView();
        clickTextIn(dialog, "Push");
        clickTextIn(dialog, "Accept filter");
        // After the filter is accepted, the dialog fragment leaves the fragment manager and a
        // non-push item leaves the list.
        waitFor(() -> filterDialog() == null && !shows("Workshop rooms changed"));
        assertTrue(shows("Doors open") && shows("Welcome"));
        assertFalse(shows("Your planner"));

        tap("Doors open");
        // the big banner opens it, and its read state goes to the CMS
        waitFor(() -> bannerText().contains("Registration opens at 8:00 in the foyer.") && readPosts().size() == 1);
        // The body is a JSON array of the read ids, here only 2001.
        assertEquals("[2001]", readPosts().get(0).path("body").asText());
        waitFor(() -> {
            Notifications n = DatabaseController.getDaoSession().getNotificationsDao().load(2001L);
            // The stored read time must be made of digits only.
            return n.getRead_ts() != null && n.getRead_ts().matches("\\d+");
        });
        // Notification 2000 was never tapped, so its read time stays null.
        assertEquals(null, DatabaseController.getDaoSession().getNotificationsDao().load(2000L).getRead_ts());
    }

    private String bannerText() {
        TextView message = (TextView) activity.findViewById(R.id.notificationViewMessage);
        // Returns empty while the banner's message view is missing or not shown, so waits on its
        // text keep going until the banner is displayed.
        return message == null || !message.isShown() ? "" : message.getText().toString();
    }

    private DialogFragment modal(Class<?> type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private DialogFragment filterDialog() {
        return modal(NotificationFilterFragment.class);
    }

    private List<JsonNode> readPosts() {
        List<JsonNode> posts = new ArrayList<>();
        for (JsonNode r : cms.requests()) {
            // Posts whose body is the empty array are skipped, so only posts that mark something
            // read are counted.
            if (r.path("method").asText().equals("POST") && r.path("path").asText().contains("/notifications/")
                    && !r.path("body").asText().equals("[]")) posts.add(r);
        }
        return posts;
    }

    /** some visible text on the screen contains that text (list rows show title and message in one view) */
    private boolean shows(String text) {
        return find(activity.getWindow().getDecorView(), t -> t.getText().toString().contains(text), true) != null;
    }

    private void tap(String text) {
        // Clicks the first shown text containing the phrase, matching by contains for the same
        // reason as shows.
        clickTextIn(activity.getWindow().getDecorView(), text, t -> t.getText().toString().contains(text));
    }
}
