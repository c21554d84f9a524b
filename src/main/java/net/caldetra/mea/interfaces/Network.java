/*
 * Nests RequestError, which declares two no-argument callbacks for an interrupted request and an
 * expired password.
 */
package net.caldetra.mea.interfaces;

public interface Network {
    interface RequestError {
        void onRequestInterrupted();
        void onPasswordExpired();
    }
}
