/*
 * A RelativeLayout whose background comes from MeaColor choices in XML and that fades to a darker
 * shade while touched. checkAttrs picks the color: a tablet-only color attribute first, then the
 * theme flags. Otherwise it records an existing plain-color background, or marks the view to copy
 * its parent's color in onAttachedToWindow. bgColor holds the base color. setBackgroundColor
 * updates it only while no press animation runs, so the animated shades never replace it.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

public class MeaRelativeLayout extends RelativeLayout {

    private final static String TAG = "MeaRelativeLayout";
    private boolean changeColor = true;
    /**
     * As an ARGB int, -1 is opaque white, so white is the base until XML, the parent or
     * setBackgroundColor supplies another color.
     */
    private int bgColor = -1;
    private int darkerBgColor = -1;
    private boolean isTablet = false;
    private boolean colorIsChanging = false;
    private boolean useParent = false;
    private boolean isReversing = false;

    public MeaRelativeLayout(Context context) {
        // No attributes are read here, so the view starts with a white base, changeColor true and
        // isTablet false.
        super(context);
    }

    public MeaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        isTablet = Utils.isTablet(context);
        checkAttrs(context, attrs, 0);
    }

    public MeaRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        isTablet = Utils.isTablet(context);
        checkAttrs(context, attrs, defStyleAttr);
    }

    public MeaRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        isTablet = Utils.isTablet(context);
        checkAttrs(context, attrs, defStyleAttr);
    }

    public void disableColorChange() {
        changeColor = false;
    }

    public void enableColorChange() {
        changeColor = true;
    }

    private void checkAttrs(Context context, AttributeSet attrs, int defStyle) {
        boolean colorIsSet = false;
        int[] set = {
                android.R.attr.background
        };
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MeaLayout, defStyle, 0);
        TypedArray standards = context.obtainStyledAttributes(attrs, set);


        TypedArray colorChangeStyle = context.obtainStyledAttributes(attrs, R.styleable.MeaColorChange, defStyle, 0);


        // On tablets, index 5 of the MeaLayout styleable overrides every other color choice when
        // it is present.
        if (isTablet && attributes.hasValue(5)) {
            setBackgroundColor(attributes.getColor(5, -1));
            colorIsSet = true;
        }

        // The theme flags are tried in the order 2, 1, 0, 3. If none is set and there is no
        // android:background, the parent's color is used on attach. Otherwise a plain-color
        // background from XML becomes bgColor directly.
        if (!isTablet || (isTablet && !colorIsSet)) {
            if (attributes.getBoolean(2, false)) {
                setBackgroundColor(MeaColor.getInstance().getLighterBackgroundColor());
            } else if (attributes.getBoolean(1, false)) {
                setBackgroundColor(MeaColor.getInstance().getCorporateBackgroundColor());
            } else if (attributes.getBoolean(0, false)) {
                setBackgroundColor(MeaColor.getInstance().getCorporateContrastColor());
            } else if (attributes.getBoolean(3, false)) {
                setBackgroundColor(MeaColor.getInstance().getBackgroundColor());
            } else if (standards.getString(0) == null) {
                useParent = true;
            } else {
                Drawable background = getBackground();
                if (background instanceof ColorDrawable) {
                    bgColor = ((ColorDrawable) background).getColor();
                }
            }
        }

        changeColor = colorChangeStyle.getBoolean(0, true);

        attributes.recycle();
        standards.recycle();
        colorChangeStyle.recycle();
    }



    @Override
    public void setOnClickListener(final OnClickListener l) {
        this.setOnTouchListener(new OnTouchListener()  {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // changeColor is read on every event, so disableColorChange takes effect on the
                // next touch even though the listener stays installed.
                if(changeColor) {
                    float[] hsv = new float[3];
                    Color.colorToHSV(bgColor, hsv);
                    hsv[2] *= 0.9f; // value component
                    // HSVToColor without an alpha gives an opaque shade. For example, white (value
                    // 1.0) becomes a light gray at value 0.9.
                    darkerBgColor = Color.HSVToColor(hsv);

                    // Each event gets a new animator from bgColor to the darker shade, lasting 250
                    // ms.
                    final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), bgColor, darkerBgColor);
                    colorAnimation.setDuration(250);

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Set before the animation starts, so the per-frame setBackgroundColor
                            // calls leave bgColor untouched.
                            colorIsChanging = true;
                            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    setBackgroundColor((int) animator.getAnimatedValue());
                                }
                            });
                            colorAnimation.start();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            isReversing = true;
                            // The release animator runs backwards and has no update listener, so
                            // it does not repaint frame by frame. Its end listener snaps the
                            // background back to bgColor.
                            colorAnimation.reverse();
                            colorAnimation.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    isReversing = false;
                                    colorIsChanging = false;
                                    // Both flags are cleared first, so this call also reassigns
                                    // bgColor to its own value.
                                    setBackgroundColor(bgColor);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            break;
                    }
                }
                // Returning false lets the click listener still receive the gesture.
                return false;
            }
        });
        super.setOnClickListener(l);
    }

    @Override
    public void setBackgroundColor(int color) {
        // While a press or release animation runs, the animated colors reach the view but bgColor
        // keeps the base color.
        if (colorIsChanging == false && isReversing == false) {
            bgColor = color;
        }

        super.setBackgroundColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getParent() != null) {
            // Only a parent whose background is a plain ColorDrawable is copied. With any other
            // drawable, bgColor stays white.
            if(useParent) {
                Drawable background = ((View) getParent()).getBackground();
                if (background instanceof ColorDrawable) {
                    bgColor = ((ColorDrawable) background).getColor();
                    setBackgroundColor(bgColor);
                }
            }
        }
    }
}
