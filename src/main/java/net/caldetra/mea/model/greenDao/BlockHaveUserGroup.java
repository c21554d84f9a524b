/*
 * Holds one row linking a Block, a UserGroup and a Convention through their nullable Long ids, and
 * turns each id lazily into the related object through the DaoSession. Once __setDaoSession
 * attaches the entity, the relation getters load through the session's DAOs, and delete, update
 * and refresh go through its own DAO. While the entity is detached these throw a DaoException,
 * except for a getter whose cached object still matches its id.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity linking a Block to a UserGroup within a Convention.
 */
public class BlockHaveUserGroup {

    private Long id;
    private Long Block_id;
    private Long UserGroup_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BlockHaveUserGroupDao myDao;

    /**
     * Cached Block; Block__resolvedKey records the Block_id it was loaded for, so any later change
     * to Block_id makes the cache stale. Transient fields stay out of Java serialization.
     */
    private Block Block;
    private transient Long Block__resolvedKey;

    private UserGroup UserGroup;
    private transient Long UserGroup__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;

    public BlockHaveUserGroup() {
    }

    public BlockHaveUserGroup(Long id) {
        this.id = id;
    }

    public BlockHaveUserGroup(Long id, Long Block_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.Block_id = Block_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity by clearing both the session and its DAO.
        myDao = daoSession != null ? daoSession.getBlockHaveUserGroupDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBlock_id() {
        return Block_id;
    }

    public void setBlock_id(Long Block_id) {
        this.Block_id = Block_id;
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
    public Block getBlock() {
        Long __key = this.Block_id;
        // Reloads when nothing has been resolved yet or the id has changed. If Block_id changes
        // from 5 to 7 after loading, the recorded key 5 differs from 7, so Block 7 is loaded. A
        // null resolved key always reloads, so a null Block_id triggers a load on every call.
        if (Block__resolvedKey == null || !Block__resolvedKey.equals(__key)) {
            __throwIfDetached();
            BlockDao targetDao = daoSession.getBlockDao();
            // The load runs outside the lock; only the assignment of the object and its key is
            // synchronized, so the two fields are updated together.
            Block BlockNew = targetDao.load(__key);
            synchronized (this) {
                Block = BlockNew;
            	Block__resolvedKey = __key;
            }
        }
        return Block;
    }

    public void setBlock(Block Block) {
        synchronized (this) {
            this.Block = Block;
            // Keeps the id column and the cache in step: passing null clears Block_id, and a Block
            // with no id yet also leaves Block_id null.
            Block_id = Block == null ? null : Block.getId();
            Block__resolvedKey = Block_id;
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
            // Same pattern for UserGroup; setting the object rewrites UserGroup_id and marks it
            // resolved, so the next getUserGroup call needs no load.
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

    /** Deletes this entity via its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // Requires attachment first; calling this on a detached entity throws a DaoException
        // before the DAO is touched.
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Updates this entity via its DAO. Entity must be attached to an entity context. */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /** Reloads this entity via its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // myDao is set only by __setDaoSession with a non-null session, so an entity made through
        // a constructor stays detached until then.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
