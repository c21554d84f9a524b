package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

/**
 * Stored block category with an optional convention and a list of block links. Relation getters
 * need an attached DaoSession.
 */
public class BlockCategory implements Id {

    private long id;
    private String name;
    /**
     * Held as a String, so a text comparison would order "10" before "9".
     */
    private String position;
    private String color;

    private List<BlockHaveBlockCategory> hasBlock;
    private Convention convention;
    private Long convention_id;
    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient BlockCategoryDao myDao;
    /**
     * Holds the key the cached convention was loaded for. A differing convention_id triggers a
     * reload.
     */
    private transient Long convention__resolvedKey;

    public BlockCategory(long id, String name, String position, String color,
            Long convention_id) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.color = color;
        this.convention_id = convention_id;
    }

    public BlockCategory(long id) {
        this.id = id;
    }

    public BlockCategory() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session leaves myDao null, and the relation getters, delete, update and refresh
        // then throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBlockCategoryDao() : null;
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

    public String getPosition() {
        return this.position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Long getConvention_id() {
        return this.convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        // Reloads when nothing is cached or convention_id has changed. A null id never caches, so
        // each call queries again.
        Long __key = this.convention_id;
        if (convention__resolvedKey == null
                || !convention__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // The query runs unlocked. Only the value and its resolved key are written together.
            synchronized (this) {
                convention = conventionNew;
                convention__resolvedKey = __key;
            }
        }
        return convention;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setConvention(Convention convention) {
        // Keeps object, foreign key and resolved key consistent without a load. Null clears all
        // three.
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
    public List<BlockHaveBlockCategory> getHasBlock() {
        // The block links are queried once by this category's id and cached until resetHasBlock.
        // Edits to the returned list are not saved.
        if (hasBlock == null) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BlockHaveBlockCategoryDao targetDao = daoSession
                    .getBlockHaveBlockCategoryDao();
            List<BlockHaveBlockCategory> hasBlockNew = targetDao
                    ._queryBlockCategory_HasBlock(id);
            synchronized (this) {
                // Checked again under the lock so only the first loaded list is cached.
                if (hasBlock == null) {
                    hasBlock = hasBlockNew;
                }
            }
        }
        return hasBlock;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHasBlock() {
        // The next getHasBlock call queries the database again.
        hasBlock = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // delete, update and refresh all throw DaoException when the entity is detached.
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
