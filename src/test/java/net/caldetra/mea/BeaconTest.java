package net.caldetra.mea;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.NewsFragment;
import net.caldetra.mea.view.fragments.ScannerOverviewFragment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BeaconTest extends BeaconTestBase {
    private static final String WELCOME = "Welcome! Pick up your badge at the registration desk.";
    private static final String THANKS = "Thanks for visiting the Expo Hall!";

    /** entering the Entrance shows its hint in the app and reports the visit; leaving the Expo Hall shows the hall's hint;
     *  only the Entrance is tracked */
    @Test
    public void regionsShowTheirHintsAndTheEntranceIsTracked() {
        enterEventAsGuest("Caldetra Tech Summit");
        activateBeacons();

        // -60 is one below the beacon's calibrated power of -59, so the phone is about a metre
        // away.
        beacons.setBeacons(Arrays.asList(beacon(ENTRANCE, -60)));
        waitForBeacons(() -> screenTexts().contains(WELCOME));
        waitForBeacons(() -> last().equals("enter " + ENTRANCE));

        // on to the Expo Hall: leaving the Entrance is reported; the hall's hint is for leaving it
        beacons.setBeacons(Arrays.asList(beacon(EXPO_HALL, -60)));
        // The Expo Hall's hint is for leaving it, so it is not shown on entering.
        waitForBeacons(() -> last().equals("leave " + ENTRANCE));
        assertFalse(screenTexts().contains(THANKS));

        beacons.setBeacons(Collections.emptyList());
        waitForBeacons(() -> screenTexts().contains(THANKS));
        assertEquals("leave " + ENTRANCE, last());
        // Only the Entrance is tracked: the hall never appears in the reports.
        assertFalse(tracking().stream().anyMatch(report -> report.endsWith(EXPO_HALL)));
        // AltBeacon tells each change as a state and as an enter or exit: the entry is reported once
        assertEquals(1, Collections.frequency(tracking(), "enter " + ENTRANCE));
    }

    /** with the phone locked a hint comes as a system notification, which goes on leaving and does not come again within the
     *  hint's cooldown */
    @Test
    public void lockedPhoneGetsTheHintAsNotificationOncePerCooldown() {
        enterEventAsGuest("Caldetra Tech Summit");
        activateBeacons();
        // A keyguard in restricted input mode counts as a locked phone, so hints go to the status
        // bar.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);

        beacons.setBeacons(Arrays.asList(beacon(ENTRANCE, -60)));
        waitForBeacons(() -> notifications().contains(WELCOME));
        assertFalse(screenTexts().contains(WELCOME));
        waitForBeacons(() -> last().equals("enter " + ENTRANCE));

        beacons.setBeacons(Collections.emptyList());
        waitForBeacons(() -> last().equals("leave " + ENTRANCE));
        // Leaving the region takes its notification away.
        assertFalse(notifications().contains(WELCOME));

        beacons.setBeacons(Arrays.asList(beacon(ENTRANCE, -60)));
        // The second entry is reported, but its notification is held back by the cooldown.
        waitForBeacons(() -> Collections.frequency(tracking(), "enter " + ENTRANCE) == 2);
        assertFalse(notifications().contains(WELCOME));
    }

    /** by the registration desk the scanner's beacon tab finds that location (the Expo Hall's beacon is beyond its
     *  location's reach); checking in stores and reports the visit and opens the location's target */
    @Test
    public void beaconScannerFindsTheNearLocationToCheckIn() throws Exception {
        // The scanner needs the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        enterEventAsGuest("Caldetra Tech Summit");
        activateBeacons();
        // The desk is near at -45; the hall's beacon at -95 is beyond its location's reach.
        beacons.setBeacons(Arrays.asList(beacon(ENTRANCE, -45), beacon(EXPO_HALL, -95)));
        waitForBeacons(() -> screenTexts().contains(WELCOME));

        // The route without a scheme opens the scanner of event 12 as well.
        ViewController.deepLinkNavigation("12/scanner");
        waitFor(() -> current() instanceof ScannerOverviewFragment && screenTexts().contains("Scan a badge to save a contact or a location code to check in."));
        // Closes the Entrance's hint shown in the app.
        activity.findViewById(R.id.notificationViewPositiveButton).performClick();
        // the beacon tab: tapped without running the app, the search runs in searchUntil
        TextView beaconTab = (TextView) ((SmartTabLayout) activity.findViewById(R.id.viewpagertabScanner)).getTabAt(1);
        assertEquals("Beacon", beaconTab.getText().toString());
        beaconTab.performClick();
        searchUntil(() -> screenTexts().contains("1 Found"));
        View found = activity.findViewById(R.id.locationsList);
        // One row: the location's name and its check-in button.
        assertEquals(Arrays.asList("Registration desk", "Checkin"), texts(found));

        clickTextIn(found, "Registration desk");
        waitFor(() -> current() instanceof NewsFragment);
        assertNotNull(DatabaseController.getDaoSession().getLocationsDao().load(1901L).getVisited_ts());
        waitFor(() -> posted("/conference/api/location-visit/12/").stream().anyMatch(body -> body.contains("\"location_id\":1901")));
    }

    /** runs the app until the condition holds, handing the beacons' results to it after each task: the scanner's search
     *  lasts a few seconds of the app's clock, which one step of the main looper may pass over */
    private void searchUntil(Callable<Boolean> condition) throws Exception {
        // The search runs on real threads, so the app's clock and the real clock both have to
        // advance.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Gives up after two minutes of real time.
        long end = System.currentTimeMillis() + 120000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // One frame's worth of the app's clock per round.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // At most 2000 tasks per round, so a screen whose animation keeps posting tasks cannot
            // hold the loop forever.
            for (int n = 0; n < 2000 && !looper.isIdle(); n++) {
                deliverBeaconCallbacks();
                looper.runOneTask();
            }
            deliverBeaconCallbacks();
            // Gives the scanning threads real time to produce results.
            Thread.sleep(10);
        }
    }

    private String last() {
        List<String> reports = tracking();
        // An empty string when nothing has been reported, so equals checks fail without an
        // exception.
        return reports.isEmpty() ? "" : reports.get(reports.size() - 1);
    }

    /** the beacon tracking reports sent to the CMS, as "type uuid" (AltBeacon's report of each region's start state,
     *  outside, also comes as a "leave" before any enter) */
    private List<String> tracking() {
        List<String> reports = new ArrayList<>();
        for (JsonNode r : cms.requests()) {
            // The uuid is lowercased to match ENTRANCE and EXPO_HALL.
            String report = form(r, "tracking_type") + " " + form(r, "uuid").toLowerCase();
            if (r.get("path").asText().startsWith("/conference/api/beacon-tracking/12/")) {
                reports.add(report);
            }
        }
        return reports;
    }

    /**
     * A form field's value, e.g. "uuid=X&tracking_type=enter" with "tracking_type" gives "enter";
     * "(^|.*&)" makes the name match a whole key, and a missing key gives back the whole body;
     * values are not URL-decoded.
     */
    private static String form(JsonNode request, String name) {
        return request.get("body").asText().replaceAll("(^|.*&)" + name + "=([^&]*).*", "$2");
    }

    /** the texts of the app's notifications in the status bar */
    private List<String> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))).collect(Collectors.toList());
    }
}
