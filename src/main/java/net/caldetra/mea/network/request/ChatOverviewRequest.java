/*
 * Fetches the logged-in user's messages for the current convention in the background, stores them
 * and returns the distinct ids of the chat partners. doInBackground returns null when no one is
 * logged in, no convention is chosen, the status is not 200 or the JSON cannot be mapped.
 * Otherwise it saves every message in a single insert-or-replace transaction. onPostExecute
 * refreshes the main menu counter only when the result is non-null.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.entity.chat.ChatResponse;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.fragments.MainMenuFragment;

/**
 * Network Request to load all conversations (messages) of the user in the current convention.
 * Result: ids of the chat partners
 */

public abstract class ChatOverviewRequest extends BaseRequest<Void, Void, List<String>> {

    private static final String TAG = "ChatOverviewRequest";

    public ChatOverviewRequest(@NonNull eIndicator indicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime, @NonNull Float bgAlpha) {
        super(indicator, indicatorText, ignoreMinTime, bgAlpha);
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        // Stops before the request when there is no login or no convention; the null result tells
        // onPostExecute to skip the counter update.
        if (!SessionController.getInstance().isLoggedIn() || GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            return null;
        }

        String ownAppID = SessionController.getInstance().getLoginData().getIdentifier();
        StringBuilder response = new StringBuilder();
        // The user's own identifier is both part of the path and the third argument to the request
        // helper.
        int status = mRequestHelper.makeGetRequest("https://cms.example/conference/api/me/messages/" + ownAppID + "/" + GlobalPreferences.getInstance().getCurrentConventionString(),
                response, ownAppID);

        if (status != 200) {
            return null;
        }

        List<ChatResponse> chatList;
        try {
            chatList = mObjMapper.readValue(response.toString(), new TypeReference<List<ChatResponse>>() {});
        } catch (IOException exc) {
            Log.e(TAG, "Unable to map chat messages from response: " + exc.getMessage());
            return null;
        }

        List<Chat> msgList = new ArrayList<>();
        // LinkedHashSet drops repeated partners but keeps first-seen order; for example, messages
        // from A, B, A give [A, B].
        Set<String> partnerIds = new LinkedHashSet<>();
        for (ChatResponse chatMessage : chatList) {
            Chat chat = chatMessage.getChatEntity();
            msgList.add(chat);
            partnerIds.add(chat.getPartner());
        }

        // Rows with matching primary keys are replaced, so reloading the same messages does not
        // create duplicates.
        DatabaseController.getDaoSession().getChatDao().insertOrReplaceInTx(msgList);

        return new ArrayList<>(partnerIds);
    }

    @Override
    protected void onPostExecute(List<String> partnerIds) {
        // An empty list still triggers the counter update; only null skips it.
        if (partnerIds != null && MainMenuFragment.isMainMenuFragmentInitialized()) {
            MainMenuFragment.getInstance().updateMenuCounter();
        }

        super.onPostExecute(partnerIds);
    }
}
