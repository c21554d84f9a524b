/*
 * A flat button drawn with the standard button first, then the extras on top: optional top and
 * bottom border strips and, once showCounter is called, a counter badge at the right. The setters
 * only store values and call invalidate; onDraw reads them on the next draw. All colors come from
 * MeaColor at construction.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

/**
 * Flat button of the detail screens: text in the corporate link color, optional top and bottom borders
 * and an optional counter badge at its right side.
 */
public class Button extends android.widget.Button {

    private MeaColor mColors = MeaColor.getInstance();
    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mCounterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels; 0 means no borders.
     */
    private float mBorderWidth = 0;
    private int mCounter = 0;
    private boolean mShowCounter = false;

    public Button(Context context) {
        super(context);
        init();
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setAllCaps(false);
        setTextColor(mColors.getCorporateLinkColor());
        mBorderPaint.setColor(mColors.getSeparatorColor());
        mBadgePaint.setColor(mColors.getCorporateLinkColor());
        mCounterTextPaint.setColor(mColors.getCorporateContrastColor());
        mCounterTextPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted to pixels with the screen's display metrics.
        mCounterTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * @param width width of the top and bottom border in dp, 0 for none
     */
    public void setBorders(int width) {
        // Stored in pixels, so onDraw can use it directly.
        mBorderWidth = Utils.convertDpToPixel(width);
        invalidate();
    }

    public void setCounter(int counter) {
        mCounter = counter;
        invalidate();
    }

    /**
     * Nothing in this class hides the badge again once it is shown.
     */
    public void showCounter() {
        mShowCounter = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The standard button is drawn first, so the borders and badge paint over it.
        super.onDraw(canvas);

        if (mBorderWidth > 0) {
            // A strip mBorderWidth high at the top, and the same at the bottom.
            canvas.drawRect(0, 0, getWidth(), mBorderWidth, mBorderPaint);
            canvas.drawRect(0, getHeight() - mBorderWidth, getWidth(), getHeight(), mBorderPaint);
        }

        if (mShowCounter) {
            float radius = Utils.convertDpToPixel(11);
            // The circle's right edge touches the right padding. Example: width 300px, padding
            // 20px and radius 22px give centerX 258.
            float centerX = getWidth() - getPaddingRight() - radius;
            float centerY = getHeight() / 2f;
            canvas.drawCircle(centerX, centerY, radius, mBadgePaint);
            // Ascent is negative and descent positive, so this offset puts the text's visual
            // center on centerY.
            float textY = centerY - (mCounterTextPaint.descent() + mCounterTextPaint.ascent()) / 2f;
            // The counter is drawn even when it is 0.
            canvas.drawText(String.valueOf(mCounter), centerX, textY, mCounterTextPaint);
        }
    }
}
