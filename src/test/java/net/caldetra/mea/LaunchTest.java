package net.caldetra.mea;

import android.view.View;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends MeaTestBase {

    /** a fresh install opens the global splash screen with the CMS's texts; its login mask leads on, its MEA logo to the maker's site */
    @Test
    public void freshInstallShowsSplashScreenFromCmsAndGuestEntersEventList() {
        launch();
        // The splash screen is already current right after launch, so no wait is needed.
        assertTrue(current() instanceof SplashscreenGlobalFragment);
        waitFor(() -> screenTexts().contains("Start now"));

        // A tap anywhere on the splash screen opens its login mask.
        current().getView().performClick();
        waitFor(() -> screenTexts().containsAll(java.util.Arrays.asList("To login", "Guest access", "Create account", "Imprint")));
        // the MEA logo over the mask links to the maker's site in the in-app browser
        View logo = activity.findViewById(R.id.loginMaskMeaLogo);
        // The logo must be laid out before the click counts.
        waitFor(() -> logo.getWidth() > 0 && logo.getHeight() > 0);
        logo.performClick();
        waitFor(() -> current() instanceof WebViewFragment);
        assertEquals("https://event-app.example", ReflectionHelpers.getField(current(), "mUrl"));
        activity.onBackPressed();
        // Going back returns to the splash screen with the mask still open.
        waitFor(() -> current() instanceof SplashscreenGlobalFragment && screenTexts().contains("Guest access"));

        // Skip is the guest path and leads to the event list.
        activity.findViewById(R.id.skipButton).performClick();
        waitFor(() -> current() instanceof ConventionFragment);
    }
}
