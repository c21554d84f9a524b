/*
 * Maps rows of the four-column link table (id, news, user group, convention) to NewsHaveUserGroup
 * entities and back on top of greenDAO's AbstractDao. Writes go through bindValues, which fills
 * statement slots 1 to 4 in column order and leaves null fields unbound. Reads go through readKey
 * and readEntity, which take columns starting at a cursor offset. Three lazily built, cached
 * queries return the link rows for one foreign key. The deep methods run one SELECT that
 * left-joins the news, userGroup and convention tables, then read the link row and each joined
 * entity by advancing a column offset; they need the DaoSession from the two-argument constructor.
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
 * DAO for table "News_have_UserGroup".
*/
public class NewsHaveUserGroupDao extends AbstractDao<NewsHaveUserGroup, Long> {

    /**
     * Must match the table name used in createTable, dropTable and the FROM clause of
     * getSelectDeep.
     */
    public static final String TABLENAME = "News_have_UserGroup";

    /**
     * Properties of entity NewsHaveUserGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 must match the column order in createTable, the bind slots (ordinal plus
         * one) and the cursor offsets in readEntity; only Id is flagged as the primary key, mapped
         * to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property News_id = new Property(1, Long.class, "News_id", false, "NEWS_ID");
        public final static Property UserGroup_id = new Property(2, Long.class, "UserGroup_id", false, "USER_GROUP_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Stays null with the one-argument constructor; attachEntity, getSelectDeep and
     * loadCurrentDeep all read it, so deep loads need the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Each query is built once on first use under the DAO's lock and then shared; callers take a
     * per-thread copy before setting its parameter.
     */
    private Query<NewsHaveUserGroup> news_HaveUserGroupQuery;
    private Query<NewsHaveUserGroup> userGroup_HasNewsQuery;
    private Query<NewsHaveUserGroup> convention_NewsHaveUserGroupListQuery;

    public NewsHaveUserGroupDao(DaoConfig config) {
        super(config);
    }
    
