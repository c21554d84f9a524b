/*
 * Opens the custom page "about", checks its texts, then follows its tappable images to the PDF and
 * video screens. clickable gathers every ImageView under the current fragment's view that has a
 * click listener, in the order collect yields them. The first test taps the first of these and the
 * second test taps the last. The target screens are checked through their private fields, read by
 * reflection.
 */
package net.caldetra.mea;

import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.view.fragments.CachedPdfFragment;
import net.caldetra.mea.view.fragments.GenericCustomPageFragment;
import net.caldetra.mea.view.fragments.VideoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CustomPageTest extends ContentTestBase {

    /** a custom page shows its headline, text, image and button; the image's link opens its PDF */
    @Test
    public void pageRendersElementsAndLinkOpensTarget() {
        open("custom-page/about");
        waitFor(() -> current() instanceof GenericCustomPageFragment);
        waitForText("Three days of talks");
        assertShows("Caldetra Tech Summit", "+49 30 1234567", "Open the agenda");

        clickable().get(0).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mainView) instanceof CachedPdfFragment);
        // Both the PDF view and its mFile must exist before the field is read on the next line, or
        // the read could give null.
        waitFor(() -> activity.findViewById(R.id.pdfView) != null && ReflectionHelpers.getField(activity.findViewById(R.id.pdfView), "mFile") != null);
        java.io.File pdf = ReflectionHelpers.getField(activity.findViewById(R.id.pdfView), "mFile");
        // The expected name is built the same way the cached file is named: the URL's hash code
        // followed by ".pdf".
        assertEquals("https://cms.example/media/documents/programme.pdf".hashCode() + ".pdf", pdf.getName());
        // A nonzero length shows the file holds downloaded content rather than being only created.
        assertTrue(pdf.length() > 0);
    }

    /** the page's video element opens the video screen with its MP4 stream */
    @Test
    public void videoElementOpensStream() {
        open("custom-page/about");
        waitForText("Three days of talks");
        List<ImageView> images = clickable();
        // The last tappable image is the video teaser.
        images.get(images.size() - 1).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mainView) instanceof VideoFragment);
        VideoFragment video = (VideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainView);
        // The cast to Object makes the generic getField return Object, so String.valueOf(Object)
        // is chosen instead of the char[] overload, which would fail on a Uri.
        assertEquals("https://content.example/media/video/trailer.mp4", String.valueOf((Object) ReflectionHelpers.getField(video, "mContentUri")));
        waitForText("Summit trailer");
        restoreAfterSystemEnded();
    }

    /** the image views of the page that react to a tap: the image element, then the video teaser */
    private List<ImageView> clickable() {
        List<ImageView> all = new ArrayList<>(), clickable = new ArrayList<>();
        collect(current().getView(), ImageView.class, all);
        for (ImageView image : all) {
            if (image.hasOnClickListeners()) {
                clickable.add(image);
            }
        }
        // Two are needed because the tests take the first and the last; with one, both would tap
        // the same image.
        assertTrue(clickable.size() >= 2);
        return clickable;
    }
}
