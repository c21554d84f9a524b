/*
 * Reads the menu tree of a convention from the menu_items table through hand-built SQL and turns
 * the cursor rows into MenuItems objects. getBaseQueryCursor builds the query in one of two forms.
 * When logged in, it also filters by the user's groups through the MenuItems_have_UserGroup link
 * table. When logged out, it uses a different visibility set and no group filter. getMenu and the
 * two name lookups walk that cursor and map columns by position, and deleteMenuItemsForConvention
 * clears link rows before the items themselves.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.model.greenDao.MenuItemsDao;
import net.caldetra.mea.model.greenDao.MenuItemsHaveUserGroupDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

public class MenuQueries extends BaseQueries {


    private static final String TAG =  "MenuQueries";

    /**
     * Sentinel parent ids for getBaseQueryCursor. NO_PARNET restricts to rows whose ParentId is
     * NULL, ANY_PARENT applies no parent filter, and any other value must match ParentId exactly.
     */
    private long NO_PARNET = -1;
    private long ANY_PARENT = 0;

    private static MenuQueries sInstance;

    private DaoSession mDaoSession;
    private MenuItemsDao mMenuItemsDao;
    private MenuItemsHaveUserGroupDao mMenuItemsHaveUserGroupDao;

    public static MenuQueries getInstance(){
        if(sInstance == null){
            sInstance = new MenuQueries();
        }
        return sInstance;
    }

    public MenuQueries(){
        mDaoSession = DatabaseController.getDaoSession();
        mMenuItemsDao = mDaoSession.getMenuItemsDao();
        mMenuItemsHaveUserGroupDao = mDaoSession.getMenuItemsHaveUserGroupDao();
    }

    /**
     * Returns an open cursor that the caller must close; selectionArgs is filled to match the
     * placeholders in the exact order they appear in the SQL.
     */
    private Cursor getBaseQueryCursor(long conventionId, long parentId){
        String SELECT_MENU = " SELECT * FROM menu_items";

        String[] selectionArgs;
        Cursor cursor;

        // Logged-in users get visibility 0, 2 or 3 and only items linked to one of their groups or
        // to none; logged-out users get visibility 0 or 1 with no group filter.
        if(SessionController.getInstance().isLoggedIn()){
            List<Long> userGroupIds = new ArrayList<>();

            userGroupIds.addAll(getUserGroupsLong());

            // The LEFT OUTER JOIN keeps menu items that have no group rows, which the IS NULL
            // branch below lets through.
            SELECT_MENU += " LEFT OUTER JOIN MenuItems_have_UserGroup" +
                    " ON menu_items."+ MenuItemsDao.Properties.MenuItemId.columnName + " = " +
                    "MenuItems_have_UserGroup."+ MenuItemsHaveUserGroupDao.Properties.MenuItems_id.columnName;

            SELECT_MENU +=  " WHERE menu_items." + MenuItemsDao.Properties.Convention_id.columnName +" =? ";

            if(parentId != NO_PARNET && parentId != ANY_PARENT) {
                SELECT_MENU +=   " AND menu_items." +MenuItemsDao.Properties.ParentId.columnName + " =? ";
            } else if(parentId == NO_PARNET){
                SELECT_MENU +=   " AND menu_items." +MenuItemsDao.Properties.ParentId.columnName + " IS NULL";
            }

            // These three placeholders are bound to 0, 2 and 3 from selectionArgs.
            SELECT_MENU += " AND (menu_items."+ MenuItemsDao.Properties.Visibility.columnName +" =?  OR " +
                    "menu_items." + MenuItemsDao.Properties.Visibility.columnName +" =? OR menu_items."+ MenuItemsDao.Properties.Visibility.columnName +"=?) ";

            SELECT_MENU +=
                    " AND (MenuItems_have_UserGroup."+ MenuItemsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (";

            // Example with groups 7 and 9 and parentId 42: the args become conventionId, "42",
            // "0", "2", "3", "-1", "7", "9", and the IN list gets three placeholders, so it
            // matches -1, 7 or 9.
            if(parentId != NO_PARNET && parentId != ANY_PARENT) {
                selectionArgs = new String[userGroupIds.size() + 6];
                selectionArgs[0] = String.valueOf(conventionId);
                selectionArgs[1] = String.valueOf(parentId);
                selectionArgs[2] = String.valueOf(0);
                selectionArgs[3] = String.valueOf(2);
                selectionArgs[4] = String.valueOf(3);
                // "-1" fills the placeholder that is always appended after the loop, so the IN
                // list is never empty, even for a user with no groups.
                selectionArgs[5] = "-1";
                int z = 0;
                for (int i = 6; i < selectionArgs.length; ++i) {
                    if(z < userGroupIds.size() && userGroupIds.get(z) != null) {
                        SELECT_MENU += "?,";
                        selectionArgs[i] = String.valueOf(userGroupIds.get(z));
                        z++;
                    }
                }
            } else {
                // Without a parent placeholder, every later argument moves down one slot.
                selectionArgs = new String[userGroupIds.size() + 5];
                selectionArgs[0] = String.valueOf(conventionId);
                selectionArgs[1] = String.valueOf(0);
                selectionArgs[2] = String.valueOf(2);
                selectionArgs[3] = String.valueOf(3);
                selectionArgs[4] = "-1";
                int z = 0;
                for (int i = 5; i < selectionArgs.length; ++i) {
                    if(z < userGroupIds.size() && userGroupIds.get(z) != null) {
                        SELECT_MENU += "?,";
                        selectionArgs[i] = String.valueOf(userGroupIds.get(z));
                        z++;
                    }
                }
            }

            // This closing placeholder pairs with the "-1" argument; since IN ignores order, it
            // doesn't matter that it comes last in the SQL while its value sits before the group
            // ids.
            SELECT_MENU += "?";
            if(SELECT_MENU.endsWith(",")) {
                SELECT_MENU = SELECT_MENU.substring(0, SELECT_MENU.length() - 1);
            }

            // GROUP BY on the menu item id collapses the extra rows the join produces when an item
            // is linked to several groups, leaving one row per item.
            SELECT_MENU += ") OR MenuItems_have_UserGroup."+ MenuItemsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL)" +
                    " GROUP BY menu_items." +MenuItemsDao.Properties.MenuItemId.columnName;

            // Rows come back in Sort order, which the list-building callers keep.
            SELECT_MENU+= " ORDER BY " + MenuItemsDao.Properties.Sort.columnName;

            cursor = mDaoSession.getDatabase().rawQuery(SELECT_MENU, selectionArgs);

        } else{


            // Logged-out args are conventionId, then parentId when a specific parent is asked for,
            // then 0 and 1 for the two visibility placeholders.
            if(parentId != NO_PARNET && parentId != ANY_PARENT) {
                selectionArgs = new String[]{String.valueOf(conventionId), String.valueOf(parentId), String.valueOf(0), String.valueOf(1)};
            } else {
                selectionArgs = new String[]{String.valueOf(conventionId), String.valueOf(0), String.valueOf(1)};
            }

            SELECT_MENU += " WHERE menu_items." + MenuItemsDao.Properties.Convention_id.columnName +" =? ";
            if(parentId != NO_PARNET && parentId != ANY_PARENT) {
                SELECT_MENU +=   " AND menu_items." +MenuItemsDao.Properties.ParentId.columnName + " =? ";
            } else if(parentId == NO_PARNET){
                SELECT_MENU +=   " AND menu_items." +MenuItemsDao.Properties.ParentId.columnName + " IS NULL";
            }

            SELECT_MENU += " AND (menu_items."+ MenuItemsDao.Properties.Visibility.columnName +" =?  OR menu_items."+ MenuItemsDao.Properties.Visibility.columnName +" =? ) ";

            SELECT_MENU+= " ORDER BY " + MenuItemsDao.Properties.Sort.columnName;

            cursor = mDaoSession.getDatabase().rawQuery(SELECT_MENU, selectionArgs);

        }

        return cursor;
    }

    /**
     * Maps each row by column position, so it relies on SELECT * listing the menu_items columns in
     * table order ahead of any joined columns; parentId comes from column 13 and the multiple
     * related ids from column 12.
     */
    public List<MenuItems> getMenu(long conventionId, long parentId){
        Cursor cursor;

        cursor = getBaseQueryCursor(conventionId, parentId);

        List<MenuItems> resultList = new ArrayList<>();

        // An empty result gives an empty list, and the cursor is closed in both cases.
        if(cursor.moveToFirst()){
            do{
                MenuItems menuItem = new MenuItems();

                menuItem.setMenuItemId(cursor.getLong(0));
                menuItem.setSort(cursor.getInt(1));
                menuItem.setKey(cursor.getString(2));
                menuItem.setType(cursor.getString(3));
                menuItem.setLabel(cursor.getString(4));
                menuItem.setVisibility(cursor.getInt(5));
                menuItem.setSrc(cursor.getString(6));
                menuItem.setExtern(cursor.getString(7));
                menuItem.setSession(cursor.getString(8));
                menuItem.setUrl(cursor.getString(9));
                menuItem.setIcon(cursor.getString(10));
                menuItem.setRelatedId(cursor.getLong(11));
                menuItem.setParentId(cursor.getLong(13));
                menuItem.setMultipleRelatedIds(cursor.getString(12));
                resultList.add(menuItem);
            }while (cursor.moveToNext());
        }
        // close the cursor
        cursor.close();
        return resultList;
    }

    /**
     * Looks only at top-level items (ParentId NULL) of the current convention and returns the
     * label of the first item, in Sort order, whose key equals key, or an empty string when none
     * does.
     */
    public String getMenuItemNameByKey(String key){
        Cursor cursor;

        cursor = getBaseQueryCursor(GlobalPreferences.getInstance().getCurrentConventionLong(), NO_PARNET);

        List<MenuItems> resultList = new ArrayList<>();

        if(cursor.moveToFirst()){
            do{
                if(cursor.getString(2).equals(key)){
                    MenuItems menuItem = new MenuItems();

                    menuItem.setMenuItemId(cursor.getLong(0));
                    menuItem.setSort(cursor.getInt(1));
                    menuItem.setKey(cursor.getString(2));
                    menuItem.setType(cursor.getString(3));
                    menuItem.setLabel(cursor.getString(4));
                    menuItem.setVisibility(cursor.getInt(5));
                    menuItem.setSrc(cursor.getString(6));
                    menuItem.setExtern(cursor.getString(7));
                    menuItem.setSession(cursor.getString(8));
                    menuItem.setUrl(cursor.getString(9));
                    menuItem.setIcon(cursor.getString(10));
                    menuItem.setRelatedId(cursor.getLong(11));
                    menuItem.setParentId(cursor.getLong(13));
                    menuItem.setMultipleRelatedIds(cursor.getString(12));
                    resultList.add(menuItem);
                }
            }while (cursor.moveToNext());
        }
        // close the cursor
        cursor.close();
        return (resultList.size() > 0) ? resultList.get(0).getLabel() : "";
    }

    /**
     * Searches items under any parent and also requires the related id in column 11 to equal
     * grpid; returns the first matching label or an empty string.
     */
    public String getMenuItemNameByKeyAndId(String key, long grpid){
        Cursor cursor;

        cursor = getBaseQueryCursor(GlobalPreferences.getInstance().getCurrentConventionLong(), ANY_PARENT);

        List<MenuItems> resultList = new ArrayList<>();

        if(cursor.moveToFirst()){
            do{
                if(cursor.getString(2).equals(key) && cursor.getLong(11) == grpid){
                    MenuItems menuItem = new MenuItems();

                    menuItem.setMenuItemId(cursor.getLong(0));
                    menuItem.setSort(cursor.getInt(1));
                    menuItem.setKey(cursor.getString(2));
                    menuItem.setType(cursor.getString(3));
                    menuItem.setLabel(cursor.getString(4));
                    menuItem.setVisibility(cursor.getInt(5));
                    menuItem.setSrc(cursor.getString(6));
                    menuItem.setExtern(cursor.getString(7));
                    menuItem.setSession(cursor.getString(8));
                    menuItem.setUrl(cursor.getString(9));
                    menuItem.setIcon(cursor.getString(10));
                    menuItem.setRelatedId(cursor.getLong(11));
                    menuItem.setParentId(cursor.getLong(13));
                    menuItem.setMultipleRelatedIds(cursor.getString(12));
                    resultList.add(menuItem);
                }
            }while (cursor.moveToNext());
        }
        // close the cursor
        cursor.close();
        return (resultList.size() > 0) ? resultList.get(0).getLabel() : "";
    }

    /**
     * Counts by loading every item of the convention into a list and taking its size.
     */
    public int getMenuItemCount(long conventionId){
        return mMenuItemsDao.queryBuilder().where(MenuItemsDao.Properties.Convention_id.eq(conventionId)).build().list().size();
    }

    private boolean isMenuDataAvailable(long conventionId){
        return !(getMenuItemCount(conventionId) == 0);
    }

    /**
     * Skips both deletes when the convention has no menu items; otherwise the user-group link rows
     * are deleted first and then the items, both limited to conventionId.
     */
    public void deleteMenuItemsForConvention(long conventionId){
        if(isMenuDataAvailable(conventionId)){
            Log.b(TAG, "delete existing menu");
            // executeDeleteWithoutDetachingEntities removes the rows from the database but leaves
            // already-loaded entity objects in the session cache.
            mMenuItemsHaveUserGroupDao.queryBuilder().where(MenuItemsHaveUserGroupDao.Properties.Convention_id.eq(conventionId)).buildDelete().executeDeleteWithoutDetachingEntities();
            mMenuItemsDao.queryBuilder().where(MenuItemsDao.Properties.Convention_id.eq(conventionId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }
}
