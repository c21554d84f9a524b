package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

/**
 * Entity for one convention, with a cached to-one link to UserGroup and many lazily loaded to-many
 * lists. Relation getters and delete, update and refresh only work once __setDaoSession has
 * attached it; otherwise they throw DaoException.
 */
public class Convention implements Id {

    /**
     * Primitive, so an instance made with the no-argument constructor has id 0 until setId is
     * called. Every to-many getter passes this value to its query at the moment the list is first
     * loaded.
     */
    private long id;
    private String name;
    private String description;
    private String feature_image;
    private String language;
    private String city;
    private String country;
    private Long join_group;
    private String visibile;
    /**
     * start, end and timezone are held as raw strings and never parsed in this class, so their
     * format is whatever the caller stores.
     */
    private String start;
    private String end;
    private String timezone;
    /**
     * Foreign key paired with the userGroup field. setUserGroup keeps the two in step.
     * setUserGroup_id changes only this key, so the next getUserGroup sees a mismatch and reloads.
     */
    private Long UserGroup_id;

    /**
     * Cached target of UserGroup_id. It is valid only while userGroup__resolvedKey equals
     * UserGroup_id.
     */
    private UserGroup userGroup;
    /**
     * The key the cached userGroup was loaded for. Null means nothing has been resolved yet, and
     * also covers a resolved null key.
     */
    private transient Long userGroup__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ConventionDao myDao;

    /**
     * Each list field is a lazy cache. Null means not yet loaded or reset. A loaded list stays
     * cached until its own reset method is called. If a query hands back null, the next getter
     * call queries again.
     */
    private List<Colors> colorsList;
    private List<PhotoAlbum> photoAlbumList;
    private List<ConventionProfile> conventionProfileList;
    private List<GoodsGroups> goodsGroupsList;
    private List<Event> eventList;
    private List<CustomEvent> customEventList;
    private List<WallOfIdea> wallOfIdeaList;
    private List<EventsHaveVotings> eventsHaveVotingsList;
    private List<Note> noteList;
    private List<Chat> chatList;
    private List<Day> dayList;
    private List<News> newsList;
    private List<NewsHaveUserGroup> newsHaveUserGroupList;
    private List<ExhibitorHaveEvent> exhibitorHaveEventList;
    private List<ExhibitorHaveDocument> exhibitorHaveDocumentList;
    private List<ExhibitorHaveGoodsGroups> exhibitorHaveGoodsGroupsList;
    private List<BlockHaveUserGroup> blockHaveUserGroupList;
    private List<BlockHaveBlockCategory> blockHaveBlockCategoryList;
    private List<Block> blockList;
    private List<BlockCategory> blockCategoryList;
    private List<Exhibitor> exhibitorList;
    private List<EventsHaveWalls> eventsHaveWallsList;
    private List<Photo> photoList;
    private List<Product> productList;
    private List<BeaconRegion> beaconRegionList;
    private List<ContextHint> contextHintList;
    private List<ContextHintHaveUserGroup> contextHintHaveUserGroupList;
    private List<PointsOfInterest> pointsOfInterestList;
    private List<ImagePOI> imagePOIList;
    private List<DashboardItems> dashboardItemsList;
    private List<DashboardItemsHaveUserGroup> dashboardItemsHaveUserGroupList;
    private List<MenuItemsHaveUserGroup> menuItemsHaveUserGroupList;
    private List<Sponsor> sponsorList;
    private List<SponsorCategory> sponsorCategoryList;
    private List<Nominee> nomineeList;
    private List<NomineeCategory> nomineeCategoryList;
    private List<Tag> tagList;
    private List<PersonHasTags> personHasTagsList;
    private List<MenuItems> menuItemsList;
    private List<Notifications> notificationsList;
    private List<NotificationsHaveUserGroup> notificationsHaveUserGroupList;
    private List<Locations> locationsList;
    private List<DocumentHaveUserGroup> documentHaveUserGroupList;
    private List<Document> documentList;
    private List<QuizHaveUserGroup> quizHaveUserGroupList;
    private List<Quiz> quizList;
    private List<Survey> surveyList;
    private List<Question> questionList;
    private List<Answer> answerList;
    private List<CustomPage> customPageList;
    private List<DefaultScheduleEntry> defaultScheduleEntryList;
    private List<LeadQuestion> leadQuestionList;
    private List<LeadQuestionOption> leadQuestionOptionList;
    private List<PhotoHavePhotoAlbum> photoHavePhotoAlbumList;

    /**
     * Leaves id at 0, all other fields null and the entity detached.
     */
    public Convention() {
    }

    /**
     * Only the key is set. Relation getters still need __setDaoSession before use.
     */
    public Convention(long id) {
        this.id = id;
    }

