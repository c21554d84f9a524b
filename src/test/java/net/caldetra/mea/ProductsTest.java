package net.caldetra.mea;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.view.fragments.GenericCustomPageFragment;
import net.caldetra.mea.view.fragments.ProductsFragment;

/**
 * Ranks products by beacon signal. At -45 the Expo Hall's beacon is much stronger than the
 * Entrance's at -95, so it counts as the nearest region.
 */
public class ProductsTest extends BeaconTestBase {

    /** the products are listed by their order; with the Expo Hall's beacon nearest, its product comes first; a product opens its page */
    @Test
    public void productsOfTheNearestRegionComeFirst() {
        // the Entrance's beacon is far away, the Expo Hall's right by the device
        beacons.setBeacons(Arrays.asList(beacon(ENTRANCE, -95), beacon(EXPO_HALL, -45)));
        enterEventAsGuest("Caldetra Tech Summit");
        activateBeacons();
        openMenu();
        View menu = activity.findViewById(R.id.mainMenuItemContainer);
        clickTextIn(menu, "Exhibition");
        waitFor(() -> texts(menu).contains("Products nearby"));
        clickTextIn(menu, "Products nearby");
        // The menu click starts the drawer's closing slide. The list is checked only once the
        // drawer is fully shut.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        waitFor(() -> {
            // Each call moves the closing slide one step on. Without it, isDrawerOpen can stay
            // true while the test waits.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // the products come in their own order until the beacons are ranged
        waitFor(() -> current() instanceof ProductsFragment && names().equals(Arrays.asList("Smart Badge", "Beacon Kit")));

        // Only after ranging does the nearest region's product move to the top.
        waitForBeacons(() -> names().equals(Arrays.asList("Beacon Kit", "Smart Badge")));

        // the farther product is now at the end of the list
        ListView list = (ListView) activity.findViewById(R.id.productsListView);
        // Scrolls to the last row so it is laid out and its text can be clicked.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> screenTexts().contains("Smart Badge"));
        clickText("Smart Badge");
        waitFor(() -> current() instanceof GenericCustomPageFragment && screenTexts().contains("The Smart Badge shows your schedule on e-paper."));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ListView list = (ListView) activity.findViewById(R.id.productsListView);
        // Builds every row from the adapter, so rows that are off screen count too. The list is
        // empty while the view is missing or hidden, which keeps the waits polling.
        for (int i = 0; list != null && list.isShown() && i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.productName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
