/*
 * Runs the app's splash screen. On a fresh start it requests the configuration and config version,
 * and pulses a placeholder until the splashscreen bitmap is cached on disk. It then scales that
 * bitmap, shows it and fades in a start prompt. A tap takes the user to approval, the login mask,
 * profile setup or a convention request, depending on session state. Network results come back
 * through onNetworkTaskFinished, which rebuilds the view when the image or its position changes,
 * enters a convention, and finishes the deep-link token check started in onResume. loginOpen lets
 * each opening of the login mask fire only one button action.
 */
package net.caldetra.mea.view.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.manager.MeaUpdateManager;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.SplashscreenImageHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class SplashscreenGlobalFragment extends MeaFragment implements
		NetworkControllerListener{

	private View mSplashscreenLayout;
	private static final String TAG = SplashscreenGlobalFragment.class.getSimpleName();
	private Handler mDisplayTextHandler;
	private Runnable mDisplayTextRunnable;
	/**
	 * True while the login mask is shown; every mask button checks it and clears it, so a second
	 * tap before the mask reopens does nothing.
	 */
	private Boolean loginOpen;
	/**
	 * Null only when the fragment had no arguments; onStart treats null as a fresh start.
	 * openLoginMask sets it to false, and each mask action sets it to true.
	 */
	private Boolean mLeavedFragment;
	private Boolean mAlreadyInitialized;
	/**
	 * Splashscreen position of the image last shown; compared with mOldBgHash in
	 * downloadConfigurationPictures to skip rebuilding an unchanged view.
	 */
	private String mOldPosition;
	private DialogInterface.OnDismissListener mOnDismissListenerApproval;
	private OnClickListener splashScreenOnClick;
	private OnClickListener splashScreenOnClickTokenReg;
	private TextView mGettingStartedText;
	private TextView mInfoText;
	private String mName;
	/**
	 * Static, so it outlives this instance: a recreated splash screen reuses it without reloading
	 * from disk. It is cleared when a convention is entered.
	 */
	public static Bitmap mBackgroundBitmapScaled;
	private Bitmap mBackgroundBitmap;
	private Integer mOldBgHash = 0;
	/**
	 * Set when token validation succeeded; the deep link is followed only once every running
	 * network task has finished.
	 */
	private boolean isSetupDeeplink = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mSplashscreenLayout = inflater.inflate(R.layout.splashscreen, container, false);
		mGettingStartedText = (TextView) mSplashscreenLayout.findViewById(R.id.gettingStarted);
		mInfoText = (TextView) mSplashscreenLayout.findViewById(R.id.splashscreenInfoText);

		mAlreadyInitialized = false;
		loginOpen = false;


		// getBoolean yields false when the "leaved" key is absent, so mLeavedFragment stays null
		// only without any arguments.
		if(getArguments() != null){
			mLeavedFragment = getArguments().getBoolean("leaved");        	
		}

		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


		// Parent coloring is turned off first so that the colors set on the next line are not
		// overridden.
		allowColoringStatusBarByParent = false;
		super.coloringStatusBar(Color.BLACK, mColors.getCorporateColorLight(), Color.BLACK);

		return mSplashscreenLayout;
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.d(TAG, "onStart");
		mNetworkController.addNetworkListener(this);

		// Runs when an approval or profile-setup dialog closes. It restarts the delayed prompt and
		// opens the login mask.
		mOnDismissListenerApproval = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				animateText(true);
				loginOpen = true;
				openLoginMask();
			}
		};

		splashScreenOnClickTokenReg = new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleRegTokenResponse();
			}
		};

		// Main tap handler. Pending approval comes first; then the user is logged in, or has a
		// stored session id, or has neither.
		splashScreenOnClick = new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mGlobalPreferences.getApprovalEnabled() && !mGlobalPreferences.wasApprovalAccepted()) {
					animateText(false);
					mViewController.addFragment(new ApprovalFragment(mOnDismissListenerApproval, null), false, true, true);
				} else {
					String sessionID = MeaUserManager.getInstance()
						.getCurrentUserPreferences().getSessionIdentifier();
					
					// No live login and no stored session id: open the mask, unless it is already
					// open.
					if(!loginOpen && !mSessionController.isLoggedIn() && sessionID.equals("")) {
						loginOpen = true;
						openLoginMask();
					} else if (mSessionController.isLoggedIn()) {
						final Profile profile = MeaUserManager.getInstance()
								.getCurrentUserPreferences().getLoginData()
								.getProfile();

						// A completed profile goes straight to fetching the convention; the result
						// arrives as getConvention in onNetworkTaskFinished.
						if (!profile.needGlobalSetup()) {
							showFullIndicator(null);
							mNetworkController.handleRequest(EEventType.getConvention);

						} else {
							mViewController.addFragment(new ProfileControllerFragment(EProfileViewType.global, mOnDismissListenerApproval), false, true, true);
						}
					} else if (!sessionID.equals("")) {
						// A stored session id is restored first. On failure the current convention
						// is cleared; on success a convention is requested only if none is stored
						// yet.
						if(mSessionController.restoreLogin()) {
							final Profile profile = MeaUserManager.getInstance()
									.getCurrentUserPreferences().getLoginData()
									.getProfile();

							if (profile.needGlobalSetup()) {
								mViewController.addFragment(new ProfileControllerFragment(EProfileViewType.global, mOnDismissListenerApproval), false, true, true);
							} else {
								if (mGlobalPreferences.getCurrentConventionString().isEmpty()) {
									showFullIndicator("");
									mNetworkController.handleRequest(EEventType.getConvention);
								}
							}
						} else {
							mGlobalPreferences.setCurrentConvention("");
						}
					}
				}
			}
		};

		// Cached images are named by the hashCode of the preference string, so a string hashing to
		// 12345 is read from rootDir/GenericContent/12345.
		mBackgroundBitmap = ImageLoader.loadBitmap(
				AppSettings.rootDir +
				"/GenericContent/" +
				mGlobalPreferences.getSplashscreenImage().hashCode());
		// With no image configured ("null") or no file yet, the placeholder pulses and download
		// text is shown; initializeView runs later from downloadConfigurationPictures.
		if (mGlobalPreferences.getSplashscreenImage().equals("null") ||
				mBackgroundBitmap == null){

			Animation anim = new AlphaAnimation(1.0f, 0.5f);
			anim.setDuration(700);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);

			mSplashscreenLayout.findViewById(R.id.splashscreenImage).startAnimation(anim);
			mInfoText.setText(getResources().getText(R.string.downloadConfiguration) + "\n" + getResources().getText(R.string.configurationText));
			mInfoText.setVisibility(View.VISIBLE);
		} else {
			initializeView();
		}

		mViewController.setSlideOutMenuEnabled(false);

		if(mNetworkController.getNumberOfRunningNetworksTasks() == 0) {
			hideSmallSpinner();
		}
		
		// Fresh start only: request the configuration, then measure the login mask once after its
		// first layout and hide it. openLoginMask uses the measured height to pad the company
		// logo.
		if(mLeavedFragment == null){
			showSmallSpinner();
			mNetworkController.handleRequest(EEventType.getConfiguration);
			mNetworkController.handleRequest(EEventType.getConfigVersion);

			mLoginMaskView = getView().findViewById(R.id.loginMaskLayout);
			mLoginMaskView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					mLoginMaskHeight = mLoginMaskView.getHeight();
					mLoginMaskView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					mLoginMaskView.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public String getName() {
		return mName;
	};
	@Override
	public void setName(String name) {
		mName = name;
	};

	/**
	 * Picks the tap handler, using the token handler while a deep-link result is pending. It then
	 * shows the shared scaled bitmap if there is one, or else loads, scales and stores a new one.
	 */
	public void initializeView(){

		mPiwikTracker.trackScreenView("splashscreen", null, mActivity.getApplicationContext());
		mAlreadyInitialized = true;
		
		ImageView splashscreen = (ImageView) mSplashscreenLayout.findViewById(R.id.splashscreenImage);
		
		if (deepResult != null && !deepResult.isEmpty()) {
			mSplashscreenLayout.setOnClickListener(splashScreenOnClickTokenReg);
		} else {
			mSplashscreenLayout.setOnClickListener(splashScreenOnClick);
		}
		
		if (mBackgroundBitmapScaled != null) {
			splashscreen.setImageBitmap(mBackgroundBitmapScaled);

			// Back from a mask action while still logged out, so the mask reopens over the reused
			// image.
			if(!(mLeavedFragment == null) && 
					mLeavedFragment && 
					!mSessionController.isLoggedIn()){
				loginOpen = true;
				openLoginMask();
			}
			animateText(true);

		} else if (!mGlobalPreferences.getSplashscreenImage().isEmpty()) {
			mBackgroundBitmap = ImageLoader.loadLargeBitmap(AppSettings.rootDir +
					"/GenericContent/" +
					mGlobalPreferences.getSplashscreenImage().hashCode(),
					AppSettings.screenHeight, AppSettings.screenWidth);
			
			if (mBackgroundBitmap != null){
				mOldBgHash = mGlobalPreferences.getSplashscreenImage().hashCode();
				mOldPosition = mGlobalPreferences.getSplashscreenPosition();
				// An image no larger than the screen is stretched to screen width by screen height
				// minus status bar. For example, 1080x1920 with a 63 px bar becomes 1080x1857.
				// Larger images go to SplashscreenImageHelper.
				if (mBackgroundBitmap.getWidth() <= AppSettings.screenWidth &&
						mBackgroundBitmap.getHeight() <= AppSettings.screenHeight) {

					int notificationBarHeight = 0;
					int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
					// The status bar height is subtracted only when the system dimen exists and
					// the SDK is above 14; otherwise the full screen height is used.
					if (resourceId > 0 && Build.VERSION.SDK_INT > 14) {
						notificationBarHeight = getResources().getDimensionPixelSize(resourceId);
					}
					int visibleDeviceHeight = AppSettings.screenHeight - notificationBarHeight;


					splashscreen.setScaleType(ImageView.ScaleType.FIT_XY);
					mBackgroundBitmap = Bitmap.createScaledBitmap(mBackgroundBitmap, AppSettings.screenWidth, visibleDeviceHeight, true);
				} else {
					mBackgroundBitmap = SplashscreenImageHelper.placeSplashscreen(mActivity, mBackgroundBitmap);
				}

				// Stored statically so that later instances skip the disk load and scaling.
				mBackgroundBitmapScaled = mBackgroundBitmap;
				splashscreen.clearAnimation();
				splashscreen.setImageBitmap(mBackgroundBitmap);
				animateText(true);
			} else {
				// The file is still missing; the spinner stays until a later
				// downloadConfigurationPictures retries this method.
				showSmallSpinner();
			}
		}
	}

	/**
	 * Creates the handler and runnable on first use. True posts a 2 s fade-in of the prompt after
	 * 3 s, and the text starts pulsing 6 s after that. False cancels any pending fade-in and hides
	 * the prompt.
	 */
	private void animateText(boolean animate) {
		if (mDisplayTextHandler == null) {
			mDisplayTextHandler = new Handler();
			mDisplayTextRunnable = new Runnable() {
				@Override
				public void run(){
					AlphaAnimation anim = new AlphaAnimation(0,1);
					anim.setDuration(2000);
					mSplashscreenLayout.findViewById(R.id.gettingStartedLayout).setAnimation(anim);
					mSplashscreenLayout.findViewById(R.id.gettingStartedLayout).setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							AlphaAnimation anim = new AlphaAnimation(1.0f, 0.5f);
							anim.setDuration(700);
							anim.setRepeatMode(Animation.REVERSE);
							anim.setRepeatCount(Animation.INFINITE);

							mGettingStartedText.startAnimation(anim);
						}
					}, 6000);
				}
			};
		}

		if (animate) {
			// Each call with true posts again, so two calls queue two fade-ins; removeCallbacks
			// drops all of them.
			mDisplayTextHandler.postDelayed(mDisplayTextRunnable, 3000);
		} else {
			mDisplayTextHandler.removeCallbacks(mDisplayTextRunnable);
			mSplashscreenLayout.findViewById(R.id.gettingStartedLayout).setVisibility(View.GONE);
		}
	}

	private View mLoginMaskView;
	/**
	 * Filled in by the layout listener in onStart; it stays 0 if that listener has not run yet.
	 */
	private int mLoginMaskHeight;

	/**
	 * Slides the mask up from the bottom and the logos and close button down from the top, fades
	 * in the shadow, and then sets up each button according to the login, register and branding
	 * preferences.
	 */
	private void openLoginMask(){

		final TranslateAnimation animBottomIn = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animBottomIn.setDuration(700);
		final TranslateAnimation animTopIn = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animTopIn.setDuration(700);
		final AlphaAnimation animFadeIn = new AlphaAnimation(0.0f, 1.0f);
		animFadeIn.setDuration(700);

		final RelativeLayout loginMask = (RelativeLayout) mSplashscreenLayout.findViewById(R.id.loginMaskLayout);
		final RelativeLayout loginMaskShadow = (RelativeLayout) mSplashscreenLayout.findViewById(R.id.loginMaskShadow);
		final ImageView loginMaskClose = (ImageView) loginMaskShadow.findViewById(R.id.loginMaskCloseButton);
		final ImageView loginMaskMeaLogo = (ImageView) loginMaskShadow.findViewById(R.id.loginMaskMeaLogo);
		final ImageView loginMaskCompanyLogo = (ImageView) loginMaskShadow.findViewById(R.id.loginMaskCompanyLogo);

		loginMaskClose.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		loginMask.setVisibility(View.VISIBLE);
		loginMaskShadow.setVisibility(View.VISIBLE);
		loginMask.startAnimation(animBottomIn);
		loginMaskShadow.startAnimation(animFadeIn);
		loginMaskMeaLogo.startAnimation(animTopIn);
		loginMaskClose.startAnimation(animTopIn);
		loginMaskCompanyLogo.startAnimation(animTopIn);

		// Closing replays the same animation objects with a reversed interpolator so they run
		// backward. The views are hidden right after the animations start.
		final Interpolator interpolator = new Utils.ReverseInterpolator();

		loginMaskClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loginOpen) {

					animBottomIn.setInterpolator(interpolator);
					animTopIn.setInterpolator(interpolator);
					animFadeIn.setInterpolator(interpolator);

					loginMask.startAnimation(animBottomIn);
					loginMaskShadow.startAnimation(animFadeIn);
					loginMaskMeaLogo.startAnimation(animTopIn);
					loginMaskCompanyLogo.startAnimation(animTopIn);
					loginMaskClose.startAnimation(animTopIn);

					loginMask.setVisibility(View.INVISIBLE);
					loginMaskShadow.setVisibility(View.GONE);
					loginOpen = false;
				}
			}
		});

		//Do not show the MEA Logo if Branding is turned off
		if(!mGlobalPreferences.getBrandingMeaLogoStart()){
			loginMaskMeaLogo.setVisibility(View.GONE);
		}

		loginMaskMeaLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (loginOpen && mGlobalPreferences.getBrandingMeaLogoStart()) {
					loginOpen = false;
					mLeavedFragment = true;
					// Also leaves the fragment, which is why mLeavedFragment is set, so the mask
					// reopens on return.
					mViewController.changeFragment(new WebViewFragment("https://event-app.example", true), true, true);
				}
			}
		});

		// Uses the same hash-named cache scheme as the splashscreen image, keyed by the start
		// screen image preference.
		Bitmap companylogo = ImageLoader.loadBitmap(AppSettings.rootDir + "/GenericContent/" +
				mGlobalPreferences.getStartscreenImage().hashCode());
		loginMaskCompanyLogo.setImageBitmap(companylogo);

		final MeaButton loginButton = (MeaButton)mSplashscreenLayout.findViewById(R.id.loginButton);
		if(mGlobalPreferences.getLoginEnabled()){
			loginButton.setBackgroundColor(mColors.getStartscreenButtonColor());
			loginButton.setText(L.get("GeneralUI//Button//btn_to_login"));
			loginButton.setTextColor(mColors.getStartscreenButtonTextColor());
			loginButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (loginOpen) {
						loginOpen = false;
						mLeavedFragment = true;
						mViewController.changeFragment(new LoginFragment(), false, true);
					}
				}
			});

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loginButton.getLayoutParams();
			// With login required there is no skip button below, so the extra spacing is removed.
			if(mGlobalPreferences.getLoginRequiredEnabled()){
				lp.setMargins(0, 0, 0, 0);
			} else {
				lp.setMargins(0, 10, 0, 20);
			}
			loginButton.setLayoutParams(lp);

			loginButton.setVisibility(View.VISIBLE);
		} else {
			loginButton.setVisibility(View.GONE);
		}

		final MeaButton skipButton = (MeaButton)mSplashscreenLayout.findViewById(R.id.skipButton);
		// The skip button is hidden only when login is both required and enabled. Without login it
		// leads to the convention list; otherwise it offers guest access.
		if(mGlobalPreferences.getLoginRequiredEnabled() && mGlobalPreferences.getLoginEnabled()){
			skipButton.setVisibility(View.GONE);
		} else {
			skipButton.setBackgroundColor(mColors.getStartscreenButtonColor());
			if(!mGlobalPreferences.getLoginEnabled()){
				skipButton.setText(L.get("GeneralUI//Button//btn_to_conventionlist"));
			} else {
				skipButton.setText(L.get("GeneralUI//Button//btn_guest_access"));
			}
			skipButton.setTextColor(mColors.getStartscreenButtonTextColor());
			skipButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (loginOpen) {
						loginOpen = false;
						mLeavedFragment = true;
						// Starts a session without login and then fetches the convention like a
						// logged-in user.
						mSessionController.startNoLoginSession();
						showFullIndicator(null);
						mNetworkController.handleRequest(EEventType.getConvention);
					}
				}
			});

			skipButton.setVisibility(View.VISIBLE);
		}
		
		final MeaRegularTextView registerButton = (MeaRegularTextView)mSplashscreenLayout.findViewById(R.id.registerNow);
		if(mGlobalPreferences.getRegisterEnabled() && mGlobalPreferences.getLoginEnabled()){
			registerButton.setText(L.get("GeneralUI//Button//btn_create_account"));
			registerButton.setTextColor(mColors.getStartscreenLinkButtonColor());
			registerButton.disableColorChange();
			registerButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (loginOpen) {
						loginOpen = false;
						mLeavedFragment = true;
						mViewController.changeFragment(new RegistrationFragment(true), true, true);
					}
				}
			});
			registerButton.setVisibility(View.VISIBLE);
		} else {
			registerButton.setVisibility(View.GONE);
		}


		final MeaRegularTextView imprintButton = (MeaRegularTextView)mSplashscreenLayout.findViewById(R.id.imprint);
		imprintButton.setText(L.get("GeneralUI//Button//btn_imprint"));
		imprintButton.setTextColor(mColors.getStartscreenLinkButtonColor());
		imprintButton.disableColorChange();
		imprintButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (loginOpen) {
					loginOpen = false;
					mLeavedFragment = true;
					mViewController.changeFragment(new ImprintFragment(false), true, true);
				}
			}
		});

		// Starts from the measured mask height and subtracts the height of each hidden button.
		// With a 600 px mask, a hidden 120 px login button and 60 px from convertDpToPixel(20),
		// the padding is 420.
		int positioningLogo = mLoginMaskHeight;
		if(loginButton.getVisibility() == View.GONE){
			positioningLogo = (int) (positioningLogo - (loginButton.getHeight() + Utils.convertDpToPixel(20)));
		}
		if(skipButton.getVisibility() == View.GONE){
			positioningLogo -= skipButton.getHeight();
		}

		loginMaskCompanyLogo.setPadding(0, 0, 0, positioningLogo);

		// Non-null from here on, so a later onStart on this instance does not request the
		// configuration again.
		mLeavedFragment = false;
	}

	@Override
	public void onPause(){
		hideSmallSpinner();
		mNetworkController.removeNetworkListener(this);

		// Stops a pending prompt fade-in from firing on a paused view.
		if (!(mDisplayTextHandler == null) && !(mDisplayTextRunnable == null)) {
			mDisplayTextHandler.removeCallbacks(mDisplayTextRunnable);
		}
		super.onPause();
	}

	@Override
	public void onNetworkTaskFinished(EEventType type, Object... data) {
		// Results can arrive after the activity has gone, so they are ignored when it is missing
		// or destroyed.
		if(mActivity != null && !mActivity.isDestroyed()){
			int version = 0;
			if (type == EEventType.validateToken) {
				mGlobalPreferences.setDeeplinkFinished(true);
				deepResult = (String) data[0];
				
				// The three known error results show a message; any other value is treated as a
				// deep link to follow once all tasks are done.
				switch (deepResult) {
				case "401TokenHandling": 
					buildDialogWithText(L.get("features//register//label//lbl_token_invalid"));
					break;
				case "404TokenHandling": 
					buildDialogWithText(L.get("features//register//label//lbl_token_not_found"));
					break;
				case "409TokenHandling": 
					buildDialogWithText(L.get("features//register//label//lbl_token_invalid"));
					break;
				default:
					isSetupDeeplink = true;
					break;
				}
			}
			try {
				if(type.equals(EEventType.getConfigVersion)) {
					// A value that cannot be parsed leaves version at 0, which is still stored
					// below.
					version = Integer.parseInt((String) data[0]);
				}
			} catch (Exception e) {
			}
			switch (type) {
			case getConfigVersion:
				GlobalPreferences.getInstance().setVersionConfig(version, "");
				break;
			case getConfiguration:
				mInfoText.setText(getResources().getText(R.string.downloadImage) + "\n" + getResources().getText(R.string.configurationText));
				break;
			case downloadConfigurationPictures:

				// The view is rebuilt when the image hash differs, the position differs or was
				// never recorded, or the view was never built. The app update check runs only
				// after such a rebuild.
				if(!(mOldBgHash == mGlobalPreferences.getSplashscreenImage().hashCode()) ||
						!(mOldPosition != null && mOldPosition.equals(mGlobalPreferences.getSplashscreenPosition())) ||
						!mAlreadyInitialized){

					mGlobalPreferences = GlobalPreferences.getInstance();

					initializeView();
				} else {
					break;
				}
				MeaUpdateManager.checkAppUpdate(GlobalPreferences.getInstance().getAppVersion());
				break;
			case getConvention:
				hideFullScreenIndicator();
				// Clears the shared bitmap so the next splash screen loads the current image
				// again.
				mBackgroundBitmapScaled = null;

				new EnterConventionHelper(this);
				break;
			default:
				break;
			}

			// Runs only after the last running task. It either follows a validated deep link or
			// sets the final start text.
			if(mNetworkController.getNumberOfRunningNetworksTasks() == 0) {
				hideSmallSpinner();
				if (isSetupDeeplink) {
					hideFullScreenIndicator();
					isSetupDeeplink = false;
					handleRegTokenResponse();
				} else {
					mGettingStartedText.setText(L.get("features//splashscreen//label//lbl_start_now"));
				}
			}
		}
	}
	
	/**
	 * While approval is pending it shows the approval screen, and on dismissal it checks again,
	 * reopening the screen until approval is accepted. It then restores the normal tap handler and
	 * clears deepResult before navigating, so initializeView no longer picks the token handler.
	 */
	private void handleRegTokenResponse() {
		if (mGlobalPreferences.getApprovalEnabled() && !mGlobalPreferences.wasApprovalAccepted()) {
			mViewController.addFragment(new ApprovalFragment(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mGlobalPreferences.getApprovalEnabled() && !mGlobalPreferences.wasApprovalAccepted()) {
						handleRegTokenResponse();
					} else {
						mSplashscreenLayout.setOnClickListener(splashScreenOnClick);
						String deepLink = deepResult;
						deepResult = "";
						mViewController.deepLinkNavigation(deepLink);
					}
				}
			}, null), false, false, true);
		} else {
			mSplashscreenLayout.setOnClickListener(splashScreenOnClick);
			String deepLink = deepResult;
			deepResult = "";
			mViewController.deepLinkNavigation(deepLink);
		}
	}

	/**
	 * Empty means no deep link is pending; initializeView and handleRegTokenResponse rely on that.
	 */
	private String deepResult = "";
	@Override
	public void onResume() {
		super.onResume();

		// The stored setup has the form "first/second"; it is split on "/" and sent as second,
		// then first. Clearing it prevents a resend on the next resume, and the finished flag
		// stays false until validateToken returns.
		if (!mGlobalPreferences.getDeeplinkSetup().isEmpty()) {
			showFullIndicator("");
			String[] params = mGlobalPreferences.getDeeplinkSetup().split("/");
			mNetworkController.handleRequest(EEventType.validateToken, params[1], params[0]);
			mGlobalPreferences.setDeeplinkSetup("");
			mGlobalPreferences.setDeeplinkFinished(false);
		}
	}

	/**
	 * Hides the full-screen indicator and shows the message on the controller's current activity;
	 * Ok only dismisses it.
	 */
	private void buildDialogWithText(String text) {
		hideFullScreenIndicator();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
		alertDialogBuilder.setMessage(text);
		alertDialogBuilder.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		// create alert dialog
		alertDialogBuilder.create();
		// show() builds the dialog itself and displays it.
		alertDialogBuilder.show();
	}

}
