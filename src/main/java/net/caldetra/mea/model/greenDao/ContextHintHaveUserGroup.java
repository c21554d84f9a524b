/*
 * Holds one row that links a context hint, a user group and a convention by id, and caches the
 * object loaded for each of those ids. Each relation getter compares the current id with the id it
 * last resolved and loads through daoSession only when they differ, so changing an id with setX_id
 * forces a fresh load on the next access. The object setters keep the id, the object and the
 * resolved key in step. Relation loading and delete/update/refresh require a prior __setDaoSession
 * with a non-null session, or they throw DaoException.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "CONTEXT_HINT_HAVE_USER_GROUP".
 */
public class ContextHintHaveUserGroup {

    private Long id;
    private Long ContextHint_id;
    private Long UserGroup_id;
    private Long convention_id;

	private Convention convention;

    /**
     * Id for which the cached convention was loaded; null means not resolved yet.
     */
    private transient Long convention__resolvedKey;

	/** Used to resolve relations */
    private transient DaoSession daoSession;

    private ContextHint ContextHint;

    private transient Long ContextHint__resolvedKey;

    private UserGroup UserGroup;

    private transient Long UserGroup__resolvedKey;

    /** Used for active entity operations. */
    private transient ContextHintHaveUserGroupDao myDao;

    public ContextHintHaveUserGroup() {
    }

    public ContextHintHaveUserGroup(Long id) {
        this.id = id;
    }

    public ContextHintHaveUserGroup(Long id, Long ContextHint_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.ContextHint_id = ContextHint_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao, which detaches the entity so active operations throw.
        myDao = daoSession != null ? daoSession.getContextHintHaveUserGroupDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getContextHint_id() {
        return ContextHint_id;
    }

    public void setContextHint_id(Long ContextHint_id) {
        this.ContextHint_id = ContextHint_id;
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
    public ContextHint getContextHint() {
        Long __key = ContextHint_id;
        // A null resolved key or one that differs from the current id triggers a reload, e.g. id 5
        // with resolved key 3; a null id also leaves the resolved key null, so this branch runs on
        // every call.
        if (ContextHint__resolvedKey == null || !ContextHint__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ContextHintDao targetDao = daoSession.getContextHintDao();
            // The load runs outside the lock; only the two assignments are synchronized, so the
            // cached object and its key change together.
            ContextHint ContextHintNew = targetDao.load(__key);
            synchronized (this) {
                ContextHint = ContextHintNew;
            	ContextHint__resolvedKey = __key;
            }
        }
        return ContextHint;
    }

    public void setContextHint(ContextHint ContextHint) {
        synchronized (this) {
            this.ContextHint = ContextHint;
            // A null object clears the id, and the resolved key is set equal to it so the getter
            // does not reload.
            ContextHint_id = ContextHint == null ? null : ContextHint.getId();
            ContextHint__resolvedKey = ContextHint_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserGroup getUserGroup() {
        Long __key = UserGroup_id;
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
        Long __key = convention_id;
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

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        __throwIfDetached();
        // A detached entity throws DaoException before any database call.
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

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
