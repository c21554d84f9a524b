/*
 * Base class for the app's screens, which can be shown inline in the main view or as a dialog and
 * share one title bar layout. Each instance reads its activity and shared singletons when it is
 * constructed, joins the user, menu and network listener lists in onStart/onResume, and leaves
 * them in onPause/onStop. Helpers switch the title bar between back, menu, multi-purpose, filter
 * and search states. One loading indicator is shared by all instances through a static field. The
 * form validators return a localized message, or an empty string when the input passes.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.interfaces.SearchNotifier;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.interfaces.menu.MenuSetupNotifier;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Subclasses supply getName/setName and call the protected helpers once their view exists, because
 * nearly every helper works on getView() and does nothing, or fails, before onCreateView has
 * returned.
 */
public abstract class MeaFragment extends DialogFragment implements NetworkControllerListener, MenuSetupNotifier, UserListener {

    private final static String TAG = "MeaFragment";

    private static long sCurrentConvention = -1;

    /**
     * Shared by every subclass: non-null means an indicator was added and has not yet been
     * removed. showFullIndicator sets it, and hideFullScreenIndicator clears it only after its
     * remove transaction ran without throwing.
     */
    private static LoadingIndicatorFragment sLoadingIndicatorFragment;

    /**
     * Static, so each call to getOnDismissListener overwrites the listener stored by the previous
     * call, whichever fragment made it.
     */
    private static DialogInterface.OnDismissListener sOnDismissListener;

    /**
     * These initializers run in the constructor, so a fragment must be created while Controller's
     * current activity is a MainActivity. Otherwise the cast on the next line throws
     * ClassCastException, and a null activity makes the mResources line throw
     * NullPointerException.
     */
    protected Controller mController = Controller.getInstance();
    protected MainActivity mActivity = (MainActivity) mController.getCurrentActivity();
    protected Resources mResources = mActivity.getResources();
    protected NetworkController mNetworkController = NetworkController.getInstance();
    protected SessionController mSessionController = SessionController.getInstance();
    protected ViewController mViewController = ViewController.getInstance();
    protected DaoSession mDaoSession = DatabaseController.mDaoSession;
    protected GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    protected PiwikTracker mPiwikTracker = PiwikTracker.getInstance();
    protected MeaColor mColors = MeaColor.getInstance();
    protected GridView mGridView;
    protected ListView mListView;
    protected ScrollView mScrollView;
    protected String mTitle;
    /**
     * -1 means no position has been saved yet. onPause stores the real scrollY here and onResume
     * scrolls back to it.
     */
    protected int mScrollY = -1;
    /**
     * A subclass sets this to false to keep the no-argument coloringStatusBar from changing the
     * status bar. The three-colour overload does not read it.
     */
    protected boolean allowColoringStatusBarByParent = true;
    /**
     * Gates only the branch of enableMenuButton that makes the menu button visible. The branch
     * that triggers menu setup ignores it.
     */
    protected boolean allowEnableMenu = true;
    /**
     * Filled from the views' onSaveInstanceState in onPause and handed back to
     * onRestoreInstanceState in onResume, which restores list and grid positions across a pause.
     */
    protected Parcelable listViewState, gridViewState;

    public abstract String getName();

    public abstract void setName(String name);

    /**
     * Called only when the fragment is shown as a dialog. The title feature has to be requested
     * before any content is set on the dialog, which is why it is done straight after super
     * creates it.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // apply custom animations upon creation or destruction
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideInFromBottom;

        return dialog;
    }

    /**
     * Registers the user listener again, after onStart already did so. It then restores the
     * positions saved in onPause. With no saved ScrollView position, mScrollY is still -1.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Adds a user listener
        MeaUserManager.getInstance().addUserListener(this);

        // restore stored ScrollView scroll location
        if (mScrollView != null){
            mScrollView.scrollTo(0, mScrollY);
        }

        // get stored ListView scroll location
        if ((mListView != null) && (listViewState != null)) {
            mListView.onRestoreInstanceState(listViewState);
        }

        // get stored GridView scroll location
        if ((mGridView != null) && (gridViewState != null)) {
            mGridView.onRestoreInstanceState(gridViewState);
        }
    }


    /**
     * These branches act only if an enableSave...Position setter already ran on this instance, for
     * example when the same fragment object is added again. On a fresh instance the three view
     * fields are still null here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // destructive instance state restore for ScrollView
        if (mScrollView != null){
            mScrollY = -1;
        }

        // get stored ListView scroll location
        if (mListView != null) {
            mListView.onRestoreInstanceState(savedInstanceState);
        }

        // get stored GridView scroll location
        if (mGridView != null) {
            mGridView.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Every start registers the listeners and recolours the title bar. When the fragment is hosted
     * as a dialog, it also sizes and centres the window and makes it non-cancelable.
     */
    @Override
    public void onStart() {
        super.onStart();
        MeaUserManager.getInstance().addUserListener(this);
        MainMenuFragment.addMenuNotifier(this);
        mNetworkController.addNetworkListener(this);

        setupTitleBar();

        // check if dialog shall be presented
        Dialog dialog = getDialog();
        // getDialog() is non-null only when the fragment is shown as a dialog, so inline fragments
        // skip all of the window sizing.
        if (dialog != null) {
            // keep the soft keyboard hidden
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            // set background for the dialog window to be transparent
            ColorDrawable dim = new ColorDrawable(0);
            // Colour 0 is fully transparent, so only the fragment's own layout is drawn as
            // background.
            dialog.getWindow().setBackgroundDrawable(dim);

            // check if device is a tablet or smartphone
            if (Utils.isTablet(mActivity)) {
                // set fixed dialog window width and height depending on screen dimensions
                dialog.getWindow().setLayout(calcDialogWidth(), calcDialogHeight());
            } else {

                // get the height of the notification bar in pixels
                int notificationBarHeight = 0;
                // Looks up the platform's status bar height by name. getIdentifier returns 0 when
                // the resource is missing, and the height then stays 0. On a phone with
                // screenHeight 1920 and a 72 px status bar, the dialog becomes full width by 1848
                // px.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    notificationBarHeight = getResources().getDimensionPixelSize(resourceId);
                }

                // calculate height without notification bar
                int visibleDeviceHeight = AppSettings.screenHeight - notificationBarHeight;

                // set dialog window to use devices full width and deducted the notification bar from it's height
                dialog.getWindow().setLayout(AppSettings.screenWidth, visibleDeviceHeight);
            }

            // set dialog window in the center of the screen
            dialog.getWindow().setGravity(Gravity.CENTER);

            // set cancelable to false so user cannot remove the dialog window with the backkey
            dialog.setCancelable(false);
        }

