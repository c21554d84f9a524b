/*
 * Shows one participant's profile for the current convention. The Person row and the matching
 * ConventionProfile row are loaded by person id, either in the id constructor or in onCreate from
 * the id that onSaveInstanceState saved. onCreateView inflates the layout, and onStart, when a
 * person was found, tracks the screen, sets the title and fills each section in turn; each insert
 * method shows or hides its views depending on the data, the global preferences and the login
 * state. Without a person onStart calls errorHandling instead. Every section reads views from
 * mLayout, so they all rely on onCreateView having run first.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TagSortHelper;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.EventStartTimeComparator;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

/**
 * Profile of a participant: person data, favourite, chat and e-mail contact, matchmaking tags and the sessions as speaker.
 */
public class PersonsDetailsFragment extends MeaFragment {

    /**
     * Milliseconds the favourite popup stays open before the Handler posted in showPopup dismisses
     * it.
     */
    private static final int MAX_LIKE_POPUP_TIME = 1000;
    private final static String TAG = "PersonsDetailsFragment";
    /**
     * Static, so all instances share one name through getName and setName.
     */
    private static String mName;

    private Person mPerson;
    /**
     * Null when the person has no profile row for the current convention; chat, e-mail and the
     * match count then stay hidden.
     */
    private ConventionProfile mConventionProfile;
    /**
     * Set from outside through setComingFromPersonsListTrue before the view is created; read only
     * in onCreateView.
     */
    private boolean mComingFromPersonsList = false;

    /* Main Layout */
    private View mLayout;

    public PersonsDetailsFragment() {
    }

    public PersonsDetailsFragment(String personId) {
        // Loads straight away, so mGlobalPreferences and mDaoSession are already used here, before
        // any lifecycle callback of this fragment has run.
        loadPerson(personId);
    }

