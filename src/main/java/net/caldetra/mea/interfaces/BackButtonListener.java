/*
 * Declares one no-argument callback, backButtonPressed, for implementers to handle.
 */
package net.caldetra.mea.interfaces;

public interface BackButtonListener {
    void backButtonPressed();
}
