/*
 * Walks the user through a list of survey questions one at a time and keeps each question's
 * answers in a map. The display depends on the question type: a choice list, a list of input
 * fields, or a free-text box. onCreateView builds the views and wires the back and next buttons.
 * Each click first records the visible state with saveAnswer, then moves to another question and
 * calls updateView, which picks the display, restores saved answers and sets the button labels and
 * enabled state. Subclasses supply loadQuestions, cancelSurvey and postAnswers. mQuestions and
 * mCurrentQuestion must be set before updateView runs, because it reads both directly.
 */
package net.caldetra.mea.view.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.model.entity.survey.Answer;
import net.caldetra.mea.model.entity.survey.Question;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.AnswerAdapter;
import net.caldetra.mea.view.adapter.AnswerInputTypeAdapter;
import net.caldetra.mea.view.customViews.MeaCondensedLightEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public abstract class AbstractSurveyFragment extends MeaFragment {
    /**
     * Tag passed to every Log call in this class; it is an instance field, not a constant.
     */
    String TAG = "AbstractSurveyFragment";

    /**
     * Copied into every Answer built by saveAnswer as its event id.
     */
    protected long mEventId;
    protected boolean mIsGlobal;
    protected ListView mAnswerListView;
    protected LinearLayout mAnswerTextContainer;
    protected MeaCondensedLightEditText mAnswerTextEdit;
    protected Question mCurrentQuestion;
    protected ListView mInputTypeFields;
    protected AnswerAdapter mAnswersAdapter;
    protected AnswerInputTypeAdapter mInputTypeAdapter;
    protected TextView mTitle;
    private View mListViewHeader;
    private View mInputTypeHeader;
    /**
     * Added to the answer list only if it is already assigned when onCreateView runs.
     */
    protected View mListViewFooter;
    /**
     * Kept in step with the free-text box by its text watcher and reset to empty after every save.
     */
    protected String mCurrentTextAnswer;
    /**
     * Answers recorded per question; saveAnswer replaces a question's entry each time, and the
     * show methods read it back to restore the display when the user returns to that question.
     */
    protected Map<Question, List<Answer>> mQuestionWithAnswers = new HashMap<>();
    protected List<Question> mQuestions;
    protected LinearLayout mSurveyLayout;
    protected MeaRegularTextView mResponseText;
    private View mTextAnswerHeader;
    protected ImageView mBackIcon;
    protected MeaRegularTextView mNextButtonText;
    protected View.OnClickListener mBackButtonClick;
    protected View.OnClickListener mNextButtonClick;
    protected MeaRegularTextView mBackButtonText;
    protected View mButtonsLayout;
    protected ImageView mNextIcon;
    /**
     * Position of the last clicked row in single-choice mode, or -1 when none; a second click on
     * the same position clears the choice.
     */
    private int mSingleChoiceUnselectHelper;

    //region Life Cycle
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.survey, container, false);

        view.setBackgroundColor(mColors.getBackgroundColor());

        mTitle = (TextView) view.findViewById(R.id.titleTextView);
        mTextAnswerHeader = view.findViewById(R.id.textAnswerHeader);
        mResponseText = (MeaRegularTextView) view.findViewById(R.id.responseText);
        mBackIcon = (ImageView) view.findViewById(R.id.backIcon);
        mNextButtonText = (MeaRegularTextView) view.findViewById(R.id.nextButtonText);
        mNextButtonText.disableColorChange();
        mBackButtonText = (MeaRegularTextView) view.findViewById(R.id.previousButtonText);
        mBackButtonText.disableColorChange();
        mButtonsLayout = view.findViewById(R.id.votingBackButton);
        mButtonsLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        mSurveyLayout = (LinearLayout) view.findViewById(R.id.surveyLayout);
        mNextIcon = (ImageView) view.findViewById(R.id.nextIcon);

        mAnswerTextContainer = (LinearLayout) view.findViewById(R.id.text_answer_dotted_background_container);
        mAnswerTextEdit = (MeaCondensedLightEditText) view.findViewById(R.id.answerText);

        // Each list gets its own header, inflated without a parent because addHeaderView attaches
        // it. The header takes list position 0, so adapter item n sits at list position n + 1.
        mListViewHeader = mActivity.getLayoutInflater().inflate(R.layout.survey_header, null);
        mInputTypeHeader = mActivity.getLayoutInflater().inflate(R.layout.survey_header, null);
        mAnswerListView = (ListView) view.findViewById(R.id.answers);
        mInputTypeFields = (ListView) view.findViewById(R.id.inputTypeFields);
        mAnswerListView.addHeaderView(mListViewHeader);
        mInputTypeFields.addHeaderView(mInputTypeHeader);
        if(mListViewFooter != null) {
            mAnswerListView.addFooterView(mListViewFooter);
        }

        mInputTypeFields.setBackgroundColor(mColors.getBackgroundColor());
        view.findViewById(R.id.buttonDivider).setBackgroundColor(mColors.getSeparatorColor());
        mAnswerTextContainer.setBackgroundColor(mColors.getSeparatorColor());
        mResponseText.setTextColor(mColors.getLighterFontColor());
        mResponseText.setBackgroundColor(mColors.getBackgroundColor());
        mAnswerTextEdit.setTextColor(mColors.getFontColor());
        mAnswerTextEdit.setBackgroundResource(R.drawable.dotted_outline_background);
        mAnswerTextEdit.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        // The next arrow reuses the back icon, mirrored by flipImage.
        mNextIcon.setImageBitmap(flipImage(BitmapFactory.decodeResource(getResources(), R.drawable.back_icon)));

        // Both buttons start disabled; updateView enables them once a question is shown.
        setBackButtonEnabled(false);
        setNextButtonEnabled(false);
        mBackButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(mBackButtonText, mActivity);
                // Saving before going back means the current answers are restored if the user
                // comes forward again.
                saveAnswer();
                goToPreviousQuestion();
            }
        };
        mBackButtonText.setOnClickListener(mBackButtonClick);
        mBackIcon.setOnClickListener(mBackButtonClick);

        mNextButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAnswer();
                // The last question is detected through the label updateView puts on this button:
                // on the last question the label is the send text, so the click posts instead of
                // advancing.
                if (mNextButtonText.getText().equals(L.get("generalui//button//btn_send"))) {
                    Utils.hideKeyboard(v, mActivity);
                    postAnswers();
                } else {
                    Utils.hideKeyboard(v, mActivity);
                    // iterateCurrentQuestion only moves the index, so updateView is called here;
                    // the back path calls updateView inside goToPreviousQuestion.
                    iterateCurrentQuestion();
                    updateView();
                }
            }
        };
        mNextButtonText.setOnClickListener(mNextButtonClick);
        mNextIcon.setOnClickListener(mNextButtonClick);

        return view;
    }
    //endregion

    public void updateView() {
        Log.d(TAG, "updateView");
        // Shown if building the label throws for any reason; the exception is swallowed.
        String progress = "Progress Format Error";
        try {
            // Rewrites the placeholder pattern in the localised label into one String.format
            // accepts. For the third of ten questions the arguments are 3 and 10.
            String progessFormat = Utils.replaceInFormat(L.get("features//survey//label//lbl_survey_progress"), "%1$i:%2$i", "%1d:%2d");
            progress = String.format(progessFormat, mQuestions.indexOf(mCurrentQuestion) + 1, mQuestions.size());
        } catch (Exception e) {
        }
        mTitle.setText(progress);
        TextView headerText;
        TextView questionText;

        int currentQuestionPos = mQuestions.indexOf(mCurrentQuestion);

        // This label is what the next click handler compares against to choose between posting and
        // advancing.
        if (currentQuestionPos == mQuestions.size() - 1) {
            mNextButtonText.setText(L.get("generalui//button//btn_send"));
        } else {
            mNextButtonText.setText(L.get("generalui//button//btn_next"));
        }

        // Optional questions start with next enabled. Required ones start disabled, and the show
        // methods re-enable next when saved answers or valid input exist.
        if (!mCurrentQuestion.getAnswerRequired()) {
            setNextButtonEnabled(true);
        } else {
            setNextButtonEnabled(false);
        }

        if (currentQuestionPos == 0) {
            setBackButtonEnabled(false);
        } else {
            setBackButtonEnabled(true);
        }

        String type = mCurrentQuestion.getType();

        if (type.equals("text")) {
            mTextAnswerHeader.setVisibility(View.VISIBLE);
            headerText = (TextView) mTextAnswerHeader.findViewById(R.id.headerText);
            headerText.setTextColor(mColors.getLighterFontColor());
            headerText.setText(L.get("features//survey//label//lbl_free_text"));
            questionText = (TextView) mTextAnswerHeader.findViewById(R.id.questionText);
            showEditText();
        } else {
            mTextAnswerHeader.setVisibility(View.GONE);
            // Text questions use their own header view. Input questions use the input list's
            // header, and every other type uses the answer list's header.
            View listHeader = type.equals("input") ? mInputTypeHeader : mListViewHeader;
            headerText = (TextView) listHeader.findViewById(R.id.headerText);
            questionText = (TextView) listHeader.findViewById(R.id.questionText);
            // Maps the type string to a case; an unknown type leaves -1, so no answer view is
            // switched and only the question text below is updated.
            int i = -1;
            switch (type) {
                case "single":
                    i = 0;
                    break;
                case "multiple":
                    i = 1;
                    break;
                case "input":
                    i = 2;
                    break;
            }
            switch (i) {
                case 0:
                    headerText.setText(L.get("features//survey//label//lbl_single_choise"));
                    headerText.setTextColor(mColors.getLighterFontColor());
                    showAnswerList(ListView.CHOICE_MODE_SINGLE);
                    break;
                case 1:
                    headerText.setText(L.get("features//survey//label//lbl_multiple_choise"));
                    headerText.setTextColor(mColors.getLighterFontColor());
                    showAnswerList(ListView.CHOICE_MODE_MULTIPLE);
                    break;
                case 2:
                    headerText.setText(L.get("features//survey//label//lbl_input"));
                    headerText.setTextColor(mColors.getCorporateLinkColor());
                    showInputTypeList();
                    break;
            }
        }

        questionText.setText(mCurrentQuestion.getName());
        questionText.setTextColor(mColors.getFontColor());
    }

    abstract protected void loadQuestions();

    protected void showCancelButton() {
        disableMenuButton();
        enableRightMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(getView(), mActivity);
                cancelSurvey();
            }
        });
    }

    abstract protected void cancelSurvey();

    abstract protected void postAnswers();

    protected void saveAnswer() {
        List<Answer> answers = new ArrayList<>();
        // Builds a fresh list from whichever view the current type shows, so moving back and forth
        // overwrites the saved entry rather than adding to it.
        switch (mCurrentQuestion.getType()) {
            case "single":
            case "multiple":
                // list positions start at 1 because of the header view
                SparseBooleanArray checked = mAnswerListView.getCheckedItemPositions();
                // Runs from 1 to the adapter count to skip the header. With three answers,
                // positions 1, 2 and 3 are read, and the footer position is never reached.
                for (int i = 1; i <= mAnswersAdapter.getCount(); i++) {
                    if (checked.get(i)) {
                        Answer answer = new Answer();
                        answer.setEventID(mEventId);
                        // A new Answer gets the item's id and name instead of storing the adapter
                        // item itself.
                        answer.setId(((Answer) mAnswerListView.getItemAtPosition(i)).getId());
                        answer.setName(((Answer) mAnswerListView.getItemAtPosition(i)).getName());
                        answer.setQuestionID(mCurrentQuestion.getId());
                        answers.add(answer);
                    }
                }
                break;
            case "text":
                Answer textAnswer = new Answer();
                textAnswer.setEventID(mEventId);
                textAnswer.setName(mCurrentTextAnswer);
                textAnswer.setQuestionID(mCurrentQuestion.getId());
                // A text answer has no id; its name carries the typed text.
                textAnswer.setId(null);
                answers.add(textAnswer);
                break;
            case "input":
                // Every field is saved, filled or not, together with the value held by its adapter
                // item.
                for (int i = 1; i <= mInputTypeAdapter.getCount(); i++) {
                    Answer answer = new Answer();
                    answer.setEventID(mEventId);
                    answer.setId(((Answer) mInputTypeFields.getItemAtPosition(i)).getId());
                    answer.setName(((Answer) mInputTypeFields.getItemAtPosition(i)).getName());
                    answer.setAnswer(((Answer) mInputTypeFields.getItemAtPosition(i)).getAnswer());
                    answer.setQuestionID(mCurrentQuestion.getId());
                    answers.add(answer);
                }
                break;
            // Any other type stores an empty list for the question.
            default:
                break;
        }
        mQuestionWithAnswers.put(mCurrentQuestion, answers);
        // Cleared so the next text question does not start from this one's text.
        mCurrentTextAnswer = "";
    }

    protected void showAnswerList(int multiPurposeListState) {
        mAnswerListView.setVisibility(View.VISIBLE);
        mAnswerTextContainer.setVisibility(View.GONE);
        mInputTypeFields.setVisibility(View.GONE);
        // Reset for each question so a click is never compared with a position from the previous
        // question.
        mSingleChoiceUnselectHelper = -1;
        List<Answer> answers = mCurrentQuestion.getAnswers();
        mAnswersAdapter = new AnswerAdapter(mActivity.getApplicationContext(), R.layout.answer_adapter_check, answers);
        mAnswerListView.setChoiceMode(multiPurposeListState);
        mAnswerListView.setAdapter(mAnswersAdapter);

        // Restores saved choices by matching ids against every row, offset by the header. A saved
        // answer equal to adapter item 1 checks list position 2 and enables next.
        for (int i = 1; i <= mAnswersAdapter.getCount(); i++) {
            if (mQuestionWithAnswers.containsKey(mCurrentQuestion)) {
                for (Answer answer : mQuestionWithAnswers.get(mCurrentQuestion)) {
                    Answer answerInAdapter = (Answer) mAnswerListView.getItemAtPosition(i);
                    if (answerInAdapter != null) {
                        if (answer.getId().equals(answerInAdapter.getId())) {
                            mAnswerListView.setItemChecked(i, true);
                            setNextButtonEnabled(true);
                        }
                    }
                }
            }
        }

        mAnswerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                // In single mode, a repeat click on the same row clears all choices and calls
                // updateView to rebuild the list. updateView resets the helper, but the next line
                // then stores this position again.
                switch (multiPurposeListState) {
                    case ListView.CHOICE_MODE_SINGLE:
                        if (mSingleChoiceUnselectHelper != -1 && mSingleChoiceUnselectHelper == postion) {
                            mAnswerListView.clearChoices();
                            updateView();
                        }
                        mSingleChoiceUnselectHelper = postion;
                        break;
                }

                // Next is enabled when some row is checked or the question is optional; otherwise
                // it is disabled.
                if (hasCheckedItem() || !mCurrentQuestion.getAnswerRequired()) {
                    setNextButtonEnabled(true);
                } else {
                    if (!hasCheckedItem() || mCurrentQuestion.getAnswerRequired()) {
                        setNextButtonEnabled(false);
                    }
                }
            }
        });
    }

    protected void showInputTypeList() {
        mAnswerListView.setVisibility(View.GONE);
        mInputTypeFields.setVisibility(View.VISIBLE);
        mAnswerTextContainer.setVisibility(View.GONE);
        List<Answer> answers = mCurrentQuestion.getAnswers();
        mInputTypeAdapter = new AnswerInputTypeAdapter(mActivity.getApplicationContext(), R.layout.answer_input_type, answers, mCurrentQuestion);
        // The adapter reports field validity through this listener, which toggles the next button
        // while the user types.
        mInputTypeAdapter.setValidationListener(new AnswerInputTypeAdapter.ValidationListener() {
            @Override
            public void validInput() {
                setNextButtonEnabled(true);
            }

            @Override
            public void invalidInput() {
                setNextButtonEnabled(false);
            }
        });
        mInputTypeFields.setAdapter(mInputTypeAdapter);
        // This only enables; for a required question the disabled state comes from updateView.
        if (mInputTypeAdapter.isValidInput()) {
            setNextButtonEnabled(true);
        }
        // Restores saved values by index. The saved list was built by saveAnswer from an adapter
        // over the same question, one entry per field, so each index and id line up.
        if (mQuestionWithAnswers.containsKey(mCurrentQuestion)) {
            for (int IndexForAnswers = 0; IndexForAnswers < mInputTypeAdapter.getCount(); IndexForAnswers++) {
                Answer answerFromDB = mQuestionWithAnswers.get(mCurrentQuestion).get(IndexForAnswers);
                Answer answerInAdapter = mInputTypeAdapter.getItem(IndexForAnswers);
                if (answerInAdapter != null) {
                    if (answerInAdapter.getId().equals(answerFromDB.getId())) {
                        mInputTypeAdapter.getItem(IndexForAnswers).setAnswer(answerFromDB.getAnswer());
                    }
                }
            }
        }
        // Redraws the fields so the restored values appear.
        mInputTypeAdapter.notifyDataSetChanged();
    }

    protected void showEditText() {
        mAnswerListView.setVisibility(View.GONE);
        mInputTypeFields.setVisibility(View.GONE);
        mAnswerTextContainer.setVisibility(View.VISIBLE);
        // Cleared first so text from an earlier text question never shows.
        mAnswerTextEdit.setText("");
        mAnswerTextEdit.setHint(L.get("features//survey//label//lbl_insert_answer"));
        mAnswerTextEdit.setHintTextColor(MeaColor.getInstance().getInputPlaceholderColor());
        // Only the first saved answer holds the text, as saveAnswer stores one answer per text
        // question.
        if (mQuestionWithAnswers.get(mCurrentQuestion) != null && !mQuestionWithAnswers.get(mCurrentQuestion).isEmpty()) {
            mAnswerTextEdit.setText(mQuestionWithAnswers.get(mCurrentQuestion).get(0).getName());
            setNextButtonEnabled(true);
        }
        mAnswerTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mCurrentTextAnswer = s.toString();
                if (mCurrentQuestion.getAnswerRequired() && mCurrentTextAnswer.trim().equals("")) {
                    setNextButtonEnabled(false);
                } else {
                    setNextButtonEnabled(true);
                }
            }
        });
    }

    /**
     * The disabled look is the link colour at half saturation. Only the text's clickability
     * changes here, and the label is set again on every call.
     */
    private void setBackButtonEnabled(boolean enabled) {
        mBackButtonText.setClickable(enabled);
        int color;
        if (enabled) {
            color = mColors.getCorporateLinkColor();
        } else {
            color = mColors.changeColorSaturation(mColors.getCorporateLinkColor(), 0.5f);
        }
        mBackIcon.setColorFilter(color);
        mBackButtonText.setTextColor(color);
        mBackButtonText.setText(L.get("generalui//button//btn_back"));
    }

    /**
     * Sets clickability on both the text and the arrow, and tints both the same way.
     */
    private void setNextButtonEnabled(boolean enabled) {
        mNextButtonText.setClickable(enabled);
        mNextIcon.setClickable(enabled);
        int color;
        if (enabled) {
            color = mColors.getCorporateLinkColor();
        } else {
            color = mColors.changeColorSaturation(mColors.getCorporateLinkColor(), 0.5f);
        }
        mNextIcon.setColorFilter(color);
        mNextButtonText.setTextColor(color);
    }

    /**
     * Clamped at zero, so on the first question the view is simply redrawn.
     */
    private void goToPreviousQuestion() {
        int currentPos = mQuestions.indexOf(mCurrentQuestion);
        currentPos--;
        if (currentPos < 0) {
            currentPos = 0;
        }
        mCurrentQuestion = mQuestions.get(currentPos);
        updateView();
    }

    private boolean hasCheckedItem() {
        boolean hasChecked = false;
        SparseBooleanArray checked = mAnswerListView.getCheckedItemPositions();
        for (int i = 0; i < mAnswerListView.getAdapter().getCount(); i++) {
            if (checked.get(i)) {
                hasChecked = true;
                break;
            }
        }

        return hasChecked;
    }

    /**
     * Has no upper bound check. Its only caller runs it when the next label is not the send text,
     * which updateView sets only on the last question, so the index stays in range.
     */
    private void iterateCurrentQuestion() {
        int currentQuestionImdex = mQuestions.indexOf(mCurrentQuestion);
        currentQuestionImdex++;
        mCurrentQuestion = mQuestions.get(currentQuestionImdex);
    }

    /**
     * Builds a new bitmap of the same size with the image mirrored around its vertical axis, with
     * filtering on.
     */
    private Bitmap flipImage(Bitmap src) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // mirror horizontally
        matrix.preScale(-1.0f, 1.0f);

        // return new bitmap flipped using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
