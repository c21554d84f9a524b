/*
 * Feeds a leaderboard grid from the GamificationQueries leaderboard. Up to the first three entries
 * become large cards placed in a separate top layout, and every later entry becomes a grid row
 * through the BaseAdapter methods. The constructor and notifyDataSetChanged run the same steps:
 * fetch the list, take the first entry's score as the shared progress-bar maximum, hand the head
 * of the list to updateTop3Raking, and keep only the remainder as adapter data. Rows and cards
 * draw their score bars with layered drawables from createProgressbarDrawable, colored by rank or
 * by whether the entry belongs to the logged-in member. Tapping a row or card opens
 * PersonsDetailsFragment for that person.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.GamificationQueries;
import net.caldetra.mea.image.BlurTransformation;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaDivider;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;

public class GamificationLeaderboardGridViewAdapter extends BaseAdapter {

    private static String TAG = "GamificationLeaderboardListViewAdapter";

    private Activity mActivity;
    private GlobalPreferences mGlobalPreferences;
    /**
     * Rows shown by the adapter. After the top-three split this holds only the entries from the
     * fourth on, as a subList view over the fetched list. It is empty when three or fewer entries
     * were fetched.
     */
    private List<ConventionProfile> mPersonList;
    private ConventionProfileDao mConventionProfileDao;
    private MeaColor mColors;
    private LetterTileProvider mLetterTile;
    /**
     * mMaxPoints is the maximum shared by every progress bar, taken from the first leaderboard
     * entry, and it stays 0 until a non-empty list arrives. mImageSizeRank1 (80dp) sizes the row
     * letter tiles, and mImageSizeRank (50dp) sizes the row profile icons.
     */
    private int mMaxPoints = 0, mImageSizeRank1 = (int) Utils.convertDpToPixel(80), mImageSizeRank = (int) Utils.convertDpToPixel(50);
    /**
     * Container that receives the top-three cards. It may be null; then no cards are built, but
     * the first entries are still removed from the rows.
     */
    private RelativeLayout mTopLayout;

    public GamificationLeaderboardGridViewAdapter(Activity activity, RelativeLayout topLayout){
        mActivity = activity;
        mTopLayout = topLayout;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mConventionProfileDao = DatabaseController.getDaoSession().getConventionProfileDao();
        mPersonList = GamificationQueries.getInstance().getLeaderboard();
        mLetterTile = new LetterTileProvider(mActivity);
        // Row placeholder tiles are generated at 80dp, while getView sets the row icon itself to
        // 50dp.
        mLetterTile.changeDimension(mImageSizeRank1, mImageSizeRank1);

        if (mPersonList.size() > 0){
            // The first entry's score becomes the maximum for all bars, so a bar's fill is score
            // divided by it; for example, a maximum of 200 and a score of 50 fills a quarter of
            // the bar.
            mMaxPoints = mPersonList.get(0).getScore();
        }

        // Get Top 3 Ranking
        if (mPersonList.size() >= 3) {
            // subList returns a view over the same list, so the rows are now backed by the fetched
            // list from its fourth element on, and row position 0 is the fourth entry.
            updateTop3Raking(mPersonList.subList(0, 3));
            mPersonList = mPersonList.subList(3, mPersonList.size());
        }else{
            // With 0 to 2 entries, all of them go to the top cards. This call must come before
            // clear(), because the subList passed in is a view that clear() would empty.
            updateTop3Raking(mPersonList.subList(0, mPersonList.size()));
            mPersonList.clear();
        }

    }

    @Override
    public int getCount() {
        return mPersonList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPersonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ConventionProfile profile = mPersonList.get(position);
        ViewHolder holder;

        if (convertView == null){
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_gamification_leaderboard, parent, false);

            holder = new ViewHolder();
            holder.positionLabel = (MeaLightTextView) convertView.findViewById(R.id.gamificationPosition);
            holder.personIcon = (RoundedImageViewGlide) convertView.findViewById(R.id.gamificationProfileIcon);
            holder.nameLabel = (MeaRegularTextView) convertView.findViewById(R.id.gamificationPersonName);
            holder.companyLabel = (MeaRegularTextView) convertView.findViewById(R.id.gamificationCompany);
            holder.pointsLabel = (MeaLightTextView) convertView.findViewById(R.id.gamificationPoints);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.gamificationProgressBar);
            holder.divider = (MeaDivider) convertView.findViewById(R.id.gamificationDivider);
            holder.entry = (RelativeLayout) convertView;

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows of the logged-in member are drawn in the link color and all others in the normal
        // font color. The isLoggedIn check comes first, so getLoginData is only read while a
        // session exists.
        if (SessionController.getInstance().isLoggedIn() && profile.getPerson_id().equals(SessionController.getInstance().getLoginData().getProfile().getMemberId())){
            holder.positionLabel.setTextColor(mColors.getCorporateLinkColor());
            holder.nameLabel.setTextColor(mColors.getCorporateLinkColor());
            holder.companyLabel.setTextColor(mColors.getCorporateLinkColor());
            holder.pointsLabel.setTextColor(mColors.getCorporateLinkColor());
        }else{
            holder.positionLabel.setTextColor(mColors.getFontColor());
            holder.nameLabel.setTextColor(mColors.getFontColor());
            holder.companyLabel.setTextColor(mColors.getFontColor());
            holder.pointsLabel.setTextColor(mColors.getFontColor());
        }

        // Icon size and left margin are forced on every bind rather than trusted from the recycled
        // view.
        holder.personIcon.getLayoutParams().width = mImageSizeRank;
        holder.personIcon.getLayoutParams().height = mImageSizeRank;
        ((RelativeLayout.LayoutParams) holder.personIcon.getLayoutParams()).leftMargin = 0;

        holder.positionLabel.setTextSize(11);
        holder.pointsLabel.setTextSize(11);

        holder.progressBar.getProgressDrawable().setColorFilter(mColors.getCorporateColorLight(), PorterDuff.Mode.SRC_ATOP);
        // The current bounds are saved because a newly created drawable starts with empty bounds.
        // Restoring them after the swap lets the new drawable draw at the bar's size straight
        // away.
        Rect bounds = holder.progressBar.getProgressDrawable().getBounds();
        // The logged-in member ranked below third gets the link color on a tinted track. Ranks 1
        // to 3 get their rank colors on a tinted track, and everyone else gets the link color on
        // the plain background track. A rank of 0 or below matches no case and keeps the drawable
        // already on the bar.
        if (SessionController.getInstance().isLoggedIn() && profile.getPerson_id().equals(SessionController.getInstance().getLoginData().getProfile().getMemberId()) && profile.getRank() > 3) {
            holder.progressBar.setProgressDrawable(createProgressbarDrawable(mColors.getCorporateLinkColor(), true));
        }else{
            if (profile.getRank() < 4){
                switch (profile.getRank()){
                    case 1:
                        holder.progressBar.setProgressDrawable(createProgressbarDrawable(mActivity.getResources().getColor(R.color.gamificationRank1), true));
                        break;
                    case 2:
                        holder.progressBar.setProgressDrawable(createProgressbarDrawable(mActivity.getResources().getColor(R.color.gamificationRank2), true));
                        break;
                    case 3:
                        holder.progressBar.setProgressDrawable(createProgressbarDrawable(mActivity.getResources().getColor(R.color.gamificationRank3), true));
                        break;
                }
            }else{
                holder.progressBar.setProgressDrawable(createProgressbarDrawable(mColors.getCorporateLinkColor(), false));
            }
        }
        holder.progressBar.getProgressDrawable().setBounds(bounds);


        holder.divider.setBackgroundColor(mColors.getSeparatorColor());

        holder.entry.setBackgroundColor(mColors.getLighterBackgroundColor());

        // The max is set before the progress because ProgressBar clamps progress to the current
        // max.
        holder.progressBar.setMax(mMaxPoints);
        holder.progressBar.setProgress(profile.getScore());

        /*
            Alternate margins between the left and right grid column
         */
        if ((position%2) == 0){
            ((RelativeLayout.LayoutParams) holder.divider.getLayoutParams()).leftMargin = (int)Utils.convertDpToPixel(16);
            ((RelativeLayout.LayoutParams) holder.divider.getLayoutParams()).rightMargin = 0;

            ((RelativeLayout.LayoutParams) holder.positionLabel.getLayoutParams()).leftMargin = (int)Utils.convertDpToPixel(16);

            // Both sides of each column are set in both branches, so a recycled view moving
            // between columns drops its old margins. Even positions and odd positions mirror each
            // other: the outer side gets 16dp and the inner side 32dp.
            RelativeLayout userlayout = (RelativeLayout) holder.entry.findViewById(R.id.gamificationUserLayout);
            ((RelativeLayout.LayoutParams) userlayout.getLayoutParams()).rightMargin = (int)Utils.convertDpToPixel(32);
        }else{
            ((RelativeLayout.LayoutParams) holder.divider.getLayoutParams()).rightMargin = (int)Utils.convertDpToPixel(16);
            ((RelativeLayout.LayoutParams) holder.divider.getLayoutParams()).leftMargin = 0;

            ((RelativeLayout.LayoutParams) holder.positionLabel.getLayoutParams()).leftMargin = (int)Utils.convertDpToPixel(32);

            RelativeLayout userlayout = (RelativeLayout) holder.entry.findViewById(R.id.gamificationUserLayout);
            ((RelativeLayout.LayoutParams) userlayout.getLayoutParams()).rightMargin = (int)Utils.convertDpToPixel(16);
        }


        holder.positionLabel.setText(String.valueOf(profile.getRank()));

        // A usable thumbnail path is loaded over a letter-tile placeholder built from the person's
        // first and last name.
        if (profile.getPerson().getThumbnailPath() != null && (!profile.getPerson().getThumbnailPath().isEmpty())) {
            Glide
                .with(convertView.getContext())
                .load(profile.getPerson().getThumbnailPath())
                .placeholder(
                        new BitmapDrawable(mActivity.getResources(), mLetterTile.getLetterTile(profile.getPerson().getFirstname(), profile.getPerson().getLastname()))
                )
                .dontAnimate()
                .into(holder.personIcon);
        } else {
            // Without a thumbnail the icon is still bound through Glide with the letter tile as
            // placeholder, so any earlier request on the recycled icon is replaced.
            Glide
                .with(convertView.getContext())
                .load("")
                .placeholder(
                        new BitmapDrawable(mActivity.getResources(), mLetterTile.getLetterTile(profile.getPerson().getFirstname(), profile.getPerson().getLastname()))
                )
                .dontAnimate()
                .into(holder.personIcon);
        }

        holder.nameLabel.setText(profile.getPerson().getFirstname() + " " + profile.getPerson().getLastname());
        // The subtitle falls back from company to company position. With neither, the text is
        // cleared but visibility is left as the recycled view had it.
        if (profile.getPerson().getCompany() != null && (!profile.getPerson().getCompany().isEmpty()) ) {
            holder.companyLabel.setText(profile.getPerson().getCompany());
            holder.companyLabel.setVisibility(View.VISIBLE);
        } else if (profile.getPerson().getCompanyPosition() != null && (!profile.getPerson().getCompanyPosition().isEmpty()) ){
            holder.companyLabel.setText(profile.getPerson().getCompanyPosition());
            holder.companyLabel.setVisibility(View.VISIBLE);
        } else{
            holder.companyLabel.setText("");
        }
        // Points text is the score followed by a localized label looked up by key.
        holder.pointsLabel.setText(profile.getScore() + " " + L.get("features//gamification//label//lbl_points"));

        // Check if user clicked a persons details.
        holder.entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile captured here is the final local for this bind, so each rebind
                // installs a listener for the current entry.
                ViewController.getInstance().changeFragment(new PersonsDetailsFragment(profile.getPerson_id()), true, true, false);
            }
        });

        return convertView;
    }

    /**
     * Rebuilds the top layout with one inflated card per given entry, from zero to three. Each
     * card is positioned by its index in the list and sized and colored by its rank.
     */
    private void updateTop3Raking(List<ConventionProfile> personsList){
        if (mTopLayout != null){

            // Clearing first keeps repeated calls, from the constructor and from
            // notifyDataSetChanged, from stacking cards.
            mTopLayout.removeAllViews();

            // Inflation uses the Controller's current activity, while rank colors still come from
            // the adapter's own activity.
            Activity activity = Controller.getInstance().getCurrentActivity();
            LayoutInflater layoutInflater = activity.getLayoutInflater();

            for (int i = 0; i < personsList.size(); i++){

                final ConventionProfile currentConventionProfile = personsList.get(i);
                final Person person = currentConventionProfile.getPerson();

                View itemView = layoutInflater.inflate(R.layout.item_gamification_leaderboard_tablet_top, mTopLayout, false);

                ImageView sliderHeroImage = (ImageView) itemView.findViewById(R.id.sliderItemHeroImage);

                RoundedImageViewGlide sliderImage = (RoundedImageViewGlide) itemView.findViewById(R.id.sliderItemImage);
                MeaRegularTextView firstName = (MeaRegularTextView) itemView.findViewById(R.id.sliderItemFirstName);
                MeaRegularTextView lastName = (MeaRegularTextView) itemView.findViewById(R.id.sliderItemLastName);
                MeaRegularTextView company = (MeaRegularTextView) itemView.findViewById(R.id.sliderItemCompany);
                CardView listEntry = (CardView) itemView.findViewById(R.id.slider_card);
                ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.gamificationProgressBar);
                ImageView topRankIcon = (ImageView) itemView.findViewById(R.id.positionIcon);
                ImageView topPositionIcon = (ImageView) itemView.findViewById(R.id.pointsIcon);
                MeaLightTextView positionLabel = (MeaLightTextView) itemView.findViewById(R.id.gamificationPosition);
                MeaLightTextView pointsLabel = (MeaLightTextView) itemView.findViewById(R.id.gamificationPoints);

                // Cards get rounded corners only on API 21 and later; below that the radius is 0.
                listEntry.setCardBackgroundColor(activity.getResources().getColor(R.color.white));
                listEntry.setCardElevation(10);
                listEntry.setPreventCornerOverlap(false);
                if (Build.VERSION.SDK_INT >= 21){
                    listEntry.setRadius(4);
                }else{
                    listEntry.setRadius(0);
                }

                // Check the position of the current person to reposition the cardview
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) itemView.getLayoutParams();
                // Index 0 is centered; index 1 goes left and index 2 right, and those two drop to
                // the bottom only when their rank is above 1. With ranks 1, 2, 3 the leader sits
                // centered above two bottom cards, but a second entry that also has rank 1 stays
                // at the top.
                switch (i){
                    case 0:

                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    break;

                    case 1:
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                        if (currentConventionProfile.getRank() > 1){
                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        }

                    break;

                    case 2:
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                        if (currentConventionProfile.getRank() > 1) {
                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        }

                    break;
                }

                itemView.setLayoutParams(lp);

                // Check the position, to:
                // - resize the top 3 positions
                switch (currentConventionProfile.getRank()) {
                    // Only rank 1 enlarges its card, to 160 by 195dp. Ranks 1, 2 and 3 step the
                    // text down through 26, 23 and 20 with negative bottom margins of 7, 6 and
                    // 5dp. A card whose rank is outside 1 to 3 keeps the layout defaults.
                    case 1:
                        RelativeLayout.LayoutParams cvlp = (RelativeLayout.LayoutParams) listEntry.getLayoutParams();
                        cvlp.height = (int) Utils.convertDpToPixel(195);
                        cvlp.width = (int) Utils.convertDpToPixel(160);

                        listEntry.setLayoutParams(cvlp);

                        int colorRank = mActivity.getResources().getColor(R.color.gamificationRank1);

                        positionLabel.setTextSize(26);
                        pointsLabel.setTextSize(26);
                        ((RelativeLayout.LayoutParams) pointsLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(7);
                        ((RelativeLayout.LayoutParams) positionLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(7);
                        // mutate() gives this card its own drawable state, so tinting its icons
                        // does not recolor icons loaded from the same resource in the other cards.
                        topRankIcon.getDrawable().mutate().setColorFilter(colorRank, PorterDuff.Mode.SRC_ATOP);
                        topPositionIcon.getDrawable().mutate().setColorFilter(colorRank, PorterDuff.Mode.SRC_ATOP);

                        progressBar.getProgressDrawable().setColorFilter(colorRank, PorterDuff.Mode.SRC_ATOP);
                        // Bounds are kept across the drawable swap for the same reason as in
                        // getView.
                        Rect bounds = progressBar.getProgressDrawable().getBounds();
                        progressBar.setProgressDrawable(createProgressbarDrawable(colorRank, true));
                        progressBar.getProgressDrawable().setBounds(bounds);
                    break;
                    case 2:
                        int colorRank2 = mActivity.getResources().getColor(R.color.gamificationRank2);

                        positionLabel.setTextSize(23);
                        pointsLabel.setTextSize(23);
                        ((RelativeLayout.LayoutParams) pointsLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(6);
                        ((RelativeLayout.LayoutParams) positionLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(6);
                        topRankIcon.getDrawable().mutate().setColorFilter(colorRank2, PorterDuff.Mode.SRC_ATOP);
                        topPositionIcon.getDrawable().mutate().setColorFilter(colorRank2, PorterDuff.Mode.SRC_ATOP);

                        progressBar.getProgressDrawable().setColorFilter(colorRank2, PorterDuff.Mode.SRC_ATOP);
                        Rect bounds2 = progressBar.getProgressDrawable().getBounds();
                        progressBar.setProgressDrawable(createProgressbarDrawable(colorRank2, true));
                        progressBar.getProgressDrawable().setBounds(bounds2);
                    break;
                    case 3:
                        int colorRank3 = mActivity.getResources().getColor(R.color.gamificationRank3);

                        positionLabel.setTextSize(20);
                        pointsLabel.setTextSize(20);
                        ((RelativeLayout.LayoutParams) pointsLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(5);
                        ((RelativeLayout.LayoutParams) positionLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(5);
                        topRankIcon.getDrawable().mutate().setColorFilter(colorRank3, PorterDuff.Mode.SRC_ATOP);
                        topPositionIcon.getDrawable().mutate().setColorFilter(colorRank3, PorterDuff.Mode.SRC_ATOP);

                        progressBar.getProgressDrawable().setColorFilter(colorRank3, PorterDuff.Mode.SRC_ATOP);
                        Rect bounds3 = progressBar.getProgressDrawable().getBounds();
                        progressBar.setProgressDrawable(createProgressbarDrawable(colorRank3, true));
                        progressBar.getProgressDrawable().setBounds(bounds3);
                    break;
                }


                /*
                    START: set images of the current person
                 */

                // load blurred hero image
                if ((person.getThumbnailPath() != null) && (!person.getThumbnailPath().equals("null"))) {
                    // The blurred hero background is loaded only when the path is non-null and not
                    // the literal text "null".
                    Glide
                            .with(activity)
                            .load(person.getThumbnailPath())
                            .bitmapTransform(new BlurTransformation(activity, 15, 1))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .dontAnimate()
                            .into(sliderHeroImage);
                } else {
                    // Clearing the Glide request first stops a pending load from putting an image
                    // back after it is removed. The plain hero background color shows instead.
                    Glide.clear(sliderHeroImage);
                    sliderHeroImage.setImageDrawable(null);
                    sliderHeroImage.setBackgroundColor(activity.getResources()
                            .getColor(R.color.heroImageBackgroundColor));
                }

                // load profile image with a generated letter tile as placeholder
                Bitmap letterTile = new LetterTileProvider(activity)
                        .getLetterTile(
                                person.getFirstname(),
                                person.getLastname()
                        );
                // The tile above comes from a new LetterTileProvider without changeDimension, so
                // it is not the 80dp tile used for rows.
                sliderImage.setPadding(0, 0, 0, 0);

                // Unlike the hero image, the profile image is requested without any path check,
                // with the letter tile as its placeholder.
                Glide
                    .with(activity)
                    .load(person.getThumbnailPath())
                    .placeholder(new BitmapDrawable(activity.getResources(), letterTile))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(sliderImage);

                /*
                    END
                 */

                firstName.setText(person.getFirstname());
                firstName.setTextColor(mColors.getFontColor());

                lastName.setText(person.getLastname());
                lastName.setTextColor(mColors.getFontColor());

                // Company is shown when it is non-null, non-empty and not the text "null";
                // otherwise the company position is shown as it is.
                if (person.getCompany() != null && (!person.getCompany().isEmpty()) && (!person.getCompany().equals("null"))) {
                    company.setText(person.getCompany());
                } else {
                    company.setText(person.getCompanyPosition());
                }
                company.setTextColor(mColors.getLighterFontColor());

                positionLabel.setText(String.valueOf(currentConventionProfile.getRank()));
                // Cards show the bare score, while rows append a localized label.
                pointsLabel.setText(String.valueOf(currentConventionProfile.getScore()));

                // Cards use the same maximum as the rows, so card and row bars share one scale.
                progressBar.setMax(mMaxPoints);
                progressBar.setProgress(currentConventionProfile.getScore());

                // Check if user clicked a persons details.
                listEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cards open details by the person's own ID through the three-argument
                        // changeFragment. Rows pass the profile's person id with four arguments.
                        ViewController.getInstance().changeFragment(new PersonsDetailsFragment(person.getID()), true, true);
                    }
                });

                mTopLayout.addView(itemView);
            }
        }
    }

    /**
     * Builds a two-layer bar drawable: a translucent track and a solid fill of the given color,
     * both with 6dp corners. When coloredBackground is true, the track uses
     * changeColorSaturation(color, 0.5f) instead of the theme background color.
     */
    private LayerDrawable createProgressbarDrawable(int color, boolean coloredBackground) {

        GradientDrawable.Orientation progressGradDirection = GradientDrawable.Orientation.LEFT_RIGHT;
        GradientDrawable.Orientation bgProgressGradDirection = GradientDrawable.Orientation.LEFT_RIGHT;

        GradientDrawable bgProgressGradDrawable;
        if (coloredBackground){
            // Both gradient stops use the same color, so each layer is a flat fill.
            bgProgressGradDrawable = new GradientDrawable(bgProgressGradDirection, new int[]{ mColors.changeColorSaturation(color, 0.5f), mColors.changeColorSaturation(color, 0.5f) });
        }else {
            bgProgressGradDrawable = new GradientDrawable(bgProgressGradDirection, new int[]{ mColors.getBackgroundColor(), mColors.getBackgroundColor() });
        }
        // An alpha of 100 out of 255 makes the track translucent over the card or row.
        bgProgressGradDrawable.setAlpha(100);
        bgProgressGradDrawable.setShape(GradientDrawable.RECTANGLE);
        bgProgressGradDrawable.setCornerRadius(Utils.convertDpToPixel(6));

        ClipDrawable bgProgressClip = new ClipDrawable(bgProgressGradDrawable, Gravity.FILL_HORIZONTAL, ClipDrawable.HORIZONTAL);
        // A ClipDrawable at level 0 draws nothing, so the track gets its own nonzero level; only
        // the layer tagged as progress is driven by the bar's value.
        bgProgressClip.setLevel(100);


        GradientDrawable progressGradDrawable = new GradientDrawable(progressGradDirection, new int[]{ color, color });
        progressGradDrawable.setShape(GradientDrawable.RECTANGLE);
        progressGradDrawable.setCornerRadius(Utils.convertDpToPixel(6));

        // START gravity makes the fill grow from the start edge as its level rises with progress.
        ClipDrawable progressClip = new ClipDrawable(progressGradDrawable, Gravity.START, ClipDrawable.HORIZONTAL);


        Drawable[] progressDrawables = {bgProgressClip, progressClip};
        LayerDrawable progressLayerDrawable = new LayerDrawable(progressDrawables);
        // These ids let ProgressBar find the layer to scale by progress divided by max, leaving
        // the track layer at its fixed level.
        progressLayerDrawable.setId(0, android.R.id.background);
        progressLayerDrawable.setId(1, android.R.id.progress);

        return progressLayerDrawable;
    }

    @Override
    public void notifyDataSetChanged() {
        mPersonList = GamificationQueries.getInstance().getLeaderboard();
        if (mPersonList.size() > 0){
            mMaxPoints = mPersonList.get(0).getScore();
        }

        if (mPersonList.size() >= 3){
            updateTop3Raking(mPersonList.subList(0, 3));
            mPersonList = mPersonList.subList(3, mPersonList.size());
        }else{
            updateTop3Raking(mPersonList.subList(0, mPersonList.size()));
            mPersonList.clear();
        }
        // Called last, so the grid reads counts and items from the already split list.
        super.notifyDataSetChanged();
    }

    /**
     * Child views are looked up once per inflated row and kept in the row's tag; entry is the row
     * root itself.
     */
    static class ViewHolder {
        MeaLightTextView positionLabel;
        RoundedImageViewGlide personIcon;
        MeaRegularTextView nameLabel;
        MeaRegularTextView companyLabel;
        MeaLightTextView pointsLabel;
        ProgressBar progressBar;
        MeaDivider divider;
        RelativeLayout entry;
    }
}
