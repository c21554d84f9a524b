/*
 * Copies the logged-in user's data between the in-memory session profile and the local greenDAO
 * tables, in either direction. syncProfileWithDb reads the Person row, its ConventionProfile for
 * the current convention, and the group and tag links, then writes them into the session's
 * Profile. syncDbWithProfile does the reverse: it rewrites the Person row, replaces the group and
 * tag links and reindexes matchmaking. Missing rows are filled with default entities from the two
 * private generators. Both public methods take the class lock. Each Runnable is started with run()
 * rather than start(), so the work and the callback happen on the caller's thread before the
 * method returns.
 */
package net.caldetra.mea.util.profile;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonHasGroups;
import net.caldetra.mea.model.greenDao.PersonHasGroupsDao;
import net.caldetra.mea.model.greenDao.PersonHasTags;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * this util is responable for syncing all keys in the profile object into the person obj in the local database and the other way round.
 */

public class InternalUserSync {

    /**
     * Result hook for both sync methods. Only the first element of the varargs array is used. A
     * null array, an empty array or a null first element means nobody is notified.
     */
    public interface InternalUserSyncCb {
        public void failed();
        public void success();
    }

    private static final String TAG = InternalUserSync.class.getSimpleName();

    /**
     * Needs a logged-in session and a non-empty current convention id, otherwise it reports failed
     * at once. Missing Person or ConventionProfile rows are replaced by default entities that are
     * only read here, never inserted. Any exception inside the runnable is swallowed and reported
     * as failed.
     */
    public static synchronized void syncProfileWithDb(final InternalUserSyncCb... cb){


        if(SessionController.getInstance().isLoggedIn() && !GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
            Log.b(TAG, "--- sync profile with database START ---");

            boolean conventionContext = false;
            // Repeats the emptiness check from the outer condition, so inside this branch the flag
            // is set whenever the preference still reads non-empty.
            if(!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
                conventionContext = true;
            }

            final boolean finalConventionContext = conventionContext;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        long start = System.currentTimeMillis();

                        Person me ;
                        ConventionProfile myConvProfile = null;

                        String personId = SessionController.getInstance().getLoginData().getProfile().getMemberId();
                        me = DatabaseController.getDaoSession().getPersonDao().load(personId);

                        if(finalConventionContext){
                            // unique() yields null when no row matches the pair of person id and
                            // convention id, which leads to the default entity below.
                            myConvProfile = (ConventionProfile) DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder()
                                    .where(ConventionProfileDao.Properties.Person_id.eq(personId),
                                            ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                                    .unique();
                        }

                        if(me == null){
                            me = generateDefaultPersonEntity(personId);
                        }

                        // The generator returns null when construction throws, for example when
                        // the convention string does not parse as a long. The next check turns
                        // that null into a failed callback.
                        if(myConvProfile == null && finalConventionContext){
                            myConvProfile = generateDefaultConventionProfileEntity(me, GlobalPreferences.getInstance().getCurrentConventionString());
                        }

                        if(myConvProfile == null && finalConventionContext){
                            if(cb!=null && cb.length > 0 && cb[0] != null){
                                cb[0].failed();
                            }
                            return;
                        }

                        /**

                         --- NOTE ----------

                         All fields which will be synced between run time singleton and db have to declared here
                         if you add a new user related key into profile you have to declare it here as well otherwise it is asynced between both.

                         */

                            ProfileResponse profile = SessionController.getInstance().getLoginData();
                            Profile meProfile = profile.getProfile();

                            // personId and me.getID() are equal here, whether me was loaded by
                            // that key or created from it.
                            meProfile.setMemberId(me.getID());
                            meProfile.setTitle(me.getTitle());
                            meProfile.setFirstName(me.getFirstname());
                            meProfile.setLastName(me.getLastname());
                            meProfile.setMemberCity(me.getCity());
                            meProfile.setCompany(me.getCompany());
                            meProfile.setPositionCompany(me.getCompanyPosition());
                            meProfile.setEmail(me.getEmail());
                            meProfile.setMemberDesc(me.getDesc());
                            meProfile.setPhoto(me.getFotoPath());
                            meProfile.setThumbnail(me.getThumbnailPath());
                            meProfile.setPersonUnixTSInnerSync(me.getPersonUnixTS());
                            meProfile.setSetupCompleteUnixTSInnerSync(me.getSetupCompleteUnixTS());

                            // These fields come from the ConventionProfile, not the Person, so
                            // their values depend on which convention is current.
                            meProfile.setLastCheckinUnixTS(myConvProfile.getCheckinUnixTS());
                            meProfile.setConventionSetupCompleteUnixTSInnerSync(myConvProfile.getSetupCompleteUnixTS());

                            meProfile.setEmailFlag(myConvProfile.getEmail_allowed());
                            meProfile.setChat(myConvProfile.getChat_allowed());

                            // The group list is rebuilt from the link table on every sync, and
                            // with no rows the profile gets an empty list. Group ids are stored as
                            // longs and turned into strings, so 17 becomes "17".
                            List<PersonHasGroups> phgList = DatabaseController.getDaoSession().getPersonHasGroupsDao().queryBuilder()
                                    .where(PersonHasGroupsDao.Properties.Person_id.eq(personId)).list();
                            List<String> groups = new ArrayList<>();
                            for(PersonHasGroups current : phgList){
                                groups.add(String.valueOf(current.getGroup_id()));
                            }
                            meProfile.setGroups(groups);

                            if(finalConventionContext){
                                // TAGS
                                List<Tag> searchTags = new PersonQueries().getTagsFromPerson(personId, "searchTag");
                                // The tag list is only replaced when the database returns at least
                                // one tag. An empty result leaves whatever list the profile
                                // already held.
                                if(!searchTags.isEmpty()){
                                    List<String> tagIds = new ArrayList<>();
                                    for(Tag current : searchTags){
                                        tagIds.add(String.valueOf(current.getId()));
                                    }
                                    meProfile.setSearchTags(tagIds);
                                }

                                // Own tags are read with the "ownTag" type, where search tags used
                                // "searchTag". The same keep-on-empty rule applies.
                                List<Tag> hasTags = new PersonQueries().getTagsFromPerson(personId, "ownTag");
                                if(!hasTags.isEmpty()) {
                                    List<String> tagIds = new ArrayList<>();
                                    for(Tag current : hasTags){
                                        tagIds.add(String.valueOf(current.getId()));
                                    }
                                    meProfile.setHasTags(tagIds);
                                }
                            }

                            profile.setProfile(meProfile);
                        SessionController.getInstance().login(profile);
                            /**

                         --- END ----------------------------------------------------------------

                         */

                            long elapsedTime = System.currentTimeMillis() - start;
                            Log.b(TAG, "--- sync profile with database DONE - ElapsedTime: " + String.valueOf(elapsedTime) + " ---");

                            // Success is reported only after login has received the updated
                            // profile.
                            if (cb != null && cb.length > 0 && cb[0] != null) {
                                cb[0].success();
                            }

                        }catch (Exception e){
                            if (cb!= null && cb.length > 0 && cb[0] != null) {
                                cb[0].failed();
                        }
                    }
                }
            }).run();
        }else{
            if(cb!=null && cb.length > 0 && cb[0] != null){
                cb[0].failed();
            }
        }
    }

    /**
     * Writes the session profile into the database. It upserts the Person and replaces the
     * person's group links. When a convention is current, it also upserts that convention's
     * ConventionProfile, may replace the tag links when both tag lists are present, and reindexes
     * matchmaking. Unlike syncProfileWithDb, an empty convention id is not a failure here: the
     * convention steps are skipped and success is still reported.
     */
    public static synchronized void syncDbWithProfile(final InternalUserSyncCb... cb){
        if(!SessionController.getInstance().isLoggedIn()){
            if(cb!=null && cb.length > 0 && cb[0] != null){
                cb[0].failed();
            }
            return;
        } else{

            boolean conventionContext = false;
            if(!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
                conventionContext = true;
            }

            Log.b(TAG, "--- sync database with profile START ---");
            final boolean finalConventionContext = conventionContext;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        long start = System.currentTimeMillis();


                        // The inner catch reports failed and returns, so the success callback
                        // below is reached only when every step inside this block completed.
                        try {

                            /**

                             --- NOTE ----------

                             All fields which will be synced between run time singleton and db have to declared here
                             if you add a new user related key into profile you have to declare it here as well otherwise it is asynced between both.

                             */

                                Profile meProfile = SessionController.getInstance().getLoginData().getProfile();

                                Person me = DatabaseController.getDaoSession().getPersonDao().load(meProfile.getMemberId());
                                ConventionProfile myConvProfile = null;

                                if (finalConventionContext) {
                                    myConvProfile = (ConventionProfile) DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder()
                                            .where(ConventionProfileDao.Properties.Person_id.eq(meProfile.getMemberId()),
                                                    ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                                            .unique();
                                }

                                // Recorded before a default is generated, so the favorite and sync
                                // flags below can tell a stored row from a new one.
                                boolean personExist = me != null ? true : false;

                                if (!personExist) {
                                    me = generateDefaultPersonEntity(meProfile.getMemberId());
                                }

                                // Each profile field is copied as is, so a null in the profile
                                // replaces the stored value with null when the row is written.
                                me.setID(meProfile.getMemberId());
                                me.setTitle(meProfile.getTitle());
                                me.setFirstname(meProfile.getFirstName());
                                me.setLastname(meProfile.getLastName());
                                // The comparator names are derived from the same first and last
                                // names through Utils.replaceNameForSorting and are rewritten
                                // together with them.
                                me.setComperatorFirstname(Utils.replaceNameForSorting(meProfile.getFirstName()));
                                me.setComperatorLastname(Utils.replaceNameForSorting(meProfile.getLastName()));
                                me.setCity(meProfile.getMemberCity());
                                me.setCompany(meProfile.getCompany());
                                me.setCompanyPosition(meProfile.getPositionCompany());
                                me.setDesc(meProfile.getMemberDesc());
                                me.setFotoPath(meProfile.getPhoto());
                                me.setThumbnailPath(meProfile.getThumbnail());
                                me.setPersonUnixTS(meProfile.getPersonUnixTS());
                                me.setSetupCompleteUnixTS(meProfile.getSetupCompleteUnixTS());
                                me.setEmail(meProfile.getEmail());

                                if (personExist) {
                                    // keep the stored favorite and sync flags of an existing person
                                    me.setFavorite(me.getFavorite());
                                    me.setNeedSync(me.getNeedSync());
                                } else {
                                    // A person created here starts as not favorite and not needing
                                    // sync.
                                    me.setFavorite(false);
                                    me.setNeedSync(false);
                                }

                                // insertOrReplace writes the row by primary key whether or not it
                                // existed before. personExist therefore only affects the two flags
                                // above.
                                DatabaseController.getDaoSession().getPersonDao().insertOrReplace(me);

                                PersonHasGroupsDao phgDao = DatabaseController.getDaoSession().getPersonHasGroupsDao();
                                // The old links are deleted and every profile group is inserted,
                                // so the link table ends up matching the profile's list.
                                List<PersonHasGroups> oldPersonGroup = phgDao.queryBuilder().where(PersonHasGroupsDao.Properties.Person_id.eq(me.getID())).list();
                                if (oldPersonGroup != null && !oldPersonGroup.isEmpty()) {

                                    // Deleting by query does not go through the entity cache.
                                    // executeDeleteWithoutDetachingEntities leaves already-loaded
                                    // PersonHasGroups objects in the session.
                                    phgDao.queryBuilder().where(PersonHasGroupsDao.Properties.Person_id.eq(me.getID())).buildDelete().executeDeleteWithoutDetachingEntities();
                                }

                                List<PersonHasGroups> phg = new ArrayList<>();
                                // Each group string must parse as a long, so "17" gives group 17.
                                // A non-numeric value or a null group list throws here, after the
                                // person row was written and the old links were deleted, and the
                                // inner catch then reports failed.
                                for (String current : meProfile.getGroups()) {
                                    PersonHasGroups newPersonGroup = new PersonHasGroups();
                                    newPersonGroup.setGroup_id(Long.valueOf(current));
                                    newPersonGroup.setPerson_id(me.getID());

                                    phg.add(newPersonGroup);
                                }
                                // insertInTx writes all new links in one transaction. An empty
                                // profile list leaves the person with no group links.
                                if (!phg.isEmpty()) DatabaseController.getDaoSession().getPersonHasGroupsDao().insertInTx(phg);

                                // This default is created only after the Person and the groups
                                // were written. A null result here therefore still leaves those
                                // writes in place.
                                if (myConvProfile == null && finalConventionContext) {
                                    myConvProfile = generateDefaultConventionProfileEntity(me, GlobalPreferences.getInstance().getCurrentConventionString());
                                }

                                if (myConvProfile == null && finalConventionContext) {
                                    if (cb != null && cb.length > 0 && cb[0] != null) {
                                        cb[0].failed();
                                    }
                                    return;
                                }

                                /**

                                 --- END ----------------------------------------------------------------

                                 */

                                if (finalConventionContext) {

                                    // The id joins the convention string and the member id,
                                    // matching the default entity: convention "12" and member
                                    // "345" give "12345". The convention id column takes the long
                                    // form of the same preference.
                                    myConvProfile.setId(GlobalPreferences.getInstance().getCurrentConventionString() + meProfile.getMemberId());
                                    myConvProfile.setPerson_id(meProfile.getMemberId());
                                    myConvProfile.setConvention_id(GlobalPreferences.getInstance().getCurrentConventionLong());

                                    myConvProfile.setSetupCompleteUnixTS(meProfile.getConventionSetupCompleteUnixTS());
                                    myConvProfile.setPersonUnixTS(meProfile.getConventionPersonUnixTS());

                                    myConvProfile.setCheckinUnixTS(meProfile.getLastCheckinUnixTS());
                                    // Checkin keeps the value already on the entity; for a freshly
                                    // generated default, that is the value its constructor set.
                                    myConvProfile.setCheckin(myConvProfile.getCheckin());

                                    myConvProfile.setChat_allowed(meProfile.getChat());
                                    myConvProfile.setEmail_allowed(meProfile.getEmailFlag());

                                    // Written before the tag step, so the convention profile is
                                    // saved even when a tag list is null and the tag step is
                                    // skipped.
                                    DatabaseController.getDaoSession().getConventionProfileDao().insertOrReplace(myConvProfile);

                                    List<String> profileTags = new ArrayList<>();
                                    List<PersonHasTags> phtList = new ArrayList<>();

                                    // INSERT TAGS
                                    List<String> searchTags = meProfile.getSearchTags();
                                    List<String> hasTags = meProfile.getHasTags();

                                    // When either list is null, the stored tag links for this
                                    // convention stay as they are.
                                    if (searchTags != null && hasTags != null) {

                                        // on a change the stored search and own tags are dropped completely and replaced by the ones from the profile
                                        // ordering desc by tag type keeps search and own tags apart
                                        boolean alreadyDeleted = false; // flag is true if current tags are not present in qb query tags. if so we have to delete this query response tags from db
                                        // Tag links are filtered by member and by current
                                        // convention, so tags of other conventions are neither
                                        // compared nor deleted.
                                        QueryBuilder<PersonHasTags> qb = DatabaseController.getDaoSession().getPersonHasTagsDao().queryBuilder();
                                        qb.where(PersonHasTagsDao.Properties.Person_id.eq(meProfile.getMemberId()), PersonHasTagsDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));
                                        qb.orderDesc(PersonHasTagsDao.Properties.Tag_type);
                                        qb.orderAsc(PersonHasTagsDao.Properties.Tag_id);
                                        Query<PersonHasTags> tagsQuery = qb.build();

                                        profileTags.addAll(searchTags);
                                        profileTags.addAll(hasTags);

                                        boolean contains;
                                        // Every call to tagsQuery.list() runs the query again. The
                                        // loop stops at once when nothing is stored. The inner
                                        // loop deletes all matching rows as soon as one stored tag
                                        // id differs from the current profile tag. Example: stored
                                        // ids 5 and 7 with profile tags "5","7": for "5", row 5
                                        // matches and row 7 differs, so everything is deleted and
                                        // alreadyDeleted ends the loop.
                                        for (String tag : profileTags) {

                                            if (alreadyDeleted || tagsQuery.list().size() == 0) break;
                                            for (PersonHasTags pht : tagsQuery.list()) {
                                                contains = false;
                                                if (String.valueOf(pht.getTag_id()).equals(tag)) {
                                                    contains = true;
                                                }
                                                if (!contains) {
                                                    qb.buildDelete().executeDeleteWithoutDetachingEntities();
                                                    alreadyDeleted = true;
                                                    break;
                                                }
                                            }
                                        }

                                        // With no stored tags, nothing is deleted and the query
                                        // still returns no rows, so phtList stays empty and
                                        // nothing is inserted. After a delete, both lists are
                                        // rebuilt with their tag types. Each tag string must parse
                                        // as a long, otherwise the inner catch reports failed.
                                        if (alreadyDeleted || tagsQuery.list().size() != 0) {
                                            for (String search : searchTags) {
                                                phtList.add(new PersonHasTags(meProfile.getMemberId(), Long.valueOf(search), "searchTag", GlobalPreferences.getInstance().getCurrentConventionLong()));
                                            }

                                            for (String has : hasTags) {
                                                phtList.add(new PersonHasTags(meProfile.getMemberId(), Long.valueOf(has), "ownTag", GlobalPreferences.getInstance().getCurrentConventionLong()));
                                            }
                                        }

                                        // only write the profile tags when the stored ones were dropped
                                        if (!phtList.isEmpty() && alreadyDeleted) {
                                            // insertOrReplaceInTx writes all new tag links in one
                                            // transaction.
                                            DatabaseController.getDaoSession().getPersonHasTagsDao().insertOrReplaceInTx(phtList);
                                        }
                                    }

                                    // REINDEX MATCHMAKING

                                    new PersonQueries().updateMatchmaking();
                                }

                            }catch(Exception e){
                                // Reports failed and returns, so the elapsed-time log and the
                                // success callback below are skipped.
                                if (cb != null && cb.length > 0 && cb[0] != null) {
                                    cb[0].failed();
                                }
                                return;
                            }

                        long elapsedTime = System.currentTimeMillis() - start;
                        Log.b(TAG, "--- sync database with profile DONE - ElapsedTime: " + String.valueOf(elapsedTime) + " ---");

                        if (cb != null && cb.length > 0 && cb[0] != null) {
                            cb[0].success();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (cb!= null && cb.length > 0 && cb[0] != null) {
                            cb[0].failed();
                        }
                    }
                }
            }).run();
        }
    }

    /**
     * Builds an unsaved ConventionProfile filled with default constructor values. Its id is the
     * convention string followed by the person id, so "12" and "345" give "12345". Returns null
     * when construction throws, for example when the convention string does not parse as a long;
     * both sync methods treat that null as failure.
     */
    private static synchronized ConventionProfile generateDefaultConventionProfileEntity(Person person, String currentConventionString) {
        Log.b(TAG, "generate default convention profile");
        ConventionProfile profile = null;

        try {
            profile = new ConventionProfile(currentConventionString+person.getID(), "no", "no", "0", null, 0,
                    null, null, "null", 0, 0, person.getID(), Long.valueOf(currentConventionString));
        }catch (Exception e){

        }

        return profile;
    }

    /**
     * Builds an unsaved Person keyed by memberId, with empty-string, false and null constructor
     * arguments. syncProfileWithDb only reads it, while syncDbWithProfile fills it from the
     * profile and inserts it.
     */
    private static synchronized Person generateDefaultPersonEntity(final String memberId) {
        Log.b(TAG, "generate default person");

        return new Person(memberId, "", "", "", "", "", "", "",
                "", "", "", "", "", "", false, false, null, null);
    }
}
