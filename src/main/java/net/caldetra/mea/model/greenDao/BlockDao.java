/*
 * Maps Block objects to and from rows of the "blocks" table for greenDAO. Properties fixes each
 * column's index and name, bindValues writes an entity into a statement at those indexes plus one,
 * and readEntity reads them back from a cursor at a given offset. The three _query...BlockList
 * methods each build one parameterised query on first use, cache it, and return the blocks
 * pointing at a given event, day or convention. getSelectDeep, loadCurrentDeep, loadDeep and
 * queryDeep form a second read path: one SELECT joins events, days and convention, and the related
 * objects are filled from the same row. That path needs getSelectDeep and loadCurrentDeep to agree
 * on column order.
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
 * DAO for table "blocks".
*/
public class BlockDao extends AbstractDao<Block, Long> {

    public static final String TABLENAME = "blocks";

    /**
     * Properties of entity Block.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 9 match the column order in createTable and the cursor offsets in
         * readEntity, and the bind positions in bindValues are ordinal + 1, so the three places
         * must change together. Id is a primitive long stored in "_id".
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Start = new Property(1, String.class, "start", false, "START");
        public final static Property End = new Property(2, String.class, "end", false, "END");
        public final static Property Room = new Property(3, String.class, "room", false, "ROOM");
        /**
         * Boolean columns are stored as INTEGER 1 or 0, and a null Boolean is left unbound so the
         * column stays NULL.
         */
        public final static Property InPlaner = new Property(4, Boolean.class, "inPlaner", false, "IN_PLANER");
        public final static Property NeedPlannerSync = new Property(5, Boolean.class, "needPlannerSync", false, "NEED_PLANNER_SYNC");
        public final static Property Parent_id = new Property(6, String.class, "parent_id", false, "PARENT_ID");
        public final static Property Event_id = new Property(7, Long.class, "Event_id", false, "EVENT_ID");
        public final static Property Day_id = new Property(8, Long.class, "Day_id", false, "DAY_ID");
        public final static Property Convention_id = new Property(9, Long.class, "convention_id", false, "CONVENTION_ID");
    };

    /**
     * Set only by the two-argument constructor. attachEntity passes it to each entity, and the
     * deep-load methods use it to reach the Event, Day and Convention DAOs.
     */
    private DaoSession daoSession;

    /**
     * Each query is built once under synchronized(this) and then shared. Each call works on a
     * per-thread copy taken with forCurrentThread.
     */
    private Query<Block> event_BlockListQuery;
    private Query<Block> day_BlockListQuery;
    private Query<Block> convention_BlockListQuery;
    /**
     * SQL prefix built by getSelectDeep on its first call and reused after that.
     */
    private String selectDeep;

    public BlockDao(DaoConfig config) {
        super(config);
    }
    
    public BlockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: with ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "blocks".
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id and START are NOT NULL. Every other column accepts NULL, which matches the null
        // checks in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"blocks\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"START\" TEXT NOT NULL ," + // 1: start
                "\"END\" TEXT," + // 2: end
                "\"ROOM\" TEXT," + // 3: room
                "\"IN_PLANER\" INTEGER," + // 4: inPlaner
                "\"NEED_PLANNER_SYNC\" INTEGER," + // 5: needPlannerSync
                "\"PARENT_ID\" TEXT," + // 6: parent_id
                "\"EVENT_ID\" INTEGER," + // 7: Event_id
                "\"DAY_ID\" INTEGER," + // 8: Day_id
                "\"CONVENTION_ID\" INTEGER);"); // 9: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"blocks\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Block entity) {
        // A reused statement keeps its old bindings. A null field skips its bind, so without
        // clearing, the previous entity's value would stay in that slot.
        stmt.clearBindings();
        // id and start are bound with no null check, unlike every later field.
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getStart());
 
        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(3, end);
        }
 
        String room = entity.getRoom();
        if (room != null) {
            stmt.bindString(4, room);
        }
 
        Boolean inPlaner = entity.getInPlaner();
        if (inPlaner != null) {
            // true becomes 1 and false becomes 0. readEntity maps any non-zero value back to true.
            stmt.bindLong(5, inPlaner ? 1L: 0L);
        }
 
        Boolean needPlannerSync = entity.getNeedPlannerSync();
        if (needPlannerSync != null) {
            stmt.bindLong(6, needPlannerSync ? 1L: 0L);
        }
 
        String parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindString(7, parent_id);
        }
 
        Long Event_id = entity.getEvent_id();
        if (Event_id != null) {
            stmt.bindLong(8, Event_id);
        }
 
        Long Day_id = entity.getDay_id();
        if (Day_id != null) {
            stmt.bindLong(9, Day_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(10, convention_id);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for Android's SQLiteStatement. The indexes
     * of the two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Block entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getStart());
 
        String end = entity.getEnd();
        if (end != null) {
            stmt.bindString(3, end);
        }
 
        String room = entity.getRoom();
        if (room != null) {
            stmt.bindString(4, room);
        }
 
        Boolean inPlaner = entity.getInPlaner();
        if (inPlaner != null) {
            stmt.bindLong(5, inPlaner ? 1L: 0L);
        }
 
        Boolean needPlannerSync = entity.getNeedPlannerSync();
        if (needPlannerSync != null) {
            stmt.bindLong(6, needPlannerSync ? 1L: 0L);
        }
 
        String parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindString(7, parent_id);
        }
 
        Long Event_id = entity.getEvent_id();
        if (Event_id != null) {
            stmt.bindLong(8, Event_id);
        }
 
        Long Day_id = entity.getDay_id();
        if (Day_id != null) {
            stmt.bindLong(9, Day_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(10, convention_id);
        }
    }

    @Override
    protected final void attachEntity(Block entity) {
        super.attachEntity(entity);
        // Gives the entity the session so it can reach other DAOs through it after loading.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first Block column counted from offset. A joined cursor can therefore
        // place Block's columns anywhere.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Block readEntity(Cursor cursor, int offset) {
        // Primitive cursor getters cannot return null, so each nullable column is checked with
        // isNull first to keep NULL as null instead of a default number or false.
        Block entity = new Block( //
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // start
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // end
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // room
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // inPlaner
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // needPlannerSync
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // parent_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // Event_id
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // Day_id
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Block entity, int offset) {
        // Overwrites every field of an existing instance in place. Columns that are NULL set their
        // field back to null.
        entity.setId(cursor.getLong(offset + 0));
        entity.setStart(cursor.getString(offset + 1));
        entity.setEnd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRoom(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInPlaner(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setNeedPlannerSync(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setParent_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEvent_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setDay_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setConvention_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Block entity, long rowId) {
        // The row id SQLite returns after insert becomes the entity's id. For an INTEGER PRIMARY
        // KEY this is the same value as "_id".
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Block entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Block entity) {
        // Always throws. Id is mapped as a primitive long, so there is no null state that would
        // mark a missing key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates for Block.
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of Event to its blocks. */
    public List<Block> _queryEvent_BlockList(Long Event_id) {
        // The lock only guards the one-time build. setParameter runs on the thread-local copy, so
        // concurrent callers do not overwrite each other's parameter.
        synchronized (this) {
            if (event_BlockListQuery == null) {
                QueryBuilder<Block> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder at parameter 0, which is filled with Event_id
                // below. Example: _queryEvent_BlockList(7L) returns the rows whose EVENT_ID is 7.
                queryBuilder.where(Properties.Event_id.eq(null));
                event_BlockListQuery = queryBuilder.build();
            }
        }
        Query<Block> query = event_BlockListQuery.forCurrentThread();
        query.setParameter(0, Event_id);
        return query.list();
    }

    /** Internal query to resolve the to-many relationship of Day to its blocks. */
    public List<Block> _queryDay_BlockList(Long Day_id) {
        synchronized (this) {
            if (day_BlockListQuery == null) {
                QueryBuilder<Block> queryBuilder = queryBuilder();
                // Same pattern as the event query: parameter 0 is filled with Day_id.
                queryBuilder.where(Properties.Day_id.eq(null));
                day_BlockListQuery = queryBuilder.build();
            }
        }
        Query<Block> query = day_BlockListQuery.forCurrentThread();
        query.setParameter(0, Day_id);
        return query.list();
    }

    /** Internal query to resolve the to-many relationship of Convention to its blocks. */
    public List<Block> _queryConvention_BlockList(Long convention_id) {
        synchronized (this) {
            if (convention_BlockListQuery == null) {
                QueryBuilder<Block> queryBuilder = queryBuilder();
                // Same pattern again: parameter 0 is filled with convention_id.
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_BlockListQuery = queryBuilder.build();
            }
        }
        Query<Block> query = convention_BlockListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Columns come in this order: all Block columns as T, then events as T0, days as T1
            // and convention as T2. loadCurrentDeep computes its offsets from this order.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEventDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getDayDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM blocks T");
            // LEFT JOIN keeps a block whose foreign key is null or matches no row. The joined
            // columns for that table then come back NULL.
            builder.append(" LEFT JOIN events T0 ON T.\"EVENT_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN days T1 ON T.\"DAY_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            // The trailing space lets callers append "WHERE ..." directly, as loadDeep and
            // queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Block loadCurrentDeep(Cursor cursor, boolean lock) {
        Block entity = loadCurrent(cursor, 0, lock);
        // Example: Block has 10 columns, so the Event columns start at offset 10. The next offset
        // adds the Event column count, and so on for Day.
        int offset = getAllColumns().length;

        Event event = loadCurrentOther(daoSession.getEventDao(), cursor, offset);
        entity.setEvent(event);
        offset += daoSession.getEventDao().getAllColumns().length;

        Day day = loadCurrentOther(daoSession.getDayDao(), cursor, offset);
        entity.setDay(day);
        offset += daoSession.getDayDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public Block loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the T-prefixed primary key compared to a placeholder. The key is passed as its
        // string form in keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null. More than one row throws with the count. Exactly one row is
            // loaded with lock set to true.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including when the exception is thrown.
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new Block objects. */
    public List<Block> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Block> list = new ArrayList<Block>(count);
        
        // An empty cursor returns an empty list without touching identityScope.
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, which is why loadCurrentDeep
            // is called with lock false. reserveRoom pre-sizes it for count rows, and unlock runs
            // in finally even if a row fails.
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
    
    protected List<Block> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // loadAllDeepFromCursor does not close the cursor, so this wrapper closes it even when
            // reading throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Block> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the prefix, so it must carry its own keyword and use
        // the T aliases. Example: "WHERE T.\"ROOM\"=?" with one argument; the arguments fill the
        // placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
