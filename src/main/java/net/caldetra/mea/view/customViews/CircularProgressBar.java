/*
 * Draws a round progress indicator: a faint full ring with an arc over it that grows clockwise
 * from the top in proportion to the progress. Each constructor runs init, which gives both paints
 * the same 4 dp stroke and the default color. setProgressbarColor derives the ring's color from
 * the arc color at a quarter of its alpha, and both setters invalidate so onDraw repaints with the
 * new state.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

/**
 * Round progress indicator: a faint full circle and an arc from the top for the progress (0..100).
 */
public class CircularProgressBar extends View {

    private static final int MAX_PROGRESS = 100;

    private Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mArcBounds = new RectF();
    private int mProgress = 0;

    public CircularProgressBar(Context context) {
        super(context);
        init();
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float strokeWidth = Utils.convertDpToPixel(4);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        setProgressbarColor(MeaColor.getInstance().getCorporateLinkColor());
    }

    public void setProgressbarColor(int color) {
        mProgressPaint.setColor(color);
        mBackgroundPaint.setColor(MeaColor.getInstance().changeAlpha(color, 0.25f));
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamping keeps the sweep within 0..360 degrees, e.g. 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centered on its path, so the bounds are inset by half the stroke; without
        // this the outer half of the ring would be cut off at the edges.
        float inset = mProgressPaint.getStrokeWidth() / 2f;
        // The ring is a square of the smaller content side, centered along the other: a 200x120
        // view without padding gives size 120, left 40, top 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mArcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawOval(mArcBounds, mBackgroundPaint);
        // -90 degrees starts the arc at the top; progress 25 sweeps 360 * 25 / 100 = 90 degrees, a
        // quarter ring ending at the right.
        canvas.drawArc(mArcBounds, -90, 360f * mProgress / MAX_PROGRESS, false, mProgressPaint);
    }
}
