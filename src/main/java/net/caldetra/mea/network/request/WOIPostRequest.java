/*
 * Sends a post to a wall-of-ideas endpoint on a background thread and returns the HTTP status.
 * Arguments are positional: params[0] is the anonymous flag, params[1] the id appended to the URL,
 * params[2] the text, and an optional params[3] an image value. The session id is the logged-in
 * user's identifier, or else the stored device UUID, and goes both into the URL and to the request
 * helper. On status 200 it reads a ranking profile from the response when the user is logged in
 * and ranking is enabled, then requests the getWOIPostFeed event for that id.
 */
package net.caldetra.mea.network.request;

import java.io.IOException;
import java.util.ArrayList;

import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class WOIPostRequest extends BaseRequest<String, Void, Integer> {
	private static final String TAG = WOIPostRequest.class.getSimpleName();

	@Override
	protected Integer doInBackground(String... params) {
		StringBuilder response = new StringBuilder();
		boolean anonPost = Utils.stringToBoolean(params[0]);
		SessionController session = SessionController.getInstance();

		final String sessionId;

		if (session.isLoggedIn()) {
			sessionId = session.getLoginData().getIdentifier();
		} else {
			sessionId = GlobalPreferences.getInstance().getUUID();
		}

		final String wallUrl;
		wallUrl = "https://events-cms.example/conference/api/wall-of-ideas/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/" + sessionId + "/" + params[1];
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("text", params[2]));

		// The image is sent only when a fourth argument exists and is neither null nor empty.
		if (params.length == 4) {
			if (params[3] != null && !params[3].isEmpty()) {
				postParameters.add(new BasicNameValuePair("image", params[3]));
			}
		}

		if (anonPost) {
			postParameters.add(new BasicNameValuePair("anonym", "yes"));
		} else {
			postParameters.add(new BasicNameValuePair("anonym", "no"));
		}

		int postStatus = mRequestHelper.makePostRequestWithParams(wallUrl, response, postParameters, sessionId);
		if (postStatus == 200) {
			if (SessionController.getInstance().isLoggedIn() && GlobalPreferences.getInstance().isRankingEnabled()) {

				try {
					RankingProfileEntity rankingProfileEntity = mObjMapper.readValue(response.toString(), RankingProfileEntity.class);
					GamificationController.handleRankingProfile(rankingProfileEntity.getSelfInstance());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// params[1] must parse as a long; otherwise this throws after the post has already
			// succeeded.
			NetworkController.getInstance().handleRequest(EEventType.getWOIPostFeed, Long.parseLong(params[1]));
		}
		return postStatus;
	}
}
