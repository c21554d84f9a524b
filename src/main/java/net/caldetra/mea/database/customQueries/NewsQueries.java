/*
 * Reads and updates news rows for a convention through greenDAO. Raw SQL with a left join on
 * News_have_UserGroup keeps only news that have no group link or that link to one of the groups
 * spliced in from getUserGroupsForQueries. List and lookup queries first collect matching ids with
 * DISTINCT over that join and then load each full entity with queryDeep. The other methods keep
 * the favorite, read and need-sync flags: some collect ids whose changes still await sync, and
 * some set flags in bulk with raw UPDATE statements. A single lazily created instance holds the
 * dao in a static field. The group restriction in getNewsById is instance state that the
 * three-argument overload sets and the restricted lookup clears.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.model.greenDao.NewsHaveUserGroupDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class NewsQueries extends BaseQueries {

    private static final String TAG = "NewsQueries";
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static NewsQueries ourInstance;
    /**
     * Set in the private constructor from the inherited mDaoSession and used by every greenDAO
     * query below.
     */
    private static NewsDao sNewsDao;
    /**
     * When true, the two-argument getNewsById takes the raw join path. The three-argument overload
     * sets it, and only the restricted path resets it to false.
     */
    private boolean useGrpRestriction = false;


    /**
     * Builds the instance on the first call and returns that same instance on every later call.
     */
    public static NewsQueries getInstance() {
        if (ourInstance == null) {
            ourInstance = new NewsQueries();
        }

        return ourInstance;
    }

    private NewsQueries() {
        sNewsDao = mDaoSession.getNewsDao();
    }

    public News getNewsById(String newsId, Long conventionId, boolean restricted){
        // The flag is stored on the shared instance so the two-argument overload can read it.
        // Passing false leaves it false.
        this.useGrpRestriction = restricted;
        return getNewsById(newsId, conventionId);
    }

    public News getNewsById(String newsId, Long conventionId){

        // Unrestricted path: a plain lookup by id and convention. unique() returns null when no
        // row matches, and the flag is not touched here.
        if (!useGrpRestriction){
            return sNewsDao.queryBuilder()
                    .where(NewsDao.Properties.Id.eq(newsId),
                            NewsDao.Properties.Convention_id.eq(conventionId))
                    .unique();
        }
        else{
            // Stays null when the join finds no row that the user's groups may see.
            News newsReturn = null;
            // the user group restriction needs a raw join query
            String query = "SELECT DISTINCT news." +
                    NewsDao.Properties.Id.columnName + " FROM news " +
                    "LEFT JOIN News_have_UserGroup " +
                    "ON news." + NewsDao.Properties.Id.columnName + " = " +
                    "News_have_UserGroup." + NewsHaveUserGroupDao.Properties.News_id.columnName + " " +
                    "WHERE" +
                    " news." + NewsDao.Properties.Id.columnName + " =?" +
                    " AND news." + NewsDao.Properties.Convention_id.columnName + " =?" +
                    " AND (News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" +
                    getUserGroupsForQueries() +
                    ") OR News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )" +
                    " ORDER BY " + "news." + NewsDao.Properties.IsSticky.columnName + " DESC, " +
                            "news." + NewsDao.Properties.Unix_ts.columnName + " DESC, " +
                            "news." +  NewsDao.Properties.Title.columnName + " ASC";

            // The two placeholders bind newsId and then the convention id as text. The group id
            // list is written into the SQL text rather than bound.
            Cursor cursor = mDaoSession.getDatabase().rawQuery(query, new String[]{newsId, String.valueOf(conventionId)});
            // Because the id itself is filtered, the DISTINCT join yields at most one id here.
            // queryDeep then loads the full entity with its relations, and T is greenDAO's alias
            // for the news table.
            if (cursor != null && cursor.moveToFirst()){
                newsReturn = sNewsDao.queryDeep(
                        "WHERE T." + NewsDao.Properties.Convention_id.columnName + " =?" +
                                " AND T." + NewsDao.Properties.Id.columnName + " =?",
                        String.valueOf(conventionId),
                        String.valueOf(cursor.getLong(0))
                ).get(0);
            }
            if( cursor != null && !cursor.isClosed() ){
                cursor.close();
            }

            // Clears the restriction so that the next two-argument call is unrestricted again.
            this.useGrpRestriction = false;
            return newsReturn;
        }
    }

    /**
     * Returns 0 when the delete ran and -1 when it threw. The exception is only logged, not
     * rethrown.
     */
    public int deleteNewsByConventionIds(List<Long> ids) {
        int result = -1;
        QueryBuilder qb = sNewsDao.queryBuilder();
        // With an empty list no condition is added, so the delete covers every news row of every
        // convention.
        if (!ids.isEmpty()) {
            qb.where(NewsDao.Properties.Convention_id.in(ids));
        }

        DeleteQuery<News> bd = qb.buildDelete();
        try {
            // Deletes the rows in the database without detaching the matching entities from
            // greenDAO's session cache.
            bd.executeDeleteWithoutDetachingEntities();
            result = 0;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return result;
    }

    /**
     * Returns the current convention's news that the user's groups may see. They come sticky
     * first, then by newest timestamp, then by title ascending.
     */
    public List<News> getNewsList(){
        List<News> res = new ArrayList<>();
        // the user group restriction needs a raw join query
        String query = "SELECT DISTINCT news." +
                NewsDao.Properties.Id.columnName + " FROM news " +
                "LEFT JOIN News_have_UserGroup " +
                "ON news." + NewsDao.Properties.Id.columnName + " = " +
                "News_have_UserGroup." + NewsHaveUserGroupDao.Properties.News_id.columnName + " " +
                "WHERE" +
                " news." + NewsDao.Properties.Convention_id.columnName + " =?" +
                " AND (News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" +
                getUserGroupsForQueries() +
                ") OR News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )" +
                " ORDER BY " + "news." + NewsDao.Properties.IsSticky.columnName + " DESC, " +
                        "news." + NewsDao.Properties.Unix_ts.columnName + " DESC, " +
                        "news." +  NewsDao.Properties.Title.columnName + " ASC";

        // The current convention string from the inherited preferences is the only bound
        // parameter.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(query, new String[]{mGlobalPrefs.getCurrentConventionString()});
        if (cursor != null && cursor.moveToFirst()){
            do {

                // Each id from the join is loaded one at a time with queryDeep, so n news cost one
                // raw query plus n entity queries. get(0) takes the single row for that id.
                res.add(sNewsDao.queryDeep(
                        "WHERE T." + NewsDao.Properties.Convention_id.columnName + " =?" +
                                " AND T." + NewsDao.Properties.Id.columnName + " =?",
                        mGlobalPrefs.getCurrentConventionString(),
                        String.valueOf(cursor.getLong(0))
                ).get(0));

            } while (cursor.moveToNext());
        }

        if( cursor != null && !cursor.isClosed() ) {
            cursor.close();
        }
        return res;
    }

    /**
     * Counts the unread news of the current convention that the user's groups may see. DISTINCT
     * keeps a news item linked to several matching groups from being counted more than once.
     */
    public int getUnreadMessages(){


        String query = "SELECT DISTINCT news." +
                NewsDao.Properties.Id.columnName + " FROM news " +
                "LEFT JOIN News_have_UserGroup " +
                "ON news." + NewsDao.Properties.Id.columnName + " = " +
                "News_have_UserGroup." + NewsHaveUserGroupDao.Properties.News_id.columnName + " " +
                "WHERE" +
                " news." + NewsDao.Properties.IsRead.columnName + " =?" +
                " AND news." + NewsDao.Properties.Convention_id.columnName + " =?" +
                " AND (News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" +
                getUserGroupsForQueries() +
                ") OR News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )" +
                " ORDER BY " + "news." + NewsDao.Properties.IsSticky.columnName + " DESC, " +
                "news." + NewsDao.Properties.Unix_ts.columnName + " DESC, " +
                "news." +  NewsDao.Properties.Title.columnName + " ASC";

        // IsRead is bound as "0" because the flags are stored as integers. The ORDER BY has no
        // effect on the count.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(query, new String[]{"0", mGlobalPrefs.getCurrentConventionString()});
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        // Used only when rawQuery gave no cursor. It counts the convention's unread news through
        // greenDAO without the group filter.
        Log.e(TAG, "return default");
        return sNewsDao.queryBuilder()
                .where(NewsDao.Properties.IsRead.eq(false),
                        NewsDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()))
                .list()
                .size();

    }

    public List<Long> getAddedNewsFavs() {

        // These bind in order to Favorite 1, NeedSync 1 and the current convention. No group
        // filter applies.
        String[] values = new String[]{"1","1",GlobalPreferences.getInstance().getCurrentConventionString()};

        ArrayList<Long> res = new ArrayList<>();

        String SQL_STATEMENT = "SELECT "+NewsDao.Properties.Id.columnName+" FROM news WHERE "+NewsDao.Properties.Favorite.columnName + " =?"+" AND "
                +NewsDao.Properties.NeedSync.columnName + " =?" + " AND "
                +NewsDao.Properties.Convention_id.columnName + " =?";



        Cursor c = mDaoSession.getDatabase().rawQuery(SQL_STATEMENT, values);

        if (c != null && c.moveToFirst()) {


            do{

                res.add(c.getLong(0));

            } while (c.moveToNext());
        }


        if( c != null && !c.isClosed() ){
            c.close();
        }
        return res;
    }

    /**
     * Same shape as getAddedNewsFavs but tests IsRead: it returns ids marked read whose flag still
     * needs sync.
     */
    public List<Long> getReadNews() {

        String[] values = new String[]{"1","1",GlobalPreferences.getInstance().getCurrentConventionString()};

        ArrayList<Long> res = new ArrayList<>();

        String SQL_STATEMENT = "SELECT "+NewsDao.Properties.Id.columnName+" FROM news WHERE "+NewsDao.Properties.IsRead.columnName + " =?"+" AND "
                +NewsDao.Properties.NeedSync.columnName + " =?" + " AND "
                +NewsDao.Properties.Convention_id.columnName + " =?";

        Cursor c = mDaoSession.getDatabase().rawQuery(SQL_STATEMENT, values);

        if (c != null && c.moveToFirst()) {

            do{

                res.add(c.getLong(0));

            } while (c.moveToNext());
        }


        if( c != null && !c.isClosed() ){
            c.close();
        }
        return res;
    }

    /**
     * Marks as read and as needing sync every unread news item of the current convention that is
     * older than timestamp and visible to the user's groups. A null timestamp does nothing.
     */
    public void initialNewsReadStatus (String timestamp){

        if (timestamp != null){

            String query = "SELECT DISTINCT news." +
                    NewsDao.Properties.Id.columnName + " FROM news " +
                    "LEFT JOIN News_have_UserGroup " +
                    "ON news." + NewsDao.Properties.Id.columnName + " = " +
                    "News_have_UserGroup." + NewsHaveUserGroupDao.Properties.News_id.columnName + " " +
                    "WHERE" +
                    " news." + NewsDao.Properties.IsRead.columnName + " =?" +
                    " AND news." + NewsDao.Properties.Unix_ts.columnName + " <?" +
                    " AND news." + NewsDao.Properties.Convention_id.columnName + " =?" +
                    " AND (News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" +
                    getUserGroupsForQueries() +
                    ") OR News_have_UserGroup." + NewsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )";

            // These bind in order to IsRead "0", the timestamp for the Unix_ts comparison, and the
            // convention.
            Cursor cursor = mDaoSession.getDatabase().rawQuery(query, new String[]{"0",timestamp, mGlobalPrefs.getCurrentConventionString()});
            List<String> mCreateList = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()){
                do {

                    // Ids are kept as strings because markNewsAsNeedSyncAndRead takes a string
                    // list and parses each entry again.
                    mCreateList.add(cursor.getString(0));

                } while (cursor.moveToNext());
            }

            if( cursor != null && !cursor.isClosed() ){
                cursor.close();
            }

            // Skipped when nothing matched, so no statement is built with an empty id list.
            if (mCreateList.size() > 0){
                markNewsAsNeedSyncAndRead(mCreateList, mGlobalPrefs.getCurrentConventionString());
            }
        }

    }


    /**
     * Sets IsRead to 1 and NeedSync to 0 for the listed ids of one convention, so these reads
     * leave nothing pending for sync.
     */
    public void markNewsAsRead(List<String> mCreateList, String conventionId) {

        String UPDATE_NEWS = "UPDATE news SET " + NewsDao.Properties.NeedSync.columnName + "=?,"
                + NewsDao.Properties.IsRead.columnName+ "=?"
                +" WHERE "+ NewsDao.Properties.Convention_id.columnName + "=? AND "+NewsDao.Properties.Id.columnName+" IN (";


        String idString = "";

        // Example: ["12", "x", "7"] gives "12,7,"; the trailing comma is cut below, producing IN
        // (12,7).
        for (String string : mCreateList){

            // only numeric ids go into the statement; others can match no row
            try {
                idString += Long.parseLong(string) + ",";
            } catch (NumberFormatException e) {
                continue;
            }

        }

        if (idString.endsWith(",")){
            idString = idString.substring(0,idString.length()-1);
        }
        UPDATE_NEWS += idString + ")";
        // These bind in order to NeedSync 0, IsRead 1 and the convention id. The cursor is moved
        // before it is closed because a rawQuery cursor is evaluated only when it is read.
        Cursor c = mDaoSession.getDatabase().rawQuery(UPDATE_NEWS, new String[]{"0","1",conventionId});

        if (c != null && c.moveToFirst()) {
            while(c.moveToNext())
            {

            }
        }
        if( c != null && !c.isClosed() ){
            c.close();
        }
    }

    /**
     * Same as markNewsAsRead, but it sets NeedSync to 1 so that getReadNews later reports these
     * ids.
     */
    public void markNewsAsNeedSyncAndRead(List<String> mCreateList, String conventionId) {

        String UPDATE_NEWS = "UPDATE news SET " + NewsDao.Properties.NeedSync.columnName + "=?,"
                + NewsDao.Properties.IsRead.columnName+ "=?"
                +" WHERE "+ NewsDao.Properties.Convention_id.columnName + "=? AND "+NewsDao.Properties.Id.columnName+" IN (";


        String idString = "";

        for (String string : mCreateList){

            // only numeric ids go into the statement; others can match no row
            try {
                idString += Long.parseLong(string) + ",";
            } catch (NumberFormatException e) {
                continue;
            }

        }

        if (idString.endsWith(",")){
            idString = idString.substring(0,idString.length()-1);
        }
        UPDATE_NEWS += idString + ")";

        // These bind in order to NeedSync 1, IsRead 1 and the convention id.
        Cursor c = mDaoSession.getDatabase().rawQuery(UPDATE_NEWS, new String[]{"1","1",conventionId});

        if (c != null && c.moveToFirst()) {
            while(c.moveToNext())
            {

            }
        }
        if( c != null && !c.isClosed() ){
            c.close();
        }
    }


    /**
     * Returns ids with Favorite 0 and NeedSync 1: favorites cleared locally whose change still
     * awaits sync.
     */
    public List<Long> getRemovedNewsFavs() {

        String[] values = new String[]{"0","1", GlobalPreferences.getInstance().getCurrentConventionString()};

        ArrayList<Long> res = new ArrayList<>();

        String SQL_STATEMENT = "SELECT "+NewsDao.Properties.Id.columnName+" FROM news WHERE "+NewsDao.Properties.Favorite.columnName + " =?"+" AND "
                +NewsDao.Properties.NeedSync.columnName + " =?" + " AND "
                +NewsDao.Properties.Convention_id.columnName + " =?";



        Cursor c = mDaoSession.getDatabase().rawQuery(SQL_STATEMENT, values);

        if (c != null && c.moveToFirst()) {


            do{

                res.add(c.getLong(0));

            } while (c.moveToNext());
        }


        if( c != null && !c.isClosed() ){
            c.close();
        }
        return res;

    }


    /**
     * Replaces the favorites with updateList. First, resetMyNewsFavs clears Favorite and NeedSync
     * for the current convention. Then each listed id found in conventionId is set to favorite and
     * read, with NeedSync false.
     */
    public void updateMyNewsFavs(List<String> updateList, String conventionId) {
        resetMyNewsFavs();

        if (updateList != null){
            if (!updateList.isEmpty()){

                final List<News> updateNewsList = new ArrayList();

                News updateNews;

                for (String newsId : updateList){

                    // An id with no row for that convention gives null and is skipped.
                    updateNews = sNewsDao.queryBuilder()
                            .where(
                                    NewsDao.Properties.Id.eq(newsId),
                                    NewsDao.Properties.Convention_id.eq(conventionId)
                            ).unique();

                    if (updateNews != null){
                        updateNews.setNeedSync(false);
                        updateNews.setFavorite(true);
                        updateNews.setIsRead(true);
                        updateNewsList.add(updateNews);
                    }
                }

                if (!updateNewsList.isEmpty()){
                    // All changed entities are written in one transaction.
                    sNewsDao.updateInTx(updateNewsList);
                }
            }
        }



    }

    /**
     * Sets Favorite and NeedSync to 0 for every news item of the current convention, which also
     * drops any pending favorite changes.
     */
    public void resetMyNewsFavs(){

        String UPDATE_NEWS = "UPDATE news SET " + NewsDao.Properties.NeedSync.columnName + "=?,"
                + NewsDao.Properties.Favorite.columnName + "=?"
                + " WHERE " + NewsDao.Properties.Convention_id.columnName + "=?";

        Cursor c = mDaoSession.getDatabase().rawQuery(UPDATE_NEWS, new String[]{"0", "0", GlobalPreferences.getInstance().getCurrentConventionString()});
        if (c != null && c.moveToFirst()) {
            while (c.moveToNext()) {

            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

    }

    /**
     * The UPDATE has no WHERE clause, so it clears the favorite, read and need-sync flags on every
     * news row across all conventions.
     */
    public void resetAllNewsFavsAndRead(){

        String UPDATE_NEWS = "UPDATE news SET " + NewsDao.Properties.NeedSync.columnName + "=?,"
                + NewsDao.Properties.Favorite.columnName + "=?,"
                + NewsDao.Properties.IsRead.columnName + "=?";

        Cursor c = mDaoSession.getDatabase().rawQuery(UPDATE_NEWS, new String[]{"0", "0", "0"});
        if (c != null && c.moveToFirst()) {
            while (c.moveToNext()) {

            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

    }

}
