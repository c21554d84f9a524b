/*
 * Manages which member is the active user and keeps that user's state: a singleton stores the
 * current and last logged-in member IDs plus per-convention agenda and planner days in one shared
 * preferences file, while the inner UserPreferences reads and writes a preferences file named
 * after the active member ID. Switching users runs checkAndSetUser, which repoints
 * UserPreferences, wipes the previous member's personal database data if a different real member
 * logs in, and then notifies registered UserListener objects. Credentials and the session
 * identifier are stored encrypted, either with an RSA key pair kept in the Android keystore under
 * one alias or with a per-user AES key. Group membership is resolved by walking parent links in
 * the database.
 */
package net.caldetra.mea.controll.manager;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.joshdholtz.sentry.Sentry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.database.customQueries.UserQueries;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.model.greenDao.GroupIsInGroup;
import net.caldetra.mea.model.greenDao.GroupIsInGroupDao;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AESEncryption;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.ScheduleHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;

public class MeaUserManager implements UserListener {
	private final static String TAG = "MeaUserManager";

	private final static String PREFS_NAME = "userManagerPreferences";
	private final static String ANDROID_KEYSTORE = "AndroidKeyStore";
	private final static String MEA_ALIAS = "MeaCredentials";
	/**
	 * 30 * 24 * 60 * 60 = 2,592,000 seconds; on API 23+ the keystore key stays usable for this
	 * long after the device is unlocked.
	 */
	private final static int LAST_UNLOCK_DURATION = 30 * 24 * 60 * 60; // 30 days in seconds
	private final static String CURRENT_USER = "currentUser";
	private final static String AGENDA_DAY = "agendaDay";
	private final static String PLANNER_DAY = "plannerDay";
	private final static String LAST_LOGGED_USER = "lastLoggedUser";

	/**
	 * Created lazily by getInstance; the constructor reads shared preferences, so the application
	 * in Controller must exist before the first call.
	 */
	private static MeaUserManager sInstance = null;
	/**
	 * Listeners are kept in registration order and receive the forwarded UserListener callbacks.
	 */
	private List<UserListener> mUserListeners = new ArrayList<>();
	private UserPreferences mUserPreferences;
	/**
	 * Holds the manager-wide keys: current user, last logged-in user and the convention-suffixed
	 * agenda and planner day keys.
	 */
	private SharedPreferences mUserManagerPreferences;

	private MeaUserManager() {
		this.mUserManagerPreferences = Controller.getInstance().getCurrentApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String lastUser = getCurrentUserId();
		// An empty stored ID, as on first start or after clearUser, maps to the "standardUser"
		// preferences file.
		if (lastUser.equals("")) {
			mUserPreferences = new UserPreferences("standardUser");
		} else {
			mUserPreferences = new UserPreferences(lastUser);
		}
	}

	public static MeaUserManager getInstance() {
		if (sInstance == null){
			sInstance = new MeaUserManager();
		}
		return sInstance;
	}

	/**
	 * Checks whether a user is in a group
	 * @param userProfile - The profile of the user under investigation
	 * @param groupId - ID to check in user-groups
	 * @return - True if user is in group
	 */
	public boolean isInGroup(Profile userProfile, Long groupId) {
		// Membership includes inherited groups, so a user in subgroup 5 whose parent is 3 is also
		// in group 3.
		return resolveGroupIdsFromProfile(userProfile).contains(groupId);
	}

