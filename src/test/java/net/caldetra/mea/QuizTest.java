package net.caldetra.mea;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.QuizFragment;
import net.caldetra.mea.view.fragments.QuizOverviewFragment;
import net.caldetra.mea.view.fragments.QuizResultsFragment;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuizTest extends MeaTestBase {

    /** a quiz is answered question by question; the CMS judges each answer and its score shows on the results screen */
    @Test
    public void quizIsAnsweredAndTheResultShowsTheScore() {
        enterEventAsGuest("Caldetra Tech Summit");
        openMenu();
        clickText("Interactive");
        waitFor(() -> screenTexts().contains("Quiz"));
        clickText("Quiz");
        waitFor(() -> current() instanceof QuizOverviewFragment && screenTexts().contains("Summit Quiz"));
        tap(activity.getWindow().getDecorView(), "Summit Quiz");

        answer("In which city does the Summit take place?", "Berlin", "Correct feedback", "Next question");
        answer("How many days does the Summit last?", "Two", "Wrong feedback", "Next question");
        answer("Who gives the opening keynote?", "Ben Keller", "Correct feedback", "To result");

        // Results are checked only after the last answer's verdict and the tap on "To result".
        waitInClock(() -> modalTexts(QuizResultsFragment.class).contains("Quiz result"));
        List<String> result = modalTexts(QuizResultsFragment.class);
        // 2 right, 1 wrong; the wrong one shows the right answer
        assertEquals("2", ((TextView) modal(QuizResultsFragment.class).getView().findViewById(R.id.correctCounter)).getText().toString());
        assertEquals("1", ((TextView) modal(QuizResultsFragment.class).getView().findViewById(R.id.wrongCounter)).getText().toString());
        assertTrue(result.toString(), result.containsAll(Arrays.asList("My answer\nTwo", "Correct answer\nThree")));
        // One post per question, in answer order, each naming the chosen option.
        assertEquals(Arrays.asList("{\"option_id\":\"a\",\"question_id\":1}", "{\"option_id\":\"b\",\"question_id\":2}", "{\"option_id\":\"b\",\"question_id\":3}"), answersSent());
    }

    /** a question left until its 20 s run out is sent without an option and counts as wrong; a logged-in user sees the points earned */
    @Test
    public void aQuestionWhoseTimeRunsOutCountsAsWrong() {
        loginAndEnterEvent("anna.berger@example.com", "Caldetra Tech Summit");
        ViewController.deepLinkNavigation("quiz/1702");
        // Read from the app's clock, which waitInClock advances, not from wall time.
        long start = SystemClock.uptimeMillis();
        waitInClock(() -> modalTexts(QuizFragment.class).contains("Timeout") && modalTexts(QuizFragment.class).contains("Next question"));
        // Proves the full 20 s timer ran before the timeout showed.
        assertTrue(SystemClock.uptimeMillis() - start >= 20000);
        // A question that ran out is sent with a null option_id.
        assertEquals("{\"option_id\":null,\"question_id\":4}", answersSent().get(0));

        clickIn(QuizFragment.class, "Next question");
        answer("Which radio do beacons use?", "Bluetooth Low Energy", "Correct feedback", "To result");
        waitInClock(() -> modalTexts(QuizResultsFragment.class).contains("Quiz result"));
        List<String> result = modalTexts(QuizResultsFragment.class);
        // 10 points for the one right answer
        assertTrue(result.toString(), result.containsAll(Arrays.asList("My answer\nNo answer", "+ 10 Points", "Gamification title\nYou earned 10 points")));
    }

    /** waits for the question and its timer, taps the option, waits for the CMS's verdict and goes on */
    private void answer(String question, String option, String feedback, String next) {
        // the user reads the question while its timer runs (the timer starts half a second after the options appear)
        waitInClock(() -> modalTexts(QuizFragment.class).contains(question)
                && ((ProgressBar) modal(QuizFragment.class).getView().findViewById(R.id.timeProgress)).getProgress() > 0);
        clickIn(QuizFragment.class, option);
        waitInClock(() -> modalTexts(QuizFragment.class).contains(feedback) && modalTexts(QuizFragment.class).contains(next));
        clickIn(QuizFragment.class, next);
    }

    /**
     * like waitFor, but the app's clock moves at most one frame (16 ms) per step: while a view animates on every frame,
     * step() runs up to 2000 frames at once (about 30 s), which lets the question timer run out unseen
     */
    private static void waitInClock(Callable<Boolean> condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A cap of 2 minutes of real time, whatever the app's clock shows.
        long end = System.currentTimeMillis() + 120000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                long frameEnd = SystemClock.uptimeMillis() + 16;
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                // Runs only the tasks due within this frame. The cap of 2000 stops tasks that keep
                // reposting from holding the loop.
                for (int n = 0; n < 2000 && !looper.isIdle() && SystemClock.uptimeMillis() <= frameEnd; n++) {
                    looper.runOneTask();
                }
                // Gives background threads, such as requests to the CMS, time to progress between
                // frames.
                Thread.sleep(2);
            }
        } catch (Exception e) {
            // Any exception, including one from the condition, fails the test.
            throw new AssertionError(e);
        }
    }

    /** taps the text in the modal; the tap is handled in the next frame */
    private void clickIn(Class<? extends MeaFragment> type, String text) {
        View view = modal(type).getView();
        waitInClock(() -> texts(view).contains(text));
        tap(view, text);
    }

    /** clicks the view showing the text (or the clickable view around it) without running the looper */
    private static void tap(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches parts of texts, so the exact text is picked. get() throws
        // when none matches.
        View target = found.stream().filter(v -> text.contentEquals(((TextView) v).getText())).findFirst().get();
        // Climbs to the nearest clickable ancestor. If none is clickable, the cast of the root's
        // parent fails.
        while (!target.isClickable()) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    private static MeaFragment modal(Class<? extends MeaFragment> type) {
        return (MeaFragment) ViewController.getActiveFragmentInstance(type);
    }

    private static List<String> modalTexts(Class<? extends MeaFragment> type) {
        MeaFragment fragment = modal(type);
        // Empty while the fragment is inactive or has no view yet, so waits keep polling.
        return fragment == null || fragment.getView() == null ? java.util.Collections.emptyList() : texts(fragment.getView());
    }

    private List<String> answersSent() {
        // Every post to event 12's quiz path, in the order sent.
        return posted("/conference/api/quiz/12/");
    }
}
