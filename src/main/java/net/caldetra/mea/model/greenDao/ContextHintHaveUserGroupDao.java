/*
 * Maps ContextHintHaveUserGroup entities to the ContextHint_have_UserGroup table, where each row
 * links a context hint, a user group and a convention by their ids. bindValues writes rows and
 * readEntity reads them back, and both depend on the column order fixed by Properties and
 * createTable. The _query methods return the rows that share one foreign key value. The deep
 * methods build a single LEFT JOIN select that loads a row together with its hint, user group and
 * convention. Deep loading and entity attachment both need the DaoSession passed to the
 * two-argument constructor.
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
 * DAO for table "ContextHint_have_UserGroup".
 */
public class ContextHintHaveUserGroupDao extends AbstractDao<ContextHintHaveUserGroup, Long> {

    /**
     * Matches the table name quoted in createTable, dropTable and the FROM clause of
     * getSelectDeep, but those strings do not read this constant, so renaming the table means
     * changing all of them.
     */
    public static final String TABLENAME = "ContextHint_have_UserGroup";

    /**
     * Properties of entity ContextHintHaveUserGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in createTable and in cursor reads, so Id is
         * read at offset + 0 and bound at statement index 1. The last argument is the SQL column
         * name that QueryBuilder conditions refer to.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ContextHint_id = new Property(1, Long.class, "ContextHint_id", false, "CONTEXT_HINT_ID");
        public final static Property UserGroup_id = new Property(2, Long.class, "UserGroup_id", false, "USER_GROUP_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Only the two-argument constructor sets this. attachEntity hands it to each loaded entity,
     * and getSelectDeep and loadCurrentDeep dereference it to reach the related DAOs.
     */
    private DaoSession daoSession;

    /**
     * Each of these queries is built once, on first use inside synchronized(this), and then
     * reused, with its single parameter filled in on every call.
     */
    private Query<ContextHintHaveUserGroup> contextHint_HaveUserGroupQuery;
    private Query<ContextHintHaveUserGroup> userGroup_HasContextHintQuery;
    private Query<ContextHintHaveUserGroup> convention_ContextHintHaveUserGroupListQuery;

    /**
     * Leaves daoSession null, so deep loading, which dereferences it, needs the other constructor.
     */
    public ContextHintHaveUserGroupDao(DaoConfig config) {
        super(config);
    }
    
