/*
 * Shows a weather list parsed from the weather data last stored in preferences. onStart finds the
 * views, builds a 7-second timeout and calls checkConnection. That either requests fresh data
 * behind a progress circle, or, when offline, shows a toast and displays the stored data at once.
 * setData is the shared end point for a network result, the timeout and the offline case.
 * mWeatherUpdated stops a new request once data has been shown, until the view is destroyed.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.feeds.WeatherFeed;
import net.caldetra.mea.view.adapter.WeatherAdapter;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaListView;

public class WeatherFragment extends MeaFragment implements NetworkControllerListener {

    private static final String TAG = "WeatherFragment";
    /**
     * In milliseconds; used as both the total and the tick interval, so the timer only ever calls
     * onFinish.
     */
    private static final int MAX_WAITING_TIME = 7000;

    /**
     * Static, so every instance shares the title set through setName.
     */
    private static String mName;
    private boolean mWeatherUpdated;

    private MeaListView mWeatherListView;
    private WeatherFeed mFeedHelper;

    private CountDownTimer mMaxUpdateTimeCounter;

    private ProgressBar mWeatherProgressCircle;
    private View mWeatherLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        mWeatherLayout = inflater.inflate(R.layout.weather_fragment, container, false);
        mWeatherLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mWeatherLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("weather", null, mActivity.getApplicationContext());
        enableMenuButton();
        setTitle(mName);

        // Looked up in onStart from the layout kept by onCreateView, so a restart rebinds to the
        // same views.
        mWeatherProgressCircle = (ProgressBar) mWeatherLayout.findViewById(R.id.weatherProgressCircle);
        mWeatherListView = (MeaListView) mWeatherLayout.findViewById(R.id.weatherListView);
        mWeatherListView.setDividerHeight(0);

        mFeedHelper = new WeatherFeed();

        mMaxUpdateTimeCounter = new CountDownTimer(MAX_WAITING_TIME, MAX_WAITING_TIME) {

            public void onTick(long millisUntilFinished) {
            }

            // On timeout the user is told the update failed, but the stored data is still shown
            // through setData.
            public void onFinish() {
                if (mActivity != null && mActivity.getResources() != null) {
                    Toast.makeText(mActivity, L.get("features//weather//alert//alertmessage//alert_msg_update_failed"), Toast.LENGTH_LONG).show();
                }
                setData();
            }
        };

        mNetworkController.addNetworkListener(this);
        checkConnection();
        super.onStart();
    }

    @Override
    public void onDestroyView() {

        Log.d(TAG, "onDestroyView");
        if (mMaxUpdateTimeCounter != null) {
            mMaxUpdateTimeCounter.cancel();
        }
        mWeatherUpdated = false;
        mNetworkController.removeNetworkListener(this);
        super.onDestroyView();
    }

    @Override
    public void onNetworkTaskFinished(EEventType pCompletedEventType, Object... arg) {

        if (mActivity != null && !mActivity.isDestroyed()) {
            Log.d(TAG, "*** Weather Data Refreshed ***");

            String webresult = (String) arg[0];

            // Only a weather result other than "-1" shows data; a failure leaves the timeout to
            // call setData.
            if (pCompletedEventType == EEventType.getWeather && !webresult.equals("-1")) {
                setData();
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

    private void setData() {
        // Stopping the timer and unregistering here means setData runs once per request: a late
        // network result or a later timeout won't call it again.
        mMaxUpdateTimeCounter.cancel();
        mNetworkController.removeNetworkListener(this);
        mWeatherProgressCircle.setVisibility(View.GONE);

        // When parsing fails, the list stays hidden and a placeholder text is shown instead.
        if (mFeedHelper.parseWeatherFeed(mGlobalPreferences.getLastWeatherData())) {
            WeatherAdapter weatherAdapter = new WeatherAdapter(mActivity, R.layout.item_weather, mFeedHelper);
            mWeatherListView.setVisibility(View.VISIBLE);
            mWeatherListView.setAdapter(weatherAdapter);

            mWeatherUpdated = true;
        } else {
            MeaLightTextView tvError = (MeaLightTextView) mWeatherLayout.findViewById(R.id.weatherError);
            tvError.setText(L.get("features//weather//label//lbl_placeholder_weather"));
            tvError.setTextColor(mColors.getLighterFontColor());
            tvError.setVisibility(View.VISIBLE);
        }
    }

    private void checkConnection() {
        // Requests only when connected and not yet updated. Once data has been shown, neither
        // branch runs, so a restart keeps the current list.
        if (MeaConnectionManager.getInstance().isNetworkConnected() && !mWeatherUpdated) {
            mWeatherProgressCircle.setVisibility(View.VISIBLE);
            mNetworkController.handleRequest(EEventType.getWeather);
            mMaxUpdateTimeCounter.start();

        } else if (!mWeatherUpdated) {
            Toast.makeText(mActivity, L.get("features//weather//alert//alertmessage//alert_msg_no_connection"), Toast.LENGTH_LONG).show();
            setData();
        }
    }
}
