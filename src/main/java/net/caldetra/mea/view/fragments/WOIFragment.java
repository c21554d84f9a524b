/*
 * Shows the posts of one wall as a list that the user can sort by time or by likes, with the wall
 * loaded from the local database by the id in the fragment arguments. onStart sets up the toolbar
 * buttons, registers for network results and calls startFeed, which hides the list behind a
 * progress circle and requests the post feed. showFeed then reads the wall's last stored feed from
 * preferences, parses it and hands it to the adapter. The first showFeed call comes from a
 * finished request or from the 10-second fallback timer, and it also starts a refresh that repeats
 * every 60 seconds. The sort choice and its remember flag are static, so they outlive any one
 * instance; onDestroyView clears the flag.
 */
package net.caldetra.mea.view.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.controll.manager.MeaVisibilityManager;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.dataStructures.WOIPostData;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.feeds.WOIPostFeed;
import net.caldetra.mea.view.adapter.WOIAdapter;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaListView;
import net.caldetra.mea.view.customViews.MeaRelativeLayout;

public class WOIFragment extends MeaFragment implements NetworkControllerListener {

    private static final String TAG = "WOIFragment";

    /**
     * Static, so every instance shares the name set through setName and returned by getName.
     */
    private static String mName;
    /**
     * Static and read from the arguments; onStart uses it to show the menu button or the back
     * button, and a value that matches neither case sets neither of them.
     */
    private static int mNavType = 0;
    private WallOfIdea mWall;
    private long mWallId;

    private MeaLightTextView mSortByTime;
    private MeaLightTextView mSortByLikes;
    /**
     * When setRememberSort has set this, the next onCreateView keeps mCurrentSort instead of
     * resetting it to time; onDestroyView clears it again.
     */
    private static boolean mRememberSort;
    private static int mCurrentSort;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MeaListView mWOIListView;
    private ProgressBar mFeedProgressCircle;
    private WOIAdapter mWOIAdapter;
    private Runnable mSwipeRefreshRunnable;
    private View.OnClickListener mOnPostClick;

    /**
     * Fires once, 10 seconds after the first request, so that whatever feed is already stored gets
     * shown on a slow network.
     */
    private CountDownTimer mMaxUpdateTimeCounter;
    private Handler mFeedUpdateHandler;
    private Runnable mFeedUpdateRunnable;
    /**
     * Guards the one-time work in startFeed and showFeed; onDestroyView resets it so that a
     * recreated view shows the progress circle and loads again.
     */
    private boolean mInitialFeedLoaded;

    private MeaConnectionManager mConnection;
    private MeaVisibilityManager mVisibility;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        Bundle bundle = getArguments();
        // Without arguments mWall stays null, and onStart then goes to errorHandling instead of
        // showing the wall.
        if(bundle != null) {
            mNavType = bundle.getInt(Const.WOI_NAV);
            mWallId = bundle.getLong("woi_id");
            mWall = mDaoSession.getWallOfIdeaDao().load(mWallId);
        }

        // Unless a caller asked to keep the sort, each new view starts sorted by time.
        if (!mRememberSort) {
            mCurrentSort = Const.WOI_SORT_BY_TIME;
        }

        MeaRelativeLayout view = (MeaRelativeLayout) inflater.inflate(R.layout.woi_fragment, container, false);
        view.setBackgroundColor(mColors.getBackgroundColor());
        view.findViewById(R.id.woiSortRadioGroup).getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

        mFeedProgressCircle = (ProgressBar) view.findViewById(R.id.woiProgressCircle);

        mWOIAdapter = new WOIAdapter(mActivity, R.layout.item_woi_post, getFragmentManager(), mWallId);

