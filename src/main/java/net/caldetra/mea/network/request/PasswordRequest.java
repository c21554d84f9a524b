/*
 * Sets a new password from a reset token by sending a PUT with token, password and confirmation,
 * then reports the outcome to a ResetPasswordNotifier. doInBackground stores the HTTP status in a
 * field and refines a 424 into sub-codes taken from the response message. onPostExecute picks the
 * callback from that field together with the boolean result.
 */
package net.caldetra.mea.network.request;

import java.util.ArrayList;

import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.interfaces.ResetPasswordNotifier;
import net.caldetra.mea.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network Request to set a new password with the token of a reset link, params: token, password, confirmed password
 */

public abstract class PasswordRequest extends BaseRequest<String, Void, Boolean> {

    private static final String TAG = "PasswordRequest";
    private ResetPasswordNotifier mNotifier;
    private StringBuilder mResponse = new StringBuilder();
    /**
     * It is -1 until the request runs and -100 without a network; -69 suppresses every callback.
     */
    private int mStatus = -1;

    public PasswordRequest(ResetPasswordNotifier notifier) {
        super();
        mNotifier = notifier;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (!MeaConnectionManager.getInstance().isNetworkConnected()) {
            mStatus = -100;
            return false;
        }

        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        // params[0] to params[2] must all be present; fewer throws ArrayIndexOutOfBoundsException.
        postParameters.add(new BasicNameValuePair("token", params[0]));
        postParameters.add(new BasicNameValuePair("password", params[1]));
        postParameters.add(new BasicNameValuePair("password_confirm", params[2]));

        mStatus = mRequestHelper.makePutRequest("https://conference-cms.example/conference/api/me/password", mResponse, postParameters, null);
        Log.d(TAG, "status: " + mStatus + " response: " + mResponse.toString());

        // password policy errors are told apart by the message
        if (mStatus == 424) {
            try {
                // optString yields an empty string for a missing message, which falls to the
                // default and keeps 424.
                switch (new JSONObject(mResponse.toString()).optString("message")) {
                    case "password already used":
                        // 4241 and 4242 reach resetPasswordFailure in place of 424.
                        mStatus = 4241;
                        break;
                    case "not dictionary attack safe":
                        mStatus = 4242;
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                // A body that is not a JSON object leaves the status at 424.
                Log.e(TAG, "424 without message");
            }
        }

        // Only 200 counts as success. For example, 4242 returns false and is passed on as the
        // failure code.
        return mStatus == 200;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (mNotifier != null && mStatus != -69) {
            if (mStatus == -100) {
                mNotifier.noConnection();
            } else if (success) {
                mNotifier.resetPasswordSuccess();
            } else {
                mNotifier.resetPasswordFailure(mStatus);
            }
        }

        super.onPostExecute(success);
    }
}
