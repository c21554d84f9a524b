/*
 * Shows an album's photos as fixed-height thumbnail cells loaded with Glide, skipping the first 5
 * on tablets and the first 3 on phones. Tapping a cell opens PictureFragment on the full photo
 * list at an index that adds the skipped count back. While the menu is open, a tap only closes the
 * menu. The menu state arrives through the MenuVisibilityNotifier callbacks.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.PictureFragment;

public class GalleryGridAdapter extends BaseAdapter implements MenuVisibilityNotifier{
    private static final String TAG = GalleryGridAdapter.class.getSimpleName();
    private Activity mActivity;
    private ViewController mViewController;

    private List<Photo> mPhotoList;
    /**
     * A subList view backed by mPhotoList, holding the photos shown in the grid.
     */
    private List<Photo> mPhotoSubList;
    private int mPictureHeight;
    private Long mAlbumId;
    private boolean isMenuOpen;

    public GalleryGridAdapter(Activity galleryActivity, List<Photo> photolist, long albumID){
        isMenuOpen = false;
        mPictureHeight = 0;
        mActivity = galleryActivity;
        mViewController = ViewController.getInstance();
        mPhotoList = photolist;
        mAlbumId = albumID;

        if (Utils.isTablet(mActivity)) {
            // One quarter of the screen width, less 3dp, plus one pixel. With a width of 1200 and
            // 3dp as 6px, that is 300 - 6 + 1 = 295.
            mPictureHeight = (int) (AppSettings.screenWidth / 4 - Utils.convertDpToPixel(3)) + 1;
            // Needs at least 5 photos (3 on phones), or subList throws IndexOutOfBoundsException.
            mPhotoSubList = mPhotoList.subList(5, mPhotoList.size());
        } else {
            mPictureHeight = (int) (AppSettings.screenWidth / 3 - Utils.convertDpToPixel(3)) + 1;
            mPhotoSubList = mPhotoList.subList(3, mPhotoList.size());
        }
    }

    @Override
    public int getCount() {
        return mPhotoSubList != null ? mPhotoSubList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ImageView imageView;

        final Photo photo = mPhotoSubList.get(position);

        if(convertView == null){
            // New cells get their size, crop and background once; reused cells keep these
            // settings.
            imageView = new ImageView(mActivity);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mPictureHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.BLACK);
        } else {
            imageView = (ImageView) convertView;
        }

        // The placeholder shows until the thumbnail loads, and loading into a reused cell replaces
        // that cell's earlier request.
        Glide.with(mActivity).load(photo.getThumbnail()).placeholder(R.drawable.placeholder).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isMenuOpen) {
                    PictureFragment pictureFragment = new PictureFragment(mPhotoList,
                            (Utils.isTablet(mActivity)) ? position + 5 : position + 3, mAlbumId);
                    mViewController.changeFragment(pictureFragment, true, false);
                } else {
                    // With the menu open, the tap only closes it and no picture opens.
                    mViewController.closeMenu();
                }
            }
        });

        return imageView;
    }

    @Override
    public void menuIsHidden() {
        Log.e(TAG, "menuIsHidden");
        // Called when the menu hides, so taps open pictures again.
        isMenuOpen = false;
    }

    @Override
    public void menuIsOpen() {
        Log.e(TAG, "menuisOpen");
        isMenuOpen = true;
    }
}
