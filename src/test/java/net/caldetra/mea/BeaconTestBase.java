package net.caldetra.mea;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconIntentProcessor;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.simulator.StaticBeaconSimulator;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

import net.caldetra.mea.view.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * A device with Bluetooth LE on and location allowed; the beacons around it come from AltBeacon's simulator.
 */
public abstract class BeaconTestBase extends MeaTestBase {
    /**
     * Beacon region ids, written in lowercase as the tracking reports are compared in that case.
     */
    protected static final String ENTRANCE = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    protected static final String EXPO_HALL = "b9407f30-f5f8-466e-aff9-25556b57fe6d";

    /**
     * setBeacons replaces everything the phone can see.
     */
    protected final StaticBeaconSimulator beacons = new StaticBeaconSimulator();
    private BeaconService scanning;

    @Before
    public void switchOnBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // a debug build: AltBeacon plays simulated beacons only there
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Each test starts with no beacons around and brings up the regions it needs.
        beacons.setBeacons(Arrays.asList());
        BeaconManager.setBeaconSimulator(beacons);
        // AltBeacon keeps its manager and monitoring state in singletons, which outlive a test like the app's do
        ReflectionHelpers.setStaticField(BeaconManager.class, "client", null);
        ReflectionHelpers.setStaticField(MonitoringStatus.class, "sInstance", null);
    }

    @After
    public void stopScanning() {
        if (scanning != null) {
            // Stops the service, so its scanning does not run on into the next test.
            scanning.onDestroy();
        }
    }

    /** once the app runs, Android binds AltBeacon's scanning service for it */
    @Override
    protected MainActivity launch() {
        MainActivity main = super.launch();
        Application app = RuntimeEnvironment.getApplication();
        // Registered for bindService before the test activates the beacons, which binds the
        // service.
        scanning = Robolectric.buildService(BeaconService.class).get();
        scanning.onCreate();
        Intent bind = new Intent(app, BeaconService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BeaconService.class), scanning.onBind(bind));
        return main;
    }

    /** the dashboard asks once to use the beacons: the user activates them */
    protected void activateBeacons() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Activate ibeacons"));
        clickTextIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Activate ibeacons");
        // Main is the app's application class; the beacons count as active once its controller is
        // set up.
        waitFor(() -> ((Main) RuntimeEnvironment.getApplication()).isBeaconControllerInit());
    }

    protected static Beacon beacon(String uuid, int rssi) {
        // Major and minor 1; -59 is the calibrated power at 1 m, which AltBeacon compares with the
        // rssi to judge distance.
        return new Beacon.Builder().setId1(uuid).setId2("1").setId3("1").setRssi(rssi).setTxPower(-59).build();
    }

    /** runs the app until the condition holds, with the beacons' results handed to the app meanwhile */
    protected void waitForBeacons(Callable<Boolean> condition) {
        waitFor(() -> {
            // Results are handed over before each check, or the app never sees them.
            deliverBeaconCallbacks();
            return condition.call();
        });
    }

    /** Android runs the intent service that AltBeacon's scanning service starts with its monitoring and ranging results
     *  (called directly: Robolectric's service controller would run the main looper to its end, which a screen with a
     *  running animation never reaches) */
    protected static void deliverBeaconCallbacks() {
        Intent intent;
        // Drains every started service; the ones that are not BeaconIntentProcessor are taken off
        // the queue and dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && BeaconIntentProcessor.class.getName().equals(intent.getComponent().getClassName())) {
                // onHandleIntent is protected, so it is called by reflection.
                ReflectionHelpers.callInstanceMethod(Robolectric.buildIntentService(BeaconIntentProcessor.class, intent).get(), "onHandleIntent",
                        ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            }
        }
    }
}
