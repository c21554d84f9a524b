/*
 * Builds the leaderboard for the current convention with one raw SQL query that returns only
 * profile ids, then loads each ConventionProfile through its DAO. The result list keeps the
 * cursor's order and is empty when no profile qualifies.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.PersonDao;

public class GamificationQueries extends BaseQueries {

    private static GamificationQueries sIntance;
    private static String TAG = "GamificationQueries";

    public static GamificationQueries getInstance(){
        if (sIntance == null){
            sIntance = new GamificationQueries();
        }
        return sIntance;
    }

    /**
     * Get Leaderboard, gets all convention profiles with a rank > 0
     * ordered by rank and lastname and firstname.
     */
    public List<ConventionProfile> getLeaderboard(){
        List<ConventionProfile> cursorlist = new ArrayList<>();

        // The LEFT JOIN to person only supplies the name columns used for tie-breaking, so a
        // profile whose person row is missing is still kept; DISTINCT stops a profile from being
        // listed twice when the join matches more than one person row.
        String SELECT_LEADERBOARD =
                "SELECT DISTINCT convention_profile." + ConventionProfileDao.Properties.Id.columnName +
                        " FROM convention_profile" +
                        " LEFT JOIN person" +
                        " ON convention_profile." + ConventionProfileDao.Properties.Person_id.columnName + " = " +
                        "person." + PersonDao.Properties.ID.columnName +
                        " WHERE convention_profile." + ConventionProfileDao.Properties.Rank.columnName + " >?" +
                        " AND convention_profile." + ConventionProfileDao.Properties.Convention_id.columnName +" =? " +
                        " ORDER BY convention_profile." + ConventionProfileDao.Properties.Rank.columnName +" ASC," +
                        " person." + PersonDao.Properties.ComperatorLastname.columnName +
                        " ASC, person." + PersonDao.Properties.ComperatorFirstname.columnName + " ASC";

        // Binds "0" as the rank threshold and then the current convention id, in the same order as
        // the two placeholders.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(SELECT_LEADERBOARD, new String[]{"0", mGlobalPrefs.getCurrentConventionString()});

        if(cursor != null && cursor.moveToFirst()){
            do{
                // Loads the full entity by the id string in column 0. For example, profiles with
                // ranks 1, 1 and 2 come out with the two rank-1 profiles ordered by last name,
                // then first name.
                ConventionProfile item = mDaoSession.getConventionProfileDao().load(cursor.getString(0));
                cursorlist.add(item);
            }while (cursor.moveToNext());
        }

        // Closes the cursor once iteration is done, including when the result was empty.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return cursorlist;
    }
}
