/*
 * Lists the news of the current convention, or shows a placeholder text instead when the database
 * holds none for it. onStart builds the adapter, registers for network callbacks and sets which
 * view is visible. When an offline-data download reports a result code other than "-1", the
 * adapter reloads and visibility is worked out again. onDestroyView unregisters the listener and
 * lifts the news-notification block set in onCreateView.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.adapter.NewsListViewAdapter;
import net.caldetra.mea.view.customViews.MeaLightTextView;

public class NewsFragment extends MeaFragment implements NetworkControllerListener{
    private static final String TAG = NewsFragment.class.getSimpleName();
    /**
     * Static, so the name set by setName is shared by all instances and used as the screen title.
     */
    private static String mName;

    /*Elements*/
    private ListView mNewsListView;
    private NewsListViewAdapter mNewsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View layout = inflater.inflate(R.layout.news, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());

        NotificationController.getInstance().blockNotifications(NotificationConst.eNotificationType.NEWS);

        return layout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("news", null, mActivity.getApplicationContext());

        setTitle(mName);
        enableMenuButton();

        /*News adapter*/
        mNewsAdapter = new NewsListViewAdapter(mActivity);
        mNewsAdapter.setBackgroundColor(mColors.getLighterBackgroundColor());
        mNewsListView = (ListView) getView().findViewById(R.id.newsListView);
        mNewsListView.setBackgroundColor(mColors.getLighterBackgroundColor());
        mNewsListView.setAdapter(mNewsAdapter);
        enableSaveListViewPosition(mNewsListView);

        // Registered on every start and removed in onDestroyView; between those points, results
        // arrive in onNetworkTaskFinished.
        mNetworkController.addNetworkListener(this);
        updateView();

        super.onStart();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        mNetworkController.removeNetworkListener(this);

        NotificationController.getInstance().unblockNotifications(NotificationConst.eNotificationType.NEWS);

        super.onDestroyView();
    }

    private void updateView() {
        Log.d(TAG, "updateView");

        controlDisplayedElements();
    }

    private void controlDisplayedElements() {
        MeaLightTextView noNews = (MeaLightTextView) getView().findViewById(R.id.noNewsTextView);
        noNews.setText(L.get("features//news//label//lbl_placeholder_news"));
        noNews.setTextColor(mColors.getLighterFontColor());

        // Loads every news row whose Convention_id equals the current convention string and takes
        // the list size; a count of zero hides the list and shows the placeholder.
        int newsCount = mDaoSession.getNewsDao().queryBuilder().where(NewsDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())).list().size();

        if(newsCount > 0) {
            noNews.setVisibility(View.GONE);
            mNewsListView.setVisibility(View.VISIBLE);
        } else {
            mNewsListView.setVisibility(View.GONE);
            noNews.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetworkTaskFinished(EEventType eventType, Object... results) {
        // Callbacks that arrive after the activity is destroyed are ignored. results[0] is cast to
        // a String result code, and only offline-data events whose code is not "-1" reload the
        // adapter and redo visibility.
        if (mActivity != null && !mActivity.isDestroyed()) {
            String resultCode = (String) results[0];
            if (eventType == EEventType.getOfflineData && !resultCode.equals("-1")) {
                mNewsAdapter.refreshData();
                Log.d(TAG, "News Data Refreshed");
                updateView();
            }
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
