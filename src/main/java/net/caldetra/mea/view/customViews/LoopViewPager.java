package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager over a fixed number of pages that wraps around: after the last page comes the first one again
 * (and the other way round). The pages and the page events are handled by a LoopViewPagerListener, which
 * always gets the real position (0 .. count-1).
 */
public class LoopViewPager extends ViewPager {

    /**
     * number of rounds the pages are repeated in each direction
     */
    private static final int LOOPS = 500;

    public interface LoopViewPagerListener {
        View OnInstantiateItem(int position);

        void onPageSelected(int position);

        void onPageScrollChanged(int state);

        void onPageScroll(int position, float positionOffset, int positionOffsetPixels);
    }

    private int mCount;
    private LoopViewPagerListener mListener;

    public LoopViewPager(Context context, int count, LoopViewPagerListener listener) {
        super(context);
        mCount = count;
        mListener = listener;

        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mCount > 0 ? mCount * LOOPS * 2 : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = mListener.OnInstantiateItem(position % mCount);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        // start in the middle, on a page showing position 0
        setCurrentItem(mCount * LOOPS, false);

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mListener.onPageScroll(position % mCount, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mListener.onPageSelected(position % mCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mListener.onPageScrollChanged(state);
            }
        });
    }
}
