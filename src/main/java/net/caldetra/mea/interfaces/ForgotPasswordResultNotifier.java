/*
 * Declares three callbacks: success, failure with an int state, and no connection with a message.
 */
package net.caldetra.mea.interfaces;

public interface ForgotPasswordResultNotifier {
    void resetSuccess();
    void resetFailed(int resultState);
    void noConnection(String message);
}
