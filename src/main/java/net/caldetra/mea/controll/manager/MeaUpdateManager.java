/*
 * Runs the app's version check and the syncs that follow from it. checkVersions registers this
 * singleton as a network listener, sends a getVersions request and tells listeners the check has
 * started. When a successful VersionEntity arrives, onNetworkTaskFinished compares the server's
 * versions and timestamps with those in GlobalPreferences, stores the newer values and queues
 * follow-up requests; it also starts chat, user-data and notification syncs. Each finished
 * follow-up is taken off the static set of running updates and reported to the UpdateListeners,
 * and the network listener is removed once that set is empty. The app-version check stores one
 * system notification announcing a newer release.
 */
package net.caldetra.mea.controll.manager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.RequestMapperObjects.VersionEntity;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.ChatOverviewRequest;
import net.caldetra.mea.network.request.NotificationRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.ProfileControllerFragment;
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;

public class MeaUpdateManager implements NetworkControllerListener {

    private static final String TAG = MeaUpdateManager.class.getSimpleName();
    /**
     * Created lazily by either getInstance overload; checkVersions adds this instance as a network
     * listener, and onNetworkTaskFinished removes it.
     */
    private static MeaUpdateManager sInstance;


    /**
     * Set to true just before sendConversationRequest and reset by that request's callback or
     * cancel callback, so a second chat overview request is not started while one is in flight.
     */
    private boolean mChatUpdateRunning = false;
    /**
     * Read before a notification get is sent, and reset to false by every notification request's
     * callback and cancel callback.
     */
    private boolean mNotificationUpdateRunning = false;
    private NetworkController mNetworkController;
    private GlobalPreferences mGlobalPrefs;
    /**
     * Follow-up event types found in one version response; the list is cleared when each response
     * arrives, and each entry is then sent as a request.
     */
    private List<EEventType> mVersionUpdates;
    /**
     * Static and set only in checkAppUpdate; once it is true, every later call to checkAppUpdate
     * returns without doing anything.
     */
    private static boolean sUpdateAlertAlreadyShowing;

    /**
     * Static, so it lives apart from the instance; a HashSet keeps a listener added twice as one
     * entry.
     */
    private static Set<UpdateListener> mUpdateListeners = new HashSet<>();
    /**
     * Follow-up event types still waiting to finish; the network listener is removed only when
     * this set becomes empty.
     */
    private static Set<EEventType> mRunningUpdates = new HashSet<>();

    private MeaUpdateManager() {
        mNetworkController = NetworkController.getInstance();
        mGlobalPrefs = GlobalPreferences.getInstance();
        mVersionUpdates = new ArrayList<>();
    }

    /**
     * The listener is kept only when this constructor runs, which happens only when the instance
     * is first created.
     */
    private MeaUpdateManager(UpdateListener listener) {
        this();
        if (listener != null) {
            mUpdateListeners.add(listener);
        }
    }

