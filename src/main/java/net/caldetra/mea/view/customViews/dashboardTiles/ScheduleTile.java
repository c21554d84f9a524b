/*
 * Builds a dashboard tile that shows a list of schedule blocks as stacked cards and switches
 * between them, both on a timer and by horizontal swipes. A subclass inflates the layout from the
 * constructor. generateScheduleTile then reads the tile's colors and title from its JSON data,
 * builds card views through generateItem and places up to three of them in a content container.
 * Each switch runs the out-animation on the current card, moves the shared position fields forward
 * or back in updateCounter, then runs the in-animation on the newly current card. With more than
 * three blocks, the end of the in-animation swaps a newly generated card into the slot that is not
 * next to the current one. mHandler reposts mRun every mAniDuration; a swipe calls pauseHandler on
 * it, and the end of the following in-animation schedules resumeHandler 2.5 seconds later.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.database.customQueries.DayQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaHandler;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaCardView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.fragments.EventDetailsFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract because the layout comes from inflateLayout, which subclasses supply; every other step
 * of building, animating and swiping lives here and relies on view ids such as
 * scheduleTileContentContainer, scheduleTitle and scheduleTitleCounter existing in that layout.
 */
public abstract class ScheduleTile extends RelativeLayout {
    private static final String TAG = ScheduleTile.class.getSimpleName();

    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private Animation mAniIn;
    private Animation mAniOut;
    /**
     * Delay in milliseconds between automatic switches, used by postDelayed in initAnimation and
     * again by mRun each time it reposts itself.
     */
    private int mAniDuration = 6000;
    private LetterTileProvider mTileProvider;
    private GlobalPreferences mGlobalPreferences;
    private MeaColor mColors;

    /**
     * Set by the first click on any card so that only one EventDetailsFragment is opened;
     * generateScheduleTile resets it.
     */
    private boolean mAlreadyClicked;
    /**
     * True from the start of the out-animation until the end of the in-animation; it blocks new
     * swipes and card clicks while a switch is running.
     */
    private boolean mBlockAnim = false;
    private RelativeLayout mContentContainer;
    private MeaHandler mHandler;
    private Runnable mRun;
    /**
     * Card views keyed by their index in mBlockList; generateItem builds a view only once per
     * index and nothing removes entries, so revisiting a block reuses its view.
     */
    private HashMap<Integer, View> mViewList = new HashMap<>();
    /**
     * 1-based number of the shown block, wrapping between 1 and mFullCount; it is only used for
     * the counter text.
     */
    private int mCurrentCount;
    private int mFullCount;
    /**
     * Index of the visible card among the container's children, not among the blocks: 0..2 with
     * three or more blocks, 0..1 with two.
     */
    private int mChildPos;
    /**
     * X coordinates of the touch-down point and of the latest move or up event; their difference
     * decides whether a swipe has happened.
     */
    private float mX1,mX2;
    /**
     * Static, so every tile shares the last value written by a constructor; the values are
     * compared against raw event X differences, which are pixels.
     */
    private static int sMinDistance;
    private MeaRegularTextView mTileCounter;
    private List<Block> mBlockList;
    /**
     * Indexes in mBlockList of the blocks right after and right before the current one, wrapping
     * around the list; the in-animation end generates one of them when cards are recycled.
     */
    private int mListNextPos;
    private int mListPrevPos;
    /**
     * Container child slots to replace after a forward or a backward switch; they stay one slot
     * after and one slot before mChildPos, modulo 3.
     */
    private int mNextChildToDelete;
    private int mPrevChildToDelete;
    /**
     * Holds the listener last built by generateItem; each card keeps its own listener instance
     * because the field is overwritten per card.
     */
    private View.OnClickListener mBlockClick;
    /**
     * Created after a manual switch to resume automatic switching; kept so a new swipe can cancel
     * a pending resume.
     */
    private MeaHandler mResumeAutoSwitchHandler;
    private Runnable mResumeAutoSwitchRunnable;

    /**
     * Tile background color plus lighter and darker variants derived in generateScheduleTile; they
     * color the progress bar and the extra-speaker badge.
     */
    private int mProgressColor;
    private int mProgressLightColor;
    private int mProgressDarkColor;

    /**
     * Collects shared singletons and sizes the letter tiles, then sets the swipe threshold for the
     * device class, and calls inflateLayout last.
     */
    public ScheduleTile(Context context) {
        super(context);
        // The activity comes from Controller rather than from the context argument, and it is used
        // for resources and tablet checks throughout.
        mActivity = Controller.getInstance().getCurrentActivity();
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();

        mTileProvider = new LetterTileProvider(mContext);

        // The same value is passed for width and height, so the placeholder letter tiles are
        // square.
        int px = (int) Utils.convertDpToPixel(mActivity.getResources().getDimension(R.dimen.scheduleTileSpeakerIconSize));
        mTileProvider.changeDimension(px, px);

        // to prevent accidentical launches of blocks when switching the side of the card
        if (Utils.isTablet(mActivity)) {
            sMinDistance = 15; // minimum distance the finger has to agilize to launch the switch function of the cards
        }
        else if (AppSettings.density == 1){ // MDPI
            sMinDistance = 20; // minimum distance the finger has to agilize to launch the switch function of the cards
        } else if (AppSettings.density == 2){ // XHDPI
            sMinDistance = 15; // minimum distance the finger has to agilize to launch the switch function of the cards
        } else { // HDPI, XXHDPI
            sMinDistance = 10;
        }

        // let specializations of this base class handle their layouts
        inflateLayout(context);
    }

    /**
     * Called from the base constructor, so by Java rules it runs before the subclass's own field
     * initializers and constructor body.
     */
    abstract public void inflateLayout(Context context);