	/**
	 * Resolves and returns the group IDs the user is in. Supports most scenarios like subgroups, so you can check the result "list" with
	 * contains(myGroupId).
	 * @param userProfile - The profile of the user under investigation
	 * @return List of the User's group IDs
	 */
	public List<Long> resolveGroupIdsFromProfile (Profile userProfile) {
		// Returns an empty list when the profile is null or has no groups.
		List<Long> resolvedGroups = new ArrayList<>();

		if (userProfile != null) {
			List<String> userGroups = userProfile.getGroups();
			if (userGroups != null && userGroups.isEmpty() == false) {
				for (String currentGroup  : userGroups) {
					// Group strings must be numeric; Long.parseLong throws NumberFormatException
					// otherwise. All groups share one result list, so each ID appears once.
					getResolvedGroupIds(Long.parseLong(currentGroup), DatabaseController.getDaoSession().getGroupIsInGroupDao(), resolvedGroups);
				}
			}
		}

		return resolvedGroups;
	}

	/**
	 * Does nothing when the ID equals the stored current user. Order matters: prepareApp must run
	 * before setLastLoggedInUserId, because it compares the new ID with the previous
	 * last-logged-in ID; swapping them would make both equal and never clear data.
	 */
	public void checkAndSetUser(String newMemberID){
		String oldMemberId = mUserManagerPreferences.getString(CURRENT_USER, "");

		if (!oldMemberId.equals(newMemberID)) {
			Log.d(TAG, "New user set, memberID: " + newMemberID);

			setCurrentUserId(newMemberID);

			// Repoints mUserPreferences to the preferences file named after the new member ID,
			// creating the key material that file needs.
			mUserPreferences.setUser(newMemberID);
			prepareApp(newMemberID);
			setLastLoggedInUserId(newMemberID);

			// Listeners get the old ID, which is "" if no user was stored before.
			userHasChanged(oldMemberId, newMemberID);
		}
	}

	/**
	 * The returned object is reused across users; setUser changes which file it reads, so callers
	 * should not cache values across a user change.
	 */
	public UserPreferences getCurrentUserPreferences() {
		return mUserPreferences;
	}

	/**
	 * Gets the latest user ID made active by MeaUserManager
	 * 
	 * @return User ID for the user made active last
	 */
	public String getCurrentUserId() {
		// Returns "" when no user has been set or after clearUser.
		return mUserManagerPreferences.getString(CURRENT_USER, "");
	}

	/**
	 * Gets the latest user ID EVER made active by MeaUserManager
	 * You should always use getCurrentUserId() to get the current user. This method is used to detect log-ins with a different user
	 *
	 * @return User ID for the user logged in last
	 */
	public String getLastLoggedInUserId() {
		return mUserManagerPreferences.getString(LAST_LOGGED_USER, "");
	}

	public String getAgendaDay() {
		// Stored per convention: with convention string "12" the key is "agendaDay12". "-1" means
		// no day chosen yet.
		return mUserManagerPreferences.getString(AGENDA_DAY + GlobalPreferences.getInstance().getCurrentConventionString(), "-1");
	}

	public String getPlannerDay() {
		return mUserManagerPreferences.getString(PLANNER_DAY + GlobalPreferences.getInstance().getCurrentConventionString(), "-1");
	}

	public void setAgendaDay(String dayID) {
		mUserManagerPreferences.edit().putString(AGENDA_DAY + GlobalPreferences.getInstance().getCurrentConventionString(), dayID).apply();
	}

	public void setPlannerDay(String dayID) {
		mUserManagerPreferences.edit().putString(PLANNER_DAY + GlobalPreferences.getInstance().getCurrentConventionString(), dayID).apply();
	}

	private void setLastLoggedInUserId(String memberId) {
		// Only real members are remembered, so the anonymous "standardUser" and "" never overwrite
		// the last real login.
		if ((!memberId.equals("standardUser") && !memberId.isEmpty())) {
			mUserManagerPreferences.edit().putString(LAST_LOGGED_USER, memberId).apply();
		}
	}

	private void setCurrentUserId(String id) {
		mUserManagerPreferences.edit().putString(CURRENT_USER, id).apply();
	}

