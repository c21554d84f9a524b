/*
 * Looks up convention days relative to the device's current date for the convention selected in
 * the inherited preferences. Today's date is formatted with Format.DAY_FORMAT and compared as text
 * with the stored day_date values, by equality for the current day and by >= or > for later days.
 * Errors in the lookups for the current day and for later days are logged and turn into a null day
 * or an empty list; dayExists does not catch them.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.util.Log;

public class DayQueries extends BaseQueries {
    private static final String TAG = "DayQueries";
    private static DayQueries sInstance;

    /**
     * Taken from the inherited session when the singleton is constructed.
     */
    private DayDao mDayDao = mDaoSession.getDayDao();




    public static DayQueries getInstance() {
        if (sInstance == null) {
            sInstance = new DayQueries();
        }
        return sInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private DayQueries() {
    }

    // read on each query: the day changes while the app runs
    private static String today() {
        return Format.DAY_FORMAT.format(new Date());
    }


    public Day getCurrentDay(){
        Day currentDay = null;
        try {
            // limit(1) keeps unique() from failing when several rows share today's date; no match
            // gives null.
            currentDay = mDayDao.queryBuilder().where(DayDao.Properties.Day_date.eq(today()), DayDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString())).limit(1).unique();
        } catch (Exception e){
            Log.e(TAG, "error while select current day from db");
        }
        return currentDay;
    }

    /**
     * Ids of today and every later day of the current convention, from the >= comparison against
     * today's string.
     */
    public List<Long> getCurrentAndFollowingDays() {
        List<Long> result = new ArrayList<>();
        String[] args = new String[]{mGlobalPrefs.getCurrentConventionString(), today()};
        String selCFD = "SELECT " + DayDao.Properties.Id.columnName + " FROM days"
                + " WHERE " + DayDao.Properties.Convention_id.columnName + " =?"
                + " AND " + DayDao.Properties.Day_date.columnName + " >= ? ";
        try {
            Cursor cursor = mDaoSession.getDatabase().rawQuery(selCFD, args);
            // When the cursor is null, the result stays empty.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursor.getLong(0));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e){
            Log.e(TAG, "error while select current and following days from db");
        }
        return result;
    }

    /**
     * Same query as getCurrentAndFollowingDays but with a strict >, so today's day is left out.
     */
    public List<Long> getFollowingDays() {
        List<Long> result = new ArrayList<>();
        String[] args = new String[]{mGlobalPrefs.getCurrentConventionString(), today()};
        String selCFD = "SELECT " + DayDao.Properties.Id.columnName + " FROM days"
                + " WHERE " + DayDao.Properties.Convention_id.columnName + " =?"
                + " AND " + DayDao.Properties.Day_date.columnName + " > ? ";
        try {
            Cursor cursor = mDaoSession.getDatabase().rawQuery(selCFD, args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        result.add(cursor.getLong(0));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e){
            Log.e(TAG, "error while select current and following days from db");
        }
        return result;
    }

    /**
     * True only when a day with this id belongs to the current convention; exceptions from
     * unique() are not caught here.
     */
    public boolean dayExists(long id) {
        return mDayDao.queryBuilder().where(DayDao.Properties.Id.eq(id), DayDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString())).unique() != null;
    }
}
