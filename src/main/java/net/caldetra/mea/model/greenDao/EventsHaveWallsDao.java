/*
 * Maps the EVENTS_HAVE_WALLS table to EventsHaveWalls objects through greenDAO; each row has its
 * own _id, a name, a position and the ids of an event, a wall of ideas and a convention. Writes go
 * through bindValues in column order and reads through readEntity at the same positions, with the
 * key taken from _id and written back after insert. Three lazily built, cached queries list the
 * rows for one event, one wall or one convention, and the deep select joins all three related rows
 * into a single query. The related DAOs come from the DaoSession passed to the second constructor.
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
 * DAO for table "EVENTS_HAVE_WALLS".
*/
public class EventsHaveWallsDao extends AbstractDao<EventsHaveWalls, Long> {

    public static final String TABLENAME = "EVENTS_HAVE_WALLS";

    /**
     * Properties of entity EventsHaveWalls.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only primary-key property and maps to _id; a null id leaves _id unbound on
         * insert, and SQLite then assigns one because the column is INTEGER PRIMARY KEY.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Position = new Property(2, Integer.class, "position", false, "POSITION");
        /**
         * Ordinals 0 to 5 are the read positions used by readEntity; bind parameters are one
         * higher, e.g. Event_id (ordinal 3) binds at 4.
         */
        public final static Property Event_id = new Property(3, Long.class, "Event_id", false, "EVENT_ID");
        public final static Property WallOfIdea_id = new Property(4, Long.class, "WallOfIdea_id", false, "WALL_OF_IDEA_ID");
        public final static Property Convention_id = new Property(5, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Supplies the Event, WallOfIdea and Convention DAOs for deep loads and is handed to attached
     * entities; it stays null with the one-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Each of the three relation queries is built once on first use and shared; callers work on
     * per-thread copies.
     */
    private Query<EventsHaveWalls> event_EventsHaveWallsListQuery;
    private Query<EventsHaveWalls> wallOfIdea_EventsHaveWallsListQuery;
    private Query<EventsHaveWalls> convention_EventsHaveWallsListQuery;
    /**
     * Deep SELECT text, built lazily by getSelectDeep and reused afterwards.
     */
    private String selectDeep;

    public EventsHaveWallsDao(DaoConfig config) {
        super(config);
    }
    
    public EventsHaveWallsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space separates the keyword from the quoted table name when ifNotExists is
        // true.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases the SQLite rowid; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENTS_HAVE_WALLS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"POSITION\" INTEGER," + // 2: position
                "\"EVENT_ID\" INTEGER," + // 3: Event_id
                "\"WALL_OF_IDEA_ID\" INTEGER," + // 4: WallOfIdea_id
                "\"CONVENTION_ID\" INTEGER);"); // 5: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENTS_HAVE_WALLS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventsHaveWalls entity) {
        // Clearing first matters because a null field skips its bind; otherwise the value from the
        // previously bound entity would stay in that slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, that is NULL, so SQLite picks the next rowid and
            // updateKeyAfterInsert copies it back.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            // The Integer position is widened to long because the statement only binds longs for
            // integer columns.
            stmt.bindLong(3, position);
        }
 
        Long Event_id = entity.getEvent_id();
        if (Event_id != null) {
            stmt.bindLong(4, Event_id);
        }
 
        Long WallOfIdea_id = entity.getWallOfIdea_id();
        if (WallOfIdea_id != null) {
            stmt.bindLong(5, WallOfIdea_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload for Android's SQLiteStatement; both must use
     * the same parameter positions.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EventsHaveWalls entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }
 
        Long Event_id = entity.getEvent_id();
        if (Event_id != null) {
            stmt.bindLong(4, Event_id);
        }
 
        Long WallOfIdea_id = entity.getWallOfIdea_id();
        if (WallOfIdea_id != null) {
            stmt.bindLong(5, WallOfIdea_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(6, convention_id);
        }
    }

    @Override
    protected final void attachEntity(EventsHaveWalls entity) {
        super.attachEntity(entity);
        // Hands the session to the entity so its relations can be resolved and its own delete,
        // update and refresh calls have a DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at offset; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventsHaveWalls readEntity(Cursor cursor, int offset) {
        // Reads six columns starting at offset, mapping SQL NULL to null; position comes back
        // through getInt as an Integer.
        EventsHaveWalls entity = new EventsHaveWalls( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // position
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // Event_id
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // WallOfIdea_id
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventsHaveWalls entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPosition(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setEvent_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setWallOfIdea_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setConvention_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EventsHaveWalls entity, long rowId) {
        // Because _id aliases the rowid, the insert's rowId is the entity's id; writing it back
        // makes later key-based update or delete find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EventsHaveWalls entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(EventsHaveWalls entity) {
        // An entity not yet inserted, with a null id, has no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "eventsHaveWallsList" to-many relationship of Event. */
    public List<EventsHaveWalls> _queryEvent_EventsHaveWallsList(Long Event_id) {
        // The lock guards only the one-time build of the cached query.
        synchronized (this) {
            if (event_EventsHaveWallsListQuery == null) {
                QueryBuilder<EventsHaveWalls> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder that setParameter(0, ...) fills per call.
                queryBuilder.where(Properties.Event_id.eq(null));
                event_EventsHaveWallsListQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps this call's parameter apart from calls on other threads.
        Query<EventsHaveWalls> query = event_EventsHaveWallsListQuery.forCurrentThread();
        query.setParameter(0, Event_id);
        return query.list();
    }

    /** Internal query to resolve the "eventsHaveWallsList" to-many relationship of WallOfIdea. */
    public List<EventsHaveWalls> _queryWallOfIdea_EventsHaveWallsList(Long WallOfIdea_id) {
        synchronized (this) {
            if (wallOfIdea_EventsHaveWallsListQuery == null) {
                QueryBuilder<EventsHaveWalls> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.WallOfIdea_id.eq(null));
                wallOfIdea_EventsHaveWallsListQuery = queryBuilder.build();
            }
        }
        // Same cached-query pattern as the event query, filtered on WALL_OF_IDEA_ID.
        Query<EventsHaveWalls> query = wallOfIdea_EventsHaveWallsListQuery.forCurrentThread();
        query.setParameter(0, WallOfIdea_id);
        return query.list();
    }

    /** Internal query to resolve the "eventsHaveWallsList" to-many relationship of Convention. */
    public List<EventsHaveWalls> _queryConvention_EventsHaveWallsList(Long convention_id) {
        synchronized (this) {
            if (convention_EventsHaveWallsListQuery == null) {
                QueryBuilder<EventsHaveWalls> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Convention_id.eq(null));
                convention_EventsHaveWallsListQuery = queryBuilder.build();
            }
        }
        // Same cached-query pattern, filtered on CONVENTION_ID.
        Query<EventsHaveWalls> query = convention_EventsHaveWallsListQuery.forCurrentThread();
        query.setParameter(0, convention_id);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Produces SELECT T.cols,T0.cols,T1.cols,T2.cols FROM EVENTS_HAVE_WALLS T with three
            // LEFT JOINs and a trailing space, so a clause can be appended directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEventDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getWallOfIdeaDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM EVENTS_HAVE_WALLS T");
            // Each LEFT JOIN keeps rows whose foreign id is NULL or unmatched, filling that
            // table's columns with NULL.
            builder.append(" LEFT JOIN events T0 ON T.\"EVENT_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN WALL_OF_IDEA T1 ON T.\"WALL_OF_IDEA_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EventsHaveWalls loadCurrentDeep(Cursor cursor, boolean lock) {
        // This entity's six columns come first, so the event's columns start at offset 6, the
        // wall's follow the event's, and the convention's are last.
        EventsHaveWalls entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Event event = loadCurrentOther(daoSession.getEventDao(), cursor, offset);
        entity.setEvent(event);
        offset += daoSession.getEventDao().getAllColumns().length;

        WallOfIdea wallOfIdea = loadCurrentOther(daoSession.getWallOfIdeaDao(), cursor, offset);
        entity.setWallOfIdea(wallOfIdea);
        // The offset must advance by exactly the event DAO's column count or the wall would be
        // read from the wrong columns.
        offset += daoSession.getWallOfIdeaDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public EventsHaveWalls loadDeep(Long key) {
        // Id is the single primary key, so the check passes and the WHERE clause compares T's key
        // column with the one bound argument.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key travels as a string argument; SQLite compares it with the INTEGER column using
        // the column's numeric affinity, so "42" matches id 42.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Exactly one row is accepted: none gives null, more than one throws with the row
            // count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock true has loadCurrent take the identity-scope lock for this single row.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new EventsHaveWalls objects. */
    public List<EventsHaveWalls> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<EventsHaveWalls> list = new ArrayList<EventsHaveWalls>(count);
        
        // An empty cursor returns an empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            // The identity scope is locked once around the loop with room reserved for count
            // entries, so rows inside are read with lock false.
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
     * The cursor is closed even if loading throws.
     */
    protected List<EventsHaveWalls> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EventsHaveWalls> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim, so it must begin with WHERE or another clause and use the T,
        // T0, T1 and T2 aliases; selectionArg fills its ? placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
