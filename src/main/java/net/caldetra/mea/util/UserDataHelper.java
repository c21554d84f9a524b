/*
 * Stores the user's schedule entries, favorites and read news in the local database and pushes
 * pending changes to the server. Each mutator changes the entity's state, sets its sync flag,
 * persists it through one of the static DAOs, then calls syncUserData. syncUserData collects added
 * and removed items from the query classes into one map per data type and passes the non-empty
 * maps to generateRequest. generateRequest posts them, or sends a plain GET when nothing is
 * pending. Every member is static and shares the same DAO instances.
 */
package net.caldetra.mea.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.ExhibitorQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.NoteQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.UserDataRequest;
import net.caldetra.mea.settings.GlobalPreferences;

/**
 * Please use this class for all changes for user data.
 */
public class UserDataHelper {
    private static final String TAG = UserDataHelper.class.getSimpleName();
    /**
     * Each DAO is fetched from DatabaseController's session once, when the class is first
     * initialised, and every later call reuses it.
     */
    private static BlockDao sBlockDao = DatabaseController.getDaoSession().getBlockDao();
    private static EventDao sEventDao = DatabaseController.getDaoSession().getEventDao();
    private static PersonDao sPersonDao = DatabaseController.getDaoSession().getPersonDao();
    private static ExhibitorDao sExhibitorDao = DatabaseController.getDaoSession().getExhibitorDao();
    private static NewsDao sNewsDao = DatabaseController.getDaoSession().getNewsDao();


    // BLOCK ************************************

    public static boolean isInPlaner(Block block) {
        // A null block counts as not planned instead of throwing.
        return block != null ? block.getInPlaner() : false;
    }

    /**
     * Add block and event to schedule
     */
    public static void addToSchedule(Block block) {
        // Null input is ignored: nothing is stored and no sync is attempted.
        if (block != null) {
            // Both flags are set and stored before syncUserData runs, because the sync reads
            // pending blocks through the query classes, not from this object.
            block.setInPlaner(true);
            block.setNeedPlannerSync(true);
            sBlockDao.update(block);

            // The linked event is marked as well, but it gets no sync flag of its own; only the
            // block's state feeds the sync maps.
            Event event = block.getEvent();
            if (event != null) {
                event.setIsInPlanner(true);
                sEventDao.update(event);
            }
            syncUserData();
        }
    }

    /**
     * Remove block and event from schedule
     *
     */
    public static void removeFromSchedule(Block block) {
        if (block != null) {
            block.setInPlaner(false);
            block.setNeedPlannerSync(true);

            // Unlike addToSchedule, the event is written before the block; both writes finish
            // before syncUserData is called.
            Event event = block.getEvent();
            if (event != null) {
                event.setIsInPlanner(false);
                sEventDao.update(event);
            }

            sBlockDao.update(block);
            syncUserData();
        }
    }

