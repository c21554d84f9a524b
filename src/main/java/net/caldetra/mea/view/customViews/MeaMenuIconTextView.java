/*
 * TextView that draws its text in the icomoon font from the app's assets. All three constructors
 * call init, which loads the font once into a static Typeface shared by every instance and applies
 * it.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MeaMenuIconTextView extends TextView {
	private static Typeface sFont = null;
	String fontsPath = "fonts/icomoon.ttf";

	public MeaMenuIconTextView(Context context) {
		super(context);
		init(context);
	}

	public MeaMenuIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public MeaMenuIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	private void init(Context context) {
		// Layout previews skip loading and keep the default typeface.
		if (!this.isInEditMode()) {
			if (sFont == null) {
				sFont =  Typeface.createFromAsset(context.getAssets(), fontsPath);
			}
			if (sFont != null) {
				this.setTypeface(sFont);
			}
		}
	}

}
