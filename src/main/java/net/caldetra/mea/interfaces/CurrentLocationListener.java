/*
 * Declares one callback that receives an android.location.Location object.
 */
package net.caldetra.mea.interfaces;

import android.location.Location;

public interface CurrentLocationListener {
    void currentLocationLocated(Location location);
}
