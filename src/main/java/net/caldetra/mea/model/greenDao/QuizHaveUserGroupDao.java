/*
 * Maps QuizHaveUserGroup entities to the Quiz_have_UserGroup table for greenDAO: it creates and
 * drops the table, binds entity fields to statement parameters and reads them back from cursors by
 * column position. The Properties ordinals, the column order in createTable, the bind positions
 * and the cursor offsets all follow one order: id, Quiz_id, UserGroup_id, convention_id. Three
 * cached queries fetch the link rows for one quiz, user group or convention, and the deep-load
 * methods join in the linked Quiz, UserGroup and Convention rows in a single select. The
 * DaoSession given to the constructor is handed to every attached entity and supplies the other
 * DAOs needed for the joins.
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
 * DAO for table "Quiz_have_UserGroup".
*/
public class QuizHaveUserGroupDao extends AbstractDao<QuizHaveUserGroup, Long> {

    public static final String TABLENAME = "Quiz_have_UserGroup";

    /**
     * Properties of entity QuizHaveUserGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key mapped to the _id column; the ordinals match the cursor
         * offsets used in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Quiz_id = new Property(1, Long.class, "Quiz_id", false, "QUIZ_ID");
        public final static Property UserGroup_id = new Property(2, Long.class, "UserGroup_id", false, "USER_GROUP_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Null when built with the single-argument constructor; attachEntity then gives entities a
     * null session, leaving them detached, and the deep-load methods need it to reach the other
     * DAOs.
     */
    private DaoSession daoSession;

    /**
     * Each of these is built on first use by its matching _query method and then reused with a new
     * parameter value.
     */
    private Query<QuizHaveUserGroup> quiz_HaveUserGroupQuery;
    private Query<QuizHaveUserGroup> userGroup_HasQuizQuery;
    private Query<QuizHaveUserGroup> convention_QuizHaveUserGroupListQuery;

    public QuizHaveUserGroupDao(DaoConfig config) {
        super(config);
    }
    
    public QuizHaveUserGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call run on a database that already has the table without
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The three link columns are plain nullable INTEGERs; the deep select joins them to the
        // _id columns of the other tables.
        db.execSQL("CREATE TABLE " + constraint + "\"Quiz_have_UserGroup\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"QUIZ_ID\" INTEGER," + // 1: Quiz_id
                "\"USER_GROUP_ID\" INTEGER," + // 2: UserGroup_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Quiz_have_UserGroup\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QuizHaveUserGroup entity) {
        // Clear first: null fields are skipped below, so without clearing a reused statement would
        // keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are 1-based, so the column at ordinal 0 binds to index 1, and so
            // on up to convention_id at 4.
            stmt.bindLong(1, id);
        }
 
