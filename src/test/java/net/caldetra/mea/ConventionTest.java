package net.caldetra.mea;

import android.view.View;

import org.junit.Test;

import net.caldetra.mea.view.fragments.DashboardFragment;

import static org.junit.Assert.assertTrue;

public class ConventionTest extends MeaTestBase {

    /** J7: with two events served the list shows both, each row's dates and place apart; picking one enters it */
    @Test
    public void eventListShowsBothEventsAndPickingOneEntersIt() {
        openEventListAsGuest("Caldetra Tech Summit");
        assertTrue(screenTexts().contains("Caldetra Expo Autumn"));
        View row = current().getView();
        View start = row.findViewById(R.id.conventionStartTime), end = row.findViewById(R.id.conventionEndTime);
        View city = row.findViewById(R.id.conventionCity), country = row.findViewById(R.id.conventionCountry);
        assertTrue(end.getLeft() > start.getRight() && city.getLeft() > end.getRight() && country.getLeft() > city.getRight());

        clickText("Caldetra Tech Summit");
        waitFor(() -> current() instanceof DashboardFragment);
        assertTrue(screenTexts().contains("Welcome to the Caldetra Tech Summit"));
    }
}