    private void loadPerson(String personId) {
        // Both lookups are scoped to the current convention string; greenDAO's unique() returns
        // null when no profile row matches and throws when more than one does.
        mPerson = new PersonQueries().getPersonById(personId, mGlobalPreferences.getCurrentConventionString(), false, false);
        mConventionProfile = mDaoSession.getConventionProfileDao().queryBuilder().where(
                ConventionProfileDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()),
                ConventionProfileDao.Properties.Person_id.eq(personId)).unique();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the id is kept across a rebuild, so both rows are read afresh from the database;
        // with no saved id the fields stay null and onStart falls back to errorHandling.
        if (savedInstanceState != null && savedInstanceState.getString("personId") != null) {
            loadPerson(savedInstanceState.getString("personId"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // No id is written for a missing person, which sends a rebuilt fragment down the null
        // branch in onCreate.
        if (mPerson != null) {
            outState.putString("personId", mPerson.getID());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        if (mComingFromPersonsList) {
            // Make sure the persons list keeps its selection
            PersonsBase.setBackFromEventDetailsTrue();
        }
        mLayout = inflater.inflate(R.layout.persons_details, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        enableSaveScrollViewPosition((ScrollView) mLayout.findViewById(R.id.personDetailScrollView));

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        // Every section dereferences mPerson, so they are all skipped together when the person
        // could not be loaded.
        if (mPerson != null) {
            String fullName = mPerson.getFirstname() + " " + mPerson.getLastname();
            // The screen path carries the person id, for example person-detail/42, and the full
            // name goes along as title.
            mPiwikTracker.trackScreenView("person-detail/" + mPerson.getID(), fullName, mActivity.getApplicationContext());

            setTitle(fullName);
            enableBackButton();

            insertPerson();
            displayFavButton();
            insertContact();
            insertDescription();
            insertTags();
            insertEvents();
        } else {
            errorHandling();
        }

        super.onStart();
    }

    public void setComingFromPersonsListTrue() {
        mComingFromPersonsList = true;
    }

    private void insertPerson() {
        RoundedImageViewGlide personImage = (RoundedImageViewGlide) mLayout.findViewById(R.id.personImage);
        // The tile built from first and last name is the placeholder shown while Glide loads the
        // photo path; dontAnimate sets the image without a fade.
        Bitmap letterTile = new LetterTileProvider(mActivity).getLetterTile(mPerson.getFirstname(), mPerson.getLastname());
        personImage.setBorderColor(mColors.getCorporateBackgroundColor());
        Glide.with(this).load(mPerson.getFotoPath())
                .placeholder(new BitmapDrawable(mActivity.getResources(), letterTile)).dontAnimate().into(personImage);

        TextView name = (TextView) mLayout.findViewById(R.id.personName);
        // The last name is wrapped in a strong tag before the markup goes through
        // Utils.prepareContent, for example A <strong>B</strong>.
        name.setText(Utils.prepareContent(mPerson.getFirstname() + " <strong>" + mPerson.getLastname() + "</strong>"));
        name.setTextColor(mColors.getFontColor());

        showText(R.id.personTitle, mPerson.getTitle());
        // Passing null when company display is switched off makes showText hide the view exactly
        // as for an empty company.
        showText(R.id.personCompany, mGlobalPreferences.getUserProfileCompanyEnabled() ? mPerson.getCompany() : null);
        showText(R.id.personPosition, mPerson.getCompanyPosition());
        // A city of Hamburg gives the label text plus ": Hamburg"; an empty city becomes null and
        // the line is hidden.
        showText(R.id.personCity, Utils.hasContent(mPerson.getCity())
                ? L.get("features//persons//persondetail//label//lbl_city") + ": " + mPerson.getCity() : null);
    }

    /**
     * Hides the view for any text Utils.hasContent rejects; otherwise sets it visible again, which
     * undoes an earlier hide when onStart runs anew.
     */
    private void showText(int viewId, String text) {
        TextView textView = (TextView) mLayout.findViewById(viewId);
        if (Utils.hasContent(text)) {
            textView.setText(text);
            textView.setTextColor(mColors.getLighterFontColor());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void displayFavButton() {
        final View favButton = mLayout.findViewById(R.id.favButton);
        final MeaIconImageView favIcon = (MeaIconImageView) mLayout.findViewById(R.id.favButtonIcon);
        final TextView favText = (TextView) mLayout.findViewById(R.id.favText);

        // With member favourites switched off the button is hidden and no listener is attached, so
        // it can never toggle anything.
        if (!mGlobalPreferences.isMemberFavEnabled()) {
            favButton.setVisibility(View.GONE);
            return;
        }

        favText.setTextColor(mColors.getCorporateLinkColor());
        // The outer button background is tinted to the link colour and the inner layout's
        // background to the page background.
        favButton.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        favButton.findViewById(R.id.favButtonLayout).getBackground().setColorFilter(mColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        favButton.setVisibility(View.VISIBLE);

        // Initial state: filled icon with the remove text for a favourite, outline icon with the
        // add text otherwise.
        if (UserDataHelper.isPersonFav(mPerson)) {
            favIcon.setBackgroundResource(R.drawable.fav_fill);
            favText.setText(L.get("features//persons//persondetail//button//btn_rmv_fav"));
        } else {
            favIcon.setBackgroundResource(R.drawable.fav_line);
            favText.setText(L.get("features//persons//persondetail//button//btn_add_fav"));
        }

        favButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks the stored state on each tap rather than the state at set-up, so repeated
                // taps keep toggling: a favourite is removed and shows the outline icon, anyone
                // else is added, shows the filled icon and opens the popup. Only adding opens the
                // popup.
                if (UserDataHelper.isPersonFav(mPerson)) {
                    UserDataHelper.removePersonFromFav(mPerson);
                    favIcon.setBackgroundResource(R.drawable.fav_line);
                    favText.setText(L.get("features//persons//persondetail//button//btn_add_fav"));
                } else {
                    UserDataHelper.addPersonToFav(mPerson);
                    favIcon.setBackgroundResource(R.drawable.fav_fill);
                    favText.setText(L.get("features//persons//persondetail//button//btn_rmv_fav"));
                    showPopup();
                }
            }
        });
    }

    private void showPopup() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent because the dialog provides the window that will hold it.
        final View popupLayout = mActivity.getLayoutInflater().inflate(R.layout.person_popup_fav, null);
        final MeaLightTextView likeTv = (MeaLightTextView) popupLayout.findViewById(R.id.favTvPopup);
        likeTv.setText(L.get("features//persons//persondetail//label//lbl_favorite"));
        likeTv.setTextColor(Color.WHITE);

        final ImageView image = (ImageView) popupLayout.findViewById(R.id.favIconPopup);
        image.setColorFilter(Color.WHITE);

        dialog.setContentView(popupLayout);

        Window windowOfDialog = dialog.getWindow();
        // A transparent window background and a dim amount of 0 leave only the popup content
        // visible, with the screen behind it not darkened.
        windowOfDialog.setBackgroundDrawableResource(R.color.transparent);
        windowOfDialog.getAttributes().dimAmount = 0;

        dialog.show();

        // The Handler is created on the thread of the click, the UI thread, and closes the dialog
        // after MAX_LIKE_POPUP_TIME ms without any user action.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, MAX_LIKE_POPUP_TIME);
    }

    /**
     * Chat and e-mail, when the event offers them, the user is logged in and the person allows them.
     */
    private void insertContact() {
        boolean loggedIn = mSessionController.isLoggedIn();
        // Short-circuits on loggedIn, so the login data is only read while a session exists; isMe
        // keeps the user from being offered a chat with themselves.
        boolean isMe = loggedIn && mPerson.getID().equals(mSessionController.getLoginData().getProfile().getMemberId());

        TextView chatButton = (TextView) mLayout.findViewById(R.id.personChatButton);
        // All five conditions must hold; a missing profile row or a chat_allowed value other than
        // exactly "yes", null included, hides the button.
        if (mGlobalPreferences.getChatEnabled() && loggedIn && !isMe && mConventionProfile != null
                && "yes".equals(mConventionProfile.getChat_allowed())) {
            chatButton.setVisibility(View.VISIBLE);
            chatButton.setText(L.get("features//notification//label//lbl_chat"));
            chatButton.setTextColor(mColors.getCorporateLinkColor());
            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat screen receives the id, the full name and both name parts before it
                    // is shown.
                    ChatDetailFragment chatDetailFragment = new ChatDetailFragment();
                    chatDetailFragment.setReceiverID(mPerson.getID());
                    chatDetailFragment.setReceiverName(mPerson.getFirstname() + " " + mPerson.getLastname());
                    chatDetailFragment.setReceiverFirstName(mPerson.getFirstname());
                    chatDetailFragment.setReceiverLastName(mPerson.getLastname());
                    mViewController.changeFragment(chatDetailFragment, true, true);
                }
            });
        } else {
            chatButton.setVisibility(View.GONE);
        }

        TextView email = (TextView) mLayout.findViewById(R.id.personEmail);
        // Unlike chat, e-mail is also shown on the user's own profile; it additionally needs a
        // non-empty address and email_allowed equal to "yes".
        if (mGlobalPreferences.getUserProfileEmailEnabled() && loggedIn && mConventionProfile != null
                && "yes".equals(mConventionProfile.getEmail_allowed()) && Utils.hasContent(mPerson.getEmail())) {
            email.setVisibility(View.VISIBLE);
            email.setText(L.get("features//userprofile//label//lbl_email") + ": " + mPerson.getEmail());
            email.setTextColor(mColors.getCorporateLinkColor());
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts whichever app handles a mailto URI built from the stored address.
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mPerson.getEmail())));
                }
            });
        } else {
            email.setVisibility(View.GONE);
        }
    }

    private void insertDescription() {
        TextView descriptionLabel = (TextView) mLayout.findViewById(R.id.personDescriptionLabel);
        TextView description = (TextView) mLayout.findViewById(R.id.personDescription);

        // Without a description both the headline label and the text are hidden.
        if (Utils.hasContent(mPerson.getDesc())) {
            descriptionLabel.setText(L.get("features//userprofile//label//lbl_persondetail_headline"));
            descriptionLabel.setTextColor(mColors.getLighterFontColor());
            description.setLinkTextColor(mColors.getCorporateLinkColor());
            // The person id goes along with the description to Utils.prepareContent, and the
            // LinkToWebView movement method is given texts naming the person id and the current
            // convention id.
            description.setText(Utils.prepareContent(mPerson.getDesc(), mPerson.getID()));
            description.setMovementMethod(new LinkToWebView(getFragmentManager(), "Person: " + mPerson.getID(), "ConventionId " + mGlobalPreferences.getCurrentConventionString()));
            description.setTextColor(mColors.getFontColor());
            description.setBackgroundColor(mColors.getLighterBackgroundColor());
        } else {
            descriptionLabel.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
        }
    }

    /**
     * Matchmaking: the tags of the person (those the user searches for are highlighted) and the number of matches.
     */
    private void insertTags() {
        TextView tagsLabel = (TextView) mLayout.findViewById(R.id.personTagsLabel);
        TextView matchText = (TextView) mLayout.findViewById(R.id.personMatchText);
        LinearLayout tagsContainer = (LinearLayout) mLayout.findViewById(R.id.personTagsContainer);
        // onStart runs again each time the fragment starts, so old tag rows are removed first;
        // without this every restart would append a second set.
        tagsContainer.removeAllViews();

        // Tags and the match count need both matchmaking enabled and a logged-in user; otherwise
        // the label, the count and the container are all hidden.
        if (!mGlobalPreferences.getMatchmakingEnabled() || !mSessionController.isLoggedIn()) {
            tagsLabel.setVisibility(View.GONE);
            matchText.setVisibility(View.GONE);
            tagsContainer.setVisibility(View.GONE);
            return;
        }

        // loads the search tags of the user, the tags they match are highlighted
        new TagSortHelper(mActivity);
        // Every child of each row returned by the static TagSortHelper.addTags gets a 2 px outline
        // in the separator colour; the cast expects each child background to be a
        // GradientDrawable.
        for (LinearLayout tagRow : TagSortHelper.addTags(mPerson)) {
            for (int i = 0; i < tagRow.getChildCount(); i++) {
                ((GradientDrawable) tagRow.getChildAt(i).getBackground()).setStroke(2, mColors.getSeparatorColor());
            }
            tagsContainer.addView(tagRow);
        }

        tagsLabel.setText(L.get("features//userprofile//label//lbl_own_tags"));
        tagsLabel.setTextColor(mColors.getLighterFontColor());

        // Shown only for a positive count: null or 0 hide it, while 4 reads as the match label
        // followed by ": 4".
        if (mConventionProfile != null && mConventionProfile.getMatchmaking() != null && mConventionProfile.getMatchmaking() > 0) {
            matchText.setText(L.get("features//persons//button//btn_match") + ": " + mConventionProfile.getMatchmaking());
            matchText.setTextColor(mColors.getCorporateLinkColor());
            matchText.setVisibility(View.VISIBLE);
        } else {
            matchText.setVisibility(View.GONE);
        }
    }

    /**
     * The sessions of the person as speaker.
     */
    private void insertEvents() {
        TextView eventsLabel = (TextView) mLayout.findViewById(R.id.personEventsLabel);
        LinearLayout eventContainer = (LinearLayout) mLayout.findViewById(R.id.personEventsContainer);
        // Cleared for the same reason as the tag container, so a restart does not list each
        // session twice.
        eventContainer.removeAllViews();

        List<EventData> eventsOfPerson = new ArrayList<>();
        // Each block where the person speaks becomes an EventData holding its day, the block and
        // its event.
        for (Block block : BlockQueries.getInstance().getBlocksForSpeaker(mPerson.getID())) {
            eventsOfPerson.add(new EventData(block.getDay(), block, block.getEvent(), false));
        }

        // A person without sessions as speaker gets neither the label nor the container.
        if (eventsOfPerson.isEmpty()) {
            eventsLabel.setVisibility(View.GONE);
            eventContainer.setVisibility(View.GONE);
            return;
        }

        eventsLabel.setText(L.get("features//exhibitors//label//lbl_events"));
        eventsLabel.setTextColor(mColors.getLighterFontColor());
        eventContainer.setBackgroundColor(mColors.getLighterBackgroundColor());

        // Sorted by start time before any row is built, so the rows appear in chronological order.
        Collections.sort(eventsOfPerson, new EventStartTimeComparator());

        for (int i = 0; i < eventsOfPerson.size(); i++) {
            final EventData eventData = eventsOfPerson.get(i);
            final Block block = eventData.mBlock;

            RelativeLayout eventLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.item_speaker_event, eventContainer, false);

            // For example the short date, " | " and 10:00, followed by " - 11:30" only when the
            // block has an end time.
            String time = Format.convert(eventData.mDay.getDay_date(), Format.eDateTimeFormats.dateShort) + " | "
                    + Format.convert(block.getStart(), Format.eDateTimeFormats.time);
            if (Utils.hasContent(block.getEnd())) {
                time += " - " + Format.convert(block.getEnd(), Format.eDateTimeFormats.time);
            }

            MeaRegularTextView timeTv = (MeaRegularTextView) eventLayout.findViewById(R.id.time);
            timeTv.setTextColor(mColors.getFontColor());
            timeTv.setText(time);

            MeaRegularTextView eventTv = (MeaRegularTextView) eventLayout.findViewById(R.id.event);
            eventTv.setTextColor(mColors.getFontColor());
            eventTv.setText(eventData.mEvent.getName());

            ImageView icon = (ImageView) eventLayout.findViewById(R.id.icon);
            icon.setColorFilter(mColors.getCorporateLinkColor());

            // only events with details can be opened
            if (eventData.mEvent.getHasDetail().equals("1")) {
                eventLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewController.changeFragment(new EventDetailsFragment(eventData.mEvent.getId(), block.getId()), true, true);
                    }
                });
            } else {
                // Rows without details get no click listener and lose the arrow icon.
                icon.setVisibility(View.GONE);
            }

            // Only rows after the first get the separator colour on their top border, so lines
            // appear between rows, not above the first.
            if (i != 0) {
                eventLayout.findViewById(R.id.topBorder).setBackgroundColor(mColors.getSeparatorColor());
            }

            eventContainer.addView(eventLayout);
        }
    }

    @Override
    protected void handleBackButton() {
        // With nothing on the back stack to pop, back leads to the persons list instead of the
        // default handling.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            mViewController.changeFragment(new PersonsFragment(), false, false);
        } else {
            super.handleBackButton();
        }
    }

    @Override
    public boolean initDeepLinkParams(String parameter) {
        // the person of the link was loaded by the constructor
        return mPerson != null;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        PersonsDetailsFragment.mName = name;
    }
}
