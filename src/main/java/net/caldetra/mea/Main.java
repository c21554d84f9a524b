/*
 * Application subclass that owns the app-wide beacon controller and a Bluetooth state receiver
 * that starts and stops it. On creation it initializes the Controller singleton and registers the
 * receiver, and on termination it unregisters it. Each adapter state broadcast is handled on a new
 * thread: switching off releases the controller, while switching on builds one if the user allows
 * beacons and then broadcasts a status change. A registration flag keeps register and unregister
 * calls paired.
 */
package net.caldetra.mea;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;

import net.caldetra.mea.controll.BeaconController;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

public class Main extends Application {
	private final static String TAG = "Main";
	/**
	 * Null until initBeaconController runs and again after releaseBeaconController; it is read
	 * both by callers and by the receiver's worker threads.
	 */
	private BeaconController mBeaconController;
	private BroadcastReceiver mBluetoothReceiver;
	
	@Override	
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Start Application");
		//Initialize Controller
		Controller.getInstance().initialize(this);
		// Registers the receiver currently held in mBluetoothReceiver for adapter state
		// broadcasts, and sets the flag that releaseBluetoothReceiver checks.
		registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		bluetoothReceiverRegistered = true;
	}

	@Override
	public void onTerminate() {
		releaseBluetoothReceiver();
		super.onTerminate();
	}

	public BeaconController getBeaconController() {
		return mBeaconController;
	}

	public void initBeaconController() {
		// A new controller replaces the current one only when none exists or the existing one
		// reports it is not initialized.
		if (mBeaconController == null || !mBeaconController.isInitialized()){
			mBeaconController = new BeaconController(this);
		}
	}
	
	public boolean isBeaconControllerInit(){
		if (mBeaconController != null && mBeaconController.isInitialized()){
			return true;
		}else{
			return false;
		}
	}
	
	public void releaseBeaconController() {
		if (mBeaconController != null){
			// Unbinds before disabling, then drops the reference so that isBeaconControllerInit
			// returns false and the next init builds a fresh instance.
			mBeaconController.unbind();
			mBeaconController.disable();
			mBeaconController = null;
		}
	}
	
	public void reInitBeaconController(){
			if (mBeaconController != null){
				// The disabled controller is kept, so whether initBeaconController builds a new
				// one depends on what isInitialized returns after disable.
				mBeaconController.disable();
			}
			initBeaconController();
	}

	/**
	 * True from a registerReceiver call until a successful unregisterReceiver; it keeps release
	 * from unregistering a receiver that is not registered.
	 */
	private boolean bluetoothReceiverRegistered = false;
	
	public void initBluetoothReceiver(){
		// When the beacon preference is off, no receiver is built and mBluetoothReceiver keeps its
		// previous value.
		if (GlobalPreferences.getInstance().isBeaconEnabled()){
			mBluetoothReceiver = new BroadcastReceiver() {
		        @Override
		        public void onReceive(final Context context, final Intent intent) {
		        	// onReceive runs on the main thread, so each broadcast's work moves to a new
		        	// thread; intent and context are final so the runnable can capture them.
		        	new Thread(new Runnable() {
						public void run() {
							final String action = intent.getAction();
				            boolean isBluetoothAction = action.equals(BluetoothAdapter.ACTION_STATE_CHANGED);
				            try{
				            	if (isBluetoothAction) {
					                // A missing state extra yields BluetoothAdapter.ERROR, which
					                // falls to the default branch and is logged.
					                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
					                    case BluetoothAdapter.STATE_OFF: {
					                    	//BT off
					                    	if (mBeaconController != null && mBeaconController.isInitialized()){
					                    		releaseBeaconController();
					                    	}
					                        break;
					                    }
					                    case BluetoothAdapter.STATE_TURNING_OFF: {
					                    	//Do nothing && don't show it in the beacon status bar
					                    	break;
					                    }
					                    case BluetoothAdapter.STATE_ON: {
					                    	//BT on
					                    	if (mBeaconController == null || !mBeaconController.isInitialized()){
					                    		// A controller is built only if the user's consent
					                    		// preference allows it; the status broadcast below
					                    		// is sent either way.
					                    		if (GlobalPreferences.getInstance().doesUserAllowBeacon()){
					                    			initBeaconController();
					                    		}
					                    	}
					                    	//show init in the beacon status bar
					                    	Intent selectionIntent = new Intent("net.caldetra.mea.beaconStateChanged");
					                    	selectionIntent.putExtra("net.caldetra.mea.beaconExtraState", 13);
					                    	sendBroadcast(selectionIntent);
					                        break;
					                    }
					                    case BluetoothAdapter.STATE_TURNING_ON: {
					                    	//Do nothing && don't hide the "init"-img in the beacon status bar
					                        break;
					                    }
					                    default: {
					                    	//Error
					                        Log.e(TAG, "BluetoothReceiver Error: " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
					                    }
					                }
							    }
				            }catch(Exception ex) {
				            }
						}
		        	}).start();
		        }
		    };
		}
	}

	public void reInitBluetoothReceiver(){
		// The receiver is built only if none exists yet, so one kept from an earlier call is
		// reused.
		if (mBluetoothReceiver == null){
			initBluetoothReceiver();
		}
		registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		bluetoothReceiverRegistered = true;
	}

	public void releaseBluetoothReceiver(){
		// The flag is cleared only if unregisterReceiver returns normally; any exception it throws
		// is swallowed and the flag stays set.
		if (mBluetoothReceiver != null && bluetoothReceiverRegistered){
			try{
				unregisterReceiver(mBluetoothReceiver);
				bluetoothReceiverRegistered = false;
			}catch (Exception e){
			}
		}
	}

	
    @Override
    protected void attachBaseContext(Context base) {

        // The base context must be attached first because MultiDex.install works through it, and
        // installing here lets classes from secondary dex files load before onCreate.
        super.attachBaseContext(base);

        MultiDex.install(this);

    }

}
