/*
 * Singleton that sets up the app at startup. It opens and migrates the local database, sets the
 * storage directories, restores a stored login and starts beacon and Bluetooth handling. It then
 * asks the update manager to check versions at once and again every ten minutes. Screen size and
 * rotation are copied into AppSettings, and the current BasicActivity is tracked. The Application
 * is stored only by initialize, so before that call the version getters return their fallback
 * text. Finished updates reload, start or disable the beacon controller, depending on the event
 * type and the beacon preference.
 */
package net.caldetra.mea.controll;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.Main;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.manager.MeaUpdateManager;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.ContextHintDao;
import net.caldetra.mea.model.greenDao.ConventionDao;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.DaoMaster;
import net.caldetra.mea.model.greenDao.DocumentHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.LocationsDao;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.model.greenDao.NoteDao;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.model.greenDao.QuizDao;
import net.caldetra.mea.model.greenDao.QuizHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.SurveyDao;
import net.caldetra.mea.model.greenDao.WhiteListEntryDao;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.ActivityCallback;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MigrationHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.fragments.PagingContentContainerFragment;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

public class Controller {

	private static Controller sInstance;
	private static BasicActivity mCurrentActivity;
	private static Application mApplication;
	private MeaUpdateManager mUpdateManager;

	/**
	 * Set by any upgrade whose target is version 42, including the recursive path. It is read once
	 * the database is open, to move the current user's preferences to the keystore.
	 */
	private boolean mSwitchToKeystore = false;

	private static final String TAG = "Controller";
	
	// Needed to use the Singleton Model
	public static Controller getInstance() {
		return sInstance == null ? sInstance = new Controller() : sInstance;
	}
	
	// Empty constructor for Singleton Model
	private Controller(){}

