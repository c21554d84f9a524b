/*
 * Runs one survey in one of two modes: global, tied only to a Survey, or per event, tied to an
 * EventsHaveVotings row that links an event to a survey. The constructors or initDeepLinkParams
 * set mSurvey, mEvent, mEventsHaveVotings and the inherited mIsGlobal. onStart then checks that
 * the data exists, whether the survey was already answered, and whether the current time falls in
 * its window, and either loads questions or shows an end screen. postAnswers flattens the
 * inherited mQuestionWithAnswers and sends it with a VotingRequest. The response status picks the
 * end screen and decides whether the local send flag is stored.
 */
package net.caldetra.mea.view.fragments;

import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.entity.survey.Answer;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.Question;
import net.caldetra.mea.model.greenDao.QuestionDao;
import net.caldetra.mea.model.greenDao.Survey;
import net.caldetra.mea.model.greenDao.SurveyDao;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.VotingRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

public class SurveyFragment extends AbstractSurveyFragment {
    private Event mEvent;
    /**
     * Set only by the four-part deep link and used when leaving back to EventDetailsFragment.
     */
    private long mBlockID;
    private Survey mSurvey;
    private String mSurveyTitle;
    private EventsHaveVotings mEventsHaveVotings;

    private boolean mStartedFromDeepLink;
    /**
     * Set by cancelSurvey; once set, onStart shows the aborted message instead of the questions.
     */
    private boolean mSurveyCancelled;
    private final static String TAG = "SurveyFragment";

    private static String mName;

    /**
     * Looks up the EventsHaveVotings row by id and, if it exists, loads its event and survey and
     * uses its voting name as the title; the mode becomes per event.
     */
    public SurveyFragment(long ehvId, String constuctSeparater) {
        super();
        mEventsHaveVotings = mDaoSession.getEventsHaveVotingsDao().queryBuilder().where(EventsHaveVotingsDao.Properties.Id.eq(ehvId)).unique();
        if (mEventsHaveVotings != null) {
            mEventId = mEventsHaveVotings.getEvent_id();
            mIsGlobal = false;

            mEvent = mDaoSession.getEventDao().load(mEventId);
            mSurvey = mDaoSession.getSurveyDao().load(mEventsHaveVotings.getSurveyId());

            setTitle(mEventsHaveVotings.getEvent_voting_name());
        }
    }

    /**
     * Global mode; mEventId -1 marks that no event is involved.
     */
    public SurveyFragment(long surveyId) {
        super();
        mEventId = -1L;
        mIsGlobal = true;

        mSurvey = mDaoSession.getSurveyDao().load(surveyId);

        if (mSurvey != null) {
            setTitle(mSurvey.getVoting_name());
        }
    }

    public SurveyFragment() {
        super();
    }

