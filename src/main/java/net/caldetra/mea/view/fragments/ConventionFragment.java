/*
 * Shows the list of conventions: on phones as one list, on tablets as two grids split into
 * upcoming and past. Pulling down to refresh sends a convention-list request and, when logged in,
 * a profile setup request. Each reply sets its own ready flag and calls performDataUpdate, which
 * refills the adapters and redraws the labels in updateView. Once a convention is selected, the
 * color callback adds a sync fragment. The config and config-version results are tracked in a
 * status map, and when both are done the user is sent to the dashboard, no sooner than one second
 * after the full-screen indicator appeared. A sync error kills all network tasks, clears the
 * selected convention and shows an alert.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.ConfigurationData;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.interfaces.UpdateColorsNotifier;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.network.request.SetupRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.ConventionGridViewAdapter;
import net.caldetra.mea.view.adapter.ConventionListAdapter;
import net.caldetra.mea.view.customViews.MeaGridView;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaListView;

public class ConventionFragment extends MeaFragment implements NetworkControllerListener, DialogInterface.OnDismissListener, BackButtonListener, UpdateColorsNotifier, UserListener {
    private static final String TAG = "Convention";
    /**
     * Static, so it is shared by every instance. The tablet onGlobalLayout callback adds each
     * scroll listener it creates; onPause removes them from the tablet scroll view's tree and
     * empties the list.
     */
    private static List<ViewTreeObserver.OnScrollChangedListener> sScrollViewContainer = new ArrayList<ViewTreeObserver.OnScrollChangedListener>();
    /**
     * Static, so a name set by one instance is what getName returns for all of them.
     */
    private static String mName;

    /**
     * The message code myHandler reacts to; a message with this code marks the profile update as
     * ready and refreshes the lists.
     */
    private static final int PROFILE_UPDATE_READY = 1;

    /**
     * Throttle for pull-to-refresh. A refresh sets it to false and a delayed runnable sets it back
     * to true after Const.PULL_TO_REFRESH_TIMER; onCreateView also resets it to true.
     */
    private boolean mAbleToRefresh = true;
    /**
     * Set by either scroll listener and cleared when a refresh is sent. On the phone layout,
     * performDataUpdate(true) restores the list position only when this is true.
     */
    private boolean mHasUserScrolled = false;
    /**
     * Set when a successful convention-list result arrives with no convention selected; cleared
     * when a refresh is sent.
     */
    private boolean mConvUpdateReady = false;
    /**
     * Set through myHandler and cleared when a new setup request is sent. performDataUpdate(true)
     * does nothing unless this flag or mConvUpdateReady is true.
     */
    private boolean mProfileUpdateReady = false;

    /**
     * Keeps updateColorsOnViews from adding a second sync fragment. It is reset by
     * handleSyncErrors and onDestroyView.
     */
    private boolean mSyncFragmentOpen = false;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private MeaLightTextView mPeriodePast;
    private MeaLightTextView mPeriodeUpcoming;
    private MeaListView mConventionListView;
    private LinearLayout mConventionOverview;
    private LinearLayout mPeriodePastWrapper;
    private LinearLayout mPeriodeUpcomingWrapper;
    private MeaLightTextView mNoConvention;
    private ConventionListAdapter mConventionListAdapter;
    /**
     * Index 0 feeds the upcoming grid (refreshData(false)) and index 1 feeds the past grid
     * (refreshData(true)).
     */
    private ConventionGridViewAdapter [] mConventionGridViewAdapter = new ConventionGridViewAdapter[2];
    private ConventionQueries mConventionQueries;
    private ScrollView mTabletScrollView;

    private GridView mConventionGridViewUpcoming;
    private GridView mConventionGridViewPast;

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    private ViewTreeObserver mTabletScrollViewTree;

    /**
     * Time in milliseconds at which showFullScreenIndicator was called; afterConventionDataSync
     * measures the sync time from here.
     */
    private long mConvDataReqStartTime;

    // Collect which Action was already loaded. Makes sure that redirect() is only called when all Actions are 'true'
    private HashMap<EEventType, Boolean> mConventionConfigSyncStatus = new HashMap<>(2);

    /**
     * Receives messages from the SetupRequest sent by sendSetupRequest. Any message code other
     * than PROFILE_UPDATE_READY is only passed on to the base class.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROFILE_UPDATE_READY:
                    mProfileUpdateReady = true;
                    performDataUpdate(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mColors.updateAll();
        // Registers for user changes so that userHasChanged can rebuild the buttons and the lists;
        // onDestroyView removes the registration.
        MeaUserManager.getInstance().addUserListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Kept as a field because onStart, updateView and the swipe setup look up all their child
        // views from this root.
        mConventionOverview = (LinearLayout) inflater.inflate(R.layout.convention_list, container, false);
        mConventionOverview.setBackgroundColor(mColors.getBackgroundColor());
        mAbleToRefresh = true;
        // updateColorsOnViews is the callback from this registration, and it is where the sync
        // fragment gets opened.
        MeaColor.getInstance().addUpdateColorsNotifier(this);
        return mConventionOverview;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        mConventionQueries = ConventionQueries.getInstance();
        mNetworkController.addNetworkListener(this);
        mActivity.setBackButtonListener(this);
        mPiwikTracker.trackScreenView("convention-list", null, mActivity.getApplicationContext());

        // For a logged-in user, stores the current time as the setup-complete timestamp on the
        // saved login data, then writes the data back.
        if (mSessionController.isLoggedIn()) {
            ProfileResponse profile = MeaUserManager.getInstance().getCurrentUserPreferences().getLoginData();
            profile.getProfile().setSetupCompleteUnixTS(System.currentTimeMillis());
            MeaUserManager.getInstance().getCurrentUserPreferences().setLoginData(profile);
        }

        setName(L.get("Features//MultiEvent//Navigation//nav_item_title"));
        setTitle(mName);

        initSwipeToRefresh();
        initOnClickListener();

        // Resets both sync entries to false each time the fragment starts, so a sync left
        // unfinished earlier cannot count toward completion.
        initConventionConfigSyncStatus();

        // The tablet layout uses two grids inside a ScrollView; the phone layout uses one list.
        // updateView and performDataUpdate branch on this same check.
        if (Utils.isTablet(mActivity)) {
            mConventionGridViewUpcoming = (MeaGridView) mConventionOverview.findViewById(R.id.conventionGridViewUpcoming);
            mConventionGridViewPast = (MeaGridView) mConventionOverview.findViewById(R.id.conventionGridViewPast);
            mConventionGridViewAdapter[0] = new ConventionGridViewAdapter(mActivity, R.layout.convention_item, this);
            mConventionGridViewAdapter[1] = new ConventionGridViewAdapter(mActivity, R.layout.convention_item, this);

            mTabletScrollView = (ScrollView) mConventionOverview.findViewById(R.id.conventionScrollGridView);
            // Runs on every layout pass. It removes the previous scroll listener from the static
            // list, and from the old tree if that tree is still alive, then installs a new one, so
            // only one listener per fragment stays registered.
            mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (mOnScrollChangedListener != null) {
                        sScrollViewContainer.remove(mOnScrollChangedListener);
                        if (mTabletScrollViewTree != null && mTabletScrollViewTree.isAlive()) {
                            mTabletScrollViewTree.removeOnScrollChangedListener(mOnScrollChangedListener);
                        }
                    }
                    mTabletScrollViewTree = mTabletScrollView.getViewTreeObserver();

                    mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            // Swipe-to-refresh is enabled only at scrollY 0. For example, at
                            // scrollY 120 a downward drag scrolls the content instead of starting
                            // a refresh.
                            mHasUserScrolled = true;
                            float yPos = mTabletScrollView.getScrollY();
                            if (yPos != 0) {
                                mSwipeRefreshLayout.setEnabled(false);
                            } else {
                                mSwipeRefreshLayout.setEnabled(true);
                            }
                        }
                    };
                    sScrollViewContainer.add(mOnScrollChangedListener);
                    mTabletScrollViewTree.addOnScrollChangedListener(mOnScrollChangedListener);
                }


            };
            mTabletScrollView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);


        } else {
            mConventionListView = (MeaListView) mConventionOverview.findViewById(R.id.conventionListView);
            enableSaveListViewPosition(mConventionListView);
            mConventionListAdapter = new ConventionListAdapter(mActivity, R.layout.convention_item, this);
            mConventionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    mHasUserScrolled = true;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The list counts as at the top only when the first visible item is 0 and the
                    // list is either empty or its first child's top is exactly 0. For example,
                    // item 0 visible with its top at -20 is not the top, so the swipe stays
                    // disabled.
                    boolean secondCondition;
                    boolean onTop;
                    if (mConventionListView.getChildCount() == 0) {
                        secondCondition = true;
                    } else if (mConventionListView.getChildAt(0).getTop() == 0) {
                        secondCondition = true;
                    } else {
                        secondCondition = false;
                    }

                    if (firstVisibleItem == 0 && secondCondition) {
                        onTop = true;
                    } else {
                        onTop = false;
                    }

                    if (onTop) {
                        mSwipeRefreshLayout.setEnabled(true);
                    } else {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                }
            });

        }
        // Must come after the views for the chosen layout have been looked up, because updateView
        // uses those fields.
        updateView();

        // Passing false skips the ready-flag check, so the lists are always filled when the
        // fragment starts.
        performDataUpdate(false);
        mActivity.setBackButtonListener(this);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        hideSmallSpinner();
        mSwipeRefreshLayout.setRefreshing(false);

        // Scroll listeners are removed only on tablets, from the stored tree; the list is cleared
        // either way.
        for (ViewTreeObserver.OnScrollChangedListener current : sScrollViewContainer) {
            if (current != null) {
                if (Utils.isTablet(mActivity)) {
                    if (mTabletScrollViewTree != null) {
                        mTabletScrollViewTree.removeOnScrollChangedListener(current);
                    }
                }
            }
        }
        sScrollViewContainer.clear();

        if (Utils.isTablet(mActivity)) {
            if (mTabletScrollView != null && mOnGlobalLayoutListener != null) {
                // Before Jelly Bean only the removeGlobalOnLayoutListener name exists;
                // removeOnGlobalLayoutListener was added in that API level.
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    mTabletScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
                } else {
                    mTabletScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
                }
            }
        } else {
            if (mConventionListView != null && mOnGlobalLayoutListener != null) {
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    mConventionListView.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
                } else {
                    mConventionListView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
                }
            }
        }
        if(isFullIndicatorVisible()) {
            hideFullScreenIndicator();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Clears the import-cancel flag each time the fragment resumes.
        ConfigurationData.setCancelImport(false);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Undoes the registrations made in onStart, onCreateView and onCreate.
        mActivity.removeBackButtonListener(this);
        mNetworkController.removeNetworkListener(this);
        MeaColor.getInstance().removeUpdateColorsNotifier(this);
        MeaUserManager.getInstance().removeUserListener(this);
        mSyncFragmentOpen = false;
        super.onDestroyView();
    }

    /**
     * Looks up the label views, then picks what to show. If there are no conventions, it shows the
     * empty text and hides every list or grid. Otherwise, on tablets, each section is hidden when
     * its count is 0, titled with the singular label when the count is 1, and titled with the
     * plural label when the count is 2 or more. On phones it shows the list and tints its divider.
     */
    private void updateView() {
        Log.d(TAG, "updateView");

        if (Utils.isTablet(mActivity)) {
            mPeriodeUpcoming = (MeaLightTextView) mConventionOverview.findViewById(R.id.conventionPeriodUpcoming);
            mPeriodeUpcomingWrapper = (LinearLayout) mConventionOverview.findViewById(R.id.upcomingBannerWrapper);
            mPeriodePast = (MeaLightTextView) mConventionOverview.findViewById(R.id.conventionPeriodPast);
            mPeriodePastWrapper = (LinearLayout) mConventionOverview.findViewById(R.id.pastBannerWrapper);

        }
        mNoConvention = (MeaLightTextView) mConventionOverview.findViewById(R.id.noConvention);


        if (mConventionQueries.getConventionList().size() == 0) {
            mNoConvention.setVisibility(View.VISIBLE);
            mNoConvention.setTextColor(mColors.getLighterFontColor());
            mNoConvention.setText(L.get("Features//MultiEvent//Label//lbl_no_convention"));
            if (Utils.isTablet(mActivity)) {
                mPeriodeUpcomingWrapper.setVisibility(View.GONE);
                mPeriodeUpcoming.setVisibility(View.GONE);
                mPeriodePastWrapper.setVisibility(View.GONE);
                mPeriodePast.setVisibility(View.GONE);

                mConventionGridViewUpcoming.setVisibility(View.GONE);
                mConventionGridViewPast.setVisibility(View.GONE);
            } else {
                mConventionListView.setVisibility(View.GONE);
            }
        } else {
            mNoConvention.setVisibility(View.GONE);
            if (Utils.isTablet(mActivity)) {
                int count;
                mPeriodeUpcoming.setTextColor(mColors.getCorporateBackgroundColor());
                count = mConventionQueries.getUpcomingConventions().size();
                // With no upcoming conventions, the past banner takes the divider background, so
                // the past section's top edge still has a divider.
                if (count == 0) {
                    mPeriodeUpcomingWrapper.setVisibility(View.GONE);
                    mPeriodeUpcoming.setVisibility(View.GONE);

                    mConventionGridViewUpcoming.setVisibility(View.GONE);

                    mPeriodePastWrapper.setBackgroundResource(R.drawable.divider_upcom);
                    mPeriodePastWrapper.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

                } else {
                    if (count > 1) {
                        mPeriodeUpcoming.setText(L.get("Features//MultiEvent//Label//lbl_upcoming_events"));
                        mPeriodeUpcomingWrapper.setVisibility(View.VISIBLE);
                        mConventionGridViewUpcoming.setVisibility(View.VISIBLE);
                        mPeriodeUpcoming.setVisibility(View.VISIBLE);
                        mPeriodeUpcomingWrapper.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        mPeriodeUpcoming.setText(L.get("Features//MultiEvent//Label//lbl_upcoming_event"));
                        mPeriodeUpcomingWrapper.setVisibility(View.VISIBLE);
                        mConventionGridViewUpcoming.setVisibility(View.VISIBLE);
                        mPeriodeUpcoming.setVisibility(View.VISIBLE);
                        mPeriodeUpcomingWrapper.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }

                mPeriodePast.setTextColor(mColors.getCorporateBackgroundColor());
                count = mConventionQueries.getPastConventions().size();
                if (count == 0) {
                    mPeriodePastWrapper.setVisibility(View.GONE);
                    mPeriodePast.setVisibility(View.GONE);
                } else {
                    if (count > 1) {
                        mPeriodePast.setText(L.get("Features//MultiEvent//Label//lbl_past_events"));
                        mPeriodePastWrapper.setVisibility(View.VISIBLE);
                        mPeriodePast.setVisibility(View.VISIBLE);
                        mConventionGridViewPast.setVisibility(View.VISIBLE);

                        mPeriodePastWrapper.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        mPeriodePast.setText(L.get("Features//MultiEvent//Label//lbl_past_event"));
                        mPeriodePastWrapper.setVisibility(View.VISIBLE);
                        mPeriodePast.setVisibility(View.VISIBLE);
                        mConventionGridViewPast.setVisibility(View.VISIBLE);

                        mPeriodePastWrapper.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            } else {
                mConventionListView.setVisibility(View.VISIBLE);
                mConventionListView.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
            }
        }
    }

    /**
     * With isUpdate false it always refreshes. With isUpdate true it refreshes only after a
     * profile or convention-list result has set its flag.
     */
    private void performDataUpdate(boolean isUpdate) {
        if ((mProfileUpdateReady || mConvUpdateReady || !isUpdate)) {
            if (Utils.isTablet(mActivity)) {
                if (mConventionGridViewAdapter != null && mConventionGridViewPast != null && mConventionGridViewUpcoming != null) {
                    mConventionGridViewAdapter[0].refreshData(false);
                    mConventionGridViewAdapter[1].refreshData(true);
                    // Adapters are attached only the first time; later calls only refresh the data
                    // the adapters already hold.
                    if (mConventionGridViewUpcoming.getAdapter() == null || mConventionGridViewPast.getAdapter() == null) {
                        mConventionGridViewUpcoming.setAdapter(mConventionGridViewAdapter[0]);
                        mConventionGridViewPast.setAdapter(mConventionGridViewAdapter[1]);
                    }
                    updateView();
                }
            } else {
                if (mConventionListView != null && mConventionListAdapter != null) {
                    mConventionListAdapter.refreshData();
                    updateView();

                    // The position is read before setAdapter, because re-setting the adapter moves
                    // the list back to the top.
                    int pos = mConventionListAdapter.getCurrentPos();

                    mConventionListView.setAdapter(mConventionListAdapter);

                    // The position is restored only for network-driven updates, and only if the
                    // user has scrolled since the last refresh request.
                    if (isUpdate && mHasUserScrolled) {
                        mConventionListView.setSelection(pos);
                    }
                }
            }
        }
    }

    private void initSwipeToRefresh() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mConventionOverview.findViewById(R.id.conventionSwipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull during the throttle window only stops the spinner animation. For example,
                // a second pull right after the first sends no new request.
                if (mAbleToRefresh) {
                    mAbleToRefresh = false;
                    mSwipeRefreshLayout.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAbleToRefresh = true;
                        }
                    }, Const.PULL_TO_REFRESH_TIMER);
                    // If a convention-list request is already running, nothing new is sent and the
                    // flags are left as they are. Otherwise both ready flags are cleared, so
                    // performDataUpdate(true) waits for the new results.
                    if (!mNetworkController.isTaskAlreadyRunning(EEventType.getConvention)) {
                        mConvUpdateReady = false;
                        showSmallSpinner();
                        mNetworkController.handleRequest(EEventType.getConvention);

                        if (mSessionController.isLoggedIn()) {
                            mProfileUpdateReady = false;
                            final Profile userProfile = mSessionController.getLoginData().getProfile();
                            sendSetupRequest(userProfile);
                        }
                        mHasUserScrolled = false;
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    private void sendSetupRequest(final Profile userProfile) {
        // Sends a global-profile setup request for the current convention, with myHandler as the
        // reply target.
        new SetupRequest(mGlobalPreferences.getCurrentConventionString(), EProfileViewType.profile_global,myHandler, false, true) {

            @Override
            protected void interrupted() {
                // Each interruption sends the same request again for the same profile.
                sendSetupRequest(userProfile);
            }
        }.execute(userProfile);
    }

    /**
     * Sets up the header buttons. The left button opens the profile when the user is logged in and
     * login is enabled; otherwise it is a back button. The right button always opens the imprint.
     */
    private void initOnClickListener() {

        disableMenuButton();

        if (SessionController.getInstance().isLoggedIn() && mGlobalPreferences.getLoginEnabled()) {
            enableProfileButton();
        } else {

            View.OnClickListener backButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends the no-login session first. Then, with an empty back stack, it replaces
                    // this screen with the splash screen; otherwise it pops the back stack.
                    SessionController.getInstance().stopNoLoginSession();
                    if (getFragmentManager().getBackStackEntryCount() == 0) {
                        mViewController.changeFragment(new SplashscreenGlobalFragment(), false, true, true);
                    } else {
                        getFragmentManager().popBackStack();
                    }
                }
            };
            enableLeftMultiPurposeButton(R.drawable.back_icon, backButtonListener);
        }

        View.OnClickListener imprintButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewController.changeFragment(new ImprintFragment(false), true, true, false);
            }
        };
        enableRightMultiPurposeButton(R.drawable.imprint, imprintButtonListener);
    }

    public void enableProfileButton() {
        enableLeftMultiPurposeButton(R.drawable.profile, new View.OnClickListener() {

            public void onClick(View v) {
                // Swaps in a do-nothing listener while the profile fragment is added, then
                // restores this listener after 2000 ms, so quick repeated taps add only one
                // profile fragment.
                disableProfileButton();

                mViewController.addFragment(new ProfileControllerFragment(EProfileViewType.profile_global), true, true, true);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        enableProfileButton();
                    }
                }, 2000);
            }
        });
    }

    public void disableProfileButton() {
        enableLeftMultiPurposeButton(R.drawable.profile, new View.OnClickListener() {

            public void onClick(View v) {
            // not active
            }
        });
    }

    /**
     * Only these two event types are tracked; downloadConfigurationPictures results never count
     * toward completion.
     */
    private void initConventionConfigSyncStatus(){
        mConventionConfigSyncStatus.put(EEventType.getConfiguration, false);

        mConventionConfigSyncStatus.put(EEventType.getConfigVersion, false);
    }

    /**
     * Only keys already in the map are updated, and only while they are still false. Once an entry
     * is true it stays true until initConventionConfigSyncStatus resets it.
     */
    private void updateConventionConfigSyncStatus(EEventType type, Boolean status){
        if (mConventionConfigSyncStatus.containsKey(type) && !mConventionConfigSyncStatus.get(type)){
            mConventionConfigSyncStatus.put(type, status);
        }
    }

    /**
     * Returns false as soon as any entry is false. When all entries are true, it saves the sync
     * flag for the current convention and resets the map. This means a second call right after a
     * completed sync returns false.
     */
    private boolean isConventionConfigSyncComplete(){
        boolean complete = true;

        for (Boolean current : mConventionConfigSyncStatus.values()){
            if (!current)
                return false;
        }

        mGlobalPreferences.setConventionConfigSync(true, mGlobalPreferences.getCurrentConventionString());
        initConventionConfigSyncStatus();

        return complete;
    }

    public void showFullScreenIndicator(String text) {
        // The start time is recorded before the indicator is shown, so afterConventionDataSync can
        // measure the whole wait.
        mConvDataReqStartTime = System.currentTimeMillis();
        super.showFullIndicator(text);
    }

    @Override
    public void hideFullScreenIndicator() {
        super.hideFullScreenIndicator();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {

        // Results that arrive after the activity is gone are ignored.
        if (mActivity != null && !mActivity.isDestroyed()) {

            Log.d(TAG, "onNetworkTaskFinished " + type.toString());
            String result = "";
            try {
                // If data is empty or its first item is not a String, the exception is swallowed
                // and result stays as the empty string.
                result = (String)data[0];
            } catch (Exception e) {}

            // A "-1" result counts as a sync error only for events other than picture downloads,
            // and only while the current convention has not yet been synced.
            if (!result.equals(String.valueOf(-69)) && result.equals("-1")
                    && !type.equals(EEventType.downloadConfigurationPictures)
                    && !mGlobalPreferences.isConventionConfigSync(mGlobalPreferences.getCurrentConventionString())){
                handleSyncErrors(type);
            } else {
                // Successful results for config version and configuration update the sync map only
                // when a convention is selected. Completion is checked after each result, so the
                // second of the two results triggers the redirect.
                if (!result.equals("-1") && !mGlobalPreferences.getCurrentConventionString().isEmpty()) {
                    if (type.equals(EEventType.getConfiguration)
                            || type.equals(EEventType.downloadConfigurationPictures)
                            || type.equals(EEventType.getConfigVersion)) {
                        switch (type) {
                            case getConfigVersion:
                                // The result string is parsed as the config version number and
                                // stored for the current convention.
                                mGlobalPreferences.setVersionConfig(Integer.valueOf(result), mGlobalPreferences.getCurrentConventionString());
                                updateConventionConfigSyncStatus(type, true);
                                if (isConventionConfigSyncComplete()){
                                    afterConventionDataSync();
                                }
                                break;
                            case getConfiguration:
                                updateConventionConfigSyncStatus(type, true);
                                if (isConventionConfigSyncComplete()){
                                    afterConventionDataSync();
                                }
                                break;
                            default:
                            }
                    }
                }
                // When no tasks are running and no convention is selected, the views are redrawn.
                // A convention-list result of "1" also marks the list data as ready and refreshes
                // the lists.
                if (mNetworkController.getNumberOfRunningNetworksTasks() == 0 && mGlobalPreferences.getCurrentConventionString().isEmpty()) {
                    if ((type.equals(EEventType.getConfiguration) && result.equals("0")) || (type.equals(EEventType.downloadConfigurationPictures) && !result.equals("0"))) {

                        updateView();
                    }
                    if(mGlobalPreferences.getCurrentConventionString().isEmpty() && type.equals(EEventType.getConvention) && result.equals("1")) {
                        mConvUpdateReady = true;
                        performDataUpdate(true);
                    }
                }
            }
            // The spinners are stopped only after the last running network task has reported back.
            if (mNetworkController.getNumberOfRunningNetworksTasks() == 0) {
                hideSmallSpinner();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void handleSyncErrors(EEventType type) {
        Log.e(TAG, "handleSyncErrors");

        if (isLoadingViewActive()) {
            hideFullScreenIndicator();
        }
        hideSmallSpinner();
        // The sync fragment is found by the class-name tag that updateColorsOnViews used when
        // adding it.
        Fragment syncFragment = Controller.getInstance().getCurrentActivity().getSupportFragmentManager().findFragmentByTag(SyncConventionDataFragment.class.getName());
        if (syncFragment != null) {
            FragmentTransaction removeTransaction = Controller.getInstance().getCurrentActivity().getSupportFragmentManager().beginTransaction().remove(syncFragment);
            mViewController.performFragmentTransaction(removeTransaction);
        }
        mSyncFragmentOpen = false;

        // Stops every running request, so no further sync results come in for the failed
        // convention.
        mNetworkController.killAll();

        // When a convention was selected, it is cleared and an error alert is shown. The overview
        // is marked not clickable until OK is pressed.
        if (!mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            mGlobalPreferences.setCurrentConvention("");
            mConventionOverview.setClickable(false);

            Utils.alert(L.get("generalui//alert//alerttitle//alert_title_error"), L.get("features//appconfig//label//lbl_placeholder_fail"), L.get("generalui//button//btn_ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mConventionOverview.setClickable(true);
                    dialog.dismiss();
                }
            }, mActivity);
        }
    }

    @Override
    public void backButtonPressed() {
        // With an empty back stack and no login, this goes to the splash screen. Otherwise it
        // removes itself as back listener and hands the press to the activity.
        if (getFragmentManager().getBackStackEntryCount() == 0 && (!SessionController.getInstance().isLoggedIn())) {
            mViewController.changeFragment(new SplashscreenGlobalFragment(), false, true, true);
        } else {
            mActivity.removeBackButtonListener(this);
            mActivity.onBackPressed();
        }
    }

    @Override
    public void updateColorsOnViews() {

        // Shows the sync fragment once a convention is selected
        if (!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty() && !mSyncFragmentOpen) {

            // The flag is set before the transaction, so another color update that arrives
            // meanwhile does not add a second sync fragment.
            mSyncFragmentOpen = true;
            hideFullScreenIndicator();

            Fragment syncFragment = new SyncConventionDataFragment();
            FragmentTransaction transaction = Controller.getInstance().getCurrentActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainView, syncFragment, SyncConventionDataFragment.class.getName());
            mViewController.performFragmentTransaction(transaction);
        }
    }

    @Override
    public void profileUpdated() {
    }

    @Override
    public void profileGroupsUpdated() {
    }

    @Override
    public void userHasChanged(@NonNull String oldUser, @NonNull String newUser) {
        // Rebuilds the header buttons for the new login state, then refills the lists without
        // waiting on any ready flag.
        initOnClickListener();
        performDataUpdate(false);
    }

    private void afterConventionDataSync() {
        long endOfReq = System.currentTimeMillis();
        // For example, indicator shown at t and sync done at t+300 ms gives 300 ms, so AsyncTimer
        // waits another 700 ms. At 1000 ms or more, the redirect happens immediately.
        long timeOfReq = endOfReq - mConvDataReqStartTime;
        if (timeOfReq < 1000L) {
            new AsyncTimer().execute(timeOfReq);
        } else {
            redirect();
        }
    }

    private void redirect() {
        hideFullScreenIndicator();
        // Colors are refreshed before the dashboard replaces this fragment.
        mColors.updateAll();
        mViewController.changeFragment(new DashboardFragment(), false, false);
    }

    // Delays the redirect so that it happens at least one second after the request started
    private class AsyncTimer extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            // Schedules a Timer for 1000 minus the elapsed milliseconds and returns at once. The
            // timer thread then posts redirect to the UI thread through the activity.
            long timeOfReq = (long)params[0];
            Timer defaultTimer = new Timer();
            TimerTask defaultTimerTask = new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            redirect();
                        }
                    });
                }
            };
            defaultTimer.schedule(defaultTimerTask, 1000L - timeOfReq);
            return null;
        }
    }
}
