package net.caldetra.mea.model.greenDao;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "person_has_groups".
 */
public class PersonHasGroups {

    /**
     * Both columns may be null. The table has no primary key, so rows are identified only by these
     * values.
     */
    private String person_id;
    private Long group_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PersonHasGroupsDao myDao;

    private Person person;
    /**
     * This remembers which person_id the cached person was loaded for; null means not resolved.
     */
    private transient String person__resolvedKey;

    private UserGroup group;
    private transient Long group__resolvedKey;

    public PersonHasGroups() {
    }

    public PersonHasGroups(String person_id, Long group_id) {
        this.person_id = person_id;
        this.group_id = group_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPersonHasGroupsDao() : null;
    }

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public Long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Long group_id) {
        this.group_id = group_id;
    }

    /** To-one relationship, resolved on first access. */
    public Person getPerson() {
        String __key = this.person_id;
        // A person_id that differs from the one last resolved causes a new load, even if a person
        // is already cached.
        if (person__resolvedKey == null || person__resolvedKey != __key) {
            __throwIfDetached();
            PersonDao targetDao = daoSession.getPersonDao();
            // The result is null when no person row matches the key.
            Person personNew = targetDao.load(__key);
            synchronized (this) {
                person = personNew;
            	person__resolvedKey = __key;
            }
        }
        return person;
    }

    public void setPerson(Person person) {
        synchronized (this) {
            this.person = person;
            // The id and the resolved key are kept in step, so the next getPerson returns this
            // object without a query. Passing null clears person_id.
            person_id = person == null ? null : person.getID();
            person__resolvedKey = person_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserGroup getGroup() {
        Long __key = this.group_id;
        // When group_id is null, the resolved key stays null, so every call queries the DAO again.
        if (group__resolvedKey == null || !group__resolvedKey.equals(__key)) {
            __throwIfDetached();
            UserGroupDao targetDao = daoSession.getUserGroupDao();
            UserGroup groupNew = targetDao.load(__key);
            synchronized (this) {
                group = groupNew;
            	group__resolvedKey = __key;
            }
        }
        return group;
    }

    public void setGroup(UserGroup group) {
        synchronized (this) {
            this.group = group;
            // The link column is taken from the group object, so setting a group also rewrites
            // group_id.
            group_id = group == null ? null : group.getId();
            group__resolvedKey = group_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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
