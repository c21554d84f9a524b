package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

public class SponsorCategory implements Id {

    private long id;
    private String categoryName;
    private Long categoryPosition;
    private String display;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SponsorCategoryDao myDao;

    private Convention convention;
    private transient Long convention__resolvedKey;

    /**
     * Null means not loaded yet. resetSponsorList puts it back to null to force a fresh query.
     */
    private List<Sponsor> sponsorList;

    public SponsorCategory() {
    }

    public SponsorCategory(long id) {
        this.id = id;
    }

    public SponsorCategory(long id, String categoryName, Long categoryPosition, String display, Long convention_id) {
        this.id = id;
        this.categoryName = categoryName;
        this.categoryPosition = categoryPosition;
        this.display = display;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, so getConvention, getSponsorList and the active
        // methods throw.
        myDao = daoSession != null ? daoSession.getSponsorCategoryDao() : null;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Long getCategoryPosition() {
        return categoryPosition;
    }

    public void setCategoryPosition(Long categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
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
        // A null convention_id never counts as resolved and is looked up again on every call.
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
    public List<Sponsor> getSponsorList() {
        if (sponsorList == null) {
            // Even a list that was never loaded needs an attached entity; a detached one throws
            // here.
            __throwIfDetached();
            SponsorDao targetDao = daoSession.getSponsorDao();
            // Queries by this category's own id. An unsaved category made with new has id 0.
            List<Sponsor> sponsorListNew = targetDao._querySponsorCategory_SponsorList(id);
            synchronized (this) {
                // Checked again under the lock: if another thread stored a list first, that one is
                // kept and this result is dropped.
                if(sponsorList == null) {
                    sponsorList = sponsorListNew;
                }
            }
        }
        return sponsorList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSponsorList() {
        // Edits to the returned list are never written back; reset and re-read after changing
        // Sponsor rows.
        sponsorList = null;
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

}
