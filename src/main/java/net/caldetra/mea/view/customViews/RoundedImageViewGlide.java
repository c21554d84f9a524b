package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.caldetra.mea.util.Utils;

/**
 * ImageView for avatars loaded with Glide: draws its image clipped to a circle (or, with setOval(false),
 * to a rectangle with rounded corners) and an optional border around it.
 */
public class RoundedImageViewGlide extends ImageView {

    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mClipPath = new Path();
    private RectF mBounds = new RectF();
    private boolean mOval = true;
    private float mCornerRadius = 0;
    private float mBorderWidth = Utils.convertDpToPixel(1);

    public RoundedImageViewGlide(Context context) {
        super(context);
        init();
    }

    public RoundedImageViewGlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageViewGlide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // avatars fill the circle, unless the layout asks for another scale type
        if (getScaleType() == ScaleType.FIT_CENTER) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0x00000000);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    /**
     * @param width border width in pixels
     */
    public void setBorderWidth(float width) {
        mBorderWidth = width;
        invalidate();
    }

    public void setOval(boolean oval) {
        mOval = oval;
        invalidate();
    }

    /**
     * @param radius corner radius in pixels, used when the view is not oval
     */
    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBounds.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        if (mOval) {
            mClipPath.addOval(mBounds, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mBounds, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }

        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        if (mBorderWidth > 0) {
            float inset = mBorderWidth / 2f;
            mBounds.inset(inset, inset);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            if (mOval) {
                canvas.drawOval(mBounds, mBorderPaint);
            } else {
                canvas.drawRoundRect(mBounds, mCornerRadius, mCornerRadius, mBorderPaint);
            }
        }
    }
}
