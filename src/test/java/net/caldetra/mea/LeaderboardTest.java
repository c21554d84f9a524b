package net.caldetra.mea;

import net.caldetra.mea.controll.ViewController;
import org.junit.Test;

import java.util.List;

import net.caldetra.mea.view.fragments.GamificationOverviewFragment;

import static org.junit.Assert.assertTrue;

public class LeaderboardTest extends MeaTestBase {

    /** J41: the leaderboard shows the CMS's ranking and the user's own rank and points */
    @Test
    public void leaderboardShowsRankingAndOwnRank() {
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        ViewController.deepLinkNavigation("12/leaderboard");
        waitFor(() -> current() instanceof GamificationOverviewFragment && screenTexts().contains("Place 2"));

        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.contains("25 Points"));
        // Ben Keller (40) leads, Anna Berger (25) follows
        assertTrue(texts.toString(), texts.indexOf("Ben Keller") >= 0 && texts.indexOf("Ben Keller") < texts.indexOf("Anna Berger"));
    }
}
