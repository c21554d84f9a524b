/*
 * Declares one callback taking a fallback string and any number of exceptions, including none.
 */
package net.caldetra.mea.interfaces;

public interface LinkNotifier {
    void invalidLink(String fallback, Exception... ex);
}
