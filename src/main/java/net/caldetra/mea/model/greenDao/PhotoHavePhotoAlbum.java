/*
 * A single row that links a photo, a photo album and a convention by their ids, with lazily loaded
 * references to each of the three. Each getter compares the id it holds with the key it last
 * resolved, and reloads through the session's DAO only when the two differ. Each object setter
 * stores the object, copies its id and marks that id as resolved, so the next get does not query.
 * The DAO attaches a session through __setDaoSession. Until that happens, relation getters and
 * delete, update and refresh throw DaoException.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "Photo_have_PhotoAlbum".
 */
public class PhotoHavePhotoAlbum {

    /**
     * Row id, filled from the cursor on read or from the generated row id after insert.
     */
    private Long id;
    private Long Photo_id;
    private Long PhotoAlbum_id;
    private Long convention_id;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PhotoHavePhotoAlbumDao myDao;

    private Photo Photo;
    /**
     * The Photo_id value that the cached Photo was loaded for, or null when nothing has been
     * resolved yet.
     */
    private transient Long Photo__resolvedKey;

    private PhotoAlbum PhotoAlbum;
    private transient Long PhotoAlbum__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;

    public PhotoHavePhotoAlbum() {
    }

    public PhotoHavePhotoAlbum(Long id) {
        this.id = id;
    }

    public PhotoHavePhotoAlbum(Long id, Long Photo_id, Long PhotoAlbum_id, Long convention_id) {
        this.id = id;
        this.Photo_id = Photo_id;
        this.PhotoAlbum_id = PhotoAlbum_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which is the state that __throwIfDetached treats as
        // detached.
        myDao = daoSession != null ? daoSession.getPhotoHavePhotoAlbumDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPhoto_id() {
        return Photo_id;
    }

    public void setPhoto_id(Long Photo_id) {
        this.Photo_id = Photo_id;
    }

    public Long getPhotoAlbum_id() {
        return PhotoAlbum_id;
    }

    public void setPhotoAlbum_id(Long PhotoAlbum_id) {
        this.PhotoAlbum_id = PhotoAlbum_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Photo getPhoto() {
        Long __key = this.Photo_id;
        // Example: the cache was resolved for id 5 and setPhoto_id(7) is then called; the key
        // stays 5, so the next call reloads for 7. When Photo_id is null the resolved key is also
        // null, so this branch runs on every call.
        if (Photo__resolvedKey == null || !Photo__resolvedKey.equals(__key)) {
            __throwIfDetached();
            PhotoDao targetDao = daoSession.getPhotoDao();
            Photo PhotoNew = targetDao.load(__key);
            // The load runs outside the lock; only the paired write of object and key is
            // synchronized, so readers never see one without the other.
            synchronized (this) {
                Photo = PhotoNew;
            	Photo__resolvedKey = __key;
            }
        }
        return Photo;
    }

    public void setPhoto(Photo Photo) {
        synchronized (this) {
            this.Photo = Photo;
            // setPhoto(null) clears Photo_id as well, so the id column and the cached object stay
            // consistent.
            Photo_id = Photo == null ? null : Photo.getId();
            Photo__resolvedKey = Photo_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PhotoAlbum getPhotoAlbum() {
        Long __key = this.PhotoAlbum_id;
        // Same resolved-key check as getPhoto, applied to PhotoAlbum_id.
        if (PhotoAlbum__resolvedKey == null || !PhotoAlbum__resolvedKey.equals(__key)) {
            __throwIfDetached();
            PhotoAlbumDao targetDao = daoSession.getPhotoAlbumDao();
            PhotoAlbum PhotoAlbumNew = targetDao.load(__key);
            synchronized (this) {
                PhotoAlbum = PhotoAlbumNew;
            	PhotoAlbum__resolvedKey = __key;
            }
        }
        return PhotoAlbum;
    }

    public void setPhotoAlbum(PhotoAlbum PhotoAlbum) {
        synchronized (this) {
            this.PhotoAlbum = PhotoAlbum;
            PhotoAlbum_id = PhotoAlbum == null ? null : PhotoAlbum.getId();
            PhotoAlbum__resolvedKey = PhotoAlbum_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Same resolved-key check as getPhoto, applied to convention_id.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            synchronized (this) {
                convention = conventionNew;
            	convention__resolvedKey = __key;
            }
        }
        return convention;
    }

    public void setConvention(Convention convention) {
        synchronized (this) {
            this.convention = convention;
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Precondition: the entity must have been attached by its DAO; otherwise this throws
        // before any database work.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // A null myDao is the only detached signal; daoSession is not checked separately.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
