/*
 * Sends screen-view hits to a Piwik server through one shared tracker. Each trackScreenView call
 * rereads the server URL and site id from GlobalPreferences and rebuilds the Piwik Tracker through
 * initTracker when they differ from the values it was built with. If the user allows tracking, it
 * then records the screen either plainly or under the current convention. When the current
 * convention id has no stored row, the call reports this to Sentry, deletes that convention's
 * data, resets the menu and localization and returns to the convention list.
 */
package net.caldetra.mea.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import java.net.MalformedURLException;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.TrackMe;
import org.piwik.sdk.Tracker;

/**
 * Piwik Tracking class
 *
 */
public class PiwikTracker {
    private static final String TAG = PiwikTracker.class.getSimpleName();

    /**
     * Screen names passed to trackScreenView; inside a convention each one becomes the path
     * segment after the convention id, and its part before any slash goes into the title.
     */
    public static final String MAP = "map";
    public static final String AGENDA = "agenda";
    public static final String EVENT_DETAIL = "event-detail";
    public static final String NEWS = "news";
    public static final String NEWS_DETAIL = "news-detail";
    public static final String IMPRINT = "imprint";
    public static final String PICTURES = "pictures";
    public static final String PICTURE_DETAIL = "picture-detail";
    public static final String DOCUMENTS = "documents";
    public static final String DOCUMENT_DETAIL = "document-detail";
    public static final String SPONSORS = "sponsors";
    public static final String EXHIBITORS = "exhibitors";
    public static final String EXHIBITOR_DETAIL = "exhibitor-detail";
    public static final String GOODS_GROUPS = "goods-groups";
    public static final String PRODUCTS = "product-list";
    public static final String WEBVIEW = "web-view";
    public static final String SCANNER = "scanner";
    public static final String PROFILE = "profile";
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String CONVENTION_LIST = "convention-list";
    public static final String CONVENTION_STARTPAGE = "convention-startpage";
    public static final String CONVENTION_SETUP = "convention-setup";
    public static final String GLOBALE_SETUP = "global-setup";
    public static final String SPLASHSCREEN = "splashscreen";
    public static final String MY_PLANNER = "my-planner-list";
    public static final String BRANDING = "menu-branding";
    public static final String NOMINEES = "nominees";
    public static final String NOMINEES_DETAIL = "nominees-detail";
    public static final String PERSONS = "persons";
    public static final String PERSON_DETAIL = "person-detail";
    public static final String FORGOT_PASSWORD = "forgot-password";
    public static final String RESET_PASSWORD = "set-password";
    public static final String QR_CODE = "qr-code";
    public static final String NOTIFICATION_CENTER = "notification-center";
    public static final String NOTES = "notes";
    public static final String NOTE_DETAIL = "note-detail";
    public static final String TWITTER_WALL = "twitter-wall";
    public static final String DASHBOARD = "dashboard";
    public static final String POI = "poi";
    public static final String WOI_POST = "wall-of-ideas-post";
    public static final String ASK_A_QUESTION = "ask-a-question";
    public static final String QUIZ = "quiz";
    public static final String LEAD_SURVEY = "lead-survey";
    public static final String WOI = "wall-of-ideas";
    public static final String CURRENT_SESSIONS = "current-sessions";
    public static final String CHAT = "chat";
    public static final String CHAT_DETAIL = "chat-detail";
    public static final String VIDEO = "video";
    public static final String CUSTOM_PAGE = "custom-page";
    public static final String APPROVAL = "approval";
    public static final String VOTING = "voting";
    public static final String WEATHER = "weather";

    private static PiwikTracker sInstance;
    private Tracker mPiwikTracker;
    /**
     * Server URL and site id the current tracker was built with; trackScreenView compares them
     * with the preferences on every call to decide whether to rebuild.
     */
    private String mPiwikServer;
    private int mPiwikID;

    private PiwikTracker() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so tracker
     * state persists across calls.
     */
    public static PiwikTracker getInstance() {
        if (sInstance == null) {
            sInstance = new PiwikTracker();
        }

        return sInstance;
    }

