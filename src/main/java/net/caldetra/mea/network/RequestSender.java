/*
 * Wraps backend calls made through RequestHelper: each method builds a relative path, picks a
 * login value and sends the request. The login value is the session identifier, the device UUID
 * from GlobalPreferences, an empty string or null, depending on the method. On HTTP 200 the body
 * is either parsed here or handed raw to one of the database stores (offline, convention,
 * configuration, persons, feeds). Most methods report their outcome as a string: "-1" by default,
 * "0" or an id on success, tags such as "404Handling" for known failures, and "-69" when
 * RequestHelper returns that code. The constructor registers an inner callback with RequestHelper.
 * When that callback fires, it forwards the event type and task params set on this object to the
 * NetworkController callback, so both should be set before a request starts.
 */
package net.caldetra.mea.network;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.ConfigurationData;
import net.caldetra.mea.database.ConventionData;
import net.caldetra.mea.database.DocumentsData;
import net.caldetra.mea.database.FeedData;
import net.caldetra.mea.database.OfflineData;
import net.caldetra.mea.database.PersonData;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.model.RequestMapperObjects.VersionEntity;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSender {
    /**
     * Tag passed to every Log call in this class.
     */
    private static final String TAG = RequestSender.class.getSimpleName();
    private GlobalPreferences mGlobalPreferences;
    private String mCurrentConvention;
    private ConfigurationData mConfigurationData;
    private OfflineData mOfflineData;
    private ConventionData mConventionData;
    private PersonData mPersonData;
    private FeedData mFeedData;
    private DocumentsData mDocumentsData;
    /**
     * Volatile so that a value written by the caller is visible to the thread that runs the
     * interruption callback and reads it.
     */
    private volatile EEventType mEventType;
    private volatile Object mTaskParams;
    /**
     * Field initializers run before the constructor body, so this object already exists when the
     * constructor registers it with mRequestHelper.
     */
    private volatile RequestHelper.iInterruptionCb mInterruptionCb = new RequestHelper.iInterruptionCb() {
        @Override
        public void interrupted() {
            Log.w(TAG,"iInterruptionCb");
            Log.e(TAG,"mThreadInterruptionCb " + String.valueOf(mThreadInterruptionCb));
            Log.e(TAG,"mEventType " + String.valueOf(mEventType));
            // Forwards only when an outer callback and an event type are both set; mTaskParams may
            // still be null and is passed on as is.
            if(mThreadInterruptionCb != null && mEventType != null)
                mThreadInterruptionCb.interrupted(mEventType,mTaskParams);

        }
    };

    private RequestHelper mRequestHelper;
    private volatile NetworkController.iThreadInterruptionCb mThreadInterruptionCb;

    /**
     * Every request in this class goes through the single RequestHelper created here, so
     * interruption reporting covers all of them.
     */
    public RequestSender() {
        mGlobalPreferences = GlobalPreferences.getInstance();
        mConfigurationData = new ConfigurationData();
        mOfflineData = new OfflineData();
        mConventionData = new ConventionData();
        mPersonData = new PersonData();
        mFeedData = new FeedData();
        mDocumentsData = new DocumentsData();
        mRequestHelper = new RequestHelper();
        // RequestHelper receives the callback object itself, so later changes to mEventType or
        // mTaskParams are seen when it fires without registering it again.
        mRequestHelper.setInterruptionCb(mInterruptionCb);
    }

    public RequestHelper getRequestHelper() {
        return mRequestHelper;
    }

    /**
     * Synchronized with setInterruptionCb; the volatile field makes the new value visible to the
     * callback thread.
     */
    public synchronized void setEventType(EEventType mEventType) {
        this.mEventType = mEventType;
    }

    public EEventType getmEventType() {
        return mEventType;
    }

    public Object getmTaskParams() {
        return mTaskParams;
    }

    public synchronized void setInterruptionCb( NetworkController.iThreadInterruptionCb mThreadInterruptionCb) {
        this.mThreadInterruptionCb = mThreadInterruptionCb;
    }

    /**
     * Varargs arrive as an Object[], so the array itself is stored: setTaskParams(5L) leaves a
     * one-element array, not a Long, and that array is what the interruption callback forwards.
     */
    public void setTaskParams(Object... mTaskParams) {
        this.mTaskParams = mTaskParams;
    }

    /**
     * Clears only this class's field; the object already handed to mRequestHelper in the
     * constructor is not re-registered by this call.
     */
    public void releaseInterruptionCb() {
        this.mInterruptionCb = null;
    }

    // * Client commands 

    // Get the versions of all elements (offlineData, persons, configuration, app)
    public VersionEntity getVersions(Long currentConvention) {
        // If a 200 body cannot be parsed (bad JSON, or no "app" object), the catch leaves this
        // null, so callers must handle a null return as well as an error entity.
        VersionEntity result = null;
        StringBuilder jsonResponseCode = new StringBuilder();
        String requestUrl;
        int responseCode;
        // A login is sent only for convention requests made while logged in; the global version
        // request goes out with a null login.
        String login = null;
        requestUrl = "/version";


        if (SessionController.getInstance().isLoggedIn()) {
            if (currentConvention != null) {
                login = SessionController.getInstance().getLoginData().getIdentifier();
            }
        }

        // Builds "/version" or, for example, "/version/42" when currentConvention is 42.
        if (currentConvention != null) {
            requestUrl += "/" + currentConvention;
        }

        responseCode = mRequestHelper.sendRequest(requestUrl, jsonResponseCode, login);

        if (responseCode == 200) {
            try{
                // getJSONObject throws if "app" is missing, which ends parsing with result still
                // null.
                JSONObject appJson = new JSONObject(jsonResponseCode.toString()).getJSONObject("app");
                JSONObject jsonobject = new JSONObject(jsonResponseCode.toString());
                // Missing version keys fall back to -1 through optInt. A timestamp is kept only if
                // its key exists, is not JSON null, and its text is neither empty nor "null":
                // {"chat_unix_ts":"null"} gives null, {"chat_unix_ts":12345} gives 12345L.
                result = new VersionEntity(currentConvention != null ?
                        VersionEntity.eVersionsType.eConvention : VersionEntity.eVersionsType.eGlobal,
                        jsonobject.optInt("version_persons", -1),
                        jsonobject.optInt("version_offline",-1),
                        jsonobject.optInt("version_config",-1),
                        appJson.optString("android_version",""),
                        appJson.optString("android_link",""),
                        (jsonobject.has("chat_unix_ts") &&
                                !jsonobject.isNull("chat_unix_ts") &&
                                !jsonobject.optString("chat_unix_ts").isEmpty() &&
                                !jsonobject.optString("chat_unix_ts").equals("null") ) ?
                                jsonobject.optLong("chat_unix_ts") : null,
                        (jsonobject.has("user_data_unix_ts") && !jsonobject.isNull("user_data_unix_ts") &&
                                !jsonobject.optString("user_data_unix_ts").isEmpty() &&
                                !jsonobject.optString("user_data_unix_ts").equals("null") ) ?
                                jsonobject.optLong("user_data_unix_ts") : null);
            }catch (Exception e){}
        }
        else{
            // On any non-200 code, callers still get an entity of the matching type with -1
            // versions, empty app fields, null timestamps and the HTTP code as its error code.
            result = new VersionEntity(currentConvention != null ?
                    VersionEntity.eVersionsType.eConvention : VersionEntity.eVersionsType.eGlobal,
                    -1,-1,-1,
                    "","", null, null);
            result.setErrorCode(responseCode);
        }
        return result;
    }

    // Get the versions of offlineData
    public String getDataVersion(Long currentOfflineId) {
        // Also returned unchanged when currentOfflineId is null, because then no request is sent.
        String result = "-1";
        String login = null;
        int responseCode;
        if (SessionController.getInstance().isLoggedIn()) {
            login = SessionController.getInstance().getLoginData().getIdentifier();
        }
        if (currentOfflineId != null) {
            StringBuilder jsonResponseCode = new StringBuilder();
            responseCode = mRequestHelper.sendRequest("/version/" + currentOfflineId, jsonResponseCode,login );
            if(responseCode==200){
                try{
                    JSONObject jsonobject = new JSONObject(jsonResponseCode.toString());
                    // getInt throws when "version_offline" is absent; the catch keeps "-1".
                    result = Integer.toString(jsonobject.getInt("version_offline"));
                }catch (Exception e){}
            }
            else{
                // Maps known HTTP failures to the tags the caller branches on; any other non-200
                // code leaves "-1".
                if(responseCode==404){
                    result="404Handling";
                }else if(responseCode==403){
                    result="403HandlingDataVersion";
                }
            }

            // -69 matches none of the codes above, so without this check it would be reported as
            // "-1".
            if(responseCode== -69)
                result = String.valueOf(-69);
        }
        return result;
    }

    // Get the versions of given definition
    public String getVersion(String definition, Long currentOfflineId) {
        String result = "-1";
        String login = null;
        // Unlike getDataVersion, the identifier is used whenever login data exists, without
        // checking isLoggedIn.
        if(SessionController.getInstance().getLoginData()!= null) login = SessionController.getInstance().getLoginData().getIdentifier();
        int responseCode = 200;
        StringBuilder jsonResponseCode = new StringBuilder();
        // The global request sends an empty string as login, while the convention request sends
        // the identifier or null.
        if(currentOfflineId == null)
                responseCode = mRequestHelper.sendRequest("/version", jsonResponseCode,"" );
        else
            responseCode = mRequestHelper.sendRequest("/version/"+currentOfflineId,jsonResponseCode, login);
        if(responseCode==200){
            try{
                // "version_app" reads the "app" object and stores its link and version in
                // GlobalPreferences, but only when both keys are present; otherwise the result
                // stays "-1".
                if (definition.equals("version_app")) {
                    JSONObject appJson = new JSONObject(jsonResponseCode.toString()).getJSONObject("app");
                    if (appJson.has("android_link") && appJson.has("android_version")) {
                        mGlobalPreferences.setAppLink(appJson.optString("android_link",""));
                        result = appJson.optString("android_version","");
                        mGlobalPreferences.setAppVersion(result);
                    }
                } else {
                    // Any other definition is read as an integer key of the top-level object:
                    // "version_config" with value 7 returns "7", and a missing key keeps "-1".
                    JSONObject jsonobject = new JSONObject(jsonResponseCode.toString());
                    result = Integer.toString(jsonobject.getInt(definition));
                }
            }catch (Exception e){}
        }
        else if(currentOfflineId != null){
            // Failure tags are produced only for convention requests; a failed global request
            // always returns "-1".
            if(responseCode==404){
                result="404Handling";
            }else if (responseCode==403){
                result="403HandlingVersion";
            }
            if(responseCode== -69)
                result = String.valueOf(-69);
        }

        return  result;
    }

    // Download the configuration pictures
    public String downloadConfigurationPictures(Long id){
        // Always returns the stringified result of ImageLoader.downloadPictures; the initial "-1"
        // is overwritten on every path.
        Log.d(TAG,"Download Configuration Pictures");
        String currentOfflineId = String.valueOf(id);
        if(currentOfflineId.equals("null"));
        String result = "-1";
        ArrayList<String> destinationPathsUrl = new ArrayList<>();
        ArrayList<String> destinationPathsFilename = new ArrayList<>();
        // Preferences use the literal string "null" to mean no image URL is stored.
        if(!mGlobalPreferences.getSplashscreenImage().equals("null")){
            destinationPathsUrl.add(mGlobalPreferences.getSplashscreenImage());
            // The file name is the URL's hashCode in decimal, so it can be negative: a hash of
            // -12345 is saved as "-12345".
            destinationPathsFilename.add(""+mGlobalPreferences.getSplashscreenImage().hashCode());
        }
        // The start-screen image is fetched only while no current convention is selected.
        if(!mGlobalPreferences.getStartscreenImage().equals("null") && mGlobalPreferences.getCurrentConventionString().isEmpty()){
            destinationPathsUrl.add(mGlobalPreferences.getStartscreenImage());
            destinationPathsFilename.add(""+mGlobalPreferences.getStartscreenImage().hashCode());
        }
        // The URL and file-name lists are filled in step, so index i of one array belongs to index
        // i of the other.
        String[] destinationPathsFilenameString = destinationPathsFilename.toArray(new String[destinationPathsFilename.size()]);
        String[] destinationPathsUrlString = destinationPathsUrl.toArray(new String[destinationPathsUrl.size()]);
        // Files land under AppSettings.rootDir + "/GenericContent"; an empty array pair is passed
        // when neither image is set.
        int downloadFailed = ImageLoader.downloadPictures(AppSettings.rootDir + "/GenericContent", destinationPathsUrlString, destinationPathsFilenameString);
        result = Integer.toString(downloadFailed);
        Log.d(TAG,"Configuration Pictures Failed: "+result);
        return result;
    }

    public String downloadSingleDocument(String imageUrl, NetworkController.iCancel mCallback,AsyncTask self){
        String result = "-1";
        String argument = "";
        try {
            // The hash is taken before the session query is appended, so the cached file name
            // depends only on the bare document URL.
            int hashcode = imageUrl.hashCode();
            // The session is sent as a query parameter: the identifier when logged in, otherwise
            // the device UUID.
            argument += "?session=";
            if(SessionController.getInstance().isLoggedIn()){
                argument += SessionController.getInstance().getLoginData().getIdentifier();
            }
            else{
                argument += GlobalPreferences.getInstance().getUUID();
            }
            imageUrl += argument;
            // Saves to CachedDocuments/<hash>.pdf; mCallback and the AsyncTask are passed through
            // to the downloader.
            boolean imageWasDownloaded = ImageLoader.downloadAndSaveFile(imageUrl, AppSettings.rootDir + "/CachedDocuments/" + hashcode+".pdf",mCallback,self);
            if (imageWasDownloaded)
                result = imageUrl;
        }catch (Exception e){}
        // Strips the appended query again: "/docs/a.pdf" with session "abc" was fetched as
        // "/docs/a.pdf?session=abc" and is returned as "/docs/a.pdf". A "-1" result is not
        // changed.
        result = result.replace(argument, "");
        return result;
    }

    // Get offlineData
    public String getOfflineData(Long currentOfflineId) {
        // Stays "-1" when the id is null (no request) or when the server answers with anything
        // other than 200, 404 or -69.
        String result = "-1";
        StringBuilder jsonResponseCode = new StringBuilder();
        if (currentOfflineId != null) {
            // An empty string, not null, is sent as login when no one is logged in.
            String login = "";
            if (SessionController.getInstance().isLoggedIn()) {
                login = SessionController.getInstance().getLoginData().getIdentifier();
            }
            int responseCode = mRequestHelper.sendRequest("/offline/" + currentOfflineId, jsonResponseCode, login);;
            if (responseCode == 200) {
                // The raw body is stored keyed by the offline id; "0" means only that this method
                // ran, not what insertOfflineData did with the body.
                mOfflineData.insertOfflineData(jsonResponseCode.toString(), currentOfflineId);
                result = "0";
            } else if (responseCode == 404) {
                result = "404Handling";
            }
            if(responseCode==-69)
                result = String.valueOf(-69);
        }
        return result;
    }

    // Get Convention
    public String getConvention() {
        // "1" or "0" reflects the boolean from insertConventionData after a 200; every other
        // response code gives "-1", with no 404 tag.
        String result = "-1";
        StringBuilder jsonResponseCode = new StringBuilder();
        String login = "";
        if (SessionController.getInstance().isLoggedIn()) {
            login = SessionController.getInstance().getLoginData().getIdentifier();
        }
        int responseCode = mRequestHelper.sendRequest("/convention", jsonResponseCode, login);
        if (responseCode == 200) {
            if (mConventionData.insertConventionData(jsonResponseCode.toString()))
                result = "1";
            else
                result = "0";
        }
        return result;
    }

    // Get Configuration
    public String getConfiguration(Long currentOfflineId) {
        String result = "-1";
        StringBuilder jsonResponseCode = new StringBuilder();
        // Without an id the global configuration is fetched with a null login and stored under the
        // empty key "".
        if(currentOfflineId==null) {
            int responseCode;
            responseCode = mRequestHelper.sendRequest("/configuration", jsonResponseCode, null);
            if (responseCode == 200) {
                mConfigurationData.insertConfiguration(jsonResponseCode.toString(),"");
                result = "0";
            }
        }else {
            String login = "";
            if (SessionController.getInstance().isLoggedIn()) {
                login = SessionController.getInstance().getLoginData().getIdentifier();
            }
            int responseCode;
            responseCode = mRequestHelper.sendRequest("/configuration/" + currentOfflineId, jsonResponseCode, login);
            if (responseCode == 200) {
                // The convention configuration is stored under the id as a string, for example
                // "42".
                mConfigurationData.insertConfiguration(jsonResponseCode.toString(), String.valueOf(currentOfflineId));
                // Days, menu and dashboard are extracted only when GlobalPreferences has a current
                // convention string.
                if (!mGlobalPreferences.getCurrentConventionString().isEmpty()) {
                    mConfigurationData.insertDaysFromConfiguration(jsonResponseCode.toString(), currentOfflineId);
                    mConfigurationData.insertMenuFromConfiguration(jsonResponseCode.toString(), currentOfflineId);
                    mConfigurationData.insertDashboard(jsonResponseCode.toString(),currentOfflineId);
                }
                result = "0";
            } else if (responseCode == 404) {
                result = "404Handling";
            }
            if(responseCode==-69)
                result = String.valueOf(-69);
        }
        return result;
    }

    public String getPersons(Long currentOfflineId) {
        StringBuilder response_code = new StringBuilder();
        int responseCode;
        String result = "-1";

        if(currentOfflineId != null) {
            SessionController currentSession = SessionController.getInstance();

            // Falls back to the device UUID, so a login value is always sent.
            String login;
            if (currentSession.isLoggedIn()) {
                login = currentSession.getLoginData().getIdentifier();
            } else {
                login = GlobalPreferences.getInstance().getUUID();
            }

            PersonQueries query = new PersonQueries();
            // An empty timestamp means no earlier sync was recorded, which triggers a full fetch.
            String resource = query.getTimestampOfLastSyncPersonList(currentOfflineId);


            if (resource.isEmpty()) {
                responseCode = mRequestHelper.sendRequest("/native-persons/" + currentOfflineId, response_code, login);
            } else {
                // For an incremental sync the timestamp is appended to the login value: login
                // "abc" and timestamp "17" give "abc/17".
                responseCode = mRequestHelper.sendRequest("/native-persons/" + currentOfflineId, response_code, (login + "/" + resource));
            }

            if (responseCode == 200) {
                // insertPersons is told whether the list was fetched with a logged-in session.
                mPersonData.insertPersons(response_code.toString(), currentSession.isLoggedIn(), currentOfflineId);
                result = "0";
            } else if (responseCode == 404) {
                result = "404Handling";
            } else if (responseCode == 403) {
                result = "403Handling";
            }

            if (responseCode == -69)
                result = String.valueOf(-69);
        }
        return result;
    }

    // Get Weather
    public String getWeather(Long currentOfflineId) {
        // The id is not checked for null; string concatenation would then request "/weather/null".
        String result = "-1";
        String login = "";
        if (SessionController.getInstance().isLoggedIn()) {
            login = SessionController.getInstance().getLoginData().getIdentifier();
        }
        StringBuilder jsonResponseCode = new StringBuilder();
        int responseCode = mRequestHelper.sendRequest("/weather/" + currentOfflineId, jsonResponseCode, login);
        if (responseCode == 200) {
            // A 200 body is stored as the weather feed for this id.
            mFeedData.insertWeatherFeed(jsonResponseCode.toString(), currentOfflineId);
            result = "0";
        }else if(responseCode == 404){
            result = "404Handling";
        }
        return result;
    }

    // Get wall of idea posts feed
    public String getWOIPostFeed(long woiPostFeedId, Long currentWOIId) {
        String result = "-1";
        StringBuilder response_code = new StringBuilder();
        String login;
        SessionController currentSession = SessionController.getInstance();
        if(currentSession.isLoggedIn()){
            login = currentSession.getLoginData().getIdentifier();
        }
        else{
            // Anonymous users are identified by the device UUID, which is placed in the path.
            login = GlobalPreferences.getInstance().getUUID();
        }
        // The login goes in the path, for example "/wall-of-ideas/3/abc/12", so null is passed as
        // the separate login argument.
        String request = "/wall-of-ideas/" + currentWOIId + "/" + login + "/" + Long.toString(woiPostFeedId);
        int responseCode = mRequestHelper.sendRequest(request, response_code,null);

        if (responseCode == 200) {
            mFeedData.insertWOIPostFeed(response_code.toString(), woiPostFeedId, currentWOIId);
            // Success returns the requested feed id, so feed 12 gives "12" rather than "0".
            result = String.valueOf(woiPostFeedId);
        } else if (responseCode == 404) {
            result = "404Handling";
        }
        return result;
    }

    public String postQuestion(String questioner, String question, int event_id, Long currentEvent){
        String result = "-1";
        StringBuilder response_code = new StringBuilder();
        // Jackson is used only to read the ranking profile from a successful response.
        ObjectMapper mapper = new ObjectMapper();
        String login = "" ;
        if (SessionController.getInstance().isLoggedIn()){
            login = SessionController.getInstance().getLoginData().getIdentifier();
        }

        // If a put throws, the catch is empty and whatever keys were already added are still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("id", event_id);
            json.put("questioner", questioner);
            json.put("question",question);

            Log.d(TAG, json.toString(1));
        } catch (JSONException e) {
        }
        // Posts the question to the event path with the identifier, or with "" when not logged in.
        int responseCode = mRequestHelper.sendPostRequest("/eventquestion/"+currentEvent,response_code,json.toString(),login);

        if(responseCode == 200){
            Log.d(TAG,response_code.toString());
            // The response carries a ranking profile only for logged-in users with ranking
            // enabled; it is then passed to GamificationController.
            if(SessionController.getInstance().isLoggedIn()){
                if(GlobalPreferences.getInstance().isRankingEnabled()){
                    try {
                        RankingProfileEntity objectProfile = mapper.readValue(response_code.toString(),RankingProfileEntity.class);
                        GamificationController.handleRankingProfile(objectProfile.getSelfInstance());
                    } catch (IOException e) {
                        // A profile that cannot be parsed is only logged; the request still counts
                        // as successful and returns "0".
                        e.printStackTrace();
                    }
                }
            }
            result = "0";
        }else if(responseCode == 404){
            result = "404Handling";
        }
        else if(responseCode==409){
            result = "409QuestionHandling";
        }
        return result;
    }

    public String postRating(int event_id, int rating,Long currentEvent){
        String result = "-1";
        StringBuilder response_code = new StringBuilder();
        int responseCode;
        ObjectMapper mapper = new ObjectMapper();
        String login;
        if (SessionController.getInstance().isLoggedIn()){
            login = SessionController.getInstance().getLoginData().getIdentifier();
        }
        else {
            // Unlike postQuestion, anonymous ratings are sent with the device UUID as login.
            login = GlobalPreferences.getInstance().getUUID();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("event",event_id);
            json.put("rating",rating);

            Log.d(TAG, json.toString(1));
        } catch (JSONException e) {
        }
        // With an event id the rating goes to "/eventrating/<id>"; without one, to "/eventrating".
        if(currentEvent != null) {
            responseCode = mRequestHelper.sendPostRequest("/eventrating/"+currentEvent, response_code, json.toString(), login);
        }else{
            responseCode = mRequestHelper.sendPostRequest("/eventrating", response_code, json.toString(), login);
        }

        if(responseCode == 200){
            Log.d(TAG,response_code.toString());
            if(SessionController.getInstance().isLoggedIn()){
                if(GlobalPreferences.getInstance().isRankingEnabled()){
                    try {
                        // Ranking handling matches postQuestion: applied only for logged-in users
                        // with ranking enabled, and a parse failure still returns "0".
                        RankingProfileEntity objectProfile = mapper.readValue(response_code.toString(),RankingProfileEntity.class);
                        GamificationController.handleRankingProfile(objectProfile.getSelfInstance());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            result = "0";
        }else if(responseCode == 404){
            result = "404Handling";
        }
        return result;
    }
    /**
     * Checks a token and returns "type/token/person_email" on success, "0" if the email field is
     * missing, or "<code>TokenHandling" on failure.
     */
    public String validateToken(String token, String type){
        StringBuilder response_code = new StringBuilder();
        JSONObject json = new JSONObject();
        String sUser = "";
        String sResult = "";
        try {
            json.put("token",token);
            json.put("type",type);
        } catch (JSONException e) {}
        int responseCode;
        // Uses makePostRequest with an absolute URL instead of the relative paths sent through
        // sendPostRequest, and an empty login.
        responseCode = mRequestHelper.makePostRequest("https://events-backend.example/conference/api/token",response_code,json.toString(),"");
        if(responseCode == 200){
            // Placeholder that stays in place if the body lacks "person_email", because getString
            // throws and the catch is empty.
            sResult = "0";
            try{
                JSONObject jsonobject = new JSONObject(String.valueOf(response_code));
                sUser = jsonobject.getString("person_email");
                sResult = type + "/"+token+"/"+sUser;
            }catch (JSONException e){}
        }else{
            // The HTTP code becomes part of the tag: a 401 response returns "401TokenHandling".
            sResult=responseCode+"TokenHandling";
        }
        return sResult;
    }

}
