/*
 * Feeds a RecyclerView on the dashboard with exhibitor cards, showing a logo and name that open
 * the exhibitor's details when tapped. When the query reports more exhibitors than are shown, a
 * sentinel entry with id -1 is appended and drawn as a "show all" card carrying the remaining
 * count. When favourites-only mode finds nothing, the list is replaced by four placeholder entries
 * with ids -2 to -5 that are drawn as grey blocks. refreshData re-runs the dashboard query with
 * the stored limit, sort and filter settings and rebuilds the list the same way. onBindViewHolder
 * then picks one of the three drawing paths for each position.
 */
package net.caldetra.mea.view.adapter.dashboard;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.database.customQueries.ExhibitorQueries;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ExhibitorDetailsFragment;
import net.caldetra.mea.view.fragments.ExhibitorsFragment;

public class DashExhibitorAdapter extends RecyclerView.Adapter<DashExhibitorAdapter.ExhibitorRecyclerViewHolder> {

    private static final String TAG = "DashExhibitorAdapter";

    private Activity mActivity;
    /**
     * Static, yet reassigned from the shared query singleton each time an adapter is built.
     */
    private static ExhibitorQueries sExhibitorQueries;
    private List<Exhibitor> mExhibitors;
    /**
     * Exhibitors left out by the limit; shown in the show-all card's title.
     */
    private int mRemainingCount;
    private int mLimit;
    private String mSort;
    private boolean mOnlyFav;
    private boolean mImgRequired;
    /**
     * True only while the list holds the placeholder entries; refreshData resets it.
     */
    private boolean mIsDummyList = false;
    /**
     * Sentinel entry whose id -1 marks the show-all card.
     */
    private Exhibitor mShowAllDummy = new Exhibitor(-1L);

    private GlobalPreferences mGlobalPref;
    private MeaColor mColors;


    public DashExhibitorAdapter(Activity activity, List<Exhibitor> exList, DashboardData dashboardData, int remainCount) {
        this.mActivity = activity;
        this.mExhibitors = new ArrayList<>();
        this.sExhibitorQueries = ExhibitorQueries.getsInstance();
        this.mRemainingCount = remainCount;
        this.mLimit = dashboardData.getLimit();
        this.mOnlyFav = dashboardData.getFavOnly();
        this.mSort = dashboardData.getSort();
        this.mImgRequired =  dashboardData.getImgRequired();

        this.mGlobalPref = GlobalPreferences.getInstance();
        this.mColors = MeaColor.getInstance();

        // The caller's list is kept as is, so the sentinel added below and any later clear in
        // refreshData act on that same list object.
        this.mExhibitors = exList;

        // Whether contains finds an existing sentinel depends on Exhibitor's equality, which
        // decides if a second show-all card can be appended.
        if(mRemainingCount > 0 && !mExhibitors.contains(mShowAllDummy)){
            mExhibitors.add(mShowAllDummy);
        }

        // Fill list with dummy cells, if necessary
        if(mExhibitors.size() == 0 && mOnlyFav){
            mExhibitors = new ArrayList<>();
            // i runs -2, -3, -4, -5: four placeholder ids, none clashing with the sentinel's -1.
            for (int i = -2; i > -6 ; i--) {
                mExhibitors.add(new Exhibitor((long) i));
            }
            mIsDummyList = true;
        }

        notifyDataSetChanged();
    }


    public void refreshData() {
        this.mExhibitors.clear();
        this.mIsDummyList = false;
        // The same limit, sort, favourites and image settings that built the first list are reused
        // for the new query.
        ExhibitorQueries.DashExhibitorData data = sExhibitorQueries.getExhibitorForDash(mLimit, mSort, mOnlyFav, mImgRequired);
        mExhibitors.addAll(data.exhibitorList);

        // With a limit of 0 the remaining count keeps its old value and no show-all card is added.
        if (mLimit != 0) {
            this.mRemainingCount = data.remainingCount;
            if (this.mRemainingCount > 0 && !mExhibitors.contains(mShowAllDummy)) {
                mExhibitors.add(mShowAllDummy);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public ExhibitorRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, as RecyclerView needs; the
        // root is cast to CardView below.
        View itemView = mActivity.getLayoutInflater().inflate(R.layout.dashboard_exhibitor_slider_item, parent, false);

        ((CardView) itemView).setCardElevation(0);
        // Rounded corners only from Lollipop on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((CardView) itemView).setRadius(4f);
        }
        else{
            ((CardView) itemView).setRadius(0f);
        }

        return new ExhibitorRecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ExhibitorRecyclerViewHolder holder, int position) {
        if (mExhibitors != null) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.mEntry.getLayoutParams();

            // The first card gets the wider start/end margin on its left; the last card gets it on
            // its right, and a single card gets it on both sides.
            if (position == 0) {
                lp.leftMargin = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemMarginStartEnd);
            } else {
                lp.leftMargin = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemMargin);
            }

