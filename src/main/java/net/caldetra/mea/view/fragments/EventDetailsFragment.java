/*
 * Shows one scheduled event, meaning an Event paired with the Block that places it on a Day, from
 * the local greenDAO session: a time and room line, the name and description, speakers, note,
 * question and document buttons, a planner toggle, wall buttons, voting buttons, subsession rows
 * and a rating bar. The entities come from the two-id constructor, from the saved-state bundle in
 * onActivityCreated, or from a deep link in initDeepLinkParams. onCreateView only inflates the
 * layout. onStart finds the views and runs the prepare methods that fill each section. Network
 * results come back through onNetworkTaskFinished, which marks the rating, updates wall counters,
 * or rebuilds most sections after offline data is reloaded.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.DocumentQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.dataStructures.WOIPostData;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroup;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.EventsHaveWalls;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.SurveyRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.EventStartTimeComparator;
import net.caldetra.mea.util.comparators.WOIPositionComparator;
import net.caldetra.mea.util.feeds.WOIPostFeed;
import net.caldetra.mea.view.customViews.Button;
import net.caldetra.mea.view.customViews.MeaDivider;
import net.caldetra.mea.view.customViews.MeaLinearLayout;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

/**
 * The fragment registers itself as a network listener in onStart and removes itself in
 * onDestroyView, so onNetworkTaskFinished only reaches it while its view exists.
 */
public class EventDetailsFragment extends MeaFragment implements NetworkControllerListener {

    private LinearLayout mSpeakersLayout;
    private TextView mBlockNameTv, mBlockDescriptionTv, mBlockTimeTv;
    private MeaConnectionManager mConnection;
    private Button mMakeNoteButton, mQuestionButton, mShowDocumentsButton, mVotingButton;
    private MeaRegularTextView mEventOptionsPlaceholder;
    private TextView mRatedEventText;
    private RelativeLayout mRatingBarLayout;
    private RatingBar mRatingBar;
    /**
     * Static, so the name is shared by every instance: setName on one fragment changes what
     * getName returns for all of them.
     */
    private static String mName;
    private Day mDay;
    private Block mBlock;
    /**
     * Note, question and document visibility flags, written by the matching prepare methods;
     * prepareQuestionButton and prepareDocumentButton read mVisibilityNote to decide whether the
     * shared options label may be hidden.
     */
    private boolean mVisibilityDocuments,
                    mVisibilityNote,
                    mVisibilityQuestions;

    /**
     * Kept from onCreateView so prepareSubsessionButton can inflate row and divider layouts later,
     * in onStart.
     */
    private LayoutInflater mLayoutInflater;

    private static final String TAG = "EventDetailsFragment";

    /**
     * Event id stored apart from mEvent because the speaker and voting queries filter by it
     * directly.
     */
    private long mEventID;
    private Event mEvent;
    private View mEventDetailsLayout;
    private View mButtonsTopDivider;

    /**
     * Voting links for this event; the constructor loads them unordered, and the offline-data
     * refresh reloads them ordered by voting position.
     */
    private List<EventsHaveVotings> mListEventsHaveVotings = new ArrayList<>();

    /**
     * Set by the caller through setComingFromListTrue or setComingFromMySchedule before the
     * fragment is shown, and read in onCreateView to tell the matching schedule screen it is
     * returning from details.
     */
    private boolean mComingFromList = false;
    private boolean mComingFromMySchedule = false;
    private final MeaUserManager mCurrentUserPreferences = MeaUserManager.getInstance();
    /**
     * Stays null when no one is logged in; prepareSubsessionButton then drops every subsession
     * that has a user group attached.
     */
    private Profile mCurrentProfile = null;

    /**
     * No-argument constructor for fragment recreation; it loads nothing, so mEvent, mBlock and
     * mDay stay null until onActivityCreated restores them from the bundle or initDeepLinkParams
     * loads them.
     */
    public EventDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mResources = getResources();

        mConnection = MeaConnectionManager.getInstance();

        // Check if this fragment came from the planer or regular list view
        if (mComingFromList) {
            // Make sure schedule view stays consistent
            ScheduleFragment.setBackFromEventDetailsTrue(mDay);
        }
        // Same hand-off as above, for fragments opened from the personal schedule list.
        if (mComingFromMySchedule) {
            MyScheduleFragment.setBackFromEventDetailsTrue(mDay);
        }
        mLayoutInflater = inflater;
        // Inflated with attachToRoot false and returned as is; views inside it are looked up in
        // onStart, not here.
        mEventDetailsLayout = inflater.inflate(R.layout.event_details, container, false);

