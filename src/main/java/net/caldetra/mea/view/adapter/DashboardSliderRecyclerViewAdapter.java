/*
 * Feeds a horizontal dashboard slider of person cards from a person query scoped to one group. The
 * constructor stores the filter, sort, display and limit settings, reads the login state and then
 * calls refreshData, which loads the list and reshapes it: it may trim it and append a show-all
 * entry, or replace an empty result with placeholder entries. onBindViewHolder picks one of three
 * layouts from each entry's ID: "-1" is the show-all card, a "dummy" prefix is a grey placeholder,
 * and anything else is a real person. onViewRecycled cancels image loads so a reused card does not
 * receive a late image meant for another person.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.image.BlurTransformation;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;
import net.caldetra.mea.view.fragments.PersonsFragment;

public class DashboardSliderRecyclerViewAdapter extends RecyclerView.Adapter<DashboardSliderRecyclerViewAdapter.SliderViewHolder>{

    private static final String TAG = "PersonRecyclerViewAdapter";

    protected Activity mActivity;
    protected List<Person> mPersonsList;
    /**
     * Size of the query result before any trimming, so the show-all card can report the full
     * total.
     */
    private int mListSize = 0;
    /**
     * Becomes true once refreshData has filled the list with placeholder entries, and is exposed
     * through isDummyList.
     */
    private boolean mIsDummyList = false;

    //general
    protected SessionController mSessionController;
    protected MeaColor mColors;
    protected float mDensity;
    protected GlobalPreferences mGlobalPreferences;

    //person specific
    protected PersonDao mPersonDao;
    protected PersonQueries mPersonQueries;
    /**
     * Holds the member ID of the logged-in user, or "-1" when nobody is logged in.
     */
    protected String mUserSessionId;
    protected boolean mUserIsLoggedIn;
    private String mSort;
    private Long mGroupId;
    private Boolean mFavOnly;
    private String mDisplay;
    /**
     * Maximum number of real persons shown before the show-all card; 0 means no limit.
     */
    private int mLimit;

    public DashboardSliderRecyclerViewAdapter(Activity activity, Long groupId, boolean favOnly, String sort, String display, int limit) {
        mActivity = activity;
        mGroupId = groupId;
        mPersonDao = DatabaseController.getDaoSession().getPersonDao();
        mGlobalPreferences = GlobalPreferences.getInstance();
        mSessionController = SessionController.getInstance();
        mColors = MeaColor.getInstance();
        mDensity = AppSettings.density;

        mFavOnly = favOnly;
        mSort = sort;
        mDisplay = display;
        mLimit = limit;

        // create person queries for the group
        mPersonQueries = new PersonQueries();
        mPersonQueries.setGroupId(mGroupId);

        // check if User is logged in
        mUserIsLoggedIn = mSessionController.isLoggedIn();

        // get userSessionId
        if (mUserIsLoggedIn) {
            mUserSessionId = mSessionController.getLoginData().getProfile().getMemberId();
        } else {
            mUserSessionId = "-1";
        }

        // Loads the list straight away, so getItemCount has data before the first layout pass.
        refreshData();

    }

    public void refreshData() {
        Log.d(TAG, "refreshData");

        // The list depends on the sort key and the favourites flag, and is scoped to the group set
        // on mPersonQueries in the constructor.
        mPersonsList = mPersonQueries.getPersonListWithGroupSorted(mSort, mFavOnly);
        mListSize = mPersonsList.size();
        // Example: with favourites off, limit 8 and 12 results, the list becomes the first 8
        // persons plus a Person with ID "-1" (9 entries), while mListSize stays 12. With limit 0
        // or favourites on, nothing is trimmed.
        if (!mFavOnly && (mListSize > mLimit) && mLimit != 0) {
            // cut the list to the limit and append a "show all" entry
            mPersonsList = mPersonsList.subList(0, mLimit);
            mPersonsList.add(new Person("-1"));
        } else {
            // For an empty result, four placeholder persons with IDs "dummy0" to "dummy3" stand
            // in, so the slider keeps its shape.
            if ((mFavOnly || mSort.equals("checkin")) && mListSize == 0 || mListSize == 0) {

                // show placeholder entries for an empty list
                mPersonsList = new ArrayList<Person>();
                for(int i = 0; i < 4; i++) {
                    mPersonsList.add(new Person("dummy"+ i));
                }
                mIsDummyList = true;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of dashboard_slider_item is expected to be a CardView, and every cast below
        // relies on that.
        View itemView = mActivity.getLayoutInflater()
                .inflate(R.layout.dashboard_slider_item, parent, false);
        ((CardView) itemView).setCardBackgroundColor(mActivity.getResources().getColor(R.color.white));
        ((CardView) itemView).setCardElevation(0);
        ((CardView) itemView).setPreventCornerOverlap(false);
        // Cards get rounded corners of radius 4 only on Lollipop and later; older versions use
        // square corners.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((CardView) itemView).setRadius(4.0F);
        } else {
            ((CardView) itemView).setRadius(0.0F);
        }
        return new SliderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SliderViewHolder viewHolder, int position) {

        final Person currentPerson = mPersonsList.get(position);

        // The show-all entry is recognised only by its ID "-1", which refreshData appends.
        if(!mPersonsList.get(position).getID().equals("-1")) {
            if (currentPerson.getID().startsWith("dummy")) {

                // Placeholder cards reset the image tint and padding that a recycled show-all card
                // may still carry, then draw blank grey bars in place of text.
                viewHolder.sliderImage.clearColorFilter();
                viewHolder.sliderImage.setPadding(0,0,0,0);
                viewHolder.sliderImage.setBackgroundColor(mActivity.getResources().getColor(R.color.DashboardPlaceholderColor));
                viewHolder.sliderHeroImage.setBackgroundColor(mActivity.getResources().getColor(R.color.heroImageBackgroundColor));

                viewHolder.firstName.setText("");
                viewHolder.firstName.setVisibility(View.GONE);

                viewHolder.lastName.setBackgroundColor(mActivity.getResources().getColor(R.color.DashboardPlaceholderColor));
                viewHolder.lastName.setText("");

                viewHolder.company.setText("");
                viewHolder.company.setBackgroundColor(mActivity.getResources().getColor(R.color.DashboardPlaceholderColor));

                ((LinearLayout.LayoutParams)viewHolder.company.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(25);
                ((LinearLayout.LayoutParams)viewHolder.company.getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(10);
                ((LinearLayout.LayoutParams)viewHolder.company.getLayoutParams()).rightMargin = (int) Utils.convertDpToPixel(25);

                ((LinearLayout.LayoutParams)viewHolder.lastName.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(40);
                ((LinearLayout.LayoutParams)viewHolder.lastName.getLayoutParams()).rightMargin = (int) Utils.convertDpToPixel(40);
                viewHolder.lastName.setHeight((int) Utils.convertDpToPixel(15));
                viewHolder.company.setHeight((int) Utils.convertDpToPixel(15));

            } else {


                // A letter tile built from the person's first and last name is shown while the
                // thumbnail loads, and it stays if the thumbnail cannot be loaded.
                Bitmap defaultBitmap = new LetterTileProvider(mActivity).getLetterTile(currentPerson.getFirstname(), currentPerson.getLastname());

                viewHolder.sliderImage.clearColorFilter();
                viewHolder.sliderImage.setPadding(0,0,0,0);
                Glide.with(mActivity)
                        .load(currentPerson.getThumbnailPath())
                        .placeholder(new BitmapDrawable(mActivity.getResources(),defaultBitmap))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .into(viewHolder.sliderImage);

                // The blurred hero image is loaded only when the path is neither null nor the
                // literal string "null". Otherwise the view is cleared, so a recycled card does
                // not keep the previous person's blurred image.
                if(currentPerson.getThumbnailPath() != null && !currentPerson.getThumbnailPath().equals("null")) {
                    Glide.with(mActivity)
                            .load(currentPerson.getThumbnailPath())
                            .bitmapTransform(new BlurTransformation(mActivity, 15, 1))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .dontAnimate()
                            .into(viewHolder.sliderHeroImage);
                } else {
                    Glide.clear(viewHolder.sliderHeroImage);
                    viewHolder.sliderHeroImage.setImageDrawable(null);
                    viewHolder.sliderHeroImage.setBackgroundColor(mActivity.getResources().getColor(R.color.heroImageBackgroundColor));
                }

                viewHolder.firstName.setText(currentPerson.getFirstname());
                viewHolder.firstName.setTextColor(mColors.getFontColor());
                viewHolder.lastName.setText(currentPerson.getLastname());
                viewHolder.lastName.setTextColor(mColors.getFontColor());

                String company = currentPerson.getCompany();
                boolean companyVisibility = Boolean.FALSE;
                // The company is shown only if the global profile setting allows it and the
                // company field has content.
                if (mGlobalPreferences.getUserProfileCompanyEnabled() && Utils.hasContent(company)) {
                    companyVisibility = Boolean.TRUE;
                }

                String companyPosition = currentPerson.getCompanyPosition();
                boolean companyPositionVisibility = Boolean.FALSE;
                if (Utils.hasContent(companyPosition)) {
                    companyPositionVisibility = Boolean.TRUE;
                }

                // mDisplay chooses the second text line: "name+company" shows the company and
                // "name+position" shows the position. In every other case, including a missing
                // value, the line is hidden and the first-name padding is removed.
                if (companyVisibility && mDisplay.equals("name+company")) {
                    viewHolder.company.setVisibility(View.VISIBLE);
                    viewHolder.company.setText(company);
                    viewHolder.company.setTextColor(mColors.getFontColor());
                } else if (companyPositionVisibility && mDisplay.equals("name+position")) {
                    viewHolder.company.setVisibility(View.VISIBLE);
                    viewHolder.company.setText(companyPosition);
                    viewHolder.company.setTextColor(mColors.getFontColor());
                } else {
                    viewHolder.company.setText("");
                    viewHolder.company.setVisibility(View.GONE);
                    viewHolder.firstName.setPadding(0, 0, 0, 0);
                }

                viewHolder.listEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap opens the details screen for this person's ID.
                        ViewController.getInstance().changeFragment(new PersonsDetailsFragment(currentPerson.getID()), true, true);
                    }
                });
            }

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.listEntry.getLayoutParams();

            // The first card gets the wider start/end margin on its left and the last card gets it
            // on its right; all other sides use the inner margin. A list with a single card gets
            // the wide margin on both sides.
            if (position == 0) {
                lp.leftMargin = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemMarginStartEnd);
            } else {
                lp.leftMargin = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemMargin);
            }

            if ((position + 1) == mPersonsList.size()) {
                lp.rightMargin = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemMarginStartEnd);
            } else {
                lp.rightMargin = (int) mActivity.getResources().getDimension(R.dimen.exhibitorDashItemMargin);
            }

            viewHolder.listEntry.setLayoutParams(lp);

            // These views are made visible again because the show-all branch hides them on a card
            // that may be reused here.
            viewHolder.sliderHeroImage.setVisibility(View.VISIBLE);
            viewHolder.lastName.setVisibility(View.VISIBLE);
        } else {

            // On the show-all card, the arrow is tinted with the link colour and inset by 15dp on
            // phones or 30dp on tablets.
            viewHolder.sliderImage.setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            int paddingDp = 0;
            if (!Utils.isTablet(mActivity)) {
                paddingDp = (int) Utils.convertDpToPixel(15);

            } else {
                paddingDp = (int) Utils.convertDpToPixel(30);
            }
            viewHolder.sliderImage.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
            Glide.with(mActivity).load(R.drawable.arrow).dontAnimate().into(viewHolder.sliderImage);
            // The counter label is used except for the "setup_complete" and "checkin" sorts. Its
            // "%1s" placeholder is filled with mListSize, the untrimmed total, for example 12 when
            // only 8 persons are shown.
            if (!mSort.equals("setup_complete") && !mSort.equals("checkin")) {
                viewHolder.firstName.setText(L.get("features//dashboard//label//lbl_person_show_all_counter"));
                viewHolder.firstName.setText(String.format(Utils.replaceInFormat(viewHolder.firstName.getText().toString(), "%1s"), String.valueOf(mListSize)));
            } else {
                viewHolder.firstName.setText(L.get("features//dashboard//label//lbl_person_show_all"));
            }
            viewHolder.firstName.setTextColor(mColors.getCorporateLinkColor());

            viewHolder.listEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // go to personsfragment nav item
                    MeaFragment fragment = new PersonsFragment(mGroupId, -1L);
                    fragment.setName(L.get("features//persons//navigation//nav_item_title"));

                    Bundle args = new Bundle();
                    args.putBoolean("fromDashboard",true);
                    fragment.setArguments(args);

                    ViewController.getInstance().changeFragment(fragment, true, true);
                }
            });
            viewHolder.sliderHeroImage.setVisibility(View.GONE);
            viewHolder.lastName.setVisibility(View.GONE);
            viewHolder.company.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewRecycled(SliderViewHolder holder) {
        // Pending Glide requests and the arrow tint are cleared when a card is recycled, so a late
        // load cannot land on a card that now shows another entry.
        super.onViewRecycled(holder);
        Glide.clear(holder.sliderHeroImage);
        Glide.clear(holder.sliderImage);
        holder.sliderImage.clearColorFilter();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Returns 0 while the list is still null.
        return mPersonsList != null ? mPersonsList.size() : 0;
    }

    public boolean isDummyList() {
        return mIsDummyList;
    }

    /**
     * Looks up each card's child views once, when the card is inflated, so binding does not search
     * the view tree again.
     */
    public static class SliderViewHolder extends RecyclerView.ViewHolder {
        ImageView sliderHeroImage;
        RoundedImageViewGlide sliderImage;
        MeaRegularTextView firstName;
        MeaRegularTextView lastName;
        MeaRegularTextView company;
        CardView listEntry;

        public SliderViewHolder(View v) {

            super(v);

            sliderHeroImage = (ImageView) v.findViewById(R.id.sliderItemHeroImage);
            sliderImage = (RoundedImageViewGlide) v.findViewById(R.id.sliderItemImage);
            firstName = (MeaRegularTextView) v.findViewById(R.id.sliderItemFirstName);
            lastName = (MeaRegularTextView) v.findViewById(R.id.sliderItemLastName);
            company = (MeaRegularTextView) v.findViewById(R.id.sliderItemCompany);
            listEntry = (CardView)v.findViewById(R.id.slider_card);
        }
    }
}
