/*
 * Submits survey answers for the current convention as one JSON object. On HTTP 200, it applies
 * the returned ranking profile for logged-in users with ranking enabled. doInBackground passes the
 * first answer list to send. send builds one entry per answer, looking up each answer's question
 * in the local database to decide how input and answer are filled, and collects the survey and
 * event ids along the way. The status code is kept in a field and returned.
 */
package net.caldetra.mea.network.request;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.model.entity.survey.Answer;
import net.caldetra.mea.model.entity.survey.Question;
import net.caldetra.mea.model.greenDao.QuestionDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VotingRequest extends BaseRequest<ArrayList<Answer>, Void, Integer> {

    private static final String TAG = "VotingRequest";
    private static final String sAnswer = "answer";
    private static final String sInput = "input";
    private static final String sQuestionId = "question_id";
    private static final String sVoting = "voting";
    private static final String sVotingId = "voting_id";
    private static final String sEventId = "event_id";
    private static final String sUserToken = "user_token";
    /**
     * The question of the answer currently being serialised; each loop pass replaces it.
     */
    private Question mQuestions;
    private JSONObject mParams;
    private StringBuilder mResponse;
    /**
     * A value of "once" makes event_id null in the payload, whatever event ids the answers carry.
     */
    private String mParticipation;
    private Context mContext;

    public VotingRequest(Context context, String participation) {
        this.mContext = context;
        this.mParticipation = participation;
    }

    @Override
    protected Integer doInBackground(ArrayList<Answer>... params) {
        // Only the first answer list is used; send fills mResponse and mStatusCode, which are read
        // here.
        send(params[0]);
        Log.d(TAG, "response: " + mResponse.toString());
        return mStatusCode;
    }

    private Integer mStatusCode;

    /**
     * Builds {user_token, event_id, voting: [...], voting_id} and posts it. survey_id and event_id
     * start at -1 and take the first value other than -1 met among the answers. With no answers,
     * voting is empty, voting_id stays -1 and event_id is null.
     */
    private int send(ArrayList<Answer> answers) {
        mResponse = new StringBuilder();
        mParams = new JSONObject();
        mStatusCode = 0;

        long survey_id = -1;
        long event_id = -1;
        String identifier = "";
        JSONArray postParameters = new JSONArray();

        if (!SessionController.getInstance().isLoggedIn()) {
            identifier = GlobalPreferences.getInstance().getUUID();
        } else {
            identifier = SessionController.getInstance().getLoginData().getIdentifier();
        }

        try {
            for (int i = 0; i < answers.size(); i++) {
                JSONObject jObj = new JSONObject();
                jObj.put(sQuestionId, String.valueOf(answers.get(i).getQuestionID()));
                // The question is looked up by id within the current convention; its type and
                // parent id decide the fields set below.
                mQuestions = new Question(DatabaseController.getDaoSession().getQuestionDao().queryBuilder().where(
                        QuestionDao.Properties.Id.eq(Long.valueOf(answers.get(i).getQuestionID())),
                        QuestionDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                        .unique());
                // Four cases. Take an answer with id 5: an input question gives input "5" and the
                // typed text as answer, and any other type gives input null and answer "5".
                // Without an id, a name becomes the answer with input null; with neither, answer
                // is null and no input key is written.
                if (answers.get(i).getId() == null) {

                    if(answers.get(i).getName() == null) {
                        jObj.put(sAnswer, JSONObject.NULL);
                    } else {
                        jObj.put(sInput, JSONObject.NULL);
                        jObj.put(sAnswer, String.valueOf(answers.get(i).getName()));
                    }

                } else {

                    if(mQuestions.getType().toLowerCase().equals("input")) {
                        jObj.put(sInput, String.valueOf(answers.get(i).getId()));
                        jObj.put(sAnswer, String.valueOf(answers.get(i).getAnswer()));
                    }else {
                        jObj.put(sInput, JSONObject.NULL);
                        jObj.put(sAnswer, String.valueOf(answers.get(i).getId()));
                    }
                }

                if (survey_id == -1) {
                    survey_id = mQuestions.getParentID();
                }
                if (event_id == -1 && !(mParticipation.equals("once"))) {
                    event_id = answers.get(i).getEventID();
                }
                postParameters.put(jObj);
            }

            mParams.put(sUserToken, identifier);

            if (event_id == -1 || (mParticipation.equals("once"))) {
                mParams.put(sEventId, JSONObject.NULL);
            } else {
                mParams.put(sEventId, event_id);
            }
            mParams.put(sVoting, postParameters);
            mParams.put(sVotingId, survey_id);

        } catch (Exception e) {
            // Do nothing
        }

        // Posted even when building stopped partway, carrying whatever fields were put into
        // mParams before the exception.
        String url = "https://backend.example/conference/api/votings/" + GlobalPreferences.getInstance().getCurrentConventionString();
        mStatusCode = mRequestHelper.makePostRequestWithJsonObj(url, mResponse, mParams, identifier);

        if(mStatusCode == 200) {
            if(SessionController.getInstance().isLoggedIn()) {
                if (GlobalPreferences.getInstance().isRankingEnabled()) {
                    try {
                        RankingProfileEntity entity = mObjMapper.readValue(mResponse.toString(), RankingProfileEntity.class);
                        GamificationController.handleRankingProfile(entity.getSelfInstance());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return mStatusCode;
    }
}
