/*
 * Checks an event's agenda, reached by deep link: three day tabs, the day's sessions ordered by
 * start time, a category dialog that switches the list to workshops, and a second day whose track
 * dialog leaves out the networking category. The CMS starts one panel relative to the current
 * time, so the expected order is worked out from the start time stored in the database. clickIn
 * searches a view tree depth first for a TextView with the given text, taps it and lets the app
 * run one step.
 */
package net.caldetra.mea;

import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.ScheduleFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AgendaTest extends MeaTestBase {

    /** the agenda lists the event's days and their sessions by time, and filters by category */
    @Test
    public void agendaListsDaysAndSessionsAndFiltersByCategory() {
        enterEventAsGuest("Caldetra Tech Summit");
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/agenda/101");
        waitFor(() -> current() instanceof ScheduleFragment && screenTexts().contains("Opening Keynote: The Future of Events"));
        ViewGroup days = (ViewGroup) current().getView().findViewById(R.id.dayContainer);
        // The day tabs are the children of dayContainer, one per event day.
        assertEquals(3, days.getChildCount());
        List<String> texts = screenTexts();
        // keynotes of day 1 by start time: the running panel (the CMS starts it half an hour before now) and the opening keynote at 9:00
        String panelStart = DatabaseController.getDaoSession().getBlockDao().load(303L).getStart();
        // Start times are zero-padded "HH:mm:ss" strings, so string order is time order: with the
        // panel at "08:30:00" it must come before the 9:00 keynote, at "14:30:00" after it.
        assertEquals(panelStart.compareTo("09:00:00") < 0,
                texts.indexOf("Live Panel: Hybrid Conferences") < texts.indexOf("Opening Keynote: The Future of Events"));
        assertTrue(texts.containsAll(java.util.Arrays.asList("9:00 AM", "10:00 AM", "Main Hall", "Ben Keller")));
        // The workshop is absent while the list is filtered to the Keynote category, whose name is
        // the label tapped next.
        assertFalse(texts.contains("Workshop: Building Great Event Apps"));

        clickText("Keynote");
        // The category list is the decor view of the most recent dialog.
        ViewGroup categories = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(categories).containsAll(java.util.Arrays.asList("Keynote", "Workshop", "Networking")));
        clickIn(categories, "Workshop");
        waitFor(() -> screenTexts().contains("Workshop: Building Great Event Apps"));
        assertFalse(screenTexts().contains("Opening Keynote: The Future of Events"));

        days.getChildAt(1).performClick();
        waitFor(() -> screenTexts().contains("Day 2 Keynote: Data and Privacy"));
        assertFalse(screenTexts().contains("Workshop: Building Great Event Apps"));
        // day 2's only networking session is for a group the guest is not in
        current().getView().findViewById(R.id.trackButtonLayout).performClick();
        step();
        // The track dialog must leave out the networking category for this day.
        assertFalse(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Networking"));
    }

    static void clickIn(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            android.view.View child = root.getChildAt(i);
            // contentEquals compares the view's CharSequence with the text directly, without
            // turning it into a String first.
            if (child instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) child).getText())) {
                child.performClick();
                step();
                return;
            } else if (child instanceof ViewGroup) {
                clickIn((ViewGroup) child, text);
            }
        }
    }
}