    /**
     * Syncs all the user data (favorites, notes, schedule, news).
     */
    public static void syncUserData() {

        // Without a current convention the sync stops after an error log. Nothing is cleared here,
        // so the stored flags stay set for a later call.
        if (GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            Log.e(TAG, "no convention context - abort user data sync");
        } else {

            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "syncUserData");
                    // START BLOCKS ****************************************************************
                    List<UserDataRequest.ParamsDataContainer> paramsDataContainerList = new ArrayList<>();

                    // Each map links a key to the action to send. Removals are put first and
                    // additions second, so a key in both lists ends as add. For example, block 7
                    // in both lists yields the single entry 7 -> add.
                    HashMap<Object, UserDataRequest.eActionType> blockMap = new HashMap<Object, UserDataRequest.eActionType>();

                    for (Long l : BlockQueries.getInstance().getRemovedMyPlanerBlocks()) {
                        blockMap.put(l, UserDataRequest.eActionType.remove);
                    }

                    for (Long l : BlockQueries.getInstance().getAddedMyPlanerBlocks()) {
                        blockMap.put(l, UserDataRequest.eActionType.add);
                    }


                    // START PERSON ****************************************************************
                    PersonQueries personQueries = new PersonQueries();
                    // Person favorites are keyed by String ids, while blocks, exhibitors and news
                    // use Long ids.
                    HashMap<Object, UserDataRequest.eActionType> personMap = new HashMap<Object, UserDataRequest.eActionType>();

                    for (String s : personQueries.getRemovedPersonFavs()) {
                        personMap.put(s, UserDataRequest.eActionType.remove);
                    }

                    for (String s : personQueries.getAddedPersonFavs()) {
                        personMap.put(s, UserDataRequest.eActionType.add);
                    }

                    // START EXHIBITOR ***************************************************************
                    ExhibitorQueries exhibitorQueries = ExhibitorQueries.getsInstance();
                    HashMap<Object, UserDataRequest.eActionType> exhibitorMap = new HashMap<Object, UserDataRequest.eActionType>();

                    for (Long l : exhibitorQueries.getRemovedExhibitorFavs()) {
                        exhibitorMap.put(l, UserDataRequest.eActionType.remove);
                    }

                    for (Long l : exhibitorQueries.getAddedExhibitorFavs()) {
                        exhibitorMap.put(l, UserDataRequest.eActionType.add);
                    }

                    // START NEWS ****************************************************************
                    NewsQueries newsQueries = NewsQueries.getInstance();
                    HashMap<Object, UserDataRequest.eActionType> newsMap = new HashMap<Object, UserDataRequest.eActionType>();
                    HashMap<Object, UserDataRequest.eActionType> readNewsMap = new HashMap<Object, UserDataRequest.eActionType>();


                    for (Long l : newsQueries.getRemovedNewsFavs()) {
                        newsMap.put(l, UserDataRequest.eActionType.remove);
                    }

                    for (Long l : newsQueries.getAddedNewsFavs()) {
                        newsMap.put(l, UserDataRequest.eActionType.add);
                    }

                    // Read news only ever carries the add action, so there is no path here that
                    // marks an item unread.
                    for (Long l : newsQueries.getReadNews()) {
                        readNewsMap.put(l, UserDataRequest.eActionType.add);
                    }

                    // START NOTES ***************************************************************
                    NoteQueries noteQueries = NoteQueries.getInstance();
                    HashMap<Object, UserDataRequest.eActionType> noteMap = new HashMap<Object, UserDataRequest.eActionType>();

                    // Notes are keyed by the Note objects themselves, so the request receives
                    // whole notes rather than ids.
                    for (Note n : noteQueries.getRemovedNotes()) {
                        noteMap.put(n, UserDataRequest.eActionType.remove);
                    }

                    for (Note n : noteQueries.getAddedNotes()) {
                        noteMap.put(n, UserDataRequest.eActionType.add);
                    }

                    // Only non-empty maps become containers, in the fixed order blocks, person,
                    // exhibitor, news, readNews, notes. If every map is empty the list stays empty
                    // and generateRequest falls back to a GET.
                    if (!blockMap.isEmpty()) {
                        paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.blocks, blockMap));
                    }

                    if (!personMap.isEmpty()) {
                        paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.person, personMap));
                    }

                    if (!exhibitorMap.isEmpty()) {
                        paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.exhibitor, exhibitorMap));
                    }

                    if (!newsMap.isEmpty()) {
                        paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.news, newsMap));
                    }

                    if (!readNewsMap.isEmpty()) {
                        paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.readNews, readNewsMap));
                    }

                    if (!noteMap.isEmpty()) {
                        paramsDataContainerList.add(new UserDataRequest.ParamsDataContainer(UserDataRequest.eDataType.notes, noteMap));
                    }
                    generateRequest(paramsDataContainerList);


                }
            });

            // run() executes the Runnable on the calling thread, so every query and the request
            // call finish before syncUserData returns.
            thread.run();
        }
    }

    /**
     * Builds a new UserDataRequest for the given containers and executes it at once; the request
     * type depends on whether the list is empty.
     */
    private static void generateRequest(final List<UserDataRequest.ParamsDataContainer> paramsDataContainerList) {
        UserDataRequest userDataRequest = new UserDataRequest(BaseRequest.eIndicator.notification, "", true) {
            @Override
            public void interrupted() {
                // On interruption this method is called again with the same container list, which
                // builds and executes a new request.
                Log.e(TAG, "interrupted");
                generateRequest(paramsDataContainerList);
            }
        };
        // An empty list means nothing is pending, so a GET with null params is sent instead of an
        // empty POST.
        if (paramsDataContainerList.isEmpty()) {
            userDataRequest.execute(new UserDataRequest.ParamsContainer(null, BaseRequest.eReqType.GET));
        } else {
            userDataRequest.execute(new UserDataRequest.ParamsContainer(paramsDataContainerList, BaseRequest.eReqType.POST));
        }
    }
    // End Block **************************************

    // START PERSON **************************************
    public static boolean isPersonFav(Person person) {
        // A null person counts as not a favorite.
        return person != null ? person.getFavorite() : false;
    }

    /**
     * Same pattern as addToSchedule: mark the person, flag it for sync, persist it, then sync.
     * Null is ignored.
     */
    public static void addPersonToFav(Person person) {
        if (person != null) {
            person.setFavorite(true);
            person.setNeedSync(true);
            sPersonDao.update(person);
            syncUserData();
        }
    }

    /**
     * Removal also sets needSync, so the sync can report the remove action for this person.
     */
    public static void removePersonFromFav(Person person) {
        if (person != null) {
            person.setFavorite(false);
            person.setNeedSync(true);
            sPersonDao.update(person);
            syncUserData();
        }
    }
    // END PERSON ****************************************

    // START EXHIBITOR ***********************************

    public static boolean isExhibitorFav(Exhibitor exhibitor) {
        // A null exhibitor counts as not a favorite.
        return exhibitor != null ? exhibitor.getFavorite() : false;
    }

    /**
     * Marks the exhibitor, flags it for sync and persists it before syncing; null is ignored.
     */
    public static void addExhibitorToFav(Exhibitor exhibitor) {
        if (exhibitor != null) {
            exhibitor.setFavorite(true);
            exhibitor.setNeedSync(true);
            sExhibitorDao.update(exhibitor);
            syncUserData();
        }
    }

    /**
     * Setting needSync on removal lets the sync report the remove action for this exhibitor.
     */
    public static void removeExhibitorFromFav(Exhibitor exhibitor) {
        if (exhibitor != null) {
            exhibitor.setFavorite(false);
            exhibitor.setNeedSync(true);
            sExhibitorDao.update(exhibitor);
            syncUserData();
        }
    }
    // END EXHIBITOR *************************************

    // START NEWS ****************************************

    public static boolean isNewsFav(News news) {
        return news != null ? news.getFavorite() : false;
    }

    /**
     * Marks the news item, flags it and persists it before syncing; null is ignored.
     */
    public static void addNewsToFav(News news) {
        if (news != null) {
            news.setFavorite(true);
            news.setNeedSync(true);
            sNewsDao.update(news);
            syncUserData();
        }
    }

    /**
     * Removal is flagged too, so the sync can report the remove action for this item.
     */
    public static void removeNewsFromFav(News news) {
        if (news != null) {
            news.setFavorite(false);
            news.setNeedSync(true);
            sNewsDao.update(news);
            syncUserData();
        }
    }

    /**
     * Read state uses the same needSync flag as favorites, but syncUserData reports it through the
     * separate readNews map.
     */
    public static void markNewsAsRead(News news) {
        if (news != null) {
            news.setIsRead(true);
            news.setNeedSync(true);
            sNewsDao.update(news);
            syncUserData();
        }
    }

    // END NEWS ******************************************


}
