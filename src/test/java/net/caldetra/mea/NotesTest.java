/*
 * Logs in with an e-mail account and takes a note on session 301 through add, listing, mailing,
 * editing and deleting. Each stage is checked on screen, in the user-data bodies posted for event
 * 12, and in the local greenDAO note table. synced counts rows with the given text whose NeedSync
 * flag is false. notesCounter walks private lists of the main menu by reflection to find the item
 * tagged "notes" and read its counter. The userData indexes 0 and 2 count posts from the test's
 * start, so the steps must run in this order.
 */
package net.caldetra.mea;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.NoteDao;
import net.caldetra.mea.view.fragments.ConventionFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.EventDetailsFragment;
import net.caldetra.mea.view.fragments.LoginFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MyNotesFragment;
import net.caldetra.mea.view.fragments.NoteFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotesTest extends MeaTestBase {

    /** a note on a session is saved and synced, listed under notes with its count in the menu, sent by mail, edited and deleted */
    @Test
    public void noteIsSavedListedCountedEditedAndDeleted() {
        enterEventAs("anna.berger@example.com");
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/event-detail/301");
        waitFor(() -> current() instanceof EventDetailsFragment && screenTexts().contains("Add note"));
        clickText("Add note");
        writeNote("Ask about the slides");
        // The single user-data post expected here is the add, and the wait also covers the return
        // to the details screen.
        waitFor(() -> current() instanceof EventDetailsFragment && userData().size() == 1 && synced("Ask about the slides"));
        // The regex skips any fields between event_id and text; event_id is 201 although the route
        // names 301.
        assertTrue(userData().get(0).matches("\\{\"notes\":\\[\\{\"event_id\":201,.*\"text\":\"Ask about the slides\",\"action\":\"add\"}]}"));

        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/notes");
        waitFor(() -> current() instanceof MyNotesFragment && screenTexts().contains("Ask about the slides"));
        assertTrue(screenTexts().contains("Opening Keynote: The Future of Events"));
        // One stored note shows as "1" on the menu counter.
        waitFor(() -> "1".equals(notesCounter()));
        // The started intent carries the mail in its EXTRA_INTENT extra, so the mail intent is
        // read from there.
        current().getView().findViewById(R.id.rightMultiPurposeLayout).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My notes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Ask about the slides"));

        clickText("Ask about the slides");
        writeNote("Ask about the slides and the video");
        // Saving an edit opened from the list returns to the list; the wait is for the edited text
        // to be stored as synced.
        waitFor(() -> current() instanceof MyNotesFragment && synced("Ask about the slides and the video"));
        // Navigating again rebuilds the list after the sync, so it shows the edited text rather
        // than the one it was built with.
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/notes");
        waitFor(() -> current() instanceof MyNotesFragment && screenTexts().contains("Ask about the slides and the video"));

        clickText("Ask about the slides and the video");
        waitFor(() -> current() instanceof NoteFragment);
        current().getView().findViewById(R.id.deleteNoteButton).performClick();
        // Three posts means add, edit and remove; the counter reads "" because notesCounter
        // reports a hidden counter as empty.
        waitFor(() -> userData().size() == 3 && "".equals(notesCounter()));
        // The third post, index 2, is the remove.
        assertTrue(userData().get(2).matches("\\{\"notes\":\\[\\{\"event_id\":201,.*\"action\":\"remove\"}]}"));
        // The row is gone from the local table, not merely marked for sync.
        assertEquals(0, DatabaseController.getDaoSession().getNoteDao().count());

        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/event-detail/301");
        // After deletion the session offers "Add note" again and opens a new editor.
        waitFor(() -> current() instanceof EventDetailsFragment && screenTexts().contains("Add note"));
        clickText("Add note");
        waitFor(() -> current() instanceof NoteFragment);
        restoreAfterSystemEnded();
    }

    private void writeNote(String text) {
        waitFor(() -> current() instanceof NoteFragment);
        ((EditText) current().getView().findViewById(R.id.noteEditText)).setText(text);
        current().getView().findViewById(R.id.saveNoteButton).performClick();
    }

    private String notesCounter() {
        for (Object folder : (List<?>) ReflectionHelpers.getField(MainMenuFragment.getInstance(), "mFolders")) {
            for (View item : (List<View>) ReflectionHelpers.getField(folder, "mChildrenView")) {
                // Each menu item's tag is a list whose second element names the item; "notes"
                // picks the notes entry.
                if ("notes".equals(((List<?>) item.getTag()).get(1))) {
                    TextView counter = (TextView) item.findViewById(R.id.menuItemCounter);
                    return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
                }
            }
        }
        // Null means no item is tagged "notes"; the waits compare with "1" or "" and so keep
        // waiting.
        return null;
    }

    /** the app holds the CMS's answer with the note: each user-data answer replaces the stored notes with the CMS's, so a list
     *  built while one is under way shows them as they were (and one sent before the note takes it out until the next) */
    private boolean synced(String text) {
        // Exactly one row must hold this text and no longer need sync; a duplicate or an unsynced
        // row fails the check.
        return DatabaseController.getDaoSession().getNoteDao().queryBuilder()
                .where(NoteDao.Properties.NeedSync.eq(false), NoteDao.Properties.Text.eq(text)).count() == 1;
    }

    private List<String> userData() {
        return posted("/conference/api/user-data/12/");
    }

    private void enterEventAs(String email) {
        launch();
        waitFor(() -> screenTexts().contains("Start now"));
        // Tapping the start screen's root view moves on to the screen offering "To login".
        current().getView().performClick();
        waitFor(() -> screenTexts().contains("To login"));
        clickText("To login");
        waitFor(() -> current() instanceof LoginFragment);
        ((TextView) activity.findViewById(R.id.loginMailInput)).setText(email);
        ((TextView) activity.findViewById(R.id.loginPasswordInput)).setText("secret123");
        activity.findViewById(R.id.loginButton).performClick();
        // The wait covers both the event list screen and the event's name being shown, so the
        // click on the next line finds it.
        waitFor(() -> current() instanceof ConventionFragment && screenTexts().contains("Caldetra Tech Summit"));
        clickText("Caldetra Tech Summit");
        waitFor(() -> current() instanceof DashboardFragment);
    }
}
