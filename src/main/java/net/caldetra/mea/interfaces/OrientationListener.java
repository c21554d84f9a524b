/*
 * Declares one callback that receives an int screen orientation value.
 */
package net.caldetra.mea.interfaces;

public interface OrientationListener {
    void orientationChanged(int screenOrientation);
}
