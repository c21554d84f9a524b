/*
 * Imports one convention's offline data into the greenDAO tables behind mDaoSession. The data
 * arrives as a single JSON document with one array per table, and the class also has entry points
 * that refresh only user groups or only a single survey. insertOfflineData reads every array
 * first, stores the convention id in the static sCurrentConventionId, then calls one helper per
 * table in a fixed order and advances a progress value after each. Most entity tables go through
 * insertJSONArray with a row builder and either a field comparator or an Updater that copies local
 * user state into the replacement row. Link tables are either cleared for the convention and
 * rebuilt, or compared with stored rows by key.
 */
package net.caldetra.mea.database;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Answer;
import net.caldetra.mea.model.greenDao.AnswerDao;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategory;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroup;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.greenDao.ContextHintDao;
import net.caldetra.mea.model.greenDao.ContextHintHaveUserGroup;
import net.caldetra.mea.model.greenDao.ContextHintHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.CustomPage;
import net.caldetra.mea.model.greenDao.CustomPageDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.DocumentDao;
import net.caldetra.mea.model.greenDao.DocumentHaveUserGroup;
import net.caldetra.mea.model.greenDao.DocumentHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakersDao;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.EventsHaveWalls;
import net.caldetra.mea.model.greenDao.EventsHaveWallsDao;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocument;
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocumentDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveEvent;
import net.caldetra.mea.model.greenDao.ExhibitorHaveEventDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroups;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroupsDao;
import net.caldetra.mea.model.greenDao.GoodsGroups;
import net.caldetra.mea.model.greenDao.GroupIsInGroup;
import net.caldetra.mea.model.greenDao.GroupIsInGroupDao;
import net.caldetra.mea.model.greenDao.ImagePOI;
import net.caldetra.mea.model.greenDao.ImagePOIDao;
import net.caldetra.mea.model.greenDao.LeadQuestion;
import net.caldetra.mea.model.greenDao.LeadQuestionOption;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.model.greenDao.NewsHaveUserGroup;
import net.caldetra.mea.model.greenDao.NewsHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Nominee;
import net.caldetra.mea.model.greenDao.NomineeCategory;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbumDao;
import net.caldetra.mea.model.greenDao.PointsOfInterest;
import net.caldetra.mea.model.greenDao.PointsOfInterestDao;
import net.caldetra.mea.model.greenDao.Product;
import net.caldetra.mea.model.greenDao.Question;
import net.caldetra.mea.model.greenDao.QuestionDao;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.model.greenDao.QuizDao;
import net.caldetra.mea.model.greenDao.QuizHaveUserGroup;
import net.caldetra.mea.model.greenDao.QuizHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.model.greenDao.SponsorCategory;
import net.caldetra.mea.model.greenDao.Survey;
import net.caldetra.mea.model.greenDao.SurveyDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.UserGroup;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.SyncConventionDataFragment;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Data Access Layer created for offline Data like Speakers,
 * so all data that will be loaded offline.
 */
public class OfflineData extends DatabaseController {

    /**
     * Every Log call in the class uses this tag, so all import timings appear under one label.
     */
    private static final String TAG = "Database";

    /**
     * Holds the convention whose data is being imported. Because it is static, every instance
     * shares it and it keeps the value last set by insertOfflineData. It starts at -1, and that is
     * the value that insertGroupFromConfig passes on if no full import has run yet. The helpers
     * use it to filter their deletes and also pass it to insertJSONArray.
     */
    private static Long sCurrentConventionId = -1L;

    /**
     * Holds the percentage that one JSON item is worth, set once per import as 100 divided by the
     * total item count. For a document with 400 items in all it is 0.25.
     */
    private float mProgressEventDataStep = 0;
    /**
     * Running percentage. updateProgress adds to it, and insertOfflineData raises it to 100 at the
     * end if it fell short.
     */
    private float mProgressEventData = 0;

    /**
     * Entry point for a full import. data must be the whole JSON document, and currentConventionId
     * sets the scope for every convention-filtered delete in the helpers. All required arrays are
     * read before the first helper runs. So if the text doesn't parse or a required key is
     * missing, the JSONException is raised before any table is touched. It is then printed, and
     * the elapsed time is logged in every case.
     */
    public void insertOfflineData(String data, Long currentConventionId) {

        // Start time for the elapsed-time log written at the end of the method.
        long start = System.currentTimeMillis();

        // This must be set before any helper runs, because the helpers read this static field
        // rather than taking the convention as a parameter.
        sCurrentConventionId = currentConventionId;

        try {
            // The whole document is parsed first, so malformed text fails here, before any write.
            JSONObject day_block_jsonobject = new JSONObject(data);

            // getJSONArray throws when a key is absent or holds something other than an array. So
            // a document that lacks any of these keys aborts the import before anything is
            // written.
            JSONArray daysJSON = day_block_jsonobject.getJSONArray("days");
            JSONArray blockCategoriesJSON = day_block_jsonobject.getJSONArray("block_categories");
            JSONArray blocksJSON = day_block_jsonobject.getJSONArray("blocks");
            JSONArray eventsJSON = day_block_jsonobject.getJSONArray("events");
            JSONArray eventPersonsJSON = day_block_jsonobject.getJSONArray("event_persons");
            JSONArray eventsHavePersonsJSON = day_block_jsonobject.getJSONArray("events_have_persons");
            JSONArray eventWallsJSON = day_block_jsonobject.getJSONArray("events_have_walls");
            JSONArray nominee_categoriesJSON = day_block_jsonobject.getJSONArray("nominee_categories");
            JSONArray nomineesJSON = day_block_jsonobject.getJSONArray("nominees");
            JSONArray exhibitorsJSON = day_block_jsonobject.getJSONArray("exhibitors");
            JSONArray exhibitorsDocumentsJSON = day_block_jsonobject.getJSONArray("exhibitors_have_documents");
            JSONArray exhibitorsEventsJSON = day_block_jsonobject.getJSONArray("exhibitors_have_events");
            JSONArray goodsGroupsJSON = day_block_jsonobject.getJSONArray("good_groups");
            JSONArray exhibitors_have_goods_groupsJSON = day_block_jsonobject.getJSONArray("exhibitors_have_good_groups");
            JSONArray sponsorsJSON = day_block_jsonobject.getJSONArray("sponsors");
            JSONArray sponsorCategoriesJSON = day_block_jsonobject.getJSONArray("sponsor_categories");
            JSONArray newsJSON = day_block_jsonobject.getJSONArray("news");
            JSONArray photosJSON = day_block_jsonobject.getJSONArray("photos");
            // photo_albums is the one optional array. optJSONArray yields null when it is absent
            // or not an array, and both the step calculation and the album insert check for that
            // null.
            JSONArray photoAlbumsJSON = day_block_jsonobject.optJSONArray("photo_albums");
            JSONArray photosHaveAlbumsJSON = day_block_jsonobject.getJSONArray("albums_have_photos");
            JSONArray custompagesJSON = day_block_jsonobject.getJSONArray("pages");
            JSONArray tagsJSON = day_block_jsonobject.getJSONArray("tags");
            JSONArray leadQuestionsJSON = day_block_jsonobject.getJSONArray("lead_questions");
            JSONArray leadQuestionOptionJSON = day_block_jsonobject.getJSONArray("lead_question_options");
            JSONArray groupsJSON = day_block_jsonobject.getJSONArray("groups");
            JSONArray groupIsInGroupsJSON = day_block_jsonobject.getJSONArray("group_is_in_group");
            JSONArray contextHintsJSON = day_block_jsonobject.getJSONArray("beacon_context_hints");
            JSONArray beaconRegionJSON = day_block_jsonobject.getJSONArray("beacon_regions");
            JSONArray productsJSON = day_block_jsonobject.getJSONArray("products");
            // pois is an object rather than an array. insertPOIImage reads its image entry, and
            // insertPOI reads the POIs from its data array.
            JSONObject pointsOfInterestJSON = day_block_jsonobject.getJSONObject("pois");
            JSONArray quizJSON = day_block_jsonobject.getJSONArray("quiz");
            JSONArray documentsJSON = day_block_jsonobject.getJSONArray("documents");
            JSONArray wallOfIdeasJSON = day_block_jsonobject.getJSONArray("walls_of_ideas");
            JSONArray votingsJSON = day_block_jsonobject.getJSONArray("votings");
            JSONArray eventVotingsJSON = day_block_jsonobject.getJSONArray("event_votings");
            JSONArray votingQuestionsJSON = day_block_jsonobject.getJSONArray("voting_questions");
            JSONArray votingOptionsJSON = day_block_jsonobject.getJSONArray("voting_options");
            JSONArray locationsJSON = day_block_jsonobject.getJSONArray("locations");

            // Every JSON item is worth the same share of 100 percent. Example: a document with
            // only 2 days, 3 blocks and 5 events gives 100 / 10 = 10 per item, so the bar shows 50
            // after the blocks. The pois object adds its number of keys, because JSONObject.length
            // counts keys, not the POIs inside its data array.
            mProgressEventDataStep = 100f / (daysJSON.length() + blockCategoriesJSON.length() + blocksJSON.length() +
                    eventsJSON.length() + eventPersonsJSON.length() + eventsHavePersonsJSON.length() + eventWallsJSON.length() +
                    nominee_categoriesJSON.length() + nomineesJSON.length() + exhibitorsJSON.length() +
                    exhibitorsDocumentsJSON.length() + exhibitorsEventsJSON.length() + goodsGroupsJSON.length() +
                    exhibitors_have_goods_groupsJSON.length() + sponsorsJSON.length() + sponsorCategoriesJSON.length() +
                    newsJSON.length() + photosJSON.length() + (photoAlbumsJSON == null ? 0 : photoAlbumsJSON.length()) + photosHaveAlbumsJSON.length() + custompagesJSON.length() +
                    tagsJSON.length() + leadQuestionsJSON.length() + leadQuestionOptionJSON.length() +
                    groupsJSON.length() + groupIsInGroupsJSON.length() + contextHintsJSON.length() + beaconRegionJSON.length() +
                    productsJSON.length() + pointsOfInterestJSON.length() + quizJSON.length() + documentsJSON.length() +
                    wallOfIdeasJSON.length() + votingsJSON.length() + eventVotingsJSON.length() + votingQuestionsJSON.length() +
                    votingOptionsJSON.length() + locationsJSON.length());

            // After each helper, updateProgress is called with the size of the array that helper
            // consumed, so the bar moves in proportion to the work just done.
            insertDays(daysJSON);
            updateProgress(daysJSON.length());

            // Block categories are written before the blocks whose block_categories arrays refer
            // to their ids.
            insertBlockCategories(blockCategoriesJSON);
            updateProgress(blockCategoriesJSON.length());

            // The block array feeds three helpers: the blocks themselves, their category links and
            // their user-group links. Progress counts the blocks only once for all three.
            insertBlocks(blocksJSON);
            insertBlockHasCategory(blocksJSON);
            insertBlockHaveUserGroup(blocksJSON);
            updateProgress(blocksJSON.length());

            // Events are written after the blocks. Blocks refer to events through their event_id.
            insertEvents(eventsJSON);
            updateProgress(eventsJSON.length());

            // People come before the event-person links that name them by person_id.
            insertEventsPerson(eventPersonsJSON);
            updateProgress(eventPersonsJSON.length());

            insertEventsHaveSpeakers(eventsHavePersonsJSON);
            updateProgress(eventsHavePersonsJSON.length());

            // News runs between the speaker links and the wall links. insertNews also rebuilds the
            // news group links and refreshes the main menu counter.
            insertNews(newsJSON);
            updateProgress(newsJSON.length());

            // Wall links are written here, but the walls themselves are only written by
            // insertWallOfIdeas near the end.
            insertEventsHaveWalls(eventWallsJSON);
            updateProgress(eventWallsJSON.length());

            insertNomineeCategories(nominee_categoriesJSON);
            updateProgress(nominee_categoriesJSON.length());

            insertNominees(nomineesJSON);
            updateProgress(nomineesJSON.length());

            // Exhibitors come before their document, event and goods-group links. Those links are
            // each written by their own helper.
            insertExhibitors(exhibitorsJSON);
            updateProgress(exhibitorsJSON.length());

            insertExhibitorHaveDocumnets(exhibitorsDocumentsJSON);
            updateProgress(exhibitorsDocumentsJSON.length());

            insertExhibitorHaveEvents(exhibitorsEventsJSON);
            updateProgress(exhibitorsEventsJSON.length());

            // Goods groups are written before the exhibitor links that refer to them by
            // good_group_id.
            insertGoodsGroups(goodsGroupsJSON);
            updateProgress(goodsGroupsJSON.length());

            insertExhibitorsHaveGoodsGroups(exhibitors_have_goods_groupsJSON);
            updateProgress(exhibitors_have_goods_groupsJSON.length());

            // Sponsors are written before their categories, and a sponsor holds -1 when it has no
            // category.
            insertSponsors(sponsorsJSON);
            updateProgress(sponsorsJSON.length());

            insertSponsorCategories(sponsorCategoriesJSON);
            updateProgress(sponsorCategoriesJSON.length());

            // Photos come before albums and before the album-photo links.
            insertPhotos(photosJSON);
            updateProgress(photosJSON.length());

            // Albums are skipped when their key is missing. The step total also left them out, so
            // the remaining items still add up to the full 100.
            if (photoAlbumsJSON != null) {
                insertAlbums(photoAlbumsJSON);
                updateProgress(photoAlbumsJSON.length());
            }

            insertPhotosHaveAlbums(photosHaveAlbumsJSON);
            updateProgress(photosHaveAlbumsJSON.length());

            // Custom pages are compared by their composite page key rather than through
            // insertJSONArray.
            insertCustomPages(custompagesJSON);
            updateProgress(custompagesJSON.length());

            insertTags(tagsJSON);
            updateProgress(tagsJSON.length());

            // Lead questions are written before their options, which refer to a question by
            // lead_question_id.
            insertLeadQuestions(leadQuestionsJSON);
            updateProgress(leadQuestionsJSON.length());

            insertLeadQuestionOptions(leadQuestionOptionJSON);
            updateProgress(leadQuestionOptionJSON.length());

            // groupIsInGroupsJSON is also passed to insertGroups. Progress here counts only the
            // groups, and the parent links are counted after insertGroupParents.
            insertGroups(groupsJSON, groupIsInGroupsJSON);
            updateProgress(groupsJSON.length());

            insertGroupParents(groupIsInGroupsJSON);
            updateProgress(groupIsInGroupsJSON.length());

            // Hints and their group links both come from this one array. The link helper finds
            // this convention's old links through a join on ContextHint, deletes them and rebuilds
            // them.
            insertContextHints(contextHintsJSON);
            insertContextHintsGroups(contextHintsJSON);
            updateProgress(contextHintsJSON.length());

            insertBeaconRegions(beaconRegionJSON);
            updateProgress(beaconRegionJSON.length());

            insertProducts(productsJSON);
            updateProgress(productsJSON.length());

            // The map image and the POIs come from the same pois object but are written by
            // separate helpers, image first.
            insertPOIImage(pointsOfInterestJSON);
            insertPOI(pointsOfInterestJSON);
            updateProgress(pointsOfInterestJSON.length());

            // Surveys, questions, answer options and event-survey links are compared together.
            // Progress adds all four arrays at once.
            insertSurveyData(votingsJSON, votingQuestionsJSON, votingOptionsJSON, eventVotingsJSON);
            updateProgress(votingsJSON.length() + votingOptionsJSON.length() +
                    votingQuestionsJSON.length() + eventVotingsJSON.length());

            // Quizzes and their user-group links are written together inside insertQuiz.
            insertQuiz(quizJSON);
            updateProgress(quizJSON.length());

            // Documents and their user-group links are written together inside insertDocuments.
            insertDocuments(documentsJSON);
            updateProgress(documentsJSON.length());

            insertWallOfIdeas(wallOfIdeasJSON);
            updateProgress(wallOfIdeasJSON.length());

            // Locations are the last table of the import.
            insertLocations(locationsJSON);
            updateProgress(locationsJSON.length());

            // final update if progress is not at 100%
            if (mProgressEventData < 100) {
                // Float rounding in the per-item step can leave the sum just below 100, and
                // updateProgress truncates it to an int, so the bar can stop at 99. For example,
                // three items are each worth 33.333332. Setting 100 and then pushing it with a
                // zero count makes the bar finish.
                mProgressEventData = 100f;
                updateProgress(0);
            }

        } catch (JSONException e) {
            // Only the stack trace is printed, so the caller gets no signal that the import
            // stopped.
            e.printStackTrace();
        }

        long end = System.currentTimeMillis();
        // The elapsed time covers parsing and every helper, and it is logged even when parsing
        // failed.
        Log.b(TAG, "InsertOfflineData ElapsedTime = " + (end - start));

    }

