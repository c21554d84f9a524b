package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

/**
 * Entity with a to-one link to Convention and a to-many list of ExhibitorHaveGoodsGroups rows;
 * relation getters need an attached session.
 */
public class GoodsGroups implements Id {

    /**
     * Primitive id: an object made with the no-argument constructor has id 0, not null.
     */
    private long id;

    private String name;

    private Long convention_id;
    private Convention convention;
    /**
     * The key the cached convention was loaded for; a mismatch with convention_id forces a reload.
     */
    private transient Long convention__resolvedKey;

    private List<ExhibitorHaveGoodsGroups> hasExhibitor;

    /** Used to resolve relations. */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GoodsGroupsDao myDao;

    public GoodsGroups(long id, String name, Long convention_id) {
        this.id = id;
        this.name = name;
        this.convention_id = convention_id;
    }

    public GoodsGroups(long id) {
        this.id = id;
    }

    public GoodsGroups() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters and delete/update/refresh then
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getGoodsGroupsDao() : null;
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

    public Long getConvention_id() {
        return this.convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Reloads when nothing is cached yet or convention_id changed since. A null convention_id
        // is never cached, so every call loads again.
        if (convention__resolvedKey == null
                || !convention__resolvedKey.equals(__key)) {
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

    /** called by internal mechanisms, do not call yourself. */
    public void setConvention(Convention convention) {
        synchronized (this) {
            this.convention = convention;
            // Also rewrites the foreign key and marks it resolved, so the getter will not reload.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ExhibitorHaveGoodsGroups> getHasExhibitor() {
        // The check is repeated inside the lock so that, if two threads query at once, the first
        // stored list wins. The list stays until resetHasExhibitor.
        if (hasExhibitor == null) {
            __throwIfDetached();
            ExhibitorHaveGoodsGroupsDao targetDao = daoSession.getExhibitorHaveGoodsGroupsDao();
            List<ExhibitorHaveGoodsGroups> hasExhibitorNew = targetDao
                    ._queryGoodsGroups_HasExhibitor(id);
            synchronized (this) {
                if (hasExhibitor == null) {
                    hasExhibitor = hasExhibitorNew;
                }
            }
        }
        return hasExhibitor;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHasExhibitor() {
        hasExhibitor = null;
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
