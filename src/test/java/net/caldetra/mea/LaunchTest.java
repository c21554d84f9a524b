package net.caldetra.mea;

import org.junit.Test;

import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends MeaTestBase {

    @Test
    public void freshInstallOpensGlobalSplashScreen() {
        launch();
        waitFor(() -> current() instanceof SplashscreenGlobalFragment);
        System.out.println(texts(activity.getWindow().getDecorView()));
        assertTrue(current() instanceof SplashscreenGlobalFragment);
    }
}
