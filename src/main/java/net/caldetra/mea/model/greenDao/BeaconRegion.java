package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

/**
 * Stored beacon region entity with one convention and lists of context hints and products. Every
 * relation getter requires an attached DaoSession.
 */
public class BeaconRegion implements Id {
    private long id;
    private String name;
    private String uuid;
    /**
     * Boxed so that major, minor and trackable can each be stored as null when absent.
     */
    private Integer major;
    private Integer minor;
    private Boolean trackable;
    private Long convention_id;
    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient BeaconRegionDao myDao;
    private Convention convention;
    /**
     * Holds the key the cached convention was loaded for. A differing convention_id triggers a
     * reload.
     */
    private transient Long convention__resolvedKey;
    private List<ContextHint> contextHintList;
    private List<Product> productList;
    public BeaconRegion(long id, String name, String uuid, Integer major, Integer minor,
            Boolean trackable, Long convention_id) {
        this.id = id;
        this.name = name;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.trackable = trackable;
        this.convention_id = convention_id;
    }
    public BeaconRegion(long id) {
        this.id = id;
    }
    public BeaconRegion() {
    }
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Both fields are set together. A null session leaves myDao null, which makes every
        // relation getter and the delete, update and refresh methods throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBeaconRegionDao() : null;
    }
    @Override
    public long getId() {
        return this.id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getUuid() {
        return this.uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public Integer getMajor() {
        return this.major;
    }
    public void setMajor(Integer major) {
        this.major = major;
    }
    public Integer getMinor() {
        return this.minor;
    }
    public void setMinor(Integer minor) {
        this.minor = minor;
    }
    public Boolean getTrackable() {
        return this.trackable;
    }
    public void setTrackable(Boolean trackable) {
        this.trackable = trackable;
    }
    public Long getConvention_id() {
        return this.convention_id;
    }
    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }
    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        // Reloads when nothing is cached or convention_id has changed. A null convention_id never
        // caches, so each call queries again.
        Long __key = this.convention_id;
        if (convention__resolvedKey == null
                || !convention__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // The query runs unlocked. Only the value and its resolved key are written together,
            // so a reader under the lock never sees one without the other.
            synchronized (this) {
                convention = conventionNew;
            	convention__resolvedKey = __key;
            }
        }
        return convention;
    }
    /** called by internal mechanisms, do not call yourself. */
    public void setConvention(Convention convention) {
        // Keeps object, foreign key and resolved key consistent, and marks the relation resolved
        // without a database load. Null clears all three.
        synchronized (this) {
            this.convention = convention;
            convention_id = convention == null ? null : Long.valueOf(convention.getId());
            convention__resolvedKey = convention_id;
        }
    }
    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ContextHint> getContextHintList() {
        // The list is queried once by this region's id and then cached until reset. The cached
        // list itself is returned, so edits are visible to later callers but are never saved.
        if (contextHintList == null) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContextHintDao targetDao = daoSession.getContextHintDao();
            List<ContextHint> contextHintListNew = targetDao
                    ._queryBeaconRegion_ContextHintList(id);
            synchronized (this) {
                // Checked again under the lock so that, if another thread stored a list first,
                // that list is kept and both callers share it.
                if (contextHintList == null) {
                    contextHintList = contextHintListNew;
                }
            }
        }
        return contextHintList;
    }
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContextHintList() {
        // Synchronized like the write in the getter. The next getContextHintList call queries the
        // database again.
        contextHintList = null;
    }
    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Product> getProductList() {
        // Same lazy loading as the context hints: queried by id, cached until resetProductList,
        // and edits to the list are not persisted.
        if (productList == null) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProductDao targetDao = daoSession.getProductDao();
            List<Product> productListNew = targetDao._queryBeaconRegion_ProductList(id);
            synchronized (this) {
                // Checked again under the lock so only the first loaded list is cached.
                if (productList == null) {
                    productList = productListNew;
                }
            }
        }
        return productList;
    }
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetProductList() {
        productList = null;
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Throws DaoException when the entity is detached, the same as update and refresh.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
}
