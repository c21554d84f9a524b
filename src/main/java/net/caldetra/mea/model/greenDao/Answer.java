/*
 * Stored answer row as a greenDAO entity, linked to its question by id and optionally to a
 * Convention. Once __setDaoSession attaches a session, getConvention loads the convention lazily
 * and caches it against the key it used, and delete, update and refresh pass straight to the
 * AnswerDao. Calling any of those on a detached entity throws DaoException.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

public class Answer {
    private long id;
    private String name;
    private boolean required;
    private long questionId;
    /**
     * A nullable foreign key. convention__resolvedKey records which key the cached convention
     * field was loaded for.
     */
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AnswerDao myDao;

    private Convention convention;
    private transient Long convention__resolvedKey;

    public Answer(long id, String name, boolean required, long questionId,
            Long convention_id) {
        this.id = id;
        this.name = name;
        this.required = required;
        this.questionId = questionId;
        this.convention_id = convention_id;
    }

    public Answer(long id) {
        this.id = id;
    }

    public Answer() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, so every DAO-backed method throws.
        myDao = daoSession != null ? daoSession.getAnswerDao() : null;
    }
    public long getId() {
        return this.id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public boolean getRequired() {
        return this.required;
    }
    public void setRequired(boolean required) {
        this.required = required;
    }
    public long getQuestionId() {
        return this.questionId;
    }
    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }
    public Long getConvention_id() {
        return this.convention_id;
    }
    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Convention getConvention() {
        Long __key = this.convention_id;
        // Reloads only when no key has been resolved yet or the foreign key has changed since, so
        // switching from key 5 to 7 loads 7 on the next call. A null key never counts as resolved,
        // so each call goes back to the DAO.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            // Attachment is judged by myDao, while the session supplies the target DAO.
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // The object and its key are assigned together under the lock, so another thread never
            // sees a convention paired with a different key.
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
            // Derives the foreign key from the given object, so the key and the cache stay in
            // step. Null clears both.
            convention_id = convention == null ? null : Long.valueOf(convention.getId());
            convention__resolvedKey = convention_id;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Needs an attached entity, and the same rule holds for update and refresh.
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
