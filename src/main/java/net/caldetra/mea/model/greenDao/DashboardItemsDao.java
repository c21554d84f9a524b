/*
 * Maps DashboardItems entities to rows of the dashboard_items SQLite table through greenDAO's
 * AbstractDao, which calls bindValues when writing and readKey or readEntity when reading. Column
 * positions are fixed by the Properties ordinals: bindValues binds ordinal plus one, the readers
 * use cursor offset plus ordinal, and createTable lists the columns in that same order. A lazily
 * built query lists the items of one convention. The deep methods run a cached SELECT that
 * left-joins the convention table, so each item comes back with its Convention set; they read the
 * convention DAO from the session and need the DaoSession constructor.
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
 * DAO for table "dashboard_items".
*/
public class DashboardItemsDao extends AbstractDao<DashboardItems, Long> {

    public static final String TABLENAME = "dashboard_items";

    /**
     * Properties of entity DashboardItems.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal: readers take this key from cursor index
         * offset+0 and bindValues uses parameter 1. The key is a nullable Long, so a new item can
         * lack an id until it is inserted.
         */
        public final static Property DashboardItemId = new Property(0, Long.class, "dashboardItemId", true, "DASHBOARD_ITEM_ID");
        public final static Property Sort = new Property(1, int.class, "sort", false, "SORT");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Visibility = new Property(3, int.class, "visibility", false, "VISIBILITY");
        public final static Property Data = new Property(4, String.class, "data", false, "DATA");
        /**
         * Nullable link to the convention table's _id column; both the to-many query and the deep
         * join match on it.
         */
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Stays null when the single-argument constructor is used, and attachEntity then hands null to
     * each entity.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and shared; each call takes a thread-local copy before setting its
     * parameter.
     */
    private Query<DashboardItems> convention_DashboardItemsListQuery;
    /**
     * Cached text of the deep SELECT, filled on the first call to getSelectDeep.
     */
    private String selectDeep;

    public DashboardItemsDao(DaoConfig config) {
        super(config);
    }
    
    public DashboardItemsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DASHBOARD_ITEM_ID is INTEGER PRIMARY KEY without NOT NULL, so SQLite treats it as the
        // rowid alias and assigns a value when the insert leaves it unbound; SORT and VISIBILITY
        // are NOT NULL to match their int fields.
        db.execSQL("CREATE TABLE " + constraint + "\"dashboard_items\" (" + //
                "\"DASHBOARD_ITEM_ID\" INTEGER PRIMARY KEY ," + // 0: dashboardItemId
                "\"SORT\" INTEGER NOT NULL ," + // 1: sort
                "\"TYPE\" TEXT," + // 2: type
                "\"VISIBILITY\" INTEGER NOT NULL ," + // 3: visibility
                "\"DATA\" TEXT," + // 4: data
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"dashboard_items\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DashboardItems entity) {
        // The statement is reused across inserts; clearing makes every parameter left unbound
        // below go in as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long dashboardItemId = entity.getDashboardItemId();
        // A null id is left unbound, so the row receives a generated rowid, which
        // updateKeyAfterInsert copies back into the entity.
        if (dashboardItemId != null) {
            stmt.bindLong(1, dashboardItemId);
        }
        // Primitive int fields cannot be null, so they are bound without a check.
        stmt.bindLong(2, entity.getSort());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
        stmt.bindLong(4, entity.getVisibility());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DashboardItems entity) {
        // Same bindings as the DatabaseStatement overload, for the platform statement type; the
        // parameter indexes of the two must stay in step.
        stmt.clearBindings();
 
        Long dashboardItemId = entity.getDashboardItemId();
        if (dashboardItemId != null) {
            stmt.bindLong(1, dashboardItemId);
        }
        stmt.bindLong(2, entity.getSort());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
        stmt.bindLong(4, entity.getVisibility());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void attachEntity(DashboardItems entity) {
        super.attachEntity(entity);
        // Hands this DAO's session to the entity as it is attached.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; the key sits in the first of
        // them and may be NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DashboardItems readEntity(Cursor cursor, int offset) {
        // Argument order follows the column ordinals; SORT and VISIBILITY are read with getInt and
        // no null check because the table declares them NOT NULL.
        DashboardItems entity = new DashboardItems( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dashboardItemId
            cursor.getInt(offset + 1), // sort
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.getInt(offset + 3), // visibility
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // data
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DashboardItems entity, int offset) {
        // Refreshes an existing instance in place, using the same index mapping as the
        // constructing variant.
        entity.setDashboardItemId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSort(cursor.getInt(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVisibility(cursor.getInt(offset + 3));
        entity.setData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DashboardItems entity, long rowId) {
        // Copies the rowid back into the entity; since the key column is INTEGER PRIMARY KEY, the
        // rowid is the key itself.
        entity.setDashboardItemId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DashboardItems entity) {
        if(entity != null) {
            return entity.getDashboardItemId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DashboardItems entity) {
        // True only once an id is present; a freshly built item with a null id reports false until
        // an insert sets it.
        return entity.getDashboardItemId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "dashboardItemsList" to-many relationship of Convention. */
    public List<DashboardItems> _queryConvention_DashboardItemsList(Long convention_id) {
        // The lock only guards building the shared query; eq(null) reserves parameter 0 as a
        // placeholder that each call fills.
        synchronized (this) {
            if (convention_DashboardItemsListQuery == null) {
                QueryBuilder<DashboardItems> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_DashboardItemsListQuery = queryBuilder.build();
            }
        }
        // A per-thread instance lets setParameter run without disturbing other threads; for
        // example, passing 7 lists every item whose CONVENTION_ID is 7.
        Query<DashboardItems> query = convention_DashboardItemsListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Produces SELECT with the six item columns under alias T, then the convention columns
            // under T0; the LEFT JOIN keeps items whose CONVENTION_ID is null or matches no
            // convention row.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM dashboard_items T");
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            // The trailing space lets callers append WHERE or another clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected DashboardItems loadCurrentDeep(Cursor cursor, boolean lock) {
        // Item columns start at cursor index 0; lock is true for single loads and false when the
        // caller already holds the identity scope lock.
        DashboardItems entity = loadCurrent(cursor, 0, lock);
        // Convention columns follow the six item columns, so they begin at index 6.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public DashboardItems loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running any query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the condition T."DASHBOARD_ITEM_ID"=?, which the key's string form fills.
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
            // lock is true because no outer identity scope lock is held here.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new DashboardItems objects. */
    public List<DashboardItems> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<DashboardItems> list = new ArrayList<DashboardItems>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and room for count entries is
            // reserved, so each row loads with lock false; an empty cursor skips locking and
            // returns the empty list.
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
                    // Unlocking in finally releases the scope even if reading a row throws.
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<DashboardItems> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // The cursor is closed even when reading fails.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<DashboardItems> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the SELECT's trailing space, so it must carry its own
        // keyword, for example "WHERE T.\"SORT\" > ?" with one argument; item columns use alias T
        // and convention columns T0.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
