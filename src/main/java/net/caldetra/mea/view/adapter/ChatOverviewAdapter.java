/*
 * Binds a list of chat entries to reusable list rows and opens the conversation when a row is
 * tapped. getView builds a row's child views once, caches them in a ViewHolder stored as the row's
 * tag, and then fills in the partner name, timestamp, message text, unread marker and avatar on
 * every bind. The avatar URL comes from the Person table by partner id, and a letter tile drawn
 * from the chat's names is the placeholder. A tap marks an unread chat as read, writes that to the
 * database, refreshes the main menu counter and then opens a ChatDetailFragment for the partner.
 * The list passed to the constructor is kept by reference, and the click handler reads it at tap
 * time.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.fragments.ChatDetailFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;

public class ChatOverviewAdapter extends MeaBaseAdapter {

    /**
     * Holds the row's child views so that findViewById runs only when a row is first inflated, not
     * on every recycle.
     */
    static class ViewHolder {
        TextView name;
        TextView date;
        TextView text;
        TextView counter;
        View newMessage;
        RoundedImageViewGlide speakerImage;
        ImageView arrowIcon;
        RelativeLayout listEntry;
    }

    private static final String TAG = "ChatOverviewAdapter";
    private GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    private MeaColor mColors = MeaColor.getInstance();
    private List<Chat> mChatList;
    private LayoutInflater mInflater;
    private FragmentManager mFragmentManager;
    private int mLayoutResourceId;
    private ChatDao mChatDao;
    private PersonDao mPersonDao;
    private Activity mActivity;

    /**
     * The chat list is stored as given, and both DAOs come from the shared DatabaseController
     * session.
     */
    public ChatOverviewAdapter(Activity activity, int layoutResourceId, FragmentManager fragmentManager, List<Chat> chatList) {
        this.mChatList = chatList;
        this.mLayoutResourceId = layoutResourceId;
        this.mFragmentManager = fragmentManager;
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mChatDao = DatabaseController.getDaoSession().getChatDao();
        this.mPersonDao = DatabaseController.getDaoSession().getPersonDao();
        this.mActivity = activity;
    }

    public int getCount() {
        // A null list counts as zero rows.
        return mChatList != null ? mChatList.size() : 0;
    }

    public Object getItem(int position) {
        // A position at or past the end yields null instead of throwing.
        return mChatList != null && mChatList.size() > position ? mChatList.get(position) : null;
    }

    public long getItemId(int position) {
        // Uses the chat's message ID as the row id, or 0 when the list is null or the position is
        // out of range.
        return mChatList != null && mChatList.size() > position ? mChatList.get(position).getMessageID() : 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Chat chat = mChatList.get(position);
        // A new row is inflated only when there is no recycled view to reuse; its background
        // colour is set once here because it is the same for every chat.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);
            convertView.setBackgroundColor(mColors.getLighterBackgroundColor());
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.newMessage = convertView.findViewById(R.id.newMessageIndicator);
            holder.speakerImage = (RoundedImageViewGlide) convertView.findViewById(R.id.picture);
            holder.counter = (TextView) convertView.findViewById(R.id.ChatOverviewCounterPerPatner);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrowIcon);
            holder.listEntry = (RelativeLayout) convertView.findViewById(R.id.listEntryLinLayout);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that was attached by setTag above.
            holder = (ViewHolder) convertView.getTag();
        }

        // The display name comes from the partner entity, with first and last name joined by a
        // space.
        holder.name.setText(chat.getPartnerEntity().getFirstname() + " " + chat.getPartnerEntity().getLastname());
        holder.name.setTextColor(mColors.getFontColor());

        // unix_ts is passed to Date as milliseconds, formatted with the origin pattern, and then
        // converted to the dateTime display format.
        holder.date.setText(Format.convert(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(chat.getUnix_ts())), Format.eDateTimeFormats.dateTime));
        holder.date.setTextColor(mColors.getLighterFontColor());

        holder.text.setText(chat.getText());
        holder.text.setTextColor(mColors.getLighterFontColor());

        // Both branches set visibility because rows are recycled. INVISIBLE keeps the marker's
        // space, so the layout does not shift between read and unread rows.
        if (!chat.getReadMsg()) {
            holder.newMessage.setVisibility(View.VISIBLE);
            holder.newMessage.setBackgroundColor(mColors.getCorporateLinkColor());
        } else {
            holder.newMessage.setVisibility(View.INVISIBLE);
        }

        // The placeholder letters come from the chat's own first and last name, not from the
        // partner entity used for the name label.
        LetterTileProvider tileProvider = new LetterTileProvider(mActivity);
        Bitmap letterTile = tileProvider.getLetterTile(chat.getFirstname(), chat.getLastname());

        holder.speakerImage.setBorderColor(mColors.getSeparatorColor());
        // Returns null when no Person row exists for the partner id.
        String sUrl = getFriendPhotoUrl(chat.getPartner());
        Glide.with(convertView.getContext()).load(sUrl).placeholder(new BitmapDrawable(mActivity.getResources(), letterTile)).dontAnimate().into(holder.speakerImage);

        holder.arrowIcon.setColorFilter(mColors.getCorporateLinkColor());

        // The listener is set again on every bind, so a recycled row opens the chat at its current
        // position.
        holder.listEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an unread chat is written back, so repeated taps cause no further database
                // writes or counter refreshes.
                if(!mChatList.get(position).getReadMsg()) {
                    mChatList.get(position).setReadMsg(true);
                    // The read flag is saved before the menu counter refresh is called.
                    mChatDao.updateInTx(mChatList.get(position)); // Update DB for read status
                    MainMenuFragment.getInstance().updateMenuCounter();
                }

                // The detail fragment receives the partner id plus the full name and its two
                // parts, all taken from the chat.
                ChatDetailFragment chatDetailFragment = new ChatDetailFragment();
                chatDetailFragment.setReceiverID(mChatList.get(position).getPartner());
                chatDetailFragment.setReceiverName(mChatList.get(position).getFirstname() + " " + mChatList.get(position).getLastname());
                chatDetailFragment.setReceiverFirstName(mChatList.get(position).getFirstname());
                chatDetailFragment.setReceiverLastName(mChatList.get(position).getLastname());
                ViewController.getInstance().changeFragment(chatDetailFragment, true, true);
            }
        });

        // The superclass's return value is ignored, and the row prepared here is returned.
        super.getView(position, convertView, parent);
        return convertView;
    }

    /**
     * Loads the Person by primary key and returns its photo path, or null when no such person is
     * stored.
     */
    private String getFriendPhotoUrl(String memberID){
        Person person = mPersonDao.load(memberID);
        if(person == null){
            return null;
        } else {
            return person.getFotoPath();
        }
    }
}
