package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * One link row tying an exhibitor to an event within a convention. It works the same way as
 * ExhibitorHaveDocument.
 */
public class ExhibitorHaveEvent {

    private Long id;

    private Long Exhibitor_id;

    private Long Event_id;

    private Long convention_id;

    /**
     * Both stay null until the entity is attached. The lazy getters, delete, update and refresh
     * throw DaoException while myDao is null.
     */
    private transient ExhibitorHaveEventDao myDao;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;

    private Exhibitor Exhibitor;

    private transient Long Exhibitor__resolvedKey;

    private Event Event;

    /**
     * This is the Event_id the cached Event was loaded for. Any change to Event_id makes getEvent
     * reload.
     */
    private transient Long Event__resolvedKey;

    private Convention convention;

    private transient Long convention__resolvedKey;

    public ExhibitorHaveEvent() {

    }

    public ExhibitorHaveEvent(Long id) {
        this.id = id;
    }

    public ExhibitorHaveEvent(Long id, Long Exhibitor_id, Long Event_id, Long convention_id) {

        this.id = id;
        this.Exhibitor_id = Exhibitor_id;
        this.Event_id = Event_id;
        this.convention_id = convention_id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity again.
        myDao = daoSession != null ? daoSession.getExhibitorHaveEventDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getExhibitor_id() {
        return this.Exhibitor_id;
    }

    public void setExhibitor_id(Long Exhibitor_id) {
        this.Exhibitor_id = Exhibitor_id;
    }

    public Long getEvent_id() {
        return this.Event_id;
    }

    public void setEvent_id(Long Event_id) {
        this.Event_id = Event_id;
    }

    public Long getConvention_id() {
        return this.convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /**
     * To-one relationship, resolved on first access (and after reset).
     * Changes to to-one relations are not persisted, make changes to the target entity.
     */
    public Exhibitor getExhibitor() {
        Long __key = this.Exhibitor_id;
        if (Exhibitor__resolvedKey == null || !Exhibitor__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ExhibitorDao targetDao = daoSession.getExhibitorDao();
            Exhibitor ExhibitorNew = targetDao.load(__key);
            synchronized (this) {
                Exhibitor = ExhibitorNew;
            	Exhibitor__resolvedKey = __key;
            }
        }
        return Exhibitor;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setExhibitor(Exhibitor Exhibitor) {
        synchronized (this) {
            this.Exhibitor = Exhibitor;
            Exhibitor_id = Exhibitor == null ? null : Exhibitor.getId();
            Exhibitor__resolvedKey = Exhibitor_id;
        }
    }

    /**
     * To-one relationship, resolved on first access (and after reset).
     * Changes to to-one relations are not persisted, make changes to the target entity.
     */
    public Event getEvent() {
        // The key is captured before the load so the stored object and key match. A null Event_id
        // never matches the cache, so each call reloads and requires an attached session.
        Long __key = this.Event_id;
        if (Event__resolvedKey == null || !Event__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EventDao targetDao = daoSession.getEventDao();
            Event EventNew = targetDao.load(__key);
            // The load runs outside the lock. Only the object and its key are swapped together, so
            // concurrent callers may load twice but never see a mismatched pair.
            synchronized (this) {
                Event = EventNew;
            	Event__resolvedKey = __key;
            }
        }
        return Event;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setEvent(Event Event) {
        synchronized (this) {
            this.Event = Event;
            // Taking the id from the target means an Event that has not been inserted yet sets
            // Event_id to null.
            Event_id = Event == null ? null : Event.getId();
            Event__resolvedKey = Event_id;
        }
    }

    /**
     * To-one relationship, resolved on first access (and after reset).
     * Changes to to-one relations are not persisted, make changes to the target entity.
     */
    public Convention getConvention() {
        Long __key = this.convention_id;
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

    /** called by internal mechanisms, do not call yourself. */
    public void setConvention(Convention convention) {
        synchronized (this) {
            this.convention = convention;
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        // Writes all four columns, using the current ids rather than the cached objects. Changes
        // made to a cached Event are not saved here.
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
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
