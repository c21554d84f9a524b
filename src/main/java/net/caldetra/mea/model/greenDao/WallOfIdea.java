/*
 * A persisted wall entity for greenDAO, holding scalar settings, a nullable link to one Convention
 * and a lazily loaded list of EventsHaveWalls rows. Related objects are fetched through the
 * DaoSession handed in by __setDaoSession, and delete, update and refresh go through the matching
 * WallOfIdeaDao. Until a session is attached, any relation lookup that needs the database and any
 * of those three operations throw DaoException. Loaded relations are cached in fields and shared
 * across threads under the object's own lock.
 */
package net.caldetra.mea.model.greenDao;

import java.util.List;

import net.caldetra.mea.interfaces.Id;

import org.greenrobot.greendao.DaoException;

	public class WallOfIdea implements Id{

        private long id;

        private String name;

        /**
         * Boxed, so besides true and false the value may be null.
         */
        private Boolean anonymousAllowed;

        private String info;

        private Boolean sharePicturesAllowed;

        /**
         * Foreign key of the linked Convention, null when the wall has none; getConvention
         * compares it with convention__resolvedKey.
         */
        private Long convention_id;

        private List<EventsHaveWalls> eventsHaveWallsList;

        private Convention convention;

        /** Used to resolve relations */
        private transient DaoSession daoSession;

        /** Used for active entity operations. */
        private transient WallOfIdeaDao myDao;

        /**
         * Key that the cached convention was loaded for, null while nothing has been resolved.
         */
        private transient Long convention__resolvedKey;

        public WallOfIdea() {
        }

        public WallOfIdea(long id) {
            this.id = id;
        }

        public WallOfIdea(long id, String name, Boolean anonymousAllowed, String info, Boolean sharePicturesAllowed, Long convention_id) {
            this.id = id;
            this.name = name;
            this.anonymousAllowed = anonymousAllowed;
            this.info = info;
            this.sharePicturesAllowed = sharePicturesAllowed;
            this.convention_id = convention_id;
        }

        /** called by internal mechanisms, do not call yourself. */
        public void __setDaoSession(DaoSession daoSession) {
            this.daoSession = daoSession;
            // Passing null detaches the entity, since myDao is what __throwIfDetached checks.
            myDao = daoSession != null ? daoSession.getWallOfIdeaDao() : null;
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

        public Boolean getAnonymousAllowed() {
            return anonymousAllowed;
        }

        public void setAnonymousAllowed(Boolean anonymousAllowed) {
            this.anonymousAllowed = anonymousAllowed;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public Boolean getSharePicturesAllowed() {
            return sharePicturesAllowed;
        }

        public void setSharePicturesAllowed(Boolean sharePicturesAllowed) {
            this.sharePicturesAllowed = sharePicturesAllowed;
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
            // Reloads whenever the key changed since the last load, e.g. resolved for 5 but
            // convention_id since set to 7 loads Convention 7; with both null the lookup runs on
            // every call.
            if (convention__resolvedKey == null || !convention__resolvedKey.equals(__key)) {
                __throwIfDetached();
                ConventionDao targetDao = daoSession.getConventionDao();
                Convention conventionNew = targetDao.load(__key);
                // The load runs outside the lock; the lock only makes convention and its key
                // change together.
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
                // Keeps the foreign key and resolved key in step with the object, so the next
                // getConvention returns it without a query; a null argument clears the key.
                convention_id = convention == null ? null : convention.getId();
                convention__resolvedKey = convention_id;
            }
        }

        /**
         * To-many relationship, resolved on first access (and after reset).
         * Changes to to-many relations are not persisted, make changes to the target entity.
         */
        public List<EventsHaveWalls> getEventsHaveWallsList() {
            if (eventsHaveWallsList == null) {
                __throwIfDetached();
                EventsHaveWallsDao targetDao = daoSession.getEventsHaveWallsDao();
                // Queries rows that reference this wall's id; the list stays cached until
                // resetEventsHaveWallsList.
                List<EventsHaveWalls> eventsHaveWallsListNew = targetDao._queryWallOfIdea_EventsHaveWallsList(id);
                synchronized (this) {
                    // A second thread may have stored a list while this one queried; the first
                    // stored list wins and this result is dropped.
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

        /**
         * Convenient call for {@link AbstractDao#delete(Object)}.
         * Entity must attached to an entity context.
         */
        public void delete() {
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
            // Tests myDao rather than daoSession; both are set together in __setDaoSession, so a
            // null myDao also means no session for relation lookups.
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
        }

	}
