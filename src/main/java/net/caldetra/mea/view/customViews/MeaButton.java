package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;

/**
 * If not changed manually, the background color is the corporate background color and the text color is the
 * corporate contrast color
 */
public class MeaButton extends Button {
    private static final String TAG = "MeaButton";

    /**
     * Field initializers run only after the Button constructor returns, so any colour the
     * superclass passes through the overridden setters while it is being built is replaced by
     * these defaults.
     */
    private MeaColor mColors = MeaColor.getInstance();
    /**
     * Starts as the corporate background colour. It is the colour that press/release and
     * onFinishInflate tint back to.
     */
    private int mBackgroundColor = mColors.getCorporateBackgroundColor();
    private int mTextColor = mColors.getCorporateContrastColor();
    private boolean mRoundEdges = true;

    public MeaButton(Context context) {
        super(context);
        init();
    }

    public MeaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        checkAttrs(context, attrs, 0);
    }

    public MeaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        checkAttrs(context, attrs, defStyle);
    }

    private void init() {
        mBackgroundColor = MeaColor.getInstance().getCorporateBackgroundColor();
    }

    /**
     * Sets a background color. With round edges the color is applied as a color filter on the background,
     * otherwise the background is replaced by the plain color.
     *
     * @param color The color which should be set to the background
     */
    @Override
    public void setBackgroundColor(int color) {
        // Stored first so that the touch handling and onFinishInflate can re-apply this colour
        // later.
        mBackgroundColor = color;
        if (mRoundEdges) {
            // The round-edge path tints whatever background drawable is present rather than
            // replacing it, so a background must exist here.
            this.getBackground().setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            super.setBackgroundColor(color);
        }
    }

    @Override
    public void setTextColor(int color) {
        mTextColor = color;
        super.setTextColor(color);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setBackground(Drawable background) {
        if (Build.VERSION.SDK_INT < 16) {
            Log.e(TAG, "setBackground is provided in API level 16");
        } else {
            super.setBackground(background);
        }
    }

    @Override
    protected void onFinishInflate() {
        // mRoundEdges is only false when checkAttrs read the attribute as false, which needs an
        // AttributeSet. A button built in code always gets the rounded drawable once inflation
        // completes.
        if (mRoundEdges) {
            if (Build.VERSION.SDK_INT >= 16) {
                this.setBackground(getResources().getDrawable(R.drawable.button_round_edges));
            } else {
                this.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_round_edges));
            }
        }
        // Default text size 14sp
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        setTextColor(mTextColor);
        // The tint must come after the background is replaced above, because a freshly loaded
        // drawable carries no colour filter.
        this.getBackground().setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_ATOP);
        setAllCaps(false);
        super.onFinishInflate();
    }

    /**
     * Sets the colorfilter on or off for the backgroundview, which triggers an action on
     * onClickEvent for example
     *
     * @param v is the backgroundview, where the colorfilter is set.
     * @param clicked is the clicked pressed or released. If the click is pressed, a colorfilter
     *                with a darker color is added to the view. If the click is released, the color
     *                is set to normal.
     */
    private void setColorFilter(View v, boolean clicked) {
        // The pressed shade is only applied at full opacity, so a translucent button keeps its
        // normal tint while touched.
        if (clicked && v.getAlpha() == 1.0f) {
            v.getBackground().setColorFilter(darkerColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            v.getBackground().setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * returns a darker color of the color that is set as backgroundcolor
     *
     * @return the background color with its value reduced to 80%
     */
    private  int darkerColor() {
        float[] hsv = new float[3];

        Color.colorToHSV(mBackgroundColor, hsv);
        // Only brightness is scaled; hue and saturation stay. Example: value 0.5 becomes 0.4.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    private void checkAttrs(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MeaButton, defStyle, 0);

        // round edges attribute
        if (!a.getBoolean(2, true))
            mRoundEdges = false;

        a.recycle();
    }

    /**
     * Set the onclick listener. Here the colorFilter is getting set or unset.
     *
     * @param l the click listener
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        // This replaces any touch listener set earlier. Returning false lets the event continue to
        // normal click handling, so the listener passed in still fires.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The action is not masked, so multi-touch pointer actions and moves leave the
                // tint unchanged.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setColorFilter(v, true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        setColorFilter(v, false);
                        break;

                }
                return false;
            }
        });

        super.setOnClickListener(l);
    }

}
