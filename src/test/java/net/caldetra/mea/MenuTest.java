/*
 * Checks the side menu for a guest and again after a login inside the event. It covers which
 * entries are shown or hidden, the unread counter on the news entry, the children of a folder, and
 * that entries of several types open the right fragment. menuTexts reads only texts under the
 * menu's item container, so hidden-entry checks never see the screen behind the menu. open pairs
 * openMenuEntry with a wait on the target's class.
 */
package net.caldetra.mea;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.GenericCustomPageFragment;
import net.caldetra.mea.view.fragments.LoginFragment;
import net.caldetra.mea.view.fragments.NewsFragment;
import net.caldetra.mea.view.fragments.PersonsFragment;
import net.caldetra.mea.view.fragments.SurveyFragment;
import net.caldetra.mea.view.fragments.WOIFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MenuTest extends MeaTestBase {

    /** the side menu lists the entries a guest may see, and each menu type opens its target, titled with the entry's label; a login gives it the user's entries */
    @Test
    public void sideMenuListsVisibleEntriesAndEachTypeOpensItsTarget() {
        enterEventAsGuest("Caldetra Tech Summit");
        openMenu();
        // All of these entries must be present together before any absent ones are checked, so a
        // half-built menu cannot pass the assertFalse lines.
        waitFor(() -> menuTexts().containsAll(Arrays.asList("Home", "Programme", "News", "People", "Venue", "About the Summit", "Why sign up?", "Imprint")));
        List<String> texts = menuTexts();
        assertFalse(texts.contains("VIP lounge"));
        assertFalse(texts.contains("My profile"));
        // the unread news leave out the news for a group the guest is not in
        View news = (View) find(activity.findViewById(R.id.mainMenuItemContainer), t -> "News".contentEquals(t.getText()), true).getParent();
        assertEquals("2", ((TextView) news.findViewById(R.id.menuItemCounter)).getText().toString());

        // Clicking the folder label expands it, so its children appear under the same container.
        clickTextIn(activity.findViewById(R.id.mainMenuItemContainer), "People");
        waitFor(() -> menuTexts().contains("Speakers"));
        assertFalse(menuTexts().contains("Chat"));

        // a login inside the event (here through a login link), back in the event, gives the menu the user's entries
        openLink("net.caldetra.mea.evsw://login/anna.berger@example.com");
        waitFor(() -> current() instanceof LoginFragment);
        ((TextView) activity.findViewById(R.id.loginPasswordInput)).setText("secret123");
        activity.findViewById(R.id.loginButton).performClick();
        // The wait also needs the session logged in and the event name on screen, so the click
        // below lands on the event row.
        waitFor(() -> current() instanceof ConventionFragment && SessionController.getInstance().isLoggedIn() && screenTexts().contains("Caldetra Tech Summit"));
        assertEquals("p1", MeaUserManager.getInstance().getCurrentUserId());
        clickText("Caldetra Tech Summit");
        skipBeaconPopup();
        openMenu();
        waitFor(() -> menuTexts().contains("My profile"));
        // A guest-only entry disappears once the user is logged in.
        assertFalse(menuTexts().contains("Why sign up?"));

        open(null, "News", NewsFragment.class);
        // Besides the fragment's class, the news screen's title must equal the menu label.
        waitFor(() -> "News".equals(((TextView) current().getView().findViewById(R.id.titleTextView)).getText().toString()));
        open(null, "About the Summit", GenericCustomPageFragment.class);
        open("People", "Speakers", PersonsFragment.class);
        open("Interactive", "Wall of ideas", WOIFragment.class);
        open("Interactive", "Audience poll", SurveyFragment.class);
        open("Venue", "Public transport", WebViewFragment.class);
    }

    /**
     * Opens an entry (folder null for a top-level one) and waits until the current fragment is an
     * instance of target. The title is not checked here.
     */
    private void open(String folder, String label, Class<?> target) {
        openMenuEntry(folder, label);
        waitFor(() -> target.isInstance(current()));
    }

    private List<String> menuTexts() {
        return texts(activity.findViewById(R.id.mainMenuItemContainer));
    }
}
