/*
 * Renders a chat conversation as a list with two row types: the signed-in member's own messages
 * and the partner's. The constructor resolves the member's own name and photo once, preferring the
 * local Person record over the session profile, while partner photos are looked up each time a row
 * is drawn. Messages appended through addMsg have their positions remembered, so updateReadStatus
 * can later mark a matching own message as read, and the read flag changes the bubble tint on the
 * next render. A date header appears above the first message of each calendar day, and times
 * follow the global time-format preference.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

public class ChatDetailAdapter extends ArrayAdapter<Chat> {

    private static final String TAG = "ChatDetailAdapter";
    private LayoutInflater mInflater;
    /**
     * This is the caller's list itself, also handed to the ArrayAdapter superclass, so addMsg
     * appends to the same list the base adapter uses.
     */
    private final List<Chat> mMessages;
    private final Context mContext;
    private Profile me;
    private String mMyID;
    private String mFriendFirstName, mFriendLastName;
    private String mMyPhotoUrl;
    private String mMyFirstName, mMyLastName;
    private GlobalPreferences mGlobalPreferences;
    private PersonDao mPersonDao;
    private MeaColor mColors = MeaColor.getInstance();
    /**
     * Holds the positions in mMessages of messages added through addMsg that have not yet been
     * marked read. Entries leave the list once updateReadStatus matches them.
     */
    private List<Integer> mAddedMsg = new ArrayList<>();

    public ChatDetailAdapter(Context context, List<Chat> values, String friendFirstName, String friendLastName) {
        super(context, R.layout.item_twitter_even, values);
        this.mContext = context;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mPersonDao = DatabaseController.getDaoSession().getPersonDao();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMessages = values;
        // This requires an active session with login data and a profile at construction time.
        me = SessionController.getInstance().getLoginData().getProfile();
        mMyID = me.getMemberId();
        mFriendFirstName = friendFirstName;
        mFriendLastName = friendLastName;

        // check if my photo is in db
        if (mPersonDao.load(mMyID) == null) {
            // None found in db

            if (me.getPhoto() == null || me.getPhoto().equals("https://cms.example")) {
                // person has no own avatar so send null as parameter
                mMyPhotoUrl = null;
            } else {
                mMyPhotoUrl = me.getPhoto();
            }
            mMyFirstName = me.getFirstName();
            mMyLastName = me.getLastName();
        } else {
            mMyPhotoUrl = mPersonDao.load(mMyID).getFotoPath();

            mMyFirstName = mPersonDao.load(mMyID).getFirstname();
            mMyLastName = mPersonDao.load(mMyID).getLastname();
        }

    }

    /**
     * Returns null when the member has no local Person record.
     */
    private String getFriendPhotoUrl(String memberID) {
        Person sPersonPartner = mPersonDao.load(memberID);

        return sPersonPartner == null ? null : sPersonPartner.getFotoPath();
    }

    /**
     * The remembered index is the size after appending minus one, so a list of 5 records index 5.
     * Nothing here redraws the list.
     */
    public void addMsg(Chat msg) {
        mMessages.add(msg);

        mAddedMsg.add(mMessages.size() -1);
    }

    /**
     * Only messages added through addMsg and sent by the member can match. Matched positions are
     * collected in done and removed after the loop, because removing items while iterating with
     * for-each would throw ConcurrentModificationException. Nothing here redraws the list.
     */
    public void updateReadStatus(long customMsgId) {

        List<Integer> done = new ArrayList<>();

        for (Integer current : mAddedMsg) {
            if (mMessages.get(current).getMessageID() == customMsgId && mMessages.get(current).getFromID().equals(mMyID)) {
                mMessages.get(current).setReadMsg(true);
                done.add(current);
            }
        }
        mAddedMsg.removeAll(done);
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for my own messages, 1 for received ones
        return mMessages.get(position).getFromID().equals(mMyID) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Chat currentChatDetail = mMessages.get(position);

        final String currentMemberId = currentChatDetail.getFromID();
        final int type = getItemViewType(position);

        ViewHolder holder;

        // The framework only passes back a convertView of the same view type, so the holder found
        // through getTag fits this layout.
        if (convertView == null) {
            holder = new ViewHolder();

            if (type == 0) {
                convertView = mInflater.inflate(R.layout.item_chat_detail_me, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.item_chat_detail_receiver, parent, false);
            }

            holder.imageView = (RoundedImageViewGlide) convertView.findViewById(R.id.icon);
            holder.feedText = (TextView) convertView.findViewById(R.id.feedText);
            holder.timeText = (TextView) convertView.findViewById(R.id.feedTimeText);
            holder.dateText = (TextView) convertView.findViewById(R.id.date);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        displayImage(currentMemberId, holder.imageView);

        holder.feedText.setText(Utils.prepareContent(currentChatDetail.getText()));
        holder.timeText.setTextColor(mColors.getCorporateLinkColor());
        holder.timeText.setText(parseTime(currentChatDetail.getUnix_ts()));

        if (type == 0) {
            // Unread own messages get the placeholder tint with the font colour. Read ones get the
            // link colour with contrast text. Received messages always use the contrast tint.
            if (currentChatDetail.getReadMsg() == false && currentChatDetail.getFromID().equals(mMyID)) {
                holder.feedText.getBackground().setColorFilter(mColors.getInputPlaceholderColor(), PorterDuff.Mode.SRC_ATOP);
                holder.feedText.setTextColor(mColors.getFontColor());
            } else {
                holder.feedText.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                holder.feedText.setTextColor(mColors.getCorporateContrastColor());
            }
        } else {
            holder.feedText.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
            holder.feedText.setTextColor(mColors.getFontColor());
        }

        // A date header is shown only when the day changes, and recycled rows need GONE set
        // explicitly to hide a header left from earlier use.
        if (isFirstMessageInDay(position, currentChatDetail)) {
            holder.dateText.setTextColor(mColors.getCorporateLinkColor());
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText(parseChatDate(currentChatDetail.getUnix_ts()));
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Sets the correct photo url and downloads chat photo
     **/

    private void displayImage(String memberId, RoundedImageViewGlide imageView) {

        // Border, shape and radius are reset on every bind, because the image view may be
        // recycled.
        imageView.setBorderColor(mColors.getSeparatorColor());
        imageView.setBorderWidth(0.0f);
        imageView.setOval(false);
        imageView.setCornerRadius(6.0f);

        // A new LetterTileProvider is created for each row bind.
        LetterTileProvider mLetterTileProvider = new LetterTileProvider(mContext);
        // check to download my or friend avatar
        if (memberId.equals(mMyID)) {
            Glide.with(mContext)
                    .load(mMyPhotoUrl)
                    .placeholder(new BitmapDrawable(mContext.getResources(), mLetterTileProvider.getLetterTile(mMyFirstName, mMyLastName)))
                    .dontAnimate()
                    .into(imageView);
        } else {
            // The placeholder always uses the partner names given to the constructor, whatever
            // memberId is, while the photo comes from that member's Person record.
            Glide.with(mContext)
                    .load(getFriendPhotoUrl(memberId))
                    .placeholder(new BitmapDrawable(mContext.getResources(), mLetterTileProvider.getLetterTile(mFriendFirstName, mFriendLastName)))
                    .dontAnimate()
                    .into(imageView);
        }

    }

    /**
     * Position 0 always gets a header. Other positions compare the Format.DATE_FORMAT strings of
     * the previous and current message, so "same day" means the same formatted date string.
     */
    private boolean isFirstMessageInDay(int position, Chat currentChatDetail) {

        if (position <= 0 || !parseDate(mMessages.get(position - 1).getUnix_ts())
                .equals(parseDate(currentChatDetail.getUnix_ts()))){
            return true;
        }
        return false;
    }

    private String parseDate(long unixDate) {
        // The timestamp is treated as milliseconds by new Date(long).
        return Format.DATE_FORMAT.format(new Date(unixDate));
    }

    /**
     * The time is formatted with ORIGIN_DATE_TIME_FORMAT and parsed back with the "yyyy-MM-dd
     * HH:mm:ss" pattern, which only succeeds when the two texts line up. Any exception is logged,
     * and the raw number is returned as a string.
     */
    private String parseTime(long date) {

        try {

            SimpleDateFormat parser =
                    Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date parsedDate = parser.parse(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(date)));

            SimpleDateFormat dstFormat;
            // A preference of exactly "24" selects TIME_FORMAT_GER, and any other value selects
            // TIME_FORMAT_ENG.
            if (mGlobalPreferences.getTimeFormat().equals("24")) {
                dstFormat = Format.TIME_FORMAT_GER;
            } else {
                dstFormat = Format.TIME_FORMAT_ENG;
            }

            return dstFormat.format(parsedDate);
        } catch (Exception e) {
            Log.e(TAG, "error while parsing time");
        }

        return String.valueOf(date);
    }

    private String parseChatDate(long timeStamp) {
        // The raw millisecond value is set first as the fallback. Only ParseException is caught
        // here, unlike in parseTime.
        String ret = String.valueOf(timeStamp);
        try {
            SimpleDateFormat parser =
                    Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = parser.parse(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(timeStamp)));

            SimpleDateFormat df;
            // Both patterns put the month name first. "DMY" uses German month names with an
            // unpadded day, and anything else uses English month names with a two-digit day.
            if (mGlobalPreferences.getDateFormat().equals("DMY")) {
                df = Format.createSimpleDateFormat("MMMM d, yyyy", Locale.GERMAN);
            } else {
                df = Format.createSimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            }

            ret = df.format(date);
        } catch (ParseException e) {
            Log.w(TAG, "Can not parse timestamp: " + e.getMessage());
        }
        return ret;
    }

    static class ViewHolder {
        TextView feedText;
        TextView dateText;
        TextView timeText;
        RoundedImageViewGlide imageView;
    }
}
