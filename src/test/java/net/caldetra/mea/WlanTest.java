package net.caldetra.mea;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.view.fragments.DashboardFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WlanTest extends MeaTestBase {

    private static final String WLAN_TEXT = "Connect to the network 'Summit-Guest', password caldetra2026.";

    /** J47: on the event's day, at the venue, with Wi-Fi on the dashboard shows the conference Wi-Fi notice once */
    @Test
    public void wlanNoticeAppearsOnceWhenWifiIsOn() {
        // the device at the venue (Berlin), GPS on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location venue = new Location(LocationManager.GPS_PROVIDER);
        venue.setLatitude(52.5201);
        venue.setLongitude(13.4051);
        shadowOf(locations).simulateLocation(venue);

        ReflectionHelpers.setStaticField(MeaConnectionManager.class, "sInstance", null);
        enterEventAsGuest("Caldetra Tech Summit");
        assertTrue(wifi().isWifiEnabled());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(WLAN_TEXT, shadowOf(notice).getMessage().toString().trim());
        notice.dismiss();

        ShadowAlertDialog.reset();
        openMenu("Home");
        waitFor(() -> current() instanceof DashboardFragment);
        for (int i = 0; i < 50; i++) {
            step();
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    private static WifiManager wifi() {
        return ReflectionHelpers.getField(MeaConnectionManager.getInstance(), "mWifiManager");
    }
}
