/*
 * A point-of-interest record: index, name, link, X and Y kept as strings, an image id, and a
 * convention id. It holds one lazily loaded reference to its convention. The getter reloads only
 * when convention_id differs from the key it last resolved, and setConvention stores the object
 * and its id together. The DAO attaches a session through __setDaoSession; until then,
 * getConvention and delete, update and refresh throw DaoException.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

public class PointsOfInterest {

    private Long poiId;
    private Integer poiIndex;
    private String poiName;
    private String poiLink;
    /**
     * Coordinates are held as text; nothing here parses or checks them.
     */
    private String poiY;
    private String poiX;
    /**
     * A primitive long, so it is never null and stays 0 when built with either of the shorter
     * constructors.
     */
    private long imagePOIId;
    private Long convention_id;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PointsOfInterestDao myDao;

    private Convention convention;
    /**
     * The convention_id value the cached Convention was loaded for, or null when nothing has been
     * resolved.
     */
    private transient Long convention__resolvedKey;

    public PointsOfInterest() {
    }

    public PointsOfInterest(Long poiId) {
        this.poiId = poiId;
    }

    public PointsOfInterest(Long poiId, Integer poiIndex, String poiName, String poiLink, String poiY, String poiX, long imagePOIId, Long convention_id) {
        this.poiId = poiId;
        this.poiIndex = poiIndex;
        this.poiName = poiName;
        this.poiLink = poiLink;
        this.poiY = poiY;
        this.poiX = poiX;
        this.imagePOIId = imagePOIId;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which is the state that __throwIfDetached treats as
        // detached.
        myDao = daoSession != null ? daoSession.getPointsOfInterestDao() : null;
    }

    public Long getPoiId() {
        return poiId;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }

    public Integer getPoiIndex() {
        return poiIndex;
    }

    public void setPoiIndex(Integer poiIndex) {
        this.poiIndex = poiIndex;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiLink() {
        return poiLink;
    }

    public void setPoiLink(String poiLink) {
        this.poiLink = poiLink;
    }

    public String getPoiY() {
        return poiY;
    }

    public void setPoiY(String poiY) {
        this.poiY = poiY;
    }

    public String getPoiX() {
        return poiX;
    }

    public void setPoiX(String poiX) {
        this.poiX = poiX;
    }

    public long getImagePOIId() {
        return imagePOIId;
    }

    public void setImagePOIId(long imagePOIId) {
        this.imagePOIId = imagePOIId;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Example: the cache was resolved for id 3 and setConvention_id(4) is called, so the next
        // call reloads for 4. A null convention_id never matches, so the branch runs every time.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // Only the paired write of object and key is locked; the load itself runs outside the
            // lock.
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
            // Passing null clears convention_id as well, so the id and the cached object stay
            // consistent.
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
