/*
 * Maps ContextHint objects to rows of the CONTEXT_HINT table and back for greenDAO, whose
 * AbstractDao calls the overridden hooks here. bindValues writes an entity into statement slots 1
 * to 11, and readKey/readEntity rebuild it from cursor columns in the same order.
 * updateKeyAfterInsert copies the new row id into the entity. Two lazily built, cached queries
 * fetch the hints of one region or one convention. The deep-load methods add a left join on the
 * convention table, so each hint comes back with its Convention already set; they read the
 * ConventionDao through daoSession.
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
 * DAO for table "CONTEXT_HINT".
*/
public class ContextHintDao extends AbstractDao<ContextHint, Long> {

    public static final String TABLENAME = "CONTEXT_HINT";

    /**
     * Properties of entity ContextHint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals must match the column order in createTable and the readEntity offsets,
         * and each ordinal n is bound at statement slot n+1. Id is a primitive long mapped to the
         * "_id" primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Start = new Property(1, Long.class, "start", false, "START");
        public final static Property End = new Property(2, Long.class, "end", false, "END");
        public final static Property Last_access_ts = new Property(3, Long.class, "last_access_ts", false, "LAST_ACCESS_TS");
        public final static Property Cooldown = new Property(4, Integer.class, "cooldown", false, "COOLDOWN");
        public final static Property Target = new Property(5, String.class, "target", false, "TARGET");
        public final static Property Teaser = new Property(6, String.class, "teaser", false, "TEASER");
        public final static Property Sticky = new Property(7, Boolean.class, "sticky", false, "STICKY");
        public final static Property Exit = new Property(8, Boolean.class, "exit", false, "EXIT");
        /**
         * Primitive long backed by a NOT NULL column, so it is always bound and read without a
         * null check.
         */
        public final static Property RegionID = new Property(9, long.class, "regionID", false, "REGION_ID");
        public final static Property Convention_id = new Property(10, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Stays null when the one-argument constructor is used; attachEntity, getSelectDeep and
     * loadCurrentDeep all read it, so deep loads need the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and then reused for every call; creation is guarded by
     * synchronized(this).
     */
    private Query<ContextHint> beaconRegion_ContextHintListQuery;
    private Query<ContextHint> convention_ContextHintListQuery;

    public ContextHintDao(DaoConfig config) {
        super(config);
    }
    
    public ContextHintDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating an already existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here defines the ordinals that Properties, bindValues and readEntity rely
        // on; only _id and REGION_ID reject NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTEXT_HINT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"START\" INTEGER," + // 1: start
                "\"END\" INTEGER," + // 2: end
                "\"LAST_ACCESS_TS\" INTEGER," + // 3: last_access_ts
                "\"COOLDOWN\" INTEGER," + // 4: cooldown
                "\"TARGET\" TEXT," + // 5: target
                "\"TEASER\" TEXT," + // 6: teaser
                "\"STICKY\" INTEGER," + // 7: sticky
                "\"EXIT\" INTEGER," + // 8: exit
                "\"REGION_ID\" INTEGER NOT NULL ," + // 9: regionID
                "\"CONVENTION_ID\" INTEGER);"); // 10: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTEXT_HINT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContextHint entity) {
        // A null field skips its bind, so without clearing, a reused statement would keep the
        // previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
        // Slots are 1-based, so column ordinal 0 (id) goes to slot 1; id is primitive and always
        // bound.
        stmt.bindLong(1, entity.getId());
 
        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(2, start);
        }
 
        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(3, end);
        }
 
        Long last_access_ts = entity.getLast_access_ts();
        if (last_access_ts != null) {
            stmt.bindLong(4, last_access_ts);
        }
 
        Integer cooldown = entity.getCooldown();
        if (cooldown != null) {
            stmt.bindLong(5, cooldown);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(6, target);
        }
 
        String teaser = entity.getTeaser();
        if (teaser != null) {
            stmt.bindString(7, teaser);
        }
 
        Boolean sticky = entity.getSticky();
        if (sticky != null) {
            // Booleans are stored as 1 or 0, and readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(8, sticky ? 1L: 0L);
        }
 
        Boolean exit = entity.getExit();
        if (exit != null) {
            stmt.bindLong(9, exit ? 1L: 0L);
        }
        // regionID is primitive and always bound, matching the NOT NULL column.
        stmt.bindLong(10, entity.getRegionID());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(11, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContextHint entity) {
        // Same mapping as the DatabaseStatement overload for Android's SQLiteStatement; both must
        // change together when columns change.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        Long start = entity.getStart();
        if (start != null) {
            stmt.bindLong(2, start);
        }
 
        Long end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(3, end);
        }
 
        Long last_access_ts = entity.getLast_access_ts();
        if (last_access_ts != null) {
            stmt.bindLong(4, last_access_ts);
        }
 
        Integer cooldown = entity.getCooldown();
        if (cooldown != null) {
            stmt.bindLong(5, cooldown);
        }
 
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(6, target);
        }
 
        String teaser = entity.getTeaser();
        if (teaser != null) {
            stmt.bindString(7, teaser);
        }
 
        Boolean sticky = entity.getSticky();
        if (sticky != null) {
            stmt.bindLong(8, sticky ? 1L: 0L);
        }
 
        Boolean exit = entity.getExit();
        if (exit != null) {
            stmt.bindLong(9, exit ? 1L: 0L);
        }
        stmt.bindLong(10, entity.getRegionID());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(11, convention_id);
        }
    }

    @Override
    protected final void attachEntity(ContextHint entity) {
        super.attachEntity(entity);
        // Hands the session to the entity so its relation getters and active operations can reach
        // other DAOs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the key be read when this table's columns do not start at column 0 of the
        // row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContextHint readEntity(Cursor cursor, int offset) {
        // The isNull checks keep SQL NULL as a Java null in the boxed fields; id and regionID are
        // read directly because their columns are NOT NULL.
        ContextHint entity = new ContextHint( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // start
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // end
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // last_access_ts
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // cooldown
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // target
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // teaser
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // sticky
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // exit
            cursor.getLong(offset + 9), // regionID
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContextHint entity, int offset) {
        // Overwrites every field of an existing instance in place, with the same column mapping as
        // the constructor-based overload.
        entity.setId(cursor.getLong(offset + 0));
        entity.setStart(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEnd(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLast_access_ts(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCooldown(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTarget(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTeaser(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSticky(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setExit(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setRegionID(cursor.getLong(offset + 9));
        entity.setConvention_id(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ContextHint entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite row id is the _id value, so it becomes the
        // entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContextHint entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ContextHint entity) {
        // Always throws, whatever the entity.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "ContextHintList" to-many relationship of BeaconRegion. */
    public List<ContextHint> _queryBeaconRegion_ContextHintList(long regionID) {
        synchronized (this) {
            if (beaconRegion_ContextHintListQuery == null) {
                QueryBuilder<ContextHint> queryBuilder = queryBuilder();
                // eq(null) reserves parameter slot 0, which each call fills with setParameter.
                queryBuilder.where(Properties.RegionID.eq(null));
                beaconRegion_ContextHintListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread yields a per-thread copy, so setting the parameter on one thread does
        // not change another thread's query.
        Query<ContextHint> query = beaconRegion_ContextHintListQuery.forCurrentThread();
        query.setParameter(0, regionID);
        return query.list();
    }

    /** Internal query to resolve the "ContextHintList" to-many relationship of Convention. */
    public List<ContextHint> _queryConvention_ContextHintList(Long convention_id) {
        synchronized (this) {
            if (convention_ContextHintListQuery == null) {
                QueryBuilder<ContextHint> queryBuilder = queryBuilder();
                // Same build-once pattern as the region query, filtering on CONVENTION_ID.
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_ContextHintListQuery = queryBuilder.build();
            }
        }
        Query<ContextHint> query = convention_ContextHintListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Hint columns come first under alias T and convention columns follow under T0, so
            // with 11 hint columns the convention data starts at column 11.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM CONTEXT_HINT T");
            // The LEFT JOIN keeps hints that have no matching convention row.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ContextHint loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock is true for a single load; loadAllDeepFromCursor passes false because it already
        // holds the identity scope lock.
        ContextHint entity = loadCurrent(cursor, 0, lock);
        // Skips past this table's columns to where the T0 convention columns begin, as laid out by
        // getSelectDeep.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public ContextHint loadDeep(Long key) {
        // Checks that the primary key is a single column before building the WHERE on it.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a placeholder for the _id column of alias T, which is
        // filled from keyArray.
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
            // The cursor is closed on every path, including the exception above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ContextHint objects. */
    public List<ContextHint> loadAllDeepFromCursor(Cursor cursor) {
        // The row count presizes the list and reserves room in the identity scope.
        int count = cursor.getCount();
        List<ContextHint> list = new ArrayList<ContextHint>(count);
        
        // An empty cursor returns an empty list without taking the lock.
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole loop instead of once per row.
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
        return list;
    }
    
    /**
     * Unlike loadAllDeepFromCursor, this closes the cursor, even when reading throws.
     */
    protected List<ContextHint> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ContextHint> queryDeep(String where, String... selectionArg) {
        // where is appended right after the select, so it must start with its own keyword and use
        // the aliases, e.g. "WHERE T.\"REGION_ID\"=?" with the region id as the argument.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