            if ((position + 1) == mExhibitors.size()) {
                lp.rightMargin = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemMarginStartEnd);
            } else {
                lp.rightMargin = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemMargin);
            }

            // On tablets, cards that are neither first nor last lose one pixel of left margin.
            if(Utils.isTablet(mActivity) && position != 0 && (position + 1 ) != mExhibitors.size()){
                lp.leftMargin = lp.leftMargin - 1;
            }


            // Show all function
            if(mExhibitors.get(position).getId() == -1){
                holder.mExhibitorImg.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

                Glide.with(mActivity).load(R.drawable.arrow).into(holder.mExhibitorImg);
                holder.mExhibitorTitle.setText(L.get("features//dashboard//label//lbl_exhibitor_show_all"));
                // The localized template gets a format slot through replaceInFormat and is then
                // filled with the remaining count, e.g. 12 hidden exhibitors put "12" into the
                // title.
                holder.mExhibitorTitle.setText(String.format(Utils.replaceInFormat(holder.mExhibitorTitle.getText().toString(),"%1s"), String.valueOf(mRemainingCount)));
                holder.mExhibitorTitle.setTextColor(mColors.getCorporateLinkColor());
                holder.mEntry.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
                holder.mEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selection = -1;

                        // Favourites-only dashboards open the exhibitor list with selection 3; all
                        // others pass -1.
                        if(mOnlyFav){
                            selection = 3;
                        }

                        ViewController.getInstance().changeFragment(new ExhibitorsFragment(0L, true, selection), true, true);
                    }
                });
            }
            // Show dummy cells
            else if(mIsDummyList){
                // Reset Color Filter
                holder.mExhibitorImg.clearColorFilter();

                holder.mExhibitorImg.setBackgroundColor(mActivity.getResources().getColor(R.color.DashboardPlaceholderColor));
                // Placeholder sizes are built from 10 dp in pixels; at density 2 that is padding
                // 20 px and a shrink of 40 px, or 60 px on tablets.
                int padding = (int)Utils.convertDpToPixel(10);
                int smalleryBy = padding*2;
                RelativeLayout.LayoutParams lp_dummy = (RelativeLayout.LayoutParams) holder.mExhibitorImg.getLayoutParams();
                if (Utils.isTablet(mActivity)){
                    smalleryBy = padding*3;
                    lp_dummy.width = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemWidth) - smalleryBy;
                    lp_dummy.height = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemLogoHeight) - smalleryBy;
                    lp_dummy.setMargins(smalleryBy/2, padding, smalleryBy/2, padding);
                }
                else{
                    // On phones the image shrinks by one padding in width and two in height, with
                    // half a padding of side margin.
                    lp_dummy.width = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemWidth) - padding;
                    lp_dummy.height = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemLogoHeight) - smalleryBy;
                    lp_dummy.setMargins(padding/2, padding, padding/2, padding);
                }

                // The same local now points at the title's layout params to size the placeholder
                // bar under the image.
                lp_dummy = (RelativeLayout.LayoutParams) holder.mExhibitorTitle.getLayoutParams();
                holder.mExhibitorTitle.setText("");
                holder.mExhibitorTitle.setBackgroundColor(mActivity.getResources().getColor(R.color.DashboardPlaceholderColor));

                if (Utils.isTablet(mActivity)){
                    lp_dummy.width = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemWidth) - smalleryBy;
                    lp_dummy.height = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashNameHeight) - smalleryBy;
                    lp_dummy.setMargins(smalleryBy, padding*2, smalleryBy, padding*2);
                }
                else{
                    lp_dummy.width = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemWidth) - smalleryBy*2;
                    lp_dummy.height = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashNameHeight) - smalleryBy;
                    lp_dummy.setMargins(padding*2, padding, padding*2, padding);
                }
            }
            else{
                // Final so the click listener below can read the exhibitor's id.
                final Exhibitor exhibitor = mExhibitors.get(position);

                //Picture
                if (exhibitor.getPicturelink() != null
                        && !exhibitor.getPicturelink().isEmpty()
                        && !exhibitor.getPicturelink().equals("null")) {
                    // Reset Color Filter
                    holder.mExhibitorImg.clearColorFilter();

                    // The image is loaded from the card's context, unlike the show-all arrow,
                    // which loads through the activity.
                    Glide.with(holder.mEntry.getContext()).load(exhibitor.getPicturelink()).into(holder.mExhibitorImg);
                    holder.mEntry.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    holder.mEntry.findViewById(R.id.divider).setBackgroundColor(this.mColors.getSeparatorColor());

                    holder.mEntry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewController.getInstance().changeFragment(new ExhibitorDetailsFragment(exhibitor.getId()), true, true);
                        }
                    });
                } else {
                    // Clears a listener a recycled card may still hold, so a card with no picture
                    // does nothing when tapped.
                    holder.mEntry.setOnClickListener(null);
                }

                //Name
                if (exhibitor.getName() != null
                        && !exhibitor.getName().isEmpty()
                        && !exhibitor.getName().equals("null")) {
                    holder.mExhibitorTitle.setText(exhibitor.getName());
                    holder.mExhibitorTitle.setTextColor(mColors.getFontColor());
                } else {
                    holder.mExhibitorTitle.setText("");
                }

                // Only change margin settings for actual content
                holder.mEntry.setLayoutParams(lp);
            }

        }
    }

    @Override
    public void onViewRecycled(ExhibitorRecyclerViewHolder holder) {
        super.onViewRecycled(holder);

        // Cancels any pending Glide load into this image and drops the colour filter the show-all
        // card sets, before the holder is reused for another item.
        Glide.clear(holder.mExhibitorImg);
        holder.mExhibitorImg.clearColorFilter();

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mExhibitors != null ? mExhibitors.size() : 0;
    }


    /**
     * Caches the card's image, title and card view so each bind avoids repeated lookups.
     */
    public static class ExhibitorRecyclerViewHolder extends RecyclerView.ViewHolder {
        private ImageView mExhibitorImg;
        private MeaRegularTextView mExhibitorTitle;
        private CardView mEntry;

        public ExhibitorRecyclerViewHolder(View itemView) {
            super(itemView);

            this.mExhibitorImg = (ImageView) itemView.findViewById(R.id.exhibitorDashImage);
            this.mExhibitorTitle = (MeaRegularTextView) itemView.findViewById(R.id.exhibitorDashTitle);
            // The card is found by id inside the inflated item and is the same view
            // onBindViewHolder gives margins and click listeners.
            this.mEntry = (CardView) itemView.findViewById(R.id.slider_card_exhibitor);

        }
    }
}
