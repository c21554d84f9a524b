/*
 * Marks the default sessions from a profile response as scheduled in the user's planner. For each
 * default block in the profile, it loads the matching block of the current convention or builds a
 * new one from the response. It collects those blocks and the events of the blocks it found, then
 * calls resetMyPlannerBlocks. Both lists are then written in transactions before the menu counter
 * is refreshed.
 */
package net.caldetra.mea.util;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.model.entity.login.DefaultBlocks;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.fragments.MainMenuFragment;

public class ScheduleHelper {
    private static final String TAG = "ScheduleHelper";

    /**
     * Both DAOs are taken from DatabaseController once, when the class is first loaded, and reused
     * for every call.
     */
    private static BlockDao sBlockDao = DatabaseController.getDaoSession().getBlockDao();
    private static EventDao sEventDao = DatabaseController.getDaoSession().getEventDao();


    public static void addDefaultToMyPlanner(ProfileResponse loginData) {
        if (loginData != null) {
            Event event = null;
            List<DefaultBlocks> defaultBlocks;
            Block currentBlockShort;
            List<Block> updateBlocks;
            List<Event> updateEvents = new ArrayList<>();
            defaultBlocks = new ArrayList<>();
            defaultBlocks.addAll(loginData.getProfile().getBlocks());

            updateBlocks = new ArrayList<>();

            updateEvents = new ArrayList<>();
            // Block, event and day ids from the response are parsed with Long.parseLong, so a
            // non-numeric id throws NumberFormatException and aborts the whole call before
            // anything is written.
            for (DefaultBlocks currentDefaultBlock : defaultBlocks) {
                // check if eventblock exists in Schedule
                currentBlockShort = sBlockDao.queryBuilder().where(BlockDao.Properties.Id.eq(currentDefaultBlock.getBlockId())
                        , BlockDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString())).unique();

                // A block not yet stored is built from the response with the current convention
                // id; its event is not flagged here, unlike in the branch below.
                if (currentBlockShort == null) {
                    //create new blocks
                    currentBlockShort = new Block(Long.parseLong(currentDefaultBlock.getBlockId()),
                            currentDefaultBlock.getBlockStart(),
                            currentDefaultBlock.getBlockEnd(),
                            currentDefaultBlock.getBlockRoom(),
                            true,
                            false,
                            currentDefaultBlock.getBlockParentId(),
                            Long.parseLong(currentDefaultBlock.getEventId()),
                            Long.parseLong(currentDefaultBlock.getDayId()),
                            GlobalPreferences.getInstance().getCurrentConventionLong());
                } else {
                    // set as active - already in schedule
                    currentBlockShort.setInPlaner(true);
                    currentBlockShort.setNeedPlannerSync(false);
                    // set event-related block to "in planner"
                    if (currentBlockShort.getEvent() != null) {
                        event = currentBlockShort.getEvent();
                        event.setIsInPlanner(true);
                    }
                }
                if (currentBlockShort != null) {
                    updateBlocks.add(currentBlockShort);
                }
                if (event != null) {
                    updateEvents.add(event);
                }

            }
            //deactivate all sheduled blocks
            BlockQueries.getInstance().resetMyPlannerBlocks();
            sBlockDao.insertOrReplaceInTx(updateBlocks);
            sEventDao.updateInTx(updateEvents);
            // The menu counter is refreshed only when the main menu already exists.
            if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                MainMenuFragment.getInstance().updateMenuCounter();
            }
        }
    }
}
