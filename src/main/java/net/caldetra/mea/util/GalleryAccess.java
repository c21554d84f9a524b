package net.caldetra.mea.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the image picked in the gallery (or another image provider) from the uri of the result intent.
 */
public class GalleryAccess {

    private static final String TAG = "GalleryAccess";

    private Context mContext;

    public GalleryAccess(Context context) {
        mContext = context;
    }

    /**
     * @param data    result intent of the picker, its data is the uri of the image
     * @param maxSize maximal width and height of the bitmap in pixels (downsampled), -1 for the full size
     * @return the image, or null if it could not be read
     */
    public Bitmap loadBitmap(Intent data, int maxSize) throws IOException {
        Uri uri = data.getData();
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (maxSize > 0) {
            options.inJustDecodeBounds = true;
            InputStream boundsStream = mContext.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } finally {
                boundsStream.close();
            }

            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= maxSize || options.outHeight / (sampleSize * 2) >= maxSize) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }

        InputStream stream = mContext.getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            Log.d(TAG, "loaded image from " + uri);
            return bitmap;
        } finally {
            stream.close();
        }
    }
}
