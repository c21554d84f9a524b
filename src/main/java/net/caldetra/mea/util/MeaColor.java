/*
 * Keeps the app's theme colors in one lazily created instance: built-in defaults are set first,
 * then rows of the greenDao Colors table overwrite them by name, and getters hand the values to
 * views. Rows with no convention are read when no convention is active, otherwise the rows of the
 * active convention; menu and dashboard colors are loaded only when a convention is active. Some
 * values are derived rather than stored, such as darker and lighter corporate shades and a
 * translucent placeholder color. After a reload, registered UpdateColorsNotifier listeners are
 * called on the UI thread, and the mUpdate state makes a combined reload through updateAll notify
 * them once, at the end.
 */
package net.caldetra.mea.util;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.interfaces.UpdateColorsNotifier;
import net.caldetra.mea.model.greenDao.Colors;
import net.caldetra.mea.model.greenDao.ColorsDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.MainActivity;

public class MeaColor implements UpdateColorsNotifier {

    private static String       TAG       = "MeaColor";
    private static MeaColor     sInstance;                      // Singleton instance
    private ColorsDao          mDao;                           // DAO to access Colors table

    private GlobalPreferences   mGlobalPreferences;             // To access active convention
    private List<UpdateColorsNotifier> mUpdateColorsNotifier;   // Notifies specific listeners about color changes

    // different colors
    private int                 mCorporateBackgroundColor;      // corporate_background_color
    private int                 mCorporateLinkColor;            // corporate_link_color
    private int                 mCorporateContrastColor;        // corporate_contrast_color
    private int                 mFontColor;                     // font_color
    private int                 mLighterFontColor;              // lighter_font_color
    private int                 mBackgroundColor;               // background_color
    private int                 mLighterBackgroundColor;        // lighter_background_color
    private int                 mDarkerBackgroundColor;         // darker_background_color
    private int                 mSeparatorColor;                // seperator_color
    private int                 mLetterTileBackgroundColor;     // lettertile_background_color
    private int                 mInputPlaceholderColor;         // generated
    private int                 mStartscreenButtonColor;        // startscreen_button_color
    private int                 mStartscreenButtonTextColor;    // startscreen_button_text_color
    private int                 mStartscreenLinkButtonColor;    // startscreen_link_button_color
    private int                 mDashboardBackgroundColor;      // dashboard_bg_color
    private int                 mDashboardSliderTextColor;      // dashboard_slider_text_color
    private int                 mMenuBackgroundColor;           // menu_background_color
    private int                 mMenuDividerColor;              // menu_divider_color
    private int                 mMenuTextColor;                 // menu_text_color
    private int                 mMenuDropdownBackgroundColor;   // menu_dropdown_bg_color
    private int                 mMenuDropdownTextColor;         // default only, not loaded
    private int                 mMenuHighlightColor;            // default only, not loaded
    private int                 mMenuIndicatorColor;            // menu_indicator_color
    private int                 mMenuActiveBackgroundColor;     // menu_active_background_color
    private int                 mMenuActiveTextColor;           // menu_active_text_color
    private int                 mMenuDarkerIndicatorColor;      // generated

    private int                 mSystemIconBgColor;             // system - BLUE
    private int                 mPushIconBgColor;               // push - YELLOW
    private int                 mNewsIconBgColor;               // news - GREEN
    private int                 mBeaconIconBgColor;             // beacon - DARK BLUE
    private int                 mChatIconBgColor;              // chat

    private int                 mCorporateColorDarker;          // generated
    private int                 mCorporateColorLighter;         // generated

    /**
     * Records which reload started the current round; only the method matching it, or the last
     * step of updateAll, notifies listeners, and updateColorsOnViews sets it back to none.
     */
    private eColorUpdate        mUpdate;


