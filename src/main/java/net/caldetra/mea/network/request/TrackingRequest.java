/*
 * Reports one beacon event (tracking type and region id) to the beacon-tracking endpoint of the
 * current convention. The event is sent as form parameters and keyed by the login identifier or
 * the device UUID. doInBackground returns the response body, or the text of m401ErrorMessage on a
 * 401 answer. sendRequest refills the response field that doInBackground then reads.
 */
package net.caldetra.mea.network.request;

import android.content.Context;

import java.util.ArrayList;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.entity.beacon.BeaconTracking;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class TrackingRequest extends BaseRequest<BeaconTracking, Void, String> {

    private static final String TAG = "TrackingRequest";
    private Context mContext;
    private StringBuilder response;

    public TrackingRequest(Context context){
        super();
        mContext = context;
    }

    @Override
    protected String doInBackground(BeaconTracking... params) {
        // Only the first tracking entry is sent.
        int result = sendRequest(params[0]);
        if (result == 401) {
            return m401ErrorMessage.toString();
        }

        return response.toString();
    }

    private int sendRequest(BeaconTracking beaconTracking) {
        // A fresh builder each call keeps an earlier body from leaking into this result.
        response = new StringBuilder();
        int result;
        if (GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            // With no convention selected no request is made; -5 is returned and the body read
            // back is empty.
            result = -5;
        } else {
            // Create post params.
            String session_id = "";
            if(!SessionController.getInstance().isLoggedIn()){
                // Get UUID and use it as session-id
                session_id = GlobalPreferences.getInstance().getUUID();
            } else {
                session_id = SessionController.getInstance().getLoginData().getIdentifier();
            }
            ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
            postData.add(new BasicNameValuePair("tracking_type", beaconTracking.getTrackingType()));
            postData.add(new BasicNameValuePair("uuid", beaconTracking.getRegionID()));
            // The session id goes both into the form parameters and into the URL path.
            postData.add(new BasicNameValuePair("token", session_id));
            String request = "https://conference-cms.example/conference/api/beacon-tracking/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/" + session_id;
            Log.d(TAG, "request: " + request);
            Log.d(TAG, "request params: " + beaconTracking.getTrackingType() + ", uuid: " + beaconTracking.getRegionID());
            result = mRequestHelper.makePostRequestWithParams(request, response, postData, null);
            Log.d(TAG, "response - " + response.toString());
            Log.d(TAG, "result - " + result);
        }
        return result;
    }
}
