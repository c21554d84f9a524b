package net.caldetra.mea.image;

import net.caldetra.mea.constants.Const;
import net.caldetra.mea.settings.AppSettings;

/**
 * Download of a single image for the ImageRequest pool: the runnable downloads the image into the picture
 * cache (AppSettings.rootDir + CASHED_PICTURES_DIR + hash code of the url) and reports the result to the
 * ImageRequest. Tasks are recycled for the next url.
 */
public class ImageDownloadTask {

	/** the thread the download currently runs in */
	Thread mThreadThis;

	private ImageRequest mImageRequest;

	private String mImageURL;

	private final Runnable mHTTPDownloadRunnable;

	public ImageDownloadTask() {
		mHTTPDownloadRunnable = new Runnable() {
			@Override
			public void run() {
				setCurrentThread(Thread.currentThread());
				String url = mImageURL;
				String path = AppSettings.rootDir + Const.CASHED_PICTURES_DIR + url.hashCode();

				boolean downloaded = ImageLoader.downloadAndSaveFile(url, path, null, null);

				setCurrentThread(null);
				mImageRequest.handleState(ImageDownloadTask.this,
						downloaded && !Thread.interrupted() ? ImageRequest.DOWNLOAD_COMPLETE : ImageRequest.DOWNLOAD_FAILED);
			}
		};
	}

	void initializeDownloaderTask(ImageRequest imageRequest, String imageURL) {
		mImageRequest = imageRequest;
		mImageURL = imageURL;
	}

	public String getImageURL() {
		return mImageURL;
	}

	public Runnable getHTTPDownloadRunnable() {
		return mHTTPDownloadRunnable;
	}

	public Thread getCurrentThread() {
		synchronized (ImageRequest.getInstance()) {
			return mThreadThis;
		}
	}

	private void setCurrentThread(Thread thread) {
		synchronized (ImageRequest.getInstance()) {
			mThreadThis = thread;
		}
	}

	void recycle() {
		mImageURL = null;
	}
}
