/*
 * Reads and rewrites a user's notes on events for a convention through greenDAO. Notes pending
 * sync are selected with raw SQL on the NeedSync and Deleted flags and rebuilt into Note objects
 * by column position. They are split into those not marked deleted and those marked deleted.
 * updateMyNotes first deletes the current convention's notes and then writes the given list back.
 * It updates notes found by event and inserts new ones linked to their stored event. A single
 * lazily created instance holds the dao in a static field taken from DatabaseController's session.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.NoteDao;
import net.caldetra.mea.network.request.UserDataRequest;
import net.caldetra.mea.settings.GlobalPreferences;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class NoteQueries extends BaseQueries {

    private static final String TAG = "NoteQueries";
    private static NoteQueries ourInstance;
    private static NoteDao sNoteDao;

    public static NoteQueries getInstance() {
        if (ourInstance == null) {
            ourInstance = new NoteQueries();
        }

        return ourInstance;
    }

    private NoteQueries() {
        sNoteDao = DatabaseController.getDaoSession().getNoteDao();
    }

    /**
     * Counts every note of the current convention, including notes flagged deleted, and narrows
     * the long count to int.
     */
    public int getNoteCount() {
        return (int) sNoteDao.queryBuilder()
                .where(NoteDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionLong()))
                .count();

    }

    public List<Note> getAddedNotes() {

        // These bind in order to NeedSync 1, Deleted 0 and the current convention, which selects
        // notes pending sync that are not marked deleted.
        String[] values = new String[]{"1", "0", GlobalPreferences.getInstance().getCurrentConventionString()};

        ArrayList<Note> res = new ArrayList<>();

        String SQL_STATEMENT = "SELECT * FROM Note WHERE " + NoteDao.Properties.NeedSync.columnName + " =?" + " AND "
                + NoteDao.Properties.Deleted.columnName + " =?";

        SQL_STATEMENT += " AND " + NoteDao.Properties.Convention_id.columnName + " =?";


        Cursor c = mDaoSession.getDatabase().rawQuery(SQL_STATEMENT, values);

        if (c != null && c.moveToFirst()) {


            do{
                // Columns are read by property ordinal. This relies on SELECT * returning the
                // columns in the dao's property order.
                Note tmpNote = new Note();
                tmpNote.setId(c.getLong(NoteDao.Properties.Id.ordinal));
                tmpNote.setText(c.getString(NoteDao.Properties.Text.ordinal));
                tmpNote.setTime(c.getString(NoteDao.Properties.Time.ordinal));
                tmpNote.setNeedSync(c.getInt(NoteDao.Properties.NeedSync.ordinal) == 1);
                tmpNote.setDeleted(c.getInt(NoteDao.Properties.Deleted.ordinal) == 1);
                tmpNote.setEvent_id(c.getLong(NoteDao.Properties.Event_id.ordinal));
                tmpNote.setConvention_id(c.getLong(NoteDao.Properties.Convention_id.ordinal));
                tmpNote.setModifiedUnixTS(c.getLong(NoteDao.Properties.ModifiedUnixTS.ordinal));

                res.add(tmpNote);

            } while (c.moveToNext());
        }


        if (c != null && !c.isClosed()) {
            c.close();
        }
        return res;

    }

    /**
     * Returns notes of the current convention that are pending sync and marked deleted.
     */
    public List<Note> getRemovedNotes() {
        String[] values = new String[]{"1", "1", GlobalPreferences.getInstance().getCurrentConventionString()};

        ArrayList<Note> res = new ArrayList<>();

        String SQL_STATEMENT = "SELECT * FROM Note WHERE " + NoteDao.Properties.NeedSync.columnName + " =?" + " AND "
                + NoteDao.Properties.Deleted.columnName + " =? " + " AND "+ NoteDao.Properties.Convention_id.columnName + " =?";

        Cursor c = mDaoSession.getDatabase().rawQuery(SQL_STATEMENT, values);

        if (c != null && c.moveToFirst()) {


            do{

                Note tmpNote = new Note();
                // Id, text and time are read at fixed positions 0 to 2 and the rest by ordinal.
                // Both rely on the table's column order.
                tmpNote.setId(c.getLong(0));
                tmpNote.setText(c.getString(1));
                tmpNote.setTime(c.getString(2));
                tmpNote.setNeedSync(c.getInt(NoteDao.Properties.NeedSync.ordinal) == 1);
                tmpNote.setDeleted(c.getInt(NoteDao.Properties.Deleted.ordinal) == 1);
                tmpNote.setEvent_id(c.getLong(NoteDao.Properties.Event_id.ordinal));
                tmpNote.setConvention_id(c.getLong(NoteDao.Properties.Convention_id.ordinal));
                tmpNote.setModifiedUnixTS(c.getLong(NoteDao.Properties.ModifiedUnixTS.ordinal));

                res.add(tmpNote);

            } while (c.moveToNext());
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return res;
    }

    /**
     * Rebuilds the notes from updateList after resetMyNotes has deleted the current convention's
     * notes. An entry that matches a note by event and conventionId updates that note; otherwise a
     * new note is inserted if its event exists.
     */
    public void updateMyNotes(List<UserDataRequest.NoteData> updateList, String conventionId) {
        resetMyNotes();
        if (updateList != null ) {
            if (!updateList.isEmpty()) {
                final NoteDao noteDao = mDaoSession.getNoteDao();
                final List<Note> updateNoteList = new ArrayList<>();
                Note updateNote = null;

                for (UserDataRequest.NoteData noteData : updateList) {
                    updateNote = noteDao.queryBuilder()
                            .where(
                                    NoteDao.Properties.Event_id.eq(noteData.getEvent_id()),
                                    NoteDao.Properties.Convention_id.eq(conventionId)
                            ).unique();

                    // overwrite the modified date from the unix timestamp
                    if (noteData.getModifiedUnixTS() != null) {
                        // new Date takes the timestamp as milliseconds since the epoch, and the
                        // formatted string becomes the note's time below. Without a timestamp, the
                        // entry keeps its own modified value.
                        noteData.setModified(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(noteData.getModifiedUnixTS())));
                    }

                    if (updateNote != null) {

                        updateNote.setNeedSync(false);
                        updateNote.setTime(noteData.getModified());
                        updateNote.setModifiedUnixTS(noteData.getModifiedUnixTS());
                        updateNote.setText(noteData.getText());
                        updateNoteList.add(updateNote);

                    } else {

                        Note newNote = new Note();
                        // Entries whose event is not stored locally are dropped, because each new
                        // note is attached to its event.
                        Event event = mDaoSession.getEventDao().load(Long.valueOf(noteData.getEvent_id()));
                        if (event == null) {
                            continue;
                        }
                        newNote.setEvent(event);
                        newNote.setText(noteData.getText());
                        newNote.setTime(noteData.getModified());
                        newNote.setModifiedUnixTS(noteData.getModifiedUnixTS());
                        newNote.setConvention_id(Long.valueOf(conventionId));
                        newNote.setNeedSync(false);
                        newNote.setDeleted(false);

                        // The note is inserted before the event is linked to it. The event is then
                        // written back with insertOrReplace.
                        mDaoSession.getNoteDao().insert(newNote);
                        event.setNote(newNote);
                        mDaoSession.getEventDao().insertOrReplace(event);
                    }
                }


                if (!updateNoteList.isEmpty()) {
                    // Updated notes are written in one transaction, whereas the inserts above were
                    // written one by one.
                    noteDao.updateInTx(updateNoteList);
                }
            }
        }
    }


    /**
     * Deletes every note of the current convention without detaching cached entities.
     * forCurrentThread gives the calling thread its own query instance, as greenDAO requires.
     */
    public void resetMyNotes() {

        QueryBuilder qb = sNoteDao.queryBuilder();

        qb.where(NoteDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString()));

        DeleteQuery<Note> bd = qb.buildDelete();
        bd.forCurrentThread().executeDeleteWithoutDetachingEntities();

    }

    public void resetAllMyNotes() {

        // Deletes the notes of all conventions, not only the current one.
        sNoteDao.deleteAll();

    }

}