    public ContextHintHaveUserGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite fills it when an insert leaves it
        // NULL. The three link columns are plain nullable integers with no uniqueness constraint,
        // so the same combination can be stored more than once.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ContextHint_have_UserGroup\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTEXT_HINT_ID\" INTEGER," + // 1: ContextHint_id
                "\"USER_GROUP_ID\" INTEGER," + // 2: UserGroup_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ContextHint_have_UserGroup\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContextHintHaveUserGroup entity) {
        // Clearing first matters because null fields are skipped below. After clearing, an unbound
        // index is sent as NULL; without it, a value bound for a previous entity would remain.
        // Indexes are one-based, so ordinal 0 binds at 1.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so the insert sends NULL and SQLite assigns the next row
            // id.
            stmt.bindLong(1, id);
        }
 
        Long ContextHint_id = entity.getContextHint_id();
        if (ContextHint_id != null) {
            stmt.bindLong(2, ContextHint_id);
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
    protected final void bindValues(SQLiteStatement stmt, ContextHintHaveUserGroup entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; the
        // two must stay in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long ContextHint_id = entity.getContextHint_id();
        if (ContextHint_id != null) {
            stmt.bindLong(2, ContextHint_id);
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
    protected final void attachEntity(ContextHintHaveUserGroup entity) {
        super.attachEntity(entity);
        // After the superclass has handled the entity, the entity receives the session it needs to
        // resolve its to-one relations.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset moves it when the row sits
        // inside a wider joined result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContextHintHaveUserGroup readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order: id, ContextHint_id, UserGroup_id,
        // convention_id. A SQL NULL becomes a null Long.
        ContextHintHaveUserGroup entity = new ContextHintHaveUserGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ContextHint_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // UserGroup_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContextHintHaveUserGroup entity, int offset) {
        // Refills an existing instance in place, using the same offsets as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContextHint_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserGroup_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ContextHintHaveUserGroup entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the rowId returned by the insert is the _id
        // value, so it becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContextHintHaveUserGroup entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ContextHintHaveUserGroup entity) {
        // An entity with a null id counts as not yet inserted. Unlike getKey, this method requires
        // a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "contextHint_HaveUserGroup" to-many relationship of ContextHint. */
    public List<ContextHintHaveUserGroup> _queryContextHint_HaveUserGroup(Long ContextHint_id) {
        synchronized (this) {
            // The null check runs under the lock so two threads cannot both build the query.
            // eq(null) only reserves the parameter slot that setParameter(0, ...) later fills.
            if (contextHint_HaveUserGroupQuery == null) {
                QueryBuilder<ContextHintHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ContextHint_id.eq(null));
                contextHint_HaveUserGroupQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread instance, so setting the parameter here does not
        // disturb other threads using the same built query.
        Query<ContextHintHaveUserGroup> query = contextHint_HaveUserGroupQuery.forCurrentThread();
        query.setParameter(0, ContextHint_id);
        return query.list();
    }

    /** Internal query to resolve the "userGroup_HasContextHint" to-many relationship of UserGroup. */
    public List<ContextHintHaveUserGroup> _queryUserGroup_HasContextHint(Long UserGroup_id) {
        synchronized (this) {
            // Same lazy build as _queryContextHint_HaveUserGroup, filtering on USER_GROUP_ID
            // instead.
            if (userGroup_HasContextHintQuery == null) {
                QueryBuilder<ContextHintHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserGroup_id.eq(null));
                userGroup_HasContextHintQuery = queryBuilder.build();
            }
        }
        Query<ContextHintHaveUserGroup> query = userGroup_HasContextHintQuery.forCurrentThread();
        query.setParameter(0, UserGroup_id);
        return query.list();
    }

    /** Internal query to resolve the "convention_ContextHintHaveUserGroupList" to-many relationship of Convention. */
    public List<ContextHintHaveUserGroup> _queryConvention_ContextHintHaveUserGroupList(Long convention_id) {
        synchronized (this) {
            // Same lazy build again, filtering on CONVENTION_ID.
            if (convention_ContextHintHaveUserGroupListQuery == null) {
                QueryBuilder<ContextHintHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_ContextHintHaveUserGroupListQuery = queryBuilder.build();
            }
        }
        Query<ContextHintHaveUserGroup> query = convention_ContextHintHaveUserGroupListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    /**
     * Holds the deep SELECT text, which is built on the first call and reused afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Columns are selected in this order: this table (alias T), then ContextHint (T0),
            // UserGroup (T1) and Convention (T2). loadCurrentDeep reads the cursor in the same
            // order, so the two must change together.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getContextHintDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserGroupDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM ContextHint_have_UserGroup T");
            // LEFT JOIN keeps a link row even when its foreign key is null or matches no parent
            // row; in that case the joined columns are NULL.
            builder.append(" LEFT JOIN CONTEXT_HINT T0 ON T.\"CONTEXT_HINT_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN userGroup T1 ON T.\"USER_GROUP_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // The trailing space lets callers append WHERE or other clauses directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ContextHintHaveUserGroup loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads this table's columns starting at position 0, then moves forward by each related
        // DAO's column count. With this table's four columns, ContextHint data starts at offset 4,
        // and UserGroup data starts at 4 plus the ContextHint column count.
        ContextHintHaveUserGroup entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        ContextHint ContextHint1 = loadCurrentOther(daoSession.getContextHintDao(), cursor, offset);
        entity.setContextHint(ContextHint1);
        offset += daoSession.getContextHintDao().getAllColumns().length;

        UserGroup UserGroup1 = loadCurrentOther(daoSession.getUserGroupDao(), cursor, offset);
        entity.setUserGroup(UserGroup1);
        offset += daoSession.getUserGroupDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public ContextHintHaveUserGroup loadDeep(Long key) {
        // The key is bound as a single string argument, so exactly one primary key column is
        // required.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a ? placeholder on the primary key column under alias T,
        // which keyArray fills.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null. More than one row for the key throws and reports the count. The
            // finally block closes the cursor in every case.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true so this single read takes the identity-scope lock itself, unlike
            // the batch path.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ContextHintHaveUserGroup objects. */
    public List<ContextHintHaveUserGroup> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<ContextHintHaveUserGroup> list = new ArrayList<ContextHintHaveUserGroup>(count);
        
        // An empty cursor skips the locking and returns an empty list.
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and sized for count entries,
            // which is why each row is read with lock false. The finally block unlocks it even if
            // reading a row throws.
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
     * Closes the cursor after reading, including when reading throws; loadAllDeepFromCursor leaves
     * closing to its caller.
     */
    protected List<ContextHintHaveUserGroup> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ContextHintHaveUserGroup> queryDeep(String where, String... selectionArg) {
        // where is appended right after the joins, so it must carry its own keyword, as in "WHERE
        // T._id=?". It must refer to columns through the aliases T, T0, T1 and T2, and
        // selectionArg fills its placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
