/*
 * Shows a modal with the sync progress of three parts: app structure, event data and person data.
 * Each part has a circular progress bar that turns into a checkmark at 100. Outside code pushes
 * progress through the static update methods, which find the current layout through static fields
 * and post their view changes to the current activity's UI thread. onStart seeds each part from
 * stored preferences and a person query, so parts that are already synced show as done. Once all
 * three finished flags are set, enableClosing hides the spinner, runs a short countdown, notifies
 * the modal listener and removes the fragment.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.CircularProgressBar;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class SyncConventionDataFragment extends MeaFragment {
    /**
     * Static so the static update methods can reach the current view. It is null before
     * onCreateView and after onDestroy, and the update methods then skip all view work.
     */
    private static View mLayout;
    /**
     * The fragment that the countdown's onFinish removes. It is set in onStart and in
     * closeSyncConventionModal, and cleared in onDestroy.
     */
    private static Fragment mFragment;
    /**
     * Told through onModalIsClosed when the modal goes away, whether by the countdown or by
     * closeSyncConventionModal.
     */
    private static ModalListener mModalListener;

    /**
     * Starting percentages per part, either 0 or given by the constructor. onStart can only raise
     * them to 100, never lower them.
     */
    private int mAppProgress = 0;
    private int mEventProgress = 0;
    private int mPersonProgress = 0;

    /**
     * Static flags that are set on the UI thread when a part reaches 100. enableClosing waits for
     * all three. eventProgressFinished can also be set while no layout exists.
     */
    private static boolean appProgressFinished = false;
    private static boolean eventProgressFinished = false;
    private static boolean personProgressFinished = false;

    private static final String TAG = SyncConventionDataFragment.class.getSimpleName();

    public SyncConventionDataFragment() {
    }

    /**
     * Seeds the progress of each part. For example, (100, 40, 0) shows app structure as done and
     * event data at 40, unless onStart finds stored sync state that raises them.
     */
    public SyncConventionDataFragment(int appProgress, int eventProgress, int personProgress) {
        mAppProgress = appProgress;
        mEventProgress = eventProgress;
        mPersonProgress = personProgress;
    }

    //region Lifecycle
    @Override
    public String getName() {
        // No name is used for this modal.
        return null;
    }

    @Override
    public void setName(String mName) {
        // do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The pending push queue stays paused for the whole life of the modal and is resumed at
        // the end of onDestroy.
        PushController.pausePendingQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Kept in a static field so the update methods, called from elsewhere, can find the
        // progress views.
        mLayout = inflater.inflate(R.layout.sync_conventiondata_layout, container, false);

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart ");

        // Getting current convention
        if (GlobalPreferences.getInstance().getCurrentConventionLong() == null) {
            // With no current convention the modal closes at once, and the view setup below never
            // runs.
            closeSyncConventionModal();
        } else {
            // Setting progress according to the deviceState
            if (GlobalPreferences.getInstance().isConventionConfigSync(GlobalPreferences.getInstance().getCurrentConventionString())) {
                mAppProgress = 100;
            }

            // Person data counts as done when the person query finds a timestamp for the current
            // convention.
            if (new PersonQueries().ConventionTimestampExists(GlobalPreferences.getInstance().getCurrentConventionLong())) {
                mPersonProgress = 100;
            }

            // Event data counts as done if an offline version is stored (anything but -1), or if
            // updateEventDataPress reported 100 before the view existed.
            if (GlobalPreferences.getInstance().getVersionOffline() != -1 || eventProgressFinished) {
                mEventProgress = 100;
            }

            // If the convention is marked as synced, set all progress to 100
            if (GlobalPreferences.getInstance().isConventionSync(GlobalPreferences.getInstance().getCurrentConventionString())) {
                mPersonProgress = 100;
                mAppProgress = 100;
                mEventProgress = 100;
            }

            //#region get views

            final RelativeLayout topLayout = (RelativeLayout) mLayout.findViewById(R.id.topLayout);
            final MeaRegularTextView syncLabel = (MeaRegularTextView) mLayout.findViewById(R.id.syncLabel);
            final ProgressBar progressBar = (ProgressBar) mLayout.findViewById(R.id.syncProgressCircle);
            final MeaRegularTextView pleaseWaitLabel = (MeaRegularTextView) mLayout.findViewById(R.id.pleaseWaitLabel);

            // The header labels use the corporate link color, with text taken from L.get by key.
            syncLabel.setTextColor(mColors.getCorporateLinkColor());
            syncLabel.setTypeface(Typeface.DEFAULT_BOLD);
            syncLabel.setText(L.get("generalui//label//lbl_sync"));

            pleaseWaitLabel.setTextColor(mColors.getCorporateLinkColor());
            pleaseWaitLabel.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            pleaseWaitLabel.setText(L.get("generalui//label//lbl_please_wait"));

            // Tints the indeterminate spinner to match the header labels.
            progressBar.getIndeterminateDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

            final RelativeLayout bottomLayout = (RelativeLayout) mLayout.findViewById(R.id.bottomLayout);
            final MeaMediumTextView appStructureLabel = (MeaMediumTextView) mLayout.findViewById(R.id.appStructureLabel);
            final CircularProgressBar appStructureProgressBar = (CircularProgressBar) mLayout.findViewById(R.id.appStructureProgressBar);
            final MeaRegularTextView appStructureProgressLabel = (MeaRegularTextView) mLayout.findViewById(R.id.appStructureProgressLabel);
            final ImageView appStructureCheckmark = (ImageView) mLayout.findViewById(R.id.appStructureCheckmark);

            final MeaMediumTextView eventLabel = (MeaMediumTextView) mLayout.findViewById(R.id.eventLabel);
            final CircularProgressBar eventProgressBar = (CircularProgressBar) mLayout.findViewById(R.id.eventProgressBar);
            final MeaRegularTextView eventProgressLabel = (MeaRegularTextView) mLayout.findViewById(R.id.eventProgressLabel);
            final ImageView eventCheckmark = (ImageView) mLayout.findViewById(R.id.eventCheckmark);

            final MeaMediumTextView personLabel = (MeaMediumTextView) mLayout.findViewById(R.id.personLabel);
            final CircularProgressBar personProgressBar = (CircularProgressBar) mLayout.findViewById(R.id.personProgressBar);
            final MeaRegularTextView personProgressLabel = (MeaRegularTextView) mLayout.findViewById(R.id.personProgressLabel);
            final ImageView personCheckmark = (ImageView) mLayout.findViewById(R.id.personCheckmark);
            //#endregion

            // General Layout colors
            bottomLayout.setBackgroundColor(mColors.getCorporateBackgroundColor());

            // App Structure sync symbol
            appStructureLabel.setText(L.get("generalui//label//lbl_app_structure"));
            appStructureLabel.setTextColor(mColors.getCorporateContrastColor());

            appStructureProgressBar.setProgressbarColor(mColors.getCorporateContrastColor());

            appStructureProgressLabel.setTextColor(mColors.getCorporateContrastColor());

            appStructureCheckmark.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

            // Seeds the bar through the same path that outside updates use. A value of 100
            // therefore shows the checkmark, sets the flag and may start the closing countdown
            // right from onStart.
            updateAppStructureProgress(mAppProgress);

            // Event sync symbol
            eventLabel.setText(L.get("generalui//label//lbl_event_data"));
            eventLabel.setTextColor(mColors.getCorporateContrastColor());

            eventProgressBar.setProgressbarColor(mColors.getCorporateContrastColor());

            eventProgressLabel.setTextColor(mColors.getCorporateContrastColor());

            eventCheckmark.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

            updateEventDataPress(mEventProgress);

            // Person sync symbol
            personLabel.setText(L.get("generalui//label//lbl_person_data"));
            personLabel.setTextColor(mColors.getCorporateContrastColor());

            personProgressBar.setProgressbarColor(mColors.getCorporateContrastColor());

            personProgressLabel.setTextColor(mColors.getCorporateContrastColor());

            personCheckmark.setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

            updatePersonDataPress(mPersonProgress);

            // The slide-out menu stays off while the modal is shown and is turned back on in
            // onDestroy.
            mViewController.setSlideOutMenuEnabled(false);

            // Stored so the countdown's onFinish knows which fragment to remove.
            mFragment = this;

            // Set fragment and layout size
            topLayout.getLayoutParams().height = (int) (AppSettings.screenHeight * 0.4);
            // Splits the screen 40/60. For example, a screenHeight of 2000 gives a top of 800 and
            // a bottom of 1200.
            bottomLayout.getLayoutParams().height = (int) (AppSettings.screenHeight * 0.6);

            // Stretch and move clouds image according to screen ratio
            ImageView clouds = (ImageView) mLayout.findViewById(R.id.cloudsImageView);

            // Centers the clouds image vertically on the border between the top and bottom
            // layouts. On tablets the drawable's own height is used: with a screenHeight of 2000
            // and an intrinsic height of 300, the top margin is 800 - 150 = 650.
            if (Utils.isTablet(mActivity)) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clouds.getLayoutParams();
                params.topMargin = (int) (AppSettings.screenHeight * 0.4 - clouds.getDrawable().getIntrinsicHeight() / 2);

            } else {
                // On phones the image is stretched to screen width, so its height is scaled by the
                // same ratio. Multiplying before dividing keeps integer precision. For example, a
                // 400x200 drawable on a 1080-wide screen gives 540, so the top margin is 800 - 270
                // = 530.
                int height = clouds.getDrawable().getIntrinsicHeight() * AppSettings.screenWidth / clouds.getDrawable().getIntrinsicWidth();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clouds.getLayoutParams();
                params.topMargin = (int) (AppSettings.screenHeight * 0.4 - height / 2);
            }

        }
    }

    // endregion

    // region Methods
    public static void setCloseListener(ModalListener modalListener) {
        // onModalIsReady is called on the given listener right away, so it must not be null.
        mModalListener = modalListener;

        mModalListener.onModalIsReady();
    }

    /**
     * Looks up the views on the calling thread and posts the changes to the current activity's UI
     * thread. With no layout the report is dropped and the finished flag stays unset.
     */
    public static void updateAppStructureProgress(final int progress) {
        if (mLayout != null) {
            final CircularProgressBar appStructureProgressBar = (CircularProgressBar) mLayout.findViewById(R.id.appStructureProgressBar);
            final MeaRegularTextView appStructureProgressLabel = (MeaRegularTextView) mLayout.findViewById(R.id.appStructureProgressLabel);
            final ImageView appStructureCheckmark = (ImageView) mLayout.findViewById(R.id.appStructureCheckmark);

            Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appStructureProgressBar.setProgress(progress);
                    appStructureProgressLabel.setText(String.valueOf(progress));

                    // At 100 or more the number is hidden, the checkmark is shown and the flag is
                    // set. enableClosing then checks whether the other two parts are done as well.
                    if (progress >= 100) {
                        appStructureProgressLabel.setVisibility(View.GONE);
                        appStructureCheckmark.setVisibility(View.VISIBLE);

                        appProgressFinished = true;
                        enableClosing();
                    }
                }
            });
        }
    }

    /**
     * Same pattern as the app structure update, but a finished bar is set to exactly 100 and its
     * label text is left alone.
     */
    public static void updateEventDataPress(final int progress) {
        if (mLayout != null) {
            final CircularProgressBar eventProgressBar = (CircularProgressBar) mLayout.findViewById(R.id.eventProgressBar);
            final MeaRegularTextView eventProgressLabel = (MeaRegularTextView) mLayout.findViewById(R.id.eventProgressLabel);
            final ImageView eventCheckmark = (ImageView) mLayout.findViewById(R.id.eventCheckmark);

            Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress >= 100) {
                        eventProgressBar.setProgress(100);
                        eventProgressLabel.setVisibility(View.GONE);
                        eventCheckmark.setVisibility(View.VISIBLE);

                        eventProgressFinished = true;
                        enableClosing();
                    } else {
                        eventProgressBar.setProgress(progress);
                        eventProgressLabel.setText(String.valueOf(progress));
                    }
                }
            });
        } else if (progress >= 100) {
            // the event data came in before the modal's view was made: onStart shows it as done
            eventProgressFinished = true;
        }
    }

    /**
     * Same pattern as the event update. With no layout a finished report is dropped, and onStart
     * instead derives person completion from the timestamp query.
     */
    public static void updatePersonDataPress(final int progress) {
        if (mLayout != null) {
            final CircularProgressBar personProgressBar = (CircularProgressBar) mLayout.findViewById(R.id.personProgressBar);
            final MeaRegularTextView personProgressLabel = (MeaRegularTextView) mLayout.findViewById(R.id.personProgressLabel);
            final ImageView personCheckmark = (ImageView) mLayout.findViewById(R.id.personCheckmark);

            Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress >= 100) {
                        personProgressBar.setProgress(100);
                        personProgressLabel.setVisibility(View.GONE);
                        personCheckmark.setVisibility(View.VISIBLE);

                        personProgressFinished = true;
                        enableClosing();
                    } else {
                        personProgressBar.setProgress(progress);
                        personProgressLabel.setText(String.valueOf(progress));
                    }
                }
            });
        }
    }

    /**
     * Runs after each part completes. The countdown starts only once all three flags are set, and
     * only while a layout exists.
     */
    private static void enableClosing() {
        if (mLayout != null) {
            if (appProgressFinished && eventProgressFinished && personProgressFinished) {
                // Hide spinner and count down to closing the modal
                final MeaRegularTextView syncLabel = (MeaRegularTextView) mLayout.findViewById(R.id.syncLabel);
                final MeaRegularTextView pleaseWaitLabel = (MeaRegularTextView) mLayout.findViewById(R.id.pleaseWaitLabel);
                final ProgressBar progressBar = (ProgressBar) mLayout.findViewById(R.id.syncProgressCircle);

                Controller.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                        // Counts 3100 ms in steps of 1000 ms. Each tick rounds the remaining time
                        // to whole seconds, so 2100 ms shows 2.
                        new CountDownTimer(3100, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                syncLabel.setText(L.get("generalui//label//lbl_sync_complete"));
                                int secs = Math.round(millisUntilFinished / (float) 1000);
                                pleaseWaitLabel.setText(L.get("generalui//label//lbl_redirect") + secs);
                            }

                            @Override
                            public void onFinish() {
                                // If onDestroy has already cleared mFragment, the modal is gone
                                // and neither the listener nor the removal is triggered.
                                if (!(mFragment == null)) {
                                    if (!(mModalListener == null)) {
                                        mModalListener.onModalIsClosed();
                                    }

                                    ViewController.getInstance().performFragmentTransaction(Controller.getInstance().getCurrentActivity().getSupportFragmentManager().beginTransaction().remove(mFragment));
                                }
                            }
                        }.start();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Clears all static state so a later instance starts from zero and cannot close early on
        // an earlier run's finished flags.
        mViewController.setSlideOutMenuEnabled(true);

        mLayout = null;
        mFragment = null;
        mModalListener = null;
        mPersonProgress = 0;
        mAppProgress = 0;
        mEventProgress = 0;
        appProgressFinished = false;
        eventProgressFinished = false;
        personProgressFinished = false;

        super.onDestroy();

        // Resumes the push queue that onCreate paused, after the fragment's own teardown.
        PushController.resumePendingQueue();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Close the modal if the convention is already synced or none is selected
        if (GlobalPreferences.getInstance().isConventionSync(GlobalPreferences.getInstance().getCurrentConventionString()) || GlobalPreferences.getInstance().getCurrentConventionLong() == null) {
            closeSyncConventionModal();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * The shared immediate-close path used by onStart and onResume. mFragment is set here because
     * onStart's no-convention branch returns before it would otherwise be set.
     */
    private void closeSyncConventionModal() {
        mFragment = this;

        if (!(mModalListener == null)) {
            mModalListener.onModalIsClosed();
        }

        ViewController.getInstance().performFragmentTransaction(Controller.getInstance().getCurrentActivity().getSupportFragmentManager().beginTransaction().remove(mFragment));
    }
    //endregion
}
