/*
 * Exercises the participants list as a guest and as a logged-in user. It covers sorting by last
 * name and by company, searching, opening a person, and favourites, which are kept on the device
 * for a guest and posted to the CMS for a user. It also checks best-match order. names reads the
 * name of each row the list view has laid out, in screen order, so every list check looks only at
 * visible rows.
 */
package net.caldetra.mea;

import android.widget.SearchView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;
import net.caldetra.mea.view.fragments.PersonsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PersonsTest extends MeaTestBase {

    /** the participants list sorts by last name and company, searches by name, opens a person and lists a favourite */
    @Test
    public void participantsSortSearchAndOpenDetails() {
        enterEventAsGuest("Caldetra Tech Summit");
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/persons");
        waitFor(() -> current() instanceof PersonsFragment && screenTexts().contains("Anna Berger"));
        // Last-name order: Berger before Brandt before Hansen.
        assertEquals(Arrays.asList("Anna Berger", "Felix Brandt", "Greta Hansen"), names());

        clickText("Company");
        // The company sort is asserted right after the click, with no wait.
        assertEquals(Arrays.asList("Felix Brandt", "Ben Keller", "Greta Hansen"), names());

        activity.findViewById(R.id.rightMultiPurposeIcon).performClick();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("kel", false);
        // The search icon shows the search view. The query is set without submitting, and the list
        // narrows to the single match.
        waitFor(() -> names().equals(Arrays.asList("Ben Keller")));

        clickText("Ben Keller");
        waitFor(() -> current() instanceof PersonsDetailsFragment && screenTexts().contains("Caldetra Labs"));

        // a guest's favourite is kept on the device and listed under the favourites
        clickText("Add fav");
        // A guest's favourite is stored on person p2 at once, so no wait is needed.
        assertTrue(DatabaseController.getDaoSession().getPersonDao().load("p2").getFavorite());
        activity.onBackPressed();
        waitFor(() -> current() instanceof PersonsFragment);
        activity.findViewById(R.id.closeSearchIcon).performClick();
        // The Fav tab lists only favourites, here the single person p2.
        waitFor(() -> screenTexts().contains("Fav"));
        clickText("Fav");
        waitFor(() -> names().equals(Arrays.asList("Ben Keller")));
    }

    /** for a logged-in user the best match (own search tags among the others' tags) comes first, and a favourite is synced to the CMS */
    @Test
    public void bestMatchFirstAndFavouriteSynced() {
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        skipBeaconPopup();
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/persons");
        waitFor(() -> current() instanceof PersonsFragment && screenTexts().contains("Match"));
        clickText("Match");
        // Only the first row is checked: after Match is chosen, the best-matching person must
        // lead.
        waitFor(() -> names().get(0).equals("Ben Keller"));

        clickText("Ben Keller");
        waitFor(() -> current() instanceof PersonsDetailsFragment && screenTexts().contains("Add fav"));
        clickText("Add fav");
        // Passes when any posted user-data body holds the add of p2 to the favourites; other posts
        // are ignored.
        waitFor(() -> posted("/conference/api/user-data/12/").stream().anyMatch(body -> body.contains("\"person_favorites\":[{\"person_id\":\"p2\",\"action\":\"add\"}]")));
    }

    /**
     * Reads nameTextView from each child row. A child without that view would throw a
     * NullPointerException.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        android.view.ViewGroup list = (android.view.ViewGroup) activity.findViewById(R.id.personsListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString());
        }
        return names;
    }
}
