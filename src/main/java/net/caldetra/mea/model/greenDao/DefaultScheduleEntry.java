/*
 * Holds one row of the DefaultScheduleEntry table: a primitive id, member and block strings, and a
 * nullable convention key that getConvention turns into a Convention on demand. The DAO attaches a
 * session through __setDaoSession. After that the entity can load its convention and run delete,
 * update and refresh on itself. While detached, any of these calls that must reach the database
 * throws DaoException.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

public class DefaultScheduleEntry {

    private long id;
    private String memberID;
    private String blockID;
    private Long convention_id;

    private Convention convention;
    /**
     * Key that convention was last loaded or set for. It is null until getConvention or
     * setConvention runs, and it is not stored with the row.
     */
    private transient Long convention__resolvedKey;


    public DefaultScheduleEntry() {
    }

    public DefaultScheduleEntry(long id) {
        this.id = id;
    }

    public DefaultScheduleEntry(long id, String memberID, String blockID, Long convention_id) {
        this.id = id;
        this.memberID = memberID;
        this.blockID = blockID;
        this.convention_id = convention_id;
    }


    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity: myDao becomes null, which __throwIfDetached checks.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDefaultScheduleEntryDao() : null;
    }

public long getId() {
    return id;
}

    public void setId(long id) {
        this.id = id;
    }

public String getMemberID() {
    return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

public String getBlockID() {
    return blockID;
    }

    public void setBlockID(String blockID) {
        this.blockID = blockID;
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
        // Reloads when nothing is resolved yet or convention_id has changed since. For example, if
        // the convention was resolved for 7 and setConvention_id(9) is called, the next call loads
        // 9. A null convention_id leaves the resolved key null, so every call reloads.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            // Reached only on reload, so a detached entity still returns a convention it was given
            // through setConvention.
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // The load runs outside the lock and only publishing the pair is synchronized, so two
            // threads may both load, but object and key are swapped together.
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
            // Keeps the foreign key and the resolved key equal, so the next getConvention returns
            // this object without a query.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        __throwIfDetached();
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

    /**
     * Transient: set only through __setDaoSession and never persisted with the row.
     */
    private transient DaoSession daoSession;
    private transient DefaultScheduleEntryDao myDao;


}
