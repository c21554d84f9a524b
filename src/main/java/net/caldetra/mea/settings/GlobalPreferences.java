/*
 * Stores app settings in one private SharedPreferences file behind a lazily created singleton.
 * Most getters and setters go through private helpers: key builds a per-convention key, current
 * fills in the id stored under currentConvention, and the put helpers write with apply. In the
 * later sections, setters take an explicit convention id while their getters read the current
 * convention, so settings can be stored for a convention before it becomes current.
 * setCurrentConvention reports each change of the current convention to ConventionController.
 */
package net.caldetra.mea.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ConventionController;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.Convention;

/**
 * App wide settings, kept in SharedPreferences.
 * A setting that belongs to a convention is stored under its name + "_" + convention id
 * ("" = the global configuration) and read for the current convention.
 */
public class GlobalPreferences {
	/**
	 * Name of the single SharedPreferences file. Every key below lives in it, so
	 * deleteSharedPreferences wipes all of them at once.
	 */
	private final static String PREFS_NAME = "globalPreferences";
	/**
	 * 600,000 ms, that is ten minutes, compared in canCheckVersions against the time of the last
	 * check.
	 */
	private final static long VERSION_CHECK_INTERVAL = 10 * 60 * 1000; // same period as the timed update in Controller

	// global
	private final static String CURRENT_CONVENTION = "currentConvention";
	/**
	 * Keys in this group are used as they are, with no convention suffix.
	 */
	private final static String FIRST_START = "firstStart";
	private final static String DEVICE_UUID = "uuid";
	private final static String APP_VERSION = "appVersion";
	private final static String APP_LINK = "appLink";
	private final static String DEEPLINK_SETUP = "deeplinkSetup";
	private final static String DEEPLINK_FINISHED = "deeplinkFinished";
	private final static String UPDATE_AFTER_MIGRATION = "updateAfterMigration";
	private final static String USER_ENABLED_TRACKING = "userEnabledTracking";
	private final static String MEMBER_ID_FOR_SERVICE = "memberIdForService";
	private final static String NOTIFICATION_MISSED_COUNTER = "notificationMissedCounter";
	private final static String NOTIFICATION_KEEP_MISSED_COUNTER = "notificationKeepMissedCounter";
	private final static String NEED_PROFILE_DB_SYNC = "needProfileDbSync";
	private final static String LOGIN_REQUIRED_ENABLED = "loginRequiredEnabled";
	private final static String REGISTER_ENABLED = "registerEnabled";
	private final static String RECOVER_PW_ENABLED = "recoverPwEnabled";
	private final static String STARTSCREEN_IMAGE = "startscreenImage";
	private final static String SPLASHSCREEN_IMAGE = "splashscreenImage";
	private final static String PASSWORD_REGEX = "passwordRegex";

