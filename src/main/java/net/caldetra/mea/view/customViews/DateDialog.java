/*
 * Builds an alert dialog whose number picker selects one of the given days, and writes the chosen
 * date, reformatted for display, into a text view. The constructor sorts the days and turns each
 * into a display string in the same order, so a picker index is also an index into mDays. It then
 * pre-fills the text view with the first entry. With no days, today's date is the only entry.
 */
package net.caldetra.mea.view.customViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.comparators.DayComparator;

public class DateDialog {
	private List<String> mDayStrings = new ArrayList<String>();
	private Dialog mDialog;
	private NumberPicker mNumberPicker;
	private TextView mDateTextView;
	private List<Day> mDays = new ArrayList<Day>();
    private String mNow;

	public DateDialog(Activity act, List<Day> days, TextView inputDateEdit) {
		mDateTextView = inputDateEdit;
		// mDays is the caller's list itself, so the sort in fillDayList reorders that list too.
		mDays = days;
		if(!(mDays.size() == 0)) {
			fillDayList();
		} else {
            // Today's date is kept in DAY_FORMAT so that the OK button and the initial text can
            // reformat it when there are no days.
            mNow = Format.DAY_FORMAT.format(new Date());
            mDayStrings.add(DateDialog.convertDayFormat(mNow));
        }

		
	    // The dialog is built on the controller's current activity, while its layout is inflated
	    // from act.
	    AlertDialog.Builder builder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
	    
	    builder.setPositiveButton(L.get("generalui//button//btn_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mDays.isEmpty() && mDays.size() == 0) {
                    mDateTextView.setText(DateDialog.convertDayFormat(mNow));
                } else {
                    // The picker value indexes mDays directly. This relies on mDayStrings being
                    // built from the sorted mDays in the same order.
                    mDateTextView.setText(Format.convertDayFormat(mDays.get(mNumberPicker.getValue()).getDay_date()));
                }
            }
        });

	    builder.setNegativeButton(L.get("generalui//button//btn_cancel"), new DialogInterface.OnClickListener() {
			// Empty handler: the dialog still closes and the text view keeps its current value.
			public void onClick(DialogInterface dialogInterface, int i) {
				
			}
		});
	    
	    LayoutInflater inflater = act.getLayoutInflater();
	    View dialogView = inflater.inflate(R.layout.date_dialog, null);

	    builder.setView(dialogView);
	    mDialog = builder.create();
	    mNumberPicker = (NumberPicker) dialogView.findViewById(R.id.numberPicker);

	    // Only one day: range 0 to 0, otherwise 0 to size - 1
        if(mDayStrings.size() == 1) {
		    mNumberPicker.setMinValue(0);
		    mNumberPicker.setMaxValue(0);
		    mNumberPicker.setValue(mDayStrings.size());
        } else {
            mNumberPicker.setMinValue(0);
            mNumberPicker.setMaxValue(mDayStrings.size()-1);
        }

        mNumberPicker.setDisplayedValues(mDayStrings.toArray(new String[mDayStrings.size()]));
        // Keeps the picker's inner text field from taking focus, so days are chosen by scrolling
        // rather than typed.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        if(mDays.isEmpty() && mDays.size() == 0) {
            mDateTextView.setText(DateDialog.convertDayFormat(mNow));
        } else {
            mDateTextView.setText(Format.convertDayFormat(mDays.get(0).getDay_date()));
        }
	}
	
	private void fillDayList() {
		Collections.sort(mDays, new DayComparator());
		
		for (Day day : mDays) {			
			mDayStrings.add(convertDayFormat(day.getDay_date()));
		}
						
	}
	
	public static String convertDayFormat(String dateString) {
		SimpleDateFormat simpleDateFormat;
		Date date = new Date();
		
		// Input is parsed with DAY_FORMAT when the preference is DMY, and with DAY_FORMAT_EN
		// otherwise. On a ParseException, date keeps its new Date() value, so the result is the
		// current date. DMY output is the unpadded day, a dot, the German month name and the year.
		// Other output is the English month name, a two-digit day, a comma and the year.
		try {
			// parse string according to the preferred date format
	        if(GlobalPreferences.getInstance().getDateFormat().equals("DMY")){
	        	date = Format.DAY_FORMAT.parse(dateString);
	        } else {
				date = Format.DAY_FORMAT_EN.parse(dateString);
	        }
		} catch (ParseException e) {
		}
        
        // format date according to the preferred date format
        if(GlobalPreferences.getInstance().getDateFormat().equals("DMY")){
        	simpleDateFormat = Format.createSimpleDateFormat("d. MMMM yyyy", Locale.GERMAN);        	
        } else {
			simpleDateFormat = Format.createSimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        }

        return simpleDateFormat.format(date);
	}
	
	public void show() {
		if (mDialog != null) mDialog.show();
	}

	public boolean enabled() {
		return mDialog != null;
	}
}
