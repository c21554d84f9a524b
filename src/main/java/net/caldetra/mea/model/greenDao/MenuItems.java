package net.caldetra.mea.model.greenDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Menu tree node keyed by menuItemId and, unlike the other entities here, not implementing Id. It
 * refers to itself: the parent is found through parentId and the children through the same DAO.
 */
public class MenuItems {

    private long menuItemId;

    /**
     * Primitive ints, so sort and visibility are 0 when never set.
     */
    private int sort;
    private String key;
    private String type;
    private String label;
    private int visibility;
    private String src;
    private String extern;
    private String session;
    private String url;
    private String icon;
    private Long relatedId;
    private String multipleRelatedIds;

    /**
     * A null parentId means no parent. getParent then goes to the DAO on every call and needs an
     * attached session.
     */
    private Long parentId;
    private Long convention_id;

    private MenuItems parent;

    private Convention convention;

    private List<MenuItems> children;

    private List<MenuItemsHaveUserGroup> haveUserGroup;

    /**
     * Only the key is set here: sort and visibility stay 0 and every other field stays null.
     */
    public MenuItems(long menuItemId) {
        this.menuItemId = menuItemId;
    }

    public MenuItems(long menuItemId, int sort, String key, String type, String label, int visibility, String src, String extern,
            String session, String url, String icon, Long relatedId, String multipleRelatedIds, Long parentId, Long convention_id) {
        this.menuItemId = menuItemId;
        this.sort = sort;
        this.key = key;
        this.type = type;
        this.label = label;
        this.visibility = visibility;
        this.src = src;
        this.extern = extern;
        this.session = session;
        this.url = url;
        this.icon = icon;
        this.relatedId = relatedId;
        this.multipleRelatedIds = multipleRelatedIds;
        this.parentId = parentId;
        this.convention_id = convention_id;
    }

    public MenuItems() {
    }

    public long getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(long menuItemId) {
        this.menuItemId = menuItemId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getExtern() {
        return extern;
    }

    public void setExtern(String extern) {
        this.extern = extern;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Long getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(Long relatedId) {
        this.relatedId = relatedId;
    }

    public String getMultipleRelatedIds() {
        return multipleRelatedIds;
    }

    public void setMultipleRelatedIds(String multipleRelatedIds) {
        this.multipleRelatedIds = multipleRelatedIds;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    private transient Long parent__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public MenuItems getParent() {
        Long __key = this.parentId;
        // Cached per parentId, so changing it with setParentId reloads the parent on the next
        // call.
        if (parent__resolvedKey == null || !parent__resolvedKey.equals(__key)) {
            __throwIfDetached();
            MenuItemsDao targetDao = daoSession.getMenuItemsDao();
            // Loaded outside the lock. Two threads may each load, and the last write wins.
            MenuItems parentNew = targetDao.load(__key);
            synchronized (this) {
                parent = parentNew;
                parent__resolvedKey = __key;
            }
        }
        return parent;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setParent(MenuItems parent) {
        synchronized (this) {
            this.parent = parent;
            // Uses the parent's menuItemId as the foreign key and marks it resolved, so no reload
            // follows.
            parentId = parent == null ? null : parent.getMenuItemId();
            parent__resolvedKey = parentId;
        }
    }

    private transient Long convention__resolvedKey;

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
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<MenuItems> getChildren() {
        if (children == null) {
            __throwIfDetached();
            MenuItemsDao targetDao = daoSession.getMenuItemsDao();
            // Queried once by this item's menuItemId and cached until resetChildren.
            List<MenuItems> childrenNew = targetDao._queryMenuItems_Children(menuItemId);
            synchronized (this) {
                // Rechecked under the lock, so the first completed query wins and later results
                // are dropped.
                if(children == null) {
                    children = childrenNew;
                }
            }
        }
        return children;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetChildren() {
        // Call after changing another item's parentId, because the cached list is not updated by
        // that change.
        children = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<MenuItemsHaveUserGroup> getHaveUserGroup() {
        if (haveUserGroup == null) {
            __throwIfDetached();
            MenuItemsHaveUserGroupDao targetDao = daoSession.getMenuItemsHaveUserGroupDao();
            // Cached the same way as children. Call resetHaveUserGroup after changing the rows
            // that link to this item.
            List<MenuItemsHaveUserGroup> haveUserGroupNew = targetDao._queryMenuItems_HaveUserGroup(menuItemId);
            synchronized (this) {
                if(haveUserGroup == null) {
                    haveUserGroup = haveUserGroupNew;
                }
            }
        }
        return haveUserGroup;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHaveUserGroup() {
        haveUserGroup = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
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

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the item. Parent, convention, children and user-group lookups
        // that still need loading then throw DaoException, as do delete, update and refresh.
        myDao = daoSession != null ? daoSession.getMenuItemsDao() : null;
    }

    /** Throws if this entity is not attached to a DAO session. */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /** Used for active entity operations. */
    private transient MenuItemsDao myDao;

    /**
     * Transient, so a deserialized item must be reattached before any relation that is not yet
     * cached can load.
     */
    private transient DaoSession daoSession;
}
