/*
 * Shows a convention's agenda as a list of events filtered by one selected day and one selected
 * track category, with a horizontal day bar and a popup menu of categories. Days come from the DAO
 * ordered by date, and categories come from a raw SQL join restricted to the user's groups; both
 * selections live in static fields, so they survive view recreation. onCreateView resets or keeps
 * the selection, onStart builds the views, and updateView redraws the bar, track button and list
 * whenever the selection changes. Network results, deep links and search text all feed back into
 * the same selection and the adapter's filter.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.BaseQueries;
import net.caldetra.mea.interfaces.IOnResume;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.interfaces.SearchNotifier;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.BlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.comparators.BlockCategoryComparator;
import net.caldetra.mea.view.adapter.EventListViewAdapter;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRelativeLayout;

/**
 * Listens for finished network tasks to reload offline data, and for search text to filter the
 * event adapter.
 */
public class ScheduleFragment extends MeaFragment implements NetworkControllerListener, SearchView.OnQueryTextListener {

	private static final String TAG = "ScheduleFragment";
	private ListView mEventList;
	private View mScheduleView;
	private ViewGroup mParentViewGroup;
	/**
	 * Static, so every instance shares it; it is only reset in onCreateView when not returning
	 * from event details.
	 */
	private static BlockCategory mSelectedCategory;
	private IOnResume iOnResume;
	private Dialog mTrackMenu;
	private RelativeLayout mTrackSelection;
	private EventListViewAdapter mEventAdapter;
	private List<Day> mDaysList;
	/**
	 * Static like the category; setBackFromEventDetailsTrue writes it before the fragment view is
	 * rebuilt.
	 */
	private static Day mSelectedDay;
	private List<MeaLightTextView> mDayItemContainer;
	private HorizontalScrollView mDaySelection;
	private final MeaUserManager mCurrentUserPreferences = MeaUserManager.getInstance();
	/**
	 * Static title, shared by all instances and shown by onStart through setTitle.
	 */
	private static String mName;
	/**
	 * Count of categories for the selected day, written by fillPopUpMenu; the track button is
	 * hidden unless it exceeds one.
	 */
	private int mCategorieCounter;

	/**
	 * When true, onCreateView keeps the static day and category instead of recomputing them;
	 * onResume and onDestroyView clear it.
	 */
	private static boolean mBackFromEventDetails = false;
	private static boolean mEventHasChanged = false;
	private RelativeLayout mErrorLayout;
	private TextView mErrorText;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		// init vars
		mDayItemContainer = new ArrayList<>();
		// Kept only as the parent passed to inflate calls, so inflated items get proper layout
		// params without being attached.
		mParentViewGroup = container;
		// The list must be loaded before initStartDayAndCategory, which indexes into it.
		mDaysList = getDaysList();
		// One dialog per view creation; its content is replaced by fillPopUpMenu on each
		// trackMenuControl call.
		mTrackMenu = new Dialog(mActivity);
		mTrackMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCategorieCounter = 0;

		// A fresh visit drops the old selection and derives it from the stored agenda day; a
		// return from details keeps it.
		if (!mBackFromEventDetails) {
			mSelectedDay = null;
			mSelectedCategory = null;
			initStartDayAndCategory();
		}

		// Reloads the days and checks that the kept day and category still exist, falling back to
		// defaults otherwise.
		if (mEventHasChanged) {
			refreshDayList();
		}

		// Not attached here; the framework attaches the returned view. Child views are looked up
		// later in onStart.
		mScheduleView = inflater.inflate(R.layout.schedule, container, false);
		mScheduleView.setBackgroundColor(mColors.getBackgroundColor());

