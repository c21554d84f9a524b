/*
 * Keeps Controller's current activity pointing at the activity that was most recently created,
 * started or resumed, and tears down shared menu and network state when that tracked activity is
 * destroyed.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.view.fragments.MainMenuFragment;

public class ActivityCallback implements Application.ActivityLifecycleCallbacks {
	private static final String TAG = ActivityCallback.class.getSimpleName();

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Log.d(TAG, "created " + activity);
		Controller.getInstance().setCurrentActivity(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		Log.d(TAG, "started " + activity);
		Controller.getInstance().setCurrentActivity(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Log.d(TAG, "resumed " + activity);
		Controller.getInstance().setCurrentActivity(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Log.d(TAG, "onActivityPaused");
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Log.d(TAG, "onActivityStopped");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		Log.d(TAG, "onActivitySaveInstanceState");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		Log.d(TAG, "destroy " + activity);
		// Only the tracked activity triggers the teardown; an older activity destroyed after a
		// newer one took over leaves everything in place.
		if (activity == Controller.getInstance().getCurrentActivity()) {
			Log.d(TAG, "reset current activity with null ");
			Controller.getInstance().setCurrentActivity(null);
			// Menu notifiers and every registered network listener are dropped along with the
			// activity.
			MainMenuFragment.clearMenuNotifiers();
			NetworkController.getInstance().clearNetworkListenerList();
			// The check keeps resetMenu from running before the menu fragment has been
			// initialized.
			if (MainMenuFragment.isMainMenuFragmentInitialized()) {
				MainMenuFragment.getInstance().resetMenu();
				MainMenuFragment.reset();
			}
		}
	}
}
