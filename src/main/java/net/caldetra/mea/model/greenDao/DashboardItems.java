package net.caldetra.mea.model.greenDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "dashboard_items".
 */
public class DashboardItems {

    /**
     * Primary key, null until the entity is stored; getHaveUserGroup queries with whatever value
     * it holds, null included.
     */
    private Long dashboardItemId;
    private int sort;
    private String type;
    private int visibility;
    private String data;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DashboardItemsDao myDao;

    private Convention convention;
    /**
     * Key the cached convention was loaded for; when it no longer equals convention_id,
     * getConvention loads again.
     */
    private transient Long convention__resolvedKey;

    private List<DashboardItemsHaveUserGroup> haveUserGroup;

    public DashboardItems() {
    }

    public DashboardItems(Long dashboardItemId) {
        this.dashboardItemId = dashboardItemId;
    }

    public DashboardItems(Long dashboardItemId, int sort, String type, int visibility, String data, Long convention_id) {
        this.dashboardItemId = dashboardItemId;
        this.sort = sort;
        this.type = type;
        this.visibility = visibility;
        this.data = data;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, after which delete, update, refresh and the lazy
        // getters throw DaoException.
        myDao = daoSession != null ? daoSession.getDashboardItemsDao() : null;
    }

    public Long getDashboardItemId() {
        return dashboardItemId;
    }

    public void setDashboardItemId(Long dashboardItemId) {
        this.dashboardItemId = dashboardItemId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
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
        // Loads again whenever convention_id changed since the last load. While both keys are null
        // the check passes on every call, so each call repeats the lookup.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            // The load runs outside the lock; only the object and its key are written together
            // under it, so they always match.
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
            // Taking the id from the object keeps the foreign key and the cache in step, so the
            // next getConvention returns this object without a load.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DashboardItemsHaveUserGroup> getHaveUserGroup() {
        if (haveUserGroup == null) {
            __throwIfDetached();
            DashboardItemsHaveUserGroupDao targetDao = daoSession.getDashboardItemsHaveUserGroupDao();
            // Queried outside the lock; the second null check inside keeps whichever result was
            // stored first if two threads race.
            List<DashboardItemsHaveUserGroup> haveUserGroupNew = targetDao._queryDashboardItems_HaveUserGroup(dashboardItemId);
            synchronized (this) {
                if(haveUserGroup == null) {
                    haveUserGroup = haveUserGroupNew;
                }
            }
        }
        return haveUserGroup;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHaveUserGroup() {
        // The next getHaveUserGroup queries again; a list already handed out is left as it was.
        haveUserGroup = null;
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

    /** Throws an exception if the entity is detached. */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
