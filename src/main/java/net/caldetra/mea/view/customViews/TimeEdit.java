/*
 * Makes a TextView inside a RelativeLayout behave as a time field: touching it opens a dialog with
 * a time picker and OK sets the field to the chosen time. When colour change is on, a press
 * darkens the layout background over 250 ms and the release fades it back before the dialog opens.
 * When it is off, each touch event opens the dialog directly. The picker starts from the time
 * already in the field, in 24-hour or AM/PM form, or from the current time when the text does not
 * split into hour and minute.
 */
package net.caldetra.mea.view.customViews;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;

public class TimeEdit {

	private static final String TAG = "TimeEdit";
	private TextView mEditText;
	private TimePicker mTimePicker;
	private Dialog mDialog;
	private MeaColor mColors;
	/**
	 * Chooses between animated press feedback and opening the dialog straight from the touch
	 * event; toggled by enableColorChange and disableColorChange.
	 */
	private boolean colorChange = true;
	private int bgColor = Color.WHITE;
	private int darkerBgColor = Color.WHITE;
	/**
	 * Set while the release fade-back runs, so a new press does not start a darkening animation at
	 * the same moment.
	 */
	private boolean isReversing = false;
	private View.OnTouchListener onTouchColorChange;

	public TimeEdit(Activity activity, TextView editText, final RelativeLayout layout) {
		mEditText = editText;
		mColors = MeaColor.getInstance();
		bgColor = mColors.getLighterBackgroundColor();
		layout.setBackgroundColor(bgColor);
		layout.setClickable(true);
		mEditText.setBackgroundColor(Color.TRANSPARENT);
		mEditText.setTextColor(mColors.getFontColor());
		mEditText.setClickable(true);
		onTouchColorChange = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				if(!colorChange) {
					clickEvent();
				} else {				
					float[] hsv = new float[3];
				    Color.colorToHSV(bgColor, hsv);
				    // Lowers the HSV value by 10 percent, so a background at full brightness 1.0
				    // darkens to 0.9.
				    hsv[2] *= 0.9f;
				    darkerBgColor = Color.HSVToColor(hsv);
					
					ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), bgColor, darkerBgColor);
					colorAnimation.setDuration(250);
					
					switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if(!isReversing) {								
								colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
									
									@Override
									public void onAnimationUpdate(ValueAnimator animator) {
										v.setBackgroundColor((Integer)animator.getAnimatedValue());
									}
								});
								colorAnimation.start();
							}
						break;
						
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							isReversing = true;
							// The dialog opens on release, cancel or outside events, and once the
							// animation ends the background is set exactly to bgColor.
							colorAnimation.reverse();
							
							clickEvent();
							
							colorAnimation.addListener(new Animator.AnimatorListener() {
								
								@Override
								public void onAnimationStart(Animator animation) {				
								}
								
								@Override
								public void onAnimationRepeat(Animator animation) {
								}
								
								@Override
								public void onAnimationEnd(Animator animation) {
									v.setBackgroundColor(bgColor);
									isReversing = false;
								}
								
								@Override
								public void onAnimationCancel(Animator animation) {
								}
							});
						break;
						
						default:
						break;
					}
				}
				// Returning false lets the event reach the view's other handling, such as its
				// click state.
				return false;
			}
		};
		
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Touches on the text are passed on with the layout as the target, so the whole
				// row darkens rather than only the text.
				onTouchColorChange.onTouch(layout, event);				
				return false;
			}
		});
		
		layout.setOnTouchListener(onTouchColorChange);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(Controller.getInstance().getCurrentActivity());
		builder.setPositiveButton(L.get("generalui//button//btn_ok"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds an "hour:minute" string from the picker, with values not zero-padded, and
				// lets Format render it in the app's time format before it goes back into the
				// field.
				mEditText.setText(Format.convert(mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute(), Format.eDateTimeFormats.time));	
			}
		});
		
		builder.setNegativeButton(L.get("generalui//button//btn_cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});

		// The time_dialog layout has to inflate to MeaTimePicker for this cast to succeed.
		mTimePicker = (MeaTimePicker) activity.getLayoutInflater().inflate(R.layout.time_dialog, null);
		
		// Only the preference value "24" selects the 24-hour picker; any other value gives AM/PM.
		if(GlobalPreferences.getInstance().getTimeFormat().equals("24")){
			mTimePicker.setIs24HourView(true);
		} else {
			mTimePicker.setIs24HourView(false);
		}
		
		builder.setView(mTimePicker);
		mDialog = builder.create();      
	}
	
	private void clickEvent() {
		int hour, minute;

		// For "07:30 PM" the split gives "07" and "30 PM", and the suffix is then cut to "30".
		// Because 7 % 12 + 12 = 19, the picker opens at 19:30, while "12:15 AM" gives hour 0.
		String[] splits = mEditText.getText().toString().trim().split(":");

		if(mEditText.getText().toString().contains("AM") || mEditText.getText().toString().contains("PM")){
			splits[1] = splits[1].substring(0, 2);
		}
		
		if(splits.length == 2){
			hour = Integer.parseInt(splits[0]);
			minute = Integer.parseInt(splits[1]);
			if(mEditText.getText().toString().contains("PM")){
				hour = hour % 12 + 12;
			} else if(mEditText.getText().toString().contains("AM")){
				hour = hour % 12;
			}
		} else {
			Calendar c = Format.createCalendarInstance();
			c.setTime(new Date());
			hour = c.get(Calendar.HOUR_OF_DAY); 
			minute = c.get(Calendar.MINUTE);		
		}
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);

		Log.w(TAG, "show Dialog");
		mDialog.show();
	}

	public void setTextColor(int textColor) {
		mEditText.setTextColor(textColor);
	}

	public void setHintTextColor(int hintColor) {
		mEditText.setHintTextColor(hintColor);
	}

	public void setHint(CharSequence inputHint) {
		mEditText.setHint(inputHint);
	}

	public String getText() {
		return mEditText.getText().toString();
	}

	public void setText(String outputText) {
		mEditText.setText(outputText);
	}
	
	public void enableColorChange() {
		colorChange = true;
	}
	
	public void disableColorChange() {
		colorChange = false;
	}

}
