/*
 * A greenDAO entity for one join row that links a notification to a user group, with a convention
 * id alongside. It offers three to-one relations, each cached together with the foreign key it was
 * loaded for and reloaded when that key changes. The DAO attaches a DaoSession through
 * __setDaoSession. Without it, the relation getters and delete, update and refresh throw
 * DaoException. Each relation setter updates the object, the foreign key and the resolved key
 * together.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "Notifications_have_UserGroup".
 */
public class NotificationsHaveUserGroup {

    private Long id;
    /**
     * Holds the notification_id of the linked Notifications row; setNotifications copies it from
     * getNotification_id.
     */
    private Long Notifications_id;
    private Long UserGroup_id;
    private Long convention_id;

    private transient DaoSession daoSession;

    private transient NotificationsHaveUserGroupDao myDao;

    /**
     * The field shares its type's name, so in expressions inside this class the name means the
     * field or a parameter, not the class.
     */
    private Notifications Notifications;
    /**
     * The Notifications_id that the cached Notifications was loaded for; null means not yet
     * resolved.
     */
    private transient Long Notifications__resolvedKey;

    private UserGroup UserGroup;
    /**
     * Same role as Notifications__resolvedKey, for UserGroup_id.
     */
    private transient Long UserGroup__resolvedKey;

    private Convention convention;
    /**
     * Same role, for convention_id.
     */
    private transient Long convention__resolvedKey;

    public NotificationsHaveUserGroup() {
    }

    public NotificationsHaveUserGroup(Long id) {
        this.id = id;
    }

    /**
     * Sets the columns only; no session, so the instance is detached until attached.
     */
    public NotificationsHaveUserGroup(Long id, Long Notifications_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.Notifications_id = Notifications_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao, so later relation and persistence calls throw.
        myDao = daoSession != null ? daoSession.getNotificationsHaveUserGroupDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNotifications_id() {
        return Notifications_id;
    }

    public void setNotifications_id(Long Notifications_id) {
        this.Notifications_id = Notifications_id;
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
    public Notifications getNotifications() {
        Long __key = this.Notifications_id;
        // Reloads if never resolved or the id changed: with resolved key 3 and Notifications_id
        // now 4, row 4 is loaded. A null id leaves the resolved key null, so the check repeats on
        // every call.
        if (Notifications__resolvedKey == null || !Notifications__resolvedKey.equals(__key)) {
            __throwIfDetached();
            NotificationsDao targetDao = daoSession.getNotificationsDao();
            // The load happens before locking; only the assignment of object and key is guarded.
            Notifications NotificationsNew = targetDao.load(__key);
            synchronized (this) {
                Notifications = NotificationsNew;
            	Notifications__resolvedKey = __key;
            }
        }
        return Notifications;
    }

    public void setNotifications(Notifications Notifications) {
        synchronized (this) {
            this.Notifications = Notifications;
            // Uses getNotification_id, the key of the Notifications entity, and stores it as both
            // foreign key and resolved key, so no reload follows.
            Notifications_id = Notifications == null ? null : Notifications.getNotification_id();
            Notifications__resolvedKey = Notifications_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserGroup getUserGroup() {
        Long __key = this.UserGroup_id;
        // Same rule as getNotifications, keyed on UserGroup_id.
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
            // A null group clears UserGroup_id, so the link is removed on the next update.
            UserGroup_id = UserGroup == null ? null : UserGroup.getId();
            UserGroup__resolvedKey = UserGroup_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Same reload rule, keyed on convention_id.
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
            // Keeps convention_id and the resolved key equal, so getConvention uses the object as
            // given.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        // Needs an attached entity; the delete goes through the DAO stored at attach time.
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
        // myDao is null before attachment or after a null session is set.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
