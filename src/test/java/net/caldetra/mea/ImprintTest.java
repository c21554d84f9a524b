/*
 * Opens the imprint from the menu, checks its texts, and taps the first link inside the imprint
 * text. It does this by building a touch event at that link's drawn position and handing it to the
 * text's movement method. It then checks the in-app browser's URL, returns, and walks the
 * segmented tabs to a library's details. Native graphics mode lets the TextView layout measure
 * real glyph positions, which the synthetic tap depends on.
 */
package net.caldetra.mea;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import net.caldetra.mea.view.fragments.ImprintFragment;
import net.caldetra.mea.view.fragments.LibraryDetailsFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImprintTest extends ContentTestBase {

    /** the event's imprint from the menu (which stays reachable) shows imprint, privacy and realization texts, whose links open in
     * the in-app browser; a library of the licences opens its details */
    @Test
    public void imprintTextsAndLibraryDetails() {
        enterEvent();
        openMenuEntry(null, "Imprint");
        waitFor(() -> current() instanceof ImprintFragment);
        waitForText("Caldetra Tech Summit is organised by Caldetra Events GmbH");
        assertShows("Your profile is only shown to other Summit participants");
        assertTrue(activity.findViewById(R.id.menuLayout).isShown());

        TextView imprint = (TextView) find(activity.getWindow().getDecorView(), t -> t.getText().toString().contains("organised by"), true);
        Spannable text = (Spannable) imprint.getText();
        // The start offset of the first URLSpan marks where the link text begins.
        int at = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]);
        Layout layout = imprint.getLayout();
        int line = layout.getLineForOffset(at);
        // x is the horizontal position of that offset plus left padding plus one pixel, so the tap
        // lands inside the first character rather than on its edge. y is the middle of the link's
        // line plus top padding, because layout coordinates exclude padding.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, layout.getPrimaryHorizontal(at) + imprint.getTotalPaddingLeft() + 1,
                (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + imprint.getTotalPaddingTop(), 0);
        // Only an ACTION_UP is built, and it goes straight to the movement method rather than
        // through view touch dispatch.
        imprint.getMovementMethod().onTouchEvent(imprint, text, up);
        waitFor(() -> current() instanceof WebViewFragment);
        // The browser's target is read from its private mUrl field.
        assertEquals("https://event-app.example/caldetra", ReflectionHelpers.getField(current(), "mUrl"));
        // Going back must land on the imprint again before its tabs can be clicked.
        activity.onBackPressed();
        waitFor(() -> current() instanceof ImprintFragment);
        clickText("Segmented control realization");
        waitForText("Contact text");
        clickText("Segmented control libraries");
        waitForText("Glide");
        clickText("Glide");
        waitFor(() -> current() instanceof LibraryDetailsFragment);
        assertShows("Bump Technologies");
        restoreAfterSystemEnded();
    }
}
