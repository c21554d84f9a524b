/*
 * Maps MenuItemsHaveUserGroup rows, each an id plus three nullable foreign keys to a menu item, a
 * user group and a convention, to and from the SQLite table "MenuItems_have_UserGroup" through
 * greenDAO. Columns 0 to 3 keep one order shared by Properties, createTable, both bindValues
 * overloads and the readers, so all of them must change together. The _query methods keep one
 * cached parameterised query per foreign key, used to load the to-many side of each related
 * entity. The deep path builds one SELECT with three LEFT JOINs in getSelectDeep and splits each
 * result row by column offsets in loadCurrentDeep, so the join order and the offset order must
 * match.
 */
package net.caldetra.mea.model.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "MenuItems_have_UserGroup".
*/
public class MenuItemsHaveUserGroupDao extends AbstractDao<MenuItemsHaveUserGroup, Long> {

    public static final String TABLENAME = "MenuItems_have_UserGroup";

    /**
     * Properties of entity MenuItemsHaveUserGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position: bindValues binds ordinal + 1 (SQLite bind indexes
         * start at 1) and the readers read cursor column offset + ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MenuItems_id = new Property(1, Long.class, "MenuItems_id", false, "MENU_ITEMS_ID");
        public final static Property UserGroup_id = new Property(2, Long.class, "UserGroup_id", false, "USER_GROUP_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor and stays null with the other one; attachEntity
     * hands it to each entity, and the deep-load methods use it to reach the menu item, user group
     * and convention DAOs.
     */
    private DaoSession daoSession;

    /**
     * Built lazily, once each, by the matching _query method and then reused; only the bound
     * parameter changes between calls.
     */
    private Query<MenuItemsHaveUserGroup> menuItems_HaveUserGroupQuery;
    private Query<MenuItemsHaveUserGroup> userGroup_HasMenuItemsQuery;
    private Query<MenuItemsHaveUserGroup> convention_MenuItemsHaveUserGroupListQuery;
    /**
     * Cached SELECT prefix for deep loads, built on first use by getSelectDeep.
     */
    private String selectDeep;

    public MenuItemsHaveUserGroupDao(DaoConfig config) {
        super(config);
    }
    
