/*
 * Maps GroupIsInGroup links (id, group id, parent id) to and from the GROUP_IS_IN_GROUP table
 * through greenDAO's AbstractDao. Column order 0..2 ties the Properties ordinals, the createTable
 * columns, the bind indices 1..3 and the cursor offsets together. Each row links one group to a
 * parent group, and two lazily built queries select rows by GROUP_ID or by PARENT_ID to fill
 * UserGroup's parent and child lists. The deep methods left-join the userGroup table twice, so one
 * cursor row yields the link plus both groups. They and attachEntity rely on the session passed to
 * the two-argument constructor.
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
 * DAO for table "GROUP_IS_IN_GROUP".
*/
public class GroupIsInGroupDao extends AbstractDao<GroupIsInGroup, Long> {

    public static final String TABLENAME = "GROUP_IS_IN_GROUP";

    /**
     * Properties of entity GroupIsInGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0..2 is the column position, so bind index is ordinal+1; the true flag marks Id
         * as the primary key on column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupID = new Property(1, Long.class, "groupID", false, "GROUP_ID");
        public final static Property ParentID = new Property(2, Long.class, "parentID", false, "PARENT_ID");
    }

    /**
     * Set only by the two-argument constructor; attachEntity passes it on and the deep methods use
     * it to reach UserGroupDao.
     */
    private DaoSession daoSession;

    /**
     * Built on first use under synchronized(this), then shared; callers work on a per-thread copy.
     */
    private Query<GroupIsInGroup> userGroup_UserGroupHasParentsQuery;
    private Query<GroupIsInGroup> userGroup_UserGroupHasChildrenQuery;
    /**
     * Cached SELECT/FROM/JOIN prefix built once by getSelectDeep; it ends in a space so a WHERE
     * clause can follow directly.
     */
    private String selectDeep;

    public GroupIsInGroupDao(DaoConfig config) {
        super(config);
    }
    
    public GroupIsInGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_IS_IN_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GROUP_ID\" INTEGER," + // 1: groupID
                "\"PARENT_ID\" INTEGER);"); // 2: parentID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_IS_IN_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupIsInGroup entity) {
        // Clearing first makes a null field leave its slot as SQL NULL instead of keeping the
        // previous entity's value on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long groupID = entity.getGroupID();
        if (groupID != null) {
            stmt.bindLong(2, groupID);
        }
 
        Long parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindLong(3, parentID);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupIsInGroup entity) {
        // Same binding as the DatabaseStatement variant, for Android's SQLiteStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long groupID = entity.getGroupID();
        if (groupID != null) {
            stmt.bindLong(2, groupID);
        }
 
        Long parentID = entity.getParentID();
        if (parentID != null) {
            stmt.bindLong(3, parentID);
        }
    }

    @Override
    protected final void attachEntity(GroupIsInGroup entity) {
        super.attachEntity(entity);
        // After the base hook, hands this DAO's session to the entity.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // getLong cannot express NULL, so isNull is checked first and a NULL _id stays null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupIsInGroup readEntity(Cursor cursor, int offset) {
        // The offset lets these columns be read from a wider joined row; loadCurrentDeep reads
        // them at offset 0.
        GroupIsInGroup entity = new GroupIsInGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // groupID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // parentID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupIsInGroup entity, int offset) {
        // Same column mapping as above, but overwrites an existing instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setParentID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GroupIsInGroup entity, long rowId) {
        // The insert's rowid becomes the id, e.g. a row inserted with null id that gets rowid 7
        // leaves the entity with id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupIsInGroup entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GroupIsInGroup entity) {
        // A null id counts as no key; unlike getKey, the entity itself must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "userGroupHasParents" to-many relationship of UserGroup. */
    public List<GroupIsInGroup> _queryUserGroup_UserGroupHasParents(Long groupID) {
        synchronized (this) {
            if (userGroup_UserGroupHasParentsQuery == null) {
                QueryBuilder<GroupIsInGroup> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; each call replaces it, e.g. groupID 4
                // selects rows with GROUP_ID = 4.
                queryBuilder.where(Properties.GroupID.eq(null));
                userGroup_UserGroupHasParentsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setParameter here does not
        // disturb other threads using the shared query.
        Query<GroupIsInGroup> query = userGroup_UserGroupHasParentsQuery.forCurrentThread();
        query.setParameter(0, groupID);
        return query.list();
    }

    /** Internal query to resolve the "userGroupHasChildren" to-many relationship of UserGroup. */
    public List<GroupIsInGroup> _queryUserGroup_UserGroupHasChildren(Long parentID) {
        synchronized (this) {
            if (userGroup_UserGroupHasChildrenQuery == null) {
                QueryBuilder<GroupIsInGroup> queryBuilder = queryBuilder();
                // Same pattern keyed on PARENT_ID: parentID 4 lists the links whose parent is
                // group 4.
                queryBuilder.where(Properties.ParentID.eq(null));
                userGroup_UserGroupHasChildrenQuery = queryBuilder.build();
            }
        }
        Query<GroupIsInGroup> query = userGroup_UserGroupHasChildrenQuery.forCurrentThread();
        query.setParameter(0, parentID);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Column blocks are T (link), T0 (group from GROUP_ID), T1 (group from PARENT_ID);
            // with n UserGroup columns, T0 starts at index 3 and T1 at 3+n.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserGroupDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserGroupDao().getAllColumns());
            builder.append(" FROM GROUP_IS_IN_GROUP T");
            // LEFT JOIN keeps the link row even when a referenced group is missing or the id is
            // null; those columns then come back NULL.
            builder.append(" LEFT JOIN userGroup T0 ON T.\"GROUP_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN userGroup T1 ON T.\"PARENT_ID\"=T1.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected GroupIsInGroup loadCurrentDeep(Cursor cursor, boolean lock) {
        // Link columns are read at offset 0; lock is passed through to the base loader.
        GroupIsInGroup entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        UserGroup child = loadCurrentOther(daoSession.getUserGroupDao(), cursor, offset);
        entity.setChild(child);
        // Advancing by the UserGroup column count reaches the T1 block; this order must match
        // getSelectDeep.
        offset += daoSession.getUserGroupDao().getAllColumns().length;

        UserGroup parent = loadCurrentOther(daoSession.getUserGroupDao(), cursor, offset);
        entity.setParent(parent);

        return entity;    
    }

    public GroupIsInGroup loadDeep(Long key) {
        assertSinglePk();
        // A null key short-circuits before any SQL is run.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the primary-key equality on alias T with a ? placeholder, filled by keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes only String arguments, so the key is passed as text.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because no identity-scope lock is held here, unlike in
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed on every path, including the throw above.
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new GroupIsInGroup objects. */
    public List<GroupIsInGroup> loadAllDeepFromCursor(Cursor cursor) {
        // The row count presizes the list and the identity-scope reservation.
        int count = cursor.getCount();
        List<GroupIsInGroup> list = new ArrayList<GroupIsInGroup>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole loop, which is why each row is loaded with
            // lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks even if a row fails to load.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor returns an empty list without touching the scope.
        return list;
    }
    
    protected List<GroupIsInGroup> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<GroupIsInGroup> queryDeep(String where, String... selectionArg) {
        // The caller's text is appended right after the prefix's trailing space, so it should
        // start with a clause such as WHERE and use the aliases T, T0 and T1, e.g.
        // queryDeep("WHERE T.\"PARENT_ID\"=?", "5").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
