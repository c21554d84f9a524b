/*
 * Shows text in a light typeface loaded from the app's assets and colors it from XML flags using
 * the shared MeaColor palette. Once a click listener is set, it animates its background to a
 * darker shade while a finger is down. The constructors apply the typeface first and then read the
 * attributes. setBackgroundColor records the base color that setOnClickListener later darkens, so
 * the base color must be set before the click listener for the press effect to start from it.
 */
package net.caldetra.mea.view.customViews;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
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
 * TextView that uses the Roboto Light font from the assets, given by the <b>fontsPath</b> variable,
 * and animates its background to a darker color while pressed.
 */
public class MeaLightTextView extends TextView {

    /**
     * Only the first instance that loads the shared typeface reads this path; once sFont is set,
     * changing it has no effect.
     */
    String fontsPath = "fonts/Roboto-Light.ttf";

    private static final String TAG = "MeaLightTextView";
    private MeaColor mColors = MeaColor.getInstance();

    private boolean changeColor = true;
    /**
     * Base background color, taken from the last setBackgroundColor call. It is 0 until then, and
     * darkening 0 gives opaque black, because its HSV value is already 0 and HSVToColor adds full
     * alpha.
     */
    private int bgColor = 0;
    /**
     * Shade shown at the end of the press animation; setBackgroundColor uses it to tell that frame
     * apart from a new base color.
     */
    private int darkerBgColor = 0;

    /**
     * The MeaLightTextView constructor with only a context
     *
     * @param context The current Context.
     */
    public MeaLightTextView(Context context) {
        super(context);
        // This constructor reads no XML attributes, so the text color stays the platform default
        // and the press effect stays on.
        init(context);
    }

    /**
     * The MeaLightTextView constructor with a context & AttributeSet
     *
     * @param context  The current Context.
     * @param attrSet  The attrSet
     */
    public MeaLightTextView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        init(context);
        checkAttrs(context, attrSet, 0);
    }

    /**
     * The MeaLightTextView constructor with a context, AttributeSet & defStyleAttr
     *
     * @param context       The current Context.
     * @param attrSet       The attrSet
     * @param defStyleAttr  The style attribute
     */
    public MeaLightTextView(Context context, AttributeSet attrSet, int defStyleAttr) {
        super(context, attrSet, defStyleAttr);
        init(context);
        checkAttrs(context, attrSet, defStyleAttr);
    }

    /** Typeface will be loaded once */
    private static Typeface sFont = null;

    private void init(Context context) {
        // In the layout editor no asset typeface is loaded and the default font is kept.
        if (!this.isInEditMode()) {
            // sFont is static, so the asset is read once per process and every instance shares the
            // same Typeface object.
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

        // The three boolean flags are checked in order and the first true one wins. An explicit
        // android:textColor is kept only when none of them is set. With no flag and no textColor,
        // the palette's default font color is used.
        if (attrs.getBoolean(0, false)) {
            setTextColor(MeaColor.getInstance().getCorporateLinkColor());
        } else if (attrs.getBoolean(1, false)) {
            setTextColor(MeaColor.getInstance().getLighterFontColor());
        } else if (attrs.getBoolean(2, false)) {
            setTextColor(MeaColor.getInstance().getCorporateContrastColor());
        } else if (a.getString(0) == null) {
            setTextColor(MeaColor.getInstance().getFontColor());
        }

        // The press effect defaults to on when the MeaColorChange attribute is absent.
        TypedArray colorAttributes = context.obtainStyledAttributes(attrSet, R.styleable.MeaColorChange, defStyle, 0);
        this.changeColor = colorAttributes.getBoolean(0, true);

        attrs.recycle();
        a.recycle();
        colorAttributes.recycle();
    }

    public void disableColorChange() {
        this.changeColor = false;
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        // Only a value equal to darkerBgColor is kept out of bgColor, so the last frame of the
        // press animation does not become the base color. Every other value, intermediate frames
        // included, replaces it.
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
            Log.e(TAG, "setBackground is provided in API level 16");
        } else {
            super.setBackground(background);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {

        // changeColor is read only here, so disableColorChange has to be called before
        // setOnClickListener to prevent the touch listener being installed.
        if (this.changeColor) {

            float[] hsv = new float[3];
            Color.colorToHSV(this.bgColor, hsv);
            // Scaling only the HSV value darkens without shifting the hue: a base with value 1.0
            // becomes 0.9.
            hsv[2] *= 0.9f; // darker
            this.darkerBgColor = Color.HSVToColor(hsv);


            // One animator is built per setOnClickListener call and captures the base color as it
            // is now; later base color changes do not reach it.
            final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), bgColor, this.darkerBgColor);
            colorAnimation.setDuration(250);


            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    // Frames go through setBackgroundColor, so each frame other
                                    // than darkerBgColor itself is also recorded in bgColor.
                                    v.setBackgroundColor((int) animator.getAnimatedValue());
                                }
                            });
                            colorAnimation.start();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            // The reverse animation is started, and the base color is applied
                            // straight away afterwards.
                            colorAnimation.reverse();
                            v.setBackgroundColor(bgColor);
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
}
