/*
 * Reports network state from the platform ConnectivityManager and WifiManager, and runs Wi-Fi
 * scans. Both services come from the application context of the activity that is current when the
 * singleton is first built, so the first getInstance call needs a current activity. Scan results
 * arrive later through a broadcast receiver and are cached for getWifiNetworks.
 */
package net.caldetra.mea.controll.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.view.activities.BasicActivity;

public class MeaConnectionManager {

	private static MeaConnectionManager sInstance;

	private BasicActivity mActivity = Controller.getInstance().getCurrentActivity();

	private ConnectivityManager mConnectivityManager = (ConnectivityManager) mActivity
			.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);;

	private WifiManager mWifiManager = (WifiManager) mActivity
			.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	private List<ScanResult> mWifiScanResults = null;

	public static MeaConnectionManager getInstance() {
		if (sInstance == null) {
			sInstance = new MeaConnectionManager();
		}
		return sInstance;
	}

	/**
	 * Field initializers run before this body, so the services are already fetched; only the
	 * activity reference is dropped afterwards.
	 */
	private MeaConnectionManager() {
		mActivity = null;
	}

	/**
	 * 
	 * @return true if ANY network connection is available
	 */
	public boolean isNetworkConnected() {
		boolean connected = false;
		boolean wifiConnected = false;
		boolean mobileConnected = false;

		// Networks are matched by type name. A connected ETHERNET network ends the loop at once.
		// Otherwise, a connected MOBILE network with a disconnected WIFI one still gives true
		// through the final OR.
		NetworkInfo[] networkInfo = mConnectivityManager.getAllNetworkInfo();
		for (NetworkInfo networks : networkInfo) {
			if ((networks.getTypeName().equalsIgnoreCase("WIFI") && networks.isConnected())) {
				wifiConnected = true;
			}
			if ((networks.getTypeName().equalsIgnoreCase("MOBILE") && networks.isConnected())) {
				mobileConnected = true;
			}
			if ((networks.getTypeName().equalsIgnoreCase("ETHERNET") && networks.isConnected())) {
				connected = true;
				break;
			}
		}
		connected = wifiConnected || mobileConnected ||  connected;
		return connected;
	}

	public boolean isWifiConnected() {

		boolean connected = false;

		NetworkInfo[] networkInfo = mConnectivityManager.getAllNetworkInfo();
		for (NetworkInfo networks : networkInfo) {
			if ((networks.getTypeName().equalsIgnoreCase("WIFI") && networks.isConnected())) {
				connected = true;
			}
		}

		return connected;

	}

	public boolean isMobileConnected() {

		boolean connected = false;

		NetworkInfo[] networkInfo = mConnectivityManager.getAllNetworkInfo();
		for (NetworkInfo networks : networkInfo) {
			if ((networks.getTypeName().equalsIgnoreCase("MOBILE") && networks.isConnected())) {
				connected = true;
			}
		}

		return connected;
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public void openWifiNetworkSelector() {
		// Opens the system Wi-Fi picker from the current activity, which must not be null.
		Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
		Controller.getInstance().getCurrentActivity().startActivity(intent);
	}

	public void startWifiNetworkScan() {
		// A scan starts only while Wi-Fi is already connected; otherwise the cached results stay
		// as they were.
		if (isWifiConnected()) {
			mWifiManager.startScan();
			BroadcastReceiver receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Replaces the cache each time the system reports finished scan results.
					mWifiScanResults = mWifiManager.getScanResults();
				}
			};

			Controller.getInstance().getCurrentActivity().getApplicationContext().registerReceiver(receiver, new IntentFilter(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		}
	}

	/**
	 * Returns null until a scan has completed at least once.
	 */
	public List<ScanResult> getWifiNetworks() {
		return mWifiScanResults;
	}
	
	

}
