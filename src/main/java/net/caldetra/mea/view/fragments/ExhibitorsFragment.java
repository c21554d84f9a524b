/*
 * Lists exhibitors, optionally narrowed to one goods group, with a search field and an
 * All/Favorites toggle whose buttons show their counts. onStart wires up the list, adapter, search
 * bar and toggle, then calls updateView, which sorts the adapter by the current selection and
 * shows either the list or a placeholder. Search text, offline-data callbacks and toggle clicks
 * all go back through the adapter's filter or updateView. The back button closes an open search
 * before normal back handling. The goods group, entry point and selection are saved and restored
 * across configuration changes.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.interfaces.IOnResume;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.interfaces.SearchNotifier;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.adapter.ExhibitorListViewAdapter;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaListView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class ExhibitorsFragment extends MeaFragment implements NetworkControllerListener, SearchView.OnQueryTextListener, BackButtonListener {
    private static final String TAG = "ExhibitorsFragment";
    private ExhibitorListViewAdapter mExhibitorsAdapter;
    /**
     * Static, so the title is shared by every instance of this fragment.
     */
    private static String mName;
    /**
     * 0 means no goods group filter. A nonzero id shows the filter label row and enables the back
     * button.
     */
    private long mGoodsGroupId = 0;
    /**
     * True when opened from the dashboard; it selects the back button instead of the menu button.
     */
    private boolean mFromDash = false;
    private View mExhibitorLayout;
    /**
     * Static, so the All/Favorites choice carries over to new instances of this fragment. 0 means
     * all exhibitors; Const.SHOW_EXHIBITOR_FAVORITE means favorites.
     */
    private static int mCurrentSelection = 0;
    private MeaListView mExhibitorList;
    private MeaLightTextView mButtonAZ;
    private MeaLightTextView mButtonFav;
    /**
     * Handed to the adapter so it can re-run this fragment's onResume.
     */
    private IOnResume iOnResume;
    private MeaLightTextView mFavPlaceHolder;

    public ExhibitorsFragment() {
    }

    /**
     * Only 0 or the favorites constant replace the current selection; any other value leaves the
     * previous static choice in place.
     */
    public ExhibitorsFragment(long goodsGroupId, boolean fromDash, int selection) {
        mGoodsGroupId = goodsGroupId;
        mFromDash = fromDash;
        if (selection == 0 || selection == Const.SHOW_EXHIBITOR_FAVORITE) {
            mCurrentSelection = selection;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mExhibitorLayout = inflater.inflate(R.layout.exhibitors, container, false);

        mExhibitorLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mExhibitorLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        mPiwikTracker.trackScreenView("exhibitors", null, mActivity.getApplicationContext());

        setTitle(mName);
        // A filtered list or a dashboard entry gets a back button; the top-level list gets the
        // menu button.
        if (mGoodsGroupId != 0 || mFromDash) {
            enableBackButton();
        } else {
            enableMenuButton();
        }

        // When favorites are enabled, the sort bar layout is passed to the search titlebar;
        // otherwise null is passed. Both notifiers do nothing.
        if (mGlobalPreferences.getExhibitorsListFavEnabled()) {
            final LinearLayout favLayout = (LinearLayout) mExhibitorLayout.findViewById(R.id.exhibitorSortLayout);
            enableSearchButtonTitlebar(this, favLayout, new SearchNotifier() {
                @Override
                public void searchIsEnabled() {

                }

                @Override
                public void searchIsDisabled() {

                }
            });
        } else {
            enableSearchButtonTitlebar(this, null, new SearchNotifier() {
                @Override
                public void searchIsEnabled() {

                }

                @Override
                public void searchIsDisabled() {

                }
            });
        }

        mExhibitorList = (MeaListView) getView().findViewById(R.id.exhibitorListView);
        mExhibitorList.setBackgroundColor(mColors.getLighterBackgroundColor());
        // Tints the list's existing divider drawable instead of replacing it.
        mExhibitorList.getDivider().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
        mExhibitorList.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));
        enableSaveListViewPosition(mExhibitorList);


        /*
       Enable Text filter (search). This enables all views filterable of the listview when
       calling ExhibitorListViewAdapter.getFilter().filter().
        */
        mExhibitorList.setTextFilterEnabled(true);

        mFavPlaceHolder = (MeaLightTextView)getView().findViewById(R.id.favPlaceHolder);
        mFavPlaceHolder.setText(L.get("features//exhibitors//label//lbl_placeholder_favorites"));
        // A new adapter is built on every onStart and receives the goods group id; 0 is passed
        // when there is no filter.
        mExhibitorsAdapter = new ExhibitorListViewAdapter(mActivity, R.layout.item_exhibitor, getFragmentManager(), mGoodsGroupId);
        mExhibitorsAdapter.setBackgroundColor(mColors.getLighterBackgroundColor());

        iOnResume = new IOnResume() {
            @Override
            public void callOnResume() {
                onResume();
            }
        };

        mExhibitorsAdapter.setOnResumeNotifier(iOnResume);

        // Re-apply the text currently in the SearchView to the adapter's filter
        SearchView searchView = (SearchView) getView().findViewById(R.id.search_view);
        // Looks up the platform's id of the SearchView text field by name, so any text still in
        // that field is applied to the new adapter's filter.
        int id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView tv = (AutoCompleteTextView) searchView.findViewById(id);
        CharSequence filterString = tv.getText();
        mExhibitorsAdapter.getFilter().filter(filterString);

        // Without a goods group, the filter label row is hidden here; updateView only shows it
        // when an id is set.
        if (mGoodsGroupId == 0) {
            getView().findViewById(R.id.exhibitorFilterLayout).setVisibility(View.GONE);
        }

        getView().findViewById(R.id.exhibitorSortLayout).setBackgroundColor(mColors.getCorporateBackgroundColor());
        LinearLayout mSelectionGroup = (LinearLayout) getView().findViewById(R.id.exhibitorsSortRadioGroup);
        mSelectionGroup.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
        mButtonAZ = (MeaLightTextView) getView().findViewById(R.id.exhibitorsSortAZ);
        // The labels combine the localized text with the adapter counts: getListSize(false) for
        // All and getListSize(true) for Favorites, giving for example a label ending in " (120)"
        // and another ending in " (3)".
        mButtonAZ.setText(L.get("features//exhibitors//label//lbl_all") + " (" + mExhibitorsAdapter.getListSize(false) + ")");
        mButtonAZ.setEllipsize(TextUtils.TruncateAt.END);
        mButtonAZ.setSingleLine(true);
        mButtonFav = (MeaLightTextView) getView().findViewById(R.id.exhibitorsFavourite);
        mButtonFav.setText(L.get("features//exhibitors//label//lbl_favorites") + " (" + mExhibitorsAdapter.getListSize(true) + ")");
        mButtonFav.setEllipsize(TextUtils.TruncateAt.END);
        mButtonFav.setSingleLine(true);

        mButtonAZ.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click stores the choice, restyles both buttons, then sorts the list
                        // again and shows it.
                        mCurrentSelection = 0;
                        radioButtonSelection();
                        updateView();
                    }
                }
        );

        mButtonFav.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurrentSelection = Const.SHOW_EXHIBITOR_FAVORITE;
                        radioButtonSelection();
                        updateView();
                    }
                }
        );

        // Applies the styling for the selection that was restored or kept from an earlier
        // instance.
        radioButtonSelection();

        // Hides the favorites button and the whole sort bar when favorites are disabled.
        configureExhibitorLayout();

        // Both the network listener and the back button listener are removed again in
        // onDestroyView.
        mNetworkController.addNetworkListener(this);
        updateView();
        mActivity.setBackButtonListener(this);
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        mActivity.removeBackButtonListener(this);
        mNetworkController.removeNetworkListener(this);
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public void onNetworkTaskFinished(EEventType eventType, Object... parameters) {
        // Skips callbacks that arrive after the activity is gone. Only a successful offline-data
        // load, whose result is not "-1", reloads the adapter and redraws the view.
        if(mActivity != null && !mActivity.isDestroyed()) {
            String result = (String) parameters[0];
            if (eventType == EEventType.getOfflineData && !result.equals("-1")) {
                mExhibitorsAdapter.refreshData();
                updateView();
            }
        }
    }

    /** Method to update the view with all necessary information
     * Set Adapter to ListView of Exhibitors
     * Set Selected exhibitors groups label
     */
    private void updateView() {
        Log.d(TAG, "updateView");
        // Filter Label
        if (mGoodsGroupId != 0) {
            getView().findViewById(R.id.exhibitorFilterLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.exhibitorFilterLayout).setBackgroundColor(mColors.getCorporateBackgroundColor());

            MeaRegularTextView filterText = (MeaRegularTextView) getView().findViewById(R.id.exhibitorFilter);
            MeaLightTextView filterLabel = (MeaLightTextView) getView().findViewById(R.id.exhibitorFilterLabel);

            filterLabel.setText(L.get("features//exhibitors//label//lbl_selected_goods_groups"));
            filterLabel.setTextColor(mColors.getCorporateContrastColor());
            filterText.setText(mDaoSession.getGoodsGroupsDao().load(mGoodsGroupId).getName());
            filterText.setTextColor(mColors.getCorporateContrastColor());
        }

        // List
        if (mCurrentSelection == 0) {
            mExhibitorsAdapter.sortBy(0);
            // Fast scroll is turned on only for the All list.
            mExhibitorList.setFastScrollEnabled(true);
            if (mExhibitorsAdapter.isEmpty()) {
                mExhibitorList.setVisibility(View.GONE);
                mFavPlaceHolder.setVisibility(View.VISIBLE);
            } else {
                mFavPlaceHolder.setVisibility(View.GONE);
                mExhibitorList.setVisibility(View.VISIBLE);
                mExhibitorList.setAdapter(mExhibitorsAdapter);
            }
        } else if (mCurrentSelection == Const.SHOW_EXHIBITOR_FAVORITE) {
            mExhibitorsAdapter.sortBy(Const.SHOW_EXHIBITOR_FAVORITE);

            if (mExhibitorsAdapter.isEmpty()) {
                mFavPlaceHolder.setVisibility(View.VISIBLE);
                mExhibitorList.setVisibility(View.GONE);
                // With favorites disabled, an empty favorites set falls back to All for the next
                // update, although the placeholder is shown this time.
                if (!mGlobalPreferences.getExhibitorsListFavEnabled()) {
                    mCurrentSelection = 0;
                }
            } else {
                mFavPlaceHolder.setVisibility(View.GONE);
                mExhibitorList.setVisibility(View.VISIBLE);
                mExhibitorList.setAdapter(mExhibitorsAdapter);
            }
        }
    }

    /**
     * Styles the two buttons as a segmented control: the checked one uses the contrast color as
     * background and the corporate background color as text, the unchecked one the reverse. In the
     * All case, the favorites button is only restyled when favorites are enabled.
     */
    private void radioButtonSelection() {
        if (mCurrentSelection == 0) {
            mButtonAZ.setTextColor(mColors.getCorporateBackgroundColor());
            mButtonAZ.setBackgroundResource(R.drawable.radio_button_round_edges_left_checked);
            mButtonAZ.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

            if (mGlobalPreferences.getExhibitorsListFavEnabled()) {
                mButtonFav.setTextColor(mColors.getCorporateContrastColor());
                mButtonFav.setBackgroundResource(R.drawable.radio_button_round_edges_right_unchecked);
                mButtonFav.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            }
        } else if (mCurrentSelection == Const.SHOW_EXHIBITOR_FAVORITE) {
            mButtonAZ.setTextColor(mColors.getCorporateContrastColor());
            mButtonAZ.setBackgroundResource(R.drawable.radio_button_round_edges_left_unchecked);
            mButtonAZ.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

            mButtonFav.setTextColor(mColors.getCorporateBackgroundColor());
            mButtonFav.setBackgroundResource(R.drawable.radio_button_round_edges_right_checked);
            mButtonFav.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void configureExhibitorLayout() {
        if (!mGlobalPreferences.getExhibitorsListFavEnabled()) {
            mButtonFav.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorSortLayout).setVisibility(View.GONE);
        }
    }

    /** Set global string filter when string in SearchView query has changed
     * @param newText the new query text
     * @return true
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text clears the filter and turns fast scroll back on. Non-empty text first
        // switches from Favorites to All, so the search runs over all exhibitors, then filters and
        // turns fast scroll off.
        if (TextUtils.isEmpty(newText)) {
            mExhibitorsAdapter.getFilter().filter("");
            mExhibitorList.setFastScrollEnabled(true);
        } else {
            if (mCurrentSelection == Const.SHOW_EXHIBITOR_FAVORITE) {
                mCurrentSelection = 0;
                radioButtonSelection();
                updateView();
            }
            mExhibitorsAdapter.getFilter().filter(newText.toString());
            mExhibitorList.setFastScrollEnabled(false);
        }
        return true;
    }

    /*
    Called when Search Button is pressed in keyboard.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling.
        return false;
    }


    /**
     * Overrides default back button behavior.
     */
    @Override
    public void backButtonPressed() {
        // A visible search layout means search is open. Back then clears the filter, shows the
        // sort bar again and closes the search instead of leaving the screen.
        if (mExhibitorLayout.findViewById(R.id.searchButtonLayout).getVisibility() == View.VISIBLE) {
            mExhibitorsAdapter.getFilter().filter("");
            mExhibitorList.setFastScrollEnabled(true);
            mExhibitorLayout.findViewById(R.id.exhibitorSortLayout).setVisibility(View.VISIBLE);
            disableSearchButton();
        } else {
            mActivity.handleBackButton();
        }
    }

    /**
     * Saves important informations to save the state of the fragment during orientation changes.
     *
     * @param outState The bundle that holds all the important information.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-default values are written; onActivityCreated reads missing keys back as 0 or
        // false, which match the defaults.
        if (mGoodsGroupId != 0) {
            outState.putLong("goodsGroupId", mGoodsGroupId);
        }
        if (mFromDash) {
            outState.putBoolean("fromDash", mFromDash);
        }
        if (mCurrentSelection != 0) {
            outState.putInt("currentSelection", mCurrentSelection);
        }
    }

    /**
     * Restores all data that was previously saved.
     *
     * @param savedInstanceState The bundle that was used to save the fragment.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null bundle means a first creation, so the constructor values and the static selection
        // are kept.
        if (savedInstanceState != null) {
            mGoodsGroupId = savedInstanceState.getLong("goodsGroupId", 0);
            mFromDash = savedInstanceState.getBoolean("fromDash", false);
            mCurrentSelection = savedInstanceState.getInt("currentSelection", 0);
        }
    }
}
