/*
 * Drives the question form of one session, reached by deep link, and checks what reached the CMS
 * by reading the recorded request bodies back. ask opens the form, types, sends and then waits
 * until the count of question bodies equals its second argument. The caller must therefore pass
 * the running total of sends in order, empty ones included. alreadyAsked looks only at the latest
 * Robolectric dialog and requires it to be showing with the repeat message.
 */
package net.caldetra.mea;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.AskQuestionFragment;
import net.caldetra.mea.view.fragments.EventDetailsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AskQuestionTest extends MeaTestBase {

    /** a question to a session is sent; the same again gets "already asked"; an empty one is refused */
    @Test
    public void questionIsSentAndAskingItAgainShowsAlreadyAsked() {
        enterEventAsGuest("Caldetra Tech Summit");
        // The route targets event 12, and questions() counts only posts to the question endpoint
        // of that same event 12.
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/event-detail/301");
        // an empty question is refused by the CMS: it is not kept, so asking it again is no repeat
        ask("", 1);
        ask("", 2);
        assertFalse(alreadyAsked());

        ask("Will the slides be shared?", 3);
        assertFalse(alreadyAsked());
        // Index 2 is the third recorded body, the first non-empty question after the two empty
        // sends; its id is 201, not the 301 in the route.
        assertEquals("{\"id\":201,\"questioner\":\"\",\"question\":\"Will the slides be shared?\"}", questions().get(2));

        // The repeated text is still posted, so the count reaches 4, and only then does the repeat
        // dialog appear.
        ask("Will the slides be shared?", 4);
        waitFor(() -> alreadyAsked());
        clickText("Ask question");
        waitFor(() -> current() instanceof AskQuestionFragment);
        restoreAfterSystemEnded();
    }

    private boolean alreadyAsked() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null dialog means none was ever shown, and isShowing excludes a dismissed dialog left
        // over from an earlier step.
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("This question has already been asked.");
    }

    private void ask(String question, int sent) {
        waitFor(() -> current() instanceof EventDetailsFragment && screenTexts().contains("Ask question"));
        clickText("Ask question");
        waitFor(() -> current() instanceof AskQuestionFragment);
        ((EditText) current().getView().findViewById(R.id.questionEditText)).setText(question);
        clickText("Send");
        // Waiting for the details screen as well as the count lets the next ask start where it
        // expects to be.
        waitFor(() -> questions().size() == sent && current() instanceof EventDetailsFragment);
        for (int i = 0; i < 10; i++) {
            step();
        }
    }

    private List<String> questions() {
        // The path must match exactly, and bodies keep request order, so index positions follow
        // send order.
        return cms.requests().stream().filter(r -> r.get("path").asText().equals("/conference/api/eventquestion/12"))
                .map(r -> r.get("body").asText()).collect(Collectors.toList());
    }
}
