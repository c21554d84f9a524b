/*
 * Builds greenDAO queries for photo albums and photos, always restricted to the convention
 * currently selected in the global preferences. One shared instance, obtained through getInstance,
 * holds the album and photo DAOs taken from the base class's session. It also holds a sort mode
 * that every list query reads, so a call to setSort changes the order of all later results until
 * it is set again. Photos are tied to albums through the PhotoHavePhotoAlbum link table, which the
 * album-scoped methods join on the photo id.
 */
package net.caldetra.mea.database.customQueries;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoAlbumDao;
import net.caldetra.mea.model.greenDao.PhotoDao;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbumDao;
import net.caldetra.mea.settings.GlobalPreferences;

import org.greenrobot.greendao.query.QueryBuilder;

public class GalleryQueries extends BaseQueries {

    public static final String TAG = "GalleryQueries";

    /**
     * position orders by each entity's Position column ascending; random hands SQLite RANDOM() to
     * ORDER BY, so repeated calls can return different orders.
     */
    public enum eGallerySort {position, random}
    private static GalleryQueries sInstance;

    private PhotoAlbumDao mPhotoAlbumDao;
    private PhotoDao mPhotoDao;
    /**
     * Starts as position and is shared by every caller of the single instance.
     */
    private eGallerySort mSort = eGallerySort.position;

    /**
     * Lazily creates the instance on the first call; later calls return that same object,
     * including its current sort mode.
     */
    public static GalleryQueries getInstance(){
        if (sInstance == null){
            sInstance = new GalleryQueries();
        }
        return sInstance;
    }

    public GalleryQueries(){
        mPhotoAlbumDao = mDaoSession.getPhotoAlbumDao();
        mPhotoDao = mDaoSession.getPhotoDao();
    }

    public void setSort(eGallerySort sort){
        this.mSort = sort;
    }

    public eGallerySort getSort(){
        return this.mSort;
    }

    public List<PhotoAlbum> getAlbumByIds(List<Long> idList) {
        QueryBuilder<PhotoAlbum> qb = mPhotoAlbumDao.queryBuilder();
        qb.where(PhotoAlbumDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()));
        // A null or empty list adds no id filter, so every album of the current convention is
        // returned.
        if (idList != null && !idList.isEmpty()) {
            qb.where(PhotoAlbumDao.Properties.Id.in(idList));
        }
        if(mSort.equals(eGallerySort.position)) {
            qb.orderAsc(PhotoAlbumDao.Properties.Position);
        }
        if(mSort.equals(eGallerySort.random)) {
            qb.orderRaw("RANDOM()");
        }
        return qb.list();
    }

    public List<Photo> getPhotosByAlbumId(long albumId) {
        QueryBuilder<Photo> qb = mPhotoDao.queryBuilder();
        qb.where(PhotoDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));

        // The inner join through the link table keeps only photos that have a link row for
        // albumId.
        qb.join(PhotoDao.Properties.Id, PhotoHavePhotoAlbum.class, PhotoHavePhotoAlbumDao.Properties.Photo_id)
                .where(PhotoHavePhotoAlbumDao.Properties.PhotoAlbum_id.eq(albumId));
        if(mSort.equals(eGallerySort.position)) {
            qb.orderAsc(PhotoDao.Properties.Position);
        }
        if(mSort.equals(eGallerySort.random)) {
            qb.orderRaw("RANDOM()");
        }
        return qb.list();
    }

    public List<Photo> getPhotosFromMultipleAlbums(List<Long> albumIds){
        List<Photo> photoList = new ArrayList<>();
        QueryBuilder<Photo> qb = mPhotoDao.queryBuilder();
        qb.where(PhotoDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));

        // In position mode each album is queried on its own and the results are appended in the
        // order of albumIds. Photos therefore stay grouped by album and sorted by Position within
        // each group, and a photo linked to two listed albums is added once per album.
        if(mSort.equals(eGallerySort.position)) {
            for (Long i : albumIds){
                // separate query per album, so that the joins don't pile up
                QueryBuilder<Photo> albumQb = mPhotoDao.queryBuilder();
                albumQb.where(PhotoDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));
                albumQb.join(PhotoDao.Properties.Id, PhotoHavePhotoAlbum.class, PhotoHavePhotoAlbumDao.Properties.Photo_id)
                        .where(PhotoHavePhotoAlbumDao.Properties.PhotoAlbum_id.eq(i));
                albumQb.orderAsc(PhotoDao.Properties.Position);
                if (!albumQb.list().isEmpty()) {
                    photoList.addAll(albumQb.list());
                }
            }
        } else {
            // In random mode a single query joins against all listed albums with IN and shuffles
            // the combined result, so the album grouping is lost.
            qb.join(PhotoDao.Properties.Id, PhotoHavePhotoAlbum.class, PhotoHavePhotoAlbumDao.Properties.Photo_id)
                    .where(PhotoHavePhotoAlbumDao.Properties.PhotoAlbum_id.in(albumIds));
            qb.orderRaw("RANDOM()");
            photoList.addAll(qb.list());
        }
        return photoList;
    }

    public boolean doesPictureExist(long photoId){
        QueryBuilder<Photo> qb = mPhotoDao.queryBuilder();
        // unique gives null when no photo with this id exists in the current convention, which
        // maps to false.
        Photo res = qb.where(PhotoDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()),
                PhotoDao.Properties.Id.eq(photoId)).unique();
        return (res != null);
    }

    public boolean doesPictureExist(long albumId, long photoId){
        QueryBuilder<Photo> qb = mPhotoDao.queryBuilder();
        qb.where(PhotoDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()),
                        PhotoDao.Properties.Id.eq(photoId));
        qb.join(PhotoDao.Properties.Id, PhotoHavePhotoAlbum.class, PhotoHavePhotoAlbumDao.Properties.Photo_id)
                .where(PhotoHavePhotoAlbumDao.Properties.PhotoAlbum_id.eq(albumId));
        // Counts the rows of the join instead of loading the photo; true only when the photo is in
        // the current convention and is linked to albumId.
        return (qb.count() > 0);
    }

    public Photo getPhotoById(long photoId) {
        QueryBuilder<Photo> qb = mPhotoDao.queryBuilder();
        qb.where(PhotoDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()),
                PhotoDao.Properties.Id.eq(photoId));
        // Returns null when the id is not found in the current convention.
        return qb.unique();
    }

    public PhotoAlbum getPhotoAlbumById(long albumId) {
        QueryBuilder<PhotoAlbum> qb = mPhotoAlbumDao.queryBuilder();
        // An album that belongs to another convention counts as absent and yields null.
        qb.where(PhotoAlbumDao.Properties.Id.eq(albumId),
                PhotoAlbumDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()));

        return qb.unique();
    }
}