	/**
	 * Depth-first walk up the group tree: for group 5 in 3 and 3 in 1, the list becomes [5, 3, 1].
	 */
	private void getResolvedGroupIds (Long currentGroupId, GroupIsInGroupDao dao, List<Long> idStorage) {

		if (idStorage == null) {
			idStorage = new ArrayList<>();
		}

		// Groups already in the list are skipped, which stops the recursion on repeated or cyclic
		// parent links.
		if (idStorage.contains(currentGroupId) == false) {
			Utils.addWithoutDuplicates(currentGroupId, idStorage);

			// Each row whose GroupID equals the current group names one parent group through its
			// ParentID.
			List<GroupIsInGroup> parentGroups = dao.queryBuilder().where(GroupIsInGroupDao.Properties.GroupID.eq(currentGroupId)).list();

			for (GroupIsInGroup currentParentGroup : parentGroups) {
				getResolvedGroupIds(currentParentGroup.getParentID(), dao, idStorage);
			}
		}
	}

	private void prepareApp(String newMemberId) {
		String lastLoggedInUserId = getLastLoggedInUserId();

		// Clears only when a real member replaces a different earlier real member. Example: last
		// "A", new "B" clears; last "" or new "standardUser" does not.
		boolean needsClear = !newMemberId.equals("standardUser") && !lastLoggedInUserId.equals("") && !lastLoggedInUserId.equals(newMemberId) &&
				!newMemberId.equals("");
		Log.d(TAG, "prepareApp() for new user " + newMemberId + ": " + needsClear);
		if (needsClear) {
			clearUserData();
		}
	}

	/**
	 * Full logout: removes every key in the manager file, including last logged-in user and all
	 * day selections, then points UserPreferences back to "standardUser" and wipes personal data.
	 */
	public void clearUser(){
		Log.d(TAG, "clearUser");
		SharedPreferences.Editor truncateEditor = mUserManagerPreferences.edit();
		truncateEditor.clear();
		truncateEditor.apply();

		mUserPreferences.initUserPreferences("standardUser");
		clearUserData();
	}

