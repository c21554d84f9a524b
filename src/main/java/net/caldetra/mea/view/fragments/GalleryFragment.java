/*
 * Shows photo albums as swipeable pages, one AlbumFragment per album, under a tab strip whose
 * labels give each album's name and photo count. The album list comes from GalleryQueries in one
 * of three ways: all albums, a JSON array of ids given to the constructor, or a deep-link query
 * parsed by initDeepLinkParams, which also picks the starting tab and may queue a forward to a
 * detail view. onStart rebuilds the pager from that list on every start, restores the tab held in
 * mAlbumPosition and forwards a queued deep link once. The tab strip is shown only when there is
 * more than one album.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.GalleryQueries;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoDao;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbumDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;

public class GalleryFragment extends MeaFragment {
    private static final String TAG = "GalleryFragment";
    private View mLayout;
    /**
     * Static, so the name set on one instance is returned by getName on every instance.
     */
    private static String mName;
    /**
     * Album count of the most recently started instance, read through getAlbumCount; stays 0 until
     * some instance reaches onStart.
     */
    private static int sAlbumListSize = 0;
    /**
     * Set together with mForwardQuery by initDeepLinkParams when a detail link checks out; onStart
     * consumes the pair once and clears the flag.
     */
    private boolean mHistoryAccess = false;
    private String mForwardQuery = "";
    /**
     * Read from the "fromDashboard" argument in onStart; without arguments it keeps its last
     * value, false at first.
     */
    private boolean mFromDashboard;

    private List<PhotoAlbum> mAlbumList = new ArrayList<>();
    /**
     * Index of the selected tab, updated by the page listener so a restart returns to the same
     * album.
     */
    private int mAlbumPosition;
    /**
     * Kept only for onSaveInstanceState; it stays null for the no-argument constructor and for
     * deep links.
     */
    private String mAlbumIds;

    public GalleryFragment(){
        GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.position);
        // A null id list is used throughout this class to ask GalleryQueries for every album.
        mAlbumList = GalleryQueries.getInstance().getAlbumByIds(null);
        mAlbumPosition = 0;
    }

    /**
     * albumIds is JSON array text such as "[3,7]".
     */
    public GalleryFragment(String albumIds){
        loadAlbums(albumIds);
        mAlbumPosition = 0;
    }

    /**
     * A JSON error is caught and printed, not rethrown. Ids read before the failing element are
     * kept, and the album query still runs with whatever list remains.
     */
    private void loadAlbums(String albumIds) {
        mAlbumIds = albumIds;
        List<Long> albumIdsLong = new ArrayList<>();
        try {
            JSONArray album = new JSONArray(albumIds);

            for (int i = 0; i < album.length(); i++) {
                albumIdsLong.add(album.getLong(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The sort is set on the shared GalleryQueries instance, so it is set again right before
        // each album query.
        GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.position);
        mAlbumList = GalleryQueries.getInstance().getAlbumByIds(albumIdsLong);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system recreates the fragment it uses the no-argument constructor, which loads
        // every album; this restores the saved id filter over it.
        if (savedInstanceState != null && savedInstanceState.getString("albumIds") != null) {
            loadAlbums(savedInstanceState.getString("albumIds"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAlbumIds != null) {
            outState.putString("albumIds", mAlbumIds);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.gallery, container, false);
        mLayout.setBackgroundColor(mColors.getDarkerBackgroundColor());

        return mLayout;
    }

    /**
     * Resets every tab label to the default typeface. The first label that wraps to more than two
     * lines turns off even distribution, rebinds the pager to the strip and reapplies colors. It
     * then sets i to -1, so the loop starts again at 0 over the tabs as they now stand. The
     * redistributed flag allows this only once, so tabs that still wrap cannot loop forever.
     */
    private void removeTextViewBold(SmartTabLayout tabStrip) {
        LinearLayout view = (LinearLayout) tabStrip.getChildAt(0);
        boolean redistributed = false;
        for (int i = 0; i  < view.getChildCount(); i++) {

            TextView textView = (TextView) view.getChildAt(i);
            if (!redistributed && textView.getLineCount() > 2) {
                Log.e(TAG, "getLineCounter over 2 lines in " + i + " Tab");
                tabStrip.setDistributeEvenly(false);
                tabStrip.setViewPager((ViewPager) mLayout.findViewById(R.id.galleryViewPager));
                changeTextColor(tabStrip, mAlbumPosition);
                redistributed = true;
                i = -1;
                continue;
            }

            textView.setTypeface(Typeface.DEFAULT);

        }
    }

    /**
     * The selected tab gets the full font color. The others keep its RGB at half alpha, using
     * integer division, so alpha 255 becomes 127.
     */
    private void changeTextColor(SmartTabLayout tabStrip, int position) {
        LinearLayout view = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i  < view.getChildCount(); i++) {
            TextView textView = (TextView) view.getChildAt(i);

            if (i == position) {
                textView.setTextColor(mColors.getFontColor());
            } else {
                int color = Color.argb( (Color.alpha(mColors.getFontColor())/2), Color.red(mColors.getFontColor()), Color.green(mColors.getFontColor()), Color.blue(mColors.getFontColor()));
                textView.setTextColor(color);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("pictures", null, mActivity.getApplicationContext());

        Bundle args = getArguments();
        if (args != null) {
            mFromDashboard = args.getBoolean("fromDashboard");
        }

        if (!mFromDashboard){
            enableMenuButton();
        } else {
            enableBackButton();
        }

        setTitle(L.get("Features//gallery//navigation//nav_item_title"));

        ViewPager albumPager = (ViewPager) mLayout.findViewById(R.id.galleryViewPager);
        // A new adapter is built on each start from the current mAlbumList, so a list replaced by
        // a deep link takes effect.
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(getChildFragmentManager(), mAlbumList);

        albumPager.setAdapter(adapter);
        final SmartTabLayout albumTabBar = (SmartTabLayout) mLayout.findViewById(R.id.viewpagertab);
        albumTabBar.setDividerColors(mColors.getSeparatorColor());
        albumTabBar.setBackgroundColor(mColors.getLighterBackgroundColor());

        sAlbumListSize = mAlbumList.size();

        if (mAlbumList.size() > 1) {
            mViewController.setSlideOutMenuEnabled(false);

            albumTabBar.setViewPager(albumPager);
            albumTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());
            albumTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    changeTextColor(albumTabBar, position);
                    mAlbumPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Line counts are known only after layout, so removeTextViewBold waits for the first
            // global layout. The listener removes itself so it runs once, using the older removal
            // method below JELLY_BEAN.
            ViewTreeObserver vto = albumTabBar.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        albumTabBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        albumTabBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    removeTextViewBold(albumTabBar);
                }
            });

            // Tab 0 is colored first, then the saved tab is clicked to move the pager there, then
            // the colors are applied again for that tab.
            changeTextColor(albumTabBar, 0);
            albumTabBar.getTabAt(mAlbumPosition).callOnClick();
            changeTextColor(albumTabBar, mAlbumPosition);
        } else {
            // With zero or one album the strip is hidden, and the slide-out menu setting is left
            // as it was.
            albumTabBar.setVisibility(View.GONE);
        }

        if (mHistoryAccess) {
            mHistoryAccess = false;
            mViewController.deepLinkNavigation(mForwardQuery);
        }

    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public boolean initDeepLinkParams(String query) {
        Log.d(TAG, "resolve deeplink");
        try {
            // Reset first, so a tab chosen by an earlier link does not carry over when no album
            // matches.
            mAlbumPosition = 0;
            boolean valid = false;
            String[] params = query.split("/");

            List<Long> list = new ArrayList<>();

            //Album sorting
            GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.position);

            // No filter or "all": show every album
            if (params.length == 1 || (params.length > 1 && params[1].equals("all"))) {
                mAlbumList = GalleryQueries.getInstance().getAlbumByIds(null);

                // Init tab position with albumId detail overview
                if (params.length > 2) {
                    for (int i = 0; i < mAlbumList.size();i++) {
                        // Here the tab index is the album's place in the full position-sorted
                        // list. If no id matches, the position stays 0 and valid stays false.
                        if (mAlbumList.get(i) != null && mAlbumList.get(i).getId() == Long.parseLong(params[2])) {
                            mAlbumPosition = i;
                            valid = true;
                            break;
                        }
                    }
                }
            } else {
                // "7-3" gives [7,3]. A value made only of dashes, such as "-", splits to no
                // elements, which leads to the fallback below.
                String[] filter = params[1].split("-");
                for (int f = 0; f < filter.length; f++) {
                    list.add(Long.parseLong(filter[f]));
                }

                // Fall back to all albums if no album ids are given
                if (list.isEmpty()) {
                    mAlbumList = GalleryQueries.getInstance().getAlbumByIds(null);
                } else {
                    // The selected index is taken from the id list after an ascending sort, not
                    // from the album list the query returns.
                    Collections.sort(list);

                    // Init tab position with albumId detail overview
                    if (params.length >= 3) {
                        for (Long elm : list) {
                            if (params[2].equals(elm.toString())) {
                                // There is no break, so every match is checked, but indexOf always
                                // returns the first occurrence, so duplicate ids give the same
                                // index.
                                mAlbumPosition = list.indexOf(elm);
                                valid = true;
                            }
                        }
                    }

                    mAlbumList = GalleryQueries.getInstance().getAlbumByIds(list);
                }
            }

            // Validate deeplink params [2] album and [3] picture to open the detail view
            if (params.length == 4) {
                boolean picExists = GalleryQueries.getInstance().doesPictureExist(Long.parseLong(params[2]), Long.parseLong(params[3]));

                if (valid && picExists) {
                    mHistoryAccess = true;
                    mForwardQuery = params[0] + "-detail/" + params[1] + "/" + params[2] + "/" + params[3];
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "exception occurred");
            return false;
        }
        return true;
    }

    public static int getAlbumCount(){
        return sAlbumListSize;
    }

    /**
     * Creates one page per album from the list reference it was given. Page titles are computed on
     * demand.
     */
    public static class AlbumPagerAdapter extends FragmentPagerAdapter {
        private List<PhotoAlbum> mAlbumList;

        public AlbumPagerAdapter(FragmentManager fm, List<PhotoAlbum> albumList) {
            super(fm);
            this.mAlbumList = albumList;
        }

        @Override
        public int getCount() {
            return mAlbumList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return AlbumFragment.newInstance(mAlbumList.get(position).getId());
        }

        /**
         * Runs a photo query for the album each time a title is requested. The singular label is
         * used only for exactly one photo; zero and larger counts get the plural.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            List<Photo> photoList = new ArrayList<>();
            QueryBuilder<Photo> qb = DatabaseController.getDaoSession().getPhotoDao().queryBuilder();
            qb.where(PhotoDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));
            qb.join(PhotoDao.Properties.Id, PhotoHavePhotoAlbum.class, PhotoHavePhotoAlbumDao.Properties.Photo_id).
                where(PhotoHavePhotoAlbumDao.Properties.PhotoAlbum_id.eq(mAlbumList.get(position).getId()));
            photoList.addAll(GalleryQueries.getInstance().getPhotosByAlbumId(mAlbumList.get(position).getId()));

            if (photoList.size() == 1) {
                return Utils.prepareContent("<b>" + mAlbumList.get(position).getName() + "</b>" + " " + "<br/><small>" + photoList.size() + " " + L.get("features//gallery//label//lbl_picture") + "</small>");
            }
            return Utils.prepareContent("<b>" + mAlbumList.get(position).getName() + "</nobr></b>" + " " + "<br/><small>" + photoList.size() + " " + L.get("features//gallery//label//lbl_pictures") + "</small>");
        }
    }
}
