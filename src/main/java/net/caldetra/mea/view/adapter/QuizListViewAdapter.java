/*
 * Feeds a list view with quiz cards built from the locally stored quiz list. Each card is coloured
 * from the shared colour scheme and shows its timer, points and per-question progress, read from
 * the quiz's stored user data. The constructor loads the list, registers the adapter as a button
 * listener on the big-mode notification controller and, when logged in, fetches user data; a 200
 * reply reloads the list through notifyDataSetChanged. Tapping a card calls sendQuizRequest, which
 * opens a quiz or results fragment on success, or stores the quiz id in mQuizID and shows a retry
 * notice when offline or timed out. The notice's positive button resends the request for that id
 * and the negative button clears it, while an open quiz modal detaches the adapter from those
 * buttons until it closes.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.QuizQueries;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.QuizRequest;
import net.caldetra.mea.network.request.UserDataRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.QuizFragment;
import net.caldetra.mea.view.fragments.QuizResultsFragment;

public class QuizListViewAdapter extends BaseAdapter implements INotification.INotificationButton{

    private static String TAG = QuizListViewAdapter.class.getSimpleName();

    private Activity mActivity;
    private GlobalPreferences mGlobalPreferences;
    private List<Quiz> mQuizList;
    private MeaColor mColors;
    private NotificationController mNotificationController;
    /**
     * Id of the quiz whose request is waiting for a retry, or -1 when none is pending. It is set
     * by the timeout and offline paths and read by onPositiveButtonPressed. It is reset to -1 by a
     * successful response or by the negative button.
     */
    private long mQuizID = -1;

    /**
     * Banner size shared by every row, measured once from the first laid-out card's inner layout;
     * a width of 0 means no card has been measured yet.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;

    /**
     * Registration as a notification button listener happens here, so a retry notice raised before
     * any quiz modal opens is answered by this adapter. sendUserDataRequest does nothing when no
     * session is logged in, so the list is then shown as stored.
     */
    public QuizListViewAdapter(Activity activity){
        mActivity = activity;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mQuizList = QuizQueries.getInstance().getQuizList();
        mNotificationController = NotificationController.getBigModeInstance();
        mNotificationController.addNotificationButtonListener(this);
        sendUserDataRequest();
    }

    /**
     * The list is re-read from the queries before notifying, so every refresh, including the one
     * triggered by the user-data reply, binds the latest finished flags and user data rather than
     * the list captured at construction.
     */
    @Override
    public void notifyDataSetChanged() {
        mQuizList = QuizQueries.getInstance().getQuizList();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mQuizList.size();
    }

    @Override
    public Object getItem(int position) {
        return mQuizList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    /**
     * Binds one quiz card, reusing the ViewHolder kept in a recycled view's tag. Every branch
     * below sets visibility, text, colours and layout rules explicitly in both directions, because
     * a recycled view still carries the state of whichever quiz it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Quiz current = mQuizList.get(position);
        final ViewHolder holder;
        if (convertView == null){
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_quiz, parent, false);

            holder = new ViewHolder();

            holder.headline = (MeaRegularTextView) convertView.findViewById(R.id.quizHeadline);
            holder.desciption = (MeaRegularTextView) convertView.findViewById(R.id.quizDesciption);
            holder.quizDetailLayout = (RelativeLayout) convertView.findViewById(R.id.quizDetailLayout);
            holder.quizMarkImage = (ImageView) convertView.findViewById(R.id.quizMarkImage);
            holder.questionCounterLabel = (MeaRegularTextView) convertView.findViewById(R.id.questionCounterLabel);
            holder.timerLayout = (RelativeLayout) convertView.findViewById(R.id.timerLayout);
            holder.timerImage = (ImageView) convertView.findViewById(R.id.timerImage);
            holder.timerLabel = (MeaRegularTextView) convertView.findViewById(R.id.timerLabel);
            holder.pointsImage = (ImageView) convertView.findViewById(R.id.pointsImage);
            holder.pointsLabel = (MeaRegularTextView) convertView.findViewById(R.id.pointsLabel);
            holder.quizBanner = (ImageView) convertView.findViewById(R.id.quizBanner);
            holder.startQuizLayout = (RelativeLayout) convertView.findViewById(R.id.startQuizButton);
            holder.startQuizLabel = (MeaRegularTextView) convertView.findViewById(R.id.startQuizLabel);
            holder.innerlayout = (RelativeLayout) convertView.findViewById(R.id.quizCardInnerLayout);
            holder.cardView = (CardView) convertView.findViewById(R.id.quizCardView);
            holder.entry = (RelativeLayout) convertView;
            holder.overlay = (RelativeLayout) convertView.findViewById(R.id.overlay);
            holder.quizProgressLayout = (LinearLayout) convertView.findViewById(R.id.quizProgressLayout);
            holder.participationLabel = (MeaRegularTextView) convertView.findViewById(R.id.participationLabel);
            holder.gamificationLabel = (MeaRegularTextView) convertView.findViewById(R.id.gamificationLabel);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.cardView.getBackground().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);

        // With corner-overlap prevention off, the card does not add inner padding for its rounded
        // corners on older platform versions, so content reaches the card edges.
        holder.cardView.setPreventCornerOverlap(false);

        holder.innerlayout.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

        holder.headline.setTypeface(Typeface.DEFAULT_BOLD);
        holder.headline.setText(current.getName());
        holder.headline.setTextColor(mColors.getFontColor());
        holder.desciption.setText(current.getDesciption());
        holder.desciption.setTextColor(mColors.getFontColor());
        holder.desciption.fitTextToBox(true);

        // Until a width is known, sizing waits for a one-shot global layout listener on the inner
        // layout; rows bound before that first layout pass each register their own listener. The
        // height is the width times the constant, for example 1000 px wide gives (int) 349.85 =
        // 349 px high.
        if (mImageWidth == 0){
            holder.innerlayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed before anything else so it runs only once; the
                    // aliveness check is needed because calling remove on a dead ViewTreeObserver
                    // throws IllegalStateException.
                    if (holder.innerlayout.getViewTreeObserver().isAlive()) {
                        holder.innerlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    mImageWidth = holder.innerlayout.getWidth();
                    mImageHeight = (int) ((double)mImageWidth * 0.3498542274);

                    // The overlay is given the same size as the banner so it covers exactly the
                    // image area on started or finished quizzes.
                    holder.quizBanner.getLayoutParams().width = mImageWidth;
                    holder.quizBanner.getLayoutParams().height = mImageHeight;

                    holder.overlay.getLayoutParams().width = mImageWidth;
                    holder.overlay.getLayoutParams().height = mImageHeight;

                    // Loading starts only after the view has its final size. dontAnimate shows the
                    // image without Glide's transition, which matters when recycled rows swap
                    // images.
                    Glide
                            .with(mActivity)
                            .load(current.getImage())
                            .dontAnimate()
                            .into(holder.quizBanner);
                }
            });
        }else{
            holder.quizBanner.getLayoutParams().width = mImageWidth;
            holder.quizBanner.getLayoutParams().height = mImageHeight;

            holder.overlay.getLayoutParams().width = mImageWidth;
            holder.overlay.getLayoutParams().height = mImageHeight;

            Glide
                    .with(mActivity)
                    .load(current.getImage())
                    .dontAnimate()
                    .into(holder.quizBanner);
        }

        // The detail strip uses the corporate colour at 15% alpha as a tint, while the icons and
        // labels in it use the full colour.
        holder.quizDetailLayout.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.15f));
        holder.quizMarkImage.setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        holder.questionCounterLabel.setText(current.getQuestionCounter() + " " + L.get("features//quiz//label//lbl_questions"));
        holder.questionCounterLabel.setTextColor(mColors.getCorporateBackgroundColor());

        boolean gamification = false;

        // Points are shown only when all three hold: the quiz awards points per question, ranking
        // is enabled, and a session is logged in.
        if (current.getQuestionGamificationPoints() > 0 && mGlobalPreferences.isRankingEnabled() && SessionController.getInstance().isLoggedIn()){
            gamification = true;
        }

        // A timer value of 0 means the quiz has no timer, so both timer views are hidden.
        if (current.getTimer() != 0){
            holder.timerLabel.setVisibility(View.VISIBLE);
            holder.timerImage.setVisibility(View.VISIBLE);

            holder.timerImage.setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            // The localized label holds a "%@" placeholder that is replaced with the timer value.
            holder.timerLabel.setText(L.get("features//quiz//label//lbl_timer").replace("%@", String.valueOf(current.getTimer())));
            holder.timerLabel.setTextColor(mColors.getCorporateBackgroundColor());

            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.timerLayout.getLayoutParams();
            // Passing 0 to addRule clears a rule; the opposite rule must be cleared because
            // recycled params keep it. Without points the timer moves to the right edge, and with
            // points it is centred so the points can sit beside it.
            if (!gamification){
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }else{
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            holder.timerLayout.setLayoutParams(lp);
        }else{
            holder.timerLabel.setVisibility(View.GONE);
            holder.timerImage.setVisibility(View.GONE);
        }

        if (gamification){
            holder.pointsImage.setVisibility(View.VISIBLE);
            holder.pointsLabel.setVisibility(View.VISIBLE);

            holder.pointsImage.setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            // The per-question point value replaces the "%@" placeholder in the points label.
            holder.pointsLabel.setText(L.get("features//quiz//label//lbl_points").replace("%@", String.valueOf(current.getQuestionGamificationPoints())));
            holder.pointsLabel.setTextColor(mColors.getCorporateBackgroundColor());
        }else{
            holder.pointsImage.setVisibility(View.GONE);
            holder.pointsLabel.setVisibility(View.GONE);
        }

        boolean startedQuiz = false;
        // Any non-empty user data string means at least one answer was recorded, so the quiz
        // counts as started even if not finished.
        if (!current.getUserdata().isEmpty()){
             startedQuiz = true;
        }

        if (current.getFinished() || startedQuiz){
            // User data is a comma-separated list with one entry per answered question, for
            // example "true,false,true" gives three results.
            final String[] results = current.getUserdata().split(",");

            holder.overlay.setVisibility(View.VISIBLE);

            if (current.getFinished()){
                holder.participationLabel.setText(L.get("features//quiz//label//lbl_already_participated"));

                if (gamification){
                    holder.gamificationLabel.setVisibility(View.VISIBLE);

                    // Only entries exactly equal to "true" count as correct. For example, 10
                    // points per question and "true,false,true" show 10 × 2 = 20 points.
                    int correctCounter = 0;
                    for (String string : results){
                        if (string.equals("true")){
                            correctCounter ++;
                        }
                    }

                    holder.gamificationLabel.setText((current.getQuestionGamificationPoints() * correctCounter) + " " + L.get("features//gamification//label//lbl_points"));
                    holder.gamificationLabel.setTypeface(Typeface.DEFAULT_BOLD);
                }else{
                    holder.gamificationLabel.setVisibility(View.GONE);
                }
            }else{
                // A started but unfinished quiz shows the continue text and never the earned
                // points.
                holder.participationLabel.setText(L.get("features//quiz//label//lbl_continue"));
                holder.gamificationLabel.setVisibility(View.GONE);
            }

            holder.participationLabel.setTypeface(Typeface.DEFAULT_BOLD);
            // Started or finished quizzes replace the start label with the progress strip, and the
            // button background switches to the lighter colour.
            holder.startQuizLayout.getBackground().setColorFilter(mColors.getLighterBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            holder.startQuizLabel.setVisibility(View.GONE);
            holder.quizProgressLayout.setVisibility(View.VISIBLE);

            holder.entry.findViewById(R.id.quizProgressScrollView).setVisibility(View.VISIBLE);
            // The remaining count is questions minus recorded answers, for example 5 questions
            // with 3 results draw 3 marks and 2 open circles.
            addQuizProgress(holder.quizProgressLayout, results, current.getQuestionCounter() - results.length);
        }else{
            // Untouched quizzes hide the overlay and the progress strip, and show the start label
            // on the corporate colour.
            holder.overlay.setVisibility(View.GONE);
            holder.startQuizLayout.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            holder.quizProgressLayout.setVisibility(View.GONE);
            holder.entry.findViewById(R.id.quizProgressScrollView).setVisibility(View.GONE);
            holder.startQuizLabel.setVisibility(View.VISIBLE);
            holder.startQuizLabel.setTextColor(mColors.getCorporateContrastColor());
            holder.startQuizLabel.setText(L.get("features//quiz//button//btn_start_quiz"));
        }


        // The click listener is set on every bind so a recycled card requests the quiz it
        // currently shows, not the one it was created for.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendQuizRequest(current.getId());
            }
        });

        // Only the last row gets a 21 dp bottom margin; every other row is reset to 0 because a
        // recycled last row would otherwise keep its margin.
        if (position == (mQuizList.size() - 1)){
            ((RelativeLayout.LayoutParams)holder.cardView.getLayoutParams()).bottomMargin = (int) Utils.convertDpToPixel(21);
        }else{
            ((RelativeLayout.LayoutParams)holder.cardView.getLayoutParams()).bottomMargin = 0;
        }

        return convertView;
    }

    /**
     * Rebuilds the progress strip from scratch: it clears old icons, adds one 20 dp icon with 5 dp
     * side margins per result, then adds `left` open circles. A zero or negative `left` adds no
     * circles because the loop body never runs.
     */
    private void addQuizProgress(LinearLayout container, String[] results, int left){
        container.removeAllViews();
        container.setBackgroundColor(mColors.getLighterBackgroundColor());

        final int MARGIN = (int) Utils.convertDpToPixel(5);
        final int SIZE = (int) Utils.convertDpToPixel(20);

        for (int i = 0; i < results.length; i ++){
            // Boolean.valueOf is true only for "true", ignoring case, so every other entry,
            // including an empty one, is drawn as a wrong answer.
            boolean correct = Boolean.valueOf(results[i]);

            ImageView imageView = new ImageView(mActivity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SIZE, SIZE);
            lp.rightMargin = MARGIN;
            lp.leftMargin = MARGIN;
            imageView.setLayoutParams(lp);

            if (correct){
                // Drawables loaded from the same resource share state; mutate gives this icon its
                // own copy so the tint does not spread to other uses of the drawable.
                imageView.setBackground(mActivity.getResources().getDrawable(R.drawable.right));
                imageView.getBackground().mutate().setColorFilter(mActivity.getResources().getColor(R.color.successColor), PorterDuff.Mode.SRC_ATOP);
            }else{
                imageView.setBackground(mActivity.getResources().getDrawable(R.drawable.wrong));
                imageView.getBackground().mutate().setColorFilter(mActivity.getResources().getColor(R.color.failColor), PorterDuff.Mode.SRC_ATOP);
            }

            container.addView(imageView);
        }

        if (left != 0){
            for (int i = 0 ; i < left; i ++){
                ImageView imageView = new ImageView(mActivity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SIZE, SIZE);
                lp.rightMargin = MARGIN;
                lp.leftMargin = MARGIN;
                imageView.setLayoutParams(lp);

                imageView.setBackground(mActivity.getResources().getDrawable(R.drawable.oval));
                // Unanswered slots use the corporate colour at 25% alpha so they read as
                // placeholders beside the answered marks.
                imageView.getBackground().mutate().setColorFilter(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.25f), PorterDuff.Mode.SRC_ATOP);

                container.addView(imageView);
            }
        }
    }

    /**
     * Caches each card's child views after the first inflation, so getView does not repeat
     * findViewById on recycled rows; it is stored as the row's tag.
     */
    static class ViewHolder {
        MeaRegularTextView headline;
        MeaRegularTextView desciption;
        RelativeLayout quizDetailLayout;
        MeaRegularTextView questionCounterLabel;
        RelativeLayout timerLayout;
        ImageView timerImage;
        MeaRegularTextView timerLabel;
        ImageView pointsImage;
        MeaRegularTextView pointsLabel;
        ImageView quizBanner;
        MeaRegularTextView startQuizLabel;
        ImageView quizMarkImage;
        RelativeLayout startQuizLayout;
        RelativeLayout innerlayout;
        CardView cardView;
        RelativeLayout entry;
        RelativeLayout overlay;
        LinearLayout quizProgressLayout;
        MeaRegularTextView participationLabel;
        MeaRegularTextView gamificationLabel;
    }

    /**
     * Fetches one quiz by id and opens it in a modal fragment; it is public so it can be called
     * from outside for a given id. If the request is interrupted it restarts itself with the same
     * id.
     */
    public void sendQuizRequest(final long id){
        QuizRequest request = new QuizRequest(BaseRequest.eIndicator.full, "", true) {
            @Override
            protected void interrupted() {
                sendQuizRequest(id);
            }
        };

        request.setTimeoutCallback(new BaseRequest.TimeoutCallback() {
            @Override
            public void onTimeout() {
                // Stores the id before showing the notice so the positive button can retry the
                // same quiz.
                mQuizID = id;

                mNotificationController
                        .setType(NotificationConst.eNotificationType.SYSTEM)
                        .setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice"))
                        .setMessage(L.get("generalui//alert//AlertMessage//alert_msg_internet_error"))
                        .setPositiveButtonText(L.get("generalui//button//btn_retry"));
                mNotificationController.show();
            }
        });

        request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                // A response clears any pending retry id, whether or not it can be mapped.
                mQuizID = -1;
                if (params instanceof QuizRequest.QuizDataMapper){
                    QuizRequest.QuizDataMapper response = (QuizRequest.QuizDataMapper) params;

                    // While the modal is open, the adapter is detached from the notification
                    // buttons so notices shown by the quiz do not trigger a quiz retry here, and
                    // the slide-out menu is disabled. On close, it re-registers, refreshes user
                    // data so the card's progress reflects the new answers, and re-enables the
                    // menu and menu clicks. The status bar is coloured only on API 21 and up,
                    // where setStatusBarColor exists.
                    ModalListener quizModal = new ModalListener() {
                        @Override
                        public void onModalIsReady() {
                            mNotificationController.removeNotificationButtonListener(QuizListViewAdapter.this);
                            if (Build.VERSION.SDK_INT >= 21) {
                                Window window = mActivity.getWindow();
                                window.setStatusBarColor(mColors.getCorporateColorDark());
                            }
                            ViewController.getInstance().setSlideOutMenuEnabled(false);
                            ViewController.getInstance().onModalIsReady();
                        }

                        @Override
                        public void onModalIsClosed() {
                            mNotificationController.addNotificationButtonListener(QuizListViewAdapter.this);
                            sendUserDataRequest();
                            if (Build.VERSION.SDK_INT >= 21) {
                                mActivity.getWindow().setStatusBarColor(mColors.getCorporateColorDark());
                            }
                            ViewController.getInstance().setSlideOutMenuEnabled(true);
                            ViewController.getInstance().setMenuClickEnabled(true);
                            ViewController.getInstance().onModalIsClosed();
                        }
                    };

                    // Finished quizzes open the results fragment and unfinished ones open the quiz
                    // itself, both with the same modal listener.
                    if (!response.isFinished()){
                        QuizFragment quizFragment = new QuizFragment(response, quizModal);
                        ViewController.getInstance().addFragment(quizFragment, true, true, true);
                    }else if (response.isFinished()){
                        QuizResultsFragment quizResultsFragment = new QuizResultsFragment(response, quizModal);
                        ViewController.getInstance().addFragment(quizResultsFragment, true, true, true);
                    }
                }
            }
        });

        // Connectivity is checked first; getActiveNetworkInfo returns null when no network exists.
        // Without a network, the same retry notice as for a timeout is shown and no request is
        // sent.
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected){
            request.execute(id);
        } else {
            mQuizID = id;

            mNotificationController
                    .setType(NotificationConst.eNotificationType.SYSTEM)
                    .setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice"))
                    .setMessage(L.get("generalui//alert//AlertMessage//alert_msg_internet_error"))
                    .setPositiveButtonText(L.get("generalui//button//btn_retry"));
            mNotificationController.show();
        }
    }

    /**
     * Runs only for a logged-in session and sends a single GET with null parameters. If
     * interrupted, it calls itself again.
     */
    private void sendUserDataRequest(){
        if (SessionController.getInstance().isLoggedIn()) {
            UserDataRequest request = new UserDataRequest(BaseRequest.eIndicator.notification, "", true) {
                @Override
                protected void interrupted() {
                    sendUserDataRequest();
                }
            };

            request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
                @Override
                public void callback(Object params) {
                    // The reply is cast to an int status; only 200 reloads the list, and any other
                    // status leaves the cards unchanged.
                    if ((int) params == 200) {
                        notifyDataSetChanged();
                    }
                }
            });

            UserDataRequest.ParamsContainer[] containerArray = new UserDataRequest.ParamsContainer[1];
            containerArray[0] = new UserDataRequest.ParamsContainer(null, BaseRequest.eReqType.GET);

            request.execute(containerArray);
        }
    }

    /**
     * Retries the quiz whose id was stored when the notice was raised.
     */
    @Override
    public void onPositiveButtonPressed() {
        sendQuizRequest(mQuizID);
    }

    /**
     * Dismissing the notice drops the pending retry.
     */
    @Override
    public void onNegativeButtonPressed() {
        mQuizID = -1;
    }

    /**
     * Lets the owner detach this adapter from the shared notification controller, which otherwise
     * keeps a reference to it and its activity.
     */
    public void removeNotificationBtnListener(){
        mNotificationController.removeNotificationButtonListener(this);
    }
}
