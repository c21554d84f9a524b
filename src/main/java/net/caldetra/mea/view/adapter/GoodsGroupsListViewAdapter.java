/*
 * Lists the goods groups of the current convention sorted by name and, on tap, opens an exhibitors
 * fragment for the chosen group. refreshData reloads the list from the database, rebuilds the
 * alphabetical indexer from the names in the same order, then notifies the list. The constructor
 * calls it, so data and indexer exist as soon as the adapter does. The caller's layout resource
 * must contain the three view ids that getView looks up.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.model.greenDao.GoodsGroups;
import net.caldetra.mea.model.greenDao.GoodsGroupsDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AlphabeticalIndexerForStringLists;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ExhibitorsFragment;

public class GoodsGroupsListViewAdapter extends BaseAdapter {


    private Activity mActivity;
    /**
     * A single list instance that refreshData clears and refills in place rather than replacing.
     */
    private List<GoodsGroups> mGoodsGroupsList;
    private LayoutInflater mInflater;
    private int mLayoutResourceId;
    /**
     * Built from group names in list order, so its sections match the rows only while it comes
     * from the current list; setIndexer can swap in another one.
     */
    protected AlphabeticalIndexerForStringLists mGoodsGroupIndexer;
    private GlobalPreferences mGlobalPreferences;
    private MeaColor mColors;


    public GoodsGroupsListViewAdapter(Activity activity, int layResId) {
        this.mLayoutResourceId = layResId;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        mGoodsGroupsList = new ArrayList<>();
        refreshData();
    }

    public void refreshData() {
        mGoodsGroupsList.clear();
        // Filters on the current convention id and sorts on lower(name), making the order
        // case-insensitive: without it SQLite would sort "Banana" before "apple", with it "apple"
        // comes first.
        mGoodsGroupsList.addAll(DatabaseController.getDaoSession().getGoodsGroupsDao().queryBuilder().where(GoodsGroupsDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())).orderRaw(" lower(" + GoodsGroupsDao.Properties.Name.columnName + ")").build().list());
        // Rebuilt after each reload so the index sections follow the new rows.
        mGoodsGroupIndexer = new AlphabeticalIndexerForStringLists(getGoodsGroupsNameListForIndexer(mGoodsGroupsList));
        notifyDataSetChanged();
    }


    private List<String> getGoodsGroupsNameListForIndexer(List<GoodsGroups> goodsGroupsList) {
        List<String> nameList = new ArrayList<String>();
        for (GoodsGroups current : goodsGroupsList) {
            nameList.add(current.getName());
        }
        return nameList;
    }


    public AlphabeticalIndexerForStringLists getIndexer() {
        return mGoodsGroupIndexer;
    }

    public void setIndexer(AlphabeticalIndexerForStringLists indexer) {
        mGoodsGroupIndexer = indexer;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mGoodsGroupsList != null ? mGoodsGroupsList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View currentView;

        // A new ViewHolder is made only for freshly inflated rows; recycled rows reuse the one
        // stored in their tag.
        final GoodsGroups currentGoodsGroups = mGoodsGroupsList.get(position);

        if (convertView == null) {
            // 1. Inflate layout
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);
            // 2. Create ViewHolder
            viewHolder = new ViewHolder();
            viewHolder.listEntry = (RelativeLayout) convertView.findViewById(R.id.goodsGroupItem);
            viewHolder.listTextView = (MeaRegularTextView) convertView.findViewById(R.id.goodsGroupName);
            viewHolder.listArrow = (ImageView) convertView.findViewById(R.id.goodsArrowText);

            // 3. Set it to the tag within the layout.
            convertView.setTag(viewHolder);
        }
        // There is a ViewHolder so just pull it from the convertView.
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.listTextView.setText(currentGoodsGroups.getName());

        // The arrow's margins are reset on every bind, leaving a 40dp gap at its right and none on
        // the other sides.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.listArrow.getLayoutParams();
        lp.setMargins(0,0,(int)Utils.convertDpToPixel(40),0);
        viewHolder.listArrow.setLayoutParams(lp);

        // The listener is recreated on each bind so it captures this row's group; the fragment
        // gets the group id and the display name of the exhibitors menu entry.
        viewHolder.listEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExhibitorsFragment frag = new ExhibitorsFragment(currentGoodsGroups.getId(), false, -1);
                frag.setName(MenuQueries.getInstance().getMenuItemNameByKey("exhibitors"));
                ViewController.getInstance().changeFragment(frag, true, true);
            }
        });
        currentView = convertView;
        return currentView;
    }

    /**
     * Caches the row's root entry, name label and arrow icon so recycled rows skip findViewById.
     */
    static class ViewHolder {

        ImageView listArrow;

        RelativeLayout listEntry;
        MeaRegularTextView listTextView;

    }

}
