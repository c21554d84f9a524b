/*
 * Enters the event as a guest, waits until the dashboard's texts contain the expected tile titles
 * in order, then taps the news tile. inOrder allows other texts between the expected ones.
 */
package net.caldetra.mea;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.view.fragments.NewsFragment;

public class DashboardTest extends MeaTestBase {

    /** the dashboard shows the CMS's tiles in order, and a tile opens its target */
    @Test
    public void dashboardShowsTilesInOrderAndATileOpensItsTarget() {
        enterEventAsGuest("Caldetra Tech Summit");
        List<String> order = Arrays.asList("Welcome to the Caldetra Tech Summit", "Speakers", "Exhibitors", "News", "Gallery",
                "Sponsors", "Now & next", "Live voting", "Live stream", "My badge");
        waitFor(() -> inOrder(texts(current().getView()), order));

        clickText("Latest news from the Summit");
        waitFor(() -> current() instanceof NewsFragment && screenTexts().contains("Workshop rooms changed"));
    }

    private static boolean inOrder(List<String> texts, List<String> expected) {
        int at = -1;
        for (String text : expected) {
            // Each search starts just past the previous match; e.g. texts [A, x, B] with expected
            // [A, B]: A is found at 0, so at becomes 0; B is found at 1 in [x, B], so at becomes
            // 2. Any missing title returns false.
            int next = texts.subList(at + 1, texts.size()).indexOf(text);
            if (next < 0) {
                return false;
            }
            at += next + 1;
        }
        return true;
    }
}
