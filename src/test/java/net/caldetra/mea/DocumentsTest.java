/*
 * Opens the documents list by deep link, taps a document, and checks that the PDF view got a
 * non-empty file under a path containing "CachedDocuments" whose content starts with the "%PDF"
 * header.
 */
package net.caldetra.mea;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import com.github.barteksc.pdfviewer.PDFView;
import net.caldetra.mea.view.fragments.DocumentsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DocumentsTest extends ContentTestBase {

    /** the documents are listed; opening one downloads the PDF into the cache and shows it */
    @Test
    public void documentOpensDownloadedPdf() {
        open("documents");
        waitFor(() -> current() instanceof DocumentsFragment);
        waitForText("Keynote slides");

        clickText("Keynote slides");
        PDFView[] view = new PDFView[1];
        // The one-element array lets the lambda keep the view it found, since a lambda can only
        // capture effectively final locals.
        waitFor(() -> (view[0] = (PDFView) activity.findViewById(R.id.pdfView)) != null && ReflectionHelpers.getField(view[0], "mFile") != null);
        File file = ReflectionHelpers.getField(view[0], "mFile");
        assertTrue(file.getPath(), file.getPath().contains("CachedDocuments") && file.length() > 0);
        // copyOf takes the first four bytes, padding with zeros if the file is shorter.
        assertEquals("%PDF", new String(java.util.Arrays.copyOf(readAll(file), 4)));
    }

    private static byte[] readAll(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            // The IOException becomes an AssertionError, so the test fails with its cause and
            // readAll needs no throws clause.
            throw new AssertionError(e);
        }
    }
}
