package net.caldetra.mea;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.QuizFragment;
import net.caldetra.mea.view.fragments.QuizOverviewFragment;
import net.caldetra.mea.view.fragments.QuizResultsFragment;

import static org.junit.Assert.assertEquals;

public class QuizTest extends MeaTestBase {

    /** J39: a quiz is answered question by question; the CMS scores it and the results screen shows the score */
    @Test
    public void quizIsAnsweredAndTheResultShowsTheScore() {
        enterEventAsGuest("Caldetra Tech Summit");
        openMenu("Interactive", "Quiz");
        waitFor(() -> current() instanceof QuizOverviewFragment && screenTexts().contains("Expert Quiz"));
        clickText("Expert Quiz");

        waitFor(() -> quizView(QuizFragment.class) != null && texts(quizView(QuizFragment.class)).contains("What does a beacon send?"));
        clickTextIn(quizView(QuizFragment.class), "Its identifier");
        waitFor(() -> texts(quizView(QuizFragment.class)).contains("Next question"));
        clickTextIn(quizView(QuizFragment.class), "Next question");
        waitFor(() -> texts(quizView(QuizFragment.class)).contains("Which radio do beacons use?"));
        clickTextIn(quizView(QuizFragment.class), "FM");
        waitFor(() -> texts(quizView(QuizFragment.class)).contains("To result"));
        clickTextIn(quizView(QuizFragment.class), "To result");

        waitFor(() -> quizView(QuizResultsFragment.class) != null
                && "1".contentEquals(((TextView) quizView(QuizResultsFragment.class).findViewById(R.id.wrongCounter)).getText()));
        View results = quizView(QuizResultsFragment.class);
        assertEquals("1", ((TextView) results.findViewById(R.id.correctCounter)).getText().toString());
        int answers = 0;
        for (com.fasterxml.jackson.databind.JsonNode r : cms.requests()) {
            if (r.path("method").asText().equals("POST") && r.path("path").asText().contains("/quiz/12/")) {
                answers++;
            }
        }
        assertEquals(2, answers);
    }

    private static View quizView(Class<?> fragmentClass) {
        android.support.v4.app.Fragment fragment = ViewController.getActiveFragmentInstance(fragmentClass);
        return fragment == null ? null : fragment.getView();
    }
}
