/*
 * EditText built on MeaBaseEditText that applies a regular-weight font and MeaColor colours when
 * constructed. Each constructor calls init, and the ones given an AttributeSet then call
 * checkAttrs, whose background choice overrides the one init set; the context-only constructor
 * keeps init's background.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;

import net.caldetra.mea.R;
import net.caldetra.mea.util.MeaColor;

public class MeaRegularEditText extends MeaBaseEditText {
	private static Typeface sFont = null;
	String fontsPath = "fonts/Roboto-Regular.ttf";

	public MeaRegularEditText(Context context) {
		super(context);
		init(context);
	}

	public MeaRegularEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		checkAttrs(context, attrs, 0);

	}

	public MeaRegularEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		checkAttrs(context, attrs, defStyle);
	}

	private void init(Context context) {
		if (!this.isInEditMode()) {
			// Below API 16 the Roboto asset is loaded once into the static field shared by all
			// instances; from 16 on the system sans-serif face is used and the asset is never
			// read.
			if (Build.VERSION.SDK_INT < 16) {
				if (sFont == null) {
					sFont =  Typeface.createFromAsset(context.getAssets(), fontsPath);
				}
				if (sFont != null) {
					this.setTypeface(sFont);
				}
			} else{
				this.setTypeface(Typeface.SANS_SERIF);
			}

			this.setBackgroundColor(MeaColor.getInstance().getBackgroundColor());
			this.setTextColor(MeaColor.getInstance().getCorporateLinkColor());
			this.setHintTextColor(MeaColor.getInstance().getInputPlaceholderColor());
		}
	}

	private void checkAttrs(Context context, AttributeSet attrs, int defStyle) {

		// darkerBackground defaults to false, so without it the regular background is set again;
		// unlike init, this also runs in edit mode.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MeaLayout, defStyle, 0);
		if(a.getBoolean(R.styleable.MeaLayout_darkerBackground, false)){
			this.setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());
		}else{
			this.setBackgroundColor(MeaColor.getInstance().getBackgroundColor());
		}
		a.recycle();
	}

	@Override
	public boolean onKeyPreIme (int keyCode, KeyEvent event){
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public void setCursorDrawableColor(int color){
		super.setCursorDrawableColor(color);
	}

}
