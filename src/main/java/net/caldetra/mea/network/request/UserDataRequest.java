/*
 * Synchronises the logged-in user's personal data for the current convention with the backend: a
 * GET fetches it, and a POST uploads local changes. Callers pass one ParamsContainer whose request
 * type picks the branch. For POST, its list of ParamsDataContainer objects is turned into one JSON
 * object keyed by data type. On HTTP 200 in either branch, the reply is mapped through
 * UserDataMapper, SyncData, NoteData and QuizData and handed to the query class for each kind of
 * data. onPostExecute then clears the user-data sync state in GlobalPreferences and refreshes the
 * main menu counters.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.ExhibitorQueries;
import net.caldetra.mea.database.customQueries.LocationsQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.NoteQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.database.customQueries.QuizQueries;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so callers use a subclass; the Integer result is the HTTP status produced by
 * doInBackground, or a negative code when no call was made.
 */
public abstract class UserDataRequest extends BaseRequest<UserDataRequest.ParamsContainer, Void, Integer> {
    private static final String TAG = UserDataRequest.class.getSimpleName();

    /**
     * All three arguments are forwarded unchanged to BaseRequest together with a fixed 0.5f.
     */
    public UserDataRequest(@NonNull eIndicator indicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime) {
        super(indicator, indicatorText, ignoreMinTime, 0.5f);
    }

