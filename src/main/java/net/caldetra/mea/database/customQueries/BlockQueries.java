/*
 * Loads schedule blocks for the convention named in the global preferences, using raw SQL that
 * selects distinct block ids and then loading each full Block through greenDAO's queryDeep. The
 * list finders share a user-group filter: a block passes when one of its Block_have_UserGroup rows
 * is in the list from getUserGroupsForQueries, or when it has no such row at all.
 * getBlocksForDashboard picks one of these finders by tile type, sorts the result with
 * BlockOrderComparator and then filters it by time of day against the current and following days.
 * The planner methods read and write the InPlaner and NeedPlannerSync columns, and updateMyPlanner
 * clears them for the convention before marking the given ids.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakersDao;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

public class BlockQueries extends BaseQueries{

    /**
     * Log tag for the error messages written by the finders and the dashboard filter.
     */
    private static final String TAG = "BlockQueries";
    /**
     * Shared instance, created on the first getInstance call and returned on every later call.
     */
    private static BlockQueries sInstance;
    /**
     * DAO used by every finder for the second, deep load of each block id that the raw query
     * returns.
     */
    private BlockDao mBlockDao;

    /**
     * Private, so instances come only from getInstance; mDaoSession from BaseQueries must already
     * be non-null here, because it is dereferenced at once.
     */
    private BlockQueries(){
        mBlockDao = mDaoSession.getBlockDao();
    }

    public static BlockQueries getInstance(){
        if( sInstance == null ) {
            sInstance = new BlockQueries();
        }
        return sInstance;
    }

    /**
     * Finds blocks of one day and one category that have no parent. The category conditions sit in
     * WHERE, so a block without a matching Block_have_BlockCategory row never passes, even though
     * the join is a LEFT JOIN.
     */
    public List<Block> getBlocksByDayIdAndCategoryId(long dayId, long catId){
        ArrayList<Block> result = new ArrayList<>();

        // Values bind to the ? marks in order: convention, parent text "null", day id, category
        // convention, category id. The user-group IN list is spliced into the SQL text, so it
        // takes no entry here.
        String[] args = new String[]{
                mGlobalPrefs.getCurrentConventionString(),
                "null",
                String.valueOf(dayId),
                mGlobalPrefs.getCurrentConventionString(),
                String.valueOf( catId)
        };

        // DISTINCT is needed because the link-table joins can yield several rows per block; a
        // block linked to groups 2 and 5, both in the list, would come back twice without it.
        String select = "SELECT DISTINCT blocks." + BlockDao.Properties.Id.columnName
                + " FROM blocks"
                + " LEFT JOIN Block_have_BlockCategory ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.Block_id.columnName
                + " INNER JOIN days ON blocks." + BlockDao.Properties.Day_id.columnName + " = days." + DayDao.Properties.Id.columnName
                + " LEFT JOIN Block_have_UserGroup ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName
                + " WHERE blocks." + BlockDao.Properties.Convention_id.columnName + " =?"
                + " AND (blocks." + BlockDao.Properties.Parent_id.columnName + " IS NULL" +
                " OR blocks." + BlockDao.Properties.Parent_id.columnName + " =? )"
                + " AND days." + DayDao.Properties.Id.columnName + " =?"
                + " AND Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.Convention_id.columnName + " =?"
                + " AND Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName + " =?"
                + " AND (Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries();
        // Closes the IN list and adds the IS NULL branch, so a block that has no user-group link
        // at all still passes the filter.
        select += ") OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )";

        try {

            // Column 0 of each row is a block id; the rest of the block is loaded below.
            Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);

            if(cursor.moveToFirst()) {
                do {
                    // queryDeep loads the block together with its related rows, with T as the
                    // alias of the blocks table. If no row matches, get(0) throws and the catch
                    // ends the loop.
                    Block block = mBlockDao.queryDeep("WHERE T." +
                            BlockDao.Properties.Convention_id.columnName +
                            " =? AND T." + BlockDao.Properties.Id.columnName +
                            " =?",
                            mGlobalPrefs.getCurrentConventionString(),
                            String.valueOf(cursor.getLong(0))).get(0);
                    result.add(block);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // Any exception stops the read, and the blocks gathered so far are still returned;
            // callers get a possibly partial list, never null.
            Log.e(TAG, "error while selecting blocks by day-id and category-id");
        }

        return result;
    }

    /**
     * Finds blocks whose event has a speaker link for speakerId in this convention. The speaker
     * conditions are in WHERE, so blocks without an event or without that link are dropped despite
     * the LEFT JOINs.
     */
    public List<Block> getBlocksForSpeaker(String speakerId){
        ArrayList<Block> result = new ArrayList<>();

        // Order matches the ? marks: block convention, speaker id, then the convention of the
        // speaker link.
        String[] args = new String[]{
                mGlobalPrefs.getCurrentConventionString(),
                speakerId,
                mGlobalPrefs.getCurrentConventionString()
        };

        String select = "SELECT DISTINCT blocks." + BlockDao.Properties.Id.columnName
                + " FROM blocks"
                + " LEFT JOIN events ON blocks." + BlockDao.Properties.Event_id.columnName + " = events." + EventDao.Properties.Id.columnName
                + " LEFT JOIN Block_have_UserGroup ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName
                + " LEFT JOIN events_have_speakers ON events." + EventDao.Properties.Id.columnName + " = events_have_speakers." + EventsHaveSpeakersDao.Properties.Event_id.columnName
                + " WHERE blocks." + BlockDao.Properties.Convention_id.columnName + " =?"
                + " AND events_have_speakers." + EventsHaveSpeakersDao.Properties.Speaker_id.columnName + " =?"
                + " AND events_have_speakers." + EventsHaveSpeakersDao.Properties.Convention_id.columnName + " =?"
                + " AND (Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries();
        select += ") OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )";

        try {
            Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);

            if(cursor.moveToFirst()) {
                do {
                    Block block = mBlockDao.queryDeep("WHERE T." +
                            BlockDao.Properties.Convention_id.columnName +
                            " =? AND T." + BlockDao.Properties.Id.columnName +
                            " =?",
                            mGlobalPrefs.getCurrentConventionString(),
                            String.valueOf(cursor.getLong(0))).get(0);
                    result.add(block);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e(TAG, "error while selecting blocks by speaker id");
        }

        return result;
    }

    /**
     * Returns blocks for a dashboard tile: type chooses the source list and rule chooses the time
     * filter. The current type forces rule "current" and the block type forces
     * "current+following"; other types use the caller's rule, so rule must then be non-null, since
     * a switch on a null String throws. An unknown rule returns the sorted list unfiltered.
     */
    public List<Block> getBlocksForDashboard(eScheduleTileType type, String rule, long blockId, long categoryId){
        DayQueries dayQueries = DayQueries.getInstance();
        List<Block> resultList = new ArrayList<>();
        List<Block> blocks = new ArrayList<>();
        // Now and each block's start and end are parsed with the same "HH:mm:ss" pattern, so all
        // of them land on the same base date and only the time of day is compared.
        SimpleDateFormat dateFormatter = Format.createSimpleDateFormat("HH:mm:ss");
        // Current time as text, for example "14:30:00", parsed again in each loop so that it
        // matches the block times.
        String time = Format.createSimpleDateFormat("HH:mm:ss").format(new Date());

        switch(type){

            case current:
                blocks.addAll(getCurrentBlocks());
                rule = "current";
                break;

            case myPlaner:
                blocks.addAll(getMyPlaner());
                break;

            case block:
                // getBlockById may return null, so this list can hold one null entry; the filter
                // loops log it and skip it.
                blocks.add(getBlockById(blockId));
                break;

            case category:
                blocks.addAll(getBlocksByCategoryId(categoryId));
                break;

            // An unknown type leaves the list empty, so every rule then returns an empty list.
            default:
                Log.e(TAG, "Dashboard: no type specified");
                break;
        }


        // Sorting first matters for "next", which keeps only the earliest start, and for
        // "current+following", which stops at the first match for a block tile.
        Collections.sort(blocks, new BlockOrderComparator());
        // May be null; the same-day checks then all fail, and only the following-days check can
        // still accept a block.
        Day currentDay = DayQueries.getInstance().getCurrentDay();

        if (type == eScheduleTileType.block){
            rule = "current+following";
        }

        Date endTime;
        Date startTime;

        switch (rule) {
            case "current":
                for (Block current : blocks) {
                    try {
                        if (current != null) {

                            String end = current.getEnd();
                            // A block without an end time is given "24:00:00" as its end, meaning
                            // end of day.
                            if (!Utils.hasContent(end)) {
                                endTime = dateFormatter.parse("24:00:00");
                            } else {
                                endTime = dateFormatter.parse(end);
                            }

                            startTime = dateFormatter.parse(current.getStart());
                            Date actualTime = dateFormatter.parse(time);

                            // Both bounds are strict: with start 10:00:00, a current time of
                            // 10:00:00 is not accepted but 10:00:01 is; the block must also belong
                            // to the current day.
                            if (actualTime.after(startTime) && actualTime.before(endTime) && (currentDay != null && current.getDay().getId() == currentDay.getId())) {
                                resultList.add(current);
                            }

                        } else {
                            Log.e(TAG, "current block is null");
                        }
                    } catch (Exception pe) {
                        // A parse failure or a null day on one block drops only that block; the
                        // loop goes on with the rest.
                        continue;
                    }
                }
                return resultList;

            // Keeps today's blocks that have not ended yet, whether or not they have started, plus
            // every block whose day id is in getFollowingDays.
            case "current+following":
                Date actualTime;
                for (Block current : blocks) {
                    try {
                        if (current != null) {

                            String end = current.getEnd();
                            if (!Utils.hasContent(end)) {
                                endTime = dateFormatter.parse("24:00:00");
                            } else {
                                endTime = dateFormatter.parse(end);
                            }

                            actualTime = dateFormatter.parse(time);

                            // Today's block ending 12:00:00 is kept at 11:59:59 and dropped at
                            // 12:00:00; a block on any following day is kept whatever its time.
                            if (((currentDay != null && current.getDay().getId() == currentDay.getId() && actualTime.before(endTime)) || dayQueries.getFollowingDays().contains(current.getDay_id()))) {
                                resultList.add(current);
                                if (type == eScheduleTileType.block){
                                    // For a single-block tile, only the first match is needed, so
                                    // the loop stops there.
                                    break;
                                }
                            }
                        } else {
                            Log.e(TAG, "current block is null");
                        }

                    } catch (Exception pe) {
                        continue;
                    }
                }
                return resultList;

            // Keeps the blocks that start next: today's blocks not yet started and blocks on
            // following days, but only those with the same start time as the first one accepted.
            case "next":
                Date lastStartTime = null;
                for (Block current : blocks) {
                    try {
                        if (current != null) {
                            startTime = dateFormatter.parse(current.getStart());
                            actualTime = dateFormatter.parse(time);
                            if ((currentDay != null && currentDay.getId() == current.getDay().getId() && actualTime.before(startTime)) || dayQueries.getFollowingDays().contains(current.getDay().getId())) {
                                // Sorted matches starting at 15:00, 15:00 and 16:00 give the first
                                // two; the 16:00 block differs from lastStartTime. Only the time
                                // of day is compared, so a following-day block with the same start
                                // time is kept too.
                                if (resultList.isEmpty() || lastStartTime == null || startTime.equals(lastStartTime)) {
                                    lastStartTime = dateFormatter.parse(current.getStart());
                                    resultList.add(current);
                                }
                            }
                        } else {
                            Log.e(TAG, "current block is null");
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
                return resultList;

            // An unrecognised rule logs an error and returns the whole sorted list without any
            // time filter.
            default:
                Log.e(TAG, "default");
                return blocks;
        }


    }


    /**
     * Finds the blocks of one category on days dated today or later. Today is formatted with
     * Format.DAY_FORMAT and compared as ">=" against days.Day_date, so earlier days drop out. Any
     * exception returns what was read so far, without logging.
     */
    public List<Block> getBlocksByCategoryId(long categoryId){
        List<Block> result = new ArrayList<>();

        // Order matches the ? marks: block convention, today's date text, category-link
        // convention, category id.
        String[] args = new String[]{
                mGlobalPrefs.getCurrentConventionString(),
                Format.DAY_FORMAT.format(new Date()),
                mGlobalPrefs.getCurrentConventionString(),
                String.valueOf( categoryId)
        };

        String select = "SELECT DISTINCT blocks." + BlockDao.Properties.Id.columnName
                + " FROM blocks"
                + " JOIN Block_have_BlockCategory ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.Block_id.columnName
                + " JOIN days ON blocks." + BlockDao.Properties.Day_id.columnName + " = days." + DayDao.Properties.Id.columnName
                + " LEFT OUTER JOIN Block_have_UserGroup ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName
                + " WHERE blocks." + BlockDao.Properties.Convention_id.columnName + " =?"
                + " AND days." + DayDao.Properties.Day_date.columnName + " >= ?"
                + " AND Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.Convention_id.columnName + " =?"
                + " AND Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName + " =?"
                + " AND (Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries();
        select += ") OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )";

        try {
            Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);

            if(cursor.moveToFirst()) {
                do {
                    Block block = mBlockDao.queryDeep("WHERE T." +
                                    BlockDao.Properties.Convention_id.columnName +
                                    " =? AND T." + BlockDao.Properties.Id.columnName +
                                    " =?",
                            mGlobalPrefs.getCurrentConventionString(),
                            String.valueOf(cursor.getLong(0))).get(0);
                    result.add(block);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Returns the block with this id if it is in the current convention and passes the user-group
     * filter; otherwise, or on any exception, it returns null. DISTINCT on an id match yields at
     * most one row.
     */
    public Block getBlockById(long blockId){
        Block result = null;

        String[] args = new String[]{
                String.valueOf(blockId),
                mGlobalPrefs.getCurrentConventionString()
        };

        String select = "SELECT DISTINCT blocks." + BlockDao.Properties.Id.columnName
                + " FROM blocks"
                + " LEFT OUTER JOIN Block_have_UserGroup ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName
                + " WHERE blocks." + BlockDao.Properties.Id.columnName + " =?"
                + " AND blocks." + BlockDao.Properties.Convention_id.columnName + " =?"
                + " AND (Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries();
        select += ") OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )";

        try {
            Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);

            if(cursor.moveToFirst()) {
                do {
                    result = mBlockDao.queryDeep("WHERE T." +
                                    BlockDao.Properties.Convention_id.columnName +
                                    " =? AND T." + BlockDao.Properties.Id.columnName +
                                    " =?",
                            mGlobalPrefs.getCurrentConventionString(),
                            String.valueOf(cursor.getLong(0))).get(0);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Finds every block on the day given by DayQueries.getCurrentDay that passes the user-group
     * filter, in no set order.
     */
    public List<Block> getCurrentBlocks(){
        List<Block> result = new ArrayList<>();

        Day day = DayQueries.getInstance().getCurrentDay();
        // With no current day, -1 is bound as the day id, so the query can only match a day stored
        // with id -1.
        long id = -1;

        if (day != null){
            id = day.getId();
        }

        // Order matches the ? marks: block convention, day convention, day id.
        String[] args = new String[]{
                mGlobalPrefs.getCurrentConventionString(),
                mGlobalPrefs.getCurrentConventionString(),
                String.valueOf(id)
        };

        String select = "SELECT DISTINCT blocks." + BlockDao.Properties.Id.columnName
                + " FROM blocks"
                + " JOIN days ON blocks." + BlockDao.Properties.Day_id.columnName + " = days." + DayDao.Properties.Id.columnName
                + " LEFT OUTER JOIN Block_have_UserGroup ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName
                + " WHERE blocks." + BlockDao.Properties.Convention_id.columnName + " =?"
                + " AND days." + DayDao.Properties.Convention_id.columnName + " =?"
                + " AND days." + DayDao.Properties.Id.columnName + " =?"
                + " AND (Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries();
        select += ") OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )";

        try {
            Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);

            if(cursor.moveToFirst()) {
                do {
                    Block block = mBlockDao.queryDeep("WHERE T." +
                                    BlockDao.Properties.Convention_id.columnName +
                                    " =? AND T." + BlockDao.Properties.Id.columnName +
                                    " =?",
                            mGlobalPrefs.getCurrentConventionString(),
                            String.valueOf(cursor.getLong(0))).get(0);
                    result.add(block);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Finds the blocks marked as in the planner for this convention; the flag is bound as "1", the
     * stored form of true.
     */
    public List<Block> getMyPlaner(){
        List<Block> result = new ArrayList<>();

        String[] args = new String[]{
                mGlobalPrefs.getCurrentConventionString(),
                "1"
        };

        String select = "SELECT DISTINCT blocks." + BlockDao.Properties.Id.columnName
                + " FROM blocks"
                + " LEFT OUTER JOIN Block_have_UserGroup ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName
                + " WHERE blocks." + BlockDao.Properties.Convention_id.columnName + " =?"
                + " AND blocks." + BlockDao.Properties.InPlaner.columnName + " =?"
                + " AND (Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries();
        select += ") OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )";

        try {
            Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);

            if(cursor.moveToFirst()) {
                do {
                    Block block = mBlockDao.queryDeep("WHERE T." +
                                    BlockDao.Properties.Convention_id.columnName +
                                    " =? AND T." + BlockDao.Properties.Id.columnName +
                                    " =?",
                            mGlobalPrefs.getCurrentConventionString(),
                            String.valueOf(cursor.getLong(0))).get(0);
                    result.add(block);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {

        }

        return result;
    }


    /**
     * Returns the ids of blocks that are in the planner and still flagged for planner sync, for
     * the current convention. Unlike the list finders, it has no user-group filter.
     */
    public List<Long> getAddedMyPlanerBlocks() {
        String[] args = new String[]{
                "1",
                "1",
                mGlobalPrefs.getCurrentConventionString()
        };

        ArrayList<Long> res = new ArrayList<>();

        String select = "SELECT " + BlockDao.Properties.Id.columnName
                + " FROM blocks"
                + " WHERE " + BlockDao.Properties.InPlaner.columnName + " =?"
                + " AND " + BlockDao.Properties.NeedPlannerSync.columnName + " =?";
        // The convention condition is appended last, matching the last value in args.
        select += " AND " + BlockDao.Properties.Convention_id.columnName + " =?";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);
        // An empty result or a null cursor gives an empty list; the cursor is closed afterwards in
        // either case.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                res.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        if ((cursor != null) && !cursor.isClosed()) {
            cursor.close();
        }
        return res;
    }

    /**
     * Returns the ids of blocks that are out of the planner but still flagged for planner sync,
     * for the current convention, in the same way as getAddedMyPlanerBlocks.
     */
    public List<Long> getRemovedMyPlanerBlocks() {
        String[] args = new String[]{
                "0",
                "1",
                mGlobalPrefs.getCurrentConventionString()
        };
        ArrayList<Long> res = new ArrayList<>();

        String select = "SELECT " + BlockDao.Properties.Id.columnName
                + " FROM blocks"
                + " WHERE " + BlockDao.Properties.InPlaner.columnName + " =?"
                + " AND " + BlockDao.Properties.NeedPlannerSync.columnName + " =? AND " + BlockDao.Properties.Convention_id.columnName + " =?";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                res.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        if ((cursor != null) && !cursor.isClosed()) {
            cursor.close();
        }
        return res;
    }

    /**
     * Replaces the planner state. resetMyPlannerBlocks first clears both flags for the
     * preferences' convention, then every id in updateList found under conventionId is marked in
     * the planner and synced. A null or empty list therefore leaves the convention with an empty
     * planner.
     */
    public void updateMyPlanner(List<String> updateList, String conventionId) {
        resetMyPlannerBlocks();
        if (updateList != null && !updateList.isEmpty()) {
            DaoSession daoSession = DatabaseController.getDaoSession();
            BlockDao blockDao = daoSession.getBlockDao();
            List<Block> updateListBlocks = new ArrayList<>();

            List<Event> updateListEvents = new ArrayList<>();

            for (String current : updateList) {
                // Ids with no block in conventionId give null and are skipped.
                Block updateBlock = blockDao.queryBuilder().where(BlockDao.Properties.Id.eq(current), BlockDao.Properties.Convention_id.eq(conventionId)).unique();
                if (updateBlock != null) {
                    updateBlock.setNeedPlannerSync(false);
                    updateBlock.setInPlaner(true);

                    Event event = updateBlock.getEvent();
                    if (event != null) {
                        // The block's event is marked too, so the planner state also shows on the
                        // event.
                        event.setIsInPlanner(true);
                        updateListEvents.add(event);
                    }
                    updateListBlocks.add(updateBlock);
                }
            }

            // Each list is written in a single transaction, events before blocks; empty lists
            // cause no write.
            if (!updateListEvents.isEmpty()) {
                daoSession.getEventDao().updateInTx(updateListEvents);
            }

            if (!updateListBlocks.isEmpty()) {
                daoSession.getBlockDao().updateInTx(updateListBlocks);
            }
        }

    }

    /**
     * Clears InPlaner and NeedPlannerSync for every block of the current convention. The statement
     * goes through rawQuery, which runs it only when the cursor is first moved, so moveToFirst is
     * what carries out the update.
     */
    public void resetMyPlannerBlocks() {
        String update = "UPDATE blocks" +
                " SET " + BlockDao.Properties.InPlaner.columnName + "=?," + BlockDao.Properties.NeedPlannerSync.columnName + "=? WHERE " + BlockDao.Properties.Convention_id.columnName + "=?";
        Cursor cursor = mDaoSession.getDatabase().rawQuery(update, new String[]{"0", "0", mGlobalPrefs.getCurrentConventionString()});
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.moveToNext()) {
                // do nothing
            }
        }
        if ((cursor != null) && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Same as resetMyPlannerBlocks, but with no convention condition, so the flags are cleared for
     * blocks of every convention.
     */
    public void resetAllMyPlannerBlocks() {
        String update = "UPDATE blocks SET " + BlockDao.Properties.InPlaner.columnName + "=?," + BlockDao.Properties.NeedPlannerSync.columnName + "=?";
        Cursor cursor = mDaoSession.getDatabase().rawQuery(update, new String[]{"0", "0"});
        if (cursor != null && cursor.moveToFirst()) {
            //nothing, cursor is closed afterwards
            while (cursor.moveToNext()) {
            }
        }
        if ((cursor != null) && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Orders blocks by day date, then start text, then end text when both ends exist, then event
     * name and room, ignoring case. The times are compared as text, so "09:00:00" sorts before
     * "10:00:00". Day, event, event name, room and start must be non-null for every compared
     * block, since they are dereferenced.
     */
    private class BlockOrderComparator implements Comparator<Block>{

        @Override
        public int compare(Block lhs, Block rhs) {

            if (lhs.getDay().getDay_date().compareTo(rhs.getDay().getDay_date()) == 0){

                if (lhs.getStart().compareTo(rhs.getStart()) == 0){

                    // If either block has no end, the end step is skipped: blocks A 10:00–11:00
                    // and B 10:00 with no end are ordered by event name, then by room.
                    if (Utils.hasContent(lhs.getEnd()) && Utils.hasContent(rhs.getEnd())){

                        return lhs.getEnd().compareTo(rhs.getEnd()) == 0 ?
                                (lhs.getEvent().getName().compareToIgnoreCase(rhs.getEvent().getName()) == 0 ? lhs.getRoom().compareToIgnoreCase(rhs.getRoom()) : lhs.getEvent().getName().compareToIgnoreCase(rhs.getEvent().getName()))
                                : lhs.getEnd().compareTo(rhs.getEnd());

                    } else {

                        return lhs.getEvent().getName().compareToIgnoreCase(rhs.getEvent().getName()) == 0 ? lhs.getRoom().compareToIgnoreCase(rhs.getRoom()) : lhs.getEvent().getName().compareToIgnoreCase(rhs.getEvent().getName());

                    }

                } else {

                    return lhs.getStart().compareTo(rhs.getStart());

                }

            }

            // Days differ, so the order of their Day_date values decides the result.
            return lhs.getDay().getDay_date().compareTo(rhs.getDay().getDay_date());
        }

    }

    /**
     * Tile kinds for getBlocksForDashboard: current uses getCurrentBlocks, myPlaner uses
     * getMyPlaner, block uses getBlockById and category uses getBlocksByCategoryId.
     */
    public enum eScheduleTileType {
        current, myPlaner, block, category
    }
}