	/**
	 * Deletes notes, chats and person list sync rows outright, but keeps the shared event, person,
	 * exhibitor and news rows, resetting only their per-user planner and favorite flags.
	 */
	private void clearUserData() {
		DaoSession daoSession = DatabaseController.getDaoSession();

		daoSession.getNoteDao().deleteAll();
		daoSession.getChatDao().deleteAll();
		daoSession.getPersonListSyncDao().deleteAll();

		// clear planner
		BlockDao blockDao = daoSession.getBlockDao();
		// Only blocks in the planner are loaded and reset, rather than every block.
		List<Block> blocks = blockDao.queryBuilder().where(BlockDao.Properties.InPlaner.eq(true)).list();
		for (Block currentBlock : blocks) {
			currentBlock.setInPlaner(false);
			blockDao.update(currentBlock);
		}

		PersonDao personDao = daoSession.getPersonDao();
		List<Person> personList = personDao.loadAll();
		// Every person is loaded, but only favorites are written back.
		for(Person currentParticipant : personList) {
			boolean deleteFav = currentParticipant.getFavorite();
			if(deleteFav == true){
				currentParticipant.setFavorite(false);
				personDao.insertOrReplace(currentParticipant);
			}
		}

		ExhibitorDao exhibitorDao = daoSession.getExhibitorDao();
		List<Exhibitor> exhibitors = exhibitorDao.queryBuilder().list();
		for(Exhibitor currentExhibitor : exhibitors) {
			boolean deleteFav = currentExhibitor.getFavorite();
			if(deleteFav == true){
				currentExhibitor.setFavorite(false);
				exhibitorDao.insertOrReplace(currentExhibitor);
			}
		}

		// Sets the favorite column of every news row to 0 with a raw query; the cursor is stepped
		// through and closed afterwards.
		String query = "UPDATE " + "news" + " SET " + NewsDao.Properties.Favorite.columnName + "=?";
		Cursor cursor = daoSession.getDatabase().rawQuery(query, new String[] { "0" });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (cursor.moveToNext()) {}
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	// USER LISTENER

	public synchronized void addUserListener(UserListener profileNotifier) {
		// Null and already-registered listeners are ignored, so registering twice yields one
		// callback.
		if (profileNotifier != null && !mUserListeners.contains(profileNotifier)) {
			mUserListeners.add(profileNotifier);
		}
	}

	public synchronized void removeUserListener(UserListener profileNotifier) {
		if (profileNotifier != null && mUserListeners.contains(profileNotifier)) {
			mUserListeners.remove(profileNotifier);
		}
	}

	public synchronized boolean hasUserListener(UserListener profileNotifier) {
		return (profileNotifier != null && mUserListeners != null && mUserListeners.contains(profileNotifier));
	}

	/**
	 * Not synchronized, unlike add and remove.
	 */
	public void clearUserListeners() {
		mUserListeners.clear();
	}

	/**
	 * The manager is itself a UserListener and acts as dispatcher: each callback is forwarded to
	 * every registered listener in registration order.
	 */
	@Override
	public void profileUpdated() {
		synchronized (mUserListeners){
			for (UserListener currentListener : mUserListeners){
				currentListener.profileUpdated();
			}
		}
	}

	@Override
	public void profileGroupsUpdated() {
		synchronized (mUserListeners){
			for (UserListener currentListener : mUserListeners){
				currentListener.profileGroupsUpdated();
			}
		}
	}

	/**
	 * Called by checkAndSetUser after the new user's preferences and data cleanup are in place.
	 */
	@Override
	public void userHasChanged(@NonNull String oldUser, @NonNull String newUser) {
		synchronized (mUserListeners){
			for (UserListener currentListener : mUserListeners){
				currentListener.userHasChanged(oldUser, newUser);
			}
		}
	}

	// ***************************************
	// MeaUserManager.UserPreferences
	// ***************************************

	public class UserPreferences {
		/**
		 * Keys inside the per-user preferences file; SESSION_IDENTIFIER, USER_EMAIL and
		 * USER_PASSWORD hold encrypted Base64 text, and USER_KEY holds the AES key used below API
		 * 18.
		 */
		private static final String EVENT_VOTING = "event_voting";
		private static final String USER_PASSWORD = "userPassword";
		private static final String USER_EMAIL = "userEmail";
		private static final String SESSION_IDENTIFIER = "sessionIdentifier";
		private static final String USER_KEY = "user_key";
		private static final String KEYSTORE_ENABLED = "keystoreEnabled";
		private static final String STAY_LOGGED = "stayLogged";
		private static final String LOGIN_DATA = "loginData";
		private static final String DEFAULT_BLOCKS_EXISTS = "defaultBlocksExists";
		/**
		 * Points to the file named after the current member ID and is replaced by
		 * initUserPreferences on each user switch.
		 */
		private SharedPreferences mCurrentUserPreferences;


		public void setKeystoreEnabled(boolean enabled) {
			mCurrentUserPreferences.edit().putBoolean(KEYSTORE_ENABLED, enabled).apply();
		}

		public boolean isKeystoreEnabled() {
			return mCurrentUserPreferences.getBoolean(KEYSTORE_ENABLED, false);
		}

		/**
		 * Returns null when nothing is stored, including after setLoginData received null or a
		 * response without identifier.
		 */
		public ProfileResponse getLoginData() {
			String loginData = mCurrentUserPreferences.getString(LOGIN_DATA, "");
			ProfileResponse resp = null;

			if (loginData.equals("") == false) {
				resp = (ProfileResponse) Utils.deSerialiseFromString(loginData);
			}

			return resp;
		}

		public String getSessionIdentifier() {
			String encryptedIdentifier = mCurrentUserPreferences.getString(SESSION_IDENTIFIER, "");
			String decryptedIdentifier = "";

			// Decryption needs both API 18+ and the keystore flag; otherwise the per-user AES key
			// is used. An empty stored value returns "" without decrypting, and failed decryption
			// also yields "".
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && this.isKeystoreEnabled()) {
				if (!encryptedIdentifier.equals("")) {
					decryptedIdentifier = decryptString(encryptedIdentifier);
				}
			} else {
				String key = mCurrentUserPreferences.getString(USER_KEY, "");

				if (!encryptedIdentifier.equals("")){
					decryptedIdentifier = AESEncryption.getInstance().decodeString(encryptedIdentifier, key);
				}
			}

			return decryptedIdentifier;
		}

		public String getUserEmail() {
			String encryptedEmail = mCurrentUserPreferences.getString(USER_EMAIL, "");
			String decryptedEmail = "";

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && this.isKeystoreEnabled()) {
				if (!encryptedEmail.equals("")) {
					decryptedEmail = decryptString(encryptedEmail);
				}
			} else {
				String key = mCurrentUserPreferences.getString(USER_KEY, "");

				if (!encryptedEmail.equals("")){
					decryptedEmail = AESEncryption.getInstance().decodeString(encryptedEmail, key);
				}
			}

			return decryptedEmail;
		}