	/**
	 * Reads the default display's size, density and rotation into AppSettings. ROTATION_90 and
	 * ROTATION_270 are stored swapped: a display reporting ROTATION_90 stores defaultRotation 270
	 * but logs "90".
	 */
	@SuppressWarnings("deprecation")
	public void saveDisplayAttributes(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		AppSettings.screenWidth = display.getWidth();
		AppSettings.screenHeight = display.getHeight();
		AppSettings.density = activity.getResources().getDisplayMetrics().density;
		String defaultOrientation = "";
		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			AppSettings.defaultRotation = 0;
			defaultOrientation = "0";
			break;
		case Surface.ROTATION_90:
			AppSettings.defaultRotation = 270;
			defaultOrientation = "90";
			break;
		case Surface.ROTATION_180:
			AppSettings.defaultRotation = 180;
			defaultOrientation = "180";
			break;
		case Surface.ROTATION_270:
			AppSettings.defaultRotation = 90;
			defaultOrientation = "270";
			break;
		default:
			break;
		}
		Log.d(TAG, "*** Default Orientation: " + defaultOrientation + " degrees ***");
	}

	/**
	 * The instanceof test also rejects null. Any activity that is not a BasicActivity leaves the
	 * previously stored one in place.
	 */
	public void setCurrentActivity(Activity activity){
		if(activity != null && activity instanceof BasicActivity) {
			mCurrentActivity = (BasicActivity) activity;
		}
	}

	public BasicActivity getCurrentActivity() {
		return mCurrentActivity;
	}

	public Application getCurrentApplication() {
		return mApplication;
	}

	/**
	 * Fills the localized version label with the package versionName, after passing the label
	 * through Utils.replaceInFormat with "%1s". Any failure, such as a null Application or a
	 * missing label, keeps the fallback text.
	 */
	public String getAppVersion() {
		String version = "Version not available";

		try {
			// Try to get Version from Application
			String versionTmp = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;

			// Create Actual Version String
			String actualVersionLabel = L.get("generalui//label//lbl_app_version");
			version = String.format(Utils.replaceInFormat(actualVersionLabel, "%1s"), versionTmp);
		} catch (Exception e) {

		}
		return version;
	}

	/**
	 * Returns the raw package versionName, or the fallback text if the package info can't be read.
	 */
	public String  getFullVersion() {
		String version = "Version not available";

		try {
			// Try to get Version from Application
			String versionTmp = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;
			version = versionTmp;
		} catch (Exception e) {

		}
		return version;
	}

	public String  getMajorAppVersion() {
		String version = "Version not available";

		try {
			// Try to get Version from Application
			String versionTmp = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName;
			// If the version has three parts, e.g. 1.4.2, cut off the last part
			if(versionTmp.matches(".*\\..*\\..*")) {
				versionTmp = versionTmp.substring(0, versionTmp.lastIndexOf("."));
			}

			version = versionTmp;
		} catch (Exception e) {

		}
		return version;
	}

    /**
     * Must run on a thread with a Looper, since it creates a Handler with no arguments. The
     * Application must be a Main, because of the casts below. A null Application only logs a
     * failure.
     */
    public void initialize(Application app) {
		if(app != null) {
			long startTime = System.currentTimeMillis();
            {
                // Prepare Database
				final List<Class<? extends AbstractDao<?,?>>> daoClasses = new ArrayList<>();
                mApplication = app;
				mApplication.registerActivityLifecycleCallbacks(new ActivityCallback());
                DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(mApplication, "mea-db", null) {

                    @Override
                    public void onUpgrade(Database db, int oldVersion, int newVersion) {
						GlobalPreferences pref = GlobalPreferences.getInstance();
						switch (newVersion) {
							// Migration Database 42
							case 42:
								// Recursion walks down one version per call until it reaches the
								// step just above oldVersion, which runs the migration. For
								// example, 39 to 42 goes to 41 (adds two quiz DAOs), then to 40
								// (adds the whitelist DAO and migrates all three).
								if(oldVersion!=newVersion-1) {
									onUpgrade(db,oldVersion,newVersion-1);
								} else {
									MigrationHelper.getInstance().migrate(db, daoClasses);
								}
								mSwitchToKeystore = true;
								break;
							// Migration Database 41
							case 41:
								daoClasses.add(QuizDao.class);
								daoClasses.add(QuizHaveUserGroupDao.class);
								if(oldVersion!=newVersion-1) {
									onUpgrade(db,oldVersion,newVersion-1);
								} else {
									MigrationHelper.getInstance().migrate(db, daoClasses);
								}
								break;
							// Migration Database 40
							case 40:
								daoClasses.add(WhiteListEntryDao.class);
								if(oldVersion!=newVersion-1) {
									onUpgrade(db,oldVersion,newVersion-1);
								} else {
									MigrationHelper.getInstance().migrate(db, daoClasses);
								}
								break;
							// Migration Database 39
							case 39:
								daoClasses.add(LocationsDao.class);
								daoClasses.add(ConventionDao.class);
								daoClasses.add(PersonDao.class);
								daoClasses.add(PersonHasTagsDao.class);
								daoClasses.add(ConventionProfileDao.class);
								daoClasses.add(ChatDao.class);
								daoClasses.add(NewsDao.class);
								daoClasses.add(ContextHintDao.class);
								daoClasses.add(SurveyDao.class);
								daoClasses.add(NoteDao.class);
								// Shared preferences are deleted after the migration or recursion
								// returns, whichever path was taken.
								daoClasses.add(DocumentHaveUserGroupDao.class);
								// If versions were skipped, run all earlier upgrade steps first.
								if(oldVersion!=newVersion-1) {
									onUpgrade(db,oldVersion,newVersion-1);
								} else {
									MigrationHelper.getInstance().migrate(db, daoClasses);
								}
								pref.deleteSharedPreferences();
								break;
							// The lowest handled step never recurses. It drops via the helper,
							// deletes shared preferences and empties the accumulated DAO list.
							// Targets not listed in the switch do nothing.
							case 38:
								MigrationHelper.getInstance().dropAllSaveCustomEvents(db);
								pref.deleteSharedPreferences();
								daoClasses.clear();
								break;
						}
                    }

                };
                // Opening the database runs onUpgrade when the stored schema is older. The
                // migration and the keystore flag are therefore settled before the code below
                // reads them.
                AppSettings.db = helper.getWritableDatabase();
                DatabaseController.renewSession();
                // Set Root Directory
                AppSettings.rootDir = mApplication.getFilesDir();
				AppSettings.externalRootDir = new File(Environment.getExternalStorageDirectory().toString(), "MEA");

				// If it is the first start create directories
				if(GlobalPreferences.getInstance().getFirstStart()) {
					String[] directories = new String[]{"/GenericContent", "/CashedPictures/", "/CachedDocuments/"};
					int createdDirsCount = ImageLoader.createDirs(AppSettings.rootDir, directories);

					Log.d(TAG, (directories.length-createdDirsCount) + " Internal Directories Successfully Created");

					// Clearing the flag means the directory creation is attempted only on the
					// first start.
					GlobalPreferences.getInstance().setFirstStart(false);
				}

				if (mSwitchToKeystore) {
					MeaUserManager.getInstance().getCurrentUserPreferences().switchToKeyStore();
				}

				// Get Logindata for the active user
				if(!MeaUserManager.getInstance().getCurrentUserPreferences().getSessionIdentifier().equals("")) {
					if(SessionController.getInstance().getLoginData() == null) {
						SessionController.getInstance().restoreLogin();
					}
				}
            }

			// Initialize beacon controller
			((Main)mApplication).initBeaconController();
			// Initialize bluetooth reciever
			((Main)mApplication).initBluetoothReceiver();

			// Start update manager
            initUpdateManager();
			// Start timed database update
			Handler handler = new Handler();
			// The task reposts itself after each run, so checks repeat every 600000 ms (ten
			// minutes) on the Handler's thread for as long as it lives.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					checkForUpdates();
					handler.postDelayed(this, 600000L);
				}
			};
			handler.postDelayed(runnable, 600000L);

			// Runs one check immediately rather than waiting for the first ten-minute delay.
			checkForUpdates();

            L.initialize();
			long endTime = System.currentTimeMillis();

			Log.d(TAG, "*** Initialize ElapsedTime = " + (endTime - startTime) + " ***");
        } else {
			Log.d(TAG, "*** Initialization Failed, Application == null *** ");
		}
	}
	
	// Set up the update manager and update the beacons
	// when an update has finished
    private void initUpdateManager() {
        // The listener only reacts to finished updates. Any exception inside it is swallowed, so a
        // beacon failure never reaches the update manager.
        mUpdateManager = MeaUpdateManager.getInstance(new MeaUpdateManager.UpdateListener() {

            @Override
            public void updateStarted(EEventType type) {
            }

            @Override
            public void updateFinished(EEventType type, String data) {
				try {
					BeaconController beaconController = ((Main) mApplication).getBeaconController();
					GlobalPreferences globalPrefs = GlobalPreferences.getInstance();
					boolean reloadBeacons = false;
					boolean initializeBeacons = false;
					// Finished offline data reloads the bootstraps, but only when a beacon
					// controller exists and is already initialized.
					if (type.equals(EEventType.getOfflineData) && beaconController != null && beaconController.isInitialized() == true) {
						reloadBeacons = true;
					}

					if (reloadBeacons == true) {
						beaconController.reloadBootstraps();
					}

					// A finished configuration starts beacons when the preference enables them and
					// the existing controller is not yet initialized.
					if (type.equals(EEventType.getConfiguration) && globalPrefs.isBeaconEnabled() && beaconController != null && !beaconController.isInitialized()) {
						initializeBeacons = true;
					}

					if (initializeBeacons == true) {
						((Main) mApplication).initBeaconController();
					}

					// A finished configuration with beacons disabled turns off a running
					// controller.
					if (type.equals(EEventType.getConfiguration) && !globalPrefs.isBeaconEnabled() && beaconController != null && beaconController.isInitialized() == true) {
						beaconController.disable();
					}
				} catch (Exception e) {}
            }
        });
    }
	
	private void checkForUpdates() {
		Log.d(TAG, "*** Check For Database Updates ***");
		// Creates the manager on demand, so a check still works if initUpdateManager has not run
		// yet.
		if(mUpdateManager == null) {
			initUpdateManager();
		}
		mUpdateManager.checkVersions();
	}

	/**
	 * Marks the paging container as not displayed; restore sets the flag back.
	 */
	public void deinitialize() {
		PagingContentContainerFragment.setFragmentDisplayed(false);
	}

	public void restore() {
		PagingContentContainerFragment.setFragmentDisplayed(true);
	}
}
