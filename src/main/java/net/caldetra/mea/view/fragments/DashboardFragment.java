/*
 * Runs the dashboard screen for the current convention and decides on each start whether its data
 * is already synced (refresh in the background behind a snackbar), only configured (full sync
 * behind a progress modal) or missing (back to the convention list). Network results arrive in
 * onNetworkTaskFinished, which marks the three sync steps in mConventionSyncStatus; once all are
 * true, afterConventionDataSync waits at least one second, stores the sync flag and then sets up
 * the menu, shows approval, or requests the convention profile. The profile request reports back
 * through myHandler, which opens the approval or profile-setup modal or, when both are satisfied,
 * builds the menu and tiles. updateView rebuilds the tiles from the dashboard query rows and pairs
 * consecutive sort numbers into two-column frames. Most registrations made in onCreateView and
 * onStart are undone in onDestroyView and onPause.
 */
package net.caldetra.mea.view.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaConferenceWlanManager;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.controll.manager.MeaUpdateManager;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.ChatQueries;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.DashboardQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.google.GCMPushRequest;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.interfaces.UpdateColorsNotifier;
import net.caldetra.mea.interfaces.menu.MenuSetupNotifier;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.ChatOverviewRequest;
import net.caldetra.mea.network.request.NotificationRequest;
import net.caldetra.mea.network.request.SetupRequest;
import net.caldetra.mea.network.request.SyncChatRequest;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.ScheduleHelper;
import net.caldetra.mea.util.TileCreator;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;

public class DashboardFragment extends MeaFragment implements ModalListener,MenuSetupNotifier, UpdateColorsNotifier, INotification.INotificationView {

    private static final String TAG = DashboardFragment.class.getSimpleName();

    /**
     * Singleton query object whose getDashboard rows are the only input for the tiles built in
     * updateView.
     */
    private DashboardQueries mDashboardQueries = DashboardQueries.getInstance();
    private View mDashboardLayout;

    // necessary for inflating separate XML-files
    private LayoutInflater mLayoutInflater;

    // used for 2-column-display
    private LinearLayout mFrame, mTileSlot;

    /**
     * Completion state of the three requests getOfflineDataVersion, getOfflineData and getMembers.
     * updateConventionConfigSyncStatus only changes keys already present, so until
     * initConventionSyncStatus fills the map it stays empty and isConventionConfigSyncComplete
     * returns true for it.
     */
    private HashMap<EEventType, Boolean> mConventionSyncStatus = new HashMap<>(3);

    /**
     * Progress modal added during a full sync in onStart; goToConventionList removes it and clears
     * this reference.
     */
    private Fragment mSyncFragment = null;
    /**
     * Both flags must be true before ScheduleHelper.addDefaultToMyPlanner runs, either in
     * myHandler or in onNetworkTaskFinished once no task is running: offline data imported and
     * convention profile updated.
     */
    private boolean mDataImportDone = false, mProfileDataUpdateDone = false;
    /**
     * Stops setupMenu from running twice; onPause clears it and onResume recomputes it from the
     * main menu state.
     */
    private boolean mIsMenuSetup = false;
    /**
     * True while the sync modal is shown; finished sync results then leave afterConventionDataSync
     * to the modal's close listener instead of calling it directly.
     */
    private boolean mSyncFragmentOpen = false;
    private boolean notificationViewActive = false;
    /**
     * Flag indicating that the members were loaded and in result the matchmaking has to be updated
     */
    private boolean mUpdateMatchmaking = false;
    /**
     * Time in ms when the full-sync requests were fired; afterConventionDataSync subtracts it from
     * the current time to enforce a one-second minimum.
     */
    private long mConvDataReqStartTime;

    /**
     * Builds the tile views and owns their runnables, which are paused, resumed and killed along
     * with the fragment lifecycle and modals.
     */
    private TileCreator mTileCreator;
    private LinearLayout mTileContainer;
    private Snackbar mSnackbar;
    /**
     * Window listeners for the sync modal and the approval modal; created anew in each onStart.
     */
    private ModalListener mModalListenerSync, mApprovalModalListener;
    /**
     * Dismiss callbacks handed to ApprovalFragment and ProfileControllerFragment; they continue
     * the startup chain after the user leaves those screens.
     */
    private DialogInterface.OnDismissListener mOnDismissListenerApproval, mOnDismissListenerSetup;

    /**
     * Only assigned when the WLAN popup is enabled, so showWlanNotice does nothing while this is
     * null.
     */
    private MeaConferenceWlanManager mProvidedWlan;
    /**
     * Height of a two-column row, computed once from the screen width: with a width of 1080,
     * integer halving gives 540, 540 / 1.231 is about 438.67, and the cast stores 438.
     */
    private int mTileHeight = (int) (AppSettings.screenWidth / 2 / 1.231);

    /**
     * Receives the result of the convention profile request sent by sendProfileRequest.
     */
    Handler myHandler;
    /**
     * Assigned in onStart before the synced branch calls checkVersions on it.
     */
    private MeaUpdateManager mMeaUpdateManager;

    /**
     * Flag set when a network result reports an expired password.
     * It is reset in {@link #goToConventionList()} and {@link #resetInPwExpirationFlag()}.
     */
    private boolean isInPwExpirationHandling = false;

