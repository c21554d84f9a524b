/*
 * Lets the user create a new custom event, or edit, save or delete an existing one, and stores it
 * through the greenDAO CustomEventDao. The constructor fixes the mode: CREATE starts blank, while
 * EDIT loads the event by id and takes its date as the default date. Each time onStart runs it
 * looks up and wires every view, builds the DateDialog from the Day rows that are not in the past,
 * and fills the fields at most once, guarded by mFieldInitialized. Button clicks copy the fields
 * into an event with updateEvent, check it with validInputs, write it and pop the back stack.
 * Meanwhile checkButtonClickable keeps the active button dimmed while the title is blank or the
 * date dialog is disabled.
 */
package net.caldetra.mea.view.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.customViews.DateDialog;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.TimeEdit;

public class CustomScheduleFragment extends MeaFragment{
	private static String sTag = "CustomScheduleFragment";
	
	/**
	 * Static, so a single name is shared by every instance of this fragment rather than held per
	 * instance.
	 */
	private static String mName;

	// Data Stuff
	private final CustomEventDao mDao = mDaoSession.getCustomEventDao();
	/**
	 * Passed on to MyScheduleFragment in onStart when the fragment was opened from the list.
	 */
	private final Day mSelectedDay;
	/**
	 * Fixed by the constructor that was used; it decides which button checkButtonClickable
	 * controls and which fields onStart fills.
	 */
	private final Mode mCurrentMode;
	/**
	 * Null in CREATE mode, which confirmLeaveClicked relies on to let the user leave without
	 * validation.
	 */
	private CustomEvent mCurrentEvent;
	private boolean mComingFromList = false;

	// UI Stuff
	private View mCustomScheduleLayout;
	private TimeEdit mTimeEditStart;
	private TimeEdit mTimeEditEnd;
	private EditText mEditTitle;
	private EditText mEditNote;
	private TextView mEditDate;
	private DateDialog mDateDialog;
	/**
	 * Kept in DAY_FORMAT form; defaultInputFields compares it with today's date in that same form.
	 */
	private String mDefaultDate;
	private MeaButton mCreateButton;
	private MeaButton mSaveButton;
	/**
	 * Set once the fields are filled, so that later onStart runs do not overwrite what the user
	 * has typed since then.
	 */
	private boolean mFieldInitialized = false;

	/**
	 * CREATE mode leaves mDefaultDate unset, so setDefaultDate must be called before onStart,
	 * because defaultInputFields calls compareTo on it.
	 */
	public CustomScheduleFragment(Day selectedDay) {
		mCurrentMode = Mode.CREATE;
		mSelectedDay = selectedDay;
	}
	
	/**
	 * EDIT mode loads the stored event right away and uses its date as the default date.
	 */
	public CustomScheduleFragment(long eventID, Day selectedDay) {
		mCurrentMode = Mode.EDIT;
		mCurrentEvent = mDaoSession.getCustomEventDao().load(eventID);
		mDefaultDate = mCurrentEvent.getDate();
		mSelectedDay = selectedDay;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(sTag, "OnCreateView");
        // Inflated with attachToRoot false; the fragment framework attaches the returned view
        // itself.
        mCustomScheduleLayout = inflater.inflate(R.layout.custom_schedule, container, false);
        mCustomScheduleLayout.setBackgroundColor(mColors.getBackgroundColor());
		return mCustomScheduleLayout;
	}
	
	@Override
	public void onResume() {
		disableMenuButton();
		// Panning keeps the focused field in view while the soft keyboard is open, instead of
		// resizing the layout.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Pairs with onResume, which disables the menu button.
		enableMenuButton();
		super.onPause();
	}

