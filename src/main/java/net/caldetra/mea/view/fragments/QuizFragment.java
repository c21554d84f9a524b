/*
 * Runs one quiz question at a time as a dismissable dialog screen and reports each answer, timeout
 * or early exit to the server through QuizRequest. The two-argument constructor loads the stored
 * Quiz and the timer length. onStart calls startQuiz, which fills the card and the four answers,
 * animates them in and then starts the countdown. A tap on an answer or the end of the timer sets
 * mAnswerClicked and sends the matching request, whose callback animates the feedback and reveals
 * the next-question button. That button fetches the next QuizDataMapper and either rebuilds the
 * same views via resetToDefaults and startQuiz, or opens the results screen and dismisses.
 */
package net.caldetra.mea.view.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.QuizRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Also listens to the big-mode notification's buttons so that a negative press closes this dialog;
 * it registers in the constructor and unregisters on dismiss and before each next-question
 * request.
 */
public class QuizFragment extends MeaFragment implements INotification.INotificationButton {
    private static String TAG = QuizFragment.class.getSimpleName();
    private View mLayout;
    /**
     * Server data for the question on screen; sendNextQuestionRequest swaps it for the next
     * question's data, and startQuiz and addQuestionPosition always read the current value.
     */
    private QuizRequest.QuizDataMapper mQuizData;
    /**
     * Stored quiz record; its userdata holds a comma-joined history of "true"/"false" results, one
     * per answered question, which addQuestionPosition turns into right/wrong markers.
     */
    private Quiz mQuiz;
    /**
     * Kept so resetToDefaults can cancel a correct-answer flash still running when the next
     * question is built.
     */
    private AnimatorSet mAnimatorSet;
    private ProgressBar mProgressbar;
    /**
     * Guard shared by the answer taps, the timer's onFinish, the close button and onPause: once
     * true, further taps are ignored and no early-exit timeout request is sent.
     */
    private boolean mAnswerClicked = false;
    /**
     * Null until a question with a non-zero timer has faded in; every use checks for null before
     * cancelling.
     */
    private CountDownTimer mCountDownTimer;
    private ImageView mClockIcon;
    private ModalListener mModalListener;
    private NotificationController mNotificationController;
    /**
     * Question time limit in milliseconds, taken from the quiz timer in seconds; zero means no
     * countdown, no time bar and a card pushed to the top.
     */
    private int mTimeMax;

    /**
     * Leaves every field unset; onStart and startQuiz read mQuiz and mQuizData, which only the
     * two-argument constructor assigns.
     */
    public QuizFragment() {

    }

