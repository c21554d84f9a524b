/*
 * Tracks the device position through the platform LocationManager and measures distances to given
 * coordinates. Location permissions are checked once, when the singleton is built. Only if both
 * are granted does init create the manager and listener, and each method that uses them checks
 * that flag first. enableLocationTracking feeds GPS and network updates to the listener, which
 * copies each fix into the shared mCurrentLocation and forwards it to the registered
 * CurrentLocationListener.
 */
package net.caldetra.mea.controll.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.interfaces.CurrentLocationListener;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

public class MeaLocationManager {
	
	/** singleton */
	private static MeaLocationManager sInstance;
	
	public static final String TAG = "LocationManager";

	/**
	 * Static and shared by all callers. It is null until the first fix after tracking starts, and
	 * is reset to null when tracking is enabled or disabled.
	 */
	private static Location mCurrentLocation;
	private LocationManager mLocationManager;
	private LocationListener mLocationListener;
	/**
	 * Evaluated once, so permissions granted later are not seen by this instance.
	 */
	private boolean mPermissionsGranted = 
			Utils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) && 
			Utils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
	
	private CurrentLocationListener mCurrentLocationListener;

	public static MeaLocationManager getInstance(){
		if (sInstance == null){
			sInstance = new MeaLocationManager();
		}
		return sInstance;
	}
	
	private MeaLocationManager(){
		if (mPermissionsGranted){
			init();
		}
	}
	
	public void setCurrentLocationListener(
			CurrentLocationListener current) {
		mCurrentLocationListener = current;
	}

	public void removeCurrentLocationLListener(
			CurrentLocationListener current) {
		// Clears the listener only if the caller still owns it, so a newer listener set elsewhere
		// is kept.
		if(mCurrentLocationListener == current) {
			mCurrentLocationListener = null;
		}
	}
	
	
	/**
	 * enables tracking of current location;
	 */
	public void enableLocationTracking(){
		if (mPermissionsGranted){
			mCurrentLocation = null;
			// Updates come at most every 1000 ms with no minimum distance, from both providers
			// into the same listener.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
		}
	}
	
	
	/**
	 * disables tracking of current location;
	 */
	public void disableLocationTracking(){
		if (mPermissionsGranted){
			mLocationManager.removeUpdates(mLocationListener);
			mCurrentLocation = null;
		}
	}
	
	/**
	 * @return true if location permissions are granted and the gps provider is enabled
	 */
	public boolean isGPSAvailable(){
		return mPermissionsGranted && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * opens the location source settings if location permissions are granted
	 */
	public void openGPSSettings(){
		if (mPermissionsGranted){
			Controller.getInstance().getCurrentActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	}
	
	public Location getUserLocation(){
		return mCurrentLocation;
	}
	
	public float getDistanceTo(LatLng location){
		if(isGPSAvailable()){
			Location destination = new Location(LocationManager.GPS_PROVIDER);
			destination.setLatitude(location.latitude);
			destination.setLongitude(location.longitude);
			if(mCurrentLocation != null) {
				return mCurrentLocation.distanceTo(destination);
			}
		}
		// -1 covers both no GPS and no fix yet.
		return -1;
	}
	
	public boolean isAtLocation(final LatLng locationAddress, final float perimeter) {
		float distance = getDistanceTo(locationAddress);
		// An unknown distance counts as at the location. For example, with a 1000 m perimeter, 800
		// m gives true and 1500 m gives false.
		if(distance == -1 || distance < perimeter){
			return true;
		}
		return false;
	}
	
	public LatLng createLatLngFromString(String lat, String lng){
		// Float.valueOf throws NumberFormatException for non-numeric text, and the parsed float is
		// widened to double.
		return new LatLng(Float.valueOf(lat), Float.valueOf(lng));
	}
	
	private void init(){
		mLocationManager = (LocationManager) Controller.getInstance().getCurrentApplication().getSystemService(Context.LOCATION_SERVICE);

		mLocationListener = new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				Log.d(TAG, "StatusChanged" + provider);
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				Log.d(TAG, "ProviderEnabled " + provider);
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				Log.d(TAG, "ProviderDisabled " + provider);
			}
			
			@Override
			public void onLocationChanged(Location location) {
				double lat = location.getLatitude();
				double lon = location.getLongitude();
				
				if (mCurrentLocation == null) {
					// One Location object is reused for every fix and labelled GPS even for
					// network updates; only latitude and longitude are copied.
					mCurrentLocation = new Location(LocationManager.GPS_PROVIDER);
				}
				mCurrentLocation.setLatitude(lat);
				mCurrentLocation.setLongitude(lon);
				
				if(mCurrentLocationListener != null) {
					mCurrentLocationListener.currentLocationLocated(mCurrentLocation);
				}
			}
		};
	}
}
