package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

/**
 * Entity with a to-one convention link and three to-many lists that are queried by this
 * exhibitor's id.
 */
public class Exhibitor implements Id {

    /**
     * The id is a primitive, so an exhibitor that has never been given one holds 0 rather than
     * null.
     */
    private long id;
    private String name;
    private String description;
    private String picturelink;
    private String weblink;
    private String goods;
    private String deeplink;
    private String deeplink_label;
    private String address;
    private String latitude;
    private String longitude;
    private Boolean favorite;
    private Boolean needSync;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ExhibitorDao myDao;

    private Convention convention;
    private transient Long convention__resolvedKey;

    /**
     * These lists are loaded lazily; null means not loaded yet, or cleared by a reset.
     */
    private List<ExhibitorHaveGoodsGroups> haveGoodsGroups;
    private List<ExhibitorHaveDocument> haveDocument;
    private List<ExhibitorHaveEvent> haveEvent;


    public Exhibitor() {
    }

    public Exhibitor(long id) {
        this.id = id;
    }

    public Exhibitor(long id, String name, String description, String picturelink, String weblink, String goods, String deeplink, String deeplink_label, String address, String latitude, String longitude, Boolean favorite, Boolean needSync, Long convention_id) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.picturelink = picturelink;
        this.weblink = weblink;
        this.goods = goods;
        this.deeplink = deeplink;
        this.deeplink_label = deeplink_label;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.favorite = favorite;
        this.needSync = needSync;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getExhibitorDao() : null;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicturelink() {
        return picturelink;
    }

    public void setPicturelink(String picturelink) {
        this.picturelink = picturelink;
    }

    public String getWeblink() {
        return weblink;
    }

    public void setWeblink(String weblink) {
        this.weblink = weblink;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getDeeplink_label() {
        return deeplink_label;
    }

    public void setDeeplink_label(String deeplink_label) {
        this.deeplink_label = deeplink_label;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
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
        // The convention is reloaded whenever convention_id differs from the key last resolved. A
        // null key is never treated as resolved, so each such call queries again and needs an
        // attached entity.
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
            // This keeps the foreign key and the resolved key in step with the object, so
            // getConvention returns it without a query.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ExhibitorHaveGoodsGroups> getHaveGoodsGroups() {
        // The query runs outside the lock, and the second null check keeps the first stored list,
        // so concurrent callers all end up with the same list.
        if (haveGoodsGroups == null) {
            __throwIfDetached();
            ExhibitorHaveGoodsGroupsDao targetDao = daoSession.getExhibitorHaveGoodsGroupsDao();
            // The list is queried by the current id, so after changing the id call
            // resetHaveGoodsGroups or the old list stays cached.
            List<ExhibitorHaveGoodsGroups> haveGoodsGroupsNew = targetDao._queryExhibitor_HaveGoodsGroups(id);
            synchronized (this) {
                if(haveGoodsGroups == null) {
                    haveGoodsGroups = haveGoodsGroupsNew;
                }
            }
        }
        return haveGoodsGroups;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHaveGoodsGroups() {
        // This only clears the cache; the next get needs an attached entity to query again.
        haveGoodsGroups = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ExhibitorHaveDocument> getHaveDocument() {
        // Uses the same lazy, first-stored-wins loading as getHaveGoodsGroups.
        if (haveDocument == null) {
            __throwIfDetached();
            ExhibitorHaveDocumentDao targetDao = daoSession.getExhibitorHaveDocumentDao();
            List<ExhibitorHaveDocument> haveDocumentNew = targetDao._queryExhibitor_HaveDocument(id);
            synchronized (this) {
                if(haveDocument == null) {
                    haveDocument = haveDocumentNew;
                }
            }
        }
        return haveDocument;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHaveDocument() {
        haveDocument = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ExhibitorHaveEvent> getHaveEvent() {
        // Uses the same lazy, first-stored-wins loading as getHaveGoodsGroups.
        if (haveEvent == null) {
            __throwIfDetached();
            ExhibitorHaveEventDao targetDao = daoSession.getExhibitorHaveEventDao();
            List<ExhibitorHaveEvent> haveEventNew = targetDao._queryExhibitor_HaveEvent(id);
            synchronized (this) {
                if(haveEvent == null) {
                    haveEvent = haveEventNew;
                }
            }
        }
        return haveEvent;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHaveEvent() {
        haveEvent = null;
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        __throwIfDetached();
        // The cached lists are not cleared by delete and stay until reset.
        myDao.delete(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * Throws DaoException when no session is set, including after __setDaoSession(null).
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
