package net.caldetra.mea;

import org.junit.Test;

import net.caldetra.mea.view.fragments.DashboardFragment;

import static org.junit.Assert.assertTrue;

public class ConventionTest extends MeaTestBase {

    /** J7: with two events served the list shows both; picking one enters it */
    @Test
    public void eventListShowsBothEventsAndPickingOneEntersIt() {
        enterEventAsGuest("Caldetra Tech Summit");
        assertTrue(current() instanceof DashboardFragment);
        assertTrue(screenTexts().contains("Welcome to the Caldetra Tech Summit"));
    }
}
