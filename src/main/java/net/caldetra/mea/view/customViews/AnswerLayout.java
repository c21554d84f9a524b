/*
 * A horizontal answer row built in code, with a fixed circular letter badge followed by the answer
 * text filling the rest of the width. It implements Checkable so a list in choice mode can check
 * the row. Each change of the checked state recolors the circle and the letter through
 * updateState. Callers fill the row with setLetter and setText.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

/**
 * Row of an answer in votings and quizzes: the index letter in a circle and the answer text.
 * The list checks the row (choice mode), the checked row shows its letter in the corporate link color.
 */
public class AnswerLayout extends LinearLayout implements Checkable {

    private MeaColor mColors = MeaColor.getInstance();
    private TextView mLetterView;
    private TextView mTextView;
    /**
     * Shared with the letter view as its background; updateState recolors this drawable rather
     * than the view.
     */
    private GradientDrawable mLetterBackground;
    private boolean mChecked = false;

    public AnswerLayout(Context context) {
        super(context);
        init(context);
    }

    public AnswerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnswerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors call this, so rows from code and from XML get the same children.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) Utils.convertDpToPixel(10);
        setPadding(padding, padding, padding, padding);

        int letterSize = (int) Utils.convertDpToPixel(32);
        mLetterBackground = new GradientDrawable();
        mLetterBackground.setShape(GradientDrawable.OVAL);

        mLetterView = new TextView(context);
        mLetterView.setGravity(Gravity.CENTER);
        mLetterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mLetterView.setBackground(mLetterBackground);
        // A 32dp square with an OVAL shape renders as a circle.
        addView(mLetterView, new LayoutParams(letterSize, letterSize));

        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setTextColor(mColors.getFontColor());
        // Width 0 with weight 1 gives the text all the width left after the letter and its margin.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        textParams.leftMargin = padding;
        addView(mTextView, textParams);

        // Applies the unchecked colors from the start, since mChecked begins false.
        updateState();
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setLetter(String letter) {
        mLetterView.setText(letter);
    }

    @Override
    public void setChecked(boolean checked) {
        // Every state change goes through updateState, including toggle, so the colors always
        // match mChecked.
        mChecked = checked;
        updateState();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    private void updateState() {
        if (mChecked) {
            mLetterBackground.setColor(mColors.getCorporateLinkColor());
            mLetterView.setTextColor(mColors.getCorporateContrastColor());
        } else {
            mLetterBackground.setColor(mColors.getSeparatorColor());
            mLetterView.setTextColor(mColors.getFontColor());
        }
        // Redraws the letter so the recolored background shows at once.
        mLetterView.invalidate();
    }
}
