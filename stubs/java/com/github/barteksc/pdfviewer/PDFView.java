// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer.PDFView): a plain view that records and logs the PDF file and start page it is given; nothing is rendered.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;

public class PDFView extends View {
    private static final String TAG = "PDFView";

    private File mFile;
    private int mCurrentPage;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    // Zoom is not emulated: the page always shows at zoom 1
    public void resetZoom() {
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        // Gestures and annotations are not emulated
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            return this;
        }

        /**
         * Nothing checks the file: a missing one is just logged, where the library reports a load
         * error.
         */
        public void load() {
            mFile = file;
            mCurrentPage = defaultPage;
            Log.i(TAG, "load " + mFile + " at page " + mCurrentPage);
            invalidate();
        }
    }
}
