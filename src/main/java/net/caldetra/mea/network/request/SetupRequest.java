/*
 * Sends a user profile to the server, or fetches it, and turns the reply into a ProfileResponse.
 * setup builds form parameters from the Profile according to the EProfileViewType, issues a POST
 * or GET, and fills mResponse, which doInBackground then reads. doInBackground rewrites some
 * replies before Jackson parses them, logs the session in, and updates the local database and the
 * convention data. Progress goes to the optional Handler as message codes: 0 for start, 1 for
 * success, 2 for failure, and 3 for an error carrying a text in obj. The instance registers as a
 * user listener when constructed and cancels itself when the user changes.
 */
package net.caldetra.mea.network.request;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.ScheduleHelper;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.profile.InternalUserSync;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SetupRequest extends BaseRequest<Profile, Void, ProfileResponse> implements UserListener {
    private static final String TAG = "SetupRequest";
    /**
     * This field is static, so each new instance overwrites the convention id that every other
     * SetupRequest reads.
     */
    private static String sConventionId;
    private ObjectMapper mMapper = new ObjectMapper();
    private EProfileViewType mProfileType;
    private StringBuilder mResponse;
    private Handler mHandler;
    private boolean mProfileImageChanged;
    private boolean mIsGetRequest;

    public SetupRequest(String selectedConventionId, EProfileViewType profileType, @Nullable Handler handler, boolean profileImageChanged, boolean isGetRequest) {
        mProfileType = profileType;
        sConventionId = selectedConventionId;
        mHandler = handler;
        mProfileImageChanged = profileImageChanged;
        mIsGetRequest = isGetRequest;
        // Registers this instance so that userHasChanged can cancel it if the logged-in user
        // switches mid-request.
        MeaUserManager.getInstance().addUserListener(this);
    }

    @Override
    protected void onPreExecute() {
        // Pending user data is synced before the profile request, but only for a logged-in
        // session.
        if (SessionController.getInstance().isLoggedIn() && GlobalPreferences.getInstance().needUserDataSync()) {
            Log.w(TAG, "start user data sync before profile request");

            UserDataHelper.syncUserData();
        }

        super.onPreExecute();
    }

    @Override
    protected ProfileResponse doInBackground(Profile... params) {
        ProfileResponse ret = null;

        // signal the request start to the handler
        if(mHandler != null){mHandler.sendEmptyMessage(0);
        }

        int status = setup(params[0]);
        // A non-negative status is an HTTP code from setup; each branch below decides both the
        // handler message and whether ret stays null.
        if (status > -1) {
            // For 424, the reply's "message" selects a localized text. A known message becomes a
            // label lookup, and anything else sends the literal "ErrorCallback". The handler gets
            // what 3 twice, first empty and then with obj set, and ret stays null.
            if(status == 424){
                if(mHandler != null){
                    Log.e(TAG, "mResponse.toString():" + mResponse.toString());
                    mHandler.sendEmptyMessage(3);
                    Message msg = new Message();
                    msg.what = 3;
                    try {
                        JSONObject jsonObject = new JSONObject(mResponse.toString());
                        String msgStr = jsonObject.optString("message");
                        String errorCb;
                        switch (msgStr){
                            case "not dictionary attack safe":
                                errorCb = "CallbackNotDictionaryAttackSafe";
                                break;
                            case "password already used":
                                errorCb = "CallbackPasswordALreadyUsed";
                                break;
                            default:
                                errorCb = "ErrorCallback";
                                break;
                        }

                        switch (errorCb){
                            case "CallbackPasswordALreadyUsed":
                                msg.obj = L.get("generalui//label//lbl_already_used_pw");
                                break;
                            case "CallbackNotDictionaryAttackSafe":
                                msg.obj = L.get("generalui//label//lbl_pw_not_allowed");
                                break;
                            default:
                                msg.obj = "ErrorCallback";
                                break;
                        }
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // try to get the ErrorMessage - show it to the user
            }else if (status == 401) {
                // For 401, the handler gets what 2, the body is still parsed, and the inherited
                // m401ErrorMessage is attached. A parse failure is only logged and leaves ret
                // null.
                try {
                    if(mHandler != null){mHandler.sendEmptyMessage(2);} // Login failed - server error
                    ret = mMapper.readValue(mResponse.toString(), ProfileResponse.class);
                    ret.setError(m401ErrorMessage.toString()); // set 401 error message
                }catch (Exception e1) {
                    Log.e(TAG, "401 during user setup request");
                }
            }else if (status == 409) {
                try {
                    // For 409, the handler gets what 3, first empty and then with the localized
                    // "email already exists" text; the body is parsed and m409ErrorMessage is
                    // attached in the same way as for 401.
                    if(mHandler != null){
                        // server error
                        mHandler.sendEmptyMessage(3);
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = L.get("Features//UserProfile//Alert//AlertMessage//alert_msg_email_already_exists");
                        mHandler.sendMessage(msg);
                    }
                    ret = mMapper.readValue(mResponse.toString(), ProfileResponse.class);
                    ret.setError(m409ErrorMessage.toString()); // set 409 error message
                } catch (Exception e1) {
                    Log.e(TAG, "409 during user setup request");
                }
            } else{
                try {
                    // Any other status is treated as a possible success. An empty or missing body
                    // sends what 2 and returns null.
                    if (mResponse != null && !mResponse.toString().isEmpty()) {
                        // A convention GET renames the first "profile" to "userprofile" and wraps
                        // the result in an envelope. For example, {"profile":{"a":1}} becomes
                        // {"status":"success","identifier":"<id>","profile":{"userprofile":{"a":1}}}.
                        if(mProfileType.equals(EProfileViewType.convention) && mIsGetRequest){
                            // Special case in order to parse received data
                            String tempResponse = mResponse.toString().replaceFirst("profile", "userprofile");

                            tempResponse = "{\"status\":\"success\","+ "\"identifier\": "+ "\"" + SessionController.getInstance().getLoginData().getIdentifier() + "\""+","+"\"profile\":" + tempResponse + "}";
                            ret = mMapper.readValue(tempResponse, ProfileResponse.class);
                        }else if(mProfileType.equals(EProfileViewType.profile_global) && mIsGetRequest){
                            // A profile_global GET rewrites the first two occurrences of "profile"
                            // in four steps. For example, {"profile":{"a":1},"d":{"profile":2}}
                            // passes through "temp" and "userprofile", ends as
                            // {"":{"a":1},"d":{"userprofile":2}}, and is then wrapped like the
                            // convention case.
                            String tempResponse = mResponse.toString().replaceFirst("profile", "temp");
                            tempResponse = tempResponse.replaceFirst("profile", "userprofile");
                            tempResponse = tempResponse.replaceFirst("temp", "profile");
                            tempResponse = tempResponse.replaceFirst("profile", "");
                            tempResponse = "{\"status\":\"success\","+ "\"identifier\": "+ "\"" + SessionController.getInstance().getLoginData().getIdentifier() + "\""+","+"\"profile\":" + tempResponse + "}";
                            ret = mMapper.readValue(tempResponse, ProfileResponse.class);
                        }else if(mProfileType.equals(EProfileViewType.convention) || mProfileType.equals(EProfileViewType.profile_convention)) {
                            // This branch covers convention POSTs and every profile_convention
                            // request. The first "profile" is kept and the second becomes
                            // "userprofile", so {"profile":{"profile":{}}} becomes
                            // {"profile":{"userprofile":{}}}; replaceFirst treats "profile" as a
                            // regex, which here matches only the literal word.
                            String tempResponse = mResponse.toString().replaceFirst("profile", "temp");
                            tempResponse = tempResponse.replaceFirst("profile", "userprofile");
                            tempResponse = tempResponse.replaceFirst("temp", "profile");
                            ret = mMapper.readValue(tempResponse, ProfileResponse.class);
                        } else {
                            // Default case
                            ret = mMapper.readValue(mResponse.toString(), ProfileResponse.class);
                        }

                        // An absent or empty status is filled with the HTTP code, so a plain 200
                        // reply yields "200" and passes the check below.
                        if (ret.getStatus() == null || ret.getStatus().isEmpty()) {
                          ret.setStatus(String.valueOf(status));
                        }

                        // Only "success", "200" and "ok" count as success; any other status sends
                        // what 2, and the parsed ret is still returned.
                        if (!ret.getStatus().equals("success") && !ret.getStatus().equals("200") && !ret.getStatus().equals("ok")) {
                            if(mHandler != null){mHandler.sendEmptyMessage(2);} // Login failed - server error
                        } else {
                            Log.d(TAG, mProfileType.toString() + " success");

                            // Check if email has changed --> Show the info to the user
                            if(!mProfileType.equals(EProfileViewType.global)){
                                // For every type except global, the new email is compared with the
                                // one held by the session before login replaces it. Any exception
                                // here or later in the block lands in the catch below and sends
                                // what 2.
                                if(!ret.getProfile().getEmail().equals(SessionController.getInstance().getLoginData().getProfile().getEmail())){
                                    // The Toast is posted through runOnUiThread, so it is shown on
                                    // the UI thread whichever thread runs this method.
                                    Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("features//userprofile//label//lbl_email_change_info"), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }

                            SessionController.getInstance().login(ret);
                            // The database sync reports through callbacks that only log, so its
                            // outcome does not change ret or the handler messages.
                            InternalUserSync.syncDbWithProfile(new InternalUserSync.InternalUserSyncCb() {
                                @Override
                                public void success() {
                                    Log.d(TAG, "profile sync success");
                                }

                                @Override
                                public void failed() {
                                    Log.e(TAG, "profile sync failed");
                                }
                            });

                            // Create entry for user conference in profile table if we have the convention id
                            if(!sConventionId.trim().isEmpty() && !sConventionId.equals("null")){
                                ConventionQueries.getInstance().updateConventionProfileOptionalSettings(ret.getProfile());

                                // Update MainMenuHeader Information
                                if(MainMenuFragment.isMainMenuFragmentInitialized() && MainMenuFragment.checkMenuCreated()){
                                    MainMenuFragment.getInstance().updateProfileInformation();
                                }
                            }

                            // when user set up convention, add default value - only convention user profil
                            if(!sConventionId.trim().isEmpty() && !sConventionId.equals("null") && GlobalPreferences.getInstance().isConventionSync(sConventionId) && ret.getProfile().getBlocks() != null && !ret.getProfile().getBlocks().isEmpty()) {
                                ScheduleHelper.addDefaultToMyPlanner(ret);
                            }

                            if(mHandler != null) {
                                // A message with what 1 is sent only after login, sync start and
                                // the convention updates above.
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                    } else {
                        Log.e(TAG, mProfileType.toString() + " failure");
                        if(mHandler != null){
                            mHandler.sendEmptyMessage(2);
                        }

                        ret = null;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error during user setup request");
                    if(mHandler != null){mHandler.sendEmptyMessage(2);} // Login failed - server error
                }
            }
        } else if(status != -69 && status != 424 && status != 423 && mHandler != null) {
            mHandler.sendEmptyMessage(2);
        }

        return ret;
    }

    /**
     * @param up profile to create or update
     * @return the http status code of the request
     */
    private int setup(Profile up) {
        // Returns the HTTP status from the request helper and leaves the reply body in mResponse
        // for doInBackground.
        int status;
        ArrayList<NameValuePair> postParameters;
        String temp = "";

        // When logged in, temp is "/<identifier>" and becomes a path segment; it is also passed as
        // the helper's last argument on GET requests.
        if(SessionController.getInstance().isLoggedIn()){
            temp = "/" + SessionController.getInstance().getLoginData().getIdentifier();
        }

        mResponse = new StringBuilder();
        postParameters = new ArrayList<>();
        // Parameters depend on the type: global and profile_global send the global fields,
        // convention sends convention fields only when posting, and profile_convention sends both.
        // Any other type leaves the list empty.
        switch(mProfileType){
            case global:
                postParameters = getGlobalParams(up);
                break;
            case convention:
                if(!mIsGetRequest){
                    postParameters = getConventionParams(up);
                }
                break;
            case profile_global:
                postParameters = getProfileParams(up);
                break;
            case profile_convention:
                postParameters = getProfileParams(up);
                postParameters.addAll(getConventionParams(up));
                break;
        }
        Log.d(TAG, "Start profile/setup request");

        if(!mIsGetRequest) {
            // POSTs use the static convention id; for example, user "abc" and convention "12" give
            // .../me/profile/abc/12, and an empty id drops the last segment.
            if(sConventionId != null && !sConventionId.isEmpty()){
                status = mRequestHelper.makePostRequestWithParams("https://conference-cms.example/conference/api/me/profile" + temp + "/" + sConventionId, mResponse, postParameters, "");
            }else{
                status = mRequestHelper.makePostRequestWithParams("https://conference-cms.example/conference/api/me/profile" + temp, mResponse, postParameters, "");
            }
        } else {
            // GETs use the current convention from preferences instead of sConventionId.
            if(GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
                status = mRequestHelper.makeGetRequest("https://conference-cms.example/conference/api/me/profile" + temp, mResponse, temp);
            }else{
                status = mRequestHelper.makeGetRequest("https://conference-cms.example/conference/api/me/profile" + temp + "/" + GlobalPreferences.getInstance().getCurrentConventionString(), mResponse, temp);
            }
        }
        return status;
    }

    private ArrayList<NameValuePair> getGlobalParams(Profile up){
        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        // The password and its confirmation are added together, only when a password is set; the
        // confirmation may itself be null.
        if(up.getPassword() != null){
            postParameters.add(new BasicNameValuePair("password", up.getPassword()));
            postParameters.add(new BasicNameValuePair("password_confirm", up.getPasswordConfirm()));
        }

        // The photo is sent only when the constructor flag says it changed, which avoids
        // re-uploading an unchanged image.
        if(up.getPhoto() != null && mProfileImageChanged){
            postParameters.add(new BasicNameValuePair("person_photo", up.getPhoto()));
        }

        if(up.getLastName() != null){postParameters.add(new BasicNameValuePair("person_lastname", up.getLastName()));}
        if(up.getFirstName() != null){postParameters.add(new BasicNameValuePair("person_firstname", up.getFirstName()));}
        if(up.getCompany() != null){postParameters.add(new BasicNameValuePair("person_company", up.getCompany()));}
        if(up.getPositionCompany() != null){postParameters.add(new BasicNameValuePair("person_position", up.getPositionCompany()));}
        if(up.getEmail() != null){

            // email and token may be sent together, separated by ';'
            if(mProfileType == EProfileViewType.global && up.getEmail().contains(";")){
                String [] tokenMail = up.getEmail().split(";");
                postParameters.add(new BasicNameValuePair("person_email", tokenMail[0]));
                postParameters.add(new BasicNameValuePair("token", tokenMail[1]));
            }else{
                postParameters.add(new BasicNameValuePair("person_email", up.getEmail()));
            }
        }

        if(up.getMemberCity() != null){postParameters.add(new BasicNameValuePair("person_city", up.getMemberCity()));}
        if(up.getTitle() != null){postParameters.add(new BasicNameValuePair("person_title", up.getTitle()));}
        if(up.getMemberDesc() != null){postParameters.add(new BasicNameValuePair("person_desc", up.getMemberDesc()));}

        return postParameters;
    }

    private ArrayList<NameValuePair> getConventionParams(Profile up){
        ArrayList<NameValuePair> postParameters = new ArrayList<>();
        // Each convention field is included only when its feature flag in GlobalPreferences is
        // enabled.
        if(GlobalPreferences.getInstance().getUserProfileEmailEnabled()) {
            postParameters.add(new BasicNameValuePair("person_email_flag", up.getEmailFlag()));
        }
        if(GlobalPreferences.getInstance().getChatEnabled()){
          postParameters.add(new BasicNameValuePair("person_chat", up.getChat()));
        }
        // Tags are sent only when both lists are non-null and non-empty, each joined by
        // Utils.listToString.
        if(GlobalPreferences.getInstance().getMatchmakingEnabled() && (up.getHasTags() != null && up.getSearchTags() != null) && (!up.getHasTags().isEmpty() && !up.getSearchTags().isEmpty())){
          postParameters.add(new BasicNameValuePair("has_tags",  Utils.listToString(up.getHasTags())));
          postParameters.add(new BasicNameValuePair("search_tags",  Utils.listToString(up.getSearchTags())));
        }

        return postParameters;
    }

    private ArrayList<NameValuePair> getProfileParams(Profile up){
        // Builds a fresh list, so profile_convention can append convention parameters without
        // changing the list that getGlobalParams returns.
        ArrayList<NameValuePair> postParameters = new ArrayList<>();

        // Get global profile params
        postParameters.addAll(getGlobalParams(up));

        return postParameters;
    }

    /**
     * This request does not react to profile or group updates; only a user switch is handled.
     */
    @Override
    public void profileUpdated() {

    }

    @Override
    public void profileGroupsUpdated() {

    }

    @Override
    public void userHasChanged(@NonNull String oldUser, @NonNull String newUser) {
        // A user switch cancels the request with false, so work that is already running is not
        // interrupted.
        cancel(false);
    }
}
