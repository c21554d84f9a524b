/*
 * Fetches the chat messages between the logged-in user and one partner and stores them in the
 * local database. doInBackground sends a GET and turns the status code into a string the base
 * class handles: the 401 message id text, the raw code for other non-2xx codes, or "200". On
 * "200", onPostExecute parses the body into chat entities, upserts them in one transaction and
 * refreshes the main menu counter before the base class sends the result to callbacks.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.entity.chat.ChatResponse;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.fragments.MainMenuFragment;

public abstract class ChatDetailRequest extends BaseRequest <String, Void, String> {

    private final static String TAG = "ChatDetailRequest";

    /**
     * Hides the base class's response field; sendRequest refills it on each call and updateDB
     * reads it.
     */
    private StringBuilder response;


    public ChatDetailRequest(@NonNull eIndicator indicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime, @NonNull Float bgAlpha) {
        super(indicator, indicatorText, ignoreMinTime, bgAlpha);
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the partner id; calling execute with no params throws.
        int result = sendRequest(params[0]);

        // Example: a 401 returns the message id's text, which makes the base validateResult open
        // ErrorFragment.
        if (result == 401) {
            return m401ErrorMessage.toString();
        }

        if (result < 200 || result >= 300) {
            return String.valueOf(result);
        }

        return "200";
    }

    @Override
    protected void onPostExecute(String result) {
        // updateDB runs on the UI thread before the base class hides the indicator and calls
        // callbacks.
        if (result != null && result.equals("200")) {
            updateDB();
        }

        super.onPostExecute(result);
    }

    private void updateDB() {
        ChatDao chatDao = DatabaseController.getDaoSession().getChatDao();
        ObjectMapper om = new ObjectMapper();
        List<ChatResponse> chatList = new ArrayList<>();
        try {
            // If parsing fails the list stays empty, so the transaction below writes nothing.
            chatList = om.readValue(response.toString(), new TypeReference<List<ChatResponse>>() {});
        } catch (Exception exc) {
            Log.e(TAG, "Unable to map chat messages from response: " + exc.getMessage());
        }

        List<Chat> msgList = new ArrayList<>();

        for (ChatResponse chatMessage : chatList) {
            msgList.add(chatMessage.getChatEntity());
        }

        // insertOrReplace keys on the primary key, so messages fetched again replace their rows
        // instead of adding copies.
        chatDao.insertOrReplaceInTx(msgList);

        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
            MainMenuFragment.getInstance().updateMenuCounter();
        }
    }

    private int sendRequest(String partnerID) {
        String ownAppID = SessionController.getInstance().getLoginData().getIdentifier();


        // A new builder per call, so a repeated request does not append to an earlier body.
        response = new StringBuilder();
        int result = mRequestHelper.makeGetRequest("https://cms.example/conference/api/me/messages/" + ownAppID + "/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/" + partnerID,
                response, ownAppID);

        Log.d(TAG, response.toString());
        return result;
    }
}
