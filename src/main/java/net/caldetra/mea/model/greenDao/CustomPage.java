package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * page_id is a primitive long, so it is never null and is 0 when unset.
 */
public class CustomPage {

    private long page_id;
    private String page_key;
    private String page_name;
    private String data;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CustomPageDao myDao;

    private Convention convention;
    /**
     * This records which convention_id the cached convention was loaded for.
     */
    private transient Long convention__resolvedKey;

    public CustomPage() {
    }

    public CustomPage(String page_key) {
        this.page_key = page_key;
    }

    public CustomPage(long page_id, String page_key, String page_name, String data, Long convention_id) {
        this.page_id = page_id;
        this.page_key = page_key;
        this.page_name = page_name;
        this.data = data;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao, after which delete, update and refresh throw DaoException.
        myDao = daoSession != null ? daoSession.getCustomPageDao() : null;
    }

    public long getPage_id() {
        return page_id;
    }

    public void setPage_id(long page_id) {
        this.page_id = page_id;
    }

    public String getPage_key() {
        return page_key;
    }

    public void setPage_key(String page_key) {
        this.page_key = page_key;
    }

    public String getPage_name() {
        return page_name;
    }

    public void setPage_name(String page_name) {
        this.page_name = page_name;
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
        // The convention is reloaded when it was never resolved or when convention_id has changed
        // since. A null convention_id leaves the resolved key null, so every call repeats the
        // lookup.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // The load runs outside the lock. Only the pair assignment is synchronized, so the
            // object and its key stay consistent.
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
            // Setting the object also rewrites the foreign key and marks it resolved, so the next
            // getConvention does not re-query.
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

}
