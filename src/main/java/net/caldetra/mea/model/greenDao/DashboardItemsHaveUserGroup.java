/*
 * Models one row of a link table that pairs a dashboard item with a user group and also carries a
 * convention id, keeping all three foreign keys as nullable Long values. Each to-one getter loads
 * its target lazily through the attached DaoSession and caches it together with the key it was
 * loaded for, so changing a raw id field makes the next getter call reload. The object setters
 * write the object, the id and the cached key together. The DAO supplies the session through
 * __setDaoSession; until then delete, update, refresh and any uncached getter throw DaoException.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "DashboardItems_have_UserGroup".
 */
public class DashboardItemsHaveUserGroup {

    /**
     * A null id is left unbound on insert so the database assigns one; the DAO then writes the
     * generated row id back here.
     */
    private Long id;
    private Long DashboardItems_id;
    private Long UserGroup_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DashboardItemsHaveUserGroupDao myDao;

    private DashboardItems DashboardItems;
    /**
     * Key that DashboardItems was last loaded or set for; getDashboardItems reloads whenever this
     * differs from DashboardItems_id, and while it is null every call runs the lookup.
     */
    private transient Long DashboardItems__resolvedKey;

    private UserGroup UserGroup;
    private transient Long UserGroup__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;

    public DashboardItemsHaveUserGroup() {
    }

    public DashboardItemsHaveUserGroup(Long id) {
        this.id = id;
    }

    public DashboardItemsHaveUserGroup(Long id, Long DashboardItems_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.DashboardItems_id = DashboardItems_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity so that active operations
        // throw.
        myDao = daoSession != null ? daoSession.getDashboardItemsHaveUserGroupDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDashboardItems_id() {
        return DashboardItems_id;
    }

    public void setDashboardItems_id(Long DashboardItems_id) {
        this.DashboardItems_id = DashboardItems_id;
    }

    public Long getUserGroup_id() {
        return UserGroup_id;
    }

    public void setUserGroup_id(Long UserGroup_id) {
        this.UserGroup_id = UserGroup_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public DashboardItems getDashboardItems() {
        // The id is read once so that the comparison, the load and the cached key all use the same
        // value.
        Long __key = this.DashboardItems_id;
        // Example: after setDashboardItems_id(7) on an entity whose cached key is 5, the keys
        // differ and item 7 is loaded; a second call with the key still 7 returns the cached
        // object without a query.
        if (DashboardItems__resolvedKey == null || !DashboardItems__resolvedKey.equals(__key)) {
            __throwIfDetached();
            DashboardItemsDao targetDao = daoSession.getDashboardItemsDao();
            DashboardItems DashboardItemsNew = targetDao.load(__key);
            // The load runs outside the lock, and only the object and its key are swapped
            // together, so another thread never sees one without the other.
            synchronized (this) {
                DashboardItems = DashboardItemsNew;
            	DashboardItems__resolvedKey = __key;
            }
        }
        return DashboardItems;
    }

    public void setDashboardItems(DashboardItems DashboardItems) {
        synchronized (this) {
            this.DashboardItems = DashboardItems;
            // A null argument clears the id, and so does an item whose own id is still null.
            DashboardItems_id = DashboardItems == null ? null : DashboardItems.getDashboardItemId();
            // Marking this key as resolved keeps the next getter from replacing the given object
            // with a database load.
            DashboardItems__resolvedKey = DashboardItems_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserGroup getUserGroup() {
        Long __key = this.UserGroup_id;
        if (UserGroup__resolvedKey == null || !UserGroup__resolvedKey.equals(__key)) {
            __throwIfDetached();
            UserGroupDao targetDao = daoSession.getUserGroupDao();
            UserGroup UserGroupNew = targetDao.load(__key);
            synchronized (this) {
                UserGroup = UserGroupNew;
            	UserGroup__resolvedKey = __key;
            }
        }
        return UserGroup;
    }

    public void setUserGroup(UserGroup UserGroup) {
        synchronized (this) {
            this.UserGroup = UserGroup;
            UserGroup_id = UserGroup == null ? null : UserGroup.getId();
            UserGroup__resolvedKey = UserGroup_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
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
        // myDao is the attachment flag; daoSession is set in the same call, so the getters can use
        // it once this check passes.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
