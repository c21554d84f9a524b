/*
 * Shows a quiz's results as a modal dialog: a banner, counts of right and wrong answers, an
 * optional points summary, and one card per answered question. The two-argument constructor stores
 * the result data and loads the matching Quiz from the local database. onStart styles the static
 * views, decides whether points are shown, then calls addQuestions, which builds the cards and
 * passes the final counts to updateOverviewCounter. The ModalListener is told when the dialog is
 * ready (end of onStart) and when it is closed (onDismiss).
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.network.request.QuizRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * onStart dereferences mQuiz and mQuizData, so the fragment relies on being built with the
 * two-argument constructor.
 */
public class QuizResultsFragment extends net.caldetra.mea.view.fragments.MeaFragment {

    private static String TAG = QuizResultsFragment.class.getSimpleName();

    private ModalListener mModalListener;
    private Quiz mQuiz;
    /**
     * True only when the quiz awards points per question, ranking is enabled globally and a user
     * is logged in; set in onStart before any label that depends on it.
     */
    private boolean mGamification = false;
    /**
     * Resolved from resources in onStart, so these stay 0 until then and must not be read earlier.
     */
    private int mCorrectColor = 0;
    private int mWrongColor = 0;
    /**
     * Rebuilt on every addQuestions call as one "true," or "false," entry per question in result
     * order, e.g. right, wrong, right gives "true,false,true,".
     */
    private String mUserData = "";
    private View mLayout;
    /**
     * Supplies the quiz id used to load mQuiz and the per-question results listed by addQuestions.
     */
    private QuizRequest.QuizDataMapper mQuizData;

    public QuizResultsFragment() {}

    public QuizResultsFragment(QuizRequest.QuizDataMapper data, ModalListener modalListener) {
        mQuizData = data;
        mModalListener = modalListener;
        // Synchronous database lookup by the id carried in the result data.
        mQuiz = DatabaseController.getDaoSession().getQuizDao().load(mQuizData.getQuizId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mLayout = inflater.inflate(
                R.layout.quiz_results_fragment, container, false);

        // mColors is the colour scheme from the base fragment; the same scheme colours every view
        // below.
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        setTitle(mQuiz.getName());
        disableMenuButton();
        enableLeftMultiPurposeButton(R.drawable.ic_close_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog leads to onDismiss, which notifies the listener.
                getDialog().dismiss();
            }
        });

        final MeaRegularTextView quizResult = (MeaRegularTextView) mLayout.findViewById(R.id.quizResult);
        final ImageView quizBanner = (ImageView) mLayout.findViewById(R.id.quizBanner);
        LinearLayout quizResultOverview = (LinearLayout) mLayout.findViewById(R.id.quizResultOverviewLayout);
        MeaRegularTextView correctLabel = (MeaRegularTextView) mLayout.findViewById(R.id.correctLabel);
        MeaRegularTextView wrongLabel = (MeaRegularTextView) mLayout.findViewById(R.id.wrongLabel);
        LinearLayout congratsLayout = (LinearLayout) mLayout.findViewById(R.id.congratsLayout);
        ImageView starLeft = (ImageView) mLayout.findViewById(R.id.starLeftImage);
        ImageView starRight = (ImageView) mLayout.findViewById(R.id.starRightImage);
        MeaRegularTextView overviewLabel = (MeaRegularTextView) mLayout.findViewById(R.id.overviewLabel);