    public MenuItemsHaveUserGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MenuItems_have_UserGroup\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MENU_ITEMS_ID\" INTEGER," + // 1: MenuItems_id
                "\"USER_GROUP_ID\" INTEGER," + // 2: UserGroup_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MenuItems_have_UserGroup\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MenuItemsHaveUserGroup entity) {
        // The statement may still hold values from an earlier entity; clearing first makes every
        // null field below go in as SQL NULL rather than as a leftover value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound (NULL), so the AUTOINCREMENT primary key picks
            // the row id on insert.
            stmt.bindLong(1, id);
        }
 
        Long MenuItems_id = entity.getMenuItems_id();
        if (MenuItems_id != null) {
            stmt.bindLong(2, MenuItems_id);
        }
 
        Long UserGroup_id = entity.getUserGroup_id();
        if (UserGroup_id != null) {
            stmt.bindLong(3, UserGroup_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    /**
     * Same binding as the overload above, for the raw Android SQLiteStatement; both must stay
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MenuItemsHaveUserGroup entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long MenuItems_id = entity.getMenuItems_id();
        if (MenuItems_id != null) {
            stmt.bindLong(2, MenuItems_id);
        }
 
        Long UserGroup_id = entity.getUserGroup_id();
        if (UserGroup_id != null) {
            stmt.bindLong(3, UserGroup_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void attachEntity(MenuItemsHaveUserGroup entity) {
        super.attachEntity(entity);
        // Gives the entity its session so its own lazy relation getters and delete/update/refresh
        // calls can find their DAOs.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's block, which starts at offset; a NULL id comes back
        // as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MenuItemsHaveUserGroup readEntity(Cursor cursor, int offset) {
        // Every column is checked for NULL first, because Cursor.getLong would return 0 for a NULL
        // value and turn a missing foreign key into id 0.
        MenuItemsHaveUserGroup entity = new MenuItemsHaveUserGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // MenuItems_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // UserGroup_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MenuItemsHaveUserGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMenuItems_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserGroup_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MenuItemsHaveUserGroup entity, long rowId) {
        // Writes the SQLite row id back into the entity; for example, an insert that returns row
        // id 42 leaves the entity with id 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MenuItemsHaveUserGroup entity) {
        // Accepts null and returns null, unlike hasKey below, which expects a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MenuItemsHaveUserGroup entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "menuItems_HaveUserGroup" to-many relationship of MenuItems. */
    public List<MenuItemsHaveUserGroup> _queryMenuItems_HaveUserGroup(Long MenuItems_id) {
        // Locking on the DAO makes concurrent first calls build the shared query only once.
        synchronized (this) {
            if (menuItems_HaveUserGroupQuery == null) {
                QueryBuilder<MenuItemsHaveUserGroup> queryBuilder = queryBuilder();
                // eq(null) only creates the single "?" placeholder; the real value is set per call
                // through setParameter(0, ...).
                queryBuilder.where(Properties.MenuItems_id.eq(null));
                menuItems_HaveUserGroupQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own copy, so setting the parameter here cannot
        // change a query another thread is running.
        Query<MenuItemsHaveUserGroup> query = menuItems_HaveUserGroupQuery.forCurrentThread();
        query.setParameter(0, MenuItems_id);
        return query.list();
    }

    /** Internal query to resolve the "userGroup_HasMenuItems" to-many relationship of UserGroup. */
    public List<MenuItemsHaveUserGroup> _queryUserGroup_HasMenuItems(Long UserGroup_id) {
        // Same lazy, locked build as the menu-item query, filtering on USER_GROUP_ID.
        synchronized (this) {
            if (userGroup_HasMenuItemsQuery == null) {
                QueryBuilder<MenuItemsHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserGroup_id.eq(null));
                userGroup_HasMenuItemsQuery = queryBuilder.build();
            }
        }
        Query<MenuItemsHaveUserGroup> query = userGroup_HasMenuItemsQuery.forCurrentThread();
        query.setParameter(0, UserGroup_id);
        return query.list();
    }

    /** Internal query to resolve the "convention_MenuItemsHaveUserGroupList" to-many relationship of Convention. */
    public List<MenuItemsHaveUserGroup> _queryConvention_MenuItemsHaveUserGroupList(Long convention_id) {
        // Same lazy, locked build, filtering on CONVENTION_ID.
        synchronized (this) {
            if (convention_MenuItemsHaveUserGroupListQuery == null) {
                QueryBuilder<MenuItemsHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_MenuItemsHaveUserGroupListQuery = queryBuilder.build();
            }
        }
        Query<MenuItemsHaveUserGroup> query = convention_MenuItemsHaveUserGroupListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    protected String getSelectDeep() {
        // Not locked: two threads may both build the string, but they build the same text, so
        // either result works.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The column order here (T, then T0, T1, T2) fixes where loadCurrentDeep expects each
            // entity's columns to begin.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getMenuItemsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserGroupDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM MenuItems_have_UserGroup T");
            // LEFT JOIN keeps rows whose foreign key is NULL or points to no row; the joined
            // columns are then NULL and loadCurrentOther gets an empty block.
            builder.append(" LEFT JOIN menu_items T0 ON T.\"MENU_ITEMS_ID\"=T0.\"MENU_ITEM_ID\"");
            builder.append(" LEFT JOIN userGroup T1 ON T.\"USER_GROUP_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // The trailing space lets callers append "WHERE ..." directly, as loadDeep and
            // queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected MenuItemsHaveUserGroup loadCurrentDeep(Cursor cursor, boolean lock) {
        // Lock true makes the identity-scope lookup lock on its own; loadAllDeepFromCursor passes
        // false because it already holds the lock.
        MenuItemsHaveUserGroup entity = loadCurrent(cursor, 0, lock);
        // Offsets follow getSelectDeep: this table's four columns come first, so the menu item
        // block starts at 4, the user group block at 4 plus the menu item column count, and so on.
        int offset = getAllColumns().length;

        MenuItems MenuItems = loadCurrentOther(daoSession.getMenuItemsDao(), cursor, offset);
        entity.setMenuItems(MenuItems);
        offset += daoSession.getMenuItemsDao().getAllColumns().length;

        UserGroup UserGroup = loadCurrentOther(daoSession.getUserGroupDao(), cursor, offset);
        entity.setUserGroup(UserGroup);
        offset += daoSession.getUserGroupDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public MenuItemsHaveUserGroup loadDeep(Long key) {
        // Fails unless the table has exactly one primary key column, because the WHERE clause
        // binds a single key value.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Produces T."_id"=? for the single primary key column, filled from keyArray below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed in finally so the cursor is released on every path: no row, the exception
            // above, or a normal return.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new MenuItemsHaveUserGroup objects. */
    public List<MenuItemsHaveUserGroup> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor skips the loop and the locking and returns an empty list; the cursor is
        // left open for the caller to close.
        int count = cursor.getCount();
        List<MenuItemsHaveUserGroup> list = new ArrayList<MenuItemsHaveUserGroup>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // Holds the identity-scope lock for the whole loop and reserves space for count
                // entries, so each row is loaded with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<MenuItemsHaveUserGroup> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor even when loading a row throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MenuItemsHaveUserGroup> queryDeep(String where, String... selectionArg) {
        // where is appended as-is after the select prefix, so it must start with its own keyword
        // (for example "WHERE T.\"CONVENTION_ID\"=?"), and each selectionArg fills one "?" in
        // order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
