package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

/**
 * Image entity with a to-one link to Convention and a to-many list of PointsOfInterest; relation
 * getters need an attached session.
 */
public class ImagePOI implements Id {
    /**
     * Primitive id: an object made with the no-argument constructor has id 0, not null.
     */
    private long id;

    private String imageUrl;


    private Long convention_id;
    private Convention convention;
    private transient Long convention__resolvedKey;

    private List<PointsOfInterest> pointsOfInterestList;

    /** Used to resolve relations. */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ImagePOIDao myDao;

    public ImagePOI(long id, String imageUrl, Long convention_id) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.convention_id = convention_id;
    }

    public ImagePOI(long id) {
        this.id = id;
    }

    public ImagePOI() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters and delete/update/refresh then
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getImagePOIDao() : null;
    }

    @Override
    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getConvention_id() {
        return this.convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Reloads when nothing is cached yet or convention_id changed since. A null convention_id
        // is never cached, so every call loads again.
        if (convention__resolvedKey == null
                || !convention__resolvedKey.equals(__key)) {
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

    /** called by internal mechanisms, do not call yourself. */
    public void setConvention(Convention convention) {
        synchronized (this) {
            this.convention = convention;
            // Also rewrites the foreign key and marks it resolved, so getConvention will not
            // reload.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PointsOfInterest> getPointsOfInterestList() {
        // The check is repeated inside the lock so that, if two threads query at once, the first
        // stored list wins. Later edits to PointsOfInterest rows are not seen until
        // resetPointsOfInterestList.
        if (pointsOfInterestList == null) {
            __throwIfDetached();
            PointsOfInterestDao targetDao = daoSession.getPointsOfInterestDao();
            List<PointsOfInterest> pointsOfInterestListNew = targetDao
                    ._queryImagePOI_PointsOfInterestList(id);
            synchronized (this) {
                if (pointsOfInterestList == null) {
                    pointsOfInterestList = pointsOfInterestListNew;
                }
            }
        }
        return pointsOfInterestList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPointsOfInterestList() {
        pointsOfInterestList = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * Only myDao is checked; it is non-null exactly when a non-null session was set.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
