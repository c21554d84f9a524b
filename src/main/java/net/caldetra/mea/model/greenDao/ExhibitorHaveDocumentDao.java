/*
 * Maps ExhibitorHaveDocument objects to rows of the four-column "Exhibitor_have_Document" table
 * through greenDAO's AbstractDao. bindValues writes entity fields into statements by position, and
 * readKey/readEntity read them back from a cursor starting at a given offset. Three cached queries
 * each fetch the rows that share one foreign key. The deep path builds one SELECT that left-joins
 * the exhibitors, documents and convention tables, then reads each joined object in column order
 * and hands it to the link entity so its to-one getters need no further load. Attaching entities
 * and every deep method rely on the DaoSession given to the two-argument constructor.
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
 * DAO for table "Exhibitor_have_Document".
*/
public class ExhibitorHaveDocumentDao extends AbstractDao<ExhibitorHaveDocument, Long> {

    /**
     * The same name is written as a literal in createTable, dropTable and getSelectDeep, so a
     * rename has to touch all of them.
     */
    public static final String TABLENAME = "Exhibitor_have_Document";

    /**
     * Properties of entity ExhibitorHaveDocument.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is also the column's position in createTable, its bind index minus one, and
         * its cursor offset; for example, Document_id has ordinal 2, is bound at index 3 and is
         * read at offset + 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Exhibitor_id = new Property(1, Long.class, "Exhibitor_id", false, "EXHIBITOR_ID");
        public final static Property Document_id = new Property(2, Long.class, "Document_id", false, "DOCUMENT_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Stays null when the one-argument constructor is used; attachEntity then gives entities a
     * null session, which leaves them detached.
     */
    private DaoSession daoSession;


    public ExhibitorHaveDocumentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attached entities can reach the other DAOs and the deep queries can
     * read the joined tables' columns.
     */
    public ExhibitorHaveDocumentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, running creation again on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is an INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns it when no id is
        // bound. The three link columns are plain INTEGER with no constraint, so null values are
        // accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"Exhibitor_have_Document\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EXHIBITOR_ID\" INTEGER," + // 1: Exhibitor_id
                "\"DOCUMENT_ID\" INTEGER," + // 2: Document_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Exhibitor_have_Document\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExhibitorHaveDocument entity) {
        // Null fields are skipped instead of bound, so clearing first makes them NULL rather than
        // leaving the previous entity's value in a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1: the property ordinal plus one.
            stmt.bindLong(1, id);
        }
 
        Long Exhibitor_id = entity.getExhibitor_id();
        if (Exhibitor_id != null) {
            stmt.bindLong(2, Exhibitor_id);
        }

        Long Document_id = entity.getDocument_id();
        if (Document_id != null) {
            stmt.bindLong(3, Document_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload above; both must change together whenever a
     * column is added or reordered.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ExhibitorHaveDocument entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Exhibitor_id = entity.getExhibitor_id();
        if (Exhibitor_id != null) {
            stmt.bindLong(2, Exhibitor_id);
        }

        Long Document_id = entity.getDocument_id();
        if (Document_id != null) {
            stmt.bindLong(3, Document_id);
        }

        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void attachEntity(ExhibitorHaveDocument entity) {
        super.attachEntity(entity);
        // Once the base class has registered the entity, giving it the session enables delete,
        // update, refresh and its lazy to-one getters.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the same reader work when this table's columns are not the first in the
        // row, as in the deep joins.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ExhibitorHaveDocument readEntity(Cursor cursor, int offset) {
        // Argument order must follow column order: id, Exhibitor_id, Document_id, convention_id.
        ExhibitorHaveDocument entity = new ExhibitorHaveDocument( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Exhibitor_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // Document_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ExhibitorHaveDocument entity, int offset) {
        // Overwrites every field of an existing instance instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExhibitor_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDocument_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ExhibitorHaveDocument entity, long rowId) {
        // The row id from the insert becomes the key because _id is the rowid column; an insert
        // returning 17 leaves the entity with id 17.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ExhibitorHaveDocument entity) {
        // A null entity yields a null key instead of throwing; hasKey below has no such check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExhibitorHaveDocument entity) {
        // An entity whose id is still null counts as keyless until an insert assigns one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows the base class to run updates for this entity.
        return true;
    }
    
    /** Internal query to resolve the "exhibitor_HaveDocument" to-many relationship of Exhibitor. */
    public List<ExhibitorHaveDocument> _queryExhibitor_HaveDocument(Long Exhibitor_id) {
        // The lock makes concurrent first callers build the query only once. The eq(null) is a
        // placeholder that each call fills through parameter 0.
        synchronized (this) {
            if (exhibitor_HaveDocumentQuery == null) {
                QueryBuilder<ExhibitorHaveDocument> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Exhibitor_id.eq(null));
                exhibitor_HaveDocumentQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands each thread its own copy, so setting the parameter here does not
        // disturb other threads using the shared query.
        Query<ExhibitorHaveDocument> query = exhibitor_HaveDocumentQuery.forCurrentThread();
        query.setParameter(0, Exhibitor_id);
        return query.list();
    }

    private Query<ExhibitorHaveDocument> exhibitor_HaveDocumentQuery;

    /** Internal query to resolve the "document_HasExhibitor" to-many relationship of Document. */
    public List<ExhibitorHaveDocument> _queryDocument_HasExhibitor(Long Document_id) {
        // Built lazily and filled per call, in the same way as the Exhibitor_id query above.
        synchronized (this) {
            if (document_HasExhibitorQuery == null) {
                QueryBuilder<ExhibitorHaveDocument> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Document_id.eq(null));
                document_HasExhibitorQuery = queryBuilder.build();
            }
        }
        Query<ExhibitorHaveDocument> query = document_HasExhibitorQuery.forCurrentThread();
        query.setParameter(0, Document_id);
        return query.list();
    }

    private Query<ExhibitorHaveDocument> document_HasExhibitorQuery;

    /** Internal query to resolve the "convention_ExhibitorHaveDocumentList" to-many relationship of Convention. */
    public List<ExhibitorHaveDocument> _queryConvention_ExhibitorHaveDocumentList(Long convention_id) {
        // Same lazy build and per-call parameter pattern, keyed on convention_id.
        synchronized (this) {
            if (convention_ExhibitorHaveDocumentListQuery == null) {
                QueryBuilder<ExhibitorHaveDocument> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_ExhibitorHaveDocumentListQuery = queryBuilder.build();
            }
        }
        Query<ExhibitorHaveDocument> query = convention_ExhibitorHaveDocumentListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    private Query<ExhibitorHaveDocument> convention_ExhibitorHaveDocumentListQuery;

    /**
     * Cached SQL prefix, built on the first deep call and reused afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // This table is aliased T and the joined tables T0, T1 and T2. The append order here
            // sets the column offsets that loadCurrentDeep walks.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getExhibitorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getDocumentDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            // LEFT JOIN keeps link rows whose foreign key is null or has no matching row.
            builder.append(" FROM Exhibitor_have_Document T");
            builder.append(" LEFT JOIN exhibitors T0 ON T.\"EXHIBITOR_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN documents T1 ON T.\"DOCUMENT_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // The trailing space lets loadDeep and queryDeep append a clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ExhibitorHaveDocument loadCurrentDeep(Cursor cursor, boolean lock) {
        // The offset starts after this table's four columns, so Exhibitor columns begin at 4. It
        // then grows by each joined table's column count, in the same order as getSelectDeep.
        ExhibitorHaveDocument entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Exhibitor Exhibitor = loadCurrentOther(daoSession.getExhibitorDao(), cursor, offset);
        // setExhibitor also sets Exhibitor_id and the resolved key from the loaded object, so a
        // later getExhibitor returns it without querying.
        entity.setExhibitor(Exhibitor);
        offset += daoSession.getExhibitorDao().getAllColumns().length;

        Document Document = loadCurrentOther(daoSession.getDocumentDao(), cursor, offset);
        entity.setDocument(Document);
        offset += daoSession.getDocumentDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public ExhibitorHaveDocument loadDeep(Long key) {
        // The deep lookup supports only a single-column primary key.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the T-aliased primary-key comparison with a ? placeholder, which is filled from
        // keyArray; key 5 is passed as the string "5".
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
            // true lets this single load take the identity-scope lock itself. The list loader
            // below instead locks once around its whole loop and passes false.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ExhibitorHaveDocument objects. */
    public List<ExhibitorHaveDocument> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count. An empty cursor returns an empty list without
        // touching the identity scope.
        int count = cursor.getCount();
        List<ExhibitorHaveDocument> list = new ArrayList<ExhibitorHaveDocument>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps the scope usable even if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<ExhibitorHaveDocument> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // The cursor is closed whether or not reading succeeds.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ExhibitorHaveDocument> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the prefix, so it must start with its own keyword (such
        // as WHERE), use ? for each value in selectionArg, and qualify columns with the T, T0, T1
        // or T2 aliases.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
