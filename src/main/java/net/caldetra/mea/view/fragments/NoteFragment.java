/*
 * Shows and edits the text note attached to one event, which is loaded through the inherited DAO
 * session. The event comes from the id constructor or, after recreation, from the id kept in the
 * saved-state bundle. onStart colours the layout, fills the editor with any stored note text and
 * wires the save and delete buttons. Saving updates the stored note or inserts a new one linked to
 * the event, while deleting only marks the note as deleted. Both stamp the current time, flag the
 * note for sync and then call the user-data sync helper.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Date;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaCondensedLightEditText;

public class NoteFragment extends MeaFragment {

    private static final String TAG = "CreateNoteFragment";
    /**
     * Static, so one value is shared by every NoteFragment instance: calling setName on any
     * instance changes what getName returns for all of them.
     */
    private static String mName;
    private Event mEvent;

    /**
     * Leaves mEvent null; unless onCreate restores an id from saved state, onStart takes the
     * errorHandling branch.
     */
    public NoteFragment() {
    }

    /**
     * Uses the inherited mDaoSession during construction, before any lifecycle callback has run.
     */
    public NoteFragment(long eventId) {
        mEvent = mDaoSession.getEventDao().load(eventId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the key written by onSaveInstanceState; if the event was null at save time no key
        // exists, and getLong returns its default of 0.
        if (savedInstanceState != null) {
            mEvent = mDaoSession.getEventDao().load(savedInstanceState.getLong("eventId"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mEvent != null) {
            outState.putLong("eventId", mEvent.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Adjust-resize makes the layout shrink when the soft keyboard opens, so the note editor
        // is not covered.
        mActivity.getWindow()
                 .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.note, container, false);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        if (mEvent != null) {
            // resolves the lazily loaded note relation
            mEvent.getNote();
            final View noteView = getView();
            noteView.setBackgroundColor(mColors.getBackgroundColor());

            // The screen path carries the event id, so event 42 is tracked as "note-detail/42"
            // with the event name as title.
            mPiwikTracker.trackScreenView("note-detail/" + mEvent.getId(), mEvent.getName(), mActivity.getApplicationContext());

            noteView.findViewById(R.id.createANoteRelativeLaylout).setBackgroundColor(mColors.getBackgroundColor());

            this.setTitle(mEvent.getName());
            this.enableBackButton();

            final TextView eventName = (TextView) noteView.findViewById(R.id.noteEventName);
            eventName.setText(mEvent.getName());
            eventName.setTextColor(mColors.getFontColor());

            final MeaCondensedLightEditText noteEditText = (MeaCondensedLightEditText) noteView.findViewById(R.id.noteEditText);
            noteEditText.setTextColor(mColors.getFontColor());
            noteEditText.setBackgroundColor(mColors.getLighterBackgroundColor());
            noteEditText.setHintTextColor(mColors.getInputPlaceholderColor());
            // The note relation is null when the event has no note yet; the editor then stays
            // empty and shows its hint.
            if (mEvent.getNote() != null) {
                noteEditText.setText(mEvent.getNote().getText());
            }

            final MeaButton saveButton = (MeaButton) noteView.findViewById(R.id.saveNoteButton);
            saveButton.setText(L.get("features//notes//notesdetail//button//btn_save_note"));
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only non-blank text is saved, and it is stored untrimmed. Whitespace-only
                    // input is cleared instead, focus is dropped and the keyboard is hidden.
                    if (noteEditText.getText()
                                    .toString()
                                    .trim()
                                    .length() != 0) {
                        saveNote(noteEditText.getText()
                                             .toString());
                        MainMenuFragment.getInstance()
                                        .updateMenuCounter();
                        handleBackButton();
                    }
                    else {
                        noteEditText.getText()
                                    .clear();
                        noteEditText.clearFocus();
                        Utils.hideKeyboard(noteView, mActivity);
                    }
                    // After the blank branch this navigates back once the field is empty and
                    // unfocused. After a save the text is still non-blank, so back is not
                    // triggered a second time.
                    if (noteEditText.getText()
                                    .toString()
                                    .trim()
                                    .length() < 1 && !noteEditText.isFocused()) {
                        handleBackButton();
                    }
                }
            });

            final MeaButton deleteButton = (MeaButton) noteView.findViewById(R.id.deleteNoteButton);
            deleteButton.setText(L.get("features//notes//notesdetail//button//btn_delete_note"));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With text present, a stored note is soft-deleted and the counter refreshed;
                    // typed text with no stored note just goes back. With a blank field nothing is
                    // deleted, even if a note is stored; the field is cleared and the check below
                    // handles navigation.
                    if (noteEditText.getText()
                                    .toString()
                                    .trim()
                                    .length() != 0) {
                        if (mEvent.getNote() != null) {
                            deleteNote();
                            MainMenuFragment.getInstance()
                                            .updateMenuCounter();
                        }
                        handleBackButton();
                    }
                    else {
                        noteEditText.getText()
                                    .clear();
                        noteEditText.clearFocus();
                        Utils.hideKeyboard(getView(), mActivity);
                    }
                    if (noteEditText.getText()
                                    .toString()
                                    .trim()
                                    .length() < 1 && !noteEditText.isFocused()) {
                        handleBackButton();
                    }
                }
            });

        } else {
            errorHandling();
        }
        super.onStart();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    private void saveNote(String text) {
        Date currentDate = new Date();
        // The formatted string and the epoch millis both come from the same Date, so the two
        // timestamps on the note always agree.
        String currentTimeString = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                         .format(currentDate);
        // An existing note is rewritten in place with its deleted flag reset to false, so saving
        // over a soft-deleted note makes it live again.
        if (mEvent.getNote() != null) {
            mEvent.getNote()
                  .setText(text);
            mEvent.getNote()
                  .setTime(currentTimeString);
            mEvent.getNote()
                  .setModifiedUnixTS(currentDate.getTime());
            mEvent.getNote()
                  .setNeedSync(true);
            mEvent.getNote()
                  .setDeleted(false);
            mDaoSession.getNoteDao()
                       .insertOrReplace(mEvent.getNote());
        }
        else {
            // A new note gets both the event relation and the explicit event id, plus the current
            // convention id. It is inserted before the event is re-saved holding the link to it.
            Note newNote = new Note();
            newNote.setEvent(mEvent);
            newNote.setText(text);
            newNote.setTime(currentTimeString);
            newNote.setModifiedUnixTS(currentDate.getTime());
            newNote.setConvention_id(mGlobalPreferences.getCurrentConventionLong());
            newNote.setNeedSync(true);
            newNote.setDeleted(false);
            newNote.setEvent_id(mEvent.getId());

            mDaoSession.getNoteDao()
                       .insert(newNote);
            mEvent.setNote(newNote);
            mDaoSession.getEventDao()
                       .insertOrReplace(mEvent);
        }

        // update userDataEntries
        UserDataHelper.syncUserData();
    }

    /**
     * Expects mEvent.getNote() to be non-null; the delete button only calls this after checking
     * that. The row is kept with deleted=true and needSync=true, so sync can pass the deletion on.
     */
    private void deleteNote() {
        Date currentDate = new Date();
        String currentTimeString = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                         .format(currentDate);
        Note oldNote = mEvent.getNote();
        oldNote.setDeleted(true);
        oldNote.setNeedSync(true);
        oldNote.setTime(currentTimeString);
        oldNote.setModifiedUnixTS(currentDate.getTime());
        // Re-assigns the same note object to the event so that the event row saved below carries
        // the updated relation.
        mEvent.setNote(oldNote);

        mDaoSession.getNoteDao()
                   .insertOrReplace(oldNote);
        mDaoSession.getEventDao()
                   .insertOrReplace(mEvent);

        // update userDataEntries
        UserDataHelper.syncUserData();
    }
}
