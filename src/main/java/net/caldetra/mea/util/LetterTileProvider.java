package net.caldetra.mea.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Locale;

/**
 * Creates avatar bitmaps showing the initials of a person on the letter tile background color.
 */
public class LetterTileProvider {

    private static final float TILE_SIZE_DP = 64f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTileWidth;
    private int mTileHeight;

    public LetterTileProvider(Context context) {
        int size = Math.round(TILE_SIZE_DP * context.getResources().getDisplayMetrics().density);
        mPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setTextAlign(Paint.Align.CENTER);
        changeDimension(size, size);
    }

    /**
     * @param width  width of the tiles in pixels
     * @param height height of the tiles in pixels
     */
    public void changeDimension(int width, int height) {
        mTileWidth = width;
        mTileHeight = height;
        mPaint.setTextSize(Math.min(mTileWidth, mTileHeight) * 0.4f);
    }

    /**
     * @param firstName first name of the person, may be null or empty
     * @param lastName  last name of the person, may be null or empty
     * @return bitmap with the initials of the person
     */
    public Bitmap getLetterTile(String firstName, String lastName) {
        Bitmap bitmap = Bitmap.createBitmap(mTileWidth, mTileHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(MeaColor.getInstance().getLetterTileBgColor());

        String initials = (initial(firstName) + initial(lastName)).toUpperCase(Locale.getDefault());
        float y = mTileHeight / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        canvas.drawText(initials, mTileWidth / 2f, y, mPaint);
        return bitmap;
    }

    private String initial(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        return name.trim().substring(0, 1);
    }
}
