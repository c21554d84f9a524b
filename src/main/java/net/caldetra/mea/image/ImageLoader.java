package net.caldetra.mea.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.network.RequestHelper;
import net.caldetra.mea.util.Log;

/**
 * File cache of the app's pictures and documents below AppSettings.rootDir: creates the cache directories,
 * downloads files into them and loads cached pictures as bitmaps.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";

	private static final int BUFFER_SIZE = 8192;

	/**
	 * @param rootDir     directory the given directories are created in
	 * @param directories relative paths of the directories
	 * @return the number of directories which could not be created
	 */
	public static int createDirs(File rootDir, String[] directories) {
		int failed = 0;
		for (String directory : directories) {
			File dir = new File(rootDir, directory);
			if (!dir.exists() && !dir.mkdirs()) {
				Log.e(TAG, "could not create directory " + dir.getAbsolutePath());
				failed++;
			}
		}
		return failed;
	}

	/**
	 * @return the cached picture at path, or null if there is none
	 */
	public static Bitmap loadBitmap(String path) {
		if (!new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Loads a big cached picture downsampled, so that it is not much larger than the requested size.
	 *
	 * @return the picture at path, or null if there is none
	 */
	public static Bitmap loadLargeBitmap(String path, int reqHeight, int reqWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			while ((halfHeight / sampleSize) >= reqHeight && (halfWidth / sampleSize) >= reqWidth) {
				sampleSize *= 2;
			}
		}

		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Downloads the pictures of the given urls into directory, each saved under the file name of the same index.
	 *
	 * @return the number of failed downloads
	 */
	public static int downloadPictures(String directory, String[] urls, String[] fileNames) {
		int failed = 0;
		for (int i = 0; i < urls.length; i++) {
			if (!downloadAndSaveFile(urls[i], directory + "/" + fileNames[i], null, null)) {
				failed++;
			}
		}
		return failed;
	}

	/**
	 * Downloads the file of url and saves it at path. A failed or cancelled download leaves no file; on a failure
	 * the given task is cancelled through the callback.
	 *
	 * @param cancelCallback cancels the task, may be null
	 * @param task           task the download runs in, may be null
	 * @return true if the file was downloaded completely
	 */
	public static boolean downloadAndSaveFile(String url, String path, NetworkController.iCancel cancelCallback, AsyncTask task) {
		File file = new File(path);
		boolean success = false;
		HttpURLConnection conn = null;

		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(RequestHelper.TIMEOUT);
			conn.setReadTimeout(RequestHelper.TIMEOUT);

			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[BUFFER_SIZE];
					int read;
					boolean cancelled = false;
					while ((read = in.read(buffer)) != -1) {
						if (task != null && task.isCancelled()) {
							cancelled = true;
							break;
						}
						out.write(buffer, 0, read);
					}
					success = !cancelled;
				} finally {
					out.close();
					in.close();
				}
			} else {
				Log.e(TAG, "download of " + url + " failed with status " + status);
			}
		} catch (IOException e) {
			Log.e(TAG, "download of " + url + " failed: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		if (!success) {
			if (file.exists()) {
				file.delete();
			}
			if (cancelCallback != null && task != null) {
				cancelCallback.cancelTask(task);
			}
		}
		return success;
	}
}
