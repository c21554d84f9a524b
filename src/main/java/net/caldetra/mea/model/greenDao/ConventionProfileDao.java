/*
 * Maps ConventionProfile entities to the convention_profile table through greenDAO: it creates and
 * drops the table, binds entity fields to statement parameters by column position, and rebuilds
 * entities from cursor rows at a given column offset. Both bindValues variants and both readEntity
 * variants use the same column order as Properties, so all four must change together with
 * createTable. Lazily built, cached queries load profiles by person or by convention. Deep loading
 * joins the person and convention tables into one row, and loadCurrentDeep splits that row by
 * column counts. Deep loading needs the DaoSession passed to the second constructor.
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
 * DAO for table "convention_profile".
 */
public class ConventionProfileDao extends AbstractDao<ConventionProfile, String> {

    public static final String TABLENAME = "convention_profile";

    /**
     * Properties of entity ConventionProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, which is the cursor offset in
         * readEntity and one less than the bind index in bindValues. Only Id is flagged as primary
         * key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Chat_allowed = new Property(1, String.class, "chat_allowed", false, "CHAT_ALLOWED");
        public final static Property Email_allowed = new Property(2, String.class, "email_allowed", false, "EMAIL_ALLOWED");
        public final static Property Checkin = new Property(3, String.class, "checkin", false, "CHECKIN");
        public final static Property CheckinUnixTS = new Property(4, Long.class, "checkinUnixTS", false, "CHECKIN_UNIX_TS");
        public final static Property Matchmaking = new Property(5, Integer.class, "matchmaking", false, "MATCHMAKING");
        public final static Property SetupCompleteUnixTS = new Property(6, Long.class, "SetupCompleteUnixTS", false, "SETUP_COMPLETE_UNIX_TS");
        public final static Property PersonUnixTS = new Property(7, Long.class, "PersonUnixTS", false, "PERSON_UNIX_TS");
        public final static Property Exhibitor_id = new Property(8, String.class, "exhibitor_id", false, "EXHIBITOR_ID");
        public final static Property Rank = new Property(9, Integer.class, "rank", false, "RANK");
        public final static Property Score = new Property(10, Integer.class, "score", false, "SCORE");
        public final static Property Person_id = new Property(11, String.class, "Person_id", false, "PERSON_ID");
        public final static Property Convention_id = new Property(12, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Remains null when the single-argument constructor is used; attachEntity, getSelectDeep and
     * loadCurrentDeep all read it.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by the matching _query method and reused after that, with only the
     * parameter changing.
     */
    private Query<ConventionProfile> person_ConventionProfileListQuery;
    private Query<ConventionProfile> convention_ConventionProfileListQuery;
    /**
     * Caches the joined SELECT text, which is built once by getSelectDeep.
     */
    private String selectDeep;

    public ConventionProfileDao(DaoConfig config) {
        super(config);
    }
    
