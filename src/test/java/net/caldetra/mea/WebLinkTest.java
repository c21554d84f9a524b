/*
 * Checks where links lead: a welcome entry opens the in-app web view, the first main-menu entry
 * starts an external view intent, and the web view's client decides per URL whether to keep a
 * page, hand it to the system or navigate inside the app. Started activities are read from the
 * application's shadow.
 */
package net.caldetra.mea;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import net.caldetra.mea.view.fragments.NewsFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebLinkTest extends MeaTestBase {

    /** an internal link opens in the in-app browser, an external one is handed to the system */
    @Test
    public void internalLinkOpensInAppExternalLinkGoesToTheSystem() {
        enterEventAsGuest("Caldetra Tech Summit");
        clickText("Welcome to the Caldetra Tech Summit");
        waitFor(() -> current() instanceof WebViewFragment);
        // The shadow records the URL the web view last loaded.
        assertEquals("https://event-app.example/welcome", shadowOf(webView()).getLastLoadedUrl());

        openMenu();
        ((ViewGroup) activity.findViewById(R.id.mainMenuItemContainer)).getChildAt(0).performClick();
        // getNextStartedActivity returns the intent the app started, here for the first child of
        // the menu container.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://event-app.example/tickets", intent.getDataString());
    }

    /** inside the browser white-listed pages stay in, other sites go to the system, app links navigate */
    @Test
    public void browserKeepsWhiteListedPagesAndHandsOverTheRest() {
        enterEventAsGuest("Caldetra Tech Summit");
        clickText("Welcome to the Caldetra Tech Summit");
        waitFor(() -> current() instanceof WebViewFragment);
        WebView web = webView();
        // false means the web view loads the page itself; true means the app took the URL over.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://content.example/page"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/"));
        // The handed-over URL is the data of the started intent.
        assertEquals("https://www.example.org/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // An app-scheme link for event 12 is taken over and opens the news screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "net.caldetra.mea.evsw://12/news-overview"));
        waitFor(() -> current() instanceof NewsFragment);
    }

    private WebView webView() {
        return (WebView) current().getView().findViewById(R.id.webView);
    }
}
