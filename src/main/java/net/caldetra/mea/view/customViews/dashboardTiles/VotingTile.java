/*
 * Builds a dashboard tile that lists open surveys from the local database and cycles through them.
 * generateVotingTile parses the dashboard item's JSON into the shared DashboardData instance and
 * reads the tile's colours, duration, button label and mode from it. It then runs a raw SQL query,
 * limited to the listed survey ids in "multiselect" mode and covering all surveys otherwise, and
 * keeps only rows inside their start/end time. With at least one entry it fills the headline,
 * subtitle, button and "n of m" counter, and a tap opens a SurveyFragment for the shown survey.
 * With more than one entry, rotate-out/rotate-in animations advance every `duration` ms and
 * horizontal swipes step forward or back; with none, a darkened placeholder is shown.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.database.customQueries.BaseQueries;
import net.caldetra.mea.database.customQueries.DashboardQueries;
import net.caldetra.mea.model.entity.survey.Question;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.QuestionDao;
import net.caldetra.mea.model.greenDao.Survey;
import net.caldetra.mea.model.greenDao.SurveyDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaCardView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.SurveyFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract RelativeLayout whose subclasses supply the layout through inflateLayout. The index,
 * swipe coordinates and stop flag below are plain fields because the anonymous touch, animation
 * and handler callbacks created in generateVotingTile read and write them after that method has
 * returned.
 */
public abstract class VotingTile extends RelativeLayout {

    /**
     * Tag passed to Log.d when a swipe direction is recognised in the touch listeners.
     */
    private static final String TAG = "VotingTile";
    private Context mContext;
    /**
     * Taken from Controller's current activity rather than from the constructor's Context; Glide,
     * AnimationUtils, resource dimension lookups and Utils.isTablet all use this activity.
     */
    private Activity mActivity;
    /**
     * Only written by setCounter and read by getCounter; nothing in this class uses it for
     * display.
     */
    private int mCounter;

    /**
     * X positions of the last ACTION_DOWN and ACTION_UP seen by the touch listener. An upX of 0
     * means no release has been recorded yet, so swipe detection waits for it; both are reset to 0
     * when a swipe's slide-in animation ends.
     */
    float downX = 0, upX = 0;
    /**
     * Index of the entry currently shown in multiselect mode; it wraps from the last index back to
     * 0 going forward and from 0 to the last index going backward.
     */
    int votingCounterMultiselect = 0;
    /**
     * Same role as votingCounterMultiselect, but for the list built in the all-surveys mode.
     */
    int votingCounterCurrent = 0;

    /**
     * Set by any ACTION_MOVE on the tile and checked by the delayed runnable scheduled when
     * rotateIn ends, so a drag prevents the next automatic rotate-out; it is cleared again when
     * the swipe path schedules its own rotate-out.
     */
    boolean stopAnimation = false;

    /**
     * Shared singleton: setData at the start of generateVotingTile replaces its JSON, so the
     * getters must be read straight after setData, before any other tile can overwrite it.
     */
    private DashboardData mDashboardData = DashboardData.getInstance();
    private ViewController mViewController = ViewController.getInstance();
    private DashboardQueries mDashboardQueries = DashboardQueries.getInstance();
    protected GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    private MeaColor mColors = MeaColor.getInstance();

    /**
     * Each of the four constructors stores the context, looks up the current activity and calls
     * inflateLayout. Because this happens inside the superclass constructor, a subclass's own
     * field initialisers have not yet run when its inflateLayout executes.
     */
    public VotingTile(Context context) {
        super(context);
        mContext = context;
        mActivity = Controller.getInstance().getCurrentActivity();
        inflateLayout();
    }

