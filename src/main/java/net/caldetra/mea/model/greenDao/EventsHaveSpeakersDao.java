/*
 * Maps the events_have_speakers link table to EventsHaveSpeakers objects through greenDAO, one row
 * per pairing of an event id, a speaker id and a convention id. Writes go through bindValues,
 * whose parameter positions follow the column order set in createTable and Properties, and reads
 * come back through readEntity at the same positions. The table has no primary key, so the key
 * type is Void and the key methods return null or false. The lazy relation queries and the deep
 * select, which joins the event, person and convention rows into one query, both rely on the
 * DaoSession passed to the second constructor.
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
 * DAO for table "events_have_speakers".
*/
public class EventsHaveSpeakersDao extends AbstractDao<EventsHaveSpeakers, Void> {

    public static final String TABLENAME = "events_have_speakers";

    /**
     * Properties of entity EventsHaveSpeakers.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the column positions read in readEntity, and bindValues uses
         * ordinal plus one, so Convention_id (ordinal 2) binds at parameter 3; no property is
         * marked as primary key.
         */
        public final static Property Event_id = new Property(0, Long.class, "event_id", false, "EVENT_ID");
        public final static Property Speaker_id = new Property(1, String.class, "speaker_id", false, "SPEAKER_ID");
        public final static Property Convention_id = new Property(2, Long.class, "convention_id", false, "CONVENTION_ID");
    }

    /**
     * Supplies the Event, Person and Convention DAOs for deep loads and is handed to each attached
     * entity; it stays null with the one-argument constructor, so deep loads need the two-argument
     * one.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and shared by all threads; each call takes a per-thread copy before
     * setting its parameter.
     */
    private Query<EventsHaveSpeakers> event_EventsHaveSpeakersListQuery;
    private Query<EventsHaveSpeakers> person_EventsHaveSpeakersListQuery;
    /**
     * Deep SELECT text, built lazily by getSelectDeep and reused for every later deep query.
     */
    private String selectDeep;

    public EventsHaveSpeakersDao(DaoConfig config) {
        super(config);
    }
    
    public EventsHaveSpeakersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the keyword apart from the quoted name, giving CREATE TABLE IF
        // NOT EXISTS "events_have_speakers" when true.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is declared primary key, NOT NULL or unique, so any id may be stored as NULL
        // and duplicate rows are accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"events_have_speakers\" (" + //
                "\"EVENT_ID\" INTEGER," + // 0: event_id
                "\"SPEAKER_ID\" TEXT," + // 1: speaker_id
                "\"CONVENTION_ID\" INTEGER);"); // 2: convention_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"events_have_speakers\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventsHaveSpeakers entity) {
        // Statements are reused across entities and a null field skips its bind, so clearing first
        // makes that parameter NULL instead of a value left from the previous entity.
        stmt.clearBindings();
 
        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(1, event_id);
        }
 
        String speaker_id = entity.getSpeaker_id();
        if (speaker_id != null) {
            stmt.bindString(2, speaker_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but for Android's SQLiteStatement; both must
     * keep the same positions as the column order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EventsHaveSpeakers entity) {
        stmt.clearBindings();
 
        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(1, event_id);
        }
 
        String speaker_id = entity.getSpeaker_id();
        if (speaker_id != null) {
            stmt.bindString(2, speaker_id);
        }
 
        Long convention_id = entity.getConvention_id();
        if (convention_id != null) {
            stmt.bindLong(3, convention_id);
        }
    }

    @Override
    protected final void attachEntity(EventsHaveSpeakers entity) {
        super.attachEntity(entity);
        // Gives the entity its session so getEvent, getPerson and getConvention can load lazily
        // and delete, update and refresh work; without it those calls throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so every row yields a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public EventsHaveSpeakers readEntity(Cursor cursor, int offset) {
        // Reads three columns starting at offset and maps SQL NULL to a null field; the offset
        // lets the same code read this entity from the front of a joined cursor.
        EventsHaveSpeakers entity = new EventsHaveSpeakers( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // event_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // speaker_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // convention_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventsHaveSpeakers entity, int offset) {
        entity.setEvent_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSpeaker_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConvention_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(EventsHaveSpeakers entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(EventsHaveSpeakers entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(EventsHaveSpeakers entity) {
        // Every entity is reported as having no key.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "eventsHaveSpeakersList" to-many relationship of Event. */
    public List<EventsHaveSpeakers> _queryEvent_EventsHaveSpeakersList(Long event_id) {
        // The lock guards only the one-time build; the query itself runs outside it.
        synchronized (this) {
            if (event_EventsHaveSpeakersListQuery == null) {
                QueryBuilder<EventsHaveSpeakers> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder that setParameter(0, ...) fills on each call.
                queryBuilder.where(Properties.Event_id.eq(null));
                event_EventsHaveSpeakersListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting the parameter does not
        // disturb a concurrent call.
        Query<EventsHaveSpeakers> query = event_EventsHaveSpeakersListQuery.forCurrentThread();
        query.setParameter(0, event_id);
        return query.list();
    }

    /** Internal query to resolve the "eventsHaveSpeakersList" to-many relationship of Person. */
    public List<EventsHaveSpeakers> _queryPerson_EventsHaveSpeakersList(String speaker_id) {
        synchronized (this) {
            if (person_EventsHaveSpeakersListQuery == null) {
                QueryBuilder<EventsHaveSpeakers> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Speaker_id.eq(null));
                person_EventsHaveSpeakersListQuery = queryBuilder.build();
            }
        }
        Query<EventsHaveSpeakers> query = person_EventsHaveSpeakersListQuery.forCurrentThread();
        query.setParameter(0, speaker_id);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Produces SELECT T.cols,T0.cols,T1.cols,T2.cols FROM events_have_speakers T with
            // three LEFT JOINs and a trailing space, so callers append their clause directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEventDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getPersonDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getConventionDao().getAllColumns());
            builder.append(" FROM events_have_speakers T");
            builder.append(" LEFT JOIN events T0 ON T.\"EVENT_ID\"=T0.\"_id\"");
            // Speakers are matched on the text ID column of person rather than _id, because
            // speaker_id holds a string.
            builder.append(" LEFT JOIN person T1 ON T.\"SPEAKER_ID\"=T1.\"ID\"");
            builder.append(" LEFT JOIN convention T2 ON T.\"CONVENTION_ID\"=T2.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EventsHaveSpeakers loadCurrentDeep(Cursor cursor, boolean lock) {
        // Columns follow the SELECT order: this entity's three at offset 0, the event's from 3,
        // the person's after the event's, and the convention's last.
        EventsHaveSpeakers entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Event event = loadCurrentOther(daoSession.getEventDao(), cursor, offset);
        // setEvent also copies the event's id into event_id and records it as resolved, so
        // getEvent will not query again; a null event clears event_id.
        entity.setEvent(event);
        offset += daoSession.getEventDao().getAllColumns().length;

        Person person = loadCurrentOther(daoSession.getPersonDao(), cursor, offset);
        entity.setPerson(person);
        offset += daoSession.getPersonDao().getAllColumns().length;

        Convention convention = loadCurrentOther(daoSession.getConventionDao(), cursor, offset);
        entity.setConvention(convention);

        return entity;    
    }

    public EventsHaveSpeakers loadDeep(Long key) {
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
            // Exactly one row is accepted: none gives null, and more than one throws with the row
            // count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock true makes loadCurrent take the identity-scope lock for this single row.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    } 
    
    /** Reads all available rows from the given cursor and returns a list of new EventsHaveSpeakers objects. */
    public List<EventsHaveSpeakers> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<EventsHaveSpeakers> list = new ArrayList<EventsHaveSpeakers>(count);
        
        // An empty cursor skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop with room reserved for count
            // entries, which is why each row is read with lock false.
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
     * The cursor is closed even when loading throws.
     */
    protected List<EventsHaveSpeakers> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EventsHaveSpeakers> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the trailing space, so it must start with WHERE or
        // another clause and name columns by the T, T0, T1 and T2 aliases; selectionArg fills its
        // ? placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
