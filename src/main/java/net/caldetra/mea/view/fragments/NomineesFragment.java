/*
 * Shows nominees in an expandable list in which at most one group stays open, because expanding a
 * group collapses the one expanded before it. onStart builds the adapter, styles the dividers and
 * registers for network callbacks. An offline-data download with a result code other than "-1"
 * makes the adapter reload, and onDestroyView unregisters the listener.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.adapter.NomineesExpandableListAdapter;

public class NomineesFragment extends MeaFragment implements NetworkControllerListener {
    private static final String TAG = NomineesFragment.class.getSimpleName();
    /**
     * Static and shared by all instances; onStart uses it as the title.
     */
    private static String mName;

    /* Elements */
    private NomineesExpandableListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.nominees, container, false);
        view.setBackgroundColor(mColors.getBackgroundColor());

        return view;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("nominees", null, mActivity.getApplicationContext());

        /* ActionBar */
        enableMenuButton();
        setTitle(mName);

        /* Adapter for Nominees */
        mAdapter = new NomineesExpandableListAdapter(mActivity, getFragmentManager());

        /* Categories */
        final ExpandableListView expListView = (ExpandableListView) getView().findViewById(R.id.nomineeExpListView);
        expListView.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
        // The divider height resource is cast to int, which truncates, so 1.5 px becomes 1 px.
        expListView.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));
        expListView.setChildDivider(new ColorDrawable(mColors.getSeparatorColor()));
        expListView.setAdapter(mAdapter);
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Remembers the last expanded group, starting at -1 for none; the listener is created
            // again on each start, so the value resets then.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding group 2 and then group 5 collapses group 2 and stores 5; expanding the
                // stored group again skips the collapse.
                if (groupPosition != previousGroup) {
                    expListView.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
            }
        });

        /* Event Listener */
        mNetworkController.addNetworkListener(this);

        super.onStart();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        mNetworkController.removeNetworkListener(this);

        super.onDestroyView();
    }

    @Override
    public void onNetworkTaskFinished(EEventType eventType, Object...results) {
        // Ignores callbacks that arrive after the activity is destroyed; results[0] is cast to a
        // String code, and "-1" or any other event type leaves the list unchanged.
        if (mActivity != null && !mActivity.isDestroyed()) {
            String resultCode = (String)results[0];
            if (eventType == EEventType.getOfflineData && !resultCode.equals("-1")) {
                mAdapter.refreshData();
            }
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        NomineesFragment.mName = name;
    }

}
