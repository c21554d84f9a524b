/*
 * Imports one configuration JSON, either the app's global one or a convention's, into local
 * storage. Colors and whitelist entries go into database tables through the DAO session, while
 * flags, texts, links and ranking multipliers go into mGlobalPreferences, mostly keyed by
 * conventionId. insertConfiguration handles the general sections, and insertDaysFromConfiguration,
 * insertMenuFromConfiguration and insertDashboard each parse the same JSON string again and handle
 * one further section. The instance field mUpdateMenu is set by insertConfiguration and read by
 * insertMenuFromConfiguration, so both must run on the same instance in that order for a
 * single-event change to rebuild the menu. The static cancelImport flag makes the three later
 * methods return at once; insertConfiguration does not check it.
 */
package net.caldetra.mea.database;

import android.graphics.Color;

import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.Colors;
import net.caldetra.mea.model.greenDao.ColorsDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.WhiteListEntry;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.SyncConventionDataFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationData extends DatabaseController {
    private static final String TAG = "ConfigurationData";
    /**
     * Set to true only when a convention import changes the single-event setting. It is reset at
     * the start of each insertConfiguration call and read by insertMenuFromConfiguration.
     */
    private boolean mUpdateMenu;
    /**
     * Static, so a value set through setCancelImport applies to every instance until it is set
     * back to false.
     */
    private static boolean cancelImport = false;

    /**
     * An empty conventionId means the global configuration. Colors are then stored with a null
     * convention id, and only then are the start-screen details and the splash screen imported.
     * conventionId must not be null, because isEmpty is called on it directly.
     */
    public void insertConfiguration(String jsonConfig, String conventionId) {
        long start = System.currentTimeMillis();
        // Cleared first so that a flag left over from an earlier import cannot trigger a menu
        // rebuild.
        mUpdateMenu = false;

        List<Colors> colors = new ArrayList<>();
        ColorsDao colorsDao = getDaoSession().getColorsDao();
        JSONObject jsonSection;
        Long convId = null;

        // A non-empty id must be numeric; for example "42" becomes 42L and tags every color row
        // written below.
        if (!conventionId.isEmpty()) {
            convId = Long.valueOf(conventionId);
        }

        // Sections are read in a fixed order. A JSONException in any of them ends the remaining
        // sections, but the progress update and the timing logs after the catch still run.
        try {
            JSONObject jsonObject = new JSONObject(jsonConfig);

            JSONObject appearance = jsonObject.optJSONObject("colors");
            if (appearance != null) {
                // Each entry maps a JSON key to a stored color name, and Color.parseColor turns a
                // string such as "#FF0000" into a packed ARGB int. All ten are then written in one
                // transaction by insertOrReplaceInTx.
                colors.add(new Colors(null, "corporate_background_color", Color.parseColor(appearance.optString("corporate_background")), convId));
                colors.add(new Colors(null, "corporate_link_color", Color.parseColor(appearance.optString("corporate_link")), convId));
                colors.add(new Colors(null, "corporate_contrast_color", Color.parseColor(appearance.optString("corporate_contrast")), convId));
                colors.add(new Colors(null, "font_color", Color.parseColor(appearance.optString("font")), convId));
                colors.add(new Colors(null, "lighter_font_color", Color.parseColor(appearance.optString("lighter_font")), convId));
                colors.add(new Colors(null, "background_color", Color.parseColor(appearance.optString("background")), convId));
                colors.add(new Colors(null, "lighter_background_color", Color.parseColor(appearance.optString("lighter_background")), convId));
                colors.add(new Colors(null, "darker_background_color", Color.parseColor(appearance.optString("darker_background")), convId));
                colors.add(new Colors(null, "seperator_color", Color.parseColor(appearance.optString("separator")), convId));
                colors.add(new Colors(null, "lettertile_background_color", Color.parseColor(appearance.optString("lettertile_background")), convId));
                colorsDao.insertOrReplaceInTx(colors);

                // Runs after the transaction, so the main colors are refreshed once the new rows
                // exist.
                MeaColor.getInstance().updateMainColors();
            }else{
                Log.e(TAG, "no appearance data found");
            }

            jsonSection = jsonObject.optJSONObject("startscreen");
            if (jsonSection != null) {
                // The login flag is applied for both global and convention imports; the remaining
                // start-screen settings below are applied only for the global one.
                mGlobalPreferences.setLoginEnabled(jsonSection.optBoolean("login"));
                if(conventionId.isEmpty()) {
                    mGlobalPreferences.setLoginRequiredEnabled(jsonSection.optBoolean("login_required"));
                    mGlobalPreferences.setRegisterEnabled(jsonSection.optBoolean("register"));
                    mGlobalPreferences.setRecoverPWEnabled(jsonSection.optBoolean("recover_password"));

                    // colors still holds the ten appearance entries if that section was present,
                    // so the next insert writes them again together with these three.
                    colors.add(new Colors(null, "startscreen_button_color", Color.parseColor(jsonSection.optString("push_button_color")), convId));
                    colors.add(new Colors(null, "startscreen_button_text_color", Color.parseColor(jsonSection.optString("button_text_color")), convId));
                    colors.add(new Colors(null, "startscreen_link_button_color", Color.parseColor(jsonSection.optString("link_button_color")), convId));

                    // The default "null" makes a missing key and a JSON null both take the else
                    // branch. Only a real path is appended to the content base address.
                    if (!jsonSection.optString("image", "null").equals("null")) {
                        mGlobalPreferences.setStartscreenImage("https://content-backend.example" + jsonSection.optString("image"));
                    } else {
                        // The literal string "null" is stored as the no-image marker.
                        mGlobalPreferences.setStartscreenImage("null");
                    }
                    colorsDao.insertOrReplaceInTx(colors);
                    MeaColor.getInstance().updateMainColors();
                }
            }else{
                Log.e(TAG, "no startscreen data found");
            }

            JSONObject content = jsonObject.optJSONObject("content");
            if (content != null) {
                mGlobalPreferences.setWlanInfo(content.optString("wlan"));
                mGlobalPreferences.setApproval(content.optString("approval"));
                mGlobalPreferences.setImprint(content.optString("imprint"));
                mGlobalPreferences.setPolicy(content.optString("policy"));
                mGlobalPreferences.setSetupInfotext(content.optString("infotext"));
            }else{
                Log.e(TAG, "no content data found");
            }

            JSONObject location = jsonObject.optJSONObject("location");
            if (location != null) {
                // Coordinates are stored as strings per convention; a missing key stores an empty
                // string, because that is optString's default.
                mGlobalPreferences.setLocationLat(location.optString("latitude"), conventionId);
                mGlobalPreferences.setLocationLon(location.optString("longitude"), conventionId);
            }else{
                Log.e(TAG, "no location data found");
            }

            JSONObject features = jsonObject.optJSONObject("features");
            if (features != null) {
                // optBoolean yields false for a missing or non-boolean key, so an absent feature
                // is switched off rather than kept at its earlier value. The popup flag is the
                // only one in this block stored without conventionId.
                mGlobalPreferences.setWlanPopUpEnabled(features.optBoolean("wlan_show_popup"));
                mGlobalPreferences.setMatchmakingEnabled(features.optBoolean("matchmaking"), conventionId);
                mGlobalPreferences.setChatEnabled(features.optBoolean("chat"), conventionId);
                mGlobalPreferences.setApprovalEnabled(features.optBoolean("limit_app_access"), conventionId);
                mGlobalPreferences.setExhibitorsListFavEnabled(features.optBoolean("exhibitor_favorites"), conventionId);
                mGlobalPreferences.setRankingEnabled(features.optBoolean("ranking"), conventionId);
                mGlobalPreferences.setBeaconEnabled(features.optBoolean("beacons"), conventionId);
                mGlobalPreferences.setPlannerAppointments(features.optBoolean("planner_appointments"), conventionId);
                mGlobalPreferences.setMemberFavoritesEnabled(features.optBoolean("member_favorites"), conventionId);
                mGlobalPreferences.setGallerySharingEnabled(features.optBoolean("gallery_sharing"), conventionId);
                mGlobalPreferences.setDailyCheckin(features.optBoolean("daily_checkin"), conventionId);
                mGlobalPreferences.setLead(features.optBoolean("lead"), conventionId);

                boolean singleEvent = features.optBoolean("single");
                // compare single with prefs, if different set and mUpdateMenu = true
                if (singleEvent != mGlobalPreferences.isSingleEvent()) {
                    // The global setting is written whenever it differs, but the menu is flagged
                    // for a rebuild only on a convention import. For example, if the stored value
                    // is false and the convention config says true, true is stored and mUpdateMenu
                    // is set.
                    mGlobalPreferences.setSingleEvent(singleEvent);
                    if (!conventionId.isEmpty()) {
                        mUpdateMenu = true;
                    }
                }

                // The nested setup and user_profile objects are optional; without them the related
                // preferences keep their stored values.
                JSONObject setup =  features.optJSONObject("setup");
                if (setup != null) {
                    mGlobalPreferences.setSetupInfoTextEnabled(setup.optBoolean("infotext"));
                }

                JSONObject userProfile =  features.optJSONObject("user_profile");
                if (userProfile != null) {
                    mGlobalPreferences.setUserProfileCompanyEnabled(userProfile.optBoolean("show_company"), conventionId);
                    mGlobalPreferences.setQrCodeMemberEnabled(userProfile.optBoolean("qr_code"), conventionId);
                    mGlobalPreferences.setUserProfileEmailEnabled(userProfile.optBoolean("show_email"), conventionId);
                }else{
                    Log.e(TAG, "no userProfile data found");
                }

            }else{
                Log.e(TAG, "no features data found");
            }


            JSONObject tracking = jsonObject.optJSONObject("tracking");
            if (tracking != null) {
                // These three tracking values are stored without conventionId, so the latest
                // import overwrites them for all conventions.
                mGlobalPreferences.setTrackingCode(tracking.optString("tracking_code_native"));
                mGlobalPreferences.setPiwikServer(tracking.optString("piwik_server"));
                mGlobalPreferences.setPiwikId(tracking.optString("piwik_id"));
            }else{
                Log.e(TAG, "no GA/Piwik data found");
            }

            // Splash screen data is read only for the global configuration. jsonSection is
            // reassigned here and reused for the position check below.
            if (conventionId.isEmpty()) {
                jsonSection = jsonObject.optJSONObject("splashscreen");
                // A missing image key gives an empty string, which is not "null", so this branch
                // is still taken. Only an explicit "null" or a missing splashscreen section stores
                // the "null" marker.
                if (jsonSection != null && !jsonSection.optString("image").equals("null")) {
                    if (jsonSection.optJSONObject("images") != null) {
                        JSONObject images = jsonSection.optJSONObject("images");
                        // The image bucket is picked by exact density match: 1.0, 1.5, 2.0 and 3.0
                        // map to mdpi, hdpi, xhdpi and xxhdpi. Any other value, such as 2.625 or
                        // 4.0, falls to xxxhdpi.
                        if (AppSettings.density == 1.0) {
                            mGlobalPreferences.setSplashscreenImage("https://content-backend.example" + images.optString("mdpi"));
                        } else if (AppSettings.density == 1.5) {
                            mGlobalPreferences.setSplashscreenImage("https://content-backend.example" + images.optString("hdpi"));
                        } else if (AppSettings.density == 2.0) {
                            mGlobalPreferences.setSplashscreenImage("https://content-backend.example" + images.optString("xhdpi"));
                        } else if (AppSettings.density == 3.0) {
                            mGlobalPreferences.setSplashscreenImage("https://content-backend.example" + images.optString("xxhdpi"));
                        } else { //any other density
                            mGlobalPreferences.setSplashscreenImage("https://content-backend.example" + images.optString("xxxhdpi"));
                        }
                    } else {
                        mGlobalPreferences.setSplashscreenImage("https://content-backend.example" + jsonSection.optString("image"));
                    }
                }else {
                    mGlobalPreferences.setSplashscreenImage("null");
                }


                // jsonSection is checked again because this runs even when the splash section is
                // absent; in that case the position is stored as "null".
                if (jsonSection != null && !jsonSection.optString("position").equals("null"))
                    mGlobalPreferences.setSplashscreenPosition(jsonSection.optString("position"), conventionId);
                else
                    mGlobalPreferences.setSplashscreenPosition("null", conventionId);
            }

            JSONObject ranking = jsonObject.optJSONObject("ranking");
            if (ranking != null) {
                // A missing multiplier defaults to 1, so that action counts once; for example, a
                // config with no "scan" key stores 1 for scans.
                mGlobalPreferences.setRankingFavMulti(ranking.optInt("member_favorites", 1), conventionId);
                mGlobalPreferences.setRankingRateEventMulti(ranking.optInt("rate_event", 1), conventionId);
                mGlobalPreferences.setRankingWoiLikesMultiplier(ranking.optInt("wall_of_idea_like", 1), conventionId);
                mGlobalPreferences.setRankingWoiPostMultiplier(ranking.optInt("wall_of_idea_post", 1), conventionId);
                mGlobalPreferences.setRankingVotingMultiplier(ranking.optInt("voting", 1), conventionId);
                mGlobalPreferences.setRankingQuestionMultiplier(ranking.optInt("question", 1), conventionId);
                mGlobalPreferences.setRankingScanMultiplier(ranking.optInt("scan", 1), conventionId);

                // Missing link keys store empty strings, replacing any earlier titles or targets
                // for this convention.
                mGlobalPreferences.setMenuGamificationKey(ranking.optString("link"), conventionId);
                mGlobalPreferences.setGamificationLink1Title(ranking.optString("link_1_title"), conventionId);
                mGlobalPreferences.setGamificationLink1Target(ranking.optString("link_1_target"), conventionId);
                mGlobalPreferences.setGamificationLink2Title(ranking.optString("link_2_title"), conventionId);
                mGlobalPreferences.setGamificationLink2Target(ranking.optString("link_2_target"), conventionId);
            }else{
                Log.e(TAG, "no ranking data found");
            }

            // Groups are imported only when both keys exist and both hold arrays. OfflineData
            // receives the group list and the parent-child list together.
            if (jsonObject.has("groups") && jsonObject.has("group_is_in_group")) {
                JSONArray groups = jsonObject.optJSONArray("groups");
                JSONArray groupChilds = jsonObject.optJSONArray("group_is_in_group");
                if(groupChilds != null && groups != null) new OfflineData().insertGroupFromConfig(groups, groupChilds);
            }

            JSONObject localization = jsonObject.optJSONObject("localization");
            if (localization != null) {
                // When localization is present it is passed on with the convention id. When it is
                // absent, an error event is reported and the import continues.
                L.set(localization, true, conventionId);
            }else{
                // The literal "null" is handled like an empty id, so it is reported as missing
                // global localization.
                if(!conventionId.isEmpty() && !conventionId.equals("null")) {
                    Sentry.captureEvent(new Sentry.SentryEventBuilder()
                            .setMessage("missing localization for convention " + conventionId)
                            .setLevel(Sentry.SentryEventLevel.ERROR));
                }else{
                    Sentry.captureEvent(new Sentry.SentryEventBuilder()
                            .setMessage("missing global localization")
                            .setLevel(Sentry.SentryEventLevel.ERROR));
                }
            }

            JSONObject branding = jsonObject.optJSONObject("branding");
            if (branding != null) {
                // Branding flags default to true when their keys are missing, unlike the feature
                // flags above.
                mGlobalPreferences.setBrandingMeaLogoStart(branding.optBoolean("mea_logo_start", true));
                mGlobalPreferences.setBrandingShowRealization(branding.optBoolean("show_realization", true));
                mGlobalPreferences.setBrandingMeaFooter(branding.optBoolean("mea_footer", true));
            }

            // getJSONObject throws if "security" is not an object, which skips the remaining
            // sections. The pattern is only written when a password key exists; otherwise the
            // earlier one stays.
            if (jsonObject.has("security") && jsonObject.getJSONObject("security").has("password")) {
                GlobalPreferences.getInstance().setPasswordRegex(jsonObject.getJSONObject("security").optString("password" , ""));
            }

            if (jsonObject.has("whitelist")) {
                // All existing whitelist rows are deleted before the array is read, so the new
                // list fully replaces the old one. If "whitelist" is not an array, getJSONArray
                // throws after the delete and the table is left empty.
                getDaoSession().getWhiteListEntryDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
                JSONArray jArry = jsonObject.getJSONArray("whitelist");
                List<WhiteListEntry> importList = new ArrayList<>();
                // Each array element becomes one row holding its string as the URL, and the whole
                // list is inserted in one transaction.
                for (int i = 0; i < jArry.length(); i++) {
                    WhiteListEntry wl = new WhiteListEntry();
                    wl.setUrl(jArry.getString(i));
                    importList.add(wl);
                }
                getDaoSession().getWhiteListEntryDao().insertInTx(importList);
            }

            JSONObject scanner = jsonObject.optJSONObject("scanner");
            if(scanner != null) {
                JSONArray objects = scanner.optJSONArray("objects");
                if (objects != null && objects.length() > 0) {
                    // Matching is a substring test on the serialized array; for example,
                    // ["persons"] sets persons to true and locations to false. An absent or empty
                    // array leaves both stored flags unchanged.
                    String strJson = objects.toString();
                    mGlobalPreferences.setScannerObjectPersons(strJson.contains("persons"), conventionId);
                    mGlobalPreferences.setScannerObjectLocations(strJson.contains("locations"), conventionId);
                }

                // The info text is only overwritten when the key is present.
                if (scanner.has("info")) mGlobalPreferences.setScannerInfoText(scanner.optString("info",""), conventionId);

                JSONArray types = scanner.optJSONArray("types");
                if (types != null && types.length() > 0) {
                    String strJson = types.toString();
                    // The same substring test applies here, so "beacons" also matches "beacon".
                    mGlobalPreferences.setScannerTypeQRCode(strJson.contains("qrcode"), conventionId);
                    mGlobalPreferences.setScannerTypeBeacons(strJson.contains("beacon"), conventionId);
                }
            }
        } catch (JSONException ignore) {

        }
        // Reported as complete even when parsing stopped early.
        SyncConventionDataFragment.updateAppStructureProgress(100);

        Log.b(TAG, "InsertConfiguration ElapsedTime = " + (System.currentTimeMillis() - start));
        // Measures the same span as the line above and adds the number of color entries collected,
        // at most 13: ten appearance colors plus three start-screen colors.
        Log.b(TAG, "InsertColors ElapsedTime = " + (System.currentTimeMillis() - start) + " | Entities " + colors.size());
    }

    /**
     * Static, so it affects the day, menu and dashboard imports of every instance. It must be set
     * back to false before a new import, or those steps stay skipped.
     */
    public static void setCancelImport(boolean isCanceled) {
        cancelImport = isCanceled;
    }

    /**
     * Skipped entirely while an import is cancelled. A parse error is swallowed, and only the
     * timing is logged.
     */
    public void insertDaysFromConfiguration(String jsonConfig, Long conId) {
        if (cancelImport) return;

        long start = System.currentTimeMillis();
        try {
            JSONObject jsonObject = new JSONObject(jsonConfig);
            insertDays(jsonObject.optJSONArray("days"), conId);
        } catch (JSONException ignore) {
        }
        Log.b(TAG, "InsertDaysFromConfiguration ElapsedTime = " + (System.currentTimeMillis() - start));
    }

    /**
     * Also checks cancelImport, and does nothing for a null array, such as a config without a
     * "days" key.
     */
    private void insertDays(JSONArray days, Long conId) {
        if (cancelImport) return;
        if (days != null) {
            // insertJSONArray receives the DAO, a factory that builds a Day from each JSON
            // element, a comparison that treats two days as equal when their date strings match,
            // and the convention id.
            insertJSONArray(days, mDaoSession.getDayDao(), new ObjectInsert<Day>() {
                @Override
                public Day insert(List<Long> newPkList, JSONObject dataObject) throws JSONException {
                    // Each day_id is also added to newPkList, which insertJSONArray supplies, so
                    // that list collects the keys of all days built here.
                    newPkList.add(dataObject.optLong("day_id"));
                    // convention_id is read as a string and parsed, so "12" becomes 12L.
                    return new Day(
                            dataObject.optLong("day_id"),
                            dataObject.optString("day_date"),
                            Long.parseLong(dataObject.optString("convention_id"))
                    );
                }
            }, new Comparable<Day>() {
                @Override
                public boolean equals(Day newDay, Day oldDay) {
                    // Equality is by date string only; the ids are not compared.
                    return newDay.getDay_date().equals(oldDay.getDay_date());
                }
            }, conId);
        }
    }

    /**
     * Relies on mUpdateMenu from an earlier insertConfiguration call on this same instance.
     */
    public void insertMenuFromConfiguration(String jsonConfig, Long conId) {
        if (cancelImport) return;

        long start = System.currentTimeMillis();

        Log.e(TAG, "insertMenuFromConfiguration ");
        try {
            JSONObject jsonObject = new JSONObject(jsonConfig);

            // importMenu reports whether the menu version changed. A config without a "menu"
            // section passes null.
            boolean menuVersionChanged = MenuData.getInstance().importMenu(jsonObject.optJSONObject("menu"), conId);
            // A rebuild is triggered only when something changed, the main menu has been
            // initialized and the dashboard is the current fragment; otherwise no rebuild happens
            // here.
            if ((menuVersionChanged || mUpdateMenu) && MainMenuFragment.isMainMenuFragmentInitialized() && ViewController.getCurrentFragment() instanceof DashboardFragment) {
                Log.e(TAG, "build menu from import");
                MainMenuFragment.getInstance().setUpdateWaitingFlag();
                MainMenuFragment.getInstance().updateMenu();
            }
        } catch (JSONException ignore) {
        }
        Log.b(TAG, "InsertMenuFromConfiguration ElapsedTime = " + (System.currentTimeMillis() - start));
    }

    /**
     * Returns before logging the elapsed time when the config has no "dashboard" section.
     */
    public void insertDashboard(String jsonConfig, Long conId) {
        if (cancelImport) return;

        long start = System.currentTimeMillis();
        try {
            JSONObject jsonObject = new JSONObject(jsonConfig);
            // jsonObject is replaced by the dashboard section, so all later lookups are relative
            // to it.
            jsonObject = jsonObject.optJSONObject("dashboard");
            if (jsonObject == null) return;
            JSONObject appearance = jsonObject.optJSONObject("appearance");

            List<Colors> colors = new ArrayList<>();

            if (appearance != null) {
                ColorsDao colorsDao = getDaoSession().getColorsDao();
                // Only two colors are written, under the given convention id; a null conId gives
                // rows without a convention.
                colors.add(new Colors(null,  "dashboard_bg_color",        Color.parseColor(appearance.optString("background_color")), conId));
                colors.add(new Colors(null,  "dashboard_slider_text_color",Color.parseColor(appearance.optString("slider_text_color")), conId));
                colorsDao.insertOrReplaceInTx(colors);

                // Refreshes only the dashboard colors, not the main ones.
                MeaColor.getInstance().updateDashboardColors();
            }

            // Rows are imported even when appearance is missing; a missing "rows" key passes null.
            DashboardData.getInstance().importDashboard(jsonObject.optJSONArray("rows"), conId);
            // String.valueOf turns a null conId into the string "null", and the flag is then
            // stored under that id.
            mGlobalPreferences.setDashboardNeedsUpdate(true, String.valueOf(conId));
        } catch (JSONException ignore) {}

        Log.b(TAG, "InsertDashboardFromConfiguration ElapsedTime = " + (System.currentTimeMillis() - start));
    }
}
