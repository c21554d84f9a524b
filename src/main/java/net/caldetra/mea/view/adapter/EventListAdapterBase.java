/*
 * Renders EventData rows for an Android list, inflating a row only when no recycled view is
 * offered and caching its child views in a ViewHolder stored as the row's tag. Subclasses must
 * fill mEventDataList and mLayoutResourceId before getView runs. The Filter replaces
 * mEventDataList with search results from AgendaQueries and keeps the pre-search list in
 * mCachedList, so a blank query brings it back. While mSearchString is non-empty, getView also
 * shows per-day date headers and the parent block's event name. After each filter pass the list is
 * refreshed and an optional IOnResume notifier is called.
 */
package net.caldetra.mea.view.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.AgendaQueries;
import net.caldetra.mea.interfaces.IOnResume;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategory;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaLinearLayout;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.CustomScheduleFragment;
import net.caldetra.mea.view.fragments.EventDetailsFragment;

public abstract class EventListAdapterBase extends BaseAdapter implements Filterable {

    protected GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    protected MeaColor mColors = MeaColor.getInstance();
    protected List<EventData> mEventDataList;
    protected int mLayoutResourceId;
    protected FragmentManager mFragmentManager;
    /**
     * Optional; publishResults checks it for null before calling it.
     */
    private IOnResume mNotifier;
    /**
     * Written by the filter on each pass; an empty value means no search is active, which hides
     * the date headers and parent names in getView.
     */
    protected String mSearchString = "";
    /**
     * Snapshot of the unfiltered list, taken only when it is empty and cleared when a blank query
     * restores it, so each new search session snapshots the list as it then stands.
     */
    private List<EventData> mCachedList = new ArrayList<>();
    /**
     * Localized "from" label with its placeholder replaced by nothing, plus a newline, so rows
     * without an end time show the label above the start time.
     */
    protected String mTimeFrom = Utils.replaceInFormat(L.get("features//events//label//lbl_time_from"), "").trim() + "\n";

