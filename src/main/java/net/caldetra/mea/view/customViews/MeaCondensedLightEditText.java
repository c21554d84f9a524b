/*
 * An edit text built on MeaBaseEditText that uses a shared Roboto Condensed Light typeface loaded
 * once from assets, MeaColor text and hint colors, and a background chosen by a styled boolean.
 * Pressing back while typing also drops focus from the field.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;

import net.caldetra.mea.R;
import net.caldetra.mea.util.MeaColor;

public class MeaCondensedLightEditText extends MeaBaseEditText {

	/**
	 * Static, so one Typeface object loaded on first use is reused by every instance of this
	 * class.
	 */
	private static Typeface sFont = null;
	String fontsPath =  "fonts/RobotoCondensed-Light.ttf";

    public MeaCondensedLightEditText(Context context) {
        super(context);
        init(context);
    }

    public MeaCondensedLightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // checkAttrs runs after init, so its background choice replaces the default background
        // that init set.
        checkAttrs(context, attrs, 0);
    }

    public MeaCondensedLightEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        checkAttrs(context, attrs, defStyle);
    }

    private void init(Context context){
        // In the layout editor preview, assets and MeaColor are skipped, and the view keeps its
        // stock look.
        if(!isInEditMode()){
            if (sFont == null) {
                sFont = Typeface.createFromAsset(context.getAssets(), fontsPath);
            }
            if(sFont != null){
                setTypeface(sFont);
            }

            setTextColor(MeaColor.getInstance().getFontColor());
            setHintTextColor(MeaColor.getInstance().getInputPlaceholderColor());

            setBackgroundColor(MeaColor.getInstance().getBackgroundColor());
        }
    }

    private void checkAttrs(Context context, AttributeSet attrs, int defStyle) {
        // Reads the boolean at index 2 of the MeaLayout styleable; when it is missing or false,
        // the normal background color is used.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MeaLayout, defStyle, 0);

        // lighter background attribute
        if (a.getBoolean(2, false))
            setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());
        else
            setBackgroundColor(MeaColor.getInstance().getBackgroundColor());

        a.recycle();
    }

    // Handle Back button when editing edittext.
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acts only on the key release, so one back press clears focus once; the event still goes
        // to super, which keeps the normal IME handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            this.clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
