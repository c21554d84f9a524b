/*
 * Posts the user's email as person_email to the registration endpoint and reduces the outcome to
 * 200 on success or -1 for any other status; the response body is only logged.
 */
package net.caldetra.mea.network.request;

import java.util.ArrayList;

import net.caldetra.mea.model.entity.register.User;
import net.caldetra.mea.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class RegistrationRequest extends BaseRequest<User, Void, Integer> {
    private static final String TAG = "RegistrationRequest";
    StringBuilder response;
    private User user;

    @Override
    protected Integer doInBackground(User... params) {
        int status = -1;

        // Only the first User is used, and an empty parameter array throws.
        user = params[0];
        response = new StringBuilder();
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("person_email", user.getEmail()));

        status = mRequestHelper.makePostRequestWithParams("https://conference-cms.example/conference/api/me/register", response, postParameters, null);

        if(status == 200){
            status = 200;
            Log.d(TAG, response.toString());
        }else{
            status = -1;
        }

        return status;
    }
}
