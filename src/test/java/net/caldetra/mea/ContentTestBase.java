package net.caldetra.mea;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.SyncConventionDataFragment;

import static org.junit.Assert.assertTrue;

/** Content screens (news, documents, gallery, pages, venue, imprint...) of event 12, opened by their deep links. */
public abstract class ContentTestBase extends MeaTestBase {

    /** enters the Summit as a guest and follows the app link net.caldetra.mea.evsw://12/{route} */
    protected void open(String route) {
        enterEvent();
        // e.g. the route "agenda/101" gives "<custom_schema>://12/agenda/101".
        ViewController.deepLinkNavigation(getString(R.string.custom_schema) + "://12/" + route);
        step();
    }

    /** enters the Summit as a guest; the event's data sync covers the screen with its modal: the user goes on once it has closed */
    protected void enterEvent() {
        enterEventAsGuest("Caldetra Tech Summit");
        // The sync's modal covers the screen until it closes.
        waitFor(() -> !ViewController.isFragmentActive(SyncConventionDataFragment.class));
    }

    protected String getString(int id) {
        return activity.getString(id);
    }

    protected void waitForText(String text) {
        // Matches part of a text, unlike an exact contains on screenTexts().
        waitFor(() -> screenTexts().stream().anyMatch(t -> t.contains(text)));
    }

    protected void assertShows(String... texts) {
        List<String> shown = screenTexts();
        for (String text : texts) {
            assertTrue(text + " not in " + shown, shown.stream().anyMatch(t -> t.contains(text)));
        }
    }

    /** the visible views of that class under the view, in layout order */
    protected static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        // A null, invisible or gone view is skipped along with its whole subtree; a matching view
        // comes before its children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
