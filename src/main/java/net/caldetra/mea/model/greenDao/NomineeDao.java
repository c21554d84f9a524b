/*
 * Maps Nominee entities to and from the NOMINEE table through greenDAO's AbstractDao, using a
 * primitive long primary key in "_id" and two nullable foreign keys, one to a category row and one
 * to a convention row. The Properties ordinals fix each column's position: bind indices are
 * ordinal+1 and cursor reads use offset+ordinal. The create statement, both bindValues overloads
 * and both readEntity methods must therefore keep the same order. Relationship lists come from two
 * cached queries that are built on first use. The deep methods build one cached LEFT JOIN select
 * and read the joined category and convention columns after the nominee columns. Those deep paths
 * and attachEntity use daoSession, which only the two-argument constructor sets.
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
 * DAO for table "NOMINEE".
*/
public class NomineeDao extends AbstractDao<Nominee, Long> {

    public static final String TABLENAME = "NOMINEE";

    /**
     * Properties of entity Nominee.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag), held as a primitive long so a Nominee
         * always carries an id; the deep select's WHERE clause matches on its column _id.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        /**
         * The two foreign keys are boxed Long so a missing link can be written and read back as
         * SQL NULL.
         */
        public final static Property NomineeCategory_id = new Property(4, Long.class, "NomineeCategory_id", false, "NOMINEE_CATEGORY_ID");
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor; it stays null with the one-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and then reused; each call works on a per-thread copy of it.
     */
    private Query<Nominee> nomineeCategory_NomineeListQuery;
    private Query<Nominee> convention_NomineeListQuery;
    /**
     * Cached text of the deep select, filled on the first call to getSelectDeep.
     */
    private String selectDeep;

    public NomineeDao(DaoConfig config) {
        super(config);
    }
    
    public NomineeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The _id column is INTEGER PRIMARY KEY, so SQLite uses it as the rowid;
        // updateKeyAfterInsert relies on that when it copies the returned rowId into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"NOMINEE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"URL\" TEXT," + // 3: url
                "\"NOMINEE_CATEGORY_ID\" INTEGER," + // 4: NomineeCategory_id
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOMINEE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Nominee entity) {
        // The statement is reused across entities. Clearing first resets every parameter to NULL,
        // so a field skipped below because it is null is stored as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
        // Parameter indices are the property ordinal plus one, since SQLite binds from 1; the id
        // is bound without a check because it is a primitive.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        Long NomineeCategory_id = entity.getNomineeCategory_id();
        if (NomineeCategory_id != null) {
            stmt.bindLong(5, NomineeCategory_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Nominee entity) {
        // Same binding as the DatabaseStatement overload, here for an Android SQLiteStatement; a
        // change to one has to be copied to the other.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        Long NomineeCategory_id = entity.getNomineeCategory_id();
        if (NomineeCategory_id != null) {
            stmt.bindLong(5, NomineeCategory_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Nominee entity) {
        // After the base class has attached the entity, it also receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed because _id is NOT NULL; offset is where this entity's columns
        // begin in the row, which is 0 on its own or later in a joined row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Nominee readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, so SQL NULL becomes Java null instead
        // of whatever getString or getLong would return for it.
        Nominee entity = new Nominee( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // NomineeCategory_id
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Nominee entity, int offset) {
        // Refreshes an existing instance in place with the same offsets as the constructor path
        // above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNomineeCategory_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Nominee entity, long rowId) {
        // The rowId returned by the insert is the _id value, so it becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Nominee entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Nominee entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "nomineeList" to-many relationship of NomineeCategory. */
    public List<Nominee> _queryNomineeCategory_NomineeList(Long NomineeCategory_id) {
        // Locking on the DAO keeps two threads from both building the cached query; eq(null) only
        // reserves parameter 0, which setParameter fills on each call.
        synchronized (this) {
            if (nomineeCategory_NomineeListQuery == null) {
                QueryBuilder<Nominee> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.NomineeCategory_id.eq(null));
                nomineeCategory_NomineeListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by this thread, so setting parameter 0 here cannot
        // alter a query another thread is running.
        Query<Nominee> query = nomineeCategory_NomineeListQuery.forCurrentThread();
        query.setParameter(0, NomineeCategory_id);
        // Returns every nominee whose NOMINEE_CATEGORY_ID equals the argument; for example, 7
        // yields all rows with NOMINEE_CATEGORY_ID 7.
        return query.list();
    }

    /** Internal query to resolve the "nomineeList" to-many relationship of Convention. */
    public List<Nominee> _queryConvention_NomineeList(Long convention_id) {
        // Same lazy build and per-thread use as above, filtered on CONVENTION_ID instead.
        synchronized (this) {
            if (convention_NomineeListQuery == null) {
                QueryBuilder<Nominee> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_NomineeListQuery = queryBuilder.build();
            }
        }
        Query<Nominee> query = convention_NomineeListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    protected String getSelectDeep() {
        // Columns are appended nominee first, then category, then convention, which is the order
        // loadCurrentDeep reads them; changing one method without the other shifts every offset.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getNomineeCategoryDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getConventionDao().getAllColumns());
            // LEFT JOIN keeps a nominee even when its category or convention id matches no row;
            // the joined columns are then NULL.
            builder.append(" FROM NOMINEE T");
            builder.append(" LEFT JOIN NOMINEE_CATEGORY T0 ON T.\"NOMINEE_CATEGORY_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN convention T1 ON T.\"CONVENTION_ID\"=T1.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Nominee loadCurrentDeep(Cursor cursor, boolean lock) {
        // The nominee columns sit at offset 0. With its six columns, the category columns start at
        // offset 6, and the convention columns follow after the category DAO's column count.
        Nominee entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        NomineeCategory nomineeCategory = loadCurrentOther(daoSession.getNomineeCategoryDao(), cursor, offset);
        // setNomineeCategory is called even when the lookup returned null, and setConvention below
        // is treated the same way.
        entity.setNomineeCategory(nomineeCategory);
        offset += daoSession.getNomineeCategoryDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public Nominee loadDeep(Long key) {
        // The deep WHERE clause binds a single key value, so exactly one primary-key column is
        // required; a null key returns null without a query.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test on T's primary-key column with a ? placeholder.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes only string arguments, so the key is passed as text; for example, 42
        // becomes "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows give null; more than one row for a primary key throws
            // IllegalStateException with the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single read is not inside a batch identity-scope lock,
            // unlike the reads in loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and the exception.
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new Nominee objects. */
    public List<Nominee> loadAllDeepFromCursor(Cursor cursor) {
        // The caller keeps ownership of the cursor; it is not closed here.
        int count = cursor.getCount();
        // Sized to the row count; an empty cursor skips the loop and this empty list is returned.
        List<Nominee> list = new ArrayList<Nominee>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and sized for count entries,
            // so each row loads with lock false; the finally unlocks it even if a row throws.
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
    
    protected List<Nominee> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor even when reading a row fails.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Nominee> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the joined select, so it must carry its own keyword and
        // refer to columns through the aliases T, T0 and T1; for example, WHERE T.CONVENTION_ID=?
        // with argument "3".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
