/*
 * Shows the persons list, optionally narrowed to one user group or tag, and lets the user pull
 * down to reload members from the network. The group and tag ids are handed to the base class at
 * construction and read back from the saved state. onStart looks them up to pick the tracked
 * content name and to show the selected-tag banner. Pull-to-refresh sends a getMembers request
 * through the network controller. Its completion callback refreshes the adapter and the main menu,
 * then stops both spinners half a second later. Refreshes are throttled by mAbleToRefresh, and
 * swiping is enabled only while the list sits at its very top.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.UserGroup;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class PersonsFragment extends PersonsBase implements NetworkControllerListener {

    private static final String TAG = "PersonsFragment";

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private String mName;
    /**
     * -1 means no group filter; onStart skips the database lookup for this value, and mTagId uses
     * the same convention.
     */
    private Long mGroupId = -1L;
    private Long mTagId = -1L;
    /**
     * Starts false so a swipe before onStart has finished is ignored; onStart sets it to true, and
     * each accepted refresh clears it until the delay in initSwipeToRefresh has passed.
     */
    private boolean mAbleToRefresh = false;

    public PersonsFragment() {
        super();
    }

    /**
     * Ids are kept here for the lookups in onStart and also passed to the base class, which uses
     * them through its own setters.
     */
    public PersonsFragment(Long groupId, Long tagId) {
        super();
        mGroupId = groupId;
        mTagId = tagId;
        super.setGroupId(mGroupId);
        super.setTagId(mTagId);
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        // Network results can arrive after the activity has gone; touching views then would fail,
        // so the whole callback is skipped.
        if (mActivity != null && !mActivity.isDestroyed()) {
            if (type == EEventType.getMembers) {
                // refresh only while the search button layout is hidden
                if (mPersonsView.findViewById(R.id.searchButtonLayout).getVisibility() == View.GONE) {
                    mPersonsAdapter.refreshData();
                    // The flag is set before updateMenu so the main menu knows fresh member data
                    // is waiting when it redraws.
                    MainMenuFragment.getInstance().setUpdateWaitingFlag();
                    MainMenuFragment.getInstance().updateMenu();
                }

                // One-shot timer: with interval and duration both 500 ms, only onFinish does work,
                // hiding the spinners half a second after the result arrived.
                CountDownTimer waitTimer = new CountDownTimer(500, 500) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        hideSmallSpinner();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                };
                waitTimer.start();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        initSwipeToRefresh();

        String piwikContentName = null;
        UserGroup group = null;
        Tag tag = null;
        // Comparing the boxed Long with -1L unboxes it, so a null id here would throw rather than
        // skip.
        if (mGroupId != -1L) {
            group = mDaoSession.getUserGroupDao().load(mGroupId);
            if (group != null) {
                piwikContentName = group.getName();
            }
        }


        // Checked after the group, so when both exist the tag name wins: group "Sales" plus tag
        // "Mentors" tracks "Mentors".
        if (mTagId != -1L) {
            tag = mDaoSession.getTagDao().load(mTagId);
            if (tag != null) {
                piwikContentName = tag.getName();
            }
        }

        mPiwikTracker.trackScreenView("persons", piwikContentName, mActivity.getApplicationContext());

        setTitle(mName);

        // The banner is shown only when the tag row was actually found, not merely when mTagId was
        // set.
        if (tag != null) {
            getView().findViewById(R.id.personFilterLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.personFilterLayout).setBackgroundColor(mColors.getCorporateBackgroundColor());
            MeaRegularTextView filterText = (MeaRegularTextView) getView().findViewById(R.id.personFilter);
            MeaLightTextView filterLabel = (MeaLightTextView)getView().findViewById(R.id.personFilterLabel);
            filterLabel.setText(L.get("features//persons//label//lbl_selected_tag"));
            filterLabel.setTextColor(mColors.getCorporateContrastColor());
            filterText.setText(tag.getName());
            filterText.setTextColor(mColors.getCorporateContrastColor());
        }
        else {
            getView().findViewById(R.id.personFilterLayout).setVisibility(View.GONE);
        }
        mDisplayedList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list counts as being at the top, so pull-to-refresh stays available
                // when nothing is shown.
                boolean isTop = false;
                if(mDisplayedList.getChildCount() == 0) {
                    isTop = true;
                }
                else {
                    isTop = (mDisplayedList.getChildAt(0).getTop() == 0);
                }
                // Swiping is enabled only when the first row is visible and its top edge is flush
                // at 0, so a downward drag inside the list scrolls instead of starting a refresh.
                if (firstVisibleItem == 0 && isTop) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        //Network connection
        mNetworkController.addNetworkListener(this);

        //able to refresh
        mAbleToRefresh = true;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        hideSmallSpinner();
        // Stops the refresh indicator before the base class pauses, since the timer in
        // onNetworkTaskFinished may never fire once the listener is removed below.
        mSwipeRefreshLayout.setRefreshing(false);
        
        super.onPause();
        // Undoes the registration made in onStart, so results that finish while paused don't reach
        // this fragment.
        mNetworkController.removeNetworkListener(this);
    }

    private void initSwipeToRefresh() {
        // Requires the fragment view to exist, which is why this is called from onStart rather
        // than the constructor.
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.personSwipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe within the throttle window only clears the indicator; no request is
                // sent.
                if (mAbleToRefresh) {
                    mAbleToRefresh = false;
                    // The delay is passed to postDelayed in milliseconds, and re-arming runs on
                    // the refresh layout's handler thread.
                    mSwipeRefreshLayout.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAbleToRefresh = true;
                        }
                    },Const.PULL_TO_REFRESH_TIMER); // 1 minute
                    // Avoids a second concurrent getMembers request; if one is already running,
                    // its completion callback still stops the indicator.
                    if (!mNetworkController.isTaskAlreadyRunning(EEventType.getMembers)) {
                        showSmallSpinner();
                        mNetworkController.handleRequest(EEventType.getMembers);
                    }
                }
                else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both ids are written together, so a restored state has either both keys or neither.
        if (mGroupId != null && mTagId != null) {
            outState.putLong("groupID", mGroupId);
            outState.putLong("tagID", mTagId);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores after super so the saved ids replace the -1 defaults from the no-argument
            // constructor.
            mGroupId = savedInstanceState.getLong("groupID");
            mTagId = savedInstanceState.getLong("tagID");
        }
    }
}
