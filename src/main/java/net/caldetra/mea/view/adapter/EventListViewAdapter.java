/*
 * Fills the base adapter's list with one day's blocks in one category, each wrapped in EventData
 * with its planner state and sorted by start time. displayDayAndTrack does not call
 * notifyDataSetChanged itself.
 */
package net.caldetra.mea.view.adapter;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.interfaces.IOnResume;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.comparators.EventStartTimeComparator;

public class EventListViewAdapter extends EventListAdapterBase {
    private static final String TAG = "EventListViewAdapter";

    /**
     * The list starts empty, so getCount and getListSize return 0 before any data is loaded.
     */
    public EventListViewAdapter(int layResId, FragmentManager fManager) {
        mEventDataList = new ArrayList<>();
        mLayoutResourceId = layResId;
        mFragmentManager = fManager;
    }

    @Override
    public void setOnResumeNotifier(IOnResume onResumeNotifier) {
        super.setOnResumeNotifier(onResumeNotifier);
    }

    public void displayDayAndTrack(Day currentDay, BlockCategory blockCategory) {
        // Cleared first, so a null day or category leaves the list empty and only logs.
        mEventDataList.clear();

        if (currentDay != null && blockCategory != null) {
            List<Block> listOfBlocks = BlockQueries.getInstance().getBlocksByDayIdAndCategoryId(currentDay.getId(), blockCategory.getId());

            for (Block current : listOfBlocks) {
                // Planner state comes from UserDataHelper for each block; getView may still set it
                // to true from the block and event flags.
                boolean isInPlaner = UserDataHelper.isInPlaner(current);
                EventData evData = new EventData(currentDay, current, current.getEvent(), isInPlaner);
                mEventDataList.add(evData);
            }

            // Sorted by EventStartTimeComparator so rows appear in start-time order.
            if (mEventDataList.size() != 0) {
                Collections.sort(mEventDataList, new EventStartTimeComparator());
            }
        } else {
            Log.d(TAG, "*** No events to display ***");
        }
    }

    public int getListSize() {
        return mEventDataList.size();
    }
}