    /**
     * Updates Progress bar percentage by dataCount amount
     *
     * @param dataCount amount of added items
     */
    private void updateProgress(int dataCount) {
        // Adds dataCount items' worth to the running total. With a step of 0.25 and 40 items, the
        // total rises by 10.
        mProgressEventData = mProgressEventData + (dataCount * mProgressEventDataStep);
        // The cast truncates, so 37.9 is shown as 37. The fragment is reached through a static
        // method, so no fragment reference is kept here.
        SyncConventionDataFragment.updateEventDataPress((int) mProgressEventData);
    }

    /**
     * Refreshes user groups and their parent links from a configuration payload, outside a full
     * import. insertGroups passes sCurrentConventionId to insertJSONArray, so this call uses the
     * convention recorded by the last insertOfflineData, or -1 if none has run. insertGroupParents
     * works on all stored parent links, whatever their convention.
     */
    public void insertGroupFromConfig(JSONArray groupsJSON, JSONArray groupIsInGroupsJSON) {
        insertGroups(groupsJSON, groupIsInGroupsJSON);
        insertGroupParents(groupIsInGroupsJSON);
    }

    /**
     * Syncs people from event_persons. Entries with person_deleted = "yes" are deleted at once,
     * the others are inserted or updated, and each kept person gets a ConventionProfile for the
     * current convention if none exists yet. Deletes happen inside the loop, but inserts and
     * updates are batched after it. So an exception midway leaves the earlier deletes applied and
     * nothing inserted or updated. Any Exception is caught, not only JSONException.
     */
    private void insertEventsPerson(JSONArray data) {
        long start = System.currentTimeMillis();

        PersonDao personDao = mDaoSession.getPersonDao();
        ConventionProfileDao conventionProfileDao = mDaoSession.getConventionProfileDao();

        // Counts only deletes that found a stored row. The value is used only in the log line.
        long deleted = 0;

        List<Person> insertList = new ArrayList<>();
        List<Person> updateList = new ArrayList<>();
        List<ConventionProfile> insertConventionProfile = new ArrayList<>();

        try {
            for (int IndexForNewSpeaker = 0; IndexForNewSpeaker < data.length(); IndexForNewSpeaker++) {
                JSONObject dataObject = data.getJSONObject(IndexForNewSpeaker);
                boolean isDeleted = false;
                // Only the exact value "yes" marks a deletion. A missing key, an empty value or
                // any other text keeps the person.
                if (dataObject.has("person_deleted")) {
                    if (!dataObject.getString("person_deleted").isEmpty() && dataObject.getString("person_deleted").equals("yes")) {
                        isDeleted = true;
                    }
                }
                if (isDeleted) {
                    // The delete runs only when the person exists, so deleted counts real
                    // removals. It goes straight to the database instead of through the batch
                    // lists.
                    if (personDao.load(dataObject.getString("person_id")) != null) {
                        personDao.queryBuilder()
                                .where(PersonDao.Properties.ID.eq(dataObject.getString("person_id")))
                                .buildDelete()
                                .executeDeleteWithoutDetachingEntities();
                        deleted++;
                    }
                } else {
                    // A new person row starts with deleted set to "no", both flags false and two
                    // null values. For an existing person, favorite and need-sync are copied from
                    // the stored row below before the update, so local choices survive.
                    Person newSpeaker = new Person(
                            dataObject.getString("person_id"),
                            dataObject.getString("person_title"),
                            dataObject.getString("person_firstname"),
                            dataObject.getString("person_lastname"),
                            Utils.replaceNameForSorting(dataObject.getString("person_firstname")),
                            Utils.replaceNameForSorting(dataObject.getString("person_lastname")),
                            dataObject.getString("person_photo"),
                            dataObject.getString("person_thumbnail"),
                            dataObject.getString("person_email"),
                            dataObject.getString("person_company"),
                            dataObject.getString("person_position"),
                            dataObject.getString("person_desc"),
                            dataObject.getString("person_city"),
                            "no",
                            false,
                            false,
                            null,
                            null);

                    // The profile key joins the convention id and the person id as text. For
                    // example, convention 12 and person "345" give "12345". All other profile
                    // fields are fixed defaults, and the person and convention ids are stored
                    // again as separate values.
                    ConventionProfile newConventionProfile = new ConventionProfile(
                            sCurrentConventionId + dataObject.getString("person_id"),
                            "no",
                            "no",
                            "0",
                            null,
                            0,
                            null,
                            null,
                            "null",
                            0,
                            0,
                            dataObject.getString("person_id"),
                            sCurrentConventionId);

                    // Person keys are strings, so load takes person_id as it is.
                    Person oldSpeaker = personDao.load(newSpeaker.getID());

                    ConventionProfile oldConventionProfile = conventionProfileDao.load(sCurrentConventionId + dataObject.getString("person_id"));

                    // A profile is only ever inserted, never updated. An existing profile for this
                    // convention and person is left as it is, along with whatever the app has
                    // stored in it.
                    if (oldConventionProfile == null) {
                        insertConventionProfile.add(newConventionProfile);
                    }

                    if (oldSpeaker == null) {
                        insertList.add(newSpeaker);
                    } else {
                        // All compared fields must match for the stored row to stay, and any
                        // difference, such as a changed photo path, replaces the row. The
                        // sort-name fields are not compared, but they are derived from the first
                        // and last names, which are.
                        boolean similarData = newSpeaker.getTitle().equals(oldSpeaker.getTitle())
                                && newSpeaker.getFirstname().equals(oldSpeaker.getFirstname())
                                && newSpeaker.getLastname().equals(oldSpeaker.getLastname())
                                && newSpeaker.getFotoPath().equals(oldSpeaker.getFotoPath())
                                && newSpeaker.getThumbnailPath().equals(oldSpeaker.getThumbnailPath())
                                && newSpeaker.getEmail().equals(oldSpeaker.getEmail())
                                && newSpeaker.getCompany().equals(oldSpeaker.getCompany())
                                && newSpeaker.getCompanyPosition().equals(oldSpeaker.getCompanyPosition())
                                && newSpeaker.getDesc().equals(oldSpeaker.getDesc())
                                && newSpeaker.getCity().equals(oldSpeaker.getCity())
                                && newSpeaker.getDeleted().equals(oldSpeaker.getDeleted());
                        if (!similarData) {
                            newSpeaker.setFavorite(oldSpeaker.getFavorite());
                            newSpeaker.setNeedSync(oldSpeaker.getNeedSync());
                            updateList.add(newSpeaker);
                        }
                    }
                }
            }

            // The batched writes run after the loop, each in its own transaction, with the
            // profiles last.
            personDao.insertInTx(insertList);
            personDao.updateInTx(updateList);
            conventionProfileDao.insertInTx(insertConventionProfile);

            // loadAll is unfiltered, so the logged entity count covers people of every convention.
            long newSize = personDao.loadAll().size();
            long end = System.currentTimeMillis();
            Log.d(TAG, "InsertSpeaker ElapsedTime = "
                    + (end - start)
                    + " | Entities: " + newSize
                    + " | Inserted: " + insertList.size()
                    + " | Updated: " + updateList.size()
                    + " | Deleted: " + deleted);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Days are keyed by day_id and count as unchanged when their date text matches. convention_id
     * is read from each JSON row, while sCurrentConventionId is passed to insertJSONArray
     * separately.
     */
    private void insertDays(JSONArray data) {
        insertJSONArray(data, mDaoSession.getDayDao(), new ObjectInsert<Day>() {
                    @Override
                    public Day insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        // Each builder in this class adds exactly one key per row to the newPkList
                        // it is handed, before it builds the entity.
                        newPkList.add(dataObject.getLong("day_id"));
                        return new Day(dataObject.getLong("day_id"), dataObject.getString("day_date"), dataObject.getLong("convention_id"));
                    }
                }, new Comparable<Day>() {
                    @Override
                    public boolean equals(Day newDay, Day oldDay) {
                        return newDay.getDay_date().equals(oldDay.getDay_date());
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * A category counts as unchanged when its name, position and colour text all match. The colour
     * is stored as the raw JSON string.
     */
    private void insertBlockCategories(JSONArray data) {
        insertJSONArray(data, mDaoSession.getBlockCategoryDao(), new ObjectInsert<BlockCategory>() {
                    @Override
                    public BlockCategory insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("category_id"));
                        return new BlockCategory(
                                dataObject.getLong("category_id"),
                                dataObject.getString("category_name"),
                                dataObject.getString("category_position"),
                                dataObject.getString("category_color"),
                                dataObject.getLong("convention_id"));
                    }
                }, new Comparable<BlockCategory>() {
                    @Override
                    public boolean equals(BlockCategory newCategory, BlockCategory oldCategory) {
                        return newCategory.getName().equals(oldCategory.getName())
                                && newCategory.getPosition().equals(oldCategory.getPosition())
                                && newCategory.getColor().equals(oldCategory.getColor());
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Blocks use an Updater instead of a comparator so that a changed block keeps the user's
     * planner state. inPlaner and needPlannerSync are copied from the stored block before it is
     * queued for update. New blocks start with both flags false.
     */
    private void insertBlocks(JSONArray data) {
        insertJSONArray(data, mDaoSession.getBlockDao(), new ObjectInsert<Block>() {
                    @Override
                    public Block insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("block_id"));
                        // block_parent_id stays a string, while the event and day ids are read
                        // with getLong. A non-numeric event_id or day_id makes the builder throw.
                        return new Block(
                                dataObject.getLong("block_id"),
                                dataObject.getString("block_start"),
                                dataObject.getString("block_end"),
                                dataObject.getString("block_room"),
                                false,
                                false,
                                dataObject.getString("block_parent_id"),
                                dataObject.getLong("event_id"),
                                dataObject.getLong("day_id"),
                                dataObject.getLong("convention_id"));
                    }
                }, new Updater<Block>() {
                    @Override
                    public void update(Block newBlock, Block oldBlock, List<Block> updateList) {
                        // A difference in id, times, room, day, event, parent or convention queues
                        // the update. An unchanged block adds nothing to updateList.
                        boolean similarData = newBlock.getId() == oldBlock.getId()
                                && newBlock.getStart().equals(oldBlock.getStart())
                                && newBlock.getEnd().equals(oldBlock.getEnd())
                                && newBlock.getRoom().equals(oldBlock.getRoom())
                                && newBlock.getDay_id() == oldBlock.getDay_id()
                                && newBlock.getEvent_id() == oldBlock.getEvent_id()
                                && newBlock.getParent_id().equals(oldBlock.getParent_id())
                                && newBlock.getConvention_id().equals(oldBlock.getConvention_id());
                        if (!similarData) {
                            newBlock.setInPlaner(oldBlock.getInPlaner());
                            newBlock.setNeedPlannerSync(oldBlock.getNeedPlannerSync());
                            updateList.add(newBlock);
                        }
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Rebuilds block-to-category links from scratch. Every link of the current convention is
     * deleted, then each category id in a block's block_categories array becomes one link. For
     * example, a block listing [3, 5] yields two links.
     */
    private void insertBlockHasCategory(JSONArray data) {
        QueryBuilder<BlockHaveBlockCategory> queryBuilder = mDaoSession.getBlockHaveBlockCategoryDao().queryBuilder();
        queryBuilder.where(BlockHaveBlockCategoryDao.Properties.Convention_id.eq(sCurrentConventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

        List<BlockHaveBlockCategory> BlockHaveBlockCategoryList = new ArrayList<>();
        BlockHaveBlockCategory blockHasCategory;
        JSONObject dataObject;
        JSONArray blockCategories;
        Long blockID;
        Long categoryID;
        Long conventionID;

        for (int i = 0; i < data.length(); i++) {
            // The try covers one block at a time. If a block fails partway, the error is printed,
            // its links built before the failing entry are kept, and the other blocks still get
            // their links.
            try {
                dataObject = data.getJSONObject(i);
                blockID = dataObject.getLong("block_id");
                conventionID = dataObject.getLong("convention_id");
                // The cast expects block_categories to be a JSON array. Any other JSON type there
                // throws ClassCastException, which the JSONException catch does not handle.
                blockCategories = (JSONArray) dataObject.get("block_categories");

                for (int j = 0; j < blockCategories.length(); j++) {
                    categoryID = blockCategories.getLong(j);
                    // The id is null, so saveInTx below inserts each link as a new row instead of
                    // updating one.
                    blockHasCategory = new BlockHaveBlockCategory(null, blockID, categoryID, conventionID);
                    BlockHaveBlockCategoryList.add(blockHasCategory);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mDaoSession.getBlockHaveBlockCategoryDao().saveInTx(BlockHaveBlockCategoryList);
    }

    /**
     * Rebuilds which user groups can see each block. The code sets only block and group ids on
     * these links, so the old ones are found through a join to Block restricted to the current
     * convention. They are deleted one by one, then each id in a block's groups array becomes a
     * new link.
     */
    private void insertBlockHaveUserGroup(JSONArray data) {
        QueryBuilder<BlockHaveUserGroup> queryBuilder = mDaoSession.getBlockHaveUserGroupDao().queryBuilder();
        queryBuilder.join(BlockHaveUserGroupDao.Properties.Block_id, Block.class)
                .where(BlockDao.Properties.Convention_id.eq(sCurrentConventionId));
        // The count avoids building a list when there is nothing to delete. Each match is then
        // removed with its own delete call.
        if (queryBuilder.count() != 0) {
            for (BlockHaveUserGroup current : queryBuilder.list()) {
                mDaoSession.getBlockHaveUserGroupDao().delete(current);
            }
        }

        List<BlockHaveUserGroup> blockHasGroupsList = new ArrayList<>();
        BlockHaveUserGroup bhg;
        JSONObject dataObject;
        JSONArray blockGroups;
        Long blockID;
        Long groupID;

        for (int i = 0; i < data.length(); i++) {
            // Errors are swallowed without output, so a block whose groups key is missing or
            // unreadable simply gets no links.
            try {
                dataObject = data.getJSONObject(i);
                blockID = dataObject.getLong("block_id");
                blockGroups = (JSONArray) dataObject.get("groups");

                for (int j = 0; j < blockGroups.length(); j++) {
                    groupID = blockGroups.getLong(j);
                    bhg = new BlockHaveUserGroup();
                    bhg.setBlock_id(blockID);
                    bhg.setUserGroup_id(groupID);
                    blockHasGroupsList.add(bhg);
                }
            } catch (JSONException e) {
            }
        }

        // All new links are inserted in one transaction after every block has been read.
        mDaoSession.getBlockHaveUserGroupDao().insertInTx(blockHasGroupsList);
    }

    /**
     * Events are keyed by event_id. The feature switches come from the nested event_options object
     * and are read with optInt, so a missing switch means off, with 0 mapped to false. New events
     * start with note id -1 and both the rated and in-planner flags false.
     */
    private void insertEvents(JSONArray data) {
        insertJSONArray(data, mDaoSession.getEventDao(), new ObjectInsert<Event>() {
                    @Override
                    public Event insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("event_id"));
                        // getJSONObject makes event_options mandatory. An event without it makes
                        // the builder throw JSONException.
                        JSONObject options = dataObject.getJSONObject("event_options");
                        return new Event(
                                dataObject.getLong("event_id"),
                                dataObject.getString("event_name"),
                                dataObject.getString("event_desc"),
                                false,
                                options.optString("detail", "0"),
                                false,
                                Utils.intToBool(options.optInt("livevoting", 0)),
                                Utils.intToBool(options.optInt("eventrating", 0)),
                                Utils.intToBool(options.optInt("eventsurvey", 0)),
                                Utils.intToBool(options.optInt("notes", 0)),
                                Utils.intToBool(options.optInt("question", 0)),
                                Utils.intToBool(options.optInt("planner", 0)),
                                Utils.intToBool(options.optInt("detail", 0)),
                                Utils.intToBool(options.optInt("documents", 0)),
                                -1L,
                                dataObject.getLong("convention_id"));
                    }
                }, new Updater<Event>() {
                    // A change in any synced field queues an update. The stored rated flag,
                    // planner flag and note id are copied over first, so the user's own data on
                    // the event survives the replacement.
                    @Override
                    public void update(Event newEvent, Event oldEvent, List<Event> updateList) {
                        boolean similarData = newEvent.getName().equals(oldEvent.getName())
                                && newEvent.getDesc().equals(oldEvent.getDesc())
                                && newEvent.getHasDetail().equals(oldEvent.getHasDetail())
                                && newEvent.getLivevoting().equals(oldEvent.getLivevoting())
                                && newEvent.getEventrating().equals(oldEvent.getEventrating())
                                && newEvent.getEventsurvey().equals(oldEvent.getEventsurvey())
                                && newEvent.getNotes().equals(oldEvent.getNotes())
                                && newEvent.getQuestion().equals(oldEvent.getQuestion())
                                && newEvent.getPlanner().equals(oldEvent.getPlanner())
                                && newEvent.getDetail().equals(oldEvent.getDetail())
                                && newEvent.getDocuments().equals(oldEvent.getDocuments())
                                && newEvent.getNote_id().equals(oldEvent.getNote_id());
                        if (!similarData) {
                            newEvent.setIsRated(oldEvent.getIsRated());
                            newEvent.setIsInPlanner(oldEvent.getIsInPlanner());
                            newEvent.setNote_id(oldEvent.getNote_id());
                            updateList.add(newEvent);
                        }
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Tags are compared by name only. The convention comes from each row.
     */
    private void insertTags(JSONArray data) {
        insertJSONArray(data, mDaoSession.getTagDao(), new ObjectInsert<Tag>() {
                    @Override
                    public Tag insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("tag_id"));
                        return new Tag(
                                dataObject.getLong("tag_id"),
                                dataObject.getString("tag_name"),
                                dataObject.getLong("convention_id"));
                    }
                }, new Comparable<Tag>() {
                    @Override
                    public boolean equals(Tag newTag, Tag oldTag) {
                        return newTag.getName().equals(oldTag.getName());
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * A lead question is unchanged when its name, type and sort value match. lead_question_sort
     * must be an integer, or getInt throws inside the builder.
     */
    private void insertLeadQuestions(JSONArray data) {
        insertJSONArray(data, mDaoSession.getLeadQuestionDao(), new ObjectInsert<LeadQuestion>() {

                    @Override
                    public LeadQuestion insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("lead_question_id"));
                        return new LeadQuestion(
                                dataObject.getLong("lead_question_id"),
                                dataObject.getString("lead_question_name"),
                                dataObject.getString("lead_question_type"),
                                dataObject.getInt("lead_question_sort"),
                                dataObject.getLong("convention_id"));
                    }
                }, new Comparable<LeadQuestion>() {
                    @Override
                    public boolean equals(LeadQuestion newLeadQuestion, LeadQuestion oldLeadQuestion) {
                        return newLeadQuestion.getName().equals(oldLeadQuestion.getName())
                                && newLeadQuestion.getType().equals(oldLeadQuestion.getType())
                                && newLeadQuestion.getSort().equals(oldLeadQuestion.getSort());
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Options are compared by name and parent question id. lead_question_id links each option to a
     * question written by insertLeadQuestions just before.
     */
    private void insertLeadQuestionOptions(JSONArray data) {
        insertJSONArray(data, mDaoSession.getLeadQuestionOptionDao(), new ObjectInsert<LeadQuestionOption>() {
                    @Override
                    public LeadQuestionOption insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("lead_question_option_id"));
                        return new LeadQuestionOption(dataObject.getLong("lead_question_option_id"),
                                dataObject.getString("lead_question_option_name"),
                                dataObject.getLong("lead_question_id"),
                                dataObject.getLong("convention_id"));
                    }
                }, new Comparable<LeadQuestionOption>() {
                    @Override
                    public boolean equals(LeadQuestionOption obj1, LeadQuestionOption obj2) {
                        return obj1.getName().equals(obj2.getName())
                                && obj1.getQuestionId() == obj2.getQuestionId();
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * User groups are built without a convention id, yet sCurrentConventionId is still passed to
     * insertJSONArray. A group is unchanged when both its short name and its full name match.
     */
    private void insertGroups(JSONArray data, JSONArray data2) {
        insertJSONArray(data, mDaoSession.getUserGroupDao(), new ObjectInsert<UserGroup>() {
                    @Override
                    public UserGroup insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("group_id"));
                        return new UserGroup(
                                dataObject.getLong("group_id"),
                                dataObject.getString("group_short_name"),
                                dataObject.getString("group_name"));
                    }
                }, new Comparable<UserGroup>() {
                    @Override
                    public boolean equals(UserGroup newUserGroup, UserGroup oldUserGroup) {
                        return newUserGroup.getShortName().equals(oldUserGroup.getShortName())
                                && newUserGroup.getName().equals(oldUserGroup.getName());
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Syncs group-in-group links, which have no key in the JSON. Each JSON pair of group and
     * parent is matched by value against all stored links. A match keeps its stored id in
     * retainList, and an unmatched pair is queued as a new row. Example: stored 4→1 and 5→1, JSON
     * 4→1 and 6→2. The id of 4→1 is retained and 6→2 is inserted. Utils.getDifferencesListLong
     * then decides which stored ids are deleted.
     */
    private void insertGroupParents(JSONArray data) {
        long start = System.currentTimeMillis();
        GroupIsInGroupDao groupParentsDao = mDaoSession.getGroupIsInGroupDao();

        try {
            // Every stored link is loaded, not only this convention's, because the links are built
            // without a convention id.
            List<GroupIsInGroup> oldGroupIsInGroupList = groupParentsDao.loadAll();
            List<GroupIsInGroup> newGroupIsInGroupList = new ArrayList<>();
            List<Long> oldPkList = new ArrayList<>();

            // Add all Primary keys from old data
            for (GroupIsInGroup currentGIIG : oldGroupIsInGroupList) {
                oldPkList.add(currentGIIG.getId());
            }

            List<Long> retainList = new ArrayList<>();
            for (int IndexForNewGroupParents = 0; IndexForNewGroupParents < data.length(); IndexForNewGroupParents++) {
                JSONObject dataObject = data.getJSONObject(IndexForNewGroupParents);

                // Setup new GroupParent
                GroupIsInGroup newGigObject = new GroupIsInGroup();
                // The ids arrive as strings and are parsed. A non-numeric value throws
                // NumberFormatException, which the JSONException catch at the end does not handle.
                newGigObject.setGroupID(Long.parseLong(dataObject.getString("group_id")));
                newGigObject.setParentID(Long.parseLong(dataObject.getString("group_parent_id")));

                // Check if one of the old GroupParents is same as new GigObject

                // If no old GroupParent is same as new, so add the full object to insert list
                boolean alreadyExisting = false;
                // Each JSON pair scans the stored list from the start, and the first match wins. A
                // pair that appears twice in the JSON and is not stored gets queued twice.
                for (int OldGigIndex = 0; OldGigIndex < oldGroupIsInGroupList.size(); OldGigIndex++) {
                    GroupIsInGroup oldGigObject = oldGroupIsInGroupList.get(OldGigIndex);
                    // Compare group and parent of both objects
                    boolean similarData = oldGigObject.getGroupID().equals(newGigObject.getGroupID())
                            && oldGigObject.getParentID().equals(newGigObject.getParentID());
                    // If similarData found, break the loop
                    if (similarData) {
                        retainList.add(oldGigObject.getId());
                        alreadyExisting = true;
                        break;
                    }
                }
                if (!alreadyExisting) {
                    newGroupIsInGroupList.add(newGigObject);
                }
            }

            List<Long> toDeleteList = new ArrayList<>();
            // The retained ids and all stored ids go to Utils.getDifferencesListLong, and each id
            // it returns is deleted below.
            toDeleteList.addAll(Utils.getDifferencesListLong(retainList, oldPkList, "GroupParents"));

            long deletedEHV = 0;

            for (Long current : toDeleteList) {
                // The lookup only decides whether the delete counts. The delete by id runs in
                // every case.
                GroupIsInGroup tempEventsHaveVotings = groupParentsDao.queryBuilder().where(GroupIsInGroupDao.Properties.Id.eq(current)).build().unique();
                if (tempEventsHaveVotings != null) {
                    deletedEHV++;
                }
                groupParentsDao.queryBuilder().where(GroupIsInGroupDao.Properties.Id.eq(current)).buildDelete().executeDeleteWithoutDetachingEntities();
            }

            // New links are written in one transaction after the deletions.
            groupParentsDao.insertInTx(newGroupIsInGroupList);

            long end = System.currentTimeMillis();
            // The entity count covers every link in the table.
            Log.d(TAG, "InsertGroupParents ElapsedTime = "
                    + (end - start)
                    + " | Entities: " + groupParentsDao.count());

        } catch (JSONException e) {
        }
    }

    /**
     * Custom pages are matched on a composite key made of page_key followed by convention_id. For
     * example, page_key "agenda" in convention 7 becomes "agenda7", and that composite is what
     * gets stored as the page key. A page that exists is updated when its id, name, elements or
     * convention differs. Stored keys reported by Utils.getDifferencesListString are deleted
     * within the current convention.
     */
    private void insertCustomPages(JSONArray data) {
        long start = System.currentTimeMillis();
        CustomPageDao customPageDao = mDaoSession.getCustomPageDao();

        // oldSize is taken before any change and is used only to work out the deleted count.
        long oldSize = customPageDao.queryBuilder()
                .where(CustomPageDao.Properties.Convention_id.eq(sCurrentConventionId))
                .count();

        try {
            List<CustomPage> oldCustomPagesList = customPageDao.queryBuilder()
                    .where(CustomPageDao.Properties.Convention_id.eq(sCurrentConventionId))
                    .list();

            List<String> oldPkList = new ArrayList<>();
            List<String> newPkList = new ArrayList<>();

            for (CustomPage currentCustomPage : oldCustomPagesList) {
                // Stored keys already carry the convention suffix, so they can be compared
                // directly with the keys built below.
                oldPkList.add(currentCustomPage.getPage_key());
            }


            List<CustomPage> insertList = new ArrayList<>();
            List<CustomPage> updateList = new ArrayList<>();
            for (int IndexForNewPages = 0; IndexForNewPages < data.length(); IndexForNewPages++) {
                JSONObject dataObject = data.getJSONObject(IndexForNewPages);

                // convention_id is read as text here, so the key uses its JSON spelling.
                newPkList.add(dataObject.getString("page_key") + dataObject.getString("convention_id"));

                // page_id arrives as text and goes through Long.valueOf. elements is stored as the
                // raw JSON string.
                CustomPage newCustomPage = new CustomPage(Long.valueOf(dataObject
                        .getString("page_id")),
                        dataObject.getString("page_key") + dataObject.getString("convention_id"),
                        dataObject.getString("page_name"),
                        dataObject.getString("elements"),
                        dataObject.getLong("convention_id"));

                CustomPage oldCustomPage = null;

                // The stored page is looked up by composite key and convention. If several rows
                // match, the first one listed is used.
                List<CustomPage> oldCustomPageList = customPageDao.queryBuilder()
                        .where(CustomPageDao.Properties.Page_key.eq(newCustomPage.getPage_key()), CustomPageDao.Properties.Convention_id.eq(dataObject.getLong("convention_id")))
                        .build()
                        .list();

                if (oldCustomPageList.size() != 0) {
                    oldCustomPage = customPageDao.queryBuilder().where(CustomPageDao.Properties.Page_key.eq(newCustomPage.getPage_key()),
                            CustomPageDao.Properties.Convention_id.eq(dataObject.getLong("convention_id"))).build().list().get(0);
                }

                if (oldCustomPage == null) {
                    insertList.add(newCustomPage);
                } else {
                    boolean similarDate = newCustomPage.getPage_id() == oldCustomPage.getPage_id()
                            && newCustomPage.getPage_name().equals(oldCustomPage.getPage_name())
                            && newCustomPage.getData().equals(oldCustomPage.getData())
                            && newCustomPage.getConvention_id().equals(oldCustomPage.getConvention_id());
                    if (!similarDate) {
                        updateList.add(newCustomPage);
                    }
                }
            }

            List<String> toDeleteList = new ArrayList<>();
            // The stored keys and the JSON keys go to Utils.getDifferencesListString. Each key it
            // returns is deleted within the current convention.
            toDeleteList.addAll(Utils.getDifferencesListString(oldPkList, newPkList, "CustomPages"));

            long deletedEHV = 0;

            for (String current : toDeleteList) {
                CustomPage tempEventsHaveVotings = customPageDao.queryBuilder()
                        .where(CustomPageDao.Properties.Convention_id.eq(sCurrentConventionId), CustomPageDao.Properties.Page_key.eq(current))
                        .build()
                        .unique();
                if (tempEventsHaveVotings != null) {
                    deletedEHV++;
                }
                customPageDao.queryBuilder()
                        .where(CustomPageDao.Properties.Convention_id.eq(sCurrentConventionId), CustomPageDao.Properties.Page_key.eq(current))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }

            customPageDao.insertInTx(insertList);
            customPageDao.updateInTx(updateList);

            long newSize = customPageDao.queryBuilder()
                    .where(CustomPageDao.Properties.Convention_id.eq(sCurrentConventionId))
                    .count();
            long deleted = 0;
            // Deleted is the net shrinkage. Five pages before and three after gives 2, but a run
            // that drops one page and adds two reports 0.
            if (oldSize > newSize) {
                deleted = (oldSize - newSize);
            }
            long end = System.currentTimeMillis();
            Log.d(TAG, "InsertCustomPages ElapsedTime = "
                    + (end - start)
                    + " | Entities: " + newSize
                    + " | Inserted: " + insertList.size()
                    + " | Updated: " + updateList.size()
                    + " | Deleted: " + deleted);

        } catch (JSONException e) {
        }
    }

    /**
     * Replaces event-speaker links wholesale. All links of the current convention are deleted,
     * then one link per JSON row is inserted, with the convention id read from that row. A row
     * that can't be read is skipped without output. The logged entity count covers every
     * convention.
     */
    private void insertEventsHaveSpeakers(JSONArray data) {
        long start = System.currentTimeMillis();
        EventsHaveSpeakersDao ehsDao = mDaoSession.getEventsHaveSpeakersDao();

        // Delete all entries of the current convention
        QueryBuilder<EventsHaveSpeakers> queryBuilder = mDaoSession.getEventsHaveSpeakersDao().queryBuilder();
        queryBuilder.where(EventsHaveSpeakersDao.Properties.Convention_id.eq(sCurrentConventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

        List<EventsHaveSpeakers> eventsHaveSpeakers = new ArrayList<>();
        EventsHaveSpeakers ehs;
        JSONObject dataObject;

        Long eventId;
        String speakerId;
        Long conventionId;

        for (int i = 0; i < data.length(); i++) {
            try {
                dataObject = data.getJSONObject(i);
                eventId = dataObject.getLong("event_id");
                // Speaker ids are strings, matching the string keys of Person.
                speakerId = dataObject.getString("person_id");
                conventionId = dataObject.getLong("convention_id");

                ehs = new EventsHaveSpeakers();
                ehs.setEvent_id(eventId);
                ehs.setSpeaker_id(speakerId);
                ehs.setConvention_id(conventionId);
                eventsHaveSpeakers.add(ehs);
            } catch (JSONException e) {
            }
        }

        ehsDao.insertInTx(eventsHaveSpeakers);

        long end = System.currentTimeMillis();
        Log.d(TAG, "InsertEventsHaveSpeakers ElapsedTime = "
                + (end - start)
                + " | Entities: " + ehsDao.count());
    }

    /**
     * Syncs event-to-wall links of the current convention by value. A JSON row that matches a
     * stored link in event, wall, position and name keeps that link's id. Any other row is queued
     * for insert. Stored ids that Utils.getDifferencesListLong reports are deleted within the
     * convention. Example: if only the position changes, the stored link no longer matches, so it
     * becomes a delete candidate and the new version is inserted.
     */
    private void insertEventsHaveWalls(JSONArray data) {
        long start = System.currentTimeMillis();
        EventsHaveWallsDao ehwDao = mDaoSession.getEventsHaveWallsDao();

        try {
            // Get all exsisting EventHaveWall objects
            List<EventsHaveWalls> oldEventsHaveWallsList = ehwDao.queryBuilder().where(EventsHaveWallsDao.Properties.Convention_id.eq(sCurrentConventionId)).list();
            List<EventsHaveWalls> newEventsHaveWallsList = new ArrayList<>();
            List<Long> oldPkList = new ArrayList<>();

            // Add all Primary keys from old data
            for (EventsHaveWalls currentOldEHW : oldEventsHaveWallsList) {
                oldPkList.add(currentOldEHW.getId());
            }

            List<Long> retainList = new ArrayList<>();
            for (int IndexForNewEhw = 0; IndexForNewEhw < data.length(); IndexForNewEhw++) {
                JSONObject dataObject = data.getJSONObject(IndexForNewEhw);

                // Setup new EventsHaveWalls
                EventsHaveWalls newEhwObject = new EventsHaveWalls();
                // The ids and the position come as strings and are parsed. A non-numeric value
                // throws NumberFormatException, which the JSONException catch does not cover.
                newEhwObject.setEvent_id(Long.parseLong(dataObject.getString("event_id")));
                newEhwObject.setWallOfIdea_id(Long.parseLong(dataObject.getString("wall_id")));
                newEhwObject.setPosition(Integer.parseInt(dataObject.getString("wall_position")));
                newEhwObject.setName(dataObject.getString("event_wall_name"));
                newEhwObject.setConvention_id(dataObject.getLong("convention_id"));

                // Check if one of the old EventsHaveWalls is same as new EhwObject

                // If no old EventsHaveWalls is same as new, so add the full object to insert list
                boolean alreadyExisting = false;
                for (int OldEhwIndex = 0; OldEhwIndex < oldEventsHaveWallsList.size(); OldEhwIndex++) {
                    EventsHaveWalls oldEhwObject = oldEventsHaveWallsList.get(OldEhwIndex);
                    // Compare event, wall, position and name of both objects
                    boolean similarData = oldEhwObject.getEvent_id() == newEhwObject.getEvent_id()
                            && oldEhwObject.getWallOfIdea_id() == newEhwObject.getWallOfIdea_id()
                            && oldEhwObject.getPosition().equals(newEhwObject.getPosition())
                            && oldEhwObject.getName().equals(newEhwObject.getName());
                    // If similarData found, break the loop
                    if (similarData) {
                        retainList.add(oldEhwObject.getId());
                        alreadyExisting = true;
                        break;
                    }
                }

                // If Object is new and not already in table insert it
                if (!alreadyExisting) {
                    newEventsHaveWallsList.add(newEhwObject);
                }
            }

            List<Long> toDeleteList = new ArrayList<>();
            // The retained ids and the stored ids of this convention go to
            // Utils.getDifferencesListLong, and each id it returns is deleted below.
            toDeleteList.addAll(Utils.getDifferencesListLong(retainList, oldPkList, "EventsHaveWalls"));

            long deletedEHV = 0;

            for (Long current : toDeleteList) {
                EventsHaveWalls tempEventsHaveVotings = ehwDao.queryBuilder()
                        .where(EventsHaveWallsDao.Properties.Convention_id.eq(sCurrentConventionId), EventsHaveWallsDao.Properties.Id.eq(current))
                        .build()
                        .unique();
                if (tempEventsHaveVotings != null) {
                    deletedEHV++;
                }
                ehwDao.queryBuilder()
                        .where(EventsHaveWallsDao.Properties.Convention_id.eq(sCurrentConventionId), EventsHaveWallsDao.Properties.Id.eq(current))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }

            // insert those new elements in one time
            ehwDao.insertInTx(newEventsHaveWallsList);

            long newSize = ehwDao.queryBuilder().where(EventsHaveWallsDao.Properties.Convention_id.eq(sCurrentConventionId)).count();
            long end = System.currentTimeMillis();
            Log.d(TAG, "InsertEventsHaveWalls ElapsedTime = "
                    + (end - start)
                    + " | Entities: " + newSize);

        } catch (JSONException e) {
        }
    }

    /**
     * Nominee categories are compared by name only.
     */
    private void insertNomineeCategories(JSONArray data) {
        insertJSONArray(data, mDaoSession.getNomineeCategoryDao(), new ObjectInsert<NomineeCategory>() {
                    @Override
                    public NomineeCategory insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("category_id"));
                        return new NomineeCategory(dataObject.getLong("category_id"),
                                dataObject.getString("category_name"),
                                dataObject.getLong("convention_id")
                        );
                    }
                }, new Comparable<NomineeCategory>() {
                    @Override
                    public boolean equals(NomineeCategory newCategorie, NomineeCategory oldCategorie) {
                        return newCategorie.getName().equals(oldCategorie.getName());
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * A nominee is unchanged when its name, description, picture and category all match.
     * category_id refers to a row written by insertNomineeCategories just before.
     */
    private void insertNominees(JSONArray data) {
        insertJSONArray(data, mDaoSession.getNomineeDao(), new ObjectInsert<Nominee>() {
                    @Override
                    public Nominee insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("nominee_id"));
                        return new Nominee(dataObject.getLong("nominee_id"),
                                dataObject.getString("nominee_name"),
                                dataObject.getString("nominee_desc"),
                                dataObject.getString("nominee_pic"),
                                dataObject.getLong("category_id"),
                                dataObject.getLong("convention_id")
                        );
                    }
                }, new Comparable<Nominee>() {
                    @Override
                    public boolean equals(Nominee newNominee, Nominee oldNominee) {
                        return newNominee.getName().equals(oldNominee.getName())
                                && newNominee.getDescription().equals(oldNominee.getDescription())
                                && newNominee.getUrl().equals(oldNominee.getUrl())
                                && newNominee.getNomineeCategory_id() == oldNominee.getNomineeCategory_id();
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Exhibitors keep their coordinates as strings. New exhibitors start with both local flags
     * false.
     */
    private void insertExhibitors(JSONArray data) {
        insertJSONArray(data, mDaoSession.getExhibitorDao(), new ObjectInsert<Exhibitor>() {
                    @Override
                    public Exhibitor insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("exhibitor_id"));
                        return new Exhibitor(
                                dataObject.getLong("exhibitor_id"),
                                dataObject.getString("exhibitor_title"),
                                dataObject.getString("exhibitor_description"),
                                dataObject.getString("exhibitor_pic"),
                                dataObject.getString("exhibitor_link"),
                                dataObject.getString("exhibitor_goods"),
                                dataObject.getString("exhibitor_deeplink"),
                                dataObject.getString("exhibitor_deeplink_label"),
                                dataObject.getString("exhibitor_address"),
                                dataObject.getString("exhibitor_latitude"),
                                dataObject.getString("exhibitor_longitude"),
                                false,
                                false,
                                dataObject.getLong("convention_id"));
                    }
                }, new Updater<Exhibitor>() {
                    // A changed exhibitor is queued with the stored favorite flag copied over, so
                    // a sync does not clear a user's favorite.
                    @Override
                    public void update(Exhibitor newExhibitor, Exhibitor oldExhibitor, List<Exhibitor> updateList) {
                        boolean similar = newExhibitor.getName().equals(oldExhibitor.getName())
                                && newExhibitor.getDescription().equals(oldExhibitor.getDescription())
                                && newExhibitor.getPicturelink().equals(oldExhibitor.getPicturelink())
                                && newExhibitor.getWeblink().equals(oldExhibitor.getWeblink())
                                && newExhibitor.getGoods().equals(oldExhibitor.getGoods())
                                && newExhibitor.getDeeplink().equals(oldExhibitor.getDeeplink())
                                && newExhibitor.getDeeplink_label().equals(oldExhibitor.getDeeplink_label())
                                && newExhibitor.getAddress().equals(oldExhibitor.getAddress())
                                && newExhibitor.getLatitude().equals(oldExhibitor.getLatitude())
                                && newExhibitor.getLongitude().equals(oldExhibitor.getLongitude());
                        if (!similar) {
                            newExhibitor.setFavorite(oldExhibitor.getFavorite());
                            updateList.add(newExhibitor);
                        }
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Same delete-and-rebuild pattern as the speaker links. This convention's exhibitor-document
     * links are removed, then one link is inserted for each JSON row that can be read.
     */
    private void insertExhibitorHaveDocumnets(JSONArray data) {
        long start = System.currentTimeMillis();
        ExhibitorHaveDocumentDao ehdocsDao = mDaoSession.getExhibitorHaveDocumentDao();

        // Delete all entries of the current convention
        QueryBuilder<ExhibitorHaveDocument> queryBuilder = ehdocsDao.queryBuilder();
        queryBuilder.where(ExhibitorHaveDocumentDao.Properties.Convention_id.eq(sCurrentConventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

        List<ExhibitorHaveDocument> exhibitorHasDocuments = new ArrayList<>();
        ExhibitorHaveDocument ehdoc;
        JSONObject dataObject;

        Long exhibitorId;
        Long docId;
        Long conventionId;

        for (int i = 0; i < data.length(); i++) {
            try {
                dataObject = data.getJSONObject(i);
                exhibitorId = dataObject.getLong("exhibitor_id");
                docId = dataObject.getLong("document_id");
                conventionId = dataObject.getLong("convention_id");

                ehdoc = new ExhibitorHaveDocument();
                ehdoc.setExhibitor_id(exhibitorId);
                ehdoc.setDocument_id(docId);
                ehdoc.setConvention_id(conventionId);
                exhibitorHasDocuments.add(ehdoc);
            } catch (JSONException e) {
            }
        }
        ehdocsDao.insertInTx(exhibitorHasDocuments);

        long end = System.currentTimeMillis();
        Log.d(TAG, "InsertExhibitorsHaveDocuments ElapsedTime = "
                + (end - start)
                + " | Entities: " + ehdocsDao.count());
    }

    /**
     * Exhibitor-event links use the same delete-and-rebuild pattern. Rows whose ids can't be read
     * with getLong are skipped without output.
     */
    private void insertExhibitorHaveEvents(JSONArray data) {
        long start = System.currentTimeMillis();
        ExhibitorHaveEventDao eheDao = mDaoSession.getExhibitorHaveEventDao();

        // Delete all entries of the current convention
        QueryBuilder<ExhibitorHaveEvent> queryBuilder = eheDao.queryBuilder();
        queryBuilder.where(ExhibitorHaveEventDao.Properties.Convention_id.eq(sCurrentConventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

        List<ExhibitorHaveEvent> exhibitorHasEvents = new ArrayList<>();
        ExhibitorHaveEvent ehevents;
        JSONObject dataObject;

        Long exhibitorId;
        Long eventId;
        Long conventionId;

        for (int i = 0; i < data.length(); i++) {
            try {
                dataObject = data.getJSONObject(i);
                exhibitorId = dataObject.getLong("exhibitor_id");
                eventId = dataObject.getLong("event_id");
                conventionId = dataObject.getLong("convention_id");

                ehevents = new ExhibitorHaveEvent();
                ehevents.setExhibitor_id(exhibitorId);
                ehevents.setEvent_id(eventId);
                ehevents.setConvention_id(conventionId);
                exhibitorHasEvents.add(ehevents);
            } catch (JSONException e) {
            }
        }
        eheDao.insertInTx(exhibitorHasEvents);

        long end = System.currentTimeMillis();
        Log.d(TAG, "InsertExhibitorHaveEvent ElapsedTime = "
                + (end - start)
                + " | Entities: " + eheDao.count());
    }

    /**
     * Goods groups go through an Updater even though nothing local is copied over. A changed name
     * queues the new row as it stands.
     */
    private void insertGoodsGroups(JSONArray goodsgroups) {
        insertJSONArray(goodsgroups, mDaoSession.getGoodsGroupsDao(), new ObjectInsert<GoodsGroups>() {
                    @Override
                    public GoodsGroups insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("good_group_id"));
                        return new GoodsGroups(dataObject.getLong("good_group_id"),
                                dataObject.getString("good_group_name"),
                                dataObject.getLong("convention_id")
                        );
                    }
                }, new Updater<GoodsGroups>() {
                    @Override
                    public void update(GoodsGroups newGoodsGroup, GoodsGroups oldGoodsGroup, List<GoodsGroups> updateList) {
                        boolean similar = newGoodsGroup.getName().equals(oldGoodsGroup.getName())
                                && newGoodsGroup.getId() == oldGoodsGroup.getId();
                        if (!similar) {
                            updateList.add(newGoodsGroup);
                        }
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Exhibitor-goods-group links are deleted and rebuilt for the current convention. Each link
     * takes good_group_id from its JSON row.
     */
    private void insertExhibitorsHaveGoodsGroups(JSONArray data) {
        long start = System.currentTimeMillis();
        ExhibitorHaveGoodsGroupsDao ehggDao = mDaoSession.getExhibitorHaveGoodsGroupsDao();

        // Delete all entries of the current convention
        QueryBuilder<ExhibitorHaveGoodsGroups> queryBuilder = ehggDao.queryBuilder();
        queryBuilder.where(ExhibitorHaveGoodsGroupsDao.Properties.Convention_id.eq(sCurrentConventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

        List<ExhibitorHaveGoodsGroups> exhibitorHasGoodsGroups = new ArrayList<>();
        ExhibitorHaveGoodsGroups ehgg;
        JSONObject dataObject;

        Long exhibitorId;
        Long groupId;
        Long conventionId;

        for (int i = 0; i < data.length(); i++) {
            try {
                dataObject = data.getJSONObject(i);
                exhibitorId = dataObject.getLong("exhibitor_id");
                groupId = dataObject.getLong("good_group_id");
                conventionId = dataObject.getLong("convention_id");

                ehgg = new ExhibitorHaveGoodsGroups();
                ehgg.setExhibitor_id(exhibitorId);
                ehgg.setGoodsGroups_id(groupId);
                ehgg.setConvention_id(conventionId);
                exhibitorHasGoodsGroups.add(ehgg);
            } catch (JSONException e) {
            }
        }
        ehggDao.insertInTx(exhibitorHasGoodsGroups);

        long end = System.currentTimeMillis();
        Log.d(TAG, "InsertExhibitorHaveGoodsGroups ElapsedTime = "
                + (end - start)
                + " | Entities: " + ehggDao.count());
    }

    private void insertSponsors(JSONArray data) {
        insertJSONArray(data, mDaoSession.getSponsorDao(), new ObjectInsert<Sponsor>() {
                    @Override
                    public Sponsor insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("sponsor_id"));
                        long sponsorCategoryID;
                        // A sponsor with no category has -1. A category_id read as the text "null"
                        // maps to -1, and any other text is parsed as a long, so "4" becomes 4.
                        // Non-numeric text throws NumberFormatException.
                        if (!dataObject.getString("category_id").equals("null")) {
                            sponsorCategoryID = Long.parseLong(dataObject.getString("category_id"));
                        } else {
                            sponsorCategoryID = -1;
                        }
                        return new Sponsor(dataObject.getLong("sponsor_id"),
                                dataObject.getString("sponsor_title"),
                                dataObject.getString("sponsor_link"),
                                dataObject.getLong("sponsor_sort"),
                                dataObject.getString("sponsor_pic"),
                                sponsorCategoryID,
                                dataObject.getLong("convention_id")
                        );
                    }
                }, new Comparable<Sponsor>() {
                    @Override
                    public boolean equals(Sponsor newSponsor, Sponsor oldSponsor) {
                        return newSponsor.getTitle().equals(oldSponsor.getTitle())
                                && newSponsor.getLink().equals(oldSponsor.getLink())
                                && newSponsor.getSort() == oldSponsor.getSort()
                                && newSponsor.getPic().equals(oldSponsor.getPic())
                                && newSponsor.getSponsorCategory_id().equals(oldSponsor.getSponsorCategory_id());
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * The category position is read as a long and display as text. Both, together with the name,
     * decide whether the stored category stays.
     */
    private void insertSponsorCategories(JSONArray data) {
        insertJSONArray(data, mDaoSession.getSponsorCategoryDao(), new ObjectInsert<SponsorCategory>() {
                    @Override
                    public SponsorCategory insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("category_id"));
                        return new SponsorCategory(
                                dataObject.getLong("category_id"),
                                dataObject.getString("category_name"),
                                dataObject.getLong("category_position"),
                                dataObject.getString("display"),
                                dataObject.getLong("convention_id")
                        );
                    }
                }, new Comparable<SponsorCategory>() {
                    @Override
                    public boolean equals(SponsorCategory newSponsorCategory, SponsorCategory oldSponsorCategory) {
                        return newSponsorCategory.getCategoryName().equals(oldSponsorCategory.getCategoryName())
                                && newSponsorCategory.getCategoryPosition() == oldSponsorCategory.getCategoryPosition()
                                && newSponsorCategory.getDisplay() == oldSponsorCategory.getDisplay();
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Photo fields use opt getters, so missing ones become empty text or 0. The key is taken with
     * getLong first, though, so a photo without photo_id throws before its entity is built.
     */
    private void insertPhotos(JSONArray data) {
        insertJSONArray(data, mDaoSession.getPhotoDao(), new ObjectInsert<Photo>() {
                    @Override
                    public Photo insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("photo_id"));
                        return new Photo(dataObject.optLong("photo_id"),
                                dataObject.optString("photo_name"),
                                dataObject.optString("photo_pic"),
                                dataObject.optString("photo_thumb"),
                                dataObject.optInt("photo_position"),
                                dataObject.optLong("convention_id")
                        );
                    }
                }, new Comparable<Photo>() {
                    @Override
                    public boolean equals(Photo newPhoto, Photo oldPhoto) {
                        return newPhoto.getName().equals(oldPhoto.getName())
                                && newPhoto.getUrl().equals(oldPhoto.getUrl())
                                && newPhoto.getThumbnail().equals(oldPhoto.getThumbnail())
                                && newPhoto.getPosition() == oldPhoto.getPosition();
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Albums follow the same rule as photos: opt getters for the fields and getLong for album_id.
     * Albums are compared by name and position.
     */
    private void insertAlbums(JSONArray albums) {
        insertJSONArray(albums, mDaoSession.getPhotoAlbumDao(), new ObjectInsert<PhotoAlbum>() {
                    @Override
                    public PhotoAlbum insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("album_id"));
                        return new PhotoAlbum(dataObject.optLong("album_id"),
                                dataObject.optString("album_name"),
                                dataObject.optInt("album_position"),
                                dataObject.optLong("convention_id")
                        );
                    }
                }, new Comparable<PhotoAlbum>() {
                    @Override
                    public boolean equals(PhotoAlbum newPhoto, PhotoAlbum oldPhoto) {
                        return newPhoto.getName().equals(oldPhoto.getName())
                                && newPhoto.getPosition().equals(oldPhoto.getPosition());
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Album-photo links are deleted for the current convention and rebuilt. Album and photo ids
     * use optLong, so a missing one becomes 0, but a missing convention_id skips the row.
     */
    private void insertPhotosHaveAlbums(JSONArray data) {
        long start = System.currentTimeMillis();
        PhotoHavePhotoAlbumDao phaDao = mDaoSession.getPhotoHavePhotoAlbumDao();

        // Delete all entries of the current convention
        QueryBuilder<PhotoHavePhotoAlbum> queryBuilder = phaDao.queryBuilder();
        queryBuilder.where(PhotoHavePhotoAlbumDao.Properties.Convention_id.eq(sCurrentConventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

        List<PhotoHavePhotoAlbum> PhotoHavePhotoAlbum = new ArrayList<>();
        PhotoHavePhotoAlbum pha;
        JSONObject dataObject;

        Long albumId;
        Long photoId;
        Long conventionId;

        for (int i = 0; i < data.length(); i++) {
            try {
                dataObject = data.getJSONObject(i);
                albumId = dataObject.optLong("album_id");
                photoId = dataObject.optLong("photo_id");
                conventionId = dataObject.getLong("convention_id");

                pha = new PhotoHavePhotoAlbum();
                pha.setPhotoAlbum_id(albumId);
                pha.setPhoto_id(photoId);
                pha.setConvention_id(conventionId);
                PhotoHavePhotoAlbum.add(pha);
            } catch (JSONException e) {
            }
        }
        phaDao.insertInTx(PhotoHavePhotoAlbum);

        long end = System.currentTimeMillis();
        Log.d(TAG, "InsertPhotosHaveAlbums ElapsedTime = "
                + (end - start)
                + " | Entities: " + phaDao.count());
    }

    /**
     * News rows are written first, then their user-group links are rebuilt, then the main menu
     * counter is refreshed. The timestamp comes in Unix seconds and is multiplied by 1000, so 60
     * becomes 60000 ms. Sticky is true for any value except "0", and a missing flag counts as "0".
     * Read and favorite start false.
     */
    private void insertNews(JSONArray data) {
        insertJSONArray(data, mDaoSession.getNewsDao(), new ObjectInsert<News>() {
                    @Override
                    public News insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("news_id"));
                        return new News(dataObject.getLong("news_id"),
                                dataObject.optString("news_title"),
                                dataObject.optString("news_teaser"),
                                dataObject.optString("news_text"),
                                false,
                                !dataObject.optString("news_sticky", "0").equals("0"),
                                dataObject.optString("news_author"),
                                dataObject.optString("news_photo_title"),
                                dataObject.optString("news_photo"),
                                dataObject.optString("news_thumbnail"),
                                dataObject.optString("news_source"),
                                false,
                                false,
                                dataObject.getLong("news_unix_ts") * 1000,
                                dataObject.getLong("convention_id")
                        );
                    }
                }, new Updater<News>() {
                    // A changed item is queued with the stored read and favorite flags, so an
                    // edited item keeps the user's read mark and favorite.
                    @Override
                    public void update(News newNews, News oldNews, List<News> updateList) {
                        boolean similarData = newNews.getAuthor().equals(oldNews.getAuthor())
                                && newNews.getIsSticky().equals(oldNews.getIsSticky())
                                && newNews.getPhotoPath().equals(oldNews.getPhotoPath())
                                && newNews.getThumbnailPath().equals(oldNews.getThumbnailPath())
                                && newNews.getPhotoTitle().equals(oldNews.getPhotoTitle())
                                && newNews.getSource().equals(oldNews.getSource())
                                && newNews.getText().equals(oldNews.getText())
                                && newNews.getUnix_ts().equals(oldNews.getUnix_ts())
                                && newNews.getTitle().equals(oldNews.getTitle());
                        if (!similarData) {
                            newNews.setIsRead(oldNews.getIsRead());
                            newNews.setFavorite(oldNews.getFavorite());
                            updateList.add(newNews);
                        }
                    }
                }, sCurrentConventionId
        );

        // News links are found through a join to News in the current convention and deleted one at
        // a time before the rebuild.
        QueryBuilder<NewsHaveUserGroup> queryBuilder = mDaoSession.getNewsHaveUserGroupDao().queryBuilder();
        queryBuilder.join(NewsHaveUserGroupDao.Properties.News_id, News.class)
                .where(NewsDao.Properties.Convention_id.eq(sCurrentConventionId));
        if (queryBuilder.count() != 0) {
            for (NewsHaveUserGroup current : queryBuilder.list()) {
                mDaoSession.getNewsHaveUserGroupDao().delete(current);
            }
        }

        List<NewsHaveUserGroup> newsHasGroups = new ArrayList<>();
        NewsHaveUserGroup bhg;
        JSONObject dataObject;
        JSONArray blockGroups;
        Long newsId;
        Long groupID;

        for (int i = 0; i < data.length(); i++) {
            try {
                dataObject = data.getJSONObject(i);
                newsId = dataObject.getLong("news_id");

                // isNull is true both for a missing key and for a JSON null, so news without
                // groups gets no links.
                if (!dataObject.isNull("news_groups")) {
                    blockGroups = (JSONArray) dataObject.get("news_groups");

                    for (int j = 0; j < blockGroups.length(); j++) {
                        groupID = blockGroups.getLong(j);
                        bhg = new NewsHaveUserGroup();
                        bhg.setNews_id(newsId);
                        bhg.setUserGroup_id(groupID);
                        newsHasGroups.add(bhg);
                    }
                }
            } catch (JSONException e) {
            }
        }

        mDaoSession.getNewsHaveUserGroupDao().insertInTx(newsHasGroups);

        // only update the menu counter if the MainMenuFragment exists
        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
            // The counter is recomputed only after both the news rows and their links have been
            // stored.
            MainMenuFragment.getInstance().updateMenuCounter();
        }
    }

    /**
     * Quizzes mostly use opt getters, so missing fields become empty text or 0. The stored image
     * is a fixed address prefix followed by quiz_image, and two local fields start as empty text
     * and false. After that, the quiz-group links of the current convention are deleted through a
     * join on Quiz and rebuilt from each quiz's groups array.
     */
    private void insertQuiz(JSONArray data) {
        insertJSONArray(data, mDaoSession.getQuizDao(), new ObjectInsert<Quiz>() {
                    @Override
                    public Quiz insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        // With optLong, a quiz without quiz_id is keyed 0 here. The link loop
                        // below reads the id with getLong, so that quiz is skipped there.
                        newPkList.add(dataObject.optLong("quiz_id"));
                        return new Quiz(dataObject.optLong("quiz_id"),
                                dataObject.optString("quiz_name"),
                                dataObject.optString("quiz_description"),
                                dataObject.optInt("quiz_position"),
                                dataObject.optInt("quiz_timer"),
                                "https://cms.example" + dataObject.optString("quiz_image"),
                                dataObject.optInt("quiz_visibility"),
                                dataObject.optInt("quiz_question_count"),
                                dataObject.optInt("quiz_question_gamification_points"),
                                "",
                                false,
                                dataObject.getLong("convention_id"));
                    }
                }, new Comparable<Quiz>() {
                    @Override
                    public boolean equals(Quiz newQuiz, Quiz oldQuiz) {
                        // Only synced fields are compared, so the two local fields never trigger
                        // an update.
                        return newQuiz.getName().equals(oldQuiz.getName())
                                && newQuiz.getDesciption().equals(oldQuiz.getDesciption())
                                && newQuiz.getPosition().equals(oldQuiz.getPosition())
                                && newQuiz.getTimer().equals(oldQuiz.getTimer())
                                && newQuiz.getImage().equals(oldQuiz.getImage())
                                && newQuiz.getVisibility().equals(oldQuiz.getVisibility())
                                && newQuiz.getQuestionCounter().equals(oldQuiz.getQuestionCounter())
                                && newQuiz.getQuestionGamificationPoints().equals(oldQuiz.getQuestionGamificationPoints());
                    }
                }, sCurrentConventionId
        );

        QueryBuilder<QuizHaveUserGroup> queryBuilder = mDaoSession.getQuizHaveUserGroupDao().queryBuilder();
        queryBuilder.join(QuizHaveUserGroupDao.Properties.Quiz_id, Quiz.class)
                .where(QuizDao.Properties.Convention_id.eq(sCurrentConventionId));
        // Old links are deleted one by one after the count confirms there are some.
        if (queryBuilder.count() != 0) {
            for (QuizHaveUserGroup current : queryBuilder.list()) {
                mDaoSession.getQuizHaveUserGroupDao().delete(current);
            }
        }

        List<QuizHaveUserGroup> quizHasGroups = new ArrayList<>();
        QuizHaveUserGroup dhg;
        JSONObject dataObject;
        JSONArray quizGroups;
        Long quizId;
        Long groupID;

        for (int i = 0; i < data.length(); i++) {
            try {
                dataObject = data.getJSONObject(i);
                quizId = dataObject.getLong("quiz_id");

                if (!dataObject.isNull("groups")) {
                    quizGroups = (JSONArray) dataObject.get("groups");

                    for (int j = 0; j < quizGroups.length(); j++) {
                        groupID = quizGroups.getLong(j);
                        dhg = new QuizHaveUserGroup();
                        dhg.setQuiz_id(quizId);
                        dhg.setUserGroup_id(groupID);
                        quizHasGroups.add(dhg);
                    }
                }
            } catch (JSONException e) {
            }
        }

        mDaoSession.getQuizHaveUserGroupDao().insertInTx(quizHasGroups);

    }


    /**
     * A document's event id is -1 when event_id is the text "null", and otherwise the parsed
     * number, so "12" becomes 12. After the documents are written, their group links are deleted
     * through a join on Document in the current convention and rebuilt.
     */
    private void insertDocuments(JSONArray data) {
        insertJSONArray(data, mDaoSession.getDocumentDao(), new ObjectInsert<Document>() {
                    @Override
                    public Document insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("document_id"));
                        return new Document(dataObject.getLong("document_id"),
                                dataObject.getString("document_name"),
                                dataObject.getString("document_file"),
                                dataObject.getString("event_id").equals("null") ? -1 : Long.valueOf(dataObject.getString("event_id")),
                                dataObject.getLong("convention_id")
                        );
                    }
                }, new Comparable<Document>() {
                    @Override
                    public boolean equals(Document newDocument, Document oldDocument) {
                        return newDocument.getDocument_name().equals(oldDocument.getDocument_name())
                                && newDocument.getDocument_file().equals(oldDocument.getDocument_file())
                                && newDocument.getEvent_id() == oldDocument.getEvent_id();
                    }
                }, sCurrentConventionId
        );

        QueryBuilder<DocumentHaveUserGroup> queryBuilder = mDaoSession.getDocumentHaveUserGroupDao().queryBuilder();
        queryBuilder.join(DocumentHaveUserGroupDao.Properties.Document_id, Document.class)
                .where(DocumentDao.Properties.Convention_id.eq(sCurrentConventionId));
        if (queryBuilder.count() != 0) {
            for (DocumentHaveUserGroup current : queryBuilder.list()) {
                mDaoSession.getDocumentHaveUserGroupDao().delete(current);
            }
        }

        List<DocumentHaveUserGroup> documentsHasGroups = new ArrayList<>();
        DocumentHaveUserGroup dhg;
        JSONObject dataObject;
        JSONArray documentsGroups;
        Long documentId;
        Long groupID;

        for (int i = 0; i < data.length(); i++) {
            try {
                dataObject = data.getJSONObject(i);
                documentId = dataObject.getLong("document_id");

                // Documents whose groups key is missing or null get no links.
                if (!dataObject.isNull("groups")) {
                    documentsGroups = (JSONArray) dataObject.get("groups");

                    for (int j = 0; j < documentsGroups.length(); j++) {
                        groupID = documentsGroups.getLong(j);
                        dhg = new DocumentHaveUserGroup();
                        dhg.setDocument_id(documentId);
                        dhg.setUserGroup_id(groupID);
                        documentsHasGroups.add(dhg);
                    }
                }
            } catch (JSONException e) {
            }
        }

        mDaoSession.getDocumentHaveUserGroupDao().insertInTx(documentsHasGroups);

    }

    /**
     * Hints convert start and end from Unix seconds to milliseconds, so 90 becomes 90000. Sticky
     * and on-exit are true only for "yes" and default to "no" when absent. Cooldown, target,
     * region and teaser are required: a missing one makes getInt, getString or getLong throw
     * inside the builder.
     */
    private void insertContextHints(JSONArray hintsJSONArray) {
        insertJSONArray(hintsJSONArray, mDaoSession.getContextHintDao(), new ObjectInsert<ContextHint>() {
                    @Override
                    public ContextHint insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("hint_id"));
                        ContextHint newHint;
                        newHint = new ContextHint(dataObject.getLong("hint_id"));
                        newHint.setStart(dataObject.getLong("hint_start_unix_ts") * 1000);
                        newHint.setEnd(dataObject.getLong("hint_end_unix_ts") * 1000);
                        newHint.setCooldown(dataObject.getInt("hint_cooldown"));
                        newHint.setTarget(dataObject.getString("hint_target"));
                        newHint.setRegionID(dataObject.getLong("region_id"));
                        newHint.setTeaser(dataObject.getString("hint_teaser"));
                        newHint.setConvention_id(dataObject.getLong("convention_id"));
                        newHint.setSticky(dataObject.optString("hint_sticky", "no").equals("yes"));
                        newHint.setExit(dataObject.optString("hint_on_exit", "no").equals("yes"));
                        return newHint;
                    }
                }, new Comparable<ContextHint>() {
                    @Override
                    public boolean equals(ContextHint obj1, ContextHint obj2) {
                        // A hint counts as unchanged only when its id, cooldown, times, region,
                        // target, teaser and both flags match.
                        return obj1.getId() == obj2.getId()
                                && obj1.getCooldown().equals(obj2.getCooldown())
                                && obj1.getEnd().equals(obj2.getEnd())
                                && obj1.getRegionID() == obj2.getRegionID()
                                && obj1.getStart().equals(obj2.getStart())
                                && obj1.getTarget().equals(obj2.getTarget())
                                && obj1.getTeaser().equals(obj2.getTeaser())
                                && obj1.getSticky() == obj2.getSticky()
                                && obj1.getExit() == obj2.getExit();
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Hint-group links are found through an explicit join from ContextHint_id to the hint's id,
     * limited to the current convention. They are deleted one by one and counted, then rebuilt.
     * Each new link takes its convention id from sCurrentConventionId rather than from the JSON.
     * Hints with a missing or null groups value get no links.
     */
    private void insertContextHintsGroups(JSONArray hintsJSONArray) {
        long start = System.currentTimeMillis();
        QueryBuilder<ContextHintHaveUserGroup> queryBuilder = mDaoSession.getContextHintHaveUserGroupDao().queryBuilder();

        queryBuilder
                .join(ContextHintHaveUserGroupDao.Properties.ContextHint_id, ContextHint.class, ContextHintDao.Properties.Id)
                .where(ContextHintDao.Properties.Convention_id.eq(sCurrentConventionId));
        int deleted = 0;
        if (queryBuilder.count() != 0) {
            for (ContextHintHaveUserGroup current : queryBuilder.list()) {
                mDaoSession.getContextHintHaveUserGroupDao().delete(current);
                deleted++;
            }
        }

        List<ContextHintHaveUserGroup> contextHasGroupsList = new ArrayList<>();
        ContextHintHaveUserGroup chg;
        JSONObject dataObject;
        JSONArray contextGroups;
        Long hintID;
        Long groupID;

        for (int i = 0; i < hintsJSONArray.length(); i++) {
            try {
                dataObject = hintsJSONArray.getJSONObject(i);
                hintID = dataObject.getLong("hint_id");

                if (!dataObject.isNull("groups")) {
                    contextGroups = dataObject.getJSONArray("groups");

                    for (int j = 0; j < contextGroups.length(); j++) {
                        groupID = contextGroups.getLong(j);
                        chg = new ContextHintHaveUserGroup();
                        chg.setContextHint_id(hintID);
                        chg.setUserGroup_id(groupID);
                        chg.setConvention_id(sCurrentConventionId);
                        contextHasGroupsList.add(chg);
                    }
                }
            } catch (JSONException e) {
            }
        }

        mDaoSession.getContextHintHaveUserGroupDao().insertInTx(contextHasGroupsList);

        long end = System.currentTimeMillis();

        // Updated is always 0, because this helper only deletes and inserts. Entities counts the
        // links of all conventions.
        Log.d(TAG, "InsertContextHintsGroups ElapsedTime = "
                + (end - start)
                + " | Entities: " + mDaoSession.getContextHintHaveUserGroupDao().loadAll().size()
                + " | Inserted: " + contextHasGroupsList.size()
                + " | Updated: " + 0
                + " | Deleted: " + deleted);
    }

    /**
     * Region UUIDs are upper-cased before storing, so "ab-12" becomes "AB-12" and the stored value
     * and later comparisons use one letter case. Trackable is true only for "yes", and major and
     * minor must be integers.
     */
    private void insertBeaconRegions(JSONArray regionJSONArray) {
        insertJSONArray(regionJSONArray, mDaoSession.getBeaconRegionDao(), new ObjectInsert<BeaconRegion>() {
                    @Override
                    public BeaconRegion insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("region_id"));
                        BeaconRegion newRegion;
                        newRegion = new BeaconRegion(dataObject.getLong("region_id"));
                        newRegion.setName(dataObject.getString("region_name"));
                        newRegion.setUuid(dataObject.getString("region_uuid").toUpperCase());
                        newRegion.setMajor(dataObject.getInt("region_major"));
                        newRegion.setMinor(dataObject.getInt("region_minor"));
                        newRegion.setTrackable(dataObject.getString("region_trackable").equals("yes"));
                        newRegion.setConvention_id(dataObject.getLong("convention_id"));
                        return newRegion;
                    }
                }, new Comparable<BeaconRegion>() {
                    @Override
                    public boolean equals(BeaconRegion obj1, BeaconRegion obj2) {
                        return obj1.getId() == obj2.getId()
                                && obj1.getMajor().equals(obj2.getMajor())
                                && obj1.getMinor().equals(obj2.getMinor())
                                && obj1.getName().equals(obj2.getName())
                                && obj1.getUuid().equals(obj2.getUuid())
                                && obj1.getTrackable().equals(obj2.getTrackable());
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Products take their detail page and region through getLongValue from the base class. All
     * other fields are required and read with get methods.
     */
    private void insertProducts(JSONArray regionJSONArray) {
        insertJSONArray(regionJSONArray, mDaoSession.getProductDao(), new ObjectInsert<Product>() {
                    @Override
                    public Product insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("product_id"));
                        Product product = new Product(dataObject.getLong("product_id"));
                        product.setName(dataObject.getString("product_name"));
                        product.setTeaser(dataObject.getString("product_teaser"));
                        product.setThumbnail(dataObject.getString("product_thumbnail"));
                        product.setSort(dataObject.getInt("product_sort"));
                        product.setDetailPageId(getLongValue(dataObject,"product_detail_page_id"));
                        product.setProductRegionID(getLongValue(dataObject, "region_id"));
                        product.setConvention_id(dataObject.getLong("convention_id"));
                        return product;
                    }
                }, new Comparable<Product>() {
                    @Override
                    public boolean equals(Product obj1, Product obj2) {
                        return obj1.getId() == obj2.getId()
                                && obj1.getName().equals(obj2.getName())
                                && obj1.getTeaser().equals(obj2.getTeaser())
                                && obj1.getThumbnail().equals(obj2.getThumbnail())
                                && obj1.getSort().equals(obj2.getSort())
                                && obj1.getDetailPageId().equals(obj2.getDetailPageId())
                                && obj1.getProductRegionID() == obj2.getProductRegionID();
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Anonymous posting is converted by Utils.stringToBoolean. Picture sharing is true only for
     * "yes" and false when the key is absent.
     */
    private void insertWallOfIdeas(JSONArray wallOfIdeas) {
        insertJSONArray(wallOfIdeas, mDaoSession.getWallOfIdeaDao(), new ObjectInsert<WallOfIdea>() {
                    @Override
                    public WallOfIdea insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("wall_id"));
                        return new WallOfIdea(
                                dataObject.getLong("wall_id"),
                                dataObject.getString("wall_name"),
                                Utils.stringToBoolean(dataObject.getString("wall_post_anonymous")),
                                dataObject.getString("wall_info_text"),
                                dataObject.optString("wall_share_image", "no").equals("yes"),
                                dataObject.getLong("convention_id"));
                    }
                }, new Comparable<WallOfIdea>() {
                    @Override
                    public boolean equals(WallOfIdea newWOI, WallOfIdea oldWOI) {
                        return newWOI.getId() == oldWOI.getId()
                                && newWOI.getName().equals(oldWOI.getName())
                                && newWOI.getAnonymousAllowed() == oldWOI.getAnonymousAllowed()
                                && newWOI.getSharePicturesAllowed() == oldWOI.getSharePicturesAllowed()
                                && newWOI.getInfo().equals(oldWOI.getInfo());
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * region_id stays text and is null when absent, and the beacon threshold defaults to 0. Two
     * local values start as null and false and are not compared, so they never cause an update.
     */
    private void insertLocations(JSONArray locations) {
        insertJSONArray(locations, mDaoSession.getLocationsDao(), new ObjectInsert<Locations>() {
                    @Override
                    public Locations insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                        newPkList.add(dataObject.getLong("location_id"));
                        return new Locations(dataObject.getLong("location_id"),
                                dataObject.getString("location_name"),
                                dataObject.getString("location_popup"),
                                dataObject.getString("location_link_target"),
                                dataObject.optString("region_id", null),
                                dataObject.optDouble("location_beacon_threshold", 0),
                                dataObject.getInt("location_gamification_points"),
                                null,
                                false,
                                dataObject.getLong("convention_id")
                        );
                    }
                }, new Comparable<Locations>() {
                    @Override
                    public boolean equals(Locations newLocation, Locations oldLocation) {
                        return newLocation.getId() == oldLocation.getId()
                                && newLocation.getName().equals(oldLocation.getName())
                                && newLocation.getPopup().equals(oldLocation.getPopup())
                                && newLocation.getLink_target().equals(oldLocation.getLink_target())
                                && newLocation.getGamification_points().equals(oldLocation.getGamification_points());
                    }
                }, sCurrentConventionId
        );
    }

    /**
     * Syncs the current convention's POIs by poi_id: new ones are inserted, changed ones updated,
     * and stored ids reported by Utils.getDifferencesListLong are deleted. poi_index falls back to
     * the item's position in data, so a third POI without an index gets 2. Every POI is written
     * with image id 0.
     */
    private void insertPOI(JSONObject poiJSONObject) {
        long start = System.currentTimeMillis();
        PointsOfInterestDao poiDao = mDaoSession.getPointsOfInterestDao();

        long oldSize = poiDao.queryBuilder()
                .where(PointsOfInterestDao.Properties.Convention_id.eq(sCurrentConventionId))
                .count();

        try {
            // Get all exsisting POIs
            List<PointsOfInterest> oldPoiList = poiDao.queryBuilder()
                    .where(PointsOfInterestDao.Properties.Convention_id.eq(sCurrentConventionId))
                    .list();

            List<Long> oldPkList = new ArrayList<>();
            List<Long> newPkList = new ArrayList<>();

            // Add all Primary keys from old data
            for (int Index = 0; Index < oldSize; Index++) {
                // oldSize comes from a count with the same filter as this list, so the loop covers
                // exactly the listed rows.
                oldPkList.add(oldPoiList.get(Index).getPoiId());
            }

            List<PointsOfInterest> insertList = new ArrayList<>();
            List<PointsOfInterest> updateList = new ArrayList<>();
            // data is fetched from the object on every pass. If it is missing, the first check
            // throws and nothing is written.
            for (int Index = 0; Index < poiJSONObject.getJSONArray("data").length(); Index++) {
                JSONObject dataObject = poiJSONObject.getJSONArray("data").getJSONObject(Index);

                newPkList.add(dataObject.getLong("poi_id"));

                PointsOfInterest newPOI = new PointsOfInterest(
                        Long.valueOf(dataObject.getLong("poi_id")),
                        dataObject.optInt("poi_index", Index),
                        dataObject.getString("poi_name"),
                        dataObject.getString("poi_link"),
                        dataObject.getString("poi_y"),
                        dataObject.getString("poi_x"),
                        0L, // the image is stored separately by insertPOIImage
                        dataObject.getLong("convention_id")
                );

                // load uses the key alone, so a POI id already stored under any convention counts
                // as existing and goes to the update list.
                PointsOfInterest oldPOI = poiDao.load(newPOI.getPoiId());

                if (oldPOI == null) {
                    insertList.add(newPOI);
                } else {
                    boolean similarData = newPOI.getPoiIndex() == oldPOI.getPoiIndex()
                            && newPOI.getPoiName().equals(oldPOI.getPoiName())
                            && newPOI.getPoiLink().equals(oldPOI.getPoiLink())
                            && newPOI.getPoiX().equals(oldPOI.getPoiX())
                            && newPOI.getPoiY().equals(oldPOI.getPoiY())
                            && newPOI.getImagePOIId() == oldPOI.getImagePOIId();
                    if (!similarData) {
                        updateList.add(newPOI);
                    }
                }
            }

            List<Long> toDeleteList = new ArrayList<>();
            // The stored ids and the JSON ids go to Utils.getDifferencesListLong, and each id it
            // returns is deleted within the convention.
            toDeleteList.addAll(Utils.getDifferencesListLong(oldPkList, newPkList, "POI"));

            long deleted = 0;

            for (Long current : toDeleteList) {
                PointsOfInterest tempPoiToDelete = poiDao.queryBuilder()
                        .where(PointsOfInterestDao.Properties.Convention_id.eq(sCurrentConventionId), PointsOfInterestDao.Properties.PoiId.eq(current))
                        .build()
                        .unique();
                if (tempPoiToDelete != null) {
                    deleted++;
                }
                poiDao.queryBuilder().where(PointsOfInterestDao.Properties.Convention_id.eq(sCurrentConventionId), PointsOfInterestDao.Properties.PoiId.eq(current)).buildDelete().executeDeleteWithoutDetachingEntities();
            }

            poiDao.insertInTx(insertList);
            poiDao.updateInTx(updateList);

            long newSize = poiDao.queryBuilder()
                    .where(PointsOfInterestDao.Properties.Convention_id.eq(sCurrentConventionId))
                    .count();
            long end = System.currentTimeMillis();
            Log.d(TAG, "InsertPOI ElapsedTime = "
                    + (end - start)
                    + " | Entities: " + newSize
                    + " | Inserted: " + insertList.size()
                    + " | Updated: " + updateList.size()
                    + " | Deleted: " + deleted);
        } catch (JSONException e) {
        }
    }

    /**
     * Replaces the current convention's map image. All of its image rows are deleted, then one row
     * holding pois.image as its URL is inserted under the lowest free id, counting up from 0.
     * Example: if another convention holds id 0, the new image gets 1.
     */
    private void insertPOIImage(JSONObject poi) {
        long start = System.currentTimeMillis();
        ImagePOIDao imgPOIDao = mDaoSession.getImagePOIDao();

        long oldSize = imgPOIDao.queryBuilder()
                .where(ImagePOIDao.Properties.Convention_id.eq(sCurrentConventionId))
                .count();

        long poiImageID = 0L;
        try {
            imgPOIDao.queryBuilder().where(ImagePOIDao.Properties.Convention_id.eq(sCurrentConventionId)).buildDelete().executeDeleteWithoutDetachingEntities();

            List<Long> oldPkList = new ArrayList<>();
            List<Long> newPkList = new ArrayList<>();


            List<ImagePOI> insertList = new ArrayList<>();
            List<ImagePOI> updateList = new ArrayList<>();

            // getString makes image mandatory. Without it, the JSONException is swallowed after
            // the delete has already run, so the convention is left with no image row.
            String data = poi.getString("image");

            newPkList.add(poiImageID);
            // Increment the ID until it is not used yet
            while (imgPOIDao.queryBuilder().where(ImagePOIDao.Properties.Id.eq(poiImageID)).unique() != null) {
                poiImageID++;
            }

            ImagePOI newPOI = new ImagePOI();
            newPOI.setId(poiImageID);
            newPOI.setImageUrl(data);
            newPOI.setConvention_id(sCurrentConventionId);

            insertList.add(newPOI);

            imgPOIDao.insertInTx(insertList);

            long deleted = 0;

            long newSize = imgPOIDao.queryBuilder()
                    .where(ImagePOIDao.Properties.Convention_id.eq(sCurrentConventionId))
                    .count();

            // Deleted is the old count minus the new count when it shrank. With one image before
            // and one after, it is 0.
            if (oldSize > newSize) {
                deleted = (oldSize - newSize);
            }

            long end = System.currentTimeMillis();
            Log.d(TAG, "InsertPOIImage ElapsedTime = "
                    + (end - start)
                    + " | Entities: " + newSize
                    + " | Inserted: " + insertList.size()
                    + " | Updated: " + updateList.size()
                    + " | Deleted: " + deleted);
        } catch (JSONException e) {
        }
    }

    /**
     * Refreshes one survey from a dedicated request. Only the first voting object is read, and the
     * survey row is updated only if one already exists for that id and convention; this method
     * never inserts one. Questions are compared with this survey's stored questions, and answers
     * with the stored answers of the questions now in the JSON. All rows take the convention id
     * from the voting object, and JSON errors propagate to the caller.
     */
    public void insertSurveyDataFromRequest(JSONArray votingJSON, JSONArray questionsJSON, JSONArray answersJSON) throws JSONException {

        Long start = System.currentTimeMillis();

        SurveyDao surveyDAO = mDaoSession.getSurveyDao();
        QuestionDao qDao = mDaoSession.getQuestionDao();
        AnswerDao aDao = mDaoSession.getAnswerDao();

        // getJSONObject(0) throws when votingJSON is empty, before anything is written.
        JSONObject surveyObject = votingJSON.getJSONObject(0);
        long surveyId = surveyObject.getLong("voting_id");
        String surveyName = surveyObject.getString("voting_name");

        List<Long> oldPkList = new ArrayList<>();
        List<Long> newQPkList = new ArrayList<>();
        List<Long> newAPKList = new ArrayList<>();

        // A missing time defaults to -1 seconds, which becomes -1000 ms and then null. A given 60
        // becomes 60000, and a value of 0 stays 0 and is stored.
        Long surveyStart = surveyObject.optLong("start_time_unix_ts", -1) * 1000;
        Long surveyEnd = surveyObject.optLong("end_time_unix_ts", -1) * 1000;
        if (surveyStart < 0) surveyStart = null;
        if (surveyEnd < 0) surveyEnd = null;

        Long conventionId = surveyObject.getLong("convention_id");

        Survey currentSurvey = surveyDAO.queryBuilder()
                .where(SurveyDao.Properties.Id.eq(surveyId), SurveyDao.Properties.Convention_id.eq(conventionId))
                .unique();
        // An unknown survey is not created here, but its questions and answers are still written
        // below.
        if (currentSurvey != null) {
            currentSurvey.setVoting_name(surveyName);
            currentSurvey.setStart_time(surveyStart);
            currentSurvey.setEnd_time(surveyEnd);
            // Participation defaults to "once" when the key is absent.
            currentSurvey.setParticipation(surveyObject.optString("voting_participation", "once"));
            surveyDAO.update(currentSurvey);
        }

        List<Question> insertQuestionList = new ArrayList<>();
        List<Question> updateQuestionList = new ArrayList<>();
        boolean answerRequired;

        for (int IndexForNewQuestions = 0; IndexForNewQuestions < questionsJSON.length(); IndexForNewQuestions++) {

            JSONObject questionObject = questionsJSON.getJSONObject(IndexForNewQuestions);

            long questionId = questionObject.getLong("question_id");
            String questionName = questionObject.getString("question_name");
            String questionType = questionObject.getString("question_type");
            int position = questionObject.getInt("question_sort");

            long votingId = questionObject.getLong("voting_id");
            // answer_required is mandatory and is true only for "yes".
            answerRequired = questionObject.getString("answer_required").equals("yes");

            Question newQuestion = new Question(questionId,
                    questionName,
                    questionType,
                    answerRequired,
                    position,
                    votingId,
                    conventionId);
            newQPkList.add(questionId);

            // Questions are looked up by id alone. A stored question is updated when any synced
            // field differs, including its survey or convention.
            Question oldQuestion = qDao.load(newQuestion.getId());

            if (oldQuestion == null) {
                insertQuestionList.add(newQuestion);
            } else {
                boolean similarData = newQuestion.getName().equals(oldQuestion.getName())
                        && newQuestion.getType().equals(oldQuestion.getType())
                        && newQuestion.getAnswer_required() == oldQuestion.getAnswer_required()
                        && newQuestion.getPosition().equals(oldQuestion.getPosition())
                        && newQuestion.getSurveyId() == oldQuestion.getSurveyId()
                        && newQuestion.getConvention_id().equals(oldQuestion.getConvention_id());
                if (!similarData) {
                    updateQuestionList.add(newQuestion);
                }
            }

        }

        List<Answer> insertAList = new ArrayList<>();
        List<Answer> updateAList = new ArrayList<>();

        // Loop through all entries in JSON
        for (int IndexForAnswers = 0; IndexForAnswers < answersJSON.length(); IndexForAnswers++) {

            // Get entrie
            JSONObject dataObjectA = answersJSON.getJSONObject(IndexForAnswers);

            // Create Answer POJO
            long answerId = dataObjectA.getLong("option_id");
            String answerName = dataObjectA.getString("option_name");
            boolean required = false;
            long questionId = dataObjectA.getLong("question_id");
            // option_required is optional, and absent means false.
            if (dataObjectA.has("option_required")) {
                required = dataObjectA.getString("option_required").equals("yes");
            }

            Answer newAnswer = new Answer(answerId,
                    answerName,
                    required,
                    questionId,
                    conventionId);
            newAPKList.add(answerId);

            Answer oldAnswer = aDao.load(newAnswer.getId());

            if (oldAnswer == null) {
                insertAList.add(newAnswer);
            } else {
                boolean similarData = newAnswer.getName().equals(oldAnswer.getName())
                        && newAnswer.getRequired() == oldAnswer.getRequired()
                        && newAnswer.getQuestionId() == oldAnswer.getQuestionId()
                        && newAnswer.getConvention_id() == oldAnswer.getConvention_id();
                if (!similarData) {
                    updateAList.add(newAnswer);
                }
            }
        }

        // The old questions are limited to this survey and convention, so this call does not
        // delete questions of other surveys.
        List<Question> oldQuestionList = qDao.queryBuilder()
                .where(QuestionDao.Properties.Convention_id.eq(conventionId), QuestionDao.Properties.SurveyId.eq(surveyId))
                .list();

        for (Question currentOldQuestion : oldQuestionList) {
            oldPkList.add(currentOldQuestion.getId());
        }

        List<Long> toDeleteList = new ArrayList<>();
        // The stored ids and the JSON ids go to Utils.getDifferencesListLong, and each id it
        // returns is deleted within the convention.
        toDeleteList.addAll(Utils.getDifferencesListLong(oldPkList, newQPkList, "SurveyQuestions"));

        long deletedQ = 0;

        for (Long currentDelete : toDeleteList) {
            Question tempQuestionToDelete = qDao.queryBuilder().where(QuestionDao.Properties.Convention_id.eq(conventionId), QuestionDao.Properties.Id.eq(currentDelete)).build().unique();
            if (tempQuestionToDelete != null) {
                deletedQ++;
            }
            qDao.queryBuilder().where(QuestionDao.Properties.Convention_id.eq(conventionId), QuestionDao.Properties.Id.eq(currentDelete)).buildDelete().executeDeleteWithoutDetachingEntities();
        }

        qDao.insertInTx(insertQuestionList);
        qDao.updateInTx(updateQuestionList);

        // Entities counts all questions of the convention, not just this survey's.
        long newSizeQ = qDao.queryBuilder()
                .where(QuestionDao.Properties.Convention_id.eq(conventionId))
                .count();


        // The elapsed time runs from the method's start, so each log line reports the time since
        // the call began, not the time of its own stage.
        Long end = System.currentTimeMillis();
        Log.d(TAG, "InsertSurveyQuestions ElapsedTime = "
                + (end - start)
                + " | Entities: " + newSizeQ
                + " | Inserted: " + insertQuestionList.size()
                + " | Updated: " + updateQuestionList.size()
                + " | Deleted: " + deletedQ);

        oldPkList.clear(); // Clear old PKs, we use the same one for answers now
        // FIXME, cant handle all answers with own loop, answers for old questions are not being deleted

        // Add all old answer primary keys
        for (Long currentQuestion : newQPkList) {
            List<Answer> oldAnswersList = aDao.queryBuilder()
                    .where(AnswerDao.Properties.Convention_id.eq(conventionId), AnswerDao.Properties.QuestionId.eq(currentQuestion)).list();
            for (Answer current : oldAnswersList) {
                oldPkList.add(current.getId());
            }
        }

        toDeleteList.clear();
        // The collected answer ids and the JSON answer ids go to Utils.getDifferencesListLong, and
        // each id it returns is deleted.
        toDeleteList.addAll(Utils.getDifferencesListLong(oldPkList, newAPKList, "SurveyAnswers"));

        long deletedA = 0;

        for (Long current : toDeleteList) {
            Answer tempAnswerToDelete = aDao.queryBuilder()
                    .where(AnswerDao.Properties.Convention_id.eq(conventionId), AnswerDao.Properties.Id.eq(current))
                    .build()
                    .unique();
            if (tempAnswerToDelete != null) {
                deletedA++;
            }
            aDao.queryBuilder()
                    .where(AnswerDao.Properties.Convention_id.eq(conventionId), AnswerDao.Properties.Id.eq(current))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }

        aDao.insertInTx(insertAList);
        aDao.updateInTx(updateAList);

        long newSizeA = aDao.queryBuilder()
                .where(AnswerDao.Properties.Convention_id.eq(conventionId))
                .count();

        // This time again runs from the method start, so it includes the question stage.
        end = System.currentTimeMillis();
        Log.d(TAG, "InsertSurveyAnswers ElapsedTime = "
                + (end - start)
                + " | Entities: " + newSizeA
                + " | Inserted: " + insertAList.size()
                + " | Updated: " + updateAList.size()
                + " | Deleted: " + deletedA);
    }


    /**
     * Full-import counterpart of insertSurveyDataFromRequest, covering every survey of the current
     * convention. It takes the stored keys of surveys, event links, questions and answers in this
     * convention, then builds insert and update lists from the four JSON arrays. Every JSON read
     * happens while those lists are built, so a JSON error stops the method, without output,
     * before the first write. It then applies each table in turn: deleting the ids reported by
     * Utils.getDifferencesListLong, then inserting, then updating.
     */
    private void insertSurveyData(
            JSONArray votingJSON,
            JSONArray questionsJSON,
            JSONArray answersJSON,
            JSONArray eventVotingJSON) {

        long start = System.currentTimeMillis();

        EventsHaveVotingsDao ehvDao = mDaoSession.getEventsHaveVotingsDao();
        ehvDao.count();
        QuestionDao qDao = mDaoSession.getQuestionDao();
        qDao.queryBuilder()
                .where(QuestionDao.Properties.Convention_id.eq(sCurrentConventionId))
                .count();
        AnswerDao aDao = mDaoSession.getAnswerDao();
        aDao.queryBuilder()
                .where(AnswerDao.Properties.Convention_id.eq(sCurrentConventionId))
                .count();
        SurveyDao surveyDAO = mDaoSession.getSurveyDao();
        long oldSizeSurvey = surveyDAO.queryBuilder()
                .where(SurveyDao.Properties.Convention_id.eq(sCurrentConventionId))
                .count();


        try {

            // The old key lists are taken before any write, so they show the state at the start of
            // the sync.
            List<Question> oldQuestionList = qDao.queryBuilder()
                    .where(QuestionDao.Properties.Convention_id.eq(sCurrentConventionId))
                    .list();
            List<Long> oldQPkList = new ArrayList<>();
            List<Long> newQPkList = new ArrayList<>();
            for (Question currentOldQuestion : oldQuestionList) {
                oldQPkList.add(currentOldQuestion.getId());
            }
            List<Question> insertQList = new ArrayList<>();
            List<Question> updateQList = new ArrayList<>();

            List<Answer> oldAnswersList = aDao.queryBuilder()
                    .where(AnswerDao.Properties.Convention_id.eq(sCurrentConventionId))
                    .list();
            List<Long> oldAPkList = new ArrayList<>();
            List<Long> newAPkList = new ArrayList<>();
            for (Answer currentOldAnswer : oldAnswersList) {
                oldAPkList.add(currentOldAnswer.getId());
            }
            List<Answer> insertAList = new ArrayList<>();
            List<Answer> updateAList = new ArrayList<>();

            List<EventsHaveVotings> oldEHVList = ehvDao.queryBuilder()
                    .where(EventsHaveVotingsDao.Properties.Convention_id.eq(sCurrentConventionId))
                    .list();
            List<Long> oldEventsHaveVotingsPKList = new ArrayList<>();
            List<Long> newEventsHaveVotingsPKList = new ArrayList<>();
            for (EventsHaveVotings currentOldEHV : oldEHVList) {
                oldEventsHaveVotingsPKList.add(currentOldEHV.getId());
            }
            List<EventsHaveVotings> insertEHVList = new ArrayList<>();
            List<EventsHaveVotings> updateEHVList = new ArrayList<>();

            List<Survey> oldSurveyList = surveyDAO.queryBuilder()
                    .where(SurveyDao.Properties.Convention_id.eq(sCurrentConventionId))
                    .list();
            List<Long> oldSurveyPKList = new ArrayList<>();
            List<Long> newSurveyPKList = new ArrayList<>();
            for (Survey currentOldSurvey : oldSurveyList) {
                oldSurveyPKList.add(currentOldSurvey.getId());
            }
            List<Survey> insertSurveyList = new ArrayList<>();
            List<Survey> updateSurveyList = new ArrayList<>();

            for (int IndexForNewSurvey = 0; IndexForNewSurvey < votingJSON.length(); IndexForNewSurvey++) {

                JSONObject dataObjectS = votingJSON.getJSONObject(IndexForNewSurvey);

                long surveyId = dataObjectS.getLong("voting_id");
                String surveyName = dataObjectS.getString("voting_name");

                // Same time rule as the request variant: a missing value ends as null, going from
                // -1 to -1000 to null.
                Long surveyStart = dataObjectS.optLong("start_time_unix_ts", -1) * 1000;
                Long surveyEnd = dataObjectS.optLong("end_time_unix_ts", -1) * 1000;
                if (surveyStart < 0) surveyStart = null;
                if (surveyEnd < 0) surveyEnd = null;

                Long conventionId = dataObjectS.getLong("convention_id");
                newSurveyPKList.add(surveyId);


                Survey newSurvey = new Survey(
                        surveyId,
                        surveyName,
                        surveyStart,
                        surveyEnd,
                        false,
                        dataObjectS.optString("voting_participation", "once"),
                        conventionId);

                // Surveys are looked up by id alone, like the other lookups in this method.
                Survey oldSurvey = surveyDAO.load(newSurvey.getId());

                if (oldSurvey == null) {
                    insertSurveyList.add(newSurvey);
                } else {

                    // These branches give a null-safe equality check. Both null counts as equal
                    // and exactly one null as different, so a stored null and a new 60000 queue an
                    // update.
                    boolean startTimeCheck = false;
                    boolean endTimeCheck = false;

                    if (oldSurvey.getStart_time() == null && newSurvey.getStart_time() == null) {
                        startTimeCheck = true;
                    } else if (oldSurvey.getStart_time() != null && newSurvey.getStart_time() != null) {
                        startTimeCheck = newSurvey.getStart_time().equals(oldSurvey.getStart_time());
                    } else if (oldSurvey.getStart_time() == null && newSurvey.getStart_time() != null) {
                        startTimeCheck = false;
                    } else if (oldSurvey.getStart_time() != null && newSurvey.getStart_time() == null) {
                        startTimeCheck = false;
                    }

                    if (oldSurvey.getEnd_time() == null && newSurvey.getEnd_time() == null) {
                        endTimeCheck = true;
                    } else if (oldSurvey.getEnd_time() != null && newSurvey.getEnd_time() != null) {
                        endTimeCheck = newSurvey.getEnd_time().equals(oldSurvey.getEnd_time());
                    } else if (oldSurvey.getEnd_time() == null && newSurvey.getEnd_time() != null) {
                        endTimeCheck = false;
                    } else if (oldSurvey.getEnd_time() != null && newSurvey.getEnd_time() == null) {
                        endTimeCheck = false;
                    }

                    // A survey is unchanged only when its name, both times and its participation
                    // rule all match.
                    boolean similarData = newSurvey.getVoting_name().equals(oldSurvey.getVoting_name())
                            && startTimeCheck
                            && endTimeCheck
                            && newSurvey.getParticipation().equals(oldSurvey.getParticipation());

                    if (!similarData) {
                        updateSurveyList.add(newSurvey);
                    }
                }

            }

            for (int IndexForNewEHV = 0; IndexForNewEHV < eventVotingJSON.length(); IndexForNewEHV++) {

                JSONObject dataObjectEHV = eventVotingJSON.getJSONObject(IndexForNewEHV);

                long ehvId = dataObjectEHV.getLong("events_have_votings_id");
                long eventId = dataObjectEHV.getLong("event_id");
                long surveyId = dataObjectEHV.getLong("voting_id");
                Long conventionId = dataObjectEHV.getLong("convention_id");
                int survey_position = dataObjectEHV.getInt("voting_position");
                String event_survey_name = dataObjectEHV.getString("event_voting_name");
                newEventsHaveVotingsPKList.add(ehvId);


                EventsHaveVotings newEHV = new EventsHaveVotings(ehvId,
                        false,
                        event_survey_name,
                        survey_position,
                        eventId,
                        surveyId,
                        conventionId);

                // Event links are looked up by id within the row's convention. When comparing,
                // only the event id and the survey id are checked.
                EventsHaveVotings oldEHV = ehvDao.queryBuilder()
                        .where(EventsHaveVotingsDao.Properties.Convention_id.eq(conventionId), EventsHaveVotingsDao.Properties.Id.eq(newEHV.getId())).build().unique();

                if (oldEHV == null) {
                    insertEHVList.add(newEHV);
                } else {
                    boolean similarData = newEHV.getEvent_id() == oldEHV.getEvent_id() && newEHV.getSurveyId() == oldEHV.getSurveyId();
                    if (!similarData) {
                        updateEHVList.add(newEHV);
                    }
                }

            }

            for (int IndexForNewQuestions = 0; IndexForNewQuestions < questionsJSON.length(); IndexForNewQuestions++) {

                JSONObject dataObjectQ = questionsJSON.getJSONObject(IndexForNewQuestions);

                long questionId = dataObjectQ.getLong("question_id");
                String questionType = dataObjectQ.getString("question_type");
                int position = dataObjectQ.getInt("question_sort");

                boolean answerRequired = false;
                // answer_required is true only for "yes".
                if (dataObjectQ.getString("answer_required").equals("yes")) {
                    answerRequired = true;
                }

                long votingId = dataObjectQ.getLong("voting_id");

                Long conventionId = dataObjectQ.getLong("convention_id");
                newQPkList.add(questionId);

                Question newQuestion = new Question(questionId,
                        dataObjectQ.getString("question_name"),
                        questionType,
                        answerRequired,
                        position,
                        votingId,
                        conventionId);

                // Questions are looked up by id alone. Survey, position, type, name and required
                // flag decide whether to update.
                Question oldQuestion = qDao.load(newQuestion.getId());

                if (oldQuestion == null) {
                    insertQList.add(newQuestion);
                } else {
                    boolean similarData = newQuestion.getName().equals(oldQuestion.getName())
                            && newQuestion.getType().equals(oldQuestion.getType())
                            && newQuestion.getAnswer_required() == oldQuestion.getAnswer_required()
                            && newQuestion.getPosition().equals(oldQuestion.getPosition())
                            && newQuestion.getSurveyId() == oldQuestion.getSurveyId();
                    if (!similarData) {
                        updateQList.add(newQuestion);
                    }
                }

            }

            for (int IndexForAnswers = 0; IndexForAnswers < answersJSON.length(); IndexForAnswers++) {

                JSONObject dataObjectA = answersJSON.getJSONObject(IndexForAnswers);

                long answerId = dataObjectA.getLong("option_id");
                Long conventionId = dataObjectA.getLong("convention_id");
                newAPkList.add(answerId);
                boolean required = false;
                // option_required is optional, and absent means false.
                if (dataObjectA.has("option_required")) {
                    required = dataObjectA.getString("option_required").equals("yes");
                }

                Answer newAnswer = new Answer(answerId,
                        dataObjectA.getString("option_name"),
                        required,
                        dataObjectA.getLong("question_id"),
                        conventionId);

                // Answers are looked up by id and compared on name, required flag and question.
                Answer oldAnswer = aDao.load(newAnswer.getId());

                if (oldAnswer == null) {
                    insertAList.add(newAnswer);
                } else {
                    boolean similarData = newAnswer.getName().equals(oldAnswer.getName())
                            && newAnswer.getRequired() == oldAnswer.getRequired()
                            && newAnswer.getQuestionId() == oldAnswer.getQuestionId();
                    if (!similarData) {
                        updateAList.add(newAnswer);
                    }
                }

            }

            // The deletes, inserts and updates run per table in this order: surveys, event links,
            // questions, answers.
            List<Long> toDeleteList = new ArrayList<>();

            // The stored survey ids and the JSON survey ids go to Utils.getDifferencesListLong,
            // and each id it returns is deleted within the current convention.
            toDeleteList.addAll(Utils.getDifferencesListLong(oldSurveyPKList, newSurveyPKList, "Surveys"));

            long deleted = 0;

            for (Long current : toDeleteList) {
                Survey tempSurveyToDelete = surveyDAO.queryBuilder()
                        .where(SurveyDao.Properties.Convention_id.eq(sCurrentConventionId), SurveyDao.Properties.Id.eq(current))
                        .build()
                        .unique();
                if (tempSurveyToDelete != null) {
                    deleted++;
                }
                surveyDAO.queryBuilder()
                        .where(SurveyDao.Properties.Convention_id.eq(sCurrentConventionId), SurveyDao.Properties.Id.eq(current))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }

            surveyDAO.insertInTx(insertSurveyList);
            surveyDAO.updateInTx(updateSurveyList);

            long newSizeSurvey = surveyDAO.queryBuilder()
                    .where(SurveyDao.Properties.Convention_id.eq(sCurrentConventionId))
                    .count();

            if (oldSizeSurvey > newSizeSurvey) {
                long sizeDifference = oldSizeSurvey - newSizeSurvey;
            }

            long end = System.currentTimeMillis();
            // The elapsed time here, and in the later log lines, runs from the method start.
            Log.d(TAG, "InsertSurvey ElapsedTime = "
                    + (end - start)
                    + " | Entities: " + newSizeSurvey
                    + " | Inserted: " + insertSurveyList.size()
                    + " | Updated: " + updateSurveyList.size()
                    + " | Deleted: " + deleted);

            // The same list is cleared and refilled for each table, so the ids of one table never
            // carry over to the next.
            toDeleteList.clear();
            toDeleteList.addAll(Utils.getDifferencesListLong(oldEventsHaveVotingsPKList, newEventsHaveVotingsPKList, "EventsHaveVotings"));

            long deletedEHV = 0;

            for (Long current : toDeleteList) {
                EventsHaveVotings tempEventsHaveVotings = ehvDao.queryBuilder()
                        .where(EventsHaveVotingsDao.Properties.Convention_id.eq(sCurrentConventionId), EventsHaveVotingsDao.Properties.Id.eq(current))
                        .build()
                        .unique();
                if (tempEventsHaveVotings != null) {
                    deletedEHV++;
                }
                ehvDao.queryBuilder()
                        .where(EventsHaveVotingsDao.Properties.Convention_id.eq(sCurrentConventionId), EventsHaveVotingsDao.Properties.Id.eq(current))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }

            ehvDao.insertInTx(insertEHVList);
            ehvDao.updateInTx(updateEHVList);

            long newSizeEHV = ehvDao.queryBuilder()
                    .where(EventsHaveVotingsDao.Properties.Convention_id.eq(sCurrentConventionId))
                    .count();

            long endSurvey = System.currentTimeMillis();
            Log.d(TAG, "Insert EventsHaveVotings ElapsedTime = "
                    + (endSurvey - start)
                    + " | Entities: " + newSizeEHV
                    + " | Inserted: " + insertEHVList.size()
                    + " | Updated: " + updateEHVList.size()
                    + " | Deleted: " + deletedEHV);

            toDeleteList.clear();
            // Question deletes are limited to the current convention, using the keys taken before
            // any write.
            toDeleteList.addAll(Utils.getDifferencesListLong(oldQPkList, newQPkList, "SurveyQuestions"));

            long deletedQ = 0;

            for (Long current : toDeleteList) {
                Question tempQuestionToDelete = qDao.queryBuilder()
                        .where(QuestionDao.Properties.Convention_id.eq(sCurrentConventionId), QuestionDao.Properties.Id.eq(current))
                        .build()
                        .unique();
                if (tempQuestionToDelete != null) {
                    deletedQ++;
                }
                qDao.queryBuilder()
                        .where(QuestionDao.Properties.Convention_id.eq(sCurrentConventionId), QuestionDao.Properties.Id.eq(current))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }

            qDao.insertInTx(insertQList);
            qDao.updateInTx(updateQList);

            long newSizeQ = qDao.queryBuilder()
                    .where(QuestionDao.Properties.Convention_id.eq(sCurrentConventionId))
                    .count();

            end = System.currentTimeMillis();
            Log.d(TAG, "InsertSurveyQuestions ElapsedTime = "
                    + (end - start)
                    + " | Entities: " + newSizeQ
                    + " | Inserted: " + insertQList.size()
                    + " | Updated: " + updateQList.size()
                    + " | Deleted: " + deletedQ);

            toDeleteList.clear();
            // The answer candidates are every stored answer of this convention taken at the start,
            // not only those of questions in the JSON.
            toDeleteList.addAll(Utils.getDifferencesListLong(oldAPkList, newAPkList, "SurveyAnswers"));

            long deletedA = 0;

            for (Long current : toDeleteList) {
                Answer tempAnswerToDelete = aDao.queryBuilder()
                        .where(AnswerDao.Properties.Convention_id.eq(sCurrentConventionId), AnswerDao.Properties.Id.eq(current))
                        .build()
                        .unique();
                if (tempAnswerToDelete != null) {
                    deletedA++;
                }
                aDao.queryBuilder()
                        .where(AnswerDao.Properties.Convention_id.eq(sCurrentConventionId), AnswerDao.Properties.Id.eq(current))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }

            aDao.insertInTx(insertAList);
            aDao.updateInTx(updateAList);

            long newSizeA = aDao.queryBuilder()
                    .where(AnswerDao.Properties.Convention_id.eq(sCurrentConventionId))
                    .count();

            end = System.currentTimeMillis();
            Log.d(TAG, "InsertSurveyAnswers ElapsedTime = "
                    + (end - start)
                    + " | Entities: " + newSizeA
                    + " | Inserted: " + insertAList.size()
                    + " | Updated: " + updateAList.size()
                    + " | Deleted: " + deletedA);

        } catch (JSONException e) {
        }
    }
}
