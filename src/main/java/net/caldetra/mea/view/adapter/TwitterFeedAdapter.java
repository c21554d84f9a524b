/*
 * Binds an array of Twitter messages to list rows that alternate between an even and an odd
 * layout. Each row shows the message as HTML with clickable links, the author's name with the post
 * time formatted by the user's 12/24-hour preference, and the author's avatar loaded by Glide.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.entity.twitter.TwitterMessage;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

public class TwitterFeedAdapter extends ArrayAdapter<TwitterMessage> {

    private static final String TAG = TwitterFeedAdapter.class.getSimpleName();
    /**
     * The same array handed to the superclass; getView indexes it directly by position.
     */
    private final TwitterMessage[] mFeeds;
    private LayoutInflater mInflater;
    private GlobalPreferences mGlobalPreferences;
    private MeaColor mColors;

    public TwitterFeedAdapter(Context context, TwitterMessage[] feeds) {
        super(context, R.layout.item_twitter_even, feeds);

        mFeeds = feeds;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Rows alternate layouts by parity and are inflated fresh every time, since a recycled
        // convertView may carry the other layout.
        if (position % 2 == 0) {
            view = mInflater.inflate(R.layout.item_twitter_even, parent, false);
        } else {
            view = mInflater.inflate(R.layout.item_twitter_odd, parent, false);
        }

        // Text is parsed as HTML and LinkMovementMethod makes its anchors tappable, tinted with
        // the corporate link color.
        TextView feedText = (TextView) view.findViewById(R.id.feedText);
        feedText.setTextColor(mColors.getFontColor());
        feedText.setBackgroundColor(mColors.getLighterBackgroundColor());
        //noinspection deprecation
        feedText.setText(Html.fromHtml(mFeeds[position].getText()));
        feedText.setLinkTextColor(mColors.getCorporateLinkColor());
        feedText.setMovementMethod(LinkMovementMethod.getInstance());

        TextView timeText = (TextView) view.findViewById(R.id.feedTimeText);
        timeText.setTextColor(mColors.getLighterFontColor());
        String postTimeStamp = "";
        Date tmpDateObj = null;
        // Date(long) takes milliseconds since the epoch, so getUnixTs is used as a millisecond
        // value.
        if (mFeeds[position] != null) {
            tmpDateObj = new Date(mFeeds[position].getUnixTs());
        }

        if (tmpDateObj != null) {
            try {
                // Preference "24" gives e.g. "14:05:09"; any other value gives "2:05:09 PM" in
                // English locale.
                if (mGlobalPreferences.getTimeFormat().equals("24")) {
                    postTimeStamp = Format.createSimpleDateFormat("HH:mm:ss", Locale.GERMAN).format(tmpDateObj);
                } else {
                    postTimeStamp = Format.createSimpleDateFormat("h:mm:ss a", Locale.ENGLISH).format(tmpDateObj);
                }
            } catch (Exception e) {
                Log.e(TAG, "error while parsing date");
                // If formatting throws, the message's own time string is shown instead.
                postTimeStamp = mFeeds[position].getTime();
            }
        }
        // Row caption reads "name, time", e.g. "name, 14:05:09".
        timeText.setText(mFeeds[position].getUser().getName() + ", " + postTimeStamp);

        RoundedImageViewGlide imageView = (RoundedImageViewGlide) view.findViewById(R.id.icon);
        imageView.setBorderColor(mColors.getSeparatorColor());
        Glide.with(view.getContext())
                .load(mFeeds[position].getUser().getImage())
                .dontAnimate()
                .into(imageView);

        return view;
    }
}
