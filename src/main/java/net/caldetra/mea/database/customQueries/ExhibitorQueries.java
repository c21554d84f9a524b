/*
 * Query helpers for exhibitors of the current convention: choosing a dashboard selection, bulk
 * deleting by convention, and keeping favourite flags together with a needSync flag. Favourites
 * changed locally have needSync=1 and are read back as added (favorite=1) or removed (favorite=0)
 * id lists. updateMyExhibitor clears both flags for the current convention and then marks the
 * given ids as favourites that need no sync. The DAO sits in a static field set when getsInstance
 * first builds the singleton.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class ExhibitorQueries extends BaseQueries {

    private static ExhibitorQueries sInstance = null;
    /**
     * Set by the private constructor, so it is null until getsInstance has been called once.
     */
    private static ExhibitorDao sExhibitorDao = null;

    private static String sTag = "ExhibitorQueries";

    public static ExhibitorQueries getsInstance() {
        if (sInstance == null) {
            sInstance = new ExhibitorQueries();
        }
        return sInstance;
    }

    private ExhibitorQueries() {
        sExhibitorDao = mDaoSession.getExhibitorDao();
    }

    /**
     * Pairs the chosen exhibitors with the count returned to the dashboard.
     */
    public class DashExhibitorData {
        public int remainingCount;
        public List<Exhibitor> exhibitorList;

        public DashExhibitorData(List<Exhibitor> list, int remains) {
            remainingCount = remains;
            exhibitorList =  list;
        }
    }


    /**
     * Each where call adds its conditions with AND, so the convention, picture and favourite
     * filters all apply together.
     */
    public ExhibitorQueries.DashExhibitorData getExhibitorForDash(int limit, String sort, boolean onlyFav, boolean imgReq) {
        QueryBuilder<Exhibitor> dashExQuery = sExhibitorDao.queryBuilder();
        dashExQuery.where(ExhibitorDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()));

        if (imgReq){
            // A picture counts only if the link is not NULL, not empty and not the text "null".
            dashExQuery.where(ExhibitorDao.Properties.Picturelink.isNotNull(),
                    ExhibitorDao.Properties.Picturelink.notEq(""),
                    ExhibitorDao.Properties.Picturelink.notEq("null"));
        }
        if(onlyFav){
            dashExQuery.where(ExhibitorDao.Properties.Favorite.eq(true));
        }
        // Runs the filtered query without a limit to count all matches before the limit is set.
        int selectedSize = dashExQuery.list().size();
        int remain = 0;
        // A limit of zero or less means no limit, and remain stays 0.
        if (limit > 0) {
            if (selectedSize > limit) {
                // With more matches than the limit, remain gets the full match count: limit 5 with
                // 12 matches gives 12.
                remain = dashExQuery.list().size() < 0 ? 0 : dashExQuery.list().size();
            }
            dashExQuery.limit(limit);
        }

        // "name" sorts case-insensitively through lower(); any other value gives random order.
        switch (sort) {
            case "name":
                dashExQuery.orderRaw("lower("+ExhibitorDao.Properties.Name.columnName+")");
                break;
            default:
                dashExQuery.orderRaw("RANDOM()");
                break;
        }
        return new DashExhibitorData(dashExQuery.list(), remain);
    }

    /**
     * Returns 0 on success and -1 if the delete throws. An empty id list adds no condition, so
     * every exhibitor row is deleted; cached entities stay attached.
     */
    public int deleteExhibitorsByConventionIds(List<Long> conventionIds){
        sTag = sTag+" Delete";
        int result = -1;
        QueryBuilder<Exhibitor> exhibitorQueryBuilder = sExhibitorDao.queryBuilder();
        // match any of the given conventions
        if (!conventionIds.isEmpty()) {
            exhibitorQueryBuilder.where(ExhibitorDao.Properties.Convention_id.in(conventionIds));
        }
        DeleteQuery<Exhibitor> deleteQuery = exhibitorQueryBuilder.buildDelete();
        try {
            deleteQuery.executeDeleteWithoutDetachingEntities();
            result = 0;
        } catch (Exception e) {
            Log.d(sTag, e.toString());
        }
        return result;
    }

    public List<Long> getAddedExhibitorFavs() {
        // Booleans are stored as 0/1, so "1", "1" selects exhibitors marked favourite that still
        // need syncing.
        String[] args = new String[]{"1", "1", GlobalPreferences.getInstance().getCurrentConventionString()};
        ArrayList<Long> res = new ArrayList<>();

        String select = "SELECT " + ExhibitorDao.Properties.Id.columnName + " FROM exhibitors WHERE "
                + ExhibitorDao.Properties.Favorite.columnName + " =? AND " + ExhibitorDao.Properties.NeedSync.columnName + " =?";
        select += " AND " + ExhibitorDao.Properties.Convention_id.columnName + " =?";
        Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                res.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return res;
    }

    public List<Long> getRemovedExhibitorFavs() {
        // favorite 0 with needSync 1 selects favourites removed locally that are not yet synced.
        String[] args = new String[]{"0", "1", GlobalPreferences.getInstance().getCurrentConventionString()};
        ArrayList<Long> res = new ArrayList<>();

        String select = "SELECT " + ExhibitorDao.Properties.Id.columnName + " FROM exhibitors WHERE "
                + ExhibitorDao.Properties.Favorite.columnName + " =? AND " + ExhibitorDao.Properties.NeedSync.columnName + " =? AND "
                + ExhibitorDao.Properties.Convention_id.columnName + " =?";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                res.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return res;
    }

    public void updateMyExhibitor(List<String> updateList, String conventionId) {
        // Clears the flags for the convention in preferences, while the lookups below use the
        // conventionId argument. A null or empty list leaves all flags cleared.
        resetMyExhibitorFavs();

        if (updateList != null && !updateList.isEmpty()){
            ExhibitorDao exhibitorDao = mDaoSession.getExhibitorDao();
            Exhibitor updateExhibitor = null;
            List<Exhibitor> updateExhibitorList = new ArrayList<>();
            for (String exhibitorId : updateList){
                // Ids with no exhibitor in that convention are skipped.
                updateExhibitor = exhibitorDao.queryBuilder().where(ExhibitorDao.Properties.Id.eq(exhibitorId),
                        ExhibitorDao.Properties.Convention_id.eq(conventionId)).unique();
                if(updateExhibitor != null){
                    updateExhibitor.setNeedSync(false);
                    updateExhibitor.setFavorite(true);

                    updateExhibitorList.add(updateExhibitor);
                }
            }
            if (!updateExhibitorList.isEmpty()){
                // All found exhibitors are written in a single transaction.
                exhibitorDao.updateInTx(updateExhibitorList);
            }
        }
    }

    public void resetMyExhibitorFavs() {
        String update = "UPDATE exhibitors SET " +
                ExhibitorDao.Properties.NeedSync.columnName + "=?," +
                ExhibitorDao.Properties.Favorite.columnName + "=?"
                + " WHERE " + ExhibitorDao.Properties.Convention_id.columnName + "=?";

        // The cursor from rawQuery only runs its statement once it is moved, so moveToFirst is
        // what applies the update; the UPDATE returns no rows to loop over.
        Cursor cursor = mDaoSession.getDatabase().rawQuery(update, new String[]{"0", "0", GlobalPreferences.getInstance().getCurrentConventionString()});
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.moveToNext()) {
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
    /**
     * Same reset as resetMyExhibitorFavs but with no convention filter, so every exhibitor is
     * affected.
     */
    public void resetAllMyExhibitorFavs() {
        String update = "UPDATE exhibitors SET " +
                ExhibitorDao.Properties.NeedSync.columnName + "=?," +
                ExhibitorDao.Properties.Favorite.columnName + "=?";

        Cursor cursor = mDaoSession.getDatabase().rawQuery(update, new String[]{"0", "0"});
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.moveToNext()) {
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
