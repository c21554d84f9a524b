/*
 * Exercises the exhibitor screens reached through the menu: the list, search, one exhibitor's
 * details, marking a favourite, and filtering by goods group. names() reads names from the rows
 * laid out in the list view, so it returns only rows present right now, and an empty list while
 * that view is absent or hidden. Native graphics mode is set for the class, and the favourites
 * test reads a drawn pixel of the tab bar.
 */
package net.caldetra.mea;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.view.fragments.ExhibitorDetailsFragment;
import net.caldetra.mea.view.fragments.ExhibitorsFragment;
import net.caldetra.mea.view.fragments.GoodsGroupsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExhibitorsTest extends ContentTestBase {

    /** exhibitors are listed and searched; details show contacts, persons and documents; a favourite is kept under its readable tab */
    @Test
    public void exhibitorsSearchDetailsAndFavourite() {
        enterEventAsGuest("Caldetra Tech Summit");
        openMenuEntry("Exhibition", "Exhibitors");
        waitFor(() -> current() instanceof ExhibitorsFragment && !names().isEmpty());
        // The seed's three exhibitors are expected in alphabetical order.
        assertEquals(Arrays.asList("Beacon Works", "Caldetra Labs", "Nordlicht Displays"), names());

        activity.findViewById(R.id.rightMultiPurposeIcon).performClick();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("nord", false);
        waitFor(() -> names().equals(Arrays.asList("Nordlicht Displays")));

        clickText("Nordlicht Displays");
        waitFor(() -> current() instanceof ExhibitorDetailsFragment && screenTexts().contains("Booth 12, Expo Hall"));
        assertShows("Show on map", "https://event-app.example/exhibitors/nordlicht", "Nordlicht product sheet", "Clara Wolf", "Hardware");

        clickText("Add fav");
        // The favourite flag is read straight from the database row with id 401, right after the
        // click and without waiting.
        assertTrue(DatabaseController.getDaoSession().getExhibitorDao().load(401L).getFavorite());
        activity.onBackPressed();
        waitFor(() -> current() instanceof ExhibitorsFragment);
        // Closing the search brings back the tabs, whose labels carry their counts.
        activity.findViewById(R.id.closeSearchIcon).performClick();
        waitFor(() -> screenTexts().contains("Favorites (1)"));
        // the favourites tab, not chosen, shows its label in the contrast colour on its own background, not on the white bar
        View bar = activity.findViewById(R.id.exhibitorsSortRadioGroup);
        TextView favourites = (TextView) activity.findViewById(R.id.exhibitorsFavourite);
        waitFor(() -> bar.getWidth() > 0);
        // Samples the bar's pixel 4 px inside the tab's right edge at half its height, e.g. right
        // edge 300 gives x = 296; that pixel must differ from the label's text colour.
        assertNotEquals(favourites.getCurrentTextColor(), drawnPixel(bar, favourites.getRight() - 4, favourites.getHeight() / 2));
        clickText("Favorites (1)");
        waitFor(() -> names().equals(Arrays.asList("Nordlicht Displays")));
    }

    /** a goods group lists only its exhibitors; an exhibitor shows its sessions */
    @Test
    public void goodsGroupFiltersExhibitors() {
        enterEventAsGuest("Caldetra Tech Summit");
        openMenuEntry("Exhibition", "Product groups");
        waitFor(() -> current() instanceof GoodsGroupsFragment && screenTexts().contains("Software"));
        assertShows("Hardware", "Services");

        clickText("Software");
        // the list keeps the last choice of all or favourites: all of the group
        waitFor(() -> current() instanceof ExhibitorsFragment && screenTexts().contains("All (1)"));
        // The count 1 in the label is the number of exhibitors in the Software group.
        clickText("All (1)");
        waitFor(() -> !names().isEmpty());
        assertEquals(Arrays.asList("Beacon Works"), names());
        assertShows("Selected goods groups");

        clickText("Beacon Works");
        waitFor(() -> current() instanceof ExhibitorDetailsFragment && screenTexts().contains("Workshop: Beacons in Practice"));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.exhibitorListView);
        // The loop stops at once when the list is null or not shown, which is why the tests wait
        // for a non-empty result.
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            // Each row must hold a TextView with id exhibitorName; a row without one throws a
            // NullPointerException.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.exhibitorName)).getText().toString());
        }
        return names;
    }
}
