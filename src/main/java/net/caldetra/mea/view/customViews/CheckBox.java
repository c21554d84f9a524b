/*
 * Row widget that wraps a platform check box with a label and top and bottom separator lines, all
 * colored from the shared MeaColor palette. The base class constructor calls inflateLayout first,
 * which stores the context and the inflated layout. This class's own initComponents then runs: it
 * finds the box, tints its selector drawable, colors the label and borders, and makes a tap
 * anywhere on the row flip the box. The remaining methods pass state, listeners, text size and
 * padding on to the inner views.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.MeaColor;

public class CheckBox extends CustomComponent {
	/**
	 * Set inside inflateLayout during the base constructor. It has no field initializer, because
	 * one would run after the super call and overwrite the value.
	 */
	private Context mContext;
	private android.widget.CheckBox mBox;
	private MeaColor mColors = MeaColor.getInstance();

	public CheckBox(Context context) {
		super(context);
		initComponents();
	}

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents();
	}

	public CheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponents();
	}

	@Override
	protected void inflateLayout(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = (RelativeLayout)inflater.inflate(R.layout.check_box, this);
	}

	private void initComponents() {
		mBox = (android.widget.CheckBox)mLayout.findViewById(R.id.box);
        // The cast requires the selector resource to be a state list. SRC_ATOP tints each of its
        // state images with the link color.
        StateListDrawable stateListDrawable = (StateListDrawable)mContext.getResources().getDrawable(R.drawable.checkbox_selector);
        if(stateListDrawable != null) {
            stateListDrawable.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        }
        mBox.setButtonDrawable(stateListDrawable);

		((TextView)mLayout.findViewById(R.id.label)).setTextColor(mColors.getFontColor());
        mLayout.findViewById(R.id.topBorder).setBackgroundColor(mColors.getSeparatorColor());
        mLayout.findViewById(R.id.bottomBorder).setBackgroundColor(mColors.getSeparatorColor());
        mLayout.setOnClickListener(new OnClickListener() {
		    @Override
            public void onClick(View v) {
			    // Goes through setChecked, so a listener registered with
			    // setOnCheckedChangeListener also fires for row taps.
			    setChecked(!isChecked());
            }
		});
	}

	public void setChecked(boolean checked) {
		mBox.setChecked(checked);
	}

	public boolean isChecked() {
		return mBox.isChecked();
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mBox.setOnCheckedChangeListener(listener);
	}

	public void removeOnCheckedChangeListener() {
		mBox.setOnCheckedChangeListener(null);
	}

	public void setTextSize(float size) {
		((TextView)mLayout.findViewById(R.id.label)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * Takes right before left, unlike setPadding, and reorders the arguments into left, top,
	 * right, bottom. setCheckboxPadding uses the same order.
	 */
	public void setTextPadding(int right, int left, int top, int bottom) {
		((TextView)mLayout.findViewById(R.id.label)).setPadding(left, top, right, bottom);
	}

	public void setCheckboxPadding(int right, int left, int top, int bottom) {
		((android.widget.CheckBox)mLayout.findViewById(R.id.box)).setPadding(left, top, right, bottom);
	}
}
