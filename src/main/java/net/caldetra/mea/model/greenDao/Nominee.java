/*
 * Holds one nominee: a primitive long id, name, description and url, plus nullable foreign keys to
 * a nominee category and a convention. Once a DaoSession is attached, the category and convention
 * getters load their target on demand and cache it together with the key it was loaded for,
 * loading again when the foreign key changes. The setters change object, key and cached key
 * together. delete, update and refresh pass this entity to the session's NomineeDao and throw
 * DaoException while no session is attached.
 */
package net.caldetra.mea.model.greenDao;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

public class Nominee implements Id {

    /**
     * Primitive, so it can never be null; the no-argument constructor leaves it 0.
     */
    private long id;
    private String name;
    private String description;
    private String url;
    /**
     * Nullable; null means no category is linked.
     */
    private Long NomineeCategory_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NomineeDao myDao;

    private NomineeCategory nomineeCategory;
    /**
     * Remembers which key the cached category was loaded for; null forces the next get to go to
     * the DAO.
     */
    private transient Long nomineeCategory__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;

    public Nominee() {
    }

    public Nominee(long id) {
        this.id = id;
    }

    public Nominee(long id, String name, String description, String url, Long NomineeCategory_id, Long convention_id) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.url = url;
        this.NomineeCategory_id = NomineeCategory_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so the active operations below then throw.
        myDao = daoSession != null ? daoSession.getNomineeDao() : null;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getNomineeCategory_id() {
        return NomineeCategory_id;
    }

    public void setNomineeCategory_id(Long NomineeCategory_id) {
        this.NomineeCategory_id = NomineeCategory_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public NomineeCategory getNomineeCategory() {
        Long __key = NomineeCategory_id;
        // Example: loaded for key 3, then setNomineeCategory_id(5) makes the keys differ, so the
        // next call loads key 5.
        if (nomineeCategory__resolvedKey == null || !nomineeCategory__resolvedKey.equals(__key)) {
            __throwIfDetached();
            NomineeCategoryDao targetDao = daoSession.getNomineeCategoryDao();
            NomineeCategory nomineeCategoryNew = targetDao.load(__key);
            // The load runs outside the lock and only the assignment is locked, so two threads may
            // both load and the later write stays.
            synchronized (this) {
                nomineeCategory = nomineeCategoryNew;
            	nomineeCategory__resolvedKey = __key;
            }
        }
        return nomineeCategory;
    }

    public void setNomineeCategory(NomineeCategory nomineeCategory) {
        synchronized (this) {
            this.nomineeCategory = nomineeCategory;
            // Passing null clears both keys, so the next get goes back to the DAO.
            NomineeCategory_id = nomineeCategory == null ? null : nomineeCategory.getId();
            nomineeCategory__resolvedKey = NomineeCategory_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = convention_id;
        // Same resolve-on-key-change logic as getNomineeCategory, using convention_id.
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
            // Keeps convention_id and the cached key equal, so the next get returns this object
            // without a query.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        __throwIfDetached();
        // Throws DaoException instead of reaching myDao when no session is attached.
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
     * Every active operation and relation load checks this first, because myDao is only set by
     * __setDaoSession.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