    /**
     * XML-inflation constructor; follows the same sequence of storing the context, resolving the
     * activity and inflating the layout.
     */
    public VotingTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mActivity = Controller.getInstance().getCurrentActivity();
        inflateLayout();
    }

    /**
     * Styled constructor; same steps as the others, with the style attribute passed through to
     * RelativeLayout.
     */
    public VotingTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mActivity = Controller.getInstance().getCurrentActivity();
        inflateLayout();
    }

    /**
     * Four-argument form; the matching RelativeLayout constructor exists only from API level 21,
     * so this one is only usable on those platform versions.
     */
    public VotingTile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mActivity = Controller.getInstance().getCurrentActivity();
        inflateLayout();
    }

    /**
     * Stores an external counter value that the class itself never reads back apart from
     * getCounter.
     */
    public void setCounter(int counter){
        mCounter = counter;
    }

    public int getCounter() {
        return mCounter;
    }

    /**
     * Must inflate a layout that contains votingTitle, votingCounter, contentContainerLayout,
     * votingTileIcon, votingTitleText, votingEventTitle, votingButtonLabel,
     * votingTilePlaceHolderLayout, noSurvey and votingTilePlaceHolderIcon. generateVotingTile
     * looks each of them up with findViewById and uses the result without a null check.
     */
    public abstract void inflateLayout();

    /**
     * Configures the whole tile from one DashboardItems row. It decides between the multiselect
     * and all-surveys paths, builds the entry list from a cursor, fills the views, and when there
     * are two or more entries starts the rotate-in/rotate-out loop and installs the swipe
     * listener. It can be called again on the same tile; views are reconfigured, but animations
     * and handlers from an earlier call are not stopped here.
     */
    public void generateVotingTile(DashboardItems currentItem) {
        // Captured once so every row's start and end bounds are compared against the same instant.
        final Date currentTime = new Date(System.currentTimeMillis());

        JSONObject data = null;
        try {
            // Invalid JSON throws JSONException, which jumps to the catch at the end and leaves
            // the views as they were before the call.
            data = new JSONObject(currentItem.getData());
            // setData has to come before every getter below, because they read from the JSON
            // stored here.
            mDashboardData.setData(data);

            final String title = mDashboardData.getTitle();
            final int titleColor = mDashboardData.getTextColor();
            final int titleBgColor = mDashboardData.getBackgroundColor();
            final int duration = mDashboardData.getDuration();
            final String buttonTitle = mDashboardData.getButtonTitle();
            final String mode = mDashboardData.getMode();

            // May be null; only the multiselect path checks for that, and a null array there leads
            // straight to the placeholder.
            final JSONArray votings = mDashboardData.getVotings();

            // Applies to the whole tile; the title and counter badges below are tinted with the
            // same colour.
            setBackgroundColor(titleBgColor);

            final MeaRegularTextView titleTextView = (MeaRegularTextView) findViewById(R.id.votingTitle);
            // An empty title, or the literal text "null", hides the title. It uses INVISIBLE
            // rather than GONE, so the title still takes up its space in the layout.
            if (!title.isEmpty() && !title.equals("null")) {
                titleTextView.setText(title);
                titleTextView.setTextColor(titleColor);
                // SRC_ATOP tints the badge's background drawable with the tile colour while
                // keeping that drawable's shape.
                titleTextView.getBackground().setColorFilter(titleBgColor, PorterDuff.Mode.SRC_ATOP);
                titleTextView.setVisibility(View.VISIBLE);
            } else {
                titleTextView.setVisibility(View.INVISIBLE);
            }

            final MeaRegularTextView counterTextView = (MeaRegularTextView) findViewById(R.id.votingCounter);
            // Cleared first and only filled later when there is more than one entry, so a single
            // survey shows no counter.
            counterTextView.setText("");
            counterTextView.setTextColor(titleColor);
            counterTextView.getBackground().setColorFilter(titleBgColor, PorterDuff.Mode.SRC_ATOP);
            counterTextView.setVisibility(View.VISIBLE);


            // Any mode value other than exactly "multiselect" falls through to the all-surveys
            // branch further down.
            if (mode.equals("multiselect")) {
                //multiselect mode
                final List<EventsHaveVotings> mEventsHaveVotingsListMultiselect = new ArrayList<>();
                mEventsHaveVotingsListMultiselect.clear();
                // Restarts the rotation at the first entry each time the tile is generated.
                votingCounterMultiselect = 0;

                DaoSession mDaoSession = DatabaseController.getDaoSession();

                // Without a votings array the query is skipped, the list stays empty and the
                // placeholder is shown.
                if (votings != null) {
                    // The IN list for the group filter is built by hand. Example: groups [3, 7]
                    // become "3,7". An empty list gets a single 0 added so the SQL never contains
                    // an empty "IN ()".
                    List<Long>groups = new BaseQueries().getUserGroupsLong();
                    StringBuilder sbGroups = new StringBuilder();
                    if(groups.size() == 0) groups.add(0L);
                    for(int i=0; i<groups.size();i++){
                        sbGroups.append(groups.get(i));
                        if(i < groups.size()-1) sbGroups.append(",");
                    }

                    List<Long> listVotings =  new ArrayList<>();
                    if (votings != null) {
                        // Each array element is converted through toString and parsed as a long. A
                        // non-numeric element throws NumberFormatException, which the
                        // JSONException catch at the end does not handle.
                        for (int i = 0; i < votings.length(); i++) {
                            listVotings.add(Long.parseLong(votings.get(i).toString()));
                        }
                    }

                    StringBuilder sbVotings = new StringBuilder();
                    // An empty votings array becomes "0" in the IN list, for the same reason as
                    // with the groups. Example: [12, 15] gives "12,15" and [] gives "0".
                    if(listVotings.size() == 0) listVotings.add(0L);
                    for(int i=0; i<listVotings.size();i++){
                        sbVotings.append(listVotings.get(i));
                        if(i < listVotings.size()-1) sbVotings.append(",");
                    }

                    // Joins surveys to their event links, the linked events, those events' blocks
                    // and the blocks' user groups. It keeps surveys whose id is listed, whose Send
                    // is 0 and whose convention matches, and accepts a row when the block has no
                    // group, the group is one of the user's, or the survey has no event link.
                    // GROUP BY survey id and link id collapses the per-block rows into one row per
                    // survey/link pair, ordered by survey id.
                    String query = " SELECT * FROM surveys LEFT OUTER JOIN events_have_votings ON surveys."+
                            SurveyDao.Properties.Id.columnName+" = events_have_votings."+ EventsHaveVotingsDao.Properties.SurveyId.columnName+
                            " LEFT OUTER JOIN events ON events_have_votings."+ EventsHaveVotingsDao.Properties.Event_id.columnName+" = events."+
                            EventDao.Properties.Id.columnName + " LEFT OUTER JOIN blocks ON events." + EventDao.Properties.Id.columnName + " = blocks." + BlockDao.Properties.Event_id.columnName +
                            " LEFT OUTER JOIN Block_have_UserGroup ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName +
                            " WHERE (surveys."+ SurveyDao.Properties.Id.columnName + " IN ("+sbVotings.toString()+
                            ") AND (surveys." + SurveyDao.Properties.Send.columnName + " = 0)" +
                            " AND (surveys."+ SurveyDao.Properties.Convention_id.columnName+" = "+mGlobalPreferences.getCurrentConventionString()+") AND ((Block_have_UserGroup."
                            + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN ("+ sbGroups.toString() +")) OR (events_have_votings."
                            + EventsHaveVotingsDao.Properties.Id.columnName + " IS NULL )))" +
                            " GROUP BY surveys."+ SurveyDao.Properties.Id.columnName+ ",events_have_votings."+ EventsHaveVotingsDao.Properties.Id.columnName+
                            " ORDER BY surveys."+ SurveyDao.Properties.Id.columnName+ " ASC";

                    // Columns are read by position from SELECT *, so the indexes used below depend
                    // on the surveys table's column order coming first.
                    Cursor cursor = mDaoSession.getDatabase().rawQuery(query, null);
                    if (cursor.moveToFirst()) {
                        mEventsHaveVotingsListMultiselect.clear();
                        do {
                            //check expiration date
                            String startTime = cursor.getString(2);
                            String endTime = cursor.getString(3);

                            // Both bounds are inclusive; a non-numeric value makes Long.parseLong
                            // throw NumberFormatException.
                            if(startTime == null || Long.parseLong(startTime) <= currentTime.getTime()) {
                                if(endTime == null || Long.parseLong(endTime) >= currentTime.getTime()) {

                                    //valid Survey, now check if there is a separate type with corresponding event
                                    EventsHaveVotings ehv = mDaoSession.getEventsHaveVotingsDao().loadDeep(cursor.getLong(7));
                                    if(ehv != null) {
                                        // Keeps a link whose event has at least one block, or a
                                        // link with no event at all; a link to an event without
                                        // blocks is skipped. The repeated null checks on ehv
                                        // inside this test do not change the result.
                                        if(ehv != null && ehv.getEvent() != null && ehv.getEvent().getBlockList() != null && !ehv.getEvent().getBlockList().isEmpty()
                                                || ehv != null && ehv.getEvent() == null){
                                            mEventsHaveVotingsListMultiselect.add(ehv);
                                        }
                                    } else {
                                        // Builds a detached entry for a survey with no event link.
                                        // The survey itself comes from column 0, the display name
                                        // from column 1, and event id -999 is the marker the
                                        // display code checks before falling back to a question
                                        // count.
                                        EventsHaveVotings eventsHaveVotings = new EventsHaveVotings();
                                        eventsHaveVotings.setSurvey(mDaoSession.getSurveyDao().loadDeep(cursor.getLong(0)));
                                        eventsHaveVotings.setEvent_voting_name((cursor.getString(1)));
                                        eventsHaveVotings.setSurveyId(cursor.getLong(0));
                                        eventsHaveVotings.setEvent_id(-999L);
                                        mEventsHaveVotingsListMultiselect.add(eventsHaveVotings);
                                    }
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    // The cursor is closed once the loop finishes; the entries built above keep
                    // their own loaded objects and do not read from the cursor afterwards.
                    cursor.close();
                }
                // The card that the rotate animations run on; every swipe and auto-rotate
                // animation below is started on this view.
                final MeaCardView linearLayout = (MeaCardView) findViewById(R.id.contentContainerLayout);
                // Below API level 21 the card gets margins through setPreLollipopElevation; any
                // exception is printed and layout continues without them.
                if(Build.VERSION.SDK_INT < 21){
                    try {
                        linearLayout.setPreLollipopElevation(R.dimen.FlipLayoutVerticalMarginPreLollipop, R.dimen.FlipLayoutHorizontalMarginPreLollipop, MeaCardView.eMarginSets.all);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // At least one entry fills the card; an empty list shows the placeholder in the
                // else branch instead.
                if (mEventsHaveVotingsListMultiselect.size() > 0) {

                    final ImageView icon = (ImageView) findViewById(R.id.votingTileIcon);
                    icon.setVisibility(View.VISIBLE);
                    // The icon takes the tile background colour as a colour filter, so it matches
                    // the title badge and the button text.
                    icon.setColorFilter(titleBgColor);
                    Glide.with(mActivity).load("null").placeholder(R.drawable.icon_voting).into(icon);


                    final MeaRegularTextView tileContentTextView = (MeaRegularTextView) findViewById(R.id.votingTitleText);
                    // The first entry's event_voting_name becomes the bold headline; null or empty
                    // hides the view with GONE, so the subtitle moves up.
                    final String titleText = mEventsHaveVotingsListMultiselect.get(0).getEvent_voting_name();
                    if (titleText != null && !titleText.isEmpty()) {
                        tileContentTextView.setTypeface(null, Typeface.BOLD);
                        tileContentTextView.setText(titleText);
                        tileContentTextView.setTextColor(mColors.getFontColor());
                        tileContentTextView.setVisibility(View.VISIBLE);
                    } else {
                        tileContentTextView.setVisibility(View.GONE);
                    }

                    final MeaRegularTextView tileContentTextViewText = (MeaRegularTextView) findViewById(R.id.votingEventTitle);
                    String text = "";
                    // A real linked event (id not -999, event and name present) shows the event
                    // name. Otherwise the subtitle counts the survey's questions, for example 1
                    // question gives "1 " plus the singular label and 4 questions give "4 " plus
                    // the plural label.
                    if(mEventsHaveVotingsListMultiselect.get(0).getEvent_id() != -999L && mEventsHaveVotingsListMultiselect.get(0).getEvent() != null
                            && mEventsHaveVotingsListMultiselect.get(0).getEvent().getName() != null) {
                        text = mEventsHaveVotingsListMultiselect.get(0).getEvent().getName();
                        }
                    else {
                        int count = countQuestion(mDaoSession, mEventsHaveVotingsListMultiselect.get(0).getSurvey());
                        text = getQuestionString(count);
                    }
                    if (text != null && !text.isEmpty()) {
                        tileContentTextViewText.setText(text);
                        tileContentTextViewText.setTextColor(mColors.getFontColor());
                        tileContentTextViewText.setVisibility(View.VISIBLE);
                        // Posted so it runs after layout, when the headline's getLineCount is
                        // known. A headline that wraps to exactly 2 lines limits the subtitle to 1
                        // line on phones and 2 on tablets, with an end ellipsis; in any other case
                        // the subtitle may take 2 lines.
                        tileContentTextViewText.post(new Runnable() {

                            @Override
                            public void run() {
                                int lineCount = tileContentTextView.getLineCount();
                                // Chained comparison: (lineCount == 2) == true is simply lineCount
                                // == 2.
                                if (lineCount == 2 == true) {
                                    if (Utils.isTablet(mActivity)) {
                                        tileContentTextViewText.setMaxLines(2);
                                        tileContentTextViewText.setEllipsize(TextUtils.TruncateAt.END);
                                    } else {
                                        tileContentTextViewText.setMaxLines(1);
                                        tileContentTextViewText.setEllipsize(TextUtils.TruncateAt.END);
                                    }
                                } else {
                                    tileContentTextViewText.setMaxLines(2);
                                }
                            }
                        });
                    } else {
                        tileContentTextViewText.setVisibility(View.GONE);
                    }

                    final MeaRegularTextView tileContentTextViewButton = (MeaRegularTextView) findViewById(R.id.votingButtonLabel);
                    String textButton = buttonTitle;
                    if (textButton != null && !textButton.isEmpty()) {
                        tileContentTextViewButton.setTypeface(null, Typeface.BOLD);
                        tileContentTextViewButton.setText(textButton);
                        // The button label uses the tile background colour as its text colour,
                        // unlike the headline and subtitle, which use the app font colour.
                        tileContentTextViewButton.setTextColor(titleBgColor);
                        tileContentTextViewButton.setVisibility(View.VISIBLE);
                        // Below API level 21 only the bottom margin is replaced with a dimension
                        // resource; the other three margins are kept. A cast or lookup failure is
                        // printed and ignored.
                        if(Build.VERSION.SDK_INT < 21){
                            try {
                                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) tileContentTextViewButton.getLayoutParams();
                                marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, (int) mActivity.getResources().getDimension(R.dimen.dashboard_voting_button_margin_bottom_pre_lollipop));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        tileContentTextViewButton.setVisibility(View.GONE);
                    }

                    if (mEventsHaveVotingsListMultiselect.size() > 1) {
                        // Shows the position out of the total through a localised separator.
                        // Example: with 3 entries it reads "1", the lbl_of text and "3".
                        counterTextView.setText(String.valueOf(1 + " "+ L.get("features//dashboard//label//lbl_of") +" " + mEventsHaveVotingsListMultiselect.size()));
                    } else {
                        counterTextView.setText("");
                    }

                    // Initial tap handler, fixed to entry 0; the animation callbacks later replace
                    // it with one that reads the current index.
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SurveyFragment surveyFragment = new SurveyFragment(mEventsHaveVotingsListMultiselect.get(0).getSurveyId());
                            mViewController.changeFragment(surveyFragment, true, false);
                        }
                    });
                    // Rotation and swiping are only set up for two or more entries; with a single
                    // one the tile stays static.
                    if (mEventsHaveVotingsListMultiselect.size() > 1) {
                        // Shared by both swipe directions so each swipe can cancel the auto-rotate
                        // that an earlier swipe scheduled before posting its own.
                        final Handler handlerAnimation = new Handler();
                        // Loaded once and reused for the automatic loop: rotateIn ends, waits
                        // `duration` ms, then starts rotateOut; rotateOut ends, advances the
                        // index, refreshes the texts and starts rotateIn again.
                        final Animation rotateIn = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_in);
                        final Animation rotateOut = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_out);

                        // Tracks the horizontal start and end of a gesture on the tile. A swipe of
                        // more than 80 pixels either way flips to the next or the previous entry
                        // with its own animation pair.
                        final OnTouchListener onTouchListener = new OnTouchListener() {

                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Asks the parent not to intercept the rest of this gesture, so a
                                // scrolling container does not take over the horizontal swipe.
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                switch (motionEvent.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        downX = motionEvent.getX();
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        upX = motionEvent.getX();
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        // Any finger movement halts the pending automatic
                                        // rotate-out that rotateIn's handler would otherwise
                                        // start.
                                        stopAnimation = true;
                                        break;
                                }

                                // Finger moved left by more than 80 pixels. Example: down at 300
                                // and up at 150 gives 150, which moves forward. upX != 0 makes the
                                // check wait until a release has been recorded.
                                if (downX - upX > 80 && upX != 0) {
                                    //rightToLeft
                                    Log.d(TAG, "rightToLeft");
                                    // A fresh animation pair is created for each swipe, so these
                                    // listeners are separate from the rotateIn/rotateOut loop and
                                    // do not trigger its callbacks.
                                    final Animation slideInFromRight = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_in);
                                    slideInFromRight.setRepeatMode(Animation.REVERSE);
                                    final Animation slideOutToLeft = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_out);
                                    slideOutToLeft.setRepeatMode(Animation.REVERSE);


                                    slideOutToLeft.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                            //updateCounter on animation start
                                            votingCounterMultiselect = updateCounter(mEventsHaveVotingsListMultiselect, votingCounterMultiselect);


                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {

                                            // Chains the incoming half of the flip as soon as the
                                            // outgoing half finishes.
                                            linearLayout.startAnimation(slideInFromRight);

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    slideInFromRight.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            // Refreshes subtitle, counter and headline for the new
                                            // index using the same event-name or question-count
                                            // rule as the first display.
                                            if(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_id() != -999L && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent() != null
                                                    && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName() != null) {
                                                tileContentTextViewText.setText(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName());
                                            }
                                            else {
                                                int count = countQuestion(mDaoSession, mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurvey());
                                                tileContentTextViewText.setText(getQuestionString(count));
                                            }
                                            counterTextView.setText(String.valueOf(votingCounterMultiselect + 1 +" "+ L.get("features//dashboard//label//lbl_of") + " " + mEventsHaveVotingsListMultiselect.size()));

                                            tileContentTextView.setText(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_voting_name());

                                            //call icon setLayoutParams
                                            tileContentTextView.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    icon.setLayoutParams(getMarginTop(tileContentTextView, tileContentTextViewText, icon));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // Rebinds the tap handler so it opens the survey now
                                            // shown rather than the one bound earlier.
                                            setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    SurveyFragment surveyFragment = new SurveyFragment(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurveyId());
                                                    mViewController.changeFragment(surveyFragment, true, false);
                                                }
                                            });
                                            // Clears the recorded positions so the finished swipe
                                            // cannot match again; the next swipe needs a new
                                            // release.
                                            upX = 0;
                                            downX = 0;
                                            // Cancels any auto-rotate queued by an earlier swipe,
                                            // then restarts the automatic loop after `duration` ms
                                            // and clears stopAnimation so rotateIn's own timer may
                                            // run again.
                                            handlerAnimation.removeCallbacksAndMessages(null);
                                            handlerAnimation.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    linearLayout.startAnimation(rotateOut);
                                                    stopAnimation = false;
                                                }
                                            }, duration);

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    linearLayout.startAnimation(slideOutToLeft);
                                    // Returning true consumes the event, so the tile's click
                                    // handling does not also run for this swipe.
                                    return true;
                                } else if (downX - upX < -80 && upX != 0) {
                                    //leftToRight

                                    Log.d(TAG, "leftToRight");
                                    final Animation slideInFromLeft = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_in);
                                    final Animation slideOutToRight = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_out);

                                    slideOutToRight.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                            // Steps backward with wrap-around. Example with 3
                                            // entries: 0 goes to 2, and 2 goes to 1.
                                            if(votingCounterMultiselect == 0) {
                                                votingCounterMultiselect = mEventsHaveVotingsListMultiselect.size() - 1;
                                            } else{
                                                votingCounterMultiselect--;
                                            }
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            linearLayout.startAnimation(slideInFromLeft);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    slideInFromLeft.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            // Same refresh as the forward swipe, applied to the
                                            // index just moved backward.
                                            if(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_id() != -999L && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent() != null
                                                    && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName() != null) {
                                                tileContentTextViewText.setText(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName());
                                            }
                                            else {
                                                int count = countQuestion(mDaoSession, mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurvey());
                                                tileContentTextViewText.setText(getQuestionString(count));
                                            }
                                            counterTextView.setText(String.valueOf(votingCounterMultiselect + 1 +" "+ L.get("features//dashboard//label//lbl_of") + " " + mEventsHaveVotingsListMultiselect.size()));

                                            tileContentTextView.setText(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_voting_name());

                                            //call icon setLayoutParams
                                            tileContentTextView.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    icon.setLayoutParams(getMarginTop(tileContentTextView, tileContentTextViewText, icon));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // Same rebinding and restart of the automatic loop as
                                            // at the end of a forward swipe.
                                            setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    SurveyFragment surveyFragment = new SurveyFragment(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurveyId());
                                                    mViewController.changeFragment(surveyFragment, true, false);
                                                }
                                            });
                                            upX = 0;
                                            downX = 0;
                                            handlerAnimation.removeCallbacksAndMessages(null);
                                            handlerAnimation.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    linearLayout.startAnimation(rotateOut);
                                                    stopAnimation = false;
                                                }
                                            }, duration);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    linearLayout.startAnimation(slideOutToRight);
                                    return true;
                                }
                                // Returning false for a tap or short movement lets the view's
                                // normal touch handling run, so the click listener still fires.
                                return false;
                            }

                        };

                        // Drives the automatic flip-in. Input is disabled while the card is
                        // turning and restored once it has settled.
                        rotateIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                                // Removing both listeners during the animation stops taps and
                                // swipes from acting on a half-turned card.
                                setOnClickListener(null);
                                setOnTouchListener(null);
                                //call icon setLayoutParams
                                tileContentTextView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Adjusts the icon's top margin after the texts set by
                                        // rotateOut's end have been laid out.
                                        icon.setLayoutParams(getMarginTop(tileContentTextView, tileContentTextViewText, icon));
                                    }
                                });
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // The tap handler reads the index when it is tapped, so it opens
                                // whichever survey is visible at that moment.
                                setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SurveyFragment surveyFragment = new SurveyFragment(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurveyId());
                                        mViewController.changeFragment(surveyFragment, true, false);
                                    }
                                });
                                setOnTouchListener(onTouchListener);
                                // A new Handler is used here rather than handlerAnimation, so a
                                // swipe's removeCallbacksAndMessages does not cancel this
                                // runnable; the stopAnimation flag set by a drag is what stops it.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {

                                    public void run() {
                                        if (!stopAnimation) linearLayout.startAnimation(rotateOut);
                                    }
                                }, duration);
                            }

                            @Override
                            public void onAnimationRepeat(Animation p1) {
                            }
                        });

                        // Drives the automatic flip-out; input is disabled for its duration for
                        // the same reason as in rotateIn.
                        rotateOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                setOnClickListener(null);
                                setOnTouchListener(null);

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // Advances with wrap-around, then updates every text before
                                // rotateIn starts. Example with 2 entries: index 0 moves to 1 and
                                // the counter shows "2" out of "2".
                                votingCounterMultiselect = updateCounter(mEventsHaveVotingsListMultiselect, votingCounterMultiselect);
                                if(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_id() != -999L && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent() != null
                                        && mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName() != null) {
                                    tileContentTextViewText.setText(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent().getName());
                                }
                                else {
                                    int count = countQuestion(mDaoSession, mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getSurvey());
                                    tileContentTextViewText.setText(getQuestionString(count));
                                }
                                counterTextView.setText(String.valueOf(votingCounterMultiselect + 1 +" "+ L.get("features//dashboard//label//lbl_of") + " " + mEventsHaveVotingsListMultiselect.size()));

                                tileContentTextView.setText(mEventsHaveVotingsListMultiselect.get(votingCounterMultiselect).getEvent_voting_name());


                                linearLayout.startAnimation(rotateIn);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        // Starts the first automatic cycle. The touch listener set next is removed
                        // again by rotateIn's start and restored when it ends.
                        linearLayout.startAnimation(rotateIn);
                        setOnTouchListener(onTouchListener);
                    }

                } else {

                    // The placeholder replaces the card entirely; the card is GONE, so it takes no
                    // space.
                    findViewById(R.id.votingTilePlaceHolderLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.contentContainerLayout).setVisibility(View.GONE);

                    MeaRegularTextView tileContentTextViewText = (MeaRegularTextView) findViewById(R.id.noSurvey);
                    // Localised "no voting" text. A missing or empty translation hides the label
                    // instead of showing an empty line.
                    String text = L.get("features//dashboard//label//lbl_no_voting_available");
                    if (text != null && !text.isEmpty()) {
                        tileContentTextViewText.setText(text);
                        tileContentTextViewText.setTextColor(titleColor);
                        tileContentTextViewText.setVisibility(View.VISIBLE);
                        tileContentTextViewText.setGravity(Gravity.CENTER);
                        tileContentTextViewText.setTypeface(null, Typeface.ITALIC);
                    } else {
                        tileContentTextViewText.setVisibility(View.GONE);
                    }


                    // Darkens the placeholder background by scaling the HSV brightness by 0.8
                    // while keeping hue and saturation. Example: brightness 1.0 becomes 0.8, and
                    // 0.5 becomes 0.4.
                    float[] hsv = new float[3];     // array to store HSV values
                    Color.colorToHSV(titleBgColor, hsv);     // convert color to hue-saturation-value
                    hsv[2] *= 0.8f; // darken color
                    int bgc = Color.HSVToColor(hsv);

                    // Only the placeholder's background drawable is tinted with the darker colour;
                    // its icon below still uses the original tile colour.
                    findViewById(R.id.votingTilePlaceHolderLayout).getBackground().setColorFilter(bgc, PorterDuff.Mode.SRC_ATOP);


                    final ImageView icon = (ImageView) findViewById(R.id.votingTilePlaceHolderIcon);
                    icon.setVisibility(View.VISIBLE);
                    icon.setColorFilter(titleBgColor);
                    // Placeholder icon uses a chart drawable instead of the voting icon used on
                    // the card.
                    Glide.with(mActivity).load("null").placeholder(R.drawable.barchart).into(icon);

                }

        } else {
            //atCurrent mode

            final List<EventsHaveVotings> mEventsHaveVotingsListCurrent = new ArrayList<>();
            mEventsHaveVotingsListCurrent.clear();
            // Restarts the all-surveys rotation at the first entry on every generation of the
            // tile.
            votingCounterCurrent = 0;

            DaoSession daoSession = DatabaseController.getDaoSession();


            // Same group IN list construction as in the multiselect branch; an empty group list
            // becomes a single 0.
            List<Long>groups = new BaseQueries().getUserGroupsLong();
            StringBuilder sbGroups = new StringBuilder();
            if(groups.size() == 0) groups.add(0L);
            for(int i=0; i<groups.size();i++){
                sbGroups.append(groups.get(i));
                if(i < groups.size()-1) sbGroups.append(",");
            }

            // Same joins and filters as the multiselect query, minus the survey-id list, so it
            // covers every unsent survey of the current convention that the user's groups allow.
            // DISTINCT is added, and the GROUP BY still yields one row per survey/link pair.
            String query = " SELECT DISTINCT * FROM surveys LEFT OUTER JOIN events_have_votings ON surveys."+
                    SurveyDao.Properties.Id.columnName+" = events_have_votings."+ EventsHaveVotingsDao.Properties.SurveyId.columnName+
                    " LEFT OUTER JOIN events ON events_have_votings."+ EventsHaveVotingsDao.Properties.Event_id.columnName+" = events."+
                    EventDao.Properties.Id.columnName + " LEFT OUTER JOIN blocks ON events." + EventDao.Properties.Id.columnName + " = blocks." + BlockDao.Properties.Event_id.columnName +
                    " LEFT OUTER JOIN Block_have_UserGroup ON blocks." + BlockDao.Properties.Id.columnName + " = Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName +
                    " WHERE (surveys." + SurveyDao.Properties.Send.columnName + " = 0 AND (surveys."+ SurveyDao.Properties.Convention_id.columnName+
                    " = "+mGlobalPreferences.getCurrentConventionString()+") AND ((Block_have_UserGroup."
                    + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL OR Block_have_UserGroup."+ BlockHaveUserGroupDao.Properties.UserGroup_id.columnName +" IN (" + sbGroups.toString()+
                    ")) OR (events_have_votings."+ EventsHaveVotingsDao.Properties.Id.columnName+" IS NULL )))" +
                    " GROUP BY surveys."+ SurveyDao.Properties.Id.columnName+ ",events_have_votings."+ EventsHaveVotingsDao.Properties.Id.columnName+
                    " ORDER BY surveys."+ SurveyDao.Properties.Id.columnName+ " ASC";

            // Columns are again read by position: 0 as survey id, 1 as name, 2 and 3 as time
            // bounds, 7 as link id.
            Cursor cursor = daoSession.getDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                mEventsHaveVotingsListCurrent.clear();
                do {
                    //check expiration date
                    String startTime = cursor.getString(2);
                    String endTime = cursor.getString(3);

                    // Same inclusive start/end check against the single captured time as in the
                    // multiselect branch.
                    if (startTime == null || Long.parseLong(startTime) <= currentTime.getTime()) {
                        if (endTime == null || Long.parseLong(endTime) >= currentTime.getTime()) {

                            //valid Survey, now check if there is a separate type with corresponding event
                            EventsHaveVotings ehv = daoSession.getEventsHaveVotingsDao().loadDeep(cursor.getLong(7));
                            if (ehv != null) {
                                // Same rule as in the multiselect branch: an event with at least
                                // one block, or a link without an event.
                                if (ehv != null && ehv.getEvent() != null && ehv.getEvent().getBlockList() != null && !ehv.getEvent().getBlockList().isEmpty()
                                        || ehv != null && ehv.getEvent() == null) {
                                    mEventsHaveVotingsListCurrent.add(ehv);
                                }
                            } else {
                                // Entry for a survey with no event link; the -999 event id makes
                                // later display fall back to the question count.
                                EventsHaveVotings eventsHaveVotings = new EventsHaveVotings();
                                eventsHaveVotings.setSurvey(daoSession.getSurveyDao().loadDeep(cursor.getLong(0)));
                                eventsHaveVotings.setEvent_voting_name((cursor.getString(1)));
                                eventsHaveVotings.setSurveyId(cursor.getLong(0));
                                eventsHaveVotings.setEvent_id(-999L);
                                mEventsHaveVotingsListCurrent.add(eventsHaveVotings);
                            }
                        }
                    }

                } while (cursor.moveToNext());
            }

            // Closed after the loop; the entries hold their own loaded objects from here on.
            cursor.close();

            // Card used by every animation in this branch.
            final MeaCardView linearLayout = (MeaCardView) findViewById(R.id.contentContainerLayout);
            // Pre-API-21 margins applied exactly as in the multiselect branch.
            if(Build.VERSION.SDK_INT < 21){
                try {
                    linearLayout.setPreLollipopElevation(R.dimen.FlipLayoutVerticalMarginPreLollipop, R.dimen.FlipLayoutHorizontalMarginPreLollipop, MeaCardView.eMarginSets.all);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Entries available: fill the card; otherwise fall through to the placeholder.
            if (mEventsHaveVotingsListCurrent.size() > 0) { //surveys available

                final ImageView icon = (ImageView) findViewById(R.id.votingTileIcon);
                icon.setVisibility(View.VISIBLE);
                icon.setColorFilter(titleBgColor);
                Glide.with(mActivity).load("null").placeholder(R.drawable.icon_voting).into(icon);

                final MeaRegularTextView tileContentTextView = (MeaRegularTextView) findViewById(R.id.votingTitleText);
                // The first entry's name becomes the headline; a null or empty name hides it with
                // GONE.
                final String titleText = mEventsHaveVotingsListCurrent.get(0).getEvent_voting_name();
                if (titleText != null && !titleText.isEmpty()) {
                    tileContentTextView.setTypeface(null, Typeface.BOLD);
                    tileContentTextView.setText(titleText);
                    tileContentTextView.setTextColor(mColors.getFontColor());
                    tileContentTextView.setVisibility(View.VISIBLE);
                } else {
                    tileContentTextView.setVisibility(View.GONE);
                }


                final MeaRegularTextView tileContentTextViewText = (MeaRegularTextView) findViewById(R.id.votingEventTitle);
                String text = "";
                // Real event with a name shows that name; otherwise the subtitle shows the
                // survey's question count.
                if(mEventsHaveVotingsListCurrent.get(0).getEvent_id() != -999L && mEventsHaveVotingsListCurrent.get(0).getEvent() != null
                        && mEventsHaveVotingsListCurrent.get(0).getEvent().getName() != null) {
                    text = mEventsHaveVotingsListCurrent.get(0).getEvent().getName();
                }
                else {
                    int count = countQuestion(daoSession, mEventsHaveVotingsListCurrent.get(0).getSurvey());
                    text = getQuestionString(count);
                }

                if (text != null  && !text.isEmpty()) {
                    tileContentTextViewText.setText(text);
                    tileContentTextViewText.setTextColor(mColors.getFontColor());
                    // Posted so the headline's line count is known; limits the subtitle the same
                    // way as in multiselect mode, 1 line on phones and 2 on tablets when the
                    // headline wraps to 2 lines.
                    tileContentTextViewText.post(new Runnable() {

                        @Override
                        public void run() {
                            int lineCount = tileContentTextView.getLineCount();
                            if (lineCount == 2 == true) {
                                if (Utils.isTablet(mActivity)) {
                                    tileContentTextViewText.setMaxLines(2);
                                    tileContentTextViewText.setEllipsize(TextUtils.TruncateAt.END);
                                } else {
                                    tileContentTextViewText.setMaxLines(1);
                                    tileContentTextViewText.setEllipsize(TextUtils.TruncateAt.END);
                                }
                            } else {
                                tileContentTextViewText.setMaxLines(2);
                            }
                        }
                    });
                    tileContentTextViewText.setVisibility(View.VISIBLE);


                } else {
                    tileContentTextViewText.setVisibility(View.GONE);
                }

                //call icon setLayoutParams
                tileContentTextView.post(new Runnable() {

                    @Override
                    public void run() {
                        icon.setLayoutParams(getMarginTop(tileContentTextView, tileContentTextViewText, icon));
                    }
                });

                final MeaRegularTextView tileContentTextViewButton = (MeaRegularTextView) findViewById(R.id.votingButtonLabel);
                String textButton = buttonTitle;
                // Button text uses the tile colour; below API level 21 only its bottom margin is
                // replaced.
                if (textButton != null && !textButton.isEmpty()) {
                    tileContentTextViewButton.setTypeface(null, Typeface.BOLD);
                    tileContentTextViewButton.setText(textButton);
                    tileContentTextViewButton.setTextColor(titleBgColor);
                    tileContentTextViewButton.setVisibility(View.VISIBLE);
                    if(Build.VERSION.SDK_INT < 21){
                        try {
                            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) tileContentTextViewButton.getLayoutParams();
                            marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginParams.rightMargin, (int) mActivity.getResources().getDimension(R.dimen.dashboard_voting_button_margin_bottom_pre_lollipop));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    tileContentTextViewButton.setVisibility(View.GONE);
                }

                // The counter appears only with two or more entries, for example "1", the lbl_of
                // text and "4".
                if (mEventsHaveVotingsListCurrent.size() > 1) {
                    counterTextView.setText(String.valueOf(1 + " "+ L.get("features//dashboard//label//lbl_of") + " " + mEventsHaveVotingsListCurrent.size()));
                } else {
                    counterTextView.setText("");
                }

                // Initial tap opens entry 0; the animation callbacks later rebind it to the
                // current index.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SurveyFragment surveyFragment = new SurveyFragment(mEventsHaveVotingsListCurrent.get(0).getSurveyId());
                        mViewController.changeFragment(surveyFragment, true, false);
                    }
                });
                //------- Logic to change text in card view
                if (mEventsHaveVotingsListCurrent.size() > 1) {
                    // Shared by both swipe directions so a new swipe cancels the auto-rotate that
                    // an earlier swipe posted.
                    final Handler handlerAnimation = new Handler();
                    // Reused rotate pair for the automatic loop, chained through the listeners
                    // below exactly as in multiselect mode.
                    final Animation rotateIn = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_in);
                    final Animation rotateOut = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_out);

                    // Same gesture logic as in multiselect mode, driving votingCounterCurrent and
                    // the all-surveys list.
                    final OnTouchListener onTouchListener = new OnTouchListener() {

                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // Keeps the parent from taking over the horizontal gesture.
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    downX = motionEvent.getX();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    upX = motionEvent.getX();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // Any movement stops the next automatic rotate-out that
                                    // rotateIn's timer would start.
                                    stopAnimation = true;
                                    break;
                            }

                            // Leftward swipe over 80 pixels once a release has been recorded, for
                            // example 400 to 200, advances to the next entry.
                            if (downX - upX > 80 && upX != 0) {
                                //rightToLeft
                                Log.d(TAG, "rightToLeft");
                                final Animation slideInFromRight = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_in);
                                slideInFromRight.setRepeatMode(Animation.REVERSE);
                                final Animation slideOutToLeft = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_out);
                                slideOutToLeft.setRepeatMode(Animation.REVERSE);


                                slideOutToLeft.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                        //updateCounter on animation start
                                        votingCounterCurrent = updateCounter(mEventsHaveVotingsListCurrent, votingCounterCurrent);


                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        linearLayout.startAnimation(slideInFromRight);

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                slideInFromRight.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        // Refreshes subtitle, counter and headline for the new
                                        // index.
                                        if(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent_id() != -999L && mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent() != null
                                                && mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent().getName() != null) {
                                            tileContentTextViewText.setText(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent().getName());
                                        }
                                        else {
                                            int count = countQuestion(daoSession, mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getSurvey());
                                            tileContentTextViewText.setText(getQuestionString(count));
                                        }
                                        counterTextView.setText(String.valueOf(votingCounterCurrent + 1 +" "+ L.get("features//dashboard//label//lbl_of") + " " + mEventsHaveVotingsListCurrent.size()));

                                        tileContentTextView.setText(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent_voting_name());

                                        //call icon setLayoutParams
                                        tileContentTextView.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                icon.setLayoutParams(getMarginTop(tileContentTextView, tileContentTextViewText, icon));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Rebinds the tap to the current entry, clears the
                                        // recorded positions and restarts the automatic loop after
                                        // `duration` ms.
                                        setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                SurveyFragment surveyFragment = new SurveyFragment(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getSurveyId());
                                                mViewController.changeFragment(surveyFragment, true, false);
                                            }
                                        });
                                        upX = 0;
                                        downX = 0;
                                        handlerAnimation.removeCallbacksAndMessages(null);
                                        handlerAnimation.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                linearLayout.startAnimation(rotateOut);
                                                stopAnimation = false;
                                            }
                                        }, duration);

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                linearLayout.startAnimation(slideOutToLeft);
                                return true;
                            } else if (downX - upX < -80 && upX != 0) {
                                //leftToRight

                                Log.d(TAG, "leftToRight");
                                final Animation slideInFromLeft = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_in);
                                final Animation slideOutToRight = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_out);

                                slideOutToRight.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                        // Backward wrap: from index 0 to the last index, otherwise
                                        // one step back.
                                        if(votingCounterCurrent == 0) {
                                            votingCounterCurrent = mEventsHaveVotingsListCurrent.size() - 1;
                                        } else{
                                            votingCounterCurrent--;
                                        }
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        linearLayout.startAnimation(slideInFromLeft);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                slideInFromLeft.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        // Refreshes the texts for the index just moved backward.
                                        if(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent_id() != -999L && mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent() != null
                                                && mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent().getName() != null) {
                                            tileContentTextViewText.setText(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent().getName());
                                        }
                                        else {
                                            int count = countQuestion(daoSession, mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getSurvey());
                                            tileContentTextViewText.setText(getQuestionString(count));
                                        }
                                        counterTextView.setText(String.valueOf(votingCounterCurrent + 1 +" "+ L.get("features//dashboard//label//lbl_of") + " " + mEventsHaveVotingsListCurrent.size()));

                                        tileContentTextView.setText(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent_voting_name());

                                        //call icon setLayoutParams
                                        tileContentTextView.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                icon.setLayoutParams(getMarginTop(tileContentTextView, tileContentTextViewText, icon));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Same rebinding, reset and loop restart as at the end of
                                        // a forward swipe.
                                        setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                SurveyFragment surveyFragment = new SurveyFragment(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getSurveyId());
                                                mViewController.changeFragment(surveyFragment, true, false);
                                            }
                                        });
                                        upX = 0;
                                        downX = 0;
                                        handlerAnimation.removeCallbacksAndMessages(null);
                                        handlerAnimation.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                linearLayout.startAnimation(rotateOut);
                                                stopAnimation = false;
                                            }
                                        }, duration);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                linearLayout.startAnimation(slideOutToRight);
                                return true;
                            }
                            // Not a swipe: returning false lets the normal click handling run.
                            return false;
                        }

                    };

                    // Automatic flip-in for the all-surveys list; input is removed during the turn
                    // and restored at its end.
                    rotateIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                            setOnClickListener(null);
                            setOnTouchListener(null);
                            //call icon setLayoutParams
                            tileContentTextView.post(new Runnable() {

                                @Override
                                public void run() {
                                    icon.setLayoutParams(getMarginTop(tileContentTextView, tileContentTextViewText, icon));
                                }
                            });
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // The tap handler reads votingCounterCurrent when it is tapped, so it
                            // always opens the visible survey.
                            setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SurveyFragment surveyFragment = new SurveyFragment(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getSurveyId());
                                    mViewController.changeFragment(surveyFragment, true, false);
                                }
                            });
                            setOnTouchListener(onTouchListener);
                            // A separate Handler, so swipe cancellations on handlerAnimation leave
                            // this timer alone; stopAnimation decides whether it still flips the
                            // card.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {

                                public void run() {
                                    if (!stopAnimation) linearLayout.startAnimation(rotateOut);
                                }
                            }, duration);
                        }

                        @Override
                        public void onAnimationRepeat(Animation p1) {
                        }
                    });

                    // Automatic flip-out; disables input, then advances and refreshes before the
                    // flip-in.
                    rotateOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            setOnClickListener(null);
                            setOnTouchListener(null);

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Example with 3 entries: index 2 wraps to 0 and the counter shows "1"
                            // out of "3".
                            votingCounterCurrent = updateCounter(mEventsHaveVotingsListCurrent, votingCounterCurrent);
                            if(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent_id() != -999L && mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent() != null
                                    && mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent().getName() != null) {
                                tileContentTextViewText.setText(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent().getName());
                            }
                            else {
                                int count = countQuestion(daoSession, mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getSurvey());
                                tileContentTextViewText.setText(getQuestionString(count));
                            }
                            counterTextView.setText(String.valueOf(votingCounterCurrent + 1 + " "+ L.get("features//dashboard//label//lbl_of") + " " + mEventsHaveVotingsListCurrent.size()));

                            tileContentTextView.setText(mEventsHaveVotingsListCurrent.get(votingCounterCurrent).getEvent_voting_name());


                            // Restarts the flip-in, which keeps the automatic cycle running until
                            // a drag sets stopAnimation.
                            linearLayout.startAnimation(rotateIn);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    linearLayout.startAnimation(rotateIn);
                    setOnTouchListener(onTouchListener);
                }
            } else { //no survey available

                // No matching survey: the placeholder is shown and the card removed from the
                // layout.
                findViewById(R.id.votingTilePlaceHolderLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.contentContainerLayout).setVisibility(View.GONE);
                MeaRegularTextView tileContentTextViewText = (MeaRegularTextView) findViewById(R.id.noSurvey);
                String text = L.get("features//dashboard//label//lbl_no_voting_available");
                if (text != null && !text.isEmpty()) {
                    tileContentTextViewText.setText(text);
                    tileContentTextViewText.setTextColor(titleColor);
                    tileContentTextViewText.setVisibility(View.VISIBLE);
                    tileContentTextViewText.setGravity(Gravity.CENTER);
                    tileContentTextViewText.setTypeface(null, Typeface.ITALIC);
                } else {
                    tileContentTextViewText.setVisibility(View.GONE);
                }


                // Same 0.8 brightness scaling as in multiselect mode, so an empty tile looks
                // slightly darker than its title badge.
                float[] hsv = new float[3];     // array to store HSV values
                Color.colorToHSV(titleBgColor, hsv);     // convert color to hue-saturation-value
                hsv[2] *= 0.8f; // darken color
                int bgc = Color.HSVToColor(hsv);

                findViewById(R.id.votingTilePlaceHolderLayout).getBackground().setColorFilter(bgc, PorterDuff.Mode.SRC_ATOP);


                // Placeholder chart icon tinted with the undarkened tile colour.
                final ImageView icon = (ImageView) findViewById(R.id.votingTilePlaceHolderIcon);
                icon.setVisibility(View.VISIBLE);
                icon.setColorFilter(titleBgColor);
                Glide.with(mActivity).load("null").placeholder(R.drawable.barchart).into(icon);
            }
        }
        } catch (JSONException e) {
            // Only JSON parsing errors land here; the tile keeps whatever state the views had
            // before the call.
            e.printStackTrace();
        }

    }

    /**
     * Returns the next index with wrap-around. Example with 3 entries: 0 gives 1, 1 gives 2 and 2
     * gives 0. An index at or beyond the last position, or an empty list (size - 1 = -1), also
     * yields 0.
     */
    private int updateCounter(List<EventsHaveVotings> list, int counter) {

        int result = 0;

        if (counter < list.size() - 1) {
            result = counter + 1;
        }

        return result;
    }

    /**
     * Counts the questions stored for one survey in the current convention. Each row is wrapped in
     * the survey Question model before counting, so the result equals the number of rows the query
     * returns. The survey argument must not be null, because its id is read without a check.
     */
    private int countQuestion(DaoSession mDaoSession, Survey mSurvey) {
        List<Question> mQuestions = new ArrayList<>();

        // Filters on both the survey id and the current convention string, so questions stored for
        // another convention are not counted.
        List<net.caldetra.mea.model.greenDao.Question> questionList = mDaoSession.getQuestionDao().queryBuilder().where(
                QuestionDao.Properties.SurveyId.eq(mSurvey.getId()),
                QuestionDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())).list();

        for (net.caldetra.mea.model.greenDao.Question currentQuest: questionList){
            Question quest = new Question(currentQuest);
            mQuestions.add(quest);
        }
        return mQuestions.size();
    }

    /**
     * Formats a count with the singular label only for exactly 1. Example: 0 and 5 use
     * lbl_questions, while 1 uses lbl_question.
     */
    private String getQuestionString(int count){
        String name;
        if (count > 1 || count == 0) {
            name = count + " " + L.get("features//dashboard//label//lbl_questions");
        } else{
            name = count + " " + L.get("features//dashboard//label//lbl_question");
        }
        return name;
    }

    /**
     * Adjusts the icon's existing layout params in place and returns that same object, so callers
     * pass it to setLayoutParams to trigger a new layout. It must run after the two TextViews are
     * laid out, because getLineCount returns 0 before then.
     */
    private ViewGroup.MarginLayoutParams getMarginTop(TextView votingName, TextView eventName, ImageView icon){
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
        int lineCount = votingName.getLineCount();
        int lineConter2 = eventName.getLineCount();
        // Fewer than 3 lines in total uses the two-line top margin. Example: 1 + 1 = 2 lines picks
        // that margin, while 2 + 1 = 3 picks the default one.
        if(lineCount + lineConter2 < 3) {
            marginParams.setMargins(marginParams.leftMargin, (int) mActivity.getResources().getDimension(R.dimen.dashboard_voting_icon_margin_top_2_lines), marginParams.rightMargin, marginParams.bottomMargin);
        }
        else {
            marginParams.setMargins(marginParams.leftMargin, (int) mActivity.getResources().getDimension(R.dimen.dashboard_voting_icon_margin_top), marginParams.rightMargin, marginParams.bottomMargin);
            // Only with a two-line headline is the subtitle also limited here, to 1 line on phones
            // or 2 on tablets with an end ellipsis.
            if (lineCount == 2 == true) {
                if (Utils.isTablet(mActivity)) {
                    eventName.setMaxLines(2);
                    eventName.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    eventName.setMaxLines(1);
                    eventName.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        }
        // The same params object that the icon already holds, now with the chosen top margin.
        return marginParams;
    }
}
