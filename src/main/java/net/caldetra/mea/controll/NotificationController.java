/*
 * Shows in-app banners over the current activity, or over an open dialog, through two lazily
 * created singletons. The Default controller slides a card in at the top and closes it after
 * DISPLAY_TIME; the BigMode controller fades in a dimmed full-screen overlay with a centred card
 * that only its buttons close. Setters fill mNext, and show() hands that content to display() on
 * the main thread. From there a banner runs display → animate(true) → close → animate(false) →
 * finishClose → removeView, with mIsShowing and mIsClosing guarding each step. Listeners hear of
 * opening, closing, buttons, and a banner already being in use.
 */
package net.caldetra.mea.controll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.interfaces.INotification;
import net.caldetra.mea.interfaces.NotificationReceiveNotifier;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.BasicActivity;

import org.json.JSONObject;

/**
 * In-app notification banners shown on top of the current screen.
 * getInstance(): small banner at the top that closes by itself after a while or on tap (a tap opens its link).
 * getBigModeInstance(): box in the middle of the dimmed screen that stays until one of its buttons is pressed.
 * The setters collect the content of the next banner, show() displays it (may be called from any thread).
 */
public class NotificationController {

    private static final String TAG = NotificationController.class.getSimpleName();

    /**
     * Length in milliseconds of the slide (Default) or fade (BigMode), both in and out.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * Milliseconds a Default banner stays before mAutoCloseRunnable closes it; BigMode banners get
     * no timer.
     */
    private static final int DISPLAY_TIME = 5000;

    /**
     * Both singletons are replaced as a pair by reCreateInstances().
     */
    private static NotificationController sInstance;
    private static NotificationController sBigModeInstance;

    private final NotificationConst.NotificationViewType mViewType;
    /**
     * Bound to the main looper; it moves show() onto the UI thread and runs the auto close there,
     * so all view and state changes happen on one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Collects setter values until show() takes it and puts a fresh Content here, so values never
     * carry over to the next banner.
     */
    private Content mNext = new Content();
    /**
     * Content now on screen; finishClose sets it to null, so readers check mIsShowing first.
     */
    private Content mCurrent;
    /**
     * Only the latest blocked content is kept; a second blocked show() overwrites the first.
     */
    private Content mBlockedContent;
    private final Set<NotificationConst.eNotificationType> mBlockedTypes = new HashSet<>();

    private View mView;
    private ObjectAnimator mAnimator;
    /**
     * Volatile so that isShowing() called off the main thread sees the value last written on it.
     */
    private volatile boolean mIsShowing = false;
    /**
     * True from the start of close() until finishClose; taps, updates and a second close are
     * ignored meanwhile.
     */
    private boolean mIsClosing = false;

    private final List<INotification.INotificationView> mViewListeners = new ArrayList<>();
    private final List<INotification.INotificationButton> mButtonListeners = new ArrayList<>();
    private final List<NotificationReceiveNotifier> mReceiveListeners = new ArrayList<>();

    /**
     * Every close and removeView removes it, so a pending run cannot close a later banner early.
     */
    private final Runnable mAutoCloseRunnable = new Runnable() {
        @Override
        public void run() {
            close(true);
        }
    };

    /**
     * content of one banner
     */
    private static final class Content {
        /**
         * Used by isCurrent only when no reference is set.
         */
        private Long notificationId;
        private String message;
        private String title;
        /**
         * Opened on tap; for SWITCH_CONVENTION it must hold a convention id, since onBannerClicked
         * parses it with Long.parseLong.
         */
        private String deepLink;
        /**
         * Chat partner that getTarget puts into the chat-detail link.
         */
        private String partner;
        private NotificationConst.eNotificationType type;
        private String image;
        /**
         * Stored notification, used for matching in isCurrent, for the news target and for the
         * chat partner's name.
         */
        private Notifications reference;
        private String timestamp;
        /**
         * BigMode only; when empty the positive button is hidden and the negative one reads OK
         * instead of cancel.
         */
        private String positiveButtonText;
        /**
         * Added to the view listeners for this banner only, see getViewListeners.
         */
        private INotification.INotificationView viewCallback;
        /**
         * Told whether the convention switch started by a tap succeeded.
         */
        private INotification.INotificationOperation operationCallback;
    }

