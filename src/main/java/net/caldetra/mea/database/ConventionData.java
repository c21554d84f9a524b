/*
 * Synchronises the local convention table and the convention-to-person-group links with a JSON
 * array of conventions. insertConventionData parses the raw string and passes the array to
 * insertConventions. That method first reads every entry into entities and sorts them into new
 * rows and changed rows, using checkSimilarity against the stored row. Only then does it write:
 * removed keys are deleted, new rows inserted, all group links replaced and changed rows updated.
 * The outcome is kept in mDataChanged and returned, so callers can tell whether anything was
 * written.
 */
package net.caldetra.mea.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.ConventionDao;
import net.caldetra.mea.model.greenDao.ConventionHasPersonGroups;
import net.caldetra.mea.model.greenDao.ConventionHasPersonGroupsDao;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConventionData extends DatabaseController {

    private ConventionQueries mConventionQueries;
    private static final String TAG = "ConventionData";
    /**
     * Set to false at the start of each insertConventions run and set to true only after writes
     * that inserted, updated or shrank the table; that run returns it.
     */
    private boolean mDataChanged;

    public ConventionData(){
        super();
        // The query helper is fetched once here and reused for the cascading delete of removed
        // conventions.
        mConventionQueries = ConventionQueries.getInstance();
    }

    /**
     * Returns false when the string is not a JSON array or when anything inside the sync throws,
     * because every Exception is swallowed here; the elapsed time is logged either way.
     */
    public boolean insertConventionData(String _conventionsData) {
        boolean res = false;
        long start = System.currentTimeMillis();

        try {
            JSONArray conventions = new JSONArray(_conventionsData);
            res = insertConventions(conventions);
        } catch (Exception e) {}

        long end = System.currentTimeMillis();
        Log.b(TAG, "InsertConventionData ElapsedTime = " + (end - start));
        return res;
    }

    /**
     * Every entry must carry convention_id, a groups array and the name, description, image,
     * language, city, country, visibility, start, end and timezone strings. If one is missing,
     * JSONException ends the sync before any write, because all parsing finishes before the first
     * DAO write, and the method then returns false.
     */
    private boolean insertConventions(JSONArray _conventions){

        long start = System.currentTimeMillis();
        JSONObject dataObject;
        mDataChanged = false;

        ConventionDao conventionDao = mDaoSession.getConventionDao();
        ConventionHasPersonGroupsDao chpgDao = mDaoSession.getConventionHasPersonGroupsDao();
        // Row count before the sync; it is used at the end to derive how many rows disappeared and
        // to gate the relation cleanup.
        long oldSize = conventionDao.count();

        try {
            List<Convention> oldConventionList = conventionDao.loadAll();
            List<Long> oldPkList = new ArrayList<Long>();
            List<Long> newPkList = new ArrayList<Long>();

            for (Convention currentConvention : oldConventionList) {
                oldPkList.add(currentConvention.getId());
            }

            List<Convention> insertList = new ArrayList<Convention>();
            List<ConventionHasPersonGroups> insertChpgList = new ArrayList<ConventionHasPersonGroups>();
            List<Convention> updateList = new ArrayList<Convention>();

            for (int IndexForNewConventions = 0; IndexForNewConventions < _conventions.length(); IndexForNewConventions++) {
                dataObject = _conventions.getJSONObject(IndexForNewConventions);
                Long conventionGroupId = null;
                Long conventionJoinGroup = null;
                // isNull is true both for an absent key and for an explicit JSON null, so either
                // case leaves the id as null instead of throwing.
                if (!dataObject.isNull("group_id")){
                    conventionGroupId = dataObject.getLong("group_id");
                }

                if (!dataObject.isNull("join_group")) {
                    conventionJoinGroup = dataObject.getLong("join_group");
                }

                newPkList.add(dataObject.getLong("convention_id"));

                Convention newConvention = new Convention(dataObject.getLong("convention_id"),
                        dataObject.getString("convention_name"), dataObject.getString("convention_description"),
                        dataObject.getString("convention_feature_image"), dataObject.getString("convention_language"),
                        dataObject.getString("convention_city"), dataObject.getString("convention_country"),
                        conventionJoinGroup, dataObject.getString("convention_visible"),
                        dataObject.getString("convention_start"), dataObject.getString("convention_end"),dataObject.getString("timezone"), conventionGroupId);

                // Each group id becomes one link row. Links for all conventions are collected here
                // and written after the whole link table is cleared, so the links of an unchanged
                // convention are rewritten too.
                JSONArray personGroups = dataObject.getJSONArray("groups");

                for (int IndexForPersonGroups = 0; IndexForPersonGroups < personGroups.length(); IndexForPersonGroups++) {
                    ConventionHasPersonGroups chpg = new ConventionHasPersonGroups(dataObject.getLong("convention_id"), personGroups.getLong(IndexForPersonGroups));
                    insertChpgList.add(chpg);
                }

                // The primary-key lookup decides the path: no stored row means insert, a stored
                // row that differs in any compared field means update, and an identical row is
                // left alone.
                Convention oldConvention = conventionDao.load(newConvention.getId());
                if(oldConvention == null){
                    insertList.add(newConvention);

                } else if(!checkSimilarity(newConvention, oldConvention)){
                    updateList.add(newConvention);
                }
            }

            // get differences from oldPkList and newPkList and delete them

            final Collection<Long> deletedCollection = Utils.getDifferencesListLong(oldPkList, newPkList,"ConventionDao");
            List<Long> deletedList = new ArrayList<Long>(deletedCollection);

            // Removed conventions are deleted by key first. The relation cleanup below runs only
            // when something was removed and the table was not empty before the sync.
            conventionDao.deleteByKeyInTx(deletedCollection);
            // delete all deleted conventions and their relations
            if(deletedList.size() > 0 && oldSize != 0) {
                mConventionQueries.deleteConventionAndAllRelations(deletedList);
            }
            // insert all new conventions
            conventionDao.insertInTx(insertList);

            // replace the person group relations and update the changed conventions
            chpgDao.deleteAll();
            chpgDao.insertInTx(insertChpgList);
            conventionDao.updateInTx(updateList);

            long deleted = 0;
            long newSize = conventionDao.count();

            // Only a net shrink counts as deleted. With 5 rows before, 2 removed and 2 added,
            // newSize is 5 and deleted stays 0, yet mDataChanged is still true because of the two
            // inserts.
            if (oldSize > newSize) {
                deleted = oldSize - newSize;
            }

            long end = System.currentTimeMillis();

            mDataChanged = (insertList.size() != 0 || updateList.size() != 0 || deleted != 0);

            Log.d(TAG, "InsertConventionData ElapsedTime = " + (end - start) + " | Entities: " + newSize + " | Inserted: " + insertList.size() + " | Updated: " + updateList.size() + " | Deleted: " + deleted);
            Log.d(TAG, "ConventionData has changed " + String.valueOf(mDataChanged));
        } catch (JSONException e) {
        }
        // Still false when a JSONException cut the run short, since the flag is raised only after
        // the writes.
        return mDataChanged;
    }

    /**
     * Two conventions count as equal only when the id check holds and every compared field
     * matches. A field matches when both values are null, or both are non-null and equal; a null
     * on one side only is a difference. Person group links are not compared, because they are
     * rewritten on every sync anyway.
     */
    private boolean checkSimilarity(Convention newConvention, Convention oldConvention){
        boolean ret = newConvention.getId() == oldConvention.getId();

        boolean bName = (newConvention.getName() == null && oldConvention.getName() == null)
                || (newConvention.getName() != null && oldConvention.getName() != null && newConvention.getName().equals(oldConvention.getName()));

        boolean bDesc = (newConvention.getDescription() == null && oldConvention.getDescription() == null)
                || (newConvention.getDescription() != null && oldConvention.getDescription() != null && newConvention.getDescription().equals(oldConvention.getDescription()));

        boolean bImg = (newConvention.getFeature_image() == null && oldConvention.getFeature_image() == null)
                || (newConvention.getFeature_image() != null && oldConvention.getFeature_image() != null && newConvention.getFeature_image().equals(oldConvention.getFeature_image()));

        boolean bLang = (newConvention.getLanguage() == null && oldConvention.getLanguage() == null)
                || (newConvention.getLanguage() != null && oldConvention.getLanguage() != null && newConvention.getLanguage().equals(oldConvention.getLanguage()));

        boolean bCity = (newConvention.getCity() == null && oldConvention.getCity() == null)
                || (newConvention.getCity() != null && oldConvention.getCity() != null && newConvention.getCity().equals(oldConvention.getCity()));

        boolean bCountry = (newConvention.getCountry() == null && oldConvention.getCountry() == null)
                || (newConvention.getCountry() != null && oldConvention.getCountry() != null && newConvention.getCountry().equals(oldConvention.getCountry()));

        boolean bVisibility = (newConvention.getVisibile() == null && oldConvention.getVisibile() == null)
                || (newConvention.getVisibile() != null && oldConvention.getVisibile() != null && newConvention.getVisibile().equals(oldConvention.getVisibile()));

        boolean bStart= (newConvention.getStart() == null && oldConvention.getStart() == null)
                || (newConvention.getStart() != null && oldConvention.getStart() != null && newConvention.getStart().equals(oldConvention.getStart()));

        boolean bEnd = (newConvention.getEnd() == null && oldConvention.getEnd() == null)
                || (newConvention.getEnd() != null && oldConvention.getEnd() != null && newConvention.getEnd().equals(oldConvention.getEnd()));

        boolean bUserGroup = (newConvention.getUserGroup_id() == null && oldConvention.getUserGroup_id() == null)
                || (newConvention.getUserGroup_id() != null && oldConvention.getUserGroup_id() != null && newConvention.getUserGroup_id().equals(oldConvention.getUserGroup_id()));

        boolean bJoinGroup = (newConvention.getJoin_group() == null && oldConvention.getJoin_group() == null)
                || (newConvention.getJoin_group() != null && oldConvention.getJoin_group() != null && newConvention.getJoin_group().equals(oldConvention.getJoin_group()));

        boolean bTimezone = (newConvention.getTimezone() == null && oldConvention.getTimezone() == null)
                || (newConvention.getTimezone() != null && oldConvention.getTimezone() != null && newConvention.getTimezone().equals(oldConvention.getTimezone()));
        return ret && bName && bCity && bCountry && bDesc && bEnd && bStart && bUserGroup && bImg && bJoinGroup && bLang && bVisibility && bTimezone;
    }


}
