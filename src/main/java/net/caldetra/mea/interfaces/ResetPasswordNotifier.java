/*
 * Declares three callbacks: success, failure with an int code, and no connection with no
 * arguments.
 */
package net.caldetra.mea.interfaces;

public interface ResetPasswordNotifier {
    void resetPasswordSuccess();
    void resetPasswordFailure(int resultCode);
    void noConnection();
}
