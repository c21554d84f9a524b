/*
 * A TimePicker that takes the MeaColor singleton when built. In its XML constructors it reads the
 * MeaLayout styleable and then the platform Material time-picker color attributes. Each time it is
 * attached to a window, coloring logs an error-level message.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TimePicker;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;

public class MeaTimePicker extends TimePicker {

    private static final String TAG = "MeaTimePicker";
    /**
     * Set in every constructor through init, before checkAttr runs.
     */
    private MeaColor mColors;

    public MeaTimePicker(Context context) {
        super(context);
        init(context);
    }

    public MeaTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        checkAttr(context, attrs, 0);
    }

    public MeaTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        checkAttr(context, attrs, defStyleAttr);
    }

    public MeaTimePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
        checkAttr(context, attrs, defStyleAttr);
    }

    private void init(Context context) {
        mColors = MeaColor.getInstance();
    }

    private void checkAttr(Context context, AttributeSet attrs, int defStyle)  {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MeaLayout, defStyle, 0);
        // The second obtainStyledAttributes call replaces the reference to the MeaLayout array.
        // The attributes listed are those of the platform's Material time picker.
        attributes = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.numbersBackgroundColor, //Material Design Hintergrund
                android.R.attr.numbersInnerTextColor, //Material Design Schriftfarbe
                android.R.attr.numbersSelectorColor, //Material Design Nummer Auswahl
                android.R.attr.numbersInnerTextColor, //Material Design Nummernschriftfarbe
                android.R.attr.amPmBackgroundColor,  //Material Design AM PM Background
                android.R.attr.amPmTextColor   //Material Design AM PM
        });
    }

    private void coloring() {
        Log.e(TAG, "coloring");
        if (Build.VERSION.SDK_INT < 21) return;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after the superclass attach, so the picker is already in the window when coloring
        // is called.
        coloring();
    }
}
