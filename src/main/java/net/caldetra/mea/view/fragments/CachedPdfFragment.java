/*
 * Shows a PDF inside a fragment, either from a stored Document looked up by ID or from a URL. Each
 * resume runs checkStateAndStartLoading, which resets the views, tracks the screen and calls
 * processLoadedDocument. That method checks the source, resolves a cache file under
 * AppSettings.rootDir/CachedDocuments and either renders it or starts a download.
 * onNetworkTaskFinished runs the same processing again once the matching download reports back.
 * Configuration changes, pause and back handling share mLandscape and toggleHideBar, so that
 * immersive mode is switched on and off in pairs.
 */
package net.caldetra.mea.view.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.joshdholtz.sentry.Sentry;

import java.io.File;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.Log;

public class CachedPdfFragment extends MeaFragment implements NetworkControllerListener, BackButtonListener {

    private static final String TAG = "CachedPdfFragment";
    /**
     * These views are static, so every instance of this class shares them.
     * checkStateAndStartLoading rebinds them to this instance's layout on each resume, before any
     * other method uses them.
     */
    private static ProgressBar loadingProgressCircle;
    private static PDFView pdfview;
    /**
     * Static, so getName and setName read and write one value shared by all instances.
     */
    private static String mName;

    private Document mDocument;
    private File mDocumentFile;

    private String mPdfUrl;
    /**
     * True only when the URL constructor received a non-empty string. Every later branch uses it
     * to choose between mPdfUrl and mDocument.
     */
    private boolean mIsUrl = false;
    /**
     * Flipped on every configuration change rather than read from the new configuration. When
     * true, onPause and backButtonPressed call toggleHideBar to reverse the immersive state.
     */
    private boolean mLandscape = false;

    /**
     * Set when the share button opens an external viewer. On the next resume,
     * checkStateAndStartLoading pops the back stack instead of loading again.
     */
    private boolean mBackFromPdfActivity;

    private RelativeLayout mLayout;

    private MeaConnectionManager mMeaConnectionManager;

    /**
     * Empty Constructor required for re-creation by the system
     */
    public CachedPdfFragment() {
    }

    /**
     * This Constructor is used to load documents from the inner Cache
     *
     * @param documentID ID of the Document to load in internal Cache
     */
    public CachedPdfFragment(long documentID) {

        // A greenDao load returns null for an unknown ID. checkStateAndStartLoading catches that
        // case and calls errorHandling.
        this.mDocument = mDaoSession.getDocumentDao().load(documentID);
    }

    /**
     * This Constructor is used to load pdfs from a url
     *
     * @param pdfUrl Url of the PDF
     */
    public CachedPdfFragment(String pdfUrl) {
        // A null or empty URL leaves mIsUrl false and mDocument null, so loading later ends in
        // errorHandling.
        if (pdfUrl != null && !pdfUrl.isEmpty()) {
            this.mPdfUrl = pdfUrl;
            this.mIsUrl = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = (RelativeLayout) inflater.inflate(R.layout.cached_document_fragment, container, false);
        this.mLayout.setBackgroundColor(mColors.getBackgroundColor());

        mMeaConnectionManager = MeaConnectionManager.getInstance();

        // Paired with removeBackButtonListener in backButtonPressed.
        mActivity.setBackButtonListener(this);

        return mLayout;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // Runs on every resume, including the return from the external PDF viewer.
        checkStateAndStartLoading();

        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // pdfview was bound in onResume, which ran before any configuration change reaches this
        // fragment.
        pdfview.resetZoom();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayout.findViewById(R.id.titleBar).setVisibility(View.GONE);
        } else {
            mLayout.findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
        }
        // Toggled blindly, so it stays correct only while each change alternates between portrait
        // and landscape.
        mLandscape = !mLandscape;

        toggleHideBar();
    }

