package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

/**
 * Document entity with to-one links to an event and a convention, and to-many lists of exhibitor
 * and user-group join rows.
 */
public class Document implements Id {

    private long id;
    private String document_name;
    private String document_file;
    private Long Event_id;
    private Long convention_id;
    private List<ExhibitorHaveDocument> hasExhibitor;
    private List<DocumentHaveUserGroup> haveUserGroup;


    private Event event;
    /**
     * The Event_id value that the cached event was loaded for. getEvent reloads when Event_id no
     * longer matches.
     */
    private transient Long event__resolvedKey;


    private Convention convention;
    private transient Long convention__resolvedKey;


    public Document() {
    }

    public Document(long id) {
        this.id = id;
    }

    public Document(long id, String document_name, String document_file, Long Event_id, Long convention_id) {
        this.id = id;
        this.document_name = document_name;
        this.document_file = document_file;
        this.Event_id = Event_id;
        this.convention_id = convention_id;
    }


    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDocumentDao() : null;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

public String getDocument_name() {
    return document_name;
    }

    public void setDocument_name(String document_name) {
        this.document_name = document_name;
    }

public String getDocument_file() {
    return document_file;
    }

    public void setDocument_file(String document_file) {
        this.document_file = document_file;
    }

    public Long getEvent_id() {
        return Event_id;
    }

    public void setEvent_id(Long Event_id) {
        this.Event_id = Event_id;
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
        // Reload when nothing is resolved yet or when Event_id has changed. A null Event_id is
        // never recorded as resolved.
        if (event__resolvedKey == null || !event__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EventDao targetDao = daoSession.getEventDao();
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
            Event_id = event == null ? null : event.getId();
            event__resolvedKey = Event_id;
        }
    }

    /** To-one relationship, resolved on first access. */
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

    public void setConvention(Convention convention) {
        synchronized (this) {
            this.convention = convention;
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ExhibitorHaveDocument> getHasExhibitor() {
        // null means not loaded yet or reset. The list is queried once by this document's id.
        if (hasExhibitor == null) {
            __throwIfDetached();
            ExhibitorHaveDocumentDao targetDao = daoSession.getExhibitorHaveDocumentDao();
            List<ExhibitorHaveDocument> hasExhibitorNew = targetDao._queryDocument_HasExhibitor(id);
            // Re-checked under the lock. If another thread stored a list first, its list is kept
            // and this result is dropped, so callers share one instance until reset.
            synchronized (this) {
                if(hasExhibitor == null) {
                    hasExhibitor = hasExhibitorNew;
                }
            }
        }
        return hasExhibitor;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHasExhibitor() {
        // Only drops the cached list, and the next getHasExhibitor queries again. Edits to the
        // returned list are never written to the database.
        hasExhibitor = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DocumentHaveUserGroup> getHaveUserGroup() {
        // Same lazy, once-per-reset loading as getHasExhibitor, keyed by this document's id.
        if (haveUserGroup == null) {
            __throwIfDetached();
            DocumentHaveUserGroupDao targetDao = daoSession.getDocumentHaveUserGroupDao();
            List<DocumentHaveUserGroup> haveUserGroupNew = targetDao._queryDocument_HaveUserGroup(id);
            synchronized (this) {
                if(haveUserGroup == null) {
                    haveUserGroup = haveUserGroupNew;
                }
            }
        }
        return haveUserGroup;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHaveUserGroup() {
        // Only drops the cached list, and the next getHaveUserGroup queries again.
        haveUserGroup = null;
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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

    /**
     * Transient, so a deserialized document has no session and must be attached again before
     * relation getters or delete, update and refresh work.
     */
    private transient DaoSession daoSession;
    private transient DocumentDao myDao;


}
