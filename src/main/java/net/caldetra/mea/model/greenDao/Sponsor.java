/*
 * Holds one sponsor row: a title, link, picture, sort value and the ids of its sponsor category
 * and convention. Each of the two links is kept as a raw id that the DAO reads and writes, plus a
 * lazily loaded object fetched through the DaoSession that the DAO attaches with __setDaoSession.
 * The lazy getters and delete, update and refresh throw a DaoException while no session is
 * attached. A getter reloads only when the raw id differs from the key it last resolved, and each
 * setter updates the object, the id and the resolved key together.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

/**
 * Implements Id through getId, which returns the primitive id.
 */
public class Sponsor implements Id {

    /**
     * Primitive, so an entity never given an id holds 0 rather than null.
     */
    private long id;
    private String title;
    private String link;
    /**
     * Primitive like id, so an unset sort value is 0.
     */
    private long sort;
    private String pic;
    /**
     * Nullable, unlike id, so a sponsor may carry no category id.
     */
    private Long SponsorCategory_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SponsorDao myDao;

    private SponsorCategory sponsorCategory;
    /**
     * Category id last resolved by getSponsorCategory; a mismatch with SponsorCategory_id triggers
     * a reload.
     */
    private transient Long sponsorCategory__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;


    public Sponsor() {
    }

    public Sponsor(long id) {
        this.id = id;
    }

    public Sponsor(long id, String title, String link, long sort, String pic, Long SponsorCategory_id, Long convention_id) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.sort = sort;
        this.pic = pic;
        this.SponsorCategory_id = SponsorCategory_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity.
        myDao = daoSession != null ? daoSession.getSponsorDao() : null;
    }

    /**
     * Overrides the Id interface method, so callers working through Id get the primitive id.
     */
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Long getSponsorCategory_id() {
        return SponsorCategory_id;
    }

    public void setSponsorCategory_id(Long SponsorCategory_id) {
        this.SponsorCategory_id = SponsorCategory_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public SponsorCategory getSponsorCategory() {
        Long __key = this.SponsorCategory_id;
        // Reload when nothing was resolved yet or the id changed, e.g. resolved 3 while
        // SponsorCategory_id is now 4. A null id leaves the resolved key null, so each call goes
        // back through the DAO.
        if (sponsorCategory__resolvedKey == null || !sponsorCategory__resolvedKey.equals(__key)) {
            __throwIfDetached();
            SponsorCategoryDao targetDao = daoSession.getSponsorCategoryDao();
            SponsorCategory sponsorCategoryNew = targetDao.load(__key);
            // The object and its key are written together under the same lock that
            // setSponsorCategory takes.
            synchronized (this) {
                sponsorCategory = sponsorCategoryNew;
            	sponsorCategory__resolvedKey = __key;
            }
        }
        return sponsorCategory;
    }

    public void setSponsorCategory(SponsorCategory sponsorCategory) {
        synchronized (this) {
            this.sponsorCategory = sponsorCategory;
            // SponsorCategory.getId returns a primitive long that is boxed here; a null category
            // clears the id.
            SponsorCategory_id = sponsorCategory == null ? null : sponsorCategory.getId();
            sponsorCategory__resolvedKey = SponsorCategory_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Same staleness check as getSponsorCategory, this time against convention_id.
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
            // Keeps convention_id and the resolved key in step with the object, so while the id is
            // non-null the next getConvention returns it without loading.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Fails with a DaoException before touching myDao when no session is attached.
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

    /**
     * Only myDao is checked; __setDaoSession sets it in the same call as daoSession.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
