/*
 * Lists the points of interest of the current convention in a ListView, with a hint header at row
 * 0. refreshData loads the entities ordered by their index and inserts a null slot in front, so
 * each adapter position above 0 maps straight to a list element, and getCount includes the header.
 * getView chooses between the header layout and the entry layout, and inflates a fresh view
 * whenever a recycled view is of the wrong kind. It also highlights the row whose position equals
 * the selected item id kept by PointsOfInterestFragment. getIndexOfItemByEntityId maps an entity
 * id back to that same position scheme.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.PointsOfInterest;
import net.caldetra.mea.model.greenDao.PointsOfInterestDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.comparators.PointsOfInterestIndexComparator;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.PointsOfInterestFragment;

public class PointsOfInterestListViewAdapter extends BaseAdapter {

    /**
     * refreshData puts null at index 0 as the header slot, so real entries start at index 1.
     */
    private List<PointsOfInterest> mPointsOfInterestList;
    /**
     * Layout inflated for entry rows; the header row always uses item_poi_header instead.
     */
    private int mLayoutResourceId;
    private GlobalPreferences mGlobalPreferences;

    private MeaColor mColors;

    private LayoutInflater mInflater;


    public PointsOfInterestListViewAdapter(Activity activity, int layResId) {
        mLayoutResourceId = layResId;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mInflater = activity.getLayoutInflater();
        refreshData();
    }

    /**
     * Builds a new list instead of clearing the old one, then notifies observers. Example: three
     * matching POIs give [null, a, b, c], so getCount returns 4.
     */
    public void refreshData(){
        mPointsOfInterestList = new ArrayList<>();
        mPointsOfInterestList.addAll(
                DatabaseController.getDaoSession().getPointsOfInterestDao().queryBuilder()
                        .where(PointsOfInterestDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                        .orderAsc(PointsOfInterestDao.Properties.PoiIndex).list());
        // placeholder entry for the header row
        mPointsOfInterestList.add(0, null);
        notifyDataSetChanged();
    }

    /**
     * Reorders with PointsOfInterestIndexComparator, which also receives the null header slot.
     * This method does not notify observers itself.
     */
    public void sort() {
        Collections.sort(mPointsOfInterestList, new PointsOfInterestIndexComparator());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;


        // For a fresh row, position 0 gets the header layout with an empty ViewHolder. Any other
        // position gets the entry layout, with its three views cached in the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (position == 0) {
                convertView = mInflater.inflate(R.layout.item_poi_header, parent, false);
                convertView.setBackgroundColor(mColors.getBackgroundColor());
                MeaRegularTextView hint = (MeaRegularTextView) convertView.findViewById(R.id.poiHintText);
                hint.setText(L.get("features//pointsofinterest//label//lbl_poi_info"));

            } else {
                convertView = mInflater.inflate(mLayoutResourceId, parent, false);
                convertView.setBackgroundColor(mColors.getLighterBackgroundColor());
                viewHolder.listEntry = (RelativeLayout) convertView.findViewById(R.id.poiListEntry);
                viewHolder.index = (MeaLightTextView) convertView.findViewById(R.id.poiIndex);
                viewHolder.name = (MeaLightTextView) convertView.findViewById(R.id.poiName);
            }

            convertView.setTag(viewHolder);
        } else {
            // The kind of a recycled row is read from its root view id, so these checks depend on
            // the two layouts carrying poi_list_header and poiListEntry as root ids.
            boolean isHeader = convertView.getId() == R.id.poi_list_header;
            boolean isListEntry = convertView.getId() == R.id.poiListEntry;

            // A header reused for row 0, or an entry reused for a later row, keeps its tag. A
            // header offered for a later row is replaced by a new entry view. An entry offered for
            // row 0 is replaced by a new header in the else branch. Reusing a header for an entry
            // row would leave the holder's fields null.
            if (position != 0 || !isListEntry) {
                if (isHeader && position != 0) {
                    convertView = mInflater.inflate(mLayoutResourceId, parent, false);
                    convertView.setBackgroundColor(mColors.getLighterBackgroundColor());
                    viewHolder = new ViewHolder();
                    viewHolder.listEntry = (RelativeLayout) convertView.findViewById(R.id.poiListEntry);
                    viewHolder.index = (MeaLightTextView) convertView.findViewById(R.id.poiIndex);
                    viewHolder.name = (MeaLightTextView) convertView.findViewById(R.id.poiName);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
            } else {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_poi_header, parent, false);
                convertView.setBackgroundColor(mColors.getBackgroundColor());
                MeaRegularTextView hint = (MeaRegularTextView) convertView.findViewById(R.id.poiHintText);
                hint.setText(L.get("features//pointsofinterest//label//lbl_poi_info"));
                hint.setTextColor(mColors.getFontColor());
            }


        }

        // Row 0 is the header and its holder fields are null, so only entry rows are bound to
        // data.
        if (position > 0) {
            PointsOfInterest poi = mPointsOfInterestList.get(position);
            viewHolder.index.setText(String.valueOf(poi.getPoiIndex()));
            viewHolder.name.setText(poi.getPoiName());

            // The selected id is compared with the adapter position, header included; for example,
            // a value of 1 highlights the first POI.
            int currentSelectedItem = PointsOfInterestFragment.getCurrentSelectedItemId();
            // Both branches set the background and text colours, so a recycled row never keeps the
            // highlight of the row it showed before.
            if (position == currentSelectedItem) {
                convertView.setBackgroundColor(mColors.getCorporateLinkColor());
                viewHolder.name.setTextColor(mColors.getCorporateContrastColor());
                viewHolder.index.setTextColor(mColors.getCorporateContrastColor());
            } else {
                convertView.setBackgroundColor(mColors.getLighterBackgroundColor());
                viewHolder.name.setTextColor(mColors.getFontColor());
                viewHolder.index.setTextColor(mColors.getCorporateLinkColor());
            }

        }

        convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        return convertView;
    }

    @Override
    public int getCount() {
        // The count includes the header slot.
        return mPointsOfInterestList != null ? mPointsOfInterestList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        RelativeLayout listEntry;
        MeaLightTextView index;
        MeaLightTextView name;
    }

    /**
     * Returns the adapter position of the POI with the given id, header offset included, so the
     * first POI gives 1. Returns -1 when none matches. The null header slot is skipped, and
     * indexOf returns the index of the first element equal to the match.
     */
    public int getIndexOfItemByEntityId(Long entityId) {
        for (PointsOfInterest currentPoi : mPointsOfInterestList) {

            if (currentPoi != null) {

                if (currentPoi != null && currentPoi.getPoiId().equals(entityId)) {
                    return mPointsOfInterestList.indexOf(currentPoi);
                }
            }

        }

        return -1;
    }
}
