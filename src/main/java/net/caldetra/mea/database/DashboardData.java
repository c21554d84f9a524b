/*
 * Serves two roles around dashboard items. importDashboard turns a JSON array of rows, each
 * holding an entries array, into DashboardItems and item-to-user-group links for one convention,
 * replaces that convention's stored items and inserts the links. The getters read fields of a
 * single item's JSON, which must first be handed over with setData; several convert units, pick a
 * density-specific image or map placeholder values to defaults. All instances share a static
 * DaoSession and Random, and every constructor call reassigns both.
 */
package net.caldetra.mea.database;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.DashboardItemsDao;
import net.caldetra.mea.model.greenDao.DashboardItemsHaveUserGroup;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardData {

    private static final String TAG = "DashboardData";
    private JSONObject mData;
    private static Random sRandom;
    private static DaoSession sDaoSession;
    private static DashboardData sInstance;


    /**
     * Lazily creates one shared instance on the first call; the public constructor still allows
     * other instances.
     */
    public static DashboardData getInstance(){
        if(sInstance == null){
            sInstance = new DashboardData();
        }
        return sInstance;
    }

    public DashboardData(){
        sDaoSession = DatabaseController.getDaoSession();
        sRandom = new Random();
    }

    public void importDashboard(JSONArray dashboardData, Long conventionId){
        try {
            JSONObject row;
            JSONArray entries;

            //Entries
            List<DashboardItems> dashboardItems = new ArrayList<DashboardItems>();
            List<DashboardItemsHaveUserGroup> importDashboardItemGroupsList = new ArrayList<DashboardItemsHaveUserGroup>();

            for(int i = 0; i < dashboardData.length(); i++){

                row = dashboardData.optJSONObject(i);

                entries = row.optJSONArray("entries");
                for(int j = 0; j < entries.length(); j++){

                    JSONObject dataObject = entries.getJSONObject(j);
                    // The sort key is the row index's digits followed by the entry index's digits,
                    // so row 0 entry 5 gives 5 and row 2 entry 3 gives 23.
                    String sort = String.valueOf(i) + String.valueOf(j);

                    //DashboardItems
                    DashboardItems dbItem1 = new DashboardItems(generateLongId(dashboardItems), Integer.valueOf(sort), dataObject.optString("type"), dataObject.optInt("visibility"), dataObject.toString(), conventionId);

                    dashboardItems.add(dbItem1);

                    if(dataObject.has("groups") && !dataObject.isNull("groups")){
                        JSONArray dashboardItemGroups = dataObject.getJSONArray("groups");
                        DashboardItemsHaveUserGroup dashboardItemHasGroups;

                        for(int k = 0; k < dashboardItemGroups.length(); k++){
                            dashboardItemHasGroups = new DashboardItemsHaveUserGroup();
                            dashboardItemHasGroups.setDashboardItems_id(dbItem1.getDashboardItemId());
                            // Going through toString lets each group be either a JSON number or a
                            // numeric string.
                            dashboardItemHasGroups.setUserGroup_id(Long.parseLong(dashboardItemGroups.get(k).toString()));
                            dashboardItemHasGroups.setConvention_id(conventionId);
                            importDashboardItemGroupsList.add(dashboardItemHasGroups);
                        }
                    }
                }
            }

            // Writes begin only after the loop, so a JSONException while parsing leaves the stored
            // dashboard untouched; the convention's old items are deleted before the new ones are
            // written.
            sDaoSession.getDashboardItemsDao().queryBuilder().where(DashboardItemsDao.Properties.Convention_id.eq(conventionId)).buildDelete().executeDeleteWithoutDetachingEntities();
            sDaoSession.getDashboardItemsDao().insertOrReplaceInTx(dashboardItems);
            sDaoSession.getDashboardItemsHaveUserGroupDao().insertInTx(importDashboardItemGroupsList);

            Log.d(TAG, "size of dashboardItems " + dashboardItems.size());
            Log.d(TAG, "size of dashboardItemHasGroups " + importDashboardItemGroupsList.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before any getter below, since they all read mData, which is null until then.
     */
    public void setData(JSONObject data){
        mData = data;
    }

    public int getBackgroundColor(){
        // Color.parseColor takes #RRGGBB or #AARRGGBB, so the default is fully transparent; an
        // unparseable value throws IllegalArgumentException.
        return Color.parseColor(mData.optString("bg_color", "#00000000"));
    }

    public int getTextColor(){
        return Color.parseColor(mData.optString("text_color", "#00000000"));
    }

    public String getBackgroundImage(){
        JSONObject bg_imgs = mData.optJSONObject("bg_img");
        String scaledImage;

        if(bg_imgs != null){
            // Only exact densities match: 1, 1.5, 2 and 3 pick their own image, and any other
            // value, such as 0.75 or 2.625, falls through to xxxhdpi. A bg_img that is not an
            // object is read as one plain string.
            if(AppSettings.density == 1f){
                scaledImage = bg_imgs.optString("mdpi");
            } else if(AppSettings.density == 1.5f){
                scaledImage = bg_imgs.optString("hdpi");
            } else if(AppSettings.density == 2f){
                scaledImage = bg_imgs.optString("xhdpi");
            } else if(AppSettings.density == 3f){
                scaledImage = bg_imgs.optString("xxhdpi");
            } else {
                scaledImage = bg_imgs.optString("xxxhdpi");
            }
        } else {
            scaledImage = mData.optString("bg_img");
        }

        return scaledImage;
    }

    public String getUrl(){
        return mData.optString("url");
    }

    public String getExtern(){
        return mData.optString("extern");
    }

    public String getSession(){
        return mData.optString("session");
    }

    public String getCountdownVisibility(){
        return mData.optString("countdown_visible");
    }

    public String getCountdownTitle(){
        return mData.optString("countdown_title");
    }

    public String getCountdownTarget(){
        return mData.optString("countdown_target");
    }

    public Long getCountdownTargetUnix(){
        // Converts seconds to milliseconds; a missing value yields 0.
        return mData.optLong("countdown_target_unix_ts") * 1000;
    }

    public String getTitle(){
        return mData.optString("title");
    }

    public int getTitleColor(){
        // Needs title_color as a colour string; when it is absent, optString gives an empty string
        // and parseColor throws IllegalArgumentException.
        return Color.parseColor(mData.optString("title_color"));
    }

    public int getTitleBackgroundColor(){
        return Color.parseColor(mData.optString("title_bg_color"));
    }

    public String getIcon(){
        String icon = mData.optString("icon");

        if(!icon.isEmpty()){
            // The value is the hex form of one character code: "41" parses to 65 and becomes "A".
            // The char cast keeps only the low 16 bits, and non-hex text throws
            // NumberFormatException.
            Integer val = Integer.parseInt(icon, 16);
            icon = String.valueOf((char) val.intValue());
        }

        return icon;
    }

    public String getText(){
        return mData.optString("text");
    }

    public String getCategoryId(){
        return mData.optString("category_id");
    }

    public String getSort() {
        return mData.optString("sort");
    }

    public int getDuration() {
        return mData.optInt("duration") * 1000;
    }

    public String getUseLink() {
        return mData.optString("use_link");
    }

    public int getLimit() {
        return mData.optInt("limit", 0);
    }

    public boolean getFavOnly() {
        String fav = mData.optString("fav_only");

        // Any non-empty value other than "no" enables the filter.
        if(fav != null && !fav.isEmpty() && !fav.equals("no")){
            return true;
        }

        return false;
    }

    public boolean getImgRequired() {
        String img = mData.optString("no_img");

        // True only for the exact value "no".
        if(img != null && !img.isEmpty() && img.equals("no")){
            return true;
        }

        return false;
    }

    public Long getGroupId() {
        String group = mData.optString("group_id", "-1");

        // org.json renders an explicit JSON null as the string "null", so both that and an absent
        // key end as -1; other non-numeric text throws NumberFormatException.
        if("null".equals(group)){
            group = "-1";
        }

        return Long.valueOf(group);
    }

    public String getDisplay(){
        return mData.optString("display", "name");
    }

    private long generateLongId(List<DashboardItems> dbItemList){
        // nextInt can return any int and the product is taken as a long, so even Integer.MIN_VALUE
        // turns into the positive 2147483648 without overflow.
        long id = sRandom.nextInt();

        if(id < 0){
            id = id * -1;
        }

        // Draws again only while both checks report the id as taken, that is, present in the table
        // and among the pending items at once.
        while(!checkDb(id) && !checkList(id, dbItemList)){
            id = sRandom.nextInt();

            if(id < 0){
                id = id * -1;
            }
        }

        return id;
    }

    /**
     * True when no stored item has this id.
     */
    private boolean checkDb(long id){

        int size = sDaoSession.getDashboardItemsDao().queryBuilder().where(DashboardItemsDao.Properties.DashboardItemId.eq(id)).build().list().size();
        boolean bSize;

        if(size == 0){
            bSize = true;
        } else {
            bSize = false;
        }

        return bSize;
    }

    /**
     * True when no item built in the current import has this id.
     */
    private boolean checkList(long id, List<DashboardItems> dbList){

        boolean bSize = true;

        for(DashboardItems dbItem : dbList){
            if(dbItem.getDashboardItemId() == id){
                bSize = false;
                break;
            }
        }

        return bSize;
    }

    public String getButtonTitle(){
        return mData.optString("button_text");
        }

    public String getMode() {
        return mData.optString("mode");
    }

    public JSONArray getVotings(){
        return mData.optJSONArray("votings");
    }

    public String getViewUrl() {
        return mData.optString("view_url");
    }

    public String getViewSesssion() {
        return mData.optString("view_session");
    }
}
