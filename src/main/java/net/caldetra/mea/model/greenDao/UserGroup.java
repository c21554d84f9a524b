package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

	/**
	 * User group entity. Each to-many list is loaded lazily through the attached DaoSession and
	 * cached in its field until its reset method clears it.
	 */
	public class UserGroup implements Id {

        /**
         * Primitive, so the no-arg constructor leaves it at 0. Any relation loaded before setId
         * queries with key 0.
         */
        private long id;

        private String shortName;

        private String name;

        /**
         * Every relation field starts null, and null means not loaded yet rather than no rows. A
         * non-null result, even an empty one, stays cached until the matching reset.
         */
        private List<PersonHasGroups> hasPerson;

        private List<GroupIsInGroup> userGroupHasParents;

        private List<GroupIsInGroup> userGroupHasChildren;

        private List<Convention> conventionList;

        private List<NewsHaveUserGroup> hasNews;

        private List<BlockHaveUserGroup> hasBlock;

        private List<DashboardItemsHaveUserGroup> hasDashboardItems;

        private List<MenuItemsHaveUserGroup> hasMenuItems;

        private List<ContextHintHaveUserGroup> hasContextHint;

        private List<NotificationsHaveUserGroup> hasNotifications;

        private List<DocumentHaveUserGroup> hasDocument;

        private List<QuizHaveUserGroup> hasQuiz;

        /** Used to resolve relations */
        private transient DaoSession daoSession;

        /** Used for active entity operations. */
        private transient UserGroupDao myDao;

        public UserGroup() {
        }

        public UserGroup(long id) {
            this.id = id;
        }

        public UserGroup(long id, String shortName, String name) {
            this.id = id;
            this.shortName = shortName;
            this.name = name;
        }

        /** called by internal mechanisms, do not call yourself. */
        public void __setDaoSession(DaoSession daoSession) {
            this.daoSession = daoSession;
            // Passing null detaches the entity. myDao is null exactly when daoSession is null,
            // which is why __throwIfDetached checks only myDao yet still covers the daoSession
            // calls in the getters.
            myDao = daoSession != null ? daoSession.getUserGroupDao() : null;
        }

        @Override
        public long getId() {
            return id;
        }

        public void setId(long id) {
            // Changing the id does not clear lists already loaded. They keep the rows for the old
            // id until each reset method is called.
            this.id = id;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * To-many relationship, resolved on first access (and after reset).
         * Changes to to-many relations are not persisted, make changes to the target entity.
         */
        public List<PersonHasGroups> getHasPerson() {
            // The null check and the query run without the lock, so a slow query does not hold the
            // monitor that the reset methods and the other getters' stores need.
            if (hasPerson == null) {
                // Runs only when nothing is cached, so a list loaded earlier is still returned
                // after the entity is detached. Otherwise a detached entity throws DaoException
                // here instead of failing on daoSession.
                __throwIfDetached();
                PersonHasGroupsDao targetDao = daoSession.getPersonHasGroupsDao();
                List<PersonHasGroups> hasPersonNew = targetDao._queryUserGroup_HasPerson(id);
                // Two threads can both see null and both run the query. The re-check under the
                // lock keeps whichever list was stored first, so every later caller gets that same
                // instance.
                synchronized (this) {
                    if(hasPerson == null) {
                        hasPerson = hasPersonNew;
                    }
                }
            }
            // Every caller receives this same cached list. Editing it changes what later calls see
            // but writes nothing to the database.
            return hasPerson;
        }

        /** Resets a to-many relationship, making the next get call to query for a fresh result. */
        public synchronized void resetHasPerson() {
            // Uses the same monitor as the store in getHasPerson, so the two never interleave. A
            // query already running may still store its result after this reset.
            hasPerson = null;
        }

        /**
         * To-many relationship, resolved on first access (and after reset).
         * Changes to to-many relations are not persisted, make changes to the target entity.
         */
        public List<GroupIsInGroup> getUserGroupHasParents() {
            if (userGroupHasParents == null) {
                __throwIfDetached();
                // Parents and children share GroupIsInGroupDao and differ only in the query
                // called, so each getter must keep its own query method.
                GroupIsInGroupDao targetDao = daoSession.getGroupIsInGroupDao();
                List<GroupIsInGroup> userGroupHasParentsNew = targetDao._queryUserGroup_UserGroupHasParents(id);
                synchronized (this) {
                    if(userGroupHasParents == null) {
                        userGroupHasParents = userGroupHasParentsNew;
                    }
                }
            }
            return userGroupHasParents;
        }

        /** Resets a to-many relationship, making the next get call to query for a fresh result. */
        public synchronized void resetUserGroupHasParents() {
            userGroupHasParents = null;
        }

        /**
         * To-many relationship, resolved on first access (and after reset).
         * Changes to to-many relations are not persisted, make changes to the target entity.
         */
        public List<GroupIsInGroup> getUserGroupHasChildren() {
            if (userGroupHasChildren == null) {
                __throwIfDetached();
                GroupIsInGroupDao targetDao = daoSession.getGroupIsInGroupDao();
                List<GroupIsInGroup> userGroupHasChildrenNew = targetDao._queryUserGroup_UserGroupHasChildren(id);
                synchronized (this) {
                    if(userGroupHasChildren == null) {
                        userGroupHasChildren = userGroupHasChildrenNew;
                    }
                }
            }
            return userGroupHasChildren;
        }

        /** Resets a to-many relationship, making the next get call to query for a fresh result. */
        public synchronized void resetUserGroupHasChildren() {
            userGroupHasChildren = null;
        }

        /**
         * To-many relationship, resolved on first access (and after reset).
         * Changes to to-many relations are not persisted, make changes to the target entity.
         */
        public List<Convention> getConventionList() {
            if (conventionList == null) {
                __throwIfDetached();
                ConventionDao targetDao = daoSession.getConventionDao();
                List<Convention> conventionListNew = targetDao._queryUserGroup_ConventionList(id);
                synchronized (this) {
                    if(conventionList == null) {
                        conventionList = conventionListNew;
                    }
                }
            }
            return conventionList;
        }

        /** Resets a to-many relationship, making the next get call to query for a fresh result. */
        public synchronized void resetConventionList() {
            conventionList = null;
        }

        /**
         * To-many relationship, resolved on first access (and after reset).
         * Changes to to-many relations are not persisted, make changes to the target entity.
         */
        public List<NewsHaveUserGroup> getHasNews() {
            if (hasNews == null) {
                __throwIfDetached();
                NewsHaveUserGroupDao targetDao = daoSession.getNewsHaveUserGroupDao();
                List<NewsHaveUserGroup> hasNewsNew = targetDao._queryUserGroup_HasNews(id);
                synchronized (this) {
                    if(hasNews == null) {
                        hasNews = hasNewsNew;
                    }
                }
            }
            return hasNews;
        }

        /** Resets a to-many relationship, making the next get call to query for a fresh result. */
        public synchronized void resetHasNews() {
            hasNews = null;
        }

        /**
         * To-many relationship, resolved on first access (and after reset).
         * Changes to to-many relations are not persisted, make changes to the target entity.
         */
        public List<BlockHaveUserGroup> getHasBlock() {
            if (hasBlock == null) {
                __throwIfDetached();
                BlockHaveUserGroupDao targetDao = daoSession.getBlockHaveUserGroupDao();
                List<BlockHaveUserGroup> hasBlockNew = targetDao._queryUserGroup_HasBlock(id);
                synchronized (this) {
                    if(hasBlock == null) {
                        hasBlock = hasBlockNew;
                    }
                }
            }
            return hasBlock;
        }

        /** Resets a to-many relationship, making the next get call to query for a fresh result. */
        public synchronized void resetHasBlock() {
            hasBlock = null;
        }

        /**
         * To-many relationship, resolved on first access (and after reset).
         * Changes to to-many relations are not persisted, make changes to the target entity.
         */
        public List<DashboardItemsHaveUserGroup> getHasDashboardItems() {
            if (hasDashboardItems == null) {
                __throwIfDetached();
                DashboardItemsHaveUserGroupDao targetDao = daoSession.getDashboardItemsHaveUserGroupDao();
                List<DashboardItemsHaveUserGroup> hasDashboardItemsNew = targetDao._queryUserGroup_HasDashboardItems(id);
                synchronized (this) {
                    if(hasDashboardItems == null) {
                        hasDashboardItems = hasDashboardItemsNew;
                    }
                }
            }
            return hasDashboardItems;
        }

        /** Resets a to-many relationship, making the next get call to query for a fresh result. */
        public synchronized void resetHasDashboardItems() {
            hasDashboardItems = null;
        }

        /**
         * To-many relationship, resolved on first access (and after reset).
         * Changes to to-many relations are not persisted, make changes to the target entity.
         */
        public List<MenuItemsHaveUserGroup> getHasMenuItems() {
            if (hasMenuItems == null) {
                __throwIfDetached();
                MenuItemsHaveUserGroupDao targetDao = daoSession.getMenuItemsHaveUserGroupDao();
                List<MenuItemsHaveUserGroup> hasMenuItemsNew = targetDao._queryUserGroup_HasMenuItems(id);
                synchronized (this) {
                    if(hasMenuItems == null) {
                        hasMenuItems = hasMenuItemsNew;
                    }
                }
            }
            return hasMenuItems;
        }

        /** Resets a to-many relationship, making the next get call to query for a fresh result. */
        public synchronized void resetHasMenuItems() {
            hasMenuItems = null;
        }

        /**
         * To-many relationship, resolved on first access (and after reset).
         * Changes to to-many relations are not persisted, make changes to the target entity.
         */
        public List<ContextHintHaveUserGroup> getHasContextHint() {
            if (hasContextHint == null) {
                __throwIfDetached();
                ContextHintHaveUserGroupDao targetDao = daoSession.getContextHintHaveUserGroupDao();
                List<ContextHintHaveUserGroup> hasContextHintNew = targetDao._queryUserGroup_HasContextHint(id);
                synchronized (this) {
                    if(hasContextHint == null) {
                        hasContextHint = hasContextHintNew;
                    }
                }
            }
            return hasContextHint;
        }

        /** Resets a to-many relationship, making the next get call to query for a fresh result. */
        public synchronized void resetHasContextHint() {
            hasContextHint = null;
        }

        /**
         * To-many relationship, resolved on first access (and after reset).
         * Changes to to-many relations are not persisted, make changes to the target entity.
         */
        public List<NotificationsHaveUserGroup> getHasNotifications() {
            if (hasNotifications == null) {
                __throwIfDetached();
                NotificationsHaveUserGroupDao targetDao = daoSession.getNotificationsHaveUserGroupDao();
                List<NotificationsHaveUserGroup> hasNotificationsNew = targetDao._queryUserGroup_HasNotifications(id);
                synchronized (this) {
                    if(hasNotifications == null) {
                        hasNotifications = hasNotificationsNew;
                    }
                }
            }
            return hasNotifications;
        }

        /** Resets a to-many relationship, making the next get call to query for a fresh result. */
        public synchronized void resetHasNotifications() {
            hasNotifications = null;
        }

        /**
         * To-many relationship, resolved on first access (and after reset).
         * Changes to to-many relations are not persisted, make changes to the target entity.
         */
        public List<DocumentHaveUserGroup> getHasDocument() {
            if (hasDocument == null) {
                __throwIfDetached();
                DocumentHaveUserGroupDao targetDao = daoSession.getDocumentHaveUserGroupDao();
                List<DocumentHaveUserGroup> hasDocumentNew = targetDao._queryUserGroup_HasDocument(id);
                synchronized (this) {
                    if(hasDocument == null) {
                        hasDocument = hasDocumentNew;
                    }
                }
            }
            return hasDocument;
        }

        /** Resets a to-many relationship, making the next get call to query for a fresh result. */
        public synchronized void resetHasDocument() {
            hasDocument = null;
        }

        /**
         * To-many relationship, resolved on first access (and after reset).
         * Changes to to-many relations are not persisted, make changes to the target entity.
         */
        public List<QuizHaveUserGroup> getHasQuiz() {
            if (hasQuiz == null) {
                __throwIfDetached();
                QuizHaveUserGroupDao targetDao = daoSession.getQuizHaveUserGroupDao();
                List<QuizHaveUserGroup> hasQuizNew = targetDao._queryUserGroup_HasQuiz(id);
                synchronized (this) {
                    if(hasQuiz == null) {
                        hasQuiz = hasQuizNew;
                    }
                }
            }
            return hasQuiz;
        }

        /** Resets a to-many relationship, making the next get call to query for a fresh result. */
        public synchronized void resetHasQuiz() {
            hasQuiz = null;
        }

        /**
         * Convenient call for {@link AbstractDao#delete(Object)}.
         * Entity must attached to an entity context.
         */
        public void delete() {
            // Must come before myDao is used, so a detached entity fails with DaoException rather
            // than NullPointerException.
            __throwIfDetached();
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
