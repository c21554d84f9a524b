/*
 * Lays out children like a LinearLayout and picks its background color from XML flags, the shared
 * MeaColor palette, a tablet-only color or its parent's background. Once a click listener is set,
 * it animates that color to a darker shade while pressed. bgColor holds the base color, and
 * colorIsChanging and isReversing stop setBackgroundColor from overwriting it with animation
 * frames. The reverse animation's end listener clears both flags and restores the base color. When
 * no background is given, useParent defers the choice to onAttachedToWindow, when the parent's
 * color can be read.
 */
package net.caldetra.mea.view.customViews;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

public class MeaLinearLayout extends LinearLayout {

    private static final String TAG = "MeaLinearLayout";
    private boolean changeColor = true;
    /**
     * -1 is opaque white (0xFFFFFFFF) and serves as the base color until a background color is
     * set.
     */
    private int bgColor = -1;
    private int darkerBgColor = -1;
    /**
     * Stays false with the one-argument constructor, which also reads no attributes and leaves
     * useParent false.
     */
    private boolean isTablet = false;
    private boolean colorIsChanging = false;
    private boolean useParent = false;
    private boolean isReversing = false;

    public MeaLinearLayout(Context context) {
        super(context);
    }

    public MeaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // isTablet must be set before checkAttrs, which reads it to decide whether the tablet
        // color applies.
        isTablet = Utils.isTablet(context);
        checkAttrs(context, attrs, 0);
    }

    public MeaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        isTablet = Utils.isTablet(context);
        checkAttrs(context, attrs, defStyleAttr);
    }

    public MeaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        isTablet = Utils.isTablet(context);
        checkAttrs(context, attrs, defStyleAttr);
    }

    public void disableColorChange() {
        this.changeColor = false;
    }

    public void enableColorChange() {
        this.changeColor = true;
    }

    private void checkAttrs(Context context, AttributeSet attrSet, int defStyle) {
        boolean colorSet = false;
        final int[] bgColor = new int[]{android.R.attr.background};
        TypedArray a = context.obtainStyledAttributes(attrSet, R.styleable.MeaLayout, defStyle, 0);
        TypedArray b = context.obtainStyledAttributes(attrSet, bgColor, defStyle, 0);
        TypedArray c = context.obtainStyledAttributes(attrSet, R.styleable.MeaColorChange, defStyle, 0);
        // On a tablet, MeaLayout index 5 overrides every other choice; because hasValue is checked
        // first, the -1 fallback of getColor is not used.
        if (isTablet && a.hasValue(5)) {
            setBackgroundColor(a.getColor(5, -1));
            colorSet = true;
        }

        // colorSet can only be true on a tablet, so this block runs whenever the tablet color was
        // not applied.
        if (!isTablet || (isTablet && !colorSet)) {
            // Flags are tested in the order 2, 1, 0, 3, and the first true one wins.
            if (a.getBoolean(2, false)) {
                setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());
            } else if (a.getBoolean(1, false)) {
                // use Corporate Background Color
                setBackgroundColor(MeaColor.getInstance().getCorporateBackgroundColor());
            } else if (a.getBoolean(0, false)) {
                // use Corporate Contrast Color
                setBackgroundColor(MeaColor.getInstance().getCorporateContrastColor());
            } else if (a.getBoolean(3, false)) {
                // use Default Background color
                setBackgroundColor(MeaColor.getInstance().getBackgroundColor());
            } else if (b.getString(0) == null) {
                // With no android:background, the color comes from the parent in
                // onAttachedToWindow. A color literal such as #FF3366 is parsed into the base
                // color. A drawable background, already applied by the superclass, leaves bgColor
                // at -1.
                useParent = true;
            } else if (b.peekValue(0).type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && b.peekValue(0).type <= TypedValue.TYPE_LAST_COLOR_INT) {
                // Set the given background color
                setBackgroundColor(Color.parseColor(b.getString(0)));
            }
        }
        // The press effect defaults to on when MeaColorChange is absent.
        this.changeColor = c.getBoolean(0, true);

        a.recycle();
        b.recycle();
        c.recycle();
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        // While a press animation runs or reverses, frames are drawn but not recorded, so bgColor
        // keeps the color to return to.
        if (!this.colorIsChanging && !this.isReversing) {
            this.bgColor = bgColor;
        }
        super.setBackgroundColor(bgColor);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {

        // The touch listener is installed unconditionally and checks changeColor on every event,
        // so enableColorChange and disableColorChange take effect at any time.
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                if (MeaLinearLayout.this.changeColor) {

                    float[] hsv = new float[3];
                    Color.colorToHSV(MeaLinearLayout.this.bgColor, hsv);
                    // Scaling only the HSV value by 0.9 keeps the hue: a base with value 1.0 ends
                    // at 0.9.
                    hsv[2] *= 0.9f; // darker
                    darkerBgColor = Color.HSVToColor(hsv);

                    // A new animator is built on every touch event from the current base color, so
                    // no animator state carries over between events.
                    final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                            MeaLinearLayout.this.bgColor, darkerBgColor);

                    colorAnimation.setDuration(250);

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Set before the animation starts so that its first frame does not
                            // replace bgColor.
                            MeaLinearLayout.this.colorIsChanging = true;
                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    setBackgroundColor((int) animator.getAnimatedValue());
                                }
                            });
                            colorAnimation.start();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_OUTSIDE:
                            // This animator is new, so reverse() plays it from the darker shade
                            // back to the base color instead of continuing the press animation.
                            MeaLinearLayout.this.isReversing = true;
                            colorAnimation.reverse();
                            colorAnimation.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // nothing to do here
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The flags are cleared before the final setBackgroundColor so
                                    // that call records the base color again and the next press
                                    // starts from it.
                                    MeaLinearLayout.this.isReversing = false;
                                    MeaLinearLayout.this.colorIsChanging = false;
                                    setBackgroundColor(MeaLinearLayout.this.bgColor);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    // nothing to do here
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                    // nothing to do here
                                }

                            });
                            break;

                    }

                }
                // Returning false keeps the layout's own touch and click handling running.
                return false;
            }

        });

        super.setOnClickListener(l);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a parent whose background is a plain ColorDrawable supplies a color; any other
        // background leaves bgColor as it was.
        if (getParent() != null && useParent) {
            Drawable background = ((View) getParent()).getBackground();
            if ((background instanceof ColorDrawable)) {
                // bgColor is assigned directly as well, because setBackgroundColor skips the
                // assignment while a press animation is running.
                bgColor = ((ColorDrawable) background).getColor();
                setBackgroundColor(bgColor);
            }
        }
    }

}
