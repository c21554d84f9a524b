/*
 * Maps Locations objects to the ten-column LOCATIONS table and back. bindValues writes fields by
 * position into a prepared statement, and readEntity reads the same positions from a cursor,
 * turning NULL columns into null fields. The boolean sync flag is stored as an INTEGER 1 or 0, and
 * the threshold as a REAL. A lazily built, per-thread-copied query lists the locations of one
 * convention. The deep loads share one cached SELECT that left-joins the convention table, using
 * the session from the two-argument constructor.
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
 * DAO for table "LOCATIONS".
*/
public class LocationsDao extends AbstractDao<Locations, Long> {

    public static final String TABLENAME = "LOCATIONS";

    /**
     * Properties of entity Locations.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only primitive property, matching the only NOT NULL column, so it is the one field
         * bound and read without a null check.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Popup = new Property(2, String.class, "popup", false, "POPUP");
        public final static Property Link_target = new Property(3, String.class, "link_target", false, "LINK_TARGET");
        public final static Property Beacon_region_id = new Property(4, String.class, "beacon_region_id", false, "BEACON_REGION_ID");
        /**
         * Double stored in a REAL column through bindDouble and read back with getDouble.
         */
        public final static Property Beacon_threshold = new Property(5, Double.class, "beacon_threshold", false, "BEACON_THRESHOLD");
        /**
         * Integer widened to long for bindLong, and read back with getInt.
         */
        public final static Property Gamification_points = new Property(6, Integer.class, "gamification_points", false, "GAMIFICATION_POINTS");
        public final static Property Visited_ts = new Property(7, Long.class, "visited_ts", false, "VISITED_TS");
        /**
         * Boolean kept in an INTEGER column: true as 1, false as 0, null as NULL.
         */
        public final static Property NeedSync = new Property(8, Boolean.class, "needSync", false, "NEED_SYNC");
        /**
         * Nullable key of the owning convention; getSelectDeep joins on it and
         * _queryConvention_LocationsList filters by it.
         */
        public final static Property Convention_id = new Property(9, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Left null by the one-argument constructor, although attachEntity and every deep load read
     * it.
     */
    private DaoSession daoSession;

    /**
     * Created once under synchronized(this) and then used only through per-thread copies.
     */
    private Query<Locations> convention_LocationsListQuery;
    /**
     * Deep SELECT text, cached after the first build.
     */
    private String selectDeep;

    public LocationsDao(DaoConfig config) {
        super(config);
    }
    
    public LocationsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order equals the Properties ordinals 0 to 9; every column except _id accepts
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATIONS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"POPUP\" TEXT," + // 2: popup
                "\"LINK_TARGET\" TEXT," + // 3: link_target
                "\"BEACON_REGION_ID\" TEXT," + // 4: beacon_region_id
                "\"BEACON_THRESHOLD\" REAL," + // 5: beacon_threshold
                "\"GAMIFICATION_POINTS\" INTEGER," + // 6: gamification_points
                "\"VISITED_TS\" INTEGER," + // 7: visited_ts
                "\"NEED_SYNC\" INTEGER," + // 8: needSync
                "\"CONVENTION_ID\" INTEGER);"); // 9: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATIONS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Locations entity) {
        // Clearing first sets all ten parameters to NULL, so each skipped null field is written as
        // NULL rather than a value left over on the reused statement.
        stmt.clearBindings();
        // Bind indices are ordinal plus one: id 1, name 2, popup 3, link_target 4,
        // beacon_region_id 5, beacon_threshold 6, gamification_points 7, visited_ts 8, needSync 9,
        // convention_id 10.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String popup = entity.getPopup();
        if (popup != null) {
            stmt.bindString(3, popup);
        }
 
        String link_target = entity.getLink_target();
        if (link_target != null) {
            stmt.bindString(4, link_target);
        }
 
        String beacon_region_id = entity.getBeacon_region_id();
        if (beacon_region_id != null) {
            stmt.bindString(5, beacon_region_id);
        }
 
        Double beacon_threshold = entity.getBeacon_threshold();
        if (beacon_threshold != null) {
            stmt.bindDouble(6, beacon_threshold);
        }
 
        Integer gamification_points = entity.getGamification_points();
        if (gamification_points != null) {
            stmt.bindLong(7, gamification_points);
        }
 