    /**
     * Returns -100 without network, and -1 when the preconditions fail or the request type is
     * DELETE or PUT. Otherwise it returns the status the request helper reports; the local
     * database is updated only for 200.
     */
    @Override
    protected Integer doInBackground(@NonNull ParamsContainer... params) {

        // Checked before anything else, so an offline device gets -100 rather than the -1 used for
        // every other skipped case.
        if (!MeaConnectionManager.getInstance().isNetworkConnected()) {
            Log.e(TAG, "no inet for you");
            return -100;
        }

        int httpStatus = -1;

        // Nothing is sent without a container, a login or a selected convention, because the URL
        // needs the convention string and both branches send the login identifier; each such case
        // returns -1.
        if (params.length == 0 || (params.length > 0 && params[0] == null) || !SessionController.getInstance().isLoggedIn() || GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            return httpStatus;
        }

        // The convention string is the last path segment; for example, convention 42 gives
        // .../user-data/42.
        String url = "https://backend.example/conference/api/user-data/" + GlobalPreferences.getInstance().getCurrentConventionString();
        StringBuilder responseString = new StringBuilder();
        // Only used after a 200 reply, to read the response body into UserDataMapper.
        ObjectMapper objRequest = new ObjectMapper();
        // Holds the JSON key for the data type being serialised; each container in the loop below
        // overwrites it.
        String identifierSymbol = "";

        // Only GET and POST make a call; DELETE and PUT leave httpStatus at -1, so the parsing
        // block below is skipped.
        switch (params[0].getRequestType()) {
            case GET:
                httpStatus = mRequestHelper.makeGetRequest(url, responseString, SessionController.getInstance().getLoginData().getIdentifier());
                break;
            case POST:
                // A POST without a data list sends nothing and returns -1.
                if (params[0].getParams() == null) {
                    return -1;
                }
                //post all data containers as payload
                JSONObject jsonPayload = new JSONObject();

                // Each container becomes one array under its own key. For example, a blocks
                // container holding {7: add} adds "blocks": [{"block_id": "7", "action": "add"}].
                // A second container of the same type replaces the earlier array, because
                // JSONObject.put overwrites an existing key.
                for (ParamsDataContainer currentParam : params[0].getParams()) {
                    JSONArray jsonAry = new JSONArray();

                    try {
                        // Keys for blocks, exhibitors, news and persons are written through
                        // toString(), so a key's string form must be the id. The action is the
                        // enum name, add or remove.
                        switch (currentParam.getDataType()) {
                            case blocks:
                                identifierSymbol = "blocks";
                                // Entries come out in HashMap iteration order, not in the order
                                // they were added.
                                Set<Map.Entry<Object, eActionType>> hasmapSet = currentParam.getData().entrySet();
                                for (Map.Entry<Object, eActionType> currentObject : hasmapSet ) {
                                    JSONObject json = new JSONObject();
                                    json.put("block_id", currentObject.getKey().toString());
                                    json.put("action", currentObject.getValue().toString());
                                    jsonAry.put(json);
                                }
                                break;
                            case exhibitor:
                                identifierSymbol = "exhibitor_favorites";
                                hasmapSet = currentParam.getData().entrySet();
                                for (Map.Entry<Object, eActionType> currentObject : hasmapSet) {
                                    JSONObject json = new JSONObject();
                                    json.put("exhibitor_id", currentObject.getKey().toString());
                                    json.put("action", currentObject.getValue().toString());
                                    jsonAry.put(json);
                                }
                                break;
                            case news:
                                identifierSymbol = "news_favorites";
                                hasmapSet = currentParam.getData().entrySet();
                                for (Map.Entry<Object, eActionType> currentObject : hasmapSet) {
                                    JSONObject json = new JSONObject();
                                    json.put("news_id", currentObject.getKey().toString());
                                    json.put("action", currentObject.getValue().toString());
                                    jsonAry.put(json);
                                }
                                break;
                            case person:
                                identifierSymbol = "person_favorites";
                                hasmapSet = currentParam.getData().entrySet();
                                for (Map.Entry<Object, eActionType> currentObject : hasmapSet ) {
                                    JSONObject json = new JSONObject();
                                    json.put("person_id", currentObject.getKey().toString());
                                    json.put("action", currentObject.getValue().toString());
                                    jsonAry.put(json);
                                }
                                break;
                            case notes:
                                identifierSymbol = "notes";
                                hasmapSet = currentParam.getData().entrySet();
                                for (Map.Entry<Object, eActionType> currentObject : hasmapSet ) {
                                    JSONObject json = new JSONObject();
                                    // Notes need Note objects as keys; any other key type throws
                                    // ClassCastException, which the JSONException handler below
                                    // does not catch.
                                    Note currentNote = (Note) currentObject.getKey();

                                    json.put("event_id", currentNote.getEvent_id());
                                    json.put("modified_unix_ts", currentNote.getModifiedUnixTS());
                                    json.put("text", currentNote.getText());
                                    json.put("action", currentObject.getValue().toString());
                                    jsonAry.put(json);
                                }
                                break;
                            case readNews:
                                identifierSymbol = "read_news";
                                hasmapSet = currentParam.getData().entrySet();

                                // Read news are sent as a flat array of the keys themselves,
                                // without an action; the eActionType value of each entry is not
                                // used.
                                for (Map.Entry<Object, eActionType> currentObject : hasmapSet) {
                                    JSONArray tempAry = new JSONArray();
                                    tempAry.put(currentObject.getKey());
                                    jsonAry.put(currentObject.getKey());
                                }
                                break;
                            default:
                                break;
                        }

                    } catch (JSONException e) {
                        // A JSON error ends this container's array early, but the payload put
                        // below still runs, so the key receives the entries added before the
                        // error.
                        Log.e(TAG, "error while creating json payload");
                    }
                    try {
                        //make the whole thing to the payload
                        jsonPayload.put(identifierSymbol, jsonAry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Log.e(TAG, "posting user data");
                // The finished payload is posted with the login identifier; the reply is parsed by
                // the same block as a GET reply.
                httpStatus = mRequestHelper.makePostRequestWithJsonObj(url,responseString, jsonPayload, SessionController.getInstance().getLoginData().getIdentifier());

            case DELETE:
                break;
            case PUT:
                break;
            default:
                break;
        }

        // Only a 200 reply touches local data; any other status is returned unchanged.
        if (httpStatus == 200) {
            try {
                // The mapper classes ignore unknown properties, so extra fields from the server do
                // not fail the parse.
                UserDataMapper mappedReponse = objRequest.readValue(responseString.toString(), new TypeReference<UserDataMapper>(){});

                // The ranking profile is optional in the reply and is applied only while ranking
                // is enabled.
                if (mappedReponse.getRankingProfileEntity() != null) {
                    if (GlobalPreferences.getInstance().isRankingEnabled()) {
                        GamificationController.handleRankingProfile(mappedReponse.getRankingProfileEntity());
                    }
                }

                //sync the blocks (extract from queries)
                BlockQueries.getInstance().updateMyPlanner(mappedReponse.getSyncData().getBlocks(), mappedReponse.getConvention_id());

                //sync the exhibitors (extract from queries)
                ExhibitorQueries.getsInstance().updateMyExhibitor(mappedReponse.getSyncData().getExhibitors(), mappedReponse.getConvention_id());

                //sync the news (extract from queries)
                NewsQueries.getInstance().updateMyNewsFavs(mappedReponse.getSyncData().getNews(), mappedReponse.getConvention_id());

                //sync the read news (extract from queries)
                NewsQueries.getInstance().markNewsAsRead(mappedReponse.getSyncData().getReadNews(), mappedReponse.getConvention_id());

                //sync the persons (extract from queries)
                new PersonQueries().updateMyPersonFavs(mappedReponse.getSyncData().getPersons());

                //sync notes
                NoteQueries.getInstance().updateMyNotes(mappedReponse.getSyncData().getNotes(), mappedReponse.getConvention_id());

                //sync locations
                LocationsQueries.getInstance().updateMyLocationVisits(mappedReponse.getSyncData().getLocationVisits(), mappedReponse.getConvention_id());

                // Quiz data is applied without a convention id, as person favourites are above.
                QuizQueries.getInstance().updateQuizUserdata(mappedReponse.getSyncData().getQuiz());

                // Stored last, so if any sync step above throws, the catch skips this and the
                // stored timestamp is not advanced; setUnixTS has already scaled the value by
                // 1000.
                GlobalPreferences.getInstance().setUserDataTimestamp(mappedReponse.getUnixTS(), mappedReponse.getConvention_id());

            } catch (Exception e) {
                // Parse and sync errors are only logged; httpStatus stays 200, so callers see
                // success even when local data was only partly updated.
                Log.e(TAG, "error while extracting the received json payload");
            }
        }

        return httpStatus;
    }

    /**
     * The base handling runs first. The user-data sync state is then reset whatever the status
     * was, including the -100 and -1 cases where no request was made.
     */
    @Override
    protected void onPostExecute(Integer integer) {
        Log.d(TAG, "onPostExecute");
        super.onPostExecute(integer);
        GlobalPreferences.getInstance().resetUserDataSync();

        //update the menu counters
        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
            // Only reached when the menu fragment has been initialized, so getInstance() is not
            // called before the menu exists.
            MainMenuFragment.getInstance().updateMenuCounter();
        }
    }

    /**
     * Argument to doInBackground: the request type plus, for POST, the data containers to upload.
     * The list may be null, which GET ignores but which makes a POST return -1.
     */
    public static class ParamsContainer {
        private List<ParamsDataContainer> mDataMap;
        private eReqType mReqType;

        public ParamsContainer(@Nullable List<ParamsDataContainer> params, @NonNull eReqType reqType) {
            this.mDataMap = params;
            this.mReqType = reqType;
        }

        public List<ParamsDataContainer> getParams() {
            return this.mDataMap;
        }

        public eReqType getRequestType() {
            return this.mReqType;
        }
    }

    /**
     * One kind of user data to upload. The data type chooses the JSON key and field names, and
     * each map entry is one item tagged add or remove; being a HashMap key, an item appears at
     * most once per container.
     */
    public static class ParamsDataContainer {
        private eDataType mDataType;
        private HashMap<Object, eActionType> mData;

        public ParamsDataContainer(eDataType dataType, HashMap<Object, eActionType> dataMap) {
            this.mDataType = dataType;
            this.mData = dataMap;
        }

        public eDataType getDataType() {
            return mDataType;
        }

        public HashMap<Object, eActionType> getData() {
            return this.mData;
        }
    }

    /**
     * The enum names are written verbatim as the action value in the POST payload.
     */
    public static enum eActionType {
        add,
        remove
    }

    /**
     * Selects the payload key in doInBackground: blocks, person_favorites, exhibitor_favorites,
     * news_favorites, notes and read_news respectively.
     */
    public static enum  eDataType {
        blocks,
        person,
        exhibitor,
        news,
        notes,
        readNews
    }

    /**
     * Top-level shape of the user-data reply; the lists in SyncData are what gets pushed into the
     * local query classes.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserDataMapper implements Serializable {
        private static final long serialVersionUID = 0L;

        /**
         * Holds the value already scaled by setUnixTS; doInBackground passes it to
         * setUserDataTimestamp with the convention id.
         */
        @JsonProperty("unix_ts")
        @Nullable
        private Long unixTS;

        @JsonProperty("timestamp")
        @Deprecated
        private String timestamp;

        @JsonProperty("person_id")
        private String person_id;

        /**
         * If a reply lacks data, this stays null and the first sync call in doInBackground throws
         * into the catch block, so only the ranking profile handling, which runs earlier, takes
         * effect.
         */
        @JsonProperty("data")
        private SyncData data;

        @JsonProperty("convention_id")
        private String convention_id;

        @JsonProperty("profile")
        private RankingProfileEntity rankingProfileEntity;


        public void setRankingProfileEntity(RankingProfileEntity entity) { this.rankingProfileEntity = entity; }

        public RankingProfileEntity getRankingProfileEntity() { return this.rankingProfileEntity; }

        /**
         * A non-null value is multiplied by 1000, so 1500 becomes 1500000; null stays null. The
         * getter returns the scaled value.
         */
        public void setUnixTS(@Nullable Long timestamp) {
            if (timestamp != null) {
                this.unixTS = timestamp * 1000;
            } else {
                this.unixTS = timestamp;
            }
        }

        @Nullable
        public Long getUnixTS() {
            return this.unixTS;
        }

        @Deprecated
        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        @Deprecated
        public String getTimestamp() {
            return this.timestamp;
        }

        public void setPerson_id(String person_id) {
            this.person_id = person_id;
        }

        public String getPerson_id() {
            return this.person_id;
        }

        public void setConvention_id(String convention_id) {
            this.convention_id = convention_id;
        }

        public String getConvention_id() {
            return this.convention_id;
        }

        public void setSyncData(SyncData syncData) {
            this.data = syncData;
        }

        public SyncData getSyncData() {
            return this.data;
        }
    }

    /**
     * Per-type lists from the reply. The keys for blocks, exhibitor_favorites, news_favorites,
     * read_news, person_favorites and notes match those used in the POST payload; location_visits
     * and quiz are only read, never sent by this class.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SyncData implements Serializable {

        private static final long serialVersionUID = 0L;
        @JsonProperty("blocks")
        private List<String> blocks;

        @JsonProperty("exhibitor_favorites")
        private List<String> exhibitors;

        @JsonProperty("news_favorites")
        private List<String> news;

        @JsonProperty("read_news")
        private List<String> readNews;

        @JsonProperty("person_favorites")
        private List<String> persons;

        @JsonProperty("notes")
        private List<NoteData> notes;

        @JsonProperty("location_visits")
        private List<String> locationVisits;

        @JsonProperty("quiz")
        private List<QuizData> quiz;

        public void setReadNews (List<String> news) {
            this.readNews = news;
        }

        public List<String> getReadNews() {
            return readNews;
        }

        public void setBlocks(List<String> blocks) {
            this.blocks = blocks;
        }

        public List<String> getBlocks() {
            return this.blocks;
        }

        public void setExhibitors(List<String> exhibitors) {
            this.exhibitors = exhibitors;
        }

        public List<String> getExhibitors () {
            return this.exhibitors;
        }

        public void setNews(List<String> news) {
            this.news = news;
        }

        public List<String> getNews() {
            return this.news;
        }

        public void setPersons(List<String> persons) {
            this.persons = persons;
        }

        public List<String> getPersons() {
            return this.persons;
        }

        public void setNotes(List<NoteData> notes) {
            this.notes = notes;
        }

        public List<NoteData> getNotes() {
            return this.notes;
        }

        public List<String> getLocationVisits() {
            return this.locationVisits;
        }

        public void setLocationVisits(List<String> locations) {
            this.locationVisits = locations;
        }

        public List<UserDataRequest.QuizData> getQuiz() {
            return quiz;
        }

        public void setQuiz(List<QuizData> quiz) {
            this.quiz = quiz;
        }
    }

    /**
     * One note as received; doInBackground hands the whole list to NoteQueries.updateMyNotes.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NoteData implements Serializable{
        private static final long serialVersionUID = 0L;

        @JsonProperty("event_id")
        private String event_id;

        @JsonProperty("modified_unix_ts")
        @Nullable
        private Long modifiedUnixTS;

        @JsonProperty("modified")
        private String modified;

        @JsonProperty("text")
        private String text;

        /**
         * Scaled like UserDataMapper.setUnixTS: null stays null, otherwise the value is multiplied
         * by 1000, so 2 becomes 2000.
         */
        public void setModifiedUnixTS(@Nullable Long timestamp) {
            if (timestamp == null) {
                this.modifiedUnixTS = null;
            } else {
                this.modifiedUnixTS = timestamp*1000;
            }
        }

        @Nullable
        public Long getModifiedUnixTS() {
            return this.modifiedUnixTS;
        }

        public void setEvent_id(String id) {
            this.event_id = id;
        }

        public String getEvent_id() {
            return this.event_id;
        }

        public void setModified(String modified) {
            this.modified = modified;
        }

        public String getModified() {
            return this.modified;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }
    }

    /**
     * Received quiz state; doInBackground passes the list unchanged to
     * QuizQueries.updateQuizUserdata.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuizData implements Serializable {
        private static final long serialVersionUID = 0L;
        /**
         * A primitive, so a reply without quiz_id leaves it at 0 rather than null; likewise
         * finished defaults to false.
         */
        @JsonProperty("quiz_id")
        private long quiz_id;

        @JsonProperty("finished")
        private boolean finished;

        @JsonProperty("results")
        private List<QuizRequest.QuizResultDataMapper> results;

        public void setQuiz_id(long quiz_id) {
            this.quiz_id = quiz_id;
        }

        public long getQuiz_id() {
            return this.quiz_id;
        }

        public boolean getFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public void setResults(List<QuizRequest.QuizResultDataMapper> result) {
            this.results = result;
        }

        public List<QuizRequest.QuizResultDataMapper> getResults() {
            return results;
        }

    }

}
