/*
 * Maps rows of the Exhibitor_have_Event link table to ExhibitorHaveEvent objects through
 * greenDAO's AbstractDao. Column positions 0 to 3 are fixed by Properties and used in the same
 * order by createTable, bindValues and readEntity. Writes bind the nullable Long fields to
 * statement slots 1 to 4, reads turn SQL NULL back into null, and an insert copies the new row id
 * into the entity. Three lazily built, cached queries return the rows for one exhibitor, event or
 * convention id. The deep loaders run one SELECT that left-joins the exhibitor, event and
 * convention tables, then read the related objects from the same cursor row by advancing a column
 * offset; they need the DaoSession given to the two-argument constructor.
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
 * DAO for table "Exhibitor_have_Event".
*/
public class ExhibitorHaveEventDao extends AbstractDao<ExhibitorHaveEvent, Long> {

    /**
     * The same table name is also written out literally in createTable, dropTable and
     * getSelectDeep, so a rename must touch all of them.
     */
    public static final String TABLENAME = "Exhibitor_have_Event";

    /**
     * Properties of entity ExhibitorHaveEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal 0 to 3 is the cursor offset readEntity uses and, plus one, the bind slot in
         * bindValues; only Id is the primary key, stored in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Exhibitor_id = new Property(1, Long.class, "Exhibitor_id", false, "EXHIBITOR_ID");
        public final static Property Event_id = new Property(2, Long.class, "Event_id", false, "EVENT_ID");
        public final static Property Convention_id = new Property(3, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Only the two-argument constructor sets this; attachEntity, getSelectDeep and loadCurrentDeep
     * read it, so relations and deep loads require that constructor.
     */
    private DaoSession daoSession;

    /**
     * Each field caches one compiled query, built on first use under this DAO's lock and reused
     * afterwards with a new parameter value.
     */
    private Query<ExhibitorHaveEvent> exhibitor_HaveEventQuery;
    private Query<ExhibitorHaveEvent> event_HasExhibitorQuery;
    private Query<ExhibitorHaveEvent> convention_ExhibitorHaveEventListQuery;

    public ExhibitorHaveEventDao(DaoConfig config) {
        super(config);
    }
    
