/*
 * Maps the "person_has_groups" link table, one row per person and group pair, to PersonHasGroups
 * objects through greenDAO. The table has no primary key, so the key hooks return null or false,
 * and rows are read and written by column position. Two prepared queries resolve the link rows for
 * one person or one group. The "deep" methods build a single SELECT that LEFT JOINs the person and
 * userGroup tables, then split each joined row into the link entity and its two targets by column
 * offset.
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
 * DAO for table "person_has_groups".
*/
public class PersonHasGroupsDao extends AbstractDao<PersonHasGroups, Void> {

    public static final String TABLENAME = "person_has_groups";

    /**
     * Properties of entity PersonHasGroups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the zero-based column ordinal that readEntity and
         * bindValues use; bind indexes are this value plus one.
         */
        public final static Property Person_id = new Property(0, String.class, "person_id", false, "PERSON_ID");
        public final static Property Group_id = new Property(1, Long.class, "group_id", false, "GROUP_ID");
    }

    /**
     * Stays null when the single-argument constructor is used, so attached entities get a null
     * session and count as detached.
     */
    private DaoSession daoSession;

    private Query<PersonHasGroups> person_HaveGroupsQuery;
    private Query<PersonHasGroups> userGroup_HasPersonQuery;

    public PersonHasGroupsDao(DaoConfig config) {
        super(config);
    }
    
    public PersonHasGroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both columns are nullable, and there is no key or unique constraint, so duplicate person
        // and group pairs can be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"person_has_groups\" (" + //
                "\"PERSON_ID\" TEXT," + // 0: person_id
                "\"GROUP_ID\" INTEGER);"); // 1: group_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"person_has_groups\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonHasGroups entity) {
        // Clearing first matters because null fields are skipped below; without it, a value bound
        // for the previous entity would be reused and written in place of NULL.
        stmt.clearBindings();
 
        String person_id = entity.getPerson_id();
        if (person_id != null) {
            stmt.bindString(1, person_id);
        }
        
        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(2, group_id);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the raw Android statement type; both must bind
     * the same columns at the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonHasGroups entity) {
        stmt.clearBindings();
 
        String person_id = entity.getPerson_id();
        if (person_id != null) {
            stmt.bindString(1, person_id);
        }
        
        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(2, group_id);
        }
    }

    @Override
    protected final void attachEntity(PersonHasGroups entity) {
        super.attachEntity(entity);
        // Hands the entity the session so its lazy getters and delete, update and refresh work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so the identity scope cannot match link rows by key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public PersonHasGroups readEntity(Cursor cursor, int offset) {
        // The offset lets this read the link columns from anywhere in a wider joined row;
        // loadCurrentDeep passes 0.
        PersonHasGroups entity = new PersonHasGroups( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // person_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // group_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PersonHasGroups entity, int offset) {
        entity.setPerson_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGroup_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(PersonHasGroups entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(PersonHasGroups entity) {
        return null;
    }

    @Override
    public boolean hasKey(PersonHasGroups entity) {
        // Always false, because the entity has no key property.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "haveGroups" to-many relationship of Person. */
    public List<PersonHasGroups> _queryPerson_HaveGroups(String person_id) {
        synchronized (this) {
            // The query is built once under the DAO lock, with a placeholder value for parameter 0
            // that is replaced on each call.
            if (person_HaveGroupsQuery == null) {
                QueryBuilder<PersonHasGroups> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Person_id.eq(null));
                person_HaveGroupsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy for this thread, so setting the parameter here cannot
        // change a query that another thread is running.
        Query<PersonHasGroups> query = person_HaveGroupsQuery.forCurrentThread();
        query.setParameter(0, person_id);
        return query.list();
    }

    /** Internal query to resolve the "hasPerson" to-many relationship of UserGroup. */
    public List<PersonHasGroups> _queryUserGroup_HasPerson(Long group_id) {
        synchronized (this) {
            if (userGroup_HasPersonQuery == null) {
                QueryBuilder<PersonHasGroups> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Group_id.eq(null));
                userGroup_HasPersonQuery = queryBuilder.build();
            }
        }
        Query<PersonHasGroups> query = userGroup_HasPersonQuery.forCurrentThread();
        query.setParameter(0, group_id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Aliases are T for the link, T0 for person and T1 for userGroup. The column order
            // here must match the offsets that loadCurrentDeep reads.
            SqlUtils.appendColumns(builder, "T0", daoSession.getPersonDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserGroupDao().getAllColumns());
            builder.append(" FROM person_has_groups T");
            // LEFT JOIN keeps link rows whose person or group is missing; the target columns are
            // then null.
            builder.append(" LEFT JOIN person T0 ON T.\"PERSON_ID\"=T0.\"ID\"");
            builder.append(" LEFT JOIN userGroup T1 ON T.\"GROUP_ID\"=T1.\"_id\"");
            // The trailing space lets callers append a clause such as "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PersonHasGroups loadCurrentDeep(Cursor cursor, boolean lock) {
        PersonHasGroups entity = loadCurrent(cursor, 0, lock);
        // The link has 2 columns, so person columns start at index 2; with N person columns, group
        // columns start at 2 + N.
        int offset = getAllColumns().length;

        Person person = loadCurrentOther(daoSession.getPersonDao(), cursor, offset);
        entity.setPerson(person);
        offset += daoSession.getPersonDao().getAllColumns().length;

        UserGroup group = loadCurrentOther(daoSession.getUserGroupDao(), cursor, offset);
        entity.setGroup(group);

        return entity;    
    }

    public PersonHasGroups loadDeep(Long key) {
        // The WHERE clause below is built from the primary key columns, so this check runs before
        // any SQL is made.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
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
            // Passes true because no outer identity-scope lock is held for this single row.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new PersonHasGroups objects. */
    public List<PersonHasGroups> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<PersonHasGroups> list = new ArrayList<PersonHasGroups>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole loop and room is reserved for count entries,
            // so each row passes lock=false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally releases the scope even if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<PersonHasGroups> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

     /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PersonHasGroups> queryDeep(String where, String... selectionArg) {
        // The where text is appended verbatim after the deep SELECT, so it must begin with a
        // keyword such as WHERE.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
