/*
 * Backs a grid of convention cards that shows either the upcoming or the past conventions returned
 * by ConventionQueries. refreshData swaps the list and the greyscale flag together and asks the
 * grid to rebind. getView fills each card with a feature image, greyed in past mode, plus the date
 * range and location, hiding any part that has no data. A tap stores the tapped convention as
 * current and, when a profile sync is flagged as needed, runs it first behind the fragment's
 * full-screen indicator. enteringConvention then opens the dashboard if that convention's
 * configuration is already synced, or sends the configuration requests otherwise. The current
 * convention must be stored before enteringConvention runs, because it reads that value back from
 * the preferences.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.profile.InternalUserSync;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.MeaFragment;

public class ConventionGridViewAdapter extends BaseAdapter {

    /**
     * Caches each card's child views on the card's tag, so they are looked up only when the card
     * is inflated.
     */
    static class ViewHolder {
        ImageView conventionBgImage;
        ImageView conventionBgImageBlack;
        MeaRegularTextView conventionName;
        LinearLayout conventionWrapper;
        LinearLayout conventionContentWrapper;
        LinearLayout conventionContent;
        ImageView calendarIcon;
        MeaRegularTextView conventionStartTime;
        MeaRegularTextView conventionEndTime;
        ImageView locationIcon;
        MeaRegularTextView conventionCity;
        MeaRegularTextView conventionCountry;
        LinearLayout listEntry;
        MeaLightTextView conventionPeriod;
    }

    private static final String TAG = "ConventionGridAdapter";
    private GlobalPreferences mGlobalPreferences;
    private MeaColor mColors;
    private Resources mResources;
    private List<Convention> mConventionList;
    private LayoutInflater mInflater;
    private Activity mActivity;
    private int mLayoutResourceId;
    private DaoSession mDaoSession;
    private FragmentManager mFragmentManager;
    /**
     * mStartDate and mEndDate are overwritten on every getView call and are only meaningful within
     * that single bind.
     */
    private String mEndDate;
    private String mStartDate;
    /**
     * The fragment that owns the full-screen progress indicator, which the click flow shows and
     * hides.
     */
    private ConventionFragment mConventionFragment;
    /**
     * True while past conventions are listed. refreshData sets it, and getView reads it to decide
     * on greyscale.
     */
    private boolean isGrey;

    public ConventionGridViewAdapter(Activity activity, int layoutResourceId, ConventionFragment convFrag) {
        Log.b(TAG, "ConventionListAdapter Constructor");
        this.mLayoutResourceId = layoutResourceId;
        this.mGlobalPreferences = GlobalPreferences.getInstance();
        this.mColors = MeaColor.getInstance();
        this.mActivity = activity;
        this.mInflater = mActivity.getLayoutInflater();
        this.mResources = mActivity.getResources();
        this.mDaoSession = DatabaseController.getDaoSession();
        this.mConventionFragment = convFrag;

        // The upcoming conventions are loaded right away, so the grid has data before any refresh
        // call.
        refreshData(false);
    }

    /**
     * Replaces the list and the grey flag together. notifyDataSetChanged makes the grid call
     * getView again with the new list.
     */
    public void refreshData(boolean showPast) {
        Log.b(TAG, "refreshData");

        if (showPast) {
            mConventionList = ConventionQueries.getInstance().getPastConventions();
            isGrey = true;
        } else {
            mConventionList = ConventionQueries.getInstance().getUpcomingConventions();
            isGrey = false;
        }

        notifyDataSetChanged();
    }


    public int getCount() {
        return mConventionList != null ? mConventionList.size() : 0;
    }

    /**
     * getItem and getItemId return null and 0 for every position; getView reads the list directly
     * instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final Convention currentConvention = mConventionList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);
            convertView.setBackgroundColor(mColors.getLighterBackgroundColor());

            holder = new ViewHolder();
            holder.conventionBgImage = (ImageView) convertView.findViewById(R.id.conventionBgImage);
            holder.conventionBgImageBlack = (ImageView) convertView.findViewById(R.id.conventionBgImageBlack);
            holder.conventionName = (MeaRegularTextView) convertView.findViewById(R.id.conventionName);

            holder.conventionContentWrapper = (LinearLayout) convertView.findViewById(R.id.conventionContentWrapper);
            holder.conventionContent = (LinearLayout) convertView.findViewById(R.id.conventionContent);
            holder.calendarIcon = (ImageView) convertView.findViewById(R.id.calendarIcon);
            holder.conventionStartTime = (MeaRegularTextView) convertView.findViewById(R.id.conventionStartTime);
            holder.conventionEndTime = (MeaRegularTextView) convertView.findViewById(R.id.conventionEndTime);

            holder.locationIcon = (ImageView) convertView.findViewById(R.id.locationIcon);
            holder.conventionCity = (MeaRegularTextView) convertView.findViewById(R.id.conventionCity);
            holder.conventionCountry = (MeaRegularTextView) convertView.findViewById(R.id.conventionCountry);

            holder.listEntry = (LinearLayout) convertView.findViewById(R.id.conventionListEntry);
            holder.conventionWrapper = (LinearLayout) convertView.findViewById(R.id.conventionWrapper);
            holder.conventionPeriod = (MeaLightTextView) convertView.findViewById(R.id.conventionPeriod);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind so a recycled card always gets the shadow background.
        holder.listEntry.setBackgroundResource(R.drawable.shadow_item);

        // Saturation 0 removes all colour from the image. The else branch clears the filter, so a
        // card recycled from past mode does not stay grey after switching to upcoming.
        if (isGrey) {
            // greyscale
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.conventionBgImage.setColorFilter(filter);
        } else {
            holder.conventionBgImage.clearColorFilter();
        }

        // A missing feature image is stored as the text "null". Any other value is treated as a
        // path and appended to a fixed base address, with the event placeholder shown while
        // loading.
        if (!currentConvention.getFeature_image().equals("null")) {
            Glide.with(convertView.getContext()).load("https://convention-cms.example" + currentConvention.getFeature_image()).placeholder(R.drawable.event_placeholder).into(holder.conventionBgImage);
        } else {
            Glide.with(convertView.getContext()).load("null").placeholder(R.drawable.event_placeholder).into(holder.conventionBgImage);
        }

        mStartDate = currentConvention.getStart();
        mEndDate = currentConvention.getEnd();

        // When the start and end strings are identical, only the end date is shown. For example,
        // start "X" and end "X" hides the start label and shows just the end. The else branch sets
        // VISIBLE again because a recycled card may have had the start label hidden.
        if (mStartDate.equals(mEndDate)) {
            holder.conventionStartTime.setVisibility(View.GONE);
        } else {
            holder.conventionStartTime.setText(Format.convert(mStartDate, null, false, false, true));
            holder.conventionStartTime.setTextColor(mColors.getLighterFontColor());
            holder.conventionStartTime.setVisibility(View.VISIBLE);
        }

        holder.conventionEndTime.setText(Format.convert(mEndDate, null, false, false, true));
        holder.conventionEndTime.setTextColor(mColors.getLighterFontColor());

        holder.conventionContentWrapper.setBackgroundResource(R.drawable.rounded_corner_bottom);
        // SRC_ATOP paints the colour only where the rounded-corner drawable is opaque, so the tint
        // keeps the corner shape.
        holder.conventionContentWrapper.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

        holder.conventionBgImageBlack.setBackgroundResource(R.drawable.rounded_corner_top);

        holder.conventionPeriod.setTextColor(mColors.getCorporateBackgroundColor());
        holder.conventionPeriod.setBackgroundColor(mColors.getLighterBackgroundColor());

        holder.conventionName.setText(currentConvention.getName());

        holder.calendarIcon.setColorFilter(mColors.getLighterFontColor());


        // Set when either city or country has a value, and it controls the location icon. For
        // example, an empty city with country "France" hides the city, shows the country and shows
        // the icon.
        boolean locationIsSet = false;
        // A city counts as missing when it is the text "null" or empty. The country check below
        // follows the same rule.
        if (!currentConvention.getCity().equals("null") && !currentConvention.getCity().isEmpty()) {
            holder.conventionCity.setText(currentConvention.getCity());
            holder.conventionCity.setTextColor(mColors.getLighterFontColor());
            holder.conventionCity.setVisibility(View.VISIBLE);
            locationIsSet = true;
        } else {
            holder.conventionCity.setVisibility(View.GONE);
        }

        if (!currentConvention.getCountry().equals("null") && !currentConvention.getCountry().isEmpty()) {
            holder.conventionCountry.setText(currentConvention.getCountry());
            holder.conventionCountry.setTextColor(mColors.getLighterFontColor());
            holder.conventionCountry.setVisibility(View.VISIBLE);
            locationIsSet = true;
        } else {
            holder.conventionCountry.setVisibility(View.GONE);
        }

        if (locationIsSet) {
            holder.locationIcon.setColorFilter(mColors.getLighterFontColor());
            holder.locationIcon.setVisibility(View.VISIBLE);
        } else {
            holder.locationIcon.setVisibility(View.GONE);
        }


        // Each tap is handled according to the current state of the profile-sync flag in the
        // preferences.
        holder.listEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored first, because enteringConvention reads the current convention back from
                // the preferences.
                mGlobalPreferences.setCurrentConvention(String.valueOf(currentConvention.getId()));
                if(mGlobalPreferences.needProfileDbSync()) {
                    // The indicator is shown before the sync, which completes later through one of
                    // the two callbacks.
                    mConventionFragment.showFullScreenIndicator(null);
                    InternalUserSync.syncProfileWithDb(new InternalUserSync.InternalUserSyncCb() {
                        @Override
                        public void success() {
                            // On success the flag is cleared, so later taps go straight to
                            // enteringConvention.
                            mGlobalPreferences.setNeedProfileDBSync(false);
                            enteringConvention();
                        }
                        @Override
                        public void failed() {
                            // On failure the flag stays set, the indicator is hidden and the
                            // current convention is reset, so the next tap runs the sync again.
                            mGlobalPreferences.setNeedProfileDBSync(true);
                            mConventionFragment.hideFullScreenIndicator();
                            mGlobalPreferences.setCurrentConvention("");
                        }
                    });
                } else {
                    enteringConvention();
                }
            }
        });
        return convertView;
    }

    /**
     * When the current convention's configuration is synced, this hides the indicator, refreshes
     * the colours and replaces the screen with a dashboard marked FROM_CONVLIST. Otherwise it
     * shows the indicator, sends the configuration and config-version requests, and does not
     * navigate from this method.
     */
    private void enteringConvention(){
        if(mGlobalPreferences.isConventionConfigSync(mGlobalPreferences.getCurrentConventionString())){
            mConventionFragment.hideFullScreenIndicator();
            // The colours are refreshed before the dashboard fragment is created and shown.
            mColors.updateAll(); // Update convention colors
            MeaFragment fragment = new DashboardFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("FROM_CONVLIST", true);
            fragment.setArguments(bundle);
            ViewController.getInstance().changeFragment(fragment, false, false);
        } else {
            mConventionFragment.showFullScreenIndicator(null);
            NetworkController.getInstance().handleRequest(EEventType.getConfiguration);
            NetworkController.getInstance().handleRequest(EEventType.getConfigVersion);
        }
    }
}