		return mScheduleView;
	}

    @Override
	public void onStart() {
		Log.d(TAG, "onStart");

		mPiwikTracker.trackScreenView("agenda", null, mActivity.getApplicationContext());

		enableMenuButton();
		setTitle(mName);
		// Requires mScheduleView from onCreateView; everything below reads views out of it.
		mEventList = (ListView) mScheduleView.findViewById(R.id.eventList);

		mEventList.setBackgroundColor(mColors.getBackgroundColor());
		mEventList.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
		mEventList.setDividerHeight((int) (mActivity.getResources().getDimension(R.dimen.listDeviderHeight) ));

		enableSaveListViewPosition(mEventList);

		mErrorLayout = (RelativeLayout) mScheduleView.findViewById(R.id.errorLayout);
		mErrorText = (TextView) mScheduleView.findViewById(R.id.noEvent);
		mErrorText.setText(L.get("features//schedule//label//lbl_no_content"));
		mErrorText.setTextColor(mColors.getLighterFontColor());

		// get the list & fill it
		mEventAdapter = new EventListViewAdapter(R.layout.item_event, getFragmentManager());
		// Lets the adapter rerun this fragment's onResume, which reapplies any active search
		// filter.
		iOnResume = new IOnResume() {
			
			@Override
			public void callOnResume() {
				onResume();
				
			}
		};
		mEventAdapter.setOnResumeNotifier(iOnResume);

		mTrackSelection = (RelativeLayout) mScheduleView.findViewById(R.id.trackButtonLayout);
		mDaySelection = (HorizontalScrollView) mScheduleView.findViewById(R.id.daySelectionScrollView);

		// Must run before updateView: markDayInDaySelectionBar walks mDayItemContainer, which
		// dayMenuControl fills.
		dayMenuControl();
		updateView();
		// While searching both bars are hidden; on close the track bar returns only when there is
		// more than one category to choose from.
		enableSearchButtonTitlebar(this, null, new SearchNotifier() {
			@Override
			public void searchIsEnabled() {
				mTrackSelection.setVisibility(View.GONE);
				mDaySelection.setVisibility(View.GONE);
			}

			@Override
			public void searchIsDisabled() {
				if (mCategorieCounter > 1) {
					mTrackSelection.setVisibility(View.VISIBLE);
				}
				mDaySelection.setVisibility(View.VISIBLE);
			}
		});
		// Paired with removeNetworkListener in onDestroyView so a dead view is not updated.
		mNetworkController.addNetworkListener(this);
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		// Only on a return from event details with the search bar open: the search text is
		// reapplied to the adapter and both selection bars stay hidden.
		if (mBackFromEventDetails && getView().findViewById(R.id.searchButtonLayout).getVisibility() == View.VISIBLE) {
			Log.e(TAG, "check filtering");
			SearchView searchView =(SearchView) getView().findViewById(R.id.search_view);
			// The SearchView's inner text field has no public id, so it is looked up by the
			// framework resource name.
			int textViewId = searchView.getContext().getResources()
					.getIdentifier("android:id/search_src_text", null, null);
			final AutoCompleteTextView tv = (AutoCompleteTextView) searchView.findViewById(textViewId);
			if (!tv.toString().trim().isEmpty()) {
				mEventAdapter.getFilter().filter(tv.getText());
			}
			mTrackSelection.setVisibility(View.GONE);
			mDaySelection.setVisibility(View.GONE);
			// Cleared so later resumes skip this block until the next return from details.
			mBackFromEventDetails = false;
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		mNetworkController.removeNetworkListener(this);
		// Ensures the next onCreateView starts from the stored defaults rather than the kept
		// selection.
		mBackFromEventDetails = false;
		super.onDestroyView();
	}

	/**
	 * Called before returning to this fragment; with the flag set, onCreateView keeps this day and
	 * the current category.
	 */
	public static void setBackFromEventDetailsTrue(Day latestDay) {
		mBackFromEventDetails = true;
		mSelectedDay = latestDay;
	}

	/**
	 * Makes the next onCreateView reload the day list and revalidate the selection.
	 */
	public static void setEventHasChanged() {
		mEventHasChanged = true;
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
	 * The query is split on "/" and params[0] is ignored: "x/12" selects day 12, "x/12/3" selects
	 * day 12 and category 3. A value that fails to parse stays 0, and both branches set the flag
	 * so onCreateView keeps this selection. The result is true whatever the input.
	 */
	@Override
	public boolean initDeepLinkParams(String query) {
		String[] params = query.split("/");
		long dayID = 0;
		long categoryId = 0;
		mDaysList = getDaysList();

		if (params.length == 2) {
			try {
				dayID = Long.parseLong(params[1]);
			} catch (Exception e) {
				Log.w(TAG, "initDeepLinkParams - Can not parse long values.");
			}
			setDay(dayID);
			mBackFromEventDetails = true;

		} else if (params.length > 2) {
			try {
				dayID = Long.parseLong(params[1]);
				categoryId = Long.parseLong(params[2]);
			} catch (Exception e) {
				Log.w(TAG, "initDeepLinkParams - Can not parse long values.");
			}
			setStartDayAndCategory(dayID, categoryId);
			mBackFromEventDetails = true;
		}

		return true;
	}
	@Override
	public void onNetworkTaskFinished(EEventType type, Object... results) {
		if (mActivity != null) {
			if (!mActivity.isDestroyed()) {
				// The first result is treated as a String; "-1" means no new data, so nothing is
				// redrawn.
				String result = (String) results[0];

				if (type == EEventType.getOfflineData && !result.equals("-1")) {
					// With no selected day there is nothing to revalidate, but the view is still
					// redrawn below.
					if (mSelectedDay != null) {
						Log.e(TAG, "onNetworkTaskFinished refreshDayList");
						refreshDayList();
					}
					updateView();

				}
			}
		}
	}



	/********************************************************************
	 * private class methods
	 ********************************************************************/

	private void updateView() {
		Log.d(TAG, "updateView");
		// Runs first because it recounts categories and rebuilds the popup for the current day
		// before the list is filled.
		trackMenuControl();
		mErrorLayout.setVisibility(View.GONE);
		mScheduleView.findViewById(R.id.eventList).setVisibility(View.VISIBLE);


		markDayInDaySelectionBar(mSelectedDay);
		// filter the list by the day
		mEventAdapter.displayDayAndTrack(mSelectedDay, mSelectedCategory);
		mEventList.setAdapter(mEventAdapter);

		// on the first visit of the agenda move on to the next day that has events
		if (mGlobalPreferences.getAgendaFirstVisit()) {
			mGlobalPreferences.setAgendaFirstVisit(false, mGlobalPreferences.getCurrentConventionString());
			int counter = 0;
			while (mEventAdapter.getListSize() == 0 && counter < mDaysList.size()) {
				counter++;
				// update the selected day first, then mark it and refill the list
				if (mDaysList.size() > 1 && counter < mDaysList.size()) {
					setDay(mDaysList.get(counter).getId());
					trackMenuControl();
					markDayInDaySelectionBar(mSelectedDay);
					mCurrentUserPreferences.setAgendaDay(String.valueOf(counter));
					mEventAdapter.displayDayAndTrack(mSelectedDay, mSelectedCategory);
					mEventList.setAdapter(mEventAdapter);
				}
			}
			// no day with events found, fall back to the first day
			if (mEventAdapter.getListSize() == 0 && counter >= mDaysList.size() && mDaysList.size() > 1 && counter >= mDaysList.size()) {
				setDay(mDaysList.get(0).getId());
				trackMenuControl();
				markDayInDaySelectionBar(mSelectedDay);
				mCurrentUserPreferences.setAgendaDay(String.valueOf(0));
				mEventAdapter.displayDayAndTrack(mSelectedDay, mSelectedCategory);
				mEventList.setAdapter(mEventAdapter);
			}
		}

		// if no events found show that state in the scheduleView
		if (mEventAdapter.getListSize() == 0) {
			mScheduleView.findViewById(R.id.eventList).setVisibility(View.GONE);
			mErrorLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null day leaves every view as it is. The index from mDaysList fits mDayItemContainer
	 * because dayMenuControl adds one view per day in the same order.
	 */
	private void markDayInDaySelectionBar(Day day) {
		// mark the matching day, if not possible mark the first day
		if (day != null) {
			int indexOfDayToMark = getDayIndexByDay(day);

			int dayItemContainerSize = mDayItemContainer.size();

			boolean dayMarked = false;

			for (int IndexForViews = 0; IndexForViews < dayItemContainerSize; IndexForViews++) {
				MeaLightTextView currentDayView = mDayItemContainer.get(IndexForViews);
				// Every view is reset first so only the chosen one stays highlighted.
				currentDayView.setBackgroundResource(0);
				currentDayView.setTextColor(mColors.getCorporateLinkColor());

				if (IndexForViews == indexOfDayToMark) {
					currentDayView.setBackgroundResource(R.drawable.day_button_selected);
					currentDayView.getBackground().setColorFilter(mColors.getCorporateLinkColor(), android.graphics.PorterDuff.Mode.SRC_ATOP);
					currentDayView.setTextColor(mColors.getLighterBackgroundColor());
					dayMarked = true;
				}
			}

			// if no day to mark found mark the first day
			if (!dayMarked && dayItemContainerSize > 0) {
				MeaLightTextView currentDayView = mDayItemContainer.get(0);
				currentDayView.setBackgroundResource(R.drawable.day_button_selected);
				currentDayView.getBackground().setColorFilter(mColors.getCorporateLinkColor(), android.graphics.PorterDuff.Mode.SRC_ATOP);
				currentDayView.setTextColor(mColors.getLighterBackgroundColor());
			}
		}
	}

	/**
	 * Rebuilds the whole day bar from mDaysList; earlier views and text references are dropped
	 * first.
	 */
	private void dayMenuControl() {
		mDaySelection.setVisibility(View.VISIBLE);
		mDayItemContainer.clear();

		final LinearLayout dayContainer = (LinearLayout) mScheduleView.findViewById(R.id.dayContainer);
		dayContainer.removeAllViews();

		for (int IndexForDays = 0; IndexForDays < mDaysList.size(); IndexForDays++) {
			// get a new view with the item_day layout
			MeaRelativeLayout dayItem = (MeaRelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.item_day, mParentViewGroup, false);

			MeaLightTextView dayTextView = (MeaLightTextView) dayItem.findViewById(R.id.dayTextView);
			View divider = dayItem.findViewById(R.id.dayItemSeparator);

			final int dayIndex = IndexForDays;

			dayItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap stores the index as the agenda day and picks the first category of
					// that day after sorting with BlockCategoryComparator, or none if the day has
					// no categories.
					mSelectedDay = mDaysList.get(dayIndex);
					mCurrentUserPreferences.setAgendaDay(String.valueOf(dayIndex));
					List<BlockCategory> sortedTrackList = getCategoriesForDay(mSelectedDay);
					if (sortedTrackList.size() > 0) {
						Collections.sort(sortedTrackList, new BlockCategoryComparator());
						mSelectedCategory = sortedTrackList.get(0);
						Log.d(TAG, "mSelectedCategory: " + mSelectedCategory.getId());
					} else {
						mSelectedCategory = null;
					}
					updateView();
				}
			});

			/*
			 * parse the date from the day and cut it into pieces
			 */
			String monthName = "-";
			String dayName = "-";
			String dayNumber = "-";

			try {
				Date wholeDate;
				SimpleDateFormat inFormat;
				SimpleDateFormat outFormatDayNumber;
				SimpleDateFormat outFormatMonthName;
				SimpleDateFormat outFormatDayName;

				String input = mDaysList.get(IndexForDays).getDay_date();
				String dateFormatTarget = mGlobalPreferences.getDateFormat();

				// "DMY" parses with the German day format and prints the day number without a
				// leading zero; any other setting uses English and two digits.
				if (dateFormatTarget.equals("DMY")) {
					inFormat = Format.DAY_FORMAT_DE;
					outFormatDayNumber = Format.createSimpleDateFormat("d", Locale.GERMAN);
					outFormatMonthName = Format.createSimpleDateFormat("MMM", Locale.GERMAN);
					outFormatDayName = Format.createSimpleDateFormat("EEE", Locale.GERMAN);
				}
				else
				{
					inFormat = Format.DAY_FORMAT_EN;
					outFormatDayNumber = Format.createSimpleDateFormat("dd", Locale.ENGLISH);
					outFormatMonthName = Format.createSimpleDateFormat("MMM", Locale.ENGLISH);
					outFormatDayName = Format.createSimpleDateFormat("EEE", Locale.ENGLISH);
				}

				wholeDate = inFormat.parse(input);
				monthName = outFormatMonthName.format(wholeDate);
				dayName = outFormatDayName.format(wholeDate);
				dayNumber = outFormatDayNumber.format(wholeDate);

			} catch (Exception e) {

			}

			// sets the bold day name
			dayTextView.setText(Html.fromHtml("<b>" + dayName + "</b>" + "<br>" + monthName + " " + dayNumber));

			// and fill to the list
			mDayItemContainer.add(dayTextView);

			// don't add in last iteration a divider
			if (IndexForDays == mDaysList.size() - 1) {
				divider.setVisibility(View.GONE);
			}

			DisplayMetrics metrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			/*
			 * Decides, if the daySelection is wide enough, to show all days in the screen size or make it scrollable to the left when there are more than 5 days
			 */
			if(mDaysList.size() <= 5){
				LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(metrics.widthPixels / mDaysList.size(), LinearLayout.LayoutParams.MATCH_PARENT);
				dayContainer.addView(dayItem, param2);
			}else{
				LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(metrics.widthPixels / 5, LinearLayout.LayoutParams.MATCH_PARENT);
				dayContainer.addView(dayItem, param2);
			}
		}

		// A single day, or none, needs no chooser.
		if (mDaysList.size() <= 1) {
			mDaySelection.setVisibility(View.GONE);
		}
	}

	private void trackMenuControl() {

		// Without both a day and a category there is nothing to choose, so the button is hidden.
		if (mSelectedCategory != null && mSelectedDay != null) {

			/*
			 * Initializes the track button in the view to a state where it can be shown
			 */
			mTrackSelection.setVisibility(View.VISIBLE);
			mTrackSelection.setBackgroundColor(mColors.getLighterBackgroundColor());
			setBlockSelectionButtonText(mSelectedCategory);
			// Transparent window without dimming, so the menu looks anchored under the button.
			mTrackMenu.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mTrackMenu.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mTrackMenu.setCancelable(true);

			// initializes menu to fill with categories
			fillPopUpMenu();

			/*
			 * sets the position where the popupmenu appears. Under the titleBar (Schedule) and the track button itself
			 */
			WindowManager.LayoutParams dialogParams = mTrackMenu.getWindow().getAttributes();
			// Placed just below the title bar plus the track button, centred horizontally.
			dialogParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			dialogParams.y = (int) (mActivity.getResources().getDimension(R.dimen.titleBarHeight) + mActivity.getResources().getDimension(
					R.dimen.eventsListTrackButtonHeight));
			mTrackMenu.getWindow().setAttributes(dialogParams);

			mTrackSelection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mTrackMenu.show();
				}
			});

			ImageView dropDownArrow = (ImageView) mScheduleView.findViewById(R.id.dropDownArrow);

			dropDownArrow.setColorFilter(mColors.getCorporateLinkColor());

			// With one category or none the menu would offer no real choice.
			if (mCategorieCounter <= 1) {
				mTrackSelection.setVisibility(View.GONE);
			}
		} else {
			mTrackSelection.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one SQL string: categories joined to blocks on the given day, keeping blocks with no
	 * user group or with one of the user's groups. Example: groups 4 and 7 give "IN (4,7)". Rows
	 * come back unsorted, so callers sort them.
	 */
	private List<BlockCategory> getCategoriesForDay(Day day) {
		List<BlockCategory> categories = new ArrayList<BlockCategory>();

		Profile currentProfile = null;
		
		// Without login data there is no profile, so groups stays empty and only "0" is used
		// below.
		if(SessionController.getInstance().getLoginData() != null) currentProfile = SessionController.getInstance().getLoginData().getProfile();

		String bc = "BLOCK_CATEGORY";
		String bhc = "Block_have_BlockCategory";
		String b = "blocks";
		String bhg = "Block_have_UserGroup";

		List<String> groups = new ArrayList<String>();

		if(currentProfile != null) groups = new BaseQueries().getUserGroupsString();

		StringBuilder sb = new StringBuilder();

		// Keeps the IN list non-empty; only unrestricted blocks, or those linked to group 0, then
		// match.
		if (groups.size() == 0){
			groups.add("0");
		}
		for (int i = 0; i < groups.size(); i++) {
			sb.append(groups.get(i));
			if (i < groups.size()-1)
				sb.append(",");
		}
		// DISTINCT stops a category repeating once per matching block; the LEFT JOIN with IS NULL
		// keeps blocks that have no group link.
		final String select = 	"SELECT DISTINCT " + bc + "." + BlockCategoryDao.Properties.Id.columnName + "," + bc + "." + BlockCategoryDao.Properties.Name.columnName
				+ "," + bc + "." + BlockCategoryDao.Properties.Position.columnName +"," + bc + "." + BlockCategoryDao.Properties.Color.columnName
				+ " FROM " + bc
				+ " INNER JOIN " + bhc + " ON " + bc + "." + BlockCategoryDao.Properties.Id.columnName
				+ " = " + bhc  + "." + BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName + " INNER JOIN " + b 
					+ " ON " + bhc + "." + BlockHaveBlockCategoryDao.Properties.Block_id.columnName + " = " + b + "." + BlockDao.Properties.Id.columnName
					+ " AND " + BlockDao.Properties.Day_id.columnName + " = " + day.getId()
					+ " LEFT JOIN " + bhg + " ON " + b + "." + BlockDao.Properties.Id.columnName + " = " + bhg + "." + BlockHaveUserGroupDao.Properties.Block_id.columnName
					+ " WHERE (" + bhg + "." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL OR  " 
					+ bhg + "." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + sb.toString() + "))";

		final String[] args = new String[0];
		final Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);

		if (cursor.moveToFirst()) {
			do {
				// Columns are read by position in the SELECT order: id, name, position, color. The
				// current convention id is added to each.
				BlockCategory cat = new BlockCategory(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), mGlobalPreferences.getCurrentConventionLong());
				categories.add(cat);
			} while (cursor.moveToNext());
		}
		// The cursor is closed after the read, including when it had no rows.
		cursor.close();

		return categories;
	}

	/*
	 * FillPopUpMenu fills the popup menu with the different entries and controls the layout of it.
	 */
	private void fillPopUpMenu() {

		// Sorted so menu order matches the default pick elsewhere; the size becomes the counter
		// read by trackMenuControl and the search notifier.
		List<BlockCategory> sortedTrackList = getCategoriesForDay(mSelectedDay);
		Collections.sort(sortedTrackList, new BlockCategoryComparator());
		mCategorieCounter = sortedTrackList.size();

		// LayoutInflater to create a new layout out of the schedule_track_menu_item
		LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// creates a linear layout popupLayout as the parentLayout
		LinearLayout popupLayout = (LinearLayout) layoutInflater.inflate(R.layout.schedule_track_menu, mParentViewGroup, false);

		// creates childLayouts trackItem as much as numbers of tracks available
		for (int indexForTracks = 0; indexForTracks < mCategorieCounter; indexForTracks++) {
			RelativeLayout itemLayout = (RelativeLayout) layoutInflater.inflate(R.layout.schedule_track_menu_item, mParentViewGroup, false);
			itemLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
			View indicator = itemLayout.findViewById(R.id.indicator);
			TextView track = (TextView) itemLayout.findViewById(R.id.trackTextView);

			// A category with an empty color string shows no colored indicator; otherwise the
			// string goes to Color.parseColor.
			if (!sortedTrackList.get(indexForTracks).getColor().isEmpty()) {
				indicator.setVisibility(View.VISIBLE);
				indicator.getBackground().setColorFilter(Color.parseColor(sortedTrackList.get(indexForTracks).getColor()), android.graphics.PorterDuff.Mode.SRC_ATOP);
			} else {
				indicator.setVisibility(View.GONE);
			}

			View divider = itemLayout.findViewById(R.id.trackDivider);
			divider.setBackgroundColor(mColors.getSeparatorColor());

			track.setText(sortedTrackList.get(indexForTracks).getName());
			track.setTextColor(mColors.getFontColor());

			final int trackNumber = indexForTracks;

			// Only the text view reacts to taps; choosing sets the category, updates the button,
			// closes the dialog and redraws.
			track.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mSelectedCategory = sortedTrackList.get(trackNumber);
					setBlockSelectionButtonText(sortedTrackList.get(trackNumber));
					mTrackMenu.dismiss();
					updateView();
				}
			});

			// if last track in list do hide, the divider
			if (indexForTracks == mCategorieCounter - 1) {
				divider.setVisibility(View.GONE);
			}

			// add itemLayout to parentLayout
			((LinearLayout) popupLayout.findViewById(R.id.popupLayout)).addView(itemLayout);
		}
		/*
		 * set the fitting scrollView parameters to enable scrolling if the length of tracks is longer than the screen available.
		 */
		popupLayout.findViewById(R.id.scrollView).setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// add parentLayout as view to the popupCategorie menu
		mTrackMenu.setContentView(popupLayout);
	}

	private void setBlockSelectionButtonText(BlockCategory blockCategory) {
		TextView buttonText = (TextView) mScheduleView.findViewById(R.id.trackButton);
		buttonText.setText(blockCategory.getName());
		buttonText.setTextColor(mColors.getCorporateLinkColor());
	}

	/**
	 * Also assigns the field, so callers may ignore the return value. Only the current
	 * convention's days, ascending by date column.
	 */
	private List<Day> getDaysList() {
		mDaysList = mDaoSession.getDayDao().queryBuilder().where(DayDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionLong())).orderAsc(DayDao.Properties.Day_date).list();
		return mDaysList;
	}

	private void initStartDayAndCategory() {
		// get start day, category

		// get the user settings
		if (mDaysList.size() > 0) {
			// use the stored agenda day, fall back to the first day of the convention
			int defaultDay = Integer.parseInt(mCurrentUserPreferences.getAgendaDay());
			// The stored agenda day is an index; e.g. "3" with three days is out of range and the
			// first day is used instead.
			if (defaultDay >= 0 && defaultDay <= mDaysList.size() - 1) {
				try {
					mSelectedDay = mDaysList.get(defaultDay);
				} catch (Exception e) {
					mSelectedDay = mDaysList.get(0);
				}
			} else {
				mSelectedDay = mDaysList.get(0);
			}
		}

		// set a category when there are days
		if (mSelectedDay != null) {
			List<BlockCategory> sortedTrackList = getCategoriesForDay(mSelectedDay);
			if (sortedTrackList.size() > 0) {
				Collections.sort(sortedTrackList, new BlockCategoryComparator());
				mSelectedCategory = sortedTrackList.get(0);
			}
		}
	}

	private void setStartDayAndCategory(long dayID, long categoryID) {
		// get start day
		for (int i = 0; i < mDaysList.size(); i++) {
			if (mDaysList.get(i).getId() == dayID) {
				mSelectedDay = mDaysList.get(i);
				break;
			}
			mSelectedDay = mDaysList.get(0);
		}

		// get start category
		if (mSelectedDay != null) {
			List<BlockCategory> sortedTrackList = getCategoriesForDay(mSelectedDay);
			// The list is unsorted here; a non-matching entry sets the sorted default, and a later
			// match replaces it, so an unknown id ends on the default category.
			for (int i = 0; i < sortedTrackList.size(); i++) {
				if (sortedTrackList.get(i).getId() == categoryID) {
					mSelectedCategory = sortedTrackList.get(i);
					break;
				}
				setDefaultCategoryByDay();
			}
		}
	}

	private void setDay(long dayID) {
		// get start day
		for (int IndexForDays = 0; IndexForDays < mDaysList.size(); IndexForDays++) {
			if (mDaysList.get(IndexForDays).getId() == dayID) {
				mSelectedDay = mDaysList.get(IndexForDays);
				break;
			}
			mSelectedDay = mDaysList.get(0);
		}

		// get start category
		if (mSelectedDay != null && mSelectedCategory == null) {
			setDefaultCategoryByDay();
		}
	}

	private void setDefaultCategoryByDay() {
		// set a category when there are days
		if (mSelectedDay != null) {
			List<BlockCategory> sortedTrackList = getCategoriesForDay(mSelectedDay);
			if (sortedTrackList.size() > 0) {
				Collections.sort(sortedTrackList, new BlockCategoryComparator());
				mSelectedCategory = sortedTrackList.get(0);
			}
		}
	}

	/**
	 * Matches by id, not object identity, since days may be reloaded as new objects; -1 when
	 * absent.
	 */
	private int getDayIndexByDay(Day day) {
		for (int i = 0; i < mDaysList.size(); i++) {
			if (mDaysList.get(i).getId() == day.getId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The old list is cleared and replaced; the selection is then matched again by id against the
	 * fresh days and categories.
	 */
	private void refreshDayList() {
		mDaysList.clear();
		getDaysList();
		if (mSelectedDay != null && mSelectedCategory != null) {
			setStartDayAndCategory(mSelectedDay.getId(), mSelectedCategory.getId());
		} else {
			initStartDayAndCategory();
		}

	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView; filtering already happens as
		// the text changes.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// An empty string passed to the filter brings back the full list for the selected day and
		// category.
		if (newText.isEmpty()) {
			mEventAdapter.getFilter().filter("");
		} else {
			mEventAdapter.getFilter().filter(newText);
		}
		return false;
	}

}
