/*
 * Makes a convention the current one and leads the user to its dashboard, syncing its
 * configuration first if needed. If the stored sync flag for that convention is set, the dashboard
 * opens at once; otherwise the helper registers itself as a NetworkController listener, shows a
 * full-screen indicator and requests the configuration and its version. onNetworkTaskFinished
 * marks each of three event types done, and once all three are, the sync flag is saved and
 * redirect opens the dashboard. A failed request clears the current convention and shows the
 * convention list, and the optional callback hears of success or failure.
 */
package net.caldetra.mea.util;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.comparators.CoventionIdComperator;
import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.MeaFragment;

public class EnterConventionHelper implements NetworkControllerListener {
	private static final String TAG = EnterConventionHelper.class.getSimpleName();
	private Long mConventionID;
	private NetworkController mNetworkController;
	private GlobalPreferences mGlobalPreferences;
	private ViewController mViewController;
	private MeaFragment mFragment;
	/**
	 * Per event type, whether its result has arrived in the current sync round; filled by
	 * initConventionConfigSyncStatus.
	 */
	private HashMap<EEventType, Boolean> mConventionConfigSyncStatus;
	private EnteringConventionCallback enterCallback;


	/**
	 * Neither method is called when the convention list is shown instead of entering a convention.
	 */
	public interface EnteringConventionCallback {
		void enteringComplete();
		void enteringFailed();
	}

	/**
	 * All work starts in the constructor; this variant has no callback, so results are not
	 * reported.
	 */
	public EnterConventionHelper(long conventionId) {
		mNetworkController = NetworkController.getInstance();
		mGlobalPreferences = GlobalPreferences.getInstance();
		mViewController = ViewController.getInstance();
		mConventionConfigSyncStatus = new HashMap<EEventType, Boolean>(2);

		enterConvention(conventionId);
	}

	public EnterConventionHelper(long conventionId, EnteringConventionCallback callback) {
		mNetworkController = NetworkController.getInstance();
		mGlobalPreferences = GlobalPreferences.getInstance();
		mViewController = ViewController.getInstance();
		mConventionConfigSyncStatus = new HashMap<EEventType, Boolean>(2);
		enterCallback = callback;

		enterConvention(conventionId);
	}

	public EnterConventionHelper(MeaFragment fragment) {
		mNetworkController = NetworkController.getInstance();
		mGlobalPreferences = GlobalPreferences.getInstance();
		mViewController = ViewController.getInstance();
		mConventionConfigSyncStatus = new HashMap<EEventType, Boolean>(2);

		enterConvention(fragment);
	}

	public EnterConventionHelper(MeaFragment fragment, EnteringConventionCallback callback) {
		mNetworkController = NetworkController.getInstance();
		mGlobalPreferences = GlobalPreferences.getInstance();
		mViewController = ViewController.getInstance();
		mConventionConfigSyncStatus = new HashMap<EEventType, Boolean>(2);
		enterCallback = callback;

		enterConvention(fragment);
	}

	private void enterConvention(long conventionId) {
		mConventionID = conventionId;
		// The fragment that is current at this moment receives the loading indicators and later
		// error handling.
		mFragment = ViewController.getCurrentFragment();

		mGlobalPreferences.setCurrentConvention(String.valueOf(mConventionID));

		if (mGlobalPreferences.isConventionConfigSync(String.valueOf(mConventionID))) {
			mViewController.clearBackStack();
			mViewController.changeFragment(new DashboardFragment(), false, false);

			informListeners(true);
		} else {
			// The listener is registered and the status map reset before the requests are sent.
			mNetworkController.addNetworkListener(EnterConventionHelper.this);
			mFragment.showFullIndicator(null);
			initConventionConfigSyncStatus();

			// downloadConfigurationPictures is not requested here, yet the sync only completes
			// once an event of that type also reports success.
			mNetworkController.handleRequest(EEventType.getConfiguration);
			mNetworkController.handleRequest(EEventType.getConfigVersion);
		}
	}

	private void enterConvention(MeaFragment fragment) {
		List<Convention> convList = new ArrayList<Convention>();
		convList.addAll(ConventionQueries.getInstance().getConventionList());

		// Auto-entry happens only with exactly one stored convention, so sorting and taking the
		// last element simply picks that one.
		if (convList.size() == 1) {
			Collections.sort(convList, new CoventionIdComperator());
			mConventionID = convList.get((convList.size() - 1)).getId();
			mFragment = fragment;

			mGlobalPreferences.setCurrentConvention(String.valueOf(mConventionID));


			if (mGlobalPreferences.isConventionConfigSync(String.valueOf(mConventionID))) {
				mViewController.clearBackStack();
				mViewController.changeFragment(new DashboardFragment(), false, false);

				informListeners(true);
			} else {
				mNetworkController.addNetworkListener(EnterConventionHelper.this);
				mFragment.showFullIndicator(null);
				initConventionConfigSyncStatus();

				mNetworkController.handleRequest(EEventType.getConfiguration);
				NetworkController.getInstance().handleRequest(EEventType.getConfigVersion);
			}
		} else {
			// With zero or several conventions the user picks from the list, and the callback is
			// never invoked on this path.
			mViewController.changeFragment(new ConventionFragment(), false, false);
		}
	}

