/*
 * Backs a list view of conventions in which upcoming conventions come first and past ones follow.
 * refreshData builds that single list, records the index where the past section starts, and picks
 * singular or plural section labels. getView binds each row through a cached ViewHolder: it shows
 * a section label on the first row of each section, turns past-convention images grey with a
 * zero-saturation filter, and fills in dates and location. Tapping a row stores that convention as
 * current in GlobalPreferences and may first sync the profile. enteringConvention then either
 * opens the dashboard or requests the configuration over the network.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.profile.InternalUserSync;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.MeaFragment;

public class ConventionListAdapter extends BaseAdapter {

    private static final String TAG = "ConventionListAdapter";
    private GlobalPreferences mGlobalPreferences;
    private Activity mActivity;
    private int mLayoutResourceId;
    private List<Convention> mConventionList;
    private ConventionFragment mConventionFragment;
    private LayoutInflater mInflater;
    private MeaColor mColors;
    private ColorMatrixColorFilter mFilter;

    /**
     * Holds the last position passed to getView, so it follows row binding order, not the user's
     * selection.
     */
    private int mCurrentPos;
    /**
     * mStartDate and mEndDate are scratch values that each getView call overwrites for the row
     * being bound.
     */
    private String mStartDate;
    /**
     * True when there are no upcoming conventions, so the list holds only past ones and no
     * separator line is drawn above the past label.
     */
    private boolean mNoDivider = false;
    private String mEndDate;
    /**
     * Index of the first past convention, which equals the number of upcoming ones; when there are
     * no past conventions it equals the list size and matches no row.
     */
    private int mPastDividerPosition = 0;
    private String mUpcomingEventLabel = "";
    private String mPastEventLabel = "";

    /**
     * Example: 3 upcoming and 2 past conventions give a divider of 3, a list of 5, and plural
     * labels for both sections; 1 upcoming and 1 past give a divider of 1 and singular labels.
     */
    public void refreshData(){
        Log.b(TAG,"refreshData");
        mConventionList = ConventionQueries.getInstance().getUpcomingConventions();
        mPastDividerPosition = mConventionList.size();
        // With no upcoming conventions the divider stays 0, so position 0 is both the first row
        // and the start of the past section.
        if(mPastDividerPosition == 0) {
            mConventionList = ConventionQueries.getInstance().getPastConventions();
            mNoDivider = true;
        }else{
            mNoDivider = false;
            // Past conventions are appended after the upcoming ones, so every index at or beyond
            // the divider is a past convention.
            mConventionList.addAll(ConventionQueries.getInstance().getPastConventions());
        }

        if(mPastDividerPosition > 1){
            mUpcomingEventLabel = L.get("features//multievent//label//lbl_upcoming_events");
        }else{
            mUpcomingEventLabel = L.get("features//multievent//label//lbl_upcoming_event");
        }

        // The size minus the divider is the number of past conventions; 0 or 1 selects the
        // singular label.
        if(mConventionList.size() - mPastDividerPosition > 1){
            mPastEventLabel = L.get("features//multievent//label//lbl_past_events");
        }else{
            mPastEventLabel = L.get("features//multievent//label//lbl_past_event");
        }

        notifyDataSetChanged();
    }

    private void setCurrentPos(int position){
        mCurrentPos = position;
    };

    public int getCurrentPos(){
        return mCurrentPos;
    }

    /**
     * Caches a row's child views and is stored as the row view's tag, so findViewById runs once
     * per inflated row and not on every bind.
     */
    static class ViewHolder {
        ImageView conventionBgImage;
        MeaRegularTextView conventionName;
        LinearLayout conventionContent;
        ImageView calendarIcon;
        MeaRegularTextView conventionStartTime;
        MeaRegularTextView conventionEndTime;
        ImageView locationIcon;
        MeaRegularTextView conventionCity;
        MeaRegularTextView conventionCountry;
        LinearLayout conventionWrapper;
        MeaLightTextView conventionPeriod;
        LinearLayout listEntry;
        View conventionDivider;
    }

    /**
     * The list is loaded at the end, once the inflater, colors and filter are set.
     */
    public ConventionListAdapter(Activity activity, int layResId, ConventionFragment convFrag) {
        Log.b(TAG, "ConventionListAdapter Constructor");

        mLayoutResourceId = layResId;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        mConventionFragment = convFrag;
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 removes all color, so images drawn with mFilter appear greyscale; one
        // filter instance is shared by all rows.
        matrix.setSaturation(0.0F);
        mFilter = new ColorMatrixColorFilter(matrix);

        refreshData();
    }

    @Override
    public int getCount() {
        return (mConventionList != null) ? mConventionList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Row data is read straight from mConventionList inside getView and is not exposed through
        // getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // recycle the already inflated view if possible
        View v = convertView;

        setCurrentPos(position);

        // views object holder, used to reduce the call to findViewById()
        final ViewHolder holder;

        final Convention currentConvention = mConventionList.get(position);

        if (convertView == null) {
            // attachToRoot is false because the list view adds the returned row itself.
            v = mInflater.inflate(mLayoutResourceId, parent, false);

            v.setBackgroundColor(mColors.getLighterBackgroundColor());

            holder = new ViewHolder();
            holder.conventionBgImage = (ImageView) v.findViewById(R.id.conventionBgImage);
            holder.conventionName = (MeaRegularTextView) v.findViewById(R.id.conventionName);
            holder.conventionContent = (LinearLayout) v.findViewById(R.id.conventionContent);
            holder.calendarIcon = (ImageView) v.findViewById(R.id.calendarIcon);
            holder.conventionStartTime = (MeaRegularTextView) v.findViewById(R.id.conventionStartTime);
            holder.conventionEndTime = (MeaRegularTextView) v.findViewById(R.id.conventionEndTime);
            holder.locationIcon = (ImageView) v.findViewById(R.id.locationIcon);
            holder.conventionCity = (MeaRegularTextView) v.findViewById(R.id.conventionCity);
            holder.conventionCountry = (MeaRegularTextView) v.findViewById(R.id.conventionCountry);
            holder.listEntry = (LinearLayout) v.findViewById(R.id.conventionListEntry);
            holder.conventionWrapper = (LinearLayout) v.findViewById(R.id.conventionWrapper);
            holder.conventionPeriod = (MeaLightTextView) v.findViewById(R.id.conventionPeriod);
            holder.conventionDivider = v.findViewById(R.id.conventionDivider);

            // Gives the content wrapper the same light background as the row itself.
            v.findViewById(R.id.conventionContentWrapper).setBackgroundColor(mColors.getLighterBackgroundColor());
            v.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so every field set below must
            // be reset explicitly or it keeps the previous row's state.
            holder = (ViewHolder) convertView.getTag();
        }

        // creating a Calendar Instance which is a day before to display the upcoming/past conventions divider label exactly
        Calendar selDayCal = Format.createCalendarInstance();
        // selDayCal becomes yesterday at the current time of day. Example: a convention ending
        // today parses to today at midnight, which is after yesterday-now, so it counts as
        // upcoming; one that ended yesterday parses to yesterday at midnight, which is not after,
        // so it counts as past.
        selDayCal.set(Calendar.DATE, Format.createCalendarInstance().get(Calendar.DATE) - 1);

        final DateFormat dateFormat = Format.createSimpleDateFormat("yyyy-MM-dd");
        Calendar endDateCal = Format.createCalendarInstance();

        try {
            // If the end date does not parse, endDateCal keeps the current time, which is after
            // selDayCal, so the row is labelled as upcoming.
            endDateCal.setTime(dateFormat.parse(currentConvention.getEnd()));
        } catch (ParseException e) {
            // fail silently
        }

        // The stored text "null" marks a convention without a feature image; otherwise the stored
        // path is appended to the server host to form the image address.
        if (!currentConvention.getFeature_image().equals("null")) {
            Glide
                    .with(v.getContext())
                    .load("https://conventions-cms.example" + currentConvention.getFeature_image())
                    .placeholder(R.drawable.event_placeholder)
                    .dontAnimate()
                    .into(holder.conventionBgImage);
        } else {
            Glide
                    .with(v.getContext())
                    .load("null")
                    .placeholder(R.drawable.event_placeholder)
                    .dontAnimate()
                    .into(holder.conventionBgImage);
        }

        // past event image ui options
        holder.conventionDivider.setVisibility(View.GONE);
        // Only the first row of each section shows a label. Which label it shows depends on the
        // end-date test below, not on the position.
        if (position == 0 || position == mPastDividerPosition) {
            // showing label for upcoming/past events

            holder.conventionPeriod.setVisibility(View.VISIBLE);
            // The filter is cleared first because a recycled row may still carry the greyscale
            // filter from a past convention.
            holder.conventionBgImage.setColorFilter(null);
            if (endDateCal.after(selDayCal)) {
                holder.conventionPeriod.setText(mUpcomingEventLabel);
            } else {
                // The separator line appears above the past label only when upcoming rows sit
                // above it.
                if(mNoDivider) {
                    holder.conventionDivider.setVisibility(View.GONE);
                }else {
                    holder.conventionDivider.setVisibility(View.VISIBLE);
                    holder.conventionDivider.setBackgroundColor(mColors.getSeparatorColor());
                }
                holder.conventionPeriod.setText(mPastEventLabel);
                holder.conventionBgImage.setColorFilter(mFilter);
            }
        } else {
            // hide upcoming/past events label
            holder.conventionPeriod.setVisibility(View.GONE);

            // Both branches set the filter so that recycled rows switch correctly between
            // greyscale (past) and full color (upcoming).
            if (position >= mPastDividerPosition) {
                holder.conventionBgImage.setColorFilter(mFilter);
            } else {
                holder.conventionBgImage.setColorFilter(null);
            }
        }

        // show the date time only if its different from the end date
        mStartDate = currentConvention.getStart();
        mEndDate = currentConvention.getEnd();

        // A single-day convention shows only its end date; a multi-day one shows both its start
        // and end dates.
        if (mStartDate.equals(mEndDate)) {
            holder.conventionStartTime.setVisibility(View.GONE);
        } else {
            holder.conventionStartTime.setText(Format.convert(mStartDate, null, false, false, true));
            holder.conventionStartTime.setTextColor(mColors.getLighterFontColor());
            holder.conventionStartTime.setVisibility(View.VISIBLE);
        }

        holder.conventionEndTime.setText(Format.convert(mEndDate, null, false, false, true));
        holder.conventionEndTime.setTextColor(mColors.getLighterFontColor());
        holder.conventionPeriod.setTextColor(mColors.getCorporateBackgroundColor());
        holder.conventionName.setText(currentConvention.getName());
        holder.calendarIcon.setColorFilter(mColors.getLighterFontColor());

        // The location icon is shown if either the city or the country has text, and hidden only
        // when both are missing.
        boolean showLocationIcon = false;
        // Both the literal text "null" and an empty string count as no city; the country check
        // below works the same way.
        if (!currentConvention.getCity().equals("null") && !currentConvention.getCity().isEmpty()) {
            holder.conventionCity.setText(currentConvention.getCity());
            holder.conventionCity.setTextColor(mColors.getLighterFontColor());
            holder.conventionCity.setVisibility(View.VISIBLE);
            showLocationIcon = true;
        } else {
            holder.conventionCity.setVisibility(View.GONE);
        }

        if (!currentConvention.getCountry().equals("null") && !currentConvention.getCountry().isEmpty()) {
            holder.conventionCountry.setText(currentConvention.getCountry());
            holder.conventionCountry.setTextColor(mColors.getLighterFontColor());
            holder.conventionCountry.setVisibility(View.VISIBLE);
            showLocationIcon = true;
        } else {
            holder.conventionCountry.setVisibility(View.GONE);
        }

        if(showLocationIcon) {
            holder.locationIcon.setColorFilter(mColors.getLighterFontColor());
            holder.locationIcon.setVisibility(View.VISIBLE);
        } else {
            holder.locationIcon.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so that it captures this row's convention and not
        // the one the recycled view showed before.
        holder.listEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The convention is stored before any sync starts; the failure callback resets it
                // to an empty string, so a failed sync leaves no convention selected.
                mGlobalPreferences.setCurrentConvention(String.valueOf(currentConvention.getId()));

                // When a profile sync is pending, a full-screen indicator stays up while it runs.
                // Success clears the pending flag and enters the convention; failure keeps the
                // flag set, hides the indicator and stays on the list.
                if(mGlobalPreferences.needProfileDbSync()) {
                    mConventionFragment.showFullScreenIndicator(null);

                    InternalUserSync.syncProfileWithDb(new InternalUserSync.InternalUserSyncCb() {
                        @Override
                        public void success() {
                            mGlobalPreferences.setNeedProfileDBSync(false);
                            enteringConvention();
                        }

                        @Override
                        public void failed() {
                            mGlobalPreferences.setNeedProfileDBSync(true);
                            mConventionFragment.hideFullScreenIndicator();
                            mGlobalPreferences.setCurrentConvention("");
                        }
                    });
                }else {
                    enteringConvention();
                }
            }
        });

        return v;
    }

    /**
     * Reads the convention that the click handler just stored. If its configuration is already
     * synced, it hides the indicator, refreshes the colors and switches to the dashboard, marking
     * it as opened from this list. Otherwise it flags user data for sync, shows the indicator and
     * issues the configuration request followed by the config-version request; this branch does
     * not navigate.
     */
    private void enteringConvention(){
        if(mGlobalPreferences.isConventionConfigSync(mGlobalPreferences.getCurrentConventionString())){ //entering a convention which needs no configTable sync
            mConventionFragment.hideFullScreenIndicator();
            mColors.updateAll();
            MeaFragment fragment = new DashboardFragment();
            Bundle args = new Bundle();
            args.putBoolean("FROM_CONVLIST", true);
            fragment.setArguments(args);

            ViewController.getInstance().changeFragment(fragment, false, false);
        } else { //entering a convention and there is a need to sync the configTable
            GlobalPreferences.getInstance().setUserDataSync();
            mConventionFragment.showFullScreenIndicator(null);
            NetworkController.getInstance().handleRequest(EEventType.getConfiguration);
            NetworkController.getInstance().handleRequest(EEventType.getConfigVersion);
        }
    }
}
