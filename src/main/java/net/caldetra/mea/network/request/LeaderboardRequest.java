/*
 * Downloads the ranking of the current convention in the background and copies rank and score into
 * the stored ConventionProfile rows. It identifies itself by the login identifier when logged in
 * and by the device UUID otherwise. Profiles are looked up by the convention id followed by the
 * person id, and ranking entries without a local profile are skipped. The logged-in member's own
 * entry also goes to GamificationController. The HTTP status is returned whatever happens,
 * including when the body cannot be mapped.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

/**
 * Network Request to load the ranking of the current convention into the convention profiles (rank, score)
 */

public abstract class LeaderboardRequest extends BaseRequest<Void, Void, Integer> {

    private static final String TAG = "LeaderboardRequest";

    public LeaderboardRequest(@NonNull eIndicator indicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime) {
        // The background alpha is fixed at 0.5 for this request.
        super(indicator, indicatorText, ignoreMinTime, 0.5f);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String conventionId = GlobalPreferences.getInstance().getCurrentConventionString();

        String identifier;
        if (SessionController.getInstance().isLoggedIn()) {
            identifier = SessionController.getInstance().getLoginData().getIdentifier();
        } else {
            identifier = GlobalPreferences.getInstance().getUUID();
        }

        StringBuilder response = new StringBuilder();
        int status = mRequestHelper.makeGetRequest("https://conference-cms.example/conference/api/leaderboard/" + conventionId + "/" + identifier, response, identifier);

        if (status == 200) {
            try {
                List<RankingProfileEntity> ranking = mObjMapper.readValue(response.toString(), new TypeReference<List<RankingProfileEntity>>() {});

                ConventionProfileDao convProfileDao = DatabaseController.getDaoSession().getConventionProfileDao();
                List<ConventionProfile> updateList = new ArrayList<>();
                RankingProfileEntity ownRanking = null;

                for (RankingProfileEntity current : ranking) {
                    // The key is the two strings joined together; for example, convention "12" and
                    // person "345" give "12345".
                    ConventionProfile convProfile = convProfileDao.load(conventionId + current.getPersonId());
                    if (convProfile != null) {
                        convProfile.setRank(current.getRank());
                        convProfile.setScore(current.getScore());
                        updateList.add(convProfile);
                    }

                    // Only a logged-in member can have an own entry, and if several entries match,
                    // the last one wins.
                    if (SessionController.getInstance().isLoggedIn() && current.getPersonId().equals(SessionController.getInstance().getLoginData().getProfile().getMemberId())) {
                        ownRanking = current;
                    }
                }

                // All found profiles are updated in one transaction; an empty list updates
                // nothing.
                convProfileDao.updateInTx(updateList);

                // own rank and score also belong to the profile of the session
                if (ownRanking != null) {
                    // Uses the current convention when the server sent no convention id.
                    if (ownRanking.getConventionId() == null) {
                        ownRanking.setConventionId(GlobalPreferences.getInstance().getCurrentConventionLong());
                    }
                    GamificationController.handleRankingProfile(ownRanking);
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable to map leaderboard from response: " + e.getMessage());
            }
        }

        // Returned even after a mapping failure, so a 200 does not prove that the profiles were
        // updated.
        return status;
    }
}
