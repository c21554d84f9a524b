/*
 * Shows text in a medium-weight typeface loaded from the app's assets and colors it from XML flags
 * using MeaColor. Once a click listener is set, it swaps in a darker solid background while
 * pressed and restores the previous background on release. setBackgroundColor records the base
 * color that setOnClickListener darkens, so the base color must be set before the listener. An
 * optional OnLayoutListener is called after each layout pass.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;

/**
 * TextView that uses the Roboto Medium font from the assets, given by the <b>fontsPath</b> variable,
 * and shows a darker background while pressed.
 */
public class MeaMediumTextView extends TextView {

    /**
     * Only the first instance that loads this class's shared typeface reads this path.
     */
    String fontsPath = "fonts/Roboto-Medium.ttf";

    private boolean changeColor = true;
    /**
     * Base color taken from setBackgroundColor. The darker shade keeps its alpha, so with the
     * default 0 the pressed background is fully transparent.
     */
    private int bgColor = 0;
    private int darkerBgColor = 0;
    /**
     * Background in place at ACTION_DOWN, put back on release, which may be any drawable and not
     * only a color.
     */
    private Drawable backgroundBeforePress;
    /**
     * The drawable installed for the press; on release, its identity shows whether the background
     * was replaced during the press.
     */
    private ColorDrawable pressedBackground;

    private OnLayoutListener mOnLayoutListener;

    /**
     * The MeaMediumTextView constructor with only a context
     *
     * @param context The current Context.
     */
    public MeaMediumTextView(Context context) {
        super(context);
        // This constructor reads no XML attributes, so the text color stays the platform default
        // and the press effect stays on.
        init(context);
    }

    /**
     * The MeaMediumTextView constructor with a context & AttributeSet
     *
     * @param context  The current Context.
     * @param attrSet  The attrSet
     */
    public MeaMediumTextView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        init(context);
        checkAttrs(context, attrSet, 0);
    }

    /**
     * The MeaMediumTextView constructor with a context, AttributeSet & defStyleAttr
     *
     * @param context       The current Context.
     * @param attrSet       The attrSet
     * @param defStyleAttr  The style attribute
     */
    public MeaMediumTextView(Context context, AttributeSet attrSet, int defStyleAttr) {
        super(context, attrSet, defStyleAttr);
        init(context);
        checkAttrs(context, attrSet, defStyleAttr);

    }

    /** Typeface will be loaded once */
    private static Typeface sFont = null;

    private void init(Context context) {
        // Edit mode skips the asset font.
        if (!this.isInEditMode()) {
            // The static field belongs to this class, so this typeface is loaded once and kept
            // apart from the light views' typeface.
            if (sFont == null) {
                sFont = Typeface.createFromAsset(context.getAssets(), fontsPath);
            }
            if (sFont != null) {
                setTypeface(sFont);
            }
        }
    }

    private void checkAttrs(Context context, AttributeSet attrSet, int defStyle) {
        TypedArray attrs = context.obtainStyledAttributes(attrSet, R.styleable.MeaRegularTextView, defStyle, 0);
        final int[] attributes = new int[]{android.R.attr.textColor};
        TypedArray a = context.obtainStyledAttributes(attrSet, attributes);

        // Only two flags are checked here and the first true one wins. The palette font color is
        // used only when neither is set and no android:textColor is given.
        if (attrs.getBoolean(0, false)) {
            setTextColor(MeaColor.getInstance().getCorporateLinkColor());
        } else if (attrs.getBoolean(1, false)) {
            setTextColor(MeaColor.getInstance().getLighterFontColor());
        } else if (a.getString(0) == null) {
            setTextColor(MeaColor.getInstance().getFontColor());
        }

        TypedArray colorAttributes = context.obtainStyledAttributes(attrSet, R.styleable.MeaColorChange, defStyle, 0);
        // The press effect defaults to on when MeaColorChange is absent.
        this.changeColor = colorAttributes.getBoolean(0, true);

        attrs.recycle();
        a.recycle();
        colorAttributes.recycle();
    }

    /**
     * This only affects later setOnClickListener calls, each of which reads changeColor once.
     */
    public void enableColorChange() {
        this.changeColor = true;
    }

    public void disableColorChange() {
        this.changeColor = false;
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        // A value equal to darkerBgColor is not recorded as the base color; any other value
        // replaces it.
        if (bgColor != darkerBgColor) {
            this.bgColor = bgColor;
        }
        super.setBackgroundColor(bgColor);
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackground(Drawable background) {
        // Below API level 16 the call is only logged and the background is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Log.e("MeaMediumTextView", "setBackground is provided in API level 16");
        } else {
            super.setBackground(background);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        if (this.changeColor) {
            float[] hsv = new float[3];
            Color.colorToHSV(this.bgColor, hsv);
            hsv[2] *= 0.9f; // darker
            // Passing the base color's alpha keeps its transparency: a half-transparent base stays
            // half transparent, and only its HSV value drops by a tenth.
            darkerBgColor = Color.HSVToColor(Color.alpha(this.bgColor), hsv);

            this.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            backgroundBeforePress = v.getBackground();
                            pressedBackground = new ColorDrawable(darkerBgColor);
                            // setBackgroundDrawable exists on every API level, unlike the
                            // overridden setBackground, which only logs below 16.
                            v.setBackgroundDrawable(pressedBackground);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_OUTSIDE:
                            // The old background is restored only if the pressed drawable is still
                            // current, so a background set during the press is not overwritten.
                            if (v.getBackground() == pressedBackground) {
                                v.setBackgroundDrawable(backgroundBeforePress);
                            }
                            break;
                    }
                    // Returning false lets the view's own touch handling run, so the click
                    // listener still fires.
                    return false;
                }

            });
        }
        // The click listener is registered whether or not the press effect is on.
        super.setOnClickListener(l);
    }


    /**
     * Callback run after each layout pass of the view, receiving the view itself.
     */
    public interface OnLayoutListener {
        void onLayouted(TextView view);
    }

    /**
     * Only one listener is held; a new one replaces the previous, and null removes it.
     */
    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.mOnLayoutListener = onLayoutListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The listener is called after super.onLayout, so the view's size and text layout are
        // already updated. It fires on every pass, whether or not changed is true.
        super.onLayout(changed, l, t, r, b);
        if (mOnLayoutListener != null) {
            mOnLayoutListener.onLayouted(this);
        }
    }



}
