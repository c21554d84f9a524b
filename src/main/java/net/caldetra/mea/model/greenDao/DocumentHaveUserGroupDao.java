/*
 * Maps DocumentHaveUserGroup entities to the "Document_have_UserGroup" link table, which holds a
 * document id, a user group id and a convention id besides its own auto-increment key. The
 * greenDAO AbstractDao base runs inserts, loads and updates, and calls back into this class to
 * bind the four columns, read them from cursors and write the generated row id back into the
 * entity. Three lazily built, cached queries return the rows that share one foreign key value. The
 * deep-load methods build one SELECT with three LEFT JOINs and split each joined row into the link
 * entity and its three related entities, which needs the DaoSession given to the two-argument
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

public class DocumentHaveUserGroupDao extends AbstractDao<DocumentHaveUserGroup, Long> {

    /**
     * Must match the quoted table name used in createTable, dropTable and the FROM clause of
     * getSelectDeep.
     */
    public static final String TABLENAME = "Document_have_UserGroup";

    /**
     * Properties of entity DocumentHaveUserGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal: bindValues binds property n at parameter n+1,
         * and readEntity reads it at cursor column offset+n.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Document_id = new Property(1, Long.class, "Document_id", false, "DOCUMENT_ID");
        public final static Property UserGroup_id = new Property(2, Long.class, "UserGroup_id", false, "USER_GROUP_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Stays null with the one-argument constructor; getSelectDeep and loadCurrentDeep dereference
     * it, so deep loading needs the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and then reused; the null placeholder in its where clause is replaced on
     * each call through setParameter.
     */
    private Query<DocumentHaveUserGroup> document_HaveUserGroupQuery;
    private Query<DocumentHaveUserGroup> userGroup_HasDocumentQuery;
    private Query<DocumentHaveUserGroup> convention_DocumentHaveUserGroupListQuery;

    public DocumentHaveUserGroupDao(DaoConfig config) {
        super(config);
    }
    
    public DocumentHaveUserGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so running
        // it against an existing schema does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The three id columns are plain nullable INTEGERs without REFERENCES clauses, so the
        // database does not tie them to rows in the documents, userGroup or convention tables.
        db.execSQL("CREATE TABLE " + constraint + "\"Document_have_UserGroup\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DOCUMENT_ID\" INTEGER," + // 1: Document_id
                "\"USER_GROUP_ID\" INTEGER," + // 2: UserGroup_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Document_have_UserGroup\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DocumentHaveUserGroup entity) {
        // The statement is reused and null fields are skipped rather than bound, so without
        // clearing, an entity with a null convention_id written after one with 7 would still be
        // stored with 7; cleared parameters read as NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the next AUTOINCREMENT value on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Document_id = entity.getDocument_id();
        if (Document_id != null) {
            stmt.bindLong(2, Document_id);
        }
 
        Long UserGroup_id = entity.getUserGroup_id();
        if (UserGroup_id != null) {
            stmt.bindLong(3, UserGroup_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DocumentHaveUserGroup entity) {
        // Same binding as the DatabaseStatement overload for a raw Android statement; the two must
        // keep the same parameter order.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Document_id = entity.getDocument_id();
        if (Document_id != null) {
            stmt.bindLong(2, Document_id);
        }
 
        Long UserGroup_id = entity.getUserGroup_id();
        if (UserGroup_id != null) {
            stmt.bindLong(3, UserGroup_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void attachEntity(DocumentHaveUserGroup entity) {
        super.attachEntity(entity);
        // Gives the entity the session it needs to resolve its related objects; with the
        // one-argument constructor this sets null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0 because id is property 0; a NULL column yields null instead
        // of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DocumentHaveUserGroup readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+3 in Property order; a nonzero offset lets the same
        // code read these columns out of a wider joined row.
        DocumentHaveUserGroup entity = new DocumentHaveUserGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Document_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // UserGroup_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DocumentHaveUserGroup entity, int offset) {
        // Overwrites every field of the given instance, so NULL columns clear previously set
        // values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDocument_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserGroup_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DocumentHaveUserGroup entity, long rowId) {
        // The insert's row id becomes the entity id, so later update or delete calls on this
        // entity address the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DocumentHaveUserGroup entity) {
        // A null entity yields a null key; hasKey below calls getId directly and so needs a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DocumentHaveUserGroup entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run UPDATE statements for these entities.
        return true;
    }
    
    /** Internal query to resolve the "document_HaveUserGroup" to-many relationship of Document. */
    public List<DocumentHaveUserGroup> _queryDocument_HaveUserGroup(Long Document_id) {
        // The lock only guards the one-time build; forCurrentThread then hands each thread its own
        // copy, so setParameter on one thread does not change another thread's parameter.
        synchronized (this) {
            if (document_HaveUserGroupQuery == null) {
                QueryBuilder<DocumentHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Document_id.eq(null));
                document_HaveUserGroupQuery = queryBuilder.build();
            }
        }
        Query<DocumentHaveUserGroup> query = document_HaveUserGroupQuery.forCurrentThread();
        query.setParameter(0, Document_id);
        return query.list();
    }

    /** Internal query to resolve the "userGroup_HasDocument" to-many relationship of UserGroup. */
    public List<DocumentHaveUserGroup> _queryUserGroup_HasDocument(Long UserGroup_id) {
        // Same lazy build and per-thread copy as the document query, filtered on USER_GROUP_ID.
        synchronized (this) {
            if (userGroup_HasDocumentQuery == null) {
                QueryBuilder<DocumentHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserGroup_id.eq(null));
                userGroup_HasDocumentQuery = queryBuilder.build();
            }
        }
        Query<DocumentHaveUserGroup> query = userGroup_HasDocumentQuery.forCurrentThread();
        query.setParameter(0, UserGroup_id);
        return query.list();
    }

    /** Internal query to resolve the "convention_DocumentHaveUserGroupList" to-many relationship of Convention. */
    public List<DocumentHaveUserGroup> _queryConvention_DocumentHaveUserGroupList(Long convention_id) {
        // Same pattern again, filtered on CONVENTION_ID.
        synchronized (this) {
            if (convention_DocumentHaveUserGroupListQuery == null) {
                QueryBuilder<DocumentHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_DocumentHaveUserGroupListQuery = queryBuilder.build();
            }
        }
        Query<DocumentHaveUserGroup> query = convention_DocumentHaveUserGroupListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    /**
     * Cached SELECT prefix shared by loadDeep and queryDeep; built once on first use.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column order here is T, then T0, T1, T2, and loadCurrentDeep depends on exactly this
            // order to find each entity's first column.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getDocumentDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserGroupDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            // LEFT JOIN keeps a link row even when a referenced row is missing; the related
            // columns then come back NULL.
            builder.append(" FROM Document_have_UserGroup T");
            builder.append(" LEFT JOIN documents T0 ON T.\"DOCUMENT_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN userGroup T1 ON T.\"USER_GROUP_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // The trailing space lets loadDeep append "WHERE" and queryDeep append caller text
            // without running into the last join.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected DocumentHaveUserGroup loadCurrentDeep(Cursor cursor, boolean lock) {
        // lock is passed through: loadDeep passes true, while loadAllDeepFromCursor passes false
        // because it already holds the identity-scope lock for the whole loop.
        DocumentHaveUserGroup entity = loadCurrent(cursor, 0, lock);
        // Example: this table has four columns, so the Document columns start at cursor index 4,
        // and each later offset adds the previous DAO's column count.
        int offset = getAllColumns().length;

        Document document = loadCurrentOther(daoSession.getDocumentDao(), cursor, offset);
        entity.setDocument(document);
        offset += daoSession.getDocumentDao().getAllColumns().length;

        UserGroup userGroup = loadCurrentOther(daoSession.getUserGroupDao(), cursor, offset);
        entity.setUserGroup(userGroup);
        offset += daoSession.getUserGroupDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public DocumentHaveUserGroup loadDeep(Long key) {
        // Throws unless the entity has exactly one primary key column, here _id.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."_id"=? and the key is bound as its string form.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null and more than one row throws IllegalStateException, so callers
            // get either a single entity or null.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every path, including the exception for a non-unique result.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new DocumentHaveUserGroup objects. */
    public List<DocumentHaveUserGroup> loadAllDeepFromCursor(Cursor cursor) {
        // Pre-sizes the list; an empty cursor returns an empty list, never null.
        int count = cursor.getCount();
        List<DocumentHaveUserGroup> list = new ArrayList<DocumentHaveUserGroup>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for all rows and pre-sized to count; the finally
            // unlocks it even if reading a row throws.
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
     * Closes the cursor whether or not reading throws, so the cursor cannot be reused by the
     * caller.
     */
    protected List<DocumentHaveUserGroup> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<DocumentHaveUserGroup> queryDeep(String where, String... selectionArg) {
        // The where text follows the SELECT prefix directly, so it must start with WHERE (or
        // another clause) and use the T, T0, T1 and T2 aliases, e.g. queryDeep("WHERE
        // T.\"CONVENTION_ID\"=?", "5").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
