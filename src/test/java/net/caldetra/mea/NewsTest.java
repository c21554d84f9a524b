/*
 * Opens the news overview, checks that two news items are listed, then opens one. It verifies the
 * detail text and picture, and that the stored read flag of news 1001 turns from false to true.
 */
package net.caldetra.mea;

import android.widget.ImageView;

import org.junit.Test;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.view.fragments.NewsDetailsFragment;
import net.caldetra.mea.view.fragments.NewsFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewsTest extends ContentTestBase {

    /** the news list shows the news; opening one shows its text and picture and marks it read */
    @Test
    public void newsListedAndReadWhenOpened() {
        open("news-overview");
        waitFor(() -> current() instanceof NewsFragment);
        waitForText("Workshop rooms changed");
        assertShows("Welcome to the Summit");
        NewsDao news = DatabaseController.getDaoSession().getNewsDao();
        // The flag is read from the database before the tap, so a news item already marked read
        // fails the test here.
        assertFalse(news.load(1001L).getIsRead());

        clickText("Welcome to the Summit");
        waitFor(() -> current() instanceof NewsDetailsFragment);
        assertShows("The main hall", "Registration opens at 8:00 in the foyer");
        ImageView picture = current().getView().findViewById(R.id.newsImg);
        assertTrue(picture.isShown());
        // Loads news 1001 again after the details are shown to check that opening it stored the
        // read flag.
        assertTrue(news.load(1001L).getIsRead());
    }
}
