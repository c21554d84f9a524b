/*
 * Runs local-storage jobs, described by a LocalStorageTaskContainer, on an AsyncTask, and reports
 * the outcome through callbacks. Callers take the shared instance from getInstance and call
 * executeTask with a container and callbacks. Only the profile-image storage type does any work.
 * The file under external storage is read and, for bitmap results, rewritten as PNG. The results
 * are stored in the container. After that, the callbacks receive created on success or failed on
 * failure.
 */
package net.caldetra.mea.controll;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import net.caldetra.mea.model.entity.LocalStorageTaskContainer;

public class LocalStorageController {
    public static final String TAG = "LocalStorageController";
    /**
     * This holds the callbacks of the latest executeTask call. Each task copies them when it is
     * constructed.
     */
    private LocalStorageControllerCallbacks mCallbacks;

    /**
     * This must run on a thread that can start an AsyncTask. A null container makes the task
     * constructor throw before anything executes.
     */
    public void executeTask(LocalStorageTaskContainer task, LocalStorageControllerCallbacks callbacks) {
        mCallbacks = callbacks;
        LocalStorageTask storageTask = new LocalStorageTask(task);
        storageTask.execute();
    }

    private class LocalStorageTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "LocalStorageTaskContainer";
        private LocalStorageTaskContainer mTaskContainer;
        /**
         * The callbacks are captured at construction, so a later executeTask call cannot redirect
         * this task's result to other callbacks.
         */
        private final LocalStorageControllerCallbacks mCallbacks = LocalStorageController.this.mCallbacks;
        private ArrayList<Object> mResList = new ArrayList<>();

        public LocalStorageTask(LocalStorageTaskContainer taskContainer) {
            if (taskContainer == null) throw new NullPointerException("local storage task container is null");

            mTaskContainer = taskContainer;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            synchronized (this) {
                // create and load share one path. delete yields null, so onPostExecute reports
                // nothing. Any other type throws.
                switch(mTaskContainer.getTaskType()) {
                    case create:
                    case load:
                        return loadTask();
                    case delete:
                        break;
                    default:
                        throw new IllegalArgumentException("invalid task-type for local storage tasks");
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A null result, as from delete, reports nothing. Both create and load report success
            // through created.
            if (success == null) return;
            if (success) {
                mCallbacks.created(mTaskContainer);
            } else {
                mCallbacks.failed(-1, "could not create file");
            }
        }

        /**
         * Returns true only after a result was stored in the container. Exceptions from the stream
         * or compression are swallowed and leave the result false, unless it was already set.
         */
        private boolean loadTask() {
            boolean success = false;
            File file;

            switch (mTaskContainer.getStorageType()) {
                case profile_img:
                    // The path is resolved relative to the external storage root. A missing file,
                    // or any storage type other than profile_img, returns false.
                    file = new File(Environment.getExternalStorageDirectory(), mTaskContainer.getFilePath());

                    if (file.exists()) {
                        FileOutputStream fOut;

                        try {
                            // Append mode opens the file without emptying it, so decodeFile below
                            // can still read the original image.
                            fOut = new FileOutputStream(file, true);
                        } catch (Exception e) {
                            break;
                        }

                        try {
                            switch(mTaskContainer.getReturnType()) {
                                case bitmap:
                                    Bitmap bitImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                                    if (bitImage == null) break;
                                    // Truncation happens only after a successful decode. A file
                                    // that cannot be decoded is left untouched and reported as
                                    // failed.
                                    fOut.getChannel().truncate(0);
                                    bitImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                    mResList.add(bitImage);
                                    mTaskContainer.setResult(mResList);
                                    success = true;
                                    break;
                                case uri:
                                    // The uri case neither reads nor rewrites the file. It only
                                    // wraps the path.
                                    mResList.add(Uri.fromFile(file));
                                    mTaskContainer.setResult(mResList);
                                    success = true;
                                    break;
                                case uri_bitmap:
                                    bitImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                                    if (bitImage == null) break;
                                    fOut.getChannel().truncate(0);
                                    bitImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                    // Order matters to consumers: the Uri is at index 0 and the
                                    // Bitmap at index 1.
                                    mResList.add(Uri.fromFile(file));
                                    mResList.add(bitImage);
                                    mTaskContainer.setResult(mResList);
                                    success = true;
                                    break;
                                default:
                                    // An unhandled return type closes the stream and returns
                                    // false.
                                    fOut.flush();
                                    fOut.close();
                                    break;
                            }
                        } catch (Exception e) {

                        }
                    }
                    break;
            }

            return success;
        }
    }

    /**
     * Only created and failed are invoked by this class. The error code passed to failed is always
     * -1.
     */
    public interface LocalStorageControllerCallbacks {
        void created(LocalStorageTaskContainer container);
        void loaded(LocalStorageTaskContainer container);
        void deleted(LocalStorageTaskContainer container);
        void failed(int errorcode, String errorMsg);
    }

    // <editor-fold defaultstate="collapsed" desc="singleton setup">
    private static LocalStorageController sInstance;


    /**
     * Returns instance of LocalStorageController
     * @return the shared instance
     */
    public static LocalStorageController getInstance() {
        // Creates the instance lazily on first use. Later calls return the same object.
        if (!doesInstanceExists()) {
            sInstance = new LocalStorageController();
        }

        return sInstance;
    }


    /**
     * Intern method that validates, if controller-instance exists
     * @return true > if exists
     */
    private static boolean doesInstanceExists() {
        return sInstance != null;
    }
    //</editor-fold>
}
