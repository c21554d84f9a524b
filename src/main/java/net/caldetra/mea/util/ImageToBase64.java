/*
 * Compresses the first bitmap passed to execute into a JPEG at quality 90 on a background thread
 * and Base64-encodes the bytes. It then hands the string to the callbacks given to the
 * constructor, on the UI thread. Any failure arrives as success false with a null string.
 */
package net.caldetra.mea.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Converts a bitmap in the background into a Base64 string (JPEG) for uploads.
 */
public class ImageToBase64 extends AsyncTask<Bitmap, Void, String> {

    private static final String TAG = "ImageToBase64";
    private static final int JPEG_QUALITY = 90;

    public interface ImgBase64Callbacks {
        void finishConverting(boolean success, String res);
    }

    private ImgBase64Callbacks mCallbacks;

    public ImageToBase64(ImgBase64Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        // An empty argument list throws at bitmaps[0] inside this try, so it also ends as a null
        // result.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // compress returns false when the bitmap cannot be written; that case is reported like
            // an exception, as null.
            if (!bitmaps[0].compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                return null;
            }
            // NO_WRAP puts the whole encoding on one line, with no line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "could not convert image: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Success is derived only from the result being non-null.
        mCallbacks.finishConverting(result != null, result);
    }
}
