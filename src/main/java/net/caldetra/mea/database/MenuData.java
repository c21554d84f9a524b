/*
 * Imports a convention's menu from a JSON payload into the local database, replacing the menu
 * items stored for that convention. importMenu skips the import when the payload timestamp matches
 * the stored one. Otherwise it writes the appearance colors, deletes the convention's existing
 * items and walks the nested "entries" arrays recursively. Each item gets a random positive id,
 * checked against the database and against the items collected at its own level, and children are
 * written before their parent's level. The static timestamp, convention id, session and random
 * generator are shared by all these steps, and a failure in a helper clears the timestamp.
 */
package net.caldetra.mea.database;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.model.greenDao.Colors;
import net.caldetra.mea.model.greenDao.ColorsDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.model.greenDao.MenuItemsDao;
import net.caldetra.mea.model.greenDao.MenuItemsHaveUserGroup;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Import Menu cloud data into database
 */
public class MenuData {

    /**
     * Created lazily by getInstance; the constructor also reassigns the static session, random
     * generator and preferences, so every new MenuData replaces them for all callers.
     */
    private static MenuData sInstance;
    private static DaoSession sDaoSession;
    private static GlobalPreferences sMenuPreferences;

    /**
     * Per-import state, set at the start of importMenu and read by the helpers during that run.
     */
    private static long sImportStart;
    private static long sConventionId;
    private static Random sRandom;
    /**
     * Empty means the payload had no timestamp or a step failed; whatever it holds at the end of
     * the run is what gets stored.
     */
    private static String sTimestamp;
    private static final String TAG = "Menu Import";

    /********************************
                General
     ********************************/

    public static MenuData getInstance(){
        if(sInstance == null){
            sInstance = new MenuData();
        }
        return sInstance;
    }

    public MenuData(){
        sDaoSession = DatabaseController.getDaoSession();
        sRandom = new Random();
        sMenuPreferences = GlobalPreferences.getInstance();
    }


    /********************************
                Import
     ********************************/

    public boolean importMenu(JSONObject menuData, Long conventionId){
        // Returns false only when the payload's timestamp equals the stored one; every other path,
        // including a caught exception, returns true.
        sImportStart = System.currentTimeMillis();
        Log.b(TAG, "-------------start menu import----------------");
        sConventionId = conventionId;
        try {
            sTimestamp = "";
            // A missing, null or empty timestamp skips the comparison, so such payloads are always
            // imported and store an empty timestamp.
            if(menuData.has("timestamp") &&
                    menuData.optString("timestamp", null) != null &&
                    !menuData.getString("timestamp").isEmpty()) {
                if(sMenuPreferences.getMenuTimestamp().equals(menuData.getString("timestamp"))){
                    Log.b(TAG, " no update since last import : elapsed time " +
                            String.valueOf(System.currentTimeMillis() - sImportStart));
                    return false;
                }
                sTimestamp = menuData.getString("timestamp");
            }

            JSONObject appearance = menuData.getJSONObject("appearance");

            importMenuAppearance(appearance);

            JSONArray menu = menuData.getJSONArray("entries");

            // Existing items are removed only after the appearance is written and the entries
            // array was read, so a payload without "entries" throws first and leaves the old menu
            // in place.
            MenuQueries.getInstance().deleteMenuItemsForConvention(sConventionId);

            // -1 marks the top level: those items get no parent id.
            insertMenuGreenDao(menu, -1L);
        } catch (Exception e) {
            sTimestamp = "";
            Log.e(TAG, "error during menu import");
        }
        // Stored together with the convention id; after a failure the empty value cannot equal a
        // non-empty incoming timestamp, so the next such payload is imported again.
        sMenuPreferences.setMenuTimestamp(sTimestamp, String.valueOf(sConventionId));

        Log.b(TAG, " end of menu import : elapsed time " +
                String.valueOf(System.currentTimeMillis() - sImportStart));
        return true;
    }


    /**
     * Writes the menu colors for the current convention in one transaction, then asks MeaColor to
     * refresh the main menu colors; missing keys fall back to fixed hex defaults.
     */
    private void importMenuAppearance(JSONObject appearance){
        try {
            List<Colors> colorList = new ArrayList<>();
            ColorsDao colorsDao = DatabaseController.getDaoSession().getColorsDao();
            String activeTxtColor = appearance.optString("active_text_color", "");
            int activeTextColor;
            // Without an active text color the corporate background color is used instead of a hex
            // default.
            if(!activeTxtColor.isEmpty()){
                activeTextColor = Color.parseColor(activeTxtColor);
            } else {
                activeTextColor = MeaColor.getInstance().getCorporateBackgroundColor();
            }

            colorList.add(new Colors(null, "menu_background_color", Color.parseColor(appearance.optString("background_color", "#ffffff")), sConventionId));
            colorList.add(new Colors(null, "menu_text_color", Color.parseColor(appearance.optString("text_color", "#000000")), sConventionId));
            colorList.add(new Colors(null, "menu_dropdown_bg_color", Color.parseColor(appearance.optString("dropdown_background_color", "#ceced0")), sConventionId));
            colorList.add(new Colors(null, "menu_active_background_color", Color.parseColor(appearance.optString("active_background_color", "#ceced0")), sConventionId));
            colorList.add(new Colors(null, "menu_active_text_color", activeTextColor, sConventionId));
            String indicatorColor = appearance.optString("indicator_color", "");
            // The indicator color has no default and is stored only when the payload provides one.
            if(!indicatorColor.isEmpty()){
                colorList.add(new Colors(null, "menu_indicator_color", Color.parseColor(indicatorColor), sConventionId));
            }
            colorList.add(new Colors(null, "menu_divider_color", Color.parseColor(appearance.optString("divider_color", "#ceced0")), sConventionId));
            colorsDao.insertOrReplaceInTx(colorList);

            MeaColor.getInstance().updateMainMenuColors();
        } catch (Exception e){
            sTimestamp = "";
            Log.e(TAG, "error during menu appearance import");
        }
    }

