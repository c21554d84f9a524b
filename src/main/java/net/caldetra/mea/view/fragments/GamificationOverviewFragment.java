/*
 * Shows a gamification screen with a personal score banner above a ViewPager. The pager's tabs are
 * a leaderboard, plus up to two custom pages whose targets come from global preferences.
 * onCreateView builds the ordered tab list from those preferences, and onStart hands that same
 * list to the pager adapter, styles the tab bar and refreshes the banner. The banner view and the
 * selected tab index are static, so the static updateBanner can be called without an instance.
 * onDestroy drops the banner reference, and while it is null updateBanner leaves the screen alone.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.GamificationQueries;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class GamificationOverviewFragment extends MeaFragment{

    private static final String TAG = "GamificationOverviewFragment";
    private View mLayout;
    private static String mName;
    /**
     * Index of the selected pager tab. It is static so the banner click listener built in the
     * static updateBanner can read it; 0 is always the leaderboard, because highscore is always
     * added first.
     */
    private static int mCurrentSelection;
    /**
     * Set in onStart and cleared in onDestroy; every view access in updateBanner is guarded by a
     * null check on this field.
     */
    private static RelativeLayout sPersonalScoreLayout;
    /**
     * Tab order for the pager, where list position equals page position; the adapter keeps this
     * same list instance rather than a copy.
     */
    private List<GamificationViewType> mTabbedNavigation = new ArrayList<>();

    public enum GamificationViewType{
        highscore,
        link1,
        link2
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mLayout = inflater.inflate(R.layout.gamification_overview_fragment, container, false);

        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        // Resets to the first tab, so the tab click in onStart selects the leaderboard on a
        // freshly created view.
        mCurrentSelection = 0;

        // The list is an instance field and a fragment can have its view recreated, so clearing
        // prevents tabs from being appended twice.
        mTabbedNavigation.clear();
        mTabbedNavigation.add(GamificationViewType.highscore);

        // A link tab is added only for a target that is non-null, non-empty and not the literal
        // text "null"; for example an empty target adds no tab and leaves just the leaderboard.
        if(mGlobalPreferences.getGamificationLink1Target() != null &&
                !mGlobalPreferences.getGamificationLink1Target().isEmpty() &&
                !mGlobalPreferences.getGamificationLink1Target().equals("null")) {
            mTabbedNavigation.add(GamificationViewType.link1);
        }

        if(mGlobalPreferences.getGamificationLink2Target() != null &&
                !mGlobalPreferences.getGamificationLink2Target().isEmpty() &&
                !mGlobalPreferences.getGamificationLink2Target().equals("null")) {
            mTabbedNavigation.add(GamificationViewType.link2);
        }

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        enableMenuButton();
        setTitle(L.get("features//gamification//navigation//nav_item_title"));

        // Must be assigned before updateBanner, which reads only the static field.
        sPersonalScoreLayout = (RelativeLayout) mLayout.findViewById(R.id.personalScoreLayout);
        updateBanner();

        final ViewPager gamificationPager = (ViewPager) mLayout.findViewById(R.id.gamificationViewPager);

        GamificationPagerAdapter adapter = new GamificationPagerAdapter(getChildFragmentManager(), mTabbedNavigation);
        gamificationPager.setAdapter(adapter);

        final SmartTabLayout gamificationTabBar = (SmartTabLayout) mLayout.findViewById(R.id.viewpagertabGamification);

        // With only the leaderboard tab, the tab bar is hidden and no page listener or tab styling
        // is set up.
        if(mTabbedNavigation.size() > 1) {
            mViewController.setSlideOutMenuEnabled(false);

            gamificationTabBar.setBackgroundColor(mColors.getLighterBackgroundColor());
            gamificationTabBar.setDistributeEvenly(true);
            gamificationTabBar.setViewPager(gamificationPager);
            gamificationTabBar.setDividerColors(mColors.getSeparatorColor());
            gamificationTabBar.setSelectedIndicatorColors(mColors.getCorporateBackgroundColor());

            // Keeps the highlighted tab text and mCurrentSelection in step with the page the user
            // swipes or taps to.
            gamificationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    changeTextColor(gamificationTabBar, position);
                    mCurrentSelection = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Colors are applied once for tab 0, then the click on the stored tab moves the pager
            // there, and the colors are applied again for that index. getTabAt needs
            // mCurrentSelection to be below the tab count; it is either 0 or a position reported
            // by the listener on this same list.
            changeTextColor(gamificationTabBar, 0);

            gamificationTabBar.getTabAt(mCurrentSelection).callOnClick();

            changeTextColor(gamificationTabBar, mCurrentSelection);

        } else{
            gamificationTabBar.setVisibility(View.GONE);
        }

    }

    /**
     * Assumes the tab strip's first child is a LinearLayout holding one TextView per tab. For
     * position 1 of three tabs, tab 1 gets the full font color and tabs 0 and 2 get the font color
     * with its saturation changed by the 0.25 factor.
     */
    private void changeTextColor(SmartTabLayout tabStrip, int position) {

        LinearLayout view = (LinearLayout) tabStrip.getChildAt(0);

        for (int i = 0; i < view.getChildCount(); ++i) {
            TextView textView = (TextView) view.getChildAt(i);
            if(i == position){
                textView.setTextColor(mColors.getFontColor());
            } else{
                textView.setTextColor(mColors.changeColorSaturation(mColors.getFontColor(), 0.25f));
            }
        }
    }

    /**
     * Static nested class, so it holds no reference to the outer fragment; it reads link targets
     * and titles from the GlobalPreferences singleton.
     */
    public static class GamificationPagerAdapter extends FragmentPagerAdapter {

        List<GamificationViewType> mTabbedNavigation = new ArrayList<>();

        public GamificationPagerAdapter(FragmentManager fm, List<GamificationViewType> tabbedNavigation) {
            super(fm);
            // Replaces the list from the field initializer with the caller's list.
            this.mTabbedNavigation = tabbedNavigation;
        }

        @Override
        public int getCount() {
            return mTabbedNavigation.size();
        }

        /**
         * highscore yields a leaderboard fragment. A link entry re-checks its preference and
         * yields a custom page with the title bar hidden (false is the showTitlebar flag). If the
         * target no longer passes the check, the break leads to a null return.
         */
        @Override
        public Fragment getItem(int i) {
            switch (mTabbedNavigation.get(i)){
                case highscore:
                    return new GamificationLeaderboardFragment();
                case link1:
                    if (GlobalPreferences.getInstance().getGamificationLink1Target() != null
                            && !GlobalPreferences.getInstance().getGamificationLink1Target().isEmpty()
                            && !GlobalPreferences.getInstance().getGamificationLink1Target().equals("null")) {
                        return new GenericCustomPageFragment(GlobalPreferences.getInstance().getGamificationLink1Target(), false);
                    }
                    break;
                case link2:
                    if (GlobalPreferences.getInstance().getGamificationLink2Target() != null
                            && !GlobalPreferences.getInstance().getGamificationLink2Target().isEmpty()
                            && !GlobalPreferences.getInstance().getGamificationLink2Target().equals("null")) {
                        return new GenericCustomPageFragment(GlobalPreferences.getInstance().getGamificationLink2Target(), false);
                    }
                    break;
                default:
                    break;
            }
            return null;
        }

        /**
         * The leaderboard tab uses a localized label and link tabs use their configured titles.
         * Any case not matched returns the empty string.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String pageTitle = "";

            switch (mTabbedNavigation.get(position)){
                case highscore:
                    pageTitle = L.get("features//gamification//label//lbl_highscore");
                    break;
                case link1:
                    pageTitle = GlobalPreferences.getInstance().getGamificationLink1Title();
                    break;
                case link2:
                    pageTitle = GlobalPreferences.getInstance().getGamificationLink2Title();
                    break;
            }

            return pageTitle;
        }
    }

    /**
     * Callable at any time. When logged out, it hides the banner. When logged in, it fills in
     * points and rank, colors the background by rank, wires the tap-to-scroll listener and, on
     * tablets only, draws a progress bar against the leaderboard's first score. It does nothing
     * while no banner is attached.
     */
    public static void updateBanner(){
        if(!SessionController.getInstance().isLoggedIn()){
            if(sPersonalScoreLayout != null) {
                sPersonalScoreLayout.setVisibility(RelativeLayout.GONE);
            }
        } else if(sPersonalScoreLayout != null) {
            MeaRegularTextView activityScore = (MeaRegularTextView) sPersonalScoreLayout.findViewById(R.id.activityScoreLabel);
            MeaRegularTextView pointsLabel = (MeaRegularTextView) sPersonalScoreLayout.findViewById(R.id.pointsLabel);
            MeaRegularTextView rankLabel = (MeaRegularTextView) sPersonalScoreLayout.findViewById(R.id.rankLabel);

            activityScore.setTextColor(MeaColor.getInstance().getCorporateContrastColor());
            pointsLabel.setTextColor(MeaColor.getInstance().getCorporateContrastColor());
            rankLabel.setTextColor(MeaColor.getInstance().getCorporateContrastColor());

            activityScore.setText(L.get("features//gamification//label//lbl_show_activity_score"));
            // For 120 member points this shows "120" followed by a space and the localized points
            // label; the rank label places the localized place text before the rank number.
            pointsLabel.setText(String.valueOf(SessionController.getInstance().getLoginData().getProfile().getMemberPoints()) + " " + L.get("features//gamification//label//lbl_points"));
            rankLabel.setText(String.valueOf(L.get("features//gamification//label//lbl_place") + " " + SessionController.getInstance().getLoginData().getProfile().getMemberRank()));

            // Ranks 1 to 3 get their own resource colors. Rank 0 and ranks above 3 get the dark
            // corporate color. A negative rank passes this check but matches no case, so the
            // background keeps its previous color.
            if(SessionController.getInstance().getLoginData().getProfile().getMemberRank() <= 3 && SessionController.getInstance().getLoginData().getProfile().getMemberRank() != 0) {
                switch (SessionController.getInstance().getLoginData().getProfile().getMemberRank()) {
                    case 1: {
                        sPersonalScoreLayout.setBackgroundColor(Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.gamificationRank1));
                        break;
                    }
                    case 2: {
                        sPersonalScoreLayout.setBackgroundColor(Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.gamificationRank2));
                        break;
                    }
                    case 3: {
                        sPersonalScoreLayout.setBackgroundColor(Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.gamificationRank3));
                        break;
                    }
                }
            } else{
                sPersonalScoreLayout.setBackgroundColor(MeaColor.getInstance().getCorporateColorDark());
            }

            // A tap on the banner scrolls the leaderboard only while tab 0, the leaderboard, is
            // selected.
            sPersonalScoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCurrentSelection == 0){
                        GamificationLeaderboardFragment.scrollToMyPosition();
                    }
                }
            });

            if (Utils.isTablet(Controller.getInstance().getCurrentActivity())) {
                final ProgressBar progressBar = (ProgressBar) sPersonalScoreLayout.findViewById(R.id.gamificationProgressBar);

                // The first entry's score becomes the bar maximum and the user's points the
                // progress. For example, a top score of 500 and 200 member points give a bar that
                // is 40% full.
                List<ConventionProfile> list = GamificationQueries.getInstance().getLeaderboard();
                if(list.size() > 0) {
                    progressBar.setMax(list.get(0).getScore());
                    // barColor
                    progressBar.getProgressDrawable().setColorFilter(MeaColor.getInstance().getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

                    // set actual progress bar
                    GradientDrawable.Orientation progressGradDirection = GradientDrawable.Orientation.LEFT_RIGHT;
                    // Both gradients run left to right with the same start and end color, so each
                    // renders as a solid fill.
                    GradientDrawable.Orientation bgProgressGradDirection = GradientDrawable.Orientation.LEFT_RIGHT;

                    // set background progress bar
                    GradientDrawable bgProgressGradDrawable = new GradientDrawable(bgProgressGradDirection,
                            new int[]{MeaColor.getInstance().getCorporateContrastColor(), MeaColor.getInstance().getCorporateContrastColor()});

                    // set transparency
                    bgProgressGradDrawable.setAlpha(51);

                    // An alpha of 51 out of 255 draws the background track at 20% opacity.
                    bgProgressGradDrawable.setShape(GradientDrawable.RECTANGLE);
                    bgProgressGradDrawable.setCornerRadius(Utils.convertDpToPixel(6));
                    // ClipDrawable draws nothing at level 0, so the background clip gets a nonzero
                    // level; FILL_HORIZONTAL then stretches it across the full width.
                    ClipDrawable bgProgressClip = new ClipDrawable(bgProgressGradDrawable, Gravity.FILL_HORIZONTAL, ClipDrawable.HORIZONTAL);
                    bgProgressClip.setLevel(100);

                    GradientDrawable progressGradDrawable = new GradientDrawable(progressGradDirection,
                            new int[]{MeaColor.getInstance().getCorporateContrastColor(), MeaColor.getInstance().getCorporateContrastColor()});

                    progressGradDrawable.setShape(GradientDrawable.RECTANGLE);
                    progressGradDrawable.setCornerRadius(Utils.convertDpToPixel(6));
                    // Anchored at the start edge, so the visible part grows from the start side as
                    // the ProgressBar sets the level from progress over max.
                    ClipDrawable progressClip = new ClipDrawable(progressGradDrawable, Gravity.START, ClipDrawable.HORIZONTAL);

                    // Initializing an array of drawable.
                    Drawable[] progressDrawables = {bgProgressClip, progressClip};

                    LayerDrawable progressLayerDrawable = new LayerDrawable(progressDrawables);
                    // These IDs let the ProgressBar find the layer it must update as progress
                    // changes, and the layer it treats as background.
                    progressLayerDrawable.setId(0, android.R.id.background);
                    progressLayerDrawable.setId(1, android.R.id.progress);

                    // The old drawable's bounds are carried over to the replacement so it is sized
                    // like the one it replaces.
                    Rect bounds = progressBar.getProgressDrawable().getBounds();
                    progressBar.setProgressDrawable(progressLayerDrawable);
                    progressBar.getProgressDrawable().setBounds(bounds);
                    // ProgressBar clamps progress to the 0..max range, so points above the top
                    // score show a full bar.
                    progressBar.setProgress(SessionController.getInstance().getLoginData().getProfile().getMemberPoints());

                    progressBar.setVisibility(View.VISIBLE);
                } else{
                    // An empty leaderboard gives no maximum, so the bar is hidden.
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Later updateBanner calls then skip the views of this destroyed fragment.
        sPersonalScoreLayout = null;
        super.onDestroy();
    }

    /**
     * Reports no name, and setName ignores its argument; the toolbar title comes from the
     * localized label in onStart.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }
}
