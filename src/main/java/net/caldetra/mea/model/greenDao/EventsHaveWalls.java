/*
 * Holds one row that links an event, a wall of ideas and a convention, with lazy access to those
 * three related objects through the DaoSession set by __setDaoSession. Each to-one getter compares
 * the stored foreign key with the key it last resolved, and loads the related object again only
 * when the two differ. Each setter updates the object, the foreign key and the resolved key
 * together. delete, update and refresh pass the entity to its own DAO and need the session
 * attached first.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

public class EventsHaveWalls {

    /**
     * The id and the three link ids are nullable wrappers, so a new entity can have no id and no
     * links.
     */
    private Long id;
    private String name;
    private Integer position;
    private Long Event_id;
    private Long WallOfIdea_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventsHaveWallsDao myDao;

    private Event event;
    /**
     * Key of the Event currently cached in event. Null means nothing has been resolved, so the
     * next getEvent queries the database; transient keeps it out of Java serialization.
     */
    private transient Long event__resolvedKey;

    private WallOfIdea wallOfIdea;
    private transient Long wallOfIdea__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;


    public EventsHaveWalls() {
    }

    public EventsHaveWalls(Long id) {
        this.id = id;
    }

    public EventsHaveWalls(Long id, String name, Integer position, Long Event_id, Long WallOfIdea_id, Long convention_id) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.Event_id = Event_id;
        this.WallOfIdea_id = WallOfIdea_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, and later relation loads or
        // delete, update and refresh throw DaoException.
        myDao = daoSession != null ? daoSession.getEventsHaveWallsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Long getEvent_id() {
        return Event_id;
    }

    public void setEvent_id(Long Event_id) {
        this.Event_id = Event_id;
    }

    public Long getWallOfIdea_id() {
        return WallOfIdea_id;
    }

    public void setWallOfIdea_id(Long WallOfIdea_id) {
        this.WallOfIdea_id = WallOfIdea_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        Long __key = this.Event_id;
        // Example: after a load with Event_id 5, the cache holds key 5. Calling setEvent_id(6)
        // alone changes only the key, so the next call sees 5 differ from 6 and loads event 6.
        // With a null Event_id the resolved key stays null, so every call queries again.
        if (event__resolvedKey == null || !event__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EventDao targetDao = daoSession.getEventDao();
            // The load runs outside the lock; only the cached object and its key are written under
            // it, always as a pair.
            Event eventNew = targetDao.load(__key);
            synchronized (this) {
                event = eventNew;
            	event__resolvedKey = __key;
            }
        }
        return event;
    }

    public void setEvent(Event event) {
        synchronized (this) {
            this.event = event;
            // Sets the foreign key and the resolved key to the given event's id, so the next
            // getEvent returns this object without a query; null clears both.
            Event_id = event == null ? null : event.getId();
            event__resolvedKey = Event_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public WallOfIdea getWallOfIdea() {
        Long __key = this.WallOfIdea_id;
        // Same key comparison as getEvent, against WallOfIdea_id.
        if (wallOfIdea__resolvedKey == null || !wallOfIdea__resolvedKey.equals(__key)) {
            __throwIfDetached();
            WallOfIdeaDao targetDao = daoSession.getWallOfIdeaDao();
            WallOfIdea wallOfIdeaNew = targetDao.load(__key);
            synchronized (this) {
                wallOfIdea = wallOfIdeaNew;
            	wallOfIdea__resolvedKey = __key;
            }
        }
        return wallOfIdea;
    }

    public void setWallOfIdea(WallOfIdea wallOfIdea) {
        synchronized (this) {
            this.wallOfIdea = wallOfIdea;
            WallOfIdea_id = wallOfIdea == null ? null : wallOfIdea.getId();
            wallOfIdea__resolvedKey = WallOfIdea_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Same key comparison as getEvent, against convention_id.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            synchronized (this) {
                convention = conventionNew;
            	convention__resolvedKey = __key;
            }
        }
        return convention;
    }

    public void setConvention(Convention convention) {
        synchronized (this) {
            this.convention = convention;
            // As in setEvent, keeps the foreign key and the resolved key equal so no reload
            // follows.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Throws DaoException before touching the database when no session is attached.
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