    private NotificationController(NotificationConst.NotificationViewType viewType) {
        mViewType = viewType;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized NotificationController getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationController(NotificationConst.NotificationViewType.Default);
        }
        return sInstance;
    }

    public static synchronized NotificationController getBigModeInstance() {
        if (sBigModeInstance == null) {
            sBigModeInstance = new NotificationController(NotificationConst.NotificationViewType.BigMode);
        }
        return sBigModeInstance;
    }

    /**
     * replaces both instances by new ones without listeners; a banner still on screen is removed
     */
    public static synchronized void reCreateInstances() {
        // removeView takes the banner off screen without notifying listeners; the old instance's
        // pending and blocked content are dropped with it.
        if (sInstance != null) {
            sInstance.removeView();
        }
        if (sBigModeInstance != null) {
            sBigModeInstance.removeView();
        }
        sInstance = new NotificationController(NotificationConst.NotificationViewType.Default);
        sBigModeInstance = new NotificationController(NotificationConst.NotificationViewType.BigMode);
    }

    /**
     * Goes through the getters, so asking before any banner creates the instance and returns
     * false.
     */
    public static boolean isShowing(NotificationConst.NotificationViewType viewType) {
        if (viewType.equals(NotificationConst.NotificationViewType.BigMode)) {
            return getBigModeInstance().isShowing();
        }
        return getInstance().isShowing();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public NotificationController setNotificationId(Long notificationId) {
        mNext.notificationId = notificationId;
        return this;
    }

    public NotificationController setMessage(String message) {
        mNext.message = message;
        return this;
    }

    public NotificationController setTitle(String title) {
        mNext.title = title;
        return this;
    }

    public NotificationController setDeepLink(String deepLink) {
        mNext.deepLink = deepLink;
        return this;
    }

    public NotificationController setPartner(String partner) {
        mNext.partner = partner;
        return this;
    }

    public NotificationController setType(NotificationConst.eNotificationType type) {
        mNext.type = type;
        return this;
    }

    public NotificationController setImage(String image) {
        mNext.image = image;
        return this;
    }

    public NotificationController setNotificationReference(Notifications reference) {
        mNext.reference = reference;
        return this;
    }

    public NotificationController setTimestamp(String timestamp) {
        mNext.timestamp = timestamp;
        return this;
    }

    public NotificationController setPositiveButtonText(String positiveButtonText) {
        mNext.positiveButtonText = positiveButtonText;
        return this;
    }

    public NotificationController setViewCallback(INotification.INotificationView viewCallback) {
        mNext.viewCallback = viewCallback;
        return this;
    }

    public NotificationController setOperationCallback(INotification.INotificationOperation operationCallback) {
        mNext.operationCallback = operationCallback;
        return this;
    }

    /**
     * shows the banner with the values set since the last show()
     */
    public void show() {
        // mNext is taken before any posting, so setters called right after show() fill the next
        // banner, not this one.
        final Content content = mNext;
        mNext = new Content();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            display(content);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    display(content);
                }
            });
        }
    }

    /**
     * updates the texts of the banner on screen if it shows the given notification
     *
     * @return true if the banner showed it
     */
    public boolean updateCurrent(Notifications notification) {
        // Also false while closing, so a banner sliding out is not refreshed.
        if (!mIsShowing || mIsClosing || !isCurrent(notification)) {
            return false;
        }
        mCurrent.reference = notification;
        // A notification without a message shows its title as the message.
        mCurrent.message = (notification.getMessage() == null ? notification.getTitle() : notification.getMessage());
        mCurrent.title = notification.getTitle();
        mCurrent.deepLink = notification.getLink();
        // A missing unix timestamp is passed to the formatter as an empty string.
        mCurrent.timestamp = Utils.changeTimeformatForToday((notification.getUnix_ts() == null ? "" : notification.getUnix_ts().toString()), true);
        bindContent(mCurrent);
        // Restarts the full 5000 ms for the updated Default banner; the old pending run is removed
        // first so only one is queued.
        if (mViewType.equals(NotificationConst.NotificationViewType.Default)) {
            mHandler.removeCallbacks(mAutoCloseRunnable);
            mHandler.postDelayed(mAutoCloseRunnable, DISPLAY_TIME);
        }
        return true;
    }

    /**
     * closes the banner at once if it shows the given notification
     */
    public void forceClose(Notifications notification) {
        if (mIsShowing && isCurrent(notification)) {
            // Unanimated, so finishClose runs now and listeners get onNotificationClosed right
            // away.
            close(false);
        }
    }

    /**
     * banners of these types are held back until they are unblocked
     */
    public void blockNotifications(NotificationConst.eNotificationType... types) {
        // The set ignores duplicates; blocked content waits in mBlockedContent until an unblock
        // call.
        Collections.addAll(mBlockedTypes, types);
    }

    public void unblockNotifications(NotificationConst.eNotificationType type) {
        mBlockedTypes.remove(type);
        // The parked content goes through display(), so if a banner is on screen it is reported as
        // already in use instead of being shown.
        showBlockedContent();
    }

    public void unblockAllNotifications() {
        mBlockedTypes.clear();
        showBlockedContent();
    }

    /**
     * ends a running slide animation at once
     */
    public void cancelAnimation() {
        if (mAnimator != null) {
            // end() jumps to the final value and fires onAnimationEnd, so a running slide out
            // completes the close immediately.
            mAnimator.end();
        }
    }

    public void addNotificationViewListener(INotification.INotificationView listener) {
        // Duplicates are skipped so each listener hears each event once.
        if (!mViewListeners.contains(listener)) {
            mViewListeners.add(listener);
        }
    }

    public void removeNotificationViewListener(INotification.INotificationView listener) {
        mViewListeners.remove(listener);
    }

    public void addNotificationButtonListener(INotification.INotificationButton listener) {
        if (!mButtonListeners.contains(listener)) {
            mButtonListeners.add(listener);
        }
    }

    public void removeNotificationButtonListener(INotification.INotificationButton listener) {
        mButtonListeners.remove(listener);
    }

    public void addNotificationReceiveNotifierListener(NotificationReceiveNotifier listener) {
        if (!mReceiveListeners.contains(listener)) {
            mReceiveListeners.add(listener);
        }
    }

    public void removeNotificationReceiveNotifierListener(NotificationReceiveNotifier listener) {
        mReceiveListeners.remove(listener);
    }

    private void display(Content content) {
        // Content without a type can never be blocked.
        if (content.type != null && mBlockedTypes.contains(content.type)) {
            Log.d(TAG, "notification blocked " + content.type);
            mBlockedContent = content;
            return;
        }
        // There is no queue: a banner arriving while one is shown is only reported to listeners,
        // then dropped.
        if (mIsShowing) {
            for (INotification.INotificationView listener : getViewListeners(content)) {
                listener.onNotificationViewAlreadyInUse(mViewType);
            }
            return;
        }
        BasicActivity activity = Controller.getInstance().getCurrentActivity();
        // Listeners get onNotificationClosed so they do not wait for a banner that never appears.
        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "no activity to show the notification");
            for (INotification.INotificationView listener : getViewListeners(content)) {
                listener.onNotificationClosed(mViewType);
            }
            return;
        }

        // Inflated without a parent; its layout params are given when it is added to the container
        // below.
        View card = activity.getLayoutInflater().inflate(R.layout.notification_view, null, false);
        MeaColor colors = MeaColor.getInstance();
        FrameLayout.LayoutParams params;
        // BigMode wraps the card in a full-screen overlay; the clickable overlay swallows touches
        // meant for the screen behind it.
        if (mViewType.equals(NotificationConst.NotificationViewType.BigMode)) {
            card.setBackgroundColor(colors.getBackgroundColor());
            FrameLayout overlay = new FrameLayout(activity);
            // Black at alpha 150 of 255 dims the screen behind the card.
            overlay.setBackgroundColor(Color.argb(150, 0, 0, 0));
            overlay.setClickable(true);
            FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // 24 dp on every side keeps the card off the screen edges.
            int margin = (int) Utils.convertDpToPixel(24);
            cardParams.setMargins(margin, margin, margin, margin);
            overlay.addView(card, cardParams);
            mView = overlay;
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // Default uses the card itself, full width with wrapped height, pinned to the top.
            card.setBackgroundColor(colors.getCorporateBackgroundColor());
            mView = card;
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        }

        // The tap listener is on the card, not the overlay, so in BigMode a tap on the dimmed area
        // does nothing.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBannerClicked();
            }
        });
        mView.findViewById(R.id.notificationViewPositiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, so button listeners see the banner already gone; they are iterated
                // over a copy, so they may unregister themselves.
                close(false);
                for (INotification.INotificationButton listener : new ArrayList<>(mButtonListeners)) {
                    listener.onPositiveButtonPressed();
                }
            }
        });
        mView.findViewById(R.id.notificationViewNegativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
                for (INotification.INotificationButton listener : new ArrayList<>(mButtonListeners)) {
                    listener.onNegativeButtonPressed();
                }
            }
        });

        // State is set before bindContent, which reads the freshly assigned mView.
        mCurrent = content;
        mIsShowing = true;
        mIsClosing = false;
        bindContent(content);
        // The image view is made visible only when there is an image URL; Glide loads it bound to
        // the activity's lifecycle.
        if (Utils.hasContent(content.image)) {
            ImageView image = (ImageView) mView.findViewById(R.id.notificationViewImage);
            image.setVisibility(View.VISIBLE);
            Glide.with(activity).load(content.image).into(image);
        }

        ViewGroup container = getContainer(activity);
        container.addView(mView, params);
        // measure now, the slide in starts above the screen by the banner's height
        mView.measure(container.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Runs after the measure above, so the Default slide knows the height to start from.
        animate(true);

        for (INotification.INotificationView listener : getViewListeners(content)) {
            listener.onNotificationOpened(mViewType);
        }
        // Receive listeners are told of every banner actually displayed, but not of blocked or
        // rejected ones.
        for (NotificationReceiveNotifier listener : new ArrayList<>(mReceiveListeners)) {
            listener.onNotificationReceived();
        }
        if (mViewType.equals(NotificationConst.NotificationViewType.Default)) {
            // Only Default banners close by themselves.
            mHandler.postDelayed(mAutoCloseRunnable, DISPLAY_TIME);
        }
    }

    /**
     * Writes the texts and colours into mView; shared by display and updateCurrent, so it must not
     * add listeners or change state.
     */
    private void bindContent(Content content) {
        MeaColor colors = MeaColor.getInstance();
        boolean bigMode = mViewType.equals(NotificationConst.NotificationViewType.BigMode);
        // BigMode text uses the font colour on the normal background; Default uses the corporate
        // contrast colour on the corporate background.
        int textColor = bigMode ? colors.getFontColor() : colors.getCorporateContrastColor();

        TextView title = (TextView) mView.findViewById(R.id.notificationViewTitle);
        title.setText(content.title);
        title.setTextColor(textColor);
        title.setVisibility(Utils.hasContent(content.title) ? View.VISIBLE : View.GONE);

        TextView message = (TextView) mView.findViewById(R.id.notificationViewMessage);
        // A null message shows as empty text; other messages pass through Utils.prepareContent.
        message.setText(content.message == null ? "" : Utils.prepareContent(content.message));
        message.setTextColor(textColor);

        TextView timestamp = (TextView) mView.findViewById(R.id.notificationViewTimestamp);
        timestamp.setText(content.timestamp);
        timestamp.setTextColor(textColor);
        timestamp.setVisibility(Utils.hasContent(content.timestamp) ? View.VISIBLE : View.GONE);

        // Buttons are only set up for BigMode; in Default mode their visibility is left as the
        // layout inflates it.
        if (bigMode) {
            boolean positive = Utils.hasContent(content.positiveButtonText);
            mView.findViewById(R.id.notificationViewButtons).setVisibility(View.VISIBLE);
            Button positiveButton = (Button) mView.findViewById(R.id.notificationViewPositiveButton);
            positiveButton.setText(content.positiveButtonText);
            positiveButton.setTextColor(colors.getCorporateLinkColor());
            positiveButton.setVisibility(positive ? View.VISIBLE : View.GONE);
            Button negativeButton = (Button) mView.findViewById(R.id.notificationViewNegativeButton);
            // With a positive text such as "Join", the negative button reads cancel; without one
            // it reads OK and is the only button.
            negativeButton.setText(L.get(positive ? "generalui//button//btn_cancel" : "generalui//button//btn_ok"));
            negativeButton.setTextColor(colors.getCorporateLinkColor());
        }
    }

    /**
     * the banner goes over the open modal dialog if there is one, else over the activity
     */
    private ViewGroup getContainer(BasicActivity activity) {
        Window window = activity.getWindow();
        // If several dialogs are showing, the last one in the fragment list wins.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
                    window = ((DialogFragment) fragment).getDialog().getWindow();
                }
            }
        }
        // The content frame of the chosen window, a FrameLayout, so the FrameLayout.LayoutParams
        // from display fit it.
        return (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
    }

    private void onBannerClicked() {
        // Taps during the slide out, or after it has finished, are ignored.
        if (!mIsShowing || mIsClosing) {
            return;
        }
        // Captured because the convention callbacks run after close has set mCurrent to null.
        final Content content = mCurrent;
        String target = getTarget(content);
        // Checked before the target, so for this type the deep link is always treated as a
        // convention id.
        if (NotificationConst.eNotificationType.SWITCH_CONVENTION.equals(content.type)) {
            close(true);
            new EnterConventionHelper(Long.parseLong(content.deepLink), new EnterConventionHelper.EnteringConventionCallback() {
                @Override
                public void enteringComplete() {
                    if (content.operationCallback != null) {
                        content.operationCallback.onNotificationConventionSwitched(true, content.reference, mViewType);
                    }
                }

                @Override
                public void enteringFailed() {
                    if (content.operationCallback != null) {
                        content.operationCallback.onNotificationConventionSwitched(false, content.reference, mViewType);
                    }
                }
            });
        } else if (target != null) {
            close(true);
            // Targets containing "://" go to changeFragment; paths such as "12/news/34" go to
            // deepLinkNavigation.
            if (target.contains("://")) {
                ViewController.getInstance().changeFragment(target, false, false, true);
            } else {
                ViewController.getInstance().deepLinkNavigation(target);
            }
        } else if (mViewType.equals(NotificationConst.NotificationViewType.Default)) {
            close(true);
        }
    }

    /**
     * @return the link a tap on the banner opens: its deep link, else the news or the chat it is about
     */
    private String getTarget(Content content) {
        // Priority: a non-empty deep link, then a news path, then a chat path; otherwise null, so
        // nothing is opened.
        if (Utils.hasContent(content.deepLink)) {
            return content.deepLink;
        }
        if (NotificationConst.eNotificationType.NEWS.equals(content.type) && content.reference != null) {
            // For example, convention id 12 and reference id 34 give "12/news/34".
            return content.reference.getConvention_id() + "/news/" + content.reference.getReference_id();
        }
        if (NotificationConst.eNotificationType.CHAT.equals(content.type) && Utils.hasContent(content.partner)) {
            // Any exception, including a missing reference or unreadable JSON, leaves the name as
            // a single space; optString turns missing keys into empty strings.
            String name = " ";
            try {
                JSONObject chatJSON = new JSONObject(content.reference.getJson());
                name = chatJSON.optString("from_firstname") + " " + chatJSON.optString("from_lastname");
            } catch (Exception e) {
            }
            return "chat-detail/" + content.partner + "/" + name;
        }
        return null;
    }

    private boolean isCurrent(Notifications notification) {
        // Callers check mIsShowing first, so mCurrent is never null here.
        Notifications current = mCurrent.reference;
        // The first match is by notification type plus reference id, which catches a new
        // notification about the same object.
        if (current != null && current.getType() != null && current.getType().equals(notification.getType())
                && current.getReference_id() != null && current.getReference_id().equals(notification.getReference_id())) {
            return true;
        }
        // Otherwise notification ids are compared, taken from the reference when there is one and
        // from Content.notificationId only when there is not.
        Long id = (current != null ? current.getNotification_id() : mCurrent.notificationId);
        return id != null && id.equals(notification.getNotification_id());
    }

    private void showBlockedContent() {
        if (mBlockedContent != null && (mBlockedContent.type == null || !mBlockedTypes.contains(mBlockedContent.type))) {
            Content content = mBlockedContent;
            // Cleared before display(), so content that is blocked again is parked anew rather
            // than lost.
            mBlockedContent = null;
            display(content);
        }
    }

    private List<INotification.INotificationView> getViewListeners(Content content) {
        // A copy, so listeners may register or unregister while being called; the banner's own
        // viewCallback is added once, even if it is also registered.
        List<INotification.INotificationView> listeners = new ArrayList<>(mViewListeners);
        if (content.viewCallback != null && !listeners.contains(content.viewCallback)) {
            listeners.add(content.viewCallback);
        }
        return listeners;
    }

    private void animate(final boolean in) {
        if (mAnimator != null) {
            // Ending a previous run fires its end listener first, which finishes a pending close.
            mAnimator.end();
        }
        if (mViewType.equals(NotificationConst.NotificationViewType.BigMode)) {
            // BigMode fades the whole overlay through alpha instead of sliding.
            mAnimator = ObjectAnimator.ofFloat(mView, "alpha", in ? 0f : 1f, in ? 1f : 0f);
        } else {
            // Before layout getHeight() is 0, so the height measured in display is used; with 120
            // px the banner moves from translationY -120 to 0 on the way in.
            float height = (mView.getHeight() > 0 ? mView.getHeight() : mView.getMeasuredHeight());
            mAnimator = ObjectAnimator.ofFloat(mView, "translationY", in ? -height : 0f, in ? 0f : -height);
        }
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                // Only the slide out finishes a close; the slide in just clears mAnimator.
                if (!in) {
                    finishClose();
                }
            }
        });
        mAnimator.start();
    }

    private void close(boolean animated) {
        // Removed even when nothing is showing, so no stale auto close remains.
        mHandler.removeCallbacks(mAutoCloseRunnable);
        if (!mIsShowing || mIsClosing) {
            return;
        }
        // Set before animating so that taps and updates stop during the slide out.
        mIsClosing = true;
        if (animated) {
            animate(false);
        } else {
            finishClose();
        }
    }

    private void finishClose() {
        // Captured before mCurrent is cleared, so the banner's own viewCallback still gets
        // onNotificationClosed.
        Content content = mCurrent;
        removeView();
        mCurrent = null;
        mIsShowing = false;
        mIsClosing = false;
        for (INotification.INotificationView listener : getViewListeners(content)) {
            listener.onNotificationClosed(mViewType);
        }
    }

    private void removeView() {
        mHandler.removeCallbacks(mAutoCloseRunnable);
        if (mAnimator != null) {
            // Listeners are removed before cancel(), because cancel() fires onAnimationEnd, which
            // would otherwise run finishClose again.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        // A view that was never added, or was already detached, is skipped.
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
    }
}
