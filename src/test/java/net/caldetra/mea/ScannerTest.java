package net.caldetra.mea;

import android.Manifest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.NewsFragment;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;
import net.caldetra.mea.view.fragments.QRCodeScannerFragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScannerTest extends MeaTestBase {

    /** J42: a person's code opens the person and reports the scan; a location's code records the visit */
    @Test
    public void scanningPersonAndLocationCodes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        openMenu("Interactive", "Scanner");
        waitFor(() -> ViewController.getActiveFragmentInstance(QRCodeScannerFragment.class) != null);

        scan("p2");
        waitFor(() -> current() instanceof PersonsDetailsFragment && screenTexts().contains("Caldetra Labs"));
        waitFor(() -> posted("/person-scan/12/", "\"p2\""));

        activity.onBackPressed();
        waitFor(() -> ViewController.getActiveFragmentInstance(QRCodeScannerFragment.class) != null);
        scan("net.caldetra.mea.evsw://12/location/1901");
        waitFor(() -> posted("/location-visit/12/", "1901"));
        assertNotNull(DatabaseController.getDaoSession().getLocationsDao().load(1901L).getVisited_ts());
        waitFor(() -> current() instanceof NewsFragment);
    }

    private void scan(String code) {
        Result result = new Result();
        result.setContents(code);
        result.setBarcodeFormat(BarcodeFormat.QRCODE);
        ((QRCodeScannerFragment) ViewController.getActiveFragmentInstance(QRCodeScannerFragment.class)).handleResult(result);
        step();
    }

    private boolean posted(String path, String bodyPart) {
        return cms.requests().stream().anyMatch(r -> r.path("method").asText().equals("POST")
                && r.path("path").asText().contains(path) && r.path("body").asText().contains(bodyPart));
    }
}
