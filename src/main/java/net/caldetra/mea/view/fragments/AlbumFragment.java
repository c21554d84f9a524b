/*
 * Shows the photos of one album for the current convention. onStart queries them from the database
 * each time the fragment starts and fills up to three fixed image slots on phones or five on
 * tablets, each sized from the screen width. When there are more photos than slots, it also hands
 * the whole list to a grid adapter. An empty result shows a message panel instead of the scroll
 * view. Tapping a slot opens a PictureFragment at that photo's index, unless the menu is open, in
 * which case the tap only closes the menu; the menu state arrives through the
 * MenuVisibilityNotifier callbacks.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoDao;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbumDao;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.GalleryGridAdapter;
import net.caldetra.mea.view.customViews.ExpandableHeightGridView;

import org.greenrobot.greendao.query.QueryBuilder;

public class AlbumFragment extends MeaFragment implements MenuVisibilityNotifier {

    private static final String TAG = "AlbumFragment";
    /**
     * Album whose photos are listed. onCreate replaces it with the ALBUM_ID argument, which falls
     * back to 0 when the bundle has no such key.
     */
    private long mAlbumID = 1;

    private View mLayout;

    /**
     * Set by menuIsOpen and cleared by menuIsHidden; each slot's click listener reads it to choose
     * between opening a photo and closing the menu.
     */
    private boolean isMenuOpen = false;

    /**
     * Passes the album id through the argument bundle; onCreate reads it back under the same
     * ALBUM_ID key.
     */
    public static AlbumFragment newInstance(long albumID) {
        AlbumFragment f = new AlbumFragment();
        Bundle args = new Bundle();
        args.putLong("ALBUM_ID", albumID);
        f.setArguments(args);
        return f;

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        if (getArguments() != null ) {
            mAlbumID = getArguments().getLong("ALBUM_ID", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.fragment_album, container, false);

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,"onStart");

        final List<Photo> photoList = new ArrayList<Photo>();
        // Selects photos of the current convention that are linked to this album through the
        // PhotoHavePhotoAlbum join table, ordered by Position, so slot and grid order follow that
        // property.
        QueryBuilder<Photo> qb = DatabaseController.getDaoSession().getPhotoDao().queryBuilder();
        qb.where(PhotoDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));
        qb.join(PhotoDao.Properties.Id, PhotoHavePhotoAlbum.class, PhotoHavePhotoAlbumDao.Properties.Photo_id)
                .where(PhotoHavePhotoAlbumDao.Properties.PhotoAlbum_id.eq(mAlbumID));
        qb.orderAsc(PhotoDao.Properties.Position);
        photoList.addAll(qb.list());

        List<ImageView> imagesViews = new ArrayList<>();
        final TextView noImageText = (TextView) mLayout.findViewById(R.id.noImageText);
        final ScrollView scrollviewGallery = (ScrollView) mLayout.findViewById(R.id.scrollViewGallery);
        RelativeLayout noImagesWrapper = (RelativeLayout) mLayout.findViewById(R.id.noImagesWrapper);


        if (photoList.size() == 0){
            noImagesWrapper.setVisibility(View.VISIBLE);
            scrollviewGallery.setVisibility(View.GONE);

            noImageText.setText(L.get("Features//Gallery//Label//msg_no_gallery"));
            noImageText.setTextColor(mColors.getLighterFontColor());


        } else {
            noImagesWrapper.setVisibility(View.GONE);
            scrollviewGallery.setVisibility(View.VISIBLE);

            // The order of this list is the order photos fill the slots: index 0 is always the
            // hero image, then the smaller positions, with the tablet layout interleaving the two
            // extra Tab slots.
            if(Utils.isTablet(mActivity)) {
                imagesViews.add((ImageView) mLayout.findViewById(R.id.heroGalleryImage));
                imagesViews.add((ImageView) mLayout.findViewById(R.id.galleryImagePos1));
                imagesViews.add((ImageView) mLayout.findViewById(R.id.galleryImagePosTab1));
                imagesViews.add((ImageView) mLayout.findViewById(R.id.galleryImagePos2));
                imagesViews.add((ImageView) mLayout.findViewById(R.id.galleryImagePosTab2));
            } else {
                imagesViews.add((ImageView) mLayout.findViewById(R.id.heroGalleryImage));
                imagesViews.add((ImageView) mLayout.findViewById(R.id.galleryImagePos1));
                imagesViews.add((ImageView) mLayout.findViewById(R.id.galleryImagePos2));
            }

            // Number of slots actually filled, the smaller of photo count and slot count. For
            // example, 2 photos on a phone fill 2 of 3 slots, while 7 photos fill all 3 and also
            // trigger the grid below.
            final int maxImages;
            if (photoList.size() <= imagesViews.size()) {
                maxImages = photoList.size();
            } else {
                maxImages = imagesViews.size();
            }

            for (int i = 0; i < maxImages; i++) {
                // Slot 0 is the hero image and gets the larger size.
                if (i == 0) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imagesViews.get(i).getLayoutParams();

                    if (Utils.isTablet(mActivity)) {
                        // Hero side on tablets is two quarters of the screen width less 4dp in
                        // pixels; a width of 1200 gives 600 minus the pixels for 4dp, and the slot
                        // is square.
                        int size = (int)(AppSettings.screenWidth / 4 * 2 - Utils.convertDpToPixel(4));
                        lp.width = size;
                        lp.height = size;
                    } else {
                        // On phones the hero spans two thirds of the width less 3dp, so a width of
                        // 1080 gives 720 minus the pixels for 3dp, and its height is one pixel
                        // more than its width.
                        int size = (int) (AppSettings.screenWidth / 3 * 2 - Utils.convertDpToPixel(3));
                        lp.width = size;
                        lp.height = size + 1;
                    }
                    imagesViews.get(i).setLayoutParams(lp);

                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imagesViews.get(i).getLayoutParams();

                    if(Utils.isTablet(mActivity)) {
                        // Small tablet slots are a quarter of the width less 4dp, plus one pixel
                        // in both directions; the phone branch below uses a third of the width
                        // less 3dp and makes the slot two pixels taller than wide.
                        int size = (int) (AppSettings.screenWidth / 4 - Utils.convertDpToPixel(4));
                        lp.width = size + 1;
                        lp.height = size + 1;
                    } else {
                        int size = (int) (AppSettings.screenWidth / 3 - Utils.convertDpToPixel(3));
                        lp.width = size;
                        lp.height = size + 2;
                    }

                    imagesViews.get(i).setLayoutParams(lp);
                }

                Glide.with(this)
                        .load(photoList.get(i).getThumbnail())
                        .placeholder(R.drawable.placeholder)
                        .into(imagesViews.get(i));

                // Copied to a final local so the anonymous listener captures this slot's index,
                // which becomes the start index handed to PictureFragment along with the full list
                // and album id.
                final int finalI = i;
                imagesViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isMenuOpen) {
                            PictureFragment pictureFragment = new PictureFragment(photoList, finalI, mAlbumID);
                            mViewController.changeFragment(pictureFragment, true, true);
                        } else {
                            mViewController.closeMenu();
                        }
                    }
                });
                // Only filled slots are switched to visible here; unfilled ones keep the
                // visibility the layout gives them.
                imagesViews.get(i).setVisibility(View.VISIBLE);
            }

            // The grid is set up only when photos remain beyond the fixed slots. It receives the
            // full photoList, not just the remainder, and switches to four columns on tablets;
            // otherwise it keeps its existing column count.
            if (photoList.size() > maxImages) {
                ExpandableHeightGridView galleryGrid = (ExpandableHeightGridView) mLayout.findViewById(R.id.galleryGridView);
                galleryGrid.setHorizontalSpacing((int) Utils.convertDpToPixel(2));
                galleryGrid.setVerticalSpacing((int) Utils.convertDpToPixel(2));
                galleryGrid.setExpanded(true);

                if (Utils.isTablet(mActivity)) {
                    galleryGrid.setNumColumns(4);
                }

                GalleryGridAdapter galleryAdapter = new GalleryGridAdapter(mActivity, photoList, mAlbumID);
                galleryGrid.setAdapter(galleryAdapter);

                enableSaveGridViewPosition(galleryGrid);
            }
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }

    /**
     * After this call, slot taps open photos again.
     */
    @Override
    public void menuIsHidden() {
        Log.w("AlbumFragment","menuIsHidden");
        isMenuOpen = false;
    }

    /**
     * After this call, slot taps close the menu instead of navigating.
     */
    @Override
    public void menuIsOpen() {
        Log.w("AlbumFragment", "menuisOpen");
        isMenuOpen = true;
    }
}
