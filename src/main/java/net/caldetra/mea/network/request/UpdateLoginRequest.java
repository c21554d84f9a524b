/*
 * Refreshes the user's profile and re-logs them in. It GETs the profile for the stored session
 * identifier and wraps the body in a login-style JSON envelope. That envelope is mapped to
 * ProfileResponse and passed to SessionController.login. The result is true only when the GET
 * returns 200 with a non-empty body and the login succeeds. The user preferences are read once,
 * when the object is built.
 */
package net.caldetra.mea.network.request;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class UpdateLoginRequest extends BaseRequest<Void, Void, Boolean> {

    private static final String TAG = UpdateLoginRequest.class.getSimpleName();

    private StringBuilder mResponse = new StringBuilder();
    private ObjectMapper mMapper = new ObjectMapper();
    private ProfileResponse mProfileResponse = null;
    /**
     * Captured at construction, not when the task runs, so a later change of user is not seen.
     */
    private MeaUserManager.UserPreferences mUserPreferences = MeaUserManager.getInstance().getCurrentUserPreferences();

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = sendLoginRequest(mUserPreferences.getSessionIdentifier());
        if(success) {
            try {
                Log.d(TAG, "profile:" + mResponse.toString());
                // For example, body {"name":"x"} becomes {"status":"success","identifier": "<id>"
                // ,"profile":{"name":"x"}}, with <id> taken from the current login data.
                mProfileResponse = mMapper
                    .readValue(
                        "{\"status\":\"success\",\"identifier\": \""
                            + SessionController.getInstance().getLoginData().getIdentifier()
                            + "\" ,\"profile\":" + mResponse.toString() + "}",
                        ProfileResponse.class);
                // Replaces the identifier from the envelope with the stored session identifier.
                mProfileResponse.setIdentifier(mUserPreferences.getSessionIdentifier());
                Log.d(TAG, "*** Update Login - attempt to login with updated profile response ***");
                success = SessionController.getInstance().login(mProfileResponse);

            } catch (Exception e) {
                // Any failure, in mapping or in login, turns the result into false.
                success = false;
            }
        }
        return success;
    }

    // Requests the current profile from the server via HTTP GET
    private boolean sendLoginRequest(String currentSessionId) {
        Log.d(TAG, "sendLoginRequest");
        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair("session_id", currentSessionId));
        // Gives ".../me/profile/<session>", with "/<convention>" added only when a convention is
        // set.
        String request = "https://conference-cms.example/conference/api/me/profile/"+ currentSessionId;
        if(!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
            request += "/" + GlobalPreferences.getInstance().getCurrentConventionString();
        }

        int result = mRequestHelper.makeGetRequest(request, mResponse, currentSessionId);
        // A 200 answer with an empty body still counts as failure.
        if(result == 200 && mResponse.length() != 0) {
            return true;
        }
        return false;
    }
}