	// per convention
	private final static String LOGIN_ENABLED = "loginEnabled";
	/**
	 * Keys from here on are never used bare: key or current appends "_" and a convention id, and a
	 * few also append a wall id.
	 */
	private final static String WLAN_INFO = "wlanInfo";
	private final static String APPROVAL = "approval";
	private final static String IMPRINT = "imprint";
	private final static String POLICY = "policy";
	private final static String SETUP_INFOTEXT = "setupInfotext";
	private final static String SETUP_INFOTEXT_ENABLED = "setupInfotextEnabled";
	private final static String WLAN_POPUP_ENABLED = "wlanPopUpEnabled";
	private final static String WLAN_POPUP_SHOWN = "wlanPopUpShown";
	private final static String SINGLE_EVENT = "singleEvent";
	private final static String TRACKING_CODE = "trackingCode";
	private final static String PIWIK_SERVER = "piwikServer";
	private final static String PIWIK_ID = "piwikId";
	private final static String BRANDING_MEA_LOGO_START = "brandingMeaLogoStart";
	private final static String BRANDING_SHOW_REALIZATION = "brandingShowRealization";
	private final static String BRANDING_MEA_FOOTER = "brandingMeaFooter";
	private final static String APPROVAL_ACCEPTED = "approvalAccepted";
	private final static String BEACON_INFO_SHOWED = "beaconInfoShowed";
	private final static String LAST_VERSION_CHECK = "lastVersionCheck";
	private final static String USER_DATA_SYNC = "userDataSync";
	private final static String CHAT_SYNC_MIG = "chatSyncMig";
	private final static String LOCATION_LAT = "locationLat";
	private final static String LOCATION_LON = "locationLon";
	private final static String MATCHMAKING_ENABLED = "matchmakingEnabled";
	private final static String CHAT_ENABLED = "chatEnabled";
	private final static String APPROVAL_ENABLED = "approvalEnabled";
	private final static String EXHIBITORS_LIST_FAV_ENABLED = "exhibitorsListFavEnabled";
	private final static String RANKING_ENABLED = "rankingEnabled";
	private final static String BEACON_ENABLED = "beaconEnabled";
	private final static String PLANNER_APPOINTMENTS = "plannerAppointments";
	private final static String MEMBER_FAVORITES_ENABLED = "memberFavoritesEnabled";
	private final static String GALLERY_SHARING_ENABLED = "gallerySharingEnabled";
	private final static String DAILY_CHECKIN = "dailyCheckin";
	private final static String LEAD = "lead";
	private final static String USER_PROFILE_COMPANY_ENABLED = "userProfileCompanyEnabled";
	private final static String QR_CODE_MEMBER_ENABLED = "qrCodeMemberEnabled";
	private final static String USER_PROFILE_EMAIL_ENABLED = "userProfileEmailEnabled";
	private final static String SPLASHSCREEN_POSITION = "splashscreenPosition";
	private final static String RANKING_FAV_MULTI = "rankingFavMulti";
	private final static String RANKING_RATE_EVENT_MULTI = "rankingRateEventMulti";
	private final static String RANKING_WOI_LIKES_MULTI = "rankingWoiLikesMulti";
	private final static String RANKING_WOI_POST_MULTI = "rankingWoiPostMulti";
	private final static String RANKING_VOTING_MULTI = "rankingVotingMulti";
	private final static String RANKING_QUESTION_MULTI = "rankingQuestionMulti";
	private final static String RANKING_SCAN_MULTI = "rankingScanMulti";
	private final static String MENU_GAMIFICATION_KEY = "menuGamificationKey";
	private final static String GAMIFICATION_LINK_1_TITLE = "gamificationLink1Title";
	private final static String GAMIFICATION_LINK_1_TARGET = "gamificationLink1Target";
	private final static String GAMIFICATION_LINK_2_TITLE = "gamificationLink2Title";
	private final static String GAMIFICATION_LINK_2_TARGET = "gamificationLink2Target";
	private final static String SCANNER_OBJECT_PERSONS = "scannerObjectPersons";
	private final static String SCANNER_OBJECT_LOCATIONS = "scannerObjectLocations";
	private final static String SCANNER_INFO_TEXT = "scannerInfoText";
	private final static String SCANNER_TYPE_QR_CODE = "scannerTypeQrCode";
	private final static String SCANNER_TYPE_BEACONS = "scannerTypeBeacons";
	private final static String SHOW_SCANNER_INFO = "showScannerInfo";
	private final static String DASHBOARD_NEEDS_UPDATE = "dashboardNeedsUpdate";
	private final static String VERSION_CONFIG = "versionConfig";
	private final static String VERSION_OFFLINE = "versionOffline";
	private final static String CONVENTION_SYNC = "conventionSync";
	private final static String CONVENTION_CONFIG_SYNC = "conventionConfigSync";
	private final static String CHAT_TIMESTAMP = "chatTimestamp";
	private final static String LAST_CHAT_PULL = "lastChatPull";
	private final static String USER_DATA_TIMESTAMP = "userDataTimestamp";
	private final static String MENU_TIMESTAMP = "menuTimestamp";
	private final static String NEWS_SYNC = "newsSync";
	private final static String AGENDA_FIRST_VISIT = "agendaFirstVisit";
	private final static String SPONSOR_CATEGORY = "sponsorCategory";
	private final static String WOI_POPUP_SHOWN = "woiPopupShown";
	private final static String WOI_POST_FEED = "woiPostFeed";
	private final static String WEATHER_DATA = "weatherData";
	private final static String WEATHER_UPDATE_TIME = "weatherUpdateTime";
	private final static String USER_ALLOWED_BEACON = "userAllowedBeacon";

	/**
	 * Created on the first getInstance call and kept in a static field for the life of the
	 * process.
	 */
	private static GlobalPreferences sInstance = null;
	/**
	 * Held only in memory, unlike every other setting here, so it starts false in each new
	 * process.
	 */
	private boolean mMainStarted = false;

	private GlobalPreferences() {
	}

	public static GlobalPreferences getInstance() {
		if (sInstance == null) {
			sInstance = new GlobalPreferences();
		}
		return sInstance;
	}

