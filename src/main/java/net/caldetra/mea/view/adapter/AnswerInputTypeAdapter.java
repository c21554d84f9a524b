/*
 * Shows one editable text field per answer and keeps a single validity flag for the whole set
 * current while the user types. Each row's watcher writes the typed text into its Answer, reruns
 * checkValidInput over all answers, and tells the registered ValidationListener only when the flag
 * flips. The flag is first computed in the constructor, so isValidInput has a value before any
 * edit. Validity combines each answer's own required marker with the question-level required
 * setting.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.entity.survey.Answer;
import net.caldetra.mea.model.entity.survey.Question;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularEditText;

public class AnswerInputTypeAdapter extends ArrayAdapter<Answer> {

    private LayoutInflater mInflater;
    private ArrayList<Answer> mAnswers;
    /**
     * Holds the result of the last checkValidInput run. afterTextChanged compares against it to
     * detect a change.
     */
    private boolean mValidInput = false;
    /**
     * This is the question-level requirement, read once at construction, and it decides which
     * branch of checkValidInput applies.
     */
    private boolean mRequired;
    private ValidationListener mValidationListener;
    private MeaColor mColors = MeaColor.getInstance();

    public AnswerInputTypeAdapter(Context context, int textViewResourceId,
            List<Answer> answerList, Question question) {

        super(context, textViewResourceId, answerList);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mAnswers = new ArrayList<Answer>();
        this.mAnswers.addAll(answerList);
        mRequired = question.getAnswerRequired();
        // The listener can only be set after construction, so this first check never notifies
        // anyone.
        checkValidInput();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Answer answer = mAnswers.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.answer_input_type, parent, false);
            convertView.setBackgroundColor(mColors.getBackgroundColor());

            holder = new ViewHolder();
            holder.editText = (MeaRegularEditText) convertView.findViewById(R.id.answerEditText);
            holder.container = (LinearLayout) convertView.findViewById(R.id.dotted_background_container);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.container.setBackgroundColor(mColors.getCorporateBackgroundColor());
        holder.editText.setHint(Utils.prepareContent(createHintText(answer)));
        holder.editText.setHintTextColor(mColors.getInputPlaceholderColor());
        // A recycled row still carries the watcher of the answer it showed before. Without
        // removing it, the setText below would write this answer's text into that other Answer.
        if (holder.textWatcher != null) {
            holder.editText.removeTextChangedListener(holder.textWatcher);
        }
        // The stored text is filled in before the new watcher is attached, so showing it does not
        // count as an edit or trigger validation.
        holder.editText.setText(answer.getAnswer());
        holder.editText.setTextColor(mColors.getFontColor());
        // The background colour set a few lines above is replaced here by the dotted drawable,
        // which is then tinted with the separator colour.
        holder.container.setBackgroundResource(R.drawable.dotted_outline_background);
        holder.container.getBackground().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
        holder.editText.setBackgroundColor(mColors.getLighterBackgroundColor());
        // The watcher is bound to this position's Answer and kept in the holder so it can be
        // detached when the row is reused.
        holder.textWatcher = new CustomTextWatcher(answer);
        holder.editText.addTextChangedListener(holder.textWatcher);

        return convertView;
    }


    @Override
    public Answer getItem(int position) {
        return mAnswers.get(position);
    }

    private class CustomTextWatcher implements TextWatcher {

        private Answer item;

        public CustomTextWatcher(Answer item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change is stored, including clearing the field, which leaves an empty string
            // rather than null.
            String newText = s.toString();
            item.setAnswer(newText);

            boolean oldInputValidation = mValidInput;

            checkValidInput();

            // inform listener about changes after validation
            if (mValidationListener != null && oldInputValidation != mValidInput) {
                if (mValidInput) {
                    mValidationListener.validInput();
                } else {
                    mValidationListener.invalidInput();
                }
            }
        }

    }

    public void setValidationListener(ValidationListener validationListener) {
        mValidationListener = validationListener;
    }

    public boolean isValidInput() {
        return mValidInput;
    }

    /**
     * Appends all important information to create hint
     */
    private String createHintText(Answer answer) {
        StringBuilder hintBuilder = new StringBuilder();
        hintBuilder.append("<i>");
        hintBuilder.append(answer.getName());
        if (answer.isRequired()) {
            hintBuilder.append("*");
        }
        hintBuilder.append("</i>");

        return hintBuilder.toString();
    }

    /**
     * The buckets are rebuilt from scratch on every call. An answer counts as filled when its text
     * is non-null and not blank after trimming, so "  " counts as empty.
     */
    private void checkValidInput() {
        ArrayList<Answer> filledOptAnsweres = new ArrayList<>();
        ArrayList<Answer> answersFilled = new ArrayList<>();
        ArrayList<Answer> answersEmpty = new ArrayList<>();
        ArrayList<Answer> reqAns = new ArrayList<>();

        // divide answers
        for (Answer answer : mAnswers) {

            if (answer.isRequired()) {
                reqAns.add(answer);
            }

            // get all answers that are optional and filled by user
            if (!answer.isRequired()) {
                if (answer.getAnswer() != null && !answer.getAnswer().trim().equals("")) {
                    filledOptAnsweres.add(answer);
                }
            }

            // filled answers
            if (answer.getAnswer() != null && !answer.getAnswer().trim().equals("")) {
                answersFilled.add(answer);
            } else {
                answersEmpty.add(answer);
            }

        }

        // When no answer is marked required, the input is valid whatever mRequired says and
        // whatever has been typed.
        if (reqAns.size() == 0) {
            // no requirements for inputs
            mValidInput = true;
        } else {
            for (int i = 0; i < reqAns.size(); i++) {
                // For an optional question the trailing break ends the loop after one pass, so
                // only the totals matter. Nothing filled means valid. An empty required answer
                // means invalid. If any optional answer is filled, every required one must be set.
                // Example: required A is empty and optional B holds "x"; A is found empty, so the
                // flag is false, and isRequiredAnswersSet confirms false.
                if (!mRequired) {
                    if (answersFilled.size() == 0) {
                        mValidInput = true;
                        break;
                    }
                    for (Answer answerEmpty : answersEmpty) {
                        if (answerEmpty.isRequired()) {
                            mValidInput = false;
                            break;
                        }
                        mValidInput = true;
                    }
                    // once optional answers are filled, all required answers must be set
                    if (filledOptAnsweres.size() != 0) {
                        if (isRequiredAnswersSet(reqAns)) {
                            mValidInput = true;
                        } else {
                            mValidInput = false;
                        }
                    }
                    break;

                } else {
                    // For a required question, each required answer must be filled, and the first
                    // blank one sets the flag to false and stops. Required answers "a" and "  "
                    // give true and then false.
                    if (reqAns.get(i).getAnswer() == null || reqAns.get(i).getAnswer().trim().equals("")) {
                        mValidInput = false;
                        break;
                    } else {
                        mValidInput = true;
                    }
                }
            }
        }
    }

    /**
     * This returns true for an empty list, and text made only of whitespace counts as unset.
     */
    private boolean isRequiredAnswersSet(ArrayList<Answer> reqAnswer) {
        for (Answer req : reqAnswer) {
            if (req.getAnswer() == null || req.getAnswer().trim().equals("")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Callbacks come only from afterTextChanged on a change of validity, never at construction or
     * when the listener is registered.
     */
    public interface ValidationListener {

        void validInput();

        void invalidInput();

    }


    static class ViewHolder {
        LinearLayout container;
        MeaRegularEditText editText;
        CustomTextWatcher textWatcher;
    }
}
