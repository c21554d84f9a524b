/*
 * Turns stored questions of two kinds into one Question view that owns a list of Answer objects.
 * Lead questions bring their options, and survey questions bring their stored answers. Each
 * constructor converts its children in the source list's order. The static loaders map a list of
 * either kind one-to-one into Questions, also in input order.
 */
package net.caldetra.mea.model.entity.survey;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.model.greenDao.LeadQuestion;
import net.caldetra.mea.model.greenDao.LeadQuestionOption;

public class Question {

    private long mID;
    private String mName;
    private String mType;
    private long mParentID;
    private boolean mRequired;
    private int mPosition;

    private List<Answer> mAnswers;

    /**
     * For a lead question, position comes from its sort value, while mParentID and mRequired keep
     * their defaults of 0 and false. mID must be set before the loop, because every option's
     * Answer is tagged with it.
     */
    public Question(LeadQuestion leadQuestion) {
        this.mID = leadQuestion.getId();
        this.mName = leadQuestion.getName();
        this.mType = leadQuestion.getType();
        this.mPosition = leadQuestion.getSort();

        this.mAnswers = new ArrayList<>(leadQuestion.getLeadQuestionOptionList().size());
        for (LeadQuestionOption answer : leadQuestion.getLeadQuestionOptionList()) {
            this.mAnswers.add(new Answer(answer, mID));
        }
    }

    /**
     * For a survey question, the parent id is the survey id and the required flag comes from
     * answer_required. Each child Answer keeps the question id stored on its own row rather than
     * taking mID.
     */
    public Question(net.caldetra.mea.model.greenDao.Question question){
        this.mID = question.getId();
        this.mName = question.getName();
        this.mType = question.getType();
        this.mParentID = question.getSurveyId();
        this.mPosition = question.getPosition();
        this.mRequired = question.getAnswer_required();

        this.mAnswers = new ArrayList<>(question.getAnswerList().size());
        for (net.caldetra.mea.model.greenDao.Answer answer : question.getAnswerList()) {
            this.mAnswers.add(new Answer(answer));
        }
    }

    public long getId() {
        return mID;
    }

    public void setId(long ID) {
        this.mID = ID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public boolean getAnswerRequired() {
        return mRequired;
    }

    public void setAnswerRequired(boolean answerRequired) {
        this.mRequired = answerRequired;
    }

    public long getParentID() {
        return mParentID;
    }

    public void setParentID(long parentID) {
        this.mParentID = parentID;
    }

    /**
     * Returns the held list itself, so a caller's changes to it change this Question's answers.
     */
    public List<Answer> getAnswers() {
        return mAnswers;
    }

    public void setAnswers(List<Answer> answers) {
        this.mAnswers = answers;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }


    /**
     * Builds one Question per lead question. An empty input gives an empty list, and a null input
     * throws NullPointerException at size().
     */
    public static List<Question> loadLeadQuestions(List<LeadQuestion> leadQuestions) {
        List<Question> ret = new ArrayList<>(leadQuestions.size());
        for (LeadQuestion leadQuestion : leadQuestions) {
            ret.add(new Question(leadQuestion));
        }

        return ret;
    }

    /**
     * Works the same way for survey questions, producing one Question per element with each one's
     * answers converted.
     */
    public static List<Question> loadSurvey(List<net.caldetra.mea.model.greenDao.Question> questions) {
        List<Question> ret = new ArrayList<>(questions.size());
        for (net.caldetra.mea.model.greenDao.Question question : questions) {
            ret.add(new Question(question));
        }

        return ret;
    }
}
