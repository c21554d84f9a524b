package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Links a child UserGroup (groupID) to a parent UserGroup (parentID); both resolve through
 * UserGroupDao.
 */
public class GroupIsInGroup {

    private Long id;

    private Long groupID;
    private UserGroup child;
    private transient Long child__resolvedKey;

    private Long parentID;
    private UserGroup parent;
    private transient Long parent__resolvedKey;

    /** Used to resolve relations. */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GroupIsInGroupDao myDao;

    public GroupIsInGroup(Long id, Long groupID, Long parentID) {
        this.id = id;
        this.groupID = groupID;
        this.parentID = parentID;
    }

    public GroupIsInGroup(Long id) {
        this.id = id;
    }

    public GroupIsInGroup() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters and delete/update/refresh then
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getGroupIsInGroupDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupID() {
        return this.groupID;
    }

    public void setGroupID(Long groupID) {
        this.groupID = groupID;
    }

    public Long getParentID() {
        return this.parentID;
    }

    public void setParentID(Long parentID) {
        this.parentID = parentID;
    }

    /** To-one relationship, resolved on first access. */
    public UserGroup getChild() {
        Long __key = this.groupID;
        // The cached child is reused only while groupID equals the key it was loaded for.
        // setGroupID takes effect on the next call, and a null groupID loads again every time.
        if (child__resolvedKey == null
                || !child__resolvedKey.equals(__key)) {
            __throwIfDetached();
            UserGroupDao targetDao = daoSession.getUserGroupDao();
            UserGroup childNew = targetDao.load(__key);
            synchronized (this) {
                child = childNew;
                child__resolvedKey = __key;
            }
        }
        return child;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setChild(UserGroup child) {
        synchronized (this) {
            this.child = child;
            // Keeps groupID in step with the child object and marks it resolved, so getChild does
            // not reload.
            groupID = child == null ? null : child.getId();
            child__resolvedKey = groupID;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserGroup getParent() {
        Long __key = this.parentID;
        // Same reuse rule as getChild, keyed on parentID.
        if (parent__resolvedKey == null
                || !parent__resolvedKey.equals(__key)) {
            __throwIfDetached();
            UserGroupDao targetDao = daoSession.getUserGroupDao();
            UserGroup parentNew = targetDao.load(__key);
            synchronized (this) {
                parent = parentNew;
                parent__resolvedKey = __key;
            }
        }
        return parent;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setParent(UserGroup parent) {
        synchronized (this) {
            this.parent = parent;
            // Keeps parentID in step with the parent object and marks it resolved.
            parentID = parent == null ? null : parent.getId();
            parent__resolvedKey = parentID;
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

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
