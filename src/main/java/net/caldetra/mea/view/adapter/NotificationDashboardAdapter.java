/*
 * Feeds the swipeable notification cards on the dashboard from the unread notifications. That list
 * is loaded once in the constructor, with null entries removed. switchCards drops the top card
 * after a swipe and marks an unread notification with a "needsync" read stamp in the database. It
 * then refreshes the menu counter, the notification center and the unread label. Each card shows
 * the type, time and HTML-built message. A click branches on type: chat and news notifications
 * navigate, and everything else opens the big-mode notification dialog.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.NewsDetailsFragment;
import net.caldetra.mea.view.fragments.NotificationCenterFragment;
import net.caldetra.mea.view.fragments.NotificationFilterFragment;

import org.json.JSONObject;

/**
 * Cards of the unread notifications in the notification tile of the dashboard (SwipeFlingAdapterView).
 * The top card is the first entry; swiping it away marks it as read.
 */
public class NotificationDashboardAdapter extends BaseAdapter {

    private Activity mActivity;
    private MeaColor mColors;
    /**
     * Index 0 is the top card; the list only shrinks, through switchCards.
     */
    private List<Notifications> mNotificationList;
    private TextView mUnreadLabel;

    public NotificationDashboardAdapter(Activity activity, RelativeLayout notificationFrame) {
        mActivity = activity;
        mColors = MeaColor.getInstance();
        mNotificationList = NotificationQueries.getInstance().getUnreadNotifications();
        // the query loads each notification by its id: one that a running sync has just deleted (to insert it again) is null
        mNotificationList.removeAll(Collections.singleton(null));
        mUnreadLabel = (TextView) notificationFrame.findViewById(R.id.notificationUnreadMessagesLabel);
        // Runs after the null removal, so the count shown excludes the deleted entries.
        updateUnreadLabel();
    }

    /**
     * removes the top card (it was swiped away) and marks its notification as read
     */
    public void switchCards() {
        if (mNotificationList.isEmpty()) {
            return;
        }
        Notifications notification = mNotificationList.remove(0);
        // Both a real null and the text "null" count as unread; an already read notification is
        // just removed from the stack without a database write.
        if (notification.getRead_ts() == null || notification.getRead_ts().equals("null")) {
            // marks the notification as read locally until it is synced
            notification.setRead_ts("needsync");
            // Stores the marker in the notifications table, so the card stays read after the
            // adapter is rebuilt.
            DatabaseController.getDaoSession().getNotificationsDao().update(notification);
            // The menu counter is refreshed only when the menu fragment exists.
            if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                MainMenuFragment.getInstance().updateMenuCounter();
            }
            NotificationCenterFragment.sendData();
        }
        // Example: with 3 cards, one swipe leaves 2, the label becomes "2 " plus the localized
        // title, and the view redraws.
        updateUnreadLabel();
        notifyDataSetChanged();
    }

    private void updateUnreadLabel() {
        // L.get falls back to the global text, then to "", so the label may show only the number.
        mUnreadLabel.setText(mNotificationList.size() + " " + L.get("features//notification//navigation//nav_item_title"));
    }

    @Override
    public int getCount() {
        return mNotificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift after a card is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Notifications notification = mNotificationList.get(position);
        // The type may be null. Below, null leaves the type label empty and sends a click to the
        // big-mode dialog.
        final NotificationConst.eNotificationType type = Utils.getEnumFromString(NotificationConst.eNotificationType.class, notification.getType());

        if (convertView == null) {
            // Inflates only when there is no recycled view; a recycled view is reused as is.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_dashboard_notification, parent, false);
        }
        // Colors and texts are set on every call because a recycled view still carries the
        // previous card's values.
        convertView.setBackgroundColor(mColors.getLighterBackgroundColor());

        TextView typeText = (TextView) convertView.findViewById(R.id.dashboardNotificationType);
        TextView timestamp = (TextView) convertView.findViewById(R.id.dashboardNotificationTimestamp);
        TextView messageText = (TextView) convertView.findViewById(R.id.dashboardNotificationText);
        typeText.setTextColor(mColors.getLighterFontColor());
        timestamp.setTextColor(mColors.getLighterFontColor());
        messageText.setTextColor(mColors.getFontColor());

        typeText.setText(type == null ? "" : NotificationFilterFragment.getFilterNameFromEnum(type, false));
        // A missing unix timestamp leaves the time empty.
        final String formatedTimestamp = (notification.getUnix_ts() == null ? "" : Utils.changeTimeformatForToday(notification.getUnix_ts().toString(), true));
        timestamp.setText(formatedTimestamp);

        String message = "";
        if (Utils.hasContent(notification.getTitle())) {
            // The message is HTML: the title in bold followed by a line break, then the message
            // text. Either part may be missing.
            message = "<b>" + notification.getTitle() + "</b><br />";
        }
        if (notification.getMessage() != null) {
            message += notification.getMessage();
        }
        // Final copies let the click listener pass the same timestamp and message to the dialog.
        final String finalMessage = message;
        messageText.setText(Utils.prepareContent(message));

        // The listener is replaced on each bind, so a recycled view opens the notification it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == NotificationConst.eNotificationType.CHAT) {
                    try {
                        // Example: from_id 12 with names Ann and Lee gives "chat-detail/12/Ann
                        // Lee". optString gives "" for missing fields, and invalid JSON is caught
                        // and printed without navigation.
                        JSONObject json = new JSONObject(notification.getJson());
                        ViewController.getInstance().deepLinkNavigation("chat-detail/" + json.optString("from_id") + "/"
                                + json.optString("from_firstname") + " " + json.optString("from_lastname"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == NotificationConst.eNotificationType.NEWS) {
                    // Expects reference_id to hold a numeric string; when no news row has that id,
                    // the click does nothing.
                    News news = DatabaseController.getDaoSession().getNewsDao().load(Long.valueOf(notification.getReference_id()));
                    if (news != null) {
                        ViewController.getInstance().changeFragment(new NewsDetailsFragment(news), true, true);
                    }
                } else {
                    // Every other type, including null, opens the big-mode dialog with the card's
                    // timestamp, message and the notification's link.
                    NotificationController.getBigModeInstance()
                            .setType(type)
                            .setTimestamp(formatedTimestamp)
                            .setMessage(finalMessage)
                            .setDeepLink(notification.getLink())
                            .show();
                }
            }
        });

        return convertView;
    }
}
