// Stand-in for Google Maps Android API (com.google.android.gms.maps.GoogleMap): a map kept in memory (markers, camera target and zoom, my-location switch) and logged; nothing is drawn.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final String TAG = "GoogleMap";

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private LatLng mCameraTarget = new LatLng(0, 0);
    private float mCameraZoom = 2;
    private boolean mMyLocationEnabled;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        Log.i(TAG, "marker added, " + mMarkers.size() + " on the map");
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            mCameraTarget = update.target;
        }
        mCameraZoom = update.zoom;
        Log.i(TAG, "camera at " + mCameraTarget.latitude + "," + mCameraTarget.longitude + " zoom " + mCameraZoom);
    }

    // No animation: the camera is moved at once
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * No location permission check here; the Maps API throws SecurityException when it is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * The listener is only stored; with no button shown, this stub never calls it.
     */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mOnMyLocationButtonClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }
}
