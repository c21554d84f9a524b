/*
 * Confirms an email change by posting the verification token to the email endpoint. On 200 it
 * returns the new address from "person_email", and on other statuses it returns the status code as
 * text. Without a token it returns "internal error". Because the class extends the raw
 * BaseRequest, doInBackground can return a String.
 */
package net.caldetra.mea.network.request;

import net.caldetra.mea.network.RequestHelper;
import net.caldetra.mea.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network Request to send verification token for email change.
 */

public abstract class TokenMailRequest extends BaseRequest {

    private static final String TAG = TokenMailRequest.class.getSimpleName();
    private StringBuilder response = new StringBuilder();
    private String  newMail;

    @Override
    protected String doInBackground(Object[] params) {

        super.doInBackground();
        String newMail = "";
        JSONObject jsonObject = null;
        int status = 0;
        // The token must be non-null and must not print as an empty string.
        if (params != null && params.length != 0 && params[0] != null &&!params[0].toString().isEmpty())
        {   String url = "https://conference-cms.example/conference/api/email";
            try {
                jsonObject = new JSONObject();
                jsonObject.put("token",params[0]);
                jsonObject.put("type","email");
            } catch (JSONException e) {
            }
             RequestHelper requestHelper = new RequestHelper();
            status = requestHelper.makePostRequestWithJsonObj(url, response, jsonObject, "");
            Log.w(TAG,"status "+status);
            if (status == 200 ){
               // success
                try {
                    jsonObject = new JSONObject(response.toString());
                    // If "person_email" is absent the result is "200"; if the body is not valid
                    // JSON it stays the empty string.
                    newMail = jsonObject.optString("person_email", String.valueOf(status));
                }catch (JSONException e){

                }

            }else {
                // For example, a 404 answer returns "404".
                newMail =  String.valueOf(status);
            }
        }else{
            newMail = "internal error";
        }


        return newMail;
    }


}
