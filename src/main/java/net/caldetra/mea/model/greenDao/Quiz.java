/*
 * Holds one row of the quiz table as a greenDAO entity. Plain fields mirror the columns, and
 * QuizDao hands in a session after loading, which enables the lazy relations and the delete,
 * update and refresh shortcuts. getConvention loads the linked Convention on demand and caches it
 * against the convention_id it was loaded for. getHaveUserGroup queries the linked
 * QuizHaveUserGroup rows once and keeps that list until resetHaveUserGroup clears it. Each method
 * that must reach the database first checks for a session and throws DaoException if the entity
 * has none.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "quiz".
 */
public class Quiz implements Id {

    /**
     * Primitive key, so it is 0 until set. QuizDao binds it on every write and copies the SQLite
     * row id back into it after an insert.
     */
    private long id;
    private String name;
    private String desciption;
    private Integer position;
    private Integer timer;
    private String image;
    private Integer visibility;
    private Integer questionCounter;
    private Integer questionGamificationPoints;
    private String userdata;
    private Boolean finished;
    /**
     * Foreign key column value. getConvention compares it with convention__resolvedKey to decide
     * whether the cached Convention is still current.
     */
    private Long convention_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient QuizDao myDao;

    private Convention convention;
    /**
     * Records the convention_id for which convention was last loaded or set. While it is null,
     * getConvention treats the cache as empty.
     */
    private transient Long convention__resolvedKey;

    /**
     * Null means not loaded yet. getHaveUserGroup fills it on first access, and resetHaveUserGroup
     * sets it back to null.
     */
    private List<QuizHaveUserGroup> haveUserGroup;

    public Quiz() {
    }

    public Quiz(long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the column order that QuizDao.readEntity reads, so the two must
     * change together.
     */
    public Quiz(long id, String name, String desciption, Integer position, Integer timer, String image, Integer visibility, Integer questionCounter, Integer questionGamificationPoints, String userdata, Boolean finished, Long convention_id) {
        this.id = id;
        this.name = name;
        this.desciption = desciption;
        this.position = position;
        this.timer = timer;
        this.image = image;
        this.visibility = visibility;
        this.questionCounter = questionCounter;
        this.questionGamificationPoints = questionGamificationPoints;
        this.userdata = userdata;
        this.finished = finished;
        this.convention_id = convention_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes __throwIfDetached reject later database
        // calls.
        myDao = daoSession != null ? daoSession.getQuizDao() : null;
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

    public String getDesciption() {
        return desciption;
    }

    public void setDesciption(String desciption) {
        this.desciption = desciption;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getTimer() {
        return timer;
    }

    public void setTimer(Integer timer) {
        this.timer = timer;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getVisibility() {
        return visibility;
    }

    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }

    public Integer getQuestionCounter() {
        return questionCounter;
    }

    public void setQuestionCounter(Integer questionCounter) {
        this.questionCounter = questionCounter;
    }

    public Integer getQuestionGamificationPoints() {
        return questionGamificationPoints;
    }

    public void setQuestionGamificationPoints(Integer questionGamificationPoints) {
        this.questionGamificationPoints = questionGamificationPoints;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public Boolean getFinished() {
        return finished;
    }

    public void setFinished(Boolean finished) {
        this.finished = finished;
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
        // Reloads when nothing has been resolved yet or when convention_id has changed since then.
        // Example: the cache was loaded for key 5 and setConvention_id(7) is called, so 5 does not
        // equal 7 and the next call loads convention 7. If convention_id is null, the resolved key
        // stays null, so every call repeats the lookup.
        if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ConventionDao targetDao = daoSession.getConventionDao();
            Convention conventionNew = targetDao.load(__key);
            // The load runs outside the lock, and only the pair of assignments is guarded. This
            // keeps convention and its resolved key consistent with each other for other threads.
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
            // Keeps the foreign key in step with the object, and marking it resolved stops
            // getConvention from querying again. Passing null clears both the object and the key.
            convention_id = convention == null ? null : convention.getId();
            convention__resolvedKey = convention_id;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<QuizHaveUserGroup> getHaveUserGroup() {
        // The query runs only while the list is unset. The later check inside the lock keeps the
        // first stored list if two threads load at the same time.
        if (haveUserGroup == null) {
            __throwIfDetached();
            QuizHaveUserGroupDao targetDao = daoSession.getQuizHaveUserGroupDao();
            List<QuizHaveUserGroup> haveUserGroupNew = targetDao._queryQuiz_HaveUserGroup(id);
            synchronized (this) {
                if (haveUserGroup == null) {
                    haveUserGroup = haveUserGroupNew;
                }
            }
        }
        return haveUserGroup;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHaveUserGroup() {
        // Only drops the cached list. The next getHaveUserGroup call queries the database again.
        haveUserGroup = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Requires a session; without one, DaoException is thrown before the DAO is touched.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /** Throws if the entity is detached from a DAO context. */
    private void __throwIfDetached() {
        // The check uses myDao, which __setDaoSession sets together with daoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }
}
