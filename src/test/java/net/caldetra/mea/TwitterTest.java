/*
 * Opens the Twitter wall and waits for one tweet to appear. It then checks that other tweets and
 * names are shown and that the app asked the CMS for event 12's twitter endpoint.
 */
package net.caldetra.mea;

import org.junit.Test;

import net.caldetra.mea.view.fragments.TwitterFragment;

import static org.junit.Assert.assertTrue;

public class TwitterTest extends ContentTestBase {

    /** the Twitter wall lists the tweets the CMS returns */
    @Test
    public void wallListsTweets() {
        open("twitter-wall");
        waitFor(() -> current() instanceof TwitterFragment);
        waitForText("Visit us at booth 12");
        assertShows("Great opening keynote at", "Coffee is ready in the foyer", "Anna Berger", "Nordlicht Displays");
        assertTrue(cms.requests().stream().anyMatch(r -> r.path("path").asText().startsWith("/conference/api/twitter/12")));
    }
}
