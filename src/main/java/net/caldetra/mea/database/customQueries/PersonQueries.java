/*
 * Reads and writes person data for the current convention through a greenDAO session, using query
 * builders for simple filters and raw SQLite queries for joined, grouped or sorted lists. Most
 * group-based lists read mGroupId and showAllPersons, which setGroupId fills, so it must be called
 * before them. The convention scope comes from the current convention string held in the
 * preferences. The raw queries rebuild Person objects by hand from the first fifteen cursor
 * columns. updateMatchmaking writes the per-profile matchmaking score that the best-match ordering
 * sorts on, and other methods keep per-convention sync timestamps and the favourite and needs-sync
 * flags in step.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.ConventionHasPersonGroups;
import net.caldetra.mea.model.greenDao.ConventionHasPersonGroupsDao;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakersDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.PersonHasGroups;
import net.caldetra.mea.model.greenDao.PersonHasGroupsDao;
import net.caldetra.mea.model.greenDao.PersonHasTags;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.model.greenDao.PersonListSync;
import net.caldetra.mea.model.greenDao.PersonListSyncDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.TagDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class PersonQueries extends BaseQueries {

    private final static String TAG = "PersonQueries";

    /**
     * Orderings accepted by getPersonlistOrderBy and orderBy; FAVORITE filters to favourites as
     * well as sorting them, and BESTMATCH sorts by the stored matchmaking score.
     */
    public enum Order {
        LASTNAME, COMPANY, FAVORITE, BESTMATCH
    }

    /**
     * Holds the object handed out by getInstance; it is an instance field, so every PersonQueries
     * keeps its own cached copy.
     */
    private PersonQueries instance;
    /**
     * Taken once when the object is built, so every query in this class runs on the same session
     * and its database.
     */
    protected DaoSession mDaoSession = DatabaseController.getDaoSession();
    protected PersonDao mPersonDao = mDaoSession.getPersonDao();
    /**
     * Root group for the group-based lists; stays null until setGroupId is called.
     */
    protected Long mGroupId;

    /**
     * When true, group-based lists cover every group linked to the current convention instead of
     * mGroupId and its child groups.
     */
    protected boolean showAllPersons = false;

    /**
     * Lazily creates and caches a PersonQueries in this object's field, so repeated calls on the
     * same object return the same second instance.
     */
    public PersonQueries getInstance(){
        if(instance == null){
            instance = new PersonQueries();
        }
        return instance;
    }

    /**
     * groupId must not be null, because equals is called on it; -1 switches on the all-groups
     * mode, and nothing in this class sets the flag back to false afterwards.
     */
    public void setGroupId(Long groupId){
        this.mGroupId = groupId;
        if (mGroupId.equals(-1L)) {
            showAllPersons = true;
        }
    }

    /**
     * Looks a person up by id, optionally hiding rows whose Deleted column is not "no" and
     * optionally requiring membership in a group of the given convention; returns null when
     * nothing matches.
     */
    public Person getPersonById(String personId, String convId, boolean ignoreDeleted, boolean ignoreGroupsRestriction) {

        QueryBuilder<Person> personQueryBuilder = DatabaseController.getDaoSession().getPersonDao().queryBuilder();
        personQueryBuilder.where(PersonDao.Properties.ID.eq(personId));
        if (!ignoreDeleted) { //If true, do not skip deleted Persons
            personQueryBuilder.where(PersonDao.Properties.Deleted.eq("no"));
        }

        // only persons in a group that belongs to the given convention
        if (!ignoreGroupsRestriction) {
            // First join links the person to its group memberships through the person id column of
            // person_has_groups.
            Property personIdProperty = PersonHasGroupsDao.Properties.Person_id;
            Join persHasGrp = personQueryBuilder.join(PersonHasGroups.class, personIdProperty);

            Property convGroupIdProperty = ConventionHasPersonGroupsDao.Properties.Group_id;
            Property personGroupIdProperty = PersonHasGroupsDao.Properties.Group_id;
            // Second join chains from the membership table to convention_has_person_groups on
            // group id, so the convention filter below applies to each of the person's groups.
            Join convGrp = personQueryBuilder.join(persHasGrp, personGroupIdProperty, ConventionHasPersonGroups.class, convGroupIdProperty);
            WhereCondition ConventionHasPersonGroupsWhereCondition = ConventionHasPersonGroupsDao.Properties.Convention_id.eq(convId);
            convGrp.where(ConventionHasPersonGroupsWhereCondition);
        }
        // A person in several of the convention's groups yields several joined rows; only the
        // first is returned, and the query is built and executed twice here.
        return personQueryBuilder.build().list().size() > 0 ? personQueryBuilder.build().list().get(0) : null;

    }

    /**
     * Returns the ids, as strings, of the person's groups that also belong to the current
     * convention; groups from other conventions are excluded by the IN condition.
     */
    public List<String> getPersonGroups(String personId) {

        List<String> res = new ArrayList<>();

        WhereCondition group_id = PersonHasGroupsDao.Properties.Group_id.in(getAllGroupIdsFromCurrentConvention());
        WhereCondition person_id = PersonHasGroupsDao.Properties.Person_id.eq(personId);

        QueryBuilder<PersonHasGroups> querrBuilderPersonGroups = DatabaseController.getDaoSession().getPersonHasGroupsDao().queryBuilder()
                .where(person_id, group_id);

        for (PersonHasGroups phg : querrBuilderPersonGroups.build().list()) {
            res.add(String.valueOf(phg.getGroup_id()));
        }

        return res;

    }

    /**
     * Collects the group ids linked to the current convention; an empty list means the convention
     * has no person groups.
     */
    public List<Long> getAllGroupIdsFromCurrentConvention() {
        List<Long> personGroupList = new ArrayList<>();

        List<ConventionHasPersonGroups> chpg = mDaoSession.getConventionHasPersonGroupsDao().queryBuilder()
                .where(ConventionHasPersonGroupsDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                .list();

        for (ConventionHasPersonGroups temp : chpg) {
            personGroupList.add(temp.getGroup_id());
        }
        return personGroupList;
    }

    /**
     * Tag links are filtered by person, tag type and current convention, and each link's getTag()
     * supplies the Tag entity added to the result.
     */
    public List<Tag> getTagsFromPerson(String _personID, String tagType) {

        QueryBuilder<PersonHasTags> queryBuilder = mDaoSession.getPersonHasTagsDao().queryBuilder();

        WhereCondition person_id = PersonHasTagsDao.Properties.Person_id.eq(_personID);
        WhereCondition tagTypeWherecondition = PersonHasTagsDao.Properties.Tag_type.eq(tagType);
        WhereCondition currentConvention = PersonHasTagsDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString());

        queryBuilder.where(person_id, tagTypeWherecondition, currentConvention);

        List<Tag> tagList = new ArrayList<>();

        for (PersonHasTags pht : queryBuilder.list()) {
            tagList.add(pht.getTag());
        }

        return tagList;
    }

    /**
     * Returns non-deleted persons that carry the tag with the given type; a null order leaves the
     * rows unsorted.
     */
    public List<Person> getPersonsWithTag(Long _tagID, String type, PersonQueries.Order order) {

        QueryBuilder<Person> queryBuilder = mPersonDao.queryBuilder();

        queryBuilder.where(PersonDao.Properties.Deleted.eq("no"));

        WhereCondition tag_id = PersonHasTagsDao.Properties.Tag_id.eq(_tagID);
        WhereCondition tag_type = PersonHasTagsDao.Properties.Tag_type.eq(type);
        queryBuilder.join(PersonHasTags.class, PersonHasTagsDao.Properties.Person_id).where(tag_id, tag_type);

        // orderBy with FAVORITE also adds a favourite filter, so that order narrows the result as
        // well as sorting it.
        if (order != null) {
            queryBuilder = orderBy(queryBuilder, order);
        }
        // distinct removes repeats when a person has more than one matching tag link row.
        return queryBuilder.distinct().list();

    }

    /**
     * Persons in mGroupId or any id from getChildGroup(mGroupId); distinct keeps a person in
     * several of those groups to one entry, and mGroupId must be set first.
     */
    public List<Person> getPersonListWithGroup() {

        QueryBuilder<Person> personQueryBuilder = mPersonDao.queryBuilder();
        personQueryBuilder.join(PersonHasGroups.class, PersonHasGroupsDao.Properties.Person_id)
                .whereOr(PersonHasGroupsDao.Properties.Group_id.eq(mGroupId), PersonHasGroupsDao.Properties.Group_id.in(getChildGroup(mGroupId)));

        return personQueryBuilder.distinct().list();
    }

    /**
     * Builds one raw query whose placeholders and bound args must line up in count and order; sort
     * must not be null, since a switch on a null String throws.
     */
    public List<Person> getPersonListWithGroupSorted(String sort, boolean isFav) {

        int i = 0;
        List<Long> childGroups = getChildGroup(mGroupId);
        int childGrpSize = childGroups.size();

        String[] args;
        String intStr;
        // Favourites mode binds two args: the favourite value "1" and the current convention;
        // group filtering is not applied in this mode.
        if (isFav) {
            intStr = "1";
            //condition on sorted favorites list
            args = new String[2];
            args[0] = intStr;
            args[1] = mGlobalPrefs.getCurrentConventionString();
        } else {
            //condition on sorted groups list
            args = new String[childGrpSize + 2];
            args[i] = String.valueOf(mGroupId);
            i++;
            for (int j = 0; j < childGrpSize; j++) {
                args[i] = String.valueOf(childGroups.get(j));
                i++;
            }
            args[i] = mGlobalPrefs.getCurrentConventionString();
            i++;
        }

        String select = "SELECT * FROM person";

        // join left outer with "convention_profile" table
        select += " LEFT OUTER JOIN convention_profile" +
                " ON person." + PersonDao.Properties.ID.columnName +
                " = convention_profile." + ConventionProfileDao.Properties.Person_id.columnName;

        // The IN list starts as "IN (?," and gets one "?," per child group; the trailing comma is
        // cut and ")))" closes the IN list, the subquery and the WHERE bracket, so children 7 and
        // 9 give "IN (?,?,?)" and no children give "IN (?)". Both modes then add the
        // convention_profile convention filter, which binds the last arg.
        if (!isFav) {
            select += " WHERE (person." + PersonDao.Properties.ID.columnName +
                    " IN (SELECT person_has_groups." + PersonHasGroupsDao.Properties.Person_id.columnName +
                    " FROM person_has_groups" +
                    " WHERE person_has_groups." + PersonHasGroupsDao.Properties.Group_id.columnName +
                    " IN (?,";
            for (int _i = 0; _i < childGrpSize; _i++) {
                select += "?,";
            }
            select = select.substring(0, select.length() - 1);
            select += ")))";
        } else {
            select += " WHERE person." + PersonDao.Properties.Favorite.columnName + "=?";
        }


        select += " AND convention_profile." + ConventionProfileDao.Properties.Convention_id.columnName + "=?";

        List<Person> personlist = new ArrayList<>();
        // "name", "random" and "setup_complete" append GROUP BY person id so each person appears
        // once; any other unrecognised value runs the query without grouping or ordering.
        switch (sort) {

            case "name":
                select += " GROUP BY person." + PersonDao.Properties.ID.columnName;
                select += " ORDER BY person." + PersonDao.Properties.ComperatorLastname.columnName + " ASC" +
                        ",person." + PersonDao.Properties.ComperatorFirstname.columnName + " ASC";
                break;
            case "random":
                select += " GROUP BY person." + PersonDao.Properties.ID.columnName;
                select += " ORDER BY RANDOM() ";
                break;
            // Matchmaking and checkin lists come from their own raw queries and return straight
            // away, so the select and args built above are unused for those two sorts.
            case "matchmaking":
                personlist.addAll(getBestMatchPersonList(isFav));
                return personlist;
            case "setup_complete":
                Log.e(TAG, "person queries - sort by setup complete DESC");
                // The extra AND joins the convention condition already in the WHERE clause,
                // dropping persons who have no setup-complete timestamp before the newest ones are
                // sorted first.
                select += " AND convention_profile." + ConventionProfileDao.Properties.SetupCompleteUnixTS.columnName + " IS NOT NULL ";
                select += " GROUP BY person." + PersonDao.Properties.ID.columnName;
                select += " ORDER BY convention_profile." + ConventionProfileDao.Properties.SetupCompleteUnixTS.columnName + " DESC" +
                        ",person." + PersonDao.Properties.ComperatorLastname.columnName + " ASC" +
                        ",person." + PersonDao.Properties.ComperatorFirstname.columnName + " ASC";
                break;
            case "checkin":
                personlist.addAll(getCheckinPersonList(isFav));
                return personlist;
            default:
                break;
        }


        // Reached only by the sorts that did not return early, where the list is still empty.
        if (personlist.isEmpty()) {
            Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Person person = new Person();
                        // SELECT * lists the person columns first because person is the first
                        // table in FROM, so positions 0 to 14 are read as person fields; this
                        // breaks if the person table's column order changes.
                        person.setID(cursor.getString(0));
                        person.setTitle(cursor.getString(1));
                        person.setFirstname(cursor.getString(2));
                        person.setLastname(cursor.getString(3));
                        person.setComperatorFirstname(cursor.getString(4));
                        person.setComperatorLastname(cursor.getString(5));
                        person.setFotoPath(cursor.getString(6));
                        person.setThumbnailPath(cursor.getString(7));
                        person.setEmail(cursor.getString(8));
                        person.setCompany(cursor.getString(9));
                        person.setCompanyPosition(cursor.getString(10));
                        person.setDesc(cursor.getString(11));
                        person.setCity(cursor.getString(12));
                        person.setDeleted(cursor.getString(13));
                        // Favorite is stored as an integer; only 1 counts as true.
                        person.setFavorite(cursor.getInt(14) == 1);
                        personlist.add(person);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return personlist;
    }

    /**
     * Updates the persons matchmaking-score and logs the elapsed time.
     */

    public void updateMatchmaking() {
        // Timestamp for the elapsed-time log at the end, which is written even when the update is
        // skipped.
        final long start = System.currentTimeMillis();

        SessionController sessionController = SessionController.getInstance();

        List<String> mOwnSearchTags;
        // Runs only for a logged-in user with matchmaking enabled, and below only when the
        // profile's search tag list is not null; otherwise no score is changed.
        if (sessionController.isLoggedIn() && GlobalPreferences.getInstance().getMatchmakingEnabled()) {
            mOwnSearchTags = sessionController.getLoginData().getProfile().getSearchTags();

            if (mOwnSearchTags != null) {
                // Maps person id to the number of that person's own tags that match the user's
                // search tags.
                HashMap<String, Integer> mPersonMatchMap = new HashMap<>();

                List<ConventionProfile> convPersonList = new ArrayList<>();
                convPersonList.addAll(mDaoSession.getConventionProfileDao().queryBuilder()
                        .where(ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                        .list());

                // Every profile of the current convention starts at 0, so persons with no matching
                // tag are written back with score 0 rather than keeping an older value.
                for (ConventionProfile person : convPersonList) {
                    mPersonMatchMap.put(person.getPerson_id(), 0);
                }


                // Only "ownTag" links in the current convention whose tag id is among the user's
                // search tags are counted.
                QueryBuilder<PersonHasTags> qb = mDaoSession.getPersonHasTagsDao().queryBuilder();
                qb.where(PersonHasTagsDao.Properties.Tag_type.eq("ownTag"),
                        PersonHasTagsDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()),
                        PersonHasTagsDao.Properties.Tag_id.in(mOwnSearchTags)
                );
                List<PersonHasTags> phtList = qb.list();

                // count matching tags per person
                for (PersonHasTags pht : phtList) {

                    // Counts one per matching link; with search tags 3 and 8, a person holding own
                    // tags 3 and 8 ends at 2 and a person holding neither stays at 0. Persons with
                    // tags but no profile get map entries that are never written.
                    int oldVal = mPersonMatchMap.containsKey(pht.getPerson_id()) ? mPersonMatchMap.get(pht.getPerson_id()) : 0;
                    mPersonMatchMap.put(pht.getPerson_id(), oldVal + 1);

                }

                List<ConventionProfile> updateList = new ArrayList<>();
                ConventionProfile updateProfile;
                // The profiles loaded above are changed in place and collected for one batch
                // write.
                for (ConventionProfile person : convPersonList) {
                    updateProfile = person;
                    updateProfile.setMatchmaking(mPersonMatchMap.get(updateProfile.getPerson_id()));
                    updateList.add(updateProfile);
                }

                // updateInTx writes all profiles in a single transaction, so either all new scores
                // are stored or none.
                mDaoSession.getConventionProfileDao().updateInTx(updateList);
            }
        }
        Log.d(TAG, "Updated Matchmaking finished - ElapsedTime: " + (System.currentTimeMillis() - start));
    }

    /**
     * Searches persons in the selected groups whose name, company, position or own-tag name
     * contains the given text, optionally restricted to one tag; tagID must not be null, and -1
     * means no tag filter.
     */
    public List<Person> getPersonListSearch(final CharSequence name, Long tagID) {
        ArrayList<Long> subGroups = new ArrayList<>();
        if (!showAllPersons) {
            subGroups.addAll(getChildGroup(mGroupId));
        } else {
            subGroups.addAll(getAllGroupIdsFromCurrentConvention());
        }

        final ArrayList<Long> childGroups = subGroups;
        String[] args;
        int i=0;

        // Placeholders are one for mGroupId, one per child group, five for the search filter, and
        // two more for the tag filter; with 2 child groups that is 8 args without a tag and 10
        // with one.
        if (tagID != -1) {
            args = new String[childGroups.size()+8];
        } else {
            args = new String[childGroups.size()+6];
        }

        // Arg order follows the SQL: mGroupId, child groups, then tag id and type when filtering
        // by tag, then the search-filter values.
        args[i] = String.valueOf(mGroupId);

        for (Long current : childGroups) {
            i++;
            args[i] = String.valueOf(current);
        }
        if (tagID != -1) {
            i++;
            args[i] = String.valueOf(tagID);
            i++;
            args[i] = "ownTag";

        }

        // These two fill the tag-name LIKE and its tag-type check; the remaining three slots take
        // the full-name, company and position LIKE values.
        i++;
        args[i] = "%" + name + "%";
        i++;
        args[i] = "ownTag"; // Tag's type for Search-Tags is always "ownTag"

        for (int j = i + 1; j < args.length; j++) { // remaining placeholders take the search term
            args[j] = "%" + name + "%";
        }

        // Left outer joins keep persons without tags in the rows; DISTINCT plus GROUP BY person id
        // below reduce them to one row per person.
        String sqlExpression = " SELECT DISTINCT * " +
                "FROM person" +
                " LEFT OUTER JOIN person_has_groups" +
                " ON person." + PersonDao.Properties.ID.columnName + " = person_has_groups." + PersonHasGroupsDao.Properties.Person_id.columnName +
                " LEFT OUTER JOIN PERSON_HAS_TAGS" +
                " ON person." + PersonDao.Properties.ID.columnName + " = PERSON_HAS_TAGS." + PersonHasTagsDao.Properties.Person_id.columnName +
                " LEFT OUTER JOIN Tags" +
                " ON PERSON_HAS_TAGS." + PersonHasTagsDao.Properties.Tag_id.columnName + " = Tags." + TagDao.Properties.Id.columnName ;
        // apply where group
        sqlExpression += " WHERE (" + PersonHasGroupsDao.Properties.Group_id.columnName + " =? OR " + PersonHasGroupsDao.Properties.Group_id.columnName + " IN (";
        // One "?," per child group; the trailing comma is trimmed only when at least one was
        // added, so no children give "IN ()", which SQLite accepts and which matches no row,
        // leaving only the =? term.
        for (int z = 0; z < childGroups.size(); z++) {
            sqlExpression += "?,";
        }
        if (sqlExpression.endsWith(",")) {
            sqlExpression = sqlExpression.substring(0, sqlExpression.length() - 1);
        }

        sqlExpression += "))";

        // apply tag id
        if (tagID != -1) {
            sqlExpression += " AND " + PersonHasTagsDao.Properties.Tag_id.columnName + " =?";
            sqlExpression += " AND " + PersonHasTagsDao.Properties.Tag_type.columnName + " =?";
        }

        //   Search filter: tag name, firstname + " " + lastname, company or company position
        sqlExpression += " AND (("+TagDao.Properties.Name.columnName + " LIKE ? AND "+PersonHasTagsDao.Properties.Tag_type.columnName + "=?) OR " +
                PersonDao.Properties.Firstname.columnName + " || ' ' || " + PersonDao.Properties.Lastname.columnName + " LIKE ? OR " + PersonDao.Properties.Company.columnName + " LIKE ? OR " +
                PersonDao.Properties.CompanyPosition.columnName + " LIKE ?)";

        // SELECT * puts the person columns first, so the mapping below reads positions 0 to 14 as
        // person fields. The search text is not escaped, so any % or _ in it act as LIKE
        // wildcards; SQLite LIKE ignores ASCII case, so "ann sm" matches "Ann Smith" through the
        // first-name-space-last-name term.
        sqlExpression += " GROUP BY " + PersonDao.Properties.ID.columnName;
        sqlExpression += " ORDER BY " + PersonDao.Properties.ComperatorLastname.columnName + " ASC" +
                "," + PersonDao.Properties.ComperatorFirstname.columnName + " ASC";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(sqlExpression, args);

        List<Person> resultList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            resultList.clear();
            do {
                Person person = new Person();
                person.setID(cursor.getString(0));
                person.setTitle(cursor.getString(1));
                person.setFirstname(cursor.getString(2));
                person.setLastname(cursor.getString(3));
                person.setComperatorFirstname(cursor.getString(4));
                person.setComperatorLastname(cursor.getString(5));
                person.setFotoPath(cursor.getString(6));
                person.setThumbnailPath(cursor.getString(7));
                person.setEmail(cursor.getString(8));
                person.setCompany(cursor.getString(9));
                person.setCompanyPosition(cursor.getString(10));
                person.setDesc(cursor.getString(11));
                person.setCity(cursor.getString(12));
                person.setDeleted(cursor.getString(13));
                person.setFavorite(cursor.getInt(14) == 1);
                resultList.add(person);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultList;
    }

    /**
     * Persons linked to the event through events_have_speakers, sorted by plain Lastname rather
     * than the comparator column; the deleted flag is not checked.
     */
    public List<Person> getSpeakerForEvent(long eventId) {

        QueryBuilder<Person> pQb = mDaoSession.getPersonDao().queryBuilder();
        pQb.join(EventsHaveSpeakers.class, EventsHaveSpeakersDao.Properties.Speaker_id).where(EventsHaveSpeakersDao.Properties.Event_id.eq(eventId));
        return pQb.orderAsc(PersonDao.Properties.Lastname).list();
    }

    public List<Person> getPersonsForExhibitor(Long exhibtorID) {

        QueryBuilder<Person> pQb = mDaoSession.getPersonDao().queryBuilder();
        // The exhibitor column is compared as text, so the id is converted first; String.valueOf
        // on a null Long gives "null".
        pQb.join(ConventionProfile.class, ConventionProfileDao.Properties.Person_id).where(ConventionProfileDao.Properties.Exhibitor_id.eq(String.valueOf(exhibtorID)));
        return pQb.orderAsc(PersonDao.Properties.Lastname).list();
    }


    /**
     * Returns the selected groups' persons with a profile in the current convention, ordered by
     * stored matchmaking score, highest first, then by comparator names; isFav keeps only
     * favourites.
     */
    public List<Person> getBestMatchPersonList(boolean isFav) {
        List<Long> groups;
        if (!showAllPersons) {
            groups = getChildGroup(mGroupId);
        } else {
            groups = getAllGroupIdsFromCurrentConvention();
        }

        StringBuilder sb = new StringBuilder();
        int i=0;
        // An empty group list would make "IN ()", so 0 is added to fill the list; this also adds 0
        // to the list getChildGroup returned.
        if (groups.size() == 0) {
            groups.add(0L);
        }

        // Joins the numeric ids with commas, e.g. 7 and 9 give "7,9"; they are written into the
        // SQL text, not bound as args.
        while (i < groups.size()) {
            sb.append(groups.get(i));

            if (i < groups.size()-1) {
                sb.append(",");
            }
            ++i;
        }

        String sql = " SELECT * " +
                "FROM person" +
                " LEFT OUTER JOIN person_has_groups" +
                " ON person." + PersonDao.Properties.ID.columnName + " = person_has_groups." + PersonHasGroupsDao.Properties.Person_id.columnName +
                " LEFT OUTER JOIN convention_profile" +
                " ON person." + PersonDao.Properties.ID.columnName + " = convention_profile." + ConventionProfileDao.Properties.Person_id.columnName;


        // Placeholder order is convention first, then mGroupId, matching the args array below.
        sql += " WHERE convention_profile." + ConventionProfileDao.Properties.Convention_id.columnName + " =? AND (" + PersonHasGroupsDao.Properties.Group_id.columnName + " =? OR " + PersonHasGroupsDao.Properties.Group_id.columnName + " IN ("+sb.toString()+"))";

        if (isFav) {
            sql += " AND " + PersonDao.Properties.Favorite.columnName + " = 1";
        }

        // Grouping by the profile's person id keeps one row per person when several group rows
        // join to it.
        sql += " GROUP BY convention_profile." + ConventionProfileDao.Properties.Person_id.columnName;
        sql += " ORDER BY " + ConventionProfileDao.Properties.Matchmaking.columnName + " DESC, " + PersonDao.Properties.ComperatorLastname.columnName + " ASC, " + PersonDao.Properties.ComperatorFirstname.columnName + " ASC";

        String[] args = {mGlobalPrefs.getCurrentConventionString(), String.valueOf(mGroupId)};
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sql, args);

        List<Person> resultList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            resultList.clear();
            do {
                Person person = new Person();
                person.setID(cursor.getString(0));
                person.setTitle(cursor.getString(1));
                person.setFirstname(cursor.getString(2));
                person.setLastname(cursor.getString(3));
                person.setComperatorFirstname(cursor.getString(4));
                person.setComperatorLastname(cursor.getString(5));
                person.setFotoPath(cursor.getString(6));
                person.setThumbnailPath(cursor.getString(7));
                person.setEmail(cursor.getString(8));
                person.setCompany(cursor.getString(9));
                person.setCompanyPosition(cursor.getString(10));
                person.setDesc(cursor.getString(11));
                person.setCity(cursor.getString(12));
                person.setDeleted(cursor.getString(13));
                person.setFavorite(cursor.getInt(14) == 1);
                resultList.add(person);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultList;
    }

    /**
     * Lists persons of mGroupId and its child groups who have a checkin timestamp in the current
     * convention, newest checkin first.
     */
    private List<Person> getCheckinPersonList(boolean isFav) {
        Log.e(TAG, "---- person queries - getCheckingPersonList");
        List<Long> groups = getChildGroup(mGroupId);

        StringBuilder sb = new StringBuilder();
        int i=0;
        if (groups.size() == 0) {
            groups.add(0L);
        }

        while (i < groups.size()) {
            sb.append(groups.get(i));

            if (i < groups.size()-1) {
                sb.append(",");
            }
            ++i;
        }

        String sql = " SELECT * " +
                "FROM person" +
                " LEFT OUTER JOIN person_has_groups" +
                " ON person." + PersonDao.Properties.ID.columnName + " = person_has_groups." + PersonHasGroupsDao.Properties.Person_id.columnName +
                " LEFT OUTER JOIN convention_profile" +
                " ON person." + PersonDao.Properties.ID.columnName + " = convention_profile." + ConventionProfileDao.Properties.Person_id.columnName;

        // Group ids are inlined as in getBestMatchPersonList, while mGroupId and the convention
        // are bound in that order.
        sql += " WHERE (" + PersonHasGroupsDao.Properties.Group_id.columnName + " =? OR " + PersonHasGroupsDao.Properties.Group_id.columnName + " IN ("+sb.toString()+")) AND " +
                ConventionProfileDao.Properties.CheckinUnixTS.columnName + " IS NOT NULL " + " AND " + ConventionProfileDao.Properties.Convention_id.columnName + " =?";

        if (isFav) {
            sql += " AND "+ PersonDao.Properties.Favorite.columnName +" = 1 ";
        }

        sql += " GROUP BY convention_profile." + ConventionProfileDao.Properties.Person_id.columnName;
        sql += " ORDER BY " + ConventionProfileDao.Properties.CheckinUnixTS.columnName + " DESC";

        String[] args = new String[]{String.valueOf(mGroupId), mGlobalPrefs.getCurrentConventionString()};
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sql, args);

        List<Person> resultList = new ArrayList<>();
        if(cursor.moveToFirst()){
            resultList.clear();
            do{
                // With daily checkin enabled for the current convention, only checkins made on
                // today's calendar date are kept; otherwise every checked-in row is returned.
                if(mGlobalPrefs.getDailyCheckin(mGlobalPrefs.getCurrentConventionString())) {
                    Calendar cal = Format.createCalendarInstance();
                    Calendar current = Format.createCalendarInstance();

                    // Reads position 23 of the joined row, whose place depends on the column
                    // layout of the three tables, as a millisecond epoch; a null or non-numeric
                    // value makes Long.parseLong throw.
                    cal.setTimeInMillis(Long.parseLong(cursor.getString(23))) ;
                    
                    // Compares year, month and day in the calendars from Format, so a checkin at
                    // 23:59 yesterday is dropped even if it is only minutes old.
                    if (cal.get(Calendar.YEAR) == current.get(Calendar.YEAR) &&
                            cal.get(Calendar.MONTH) == current.get(Calendar.MONTH) &&
                            cal.get(Calendar.DAY_OF_MONTH) == current.get(Calendar.DAY_OF_MONTH) ) { // only same days
                        Person person = new Person();
                        person.setID(cursor.getString(0));
                        person.setTitle(cursor.getString(1));
                        person.setFirstname(cursor.getString(2));
                        person.setLastname(cursor.getString(3));
                        person.setComperatorFirstname(cursor.getString(4));
                        person.setComperatorLastname(cursor.getString(5));
                        person.setFotoPath(cursor.getString(6));
                        person.setThumbnailPath(cursor.getString(7));
                        person.setEmail(cursor.getString(8));
                        person.setCompany(cursor.getString(9));
                        person.setCompanyPosition(cursor.getString(10));
                        person.setDesc(cursor.getString(11));
                        person.setCity(cursor.getString(12));
                        person.setDeleted(cursor.getString(13));
                        person.setFavorite(cursor.getInt(14) == 1);
                        resultList.add(person);
                    }
                } else {
                    Person person = new Person();
                    person.setID(cursor.getString(0));
                    person.setTitle(cursor.getString(1));
                    person.setFirstname(cursor.getString(2));
                    person.setLastname(cursor.getString(3));
                    person.setComperatorFirstname(cursor.getString(4));
                    person.setComperatorLastname(cursor.getString(5));
                    person.setFotoPath(cursor.getString(6));
                    person.setThumbnailPath(cursor.getString(7));
                    person.setEmail(cursor.getString(8));
                    person.setCompany(cursor.getString(9));
                    person.setCompanyPosition(cursor.getString(10));
                    person.setDesc(cursor.getString(11));
                    person.setCity(cursor.getString(12));
                    person.setDeleted(cursor.getString(13));
                    person.setFavorite(cursor.getInt(14) == 1);
                    resultList.add(person);
                }
            } while(cursor.moveToNext());
        }
        cursor.close();
        return resultList;
    }

    /**
     * Returns the selected groups' persons in the given order; order must not be null, and the
     * list stays null only for a constant outside the four handled.
     */
    public List<Person> getPersonlistOrderBy(PersonQueries.Order order) {

        QueryBuilder<Person> personQueryBuilder = mPersonDao.queryBuilder();
        // Restricts to mGroupId and its children, or to all of the convention's groups in
        // all-persons mode; distinct removes repeats from multiple memberships.
        if (!showAllPersons) {
            personQueryBuilder.join(PersonHasGroups.class, PersonHasGroupsDao.Properties.Person_id)
                    .whereOr(PersonHasGroupsDao.Properties.Group_id.eq(mGroupId), PersonHasGroupsDao.Properties.Group_id.in(getChildGroup(mGroupId)));
            personQueryBuilder.distinct();
        } else {
            personQueryBuilder.join(PersonHasGroups.class, PersonHasGroupsDao.Properties.Person_id)
                    .where(PersonHasGroupsDao.Properties.Group_id.in(getAllGroupIdsFromCurrentConvention()));
            personQueryBuilder.distinct();
        }


        List<Person> list = null;
        String companyOrder = null;

        switch (order) {
            case LASTNAME:
                personQueryBuilder.orderAsc(PersonDao.Properties.ComperatorLastname, PersonDao.Properties.ComperatorFirstname);
                list = personQueryBuilder.list();
                break;

            case COMPANY:
                // persons without company last
                companyOrder = PersonDao.Properties.Company.columnName + " IS NULL OR " + PersonDao.Properties.Company.columnName + " = '', lower(" + PersonDao.Properties.Company.columnName + ")," + PersonDao.Properties.ComperatorLastname.columnName + "," +
                        PersonDao.Properties.ComperatorFirstname.columnName;


                // "Company IS NULL OR Company = ''" yields 0 for a real company and 1 otherwise,
                // so ascending order puts persons without a company last, then lower() sorts
                // company names case-insensitively; "beta", "Alpha" and an empty company come out
                // as Alpha, beta, empty.
                personQueryBuilder.orderRaw(companyOrder);
                list = personQueryBuilder.list();
                break;

            case FAVORITE:

                // Starts a fresh builder, dropping the join made above, and repeats the same group
                // restriction with a favourite filter.
                personQueryBuilder = mPersonDao.queryBuilder();

                personQueryBuilder.where(PersonDao.Properties.Favorite.eq(true));
                if (!showAllPersons) {
                    personQueryBuilder.join(PersonHasGroups.class, PersonHasGroupsDao.Properties.Person_id)
                            .whereOr(PersonHasGroupsDao.Properties.Group_id.eq(mGroupId), PersonHasGroupsDao.Properties.Group_id.in(getChildGroup(mGroupId)));
                } else {
                    personQueryBuilder.join(PersonHasGroups.class, PersonHasGroupsDao.Properties.Person_id)
                            .where(PersonHasGroupsDao.Properties.Group_id.in(getAllGroupIdsFromCurrentConvention()));
                }
                personQueryBuilder.distinct();

                personQueryBuilder.orderAsc(PersonDao.Properties.ComperatorLastname, PersonDao.Properties.ComperatorFirstname);
                list = personQueryBuilder.list();
                break;
            // Uses the raw best-match query for all persons, not favourites only, and ignores the
            // builder prepared above.
            case BESTMATCH:
                list = getBestMatchPersonList(false);
                break;

            default:
                break;
        }

        return list;
    }


    /**
     * Returns the stored sync timestamp for the convention, or an empty string unless exactly one
     * row exists for it.
     */
    public String getTimestampOfLastSyncPersonList(Long conventionId) {
        String timestampLong = "";
        boolean timestampExists;

        // count() == 1 is checked first so that unique() below sees a single row.
        timestampExists = mDaoSession.getPersonListSyncDao()
                .queryBuilder()
                .where(PersonListSyncDao.Properties.ConventionId.eq(conventionId))
                .count() == 1;

        if (timestampExists) {
            Log.d(TAG, "Timestamp exists for convention " + conventionId.toString());
            PersonListSync pls = mDaoSession.getPersonListSyncDao()
                    .queryBuilder()
                    .where(PersonListSyncDao.Properties.ConventionId.eq(conventionId))
                    .unique();

            timestampLong = pls.getTimestamp();
        }
        return timestampLong;
    }

    /**
     * Stores the timestamp as the decimal form of the parsed long, so "0012" is saved as "12"; a
     * null or non-numeric value is replaced by the current time in milliseconds.
     */
    public void insertOrUpdateTimestampOfPersonListSync(Long conventionId, String timestamp) {
        Long ts;
        try {
            ts = Long.parseLong(timestamp);
        } catch (Exception e) {
            ts = System.currentTimeMillis();
        }

        boolean timestampExists;

        // When exactly one row exists for the convention it is deleted before the insert, so that
        // case ends with a single row holding the new value.
        timestampExists = mDaoSession.getPersonListSyncDao()
                .queryBuilder()
                .where(PersonListSyncDao.Properties.ConventionId.eq(conventionId))
                .count() == 1;

        if (timestampExists) {
            Log.d(TAG, "Timestamp exists for convention " + conventionId.toString());
            mDaoSession.getPersonListSyncDao()
                    .queryBuilder()
                    .where(PersonListSyncDao.Properties.ConventionId.eq(conventionId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
        Log.d(TAG, "insert Timestamp " + ts + " for convention " + conventionId.toString());
        mDaoSession.getPersonListSyncDao().insert(new PersonListSync(String.valueOf(ts), conventionId));
    }

    /**
     * Removes every stored sync timestamp for all conventions; entities already loaded into the
     * session are not detached from its cache.
     */
    public void deleteTimestamps() {
        Log.d(TAG, "delete Timestamps");
        mDaoSession.getPersonListSyncDao()
                .queryBuilder()
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * A null id returns false without querying; otherwise true only when exactly one timestamp row
     * exists for the convention.
     */
    public boolean ConventionTimestampExists(Long conventionId){
        // return true, if a sync timestamp connected to the given convention id exists;
        // return false, if not

        if(conventionId != null){
            long count = mDaoSession.getPersonListSyncDao()
            .queryBuilder()
            .where(PersonListSyncDao.Properties.ConventionId.eq(conventionId))
            .count();

            if (count == 1) {
                return true;
            }else {
                return false;
            }
        }else{
            return false;
        }

    }

    /**
     * Applies the order to the given builder and returns the same builder; callers must not pass a
     * null order, because a switch on null throws.
     */
    private QueryBuilder<Person> orderBy(QueryBuilder<Person> personQueryBuilder, Order order) {
        String companyOrder;
        switch (order) {
            case LASTNAME:
                personQueryBuilder.orderAsc(PersonDao.Properties.ComperatorLastname, PersonDao.Properties.ComperatorFirstname);
                break;

            case COMPANY:
                // persons without company last
                companyOrder = PersonDao.Properties.Company.columnName + " IS NULL OR " + PersonDao.Properties.Company.columnName + " = '', lower(" + PersonDao.Properties.Company.columnName + ")," + PersonDao.Properties.ComperatorLastname.columnName + "," +
                        PersonDao.Properties.ComperatorFirstname.columnName;
                personQueryBuilder.orderRaw(companyOrder);
                break;

            // Besides sorting, this adds a favourite filter, so the caller's result shrinks to
            // favourites.
            case FAVORITE:
                personQueryBuilder.where(PersonDao.Properties.Favorite.eq(true));
                personQueryBuilder.orderAsc(PersonDao.Properties.ComperatorLastname, PersonDao.Properties.ComperatorFirstname);
                break;


            // Joins convention_profile to sort by matchmaking score; the join is not limited to
            // the current convention.
            case BESTMATCH:
                Join join = personQueryBuilder.join(ConventionProfile.class, ConventionProfileDao.Properties.Person_id);
                if (join != null) {
                    personQueryBuilder.orderRaw(ConventionProfileDao.Properties.Matchmaking.columnName + " DESC, " + PersonDao.Properties.ComperatorLastname.columnName + " ASC, " + PersonDao.Properties.ComperatorFirstname.columnName + " ASC ");
                } else {
                    personQueryBuilder.orderAsc(PersonDao.Properties.ComperatorLastname, PersonDao.Properties.ComperatorFirstname);
                }
                break;

            default:
                personQueryBuilder.orderAsc(PersonDao.Properties.ComperatorLastname, PersonDao.Properties.ComperatorFirstname);
                break;
        }

        return personQueryBuilder;
    }

    /**
     * Returns ids of persons marked favourite whose change still needs syncing; both flags are
     * compared with 1.
     */
    public List<String> getAddedPersonFavs() {
        String[] args = {"1", "1"};
        ArrayList<String> res = new ArrayList<String>();
        String select = "SELECT " + PersonDao.Properties.ID.columnName + " FROM person WHERE " + PersonDao.Properties.Favorite.columnName + " =? AND " + PersonDao.Properties.NeedSync.columnName + " =?";
        Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                res.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return res;
    }

    /**
     * Returns ids of persons no longer marked favourite but still flagged for syncing, i.e.
     * favourite 0 and needSync 1.
     */
    public List<String> getRemovedPersonFavs() {
        String[] args = {"0", "1"};
        ArrayList<String> res = new ArrayList<String>();
        String select = "SELECT " + PersonDao.Properties.ID.columnName + " FROM person WHERE " + PersonDao.Properties.Favorite.columnName + " =? AND " + PersonDao.Properties.NeedSync.columnName + " =?";
        Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                res.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return res;
    }

    /**
     * Clears every favourite first, then marks each listed id as a favourite that needs no sync; a
     * null or empty list leaves no favourites at all.
     */
    public void updateMyPersonFavs(List<String> updateList) {
        resetMyPersonFavs();
        if (updateList != null) {
            if (!updateList.isEmpty()) {
                List<Person> updatePersonList = new ArrayList<>();
                Person updatePerson;
                for (String current : updateList) {
                    // Ids with no person row are skipped; unique() throws if more than one row
                    // shares an id.
                    updatePerson = mPersonDao.queryBuilder().where(PersonDao.Properties.ID.eq(current)).unique();
                    if (updatePerson != null) {
                        updatePerson.setNeedSync(false);
                        updatePerson.setFavorite(true);
                        updatePersonList.add(updatePerson);
                    }
                }

                if (!updatePersonList.isEmpty()) {
                    // All marked persons are written in one transaction.
                    mPersonDao.updateInTx(updatePersonList);
                }

            }
        }
    }

    /**
     * Sets favourite and needSync to 0 on every person row in the table, regardless of convention.
     */
    public void resetMyPersonFavs() {
        String update = "UPDATE person SET " + PersonDao.Properties.Favorite.columnName + "=?," + PersonDao.Properties.NeedSync.columnName + "=?";
        // The UPDATE goes through rawQuery, which on Android runs the statement only when the
        // cursor is first stepped.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(update, new String[]{"0", "0"});

        // moveToFirst is what executes the UPDATE; without it the statement would not run before
        // the cursor is closed.
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
