/*
 * Declares two no-argument callbacks, one for search being enabled and one for it being disabled.
 */
package net.caldetra.mea.interfaces;

public interface SearchNotifier {
    void searchIsEnabled();
    void searchIsDisabled();
}
