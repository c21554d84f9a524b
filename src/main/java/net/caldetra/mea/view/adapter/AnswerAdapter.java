/*
 * Supplies list rows for a set of answers, each row an AnswerLayout showing the answer's name next
 * to an index label. The labels are computed once in the constructor from the answer count. Both
 * getView and getGeneratedIndex read them by position, so the label on screen and the one handed
 * to callers always agree.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.entity.survey.Answer;
import net.caldetra.mea.util.Alphabet;
import net.caldetra.mea.view.customViews.AnswerLayout;

public class AnswerAdapter extends ArrayAdapter<Answer> {

    private List<String> mIndices = new ArrayList<>();

    private Context mContext;
    /**
     * This is a separate list that holds the same Answer objects as the caller's list, so adding
     * or removing items in the caller's list later does not change it.
     */
    private ArrayList<Answer> mAnswers;

    public AnswerAdapter(Context context, int textViewResourceId,
                         List<Answer> answerList) {

        super(context, textViewResourceId, answerList);
        this.mContext = context;
        this.mAnswers = new ArrayList<Answer>();
        this.mAnswers.addAll(answerList);
        // This must run after mAnswers is filled, because the labelling scheme depends on its
        // size.
        this.generateIndicesOfAnswers();
    }

    public String getGeneratedIndex(int position) {
        return mIndices.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the passed convertView is overwritten, so rows
        // are never recycled.
        convertView = inflater.inflate(R.layout.answer_adapter_check, parent,
                false);

        AnswerLayout mAnswerLayout = (AnswerLayout) convertView;

        mAnswerLayout.setText(mAnswers.get(position).getName());

        String indexLetter = mIndices.get(position);

        mAnswerLayout.setLetter(indexLetter);

        return convertView;
    }

    /**
     * With 3 answers the labels are Alphabet.getLetter(0) to getLetter(2). With 27 answers they
     * become "1" to "27". An empty list gets no labels at all.
     */
    private void generateIndicesOfAnswers() {
        int count = mAnswers.size();

        // generate a-z combination if possible, numbers otherwise
        if (count <= 26) {
            for (int Index = 0; Index < count; Index++) {
                mIndices.add(Alphabet.getLetter(Index));
            }
        } else {
            for (int Index = 1; Index <= count; Index++) {
                mIndices.add(Integer.toString(Index));
            }
        }
    }

}
