/*
 * Entity for a context hint row, holding timing fields, display fields, a region id and an
 * optional convention link, with relation getters that load linked data through the DaoSession
 * given to __setDaoSession. The to-one convention is cached together with the key it was loaded
 * for and reloaded when convention_id changes; the to-many haveUserGroup list is loaded once by
 * this hint's id and kept until resetHaveUserGroup clears it. The relation getters (on a load) and
 * delete, update and refresh need an attached session and throw DaoException otherwise.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

public class ContextHint implements Id{

    /**
     * Primitive long, so a hint created without an id carries 0 rather than null.
     */
    private long id;
    private Long start;
    private Long end;
    private Long last_access_ts;
    private Integer cooldown;
    private String target;
    private String teaser;
    private Boolean sticky;
    private Boolean exit;
    private long regionID;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContextHintDao myDao;

    private Convention convention;
    /**
     * Records which convention_id the cached convention belongs to; while it is null the getter
     * queries again on every call.
     */
    private transient Long convention__resolvedKey;

    /**
     * Null means not yet loaded for this instance.
     */
    private List<ContextHintHaveUserGroup> haveUserGroup;


    public ContextHint() {
    }

    public ContextHint(long id) {
        this.id = id;
    }

    public ContextHint(long id, Long start, Long end, Long last_access_ts, Integer cooldown, String target, String teaser, Boolean sticky, Boolean exit, long regionID, Long convention_id) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.last_access_ts = last_access_ts;
        this.cooldown = cooldown;
        this.target = target;
        this.teaser = teaser;
        this.sticky = sticky;
        this.exit = exit;
        this.regionID = regionID;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which __throwIfDetached treats as detached.
        myDao = daoSession != null ? daoSession.getContextHintDao() : null;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public Long getLast_access_ts() {
        return last_access_ts;
    }

    public void setLast_access_ts(Long last_access_ts) {
        this.last_access_ts = last_access_ts;
    }

    public Integer getCooldown() {
        return cooldown;
    }

    public void setCooldown(Integer cooldown) {
        this.cooldown = cooldown;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTeaser() {
        return teaser;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public Boolean getSticky() {
        return sticky;
    }

    public void setSticky(Boolean sticky) {
        this.sticky = sticky;
    }

    public Boolean getExit() {
        return exit;
    }

    public void setExit(Boolean exit) {
        this.exit = exit;
    }

    public long getRegionID() {
        return regionID;
    }

    public void setRegionID(long regionID) {
        this.regionID = regionID;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // A changed key forces a reload: if convention_id goes from 3 to 4, the next call loads
        // convention 4 and stores 4 as the resolved key.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // The load runs outside the lock; the pair of assignments is locked so the cached
            // object and its key are updated together.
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
            // Keeps convention_id in step with the assigned object and marks it resolved, so
            // getConvention returns it without a query; passing null clears the id.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ContextHintHaveUserGroup> getHaveUserGroup() {
        if (haveUserGroup == null) {
            __throwIfDetached();
            ContextHintHaveUserGroupDao targetDao = daoSession.getContextHintHaveUserGroupDao();
            // Queries the join entities by this hint's id outside the lock; the inner null check
            // lets the first stored list win, so concurrent callers end up sharing one list.
            List<ContextHintHaveUserGroup> haveUserGroupNew = targetDao._queryContextHint_HaveUserGroup(id);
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
        // The next getHaveUserGroup call runs the query again and picks up rows changed since the
        // last load.
        haveUserGroup = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Each of these helpers checks attachment first, so a detached entity fails with
        // DaoException instead of a null dereference.
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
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
