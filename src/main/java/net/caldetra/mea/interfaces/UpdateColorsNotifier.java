/*
 * Declares one no-argument callback, updateColorsOnViews.
 */
package net.caldetra.mea.interfaces;

public interface UpdateColorsNotifier {
    void updateColorsOnViews();
}
