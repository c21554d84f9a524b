/*
 * Loads one or more hashtag feeds for the current convention and shows the messages of one
 * selected hashtag in a list, whose footer button opens that hashtag's search page in a web view.
 * onStart wires the views and four tag buttons, then starts a LoadTask. The task's background step
 * fills mTwitterResponse; its post step sets the hashtag count, shows the first feed and calls
 * configureLayout to label or hide the tag buttons. A tag click stores its index in
 * mCurrentSelection, restyles the buttons through radioButtonPress and swaps the list adapter
 * through updateView. The fourth button stands for the last hashtag, so index 3 is turned into
 * length minus one wherever a hashtag is looked up.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.entity.twitter.TwitterMessage;
import net.caldetra.mea.model.entity.twitter.TwitterResponse;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.view.adapter.TwitterFeedAdapter;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaLightTextView;

public class TwitterFragment extends MeaFragment {

    /**
     * Abstract only because interrupted() is left to the subclass; sendLoadTask supplies it. The
     * task reads and writes the fragment's fields directly.
     */
    private abstract class LoadTask extends BaseRequest<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The spinner is shown before the request and hidden again at the start of
            // onPostExecute, so it is hidden even on the early returns there.
            mSpinnerWrap.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Stays empty when nobody is logged in, giving "/twitter/<convention>"; otherwise the
            // path becomes "/twitter/<convention>/<identifier>".
            String identifier = "";
            final StringBuilder response = new StringBuilder();

            if (mSessionController.isLoggedIn()) {
                identifier = "/" + mSessionController.getLoginData().getIdentifier();
            }

            mRequestHelper.sendRequest("/twitter/" + mGlobalPreferences.getCurrentConventionString() + identifier,
                    response, null);

            // Jackson reads the body as a JSON array of TwitterResponse. Any exception, such as an
            // empty or malformed body, is dropped, and mTwitterResponse keeps its previous value,
            // which is null before the first successful load.
            try {
                final ObjectMapper mapper = new ObjectMapper();
                mTwitterResponse = mapper.readValue(response.toString(), TwitterResponse[].class);
            } catch (final Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            mSpinnerWrap.setVisibility(View.GONE);

            // With no parsed data or an empty array nothing is shown: the title stays mName and
            // the tag bar stays hidden, as onStart left it.
            if (mTwitterResponse != null) {
                if (mTwitterResponse.length == 0) {
                    return;
                }
            } else {
                return;
            }

            setTitle(mTwitterResponse[0].getHashtag());
            // Replaces the placeholder 3 set in onStart with the real count, which configureLayout
            // and the fourth tag button rely on.
            mHashtagCounter = mTwitterResponse.length;
            // Resets to the first hashtag so the selection matches the title and the adapter built
            // just below.
            mCurrentSelection = 0;

            // The message list is copied into an array of exactly its size for the adapter.
            final TwitterFeedAdapter twitterFeedAdapter = new TwitterFeedAdapter(mActivity,
                    mTwitterResponse[mCurrentSelection].getMessages().toArray(
                            new TwitterMessage[mTwitterResponse[mCurrentSelection].getMessages().size()]));

            // Both this method and updateView install adapters repeatedly; the count check adds
            // the footer only once, so repeated loads or tag switches don't stack footers.
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mTwitterFoot);
            }
            mListView.setAdapter(twitterFeedAdapter);

            // Set TwitterButtonText
            final MeaButton btnOpenTwitter = (MeaButton) mListView.findViewById(R.id.twiterHomepage);
            // The button is looked up through mListView once the footer has been attached; its
            // label comes from the L lookup key.
            btnOpenTwitter.setText(L.get("features//twitter//button//btn_open_twitter"));
            btnOpenTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    openTwitterWebView();
                }
            });

            // Runs after mHashtagCounter is set, because the switch in configureLayout depends on
            // it.
            configureLayout();
        }
    }

    /**
     * Static, so it is shared by every TwitterFragment instance: setName on any one of them
     * changes what getName and the title in onStart show for all.
     */
    private static String mName;
    private LoadTask mTwitterLoadTask;

    /**
     * Null until a load parses successfully; indexed by hashtag position from updateView,
     * openTwitterWebView and configureLayout.
     */
    private TwitterResponse[] mTwitterResponse;

    /**
     * Number of hashtags. It holds 3 until a load completes, picks the configureLayout case and
     * gives the index the fourth button uses, mHashtagCounter - 1.
     */
    private int mHashtagCounter;
    private View mLayout;
    private ListView mListView;
    private LinearLayout mSpinnerWrap;
    private MeaLightTextView mButtonTwitterTag1;
    private MeaLightTextView mButtonTwitterTag2;
    private MeaLightTextView mButtonTwitterTag3;
    private MeaLightTextView mButtonTwitterTag4;

    private LayoutInflater mLayoutInflater;
    private View mTwitterFoot;
    /**
     * Index of the pressed tag button, 0 to 3. A value of 3 means "last hashtag", not array index
     * 3; openTwitterWebView rewrites it.
     */
    private int mCurrentSelection;

    /*
     * Create View
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Kept so onStart can inflate the list footer later.
        mLayoutInflater = inflater;
        mLayout = inflater.inflate(R.layout.twitter, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    /*
     * Configure Layout
     */

    @Override
    public void onStart() {

        // Each start tracks the screen, rebinds the views and starts a new load, so returning to
        // the fragment refreshes the feed.
        mPiwikTracker.trackScreenView("twitter-wall", null, mActivity.getApplicationContext());
        enableMenuButton();
        setTitle(mName);
        mCurrentSelection = 0;

        mListView = (ListView) mLayout.findViewById(R.id.twitterFeeds);
        mSpinnerWrap = (LinearLayout) mLayout.findViewById(R.id.spinner);

        // Inflated with the list as parent only for layout parameters (attach is false);
        // onPostExecute or updateView attach it.
        mTwitterFoot = mLayoutInflater.inflate(R.layout.twitter_footer, mListView, false);

        sendLoadTask();

        // The tag bar stays hidden until configureLayout shows it for two to four hashtags.
        mLayout.findViewById(R.id.twitterSortLayout).setVisibility(View.GONE);
        mLayout.findViewById(R.id.twitterSortLayout).setBackgroundColor(
                mColors.getCorporateBackgroundColor());
        final LinearLayout twitterRadioGroup = (LinearLayout) mLayout.findViewById(R.id.twitterTagRadioGroup);
        twitterRadioGroup.getBackground().setColorFilter(
                mColors.getCorporateContrastColor(),
                PorterDuff.Mode.SRC_ATOP);

        // Placeholder used before the load finishes; onPostExecute overwrites it with the real
        // count.
        mHashtagCounter = 3;


        //ButtonTag1
        mButtonTwitterTag1 = (MeaLightTextView) mLayout.findViewById(R.id.twitterTag1);
        mButtonTwitterTag1.setEllipsize(TextUtils.TruncateAt.END);
        mButtonTwitterTag1.setSingleLine(true);
        // The first three buttons pass their own index to updateView, which needs mTwitterResponse
        // loaded and the index below its length. configureLayout hides the buttons whose index has
        // no hashtag, e.g. with two hashtags tags 2 and 3 are hidden.
        mButtonTwitterTag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mCurrentSelection = 0;
                radioButtonPress();
                updateView(0);
            }
        });

        //ButtonTag2
        mButtonTwitterTag2 = (MeaLightTextView) mLayout.findViewById(R.id.twitterTag2);
        mButtonTwitterTag2.setEllipsize(TextUtils.TruncateAt.END);
        mButtonTwitterTag2.setSingleLine(true);
        mButtonTwitterTag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mCurrentSelection = 1;
                radioButtonPress();
                updateView(1);
            }
        });

        //ButtonTag3
        mButtonTwitterTag3 = (MeaLightTextView) mLayout.findViewById(R.id.twitterTag3);
        mButtonTwitterTag3.setEllipsize(TextUtils.TruncateAt.END);
        mButtonTwitterTag3.setSingleLine(true);
        mButtonTwitterTag3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mCurrentSelection = 2;
                radioButtonPress();
                updateView(2);
            }
        });

        //ButtonTag4
        mButtonTwitterTag4 = (MeaLightTextView) mLayout.findViewById(R.id.twitterTag4);
        mButtonTwitterTag4.setEllipsize(TextUtils.TruncateAt.END);
        mButtonTwitterTag4.setSingleLine(true);
        mButtonTwitterTag4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mCurrentSelection = 3;
                radioButtonPress();
                // The fourth button always shows the last feed: with 2 hashtags this is
                // updateView(1), and with 4 hashtags updateView(3).
                updateView(mHashtagCounter - 1);
            }
        });
        // Applies the initial styling for selection 0 before any data arrives.
        radioButtonPress();

        super.onStart();
    }

    private void sendLoadTask() {
        // A new task object is built on every call. When BaseRequest calls interrupted(), a fresh
        // task is started and replaces mTwitterLoadTask, so onDestroyView always cancels the
        // newest one.
        mTwitterLoadTask = new LoadTask() {

            @Override
            protected void interrupted() {
                sendLoadTask();
            }
        };

        mTwitterLoadTask.execute();
    }

    @Override
    public void onDestroyView() {
        // Stops a running load when the view goes away; its onPostExecute would otherwise touch
        // mListView and mLayout, which belong to that view.
        if (mTwitterLoadTask != null && !mTwitterLoadTask.isCancelled()) {
            mTwitterLoadTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(final String name) {
        mName = name;
    }

// -------------------------- OTHER METHODS --------------------------

    /*
     * openTwitterWebView
     */
    private void openTwitterWebView() {
        // Turns the "last hashtag" selection into a real index and stores it back, e.g. 3 hashtags
        // turn selection 3 into 2. Only reachable from the footer button, which is wired after a
        // non-empty load.
        if (mCurrentSelection == 3) {
            mCurrentSelection = mTwitterResponse.length - 1;
        }

        // Any '#' is stripped and the URL-encoded '#' (%23) is put in front, so both "#tag" and
        // "tag" give "...search?q=%23tag".
        final String hash = mTwitterResponse[mCurrentSelection].getHashtag().replace("#", "");
        final String twitterHashtagUrl = "https://twitter.com/search?q=%23" + hash;

        // Replaces the main view and adds the transaction to the back stack, so Back returns to
        // this feed.
        final FragmentTransaction transaction = getFragmentManager()
                .beginTransaction()
                .replace(R.id.mainView,
                        new WebViewFragment(twitterHashtagUrl, true))
                .addToBackStack("WEB_VIEW");

        ViewController.getInstance().performFragmentTransaction(transaction);
    }

    /*
     * updateView
     */
    public void updateView(final int counter) {
        // The title, adapter and footer are handled the same way as in onPostExecute; counter must
        // be a valid index into a loaded mTwitterResponse.
        setTitle(mTwitterResponse[counter].getHashtag());
        final TwitterFeedAdapter twitterFeedAdapter = new TwitterFeedAdapter(mActivity,
                mTwitterResponse[counter].getMessages().toArray(
                        new TwitterMessage[mTwitterResponse[counter].getMessages()
                                .size()]));
        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mTwitterFoot);
        }
        mListView.setAdapter(twitterFeedAdapter);
    }

    /*
     * ConfigereLayout
     */
    private void configureLayout() {
        // The bar stays hidden for one hashtag. With two, tags 1 and 4 show the first and last;
        // with three, tags 1, 2 and 4 are used. Counts outside 1 to 4 match no case, so the bar
        // stays hidden as onStart left it.
        switch (mHashtagCounter) {
            case 1: {
                mLayout.findViewById(R.id.twitterSortLayout).setVisibility(View.GONE);
                mButtonTwitterTag1.setText(mTwitterResponse[0].getHashtag());

                break;
            }
            case 2: {
                mLayout.findViewById(R.id.twitterSortLayout).setVisibility(View.VISIBLE);
                mButtonTwitterTag2.setVisibility(View.GONE);
                mButtonTwitterTag3.setVisibility(View.GONE);
                mButtonTwitterTag1.setText(mTwitterResponse[0].getHashtag());
                mButtonTwitterTag4.setText(mTwitterResponse[1].getHashtag());

                break;
            }
            case 3: {
                mLayout.findViewById(R.id.twitterSortLayout).setVisibility(View.VISIBLE);
                mButtonTwitterTag3.setVisibility(View.GONE);
                mButtonTwitterTag1.setText(mTwitterResponse[0].getHashtag());
                mButtonTwitterTag2.setText(mTwitterResponse[1].getHashtag());
                mButtonTwitterTag4.setText(mTwitterResponse[2].getHashtag());

                break;

            }
            case 4: {
                mLayout.findViewById(R.id.twitterSortLayout).setVisibility(View.VISIBLE);
                mButtonTwitterTag1.setText(mTwitterResponse[0].getHashtag());
                mButtonTwitterTag2.setText(mTwitterResponse[1].getHashtag());
                mButtonTwitterTag3.setText(mTwitterResponse[2].getHashtag());
                mButtonTwitterTag4.setText(mTwitterResponse[3].getHashtag());
                break;
            }
        }
    }

    private void radioButtonPress() {
        // The selected button gets its text in the corporate background color on a
        // contrast-colored fill, and the others get the reverse. Tag 1 and tag 4 use rounded left
        // and right drawables tinted by a color filter, while tags 2 and 3 get plain background
        // colors. A selection outside 0 to 3 changes nothing.
        if (mCurrentSelection == 0) {

            mButtonTwitterTag1.setTextColor(mColors.getCorporateBackgroundColor());
            mButtonTwitterTag1.setBackgroundResource(R.drawable.radio_button_round_edges_left_checked);
            mButtonTwitterTag1.getBackground().setColorFilter(
                    mColors.getCorporateContrastColor(),
                    PorterDuff.Mode.SRC_ATOP);

            mButtonTwitterTag2.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag2.setBackgroundColor(mColors.getCorporateBackgroundColor());

            mButtonTwitterTag3.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag3.setBackgroundColor(mColors.getCorporateBackgroundColor());

            mButtonTwitterTag4.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag4.setBackgroundResource(R.drawable.radio_button_round_edges_right_unchecked);
            mButtonTwitterTag4.getBackground().setColorFilter(
                    mColors.getCorporateBackgroundColor(),
                    PorterDuff.Mode.SRC_ATOP);
        } else if (mCurrentSelection == 1) {

            mButtonTwitterTag1.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag1.setBackgroundResource(R.drawable.radio_button_round_edges_left_unchecked);
            mButtonTwitterTag1.getBackground().setColorFilter(
                    mColors.getCorporateBackgroundColor(),
                    PorterDuff.Mode.SRC_ATOP);

            mButtonTwitterTag2.setTextColor(mColors.getCorporateBackgroundColor());
            mButtonTwitterTag2.setBackgroundColor(mColors.getCorporateContrastColor());

            mButtonTwitterTag3.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag3.setBackgroundColor(mColors.getCorporateBackgroundColor());

            mButtonTwitterTag4.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag4.setBackgroundResource(R.drawable.radio_button_round_edges_right_unchecked);
            mButtonTwitterTag4.getBackground().setColorFilter(
                    mColors.getCorporateBackgroundColor(),
                    PorterDuff.Mode.SRC_ATOP);
        } else if (mCurrentSelection == 2) {

            mButtonTwitterTag1.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag1.setBackgroundResource(R.drawable.radio_button_round_edges_left_unchecked);
            mButtonTwitterTag1.getBackground().setColorFilter(
                    mColors.getCorporateBackgroundColor(),
                    PorterDuff.Mode.SRC_ATOP);

            mButtonTwitterTag2.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag2.setBackgroundColor(mColors.getCorporateBackgroundColor());

            mButtonTwitterTag3.setTextColor(mColors.getCorporateBackgroundColor());
            mButtonTwitterTag3.setBackgroundColor(mColors.getCorporateContrastColor());

            mButtonTwitterTag4.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag4.setBackgroundResource(R.drawable.radio_button_round_edges_right_checked);
            mButtonTwitterTag4.getBackground().setColorFilter(
                    mColors.getCorporateBackgroundColor(),
                    PorterDuff.Mode.SRC_ATOP);
        } else if (mCurrentSelection == 3) {

            mButtonTwitterTag1.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag1.setBackgroundResource(R.drawable.radio_button_round_edges_left_unchecked);
            mButtonTwitterTag1.getBackground().setColorFilter(
                    mColors.getCorporateBackgroundColor(),
                    PorterDuff.Mode.SRC_ATOP);

            mButtonTwitterTag2.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag2.setBackgroundColor(mColors.getCorporateBackgroundColor());

            mButtonTwitterTag3.setBackgroundColor(mColors.getCorporateBackgroundColor());
            mButtonTwitterTag3.setTextColor(mColors.getCorporateContrastColor());

            mButtonTwitterTag4.setTextColor(mColors.getCorporateBackgroundColor());
            mButtonTwitterTag4.setBackgroundResource(R.drawable.radio_button_round_edges_right_checked);
            mButtonTwitterTag4.getBackground().setColorFilter(
                    mColors.getCorporateContrastColor(),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }
}
