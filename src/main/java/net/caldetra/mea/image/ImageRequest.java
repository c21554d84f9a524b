/*
 * Runs image downloads through one shared instance. startDownload takes a recycled or new
 * ImageDownloadTask for a URL not already in progress and hands its runnable to a thread pool.
 * Workers report back through handleState, which posts to a main-looper Handler. On completion or
 * failure the Handler notifies NetworkController and recycles the task. The URL list, the
 * active-task list and the recycled-task queue are shared by every static entry point and by the
 * Handler, and removeDownload and cancelAll undo their entries.
 */
package net.caldetra.mea.image;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.NetworkController;

public class ImageRequest {
	/**
	 * Message codes passed as state to handleState and read back as Message.what in the Handler.
	 */
	public static final int DOWNLOAD_FAILED = -1;

	public static final int DOWNLOAD_STARTED = 1;

	public static final int DOWNLOAD_COMPLETE = 2;

	private static final String TAG = "ImageRequest";

	private static final int KEEP_ALIVE_TIME = 1;

	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

	private static final int CORE_POOL_SIZE = 8;

	/**
	 * The work queue is unbounded, so the pool queues runnables behind its eight core threads
	 * rather than growing toward this maximum.
	 */
	private static final int MAXIMUM_POOL_SIZE = 50;

	private static ImageRequest sInstance = new ImageRequest();

	/**
	 * Holds the URLs that are started and not yet finished or removed, so startDownload can skip
	 * duplicates.
	 */
	private final List<String> mCurrentlyProcessingUrls;

	private final BlockingQueue<Runnable> mDownloadRunnableWorkQueue;

	/**
	 * Holds recycled task objects waiting to be reused by startDownload, not pending work.
	 */
	private final Queue<ImageDownloadTask> mImageDownloadTaskWorkQueue;

	/**
	 * Copy-on-write, so the loops in cancelAll and removeDownload iterate a snapshot even while
	 * tasks are added or removed.
	 */
	private final List<ImageDownloadTask> mActiveTasks;

	private final ThreadPoolExecutor mDownloadThreadPool;

	private Handler mHandler;

	private ImageRequest() {
		mCurrentlyProcessingUrls = new ArrayList<>();

		mDownloadRunnableWorkQueue = new LinkedBlockingQueue<>();

		mImageDownloadTaskWorkQueue = new LinkedBlockingQueue<>();

		mActiveTasks = new CopyOnWriteArrayList<>();

		mDownloadThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				mDownloadRunnableWorkQueue);

		// Bound to the main looper, so completion handling and the NetworkController call run on
		// the UI thread whichever worker posted the state.
		mHandler = new Handler(Looper.getMainLooper()) {

			/*
			 * handleMessage() defines the operations to perform when
			 * the Handler receives a new Message to process.
			 */
			@Override
			public void handleMessage(Message inputMessage) {
				// Gets the task from the incoming Message object.
				ImageDownloadTask photoTask = (ImageDownloadTask) inputMessage.obj;
				switch (inputMessage.what) {
					case DOWNLOAD_COMPLETE:
						notifyNetworkController(photoTask.getImageURL());
						recycleTask(photoTask);
						break;
					case DOWNLOAD_FAILED:
						// On failure the listener receives the string "-1" in place of the task's
						// URL.
						notifyNetworkController(Integer.toString(DOWNLOAD_FAILED));
						recycleTask(photoTask);
						break;
					// Any other state, such as DOWNLOAD_STARTED, goes to the base Handler and has
					// no effect here.
					default:
						super.handleMessage(inputMessage);
				}
			}
		};
	}

	public static ImageRequest getInstance() {
		return sInstance;
	}

	@SuppressLint("HandlerLeak")
	public void handleState(ImageDownloadTask ImageDownloadTask, int state) {
		mHandler.obtainMessage(state, ImageDownloadTask).sendToTarget();
	}

	public static void cancelAll() {
		// For each task in a snapshot of the active tasks, its queued runnable is dropped and any
		// running thread is interrupted. Then all three tracking collections are emptied.
		ImageDownloadTask[] taskArray = sInstance.mActiveTasks.toArray(new ImageDownloadTask[0]);
		try {
			synchronized (sInstance) {
				for (ImageDownloadTask aTaskArray : taskArray) {
					sInstance.mDownloadThreadPool.remove(aTaskArray.getHTTPDownloadRunnable());
					Thread thread = aTaskArray.mThreadThis;
					if (thread != null) {
						thread.interrupt();
					}
				}
			}
		} catch (ArrayStoreException ignored) {
		}

		sInstance.mImageDownloadTaskWorkQueue.clear();
		sInstance.mCurrentlyProcessingUrls.clear();
		sInstance.mActiveTasks.clear();
	}

	/**
	 * Only the first active task with a matching URL is cancelled, and it is not offered back to
	 * the recycle queue.
	 */
	public static void removeDownload(String imageUrl) {
		ImageDownloadTask downloaderTask = null;
		for (ImageDownloadTask currentTask : sInstance.mActiveTasks) {
			String DownloadedUrl = currentTask.getImageURL();
			if (DownloadedUrl != null && DownloadedUrl.equals(imageUrl)) {
				downloaderTask = currentTask;
				break;
			}
		}

		if (downloaderTask != null) {
			synchronized (sInstance) {
				Thread thread = downloaderTask.getCurrentThread();
				if (thread != null) {
					thread.interrupt();
				}
			}

			// ThreadPoolExecutor.remove only drops a runnable still waiting in the queue; a
			// running one is stopped only by the interrupt above.
			sInstance.mDownloadThreadPool.remove(downloaderTask.getHTTPDownloadRunnable());
			sInstance.mCurrentlyProcessingUrls.remove(imageUrl);
			sInstance.mActiveTasks.remove(downloaderTask);
		}
	}

	public static void startDownload(String imageUrl) {
		// Two calls for the same URL before the first finishes start only one download; the second
		// call returns at once.
		if (!sInstance.mCurrentlyProcessingUrls.contains(imageUrl)) {
			sInstance.mCurrentlyProcessingUrls.add(imageUrl);
			ImageDownloadTask downloadTask;
			downloadTask = sInstance.mImageDownloadTaskWorkQueue.poll();

			if (downloadTask == null) {
				downloadTask = new ImageDownloadTask();
			}

			downloadTask.initializeDownloaderTask(sInstance, imageUrl);
			sInstance.mActiveTasks.add(downloadTask);
			sInstance.mDownloadThreadPool.execute(downloadTask.getHTTPDownloadRunnable());
		}
	}

	private void recycleTask(ImageDownloadTask downloadTask) {
		mActiveTasks.remove(downloadTask);
		sInstance.mCurrentlyProcessingUrls.remove(downloadTask.getImageURL());
		downloadTask.recycle();
		// When the last URL leaves the list, the recycle queue is emptied instead of keeping this
		// task, so no pooled tasks remain while idle.
		if(sInstance.mCurrentlyProcessingUrls.size() == 0){
			mImageDownloadTaskWorkQueue.clear();
		}else{
			mImageDownloadTaskWorkQueue.offer(downloadTask);
		}
	}

	private void notifyNetworkController(String url) {
		NetworkController.getInstance().networkTaskFinished(EEventType.downloadSingleImage, url);
	}
}
