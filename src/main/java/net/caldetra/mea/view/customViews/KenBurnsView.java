/*
 * Runs a slide show over a list of image urls using two stacked ImageViews that take turns.
 * showImage loads the next image with Glide into the hidden view, cross-fades it in over the
 * other, starts a slow random zoom and pan on it, and posts mSwapImageRunnable on the main-thread
 * handler to advance again after mSwapMs. showImage first removes any pending swap, so
 * forceSelected restarts the timer instead of adding a second one. An attached LoopViewPager is
 * moved one page along with each automatic swap, and window attach and detach restart and stop the
 * timer.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Slide show with the Ken Burns effect: shows the images of the given urls one after the other, each slowly
 * zooming and panning, and cross-fades to the next image every swapMs. An attached LoopViewPager follows the
 * shown image, and selecting a page there shows its image at once.
 */
public class KenBurnsView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    /**
     * mActiveImageView (0 or 1) indexes the view currently shown; showImage flips it on each call.
     */
    private ImageView[] mImageViews = new ImageView[2];
    private int mActiveImageView = 0;
    private List<String> mUrls = new ArrayList<>();
    private int mCurrentIndex = 0;
    private long mSwapMs = 10000;
    private long mFadeInOutMs = 400;
    private float mMaxScaleFactor = 1.5f;
    private float mMinScaleFactor = 1.0f;
    private LoopViewPager mPager;

    private final Runnable mSwapImageRunnable = new Runnable() {
        @Override
        public void run() {
            // With zero or one url nothing is shown anew and nothing is reposted, so the timer
            // stops here.
            if (mUrls.size() > 1) {
                // The modulo wraps from the last url to the first, e.g. index 2 of 3 urls goes to
                // 0.
                showImage((mCurrentIndex + 1) % mUrls.size());
                if (mPager != null) {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                }
            }
        }
    };

    public KenBurnsView(Context context) {
        super(context);
        init(context);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KenBurnsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = new ImageView(context);
            // Both views start invisible; the first showImage fades one in.
            mImageViews[i].setAlpha(0f);
            addView(mImageViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        for (ImageView imageView : mImageViews) {
            imageView.setScaleType(scaleType);
        }
    }

    public void setSwapMs(long swapMs) {
        mSwapMs = swapMs;
    }

    public void setFadeInOutMs(long fadeInOutMs) {
        mFadeInOutMs = fadeInOutMs;
    }

    public void setMaxScaleFactor(float maxScaleFactor) {
        mMaxScaleFactor = maxScaleFactor;
    }

    public void setMinScaleFactor(float minScaleFactor) {
        mMinScaleFactor = minScaleFactor;
    }

    public void setPager(LoopViewPager pager) {
        mPager = pager;
    }

    /**
     * Sets the images to show and starts with the first one.
     */
    public void loadStrings(List<String> urls) {
        // The list is copied, so later changes to the caller's list do not change the show; an
        // empty list shows nothing and starts no timer.
        mUrls = new ArrayList<>(urls);
        if (!mUrls.isEmpty()) {
            showImage(0);
        }
    }

    /**
     * Shows the image of the given position at once (the user selected it in the pager).
     */
    public void forceSelected(int position) {
        // Reselecting the shown image would restart its fade and timer, and an index outside the
        // list would make mUrls.get throw, so both are ignored.
        if (position != mCurrentIndex && position >= 0 && position < mUrls.size()) {
            showImage(position);
        }
    }

    private void showImage(int index) {
        mHandler.removeCallbacks(mSwapImageRunnable);
        mCurrentIndex = index;

        ImageView outgoing = mImageViews[mActiveImageView];
        // 1 - x toggles between the two views.
        mActiveImageView = 1 - mActiveImageView;
        ImageView incoming = mImageViews[mActiveImageView];

        Glide.with(getContext()).load(mUrls.get(index)).dontAnimate().into(incoming);

        // cross-fade
        incoming.bringToFront();
        // Cancels what is left of this view's animations from its previous turn, so the old zoom
        // does not keep running against the new values.
        incoming.animate().cancel();
        incoming.setAlpha(0f);
        incoming.animate().alpha(1f).setDuration(mFadeInOutMs).start();
        outgoing.animate().alpha(0f).setDuration(mFadeInOutMs).start();

        // Ken Burns: zoom and pan slowly from a random start to a random end
        float fromScale = randomScale();
        float toScale = randomScale();
        incoming.setScaleX(fromScale);
        incoming.setScaleY(fromScale);
        incoming.setTranslationX(randomTranslation(fromScale, getWidth()));
        incoming.setTranslationY(randomTranslation(fromScale, getHeight()));
        // The motion lasts mSwapMs + mFadeInOutMs so the image is still moving while it fades out
        // at the next swap.
        incoming.animate()
                .scaleX(toScale)
                .scaleY(toScale)
                .translationX(randomTranslation(toScale, getWidth()))
                .translationY(randomTranslation(toScale, getHeight()))
                .setDuration(mSwapMs + mFadeInOutMs)
                .start();

        mHandler.postDelayed(mSwapImageRunnable, mSwapMs);
    }

    private float randomScale() {
        // Uniform between the minimum and maximum factor, 1.0 to 1.5 by default.
        return mMinScaleFactor + mRandom.nextFloat() * (mMaxScaleFactor - mMinScaleFactor);
    }

    /**
     * @return a translation that keeps the scaled image covering the view
     */
    private float randomTranslation(float scale, int size) {
        // Scaled by s about its center, the image overhangs each side by (s - 1) * size / 2, so
        // any shift up to that in either direction keeps it covering the view: scale 1.4 on 1000
        // px allows up to 200 px either way.
        float maxTranslation = (scale - 1f) * size / 2f;
        return (mRandom.nextFloat() * 2f - 1f) * maxTranslation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The detach removed the pending swap, so it is posted again here; removing first avoids
        // two posts.
        if (mUrls.size() > 1) {
            mHandler.removeCallbacks(mSwapImageRunnable);
            mHandler.postDelayed(mSwapImageRunnable, mSwapMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mSwapImageRunnable);
        super.onDetachedFromWindow();
    }
}
