/*
 * Maps DashboardItemsHaveUserGroup objects to the four-column DashboardItems_have_UserGroup table.
 * Binding uses statement positions 1 to 4, and reading uses cursor offsets 0 to 3 in the same
 * order. The three _query methods back the to-many lists of other entities; each builds one
 * parameterised query lazily and reuses it per thread. The deep loaders join the dashboard item,
 * user group and convention tables in one SELECT and split each row into the link entity and its
 * three targets by column counts, so the column order in getSelectDeep must match the reads in
 * loadCurrentDeep.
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
 * DAO for table "DashboardItems_have_UserGroup".
 */
public class DashboardItemsHaveUserGroupDao extends AbstractDao<DashboardItemsHaveUserGroup, Long> {

    public static final String TABLENAME = "DashboardItems_have_UserGroup";

    /**
     * Properties of entity DashboardItemsHaveUserGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag) in column _id; ordinals must match the
         * createTable column order, the bind positions minus one and the readEntity offsets.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DashboardItems_id = new Property(1, Long.class, "DashboardItems_id", false, "DASHBOARD_ITEMS_ID");
        public final static Property UserGroup_id = new Property(2, Long.class, "UserGroup_id", false, "USER_GROUP_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * attachEntity and the deep loaders read this, so they depend on the DAO being built with the
     * two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Each is built on first use by its _query method and then reused; the null check runs under
     * synchronized(this).
     */
    private Query<DashboardItemsHaveUserGroup> dashboardItems_HaveUserGroupQuery;
    private Query<DashboardItemsHaveUserGroup> userGroup_HasDashboardItemsQuery;
    private Query<DashboardItemsHaveUserGroup> convention_DashboardItemsHaveUserGroupListQuery;

    public DashboardItemsHaveUserGroupDao(DaoConfig config) {
        super(config);
    }
    
    public DashboardItemsHaveUserGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone; with false, creating it again is
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DashboardItems_have_UserGroup\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DASHBOARD_ITEMS_ID\" INTEGER," + // 1: DashboardItems_id
                "\"USER_GROUP_ID\" INTEGER," + // 2: UserGroup_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DashboardItems_have_UserGroup\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DashboardItemsHaveUserGroup entity) {
        // The statement is reused and null fields are skipped rather than bound, so without this
        // clear a null would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Positions are 1-based, so property ordinal n binds at n + 1.
            stmt.bindLong(1, id);
        }
 
        Long DashboardItems_id = entity.getDashboardItems_id();
        if (DashboardItems_id != null) {
            stmt.bindLong(2, DashboardItems_id);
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
    protected final void bindValues(SQLiteStatement stmt, DashboardItemsHaveUserGroup entity) {
        // Same binding as the DatabaseStatement overload, for the platform statement type; the two
        // must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long DashboardItems_id = entity.getDashboardItems_id();
        if (DashboardItems_id != null) {
            stmt.bindLong(2, DashboardItems_id);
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
    protected final void attachEntity(DashboardItemsHaveUserGroup entity) {
        super.attachEntity(entity);
        // Gives each entity the session it needs for lazy relations and for its delete, update and
        // refresh calls.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every read so the same code works when this table's columns sit inside a
        // wider joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DashboardItemsHaveUserGroup readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getLong cannot report NULL and would
        // turn a missing key into a number.
        DashboardItemsHaveUserGroup entity = new DashboardItemsHaveUserGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // DashboardItems_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // UserGroup_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DashboardItemsHaveUserGroup entity, int offset) {
        // Refills an existing instance in place, for example when refresh reloads its row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDashboardItems_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserGroup_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DashboardItemsHaveUserGroup entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, the insert's row id is the _id value itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DashboardItemsHaveUserGroup entity) {
        // A null entity yields null here, while hasKey below needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DashboardItemsHaveUserGroup entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class issue UPDATE statements, which update() on the entity
        // relies on.
        return true;
    }
    
    /** Internal query to resolve the "haveUserGroup" to-many relationship of DashboardItems. */
    public List<DashboardItemsHaveUserGroup> _queryDashboardItems_HaveUserGroup(Long DashboardItems_id) {
        // The lock covers only building the shared query once; setParameter and list run on the
        // per-thread copy from forCurrentThread, so concurrent callers with different ids do not
        // overwrite each other's parameter.
        synchronized (this) {
            if (dashboardItems_HaveUserGroupQuery == null) {
                QueryBuilder<DashboardItemsHaveUserGroup> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real id is set on every call.
                queryBuilder.where(Properties.DashboardItems_id.eq(null));
                dashboardItems_HaveUserGroupQuery = queryBuilder.build();
            }
        }
        Query<DashboardItemsHaveUserGroup> query = dashboardItems_HaveUserGroupQuery.forCurrentThread();
        query.setParameter(0, DashboardItems_id);
        // Example: getHaveUserGroup on dashboard item 12 passes 12 here and gets every link row
        // whose DASHBOARD_ITEMS_ID is 12, or an empty list.
        return query.list();
    }

    /** Internal query to resolve the "hasDashboardItems" to-many relationship of UserGroup. */
    public List<DashboardItemsHaveUserGroup> _queryUserGroup_HasDashboardItems(Long UserGroup_id) {
        synchronized (this) {
            if (userGroup_HasDashboardItemsQuery == null) {
                QueryBuilder<DashboardItemsHaveUserGroup> queryBuilder = queryBuilder();
                // Same cached-query pattern, keyed on USER_GROUP_ID.
                queryBuilder.where(Properties.UserGroup_id.eq(null));
                userGroup_HasDashboardItemsQuery = queryBuilder.build();
            }
        }
        Query<DashboardItemsHaveUserGroup> query = userGroup_HasDashboardItemsQuery.forCurrentThread();
        query.setParameter(0, UserGroup_id);
        return query.list();
    }

    /** Internal query to resolve the "DashboardItemsHaveUserGroupList" to-many relationship of Convention. */
    public List<DashboardItemsHaveUserGroup> _queryConvention_DashboardItemsHaveUserGroupList(Long convention_id) {
        synchronized (this) {
            if (convention_DashboardItemsHaveUserGroupListQuery == null) {
                QueryBuilder<DashboardItemsHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_DashboardItemsHaveUserGroupListQuery = queryBuilder.build();
            }
        }
        Query<DashboardItemsHaveUserGroup> query = convention_DashboardItemsHaveUserGroupListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Columns are written in the order T, T0, T1, T2; loadCurrentDeep reads them back in
            // that order, stepping by each DAO's column count.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getDashboardItemsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserGroupDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM DashboardItems_have_UserGroup T");
            // LEFT JOIN keeps link rows whose target is missing or whose key is NULL; their target
            // columns come back as NULL.
            builder.append(" LEFT JOIN dashboard_items T0 ON T.\"DASHBOARD_ITEMS_ID\"=T0.\"DASHBOARD_ITEM_ID\"");
            builder.append(" LEFT JOIN userGroup T1 ON T.\"USER_GROUP_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected DashboardItemsHaveUserGroup loadCurrentDeep(Cursor cursor, boolean lock) {
        DashboardItemsHaveUserGroup entity = loadCurrent(cursor, 0, lock);
        // Example: this table has 4 columns, so the dashboard item starts at offset 4, and the
        // user group starts at 4 plus the dashboard item DAO's column count.
        int offset = getAllColumns().length;

        DashboardItems DashboardItems = loadCurrentOther(daoSession.getDashboardItemsDao(), cursor, offset);
        // Going through the setters records each loaded object with its key as resolved, so later
        // getters return it without another query.
        entity.setDashboardItems(DashboardItems);
        offset += daoSession.getDashboardItemsDao().getAllColumns().length;

        UserGroup UserGroup = loadCurrentOther(daoSession.getUserGroupDao(), cursor, offset);
        entity.setUserGroup(UserGroup);
        offset += daoSession.getUserGroupDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // No offset step follows because nothing comes after the convention columns in the row.
        entity.setConvention(convention);

        return entity;    
    }

    public DashboardItemsHaveUserGroup loadDeep(Long key) {
        // The WHERE clause below compares the primary-key columns to one bound value, so a single
        // primary key is required.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null and more than one row throws with the row count, so a caller
            // gets the single match or nothing.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true for this single load; loadAllDeepFromCursor instead locks the scope
            // once around its loop and passes false.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closing in finally covers the early null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new DashboardItemsHaveUserGroup objects. */
    public List<DashboardItemsHaveUserGroup> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The row count presizes the list and reserves that much room in the identity scope.
        List<DashboardItemsHaveUserGroup> list = new ArrayList<DashboardItemsHaveUserGroup>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // Locking once around the loop avoids a lock per row; the finally releases it even
                // if a row fails to load.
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
    
    /**
     * This method takes ownership of the cursor and closes it on every path.
     */
    protected List<DashboardItemsHaveUserGroup> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<DashboardItemsHaveUserGroup> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the joined SELECT, so it must begin with a keyword such
        // as WHERE and may name columns through T, T0, T1 or T2; values go in selectionArg so they
        // are bound instead of concatenated.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
