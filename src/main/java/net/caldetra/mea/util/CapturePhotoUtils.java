/*
 * Writes a bitmap into the device's external image collection as a JPEG: insertImage first creates
 * a MediaStore row holding the title and timestamps, then streams the compressed pixels into that
 * row through the content resolver. Any failure is logged and the row already created is deleted,
 * so the caller only gets true or false.
 */
package net.caldetra.mea.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Saves pictures into the image collection of the device (MediaStore).
 */
public class CapturePhotoUtils {

    private static final String TAG = "CapturePhotoUtils";

    /**
     * @param cr     content resolver
     * @param source bitmap to save
     * @param title  title and display name of the picture
     * @return true if the picture was saved
     */
    public static boolean insertImage(ContentResolver cr, Bitmap source, String title) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, title);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds while DATE_TAKEN is in milliseconds, so the same clock value is
        // divided by 1000 here; for example 5000 ms becomes 5.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        // Declared outside the try so the catch can tell whether a row was already created and
        // must be removed.
        Uri uri = null;
        try {
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IllegalStateException("could not create media store entry");
            }
            OutputStream out = cr.openOutputStream(uri);
            try {
                // Quality 100 is the highest JPEG quality; a false result is turned into an
                // exception so it takes the same cleanup path as other failures.
                if (!source.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IllegalStateException("could not compress picture");
                }
            } finally {
                // Closed in finally so the stream is released even when compression fails.
                out.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "could not save picture: " + e.getMessage());
            if (uri != null) {
                // Deletes the row so that no entry without complete image data stays in the
                // collection.
                cr.delete(uri, null, null);
            }
            return false;
        }
    }
}
