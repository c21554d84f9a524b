/*
 * Draws one tag as a single-line, end-ellipsized label inside a vertical container whose
 * background comes from a drawable resource. Styling depends on whether the tag is the searched
 * one: it gets the theme's font and background colours, while other tags get a transparent fill
 * and bold text. getTagWidthBeforeDrawing lets callers lay tags out in rows before Android has
 * measured them, by computing the width from the text and the fixed border, padding and margins.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.BasicActivity;

public class TagView extends LinearLayout {
	

	// Private fields
	private static final String TAG = "TagView";
	private long mTagId;
	private String mTagName;	
	private MeaColor mColors;
	private TextView mTag;
	private LinearLayout.LayoutParams mTagContainerParameters;
	private LinearLayout.LayoutParams mTagParameters;
	private boolean mIsSearchedTag;
	/**
	 * Taken from the controller when the view is created and used, instead of the constructor's
	 * context, to build the label and load drawables and dimensions.
	 */
	private BasicActivity mActivity = Controller.getInstance().getCurrentActivity();
	/**
	 * Border and label padding in pixels, scaled from density once when the class loads; with
	 * density 2 they are 2 px and 10 px.
	 */
	private static int mTagBorder = (int) (1f * AppSettings.density);
	private static int mTagPadding = (int) (5f * AppSettings.density);
	
	
	// Constructor
	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mColors = MeaColor.getInstance();
		
		initComponent();
	}
	
	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mColors = MeaColor.getInstance();
		
		initComponent();
	}

	public TagView(Context context) {
		super(context);
		this.mColors = MeaColor.getInstance();
		
		initComponent();
	}

	// Getter and Setter
	public void setTagId(long id){
		this.mTagId = id;
	}
	
	public long getTagId(){
		return this.mTagId;
	}
	
	/**
	 * Adds the measured text width to twice the border, twice the padding and both container
	 * margins. With 60 px of text, density 2 and no margins this gives 60 + 4 + 20 = 84.
	 * setTagName must have been called first.
	 */
	public int getTagWidthBeforeDrawing() {
		int marginRight = mTagContainerParameters.rightMargin;
		int marginLeft = mTagContainerParameters.leftMargin;
		return Math.round(mTag.getPaint().measureText(mTagName) + (2 * mTagBorder) + (2 * mTagPadding) + marginRight + marginLeft);
	}
	
	/**
	 * Returns the same parameter object set on this view in initComponent, so margins set on it
	 * feed the width estimate.
	 */
	public LinearLayout.LayoutParams getLayoutParameter() {
		return mTagContainerParameters;
	}
	
	public void setLayoutParameters(LayoutParams params) {
		this.setLayoutParams(params);
	}
	
	public String getTagName(){
		return this.mTagName;
	}
	
	public void setTagName(String name){
		this.mTagName = name;
		this.mTag.setText(this.mTagName);
	}
	
	public boolean getIsSearchedTag(){
		return this.mIsSearchedTag;
	}
	
	/**
	 * Both branches cast the background to GradientDrawable, which depends on the container
	 * resource loading as that type.
	 */
	public void setIsSearchedTag(boolean isSearchedTag){
		this.mIsSearchedTag = isSearchedTag;
		
		if(mIsSearchedTag){
			mTag.setTextColor(mColors.getFontColor());
			((GradientDrawable)this.getBackground()).setColor(mColors.getBackgroundColor());
		} else {
			mTag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			((GradientDrawable)this.getBackground()).setColor(Color.TRANSPARENT);
		}
	}
	
	private void initComponent() {
		// The parameters are kept in a field because getTagWidthBeforeDrawing later reads their
		// margins.
		this.mTagContainerParameters = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(mTagContainerParameters);
		// Padding the container by the border width leaves that band of the background visible
		// around the label.
		this.setPadding(mTagBorder, mTagBorder, mTagBorder, mTagBorder);
		this.setGravity(Gravity.CENTER);
		// setBackground exists only from Jelly Bean on; older releases need the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackground(Utils.loadDrawableResource(R.xml.tag_container, mActivity));
		} else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackgroundDrawable(Utils.loadDrawableResource(R.xml.tag_container, mActivity));
		}

		this.mTagParameters = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		this.mTag = new TextView(mActivity);
		this.mTag.setLayoutParams(mTagParameters);
		mTag.setPadding(mTagPadding, 0, mTagPadding, 0);
		// The dimension is already in pixels, so a pixel unit stops it being scaled a second time.
		mTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.personListTagTextSize));
		mTag.setGravity(Gravity.CENTER);
		mTag.setSingleLine(true);
		mTag.setEllipsize(TextUtils.TruncateAt.END);
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.mTag.setBackgroundDrawable(Utils.loadDrawableResource(R.xml.tag, mActivity));
		} else {			
			this.mTag.setBackground(Utils.loadDrawableResource(R.xml.tag, mActivity));
		}
		mTag.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		this.mTag.setTextColor(mColors.getLighterFontColor());
		
		this.addView(this.mTag);
	}
	
	private void changeColors() {
		Log.d(TAG, ((GradientDrawable)this.getBackground()).toString());
	}
}
