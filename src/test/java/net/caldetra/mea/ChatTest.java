/*
 * Drives the chat flow against the test CMS: Anna logs in, opens the chat list through the "chat"
 * deep link, sends a message to Ben, and the test checks that exactly one POST reached the
 * messages endpoint and one matching row landed in the local chat table. It then checks how the
 * message is laid out on screen, and that a reply added on the CMS appears after the list is
 * reopened. posts() rebuilds its list from every request recorded so far, so each count covers the
 * whole test up to that point.
 */
package net.caldetra.mea;

import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.view.fragments.ChatDetailFragment;
import net.caldetra.mea.view.fragments.ChatOverviewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends MeaTestBase {

    /** Anna opens the chats, writes to Ben; it is sent and shown within the screen; Ben's answer appears after sync; an empty message is not sent */
    @Test
    public void writeToAPersonAndReceiveTheAnswer() throws Exception {
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        openChats();
        waitFor(() -> current() instanceof ChatOverviewFragment && screenTexts().contains("Ben Keller"));
        clickText("Ben Keller");
        waitFor(() -> current() instanceof ChatDetailFragment && screenTexts().contains("Sure, see you there!"));

        EditText input = (EditText) activity.findViewById(R.id.messageInput);
        // The whitespace-only text is sent first, so the later check for exactly one POST also
        // proves that blank input produced no request.
        input.setText("   ");
        clickText("Send");
        String text = "See you at the keynote, I will keep you a seat in the front row next to the stage";
        input.setText(text);
        clickText("Send");
        // Waits on both sides at once: one recorded POST and one stored row with exactly this
        // text; a second send or a duplicate insert would keep a count above 1 and time out.
        waitFor(() -> posts().size() == 1 && DatabaseController.getDaoSession().getChatDao().queryBuilder()
                .where(ChatDao.Properties.Text.eq(text)).count() == 1);
        // The body is form-encoded, so URLEncoder turns each space into "+", e.g. "See you"
        // becomes "See+you".
        assertEquals("message=" + java.net.URLEncoder.encode(text, "UTF-8"), posts().get(0).path("body").asText());
        // the own message wraps inside the screen
        waitFor(() -> find(activity.getWindow().getDecorView(), t -> text.contentEquals(t.getText()) && t.getLineCount() > 0, true) != null);
        // The view is looked up again because the lambda above keeps no result.
        TextView own = (TextView) find(activity.getWindow().getDecorView(), t -> text.contentEquals(t.getText()), true);
        int[] at = new int[2];
        own.getLocationInWindow(at);
        // getLocationInWindow puts x in at[0] and y in at[1], and only x is checked; a line count
        // above 1 shows the long text wrapped.
        assertTrue(own.getLineCount() > 1 && at[0] >= 0 && at[0] + own.getWidth() <= activity.getWindow().getDecorView().getWidth());

        // The reply exists only on the CMS until the app syncs, so the next wait reads the
        // database rather than the screen.
        cms.addChatMessage(12, "p2", "p1", "Great, front row!");
        openChats();
        waitFor(() -> current() instanceof ChatOverviewFragment && DatabaseController.getDaoSession().getChatDao().queryBuilder()
                .where(ChatDao.Properties.Text.eq("Great, front row!")).count() == 1);
        clickText("Ben Keller");
        waitFor(() -> current() instanceof ChatDetailFragment && screenTexts().contains("Great, front row!"));
        // Still one POST: receiving the reply sent nothing new.
        assertEquals(1, posts().size());
    }

    /** the menu entry "Chat" (People) links to the feature "chat" */
    private void openChats() {
        // The step after the link lets the navigation run before the caller's waitFor checks the
        // screen.
        ViewController.deepLinkNavigation("chat");
        step();
    }

    private java.util.List<JsonNode> posts() {
        java.util.List<JsonNode> posts = new java.util.ArrayList<>();
        // Only POSTs whose path contains "/me/messages/" count, so a GET on the same path is
        // skipped.
        for (JsonNode r : cms.requests()) {
            if (r.path("method").asText().equals("POST") && r.path("path").asText().contains("/me/messages/")) posts.add(r);
        }
        return posts;
    }
}
