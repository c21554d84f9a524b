/*
 * Maps PointsOfInterest objects to the eight-column POINTS_OF_INTEREST table for greenDAO, keyed
 * by the nullable POI_ID. bindValues and readEntity convert between entity fields and statement or
 * cursor positions, skipping NULLs on write and mapping NULL columns to null on read. Two cached,
 * per-thread parameterized queries list the rows belonging to one image (IMAGE_POIID) or one
 * convention (CONVENTION_ID). The deep-load methods, which need the DaoSession constructor, LEFT
 * JOIN the convention table and fill both the point and its Convention from the same cursor row;
 * the image link is not joined.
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
 * DAO for table "POINTS_OF_INTEREST".
*/
public class PointsOfInterestDao extends AbstractDao<PointsOfInterest, Long> {

    public static final String TABLENAME = "POINTS_OF_INTEREST";

    /**
     * Properties of entity PointsOfInterest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Indexes 0 to 7 give the column order in createTable and the cursor offsets in
         * readEntity; SQL bind positions run 1 to 8.
         */
        public final static Property PoiId = new Property(0, Long.class, "poiId", true, "POI_ID");
        public final static Property PoiIndex = new Property(1, Integer.class, "poiIndex", false, "POI_INDEX");
        public final static Property PoiName = new Property(2, String.class, "poiName", false, "POI_NAME");
        public final static Property PoiLink = new Property(3, String.class, "poiLink", false, "POI_LINK");
        public final static Property PoiY = new Property(4, String.class, "poiY", false, "POI_Y");
        public final static Property PoiX = new Property(5, String.class, "poiX", false, "POI_X");
        /**
         * The only non-key column declared with a primitive type; it is always written and read
         * without null checks, matching IMAGE_POIID NOT NULL.
         */
        public final static Property ImagePOIId = new Property(6, long.class, "imagePOIId", false, "IMAGE_POIID");
        public final static Property Convention_id = new Property(7, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Assigned only in the two-argument constructor; attachEntity and the deep-load methods read
     * it.
     */
    private DaoSession daoSession;

    /**
     * Each relation query is built once on first use and then reused with a new parameter per
     * call.
     */
    private Query<PointsOfInterest> imagePOI_PointsOfInterestListQuery;
    private Query<PointsOfInterest> convention_PointsOfInterestListQuery;
    /**
     * Cached text of the joined select, built by getSelectDeep.
     */
    private String selectDeep;

    public PointsOfInterestDao(DaoConfig config) {
        super(config);
    }
    
    public PointsOfInterestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // POI_ID is INTEGER PRIMARY KEY without NOT NULL, so inserting a null id lets SQLite
        // assign the rowid, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"POINTS_OF_INTEREST\" (" + //
                "\"POI_ID\" INTEGER PRIMARY KEY ," + // 0: poiId
                "\"POI_INDEX\" INTEGER," + // 1: poiIndex
                "\"POI_NAME\" TEXT," + // 2: poiName
                "\"POI_LINK\" TEXT," + // 3: poiLink
                "\"POI_Y\" TEXT," + // 4: poiY
                "\"POI_X\" TEXT," + // 5: poiX
                "\"IMAGE_POIID\" INTEGER NOT NULL ," + // 6: imagePOIId
                "\"CONVENTION_ID\" INTEGER);"); // 7: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POINTS_OF_INTEREST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PointsOfInterest entity) {
        // Nullable fields are skipped rather than bound, so clearing first turns every skipped
        // parameter into NULL instead of leaving a value from the previous entity.
        stmt.clearBindings();
 
        Long poiId = entity.getPoiId();
        // A null poiId leaves parameter 1 NULL, so an insert gets a new id from SQLite; a set
        // poiId writes that exact id.
        if (poiId != null) {
            stmt.bindLong(1, poiId);
        }
 
        Integer poiIndex = entity.getPoiIndex();
        if (poiIndex != null) {
            // The Integer is widened to long, since the statement binds integers only as long.
            stmt.bindLong(2, poiIndex);
        }
 
        String poiName = entity.getPoiName();
        if (poiName != null) {
            stmt.bindString(3, poiName);
        }
 
        String poiLink = entity.getPoiLink();
        if (poiLink != null) {
            stmt.bindString(4, poiLink);
        }
 
        String poiY = entity.getPoiY();
        if (poiY != null) {
            stmt.bindString(5, poiY);
        }
 