        quizResult.setText(L.get("features//quiz//label//lbl_quiz_result"));
        quizResult.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        quizResult.setTextColor(mColors.getFontColor());
        quizResult.setBackgroundColor(mColors.getLighterBackgroundColor());
        // The banner height depends on the layout width, which is 0 until the first layout pass,
        // so sizing waits for this callback.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes the resize and image load run once rather than on
                // every later layout.
                if (mLayout.getViewTreeObserver().isAlive()) {
                    mLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Height is width times a fixed factor, truncated to int; a width of 1000 px gives
                // 349 px.
                quizBanner.getLayoutParams().height = (int)(mLayout.getWidth() * 0.3498542274);
                Glide.with(mActivity).load(mQuiz.getImage()).dontAnimate().into(quizBanner);
            }
        });

        quizResultOverview.setBackgroundColor(mColors.getLighterBackgroundColor());

        mCorrectColor = mActivity.getResources().getColor(R.color.successColor);
        mWrongColor = mActivity.getResources().getColor(R.color.failColor);

        // All three conditions must hold; a quiz with 0 points per question never shows points
        // even for a logged-in user.
        mGamification = mQuiz.getQuestionGamificationPoints() > 0 && mGlobalPreferences.isRankingEnabled() && SessionController.getInstance().isLoggedIn();

        correctLabel.setText(Utils.prepareContent(L.get("features//quiz//label//lbl_correct_answered")));
        correctLabel.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        correctLabel.setTextColor(mCorrectColor);

        wrongLabel.setText(Utils.prepareContent(L.get("features//quiz//label//lbl_wrong_answered")));
        wrongLabel.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        wrongLabel.setTextColor(mWrongColor);

        // The congrats layout is only made visible here; otherwise it keeps whatever visibility
        // the layout file gives it.
        if (mGamification) {
            congratsLayout.setVisibility(View.VISIBLE);
            starLeft.setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP);
            starRight.setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP);
        }

        overviewLabel.setText(L.get("features//quiz//label//lbl_overview"));
        overviewLabel.setTextColor(mColors.getLighterFontColor());
        overviewLabel.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        if(Utils.isTablet(mActivity))
            overviewLabel.setPadding(0,0,0,0);

        // Shows zeros until addQuestions finishes and overwrites them with the real counts.
        updateOverviewCounter(0, 0);

        addQuestions();

        if (mModalListener != null) {
            // Signals readiness only after every card has been added.
            mModalListener.onModalIsReady();
        }
    }

    /**
     * Inflates one result card per entry of mQuizData.getResults(), in list order, and tallies
     * right and wrong answers. Clearing the container and mUserData first means a second call
     * (each onStart) rebuilds the list instead of appending to it. An empty result list leaves the
     * container empty and both counts at 0.
     */
    private void addQuestions() {
        LinearLayout questionContainer = (LinearLayout) mLayout.findViewById(R.id.questionContainer);
        questionContainer.removeAllViews();
        mUserData = "";
        // One-based, so the first card reads "<question label> 1".
        int counter = 1;
        int correctCounter = 0;
        int wrongCounter = 0;
        CardView currentQuestion;

        for (QuizRequest.QuizResultDataMapper current : mQuizData.getResults()) {
            currentQuestion = (CardView) mActivity.getLayoutInflater().inflate(R.layout.item_quiz_result, questionContainer, false);
            RelativeLayout innerLayout = (RelativeLayout) currentQuestion.findViewById(R.id.quizCardInnerLayout);

            currentQuestion.getBackground().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
            currentQuestion.setPreventCornerOverlap(false);
            innerLayout.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            MeaRegularTextView questionCounter = (MeaRegularTextView) currentQuestion.findViewById(R.id.questionCounterLabel);
            MeaRegularTextView pointsLabel = (MeaRegularTextView) currentQuestion.findViewById(R.id.pointsLabel);
            ImageView pointsIcon = (ImageView) currentQuestion.findViewById(R.id.pointsIcon);
            MeaRegularTextView questionText = (MeaRegularTextView) currentQuestion.findViewById(R.id.questionText);
            MeaRegularTextView myAnswerLabel = (MeaRegularTextView) currentQuestion.findViewById(R.id.myAnswerLabel);
            MeaRegularTextView correctAnswerLabel = (MeaRegularTextView) currentQuestion.findViewById(R.id.correctAnswerLabel);

            questionCounter.setText(L.get("features//quiz//label//lbl_question") + " " + counter);
            questionCounter.setTextColor(mColors.getFontColor());
            questionCounter.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);

            // set points
            if (current.getAnswer().isCorrect()) {
                if (mGamification) {
                    pointsLabel.setTextColor(mCorrectColor);
                    pointsLabel.setVisibility(View.VISIBLE);
                    // The same points value is shown for every correct question, e.g. "+ 10
                    // <points label>" for a quiz worth 10 per question.
                    pointsLabel.setText("+ " + mQuiz.getQuestionGamificationPoints() + " " + L.get("features//gamification//label//lbl_points"));
                }
                else {
                    pointsLabel.setVisibility(View.GONE);
                }

                pointsIcon.setColorFilter(mCorrectColor, PorterDuff.Mode.SRC_ATOP);
                pointsIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.right));

                mUserData += "true,";

                correctCounter++;
            } else {
                pointsLabel.setVisibility(View.GONE);
                pointsIcon.setColorFilter(mWrongColor, PorterDuff.Mode.SRC_ATOP);
                pointsIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.wrong));

                mUserData += "false,";

                wrongCounter++;
            }

            questionText.setText(current.getQuestion().getQuestionName());
            questionText.setTextColor(mColors.getFontColor());
            questionText.fitTextToBox(true);

            // set up answer fields
            if (current.getAnswer().isCorrect()) {
                myAnswerLabel.setBackgroundColor(mColors.changeAlpha(mCorrectColor, 0.15f));
                myAnswerLabel.setTextColor(mCorrectColor);
                correctAnswerLabel.setVisibility(View.GONE);
            } else {
                myAnswerLabel.setBackgroundColor(mColors.changeAlpha(mWrongColor, 0.15f));
                myAnswerLabel.setTextColor(mWrongColor);
                correctAnswerLabel.setVisibility(View.VISIBLE);
                String title = "<b>" + L.get("features//quiz//label//lbl_correct_answer") + "</b><br/>";
                correctAnswerLabel.setText(Utils.prepareContent(title + current.getAnswer().getCorrectOptionName()));
                correctAnswerLabel.setTextColor(mCorrectColor);
                correctAnswerLabel.setBackgroundColor(mColors.changeAlpha(mCorrectColor, 0.15f));
            }

            // Writes the no-answer label into the result data itself, so the object keeps that
            // text after this fragment has run.
            if (current.getAnswer().getYourOptionName() == null) {
                current.getAnswer().setYourOptionName(L.get("features//quiz//label//lbl_no_answer"));
            }

            String title = "<b>" + L.get("features//quiz//label//lbl_my_answer") + "</b><br/>";
            myAnswerLabel.setText(Utils.prepareContent(title + current.getAnswer().getYourOptionName()));

            questionContainer.addView(currentQuestion);
            counter++;
        }

        // Replaces the zeros set in onStart with the final tallies.
        updateOverviewCounter(correctCounter, wrongCounter);
    }

    /**
     * Writes both counters and, when points are active, the congrats text. The total is
     * correctCounter times the per-question points, inserted in place of "%@"; e.g. 3 correct at
     * 10 points gives "30". Zero correct answers pick the alternative title while still filling in
     * 0 points.
     */
    private void updateOverviewCounter(int correctCounter, int wrongCounter) {
        MeaRegularTextView correctCounterLabel = (MeaRegularTextView) mLayout.findViewById(R.id.correctCounter);
        MeaRegularTextView wrongCounterLabel = (MeaRegularTextView) mLayout.findViewById(R.id.wrongCounter);

        correctCounterLabel.setText(String.valueOf(correctCounter));
        correctCounterLabel.setTextColor(mCorrectColor);
        wrongCounterLabel.setText(String.valueOf(wrongCounter));
        wrongCounterLabel.setTextColor(mWrongColor);

        if (mGamification) {
            MeaRegularTextView congratsLabel = (MeaRegularTextView) mLayout.findViewById(R.id.congratsLabel);
            String title;

            if (correctCounter == 0) {
                title = "<b>" + L.get("features//quiz//label//lbl_zero_gamification_title") + "</b><br/>";
            }
            else {
                title = "<b>" + L.get("features//quiz//label//lbl_gamification_title") + "</b><br/>";
            }
            int points = correctCounter * mQuiz.getQuestionGamificationPoints();
            congratsLabel.setText(Utils.prepareContent(title + L.get("features//quiz//label//lbl_gamification").replace("%@", String.valueOf(points))));
            congratsLabel.setTextColor(mColors.getFontColor());
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Listener is notified before the base class handles the dismissal.
        if (mModalListener != null) {
            mModalListener.onModalIsClosed();
        }

        super.onDismiss(dialog);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {
    }
}