    // Toggles the system bars.
    public void toggleHideBar() {

        // The UI options currently enabled are represented by a bitfield.
        // getSystemUiVisibility() gives us that bitfield.
        int uiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;

        // OR-ing the flag leaves uiOptions unchanged only if the bit is already set. For example,
        // 0x1000 | 0x1000 == 0x1000 is true, but 0 | 0x1000 == 0 is false.
        boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.i(TAG, "Turning immersive mode mode off. ");

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");

            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // XOR flips the bit. Calling this method twice therefore restores the original flags,
            // which is why calls must come in pairs.
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Sticky immersive mode: this flag only augments the behavior
        // of HIDE_NAVIGATION and FLAG_FULLSCREEN, all three flags are toggled together.
        if (Build.VERSION.SDK_INT >= 18) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }


        getActivity().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");

        mNetworkController.removeNetworkListener(this);

        super.onDestroyView();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    // NetworkController Interface
    @Override
    public void onNetworkTaskFinished(EEventType event, Object... data) {
        // data[0] must be a String. The value "-1" signals a failed download.
        String result = (String) data[0];
        if (mActivity != null &&
                !mActivity.isDestroyed() &&
                !mActivity.isActivityStateIsSaved()) {

            if (result.equals("-1")) {

                Toast.makeText(mActivity, mActivity.getResources().getText(R.string.errDlDoc), Toast.LENGTH_LONG).show();
                // After a failure, the toast is shown and the fragment leaves, but the matching
                // checks below still run.
                handleBackButton();
            }

            // Only a downloadSingleDocument result equal to this fragment's own source continues
            // loading. Callbacks for other downloads are ignored.
            if (!mIsUrl) {
                if (event == EEventType.downloadSingleDocument && result.equals(mDocument.getDocument_file()))
                    afterDocumentRequest();
            } else {
                if (event == EEventType.downloadSingleDocument && result.equals(mPdfUrl))
                    afterDocumentRequest();
            }
        }
    }

    /**
     * Shared by the first load and by the post-download pass. On the second pass, the downloaded
     * file exists and is shown.
     */
    private void processLoadedDocument() {

        String documentUrl;


        if(!mIsUrl) {
            documentUrl = mDocument.getDocument_file();
        } else {
            documentUrl = mPdfUrl;
        }

        // check if the Files fetched are PDFs
        if (documentUrl != null &&
                !documentUrl.equals("null") &&
                (documentUrl.endsWith(".pdf") ||
                        documentUrl.endsWith(".PDF"))) {
            loadDocument();
            // loadDocument only resolves the path, so exists() decides between the cached file and
            // a download.
            if (mDocumentFile != null && mDocumentFile.exists()) {
                showCachedDocument();

                if (!mIsUrl) {
                    Log.d(TAG, "*** Document " + mDocument.getDocument_name() + " loaded from file system ***");
                }
            } else {
                startDocumentRequest();
                if (!mIsUrl) {
                    Log.d(TAG, "*** Load Document " + mDocument.getDocument_name() + " from backend into file system ***");
                }
            }
        } else {
            Sentry.captureEvent(
                    new Sentry.SentryEventBuilder()
                            .setLevel(Sentry.SentryEventLevel.WARNING)
                            .setMessage("Invalid Document " + documentUrl)
            );
            errorHandling();
        }
    }

    private void startDocumentRequest() {
        // Without connectivity, no listener is registered and the fragment goes straight to
        // errorHandling.
        boolean doRequest = mMeaConnectionManager.isNetworkConnected();
        if (doRequest) {
            // Registered before the request so the callback is not missed. It is removed in
            // afterDocumentRequest or onDestroyView.
            mNetworkController.addNetworkListener(this);
            if(!mIsUrl) {
                mNetworkController.handleRequest(EEventType.downloadSingleDocument, mDocument.getDocument_file());
            } else {
                mNetworkController.handleRequest(EEventType.downloadSingleDocument, mPdfUrl);
            }
        } else {
            errorHandling();
        }
    }

