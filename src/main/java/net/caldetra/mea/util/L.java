package net.caldetra.mea.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.settings.GlobalPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Localization texts from the CMS configuration: one JSON object for the global configuration and one per convention,
 * nested by path segments, e.g. L.get("generalui//button//btn_ok"). Segments match case-insensitively.
 * The texts are persisted, so they are there after a restart without a new download.
 */
public class L {
    private static final String TAG = "L";
    private static final String PREFS_NAME = "localization";
    private static final String TEXTS = "texts_";   // + convention id, "" = global texts

    private static JSONObject sGlobalTexts = new JSONObject();
    private static JSONObject sConventionTexts = new JSONObject();
    private static String sConventionId = null;      // convention of sConventionTexts

    private L() {
    }

    private static SharedPreferences prefs() {
        return Controller.getInstance().getCurrentApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static JSONObject load(String conventionId) {
        try {
            return new JSONObject(prefs().getString(TEXTS + conventionId, "{}"));
        } catch (JSONException e) {
            Log.e(TAG, "stored localization of convention '" + conventionId + "' is invalid");
            return new JSONObject();
        }
    }

    /**
     * Loads the stored texts of the global configuration and of the current convention.
     */
    public static void initialize() {
        sGlobalTexts = load("");
        sConventionId = GlobalPreferences.getInstance().getCurrentConventionString();
        sConventionTexts = load(sConventionId);
    }

    /**
     * Keeps the localization of a configuration.
     * @param localization - the "localization" object of the configuration
     * @param persist - also store it for later app starts
     * @param conventionId - convention of the configuration, "" for the global configuration
     */
    public static void set(JSONObject localization, boolean persist, String conventionId) {
        if (persist) {
            prefs().edit().putString(TEXTS + conventionId, localization.toString()).apply();
        }
        if (conventionId.isEmpty()) {
            sGlobalTexts = localization;
        }
        if (conventionId.equals(sConventionId)) {
            sConventionTexts = localization;
        }
    }

    /**
     * Forgets the texts of the convention left; the texts of the current convention are loaded on the next get().
     */
    public static void resetLocalization() {
        sConventionId = null;
        sConventionTexts = new JSONObject();
    }

    /**
     * @param path - segments separated by "//"
     * @return the text of the current convention, else the global text, else ""
     */
    public static String get(String path) {
        String conventionId = GlobalPreferences.getInstance().getCurrentConventionString();
        if (!conventionId.equals(sConventionId)) {
            sConventionTexts = load(conventionId);
            sConventionId = conventionId;
        }
        String text = find(sConventionTexts, path);
        return text != null ? text : getGlobal(path);
    }

    /**
     * @param path - segments separated by "//"
     * @return the text of the global configuration, else ""
     */
    public static String getGlobal(String path) {
        String text = find(sGlobalTexts, path);
        return text != null ? text : "";
    }

    private static String find(JSONObject texts, String path) {
        Object current = texts;
        for (String segment : path.split("//")) {
            if (!(current instanceof JSONObject)) {
                return null;
            }
            current = optIgnoreCase((JSONObject) current, segment);
        }
        return current instanceof String ? (String) current : null;
    }

    private static Object optIgnoreCase(JSONObject object, String name) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equalsIgnoreCase(name)) {
                return object.opt(key);
            }
        }
        return null;
    }
}
