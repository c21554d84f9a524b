/*
 * Posts the device's GCM token to the push endpoint. The current convention id is added when one
 * is set, and the session id is added when the user has one. doInBackground expects the token and
 * then the convention string, lets register fill response, and returns the response text.
 * onPostExecute marks the server registration as done only for an exact success body. Any other
 * body clears that mark and unregisters the device.
 */
package net.caldetra.mea.google;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 
 * This class sends a GCM registration request
 * to the MEA server.
 * 
 */
public abstract class GCMPushRequest extends BaseRequest<String, Void, String> {

	private static final String TAG = "GCMPushRequest";
		
	// Server response
	private StringBuilder response;
	
	@Override
	protected String doInBackground(String... registration) {
		
		// registration[0] is the token and registration[1] the convention string, in the order
		// sendPushRegId passes them.
		register(registration[0], registration[1]);

		Log.d(TAG, "*** GCM: Push Request - Response: " + response + " ***");

        return response.toString();
	}

    private int register(String pushRegId, String conventionString ) {
        int responseCode = 0;
        
        // Init the response
        response = new StringBuilder();

        MeaUserManager uManager = MeaUserManager.getInstance();
        String sessionId = uManager.getCurrentUserPreferences().getSessionIdentifier();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", pushRegId));
        params.add(new BasicNameValuePair("device", "android"));
        params.add(new BasicNameValuePair("environment", "production"));
        // convention_id is omitted when the convention string is empty.
        if (!conventionString.equals("")) {
            params.add(new BasicNameValuePair("convention_id", conventionString));
        }



        String url = "https://cms.example/conference/api/push";
        // With a session id the post carries it; without one the same parameters are posted with a
        // null session id.
        if(!sessionId.equals("")){
			if (mRequestHelper.makePostRequestWithParams(
					url, response, params, sessionId) == 200) {
                Log.d(TAG, "*** GCM: Push Request - Token: " + pushRegId
                        + " Convnetion ID: "
                        + conventionString + " ***");
			} else {
                Log.d(TAG, "*** GCM: Push Request - Registration With Session ID Failed ***");
				responseCode = -1;
			}
        }else{
			if (mRequestHelper.makePostRequestWithParams(
					url, response, params, null) == 200) {
                Log.d(TAG, "*** GCM: Push Request - Token: " + pushRegId + " ***");
			} else {
                Log.d(TAG, "*** GCM: Push Request - Registration Without Session ID Failed ***");
				responseCode = -1;
			}
            
        }
        
        // Returns 0 on a 200 status and -1 otherwise; doInBackground reads only response.
        return responseCode;
	}
	
	@Override
	protected void onPostExecute(final String response) {
		super.onPostExecute(response);
		// Nothing changes when no activity is current, since the GCMRegistrar calls need it as
		// their context.
		if (Controller.getInstance().getCurrentActivity() != null) {
			// The whole body must equal this exact JSON text; any other body, including one with
			// extra whitespace or fields, counts as failure.
			if(response.equals("{\"success\":true}")){ // Registeration worked on server -> register
				GCMRegistrar.setRegisteredOnServer(Controller.getInstance().getCurrentActivity(), true);
			}else{ // Didn't work on server -> unregister local 
				GCMRegistrar.setRegisteredOnServer(Controller.getInstance().getCurrentActivity(), false);
                GCMRegistrar.unregister(Controller.getInstance().getCurrentActivity());
			}
		}
	}
}
