/*
 * Shows a convention's points of interest as a list under a zoomable map image; picking a row
 * zooms the image to that point and, when the point has a link, wires a "Read more" pop-up to
 * deep-link navigation. onStart loads the image record and the ordered point list for the current
 * convention from the greenDao session, styles the pop-up, asks Glide for the bitmap and attaches
 * the list adapter. When an entity id was passed in, the bitmap-ready callback clicks the matching
 * row after a short delay, so the map opens focused on it. The selected position is kept in a
 * static field, readable through getCurrentSelectedItemId.
 */
package net.caldetra.mea.view.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.greenDao.ImagePOI;
import net.caldetra.mea.model.greenDao.ImagePOIDao;
import net.caldetra.mea.model.greenDao.PointsOfInterest;
import net.caldetra.mea.model.greenDao.PointsOfInterestDao;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.ImageActivity;
import net.caldetra.mea.view.adapter.PointsOfInterestListViewAdapter;
import net.caldetra.mea.view.customViews.POIImageView;

public class PointsOfInterestFragment extends MeaFragment implements NetworkControllerListener {
    private static final String TAG = "PointsOfInterestFragment";
    /**
     * Zoom level handed to smoothZoomToPosition when a row is selected.
     */
    private static final float ZOOM_IN_FACTOR = 2.0f;
    private View mLayout;
    /**
     * Static, so a name set on one instance is also the title of every other instance.
     */
    private static String mName;
    /**
     * Selected list position, or -1 for none; static so getCurrentSelectedItemId can read it
     * without an instance. onCreate resets it, and onStart re-checks that row.
     */
    private static int mLastClickId;
    private PointsOfInterestListViewAdapter mPointsOfInterestAdapter;
    private ListView mListPOI;
    private POIImageView mImageView;
    private float mScaleFactor;
    private Bitmap mImageBitmap;
    /**
     * -1 means the fragment was opened without a target point; any other value is the entity id to
     * preselect and also switches the toolbar to a back button.
     */
    private long mId = -1;
    /**
     * Position of the last selected row, compared with the next click so that a second click on
     * the same row turns the selection off.
     */
    private int mLastPos;
    private ImagePOI mImgPOI;
    /**
     * Reference width the bitmap is scaled against: with a 1080 px screen the factor is 1080 /
     * 2000 = 0.54, so a 1500 px tall bitmap is shown ceil(810.0) = 810 px tall.
     */
    private final int mOriginalWidth = 2000;
    private List<PointsOfInterest> mPointsOfInterestList;
    private RelativeLayout mPopUpLayout;

    public PointsOfInterestFragment() {
        super();
    }

