/*
 * Holds one row of the Quiz_have_UserGroup table, which links a quiz, a user group and a
 * convention by their ids. Each link is stored twice: as a raw id field that the DAO reads and
 * writes, and as a cached object that the getters load lazily through the DaoSession. The DAO
 * attaches the session through __setDaoSession, and until then the lazy getters and delete, update
 * and refresh throw a DaoException. A getter reloads only when the raw id no longer matches the
 * key it last resolved, and a setter updates the object, the id and the resolved key together.
 */
package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "Quiz_have_UserGroup".
 */
public class QuizHaveUserGroup {

    /**
     * Primary key, null until the row is inserted; after insert the DAO writes the generated row
     * id back through setId.
     */
    private Long id;
    private Long Quiz_id;
    private Long UserGroup_id;
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient QuizHaveUserGroupDao myDao;

    private Quiz Quiz;
    /**
     * Id that Quiz was last loaded for; getQuiz compares it with Quiz_id to decide whether the
     * cached object is stale, and it is transient so it is not serialized with the entity.
     */
    private transient Long Quiz__resolvedKey;

    private UserGroup UserGroup;
    private transient Long UserGroup__resolvedKey;

    private Convention convention;
    private transient Long convention__resolvedKey;


    public QuizHaveUserGroup() {
    }

    public QuizHaveUserGroup(Long id) {
        this.id = id;
    }

    public QuizHaveUserGroup(Long id, Long Quiz_id, Long UserGroup_id, Long convention_id) {
        this.id = id;
        this.Quiz_id = Quiz_id;
        this.UserGroup_id = UserGroup_id;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity and makes the next lazy load
        // or persistence call fail in __throwIfDetached.
        myDao = daoSession != null ? daoSession.getQuizHaveUserGroupDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getQuiz_id() {
        return Quiz_id;
    }

    public void setQuiz_id(Long Quiz_id) {
        this.Quiz_id = Quiz_id;
    }

    public Long getUserGroup_id() {
        return UserGroup_id;
    }

    public void setUserGroup_id(Long UserGroup_id) {
        this.UserGroup_id = UserGroup_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

    /** To-one relationship, resolved on first access. */
    public Quiz getQuiz() {
        Long __key = this.Quiz_id;
        // Reload when nothing has been resolved yet or Quiz_id changed since, e.g. resolved key 5
        // while Quiz_id is now 7. When Quiz_id is null the resolved key stays null, so every call
        // goes back through the DAO.
        if (Quiz__resolvedKey == null || !Quiz__resolvedKey.equals(__key)) {
            __throwIfDetached();
            QuizDao targetDao = daoSession.getQuizDao();
            Quiz QuizNew = targetDao.load(__key);
            // The load itself runs outside the lock; only the object and its key are assigned
            // together, under the same lock that setQuiz takes.
            synchronized (this) {
                Quiz = QuizNew;
            	Quiz__resolvedKey = __key;
            }
        }
        return Quiz;
    }

    public void setQuiz(Quiz Quiz) {
        synchronized (this) {
            this.Quiz = Quiz;
            // Keeps the raw id in step with the object, so update() persists the new id, and for a
            // non-null quiz the next getQuiz returns this instance without loading.
            Quiz_id = Quiz == null ? null : Quiz.getId();
            Quiz__resolvedKey = Quiz_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserGroup getUserGroup() {
        Long __key = this.UserGroup_id;
        if (UserGroup__resolvedKey == null || !UserGroup__resolvedKey.equals(__key)) {
            __throwIfDetached();
            UserGroupDao targetDao = daoSession.getUserGroupDao();
            UserGroup UserGroupNew = targetDao.load(__key);
            synchronized (this) {
                UserGroup = UserGroupNew;
            	UserGroup__resolvedKey = __key;
            }
        }
        return UserGroup;
    }

    public void setUserGroup(UserGroup UserGroup) {
        synchronized (this) {
            this.UserGroup = UserGroup;
            UserGroup_id = UserGroup == null ? null : UserGroup.getId();
            UserGroup__resolvedKey = UserGroup_id;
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

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Guard first so a detached entity gets a DaoException instead of failing on the null
        // myDao.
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
     * Only myDao is checked; __setDaoSession sets it in the same call as daoSession, so a non-null
     * myDao comes with a session.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
