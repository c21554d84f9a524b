/*
 * Shows the sponsors of one sponsor category in a grid, or a "no sponsors" message with an icon
 * when the category has none. newInstance stores the category id and display mode in the fragment
 * arguments, and onCreate reads them back. onStart builds a new adapter from those values and
 * picks the grid or the message each time the fragment starts.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.SponsorImageAdapter;
import net.caldetra.mea.view.customViews.ExpandableHeightGridView;

public class SponsorOverviewFragment extends MeaFragment {

    private static final String TAG = "SponsorOverviewFragment";
    private View mLayout;
    private long mCatId;
    private String mDisplaySponsor;

    /**
     * Storing the values in the arguments bundle, not in fields, lets onCreate read them again
     * whenever the fragment is created.
     */
    public static SponsorOverviewFragment newInstance(long sponsorCatId, String display) {

        SponsorOverviewFragment fragmentFirst = new SponsorOverviewFragment();

        Bundle args = new Bundle();
        args.putLong("SPONSOR_CATEGORY_ID", sponsorCatId);
        args.putString("SPONSOR_DISPLAY", display);
        fragmentFirst.setArguments(args);

        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Missing keys fall back to 0 and "m"; with no arguments at all, mCatId stays 0 and
        // mDisplaySponsor stays null.
        if (getArguments() != null) {
            mCatId = getArguments().getLong("SPONSOR_CATEGORY_ID", 0);
            mDisplaySponsor = getArguments().getString("SPONSOR_DISPLAY", "m");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // attachToRoot is false, so the container only supplies layout parameters.
        mLayout = inflater.inflate(R.layout.sponsor_overview, container, false);

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        ExpandableHeightGridView sponsorsGrid = (ExpandableHeightGridView) mLayout.findViewById(R.id.sponsorsGridView);
        sponsorsGrid.setExpanded(true);
        enableSaveGridViewPosition(sponsorsGrid);

        // Tablets get 90dp of side padding and phones 10dp, each converted to pixels and truncated
        // to an int.
        if (Utils.isTablet(mActivity)) {
            sponsorsGrid.setPadding((int)Utils.convertDpToPixel(90), 0, (int)Utils.convertDpToPixel(90), 0);
        } else {
            sponsorsGrid.setPadding((int)Utils.convertDpToPixel(10), 0, (int)Utils.convertDpToPixel(10), 0);
        }

        SponsorImageAdapter sponsorImageAdapter = new SponsorImageAdapter(mActivity, mCatId, sponsorsGrid, mDisplaySponsor);
        // An adapter with no items leaves the grid without an adapter; it is hidden and the
        // message area is shown with a tinted icon.
        if(sponsorImageAdapter.getCount() != 0){
            sponsorsGrid.setAdapter(sponsorImageAdapter);
            sponsorImageAdapter.notifyDataSetChanged();

        }else {
            sponsorsGrid.setVisibility(View.GONE);
            RelativeLayout rL = (RelativeLayout)mLayout.findViewById(R.id.noSponsorWrapper);
            TextView tV = (TextView)mLayout.findViewById(R.id.noSponsorText);
            ImageView iV = (ImageView)mLayout.findViewById(R.id.noSponsor);
            iV.setColorFilter(mColors.getLighterFontColor());
            tV.setText(L.get("Features//Sponsors//Label//msg_no_category"));
            rL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }
}
