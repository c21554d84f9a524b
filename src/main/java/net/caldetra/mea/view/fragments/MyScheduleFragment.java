/*
 * Shows the user's planner for the current convention: a horizontal bar of day buttons built from
 * the stored Day rows, the list of planned events for the selected day, and an add-event button.
 * onCreateView loads the days and picks the day to show. onStart builds the bar, list and buttons
 * and registers with NetworkController and MeaUpdateManager. Network and update callbacks then
 * reload or redraw through updateView, which highlights the day, refreshes the adapter and
 * re-evaluates the add button. The selected day, the back-from-details flag and the name are
 * static, so they are shared across instances and outlive one view. setBackFromEventDetailsTrue
 * pins a day until onDestroyView clears the flag.
 */
package net.caldetra.mea.view.fragments;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.manager.MeaUpdateManager;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.ScheduleExporter;
import net.caldetra.mea.view.adapter.MyScheduleListViewAdapter;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRelativeLayout;

public class MyScheduleFragment extends MeaFragment implements NetworkControllerListener {

    // Constant Variables
    private static final String TAG = "MyScheduleFragment";

    // private MeaButton Variables
    private MeaButton mCreateButton;

    // private HorizontalScrollView Variables
    private HorizontalScrollView mDaySelection;

    // private ListView Variables
    private ListView mEventList;

    // private ViewGroup Variables
    private ViewGroup mParentViewGroup;

    // private List Variables
    private List<MeaLightTextView> mDayItemContainer;
    /**
     * Days of the current convention in ascending date order; its indices match the order of views
     * in mDayItemContainer and the index stored as the planner day.
     */
    private List<Day> mDaysList;

    // private Boolean Variables
    private boolean mChooseDateAfterCurrentTime;
    /**
     * While true, onCreateView and enableOwnDates keep mSelectedDay as set by
     * setBackFromEventDetailsTrue instead of resetting it from the stored planner day index.
     */
    private static boolean mBackFromEventDetails = false;

    // private String Variables
    private static String mName;

    // private Day POJO Variables
    private static Day mSelectedDay;

    // private MyScheduleListViewAdapter Variables
    private MyScheduleListViewAdapter mEventAdapter;

    // private MeaUserManager Variables
    private final MeaUserManager mCurrentUserPreferences = MeaUserManager.getInstance();

    // private UpdateListener Variables
    private MeaUpdateManager.UpdateListener mUpdateListener = new MeaUpdateManager.UpdateListener() {

        // A finished configuration update can change whether appointments are allowed, so the add
        // button is re-evaluated before the redraw.
        @Override
        public void updateFinished(EEventType type, String data) {
            if (type == EEventType.getConfiguration) {
                enableOwnDates();
            }
            updateView();
        }

        @Override
        public void updateStarted(EEventType type) {
            if (type == EEventType.getConfiguration) {
                enableOwnDates();
            }
            updateView();
        }
    };

    // private MeaUpdateManager Variables
    private MeaUpdateManager mUpdateManager;

    // private FragmentManager Variables
    private FragmentManager mFragmentManager;