    /**
     * Opens the Colors DAO from DatabaseController.mDaoSession, so the database session must exist
     * before the first getInstance call. Values left at 0 here, such as the corporate background
     * and link colors, are fully transparent until a matching row is loaded.
     */
    private MeaColor() {
        mDao = DatabaseController.mDaoSession.getColorsDao();
        mUpdateColorsNotifier = new ArrayList<UpdateColorsNotifier>();
        mGlobalPreferences = GlobalPreferences.getInstance();

        mFontColor = Color.parseColor("#FFFFFF");
        mLighterFontColor = Color.parseColor("#727274");

        mBackgroundColor = Color.parseColor("#F4F4F6");
        mLighterBackgroundColor = Color.parseColor("#ffffff");
        mDarkerBackgroundColor = Color.parseColor("#FFFFFF");

        mSeparatorColor = Color.parseColor("#ceced0");

        mLetterTileBackgroundColor = Color.parseColor("#ceced0");

        mStartscreenButtonColor = Color.parseColor("#287CD1");
        mStartscreenButtonTextColor = Color.parseColor("#FFFFFF");
        mStartscreenLinkButtonColor = Color.parseColor("#000000");

        mDashboardBackgroundColor = Color.parseColor("#FFFFFF");
        mDashboardSliderTextColor = Color.parseColor("#636363");

        mMenuBackgroundColor = Color.parseColor("#FFFFFF");
        mMenuDividerColor = Color.parseColor("#287CD1");
        mMenuTextColor = Color.parseColor("#000000");
        mMenuDropdownBackgroundColor = Color.parseColor("#CCEAF7");
        mMenuDropdownTextColor = Color.parseColor("#000000");
        mMenuActiveBackgroundColor = Color.parseColor("#E5F4FB");
        mMenuActiveTextColor = Color.parseColor("#BBFAF5");

        mSystemIconBgColor = Color.parseColor("#66a7f0");
        mPushIconBgColor = Color.parseColor("#efc94c");
        mNewsIconBgColor = Color.parseColor("#45b29d");
        mBeaconIconBgColor = Color.parseColor("#334d5c");

        mChatIconBgColor = Color.parseColor("#C8C7CC");
        mUpdate = eColorUpdate.none;
        mCorporateBackgroundColor = 0;
        mCorporateLinkColor = 0;
        mCorporateContrastColor = Color.parseColor("#ffffff");
        mInputPlaceholderColor = 0;
        mMenuHighlightColor = 0;
        mMenuIndicatorColor = 0;
        mMenuDarkerIndicatorColor = 0;
        mCorporateColorDarker = 0;
        mCorporateColorLighter = 0;

        // Loads stored colors over these defaults; the listener list is still empty, so nobody is
        // notified yet.
        updateAll();
    }

    /**
     * Created on first use; later calls return the same instance with whatever colors were last
     * loaded.
     */
    public static MeaColor getInstance() {
        if (sInstance == null) {
            sInstance = new MeaColor();
        }

        return sInstance;
    }


    /**
     * Updates all colors.
     */
    public void updateAll() {
        // Trace with a convention active: mUpdate becomes all, updateMainColors and
        // updateMainMenuColors do not notify, and updateDashboardColors notifies once. Without a
        // convention it stays main, and updateMainColors notifies at its end.
        mUpdate = eColorUpdate.main;
        if (mGlobalPreferences.getCurrentConventionLong() != null) {
            mUpdate = eColorUpdate.all;
        }

        updateMainColors();

        if (mGlobalPreferences.getCurrentConventionLong() != null) {
            updateMainMenuColors();
            updateDashboardColors();
        }
    }

    /**
     * Add UpdateColorsNotifier
     *
     * @param updateColorsNotifier UpdateColorsNotifier
     */
    public void addUpdateColorsNotifier(UpdateColorsNotifier updateColorsNotifier) {
        // Ignores null and listeners already in the list, so each listener is called at most once
        // per update.
        if (mUpdateColorsNotifier != null
                && updateColorsNotifier != null
                && !mUpdateColorsNotifier.contains(updateColorsNotifier)) {
            mUpdateColorsNotifier.add(updateColorsNotifier);
        }
    }

