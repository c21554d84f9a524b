/*
 * Feeds a list view with the gamification leaderboard, loaded from GamificationQueries when the
 * adapter is built and again on every notifyDataSetChanged. Entries ranked 3 or better use a
 * larger top layout with rank-specific avatar size, text size, margins and accent color; all other
 * entries use a compact layout. Each row shows rank, avatar, name, company or job position, points
 * and a progress bar scaled against the first entry's score. The logged-in member's row is drawn
 * in the corporate link color, and tapping any row opens that person's details fragment.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.GamificationQueries;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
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

public class GamificationLeaderboardListViewAdapter extends BaseAdapter {

    private final static String TAG = "GamificationLeaderboardListViewAdapter";

    private Activity mActivity;

    /**
     * Score of the first leaderboard entry, used as the maximum of every row's progress bar; it
     * stays 0 while the list is empty.
     */
    private int mMaxPoints = 0;

    private List<ConventionProfile> mPersonList;
    private GlobalPreferences mGlobalPreferences;
    private MeaColor mColors;
    private ConventionProfileDao mConventionProfileDao;
    /**
     * Avatar edge lengths in pixels, converted once from dp: 100 for rank 1, 95 for rank 2, 90 for
     * rank 3 and 50 for all other rows.
     */
    private int mImageSizeRank1 = (int) Utils.convertDpToPixel(100);
    private int mImageSizeRank2 = (int) Utils.convertDpToPixel(95);
    private int mImageSizeRank3 = (int) Utils.convertDpToPixel(90);
    private int mImageSizeRank = (int) Utils.convertDpToPixel(50);
    /**
     * View type ids returned by getItemViewType; BaseAdapter requires them to lie between 0 and
     * getViewTypeCount() minus one.
     */
    private static int TOP3 = 0, OTHERS = 1;


    /**
     * Letter tiles are sized to the rank 1 avatar, the largest icon, so the same placeholder
     * bitmap also fills the smaller icons.
     */
    private LetterTileProvider mLetterTile;

    public GamificationLeaderboardListViewAdapter(Activity activity) {
        this.mActivity = activity;
        this.mGlobalPreferences = GlobalPreferences.getInstance();
        this.mColors = MeaColor.getInstance();
        this.mConventionProfileDao = DatabaseController.getDaoSession().getConventionProfileDao();

        // The first entry's score becomes the bar maximum, so bar lengths are relative to that
        // entry: with a maximum of 200, a score of 50 fills a quarter of the bar.
        mPersonList = GamificationQueries.getInstance().getLeaderboard();

        mLetterTile = new LetterTileProvider(mActivity);
        mLetterTile.changeDimension(mImageSizeRank1, mImageSizeRank1);

        if(mPersonList.size() > 0) {
            mMaxPoints = mPersonList.get(0).getScore();
        }

    }

    @Override
    public int getCount() {
        return mPersonList.size();
    }

    @Override
    public int getViewTypeCount() {
        // With two view types the list only hands a recycled top row to another top row, so the
        // top-only icons looked up in getView are present whenever isTop is true.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Rank, not list position, picks the layout, so if several entries share a rank of 3 or
        // less, all of them get the top layout.
        if(mPersonList.get(position).getRank() <= 3) {
            return TOP3;
        } else {

            return OTHERS;
        }
    }

    @Override
    public Object getItem(int i) {
        return mPersonList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Binds one leaderboard entry, inflating the layout for its type or reusing a recycled row
     * through its ViewHolder tag. Every size, margin, color and text is written on each call
     * because a recycled row still carries the settings of the entry it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ConventionProfile profile = mPersonList.get(position);
        ViewHolder viewHolder;
        boolean isTop =  getItemViewType(position) == TOP3;
        if (convertView == null){
            if(isTop) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.item_gamification_leaderboard_top, parent, false);
            } else {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.item_gamification_leaderboard, parent, false);
            }
            viewHolder = new ViewHolder();

            viewHolder.positionLabel = (MeaLightTextView) convertView.findViewById(R.id.gamificationPosition);
            viewHolder.personIcon = (RoundedImageViewGlide) convertView.findViewById(R.id.gamificationProfileIcon);
            viewHolder.nameLabel = (MeaRegularTextView) convertView.findViewById(R.id.gamificationPersonName);
            viewHolder.companyLabel = (MeaRegularTextView) convertView.findViewById(R.id.gamificationCompany);
            viewHolder.pointsLabel = (MeaLightTextView) convertView.findViewById(R.id.gamificationPoints);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.gamificationProgressBar);
            viewHolder.divider = (MeaDivider) convertView.findViewById(R.id.gamificationDivider);
            // The root of both row layouts must be a RelativeLayout, since the inflated view
            // itself is cast to one.
            viewHolder.entry = (RelativeLayout) convertView;
            // Only the top layout holds these two icons; in compact rows the fields stay null,
            // which is why they are only touched inside isTop branches.
            if(isTop) {
                viewHolder.topRankIcon = (ImageView) convertView.findViewById(R.id.positionIcon);
                viewHolder.topPositionIcon = (ImageView) convertView.findViewById(R.id.pointsIcon);
            }
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Compares the entry's person id with the logged-in member's id; the else branch resets
        // the colors because a recycled row may still carry the highlight.
        if (SessionController.getInstance().isLoggedIn() && profile.getPerson_id().equals(SessionController.getInstance().getLoginData().getProfile().getMemberId())) {
            viewHolder.positionLabel.setTextColor(mColors.getCorporateLinkColor());
            viewHolder.nameLabel.setTextColor(mColors.getCorporateLinkColor());
            viewHolder.companyLabel.setTextColor(mColors.getCorporateLinkColor());
            viewHolder.pointsLabel.setTextColor(mColors.getCorporateLinkColor());
        } else {
            viewHolder.positionLabel.setTextColor(mColors.getFontColor());
            viewHolder.nameLabel.setTextColor(mColors.getFontColor());
            viewHolder.companyLabel.setTextColor(mColors.getFontColor());
            viewHolder.pointsLabel.setTextColor(mColors.getFontColor());
        }

        if(isTop) {
            // Stays 0, a fully transparent color, for a top-layout entry whose rank is not 1, 2 or
            // 3, such as rank 0; no case then applies.
            int colorRank = 0;
            switch (profile.getRank()) {
                case 1:
                    // Each rank case writes the same set of properties: avatar size and left
                    // margin, text sizes, negative label bottom margins and the bar's top margin.
                    // A recycled rank 1 row reused for rank 3 therefore has every one of them
                    // overwritten.
                    viewHolder.personIcon.getLayoutParams().width = mImageSizeRank1;
                    viewHolder.personIcon.getLayoutParams().height = mImageSizeRank1;
                    ((RelativeLayout.LayoutParams)viewHolder.personIcon.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(6);
                    viewHolder.positionLabel.setTextSize(26);
                    viewHolder.pointsLabel.setTextSize(26);
                    ((RelativeLayout.LayoutParams)viewHolder.positionLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(7);
                    ((RelativeLayout.LayoutParams)viewHolder.pointsLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(7);
                    colorRank = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.gamificationRank1);
                    ((RelativeLayout.LayoutParams)viewHolder.progressBar.getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(10);
                    break;
                case 2:
                    viewHolder.personIcon.getLayoutParams().width = mImageSizeRank2;
                    viewHolder.personIcon.getLayoutParams().height = mImageSizeRank2;
                    ((RelativeLayout.LayoutParams)viewHolder.personIcon.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(11);
                    viewHolder.positionLabel.setTextSize(23);
                    viewHolder.pointsLabel.setTextSize(23);
                    ((RelativeLayout.LayoutParams)viewHolder.pointsLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(6);
                    ((RelativeLayout.LayoutParams)viewHolder.positionLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(6);
                    colorRank = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.gamificationRank2);
                    ((RelativeLayout.LayoutParams)viewHolder.progressBar.getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(9);
                    break;
                case 3:
                    viewHolder.personIcon.getLayoutParams().width = mImageSizeRank3;
                    viewHolder.personIcon.getLayoutParams().height = mImageSizeRank3;
                    ((RelativeLayout.LayoutParams)viewHolder.personIcon.getLayoutParams()).leftMargin = (int) Utils.convertDpToPixel(16);
                    viewHolder.positionLabel.setTextSize(20);
                    viewHolder.pointsLabel.setTextSize(20);
                    ((RelativeLayout.LayoutParams)viewHolder.pointsLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(5);
                    ((RelativeLayout.LayoutParams)viewHolder.positionLabel.getLayoutParams()).bottomMargin = -(int) Utils.convertDpToPixel(5);
                    colorRank = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.gamificationRank3);
                    ((RelativeLayout.LayoutParams)viewHolder.progressBar.getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(7);
                    break;
            }
            // Below API level 18 the rank-specific margins set above are replaced by fixed values,
            // and both top icons get 5dp bottom padding and a 21dp height.
            if(Build.VERSION.SDK_INT < 18) {
                ((RelativeLayout.LayoutParams) viewHolder.nameLabel.getLayoutParams()).setMargins(0,0,0,0);
                ((RelativeLayout.LayoutParams) viewHolder.positionLabel.getLayoutParams()).bottomMargin = 0;
                ((RelativeLayout.LayoutParams) viewHolder.pointsLabel.getLayoutParams()).bottomMargin = 0;
                viewHolder.topPositionIcon.setPadding(0,0,0,(int) Utils.convertDpToPixel(5));
                viewHolder.topRankIcon.setPadding(0,0,0,(int) Utils.convertDpToPixel(5));
                ((RelativeLayout.LayoutParams)viewHolder.topPositionIcon.getLayoutParams()).height = (int) Utils.convertDpToPixel(21);
                ((RelativeLayout.LayoutParams)viewHolder.topRankIcon.getLayoutParams()).height = (int) Utils.convertDpToPixel(21);
                ((RelativeLayout.LayoutParams)viewHolder.entry.findViewById(R.id.rankPositionLayout).getLayoutParams()).topMargin = -(int) Utils.convertDpToPixel(5);
                ((RelativeLayout.LayoutParams)viewHolder.progressBar.getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(3);
            }
            // mutate() gives this icon its own drawable state, so the color filter does not spread
            // to other rows whose icons were loaded from the same resource.
            viewHolder.topRankIcon.getDrawable().mutate().setColorFilter(colorRank, PorterDuff.Mode.SRC_ATOP);
            viewHolder.topPositionIcon.getDrawable().mutate().setColorFilter(colorRank, PorterDuff.Mode.SRC_ATOP);

            viewHolder.progressBar.getProgressDrawable().setColorFilter(colorRank, PorterDuff.Mode.SRC_ATOP);

            // The old bounds are copied onto the new drawable so it draws at the bar's current
            // size straight away instead of having empty bounds until the next layout pass.
            Rect bounds = viewHolder.progressBar.getProgressDrawable().getBounds();
            viewHolder.progressBar.setProgressDrawable(createProgressbarDrawable(colorRank, true));
            viewHolder.progressBar.getProgressDrawable().setBounds(bounds);
            viewHolder.entry.setBackgroundColor(mColors.getBackgroundColor());
            viewHolder.divider.setBackgroundColor(mColors.getBackgroundColor());
        } else {
            // Compact rows use the 50dp avatar, no left margin, 11sp labels and positive bottom
            // margins.
            viewHolder.personIcon.getLayoutParams().width = mImageSizeRank;
            viewHolder.personIcon.getLayoutParams().height = mImageSizeRank;
            ((RelativeLayout.LayoutParams)viewHolder.personIcon.getLayoutParams()).leftMargin =  0 ;
            viewHolder.positionLabel.setTextSize(11);
            viewHolder.pointsLabel.setTextSize(11);
            ((RelativeLayout.LayoutParams)viewHolder.positionLabel.getLayoutParams()).bottomMargin = (int) Utils.convertDpToPixel(7);
            ((RelativeLayout.LayoutParams)viewHolder.pointsLabel.getLayoutParams()).bottomMargin = (int) Utils.convertDpToPixel(7);

            viewHolder.progressBar.getProgressDrawable().setColorFilter(mColors.getCorporateColorLight(), PorterDuff.Mode.SRC_ATOP);

            Rect bounds = viewHolder.progressBar.getProgressDrawable().getBounds();
            // The logged-in member's own compact row gets a tinted track behind its bar; every
            // other compact row uses the plain background color for the track.
            if(SessionController.getInstance().isLoggedIn() && profile.getPerson_id().equals(SessionController.getInstance().getLoginData().getProfile().getMemberId())) {
                viewHolder.progressBar.setProgressDrawable(createProgressbarDrawable(mColors.getCorporateLinkColor(), true));
            } else {
                viewHolder.progressBar.setProgressDrawable(createProgressbarDrawable(mColors.getCorporateLinkColor(), false));

            }
            viewHolder.progressBar.getProgressDrawable().setBounds(bounds);

            viewHolder.divider.setBackgroundColor(mColors.getSeparatorColor());

            viewHolder.entry.setBackgroundColor(mColors.getLighterBackgroundColor());
        }
        // The maximum is set before the progress because ProgressBar clamps progress to the
        // current maximum; with the default maximum of 100, a score of 150 set first would stick
        // at 100.
        viewHolder.progressBar.setMax(mMaxPoints);
        viewHolder.progressBar.setProgress(profile.getScore());
        viewHolder.positionLabel.setText(String.valueOf(profile.getRank()));

        // Both branches load through Glide with the same letter tile from first and last name as
        // placeholder; only the image source differs.
        if (profile.getPerson().getThumbnailPath() == null || profile.getPerson().getThumbnailPath().isEmpty()) {

            Glide
                    .with(convertView.getContext())
                    .load("")
                    .placeholder(new BitmapDrawable(mActivity.getResources(), mLetterTile.getLetterTile(profile.getPerson().getFirstname(), profile.getPerson().getLastname())))
                    .dontAnimate()
                    .into(viewHolder.personIcon);
        } else {
            Glide
                    .with(convertView.getContext())
                    .load(profile.getPerson().getThumbnailPath())
                    .placeholder(new BitmapDrawable(mActivity.getResources(), mLetterTile.getLetterTile(profile.getPerson().getFirstname(), profile.getPerson().getLastname())))
                    .dontAnimate()
                    .into(viewHolder.personIcon);
        }

        // Company is preferred over job position; when both are null or empty the label text is
        // cleared.
        viewHolder.nameLabel.setText(profile.getPerson().getFirstname() + " " + profile.getPerson().getLastname());
        if (profile.getPerson().getCompany() != null && !profile.getPerson().getCompany().isEmpty()) {
            viewHolder.companyLabel.setText(profile.getPerson().getCompany());
            viewHolder.companyLabel.setVisibility(View.VISIBLE);
        } else if (profile.getPerson().getCompanyPosition() != null && !profile.getPerson().getCompanyPosition().isEmpty()) {
            viewHolder.companyLabel.setText(profile.getPerson().getCompanyPosition());
            viewHolder.companyLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.companyLabel.setText("");
        }
        if(isTop) {
            viewHolder.pointsLabel.setText(String.valueOf(profile.getScore()));
        } else {
            // Compact rows append a localized points label looked up by key through L; top rows
            // show only the number.
            viewHolder.pointsLabel.setText(profile.getScore() + " " + L.get("features//gamification//label//lbl_points"));
        }
        // A new listener is set on every bind so it captures this row's profile and replaces the
        // one left from the row's previous entry.
        viewHolder.entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewController.getInstance().changeFragment(new PersonsDetailsFragment(profile.getPerson_id()), true, true, false);
            }
        });
        return convertView;

    }

    /**
     * Builds a two-layer bar: a rounded background track and a rounded fill in the given color,
     * tagged with the ids ProgressBar looks up. When coloredBackground is true the track is the
     * color at half saturation; otherwise it uses the app background color. The track is drawn at
     * alpha 100 of 255.
     */
    private LayerDrawable createProgressbarDrawable(int color, boolean coloredBackground){

        // Progressbar for points

        GradientDrawable.Orientation progressGradDirection = GradientDrawable.Orientation.LEFT_RIGHT;
        GradientDrawable.Orientation bgProgressGradDirection = GradientDrawable.Orientation.LEFT_RIGHT;

        GradientDrawable progressGradDrawable;
        GradientDrawable bgProgressGradDrawable;
        if(coloredBackground) {
            bgProgressGradDrawable = new GradientDrawable(bgProgressGradDirection, new int[] { mColors.changeColorSaturation(color, 0.5f), mColors.changeColorSaturation(color, 0.5f)});
        } else {
            bgProgressGradDrawable = new GradientDrawable(bgProgressGradDirection, new int[] { mColors.getBackgroundColor(), mColors.getBackgroundColor()});
        }
        bgProgressGradDrawable.setAlpha(100);

        bgProgressGradDrawable.setShape(GradientDrawable.RECTANGLE);
        bgProgressGradDrawable.setCornerRadius(Utils.convertDpToPixel(5));

        final ClipDrawable bgProgressClip = new ClipDrawable(bgProgressGradDrawable, Gravity.FILL_HORIZONTAL, ClipDrawable.HORIZONTAL);
        // A clip level of 0 would draw nothing; any nonzero level makes the clip draw, and
        // FILL_HORIZONTAL gravity then stretches it to the full width, so the track always shows
        // complete.
        bgProgressClip.setLevel(100);

        progressGradDrawable = new GradientDrawable(progressGradDirection, new int[] { color, color});
        progressGradDrawable.setShape(GradientDrawable.RECTANGLE);
        progressGradDrawable.setCornerRadius(Utils.convertDpToPixel(5));

        // ProgressBar sets this layer's level from progress over maximum on a 0 to 10000 scale,
        // and START gravity reveals it from the leading edge: a score of 50 out of 200 gives level
        // 2500, a quarter of the width.
        final ClipDrawable progressClip = new ClipDrawable(progressGradDrawable, Gravity.START, ClipDrawable.HORIZONTAL);


        final Drawable[] progressDrawables = {bgProgressClip, progressClip};
        LayerDrawable progressLayerDrawable = new LayerDrawable(progressDrawables);
        // These ids let ProgressBar find the track and the layer it clips for the progress.
        progressLayerDrawable.setId(0, android.R.id.background);
        progressLayerDrawable.setId(1, android.R.id.progress);

        return progressLayerDrawable;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list and maximum are reloaded before super is notified so that getCount and getView
        // already see the new data; an empty result keeps the previous maximum.
        mPersonList = GamificationQueries.getInstance().getLeaderboard();
        if(mPersonList.size() > 0) {
            mMaxPoints = mPersonList.get(0).getScore();
        }

        super.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views, stored as the row's tag. topRankIcon and topPositionIcon are
     * only filled for the top layout, and entry is the row's root view.
     */
    static class ViewHolder {
        MeaLightTextView positionLabel;
        MeaRegularTextView nameLabel;
        MeaRegularTextView companyLabel;
        MeaLightTextView pointsLabel;

        MeaDivider divider;
        ProgressBar progressBar;
        RoundedImageViewGlide personIcon;

        ImageView topRankIcon;
        ImageView topPositionIcon;
        RelativeLayout entry;
    }
}
