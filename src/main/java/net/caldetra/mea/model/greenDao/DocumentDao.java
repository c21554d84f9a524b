/*
 * Maps Document entities to rows of the documents SQLite table through greenDAO's AbstractDao,
 * with column positions fixed by the Properties ordinals: bindValues binds ordinal plus one and
 * the readers use cursor offset plus ordinal. Each document can point at an event and a convention
 * through nullable link columns. Two lazily built queries list the documents of one event or of
 * one convention. The deep methods run a cached SELECT that left-joins both tables, so each
 * Document comes back with its Event and Convention set, and they use DAOs from the session, which
 * needs the DaoSession constructor.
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
 * DAO for table "documents".
*/
public class DocumentDao extends AbstractDao<Document, Long> {

    public static final String TABLENAME = "documents";

    /**
     * Properties of entity Document.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key is a primitive long stored in _id, so every Document carries an id, 0 if never
         * set, and that value is always bound on insert.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Document_name = new Property(1, String.class, "document_name", false, "DOCUMENT_NAME");
        public final static Property Document_file = new Property(2, String.class, "document_file", false, "DOCUMENT_FILE");
        /**
         * The property name keeps the capital in Event_id; the event relation matches this
         * nullable column against events._id.
         */
        public final static Property Event_id = new Property(3, Long.class, "Event_id", false, "EVENT_ID");
        public final static Property Convention_id = new Property(4, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Null when the single-argument constructor is used; attachEntity then gives entities a null
     * session.
     */
    private DaoSession daoSession;

    /**
     * One cached query per relation, each built on first use while holding the DAO's lock.
     */
    private Query<Document> event_DocumentListQuery;
    private Query<Document> convention_DocumentListQuery;
    private String selectDeep;

    public DocumentDao(DaoConfig config) {
        super(config);
    }
    
    public DocumentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY NOT NULL, making it the rowid alias; EVENT_ID and
        // CONVENTION_ID have no FOREIGN KEY clause, so the links exist only through the joins and
        // relation queries.
        db.execSQL("CREATE TABLE " + constraint + "\"documents\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"DOCUMENT_NAME\" TEXT," + // 1: document_name
                "\"DOCUMENT_FILE\" TEXT," + // 2: document_file
                "\"EVENT_ID\" INTEGER," + // 3: Event_id
                "\"CONVENTION_ID\" INTEGER);"); // 4: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"documents\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Document entity) {
        // Clearing first makes each nullable field skipped below go in as SQL NULL rather than a
        // value left from the previous bind.
        stmt.clearBindings();
        // The primitive id is bound unconditionally, so an id of 0 is stored as 0 instead of being
        // replaced by a generated rowid.
        stmt.bindLong(1, entity.getId());
 
        String document_name = entity.getDocument_name();
        if (document_name != null) {
            stmt.bindString(2, document_name);
        }
 
        String document_file = entity.getDocument_file();
        if (document_file != null) {
            stmt.bindString(3, document_file);
        }
 
        Long Event_id = entity.getEvent_id();
        if (Event_id != null) {
            stmt.bindLong(4, Event_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Document entity) {
        // Mirror of the DatabaseStatement overload for the platform statement type; its parameter
        // indexes must match that overload.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String document_name = entity.getDocument_name();
        if (document_name != null) {
            stmt.bindString(2, document_name);
        }
 
        String document_file = entity.getDocument_file();
        if (document_file != null) {
            stmt.bindString(3, document_file);
        }
 
        Long Event_id = entity.getEvent_id();
        if (Event_id != null) {
            stmt.bindLong(4, Event_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(5, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Document entity) {
        super.attachEntity(entity);
        // Hands this DAO's session to the entity as it is attached.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Read without an isNull check because _id is NOT NULL; offset marks where the document
        // columns begin in the cursor.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Document readEntity(Cursor cursor, int offset) {
        // Nullable text and link columns become null through isNull, while the id is read
        // directly.
        Document entity = new Document( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // document_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // document_file
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // Event_id
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Document entity, int offset) {
        // Overwrites every field of an existing instance using the same index mapping.
        entity.setId(cursor.getLong(offset + 0));
        entity.setDocument_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDocument_file(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEvent_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setConvention_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Document entity, long rowId) {
        // Stores the rowid SQLite reports, which for this table is the _id value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Document entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Document entity) {
        // Calling this always throws; the key is a primitive long, so there is no null id to test.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "documentList" to-many relationship of Event. */
    public List<Document> _queryEvent_DocumentList(Long Event_id) {
        // eq(null) reserves parameter 0 as a placeholder, and the lock keeps the builder from
        // running twice across threads.
        synchronized (this) {
            if (event_DocumentListQuery == null) {
                QueryBuilder<Document> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Event_id.eq(null));
                event_DocumentListQuery = queryBuilder.build();
            }
        }
        // A thread-local instance keeps setParameter from clashing with other threads; for
        // example, Event_id 12 returns the documents whose EVENT_ID is 12.
        Query<Document> query = event_DocumentListQuery.forCurrentThread();
        query.setParameter(0, Event_id);
        return query.list();
    }

    /** Internal query to resolve the "documentList" to-many relationship of Convention. */
    public List<Document> _queryConvention_DocumentList(Long convention_id) {
        // Same lazy pattern as the event query, matched on CONVENTION_ID instead.
        synchronized (this) {
            if (convention_DocumentListQuery == null) {
                QueryBuilder<Document> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_DocumentListQuery = queryBuilder.build();
            }
        }
        Query<Document> query = convention_DocumentListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Column order is documents (T), then events (T0), then convention (T1);
            // loadCurrentDeep depends on exactly this order when it computes offsets.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEventDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM documents T");
            // LEFT JOINs keep documents whose EVENT_ID or CONVENTION_ID is null or matches no row.
            builder.append(" LEFT JOIN events T0 ON T.\"EVENT_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN convention T1 ON T.\"CONVENTION_ID\"=T1.\"_id\"");
            // The trailing space lets a WHERE clause be appended directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Document loadCurrentDeep(Cursor cursor, boolean lock) {
        Document entity = loadCurrent(cursor, 0, lock);
        // Event columns begin right after the five document columns, at index 5.
        int offset = getAllColumns().length;

        Event event = loadCurrentOther(daoSession.getEventDao(), cursor, offset);
        entity.setEvent(event);
        // Convention columns follow the event columns: with E event columns they start at 5 + E.
        offset += daoSession.getEventDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public Document loadDeep(Long key) {
        assertSinglePk();
        // No query is run for a null key.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Restricts the result to T."_id"=?, with the key passed as its string form.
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
            // lock is true because this single load holds no identity scope lock of its own.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new Document objects. */
    public List<Document> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Document> list = new ArrayList<Document>(count);
        
        if (cursor.moveToFirst()) {
            // Locks the identity scope once for all rows and reserves room for count entries, so
            // rows load with lock false; an empty cursor returns an empty list without locking.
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
                    // Unlocks in finally so a failing row cannot leave the scope locked.
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Document> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor in every case, including when reading throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Document> queryDeep(String where, String... selectionArg) {
        // The caller's where follows the cached SELECT directly, so it must begin with WHERE or
        // another clause and may refer to aliases T, T0 and T1; selectionArg fills its ?
        // placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
