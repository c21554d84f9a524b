/*
 * Synchronises user notifications with the server in one of two modes, chosen by the first task
 * parameter. A get downloads the notification list, maps each entry through NotificationDataMapper
 * and hands the list to NotificationData for insertion. A post sends the ids of locally read
 * notifications and, on success, stamps them as read in the database. Both modes address the same
 * URL, built from the current convention and the caller's identifier, and both return the HTTP
 * status, which onPostExecute uses to refresh the main menu counter.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.NotificationData;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import org.json.JSONArray;

/**
 * Network Request to load the notifications of the user (get) or to send the ids of the notifications read locally (post)
 */

public abstract class NotificationRequest extends BaseRequest<NotificationRequest.eActionType, Void, Integer> {

    private static final String TAG = "NotificationRequest";

    public enum eActionType {
        get, post
    }

    private eActionType mActionType;

    public NotificationRequest(@NonNull eIndicator indicator, @NonNull String indicatorText, @NonNull Boolean ignoreMinTime) {
        // The background alpha is fixed at 0.5, while indicator, text and minimum-time flag come
        // from the caller.
        super(indicator, indicatorText, ignoreMinTime, 0.5f);
    }

    @Override
    protected Integer doInBackground(eActionType... params) {
        // Only the first parameter counts; a null action makes the switch below throw
        // NullPointerException.
        mActionType = params[0];

        // Logged-in users are addressed by their login identifier, everyone else by the device
        // UUID. The same value is also passed as the last argument of each request helper call.
        String identifier;
        if (SessionController.getInstance().isLoggedIn()) {
            identifier = SessionController.getInstance().getLoginData().getIdentifier();
        } else {
            identifier = GlobalPreferences.getInstance().getUUID();
        }

        // global notifications only, if no convention is selected
        String url = "https://conference-cms.example/conference/api/notifications/";
        if (!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            url += GlobalPreferences.getInstance().getCurrentConventionString() + "/";
        }
        // Example: convention "12" and identifier "abc" give .../notifications/12/abc; with no
        // convention selected the path is .../notifications/abc.
        url += identifier;

        StringBuilder response = new StringBuilder();
        int status;

        switch (mActionType) {
            case post:
                // Only notifications reported as needing sync are sent, as a plain JSON array of
                // their ids; an empty list still posts an empty array.
                List<Notifications> readList = NotificationQueries.getInstance().getNeedSyncNotifications();
                JSONArray readIds = new JSONArray();
                for (Notifications current : readList) {
                    readIds.put(current.getNotification_id());
                }

                status = mRequestHelper.makePostRequestWithJsonAry(url, response, readIds, identifier);

                if (status == 200) {
                    // Seconds since the epoch as a string, truncated by integer division; for
                    // example, 5,999 ms becomes "5".
                    String readTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
                    for (Notifications current : readList) {
                        current.setRead_ts(readTimestamp);
                    }
                    // Written only after a 200, and all rows are updated in one transaction.
                    DatabaseController.getDaoSession().getNotificationsDao().updateInTx(readList);
                }
                break;

            // Handles get and any other action value.
            default:
                status = mRequestHelper.makeGetRequest(url, response, identifier);

                if (status == 200) {
                    try {
                        // The anonymous TypeReference keeps the generic element type, so each JSON
                        // entry becomes a NotificationDataMapper.
                        List<NotificationDataMapper> notificationsList = mObjMapper.readValue(response.toString(), new TypeReference<List<NotificationDataMapper>>() {});
                        new NotificationData().insertNotifications(notificationsList);
                    } catch (IOException e) {
                        // A mapping failure is only logged. The method still returns 200, so
                        // onPostExecute refreshes the counter anyway.
                        Log.e(TAG, "Unable to map notifications from response: " + e.getMessage());
                    }
                }
                break;
        }

        // This is the status of whichever request ran, unchanged by the mapping or database steps.
        return status;
    }

    @Override
    protected void onPostExecute(Integer status) {
        // The counter is refreshed only after a 200, and only when isMainMenuFragmentInitialized
        // reports true before getInstance is called.
        if (status != null && status == 200 && MainMenuFragment.isMainMenuFragmentInitialized()) {
            MainMenuFragment.getInstance().updateMenuCounter();
        }

        // BaseRequest's handling runs on every status, including a null or non-200 one.
        super.onPostExecute(status);
    }

    ////////////////////////
    // Mapper
    ////////////////////////

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NotificationDataMapper implements Serializable {
        private static final long serialVersionUID = 0L;

        /**
         * Each field takes the JSON value of the key named in its annotation. Unknown keys are
         * ignored by the class annotation, and missing keys leave the field null.
         */
        @JsonProperty("notification_id")
        private Long notificationId;
        @JsonProperty("unix_ts")
        private Long unixTimestamp;
        @JsonProperty("type")
        private String type;
        @JsonProperty("title")
        private String title;
        @JsonProperty("message")
        private String message;
        @JsonProperty("image")
        private String image;
        @JsonProperty("link")
        private String link;
        @JsonProperty("deleted")
        private String deleted;
        @JsonProperty("version")
        private String version;
        @JsonProperty("reference_id")
        private String referenceId;
        @JsonProperty("key")
        private String key;
        @JsonProperty("read_ts")
        private String readTimestamp;
        @JsonProperty("convention_id")
        private Long conventionId;
        /**
         * Filled from a JSON array of numbers.
         */
        @JsonProperty("groups")
        private List<Long> groups;
        @JsonProperty("meta")
        private String meta;
        @JsonProperty("from_id")
        private String fromId;
        @JsonProperty("from_firstname")
        private String fromFirstName;
        @JsonProperty("from_lastname")
        private String fromLastName;

        public Long getNotificationId() {
            return notificationId;
        }

        public Long getUnixTimestamp() {
            return unixTimestamp;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }

        public String getDeleted() {
            return deleted;
        }

        public String getVersion() {
            return version;
        }

        public String getReferenceId() {
            return referenceId;
        }

        public String getKey() {
            return key;
        }

        public String getReadTimestamp() {
            return readTimestamp;
        }

        public Long getConventionId() {
            return conventionId;
        }

        public List<Long> getGroups() {
            return groups;
        }

        public String getMeta() {
            return meta;
        }

        public String getFromId() {
            return fromId;
        }

        public String getFromFirstName() {
            return fromFirstName;
        }

        public String getFromLastName() {
            return fromLastName;
        }
    }
}