	private void informListeners(boolean success) {
		if (enterCallback != null) {
			if (success) {
				enterCallback.enteringComplete();
			} else {
				enterCallback.enteringFailed();
			}
		}
	}

	private void handleSyncErrors(EEventType type) {
		if (mFragment.isLoadingViewActive()) {
			mFragment.hideFullScreenIndicator();
		}
		mFragment.hideSmallSpinner();
		// All running network tasks are stopped before the convention is dropped.
		mNetworkController.killAll();


		// The reset runs only while a convention is still current; otherwise the helper stays
		// registered and no failure is reported.
		if (!mGlobalPreferences.getCurrentConventionString().isEmpty()) {

			mGlobalPreferences.setCurrentConvention("");
			mNetworkController.removeNetworkListener(this);
			mViewController.changeFragment(new ConventionFragment(), false, false);

			informListeners(false);
		}
	}

	private void updateConventionConfigSyncStatus(EEventType type, Boolean status) {
		// Unknown types are ignored, and a type already marked true is never set back by a later
		// call.
		if (mConventionConfigSyncStatus.containsKey(type)) {
			if (!mConventionConfigSyncStatus.get(type)) {
				mConventionConfigSyncStatus.put(type, status);
			}
		}
	}

	private void initConventionConfigSyncStatus() {
		mConventionConfigSyncStatus.put(EEventType.getConfiguration, false);
		mConventionConfigSyncStatus.put(EEventType.getConfigVersion, false);
		mConventionConfigSyncStatus.put(EEventType.downloadConfigurationPictures, false);
	}

	private boolean isConventionConfigSyncComplete() {
		boolean retVal = true;
		for (Boolean current : mConventionConfigSyncStatus.values()) {
			if (!current) {
				retVal = false;
				break;
			}
		}

		// Once all three types are done, the convention is flagged as synced and the map is reset
		// to false so a later round starts fresh.
		if (retVal) {
			mGlobalPreferences.setConventionConfigSync(true, mGlobalPreferences.getCurrentConventionString());
			initConventionConfigSyncStatus();
		}
		return retVal;
	}


	//timer
	private class AsyncTimer extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			long timeOfReq = (long) params[0];

			Timer defaultTimer = new Timer();
			TimerTask defaultTimerTask = new TimerTask() {
				@Override
				public void run() {
					// The timer fires on a background thread, so the redirect, which swaps
					// fragments, is posted to the UI thread through the fragment's activity.
					mFragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							redirect();
						}
					});
				}
			};
			defaultTimer.schedule(defaultTimerTask, 1000 - timeOfReq);
			return null;
		}
	}


	private void afterConventionDataSync() {
		long endOfReq = System.currentTimeMillis();
		long timeOfReq = endOfReq - 1000;

		// delay the redirect so the remaining time adds up to one second
		if (timeOfReq < 1000) {
			new AsyncTimer().execute(timeOfReq);
		} else {
			redirect();
		}
	}

	/**
	 * Unregisters the listener before switching to the dashboard, so later network results no
	 * longer reach this helper.
	 */
	private void redirect() {
		mFragment.hideFullScreenIndicator();
		mNetworkController.removeNetworkListener(this);
		mViewController.clearBackStack();
		mViewController.changeFragment(new DashboardFragment(), false, false);

		informListeners(true);
	}

	@Override
	public void onNetworkTaskFinished(EEventType type, Object... data) {
		Log.d(TAG, "onNetworkTaskFinished " + type);
		String result = "";
		try {
			// result stays empty if data is empty or its first item is not a String.
			result = (String) data[0];
		} catch (Exception e) {

		}

		// A "-1" result counts as an error only for configuration requests while the convention is
		// not yet synced; a failed picture download matches neither branch and is ignored.
		if (!result.equals(String.valueOf(-69)) && result.equals("-1") && !type.equals(EEventType.downloadConfigurationPictures) && !mGlobalPreferences.isConventionConfigSync(mGlobalPreferences.getCurrentConventionString())) {
			handleSyncErrors(type);
		} else if (!result.equals("-1") && !mGlobalPreferences.getCurrentConventionString().isEmpty()) {  // no error, and user has not cancelled request
			if (type.equals(EEventType.getConfiguration) || type.equals(EEventType.downloadConfigurationPictures) || type.equals(EEventType.getConfigVersion)) {
				switch (type) {
					case getConfigVersion:
						// The version result must be numeric; Integer.valueOf throws otherwise.
						mGlobalPreferences.setVersionConfig(Integer.valueOf(result), mGlobalPreferences.getCurrentConventionString());
						updateConventionConfigSyncStatus(type, true);
						if (isConventionConfigSyncComplete()) {
							afterConventionDataSync();
						}
						break;
					case getConfiguration:
						updateConventionConfigSyncStatus(type, true);
						if (isConventionConfigSyncComplete()) {
							afterConventionDataSync();
						}
						break;
					case downloadConfigurationPictures:
						updateConventionConfigSyncStatus(type, true);
						if (isConventionConfigSyncComplete()) {
							afterConventionDataSync();
						}
						break;
				}
			}
		}
	}
}
