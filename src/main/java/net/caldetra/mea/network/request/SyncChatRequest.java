/*
 * Asks the server to sync chats with one partner or several for the logged-in user in the current
 * convention. A single id is posted as {"partner_id": id}, and a list is posted as a JSON array.
 * doInBackground returns the HTTP status, or null when the input is rejected or nobody is logged
 * in. onPostExecute clears the chat-sync migration flag after a 200 answer.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import java.util.List;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncChatRequest extends BaseRequest<Object, Void, Integer> {

    private static final String TAG = "SyncChatRequest";

    public SyncChatRequest(@NonNull eIndicator indicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime, @NonNull Float bgAlpha) {
        super(indicator, indicatorText, ignoreMinTime, bgAlpha);
        // getClass() gives the concrete subclass name, because this class is abstract.
        mRequestName = this.getClass().getName();
    }
    public SyncChatRequest() {
        super();
        mRequestName = this.getClass().getName();
    }

    @Override
    protected Integer doInBackground(Object... params) {
        if(params == null || params.length <= 0 || params[0] == null || !SessionController.getInstance().isLoggedIn()){
            return null;
        }
        // Only a non-empty partner id string or a non-empty list of ids is accepted
        if(!((params[0] instanceof String && !(((String)params[0]).isEmpty() || params[0].equals("null"))) ||
                (params[0] instanceof List && ((List)params[0]).size() > 0))){
            // Rejects "", the literal text "null" and empty lists; "42" or a list like [3, 5]
            // pass.
            return null;
        }

        // From here on params[0] is either a usable String or a non-empty List.
        boolean isMultiple = (params[0] instanceof List);
        StringBuilder res = new StringBuilder();
        String request = "https://conference-cms.example/conference/api/me/syncchat/"
                + SessionController.getInstance().getLoginData().getIdentifier() + "/" + GlobalPreferences.getInstance().getCurrentConventionString();
        if(isMultiple){
            JSONArray jsonArray = new JSONArray((List)params[0]);
            if(jsonArray.length() > 0){
                // The list elements become the array entries, and no auth token is sent.
                return mRequestHelper.makePostRequestWithJsonAry(request, res, jsonArray, "");
            }else{
                return null;
            }
        }else{
            JSONObject partnerBody = new JSONObject();
            try {
                partnerBody.put("partner_id", params[0]);
            } catch (JSONException e) {
                Log.e(TAG, "error while generating post param");
                return null;
            }
            return mRequestHelper.makePostRequestWithJsonObj(request, res, partnerBody, "");
        }
    }

    @Override
    protected void onPostExecute(Integer s) {
        // The null check comes first because doInBackground returns null on rejected input, and
        // unboxing null for the 200 comparison would throw.
        if(s != null && s == 200 && GlobalPreferences.getInstance().needChatSyncMig()){
            GlobalPreferences.getInstance().resetChatSyncMig();
        }
        super.onPostExecute(s);
    }
}
