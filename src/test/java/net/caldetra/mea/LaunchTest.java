package net.caldetra.mea;

import org.junit.Test;

import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends MeaTestBase {

    /** J1: a fresh install opens the global splash screen with the CMS's texts; its login mask leads on */
    @Test
    public void freshInstallShowsSplashScreenFromCmsAndGuestEntersEventList() {
        launch();
        assertTrue(current() instanceof SplashscreenGlobalFragment);
        waitFor(() -> screenTexts().contains("Start now"));

        current().getView().performClick();
        waitFor(() -> screenTexts().containsAll(java.util.Arrays.asList("To login", "Guest access", "Create account", "Imprint")));

        activity.findViewById(R.id.skipButton).performClick();
        waitFor(() -> current() instanceof ConventionFragment);
    }
}
