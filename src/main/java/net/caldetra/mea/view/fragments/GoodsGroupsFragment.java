/*
 * Shows the goods groups list through GoodsGroupsListViewAdapter, rebuilding the list view setup
 * and adapter on every onStart, and reports a screen view each time.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.adapter.GoodsGroupsListViewAdapter;
import net.caldetra.mea.view.customViews.MeaListView;

public class GoodsGroupsFragment extends MeaFragment {

    private static String TAG = "GoodsGroupsFragment";
    private View mGoodsGroupsLayout;
    /**
     * Static, so the title set through setName is shared by all instances.
     */
    private static String mName;
    private MeaListView mGoodsGroupsListView;
    private GoodsGroupsListViewAdapter mGoodsGroupsAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mGoodsGroupsLayout = inflater.inflate(R.layout.good_groups_fragment, container, false);
        return mGoodsGroupsLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("goods-groups", null, mActivity.getApplicationContext());

        setTitle(mName);
        enableMenuButton();

        // Looked up on every start, from the layout kept by onCreateView; the adapter is created
        // anew each time, so returning to the screen refills the list.
        mGoodsGroupsListView = (MeaListView) mGoodsGroupsLayout.findViewById(R.id.goodGroupsListView);
        mGoodsGroupsListView.setBackgroundColor(mColors.getLighterBackgroundColor());

        // Remove spacer between list items
        mGoodsGroupsListView.setDividerHeight(0);

        // Called before the adapter is attached.
        enableSaveListViewPosition(mGoodsGroupsListView);

        mGoodsGroupsListView.setFastScrollEnabled(true);
        mGoodsGroupsAdapter = new GoodsGroupsListViewAdapter(mActivity, R.layout.item_exhibitor_goods_group);
        mGoodsGroupsListView.setAdapter(mGoodsGroupsAdapter);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String mName) {
        GoodsGroupsFragment.mName = mName;
    }
}
