// Stand-in for Google Maps Android API (com.google.android.gms.maps.CameraUpdate): a camera move, i.e. a new target (or none) and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