    public QuizFragment(QuizRequest.QuizDataMapper data, ModalListener modalListener) {
        mQuizData = data;
        mModalListener = modalListener;
        // Synchronous database load by the quiz id in the server data; the Quiz must exist,
        // because its timer is read on the next line.
        mQuiz = DatabaseController.getDaoSession().getQuizDao().load(mQuizData.getQuizId());
        // A timer of 20 seconds gives 20000 ms, which becomes the progress bar's maximum and the
        // CountDownTimer length.
        mTimeMax = mQuiz.getTimer().intValue() * 1000;
        mAnswerClicked = false;
        mNotificationController = NotificationController.getBigModeInstance();
        // Registered here rather than in onStart, so it is live from construction until onDismiss
        // or the next-question request removes it.
        mNotificationController.addNotificationButtonListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.quiz_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart(){
        Log.d(TAG, "onStart");
        super.onStart();
        setTitle(mQuiz.getName());
        disableMenuButton();
        // The close button replaces the menu button for this dialog and is installed on every
        // onStart.
        enableLeftMultiPurposeButton(R.drawable.ic_close_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unanswered question reports an early exit; sendTimeoutRequest(false)
                // sends a null option and ignores the reply.
                if (!mAnswerClicked) {
                    sendTimeoutRequest(false);
                }
                // Cancelling before dismissing keeps onFinish from firing later and sending a
                // second, timeout request for a closed dialog.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                getDialog().dismiss();
            }
        });
        // The listener is told the modal is ready before the first question is built; onDismiss
        // sends the matching closed event.
        if (mModalListener != null) {
            mModalListener.onModalIsReady();
        }
        // Builds and animates the first question; later questions call startQuiz again from the
        // next-question callback after resetToDefaults.
        startQuiz();
    }

    /**
     * Rebinds every view from mQuizData on each call, so it serves both the first question and
     * each later one.
     */
    private void startQuiz(){
        mProgressbar = (ProgressBar) mLayout.findViewById(R.id.timeProgress);
        mClockIcon = (ImageView) mLayout.findViewById(R.id.clockIcon);
        final CardView questionCardView = (CardView) mLayout.findViewById(R.id.questionCardView);
        final RelativeLayout cardInnerLayout = (RelativeLayout) mLayout.findViewById(R.id.cardInnerLayout);
        final RelativeLayout timeRemainingLayout = (RelativeLayout) mLayout.findViewById(R.id.timeRemainingLayout);
        final RelativeLayout anweserLayout = (RelativeLayout) mLayout.findViewById(R.id.anweserLayout);
        MeaRegularTextView questionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.questionLabel);
        MeaRegularTextView questionText = (MeaRegularTextView) mLayout.findViewById(R.id.questionText);
        RelativeLayout answer1Layout = (RelativeLayout) mLayout.findViewById(R.id.answer1Layout);
        RelativeLayout answer2Layout = (RelativeLayout) mLayout.findViewById(R.id.answer2Layout);
        RelativeLayout answer3Layout = (RelativeLayout) mLayout.findViewById(R.id.answer3Layout);
        RelativeLayout answer4Layout = (RelativeLayout) mLayout.findViewById(R.id.answer4Layout);

        questionCardView.getBackground().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
        questionCardView.setPreventCornerOverlap(false);
        // On tablets, addRule with anchor 0 removes the card's BELOW rule, so it is laid out
        // without the view it normally sits under.
        if (Utils.isTablet(mActivity)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) questionCardView.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, 0);
            questionCardView.setLayoutParams(lp);
        }
        // With no timer the time bar stays hidden and the card moves to the top; otherwise 45 dp
        // is kept free above it for the bar.
        if (mTimeMax == 0) {
            ((RelativeLayout.LayoutParams)questionCardView.getLayoutParams()).topMargin = 0;
        } else {
            ((RelativeLayout.LayoutParams)questionCardView.getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(45);
        }
        cardInnerLayout.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        timeRemainingLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        mClockIcon.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        questionLabel.setTypeface(Typeface.DEFAULT_BOLD);
        questionLabel.setTextColor(mColors.getFontColor());
        // The label starts with the one-based position from the server, e.g. position 3 gives "3 "
        // followed by the looked-up question word.
        questionLabel.setText(mQuizData.getCurrentPosition()  + " " + L.get("features//quiz//label//lbl_question"));
        questionText.setTextColor(mColors.getFontColor());
        questionText.setText(mQuizData.getQuestion().getQuestionName());
        questionText.fitTextToBox(true);

        // Exactly four answer slots are filled from option indexes 0 to 3, so the options list
        // must hold at least four entries.
        addAnswer(answer1Layout, mQuizData.getOptions().get(0).getOptionId(), mQuizData.getOptions().get(0).getOptionName());
        addAnswer(answer2Layout, mQuizData.getOptions().get(1).getOptionId(), mQuizData.getOptions().get(1).getOptionName());
        addAnswer(answer3Layout, mQuizData.getOptions().get(2).getOptionId(), mQuizData.getOptions().get(2).getOptionName());
        addAnswer(answer4Layout, mQuizData.getOptions().get(3).getOptionId(), mQuizData.getOptions().get(3).getOptionName());

        // The card grows from nothing about its centre after a 400 ms delay over 300 ms; fillAfter
        // holds it at full size until the listener clears the animation.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setStartOffset(400);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the held animation leaves the card at its real size, and only then are
                // the answers shown and the countdown faded in, so the timer never runs while the
                // card is still animating.
                questionCardView.clearAnimation();
                anweserLayout.setVisibility(View.VISIBLE);
                showAndStartQuestionCounter(timeRemainingLayout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        questionCardView.startAnimation(scaleAnimation);

        // Only the appearing and disappearing of children inside the card animate; neighbours that
        // shift because of them snap into place.
        LayoutTransition lt = new LayoutTransition();
        lt.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        lt.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        cardInnerLayout.setLayoutTransition(lt);

        mProgressbar.getProgressDrawable().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        // The replacement drawable has no bounds until the next layout, so the old bounds are
        // copied onto it to keep it drawn at the same size.
        Rect bounds = mProgressbar.getProgressDrawable().getBounds();
        mProgressbar.setProgressDrawable(createProgressbarDrawable(mColors.getCorporateBackgroundColor()));
        mProgressbar.getProgressDrawable().setBounds(bounds);
        // Progress is measured in milliseconds elapsed, so the maximum is the full time limit.
        mProgressbar.setMax(mTimeMax);
        addQuestionPosition();
    }

    /**
     * Binds one answer slot; the option id is stored as the text view's tag, which
     * sendQuizChoiceRequest reads back and animateCorrectAnswer looks up with findViewWithTag.
     */
    private void addAnswer(RelativeLayout answerLayout, final String id, String text){
        final MeaRegularTextView answer = (MeaRegularTextView) answerLayout.findViewById(R.id.answerText);
        final ImageView answerIcon = (ImageView) answerLayout.findViewById(R.id.answerIcon);
        if (Utils.isTablet(mActivity)) {
            // 224 dp times 0.6140350877 is about 137.5 dp, converted to pixels and truncated to an
            // int.
            answer.getLayoutParams().height = (int) ((Utils.convertDpToPixel(224)*0.6140350877));
        }

        // The same colours sendQuizChoiceRequest puts back when no network is found, so an answer
        // tapped offline looks untouched again.
        answer.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
        answer.setTextColor(mColors.getCorporateBackgroundColor());
        answer.setText(text);
        answer.setTag(id);
        answer.disableColorChange();
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap wins: the flag is set before anything else, so a second tap on any
                // answer, or a tap after the timer ran out, does nothing.
                if (!mAnswerClicked) {
                    mAnswerClicked = true;
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    // Clock and bar turn to the separator colour to show the countdown has
                    // stopped, the same look onFinish gives on timeout.
                    mClockIcon.getBackground().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
                    mProgressbar.getProgressDrawable().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
                    v.setBackgroundColor(mColors.getCorporateBackgroundColor());
                    ((MeaRegularTextView) v).setTextColor(mColors.getCorporateContrastColor());
                    // The tapped answer keeps its highlight while the request runs; the reply
                    // callback replaces its background with the success or fail colour.
                    sendQuizChoiceRequest(answer, answerIcon);
                }
            }
        });
    }

    /**
     * Draws one marker per question of the quiz, rebuilt from scratch on each question by removing
     * all views first.
     */
    private void addQuestionPosition(){
        final LinearLayout questionPositionContainer = (LinearLayout) mLayout.findViewById(R.id.questionPositionContainer);
        questionPositionContainer.removeAllViews();
        final int MARGIN = (int)Utils.convertDpToPixel(7);
        final int SIZE = (int)Utils.convertDpToPixel(24);
        // For current position 3 of 5: indexes 0 and 1 are answered markers, index 2 is the
        // numbered circle showing 3, and indexes 3 and 4 are small ovals.
        for (int i = 0; i < mQuizData.getMaxPosition(); i++){
            ImageView imageView = new ImageView(mActivity);
            // Right/wrong markers appear only for a logged-in session; otherwise earlier questions
            // fall through to the plain oval branch.
            if (i <= mQuizData.getCurrentPosition() - 2 && SessionController.getInstance().isLoggedIn()) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SIZE, SIZE);
                lp.rightMargin = MARGIN;
                lp.leftMargin = MARGIN;
                imageView.setLayoutParams(lp);
                // Each answer appends one entry, so entry i belongs to question i+1; a missing
                // entry, or anything but "true", shows as wrong.
                String[] userdata = mQuiz.getUserdata().split(",");
                boolean isCorrect = i < userdata.length && userdata[i].equals("true");
                if(isCorrect){
                    imageView.setBackground(mActivity.getResources().getDrawable(R.drawable.right));
                    // mutate keeps the colour filter on this marker's drawable instead of tinting
                    // every view that shares the same resource.
                    imageView.getBackground().mutate().setColorFilter(mActivity.getResources().getColor(R.color.successColor), PorterDuff.Mode.SRC_ATOP);
                }else{
                    imageView.setBackground(mActivity.getResources().getDrawable(R.drawable.wrong));
                    imageView.getBackground().mutate().setColorFilter(mActivity.getResources().getColor(R.color.failColor), PorterDuff.Mode.SRC_ATOP);
                }
                questionPositionContainer.addView(imageView);
            } else if (i == mQuizData.getCurrentPosition() - 1) {
                MeaRegularTextView item = new MeaRegularTextView(mActivity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SIZE, SIZE);
                lp.rightMargin = MARGIN;
                lp.leftMargin = MARGIN;
                item.setLayoutParams(lp);
                item.setBackground(mActivity.getResources().getDrawable(R.drawable.quiz_position_circle));
                item.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                item.setText(String.valueOf(mQuizData.getCurrentPosition()));
                item.setGravity(Gravity.CENTER);
                item.setTextSize(12);
                item.setTypeface(Typeface.DEFAULT_BOLD);
                item.setTextColor(mColors.getCorporateContrastColor());
                questionPositionContainer.addView(item);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) Utils.convertDpToPixel(8), (int) Utils.convertDpToPixel(8));
                lp.rightMargin = MARGIN;
                lp.leftMargin = MARGIN;
                imageView.setBackground(mActivity.getResources().getDrawable(R.drawable.oval));
                imageView.getBackground().mutate().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
                imageView.setLayoutParams(lp);
                questionPositionContainer.addView(imageView);
            }
        }
        // Each 24 dp marker plus 7 dp on either side takes 38 dp, so position 3 scrolls to 114 dp,
        // keeping the current marker in view.
        int scrollTo = (int)(mQuizData.getCurrentPosition() * Utils.convertDpToPixel(38));
        ((HorizontalScrollView) mLayout.findViewById(R.id.questionPositionScrollView)).smoothScrollTo(scrollTo, 0);
    }

    /**
     * Flashes the correct answer to the success colour and back within 250 ms, then fades it to
     * success again and shows the next-question button.
     */
    private void animateCorrectAnswer(String correctId) {
        int duration = 125;
        // The tag lookup relies on addAnswer having stored each option id as its text view's tag.
        final MeaRegularTextView answerText = (MeaRegularTextView) mLayout.findViewWithTag(correctId);
        // The cast holds because addAnswer, and the offline reset, set the background with
        // setBackgroundColor.
        final int colorFromBg = ((ColorDrawable) answerText.getBackground()).getColor();
        final int colorToBg = mActivity.getResources().getColor(R.color.successColor);
        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFromBg, colorToBg);
        colorAnimation.setDuration(duration);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                answerText.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        // Starting 125 ms later, this runs right after the first animation, so the two together
        // flash to success and back.
        final ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(), colorToBg, colorFromBg);
        colorAnimation2.setDuration(duration);
        colorAnimation2.setStartDelay(duration);
        colorAnimation2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                answerText.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        // The text colour flashes the same way, from the link colour to the contrast colour and
        // back.
        final int colorFromText = mColors.getCorporateLinkColor();
        final int colorToText = mColors.getCorporateContrastColor();
        final ValueAnimator colorTextAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFromText, colorToText);
        colorTextAnimation.setDuration(duration);
        colorTextAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                answerText.setTextColor((int) animator.getAnimatedValue());
            }
        });
        final ValueAnimator colorTextAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(), colorToText, colorFromText);
        colorTextAnimation2.setDuration(duration);
        colorTextAnimation2.setStartDelay(duration);
        colorTextAnimation2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                answerText.setTextColor((int) animator.getAnimatedValue());
            }
        });
        // Stored in the field so resetToDefaults can cancel it if the next question arrives
        // mid-flash.
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(colorAnimation, colorAnimation2, colorTextAnimation, colorTextAnimation2);
        mAnimatorSet.start();

        mAnimatorSet.addListener(new Animator.AnimatorListener() {

            boolean startedTwice = false;
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the flash ends the to-success animations run once more after 150 ms,
                // leaving the correct answer in the success colours.
                colorAnimation.setStartDelay(150);
                colorTextAnimation.setStartDelay(150);
                colorAnimation.start();
                colorTextAnimation.start();
                showNextQuestionButton();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Shared by the correct-answer and wrong-answer paths; it hides the position strip, dims the
     * answers and slides the button in.
     */
    private void showNextQuestionButton(){
        int duration = 600;
        final HorizontalScrollView questionPositionScrollView = (HorizontalScrollView) mLayout.findViewById(R.id.questionPositionScrollView);
        final MeaRegularTextView nextQuestionButton = (MeaRegularTextView) mLayout.findViewById(R.id.nextQuestionButton);
        RelativeLayout anweserLayout = (RelativeLayout) mLayout.findViewById(R.id.anweserLayout);

        // fillAfter keeps the strip invisible after the fade; resetToDefaults clears it before the
        // next question.
        AlphaAnimation alphaAnimationScrollView = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimationScrollView.setDuration(duration);
        alphaAnimationScrollView.setStartOffset(100);
        alphaAnimationScrollView.setFillAfter(true);
        questionPositionScrollView.startAnimation(alphaAnimationScrollView);


        // Slides up from 1.5 parent heights below its final place into position, overshooting
        // slightly.
        Animation animButtonIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.5f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        animButtonIn.setDuration(duration);
        animButtonIn.setStartOffset(100);
        animButtonIn.setInterpolator(new OvershootInterpolator(0.9f));
        nextQuestionButton.setVisibility(View.VISIBLE);
        nextQuestionButton.setTextColor(mColors.getCorporateContrastColor());
        nextQuestionButton.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        nextQuestionButton.startAnimation(animButtonIn);
        // Sets the button label for the current position and enables it again after a previous
        // loading state.
        restoreNextQuestionButton();

        // Answers stay at half opacity after the fade through fillAfter; resetToDefaults clears
        // it.
        AlphaAnimation alphaAnimationAnswerLayout = new AlphaAnimation(1.0f, 0.5f);
        alphaAnimationAnswerLayout.setStartOffset(150);
        alphaAnimationAnswerLayout.setDuration(duration);
        alphaAnimationAnswerLayout.setFillAfter(true);
        anweserLayout.startAnimation(alphaAnimationAnswerLayout);

        nextQuestionButton.disableColorChange();
        nextQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling on the first tap keeps repeated taps from sending several
                // next-question requests; failure paths re-enable it through
                // restoreNextQuestionButton.
                nextQuestionButton.setEnabled(false);
                nextQuestionButton.setText(L.get("generalui//label//lbl_loading"));
                sendNextQuestionRequest(mQuiz.getId());

            }
        });
    }

    /**
     * Fades in the time bar and position strip, then starts the countdown; with a zero time limit
     * only the position strip appears and no timer starts.
     */
    private void showAndStartQuestionCounter(final RelativeLayout timeRemainingLayout){
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        // The same AlphaAnimation object is started on up to three views, so its
                        // end callback can run more than once; this flag keeps it to a single
                        // timer.
                        boolean timerStarted = false;
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!timerStarted) {
                    if (mTimeMax > 0) {
                        // Ticks every 50 ms for mTimeMax milliseconds and drives the progress bar
                        // in elapsed time.
                        mCountDownTimer = new CountDownTimer(mTimeMax, 50) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // With a 20000 ms limit and 15000 ms left, progress is 5000, a
                                // quarter of the bar.
                                int position = mTimeMax - (int) millisUntilFinished;
                                mProgressbar.setProgress(position);
                            }

                            // Fills the bar, greys the clock and bar, blocks answer taps and
                            // reports the timeout so the server reply can reveal the correct
                            // answer.
                            @Override
                            public void onFinish() {
                                mProgressbar.setProgress(mTimeMax);
                                mClockIcon.getBackground().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
                                mProgressbar.getProgressDrawable().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
                                mAnswerClicked = true;
                                sendTimeoutRequest(true);
                            }
                        };
                        mCountDownTimer.start();
                        timerStarted = true;
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The time bar and its shadow only appear for a timed question.
        if (mTimeMax > 0) {
            timeRemainingLayout.startAnimation(alphaAnimation);
            timeRemainingLayout.setVisibility(View.VISIBLE);
            mLayout.findViewById(R.id.active_filter_shadow).startAnimation(alphaAnimation);
            mLayout.findViewById(R.id.active_filter_shadow).setVisibility(View.VISIBLE);
        }
        mLayout.findViewById(R.id.questionPositionScrollView).startAnimation(alphaAnimation);
        mLayout.findViewById(R.id.questionPositionScrollView).setVisibility(View.VISIBLE);
    }

    /**
     * Sends the chosen option id; the reply colours the tapped answer, records the result in the
     * quiz userdata and then shows either the correct answer or the next-question button.
     */
    private void sendQuizChoiceRequest(final MeaRegularTextView answer, final ImageView icon) {
        String optionId = (String) answer.getTag();
        // An interrupted request calls this method again with the same answer and icon, sending
        // the choice anew.
        QuizRequest request = new QuizRequest(BaseRequest.eIndicator.notification, "", true) {
            @Override
            protected void interrupted() {
                sendQuizChoiceRequest(answer, icon);
            }
        };

        // After 10000 ms without a reply the internet-error notification is shown; the answer
        // stays locked and highlighted.
        request.setTimeoutLimit(10000);
        request.setTimeoutCallback(new BaseRequest.TimeoutCallback() {
            @Override
            public void onTimeout() {
                mNotificationController.setType(NotificationConst.eNotificationType.SYSTEM)
                        .setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice"))
                        .setMessage(L.get("generalui//alert//AlertMessage//alert_msg_internet_error"));
                mNotificationController.show();
            }
        });

        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                final QuizRequest.QuestionResultDataMapper data = (QuizRequest.QuestionResultDataMapper) params;
                // The check or cross icon overlays the tapped answer and is hidden again when its
                // animation ends.
                icon.setVisibility(View.VISIBLE);
                int color;
                String text;
                if (data.isCorrect()) {
                    color = mActivity.getResources().getColor(R.color.successColor);
                    text = L.get("features//quiz//label//lbl_correct_feedback");
                    answer.setBackgroundColor(color);
                    icon.setImageResource(R.drawable.check);
                    icon.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    color = mActivity.getResources().getColor(R.color.failColor);
                    text = L.get("features//quiz//label//lbl_wrong_feedback");
                    answer.setBackgroundColor(color);
                    icon.setImageResource(R.drawable.cross);
                    icon.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
                    // A wrong answer also vibrates the device for 200 ms.
                    vibrate();
                }

                animateFeedBackText(text, color);
                // Builds the comma-joined history, e.g. "" becomes "true" and then "true,false"
                // after a wrong second answer.
                if (mQuiz.getUserdata().isEmpty()){
                    mQuiz.setUserdata(String.valueOf(data.isCorrect()));
                }else {
                    mQuiz.setUserdata(mQuiz.getUserdata() + "," + String.valueOf(data.isCorrect()));
                }

                // The icon grows to three times its size while fading out over 1500 ms; the
                // listener on the fade decides what follows.
                ScaleAnimation scaleAnimationIcon = new ScaleAnimation(0.0f, 3.0f, 0.0f, 3.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                scaleAnimationIcon.setDuration(1500);
                AlphaAnimation alphaAnimationIcon = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimationIcon.setDuration(1500);
                AnimationSet animationSetIcon = new AnimationSet(true);
                animationSetIcon.addAnimation(scaleAnimationIcon);
                animationSetIcon.addAnimation(alphaAnimationIcon);
                animationSetIcon.setFillAfter(true);
                icon.startAnimation(animationSetIcon);
                alphaAnimationIcon.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    // A wrong answer flashes the correct option before the button appears; a
                    // correct one goes straight to the button.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        icon.setVisibility(View.GONE);
                        if (!data.isCorrect()) {
                            animateCorrectAnswer(data.getCorrectOptionId());
                        } else {
                            showNextQuestionButton();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        // The request is only sent when a network is connected or connecting.
        ConnectivityManager cm =
                (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            request.execute(mQuizData.getQuizId(), mQuizData.getQuestion().getQuestionId(), optionId);
        } else {
            mNotificationController.setType(NotificationConst.eNotificationType.SYSTEM)
                    .setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice"))
                    .setMessage(L.get("generalui//alert//AlertMessage//alert_msg_internet_error"));
            mNotificationController.show();
            // Offline, the answer is unlocked and its colours restored so the user can tap again;
            // the timer stopped by the tap is not started again.
            mAnswerClicked = false;
            answer.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
            answer.setTextColor(mColors.getCorporateBackgroundColor());
        }
    }

    /**
     * Shows the correct, wrong or timeout text in the given colour, scaling it in from its centre
     * after 500 ms with a slight overshoot.
     */
    private void animateFeedBackText(String text, int color){
        MeaRegularTextView feedbackText = (MeaRegularTextView) mLayout.findViewById(R.id.feedBackTextView);
        if (Utils.isTablet(mActivity)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) feedbackText.getLayoutParams();
            lp.topMargin = (int) Utils.convertDpToPixel(30);
            feedbackText.setLayoutParams(lp);
        }
        // With no timer the time bar is gone, so the text is placed below the title bar instead.
        if (mTimeMax == 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) feedbackText.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.titleBar);
            feedbackText.setLayoutParams(lp);
        }
        feedbackText.setTypeface(Typeface.DEFAULT_BOLD);
        feedbackText.setVisibility(View.VISIBLE);
        feedbackText.setText(text);
        feedbackText.setTextColor(color);

        ScaleAnimation scaleAnimationText = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimationText.setDuration(500);
        scaleAnimationText.setStartOffset(500);
        scaleAnimationText.setInterpolator(new OvershootInterpolator(1.2f));
        scaleAnimationText.setFillAfter(true);
        feedbackText.startAnimation(scaleAnimationText);
    }

    /**
     * Reports a question left without an answer by sending a null option; only when timeout is
     * true is the reply used to reveal the correct answer and record the result.
     */
    private void sendTimeoutRequest(final boolean timeout){
        QuizRequest request = new QuizRequest(BaseRequest.eIndicator.notification, "", true) {
            @Override
            protected void interrupted() {
                sendTimeoutRequest(timeout);
            }
        };

        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                // Calls with false come from the close button and onPause, when the dialog is
                // being dismissed, so their reply is ignored.
                if (timeout) {
                    final QuizRequest.QuestionResultDataMapper data = (QuizRequest.QuestionResultDataMapper) params;
                    animateCorrectAnswer(data.getCorrectOptionId());
                    animateFeedBackText(L.get("features//quiz//label//lbl_timeout"), mActivity.getResources().getColor(R.color.failColor));
                    if (mQuiz.getUserdata().isEmpty()){
                        mQuiz.setUserdata(String.valueOf(data.isCorrect()));
                    }else {
                        mQuiz.setUserdata(mQuiz.getUserdata() + "," + String.valueOf(data.isCorrect()));
                    }
                }
            }
        });

        // Unlike the choice and next-question requests, this one is sent without checking
        // connectivity or setting a timeout limit.
        request.execute(mQuizData.getQuizId(), mQuizData.getQuestion().getQuestionId(), null);
    }

    /**
     * Requests the next question for the quiz; an unfinished reply rebuilds this dialog, a
     * finished one opens the results screen.
     */
    private void sendNextQuestionRequest(final long quizId) {
        QuizRequest request = new QuizRequest(BaseRequest.eIndicator.notification, "", true) {
            @Override
            protected void interrupted() {
                sendNextQuestionRequest(quizId);
            }
        };

        request.setTimeoutLimit(10000);
        // On timeout the notification is shown and the button gets back its label and enabled
        // state for another try.
        request.setTimeoutCallback(new BaseRequest.TimeoutCallback() {
            @Override
            public void onTimeout() {
                mNotificationController.setType(NotificationConst.eNotificationType.SYSTEM)
                        .setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice"))
                        .setMessage(L.get("generalui//alert//AlertMessage//alert_msg_internet_error"));
                mNotificationController.show();
                restoreNextQuestionButton();
            }
        });
        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                int duration =  300;
                QuizRequest.QuizDataMapper response = (QuizRequest.QuizDataMapper) params;

                // A reply that is null changes nothing here, leaving the button disabled with its
                // loading text.
                if (response != null && !response.isFinished()) {
                    mQuizData = response;
                    // Card slides out one parent width to the left while the button and feedback
                    // text leave.
                    Animation animCardOut = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
                    );
                    Animation animButtonIn = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1.5f, Animation.RELATIVE_TO_PARENT, 0.0f
                    );
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    animCardOut.setDuration(duration);
                    animCardOut.setFillAfter(true);
                    // The button runs its entry slide through Utils.ReverseInterpolator over 300
                    // ms.
                    animButtonIn.setInterpolator(new Utils.ReverseInterpolator());
                    animButtonIn.setDuration(duration);
                    alphaAnimation.setDuration(duration);
                    mLayout.findViewById(R.id.nextQuestionButton).startAnimation(animButtonIn);
                    mLayout.findViewById(R.id.questionCardView).startAnimation(animCardOut);
                    mLayout.findViewById(R.id.feedBackTextView).startAnimation(alphaAnimation);

                    // The views are rebuilt only after the card has left the screen, so the new
                    // question never shows inside the outgoing card.
                    animCardOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // resetToDefaults has to run first to clear the held animations, the
                            // flag and the timer before startQuiz binds the new data.
                            resetToDefaults();
                            startQuiz();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else if (response != null && response.isFinished()) {
                    // The finished reply is handed to the results fragment along with the modal
                    // listener, and this dialog is dismissed.
                    mQuizData = response;
                    mViewController.addFragment(new QuizResultsFragment(mQuizData, mModalListener), true, true, true);
                    dismiss();
                }
            }
        });
        ConnectivityManager cm =
                (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            // Online, this dialog stops listening to notification buttons before the request is
            // sent.
            mNotificationController.removeNotificationButtonListener(this);
            request.execute(quizId);
        } else {
            mNotificationController.setType(NotificationConst.eNotificationType.SYSTEM)
                    .setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice"))
                    .setMessage(L.get("generalui//alert//AlertMessage//alert_msg_internet_error"));
            mNotificationController.show();
            restoreNextQuestionButton();
        }
    }

    /**
     * Puts the button back in its idle state; its label depends on whether the current question is
     * the last one.
     */
    private void restoreNextQuestionButton() {
        MeaRegularTextView nextQuestionButton = (MeaRegularTextView) mLayout.findViewById(R.id.nextQuestionButton);
        // When current position equals the maximum, e.g. 5 of 5, the button leads to the results.
        if (mQuizData.getMaxPosition() == mQuizData.getCurrentPosition()) {
            nextQuestionButton.setText(L.get("features//quiz//button//btn_to_result"));
        } else {
            nextQuestionButton.setText(L.get("features//quiz//button//btn_next_question"));
        }
        nextQuestionButton.setEnabled(true);
    }

    /**
     * Undoes everything a question leaves behind so startQuiz can reuse the same views for the
     * next one.
     */
    private void resetToDefaults() {
        RelativeLayout answerLayout = (RelativeLayout) mLayout.findViewById(R.id.anweserLayout);
        // The answer block gets full opacity and no held fade, and stays hidden until the new
        // card's scale-in ends.
        answerLayout.setAlpha(1.0f);
        answerLayout.clearAnimation();
        answerLayout.setVisibility(View.GONE);
        // Each answer's held animation is cancelled, reset and cleared so no icon or fade from the
        // previous question carries over.
        for (int i = 0; i < answerLayout.getChildCount(); i++) {
            if (answerLayout.getChildAt(i).getAnimation() != null) {
                answerLayout.getChildAt(i).getAnimation().cancel();
                answerLayout.getChildAt(i).getAnimation().reset();
            }
            answerLayout.getChildAt(i).clearAnimation();
        }

        // Stops a correct-answer flash that may still be running on an answer view.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        mLayout.findViewById(R.id.timeRemainingLayout).setVisibility(View.INVISIBLE);
        mLayout.findViewById(R.id.timeRemainingLayout).clearAnimation();
        mLayout.findViewById(R.id.active_filter_shadow).setVisibility(View.INVISIBLE);
        mLayout.findViewById(R.id.active_filter_shadow).clearAnimation();
        mLayout.findViewById(R.id.questionPositionScrollView).clearAnimation();
        mLayout.findViewById(R.id.questionPositionScrollView).setVisibility(View.INVISIBLE);
        mLayout.findViewById(R.id.nextQuestionButton).setVisibility(View.GONE);
        mLayout.findViewById(R.id.nextQuestionButton).clearAnimation();
        mLayout.findViewById(R.id.feedBackTextView).setVisibility(View.GONE);
        mLayout.findViewById(R.id.feedBackTextView).clearAnimation();

        // Answer taps are accepted again, the bar is emptied, and any countdown left from the
        // previous question is stopped.
        mAnswerClicked = false;
        mProgressbar.setProgress(0);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Builds a two-layer progress drawable: a faint full-width track in the separator colour and a
     * clip of the given colour that ProgressBar widens as progress grows.
     */
    private LayerDrawable createProgressbarDrawable(int color){
        final GradientDrawable.Orientation progressGradDirection = GradientDrawable.Orientation.LEFT_RIGHT;
        final GradientDrawable.Orientation bgProgressGradDirection = GradientDrawable.Orientation.LEFT_RIGHT;

        GradientDrawable bgProgressGradDrawable = new GradientDrawable(
                bgProgressGradDirection,
                new int[]{mColors.getSeparatorColor(), mColors.getSeparatorColor()});
        // Alpha 100 of 255 keeps the track translucent.
        bgProgressGradDrawable.setAlpha(100);
        bgProgressGradDrawable.setShape(GradientDrawable.RECTANGLE);
        bgProgressGradDrawable.setCornerRadius(Utils.convertDpToPixel(5));
        // A ClipDrawable at level 0 draws nothing, so the track is given a non-zero level;
        // ProgressBar leaves the background layer's level alone.
        ClipDrawable bgProgressClip  = new ClipDrawable(bgProgressGradDrawable, Gravity.FILL_HORIZONTAL, ClipDrawable.HORIZONTAL);
        bgProgressClip.setLevel(100);


        GradientDrawable progressGradDrawable = new GradientDrawable(progressGradDirection, new int[] { color, color });
        progressGradDrawable.setShape(GradientDrawable.RECTANGLE);
        progressGradDrawable.setCornerRadius(Utils.convertDpToPixel(5));
        // Clipped from the start edge, so the coloured part grows left to right as ProgressBar
        // raises the level of the progress layer.
        ClipDrawable progressClip  = new ClipDrawable(progressGradDrawable, Gravity.START, ClipDrawable.HORIZONTAL);

        // Layer them up ...
        Drawable[] progressDrawables = { bgProgressClip, progressClip };
        LayerDrawable progressLayerDrawable = new LayerDrawable(progressDrawables);

        // ProgressBar finds the track and fill layers by these ids, so they must match the layer
        // order background then progress.
        progressLayerDrawable.setId(0,android.R.id.background );
        progressLayerDrawable.setId(1,android.R.id.progress );

        return progressLayerDrawable;
    }

    /**
     * Requires the vibrate permission.
     */
    private void vibrate(){
        Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }

    /**
     * Leaving the screen counts as abandoning an unanswered question, and the dialog is dismissed
     * so it is never resumed mid-question.
     */
    @Override
    public void onPause(){
        if (!mAnswerClicked) {
            sendTimeoutRequest(false);
        }
        dismiss();
        super.onPause();
    }

    /**
     * Runs on every dismissal path: close button, pause, negative notification button and the move
     * to results.
     */
    @Override
    public void onDismiss(DialogInterface dialog){
        mNotificationController.removeNotificationButtonListener(this);
        if (mModalListener != null){
            mModalListener.onModalIsClosed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onPositiveButtonPressed() {

    }

    @Override
    public void onNegativeButtonPressed() {
        // Reached through the notification listener registered in the constructor.
        dismiss();
    }
}
