/*
 * Asks the server, in the background, to send a password reset link to the email in params[0], and
 * reports the outcome to a ForgotPasswordResultNotifier on the UI thread. doInBackground records
 * the HTTP status in mStatus, or -100 when there is no network, and onPostExecute picks the
 * notifier callback from that value.
 */
package net.caldetra.mea.network.request;

import java.util.ArrayList;

import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.interfaces.ForgotPasswordResultNotifier;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Network Request to have a password reset link sent to the given email address, param: mail
 */

public abstract class ForgotPasswordRequest extends BaseRequest<String, Void, Boolean> {

    private static final String TAG = "ForgotPasswordRequest";
    private ForgotPasswordResultNotifier mNotifier;
    private StringBuilder mResponse = new StringBuilder();
    /**
     * Read by onPostExecute to choose a callback; it stays -1 until doInBackground sets it.
     */
    private int mStatus = -1;

    public ForgotPasswordRequest(ForgotPasswordResultNotifier notifier) {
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
        // Only the first argument is used; executing with no argument makes params[0] throw.
        postParameters.add(new BasicNameValuePair("person_email", params[0]));

        mStatus = mRequestHelper.makePostRequestWithParams("https://conference-cms.example/conference/api/me/password", mResponse, postParameters, null);
        Log.d(TAG, "status: " + mStatus + " response: " + mResponse.toString());

        // Only 200 counts as success; any other code is passed on to resetFailed.
        return mStatus == 200;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // No callback runs when there is no notifier or when the status is -69. The -100 case is
        // checked first because success is false then as well.
        if (mNotifier != null && mStatus != -69) {
            if (mStatus == -100) {
                mNotifier.noConnection(L.get("generalui//alert//alertmessage//alert_msg_no_connectivity"));
            } else if (success) {
                mNotifier.resetSuccess();
            } else {
                mNotifier.resetFailed(mStatus);
            }
        }

        super.onPostExecute(success);
    }
}
