/*
 * Links one news item to one user group within one convention, holding the three targets as
 * nullable foreign keys beside a nullable Long id. After __setDaoSession attaches the row, each of
 * the three to-one getters loads its target through the matching DAO from the DaoSession and
 * caches it, together with the key it was loaded for. Each setter stores an object and its id
 * together, which keeps the cache valid without a reload. delete, update and refresh hand the row
 * to NewsHaveUserGroupDao and need the entity attached first.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

public class NewsHaveUserGroup{

    /**
     * A Long, so a new row can carry null and get its id when inserted.
     */
    private Long id;
    private Long News_id;
    private Long UserGroup_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NewsHaveUserGroupDao myDao;

    private News News;
    /**
     * The News_id the cached News was loaded for; it is transient like the session fields, so it
     * is left out of Java serialization.
     */
    private transient Long News__resolvedKey;

    private UserGroup UserGroup;
    private transient Long UserGroup__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;

    public NewsHaveUserGroup() {
    }

    public NewsHaveUserGroup(Long id) {
        this.id = id;
    }

    public NewsHaveUserGroup(Long id, Long News_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.News_id = News_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getNewsHaveUserGroupDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNews_id() {
        return News_id;
    }

    public void setNews_id(Long News_id) {
        this.News_id = News_id;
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
    public News getNews() {
        Long __key = this.News_id;
        // A changed News_id makes the keys differ and forces a new load; a null News_id keeps the
        // resolved key null, so every call repeats the lookup.
        if (News__resolvedKey == null || !News__resolvedKey.equals(__key)) {
            __throwIfDetached();
            NewsDao targetDao = daoSession.getNewsDao();
            News NewsNew = targetDao.load(__key);
            synchronized (this) {
                // Object and resolved key are updated under one lock so another thread never sees
                // one without the other.
                News = NewsNew;
            	News__resolvedKey = __key;
            }
        }
        return News;
    }

    public void setNews(News News) {
        synchronized (this) {
            this.News = News;
            // Takes the id from the News object, so the foreign key and the cache key match and
            // the next getNews returns this object directly.
            News_id = News == null ? null : News.getId();
            News__resolvedKey = News_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserGroup getUserGroup() {
        Long __key = this.UserGroup_id;
        // Same staleness check as getNews, against UserGroup_id.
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
            // A null user group clears both UserGroup_id and its cache key.
            UserGroup_id = UserGroup == null ? null : UserGroup.getId();
            UserGroup__resolvedKey = UserGroup_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Same staleness check as getNews, against convention_id.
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
            // Keeps convention_id and the cache key equal to the convention just set.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Delegates to the DAO only after the attachment check, which throws a DaoException
        // instead of a NullPointerException on myDao.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // myDao is set only by __setDaoSession with a non-null session, so a row built with a
        // constructor stays detached until the DAO attaches it.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
