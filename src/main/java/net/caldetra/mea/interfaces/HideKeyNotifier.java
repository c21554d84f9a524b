/*
 * Declares one no-argument callback, keyboardIsHidden, for implementers.
 */
package net.caldetra.mea.interfaces;

public interface HideKeyNotifier {
    void keyboardIsHidden();
}