        return mEventDetailsLayout;
    }

    /**
     * Loads the event, the block and the block's day straight from the DAO session when the
     * fragment is built, so both ids must exist: a missing block makes mBlock.getDay() throw a
     * NullPointerException.
     */
    public EventDetailsFragment(long eventID, long blockID){

        this.mEventID = eventID;
        this.mEvent = mDaoSession.getEventDao().load(eventID);
        this.mBlock = mDaoSession.getBlockDao().load(blockID);
        this.mDay = mBlock.getDay();

        // Voting links for this event, in query order and with no sorting.
        this.mListEventsHaveVotings = mDaoSession.getEventsHaveVotingsDao().queryBuilder().where(EventsHaveVotingsDao.Properties.Event_id.eq(this.mEventID)).list();

        // The profile is read once, here; a login that happens later does not reach this instance.
        if (SessionController.getInstance().getLoginData() != null){
            mCurrentProfile = SessionController.getInstance().getLoginData().getProfile();
        }
    }

    @Override
    protected void handleBackButton() {

        // An empty back stack means this fragment is the root screen, as after a deep link, so
        // Back opens the schedule instead of popping a transaction that isn't there.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            mViewController.changeFragment(new ScheduleFragment(), false, false);
        } else {
            super.handleBackButton();
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        // All three entities are needed to fill the screen; if any is null, nothing is bound and
        // errorHandling from the base class takes over.
        if (mEvent != null && mBlock != null && mDay != null) {

            // The tracked screen path carries the event id, so event 42 is reported as
            // "event-detail/42" with the event name as title.
            mPiwikTracker.trackScreenView("event-detail/" + mEvent.getId(), mEvent.getName(), mActivity.getApplicationContext());

            mEventDetailsLayout.setBackgroundColor(mColors.getBackgroundColor());
            setTitle(mEvent.getName());
            enableBackButton();

            mRatingBarLayout = (RelativeLayout) mEventDetailsLayout.findViewById(R.id.ratingBarLayout);
            mSpeakersLayout = (LinearLayout) mEventDetailsLayout.findViewById(R.id.speakerList);

            mEventOptionsPlaceholder = (MeaRegularTextView) mEventDetailsLayout.findViewById(R.id.placeholderEventOptions);
            mEventOptionsPlaceholder.setTextColor(mColors.getLighterFontColor());

            // Event Options placeholder text
            if ((mEvent.getNotes() && mEvent.getQuestion()) || (mEvent.getNotes() && mEvent.getDocuments()) || (mEvent.getQuestion() && mEvent.getDocuments())) {
                // The plural label is used when at least two of the event's notes, question and
                // documents flags are true; with only notes enabled it falls to the singular
                // label. This checks the event's documents flag, while prepareDocumentButton
                // checks the actual document list.
                mEventOptionsPlaceholder.setText(L.get("features//events//eventdetails//label//lbl_event_options").toUpperCase());
            } else {
                mEventOptionsPlaceholder.setText(L.get("features//events//eventdetails//label//lbl_event_option").toUpperCase());
            }

            // Event Details Starttime and Name
            mBlockTimeTv = (TextView) mEventDetailsLayout.findViewById(R.id.eventDetailsTime);
            mBlockTimeTv.setTextColor(mColors.getCorporateLinkColor());
            mBlockNameTv = (TextView) mEventDetailsLayout.findViewById(R.id.eventDetailsName);
            mBlockNameTv.setTextColor(mColors.getFontColor());
            mBlockDescriptionTv = (TextView) mEventDetailsLayout.findViewById(R.id.eventDetailsDescription);
            mBlockDescriptionTv.setLinkTextColor(mColors.getCorporateLinkColor());
            // Links in the description open through LinkToWebView, which gets the fragment manager
            // and two context strings such as "Event: 42" and the current convention id.
            mBlockDescriptionTv.setMovementMethod(new LinkToWebView(getFragmentManager(),
                    "Event: " + mEvent.getId(),
                    "ConventionId: " + mGlobalPreferences.getCurrentConventionString()));
            mBlockDescriptionTv.setTextColor(mColors.getFontColor());

            // buttons
            mMakeNoteButton = (Button) mEventDetailsLayout.findViewById(R.id.makeNoteButton);
            mMakeNoteButton.setText(L.get("features//events//eventdetails//button//btn_add_note"));
            mShowDocumentsButton = (Button) mEventDetailsLayout.findViewById(R.id.showDocumentButton);
            mQuestionButton = (Button) mEventDetailsLayout.findViewById(R.id.questionButton);
            mQuestionButton.setText(L.get("features//events//eventdetails//button//btn_ask_question"));

            // Rating
            mRatingBar = (RatingBar) mEventDetailsLayout.findViewById(R.id.eventRatingBar);
            // The star bar height comes from the star drawable's own height; see
            // adjustRatingbarHeight.
            adjustRatingbarHeight(mRatingBar);
            mRatedEventText = (TextView) mEventDetailsLayout.findViewById(R.id.ratingBarText);
            mRatedEventText.setTextColor(mColors.getCorporateLinkColor());
            // Registered before the prepare calls because prepareWallOfIdeaButtons may start a
            // feed request whose answer must find this listener.
            mNetworkController.addNetworkListener(this);


            // Order matters: prepareNoteButton runs before the document and question steps because
            // both read mVisibilityNote, and the options label ends up in whatever state the last
            // of these three steps leaves it.
            prepareRatingBar();
            prepareContent();
            prepareSpeakerList();
            prepareNoteButton();
            prepareDocumentButton();
            prepareQuestionButton();
            prepareMyScheduleButton();
            prepareWallOfIdeaButtons();
            prepareVotingButton();
            // Subsession rows are built only here; the offline-data branch of
            // onNetworkTaskFinished does not rebuild them.
            prepareSubsessionButton();

        } else {
            errorHandling();
        }
        // The base onStart runs after all views are bound.
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the view is torn down, so late network results no longer
        // call into views that are gone.
        mNetworkController.removeNetworkListener(this);
        super.onDestroyView();
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView reads the flag
     * only once.
     */
    public void setComingFromListTrue(){
        this.mComingFromList = true;
    }

    public void setComingFromMySchedule() {
        mComingFromMySchedule = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        // Results can arrive after the activity has finished; they are dropped then so nothing
        // touches dead views.
        if (mActivity == null || mActivity.isDestroyed()) {
            return;
        }

        // The string "-1" in data[0] marks a failed request. data[0] is cast to String, so a
        // result whose first element is not a String throws a ClassCastException here.
        if (!((String) data[0]).equals("-1")) {
            switch (type) {
                case postRating:
                    // Rated state is kept locally and persisted, so prepareRatingBar shows the
                    // "done" text the next time this event is opened.
                    mEvent.setIsRated(true);
                    mDaoSession.getEventDao().insertOrReplace(this.mEvent);
                    break;
                case getWOIPostFeed:
                    // For wall feeds data[0] holds the wall id, for example "17" becomes 17, which
                    // matches the id given to that wall's button.
                    showWOIButtonCounter(Long.parseLong(data[0].toString()));
                    break;
                case getOfflineData:
                    // After an offline sync the event and every survey are re-read from the
                    // database, and the voting links are reloaded sorted by position, before the
                    // sections are rebuilt from the fresh data.
                    mEvent.refresh();
                    mListEventsHaveVotings.clear();
                    this.mListEventsHaveVotings = mDaoSession.getEventsHaveVotingsDao().queryBuilder().where(EventsHaveVotingsDao.Properties.Event_id.eq(this.mEventID)).orderAsc(EventsHaveVotingsDao.Properties.Voting_position).list();
                    for (EventsHaveVotings current : mListEventsHaveVotings) {
                        current.getSurvey().refresh();
                    }
                    prepareRatingBar();
                    prepareContent();
                    prepareSpeakerList();
                    prepareNoteButton();
                    prepareDocumentButton();
                    prepareQuestionButton();
                    prepareMyScheduleButton();
                    prepareWallOfIdeaButtons();
                    prepareVotingButton();
                    // Flags the schedule screen so it knows event data changed while this screen
                    // was open.
                    ScheduleFragment.setEventHasChanged();
                    break;
            }
        } else {
            // Only a failed rating is handled: the bar goes back to zero, the row becomes tappable
            // again, the rate label returns, and the unrated state is persisted. Failures of other
            // request types are ignored.
            switch (type) {
                case postRating:
                    mRatingBar.setRating(0);
                    mRatingBarLayout.setClickable(true);
                    mRatedEventText.setText(L.get("features//events//eventdetails//button//btn_rate"));
                    mEvent.setIsRated(false);
                    mDaoSession.getEventDao().insertOrReplace(this.mEvent);
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean initDeepLinkParams(String action) {

        // Only an action with exactly two slash-separated parts loads anything, so "x/123" loads
        // block 123. Any other shape returns true without loading, which leaves the fields as they
        // were, and onStart then falls to errorHandling if they are null.
        String[] actionparts = action.split("/");

        if (actionparts.length == 2) {
            try {
                mBlock = mDaoSession.getBlockDao().load(Long.parseLong(actionparts[1]));
                mEvent = mBlock.getEvent();
                mEventID = mEvent.getId();
                mDay = mBlock.getDay();
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        // Writes the static field, so the name applies to every instance.
        EventDetailsFragment.mName = name;
    }

    private void prepareRatingBar(){
        // The rating row appears only when the event allows rating. If it is not yet rated, the
        // row opens the rating dialog. If it is rated, the star bar is hidden and only the "done"
        // text remains.
        if (mEvent.getEventrating()) {
            mRatingBarLayout.setVisibility(View.VISIBLE);
            if (!mEvent.getIsRated()) {
                mRatedEventText.setText(L.get("features//events//eventdetails//button//btn_rate"));
                setRatingBarColor(mRatingBar);
                mRatingBarLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showRatingDialog();
                    }
                });
            } else {
                mRatingBar.setVisibility(View.GONE);
                mRatedEventText.setText(L.get("features//events//eventdetails//label//lbl_rate_done"));
            }
        } else {
            mRatingBarLayout.setVisibility(View.GONE);
        }
    }

    private void prepareWallOfIdeaButtons() {
        // Resets the cached to-many relation so the following get re-reads the wall links from the
        // database instead of returning a stale list.
        mEvent.resetEventsHaveWallsList();
        List<EventsHaveWalls> wallsList = mEvent.getEventsHaveWallsList();
        Collections.sort(wallsList, new WOIPositionComparator());
        MeaRegularTextView placeholderText = (MeaRegularTextView) mEventDetailsLayout.findViewById(R.id.placeholderWoiButton);
        placeholderText.setText(L.get("features//events//eventdetails//label//lbl_event_wall").toUpperCase());
        placeholderText.setTextColor(mColors.getLighterFontColor());

        final LinearLayout woiContainer = (LinearLayout) mEventDetailsLayout.findViewById(R.id.woiButtons);
        // Old buttons are removed first, so rebuilding after an offline sync doesn't add
        // duplicates.
        woiContainer.removeAllViews();

        if (wallsList.isEmpty()) {
            woiContainer.setVisibility(View.GONE);
            placeholderText.setVisibility(View.GONE);
        } else {
            woiContainer.setVisibility(View.VISIBLE);
            if (wallsList.size() > 1) {
                placeholderText.setText(L.get("features//events//eventdetails//label//lbl_event_walls").toUpperCase());
            }
            placeholderText.setVisibility(View.VISIBLE);

            for (final EventsHaveWalls currentEHW : wallsList) {
                currentEHW.refresh();

                Button wallButton = new Button(mActivity);
                // The button id is set to the wall id as an int, which is how showWOIButtonCounter
                // later finds the button for a finished feed request.
                wallButton.setId(currentEHW.getWallOfIdea_id().intValue());
                wallButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                wallButton.setText(currentEHW.getName());
                wallButton.setBackgroundColor(mColors.getLighterBackgroundColor());
                wallButton.setBorders(2);
                wallButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putLong("woi_id", currentEHW.getWallOfIdea_id());
                        bundle.putInt(Const.WOI_NAV, Const.WOI_NAV_FROM_DETAIL);

                        WOIFragment wallOfIdeasFragment = new WOIFragment();
                        wallOfIdeasFragment.setArguments(bundle);
                        // Replaces the main view and adds the transaction to the back stack under
                        // "WOI", so Back returns here.
                        getFragmentManager().beginTransaction().replace(R.id.mainView, wallOfIdeasFragment).addToBackStack("WOI").commit();
                    }
                });

                // A cached value of "-1" means no feed is stored for this wall, so a request is
                // sent and the counter is set later in showWOIButtonCounter. Otherwise the cached
                // feed is parsed right away, and the counter shows its post count only when there
                // is at least one post.
                if (mGlobalPreferences.getLastWOIPostFeedData(currentEHW.getWallOfIdea_id()).equals("-1")) {
                    mNetworkController.handleRequest(EEventType.getWOIPostFeed, currentEHW.getWallOfIdea_id());
                } else {
                    List<WOIPostData> postFeed = WOIPostFeed.parseWOIPostFeed(mGlobalPreferences.getLastWOIPostFeedData(currentEHW.getWallOfIdea_id()));
                    if (!postFeed.isEmpty()) {
                        wallButton.showCounter();
                        wallButton.setCounter(postFeed.size());
                    }
                }

                woiContainer.addView(wallButton);
            }
        }
    }

    /**
     * Called when a wall feed request finishes. It scans every child of the wall container,
     * casting each to Button, and for the one whose id equals wallID it shows the number of posts
     * in the cached feed, but only if that feed is not empty.
     */
    private void showWOIButtonCounter(long wallID){
        LinearLayout woiContainer = (LinearLayout) mEventDetailsLayout.findViewById(R.id.woiButtons);

        for (int i = 0; i < woiContainer.getChildCount(); i++){
            Button wallButton = (Button) woiContainer.getChildAt(i);
            if (wallButton.getId() == wallID){
                List<WOIPostData> postFeed = WOIPostFeed.parseWOIPostFeed(mGlobalPreferences.getLastWOIPostFeedData(wallID));
                if (!postFeed.isEmpty()) {
                    wallButton.setCounter(postFeed.size());
                    wallButton.showCounter();
                }
            }
        }
    }

    private void prepareVotingButton() {
        Date currentTime = new Date();

        String dateFormatTarget = mGlobalPreferences.getDateFormat();
        String timeFormatTarget = mGlobalPreferences.getTimeFormat();
        SimpleDateFormat dateFormat;

        if (dateFormatTarget.equals("DMY")) {
            if (timeFormatTarget.equals("24")) {
                dateFormat = Format.createSimpleDateFormat("d.M.yyyy HH:mm", Locale.GERMAN);
            } else {
                dateFormat = Format.createSimpleDateFormat("d.M.yyyy h:mm a", Locale.GERMAN);
            }
        } else {
            if (timeFormatTarget.equals("24")) {
                dateFormat = Format.createSimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
            } else {
                dateFormat = Format.createSimpleDateFormat("MM/dd/yyyy h:mm a", Locale.ENGLISH);
            }
        }


        MeaRegularTextView placeholderText = (MeaRegularTextView) mEventDetailsLayout.findViewById(R.id.placeholderVotingButton);
        placeholderText.setText(L.get("features//events//eventdetails//label//lbl_event_voting").toUpperCase());
        placeholderText.setTextColor(mColors.getLighterFontColor());

        final LinearLayout container = (LinearLayout) mEventDetailsLayout.findViewById(R.id.genericVotingButton);
        // Voting buttons appear only when the event's survey flag is set and at least one voting
        // link exists; otherwise both the label and the container are hidden.
        if (mEvent.getEventsurvey() && !mListEventsHaveVotings.isEmpty()) {
            if (mListEventsHaveVotings.size() > 1) {
                placeholderText.setText(L.get("features//events//eventdetails//label//lbl_event_votings").toUpperCase());
            }
            placeholderText.setVisibility(View.VISIBLE);

            // remove earlier Buttons
            container.removeAllViews();
            container.setVisibility(View.VISIBLE);

            for (final EventsHaveVotings currentEHVSurvey : mListEventsHaveVotings) {
                // Each link and its survey are re-read from the database so the button name and
                // the survey data used later are current.
                currentEHVSurvey.refresh();
                currentEHVSurvey.getSurvey().refresh();

                // Setup Layout Parameter for Voting Button
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.0f
                );

                // The field is reassigned on every pass, so after the loop it refers to the last
                // voting button only.
                mVotingButton = new Button(getContext());
                mVotingButton.setLayoutParams(param);
                mVotingButton.setVisibility(View.VISIBLE);
                mVotingButton.setClickable(true);
                mVotingButton.setBorders(2);
                mVotingButton.setBackgroundColor(mColors.getLighterBackgroundColor());

                mVotingButton.setText(currentEHVSurvey.getEvent_voting_name());
                mVotingButton.setVisibility(View.VISIBLE);

                mVotingButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap does not open the survey directly; it first asks the server for
                        // the voting's status, and sendSurveyRequest decides what to do from the
                        // answer.
                        sendSurveyRequest(currentEHVSurvey.getSurveyId(), currentEHVSurvey);
                    }
                });
                container.addView(mVotingButton);
            }
        } else { // no Survey set for events.
            placeholderText.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }
    }

    private void sendSurveyRequest(final long eventSurveyId, final EventsHaveVotings currentEHVSurvey) {
        // The current time is taken when the request is built, and the start and end checks in the
        // callback compare against this moment, not the moment of the answer.
        final Date currentTime = new Date();

        String dateFormatTarget = mGlobalPreferences.getDateFormat();
        String timeFormatTarget = mGlobalPreferences.getTimeFormat();
        SimpleDateFormat dateFormat;

        // "DMY" gives a day-first pattern in German locale; anything else gives month-first in
        // English. A time format of "24" gives a 24-hour clock; any other value prints 14:30 as
        // 2:30 with an AM/PM marker.
        if (dateFormatTarget.equals("DMY")) {
            if (timeFormatTarget.equals("24")) {
                dateFormat = Format.createSimpleDateFormat("d.M.yyyy HH:mm", Locale.GERMAN);
            } else {
                dateFormat = Format.createSimpleDateFormat("d.M.yyyy h:mm a", Locale.GERMAN);
            }
        } else {
            if (timeFormatTarget.equals("24")) {
                dateFormat = Format.createSimpleDateFormat("MM/dd/yyyy HH:mm", Locale.ENGLISH);
            } else {
                dateFormat = Format.createSimpleDateFormat("MM/dd/yyyy h:mm a", Locale.ENGLISH);
            }
        }
        // Final copy, so the anonymous callback below can use the chosen format.
        final SimpleDateFormat format = dateFormat;

        // If the request is interrupted, it starts over by calling this method again with the same
        // survey id and link.
        SurveyRequest request = new SurveyRequest(BaseRequest.eIndicator.full, "", true) {
            @Override
            protected void interrupted() {
                sendSurveyRequest(eventSurveyId, currentEHVSurvey);
            }
        };
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                // The callback gets a status code. Anything that is not an Integer is ignored, and
                // so is any code other than 200, 400 and 409.
                if (params instanceof Integer) {
                    int statuscode = (Integer) params;
                    switch (statuscode) {
                        case 200: // Voting is available and active
                            currentEHVSurvey.refresh();
                            currentEHVSurvey.getSurvey().refresh();

                            Date e_start = null,
                                e_end = null;
                            boolean before = false,
                                    after = false,
                                    acces = true;
                            String errMsg = "";

                            // Start and end are stored as epoch milliseconds; a null value leaves
                            // that side of the window open.
                            if (currentEHVSurvey.getSurvey().getStart_time() != null) {
                                e_start = new Date((currentEHVSurvey.getSurvey().getStart_time()));
                            }
                            if (currentEHVSurvey.getSurvey().getEnd_time() != null) {

                                e_end = new Date((currentEHVSurvey.getSurvey().getEnd_time()));
                            }

                            // Before the start, access is refused with a "from" message that shows
                            // the formatted start time.
                            if (!(e_start == null)) {
                                before = currentTime.before(e_start);
                                if (before) {
                                    errMsg = L.get("features//survey//message//msg_survey_from");
                                    errMsg = errMsg.replace("%@", format.format(e_start));
                                    acces = false;
                                }
                            }
                            if (!(e_end == null)) {
                                after = currentTime.after(e_end);
                                // Before the start with an end also set, the "between" message
                                // replaces the first "%@" with the start and every remaining "%@"
                                // with the end, so a template "open %@ to %@" gets both times.
                                if (!after && before) {
                                    errMsg = L.get("features//survey//message//msg_survey_between");
                                    errMsg = errMsg.replaceFirst("%@", format.format(e_start)); // first place holder is replaced always
                                    errMsg = errMsg.replace("%@", format.format(e_end)); // replace second
                                    acces = false;
                                }

                                // After the end, the "expired" message overrides any earlier
                                // message and access is refused.
                                if (after) {
                                    errMsg = L.get("features//survey//message//msg_survey_expired");
                                    acces = false;
                                }
                            }

                            // Access stays true only when the current time is neither before the
                            // start nor after the end, and the survey screen is then opened for
                            // this voting link's id.
                            if (acces) { // go to voting
                                mViewController.changeFragment(new SurveyFragment(currentEHVSurvey.getId(),""), true, true);
                            } else {
                                Toast.makeText(mActivity, errMsg, Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 400: // survey doesn't exist
                            Toast.makeText(mActivity, "400 - Voting not found", Toast.LENGTH_LONG).show();
                            // On 400 the voting links are reloaded from the database, without
                            // position ordering, and the buttons are rebuilt, so a voting that has
                            // been removed locally drops off the screen.
                            EventDetailsFragment.this.mListEventsHaveVotings = mDaoSession.getEventsHaveVotingsDao().queryBuilder().where(EventsHaveVotingsDao.Properties.Event_id.eq(EventDetailsFragment.this.mEventID)).list();
                            prepareVotingButton();
                            break;
                        case 409: // survey is already completed
                            Toast.makeText(mActivity, L.get("features//survey//message//lbl_survey_already_done"), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        });
        request.execute(eventSurveyId, currentEHVSurvey.getEvent_id());
    }

    private void prepareSubsessionButton() {

        // Subsessions are the blocks of the current convention whose parent id is this block's id.
        List<Block> tempList = mDaoSession.getBlockDao().queryBuilder().where(BlockDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()), BlockDao.Properties.Parent_id.eq(this.mBlock.getId())).build().list();
        List<EventData> mEventDataList = new ArrayList<>();

        if (tempList.size() != 0) {
            LinearLayout subsessionContainer = (LinearLayout) mEventDetailsLayout.findViewById(R.id.subSessionsButtons);

            for (Block currentBlock : tempList) {
                Boolean userisInGroup = false,
                        blockHasGroup = false;

                Event currentEvent = currentBlock.getEvent();

                // A block counts as grouped as soon as it has any group link. The user must belong
                // to at least one of its groups, and with no profile, grouped blocks are never
                // shown.
                for (BlockHaveUserGroup currentBlockHaveUserGroup : mDaoSession.getBlockHaveUserGroupDao()._queryBlock_HaveUserGroup(currentBlock.getId())) { // Group Check
                    blockHasGroup = true;
                    if (mCurrentProfile != null) {
                        if (mCurrentUserPreferences.isInGroup(mCurrentProfile, currentBlockHaveUserGroup.getUserGroup_id())) {
                            userisInGroup = true;
                        }
                    }
                }

                boolean isInPlaner = UserDataHelper.isInPlaner(currentBlock);

                // A block is kept when it has no group, or when the user is in one of its groups.
                if ((blockHasGroup && userisInGroup) || !blockHasGroup) {
                    mEventDataList.add(new EventData(mDay, currentBlock, currentEvent, isInPlaner));
                } else {
                    continue;
                }
            }

            // Rows are sorted by start time only when there are two or more.
            if (mEventDataList.size() > 1) {
                Collections.sort(mEventDataList, new EventStartTimeComparator());
            }

            // Earlier rows are cleared before new ones are added. If the query finds no child
            // blocks, this method changes nothing on screen.
            subsessionContainer.removeAllViews();
            for (final EventData currentEventData : mEventDataList)  {

                LinearLayout subsessionItem = (LinearLayout) mLayoutInflater.inflate(R.layout.item_event, (ViewGroup) mEventDetailsLayout, false);
                MeaDivider divider = (MeaDivider) mLayoutInflater.inflate(R.layout.divider, (ViewGroup) mEventDetailsLayout, false);

                View isInPlannerIndicator = subsessionItem.findViewById(R.id.inPlannerIndicator);
                MeaRegularTextView timeStart = (MeaRegularTextView) subsessionItem.findViewById(R.id.timeStart);
                MeaRegularTextView timeDivider = (MeaRegularTextView) subsessionItem.findViewById(R.id.timeDivider);
                MeaRegularTextView timeEnd = (MeaRegularTextView) subsessionItem.findViewById(R.id.timeEnd);
                MeaRegularTextView noEnd = (MeaRegularTextView) subsessionItem.findViewById(R.id.startEnd);
                MeaRegularTextView room = (MeaRegularTextView) subsessionItem.findViewById(R.id.room);
                MeaRegularTextView eventName = (MeaRegularTextView) subsessionItem.findViewById(R.id.eventName);
                MeaRegularTextView speakers = (MeaRegularTextView) subsessionItem.findViewById(R.id.speaker);
                ImageView arrowIcon= (ImageView) subsessionItem.findViewById(R.id.arrowIcon);
                MeaLinearLayout eventListEntry = (MeaLinearLayout) subsessionItem.findViewById(R.id.eventListEntryLayout);

                ( (TextView) mEventDetailsLayout.findViewById(R.id.placeholderSubsessionsButton)).setTextColor(mColors.getLighterFontColor());
                if (mEventDataList.size() > 1){
                    ( (TextView) mEventDetailsLayout.findViewById(R.id.placeholderSubsessionsButton)).setText(L.get("features//events//eventdetails//label//lbl_subsessions"));
                } else {
                    ( (TextView) mEventDetailsLayout.findViewById(R.id.placeholderSubsessionsButton)).setText(L.get("features//events//eventdetails//label//lbl_subsession"));
                }

                if(currentEventData.mIsInPlaner) {
                    isInPlannerIndicator.setBackgroundColor(mColors.getCorporateLinkColor());
                    isInPlannerIndicator.setVisibility(View.VISIBLE);
                } else {
                    isInPlannerIndicator.setVisibility(View.GONE);
                }

                // A row with no end time hides the start, divider and end fields and instead shows
                // the "from" label and the start time on two lines.
                if(!Utils.hasContent(currentEventData.mEndTime)) {
                    timeStart.setVisibility(View.GONE);
                    timeDivider.setVisibility(View.GONE);
                    timeEnd.setVisibility(View.GONE);
                    noEnd.setVisibility(View.VISIBLE);
                    noEnd.setTextColor(mColors.getLighterFontColor());

                    String timeFrom = Utils.replaceInFormat(L.get("features//events//label//lbl_time_from"), "").trim();

                    noEnd.setText(timeFrom + '\n' + Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));

                } else {
                    noEnd.setVisibility(View.GONE);
                    timeStart.setVisibility(View.VISIBLE);
                    timeStart.setText(Format.convert(currentEventData.mStartTime, Format.eDateTimeFormats.time));
                    timeStart.setTextColor(mColors.getLighterFontColor());
                    timeDivider.setVisibility(View.VISIBLE);
                    timeDivider.setTextColor(mColors.getLighterFontColor());
                    timeEnd.setVisibility(View.VISIBLE);
                    timeEnd.setTextColor(mColors.getLighterFontColor());
                    timeEnd.setText(Format.convert(currentEventData.mEndTime, Format.eDateTimeFormats.time));
                }


                if(Utils.hasContent(currentEventData.mRoom)) {
                    room.setVisibility(View.VISIBLE);
                    room.setText(currentEventData.mRoom);
                    room.setTextColor(mColors.getLighterFontColor());
                } else {
                    room.setVisibility(View.GONE);
                }

                eventName.setText(currentEventData.mEvent.getName());
                eventName.setTextColor(mColors.getFontColor());

                if(Utils.hasContent(currentEventData.mSpeakers)) {
                    speakers.setVisibility(View.VISIBLE);
                    speakers.setText(currentEventData.mSpeakers);
                    speakers.setTextColor(mColors.getLighterFontColor());
                } else {
                    speakers.setVisibility(View.GONE);
                }

                // Only events whose has-detail value is "1" get an arrow, a color change on touch
                // and a click target. Custom events open CustomScheduleFragment; the others push a
                // new details fragment onto the back stack.
                if(currentEventData.mEvent.getHasDetail().equals("1")) {
                            arrowIcon.setVisibility(View.VISIBLE);
                            arrowIcon.setColorFilter(mColors.getCorporateLinkColor());

                            eventListEntry.enableColorChange();
                            if (currentEventData.mIsCustomEvent) {
                                eventListEntry.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CustomScheduleFragment fragment = new CustomScheduleFragment(currentEventData.mEvent.getId(), currentEventData.mDay);
                                        fragment.setComingFromList(true);
                                        ViewController.getInstance().changeFragment(fragment, true, false);
                                    }
                                });
                            } else {
                                eventListEntry.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EventDetailsFragment eventDetailFragment = new EventDetailsFragment(currentEventData.mEvent.getId(), currentEventData.mBlock.getId());
                                        eventDetailFragment.setComingFromListTrue();
                                        getFragmentManager().beginTransaction().replace(R.id.mainView, eventDetailFragment).addToBackStack("EVENT_DETAIL").commit();
                                    }
                                });
                            }

                        } else {
                            // Rows with no detail page turn off the touch color, keep the arrow's
                            // space with INVISIBLE, and get a click listener that does nothing.
                            eventListEntry.disableColorChange();
                            arrowIcon.setVisibility(View.INVISIBLE);
                            eventListEntry.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                        });
                    }
                    // Each kept subsession adds a row and a divider, and only then are the
                    // container and its label made visible.
                    subsessionContainer.addView(subsessionItem);
                    subsessionContainer.addView(divider);

                    subsessionContainer.setVisibility(View.VISIBLE);
                    mEventDetailsLayout.findViewById(R.id.placeholderSubsessionsButton).setVisibility(View.VISIBLE);
                }
            }
    }

    private void prepareMyScheduleButton() {
        LinearLayout addToScheduleLayout = (LinearLayout) mEventDetailsLayout.findViewById(R.id.myScheduleButtonLayout);
        addToScheduleLayout.findViewById(R.id.scheduleButtonBorder).setBackgroundColor(mColors.getSeparatorColor());
        final TextView btAddToMySchedule = (TextView) mEventDetailsLayout.findViewById(R.id.addToMyScheduleButton);
        btAddToMySchedule.setBackgroundColor(mColors.getLighterBackgroundColor());

        // The whole planner row is hidden when the event doesn't allow the planner, but its text
        // and click listener are still set below.
        if (!mEvent.getPlanner()) {
            addToScheduleLayout.setVisibility(View.GONE);
        }

        // The label shows the current planner state of this block: "add" in the link color, or
        // "remove" in opaque red (ARGB 0xffff0000).
        if (!UserDataHelper.isInPlaner(mBlock)) {
            btAddToMySchedule.setText(L.get("features//myplanner//button//btn_add"));
            btAddToMySchedule.setTextColor(mColors.getCorporateLinkColor());
        } else {
            btAddToMySchedule.setText(L.get("features//myplanner//button//btn_remove"));
            btAddToMySchedule.setTextColor(0xffff0000);
        }
        btAddToMySchedule.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The planner state is checked again at tap time, so each tap toggles from
                // whatever state is stored, even if it changed elsewhere.
                if (!UserDataHelper.isInPlaner(mBlock)) {
                    UserDataHelper.addToSchedule(mBlock);
                    btAddToMySchedule.setText(L.get("features//myplanner//button//btn_remove"));
                    btAddToMySchedule.setTextColor(0xffff0000);
                    Toast.makeText(EventDetailsFragment.this.mActivity, L.get("Features//MyPlanner//Message//msg_added"), Toast.LENGTH_SHORT).show();
                } else {
                    UserDataHelper.removeFromSchedule(mBlock);
                    btAddToMySchedule.setText(L.get("features//myplanner//button//btn_add"));
                    btAddToMySchedule.setTextColor(mColors.getCorporateLinkColor());
                    Toast.makeText(EventDetailsFragment.this.mActivity, L.get("Features//MyPlanner//Message//msg_removed"), Toast.LENGTH_SHORT).show();
                }

                // The main menu's counter is refreshed only if the menu fragment already exists.
                if(MainMenuFragment.isMainMenuFragmentInitialized()) {
                    MainMenuFragment.getInstance().updateMenuCounter();
                }
            }
        });
    }

    private void prepareQuestionButton() {
        if (!mEvent.getQuestion()){ // questions not allowed for event
            mQuestionButton.setVisibility(View.GONE);
            mVisibilityQuestions = false;
            // The options label is hidden only if notes are also off, because the note button
            // shares it.
            if (!mVisibilityNote && !mVisibilityQuestions){
                mEventOptionsPlaceholder.setVisibility(View.GONE);
            }
        } else {
            mVisibilityQuestions = true;
            mEventOptionsPlaceholder.setVisibility(View.VISIBLE);
            mQuestionButton.setVisibility(View.VISIBLE);
            mQuestionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFragmentManager().beginTransaction().replace(R.id.mainView, new AskQuestionFragment(mEvent.getId())).addToBackStack("ASK_QUESTION").commit();
                }
            });
        }
    }

    private void prepareNoteButton() {
        if (!mEvent.getNotes()){ // notes not allowed for event
            mMakeNoteButton.setVisibility(View.GONE);
            mVisibilityNote = false;
            // Turning notes off hides the shared options label outright; the document and question
            // steps that run after it may show it again.
            mEventOptionsPlaceholder.setVisibility(View.GONE);
        } else {
            // With notes on, a tap opens NoteFragment for this event on the back stack.
            mVisibilityNote = true;
            mEventOptionsPlaceholder.setVisibility(View.VISIBLE);
            mMakeNoteButton.setVisibility(View.VISIBLE);

            mMakeNoteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFragmentManager().beginTransaction().replace(R.id.mainView, new NoteFragment(mEvent.getId())).addToBackStack("MAKE_NOTE").commit();
                }
            });
        }
    }

    private void prepareContent() {

        // Sets starttime and endtime
        if (mBlock.getEnd().equals("null") || mBlock.getEnd().isEmpty()){
            // An end that is empty or the text "null" means an open end, so the line reads "date |
            // from-label start". Otherwise it reads "date | start - end", such as "10:00 - 11:00".
            String endTime = Utils.replaceInFormat(L.get("features//events//label//lbl_time_from"), "").trim();
            mBlockTimeTv.setText(Format.convert(mDay.getDay_date(), Format.eDateTimeFormats.dateShort) + " | " + endTime + " " + Format.convert(mBlock.getStart(), Format.eDateTimeFormats.time));
        } else {
            mBlockTimeTv.setText(Format.convert(mDay.getDay_date(), Format.eDateTimeFormats.dateShort) + " | " + Format.convert(mBlock.getStart(), Format.eDateTimeFormats.time) + " - " + Format.convert(mBlock.getEnd(), Format.eDateTimeFormats.time));
        }
        // The room is added as a further " | room" part only when it is not empty.
        if (!mBlock.getRoom().isEmpty()){
            mBlockTimeTv.setText(mBlockTimeTv.getText() + " | " + mBlock.getRoom());
        }

        mBlockTimeTv.setTextColor(mColors.getLighterFontColor());


        mBlockNameTv.setText(mEvent.getName());

        // The description is passed through Utils.prepareContent with the event id before it is
        // shown.
        mBlockDescriptionTv.setText(Utils.prepareContent(mEvent.getDesc(), mEvent.getId()));
    }

    private void prepareDocumentButton() {

        // The document list decides both the button label and where a tap leads.
        final List<Document> documents = DocumentQueries.getInstance().getDocumentsListByEventId(mEvent.getId());

        if(documents.size() == 0){
            mShowDocumentsButton.setVisibility(View.GONE);
            mVisibilityDocuments = false;
            // With no documents, the options label is hidden only when notes are also off.
            if (!mVisibilityNote){
                mEventOptionsPlaceholder.setVisibility(View.GONE);
            }
        } else {
            mShowDocumentsButton.setVisibility(View.VISIBLE);
            mVisibilityDocuments = true;
            mEventOptionsPlaceholder.setVisibility(View.VISIBLE);
            if (documents.size() != 0) {

                // One document is labeled as a presentation and opens straight in
                // CachedPdfFragment; two or more open the DocumentsFragment list.
                if (documents.size() == 1) {
                    mShowDocumentsButton.setText(L.get("features//events//eventdetails//button//btn_show_presentation"));

                } else {
                    mShowDocumentsButton.setText(L.get("features//events//eventdetails//button//btn_documents"));

                }
                mShowDocumentsButton.setVisibility(View.VISIBLE);
                mShowDocumentsButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener keeps the list loaded when the button was prepared, so a
                        // tap uses that count, not a fresh query.
                        if (documents.size() == 1) {
                            getFragmentManager().beginTransaction().replace(R.id.mainView, new CachedPdfFragment(documents.get(0).getId())).addToBackStack("DOCUMENT").commit();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.mainView, new DocumentsFragment(mEvent.getId())).addToBackStack("DOCUMENTS").commit();
                        }
                    }
                });
            } else {
                mShowDocumentsButton.setVisibility(View.GONE);
            }
        }
    }

    private void prepareSpeakerList() {
        // Old speaker rows are removed first, so rebuilding after an offline sync doesn't
        // duplicate them.
        mSpeakersLayout.removeAllViews();
        MeaRegularTextView placeholderText = (MeaRegularTextView) mEventDetailsLayout.findViewById(R.id.placeholderSpeakerList);
        placeholderText.setText(L.get("features//events//eventdetails//label//lbl_speaker").toUpperCase());
        placeholderText.setTextColor(mColors.getLighterFontColor());


        List<Person> speakersList = new ArrayList<>();
        PersonQueries personQueries = new PersonQueries();
        speakersList.addAll(personQueries.getSpeakerForEvent(mEventID));


        // The label's visibility is changed only when there is at least one speaker; it turns
        // plural for two or more.
        if (speakersList.size() > 0) {
            placeholderText.setVisibility(View.VISIBLE);
            if (speakersList.size() > 1) {
                placeholderText.setText(L.get("features//events//eventdetails//label//lbl_speakers").toUpperCase());
            }
        }

        for (int i = 0; i< speakersList.size(); i++){
            RelativeLayout speakerItemLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.item_speaker_details, mSpeakersLayout, false);
            speakerItemLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

            // Only the first row gets an upper border; every row gets a bottom border, so stacked
            // rows show a single line between them.
            if (i == 0) {
                View upperBorder = speakerItemLayout.findViewById(R.id.upperBorder);
                upperBorder.setBackgroundColor(mColors.getSeparatorColor());
                upperBorder.setVisibility(View.VISIBLE);
            }

            speakerItemLayout.findViewById(R.id.bottomBorder).setBackgroundColor(mColors.getSeparatorColor());
            MeaRegularTextView speakerName = (MeaRegularTextView) speakerItemLayout.findViewById(R.id.speakerName);
            speakerName.setText(speakersList.get(i).getFirstname() + " " + speakersList.get(i).getLastname());

            speakerName.setTextColor(mColors.getCorporateLinkColor());

            RoundedImageViewGlide speakerImage = (RoundedImageViewGlide) speakerItemLayout.findViewById(R.id.speakerImage);
            LetterTileProvider tileProvider = new LetterTileProvider(mActivity);
            // A letter tile made from the speaker's first and last name is shown while Glide loads
            // the thumbnail, and dontAnimate makes the image swap instantly instead of fading.
            Bitmap letterTile = tileProvider.getLetterTile(speakersList.get(i).getFirstname(), speakersList.get(i).getLastname());
            speakerImage.setBorderColor(mColors.getCorporateBackgroundColor());
            Glide.with(this)
                    .load(speakersList.get(i).getThumbnailPath())
                    .placeholder(new BitmapDrawable(mActivity.getResources(), letterTile))
                    .dontAnimate()
                    .into(speakerImage);

            ImageView arrowIcon = (ImageView) speakerItemLayout.findViewById(R.id.arrowIcon);
            arrowIcon.setColorFilter(mColors.getCorporateLinkColor());

            final Person finalSpeaker = speakersList.get(i);
            speakerItemLayout.setOnClickListener(new OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       // A tap opens that speaker's PersonsDetailsFragment
                                                       // on the back stack; finalSpeaker holds the person
                                                       // for the listener.
                                                       getFragmentManager().beginTransaction().replace(R.id.mainView, new PersonsDetailsFragment(finalSpeaker.getID())).addToBackStack("SPEAKER_DETAILS").commit();
                                                   }
                                               });

            mSpeakersLayout.addView(speakerItemLayout);

        }
    }

    private void showRatingDialog(){
        // Untitled dialog that can be dismissed with Back; the dialog's own rating bar gets the
        // same height and color as the bar on the screen.
        final Dialog rankDialog = new Dialog(mActivity);
        rankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rankDialog.setContentView(R.layout.rating_dialog);
        rankDialog.setCancelable(true);
        rankDialog.findViewById(R.id.ratingDialogLayout).setBackgroundColor(getResources().getColor(R.color.white));
        final RatingBar ratingBar = (RatingBar) rankDialog.findViewById(R.id.dialog_ratingbar);
        adjustRatingbarHeight(ratingBar);
        setRatingBarColor(ratingBar);

        final MeaRegularTextView cancelButton = (MeaRegularTextView) rankDialog.findViewById(R.id.cancelButton);
        cancelButton.setBackgroundColor(getResources().getColor(R.color.white));
        cancelButton.setText(L.get("generalui//button//btn_cancel"));
        cancelButton.setTextColor(mColors.getFontColor());
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rankDialog.dismiss();
            }
        });

        MeaRegularTextView sendButton = (MeaRegularTextView) rankDialog.findViewById(R.id.sendButton);
        sendButton.setBackgroundColor(getResources().getColor(R.color.white));
        sendButton.setText(L.get("generalui//button//btn_send"));
        sendButton.setTextColor(mColors.getFontColor());
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is sent as an int, so 3.5 stars sends 3. postRating first sets the
                // screen bar to 3, then the next lines set it back to 3.5 and lock the row until a
                // failed answer unlocks it.
                EventDetailsFragment.this.postRating((int) ratingBar.getRating());
                rankDialog.dismiss();
                mRatingBar.setRating(ratingBar.getRating());
                mRatingBarLayout.setClickable(false);

                EventDetailsFragment.this.mRatedEventText.setText(L.get("features//events//eventdetails//label//lbl_rate_done"));

            }
        });
        TextView ratingTitle = (TextView) rankDialog.findViewById(R.id.ratingDialogHeader);
        ratingTitle.setText(L.get("features//events//eventdetails//alert//alerttitle//alert_title_rate_event"));
        ratingTitle.setTextColor(mColors.getFontColor());
        TextView ratingDesc = (TextView) rankDialog.findViewById(R.id.ratingDialogText);
        ratingDesc.setText(L.get("features//events//eventdetails//alert//alertmessage//alert_msg_rate_event"));
        ratingDesc.setTextColor(mColors.getFontColor());


        rankDialog.show();
    }

    private void setRatingBarColor(RatingBar bar){
        // A RatingBar's progress drawable is a LayerDrawable whose first three layers are
        // background, secondary progress and progress; all three are tinted with the same link
        // color.
        LayerDrawable stars = (LayerDrawable) bar.getProgressDrawable();
        stars.getDrawable(0).setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
    }

    private void adjustRatingbarHeight(RatingBar bar){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding the star at the default baseline density gives a height that doesn't depend on
        // the device; that height goes through Utils.convertDpToPixel to become the bar's layout
        // height.
        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.star, options);
        int height = bmp.getHeight();

        // The bar's layout params are cast to RelativeLayout.LayoutParams, so both bars passed
        // here must sit inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar.getLayoutParams();
        params.height = (int) Utils.convertDpToPixel(height);
        bar.setLayoutParams(params);
    }

    private void postRating(int rating){
        mRatingBar.setRating(rating);
        // The event id is cast to int for the request; the success or failure answer comes back
        // through onNetworkTaskFinished as postRating.
        mNetworkController.handleRequest(EEventType.postRating, (int) mEvent.getId(), rating);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two ids are saved, not the entities; onActivityCreated reloads the entities
        // from the database with them.
        if (this.mEvent != null) {
            outState.putLong("eventID", mEvent.getId());
            outState.putLong("blockID", this.mBlock.getId());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the same state as the two-id constructor, from the bundle written in
        // onSaveInstanceState. This runs before onStart, so the checks there see the restored
        // entities.
        if (savedInstanceState != null) {
            this.mEventID = savedInstanceState.getLong("eventID");
            this.mEvent = mDaoSession.getEventDao().load(mEventID);
            this.mBlock = mDaoSession.getBlockDao().load(savedInstanceState.getLong("blockID"));
            this.mDay = mBlock.getDay();

            this.mListEventsHaveVotings = mDaoSession.getEventsHaveVotingsDao().queryBuilder().where(EventsHaveVotingsDao.Properties.Event_id.eq(this.mEventID)).list();

            if (SessionController.getInstance().getLoginData() != null) {
                mCurrentProfile = SessionController.getInstance().getLoginData().getProfile();
            }
        }
    }
}