        // Spacing header above the first list item.
        View listTopSpacing = new View(mActivity);
        listTopSpacing.setBackgroundColor(mColors.getBackgroundColor());
        // AbsListView layout params are in pixels, so this spacer is 8 px tall.
        listTopSpacing.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 8));

        mWOIListView = (MeaListView) view.findViewById(R.id.woiListView);
        mWOIListView.setDivider(new ColorDrawable(mColors.getBackgroundColor()));
        // Added as not selectable, so the spacer can't be tapped, but it still occupies list
        // position 0.
        mWOIListView.addHeaderView(listTopSpacing, null, false);
        mWOIListView.setDividerHeight(Math.round(Utils.convertDpToPixel(10.f)));
        mWOIListView.setAdapter(mWOIAdapter);
        enableSaveListViewPosition(mWOIListView);

        mSortByTime = (MeaLightTextView) view.findViewById(R.id.woiSortTime);
        mSortByTime.setText(L.get("features//wallofidea//label//lbl_sort_by_time"));
        mSortByTime.setEllipsize(TextUtils.TruncateAt.END);
        mSortByTime.setSingleLine(true);
        // Both sort buttons only set the static sort and call updateView, which re-sorts the
        // adapter and restyles the pair.
        mSortByTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentSort = Const.WOI_SORT_BY_TIME;
                updateView();
            }
        });

        mSortByLikes = (MeaLightTextView) view.findViewById(R.id.woiSortLikes);
        mSortByLikes.setText(L.get("features//wallofidea//label//lbl_sort_by_likes"));
        mSortByLikes.setEllipsize(TextUtils.TruncateAt.END);
        mSortByLikes.setSingleLine(true);
        mSortByLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentSort = Const.WOI_SORT_BY_LIKES;
                updateView();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Queues a hide of the spinner after 10 seconds in case no successful result
                // arrives; showFeed hides it sooner when data comes.
                mSwipeRefreshLayout.postDelayed(mSwipeRefreshRunnable, 10000L);
                requestFeed();
            }
        });

        mOnPostClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPostFragment();
            }
        };

        mSwipeRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                hideSwipeToRefresh();
            }
        };

        mFeedUpdateHandler = new Handler();
        mFeedUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "*** Woi Post Feed Update Tick ***");

                requestFeed();
                // Reschedules itself, so a request goes out every 60 seconds until onDestroyView
                // removes the callback. The tick keeps running even when requestFeed skips the
                // request.
                mFeedUpdateHandler.postDelayed(this, 60000L);
            }
        };

        // Max Timer.
        // Show Feed after 10 Sec. (Slow Network).
        mMaxUpdateTimeCounter = new CountDownTimer(10000L, 10000L) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                showFeed();
            }
        };

        mConnection = MeaConnectionManager.getInstance();
        mVisibility = MeaVisibilityManager.getInstance();
        return view;
    }

    @Override
    public void onStart() {

        Log.d(TAG, "onStart");
        if(mWall != null) {
            mPiwikTracker.trackScreenView("wall-of-ideas/" + String.valueOf(mWallId), mWall.getName(), mActivity.getApplicationContext());

            // The title starts with no count; showFeed adds the count once posts are shown.
            updateTitle(0);
            switch (mNavType) {
                case Const.WOI_NAV_FROM_MENU:
                    enableMenuButton();
                    // The write-post button appears only when login is enabled or the wall allows
                    // anonymous posts; otherwise it is removed.
                    if(mGlobalPreferences.getLoginEnabled() || mWall.getAnonymousAllowed()) {
                        enableRightMultiPurposeButton(R.drawable.write_post, mOnPostClick);
                    } else {
                        disableRightMultiPurposeButton();
                    }
                    break;
                case Const.WOI_NAV_FROM_DETAIL:
                    enableBackButton();
                    if(mGlobalPreferences.getLoginEnabled() || mWall.getAnonymousAllowed()) {
                        enableRightMultiPurposeButton(R.drawable.write_post, mOnPostClick);
                    } else {
                        disableRightMultiPurposeButton();
                    }
                    break;
            }

            // Paired with endAppVisibilityTask and removeNetworkListener in onDestroyView.
            mVisibility.startAppVisibilityTask();
            mNetworkController.addNetworkListener(this);

            startFeed();
            showInfoPopup();
            updateView();
        } else {
            errorHandling();
        }

        super.onStart();

        PushController.resumePendingQueue();
    }

    @Override
    public void onDestroyView() {

        Log.d(TAG, "onDestroyView");
        mVisibility.endAppVisibilityTask();
        mNetworkController.removeNetworkListener(this);

        mInitialFeedLoaded = false;
        mRememberSort = false;
        // Cancels the timer and the pending runnables, so that no callback touches these views
        // after they are destroyed.
        mMaxUpdateTimeCounter.cancel();
        mFeedUpdateHandler.removeCallbacks(mFeedUpdateRunnable);
        mSwipeRefreshLayout.removeCallbacks(mSwipeRefreshRunnable);
        super.onDestroyView();
    }

    @Override
    public void onNetworkTaskFinished(EEventType completedEventType, Object... val) {

        // Results that arrive after the activity is gone are dropped.
        if (mActivity != null && !mActivity.isDestroyed()) {
            String webResult = (String) val[0];

            // A result of "-1" is ignored; the fallback timer or the next tick still shows the
            // stored feed.
            if (completedEventType == EEventType.getWOIPostFeed && !webResult.equals("-1")) {
                Log.d(TAG, "*** Post Feed Data Refreshed ***");
                showFeed();
            }
        }
    }

    @Override
    public boolean initDeepLinkParams(String deepLinkData) {
        return true;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    /**
     * Applies mCurrentSort to the adapter and gives the chosen label the checked background with
     * the contrast tint. The other label gets the unchecked style.
     */
    public void updateView() {

        switch (mCurrentSort) {
            case Const.WOI_SORT_BY_TIME:
                mWOIAdapter.sortBy(Const.WOI_SORT_BY_TIME);
                mSortByTime.setTextColor(mColors.getCorporateBackgroundColor());
                mSortByTime.setBackgroundResource(R.drawable.radio_button_round_edges_left_checked);
                mSortByTime.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

                mSortByLikes.setTextColor(mColors.getCorporateContrastColor());
                mSortByLikes.setBackgroundResource(R.drawable.radio_button_round_edges_right_unchecked);
                mSortByLikes.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                break;
            case Const.WOI_SORT_BY_LIKES:
                mWOIAdapter.sortBy(Const.WOI_SORT_BY_LIKES);
                mSortByTime.setTextColor(mColors.getCorporateContrastColor());
                mSortByTime.setBackgroundResource(R.drawable.radio_button_round_edges_left_unchecked);
                mSortByTime.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

                mSortByLikes.setTextColor(mColors.getCorporateBackgroundColor());
                mSortByLikes.setBackgroundResource(R.drawable.radio_button_round_edges_left_checked);
                mSortByLikes.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
                break;
        }

        // Position 0 is the spacer header, so this jumps to the top of the freshly sorted list.
        mWOIListView.setSelection(0);
    }

    public static void setCurrentSort(int sort) {
        mCurrentSort = sort;
    }
    public static int getCurrentSort() {
        return mCurrentSort;
    }
    public static void setRememberSort() {
        mRememberSort = true;
    }

    /**
     * Runs only until the first feed has been shown. When offline it skips the request and the
     * timer and calls showFeed at once with the stored data.
     */
    private void startFeed() {

        if (!mInitialFeedLoaded) {
            mWOIListView.setVisibility(View.GONE);
            mFeedProgressCircle.setVisibility(View.VISIBLE);

            if (mConnection.isNetworkConnected()) {
                requestFeed();
                mMaxUpdateTimeCounter.start();
            } else {
                showFeed();
            }
        }
    }

    private void requestFeed() {

        // No request is sent while offline or while the app is in the background; callers keep
        // their timers running regardless.
        boolean isConnected = mConnection.isNetworkConnected() && !mVisibility.isInBackGround();
        if (isConnected) {
            mNetworkController.handleRequest(EEventType.getWOIPostFeed, mWallId);
        }
    }

    /**
     * Called for a successful result, at timeout, when offline, and on every later refresh result.
     * Each call re-reads and re-parses the whole stored feed for this wall.
     */
    private void showFeed() {

        // Hide progress bar and start the update runnable only on the first call.
        if (!mInitialFeedLoaded) {
            // Set first, so later calls skip the spinner handling and don't post a second refresh
            // runnable.
            mInitialFeedLoaded = true;

            mMaxUpdateTimeCounter.cancel();
            mFeedProgressCircle.setVisibility(View.GONE);
            mFeedUpdateHandler.postDelayed(mFeedUpdateRunnable, 60000L);
        }

        hideSwipeToRefresh();
        List<WOIPostData> feed = WOIPostFeed.parseWOIPostFeed(mGlobalPreferences.getLastWOIPostFeedData(mWallId));

        // An empty feed leaves the list hidden if this is the first load, and leaves the title
        // without a count.
        if(!feed.isEmpty()) {
            updateTitle(feed.size());
            mWOIListView.setVisibility(View.VISIBLE);
            mWOIAdapter.refreshData(feed);
        }
    }

    private void updateTitle(int count) {

        String title = mWall.getName();
        // A count of 5 gives a title like "Name (5)"; a count of 0 leaves just the wall name.
        String subtitle = (count != 0) ? (" (" + count + ")") : "";

        setTitle(title + subtitle);
    }

    private void hideSwipeToRefresh() {

        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void showInfoPopup() {

        String info = mWall.getInfo();

        // Shows the wall's info text once per wall, and only when it has content; the current
        // convention string is then stored as the shown marker.
        if (!mGlobalPreferences.getWOIPopupShown(mWallId) && Utils.hasContent(info)) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(info)
                    .setPositiveButton(L.get("generalui//button//btn_ok"), null)
                    .create()
                    .show();

            mGlobalPreferences.setWOIPopupShown(mWallId, mGlobalPreferences.getCurrentConventionString());
        }
    }


    /**
     * Returns true when the wall forbids anonymous posts and no one is logged in. In that case it
     * also shows a login alert, and goToPostFragment then doesn't open the editor.
     */
    private boolean showAnonWarning() {
        boolean showAlert = !mWall.getAnonymousAllowed() && !mSessionController.isLoggedIn();

        if (showAlert) {
            String title = L.get("generalui//alert//alerttitle//alert_title_advice");
            String msg = L.get("features//wallofidea//alert//alertmessage//alert_msg_login_first");
            String cancel = L.get("generalui//button//btn_cancel");
            String ok = L.get("features//login//button//btn_login");

            DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The OK button ends the no-login session and opens the login screen, or the
                    // splash screen when login is disabled.
                    mSessionController.stopNoLoginSession();

                    if (mGlobalPreferences.getLoginEnabled()) {
                        FragmentTransaction fTransaction = getFragmentManager().beginTransaction().replace(R.id.mainView, new LoginFragment());
                        ViewController.getInstance().performFragmentTransaction(fTransaction);
                    } else {
                        FragmentTransaction fTransaction = getFragmentManager().beginTransaction().replace(R.id.mainView, new SplashscreenGlobalFragment());
                        ViewController.getInstance().performFragmentTransaction(fTransaction);
                    }
                }
            };
            Utils.alert(title, msg, cancel, ok, null, onOkClick, mActivity);
        }

        return showAlert;
    }

    private void goToPostFragment() {

        if (!showAnonWarning()) {
            Bundle bundle = new Bundle();
            bundle.putLong("woi_id", mWallId);
            bundle.putBoolean("woi_anon", mWall.getAnonymousAllowed());

            WOIPostFragment woiPostFragment = new WOIPostFragment();
            woiPostFragment.setArguments(bundle);

            FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
            // On phones the editor replaces this fragment; on tablets it is added on top, so this
            // list stays underneath.
            if (!Utils.isTablet(mActivity)) {
                fTransaction = fTransaction.replace(R.id.mainView, woiPostFragment);
            } else {
                fTransaction = fTransaction.add(R.id.mainView, woiPostFragment);
            }

            // The "WOI_POST" back-stack entry lets Back return to this wall.
            fTransaction = fTransaction.addToBackStack("WOI_POST");
            ViewController.getInstance().performFragmentTransaction(fTransaction);
        }
    }
}
