/*
 * Each alarm broadcast starts GCMHeartbeatService. A start while a heartbeat loop is already
 * running is absorbed by that service's own running flag.
 */
package net.caldetra.mea.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.caldetra.mea.util.Log;

/**
 * Receive Heartbeat messages
 * 
 */
public class GCMAlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "GCMAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "*** GCM: Alarm Receiver: On Receive ***");

		context.startService(new Intent(context, GCMHeartbeatService.class));

	}
}
