// Stand-in for Google Maps Android API (com.google.android.gms.maps.UiSettings): the map's gesture switch, kept in memory.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mAllGesturesEnabled = true;

    UiSettings() {
    }

    /**
     * Only stored here; the real setting turns the map's gestures on or off.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        mAllGesturesEnabled = enabled;
    }
}
