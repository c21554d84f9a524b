/*
 * Hosts the imprint screen as a swipeable pager with a tab bar on top. onCreateView builds the
 * ordered list of page ids (imprint, policy, optional realization, libraries) and reads an
 * optional "tab" argument into the selected index. onStart wires that list into
 * ImprintPagerAdapter, which creates a LibrariesFragment or an ImprintDetailsFragment for each
 * page, then jumps to the selected tab. The selection index is static, so initDeepLinkParams can
 * set it and it outlives a single instance. The fromConvention flag chooses between back
 * navigation and the menu button and is kept across recreation through the saved state.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;

public class ImprintFragment extends MeaFragment {
    private static final String TAG = "ImprintFragment";
    private static String mName;
    private boolean mFromConvention;
    /**
     * Static, so the last selected tab index carries over to later instances and can be set by
     * initDeepLinkParams before the view exists.
     */
    private static int mCurrentSelection = 0;
    /**
     * Page ids in tab order; the adapter holds this same list, not a copy.
     */
    private List<Integer> mTabbedNavigation = new ArrayList<>();
    private View mImprintLayout;

    public ImprintFragment() {
        mFromConvention = false;
    }

    /**
     * The flag is also written to the saved state, because a recreated fragment comes back through
     * the no-argument constructor.
     */
    public ImprintFragment(boolean fromConvention) {
        mFromConvention = fromConvention;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the constructor value when the key is missing.
        if (savedInstanceState != null) {
            mFromConvention = savedInstanceState.getBoolean("fromConvention", mFromConvention);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fromConvention", mFromConvention);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mImprintLayout = inflater.inflate(R.layout.imprint, container, false);
        mImprintLayout.setBackgroundColor(mColors.getBackgroundColor());

        // Cleared first because onCreateView can run again on the same instance, for example when
        // it returns from the back stack, and would otherwise append duplicate tabs.
        mTabbedNavigation.clear();

        mTabbedNavigation.add(Const.SHOW_IMPRINT);
        mTabbedNavigation.add(Const.SHOW_POLICY);

        // Tab positions depend on this branch: with realization shown the order is imprint 0,
        // policy 1, realization 2, libraries 3; without it, libraries moves to 2.
        if(mGlobalPreferences.getBrandingShowRealization()) {
            mTabbedNavigation.add(Const.SHOW_REALIZATION);
        }

        mTabbedNavigation.add(Const.SHOW_LIBRARIES);

        if(getArguments() != null) {

            String deeplink = getArguments().getString("tab");

            // Only these three values change mCurrentSelection, and any other value keeps the
            // previous static selection; realization falls back to tab 0 when that tab is not in
            // the list.
            switch (deeplink) {

                case "imprint":
                    mCurrentSelection = 0;
                    break;
                case "policy":
                    mCurrentSelection = 1;
                    break;
                case "realization":

                    if(mGlobalPreferences.getBrandingShowRealization())
                        mCurrentSelection = 2;
                    else
                        mCurrentSelection = 0;

                    break;
                default:
                    break;
            }
        }

        return mImprintLayout;
    }

    @Override
    public void onStart(){
        Log.d(TAG, "onStart");

        // Outside a convention the screen acts as a pushed page, with a back button that pops the
        // back stack; inside one it keeps the menu button.
        if(!mFromConvention) {
            disableMenuButton();
            enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
        } else {
            enableMenuButton();
        }

        mPiwikTracker.trackScreenView("imprint", null, mActivity.getApplicationContext());

        setTitle(L.get("features//imprint//button//btn_segmented_control_imprint"));

        final ViewPager imprintPager = (ViewPager) mImprintLayout.findViewById(R.id.imprintViewPager);

        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        FragmentManager childFragment = getChildFragmentManager();

        final ImprintPagerAdapter adapter = new ImprintPagerAdapter(childFragment, mTabbedNavigation, this);

        imprintPager.setAdapter(adapter);

        final SmartTabLayout imprintTabBar = (SmartTabLayout) mImprintLayout.findViewById(R.id.viewpagertabImprint);
        mViewController.setSlideOutMenuEnabled(false);
        imprintTabBar.setBackgroundColor(mColors.getLighterBackgroundColor());

        imprintTabBar.setDistributeEvenly(true);

        imprintTabBar.setViewPager(imprintPager);
        imprintTabBar.setDividerColors(mColors.getSeparatorColor());
        imprintTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());

        // Each selection recolors the tab labels, stores the index in the static field and makes
        // the page's title the screen title.
        imprintTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                changeTextColor(imprintTabBar, position);

                mCurrentSelection = position;

                setTitle(adapter.getPageTitle(position).toString());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Colors are reset for tab 0, then the stored tab is clicked, which fires onPageSelected
        // only when the page actually changes; the last call applies the colors for the case where
        // the stored tab is already the current page.
        changeTextColor(imprintTabBar, 0);
        imprintTabBar.getTabAt(mCurrentSelection).callOnClick();
        changeTextColor(imprintTabBar, mCurrentSelection);

        super.onStart();
    }

    @Override
    public boolean initDeepLinkParams(String s) {

        // Uses the second '/' segment: for "imprint/policy", params[1] is "policy" and the tab
        // becomes 1. An unknown segment selects 0, a string with no '/' leaves the selection
        // unchanged, and the method always returns true.
        String[] params = s.split("/");

        if(params.length > 1) {

            switch (params[1]) {

                case "policy":
                    mCurrentSelection = 1;
                    break;
                case "realization":
                    mCurrentSelection = 2;
                    break;
                default:
                    mCurrentSelection = 0;
                    break;
            }
        }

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
     * FragmentPagerAdapter calls getItem only when it has no fragment for that position yet, and
     * each call builds a new fragment from the page id.
     */
    public static class ImprintPagerAdapter extends FragmentPagerAdapter {

        List<Integer> mTabbedNavigation = new ArrayList<>();
        ImprintFragment mFragment;

        public ImprintPagerAdapter(FragmentManager fm, List<Integer> list, ImprintFragment frag) {
            super(fm);
            // Keeps the caller's list reference, so getCount follows later changes made to that
            // list.
            mTabbedNavigation = list;
            mFragment = frag;
        }

        @Override
        public int getCount() {

            return mTabbedNavigation.size();
        }

        @Override
        public Fragment getItem(int position) {

            // Libraries gets its own fragment type; every other id becomes an
            // ImprintDetailsFragment that shows the page matching that id.
            return (mTabbedNavigation.get(position) == Const.SHOW_LIBRARIES)? new LibrariesFragment(): ImprintDetailsFragment.newInstance(mTabbedNavigation.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String s;

            // Ids outside the four known constants get an empty title.
            switch (mTabbedNavigation.get(position)) {

                case Const.SHOW_IMPRINT:
                    s = L.get("features//imprint//button//btn_segmented_control_imprint");
                    break;
                case Const.SHOW_POLICY:
                    s = L.get("features//imprint//button//btn_segmented_control_policy");
                    break;
                case Const.SHOW_REALIZATION:
                    s = L.get("features//imprint//button//btn_segmented_control_realization");
                    break;
                case Const.SHOW_LIBRARIES:
                    s = L.get("features//imprint//button//btn_segmented_control_libraries");
                    break;
                default:
                    s = "";
                    break;
            }
            return s;
        }
    }

    /**
     * Relies on the tab bar's first child being a LinearLayout whose children are all TextViews,
     * one per tab. The selected tab gets the plain font color, and the others get that color
     * passed through changeColorSaturation with 0.25.
     */
    private void changeTextColor(SmartTabLayout tabStrip, int position) {
        LinearLayout view = (LinearLayout)tabStrip.getChildAt(0);
        for (int i = 0; i < view.getChildCount(); ++i) {
            TextView textView = (TextView) view.getChildAt(i);
            if (i == position) {
                textView.setTextColor(mColors.getFontColor());
            } else {
                textView.setTextColor(mColors.changeColorSaturation(mColors.getFontColor(), 0.25f));
            }
        }
    }

}
