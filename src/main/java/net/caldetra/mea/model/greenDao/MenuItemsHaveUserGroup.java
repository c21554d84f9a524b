package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "MenuItems_have_UserGroup".
 */
public class MenuItemsHaveUserGroup {

    private Long id;
    private Long MenuItems_id;
    private Long UserGroup_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MenuItemsHaveUserGroupDao myDao;

    private MenuItems menuItems;
    private transient Long menuItems__resolvedKey;

    private UserGroup userGroup;
    private transient Long userGroup__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;

    public MenuItemsHaveUserGroup() {
    }

    public MenuItemsHaveUserGroup(Long id) {
        this.id = id;
    }

    public MenuItemsHaveUserGroup(Long id, Long MenuItems_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.MenuItems_id = MenuItems_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMenuItemsHaveUserGroupDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMenuItems_id() {
        return MenuItems_id;
    }

    public void setMenuItems_id(Long MenuItems_id) {
        this.MenuItems_id = MenuItems_id;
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
    public MenuItems getMenuItems() {
        Long __key = this.MenuItems_id;
        if (menuItems__resolvedKey == null || !menuItems__resolvedKey.equals(__key)) {
            __throwIfDetached();
            MenuItemsDao targetDao = daoSession.getMenuItemsDao();
            MenuItems menuItemsNew = targetDao.load(__key);
            synchronized (this) {
                menuItems = menuItemsNew;
                menuItems__resolvedKey = __key;
            }
        }
        return menuItems;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setMenuItems(MenuItems menuItems) {
        synchronized (this) {
            this.menuItems = menuItems;
            MenuItems_id = menuItems == null ? null : menuItems.getMenuItemId();
            menuItems__resolvedKey = MenuItems_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserGroup getUserGroup() {
        Long __key = this.UserGroup_id;
        if (userGroup__resolvedKey == null || !userGroup__resolvedKey.equals(__key)) {
            __throwIfDetached();
            UserGroupDao targetDao = daoSession.getUserGroupDao();
            UserGroup userGroupNew = targetDao.load(__key);
            synchronized (this) {
                userGroup = userGroupNew;
                userGroup__resolvedKey = __key;
            }
        }
        return userGroup;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setUserGroup(UserGroup userGroup) {
        synchronized (this) {
            this.userGroup = userGroup;
            UserGroup_id = userGroup == null ? null : userGroup.getId();
            userGroup__resolvedKey = UserGroup_id;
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

    /** called by internal mechanisms, do not call yourself. */
    public void setConvention(Convention convention) {
        synchronized (this) {
            this.convention = convention;
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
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

    /** Throws if the entity is detached from a DAO context. */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }
}
