/*
 * Glide bitmap transformation that blurs an image cheaply. transform() first draws the source
 * shrunk by the sampling factor, then runs boxBlur horizontally into a scratch buffer and
 * vertically back into the pixel array. Each pass averages each ARGB channel separately. getId()
 * folds both parameters into Glide's cache key, so different settings are cached apart.
 */
package net.caldetra.mea.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that blurs the image: it is scaled down by the sampling factor and blurred with a
 * box blur of the given radius (a horizontal and a vertical pass).
 */
public class BlurTransformation extends BitmapTransformation {

	private int mRadius;
	private int mSampling;

	public BlurTransformation(Context context, int radius, int sampling) {
		super(context);
		mRadius = radius;
		mSampling = sampling;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// Integer division, floored at 1 pixel; a 1000×600 source with sampling 4 gives 250×150.
		int width = Math.max(1, toTransform.getWidth() / mSampling);
		int height = Math.max(1, toTransform.getHeight() / mSampling);

		Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		// Scaling the canvas lets drawBitmap place the full-size source into the small bitmap; the
		// filter flag smooths the downscaling.
		canvas.scale(1f / mSampling, 1f / mSampling);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(toTransform, 0, 0, paint);

		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] buffer = new int[pixels.length];
		// The horizontal pass writes into buffer and the vertical pass writes back into pixels, so
		// pixels ends up holding the fully blurred image.
		boxBlur(pixels, buffer, width, height, true);
		boxBlur(buffer, pixels, width, height, false);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return bitmap;
	}

	/**
	 * Each pixel of out becomes the average of the pixels within mRadius in one direction.
	 */
	private void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;

		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				// The window is clipped at the edges; with radius 2 and i = 0, k runs from 0 to 2,
				// so count is 3 rather than 5 and count is never zero.
				for (int k = Math.max(0, i - mRadius); k <= Math.min(length - 1, i + mRadius); k++) {
					int pixel = horizontal ? in[line * width + k] : in[k * width + line];
					// The unsigned shift keeps alpha in 0..255, where a signed shift would turn
					// opaque pixels negative.
					a += pixel >>> 24;
					r += (pixel >> 16) & 0xFF;
					g += (pixel >> 8) & 0xFF;
					b += pixel & 0xFF;
					count++;
				}
				int index = horizontal ? line * width + i : i * width + line;
				// Each channel is the integer average of its window, repacked in the same ARGB
				// order.
				out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
			}
		}
	}

	@Override
	public String getId() {
		// Both values appear in the id, so a blur with radius 10 is not served from the cache of a
		// blur with radius 5.
		return "BlurTransformation(radius=" + mRadius + ", sampling=" + mSampling + ")";
	}
}