    /**
     * Sets the column fields but not userGroup__resolvedKey, so the first getUserGroup call always
     * loads from the DAO, even when UserGroup_id is null.
     */
    public Convention(long id, String name, String description, String feature_image, String language, String city, String country, Long join_group, String visibile, String start, String end, String timezone, Long UserGroup_id) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.feature_image = feature_image;
        this.language = language;
        this.city = city;
        this.country = country;
        this.join_group = join_group;
        this.visibile = visibile;
        this.start = start;
        this.end = end;
        this.timezone = timezone;
        this.UserGroup_id = UserGroup_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity. myDao is derived from the same session, so both fields
        // are always set or cleared together.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getConventionDao() : null;
    }

    /**
     * Returns the primitive key, so an unsaved or unset entity reports 0 rather than null.
     */
    @Override
    public long getId() {
        return id;
    }

    /**
     * Changing the id does not clear to-many lists already loaded under the old id. Call the
     * matching reset methods to query again with the new key.
     */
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

    public String getFeature_image() {
        return feature_image;
    }

    public void setFeature_image(String feature_image) {
        this.feature_image = feature_image;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Long getJoin_group() {
        return join_group;
    }

    public void setJoin_group(Long join_group) {
        this.join_group = join_group;
    }

    public String getVisibile() {
        return visibile;
    }

    public void setVisibile(String visibile) {
        this.visibile = visibile;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Long getUserGroup_id() {
        return UserGroup_id;
    }

    /**
     * Does not touch userGroup or userGroup__resolvedKey. The mismatch this leaves is what makes
     * the next getUserGroup reload.
     */
    public void setUserGroup_id(Long UserGroup_id) {
        this.UserGroup_id = UserGroup_id;
    }

    /** To-one relationship, resolved on first access. */
    public UserGroup getUserGroup() {
        // Read the key once, so the comparison, the load and the stored resolved key all use the
        // same value even if a setter runs meanwhile.
        Long __key = this.UserGroup_id;
        // Reload whenever the cached key differs from the current one. For example, resolved key 5
        // and UserGroup_id changed to 7 gives a reload. While the key stays null, the resolved key
        // also stays null, so every call goes through the load.
        if (userGroup__resolvedKey == null || !userGroup__resolvedKey.equals(__key)) {
            // Even a null key needs an attached session here, because the check above passes.
            __throwIfDetached();
            UserGroupDao targetDao = daoSession.getUserGroupDao();
            // The load runs outside the lock so a slow read does not block other synchronized
            // methods of this entity.
            UserGroup userGroupNew = targetDao.load(__key);
            // Store the entity and its key together under the lock, so setUserGroup never
            // interleaves between the two writes.
            synchronized (this) {
                userGroup = userGroupNew;
            	userGroup__resolvedKey = __key;
            }
        }
        // May be null, when the key is null or the DAO finds no row for it.
        return userGroup;
    }

    /**
     * Sets the object and the key in one step. It records them as resolved, so the next
     * getUserGroup returns this object without a load. A null argument clears the key.
     */
    public void setUserGroup(UserGroup userGroup) {
        synchronized (this) {
            this.userGroup = userGroup;
            // The key is taken from the object as it is now. A UserGroup whose id is assigned
            // later leaves this key stale.
            UserGroup_id = userGroup == null ? null : userGroup.getId();
            // Marks the new value as resolved. Without this line the next getter call would
            // replace the object passed in with a fresh load.
            userGroup__resolvedKey = UserGroup_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PhotoHavePhotoAlbum> getPhotoHavePhotoAlbumList() {
        // First check without the lock. A list that is already loaded is returned with no locking
        // at all.
        if (photoHavePhotoAlbumList == null) {
            // Throws before daoSession is used, so a detached entity gets DaoException rather than
            // a null dereference.
            __throwIfDetached();
            PhotoHavePhotoAlbumDao targetDao = daoSession.getPhotoHavePhotoAlbumDao();
            // The query runs outside the lock. Two threads may both query, and only one result is
            // kept.
            List<PhotoHavePhotoAlbum> photoHavePhotoAlbumListNew = targetDao._queryConvention_PhotoHavePhotoAlbumList(id);
            synchronized (this) {
                // Re-check under the lock, so the first thread to store a list wins and a later
                // result is discarded. Callers never see the list swapped under them.
                if(photoHavePhotoAlbumList == null) {
                    photoHavePhotoAlbumList = photoHavePhotoAlbumListNew;
                }
            }
        }
        // Returns the cached list as is. Adding or removing items here does not change stored
        // rows.
        return photoHavePhotoAlbumList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPhotoHavePhotoAlbumList() {
        photoHavePhotoAlbumList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ExhibitorHaveGoodsGroups> getExhibitorHaveGoodsGroupsList() {
        // Same lazy pattern as getPhotoHavePhotoAlbumList. Its cache is separate, so resetting
        // another list does not refresh this one.
        if (exhibitorHaveGoodsGroupsList == null) {
            __throwIfDetached();
            ExhibitorHaveGoodsGroupsDao targetDao = daoSession.getExhibitorHaveGoodsGroupsDao();
            List<ExhibitorHaveGoodsGroups> exhibitorHaveGoodsGroupsListNew = targetDao._queryConvention_ExhibitorHaveGoodsGroupsList(id);
            synchronized (this) {
                if(exhibitorHaveGoodsGroupsList == null) {
                    exhibitorHaveGoodsGroupsList = exhibitorHaveGoodsGroupsListNew;
                }
            }
        }
        return exhibitorHaveGoodsGroupsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetExhibitorHaveGoodsGroupsList() {
        exhibitorHaveGoodsGroupsList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ExhibitorHaveDocument> getExhibitorHaveDocumentList() {
        // Same lazy pattern. The query uses id as it is at first access, not when the list is
        // later read.
        if (exhibitorHaveDocumentList == null) {
            __throwIfDetached();
            ExhibitorHaveDocumentDao targetDao = daoSession.getExhibitorHaveDocumentDao();
            List<ExhibitorHaveDocument> exhibitorHaveDocumentListNew = targetDao._queryConvention_ExhibitorHaveDocumentList(id);
            synchronized (this) {
                if(exhibitorHaveDocumentList == null) {
                    exhibitorHaveDocumentList = exhibitorHaveDocumentListNew;
                }
            }
        }
        return exhibitorHaveDocumentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetExhibitorHaveDocumentList() {
        exhibitorHaveDocumentList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ExhibitorHaveEvent> getExhibitorHaveEventList() {
        // Same lazy pattern. It needs an attached session only on the first load after
        // construction or reset.
        if (exhibitorHaveEventList == null) {
            __throwIfDetached();
            ExhibitorHaveEventDao targetDao = daoSession.getExhibitorHaveEventDao();
            List<ExhibitorHaveEvent> exhibitorHaveEventListNew = targetDao._queryConvention_ExhibitorHaveEventList(id);
            synchronized (this) {
                if(exhibitorHaveEventList == null) {
                    exhibitorHaveEventList = exhibitorHaveEventListNew;
                }
            }
        }
        return exhibitorHaveEventList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetExhibitorHaveEventList() {
        exhibitorHaveEventList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<NewsHaveUserGroup> getNewsHaveUserGroupList() {
        // Same lazy pattern. The cached list is shared by every caller until
        // resetNewsHaveUserGroupList is called.
        if (newsHaveUserGroupList == null) {
            __throwIfDetached();
            NewsHaveUserGroupDao targetDao = daoSession.getNewsHaveUserGroupDao();
            List<NewsHaveUserGroup> newsHaveUserGroupListNew = targetDao._queryConvention_NewsHaveUserGroupList(id);
            synchronized (this) {
                if(newsHaveUserGroupList == null) {
                    newsHaveUserGroupList = newsHaveUserGroupListNew;
                }
            }
        }
        return newsHaveUserGroupList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNewsHaveUserGroupList() {
        newsHaveUserGroupList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BlockHaveUserGroup> getBlockHaveUserGroupList() {
        // Same lazy pattern. A concurrent first call may run the query twice, but only one list is
        // kept.
        if (blockHaveUserGroupList == null) {
            __throwIfDetached();
            BlockHaveUserGroupDao targetDao = daoSession.getBlockHaveUserGroupDao();
            List<BlockHaveUserGroup> blockHaveUserGroupListNew = targetDao._queryConvention_BlockHaveUserGroupList(id);
            synchronized (this) {
                if(blockHaveUserGroupList == null) {
                    blockHaveUserGroupList = blockHaveUserGroupListNew;
                }
            }
        }
        return blockHaveUserGroupList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBlockHaveUserGroupList() {
        blockHaveUserGroupList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BlockHaveBlockCategory> getBlockHaveBlockCategoryList() {
        // Same lazy pattern. Its own reset method is the only thing that clears this cache.
        if (blockHaveBlockCategoryList == null) {
            __throwIfDetached();
            BlockHaveBlockCategoryDao targetDao = daoSession.getBlockHaveBlockCategoryDao();
            List<BlockHaveBlockCategory> blockHaveBlockCategoryListNew = targetDao._queryConvention_BlockHaveBlockCategoryList(id);
            synchronized (this) {
                if(blockHaveBlockCategoryList == null) {
                    blockHaveBlockCategoryList = blockHaveBlockCategoryListNew;
                }
            }
        }
        return blockHaveBlockCategoryList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBlockHaveBlockCategoryList() {
        blockHaveBlockCategoryList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DashboardItemsHaveUserGroup> getDashboardItemsHaveUserGroupList() {
        // Same lazy pattern. Changing id after this list is loaded has no effect until it is
        // reset.
        if (dashboardItemsHaveUserGroupList == null) {
            __throwIfDetached();
            DashboardItemsHaveUserGroupDao targetDao = daoSession.getDashboardItemsHaveUserGroupDao();
            List<DashboardItemsHaveUserGroup> dashboardItemsHaveUserGroupListNew = targetDao._queryConvention_DashboardItemsHaveUserGroupList(id);
            synchronized (this) {
                if(dashboardItemsHaveUserGroupList == null) {
                    dashboardItemsHaveUserGroupList = dashboardItemsHaveUserGroupListNew;
                }
            }
        }
        return dashboardItemsHaveUserGroupList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDashboardItemsHaveUserGroupList() {
        dashboardItemsHaveUserGroupList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MenuItemsHaveUserGroup> getMenuItemsHaveUserGroupList() {
        // Same lazy pattern. resetMenuItemsList does not clear this list, and this reset does not
        // clear that one.
        if (menuItemsHaveUserGroupList == null) {
            __throwIfDetached();
            MenuItemsHaveUserGroupDao targetDao = daoSession.getMenuItemsHaveUserGroupDao();
            List<MenuItemsHaveUserGroup> menuItemsHaveUserGroupListNew = targetDao._queryConvention_MenuItemsHaveUserGroupList(id);
            synchronized (this) {
                if(menuItemsHaveUserGroupList == null) {
                    menuItemsHaveUserGroupList = menuItemsHaveUserGroupListNew;
                }
            }
        }
        return menuItemsHaveUserGroupList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMenuItemsHaveUserGroupList() {
        menuItemsHaveUserGroupList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ContextHintHaveUserGroup> getContextHintHaveUserGroupList() {
        // Same lazy pattern. resetContextHintList leaves this cache intact.
        if (contextHintHaveUserGroupList == null) {
            __throwIfDetached();
            ContextHintHaveUserGroupDao targetDao = daoSession.getContextHintHaveUserGroupDao();
            List<ContextHintHaveUserGroup> contextHintHaveUserGroupListNew = targetDao._queryConvention_ContextHintHaveUserGroupList(id);
            synchronized (this) {
                if(contextHintHaveUserGroupList == null) {
                    contextHintHaveUserGroupList = contextHintHaveUserGroupListNew;
                }
            }
        }
        return contextHintHaveUserGroupList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContextHintHaveUserGroupList() {
        contextHintHaveUserGroupList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<NotificationsHaveUserGroup> getNotificationsHaveUserGroupList() {
        // Same lazy pattern. resetNotificationsList leaves this cache intact.
        if (notificationsHaveUserGroupList == null) {
            __throwIfDetached();
            NotificationsHaveUserGroupDao targetDao = daoSession.getNotificationsHaveUserGroupDao();
            List<NotificationsHaveUserGroup> notificationsHaveUserGroupListNew = targetDao._queryConvention_NotificationsHaveUserGroupList(id);
            synchronized (this) {
                if(notificationsHaveUserGroupList == null) {
                    notificationsHaveUserGroupList = notificationsHaveUserGroupListNew;
                }
            }
        }
        return notificationsHaveUserGroupList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNotificationsHaveUserGroupList() {
        notificationsHaveUserGroupList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DocumentHaveUserGroup> getDocumentHaveUserGroupList() {
        // Same lazy pattern. resetDocumentList leaves this cache intact.
        if (documentHaveUserGroupList == null) {
            __throwIfDetached();
            DocumentHaveUserGroupDao targetDao = daoSession.getDocumentHaveUserGroupDao();
            List<DocumentHaveUserGroup> documentHaveUserGroupListNew = targetDao._queryConvention_DocumentHaveUserGroupList(id);
            synchronized (this) {
                if(documentHaveUserGroupList == null) {
                    documentHaveUserGroupList = documentHaveUserGroupListNew;
                }
            }
        }
        return documentHaveUserGroupList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDocumentHaveUserGroupList() {
        documentHaveUserGroupList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<QuizHaveUserGroup> getQuizHaveUserGroupList() {
        // Same lazy pattern. resetQuizList leaves this cache intact.
        if (quizHaveUserGroupList == null) {
            __throwIfDetached();
            QuizHaveUserGroupDao targetDao = daoSession.getQuizHaveUserGroupDao();
            List<QuizHaveUserGroup> quizHaveUserGroupListNew = targetDao._queryConvention_QuizHaveUserGroupList(id);
            synchronized (this) {
                if(quizHaveUserGroupList == null) {
                    quizHaveUserGroupList = quizHaveUserGroupListNew;
                }
            }
        }
        return quizHaveUserGroupList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuizHaveUserGroupList() {
        quizHaveUserGroupList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Event> getEventList() {
        // Same lazy pattern. Lists of related rows, such as the EventsHave lists, are cached and
        // reset on their own.
        if (eventList == null) {
            __throwIfDetached();
            EventDao targetDao = daoSession.getEventDao();
            List<Event> eventListNew = targetDao._queryConvention_EventList(id);
            synchronized (this) {
                if(eventList == null) {
                    eventList = eventListNew;
                }
            }
        }
        return eventList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventList() {
        eventList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<WallOfIdea> getWallOfIdeaList() {
        // Same lazy pattern. After a refresh the cached list stays as it was until reset.
        if (wallOfIdeaList == null) {
            __throwIfDetached();
            WallOfIdeaDao targetDao = daoSession.getWallOfIdeaDao();
            List<WallOfIdea> wallOfIdeaListNew = targetDao._queryConvention_WallOfIdeaList(id);
            synchronized (this) {
                if(wallOfIdeaList == null) {
                    wallOfIdeaList = wallOfIdeaListNew;
                }
            }
        }
        return wallOfIdeaList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetWallOfIdeaList() {
        wallOfIdeaList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Note> getNoteList() {
        // Same lazy pattern. It needs an attached session only when the cache is null.
        if (noteList == null) {
            __throwIfDetached();
            NoteDao targetDao = daoSession.getNoteDao();
            List<Note> noteListNew = targetDao._queryConvention_NoteList(id);
            synchronized (this) {
                if(noteList == null) {
                    noteList = noteListNew;
                }
            }
        }
        return noteList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNoteList() {
        noteList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Chat> getChatList() {
        // Same lazy pattern. The query is keyed by id at first access.
        if (chatList == null) {
            __throwIfDetached();
            ChatDao targetDao = daoSession.getChatDao();
            List<Chat> chatListNew = targetDao._queryConvention_ChatList(id);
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
        chatList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Day> getDayList() {
        // Same lazy pattern. The list is kept until resetDayList.
        if (dayList == null) {
            __throwIfDetached();
            DayDao targetDao = daoSession.getDayDao();
            List<Day> dayListNew = targetDao._queryConvention_DayList(id);
            synchronized (this) {
                if(dayList == null) {
                    dayList = dayListNew;
                }
            }
        }
        return dayList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDayList() {
        dayList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Exhibitor> getExhibitorList() {
        // Same lazy pattern. The ExhibitorHave lists are cached and reset on their own.
        if (exhibitorList == null) {
            __throwIfDetached();
            ExhibitorDao targetDao = daoSession.getExhibitorDao();
            List<Exhibitor> exhibitorListNew = targetDao._queryConvention_ExhibitorList(id);
            synchronized (this) {
                if(exhibitorList == null) {
                    exhibitorList = exhibitorListNew;
                }
            }
        }
        return exhibitorList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetExhibitorList() {
        exhibitorList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Photo> getPhotoList() {
        // Same lazy pattern. resetPhotoHavePhotoAlbumList leaves this cache intact.
        if (photoList == null) {
            __throwIfDetached();
            PhotoDao targetDao = daoSession.getPhotoDao();
            List<Photo> photoListNew = targetDao._queryConvention_PhotoList(id);
            synchronized (this) {
                if(photoList == null) {
                    photoList = photoListNew;
                }
            }
        }
        return photoList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPhotoList() {
        photoList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Product> getProductList() {
        // Same lazy pattern. The list is kept until resetProductList.
        if (productList == null) {
            __throwIfDetached();
            ProductDao targetDao = daoSession.getProductDao();
            List<Product> productListNew = targetDao._queryConvention_ProductList(id);
            synchronized (this) {
                if(productList == null) {
                    productList = productListNew;
                }
            }
        }
        return productList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetProductList() {
        productList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BeaconRegion> getBeaconRegionList() {
        // Same lazy pattern. The query is keyed by id at first access.
        if (beaconRegionList == null) {
            __throwIfDetached();
            BeaconRegionDao targetDao = daoSession.getBeaconRegionDao();
            List<BeaconRegion> beaconRegionListNew = targetDao._queryConvention_BeaconRegionList(id);
            synchronized (this) {
                if(beaconRegionList == null) {
                    beaconRegionList = beaconRegionListNew;
                }
            }
        }
        return beaconRegionList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBeaconRegionList() {
        beaconRegionList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ContextHint> getContextHintList() {
        // Same lazy pattern. resetContextHintHaveUserGroupList leaves this cache intact.
        if (contextHintList == null) {
            __throwIfDetached();
            ContextHintDao targetDao = daoSession.getContextHintDao();
            List<ContextHint> contextHintListNew = targetDao._queryConvention_ContextHintList(id);
            synchronized (this) {
                if(contextHintList == null) {
                    contextHintList = contextHintListNew;
                }
            }
        }
        return contextHintList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContextHintList() {
        contextHintList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PointsOfInterest> getPointsOfInterestList() {
        // Same lazy pattern. resetImagePOIList leaves this cache intact.
        if (pointsOfInterestList == null) {
            __throwIfDetached();
            PointsOfInterestDao targetDao = daoSession.getPointsOfInterestDao();
            List<PointsOfInterest> pointsOfInterestListNew = targetDao._queryConvention_PointsOfInterestList(id);
            synchronized (this) {
                if(pointsOfInterestList == null) {
                    pointsOfInterestList = pointsOfInterestListNew;
                }
            }
        }
        return pointsOfInterestList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPointsOfInterestList() {
        pointsOfInterestList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ImagePOI> getImagePOIList() {
        // Same lazy pattern. resetPointsOfInterestList leaves this cache intact.
        if (imagePOIList == null) {
            __throwIfDetached();
            ImagePOIDao targetDao = daoSession.getImagePOIDao();
            List<ImagePOI> imagePOIListNew = targetDao._queryConvention_ImagePOIList(id);
            synchronized (this) {
                if(imagePOIList == null) {
                    imagePOIList = imagePOIListNew;
                }
            }
        }
        return imagePOIList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetImagePOIList() {
        imagePOIList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<News> getNewsList() {
        // Same lazy pattern. resetNewsHaveUserGroupList leaves this cache intact.
        if (newsList == null) {
            __throwIfDetached();
            NewsDao targetDao = daoSession.getNewsDao();
            List<News> newsListNew = targetDao._queryConvention_NewsList(id);
            synchronized (this) {
                if(newsList == null) {
                    newsList = newsListNew;
                }
            }
        }
        return newsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNewsList() {
        newsList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Sponsor> getSponsorList() {
        // Same lazy pattern. resetSponsorCategoryList leaves this cache intact.
        if (sponsorList == null) {
            __throwIfDetached();
            SponsorDao targetDao = daoSession.getSponsorDao();
            List<Sponsor> sponsorListNew = targetDao._queryConvention_SponsorList(id);
            synchronized (this) {
                if(sponsorList == null) {
                    sponsorList = sponsorListNew;
                }
            }
        }
        return sponsorList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSponsorList() {
        sponsorList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<SponsorCategory> getSponsorCategoryList() {
        // Same lazy pattern. resetSponsorList leaves this cache intact.
        if (sponsorCategoryList == null) {
            __throwIfDetached();
            SponsorCategoryDao targetDao = daoSession.getSponsorCategoryDao();
            List<SponsorCategory> sponsorCategoryListNew = targetDao._queryConvention_SponsorCategoryList(id);
            synchronized (this) {
                if(sponsorCategoryList == null) {
                    sponsorCategoryList = sponsorCategoryListNew;
                }
            }
        }
        return sponsorCategoryList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSponsorCategoryList() {
        sponsorCategoryList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Nominee> getNomineeList() {
        // Same lazy pattern. resetNomineeCategoryList leaves this cache intact.
        if (nomineeList == null) {
            __throwIfDetached();
            NomineeDao targetDao = daoSession.getNomineeDao();
            List<Nominee> nomineeListNew = targetDao._queryConvention_NomineeList(id);
            synchronized (this) {
                if(nomineeList == null) {
                    nomineeList = nomineeListNew;
                }
            }
        }
        return nomineeList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNomineeList() {
        nomineeList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<NomineeCategory> getNomineeCategoryList() {
        // Same lazy pattern. resetNomineeList leaves this cache intact.
        if (nomineeCategoryList == null) {
            __throwIfDetached();
            NomineeCategoryDao targetDao = daoSession.getNomineeCategoryDao();
            List<NomineeCategory> nomineeCategoryListNew = targetDao._queryConvention_NomineeCategoryList(id);
            synchronized (this) {
                if(nomineeCategoryList == null) {
                    nomineeCategoryList = nomineeCategoryListNew;
                }
            }
        }
        return nomineeCategoryList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNomineeCategoryList() {
        nomineeCategoryList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Tag> getTagList() {
        // Same lazy pattern. resetPersonHasTagsList leaves this cache intact.
        if (tagList == null) {
            __throwIfDetached();
            TagDao targetDao = daoSession.getTagDao();
            List<Tag> tagListNew = targetDao._queryConvention_TagList(id);
            synchronized (this) {
                if(tagList == null) {
                    tagList = tagListNew;
                }
            }
        }
        return tagList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTagList() {
        tagList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PersonHasTags> getPersonHasTagsList() {
        // Same lazy pattern. resetTagList leaves this cache intact.
        if (personHasTagsList == null) {
            __throwIfDetached();
            PersonHasTagsDao targetDao = daoSession.getPersonHasTagsDao();
            List<PersonHasTags> personHasTagsListNew = targetDao._queryConvention_PersonHasTagsList(id);
            synchronized (this) {
                if(personHasTagsList == null) {
                    personHasTagsList = personHasTagsListNew;
                }
            }
        }
        return personHasTagsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPersonHasTagsList() {
        personHasTagsList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Quiz> getQuizList() {
        // Same lazy pattern. resetQuizHaveUserGroupList leaves this cache intact.
        if (quizList == null) {
            __throwIfDetached();
            QuizDao targetDao = daoSession.getQuizDao();
            List<Quiz> quizListNew = targetDao._queryConvention_QuizList(id);
            synchronized (this) {
                if(quizList == null) {
                    quizList = quizListNew;
                }
            }
        }
        return quizList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuizList() {
        quizList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Survey> getSurveyList() {
        // Same lazy pattern. The list is kept until resetSurveyList.
        if (surveyList == null) {
            __throwIfDetached();
            SurveyDao targetDao = daoSession.getSurveyDao();
            List<Survey> surveyListNew = targetDao._queryConvention_SurveyList(id);
            synchronized (this) {
                if(surveyList == null) {
                    surveyList = surveyListNew;
                }
            }
        }
        return surveyList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSurveyList() {
        surveyList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Question> getQuestionList() {
        // Same lazy pattern. resetAnswerList leaves this cache intact.
        if (questionList == null) {
            __throwIfDetached();
            QuestionDao targetDao = daoSession.getQuestionDao();
            List<Question> questionListNew = targetDao._queryConvention_QuestionList(id);
            synchronized (this) {
                if(questionList == null) {
                    questionList = questionListNew;
                }
            }
        }
        return questionList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetQuestionList() {
        questionList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Answer> getAnswerList() {
        // Same lazy pattern. resetQuestionList leaves this cache intact.
        if (answerList == null) {
            __throwIfDetached();
            AnswerDao targetDao = daoSession.getAnswerDao();
            List<Answer> answerListNew = targetDao._queryConvention_AnswerList(id);
            synchronized (this) {
                if(answerList == null) {
                    answerList = answerListNew;
                }
            }
        }
        return answerList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAnswerList() {
        answerList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EventsHaveVotings> getEventsHaveVotingsList() {
        // Same lazy pattern. resetEventList leaves this cache intact.
        if (eventsHaveVotingsList == null) {
            __throwIfDetached();
            EventsHaveVotingsDao targetDao = daoSession.getEventsHaveVotingsDao();
            List<EventsHaveVotings> eventsHaveVotingsListNew = targetDao._queryConvention_EventsHaveVotingsList(id);
            synchronized (this) {
                if(eventsHaveVotingsList == null) {
                    eventsHaveVotingsList = eventsHaveVotingsListNew;
                }
            }
        }
        return eventsHaveVotingsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventsHaveVotingsList() {
        eventsHaveVotingsList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<CustomEvent> getCustomEventList() {
        // Same lazy pattern. resetEventList leaves this cache intact.
        if (customEventList == null) {
            __throwIfDetached();
            CustomEventDao targetDao = daoSession.getCustomEventDao();
            List<CustomEvent> customEventListNew = targetDao._queryConvention_CustomEventList(id);
            synchronized (this) {
                if(customEventList == null) {
                    customEventList = customEventListNew;
                }
            }
        }
        return customEventList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCustomEventList() {
        customEventList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Block> getBlockList() {
        // Same lazy pattern. resetBlockHaveUserGroupList and resetBlockHaveBlockCategoryList leave
        // this cache intact.
        if (blockList == null) {
            __throwIfDetached();
            BlockDao targetDao = daoSession.getBlockDao();
            List<Block> blockListNew = targetDao._queryConvention_BlockList(id);
            synchronized (this) {
                if(blockList == null) {
                    blockList = blockListNew;
                }
            }
        }
        return blockList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBlockList() {
        blockList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BlockCategory> getBlockCategoryList() {
        // Same lazy pattern. resetBlockHaveBlockCategoryList leaves this cache intact.
        if (blockCategoryList == null) {
            __throwIfDetached();
            BlockCategoryDao targetDao = daoSession.getBlockCategoryDao();
            List<BlockCategory> blockCategoryListNew = targetDao._queryConvention_BlockCategoryList(id);
            synchronized (this) {
                if(blockCategoryList == null) {
                    blockCategoryList = blockCategoryListNew;
                }
            }
        }
        return blockCategoryList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBlockCategoryList() {
        blockCategoryList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<LeadQuestion> getLeadQuestionList() {
        // Same lazy pattern. resetLeadQuestionOptionList leaves this cache intact.
        if (leadQuestionList == null) {
            __throwIfDetached();
            LeadQuestionDao targetDao = daoSession.getLeadQuestionDao();
            List<LeadQuestion> leadQuestionListNew = targetDao._queryConvention_LeadQuestionList(id);
            synchronized (this) {
                if(leadQuestionList == null) {
                    leadQuestionList = leadQuestionListNew;
                }
            }
        }
        return leadQuestionList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLeadQuestionList() {
        leadQuestionList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<LeadQuestionOption> getLeadQuestionOptionList() {
        // Same lazy pattern. resetLeadQuestionList leaves this cache intact.
        if (leadQuestionOptionList == null) {
            __throwIfDetached();
            LeadQuestionOptionDao targetDao = daoSession.getLeadQuestionOptionDao();
            List<LeadQuestionOption> leadQuestionOptionListNew = targetDao._queryConvention_LeadQuestionOptionList(id);
            synchronized (this) {
                if(leadQuestionOptionList == null) {
                    leadQuestionOptionList = leadQuestionOptionListNew;
                }
            }
        }
        return leadQuestionOptionList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLeadQuestionOptionList() {
        leadQuestionOptionList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DefaultScheduleEntry> getDefaultScheduleEntryList() {
        // Same lazy pattern. The list is kept until resetDefaultScheduleEntryList.
        if (defaultScheduleEntryList == null) {
            __throwIfDetached();
            DefaultScheduleEntryDao targetDao = daoSession.getDefaultScheduleEntryDao();
            List<DefaultScheduleEntry> defaultScheduleEntryListNew = targetDao._queryConvention_DefaultScheduleEntryList(id);
            synchronized (this) {
                if(defaultScheduleEntryList == null) {
                    defaultScheduleEntryList = defaultScheduleEntryListNew;
                }
            }
        }
        return defaultScheduleEntryList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDefaultScheduleEntryList() {
        defaultScheduleEntryList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<CustomPage> getCustomPageList() {
        // Same lazy pattern. The list is kept until resetCustomPageList.
        if (customPageList == null) {
            __throwIfDetached();
            CustomPageDao targetDao = daoSession.getCustomPageDao();
            List<CustomPage> customPageListNew = targetDao._queryConvention_CustomPageList(id);
            synchronized (this) {
                if(customPageList == null) {
                    customPageList = customPageListNew;
                }
            }
        }
        return customPageList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCustomPageList() {
        customPageList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EventsHaveWalls> getEventsHaveWallsList() {
        // Same lazy pattern. resetEventList leaves this cache intact.
        if (eventsHaveWallsList == null) {
            __throwIfDetached();
            EventsHaveWallsDao targetDao = daoSession.getEventsHaveWallsDao();
            List<EventsHaveWalls> eventsHaveWallsListNew = targetDao._queryConvention_EventsHaveWallsList(id);
            synchronized (this) {
                if(eventsHaveWallsList == null) {
                    eventsHaveWallsList = eventsHaveWallsListNew;
                }
            }
        }
        return eventsHaveWallsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventsHaveWallsList() {
        eventsHaveWallsList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GoodsGroups> getGoodsGroupsList() {
        // Same lazy pattern. resetExhibitorHaveGoodsGroupsList leaves this cache intact.
        if (goodsGroupsList == null) {
            __throwIfDetached();
            GoodsGroupsDao targetDao = daoSession.getGoodsGroupsDao();
            List<GoodsGroups> goodsGroupsListNew = targetDao._queryConvention_GoodsGroupsList(id);
            synchronized (this) {
                if(goodsGroupsList == null) {
                    goodsGroupsList = goodsGroupsListNew;
                }
            }
        }
        return goodsGroupsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGoodsGroupsList() {
        goodsGroupsList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ConventionProfile> getConventionProfileList() {
        // Same lazy pattern. The list is kept until resetConventionProfileList.
        if (conventionProfileList == null) {
            __throwIfDetached();
            ConventionProfileDao targetDao = daoSession.getConventionProfileDao();
            List<ConventionProfile> conventionProfileListNew = targetDao._queryConvention_ConventionProfileList(id);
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<PhotoAlbum> getPhotoAlbumList() {
        // Same lazy pattern. resetPhotoHavePhotoAlbumList leaves this cache intact.
        if (photoAlbumList == null) {
            __throwIfDetached();
            PhotoAlbumDao targetDao = daoSession.getPhotoAlbumDao();
            List<PhotoAlbum> photoAlbumListNew = targetDao._queryConvention_PhotoAlbumList(id);
            synchronized (this) {
                if(photoAlbumList == null) {
                    photoAlbumList = photoAlbumListNew;
                }
            }
        }
        return photoAlbumList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPhotoAlbumList() {
        photoAlbumList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Colors> getColorsList() {
        // Same lazy pattern. The list is kept until resetColorsList.
        if (colorsList == null) {
            __throwIfDetached();
            ColorsDao targetDao = daoSession.getColorsDao();
            List<Colors> colorsListNew = targetDao._queryConvention_ColorsList(id);
            synchronized (this) {
                if(colorsList == null) {
                    colorsList = colorsListNew;
                }
            }
        }
        return colorsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetColorsList() {
        colorsList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DashboardItems> getDashboardItemsList() {
        // Same lazy pattern. resetDashboardItemsHaveUserGroupList leaves this cache intact.
        if (dashboardItemsList == null) {
            __throwIfDetached();
            DashboardItemsDao targetDao = daoSession.getDashboardItemsDao();
            List<DashboardItems> dashboardItemsListNew = targetDao._queryConvention_DashboardItemsList(id);
            synchronized (this) {
                if(dashboardItemsList == null) {
                    dashboardItemsList = dashboardItemsListNew;
                }
            }
        }
        return dashboardItemsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDashboardItemsList() {
        dashboardItemsList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Document> getDocumentList() {
        // Same lazy pattern. resetDocumentHaveUserGroupList leaves this cache intact.
        if (documentList == null) {
            __throwIfDetached();
            DocumentDao targetDao = daoSession.getDocumentDao();
            List<Document> documentListNew = targetDao._queryConvention_DocumentList(id);
            synchronized (this) {
                if(documentList == null) {
                    documentList = documentListNew;
                }
            }
        }
        return documentList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDocumentList() {
        documentList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MenuItems> getMenuItemsList() {
        // Same lazy pattern. resetMenuItemsHaveUserGroupList leaves this cache intact.
        if (menuItemsList == null) {
            __throwIfDetached();
            MenuItemsDao targetDao = daoSession.getMenuItemsDao();
            List<MenuItems> menuItemsListNew = targetDao._queryConvention_MenuItemsList(id);
            synchronized (this) {
                if(menuItemsList == null) {
                    menuItemsList = menuItemsListNew;
                }
            }
        }
        return menuItemsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMenuItemsList() {
        menuItemsList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Notifications> getNotificationsList() {
        // Same lazy pattern. resetNotificationsHaveUserGroupList leaves this cache intact.
        if (notificationsList == null) {
            __throwIfDetached();
            NotificationsDao targetDao = daoSession.getNotificationsDao();
            List<Notifications> notificationsListNew = targetDao._queryConvention_NotificationsList(id);
            synchronized (this) {
                if(notificationsList == null) {
                    notificationsList = notificationsListNew;
                }
            }
        }
        return notificationsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNotificationsList() {
        notificationsList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Locations> getLocationsList() {
        // Same lazy pattern. The list is kept until resetLocationsList.
        if (locationsList == null) {
            __throwIfDetached();
            LocationsDao targetDao = daoSession.getLocationsDao();
            List<Locations> locationsListNew = targetDao._queryConvention_LocationsList(id);
            synchronized (this) {
                if(locationsList == null) {
                    locationsList = locationsListNew;
                }
            }
        }
        return locationsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLocationsList() {
        locationsList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // The attachment check comes first, so a detached entity throws DaoException instead of
        // failing on a null myDao. This method clears none of the cached relations on this object.
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Needs the attached session, as delete does. Items changed inside cached lists are not
        // written by this call.
        __throwIfDetached();
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // If the reload changes UserGroup_id, the next getUserGroup sees the key mismatch and
        // loads again. Cached to-many lists are left as they were, so call their reset methods for
        // fresh results.
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * Checks myDao rather than daoSession. __setDaoSession sets both from the same argument, so
     * either one tells whether the entity is attached.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
