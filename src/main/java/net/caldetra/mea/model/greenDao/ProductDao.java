/*
 * Maps Product objects to and from rows of the PRODUCT table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, the two bindValues methods write an entity's fields
 * into a prepared statement in column order, and the two readEntity methods read them back from a
 * cursor starting at a column offset. attachEntity hands the session to each Product the base
 * class attaches, which enables its lazy getConvention and its update, delete and refresh calls.
 * The two _query methods serve to-many lists owned by other entities, and the deep methods load a
 * Product together with its Convention from one LEFT JOIN row.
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
 * DAO for table "PRODUCT".
*/
public class ProductDao extends AbstractDao<Product, Long> {

    public static final String TABLENAME = "PRODUCT";

    /**
     * Properties of entity Product.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's offset from the row start in readEntity and one less than
         * its bind index in bindValues, so a new column must keep Properties, createTable,
         * bindValues and readEntity in the same order; Id is the only primary key and lives in
         * _id.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Teaser = new Property(2, String.class, "teaser", false, "TEASER");
        public final static Property Thumbnail = new Property(3, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Sort = new Property(4, Integer.class, "sort", false, "SORT");
        public final static Property DetailPageId = new Property(5, Long.class, "detailPageId", false, "DETAIL_PAGE_ID");
        public final static Property ProductRegionID = new Property(6, long.class, "productRegionID", false, "PRODUCT_REGION_ID");
        public final static Property Convention_id = new Property(7, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Needed by attachEntity and by every deep load to reach ConventionDao; it stays null after
     * the one-argument constructor, so the deep methods require the two-argument one.
     */
    private DaoSession daoSession;

    /**
     * Both relation queries are built on first use and then reused, each guarded by synchronizing
     * on this DAO.
     */
    private Query<Product> beaconRegion_ProductListQuery;
    private Query<Product> convention_ProductListQuery;
    /**
     * Cached SELECT prefix with the join, null until getSelectDeep first runs.
     */
    private String selectDeep;

    public ProductDao(DaoConfig config) {
        super(config);
    }
    
    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id and PRODUCT_REGION_ID are NOT NULL to match the primitive long fields; the other
        // columns hold NULL whenever the matching wrapper field is null.
        db.execSQL("CREATE TABLE " + constraint + "\"PRODUCT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TEASER\" TEXT," + // 2: teaser
                "\"THUMBNAIL\" TEXT," + // 3: thumbnail
                "\"SORT\" INTEGER," + // 4: sort
                "\"DETAIL_PAGE_ID\" INTEGER," + // 5: detailPageId
                "\"PRODUCT_REGION_ID\" INTEGER NOT NULL ," + // 6: productRegionID
                "\"CONVENTION_ID\" INTEGER);"); // 7: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRODUCT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Product entity) {
        // clearBindings first resets every slot to NULL, so the null checks below can just skip a
        // slot and a null field is stored as NULL rather than a value left over from the previous
        // entity on a reused statement.
        stmt.clearBindings();
        // Bind indices are 1-based, one above the Property ordinal: id at 1, name at 2, up to
        // convention_id at 8.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String teaser = entity.getTeaser();
        if (teaser != null) {
            stmt.bindString(3, teaser);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(4, thumbnail);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(5, sort);
        }
 
