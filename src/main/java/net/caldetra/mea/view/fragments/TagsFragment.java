/*
 * Lets a logged-in user pick tags for matchmaking in two sections, own tags and searched tags.
 * Each section is a flow layout paired with a rating bar indicator, both driven by TagHelper.
 * onCreateView registers a finish hook with the host through its callbacks and sets up the title
 * and buttons, and onStart loads the profile and convention and fills both sections from the
 * stored tags. On finish, each section must have exactly three tags selected; only then are the
 * tags written to the profile, matchmaking is updated and the profile is posted through the host.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TagHelper;
import net.caldetra.mea.view.customViews.FlowLayout;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class TagsFragment extends MeaFragment {

    //region Fields
    private static final String TAG = "TagsFragment";
    /**
     * The host's callbacks, used for closing, the title, buttons, errors and posting the profile.
     * No call is null-checked, so they must be given.
     */
    private ProfileControllerFragment.ProfileControllerCallbacks mCallbacks;

    /**
     * The finish hook handed to the host, which routes it to finishTags.
     */
    private ProfileFragment.ProfileCallbacks mTagCallbacks;
    private Profile mUserProfile;
    private ScrollView mTagLayout;
    private FlowLayout mHasTags;
    private FlowLayout mSearchTags;
    private RatingBar mHasTagsIndicator;
    private RatingBar mSearchTagsIndicator;
    private TagHelper mTagHelper;
    /**
     * Loaded in onStart for the current convention id.
     */
    private Convention mConventionData;
    //endregion


    //region Lifecycle
    public TagsFragment(ProfileControllerFragment.ProfileControllerCallbacks callbacks) {
        // Callbacks from the host profile controller, used all through the lifecycle.
        mCallbacks = callbacks;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {
        //do nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        // has login data?
        if (!mSessionController.isLoggedIn()) {
            // Without a login the spinner is hidden, a toast is shown and the host is asked to
            // close. The layout is still inflated and returned below.
            hideSmallSpinner();
            // login data is missing, close
            Toast.makeText(mActivity, "Error! no Logindata were detected", Toast.LENGTH_SHORT).show();
            mCallbacks.close();
        }

        // instantiate settings view
        mTagLayout = (ScrollView) inflater.inflate(R.layout.tags_fragment, null);
        // set the callback method for the handling of the finish method
        mTagCallbacks = new ProfileFragment.ProfileCallbacks() {
            // The host's finish action runs this, and its boolean comes from finishTags.
            @Override
            public boolean finish() {
                return finishTags();
            }
        };

        // Registers the finish hook first, then sets up the host's back button, title, finish
        // button and tag mode.
        mCallbacks.setProfileCallbacks(mTagCallbacks);
        mCallbacks.changeBackButton(false);
        mCallbacks.changeTitle("Tags");
        mCallbacks.changeFinishButton(true, true);
        mCallbacks.setTagView(true);
        enableBackButton();

        return mTagLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        // If the profile is missing, the host is asked to close and the views are never filled.
        mUserProfile = mSessionController.getLoginData().getProfile();
        if (mUserProfile == null) {
            hideSmallSpinner();
            // login data were missing or corrupted - close fragment
            mCallbacks.close();
            return;
        }

        // Records a screen view under the name "convention-setup".
        mPiwikTracker.trackScreenView("convention-setup", null, mActivity.getApplicationContext());

        mConventionData = mDaoSession.getConventionDao().load(mGlobalPreferences.getCurrentConventionLong());
        // Created here because initMatchMakingViews uses it at every step that fills or colors the
        // tags.
        mTagHelper = new TagHelper(mActivity);
        initMatchMakingViews();
    }

    private void initMatchMakingViews() {
        mTagLayout.findViewById(R.id.hasTagsLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
        mTagLayout.findViewById(R.id.searchTagsLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
        mHasTags = (FlowLayout) mTagLayout.findViewById(R.id.checkBoxesHasTags);
        mSearchTags = (FlowLayout) mTagLayout.findViewById(R.id.checkBoxesSearchTags);
        mHasTags.setBackgroundColor(mColors.getLighterBackgroundColor());
        mSearchTags.setBackgroundColor(mColors.getLighterBackgroundColor());
        MeaRegularTextView tagsHeader = (MeaRegularTextView) mTagLayout.findViewById(R.id.tagsSubHeaderView);
        tagsHeader.setText(L.get("features//userprofile//label//lbl_matchmaking_headline").toUpperCase());
        tagsHeader.setBackgroundColor(mColors.getBackgroundColor());
        tagsHeader.setTextColor(mColors.getLighterFontColor());
        MeaRegularTextView hasTagsTextView = (MeaRegularTextView) mTagLayout.findViewById(R.id.hasTagsTextView);
        hasTagsTextView.setText(L.get("features//userprofile//label//lbl_own_tags"));
        hasTagsTextView.setTextColor(getResources().getColor(R.color.black));
        mHasTagsIndicator = (RatingBar) mTagLayout.findViewById(R.id.hasTagsIndicator);
        mHasTagsIndicator.setBackgroundColor(mColors.getLighterBackgroundColor());
        MeaRegularTextView searchTagsTextView = (MeaRegularTextView) mTagLayout.findViewById(R.id.searchTagsTextView);
        searchTagsTextView.setText(L.get("features//userprofile//label//lbl_search_tags"));
        searchTagsTextView.setTextColor(getResources().getColor(R.color.black));
        mSearchTagsIndicator = (RatingBar) mTagLayout.findViewById(R.id.searchTagsIndicator);
        mSearchTagsIndicator.setBackgroundColor(mColors.getLighterBackgroundColor());

        mTagLayout.findViewById(R.id.tagsDivider).setBackgroundColor(mColors.getSeparatorColor());
        mTagLayout.findViewById(R.id.TagsDividerTop).setBackgroundColor(mColors.getSeparatorColor());
        mTagLayout.findViewById(R.id.TagsDividerBottom).setBackgroundColor(mColors.getSeparatorColor());

        // Tags are stored per member under the types "ownTag" and "searchTag". postSettings saves
        // them under the same strings, so the two must match.
        List<Tag> offerList = new PersonQueries().getTagsFromPerson(mUserProfile.getMemberId(), "ownTag");
        List<Tag> searchList = new PersonQueries().getTagsFromPerson(mUserProfile.getMemberId(), "searchTag");

        // Indicators start in the normal state, shown by false. inputErrorHandling passes true to
        // mark a section that is incomplete.
        mTagHelper.adjustTagsIndicator(mHasTagsIndicator);
        mTagHelper.setTagsIndicatorColor(mHasTagsIndicator, false);
        mTagHelper.adjustTagsIndicator(mSearchTagsIndicator);
        mTagHelper.setTagsIndicatorColor(mSearchTagsIndicator, false);

        // Fills each flow layout with its stored tags and ties it to its indicator.
        mTagHelper.fillTags(mHasTags, mHasTagsIndicator, offerList);
        mTagHelper.fillTags(mSearchTags, mSearchTagsIndicator, searchList);

    }

    private boolean finishTags() {
        // Saves and posts only when both sections pass the check.
        if (inputErrorHandling()) {
            postSettings();
            return false;
        } else {
            return false;
        }
    }

    /**
     * Checks that exactly three tags are selected in each section and marks the incomplete ones.
     */
    private boolean inputErrorHandling() {
        // Both checks run on their own, so each incomplete section gets marked. For example, with
        // 3 own tags and 2 search tags only the search indicator turns to error and one message is
        // sent; if both are wrong, two messages are sent.
        boolean everythingOK = true;

        if (mTagHelper.getSelectedTagsCount(mHasTags) != 3) {
            everythingOK = false;
            mTagHelper.setTagsIndicatorColor(mHasTagsIndicator, true);
            mCallbacks.error(L.get("features//userprofile//alert//alertmessage//alert_msg_incomplete"));
        }

        if (mTagHelper.getSelectedTagsCount(mSearchTags) != 3) {
            everythingOK = false;
            mTagHelper.setTagsIndicatorColor(mSearchTagsIndicator, true);
            mCallbacks.error(L.get("features//userprofile//alert//alertmessage//alert_msg_incomplete"));
        }

        return everythingOK;
    }

    private void postSettings() {
        // saveTags turns each layout's selection into the profile value for its tag type.
        mUserProfile.setHasTags(mTagHelper.saveTags(mHasTags, "ownTag"));
        mUserProfile.setSearchTags(mTagHelper.saveTags(mSearchTags, "searchTag"));
        // Matchmaking is updated after both tag fields are set on the profile and before the
        // profile is posted.
        new PersonQueries().updateMatchmaking();
        // posts the updated profile
        mCallbacks.postProfile(mUserProfile, false);
    }


    //endregion
}
