/*
 * Shows the nominees of the current convention as an expandable list, with one group per nominee
 * category and that category's nominees as children. refreshData loads the categories from the
 * database, fills a name list for group order and a name-to-nominees map for children, then tells
 * the list to redraw. The getters resolve a group position to a category name and then look that
 * name up in the map. Tapping a nominee row opens its details fragment.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Nominee;
import net.caldetra.mea.model.greenDao.NomineeCategory;
import net.caldetra.mea.model.greenDao.NomineeCategoryDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.comparators.NomineeNameComparator;
import net.caldetra.mea.view.fragments.NomineeDetailsFragment;

public class NomineesExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Shared colour scheme used to tint every row.
     */
    private MeaColor mColors;
    /**
     * Category names in display order; an index here is the group position.
     */
    private List<String> mCategoriesStringList;
    /**
     * Nominee lists keyed by category name, so it must stay filled in step with the name list.
     */
    private HashMap<String, List<Nominee>> mNomineeHashMap;
    private Activity mActivity;
    private FragmentManager mFragmentManager;

    public NomineesExpandableListAdapter(Activity activity, FragmentManager fragmentManager) {
        mColors = MeaColor.getInstance();
        mCategoriesStringList = new ArrayList<>();
        mNomineeHashMap = new HashMap<>();
        mFragmentManager = fragmentManager;
        mActivity = activity;
        refreshData();
    }

    /**
     * Called by the constructor, so the adapter has data before the list first asks for it.
     */
    public void refreshData() {
        mCategoriesStringList.clear();
        mNomineeHashMap.clear();
        // Categories of the current convention only, ordered case-insensitively by wrapping the
        // name column in lower(), so "apple" sorts before "Banana".
        List<NomineeCategory> nomineeCategoryList = DatabaseController.getDaoSession().getNomineeCategoryDao()
                .queryBuilder()
                .where(NomineeCategoryDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                .orderRaw("lower(" + NomineeCategoryDao.Properties.Name.columnName + ")")
                .list();
        for (NomineeCategory currentCategory : nomineeCategoryList) {
            String categoryName = currentCategory.getName();
            mCategoriesStringList.add(categoryName);
            List<Nominee> sortedNomineeList = currentCategory.getNomineeList();
            // Children within each group are ordered by the nominee name comparator.
            Collections.sort(sortedNomineeList, new NomineeNameComparator());
            mNomineeHashMap.put(categoryName, sortedNomineeList);
        }
        // Makes the list re-query counts and views after the reload.
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        // Background is set only when a row is inflated, since a recycled row already has it.
        if (view == null) {
            view = mActivity.getLayoutInflater().inflate(R.layout.item_nominees, viewGroup, false);
            view.setBackgroundColor(mColors.getLighterBackgroundColor());
        }
        final Nominee nominee = getChild(groupPosition, childPosition);
        // The listener is set on every bind because a recycled row would otherwise open the
        // nominee it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the main view for the details fragment and adds the step to the back
                // stack, so Back returns to this list.
                mFragmentManager
                        .beginTransaction()
                        .replace(R.id.mainView, new NomineeDetailsFragment(nominee.getId()))
                        .addToBackStack("NOMINEE_DETAIL")
                        .commit();
            }
        });
        TextView nomineeNameTv = (TextView) view.findViewById(R.id.nomineeNameText);
        nomineeNameTv.setText(nominee.getName());
        nomineeNameTv.setTextColor(mColors.getLighterFontColor());
        ImageView arrowIcon = (ImageView) view.findViewById(R.id.nomineeArrowText);
        arrowIcon.setColorFilter(mColors.getCorporateLinkColor());
        return view;
    }

    @Override
    public Nominee getChild(int groupPosition, int childPosition) {
        return mNomineeHashMap.get(mCategoriesStringList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions within the group, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up the group's category name first, then counts its nominees in the map.
        return mNomineeHashMap.get(mCategoriesStringList.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mCategoriesStringList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mCategoriesStringList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = mActivity.getLayoutInflater().inflate(R.layout.item_nominees_category, viewGroup, false);
        }
        // Colour is set on every bind, as expansion changes while the row is reused.
        if (isExpanded) {
            view.setBackgroundColor(mColors.getBackgroundColor());
        } else {
            view.setBackgroundColor(mColors.getLighterBackgroundColor());
        }
        TextView nomineeCategoryTv = (TextView) view.findViewById(R.id.nomineeCategoryText);
        nomineeCategoryTv.setText(getGroup(groupPosition));
        nomineeCategoryTv.setTextColor(mColors.getFontColor());
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
