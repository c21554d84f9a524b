/*
 * Counts the entries of the user's planner for the current convention: schedule blocks flagged
 * InPlaner plus every custom event of that convention. The two DAOs are static fields, set when
 * getInstance first builds the single instance.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.settings.GlobalPreferences;

public class MyPlanerQueries extends BaseQueries {

    private static final String TAG = "MyPlanerQueries";
    private static MyPlanerQueries sInstance;
    private static BlockDao sBlockDao;
    private static CustomEventDao sCustomEventDao;


    public static MyPlanerQueries getInstance() {
        if (sInstance == null) {
            sInstance = new MyPlanerQueries();
        }
        return sInstance;
    }

    private MyPlanerQueries() {
        sCustomEventDao = DatabaseController.getDaoSession().getCustomEventDao();
        sBlockDao = DatabaseController.getDaoSession().getBlockDao();
    }

    public int getMyPlanerCount() {
        // Each count is a long narrowed to int; for example, 3 flagged blocks and 2 custom events
        // give 5.
        int scheduleEntryCount = (int) sBlockDao.queryBuilder().where(BlockDao.Properties.InPlaner.eq((true)),
                BlockDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())).count();
        int customScheduleEntries = (int) sCustomEventDao.queryBuilder().where(CustomEventDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())).count();
        return scheduleEntryCount + customScheduleEntries;
    }
}