    /**
     * Builds the items of one menu level, recursing into each item's "entries" with that item's id
     * as parent, and writes this level's items and group links in two batches.
     */
    private void insertMenuGreenDao(JSONArray menu, long parentId){

        try {
            List<MenuItems> importMenuItemList = new ArrayList<>();
            List<MenuItemsHaveUserGroup> importMenuItemGroupsList = new ArrayList<>();


            for(int i = 0; i < menu.length(); i++) {
                try {
                    MenuItems menuItem = new MenuItems();
                    // The id is drawn before parsing, so the group links and the child recursion
                    // below can use it.
                    long customId = generateLongId(importMenuItemList);
                    JSONObject dataObject = menu.getJSONObject(i);
                    menuItem.setMenuItemId(customId);
                    // Sort follows array position, e.g. the third entry gets sort 2.
                    menuItem.setSort(i);
                    if (parentId != -1){
                        menuItem.setParentId(parentId);
                    }
                    menuItem.setType(dataObject.getString("type"));
                    menuItem.setVisibility(dataObject.getInt("visibility"));

                    menuItem.setRelatedId(dataObject.optLong("id", -1));
                    menuItem.setConvention_id(sConventionId);
                    menuItem.setMultipleRelatedIds(dataObject.optString("ids", ""));
                    if(dataObject.has("key")){
                        menuItem.setKey(dataObject.getString("key"));
                    }
                    if(dataObject.has("label")) {
                        menuItem.setLabel(dataObject.getString("label"));
                    }
                    // An explicit JSON null icon leaves the icon unset.
                    if(dataObject.has("icon") && !dataObject.isNull("icon")){
                        menuItem.setIcon(dataObject.optString("icon", null));
                    }



                    // Only link and image items carry extern, session and url; extern and session
                    // default to "no".
                    if(menuItem.getType().equals("link") ||
                            menuItem.getType().equals("image")){
                        menuItem.setExtern(dataObject.optString("extern", "no"));
                        menuItem.setSession(dataObject.optString("session", "no"));
                        menuItem.setUrl(dataObject.optString("url", null));
                    }

                    if(menuItem.getType().equals("image")){
                        menuItem.setSrc(dataObject.optString("src", null));
                    }

                    if(dataObject.has("groups") && !dataObject.isNull("groups")) {

                        JSONArray menuItemGroups = dataObject.getJSONArray("groups");

                        for (int j = 0; j < menuItemGroups.length(); j++) {
                            MenuItemsHaveUserGroup menuItemsHaveUserGroup = new MenuItemsHaveUserGroup();

                            menuItemsHaveUserGroup.setMenuItems_id(customId);
                            // Each group entry is parsed from its string form, so both 7 and "7"
                            // give group id 7; a non-numeric entry throws and the item is not
                            // added to the list.
                            menuItemsHaveUserGroup.setUserGroup_id(Long.parseLong(menuItemGroups.get(j).toString()));
                            menuItemsHaveUserGroup.setConvention_id(sConventionId);

                            importMenuItemGroupsList.add(menuItemsHaveUserGroup);
                        }
                    }

                    if(dataObject.has("entries")){
                        JSONArray menuItemHasMenuItems = dataObject.getJSONArray("entries");
                        // Children are written by the recursive call before this level's batch, so
                        // their ids are already in the database when later ids at this level are
                        // checked.
                        insertMenuGreenDao(menuItemHasMenuItems, menuItem.getMenuItemId());
                    }

                    // Reached only if every step above succeeded; an item that throws is skipped
                    // silently, though its children may already have been written.
                    importMenuItemList.add(menuItem);

                } catch (Exception e) {}
            }

            sDaoSession.getMenuItemsDao().insertInTx(importMenuItemList);
            sDaoSession.getMenuItemsHaveUserGroupDao().insertInTx(importMenuItemGroupsList);
        } catch (Exception e){
            sTimestamp = "";
            Log.e(TAG, "error during menu data import");
        }
    }

    /**
     * A negative draw is made positive; because id is a long, even Integer.MIN_VALUE becomes
     * 2147483648, and e.g. -42 becomes 42.
     */
    private long generateLongId(List<MenuItems> importMenuItemList){
        long id = sRandom.nextInt();

        if(id < 0){
            id = id * -1;
        }

        // A new value is drawn only while checkDb and checkList both return false, that is while
        // the id is found both in the database and in this level's list.
        while (!checkDb(id) && !checkList(id, importMenuItemList)){
            id = sRandom.nextInt();

            if(id < 0){
                id = id * -1;
            }
        }
        return id;
    }

    /**
     * Returns true when no stored menu item has this id.
     */
    private boolean checkDb(long id){
        boolean conditionDb = false;

        List<MenuItems> list = sDaoSession.getMenuItemsDao().queryBuilder()
                .where(MenuItemsDao.Properties.MenuItemId.eq(id)).build().list();

        if(list.size() == 0){
            conditionDb = true;
        }
        return conditionDb;
    }


    /**
     * Returns true when no item collected at the current level has this id; items from other
     * levels are not in this list.
     */
    private boolean checkList(long id, List<MenuItems> importMenuItemList){
        boolean conditionList = true;

        for(MenuItems current : importMenuItemList){
            if(current.getMenuItemId() == id){
                conditionList = false;
                break;
            }
        }

        return conditionList;
    }
}
