/*
 * Adds pinch zoom and one-finger panning to an ImageView by switching it to the MATRIX scale type
 * once a pinch starts. The scale listener multiplies mScale by the pinch factor within
 * 1..MAX_SCALE and scales mMatrix about the fingers, onTouchEvent pans the matrix with
 * single-finger moves, and keepImageInView corrects each change so the image stays centered or
 * covers the view. Back at scale 1, or when a new drawable arrives while zoomed, resetZoom
 * restores the scale type saved in mFitScaleType.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom (up to MAX_SCALE) and panning of the zoomed image. Unzoomed it shows the image
 * with its own scale type and handles clicks as usual.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector mScaleDetector;
    private Matrix mMatrix = new Matrix();
    private PointF mLastTouch = new PointF();
    /**
     * Zoom relative to the fitted image; 1 means unzoomed, and onTouchEvent keeps the touches to
     * itself only while it is above 1.
     */
    private float mScale = 1f;
    private ScaleType mFitScaleType;
    private boolean mMultiTouch = false;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // factor is the step left after clamping: at 3.5 a pinch of 1.5 clamps to 4, so
                // the matrix is scaled by 4 / 3.5, about 1.14.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = newScale / mScale;
                mScale = newScale;

                if (getScaleType() != ScaleType.MATRIX) {
                    // start from the matrix the current scale type draws with
                    mFitScaleType = getScaleType();
                    // Copying the matrix the fitted scale type drew with makes the zoom start from
                    // the picture as it was shown rather than at the drawable's raw size.
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }

                // Back at 1 the matrix is dropped and the saved scale type draws the image fitted
                // again.
                if (mScale <= 1f) {
                    resetZoom();
                } else {
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    keepImageInView();
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Without the reset a new image would be drawn with the zoom matrix of the old one.
        if (mScale > 1f) {
            resetZoom();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMultiTouch = false;
                mLastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mMultiTouch = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // continue panning with the finger that stays
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastTouch.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only while zoomed, with one finger and outside a pinch, so pinch moves
                // are not also applied as a pan.
                if (mScale > 1f && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastTouch.x, event.getY() - mLastTouch.y);
                    keepImageInView();
                    setImageMatrix(mMatrix);
                }
                // Updated on every move, even without panning, so the first delta of a later pan
                // starts at the current finger position instead of jumping.
                mLastTouch.set(event.getX(), event.getY());
                break;
        }

        // mMultiTouch stays true from a second finger until the next ACTION_DOWN, so a pinch
        // starting at scale 1 is not passed on to the parent.
        if (mScale > 1f || mMultiTouch) {
            // the pager must not take over while zooming or panning
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void resetZoom() {
        mScale = 1f;
        mMatrix.reset();
        if (mFitScaleType != null) {
            setScaleType(mFitScaleType);
        }
    }

    /**
     * Centers the image while it is smaller than the view, otherwise keeps its edges at the view's edges.
     */
    private void keepImageInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
    }

    private float correction(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            // A smaller image is centered: 300 px wide at left 100 in a 1000 px view moves by 350
            // - 100 = 250.
            return (viewSize - size) / 2f - start;
        } else if (start > 0) {
            // A larger image with its left edge inside the view moves left until that edge meets
            // 0.
            return -start;
        } else if (end < viewSize) {
            // Likewise its right edge is pulled out to the view's right edge.
            return viewSize - end;
        }
        return 0;
    }
}
