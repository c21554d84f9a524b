package net.caldetra.mea;

import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.entity.survey.Answer;
import net.caldetra.mea.view.fragments.SurveyFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VotingTest extends MeaTestBase {

    /** J38: the keynote's voting shows its questions; single, multiple and text answers go to the CMS, its result shows */
    @Test
    public void eventVotingSendsSingleMultipleAndTextAnswers() {
        enterEventAsGuest("Caldetra Tech Summit");
        // the link of the keynote's (block 301, event 201) voting 901
        ViewController.deepLinkNavigation("net.caldetra.mea.evsw://12/voting/301/201/901");
        waitFor(() -> current() instanceof SurveyFragment && screenTexts().contains("How did you like the session?"));

        choose("Good");
        clickText("Next");
        waitFor(() -> screenTexts().contains("Which topics interest you?"));
        choose("AI");
        choose("Events");
        clickText("Next");
        waitFor(() -> screenTexts().contains("What should we improve?"));
        ((EditText) activity.findViewById(R.id.answerText)).setText("More coffee breaks");
        clickText("Next");
        waitFor(() -> screenTexts().contains("How did you hear about the session?"));
        clickText("Send");
        waitFor(() -> "Thank you for voting!".equals(ShadowToast.getTextOfLatestToast()));

        JsonNode body = lastPost("/votings/12/");
        assertEquals(901, body.path("voting_id").asInt());
        assertEquals(201, body.path("event_id").asInt());
        List<String> answers = new ArrayList<>();
        for (JsonNode a : body.path("voting")) {
            answers.add(a.path("question_id").asText() + "=" + a.path("answer").asText());
        }
        assertTrue(answers.toString(), answers.containsAll(java.util.Arrays.asList("911=922", "912=924", "912=926", "913=More coffee breaks")));
    }

    /** J38: the menu's poll refuses to send while its required question is empty */
    @Test
    public void requiredQuestionLeftEmptyIsRefused() {
        enterEventAsGuest("Caldetra Tech Summit");
        openMenu("Interactive", "Audience poll");
        waitFor(() -> current() instanceof SurveyFragment && screenTexts().contains("Will you attend hybrid events?"));

        assertFalse(activity.findViewById(R.id.nextButtonText).isClickable());
        choose("Yes");
        assertTrue(activity.findViewById(R.id.nextButtonText).isClickable());
        clickText("Send");
        waitFor(() -> screenTexts().contains("Thank you for voting!"));
        assertEquals("929", lastPost("/votings/12/").path("voting").get(0).path("answer").asText());
    }

    private void choose(String answer) {
        ListView list = (ListView) activity.findViewById(R.id.answers);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Answer && answer.equals(((Answer) item).getName())) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                step();
                return;
            }
        }
        throw new AssertionError("no answer " + answer);
    }

    /** the JSON body of the last POST to that path */
    private JsonNode lastPost(String path) {
        JsonNode found = null;
        for (JsonNode r : cms.requests()) {
            if (r.path("method").asText().equals("POST") && r.path("path").asText().contains(path)) {
                found = r;
            }
        }
        assertTrue("no POST " + path, found != null);
        try {
            return new ObjectMapper().readTree(found.path("body").asText());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