    private void showCachedDocument() {

        // Swaps the spinner shown by checkStateAndStartLoading for the rendered PDF.
        loadingProgressCircle.setVisibility(View.GONE);
        pdfview.setVisibility(View.VISIBLE);

        enableBackButton();

        pdfview.fromFile(mDocumentFile)
                .defaultPage(0)
                .enableSwipe(true)
                .enableDoubletap(true)
                .enableAnnotationRendering(false)
                .swipeVertical(true)
                .load();


        enableRightMultiPurposeButton(R.drawable.ic_share_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks that the next resume comes back from the viewer, so the fragment pops
                // instead of reloading.
                mBackFromPdfActivity = true;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus ".provider". It must match a FileProvider
                // declared in the manifest, or getUriForFile throws.
                Uri docUri = FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName() + ".provider", mDocumentFile);
                intent.setDataAndType(docUri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Without this flag, the receiving app could not read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // An empty result means no installed app handles PDFs, so a toast is shown instead
                // of starting an activity that would fail.
                List<ResolveInfo> infos = mActivity.getPackageManager().queryIntentActivities(intent, 0);
                if (infos.size() > 0) {
                    mActivity.startActivity(intent);
                } else {
                    Toast.makeText(mActivity, "No PDF-Reader installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Resolves the cache file of the document, creating the cache directory if needed.
     */
    private void loadDocument() {
        // create the cache directory on external space
        File cachedDocumentFiles = new File(AppSettings.rootDir + "/CachedDocuments/");
        if (!cachedDocumentFiles.exists()) {
            //create directories on external storage
            String[] allDirs = {
                    "/CachedDocuments/"
            };
            int dirCreationResult = ImageLoader.createDirs(AppSettings.rootDir, allDirs);
            // The log reports the requested directory count minus the value returned by
            // createDirs.
            Log.d(TAG, allDirs.length - dirCreationResult + " External Directories Successfully Created");
        }

        String path;
        if(!mIsUrl) {
            // The file name is the hash code of the source string. For example, a source of "a"
            // has hash code 97 and gives 97.pdf, and a negative hash gives names such as -5.pdf.
            path = AppSettings.rootDir + "/CachedDocuments/" + mDocument.getDocument_file().hashCode() + ".pdf";
        } else {
            path = AppSettings.rootDir + "/CachedDocuments/" + mPdfUrl.hashCode() + ".pdf";
        }

        this.mDocumentFile = new File(path);
    }


    /**
     * Should be called after a document has been loaded from backend.
     */
    private void afterDocumentRequest() {
        // Unregistered first, so a later callback cannot trigger processing a second time.
        mNetworkController.removeNetworkListener(this);

        processLoadedDocument();
    }

    /**
     * Will be called after the fragment has been reentered via pressing the back button
     * or called initially. Will check all necessary data for existence and start the load
     * process of the associated pdf
     */
    private void checkStateAndStartLoading() {

        // Views are re-found on every resume because the static fields may still point at another
        // instance's layout.
        pdfview = (PDFView) mLayout.findViewById(R.id.pdfView);
        pdfview.setVisibility(View.GONE);

        loadingProgressCircle = (ProgressBar) mLayout.findViewById(R.id.loadingProgressCircle);
        loadingProgressCircle.setVisibility(View.VISIBLE);

        if (mIsUrl) {
            // Both branches skip tracking and reloading when the fragment is returning from the
            // external viewer, and leave the fragment instead.
            if (!mBackFromPdfActivity) {
                mPiwikTracker.trackScreenView("document-detail/" + mPdfUrl, mPdfUrl, mActivity.getApplicationContext());
                setTitle(mPdfUrl);

                processLoadedDocument();
            } else {
                getFragmentManager().popBackStack();

            }
        } else {
            if (mDocument != null) {
                if (!mBackFromPdfActivity) {
                    mPiwikTracker.trackScreenView("document-detail/" + mDocument.getId(), mDocument.getDocument_name(), mActivity.getApplicationContext());
                    setTitle(mDocument.getDocument_name());

                    processLoadedDocument();
                } else {
                    getFragmentManager().popBackStack();

                }
            } else {
                // A Document ID that loaded nothing ends here.
                errorHandling();
            }
        }
    }

    @Override
    public void onPause() {

        // Leaving while in landscape undoes immersive mode and runs the normal back handling
        // before pausing.
        if(mLandscape) {
            backButtonPressed();
        }

        super.onPause();
    }

    @Override
    public void backButtonPressed() {
        if(mLandscape) {
            // Reverses the toggle made on entering landscape, so the system bars return before
            // leaving.
            toggleHideBar();
        }

        mActivity.removeBackButtonListener(this);
        super.handleBackButton();
    }
}
