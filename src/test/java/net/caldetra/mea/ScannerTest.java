package net.caldetra.mea;

import android.Manifest;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.stream.Collectors;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.view.fragments.NewsFragment;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;
import net.caldetra.mea.view.fragments.ScannerOverviewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScannerTest extends MeaTestBase {

    /** the device: the app may use the camera, and the media player plays the app's sounds */
    @Before
    public void allowCamera() {
        // With the camera already allowed, the scanner opens without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Every source gets empty media info, so playing the app's sounds does not fail on unknown
        // media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** a badge's code opens that person and reports the scan; a location's code checks in and opens its target, or shows its pop-up */
    @Test
    public void scanningAPersonOpensThemAndALocationCodeChecksIn() {
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        openScanner();

        // showCode is false while the camera takes no codes, so the wait retries until one is
        // taken.
        waitFor(() -> camera().showCode("p2"));
        waitFor(() -> current() instanceof PersonsDetailsFragment && screenTexts().contains("Ben Keller"));
        waitFor(() -> posts("/conference/api/person-scan/12/").size() == 1);
        // Pulls person_id out of the JSON body.
        assertEquals("p2", posts("/conference/api/person-scan/12/").get(0).get("body").asText().replaceAll(".*\"person_id\":\"(\\w+)\".*", "$1"));

        activity.onBackPressed();
        waitFor(() -> current() instanceof ScannerOverviewFragment);
        waitFor(() -> camera().showCode("net.caldetra.mea.evsw://12/location/1901"));
        waitFor(() -> current() instanceof NewsFragment);
        Locations desk = DatabaseController.getDaoSession().getLocationsDao().load(1901L);
        // The visit is stored locally first.
        assertNotNull(desk.getVisited_ts());
        // needSync clears only once the visit has been posted.
        waitFor(() -> !posts("/conference/api/location-visit/12/").isEmpty() && !DatabaseController.getDaoSession().getLocationsDao().load(1901L).getNeedSync());
        assertTrue(posts("/conference/api/location-visit/12/").get(0).get("body").asText().contains("\"location_id\":1901"));

        // a location without a target shows its pop-up; once it is closed the camera takes the next code
        activity.onBackPressed();
        waitFor(() -> current() instanceof ScannerOverviewFragment);
        waitFor(() -> camera().showCode("net.caldetra.mea.evsw://12/location/1903"));
        waitFor(() -> screenTexts().contains("Enjoy your coffee!"));
        waitFor(() -> posts("/conference/api/location-visit/12/").stream().anyMatch(r -> r.get("body").asText().contains("\"location_id\":1903")));
        // While the pop-up is open, the camera refuses codes.
        assertFalse(camera().showCode("p2"));
        activity.findViewById(R.id.notificationViewPositiveButton).performClick();
        waitFor(() -> camera().showCode("p2"));
        waitFor(() -> current() instanceof PersonsDetailsFragment);
    }

    /** a code that is no known person or location is refused with an error, sends nothing, and the camera takes codes again after it */
    @Test
    public void unknownCodeIsRefusedAndScanningResumes() {
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        openScanner();

        waitFor(() -> camera().showCode("p999"));
        waitFor(() -> screenTexts().contains("Qr code invalide"));
        assertTrue(current() instanceof ScannerOverviewFragment);
        // The refusal also stops the camera until it is closed.
        assertFalse(camera().showCode("p2"));
        // so is the code of a location the event does not have, until the user closes the refusal
        waitFor(() -> camera().showCode("net.caldetra.mea.evsw://12/location/1999"));
        waitFor(() -> screenTexts().contains("Ok"));
        clickText("Ok");
        waitFor(() -> camera().showCode("p2"));
        waitFor(() -> current() instanceof PersonsDetailsFragment);
        waitFor(() -> posts("/conference/api/person-scan/12/").size() == 1);
    }

    private void openScanner() {
        skipBeaconPopup();
        ViewController.deepLinkNavigation("12/scanner");
        // The scanner view must exist before camera() is used.
        waitFor(() -> current() instanceof ScannerOverviewFragment && activity.findViewById(R.id.scanner_view) != null);
        // the scanner's advice shows once, over the paused camera, until the user closes it
        waitFor(() -> screenTexts().contains("Scan a badge to save a contact or a location code to check in."));
        // Closing the advice lets the camera take codes.
        activity.findViewById(R.id.notificationViewPositiveButton).performClick();
    }

    private ZBarScannerView camera() {
        return (ZBarScannerView) activity.findViewById(R.id.scanner_view);
    }

    private List<JsonNode> posts(String pathPrefix) {
        // Only POSTs. The prefix also matches paths that go on past the event id.
        return cms.requests().stream().filter(r -> r.get("method").asText().equals("POST") && r.get("path").asText().startsWith(pathPrefix))
                .collect(Collectors.toList());
    }
}
