package net.caldetra.mea.google;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/** 
 * This class routes GCM broadcasts to GCMIntentService
 * 
 */
public class GCMReceiver extends GCMBroadcastReceiver {
	
	/**
	 * GCM broadcasts go to the service named here; getCanonicalName keeps it in step with a
	 * rename.
	 */
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getCanonicalName();
	}
}