    public DashboardFragment() {
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A Handler built with no Looper argument binds to the thread running onCreate, the main
        // thread, so handleMessage can touch views and fragments directly.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Planner defaults are added here only if the data import has already
                        // finished; otherwise onNetworkTaskFinished adds them once both flags are
                        // set and no task is running.
                        mProfileDataUpdateDone = true;
                        // Assigns all not already added default plan entries to the planner
                        if (mDataImportDone) {
                            ScheduleHelper.addDefaultToMyPlanner(SessionController.getInstance().getLoginData());
                        }
                        // check if matchmaking is enabled
                        if (mGlobalPreferences.getMatchmakingEnabled() || mGlobalPreferences.getChatEnabled() || mGlobalPreferences.getUserProfileEmailEnabled()) {
                            // nothing to do here for now
                        } else {
                            // special case -> no feature requiring a setup is enabled
                            // set current timestamp for setup complete
                            Log.d(TAG, "no feature which requireds a convention setup");
                            // With none of matchmaking, chat or profile e-mail enabled, the
                            // current time is recorded through setSetupCompleteUnixTS.
                            SessionController.getInstance().getLoginData().getProfile().setSetupCompleteUnixTS(System.currentTimeMillis());
                        }
                        // Without a convention setup timestamp the user must finish setup:
                        // approval comes first when it is required, and otherwise the profile
                        // setup modal opens. Its dismiss listener continues the flow.
                        if (SessionController.getInstance().getLoginData().getProfile().getConventionSetupCompleteUnixTS() == null) {
                            if (mGlobalPreferences.getApprovalEnabled() && !mGlobalPreferences.wasApprovalAccepted()) {
                                // The network listener is removed so results stop reaching this
                                // fragment while approval is pending. In this class only onStart
                                // adds it again.
                                mNetworkController.removeNetworkListener(DashboardFragment.this);
                                mViewController.addFragment(new ApprovalFragment(mOnDismissListenerApproval, mApprovalModalListener), false, true, true);
                            } else {
                                mViewController.addFragment(new ProfileControllerFragment(EProfileViewType.convention, mOnDismissListenerSetup), false, true, true);
                            }
                        } else {
                            if (mGlobalPreferences.getApprovalEnabled() && !mGlobalPreferences.wasApprovalAccepted()) {
                                mNetworkController.removeNetworkListener(DashboardFragment.this);
                                mViewController.addFragment(new ApprovalFragment(mOnDismissListenerApproval, mApprovalModalListener), false, true, true);
                            } else {
                                // Setup and approval are both satisfied: the menu, matchmaking
                                // (only once members have loaded), WLAN notice, tiles, menu button
                                // and one-time news sync are all handled here.
                                setupMenu();
                                if (mUpdateMatchmaking) {
                                    new PersonQueries().updateMatchmaking();
                                }
                                showWlanNotice();
                                updateView();
                                enableMenuButton();
                                if (mGlobalPreferences.needNewsSync()) {
                                    checkNewsStatus();
                                }
                            }
                        }
                        // Runs on every success result, whichever branch above was taken, as long
                        // as ranking is enabled and the main menu exists.
                        if (mGlobalPreferences.isRankingEnabled() && MainMenuFragment.isMainMenuFragmentInitialized()) {
                            MainMenuFragment.getInstance().updateProfileInformation();
                        }
                        break;
                    case 2:
                        // Failure result: a convention that was never fully synced sends the user
                        // back to the list. An already synced one falls back to the locally stored
                        // convention profile, merged into the login profile.
                        if (!mGlobalPreferences.isConventionSync(mGlobalPreferences.getCurrentConventionString())) {
                            goToConventionList();
                        } else {
                            Log.e(TAG, "Error while sync Profile - load Dao Profile");
                            ConventionQueries conventionQueries = ConventionQueries.getInstance();
                            Profile userProfile = mSessionController.getLoginData().getProfile();
                            mSessionController.getLoginData().setProfile(conventionQueries.addConventionProfileToProfile(userProfile));
                        }
                        break;
                }
                // Passed on to the base Handler after either case, and also for any other message
                // code.
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        mLayoutInflater = inflater;

        // Inflated without attaching to the container; the fragment framework attaches the
        // returned view.
        mDashboardLayout = mLayoutInflater.inflate(R.layout.dashboard_fragment, container, false);
        mTileContainer = (LinearLayout) mDashboardLayout.findViewById(R.id.tilesContainer);
        mDashboardLayout.setBackgroundColor(mColors.getDashboardBackgroundColor());

        // Tiles are created into mTileContainer, so updateView must clear this container before
        // each rebuild.
        mTileCreator = new TileCreator(mLayoutInflater, mTileContainer, mActivity);

        if (mGlobalPreferences.getWlanPopUpEnabled()) {
            mProvidedWlan = MeaConferenceWlanManager.getInstance();
            // Location tracking for the WLAN popup starts only when that popup is enabled,
            // together with the manager used later by showWlanNotice.
            mProvidedWlan.startLocationTrackingForWlanPopup();
        }

        // This fragment sets the status bar color itself in updateColorsOnViews and in the modal
        // listeners.
        allowColoringStatusBarByParent = false;
        mColors.addUpdateColorsNotifier(this);
        mColors.updateAll();

        // Paired with removeNotificationViewListener in onDestroyView.
        NotificationController.getInstance().addNotificationViewListener(this);

