/*
 * A greenDAO DAO that maps NotificationsHaveUserGroup to its table. It creates and drops the
 * table, binds the four entity fields to statement positions 1 to 4, reads cursor columns 0 to 3
 * back, and keeps id equal to the insert row id. Three lazily built, parameterised queries back
 * the join-row lists of Notifications, UserGroup and Convention. Deep loading LEFT JOINs the
 * notification, userGroup and convention tables in one SELECT and splits each row by column
 * counts. The property ordinals, the DDL column order and the bind and read positions must stay
 * aligned.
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
 * DAO for table "Notifications_have_UserGroup".
*/
public class NotificationsHaveUserGroupDao extends AbstractDao<NotificationsHaveUserGroup, Long> {

    /**
     * Table name; the same name is written out in the DDL and in the deep SELECT.
     */
    public static final String TABLENAME = "Notifications_have_UserGroup";

    /**
     * Properties of entity NotificationsHaveUserGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set, stored in column _id; ordinals are the cursor
         * offsets used by readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinals 1 to 3 match bind positions 2 to 4 and read offsets 1 to 3.
         */
        public final static Property Notifications_id = new Property(1, Long.class, "Notifications_id", false, "NOTIFICATIONS_ID");
        public final static Property UserGroup_id = new Property(2, Long.class, "UserGroup_id", false, "USER_GROUP_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Only the two-argument constructor sets this; attachEntity and all deep loading use it.
     */
    private DaoSession daoSession;

    /**
     * Query templates built once on first use, one per relation that lists these join rows.
     */
    private Query<NotificationsHaveUserGroup> notifications_HaveUserGroupQuery;
    private Query<NotificationsHaveUserGroup> userGroup_HasNotificationsQuery;
    private Query<NotificationsHaveUserGroup> convention_NotificationsHaveUserGroupListQuery;

    public NotificationsHaveUserGroupDao(DaoConfig config) {
        super(config);
    }
    
    public NotificationsHaveUserGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The optional prefix lets callers create the table only when it is missing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The _id column autoincrements, so SQLite assigns the id when a row is inserted with a
        // null id. The other columns are nullable integers without foreign-key constraints.
        db.execSQL("CREATE TABLE " + constraint + "\"Notifications_have_UserGroup\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NOTIFICATIONS_ID\" INTEGER," + // 1: Notifications_id
                "\"USER_GROUP_ID\" INTEGER," + // 2: UserGroup_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Notifications_have_UserGroup\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationsHaveUserGroup entity) {
        // Clears old bindings first: null fields are skipped below, and a skipped parameter must
        // read as NULL rather than keep a value from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one above the property ordinal.
            stmt.bindLong(1, id);
        }
 
        Long Notifications_id = entity.getNotifications_id();
        if (Notifications_id != null) {
            stmt.bindLong(2, Notifications_id);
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
    protected final void bindValues(SQLiteStatement stmt, NotificationsHaveUserGroup entity) {
        // Same binding as the DatabaseStatement version, for a raw Android SQLiteStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Notifications_id = entity.getNotifications_id();
        if (Notifications_id != null) {
            stmt.bindLong(2, Notifications_id);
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
    protected final void attachEntity(NotificationsHaveUserGroup entity) {
        super.attachEntity(entity);
        // Gives the entity the session so its relation getters and delete, update and refresh
        // work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the entity's first column, offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NotificationsHaveUserGroup readEntity(Cursor cursor, int offset) {
        // The offset lets the entity start anywhere in a wider row; loadCurrentDeep reads this
        // entity at offset 0.
        NotificationsHaveUserGroup entity = new NotificationsHaveUserGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Notifications_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // UserGroup_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NotificationsHaveUserGroup entity, int offset) {
        // Overwrites every field of an existing instance, including a null for a NULL column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNotifications_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserGroup_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NotificationsHaveUserGroup entity, long rowId) {
        // Copies the row id SQLite assigned on insert into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NotificationsHaveUserGroup entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(NotificationsHaveUserGroup entity) {
        // The entity must be non-null; the result is false only when the id has not been assigned.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the base class update existing rows of this table.
        return true;
    }
    
    /** Internal query to resolve the "haveUserGroup" to-many relationship of Notifications. */
    public List<NotificationsHaveUserGroup> _queryNotifications_HaveUserGroup(Long Notifications_id) {
        synchronized (this) {
            // Built under the DAO lock so only one template is made; eq(null) is a placeholder
            // that setParameter below replaces.
            if (notifications_HaveUserGroupQuery == null) {
                QueryBuilder<NotificationsHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Notifications_id.eq(null));
                notifications_HaveUserGroupQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not disturb another thread.
        Query<NotificationsHaveUserGroup> query = notifications_HaveUserGroupQuery.forCurrentThread();
        // Parameter 0 is the single where condition, the notification id.
        query.setParameter(0, Notifications_id);
        return query.list();
    }

    /** Internal query to resolve the "hasNotifications" to-many relationship of UserGroup. */
    public List<NotificationsHaveUserGroup> _queryUserGroup_HasNotifications(Long UserGroup_id) {
        synchronized (this) {
            // Same lazy build as above, filtering on UserGroup_id.
            if (userGroup_HasNotificationsQuery == null) {
                QueryBuilder<NotificationsHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserGroup_id.eq(null));
                userGroup_HasNotificationsQuery = queryBuilder.build();
            }
        }
        Query<NotificationsHaveUserGroup> query = userGroup_HasNotificationsQuery.forCurrentThread();
        query.setParameter(0, UserGroup_id);
        return query.list();
    }

    /** Internal query to resolve the "NotificationsHaveUserGroupList" to-many relationship of Convention. */
    public List<NotificationsHaveUserGroup> _queryConvention_NotificationsHaveUserGroupList(Long convention_id) {
        synchronized (this) {
            // Same lazy build, filtering on convention_id.
            if (convention_NotificationsHaveUserGroupListQuery == null) {
                QueryBuilder<NotificationsHaveUserGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_NotificationsHaveUserGroupListQuery = queryBuilder.build();
            }
        }
        Query<NotificationsHaveUserGroup> query = convention_NotificationsHaveUserGroupListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    /**
     * Cached deep SELECT text; built on the first call and then reused.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column blocks come in the order T, T0, T1, T2; loadCurrentDeep reads them with
            // offsets in that same order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getNotificationsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserGroupDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM Notifications_have_UserGroup T");
            // LEFT JOINs keep a join row even when the linked row is missing; its joined columns
            // then come back NULL. The notification join matches NOTIFICATION_ID, while the other
            // two match _id.
            builder.append(" LEFT JOIN notification T0 ON T.\"NOTIFICATIONS_ID\"=T0.\"NOTIFICATION_ID\"");
            builder.append(" LEFT JOIN userGroup T1 ON T.\"USER_GROUP_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // Ends with a space so callers can append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected NotificationsHaveUserGroup loadCurrentDeep(Cursor cursor, boolean lock) {
        NotificationsHaveUserGroup entity = loadCurrent(cursor, 0, lock);
        // The join row fills the first columns: with its 4 columns, the notification block starts
        // at offset 4. If notification has N columns, the userGroup block starts at 4 + N.
        int offset = getAllColumns().length;

        Notifications Notifications = loadCurrentOther(daoSession.getNotificationsDao(), cursor, offset);
        // The relation setter also sets the foreign key and resolved key, so a later
        // getNotifications returns this object without a query.
        entity.setNotifications(Notifications);
        offset += daoSession.getNotificationsDao().getAllColumns().length;

        UserGroup UserGroup = loadCurrentOther(daoSession.getUserGroupDao(), cursor, offset);
        entity.setUserGroup(UserGroup);
        offset += daoSession.getUserGroupDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public NotificationsHaveUserGroup loadDeep(Long key) {
        // Needs a single-column key; a null key returns null without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument bound to the placeholder of the WHERE clause.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null; more than one row throws IllegalStateException with the row
            // count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true, because no outer identity-scope lock is held here.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new NotificationsHaveUserGroup objects. */
    public List<NotificationsHaveUserGroup> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the cursor's row count.
        int count = cursor.getCount();
        List<NotificationsHaveUserGroup> list = new ArrayList<NotificationsHaveUserGroup>(count);
        
        if (cursor.moveToFirst()) {
            // Locks the identity scope once for the whole batch and reserves room for all rows, so
            // each loadCurrentDeep is called with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The lock is released in finally, even if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<NotificationsHaveUserGroup> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // Closes the cursor after reading, even on failure; callers must not use it
            // afterwards.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<NotificationsHaveUserGroup> queryDeep(String where, String... selectionArg) {
        // The caller's text is appended straight after the joined SELECT, so it must start with a
        // clause such as WHERE and name columns by the aliases T, T0, T1 and T2. Its ?
        // placeholders take selectionArg in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
