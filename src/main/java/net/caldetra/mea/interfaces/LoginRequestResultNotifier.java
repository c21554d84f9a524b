/*
 * Declares four callbacks: expired password, success with a ProfileResponse, failure with an int
 * state, and no connection with a message.
 */
package net.caldetra.mea.interfaces;

import net.caldetra.mea.model.entity.login.ProfileResponse;

public interface LoginRequestResultNotifier {
    void onExpiredPassword();
    void loginSuccess(ProfileResponse profileResponse);
    void loginFailed(int resultState);
    void noConnection(String message);
}
