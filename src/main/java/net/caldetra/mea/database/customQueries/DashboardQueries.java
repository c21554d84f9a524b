/*
 * Builds the dashboard item list for the current convention with raw SQL over dashboard_items,
 * turning entries the viewer may not see into items of type "empty". When a session is logged in,
 * items are joined with their user-group links and keep their type only if they have no group
 * links or share a group with the user. Otherwise only visibility values 0 and 1 keep their type.
 * Both paths fill new DashboardItems by column position, and a final pass drops adjacent pairs of
 * empty items whose sort values follow each other. Two deprecated query-builder lookups for
 * sponsors and gallery photos are filtered by the current convention.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.DashboardItemsDao;
import net.caldetra.mea.model.greenDao.DashboardItemsHaveUserGroup;
import net.caldetra.mea.model.greenDao.DashboardItemsHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoDao;
import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.model.greenDao.SponsorDao;
import net.caldetra.mea.settings.GlobalPreferences;

import org.greenrobot.greendao.query.QueryBuilder;

public class DashboardQueries extends BaseQueries {
    private static final String TAG = "DashboardQueries";
    /**
     * Session captured when the singleton is built; both DAOs below are taken from it.
     */
    private DaoSession mDaoSession = DatabaseController.getDaoSession();
    private DashboardItemsDao mDashboardItemsDao = mDaoSession.getDashboardItemsDao();
    private DashboardItemsHaveUserGroupDao mDashboardItemsHaveUserGroupDao = mDaoSession.getDashboardItemsHaveUserGroupDao();



    private GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    private static DashboardQueries sInstance = null;

    /**
     * Created on the first call and reused afterwards, so the session and preferences held in the
     * fields are the ones present at that first call.
     */
    public static DashboardQueries getInstance() {
        if (sInstance == null) {
            sInstance = new DashboardQueries();
        }
        return sInstance;
    }

    public List<DashboardItems> getDashboard(){
        List<DashboardItems> dashboardItemsList = new ArrayList<>();
        if(SessionController.getInstance().isLoggedIn()) {
            List<Long> userGroupIds = new ArrayList<>();
            // The user's group ids are read once and reused for every row of the loop below.
            userGroupIds.addAll(getUserGroupsLong());
            String select = "SELECT * FROM dashboard_items";
            // The LEFT OUTER JOIN keeps items that have no group link, and the GROUP BY folds the
            // joined rows back to one row per dashboard item.
            select += " LEFT OUTER JOIN DashboardItems_have_UserGroup ON ";
            select += "dashboard_items." + DashboardItemsDao.Properties.DashboardItemId.columnName;
            select += " = DashboardItems_have_UserGroup." + DashboardItemsHaveUserGroupDao.Properties.DashboardItems_id.columnName;
            select += " WHERE dashboard_items." + DashboardItemsDao.Properties.Convention_id.columnName + " =? ";
            select += " GROUP BY dashboard_items." + DashboardItemsDao.Properties.DashboardItemId.columnName;
            select += " ORDER BY " + DashboardItemsDao.Properties.Sort.columnName;
            String[] args = new String[]{mGlobalPreferences.getCurrentConventionString()};
            // Columns are read by position (0 id, 1 sort, 2 type, 3 visibility, 4 data, 5
            // convention id), which relies on SELECT * listing the dashboard_items columns first
            // and in that order.
            Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);
            if (cursor.moveToFirst()) {
                do {
                    DashboardItems dashboardItem = new DashboardItems();
                    dashboardItem.setDashboardItemId(cursor.getLong(0));
                    dashboardItem.setSort(cursor.getInt(1));
                    // For logged-in users only visibility 0, 2 and 3 are candidates; any other
                    // value, such as 1, becomes "empty".
                    if (cursor.getInt(3) == 0 || cursor.getInt(3) == 2 || cursor.getInt(3) == 3) {
                        // The item was built by hand, so it gets the session here so that
                        // getHaveUserGroup can load its group links.
                        dashboardItem.__setDaoSession(mDaoSession);
                        // items without group restriction are shown to everyone
                        if(dashboardItem.getHaveUserGroup() == null || dashboardItem.getHaveUserGroup().isEmpty()) {
                            dashboardItem.setType(cursor.getString(2));
                        } else if(checkGroupsRestriction(dashboardItem.getHaveUserGroup(), userGroupIds)) {
                            dashboardItem.setType(cursor.getString(2));
                        } else {
                            dashboardItem.setType("empty");
                        }

                    } else {
                        dashboardItem.setType("empty");
                    }
                    // The raw visibility is stored even when the type was masked to "empty".
                    dashboardItem.setVisibility(cursor.getInt(3));
                    dashboardItem.setData(cursor.getString(4));
                    dashboardItem.setConvention_id(cursor.getLong(5));

                    dashboardItemsList.add(dashboardItem);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // not logged in
        } else {
            // Without a login there are no groups to check, so no join is needed and only the
            // visibility column decides.
            String[] args = new String[]{mGlobalPreferences.getCurrentConventionString()};
            String select = "SELECT * FROM dashboard_items" +
                    " WHERE " + DashboardItemsDao.Properties.Convention_id.columnName + " =? ORDER BY " + DashboardItemsDao.Properties.Sort.columnName;
            Cursor cursor = mDaoSession.getDatabase().rawQuery(select, args);
            if (cursor.moveToFirst()) {
                do {
                    DashboardItems dashboardItem = new DashboardItems();
                    dashboardItem.setDashboardItemId(cursor.getLong(0));
                    dashboardItem.setSort(cursor.getInt(1));
                    dashboardItem.setVisibility(cursor.getInt(3));
                    // Guests see only visibility 0 and 1; 2 and 3 are the reverse of the logged-in
                    // rule.
                    if (dashboardItem.getVisibility() == 0 || dashboardItem.getVisibility() == 1 ) {
                        dashboardItem.setType(cursor.getString(2));
                    } else {dashboardItem.setType("empty");}

                    dashboardItem.setData(cursor.getString(4));
                    dashboardItem.setConvention_id(cursor.getLong(5));

                    dashboardItemsList.add(dashboardItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // skip pairs of consecutive empty items
        List<DashboardItems> cleanDashBoardList = new ArrayList<>();
        // The first item is always kept, even if it is empty. From index 1, an empty item followed
        // by an empty item whose sort is exactly one higher is dropped together with that
        // neighbour (i++ plus the loop's i++). Example: sorts 1 text, 2 empty, 3 empty, 4 empty
        // gives i=1 and i=2 skipped, i=3 is the last item and is kept, so the result is sorts 1
        // and 4.
        if (!dashboardItemsList.isEmpty()) {
            cleanDashBoardList.add(dashboardItemsList.get(0));
            for (int i = 1; i < dashboardItemsList.size(); i++) {
                // The last item has no neighbour to pair with, so it is added unless it was
                // already consumed as a partner.
                if (i + 1 != dashboardItemsList.size()) {
                    if (dashboardItemsList.get(i).getType().equals("empty") && dashboardItemsList.get(i + 1).getType().equals("empty") && dashboardItemsList.get(i).getSort() + 1 == dashboardItemsList.get(i + 1).getSort()) {
                        i++;
                        continue;
                    }
                }
                cleanDashBoardList.add(dashboardItemsList.get(i));
            }
        }
        return cleanDashBoardList;
    }



    /**
     * @param dashGroups user groups the dashboard item is restricted to
     * @param userGroup ids of the current user's groups
     * @return true if the user is in at least one of the item's groups
     */
    private boolean checkGroupsRestriction(List<DashboardItemsHaveUserGroup> dashGroups, List<Long> userGroup){
        // Stops at the first shared group; an empty dashGroups list yields false.
        boolean isThereMatch = false;
        for(DashboardItemsHaveUserGroup current : dashGroups){
            if(userGroup.contains(current.getUserGroup_id())){
                isThereMatch = true;
                break;
            }

        }
        return isThereMatch;
    }



    /**
     * The literal text "null" as category means no category filter. The Pic notEq("null")
     * condition also drops rows whose picture is SQL NULL, because a comparison with NULL is not
     * true.
     */
    @Deprecated
    public List<Sponsor> getSponsorList(String category, String sort) {
        List<Sponsor> sponsorList = new ArrayList<>();
        QueryBuilder<Sponsor> sponsorDaoQb = mDaoSession.getSponsorDao().queryBuilder();

        if(! category.equals("null")) {
            sponsorDaoQb.where(SponsorDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()),
                    SponsorDao.Properties.SponsorCategory_id.eq(category),
                    SponsorDao.Properties.Pic.notEq("null"));
        } else {
            sponsorDaoQb.where(SponsorDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()),
                    SponsorDao.Properties.Pic.notEq("null"));
        }


        // A sort value other than "position" or "random" adds no ORDER BY, so row order is left to
        // the database.
        if (sort.equals("position")) {
            sponsorDaoQb.orderAsc(SponsorDao.Properties.Sort);
        } else if (sort.equals("random")) {
            sponsorDaoQb.orderRaw("RANDOM()");
        }

        sponsorList.addAll(sponsorDaoQb.list());
        return sponsorList;
    }




    /**
     * "position" orders photos by their id ascending; any other value except "random" leaves order
     * unspecified.
     */
    @Deprecated
    public List<Photo> getGalleryList(String sort) {
        List<Photo> photoList = new ArrayList<>();
        QueryBuilder<Photo> photoDaoQB = mDaoSession.getPhotoDao().queryBuilder();

        photoDaoQB.where(PhotoDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()));

        if (sort.equals("position")) {
            photoDaoQB.orderAsc(PhotoDao.Properties.Id);
        } else if (sort.equals("random")) {
            photoDaoQB.orderRaw("RANDOM()");
        }

        photoList.addAll(photoDaoQB.list());
        return photoList;
    }

}