	@Override
	public void onStart() {
		Log.d(sTag, "OnStart");
        // Generic title; EDIT mode replaces it further down.
        setTitle(L.get("features//myplanner//navigation//nav_title_new_appointment"));
        View editButtons = mCustomScheduleLayout.findViewById(R.id.editButtons);
		
		// Init all elements of the Layout
        mTimeEditStart = new TimeEdit(mActivity, (TextView) mCustomScheduleLayout.findViewById(R.id.editStart), (RelativeLayout) mCustomScheduleLayout.findViewById(R.id.editStartLayout));
		mTimeEditStart.setTextColor(mColors.getFontColor());
        mTimeEditEnd = new TimeEdit(mActivity,(TextView) mCustomScheduleLayout.findViewById(R.id.editEnd),(RelativeLayout) mCustomScheduleLayout.findViewById(R.id.editEndLayout));
		mTimeEditEnd.setTextColor(mColors.getFontColor());
        mTimeEditEnd.setHintTextColor(mColors.getFontColor());
        mTimeEditEnd.setHint(L.get("features//myplanner//label//lbl_without_endtime"));
		mEditDate = (TextView) mCustomScheduleLayout.findViewById(R.id.editDate);
		mEditDate.setTextColor(mColors.getFontColor());
		
        TextView headerText = (TextView) mCustomScheduleLayout.findViewById(R.id.headerText);
        headerText.setText(L.get("features//myplanner//label//lbl_create_appointment"));
        headerText.setTextColor(mColors.getFontColor());

        mCreateButton = (MeaButton) mCustomScheduleLayout.findViewById(R.id.addEventButton);
        mCreateButton.setText(L.get("features//myplanner//button//btn_create"));
		// Builds a fresh event from the fields, so a click whose input fails validation leaves
		// nothing in the database.
		mCreateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomEvent newEvent = updateEvent(new CustomEvent());
					
				if (validInputs(newEvent)) {
					// Insert event into database and update the menu counter
					mDao.insert(newEvent);
					mActivity.getSupportFragmentManager().popBackStack();
					// Refreshed only after an insert, because only creating (or deleting) changes
					// the number of events.
					MainMenuFragment.getInstance().updateMenuCounter();
				}
			}
		});

        mSaveButton = (MeaButton) editButtons.findViewById(R.id.saveButton);
        mSaveButton.setText(L.get("generalui//button//btn_save"));
        mSaveButton.setTextColor(mColors.getBackgroundColor());
        mSaveButton.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
		mSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Writes the fields into mCurrentEvent in place even when validation then fails,
				// so confirmLeaveClicked later checks those changed values.
				mCurrentEvent = updateEvent(mCurrentEvent);
				
				if (validInputs(mCurrentEvent)) {
					// Store edited event into database
					mDao.insertOrReplace(mCurrentEvent);
					mActivity.getSupportFragmentManager().popBackStack();
				}
			}
		});
		
		MeaButton deleteButton = (MeaButton) editButtons.findViewById(R.id.deleteButton);
        deleteButton.setText(L.get("generalui//button//btn_delete"));
        deleteButton.setTextColor(mColors.getBackgroundColor());
        deleteButton.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteClick();
			}
		});

        RelativeLayout editDayLayout = (RelativeLayout) mCustomScheduleLayout.findViewById(R.id.editDayLayout);
        editDayLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		
		editDayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// mDateDialog is assigned further down in this same onStart, before any click can
				// reach this listener.
				mDateDialog.show();
			}
		});

		String now = Format.DAY_FORMAT.format(new Date());
		// Set up the drop down menu for the day selection
		List<Day> days = mDaoSession.getDayDao().queryBuilder().whereOr(DayDao.Properties.Day_date.notEq(now), DayDao.Properties.Day_date.notEq(mDefaultDate)).list();
		// Each Day_date is parsed as yyyy-MM-dd; a day whose date lies before currentDate is
		// removed from the list.
		for(int i = 0;i<days.size(); ++i){
			SimpleDateFormat format = Format.createSimpleDateFormat("yyyy-MM-dd");
			Calendar dayDate = Format.createCalendarInstance();
			Calendar currentDate = Format.createCalendarInstance();

			try {
				dayDate.setTime(format.parse(days.get(i).getDay_date()));
			} catch (ParseException ignored) { }
			if (dayDate.before(currentDate)){
				days.remove(days.get(i));
				// Removal shifts the next element down to index i, so i steps back to check it.
				// For example, with [A, B, C] and A in the past, A is removed, i goes to -1 and
				// then back to 0, which now holds B.
				--i;
			}
		}
		// With no usable day left, an event cannot get a date, so the create button is disabled
		// and half transparent.
		if (days.size() == 0){
			mCreateButton.setEnabled(false);
			mCreateButton.setAlpha(0.5f);
		}else{
			mCreateButton.setEnabled(true);
			mCreateButton.setAlpha(1f);
		}
		// Receives the filtered days and writes the chosen date into mEditDate;
		// checkButtonClickable reads its enabled() state.
		mDateDialog = new DateDialog(mActivity, days, mEditDate);

		mEditTitle = (EditText) mCustomScheduleLayout.findViewById(R.id.editTitle);

        String editTitleText = "<i>" + L.get("features//myplanner//label//lbl_placeholder_title") + "</i>";
        mEditTitle.setHint(Html.fromHtml(editTitleText));

		// Update the button's clickability whenever the title changes
		mEditTitle.addTextChangedListener(new TextWatcher() {
			// Both branches do the same thing, so every title change re-evaluates the button; the
			// check itself trims the text.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.toString().trim().equals("")){
					checkButtonClickable();
				}
				else {
					checkButtonClickable();
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});

		mEditNote = (EditText) mCustomScheduleLayout.findViewById(R.id.editNote);

        String editNoteText = "<i>" + L.get("features//myplanner//label//lbl_placeholder_note_content") + "</i>";
        mEditNote.setHint(Html.fromHtml(editNoteText));

        TextView dayTextView = (TextView) mCustomScheduleLayout.findViewById(R.id.dayTextView);
        dayTextView.setTextColor(mColors.getCorporateLinkColor());
        dayTextView.setText(L.get("features//myplanner//label//lbl_day"));

        TextView startTextView = (TextView) mCustomScheduleLayout.findViewById(R.id.startTextView);
        startTextView.setTextColor(mColors.getCorporateLinkColor());
        startTextView.setText(L.get("features//myplanner//label//lbl_start_time"));

        TextView endTextView = (TextView) mCustomScheduleLayout.findViewById(R.id.endTextView);
        endTextView.setTextColor(mColors.getCorporateLinkColor());
        endTextView.setText(L.get("features//myplanner//label//lbl_end_time"));

		View textInputsLayout = mCustomScheduleLayout.findViewById(R.id.textInputsLayout);
		textInputsLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));

		View dateWrapper = mCustomScheduleLayout.findViewById(R.id.dateWrapper);
		dateWrapper.setBackgroundColor(getContext().getResources().getColor(R.color.white));

		// In CREATE mode a cancel button leaves without asking; in EDIT mode the back button goes
		// through handleBackButton's confirmation instead.
		if (mCurrentMode.equals(Mode.CREATE)) {
            enableLeftMultiPurposeButton(L.get("generalui//button//btn_cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.getSupportFragmentManager().popBackStack();
                    // Hiding the keyboard uses the layout's window token, so that the keyboard
                    // does not stay open over the previous screen.
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mCustomScheduleLayout.getWindowToken(), 0);
                }
            });

        	// The first onStart puts the current time into the start field and, where allowed, the
        	// default date into the date field.
        	if (!mFieldInitialized){
				defaultInputFields();
			}
        } else {
			setTitle(L.get("features//myplanner//navigation//nav_title_appointment_details"));
			enableBackButton();
			mCreateButton.setVisibility(View.GONE);
			editButtons.setVisibility(View.VISIBLE);

			headerText.setVisibility(View.GONE);

			// The first onStart copies the stored event into the fields.
			if (!mFieldInitialized) {
				initInputFields();
			}
		}

		// coming from the list
		if (mComingFromList) {
			// Runs on every onStart while the flag is set, which setComingFromList controls.
			MyScheduleFragment.setBackFromEventDetailsTrue(mSelectedDay);
		}
		disableMenuButton();
		// Runs after the fields are filled, so the button state reflects the initial title and
		// date.
		checkButtonClickable();
		super.onStart();
	}
	
	@Override
	public String getName() {
		return mName;
	}
	
	@Override
	public void setName(String name) {
		mName = name;
	}

	public void setComingFromList(boolean comingFromList) {
		mComingFromList = comingFromList;
	}
	
	public void setDefaultDate(String defaultDate) {
		this.mDefaultDate = defaultDate;
	}

	/**
	 * The create button in CREATE mode, the save button in EDIT mode; it is clickable only with a
	 * non-blank trimmed title and an enabled date dialog.
	 */
	private void checkButtonClickable(){
		TextView button = mCreateButton;
		if (mCurrentMode == Mode.EDIT){
			button = mSaveButton;
		}

		boolean clickable = true;
		if (mEditTitle.getText().toString().trim().equals("")){
			clickable = false;
		}
		if (!mDateDialog.enabled()){
			clickable = false;
		}

		button.setClickable(clickable);

		// Only the background alpha changes, 255 for clickable and 100 for not, so the text keeps
		// full strength.
		if(clickable) {
			button.getBackground().setAlpha(255);
		}
		else {
			button.getBackground().setAlpha(100);
		}
	}

	/**
	 * Asks for confirmation first; only the yes button deletes mCurrentEvent, leaves the screen
	 * and refreshes the menu counter, while no just closes the dialog.
	 */
	private void deleteClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setTitle(L.get("generalui//alert//alerttitle//alert_title_advice"));

		builder.setPositiveButton(L.get("generalui//button//btn_yes"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mDao.delete(mCurrentEvent);
				mActivity.getSupportFragmentManager().popBackStack();
				MainMenuFragment.getInstance().updateMenuCounter();
			}
		});

		builder.setNegativeButton(L.get("generalui//button//btn_no"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		builder.setMessage(L.get("features//myplanner//alert//alertmessage//alert_msg_delete"));

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	// Confirm leaving dialog
	@Override
	protected void handleBackButton() {
		// OK goes on to confirmLeaveClicked; the back button only closes the dialog and keeps the
		// user on the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setTitle(L.get("generalui//alert//alerttitle//alert_title_advice"));

		builder.setPositiveButton(L.get("generalui//button//btn_ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				confirmLeaveClicked();
			}
		});

		builder.setNegativeButton(L.get("generalui//button//btn_back"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		// Display the custom alert dialog on interface
		builder.setMessage(L.get("features//myplanner//alert//alertmessage//alert_msg_confirm"));
		builder.show();
	}

	/**
	 * Checks mCurrentEvent as it stands, and does not read the fields again; in EDIT mode a
	 * failing check shows the error toast and the user stays on the screen.
	 */
	private void confirmLeaveClicked() {
		if (mCurrentEvent == null || validInputs(mCurrentEvent)) {
			super.handleBackButton();
		}
	}

	/**
	 * Changes the given event and returns the same object; the displayed date is turned back into
	 * DAY_FORMAT and the convention id comes from the global preferences.
	 */
	private CustomEvent updateEvent(CustomEvent event) {
		event.setTitle(mEditTitle.getText().toString());
		event.setDescription(mEditNote.getText().toString());
		event.setDate(convertInputFormat(mEditDate.getText().toString()));
		event.setStart(mTimeEditStart.getText());
		event.setEnd(mTimeEditEnd.getText());
		event.setConvention_id(mGlobalPreferences.getCurrentConventionLong());

		return event;
	}

	/**
	 * Gives true when the date is non-empty and the end time is not before the start time;
	 * otherwise it shows an error toast and gives false. Equal times pass. For example, start
	 * 10:00 and end 09:30 fail.
	 */
	private boolean validInputs(CustomEvent event) {
		boolean valid = false;

		SimpleDateFormat formatter = Format.createSimpleDateFormat("HH:mm");
		// The time pattern follows the 12/24-hour setting, and the 12-hour locale follows the
		// date-format setting, the same way defaultInputFields writes the time.
		if (!mGlobalPreferences.getTimeFormat().equals("24")) {
			formatter = Format.createSimpleDateFormat("h:mm a", mGlobalPreferences.getDateFormat().equals("DMY") ? Locale.GERMAN : Locale.ENGLISH);
		}
		Calendar start = Format.createCalendarInstance();
		Calendar end = Format.createCalendarInstance();

		try {
			start.setTime(formatter.parse(event.getStart()));
			end.setTime(formatter.parse(event.getEnd()));
		} catch (ParseException ignored) { }
		
		// An empty date is what convertInputFormat returns when it cannot parse the displayed
		// text.
		if (event.getDate() == null || event.getDate().equals("") || end.before(start)) {
			// Notify the user that one or more parameters are missing or invalid
			Toast.makeText(mActivity, L.get("generalui//alert//alerttitle//alert_title_error"), Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}

		return valid;
	}
	
	/**
	 * Dates are stored in DAY_FORMAT and converted with Format.convertDayFormat for display, the
	 * reverse of convertInputFormat.
	 */
	private void initInputFields() {
		mEditTitle.setText(mCurrentEvent.getTitle());
		mEditNote.setText(mCurrentEvent.getDescription());
		mTimeEditStart.setText(mCurrentEvent.getStart());
		mTimeEditEnd.setText(mCurrentEvent.getEnd());
		mEditDate.setText(Format.convertDayFormat(mCurrentEvent.getDate()));
		mEditDate.setTextColor(mColors.getFontColor());
		mFieldInitialized = true;
	}

	/**
	 * Turns the displayed date back into the DAY_FORMAT form used for the Day query and for the
	 * default-date comparison.
	 */
	private String convertInputFormat(String date) {
		Date d = new Date();
		try {
			// read as Format.convertDayFormat wrote it: the English form unless the event's format is DMY
			d = (mGlobalPreferences.getDateFormat().equals("DMY") ? Format.DATE_FORMAT : Format.DATE_FORMAT_EN).parse(date);
		} catch (ParseException ignored) {
			// no date that can be read: validInputs refuses the empty date
			return "";
		}
        return Format.DAY_FORMAT.format(d);
	}
	
	/**
	 * The four cases combine the date-format setting, which picks the locale, with the time-format
	 * setting, which picks the 24-hour or h:mm a pattern.
	 */
	private void defaultInputFields() {
		Date d = new Date();
		SimpleDateFormat simpleDateFormat;

		if (mGlobalPreferences.getDateFormat().equals("DMY")) {
			if (mGlobalPreferences.getTimeFormat().equals("24")) {
				simpleDateFormat = Format.createSimpleDateFormat("HH:mm", Locale.GERMAN);
			} else{
				simpleDateFormat = Format.createSimpleDateFormat("h:mm a", Locale.GERMAN);
			}
		} else {
			if (mGlobalPreferences.getTimeFormat().equals("24")) {
				simpleDateFormat = Format.createSimpleDateFormat("HH:mm", Locale.ENGLISH);
			} else {
				simpleDateFormat = Format.createSimpleDateFormat("h:mm a", Locale.ENGLISH);
			}
		}

		mTimeEditStart.setText(simpleDateFormat.format(d));

		String today = Format.DAY_FORMAT.format(d);
		// Plain string comparison: the date field is filled only when the default date sorts
		// strictly after today; otherwise it keeps whatever text it already has.
		if (mDefaultDate.compareTo(today) > 0){
			mEditDate.setText(Format.convertDayFormat(this.mDefaultDate));
		}

		mFieldInitialized = true;
	}

	/**
	 * Picked by the constructor that is used: CREATE for the Day-only one, EDIT for the one given
	 * an event id.
	 */
	public enum Mode {
		CREATE, EDIT
	}
}
