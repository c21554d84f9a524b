/*
 * Backs an Android list of the persons of the current convention. Each row shows an avatar, title,
 * name, company, position, check-in, mail and chat icons, and tags. sortBy loads mPersonsList
 * through PersonQueries in one of four orders, limited to one tag when mTagId is not -1L, and
 * builds an alphabetical indexer from the same list. getView reads that list and each person's
 * ConventionProfile to fill a recycled row. The Filter returned by getFilter replaces mPersonsList
 * with search results and stores the search term so getView can bold it. The constructor calls
 * refreshData, so data is loaded as soon as the adapter exists.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.TagDao;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AlphabeticalIndexerForStringLists;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.TagSortHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaLinearLayout;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;

public class PersonsListViewAdapter extends MeaBaseAdapter implements Filterable{

    private static final String TAG = "PersonListViewAdapter";

    protected Activity mActivity;
    protected int mLayoutResourceId;

    /**
     * Rows shown by getCount and getView; sortBy replaces it with a full ordered list and
     * publishResults replaces it with the latest search result.
     */
    protected List<Person> mPersonsList;
    /**
     * Built by sortBy from last names or companies of mPersonsList, in list order, so index
     * positions match row positions; setIndexer can replace it.
     */
    protected AlphabeticalIndexerForStringLists mPersonsIndexer;
    /**
     * Reloaded on every refreshData; getView only checks it for null to decide whether tags may
     * show, so an empty list still lets tags show.
     */
    protected List<Tag> mTagList;

    protected String mSearchInput;

    // 0 = last name, 1 = company, 2 = best match, 3 = favorite
    protected int mSortBy;

    protected FragmentManager mFragmentManager;

	protected GlobalPreferences mGlobalPreferences;
	protected SessionController mSessionController;
    protected PersonDao mPersonDao;

    protected PersonQueries mPersonQueries;
    protected MeaColor mColors;
    protected float mDensity;
    protected List<String> mOwnSearchTags;
    protected HashMap<String, Integer> mPersonMatchList;
    private TagSortHelper mTagSortHelper;
    private LetterTileProvider mLetterTile;

    /**
     * Lowercased constraint of the last published filter; empty until a filter runs. When it is
     * non-empty, getView bolds its first occurrence in company, position and name.
     */
    private String filterString;

    /**
     * Assigned only in the constructor, so later changes to login state or preferences take effect
     * only in a new adapter.
     */
    protected boolean mUserIsLoggedIn,
            mUserCompanyEnabled,
            mUserEmailEnabled,
            mChatEnabled,
            mMatchmakingEnabled,
            mFavoritesEnabled;
    /**
     * "-1" while logged out, otherwise the logged-in profile's member id.
     */
    protected String mUserSessionId;
    private Long mGroupId;
    /**
     * -1L means no tag restriction; it is unboxed in every comparison, so callers must pass -1L,
     * not null.
     */
    private Long mTagId;


    /**
     * Reads session and preference state, prepares the query and tile helpers, then loads data at
     * once, so the DAO session and preferences must be ready before construction.
     */
    public PersonsListViewAdapter(Activity activity, int layoutResourceId, FragmentManager activityFragmentManager, Long groupId, Long tagId) {
        mActivity = activity;
        mLayoutResourceId = layoutResourceId;
        mFragmentManager = activityFragmentManager;
        mSortBy = Const.SHOW_PERSONS_BY_NAME;
        mGroupId = groupId;
        mTagId = tagId;

        mPersonDao = DatabaseController.getDaoSession().getPersonDao();
        mGlobalPreferences = GlobalPreferences.getInstance();
        mSessionController = SessionController.getInstance();
        mColors = MeaColor.getInstance();

        mDensity = AppSettings.density;

        mOwnSearchTags = new ArrayList<String>();
        mPersonMatchList = new HashMap<String, Integer>();

        mPersonQueries = new PersonQueries();
        mTagSortHelper = new TagSortHelper(mActivity);
        mLetterTile = new LetterTileProvider(mActivity);
        // One value is used for width and height, so letter tiles are square and sized from
        // personListImageSize.
        int letterTileDimesion = (int)Utils.convertDpToPixel(mActivity.getResources().getDimension(R.dimen.personListImageSize));
        mLetterTile.changeDimension(letterTileDimesion, letterTileDimesion);
        filterString = "";

        // Set before refreshData so the first query already uses the group.
        mPersonQueries.setGroupId(mGroupId);

        mUserIsLoggedIn = mSessionController.isLoggedIn();

        mUserCompanyEnabled = mGlobalPreferences.getUserProfileCompanyEnabled();
        mUserEmailEnabled = mGlobalPreferences.getUserProfileEmailEnabled();
        mChatEnabled = mGlobalPreferences.getChatEnabled();
        mMatchmakingEnabled = mGlobalPreferences.getMatchmakingEnabled();
        mFavoritesEnabled = mGlobalPreferences.isMemberFavEnabled();

        mUserSessionId = "-1";
        if (mUserIsLoggedIn) {
            // getLoginData().getProfile() is only reached when the session reports a login.
            mUserSessionId = mSessionController.getLoginData().getProfile().getMemberId();
        }

        refreshData();
    }

    /**
     * Last name and favorite modes index by last name; company and best match modes index by
     * company. A value matching no mode leaves list and indexer as they were, and on the first
     * call they stay null, so getCount returns 0. The list view is not notified here; refreshData
     * does that after calling it.
     */
    public void sortBy(int sortBy) {
        mSortBy = sortBy;
        if(mSortBy == Const.SHOW_PERSONS_BY_NAME){
            if(mTagId != -1L) {
                mPersonsList = mPersonQueries.getPersonsWithTag(mTagId, "ownTag", PersonQueries.Order.LASTNAME);
            } else {
                mPersonsList = mPersonQueries.getPersonlistOrderBy(PersonQueries.Order.LASTNAME);
            }
            mPersonsIndexer = new AlphabeticalIndexerForStringLists(getLastNameListForIndexer(mPersonsList));
        } else if(sortBy == Const.SHOW_PERSONS_BY_COMPANY){
            if(mTagId != -1L) {
                mPersonsList = mPersonQueries.getPersonsWithTag(mTagId, "ownTag", PersonQueries.Order.COMPANY);
            } else {
                mPersonsList = mPersonQueries.getPersonlistOrderBy(PersonQueries.Order.COMPANY);
            }
            mPersonsIndexer = new AlphabeticalIndexerForStringLists(getCompanyListForIndexer(mPersonsList));
        } else if(sortBy == Const.SHOW_PERSONS_BY_BESTMATCH){
            if(mTagId != -1L) {
                mPersonsList = mPersonQueries.getPersonsWithTag(mTagId, "ownTag", PersonQueries.Order.BESTMATCH);
            } else {
                mPersonsList = mPersonQueries.getPersonlistOrderBy(PersonQueries.Order.BESTMATCH);
            }
            mPersonsIndexer = new AlphabeticalIndexerForStringLists(getCompanyListForIndexer(mPersonsList));
        } else if(sortBy == Const.SHOW_PERSONS_FAVORITE){
            if(mTagId != -1L) {
                mPersonsList = mPersonQueries.getPersonsWithTag(mTagId, "ownTag", PersonQueries.Order.FAVORITE);
            } else {
                mPersonsList = mPersonQueries.getPersonlistOrderBy(PersonQueries.Order.FAVORITE);
            }
            mPersonsIndexer = new AlphabeticalIndexerForStringLists(getLastNameListForIndexer(mPersonsList));
        }

    }

    /**
     * Tags are loaded first, then persons in the current mode, then the view is notified so it
     * rebinds with both.
     */
    public void refreshData() {

        mTagList = initTagsList();

        //Fetch and set list
        sortBy(mSortBy);
        notifyDataSetChanged();
    }

    /**
     * Runs one ConventionProfile query per row bind, keyed by the current convention and the
     * person's ID.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        final Person currentperson = mPersonsList.get(position);

        ConventionProfile tempProfile = DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder()
                .where(ConventionProfileDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()),
                        ConventionProfileDao.Properties.Person_id.eq(currentperson.getID())).unique();
        //Fall back to a default profile if none is stored for this person
        if(tempProfile == null){
            // Fallback for persons with no stored profile, bound to this person and the current
            // convention, so the code below always has a profile object.
            tempProfile = new ConventionProfile(null, "no", "no", "0", null, 0, null, null, "null", 0,0, currentperson.getID(), mGlobalPreferences.getCurrentConventionLong());
        }
        final ConventionProfile conventionProfile = tempProfile;

        final View currentView;

        // Rows are recycled with their holder cached in the view tag. Every section below
        // therefore sets visibility both ways, because a reused row keeps the previous person's
        // state.
        if (null == convertView) {

            convertView = mActivity.getLayoutInflater().inflate(mLayoutResourceId, parent, false);
            convertView.setBackgroundColor(mColors.getLighterBackgroundColor());

            holder = new ViewHolder();

            holder.personIcon = (RoundedImageViewGlide) convertView.findViewById(R.id.personIcon);

            holder.mailIcon = (ImageView) convertView.findViewById(R.id.mailIcon);

            holder.chatIcon = (ImageView) convertView.findViewById(R.id.chatIcon);

            holder.checkInIcon = (ImageView) convertView.findViewById(R.id.checkinIcon);

            holder.title = (MeaLightTextView) convertView.findViewById(R.id.titleTextView);
            holder.name = (MeaLightTextView) convertView.findViewById(R.id.nameTextView);
            holder.company = (MeaLightTextView) convertView.findViewById(R.id.companyTextView);
            holder.position = (MeaLightTextView) convertView.findViewById(R.id.positionTextView);
            holder.tagLayout = (LinearLayout) convertView.findViewById(R.id.tagView);

            holder.listEntry = (MeaLinearLayout) convertView.findViewById(R.id.participandlistEntryLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //für onClickListener
        currentView = convertView;

        //CHECK_IN
        boolean isCheckedIn = (conventionProfile.getCheckinUnixTS()  != null);
        // With daily check-in on, the icon shows only if the timestamp, read as milliseconds,
        // falls on the same year, month and day as now. For example, a check-in yesterday at 23:00
        // is hidden today. With daily check-in off, any timestamp shows the icon.
        if(isCheckedIn){
            boolean showCheckIns;
            if(mGlobalPreferences.getDailyCheckin(mGlobalPreferences.getCurrentConventionString())){
                Calendar checkedIn = Format.createCalendarInstance();
                Calendar current = Format.createCalendarInstance();
                checkedIn.setTime(new Date(conventionProfile.getCheckinUnixTS()));
                if (checkedIn.get(Calendar.YEAR) == current.get(Calendar.YEAR) &&
                        checkedIn.get(Calendar.MONTH) == current.get(Calendar.MONTH) &&
                        checkedIn.get(Calendar.DAY_OF_MONTH) == current.get(Calendar.DAY_OF_MONTH)) {
                    showCheckIns = true;
                }
                else{
                    showCheckIns = false;
                }
            }
            else{
                showCheckIns = true;
            }
                if(showCheckIns) {
                    holder.checkInIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                    holder.checkInIcon.setVisibility(View.VISIBLE);
                }
                else{
                    holder.checkInIcon.setVisibility(View.GONE);
                }

        }
        else{
            holder.checkInIcon.setVisibility(View.GONE);
        }
        //CHECKIN END

        Bitmap letterTile = mLetterTile.getLetterTile(currentperson.getFirstname(), currentperson.getLastname());
        // The letter tile built from first and last name stays in place until the thumbnail loads,
        // or if it never loads; dontAnimate avoids a fade on recycled rows.
        holder.personIcon.setBorderColor(mColors.getSeparatorColor());
        Glide.with(convertView.getContext())
                .load(currentperson.getThumbnailPath())
                .placeholder(new BitmapDrawable(mActivity.getResources(), letterTile))
                .dontAnimate()
                .into(holder.personIcon);

        //Titel
        String titleString = currentperson.getTitle();
        // Hidden when the title has no content, so a recycled row does not show the previous
        // person's title.
        if (Utils.hasContent(titleString)) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(titleString);
            holder.title.setTextColor(mColors.getLighterFontColor());
        } else {
            holder.title.setVisibility(View.GONE);
        }

        //Name
        holder.name.setText(Utils.prepareContent(currentperson.getFirstname() + " <strong>" + currentperson.getLastname() + "</strong>")); // Nachname fett via prepareContent
        // When a search term matches the name, the highlighting block below replaces this text
        // with a plain span version.
        holder.name.setTextColor(mColors.getFontColor());

        //Company
        final String companyNameString = currentperson.getCompany();
        boolean showCompany;

        // Company shows only if the setting allows it and the value has content; showCompany is
        // reused by the highlighting block, so a hidden company is never highlighted.
        if (mUserCompanyEnabled) {
            showCompany = Utils.hasContent(companyNameString);
        } else {
            showCompany = false;
        }

        if (showCompany) {
            holder.company.setVisibility(View.VISIBLE);
            holder.company.setText(companyNameString);
            holder.company.setTextColor(mColors.getLighterFontColor());
        } else {
            holder.company.setVisibility(View.GONE);
        }

        //CompanyPosition
        String companyPositionString = currentperson.getCompanyPosition();
        if(Utils.hasContent(companyPositionString)){
            holder.position.setVisibility(View.VISIBLE);
            holder.position.setText(companyPositionString);
            holder.position.setTextColor(mColors.getLighterFontColor());
        } else {
            holder.position.setVisibility(View.GONE);
        }

        //Mail
        boolean showMail;

        // Mail shows only if the feature is on, the user is logged in and the profile's email flag
        // is exactly "yes". The flag is only read once the first two hold.
        if (mUserEmailEnabled) {
            showMail = mUserIsLoggedIn;
        } else {
            showMail = false;
        }

        if(showMail){
            showMail = conventionProfile.getEmail_allowed().equals("yes");
        }

        if(showMail){
            holder.mailIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            holder.mailIcon.setVisibility(View.VISIBLE);
        }
        else{
            holder.mailIcon.setVisibility(View.GONE);
        }

        //Chat
        boolean showChat;
        // Same three-step rule as mail: chat feature on, user logged in, and chat flag exactly
        // "yes".
        if (mChatEnabled) {
            showChat = mUserIsLoggedIn;
        } else {
            showChat = false;
        }

        if(showChat){
            showChat = conventionProfile.getChat_allowed().equals("yes");
        }

        if(showChat){
            holder.chatIcon.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            holder.chatIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.chatIcon.setVisibility(View.GONE);
        }

        //Tags
        boolean showTags;


        // Tags need matchmaking enabled, a logged-in user and a loaded tag list.
        if (mMatchmakingEnabled) {
            showTags = mUserIsLoggedIn;
        } else {
            showTags = false;
        }

        if(showTags){
            showTags = mTagList != null;
        }

        if(showTags) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            // Clears tag rows left from the previous person in a recycled row before new ones are
            // added.
            holder.tagLayout.removeAllViewsInLayout();

            // Each returned row's children must have a GradientDrawable background, because the
            // loop casts each one to set its stroke.
            LinearLayout[] tableRowsList = TagSortHelper.addTags(currentperson);

            for (int IndexForRows = 0; IndexForRows < tableRowsList.length; IndexForRows++) {
                for (int IndexForChildren = 0; IndexForChildren < tableRowsList[IndexForRows].getChildCount(); IndexForChildren++) {
                    GradientDrawable gradientDrawable = (GradientDrawable) tableRowsList[IndexForRows].getChildAt(IndexForChildren).getBackground();
                    // Gives every tag a 2 px outline in the separator color.
                    gradientDrawable.setStroke(2, mColors.getSeparatorColor());
                }
                holder.tagLayout.addView(tableRowsList[IndexForRows]);
            }

        } else {
            holder.tagLayout.setVisibility(View.GONE);
        }

        //Onclick Listener für den Reiter
        holder.listEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(currentView, mActivity);
                PersonsDetailsFragment personsDetailsFragment = new PersonsDetailsFragment(currentperson.getID());
                personsDetailsFragment.setComingFromPersonsListTrue();
                ViewController.getInstance().changeFragment(
                        personsDetailsFragment,
                        true,
                        true,
                        false
                );

            }
        });

        convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Make search term bold in the current list
        if (!filterString.equals("") && !filterString.isEmpty()) {

            if(showCompany && companyNameString.toLowerCase().contains(filterString)){
                Spannable sb = new SpannableString(companyNameString);
                sb.setSpan(new StyleSpan(Typeface.BOLD), companyNameString.toLowerCase().indexOf(filterString.toLowerCase()) , companyNameString.toLowerCase().indexOf(filterString.toLowerCase()) + filterString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.company.setText(sb);

            }

            // Position is highlighted whenever it has content and contains the term; no setting
            // hides it.
            if(Utils.hasContent(companyPositionString) && companyPositionString.toLowerCase().contains(filterString)){
                Spannable sb = new SpannableString(companyPositionString);
                sb.setSpan(new StyleSpan(Typeface.BOLD), companyPositionString.toLowerCase().indexOf(filterString.toLowerCase()), companyPositionString.toLowerCase().indexOf(filterString.toLowerCase()) + filterString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.position.setText(sb);
            }

            // Rebuilds the name as plain "first last" text and bolds both the match and the last
            // name. For example, with "Ada Lovelace" and term "ada", spans cover 0 to 3 and 4 to
            // 12.
            String temp = currentperson.getFirstname()  + " " + currentperson.getLastname();
            if(temp.toLowerCase().contains(filterString)){
                Spannable sb = new SpannableString(temp);
                sb.setSpan(new StyleSpan(Typeface.BOLD), temp.toLowerCase().indexOf(filterString.toLowerCase()), temp.toLowerCase().indexOf(filterString.toLowerCase()) + filterString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new StyleSpan(Typeface.BOLD), temp.toLowerCase().indexOf(currentperson.getLastname().toLowerCase()), temp.toLowerCase().indexOf(currentperson.getLastname().toLowerCase()) + currentperson.getLastname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.name.setText(sb);
            }

        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Returns 0 until the first list is loaded.
        return mPersonsList != null ? mPersonsList.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int itemId) {
        return 0;
    }

	/**
	 * Returns the indexer from the last sortBy, or one passed to setIndexer since then.
	 */
	public AlphabeticalIndexerForStringLists getIndexer() {
		return mPersonsIndexer;
	}

	public void setIndexer(AlphabeticalIndexerForStringLists indexer) {
		this.mPersonsIndexer = indexer;
	}
	
	public String getSearchTerm() {
		return mSearchInput;
	}

    /**
     * Tags of the current convention, in ascending ID order.
     */
    protected List<Tag> initTagsList() {
        return DatabaseController.getDaoSession().getTagDao().queryBuilder()
                .where(TagDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                .orderAsc(TagDao.Properties.Id)
                .list();
    }

    /**
     * Uses the same mode-to-order mapping as sortBy but leaves the indexer alone. With a tag, an
     * unmatched mode falls back to LASTNAME. Without a tag, an unmatched mode calls
     * getPersonListWithGroup.
     */
    private List<Person> initpersonsList() {
        if (mTagId != -1L) {
            return mPersonQueries.getPersonsWithTag(mTagId, "ownTag",
                    (mSortBy == Const.SHOW_PERSONS_BY_COMPANY) ? PersonQueries.Order.COMPANY
                    : (mSortBy == Const.SHOW_PERSONS_BY_BESTMATCH) ? PersonQueries.Order.BESTMATCH
                    : (mSortBy == Const.SHOW_PERSONS_FAVORITE) ? PersonQueries.Order.FAVORITE
                    : PersonQueries.Order.LASTNAME);
        }
        return (mSortBy == Const.SHOW_PERSONS_BY_NAME) ? mPersonQueries.getPersonlistOrderBy(PersonQueries.Order.LASTNAME)
                : (mSortBy == Const.SHOW_PERSONS_BY_COMPANY) ? mPersonQueries.getPersonlistOrderBy(PersonQueries.Order.COMPANY)
                : (mSortBy == Const.SHOW_PERSONS_BY_BESTMATCH) ? mPersonQueries.getPersonlistOrderBy(PersonQueries.Order.BESTMATCH)
                : (mSortBy == Const.SHOW_PERSONS_FAVORITE) ? mPersonQueries.getPersonlistOrderBy(PersonQueries.Order.FAVORITE)
                : mPersonQueries.getPersonListWithGroup();
    }

    /**
     * Builds one key per person, in list order, which is what the indexer needs to map letters to
     * row positions.
     */
    private List<String> getLastNameListForIndexer(List<Person> personsList) {
        List<String> lastNameList = new ArrayList<String>();

        for (Person currentperson : personsList) {
            lastNameList.add(currentperson.getComperatorLastname());
        }
        return lastNameList;
    }

    /**
     * Same as the last-name version but keyed by company, for company and best match modes.
     */
    private List<String> getCompanyListForIndexer(List<Person> personsList) {
        List<String> companyList = new ArrayList<String>();

        for (Person currentperson : personsList) {
            companyList.add(currentperson.getCompany());
        }
        return companyList;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        RoundedImageViewGlide personIcon;
        ImageView mailIcon;
        ImageView chatIcon;
        ImageView checkInIcon;

        MeaLightTextView title;
        MeaLightTextView name;
        MeaLightTextView company;
        MeaLightTextView position;

        LinearLayout tagLayout;

        MeaLinearLayout listEntry;
    }


    @Override
    public Filter getFilter() {
        // A new Filter is created on each call. Android runs performFiltering off the UI thread
        // and publishResults on it, so only publishResults touches adapter state.
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mPersonsList = (List) results.values;
                // Stored lowercased so getView can compare it against lowercased fields. Clearing
                // the search stores "", which turns highlighting off.
                filterString = String.valueOf(constraint).toLowerCase();
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Person> FilteredArrList;

                // An empty constraint restores the full list in the current sort mode; any other
                // text is searched within the current tag restriction.
                if (constraint.length() == 0) {
                    // set the Original result to return
                    FilteredArrList = initpersonsList();

                } else {

                    FilteredArrList = mPersonQueries.getPersonListSearch(constraint, mTagId);
                }
                results.values = FilteredArrList;
                return results;
            }

        };

    }



}
