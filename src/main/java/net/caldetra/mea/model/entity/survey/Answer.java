/*
 * Holds one survey answer, built either from a lead-question option, with the question id passed
 * in, or from a stored greenDAO Answer row. Neither converting constructor sets the event id or
 * the answer text, so those hold their defaults until the setters are used.
 */
package net.caldetra.mea.model.entity.survey;

import net.caldetra.mea.model.greenDao.LeadQuestionOption;

public class Answer {
    private Long mID;
    private String mName;
    private long mQuestionID;
    private long mEventID;
    private String mAnswer;
    private boolean mRequired;

    public Answer(){

    }

    /**
     * The option supplies only an id and a name, so the caller gives the owning question id, and
     * mRequired stays false.
     */
    public Answer(LeadQuestionOption answer, long questionID){
        this.mID = answer.getId();
        this.mName = answer.getName();
        this.mQuestionID = questionID;
    }

    /**
     * Copies the id, name, question id and required flag from the stored row.
     */
    public Answer(net.caldetra.mea.model.greenDao.Answer answer){
        this.mID = answer.getId();
        this.mName = answer.getName();
        this.mQuestionID = answer.getQuestionId();
        this.mRequired = answer.getRequired();
    }
    public Long getId() {
        return mID;
    }

    public void setId(Long ID) {
        this.mID = ID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public long getQuestionID() {
        return mQuestionID;
    }

    public void setQuestionID(long questionID) {
        this.mQuestionID = questionID;
    }

    public long getEventID() {
        return mEventID;
    }

    public void setEventID(long eventID) {
        this.mEventID = eventID;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String answer) {
        this.mAnswer = answer;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean required) {
        this.mRequired = required;
    }
}
