/*
 * Routes all navigation of the main activity through static state, so init must supply the
 * fragment manager and activity before anything happens; most methods return quietly until then. A
 * screen change replaces the fragment in the main view, and a modal is added as a dialog fragment
 * that can block notifications and lock the menu. Both go through commits that allow state loss
 * once the activity's state is saved. A URL goes one of three ways: custom scheme links are parsed
 * into a module and its parts and built by the module switch or fragmentFactory, other http links
 * open in a WebViewFragment, and the rest go to the system. The link notifier, the menu click flag
 * and the modal listener list are shared by all callers.
 */
package net.caldetra.mea.controll;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.constants.NotificationConst;

import net.caldetra.mea.interfaces.LinkNotifier;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.LocationsDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.customViews.MEAViewPager;
import net.caldetra.mea.view.fragments.*;

/**
 * Navigates between the fragments shown in the main view of the {@link net.caldetra.mea.view.activities.MainActivity}:
 * screen changes, modal dialogs, deep links and the slide out menu.
 */
public class ViewController {
    private static final String TAG = ViewController.class.getSimpleName();

    /**
     * Lazily created; every field and method is static, so the instance carries no state of its
     * own.
     */
    private static ViewController sInstance;
    /**
     * Both are set only by init; a later call replaces them, and while either is null the methods
     * that check them do nothing.
     */
    private static FragmentManager sFragmentManager;
    private static BasicActivity sActivity;
    /**
     * One-shot receiver for invalid links: deepLinkNavigation takes and clears it on every call
     * and only puts it back when a location forwards to its link target.
     */
    private static LinkNotifier sLinkNotifier;
    /**
     * Gates only menuButtonClick; the drawer's swipe gesture is locked separately through
     * setSlideOutMenuEnabled.
     */
    private static boolean sMenuClickEnabled = true;
    /**
     * Holds each listener once, since addModalListener checks contains before adding.
     */
    private static final List<ModalListener> sModalListeners = new ArrayList<>();

    public static ViewController getInstance() {
        if (sInstance == null) {
            sInstance = new ViewController();
        }
        return sInstance;
    }

    /**
     * Must run before any navigation, since the methods that check these references return early
     * while they are null.
     */
    public static void init(FragmentManager fragmentManager, BasicActivity activity) {
        sFragmentManager = fragmentManager;
        sActivity = activity;
    }

    public static boolean isInitialized() {
        return sFragmentManager != null && sActivity != null;
    }

    /**
     * shows the start page: the global splash screen without a current convention, else the dashboard
     */
    public static void regularStart() {
        // the main view exists once the paging container is shown; the container itself starts with the start page
        if (sActivity == null || sActivity.findViewById(R.id.mainView) == null) {
            return;
        }
        // Neither start screen is put on the back stack or animated.
        if (GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            changeFragment(new SplashscreenGlobalFragment(), false, false);
        } else {
            changeFragment(new DashboardFragment(), false, false);
        }
    }

    /**
     * Shorthand that leaves the existing back stack in place.
     */
    public static void changeFragment(MeaFragment fragment, boolean addToBackStack, boolean animated) {
        changeFragment(fragment, addToBackStack, animated, false);
    }

