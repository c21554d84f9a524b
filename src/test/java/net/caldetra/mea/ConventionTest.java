package net.caldetra.mea;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;

import static org.junit.Assert.assertTrue;

public class ConventionTest extends MeaTestBase {

    /** J7: with two events served the list shows both; picking one enters it */
    @Test
    public void eventListShowsBothEventsAndPickingOneEntersIt() {
        launch();
        waitFor(() -> screenTexts().contains("Start now"));
        current().getView().performClick();
        waitFor(() -> screenTexts().contains("Guest access"));
        activity.findViewById(R.id.skipButton).performClick();
        waitFor(() -> current() instanceof ConventionFragment && screenTexts().contains("Caldetra Expo Autumn"));
        assertTrue(screenTexts().contains("Caldetra Tech Summit"));

        ListView list = (ListView) activity.findViewById(R.id.conventionListView);
        View row = list.getChildAt(0);
        row.findViewById(R.id.conventionListEntry).performClick();
        waitFor(() -> current() instanceof DashboardFragment);
        assertTrue(screenTexts().contains("Welcome to the Caldetra Tech Summit"));
    }
}
