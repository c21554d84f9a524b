/*
 * Holds one link row tying an exhibitor, a goods group and a convention together by their ids. The
 * three id fields are the stored values; the Exhibitor, GoodsGroups and Convention fields are
 * caches loaded on demand through the DaoSession, each paired with the key it was loaded for, so a
 * changed id causes a reload. Relation getters and delete, update and refresh work only after
 * __setDaoSession has supplied a non-null session; otherwise they throw DaoException.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

public class ExhibitorHaveGoodsGroups {

    private Long id;
    private Long Exhibitor_id;
    private Long GoodsGroups_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ExhibitorHaveGoodsGroupsDao myDao;

    /**
     * The cached object is valid only while Exhibitor__resolvedKey equals Exhibitor_id; both
     * resolvedKey fields below follow the same rule for their relation.
     */
    private Exhibitor Exhibitor;
    private transient Long Exhibitor__resolvedKey;

    private GoodsGroups GoodsGroups;
    private transient Long GoodsGroups__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;

    public ExhibitorHaveGoodsGroups() {
    }

    public ExhibitorHaveGoodsGroups(Long id) {
        this.id = id;
    }

    /**
     * Sets all four stored fields; the relation objects stay unresolved until their getters are
     * first called.
     */
    public ExhibitorHaveGoodsGroups(Long id, Long Exhibitor_id, Long GoodsGroups_id, Long convention_id) {
        this.id = id;
        this.Exhibitor_id = Exhibitor_id;
        this.GoodsGroups_id = GoodsGroups_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity so that relation loads and
        // delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getExhibitorHaveGoodsGroupsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getExhibitor_id() {
        return Exhibitor_id;
    }

    /**
     * Changing the id here does not touch the cached Exhibitor; the next getExhibitor sees the key
     * differ from Exhibitor__resolvedKey and reloads.
     */
    public void setExhibitor_id(Long Exhibitor_id) {
        this.Exhibitor_id = Exhibitor_id;
    }

    public Long getGoodsGroups_id() {
        return GoodsGroups_id;
    }

    public void setGoodsGroups_id(Long GoodsGroups_id) {
        this.GoodsGroups_id = GoodsGroups_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Exhibitor getExhibitor() {
        Long __key = this.Exhibitor_id;
        // Reloads when nothing is resolved yet or the id changed, e.g. an id changed from 5 to 8
        // makes resolvedKey 5 differ from 8, so load(8) runs; while the id is null, resolvedKey
        // stays null and every call repeats the lookup.
        if (Exhibitor__resolvedKey == null || !Exhibitor__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ExhibitorDao targetDao = daoSession.getExhibitorDao();
            Exhibitor ExhibitorNew = targetDao.load(__key);
            // The load runs outside the lock; only the paired assignment is synchronized, so the
            // object and its key always change together.
            synchronized (this) {
                Exhibitor = ExhibitorNew;
            	Exhibitor__resolvedKey = __key;
            }
        }
        return Exhibitor;
    }

    public void setExhibitor(Exhibitor Exhibitor) {
        synchronized (this) {
            this.Exhibitor = Exhibitor;
            // Setting the object also takes its id as the foreign key and marks it resolved, so
            // the next getExhibitor returns it without a query; a null object clears the id.
            Exhibitor_id = Exhibitor == null ? null : Exhibitor.getId();
            Exhibitor__resolvedKey = Exhibitor_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public GoodsGroups getGoodsGroups() {
        Long __key = this.GoodsGroups_id;
        // Same resolve-on-key-change rule as getExhibitor, using GoodsGroups_id.
        if (GoodsGroups__resolvedKey == null || !GoodsGroups__resolvedKey.equals(__key)) {
            __throwIfDetached();
            GoodsGroupsDao targetDao = daoSession.getGoodsGroupsDao();
            GoodsGroups GoodsGroupsNew = targetDao.load(__key);
            synchronized (this) {
                GoodsGroups = GoodsGroupsNew;
            	GoodsGroups__resolvedKey = __key;
            }
        }
        return GoodsGroups;
    }

    public void setGoodsGroups(GoodsGroups GoodsGroups) {
        synchronized (this) {
            this.GoodsGroups = GoodsGroups;
            // Same as setExhibitor: the id comes from the object, and a null object clears
            // GoodsGroups_id.
            GoodsGroups_id = GoodsGroups == null ? null : GoodsGroups.getId();
            GoodsGroups__resolvedKey = GoodsGroups_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Same resolve-on-key-change rule, using convention_id.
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

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Needs an attached entity; the row is deleted through this entity's own DAO by its key.
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // myDao is null until a non-null session has been set, and again after a null session is
        // set.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
