/*
 * Shows the notification list screen: it fetches notifications from the server, keeps the list or
 * an empty-state label in view, and lets the user filter by notification type and mark everything
 * as read. The type filter lives in a static list of type strings, so it outlives a single view
 * and other classes can read or replace it through the static accessors; onDestroy empties it. On
 * phones the filter is edited in a separate NotificationFilterFragment and shown as removable
 * chips in a slider, while on tablets it is an inline checklist with a reset button. Most UI
 * changes end in checkVisibility, which re-notifies the adapter and swaps between list and empty
 * label. Incoming notifications reach the fragment through NotificationController while the view
 * exists.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.NotificationReceiveNotifier;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.NotificationRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.NotificationListViewAdapter;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Acts as its own NotificationReceiveNotifier: it registers in onCreateView and unregisters in
 * onDestroyView, so callbacks only arrive while mLayout is present.
 */
public class NotificationCenterFragment extends MeaFragment implements DialogInterface.OnDismissListener, NotificationReceiveNotifier{

    private static final String TAG = "NotificationCenterFragment";

    /**
     * Holds type names as produced by eNotificationType.toString(); being static, it is shared by
     * every instance and survives view recreation until onDestroy clears it.
     */
    private static List<String> mFilterList = new ArrayList<>();

    private NotificationListViewAdapter mAdapter;
    private LayoutInflater mInflater;
    private View mLayout;
    /**
     * Handed to NotificationFilterFragment on phones; on dismiss it restores the status bar colour
     * and rebuilds the chip slider from the possibly changed filter list.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Only assigned on tablets; its alpha shows the filter state, 0.5 when the list is empty and
     * 1.0 once a type is checked.
     */
    private MeaButton mResetFilterButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Throttle flag for pull-to-refresh; false while the cooldown started by the last accepted
     * pull is running.
     */
    private boolean mAbleToRefresh = true;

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

