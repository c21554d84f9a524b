package net.caldetra.mea.model.greenDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "person".
 */
public class Person {

    /**
     * ID is the key every to-many query below filters on, and the value link rows store in their
     * person_id column.
     */
    private String ID;
    private String Title;
    private String Firstname;
    private String Lastname;
    private String ComperatorFirstname;
    private String ComperatorLastname;
    private String FotoPath;
    private String ThumbnailPath;
    private String Email;
    private String Company;
    private String CompanyPosition;
    private String Desc;
    private String City;
    private String Deleted;
    private Boolean Favorite;
    private Boolean needSync;
    private Long PersonUnixTS;
    private Long SetupCompleteUnixTS;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PersonDao myDao;

    /**
     * Each relation list is null until first read; null means "not loaded yet", and the reset
     * methods put it back to null.
     */
    private List<Chat> chatList;
    private List<PersonHasTags> hasTags;
    private List<EventsHaveSpeakers> eventsHaveSpeakersList;
    private List<PersonHasGroups> haveGroups;
    private List<ConventionProfile> conventionProfileList;

    public Person() {
    }

    public Person(String ID) {
        this.ID = ID;
    }

    public Person(String ID, String Title, String Firstname, String Lastname, String ComperatorFirstname, String ComperatorLastname, String FotoPath, String ThumbnailPath, String Email, String Company, String CompanyPosition, String Desc, String City, String Deleted, Boolean Favorite, Boolean needSync, Long PersonUnixTS, Long SetupCompleteUnixTS) {
        this.ID = ID;
        this.Title = Title;
        this.Firstname = Firstname;
        this.Lastname = Lastname;
        this.ComperatorFirstname = ComperatorFirstname;
        this.ComperatorLastname = ComperatorLastname;
        this.FotoPath = FotoPath;
        this.ThumbnailPath = ThumbnailPath;
        this.Email = Email;
        this.Company = Company;
        this.CompanyPosition = CompanyPosition;
        this.Desc = Desc;
        this.City = City;
        this.Deleted = Deleted;
        this.Favorite = Favorite;
        this.needSync = needSync;
        this.PersonUnixTS = PersonUnixTS;
        this.SetupCompleteUnixTS = SetupCompleteUnixTS;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity. myDao becomes null, so delete, update, refresh and any
        // relation list not yet loaded throw DaoException.
        myDao = daoSession != null ? daoSession.getPersonDao() : null;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getFirstname() {
        return Firstname;
    }

    public void setFirstname(String Firstname) {
        this.Firstname = Firstname;
    }

    public String getLastname() {
        return Lastname;
    }

    public void setLastname(String Lastname) {
        this.Lastname = Lastname;
    }

    public String getComperatorFirstname() {
        return ComperatorFirstname;
    }

    public void setComperatorFirstname(String ComperatorFirstname) {
        this.ComperatorFirstname = ComperatorFirstname;
    }

    public String getComperatorLastname() {
        return ComperatorLastname;
    }

    public void setComperatorLastname(String ComperatorLastname) {
        this.ComperatorLastname = ComperatorLastname;
    }

    public String getFotoPath() {
        return FotoPath;
    }

    public void setFotoPath(String FotoPath) {
        this.FotoPath = FotoPath;
    }

    public String getThumbnailPath() {
        return ThumbnailPath;
    }

    public void setThumbnailPath(String ThumbnailPath) {
        this.ThumbnailPath = ThumbnailPath;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String Company) {
        this.Company = Company;
    }

    public String getCompanyPosition() {
        return CompanyPosition;
    }

    public void setCompanyPosition(String CompanyPosition) {
        this.CompanyPosition = CompanyPosition;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String Desc) {
        this.Desc = Desc;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getDeleted() {
        return Deleted;
    }

    public void setDeleted(String Deleted) {
        this.Deleted = Deleted;
    }

    public Boolean getFavorite() {
        return Favorite;
    }

    public void setFavorite(Boolean Favorite) {
        this.Favorite = Favorite;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
    }

    public Long getPersonUnixTS() {
        return PersonUnixTS;
    }

    public void setPersonUnixTS(Long PersonUnixTS) {
        this.PersonUnixTS = PersonUnixTS;
    }

    public Long getSetupCompleteUnixTS() {
        return SetupCompleteUnixTS;
    }

    public void setSetupCompleteUnixTS(Long SetupCompleteUnixTS) {
        this.SetupCompleteUnixTS = SetupCompleteUnixTS;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Chat> getChatList() {
        // The check is repeated inside the lock, and the query runs outside it. Two threads can
        // both query, but only the first result is stored, and both callers return that stored
        // list.
        if (chatList == null) {
            // This runs only while the list is unloaded, so a list loaded before detaching is
            // still returned afterwards.
            __throwIfDetached();
            ChatDao targetDao = daoSession.getChatDao();
            // The query uses the ID at load time. Changing ID later does not refresh the cached
            // list until resetChatList is called.
            List<Chat> chatListNew = targetDao._queryPerson_ChatList(ID);
            synchronized (this) {
                if(chatList == null) {
                    chatList = chatListNew;
                }
            }
        }
        return chatList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetChatList() {
        // This is synchronized so a reset cannot interleave with the store inside getChatList.
        chatList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<PersonHasTags> getHasTags() {
        // Same lazy load as getChatList: link rows are selected by this ID, and only the first
        // stored result is kept.
        if (hasTags == null) {
            __throwIfDetached();
            PersonHasTagsDao targetDao = daoSession.getPersonHasTagsDao();
            List<PersonHasTags> hasTagsNew = targetDao._queryPerson_HasTags(ID);
            synchronized (this) {
                if(hasTags == null) {
                    hasTags = hasTagsNew;
                }
            }
        }
        return hasTags;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHasTags() {
        hasTags = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<EventsHaveSpeakers> getEventsHaveSpeakersList() {
        // Same lazy load as getChatList, using the EventsHaveSpeakers DAO.
        if (eventsHaveSpeakersList == null) {
            __throwIfDetached();
            EventsHaveSpeakersDao targetDao = daoSession.getEventsHaveSpeakersDao();
            List<EventsHaveSpeakers> eventsHaveSpeakersListNew = targetDao._queryPerson_EventsHaveSpeakersList(ID);
            synchronized (this) {
                if(eventsHaveSpeakersList == null) {
                    eventsHaveSpeakersList = eventsHaveSpeakersListNew;
                }
            }
        }
        return eventsHaveSpeakersList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventsHaveSpeakersList() {
        eventsHaveSpeakersList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<PersonHasGroups> getHaveGroups() {
        // Same lazy load as getChatList. The rows come from person_has_groups where PERSON_ID
        // equals this ID.
        if (haveGroups == null) {
            __throwIfDetached();
            PersonHasGroupsDao targetDao = daoSession.getPersonHasGroupsDao();
            List<PersonHasGroups> haveGroupsNew = targetDao._queryPerson_HaveGroups(ID);
            synchronized (this) {
                if(haveGroups == null) {
                    haveGroups = haveGroupsNew;
                }
            }
        }
        return haveGroups;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHaveGroups() {
        haveGroups = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ConventionProfile> getConventionProfileList() {
        // Same lazy load as getChatList, using the ConventionProfile DAO.
        if (conventionProfileList == null) {
            __throwIfDetached();
            ConventionProfileDao targetDao = daoSession.getConventionProfileDao();
            List<ConventionProfile> conventionProfileListNew = targetDao._queryPerson_ConventionProfileList(ID);
            synchronized (this) {
                if(conventionProfileList == null) {
                    conventionProfileList = conventionProfileListNew;
                }
            }
        }
        return conventionProfileList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetConventionProfileList() {
        conventionProfileList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // The check throws DaoException on a detached entity before myDao is used.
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

    /**
     * An entity is detached when __setDaoSession was never called or was called with null.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
