package net.caldetra.mea;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.ApprovalFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;

import static org.junit.Assert.assertTrue;

public class ConventionTest extends MeaTestBase {

    /** with two events served the list shows both, each row's dates and place apart; picking one enters it; the menu leads back to the list for another event, whose menu it then shows */
    @Test
    public void eventListShowsBothEventsAndPickingOneEntersIt() {
        openEventListAsGuest("Caldetra Tech Summit");
        assertTrue(screenTexts().contains("Caldetra Expo Autumn"));
        // findViewById gives the first match, i.e. the first row's fields.
        View row = current().getView();
        View start = row.findViewById(R.id.conventionStartTime), end = row.findViewById(R.id.conventionEndTime);
        View city = row.findViewById(R.id.conventionCity), country = row.findViewById(R.id.conventionCountry);
        // getLeft and getRight are relative to each view's parent, so the order holds within the
        // one row: dates, then city, then country, without overlap.
        assertTrue(end.getLeft() > start.getRight() && city.getLeft() > end.getRight() && country.getLeft() > city.getRight());

        clickText("Caldetra Tech Summit");
        waitFor(() -> current() instanceof DashboardFragment);
        assertTrue(screenTexts().contains("Welcome to the Caldetra Tech Summit"));

        // the app serves several events: the menu leads back to their list, and the next event's menu replaces the Summit's
        openMenu();
        clickTextIn(activity.findViewById(R.id.mainMenuItemContainer), "To conventionlist");
        pickEvent("Caldetra Expo Autumn");
        // The view must exist before its button is clicked.
        waitFor(() -> ViewController.getActiveFragmentInstance(ApprovalFragment.class) != null
                && ViewController.getActiveFragmentInstance(ApprovalFragment.class).getView() != null);
        ViewController.getActiveFragmentInstance(ApprovalFragment.class).getView().findViewById(R.id.approvalSubmit).performClick();
        waitFor(() -> current() instanceof DashboardFragment && screenTexts().contains("Until the doors open"));
        openMenu();
        List<String> menu = texts(activity.findViewById(R.id.mainMenuItemContainer));
        // The Expo's menu has no "Programme", so the Summit's menu is gone.
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("Home", "Agenda", "Exhibitors", "Participants", "Imprint")) && !menu.contains("Programme"));
    }
}
