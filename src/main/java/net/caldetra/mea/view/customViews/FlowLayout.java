/*
 * Places children left to right and starts a new row when the next child would not fit the content
 * width, with 8 dp gaps between children and between rows. onMeasure measures every child that is
 * not GONE and adds up row widths and row heights to size the layout. onLayout then repeats the
 * same wrapping test with the measured sizes, so both passes must keep the same rule or children
 * would be placed differently from how the layout was sized.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.util.Utils;

/**
 * Lays its children out from left to right and wraps them into a new row when a row is full
 * (used for the tag chips).
 */
public class FlowLayout extends ViewGroup {

    private int mHorizontalSpacing = (int) Utils.convertDpToPixel(8);
    private int mVerticalSpacing = (int) Utils.convertDpToPixel(8);

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width means no limit, so children then stay on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int availableWidth = maxWidth - getPaddingLeft() - getPaddingRight();

        // Children may be at most the content width, never negative, and any height they want, so
        // a row's height is that of its tallest child.
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(availableWidth, 0), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // A child never wraps into a new row while the current row is empty, so a child wider
            // than the row gets a row of its own instead of leaving an empty row. With 100 px
            // available and 8 px spacing, a row at 60 plus a 40 px child gives 108 > 100 and
            // wraps.
            if (rowWidth > 0 && rowWidth + mHorizontalSpacing + childWidth > availableWidth) {
                // wrap into a new row
                usedWidth = Math.max(usedWidth, rowWidth);
                usedHeight += rowHeight + mVerticalSpacing;
                rowWidth = 0;
                rowHeight = 0;
            }

            rowWidth += (rowWidth > 0 ? mHorizontalSpacing : 0) + childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // The last row is only closed here; with no visible children both totals stay 0 and the
        // size is just the padding.
        usedWidth = Math.max(usedWidth, rowWidth);
        usedHeight += rowHeight;

        // resolveSize fits the wanted size to the parent's spec: it is kept up to the limit under
        // AT_MOST and replaced by the given size under EXACTLY.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wrapping here uses the width actually assigned, which can differ from the measured one
        // under an EXACTLY spec.
        int availableWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (x > 0 && x + mHorizontalSpacing + childWidth > availableWidth) {
                x = 0;
                y += rowHeight + mVerticalSpacing;
                rowHeight = 0;
            }
            if (x > 0) {
                x += mHorizontalSpacing;
            }

            int left = getPaddingLeft() + x;
            // Children are top-aligned in their row; the row height only moves the next row down.
            child.layout(left, y, left + childWidth, y + childHeight);
            x += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }
}
