package net.caldetra.mea.controll;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.google.GCMPushRequest;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.network.request.UpdateLoginRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.ErrorFragment;

/**
 * Singleton holding the in-memory login state. The persisted copy of the login data lives in the
 * current user's preferences.
 */
public class SessionController {
	
	/** logging */
	private static final String TAG = SessionController.class.getSimpleName();
	
	/** singleton */
	private static SessionController sInstance;
	
	private boolean mLoggedIn;
	
	private ProfileResponse mLoginData;
	
	private boolean mIsNoLoginSession;
	
	public static SessionController getInstance(){
		if (sInstance == null){
			sInstance = new SessionController();
		}
		return sInstance;
	}
	
	/**
	 * starting a session in which the user is not logged in,
	 * more precisely it logs out the former user first in order
	 * to use the standardUser session.
	 */
	public void startNoLoginSession(){
		Log.d(TAG, "*** Start no login session - logout old user if session running ***");
		// Logout runs before the switch to "standardUser", so a running member session is cleared
		// from that member's preferences, not from the standard user's.
		logout();
		MeaUserManager.getInstance().checkAndSetUser("standardUser");
		mIsNoLoginSession = true;
	}
	
	public void stopNoLoginSession(){
		if (mIsNoLoginSession){
			MeaUserManager.getInstance().checkAndSetUser("");
			mIsNoLoginSession = false;
			Log.d(TAG, "*** Stop no login session ***");
		}
	}
	
	public boolean isNoLoginSession(){
		// A current user of "standardUser" turns the flag on even if startNoLoginSession was never
		// called. Nothing in this method turns it off.
		if (MeaUserManager.getInstance().getCurrentUserId().equals("standardUser") && !mIsNoLoginSession)
			mIsNoLoginSession = true;
		
		return mIsNoLoginSession;
	}
	
	/**
	 * login with profile response object
	 * 
	 * @param profileResponse
	 * @return boolean indicating success of login
	 */
	public boolean login(ProfileResponse profileResponse){
		boolean success = false;
		
		MeaUserManager.UserPreferences userPreferences = MeaUserManager.getInstance().getCurrentUserPreferences();
		
		// A rejected response and a response without identifier both end in logout(), so a failed
		// login also drops any session that was running.
		if (checkLoginData(profileResponse)){
			// update local session id if new session id doesn't exist,
			// but old session id exists [should only happen on setup request]
			if (profileResponse.getIdentifier() == null && mLoginData != null){
				profileResponse.setIdentifier(mLoginData.getIdentifier());
				Log.d(TAG, "*** Restored previous session id after setup-request ***");
			}
			
			MeaUserManager.getInstance().checkAndSetUser(profileResponse.getProfile().getMemberId());
			
			String newSessionIdentifier = profileResponse.getIdentifier();
			if (newSessionIdentifier != null){
				// set login to true
				mLoggedIn = true;
				
				// set member id for MeaService usage
				GlobalPreferences.getInstance().setMemberIdForService(profileResponse.getProfile().getMemberId());
				
				// stop no login session
				stopNoLoginSession();
				// stopNoLoginSession may reset the current user, so the member is selected again
				// afterwards to keep the member's preferences current.
				MeaUserManager.getInstance().checkAndSetUser(profileResponse.getProfile().getMemberId());
				
				// commit profile data to user preferences
				userPreferences.setLoginData(profileResponse);
	
				// keep profile data in session for local use
				mLoginData = profileResponse;
				success = true;
				
				Log.d(TAG, "*** Login Success ***");
			} else {
				Log.d(TAG, "*** Login Failed | Profile response did not contain session id ***");
				logout();
			}
		} else {
			Log.d(TAG, "*** Login data not found ***");
			logout();
		}
		
		return success;
	}
	
	/**
	 * logout
	 */
	public void logout(){
		// Does nothing when not logged in, so repeated calls (for instance from
		// startNoLoginSession or a failed login) send no extra server request.
		if (mLoggedIn){
			// remove profile response object from user preferences
			MeaUserManager.getInstance().getCurrentUserPreferences().setLoginData(null);
			
			// reset session id
			MeaUserManager.getInstance().getCurrentUserPreferences().resetSessionIdentifier();
			
			// set logged in to false
			mLoggedIn = false;
			
			mLoginData = null;
			
			// reset member id for service
			GlobalPreferences.getInstance().setMemberIdForService("");
			
			// load standard user preferences
			MeaUserManager.getInstance().checkAndSetUser("");
			
			Log.d(TAG, "*** Logout ***");
			
			// propagate logout to server
			sendGCMLogoutRequest();
		}
	}
	
	
	/**
	 * Logs out registration id in server side
	 */
	private void sendGCMLogoutRequest(){
		// On interruption a fresh request is sent. PushController.mCurrentRegistrationId is read
		// again at that point, so a retry uses the id current at retry time.
		new GCMPushRequest(){

			@Override
			protected void interrupted() {
				sendGCMLogoutRequest();				
			}
		}.execute(PushController.mCurrentRegistrationId, "");

	}
	
