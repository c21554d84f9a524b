package net.caldetra.mea.google;

import android.app.IntentService;
import android.content.Intent;

import net.caldetra.mea.util.Log;

/** 
 * Send a GCM heartbeat every 30s
 * 
 */
public class GCMHeartbeatService extends IntentService {
	
	private static final String TAG = "GCMHeartbeatService";
	
	// Heartbeat interval
	private static final long sDelay = 30000;
	
	// Running flag
	private static boolean sServiceRunning = false;
	
	public GCMHeartbeatService() {
		super("GCMHeartbeatService");
	}

	/**
	 * Once started, this loop never returns, so the worker thread stays held; the static flag
	 * makes any later run return at once.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// Check if we're already running
		if (sServiceRunning) return; // Stop here
		
		Log.d(TAG, "*** GCM: Start Heartbeat ***");
		
		sServiceRunning = true;
		
		// sDelay is 30000 ms, so both heartbeat broadcasts go out about every 30 s.
		while (true) {
			// Send a GTALK_HEARTBEAT
			getApplicationContext().sendBroadcast(
					new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
			
			// Send a MCS_HEARTBEAT
			getApplicationContext().sendBroadcast(
					new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
			
			// Sleep for the specific delay
			try {
				// An interrupt clears the flag and requests a fresh start, and this loop then
				// carries on.
				Thread.sleep(sDelay);
			} catch (InterruptedException e) {
				// Reset the flag so a restarted service can run
				sServiceRunning = false;
				
				// Restart the service
				startService(new Intent(getApplicationContext(), GCMHeartbeatService.class));
			}
		}
	}
}
