/*
 * Shows a list of persons that the user can order by name, by company or by best match, or narrow
 * to favorites, using a row of four buttons drawn as a segmented radio group and a search box that
 * filters the list as text is typed. onCreateView picks the starting mode and inflates the layout;
 * onStart then wires the views, the adapter and the button listeners, and runs radioButtonPress,
 * configurePersonsLayout and updateView in that order. Each button press stores the new mode in
 * mCurrentSelection, restyles the buttons and calls updateView, which re-sorts the adapter and
 * switches fast scroll, search and the favorites placeholder. Four values are static and so
 * outlive the fragment's view and are shared by every subclass instance: the current mode, the
 * last applied mode, the back-from-details flag and the group id.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.interfaces.SearchNotifier;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.PersonsListViewAdapter;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaListView;

/**
 * Abstract base for persons screens. Subclasses set the group and the tag through setGroupId and
 * setTagId before onStart builds the adapter. The class is itself the search query listener and
 * the back button listener.
 */
public abstract class PersonsBase extends MeaFragment implements
        SearchView.OnQueryTextListener, BackButtonListener {

    private static final String TAG = "PersonsBaseFragment";
    private MeaLightTextView mButtonPersons;
    private MeaLightTextView mButtonCompany;
    private MeaLightTextView mButtonBestMatch;
    private MeaLightTextView mButtonShowFav;
    private MeaLightTextView mFavPlaceholder;
    /**
     * Looked up in onStart and passed to enableSaveListViewPosition on every start. updateView and
     * the search callbacks switch its adapter, its visibility and its fast scroll.
     */
    public MeaListView mDisplayedList;
    /**
     * -1 means no tag. Any other value makes onStart show the back button instead of the menu
     * button, and it is passed to the adapter.
     */
    private Long mTagId = -1L;

    /**
     * Static, so a value set through one instance is what every later onStart of any instance
     * passes to the adapter, until it is set again.
     */
    private static Long sGroupId = -1L;

    /**
     * Takes effect only at the next onStart, because the adapter reads sGroupId when it is built
     * there.
     */
    protected void setGroupId(Long ID) {
        sGroupId = ID;
    }

    /**
     * Like setGroupId, this is read only when onStart builds the adapter. It also decides between
     * the back button and the menu button.
     */
    protected void setTagId(Long ID) {
        mTagId = ID;
    }

    /**
     * The mode last applied by updateView, or -1 before the first update. It is static, so it
     * survives view recreation. updateView uses it to clear the search text only when the mode
     * actually changes.
     */
    private static int mLastSelection = -1;
    /**
     * The current mode, one of the Const SHOW_PERSONS_ values. It is written by onCreateView and
     * by the four button listeners, and read by radioButtonPress and updateView.
     */
    protected static int mCurrentSelection;
    /**
     * Set by setBackFromEventDetailsTrue and cleared in onDestroyView. While it is true,
     * onCreateView keeps the previous mode instead of resetting it.
     */
    private static boolean mBackFromPersonDetails = false;
    /**
     * The SearchView's inner text field, found in onStart. updateView reads its text and
     * resetSearch clears it.
     */
    private TextView mSearchInput;

    protected PersonsListViewAdapter mPersonsAdapter;
    protected View mPersonsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Without the back flag, the mode falls back to by-name each time the view is created.
        // Coming back with the flag set keeps whatever mode was showing before.
        if (!mBackFromPersonDetails)
            mCurrentSelection = Const.SHOW_PERSONS_BY_NAME;

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (!mBackFromPersonDetails) {
                // Arguments override the default only on a fresh entry. A true "from_fav_scanner"
                // opens on favorites; a missing key reads as false and leaves by-name.
                if (bundle.getBoolean("from_fav_scanner")) {
                    mCurrentSelection = Const.SHOW_PERSONS_FAVORITE;
                }
            }
        }

        // The layout is inflated without being attached to the container. onStart relies on
        // mPersonsView being set here.
        mPersonsView = inflater.inflate(R.layout.persons,
                container, false);

        return mPersonsView;
    }

    @Override
    public void onStart() {

        // Setup runs only while the search bar layout is hidden. If the user left with search
        // open, the views, adapter and listeners from the previous start are reused. Only the list
        // position saving and super.onStart below run in that case.
        if (mPersonsView.findViewById(R.id.searchButtonLayout)
                .getVisibility() == View.GONE) {

            Log.d(TAG, "onStart");
            // The back button appears when the screen was opened from the dashboard or for a
            // specific tag (mTagId not -1); otherwise the menu button appears. Example: no
            // arguments and mTagId -1 gives the menu button.
            if ((getArguments() != null && getArguments().getBoolean(
                    "fromDashboard")) || mTagId != -1L) {
                enableBackButton();
            } else {
                enableMenuButton();
            }

            mDisplayedList = (MeaListView) mPersonsView
                    .findViewById(R.id.personsListView);

            mDisplayedList.setDivider(new ColorDrawable(mColors
                    .getSeparatorColor()));

            mDisplayedList.setDividerHeight((int) mActivity.getResources()
                    .getDimension(R.dimen.listDeviderHeight));

            mDisplayedList.setTextFilterEnabled(true);

            mFavPlaceholder = (MeaLightTextView) mPersonsView
                    .findViewById(R.id.favPlaceHolder);
            mFavPlaceholder
                    .setText(L.get("features//persons//label//lbl_no_favs"));
            mFavPlaceholder.setTextColor(mColors.getInputPlaceholderColor());

            // A new adapter is built on every setup pass with the current static group id and this
            // instance's tag id. Values set through setGroupId or setTagId therefore show up here.
            mPersonsAdapter = new PersonsListViewAdapter(mActivity,
                    R.layout.item_person, getFragmentManager(),
                    sGroupId, mTagId);
            mPersonsAdapter.setBackgroundColor(mColors
                    .getLighterBackgroundColor());

            SearchView mSearchView = (SearchView) mPersonsView
                    .findViewById(R.id.search_view);
            mPersonsView.findViewById(R.id.personsSortLayout)
                    .setBackgroundColor(mColors.getCorporateBackgroundColor());

            LinearLayout mRadioGroup = (LinearLayout) mPersonsView
                    .findViewById(R.id.personsSortRadioGroup);
            mRadioGroup.getBackground().setColorFilter(
                    mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

            // The SearchView's own text field is looked up by the framework resource name
            // search_src_text and cast to AutoCompleteTextView. The result is what updateView
            // later reads and resetSearch clears.
            int id = mSearchView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);


            mSearchInput = (AutoCompleteTextView) mSearchView.findViewById(id);

            // A query still in the field is applied again to the freshly built adapter, so the
            // rows match the visible text.
            if (Utils.hasContent(mSearchInput.getText().toString())) {
                mPersonsAdapter.getFilter().filter(mSearchInput.getText());
            }

            mButtonPersons = (MeaLightTextView) mPersonsView
                    .findViewById(R.id.personsSortAlphabetical);
            mButtonPersons.setText(L.get("features//persons//button//btn_name"));
            mButtonPersons.setEllipsize(TextUtils.TruncateAt.END);
            mButtonPersons.setSingleLine(true);
            // All four listeners follow the same order: store the mode, restyle the buttons, then
            // update the list. radioButtonPress and updateView both read mCurrentSelection, so it
            // must be set first.
            mButtonPersons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentSelection = Const.SHOW_PERSONS_BY_NAME;
                    radioButtonPress();
                    updateView();
                }
            });

            mButtonCompany = (MeaLightTextView) mPersonsView
                    .findViewById(R.id.personsSortCompanies);
            mButtonCompany
                    .setText(L.get("features//persons//button//btn_company"));
            mButtonCompany.setEllipsize(TextUtils.TruncateAt.END);
            mButtonCompany.setSingleLine(true);
            mButtonCompany.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentSelection = Const.SHOW_PERSONS_BY_COMPANY;
                    radioButtonPress();
                    updateView();
                }
            });

            mButtonBestMatch = (MeaLightTextView) mPersonsView
                    .findViewById(R.id.personsSortBestMatch);
            mButtonBestMatch.setText(L.get("features//persons//button//btn_match"));
            mButtonBestMatch.setEllipsize(TextUtils.TruncateAt.END);
            mButtonBestMatch.setSingleLine(true);
            mButtonBestMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentSelection = Const.SHOW_PERSONS_BY_BESTMATCH;
                    radioButtonPress();
                    updateView();
                }
            });

            mButtonShowFav = (MeaLightTextView) mPersonsView
                    .findViewById(R.id.personsShowFav);
            mButtonShowFav.setText(L.get("features//persons//button//btn_fav"));
            mButtonShowFav.setEllipsize(TextUtils.TruncateAt.END);
            mButtonShowFav.setSingleLine(true);
            mButtonShowFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentSelection = Const.SHOW_PERSONS_FAVORITE;
                    radioButtonPress();
                    updateView();
                }
            });
            // The initial pass uses the same order as a click. configurePersonsLayout runs between
            // the two calls to hide buttons and set margins for the enabled features.
            radioButtonPress();
            configurePersonsLayout();
            updateView();

            // Registered here and removed in onDestroyView, so backButtonPressed only receives
            // presses while this view exists.
            mActivity.setBackButtonListener(this);
        }

        // Runs on every start, including starts where the setup block above was skipped.
        enableSaveListViewPosition(mDisplayedList);

        super.onStart();
    }


    /**
     * Applies mCurrentSelection to the list. It sorts the adapter, sets fast scroll, clears the
     * search when the mode changed, and enables or disables the search button. In favorites mode
     * it also shows or hides the empty placeholder. It is called from onStart and after every
     * button press.
     */
    public void updateView() {

        LinearLayout personSortBar = (LinearLayout) mPersonsView
                .findViewById(R.id.personsSortLayout);

        // personSortBar is passed on as null under exactly the two conditions in which
        // configurePersonsLayout hides the sort bar. These are: no matchmaking, company or
        // favorites; or logged out with neither company nor favorites.
        if (!mGlobalPreferences.getMatchmakingEnabled()
                && !mGlobalPreferences.getUserProfileCompanyEnabled()
                && !mGlobalPreferences.isMemberFavEnabled())
            personSortBar = null;

        if (!mSessionController.isLoggedIn()
                && !mGlobalPreferences.getUserProfileCompanyEnabled()
                && !mGlobalPreferences.isMemberFavEnabled())
            personSortBar = null;

        if (mCurrentSelection == Const.SHOW_PERSONS_BY_NAME) {

            // Fast scroll is turned on here only when no query is typed. With a query, it stays as
            // onQueryTextChange last set it.
            if (mSearchInput == null
                    || mSearchInput.getText().toString().isEmpty())
                mDisplayedList.setFastScrollEnabled(true);

            // On the very first update (mLastSelection -1), the mode is recorded without touching
            // the search text, so a query reapplied in onStart stays. Switching back to by-name
            // from another mode clears the query.
            if (mLastSelection != mCurrentSelection)
                if (mLastSelection != -1) {
                    mLastSelection = mCurrentSelection;
                    resetSearch();
                } else {
                    mLastSelection = mCurrentSelection;
                }

            // The notifier's two callbacks are left empty in all three list modes.
            enableSearchButtonTitlebar(this, personSortBar, new SearchNotifier() {
                @Override
                public void searchIsEnabled() {
                }

                @Override
                public void searchIsDisabled() {
                }
            });
            // The adapter is set on the list again after sorting, even when it is already the
            // list's adapter.
            mPersonsAdapter.sortBy(Const.SHOW_PERSONS_BY_NAME);
            mFavPlaceholder.setVisibility(View.GONE);
            mDisplayedList.setVisibility(View.VISIBLE);
            mDisplayedList.setAdapter(mPersonsAdapter);

        } else if (mCurrentSelection == Const.SHOW_PERSONS_BY_COMPANY) {

            if (mSearchInput == null
                    || mSearchInput.getText().toString().isEmpty())
                mDisplayedList.setFastScrollEnabled(true);

            // Any change of mode clears the query here. Unlike the by-name branch, there is no
            // exception for the initial -1 state.
            if (mLastSelection != mCurrentSelection) {
                mLastSelection = mCurrentSelection;
                resetSearch();
            }
            enableSearchButtonTitlebar(this, personSortBar, new SearchNotifier() {
                @Override
                public void searchIsEnabled() {
                }

                @Override
                public void searchIsDisabled() {
                }
            });
            mPersonsAdapter.sortBy(Const.SHOW_PERSONS_BY_COMPANY);
            mFavPlaceholder.setVisibility(View.GONE);
            mDisplayedList.setVisibility(View.VISIBLE);
            mDisplayedList.setAdapter(mPersonsAdapter);

        } else if (mCurrentSelection == Const.SHOW_PERSONS_BY_BESTMATCH) {
            // Best match always turns fast scroll off, whatever the query.
            mDisplayedList.setFastScrollEnabled(false);
            if (mLastSelection != mCurrentSelection) {
                mLastSelection = mCurrentSelection;
                resetSearch();
            }
            enableSearchButtonTitlebar(this, personSortBar, new SearchNotifier() {
                @Override
                public void searchIsEnabled() {
                }

                @Override
                public void searchIsDisabled() {
                }
            });
            mPersonsAdapter.sortBy(Const.SHOW_PERSONS_BY_BESTMATCH);
            mFavPlaceholder.setVisibility(View.GONE);
            mDisplayedList.setVisibility(View.VISIBLE);
            mDisplayedList.setAdapter(mPersonsAdapter);

        } else if (mCurrentSelection == Const.SHOW_PERSONS_FAVORITE) {

            if (mSearchInput == null
                    || mSearchInput.getText().toString().isEmpty())
                mDisplayedList.setFastScrollEnabled(true);

            // Favorites have no search. The mode is recorded without clearing the text, the
            // keyboard is hidden and the search button is disabled.
            mLastSelection = mCurrentSelection;
            Utils.hideKeyboard(getView(), mActivity);

            disableSearchButton();

            // The adapter reloads its data before the favorites sort, and the emptiness check
            // below runs on that result.
            mPersonsAdapter.refreshData();
            mPersonsAdapter.sortBy(Const.SHOW_PERSONS_FAVORITE);

            // With no rows, the placeholder replaces the list and the adapter is not set on the
            // list. Otherwise the list is shown as in the other modes.
            if (mPersonsAdapter.isEmpty()) {
                mFavPlaceholder.setVisibility(View.VISIBLE);
                mDisplayedList.setVisibility(View.GONE);
            } else {
                mFavPlaceholder.setVisibility(View.GONE);
                mDisplayedList.setVisibility(View.VISIBLE);
                mDisplayedList.setAdapter(mPersonsAdapter);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the back listener added in onStart and resets the back flag. The next view
        // creation therefore resets the mode, unless setBackFromEventDetailsTrue is called again
        // after this point.
        mActivity.removeBackButtonListener(this);
        mBackFromPersonDetails = false;
        super.onDestroyView();
    }

    /**
     * Static, so it can be called without an instance. It affects the next onCreateView of any
     * instance.
     */
    public static void setBackFromEventDetailsTrue() {
        mBackFromPersonDetails = true;
    }

    /**
     * Restyles the four buttons for mCurrentSelection. The selected button gets inverted colors
     * (background color as text, contrast color as fill); the others get contrast text on a
     * background fill. The end buttons get rounded-edge drawables. Which button sits rightmost
     * depends on the same feature flags configurePersonsLayout uses to hide buttons, so the
     * branches pick the right-edge shape from those flags.
     */
    private void radioButtonPress() {

        // By-name is selected: persons gets the checked left-edge shape tinted with the contrast
        // color, and the other three are styled as unselected.
        if (mCurrentSelection == Const.SHOW_PERSONS_BY_NAME) {
            mButtonPersons.setTextColor(mColors
                    .getCorporateBackgroundColor());
            mButtonPersons
                    .setBackgroundResource(R.drawable.radio_button_round_edges_left_checked);
            mButtonPersons.getBackground().setColorFilter(
                    mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

            mButtonCompany.setTextColor(mColors
                    .getCorporateContrastColor());
            mButtonCompany.setBackgroundColor(mColors
                    .getCorporateBackgroundColor());

            mButtonBestMatch.setTextColor(mColors
                    .getCorporateContrastColor());
            mButtonBestMatch.setBackgroundColor(mColors
                    .getCorporateBackgroundColor());

            mButtonShowFav.setTextColor(mColors
                    .getCorporateContrastColor());

            // With matchmaking on and favorites off, best match is the rightmost button, so it
            // gets the unchecked right-edge shape.
            if (mGlobalPreferences.getMatchmakingEnabled()
                    && !mGlobalPreferences.isMemberFavEnabled()) {
                mButtonBestMatch
                        .setBackgroundResource(R.drawable.radio_button_round_edges_right_unchecked);
                mButtonBestMatch
                        .getBackground()
                        .setColorFilter(mColors.getCorporateBackgroundColor(),
                                PorterDuff.Mode.SRC_ATOP);
            }

            // With favorites on and matchmaking off, favorites is the rightmost button.
            if (mGlobalPreferences.isMemberFavEnabled()
                    && !mGlobalPreferences.getMatchmakingEnabled()) {
                mButtonShowFav
                        .setBackgroundResource(R.drawable.radio_button_round_edges_right_unchecked);
                mButtonShowFav
                        .getBackground()
                        .setColorFilter(mColors.getCorporateBackgroundColor(),
                                PorterDuff.Mode.SRC_ATOP);
            }

            // && binds tighter than ||. Company gets the shape when neither matchmaking nor
            // favorites is on, or when logged out with matchmaking on and favorites off, since
            // best match is hidden when logged out. Example: logged out, matchmaking on, favorites
            // off makes the right operand true.
            if (!mGlobalPreferences.getMatchmakingEnabled()
                    && !mGlobalPreferences.isMemberFavEnabled()
                    || (!mSessionController.isLoggedIn()
                    && mGlobalPreferences.getMatchmakingEnabled() && !mGlobalPreferences
                    .isMemberFavEnabled())) {
                mButtonCompany
                        .setBackgroundResource(R.drawable.radio_button_round_edges_right_unchecked);
                mButtonCompany
                        .getBackground()
                        .setColorFilter(mColors.getCorporateBackgroundColor(),
                                PorterDuff.Mode.SRC_ATOP);
            }

            // With both features on, favorites is rightmost and best match sits in the middle.
            // Best match keeps its plain background and only receives the background tint.
            if (mGlobalPreferences.isMemberFavEnabled()
                    && mGlobalPreferences.getMatchmakingEnabled()) {
                mButtonBestMatch.setTextColor(mColors
                        .getCorporateContrastColor());
                mButtonBestMatch.getBackground()
                        .setColorFilter(mColors.getCorporateBackgroundColor(),
                                PorterDuff.Mode.SRC_ATOP);
                mButtonShowFav
                        .setBackgroundResource(R.drawable.radio_button_round_edges_right_unchecked);
                mButtonShowFav
                        .getBackground()
                        .setColorFilter(mColors.getCorporateBackgroundColor(),
                                PorterDuff.Mode.SRC_ATOP);
            }

        } else if (mCurrentSelection == Const.SHOW_PERSONS_BY_COMPANY) {

            // Company is selected, so persons drops to the unchecked left-edge shape.
            mButtonPersons.setTextColor(mColors
                    .getCorporateContrastColor());

            mButtonPersons
                    .setBackgroundResource(R.drawable.radio_button_round_edges_left_unchecked);
            mButtonPersons
                    .getBackground()
                    .setColorFilter(mColors.getCorporateBackgroundColor(),
                            PorterDuff.Mode.SRC_ATOP);

            // Company text and fill are inverted to mark it as selected.
            mButtonCompany.setTextColor(mColors
                    .getCorporateBackgroundColor());
            mButtonCompany.setBackgroundColor(mColors
                    .getCorporateContrastColor());

            mButtonShowFav.setTextColor(mColors
                    .getCorporateContrastColor());

            mButtonBestMatch.setBackgroundColor(mColors
                    .getCorporateBackgroundColor());
            mButtonBestMatch.setTextColor(mColors
                    .getCorporateContrastColor());

            if (mGlobalPreferences.getMatchmakingEnabled()
                    && !mGlobalPreferences.isMemberFavEnabled()) {
                mButtonBestMatch
                        .setBackgroundResource(R.drawable.radio_button_round_edges_right_unchecked);
                mButtonBestMatch
                        .getBackground()
                        .setColorFilter(mColors.getCorporateBackgroundColor(),
                                PorterDuff.Mode.SRC_ATOP);
            }

            // True unless matchmaking and favorites are both on. In that case company gets the
            // checked right-edge shape, tinted with the contrast color.
            if (!mGlobalPreferences.getMatchmakingEnabled()
                    || !mGlobalPreferences.isMemberFavEnabled()) {
                mButtonCompany
                        .setBackgroundResource(R.drawable.radio_button_round_edges_right_checked);
                mButtonCompany
                        .getBackground()
                        .setColorFilter(mColors.getCorporateContrastColor(),
                                PorterDuff.Mode.SRC_ATOP);

            }

            // Favorites takes the checked right-edge shape but is tinted with the background
            // color, so it is drawn as unselected.
            if (mGlobalPreferences.isMemberFavEnabled()
                    && !mGlobalPreferences.getMatchmakingEnabled()) {
                mButtonShowFav
                        .setBackgroundResource(R.drawable.radio_button_round_edges_right_checked);
                mButtonShowFav.getBackground().setColorFilter(
                        mColors.getCorporateBackgroundColor(),
                        PorterDuff.Mode.SRC_ATOP);
            }

            // With both features on, best match is a middle button and only gets the background
            // tint. Favorites, the right end, is tinted as unselected.
            if (mGlobalPreferences.getMatchmakingEnabled()
                    && mGlobalPreferences.isMemberFavEnabled()) {

                mButtonBestMatch
                        .getBackground()
                        .setColorFilter(mColors.getCorporateBackgroundColor(),
                                PorterDuff.Mode.SRC_ATOP);
                mButtonBestMatch.setTextColor(mColors
                        .getCorporateContrastColor());
                mButtonShowFav
                        .setBackgroundResource(R.drawable.radio_button_round_edges_right_checked);
                mButtonShowFav
                        .getBackground()
                        .setColorFilter(mColors.getCorporateBackgroundColor(),
                                PorterDuff.Mode.SRC_ATOP);
            }

        } else if (mCurrentSelection == Const.SHOW_PERSONS_BY_BESTMATCH) {
            mButtonPersons.setTextColor(mColors
                    .getCorporateContrastColor());

            mButtonPersons
                    .setBackgroundResource(R.drawable.radio_button_round_edges_left_unchecked);
            mButtonPersons
                    .getBackground()
                    .setColorFilter(mColors.getCorporateBackgroundColor(),
                            PorterDuff.Mode.SRC_ATOP);

            mButtonCompany.setTextColor(mColors
                    .getCorporateContrastColor());
            mButtonCompany.setBackgroundColor(mColors
                    .getCorporateBackgroundColor());

            // Best match is selected, so its text and fill are inverted.
            mButtonBestMatch.setTextColor(mColors
                    .getCorporateBackgroundColor());
            mButtonBestMatch.setBackgroundColor(mColors
                    .getCorporateContrastColor());

            // Without favorites, best match is the right end and its fill is set back to the
            // background color. The contrast tint at the end of this branch is applied after
            // either case.
            if (!mGlobalPreferences.isMemberFavEnabled()) {
                mButtonBestMatch.setBackgroundColor(mColors
                        .getCorporateBackgroundColor());
            } else {
                // With favorites on, favorites is the right end and gets the right-edge shape
                // tinted as unselected.
                mButtonShowFav.setTextColor(mColors
                        .getCorporateContrastColor());
                mButtonShowFav
                        .setBackgroundResource(R.drawable.radio_button_round_edges_right_checked);
                mButtonShowFav
                        .getBackground()
                        .setColorFilter(mColors.getCorporateBackgroundColor(),
                                PorterDuff.Mode.SRC_ATOP);
            }

            // Applied last, so it acts on whichever background best match was left with above.
            mButtonBestMatch.getBackground().setColorFilter(
                    mColors.getCorporateContrastColor(),
                    PorterDuff.Mode.SRC_ATOP);

        } else if (mCurrentSelection == Const.SHOW_PERSONS_FAVORITE) {
            mButtonPersons.setTextColor(mColors
                    .getCorporateContrastColor());
            mButtonPersons
                    .setBackgroundResource(R.drawable.radio_button_round_edges_left_unchecked);
            mButtonPersons.getBackground().setColorFilter(
                    mColors.getCorporateBackgroundColor(),
                    PorterDuff.Mode.SRC_ATOP);

            mButtonCompany.setTextColor(mColors
                    .getCorporateContrastColor());
            mButtonCompany.setBackgroundColor(mColors
                    .getCorporateBackgroundColor());

            // Best match is restyled as unselected only when favorites are enabled; otherwise its
            // look is left as it was.
            if (mGlobalPreferences.isMemberFavEnabled()) {
                mButtonBestMatch.setBackgroundColor(mColors
                        .getCorporateBackgroundColor());
                mButtonBestMatch.getBackground().setColorFilter(
                        mColors.getCorporateBackgroundColor(),
                        PorterDuff.Mode.SRC_ATOP);
                mButtonBestMatch.setTextColor(mColors
                        .getCorporateContrastColor());
            }
            // Favorites is selected: it gets inverted text and the checked right-edge shape tinted
            // with the contrast color.
            mButtonShowFav.setTextColor(mColors
                    .getCorporateBackgroundColor());
            mButtonShowFav
                    .setBackgroundResource(R.drawable.radio_button_round_edges_right_checked);
            mButtonShowFav.getBackground().setColorFilter(
                    mColors.getCorporateContrastColor(),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void resetSearch() {
        // Only the field text is cleared here. The adapter filter is not called directly.
        mSearchInput.setText("");
    }

    /**
     * Hides the sort bar or single buttons according to the feature flags and the login state. It
     * then sets pixel margins on best match or company so the visible buttons are spaced to suit
     * the enabled combination. It runs once per setup pass in onStart, after radioButtonPress.
     */
    private void configurePersonsLayout() {
        mPersonsView.setBackgroundColor(mColors.getBackgroundColor());

        // These are the same two conditions updateView uses to pass a null sort bar.
        if (!mGlobalPreferences.getMatchmakingEnabled()
                && !mGlobalPreferences.getUserProfileCompanyEnabled()
                && !mGlobalPreferences.isMemberFavEnabled())
            mPersonsView.findViewById(R.id.personsSortLayout).setVisibility(
                    View.GONE);
        if (!mSessionController.isLoggedIn()
                && !mGlobalPreferences.getUserProfileCompanyEnabled()
                && !mGlobalPreferences.isMemberFavEnabled())
            mPersonsView.findViewById(R.id.personsSortLayout).setVisibility(
                    View.GONE);
        // Company needs the profile company feature; best match needs both login and matchmaking;
        // favorites need the favorites feature.
        if (!mGlobalPreferences.getUserProfileCompanyEnabled())
            mButtonCompany.setVisibility(View.GONE);
        if (!mSessionController.isLoggedIn()
                || !mGlobalPreferences.getMatchmakingEnabled())
            mButtonBestMatch.setVisibility(View.GONE);
        if (!mGlobalPreferences.isMemberFavEnabled())
            mButtonShowFav.setVisibility(View.GONE);

        // Example: logged in, matchmaking on, company and favorites off leaves persons and best
        // match visible. Best match then gets a 1 px left margin.
        if (mSessionController.isLoggedIn()
                && mGlobalPreferences.getMatchmakingEnabled()
                && !mGlobalPreferences.getUserProfileCompanyEnabled()
                && !mGlobalPreferences.isMemberFavEnabled()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mButtonBestMatch
                    .getLayoutParams();
            layoutParams.setMargins(1, 0, 0, 0);
            mButtonBestMatch.setLayoutParams(layoutParams);
        }

        // Persons, best match and favorites are visible. Best match sits in the middle and gets 1
        // px on both sides.
        if (!mGlobalPreferences.getUserProfileCompanyEnabled()
                && mSessionController.isLoggedIn()
                && mGlobalPreferences.getMatchmakingEnabled()
                && mGlobalPreferences.isMemberFavEnabled()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mButtonBestMatch
                    .getLayoutParams();
            layoutParams.setMargins(1, 0, 1, 0);
            mButtonBestMatch.setLayoutParams(layoutParams);
        }

        // Persons, company and best match are visible without favorites, so best match gets no
        // margins.
        if (mSessionController.isLoggedIn()
                && mGlobalPreferences.getMatchmakingEnabled()
                && !mGlobalPreferences.isMemberFavEnabled()
                && mGlobalPreferences.getUserProfileCompanyEnabled()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mButtonBestMatch
                    .getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            mButtonBestMatch.setLayoutParams(layoutParams);
        }

        // && binds before ||. This matches when logged out with matchmaking on, or when company is
        // the only enabled feature. Company's margins then become 0.
        if (!mSessionController.isLoggedIn()
                && mGlobalPreferences.getMatchmakingEnabled()
                || (!mGlobalPreferences.getMatchmakingEnabled()
                    && !mGlobalPreferences.isMemberFavEnabled()
                    && mGlobalPreferences
                    .getUserProfileCompanyEnabled())) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mButtonCompany
                    .getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            mButtonCompany.setLayoutParams(layoutParams);
        }

        // This case is also matched by the check above, so the order matters. Running second, it
        // gives company 1 px on both sides, because company sits between persons and favorites
        // while best match is hidden.
        if (!mSessionController.isLoggedIn()
                && mGlobalPreferences.getMatchmakingEnabled()
                && mGlobalPreferences.isMemberFavEnabled()
                && mGlobalPreferences.getUserProfileCompanyEnabled()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mButtonCompany
                    .getLayoutParams();
            layoutParams.setMargins(1, 0, 1, 0);
            mButtonCompany.setLayoutParams(layoutParams);
        }

        // All four buttons are visible. Best match gets a 1 px right margin before favorites;
        // company keeps the margins the layout gave it.
        if (mSessionController.isLoggedIn()
                && mGlobalPreferences.getMatchmakingEnabled()
                && mGlobalPreferences.isMemberFavEnabled()
                && mGlobalPreferences.getUserProfileCompanyEnabled()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mButtonBestMatch
                    .getLayoutParams();
            layoutParams.setMargins(0, 0, 1, 0);
            mButtonBestMatch.setLayoutParams(layoutParams);
        }

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Non-empty text filters the adapter and turns fast scroll off. Empty text clears the
        // filter and turns fast scroll back on. Returning true tells SearchView the change was
        // handled.
        if (!TextUtils.isEmpty(newText)) {
            mPersonsAdapter.getFilter().filter(newText.toString());
            mDisplayedList.setFastScrollEnabled(false);
        } else {
            mPersonsAdapter.getFilter().filter("");
            mDisplayedList.setFastScrollEnabled(true);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to SearchView's default handling; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public void backButtonPressed() {
        // When the search bar layout is visible, back closes search instead of leaving the screen.
        // The filter is cleared, fast scroll returns, the sort bar is shown again and the search
        // button is disabled. Otherwise the press goes to the activity.
        if (mPersonsView.findViewById(R.id.searchButtonLayout).getVisibility() == View.VISIBLE) {
            mPersonsAdapter.getFilter().filter("");
            mDisplayedList.setFastScrollEnabled(true);
            mPersonsView.findViewById(R.id.personsSortLayout).setVisibility(View.VISIBLE);
            disableSearchButton();
        } else {
            mActivity.handleBackButton();
        }
    }

}
