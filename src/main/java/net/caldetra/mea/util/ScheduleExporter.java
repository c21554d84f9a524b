/*
 * Builds the user's personal schedule as an HTML email and hands it to a mail app the user picks.
 * allEvents turns the current convention's planner blocks into CustomEvent objects, merges them
 * with all stored custom events and sorts them by date, then start. sendEmail fills the
 * getMyScheduleExportFormat template for each one, adds rule lines between them and starts the
 * send intent from the activity given to the constructor.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.settings.GlobalPreferences;

public class ScheduleExporter {
    private static final String TAG = "ScheduleExporter";
    private Activity mActivity;

    private DaoSession mDaoSession;

    public ScheduleExporter(Activity activity) {
        this.mActivity = activity;
        this.mDaoSession = DatabaseController.getDaoSession();
    }

    /**
     * HTML template with four %s slots filled in order with title, date, start and end; the labels
     * are looked up again on each call.
     */
    public static String getMyScheduleExportFormat() {
        return "<div style=\"font-size:0.75rem;\"><h3>%s</h3>" +
                "<p>" + L.get("features//myplanner//mail//lbl_email_date") + ": %s<br/>" +
                "" + L.get("features//myplanner//mail//lbl_email_start") + ": %s<br/>" +
                "" + L.get("features//myplanner//mail//lbl_email_end") + ": %s</p>" +
                "</div>";
    }

    public void sendEmail() {
        StringBuilder messages = new StringBuilder();

        // lastDate starts empty, so the first event gets no separator; later events get a dashed
        // line when on the same date as the previous one and a double line when the date changes.
        String lastDate = "";
        String strLine = "<tt>------------------------------</tt>";
        String strDays = "<tt>==============================</tt>";

        List<CustomEvent> events = allEvents();

        for (CustomEvent event : events) {
            if (lastDate.equals(event.getDate())) {
                messages.append(strLine);
            } else if (!lastDate.isEmpty()) {
                messages.append(strDays);
            }

            String endTime = event.getEnd();
            // A missing end time can arrive as null, as the literal text null or as blank text;
            // each is shown as the localized no-end-time label.
            if (endTime == null || endTime.equals("null") || endTime.trim().equals("")) {
                endTime = L.get("features//myplanner//label//lbl_without_endtime");
            }

            String message = String.format(getMyScheduleExportFormat(),
                    event.getTitle(),
                    Format.convertDayFormat(event.getDate()),
                    event.getStart(),
                    endTime
            );

            messages.append(message);
            lastDate = event.getDate();

        }

        if (GlobalPreferences.getInstance().getBrandingMeaFooter()) {
            messages.append(L.get("features//mail//label//lbl_email_default_mea_footer"));
        }
        //prepare email intent

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/html");

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, L.get("features//myplanner//mail//lbl_email_subject"));
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(messages.toString()));

        try {
            mActivity.startActivity(Intent.createChooser(emailIntent,
                    L.get("generalui//button//btn_send")));
            Log.d(TAG, "Finished sending email...");
        } catch (ActivityNotFoundException ex) {
            Log.d(TAG, "There is no email client installed.");
        }
    }


    private List<CustomEvent> allEvents() {
        // Only blocks marked as in the planner for the current convention are read; each one's
        // event and day must be present, because their fields are read without null checks.
        List<Block> blockList = mDaoSession.getBlockDao().queryBuilder()
                .where(BlockDao.Properties.InPlaner.eq(true),
                        BlockDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                .list();
        List<CustomEvent> ret = new ArrayList<>();

        // add all daos to custom event list
        for (Block entry : blockList) {
            CustomEvent e = new CustomEvent();
            e.setTitle(entry.getEvent().getName());
            e.setDescription(entry.getEvent().getDesc());
            e.setStart(removeSeconds(entry.getStart()));
            e.setEnd(removeSeconds(entry.getEnd()));
            e.setDate(entry.getDay().getDay_date());

            ret.add(e);
        }

        // append customEvents
        ret.addAll(mDaoSession.getCustomEventDao().loadAll());

        // sort
        Collections.sort(ret, new Comparator<CustomEvent>() {
            @Override
            public int compare(CustomEvent customEvent, CustomEvent customEvent2) {
                // Compares date strings, then start strings, lexicographically, so the order is
                // chronological only when the stored strings are zero-padded with the largest unit
                // first, as in 09:05 before 10:30.
                return customEvent.getDate().compareTo(customEvent2.getDate()) == 0 ? customEvent.getStart().compareTo(customEvent2.getStart()) : customEvent.getDate().compareTo(customEvent2.getDate());
            }
        });

        return ret;
    }

    /**
     * Drops the seconds from a colon-separated time: 10:30:00 becomes 10:30, while 10:30 and null
     * come back unchanged.
     */
    private String removeSeconds(String time) {
        if (time == null) {
            return null;
        }
        String[] split = time.split(":");
        if (split.length > 2) {
            return split[0] + ":" + split[1];
        }
        return time;
    }
} // end class
