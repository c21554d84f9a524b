/*
 * Maps CustomEvent entities to the CUSTOM_EVENT table through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, bindValues writes the seven fields into a reused statement by
 * position, and readKey and readEntity rebuild them from a cursor row starting at an offset. The
 * id is a nullable Long: SQLite assigns it on insert, and updateKeyAfterInsert copies it into the
 * entity. The deep-loading methods fetch each event together with its convention in one
 * left-joined SELECT and hand the result to the entity's setConvention. The session given to the
 * two-argument constructor supplies the Convention DAO and is attached to every entity this DAO
 * loads.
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
 * DAO for table "CUSTOM_EVENT".
*/
public class CustomEventDao extends AbstractDao<CustomEvent, Long> {

    /**
     * createTable and dropTable spell the table name inside their own SQL, so changing only this
     * constant does not rename the table.
     */
    public static final String TABLENAME = "CUSTOM_EVENT";

    /**
     * Properties of entity CustomEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * A Property's first argument is its column position: bindValues binds it at position + 1
         * and readEntity reads it at offset + position, so Date (3) goes to placeholder 4 and is
         * read at offset + 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
        public final static Property Start = new Property(4, String.class, "start", false, "START");
        public final static Property End = new Property(5, String.class, "end", false, "END");
        public final static Property Convention_id = new Property(6, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Set only by the two-argument constructor; with the other constructor attached entities get a
     * null session and getSelectDeep cannot reach the Convention DAO.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryConvention_CustomEventList and reused afterwards.
     */
    private Query<CustomEvent> convention_CustomEventListQuery;
    /**
     * Deep SELECT text cached after its first build.
     */
    private String selectDeep;

    public CustomEventDao(DaoConfig config) {
        super(config);
    }
    
    public CustomEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // As an INTEGER PRIMARY KEY, _id aliases the SQLite rowid, so an insert that leaves it
        // unbound gets a generated value.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOM_EVENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"DATE\" TEXT," + // 3: date
                "\"START\" TEXT," + // 4: start
                "\"END\" TEXT," + // 5: end
                "\"CONVENTION_ID\" INTEGER);"); // 6: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOM_EVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomEvent entity) {
        // Bindings persist on a reused statement; clearing them first makes each null field below
        // go in as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves placeholder 1 unbound, letting SQLite assign the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }
 
        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(5, start);
        }
 
        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(6, end);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomEvent entity) {
        // Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement; both
        // must keep the same placeholder order.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }
 
        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(5, start);
        }
 
        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(6, end);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(7, convention_id);
        }
    }

    @Override
    protected final void attachEntity(CustomEvent entity) {
        super.attachEntity(entity);
        // CustomEvent.__setDaoSession also picks its own DAO from the session; with a null session
        // that DAO stays null, and the entity's delete, update and refresh throw a DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL in the _id column yields a null key rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CustomEvent readEntity(Cursor cursor, int offset) {
        CustomEvent entity = new CustomEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // date
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // start
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // end
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomEvent entity, int offset) {
        // Refills an existing instance in place, with the same column order as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStart(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEnd(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setConvention_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CustomEvent entity, long rowId) {
        // Stores the row id SQLite assigned so later update and delete calls address the inserted
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CustomEvent entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(CustomEvent entity) {
        // A null id marks an event that has not been inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "customEventList" to-many relationship of Convention. */
    public List<CustomEvent> _queryConvention_CustomEventList(Long convention_id) {
        // Locking on the DAO ensures only one thread builds the shared query.
        synchronized (this) {
            if (convention_CustomEventListQuery == null) {
                QueryBuilder<CustomEvent> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the actual convention id is set on each call
                // below.
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_CustomEventListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting parameter 0 cannot
        // affect the same lookup on another thread.
        Query<CustomEvent> query = convention_CustomEventListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    /**
     * Lists the event columns under alias T, then the convention columns under alias T0, from
     * CUSTOM_EVENT left-joined to convention on CONVENTION_ID; events without a matching
     * convention still appear with NULL T0 columns. The trailing space lets a WHERE clause follow
     * directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM CUSTOM_EVENT T");
            builder.append(" LEFT JOIN convention T0 ON T.\"CONVENTION_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected CustomEvent loadCurrentDeep(Cursor cursor, boolean lock) {
        CustomEvent entity = loadCurrent(cursor, 0, lock);
        // Convention columns start right after the seven event columns, so offset is 7 and the
        // convention's _id is read at cursor index 7.
        int offset = getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        // setConvention records the convention's id as both convention_id and the resolved key, so
        // a later getConvention returns this object without another load; if the loaded convention
        // is null, it also sets convention_id to null.
        entity.setConvention(convention);

        return entity;    
    }

    public CustomEvent loadDeep(Long key) {
        // The WHERE clause below binds a single key value, so a single-column primary key is
        // required.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the equality test on T's key column with a ? placeholder; the key is passed as a
        // string argument.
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
            // lock is true because this lone load is not inside a batch that already holds the
            // identity-scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new CustomEvent objects. */
    public List<CustomEvent> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<CustomEvent> list = new ArrayList<CustomEvent>(count);
        
        // An empty cursor returns an empty list without locking the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // One lock and one reservation of count entries cover the whole loop, which is why
                // each row is loaded with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks even when a row fails to load, so the scope is never left locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether reading succeeds or throws; callers must not use it afterwards.
     */
    protected List<CustomEvent> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<CustomEvent> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the deep SELECT, so it must include the WHERE keyword
        // and qualify columns by alias, since both tables have _id and DESCRIPTION, e.g. "WHERE
        // T.DATE=?".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