        // The first fetch is posted to a Handler on the current thread and runs 500 ms later,
        // after onCreate has returned. Its callback only touches the views when the response is a
        // 200 and the activity is alive, saved-state-free and in the foreground.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendNotificationRequest();
            }
        }, 500);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mInflater = inflater;
        mLayout = mInflater.inflate(R.layout.notification_center_fragment, container, false);

        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        // Paired with the removal in onDestroyView; onNotificationReceived calls checkVisibility,
        // which needs mLayout and mAdapter.
        NotificationController.getInstance().addNotificationReceiveNotifierListener(this);

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("notification-center", null, mActivity.getApplicationContext());

        setTitle(L.get("features//notification//navigation//nav_item_title"));

        enableMenuButton();

        // A new adapter is built on every onStart; checkVisibility binds it to the list, so it
        // must exist before checkVisibility or any listener below runs.
        mAdapter = new NotificationListViewAdapter(mActivity);
        final ListView notificationListView = (ListView) mLayout.findViewById(R.id.notificationListView);
        notificationListView.setDividerHeight(0);

        // Phones get a toolbar filter icon and an active-filter slider; tablets get an inline
        // category checklist plus reset and mark-all-read buttons.
        if (!Utils.isTablet(mActivity)) {
            mLayout.findViewById(R.id.labelActiveFilter).setVisibility(View.GONE);
            mLayout.findViewById(R.id.filterHorizontalScrollView).setBackgroundColor(mColors.getLighterBackgroundColor());
            mLayout.findViewById(R.id.active_filter_bar).setVisibility(View.GONE);

            enableFilterIcon(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mOnDismissListener is read when the icon is clicked, not when this listener
                    // is created, so the assignment just below is already in place by then.
                    mViewController.addFragment(new NotificationFilterFragment(mOnDismissListener), true, true, true);
                }
            });

            mOnDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mActivity.getWindow().setStatusBarColor(mColors.getCorporateColorDark());
                    }
                    addToActiveSlider();
                    enableMenuButton();
                    checkVisibility();
                }
            };

            insertMoreFunctionality();
            addToActiveSlider();
        }
        else {
            ImageView categoryFilterIcon = (ImageView) mLayout.findViewById(R.id.tabletFilterIcon);
            categoryFilterIcon.getDrawable().setColorFilter(mColors.getLighterFontColor(), PorterDuff.Mode.SRC_ATOP);

            mLayout.findViewById(R.id.filterLayoutTablet).setBackgroundColor(mColors.getLighterBackgroundColor());

            MeaRegularTextView categoryFilterLabel = (MeaRegularTextView) mLayout.findViewById(R.id.categoryFilterLabel);
            categoryFilterLabel.setText(L.get("features//notification//label//lbl_filter_categories"));
            categoryFilterLabel.setTextColor(mColors.getLighterFontColor());

            final LinearLayout container = (LinearLayout) mLayout.findViewById(R.id.filterItemContainer);
            // Cleared before adding the five type rows, so repeated onStart calls on the same view
            // do not duplicate them.
            container.removeAllViews();

            addItemToFilter(NotificationConst.eNotificationType.CHAT, container);
            addItemToFilter(NotificationConst.eNotificationType.BEACON, container);
            addItemToFilter(NotificationConst.eNotificationType.NEWS, container);
            addItemToFilter(NotificationConst.eNotificationType.PUSH, container);
            addItemToFilter(NotificationConst.eNotificationType.SYSTEM, container);

            mResetFilterButton = (MeaButton) mLayout.findViewById(R.id.resetFilterButton);
            mResetFilterButton.setText(L.get("features//notification//button//btn_reset"));
            mResetFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reset hides every row's checkmark and empties the shared filter list, then
                    // refreshes the list so all types show again.
                    for(int i = 0; i < container.getChildCount(); i++) {
                        container.getChildAt(i).findViewById(R.id.checkmark).setVisibility(View.GONE);
                    }
                    mResetFilterButton.setAlpha(0.5f);
                    mFilterList.clear();
                    checkVisibility();
                }
            });

            // Dims the reset button when no filter is active, e.g. on first open or after
            // onDestroy cleared the list.
            if(mFilterList.size() == 0) {
                mResetFilterButton.setAlpha(0.5f);
            }

            MeaButton markAllAsReadButton = (MeaButton) mLayout.findViewById(R.id.markAllReadButton);
            markAllAsReadButton.setText(L.get("features//notification//button//btn_readall"));
            markAllAsReadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // markAllAsRead returns the notifications it changed; only a non-empty result
                    // triggers the server post, the adapter refresh and the menu counter update.
                    // The toast is shown either way.
                    List<Notifications> needUpdate = NotificationQueries.getInstance().markAllAsRead();
                    if(needUpdate.size() > 0) {
                        sendData();
                        mAdapter.notifyDataSetChanged();
                        MainMenuFragment.getInstance().updateMenuCounter();
                    }
                    Toast.makeText(mActivity, L.get("features//notification//label//lbl_marked_all_as_read"), Toast.LENGTH_SHORT).show();
                }
            });
        }

        enableSaveListViewPosition(notificationListView);

        initSwipeToRefresh();

        checkVisibility();

        notificationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                final boolean secondCondition;
                // With no rows laid out the list counts as being at its top. Otherwise the first
                // visible row must be index 0 and flush at top 0: a first row scrolled to top -20
                // keeps refresh disabled, so an upward drag scrolls the list instead of starting a
                // refresh.
                if (notificationListView.getChildCount() == 0) {
                    secondCondition = true;
                } else {
                    secondCondition = notificationListView.getChildAt(0).getTop() == 0;
                }

                final boolean onTop;
                if (firstVisibleItem == 0 && secondCondition) {
                    onTop = true;
                } else {
                    onTop = false;
                }

                //enable Refresh
                if (onTop) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    private void sendNotificationRequest() {
        // An empty-string argument and a GET action fetch notifications. When the request reports
        // an interruption, interrupted() builds and sends a fresh request, with no retry limit in
        // this code.
        NotificationRequest request = new NotificationRequest(BaseRequest.eIndicator.notification, "", false) {
            @Override
            protected void interrupted() {
                sendNotificationRequest();
            }
        };

        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                // Only an Integer status code is handled; any other callback value is ignored and
                // leaves the spinner as it is.
                if (params instanceof Integer) {
                    Integer statusCode = (Integer) params;

                    // The spinner is stopped for any status code. The null check covers the
                    // delayed fetch from onCreate, which can finish before onStart has created the
                    // SwipeRefreshLayout.
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    if (statusCode == 200 && mActivity != null && !mActivity.isDestroyed() && !mActivity.isActivityStateIsSaved() && Utils.isInForeground(mActivity)) {
                        checkVisibility();
                    }
                }
            }
        });

        request.execute(NotificationRequest.eActionType.get);
    }

    /**
     * Rebinds the adapter each time the list is shown, and hides the list entirely when the
     * adapter reports zero rows, showing the localised empty label instead.
     */
    private void checkVisibility() {
        mAdapter.notifyDataSetChanged();

        final ListView notificationListView = (ListView) mLayout.findViewById(R.id.notificationListView);
        final MeaRegularTextView noNotification = (MeaRegularTextView) mLayout.findViewById(R.id.noNotificationsLabel);

        if (mAdapter.getCount() > 0) {
            notificationListView.setVisibility(View.VISIBLE);
            notificationListView.setAdapter(mAdapter);

            noNotification.setVisibility(View.GONE);
        }
        else {
            notificationListView.setVisibility(View.GONE);

            noNotification.setText(L.get("features//notification//label//lbl_no_notifications"));
            noNotification.setTextColor(mColors.getLighterFontColor());
            noNotification.setVisibility(View.VISIBLE);
        }
    }

    private void initSwipeToRefresh() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mLayout.findViewById(R.id.notificationSwipeRefresh);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Accepts one pull per Const.PULL_TO_REFRESH_TIMER milliseconds: the first pull
                // clears the flag and schedules it to be set again. A pull inside that window only
                // stops the spinner and sends no request.
                if (mAbleToRefresh) {
                    mAbleToRefresh = false;

                    mSwipeRefreshLayout.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAbleToRefresh = true;
                        }
                    }, Const.PULL_TO_REFRESH_TIMER);

                    sendNotificationRequest();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Empties the current list before swapping the reference, so any holder of the previous list
     * sees it empty. The passed list is then used directly as the shared filter.
     */
    public static void setFilteredList(List<String> filter) {
        mFilterList.clear();
        mFilterList = filter;
    }

    public static List<String> getFilteredList() {
        return mFilterList;
    }

    /**
     * Rebuilds the phone chip slider from the filter list and updates the toolbar counter; with an
     * empty list it just hides the bar and its shadow.
     */
    private void addToActiveSlider() {
        setFilterCounter(mFilterList.size());

        if(mFilterList.size() > 0) {
            mLayout.findViewById(R.id.active_filter_bar).setVisibility(View.VISIBLE);
            mLayout.findViewById(R.id.active_filter_shadow).setVisibility(View.VISIBLE);

            LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);

            sliderContainer.removeAllViews();
            for(int i = 0; i < mFilterList.size(); i++) {
                // Each stored string is turned back into its enum, which supplies the chip colour
                // and the localised label.
                final NotificationConst.eNotificationType eType = Utils.getEnumFromString(NotificationConst.eNotificationType.class, mFilterList.get(i));
                final String filterName = NotificationFilterFragment.getFilterNameFromEnum(eType, true);
                View item = mInflater.inflate(R.layout.item_filter_active, sliderContainer, false);

                item.getBackground().setColorFilter(mColors.getNotificationIconBackground(eType), PorterDuff.Mode.SRC_ATOP);

                MeaMediumTextView filterNameTv = (MeaMediumTextView) item.findViewById(R.id.filterName);
                filterNameTv.setText(filterName);
                filterNameTv.setTextColor(mColors.getCorporateContrastColor());
                ((TextView) item.findViewById(R.id.filterKey)).setText(eType.toString());

                item.findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chip is found again by its displayed label rather than through a
                        // captured reference, and only the first match is removed.
                        LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);

                        for(int i = 0; i < sliderContainer.getChildCount(); i++) {
                            View child = sliderContainer.getChildAt(i);
                            MeaMediumTextView tv = (MeaMediumTextView) child.findViewById(R.id.filterName);

                            if(tv.getText().toString().equals(NotificationFilterFragment.getFilterNameFromEnum(eType, true))) {
                                sliderContainer.removeView(child);
                                break;
                            }
                        }

                        // Removing the type from the shared list and refreshing keeps the list
                        // contents in step with the chips still shown.
                        mFilterList.remove(eType.toString());
                        setFilterCounter(mFilterList.size());

                        checkVisibility();

                        // When the last chip is closed, the bar and shadow are hidden just as
                        // addToActiveSlider does for an empty list.
                        if(mFilterList.size() == 0) {
                            mLayout.findViewById(R.id.active_filter_bar).setVisibility(View.GONE);
                            mLayout.findViewById(R.id.active_filter_shadow).setVisibility(View.GONE);
                        }
                    }
                });

                sliderContainer.addView(item);
            }
        }
        else {
            mLayout.findViewById(R.id.active_filter_bar).setVisibility(View.GONE);
            mLayout.findViewById(R.id.active_filter_shadow).setVisibility(View.GONE);
        }
    }

    /**
     * Adds one tablet checklist row for a type, coloured per type and pre-checked when the type is
     * already in the filter list.
     */
    private void addItemToFilter(final NotificationConst.eNotificationType eType, LinearLayout container) {
        View item = mInflater.inflate(R.layout.item_filter, container, false);

        item.findViewById(R.id.circle).getBackground().setColorFilter(mColors.getNotificationIconBackground(eType), PorterDuff.Mode.SRC_ATOP);
        ((MeaRegularTextView) item.findViewById(R.id.filterName)).setText(NotificationFilterFragment.getFilterNameFromEnum(eType, true));

        final MeaIconImageView checkmark = (MeaIconImageView) item.findViewById(R.id.checkmark);

        if(mFilterList.contains(eType.toString())) {
            checkmark.setVisibility(View.VISIBLE);
        }

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkmark's visibility is the row's checked state. Toggling adds or removes
                // the type string, so the list stays free of duplicates while clicks are the only
                // source of changes.
                if (checkmark.getVisibility() == View.GONE) {
                    checkmark.setVisibility(View.VISIBLE);
                    mResetFilterButton.setAlpha(1.0f);

                    mFilterList.add(eType.toString());
                } else {
                    checkmark.setVisibility(View.GONE);

                    mFilterList.remove(eType.toString());
                }

                // Only dims the button; it is lit again by the next check.
                if(mFilterList.size() == 0) {
                    mResetFilterButton.setAlpha(0.5f);
                }

                checkVisibility();
            }
        });

        // Margins are zeroed in code, overriding whatever the item_filter layout set for the
        // checkmark.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) checkmark.getLayoutParams();
        lp.setMargins(0,0,0,0);
        checkmark.setLayoutParams(lp);

        container.addView(item);
    }

    /**
     * Builds the phone overflow menu. The right toolbar button toggles it, a full-screen catcher
     * view closes it on an outside tap, and it holds a mark-all-read entry.
     */
    private void insertMoreFunctionality() {
        //animations
        Animation animTopIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.1f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        // The menu slides down from 10% of its own height above its final position to rest over
        // 300 ms; the out animation reverses that.
        animTopIn.setDuration(300);
        Animation animTopOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.1f);
        animTopOut.setDuration(300);

        animTopOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu and the tap-catcher are hidden only after the out animation ends, so
                // the slide-up stays visible until then.
                mLayout.findViewById(R.id.moreLayout).setVisibility(View.GONE);
                mLayout.findViewById(R.id.clickToHideMoreButton).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        enableRightMultiPurposeButton(R.drawable.ic_more_horiz_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout more = (RelativeLayout) mLayout.findViewById(R.id.moreLayout);
                if(more.getVisibility() == View.GONE) {
                    more.setVisibility(View.VISIBLE);
                    mLayout.findViewById(R.id.clickToHideMoreButton).setVisibility(View.VISIBLE);
                    // clearAnimation cancels a slide that is still running before the new one
                    // starts, so quick repeated taps do not stack animations.
                    more.clearAnimation();
                    more.startAnimation(animTopIn);
                }
                else {
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }
            }
        });
        mLayout.findViewById(R.id.clickToHideMoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout more = (RelativeLayout) mLayout.findViewById(R.id.moreLayout);
                if(more.getVisibility() == View.VISIBLE) {
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }
            }
        });

        MeaRegularTextView markAllAsRead = (MeaRegularTextView) mLayout.findViewById(R.id.markAllReadMenuItem);
        markAllAsRead.setText(L.get("features//notification//button//btn_readall"));
        markAllAsRead.disableColorChange();

        markAllAsRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the tablet button, and it also closes the menu if it is open.
                List<Notifications> needUpdate = NotificationQueries.getInstance().markAllAsRead();
                if(needUpdate.size() > 0) {
                    sendData();
                    mAdapter.notifyDataSetChanged();
                    MainMenuFragment.getInstance().updateMenuCounter();
                }

                //close menu
                RelativeLayout more = (RelativeLayout) mLayout.findViewById(R.id.moreLayout);
                if (more.getVisibility() == View.VISIBLE) {
                    more.clearAnimation();
                    more.startAnimation(animTopOut);
                }

                Toast.makeText(mActivity, L.get("features//notification//label//lbl_marked_all_as_read"), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onDestroyView() {
        NotificationController.getInstance().removeNotificationReceiveNotifierListener(this);
        // The adapter's network listener is turned off together with the controller listener,
        // because both belong to the view that is being destroyed.
        mAdapter.disableNetworkListener();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Clearing the static filter here means the next instance of the screen starts unfiltered.
        mFilterList.clear();

        super.onDestroy();
    }

    /**
     * Static so the mark-all-read handlers can call it without an instance. It sends the same kind
     * of request as the fetch but with the POST action, sets no callback, and re-sends itself
     * whenever the request reports an interruption.
     */
    public static void sendData() {
        NotificationRequest request = new NotificationRequest(BaseRequest.eIndicator.notification, "", false) {

            @Override
            protected void interrupted() {
                sendData();
            }
        };

        request.execute(NotificationRequest.eActionType.post);
    }

    @Override
    public void onNotificationReceived() {
        checkVisibility();
    }
}
