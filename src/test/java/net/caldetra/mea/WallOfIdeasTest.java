package net.caldetra.mea;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import net.caldetra.mea.view.fragments.WOIFragment;
import net.caldetra.mea.view.fragments.WOIPostFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WallOfIdeasTest extends MeaTestBase {

    private static final String QUIET_ROOM = "A quiet room for phone calls would be great.";
    private static final String VEGAN = "More vegan food, please!";

    /** J40: the wall lists its posts by time and by likes; a new idea is posted and listed; a like counts */
    @Test
    public void wallListsPostsAndTakesNewIdeasAndLikes() {
        enterEventAsGuest("Caldetra Tech Summit");
        openMenu("Interactive", "Wall of ideas");
        waitFor(() -> current() instanceof WOIFragment && screenTexts().contains(VEGAN));
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }

        // newest first; by likes the liked one (2 likes) first
        assertTrue(before(VEGAN, QUIET_ROOM));
        clickText("Sort by likes");
        assertTrue(before(QUIET_ROOM, VEGAN));
        clickText("Sort by time");

        // a like counts: the CMS gets it, the counter goes up
        View post = postRow(VEGAN);
        post.findViewById(R.id.likeContent).performClick();
        waitFor(() -> cms.requests().stream().anyMatch(r -> r.path("method").asText().equals("PUT")));
        step();
        assertEquals("1", ((TextView) postRow(VEGAN).findViewById(R.id.counterTextView)).getText().toString());

        // a new idea
        current().getView().findViewById(R.id.rightMultiPurposeIcon).performClick();
        waitFor(() -> current() instanceof WOIPostFragment);
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        ((TextView) activity.findViewById(R.id.postEditText)).setText("A bike parking near the entrance");
        current().getView().findViewById(R.id.rightMultiPurposeLayout).performClick();
        waitFor(() -> current() instanceof WOIFragment && screenTexts().contains("A bike parking near the entrance"));
        assertTrue(before("A bike parking near the entrance", VEGAN));
    }

    private boolean before(String first, String second) {
        List<String> texts = screenTexts();
        return texts.indexOf(first) >= 0 && texts.indexOf(first) < texts.indexOf(second);
    }

    private View postRow(String text) {
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.woiListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no post " + text);
    }
}
