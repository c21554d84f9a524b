/*
 * Declares one callback taking an EEventType and any number of untyped arguments.
 */
package net.caldetra.mea.interfaces;

import net.caldetra.mea.constants.EEventType;

public interface NetworkControllerListener {
    void onNetworkTaskFinished(EEventType type, Object... args);
}
