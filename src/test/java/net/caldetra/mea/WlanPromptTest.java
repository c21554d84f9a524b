package net.caldetra.mea;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.NewsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WlanPromptTest extends MeaTestBase {

    /**
     * Prompt dialogs are found by this exact text, so the check breaks if the app's wording
     * changes.
     */
    private static final String PROMPT = "Connect to the network 'Summit-Guest', password caldetra2026.";

    /** the device: Wi-Fi on, location allowed and on; its GPS reports where the device is, every frame */
    @Before
    public void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // The GPS provider must be enabled for the simulated fixes to reach listeners.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** on an event day at the venue the conference Wi-Fi prompt shows, and only once */
    @Test
    public void promptShowsOnceAtTheVenue() {
        // The position is reported before login, so a fix exists when the dashboard decides.
        reportPosition(52.5201, 13.4049);
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        waitFor(() -> prompts().size() == 1 && prompts().get(0).isShowing());
        prompts().get(0).dismiss();

        // the dashboard opened again checks again (its profile update), but the prompt stays away
        int profileRequests = profileRequests();
        ViewController.deepLinkNavigation("12/news");
        waitFor(() -> current() instanceof NewsFragment);
        ViewController.deepLinkNavigation("12/dashboard");
        // The wait is for a profile request beyond those counted before, since the prompt decision
        // follows it.
        waitFor(() -> current() instanceof DashboardFragment && profileRequests() > profileRequests);
        // 100 extra steps let any late prompt appear before counting.
        for (int i = 0; i < 100; i++) {
            step();
        }
        assertEquals(1, prompts().size());
    }

    /** away from the venue (here 20 km off) there is no prompt */
    @Test
    public void noPromptAwayFromTheVenue() {
        // 52.70 is 0.18° north of 52.52; at about 111 km per degree that is 20 km.
        reportPosition(52.70, 13.40);
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        waitFor(() -> profileRequests() > 0);
        for (int i = 0; i < 100; i++) {
            step();
        }
        assertTrue(prompts().isEmpty());
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** the GPS reports this position every frame to whoever listens */
    private static void reportPosition(double latitude, double longitude) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setTime(System.currentTimeMillis());
                shadowOf(locationManager()).simulateLocation(location);
                // Reposts itself every 16 ms on the main looper and is never removed, so fixes
                // keep coming for the rest of the test.
                main.postDelayed(this, 16);
            }
        });
    }

    private static List<Dialog> prompts() {
        // Shown dialogs include dismissed ones, so the size counts how often the prompt was shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> texts(d.getWindow().getDecorView()).contains(PROMPT)).collect(Collectors.toList());
    }

    /** the dashboard's profile update for the event, after which it decides on the prompt */
    private int profileRequests() {
        // The path must end in /12, the event, after /me/profile/.
        return (int) cms.requests().stream().filter(r -> r.get("path").asText().matches(".*/me/profile/.*/12")).count();
    }
}
