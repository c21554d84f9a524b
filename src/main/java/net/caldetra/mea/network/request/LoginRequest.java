/*
 * Logs a user in by posting username and password on a background thread and mapping the JSON body
 * to a ProfileResponse. doInBackground stores the HTTP status and the password-expired flag in
 * fields. onPostExecute reads both to choose the notifier callbacks, so those two fields carry the
 * outcome from the worker thread to the result step.
 */
package net.caldetra.mea.network.request;

import java.io.IOException;
import java.util.ArrayList;

import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.interfaces.LoginRequestResultNotifier;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Network Request to log in with email and password, params: mail, password
 */

public abstract class LoginRequest extends BaseRequest<String, Void, ProfileResponse> {

    private static final String TAG = "LoginRequest";
    private LoginRequestResultNotifier mNotifier;
    private StringBuilder mResponse = new StringBuilder();
    /**
     * HTTP status of the login. It is -1 until the request runs and -100 when there is no network;
     * a value of -69 makes onPostExecute skip every notifier callback.
     */
    private int mStatus = -1;
    /**
     * Set through onPasswordExpired. When true, the body is mapped even without a 200 status, and
     * the notifier hears of the expiry before the login outcome; the flag must be set before the
     * status check in doInBackground for that mapping to happen.
     */
    private boolean mPasswordExpired = false;

    public LoginRequest(LoginRequestResultNotifier notifier) {
        super();
        mNotifier = notifier;
    }

    @Override
    protected ProfileResponse doInBackground(String... params) {
        if (!MeaConnectionManager.getInstance().isNetworkConnected()) {
            mStatus = -100;
            return null;
        }

        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("username", params[0]));
        postParameters.add(new BasicNameValuePair("password", params[1]));

        // params[0] is the username and params[1] the password; fewer than two params throws
        // ArrayIndexOutOfBoundsException.
        mStatus = mRequestHelper.makePostRequestWithParams("https://conference-cms.example/conference/api/me/login", mResponse, postParameters, null);
        Log.d(TAG, "login status: " + mStatus);

        // an expired password still logs in: the profile is needed to set a new password
        if (mStatus == 200 || mPasswordExpired) {
            try {
                return mObjMapper.readValue(mResponse.toString(), ProfileResponse.class);
            } catch (IOException e) {
                Log.e(TAG, "Unable to map login response: " + e.getMessage());
            }
        }
        // Reached on any other status or on a body that fails to map, so the task result is null.
        return null;
    }

    // 423 "password expired" is passed to the notifier instead of the general handling of BaseRequest
    @Override
    public void onPasswordExpired() {
        mPasswordExpired = true;
    }

    @Override
    protected void onPostExecute(ProfileResponse result) {
        if (mNotifier != null && mStatus != -69) {
            if (mStatus == -100) {
                mNotifier.noConnection(L.get("generalui//alert//alertmessage//alert_msg_no_connectivity"));
            } else {
                // These calls are not exclusive: an expired password first triggers
                // onExpiredPassword and then still one of loginSuccess or loginFailed below.
                if (mPasswordExpired) {
                    mNotifier.onExpiredPassword();
                }

                // Success needs a mapped response with both identifier and profile set. For
                // example, status 200 with a body that lacks the profile falls through to the
                // failure branches.
                if (result != null && result.getIdentifier() != null && result.getProfile() != null) {
                    mNotifier.loginSuccess(result);
                } else if (mStatus == 401 || mStatus == 500) {
                    mNotifier.loginFailed(mStatus);
                } else {
                    // Any other outcome reports -1, for example status 403, or a 200 whose body
                    // failed to map.
                    mNotifier.loginFailed(-1);
                }
            }
        }

        // Called in every case, including when the notifier is null or the status is -69.
        super.onPostExecute(result);
    }
}