        return mDashboardLayout;
    }

    // method is called every time the fragment gets visible
    @Override
    public void onStart() {

        Log.d(TAG, "onStart");

        super.onStart();

        // The menu notifier is only registered when the main menu already exists; otherwise
        // menuIsCreated is reached through setupMenu or the dismiss listeners.
        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
            MainMenuFragment.addMenuNotifier(this);
        }

        mPiwikTracker.trackScreenView("dashboard", null, mActivity.getApplicationContext());

        setTitle(L.get("features//dashboard//navigation//nav_item_title"));
        mMeaUpdateManager = MeaUpdateManager.getInstance();
        mViewController.addModalListener(this);
        // Added on every start and removed in onPause, so network results only arrive while the
        // fragment is active.
        mNetworkController.addNetworkListener(this);
        enableSaveScrollViewPosition((ScrollView) mDashboardLayout.findViewById(R.id.dashboardScrollView));

        // Indefinite sync snackbar, recreated on each start; it is dismissed once the menu exists
        // and no network task is running.
        mSnackbar = Snackbar.make(mDashboardLayout, R.string.sync_data, Snackbar.LENGTH_INDEFINITE);

        if (MainMenuFragment.isMainMenuFragmentInitialized() && MainMenuFragment.checkMenuCreated()) {
            mIsMenuSetup = true;
        }

        L.resetLocalization();

        // Both callbacks reapply the dark corporate color to the status bar, a call that needs
        // Lollipop (API 21) or later.
        mApprovalModalListener = new ModalListener() {
            @Override
            public void onModalIsReady() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = mActivity.getWindow();
                    window.setStatusBarColor(mColors.getCorporateColorDark());
                }
            }

            @Override
            public void onModalIsClosed() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mActivity.getWindow().setStatusBarColor(mColors.getCorporateColorDark());
                }
            }
        };
        // Unlike the approval listener, this one tracks the open state; its close callback is the
        // deferred path into afterConventionDataSync while the modal was up during a sync.
        mModalListenerSync = new ModalListener() {
            @Override
            public void onModalIsReady() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = mActivity.getWindow();
                    window.setStatusBarColor(mColors.getCorporateColorDark());
                }
                mSyncFragmentOpen = true;
            }

            @Override
            public void onModalIsClosed() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mActivity.getWindow().setStatusBarColor(mColors.getCorporateColorDark());
                }
                mSyncFragmentOpen = false;
                afterConventionDataSync();
            }
        };
        // After approval: if it was accepted, either profile setup still has to run (logged in
        // with no convention setup timestamp) or the menu and tiles are shown. If it was not
        // accepted, the user goes back to the convention list.
        mOnDismissListenerApproval = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mGlobalPreferences.wasApprovalAccepted() && mGlobalPreferences.getApprovalEnabled()) {
                    if (mSessionController.isLoggedIn() && mSessionController.getLoginData().getProfile().getConventionSetupCompleteUnixTS() == null ) {
                        mViewController.addFragment(new ProfileControllerFragment(EProfileViewType.convention, mOnDismissListenerSetup), false, true, true);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mActivity.getWindow().setStatusBarColor(mColors.getCorporateColorDark());
                        }

                        // An existing menu is reported through menuIsCreated straight away;
                        // otherwise the setup flag is cleared so setupMenu is not skipped by its
                        // mIsMenuSetup guard.
                        if (MainMenuFragment.isMainMenuFragmentInitialized() && MainMenuFragment.checkMenuCreated()) {
                            if (mNetworkController.getNumberOfRunningNetworksTasks() == 0) {
                                mSnackbar.dismiss();
                            }
                            menuIsCreated();

                        } else {
                            mIsMenuSetup = false;
                            setupMenu();
                        }
                        updateView();
                        if (mUpdateMatchmaking) {
                            new PersonQueries().updateMatchmaking();
                        }
                        showWlanNotice();
                    }
                } else {
                    goToConventionList();
                }
            }
        };
        // After profile setup: a timestamp now present means setup succeeded and the dashboard is
        // completed (menu, tiles, matchmaking, news, WLAN). A still-missing timestamp sends the
        // user back to the convention list.
        mOnDismissListenerSetup = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mSessionController.getLoginData().getProfile().getConventionSetupCompleteUnixTS() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mActivity.getWindow().setStatusBarColor(mColors.getCorporateColorDark());
                    }

                    if (MainMenuFragment.isMainMenuFragmentInitialized() && MainMenuFragment.checkMenuCreated()) {
                        if (mNetworkController.getNumberOfRunningNetworksTasks() == 0) {
                            mSnackbar.dismiss();
                        }
                        menuIsCreated();

                    } else {
                        mIsMenuSetup = false;
                        setupMenu();
                    }

                    updateView();
                    if (mUpdateMatchmaking) {
                        new PersonQueries().updateMatchmaking();
                    }
                    if (mGlobalPreferences.needNewsSync()) {
                        checkNewsStatus();
                    }
                    showWlanNotice();
                } else {
                    goToConventionList();
                }
            }
        };


        // A stored session identifier with no login data in memory causes the login to be restored
        // before the sync branches read the session.
        if (!MeaUserManager.getInstance().getCurrentUserPreferences().getSessionIdentifier().equals("") && SessionController.getInstance().getLoginData() == null) {
            mSessionController.restoreLogin();
        }

        // Three cases: convention fully synced (background refresh), only the configuration synced
        // (full data sync behind a modal), or neither (back to the convention list).
        if (mGlobalPreferences.isConventionSync(mGlobalPreferences.getCurrentConventionString())) {
            enableMenuButton();

            // These calls only change keys already in the map that are still false; on a freshly
            // created fragment the map is empty and they have no effect.
            updateConventionConfigSyncStatus(EEventType.getOfflineData, true);
            updateConventionConfigSyncStatus(EEventType.getOfflineDataVersion, false);
            if (new PersonQueries().ConventionTimestampExists(mGlobalPreferences.getCurrentConventionLong())) {
                updateConventionConfigSyncStatus(EEventType.getMembers, true);
            } else {
                updateConventionConfigSyncStatus(EEventType.getMembers, false);
            }

            // The post-migration update flag is cleared when arriving from the convention list or
            // when it is set; clearing it is the only effect.
            if (getArguments() != null && getArguments().getBoolean("FROM_CONVLIST") || mGlobalPreferences.getUpdateAfterMigration()) {
                mGlobalPreferences.setUpdateAfterMigration(false);
            }
            mSnackbar.show();
            // When versions can be checked, the data import counts as pending until the
            // getOfflineData result arrives. Otherwise it is marked done at once so planner
            // defaults only wait for the profile.
            if (mGlobalPreferences.canCheckVersions()) {
                mMeaUpdateManager.checkVersions();
                mDataImportDone = false;
            } else {
                mDataImportDone = true;
            }
            mNetworkController.handleRequest(EEventType.getMembers);

            // The slide-out menu stays disabled until a main menu has been created.
            if (!MainMenuFragment.isMainMenuFragmentInitialized() || !MainMenuFragment.checkMenuCreated()) {
                mIsMenuSetup = false;
                mViewController.setSlideOutMenuEnabled(false);
            }
            if (mGlobalPreferences.getApprovalEnabled() && !mGlobalPreferences.wasApprovalAccepted()) {
                mNetworkController.removeNetworkListener(this);
                mViewController.addFragment(new ApprovalFragment(mOnDismissListenerApproval, mApprovalModalListener), false, true, true);
            }
        } else if (mGlobalPreferences.isConventionConfigSync(mGlobalPreferences.getCurrentConventionString())) {
            disableMenuButton();
            mViewController.setSlideOutMenuEnabled(false);

            // All three steps start as false, so completion requires a successful result for each
            // of the requests fired below.
            initConventionSyncStatus();
            mConvDataReqStartTime = System.currentTimeMillis();
            mDataImportDone = false;

            showSmallSpinner();
            mNetworkController.handleRequest(EEventType.getOfflineDataVersion);
            mNetworkController.handleRequest(EEventType.getOfflineData);
            mNetworkController.handleRequest(EEventType.getMembers);

            // show a modal with a progressbar while the convention data is synced
            mSyncFragment = new SyncConventionDataFragment(100, 0, 0);
            FragmentTransaction transaction = Controller.getInstance().getCurrentActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainView, mSyncFragment, SyncConventionDataFragment.class.getName());
            mViewController.performFragmentTransaction(transaction);
            SyncConventionDataFragment.setCloseListener(mModalListenerSync);


        } else {
            goToConventionList();
        }

        // Runs for all three branches; updateView itself skips tile building when the view is
        // detached or the activity is destroyed.
        updateView();
    }

    public void updateView() {

        Log.d(TAG, "updateView");

        mDashboardLayout.setBackgroundColor(mColors.getDashboardBackgroundColor());

        // Old tiles and their runnables are cleared before the rebuild, so repeated calls do not
        // stack tiles or leave timers running.
        mTileContainer.removeAllViews();
        mTileCreator.killAllRunnables();

        // isDestroyed requires API 17 or later.
        if (getView() != null) {
            if (!mActivity.isDestroyed()) {
                List<DashboardItems> dashboardItems = mDashboardQueries.getDashboard();

                for (int i = 0; i < dashboardItems.size(); i++) {

                    DashboardItems currentItem = dashboardItems.get(i);

                    // Types other than header, exhibitor, persons, person and notification are
                    // half-width and go into a two-column frame. An even sort immediately followed
                    // by sort + 1 opens a new frame in its left slot, and an item whose sort is
                    // one more than the previous item's goes in the right slot. For example,
                    // custom sort 2 followed by gallery sort 3 puts 2 on the left and 3 on the
                    // right.
                    if (!"header".equals(currentItem.getType()) && !"exhibitor".equals(currentItem.getType()) && !"persons".equals(currentItem.getType()) && !"person".equals(currentItem.getType()) && !"notification".equals(currentItem.getType())) {
                        if (currentItem.getSort() % 2 == 0 && (i < dashboardItems.size() - 1) && (currentItem.getSort() + 1 == dashboardItems.get(i + 1).getSort())) {
                            // start a new frame for 2-column-display
                            mFrame = (LinearLayout) mLayoutInflater.inflate(R.layout.dashboard_2_tiles_frame, (ViewGroup) mDashboardLayout, false);
                            mFrame.getLayoutParams().height = mTileHeight;
                            mTileSlot = (LinearLayout) mFrame.findViewById(R.id.leftTile);
                        } else if (i != 0 && (currentItem.getSort() - 1 == dashboardItems.get(i - 1).getSort())) {
                            // we are still in 2-column-definition
                            mTileSlot = (LinearLayout) mFrame.findViewById(R.id.rightTile);
                        }
                    }

                    // switch for layout-definition by tile type
                    switch (currentItem.getType()) {
                        case "header":
                            mTileContainer.addView(mTileCreator.createHeaderTile(currentItem));
                            break;
                        case "notification":
                            mTileContainer.addView(mTileCreator.createNotificationTile(currentItem));
                            break;
                        case "person":
                        case "exhibitor":
                            mTileContainer.addView(mTileCreator.createSliderTile(currentItem));
                            break;
                        case "custom":
                            mTileSlot.addView(mTileCreator.createCustomTile(currentItem));
                            break;
                        case "gallery":
                            mTileSlot.addView(mTileCreator.createGalleryTile(currentItem));
                            break;
                        case "sponsors":
                            mTileSlot.addView(mTileCreator.createSponsorTile(currentItem));
                            break;
                        case "agenda":
                            mTileSlot.addView(mTileCreator.createScheduleTile(currentItem));
                            break;
                        case "voting":
                            mTileSlot.addView(mTileCreator.createVotingTile(currentItem));
                            break;
                        case "html":
                            mTileSlot.addView(mTileCreator.createHtmlTile(currentItem));
                            break;
                        case "qrcode":
                            mTileSlot.addView(mTileCreator.createQRCodeTile(currentItem));
                            break;
                        case "empty":
                            break;
                    }

                    // A frame is appended to the container after its odd-sort item, so in the 2
                    // and 3 example the row is added once tile 3 is in place.
                    if (!"header".equals(currentItem.getType()) && !"exhibitor".equals(currentItem.getType()) && !"persons".equals(currentItem.getType()) && !"person".equals(currentItem.getType()) && !"notification".equals(currentItem.getType())) {
                        if (currentItem.getSort() % 2 != 0) {
                            mTileContainer.addView(mFrame);
                        }
                    }
                }
            }
        }
    }

    private void setupMenu() {
        // Runs only once approval is satisfied, the convention setup is complete or nobody is
        // logged in, and the menu is not already set up.
        if ((mGlobalPreferences.wasApprovalAccepted() || !mGlobalPreferences.getApprovalEnabled())  && ( !mSessionController.isLoggedIn() || mSessionController.getLoginData().getProfile().getConventionSetupCompleteUnixTS() != null) && !mIsMenuSetup) {
            // Three cases: no menu and no build running starts the build; an existing menu is
            // reported through menuIsCreated and refreshes the tiles once if flagged; a build
            // already running triggers nothing here.
            if (!MainMenuFragment.checkMenuCreated() && !MainMenuFragment.getInstance().isMenuSetupRunning()) {
                // no menu exists yet
                MainMenuFragment.getInstance().setupMenu();
            } else if (MainMenuFragment.checkMenuCreated()){
                mIsMenuSetup = true;
                menuIsCreated();
                if (mGlobalPreferences.getDashboardNeedsUpdate()) {
                    updateView();
                    mGlobalPreferences.setDashboardNeedsUpdate(false, mGlobalPreferences.getCurrentConventionString());
                }
            }
            // The spinner and snackbar are hidden and the flag is set in all three cases above,
            // including while a menu build is still running.
            if (mSnackbar.isShown()) {
                mSnackbar.dismiss();
            }
            hideSmallSpinner();
            mIsMenuSetup = true;

            // Only on pre-M-devices, re-init BeaconController
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                reInitBeaconController();
            }
        }
    }

    /**
     * Method shows the beacon info popups
     */
    private void showBeaconPopUps() {
        // show the PositionInfoFragment ONLY ONCE!
        if (GlobalPreferences.getInstance().isBeaconEnabled() &&
                BluetoothAdapter.getDefaultAdapter() != null &&
                !GlobalPreferences.getInstance().isBeaconInfoShowed()) {
            // The flag is stored before the fragment is shown, so the positioning info appears at
            // most once for as long as the preference stays set. A device with no Bluetooth
            // adapter never sees it.
            mGlobalPreferences.setBeaconInfoShowed(true);
            mViewController.addFragment(new PositioningFragment(), false, false, false);
        }
    }

    private void reInitBeaconController() {
        // Re-initialisation is skipped when the application reports the beacon controller as
        // already initialised.
        if (!((Main)Controller.getInstance().getCurrentApplication()).isBeaconControllerInit()) {
            ((Main)Controller.getInstance().getCurrentApplication()).reInitBeaconController();
        }
    }

    private void goToConventionList() {
        // Leaving the convention removes any sync modal, clears the password-expiry flag, the
        // menu-created flag, the current convention and the localization, then replaces this
        // fragment with the convention list.
        if (mSyncFragment != null) {
            Controller.getInstance().getCurrentActivity().getSupportFragmentManager().beginTransaction().remove(mSyncFragment).commit();
            mSyncFragment = null;
        }
        isInPwExpirationHandling = false;
        mGlobalPreferences.setNeedProfileDBSync(true);
        resetMenuCreatedFlag();
        mGlobalPreferences.setCurrentConvention("");
        L.resetLocalization();
        mViewController.changeFragment(new ConventionFragment(), false, false);
    }

    /**
     * Method shows the MeaWlan popup if this is necessary
     */
    private void showWlanNotice() {
        // Shown only when the manager exists, its conditions hold and the popup has not been shown
        // before. The first button only closes the dialog; the second opens the system Wi-Fi
        // selector.
        if ( (mProvidedWlan != null) && (mProvidedWlan.checkConditions()) && !mGlobalPreferences.getWlanPopUpShown()) {
            mProvidedWlan.showWlanPopup(mActivity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, L.get("generalui//button//btn_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MeaConnectionManager.getInstance().openWifiNetworkSelector();
                }
            }, L.get(""), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

        }
    }

    @Override
    public void onDestroyView() {

        // Undoes the registrations made in onCreateView and onStart for colors, modals,
        // notifications and the menu notifier, and stops the tile runnables.
        mColors.removeUpdateColorsNotifier(this);
        mViewController.removeModalListener(this);

        mTileCreator.killAllRunnables();
        NotificationController.getInstance().unblockAllNotifications();
        NotificationController.getInstance().removeNotificationViewListener(this);
        MainMenuFragment.removeMenuNotifier(this);

        super.onDestroyView();
    }

    @Override
    public void onPause() {

        Log.d(TAG, "onPause");

        hideSmallSpinner();

        // All running requests are killed and the listener removed, so no result can reach the
        // fragment while it is paused. Clearing mIsMenuSetup lets setupMenu run again on the next
        // start.
        mNetworkController.killAll();

        mTileCreator.pauseAllRunnables();
        mNetworkController.removeNetworkListener(this);

        mIsMenuSetup = false;
        mSnackbar.dismiss();
        super.onPause();
    }

    @Override
    public void onResume() {

        Log.d(TAG, "onResume");

        super.onResume();
        // Restarts the tile runnables paused in onPause or by onModalIsReady.
        mTileCreator.resumeAllRunnables();

        // Recomputed because onPause cleared the flag; it is true only if the main menu exists and
        // is fully created.
        mIsMenuSetup = MainMenuFragment.isMainMenuFragmentInitialized() && MainMenuFragment.checkMenuCreated();
    }

    private void initConventionSyncStatus() {
        // Resets all three steps to false; also used by afterConventionDataSync so later results
        // cannot report completion again until all three arrive anew.
        mConventionSyncStatus.put(EEventType.getOfflineDataVersion, false);
        mConventionSyncStatus.put(EEventType.getOfflineData, false);
        mConventionSyncStatus.put(EEventType.getMembers, false);
    }

    private void afterConventionDataSync() {
        // The status map is reset before anything else, so this completion handling does not
        // repeat for later results in the same fragment.
        initConventionSyncStatus();
        long endOfReq = System.currentTimeMillis();
        long timeOfReq = endOfReq - mConvDataReqStartTime;

        // A sync that ended in under a second is finished by AsyncTimer after the remaining time;
        // for example, 350 ms elapsed gives a wait of 650 ms. Slower syncs finish here at once.
        if (timeOfReq < 1000) {
            new AsyncTimer().execute(timeOfReq);
        } else {
            hideFullScreenIndicator();

            mGlobalPreferences.setConventionSync(true, mGlobalPreferences.getCurrentConventionString());
            // The push registration is sent together with the current convention id once the sync
            // is complete.
            sendGCMRequest(PushController.mCurrentRegistrationId, mGlobalPreferences.getCurrentConventionString());
            // A guest goes through approval or menu setup. A logged-in user gets the convention
            // profile requested, and only after deeplink handling has finished.
            if (!mSessionController.isLoggedIn()) {
                if (mGlobalPreferences.getApprovalEnabled() && !mGlobalPreferences.wasApprovalAccepted()) {
                    mNetworkController.removeNetworkListener(this);
                    mViewController.addFragment(new ApprovalFragment(mOnDismissListenerApproval, mApprovalModalListener), false, true, true);
                } else {
                    setupMenu();
                }
            } else if (mGlobalPreferences.getDeeplinkFinished()) {
                getConventionSpecificProfileData();
            }
        }
    }

    /*
    * Gets called when a modal is shown - pauses updating dashboard tiles
    *
    * @see ModalListener
    * */
    @Override
    public void onModalIsReady() {
        mTileCreator.pauseAllRunnables();
    }

    /*
    * Gets called when a modal gets closed - refreshes the dashboard tiles
    *
    * @see ModalListener
    * */
    @Override
    public void onModalIsClosed() {
        updateView();
        // Tiles are always rebuilt, but the menu button comes back only when approval is satisfied
        // and the convention setup is complete or nobody is logged in.
        if ((!GlobalPreferences.getInstance().getApprovalEnabled() || GlobalPreferences.getInstance().wasApprovalAccepted())  && ( !SessionController.getInstance().isLoggedIn() || SessionController.getInstance().getLoginData().getProfile().getConventionSetupCompleteUnixTS() != null)) {
            enableMenuButton();
        }
    }
    @Override
    public void updateColorsOnViews() {
        // The work is posted to the UI thread, so window and title bar changes happen there
        // whichever thread sends the notification.
        if (mActivity != null && !mActivity.isDestroyed()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mActivity.getWindow().setStatusBarColor(mColors.getCorporateColorDark());
                    }
                    setupTitleBar();
                }
            });

        }
    }

    private void updateConventionConfigSyncStatus(EEventType type, Boolean status) {
        // Only keys already present and still false are updated, so a true step never goes back to
        // false and absent keys are never added; with an empty map the call is a no-op.
        if (mConventionSyncStatus.containsKey(type) && !mConventionSyncStatus.get(type)) {
            mConventionSyncStatus.put(type, status);
        }
    }

    private boolean isConventionConfigSyncComplete() {
        // if no key is left with value==false - everything has been synced
        for (Boolean current : mConventionSyncStatus.values()) {
            if (!current) {
                Log.d(TAG, "isConventionConfigSyncComplete: return false");
                return false;
            }
        }
        mGlobalPreferences.setConventionSync(true, mGlobalPreferences.getCurrentConventionString());
        Log.d(TAG, "isConventionConfigSyncComplete: return true");
        return true;
    }

    private void getConventionSpecificProfileData() {
        Profile userProfile = mSessionController.getLoginData().getProfile();
        // The profile flag is cleared first so planner defaults wait for the new result, which
        // myHandler delivers with message code 1.
        mProfileDataUpdateDone = false;
        sendProfileRequest(userProfile);
    }

    private void handleSyncError(EEventType type) {
        // Indicators are hidden and all requests stopped in every case. Only for a selected
        // convention that is not yet fully synced is the convention cleared and an alert shown
        // whose OK button returns to the convention list.
        if (isLoadingViewActive()) {
            hideFullScreenIndicator();
        }
        hideSmallSpinner();
        mNetworkController.killAll();
        if (!mGlobalPreferences.getCurrentConventionString().isEmpty() && !mGlobalPreferences.isConventionSync(mGlobalPreferences.getCurrentConventionString())) {
            mGlobalPreferences.setCurrentConvention("");
            resetMenuCreatedFlag();
            L.resetLocalization();
            switch (type) {
                //ToDo more type specific Handling
                default:
                    Utils.alert(L.get("generalui//alert//alerttitle//alert_title_error"),
                            L.get("features//appconfig//label//lbl_placeholder_fail"),
                            L.get("generalui//button//btn_ok"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    mViewController.changeFragment(new ConventionFragment(), false, false);
                                }
                            }, mActivity);
            }
        }
    }

    private void checkNewsStatus() {
        // Initial news read state is based on the setup-complete timestamp; the flag is then
        // cleared for this convention so the news sync runs once.
        String setupCompleteTimestamp = mSessionController.getLoginData().getProfile().getSetupCompleteTimestamp();

        NewsQueries.getInstance().initialNewsReadStatus(setupCompleteTimestamp);
        UserDataHelper.syncUserData();
        mGlobalPreferences.setNeedNewsSync(mGlobalPreferences.getCurrentConventionString(), false);
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {

        if (mActivity != null && !mActivity.isDestroyed()) {
            // The first data element is read as the String result; "-1" marks a failed request.
            String result = (String) data[0];
            Log.d(TAG, "onNetworkTaskFinished result " + result + " for " + type);
            if (result != null) {
                // The password-expiry flag is only set here, and only cleared by
                // goToConventionList or resetInPwExpirationFlag.
                if (result.contains("pw-expired")) {
                    isInPwExpirationHandling = true;
                }
                // Failed picture downloads are ignored; any other failure goes to handleSyncError.
                if ( result.equals("-1") && !type.equals(EEventType.downloadConfigurationPictures)) {
                    handleSyncError(type);
                } else if (!result.equals("-1")) {
                    switch (type) {
                        case getOfflineDataVersion:
                            updateConventionConfigSyncStatus(type, true);
                            // The completion check also stores the sync flag; with the sync modal
                            // open, its close listener runs afterConventionDataSync instead.
                            if (isConventionConfigSyncComplete() && !mSyncFragmentOpen) {
                                afterConventionDataSync();
                            }
                            break;
                        case getOfflineData:
                            // The data import counts as done here, which lets the planner defaults
                            // be added once the profile update is done as well.
                            mDataImportDone = true;
                            updateConventionConfigSyncStatus(type, true);
                            if (isConventionConfigSyncComplete() && !mSyncFragmentOpen) {
                                afterConventionDataSync();
                            }
                            break;
                        case getMembers:
                            updateConventionConfigSyncStatus(type, true);
                            // Marks that members were loaded, so the next menu or setup completion
                            // refreshes matchmaking.
                            mUpdateMatchmaking = true;
                            if (isConventionConfigSyncComplete()) {
                                // A guest on an already synced convention with member data present
                                // is refreshing data, so the dashboard can be redrawn immediately.
                                if (mGlobalPreferences.isConventionSync(mGlobalPreferences.getCurrentConventionString())
                                        && new PersonQueries().ConventionTimestampExists(mGlobalPreferences.getCurrentConventionLong())
                                        && !SessionController.getInstance().isLoggedIn()) {
                                    // we have this (old) convention synced at least
                                    // -> therefore this new sync is a refresh of this DB
                                    // -> the user may be on the dashboard without login -
                                    //    therefore we now can change the dash
                                    updateView();
                                }
                                if (!mSyncFragmentOpen) {
                                    afterConventionDataSync();
                                }
                            }
                            break;
                        case getConfiguration:
                            // The base class handles the configuration result first; the tiles are
                            // then redrawn for guests only.
                            super.onNetworkTaskFinished(type, data);
                            if (!SessionController.getInstance().isLoggedIn()) {
                                updateView();
                            }
                            break;
                    }
                }
                // Once no task is running: planner defaults are added if both data import and
                // profile update are done, and the indicators are hidden if the menu exists.
                if (mNetworkController.getNumberOfRunningNetworksTasks() == 0) {
                    if (mDataImportDone && mProfileDataUpdateDone && mActivity != null && !mActivity.isDestroyed()) {
                        // Assigns all not already added default plan entries to the planner
                        ScheduleHelper.addDefaultToMyPlanner(SessionController.getInstance().getLoginData());
                    }
                    // hide indicator after sync if menu has been created
                    if (MainMenuFragment.checkMenuCreated() && mSnackbar.isShown()) {
                        hideSmallSpinner();
                        mSnackbar.dismiss();
                    }
                }

                // Repeated for every result, so a created menu hides the indicators even while
                // other tasks are still running.
                if (MainMenuFragment.checkMenuCreated() && mSnackbar.isShown()) {
                    hideSmallSpinner();
                    mSnackbar.dismiss();
                }
            }
        }
    }

    @Override
    public void onNotificationOpened(final NotificationConst.NotificationViewType viewType) {
        notificationViewActive = true;
        // Tiles are rebuilt on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        });
    }

    @Override
    public void onNotificationClosed(NotificationConst.NotificationViewType viewType) {
        notificationViewActive = false;
    }

    @Override
    public void onNotificationViewAlreadyInUse(NotificationConst.NotificationViewType viewType) {

    }

    @Override
    public void menuIsCreated() {
        Log.d(TAG, "--- menuIsCreated ---");
        // Same approval and setup guard as setupMenu, so chat, notification and beacon steps only
        // start for a user who may see the dashboard.
        if ((mGlobalPreferences.wasApprovalAccepted() || !mGlobalPreferences.getApprovalEnabled())  && ( !mSessionController.isLoggedIn() || mSessionController.getLoginData().getProfile().getConventionSetupCompleteUnixTS() != null)) {
            if (mGlobalPreferences.canPullChat()) {
                // When chat can be pulled, the chat overview and a notification post and get are
                // sent. All three run asynchronously, so their completion order is not fixed here.
                sendChatOverviewRequest();
                sendNotificationRequest(NotificationRequest.eActionType.post);
                sendNotificationRequest(NotificationRequest.eActionType.get);
            }
            mIsMenuSetup = true;
            super.menuIsCreated();
            // The snackbar stays while requests are still running; onNetworkTaskFinished dismisses
            // it later.
            if (mNetworkController.getNumberOfRunningNetworksTasks() == 0 && mSnackbar.isShown()) {
                mSnackbar.dismiss();
            }
            showBeaconPopUps();
        }
    }

    @Override
    public void menuSetupError() {
        super.menuSetupError();
        Log.e(TAG, "menu setup -error");
    }

    /**
     * Delays the finish of a fast sync: doInBackground only schedules a java.util.Timer, whose own
     * thread waits and then posts the real work to the UI thread.
     */
    private class AsyncTimer extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            // Callers only pass values below 1000, so the delay below stays between 1 and 1000 ms;
            // Timer.schedule rejects negative delays.
            long timeOfReq = (Long) params[0];
            Timer defaultTimer = new Timer();
            TimerTask defaultTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The task returns without work if the fragment has been detached from its
                    // activity while the timer was waiting.
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Mirrors the immediate path of afterConventionDataSync without hiding
                            // the full-screen indicator; for a logged-in user the profile request
                            // is sent only after deeplink handling has finished.
                            mGlobalPreferences.setConventionSync(true, mGlobalPreferences.getCurrentConventionString());
                            sendGCMRequest(PushController.mCurrentRegistrationId, mGlobalPreferences.getCurrentConventionString());
                            if (!mSessionController.isLoggedIn()) {
                                if (mGlobalPreferences.getApprovalEnabled() && !mGlobalPreferences.wasApprovalAccepted()) {
                                    mNetworkController.removeNetworkListener(DashboardFragment.this);
                                    mViewController.addFragment(new ApprovalFragment(mOnDismissListenerApproval, mApprovalModalListener), false, true, true);
                                } else {
                                    setupMenu();
                                }
                            }
                            if (SessionController.getInstance().isLoggedIn() && mGlobalPreferences.getDeeplinkFinished()) {
                                getConventionSpecificProfileData();
                            }
                        }
                    });
                }
            };

            defaultTimer.schedule(defaultTimerTask, 1000 - timeOfReq);

            return null;
        }
    }

    private void sendGCMRequest(final String pushId, final String convId) {
        // An interrupted request is re-sent with the same push and convention ids, and this class
        // sets no limit on the repeats.
        new GCMPushRequest() {
            @Override
            protected void interrupted() {
                sendGCMRequest(pushId, convId);
            }
        }.execute(pushId, convId);
    }

    private void sendProfileRequest(final Profile userProfile) {
        // The result is delivered to myHandler, and an interrupted request is re-sent with the
        // same profile.
        new SetupRequest(mGlobalPreferences.getCurrentConventionString(), EProfileViewType.convention, myHandler, false, true) {
            @Override
            protected void interrupted() {
                sendProfileRequest(userProfile);
            }
        }.execute(userProfile);
    }

    private void sendChatOverviewRequest() {
        // An interrupted request starts a new overview request, which builds a new callback as
        // well.
        ChatOverviewRequest chatOverviewRequest = new ChatOverviewRequest(BaseRequest.eIndicator.notification, "", true, 0.0f) {
            @Override
            protected void interrupted() {
                sendChatOverviewRequest();
            }
        };
        chatOverviewRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                // When the chat migration still needs syncing, the callback treats the result as a
                // list of conversation ids, collects the read message ids of each conversation and
                // sends them in a single sync request.
                if (params != null && params instanceof List) {
                    if (mGlobalPreferences.needChatSyncMig()) {
                        List<Long> readMsgIds = new ArrayList<>();
                        for (String id : (List<String>) params) {
                            readMsgIds.addAll(ChatQueries.getInstance().getListOfReadMsgFromConversation(id));
                        }
                        syncChatMsgAfterMig(readMsgIds);
                    }
                }
            }
        });
        chatOverviewRequest.execute();
    }

    private void syncChatMsgAfterMig(final List<Long> readMsgIds) {
        // An interrupted request is retried with the same list of read message ids.
        new SyncChatRequest() {
            @Override
            protected void interrupted() {
                syncChatMsgAfterMig(readMsgIds);
            }
        }.execute(readMsgIds);
    }

    private void sendNotificationRequest(final NotificationRequest.eActionType etype) {
        // Each action type is sent as its own request, and an interrupted request is retried with
        // the same type.
        NotificationRequest request = new NotificationRequest(BaseRequest.eIndicator.notification, "", false) {
            @Override
            protected void interrupted() {
                sendNotificationRequest(etype);
            }
        };
        request.execute(etype);
    }

    @Override
    public void userHasChanged(@NonNull String oldUser, @NonNull String newUser) {

    }

    /**
     * Some views might call this method if they know, that the session expiration now is handled
     * and {@link #isInPwExpirationHandling} no longer is necessary
     */
    public void resetInPwExpirationFlag() {
        // The snackbar is dismissed too if visible; it is null until onStart has created it.
        isInPwExpirationHandling = false;
        if (mSnackbar != null && mSnackbar.isShown()) {
            mSnackbar.dismiss();
        }
    }
}
