/*
 * Sends a PUT for one wall-of-ideas item and, on HTTP 200, applies the returned ranking profile
 * for logged-in users with ranking enabled.
 */
package net.caldetra.mea.network.request;

import java.io.IOException;
import java.util.ArrayList;

import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.settings.GlobalPreferences;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class WOILikeRequest extends BaseRequest<String, Void, Integer> {
    private static final String TAG = WOILikeRequest.class.getSimpleName();

    public WOILikeRequest() {
    }

    /**
     * Expects two parameters: params[0] becomes the last URL path segment after the convention and
     * user identifier, and params[1] is sent as the form value post. Fewer than two throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected Integer doInBackground(String... params) {

        SessionController sessonController = SessionController.getInstance();

        String identifier = "";
        // Logged-in users are addressed by their login identifier, others by the device UUID;
        // either one goes into the URL path.
        if (sessonController.isLoggedIn()) {
            identifier = sessonController.getLoginData().getIdentifier();
        } else {
            identifier = GlobalPreferences.getInstance().getUUID();
        }

        String url = "https://backend.example/conference/api/wall-of-ideas/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/" +identifier + "/" + params[0];

        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("post", params[1]));

        int status;
        // An empty identifier is passed to the helper; the user appears only in the URL path.
        status = mRequestHelper.makePutRequest(url, response, postParameters, "");

        if (status == 200) {
            if (sessonController.isLoggedIn()) {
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

    /**
     * Adds nothing beyond the base handling.
     */
    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
    }

}
