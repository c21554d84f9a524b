/*
 * Shows the list of events read from the local database and switches to a "no events" label when
 * the adapter has no rows. The view is inflated once. Each onStart binds the list, adapter and
 * label, registers for network callbacks and starts a handler loop that refreshes the list every
 * minute. onStop cancels that loop and onDestroy unregisters the listener. A finished offline-data
 * network task refreshes the list at once through the same updateView path.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.adapter.CurrentEventsListViewAdapter;

public class CurrentEventsFragment extends MeaFragment implements NetworkControllerListener{
	
	private final static String TAG = "CurrentEventsFragment";
	
	/**
	 * Static, so the name passed to setName is shared by every instance of this fragment.
	 */
	private static String mName;
	
	// UI Stuff
	private CurrentEventsListViewAdapter mEventAdapter;
	private ListView mEventList;
	private TextView mNoEventsText;
	/**
	 * Refresh interval in milliseconds: 1000 * 60 = 60000, which is one minute.
	 */
	private final int mUpdateTime = 1000 * 60;
	private View mLayout;
	/**
	 * The null token passed by onStop and startUpdateTimer clears every pending callback on this
	 * handler.
	 */
	private final Handler mUpdateHandler = new Handler();

	public CurrentEventsFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

        mLayout = inflater.inflate(R.layout.current_events, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

		return mLayout;
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		mPiwikTracker.trackScreenView("current-sessions", null, mActivity.getApplicationContext());
		setTitle(mName);
		enableMenuButton();
		
		// register callback listener
		mNetworkController.addNetworkListener(this);
		
		mEventList = (ListView) mLayout.findViewById(R.id.currentEventsList);
		mEventList.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
		mEventList.setDividerHeight((int)mActivity.getResources().getDimension(R.dimen.listDeviderHeight));
		// A new adapter is built on every onStart, and updateView attaches it to the list only
		// once it holds rows.
		mEventAdapter = new CurrentEventsListViewAdapter(R.layout.item_event, getFragmentManager());

		mNoEventsText = (TextView) mLayout.findViewById(R.id.noCurrentEventsTextView);
		mNoEventsText.setText(L.get("features//events//currentevents//label//lbl_no_events"));
        mNoEventsText.setTextColor(mColors.getLighterFontColor());

		updateView();
		// The updater runs once right away and then reschedules itself every mUpdateTime, so the
		// list refreshes each minute while the fragment is started.
		startUpdateTimer();
		super.onStart();
	}

	@Override
	public void onStop() {
		// Cancels the refresh loop so that updateView does not run while the fragment is stopped;
		// the next onStart starts it again.
		mUpdateHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		mNetworkController.removeNetworkListener(this);
		super.onDestroy();
	}

	@Override
	public void onNetworkTaskFinished(EEventType type, Object... objects) {
		// Drops callbacks that arrive after the activity is gone, because updateView touches
		// views.
		if (mActivity != null && !mActivity.isDestroyed()) {
			String result = (String)objects[0];
			// Only offline-data results trigger a refresh, and a first argument of "-1" is
			// ignored. objects[0] must be a String.
			if (type == EEventType.getOfflineData && !result.equals("-1")) {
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

	/****************
	 * Private methods
	 ****************/
	private void updateView() {
		// Reloads from the database first, so getCount reflects the current rows.
		mEventAdapter.refreshDataFromDB();
		if (mEventAdapter.getCount() > 0) {
			mEventList.setVisibility(View.VISIBLE);
			mEventList.setAdapter(mEventAdapter);
			mNoEventsText.setVisibility(View.GONE);
		} else {
			mEventList.setVisibility(View.GONE);
			mNoEventsText.setVisibility(View.VISIBLE);
		}
	}

	private void startUpdateTimer() {
		final Handler updateHandler = mUpdateHandler;
		// Clearing earlier callbacks keeps a repeated onStart from running two loops at once.
		updateHandler.removeCallbacksAndMessages(null);
		final Runnable updater = new Runnable() {

			@Override
			public void run() {
				updateView();
				// Posting itself again is what makes the loop. It stops only when the handler's
				// callbacks are removed.
				updateHandler.postDelayed(this, mUpdateTime);
			}
		};
		updater.run();
	}
}
