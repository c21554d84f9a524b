/*
 * ViewPager whose page switching can be turned off, and whose key handling ignores left and right
 * d-pad presses and plain or shifted tab. When paging is disabled, both touch handlers return
 * false without calling the base class, so swipes neither change pages nor are consumed.
 * Horizontal scroll views inside pages are always reported as scrollable, so drags over them stay
 * with the child.
 */
package net.caldetra.mea.view.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.KeyEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MEAViewPager extends ViewPager {

    private boolean mIsPagingEnabled = true;

    public MEAViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.mIsPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.mIsPagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean isPagingEnabled) {
        this.mIsPagingEnabled = isPagingEnabled;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        // Returns true for any HorizontalScrollView, whatever dx is or how far it has scrolled, so
        // the pager does not take over a horizontal drag that starts on one.
        if(v instanceof HorizontalScrollView) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);

    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {

        boolean handled = false;

        // arrow keys and plain or shifted tab never switch pages
        if(event.getAction() == KeyEvent.ACTION_DOWN) {

            switch(event.getKeyCode()) {

                case KeyEvent.KEYCODE_TAB:
                    // Below API 11, and with modifiers other than shift, tab falls through to the
                    // base class, as do up and down keys and key releases.
                    if(Build.VERSION.SDK_INT >= 11) {
                        if(KeyEventCompat.hasNoModifiers(event) || KeyEventCompat.hasModifiers(event, KeyEvent.META_SHIFT_ON)) {
                            return handled;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return handled;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return handled;

            }

        }

        handled = super.executeKeyEvent(event);
        return handled;
    }


    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