    /**
     * Configuration or offline data can change the day rows, so the list is reloaded first;
     * dayMenuControl and enableOwnDates both read mDaysList and depend on that order.
     */
    @Override
    public void onNetworkTaskFinished(EEventType type, Object... params) {
        super.onNetworkTaskFinished(type, params);

        if (type == EEventType.getConfiguration || type == EEventType.getOfflineData) {
            mDaysList = getDaysList();
            dayMenuControl();
            enableOwnDates();
            updateView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Sets Variables to pass to Adapter later on.
        mParentViewGroup = container;
        // A fresh list for each view; dayMenuControl fills it with one text view per day, in
        // mDaysList order.
        mDayItemContainer = new ArrayList<>();
        mFragmentManager = getFragmentManager();

        mDaysList = getDaysList();

        // Finds Date to display
        if ((!mBackFromEventDetails) && (mDaysList.size() != 0)) {
            // The stored index is a string parsed with Integer.parseInt, which throws on
            // non-numeric text; an out-of-range value falls back to the first day, e.g. a stored
            // "4" with three days gives index 0.
            int defaultDay = Integer.parseInt(mCurrentUserPreferences.getPlannerDay());
            if ((defaultDay < 0) || (defaultDay > mDaysList.size() - 1)) {
                defaultDay = 0;
            }
            mSelectedDay = mDaysList.get(defaultDay);
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.my_schedule, container, false);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        // Paired with removeNetworkListener in onDestroyView, so callbacks reach only a fragment
        // that has a view.
        NetworkController.getInstance().addNetworkListener(this);

        mPiwikTracker.trackScreenView("my-planner-list", null, mActivity.getApplicationContext());
        configureMyScheduleLayout();
        enableMenuButton();
        setTitle(mName);
        // The right toolbar button hands the planner to ScheduleExporter, which sends it by email.
        enableRightMultiPurposeButton(L.get("generalui//button//btn_send"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScheduleExporter exporter = new ScheduleExporter(mActivity);
                exporter.sendEmail();
            }
        });

        // Find Add Event Button & implement onClickListener depending if it is enabled in Config Table.
        mCreateButton = (MeaButton) getView().findViewById(R.id.addEventButton);
        // Must follow the lookup of mCreateButton, because enableOwnDates changes its visibility,
        // text and click handler.
        enableOwnDates();

        // Get event list
        mEventList = (ListView) getView().findViewById(R.id.eventList);
        mEventList.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
        mEventList.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));

        // Created here, before the updateView call below; callbacks that call updateView rely on
        // this adapter and on mEventList.
        mEventAdapter = new MyScheduleListViewAdapter(R.layout.item_event, mFragmentManager);

        mDaySelection = (HorizontalScrollView) getView().findViewById(R.id.daySelectionScrollView);

        // Builds the day bar before updateView, since markDayInDaySelectionBar highlights views
        // taken from mDayItemContainer.
        dayMenuControl();

        // Check if at least one Block is saved to planner.
        int scheduleEntrySize = (int) mDaoSession.getBlockDao()
                .queryBuilder()
                .where(BlockDao.Properties.InPlaner.eq(true))
                .count();

		/*
         * if no block is in the planner and no custom event exists,
		 * show the placeholder text and disable the left button.
		 */
        if ((scheduleEntrySize < 1) && mDaoSession.getCustomEventDao()
                .queryBuilder()
                .where(CustomEventDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                .list()
                .isEmpty()) {

            // Nothing is in the planner, hide list and disable left button
            mEventList.setVisibility(View.GONE);
            // The placeholder shows only when no block is flagged InPlaner and the current
            // convention has no custom event; otherwise the list stays visible.
            disableLeftMultiPurposeButton();

            MeaLightTextView noScheduleTextView = (MeaLightTextView) getView().findViewById(R.id.noScheduleTextView);
            noScheduleTextView.setTextColor(mColors.getLighterFontColor());
            noScheduleTextView.setText(L.get("features//myplanner//label//lbl_placeholder"));
            noScheduleTextView.setVisibility(View.VISIBLE);
        }

        // The update manager reports version-check progress through mUpdateListener, whose
        // callbacks redraw this view.
        mUpdateManager = MeaUpdateManager.getInstance(mUpdateListener);
        mUpdateManager.checkVersions();
        updateView();

        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();
        // Re-checks the add button on every resume, so it hides if the selected day is in the past
        // by now.
        enableOwnDates();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        NetworkController.getInstance().removeNetworkListener(this);

        // The update listener is removed and the field nulled, so the removal runs only once.
        if (mUpdateListener != null && mUpdateManager != null) {
            mUpdateManager.removeListener(mUpdateListener);
            mUpdateListener = null;
        }
        super.onDestroyView();
        // Cleared after teardown, so the next view creation falls back to the stored planner day
        // index.
        mBackFromEventDetails = false;
    }

    /**
     * Called from outside to set the day the planner shows when reopened; that day overrides the
     * stored index until onDestroyView resets the flag.
     */
    public static void setBackFromEventDetailsTrue(Day latestDay) {
        mBackFromEventDetails = true;
        mSelectedDay = latestDay;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    // Methods/Functions

    /*
     * Changes Add Event Button Visibility depending on its setting in Database. And checks if the selected day is in the past or future. Hides Button if the selected day is in past.
     */
    private void enableOwnDates() {
        // Repeats the default selection from onCreateView on every call. A tap in the day bar
        // stores its index before redrawing, so this recomputation picks the same day the user
        // tapped.
        if ((!mBackFromEventDetails) && (mDaysList.size() > 0)) {
            int defaultDay = Integer.parseInt(mCurrentUserPreferences.getPlannerDay());
            if ((defaultDay < 0) || (defaultDay > mDaysList.size() - 1)) {
                defaultDay = 0;
            }
            mSelectedDay = mDaysList.get(defaultDay);
        }

        // mSelectedDay stays null when no day was ever available, and with no day there is nothing
        // to add an event to.
        if (mSelectedDay == null) {
            mCreateButton.setVisibility(View.GONE);
            return;
        }

        String chooseDayDate = mSelectedDay.getDay_date();
        DateFormat simpleDateFormat = Format.createSimpleDateFormat("yyyy-MM-dd");
        // Today at midnight; the parsed day date also lands on midnight. A day dated today is then
        // not before it and counts as upcoming, while yesterday's date is before it and counts as
        // past.
        Calendar currentDate = Format.createCalendarInstance();
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        Calendar chooseDayDateConverted = Format.createCalendarInstance();

        // If parsing fails, the calendar keeps whatever time Format.createCalendarInstance gave
        // it, and the comparison below uses that time.
        try {
            chooseDayDateConverted.setTime(simpleDateFormat.parse(chooseDayDate));
        } catch (ParseException e) {
        }

        if (chooseDayDateConverted.before(currentDate)) {
            mChooseDateAfterCurrentTime = false;
        } else {
            mChooseDateAfterCurrentTime = true;
        }

        // The button needs both the appointment setting from configuration and a selected day that
        // is today or later; otherwise it is hidden.
        if ((mGlobalPreferences.isPlannerAppointmentEnabled()) && (mChooseDateAfterCurrentTime)) {
            mCreateButton.setTextColor(mColors.getBackgroundColor());
            mCreateButton.getBackground()
                    .setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            mCreateButton.setText(L.get("features//myplanner//button//btn_create"));
            mCreateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new fragment for the day selected at tap time, not at the
                    // time the listener was set.
                    CustomScheduleFragment fragment = new CustomScheduleFragment(mSelectedDay);
                    fragment.setDefaultDate(mSelectedDay.getDay_date());
                    fragment.setComingFromList(true);
                    mViewController.changeFragment(fragment, true, true, false);
                }
            });
            mCreateButton.setVisibility(View.VISIBLE);
        } else {
            mCreateButton.setVisibility(View.GONE);
        }

    }

    /*
     * Calls Display My Schedule on Day Function on current selected Day and changes Adapter to list display updated list.
     */
    private void updateView() {
        Log.d(TAG, "updateView");
        // markDayInDaySelectionBar also calls enableOwnDates, so every redraw refreshes the add
        // button as well as the highlight.
        markDayInDaySelectionBar(mSelectedDay);
        mEventAdapter.displayMyScheduleOnDay(mSelectedDay);
        mEventList.setAdapter(mEventAdapter);
    }

    /**
     * Rebuilds the day bar from mDaysList. Clearing both the view list and the container keeps
     * view positions equal to list indices, which markDayInDaySelectionBar relies on.
     */
    private void dayMenuControl() {
        // Make day menu visible
        mDaySelection.setVisibility(View.VISIBLE);

        // Clears all old entries.
        mDayItemContainer.clear();

        LinearLayout dayContainer = (LinearLayout) getView().findViewById(R.id.dayContainer);
        dayContainer.removeAllViews();

        for (int IndexForDays = 0; IndexForDays < mDaysList.size(); IndexForDays++) {

            // A final copy of the loop index for the click listener; the listener later reads the
            // day at this index from the current mDaysList.
            final int dayIndex = IndexForDays;

            // Inflates day menu on bottom of planner fragment.
            final MeaRelativeLayout dayItem = (MeaRelativeLayout) mActivity.getLayoutInflater()
                    .inflate(R.layout.item_day, mParentViewGroup, false);

            final MeaLightTextView dayTextView = (MeaLightTextView) dayItem.findViewById(R.id.dayTextView);
            final View divider = dayItem.findViewById(R.id.dayItemSeparator);

            // Sets PlannerDay according to what was clicked.
            dayItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is stored as a string, the same form onCreateView and
                    // enableOwnDates parse back with Integer.parseInt.
                    mSelectedDay = mDaysList.get(dayIndex);
                    mCurrentUserPreferences.setPlannerDay(String.valueOf(dayIndex));
                    updateView();
                }
            });

            // Choose correct parser depending on the dd.mm.yyyy or mm.dd.yyyy setting.
            String dayStringA = "-";
            // The "-" placeholders stay in place for any exception while parsing or formatting, so
            // one bad date shows dashes instead of stopping the loop.
            String dayStringB = "-";
            String dayStringC = "-";

            try {
                java.text.SimpleDateFormat targetDayFormat, monthFormat, dayFormat, defaultDayFormat;

                String dayOutputDate = mDaysList.get(IndexForDays)
                        .getDay_date();
                String dateFormatTarget = mGlobalPreferences.getDateFormat();

                // "DMY" selects German-locale formats with an unpadded day, e.g. "5"; any other
                // setting uses English with a two-digit day, e.g. "05".
                if (dateFormatTarget.equals("DMY")) {
                    defaultDayFormat = Format.DAY_FORMAT_DE;
                    targetDayFormat = Format.createSimpleDateFormat("d", Locale.GERMAN);
                    monthFormat = Format.createSimpleDateFormat("MMM", Locale.GERMAN);
                    dayFormat = Format.createSimpleDateFormat("EEE", Locale.GERMAN);
                } else {
                    defaultDayFormat = Format.DAY_FORMAT_EN;
                    targetDayFormat = Format.createSimpleDateFormat("dd", Locale.ENGLISH);
                    monthFormat = Format.createSimpleDateFormat("MMM", Locale.ENGLISH);
                    dayFormat = Format.createSimpleDateFormat("EEE", Locale.ENGLISH);
                }

                java.util.Date dayDate = defaultDayFormat.parse(dayOutputDate);
                dayStringA = monthFormat.format(dayDate);
                dayStringB = dayFormat.format(dayDate);
                dayStringC = targetDayFormat.format(dayDate);

            } catch (Exception e) {
                // Do nothing, continuing loop with initiated "-"
            }

            // Produces the weekday in bold on the first line and the month followed by the day of
            // month on the second.
            StringBuilder builder = new StringBuilder();
            builder.append("<strong>")
                    .append(dayStringB)
                    .append("</strong>")
                    .append("<br>")
                    .append(dayStringA)
                    .append(" ")
                    .append(dayStringC);

            dayTextView.setText(Html.fromHtml(builder.toString()));

            Log.d(TAG, dayTextView.toString());
            // Adds each textView of day to list
            mDayItemContainer.add(dayTextView);

            // Hide the divider after the last day
            if (IndexForDays == mDaysList.size() - 1) {
                // The last day gets no separator, so dividers appear only between days.
                divider.setVisibility(View.GONE);
            }

            // get display size.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Inflate Days to Container dependent on screen size;
            if (mDaysList.size() <= 5) {
                // Up to five days share the screen width equally, e.g. 1080 px with three days
                // gives 360 px each. With more than five days each gets a fifth (216 px) and the
                // scroll view scrolls. The loop runs only when the list is non-empty, so the
                // division never sees zero.
                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(displayMetrics.widthPixels / mDaysList.size(), ViewGroup.LayoutParams.MATCH_PARENT);
                dayContainer.addView(dayItem, param2);
            } else {
                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 5, ViewGroup.LayoutParams.MATCH_PARENT);
                dayContainer.addView(dayItem, param2);
            }
        }

        // With zero or one day the bar offers no choice, so the visibility set at the start is
        // reverted.
        if (mDaysList.size() <= 1) {
            mDaySelection.setVisibility(View.GONE);
        }
    }

    /*
     * Marks the day in the dayMenu on the bottom. Marks day that has been previously selected by user or the first in the list.
     */
    private void markDayInDaySelectionBar(Day day) {
        // A null day skips everything, including the enableOwnDates call at the end.
        if (day != null) {
            // Define indexOf chosen day.
            int indexOfDayToMark = mDaysList.indexOf(day);

            int dayItemContainerSize = mDayItemContainer.size();
            // define view where day is found.
            MeaLightTextView currentDayView;
            boolean dayMarked = false;
            // loop through Views.
            for (int IndexForViews = 0; IndexForViews < dayItemContainerSize; IndexForViews++) {

                // Set current View we're at.
                currentDayView = mDayItemContainer.get(IndexForViews);

                // reset day
                currentDayView.setBackgroundResource(0);
                // Every view is first reset to the unselected look, so at most one day stays
                // highlighted after the loop.
                currentDayView.setTextColor(mColors.getCorporateLinkColor());

                // if index of the equals that of the day given it will be set
                // to true.
                if (IndexForViews == indexOfDayToMark) {
                    currentDayView.setBackgroundResource(R.drawable.day_button_selected);
                    currentDayView.getBackground()
                            .setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                    currentDayView.setTextColor(mColors.getLighterBackgroundColor());
                    dayMarked = true;
                }
            }

            // if day not found, select first day in the item container
            if (!dayMarked && (dayItemContainerSize > 0)) {
                // Highlights the first day when the given day was not found; mSelectedDay itself
                // is left unchanged here.
                currentDayView = mDayItemContainer.get(0);
                currentDayView.setBackgroundResource(R.drawable.day_button_selected);
                currentDayView.getBackground()
                        .setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                currentDayView.setTextColor(mColors.getLighterBackgroundColor());
            }

            // Runs last, after the highlight, and may reset mSelectedDay from the stored index
            // while the back flag is false.
            enableOwnDates();
        }
    }

    // get day entries from Database
    private List<Day> getDaysList() {
        // Filters by the current convention and sorts by the date column; the result is assigned
        // to mDaysList and also returned.
        mDaysList = mDaoSession.getDayDao()
                .queryBuilder()
                .where(DayDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                .orderAsc(DayDao.Properties.Day_date)
                .list();
        return mDaysList;
    }

    // read custom event days from db, check if existing and add them to mDaysList
    private void addCustomEventDays() {
        // Reads each distinct date from the whole CUSTOM_EVENT table and turns it into a Day that
        // carries only a date; the cursor is closed after the loop.
        String sql = "SELECT DISTINCT " + CustomEventDao.Properties.Date.columnName + " FROM CUSTOM_EVENT";
        Cursor cursor = mDaoSession.getDatabase()
                .rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                Day day = new Day();
                day.setDay_date(cursor.getString(0));
                insertDistinct(day);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Compares days by date string only, so a date already present is skipped. New days get id -1
     * and are appended at the end, not in sorted order.
     */
    private void insertDistinct(Day day) {
        for (Day comparedDay : mDaysList) {
            if (comparedDay.getDay_date()
                    .equals(day.getDay_date())) {
                return;
            }
        }
        // initialize day id with -1
        day.setId((long) -1);
        mDaysList.add(day);
    }

    /**
     * Applies the theme colors to the background and the divider above the day bar; it needs the
     * view, so it runs from onStart.
     */
    private void configureMyScheduleLayout() {
        getView().findViewById(R.id.myScheduleLayout)
                .setBackgroundColor(mColors.getBackgroundColor());

        getView().findViewById(R.id.dayToolbarDivider)
                .setBackgroundColor(mColors.getSeparatorColor());
    }
}