	/**
	 * returns profile response object if it is set.
	 * NOTE: to load this data beyond a new instance,
	 * it must be stored to user preferences
	 * 
	 * @return the profile response object
	 */
	public ProfileResponse getLoginData(){
		return mLoginData;
	}
	
	/**
	 * @return true if a user has logged in
	 */
	public boolean isLoggedIn(){
		return mLoggedIn;
	}
	
	/**
	 * Tries to restore the session for the current user, 
	 * if it is existing.
	 * 
	 * Note that this will in turn query the backend for
	 * that user's profile.
	 * 
	 * @return true if session was restored
	 */
	public boolean restoreLogin(){
		// Stored login data may be null. login() then fails its check and calls logout().
		ProfileResponse profileResponse = MeaUserManager.getInstance().getCurrentUserPreferences().getLoginData();
		boolean success = login(profileResponse);
		
		if (success){
			// The backend is only queried for an update when the stored data passed login().
			updateLogin();
		}
		
		Log.d(TAG, "*** Restore Login: " + success +" ***");
		return success;
	}
	
	/**
	 * updates the login data
	 */
	public void updateLogin(){
		new UpdateLoginRequest(){

			@Override
			protected void interrupted() {
				updateLogin();				
			}
		}.execute();
	}
	
	/** 
	 * called by requests when all retries for recreating a lost session have been exhausted, 
	 * logs out, kills all other requests and goes to the error fragment, where the user can, 
	 * for instance decide to re-input credentials or refresh the page entirely
	 */
	public void sessionLost(){
		// log out
		logout();
		
		// kill all running requests
		NetworkController.getInstance().killAll();
		
		// go to error fragment
		goToErrorFragment();
		
		Log.d(TAG, "*** Session Ultimately Lost ***");
	}
	
	/**
	 * this will trigger any service calls (i.e. GCM registration) which need a new session id for authentication
	 */
	public void updateSessionIDRelatedFunctions(){
		 String GCMregID = MainActivity.getGCMRegID();
		 String conventionID = GlobalPreferences.getInstance().getCurrentConventionString();
		 
		 // Without a registration id no GCM request is sent.
		 if (GCMregID != null)
			 sendGCMRequest(GCMregID, conventionID);
	}
	
	/**
	 * starts additional session dependant processes after successful login, for instance the gcm (google cloud messaging) registration
	 * @param regID 
	 * @param conventionID 
	 */
	private void sendGCMRequest(final String regID, final String conventionID){
		 new GCMPushRequest(){
				// Retries reuse the regID and conventionID captured on the first call.
				protected void interrupted() {
					sendGCMRequest(regID, conventionID);				
				}
			}.execute(regID, conventionID);

	}

	/**
	 * @param profileResponse
	 * @return boolean indicating the validity of given profile response
	 */
	private boolean checkLoginData(ProfileResponse profileResponse){
		// The status must equal "success", "200" or "ok" exactly, case included. Any non-null
		// error rejects the response even with an accepted status.
		if (profileResponse != null && 
			profileResponse.getProfile() != null && 
			profileResponse.getError() == null &&
			profileResponse.getStatus() != null && 
			(profileResponse.getStatus().equals("success") ||
			profileResponse.getStatus().equals("200") ||
			profileResponse.getStatus().equals("ok"))
		){
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * shows error fragment
	 */
	private void goToErrorFragment(){
		
		// Skipped when no activity is current or an ErrorFragment is already visible, so repeated
		// session losses do not stack error fragments.
		if (Controller.getInstance().getCurrentActivity() != null && !alreadyAtErrorFragment()){
			startErrorFragmentOnUiThread();
		}

	}
	
	/**
	 * checks if any visible fragment is an ErrorFragment
	 * @return true if it is
	 */
	private boolean alreadyAtErrorFragment(){
		List<Fragment> fragments = Controller.getInstance().getCurrentActivity().getSupportFragmentManager().getFragments();
		boolean alreadyAtErrorFragment = false;
		
		for (Fragment currentFragment : fragments){
			// Entries in the fragment list can be null, hence the null test before isVisible().
			if (currentFragment != null && currentFragment.isVisible() && currentFragment instanceof ErrorFragment){
				alreadyAtErrorFragment = true;
				break; 
			}
		}
		
		return alreadyAtErrorFragment;
	}
	
	/**
	 * starts fragment transaction on ui thread with error fragment
	 */
	private void startErrorFragmentOnUiThread(){
		final BasicActivity activity = Controller.getInstance().getCurrentActivity();
		// A finishing activity gets no fragment transaction.
		if (activity != null && !activity.isFinishing()){
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Replaces whatever fragment currently occupies R.id.mainView.
					FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainView, new ErrorFragment());
					ViewController.getInstance().performFragmentTransaction(fragmentTransaction);				
				}
			});
		}
	}
}
