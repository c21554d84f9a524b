/*
 * Pushes gamification score and rank changes from a ranking response into the logged-in session
 * profile, the stored convention profile and the main menu. The entry point is
 * handleRankingProfile. It registers two listeners, which keep the cached user id and convention
 * id current. It may request notifications, and then runs updateScoreAndRank on a worker thread if
 * it was called on the main thread. updateScoreAndRank acts only while those cached ids still
 * match the session and the convention in the response.
 */
package net.caldetra.mea.controll;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.interfaces.IConvention;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.NotificationRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.fragments.MainMenuFragment;

public class GamificationController {
    private static final String TAG = GamificationController.class.getSimpleName();
    /**
     * Both ids are read once, when the class loads. After that, only the two listeners below
     * change them. currentUserId is the empty string if no session existed at load time.
     */
    private static Long currentConventionId = GlobalPreferences.getInstance().getCurrentConventionLong();
    private static String currentUserId = SessionController.getInstance().isLoggedIn() ? SessionController.getInstance().getLoginData().getProfile().getMemberId() : "";

    private GamificationController() {
    }

    /**
     * Copies the new member id into currentUserId whenever the user changes. updateScoreAndRank
     * can then tell whether the session still belongs to that user. The other two callbacks do
     * nothing.
     */
    private static UserListener userListener = new UserListener() {
        @Override
        public void profileUpdated() {

        }

        @Override
        public void userHasChanged( @NonNull String oldUser, @NonNull String newUser ) {
            Log.e(TAG, "userHasChanged");
            currentUserId = newUser;
        }

        @Override
        public void profileGroupsUpdated() {

        }
    };

    /**
     * Keeps currentConventionId in step with the active convention. It may become null, and a null
     * id blocks every update in updateScoreAndRank.
     */
    private static IConvention.IConventionState conventionStateListener = new IConvention.IConventionState() {
        @Override
        public void conventionStateChanged( @Nullable Long oldConventionId, @Nullable Long newConventionId ) {
            Log.e(TAG, "conventionStateChanged");
            currentConventionId = newConventionId;
        }
    };

    /**
     * A null profile or a logged-out session does nothing beyond registering the listeners.
     */
    public static void handleRankingProfile( final RankingProfileEntity rankingProfile ) {
        // Removing before adding means repeated calls leave each listener registered once rather
        // than stacking duplicates.
        ConventionController.removeConventionStateListener(conventionStateListener);
        ConventionController.addConventionStateListener(conventionStateListener);

        MeaUserManager.getInstance().removeUserListener(userListener);
        MeaUserManager.getInstance().addUserListener(userListener);

        if (rankingProfile != null && SessionController.getInstance().isLoggedIn()) {
            if (rankingProfile.isFirstGamificationPoints()) {
                sendNotificationRequest();
            }

            // keep the database work off the main thread
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        updateScoreAndRank(rankingProfile.getScore(), rankingProfile.getRank(), rankingProfile.getPersonId(), rankingProfile.getConventionId());
                    }
                }).start();
            } else {
                updateScoreAndRank(rankingProfile.getScore(), rankingProfile.getRank(), rankingProfile.getPersonId(), rankingProfile.getConventionId());
            }
        }
    }

    @WorkerThread
    private static void updateScoreAndRank( int score, int rank, @NonNull String personId, @NonNull Long conventionId) {
        SessionController session = SessionController.getInstance();

        // For example, a response for convention 7 while convention 9 is active changes nothing.
        // So does any response while ranking is disabled in preferences or no convention is set.
        if (session.isLoggedIn() && session.getLoginData().getProfile().getMemberId().equals(currentUserId) && GlobalPreferences.getInstance().isRankingEnabled() && currentConventionId != null && currentConventionId.equals(conventionId)) {
            ConventionProfileDao convProfileDao = DatabaseController.getDaoSession().getConventionProfileDao();

            ProfileResponse profileResponse = session.getLoginData();
            Profile currentProfile = session.getLoginData().getProfile();

            // The previous values are kept so that the menu can animate from them and so that
            // no-op changes can be detected.
            int oldScore = currentProfile.getMemberPoints();
            int oldRank = currentProfile.getMemberRank();

            currentProfile.setMemberPoints(score);
            currentProfile.setMemberRank(rank);

            profileResponse.setProfile(currentProfile);
            // The modified profile is stored back through login so the session holds the new
            // points and rank.
            SessionController.getInstance().login(profileResponse);

            // unique() returns null when no row matches this person and convention. In that case
            // only the session profile is updated.
            ConventionProfile personsConvProfile =
                    convProfileDao.queryBuilder()
                    .where(ConventionProfileDao.Properties.Person_id.eq(personId), ConventionProfileDao.Properties.Convention_id.eq(conventionId))
                    .unique();

            if (personsConvProfile != null) {
                personsConvProfile.setScore(score);
                personsConvProfile.setRank(rank);
                convProfileDao.update(personsConvProfile);
            }

            BasicActivity activity = Controller.getInstance().getCurrentActivity();

            // The menu is refreshed only on a live activity whose state is not saved, and only on
            // a real change. Score 120→150 with rank 3 unchanged triggers it; 150→150 with rank
            // 3→3 does not.
            if (activity != null && !activity.isDestroyed() && !activity.isActivityStateIsSaved() && (oldScore != score || oldRank != rank)) {
                MainMenuFragment.getInstance().updateGamification(oldScore, oldRank);
            }
        }
    }

    /**
     * Sends a get request with an empty payload. Each interruption starts a fresh request, with no
     * limit on attempts.
     */
    private static void sendNotificationRequest() {
        NotificationRequest request = new NotificationRequest(BaseRequest.eIndicator.notification, "", false) {
            @Override
            protected void interrupted() {
                sendNotificationRequest();
            }
        };

        request.execute(NotificationRequest.eActionType.get);
    }
}