    /**
     * Opens the list with the point of this entity id preselected once the image has loaded.
     */
    public PointsOfInterestFragment(long id) {
        super();
        this.mId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new instance starts with no selection, so an old static position is not re-checked.
        mLastPos = -1;
        mLastClickId = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.points_of_interest, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        mPiwikTracker.trackScreenView("poi", null, mActivity.getApplicationContext());
        // unique() gives null when the convention has no image record; the check before the Glide
        // call falls back to the placeholder in that case.
        mImgPOI = mDaoSession.getImagePOIDao().queryBuilder()
                .where(ImagePOIDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionLong())).unique();
        mPointsOfInterestList = new ArrayList<>();
        // Sorted by PoiIndex so list positions follow that index; the null inserted at 0 shifts
        // every point down by one position.
        mPointsOfInterestList.addAll(mDaoSession.getPointsOfInterestDao().queryBuilder()
                .where(PointsOfInterestDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                .orderAsc(PointsOfInterestDao.Properties.PoiIndex)
                .list());
        // Padding element for listview
        mPointsOfInterestList.add(0, null);

        // A preselected point means the screen was reached from elsewhere, so back navigation is
        // offered instead of the menu.
        if (mId != -1) {
            enableBackButton();
        } else {
            enableMenuButton();
        }
        setTitle(mName);
        mImageView = (POIImageView) mLayout.findViewById(R.id.poiImageView);
        mPointsOfInterestAdapter = new PointsOfInterestListViewAdapter(mActivity, R.layout.item_poi);

        mPopUpLayout = (RelativeLayout) mLayout.findViewById(R.id.poiPopUpLayout);
        RelativeLayout roundedLayout = (RelativeLayout) mLayout.findViewById(R.id.roundedLayout);
        GradientDrawable gradientDrawable = (GradientDrawable) roundedLayout.getBackground();
        gradientDrawable.setColor(mColors.getLighterBackgroundColor());

        // Style/set link/text for pop up (Read more...)
        TextView popUpText = (TextView) mLayout.findViewById(R.id.poiLinkPopUpText);
        popUpText.setText(L.get("features//pointsofinterest//label//lbl_read_more"));
        popUpText.setTextColor(mColors.getFontColor());

        // Style arrow icon 'Read more...'
        ImageView arrowIcon = (ImageView) mLayout.findViewById(R.id.arrowIcon);
        arrowIcon.setColorFilter(getResources().getColor(R.color.black));

        // Style down arrow for pop up ('Read more')
        ImageView arrowShapeDown = (ImageView) mLayout.findViewById(R.id.poiLinkPopUpArrowDown);
        LayerDrawable bgShape = (LayerDrawable) arrowShapeDown.getBackground();
        bgShape.setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

        if (mImgPOI != null && Utils.hasContent(mImgPOI.getImageUrl())) {
            Glide.with(this).load("https://poi-cms.example" + mImgPOI.getImageUrl())
                    .asBitmap()
                    .placeholder(R.drawable.imageplaceholder)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mImageBitmap = resource;
                            // Computed on each load from the current screen width, so the
                            // displayed height follows the device.
                            mScaleFactor = (float) AppSettings.screenWidth / mOriginalWidth;
                            mImageView.setImage(mImageBitmap,
                                    (int) Math.ceil(mImageBitmap.getHeight() * mScaleFactor));
                            // Preselect only after the bitmap is in the view, so the zoom has an
                            // image to act on; index -1 means the id is not in the adapter and
                            // nothing is clicked.
                            if (mId != -1) {
                                final int index = mPointsOfInterestAdapter.getIndexOfItemByEntityId(mId);
                                if (index != -1) {
                                    // The click is posted with a 100 ms delay instead of run at
                                    // once, so it happens after the list, assigned further down in
                                    // onStart, has rows to return from getChildAt.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListPOI.performItemClick(mListPOI.getChildAt(index), index, mId);
                                        }
                                    }, 100);
                                }
                            }
                        }
                    });
        } else {
            // Without an image URL the placeholder drawable goes through the same callback, so
            // sizing and preselection still happen.
            Glide.with(this).load(R.drawable.imageplaceholder)
                    .asBitmap()
                    .placeholder(R.drawable.imageplaceholder)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mImageBitmap = resource;
                            mScaleFactor = (float) AppSettings.screenWidth / mOriginalWidth;
                            mImageView.setImage(mImageBitmap,
                                    (int) Math.ceil(mImageBitmap.getHeight() * mScaleFactor));
                            if (mId != -1) {
                                final int index = mPointsOfInterestAdapter.getIndexOfItemByEntityId(mId);
                                if (index != -1) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListPOI.performItemClick(mListPOI.getChildAt(index), index, mId);
                                        }
                                    }, 100);
                                }
                            }
                        }
                    });
        }

        mListPOI = (ListView) mLayout.findViewById(R.id.poiListView);
        mListPOI.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
        mListPOI.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));
        // Single choice keeps at most one row highlighted, matching the single zoom target.
        mListPOI.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Restores the highlight of the row selected before the view was rebuilt.
        if (mLastClickId != -1) {
            mListPOI.setItemChecked(mLastClickId, true);
        }

        mListPOI.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 is the null padding entry, so it is skipped; any other position
                // indexes mPointsOfInterestList directly.
                if (position != 0) {
                    final PointsOfInterest poi = mPointsOfInterestList.get(position);

                    // Coordinates are stored as strings; a non-numeric value makes parseInt throw
                    // NumberFormatException here.
                    final int xPos = Integer.parseInt(poi.getPoiX());
                    final int yPos = Integer.parseInt(poi.getPoiY());

                    final View.OnClickListener listener;
                    // Check if element has a link
                    if (!poi.getPoiLink().equals("")) {
                        // Listener for pop up
                        final String link = poi.getPoiLink();
                        listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] split = link.split("://");
                                if (split.length > 1) {
                                    mViewController.deepLinkNavigation(split[1]);
                                }
                            }
                        };

                        // Add listener to pop up layout
                        mPopUpLayout.setOnClickListener(listener);
                    } else {
                        // User clicks on image (no pop up)
                        listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Do nothing
                            }
                        };
                    }

                    // A second click on the selected row clears both selection fields and zooms
                    // the image back out.
                    if (position == mLastPos && mLastClickId != -1) {
                        mLastPos = -1;
                        mLastClickId = -1;
                        mListPOI.setItemChecked(0, false);
                        mImageView.smoothZoomOut();

                    } else {
                        // Both fields take the new position; mLastClickId is the one re-checked on
                        // the next onStart.
                        mLastPos = position;
                        mLastClickId = position;
                        mListPOI.setItemChecked(position, true);

                        // The listener, pop-up layout and link travel with the zoom so the view
                        // can show the pop-up for linked points and leave it out for the rest.
                        mImageView.smoothZoomToPosition(xPos, yPos, ZOOM_IN_FACTOR, listener, mPopUpLayout, poi.getPoiLink());

                    }
                }
            }
        });
        // Attaches the adapter only after the click listener is in place.
        updateView();

        // Unlock screen
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * Lets other code read the current selection without holding the fragment.
     */
    public static int getCurrentSelectedItemId() {
        return mLastClickId;
    }

    @Override
    public void onNetworkTaskFinished(EEventType eventType, Object... obj) {
        // Network results can arrive after the activity is gone; they are ignored then.
        if (mActivity != null && !mActivity.isDestroyed()) {
            String result = (String) obj[0];
            // A result of "-1" is skipped; otherwise the adapter reloads its data and the image
            // record is queried again.
            if (eventType == EEventType.getOfflineData && !result.equals("-1")) {
                mPointsOfInterestAdapter.refreshData();
                mImgPOI = mDaoSession.getImagePOIDao().queryBuilder()
                        .where(ImagePOIDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionLong())).unique();
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape hands the map to ImageActivity instead of rotating this layout.
            mActivity.startActivity(new Intent(mActivity, ImageActivity.class));
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroy");
        // Stops network callbacks once the views they touch are being destroyed.
        mNetworkController.removeNetworkListener(this);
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

    /**
     * Notifies and then (re)attaches the adapter so the list shows the current data.
     */
    private void updateView() {
        mPointsOfInterestAdapter.notifyDataSetChanged();
        mListPOI.setAdapter(mPointsOfInterestAdapter);
    }
}
