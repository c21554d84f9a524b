package net.caldetra.mea;

import org.junit.Test;

import net.caldetra.mea.view.fragments.LoginFragment;
import net.caldetra.mea.view.fragments.MyScheduleFragment;
import net.caldetra.mea.view.fragments.NewsDetailsFragment;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;

import static org.junit.Assert.assertTrue;

public class DeepLinkTest extends MeaTestBase {

    /** a link opened from outside the app lands on the screen its route names, or on the app's error path */
    @Test
    public void outsideLinksLandOnTheirScreens() {
        enterEventAsGuest("Caldetra Tech Summit");
        openLink("net.caldetra.mea.evsw://12/news/1002");
        waitFor(() -> current() instanceof NewsDetailsFragment && screenTexts().contains("Workshop rooms changed"));
        openLink("net.caldetra.mea.evsw://12/person-detail/p2");
        waitFor(() -> current() instanceof PersonsDetailsFragment && screenTexts().toString().contains("Keller"));
        restoreAfterSystemEnded();
        openLink("net.caldetra.mea.evsw://12/planner");
        waitFor(() -> current() instanceof MyScheduleFragment);
        // a news item the event lacks takes the app's error path to the login, without a crash
        openLink("net.caldetra.mea.evsw://12/news/9999");
        waitFor(() -> current() instanceof LoginFragment);
        for (int i = 0; i < 100; i++) {
            step();
        }
        assertTrue(current() instanceof LoginFragment);
    }
}
