/*
 * A TextView that picks its font by API level, takes theme colors from MeaColor according to XML
 * attributes, and darkens its background while pressed. The XML constructors run checkAttrs, which
 * sets bgColor, isColorFilter and changeColor. setOnClickListener then derives darkerBgColor from
 * those values and installs a touch listener that swaps between the two colors. setBackgroundColor
 * keeps bgColor current but ignores the pressed shade. Optionally it shrinks its text during
 * drawing until the last line fits, and it reports every layout pass to an OnLayoutListener.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;

public class MeaRegularTextView extends TextView {

    private final static String TAG = "MeaRegularTextView";
    private static Typeface sFont = null;
    private boolean changeColor = true;
    /**
     * This is the base color restored on release. It stays 0 (transparent) until a color filter
     * attribute or setBackgroundColor supplies one.
     */
    private int bgColor = 0;
    private int darkerBgColor = 0;
    private boolean isColorFilter;
    String fontsPath;
    boolean fit = false;
    private OnLayoutListener mOnLayoutListener;

    public MeaRegularTextView(Context context) {
        super(context);
        fontsPath = "fonts/Roboto-Regular.ttf";
        init(context);
    }

    public MeaRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontsPath = "fonts/Roboto-Regular.ttf";
        init(context);
        // Only the XML constructors read attributes, so the one-argument constructor keeps
        // changeColor true and no color filter.
        checkAttrs(context, attrs, 0);
    }

    public MeaRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fontsPath = "fonts/Roboto-Regular.ttf";
        init(context);
        checkAttrs(context, attrs, defStyle);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            if (Build.VERSION.SDK_INT < 16) {
                if (sFont == null) {
                    sFont = Typeface.createFromAsset(context.getAssets(), fontsPath);
                }
                if (sFont != null) {
                    this.setTypeface(sFont);
                }
            } else {
                setTypeface(Typeface.SANS_SERIF);
            }
        }
    }

    private void checkAttrs(Context context, AttributeSet attrs, int defStyle) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MeaRegularTextView, defStyle, 0);
        TypedArray colorFilterAttributes = context.obtainStyledAttributes(attrs, R.styleable.MeaColorFilter, defStyle, 0);
        int[] set = {
                android.R.attr.textColor
        };
        TypedArray standards = context.obtainStyledAttributes(attrs, set);


        // Index 0 of the MeaRegularTextView styleable wins over index 1. The default font color is
        // applied only when the XML sets no android:textColor, so an explicit color is kept.
        if (attributes.getBoolean(0, false)) {
            setTextColor(MeaColor.getInstance().getCorporateLinkColor());
        } else if (attributes.getBoolean(1, false)) {
            setTextColor(MeaColor.getInstance().getLighterFontColor());
        } else if (standards.getString(0) == null) {
            setTextColor(MeaColor.getInstance().getFontColor());
        }

        // The tint is applied only when a background already exists. bgColor then records the
        // tint, so a release restores it through the color filter rather than through
        // setBackgroundColor.
        if (colorFilterAttributes.getBoolean(1, false)) {
            if (getBackground() != null) {
                getBackground().setColorFilter(MeaColor.getInstance().getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                bgColor = MeaColor.getInstance().getCorporateLinkColor();
                isColorFilter = true;
            }
        } else {
            isColorFilter = false;
        }

        TypedArray colorChangeStyle = context.obtainStyledAttributes(attrs, R.styleable.MeaColorChange, defStyle, 0);
        changeColor = colorChangeStyle.getBoolean(0, true);


        attributes.recycle();
        colorFilterAttributes.recycle();
        standards.recycle();
        colorChangeStyle.recycle();
    }


    public void enableColorChange() {
        changeColor = true;
    }

    public void disableColorChange() {
        changeColor = false;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Example: with bgColor red, a press calls this method with the darker shade. bgColor
        // stays red, and the release sets red back.
        if (color != darkerBgColor) {
            bgColor = color;
        }
        super.setBackgroundColor(color);
    }


    @Override
    @RequiresApi(16)
    public void setBackground(Drawable background) {
        if (Build.VERSION.SDK_INT < 16) {
            Log.e(TAG, "setBackground is provided in API level 16");
        } else {
            super.setBackground(background);
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {

        // The shade and the listener are fixed here from the current bgColor, so set the
        // background and changeColor before registering the click listener. Disabling color change
        // later does not remove the listener.
        if(changeColor) {
            float[] hsv = new float[3];
            Color.colorToHSV(bgColor, hsv);
            // Scaling the HSV value by 0.9 keeps hue and saturation. For example, gray 0x808080
            // goes from a value of about 0.50 to about 0.45. The alpha of bgColor is carried over.
            hsv[2] *= 0.9f; // value component
            darkerBgColor = Color.HSVToColor(Color.alpha(bgColor), hsv);
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (isColorFilter) {
                                v.getBackground().setColorFilter(darkerBgColor, PorterDuff.Mode.SRC_ATOP);
                            } else {
                                v.setBackgroundColor(darkerBgColor);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            if (isColorFilter) {
                                v.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
                            } else {
                                v.setBackgroundColor(bgColor);
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the normal click handling
                    // still runs.
                    return false;
                }
            });
        }
        super.setOnClickListener(l);
    }


    public void setOnLayoutListener(OnLayoutListener listner) {
        mOnLayoutListener = listner;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after the superclass has laid out the text, on every layout pass.
        if (mOnLayoutListener != null) {
            mOnLayoutListener.onLayouted(this);
        }
    }

    public interface OnLayoutListener {
        public void onLayouted(TextView view);
    }


    /**
     * A null argument throws when it is unboxed into the boolean field.
     */
    public void fitTextToBox(Boolean fit) {
        this.fit = fit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fit) {
            shrinkToFit();
        }
    }

    protected void shrinkToFit() {
        // The target height is maxLines times the line height plus the extra spacing. For example,
        // a 24 px line height, no extra spacing and maxLines 2 give 48 px.
        int viewHeight = (int) ((getLineHeight() + getLineSpacingExtra()) * getMaxLines());

        int lines = getLineCount();
        Rect r = new Rect();
        // y2 is the baseline of the last line.
        int y2 = getLineBounds(lines - 1, r);

        float textSize = getTextSize();
        // While that baseline lies past the target, the size drops by 1 px and the check repeats.
        // For example, 20 px with a baseline of 70 against 48 tries 19 px next. The size check
        // lets one more step happen at 8 px, so 7 px is the smallest size reached.
        if (y2 > viewHeight && textSize >= 8) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);
            shrinkToFit();
        }
    }

}
