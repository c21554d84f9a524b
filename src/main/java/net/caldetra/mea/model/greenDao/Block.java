package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

/**
 * Stored schedule block with an optional event, day and convention, plus link lists for user
 * groups and block categories. Only the category list works while detached.
 */
public class Block implements Id {

    private long id;
    private String start;
    private String end;
    private String room;
    /**
     * Boxed flags, so null means unset and is distinct from false.
     */
    private Boolean inPlaner;
    private Boolean needPlannerSync;
    /**
     * Held as a String, unlike the Long foreign keys, and no relation getter resolves it.
     */
    private String parent_id;

    private Event event;
    private Long Event_id;
    private Day day;
    private Long Day_id;
    private Convention convention;
    private Long convention_id;
    private List<BlockHaveUserGroup> haveUserGroup;
    private List<BlockHaveBlockCategory> haveBlockCategory;
    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient BlockDao myDao;
    /**
     * Each to-one relation has its own resolved key, so changing one id reloads only that
     * relation.
     */
    private transient Long event__resolvedKey;
    private transient Long day__resolvedKey;
    private transient Long convention__resolvedKey;

    public Block(long id, String start, String end, String room, Boolean inPlaner,
            Boolean needPlannerSync, String parent_id, Long Event_id,
            Long Day_id, Long convention_id) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.room = room;
        this.inPlaner = inPlaner;
        this.needPlannerSync = needPlannerSync;
        this.parent_id = parent_id;
        this.Event_id = Event_id;
        this.Day_id = Day_id;
        this.convention_id = convention_id;
    }

    public Block(long id) {
        this.id = id;
    }

    public Block() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity. The event, day, convention and user-group getters
        // then throw, while getHaveBlockCategory returns an empty list.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBlockDao() : null;
    }

    @Override
    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStart() {
        return this.start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return this.end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getRoom() {
        return this.room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public Boolean getInPlaner() {
        return this.inPlaner;
    }

    public void setInPlaner(Boolean inPlaner) {
        this.inPlaner = inPlaner;
    }

    public Boolean getNeedPlannerSync() {
        return this.needPlannerSync;
    }

    public void setNeedPlannerSync(Boolean needPlannerSync) {
        this.needPlannerSync = needPlannerSync;
    }

    public String getParent_id() {
        return this.parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public Long getEvent_id() {
        return this.Event_id;
    }

    public void setEvent_id(Long Event_id) {
        this.Event_id = Event_id;
    }

    public Long getDay_id() {
        return this.Day_id;
    }

    public void setDay_id(Long Day_id) {
        this.Day_id = Day_id;
    }

    public Long getConvention_id() {
        return this.convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        // Reloads the event when nothing is cached or Event_id has changed. A null Event_id never
        // caches, so each call queries again.
        Long __key = this.Event_id;
        if (event__resolvedKey == null || !event__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventDao targetDao = daoSession.getEventDao();
            Event eventNew = targetDao.load(__key);
            // The load is unlocked. Only the value and its key are written together.
            synchronized (this) {
                event = eventNew;
                event__resolvedKey = __key;
            }
        }
        return event;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setEvent(Event event) {
        // Keeps event, Event_id and the resolved key in step, and marks the relation resolved
        // without a load. Null clears the id.
        synchronized (this) {
            this.event = event;
            Event_id = event == null ? null : Long.valueOf(event.getId());
            event__resolvedKey = Event_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Day getDay() {
        // Same resolve rule for the day: a changed or null Day_id causes a fresh load.
        Long __key = this.Day_id;
        if (day__resolvedKey == null || !day__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DayDao targetDao = daoSession.getDayDao();
            Day dayNew = targetDao.load(__key);
            synchronized (this) {
                day = dayNew;
                day__resolvedKey = __key;
            }
        }
        return day;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDay(Day day) {
        // Keeps day, Day_id and the resolved key in step. Null clears the id.
        synchronized (this) {
            this.day = day;
            Day_id = day == null ? null : Long.valueOf(day.getId());
            day__resolvedKey = Day_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        // Same resolve rule for the convention, keyed on convention_id.
        Long __key = this.convention_id;
        if (convention__resolvedKey == null
                || !convention__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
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
        // Keeps convention, convention_id and the resolved key in step. Null clears the id.
        synchronized (this) {
            this.convention = convention;
            convention_id = convention == null ? null : Long.valueOf(convention.getId());
            convention__resolvedKey = convention_id;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<BlockHaveUserGroup> getHaveUserGroup() {
        // Queried once by this block's id and cached until reset. Edits to the returned list are
        // not persisted.
        if (haveUserGroup == null) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BlockHaveUserGroupDao targetDao = daoSession.getBlockHaveUserGroupDao();
            List<BlockHaveUserGroup> haveUserGroupNew = targetDao
                    ._queryBlock_HaveUserGroup(id);
            synchronized (this) {
                // Checked again under the lock so only the first loaded list is cached.
                if (haveUserGroup == null) {
                    haveUserGroup = haveUserGroupNew;
                }
            }
        }
        return haveUserGroup;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHaveUserGroup() {
        haveUserGroup = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<BlockHaveBlockCategory> getHaveBlockCategory() {
        // When detached, a fresh empty list is returned each time and nothing is cached. After the
        // entity is attached, the next call queries the database. Items added to that empty list
        // are lost.
        if (haveBlockCategory == null) {
            final DaoSession daoSession = this.daoSession;
            if (myDao == null) {
                // a block made in memory (an own appointment in the planner list) has no categories
                return new java.util.ArrayList<>();
            }
            BlockHaveBlockCategoryDao targetDao = daoSession
                    .getBlockHaveBlockCategoryDao();
            List<BlockHaveBlockCategory> haveBlockCategoryNew = targetDao
                    ._queryBlock_HaveBlockCategory(id);
            synchronized (this) {
                // Checked again under the lock so only the first loaded list is cached.
                if (haveBlockCategory == null) {
                    haveBlockCategory = haveBlockCategoryNew;
                }
            }
        }
        return haveBlockCategory;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHaveBlockCategory() {
        // The next getHaveBlockCategory call queries the database again, or returns an empty list
        // if the entity is detached.
        haveBlockCategory = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Unlike getHaveBlockCategory, delete, update and refresh throw DaoException when the
        // entity is detached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
}
