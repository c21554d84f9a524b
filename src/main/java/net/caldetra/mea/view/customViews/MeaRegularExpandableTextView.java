/*
 * An ExpandableTextView from the at.blogc library that sets its font when it is built. Below API
 * 16 it loads a Roboto asset once and shares it through a static field. From API 16 it uses the
 * system sans-serif face.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import at.blogc.android.views.ExpandableTextView;

import net.caldetra.mea.util.Log;

public class MeaRegularExpandableTextView extends ExpandableTextView {

    private final static String TAG = "MeaRegularExpandableTextView";
    /**
     * Filled by the first instance built below API 16, then reused by every later instance of this
     * class instead of reading the asset again; it is separate from the cache in
     * MeaRegularTextView.
     */
    private static Typeface sFont = null;
    String fontsPath;

    public MeaRegularExpandableTextView (Context context) {
        super(context);
        // Assigned before init because init reads it.
        fontsPath = "fonts/Roboto-Regular.ttf";
        init(context);
    }

    public MeaRegularExpandableTextView (Context context, AttributeSet attrs) {
        super(context, attrs);
        fontsPath = "fonts/Roboto-Regular.ttf";
        init(context);
    }

    public MeaRegularExpandableTextView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fontsPath = "fonts/Roboto-Regular.ttf";
        init(context);
    }


    @Override
    @RequiresApi(16)
    public void setBackground(Drawable background) {
        // Below API 16 the call is only logged, so the background stays as it was.
        if (Build.VERSION.SDK_INT < 16) {
            Log.e(TAG, "setBackground is provided in API level 16");
        } else {
            super.setBackground(background);
        }
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            if (Build.VERSION.SDK_INT < 16) {
                if (sFont == null) {
                    sFont = Typeface.createFromAsset(context.getAssets(), fontsPath);
                }
                if (sFont != null) {
                    this.setTypeface(sFont);
                }
            } else {
                setTypeface(Typeface.SANS_SERIF);
            }
        }
    }
}