        Long detailPageId = entity.getDetailPageId();
        if (detailPageId != null) {
            stmt.bindLong(6, detailPageId);
        }
        // productRegionID is a primitive and is always bound; an unset value is stored as 0, not
        // NULL.
        stmt.bindLong(7, entity.getProductRegionID());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(8, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Product entity) {
        // Same binding as the DatabaseStatement form, for the platform SQLiteStatement; a column
        // change must be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String teaser = entity.getTeaser();
        if (teaser != null) {
            stmt.bindString(3, teaser);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(4, thumbnail);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(5, sort);
        }
 
        Long detailPageId = entity.getDetailPageId();
        if (detailPageId != null) {
            stmt.bindLong(6, detailPageId);
        }
        stmt.bindLong(7, entity.getProductRegionID());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(8, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Product entity) {
        super.attachEntity(entity);
        // The session is set after the base class registers the entity; with it the Product can
        // resolve its convention and reach this DAO, and with a null session it stays detached and
        // its active calls throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the row's offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Product readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row: 0 for a plain load, after
        // another entity's columns in a joined row. The isNull checks keep SQL NULL as Java null
        // instead of a number, so a NULL SORT yields sort null.
        Product entity = new Product( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // teaser
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbnail
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sort
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // detailPageId
            cursor.getLong(offset + 6), // productRegionID
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Product entity, int offset) {
        // Overwrites every field of an existing instance, id included, reading the same columns in
        // the same order as the constructor form.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTeaser(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbnail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSort(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDetailPageId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setProductRegionID(cursor.getLong(offset + 6));
        entity.setConvention_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Product entity, long rowId) {
        // After an insert the SQLite row id becomes the entity's id; since _id is an INTEGER
        // PRIMARY KEY, it is the row id itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Product entity) {
        // A null entity gives a null key; otherwise the primitive id is boxed, so a Product never
        // saved reports key 0 rather than null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Product entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "productList" to-many relationship of BeaconRegion. */
    public List<Product> _queryBeaconRegion_ProductList(long productRegionID) {
        // Synchronizing on the DAO keeps two threads from building the query at once; eq(null)
        // only leaves a placeholder that setParameter fills on each call.
        synchronized (this) {
            if (beaconRegion_ProductListQuery == null) {
                QueryBuilder<Product> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ProductRegionID.eq(null));
                beaconRegion_ProductListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own copy, so setting parameter 0 here does not
        // change a query another thread is running.
        Query<Product> query = beaconRegion_ProductListQuery.forCurrentThread();
        query.setParameter(0, productRegionID);
        return query.list();
    }

    /** Internal query to resolve the "productList" to-many relationship of Convention. */
    public List<Product> _queryConvention_ProductList(Long convention_id) {
        synchronized (this) {
            if (convention_ProductListQuery == null) {
                QueryBuilder<Product> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_ProductListQuery = queryBuilder.build();
            }
        }
        Query<Product> query = convention_ProductListQuery.forCurrentThread();
        // A null convention_id is bound as the parameter, and an SQL comparison with NULL matches
        // no row, so the list is then empty.
        query.setParameter(0, convention_id);
        return query.list();
    }

    protected String getSelectDeep() {
        // Built once and cached; the text depends only on the two column lists.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Product columns come first under alias T and Convention columns follow under T0;
            // loadCurrentDeep depends on this order when it reads Convention at offset
            // getAllColumns().length.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM PRODUCT T");
            // LEFT JOIN keeps Products with no CONVENTION_ID or one that matches no row; their T0
            // columns come back NULL.
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            // The trailing space lets callers append WHERE straight after, as loadDeep and
            // queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Product loadCurrentDeep(Cursor cursor, boolean lock) {
        // Product fills columns 0 to 7, so the Convention columns start at offset 8.
        Product entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention also sets convention_id and the resolved key, so a later getConvention
        // returns this object without another query.
        entity.setConvention(convention);

        return entity;    
    }

    public Product loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the T-qualified _id column compared with one placeholder, filled by the single
        // argument below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as its decimal string, the form rawQuery takes for arguments.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row for this primary-key lookup throws
            // IllegalStateException carrying the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single row has no outer lock on the identity scope, unlike
            // the rows in loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new Product objects. */
    public List<Product> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // Sized to the row count; a cursor with no rows returns this empty list.
        List<Product> list = new ArrayList<Product>(count);
        
        if (cursor.moveToFirst()) {
            // When an identity scope exists it is locked once for the whole loop and given room
            // for count entries, which is why each row loads with lock false; the finally unlocks
            // it even if a row fails.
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
     * Unlike loadAllDeepFromCursor, this closes the cursor, also when loading throws.
     */
    protected List<Product> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Product> queryDeep(String where, String... selectionArg) {
        // where is appended unchanged after the SELECT prefix, so it must start with its own
        // clause and name columns through T or T0, for example queryDeep("WHERE T.SORT > ?", "3").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
