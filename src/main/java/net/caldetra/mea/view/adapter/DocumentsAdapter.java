/*
 * Backs a list with one row per event, where each row holds that event's documents sorted by name,
 * and tapping a document opens it in a PDF fragment. One constructor loads every event that has
 * documents; the other loads a single event by ID. getView rebuilds a row's document entries every
 * time it is bound, because a reused row still holds the children from its previous event.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.DocumentQueries;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.DocumentsNameComparator;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.CachedPdfFragment;

/**
 * Each list position maps to an Event in mAllEvents; documents are queried again for every row
 * that is bound.
 */
public class DocumentsAdapter extends MeaBaseAdapter {

	private static final String TAG = "DocumentsAdapter";

	private Activity mActivity;
	private FragmentManager mFragmentManager;
	private List<Event> mAllEvents;
	private EventDao mEventDao;

	private MeaColor mColors = MeaColor.getInstance();

	private int mLayoutResourceId;
	private Long mDocumentId = 0L;

	//constructor
	public DocumentsAdapter(Activity activity, int layResId, FragmentManager fManager) {
		mActivity = activity;
		mLayoutResourceId = layResId;
		mFragmentManager = fManager;
		mEventDao = DatabaseController.getDaoSession().getEventDao();
		mAllEvents = new ArrayList<Event>();

		refreshData();
	}

	//constructor for singleEvent
	public DocumentsAdapter(Activity activity, int layResId, FragmentManager fManager, long eventID) {
		mActivity = activity;
		mLayoutResourceId = layResId;
		mFragmentManager = fManager;
		mEventDao = DatabaseController.getDaoSession().getEventDao();
		mAllEvents = new ArrayList<Event>();
		refreshDataSingleEvent(eventID);
	}

	public void refreshData() {

		mAllEvents.clear();
		// The query result replaces the list object, so the earlier clear only empties the old
		// list.
		mAllEvents = DocumentQueries.getInstance().getEventsWithDocumentsList();
		notifyDataSetChanged();
	}

	public void refreshDataSingleEvent(long eventID) {

		mAllEvents.clear();
		// Only the event with this ID is shown, loaded directly through the DAO.
		mAllEvents.add(mEventDao.load(eventID));
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		final Event event = mAllEvents.get(position);
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater()
					.inflate(mLayoutResourceId, parent, false);
			// The background is set only when a row is inflated; reused rows keep it.
			convertView.setBackgroundColor(mColors.getLighterBackgroundColor());
		}

		MeaRegularTextView tvEventName = (MeaRegularTextView) convertView.findViewById(R.id.tvDocumentEventName);
		tvEventName.setText(Utils.prepareContent("<strong>" + event.getName() + "<strong>"));
		tvEventName.setTextColor(mColors.getFontColor());
		tvEventName.setBackgroundColor(mColors.getBackgroundColor());

		LinearLayout documentsContainer = (LinearLayout) convertView.findViewById(R.id.lvDocumentNames);
		documentsContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
		// A reused row still holds the document entries of its previous event, so they are removed
		// before new ones are added.
		documentsContainer.removeAllViews();

		boolean firstFile = true;

		List<Document> documentList = DocumentQueries.getInstance().getDocumentsListByEventId(event.getId());

		// An event with no documents collapses both its header and its container, leaving an empty
		// row.
		if(documentList.size() == 0) {
			tvEventName.setVisibility(View.GONE);
			documentsContainer.setVisibility(View.GONE);
		} else {

			tvEventName.setVisibility(View.VISIBLE);
			documentsContainer.setVisibility(View.VISIBLE);

			for(int IndexForDocuments = 0; IndexForDocuments <  documentList.size(); IndexForDocuments++) {

				Collections.sort(documentList, new DocumentsNameComparator());
				final Document document = documentList.get(IndexForDocuments);

				// Only documents whose event ID equals this row's event are added.
				if(document.getEvent_id().longValue() == event.getId()) {
					LinearLayout documentLayout = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.item_documents_file_name, parent, false);
					View fileDivider = documentLayout.findViewById(R.id.fileDivider);

					// Every entry except the first shows a divider above it. The first entry's
					// divider is set INVISIBLE rather than GONE, so it still takes up its space.
					if (!firstFile) {
						fileDivider.setVisibility(View.VISIBLE);
						fileDivider.setBackgroundColor(mColors.getSeparatorColor());
					} else {
						fileDivider.setVisibility(View.INVISIBLE);
					}

					MeaRegularTextView listTextView = (MeaRegularTextView) documentLayout.findViewById(R.id.tvDocumentFileName);
					listTextView.setText(document.getDocument_name());
					listTextView.setTextColor(mColors.getLighterFontColor());

					documentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The PDF fragment replaces the main view and is added to the back
							// stack under "DOCUMENT", so pressing Back returns to this list.
							mFragmentManager.beginTransaction().replace(R.id.mainView, new CachedPdfFragment(document.getId())).addToBackStack("DOCUMENT").commit();
						}
					});

					ImageView arrowIcon = (ImageView) documentLayout.findViewById(R.id.arrowIcon);
					arrowIcon.setColorFilter(mColors.getCorporateLinkColor());
					documentsContainer.addView(documentLayout);
					firstFile = false;
				}
			}
		}


		super.getView(position, convertView, parent);
		return convertView;
	}

	public Long getmDocumentId() {
		return mDocumentId;
	}

	@Override
	public int getCount() {
		// Returns 0 when no event list exists.
		return mAllEvents != null ? mAllEvents.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