    /**
     * Remove UpdateColorsNotifier
     *
     * @param updateColorsNotifier UpdateColorsNotifier
     */
    public void removeUpdateColorsNotifier(UpdateColorsNotifier updateColorsNotifier) {
        // Null or unknown listeners are ignored.
        if (updateColorsNotifier != null && mUpdateColorsNotifier.contains(updateColorsNotifier)) {
            mUpdateColorsNotifier.remove(updateColorsNotifier);
        }
    }

    /**
     * Updates colors for all visible views.
     */
    @Override
    public void updateColorsOnViews() {
        // Reset first so that the next standalone update call can set its own state and notify.
        mUpdate = eColorUpdate.none;

        if (mUpdateColorsNotifier != null && !mUpdateColorsNotifier.isEmpty()) {
            for (final UpdateColorsNotifier current : mUpdateColorsNotifier) {
                // Casts the current activity to MainActivity, so this must only run while the
                // current activity is a MainActivity; the activity is fetched again for every
                // listener.
                MainActivity activity = ((MainActivity) Controller.getInstance().getCurrentActivity());

                // When the activity is destroyed, the listener is skipped for this round and is
                // not retried later.
                if(!activity.isDestroyed()){
                    // Posted to the UI thread, so listeners may run after this method has
                    // returned.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            current.updateColorsOnViews();
                        }
                    });
                }
            }
        }
    }

    /**
     * Updates all general main colors for the app.
     */
    public void updateMainColors() {
        // Called alone from none, this becomes main and notifies at the end; inside updateAll the
        // state is already main or all.
        if (mUpdate == eColorUpdate.none) {
            mUpdate = eColorUpdate.main;
        }

        List<Colors> mainColors;
        Long currentConvention = mGlobalPreferences.getCurrentConventionLong();
        // A null convention selects the global rows, those with no convention id.
        if (currentConvention == null) {
            mainColors = mDao.queryBuilder().where(ColorsDao.Properties.Convention_id.isNull()).list();
        } else {
            mainColors = mDao.queryBuilder().where(ColorsDao.Properties.Convention_id.eq(currentConvention)).list();
        }
        // Names not listed are ignored; if several rows share a name, the last one in the query
        // result wins.
        for (Colors color : mainColors) {
            switch (color.getName()) {
                case "corporate_background_color":
                    mCorporateBackgroundColor = color.getValue();
                    // Opaque black (0xFF000000) has HSV value 0, where changeColorContrast would
                    // set the value to 0.8 and give a light gray, so black is kept as its own
                    // darker shade.
                    if (mCorporateBackgroundColor == -16777216) {
                        mCorporateColorDarker = mCorporateBackgroundColor;
                    } else {
                        mCorporateColorDarker = changeColorContrast(mCorporateBackgroundColor, 0.8f);
                    }
                    // Scales brightness by 1.3, e.g. value 0.5 becomes 0.65.
                    mCorporateColorLighter = changeColorContrast(mCorporateBackgroundColor, 1.3f);
                    break;
                case "corporate_link_color":
                    mCorporateLinkColor = color.getValue();
                    break;
                case "corporate_contrast_color":
                    mCorporateContrastColor = color.getValue();
                    break;
                case "font_color":
                    mFontColor = color.getValue();
                    // Same RGB as the font color with alpha 85 of 255, one third opacity; e.g.
                    // font #FFFFFF gives #55FFFFFF.
                    mInputPlaceholderColor = Color.argb(85, Color.red(color.getValue()), Color.green(color.getValue()), Color.blue(color.getValue()));
                    break;
                case "lighter_font_color":
                    mLighterFontColor = color.getValue();
                    break;
                case "background_color":
                    mBackgroundColor = color.getValue();
                    break;
                case "lighter_background_color":
                    mLighterBackgroundColor = color.getValue();
                    break;
                case "darker_background_color":
                    mDarkerBackgroundColor = color.getValue();
                    break;
                case "seperator_color":
                    mSeparatorColor = color.getValue();
                    break;
                case "lettertile_background_color":
                    mLetterTileBackgroundColor = color.getValue();
                    break;
                case "startscreen_button_color":
                    mStartscreenButtonColor = color.getValue();
                    break;
                case "startscreen_button_text_color":
                    mStartscreenButtonTextColor = color.getValue();
                    break;
                case "startscreen_link_button_color":
                    mStartscreenLinkButtonColor = color.getValue();
                    break;
            }
        }

        if (mUpdate == eColorUpdate.main) {
            updateColorsOnViews();
        }
    }

    /**
     * Updates all dashboard colors for the app.
     */
    public void updateDashboardColors() {
        Long currentConvention = mGlobalPreferences.getCurrentConventionLong();
        // No effect without an active convention; the dashboard defaults from the constructor
        // stay.
        if (currentConvention != null) {
            if (mUpdate == eColorUpdate.none) {
                mUpdate = eColorUpdate.dash;
            }

            // Queries the same convention rows again and keeps only the two dashboard names.
            List<Colors> dashColors = mDao.queryBuilder().where(ColorsDao.Properties.Convention_id.eq(currentConvention)).list();
            for (Colors color : dashColors) {
                switch (color.getName()) {
                    case "dashboard_bg_color":
                        mDashboardBackgroundColor = color.getValue();
                        break;
                    case "dashboard_slider_text_color":
                        mDashboardSliderTextColor = color.getValue();
                        break;
                }
            }

            // Notifies when called alone (dash) and at the end of updateAll (all), which calls
            // this method last.
            if (mUpdate == eColorUpdate.all || mUpdate == eColorUpdate.dash) {
                updateColorsOnViews();
            }
        }
    }

    /**
     * Updates all main menu colors for the app.
     */
    public void updateMainMenuColors() {
        Long currentConvention = mGlobalPreferences.getCurrentConventionLong();
        if (currentConvention != null) {
            // Called alone, this becomes menu and notifies; inside updateAll it stays all and
            // leaves notification to updateDashboardColors.
            if (mUpdate == eColorUpdate.none) {
                mUpdate = eColorUpdate.menu;
            }

            List<Colors> menuColors = mDao.queryBuilder().where(ColorsDao.Properties.Convention_id.eq(currentConvention)).list();
            for (Colors color : menuColors) {
                switch (color.getName()) {
                    case "menu_background_color":
                        mMenuBackgroundColor = color.getValue();
                        break;
                    case "menu_text_color":
                        mMenuTextColor = color.getValue();
                        break;
                    case "menu_dropdown_bg_color":
                        mMenuDropdownBackgroundColor = color.getValue();
                        break;
                    case "menu_active_background_color":
                        mMenuActiveBackgroundColor = color.getValue();
                        break;
                    case "menu_active_text_color":
                        mMenuActiveTextColor = color.getValue();
                        break;
                    case "menu_indicator_color":
                        mMenuIndicatorColor = color.getValue();
                        // Darker shade at 80% brightness, e.g. value 0.5 becomes 0.4; the darker
                        // indicator stays 0 until this row is loaded.
                        mMenuDarkerIndicatorColor = changeColorContrast(mMenuIndicatorColor, 0.8f);
                        break;
                    case "menu_divider_color":
                        mMenuDividerColor = color.getValue();
                        break;
                }
            }

            if (mUpdate == eColorUpdate.menu) {
                updateColorsOnViews();
            }
        }
    }

    /**
     * Scales the HSV value (brightness) by contrast; a value of 0 is set to contrast instead,
     * since multiplying would keep it at 0. Example: value 0.6 with 1.3 gives 0.78, and values
     * above 1 are pinned by HSVToColor. Alpha is not passed to HSVToColor, so the result is
     * opaque.
     */
    public int changeColorContrast(int color, float contrast) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (hsv[2] == 0.0f) {
            hsv[2] += contrast * 1.0f;
        } else {
            hsv[2] *= contrast;
        }
        return Color.HSVToColor(hsv);
    }

    /**
     * Same rule applied to saturation: multiplied by the factor, or set to it when the color is
     * gray (saturation 0); the result is opaque.
     */
    public int changeColorSaturation(int color, float saturation) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (hsv[1] == 0.0f) {
            hsv[1] += saturation * 1.0f;
        } else {
            hsv[1] *= saturation;
        }
        return Color.HSVToColor(hsv);
    }

    /**
     * Scales only alpha and rounds it, e.g. alpha 255 with f 0.5 gives 128; RGB stays unchanged.
     */
    public int changeAlpha(int color, float f) {
        int a = Math.round(Color.alpha(color) * f);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a, r, g, b);
    }

    public int getCorporateBackgroundColor() {
        return mCorporateBackgroundColor;
    }

    public int getCorporateLinkColor() {
        return mCorporateLinkColor;
    }

    public int getCorporateContrastColor() {
        return mCorporateContrastColor;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public int getLighterFontColor() {
        return mLighterFontColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getLighterBackgroundColor() {
        return mLighterBackgroundColor;
    }

    public int getDarkerBackgroundColor() {
        return mDarkerBackgroundColor;
    }

    public int getSeparatorColor() {
        return mSeparatorColor;
    }

    public int getLetterTileBgColor() {
        return mLetterTileBackgroundColor;
    }

    /**
     * Derived in updateMainColors from the corporate background; 0 until a
     * corporate_background_color row is loaded.
     */
    public int getCorporateColorDark() {
        return mCorporateColorDarker;
    }

    public int getCorporateColorLight() {
        return mCorporateColorLighter;
    }

    public int getInputPlaceholderColor() {
        return mInputPlaceholderColor;
    }

    public int getStartscreenButtonColor() {
        return mStartscreenButtonColor;
    }

    public int getStartscreenButtonTextColor() {
        return mStartscreenButtonTextColor;
    }

    public int getStartscreenLinkButtonColor() {
        return mStartscreenLinkButtonColor;
    }

    public int getDashboardBackgroundColor() {
        return mDashboardBackgroundColor;
    }

    public int getDashboardSliderTextColor() {
        return mDashboardSliderTextColor;
    }

    public int getMenuBackgroundColor() {
        return mMenuBackgroundColor;
    }

    public int getMenuDividerColor() {
        return mMenuDividerColor;
    }

    public int getMenuTextColor() {
        return mMenuTextColor;
    }

    public int getMenuActiveBgColor() {
        return mMenuActiveBackgroundColor;
    }

    public int getMenuActiveTextColor() {
        return mMenuActiveTextColor;
    }

    public int getMenuIndicatorColor() {
        return mMenuIndicatorColor;
    }

    public int getMenuDropDownBgColor() {
        return mMenuDropdownBackgroundColor;
    }

    public int getMenuDropDownTextColor() {
        return mMenuDropdownTextColor;
    }

    public int getMenuHighlightColor() {
        return mMenuHighlightColor;
    }

    /**
     * 0 until a menu_indicator_color row is loaded.
     */
    public int getMenuDarkerIndicatorColor() {
        return mMenuDarkerIndicatorColor;
    }

    /**
     * Returns the correct background color for the notification icon, based on type.
     *
     * @param type Type of notification. Check {@link NotificationConst.eNotificationType}.
     * @return Background color depending on type.
     */
    public int getNotificationIconBackground(NotificationConst.eNotificationType type) {
        // Types without a case keep 0, which is fully transparent; a null type throws
        // NullPointerException at the switch.
        int bgColor = 0;
        switch (type) {
            case SYSTEM:
                bgColor = mSystemIconBgColor;
                break;
            case PUSH:
                bgColor = mPushIconBgColor;
                break;
            case NEWS:
                bgColor = mNewsIconBgColor;
                break;
            case BEACON:
                bgColor = mBeaconIconBgColor;
                break;
            // Chat icons share the letter tile background, which can be loaded from the database.
            case CHAT:
                //TODO set chatbg color
                bgColor = mLetterTileBackgroundColor;
                break;
        }

        return bgColor;
    }

    /**
     * none means no reload is in progress; all means updateAll with a convention; main, dash and
     * menu name the single update method that started the round and will notify.
     */
    private enum eColorUpdate {
        none, all, main, dash, menu
    }

}