    public static MeaUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new MeaUpdateManager();
        }
        return sInstance;
    }

    /**
     * If the instance already exists, the listener argument is ignored; addListener must be used
     * to register it.
     */
    public static MeaUpdateManager getInstance(UpdateListener listener) {
        if (sInstance == null) {
            sInstance = new MeaUpdateManager(listener);
        }
        return sInstance;
    }

    /**
     * The network listener is added before the request so the getVersions result reaches
     * onNetworkTaskFinished; the last-check time is saved as soon as the request is sent, whether
     * it succeeds or not.
     */
    public void checkVersions() {
        mNetworkController.addNetworkListener(sInstance);
        mNetworkController.handleRequest(EEventType.getVersions);
        mGlobalPrefs.setLastVersionCheck();

        for (UpdateListener listener : mUpdateListeners) {
            if (listener != null) {
                listener.updateStarted(EEventType.getVersions);
            }
        }
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        // A getVersions result carrying a VersionEntity is evaluated here; every other result goes
        // to the else branch, which reacts only to the follow-up types listed there.
        if (type.ordinal() == EEventType.getVersions.ordinal() && data[0] instanceof VersionEntity) {
            mVersionUpdates.clear();
            VersionEntity versionResponse = (VersionEntity) data[0];
            // Only error code -1 is processed; any other code skips all comparisons, follow-ups
            // and syncs.
            if (versionResponse.getErrorCode() == -1) {
                Log.d(TAG, "versionResponse.getType() " + versionResponse.getType());
                switch (versionResponse.getType()) {
                    case eConvention:
                        // Only a strictly greater server value counts: stored 3 and server 4
                        // stores 4 and queues getOfflineData, while a server value of 3 or lower
                        // changes nothing.
                        if (mGlobalPrefs.getVersionOffline() < versionResponse.getOfflineDataVersion()) {
                            Log.d(TAG, "Offline Version changed to: " + versionResponse.getOfflineDataVersion());
                            mGlobalPrefs.setVersionOffline(versionResponse.getOfflineDataVersion(), mGlobalPrefs.getCurrentConventionString());
                            mVersionUpdates.add(EEventType.getOfflineData);
                        }

                        // Chat
                        Long oldChatUnixTS = GlobalPreferences.getInstance().getChatTimestamp();
                        Long newChatTimestamp = versionResponse.getChatUnixTS();
                        // A sync is needed when no timestamp is stored but the server sends one,
                        // or when the server's is strictly newer: stored 1000 and server 1200
                        // syncs, and a null server value never does.
                        if (( oldChatUnixTS == null && newChatTimestamp != null) ||
                                (oldChatUnixTS != null && newChatTimestamp != null && oldChatUnixTS < newChatTimestamp)) {
                            // Both timestamps are stored before the request goes out, so a later
                            // check with the same server value does not trigger the sync again.
                            if (!mChatUpdateRunning) {
                                Log.d(TAG, "need chat sync");
                                mChatUpdateRunning = true;
                                GlobalPreferences.getInstance().setChatTimestamp(newChatTimestamp, GlobalPreferences.getInstance().getCurrentConventionString());
                                GlobalPreferences.getInstance().setLastChatPull(GlobalPreferences.getInstance().getCurrentConventionString(), newChatTimestamp);
                                sendConversationRequest();
                            }
                        }
                        // UserData
                        Long oldUserDataTS = GlobalPreferences.getInstance().getUserDataTimestamp();
                        Long newUserDataTS = versionResponse.getUserDataUnixTS();
                        // Same rule as for chat, plus a forced sync when the preferences report
                        // pending user data; there is no running guard, so each check that
                        // qualifies calls syncUserData.
                        if ((oldUserDataTS == null && newUserDataTS != null) ||
                                (oldUserDataTS != null && newUserDataTS != null && oldUserDataTS < newUserDataTS) ||
                                GlobalPreferences.getInstance().needUserDataSync()) {
                            Log.d(TAG, "need user-data sync");
                            UserDataHelper.syncUserData();
                        }
                        // fall through: the global checks run for conventions as well
                    case eGlobal:
                        // Reached for both global and convention responses; a strictly higher
                        // configuration version queues getConfiguration.
                        if (mGlobalPrefs.getVersionConfig() < versionResponse.getConfigurationVersion()) {
                            Log.d(TAG, "Config Version changed to: " + versionResponse.getConfigurationVersion());
                            mGlobalPrefs.setVersionConfig(versionResponse.getConfigurationVersion(), mGlobalPrefs.getCurrentConventionString());
                            mVersionUpdates.add(EEventType.getConfiguration);

                            ProfileControllerFragment profileFragment = (ProfileControllerFragment) ViewController.getActiveFragmentInstance(ProfileControllerFragment.class);
                            // The convention is reloaded only when one is selected, the splash
                            // screen is not active, and the profile screen is either not active or
                            // not showing its global view.
                            boolean updateConvention =
                                    GlobalPreferences.getInstance().getCurrentConventionLong() != null &&
                                            !ViewController.isFragmentActive(SplashscreenGlobalFragment.class) &&
                                            (profileFragment == null || profileFragment.getCurrentView() != EProfileViewType.global);

                            if (updateConvention) {
                                mVersionUpdates.add(EEventType.getConvention);
                            }
                        }
                        // The app version and link are stored and checked on every successful
                        // response, even when no version number changed.
                        mGlobalPrefs.setAppVersion(versionResponse.getAppVersion());
                        mGlobalPrefs.setAppLink(versionResponse.getAppLink());
                        checkAppUpdate(versionResponse.getAppVersion());
                        break;
                    default:
                        break;
                }

                // Follow-ups go into mRunningUpdates before they are sent, so each completion can
                // be counted off; when none are queued, no completion is expected and the listener
                // is removed at once.
                if (!mVersionUpdates.isEmpty()) {
                    mRunningUpdates.addAll(mVersionUpdates);
                    for (EEventType current : mVersionUpdates) {
                        mNetworkController.handleRequest(current);
                    }
                } else {
                    mNetworkController.removeNetworkListener(sInstance);
                }
                // Notifications are requested after every successful version response, unless the
                // running flag is set.
                if (!mNotificationUpdateRunning) {
                    sendNotificationRequest();
                }
            }
        } else {
            // The result is data[0] when it is a String; a non-String value throws a
            // ClassCastException, which is caught, so the result stays empty.
            String result = "";
            try {
                if (data[0] != null) {
                    result = (String) data[0];
                }
            } catch (Exception e) {
                // result needs to be a string, accepts null.
            }

            // Only these four types count as follow-up completions; enum ordinals are compared,
            // which matches identity comparison.
            if (type.ordinal() == EEventType.getConvention.ordinal()
                    || type.ordinal() == EEventType.getConfiguration.ordinal()
                    || type.ordinal() == EEventType.getOfflineData.ordinal()
                    || type.ordinal() == EEventType.getAppV.ordinal()) {

                // Removing a type that is not in the set changes nothing.
                mRunningUpdates.remove(type);
                // After an offline-data reload with a convention selected, the main menu counter
                // is refreshed, but only if the menu fragment exists.
                if (type.ordinal() == EEventType.getOfflineData.ordinal() && !mGlobalPrefs.getCurrentConventionString().isEmpty()) {
                    if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                        MainMenuFragment.getInstance().updateMenuCounter();
                    }
                }

                // For example, with getOfflineData and getConfiguration queued, the first
                // completion leaves one entry and the second empties the set and removes the
                // listener.
                if (mRunningUpdates.isEmpty()) {
                    mNetworkController.removeNetworkListener(sInstance);
                }
                for (UpdateListener listener : mUpdateListeners) {
                    if (listener != null) {
                        listener.updateFinished(type, result);
                    }
                }
            }
        }
    }

    /**
     * If any notifications are marked as needing sync, they are posted instead and the prepared
     * get request is never executed; interrupted() reruns this whole decision.
     */
    private void sendNotificationRequest() {
        NotificationRequest request = new NotificationRequest(BaseRequest.eIndicator.notification,"", false) {
            @Override
            protected void interrupted() {
                sendNotificationRequest();
            }


        };
        request.setCallback(new BaseRequest.Callback() {
            @Override
            public void callback() {
                mNotificationUpdateRunning = false;
            }
        });
        request.setCancelCallback(new BaseRequest.CancelCallback() {
            @Override
            public void onCancelled() {
                mNotificationUpdateRunning = false;
            }
        });
        if (NotificationQueries.getInstance().getNeedSyncNotifications().size() > 0) {
            sendNotificationSync();
        } else {
            if (!mNotificationUpdateRunning ) {
                request.execute(NotificationRequest.eActionType.get);
            }
        }
    }

    /**
     * Posts the notifications that need sync; interrupted() retries the post, and both the
     * callback and the cancel callback clear the notification flag.
     */
    private void sendNotificationSync() {
        NotificationRequest request = new NotificationRequest(BaseRequest.eIndicator.notification,"", false) {
            @Override
            protected void interrupted() {
                sendNotificationSync();
            }
        };
        request.setCallback(new BaseRequest.Callback() {
            @Override
            public void callback() {
                mNotificationUpdateRunning = false;
            }
        });
        request.setCancelCallback(new BaseRequest.CancelCallback() {
            @Override
            public void onCancelled() {
                mNotificationUpdateRunning = false;
            }
        });
        request.execute(NotificationRequest.eActionType.post);
    }

    /**
     * Fetches the chat overview; interrupted() sends a new request, and both the callback and the
     * cancel callback clear mChatUpdateRunning so a later version check can sync again.
     */
    private void sendConversationRequest() {
        ChatOverviewRequest conversationReq = new ChatOverviewRequest(BaseRequest.eIndicator.notification,"", true, 0f) {

            @Override
            protected void interrupted() {
                sendConversationRequest();
            }
        };
        conversationReq.setCallback(new BaseRequest.Callback() {
            @Override
            public void callback() {
                mChatUpdateRunning = false;
            }
        });

        conversationReq.setCancelCallback(new BaseRequest.CancelCallback() {
            @Override
            public void onCancelled() {
                mChatUpdateRunning = false;
            }
        });
        conversationReq.execute();
    }

    @Deprecated
    private boolean isTimeStampNewer(String oldTimeStamp, String newTimeStamp) {
        long endTimeStampLong = 0;
        long startTimeStampLong = 0;

        boolean newEvents = true;

        if (Utils.hasContent(oldTimeStamp)) {
            if (Utils.hasContent(oldTimeStamp) && Utils.hasContent(newTimeStamp)) {

                try {
                    startTimeStampLong = Format.ORIGIN_DATE_TIME_FORMAT.parse(oldTimeStamp).getTime();
                    endTimeStampLong = Format.ORIGIN_DATE_TIME_FORMAT.parse(newTimeStamp).getTime();

                    if (endTimeStampLong <= startTimeStampLong) {
                        newEvents = false;
                    }

                } catch (ParseException e) {
                    newEvents = false;
                }

            } else {
                // Keine Events vorhanden oder wir haben da ein Problem.
                newEvents = false;
            }
        }

        return newEvents;
    }

    public void removeListener(UpdateListener listener) {
        if (mUpdateListeners.contains(listener)) {
            mUpdateListeners.remove(listener);
        }
    }

    /**
     * A null listener is ignored; adding the same listener again keeps a single entry.
     */
    public void addListener(UpdateListener listener) {
        if (listener != null) {
            mUpdateListeners.add(listener);
        }
    }

    /*
     * Vergleicht die Versionen abschnittsweise als Zahlen; fehlende Abschnitte zaehlen als 0.
     */
    public static void checkAppUpdate(String result) {

        // Null, empty, or the literal text null is ignored; once an update has been announced, the
        // static flag stops any further notification.
        if (!sUpdateAlertAlreadyShowing) {
            if (result != null && !result.isEmpty() && !result.equals("null")) {
                boolean update = isNewerVersion(result, Controller.getInstance().getFullVersion());

                String originNewAppVersionFormat = result; // für db
                if (update) {
                    sUpdateAlertAlreadyShowing = true;
                    // replaceFirst puts the version string in place of the first %@ placeholder in
                    // the localized message.
                    String ver = L.get("features//appupdater//alert//alertmessage//alert_msg_new_version").replaceFirst("\\%@", result);

                    NotificationsDao notificationsDao = DatabaseController.getDaoSession().getNotificationsDao();
                    // An existing notification stored for this version is reused, so repeated
                    // detection does not create duplicates; only its timestamp and title are
                    // refreshed.
                    List<Notifications> updateNotificationList = notificationsDao.queryBuilder().where(NotificationsDao.Properties.Version.eq(originNewAppVersionFormat)).list();
                    Notifications updateNotification;
                    if (updateNotificationList.size() > 0) {
                        updateNotification = updateNotificationList.get(0);
                    } else {
                        updateNotification = new Notifications();
                        updateNotification.setNotification_id((long) -1);
                        updateNotification.setReference_id("appupdate");
                        updateNotification.setConvention_id((long) -1);
                        updateNotification.setMessage(ver);
                        updateNotification.setLink(GlobalPreferences.getInstance().getAppLink());
                        updateNotification.setDeleted(false);
                        updateNotification.setJson(null);
                        updateNotification.setType(NotificationConst.eNotificationType.SYSTEM.name());
                        updateNotification.setVersion(originNewAppVersionFormat);
                    }
                    // Unix time in seconds, taken from the current milliseconds.
                    updateNotification.setUnix_ts(System.currentTimeMillis() / 1000);
                    updateNotification.setTitle(L.get("features//appupdater//alert//alerttitle//alert_title_new_version"));
                    notificationsDao.insertOrReplace(updateNotification);
                    PushController.addToPending(updateNotification, true, false);

                    if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                        MainMenuFragment.getInstance().updateMenuCounter();
                    }
                }
            }
        }
    }

    /**
     * Segments are compared left to right, and the first difference decides: 2.10 against 2.9
     * gives 10 > 9, so true; 1.2 against 1.2.0 is equal throughout, so false. A non-numeric
     * segment or a null argument throws, which is caught, so the result is false.
     */
    private static boolean isNewerVersion(String newVersion, String oldVersion) {
        try {
            String[] newParts = newVersion.trim().split("\\.");
            String[] oldParts = oldVersion.trim().split("\\.");
            for (int i = 0; i < Math.max(newParts.length, oldParts.length); i++) {
                int n = i < newParts.length ? Integer.parseInt(newParts[i].trim()) : 0;
                int o = i < oldParts.length ? Integer.parseInt(oldParts[i].trim()) : 0;
                if (n != o) {
                    return n > o;
                }
            }
        } catch (Exception e) {
            // da ist was schief gegangen.
        }
        return false;
    }

    /**
     * updateStarted is sent only for getVersions; updateFinished is sent for each completed
     * follow-up type, with its result string.
     */
    public interface UpdateListener {
        void updateStarted(EEventType type);

        void updateFinished(EEventType type, String result);
    }
}
