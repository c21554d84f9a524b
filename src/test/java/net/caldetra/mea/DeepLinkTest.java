package net.caldetra.mea;

import org.junit.Test;

import net.caldetra.mea.view.fragments.MyScheduleFragment;
import net.caldetra.mea.view.fragments.NewsDetailsFragment;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;

public class DeepLinkTest extends MeaTestBase {

    /** J13: a link opened from outside the app lands on the screen its route names */
    @Test
    public void outsideLinksLandOnTheirScreens() {
        enterEventAsGuest("Caldetra Tech Summit");
        openLink("net.caldetra.mea.evsw://12/news/1002");
        waitFor(() -> current() instanceof NewsDetailsFragment && screenTexts().contains("Workshop rooms changed"));
        openLink("net.caldetra.mea.evsw://12/person-detail/p2");
        waitFor(() -> current() instanceof PersonsDetailsFragment && screenTexts().toString().contains("Keller"));
        openLink("net.caldetra.mea.evsw://12/planner");
        waitFor(() -> current() instanceof MyScheduleFragment);
    }
}
