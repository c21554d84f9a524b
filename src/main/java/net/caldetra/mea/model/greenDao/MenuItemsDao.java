/*
 * Maps MenuItems objects to rows of the menu_items SQLite table and back, building on greenDAO's
 * AbstractDao. Writes go through the two bindValues overloads, which put each field into a fixed
 * 1-based statement slot. Reads go through readKey and the readEntity methods, which take the same
 * fields from cursor columns counted from a given offset. Properties, createTable and all of these
 * methods must keep one column order. Two cached parameterized queries list the rows that belong
 * to a given parent item or convention. The deep-loading methods run one SELECT that left-joins
 * each row to its parent row and its convention, then split every cursor row into three entities
 * by column offset.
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
 * DAO for table "menu_items".
*/
public class MenuItemsDao extends AbstractDao<MenuItems, Long> {

    /**
     * Must match the table name that createTable, dropTable and the FROM clause of getSelectDeep
     * spell out literally; a rename has to touch all of them.
     */
    public static final String TABLENAME = "menu_items";

    /**
     * Properties of entity MenuItems.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its position: the cursor column offset used by
         * readEntity, and one less than the slot used by bindValues. Only MenuItemId is flagged as
         * the primary key, and because it is a primitive long every entity carries some key value.
         */
        public final static Property MenuItemId = new Property(0, long.class, "menuItemId", true, "MENU_ITEM_ID");
        public final static Property Sort = new Property(1, int.class, "sort", false, "SORT");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Label = new Property(4, String.class, "label", false, "LABEL");
        public final static Property Visibility = new Property(5, int.class, "visibility", false, "VISIBILITY");
        public final static Property Src = new Property(6, String.class, "src", false, "SRC");
        public final static Property Extern = new Property(7, String.class, "extern", false, "EXTERN");
        public final static Property Session = new Property(8, String.class, "session", false, "SESSION");
        public final static Property Url = new Property(9, String.class, "url", false, "URL");
        public final static Property Icon = new Property(10, String.class, "icon", false, "ICON");
        /**
         * RelatedId and the properties after it are boxed Long or String, so they may be null and
         * are then stored as SQL NULL.
         */
        public final static Property RelatedId = new Property(11, Long.class, "relatedId", false, "RELATED_ID");
        public final static Property MultipleRelatedIds = new Property(12, String.class, "multipleRelatedIds", false, "MULTIPLE_RELATED_IDS");
        /**
         * ParentId refers to another row of this same table; _queryMenuItems_Children and the
         * self-join in getSelectDeep both match on it.
         */
        public final static Property ParentId = new Property(13, Long.class, "parentId", false, "PARENT_ID");
        /**
         * Refers to a convention row's _id; used by _queryConvention_MenuItemsList and by the
         * second join in getSelectDeep.
         */
        public final static Property Convention_id = new Property(14, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Used to reach the MenuItems and Convention DAOs for the joins, and handed to every entity
     * attached through attachEntity.
     */
    private DaoSession daoSession;

    /**
     * Each query is built on first use and then reused, and each holds one placeholder parameter
     * that is filled on every call.
     */
    private Query<MenuItems> menuItems_ChildrenQuery;
    private Query<MenuItems> convention_MenuItemsListQuery;
    /**
     * Cached text of the joined SELECT, which getSelectDeep builds only once because the column
     * lists do not change.
     */
    private String selectDeep;

    /**
     * Leaves daoSession null, so attachEntity hands entities a null session. getSelectDeep and
     * loadCurrentDeep dereference daoSession, so deep loading needs the two-argument constructor.
     */
    public MenuItemsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes to the base class and is also kept here so this DAO can look up its sibling
     * DAOs.
     */
    public MenuItemsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear in Property ordinal order. The three NOT NULL columns back the primitive
        // fields that bindValues always binds and readEntity reads without a null check. With
        // ifNotExists true, running this against an existing table does nothing instead of
        // failing.
        db.execSQL("CREATE TABLE " + constraint + "\"menu_items\" (" + //
                "\"MENU_ITEM_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: menuItemId
                "\"SORT\" INTEGER NOT NULL ," + // 1: sort
                "\"KEY\" TEXT," + // 2: key
                "\"TYPE\" TEXT," + // 3: type
                "\"LABEL\" TEXT," + // 4: label
                "\"VISIBILITY\" INTEGER NOT NULL ," + // 5: visibility
                "\"SRC\" TEXT," + // 6: src
                "\"EXTERN\" TEXT," + // 7: extern
                "\"SESSION\" TEXT," + // 8: session
                "\"URL\" TEXT," + // 9: url
                "\"ICON\" TEXT," + // 10: icon
                "\"RELATED_ID\" INTEGER," + // 11: relatedId
                "\"MULTIPLE_RELATED_IDS\" TEXT," + // 12: multipleRelatedIds
                "\"PARENT_ID\" INTEGER," + // 13: parentId
                "\"CONVENTION_ID\" INTEGER);"); // 14: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the DROP statement fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"menu_items\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MenuItems entity) {
        // Null fields below are skipped rather than bound, so clearing first leaves each skipped
        // slot NULL instead of holding a value bound earlier on the same statement.
        stmt.clearBindings();
        // Slots are 1-based, so slot n holds the Property with ordinal n-1; for example label,
        // ordinal 4, goes to slot 5.
        stmt.bindLong(1, entity.getMenuItemId());
        stmt.bindLong(2, entity.getSort());
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(5, label);
        }
        // visibility is a primitive int, so it is bound unconditionally, like menuItemId and sort.
        stmt.bindLong(6, entity.getVisibility());
 
        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(7, src);
        }
 
        String extern = entity.getExtern();
        if (extern != null) {
            stmt.bindString(8, extern);
        }
 
        String session = entity.getSession();
        if (session != null) {
            stmt.bindString(9, session);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(11, icon);
        }
 
        // The value is unboxed by bindLong only after the null check; passing a null Long straight
        // to bindLong would throw NullPointerException on unboxing.
        Long relatedId = entity.getRelatedId();
        if (relatedId != null) {
            stmt.bindLong(12, relatedId);
        }
 
        String multipleRelatedIds = entity.getMultipleRelatedIds();
        if (multipleRelatedIds != null) {
            stmt.bindString(13, multipleRelatedIds);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(14, parentId);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(15, convention_id);
        }
    }

    /**
     * Binds the same slots as the DatabaseStatement overload, but for a raw Android
     * SQLiteStatement; any column change must be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MenuItems entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getMenuItemId());
        stmt.bindLong(2, entity.getSort());
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(5, label);
        }
        stmt.bindLong(6, entity.getVisibility());
 
        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(7, src);
        }
 
        String extern = entity.getExtern();
        if (extern != null) {
            stmt.bindString(8, extern);
        }
 
        String session = entity.getSession();
        if (session != null) {
            stmt.bindString(9, session);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(11, icon);
        }
 
        Long relatedId = entity.getRelatedId();
        if (relatedId != null) {
            stmt.bindLong(12, relatedId);
        }
 
        String multipleRelatedIds = entity.getMultipleRelatedIds();
        if (multipleRelatedIds != null) {
            stmt.bindString(13, multipleRelatedIds);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(14, parentId);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(15, convention_id);
        }
    }

    @Override
    protected final void attachEntity(MenuItems entity) {
        // The base class registers the entity first, and the entity then receives this DAO's
        // session through __setDaoSession.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The primary key is the first column of this entity's block, read without a null check
        // because MENU_ITEM_ID is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MenuItems readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull before it is read, so a NULL stays null in
        // the boxed fields instead of being read as a number. Columns 0, 1 and 5 back primitives
        // and are read directly.
        MenuItems entity = new MenuItems( //
            cursor.getLong(offset + 0), // menuItemId
            cursor.getInt(offset + 1), // sort
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // label
            cursor.getInt(offset + 5), // visibility
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // src
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // extern
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // session
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // icon
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // relatedId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // multipleRelatedIds
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // parentId
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MenuItems entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets and null
        // handling as the constructor-based readEntity.
        entity.setMenuItemId(cursor.getLong(offset + 0));
        entity.setSort(cursor.getInt(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLabel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVisibility(cursor.getInt(offset + 5));
        entity.setSrc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExtern(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSession(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIcon(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRelatedId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setMultipleRelatedIds(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setParentId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setConvention_id(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MenuItems entity, long rowId) {
        // MENU_ITEM_ID is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so the
        // row ID returned by the insert is the item's key and is copied back into the entity.
        entity.setMenuItemId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MenuItems entity) {
        if(entity != null) {
            // Autoboxes the primitive id; a null key comes back only for a null entity.
            return entity.getMenuItemId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MenuItems entity) {
        // Every call throws UnsupportedOperationException; the key is a primitive long, so there
        // is no missing-key state to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "children" to-many relationship of MenuItems. */
    public List<MenuItems> _queryMenuItems_Children(Long parentId) {
        // Locking this DAO means only one thread builds the shared query on first use; later calls
        // skip the build.
        synchronized (this) {
            if (menuItems_ChildrenQuery == null) {
                QueryBuilder<MenuItems> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real parent id is set on each call
                // below.
                queryBuilder.where(Properties.ParentId.eq(null));
                menuItems_ChildrenQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting its
        // parameter leaves the cached template and other threads untouched. For parentId 7 the
        // result is every row whose PARENT_ID is 7.
        Query<MenuItems> query = menuItems_ChildrenQuery.forCurrentThread();
        query.setParameter(0, parentId);
        return query.list();
    }

    /** Internal query to resolve the "menuItemsList" to-many relationship of Convention. */
    public List<MenuItems> _queryConvention_MenuItemsList(Long convention_id) {
        // Uses the same lazy build and per-thread parameter scheme as _queryMenuItems_Children,
        // but matches CONVENTION_ID instead of PARENT_ID.
        synchronized (this) {
            if (convention_MenuItemsListQuery == null) {
                QueryBuilder<MenuItems> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_MenuItemsListQuery = queryBuilder.build();
            }
        }
        Query<MenuItems> query = convention_MenuItemsListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    /**
     * The text is built on the first call and cached. Columns come from each DAO's getAllColumns,
     * prefixed with alias T for the row itself, T0 for its parent and T1 for its convention, in
     * that order. loadCurrentDeep relies on that order when it splits a row.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getMenuItemsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM menu_items T");
            // LEFT JOINs keep rows that have no parent or no convention; for those rows the joined
            // columns come back NULL. T0 is this same table joined to itself through PARENT_ID.
            builder.append(" LEFT JOIN menu_items T0 ON T.\"PARENT_ID\"=T0.\"MENU_ITEM_ID\"");
            builder.append(" LEFT JOIN convention T1 ON T.\"CONVENTION_ID\"=T1.\"_id\"");
            // The trailing space lets loadDeep append WHERE, and queryDeep append a caller's
            // clause, without adding a separator.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected MenuItems loadCurrentDeep(Cursor cursor, boolean lock) {
        // The main entity's columns start at 0. With lock true the identity-scope lookup takes its
        // own lock; loadAllDeepFromCursor passes false because it already holds that lock.
        MenuItems entity = loadCurrent(cursor, 0, lock);
        // Skips past this entity's columns. With the 15 columns of menu_items, the parent block
        // starts at 15 and the convention block at 30.
        int offset = getAllColumns().length;

        MenuItems parent = loadCurrentOther(daoSession.getMenuItemsDao(), cursor, offset);
        entity.setParent(parent);
        // Advances by the parent DAO's column count, which in this self-join equals this DAO's own
        // count.
        offset += daoSession.getMenuItemsDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public MenuItems loadDeep(Long key) {
        // Throws unless the entity has exactly one primary-key column, because the WHERE built
        // below compares a single value.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with one ? placeholder on the key column, qualified with alias
        // T; the self-joined T0 has the same column names, so an unqualified name would be
        // ambiguous.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string bind argument; for key 42 the array holds "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null, more than one row throws IllegalStateException reporting the
            // count, and exactly one row is loaded.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including when an exception is thrown.
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new MenuItems objects. */
    public List<MenuItems> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes both the list and the identity scope's reservation before any row is
        // read.
        int count = cursor.getCount();
        List<MenuItems> list = new ArrayList<MenuItems>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch, which is why each row is
            // loaded with lock false. The finally block releases the lock even if a row fails to
            // load. An empty cursor takes no lock and yields an empty list.
            if (identityScope != null) {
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
        // The cursor is left open here; loadDeepAllAndCloseCursor is the variant that closes it.
        return list;
    }
    
    protected List<MenuItems> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor whether loading succeeds or throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MenuItems> queryDeep(String where, String... selectionArg) {
        // The where text is appended directly after the SELECT and its trailing space, so it must
        // carry its own keyword. Columns should be qualified with T, T0 or T1; for example,
        // queryDeep with WHERE T."SORT" > ? and the argument "3" returns the items whose SORT
        // exceeds 3.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
