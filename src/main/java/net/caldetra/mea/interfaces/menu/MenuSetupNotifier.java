/*
 * Declares two no-argument callbacks, one for the menu being created and one for a setup error.
 */
package net.caldetra.mea.interfaces.menu;

public interface MenuSetupNotifier {
    void menuIsCreated();
    void menuSetupError();
}
