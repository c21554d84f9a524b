// Stand-in for Google Maps Android API (com.google.android.gms.maps.model.Marker): a marker placed on the in-memory map.
package com.google.android.gms.maps.model;

import android.util.Log;

public final class Marker {
    private static final String TAG = "GoogleMap";

    private final LatLng mPosition;
    private final String mTitle;
    private boolean mInfoWindowShown;

    // Made by GoogleMap.addMarker
    public Marker(MarkerOptions options) {
        mPosition = options.position;
        mTitle = options.title;
    }

    /**
     * Only logs, unlike the real marker, which draws its info window.
     */
    public void showInfoWindow() {
        mInfoWindowShown = true;
        Log.i(TAG, "info window of marker " + mTitle + " at " + mPosition.latitude + "," + mPosition.longitude);
    }
}
