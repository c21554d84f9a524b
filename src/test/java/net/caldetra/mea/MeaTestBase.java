package net.caldetra.mea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import cms.CmsServer;
import device.AndroidKeyStoreProvider;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.PagingContentContainerFragment;
import net.caldetra.mea.view.fragments.PositioningFragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in CMS and the app through its launcher, the way a user opens it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MeaTestBase {
    protected CmsServer cms;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @BeforeClass
    public static void installDeviceKeyStore() {
        AndroidKeyStoreProvider.install();
    }

    @Before
    public void startCms() {
        cms = CmsServer.start();
        cms.reset();
        // a new device: its keystore holds no keys of an earlier test
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(AndroidKeyStoreProvider.class, "KEYS")).clear();
        // the device is on Wi-Fi (Robolectric's default networks have no type names, which the app reads)
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setActiveNetworkInfo(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        // the app keeps its start state in statics, which outlive a test in Robolectric's class loader
        PagingContentContainerFragment.setFragmentDisplayed(false);
        MainMenuFragment.reset();
    }

    private static NetworkInfo network(int type, String name, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** puts the app's statics back as they were before it ran (singletons, screens, flags), so that the next test starts as a new process */
    @After
    public void resetAppStatics() {
        // first the app is closed as the system does after a user left it: its screens stop their timers and listeners
        if (controller != null) {
            closeActivity(new android.os.Bundle());
        }
        // a static declared without a value, or with a plain literal, goes back to that value; one made as a new
        // collection (listeners, queues, states) is emptied; others keep theirs
        Pattern declared = Pattern.compile("static\\s+(?:volatile\\s+)?[\\w<>\\[\\], .]+?\\s(\\w+)\\s*(;|=\\s*(-?\\d+L?|true|false|null|\"[^\"]*\")?\\s*[;,])");
        Pattern created = Pattern.compile("static\\s+[\\w<>\\[\\], .]+?\\s(\\w+)\\s*=\\s*new\\s");
        // one that holds a singleton or a database table (LoginFragment's session controller, UserDataHelper's DAOs) takes the
        // new one once the app has started again, as in a new process
        Pattern holder = Pattern.compile("static\\s+\\w+\\s(\\w+)\\s*=\\s*(\\w+)\\.(getInstance|getDaoSession)\\(\\)(?:\\.(get\\w+Dao)\\(\\))?;");
        HOLDERS.clear();
        try (Stream<Path> files = Files.walk(Paths.get("target/classes/net/caldetra/mea"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = Paths.get("target/classes").relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, MeaTestBase.class.getClassLoader());
                Path source = Paths.get("src/main/java", name.replaceAll("\\$.*", "").replace('.', '/') + ".java");
                String text = Files.exists(source) ? new String(Files.readAllBytes(source), StandardCharsets.UTF_8) : "";
                Map<String, String> initial = new HashMap<>();
                Matcher matcher = declared.matcher(text);
                while (matcher.find() && !text.matches("(?s).*static\\s*\\{.*")) {
                    initial.put(matcher.group(1), matcher.group(2).equals(";") ? "null" : matcher.group(3));
                }
                for (matcher = created.matcher(text); matcher.find(); ) {
                    initial.put(matcher.group(1), "new");
                }
                for (matcher = holder.matcher(text); matcher.find(); ) {
                    Matcher imported = Pattern.compile("import\\s+([\\w.]+\\." + matcher.group(2) + ");").matcher(text);
                    String owner = imported.find() ? imported.group(1) : name.replaceAll("\\.\\w+$", "") + "." + matcher.group(2);
                    initial.put(matcher.group(1), "call " + owner + " " + matcher.group(3) + (matcher.group(4) == null ? "" : " " + matcher.group(4)));
                }
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    String value = initial.get(field.getName());
                    if (Modifier.isStatic(modifiers) && value != null && value.startsWith("call ")) {
                        HOLDERS.put(field, value.substring(5).split(" "));
                        continue;
                    }
                    if (Modifier.isStatic(modifiers) && value != null && value.equals("new")) {
                        field.setAccessible(true);
                        Object collection = field.get(null);
                        if (collection instanceof java.util.Collection) {
                            ((java.util.Collection<?>) collection).clear();
                        } else if (collection instanceof Map) {
                            ((Map<?, ?>) collection).clear();
                        }
                    } else if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && value != null) {
                        field.setAccessible(true);
                        Class<?> fieldType = field.getType();
                        if (value.startsWith("\"")) {
                            field.set(null, value.substring(1, value.length() - 1));
                        } else if (fieldType == boolean.class) {
                            field.set(null, Boolean.parseBoolean(value));
                        } else if (fieldType.isPrimitive()) {
                            long number = value.equals("null") ? 0 : Long.parseLong(value.replace("L", ""));
                            field.set(null, fieldType == int.class ? (Object) (int) number : fieldType == long.class ? (Object) number
                                    : fieldType == float.class ? (Object) (float) number : fieldType == double.class ? (Object) (double) number
                                    : fieldType == short.class ? (Object) (short) number : fieldType == byte.class ? (Object) (byte) number
                                    : (Object) (char) number);
                        } else if (value.equals("null")) {
                            field.set(null, null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** the system ends the activity in the background and builds it again from its saved state; the app shows a screen again */
    protected void restoreAfterSystemEnded() {
        android.os.Bundle saved = new android.os.Bundle();
        closeActivity(saved);
        controller = Robolectric.buildActivity(MainActivity.class).create(saved).start().restoreInstanceState(saved).postCreate(saved).resume();
        activity = controller.get();
        waitFor(() -> current() != null && current().isResumed());
    }

    /** pauses, saves into the bundle, stops and destroys the activity, as the system does when it ends it */
    private void closeActivity(android.os.Bundle saved) {
        controller.pause().saveInstanceState(saved).stop();
        try {
            controller.destroy();
        } catch (IllegalStateException e) {
            // VideoFragment and MapFragment rebuild the menu in onDestroyView, a transaction the destroyed activity refuses
        }
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> ViewController.getCurrentFragment() != null);
        return activity;
    }

    /** runs the main looper until the condition holds (background requests post their results to it) */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 120000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                step();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** one frame of the app's clock: runs what is due, at most a bounded number of steps (endless loops aside) */
    public static void step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        for (int n = 0; n < 2000 && !looper.isIdle(); n++) {
            looper.runOneTask();
        }
    }

    /** opens the app as a guest and enters the event of that name from the event list */
    protected void enterEventAsGuest(String eventName) {
        openEventListAsGuest(eventName);
        clickText(eventName);
        waitFor(() -> current() instanceof DashboardFragment);
    }

    /** opens the app as a guest and waits for the event list to show the event of that name */
    protected void openEventListAsGuest(String eventName) {
        launch();
        waitFor(() -> screenTexts().contains("Start now"));
        current().getView().performClick();
        waitFor(() -> screenTexts().contains("Guest access"));
        clickText("Guest access");
        waitFor(() -> current() instanceof ConventionFragment && screenTexts().contains(eventName));
    }

    /** taps the event in the event list, scrolling to it (the list only lays out the rows on the screen) */
    protected void pickEvent(String name) {
        waitFor(() -> {
            if (!(current() instanceof ConventionFragment)) {
                return false;
            }
            ListView list = (ListView) current().getView().findViewById(R.id.conventionListView);
            for (int i = 0; i < list.getCount() && !screenTexts().contains(name); i++) {
                list.setSelection(i);
                step();
            }
            return screenTexts().contains(name);
        });
        clickText(name);
    }

    /** taps the visible view showing that text (or the nearest clickable view around it) */
    protected void clickText(String text) {
        clickTextIn(activity.getWindow().getDecorView(), text);
    }

    /** the first text view under the view that matches; only shown ones, or also those of a closed drawer */
    protected static View find(View view, Predicate<TextView> match, boolean shownOnly) {
        if (view == null || shownOnly && view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && match.test((TextView) view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match, shownOnly);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected MeaFragment current() {
        return ViewController.getCurrentFragment();
    }

    /** the bodies of the POST requests the CMS received on paths starting with that one, in order */
    protected List<String> posted(String pathStart) {
        return cms.requests().stream().filter(r -> r.get("method").asText().equals("POST") && r.get("path").asText().startsWith(pathStart))
                .map(r -> r.get("body").asText()).collect(Collectors.toList());
    }

    protected List<String> screenTexts() {
        return texts(activity.getWindow().getDecorView());
    }

    /** the colour of the view's pixel as it is drawn (the test needs native graphics mode) */
    protected static int drawnPixel(View view, int x, int y) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    /** the texts a user sees on the screen */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** statics that held the last test's singletons and tables, collected with their source when the app was closed */
    private static final Map<Field, String[]> HOLDERS = new HashMap<>();

    @Before
    public void refreshHolders() throws Exception {
        for (Map.Entry<Field, String[]> holder : HOLDERS.entrySet()) {
            String[] calls = holder.getValue();
            Object value = Class.forName(calls[0], true, MeaTestBase.class.getClassLoader()).getMethod(calls[1]).invoke(null);
            for (int i = 2; i < calls.length; i++) {
                value = value.getClass().getMethod(calls[i]).invoke(value);
            }
            holder.getKey().setAccessible(true);
            holder.getKey().set(null, value);
        }
    }

    /** the app keeps the user and the session in singletons, which outlive a test: each test starts logged out */
    @Before
    public void resetUser() {
        ReflectionHelpers.setStaticField(MeaUserManager.class, "sInstance", null);
        ReflectionHelpers.setField(SessionController.getInstance(), "mLoggedIn", false);
        ReflectionHelpers.setField(SessionController.getInstance(), "mLoginData", null);
        ReflectionHelpers.setField(SessionController.getInstance(), "mIsNoLoginSession", false);
    }

    /** taps the visible view showing that text inside another window's view tree (e.g. a modal dialog fragment) */
    public static void clickTextIn(View root, String text) {
        clickTextIn(root, text, t -> text.contentEquals(t.getText()));
    }

    /** taps the shown view under the root whose text matches (or the nearest clickable view around it) */
    protected static void clickTextIn(View root, String text, Predicate<TextView> match) {
        View view = find(root, match, true);
        if (view == null) {
            fail("no view shows " + text + " in " + texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        step();
    }

    /** opens the app, logs in through the splash's "To login" and enters the event of that name */
    protected void loginAndEnterEvent(String email, String eventName) {
        launch();
        waitFor(() -> screenTexts().contains("Start now"));
        current().getView().performClick();
        waitFor(() -> screenTexts().contains("To login"));
        clickText("To login");
        waitFor(() -> current() instanceof net.caldetra.mea.view.fragments.LoginFragment);
        ((TextView) activity.findViewById(R.id.loginMailInput)).setText(email);
        ((TextView) activity.findViewById(R.id.loginPasswordInput)).setText("secret123");
        activity.findViewById(R.id.loginButton).performClick();
        waitFor(() -> current() instanceof ConventionFragment && screenTexts().contains(eventName));
        clickText(eventName);
        waitFor(() -> current() instanceof DashboardFragment);
    }

    /** opens the side menu once it is built; the drawer slides on the frames Robolectric does not draw (computeScroll) */
    protected void openMenu() {
        waitFor(MainMenuFragment::checkMenuCreated);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    /** opens the entry in the side menu, inside its folder unless that is null; the drawer slides shut on the frames Robolectric does not draw */
    protected void openMenuEntry(String folder, String label) {
        openMenu();
        View menu = activity.findViewById(R.id.mainMenuItemContainer);
        if (!texts(menu).contains(label)) {
            clickTextIn(menu, folder);
            waitFor(() -> texts(menu).contains(label));
        }
        clickTextIn(menu, label);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    /** opens a net.caldetra.mea.evsw:// link from outside the app (browser, mail, QR code): CustomSchemeHandler hands it to the running app */
    protected void openLink(String link) {
        android.app.Activity handler = Robolectric.buildActivity(net.caldetra.mea.view.activities.CustomSchemeHandler.class,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link))).create().start().get();
        controller.newIntent(shadowOf(handler).getNextStartedActivity());
        step();
    }

    /** a logged-in user's dashboard asks once for beacon positioning (the event uses beacons): the user skips it */
    protected void skipBeaconPopup() {
        waitFor(() -> ViewController.getActiveFragmentInstance(PositioningFragment.class) != null
                && ((PositioningFragment) ViewController.getActiveFragmentInstance(PositioningFragment.class)).getDialog() != null);
        clickTextIn(((PositioningFragment) ViewController.getActiveFragmentInstance(PositioningFragment.class)).getDialog().getWindow().getDecorView(), "Skip");
        waitFor(() -> ViewController.getActiveFragmentInstance(PositioningFragment.class) == null);
    }
}