        Long visited_ts = entity.getVisited_ts();
        if (visited_ts != null) {
            stmt.bindLong(8, visited_ts);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            // Converts the flag to 1L or 0L, since the column has no boolean type.
            stmt.bindLong(9, needSync ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(10, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Locations entity) {
        // Mirrors the DatabaseStatement overload for an Android SQLiteStatement, so a new column
        // needs the same binding added in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String popup = entity.getPopup();
        if (popup != null) {
            stmt.bindString(3, popup);
        }
 
        String link_target = entity.getLink_target();
        if (link_target != null) {
            stmt.bindString(4, link_target);
        }
 
        String beacon_region_id = entity.getBeacon_region_id();
        if (beacon_region_id != null) {
            stmt.bindString(5, beacon_region_id);
        }
 
        Double beacon_threshold = entity.getBeacon_threshold();
        if (beacon_threshold != null) {
            stmt.bindDouble(6, beacon_threshold);
        }
 
        Integer gamification_points = entity.getGamification_points();
        if (gamification_points != null) {
            stmt.bindLong(7, gamification_points);
        }
 
        Long visited_ts = entity.getVisited_ts();
        if (visited_ts != null) {
            stmt.bindLong(8, visited_ts);
        }
 
        Boolean needSync = entity.getNeedSync();
        if (needSync != null) {
            stmt.bindLong(9, needSync ? 1L: 0L);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(10, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Locations entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session after the base attach step.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is at the start of the entity's column block, which begins at offset in the
        // cursor row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Locations readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first. needSync reads getShort(...) != 0, so
        // 1 gives true, 0 gives false, NULL gives null, and any other nonzero value gives true.
        Locations entity = new Locations( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // popup
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // link_target
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // beacon_region_id
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // beacon_threshold
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // gamification_points
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // visited_ts
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // needSync
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Locations entity, int offset) {
        // Refreshes an existing instance in place, copying all ten columns with the same null and
        // boolean rules as the constructor path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPopup(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLink_target(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBeacon_region_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBeacon_threshold(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setGamification_points(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setVisited_ts(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setNeedSync(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setConvention_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Locations entity, long rowId) {
        // "_id" is INTEGER PRIMARY KEY and so aliases SQLite's rowid; the row id of the insert
        // becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Locations entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Locations entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "locationsList" to-many relationship of Convention. */
    public List<Locations> _queryConvention_LocationsList(Long convention_id) {
        // Only the first build is guarded; later calls skip straight to a per-thread copy.
        synchronized (this) {
            if (convention_LocationsListQuery == null) {
                QueryBuilder<Locations> queryBuilder = queryBuilder();
                // The null only reserves parameter slot 0 for the value set on each call.
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_LocationsListQuery = queryBuilder.build();
            }
        }
        Query<Locations> query = convention_LocationsListQuery.forCurrentThread();
        // For convention_id 5 the result lists every location whose CONVENTION_ID is 5.
        query.setParameter(0, convention_id);
        return query.list();
    }

    /**
     * Builds SELECT T.<location columns>,T0.<convention columns> FROM LOCATIONS T LEFT JOIN
     * convention T0 on the convention key, ending in a space. Locations with no matching
     * convention remain, with NULL T0 columns.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM LOCATIONS T");
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Locations loadCurrentDeep(Cursor cursor, boolean lock) {
        // The ten location columns occupy positions 0 to 9, so the convention columns start at 10,
        // the length of getAllColumns(). The lock flag goes to loadCurrent unchanged.
        Locations entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public Locations loadDeep(Long key) {
        // Requires a single key column, since only one value is bound in the WHERE clause.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."_id"=? for the key string in keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows give null. More than one row throws IllegalStateException with the count,
            // so the caller never gets an arbitrary first match.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because this path holds no identity scope lock of its own.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on every exit, including the null return and the exception.
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new Locations objects. */
    public List<Locations> loadAllDeepFromCursor(Cursor cursor) {
        // The row count pre-sizes both the list and, below, the identity scope.
        int count = cursor.getCount();
        List<Locations> list = new ArrayList<Locations>(count);
        
        if (cursor.moveToFirst()) {
            // A single lock spans the whole loop, so rows are read with lock false. An empty
            // cursor returns an empty list and never locks.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks in finally so a failing row does not leave the scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor after reading, on success or failure; loadAllDeepFromCursor alone does
     * not.
     */
    protected List<Locations> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Locations> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the deep SELECT, so it needs its own keyword and
        // the T or T0 aliases. For example, queryDeep("WHERE T.\"NEED_SYNC\" = ?", "1") lists the
        // locations whose sync flag is true, with their conventions.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
