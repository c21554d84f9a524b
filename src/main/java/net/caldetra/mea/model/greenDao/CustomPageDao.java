/*
 * Maps CustomPage entities to and from the "CustomPage" SQLite table, keyed by the text column
 * PAGE_KEY, for use by the greenDAO base class. Writes go through bindValues, which fills a
 * prepared statement from the entity's getters. Reads go through readKey and readEntity, which
 * take the columns in the fixed order given by Properties. The session passed at construction is
 * shared with every attached entity and supplies the Convention DAO for the "deep" queries. Those
 * queries LEFT JOIN the convention table so that each CustomPage comes back with its Convention
 * already set.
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
 * DAO for table "CustomPage".
*/
public class CustomPageDao extends AbstractDao<CustomPage, String> {

    public static final String TABLENAME = "CustomPage";

    /**
     * Properties of entity CustomPage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal: readEntity adds it to the cursor
         * offset, and bindValues binds it at ordinal plus one. Only Page_key passes true as the
         * primary-key flag, so an entity's key is a String and not an SQLite row id.
         */
        public final static Property Page_id = new Property(0, long.class, "page_id", false, "PAGE_ID");
        public final static Property Page_key = new Property(1, String.class, "page_key", true, "PAGE_KEY");
        public final static Property Page_name = new Property(2, String.class, "page_name", false, "PAGE_NAME");
        public final static Property Data = new Property(3, String.class, "data", false, "DATA");
        /**
         * Convention_id is the only boxed, nullable column. Every other column is declared NOT
         * NULL in createTable.
         */
        public final static Property Convention_id = new Property(4, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, and then attachEntity and
     * getSelectDeep have no session to work with.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first call to _queryConvention_CustomPageList and reused for every later
     * call.
     */
    private Query<CustomPage> convention_CustomPageListQuery;

    public CustomPageDao(DaoConfig config) {
        super(config);
    }
    
    public CustomPageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PAGE_KEY is the TEXT PRIMARY KEY, so SQLite keeps page keys unique. CONVENTION_ID is the
        // only column that may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CustomPage\" (" +
                "\"PAGE_ID\" INTEGER NOT NULL ," + // 0: page_id
                "\"PAGE_KEY\" TEXT PRIMARY KEY NOT NULL ," + // 1: page_key
                "\"PAGE_NAME\" TEXT NOT NULL ," + // 2: page_name
                "\"DATA\" TEXT NOT NULL ," + // 3: data
                "\"CONVENTION_ID\" INTEGER);"); // 4: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CustomPage\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomPage entity) {
        // The statement is reused from row to row, so bindings are cleared first. Without this, a
        // convention_id bound for an earlier entity would stay bound when the current one is null,
        // because index 5 is skipped and only an unbound slot becomes NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPage_id());
        // Android's bindString throws on a null argument, so page_key, page_name and data must be
        // non-null before insert or update.
        stmt.bindString(2, entity.getPage_key());
        stmt.bindString(3, entity.getPage_name());
        stmt.bindString(4, entity.getData());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomPage entity) {
        // Same binding as the DatabaseStatement overload above, for a raw Android SQLiteStatement.
        // The two must be changed together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPage_id());
        stmt.bindString(2, entity.getPage_key());
        stmt.bindString(3, entity.getPage_name());
        stmt.bindString(4, entity.getData());
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void attachEntity(CustomPage entity) {
        super.attachEntity(entity);
        // Hands this DAO's session to the entity after the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 1 (page_key), not column 0. The offset lets the same reader work on
        // joined cursors where CustomPage's columns start later.
        return cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public CustomPage readEntity(Cursor cursor, int offset) {
        // The offsets follow the Properties ordinals 0 to 4. convention_id is checked with isNull
        // first because getLong on a NULL column yields 0, and that would be mistaken for a real
        // id.
        CustomPage entity = new CustomPage(
            cursor.getLong(offset + 0), // page_id
            cursor.getString(offset + 1), // page_key
            cursor.getString(offset + 2), // page_name
            cursor.getString(offset + 3), // data
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomPage entity, int offset) {
        // Overwrites an existing instance in place rather than creating a new one, with the same
        // column order as the constructor path.
        entity.setPage_id(cursor.getLong(offset + 0));
        entity.setPage_key(cursor.getString(offset + 1));
        entity.setPage_name(cursor.getString(offset + 2));
        entity.setData(cursor.getString(offset + 3));
        entity.setConvention_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(CustomPage entity, long rowId) {
        // rowId is ignored because the key is the caller-supplied page_key, which does not change
        // on insert.
        return entity.getPage_key();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CustomPage entity) {
        if(entity != null) {
            return entity.getPage_key();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CustomPage entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "customPageList" to-many relationship of Convention. */
    public List<CustomPage> _queryConvention_CustomPageList(Long convention_id) {
        synchronized (this) {
            if (convention_CustomPageListQuery == null) {
                QueryBuilder<CustomPage> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0, which is set on each call. A null
                // convention_id binds "CONVENTION_ID = NULL", which SQL never matches, so such a
                // call returns an empty list.
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_CustomPageListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setParameter here does not race with
        // other threads using the shared query.
        Query<CustomPage> query = convention_CustomPageListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    /**
     * Cached text of the joined SELECT, built once by getSelectDeep.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // The result has the shape "SELECT T.<CustomPage columns>,T0.<Convention columns> FROM
            // CustomPage T LEFT JOIN convention T0 ON ... ". The trailing space lets callers
            // append a WHERE clause directly. The LEFT JOIN keeps pages that have no convention;
            // their T0 columns come back NULL.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM CustomPage T");
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected CustomPage loadCurrentDeep(Cursor cursor, boolean lock) {
        CustomPage entity = loadCurrent(cursor, 0, lock);
        // Convention's columns follow CustomPage's five, so with five columns the Convention
        // reader starts at offset 5.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public CustomPage loadDeep(Long key) {
        // assertSinglePk requires exactly one primary-key column. The key's text form is bound to
        // "T.PAGE_KEY=?", so a key of 7 looks up page_key "7".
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
            // No row returns null and more than one row throws. The finally block closes the
            // cursor on every path, including the throw.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new CustomPage objects. */
    public List<CustomPage> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<CustomPage> list = new ArrayList<CustomPage>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch, and loadCurrentDeep is called
            // with lock false, so rows are not locked one by one. reserveRoom presizes the scope
            // for count entries. An empty cursor returns an empty list without locking anything.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally means a failure while reading a row does not leave the
                // scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<CustomPage> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<CustomPage> queryDeep(String where, String... selectionArg) {
        // where is appended as-is after the joined SELECT, so it must start with its own keyword
        // and use the aliases T and T0, e.g. queryDeep("WHERE T.\"CONVENTION_ID\"=?", "3"). The
        // cursor is closed after reading.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
