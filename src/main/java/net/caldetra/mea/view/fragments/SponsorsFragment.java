/*
 * Shows sponsor categories as swipeable pages of a ViewPager, each page a SponsorOverviewFragment
 * made by CategoryPagerAdapter, with a SmartTabLayout tab strip shown only when there are two or
 * more categories. Category ids can come from a JSON array string in a constructor or from a deep
 * link. They survive recreation through the saved-state Bundle and, when non-empty, limit which
 * categories are loaded. onStart redoes the whole setup each time: it loads categories, builds the
 * adapter, wires the tabs, then picks the page from a category id kept in global preferences,
 * which is reset after use, or else from the remembered position.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.Typeface;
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
import net.caldetra.mea.database.customQueries.SponsorQueries;
import net.caldetra.mea.model.greenDao.SponsorCategory;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class SponsorsFragment extends MeaFragment{
    private final static String TAG = "SponsorsFragment";
    /**
     * Bundle key written in onSaveInstanceState and read back in onCreate; KEY_SPONSOR_CAT_IDS
     * below works the same way for the id list.
     */
    private final static String KEY_FROM_DASHBOARD = "sponsorsFromDashboard";
    private final static String KEY_SPONSOR_CAT_IDS = "sponsorsCategoryIds";
    private List<SponsorCategory> mCategoryList;
    /**
     * Category filter used by initData; an empty list means every category is loaded.
     */
    private List<Long> mSponsorCatIds = new ArrayList<>();
    private ViewPager mCategoryPager;
    private CategoryPagerAdapter mCategoryPagerAdapter;
    private View mSponsorView;
    private boolean mFromDashboard = false;
    /**
     * Static, so every instance of this fragment shares one name through getName/setName.
     */
    private static String mName;

    // Initial the position of the Viewpager
    private int mCategoryPosition;

    public SponsorsFragment() {
    }

    /**
     * Parses a JSON array of ids, e.g. "[3,7]" gives [3, 7]; the literal text "null" is treated
     * like null and leaves the list empty. On a JSONException only the ids read before the bad
     * entry are kept.
     */
    public SponsorsFragment(String sponsorCatIds) {
        super();
        if (sponsorCatIds != null && !sponsorCatIds.equals("null")){
            try {
                JSONArray cat = new JSONArray(sponsorCatIds);
                for (int i=0; i < cat.length(); i++)
                    mSponsorCatIds.add(cat.getLong(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public SponsorsFragment(boolean fromDashboard) {
        super();
        this.mFromDashboard = fromDashboard;
    }

    /**
     * Unlike the one-argument string constructor, this one does not check for null or the text
     * "null" before parsing.
     */
    public SponsorsFragment(boolean fromDashboard, String sponsorCatIds) {
        super();
        this.mFromDashboard = fromDashboard;
        try {
            JSONArray cat = new JSONArray(sponsorCatIds);
            for (int i=0; i < cat.length(); i++)
                mSponsorCatIds.add(cat.getLong(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored values replace those set by the constructor; the id list is only replaced when
        // a saved array exists.
        if (savedInstanceState != null) {
            mFromDashboard = savedInstanceState.getBoolean(KEY_FROM_DASHBOARD, mFromDashboard);
            long[] ids = savedInstanceState.getLongArray(KEY_SPONSOR_CAT_IDS);
            if (ids != null) {
                mSponsorCatIds.clear();
                for (long id : ids)
                    mSponsorCatIds.add(id);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FROM_DASHBOARD, mFromDashboard);
        // A Bundle stores primitive arrays, so the List<Long> is copied into a long[] first.
        long[] ids = new long[mSponsorCatIds.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = mSponsorCatIds.get(i);
        outState.putLongArray(KEY_SPONSOR_CAT_IDS, ids);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Kept in a field because onStart looks up the pager and the tab strip inside this view.
        mSponsorView = inflater.inflate(R.layout.sponsors, container, false);
        mSponsorView.setBackgroundColor(mColors.getBackgroundColor());
        return mSponsorView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView("sponsors", null, mActivity.getApplicationContext());

        // Must run before the adapter is built, since the adapter reads mCategoryList.
        initData();
        
        if (mFromDashboard) {
            enableBackButton();
        } else {
            enableMenuButton();
        }

        setTitle(L.get("Features//Sponsors//Navigation//nav_item_title"));

        mCategoryPager = (ViewPager) mSponsorView.findViewById(R.id.sponsorViewPager);
        // A new adapter is made on every start; the child fragment manager makes the pages
        // children of this fragment.
        mCategoryPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), mCategoryList);
        mCategoryPager.setOffscreenPageLimit(1);
        mCategoryPager.setAdapter(mCategoryPagerAdapter);

        final SmartTabLayout categoryTabBar = (SmartTabLayout) mSponsorView.findViewById(R.id.viewpagertab);
        categoryTabBar.setDividerColors(mColors.getSeparatorColor());

        // With one category or none the tabs are hidden; otherwise the slide-out menu is switched
        // off while the tabs are shown.
        if (mCategoryList.size() > 1) {
            mViewController.setSlideOutMenuEnabled(false);
            categoryTabBar.setBackgroundColor(mColors.getLighterBackgroundColor());
            categoryTabBar.setViewPager(mCategoryPager);
            categoryTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());
            categoryTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    changeTextColor(categoryTabBar, position);
                    mCategoryPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Page titles are wrapped in <b> by the adapter, so the tab typeface is reset to plain
            // here.
            removeTextViewBold(categoryTabBar);
            // Colours tab 0 first, then clicks and recolours the remembered tab so the highlight
            // matches the page.
            changeTextColor(categoryTabBar, 0);

            // select the remembered tab by clicking it
            categoryTabBar.getTabAt(mCategoryPosition).callOnClick();
            changeTextColor(categoryTabBar, mCategoryPosition);
        } else {
            categoryTabBar.setVisibility(View.GONE);
        }
        // May change mCategoryPosition and the current page again, based on the stored preference.
        selectLastUsedCategory();
        updateView();
    }

    /**
     * Splits the query on "/" and ignores params[0]. "x", "x/all" or "x/all/5" keeps every
     * category, and "x/all/5" also stores category 5 as the one to select. "x/3-7/7" adds 3 and 7
     * to the filter and stores 7. Ids are appended without clearing the list. Any parse failure
     * returns false, keeping the ids added before it.
     */
    @Override
    public boolean initDeepLinkParams(String query) {
        try {
            String[] params = query.split("/");

            if (params.length == 1 || (params.length > 1 && params[1].equals("all"))) {
                if (params.length > 2) {
                    mGlobalPreferences.setSponsorCategory(Integer.parseInt(params[2]), mGlobalPreferences.getCurrentConventionString());
                }
            } else {
                String[] filter = params[1].split("-");
                for (int f = 0; f < filter.length; f++) {
                    mSponsorCatIds.add(Long.parseLong(filter[f]));
                    if (params.length >= 3 && params[2].equals(filter[f])) {
                        mGlobalPreferences.setSponsorCategory(Integer.parseInt(filter[f]), mGlobalPreferences.getCurrentConventionString());
                    }
                }
            }
        } catch (Exception E) {
            Log.e(TAG, "sponsor deeplink invalid");
            return false;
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
     * An empty filter loads every category; otherwise only the listed ids are queried.
     */
    private void initData() {
        if (mSponsorCatIds != null && !mSponsorCatIds.isEmpty()) {
            mCategoryList = SponsorQueries.getInstance().getSponsorCategoriesByIds(mSponsorCatIds);
        } else {
            mCategoryList = SponsorQueries.getInstance().getSponsorCategories();
        }
    }

    /**
     * When a category id is stored, each non-matching entry sets position 0 and resets the
     * preference, and a match sets its own position. The id is read into a local first, so
     * resetting inside the loop does not affect later comparisons. Example: ids [4, 9], stored 9:
     * i=0 gives 0, i=1 matches and gives 1. If the list is empty the preference is never reset.
     */
    private void selectLastUsedCategory() {
        if (mGlobalPreferences.getSponsorCategory() != -1) {
            long categoryId = mGlobalPreferences.getSponsorCategory();
            for (int i = 0; i < mCategoryList.size(); i++) {
                if (mCategoryList.get(i).getId() == categoryId) {
                    mCategoryPosition = i;
                    mCategoryPager.setCurrentItem(i);
                    //reset
                    mGlobalPreferences.setSponsorCategory(-1, mGlobalPreferences.getCurrentConventionString());
                    return;
                } else {
                    mCategoryPosition = 0;
                    mCategoryPager.setCurrentItem(0);
                    //reset
                    mGlobalPreferences.setSponsorCategory(-1, mGlobalPreferences.getCurrentConventionString());
                }
            }
        } else {
            // No stored category, so the remembered tab position is used.
            mCategoryPager.setCurrentItem(mCategoryPosition);
        }
    }

    private void updateView() {
        Log.d(TAG, "updateView");
        mCategoryPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Expects the tab strip's first child to be a LinearLayout whose children are TextViews; the
     * tab at position gets the font colour and every other tab the placeholder colour.
     */
    private void changeTextColor(SmartTabLayout tabStrip, int position) {
        LinearLayout view = (LinearLayout) tabStrip.getChildAt(0);
        {
            for (int i = 0; i < view.getChildCount(); i++) {
                TextView textView = (TextView) view.getChildAt(i);
                if (i == position) {
                    textView.setTextColor(mColors.getFontColor());
                } else {
                    textView.setTextColor(mColors.getInputPlaceholderColor());
                }
            }
        }
    }

    private void removeTextViewBold(SmartTabLayout tabStrip) {
        LinearLayout view = (LinearLayout) tabStrip.getChildAt(0);
        {
            for (int i = 0; i < view.getChildCount(); i++) {
                TextView textView = (TextView) view.getChildAt(i);
                textView.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * Holds the given category list itself; each page's category id and display value go to
     * SponsorOverviewFragment.
     */
    public static class CategoryPagerAdapter
            extends FragmentPagerAdapter {

        private List<SponsorCategory> mSponsorCategoryList;

        public CategoryPagerAdapter(FragmentManager fm, List<SponsorCategory> sponsorCategoryList) {
            super(fm);
            mSponsorCategoryList = sponsorCategoryList;
        }

        @Override
        public int getCount() {
            return mSponsorCategoryList.size();
        }

        @Override
        public Fragment getItem(int index) {
            return SponsorOverviewFragment.newInstance(mSponsorCategoryList.get(index).getId(), mSponsorCategoryList.get(index).getDisplay());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Builds the title as bold HTML with a trailing line break and passes it through
            // Utils.prepareContent.
            return Utils.prepareContent("<b>" + mSponsorCategoryList.get(position).getCategoryName() + "</b> <br/>");
        }
    }
}
