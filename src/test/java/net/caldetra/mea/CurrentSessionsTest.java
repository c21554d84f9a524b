package net.caldetra.mea;

import org.junit.Test;

import java.util.List;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.CurrentEventsFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CurrentSessionsTest extends MeaTestBase {

    /** J16: "now running" lists the sessions of today running at the device's time, with their rooms */
    @Test
    public void listsTheSessionsRunningNow() {
        enterEventAsGuest("Caldetra Tech Summit");
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/current-sessions");
        waitFor(() -> current() instanceof CurrentEventsFragment && screenTexts().contains("Live Panel: Hybrid Conferences"));
        List<String> texts = screenTexts();
        assertTrue(texts.contains("Studio"));
        assertTrue(texts.contains("Exhibition Hall Open"));
        assertFalse(texts.contains("Opening Keynote: The Future of Events"));
        assertFalse(texts.contains("Day 2 Keynote: Data and Privacy"));
    }
}
