/*
 * Lists the notes of the current convention that are not marked deleted, ordered by
 * NoteTimeEditedComparator. The list is queried once in the constructor, so later database changes
 * only show up in a new adapter. Each row shows the event name, the note text and the last-change
 * time in the user's chosen date and time format, and a tap opens a NoteFragment for the note's
 * event. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.NoteDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.NoteTimeEditedComparator;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.fragments.NoteFragment;

public class MyNoticesListViewAdapter extends BaseAdapter {

    //Components
    private Activity mActivity;

    //Globals
    private List<Note> mNoticesList;
    private MeaColor mColors;
    /**
     * A template used later in String.format with the date string as its only argument; if it held
     * more specifiers the format would throw, and the time row would be hidden.
     */
    private String mTimeText;
    private int mLayoutResourceId;

    //Helpers
    private FragmentManager mFragmentManager;


    public MyNoticesListViewAdapter(Activity activity, int layResId, FragmentManager fragmentManager){
        mActivity = activity;
        mColors = MeaColor.getInstance();
        mTimeText = Utils.replaceInFormat(L.get("features//notes//label//lbl_last_change_date"), "%1s");
        mLayoutResourceId = layResId;
        mFragmentManager = fragmentManager;
        // Runs once; getView only reads this list.
        mNoticesList = getNoteList();
    }

    @Override
    public int getCount() {
        return mNoticesList != null ? mNoticesList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not exposed; rows are bound straight from mNoticesList in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The position must be below getCount, so the list cannot be null here.
        final Note currentNote = mNoticesList.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(mLayoutResourceId, parent, false);
            // The background is set only when a row is inflated; recycled rows keep it.
            convertView.setBackgroundColor(mColors.getLighterBackgroundColor());
            viewHolder = new ViewHolder();

            viewHolder.eventTextView = (MeaLightTextView) convertView.findViewById(R.id.eventTextView);
            viewHolder.noticeTextView = (MeaLightTextView) convertView.findViewById(R.id.descriptionTextView);
            viewHolder.timeTextView = (MeaLightTextView) convertView.findViewById(R.id.timeTextView);
            viewHolder.listEntry = (LinearLayout) convertView.findViewById(R.id.noticesListEntry);
            viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrowIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.eventTextView.setText(currentNote.getEvent().getName());
        viewHolder.eventTextView.setTextColor(mColors.getLighterFontColor());

        viewHolder.noticeTextView.setText(currentNote.getText());
        viewHolder.noticeTextView.setTextColor(mColors.getFontColor());

        // Any exception while formatting, such as a null preference or timestamp, hides the time
        // view instead of failing the row.
        try {
            currentNote.getTime();
            Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Four patterns follow from two preferences: "DMY" gives day-first with German month
            // names, anything else gives month-first in English; "24" gives HH:mm, anything else
            // gives hh:mm with AM/PM.
            String dateFormatTarget = GlobalPreferences.getInstance().getDateFormat();
            String timeFormatTarget = GlobalPreferences.getInstance().getTimeFormat();
            SimpleDateFormat targetFormat;
            if (dateFormatTarget.equals("DMY")) {
                if (timeFormatTarget.equals("24")) {
                    targetFormat = Format.createSimpleDateFormat("d MMMM yyyy HH:mm", Locale.GERMAN);
                } else {
                    targetFormat = Format.createSimpleDateFormat("d MMMM yyyy hh:mm a", Locale.GERMAN);
                }
            } else {
                if (timeFormatTarget.equals("24")) {
                    targetFormat = Format.createSimpleDateFormat("MMMM dd yyyy HH:mm", Locale.ENGLISH);
                } else {
                    targetFormat = Format.createSimpleDateFormat("MMMM dd yyyy hh:mm a", Locale.ENGLISH);
                }
            }

            // new Date takes milliseconds since the epoch, so the stored timestamp must be in
            // milliseconds to show the right time.
            String dateString = targetFormat.format(new Date(currentNote.getModifiedUnixTS()));
            viewHolder.timeTextView.setText(String.format(mTimeText, dateString));
            viewHolder.timeTextView.setTextColor(mColors.getLighterFontColor());
        } catch (Exception e) {
            // On failure the time row is hidden instead.
            viewHolder.timeTextView.setVisibility(View.GONE);
        }

        viewHolder.listEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note screen is opened by the note's event id, not by the note's own id.
                NoteFragment noteDetailFrag = new NoteFragment(currentNote.getEvent().getId());

                mFragmentManager.beginTransaction().replace(R.id.mainView, noteDetailFrag).addToBackStack("NOTE_DETAIL").commit();
            }
        });

        viewHolder.arrowIcon.setColorFilter(mColors.getCorporateLinkColor());


        return convertView;
    }

    private List<Note> getNoteList(){
        // Both conditions must hold: the current convention and not deleted.
        List<Note> noteList = DatabaseController.getDaoSession().getNoteDao().queryBuilder().where(NoteDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()), NoteDao.Properties.Deleted.eq(false)).list();
        // Sort the list according to the timestamp of last change
        Collections.sort(noteList, new NoteTimeEditedComparator());
        // The list is already sorted by last change.
        return noteList;
    }

    /**
     * Caches the child views of one row so that getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        LinearLayout listEntry;
        MeaLightTextView eventTextView;
        MeaLightTextView noticeTextView;
        MeaLightTextView timeTextView;
        ImageView arrowIcon;
    }

}
