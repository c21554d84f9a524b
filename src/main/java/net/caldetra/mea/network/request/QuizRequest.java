/*
 * Talks to the quiz API for the current convention, as the logged-in user or, if no one is logged
 * in, as the device's stored UUID. The number of parameters passed to doInBackground picks the
 * action. One parameter loads a quiz and its current state; three parameters post an answer to one
 * question. Jackson reads the JSON replies into the nested static mapper classes, which ignore
 * unknown fields. Callers must check the type of the result: a mapper on success, an Integer
 * status for a non-200 reply or a wrong parameter count, and null when a 200 reply cannot be
 * parsed.
 */
package net.caldetra.mea.network.request;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QuizRequest extends BaseRequest<Object, Void, Object> {
    private static String TAG;
    static {
        TAG = QuizRequest.class.getSimpleName();
    }

    public QuizRequest(@NonNull BaseRequest.eIndicator indicator, @NonNull final String indicatorText, @NonNull Boolean ignoreMinTime) {
        super(indicator, indicatorText, ignoreMinTime, 0.5f);
    }

    @Override
    protected Object doInBackground(Object... params) {
        super.doInBackground(params);
        Object ret;
        int status = -1;

        // With convention "c1" and user "u9", the URL becomes .../quiz/c1/u9, and then
        // .../quiz/c1/u9/7 for quiz 7.
        String requestURL = "https://conference-cms.example/conference/api/quiz/" + GlobalPreferences.getInstance().getCurrentConventionString() + "/";

        // handle userID
        String userId;
        // The identifier chosen here is both appended to the URL and handed to the request helper,
        // so an anonymous device is addressed by its stored UUID.
        if (SessionController.getInstance().isLoggedIn()) {
            userId = SessionController.getInstance().getLoginData().getIdentifier();
        } else {
            userId = GlobalPreferences.getInstance().getUUID();
        }
        requestURL += userId;

        // load the quiz
        if (params.length == 1) {
            // The cast unboxes a Long, so passing an Integer or any other boxed type throws
            // ClassCastException.
            long quizId = (long)params[0];
            requestURL += "/" + quizId;

            StringBuilder response = new StringBuilder();
            status = mRequestHelper.makeGetRequest(requestURL, response, userId);

            if (status == 200) {
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    QuizDataMapper quizDataMapper = objectMapper.readValue(response.toString(), new TypeReference<QuizDataMapper>() {});
                    // quizId has no JSON mapping, so it is copied from the request parameter and
                    // the result carries the id the caller asked for.
                    quizDataMapper.setQuizId(quizId);
                    ret = quizDataMapper;
                } catch (IOException e) {
                    // A parse failure yields null, which callers can tell apart from the Integer
                    // returned for a non-200 status.
                    ret = null;
                }
            } else {
                // A non-200 reply is returned as a boxed Integer status rather than a mapper.
                ret = status;
            }

            // ANSWER QUESTION MAPPER
        } else if (params.length == 3) {
            // Expects quizId, questionId and the chosen option, in that order; the answer is
            // posted to the same .../quiz/<convention>/<user>/<quizId> URL used for loading.
            long quizId = (long)params[0];
            long questionId = (long)params[1];

            requestURL += "/" + quizId;

            JSONObject quizAnswer = new JSONObject();
            try {
                // A null option is still sent, as an explicit JSON null, so the key is always
                // present. Otherwise the value is stored as given, for example
                // {"option_id":"3","question_id":12}.
                if (params[2] != null) {
                    quizAnswer.put("option_id", params[2]);
                } else {
                    quizAnswer.put("option_id", JSONObject.NULL);
                }
                quizAnswer.put("question_id", questionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            StringBuilder response = new StringBuilder();
            status = mRequestHelper.makePostRequestWithJsonObj(requestURL, response, quizAnswer, userId);

            if(status == 200){
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    // A 200 reply is parsed as the per-question verdict. A parse failure again
                    // yields null, and any other status is returned as an Integer.
                    ret = objectMapper.readValue(response.toString(), new TypeReference<QuestionResultDataMapper>() {});
                } catch (IOException e) {
                    ret = null;
                }
            }else{
                ret = status;
            }
        } else {
            // Any other parameter count returns -1, boxed as an Integer, without making a network
            // call.
            ret = status;
            Log.e(TAG, "Not enough params - need (int) quiz_id, (eReqType) request type");
        }
        return ret;
    }

    ////////////////////////
    // Mapper
    ////////////////////////

    /// QUIZ results
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuizResultDataMapper implements Serializable {
        private static final long serialVersionUID = 0L;

        /**
         * One entry of QuizDataMapper.results: the question, paired with the option the user
         * picked and the correct option.
         */
        @JsonProperty("question")
        private QuestionDataMapper question;

        @JsonProperty("answer")
        private QuizResultOptionDataMapper answer;

        public QuestionDataMapper getQuestion() {
            return question;
        }

        public void setQuestion(QuestionDataMapper question) {
            this.question = question;
        }

        public QuizResultOptionDataMapper getAnswer() {
            return answer;
        }

        public void setAnswer(QuizResultOptionDataMapper answer) {
            this.answer = answer;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuizResultOptionDataMapper implements Serializable {

        /**
         * Option ids and names are kept as strings, whatever JSON scalar type the server sends.
         */
        @JsonProperty("your_option_id")
        private String yourOptionId;
        @JsonProperty("your_option_name")
        private String yourOptionName;
        @JsonProperty("correct_option_name")
        private String correctOptionName;
        @JsonProperty("correct_option_id")
        private String correctOptionId;
        /**
         * This is a primitive, so a reply without a "correct" key reads as false.
         */
        @JsonProperty("correct")
        private boolean correct;

        public boolean isCorrect() {
            return correct;
        }

        public void setCorrect(boolean correct) {
            this.correct = correct;
        }

        public String getYourOptionId() {
            return yourOptionId;
        }

        public void setYourOptionId(String yourOptionId) {
            this.yourOptionId = yourOptionId;
        }

        public String getYourOptionName() {
            return yourOptionName;
        }

        public void setYourOptionName(String yourOptionName) {
            this.yourOptionName = yourOptionName;
        }

        public String getCorrectOptionId() {
            return correctOptionId;
        }

        public void setCorrectOptionId(String correctOptionId) {
            this.correctOptionId = correctOptionId;
        }

        public String getCorrectOptionName() {
            return correctOptionName;
        }

        public void setCorrectOptionName(String correctOptionName) {
            this.correctOptionName = correctOptionName;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuestionResultDataMapper implements Serializable {
        private static final long serialVersionUID = 0L;

        /**
         * The server's status text is kept as received; doInBackground does not inspect it.
         */
        @JsonProperty("status")
        private String status;
        @JsonProperty("your_option_id")
        private String yourOptionId;
        @JsonProperty("correct_option_id")
        private String correctOptionId;
        /**
         * As in the result mapper, a missing "correct" key reads as false.
         */
        @JsonProperty("correct")
        private boolean correct;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public boolean isCorrect() {
            return correct;
        }

        public void setCorrect(boolean correct) {
            this.correct = correct;
        }

        public String getYourOptionId() {
            return yourOptionId;
        }

        public void setYourOptionId(String yourOptionId) {
            this.yourOptionId = yourOptionId;
        }

        public String getCorrectOptionId() {
            return correctOptionId;
        }

        public void setCorrectOptionId(String correctOptionId) {
            this.correctOptionId = correctOptionId;
        }
    }

    /// QUIZ
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuizDataMapper implements Serializable {
        private static final long serialVersionUID = 0L;

        /**
         * This field is not bound to any JSON key; doInBackground fills it from the request
         * parameter after parsing.
         */
        private long quizId;
        @JsonProperty("question")
        private QuestionDataMapper question;
        @JsonProperty("options")
        private List<OptionsDataMapper> options;
        /**
         * Both positions are primitives and read as 0 when the keys are absent.
         */
        @JsonProperty("current_position")
        private int currentPosition;
        @JsonProperty("max_position")
        private int maxPosition;
        @JsonProperty("finished")
        private boolean finished;
        /**
         * Holds the per-question outcomes; it stays null when the reply has no "results" key.
         */
        @JsonProperty("results")
        private List<QuizResultDataMapper> results;

        public long getQuizId() {
            return quizId;
        }

        public void setQuizId(long quizId) {
            this.quizId = quizId;
        }

        public QuestionDataMapper getQuestion() {
            return question;
        }

        public void setQuestion(QuestionDataMapper question) {
            this.question = question;
        }

        public List<OptionsDataMapper> getOptions() {
            return options;
        }

        public void setOptions(List<OptionsDataMapper> options) {
            this.options = options;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        public int getMaxPosition() {
            return maxPosition;
        }

        public void setMaxPosition(int maxPosition) {
            this.maxPosition = maxPosition;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public List<QuizResultDataMapper> getResults() {
            return results;
        }

        public void setResults(List<QuizResultDataMapper> results) {
            this.results = results;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuestionDataMapper implements Serializable {
        private static final long serialVersionUID = 0L;

        /**
         * A missing question_id reads as 0, because the field is a primitive long.
         */
        @JsonProperty("question_id")
        private long questionId;
        @JsonProperty("question_name")
        private String questionName;

        public long getQuestionId() {
            return questionId;
        }

        public void setQuestionId(long questionId) {
            this.questionId = questionId;
        }

        public String getQuestionName() {
            return questionName;
        }

        public void setQuestionName(String questionName) {
            this.questionName = questionName;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OptionsDataMapper implements Serializable {
        private static final long serialVersionUID = 0L;

        /**
         * Option ids are strings here, while the answer request posts params[2] as given, so the
         * caller decides which JSON type is sent back.
         */
        @JsonProperty("option_id")
        private String optionId;
        @JsonProperty("option_name")
        private String optionName;

        public String getOptionId() {
            return optionId;
        }

        public void setOptionId(String optionId) {
            this.optionId = optionId;
        }

        public String getOptionName() {
            return optionName;
        }

        public void setOptionName(String optionName) {
            this.optionName = optionName;
        }
    }
}
