/*
 * Walks through the personal planner of a logged-in user. Adding a session from its details posts
 * a block add to the CMS, opening the dashboard fetches the event profile again, and a rating is
 * sent through the rating dialog. The planner then lists the added session, an own appointment is
 * created for the next day, and the planner is exported by mail. Several waits pair a screen text
 * with a recorded CMS request, since the planner's state comes from the CMS answers rather than
 * the taps alone.
 */
package net.caldetra.mea;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.view.fragments.CustomScheduleFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.EventDetailsFragment;
import net.caldetra.mea.view.fragments.MyScheduleFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlannerTest extends MeaTestBase {

    /** a session added from its details is synced and listed in the planner, also after a rating; an own appointment is added for a day to come; export by mail */
    @Test
    public void addedSessionIsListedAndSyncedAndAnAppointmentIsAdded() {
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        skipBeaconPopup();
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/event-detail/302");
        waitFor(() -> current() instanceof EventDetailsFragment && screenTexts().contains("Add"));
        clickText("Add");
        // the answer of the sync (with the user's ranking profile) is the planner's state
        waitFor(() -> posted("/conference/api/user-data/12/").stream().anyMatch(body -> body.contains("{\"block_id\":\"302\",\"action\":\"add\"}"))
                && screenTexts().contains("Remove"));
        // back on the dashboard, the event profile the app keeps holds the planner; a rating's ranking profile logs it in again
        long profiles = cms.requests().stream().filter(r -> r.get("path").asText().matches(".*/me/profile/.*/12")).count();
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/dashboard");
        // The count must rise above the earlier value: a fresh profile request is needed, not only
        // the dashboard on screen.
        waitFor(() -> current() instanceof DashboardFragment && cms.requests().stream().filter(r -> r.get("path").asText().matches(".*/me/profile/.*/12")).count() > profiles);
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/event-detail/301");
        waitFor(() -> current() instanceof EventDetailsFragment && screenTexts().contains("Opening Keynote: The Future of Events"));
        current().getView().findViewById(R.id.ratingBarLayout).performClick();
        // Lets pending work run, so the rating dialog exists before getLatestDialog reads it.
        step();
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.dialog_ratingbar)).setRating(5);
        clickTextIn(rating.getWindow().getDecorView(), "Send");
        // The stored isRated flag of event 201 turns true once the rating has been handled.
        waitFor(() -> DatabaseController.getDaoSession().getEventDao().load(201L).getIsRated());

        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/planner");
        waitFor(() -> current() instanceof MyScheduleFragment && screenTexts().contains("Workshop: Building Great Event Apps"));
        assertTrue(screenTexts().contains("Room A"));
        // today is not past: own appointments can still be made for it
        assertTrue(screenTexts().contains("Create"));

        ((ViewGroup) current().getView().findViewById(R.id.dayContainer)).getChildAt(1).performClick();
        // The second entry of the day strip was clicked; step lets that click take effect before
        // Create is pressed.
        step();
        clickText("Create");
        waitFor(() -> current() instanceof CustomScheduleFragment);
        ((EditText) current().getView().findViewById(R.id.editTitle)).setText("Meet the Nordlicht team");
        current().getView().findViewById(R.id.addEventButton).performClick();
        waitFor(() -> current() instanceof MyScheduleFragment && screenTexts().contains("Meet the Nordlicht team"));
        // Only one custom event exists, so the first one loaded is the appointment just created.
        CustomEvent appointment = DatabaseController.getDaoSession().getCustomEventDao().loadAll().get(0);
        // The date is tomorrow in DAY_FORMAT, with 86,400,000 ms being one day, matching the
        // second day chosen above.
        assertEquals(Format.DAY_FORMAT.format(new Date(System.currentTimeMillis() + 86400000L)), appointment.getDate());

        current().getView().findViewById(R.id.rightMultiPurposeLayout).performClick();
        // The chooser is read from the application's shadow; its EXTRA_INTENT is the mail.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("My planner", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The session's title must come before the appointment's in the mail text.
        assertTrue(text.indexOf("Workshop: Building Great Event Apps") < text.indexOf("Meet the Nordlicht team"));
    }
}