    @Override
    public void onStart() {
        Log.e(TAG, "onStart");

        // greenDAO refresh reloads the entities from the database, so send flags written since
        // construction are seen by the checks below.
        if (mSurvey != null) {
            mSurvey.refresh();
        }

        if (!mIsGlobal) {
            if (mEventsHaveVotings != null) {
                mEventsHaveVotings.refresh();
                mEventsHaveVotings.getSurvey().refresh();
            }
        }

        boolean dataAvailable;

        if (mIsGlobal) {
            dataAvailable = (mSurvey != null);
        } else {
            // A per-event survey also needs the event's eventsurvey flag to be true.
            dataAvailable = (mEvent != null &&  mEvent.getEventsurvey() && mSurvey != null);
        }

        if (dataAvailable) {
            if (mIsGlobal) {
                mPiwikTracker.trackScreenView("voting/" + mSurvey.getId(), mSurvey.getVoting_name(), mActivity.getApplicationContext());
            } else {
                mPiwikTracker.trackScreenView("voting/" + mSurvey.getId() + "/" + mEvent.getId(), mSurvey.getVoting_name() + "/" + mEvent.getName(), mActivity.getApplicationContext());
            }
            boolean isAnswered = false;
            // For "once" participation the survey counts as answered if its row for the current
            // convention is marked sent, or if any EventsHaveVotings row for this survey, for any
            // event, is marked sent.
            if (mSurvey.getParticipation().equals("once")) {
                Survey s = mDaoSession.getSurveyDao().queryBuilder().where(   SurveyDao.Properties.Id.eq(mSurvey.getId()),
                                                                                SurveyDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()),
                                                                                SurveyDao.Properties.Send.eq(true)).unique();
                if (s != null) {
                    isAnswered = true;
                }
                List<EventsHaveVotings> ehv = mDaoSession.getEventsHaveVotingsDao().queryBuilder()
                        .where(EventsHaveVotingsDao.Properties.SurveyId.eq(mSurvey.getId()))
                        .where(EventsHaveVotingsDao.Properties.Send.eq(true))
                        .list();
                if (ehv != null && ehv.size() != 0) {
                    isAnswered = true;
                }
            } else {
                if (mIsGlobal) {
                    // Otherwise a global survey counts as answered when sent, unless participation
                    // is "unlimited", while a per-event survey uses its own row's send flag.
                    isAnswered = mSurvey.getSend() && !mSurvey.getParticipation().equals("unlimited");
                } else {
                    isAnswered = mEventsHaveVotings.getSend();
                }
            }

            if (!isAnswered && !mSurveyCancelled) {

                // An empty string means the current time is inside the survey window.
                String res = validateSurveyTime();

                if (!res.equals("")){
                    displayEndScreen(res);
                } else {
                    if (mIsGlobal) {
                        enableMenuButton();
                    } else {
                        // While a per-event survey is being answered, back and menu are hidden and
                        // the cancel button is the way out.
                        disableBackButton();
                        disableMenuButton();
                    }

                    showCancelButton();
                    loadQuestions();
                }
            } else {
                if (mSurveyCancelled) {
                    displayEndScreen(L.get("features//survey//label//lbl_placeholder_aborted"));
                } else {
                    displayEndScreen(L.get("features//survey//message//lbl_survey_already_done"));
                }
            }
        } else {
            errorHandling();
        }
        // Called only after the screen state has been chosen above.
        super.onStart();
    }

    @Override
    protected void handleBackButton() {

        // A deep-linked survey leaves through leaveFragment, which for per-event surveys opens the
        // event details instead of popping the back stack.
        if (mStartedFromDeepLink) {
            leaveFragment();
        } else {
            super.handleBackButton();
        }
    }

    /**
     * Four parts, "x/blockId/y/surveyId", load the block, take its event or look it up by
     * event_id, and match the EventsHaveVotings row by survey id and event id; params[2] is
     * ignored. Two parts, "x/surveyId", select a global survey. Any exception, including a null
     * lookup, returns false, but mStartedFromDeepLink stays true.
     */
    @Override
    public boolean initDeepLinkParams(String query) {
        boolean success = false;
        mStartedFromDeepLink = true;
        String[] params = query.split("/");

        if (params.length == 4) {
            try {
                String debugCurrUID = params[1];
                mBlockID = Long.parseLong(params[1]);

                // need to load block not block_id
                Block block = DatabaseController.getDaoSession().getBlockDao().load(mBlockID);

                if (block.getEvent() != null) {
                    mEvent = block.getEvent();
                } else {
                    // Falls back to a query by the block's event_id when the relation gives no
                    // event.
                    mEvent = mDaoSession.getEventDao().queryBuilder().where(   EventDao.Properties.Id.eq(block.getEvent_id())).unique();
                }

                mEventsHaveVotings = mDaoSession.getEventsHaveVotingsDao().queryBuilder()
                        .where(EventsHaveVotingsDao.Properties.SurveyId.eq(params[3]))
                        .where(EventsHaveVotingsDao.Properties.Event_id.eq(mEvent.getId()))
                        .unique();
                mSurvey = mEventsHaveVotings.getSurvey();

                setTitle(mEventsHaveVotings.getEvent_voting_name());

                mIsGlobal = false;

                mEventId = mEvent.getId();

                success = true;
            } catch (Exception ex) {
                Log.w(TAG, "initDeepLinkParams - Can not parse long values.");
            }

        } else if (params.length == 2) {
            try {
                mEventId = -1L;
                long surveyId = Long.parseLong(params[1]);

                mIsGlobal = true;
                mSurvey = mDaoSession.getSurveyDao().queryBuilder().where(SurveyDao.Properties.Id.eq(surveyId)).unique();

                setTitle(mSurvey.getVoting_name());
                success = true;

            } catch (Exception ex) {
                Log.w(TAG, "initDeepLinkParams - Can not parse long values.");
            }
        }
        return success;
    }

    @Override
    public String getName() {
        return mName;
    }
    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    protected void loadQuestions() {
        // Loads nothing when answers are already recorded; otherwise wraps each Question of this
        // survey and convention in the survey entity type.
        if (mQuestionWithAnswers.size() == 0) {
            mSurveyLayout.setVisibility(View.VISIBLE);
            mButtonsLayout.setVisibility(View.VISIBLE);
            mQuestions = new ArrayList<>();
            List<Question> questionList = mDaoSession.getQuestionDao().queryBuilder()
                    .where( QuestionDao.Properties.SurveyId.eq(mSurvey.getId()),
                            QuestionDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                    .list();
            for (Question currentQuest : questionList) {
                net.caldetra.mea.model.entity.survey.Question quest = new net.caldetra.mea.model.entity.survey.Question(currentQuest);
                mQuestions.add(quest);
            }

            // Sorts by position ascending without subtraction, e.g. positions 3, 1, 2 become 1, 2,
            // 3.
            Collections.sort(mQuestions, new Comparator<net.caldetra.mea.model.entity.survey.Question>() {
                @Override
                public int compare(net.caldetra.mea.model.entity.survey.Question lhs, net.caldetra.mea.model.entity.survey.Question rhs) {
                    return lhs.getPosition() == rhs.getPosition() ? 0 : lhs.getPosition() < rhs.getPosition() ? -1 : 1;
                }
            });

            if (mQuestions.size() > 0) {
                mCurrentQuestion = mQuestions.get(0);
                updateView();
            } else {
                // A survey with no questions goes straight to the placeholder end screen.
                displayEndScreen(L.get("features//survey//label//lbl_placeholder"));
            }
        }
    }

    @Override
    protected void cancelSurvey() {
        // Set before popping so that a later onStart of this instance shows the aborted screen.
        mSurveyCancelled = true;

        if (getFragmentManager() != null){
            getFragmentManager().popBackStack();
        }
        displayEndScreen(L.get("features//survey//label//lbl_placeholder_aborted"));
    }

    @Override
    protected void postAnswers() {
        showFullIndicator("");
        ArrayList<Answer> answers = new ArrayList<>();

        // Every question's answers are merged into one list, in the map's iteration order.
        for(Map.Entry<net.caldetra.mea.model.entity.survey.Question, List<Answer>> entry : mQuestionWithAnswers.entrySet()) {
            for (Answer a : entry.getValue()) {
                answers.add(a);
            }
        }

        sendVotingRequest(answers, mSurvey.getParticipation());
    }

    private void sendVotingRequest(final ArrayList<Answer> answers, final String participation) {
        try {
            // On interruption the same answers are sent again with a new request, so repeated
            // interruptions keep retrying.
            VotingRequest votingRequest = new VotingRequest(mActivity.getApplicationContext(), participation) {
                @Override
                protected void interrupted() {
                    sendVotingRequest(answers, participation);
                }
            };

            votingRequest
                    .setIndicatorType(BaseRequest.eIndicator.notification)
                    .setBgAlpha(0.3f)
                    .useMinTime()
                    .setCallbackWithParams(new BaseRequest.CallbackWithParams() {
                        @Override
                        public void callback(Object params) {
                            if (params instanceof Integer) {
                                hideFullScreenIndicator();

                                int statusCode = (Integer) params;

                                switch (statusCode) {
                                    // Status -69 only hides the indicator and leaves the screen
                                    // unchanged.
                                    case -69: {
                                        break;
                                    }
                                    // On success the send flag is stored; a global survey shows
                                    // its end screen, while a per-event survey shows a toast and
                                    // leaves.
                                    case 200: {
                                        setParticipated();
                                        if (mIsGlobal) {
                                            displayEndScreen(L.get("features//survey//label//lbl_placeholder_done"));
                                        } else {
                                            Toast.makeText(mActivity, L.get("features//survey//label//lbl_placeholder_done"), Toast.LENGTH_SHORT).show();
                                            leaveFragment();
                                        }
                                        break;
                                    }
                                    // 409 is treated as already answered and the send flag is
                                    // stored too, so a later onStart shows the "already done"
                                    // screen.
                                    case 409: {
                                        setParticipated();
                                        displayEndScreen(L.get("features//survey//alert//alertmessage//alert_msg_survey_already_done"));
                                        break;
                                    }
                                    // Any other status shows a failure message without storing the
                                    // send flag, so onStart does not count the survey as answered.
                                    default: {
                                        displayEndScreen(L.get("features//survey//alert//alertmessage//alert_msg_survey_failed"));
                                        break;
                                    }
                                }
                            }
                        }
                    });
            votingRequest.execute(answers);
        } catch (Exception e) {
            // If building or executing the request throws, only the indicator is hidden.
            hideFullScreenIndicator();
        }
    }

    /**
     * Replaces the question area with the message and gives back navigation: back for a per-event
     * survey, menu for a global one.
     */
    private void displayEndScreen(String message) {
        mResponseText.setText(message);
        mResponseText.setVisibility(View.VISIBLE);
        mButtonsLayout.setVisibility(View.GONE);
        mSurveyLayout.setVisibility(View.GONE);
        setTitle(mSurveyTitle);
        disableRightMultiPurposeButton();
        if (!mIsGlobal) {
            enableBackButton();
        } else {
            enableMenuButton();
        }
    }

    /**
     * Only a per-event survey navigates away: a deep-linked one opens EventDetailsFragment for the
     * event and block, otherwise the back stack is popped or, without a fragment manager, the
     * dashboard opens. A global survey only hides the keyboard.
     */
    private void leaveFragment() {
        Utils.hideKeyboard(getView(), mActivity);
        if (!mIsGlobal) {
            if (mStartedFromDeepLink) {
                mViewController.changeFragment(new EventDetailsFragment(mEvent.getId(), mBlockID), false, false);
            } else if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            } else {
                mViewController.changeFragment(new DashboardFragment(), false, false);
            }
        }
    }

    /**
     * Stores the send flag on the entity that onStart checks for this mode, so the survey counts
     * as answered later.
     */
    private void setParticipated() {
        if (mIsGlobal) {
            mSurvey.setSend(true);
            mDaoSession.getSurveyDao().update(mSurvey);
        } else {
            mEventsHaveVotings.setSend(true);
            mDaoSession.getEventsHaveVotingsDao().update(mEventsHaveVotings);
        }
    }

    /**
     * Picks a date format from the preferences ("DMY" or other, "24" or other hour clock), then
     * compares now with the survey's optional start and end times. Before start with no end gives
     * the "from" message; before start with an end not yet passed gives the "between" message;
     * after the end gives "expired"; otherwise "" is returned. Example: start 10:00, end 12:00,
     * now 9:00 gives "between".
     */
    private String validateSurveyTime() {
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
        Date min = null, max = null;
        boolean earlier = false;
        boolean later = false;
        String errMsg = "";

        if (mSurvey.getStart_time() != null) {
            min = new Date(mSurvey.getStart_time());
        }

        if (mSurvey.getEnd_time() != null) {
            max = new Date(mSurvey.getEnd_time());
        }

        if (min != null){
            if (currentTime.before(min)) {
                earlier = true;
                errMsg = L.get("features//survey//message//msg_survey_from");
                // The localized text marks its date slot with "%@".
                errMsg = errMsg.replace("%@", dateFormat.format(min).toString());

            }
        }

        if (max != null) {
            if (currentTime.after(max)) {
                later = true;
            }

            if (!later && earlier) {
                errMsg = L.get("features//survey//message//msg_survey_between");
                // replaceFirst puts the start date in the first "%@", and the following replace
                // puts the end date in any that remain.
                errMsg = errMsg.replaceFirst("%@", dateFormat.format(min).toString());
                errMsg = errMsg.replace("%@", dateFormat.format(max).toString());
            }

            if (later) {
                errMsg = L.get("features//survey//message//msg_survey_expired");
            }
        }
        return errMsg;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
