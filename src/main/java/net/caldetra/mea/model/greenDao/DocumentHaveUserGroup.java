/*
 * Holds one row that pairs a Document key with a UserGroup key, plus a convention key, each of
 * which can be turned into its entity on demand. The three to-one getters share one pattern:
 * compare the current foreign key with the key last resolved, load through the session's DAO only
 * on a change, then cache the result. The setters keep key and cache in step. Once __setDaoSession
 * attaches a session, delete, update and refresh delegate to DocumentHaveUserGroupDao; while
 * detached they throw DaoException.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

public class DocumentHaveUserGroup {

    /**
     * A boxed Long, so an entry can carry no id at all.
     */
    private Long id;
    private Long Document_id;
    private Long UserGroup_id;
    private Long convention_id;

    private Document Document;
    /**
     * Transient cache key, null until getDocument or setDocument runs.
     */
    private transient Long Document__resolvedKey;


    private UserGroup UserGroup;
    private transient Long UserGroup__resolvedKey;


    private Convention convention;
    private transient Long convention__resolvedKey;


    public DocumentHaveUserGroup() {
    }

    public DocumentHaveUserGroup(Long id) {
        this.id = id;
    }

    public DocumentHaveUserGroup(Long id, Long Document_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.Document_id = Document_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }


    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which marks the entity detached.
        myDao = daoSession != null ? daoSession.getDocumentHaveUserGroupDao() : null;
    }

public Long getId() {
    return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDocument_id() {
        return Document_id;
    }

    public void setDocument_id(Long Document_id) {
        this.Document_id = Document_id;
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
    public Document getDocument() {
        Long __key = this.Document_id;
        // Reloads on first access or when Document_id has changed. For example, resolved for 3,
        // then setDocument_id(5), loads 5 on the next call. A null Document_id reloads on every
        // call because the resolved key stays null.
        if (Document__resolvedKey == null || !Document__resolvedKey.equals(__key)) {
            __throwIfDetached();
            DocumentDao targetDao = daoSession.getDocumentDao();
            Document DocumentNew = targetDao.load(__key);
            // The load happens outside the lock and only publishing is synchronized, so the object
            // and its key always change together.
            synchronized (this) {
                Document = DocumentNew;
            	Document__resolvedKey = __key;
            }
        }
        return Document;
    }

    public void setDocument(Document Document) {
        synchronized (this) {
            this.Document = Document;
            // Document here is the parameter: a variable obscures a type of the same name, so this
            // is an instance call. A null argument clears the key.
            Document_id = Document == null ? null : Document.getId();
            Document__resolvedKey = Document_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserGroup getUserGroup() {
        Long __key = this.UserGroup_id;
        // Same check for UserGroup_id. A detached entity throws only when a reload is actually
        // needed.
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
            // Setting key and resolved key together means the next getUserGroup returns this
            // object without loading.
            UserGroup_id = UserGroup == null ? null : UserGroup.getId();
            UserGroup__resolvedKey = UserGroup_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Reloads only when convention_id differs from the key last resolved, or when nothing has
        // been resolved yet.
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
            // Keeps the resolved key equal to the new foreign key so no query follows.
            convention__resolvedKey = convention_id;
        }
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // The check comes first so a detached entity gets a DaoException rather than a call on a
        // null myDao.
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
     * Both fields are transient and set only by __setDaoSession; they are not stored with the row.
     */
    private transient DaoSession daoSession;
    private transient DocumentHaveUserGroupDao myDao;


}
