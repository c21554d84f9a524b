/*
 * Declares two no-argument callbacks, disableAction and initAction.
 */
package net.caldetra.mea.interfaces;

public interface MultiPurposeChangeListener {
    void disableAction();
    void initAction();
}
