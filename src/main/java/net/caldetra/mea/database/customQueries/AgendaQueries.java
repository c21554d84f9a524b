/*
 * Searches the current convention's agenda for events whose name contains a filter text and that
 * the current user may see. It returns them as EventData sorted by start time. One SQL statement
 * joins blocks to their event, their day and their optional user-group links. The user's groups
 * from BaseQueries become bound arguments in the query's IN list. Each matching row's ids are then
 * loaded into full entities through the DAO session.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.util.comparators.EventStartTimeComparator;

public class AgendaQueries extends BaseQueries{

    private static final String TAG = AgendaQueries.class.getSimpleName();
    /**
     * Lazily created on the first getInstance call and then returned to every later caller.
     */
    private static AgendaQueries sInstance;


    public static AgendaQueries getInstance() {
        if (sInstance == null) {
            sInstance = new AgendaQueries();
        }
        return sInstance;
    }

    /**
     * Returns null rather than an empty list when the filter is null or empty, so callers must
     * check for null.
     */
    public List<EventData> getFilteredEventList(String filterQuery){
        if (filterQuery != null && !filterQuery.isEmpty()) {
            List<EventData> result = new ArrayList<>();

            // The WHERE clause needs the convention id twice and the LIKE pattern, in that order,
            // before the group placeholders, which is why the argument array starts with those
            // three values.
            String queryBase =
                    "SELECT DISTINCT * FROM " +
                            "blocks" + " JOIN " + "events" + " ON " +
                            "blocks" + "." + BlockDao.Properties.Event_id.columnName +
                            " = " + "events" + "." + EventDao.Properties.Id.columnName +
                            " JOIN " + "days" + " ON " +
                            "blocks" + "." + BlockDao.Properties.Day_id.columnName +
                            " = " + "days" + "." + DayDao.Properties.Id.columnName +
                            " LEFT OUTER JOIN " + "Block_have_UserGroup" + " ON " +
                            "blocks" + "." + BlockDao.Properties.Id.columnName +
                            " = " + "Block_have_UserGroup" + "." + BlockHaveUserGroupDao.Properties.Block_id.columnName +
                            " WHERE " +
                            "blocks" + "." + BlockDao.Properties.Convention_id.columnName + " =? AND " +
                            "events" + "." + EventDao.Properties.Convention_id.columnName + " =? AND " +
                            "events" + "." + EventDao.Properties.Name.columnName + " Like ? AND " +
                            "( " + "Block_have_UserGroup" + "." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (";

            // get user groups as selection args
            List<String> userGroups = new ArrayList<>();
            String[] usergroupArrayString;

            if (SessionController.getInstance().isLoggedIn()) {
                // Copies the group strings because getUserGroupsString returns its shared list,
                // which its next call clears and refills.
                userGroups.addAll(getUserGroupsString());

                // convention ids and the "LIKE" pattern come first, the user groups follow
                usergroupArrayString = new String[3 + userGroups.size()];
                usergroupArrayString[0] = mGlobalPrefs.getCurrentConventionString();
                usergroupArrayString[1] = mGlobalPrefs.getCurrentConventionString();
                // Wrapping the filter in % signs matches it anywhere in the event name; for
                // example "dra" becomes "%dra%" and matches "Dragon Talk".
                usergroupArrayString[2] = "%" + filterQuery + "%";

                int j = 3;
                for (String s : userGroups) {
                    usergroupArrayString[j] = s;
                    j++;
                }
            } else {
                usergroupArrayString = new String[4];
                usergroupArrayString[0] = mGlobalPrefs.getCurrentConventionString();
                usergroupArrayString[1] = mGlobalPrefs.getCurrentConventionString();
                usergroupArrayString[2] = "%" + filterQuery + "%";
                usergroupArrayString[3] = "-1";

            }


            // check user groups argument of query
            String query;
            if (SessionController.getInstance().isLoggedIn()) {
                String appendUserGroups = "";
                // Emits one placeholder per group argument after the first three; with groups "3"
                // and "5" the array has length 5 and the loop yields "?,?,".
                for (int i = 3; i < usergroupArrayString.length; i++) {
                    appendUserGroups += "?,";
                }

                if (appendUserGroups.endsWith(",")) {
                    // Trims the trailing comma so the IN list is valid SQL, turning "?,?," into
                    // "?,?".
                    appendUserGroups = appendUserGroups.substring(0, appendUserGroups.length() - 1);
                }

                // Blocks with no group link come out of the LEFT OUTER JOIN with a NULL group id
                // and so match as well. GROUP BY on the block id collapses the duplicate rows that
                // a block linked to several groups would produce.
                query = queryBase + appendUserGroups + ") OR " +
                        "Block_have_UserGroup" + "." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL ) " +
                        "GROUP BY " + "blocks" + "." + BlockDao.Properties.Id.columnName;

            } else {
                query = queryBase + "?,?,?,?) OR " +
                        "Block_have_UserGroup" + "." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL ) " +
                        "GROUP BY " + "blocks" + "." + BlockDao.Properties.Id.columnName;
            }

            Cursor c = null;
            try {
                // Arguments bind to the ? placeholders strictly by position, so the array order
                // must follow the order of placeholders in the query text.
                c = mDaoSession.getDatabase().rawQuery(query, usergroupArrayString);

                if (c.moveToFirst()) {
                    do {
                        // Columns are read by position from SELECT *, whose column order follows
                        // the joined tables (blocks first, then events, then days). Adding or
                        // removing a column in any of these tables shifts the indices.
                        EventData data = new EventData(
                                mDaoSession.getDayDao().load(c.getLong(8)),
                                mDaoSession.getBlockDao().loadDeep(c.getLong(0)),
                                mDaoSession.getEventDao().loadDeep(c.getLong(7)),
                                Boolean.valueOf(c.getString(4)));
                        result.add(data);
                    } while (c.moveToNext());
                }

            } catch (Exception e) {
            } finally {
                if (c != null) {
                    // Closing in finally releases the cursor even when reading a row throws.
                    c.close();
                }
            }

            // Sorting happens in memory because the query has no ORDER BY and GROUP BY gives no
            // start-time order.
            Collections.sort(result, new EventStartTimeComparator());
            return result;
        } else {
            return null;
        }
    }




}
