package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

/**
 * Entity for an event. It resolves its note and convention lazily through the attached DaoSession,
 * along with the five lists of linked rows.
 */
public class Event implements Id{

    /**
     * The id is a primitive, so an Event built with the no-argument constructor has id 0, never
     * null.
     */
    private long id;
    private String name;
    private String desc;
    private Boolean isRated;
    private String hasDetail;
    private Boolean isInPlanner;
    private Boolean livevoting;
    private Boolean eventrating;
    private Boolean eventsurvey;
    private Boolean notes;
    private Boolean question;
    private Boolean planner;
    private Boolean detail;
    private Boolean documents;
    private Long Note_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient EventDao myDao;

    private Note note;
    /**
     * Records which Note_id the cached note was loaded for; a mismatch with Note_id forces a
     * reload.
     */
    private transient Long note__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;

    private List<EventsHaveSpeakers> eventsHaveSpeakersList;
    private List<Block> blockList;
    private List<Document> documentList;
    private List<EventsHaveWalls> eventsHaveWallsList;
    private List<ExhibitorHaveEvent> hasExhibitor;

    public Event() {
    }

    public Event(long id) {
        this.id = id;
    }

    public Event(long id, String name, String desc, Boolean isRated, String hasDetail, Boolean isInPlanner,
                 Boolean livevoting, Boolean eventrating, Boolean eventsurvey, Boolean notes, Boolean question,
                 Boolean planner, Boolean detail, Boolean documents, Long Note_id, Long convention_id) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.isRated = isRated;
        this.hasDetail = hasDetail;
        this.isInPlanner = isInPlanner;
        this.livevoting = livevoting;
        this.eventrating = eventrating;
        this.eventsurvey = eventsurvey;
        this.notes = notes;
        this.question = question;
        this.planner = planner;
        this.detail = detail;
        this.documents = documents;
        this.Note_id = Note_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEventDao() : null;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Boolean getIsRated() {
        return isRated;
    }

    public void setIsRated(Boolean isRated) {
        this.isRated = isRated;
    }

    public String getHasDetail() {
        return hasDetail;
    }

    public void setHasDetail(String hasDetail) {
        this.hasDetail = hasDetail;
    }

    public Boolean getIsInPlanner() {
        return isInPlanner;
    }

    public void setIsInPlanner(Boolean isInPlanner) {
        this.isInPlanner = isInPlanner;
    }

    public Boolean getLivevoting() {
        return livevoting;
    }

    public void setLivevoting(Boolean livevoting) {
        this.livevoting = livevoting;
    }

    public Boolean getEventrating() {
        return eventrating;
    }

    public void setEventrating(Boolean eventrating) {
        this.eventrating = eventrating;
    }

    public Boolean getEventsurvey() {
        return eventsurvey;
    }

    public void setEventsurvey(Boolean eventsurvey) {
        this.eventsurvey = eventsurvey;
    }

    public Boolean getNotes() {
        return notes;
    }

    public void setNotes(Boolean notes) {
        this.notes = notes;
    }

    public Boolean getQuestion() {
        return question;
    }

    public void setQuestion(Boolean question) {
        this.question = question;
    }

    public Boolean getPlanner() {
        return planner;
    }

    public void setPlanner(Boolean planner) {
        this.planner = planner;
    }

    public Boolean getDetail() {
        return detail;
    }

    public void setDetail(Boolean detail) {
        this.detail = detail;
    }

    public Boolean getDocuments() {
        return documents;
    }

    public void setDocuments(Boolean documents) {
        this.documents = documents;
    }

    public Long getNote_id() {
        return Note_id;
    }

    public void setNote_id(Long Note_id) {
        this.Note_id = Note_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Note getNote() {
        Long __key = this.Note_id;
        // Reloads when nothing is resolved yet or Note_id has changed since. While Note_id is
        // null, the resolved key stays null, so every call goes through the lookup again.
        if (note__resolvedKey == null || !note__resolvedKey.equals(__key)) {
            // Throws when detached, even if the key is null.
            __throwIfDetached();
            NoteDao targetDao = daoSession.getNoteDao();
            Note noteNew = targetDao.load(__key);
            // The load runs outside the lock; only the paired assignment is locked, so note and
            // its resolved key change together.
            synchronized (this) {
                note = noteNew;
                note__resolvedKey = __key;
            }
        }
        return note;
    }

    public void setNote(Note note) {
        synchronized (this) {
            this.note = note;
            // Keeps Note_id in step with the object. A note whose id is null leaves the resolved
            // key null, so the next getNote queries again and replaces the object set here.
            Note_id = note == null ? null : note.getId();
            note__resolvedKey = Note_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Same rules as getNote: reload on a changed or never-resolved key, throw when detached.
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
            // A convention with a null id leaves the resolved key null, so getConvention will
            // query again.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EventsHaveSpeakers> getEventsHaveSpeakersList() {
        // The query runs outside the lock, so two threads may both query on first access. The
        // re-check under the lock keeps only the first result.
        if (eventsHaveSpeakersList == null) {
            __throwIfDetached();
            EventsHaveSpeakersDao targetDao = daoSession.getEventsHaveSpeakersDao();
            // Queried by this event's id; with an unsaved id of 0, the query runs with 0 as the
            // key.
            List<EventsHaveSpeakers> eventsHaveSpeakersListNew = targetDao._queryEvent_EventsHaveSpeakersList(id);
            synchronized (this) {
                if(eventsHaveSpeakersList == null) {
                    eventsHaveSpeakersList = eventsHaveSpeakersListNew;
                }
            }
        }
        return eventsHaveSpeakersList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventsHaveSpeakersList() {
        eventsHaveSpeakersList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Block> getBlockList() {
        if (blockList == null) {
            __throwIfDetached();
            BlockDao targetDao = daoSession.getBlockDao();
            List<Block> blockListNew = targetDao._queryEvent_BlockList(id);
            synchronized (this) {
                if(blockList == null) {
                    blockList = blockListNew;
                }
            }
        }
        return blockList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBlockList() {
        blockList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Document> getDocumentList() {
        if (documentList == null) {
            __throwIfDetached();
            DocumentDao targetDao = daoSession.getDocumentDao();
            List<Document> documentListNew = targetDao._queryEvent_DocumentList(id);
            synchronized (this) {
                if(documentList == null) {
                    documentList = documentListNew;
                }
            }
        }
        return documentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDocumentList() {
        documentList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EventsHaveWalls> getEventsHaveWallsList() {
        if (eventsHaveWallsList == null) {
            __throwIfDetached();
            EventsHaveWallsDao targetDao = daoSession.getEventsHaveWallsDao();
            List<EventsHaveWalls> eventsHaveWallsListNew = targetDao._queryEvent_EventsHaveWallsList(id);
            synchronized (this) {
                if(eventsHaveWallsList == null) {
                    eventsHaveWallsList = eventsHaveWallsListNew;
                }
            }
        }
        return eventsHaveWallsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventsHaveWallsList() {
        eventsHaveWallsList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ExhibitorHaveEvent> getHasExhibitor() {
        if (hasExhibitor == null) {
            __throwIfDetached();
            ExhibitorHaveEventDao targetDao = daoSession.getExhibitorHaveEventDao();
            List<ExhibitorHaveEvent> hasExhibitorNew = targetDao._queryEvent_HasExhibitor(id);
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
        hasExhibitor = null;
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Requires an attached entity.
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        // myDao is null until a non-null session is set through __setDaoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
