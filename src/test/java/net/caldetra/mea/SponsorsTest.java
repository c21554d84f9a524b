/*
 * Deep-links to the sponsors page at a category and checks that the Silver and Gold categories are
 * listed. It then taps a sponsor's image and expects a WebView fragment loading that sponsor's
 * URL. Pressing back must show the sponsors again. The webView helper finds the WebView wherever
 * it is nested inside the fragment's view.
 */
package net.caldetra.mea;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.SponsorsFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SponsorsTest extends MeaTestBase {

    /** the sponsors link opens the sponsors by category; a sponsor opens its link */
    @Test
    public void sponsorsAreShownByCategoryAndASponsorOpensItsLink() {
        enterEventAsGuest("Caldetra Tech Summit");
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/sponsors/all/701");
        // The category labels are matched with their trailing space, exactly as the screen shows
        // them.
        waitFor(() -> current() instanceof SponsorsFragment && screenTexts().contains("Silver "));
        assertTrue(screenTexts().contains("Gold "));

        activity.findViewById(R.id.sponsorImg).performClick();
        waitFor(() -> current() instanceof WebViewFragment);
        // The shadow reports the last URL given to the WebView, so this passes once the sponsor's
        // link has been requested.
        waitFor(() -> "https://event-app.example/sponsors/nordlicht".equals(shadowOf(webView(current().getView())).getLastLoadedUrl()));
        // opened at a category, the sponsors show again when the user comes back from a sponsor's link
        activity.onBackPressed();
        waitFor(() -> current() instanceof SponsorsFragment && screenTexts().contains("Gold "));
    }

    /**
     * Searches depth-first and returns the first WebView found, or null when the tree has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test in the loop condition guards the cast, so a plain View ends the loop
        // without any iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
