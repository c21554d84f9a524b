/*
 * Reaches the nominees screen by deep link as a guest and checks its expandable list. Categories
 * are shown without their nominees, clicking a group row expands only that group, and a nominee
 * opens its details screen.
 */
package net.caldetra.mea;

import android.widget.ExpandableListView;

import org.junit.Test;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.NomineeDetailsFragment;
import net.caldetra.mea.view.fragments.NomineesFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NomineesTest extends MeaTestBase {

    /** the nominees are listed by category; a nominee opens its details */
    @Test
    public void nomineesAreListedByCategoryAndOpenTheirDetails() {
        enterEventAsGuest("Caldetra Tech Summit");
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/nominees");
        waitFor(() -> current() instanceof NomineesFragment && screenTexts().contains("Best Talk"));
        assertTrue(screenTexts().contains("Best Startup"));
        // Nominees stay out of view until their category is expanded.
        assertFalse(screenTexts().contains("Opening Keynote"));

        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.nomineeExpListView);
        // performItemClick uses the list's own click handling, so the group at position 1 expands
        // as if tapped. The view passed is the child laid out at that position.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        waitFor(() -> screenTexts().contains("Opening Keynote"));
        // Only the clicked group opens; a nominee of another category stays hidden.
        assertFalse(screenTexts().contains("Beacon Works"));
        clickText("Opening Keynote");
        waitFor(() -> current() instanceof NomineeDetailsFragment && screenTexts().contains("Dr. Ben Keller on the future of events."));
    }
}
