/*
 * Abstract RelativeLayout base for rows with a label and optional top and bottom separator lines.
 * Each constructor first calls the subclass's inflateLayout, which must set mLayout, and then
 * looks up the border and label views. When an AttributeSet is given, it also applies the label
 * text and border mode from XML. Outside the layout editor, the inflated layout must contain views
 * with the topBorder, bottomBorder and label ids, and the label must be a MeaRegularTextView.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;

public abstract class CustomComponent extends RelativeLayout {
	protected RelativeLayout mLayout;
	private MeaRegularTextView mLabel;
	private View mTopBorder;
	private View mBottomBorder;

    /**
     * Border modes accepted by setBorders and by the XML border attribute. Values outside 0 to 3
     * fall to the default case and hide both lines.
     */
    public static final int BORDER_NONE = 0;
	public static final int BORDER_TOP = 1;
	public static final int BORDER_BOTTOM = 2;
	public static final int BORDER_BOTH = 3;

	/**
	 * No attributes are read here, so the borders keep whatever visibility the layout gives them.
	 */
	public CustomComponent(Context context) {
		super(context);
		inflateLayout(context);
		initComponents();
	}

	public CustomComponent(Context context, AttributeSet attrs,
	        int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
		initComponents();
		readAttributes(context, attrs);
	}

	public CustomComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
		initComponents();
		readAttributes(context, attrs);
	}

	protected abstract void inflateLayout(Context context);

	private void initComponents() {
		if(!isInEditMode()) {
			mTopBorder = mLayout.findViewById(R.id.topBorder);
			mBottomBorder = mLayout.findViewById(R.id.bottomBorder);
			mLabel = (MeaRegularTextView)mLayout.findViewById(R.id.label);
		}
	}

	/**
	 * Reads index 0 of the MeaButton styleable as the label, which is left unchanged when absent.
	 * Index 1 is the border mode and defaults to BORDER_NONE, which hides both lines.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		if(!isInEditMode()) {
			TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MeaButton);
            CharSequence labelAttribute = arr.getString(0);
            if(labelAttribute != null) {
		        setLabel(labelAttribute);
			}
			int border = arr.getInteger(1, BORDER_NONE);
			setBorders(border);
			arr.recycle();
		}
	}

	public void setBorders(int border) {
		switch (border) {
		
            case BORDER_BOTH:
                mTopBorder.setVisibility(VISIBLE);
                mBottomBorder.setVisibility(VISIBLE);
                break;
                
            case BORDER_TOP:
                mTopBorder.setVisibility(VISIBLE);
                mBottomBorder.setVisibility(GONE);
                break;
                
            case BORDER_BOTTOM:
                mTopBorder.setVisibility(GONE);
                mBottomBorder.setVisibility(VISIBLE);
                break;

            case BORDER_NONE: default:
                mTopBorder.setVisibility(GONE);
                mBottomBorder.setVisibility(GONE);
                break;
		}
	}

	public void setLabel(CharSequence text) {
		mLabel.setText(text);
	}
}