    public void setOnResumeNotifier(IOnResume onResumeNotifier){
        mNotifier = onResumeNotifier;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The planner flag is only ever set to true here, for custom events or when both the block
        // and its event are marked for the planner; a flag already true stays true.
        final EventData currentEventData = mEventDataList.get(position);
        if(currentEventData.mIsCustomEvent || (currentEventData.mBlock.getInPlaner() && currentEventData.mEvent.getIsInPlanner())){
            currentEventData.mIsInPlaner = true;
        }
        ViewHolder viewHolder;
        // A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run once per
        // inflated row, not once per bind.
        if (convertView == null) {

            LayoutInflater inflater = Controller.getInstance().getCurrentActivity().getLayoutInflater();
            convertView = inflater.inflate(mLayoutResourceId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.searchLabelDate = (TextView) convertView.findViewById(R.id.searchLabelDate);
            viewHolder.isInPlannerIndicator = convertView.findViewById(R.id.inPlannerIndicator);
            viewHolder.timeStart = (MeaRegularTextView) convertView.findViewById(R.id.timeStart);
            viewHolder.timeDivider = (MeaRegularTextView) convertView.findViewById(R.id.timeDivider);
            viewHolder.timeEnd = (MeaRegularTextView) convertView.findViewById(R.id.timeEnd);
            viewHolder.noEnd = (MeaRegularTextView) convertView.findViewById(R.id.startEnd);
            viewHolder.parentName = (MeaRegularTextView) convertView.findViewById(R.id.parentName);
            viewHolder.room = (MeaRegularTextView) convertView.findViewById(R.id.room);
            viewHolder.eventName = (MeaRegularTextView) convertView.findViewById(R.id.eventName);
            viewHolder.speakers = (MeaRegularTextView) convertView.findViewById(R.id.speaker);
            viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrowIcon);
            viewHolder.eventListEntry = (MeaLinearLayout) convertView.findViewById(R.id.eventListEntryLayout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (mSearchString != null && !mSearchString.isEmpty()){
            // A header appears on the first row and wherever the day date changes from the row
            // above; rows dated A, A, B get headers on rows 0 and 2, so results are expected
            // grouped by day.
            if(position == 0 || !currentEventData.mDay.getDay_date().equals(mEventDataList.get(position - 1).mDay.getDay_date())){
                viewHolder.searchLabelDate.setVisibility(View.VISIBLE);
                viewHolder.searchLabelDate.setText(getDateFormated(currentEventData.mDay.getDay_date()));
                viewHolder.searchLabelDate.setBackgroundColor(mColors.getCorporateBackgroundColor());
                viewHolder.searchLabelDate.setTextColor(mColors.getCorporateContrastColor());
            } else {
                viewHolder.searchLabelDate.setVisibility(View.GONE);
            }
            // The parent id is compared with the literal text "null"; any other value is parsed as
            // a Long and loaded through BlockDao to show that block's event name.
            if(!currentEventData.mBlock.getParent_id().equals("null")) {
                Block block = DatabaseController.getDaoSession().getBlockDao().load(Long.valueOf(currentEventData.mBlock.getParent_id()));
                viewHolder.parentName.setText(block.getEvent().getName());
                viewHolder.parentName.setTextColor(mColors.getLighterFontColor());
                viewHolder.parentName.setVisibility(View.VISIBLE);
            } else {
                viewHolder.parentName.setVisibility(View.GONE);
            }
        } else {
            // Every visibility is set in both branches because a recycled row may still carry the
            // state of the row it showed before.
            viewHolder.searchLabelDate.setVisibility(View.GONE);
            viewHolder.parentName.setVisibility(View.GONE);
        }


        if(currentEventData.mIsInPlaner) {
            viewHolder.isInPlannerIndicator.setBackgroundColor(mColors.getCorporateLinkColor());
            viewHolder.isInPlannerIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.isInPlannerIndicator.setVisibility(View.GONE);
        }
        // Without an end time a single view shows the "from" label and start time; otherwise the
        // start, divider and end views are shown and noEnd is hidden.
        if (!Utils.hasContent(currentEventData.mEndTime)){
            viewHolder.timeStart.setVisibility(View.GONE);
            viewHolder.timeDivider.setVisibility(View.GONE);
            viewHolder.timeEnd.setVisibility(View.GONE);
            viewHolder.noEnd.setVisibility(View.VISIBLE);
            viewHolder.noEnd.setTextColor(mColors.getCorporateLinkColor());
            viewHolder.noEnd.setText(mTimeFrom + Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));
        } else {
            viewHolder.noEnd.setVisibility(View.GONE);
            viewHolder.timeStart.setVisibility(View.VISIBLE);
            viewHolder.timeStart.setText(Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));
            viewHolder.timeStart.setTextColor(mColors.getCorporateLinkColor());
            viewHolder.timeDivider.setVisibility(View.VISIBLE);
            viewHolder.timeDivider.setTextColor(mColors.getCorporateLinkColor());
            viewHolder.timeEnd.setVisibility(View.VISIBLE);
            viewHolder.timeEnd.setTextColor(mColors.getCorporateLinkColor());
            viewHolder.timeEnd.setText(Format.convert(currentEventData.mEndTime, Format.eDateTimeFormats.time));
        }

        if(Utils.hasContent(currentEventData.mRoom)) {
            viewHolder.room.setVisibility(View.VISIBLE);
            viewHolder.room.setText(currentEventData.mRoom);
            viewHolder.room.setTextColor(mColors.getLighterFontColor());
        } else {
            viewHolder.room.setVisibility(View.GONE);
        }

        /* set name */
        viewHolder.eventName.setText(currentEventData.mEvent.getName());
        viewHolder.eventName.setTextColor(mColors.getFontColor());

        if(Utils.hasContent(currentEventData.mSpeakers)) {
            viewHolder.speakers.setVisibility(View.VISIBLE);
            viewHolder.speakers.setText(currentEventData.mSpeakers);
            viewHolder.speakers.setTextColor(mColors.getLighterFontColor());
        } else {
            viewHolder.speakers.setVisibility(View.GONE);
        }

        /* show/hide arrow button */
        final View current = convertView;
        // The detail flag is a string compared with "1"; only such rows get the arrow, the press
        // color change and a navigating click handler.
        if(currentEventData.mEvent.getHasDetail().equals("1")) {
            viewHolder.arrowIcon.setVisibility(View.VISIBLE);
            viewHolder.arrowIcon.setColorFilter(mColors.getCorporateLinkColor());
            viewHolder.eventListEntry.enableColorChange();
            // Custom events open CustomScheduleFragment for the event and its day; other events
            // hide the keyboard and open EventDetailsFragment with the event id and block id.
            if(currentEventData.mIsCustomEvent){
                viewHolder.eventListEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomScheduleFragment fragment = new CustomScheduleFragment(currentEventData.mEvent.getId(), currentEventData.mDay);
                        fragment.setComingFromList(true);
                        ViewController.getInstance().changeFragment(fragment, true, false);
                    }
                });

            } else {
                viewHolder.eventListEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.hideKeyboard(current, Controller.getInstance().getCurrentActivity());
                        EventDetailsFragment eventDetailFragment = new EventDetailsFragment(currentEventData.mEvent.getId(), currentEventData.mBlock.getId());
                        // Goes through an overridable hook so subclasses can change how the
                        // details fragment is marked.
                        setComingFromListAttribute(eventDetailFragment);
                        ViewController.getInstance().changeFragment(eventDetailFragment, true, true);
                    }
                });
            }

        } else {
            // INVISIBLE keeps the arrow's space in the layout, so rows with and without details
            // stay aligned.
            viewHolder.arrowIcon.setVisibility(View.INVISIBLE);
            // An empty listener replaces any handler left on a recycled row from an entry that had
            // details.
            viewHolder.eventListEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        LinearLayout categoryContainer = (LinearLayout) viewHolder.eventListEntry.findViewById(R.id.categoryLayout);
        // Cleared on every bind because a recycled row still holds the category tags of its
        // previous entry.
        categoryContainer.removeAllViews();
        int catSize = currentEventData.mBlock.getHaveBlockCategory().size();
        //If Categories exist
        if(catSize > 0){
            categoryContainer.setVisibility(View.VISIBLE);
            for(int i = 0;i < catSize;i++ ){
                BlockHaveBlockCategory cat = currentEventData.mBlock.getHaveBlockCategory().get(i);
                MeaRegularTextView categoryTag = new MeaRegularTextView(Controller.getInstance().getCurrentActivity());
                // The category color string is parsed with Color.parseColor and used for both the
                // tag's text and its background.
                int mCatColor = Color.parseColor(cat.getBlockCategory().getColor());//Hex Code of Category
                // mutate() gives this tag its own drawable state, so setting color and alpha does
                // not change other views that load the same drawable.
                GradientDrawable bgShape = (GradientDrawable)Controller.getInstance().getCurrentActivity().getResources().getDrawable(R.drawable.rounded_corner_category_tag).mutate();
                bgShape.setColor(mCatColor);//Give color
                // Alpha 51 of 255 is 20%, so the background is a faint tint of the text color.
                bgShape.setAlpha(51);//20% Alpha
                categoryTag.setText(cat.getBlockCategory().getName());//Category name
                categoryTag.setTextColor(mCatColor);//Font Color
                categoryTag.setTextSize(11);//Font Size is 11sp
                categoryTag.setTypeface(Typeface.DEFAULT_BOLD);//Bold
                // setBackground exists from API 16; older devices use setBackgroundDrawable
                // instead.
                if (Build.VERSION.SDK_INT >= 16)
                {
                    categoryTag.setBackground(bgShape);
                }
                else
                {
                    //noinspection deprecation - this needs to stay because its only for api < 16
                    categoryTag.setBackgroundDrawable(bgShape);
                }
                categoryTag.setPadding((int) Utils.convertDpToPixel(10),0,(int) Utils.convertDpToPixel(10),(int) Utils.convertDpToPixel(1));//set padding
                categoryTag.setMaxLines(1);//only show one line
                categoryTag.setEllipsize(TextUtils.TruncateAt.END);//add ellipsize at the end
                categoryTag.setSingleLine(true);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // With wrap-content width, weight 1 shares any leftover row width equally among
                // the tags.
                lp.weight = 1;
                // On API 17 and above every tag but the first gets a 5dp start margin and every
                // tag but the last a 5dp end margin; with three tags the first has only an end
                // margin, the middle both and the last only a start margin, leaving 10dp between
                // neighbors.
                if(i != 0){
                    //Some old APIs do not have Method setMarginStart()and setMarginEnd(), so you should called setMargins() method instead
                    if (Build.VERSION.SDK_INT >= 17) {
                        lp.setMarginStart((int)Utils.convertDpToPixel(5));
                    } else {
                        lp.setMargins((int) Utils.convertDpToPixel(5), 0, 0, 0);
                    }
                }
                if(i != (currentEventData.mBlock.getHaveBlockCategory().size()-1)){
                  if(Build.VERSION.SDK_INT >= 17){
                      lp.setMarginEnd((int)Utils.convertDpToPixel(5));
                  } else {
                      lp.setMargins(0,0,(int)Utils.convertDpToPixel(5),0);
                  }
                }
                categoryTag.setLayoutParams(lp);
                categoryContainer.addView(categoryTag);
            }
        } else {
            categoryContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Default marks the details fragment as opened from a list; subclasses may override this.
     */
    protected void setComingFromListAttribute(EventDetailsFragment eventDetailFragment){
        eventDetailFragment.setComingFromListTrue();
    }



    /**
     * Holds a row's child views so a recycled row can be rebound without searching its hierarchy
     * again.
     */
    static class ViewHolder {
        TextView searchLabelDate;
        MeaRegularTextView timeStart;
        MeaRegularTextView timeDivider;
        MeaRegularTextView timeEnd;
        MeaRegularTextView noEnd;
        MeaRegularTextView parentName;
        MeaRegularTextView eventName;
        MeaRegularTextView speakers;
        MeaRegularTextView room;
        ImageView arrowIcon;
        MeaLinearLayout eventListEntry;
        View isInPlannerIndicator;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call, but all of them read and write the adapter's
        // shared fields.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<EventData> result = new ArrayList<>();

                // Snapshot is taken only once per search session, before the first results replace
                // mEventDataList.
                if (mCachedList.isEmpty()) {
                    mCachedList.addAll(mEventDataList);
                }

                // A query that is non-empty after trimming is passed untrimmed to AgendaQueries; a
                // blank one restores the snapshot and empties it for the next session.
                if (constraint.toString().trim().length() != 0) {
                    result = AgendaQueries.getInstance().getFilteredEventList(constraint.toString());
                } else {
                    result.clear();
                    result.addAll(mCachedList);
                    mCachedList.clear();
                }

                FilterResults results = new FilterResults();
                results.values = result;
                // Stores the untrimmed text, so a whitespace-only query still counts as a search
                // in getView.
                mSearchString = String.valueOf(constraint);

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list reference is swapped for the results; mCachedList keeps the earlier
                // list for restoring.
                mEventDataList = (List<EventData>) results.values;
                notifyDataSetChanged();
                if(mNotifier != null)
                    mNotifier.callOnResume();
            }
        };
    }

    /**
     * With the "DMY" preference it parses with DAY_FORMAT_DE and prints German names with an
     * unpadded day; otherwise it uses DAY_FORMAT_EN and English names with a two-digit day. In
     * English, a Monday the 5th of March becomes "Monday - 05. Mar".
     */
    public String getDateFormated(String date) {
        SimpleDateFormat inFormat;
        SimpleDateFormat outFormatDayNumber;
        SimpleDateFormat outFormatMonthName;
        SimpleDateFormat outFormatDayName;
        if (mGlobalPreferences.getDateFormat().equals("DMY")){
            inFormat = Format.DAY_FORMAT_DE;
            outFormatDayNumber = Format.createSimpleDateFormat("d", Locale.GERMAN);
            outFormatMonthName = Format.createSimpleDateFormat("MMM", Locale.GERMAN);
            outFormatDayName = Format.createSimpleDateFormat("EEEE", Locale.GERMAN);
        } else {
            inFormat = Format.DAY_FORMAT_EN;
            outFormatDayNumber = Format.createSimpleDateFormat("dd", Locale.ENGLISH);
            outFormatMonthName = Format.createSimpleDateFormat("MMM", Locale.ENGLISH);
            outFormatDayName = Format.createSimpleDateFormat("EEEE", Locale.ENGLISH);
        }
        Date wholeDate = null;
        try {
            wholeDate = inFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String monthName = outFormatMonthName.format(wholeDate);
        String dayName = outFormatDayName.format(wholeDate);
        String dayNumber = outFormatDayNumber.format(wholeDate);

        return dayName + " - " + dayNumber + ". " + monthName;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mEventDataList != null ? mEventDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // getView reads mEventDataList directly by position instead of going through getItem.
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }
}
