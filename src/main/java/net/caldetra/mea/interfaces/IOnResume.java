/*
 * Declares one callback, callOnResume, with unused warnings suppressed.
 */
package net.caldetra.mea.interfaces;

public interface IOnResume {
    @SuppressWarnings("unused")
    public void callOnResume();
}