        Long Quiz_id = entity.getQuiz_id();
        if (Quiz_id != null) {
            stmt.bindLong(2, Quiz_id);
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
    protected final void bindValues(SQLiteStatement stmt, QuizHaveUserGroup entity) {
        // Same bindings as the Database overload, for a raw Android statement; the two must stay
        // identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Quiz_id = entity.getQuiz_id();
        if (Quiz_id != null) {
            stmt.bindLong(2, Quiz_id);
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
    protected final void attachEntity(QuizHaveUserGroup entity) {
        super.attachEntity(entity);
        // Hands the session to the entity so its lazy getters and delete, update and refresh work;
        // without it they throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every read when this entity's columns sit inside a wider cursor; the key
        // is the first column of the block.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuizHaveUserGroup readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so a NULL stays null in the Long field rather
        // than becoming a number.
        QuizHaveUserGroup entity = new QuizHaveUserGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Quiz_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // UserGroup_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuizHaveUserGroup entity, int offset) {
        // Overwrites every field of an existing instance in place, including the id, with the same
        // offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuiz_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserGroup_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(QuizHaveUserGroup entity, long rowId) {
        // Stores the row id SQLite generated for the AUTOINCREMENT _id, so the entity has its key
        // right after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuizHaveUserGroup entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(QuizHaveUserGroup entity) {
        // An entity whose id is still null counts as having no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "quiz_HaveUserGroup" to-many relationship of Quiz. */
    public List<QuizHaveUserGroup> _queryQuiz_HaveUserGroup(Long Quiz_id) {
        // The lock makes only one thread build the shared query; eq(null) is a placeholder for
        // parameter 0, replaced on each call.
        synchronized (this) {
            if (quiz_HaveUserGroupQuery == null) {
                QueryBuilder<QuizHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Quiz_id.eq(null));
                quiz_HaveUserGroupQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not disturb other threads using the same cached query.
        Query<QuizHaveUserGroup> query = quiz_HaveUserGroupQuery.forCurrentThread();
        query.setParameter(0, Quiz_id);
        // Returns all link rows whose QUIZ_ID equals the argument.
        return query.list();
    }

    /** Internal query to resolve the "userGroup_HasQuiz" to-many relationship of UserGroup. */
    public List<QuizHaveUserGroup> _queryUserGroup_HasQuiz(Long UserGroup_id) {
        // Same build-once pattern as _queryQuiz_HaveUserGroup, filtered on USER_GROUP_ID.
        synchronized (this) {
            if (userGroup_HasQuizQuery == null) {
                QueryBuilder<QuizHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserGroup_id.eq(null));
                userGroup_HasQuizQuery = queryBuilder.build();
            }
        }
        Query<QuizHaveUserGroup> query = userGroup_HasQuizQuery.forCurrentThread();
        query.setParameter(0, UserGroup_id);
        return query.list();
    }

    /** Internal query to resolve the "convention_QuizHaveUserGroupList" to-many relationship of Convention. */
    public List<QuizHaveUserGroup> _queryConvention_QuizHaveUserGroupList(Long convention_id) {
        // Same build-once pattern, filtered on CONVENTION_ID.
        synchronized (this) {
            if (convention_QuizHaveUserGroupListQuery == null) {
                QueryBuilder<QuizHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_QuizHaveUserGroupListQuery = queryBuilder.build();
            }
        }
        Query<QuizHaveUserGroup> query = convention_QuizHaveUserGroupListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }
    
    /**
     * Deep SELECT text, built on the first call of getSelectDeep and reused after that.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column blocks are appended in the order T, T0, T1, T2; loadCurrentDeep reads them
            // back by offset in exactly this order, so the two must change together.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getQuizDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserGroupDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM Quiz_have_UserGroup T");
            // LEFT JOIN keeps a link row even when its quiz, user group or convention row is
            // missing; the joined columns then come back NULL.
            builder.append(" LEFT JOIN quiz T0 ON T.\"QUIZ_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN userGroup T1 ON T.\"USER_GROUP_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // The trailing space lets callers append a WHERE or other clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected QuizHaveUserGroup loadCurrentDeep(Cursor cursor, boolean lock) {
        // This entity's columns start at 0; lock tells loadCurrent whether to take the
        // identity-scope lock itself.
        QuizHaveUserGroup entity = loadCurrent(cursor, 0, lock);
        // Each next block starts after all columns before it, e.g. with 4 columns here and a Quiz
        // table of n columns, the UserGroup columns start at 4 + n.
        int offset = getAllColumns().length;

        Quiz Quiz = loadCurrentOther(daoSession.getQuizDao(), cursor, offset);
        // setQuiz also rewrites Quiz_id from the loaded object, so if loadCurrentOther returns
        // null, Quiz_id becomes null.
        entity.setQuiz(Quiz);
        offset += daoSession.getQuizDao().getAllColumns().length;

        UserGroup UserGroup = loadCurrentOther(daoSession.getUserGroupDao(), cursor, offset);
        entity.setUserGroup(UserGroup);
        offset += daoSession.getUserGroupDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }
    
    public QuizHaveUserGroup loadDeep(Long key) {
        // Deep loading needs a single-column primary key, since the key is bound as one value.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument bound to the placeholder that
        // appendColumnsEqValue added for the _id column.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row means no link with that key, so null is returned; more than one row for a
            // primary key is treated as an error.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load does not run under loadAllDeepFromCursor's
            // scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including when an exception is thrown.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new QuizHaveUserGroup objects. */
    public List<QuizHaveUserGroup> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<QuizHaveUserGroup> list = new ArrayList<QuizHaveUserGroup>(count);
        
        if (cursor.moveToFirst()) {
            // For many rows the identity scope is locked once and sized for count entries, and
            // each row is then loaded with lock false, so the scope is not locked again per row.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps an exception from one row from leaving the scope
                // locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Takes ownership of the cursor and closes it after reading all rows, even if reading fails.
     */
    protected List<QuizHaveUserGroup> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<QuizHaveUserGroup> queryDeep(String where, String... selectionArg) {
        // where is appended right after the deep select, so it must start with a keyword such as
        // WHERE and can refer to the aliases T, T0, T1 and T2; selectionArg fills its ?
        // placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