    /**
     * Must run after construction so that the ids it looks up exist. It sets colors, title and
     * counter, builds the first cards, adds them to the container in display order, and starts the
     * timer when there is more than one block. Calling it again on the same instance keeps the
     * cached views in mViewList.
     */
    public void generateScheduleTile(DashboardItems scheduleTileItem, List<Block> blockList) {
        this.mAlreadyClicked = false;
        DashboardData dashboardData = new DashboardData();
        // On malformed JSON the stack trace is printed and the method carries on with a
        // DashboardData that has no data set.
        try {
            dashboardData.setData(new JSONObject(scheduleTileItem.getData()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // make sure to select colors from the palette
        mProgressColor = dashboardData.getBackgroundColor(); // save the main background color to be used for the progress bar of this instance of the schedule tile
        // Only the HSV value component is scaled; for a color with value 0.6 the light variant
        // gets 0.78 and the dark variant 0.48, and hue and saturation stay the same.
        float[] tempHSVValues = new float[3];
        Color.colorToHSV(mProgressColor, tempHSVValues);
        tempHSVValues[ 2 ] *= 1.3f; // +30% brightness for background of progress bar
        mProgressLightColor = Color.HSVToColor( tempHSVValues );
        Color.colorToHSV(mProgressColor, tempHSVValues);
        tempHSVValues[ 2 ] *= 0.8f; // -20% brightness for counter text
        mProgressDarkColor = Color.HSVToColor( tempHSVValues );

        mBlockList = blockList;
        // mFullCount stays equal to the block count for the life of this tile and bounds every
        // wraparound in updateCounter.
        mFullCount = mBlockList.size();
        mCurrentCount = 1;

        this.setBackgroundColor(dashboardData.getBackgroundColor());
        mTileCounter = (MeaRegularTextView) findViewById(R.id.scheduleTitleCounter);

        MeaRegularTextView tileTitle = (MeaRegularTextView) findViewById(R.id.scheduleTitle);
        tileTitle.getBackground().setColorFilter(dashboardData.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

        // A title that is empty or the literal text "null" counts as missing; the counter then
        // takes the title's share of the row through weight 1.
        if(dashboardData.getTitle().isEmpty() || dashboardData.getTitle().equals("null")) {
            LinearLayout.LayoutParams mTCLP = (LinearLayout.LayoutParams) mTileCounter.getLayoutParams();
            mTCLP.weight = 1;
        } else {
            tileTitle.setVisibility(VISIBLE);
            tileTitle.setText(dashboardData.getTitle());
            tileTitle.setTextColor(dashboardData.getTextColor());
        }

        // updateCounter runs here while mAniIn is still null, so it only sets mCurrentCount to 1
        // and writes the first counter text.
        if (mFullCount > 1) {
            mTileCounter.setTextColor(dashboardData.getTextColor());
            mTileCounter.getBackground().setColorFilter(dashboardData.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            mTileCounter.setVisibility(VISIBLE);
            updateCounter();
        } else {
            // as we do not need the counter here, we can assign its weight to the event title tile
            LinearLayout.LayoutParams titleLP = (LinearLayout.LayoutParams) tileTitle.getLayoutParams();
            titleLP.weight = 1;
        }

        // ZEUG DAS DIE ANIMATION REGELT
        mContentContainer = (RelativeLayout) findViewById(R.id.scheduleTileContentContainer);
        mContentContainer.setBackgroundColor(dashboardData.getBackgroundColor());

        // With more than two blocks the last block is built first so that the container order
        // becomes previous, current, next. For 5 blocks the children are views 4, 0 and 1, and
        // view 0 is shown.
        if(mBlockList.size() >= 2) {
            if (mBlockList.size() > 2) {
                generateItem(mBlockList.size() - 1);
            }

            generateItem(0);
            generateItem(1);
        } else if (mBlockList.size() == 1) {
            generateItem(0);
        }

        // ZEUG DAS DIE ANIMATION REGELT
        if(mViewList.size() >= 2) {
            mChildPos = 0;
            mListPrevPos = mBlockList.size()-1;
            mListNextPos = 1;
            mNextChildToDelete = 2;
            mPrevChildToDelete = 0;
            mListPrevPos = mBlockList.size()-1;

            // Three or more cards put the current card in the middle slot, so mChildPos becomes 1;
            // with two cards it stays 0.
            if(mViewList.size() > 2) {
                mChildPos = 1;
                mContentContainer.addView(mViewList.get( mBlockList.size() - 1 ));
            }

            mContentContainer.addView(mViewList.get( 0 ));
            mContentContainer.addView(mViewList.get( 1 ));

        } else if (mViewList.size() == 1) {
            mContentContainer.addView(mViewList.get( 0 ));
        }

        // No timer or animations exist for a single block, and dispatchTouchEvent checks mAniOut
        // and mFullCount before it acts on a swipe.
        if(mFullCount > 1) {
            initAnimation();
        }
    }

    /**
     * Inflates and fills one card for mBlockList[pos] (date, time, room, title, speakers, progress
     * bar and click handler) and caches it in mViewList. It does not add the card to any parent;
     * the callers decide where it goes.
     */
    private void generateItem(int pos) {

        // Repeat calls for an already built index do nothing, so the cached view is reused with
        // the state it had when it was built, including its progress value.
        if( !mViewList.containsKey( pos ) ) { // does NOT contain the generated view with this id
            long time = System.currentTimeMillis();

            final Block block = mBlockList.get(pos);

            SimpleDateFormat mSdfPure = Format.createSimpleDateFormat("HH:mm");
            SimpleDateFormat mSdf = Format.createSimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat mSdfAlt = Format.createSimpleDateFormat("HH:mm");
            Date currentTime = new Date();
            // The current time is formatted to HH:mm and parsed again below, so both it and the
            // block times land on the same base date and only the time of day is compared.
            String curTime = mSdfAlt.format(currentTime);

            MeaCardView ll = (MeaCardView) mLayoutInflater.inflate(R.layout.dashboard_schedule_content_container, this, false);
            ((MeaRegularTextView) ll.findViewById(R.id.scheduleTileEventTitle)).setMaxLines(3);

            // Only tablet and xxhdpi layouts show speakers. Phones at xxhdpi reinflate the xxhdpi
            // card, and tablets reinflate the standard card before addSpeakers fills it.
            if (Utils.isTablet(mActivity) || AppSettings.density == 3) { // xxhdpi
                // pick the layout matching the device
                if ( !Utils.isTablet(mActivity) ) {
                    ll = (MeaCardView) mLayoutInflater.inflate(R.layout.dashboard_schedule_content_container_xxhdpi, this, false);
                }
                else{
                    ll = (MeaCardView) mLayoutInflater.inflate(R.layout.dashboard_schedule_content_container, this, false);
                }

                // addSpeakers sets the event title's maximum lines itself, depending on the
                // speaker count and the device.
                addSpeakers(ll, block.getEvent_id()); // has MAXLINES for event title set too!
            } else if (AppSettings.density == 1.5) { // hdpi
                ((MeaRegularTextView) ll.findViewById(R.id.scheduleTileEventTitle)).setMaxLines(2);
            } // end HDPI

            // set colors for recycled views
            ll.getBackground().setColorFilter(mContext.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

            // set date
            String day = block.getDay().getDay_date();
            MeaRegularTextView scheduleTileDay = (MeaRegularTextView) ll.findViewById(R.id.scheduleTileDay);
            scheduleTileDay.setTypeface(null, Typeface.BOLD);
            scheduleTileDay.setTextColor(mColors.getFontColor());
            MeaRegularTextView scheduleTileMonth = (MeaRegularTextView) ll.findViewById(R.id.scheduleTileMonth);
            scheduleTileMonth.setTypeface(null, Typeface.BOLD);
            scheduleTileMonth.setTextColor(mColors.getFontColor());
            try {
                // The block's day_date is expected as yyyy-MM-dd; for a value such as 2024-03-07
                // the card shows 7 and the short name of the month. If parsing fails, both fields
                // keep their layout text.
                Date d = mSdf.parse(day);
                Calendar cal = Format.createCalendarInstance();
                cal.setTime(d);
                scheduleTileDay.setText( String.valueOf( cal.get(Calendar.DATE)) );
                scheduleTileMonth.setText(getShortMonthByNumber(cal.getTime()));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // --

            MeaRegularTextView scheduleTileRoom = (MeaRegularTextView) ll.findViewById(R.id.scheduleTileRoom);
            scheduleTileRoom.setTypeface(null, Typeface.BOLD);
            scheduleTileRoom.setTextColor(mColors.getFontColor());

            MeaRegularTextView scheduleTileTime = (MeaRegularTextView) ll.findViewById(R.id.scheduleTileTime);
            scheduleTileTime.setTypeface(null, Typeface.BOLD);
            scheduleTileTime.setTextColor(mColors.getFontColor());
            // Used only when the block has no end time, giving a single time with this prefix
            // instead of a range.
            String timePrefix = Utils.replaceInFormat( L.get("features//events//label//lbl_time_from"), "" );
            String startTimePart = "";
            String endTimePart = "";

            String mTime = "";

            new DateFormat();
            startTimePart = Format.convert(block.getStart(), Format.eDateTimeFormats.time);
            // An end value that is empty or the text "null" is treated as no end time, the same
            // test used again for the progress bar.
            if (!block.getEnd().isEmpty() && !block.getEnd().equals("null")) {
                endTimePart = Format.convert(block.getEnd(), Format.eDateTimeFormats.time);
            }

            // INVISIBLE keeps the room's space in the layout, and the time is centered in its
            // parent to make up for the missing room.
            if(block.getRoom().isEmpty()) {
                scheduleTileRoom.setVisibility(INVISIBLE);

                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) scheduleTileTime.getLayoutParams();
                lp1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                scheduleTileTime.setLayoutParams(lp1);
            } else {
                scheduleTileRoom.setText(block.getRoom());
            }

            // With an end time the text reads like "09:00  -  10:30" (two spaces on each side of
            // the dash); without one it is the prefix followed by the start time.
            if ( endTimePart.isEmpty() ) {
                mTime = timePrefix + startTimePart;
                scheduleTileTime.setText(mTime);

            }
            else {
                mTime = startTimePart + "  -  " + endTimePart;
                scheduleTileTime.setText(mTime);
            }

            MeaRegularTextView scheduleTileEventTitle = (MeaRegularTextView) ll.findViewById(R.id.scheduleTileEventTitle);
            scheduleTileEventTitle.setText(block.getEvent().getName());
            scheduleTileEventTitle.setTextColor(mColors.getFontColor());
            ll.findViewById(R.id.scheduleTileProgressBarDivider).setBackgroundColor(mColors.getSeparatorColor());

            final ProgressBar progress = (ProgressBar) ll.findViewById(R.id.scheduleTileProgressBar);
            progress.getProgressDrawable().setColorFilter(mColors.getCorporateColorLight(), PorterDuff.Mode.SRC_ATOP);
            Date date = null;
            try {
                // The progress bar only appears when today matches the block's day and the current
                // time lies strictly after the start and not after the end. In every other case
                // the bar is hidden and the divider is shown. A ParseException leaves whatever
                // visibility was set before it.
                date = mSdfPure.parse(curTime);
                // getCurrentDay is checked for null first, so when it returns null the bar is
                // hidden.
                if(DayQueries.getInstance().getCurrentDay() != null && DayQueries.getInstance().getCurrentDay().getDay_date().equals(block.getDay().getDay_date())) {
                    if(date.before(mSdfPure.parse(block.getStart()))) {
                        progress.setVisibility(GONE);
                        ll.findViewById(R.id.scheduleTileProgressBarDivider).setVisibility(VISIBLE);
                    }

                    if(block.getEnd().isEmpty() || block.getEnd().equals("null")) {
                        progress.setVisibility(GONE);
                        ll.findViewById(R.id.scheduleTileProgressBarDivider).setVisibility(VISIBLE);
                    } else {
                        if (date.after(mSdfPure.parse(block.getEnd()))) {
                            progress.setVisibility(GONE);
                            ll.findViewById(R.id.scheduleTileProgressBarDivider).setVisibility(VISIBLE);
                        }
                    }

                    // Start and end are parsed with the HH:mm pattern, so block times must be
                    // stored in that form for the comparison to succeed.
                    if (mSdfPure.parse(block.getStart()).before(date) && !block.getEnd().isEmpty() && !block.getEnd().equals("null")) {
                        if (!date.after(mSdfPure.parse(block.getEnd())) ) {
                            Date mStartTime = mSdfPure.parse(block.getStart());
                            Date mEndTime = mSdfPure.parse(block.getEnd());
                            long mEndLong = mEndTime.getTime();
                            long mStartLong = mStartTime.getTime();
                            // The maximum and progress are millisecond spans; for 09:00 to 10:30
                            // at 09:45 the maximum is 5,400,000 and the progress is 2,700,000,
                            // which draws half the bar.
                            int maxDiff = (int) (mEndLong - mStartLong);
                            progress.setMax(maxDiff);
                            int diff = (int) (date.getTime() - mStartTime.getTime());
                            progress.setProgress(diff);
                            progress.setVisibility(VISIBLE);
                            ll.findViewById(R.id.scheduleTileProgressBarDivider).setVisibility(GONE);
                        }
                    }
                } else {
                    progress.setVisibility(GONE);
                    ll.findViewById(R.id.scheduleTileProgressBarDivider).setVisibility(VISIBLE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // CUSTOMIZE PROGRESS BAR TO LIVE THE COLORFUL CONFERENCE WORLD
            if( progress.getVisibility() == VISIBLE ) {
                // Replaces the default progress drawable with two layers colored from the tile's
                // own background color: a faint light track and a solid bar.
                GradientDrawable.Orientation gradDirLeftRight = GradientDrawable.Orientation.LEFT_RIGHT;
                // for the MAIN PROGRESS

                // for the BACKGROUND OF THE PROGRESSBAR

                GradientDrawable.Orientation bgGradDirLeftRight = GradientDrawable.Orientation.LEFT_RIGHT;
                GradientDrawable bgProgressGradDrawable = new GradientDrawable(bgGradDirLeftRight,
                    new int[]{mProgressLightColor, mProgressLightColor});
                // 0.2 × 255 rounds to 51, the same alpha applied to the speaker badge further
                // down.
                bgProgressGradDrawable.setAlpha( Math.round(0.2f * 0xFF) ); // opacity of light bg color is 20%
                bgProgressGradDrawable.setShape(GradientDrawable.RECTANGLE);
                // low-fi support for rounded corners
                if (Utils.isTablet(mActivity)) {
                    bgProgressGradDrawable.setCornerRadius(6f); // larger corner radius for larger progress bar
                }
                else{
                    bgProgressGradDrawable.setCornerRadius(5f);
                }

                // A ClipDrawable draws nothing at level 0, so the track layer is given a nonzero
                // level once; the ProgressBar does not drive it.
                ClipDrawable mBgProgressClip = new ClipDrawable(bgProgressGradDrawable, Gravity.FILL_HORIZONTAL , ClipDrawable.HORIZONTAL);
                mBgProgressClip.setLevel(100);

                // ---
                // progress stylez

                GradientDrawable progressGradDrawable = new GradientDrawable(gradDirLeftRight,
                    new int[]{mProgressColor, mProgressColor});
                progressGradDrawable.setShape(GradientDrawable.RECTANGLE);
                // low-fi support for rounded corners
                if (Utils.isTablet(mActivity)) {
                    progressGradDrawable.setCornerRadius(6f); // larger corner radius for larger progress bar
                }
                else{
                    progressGradDrawable.setCornerRadius(5f);
                }

                // Construct a ClipDrawable from your GradientDrawable
                ClipDrawable mProgressClip = new ClipDrawable(progressGradDrawable, Gravity.START , ClipDrawable.HORIZONTAL);

                // ----
                // Create a new LayerDrawable with our two Clipdrawables in it
                Drawable[] pdArray = new Drawable[2];
                // Layer order matters: the track is drawn first and the bar on top of it.
                pdArray[0] = mBgProgressClip;
                pdArray[1] = mProgressClip;
                LayerDrawable progressLayerDrawable = new LayerDrawable(pdArray);

                // Set the id's for our layer items.
                progressLayerDrawable.setId(0, android.R.id.background);
                // ProgressBar finds its layers by these ids and sets the level of the progress
                // layer from the progress value; without the ids the bar would not follow
                // setProgress.
                progressLayerDrawable.setId(1, android.R.id.progress);

                // save original bounds from the default progress bar drawable, so that the shown progress will stay the same
                Rect progressBounds = progress.getProgressDrawable().getBounds();
                // apply customized progress bar drawable object
                progress.setProgressDrawable(progressLayerDrawable);
                // restore original bounds
                progress.getProgressDrawable().setBounds(progressBounds);

                progress.invalidate();
            } // end customizing gradient progressbar

            // --



            mBlockClick = new OnClickListener() {
                // Opens the event details only when no switch animation is running and no card of
                // this tile has been clicked yet.
                public void onClick(View v) {
                    if(!mAlreadyClicked && !mBlockAnim) {
                        mAlreadyClicked = true;

                        ViewController.getInstance().changeFragment(new EventDetailsFragment(block.getEvent_id(), block.getId()), true, true);
                    }
                }
            };

            ll.setOnClickListener(mBlockClick);

            // New cards start INVISIBLE except the first one shown: block 0 when two blocks exist,
            // and the second card built when there are more than two. Cards generated later during
            // recycling always start invisible because mViewList already holds two or more views
            // by then.
            if(mBlockList.size() == 2 && mViewList.size() == 1) {
                ll.setVisibility(INVISIBLE);
            } else if((mViewList.size() >= 2 || mViewList.size() == 0) && mFullCount > 1 && mBlockList.size() != 2) {
                ll.setVisibility(INVISIBLE);
            }

            // bring down margins from pre-lollipop cardview style, setsLayoutParams accordingly
            if(Build.VERSION.SDK_INT < 21 && !(ll instanceof MeaCardView)) { // if android below Lollipop => reduce margins of views, views now have elevation
                RelativeLayout.LayoutParams cl = (RelativeLayout.LayoutParams) ll.getLayoutParams();
                cl.leftMargin = (int) (getResources().getDimension(R.dimen.scheduleTileContentLayoutHorizontalMargin) - (getResources().getDimension(R.dimen.scheduleTileContentLayoutElevation) + (1-Math.cos(45))*getResources().getDimension(R.dimen.buttonRadiusEdge)));
                cl.rightMargin = (int) (getResources().getDimension(R.dimen.scheduleTileContentLayoutHorizontalMargin) - (getResources().getDimension(R.dimen.scheduleTileContentLayoutElevation) + (1-Math.cos(45))*getResources().getDimension(R.dimen.buttonRadiusEdge)));
                cl.topMargin = (int) (getResources().getDimension(R.dimen.scheduleTileContentLayoutVerticalMargin) - (getResources().getDimension(R.dimen.scheduleTileContentLayoutElevation)*1.5 + (1-Math.cos(45))*getResources().getDimension(R.dimen.buttonRadiusEdge)));
                cl.bottomMargin = (int) (getResources().getDimension(R.dimen.scheduleTileContentLayoutVerticalMargin) - (getResources().getDimension(R.dimen.scheduleTileContentLayoutElevation)*1.5 + (1-Math.cos(45))*getResources().getDimension(R.dimen.buttonRadiusEdge)));
                ll.setLayoutParams(cl);
            } else if (Build.VERSION.SDK_INT < 21 && ll instanceof MeaCardView) { // if android below Lollipop => assign margins of and views with custom shadow support
                    // Exceptions from setting the pre-Lollipop shadow margins are swallowed, so
                    // the card keeps its inflated margins.
                    try {
                        ll.setPreLollipopElevation(R.dimen.scheduleTileContentLayoutHorizontalMargin,
                                R.dimen.scheduleTileContentLayoutVerticalMargin,
                                MeaCardView.eMarginSets.all);
                    } catch (Exception e) {
                    }
            }

            // Stored only after the card is fully set up, so the check at the top sees finished
            // views only.
            mViewList.put( pos, ll ); // cache the generated view
        } // end if view for that schedule item wasn't generated yet
    }

    /**
     * Turns horizontal movement into card switches and still passes the event to super. It returns
     * true for every action except ACTION_CANCEL, which returns false without passing the event
     * on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded on touch-down only; every later move is measured
                // from it.
                mX1 = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Moves are checked as well as the final lift, so a switch can start before the
                // finger is lifted once the distance reaches sMinDistance.
                mX2 = event.getX();

                /* The finger has moved far enough to launch the switch function. */
                if(Math.abs(mX2-mX1) >= sMinDistance && mFullCount > 1 && mAniOut != null && !mBlockAnim) {

                    // Cancels a pending resume from an earlier swipe, so the automatic timer does
                    // not restart in the middle of manual browsing.
                    if( mResumeAutoSwitchHandler != null && mResumeAutoSwitchRunnable != null ) {
                        mResumeAutoSwitchHandler.removeCallbacks( mResumeAutoSwitchRunnable );
                    }

                    // The auto-switch handler is paused here; the listener on mAniIn resumes it
                    // later after a delay.
                    mHandler.pauseHandler();
                    // The repeat mode of both animations serves as the direction flag read by
                    // updateCounter and the in-animation listener. A swipe to the right sets
                    // REVERSE and shows the previous block; a swipe to the left sets 0 and shows
                    // the next one.
                    if (mX2 > mX1) {
                        // LEFT => RIGHT
                        // left swipe -> RIGHT ANIM -> repeat mode : reverse
                        mAniOut.setRepeatMode(Animation.REVERSE);
                        mAniIn.setRepeatMode(Animation.REVERSE);
                    } else {
                        // RIGHT => LEFT
                        // right swipe -> LEFT ANIM -> repeat mode 0 marks forward switching
                        mAniOut.setRepeatMode(0);
                        mAniIn.setRepeatMode(0);
                    }
                    mContentContainer.getChildAt(mChildPos).startAnimation(mAniOut);
                }
                break;
            // Clickability is restored on cancel because the out-animation turns it off on the
            // current card.
            case MotionEvent.ACTION_CANCEL:
                if(mContentContainer.getChildCount() > 0 && mContentContainer.getChildAt(mChildPos) != null) {
                    mContentContainer.getChildAt(mChildPos).setClickable(true);
                }
                return false;
        }

        // The event still reaches the child views, so card clicks work, but true is returned
        // whether or not a child handled it.
        super.dispatchTouchEvent(event);
        return true;
    }

	/* ANIMATION */

    private void initAnimation() {
        // Loads both animations and links them: the end of the out-animation starts the
        // in-animation, and the end of the in-animation recycles cards and unlocks input. It then
        // starts the repeating timer that begins each automatic switch.
        mAniIn = AnimationUtils.loadAnimation(mContext, R.anim.rotate_in);
        mAniIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // By this point updateCounter has already moved mChildPos, so this shows the
                // incoming card.
                mContentContainer.getChildAt(mChildPos).setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                // after a manual switch, resume the automatic switching with a delay
                if (mHandler.isPaused() ) {
                    // A new handler and runnable are created for each manual switch; the runnable
                    // restores forward direction before it resumes automatic switching.
                    mResumeAutoSwitchHandler = new MeaHandler();
                    mResumeAutoSwitchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mAniOut.setRepeatMode(0);
                            mAniIn.setRepeatMode(0);
                            mHandler.resumeHandler();
                        }
                    };

                    mResumeAutoSwitchHandler.postDelayed( mResumeAutoSwitchRunnable , 2500L);
                }

                // With three blocks or fewer every card stays in the container permanently, so
                // only longer lists replace a card after a switch.
                if(mBlockList.size() > 3) {
                    int pos = mListNextPos;
                    int ctd = mNextChildToDelete;
                    if(mAniIn.getRepeatMode() == Animation.REVERSE) {
                        pos = mListPrevPos;
                        ctd = mPrevChildToDelete;
                    }

                    generateItem(pos);
                    // For 5 blocks after the first forward switch, block 2 is built and put into
                    // slot 0 in place of block 4. The children become blocks 2, 0 and 1, with
                    // block 1 current in slot 2.
                    mContentContainer.removeViewAt(ctd);
                    // A cached view can still be attached to a parent, and adding a child that
                    // already has a parent throws, so it is detached first.
                    final ViewGroup parent = (ViewGroup) mViewList.get(pos).getParent();
                    if(parent != null) {
                        parent.removeView(mViewList.get(pos));
                    }
                    mContentContainer.addView(mViewList.get(pos), ctd);
                }

                // Input is unlocked only after the incoming card has finished animating.
                mBlockAnim = false;
                mContentContainer.getChildAt(mChildPos).setClickable(true);
            }
        });
        // Its start disables clicks and locks input; its end hides the outgoing card, advances the
        // position fields, and hands over to mAniIn on the new current card.
        mAniOut = AnimationUtils.loadAnimation(mContext, R.anim.rotate_out);
        mAniOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // mChildPos still refers to the outgoing card here.
                mContentContainer.getChildAt(mChildPos).setClickable(false);
                mBlockAnim = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The card is hidden before updateCounter changes mChildPos, so the correct card
                // is hidden.
                mContentContainer.getChildAt(mChildPos).setVisibility(INVISIBLE);

                // Must run between hiding the old card and animating the new one, because it moves
                // mChildPos and the recycle indexes in the direction set by the repeat mode.
                updateCounter();

                if(mContentContainer.getChildAt(mChildPos) != null) {
                    mContentContainer.getChildAt(mChildPos).startAnimation(mAniIn);
                }

            }
        });
        // Both animations start in forward mode, so automatic switches always go forward.
        mAniOut.setRepeatMode(0);
        mAniIn.setRepeatMode(0);



