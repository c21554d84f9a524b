/*
 * Feeds a ViewPager with one zoomable TouchImageView per photo, each loaded through Glide, and
 * reports the visible page back to the owning PictureFragment. The constructor takes the
 * fragment's photo list and builds a title list in the same order, or builds a one-entry list from
 * the fragment's single picture when there is no list. instantiateItem and destroyItem keep a map
 * from page position to live view, which getCurrentImageView reads. setPrimaryItem pushes the
 * counter, title and position to the fragment only when the page changes, and the Glide callbacks
 * show or hide the fragment's spinner.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.view.customViews.TouchImageView;
import net.caldetra.mea.view.fragments.PictureFragment;

public class ImageAdapter extends PagerAdapter {

    private static final String TAG = "ImageAdapter";

    /**
     * Live page views keyed by position: filled in instantiateItem and emptied in destroyItem, so
     * it holds only the pages the pager currently keeps.
     */
    private HashMap<Integer, TouchImageView> mTouchViews = new HashMap<Integer, TouchImageView>();

    private Context mContext;
    private PictureFragment mPictureFragment;
    private List<Photo> mPhotoList;
    /**
     * Titles kept in the same order as mPhotoList; setPrimaryItem reads both by the same position,
     * so the two lists must stay the same length.
     */
    private LinkedList<String> mTitlePhoto;
    /**
     * Starts at -1 so that the first setPrimaryItem call, for any real position, counts as a
     * change and updates the fragment.
     */
    private int mLastPosition;


    public ImageAdapter (Context context, PictureFragment pictureFragment){
        mContext = context;
        mPictureFragment = pictureFragment;
        mLastPosition = -1;

        mTitlePhoto = new LinkedList<>();
        mPhotoList = mPictureFragment.getPhotoList();
        if(mPhotoList != null) {
            for (int i = 0; i < mPhotoList.size(); i++) {
                mTitlePhoto.add(mPhotoList.get(i).getName());
            }
        }
        else {
            // no list given: show the single picture of the fragment
            mPhotoList = new ArrayList<>();
            // The fallback entry gets id -1L and the current convention from GlobalPreferences, so
            // getCount is 1 in this case.
            mPhotoList.add(new Photo(-1L, mPictureFragment.getPictureName(), mPictureFragment.getImageURL(), "", 0, GlobalPreferences.getInstance().getCurrentConventionLong()));
            mTitlePhoto.add(mPictureFragment.getPictureName());
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager can report the same primary page many times, so the fragment is updated only
        // on a real page change.
        if (mLastPosition != position) {
            mLastPosition = position;

            // The counter is one-based: position 2 with 5 photos gives "3", then the text L.get
            // returns for this key, then "5".
            mPictureFragment.setImageCounter(position+1 + " " + L.get("features//dashboard//label//lbl_of") + " " + mPhotoList.size());
            mPictureFragment.setImageTitle(mTitlePhoto.get(position));
            mPictureFragment.setPosition(position);
        }
    }

    @Override
    public int getCount() {
        return mPhotoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the view itself as the page key.
        return view == ((ImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        TouchImageView touchImageView = new TouchImageView(mContext);
        touchImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        touchImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mPictureFragment.showHideDetails();
            }
        });

        // configure the Glide request
        Glide.with(mContext)
                .load(mPhotoList.get(position).getUrl())
                .placeholder(R.drawable.placholder_gallery)
                .override(3000,3000)
                .fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Returning false lets Glide go on to the target's onLoadFailed, which hides
                    // the spinner.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The fragment's view can be gone by the time the load ends, so the
                        // spinner is touched only when the view still exists.
                        if (mPictureFragment.getView() != null) {
                            mPictureFragment.getView().findViewById(R.id.spinner).setVisibility(View.GONE);
                        }
                        // Returning false lets the target put the drawable into the view as usual.
                        return false;
                    }
                })
         .into(new GlideDrawableImageViewTarget(touchImageView) {
             @Override
             public void onLoadStarted(Drawable placeholder) {
                 // Shows the spinner when each load starts; onResourceReady or onLoadFailed hides
                 // it again.
                 super.onLoadStarted(placeholder);
                 if (mPictureFragment.getView() != null) {
                     mPictureFragment.getView().findViewById(R.id.spinner).setVisibility(View.VISIBLE);
                 }
             }
             @Override
             public void onLoadFailed(Exception e, Drawable errorDrawable) {
                 super.onLoadFailed(e, errorDrawable);
                 if (mPictureFragment.getView() != null) {
                     mPictureFragment.getView().findViewById(R.id.spinner).setVisibility(View.GONE);
                 }
             }
         });


        container.addView(touchImageView);
        // Any older view stored for the same position is replaced.
        mTouchViews.put(position,touchImageView);

        // reset the timer for hiding the details
        mPictureFragment.resetTimerForDetailedImformation();


        return touchImageView;
    }

    /**
     * Gives null when the page at this position is not currently instantiated.
     */
    public TouchImageView getCurrentImageView(int position){
        return mTouchViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
        // The int position is boxed to an Integer key, so this removes the entry added in
        // instantiateItem.
        mTouchViews.remove(position);
    }

}
