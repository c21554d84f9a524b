/*
 * Builds the event list for one day of the user's schedule: blocks flagged InPlaner for that day
 * and the current convention, plus custom events on that day's date, sorted by start time. A day
 * with id CUSTOM_DAY_ID shows only custom events. Custom events are wrapped in synthetic Event and
 * Block objects so the base adapter can show them like regular events.
 */
package net.caldetra.mea.view.adapter;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.DayQueries;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.comparators.EventStartTimeComparator;
import net.caldetra.mea.view.fragments.EventDetailsFragment;

public class MyScheduleListViewAdapter extends EventListAdapterBase {

    /**
     * Day id that selects custom events only, with no planner blocks.
     */
    public static final long CUSTOM_DAY_ID = -1;

    private GlobalPreferences mGlobalPreferences;

    public MyScheduleListViewAdapter(int layResId, FragmentManager fManager){
        mEventDataList = new ArrayList<EventData>();
        mLayoutResourceId = layResId;
        mFragmentManager = fManager;
        mGlobalPreferences = GlobalPreferences.getInstance();
    }

    public void displayMyScheduleOnDay(Day day){
        // Cleared first, so a null day leaves the list empty.
        mEventDataList.clear();

        if (day != null) {
            if (day.getId() == CUSTOM_DAY_ID) {
                addCustomEvents(day);
                Collections.sort(mEventDataList, new EventStartTimeComparator());
            } else {

                if (DayQueries.getInstance().dayExists(day.getId())) {
                    // The day is refreshed from the database only when its row still exists.
                    day.refresh();
                }

                DaoSession daoSession = DatabaseController.getDaoSession();

                // All three conditions must hold: flagged in the planner, on this day and in the
                // current convention.
                List<Block> blockList = daoSession.getBlockDao().queryBuilder().where(BlockDao.Properties.InPlaner.eq(true), BlockDao.Properties.Day_id.eq(day.getId()), BlockDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())).list();

                for (Block currentBlock : blockList) {
                    mEventDataList.add(new EventData(currentBlock.getDay(), currentBlock, currentBlock.getEvent(), false));
                }

                addCustomEvents(day);
                Collections.sort(mEventDataList, new EventStartTimeComparator());
            }
        }
    }

    @Override
    protected void setComingFromListAttribute(EventDetailsFragment eventDetailFragment) {
        // Marks detail screens opened from this list as coming from the schedule.
        eventDetailFragment.setComingFromMySchedule();
    }

    /**
     * Shared by both branches of displayMyScheduleOnDay; it only appends, and sorting is left to
     * the caller.
     */
    private void addCustomEvents(Day day){
        List<CustomEvent> eventList = DatabaseController.getDaoSession().getCustomEventDao().queryBuilder().where(CustomEventDao.Properties.Date.eq(day.getDay_date()),
                CustomEventDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())).list();
        for (CustomEvent event : eventList){
            Event e = new Event();
            // The custom event's own id becomes the synthetic Event's id, and the event is marked
            // as having details.
            e.setId(event.getId());
            e.setName(event.getTitle());
            e.setHasDetail("1");

            EventData eventData = new EventData();
            eventData.mStartTime = event.getStart();
            eventData.mEndTime = event.getEnd();
            eventData.mEvent = e;
            eventData.mDay = day;
            // Custom events carry no room, so an empty string is used.
            eventData.mRoom = "";
            Block b = new Block();
            // Seconds are appended to the stored time: a start of "09:30" becomes "09:30:00" in
            // the block.
            b.setStart(event.getStart() + ":00");
            b.setEnd(event.getEnd() + ":00");
            eventData.mBlock = b;
            // Marks the entry as a custom event rather than a planner block.
            eventData.mIsCustomEvent = true;

            mEventDataList.add(eventData);

        }
    }

}
