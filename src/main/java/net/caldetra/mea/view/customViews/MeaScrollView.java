/*
 * A ScrollView whose touch scrolling can be switched off, that reports when it has scrolled
 * exactly to the bottom of its last child, and whose vertical over-scroll distance can be widened.
 * The flags set through its public methods are read by the touch and over-scroll overrides.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MeaScrollView extends ScrollView {

    private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;
    private int mMaxYOverscrollDistance;

    private Context mContext;

    private boolean enableScrolling = true;
    private boolean mAnimateOverscroll = false;

    public interface ScrollViewListener {

        void onScrollEnded(MeaScrollView scrollView, int x, int y, int oldx, int oldy);

    }


    private ScrollViewListener scrollViewListener = null;

    public MeaScrollView(Context context) {
        super(context);
        mContext = context;
    }

    public MeaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MeaScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public MeaScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void removeScrollViewListener() {
        this.scrollViewListener = null;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {

        // This expects at least one child. The last child's bottom minus the visible bottom edge
        // is 0 only at the end. For example, child bottom 1500, height 800 and scrollY 700 give 0
        // and fire the listener.
        View view = getChildAt(getChildCount()-1);
        int diff = (view.getBottom()-(getHeight()+getScrollY()));

        if (diff == 0) {
            if (scrollViewListener != null) {
                scrollViewListener.onScrollEnded(this, x, y, oldx, oldy);
            }
        }

        super.onScrollChanged(x, y, oldx, oldy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling disabled, both touch methods return false, so the view neither takes
        // touches from its children nor handles drags itself.
        return isEnableScrolling() ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnableScrolling() ? super.onTouchEvent(ev) : false;
    }

    public void enableOverscrollAnimation(boolean overscroll) {
        mAnimateOverscroll = overscroll;
        // The distance is computed only when enabling, using the context kept from the
        // constructor.
        if(mAnimateOverscroll) initBounceScrollView();
    }

    private void initBounceScrollView() {
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final float density = metrics.density;
        // The 200 is scaled by screen density. For example, a density of 2.0 gives 400 px.
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // When enabled, the computed distance replaces the maximum vertical over-scroll passed in
        // by the framework. The horizontal limit is left unchanged.
        return mAnimateOverscroll
                ? super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent)
                : super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
