package net.caldetra.mea.controll;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.database.customQueries.BaseQueries;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.model.dataStructures.PushData;
import net.caldetra.mea.model.entity.beacon.BeaconTracking;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.BeaconRegionDao;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.greenDao.ContextHintHaveUserGroup;
import net.caldetra.mea.model.greenDao.Product;
import net.caldetra.mea.model.greenDao.ProductDao;
import net.caldetra.mea.network.request.TrackingRequest;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.ProductsFragment;

import org.altbeacon.beacon.AltBeacon;
import org.altbeacon.beacon.AltBeaconParser;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.simulator.StaticBeaconSimulator;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconController implements BootstrapNotifier, BeaconConsumer, MonitorNotifier {
    protected static final String TAG = "BeaconController";
    // contains all notifications ids <ContextHint_id,notification_id>
    private static Map<Long, Integer> mNotifications = new HashMap<>();
    // contains all exit and enter states <state_UUID, state>
    private static Map<String, Boolean> mEnteredRegionList = new HashMap<>();
    /**
     * Notification id used for hints not yet in mNotifications; it is static like the maps above,
     * so all controller instances share it.
     */
    private static int mNotificationId = 1;

    /**
     * Default notification sound, looked up once per controller and used as the sound of
     * notifications built by createNotification.
     */
    private final Uri mAlarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    public static final int BEACON_STATE_ON = 13;
    public static final int BEACON_STATE_OFF = 14;
    public static final String ACTION_BEACON_STATE_CHANGED = "net.caldetra.mea.beaconStateChanged";
    public static final String EXTRA_STATE = "net.caldetra.mea.beaconExtraState";


    /**
     * context object.
     */
    private Context mActivity;
    /**
     * dao object.
     */
    private BeaconRegionDao mRegionDao;
    /**
     * beacon manager.
     */
    private BeaconManager mBeaconManager;
    /**
     * Bootstrap created by loadRegions for the current convention's regions; it keeps its previous
     * value when a reload finds no regions, and disable and reloadBootstraps turn it off.
     */
    private RegionBootstrap mRegionBootstrap;
    /**
     * if this controller has been successfully initialized
     */
    private boolean mInitialized = false;
    /**
     * notify loading is done if there was a callback
     */
    private ProductsFragment.RangingCallback mRangingCallback;
    /**
     * contains a list of all gathered locations until location tracking is set off
     */
    private Map<String, Double> mBeaconLocationList = new HashMap<String, Double>();
    /**
     * boolean for deactivation or activation of beacon locations tracking
     */
    private boolean mLocationTracking = false;
    /**
     * to check if cooldown is up
     */
    private boolean ignoreCoolDown = false;
    /**
     * range notifier registered once with the beacon manager
     */
    private RangeNotifier mRangeNotifier;

    /**
     * Needs the database session to be ready, since the region dao is taken here. The beacon
     * manager is only created when initBeaconManager finds every prerequisite met; otherwise
     * mBeaconManager stays null and mInitialized stays false.
     */
    public BeaconController(final Context activity) {
        mActivity = activity;
        mRegionDao = DatabaseController.getDaoSession().getBeaconRegionDao();
        initBeaconManager();
    }

    /**
     * Shortest background cycle: 500 ms of scanning followed by a 300 ms pause, so one scan cycle
     * about every 800 ms. The new periods reach the running scanner only through
     * updateScanPeriods, and a failure there is only printed.
     */
    public void quickScan() {
        mBeaconManager.setBackgroundBetweenScanPeriod(300);
        mBeaconManager.setBackgroundScanPeriod(500);
        try {
            mBeaconManager.updateScanPeriods();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Slowest background cycle and the one applied on service connect: 1000 ms of scanning plus a
     * 3000 ms pause gives a 4000 ms cycle.
     */
    public void slowScan() {
        mBeaconManager.setBackgroundBetweenScanPeriod(3000);
        mBeaconManager.setBackgroundScanPeriod(1000);
        try {
            mBeaconManager.updateScanPeriods();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Middle setting: 2000 ms of scanning and a 1000 ms pause, a 3000 ms cycle; like the other two
     * scan methods, it overwrites whatever periods were set before.
     */
    public void scan() {
        mBeaconManager.setBackgroundBetweenScanPeriod(1000);
        mBeaconManager.setBackgroundScanPeriod(2000);
        try {
            mBeaconManager.updateScanPeriods();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call to the beacon manager and tries to initialize everything.
     * Checks for prerequisites.
     */
    private void initBeaconManager() {
        Log.d(TAG, "initBeaconManager");
        // Devices without Bluetooth LE never get a beacon manager.
        if (mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Every condition must hold: beacons enabled in preferences, both Bluetooth
            // permissions, fine or coarse location, and an adapter that exists and is switched on.
            // isBluetoothAvailable comes before isEnabled, so the short-circuit && never
            // dereferences a null default adapter.
            boolean startBeaconController = GlobalPreferences.getInstance().isBeaconEnabled() &&
                    hasBluetoothPermissions() && hasLocationPermissions() &&
                    isBluetoothAvailable() && BluetoothAdapter.getDefaultAdapter().isEnabled();
            if (startBeaconController) {
                finishBeaconManagerInitialization();
            }
        }
    }

    private void finishBeaconManagerInitialization() {
        Log.d(TAG, "finishBeaconManagerInitialization");
        if (mBeaconManager == null) {
            // Below Lollipop the library's Android L scanning path is switched off; from Lollipop
            // on it is explicitly switched on. This is a static library setting and is applied
            // before the manager instance is fetched.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                BeaconManager.setAndroidLScanningDisabled(true);
            } else {
                BeaconManager.setAndroidLScanningDisabled(false);
            }
            // getInstanceForApplication returns the library's per-application manager, so the null
            // check above only avoids repeating this setup. Region state persistence is turned
            // off, so entry and exit state is not restored by the library across restarts.
            mBeaconManager = BeaconManager.getInstanceForApplication(mActivity);
            mBeaconManager.setRegionStatePeristenceEnabled(false);
        }

        // The parsers are cleared first so a repeated call does not stack duplicates; the three
        // layouts below are then the only ones the manager decodes.
        mBeaconManager.getBeaconParsers().clear();
        mBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        mBeaconManager.getBeaconParsers().add(new AltBeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        mBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        // loadRegions runs before bind. bind connects this consumer to the beacon service, after
        // which onBeaconServiceConnect applies slowScan.
        loadRegions();
        mBeaconManager.bind(this);

        // This is set even when loadRegions found no regions, so isInitialized reports that the
        // manager is configured, not that anything is being monitored.
        mInitialized = true;
        Log.d(TAG, "beacon controller initialized");
    }

    /**
     * Does nothing when the manager was never created or this consumer is not bound; an exception
     * from unbind is only logged.
     */
    public void unbind() {
        if(mBeaconManager != null && mBeaconManager.isBound(this)) {
            try {
                mBeaconManager.unbind(this);
            } catch (Exception e) {
                Log.d(TAG, "cannot unbind beacon consumer from beacon manager");
            }
        }
    }

    private boolean hasBluetoothPermissions() {
        PackageManager pm = mActivity.getPackageManager();

        // Both Bluetooth permissions must be granted; they are checked through PackageManager for
        // this package.
        return
                (pm.checkPermission(Manifest.permission.BLUETOOTH, mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED &&
                        pm.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasLocationPermissions() {
        PackageManager pm = mActivity.getPackageManager();

        // Either location permission is enough, unlike the Bluetooth check, which needs both.
        return (pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED ||
                pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean isBluetoothAvailable() {
        // False on devices without any Bluetooth adapter.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }


    /**
     * Applies ranged distances to the products of the current convention. For every ranged beacon
     * and every product, the product's region is loaded by id and its UUID is compared, ignoring
     * case, with the beacon's first identifier; a match sets that beacon's distance on the
     * product. With 3 beacons and 20 products this makes 60 region loads. Returns true when at
     * least one product received a distance, and the ranging callback passes that result on.
     */
    private boolean updateBeaconDistance(Collection<Beacon> beacons) {
        List<Product> products = DatabaseController.getDaoSession().getProductDao().queryBuilder().where(ProductDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())).list();
        boolean distanceChanged = false;

        for(Beacon beacon : beacons) {
            for (Product product : products) {
                BeaconRegion region = DatabaseController.getDaoSession().getBeaconRegionDao().load(product.getProductRegionID());

                if(region != null) {
                    if (beacon.getId1().toString().equalsIgnoreCase(region.getUuid())) {
                        // The distance is narrowed from double to float. When two beacons share a
                        // region UUID, the one that comes later in the collection wins.
                        product.setDistance((float) beacon.getDistance());
                        distanceChanged = true;
                    }
                }
            }
        }

        return distanceChanged;
    }

    /**
     * Only stops region monitoring and drops the ranging callback; the manager stays bound, and
     * ranging started in didEnterRegion is not stopped here. A second call does nothing because
     * mInitialized is already false.
     */
    public void disable() {
        if(mInitialized) {
            mInitialized = false;
            if (mRegionBootstrap != null) {
                mRegionBootstrap.disable();
            }

            mRangingCallback = null;
        }
    }

    /***
     * Reload RegionBootstraps with updated regions.
     */
    public void reloadBootstraps() {
        // Runs on the UI thread of the current activity, so a current activity must exist. The old
        // bootstrap is disabled before a new one is built, so the two never monitor at the same
        // time.
        Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run reloadBootstrap");
                if (mRegionBootstrap != null) {
                    mRegionBootstrap.disable();
                }
                loadRegions();
            }
        });
    }


    /***
     * Load RegionBootstrap with regions.
     */
    private void loadRegions() {
        Log.d(TAG, "loadRegions");
        List<Region> regions = new ArrayList<>();
        // Only regions of the current convention are monitored, so after a convention change
        // reloadBootstraps must run to pick up the new set.
        List<BeaconRegion> regionList = mRegionDao.queryBuilder().where(BeaconRegionDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())).list();

        for (BeaconRegion regionDBEntity : regionList) {
            // The stored UUID serves both as the region's unique id and as its first identifier,
            // and the null second and third identifiers match any value. The unique id is what the
            // callbacks, mEnteredRegionList and the hint queries later key on.
            regions.add(new Region(regionDBEntity.getUuid(), Identifier.parse(regionDBEntity.getUuid()), null, null));
        }

        // A RegionBootstrap is only built when at least one region exists; with an empty list,
        // mRegionBootstrap keeps its previous value.
        if (regions.size() > 0) {
            mRegionBootstrap = new RegionBootstrap(this, regions);
        }
    }


    /***
     * Shows the beacon notification inside the app.
     * @param regionUUID
     * @param type
     */
    private void showInAppNotification(String regionUUID, BeaconTracking.Type type) {
        // Stays empty for anonymous users, so hints limited to user groups never pass the access
        // check below.
        List<String> userGroups = new ArrayList<>();

        if (SessionController.getInstance().isLoggedIn()) {
            userGroups = new BaseQueries().getUserGroupsString();
        }

        // The region id is upper-cased for the query, so stored UUIDs must be upper case to match;
        // only the current convention's regions are considered.
        List<BeaconRegion> regions = mRegionDao.queryBuilder()
                .where(
                        BeaconRegionDao.Properties.Uuid.eq(regionUUID.toUpperCase()),
                        BeaconRegionDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())
                ).list();

        for (BeaconRegion region : regions) {
            List<ContextHint> hints = region.getContextHintList();

            for (ContextHint hint : hints) {
                boolean access = false;

                // A hint with no user groups is open to everyone. Otherwise a logged-in user needs
                // at least one group id, compared as strings, in common with the hint.
                if (hint.getHaveUserGroup().size() == 0) {
                    access = true;
                } else if (SessionController.getInstance().isLoggedIn()) {
                    for (ContextHintHaveUserGroup contextHintHaveUserGroup : hint.getHaveUserGroup()) {
                        if (userGroups.contains(String.valueOf(contextHintHaveUserGroup.getUserGroup_id()))) {
                            access = true;
                        }
                    }
                }

                if (access) {
                    try {
                        Date currentDate = new Date();
                        Date start = new Date(hint.getStart());
                        Date end = new Date(hint.getEnd());
                        SimpleDateFormat dateTimeFormat = Format.ORIGIN_DATE_TIME_FORMAT;
                        // Each date is formatted and parsed back with the shared
                        // ORIGIN_DATE_TIME_FORMAT, which drops any precision the pattern does not
                        // hold before the comparisons.
                        currentDate = dateTimeFormat.parse(dateTimeFormat.format(currentDate));
                        start = dateTimeFormat.parse(dateTimeFormat.format(start));
                        end = dateTimeFormat.parse(dateTimeFormat.format(end));

                        // The cooldown is checked first, against the last stored access. The
                        // window is exclusive: a hint whose start equals the current time after
                        // formatting does not fire yet.
                        if (checkCoolDown(hint) && currentDate.after(start) && currentDate.before(end)) {
                            // Enter hints fire on ENTER. Exit hints fire on LEAVE only when
                            // mEnteredRegionList marks this region as entered, which didExitRegion
                            // keeps true until after this call; null and false both mean not
                            // entered.
                            if ((hint.getExit() == false && type == BeaconTracking.Type.ENTER) || (hint.getExit() == true && type == BeaconTracking.Type.LEAVE && mEnteredRegionList.get(regionUUID) != null && mEnteredRegionList.get(regionUUID) == true)) {
                                // The access time is stored before the notification is built, so
                                // checkCoolDown counts the cooldown from this moment.
                                hint.setLast_access_ts(currentDate.getTime());
                                DatabaseController.getDaoSession().getContextHintDao().insertOrReplace(hint);

                                // Anonymous subclass whose only change is setType, which fixes the
                                // notification type to BEACON.
                                PushData pushData = new PushData() {
                                    @Override
                                    public void setType() {
                                        mType = NotificationConst.eNotificationType.BEACON;
                                    }
                                };
                                pushData.mReferenceId = String.valueOf(hint.getId());
                                pushData.mConventionId = hint.getConvention_id();
                                pushData.mMessage = hint.getTeaser();
                                if (hint.getTarget().contains(mActivity.getResources().getString(R.string.custom_schema))) {
                                    pushData.mLink = hint.getTarget().split("://")[1];
                                } else {
                                    pushData.mLink = hint.getTarget();
                                }

                                // The extra JSON carries the event type name and the hint id; if
                                // building it fails, mExtraPushDataJson is left unset.
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("beacon_state", type.name());
                                    jsonObject.put("beacon_hint_id", hint.getId());
                                    pushData.mExtraPushDataJson = jsonObject;
                                } catch (JSONException e) {
                                }
                                // The push data is stored as a temporary notification, with the
                                // hint id as reference, before the broadcast goes out.
                                NotificationQueries.getInstance().insertTempNotification(pushData);

                                // The in-app path only broadcasts the push action with the same
                                // ids and the event type; showing it is left to whatever handles
                                // that action.
                                Intent pushIntent = new Intent(IntentDefinitions.Push.ACTION);
                                pushIntent.putExtra("push_id", pushData.mReferenceId);
                                pushIntent.putExtra("convention_id", pushData.mConventionId);
                                pushIntent.putExtra("beacon_state", type.name());
                                pushIntent.putExtra("beacon_hint_id", hint.getId());
                                pushIntent.putExtra("type", NotificationConst.eNotificationType.BEACON.name());
                                mActivity.sendBroadcast(pushIntent);
                            } else if (hint.getExit() == false && type == BeaconTracking.Type.LEAVE && mEnteredRegionList.get(regionUUID) != null && mEnteredRegionList.get(regionUUID) == true) {
                                Intent pushIntent = new Intent(IntentDefinitions.Push.ACTION);
                                pushIntent.putExtra("push_id", String.valueOf(hint.getId()));
                                pushIntent.putExtra("convention_id", hint.getConvention_id());
                                pushIntent.putExtra("beacon_state", type.name());
                                pushIntent.putExtra("beacon_hint_id", hint.getId());
                                pushIntent.putExtra("type", NotificationConst.eNotificationType.BEACON.name());
                                mActivity.sendBroadcast(pushIntent);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

            }
        }
    }

    /***
     * Shows the system notification.
     * @param enteredRegion
     * @param type
     */
    public void showSystemNotification(Region enteredRegion, BeaconTracking.Type type) {
        List<String> userGroups = new ArrayList<>();

        if (SessionController.getInstance().isLoggedIn()) {
            userGroups = new BaseQueries().getUserGroupsString();
        }

        // Same region lookup as the in-app path; for bootstrapped regions, enteredRegion's unique
        // id is the stored UUID.
        List<BeaconRegion> regions = mRegionDao.queryBuilder()
                .where(
                        BeaconRegionDao.Properties.Uuid.eq(enteredRegion.getUniqueId().toUpperCase()),
                        BeaconRegionDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())
                ).list();

        for (BeaconRegion region : regions) {
            List<ContextHint> hints = region.getContextHintList();

            for (ContextHint hint : hints) {
                boolean access = false;
                // Unlike the in-app path, the hint's own convention must also equal the current
                // convention before any access check.
                if (hint.getConvention_id().equals(GlobalPreferences.getInstance().getCurrentConventionLong())) {
                    if (hint.getHaveUserGroup().size() == 0) {
                        access = true;
                    } else if (SessionController.getInstance().isLoggedIn() &&
                            hint.getConvention_id().equals(GlobalPreferences.getInstance().getCurrentConventionLong())) {
                        for (ContextHintHaveUserGroup contextHintHaveUserGroup : hint.getHaveUserGroup()) {
                            if (userGroups.contains(String.valueOf(contextHintHaveUserGroup.getUserGroup_id()))) {
                                access = true;
                            }
                        }
                    }
                }

                if (access) {
                    try {
                        Date currentDate = new Date();
                        Date start = new Date(hint.getStart());
                        Date end = new Date(hint.getEnd());
                        SimpleDateFormat dateTimeFormat = Format.ORIGIN_DATE_TIME_FORMAT;
                        currentDate = dateTimeFormat.parse(dateTimeFormat.format(currentDate));
                        start = dateTimeFormat.parse(dateTimeFormat.format(start));
                        end = dateTimeFormat.parse(dateTimeFormat.format(end));

                        if (checkCoolDown(hint) && currentDate.after(start) && currentDate.before(end)) {
                            // Same enter/exit rule as in showInAppNotification, keyed on the
                            // region's unique id. There is no branch here for enter hints on
                            // leave, so those produce nothing on this path.
                            if ((hint.getExit() == false && type == BeaconTracking.Type.ENTER) || (hint.getExit() == true && type == BeaconTracking.Type.LEAVE && mEnteredRegionList.get(enteredRegion.getUniqueId()) != null && mEnteredRegionList.get(enteredRegion.getUniqueId()) == true)) {
                                hint.setLast_access_ts(currentDate.getTime());
                                DatabaseController.getDaoSession().getContextHintDao().insertOrReplace(hint);

                                PushData pushData = new PushData() {
                                    @Override
                                    public void setType() {
                                        mType = NotificationConst.eNotificationType.BEACON;
                                    }
                                };
                                pushData.mReferenceId = String.valueOf(hint.getId());
                                pushData.mConventionId = hint.getConvention_id();
                                pushData.mMessage = hint.getTeaser();
                                if (hint.getTarget().contains(mActivity.getResources().getString(R.string.custom_schema))) {
                                    pushData.mLink = hint.getTarget().split("://")[1];
                                } else {
                                    pushData.mLink = hint.getTarget();
                                }

                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("beacon_state", type.name());
                                    jsonObject.put("beacon_hint_id", hint.getId());
                                    pushData.mExtraPushDataJson = jsonObject;
                                } catch (JSONException e) {
                                }

                                // Stored as a temporary notification first, then shown as a system
                                // notification through MeaSystemNotificationManager with this
                                // controller's context.
                                NotificationQueries.getInstance().insertTempNotification(pushData);

                                // creating the notification
                                MeaSystemNotificationManager.displayBeaconNotification(pushData.mReferenceId, pushData.mConventionId, hint.getId(), type, pushData.mMessage, getApplicationContext());
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /***
     * checks if the current time stands a cool down time before when the hint had an access
     * @param hint
     * @return
     */
    private boolean checkCoolDown(ContextHint hint) {
        // Returns true when the hint was never accessed (null or non-positive timestamp) or its
        // cooldown has passed. The last access time is cut to whole seconds through the format,
        // then the cooldown seconds are added: a last access at 10:00:00.700 with cooldown 60
        // allows the next one strictly after 10:01:00.000. A formatting or parsing failure allows
        // access.
        boolean accessAllowed = true;
        Long timestamp = hint.getLast_access_ts();

        if (timestamp != null && timestamp > 0) {
            Date stampWithCoolDown = new Date(timestamp);
            try {
                SimpleDateFormat dateTimeFormat = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                stampWithCoolDown = dateTimeFormat.parse(dateTimeFormat.format(stampWithCoolDown));
            } catch (Exception e) {
                Log.e(TAG, "checkCoolDown - can not parse date");
                return accessAllowed;
            }

            // The cooldown is in seconds and is converted to milliseconds here.
            stampWithCoolDown.setTime(stampWithCoolDown.getTime() + hint.getCooldown() * 1000);
            Date currentDate = new Date();

            // Strictly after, so the exact boundary instant is still blocked.
            accessAllowed = currentDate.after(stampWithCoolDown);
        }

        return accessAllowed;
    }

    /**
     * Creates a notification.
     *
     * @param in
     * @param context
     * @param content
     * @param hintID
     */
    private void createNotification(Intent in, Context context, String content, long hintID) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent is reused, with
        // its extras replaced by those of in.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSound(mAlarmSound)
                .setSmallIcon(R.drawable.ic_star_circle_white_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setOnlyAlertOnce(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setLights(Color.BLUE, 1000, 1000)
                .setContentText(content);

        builder.setContentIntent(contentIntent);
        Notification n = builder.build();
        // Auto-cancel removes the notification once the user taps it.
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        // A hint that already has an id replaces its earlier notification. Otherwise the
        // notification is posted under mNotificationId, and the mapping is stored for
        // removeNotifications.
        if (mNotifications.containsKey(hintID)) {
            notificationManager.notify(mNotifications.get(hintID), n);
        } else {
            notificationManager.notify(mNotificationId, n);
            mNotifications.put(hintID, mNotificationId);
        }
    }

    // implements BootstrapNotifier
    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        Log.d(TAG, "didDetermineStateForRegion - region: " + region.getUniqueId() + " state: " + state);
        // the beacon library calls didEnterRegion / didExitRegion itself right after this
    }

    // implements BootstrapNotifier
    @Override
    public void didEnterRegion(Region region) {
        // Marked as entered before anything else, so later exit hints for this region are allowed
        // to fire.
        mEnteredRegionList.put(region.getUniqueId(), true);
        // In the foreground with the screen unlocked the hint is shown in the app; in the
        // background or on a locked screen it falls back to a system notification.
        if (Utils.isInForeground(mActivity) && !isScreenLocked()) {
            showInAppNotification(region.getUniqueId(), BeaconTracking.Type.ENTER);
        } else {
            showSystemNotification(region, BeaconTracking.Type.ENTER);

        }

        // Only regions flagged trackable for the current convention are reported through a
        // tracking request.
        if(isTrackableRegion(region))
            sendTrackingRequest(region, BeaconTracking.Type.ENTER);

        // Ranging uses a region with all identifiers null, so it reports every beacon the parsers
        // decode, not only the entered region. It is started again on every entry under the same
        // unique id, 'all beacons'.
        try {
            // start ranging for products tracking
            mBeaconManager.startRangingBeaconsInRegion(new Region("all beacons", null, null, null));

            // add a range notifier
            if (mRangeNotifier == null) mBeaconManager.addRangeNotifier(mRangeNotifier = new RangeNotifier() {

                @Override
                public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                    // Empty range results are ignored, so products keep their last distance until
                    // didExitRegion clears them.
                    if(beacons.size() > 0) {
                        boolean distanceUpdated = updateBeaconDistance(beacons);

                        // if there was a callback from the products fragment
                        if(mRangingCallback != null) {
                            // Tells the callback whether any product distance changed in this
                            // ranging pass.
                            mRangingCallback.callback(distanceUpdated);
                        }

                        // add beacon if location tracking is active
                        if(mLocationTracking) {
                            // Only while activateBeaconTrackingForLocations is in effect.
                            addToLocationList(beacons);
                        }
                    }
                }

            });
        } catch (RemoteException e) {
            // A RemoteException from starting the ranging is only logged; the notifier line after
            // it is not reached in that call.
            Log.d(TAG, "didRangeBeaconsInRegion RemoteException");
        }
    }

    // implements BootstrapNotifier
    @Override
    public void didExitRegion(Region region) {
        Log.d(TAG, "didExitRegion " + region);
        // The distances of the region's products are cleared and stored first, before
        // notifications and the callback run.
        updateProductsDistance(region);
        // Existing system notifications for every hint of this region are removed before exit
        // hints may post new ones.
        removeNotification(region.getUniqueId());

        if (Utils.isInForeground(mActivity) && !isScreenLocked()) {


            showInAppNotification(region.getUniqueId(), BeaconTracking.Type.LEAVE);
        } else {
            showSystemNotification(region, BeaconTracking.Type.LEAVE);
        }

        if(isTrackableRegion(region))
            sendTrackingRequest(region, BeaconTracking.Type.LEAVE);

        // Called with true because the distances were just cleared.
        if(mRangingCallback != null) {
            mRangingCallback.callback(true);
        }

        // Reset last, because the exit-hint checks above still read the entered state set by
        // didEnterRegion.
        mEnteredRegionList.put(region.getUniqueId(), false);
    }

    /***
     * inner method to handle the beacon tracking request
     *
     * @param region
     * @param type
     */
    private void sendTrackingRequest(Region region, BeaconTracking.Type type) {
        // Each interruption starts a fresh request for the same region and type through this same
        // method.
        TrackingRequest request = new TrackingRequest(getApplicationContext()) {
            // retry the request when it was interrupted
            @Override
            protected void interrupted() {
                sendTrackingRequest(region, type);
            }
        };

        // The region's unique id, which is the stored UUID for bootstrapped regions, identifies
        // the region in the tracking payload.
        request.execute(new BeaconTracking(region.getUniqueId(), type));
    }

    /**
     * Static, so it can run without a controller instance. It looks up the region by upper-cased
     * UUID in the current convention and asks MeaSystemNotificationManager to remove the
     * notification of each of its hints.
     */
    public static void removeNotification(String regionID){
        BeaconRegionDao beaconRegionDao = DatabaseController.getDaoSession().getBeaconRegionDao();
        List<BeaconRegion> regions = beaconRegionDao.queryBuilder()
                .where(
                        BeaconRegionDao.Properties.Uuid.eq(regionID.toUpperCase()),
                        BeaconRegionDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())
                ).list();

        for (BeaconRegion region : regions) {
            List<ContextHint> hints = region.getContextHintList();

            for (ContextHint hint : hints) {
                long hintID = hint.getId();
                MeaSystemNotificationManager.removeBeaconNotification(hintID);
            }
        }
    }

    /***
     * removes all notifications from the notification manager
     */
    public static void removeNotifications() {
        // Cancels every notification id recorded by createNotification through the current
        // activity's NotificationManager; the map entries are kept.
        if (BeaconController.mNotifications.size() > 0) {
            for (long curr : BeaconController.mNotifications.keySet()) {
                NotificationManager notificationManager = (NotificationManager) Controller.getInstance().getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(BeaconController.mNotifications.get(curr));
            }
        }
    }

    /***
     * check if region is trackable in this convention
     * @param region - the altbeacon region to check
     * @return - true if trackable in this convention
     */
    private boolean isTrackableRegion(Region region) {
        // Same lookup as in the notification methods; only the first matching row decides.
        List<BeaconRegion> regions = mRegionDao.queryBuilder()
                .where(
                        BeaconRegionDao.Properties.Uuid.eq(region.getUniqueId().toUpperCase()),
                        BeaconRegionDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())
                ).list();

        // Each step guards a null or empty case, so a missing row or an unset trackable flag
        // counts as not trackable.
        return regions == null ? false
                : regions.isEmpty() ? false
                : regions.get(0) == null ? false
                : regions.get(0).getTrackable() == null ? false
                : regions.get(0).getTrackable();
    }

    /***
     * check if screen is currently locked
     * @return - true if the keyguard is active
     */
    private boolean isScreenLocked() {
        KeyguardManager myKM = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
        Log.d(TAG, "isScreenLocked " + myKM.inKeyguardRestrictedInputMode());
        // inKeyguardRestrictedInputMode is true while the lock screen is showing.
        return myKM.inKeyguardRestrictedInputMode();
    }

    /**
     * Clears and persists the distance of every current-convention product whose region UUID
     * equals, ignoring case, the region's first identifier. The region must carry a first
     * identifier; the bootstrapped regions and the test regions both set one.
     */
    private void updateProductsDistance(Region region) {
        ProductDao productDao = DatabaseController.getDaoSession().getProductDao();
        List<Product> products = productDao.queryBuilder()
                .where(
                        ProductDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())
                ).list();

        for(Product product : products) {
            BeaconRegion beaconRegion = DatabaseController.getDaoSession().getBeaconRegionDao().load(product.getProductRegionID());
            if(beaconRegion != null) {
                if (region.getId1().toString().equalsIgnoreCase(beaconRegion.getUuid())) {
                    product.setDistance(null);
                    productDao.insertOrReplace(product);
                }
            }
        }
    }

    /**
     * activate the beacon tracking for locations, means all beacons will be added to one list with the lowest distance
     */
    public void activateBeaconTrackingForLocations() {
        // Starts a fresh collection; ranging results are then merged into the map by
        // addToLocationList.
        mLocationTracking = true;
        mBeaconLocationList.clear();
    }

    /**
     * deactivate the beacon tracking for locations
     */
    public void deactivateBeaconTrackingForLocations() {
        // The collected map is kept, so it can still be read through getLocationBeacons.
        mLocationTracking = false;
    }

    /**
     * returns the location list
     * @return map with id and distance
     */
    public Map<String, Double> getLocationBeacons() {
        // Returns the live map itself, which ranging keeps updating while tracking is active.
        return mBeaconLocationList;
    }

    /**
     * add beacon with lowest distance to location list
     * @param beacons
     */
    private void addToLocationList(Collection<Beacon> beacons) {
        double oldVal;

        if(beacons.size() == 0) {
            return;
        }

        for(Beacon beacon : beacons) {
            // Keyed by first identifier only, so beacons sharing a UUID but differing in their
            // other identifiers share one entry, which holds the lowest distance seen. Readings of
            // 3.2, 1.8 and 2.5 m for one UUID leave 1.8.
            if(!mBeaconLocationList.containsKey(beacon.getId1().toString())) {
                mBeaconLocationList.put(beacon.getId1().toString(), beacon.getDistance());
            } else {
                oldVal = mBeaconLocationList.get(beacon.getId1().toString());
                if(oldVal > beacon.getDistance()) {
                    mBeaconLocationList.put(beacon.getId1().toString(), beacon.getDistance());
                }
            }
        }
    }

    // implements BeaconConsumer
    @Override
    public void onBeaconServiceConnect() {
        // Once the service is connected, the background scan cycle is set to the slow 4000 ms
        // setting.
        Log.d(TAG, "onBeaconServiceConnect");
        slowScan();
    }

    // implements BeaconConsumer
    @Override
    public Context getApplicationContext() {
        Log.d(TAG, "getApplicationContext");
        // Returns the context passed to the constructor; the library and sendTrackingRequest both
        // use it.
        return mActivity;
    }

    // implements BeaconConsumer
    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        // Only logs; no service connection is released here.
        Log.d(TAG, "unbindService " + serviceConnection);
    }

    // implements BeaconConsumer
    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        // Only logs and returns false, which reports to the caller that no binding was made.
        Log.d(TAG, "bindService serviceConnection" + serviceConnection);
        return false;
    }

    /**
     * ProductsFragment registers here to hear about distance changes; disable clears it.
     */
    public void setRangingCallback(ProductsFragment.RangingCallback callback) {
        mRangingCallback =  callback;
    }

    public ProductsFragment.RangingCallback getRangingCallback() {
        return mRangingCallback;
    }

    /**
     * True after finishBeaconManagerInitialization until disable is called.
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Simulates entering the region with this UUID, with the other identifiers set to 0, by
     * calling didEnterRegion directly. Returns false without doing anything when the controller is
     * not initialized; a malformed UUID makes UUID.fromString throw IllegalArgumentException.
     */
    public boolean testEntered(String uuid){
        boolean result = false;
        if(mInitialized) {
            ignoreCoolDown = false;
            Region region = new Region(uuid, Identifier.fromUuid(UUID.fromString(uuid)), Identifier.fromInt(0), Identifier.fromInt(0));
            didEnterRegion(region);
            ignoreCoolDown = false;
            result = true;
        }
        return result;
    }

    /**
     * Counterpart of testEntered for leaving; exit hints only fire if the same UUID was entered
     * before, for example through testEntered.
     */
    public boolean testExit(String uuid){
        boolean result = false;
        if(mInitialized) {
            ignoreCoolDown = false;
            Region region = new Region(uuid, Identifier.fromUuid(UUID.fromString(uuid)), Identifier.fromInt(0), Identifier.fromInt(0));
            didExitRegion(region);
            ignoreCoolDown = false;
            result = true;
        }
        return result;
    }

    /**
     * Returns the shared static map itself, keyed by region unique id: true after entry, false
     * after exit, absent if never seen.
     */
    public static Map<String, Boolean> getRegionsList(){
        return mEnteredRegionList;
    }

    /**
     * Simulates beacons
     */
    private class BeaconSimulator implements org.altbeacon.beacon.simulator.BeaconSimulator {

        private static final String UUID1 = "5F0E5F6E-E9AE-11E4-B02C-1681E6B88EC1";
        private static final String UUID2 = "E269351D-DE44-4385-A52A-BF48940DCC3A";
        private static final String UUID3 = "5F0E71AC-E9AE-11E4-B02C-1681E6B88EC1";

        private final String TAG = BeaconSimulator.class.getSimpleName();

        /**
         * Library simulator that receives each new beacon list from the scheduled task.
         */
        private StaticBeaconSimulator staticBeaconSimulator = new StaticBeaconSimulator();
        private List<Beacon> simulatedBeacons = new ArrayList<Beacon>();
        /**
         * Regions of the current convention, loaded once when the simulator is created.
         */
        private List<BeaconRegion> beaconRegionList;
        private ScheduledExecutorService scheduledExecutorService;

        public BeaconSimulator() {
            beaconRegionList = DatabaseController.getDaoSession().getBeaconRegionDao().queryBuilder().where(BeaconRegionDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())).build().list();
        }

        @Override
        public List<Beacon> getBeacons() {
            Log.e(TAG, "getBeacons");
            return simulatedBeacons;
        }

        /**
         * Builds one beacon per stored region, with second and third identifiers equal to the
         * region's index and RSSI and transmit power both -55. When no regions exist, it builds
         * three beacons sharing UUID1 with third identifiers 1 to 3 instead. It then schedules a
         * task that, every 10 seconds starting after 5, adds the next beacon until all are listed
         * and then empties the list.
         */
        public void prepareBeacons(){
            List<Beacon> beaconList = new ArrayList<>();
            simulatedBeacons.clear();
            if(!beaconRegionList.isEmpty()) {
                for (int i = 0; i < beaconRegionList.size(); i++) {
                    Beacon beacon = new Beacon.Builder()
                            .setId1(beaconRegionList.get(i).getUuid())
                            .setId2(String.valueOf(i))
                            .setId3(String.valueOf(i))
                            .setRssi(-55)
                            .setTxPower(-55)
                            .build();
                    beaconList.add(beacon);
                }
            }else {

                Beacon beacon1 = new AltBeacon.Builder()
                        .setId1(UUID1)
                        .setId2("1")
                        .setId3("1")
                        .setRssi(-55)
                        .setTxPower(-55)
                        .build();

                Beacon beacon2 = new AltBeacon.Builder()
                        .setId1(UUID1)
                        .setId2("1")
                        .setId3("2")
                        .setRssi(-55)
                        .setTxPower(-55)
                        .build();

                Beacon beacon3 = new AltBeacon.Builder()
                        .setId1(UUID1)
                        .setId2("1")
                        .setId3("3")
                        .setRssi(-55)
                        .setTxPower(-55)
                        .build();


                beaconList.add(beacon1);
                beaconList.add(beacon2);
                beaconList.add(beacon3);
            }

            scheduledExecutorService = new ScheduledThreadPoolExecutor(AppSettings.maxCores);
            scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // With three beacons the list holds one beacon at 5 s, two at 15 s, three at
                    // 25 s, none at 35 s, and one again at 45 s.
                    if (beaconList.size() > simulatedBeacons.size()) {
                        Log.e(TAG, "add " + beaconList.get(simulatedBeacons.size()));
                        simulatedBeacons.add(beaconList.get(simulatedBeacons.size()));
                    } else {
                        Log.e(TAG, "clear");
                        simulatedBeacons.clear();
                    }

                    Log.w(TAG, "beacon size " + simulatedBeacons.size());
                    // The whole current list is handed to the library simulator on every tick.
                    staticBeaconSimulator.setBeacons(simulatedBeacons);
                }
            }, 5, 10, TimeUnit.SECONDS);
        }
    }

    /**
     * Interface for showing beacon notification dialog.
     */
    public interface BeaconDialog {
        /**
         * Implementers show the given hint for the region it belongs to.
         */
        void show(ContextHint hint, BeaconRegion region);
    }
}