    public ExhibitorHaveEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so calling
        // it on an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite choose _id when no id is bound; the three link columns are
        // plain nullable INTEGERs with no foreign-key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"Exhibitor_have_Event\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EXHIBITOR_ID\" INTEGER," + // 1: Exhibitor_id
                "\"EVENT_ID\" INTEGER," + // 2: Event_id
                "\"CONVENTION_ID\" INTEGER);"); // 3: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Exhibitor_have_Event\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExhibitorHaveEvent entity) {
        // The statement is reused between entities and a null field skips its bind, so clearing
        // first makes that slot NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind slots are 1-based and follow column order: id 1, Exhibitor_id 2, Event_id 3,
            // convention_id 4.
            stmt.bindLong(1, id);
        }
 
        Long Exhibitor_id = entity.getExhibitor_id();
        if (Exhibitor_id != null) {
            stmt.bindLong(2, Exhibitor_id);
        }
 
        Long Event_id = entity.getEvent_id();
        if (Event_id != null) {
            stmt.bindLong(3, Event_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    /**
     * Same binding for the Android SQLiteStatement variant; both overloads must keep the same
     * slots.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ExhibitorHaveEvent entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long Exhibitor_id = entity.getExhibitor_id();
        if (Exhibitor_id != null) {
            stmt.bindLong(2, Exhibitor_id);
        }
 
        Long Event_id = entity.getEvent_id();
        if (Event_id != null) {
            stmt.bindLong(3, Event_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(4, convention_id);
        }
    }

    @Override
    protected final void attachEntity(ExhibitorHaveEvent entity) {
        super.attachEntity(entity);
        // Gives a loaded or inserted entity the session so its relation getters and its delete,
        // update and refresh calls work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the row: 0 for a plain query, larger when
        // several tables share one cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ExhibitorHaveEvent readEntity(Cursor cursor, int offset) {
        // The isNull checks keep SQL NULL as null, because getLong alone would return 0 for it.
        ExhibitorHaveEvent entity = new ExhibitorHaveEvent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Exhibitor_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // Event_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ExhibitorHaveEvent entity, int offset) {
        // Overwrites every field of an existing instance, using the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExhibitor_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEvent_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConvention_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ExhibitorHaveEvent entity, long rowId) {
        // The insert's rowId becomes the key, so an entity inserted with a null id that lands in
        // row 7 afterwards has id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ExhibitorHaveEvent entity) {
        // A null entity yields a null key here, whereas hasKey calls getId directly on its
        // argument.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExhibitorHaveEvent entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "exhibitor_HaveEvent" to-many relationship of Exhibitor. */
    public List<ExhibitorHaveEvent> _queryExhibitor_HaveEvent(Long Exhibitor_id) {
        // The lock guards only the one-time build; forCurrentThread gives each thread its own
        // query instance, so setParameter below does not disturb other threads.
        synchronized (this) {
            if (exhibitor_HaveEventQuery == null) {
                QueryBuilder<ExhibitorHaveEvent> queryBuilder = queryBuilder();
                // eq(null) only creates placeholder parameter 0, which setParameter replaces on
                // every call.
                queryBuilder.where(Properties.Exhibitor_id.eq(null));
                exhibitor_HaveEventQuery = queryBuilder.build();
            }
        }
        Query<ExhibitorHaveEvent> query = exhibitor_HaveEventQuery.forCurrentThread();
        query.setParameter(0, Exhibitor_id);
        return query.list();
    }

    /** Internal query to resolve the "event_HasExhibitor" to-many relationship of Event. */
    public List<ExhibitorHaveEvent> _queryEvent_HasExhibitor(Long Event_id) {
        synchronized (this) {
            if (event_HasExhibitorQuery == null) {
                QueryBuilder<ExhibitorHaveEvent> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Event_id.eq(null));
                event_HasExhibitorQuery = queryBuilder.build();
            }
        }
        Query<ExhibitorHaveEvent> query = event_HasExhibitorQuery.forCurrentThread();
        query.setParameter(0, Event_id);
        return query.list();
    }

    /** Internal query to resolve the "convention_ExhibitorHaveEventList" to-many relationship of Convention. */
    public List<ExhibitorHaveEvent> _queryConvention_ExhibitorHaveEventList(Long convention_id) {
        synchronized (this) {
            if (convention_ExhibitorHaveEventListQuery == null) {
                QueryBuilder<ExhibitorHaveEvent> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_ExhibitorHaveEventListQuery = queryBuilder.build();
            }
        }
        Query<ExhibitorHaveEvent> query = convention_ExhibitorHaveEventListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    /**
     * Deep SELECT text, built on the first getSelectDeep call and reused afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Aliases are T for this table and T0, T1, T2 for exhibitors, events and convention;
            // loadCurrentDeep reads the columns in exactly this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getExhibitorDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getEventDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM Exhibitor_have_Event T");
            // LEFT JOIN keeps a link row whose foreign key is null or matches no row; that table's
            // columns then come back NULL.
            builder.append(" LEFT JOIN exhibitors T0 ON T.\"EXHIBITOR_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN events T1 ON T.\"EVENT_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // The trailing space lets loadDeep and queryDeep append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ExhibitorHaveEvent loadCurrentDeep(Cursor cursor, boolean lock) {
        ExhibitorHaveEvent entity = loadCurrent(cursor, 0, lock);
        // The offset skips each table's columns in turn: this table has 4, so exhibitor columns
        // start at 4, and if exhibitors had 5 columns, event columns would start at 9.
        int offset = getAllColumns().length;

        Exhibitor Exhibitor = loadCurrentOther(daoSession.getExhibitorDao(), cursor, offset);
        entity.setExhibitor(Exhibitor);
        offset += daoSession.getExhibitorDao().getAllColumns().length;

        Event Event = loadCurrentOther(daoSession.getEventDao(), cursor, offset);
        entity.setEvent(Event);
        offset += daoSession.getEventDao().getAllColumns().length;

        Convention Convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(Convention);

        return entity;    
    }

    public ExhibitorHaveEvent loadDeep(Long key) {
        // Deep load by key needs exactly one primary-key column, here _id.
        assertSinglePk();
        // A null key returns null without querying.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds the condition that T's key column equals a placeholder, which is bound to keyArray
        // below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, more than one row throws IllegalStateException with the count,
            // and the finally block closes the cursor in every case.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ExhibitorHaveEvent objects. */
    public List<ExhibitorHaveEvent> loadAllDeepFromCursor(Cursor cursor) {
        // The row count sizes the list and reserves room in the identity scope before reading.
        int count = cursor.getCount();
        List<ExhibitorHaveEvent> list = new ArrayList<ExhibitorHaveEvent>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, which is why loadCurrentDeep
            // gets lock false; the finally block unlocks it even if a row fails.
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
     * Closes the cursor after reading, also when reading throws.
     */
    protected List<ExhibitorHaveEvent> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ExhibitorHaveEvent> queryDeep(String where, String... selectionArg) {
        // The where text is appended verbatim after the deep SELECT, e.g. "WHERE T.\"EVENT_ID\"=?"
        // with selectionArg {"3"}; columns must use the aliases T, T0, T1 and T2, and values
        // belong in selectionArg.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
