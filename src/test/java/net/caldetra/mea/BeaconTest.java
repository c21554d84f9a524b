package net.caldetra.mea;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BeaconTest extends BeaconTestBase {
    private static final String WELCOME = "Welcome! Pick up your badge at the registration desk.";
    private static final String THANKS = "Thanks for visiting the Expo Hall!";

    /** J46: entering the Entrance shows its hint in the app and reports the visit; leaving the Expo Hall shows the hall's hint;
     *  only the Entrance is tracked */
    @Test
    public void regionsShowTheirHintsAndTheEntranceIsTracked() {
        enterEventAsGuest("Caldetra Tech Summit");
        activateBeacons();

        beacons.setBeacons(Arrays.asList(beacon(ENTRANCE, -60)));
        waitForBeacons(() -> screenTexts().contains(WELCOME));
        waitForBeacons(() -> last().equals("enter " + ENTRANCE));

        // on to the Expo Hall: leaving the Entrance is reported; the hall's hint is for leaving it
        beacons.setBeacons(Arrays.asList(beacon(EXPO_HALL, -60)));
        waitForBeacons(() -> last().equals("leave " + ENTRANCE));
        assertFalse(screenTexts().contains(THANKS));

        beacons.setBeacons(Collections.emptyList());
        waitForBeacons(() -> screenTexts().contains(THANKS));
        assertEquals("leave " + ENTRANCE, last());
        assertFalse(tracking().stream().anyMatch(report -> report.endsWith(EXPO_HALL)));
    }

    /** with the phone locked a hint comes as a system notification, which goes on leaving and does not come again within the
     *  hint's cooldown */
    @Test
    public void lockedPhoneGetsTheHintAsNotificationOncePerCooldown() {
        enterEventAsGuest("Caldetra Tech Summit");
        activateBeacons();
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);

        beacons.setBeacons(Arrays.asList(beacon(ENTRANCE, -60)));
        waitForBeacons(() -> notifications().contains(WELCOME));
        assertFalse(screenTexts().contains(WELCOME));
        waitForBeacons(() -> last().equals("enter " + ENTRANCE));

        beacons.setBeacons(Collections.emptyList());
        waitForBeacons(() -> last().equals("leave " + ENTRANCE));
        assertFalse(notifications().contains(WELCOME));

        beacons.setBeacons(Arrays.asList(beacon(ENTRANCE, -60)));
        waitForBeacons(() -> Collections.frequency(tracking(), "enter " + ENTRANCE) == 2);
        assertFalse(notifications().contains(WELCOME));
    }

    private String last() {
        List<String> reports = tracking();
        return reports.isEmpty() ? "" : reports.get(reports.size() - 1);
    }

    /** the beacon tracking reports sent to the CMS, as "type uuid"; AltBeacon tells each change both as a state and as an
     *  enter/exit, which BeaconController handles alike, so each report comes twice: counted once here (AltBeacon's report of
     *  each region's start state, outside, also comes as a "leave" before any enter) */
    private List<String> tracking() {
        List<String> reports = new ArrayList<>();
        for (JsonNode r : cms.requests()) {
            String report = form(r, "tracking_type") + " " + form(r, "uuid").toLowerCase();
            if (r.get("path").asText().startsWith("/conference/api/beacon-tracking/12/") && (reports.isEmpty() || !reports.get(reports.size() - 1).equals(report))) {
                reports.add(report);
            }
        }
        return reports;
    }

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