        // Locks the host activity to portrait on every start, whether the fragment is inline or a
        // dialog.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * Builds a new listener on every call. The listener re-enables the menu button of the fragment
     * that built it once the dialog is dismissed.
     */
    protected DialogInterface.OnDismissListener getOnDismissListener() {
        sOnDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                enableMenuButton();
            }
        };

        return sOnDismissListener;
    }


    /**
     * The default ignores the parameter string and returns true. Subclasses that take deep-link
     * parameters override it.
     */
    public boolean initDeepLinkParams(String paramList) {
        return true;
    }

    /**
     * Replaces whatever is in mainView with an ErrorFragment. commit() is asynchronous, so the
     * swap happens on a later main-thread pass.
     */
    protected void errorHandling() {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.mainView,
                        new ErrorFragment())
                .commit();
    }

    /**
     * Hides the menu button first, which also turns off menu clicks and the slide-out menu in
     * ViewController. The layout must contain backButtonLayout, because the lookup below is not
     * null-checked.
     */
    protected void enableBackButton() {
        View fragmentLayout = getView();
        if (fragmentLayout != null) {

            // disable menu icon
            disableMenuButton();

            // make backbutton visible
            View backButton = fragmentLayout.findViewById(R.id.backButtonLayout);
            backButton.setVisibility(View.VISIBLE);

            // add onClick listener to backbutton
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //handle back button
                    handleBackButton();
                }
            });
        }
    }

    /**
     * Null-safe, unlike enableBackButton, so it can be called on layouts without a back button.
     * Clearing the listener stops a hidden button from still handling clicks.
     */
    protected void disableBackButton() {
        View fragmentLayout = getView();
        if (fragmentLayout != null) {
            View backButton = fragmentLayout.findViewById(R.id.backButtonLayout);
            if (backButton != null) {
                backButton.setVisibility(View.GONE);
                backButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Runs only when a current convention is set. If the menu fragment does not exist, or its menu
     * is neither built nor being set up, it only starts setupMenu and leaves the button alone;
     * this fragment is a registered menu notifier, so menuIsCreated can come back here later.
     * Otherwise, when allowed, it swaps the left controls for the menu button. Example:
     * initialized, not created, setup running → the first condition is false and the second is
     * true, so the button is shown.
     */
    protected void enableMenuButton() {
        View fragmentLayout = getView();
        if (fragmentLayout != null) {

            // check if current convention has successfully synchronized
            if(GlobalPreferences.getInstance().getCurrentConventionLong() != null &&
                    (!MainMenuFragment.isMainMenuFragmentInitialized() || (!MainMenuFragment.checkMenuCreated() && !MainMenuFragment.getInstance().isMenuSetupRunning()))){

                // setup menu data to display it
                MainMenuFragment.getInstance().setupMenu();

            }else if (allowEnableMenu && GlobalPreferences.getInstance().getCurrentConventionLong() != null &&
                    ( MainMenuFragment.isMainMenuFragmentInitialized() || MainMenuFragment.checkMenuCreated())){

                //disable left button
                disableLeftMultiPurposeButton();

                // disable backButton
                disableBackButton();

                // The menu layout is optional here, unlike in disableMenuButton, where it must
                // exist.
                View menuButton = fragmentLayout.findViewById(R.id.menuLayout);
                if (menuButton != null) {
                    menuButton.setVisibility(View.VISIBLE);

                }

                // enable slide out menu if it isn't
                ViewController.getInstance().setMenuClickEnabled(true);
                ViewController.getInstance().setSlideOutMenuEnabled(true);
            }
        }
    }

    /**
     * Drops every registered menu notifier. If the menu fragment exists, it marks the profile
     * database as needing sync and resets the menu instance before resetting MainMenuFragment's
     * static state.
     */
    protected void resetMenuCreatedFlag() {
        MainMenuFragment.clearMenuNotifiers();
        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
            mGlobalPreferences.setNeedProfileDBSync(true);
            MainMenuFragment.getInstance().resetMenu();
            MainMenuFragment.reset();
        }
    }

    /**
     * Needs menuLayout in the layout, since the lookup is not null-checked. Besides hiding the
     * button, it blocks menu clicks and the slide-out gesture app-wide through ViewController.
     */
    protected void disableMenuButton() {
        View fragmentLayout = getView();
        if (fragmentLayout != null) {
            View menuButton = fragmentLayout.findViewById(R.id.menuLayout);
            menuButton.setVisibility(View.GONE);

            ViewController.getInstance().setMenuClickEnabled(false);
            ViewController.getInstance().setSlideOutMenuEnabled(false);
        }
    }

    /**
     * Turns off the back button first so only one left-side control is active. It hides the icon
     * and shows the text, with the click listener on the whole layout. Returns the text view, or
     * null when the fragment has no view yet.
     */
    protected MeaLightTextView enableLeftMultiPurposeButton(String buttonText, View.OnClickListener onClickListener) {
        MeaLightTextView multiPurposeText = null;
        if(getView() != null) {

            disableBackButton();
            // set multi purpose button visible and add onClickListener
            View multiPurposeButton = getView().findViewById(R.id.leftMultiPurposeLayout);
            multiPurposeButton.setVisibility(View.VISIBLE);
            View multiPurposeIcon = multiPurposeButton.findViewById(R.id.leftMultiPurposeIcon);
            multiPurposeIcon.setVisibility(View.GONE);
            multiPurposeButton.setOnClickListener(onClickListener);

            // set button text
            multiPurposeText = (MeaLightTextView) multiPurposeButton.findViewById(R.id.leftMultiPurposeText);
            multiPurposeText.setText(buttonText);
        }
        return multiPurposeText;
    }


    /**
     * The label is looked up by swapping the resource type in the icon's full name. For example,
     * "<package>:drawable/search_icon" becomes "<package>:string/search_icon". A string with the
     * same name as the drawable must therefore exist: getIdentifier returns 0 otherwise, and
     * setText(0) throws Resources.NotFoundException.
     */
    protected ImageView enableLeftMultiPurposeButton(int iconResource, View.OnClickListener onClickListener) {
        ImageView multiPurposeIcon = null;
        if(getView() != null) {
            disableBackButton();
            // set multi purpose button visible and add onClickListener
            View multiPurposeButton = getView().findViewById(R.id.leftMultiPurposeLayout);
            multiPurposeButton.setVisibility(View.VISIBLE);
            TextView multiPurposeText = (TextView) multiPurposeButton.findViewById(R.id.leftMultiPurposeText);
            // the icon is a plain stand-in shape: its word, a string named as the drawable, stands beside it
            multiPurposeText.setText(getResources().getIdentifier(getResources().getResourceName(iconResource).replace(":drawable/", ":string/"), null, null));
            multiPurposeButton.setOnClickListener(onClickListener);
            // set multiPurposeIcon image from param
            multiPurposeIcon = (ImageView) multiPurposeButton.findViewById(R.id.leftMultiPurposeIcon);
            multiPurposeIcon.setImageResource(iconResource);
        }
        return multiPurposeIcon;
    }

    protected void disableLeftMultiPurposeButton() {
        if(getView() != null) {
            View multiPurposeButton = getView().findViewById(R.id.leftMultiPurposeLayout);
            if (multiPurposeButton != null) {
                multiPurposeButton.setVisibility(View.GONE);
                multiPurposeButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Same as the left text variant, but on the right side, and it leaves the back button
     * untouched. Returns null when there is no view yet.
     */
    protected MeaLightTextView enableRightMultiPurposeButton(String buttonText, View.OnClickListener onClickListener) {
        MeaLightTextView multiPurposeText = null;
        // set multi purpose button visible and add onClickListener
        if(getView() != null) {
            View multiPurposeButton = getView().findViewById(R.id.rightMultiPurposeLayout);
            multiPurposeButton.setVisibility(View.VISIBLE);
            View multiPurposeIcon = multiPurposeButton.findViewById(R.id.rightMultiPurposeIcon);
            multiPurposeIcon.setVisibility(View.GONE);
            multiPurposeButton.setOnClickListener(onClickListener);
            // set button text
            multiPurposeText = (MeaLightTextView) multiPurposeButton.findViewById(R.id.rightMultiPurposeText);
            multiPurposeText.setText(buttonText);
        }
        return multiPurposeText;
    }


    /**
     * Same as enableRightMultiPurposeButton(String, ...), with an extra text colour applied after
     * the text is set.
     */
    protected MeaLightTextView enableRightMultiPurposeButtonWithTextColor(String buttonText, int textColor, View.OnClickListener onClickListener) {
        MeaLightTextView multiPurposeText = null;
        // set multi purpose button visible and add onClickListener
        if(getView() != null) {
            View multiPurposeButton = getView().findViewById(R.id.rightMultiPurposeLayout);
            multiPurposeButton.setVisibility(View.VISIBLE);
            View multiPurposeIcon = multiPurposeButton.findViewById(R.id.rightMultiPurposeIcon);
            multiPurposeIcon.setVisibility(View.GONE);
            multiPurposeButton.setOnClickListener(onClickListener);
            // set button text
            multiPurposeText = (MeaLightTextView) multiPurposeButton.findViewById(R.id.rightMultiPurposeText);
            multiPurposeText.setText(buttonText);
            multiPurposeText.setTextColor(textColor);
        }
        return multiPurposeText;
    }

    /**
     * Uses the same drawable-to-string name swap as the left icon variant, so the same string
     * resource has to exist. Unlike the text variants, the listener goes on the icon view rather
     * than on the layout.
     */
    protected ImageView enableRightMultiPurposeButton(int iconResource, View.OnClickListener onClickListener) {
        ImageView multiPurposeIcon = null;
        if(getView() != null) {
            // set multi purpose button visible
            View multiPurposeButton = getView().findViewById(R.id.rightMultiPurposeLayout);
            multiPurposeButton.setVisibility(View.VISIBLE);
            TextView multiPurposeText = (TextView) multiPurposeButton.findViewById(R.id.rightMultiPurposeText);
            // the icon is a plain stand-in shape: its word, a string named as the drawable, stands beside it
            multiPurposeText.setText(getResources().getIdentifier(getResources().getResourceName(iconResource).replace(":drawable/", ":string/"), null, null));
            // the click listener is applied to the icon instead of the parent layout
            multiPurposeIcon = (ImageView) multiPurposeButton.findViewById(R.id.rightMultiPurposeIcon);
            multiPurposeIcon.setImageResource(iconResource);
            multiPurposeIcon.setOnClickListener(onClickListener);
        }

        return multiPurposeIcon;
    }

    /**
     * Shows filterLayout and labels the right button with the filter string. It tints the
     * background of filterIcon, not of rightMultiPurposeIcon, with the contrast colour. Clicks are
     * taken by the whole filterLayout.
     */
    protected ImageView enableFilterIcon(View.OnClickListener onClickListener) {
        ImageView multiPurposeIcon = null;
        if (getView() != null) {
            // show the filter layout
            getView().findViewById(R.id.filterLayout).setVisibility(View.VISIBLE);

            // set multi purpose button visible and give its text the filter's word
            View multiPurposeButton = getView().findViewById(R.id.rightMultiPurposeLayout);
            multiPurposeButton.setVisibility(View.VISIBLE);
            TextView multiPurposeText = (TextView) multiPurposeButton.findViewById(R.id.rightMultiPurposeText);
            multiPurposeText.setText(R.string.ic_filter);
            multiPurposeIcon = (ImageView) multiPurposeButton.findViewById(R.id.filterIcon);

            multiPurposeIcon.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
            multiPurposeIcon.setVisibility(View.VISIBLE);
            // the click listener is applied to the whole filter layout
            getView().findViewById(R.id.filterLayout).setOnClickListener(onClickListener);
        }

        return multiPurposeIcon;
    }

    /**
     * the counter serves to display amount of active filter.
     * @param counter amount of active filters to display
     */
    protected void setFilterCounter(int counter) {
        // 0 hides the badge and any other value is shown as is: 3 shows "3". The colours are
        // swapped against the title bar, with a contrast-coloured badge and text in the background
        // colour.
        if (getView() != null) {
            MeaRegularTextView counterTv = (MeaRegularTextView) getView().findViewById(R.id.titlebarFilterCounter);
            if (counter == 0) {
                counterTv.setVisibility(View.GONE);
            } else {
                counterTv.setVisibility(View.VISIBLE);
                counterTv.setText(String.valueOf(counter));
                counterTv.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
                counterTv.setTextColor(mColors.getCorporateBackgroundColor());
                counterTv.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }

    /**
     * Needs rightMultiPurposeLayout in the layout, and clears only the listener set on that
     * layout.
     */
    protected void disableRightMultiPurposeButton() {
        if(getView() != null) {
            View multiPurposeButton = getView().findViewById(R.id.rightMultiPurposeLayout);
            multiPurposeButton.setVisibility(View.GONE);
            multiPurposeButton.setOnClickListener(null);
        }
    }

    /**
     * Enables the search button in the title bar of the fragment. This adds all the correct
     * onClick listeners to all buttons of the search bar and sets the correct icon.
     * @param queryTextListener listener for query text changes of the search view
     * @param layout layout of the viewmodel
     * @param viewNotifier notifies titlebar of the viewmodel, so that the right icons are shown in the bar
     */
    protected void enableSearchButtonTitlebar(final SearchView.OnQueryTextListener queryTextListener, final LinearLayout layout, final SearchNotifier viewNotifier) {
        // Assumes the view exists. It reaches SearchView's inner text field through the platform
        // id "android:id/search_src_text". If a query is still in the field, it hides the layout
        // and reopens the search bar at once, so a returning screen keeps its active search. In
        // both cases the right button becomes a search icon that opens the bar.
        SearchView searchView = (SearchView) getView().findViewById(R.id.search_view);
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(mColors.getCorporateContrastColor());
        String term = textView.getText().toString();

        // check whether the fragment already has a search term and make code differ a little bit
        if (term != null && !term.isEmpty()) {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }

            // This icon only opens the bar again later; the open right now is done by the
            // enableSearchButton call below.
            enableRightMultiPurposeButton(R.drawable.search_icon, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewNotifier.searchIsEnabled();
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    enableSearchButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewNotifier.searchIsDisabled();
                            if (layout != null) {
                                layout.setVisibility(View.VISIBLE);
                            }
                            disableSearchButton();

                            // hide keyboard after closing the searchfield
                            Utils.hideKeyboard(getView(), mActivity);
                        }
                    }, queryTextListener);
                }
            });

            // Each close handler follows the same order: notify the view model, restore the
            // layout, reset the bar, then hide the keyboard with the fragment's view.
            enableSearchButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewNotifier.searchIsDisabled();
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                    }
                    disableSearchButton();
                    // hide keyboard after closing the searchfield
                    Utils.hideKeyboard(getView(), mActivity);
                }
            }, queryTextListener);
        } else {
            // No query yet, so only the search icon is installed and the bar stays closed until it
            // is tapped.
            enableRightMultiPurposeButton(R.drawable.search_icon, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewNotifier.searchIsEnabled();
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    enableSearchButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewNotifier.searchIsDisabled();
                            if (layout != null) {
                                layout.setVisibility(View.VISIBLE);
                            }
                            disableSearchButton();
                            // hide keyboard after closing the searchfield
                            Utils.hideKeyboard(getView(), mActivity);
                        }
                    }, queryTextListener);
                }
            });
        }
    }

    /**
     * Enables the search-bar.
     */
    protected void enableSearchButton(View.OnClickListener onClickListener, SearchView.OnQueryTextListener queryTextListener) {
        // Swaps the title and right container for the search layout, and only closeSearchIcon can
        // close it. The listener passed in is the close action and queryTextListener receives the
        // typing. The hint is the fixed literal "Suche", not a localized string.
        View currentView = getView();
        currentView.findViewById(R.id.searchButtonLayout).setVisibility(View.VISIBLE);
        currentView.findViewById(R.id.titleLayout).setVisibility(View.GONE);
        currentView.findViewById(R.id.containerRight).setVisibility(View.GONE);

        currentView.findViewById(R.id.closeSearchIcon).setOnClickListener(onClickListener);
        ((ImageView) currentView.findViewById(R.id.closeSearchIcon)).getDrawable().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

        // set and expand search view
        SearchView searchView = (SearchView) currentView.findViewById(R.id.search_view);
        // false keeps the SearchView expanded as a text field rather than collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        // add a query change listener to handle text change and expansion/collapsing of the search view
        searchView.setOnQueryTextListener(queryTextListener);

        // set search submit button to disabled
        searchView.setSubmitButtonEnabled(false);

        // set layout of the search view
        searchView.setQueryHint("Suche");

        // get and change the default search icon
        int searchImgId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView v = (ImageView) searchView.findViewById(searchImgId);
        v.setImageResource(R.drawable.search_icon);
        v.getDrawable().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

        // get and change the search text color
        int textViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(textViewId);
        searchTextView.setTextColor(mColors.getCorporateContrastColor());
        searchTextView.setHintTextColor(mColors.getCorporateContrastColor());

        // request focus on to search text view
        searchTextView.requestFocus();

        // hide the default search close button
        int closeButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButtonIcon = (ImageView) searchView.findViewById(closeButtonId);
        // The built-in close button gets a transparent image, no listener and zero width, which
        // leaves closeSearchIcon as the only way to close the search.
        closeButtonIcon.setImageResource(R.color.transparent);
        closeButtonIcon.setOnClickListener(null);
        // set the width of the close button to zero to hide it
        closeButtonIcon.getLayoutParams().width = 0;

        // show the soft keyboard
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT only asks for the keyboard; it follows requestFocus above so the field is
        // ready to take input.
        imm.showSoftInput(searchTextView, InputMethodManager.SHOW_IMPLICIT);

        // hide side slide menu button
        disableMenuButton();
    }

    /**
     * Undoes enableSearchButton. Clearing the text also sends an empty query to the listener the
     * SearchView still holds. Afterwards the back button is shown on filterable lists and the menu
     * button everywhere else.
     */
    protected void disableSearchButton() {
        View currentView = getView();
        currentView.findViewById(R.id.searchButtonLayout).setVisibility(View.GONE);
        currentView.findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
        currentView.findViewById(R.id.containerRight).setVisibility(View.VISIBLE);

        // on query reset, remove old query string
        SearchView searchView = (SearchView) currentView.findViewById(R.id.search_view);
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        ((TextView) searchView.findViewById(id)).setText("");
        // remove on click listener of the close search icon
        currentView.findViewById(R.id.closeSearchIcon).setOnClickListener(null);

        // if view is filterable, then show backbutton, else show side slide menu button
        if (isFilteredView()) {
            enableBackButton();
        } else {
            enableMenuButton();
        }
    }

    /**
     * Determines, whether the viewcontroller is presenting datasets, that can be filtered.
     * @return true if it's a filterable view, otherwise false
     */
    private boolean isFilteredView() {
        View currentView = getView();
        //is Person or Exhibitor View
        return (currentView.findViewById(R.id.exhibitorFilterLayout) != null && currentView.findViewById(R.id.exhibitorFilterLayout).getVisibility() == View.VISIBLE)
        || (currentView.findViewById(R.id.personFilterLayout) != null && currentView.findViewById(R.id.personFilterLayout).getVisibility() == View.VISIBLE);
    }

    protected void handleBackButton() {

        // Forwards to the activity only while it is alive and has not saved its state, because
        // back navigation after the state is saved can throw IllegalStateException during fragment
        // transactions. Otherwise it only logs.
        if  (mActivity != null && !mActivity.isDestroyed() && !mActivity.isActivityStateIsSaved()) {
            mActivity.onBackPressed();
        }
        else {
            Log.e(TAG, "handleBackButton failed");
            Log.w(TAG, "mActivity " + mActivity);
            Log.w(TAG, "mActivity destroyed ? " + mActivity.isDestroyed());
            Log.w(TAG, "mActivity state saved ? " + mActivity.isActivityStateIsSaved());
        }
    }

    /**
     * Stores the resolved text in mTitle as well as showing it. Does nothing if the layout has no
     * titleTextView.
     */
    protected void setTitle(int titleResourceID) {
        View fragmentLayout = getView();
        if (fragmentLayout != null) {
            TextView title = (TextView) fragmentLayout.findViewById(R.id.titleTextView);
            if (title != null) {
                mTitle = mActivity.getResources().getString(titleResourceID);
                title.setText(mTitle);
            }
        }
    }

    /**
     * Also makes the title bold. Whether the title becomes clickable depends on ViewController's
     * current fragment, not on this one. For a chat detail, a tap opens the partner's person page
     * through a deep link. Every other fragment gets an empty listener, which replaces any chat
     * listener left on the view.
     */
    protected void setTitle(String titleText) {
        View fragmentLayout = getView();
        if (fragmentLayout != null) {
            final LinearLayout titleLayout = (LinearLayout) fragmentLayout.findViewById(R.id.titleLayout);
            final TextView title = (TextView) fragmentLayout.findViewById(R.id.titleTextView);
            if (title != null) {
                title.setTypeface(Typeface.DEFAULT_BOLD);
                mTitle = titleText;
                title.setText(mTitle);

                // set onClickListener for title if currentFragment is a ChatDetailFragment
                final MeaFragment currentFragment = ViewController.getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof ChatDetailFragment) {
                    if (titleLayout != null) {
                        title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                //  get partner ID
                                String partnerId = ((ChatDetailFragment) currentFragment).getPartnerId();
                                //  if the person for partnerId exists call deeplink to personDetailFragment for partnerId
                                if (new PersonQueries().getPersonById(partnerId, GlobalPreferences.getInstance().getCurrentConventionString(), false, false) != null) {
                                    // Example: convention "12" and partner "abc" give the link
                                    // "12/person-detail/abc". The link is only followed once the
                                    // person is found in the local database for that convention.
                                    String deepLink = GlobalPreferences.getInstance().getCurrentConventionString() + "/person-detail" + "/" + partnerId;
                                    ViewController.getInstance().deepLinkNavigation(deepLink);
                                } else {
                                    Toast.makeText(mActivity, L.get("features//person//alert//alertmessage//person_not_available_anymore"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } else {
                    if (titleLayout != null) {
                        title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Title and icon are each set only if present. The icon is made visible because the layout may
     * have it hidden.
     */
    protected void setTitleAndIcon(String titleText, int iconRessourceId) {
        View fragmentLayout = getView();
        if (fragmentLayout != null) {
            TextView title = (TextView) fragmentLayout.findViewById(R.id.titleTextView);
            ImageView icon = (ImageView) fragmentLayout.findViewById(R.id.titleIcon);
            if (title != null) {
                mTitle = titleText;
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setText(mTitle);
            }
            if (icon != null) {
                icon.setImageResource(iconRessourceId);
                icon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Parses an XML shape resource and casts it to GradientDrawable, then strokes it in the link
     * colour: 1 px on tablets, 2 px on phones. If the parse or the cast throws, the exception is
     * swallowed and null is returned.
     */
    protected Drawable loadCheckboxResource(int id) {
        GradientDrawable drawable = null;
        Resources res = getResources();
        try {
            drawable = (GradientDrawable) Drawable.createFromXml(res, res.getXml(id));

            if (Utils.isTablet(mActivity)) {
                drawable.setStroke(1, mColors.getCorporateLinkColor());
            } else {
                drawable.setStroke(2, mColors.getCorporateLinkColor());
            }

        } catch (Exception e) {
        }
        return drawable;
    }

    /**
     * Contrast colour when checked, link colour otherwise. It reads the current state only, so
     * callers run it again after every check change.
     */
    protected void setCheckboxTextColor(CheckBox checkBox) {
        int color = mColors.getCorporateLinkColor();
        if (checkBox.isChecked()) {
            color = mColors.getCorporateContrastColor();
        }
        checkBox.setTextColor(color);
    }

    /**
     * All the titleBar children cast below must exist once titleBar is found.
     * onNetworkTaskFinished calls this again after a configuration update, so the refreshed
     * colours reach an already visible bar. The status bar is coloured whenever the view exists,
     * even without a title bar.
     */
    public void setupTitleBar() {
        View fragmentLayout = getView();
        if (fragmentLayout != null) {

            // set corporate color for title bar background, title text color, menu icon and back button icon
            View titleBar = fragmentLayout.findViewById(R.id.titleBar);
            if (titleBar != null) {
                titleBar.setBackgroundColor(mColors.getCorporateBackgroundColor());
                ((TextView) titleBar.findViewById(R.id.titleTextView)).setTextColor(mColors.getCorporateContrastColor());
                ((ImageView) titleBar.findViewById(R.id.titleMenuIcon)).setColorFilter(mColors.getCorporateContrastColor());
                ((ImageView) titleBar.findViewById(R.id.backButtonIcon)).setColorFilter(mColors.getCorporateContrastColor());
                ((ImageView) titleBar.findViewById(R.id.leftMultiPurposeIcon)).setColorFilter(mColors.getCorporateContrastColor());
                ((ImageView) titleBar.findViewById(R.id.rightMultiPurposeIcon)).setColorFilter(mColors.getCorporateContrastColor());
                ((TextView) titleBar.findViewById(R.id.leftMultiPurposeText)).setTextColor(mColors.getCorporateContrastColor());
                ((TextView) titleBar.findViewById(R.id.rightMultiPurposeText)).setTextColor(mColors.getCorporateContrastColor());

                // add text and textcolor to title menu
                TextView titleMenuButton = ((TextView) titleBar.findViewById(R.id.titleMenuButton));
                titleMenuButton.setTextColor(mColors.getCorporateContrastColor());
                titleMenuButton.setText(L.get("generalui//button//btn_menu"));

                // add menu icon on click listener
                titleBar.findViewById(R.id.menuLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.menuButtonClick(view);
                    }
                });
            }
            coloringStatusBar();
        }
    }

    /**
     * setStatusBarColor takes effect only when the window draws system bar backgrounds and is not
     * translucent, hence the two flag calls first. Inline fragments get the dark corporate colour
     * and dialogs the light one.
     */
    protected void coloringStatusBar() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && allowColoringStatusBarByParent) {

            Window window = mActivity.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // coloring the status bar
            if (getDialog() == null) {
                window.setStatusBarColor(mColors.getCorporateColorDark());
            } else {
                window.setStatusBarColor(mColors.getCorporateColorLight());
            }
        }
    }

    /**
     * Overload that ignores allowColoringStatusBarByParent. The caller chooses separate colours
     * for inline display, phone dialogs and tablet dialogs.
     */
    protected void coloringStatusBar(@ColorInt int color, @ColorInt int colorModal, @ColorInt int colorModalTablet) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = mActivity.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // coloring the status bar
            if (getDialog() == null) {
                window.setStatusBarColor(color);
            } else {
                if (Utils.isTablet(mActivity)) {
                    window.setStatusBarColor(colorModalTablet);
                } else {
                    window.setStatusBarColor(colorModal);
                }
            }
        }
    }

    /**
     * Only one indicator exists app-wide. The first call adds it over mainView, tagged with the
     * class name. Later calls only update its text, and only when the text is non-empty.
     */
    public void showFullIndicator(String text) {
        if (sLoadingIndicatorFragment == null) {
            // show full loading indicator
            sLoadingIndicatorFragment = new LoadingIndicatorFragment(text);
            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction().
                    add(R.id.mainView, sLoadingIndicatorFragment, LoadingIndicatorFragment.class.getName());
            ViewController.getInstance().performFragmentTransaction(transaction);
        } else if (text != null && !text.isEmpty() && (sLoadingIndicatorFragment instanceof LoadingIndicatorFragment)) {
            sLoadingIndicatorFragment.updateDisplayingText(text);
        }
    }


    /**
     * Same check as isLoadingViewActive; both only report whether the static indicator field is
     * set.
     */
    public boolean isFullIndicatorVisible() {
        return (sLoadingIndicatorFragment != null);
    }


    /**
     * The field is cleared only when the remove transaction did not throw. After a failure the
     * indicator still counts as visible, so a later call can try again.
     */
    public void hideFullScreenIndicator() {
        boolean isDeleted = false;
        if (sLoadingIndicatorFragment != null) {
            try {
                // remove the full loading indicator
                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction().
                        remove(sLoadingIndicatorFragment);
                ViewController.getInstance().performFragmentTransaction(transaction);
                isDeleted = true;
            } catch (Exception e) {
            }
        }
        if (isDeleted) {
            sLoadingIndicatorFragment = null;
        }
    }

    public boolean isLoadingViewActive() {
        return (sLoadingIndicatorFragment != null);
    }


    /**
     * R.id.statusBarSpinner serves as the notification id, so repeated calls replace one
     * notification and hideSmallSpinner cancels exactly that one. FLAG_UPDATE_CURRENT with request
     * code 0 reuses a single PendingIntent.
     */
    protected void showSmallSpinner() {
        if (mActivity != null) {
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(mActivity, 0 /* Request code */, new Intent(
                            "dummy intent"), PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) mActivity
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(R.id.statusBarSpinner, new NotificationCompat.Builder(mActivity)
                    .setSmallIcon(R.drawable.bar_spinner)
                    .setContentText(L.get("generalui//message//lbl_sync_data"))
                    .setContentIntent(pendingIntent).build());
        }

    }

    /**
     * Cancelling an id that is not showing does nothing, so this can be called without checking
     * whether the spinner is visible.
     */
    public void hideSmallSpinner() {
        if (mActivity != null) {
            NotificationManager notificationManager = (NotificationManager) mActivity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(R.id.statusBarSpinner);
        }
    }

    /**
     * Height/width ratio up to 1.7 counts as true. For example, 1200x1920 gives 1.6 (true),
     * 1080x1920 gives about 1.78 (false), and any landscape screen is below 1.
     */
    private boolean is16to10Aspect() {
        float ratio = (float) getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().widthPixels;
        return (!(ratio > 1.7));
    }

    /**
     * 70% of the screen width, truncated. 1600 px wide gives 1600 - 480 = 1120.
     */
    public int calcDialogWidth() {
        int width = getResources().getDisplayMetrics().widthPixels;
        return (int) (width - width * 0.3);
    }

    /**
     * 70% of the height when the ratio is at most 1.7, 60% when the screen is taller. For example,
     * 1920 px becomes 1344 at a 1.6 ratio, but 1152 at about 1.78.
     */
    public int calcDialogHeight() {
        int height = getResources().getDisplayMetrics().heightPixels;

        if (is16to10Aspect()) {
            return (int) (height - height * 0.3);
        } else {
            return (int) (height - height * 0.4);
        }
    }

    /**
     * Returns "" when Utils.validateInput accepts the value. Otherwise it returns the localized
     * first-name or last-name missing message, chosen by the flag.
     */
    public String inputErrorStringHandling(String stringToCheck, boolean isForFirstName) {
        if (!Utils.validateInput(stringToCheck, false)) {
            if (isForFirstName) {
                return L.get("Features//UserProfile//Alert//AlertMessage//alert_msg_firstname_missing");
            } else {
                return L.get("Features//UserProfile//Alert//AlertMessage//alert_msg_lastname_missing");
            }
        } else {
            return "";
        }
    }

    /**
     * Returns "" for an address Utils.validateEmail accepts, otherwise the localized invalid-email
     * message.
     */
    public String emailErrorHandling(String email) {
        if (!Utils.validateEmail(email)) {
            return L.get("features//userprofile//alert//alertmessage//alert_msg_email_invalid");
        } else {
            return "";
        }
    }

    /**
     * Returns "" when the input is acceptable, otherwise one localized message. Both strings and
     * isSetup must be non-null: isSetup is unboxed, and the strings are read with isEmpty.
     */
    public String passwordErrorHandling(String password, String passwordRepeat, Boolean isSetup) {

        // outside of the setup two empty fields mean the password was not changed
        boolean isPasswordEmpty = (password.isEmpty() && passwordRepeat.isEmpty());
        // During setup two empty fields are not a "no change" case, so they fall through to the
        // plain missing message at the end.
        isPasswordEmpty = isPasswordEmpty && !isSetup;

        if (isPasswordEmpty) {
            return "";
        }

        if (!password.isEmpty() && !passwordRepeat.isEmpty()) {
            boolean isPwInValid;
            try {
                // Pattern.matches needs the whole string to match the server-supplied regex. Both
                // fields are checked; the match between them is tested only after both pass.
                isPwInValid = !(Pattern.matches(GlobalPreferences.getInstance().getPasswordRegex(), password) && Pattern.matches(GlobalPreferences.getInstance().getPasswordRegex(), passwordRepeat));
            } catch (PatternSyntaxException error) {
                // show a general error message to user and send a warning event to Sentry
                Sentry.captureEvent(new Sentry.SentryEventBuilder()
                        .setMessage("Invalid password regex")
                        .setLevel(Sentry.SentryEventLevel.WARNING));

                // A regex that does not compile is reported to Sentry as a warning. The user gets
                // the generic server-error text rather than a password message.
                return L.get("generalui//alert//alertmessage//alert_msg_server_error");
            }

            if (isPwInValid) {
                return L.get("features//userprofile//alert//alertmessage//alert_msg_weak_password");
            } else {
                if (!password.equals(passwordRepeat)) {
                    return L.get("features//userprofile//alert//alertmessage//alert_msg_pwd_missmatch");
                }
                return "";
            }
        } else if (password.isEmpty() && !passwordRepeat.isEmpty()) {
            // The suffix tells the two one-sided cases apart: "_1" when only the first field is
            // empty, "_2" when only the repeat is empty.
            return L.get("features//userprofile//alert//alertmessage//alert_msg_pwd_missing") + "_1";
        } else if (!password.isEmpty() && passwordRepeat.isEmpty()) {
            return L.get("features//userprofile//alert//alertmessage//alert_msg_pwd_missing") + "_2";
        }

        // Reached only when both fields are empty during setup.
        return L.get("features//userprofile//alert//alertmessage//alert_msg_pwd_missing");
    }

    @Override
    public void onNetworkTaskFinished(EEventType eEventType, Object... objects) {

        // Ignores results that arrive after the activity is destroyed. objects[0] is expected to
        // be a String; a missing or non-String value leaves res as "", which still counts as
        // success.
        if(mActivity != null && !mActivity.isDestroyed()) {
            Log.d(TAG, "onNetworkTaskFinished");
            String res = "";
            try {
                res = (String) objects[0];
            } catch (Exception ex) {
            }

            switch (eEventType) {
                case getConfiguration:

                    // Only getConfiguration is handled. Any result other than "-1" reloads the
                    // colours and repaints the title bar. For example, res "" refreshes, while
                    // "-1" leaves the old colours.
                    if (!res.equals("-1")) {
                        mColors.updateAll();
                        setupTitleBar();
                    }

                    break;
            }
        }
    }


    /**
     * Registers the view whose position onPause stores and onResume restores. Call it once the
     * view exists, usually while building the layout.
     */
    public void enableSaveScrollViewPosition(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    public void enableSaveListViewPosition(ListView listView) {
        mListView = listView;
    }

    public void enableSaveGridViewPosition(GridView gridView) {
        mGridView = gridView;
    }


    /**
     * Undoes the network registration from onStart. The menu notifier and user listener are
     * removed earlier, in onPause.
     */
    @Override
    public void onStop() {
        mNetworkController.removeNetworkListener(this);
        super.onStop();
    }


    /**
     * Listeners are removed and the keyboard hidden before super.onPause. The positions are
     * captured afterwards, into fields that survive until onResume on the same instance.
     */
    @Override
    public void onPause() {
        MainMenuFragment.removeMenuNotifier(this);

        // Removes the user listener
        MeaUserManager.getInstance().removeUserListener(this);

        Utils.hideKeyboard(mActivity.getCurrentFocus(), mActivity);
        super.onPause();
        if (mScrollView != null){
            mScrollY = mScrollView.getScrollY();
        }

        // save ListView scroll locations if set
        if (mListView != null) {
            listViewState = mListView.onSaveInstanceState();
        }

        // save GridView scroll locations if set
        if (mGridView != null) {
            gridViewState = mGridView.onSaveInstanceState();
        }

    }


    @Override
    public void menuIsCreated() {
        // The current convention must be synced. Then the menu button is enabled if approval is
        // off, or if it is on and was accepted. A synced convention whose approval is still
        // pending leaves the button hidden.
        if(mGlobalPreferences.isConventionSync(mGlobalPreferences.getCurrentConventionString()) && mGlobalPreferences.getApprovalEnabled() && mGlobalPreferences.wasApprovalAccepted()) {
            enableMenuButton();
        }else if(mGlobalPreferences.isConventionSync(mGlobalPreferences.getCurrentConventionString()) && !mGlobalPreferences.getApprovalEnabled()) {
            enableMenuButton();
        }
    }

    @Override
    public void menuSetupError() {
        Log.e(TAG, "*** error during menu setup ***");
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        NotificationController.getInstance().unblockAllNotifications();
        PushController.resumePendingQueue();
        super.onDismiss(dialog);
    }

    /**
     * No-op default; subclasses that show profile data override it.
     */
    @Override
    public void profileUpdated() {
    }

    /**
     * No-op default, like profileUpdated.
     */
    @Override
    public void profileGroupsUpdated() {
    }

    /**
     * Invoked when the user changes.
     */
    @Override
    public void userHasChanged(@NonNull String oldUser, @NonNull String newUser) {

    }
}
