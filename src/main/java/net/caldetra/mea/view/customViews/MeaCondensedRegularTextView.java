/*
 * A TextView that draws its text in Roboto Condensed Regular. It is cached and applied the same
 * way as the Light variant, but through a static field of its own.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

import net.caldetra.mea.util.Log;

public class MeaCondensedRegularTextView extends TextView {
    private final static String TAG = "MeaCondensedRegularTextView";

	/**
	 * Filled on the first construction outside edit mode; every later instance reuses the same
	 * Typeface.
	 */
	private static Typeface sFont = null;
	String fontsPath =  "fonts/RobotoCondensed-Regular.ttf";

    public MeaCondensedRegularTextView(Context context) {
        super(context);
        init(context);
    }

    public MeaCondensedRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeaCondensedRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setBackground(Drawable background) {
        // Below API 16 the background is left unchanged and an error is logged.
        if (Build.VERSION.SDK_INT < 16) {

            Log.e(TAG, "setBackground is provided in API level 16");
        } else {
            super.setBackground(background);
        }
    }

    private void init(Context context){
        // Edit mode skips asset access, which keeps the layout editor preview working.
        if(!isInEditMode()){
            if (sFont == null) {
                sFont = Typeface.createFromAsset(context.getAssets(), fontsPath);
            }
            if(sFont != null){
                setTypeface(sFont);
            }
        }
    }
}
