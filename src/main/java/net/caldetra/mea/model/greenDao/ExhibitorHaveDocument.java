package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * One link row tying an exhibitor to a document within a convention. All three ids are nullable
 * and are kept apart from the cached target objects below.
 */
public class ExhibitorHaveDocument {

    private Long id;

    private Long Exhibitor_id;

    private Long Document_id;

    private Long convention_id;

    /**
     * Both stay null until the entity is attached. Every call to delete, update, refresh or a lazy
     * getter needs myDao to be non-null.
     */
    private transient ExhibitorHaveDocumentDao myDao;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;

    private Exhibitor Exhibitor;

    /**
     * This is the foreign key that the cached Exhibitor was loaded for. The cache is stale
     * whenever it differs from Exhibitor_id.
     */
    private transient Long Exhibitor__resolvedKey;

    private Document Document;

    private transient Long Document__resolvedKey;

    private Convention convention;

    private transient Long convention__resolvedKey;

    public ExhibitorHaveDocument() {

    }

    public ExhibitorHaveDocument(Long id) {
        this.id = id;
    }

    public ExhibitorHaveDocument(Long id, Long Exhibitor_id, Long Document_id, Long convention_id) {

        this.id = id;
        this.Exhibitor_id = Exhibitor_id;
        this.Document_id = Document_id;
        this.convention_id = convention_id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session detaches the entity, because myDao is then cleared as well.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getExhibitorHaveDocumentDao() : null;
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

    public Long getDocument_id() {
        return this.Document_id;
    }

    public void setDocument_id(Long Document_id) {
        this.Document_id = Document_id;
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
        // The key is read once, so the object and the key stored below describe the same lookup
        // even if Exhibitor_id changes during the load. A null Exhibitor_id leaves the resolved
        // key null, so each call reloads and needs an attached session.
        Long __key = this.Exhibitor_id;
        if (Exhibitor__resolvedKey == null || !Exhibitor__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ExhibitorDao targetDao = daoSession.getExhibitorDao();
            Exhibitor ExhibitorNew = targetDao.load(__key);
            // Only the pair assignment is locked. The database load above runs unlocked, and a
            // racing call may load twice, but it can never store a mismatched object and key.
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
            // A target that has not been inserted yet has a null id, so this clears Exhibitor_id
            // rather than keeping the old value.
            Exhibitor_id = Exhibitor == null ? null : Exhibitor.getId();
            Exhibitor__resolvedKey = Exhibitor_id;
        }
    }

    /**
     * To-one relationship, resolved on first access (and after reset).
     * Changes to to-one relations are not persisted, make changes to the target entity.
     */
    public Document getDocument() {
        Long __key = this.Document_id;
        if (Document__resolvedKey == null || !Document__resolvedKey.equals(__key)) {
            __throwIfDetached();
            DocumentDao targetDao = daoSession.getDocumentDao();
            Document DocumentNew = targetDao.load(__key);
            synchronized (this) {
                Document = DocumentNew;
            	Document__resolvedKey = __key;
            }
        }
        return Document;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDocument(Document Document) {
        synchronized (this) {
            this.Document = Document;
            // Same rule as setExhibitor: the id is taken from the target, and passing null clears
            // both the object and the key.
            Document_id = Document == null ? null : Document.getId();
            Document__resolvedKey = Document_id;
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
        // This throws DaoException before touching the database when the entity was never loaded
        // through or attached to a session.
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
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
