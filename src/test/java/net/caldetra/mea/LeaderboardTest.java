package net.caldetra.mea;

import android.widget.Adapter;
import android.widget.ListView;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import org.junit.Test;

import java.util.List;

import net.caldetra.mea.view.fragments.GamificationOverviewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LeaderboardTest extends MeaTestBase {

    /** the leaderboard shows the CMS's ranking and the user's own rank and points */
    @Test
    public void leaderboardShowsRankingAndOwnRank() {
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        // The route is opened inside the app directly, with no outside link; 12 is the event
        // entered.
        ViewController.deepLinkNavigation("12/leaderboard");
        // "Place 2" is the logged-in user's rank.
        waitFor(() -> current() instanceof GamificationOverviewFragment && screenTexts().contains("Place 2"));

        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.contains("25 Points"));
        // Ben Keller (40) leads, Anna Berger (25) follows (the list scrolls to the user's own place)
        Adapter ranking = ((ListView) activity.findViewById(R.id.leaderboardListView)).getAdapter();
        // All five entries must be loaded before positions are read.
        waitFor(() -> ranking.getCount() == 5);
        // The adapter holds the ranking ordered by points, highest first.
        assertEquals("p2", ((ConventionProfile) ranking.getItem(0)).getPerson_id());
        assertEquals("p1", ((ConventionProfile) ranking.getItem(1)).getPerson_id());
    }
}