    public static void changeFragment(MeaFragment fragment, boolean addToBackStack, boolean animated, boolean clearBackStack) {
        if (sFragmentManager == null) {
            return;
        }
        // The pop is queued before this transaction is begun, so it runs first and the new screen
        // is left above an empty back stack.
        if (clearBackStack) {
            clearBackStack();
        }
        // Runs on every screen change, so picking a menu entry also closes the drawer.
        closeMenu();
        FragmentTransaction transaction = sFragmentManager.beginTransaction();
        if (animated) {
            // Enter, exit, pop enter and pop exit: the new screen slides in from the right, and
            // Back reverses the motion.
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
        // The class name is used as both the tag and the back stack entry name.
        transaction.replace(R.id.mainView, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        performFragmentTransaction(transaction);
    }

    /**
     * opens a link: external links and non-http links are handed to the system, the others open in the in-app browser
     */
    public static void changeFragment(String url, boolean extern, boolean session, boolean addToBackStack) {
        // A null or empty URL does nothing.
        if (url == null || url.isEmpty()) {
            return;
        }
        if (session) {
            // A logged-in user's identifier is used, otherwise the device UUID from the
            // preferences.
            String sessionId = SessionController.getInstance().isLoggedIn() ? SessionController.getInstance().getLoginData().getIdentifier() : GlobalPreferences.getInstance().getUUID();
            // Appends with the right separator: "a/b" becomes "a/b?session=ID" and "a/b?x=1"
            // becomes "a/b?x=1&session=ID".
            url += (url.contains("?") ? "&" : "?") + "session=" + sessionId;
        }
        // Checked before the extern flag, so a custom scheme link, which does not start with
        // "http", stays in the app instead of going to the system.
        if (sActivity != null && url.startsWith(sActivity.getString(R.string.custom_schema))) {
            deepLinkNavigation(url);
        } else if (extern || !url.startsWith("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                sActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "no activity to handle url: " + url);
            }
        } else {
            // addToBackStack only matters here; the in-app browser is always animated.
            changeFragment(new WebViewFragment(url, true), addToBackStack, true);
        }
    }

    /**
     * shows a fragment as modal dialog over the current one
     */
    public static void addFragment(MeaFragment fragment, boolean cancelable, boolean blockNotifications, boolean disableMenu) {
        if (sFragmentManager == null) {
            return;
        }
        // Blocks every notification type and pauses pending pushes; this method never lifts
        // either.
        if (blockNotifications) {
            NotificationController.getInstance().blockNotifications(NotificationConst.eNotificationType.values());
            PushController.pausePendingQueue();
        }
        // Locks both the menu button and the drawer swipe; nothing here unlocks them again.
        if (disableMenu) {
            setMenuClickEnabled(false);
            setSlideOutMenuEnabled(false);
        }
        // a modal is not on the back stack: dismissing one would pop the modals it opened (quiz -> results)
        fragment.setCancelable(cancelable);
        FragmentTransaction transaction = sFragmentManager.beginTransaction();
        // After onSaveInstanceState, show() would commit normally and throw, so the dialog is
        // added directly and committed allowing state loss.
        if (sActivity.isActivityStateIsSaved()) {
            transaction.add(fragment, fragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        } else {
            fragment.show(transaction, fragment.getClass().getName());
        }
    }

    public static void performFragmentTransaction(FragmentTransaction transaction) {
        // Once state is saved or the activity is finishing, a plain commit would throw; the change
        // may then be lost on restore. With no activity, commits normally.
        if (sActivity != null && (sActivity.isActivityStateIsSaved() || sActivity.isFinishing())) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    // callers clear from timer threads too (ResetPasswordFragment): the pop is queued before their next transaction
    public static void clearBackStack() {
        // A null name with the inclusive flag pops every entry; skipped when the stack is empty.
        if (sFragmentManager != null && sFragmentManager.getBackStackEntryCount() > 0) {
            sFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * @return the fragment shown in the main view (modal dialogs and the loading indicator aside)
     */
    public static MeaFragment getCurrentFragment() {
        if (sFragmentManager == null || sFragmentManager.getFragments() == null) {
            return null;
        }
        List<Fragment> fragments = sFragmentManager.getFragments();
        // Walks backwards so the most recently added fragment wins; a fragment still removing,
        // such as the old screen during a replace, is skipped.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof MeaFragment && fragment.isAdded() && !fragment.isRemoving() && fragment.getId() == R.id.mainView) {
                return (MeaFragment) fragment;
            }
        }
        return null;
    }

    public static Fragment getActiveFragmentInstance(Class<?> fragmentClass) {
        if (sFragmentManager != null && sFragmentManager.getFragments() != null) {
            for (Fragment fragment : sFragmentManager.getFragments()) {
                // Matches subclasses too and returns the first hit in the manager's list order,
                // whatever container it sits in.
                if (fragment != null && fragment.isAdded() && fragmentClass.isInstance(fragment)) {
                    return fragment;
                }
            }
        }
        return null;
    }

    public static boolean isFragmentActive(Class<?> fragmentClass) {
        return getActiveFragmentInstance(fragmentClass) != null;
    }

    /**
     * creates the fragment of a menu entry or a feature key
     */
    public static MeaFragment fragmentFactory(String type, String key, String title, Long id, boolean fromMenu) {
        MeaFragment fragment = newFragment(type, key, title, id);
        // a menu entry's label is the name its screen shows as title
        if (fragment != null && fromMenu) {
            // Only menu entries get the title as name; feature keys from deep links keep the
            // fragment's default.
            fragment.setName(title);
        }
        return fragment;
    }

    private static MeaFragment newFragment(String type, String key, String title, Long id) {
        Log.d(TAG, "fragmentFactory " + type + " " + key);
        // The type is matched first; the key is only consulted when the type is none of these
        // four.
        switch (type) {
            case "page":
                return new GenericCustomPageFragment(key);
            case "person_list":
                return new PersonsFragment(id, -1L);
            case "wall_of_idea":
                WOIFragment woiFragment = new WOIFragment();
                Bundle bundle = new Bundle();
                // putLong unboxes id, so this type needs a non-null id.
                bundle.putLong("woi_id", id);
                bundle.putInt(Const.WOI_NAV, Const.WOI_NAV_FROM_MENU);
                woiFragment.setArguments(bundle);
                return woiFragment;
            case "voting":
                return new SurveyFragment(id);
        }
        // The gamification key from the preferences is checked before the fixed keys, so it wins
        // even when it equals one of them; key must not be null here.
        if (key.equals(GlobalPreferences.getInstance().getMenuGamificationKey())) {
            return new GamificationOverviewFragment();
        }
        switch (key) {
            case "notification-center": return new NotificationCenterFragment();
            case "news": case "news-overview": return new NewsFragment();
            case "notes": return new MyNotesFragment();
            case "planner": return new MyScheduleFragment();
            case "exhibitors": return new ExhibitorsFragment();
            case "agenda": return new ScheduleFragment();
            case "current-sessions": return new CurrentEventsFragment();
            case "persons": return new PersonsFragment();
            case "chat": return new ChatOverviewFragment();
            case "documents": return new DocumentsFragment();
            case "pictures": return new GalleryFragment();
            case "sponsors": return new SponsorsFragment();
            case "goods-groups": return new GoodsGroupsFragment();
            case "product-list": return new ProductsFragment();
            case "scanner": return new ScannerOverviewFragment();
            case "poi": return new PointsOfInterestFragment();
            case "nominees": return new NomineesFragment();
            case "twitter-wall": return new TwitterFragment();
            case "weather": return new WeatherFragment();
            case "quiz": return new QuizOverviewFragment();
            case "imprint": return new ImprintFragment(true);
            case "dashboard": return new DashboardFragment();
            case "leaderboard": return new GamificationOverviewFragment();
            case "wall-of-ideas": return new WOIFragment();
            // The stored latitude and longitude strings must parse as decimals, or parseDouble
            // throws NumberFormatException.
            case "map": return new MapFragment(new LatLng(Double.parseDouble(GlobalPreferences.getInstance().getLocationLat()),
                    Double.parseDouble(GlobalPreferences.getInstance().getLocationLon())), title, 15);
        }
        // Unknown type and key give null, which deepLinkNavigation reports as an invalid link.
        return null;
    }

    /**
     * navigates to a deep link: [scheme://][conventionId/]module[/params]
     */
    public static void deepLinkNavigation(String link) {
        Log.d(TAG, "deepLinkNavigation " + link);
        // Taken and cleared before the null checks, so the notifier serves at most this one call
        // even when the link is ignored.
        LinkNotifier notifier = sLinkNotifier;
        sLinkNotifier = null;
        if (link == null || sActivity == null) {
            return;
        }
        String route = link.contains("://") ? link.substring(link.indexOf("://") + 3) : link;
        while (route.startsWith("/")) {
            route = route.substring(1);
        }
        while (route.endsWith("/")) {
            route = route.substring(0, route.length() - 1);
        }
        // An empty route splits to a single empty part, so the module is empty, fragmentFactory
        // returns null and the link is reported invalid.
        String[] parts = route.split("/");
        // a web address (its first part is a host name; callers may have cut its scheme) opens in the in-app browser
        if (parts[0].contains(".")) {
            changeFragment(link.startsWith("http") ? link : "https://" + route, false, false, true);
            return;
        }
        // A leading number counts as a convention id only when something follows it: "12/news/5"
        // becomes "news/5" with parts news and 5, while a bare "12" stays the module.
        if (parts.length > 1 && parts[0].matches("\\d+")) {
            route = route.substring(parts[0].length() + 1);
            parts = route.split("/");
        }
        String module = parts[0];

        MeaFragment fragment = null;
        boolean modal = false;
        switch (module) {
            case "profile":
                fragment = new ProfileControllerFragment(GlobalPreferences.getInstance().getCurrentConventionString().isEmpty() ? EProfileViewType.profile_global : EProfileViewType.profile_convention);
                modal = true;
                break;
            case "setup":
                // setup/{token} is validated by the splash screen, which hands on setup/{token}/{email} to the account setup
                if (parts.length > 2) {
                    fragment = new ProfileControllerFragment(EProfileViewType.global, new String[]{parts[1], parts[2]});
                    modal = true;
                    break;
                }
                // The whole route, such as "setup/token", is stored in the preferences for the
                // splash screen to read.
                GlobalPreferences.getInstance().setDeeplinkSetup(route);
                fragment = new SplashscreenGlobalFragment();
                break;
            case "reset-password":
                // Without a token the fragment stays null and the link is reported invalid.
                if (parts.length > 1) {
                    fragment = new ResetPasswordFragment(parts[1]);
                }
                break;
            case "login": fragment = new LoginFragment(); break;
            case "person-detail":
                if (parts.length > 1) {
                    fragment = new PersonsDetailsFragment(parts[1]);
                }
                break;
            // "news/{id}" opens the details, while a bare "news" opens the list.
            case "news": fragment = parts.length > 1 ? new NewsDetailsFragment() : new NewsFragment(); break;
            case "chat-detail": fragment = new ChatDetailFragment(); break;
            case "event-detail": fragment = new EventDetailsFragment(); break;
            case "nominees-detail": fragment = new NomineeDetailsFragment(); break;
            case "pictures-detail": fragment = new PictureFragment(); break;
            case "custom-page": fragment = new GenericCustomPageFragment(); break;
            case "voting": fragment = new SurveyFragment(); break;
            case "location":
                // unique() returns null when no location has that id, and a link without an id
                // skips the query.
                Locations location = parts.length > 1 ? DatabaseController.getDaoSession().getLocationsDao().queryBuilder()
                        .where(LocationsDao.Properties.Id.eq(parts[1])).unique() : null;
                if (location != null && location.getLink_target() != null && !location.getLink_target().isEmpty()) {
                    // Restored so that the forwarded link, if it also uses the custom scheme, can
                    // still report itself invalid in its own deepLinkNavigation call.
                    sLinkNotifier = notifier;
                    changeFragment(location.getLink_target(), false, false, true);
                    return;
                }
                // the location's pop-up (an unknown location's code is refused as the scanner refuses codes) shows as the big
                // notification, as the location notifications do; the scanner waits for it to close
                NotificationController.getBigModeInstance().setType(NotificationConst.eNotificationType.INFO)
                        .setTitle(location != null ? location.getName() : "")
                        .setMessage(location != null ? location.getPopup() : L.get("features//scanner//label//lbl_qr_code_invalide")).show();
                // Returns after the pop-up, so neither the invalid link report nor a screen change
                // follows.
                return;
            default:
                // Any other module is looked up as a feature key, with the module used as title
                // too.
                fragment = fragmentFactory("feature", module, module, null, false);
        }

        // the profile modal takes its sub route (qr-code, pw-expired) but tells only whether it consumed pw-expired
        if (fragment == null || !fragment.initDeepLinkParams(route) && !modal) {
            Log.e(TAG, "invalid deep link " + link);
            if (notifier != null) {
                notifier.invalidLink(link);
            }
            return;
        }
        if (modal) {
            // Modals from links are cancelable, block notifications and lock the menu.
            addFragment(fragment, true, true, true);
        } else {
            // Screens from links go on the back stack and animate, so Back returns to where the
            // link was opened.
            changeFragment(fragment, true, true);
        }
    }

    /**
     * Set just before navigating; the next deepLinkNavigation call consumes it whatever the
     * outcome.
     */
    public static void setLinkNotifier(LinkNotifier linkNotifier) {
        sLinkNotifier = linkNotifier;
    }

    public static void menuButtonClick(View v) {
        // Toggles the start-side drawer, doing nothing while clicks are disabled or there is no
        // activity.
        if (!sMenuClickEnabled || sActivity == null) {
            return;
        }
        DrawerLayout drawerLayout = (DrawerLayout) sActivity.findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public static void closeMenu() {
        // Null-safe, so it can run on every screen change, including when the layout has no
        // drawer.
        DrawerLayout drawerLayout = sActivity == null ? null : (DrawerLayout) sActivity.findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public static boolean isMenuOpen() {
        DrawerLayout drawerLayout = sActivity == null ? null : (DrawerLayout) sActivity.findViewById(R.id.drawer_layout);
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public static void setMenuClickEnabled(boolean enabled) {
        sMenuClickEnabled = enabled;
    }

    public static void setSlideOutMenuEnabled(boolean enabled) {
        DrawerLayout drawerLayout = sActivity == null ? null : (DrawerLayout) sActivity.findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            // LOCKED_CLOSED closes an open drawer and blocks swipes until it is unlocked again.
            drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public static void setPagingEnabled(boolean enabled) {
        // Forwards to the custom pager; does nothing without an activity or pager.
        MEAViewPager viewPager = sActivity == null ? null : (MEAViewPager) sActivity.findViewById(R.id.viewPager);
        if (viewPager != null) {
            viewPager.setPagingEnabled(enabled);
        }
    }

    public static void addModalListener(ModalListener listener) {
        if (!sModalListeners.contains(listener)) {
            sModalListeners.add(listener);
        }
    }

    public static void removeModalListener(ModalListener listener) {
        sModalListeners.remove(listener);
    }

    public static void onModalIsReady() {
        // Iterates over a copy, so a listener may add or remove listeners while being notified.
        for (ModalListener listener : new ArrayList<>(sModalListeners)) {
            listener.onModalIsReady();
        }
    }

    public static void onModalIsClosed() {
        for (ModalListener listener : new ArrayList<>(sModalListeners)) {
            listener.onModalIsClosed();
        }
    }

    /**
     * a modal with its own fragments (profile setup) tells the modal listeners when its pages change
     */
    public static void registerModalNestedFragmentChangedListener(FragmentManager childFragmentManager) {
        // Every back stack change of the child manager, push or pop, re-sends onModalIsReady to
        // all modal listeners.
        childFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                onModalIsReady();
            }
        });
    }
}