        String poiX = entity.getPoiX();
        if (poiX != null) {
            stmt.bindString(6, poiX);
        }
        // Bound unconditionally, so every written row carries an image id.
        stmt.bindLong(7, entity.getImagePOIId());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(8, convention_id);
        }
    }

    /**
     * Same binding for the Android statement type; keep both overloads identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PointsOfInterest entity) {
        stmt.clearBindings();
 
        Long poiId = entity.getPoiId();
        if (poiId != null) {
            stmt.bindLong(1, poiId);
        }
 
        Integer poiIndex = entity.getPoiIndex();
        if (poiIndex != null) {
            stmt.bindLong(2, poiIndex);
        }
 
        String poiName = entity.getPoiName();
        if (poiName != null) {
            stmt.bindString(3, poiName);
        }
 
        String poiLink = entity.getPoiLink();
        if (poiLink != null) {
            stmt.bindString(4, poiLink);
        }
 
        String poiY = entity.getPoiY();
        if (poiY != null) {
            stmt.bindString(5, poiY);
        }
 
        String poiX = entity.getPoiX();
        if (poiX != null) {
            stmt.bindString(6, poiX);
        }
        stmt.bindLong(7, entity.getImagePOIId());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(8, convention_id);
        }
    }

    @Override
    protected final void attachEntity(PointsOfInterest entity) {
        super.attachEntity(entity);
        // Runs after the base attach so every entity this DAO manages carries the session the DAO
        // was built with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // POI_ID can be NULL in a cursor row, so this returns null for such a row rather than
        // reading a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PointsOfInterest readEntity(Cursor cursor, int offset) {
        // offset shifts every column read, e.g. offset 8 in a wider row reads poiId from column 8
        // and convention_id from column 15; only imagePOIId is read without an isNull check.
        PointsOfInterest entity = new PointsOfInterest( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // poiId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // poiIndex
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // poiName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // poiLink
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // poiY
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // poiX
            cursor.getLong(offset + 6), // imagePOIId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PointsOfInterest entity, int offset) {
        entity.setPoiId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPoiIndex(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPoiName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPoiLink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPoiY(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPoiX(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImagePOIId(cursor.getLong(offset + 6));
        entity.setConvention_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PointsOfInterest entity, long rowId) {
        // Writes the SQLite rowid back as the key; since POI_ID is an INTEGER PRIMARY KEY the two
        // are the same value.
        entity.setPoiId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PointsOfInterest entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getPoiId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PointsOfInterest entity) {
        // An entity whose poiId is null, such as one built before insert, counts as having no key;
        // any set id counts as a key.
        return entity.getPoiId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "pointsOfInterestList" to-many relationship of ImagePOI. */
    public List<PointsOfInterest> _queryImagePOI_PointsOfInterestList(long imagePOIId) {
        // The lock ensures the shared query is built and stored by one thread only; the same
        // pattern guards the convention query below.
        synchronized (this) {
            if (imagePOI_PointsOfInterestListQuery == null) {
                QueryBuilder<PointsOfInterest> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, filled per call with the image id.
                queryBuilder.where(Properties.ImagePOIId.eq(null));
                imagePOI_PointsOfInterestListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query copy, so the parameter set here does not leak into
        // another thread's call.
        Query<PointsOfInterest> query = imagePOI_PointsOfInterestListQuery.forCurrentThread();
        query.setParameter(0, imagePOIId);
        return query.list();
    }

    /** Internal query to resolve the "pointsOfInterestList" to-many relationship of Convention. */
    public List<PointsOfInterest> _queryConvention_PointsOfInterestList(Long convention_id) {
        synchronized (this) {
            if (convention_PointsOfInterestListQuery == null) {
                QueryBuilder<PointsOfInterest> queryBuilder = queryBuilder();
                // Same placeholder scheme; parameter 0 takes the convention id.
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_PointsOfInterestListQuery = queryBuilder.build();
            }
        }
        Query<PointsOfInterest> query = convention_PointsOfInterestListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Point columns come first under alias T and convention columns follow under T0, which
            // is the order loadCurrentDeep relies on.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM POINTS_OF_INTEREST T");
            // The LEFT JOIN keeps points whose CONVENTION_ID is NULL or matches no convention,
            // with the T0 columns then NULL; the trailing space below lets a WHERE clause follow
            // directly.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PointsOfInterest loadCurrentDeep(Cursor cursor, boolean lock) {
        PointsOfInterest entity = loadCurrent(cursor, 0, lock);
        // The point fills the first eight columns, so the convention is read starting at index 8.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public PointsOfInterest loadDeep(Long key) {
        // Requires exactly one primary-key column, here POI_ID; a null key returns null without
        // querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends a placeholder equality on T's key column, bound from keyArray, e.g. key 7 is
        // passed as the string "7".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; a second row throws, because a key lookup must match one row.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Locks the identity scope itself, since no outer lock is held here.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new PointsOfInterest objects. */
    public List<PointsOfInterest> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<PointsOfInterest> list = new ArrayList<PointsOfInterest>(count);
        
        // An empty cursor returns the empty list and leaves the identity scope alone.
        if (cursor.moveToFirst()) {
            // The scope is locked once and room reserved for all rows, so each row loads with lock
            // false; the finally releases the lock even if loading a row throws.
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
        // The cursor is left open for the caller; loadDeepAllAndCloseCursor closes it.
        return list;
    }
    
    protected List<PointsOfInterest> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor whether loading succeeded or threw.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PointsOfInterest> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the trailing space, so it must supply its own keyword,
        // e.g. queryDeep("WHERE T.POI_INDEX = ?", "3"); arguments bind to the ? placeholders in
        // order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
