/*
 * Uploads the current convention's locally recorded location visits that still need syncing, and
 * marks them as synced once the backend answers 200. Rows are read through greenDAO and turned
 * into a JSON array of location id and visit timestamp. The array is posted under the login
 * identifier, or under the device UUID when nobody is logged in. For logged-in users with ranking
 * enabled, the reply is also read as a ranking profile.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.LocationsDao;
import net.caldetra.mea.settings.GlobalPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VisitRequest extends BaseRequest<Void, Void, Integer>
{
    private static String TAG = "VisitRequest";
    public VisitRequest(@NonNull eIndicator indicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime) {
        super(indicator, indicatorText, ignoreMinTime, 0.5f);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Only rows flagged NeedSync that have a visit timestamp and belong to the current
        // convention are sent; an empty result skips the request and returns -1.
        List<Locations> locationsList = DatabaseController.getDaoSession().getLocationsDao().queryBuilder().where(
                LocationsDao.Properties.NeedSync.eq(true),
                LocationsDao.Properties.Visited_ts.isNotNull(),
                LocationsDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                .list();
        int statusCode = -1;
        if (locationsList.size() > 0) {
            String url = "https://backend.example/conference/api/location-visit/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/";

            String identifier;
            if (SessionController.getInstance().isLoggedIn()) {
                identifier = SessionController.getInstance().getLoginData().getIdentifier();
            }else {
                identifier = GlobalPreferences.getInstance().getUUID();
            }

            // The identifier is both the last URL path segment and the credential passed to the
            // request helper.
            url += identifier;
            JSONArray payload = new JSONArray();

            for (Locations currentLocation : locationsList) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("location_id", currentLocation.getId());
                    object.put("timestamp", currentLocation.getVisited_ts());
                    payload.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            StringBuilder responseString = new StringBuilder();
            statusCode = mRequestHelper.makePostRequestWithJsonAry(url, responseString, payload, identifier);
            if (statusCode == 200) {
                try {
                    for (Locations currentLocation : locationsList) {
                        // The flags are cleared and saved in one transaction before the reply is
                        // parsed, so a failed parse does not make these visits be sent again.
                        currentLocation.setNeedSync(false);
                    }
                    DatabaseController.getDaoSession().getLocationsDao().updateInTx(locationsList);

                    if (SessionController.getInstance().isLoggedIn()) {
                        if (GlobalPreferences.getInstance().isRankingEnabled()) {
                            // Only reached for logged-in users with ranking enabled; anonymous
                            // UUID users get no profile update.
                            RankingProfileEntity entity = mObjMapper.readValue(responseString.toString(), RankingProfileEntity.class);
                            GamificationController.handleRankingProfile(entity.getSelfInstance());
                        }
                    }
                } catch (IOException e) {

                }
            }
        }
        return statusCode;
    }
}
