/*
 * Builds a dashboard tile that shows a slideshow of gallery pictures and opens the full gallery
 * when tapped. generateGalleryTile parses the item's JSON into the shared DashboardData singleton
 * and reads the slide duration and sort order from it. It also sets the sort on the shared
 * GalleryQueries singleton, so the order reaches later gallery queries outside this tile. When
 * URLs are given, it configures the KenBurnsView and pairs it with a LoopViewPager whose page
 * selections drive the slideshow. Subclasses only supply the layout, through inflateLayout.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.database.customQueries.GalleryQueries;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.view.customViews.KenBurnsView;
import net.caldetra.mea.view.customViews.LoopViewPager;
import net.caldetra.mea.view.fragments.GalleryFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses decide the layout; the inflated layout must contain the ken_burns_view and
 * view_pager_frame ids that generateGalleryTile looks up.
 */
public abstract class GalleryTile extends RelativeLayout {
    private static final String TAG = "GalleryTile";
    /**
     * Shared singleton: each setData call replaces the data for every caller, so values are read
     * straight after setting it.
     */
    private DashboardData mDashboardData = DashboardData.getInstance();
    private Context mContext;

    public GalleryTile(Context context) {
        super(context);
        mContext = context;
        // inflateLayout is called from every constructor, before any subclass field initializers
        // have run, so implementations must not rely on subclass fields.
        inflateLayout();
    }

    public GalleryTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflateLayout();
    }

    public GalleryTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        inflateLayout();
    }

    public GalleryTile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        inflateLayout();
    }

    /**
     * Inflates the correct layout for the right container
     */
    public abstract void inflateLayout();

    /**
     * Generates the gallery tile with the right gallery
     *
     * @param currentItem gallery item with json attached
     * @param urls        the urls you need to get them depending on the gallery size and do this somewhere else
     * @return self return for chaining
     */
    public GalleryTile generateGalleryTile(DashboardItems currentItem, List<String> urls) {
        try {
            // Parsing is the only step that throws JSONException here, so malformed data skips all
            // later setup.
            final JSONObject data = new JSONObject(currentItem.getData());

            mDashboardData.setData(data);

            // Read right after setData, because another tile calling setData on the same singleton
            // would replace these values.
            final int duration = mDashboardData.getDuration();

            // Any value other than the exact string "random" falls back to ordering by position.
            if (mDashboardData.getSort().equals("random")) {
                GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.random);
            } else {
                GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.position);
            }

            //set bg image
            setBackgroundResource(R.drawable.galerie);

            // An empty list leaves only the background drawable, with no slideshow, pager or click
            // handler; urls must not be null, because only JSONException is caught.
            if (urls.size() != 0) {
                // fetch pictures and set to kenburns view
                final KenBurnsView kenBurnsView = (KenBurnsView) findViewById(R.id.ken_burns_view);
                kenBurnsView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                //set timing
                int fadOutFadeIn = 1000;
                // The swap interval covers the visible time plus a fade out and a fade in, e.g. a
                // 5000 ms duration gives 5000 + 2 × 1000 = 7000 ms.
                kenBurnsView.setSwapMs(duration + (fadOutFadeIn * 2));
                kenBurnsView.setFadeInOutMs(fadOutFadeIn);

                // set scaling
                kenBurnsView.setMaxScaleFactor(1.6f);
                kenBurnsView.setMinScaleFactor(1.0f);
                // Scale factors are set before the URLs are loaded.
                kenBurnsView.loadStrings(urls);

                // init a new viewpager to connect it to the kenBurns view
                LoopViewPager.LoopViewPagerListener listener = new LoopViewPager.LoopViewPagerListener() {
                    @Override
                    public View OnInstantiateItem(int position) {
                        // Pages are plain TextViews showing their index; the pager here only
                        // tracks position for the slideshow.
                        TextView counterText = new TextView(mContext);
                        counterText.setText(String.valueOf(position));
                        return counterText;
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Forwards the selected page index so the slideshow jumps to the matching
                        // picture.
                        kenBurnsView.forceSelected(position);
                    }

                    @Override
                    public void onPageScrollChanged(int position) {
                        //do nothing
                    }

                    @Override
                    public void onPageScroll(int position, float positionOffset, int positionOffsetPixels) {
                        //do nothing
                    }
                };
                // Gets one page per URL, so pager positions and slideshow picture indexes line up.
                LoopViewPager splashPager = new LoopViewPager(mContext, urls.size(), listener);

                // attach viewpager to layout
                FrameLayout viewPagerFrame = (FrameLayout) findViewById(R.id.view_pager_frame);
                viewPagerFrame.addView(splashPager);

                // attach viewpager to kenburns view
                kenBurnsView.setPager(splashPager);

                //on Click
                kenBurnsView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The albums value comes from the tile's own JSON captured at setup; a
                        // missing key opens the fragment with an empty string.
                        GalleryFragment galleryFragment = new GalleryFragment(data.optString("albums", ""));
                        Bundle bundle = new Bundle();
                        // Marks the fragment as opened from the dashboard.
                        bundle.putBoolean("fromDashboard", true);
                        galleryFragment.setArguments(bundle);
                        ViewController.getInstance().changeFragment(galleryFragment, true, true);
                    }
                });
            }
        } catch (JSONException e) {
            // On a parse error the tile is still returned, with only the setup done before the
            // failure.
            e.printStackTrace();
        }
        // Returning the tile lets callers chain this call onto its creation.
        return this;
    }
}