    public NewsHaveUserGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: with ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS", so
        // calling it on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id lets SQLite assign the key when an insert leaves slot 1 unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"News_have_UserGroup\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NEWS_ID\" INTEGER," + // 1: News_id
                "\"USER_GROUP_ID\" INTEGER," + // 2: UserGroup_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"News_have_UserGroup\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NewsHaveUserGroup entity) {
        // Clearing first stops values from the previous entity on a reused statement from carrying
        // over; a null field then stays unbound and is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Slots are 1-based, so id goes to slot 1 and convention_id to slot 4.
            stmt.bindLong(1, id);
        }
 
        Long News_id = entity.getNews_id();
        if (News_id != null) {
            stmt.bindLong(2, News_id);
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
    protected final void bindValues(SQLiteStatement stmt, NewsHaveUserGroup entity) {
        // Same binding for the framework SQLiteStatement; both overloads must keep the identical
        // slot order.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long News_id = entity.getNews_id();
        if (News_id != null) {
            stmt.bindLong(2, News_id);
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
    protected final void attachEntity(NewsHaveUserGroup entity) {
        super.attachEntity(entity);
        // Handing the session to the entity is what lets its relation getters and its delete,
        // update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read where this table's columns do not start at column 0, as
        // in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public NewsHaveUserGroup readEntity(Cursor cursor, int offset) {
        // Columns offset+0 to offset+3 in Properties order; the isNull checks turn SQL NULL into a
        // null Long instead of the 0 that getLong returns.
        NewsHaveUserGroup entity = new NewsHaveUserGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // News_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // UserGroup_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NewsHaveUserGroup entity, int offset) {
        // Overwrites every field of an existing instance in place, with the same column layout as
        // the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNews_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserGroup_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NewsHaveUserGroup entity, long rowId) {
        // The rowid returned by the insert becomes the id, so hasKey is true afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NewsHaveUserGroup entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(NewsHaveUserGroup entity) {
        // Needs a non-null entity; a null id means the row has no key yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() on this entity, keyed by _id.
        return true;
    }
    
    /** Internal query to resolve the "News_HaveUserGroup" to-many relationship of News. */
    public List<NewsHaveUserGroup> _queryNews_HaveUserGroup(Long News_id) {
        // Only the lazy build is locked, so concurrent first callers build the query once; the
        // list query runs outside the lock.
        synchronized (this) {
            if (news_HaveUserGroupQuery == null) {
                QueryBuilder<NewsHaveUserGroup> queryBuilder = queryBuilder();
                // eq(null) leaves a parameter at index 0, filled by setParameter below on each
                // call.
                queryBuilder.where(Properties.News_id.eq(null));
                news_HaveUserGroupQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy bound to this thread, so setting the parameter here does
        // not disturb other threads using the cached query.
        Query<NewsHaveUserGroup> query = news_HaveUserGroupQuery.forCurrentThread();
        query.setParameter(0, News_id);
        // Example: News_id 7 returns every link row with NEWS_ID 7, or an empty list when there is
        // none.
        return query.list();
    }

    /** Internal query to resolve the "UserGroup_HasNews" to-many relationship of UserGroup. */
    public List<NewsHaveUserGroup> _queryUserGroup_HasNews(Long UserGroup_id) {
        // Same pattern as the news query, filtered on USER_GROUP_ID.
        synchronized (this) {
            if (userGroup_HasNewsQuery == null) {
                QueryBuilder<NewsHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserGroup_id.eq(null));
                userGroup_HasNewsQuery = queryBuilder.build();
            }
        }
        Query<NewsHaveUserGroup> query = userGroup_HasNewsQuery.forCurrentThread();
        query.setParameter(0, UserGroup_id);
        return query.list();
    }

    /** Internal query to resolve the "convention_NewsHaveUserGroupList" to-many relationship of Convention. */
    public List<NewsHaveUserGroup> _queryConvention_NewsHaveUserGroupList(Long convention_id) {
        // Same pattern again, filtered on CONVENTION_ID.
        synchronized (this) {
            if (convention_NewsHaveUserGroupListQuery == null) {
                QueryBuilder<NewsHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_NewsHaveUserGroupListQuery = queryBuilder.build();
            }
        }
        Query<NewsHaveUserGroup> query = convention_NewsHaveUserGroupListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    /**
     * The deep SELECT text, built once on first use and reused by loadDeep and queryDeep.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Aliases are T for this table, T0 for news, T1 for userGroup and T2 for convention;
            // the order of these column lists fixes the offsets that loadCurrentDeep reads.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getNewsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserGroupDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM News_have_UserGroup T");
            // LEFT JOIN keeps link rows whose foreign key is null or matches no row; their joined
            // columns come back NULL.
            builder.append(" LEFT JOIN news T0 ON T.\"NEWS_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN userGroup T1 ON T.\"USER_GROUP_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // The trailing space lets a caller append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected NewsHaveUserGroup loadCurrentDeep(Cursor cursor, boolean lock) {
        // The link entity sits at offset 0, and lock tells loadCurrent whether to take the
        // identity scope lock itself.
        NewsHaveUserGroup entity = loadCurrent(cursor, 0, lock);
        // Example: this table has 4 columns, so the news columns start at index 4; if news has n
        // columns, userGroup starts at 4 + n.
        int offset = getAllColumns().length;

        News News = loadCurrentOther(daoSession.getNewsDao(), cursor, offset);
        entity.setNews(News);
        offset += daoSession.getNewsDao().getAllColumns().length;

        UserGroup UserGroup = loadCurrentOther(daoSession.getUserGroupDao(), cursor, offset);
        entity.setUserGroup(UserGroup);
        offset += daoSession.getUserGroupDao().getAllColumns().length;

        Convention Convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(Convention);

        return entity;    
    }

    public NewsHaveUserGroup loadDeep(Long key) {
        // Requires a single-column primary key, because the key below is bound as one argument.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a ? placeholder on T's primary key column, filled by
        // keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null and more than one row throws with the count; the finally block
            // closes the cursor in every case.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single read must take the identity scope lock itself,
            // unlike the batch path.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new NewsHaveUserGroup objects. */
    public List<NewsHaveUserGroup> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // Presized to the row count; an empty cursor returns this empty list.
        List<NewsHaveUserGroup> list = new ArrayList<NewsHaveUserGroup>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and space reserved for count
            // entries; the finally block unlocks it even if a row fails.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // false because the batch already holds the lock.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // The cursor stays open here; loadDeepAllAndCloseCursor is the variant that closes it.
        return list;
    }
    
    protected List<NewsHaveUserGroup> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<NewsHaveUserGroup> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the deep SELECT, so it must start with its own keyword
        // and name columns through the T, T0, T1 and T2 aliases; selectionArg fills its ?
        // placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