    public ConventionProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals. The first four columns are NOT
        // NULL, and the rest accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"convention_profile\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CHAT_ALLOWED\" TEXT NOT NULL ," + // 1: chat_allowed
                "\"EMAIL_ALLOWED\" TEXT NOT NULL ," + // 2: email_allowed
                "\"CHECKIN\" TEXT NOT NULL ," + // 3: checkin
                "\"CHECKIN_UNIX_TS\" INTEGER," + // 4: checkinUnixTS
                "\"MATCHMAKING\" INTEGER," + // 5: matchmaking
                "\"SETUP_COMPLETE_UNIX_TS\" INTEGER," + // 6: SetupCompleteUnixTS
                "\"PERSON_UNIX_TS\" INTEGER," + // 7: PersonUnixTS
                "\"EXHIBITOR_ID\" TEXT," + // 8: exhibitor_id
                "\"RANK\" INTEGER," + // 9: rank
                "\"SCORE\" INTEGER," + // 10: score
                "\"PERSON_ID\" TEXT," + // 11: Person_id
                "\"CONVENTION_ID\" INTEGER);"); // 12: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"convention_profile\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConventionProfile entity) {
        // The statement is reused across entities, and a null field is skipped rather than bound.
        // Without clearing, a skipped parameter would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so it is NULL. The NOT NULL primary key then
        // rejects the row, so callers must set an id before inserting.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // These three values are bound without a null check, matching their NOT NULL columns, so
        // the entity must carry values for them.
        stmt.bindString(2, entity.getChat_allowed());
        stmt.bindString(3, entity.getEmail_allowed());
        stmt.bindString(4, entity.getCheckin());
 
        Long checkinUnixTS = entity.getCheckinUnixTS();
        if (checkinUnixTS != null) {
            stmt.bindLong(5, checkinUnixTS);
        }
 
        Integer matchmaking = entity.getMatchmaking();
        if (matchmaking != null) {
            // An Integer is unboxed and widened to long, because SQLite statements bind whole
            // numbers only as long.
            stmt.bindLong(6, matchmaking);
        }
 
        Long SetupCompleteUnixTS = entity.getSetupCompleteUnixTS();
        if (SetupCompleteUnixTS != null) {
            stmt.bindLong(7, SetupCompleteUnixTS);
        }
 
        Long PersonUnixTS = entity.getPersonUnixTS();
        if (PersonUnixTS != null) {
            stmt.bindLong(8, PersonUnixTS);
        }
 
        String exhibitor_id = entity.getExhibitor_id();
        if (exhibitor_id != null) {
            stmt.bindString(9, exhibitor_id);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(10, rank);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(11, score);
        }
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(12, Person_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            // Bind index 13 corresponds to column ordinal 12, following the rule that bind index
            // equals ordinal plus one.
            stmt.bindLong(13, convention_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConventionProfile entity) {
        // Does the same work as the DatabaseStatement overload, for Android's native statement
        // type. The two bodies must stay identical.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindString(2, entity.getChat_allowed());
        stmt.bindString(3, entity.getEmail_allowed());
        stmt.bindString(4, entity.getCheckin());
 
        Long checkinUnixTS = entity.getCheckinUnixTS();
        if (checkinUnixTS != null) {
            stmt.bindLong(5, checkinUnixTS);
        }
 
        Integer matchmaking = entity.getMatchmaking();
        if (matchmaking != null) {
            stmt.bindLong(6, matchmaking);
        }
 
        Long SetupCompleteUnixTS = entity.getSetupCompleteUnixTS();
        if (SetupCompleteUnixTS != null) {
            stmt.bindLong(7, SetupCompleteUnixTS);
        }
 
        Long PersonUnixTS = entity.getPersonUnixTS();
        if (PersonUnixTS != null) {
            stmt.bindLong(8, PersonUnixTS);
        }
 
        String exhibitor_id = entity.getExhibitor_id();
        if (exhibitor_id != null) {
            stmt.bindString(9, exhibitor_id);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(10, rank);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(11, score);
        }
 
        String Person_id = entity.getPerson_id();
        if (Person_id != null) {
            stmt.bindString(12, Person_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(13, convention_id);
        }
    }

    @Override
    protected final void attachEntity(ConventionProfile entity) {
        super.attachEntity(entity);
        // Gives the entity its session so that its lazy relation getters and its own update and
        // delete calls can reach the DAOs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's block, which starts at offset; for example, a block
        // starting at offset 13 has its key at index 13.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ConventionProfile readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin. That is 0 for a plain query, and deep
        // loading reads other entities at later offsets. The NOT NULL columns 1 to 3 are read
        // without an isNull check.
        ConventionProfile entity = new ConventionProfile(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getString(offset + 1), // chat_allowed
            cursor.getString(offset + 2), // email_allowed
            cursor.getString(offset + 3), // checkin
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // checkinUnixTS
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // matchmaking
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // SetupCompleteUnixTS
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // PersonUnixTS
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // exhibitor_id
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // rank
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // score
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // Person_id
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConventionProfile entity, int offset) {
        // Overwrites every field of an existing instance from the row, following the same column
        // mapping as the constructing overload above, so a refreshed entity keeps its identity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setChat_allowed(cursor.getString(offset + 1));
        entity.setEmail_allowed(cursor.getString(offset + 2));
        entity.setCheckin(cursor.getString(offset + 3));
        entity.setCheckinUnixTS(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMatchmaking(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSetupCompleteUnixTS(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setPersonUnixTS(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setExhibitor_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRank(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setScore(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setPerson_id(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setConvention_id(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ConventionProfile entity, long rowId) {
        // The key is the entity's own text id, so the SQLite rowId produced by the insert is
        // ignored.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ConventionProfile entity) {
        // Tolerates a null entity, unlike hasKey below, which dereferences the entity directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConventionProfile entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "ConventionProfileList" to-many relationship of Person. */
    public List<ConventionProfile> _queryPerson_ConventionProfileList(String Person_id) {
        // The lock only guards building the shared query once. forCurrentThread then returns a
        // per-thread copy, so setParameter on one thread does not overwrite another thread's
        // parameter.
        synchronized (this) {
            if (person_ConventionProfileListQuery == null) {
                QueryBuilder<ConventionProfile> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0 in the WHERE clause, and setParameter
                // fills it on each call.
                queryBuilder.where(Properties.Person_id.eq(null));
                person_ConventionProfileListQuery = queryBuilder.build();
            }
        }
        Query<ConventionProfile> query = person_ConventionProfileListQuery.forCurrentThread();
        query.setParameter(0, Person_id);
        return query.list();
    }

    /** Internal query to resolve the "ConventionProfileList" to-many relationship of Convention. */
    public List<ConventionProfile> _queryConvention_ConventionProfileList(Long convention_id) {
        synchronized (this) {
            if (convention_ConventionProfileListQuery == null) {
                QueryBuilder<ConventionProfile> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_ConventionProfileListQuery = queryBuilder.build();
            }
        }
        // Mirrors the person lookup: the shared query is built once, and each call sets parameter
        // 0 on a per-thread copy.
        Query<ConventionProfile> query = convention_ConventionProfileListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    /**
     * Builds one SELECT that lists the profile columns as T, then the person columns as T0, then
     * the convention columns as T1. loadCurrentDeep relies on exactly this order to find each
     * entity's starting offset.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPersonDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM convention_profile T");
            // LEFT JOINs keep profiles that have no matching person or convention; the joined
            // columns are then NULL in those rows.
            builder.append(" LEFT JOIN person T0 ON T.\"PERSON_ID\"=T0.\"ID\"");
            builder.append(" LEFT JOIN convention T1 ON T.\"CONVENTION_ID\"=T1.\"_id\"");
            // The trailing space lets callers append a clause such as "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * The profile is read from offset 0 with the caller's lock choice. The offset then advances
     * past each block: the profile's 13 columns put the person at offset 13, and the convention
     * starts at 13 plus the person column count.
     */
    protected ConventionProfile loadCurrentDeep(Cursor cursor, boolean lock) {
        ConventionProfile entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;
 
        Person person = loadCurrentOther(daoSession.getPersonDao(), cursor, offset);
        entity.setPerson(person);
        // Advancing by the person DAO's column count matches the T0 column list in getSelectDeep,
        // so both must use the same DAO.
        offset += daoSession.getPersonDao().getAllColumns().length;
 
        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);
 
        return entity;    
    }

    /**
     * Returns null for a null key or when no row matches. The key is turned into text and bound to
     * the primary-key column placeholder that appendColumnsEqValue writes for alias T.
     */
    public ConventionProfile loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument; for example, key 42 binds the text "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // moveToFirst being false means no row matched. Otherwise, if the first row is not
            // also the last, more than one row came back, which breaks the single-result contract.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true because this single load does not hold the identity-scope lock, so
            // loadCurrent must take it itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ConventionProfile objects. */
    public List<ConventionProfile> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count. An empty cursor skips the loop and returns an
        // empty list.
        int count = cursor.getCount();
        List<ConventionProfile> list = new ArrayList<ConventionProfile>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch, and room is reserved for
            // count entries. That is why each row is then loaded with lock set to false.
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
    
    /**
     * Closes the cursor after reading, which loadAllDeepFromCursor does not do, so the caller owns
     * no cursor afterwards.
     */
    protected List<ConventionProfile> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ConventionProfile> queryDeep(String where, String... selectionArg) {
        // where is appended as is after the joined SELECT, so it must include its own keyword (for
        // example "WHERE T.\"RANK\" > ?") and use the T, T0 and T1 aliases. selectionArg fills the
        // ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
