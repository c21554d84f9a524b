/*
 * Decides whether to offer the conference WLAN pop-up, and shows it. checkConditions passes only
 * when four tests all pass: Wi-Fi is enabled on the device, the pop-up is enabled in
 * GlobalPreferences, the device is near the stored conference coordinates, and today is a day of
 * the current convention in the database. The location test reads the fix kept by
 * MeaLocationManager, so startLocationTrackingForWlanPopup must run first for a real distance
 * check; without a fix the test passes.
 */
package net.caldetra.mea.controll.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.util.Date;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

public class MeaConferenceWlanManager {
	private static MeaConferenceWlanManager sInstance;
	private MeaConnectionManager mMeaConnectionManager = MeaConnectionManager.getInstance();
	private MeaLocationManager mMeaLocationManager = MeaLocationManager.getInstance();
	private GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();

	public static MeaConferenceWlanManager getInstance() {
		if (sInstance == null) {
			sInstance = new MeaConferenceWlanManager();
		}
		return sInstance;
	}

	private MeaConferenceWlanManager() {

	}

	/**
	 * Each test runs once for the log and again for the result, and the already-shown flag appears
	 * only in the log.
	 */
	public boolean checkConditions() {

		Log.d("Wifi Conditions", "**************WIFI**************" + "\n"
				+ "Wifi Available: "
				+ Utils.booleanToString(mMeaConnectionManager.isWifiEnabled()) + "\n"
				+ "Wlan Popup Enabled: "
				+ Utils.booleanToString(mGlobalPreferences.getWlanPopUpEnabled()) + "\n"
				+ "Check Location: " + Utils.booleanToString(checkCurrentLocation()) + "\n"
				+ "Check Day: " + Utils.booleanToString(checkDay()) + "\n"
				+ "Already Displayed: "
				+ Utils.booleanToString(mGlobalPreferences.getWlanPopUpShown()) + "\n"
				+ "**************WIFI**************");

		return mMeaConnectionManager.isWifiEnabled() && mGlobalPreferences.getWlanPopUpEnabled()
				&& checkCurrentLocation() && checkDay();
	}

	public void showWlanPopup(Activity activity, DialogInterface.OnClickListener positiveClick,
			String positiveText, DialogInterface.OnClickListener negativeClick,
			String negativeText, DialogInterface.OnCancelListener onCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(Utils.prepareContent(mGlobalPreferences.getWlanInfo()))
				.setPositiveButton(positiveText, positiveClick)
				.setNegativeButton(negativeText, negativeClick).setOnCancelListener(onCancel)
				.create().show();

		// The flag is set as soon as the dialog is shown, before the user picks either button.
		mGlobalPreferences.setWlanPopUpShown(true);
	}

	public boolean checkCurrentLocation() {
		String locationLat = GlobalPreferences.getInstance().getLocationLat();
		String locationLon = GlobalPreferences.getInstance().getLocationLon();

		final float DISTANCE_METER_FILTER = 1000;
		// Without GPS or location permissions the position cannot be checked, so the test passes.
		// With GPS but no stored coordinates, it fails.
		if (!mMeaLocationManager.isGPSAvailable()) {
			return true;
		}
		else if(locationLat.isEmpty() || locationLon.isEmpty()) {
			return false;
		}

		LatLng currentLocation = mMeaLocationManager.createLatLngFromString(locationLat,
				locationLon);
		// isAtLocation also returns true while no fix exists yet, so this fails only once a fix is
		// 1000 m or more away.
		if (mMeaLocationManager.isAtLocation(currentLocation, DISTANCE_METER_FILTER)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean checkDay() {
		DateFormat sdf = Format.DAY_FORMAT;
		Date date = new Date();
		// Today is formatted with Format.DAY_FORMAT to match the stored Day_date text, and it
		// counts only if a Day row has that date and the current convention id.
		String s = sdf.format(date);
		
		DaoSession daosession = DatabaseController.getDaoSession();
		Day currentDay = daosession.getDayDao().queryBuilder().where(DayDao.Properties.Day_date.eq(s)).where(DayDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())).unique();
		
		return (currentDay != null);
	}

	public void startLocationTrackingForWlanPopup() {
		if (mMeaLocationManager.isGPSAvailable()) {
			mMeaLocationManager.enableLocationTracking();
		}
	}
}
