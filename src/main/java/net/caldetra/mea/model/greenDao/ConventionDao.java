/*
 * Maps Convention entities to the convention table through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, bindValues copies thirteen fields into a reused statement by
 * position, and readKey and readEntity rebuild them from a cursor row starting at an offset. The
 * id is read and bound without any null check and the column is NOT NULL, so every stored row
 * carries its key and hasKey cannot be used. The deep-loading methods join each convention with
 * its user group in one SELECT and read the user-group columns, which follow the convention
 * columns, through the UserGroup DAO. That DAO comes from the session given to the two-argument
 * constructor, which is also handed to attached entities.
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
 * DAO for table "convention".
*/
public class ConventionDao extends AbstractDao<Convention, Long> {

    /**
     * The Colors and CustomEvent deep queries join against this table under the same lowercase
     * name, and createTable and dropTable spell it inside their SQL, so a rename has to touch all
     * of them.
     */
    public static final String TABLENAME = "convention";

    /**
     * Properties of entity Convention.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is typed as primitive long, unlike the nullable keys of the Colors and CustomEvent
         * tables. Positions 0 to 12 give the bind placeholder (position + 1) and the cursor index
         * (offset + position), so City at 5 binds to placeholder 6 and is read at offset + 5.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Feature_image = new Property(3, String.class, "feature_image", false, "FEATURE_IMAGE");
        public final static Property Language = new Property(4, String.class, "language", false, "LANGUAGE");
        public final static Property City = new Property(5, String.class, "city", false, "CITY");
        public final static Property Country = new Property(6, String.class, "country", false, "COUNTRY");
        public final static Property Join_group = new Property(7, Long.class, "join_group", false, "JOIN_GROUP");
        public final static Property Visibile = new Property(8, String.class, "visibile", false, "VISIBILE");
        public final static Property Start = new Property(9, String.class, "start", false, "START");
        public final static Property End = new Property(10, String.class, "end", false, "END");
        public final static Property Timezone = new Property(11, String.class, "timezone", false, "TIMEZONE");
        /**
         * Column that getSelectDeep joins on and that _queryUserGroup_ConventionList filters by.
         */
        public final static Property UserGroup_id = new Property(12, Long.class, "UserGroup_id", false, "USER_GROUP_ID");
    }

    /**
     * Set only by the two-argument constructor; getSelectDeep and loadCurrentDeep call it for the
     * UserGroup DAO, so deep loading needs that constructor.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryUserGroup_ConventionList and shared by every later call.
     */
    private Query<Convention> userGroup_ConventionListQuery;
    /**
     * Deep SELECT text cached after its first build.
     */
    private String selectDeep;

    public ConventionDao(DaoConfig config) {
        super(config);
    }
    
    public ConventionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, SQLite skips the create instead of failing when the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is NOT NULL here, matching the unconditional id bind in bindValues; as an INTEGER
        // PRIMARY KEY it still aliases the SQLite rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"convention\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"FEATURE_IMAGE\" TEXT," + // 3: feature_image
                "\"LANGUAGE\" TEXT," + // 4: language
                "\"CITY\" TEXT," + // 5: city
                "\"COUNTRY\" TEXT," + // 6: country
                "\"JOIN_GROUP\" INTEGER," + // 7: join_group
                "\"VISIBILE\" TEXT," + // 8: visibile
                "\"START\" TEXT," + // 9: start
                "\"END\" TEXT," + // 10: end
                "\"TIMEZONE\" TEXT," + // 11: timezone
                "\"USER_GROUP_ID\" INTEGER);"); // 12: UserGroup_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"convention\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Convention entity) {
        // Bindings persist on a reused statement; clearing first makes every null field below go
        // in as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // The id is bound with no null check, so the entity's own id is always written and SQLite
        // never chooses one for this table.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String feature_image = entity.getFeature_image();
        if (feature_image != null) {
            stmt.bindString(4, feature_image);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(5, language);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(6, city);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(7, country);
        }
 
        // join_group is a nullable Long, bound as an integer only when present.
        Long join_group = entity.getJoin_group();
        if (join_group != null) {
            stmt.bindLong(8, join_group);
        }
 
        String visibile = entity.getVisibile();
        if (visibile != null) {
            stmt.bindString(9, visibile);
        }
 
        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(10, start);
        }
 
        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(11, end);
        }
 
        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(12, timezone);
        }
 
        // A null UserGroup_id stores NULL, so the deep join finds no user-group row and its T0
        // columns come back NULL.
        Long UserGroup_id = entity.getUserGroup_id();
        if (UserGroup_id != null) {
            stmt.bindLong(13, UserGroup_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Convention entity) {
        // Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement; the
        // placeholder numbers in both must stay identical.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        String feature_image = entity.getFeature_image();
        if (feature_image != null) {
            stmt.bindString(4, feature_image);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(5, language);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(6, city);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(7, country);
        }
 
        Long join_group = entity.getJoin_group();
        if (join_group != null) {
            stmt.bindLong(8, join_group);
        }
 
        String visibile = entity.getVisibile();
        if (visibile != null) {
            stmt.bindString(9, visibile);
        }
 
        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(10, start);
        }
 
        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(11, end);
        }
 
        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(12, timezone);
        }
 
        Long UserGroup_id = entity.getUserGroup_id();
        if (UserGroup_id != null) {
            stmt.bindLong(13, UserGroup_id);
        }
    }

    @Override
    protected final void attachEntity(Convention entity) {
        super.attachEntity(entity);
        // Passes this DAO's session to the entity after the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Read without a null check; the NOT NULL constraint from createTable keeps this column
        // filled.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Convention readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 12 from offset; every column except the id turns a
        // NULL into null.
        Convention entity = new Convention( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // feature_image
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // language
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // city
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // country
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // join_group
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // visibile
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // start
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // end
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // timezone
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // UserGroup_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Convention entity, int offset) {
        // Refills an existing instance in place, with the same column order as the constructor
        // path above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFeature_image(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLanguage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCity(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCountry(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setJoin_group(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setVisibile(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStart(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEnd(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTimezone(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUserGroup_id(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Convention entity, long rowId) {
        // Because the id was bound explicitly and _id aliases the rowid, rowId equals that id;
        // copying it back keeps the entity and its row in step.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Convention entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Convention entity) {
        // Always throws; since the key is never read or bound as null, a missing key cannot signal
        // an unsaved entity here.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update existing rows of this table.
        return true;
    }
    
    /** Internal query to resolve the "conventionList" to-many relationship of UserGroup. */
    public List<Convention> _queryUserGroup_ConventionList(Long UserGroup_id) {
        // Locking on the DAO ensures only one thread builds the shared query.
        synchronized (this) {
            if (userGroup_ConventionListQuery == null) {
                QueryBuilder<Convention> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the actual user-group id is set on each call
                // below.
                queryBuilder.where(Properties.UserGroup_id.eq(null));
                userGroup_ConventionListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting parameter 0 here
        // cannot change a lookup running on another thread.
        Query<Convention> query = userGroup_ConventionListQuery.forCurrentThread();
        query.setParameter(0, UserGroup_id);
        return query.list();
    }

    /**
     * Lists the convention columns under alias T, then the user-group columns from the session's
     * UserGroup DAO under alias T0, from convention left-joined to userGroup on USER_GROUP_ID.
     * Conventions without a matching user group still appear, with NULL T0 columns. The trailing
     * space lets a WHERE clause follow directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserGroupDao().getAllColumns());
            builder.append(" FROM convention T");
            builder.append(" LEFT JOIN userGroup T0 ON T.\"USER_GROUP_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * User-group columns begin right after the thirteen convention columns, so offset is 13 and
     * the user group's _id is read at cursor index 13.
     */
    protected Convention loadCurrentDeep(Cursor cursor, boolean lock) {
        Convention entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        UserGroup userGroup = loadCurrentOther(daoSession.getUserGroupDao(), cursor, offset);
        entity.setUserGroup(userGroup);

        return entity;    
    }

    public Convention loadDeep(Long key) {
        // The WHERE clause below compares one key column with one bound value, so a single-column
        // primary key is required.
        assertSinglePk();
        // A null key returns null without running any query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the equality test on T's key column with a ? placeholder; the key travels as a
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
            // lock is true because this lone load does not run inside a batch that already holds
            // the identity-scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new Convention objects. */
    public List<Convention> loadAllDeepFromCursor(Cursor cursor) {
        // The row count sizes both the result list and the identity-scope reservation before any
        // row is read.
        int count = cursor.getCount();
        List<Convention> list = new ArrayList<Convention>(count);
        
        // An empty cursor skips the lock and returns an empty list.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // One lock covers the whole loop, which is why each row below is loaded with lock
                // false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Runs even when a row fails to load, so the identity scope is never left locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether reading succeeds or throws; callers must not touch it afterwards.
     */
    protected List<Convention> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Convention> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the deep SELECT, so it must start with the WHERE
        // keyword and qualify columns by alias, as both tables may share names such as _id, e.g.
        // "WHERE T.CITY=?".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