        // mRun reposts itself after starting each switch, so switching repeats every mAniDuration
        // and reads the field again each time; the first run happens one full duration after
        // setup.
        mHandler = new MeaHandler();
        mRun = new Runnable() {
            @Override
            public void run() {
                // The timer does not check mBlockAnim, so a timed switch can start while a swiped
                // switch is still animating.
                mContentContainer.getChildAt(mChildPos).startAnimation(mAniOut);
                mHandler.postDelayed(this, mAniDuration);
            }
        };
        mHandler.postDelayed(mRun, mAniDuration);
    }

    /**
     * Fills the speaker area of a card by device type and speaker count. Tablets with two speakers
     * or fewer get named slots; every other case is handled by the switch. The event title's
     * maximum lines is tuned in each case to fit the space the speakers leave.
     */
    private void addSpeakers(final CardView ll, long eventId) {


        final MeaRegularTextView blocktext = (MeaRegularTextView) ll.findViewById(R.id.scheduleTileEventTitle);
        blocktext.setMaxLines(2);
        blocktext.setTextColor(mColors.getFontColor());
        List<Person> speakers = new ArrayList<>();
        // Copies the query result into a fresh list, so later changes to the list stay local to
        // this method.
        speakers.addAll(new PersonQueries().getSpeakerForEvent(eventId));
        final int counter = speakers.size();

        // On tablets with at most two speakers, each speaker gets its own slot with name and
        // avatar; more than two fall through to the row of small images.
        if( Utils.isTablet(mActivity) && counter <= 2 ) {
            RelativeLayout speakerContainer = (RelativeLayout) ll.findViewById(R.id.speakerContainer).findViewById(R.id.firstSpeakerContainer);

            int max = 2;
            int i = 0;
            for (Person current : speakers) {
                if (i < max) {

                    // With exactly one speaker the second slot is hidden; the loop repeats this
                    // harmlessly on each pass.
                    if(speakers.size() == 1) {
                        ll.findViewById(R.id.secondSpeakerContainer).setVisibility(GONE);
                    }

                    // The second speaker fills the second slot; only the first two speakers are
                    // used, because of max.
                    if (i == 1) {
                        speakerContainer = (RelativeLayout) ll.findViewById(R.id.speakerContainer).findViewById(R.id.secondSpeakerContainer);
                    }

                    Bitmap speakerAvatar = mTileProvider.getLetterTile(current.getFirstname(), current.getLastname());

                    RoundedImageViewGlide speakerIcon = (RoundedImageViewGlide) speakerContainer.findViewById(R.id.speakerIcon);

                    Glide.with(mContext)
                            .load(current.getThumbnailPath())
                            .placeholder(new BitmapDrawable(mContext.getResources(), speakerAvatar))
                            .dontAnimate()
                            .into(speakerIcon);

                    ((MeaRegularTextView) speakerContainer.findViewById(R.id.speakerFirstname)).setText(current.getFirstname());
                    ((MeaRegularTextView) speakerContainer.findViewById(R.id.speakerLastname)).setText(current.getLastname());
                    ((MeaRegularTextView) speakerContainer.findViewById(R.id.speakerFirstname)).setTypeface(null, Typeface.BOLD);
                    ((MeaRegularTextView) speakerContainer.findViewById(R.id.speakerLastname)).setTypeface(null, Typeface.BOLD);

                    ((MeaRegularTextView) ll.findViewById(R.id.speakerFirstname)).setTextColor(mColors.getFontColor());
                    ((MeaRegularTextView) ll.findViewById(R.id.speakerLastname)).setTextColor(mColors.getFontColor());
                    i++;
                }
            }

            // With no speakers, both speaker containers are hidden and the title takes their space
            // with zero margins and up to three lines.
            if (speakers.size() <= 0) {
                ll.findViewById(R.id.speakerContainer).setVisibility(GONE);
                ll.findViewById(R.id.multipleSpeakerContainer).setVisibility(GONE);
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) blocktext.getLayoutParams();
                lp1.topMargin = 0;
                lp1.bottomMargin = 0;
                blocktext.setLayoutParams(lp1);
                blocktext.setMaxLines(3);
            } else {
                ll.findViewById(R.id.speakerContainer).setVisibility(VISIBLE);
                ll.findViewById(R.id.multipleSpeakerContainer).setVisibility(GONE);
            }
        }
        else { // handling for either more than 2 speakers or for non-tablet environments
        // This branch is reached on phones with xxhdpi density and on tablets with more than two
        // speakers, so cases 0 and 1 only occur on phones.
        switch(counter) {
            case 0:
                // Containers are hidden only at density 2 and above; below that, only the title's
                // line limit changes.
                if( AppSettings.density >= 2 ) {
                    ll.findViewById(R.id.speakerContainer).setVisibility(GONE);
                    ll.findViewById(R.id.multipleSpeakerContainer).setVisibility(GONE);
                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) blocktext.getLayoutParams();
                    lp1.topMargin = 0;
                    lp1.bottomMargin = 0;
                    blocktext.setLayoutParams(lp1);
                }
                blocktext.setMaxLines(3);
                blocktext.requestLayout();
                break;
            case 1:
                // generateScheduleTile sets mTileCounter's visibility before any card is built, so
                // when there are several blocks the counter is visible here and the title gets one
                // line. A GONE counter leaves room for two lines.
                if ( (!Utils.isTablet(mActivity) && mTileCounter.getVisibility() == VISIBLE) || mTileCounter.getVisibility() == INVISIBLE) { // switching => INVISIBLE not just GONE
                    blocktext.setMaxLines(1);
                } else if (!Utils.isTablet(mActivity) && mTileCounter.getVisibility() == GONE) {
                    blocktext.setMaxLines(2);
                }
                Person singleSpeaker = null;
                // counter is 1 in this case, so the loop sets singleSpeaker to the only speaker.
                for(Person current: speakers) {
                    singleSpeaker = current;
                }

                Bitmap speakerAvatar = mTileProvider.getLetterTile(singleSpeaker.getFirstname(), singleSpeaker.getLastname());

                RoundedImageViewGlide speakerIcon = (RoundedImageViewGlide) ll.findViewById(R.id.speakerIcon);

                Glide.with(mContext)
                        .load(singleSpeaker.getThumbnailPath())
                        .placeholder(new BitmapDrawable(mContext.getResources(), speakerAvatar))
                        .dontAnimate()
                        .into(speakerIcon);

                ((MeaRegularTextView) ll.findViewById(R.id.speakerFirstname)).setText(singleSpeaker.getFirstname());
                ((MeaRegularTextView) ll.findViewById(R.id.speakerLastname)).setText(singleSpeaker.getLastname());
                ((MeaRegularTextView) ll.findViewById(R.id.speakerFirstname)).setTypeface(null, Typeface.BOLD);
                ((MeaRegularTextView) ll.findViewById(R.id.speakerLastname)).setTypeface(null, Typeface.BOLD);
                ((MeaRegularTextView) ll.findViewById(R.id.speakerFirstname)).setTextColor(mColors.getFontColor());
                ((MeaRegularTextView) ll.findViewById(R.id.speakerLastname)).setTextColor(mColors.getFontColor());
                ll.findViewById(R.id.speakerContainer).setVisibility(VISIBLE);

                break;
            default: // multiple speakers: show a row of speaker images
                // On phones the title gets one line when the counter is visible or invisible, and
                // two when the counter is GONE; on tablets the line count stays at the value set
                // at the top of the method.
                if ( (!Utils.isTablet(mActivity) && ( mTileCounter.getVisibility() == VISIBLE || mTileCounter.getVisibility() == INVISIBLE) )) {
                    blocktext.setMaxLines(1);
                } else if (!Utils.isTablet(mActivity) && mTileCounter.getVisibility() == GONE) {
                    blocktext.setMaxLines(2);
                }

                ll.findViewById(R.id.multipleSpeakerContainer).setVisibility(VISIBLE);
                ll.findViewById(R.id.speakerContainer).setVisibility(GONE);

                // How many images fit is computed from half the screen width, minus the tile and
                // speaker-area margins on both sides, divided by the size of one icon plus its
                // margin and rounded down. For example, a width of 1080 with margins of 24 and 12
                // and an icon of 96 plus 12 gives (540 − 48 − 24) / 108 = 4.
                int i = 0;

                // subtract the margin of the tile from both sides of the screen from the half of total screen width, now subtract the outerArea number from that. rounding down.
                final int maxNumberOfResults = (int) (( AppSettings.screenWidth / 2 - getResources().getDimension(R.dimen.scheduleTileContentLayoutHorizontalMargin)*(float)2 - getResources().getDimension(R.dimen.scheduleTileSpeakerAreaHorizontalMargin)*(float)2 )
                        /
                        ( getResources().getDimension(R.dimen.scheduleTileSpeakerIconSize) + (float)getResources().getDimension(R.dimen.scheduleTileSpeakerImgMargin) ));

                // Inflated once, ahead of time, and only added when the speakers overflow the row.
                FrameLayout speakerCounterView = (FrameLayout) mLayoutInflater.inflate(R.layout.dashboard_schedule_speaker_counter, this,false);

                for(Person current: speakers) {
                    RelativeLayout speakerContainer = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_schedule_speaker_civ, this,false);

                    RoundedImageViewGlide currentSpeakerImage = (RoundedImageViewGlide) speakerContainer.findViewById(R.id.eventSpeakerDashIcon);

                    // The first image loses its left margin so the row starts flush with the
                    // container.
                    if (i == 0) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) currentSpeakerImage.getLayoutParams();
                        lp.leftMargin = 0;
                        currentSpeakerImage.setLayoutParams(lp);
                    }

                    // Reached at the (max+1)-th speaker. The last image already added (index i−1,
                    // assuming the container started empty) is swapped for a badge that counts
                    // every speaker not shown as an image.
                    if(i == maxNumberOfResults) {
                        // replace the last image with the counter of remaining speakers
                        ((LinearLayout) ll.findViewById(R.id.multipleSpeakerContainer)).removeViewAt(i-1);

                        MeaRegularTextView luxusCounter = (MeaRegularTextView) speakerCounterView.findViewById(R.id.dashScheduleSpeakerCounter);
                        luxusCounter.setTypeface(null, Typeface.BOLD);
                        // With 4 slots and 7 speakers, i is 4 here: three images stay and the
                        // badge reads +4, which accounts for all seven.
                        String speakerCounterStr = "+"+String.valueOf( counter - (i-1) );
                        luxusCounter.setText( speakerCounterStr );
                        luxusCounter.getBackground().setColorFilter(mProgressLightColor, PorterDuff.Mode.SRC_ATOP);
                        // The badge shares the light color at 20% opacity with the progress bar
                        // track and uses the dark variant for its text.
                        luxusCounter.getBackground().setAlpha(51); // 20% => 51 alpha
                        luxusCounter.setTextColor( mProgressDarkColor );
                        ((ViewGroup) ll.findViewById(R.id.multipleSpeakerContainer)).addView( speakerCounterView );
                        speakerCounterView.requestLayout();
                        break;
                    }

                    Bitmap singleSpeakerAvatar = mTileProvider.getLetterTile(current.getFirstname(), current.getLastname());

                    Glide.with(mContext)
                            .load(current.getThumbnailPath())
                            .placeholder(new BitmapDrawable(mContext.getResources(), singleSpeakerAvatar))
                            .dontAnimate()
                            .into(currentSpeakerImage);

                    ((ViewGroup) ll.findViewById(R.id.multipleSpeakerContainer)).addView(speakerContainer);
                    i++;
                }
                break;
        }
        } // end else for multiple speakers

    } // end addSpeakers

    /**
     * Moves every position field one step in the direction given by mAniIn's repeat mode, wraps
     * each one at its range, then rewrites the counter text. Before initAnimation it only resets
     * the count to 1.
     */
    private void updateCounter() {

        if(mAniIn != null) {

            // Forward mode: the count wraps from mFullCount to 1, mChildPos wraps after 2 (or
            // after 1 with two blocks), the child slots wrap modulo 3, and the list indexes wrap
            // modulo the block count.
            if(mAniIn.getRepeatMode() == 0) {
                mCurrentCount += 1;
                mChildPos += 1;

                if (mCurrentCount > mFullCount) {
                    mCurrentCount = 1;
                }
                // With two blocks mChildPos alternates between 0 and 1; with three or more it
                // cycles 0, 1, 2 to match the three children.
                if (mChildPos > 2 || mChildPos >= mFullCount) {
                    mChildPos = 0;
                }

                // Both slots move with mChildPos, so the next slot stays mChildPos + 1 and the
                // previous slot stays mChildPos − 1, modulo 3.
                mNextChildToDelete += 1;
                mPrevChildToDelete += 1;
                if (mNextChildToDelete == 3) {
                    mNextChildToDelete = 0;
                }
                if (mPrevChildToDelete == 3) {
                    mPrevChildToDelete = 0;
                }

                // For 5 blocks starting with previous 4 and next 1, a forward step gives previous
                // 0 and next 2, the neighbors of block 1.
                mListPrevPos += 1;
                mListNextPos += 1;
                if (mListNextPos == mFullCount) {
                    mListNextPos = 0;
                }
                if (mListPrevPos == mFullCount) {
                    mListPrevPos = 0;
                }
            }

            // Reverse mode: the same fields move back one step, wrapping from 1 to mFullCount and
            // from 0 to the top of each range.
            if(mAniIn.getRepeatMode() == Animation.REVERSE) {
                mCurrentCount -= 1;
                mChildPos -= 1;

                if (mCurrentCount == 0) {
                    mCurrentCount = mFullCount;
                }
                if (mChildPos == -1 ) {
                    // Wraps to the last child slot: 1 with two blocks, 2 with three or more.
                    mChildPos = (2 >= mFullCount) ? mFullCount - 1 : 2;
                }

                mNextChildToDelete -= 1;
                mPrevChildToDelete -= 1;
                if (mNextChildToDelete == -1) {
                    mNextChildToDelete = 2;
                }
                if (mPrevChildToDelete == -1) {
                    mPrevChildToDelete = 2;
                }

                mListPrevPos -= 1;
                mListNextPos -= 1;
                if (mListNextPos == -1) {
                    mListNextPos = mBlockList.size() - 1;
                }
                if (mListPrevPos == -1) {
                    mListPrevPos = mBlockList.size() - 1;
                }
            }
        } else {
            mCurrentCount = 1;
        }

        // Produces text such as "3 … 5", with the string returned by L.get for the lbl_of key
        // between the numbers.
        mTileCounter.setText(mCurrentCount + " " + L.get( "features//dashboard//label//lbl_of" ) + " " + mFullCount);

        mTileCounter.requestLayout();
    }

    /**
     * Takes effect the next time mRun reposts; called before generateScheduleTile, it also sets
     * the first delay.
     */
    public void setAnimationDuration(int duration) {
        mAniDuration = duration;
    }

    /**
     * Overrides View.getHandler so that callers get the auto-switch handler; it is null until a
     * tile with more than one block has been generated.
     */
    @Override
    public MeaHandler getHandler() {
        return mHandler;
    }

    /**
     * Returned with getHandler so that a caller can remove or repost the auto-switch runnable on
     * that handler.
     */
    public Runnable getRunnable() {
        return mRun;
    }

    /**
     * Formats a full date to a short month name: German names when the date format preference is
     * DMY, English names otherwise.
     */
    private String getShortMonthByNumber(Date monthNumber){
        if (mGlobalPreferences.getDateFormat().equals("DMY")){
            return Format.createSimpleDateFormat("MMM", Locale.GERMAN).format(monthNumber);
        }else {
            return Format.createSimpleDateFormat("MMM", Locale.ENGLISH).format(monthNumber);
        }
    }


}