		public String getUserPassword() {
			String encryptedPW = mCurrentUserPreferences.getString(USER_PASSWORD, "");
			String decryptedPW = "";

			// Same scheme as getSessionIdentifier and getUserEmail; a value written by one scheme
			// cannot be read through the other.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && this.isKeystoreEnabled()) {
				if (!encryptedPW.equals("")) {
					decryptedPW = decryptString(encryptedPW);
				}
			} else {
				String key = mCurrentUserPreferences.getString(USER_KEY, "");

				if (!encryptedPW.equals("")){
					decryptedPW = AESEncryption.getInstance().decodeString(encryptedPW, key);
				}
			}
			return decryptedPW;
		}

		public boolean getStayLogged() {
			return mCurrentUserPreferences.getBoolean(STAY_LOGGED, false);
		}

		public boolean getEventVotingAnswered(long eventId, long surveyId) {
			// Key is the prefix plus both IDs concatenated: event 5 and survey 7 give
			// "event_voting57".
			return mCurrentUserPreferences.getBoolean(EVENT_VOTING + eventId + surveyId, false);
		}

		public boolean getDefaultBlocksExists() {
			return mCurrentUserPreferences.getBoolean(DEFAULT_BLOCKS_EXISTS, false);
		}

		public void setStayLogged(boolean stayLogged) {
			mCurrentUserPreferences.edit().putBoolean(STAY_LOGGED, stayLogged).apply();
		}

		public void setEventVotingAnswered(long eventId, long surveyId) {
			mCurrentUserPreferences.edit().putBoolean(EVENT_VOTING + eventId + surveyId, true).apply();
		}

		public void setDefaultBlocksExists(boolean defaultBlockExistsFlag) {
			mCurrentUserPreferences.edit().putBoolean(DEFAULT_BLOCKS_EXISTS, defaultBlockExistsFlag).apply();
		}

		public void setLoginData(ProfileResponse loginData) {
			String loginDataSerialised = "";
			String sessionID = "";

			// Without a response or identifier, both the session ID and the stored login data
			// become "".
			if (loginData != null && loginData.getIdentifier() != null) {
				sessionID = loginData.getIdentifier();
				loginDataSerialised = Utils.serialiseToString(loginData);
			}

			// Compares against the decrypted stored value, so session-related functions are
			// updated only when the identifier actually changes.
			if (!sessionID.equals(getSessionIdentifier())) {
				setSessionIdentifier(sessionID);
				SessionController.getInstance().updateSessionIDRelatedFunctions();
			}

			// Add default agenda to planner
			if (loginData != null && loginData.getProfile().getBlocks() != null) {
				// Default blocks are added only when the response has blocks and the current
				// convention is synced.
				if (GlobalPreferences.getInstance().isConventionSync(GlobalPreferences.getInstance().getCurrentConventionString())) {
					ScheduleHelper.addDefaultToMyPlanner(loginData);
				}
			}

			// Written last, after the session ID and planner updates.
			mCurrentUserPreferences.edit().putString(LOGIN_DATA, loginDataSerialised).apply();
		}

		public void setUserEmail(String email) {
			String encryptedEmail = "";

			// On API 18+ setters always encrypt with the keystore, regardless of the keystore flag
			// that the getters check.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				encryptedEmail = encryptString(email);
			} else {
				String key = mCurrentUserPreferences.getString(USER_KEY, "");
				encryptedEmail = AESEncryption.getInstance().encodeString(email, key);
			}

			mCurrentUserPreferences.edit().putString(USER_EMAIL, encryptedEmail).apply();
		}

		public void setUserPassword(String password) {
			String encryptedPW= "";

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				encryptedPW = encryptString(password);
			} else {
				String key = mCurrentUserPreferences.getString(USER_KEY, "");
				encryptedPW = AESEncryption.getInstance().encodeString(password, key);
			}

			mCurrentUserPreferences.edit().putString(USER_PASSWORD, encryptedPW).apply();
		}

		/**
		 * Switches to another member's file; the same UserPreferences instance is reused.
		 */
		private void setUser(String userID) {
			initUserPreferences(userID);
		}

		private void setSessionIdentifier(String identifier) {
			String encryptedIdentifier = "";

			// Encrypting "" returns "" early, so an empty identifier is stored as "", which the
			// getter reads back as no session.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				encryptedIdentifier = encryptString(identifier);
			} else {
				String key = mCurrentUserPreferences.getString(USER_KEY, "");
				encryptedIdentifier = AESEncryption.getInstance().encodeString(identifier, key);
			}

			mCurrentUserPreferences.edit().putString(SESSION_IDENTIFIER, encryptedIdentifier).apply();
		}

		/**
		 * Stores "" directly, without touching encryption.
		 */
		public void resetSessionIdentifier() {
			mCurrentUserPreferences.edit().putString(SESSION_IDENTIFIER, "").apply();
		}

		private UserPreferences(String userID) {
			initUserPreferences(userID);
		}

		/**
		 * On API 18+ the keystore key pair is created if missing and the flag is set in the new
		 * file; below that an AES key is generated once per user file and kept.
		 */
		private void initUserPreferences(String userID) {
			mCurrentUserPreferences = Controller.getInstance().getCurrentApplication().getSharedPreferences(userID, Context.MODE_PRIVATE);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				this.createNewKey();
			} else {
				if (mCurrentUserPreferences.getString(USER_KEY, "").equals("")) {
					String key = AESEncryption.getInstance().generateAESKey();
					mCurrentUserPreferences.edit().putString(USER_KEY, key).apply();
				}
			}
		}

		/**
		 * Migration: the flag is turned off so the getters decrypt with the AES key, then on so
		 * the setters and getters use the keystore. setLoginData also reruns its session check and
		 * default-agenda logic.
		 */
		public void switchToKeyStore() {
			this.setKeystoreEnabled(false);
			String pw = getUserPassword();
			String email = getUserEmail();
			String session = getSessionIdentifier();
			ProfileResponse profile = getLoginData();
			this.setKeystoreEnabled(true);
			this.setUserPassword(pw);
			this.setUserEmail(email);
			this.setSessionIdentifier(session);
			this.setLoginData(profile);
		}

		/**
		 * Creates the RSA key pair once under the single MEA_ALIAS, shared by every user file,
		 * then marks the current file as keystore-enabled. Any exception is only printed, so the
		 * flag then stays as it was.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		public void createNewKey() {
			KeyStore keyStore = null;
			try {
				keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
				keyStore.load(null);
				if (!keyStore.containsAlias(MEA_ALIAS)) {
					// Create new key if needed
					Calendar start = Calendar.getInstance();
					Calendar end = Calendar.getInstance();
					// Below API 23 the certificate is valid for one year from now.
					end.add(Calendar.YEAR, 1);
					KeyPairGeneratorSpec spec;

					KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", ANDROID_KEYSTORE);
					KeyguardManager keyguardManager = (KeyguardManager) Controller.getInstance().getCurrentApplication().getSystemService(Context.KEYGUARD_SERVICE);

					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						// Encryption of the stored key is required only when the device has a
						// secure lock screen.
						if (keyguardManager.isKeyguardSecure()) {
							spec = new KeyPairGeneratorSpec.Builder(Controller.getInstance().getCurrentActivity())
									.setAlias("MeaCredentials")
									.setSubject(new X500Principal("CN=Sample Vendor, O=Mobile Event App"))
									.setSerialNumber(BigInteger.ONE)
									.setStartDate(start.getTime())
									.setEndDate(end.getTime())
									.setEncryptionRequired()
									.build();
						}
						else {
							spec = new KeyPairGeneratorSpec.Builder(Controller.getInstance().getCurrentActivity())
									.setAlias("MeaCredentials")
									.setSubject(new X500Principal("CN=Sample Vendor, O=Mobile Event App"))
									.setSerialNumber(BigInteger.ONE)
									.setStartDate(start.getTime())
									.setEndDate(end.getTime())
									.build();
						}

						kpg.initialize(spec);
					}
					else {
						// API 23+ key: encrypt and decrypt with OAEP padding and SHA-256/SHA-512
						// digests; if the device is secure, use needs a device unlock within
						// LAST_UNLOCK_DURATION.
						kpg.initialize(
								new KeyGenParameterSpec.Builder(MEA_ALIAS, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
								.setCertificateSubject(new X500Principal("CN=Sample Vendor, O=Mobile Event App"))
								.setCertificateSerialNumber(BigInteger.ONE)
								.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
								.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
								.setKeyValidityStart(start.getTime())
								.setUserAuthenticationRequired(keyguardManager.isDeviceSecure())
								.setUserAuthenticationValidityDurationSeconds(LAST_UNLOCK_DURATION)
								.build());
					}

					kpg.generateKeyPair();
				}
				// Reached both after creating a key and when the alias already existed.
				this.setKeystoreEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		public String encryptString(String textToEncrypt) {
			try {
				KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
				keyStore.load(null);

				KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(MEA_ALIAS, null);

				// Empty input returns "" before any cipher work, so empty values are stored as "".
				if (textToEncrypt.isEmpty()){
					Log.e(TAG, "Error: textToEncrypt is empty");
					return "";
				}

				Cipher input;
				OAEPParameterSpec algSpec = null;

				// Use for backwards compatibility with lesser APIs
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					// Must match the padding chosen in decryptString for the same API level.
					input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				} else {
					input = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
					// OAEP uses SHA-256 as the main digest and SHA-1 for MGF1, passed explicitly
					// at init.
					algSpec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
				}

				if(algSpec != null){
					input.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey(), algSpec);
				}else {
					input.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
				}
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, input);
				// Closing the stream runs the final cipher step; the ciphertext is complete only
				// afterwards.
				cipherOutputStream.write(textToEncrypt.getBytes("UTF-8"));
				cipherOutputStream.close();

				// Base64.DEFAULT output may contain line breaks; decryptString decodes with the
				// same flag.
				return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure, for example a missing key entry, yields "" instead of an exception.
			return "";
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		public String decryptString(String textToDecrypt) {
			try {
				KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
				keyStore.load(null);
				KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(MEA_ALIAS, null);
				Cipher output;
				// Use for backwards compatibility with lesser APIs
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				} else {
					output = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
				}

				// Without a key entry the method falls through and returns "".
				if (privateKeyEntry != null) {
					output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
					CipherInputStream cipherInputStream = new CipherInputStream(
							new ByteArrayInputStream(Base64.decode(textToDecrypt, Base64.DEFAULT)), output);
					// Plaintext is collected one byte at a time, then copied into an array for
					// UTF-8 decoding.
					ArrayList<Byte> values = new ArrayList<>();
					int nextByte;
					while ((nextByte = cipherInputStream.read()) != -1) {
						values.add((byte) nextByte);
					}

					byte[] bytes = new byte[values.size()];
					for (int i = 0; i < bytes.length; i++) {
						bytes[i] = values.get(i).byteValue();
					}

					return new String(bytes, 0, bytes.length, "UTF-8");
				}
			}catch (Exception e){
				// An invalidated key cannot decrypt stored data again, so the user is logged out:
				// the key and session are removed, user data, notifications and news sync are
				// reset, and the app returns to the global splash screen.
				if(e instanceof KeyPermanentlyInvalidatedException){
					Sentry.captureEvent(new Sentry.SentryEventBuilder().setMessage("KeyPermanentlyInvalidatedException catched - User logged out").setLevel(Sentry.SentryEventLevel.INFO));
					// deleteKey stores an empty session identifier before removing the alias, so
					// later reads return "".
					this.deleteKey();
					NotificationQueries.getInstance().deleteNotifications();
					GlobalPreferences.getInstance().resetNewsSync();
					UserQueries.getInstance().deleteAllUserData();
					// Reset the convention state only if a convention is selected
					if(!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
						// Menu state is reset only when a convention is selected; afterwards the
						// current convention is cleared.
						MainMenuFragment.clearMenuNotifiers();
						if(MainMenuFragment.isMainMenuFragmentInitialized()){
							GlobalPreferences.getInstance().setNeedProfileDBSync(true);
							MainMenuFragment.getInstance().resetMenu();
							MainMenuFragment.reset();
						}
						MeaColor.getInstance().updateAll();
						GlobalPreferences.getInstance().setCurrentConvention("");
					}
					SessionController.getInstance().logout();
					MeaUserManager.getInstance().getCurrentUserPreferences().setStayLogged(false);
					L.resetLocalization();

					// Navigation happens only if the view controller exists.
					if(ViewController.isInitialized()){
						ViewController.getInstance().clearBackStack();
						ViewController.getInstance().changeFragment(new SplashscreenGlobalFragment(), false, false);
					}
				}else if(e instanceof UserNotAuthenticatedException){
					// Ask the user to confirm the device credential to unlock the key
					KeyguardManager km = (KeyguardManager) Controller.getInstance().getCurrentActivity().getSystemService(Context.KEYGUARD_SERVICE);
					// Starts the device credential screen with Const.REQUEST_USER_ENCRYPTION_CODE;
					// this call still returns "", so the read has to be repeated after the result
					// arrives.
					Intent authIntent = km.createConfirmDeviceCredentialIntent(null, null);
					if (authIntent != null) {
						Controller.getInstance().getCurrentActivity().startActivityForResult(authIntent, Const.REQUEST_USER_ENCRYPTION_CODE);
					}
				}
				else{
					// Other errors are reported as warnings and also return "".
					Sentry.captureEvent(new Sentry.SentryEventBuilder().setException(e).setLevel(Sentry.SentryEventLevel.WARNING));
				}
			}
			return "";
		}

		/**
		 * Clears the stored session first, while encryption still works. The next createNewKey
		 * call then generates a new pair under the same alias.
		 */
		private void deleteKey() {
			this.setSessionIdentifier("");
			try{
				KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
				keyStore.load(null);
				keyStore.deleteEntry(MEA_ALIAS);
			}catch (Exception e){
				Log.e(TAG, "delete Key failed");
				e.printStackTrace();
			}
		}
	}

}
