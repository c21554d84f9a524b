/*
 * Locations is a greenDAO entity that holds one location row's columns and a Convention linked
 * through the convention_id foreign key. The Convention is loaded lazily and cached. It stays
 * valid while the key matches the one it was loaded for. Delete, update, refresh and the
 * Convention lookup only work after __setDaoSession has attached a session. On a detached entity
 * they throw DaoException.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

public class Locations implements Id {


    private long id;
    private String name;
    private String popup;
    private String link_target;
    private String beacon_region_id;
    private Double beacon_threshold;
    private Integer gamification_points;
    private Long visited_ts;
    private Boolean needSync;

    private Long convention_id;

    private Convention convention;

    public Locations(long id) {
        this.id = id;
    }

    /**
     * Sets only column values, so the convention stays unresolved until the first getConvention
     * call.
     */
    public Locations(long id, String name, String popup, String link_target,
            String beacon_region_id, Double beacon_threshold,
            Integer gamification_points, Long visited_ts, Boolean needSync,
            Long convention_id) {
        this.id = id;
        this.name = name;
        this.popup = popup;
        this.link_target = link_target;
        this.beacon_region_id = beacon_region_id;
        this.beacon_threshold = beacon_threshold;
        this.gamification_points = gamification_points;
        this.visited_ts = visited_ts;
        this.needSync = needSync;
        this.convention_id = convention_id;
    }

    public Locations() {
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

    public String getPopup() {
        return popup;
    }

    public void setPopup(String popup) {
        this.popup = popup;
    }

    public String getLink_target() {
        return link_target;
    }

    public void setLink_target(String link_target) {
        this.link_target = link_target;
    }

    public String getBeacon_region_id() {
        return beacon_region_id;
    }

    public void setBeacon_region_id(String beacon_region_id) {
        this.beacon_region_id = beacon_region_id;
    }

    public Double getBeacon_threshold() {
        return beacon_threshold;
    }

    public void setBeacon_threshold(Double beacon_threshold) {
        this.beacon_threshold = beacon_threshold;
    }

    public Integer getGamification_points() {
        return gamification_points;
    }

    public void setGamification_points(Integer gamification_points) {
        this.gamification_points = gamification_points;
    }

    public Long getVisited_ts() {
        return visited_ts;
    }

    public void setVisited_ts(Long visited_ts) {
        this.visited_ts = visited_ts;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
    }

    /**
     * Changing this key alone does not clear the cached convention, but getConvention notices the
     * mismatch with convention__resolvedKey and reloads.
     */
    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /**
     * Records which convention_id the cached convention was loaded for. A null value is never
     * treated as cached, so a null convention_id goes down the load path on every call.
     */
    private transient Long convention__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Example: convention_id 7 with resolved key 5 reloads from ConventionDao and records 7. A
        // second call with 7 returns the cached object without a query.
        if (convention__resolvedKey == null
                || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            // The load runs outside the lock. The synchronized block only makes the object and its
            // key change together, so they are never seen out of step.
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
            // Takes the key from the given object's id and marks it resolved, so the next
            // getConvention returns this object without querying.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity
     * context.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity
     * context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity
     * context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, and each later active call fails
        // in __throwIfDetached.
        myDao = daoSession != null ? daoSession.getLocationsDao() : null;
    }

    /** Throws if this entity is not attached to a DAO session. */
    private void __throwIfDetached() {
        // Only myDao is checked, because __setDaoSession sets it and daoSession together, either
        // both non-null or both null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /** Used for active entity operations. */
    private transient LocationsDao myDao;

    private transient DaoSession daoSession;
}
