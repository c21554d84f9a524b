/*
 * Maps ImagePOI rows (id, image URL, convention id) to and from the IMAGE_POI table through
 * greenDAO's AbstractDao. Column order 0..2 ties the Properties ordinals, the createTable columns,
 * the bind indices 1..3 and the cursor offsets together. The id is a primitive long on a NOT NULL
 * column, so it is bound and read without null checks, and hasKey always throws. A lazily built
 * query lists the images of one convention. The deep methods left-join the convention table so
 * each row yields an image and its Convention, using the session given to the two-argument
 * constructor.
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
 * DAO for table "IMAGE_POI".
*/
public class ImagePOIDao extends AbstractDao<ImagePOI, Long> {

    public static final String TABLENAME = "IMAGE_POI";

    /**
     * Properties of entity ImagePOI.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * long.class marks a primitive id with no null state, unlike the Long columns after it.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property ImageUrl = new Property(1, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Convention_id = new Property(2, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    private DaoSession daoSession;

    /**
     * Built on first use under synchronized(this), then shared; callers work on a per-thread copy.
     */
    private Query<ImagePOI> convention_ImagePOIListQuery;
    /**
     * Cached SELECT/FROM/JOIN prefix built once by getSelectDeep.
     */
    private String selectDeep;

    public ImagePOIDao(DaoConfig config) {
        super(config);
    }
    
    public ImagePOIDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE_POI\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"IMAGE_URL\" TEXT," + // 1: imageUrl
                "\"CONVENTION_ID\" INTEGER);"); // 2: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE_POI\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ImagePOI entity) {
        stmt.clearBindings();
        // Bound unconditionally because a long cannot be null; an id of 0 is written as 0, not
        // left for SQLite to assign.
        stmt.bindLong(1, entity.getId());
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            // Bound as TEXT; a null URL leaves the slot NULL because bindings were cleared.
            stmt.bindString(2, imageUrl);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ImagePOI entity) {
        // Same binding as the DatabaseStatement variant, for Android's SQLiteStatement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(2, imageUrl);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void attachEntity(ImagePOI entity) {
        super.attachEntity(entity);
        // After the base hook, hands this DAO's session to the entity.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is needed: the column is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ImagePOI readEntity(Cursor cursor, int offset) {
        // Only the nullable columns go through isNull, so a NULL URL or convention id stays null.
        ImagePOI entity = new ImagePOI( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imageUrl
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImagePOI entity, int offset) {
        // Same mapping as above, but overwrites an existing instance in place.
        entity.setId(cursor.getLong(offset + 0));
        entity.setImageUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConvention_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ImagePOI entity, long rowId) {
        // With the id bound explicitly, the rowid equals it, e.g. id 12 gives rowId 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ImagePOI entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ImagePOI entity) {
        // Throws on every call, so code working with this DAO must not call hasKey.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "imagePOIList" to-many relationship of Convention. */
    public List<ImagePOI> _queryConvention_ImagePOIList(Long convention_id) {
        synchronized (this) {
            if (convention_ImagePOIListQuery == null) {
                QueryBuilder<ImagePOI> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; convention_id 3 selects rows with
                // CONVENTION_ID = 3.
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_ImagePOIListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting the parameter is
        // isolated from other threads.
        Query<ImagePOI> query = convention_ImagePOIListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Image columns come first under T, then Convention columns under T0, starting at
            // index 3.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM IMAGE_POI T");
            // LEFT JOIN keeps images whose convention id is null or unmatched; the T0 columns are
            // then NULL.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            // Trailing space lets WHERE follow directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ImagePOI loadCurrentDeep(Cursor cursor, boolean lock) {
        ImagePOI entity = loadCurrent(cursor, 0, lock);
        // The offset is 3 here, the start of the T0 block in getSelectDeep.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public ImagePOI loadDeep(Long key) {
        assertSinglePk();
        // A null key short-circuits before any SQL is run.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."_id"=? for the key, passed as text in keyArray.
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
            // lock is true because no identity-scope lock is held on this path.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed on every path, including the throw.
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new ImagePOI objects. */
    public List<ImagePOI> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<ImagePOI> list = new ArrayList<ImagePOI>(count);
        
        if (cursor.moveToFirst()) {
            // One scope lock covers all rows, so each is loaded with lock false.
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
                    // Unlocks even if a row fails to load.
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor returns an empty list.
        return list;
    }
    
    protected List<ImagePOI> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ImagePOI> queryDeep(String where, String... selectionArg) {
        // The caller's clause is appended after the prefix and may use aliases T and T0, e.g.
        // queryDeep("WHERE T.\"CONVENTION_ID\"=?", "3").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