    /**
     * Init Tracker with all neccessary params
     *
     * @param context    Android app context
     * @param piwikID    Piwik ID
     * @param piwikServer Piwik Server URL
     */
    private synchronized void initTracker(Context context, String piwikServer, int piwikID) {
        // Server and id are stored before the tracker is built, so after a failed build they
        // already match the preferences. The next call then rebuilds only while mPiwikTracker is
        // still null; otherwise the earlier tracker keeps being used.
        this.mPiwikServer = piwikServer;
        this.mPiwikID = piwikID;
        try {
            this.mPiwikTracker = Piwik.getInstance(context).newTracker(this.mPiwikServer, piwikID);

            // Visit-scope custom variables fill slots 1 to 4 with platform, OS version, app
            // version name and device.
            this.mPiwikTracker.setVisitCustomVariable(1, "Platform", "Android");
            this.mPiwikTracker.setVisitCustomVariable(2, "OS version", Utils.getOS());
            this.mPiwikTracker.setVisitCustomVariable(3, "App version", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
            this.mPiwikTracker.setVisitCustomVariable(4, "Device", Utils.getDeviceName());

            // Queued hits are dispatched every 20 seconds, which setDispatchInterval takes as 20 *
            // 1000 = 20000 milliseconds.
            int DISPATCH_INTERVAL_SECONDS = 20;
            long DISPATCH_INTERVAL_MILLIS = DISPATCH_INTERVAL_SECONDS * 1000;
            this.mPiwikTracker.setDispatchInterval(DISPATCH_INTERVAL_MILLIS);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Track the view
     *
     * @param screenName Screen Name to track
     * @param customVar  Custom detail variable
     */
    public synchronized void trackScreenView(String screenName, @Nullable String customVar, Context context) {
        // Update Tracker instance when not initialzed or changed vars

        String TEMPPIWIKSERVER = GlobalPreferences.getInstance().getPiwikServer();
        // -1 marks a missing site id; an empty preference keeps it, and a non-numeric one makes
        // parseInt throw NumberFormatException.
        int TEMPPIWIKID = -1;
        if (!GlobalPreferences.getInstance().getPiwikId().isEmpty()) {
            TEMPPIWIKID = Integer.parseInt(GlobalPreferences.getInstance().getPiwikId());
        }

        // Rebuilds when no tracker exists yet or the configured server or id has changed, but only
        // once both are set; otherwise whatever tracker exists is used as it is.
        if (mPiwikTracker == null || !TEMPPIWIKSERVER.equals(mPiwikServer) || TEMPPIWIKID != mPiwikID) {

            // But only when all params are all filled
            if (!TEMPPIWIKSERVER.isEmpty() && TEMPPIWIKID != -1) {
                initTracker(context, TEMPPIWIKSERVER, TEMPPIWIKID);
            }
        }

        // Nothing is sent when no tracker could be built or the user has turned tracking off; the
        // rebuild above still runs in both cases.
        if (mPiwikTracker != null && GlobalPreferences.getInstance().getUserEnabledTracking()) {
            GlobalPreferences singleLocalPreferences = GlobalPreferences.getInstance();
            String conventionIdString = singleLocalPreferences.getCurrentConventionString();
            String _screenName = null;

            // Without a current convention, and always for the register screen, the screen name
            // serves as both path and title.
            if (conventionIdString.isEmpty() || screenName.equals(REGISTER)) {
                // DEFAULT-VIEWS eg.: LoginPage, RegisterPage
                mPiwikTracker.trackScreenView(screenName, screenName);
            } else {

                // Example: convention id 12 named Expo, screenName event-detail and customVar
                // Keynote give path 12/event-detail and title Expo/event-detail/Keynote; for
                // web-view the title stays Expo/web-view while Keynote is still sent as
                // Detail-Name.
                _screenName = conventionIdString + "/" + screenName;

                DaoSession daoSession = DatabaseController.getDaoSession();
                Convention curr = (Convention) daoSession.getConventionDao().load(singleLocalPreferences.getCurrentConventionLong());
                if(curr != null) {
                    String conventionName = curr.getName();

                    // Only the part of screenName before the first slash goes into the title,
                    // while the path keeps the full name.
                    String title = conventionName + "/" + screenName.split("/")[0];

                    TrackMe trackme = new TrackMe();
                    trackme.setScreenCustomVariable(1, "Convention-Name", conventionName);

                    // Detail variable
                    if (customVar != null) {
                        trackme.setScreenCustomVariable(2, "Detail-Name", customVar);
                        // Dont add Custom-url for webview
                        if (!screenName.equals(WEBVIEW)) {
                            title += "/" + customVar;
                        }
                    }

                    mPiwikTracker.trackScreenView(trackme, _screenName, title);
                } else {
                    // The current convention id points to no stored row, so local state is rolled
                    // back. The event is reported and the convention's rows are deleted, then the
                    // profile is flagged for a database sync and the menu is reset if it exists.
                    // Finally the current convention and localization are cleared and the
                    // convention list is opened.
                    Sentry.captureEvent((new Sentry.SentryEventBuilder()).setMessage("Piwik - no convention - delete convention and all relations").setLevel(Sentry.SentryEventLevel.INFO));
                    // Convention can't be null!
                    // roll back app - delete convention
                    ConventionQueries.getInstance().deleteConventionAndAllRelations(singleLocalPreferences.getCurrentConventionLong());
                    singleLocalPreferences.setNeedProfileDBSync(true);
                    MainMenuFragment.clearMenuNotifiers();
                    if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                        MainMenuFragment.getInstance().resetMenu();
                        MainMenuFragment.reset();
                    }
                    // Clearing the current convention sends later calls down the plain-tracking
                    // branch instead of looking up the deleted row again.
                    singleLocalPreferences.setCurrentConvention("");
                    //reset localizations
                    L.resetLocalization();
                    ViewController.getInstance().changeFragment(new ConventionFragment(), false, false);
                    Toast.makeText(context, "Sync-Error", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