	private SharedPreferences prefs() {
		// Looked up on each call through Controller's current application, so Controller must hold
		// an application before any setting is read or written.
		return Controller.getInstance().getCurrentApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String key(String name, String conventionId) {
		// Example: key("chatEnabled", "12") gives "chatEnabled_12"; an empty id gives
		// "chatEnabled_", the global variant.
		return name + "_" + conventionId;
	}

	// key of a setting of the current convention
	private String current(String name) {
		// Reads the current convention on every call, so a value written before
		// setCurrentConvention lands under the previous convention's key.
		return key(name, getCurrentConventionString());
	}

	private void putBoolean(String key, boolean value) {
		// apply writes to disk asynchronously but updates the in-memory values at once, so a
		// getter called right after already sees the new value.
		prefs().edit().putBoolean(key, value).apply();
	}

	private void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	private void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	private void putTimestamp(String key, Long timestamp) {
		// A null timestamp removes the key, so getTimestamp returns null again rather than a
		// stored 0.
		if (timestamp == null) {
			prefs().edit().remove(key).apply();
		} else {
			prefs().edit().putLong(key, timestamp).apply();
		}
	}

	private Long getTimestamp(String key) {
		// contains tells a missing entry, returned as null, apart from a stored 0; the default
		// passed to getLong is therefore never used.
		return prefs().contains(key) ? prefs().getLong(key, 0) : null;
	}

	// removes the setting of every convention
	private void removeForAllConventions(String... names) {
		SharedPreferences.Editor editor = prefs().edit();
		// Matches by the prefix name + "_". It therefore also removes the global "" variant and
		// keys with further suffixes, and all removals are applied in one edit.
		for (String key : prefs().getAll().keySet()) {
			for (String name : names) {
				if (key.startsWith(name + "_")) {
					editor.remove(key);
				}
			}
		}
		editor.apply();
	}

	public void deleteSharedPreferences() {
		// Also drops the device UUID and the current convention. The next getUUID then creates a
		// new id, and the current convention falls back to "".
		prefs().edit().clear().apply();
	}

	// ***************************************
	// Current convention
	// ***************************************

	public String getCurrentConventionString() {
		// An empty string means no convention is selected, and current then builds keys ending in
		// "_".
		return prefs().getString(CURRENT_CONVENTION, "");
	}

	public Long getCurrentConventionLong() {
		// Returns null when no convention is selected; a non-numeric stored id makes Long.valueOf
		// throw NumberFormatException.
		return toLong(getCurrentConventionString());
	}

	private static Long toLong(String conventionId) {
		return conventionId.isEmpty() ? null : Long.valueOf(conventionId);
	}

	public void setCurrentConvention(String conventionId) {
		String oldConventionId = getCurrentConventionString();
		putString(CURRENT_CONVENTION, conventionId);
		// The new id is stored before the controller is told, so code it runs already reads the
		// new convention. Setting the same id again triggers nothing.
		if (!oldConventionId.equals(conventionId)) {
			// Both ids are passed as Long, with null standing for no convention; for example, a
			// change from "" to "12" reports (null, 12).
			ConventionController.conventionStateHasChanged(toLong(oldConventionId), toLong(conventionId));
		}
	}

	// language of the current convention, the device language outside of a convention
	public String getCurrentLanguage() {
		Long conventionId = getCurrentConventionLong();
		// The device locale's language is used when there is no current convention, no stored
		// convention row, or a row without a language.
		Convention convention = conventionId == null ? null : DatabaseController.getDaoSession().getConventionDao().load(conventionId);
		if (convention != null && convention.getLanguage() != null) {
			return convention.getLanguage();
		}
		return Locale.getDefault().getLanguage();
	}

	public String getDateFormat() {
		// Only a language equal to Format.DE, ignoring case, gets the DMY pattern; every other
		// language gets MDY.
		return getCurrentLanguage().equalsIgnoreCase(Format.DE) ? Format.DMY : Format.MDY;
	}

	public String getTimeFormat() {
		// The same language test picks H24 for Format.DE and H12 for anything else.
		return getCurrentLanguage().equalsIgnoreCase(Format.DE) ? Format.H24 : Format.H12;
	}

	// ***************************************
	// App state
	// ***************************************

	public boolean getFirstStart() {
		// Stays true until setFirstStart(false) has been stored.
		return prefs().getBoolean(FIRST_START, true);
	}

	public void setFirstStart(boolean firstStart) {
		putBoolean(FIRST_START, firstStart);
	}

	// Device id, used as session id while no user is logged in
	public String getUUID() {
		// Created once and persisted, so later calls return the same id until the preferences are
		// cleared.
		String uuid = prefs().getString(DEVICE_UUID, "");
		if (uuid.isEmpty()) {
			uuid = UUID.randomUUID().toString();
			putString(DEVICE_UUID, uuid);
		}
		return uuid;
	}

	public boolean isMainStarted() {
		return mMainStarted;
	}

	public void setMainStarted(boolean mainStarted) {
		mMainStarted = mainStarted;
	}

	public String getAppVersion() {
		return prefs().getString(APP_VERSION, "");
	}

	public void setAppVersion(String appVersion) {
		putString(APP_VERSION, appVersion);
	}

	public String getAppLink() {
		return prefs().getString(APP_LINK, "");
	}

	public void setAppLink(String appLink) {
		putString(APP_LINK, appLink);
	}

	public String getDeeplinkSetup() {
		return prefs().getString(DEEPLINK_SETUP, "");
	}

	public void setDeeplinkSetup(String deeplink) {
		putString(DEEPLINK_SETUP, deeplink);
	}

	public boolean getDeeplinkFinished() {
		return prefs().getBoolean(DEEPLINK_FINISHED, true);
	}

	public void setDeeplinkFinished(boolean finished) {
		putBoolean(DEEPLINK_FINISHED, finished);
	}

	public boolean getUpdateAfterMigration() {
		return prefs().getBoolean(UPDATE_AFTER_MIGRATION, false);
	}

	public void setUpdateAfterMigration(boolean update) {
		putBoolean(UPDATE_AFTER_MIGRATION, update);
	}

	public boolean getUserEnabledTracking() {
		// Defaults to true, so tracking counts as enabled until false is stored.
		return prefs().getBoolean(USER_ENABLED_TRACKING, true);
	}

	public void setUserEnabledTracking(boolean enabled) {
		putBoolean(USER_ENABLED_TRACKING, enabled);
	}

	public void setMemberIdForService(String memberId) {
		putString(MEMBER_ID_FOR_SERVICE, memberId);
	}

	public void setNotificationMissedCounter(int counter) {
		putInt(NOTIFICATION_MISSED_COUNTER, counter);
	}

	public void setNotificationKeepMissedCounter(boolean keep) {
		putBoolean(NOTIFICATION_KEEP_MISSED_COUNTER, keep);
	}

	// the timestamps that tell which chat messages (and their notifications) were already fetched
	public void resetAllNotificationTimestamps() {
		// Removes both timestamps for every convention and the global key, so getChatTimestamp
		// returns null afterwards.
		removeForAllConventions(CHAT_TIMESTAMP, LAST_CHAT_PULL);
	}

	// Only a logged in user has a profile to sync into the database
	public boolean needProfileDbSync() {
		// The stored flag alone is not enough: false is returned whenever nobody is logged in,
		// even if the flag is set.
		return prefs().getBoolean(NEED_PROFILE_DB_SYNC, false) && SessionController.getInstance().isLoggedIn();
	}

	public void setNeedProfileDBSync(boolean needSync) {
		putBoolean(NEED_PROFILE_DB_SYNC, needSync);
	}

	// ***************************************
	// Global configuration (start screen, security)
	// ***************************************

	public boolean getLoginRequiredEnabled() {
		// Settings in this group default to false when they were never stored.
		return prefs().getBoolean(LOGIN_REQUIRED_ENABLED, false);
	}

	public void setLoginRequiredEnabled(boolean enabled) {
		putBoolean(LOGIN_REQUIRED_ENABLED, enabled);
	}

	public boolean getRegisterEnabled() {
		return prefs().getBoolean(REGISTER_ENABLED, false);
	}

	public void setRegisterEnabled(boolean enabled) {
		putBoolean(REGISTER_ENABLED, enabled);
	}

	public boolean getRecoverPWEnabled() {
		return prefs().getBoolean(RECOVER_PW_ENABLED, false);
	}

	public void setRecoverPWEnabled(boolean enabled) {
		putBoolean(RECOVER_PW_ENABLED, enabled);
	}

	public String getStartscreenImage() {
		// The default is the four-letter string "null", not a null reference; the splash screen
		// image uses the same default.
		return prefs().getString(STARTSCREEN_IMAGE, "null");
	}

	public void setStartscreenImage(String url) {
		putString(STARTSCREEN_IMAGE, url);
	}

	public String getSplashscreenImage() {
		return prefs().getString(SPLASHSCREEN_IMAGE, "null");
	}

	public void setSplashscreenImage(String url) {
		putString(SPLASHSCREEN_IMAGE, url);
	}

	public String getPasswordRegex() {
		// ".*" matches any input, so it applies when no regex has been stored.
		return prefs().getString(PASSWORD_REGEX, ".*");
	}

	public void setPasswordRegex(String regex) {
		putString(PASSWORD_REGEX, regex);
	}

	// ***************************************
	// Configuration of the current convention (set while its configuration is parsed)
	// ***************************************

	public boolean getLoginEnabled() {
		// The getter and setter both go through current, so they address the same key only while
		// the current convention stays unchanged.
		return prefs().getBoolean(current(LOGIN_ENABLED), false);
	}

	public void setLoginEnabled(boolean enabled) {
		putBoolean(current(LOGIN_ENABLED), enabled);
	}

	public String getWlanInfo() {
		return prefs().getString(current(WLAN_INFO), "");
	}

	public void setWlanInfo(String text) {
		putString(current(WLAN_INFO), text);
	}

	public String getApproval() {
		return prefs().getString(current(APPROVAL), "");
	}

	public void setApproval(String text) {
		putString(current(APPROVAL), text);
	}

	public String getImprint() {
		return prefs().getString(current(IMPRINT), "");
	}

	public void setImprint(String text) {
		putString(current(IMPRINT), text);
	}

	public String getPolicy() {
		return prefs().getString(current(POLICY), "");
	}

	public void setPolicy(String text) {
		putString(current(POLICY), text);
	}

	public void setSetupInfotext(String text) {
		putString(current(SETUP_INFOTEXT), text);
	}

	public void setSetupInfoTextEnabled(boolean enabled) {
		putBoolean(current(SETUP_INFOTEXT_ENABLED), enabled);
	}

	public boolean getWlanPopUpEnabled() {
		return prefs().getBoolean(current(WLAN_POPUP_ENABLED), false);
	}

	public void setWlanPopUpEnabled(boolean enabled) {
		putBoolean(current(WLAN_POPUP_ENABLED), enabled);
	}

	public boolean isSingleEvent() {
		return prefs().getBoolean(current(SINGLE_EVENT), false);
	}

	public void setSingleEvent(boolean singleEvent) {
		putBoolean(current(SINGLE_EVENT), singleEvent);
	}

	public void setTrackingCode(String trackingCode) {
		putString(current(TRACKING_CODE), trackingCode);
	}

	public String getPiwikServer() {
		return prefs().getString(current(PIWIK_SERVER), "");
	}

	public void setPiwikServer(String server) {
		putString(current(PIWIK_SERVER), server);
	}

	public String getPiwikId() {
		return prefs().getString(current(PIWIK_ID), "");
	}

	public void setPiwikId(String id) {
		putString(current(PIWIK_ID), id);
	}

	public boolean getBrandingMeaLogoStart() {
		// Branding flags default to true when they were never stored for the current convention.
		return prefs().getBoolean(current(BRANDING_MEA_LOGO_START), true);
	}

	public void setBrandingMeaLogoStart(boolean show) {
		putBoolean(current(BRANDING_MEA_LOGO_START), show);
	}

	public boolean getBrandingShowRealization() {
		return prefs().getBoolean(current(BRANDING_SHOW_REALIZATION), true);
	}

	public void setBrandingShowRealization(boolean show) {
		putBoolean(current(BRANDING_SHOW_REALIZATION), show);
	}

	public boolean getBrandingMeaFooter() {
		return prefs().getBoolean(current(BRANDING_MEA_FOOTER), true);
	}

	public void setBrandingMeaFooter(boolean show) {
		putBoolean(current(BRANDING_MEA_FOOTER), show);
	}

	// ***************************************
	// State of the current convention
	// ***************************************

	public boolean wasApprovalAccepted() {
		// The state flags in this group default to false until they are stored for the current
		// convention.
		return prefs().getBoolean(current(APPROVAL_ACCEPTED), false);
	}

	public void setApprovalAccepted(boolean accepted) {
		putBoolean(current(APPROVAL_ACCEPTED), accepted);
	}

	public boolean getWlanPopUpShown() {
		return prefs().getBoolean(current(WLAN_POPUP_SHOWN), false);
	}

	public void setWlanPopUpShown(boolean shown) {
		putBoolean(current(WLAN_POPUP_SHOWN), shown);
	}

	public boolean isBeaconInfoShowed() {
		return prefs().getBoolean(current(BEACON_INFO_SHOWED), false);
	}

	public void setBeaconInfoShowed(boolean showed) {
		putBoolean(current(BEACON_INFO_SHOWED), showed);
	}

	public boolean canCheckVersions() {
		// Example: with no check stored the value reads as 0, so the difference exceeds 600,000
		// and a check is allowed. A check 300,000 ms ago returns false, and the comparison is
		// strict.
		return System.currentTimeMillis() - prefs().getLong(current(LAST_VERSION_CHECK), 0) > VERSION_CHECK_INTERVAL;
	}

	public void setLastVersionCheck() {
		// Stores the current time in milliseconds, the value canCheckVersions subtracts.
		prefs().edit().putLong(current(LAST_VERSION_CHECK), System.currentTimeMillis()).apply();
	}

	public boolean needUserDataSync() {
		return prefs().getBoolean(current(USER_DATA_SYNC), false);
	}

	public void setUserDataSync() {
		// Stores true for the current convention, and resetUserDataSync stores false;
		// needUserDataSync reads false until the first set.
		putBoolean(current(USER_DATA_SYNC), true);
	}

	public void resetUserDataSync() {
		putBoolean(current(USER_DATA_SYNC), false);
	}

	// read states of chat messages still have to be sent once (e.g. after a database migration)
	public boolean needChatSyncMig() {
		// Defaults to true, so each convention needs this sync until resetChatSyncMig stores false
		// for it.
		return prefs().getBoolean(current(CHAT_SYNC_MIG), true);
	}

	public void resetChatSyncMig() {
		putBoolean(current(CHAT_SYNC_MIG), false);
	}

	public boolean canPullChat() {
		// Only the chat flag of the current convention decides this.
		return getChatEnabled();
	}

	// ***************************************
	// Settings per convention
	// ***************************************

	public String getLocationLat() {
		return prefs().getString(current(LOCATION_LAT), "");
	}

	public void setLocationLat(String latitude, String conventionId) {
		// Setters from here on take the convention id explicitly, while the getters read the
		// current convention. A value stored for convention "12" is therefore seen only once "12"
		// is current.
		putString(key(LOCATION_LAT, conventionId), latitude);
	}

	public String getLocationLon() {
		return prefs().getString(current(LOCATION_LON), "");
	}

	public void setLocationLon(String longitude, String conventionId) {
		putString(key(LOCATION_LON, conventionId), longitude);
	}

	public boolean getMatchmakingEnabled() {
		return prefs().getBoolean(current(MATCHMAKING_ENABLED), false);
	}

	public void setMatchmakingEnabled(boolean enabled, String conventionId) {
		putBoolean(key(MATCHMAKING_ENABLED, conventionId), enabled);
	}

	public boolean getChatEnabled() {
		return prefs().getBoolean(current(CHAT_ENABLED), false);
	}

	public void setChatEnabled(boolean enabled, String conventionId) {
		putBoolean(key(CHAT_ENABLED, conventionId), enabled);
	}

	public boolean getApprovalEnabled() {
		return prefs().getBoolean(current(APPROVAL_ENABLED), false);
	}

	public void setApprovalEnabled(boolean enabled, String conventionId) {
		putBoolean(key(APPROVAL_ENABLED, conventionId), enabled);
	}

	public boolean getExhibitorsListFavEnabled() {
		return prefs().getBoolean(current(EXHIBITORS_LIST_FAV_ENABLED), false);
	}

	public void setExhibitorsListFavEnabled(boolean enabled, String conventionId) {
		putBoolean(key(EXHIBITORS_LIST_FAV_ENABLED, conventionId), enabled);
	}

	public boolean isRankingEnabled() {
		return prefs().getBoolean(current(RANKING_ENABLED), false);
	}

	public void setRankingEnabled(boolean enabled, String conventionId) {
		putBoolean(key(RANKING_ENABLED, conventionId), enabled);
	}

	public boolean isBeaconEnabled() {
		return prefs().getBoolean(current(BEACON_ENABLED), false);
	}

	public void setBeaconEnabled(boolean enabled, String conventionId) {
		putBoolean(key(BEACON_ENABLED, conventionId), enabled);
	}

	public boolean isPlannerAppointmentEnabled() {
		return prefs().getBoolean(current(PLANNER_APPOINTMENTS), false);
	}

	public void setPlannerAppointments(boolean enabled, String conventionId) {
		putBoolean(key(PLANNER_APPOINTMENTS, conventionId), enabled);
	}

	public boolean isMemberFavEnabled() {
		return prefs().getBoolean(current(MEMBER_FAVORITES_ENABLED), false);
	}

	public void setMemberFavoritesEnabled(boolean enabled, String conventionId) {
		putBoolean(key(MEMBER_FAVORITES_ENABLED, conventionId), enabled);
	}

	public boolean getGallerySharingEnabled() {
		return prefs().getBoolean(current(GALLERY_SHARING_ENABLED), false);
	}

	public void setGallerySharingEnabled(boolean enabled, String conventionId) {
		putBoolean(key(GALLERY_SHARING_ENABLED, conventionId), enabled);
	}

	public boolean getDailyCheckin(String conventionId) {
		// Read for a given convention id rather than the current one.
		return prefs().getBoolean(key(DAILY_CHECKIN, conventionId), false);
	}

	public void setDailyCheckin(boolean enabled, String conventionId) {
		putBoolean(key(DAILY_CHECKIN, conventionId), enabled);
	}

	public void setLead(boolean enabled, String conventionId) {
		putBoolean(key(LEAD, conventionId), enabled);
	}

	public boolean getUserProfileCompanyEnabled() {
		return prefs().getBoolean(current(USER_PROFILE_COMPANY_ENABLED), false);
	}

	public void setUserProfileCompanyEnabled(boolean enabled, String conventionId) {
		putBoolean(key(USER_PROFILE_COMPANY_ENABLED, conventionId), enabled);
	}

	public boolean getQrCodeMemberEnabled() {
		return prefs().getBoolean(current(QR_CODE_MEMBER_ENABLED), false);
	}

	public void setQrCodeMemberEnabled(boolean enabled, String conventionId) {
		putBoolean(key(QR_CODE_MEMBER_ENABLED, conventionId), enabled);
	}

	public boolean getUserProfileEmailEnabled() {
		return prefs().getBoolean(current(USER_PROFILE_EMAIL_ENABLED), false);
	}

	public void setUserProfileEmailEnabled(boolean enabled, String conventionId) {
		putBoolean(key(USER_PROFILE_EMAIL_ENABLED, conventionId), enabled);
	}

	public String getSplashscreenPosition() {
		// The default is the string "null", as with the screen images.
		return prefs().getString(current(SPLASHSCREEN_POSITION), "null");
	}

	public void setSplashscreenPosition(String position, String conventionId) {
		putString(key(SPLASHSCREEN_POSITION, conventionId), position);
	}

	public void setRankingFavMulti(int multiplier, String conventionId) {
		// The ranking multipliers are only written here; no getter in this class reads them back.
		putInt(key(RANKING_FAV_MULTI, conventionId), multiplier);
	}

	public void setRankingRateEventMulti(int multiplier, String conventionId) {
		putInt(key(RANKING_RATE_EVENT_MULTI, conventionId), multiplier);
	}

	public void setRankingWoiLikesMultiplier(int multiplier, String conventionId) {
		putInt(key(RANKING_WOI_LIKES_MULTI, conventionId), multiplier);
	}

	public void setRankingWoiPostMultiplier(int multiplier, String conventionId) {
		putInt(key(RANKING_WOI_POST_MULTI, conventionId), multiplier);
	}

	public void setRankingVotingMultiplier(int multiplier, String conventionId) {
		putInt(key(RANKING_VOTING_MULTI, conventionId), multiplier);
	}

	public void setRankingQuestionMultiplier(int multiplier, String conventionId) {
		putInt(key(RANKING_QUESTION_MULTI, conventionId), multiplier);
	}

	public void setRankingScanMultiplier(int multiplier, String conventionId) {
		putInt(key(RANKING_SCAN_MULTI, conventionId), multiplier);
	}

	// menu key of the gamification feature (config ranking.link)
	public String getMenuGamificationKey() {
		return prefs().getString(current(MENU_GAMIFICATION_KEY), "");
	}

	public void setMenuGamificationKey(String menuKey, String conventionId) {
		putString(key(MENU_GAMIFICATION_KEY, conventionId), menuKey);
	}

	public String getGamificationLink1Title() {
		return prefs().getString(current(GAMIFICATION_LINK_1_TITLE), "");
	}

	public void setGamificationLink1Title(String title, String conventionId) {
		putString(key(GAMIFICATION_LINK_1_TITLE, conventionId), title);
	}

	public String getGamificationLink1Target() {
		return prefs().getString(current(GAMIFICATION_LINK_1_TARGET), "");
	}

	public void setGamificationLink1Target(String target, String conventionId) {
		putString(key(GAMIFICATION_LINK_1_TARGET, conventionId), target);
	}

	public String getGamificationLink2Title() {
		return prefs().getString(current(GAMIFICATION_LINK_2_TITLE), "");
	}

	public void setGamificationLink2Title(String title, String conventionId) {
		putString(key(GAMIFICATION_LINK_2_TITLE, conventionId), title);
	}

	public String getGamificationLink2Target() {
		return prefs().getString(current(GAMIFICATION_LINK_2_TARGET), "");
	}

	public void setGamificationLink2Target(String target, String conventionId) {
		putString(key(GAMIFICATION_LINK_2_TARGET, conventionId), target);
	}

	public boolean getScannerObjectPersons() {
		return prefs().getBoolean(current(SCANNER_OBJECT_PERSONS), false);
	}

	public void setScannerObjectPersons(boolean enabled, String conventionId) {
		putBoolean(key(SCANNER_OBJECT_PERSONS, conventionId), enabled);
	}

	public boolean getScannerObjectLocations() {
		return prefs().getBoolean(current(SCANNER_OBJECT_LOCATIONS), false);
	}

	public void setScannerObjectLocations(boolean enabled, String conventionId) {
		putBoolean(key(SCANNER_OBJECT_LOCATIONS, conventionId), enabled);
	}

	public String getScannerInfoText() {
		return prefs().getString(current(SCANNER_INFO_TEXT), "");
	}

	public void setScannerInfoText(String text, String conventionId) {
		putString(key(SCANNER_INFO_TEXT, conventionId), text);
	}

	public boolean getScannerTypeQRCode() {
		return prefs().getBoolean(current(SCANNER_TYPE_QR_CODE), false);
	}

	public void setScannerTypeQRCode(boolean enabled, String conventionId) {
		putBoolean(key(SCANNER_TYPE_QR_CODE, conventionId), enabled);
	}

	public boolean getScannerTypeBeacons() {
		return prefs().getBoolean(current(SCANNER_TYPE_BEACONS), false);
	}

	public void setScannerTypeBeacons(boolean enabled, String conventionId) {
		putBoolean(key(SCANNER_TYPE_BEACONS, conventionId), enabled);
	}

	public boolean getShowScannerInfo() {
		// The only scanner setting that defaults to true.
		return prefs().getBoolean(current(SHOW_SCANNER_INFO), true);
	}

	public void setShowScannerInfo(boolean show, String conventionId) {
		putBoolean(key(SHOW_SCANNER_INFO, conventionId), show);
	}

	public boolean getDashboardNeedsUpdate() {
		return prefs().getBoolean(current(DASHBOARD_NEEDS_UPDATE), false);
	}

	public void setDashboardNeedsUpdate(boolean needsUpdate, String conventionId) {
		putBoolean(key(DASHBOARD_NEEDS_UPDATE, conventionId), needsUpdate);
	}

	public int getVersionConfig() {
		// -1 means no configuration version has been stored for the current convention.
		return prefs().getInt(current(VERSION_CONFIG), -1);
	}

	// version of the global configuration
	public int getGlobalVersionConfig() {
		// Reads the key with an empty convention id, "versionConfig_", which
		// setVersionConfig(version, "") writes.
		return prefs().getInt(key(VERSION_CONFIG, ""), -1);
	}

	public void setVersionConfig(int version, String conventionId) {
		putInt(key(VERSION_CONFIG, conventionId), version);
	}

	public int getVersionOffline() {
		return prefs().getInt(current(VERSION_OFFLINE), -1);
	}

	public void setVersionOffline(int version, String conventionId) {
		putInt(key(VERSION_OFFLINE, conventionId), version);
	}

	public boolean isConventionSync(String conventionId) {
		// Read for any convention id, not just the current one, and false until set.
		return prefs().getBoolean(key(CONVENTION_SYNC, conventionId), false);
	}

	public void setConventionSync(boolean synced, String conventionId) {
		putBoolean(key(CONVENTION_SYNC, conventionId), synced);
	}

	public boolean isConventionConfigSync(String conventionId) {
		return prefs().getBoolean(key(CONVENTION_CONFIG_SYNC, conventionId), false);
	}

	public void setConventionConfigSync(boolean synced, String conventionId) {
		putBoolean(key(CONVENTION_CONFIG_SYNC, conventionId), synced);
	}

	public Long getChatTimestamp() {
		// Returns null until a timestamp is stored for the current convention, and again after
		// resetAllNotificationTimestamps.
		return getTimestamp(current(CHAT_TIMESTAMP));
	}

	public void setChatTimestamp(Long timestamp, String conventionId) {
		putTimestamp(key(CHAT_TIMESTAMP, conventionId), timestamp);
	}

	public void setLastChatPull(String conventionId, Long timestamp) {
		// Takes the convention id first, the reverse order of setChatTimestamp; a null timestamp
		// removes the entry.
		putTimestamp(key(LAST_CHAT_PULL, conventionId), timestamp);
	}

	public Long getUserDataTimestamp() {
		return getTimestamp(current(USER_DATA_TIMESTAMP));
	}

	public void setUserDataTimestamp(Long timestamp, String conventionId) {
		putTimestamp(key(USER_DATA_TIMESTAMP, conventionId), timestamp);
	}

	public String getMenuTimestamp() {
		return prefs().getString(current(MENU_TIMESTAMP), "");
	}

	public void setMenuTimestamp(String timestamp, String conventionId) {
		putString(key(MENU_TIMESTAMP, conventionId), timestamp);
	}

	// the read status of the news is set up once per convention and user
	public boolean needNewsSync() {
		// Defaults to true, so every convention needs the sync until false is stored for it.
		return prefs().getBoolean(current(NEWS_SYNC), true);
	}

	public void setNeedNewsSync(String conventionId, boolean needSync) {
		putBoolean(key(NEWS_SYNC, conventionId), needSync);
	}

	public void resetNewsSync() {
		// Removing the keys instead of storing true brings every convention back to the default at
		// once.
		removeForAllConventions(NEWS_SYNC);
	}

	public boolean getAgendaFirstVisit() {
		return prefs().getBoolean(current(AGENDA_FIRST_VISIT), true);
	}

	public void setAgendaFirstVisit(boolean firstVisit, String conventionId) {
		putBoolean(key(AGENDA_FIRST_VISIT, conventionId), firstVisit);
	}

	public int getSponsorCategory() {
		// -1 when no sponsor category is stored for the current convention.
		return prefs().getInt(current(SPONSOR_CATEGORY), -1);
	}

	public void setSponsorCategory(int category, String conventionId) {
		putInt(key(SPONSOR_CATEGORY, conventionId), category);
	}

	public boolean getWOIPopupShown(long wallId) {
		// The key carries the wall id as a second suffix; for example, wall 7 in convention "12"
		// reads "woiPopupShown_12_7".
		return prefs().getBoolean(current(WOI_POPUP_SHOWN) + "_" + wallId, false);
	}

	public void setWOIPopupShown(long wallId, String conventionId) {
		// Only ever stores true; within this class the key is cleared again only by
		// deleteSharedPreferences.
		putBoolean(key(WOI_POPUP_SHOWN, conventionId) + "_" + wallId, true);
	}

	public String getLastWOIPostFeedData(long wallId) {
		// Returns the string "-1" when no feed is stored for that wall.
		return prefs().getString(current(WOI_POST_FEED) + "_" + wallId, "-1");
	}

	public void setLastWOIPostFeedData(String feed, long wallId, String conventionId) {
		putString(key(WOI_POST_FEED, conventionId) + "_" + wallId, feed);
	}

	public String getLastWeatherData() {
		return prefs().getString(current(WEATHER_DATA), "");
	}

	// "yyyy-MM-dd HH:mm:ss" of the last weather download
	public String getLastWeatherUpdateTime() {
		return prefs().getString(current(WEATHER_UPDATE_TIME), "");
	}

	public void setLastWeatherData(String feed, String conventionId) {
		// Data and update time are written for the given convention in one edit, so both are
		// applied together even when that convention is not current.
		prefs().edit()
				.putString(key(WEATHER_DATA, conventionId), feed)
				.putString(key(WEATHER_UPDATE_TIME, conventionId), Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.apply();
	}

	public boolean doesUserAllowBeacon() {
		// Stays false until setUserAllowedBeacon stores true for the current convention.
		return prefs().getBoolean(current(USER_ALLOWED_BEACON), false);
	}

	public void setUserAllowedBeacon(boolean allowed, String conventionId) {
		putBoolean(key(USER_ALLOWED_BEACON, conventionId), allowed);
	}
}
