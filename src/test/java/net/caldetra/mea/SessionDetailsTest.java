/*
 * Opens one session's details from the agenda, checks what they show, and then rates the session
 * through its dialog. It checks the rating in the request sent to the CMS and on the local Event
 * record. Finally it deep-links to another event detail and expects it shown as already rated.
 * Each action is followed by a waitFor poll because the app loads its screens and data
 * asynchronously.
 */
package net.caldetra.mea;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.EventDetailsFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.ScheduleFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SessionDetailsTest extends MeaTestBase {

    /** from the agenda, a session's details show time, room, speakers and documents; a rating is sent */
    @Test
    public void detailsShowTheSessionAndARatingIsSent() {
        enterEventAsGuest("Caldetra Tech Summit");
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/agenda/101");
        waitFor(() -> current() instanceof ScheduleFragment && screenTexts().contains("Opening Keynote: The Future of Events"));
        clickText("Opening Keynote: The Future of Events");
        waitFor(() -> current() instanceof EventDetailsFragment && screenTexts().contains("Ben Keller"));
        List<String> texts = screenTexts();
        // The time line only needs to end with the time range and room, because whatever comes
        // before the first separator is not checked.
        assertTrue(texts.stream().anyMatch(t -> t.endsWith("| 9:00 AM - 10:00 AM | Main Hall")));
        assertTrue(texts.containsAll(Arrays.asList("How digital tools change the way we meet.", "Show presentation", "Q&A with the Keynote Speaker")));

        current().getView().findViewById(R.id.ratingBarLayout).performClick();
        // Runs the looper so the click creates the rating dialog before getLatestDialog reads it;
        // otherwise that call may return null or an older dialog.
        step();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.dialog_ratingbar)).setRating(4);
        // Uses the agenda test's helper to find and click the view showing "Send" inside the
        // dialog's window.
        AgendaTest.clickIn((ViewGroup) dialog.getWindow().getDecorView(), "Send");
        waitFor(() -> DatabaseController.getDaoSession().getEventDao().load(201L).getIsRated());
        // Takes the first request whose path starts with the event rating endpoint for event 12;
        // get() fails the test if none was sent.
        JsonNode rating = cms.requests().stream().filter(r -> r.get("path").asText().startsWith("/conference/api/eventrating/12/")).findFirst().get();
        // The body holds event id 201 and the value 4 passed to setRating, compared as the exact
        // serialized string.
        assertEquals("{\"event\":201,\"rating\":4}", rating.get("body").asText());

        // the CMS took it: the session stays rated
        MeaFragment rated = current();
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/event-detail/301");
        // The current() != rated check keeps the wait from passing on the previous fragment, which
        // is also an EventDetailsFragment.
        waitFor(() -> current() != rated && current() instanceof EventDetailsFragment && screenTexts().contains("Rate done"));
        assertEquals(View.GONE, current().getView().findViewById(R.id.eventRatingBar).getVisibility());
    }
}
