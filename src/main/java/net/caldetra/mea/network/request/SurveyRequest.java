/*
 * Loads one survey (voting) from the server for the current convention and stores its votings,
 * questions and options through OfflineData. The request is keyed by the login identifier, or by
 * the device UUID when nobody is logged in. The HTTP status is returned to the base class. A 400
 * answer deletes the survey row and its event mappings from the local database instead.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.OfflineData;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.SurveyDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network Request to load Survey Data from the server
 *
 */

public abstract class SurveyRequest extends BaseRequest<Long, Void, Integer> {

    private static String TAG = "SurveyRequest";

    public SurveyRequest(@NonNull eIndicator indicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime){
        super(indicator, indicatorText, ignoreMinTime, 0.5f);
    }

    @Override
    protected Integer doInBackground(Long... params) {
        // Stays -1 and is returned without any request when no survey id is given.
        int status = -1;
        if(params.length == 0 || (params.length > 0 && params[0] == null)){
            return status;
        }
        // -1 means no event was passed, so the URL gets no event segment.
        long eventId = -1;
        long surveyId = params[0];
        if(params.length == 2){
            eventId = params[1];
        }

        String url = "https://conference-cms.example/conference/api/votings/"
                + GlobalPreferences.getInstance().getCurrentConventionString() + "/";

        // The same token forms a URL path segment and is also handed to makeGetRequest.
        String authToken = "";
        if(SessionController.getInstance().isLoggedIn()){
            authToken = SessionController.getInstance().getLoginData().getIdentifier();
        } else {
            authToken = GlobalPreferences.getInstance().getUUID();
        }

        // For example, survey 12 with event 7 gives ".../votings/<convention>/<token>/12/7", and
        // survey 12 alone gives ".../votings/<convention>/<token>/12".
        url += authToken;
        url += "/" + surveyId;
        if(eventId != -1){
            url += "/" + eventId;
        }

        StringBuilder stringBuilder = new StringBuilder();
        status = mRequestHelper.makeGetRequest(url, stringBuilder, authToken);
        if (status == 200) {
            try {
                JSONObject newDataSet = new JSONObject(stringBuilder.toString());

                // Voting Entity
                JSONArray votingData = newDataSet.getJSONArray("votings");

                // A missing "participation" key defaults to "allowed", so alreadySent is false;
                // any other value makes it true.
                String alreadySentString = newDataSet.optString("participation", "allowed");
                boolean alreadySent = !alreadySentString.equals("allowed");

                // Questions Entity
                JSONArray questionData = newDataSet.getJSONArray("voting_questions");

                // Options Entity
                JSONArray optionData = newDataSet.getJSONArray("voting_options");
                Log.e(TAG, "already sent: " + alreadySent);

                // Insert Voting Data
                OfflineData ofl = new OfflineData();
                // getJSONArray throws when any of the three arrays is missing, so nothing is
                // inserted, yet the 200 status is still returned.
                ofl.insertSurveyDataFromRequest(votingData, questionData, optionData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A 400 answer removes the survey locally: first its own row, then every event mapping
        // that points to it.
        if(status == 400){
            DaoSession daoSession = DatabaseController.getDaoSession();

            // Delete Entry from table
            daoSession.getSurveyDao().queryBuilder().where(SurveyDao.Properties.Id.eq(surveyId)).buildDelete().executeDeleteWithoutDetachingEntities();

            // Delete Entry from mapping table
            daoSession.getEventsHaveVotingsDao().queryBuilder().where(EventsHaveVotingsDao.Properties.SurveyId.eq(surveyId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }

        return status;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
    }
}
