package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network Request to send a chat message, params: text, partner id, client message id.
 * The task result (get()) is the http status; the callbacks receive the id to store the message with ("-1" if not sent).
 */

public abstract class PostChatMessage extends BaseRequest<String, Void, String> {

    private static final String TAG = "PostChatMessage";

    private long mMessageId = -1;

    public PostChatMessage(@NonNull eIndicator indicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime, @NonNull Float bgAlpha) {
        super(indicator, indicatorText, ignoreMinTime, bgAlpha);
    }

    @Override
    protected String doInBackground(String... params) {
        String ownAppID = SessionController.getInstance().getLoginData().getIdentifier();
        String url = "https://cms.example/conference/api/me/messages/" + ownAppID + "/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/" + params[1];

        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("message", params[0]));

        StringBuilder response = new StringBuilder();
        int status = mRequestHelper.makePostRequestWithParams(url, response, postParameters, ownAppID);
        Log.d(TAG, "status: " + status + " response: " + response.toString());

        if (status == 200) {
            // the message is stored with the id the server gave it, otherwise with the client id
            mMessageId = Long.valueOf(params[2]);
            try {
                mMessageId = new JSONObject(response.toString()).optLong("chat_id", mMessageId);
            } catch (JSONException e) {
                Log.e(TAG, "no message id in response");
            }
        } else if (status == 401) {
            return m401ErrorMessage.toString();
        }

        return String.valueOf(status);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null && result.equals(m401ErrorMessage.toString())) {
            super.onPostExecute(result);
        } else {
            super.onPostExecute(String.valueOf(mMessageId));
        }
    }
}
