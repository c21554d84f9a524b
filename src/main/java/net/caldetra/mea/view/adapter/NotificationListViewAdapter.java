/*
 * Binds the stored notifications to list rows, giving each notification type its own icon or
 * avatar, HTML-styled text and click action. getView reuses rows through ViewHolder and builds the
 * message markup. Its click listener first marks the notification read through checkReadStatus,
 * then shows the big notification popup, opens a chat or opens news details. notifyDataSetChanged
 * reloads the list from NotificationQueries, filtered when the notification center has active
 * filters. The adapter registers as a network listener on construction. When a clicked news item
 * is missing locally, it requests a resync and onNetworkTaskFinished opens that news once offline
 * data arrives. It unregisters before each navigation it starts.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.fragments.ChatDetailFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.NewsDetailsFragment;
import net.caldetra.mea.view.fragments.NotificationCenterFragment;
import net.caldetra.mea.view.fragments.NotificationFilterFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListViewAdapter extends MeaBaseAdapter implements NetworkControllerListener {

    private static final String TAG = NotificationListViewAdapter.class.getSimpleName();

    private GlobalPreferences mGlobalPreferences;
    private MeaColor mColors;
    /**
     * Backing list for getCount, getItem and getView; notifyDataSetChanged replaces the reference
     * with a freshly queried list.
     */
    private List<Notifications> mNotificationList;
    private Activity mActivity;
    /**
     * Draws an initials image used as the placeholder for chat avatars, sized to 50dp square in
     * the constructor.
     */
    private LetterTileProvider mLetterTile;
    private NotificationsDao mNotificationDao;
    /**
     * Reference id of a news notification whose News row was not in the database when clicked; set
     * by the click handler, then read and cleared in onNetworkTaskFinished.
     */
    private String mClickedNewsId;


    /**
     * Starts with the unfiltered notification list, so active filters apply only after
     * notifyDataSetChanged runs. Registering as a network listener here must be balanced by
     * disableNetworkListener, which the navigation paths call.
     */
    public NotificationListViewAdapter(Activity activity){
        mActivity = activity;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mNotificationDao = DatabaseController.getDaoSession().getNotificationsDao();
        mNotificationList = NotificationQueries.getInstance().getNotificationList();

        mLetterTile = new LetterTileProvider(mActivity);
        mLetterTile.changeDimension((int) Utils.convertDpToPixel(50), (int)Utils.convertDpToPixel(50));

        enableNetworkListener();
    }

    /**
     * Caches the child views of one inflated row and is stored as that row's tag, so recycled rows
     * skip the findViewById lookups.
     */
    static class ViewHolder {
        RelativeLayout entry;
        MeaMediumTextView type;
        MeaMediumTextView timestamp;
        RelativeLayout iconBackground;
        ImageView icon;
        RoundedImageViewGlide image;
        MeaRegularTextView message;
        View unreadIcon;
    }

    /**
     * Fills one row from the notification at position. Every branch resets visibility, text and
     * the click listener, because a recycled row may still carry another type's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        final Notifications notification = mNotificationList.get(position);

        ViewHolder viewHolder;

        // Only a fresh row is inflated and has its holder built; a recycled row returns its holder
        // from the tag set here earlier.
        if(convertView == null){
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_notification, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.type = (MeaMediumTextView) convertView.findViewById(R.id.notificationTypeText);
            viewHolder.timestamp = (MeaMediumTextView) convertView.findViewById(R.id.notificationTimestampText);
            viewHolder.iconBackground = (RelativeLayout) convertView.findViewById(R.id.notificationIconLayout);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.notificationIcon);
            viewHolder.image = (RoundedImageViewGlide) convertView.findViewById(R.id.notificationImage);
            viewHolder.message = (MeaRegularTextView) convertView.findViewById(R.id.notificationText);
            viewHolder.unreadIcon = convertView.findViewById(R.id.unreadIcon);
            // The row root is the entry itself, so the background color and click listener apply
            // to the whole row.
            viewHolder.entry = (RelativeLayout) convertView;
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Colors are reapplied on every bind, because they come from the shared MeaColor instance
        // rather than the layout.
        viewHolder .message.setTextColor(mColors.getFontColor());
        viewHolder.timestamp.setTextColor(mColors.getLighterFontColor());
        viewHolder.type.setTextColor(mColors.getLighterFontColor());
        viewHolder.entry.setBackgroundColor(mColors.getLighterBackgroundColor());

        // A null read_ts means unread; the dot is tinted with the link color, and click handlers
        // hide it at once instead of waiting for a rebind.
        if (notification.getRead_ts() == null){
            viewHolder.unreadIcon.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            viewHolder.unreadIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.unreadIcon.setVisibility(View.GONE);
        }

        // The timestamp is formatted once and captured by the click listeners, so the popup shows
        // the same text as the row.
        final String formatedTimestamp = Utils.changeTimeformatForToday(notification.getUnix_ts().toString(), true);
        viewHolder.timestamp.setText(formatedTimestamp);

        // HTML markup built up here; the bold title prefix is kept by the PUSH, SYSTEM, BEACON and
        // NEWS branches, while CHAT overwrites it.
        String message = "";

        if(notification.getTitle() != null && ! notification.getTitle().isEmpty()){
            message = "<b><font color='" + mColors.getFontColor() + "'>" + notification.getTitle() + "</font></b><br />";
        }

        final NotificationConst.eNotificationType type = Utils.getEnumFromString(NotificationConst.eNotificationType.class, notification.getType());

        viewHolder.type.setText(NotificationFilterFragment.getFilterNameFromEnum(type, false));

        // Type values not matched below fall to default, which only logs and leaves the row's
        // icon, text and listener untouched by this call.
        switch (type) {
            case PUSH:

                // View.setBackground exists only from API 16, so API 15 and below use the older
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT <= 15) {
                    viewHolder.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_info_24dp));
                } else {
                    viewHolder.icon.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_info_24dp));
                }

                // Tints the circle behind the icon with the per-type color; SRC_ATOP keeps the
                // drawable's shape and replaces its color.
                viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.PUSH), PorterDuff.Mode.SRC_ATOP);

                // The body is appended only when present, so a title-only notification shows just
                // the bold title.
                if (notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                    message += "<font color='" + mColors.getFontColor() + "'><b>" + notification.getMessage() + "</b></font>";
                }

                // Only the PUSH branch sets end ellipsizing, for messages too long for the row.
                viewHolder.message.setText(Utils.prepareContent(message), TextView.BufferType.SPANNABLE);
                viewHolder.message.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);

                // The click listener is an anonymous class, so it needs an unchanging copy of the
                // markup built so far.
                final String finalPushMessage = message;

                viewHolder.entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Marks the notification read first, then hides the dot, then shows the
                        // popup with type, timestamp, message and the notification's deep link.
                        checkReadStatus(notification);
                        viewHolder.unreadIcon.setVisibility(View.GONE);
                        NotificationController.getBigModeInstance()
                                .setType(NotificationConst.eNotificationType.PUSH)
                                .setTimestamp(formatedTimestamp)
                                .setMessage(finalPushMessage)
                                .setDeepLink(notification.getLink())
                                .show();
                    }
                });

                break;
            case SYSTEM:

                if (Build.VERSION.SDK_INT <= 15) {
                    viewHolder.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_system_24dp));
                } else {
                    viewHolder.icon.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_system_24dp));
                }

                viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.SYSTEM), PorterDuff.Mode.SRC_ATOP);

                if (notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                    message += "<font color='" + mColors.getFontColor() + "'><b>" + notification.getMessage() + "</b></font>";
                }

                viewHolder.message.setText(Utils.prepareContent(message), TextView.BufferType.SPANNABLE);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);

                // For key passwordExpiration the link is replaced with one ending in /profile
                // under the current convention. It is set on the in-memory entity at every bind
                // and reaches the database only when checkReadStatus updates this entity.
                if (notification.getKey() != null){
                    switch (notification.getKey()){
                        case "passwordExpiration":
                            String link = "net.caldetra.mea.evsw://" + GlobalPreferences.getInstance().getCurrentConventionString() + "/profile";
                            notification.setLink(link);
                        break;
                    }
                }

                final String finalSystemMessage = message;

                viewHolder.entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        checkReadStatus(notification);
                        viewHolder.unreadIcon.setVisibility(View.GONE);
                        NotificationController.getBigModeInstance()
                                .setType(NotificationConst.eNotificationType.SYSTEM)
                                .setTimestamp(formatedTimestamp)
                                .setMessage(finalSystemMessage)
                                .setDeepLink(notification.getLink())
                                .show();
                    }
                });
                break;
            case CHAT:

                // The chat payload is JSON in the notification: optString gives an empty id if
                // from_id is missing, but getString throws for missing names. On JSONException,
                // this call sets nothing in the row after the stack trace is printed.
                try {
                    JSONObject json = new JSONObject(notification.getJson());

                    final String id = json.optString("from_id");
                    String firstname = json.getString("from_firstname");
                    String lastname = json.getString("from_lastname");

                    // A stored Person for the sender overrides the names from the payload.
                    Person partner = DatabaseController.getDaoSession().getPersonDao().load(id);
                    if (partner != null){
                        firstname = partner.getFirstname();
                        lastname = partner.getLastname();
                    }

                    // Replaces any title with a bold header of the sender's name and a localized
                    // wrote label, then the body in the lighter font color.
                    message = "<b><font color='" + mColors.getFontColor() + "'>" + firstname + " " + lastname + " " + L.get("features//notification//label//lbl_wrote") + ":</font></b><br/>";
                    message += "<font color='" + mColors.getLighterFontColor() + "'>" + notification.getMessage() + "</font>";

                    viewHolder.message.setText(Utils.prepareContent(message));

                    // A thumbnail path is used only when it is non-empty and not the literal text
                    // null. Otherwise the request is given the string null with the same initials
                    // placeholder.
                    if ((partner != null && ! partner.getThumbnailPath().isEmpty() && ! partner.getThumbnailPath().equals("null"))){
                        Glide.with(convertView.getContext())
                                .load(partner.getThumbnailPath())
                                .placeholder(new BitmapDrawable(mActivity.getResources(), mLetterTile.getLetterTile(firstname, lastname)))
                                .dontAnimate().into(viewHolder.image);
                    }else{
                        Glide.with(convertView.getContext())
                                .load("null")
                                .placeholder(new BitmapDrawable(mActivity.getResources(), mLetterTile.getLetterTile(firstname, lastname)))
                                .dontAnimate().into(viewHolder.image);
                    }

                    // Chat rows show the round avatar instead of the type icon.
                    viewHolder.image.setVisibility(View.VISIBLE);
                    viewHolder.icon.setVisibility(View.GONE);

                    final String finalFirstname = firstname;
                    final String finalLastname = lastname;

                    // Opens the chat with the sender's id and the names as resolved above,
                    // possibly from the local Person record.
                    viewHolder.entry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            checkReadStatus(notification);
                            viewHolder.unreadIcon.setVisibility(View.GONE);

                            ChatDetailFragment frag = new ChatDetailFragment();
                            frag.setReceiverID(id);
                            frag.setReceiverFirstName(finalFirstname);
                            frag.setReceiverLastName(finalLastname);
                            frag.setReceiverName(finalFirstname + " " + finalLastname);
                            // Unregistering before the fragment change keeps this adapter from
                            // navigating on later network events after the list is left.
                            disableNetworkListener();
                            ViewController.getInstance().changeFragment(frag, true, true);
                        }
                    });
                } catch (JSONException e){
                    e.printStackTrace();
                }

                break;
            // Same as SYSTEM but with the beacon icon and color, no link override and no SPANNABLE
            // buffer type.
            case BEACON:

                if (Build.VERSION.SDK_INT <= 15) {
                    viewHolder.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_beacon_24dp));
                } else {
                    viewHolder.icon.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_beacon_24dp));
                }

                viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.BEACON), PorterDuff.Mode.SRC_ATOP);


                if (notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                    message += "<font color='" + mColors.getFontColor() + "'><b>" + notification.getMessage() + "</b></font>";
                }

                viewHolder.message.setText(Utils.prepareContent(message));
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.GONE);

                final String beaconMsg = message;

                viewHolder.entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        checkReadStatus(notification);
                        viewHolder.unreadIcon.setVisibility(View.GONE);
                        NotificationController.getBigModeInstance()
                                .setType(NotificationConst.eNotificationType.BEACON)
                                .setTimestamp(formatedTimestamp)
                                .setMessage(beaconMsg)
                                .setDeepLink(notification.getLink())
                                .show();
                    }
                });
                break;
            case NEWS:

                // A news notification with an image shows it in the image view; without one it
                // falls back to the tinted news icon.
                if (notification.getImage() != null && Utils.hasContent(notification.getImage())) {
                    Glide.with(convertView.getContext())
                            .load(notification.getImage())
                            .dontAnimate().into(viewHolder.image);
                    viewHolder.icon.setVisibility(View.GONE);
                    viewHolder.image.setVisibility(View.VISIBLE);
                }else{

                    if (Build.VERSION.SDK_INT <= 15) {
                        viewHolder.icon.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_news_24dp));
                    } else {
                        viewHolder.icon.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_news_24dp));
                    }

                    viewHolder.iconBackground.getBackground().setColorFilter(mColors.getNotificationIconBackground(NotificationConst.eNotificationType.NEWS), PorterDuff.Mode.SRC_ATOP);

                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.image.setVisibility(View.GONE);
                }

                // Unlike the other types, the news body is not bold and uses the lighter font
                // color.
                if (notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                    message += "<font color='" + mColors.getLighterFontColor() + "'>" + notification.getMessage() + "</font>";
                }

                viewHolder.message.setText(Utils.prepareContent(message));

                // reference_id must hold a decimal number, since Long.valueOf throws
                // NumberFormatException otherwise. The News row is loaded at bind time, so a row
                // bound before a sync keeps a null news until it is rebound.
                final News news = DatabaseController.getDaoSession().getNewsDao().load(Long.valueOf(notification.getReference_id()));

                viewHolder.entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Here the dot is hidden before checkReadStatus runs; the order differs
                        // from the other types but both run before navigation.
                        viewHolder.unreadIcon.setVisibility(View.GONE);
                        checkReadStatus(notification);

                        // For example, clicking a notification with reference id 42 when News 42
                        // is stored opens its details directly. If it is absent, the app shows a
                        // toast, requests offline data and remembers 42 for onNetworkTaskFinished.
                        if (news != null){
                            disableNetworkListener();
                            ViewController.getInstance().changeFragment(new NewsDetailsFragment(news), true, true);
                        }else{
                            // news not stored yet: resync and open it once the data arrives
                            Toast.makeText(mActivity, "News not found - Resync...", Toast.LENGTH_LONG).show();
                            NetworkController.getInstance().handleRequest(EEventType.getOfflineData);
                            mClickedNewsId = notification.getReference_id();
                        }

                    }
                });

                break;
            default:
                Log.e("NotificationListViewAdapter", "Type not found");
                break;
        }

        if (Utils.isTablet(mActivity)){
            View divider = viewHolder.entry.findViewById(R.id.itemDivider);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
            lp.setMargins((int)Utils.convertDpToPixel(20), (int)Utils.convertDpToPixel(10), (int)Utils.convertDpToPixel(16), 0);
        }

        // Margins are set on every bind because rows are recycled. For a list of 5, only position
        // 4 gets a flush divider; the others are indented 22dp.
        if (position == mNotificationList.size()-1){

            View divider = viewHolder.entry.findViewById(R.id.itemDivider);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
            lp.setMargins(0, (int)Utils.convertDpToPixel(15),0, 0);
        }else{
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.entry.findViewById(R.id.itemDivider).getLayoutParams();
            lp.setMargins((int)Utils.convertDpToPixel(22), (int)Utils.convertDpToPixel(15),0, 0);
        }

        return convertView;
    }

    /**
     * Filter names come from the notification center's static list and are copied first. A
     * non-empty copy selects the filtered query, an empty one the full list. super runs last so
     * the view re-reads getCount and getView from the new list.
     */
    @Override
    public void notifyDataSetChanged() {
        List<String> filterList = new ArrayList<String>();
        filterList.addAll(NotificationCenterFragment.getFilteredList());
        if (filterList.size() > 0){
            mNotificationList.clear();
            mNotificationList = NotificationQueries.getInstance().getFilteredNotificationList(filterList);
        }else{
            mNotificationList = NotificationQueries.getInstance().getNotificationList();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Treats both null and the literal text null as unread. The needsync marker stops later clicks
     * on the same notification from repeating the update, the menu counter refresh and the
     * sendData call.
     */
    private void checkReadStatus(Notifications notification){
        if (notification.getRead_ts() == null || (notification.getRead_ts().equals("null"))){
            // marks the notification as read locally until it is synced
            notification.setRead_ts("needsync");

            // Persists the whole entity through the DAO, which also writes any link set during
            // binding.
            DatabaseController.getDaoSession().getNotificationsDao().update(notification);
            MainMenuFragment.getInstance().updateMenuCounter();
            NotificationCenterFragment.sendData();
        }
    }

    /**
     * Row count follows whichever list notifyDataSetChanged last stored.
     */
    @Override
    public int getCount() {
        return mNotificationList.size();
    }

    @Override
    public Object getItem(int i) {
        return mNotificationList.get(i);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reacts only to getOfflineData completions, and only when a news click is pending. The
     * pending id is cleared whether or not the News row now exists, so a later sync never opens it
     * unexpectedly.
     */
    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        if (type.equals(EEventType.getOfflineData)){

            if (mClickedNewsId != null && ! mClickedNewsId.isEmpty()){
                News news = DatabaseController.getDaoSession().getNewsDao().load(Long.valueOf(mClickedNewsId));
                if (news != null) {
                    // Unregisters before navigating, matching the click paths, so no further
                    // network callbacks reach this adapter.
                    disableNetworkListener();
                    ViewController.getInstance().changeFragment(new NewsDetailsFragment(news), true, true);
                }

                mClickedNewsId = null;
            }
        }
    }

    /**
     * Adds this adapter to the NetworkController listeners; callers must pair it with
     * disableNetworkListener.
     */
    public void enableNetworkListener(){
        NetworkController.getInstance().addNetworkListener(this);
    }

    /**
     * Removes this adapter from the NetworkController listeners, stopping onNetworkTaskFinished
     * calls.
     */
    public void disableNetworkListener(){
        NetworkController.getInstance().removeNetworkListener(this);
    }
}
