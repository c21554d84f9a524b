/*
 * Drives the wall of ideas as a logged-in user: its info dialog, both sort orders, likes and a new
 * post, checking both the visible rows and the request bodies recorded by cms. posts, row and
 * counter read the list's laid-out rows, so they see only what is on screen; counter steps first
 * so it reads the row after pending work. sent filters the request log by HTTP method and the wall
 * path of event 12 and returns the raw bodies in log order.
 */
package net.caldetra.mea;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.caldetra.mea.view.fragments.WOIFragment;
import net.caldetra.mea.view.fragments.WOIPostFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WallOfIdeasTest extends ContentTestBase {

    /** the wall lists its posts by time and by likes; a like counts and is sent; a new idea is posted and listed first */
    @Test
    public void wallListsPostsTakesALikeAndANewIdea() {
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        openMenu();
        clickText("Interactive");
        waitFor(() -> screenTexts().contains("Wall of ideas"));
        clickText("Wall of ideas");
        waitFor(() -> current() instanceof WOIFragment && screenTexts().contains("More vegan food, please!"));

        // the wall's info shows once, over the wall
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        // The dialog is closed through its positive button, and a step follows before the list is
        // read.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step();

        // Both posts must be laid out before their order is compared.
        waitFor(() -> posts().size() == 2);
        assertShows("Ideas for next year (2)", "Ben Keller", "Anonymous");
        assertEquals(Arrays.asList("More vegan food, please!", "A quiet room for phone calls would be great."), posts());
        clickText("Sort by likes");
        // Sorting by likes swaps the two posts, putting the phone-call idea with two likes on top.
        assertEquals(Arrays.asList("A quiet room for phone calls would be great.", "More vegan food, please!"), posts());
        // Anna liked Ben's post already: a second like does nothing
        assertEquals("2", counter("A quiet room for phone calls would be great."));
        row("A quiet room for phone calls would be great.").findViewById(R.id.likeContent).performClick();
        step();
        // The count stays 2, and the later check shows only one PUT body, so this click sent none.
        assertEquals("2", counter("A quiet room for phone calls would be great."));

        row("More vegan food, please!").findViewById(R.id.likeContent).performClick();
        // The new like is awaited through its PUT request before the counter is read.
        waitFor(() -> !sent("PUT").isEmpty());
        assertEquals("1", counter("More vegan food, please!"));
        // The PUT body is form-encoded and names the liked post's id.
        assertEquals(Arrays.asList("post=2"), sent("PUT"));

        // the write button's icon in the top bar
        current().getView().findViewById(R.id.rightMultiPurposeIcon).performClick();
        waitFor(() -> current() instanceof WOIPostFragment && screenTexts().contains("Post"));
        ((TextView) current().getView().findViewById(R.id.postEditText)).setText("Name badges with QR codes");
        clickText("Post");
        // Posting returns to the wall; the heading's count of 3 is awaited separately from the new
        // row.
        waitFor(() -> current() instanceof WOIFragment && screenTexts().contains("Name badges with QR codes"));
        waitFor(() -> screenTexts().contains("Ideas for next year (3)"));
        // The new idea is listed first.
        assertEquals("Name badges with QR codes", posts().get(0));
        // Spaces in the text are form-encoded as '+', and anonym=no is sent along with it.
        assertEquals(Arrays.asList("text=Name+badges+with+QR+codes&anonym=no"), sent("POST"));
    }

    /** the post texts of the list, top to bottom */
    private List<String> posts() {
        ListView list = (ListView) current().getView().findViewById(R.id.woiListView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(R.id.postTextView);
            // Rows without a post text view are skipped rather than failing the cast.
            if (text != null) {
                out.add(((TextView) text).getText().toString());
            }
        }
        return out;
    }

    private View row(String post) {
        ListView list = (ListView) current().getView().findViewById(R.id.woiListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first laid-out row holding the text is returned; a row scrolled out of view is
            // not found.
            if (texts(list.getChildAt(i)).contains(post)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no post " + post + " in " + texts(list));
    }

    private String counter(String post) {
        step();
        return ((TextView) row(post).findViewById(R.id.counterTextView)).getText().toString();
    }

    private List<String> sent(String method) {
        return cms.requests().stream().filter(r -> r.get("method").asText().equals(method) && r.get("path").asText().startsWith("/conference/api/wall-of-ideas/12/"))
                .map(r -> r.get("body").asText()).collect(Collectors.toList());
    }
}
