/*
 * Lists the current convention's notes that are not flagged deleted and lets the user send them
 * all as one HTML message through a share chooser. onCreateView queries the notes once, and
 * onStart sets up the list and calls controlDisplayedElements, which shows either the list with a
 * send button or a placeholder text. sendNotices builds the message from each note's event name
 * and text, plus an optional footer.
 */
package net.caldetra.mea.view.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.NoteDao;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.adapter.MyNoticesListViewAdapter;
import net.caldetra.mea.view.customViews.MeaLightTextView;

public class MyNotesFragment extends MeaFragment {
    private static final String TAG = "MyNoticesFragment";

	/**
	 * Static, so every instance shares the same name.
	 */
	private static String mName;
	private List<Note> mNoticeList;
	private View mLayout;
	private ListView mNoticesList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		// Loaded once per view creation; it drives the empty check and sending, while the adapter
		// is constructed without this list.
		mNoticeList = mDaoSession.getNoteDao().queryBuilder().where(
				NoteDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()),
				NoteDao.Properties.Deleted.notEq(true)).list();

		mLayout = inflater
				.inflate(R.layout.my_notes, container, false);

		mLayout.setBackgroundColor(mColors.getBackgroundColor());


		return mLayout;
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		mPiwikTracker.trackScreenView("notes", null, mActivity.getApplicationContext());
		enableMenuButton();
		setTitle(mName);

		// getView is only non-null after onCreateView has returned its layout, so the list is
		// wired here rather than in the constructor.
		mNoticesList = (ListView) getView().findViewById(R.id.noticesList);
		mNoticesList.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
		mNoticesList.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));
		mNoticesList.setAdapter(new MyNoticesListViewAdapter(mActivity, R.layout.item_note, getFragmentManager()));

		controlDisplayedElements();

		super.onStart();
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String aName) {
		mName = aName;
	}

	private void controlDisplayedElements() {
		MeaLightTextView noNotes = ((MeaLightTextView) getView().findViewById(R.id.noNotesTextView));
		noNotes.setText(L.get("features//notes//label//lbl_placeholder"));
		noNotes.setTextColor(mColors.getLighterFontColor());

		disableBackButton();

		// A non-empty list gets a send button and is shown; an empty one removes the button and
		// shows only the placeholder.
		if (mNoticeList.size() > 0) {
			enableRightMultiPurposeButton(L.get("generalui//button//btn_send"),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            sendNotices();
                        }
                    });

			noNotes.setVisibility(View.GONE);
			mNoticesList.setVisibility(View.VISIBLE);
		} else {
            disableRightMultiPurposeButton();

			mNoticesList.setVisibility(View.GONE);
			noNotes.setVisibility(View.VISIBLE);
		}
	}

	private void sendNotices() {
		StringBuilder htmlBuilder = new StringBuilder();

		for (Note currentNote : mNoticeList) {
			// Each note needs an attached event, since its name becomes the bold heading of that
			// note's paragraph.
			String eventName = currentNote.getEvent().getName();
			String notice = currentNote.getText();

			htmlBuilder.append("<p><b>").append(eventName).append("</b></p>")
					.append("<small><p>").append(notice).append("</p></small>");
		}

		// The footer is added only when the branding preference asks for it.
		if (mGlobalPreferences.getBrandingMeaFooter()) {
			htmlBuilder.append("<small><p>").append(L.get("features//mail//label//lbl_email_default_mea_footer"))
					.append("</p></small>");
		}

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, L
				.get("features//notes//mail//email_subject"));
		// Html.fromHtml turns the markup into styled text, so the paragraphs and bold event names
		// survive in the extra.
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBuilder
				.toString()));
		emailIntent.setType("text/html");
		// The chooser lets the user pick the sending app, titled with the same send label as the
		// button.
		startActivity(Intent.createChooser(emailIntent, L
				.get("generalui//button//btn_send")));

	}
}
