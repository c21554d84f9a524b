/*
 * Drives the survey screen through its answer list and forward button and checks the votes the app
 * posts, as recorded in the request log of cms. choose clicks an answer row, forward checks the
 * button's label before returning it, and tap sends raw touch events so a button that takes no
 * clicks stays inert. votings parses the JSON bodies of POSTs under the votings path for event 12,
 * so each assertion on it sees every vote sent so far in the test.
 */
package net.caldetra.mea;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.view.fragments.SurveyFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VotingTest extends ContentTestBase {

    /** the menu's audience poll shows its question, refuses to send it unanswered, sends the chosen option and shows the CMS's thanks */
    @Test
    public void audiencePollRefusesAnEmptyAnswerAndSendsTheChosenOne() throws Exception {
        enterEventAsGuest("Caldetra Tech Summit");
        openMenu();
        clickText("Interactive");
        waitFor(() -> screenTexts().contains("Audience poll"));
        clickText("Audience poll");
        waitFor(() -> current() instanceof SurveyFragment && screenTexts().contains("Will you attend hybrid events?"));
        assertShows("Question 1 of", "Yes", "No");

        // the question is required: tapping "Send" with nothing chosen does nothing
        tap(forward("Send"));
        // Right after the refused tap no vote body has been posted.
        assertTrue(votings().isEmpty());

        choose("Yes");
        tap(forward("Send"));
        waitForText("Thank you for voting!");
        assertEquals(1, votings().size());
        JsonNode vote = votings().get(0);
        assertEquals(902, vote.get("voting_id").asLong());
        assertTrue(vote.get("event_id").isNull());
        // The voting array carries the question id and the chosen option's id as strings, with
        // input null for this single-choice answer.
        assertEquals("[{\"question_id\":\"915\",\"input\":null,\"answer\":\"929\"}]", vote.get("voting").toString());
    }

    /** a voting with single, multiple, text and input questions sends each kind of answer */
    @Test
    public void votingSendsSingleMultipleAndTextAnswers() throws Exception {
        open("voting/901");
        waitFor(() -> current() instanceof SurveyFragment && screenTexts().contains("How did you like the session?"));
        choose("Good");
        tap(forward("Next"));
        waitForText("Which topics interest you?");
        choose("AI");
        choose("Events");
        tap(forward("Next"));
        waitForText("What should we improve?");
        ((EditText) current().getView().findViewById(R.id.answerText)).setText("More coffee");
        tap(forward("Next"));
        waitForText("How did you hear about the session?");
        // The fourth question is sent with no choice made; the expected list below shows it still
        // yields two entries, each with answer null and an input id.
        assertShows("Question 4 of");
        tap(forward("Send"));
        waitForText("Thank you for voting!");

        JsonNode vote = votings().get(0);
        assertEquals(901, vote.get("voting_id").asLong());
        List<String> answers = new ArrayList<>();
        for (JsonNode a : vote.get("voting")) {
            // path gives a missing node when "input" is absent, whose text is empty, while a JSON
            // null gives the text "null"; an entry reads e.g. "913=More coffee/null".
            answers.add(a.get("question_id").asText() + "=" + a.get("answer").asText() + "/" + a.path("input").asText());
        }
        // Sorting makes the check independent of the order the answers are sent in; a multiple
        // choice sends one entry per chosen option, so 912 appears twice.
        Collections.sort(answers);
        assertEquals("[911=922/null, 912=924/null, 912=926/null, 913=More coffee/null, 914=null/927, 914=null/928]", answers.toString());
    }

    /** taps the option of the answer list the way a finger does */
    private void choose(String option) {
        ListView list = (ListView) current().getView().findViewById(R.id.answers);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(option)) {
                // The child index is turned into an adapter position by adding the first visible
                // position, and the item id is looked up at that position.
                list.performItemClick(row, list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(list.getFirstVisiblePosition() + i));
                step();
                return;
            }
        }
        // Only laid-out rows are searched; the message lists the texts found in the list.
        throw new AssertionError("no option " + option + " in " + texts(list));
    }

    /** the voting's forward button, which reads "Next" or, on the last question, "Send" */
    private TextView forward(String text) {
        TextView next = (TextView) current().getView().findViewById(R.id.nextButtonText);
        // Asserting the label makes every tap also check the stage reached: "Next" before the last
        // question, "Send" on it.
        assertEquals(text, next.getText().toString());
        return next;
    }

    /** a finger's tap: down and up on the view, which clicks only when the view takes clicks */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; both events
        // hit (1, 1) inside the view, the up 50 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // A view posts its click on ACTION_UP rather than running it at once, so steps follow the
        // touch before the caller checks the result.
        step();
        step();
    }

    /**
     * A new ObjectMapper parses each matching body; readTree throws on a body that is not JSON,
     * hence the throws clause. The result keeps the request log's order.
     */
    private List<JsonNode> votings() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode r : cms.requests()) {
            if (r.get("method").asText().equals("POST") && r.get("path").asText().startsWith("/conference/api/votings/12/")) {
                out.add(mapper.readTree(r.get("body").asText()));
            }
        }
        return out;
    }
}
