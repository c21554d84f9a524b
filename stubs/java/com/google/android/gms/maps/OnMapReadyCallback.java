// Stand-in for Google Maps Android API (com.google.android.gms.maps.OnMapReadyCallback): told when a SupportMapFragment's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
