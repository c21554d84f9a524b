/*
 * Shows the convention setup screen for a logged-in user: a banner with the convention's image and
 * name, optional matchmaking tag pickers, and chat and email checkboxes, then posts the edited
 * profile through the controller callbacks. The constructor registers a finish callback with the
 * controller, so both the controller and the on-screen save button end in finishSetup. finishSetup
 * posts only if validation passes, which, when matchmaking is on, needs exactly three tags in each
 * tag group. onStart loads the profile and the convention; if either is missing it closes the
 * controller instead of building the views. The checkbox listeners write "yes"/"no" straight into
 * the shared mUserProfile object that is posted at the end.
 */
package net.caldetra.mea.view.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.joshdholtz.sentry.Sentry;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TagHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.CheckBox;
import net.caldetra.mea.view.customViews.FlowLayout;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class SetupConventionFragment extends MeaFragment{

    private static final String TAG = "SetupConventionFragment";
    /**
     * Loaded in onStart by the current convention id from global preferences; null sends onStart
     * into the cleanup branch instead of building the screen.
     */
    private Convention mConventionData;
    private LinearLayout mConventionSetupLayout;
    /**
     * Assigned only when matchmaking is enabled; inputErrorHandling and postSettings read them
     * only under the same preference check, so they stay null otherwise.
     */
    private FlowLayout mHasTags, mSearchTags;
    private RatingBar mHasTagsIndicator, mSearchTagsIndicator;
    /**
     * Taken from the session's login data in onStart and changed in place by the checkbox
     * listeners and postSettings before the same object is passed to postProfile.
     */
    private Profile mUserProfile;
    /**
     * Created in onStart only when convention data exists, and before initMatchMakingViews, which
     * needs it.
     */
    private TagHelper mTagHelper;
    private ProfileControllerFragment.ProfileControllerCallbacks mCallbacks;
    private ProfileFragment.ProfileCallbacks mSetupCallbacks;

    /**
     * Takes the controller callbacks directly and immediately hands the controller a
     * ProfileCallbacks whose finish() runs finishSetup, so the controller can trigger saving
     * before this fragment has a view.
     */
    public SetupConventionFragment(ProfileControllerFragment.ProfileControllerCallbacks evtCallback){
        mCallbacks = evtCallback;
        mSetupCallbacks = new ProfileFragment.ProfileCallbacks() {
            @Override
            public boolean finish() {
                // Forwards finishSetup's result, which is always false.
                return finishSetup();
            }
        };

        mCallbacks.setProfileCallbacks(mSetupCallbacks);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        // Closing here does not leave the method; the layout is still inflated and returned below.
        if (!mSessionController.isLoggedIn()){
            hideSmallSpinner();
            mCallbacks.close();
        }

        allowColoringStatusBarByParent = false;
        allowEnableMenu = false;
        super.coloringStatusBar(mColors.getCorporateColorLight(), mColors.getCorporateColorLight(), mColors.getCorporateColorLight());
        // Inflated with a null parent, so the root's layout parameters are not resolved against a
        // container here.
        mConventionSetupLayout = (LinearLayout) inflater.inflate(R.layout.setup_convention, null);

        return mConventionSetupLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        // The profile object held here is the one the checkboxes and postSettings change.
        mUserProfile = mSessionController.getLoginData().getProfile();

        // Returning early leaves every view uninitialized and mTagHelper unset, so nothing below
        // may run without a profile.
        if (mUserProfile == null){
            hideSmallSpinner();
            mCallbacks.close();
            return;
        }

        mPiwikTracker.trackScreenView("convention-setup", null, mActivity.getApplicationContext());

        // load returns null when no stored convention has this id, which selects the cleanup
        // branch below.
        mConventionData = mDaoSession.getConventionDao().load(mGlobalPreferences.getCurrentConventionLong());

        // Order matters: mTagHelper must exist before initMatchMakingViews, and
        // initOptionalSettings writes the chat default into mUserProfile, which was checked above.
        if(mConventionData != null) {
            mTagHelper = new TagHelper(mActivity);
            initConventionBanner();
            initMatchMakingViews();
            initOptionalSettings();

            MeaButton save = (MeaButton) mConventionSetupLayout.findViewById(R.id.saveButton);
            save.setText(L.get("generalui//button//btn_finish"));

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideKeyboard(mConventionSetupLayout, mActivity);

                    // Same path as the controller's finish() callback.
                    finishSetup();
                }
            });
        } else {
            // With no stored convention, the branch logs an INFO event and deletes that convention
            // and its related rows by the same id. It then flags a profile DB sync, clears the
            // current convention and the localization, and replaces this screen with
            // ConventionFragment before closing the controller.
            Sentry.captureEvent(new Sentry.SentryEventBuilder()
                    .setMessage("SetupConvention - no convention data - delete convention and all relations")
                    .setLevel(Sentry.SentryEventLevel.INFO));

            // Data Cleanup
            ConventionQueries.getInstance().deleteConventionAndAllRelations(mGlobalPreferences.getCurrentConventionLong());
            mGlobalPreferences.setNeedProfileDBSync(true);
            resetMenuCreatedFlag();
            mGlobalPreferences.setCurrentConvention("");
            L.resetLocalization();

            mViewController.changeFragment(new ConventionFragment(), false, false);
            mCallbacks.close();
        }
    }

    private void initConventionBanner() {
        String url = null;
        // Without a feature image the url stays null, so Glide has nothing to fetch and the event
        // placeholder stays in the banner.
        if (mConventionData.getFeature_image() != null) {
            url = "https://content.example" + mConventionData.getFeature_image();
        }

        Glide.with(this)
                .load(url)
                .placeholder(R.drawable.event_placeholder)
                .dontAnimate()
                .fitCenter()
                .into((ImageView) mConventionSetupLayout.findViewById(R.id.conventionImage));

        // Add Shadow overlay
        Glide.with(this)
                .load("null")
                .placeholder(R.drawable.event_android_shadow)
                .into((ImageView) mConventionSetupLayout.findViewById(R.id.conventionBgImageShadow));

        MeaRegularTextView eventTitle = (MeaRegularTextView) mConventionSetupLayout.findViewById(R.id.conventionName);
        eventTitle.setText(mConventionData.getName());
        // bringToFront moves the title to the end of its parent's children so it is drawn over the
        // banner and shadow images.
        mConventionSetupLayout.findViewById(R.id.conventionName).bringToFront();
    }

    private void initMatchMakingViews(){

        // This preference must match the one read in inputErrorHandling and postSettings, because
        // the tag fields are only assigned in this branch.
        if (mGlobalPreferences.getMatchmakingEnabled()){

            mConventionSetupLayout.findViewById(R.id.hasTagsLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
            mConventionSetupLayout.findViewById(R.id.searchTagsLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
            mHasTags = (FlowLayout) mConventionSetupLayout.findViewById(R.id.checkBoxesHasTags);
            mSearchTags = (FlowLayout) mConventionSetupLayout.findViewById(R.id.checkBoxesSearchTags);
            mHasTags.setBackgroundColor(mColors.getLighterBackgroundColor());
            mSearchTags.setBackgroundColor(mColors.getLighterBackgroundColor());

            MeaRegularTextView tagsHeader = (MeaRegularTextView) mConventionSetupLayout.findViewById(R.id.tagsSubHeaderView);
            tagsHeader.setText(L.get("features//userprofile//label//lbl_matchmaking_headline").toUpperCase());
            tagsHeader.setBackgroundColor(mColors.getBackgroundColor());
            tagsHeader.setTextColor(mColors.getLighterFontColor());

            MeaRegularTextView hasTagsTextView = (MeaRegularTextView) mConventionSetupLayout.findViewById(R.id.hasTagsTextView);
            hasTagsTextView.setText(L.get("features//userprofile//label//lbl_own_tags"));
            hasTagsTextView.setTextColor(mColors.getFontColor());
            mHasTagsIndicator = (RatingBar) mConventionSetupLayout.findViewById(R.id.hasTagsIndicator);
            mHasTagsIndicator.setBackgroundColor(mColors.getLighterBackgroundColor());
            MeaRegularTextView searchTagsTextView = (MeaRegularTextView) mConventionSetupLayout.findViewById(R.id.searchTagsTextView);
            searchTagsTextView.setText(L.get("features//userprofile//label//lbl_search_tags"));
            searchTagsTextView.setTextColor(mColors.getFontColor());
            mSearchTagsIndicator = (RatingBar) mConventionSetupLayout.findViewById(R.id.searchTagsIndicator);
            mSearchTagsIndicator.setBackgroundColor(mColors.getLighterBackgroundColor());

            mConventionSetupLayout.findViewById(R.id.tagsDivider).setBackgroundColor(mColors.getSeparatorColor());
            mConventionSetupLayout.findViewById(R.id.TagsDividerTop).setBackgroundColor(mColors.getSeparatorColor());
            mConventionSetupLayout.findViewById(R.id.TagsDividerBottom).setBackgroundColor(mColors.getSeparatorColor());


            // Init indicator
            mTagHelper.adjustTagsIndicator(mHasTagsIndicator);
            // Both indicators start in the non-error colour (false); inputErrorHandling switches
            // them to true when a group does not have exactly three tags.
            mTagHelper.setTagsIndicatorColor(mHasTagsIndicator, false);
            mTagHelper.adjustTagsIndicator(mSearchTagsIndicator);
            mTagHelper.setTagsIndicatorColor(mSearchTagsIndicator, false);

            // Fills both flow layouts with selectable tags; getSelectedTagsCount and saveTags
            // later read the selections from these same layouts.
            mTagHelper.fillTags(mHasTags, mHasTagsIndicator, null);
            mTagHelper.fillTags(mSearchTags, mSearchTagsIndicator, null);

        } else {

            // Hides the whole tag section; mHasTags, mSearchTags and both indicators remain null
            // in this case.
            mConventionSetupLayout.findViewById(R.id.tagsSubHeaderView).setVisibility(View.GONE);
            mConventionSetupLayout.findViewById(R.id.hasTagsLayout).setVisibility(View.GONE);
            mConventionSetupLayout.findViewById(R.id.searchTagsLayout).setVisibility(View.GONE);
            mConventionSetupLayout.findViewById(R.id.tagsDivider).setVisibility(View.GONE);
            mConventionSetupLayout.findViewById(R.id.TagsDividerTop).setVisibility(View.GONE);
            mConventionSetupLayout.findViewById(R.id.TagsDividerBottom).setVisibility(View.GONE);
        }

    }

    /**
     * Sets up the chat and email checkboxes from two preference flags; both share the options
     * header, the top and bottom dividers, and the divider between the two boxes.
     */
    private void initOptionalSettings(){
        MeaRegularTextView optionHeader = (MeaRegularTextView) mConventionSetupLayout.findViewById(R.id.optionsSubHeaderView);
        optionHeader.setText(L.get("features//userprofile//label//lbl_optional_settings_headline").toUpperCase());
        optionHeader.setBackgroundColor(mColors.getBackgroundColor());
        optionHeader.setTextColor(mColors.getLighterFontColor());

        mConventionSetupLayout.findViewById(R.id.checkBoxesLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
        mConventionSetupLayout.findViewById(R.id.checkBoxesDividerTop).setBackgroundColor(mColors.getSeparatorColor());
        mConventionSetupLayout.findViewById(R.id.checkBoxesDividerBottom).setBackgroundColor(mColors.getSeparatorColor());

        final View sDivider = mConventionSetupLayout.findViewById(R.id.optionDivider);
        final CheckBox chatCheckBox = (CheckBox) mConventionSetupLayout.findViewById(R.id.chatCheckbox);

        if(mGlobalPreferences.getChatEnabled()) {
            optionHeader.setVisibility(View.VISIBLE);
            mConventionSetupLayout.findViewById(R.id.checkBoxesDividerTop).setVisibility(View.VISIBLE);
            mConventionSetupLayout.findViewById(R.id.checkBoxesDividerBottom).setVisibility(View.VISIBLE);
            chatCheckBox.setVisibility(View.VISIBLE);
            sDivider.setBackgroundColor(mColors.getSeparatorColor());
            sDivider.setVisibility(View.VISIBLE);

            // Below API 17 the right padding is reduced by the scaled scrollbar size: with a 16px
            // margin and a 4px scrollbar the padding is 16 left and 12 right.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final ViewConfiguration viewConfiguration = ViewConfiguration.get (getContext());
                // When no ViewConfiguration is returned, the checkbox keeps its existing padding
                // on these older versions.
                if(viewConfiguration != null) {
                    chatCheckBox.setPadding((int) getResources().getDimension(R.dimen.profile_data_margin), 0, (int) getResources().getDimension(R.dimen.profile_data_margin) - viewConfiguration.getScaledScrollBarSize(), 0);
                }
            } else {
                chatCheckBox.setPadding((int) getResources().getDimension(R.dimen.profile_data_margin), 0, (int) getResources().getDimension(R.dimen.profile_data_margin), 0);
            }

            chatCheckBox.setLabel(L.get("features//userprofile//label//lbl_chat_activ"));
            if(mGlobalPreferences.getUserProfileEmailEnabled()) {
                chatCheckBox.setBorders(1);
            } else {
                chatCheckBox.setBorders(3);
            }
            // Default value
            chatCheckBox.setChecked(true);
            // Chat starts out enabled: the box is checked and the profile is set to "yes"
            // directly, so the posted profile says "yes" unless the user unchecks it.
            mUserProfile.setChat("yes");
            // The listener is attached after setChecked, so setting the default does not go
            // through it.
            chatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The profile stores the choice as the strings "yes" or "no", not as a
                    // boolean.
                    String s = isChecked ? "yes" : "no";
                    mUserProfile.setChat(s);
                }
            });
        } else {
            // With chat disabled, the profile's chat value is left as loaded.
            chatCheckBox.setVisibility(View.GONE);
            sDivider.setVisibility(View.GONE);
            chatCheckBox.setBorders(0);
        }

        final CheckBox emailCheckBox = (CheckBox) mConventionSetupLayout.findViewById(R.id.emailCheckbox);
        // The same layout and padding rules as the chat box apply, under a separate preference.
        if(mGlobalPreferences.getUserProfileEmailEnabled()) {
            optionHeader.setVisibility(View.VISIBLE);
            mConventionSetupLayout.findViewById(R.id.checkBoxesDividerTop).setVisibility(View.VISIBLE);
            mConventionSetupLayout.findViewById(R.id.checkBoxesDividerBottom).setVisibility(View.VISIBLE);
            emailCheckBox.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final ViewConfiguration viewConfiguration = ViewConfiguration.get (getContext());
                if(viewConfiguration != null) {
                    emailCheckBox.setPadding((int) getResources().getDimension(R.dimen.profile_data_margin), 0, (int) getResources().getDimension(R.dimen.profile_data_margin) - viewConfiguration.getScaledScrollBarSize(), 0);
                }
            } else {
                emailCheckBox.setPadding((int) getResources().getDimension(R.dimen.profile_data_margin), 0, (int) getResources().getDimension(R.dimen.profile_data_margin), 0);
            }
            emailCheckBox.setLabel(L.get("features//userprofile//label//lbl_email_public"));
            if(mGlobalPreferences.getChatEnabled()) {
                emailCheckBox.setBorders(2);
            } else {
                emailCheckBox.setBorders(3);
            }
            // Pre-checked only when the stored flag is exactly "yes"; null or any other value
            // leaves the box unchecked and the flag unchanged until the user toggles it.
            if(mUserProfile.getEmailFlag() != null && mUserProfile.getEmailFlag().equals("yes")) {
                emailCheckBox.setChecked(true);
            }
            emailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String s = isChecked ? "yes" : "no";
                    mUserProfile.setEmailFlag(s);
                }
            });
        } else {
            emailCheckBox.setVisibility(View.GONE);
            // The divider is also hidden here, so it stays visible only when both chat and email
            // are enabled.
            sDivider.setVisibility(View.GONE);
            emailCheckBox.setBorders(0);
        }

        // check if one of the two need to be shown at all
        if(!mGlobalPreferences.getChatEnabled() && !mGlobalPreferences.getUserProfileEmailEnabled()) {
            // With neither option enabled, the header and its dividers are hidden, leaving the
            // options area empty.
            optionHeader.setVisibility(View.GONE);
            mConventionSetupLayout.findViewById(R.id.checkBoxesDividerTop).setVisibility(View.GONE);
            mConventionSetupLayout.findViewById(R.id.checkBoxesDividerBottom).setVisibility(View.GONE);

            emailCheckBox.setBorders(0);
            chatCheckBox.setBorders(0);
        } else {
            optionHeader.setVisibility(View.VISIBLE);
            mConventionSetupLayout.findViewById(R.id.checkBoxesDividerTop).setVisibility(View.VISIBLE);
            mConventionSetupLayout.findViewById(R.id.checkBoxesDividerBottom).setVisibility(View.VISIBLE);

            chatCheckBox.setBorders(0);
            emailCheckBox.setBorders(0);
        }


    }

    /**
     * Validates the input and posts the settings if it is complete
     * @return always false
     */
    private boolean finishSetup(){

        // Posting happens only after validation passes; on failure the indicators and error
        // messages set by inputErrorHandling are all the user sees.
        if(inputErrorHandling()) {
            postSettings();
        }
        return false;
    }

    /**
     * Validate input values
     * Adjust indicator according to correct or not state
     * @return true if validation completed successfully
     */
    private boolean inputErrorHandling(){
        // Both groups are checked on their own, so each wrong group gets its indicator marked and
        // the error callback can fire twice in one call.
        boolean validated = true;

        // With matchmaking off, validation always passes.
        if (mGlobalPreferences.getMatchmakingEnabled()){
            int hasTag = mTagHelper.getSelectedTagsCount(mHasTags);
            int searchTag = mTagHelper.getSelectedTagsCount(mSearchTags);
            // Exactly three tags are required: with 3 own tags and 2 search tags, only the search
            // indicator turns to the error colour, one error is reported, and false is returned.
            if(hasTag != 3) {
                validated = false;
                mTagHelper.setTagsIndicatorColor(mHasTagsIndicator, true);
                mCallbacks.error(L.get("features//userprofile//alert//alertmessage//alert_msg_incomplete"));
            }
            if(searchTag != 3) {
                validated = false;
                mTagHelper.setTagsIndicatorColor(mSearchTagsIndicator, true);
                mCallbacks.error(L.get("features//userprofile//alert//alertmessage//alert_msg_incomplete"));
            }
        }
        return validated;
    }

    /**
     * Save validated values and post Profile and MatchMaking setting
     */
    private void postSettings(){

        // Both tag sets are written into the profile under the keys "ownTag" and "searchTag"
        // before updateMatchmaking and postProfile run.
        if (mGlobalPreferences.getMatchmakingEnabled()){
            // Save MatchMaking setting
            // save own tags
            mUserProfile.setHasTags(mTagHelper.saveTags(mHasTags, "ownTag"));
            // save search tags
            mUserProfile.setSearchTags(mTagHelper.saveTags(mSearchTags, "searchTag"));
            // Update MatchMaking data in Profile DB
            new PersonQueries().updateMatchmaking();
        }

        // The profile is posted whether or not matchmaking is enabled; the chat and email flags
        // set by the checkboxes go with it.
        mCallbacks.postProfile(mUserProfile, false);
    }

    @Override
    public String getName() {
        // Returns no name, and setName below ignores its argument.
        return null;
    }

    @Override
    public void setName(String mName) {

    }

    /**
     * Declares a single finish() hook returning boolean, the same shape as the ProfileCallbacks
     * created in the constructor.
     */
    public interface SetupCallbacks {
        boolean finish();
    }
}
