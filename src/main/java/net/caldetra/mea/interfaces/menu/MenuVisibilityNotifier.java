/*
 * Declares two no-argument callbacks, one for the menu opening and one for it being hidden.
 */
package net.caldetra.mea.interfaces.menu;

public interface MenuVisibilityNotifier {
    void menuIsOpen();
    void menuIsHidden();
}
