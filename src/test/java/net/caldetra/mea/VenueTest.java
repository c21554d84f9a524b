/*
 * Drives the app's venue screens end to end: the map reached from the menu and the
 * points-of-interest list over the floor plan. Each test starts a flow through the inherited
 * helpers, waits until the expected fragment is current, then checks rendered texts or private
 * fields read by reflection, such as the map's markers and camera target or a web screen's URL.
 * tapPoint serves both point-of-interest steps and needs the list's rows laid out before it runs.
 */
package net.caldetra.mea;

import android.Manifest;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.MapFragment;
import net.caldetra.mea.view.fragments.PointsOfInterestFragment;
import net.caldetra.mea.view.fragments.ScheduleFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VenueTest extends ContentTestBase {

    /** the venue map from the menu is centred on the event's location and marks it; back leads to the screen with the menu */
    @Test
    public void mapShowsVenueWithMarker() {
        // The location permission is granted before the event is entered, so it is already in
        // place when the map screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        enterEvent();
        openMenuEntry("Venue", "Directions");
        waitFor(() -> current() instanceof MapFragment);
        // A one-element array lets the lambda below store the map, since a lambda may only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        // The && short-circuits, so the marker list is only read once the fragment holds a map;
        // the wait ends when at least one marker exists.
        waitFor(() -> (map[0] = ReflectionHelpers.getField(current(), "mGoogleMap")) != null
                && !((List<?>) ReflectionHelpers.getField(map[0], "mMarkers")).isEmpty());
        List<?> markers = ReflectionHelpers.getField(map[0], "mMarkers");
        assertEquals(1, markers.size());
        LatLng at = ReflectionHelpers.getField(markers.get(0), "mPosition");
        assertEquals(52.52, at.latitude, 1e-6);
        assertEquals(13.405, at.longitude, 1e-6);
        // Only the camera target's latitude is compared with the marker's, within the same 1e-6
        // tolerance.
        LatLng camera = ReflectionHelpers.getField(map[0], "mCameraTarget");
        assertEquals(at.latitude, camera.latitude, 1e-6);

        activity.onBackPressed();
        waitFor(() -> current() instanceof DashboardFragment && activity.findViewById(R.id.menuLayout).isShown());
    }

    /** the points of interest are listed over the floor plan; a point's pop-up opens its deep link, or its web address in the browser */
    @Test
    public void pointsOfInterestListedAndOneOpensTarget() {
        open("poi");
        waitFor(() -> current() instanceof PointsOfInterestFragment);
        waitForText("Main Hall");
        assertShows("Expo Hall", "Cloakroom");
        tapPoint("Main Hall");
        waitFor(() -> current() instanceof ScheduleFragment);

        // The deep link returns to the list; the wait also requires "Expo Hall" on screen so its
        // row exists before tapPoint scans the children.
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/poi");
        waitFor(() -> current() instanceof PointsOfInterestFragment && screenTexts().contains("Expo Hall"));
        tapPoint("Expo Hall");
        waitFor(() -> current() instanceof WebViewFragment);
        assertEquals("https://event-app.example/expo", ReflectionHelpers.getField(current(), "mUrl"));
    }

    /** taps the point's row in the list, then its pop-up on the plan */
    private void tapPoint(String name) {
        ListView list = (ListView) activity.findViewById(R.id.poiListView);
        // Only laid-out children are scanned, so a row scrolled out of view is not found and
        // nothing is clicked; every matching row is clicked, not just the first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                // The child index becomes an adapter position: with first visible position 3, the
                // child at i = 1 is item 4.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
            }
        }
        View popUp = activity.findViewById(R.id.poiPopUpLayout);
        // The pop-up is clicked only once the rounded layout is shown.
        waitFor(() -> activity.findViewById(R.id.roundedLayout).isShown());
        popUp.performClick();
    }
}
