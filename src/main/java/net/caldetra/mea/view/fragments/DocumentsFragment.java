/*
 * Shows a list of documents, either all of them or only those of one event when an event id was
 * passed in, and opens a single document when a deep link names one. onStart builds the list, uses
 * a document count to choose between the list and a placeholder, registers for network callbacks
 * and then opens any pending deep-link document. onDestroyView unregisters the listener.
 * initDeepLinkParams only stores the loaded record, so it must run before onStart for that
 * document to be opened. When offline data finishes loading, the adapter reloads the same scope it
 * was built for.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.database.customQueries.DocumentQueries;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.adapter.DocumentsAdapter;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaListView;

public class DocumentsFragment extends MeaFragment implements NetworkControllerListener {
    /**
     * Static, so the title is shared by every instance of this fragment and carries over when a
     * new instance is created.
     */
    private static String mName;
    /**
     * -1 means no event filter and the list covers all documents. Any other value limits the list,
     * the count and the refreshes to that event.
     */
    private long mEventID = -1;
    private View mLayout;
    private static final String TAG = "DocumentsFragment";
    private DocumentsAdapter mAdapter;
    /**
     * Set by initDeepLinkParams and cleared in onStart right after opening it, so the document
     * opens once rather than on every restart.
     */
    private Document mDeepLinkDocument;

    public DocumentsFragment() {
    }

    public DocumentsFragment(long eventId) {
        mEventID = eventId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.documents, container, false);

        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        mPiwikTracker.trackScreenView("documents", null, mActivity.getApplicationContext());

        enableMenuButton();
        setTitle(mName);

        MeaListView lvDocumentsListView = (MeaListView) mLayout.findViewById(R.id.lvDocumentsListView);
        lvDocumentsListView.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
        lvDocumentsListView.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));

        enableSaveListViewPosition(lvDocumentsListView);
        final MeaLightTextView noDocs = (MeaLightTextView) mLayout.findViewById(R.id.noDocsTextView);
        noDocs.setText(L.get("features//documents//label//lbl_placeholder"));
        noDocs.setTextColor(mColors.getLighterFontColor());
        // The count only decides whether the list or the placeholder is visible; the adapter loads
        // its own rows below. Example: an event with 0 documents hides the list and shows the
        // placeholder text.
        int documentCount = 0;
        if (mEventID == -1) {
            documentCount = DocumentQueries.getInstance().getDocumentsList().size();
        } else {
            documentCount = DocumentQueries.getInstance().getDocumentsListByEventId(mEventID).size();
        }
        if (documentCount > 0) {
            noDocs.setVisibility(View.GONE);
            lvDocumentsListView.setVisibility(View.VISIBLE);
        } else {
            lvDocumentsListView.setVisibility(View.GONE);
            noDocs.setVisibility(View.VISIBLE);
        }


        // With an event id, the back button is enabled for this view and the adapter receives the
        // id; without one, the adapter is built without an event.
        if (mEventID != -1) {
            enableBackButton();
            mAdapter = new DocumentsAdapter(mActivity, R.layout.item_documents_event_name, getFragmentManager(), mEventID);
            lvDocumentsListView.setAdapter(mAdapter);
        } else {
            mAdapter = new DocumentsAdapter(mActivity, R.layout.item_documents_event_name, getFragmentManager());
            lvDocumentsListView.setAdapter(mAdapter);
        }

        // Paired with removeNetworkListener in onDestroyView, so callbacks stop once the view is
        // gone.
        mNetworkController.addNetworkListener(this);

        if (mDeepLinkDocument != null) {
            // Runs after the adapter and listener are set up. The replace swaps this fragment for
            // the PDF view, and back returns here.
            openDocument(mDeepLinkDocument);
            mDeepLinkDocument = null;
        }

        super.onStart();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        mNetworkController.removeNetworkListener(this);
        super.onDestroyView();
    }

    @Override
    public void onNetworkTaskFinished(EEventType eventType, Object... parameters) {
        // Skips callbacks that arrive after the activity is gone. parameters[0] is cast to a
        // String result; "-1" leaves the list as it is, and any other result for offline data
        // reloads the same scope the adapter was built for.
        if(mActivity != null && !mActivity.isDestroyed()) {
            String result = (String) parameters[0];
            if (eventType == EEventType.getOfflineData && !result.equals("-1")) {
                if (mEventID != -1) {
                    mAdapter.refreshDataSingleEvent(mEventID);
                } else {
                    mAdapter.refreshData();
                }
            }
        }
    }

    @Override
    public boolean initDeepLinkParams(String params) {
        // Takes the second slash-separated segment as the document id, so "documents/42" loads
        // document 42. A segment that does not parse as a long returns false. With no second
        // segment, nothing is loaded and true is still returned.
        String[] paramsSplitted = params.split("/");
        int paramsLength = paramsSplitted.length;
        if (paramsLength > 1) {
            long documentId;
            try {
                documentId = Long.parseLong(paramsSplitted[1]);
            }
            catch (Exception e) {
                return false;
            }
            mDeepLinkDocument = mDaoSession.getDocumentDao().load(documentId);
            return true;
        }
        return true;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    /**
     * Added to the back stack under "DOCUMENT" so the back button returns to this list.
     */
    private void openDocument(Document document) {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.mainView, new CachedPdfFragment(document.getId()))
                .addToBackStack("DOCUMENT")
                .commit();
    }
}
