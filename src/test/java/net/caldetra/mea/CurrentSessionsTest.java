package net.caldetra.mea;

import org.junit.Test;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.List;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.CurrentEventsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CurrentSessionsTest extends MeaTestBase {

    /** "now running" lists the sessions of today running at the device's time, with their rooms */
    @Test
    public void listsTheSessionsRunningNow() {
        enterEventAsGuest("Caldetra Tech Summit");
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/current-sessions");
        waitFor(() -> current() instanceof CurrentEventsFragment && screenTexts().contains("Live Panel: Hybrid Conferences"));
        List<String> texts = screenTexts();
        // The panel always runs now, as the CMS starts it half an hour earlier, so its room is
        // listed.
        assertTrue(texts.contains("Studio"));
        // the seed's fixed times, in the event's time zone: the hall is open until 23:59, the opening keynote runs from 9:00 to 10:00
        LocalTime now = LocalTime.now(ZoneId.of("Europe/Berlin"));
        assertEquals(now.isBefore(LocalTime.of(23, 59)), texts.contains("Exhibition Hall Open"));
        assertEquals(!now.isBefore(LocalTime.of(9, 0)) && now.isBefore(LocalTime.of(10, 0)), texts.contains("Opening Keynote: The Future of Events"));
        // A second-day session is never among today's.
        assertFalse(texts.contains("Day 2 Keynote: Data and Privacy"));
    }
}
