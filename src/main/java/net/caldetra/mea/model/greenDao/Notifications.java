/*
 * A greenDAO entity holding one notification row, with lazily loaded links to its Convention
 * (through convention_id) and to its NotificationsHaveUserGroup join rows (through
 * notification_id). The DAO attaches a DaoSession through __setDaoSession. The relation getters
 * and delete, update and refresh need that session and throw DaoException while it is absent. Each
 * relation result is cached on the instance: the convention together with the key it was loaded
 * for, and the join-row list until resetHaveUserGroup clears it.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "notification".
 */
public class Notifications {

    /**
     * Key of the row, and the value getHaveUserGroup passes to the join-row query to find the rows
     * that point at this notification.
     */
    private Long notification_id;
    private Long unix_ts;
    private String type;
    private String title;
    private String message;
    private String image;
    private String link;
    /**
     * Boxed, so null (column not set) stays distinct from false.
     */
    private Boolean deleted;
    private String version;
    private String reference_id;
    private String key;
    private String json;
    private String read_ts;
    /**
     * Foreign key read by getConvention; changing it makes the cached convention stale, because
     * the next getConvention compares it with convention__resolvedKey and reloads.
     */
    private Long convention_id;

    /**
     * Transient, so it is not persisted; null until the DAO attaches the entity.
     */
    private transient DaoSession daoSession;

    /**
     * Null means detached; __throwIfDetached tests this field, not daoSession.
     */
    private transient NotificationsDao myDao;

    private Convention convention;
    /**
     * The convention_id that the cached convention was loaded for; null means nothing has been
     * resolved yet.
     */
    private transient Long convention__resolvedKey;

    /**
     * Null means not yet loaded; once loaded, the list is kept until resetHaveUserGroup, even if
     * rows change in the database.
     */
    private List<NotificationsHaveUserGroup> haveUserGroup;

    public Notifications() {
    }

    public Notifications(Long notification_id) {
        this.notification_id = notification_id;
    }

    /**
     * Takes every column in table order but sets no session, so the instance stays detached until
     * the DAO attaches it.
     */
    public Notifications(Long notification_id, Long unix_ts, String type, String title, String message, String image, String link, Boolean deleted, String version, String reference_id, String key, String json, String read_ts, Long convention_id) {
        this.notification_id = notification_id;
        this.unix_ts = unix_ts;
        this.type = type;
        this.title = title;
        this.message = message;
        this.image = image;
        this.link = link;
        this.deleted = deleted;
        this.version = version;
        this.reference_id = reference_id;
        this.key = key;
        this.json = json;
        this.read_ts = read_ts;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also clears myDao, which makes the relation getters and persistence
        // calls throw.
        myDao = daoSession != null ? daoSession.getNotificationsDao() : null;
    }

    public Long getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(Long notification_id) {
        this.notification_id = notification_id;
    }

    public Long getUnix_ts() {
        return unix_ts;
    }

    public void setUnix_ts(Long unix_ts) {
        this.unix_ts = unix_ts;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReference_id() {
        return reference_id;
    }

    public void setReference_id(String reference_id) {
        this.reference_id = reference_id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getRead_ts() {
        return read_ts;
    }

    public void setRead_ts(String read_ts) {
        this.read_ts = read_ts;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    /**
     * Leaves the cached convention in place; the mismatch with convention__resolvedKey forces a
     * reload on the next getConvention.
     */
    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Reloads when nothing is resolved or the key changed: with resolvedKey 5 and
        // convention_id set to 7, convention 7 is loaded. With a null convention_id the resolved
        // key stays null, so this branch runs on every call.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            // The load runs outside the lock, so two threads may both load; only the pair of
            // assignments below is kept together.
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
            // Keeps the foreign key and resolved key in step with the object, so getConvention
            // returns it without a reload; a null convention clears convention_id.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<NotificationsHaveUserGroup> getHaveUserGroup() {
        if (haveUserGroup == null) {
            __throwIfDetached();
            NotificationsHaveUserGroupDao targetDao = daoSession.getNotificationsHaveUserGroupDao();
            // The query result is fetched before taking the lock, so the database call does not
            // block other synchronized calls on this instance.
            List<NotificationsHaveUserGroup> haveUserGroupNew = targetDao._queryNotifications_HaveUserGroup(notification_id);
            synchronized (this) {
                // Re-checks under the lock so a list already stored by another thread is not
                // replaced.
                if(haveUserGroup == null) {
                    haveUserGroup = haveUserGroupNew;
                }
            }
        }
        return haveUserGroup;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHaveUserGroup() {
        // The next getHaveUserGroup runs the query again.
        haveUserGroup = null;
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // Throws DaoException before myDao is used if the entity was never attached or was
        // detached.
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
