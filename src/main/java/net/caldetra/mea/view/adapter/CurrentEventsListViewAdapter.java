/*
 * Lists the blocks of the current convention that are running right now. refreshDataFromDB looks
 * up today's Day row for the convention stored in GlobalPreferences and keeps each block whose
 * start-to-end window contains the current time. Each kept block is wrapped, with its planner
 * flag, into an EventData, and the list is then sorted by start time. The constructor fills the
 * fields inherited from EventListAdapterBase and loads the data once.
 */
package net.caldetra.mea.view.adapter;

import android.support.v4.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.EventStartTimeComparator;

public class CurrentEventsListViewAdapter extends EventListAdapterBase {

    public CurrentEventsListViewAdapter(int layResId, FragmentManager fManager) {
        mEventDataList = new ArrayList<EventData>();
        mLayoutResourceId = layResId;
        mFragmentManager = fManager;
        refreshDataFromDB();
    }

    /*
     * Reloads today's blocks of the current convention that are running right now.
     */
    public void refreshDataFromDB() {
        mEventDataList.clear();
        // The date string must be in the same format as the stored Day_date for the lookup to
        // match.
        String todayAsString = Format.DAY_FORMAT.format(new Date());
        String nowAsString = Format.createSimpleDateFormat("HH:mm:ss").format(new Date());

        DaoSession session = DatabaseController.getDaoSession();
        Day currentDay = session.getDayDao().queryBuilder()
                .where(DayDao.Properties.Day_date.eq(todayAsString), DayDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                .unique();

        if (currentDay != null) {
            // Resetting clears the cached block list, so getBlockList reloads the blocks from the
            // database.
            currentDay.resetBlockList();
            List<Block> blockList = currentDay.getBlockList();
            for (Block block:blockList) {
                boolean isInTime = false;
                try {
                    // The block times and the current time are parsed with the same time-only
                    // pattern, so only time of day is compared.
                    SimpleDateFormat sdf = Format.createSimpleDateFormat("HH:mm:ss");
                    Date startTime = sdf.parse(block.getStart());
                    Date actualTime = sdf.parse(nowAsString);

                    String endTimeString = block.getEnd();
                    Date endTime;
                    // A block with no end time is treated as running until the end of the day.
                    if(!Utils.hasContent(endTimeString)) {
                        endTime = sdf.parse("24:00:00");
                    } else {
                        endTime = sdf.parse(endTimeString);
                    }

                    // Both comparisons are strict. Example: a block from 10:00:00 to 11:00:00 is
                    // included at 10:30:00 but excluded at exactly 10:00:00.
                    if (startTime.before(actualTime) && endTime.after(actualTime)) {
                        isInTime = true;
                    } else {
                        isInTime = false;
                    }
                } catch (Exception e) {
                }

                // If any time failed to parse, isInTime is still false and the block is skipped.
                if (isInTime) {
                    Event eventFromBlock = block.getEvent();
                    boolean isInPlaner = UserDataHelper.isInPlaner(block);
                    mEventDataList.add(new EventData(currentDay, block, eventFromBlock, isInPlaner));
                }
            }

            Collections.sort(mEventDataList, new EventStartTimeComparator());
        }

        // This is also called when no Day row exists, so the list then shows as empty.
        notifyDataSetChanged();
    }

}
