/*
 * Reports a scanned person id to the server as a JSON object, posted under the current convention
 * and the caller's identifier, and returns the HTTP status. After a 200, a logged-in user whose
 * convention has ranking enabled also gets the response mapped to a ranking profile and handed to
 * GamificationController.
 */
package net.caldetra.mea.network.request;

import java.io.IOException;

import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network Request to report the scan of a person's QR code, param: scanned person id
 */

public abstract class PersonScanRequest extends BaseRequest<String, Void, Integer> {

    private static final String TAG = "PersonScanRequest";

    public PersonScanRequest() {
        super();
    }

    @Override
    protected Integer doInBackground(String... params) {
        String identifier;
        // Logged-in users are identified by their login identifier, others by the device UUID,
        // which is also passed to the request helper.
        if (SessionController.getInstance().isLoggedIn()) {
            identifier = SessionController.getInstance().getLoginData().getIdentifier();
        } else {
            identifier = GlobalPreferences.getInstance().getUUID();
        }

        String url = "https://backend.example/conference/api/person-scan/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/" + identifier;

        JSONObject payload = new JSONObject();
        try {
            payload.put("person_id", params[0]);
        } catch (JSONException e) {
            Log.e(TAG, "error while generating post param");
            // -1 is returned without any request being made.
            return -1;
        }

        StringBuilder response = new StringBuilder();
        int status = mRequestHelper.makePostRequestWithJsonObj(url, response, payload, identifier);

        if (status == 200) {
            // Anonymous users and conventions without ranking skip the mapping. The status is
            // returned either way, and also when mapping fails, since the exception is only
            // printed.
            if (SessionController.getInstance().isLoggedIn()) {
                if (GlobalPreferences.getInstance().isRankingEnabled()) {
                    try {
                        RankingProfileEntity entity = mObjMapper.readValue(response.toString(), RankingProfileEntity.class);
                        GamificationController.handleRankingProfile(entity.getSelfInstance());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return status;
    }
}
