/*
 * Merges a JSON feed of persons for one convention into the local greenDAO tables for persons,
 * per-convention profiles, person tags and person groups. insertPersons walks the "data" array
 * once: it removes entries flagged as deleted, and for the rest it builds fresh entities, compares
 * them with the stored ones and queues inserts, updates and deletes. insertTags and insertGroups
 * supply the link rows, and getMatchmakingCount scores a person's tags against the signed-in
 * user's search tags. Queued rows are written in bulk only after the whole array has been read,
 * while some deletes run immediately inside the loop. The convention id lives in a field that
 * insertPersons sets and that the helpers and the profile key read. When the signed-in user's own
 * entry appears, their profile is re-synced from the database, and a setup request may be posted
 * to the UI thread.
 */
package net.caldetra.mea.database;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.PersonHasGroups;
import net.caldetra.mea.model.greenDao.PersonHasGroupsDao;
import net.caldetra.mea.model.greenDao.PersonHasTags;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.network.request.SetupRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.profile.InternalUserSync;
import net.caldetra.mea.view.fragments.SyncConventionDataFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonData extends DatabaseController {

    private static final String TAG = PersonData.class.getSimpleName();
    /**
     * Convention of the sync in progress. insertPersons sets it first, and insertTags and the
     * profile key read it, so the helpers must only run after it is set.
     */
    private Long mConventionId;

    // Returns the tags to insert; stored tags are only replaced when a new tag is missing from them.
    private List<PersonHasTags> insertTags(String personID, JSONArray tagJSON, String tagType, Boolean isNew){
        List<PersonHasTags> tempInsertList = new ArrayList<>();
        Boolean alreadyDeleted = false;
        PersonHasTagsDao phtDao = mDaoSession.getPersonHasTagsDao();
        // Stored tags of this person, convention and type are read once before the loop. The
        // delete below does not refresh this list, so every comparison uses the state from before
        // the sync.
        List<PersonHasTags> oldTagList = phtDao.queryBuilder()
                .where(PersonHasTagsDao.Properties.Person_id.eq(personID),
                        PersonHasTagsDao.Properties.Convention_id.eq(mConventionId),
                        PersonHasTagsDao.Properties.Tag_type.eq(tagType))
                .list();
        for(int j = 0; j< tagJSON.length(); j++){
            try {
                PersonHasTags newPht = new PersonHasTags(personID, tagJSON.getLong(j), tagType, mConventionId);
                // A comparison happens only for an existing profile that has stored tags. After
                // the first delete, the remaining incoming tags are added without checks.
                if(!isNew && !alreadyDeleted && oldTagList.size() != 0){
                    boolean contains = false;
                    for(PersonHasTags current : oldTagList){
                        if(current.getTag_id().equals(newPht.getTag_id())){
                            contains = true;
                        }
                    }
                    // At the first incoming tag that was not stored, all stored tags of this type
                    // are removed at once so the full incoming list can replace them. Example:
                    // stored 5,7 and incoming 5,9 delete both stored rows and return 5,9.
                    if(!contains){
                        phtDao
                                .queryBuilder().where(
                                PersonHasTagsDao.Properties.Person_id.eq(personID),
                                PersonHasTagsDao.Properties.Convention_id.eq(mConventionId),
                                PersonHasTagsDao.Properties.Tag_type.eq(tagType)
                        )
                                .buildDelete().executeDeleteWithoutDetachingEntities();
                        alreadyDeleted = true;
                    }
                }
                // A tag entry that is not a number throws before this add, so it is skipped
                // without notice.
                tempInsertList.add(newPht);
            } catch (JSONException e) { }
        }
        // If nothing was deleted while stored tags exist, every incoming tag was already stored,
        // so nothing is returned; e.g. stored 5,7 and incoming 5 return an empty list. This also
        // holds when isNew is true, because that path never deletes.
        if (!alreadyDeleted && oldTagList.size() != 0){
            tempInsertList.clear();
        }
        return tempInsertList;
    }

    private List<PersonHasGroups> insertGroups(String personID, JSONArray groupIds, Boolean isNew){
        List<PersonHasGroups> tempInsertList = new ArrayList<>();
        // For a known person, every group link is removed first and then rebuilt from the incoming
        // list. Only the person id is matched, so links of all conventions go. An empty incoming
        // array therefore just clears the groups.
        if (!isNew){
            PersonHasGroupsDao phgDao = mDaoSession.getPersonHasGroupsDao();
            List<PersonHasGroups> oldPersonGroup = phgDao.queryBuilder().where(PersonHasGroupsDao.Properties.Person_id.eq(personID)).list();
            if(oldPersonGroup != null && !oldPersonGroup.isEmpty()){
                phgDao.queryBuilder().where(PersonHasGroupsDao.Properties.Person_id.eq(personID)).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
        for (int j = 0; j< groupIds.length(); j++){
            try {
                PersonHasGroups newPersonGroup = new PersonHasGroups();
                // Each entry is read through its string form, so numeric and quoted ids both
                // parse.
                newPersonGroup.setGroup_id(Long.valueOf(groupIds.get(j).toString()));
                newPersonGroup.setPerson_id(personID);
                tempInsertList.add(newPersonGroup);
            } catch (JSONException e) { }
        }
        // Null is returned instead of an empty list, and the caller checks for null before adding.
        if(tempInsertList.size() <= 0){
            tempInsertList = null;
        }
        return tempInsertList;
    }

    /**
     * Counts how many of a person's tag ids appear among the signed-in user's search tags,
     * matching by decimal string form. Returns 0 when not logged in, when matchmaking is off or
     * when the user has no search tags. Example: tags [3, 8] and search tags "8","9" give 1;
     * duplicates in either list are each counted.
     */
    public int getMatchmakingCount(JSONArray hasTags) {
        int matchmakingCounter = 0;
        if(SessionController.getInstance().isLoggedIn()
                && mGlobalPreferences.getMatchmakingEnabled()
                && SessionController.getInstance().getLoginData().getProfile().getSearchTags() != null){
            List<String> myTags = SessionController.getInstance().getLoginData().getProfile().getSearchTags();
            for (int j = 0; j< hasTags.length(); j++){
                // Stays empty when the entry is not a number, and empty strings never match below.
                String tagFound = "";
                try {
                    tagFound = String.valueOf(hasTags.getLong(j));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for(String my : myTags){
                    if(!tagFound.isEmpty() && !my.isEmpty()){
                        if(my.equals(tagFound)){
                            matchmakingCounter++;
                        }
                    }
                }
            }
        }
        return matchmakingCounter;
    }

    /**
     * Parses the feed, reconciles every entry with the database and records the feed's "timestamp"
     * for the convention. loggedIn decides whether the email and contact flags are kept. A
     * JSONException anywhere ends the method silently and skips all bulk writes and the timestamp,
     * but deletes already run inside the loop stay in effect.
     */
    public void insertPersons(String json, boolean loggedIn, Long conventionId){
        long start = System.currentTimeMillis();
        mConventionId = conventionId;

        PersonDao personDao = mDaoSession.getPersonDao();
        ConventionProfileDao conventionProfileDao = mDaoSession.getConventionProfileDao();
        PersonHasTagsDao phtDao = mDaoSession.getPersonHasTagsDao();
        PersonHasGroupsDao phgDao = mDaoSession.getPersonHasGroupsDao();

        long deleted = 0;
        boolean needSelfUpdate = false;
        List<Person> insertPersonList = new ArrayList<>();
        List<Person> updatePersonList = new ArrayList<>();
        List<ConventionProfile> insertConventionProfile = new ArrayList<>();
        List<ConventionProfile> deleteConventionProfile = new ArrayList<>();
        List<PersonHasTags> insertPhtList = new ArrayList<>();
        List<PersonHasGroups> insertPhgList = new ArrayList<>();


        try {
            JSONObject temp = new JSONObject(json);
            JSONArray personJSON = temp.getJSONArray("data");

            float personProgress = 0F;
            // Each entry's share of the progress bar. Float sums can end slightly under 100, which
            // the final update covers. An empty array gives Infinity, but then the loop does not
            // run.
            float personProgressStep = (100F / personJSON.length());

            for (int IndexForNewPerson = 0; IndexForNewPerson < personJSON.length(); IndexForNewPerson++) {
                JSONObject dataObject = personJSON.getJSONObject(IndexForNewPerson);
                JSONObject conventionObject = dataObject.getJSONObject("profile");

                // A deleted entry removes the stored person row and their group links right away,
                // outside the batched lists. Its profile and tag rows are not touched here.
                if(dataObject.getString("person_deleted").equals("yes")){
                    if(personDao.load(dataObject.getString("person_id")) != null){
                        personDao.queryBuilder().where(PersonDao.Properties.ID.eq(dataObject.getString("person_id"))).buildDelete().executeDeleteWithoutDetachingEntities();
                        mDaoSession.getPersonHasGroupsDao().queryBuilder()
                                .where(PersonHasGroupsDao.Properties.Person_id.eq(dataObject.getString("person_id")))
                                .buildDelete()
                                .executeDeleteWithoutDetachingEntities();
                        deleted += 1;
                    }
                    // Progress
                    personProgress += personProgressStep;
                    SyncConventionDataFragment.updatePersonDataPress((int) personProgress);
                }else {

                    // Timestamps arrive in seconds and are stored in milliseconds; a missing, JSON
                    // null, empty or literal "null" value becomes null. Without login the email is
                    // stored as an empty string. needSync and favorite start false and are copied
                    // from the stored person when it is updated.
                    Person newPerson = new Person(
                            dataObject.getString("person_id"),
                            dataObject.getString("person_title"),
                            dataObject.optString("person_firstname"),
                            dataObject.optString("person_lastname"),
                            Utils.replaceNameForSorting(dataObject.optString("person_firstname")),
                            Utils.replaceNameForSorting(dataObject.optString("person_lastname")),
                            dataObject.getString("person_photo"),
                            dataObject.getString("person_thumbnail"),
                            loggedIn ? dataObject.getString("person_email") : "",
                            dataObject.getString("person_company"),
                            dataObject.getString("person_position"),
                            dataObject.getString("person_desc"),
                            dataObject.getString("person_city"),
                            dataObject.getString("person_deleted"),
                            false,
                            false,
                            dataObject.has("person_unix_ts")
                                    && !dataObject.isNull("person_unix_ts")
                                    && !dataObject.optString("person_unix_ts").isEmpty()
                                    && !dataObject.optString("person_unix_ts").equals("null") ? (dataObject.getLong("person_unix_ts") * 1000) : null,
                            dataObject.has("setup_complete_unix_ts")
                                    && !dataObject.isNull("setup_complete_unix_ts")
                                    && !dataObject.optString("setup_complete_unix_ts").isEmpty()
                                    && !dataObject.optString("setup_complete_unix_ts").equals("null") ? (dataObject.getLong("setup_complete_unix_ts") * 1000) : null
                    );

                    // The profile key is the convention id followed by the person id as text, e.g.
                    // 12 and "345" give "12345". Without login the chat and email flags are stored
                    // as "0". Rank, score and matchmaking start at 0 and may be filled in below.
                    ConventionProfile newConventionProfile = new ConventionProfile(
                            mConventionId + dataObject.getString("person_id"),
                            loggedIn ? conventionObject.getString("person_chat") : "0",
                            loggedIn ? conventionObject.getString("person_email_flag") : "0",
                            conventionObject.getString("checkin"),
                            conventionObject.has("last_checkin_unix_ts")
                                    && !conventionObject.isNull("last_checkin_unix_ts")
                                    && !conventionObject.optString("last_checkin_unix_ts").isEmpty()
                                    && !conventionObject.optString("last_checkin_unix_ts").equals("null") ? (conventionObject.getLong("last_checkin_unix_ts") * 1000) : null,
                            0,
                            conventionObject.has("setup_complete_unix_ts")
                                    && !conventionObject.isNull("setup_complete_unix_ts")
                                    && !conventionObject.optString("setup_complete_unix_ts").isEmpty()
                                    && !conventionObject.optString("setup_complete_unix_ts").equals("null") ? (conventionObject.getLong("setup_complete_unix_ts") * 1000) : null,
                            conventionObject.has("person_unix_ts")
                                    && !conventionObject.isNull("person_unix_ts")
                                    && !conventionObject.optString("person_unix_ts").isEmpty()
                                    && !conventionObject.optString("person_unix_ts").equals("null") ? (conventionObject.getLong("person_unix_ts") * 1000) : null,
                            conventionObject.optString("exhibitor_id", "null"),
                            0,
                            0,
                            dataObject.getString("person_id"),
                            mConventionId);

                    // The stored versions decide whether each of the two entities is inserted,
                    // updated or replaced.
                    Person oldPerson = personDao.load(newPerson.getID());

                    ConventionProfile oldConventionProfile = conventionProfileDao.load(mConventionId + dataObject.getString("person_id"));


                    if (oldPerson == null) {
                        insertConventionProfile.add(newConventionProfile);
                        insertPersonList.add(newPerson);
                    } else {
                        // compare person field by field
                        boolean similar = true;
                        // The else-if chain stops at the first differing field, and any difference
                        // marks the person for update. Timestamps count as equal when both are
                        // null or both hold the same value.
                        if (!(newPerson.getTitle().equals(oldPerson.getTitle()))) {
                            similar = false;
                        } else if (!(newPerson.getFirstname().equals(oldPerson.getFirstname()))) {
                            similar = false;
                        } else if (!(newPerson.getLastname().equals(oldPerson.getLastname()))) {
                            similar = false;
                        } else if (!(newPerson.getFotoPath().equals(oldPerson.getFotoPath()))) {
                            similar = false;
                        } else if (!(newPerson.getThumbnailPath().equals(oldPerson.getThumbnailPath()))) {
                            similar = false;
                        } else if (!(newPerson.getEmail().equals(oldPerson.getEmail()))) {
                            similar = false;
                        } else if (!(newPerson.getCompany().equals(oldPerson.getCompany()))) {
                            similar = false;
                        } else if (!(newPerson.getCompanyPosition().equals(oldPerson.getCompanyPosition()))) {
                            similar = false;
                        } else if (!(newPerson.getDesc().equals(oldPerson.getDesc()))) {
                            similar = false;
                        } else if (!(newPerson.getCity().equals(oldPerson.getCity()))) {
                            similar = false;
                        } else if (!(newPerson.getDeleted().equals(oldPerson.getDeleted()))) {
                            similar = false;
                        } else if (!((oldPerson.getPersonUnixTS() == null && newPerson.getPersonUnixTS() == null)
                                || (oldPerson.getPersonUnixTS() != null
                                && newPerson.getPersonUnixTS() != null
                                && newPerson.getPersonUnixTS().equals(oldPerson.getPersonUnixTS())))) {
                            similar = false;
                        }
                        else if (!((oldPerson.getSetupCompleteUnixTS() == null && newPerson.getSetupCompleteUnixTS() == null)
                                || (oldPerson.getSetupCompleteUnixTS() != null
                                && newPerson.getSetupCompleteUnixTS() != null
                                && newPerson.getSetupCompleteUnixTS().equals(oldPerson.getSetupCompleteUnixTS())))) {
                            similar = false;
                        }

                        // The local-only flags are carried over so the update does not reset them.
                        if (!similar) {
                            newPerson.setNeedSync(oldPerson.getNeedSync());
                            newPerson.setFavorite(oldPerson.getFavorite());
                            updatePersonList.add(newPerson);
                        }

                        // compare conventionProfile
                        if (oldConventionProfile != null) {
                            boolean similarConv = true;
                            // The profile uses the same comparison over the contact flags,
                            // check-in data, exhibitor id and both timestamps; rank and score are
                            // not compared.
                            if (!(newConventionProfile.getChat_allowed().equals(oldConventionProfile.getChat_allowed()))) {
                                similarConv = false;
                            }else if (!(newConventionProfile.getEmail_allowed().equals(oldConventionProfile.getEmail_allowed()))) {
                                similarConv = false;
                            }else if (!(newConventionProfile.getCheckin().equals(oldConventionProfile.getCheckin()))) {
                                similarConv = false;
                            }else if (!((oldConventionProfile.getCheckinUnixTS() == null && newConventionProfile.getCheckinUnixTS() == null)
                                || (oldConventionProfile.getCheckinUnixTS() != null
                                && newConventionProfile.getCheckinUnixTS() != null
                                && newConventionProfile.getCheckinUnixTS().equals(oldConventionProfile.getCheckinUnixTS())))) {
                                similarConv = false;
                            }else if (!(newConventionProfile.getExhibitor_id().equals(oldConventionProfile.getExhibitor_id()))) {
                                similarConv = false;
                            }else if (!((oldConventionProfile.getPersonUnixTS() == null && newConventionProfile.getPersonUnixTS() == null)
                                || (oldConventionProfile.getPersonUnixTS() != null
                                && newConventionProfile.getPersonUnixTS() != null
                                && newConventionProfile.getPersonUnixTS().equals(oldConventionProfile.getPersonUnixTS())))) {
                                similarConv = false;
                            }else if (!((oldConventionProfile.getSetupCompleteUnixTS() == null && newConventionProfile.getSetupCompleteUnixTS() == null)
                                    || (oldConventionProfile.getSetupCompleteUnixTS() != null
                                    && newConventionProfile.getSetupCompleteUnixTS() != null
                                    && newConventionProfile.getSetupCompleteUnixTS().equals(oldConventionProfile.getSetupCompleteUnixTS())))) {
                                similarConv = false;
                            }

                            // A changed profile is replaced by a delete and an insert with the
                            // same key, keeping the stored rank and score. This relies on the
                            // batched delete running before the batched insert further down.
                            if (!similarConv){

                                newConventionProfile.setRank(oldConventionProfile.getRank());
                                newConventionProfile.setScore(oldConventionProfile.getScore());

                                insertConventionProfile.add(newConventionProfile);
                                deleteConventionProfile.add(oldConventionProfile);

                                // True only for the signed-in user's own entry while a current
                                // convention is set.
                                boolean ownProfileChanged = SessionController.getInstance().isLoggedIn()
                                        && newPerson.getID().equals(SessionController.getInstance().getLoginData().getProfile().getMemberId())
                                        && !mGlobalPreferences.getCurrentConventionString().isEmpty();

                                // A setup request is sent only when the person timestamp on the
                                // user's own profile is strictly newer, and it is posted to the
                                // current activity's UI thread.
                                if(ownProfileChanged
                                        && newConventionProfile.getPersonUnixTS() != null
                                        && oldConventionProfile.getPersonUnixTS() != null
                                        && newConventionProfile.getPersonUnixTS() > oldConventionProfile.getPersonUnixTS()){
                                    Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendSetupRequest();
                                        }
                                    });
                                }
                            }
                        }else{
                            // A known person with no profile for this convention gets a fresh one.
                            insertConventionProfile.add(newConventionProfile);
                        }
                    }


                    List<String> hasTags = new ArrayList<>();
                    List<String> searchTags = new ArrayList<>();
                    if(conventionObject.has("has_tags") && !conventionObject.isNull("has_tags")) {
                        // isNew means there is no stored profile for this convention, in which
                        // case insertTags never deletes.
                        insertPhtList.addAll(insertTags(
                                newPerson.getID(),
                                conventionObject.getJSONArray("has_tags"),
                                "ownTag",
                                oldConventionProfile == null
                        ));
                        for (PersonHasTags tags : insertPhtList) {
                            hasTags.add(String.valueOf(tags.getTag_id()));
                        }

                        //Matchmaking Counter
                        if(insertConventionProfile.size() > 0){
                            newConventionProfile.setMatchmaking(
                                    getMatchmakingCount(conventionObject.getJSONArray("has_tags"))
                            );
                        }
                    }
                    if(conventionObject.has("search_tags") && !conventionObject.isNull("search_tags")) {

                        List<PersonHasTags> helperList = new ArrayList<>();
                        // Search tags go through the same replace-or-keep logic under their own
                        // type, so own tags and search tags never affect each other's rows.
                        helperList.addAll(insertTags(
                                newPerson.getID(),
                                conventionObject.getJSONArray("search_tags"),
                                "searchTag",
                                oldConventionProfile == null
                        ));
                        for(PersonHasTags tags : helperList){
                            searchTags.add(String.valueOf(tags.getTag_id()));
                        }
                        insertPhtList.addAll(helperList);
                    }

                    if(dataObject.has("groups") && !dataObject.isNull("groups")) {
                        // Group links are wiped and rebuilt only for persons already stored; new
                        // persons just receive the incoming links.
                        List<PersonHasGroups> tempPhgList = insertGroups(
                                newPerson.getID(),
                                dataObject.getJSONArray("groups"),
                                oldPerson == null
                        );
                        if(tempPhgList != null){
                            insertPhgList.addAll(tempPhgList);
                        }
                    }
                    // Flags a profile re-sync after the writes when the feed contains the
                    // signed-in user.
                    if (SessionController.getInstance().isLoggedIn()
                            && newPerson.getID().equals(SessionController.getInstance().getLoginData().getProfile().getMemberId())) {
                        needSelfUpdate = true;
                    }

                    personProgress += personProgressStep;
                    SyncConventionDataFragment.updatePersonDataPress((int) personProgress);
                }
            }

            // Queued writes run here, one transaction per call. Profile deletes must come before
            // profile inserts because replaced profiles reuse the same key.
            personDao.insertInTx(insertPersonList);
            personDao.updateInTx(updatePersonList);

            conventionProfileDao.deleteInTx(deleteConventionProfile);
            conventionProfileDao.insertInTx(insertConventionProfile);

            phtDao.insertInTx(insertPhtList);
            phgDao.insertInTx(insertPhgList);

            // The total number of stored persons is used only for the log line.
            long newSize = personDao.loadAll().size();
            // Saves the feed's timestamp for this convention only after all rows are written.
            new PersonQueries().insertOrUpdateTimestampOfPersonListSync(conventionId, temp.getString("timestamp"));

            // Runs after the writes so the sync reads the updated own record; the result is only
            // logged.
            if (needSelfUpdate) {
                InternalUserSync.syncProfileWithDb(new InternalUserSync.InternalUserSyncCb() {
                    @Override
                    public void success() {
                        Log.d(TAG, "syncProfileWithDb success");
                    }

                    @Override
                    public void failed() {
                        Log.e(TAG, "syncProfileWithDb failed");
                    }
                });
            }

            // Progress 100%
            if(personProgress < 100F){
                SyncConventionDataFragment.updatePersonDataPress(100);
            }

            long end = System.currentTimeMillis();
            Log.d(TAG, "InsertPersons ElapsedTime = " + (end-start) + " | Entities: " + newSize + " | Inserted: " + insertPersonList.size() + " | Updated: " + updatePersonList.size() + " | Deleted: " +deleted);

        } catch (JSONException e) {

        }
    }

    /**
     * Sends the signed-in user's profile as a setup request for the current convention. Each time
     * the request reports an interruption, it starts a new one, with no limit on retries.
     * insertPersons calls it on the UI thread.
     */
    private void sendSetupRequest() {
        new SetupRequest(GlobalPreferences.getInstance().getCurrentConventionString(),
                EProfileViewType.convention, null, false, true) {
            @Override
            protected void interrupted() {
                sendSetupRequest();
            }
        }.execute(new Profile[]{SessionController.getInstance().getLoginData().getProfile()});
    }
}
