/*
 * Builds the dashboard's tile views from DashboardItems records whose data field holds a JSON
 * string: a header with a countdown, notification cards, person and exhibitor sliders, custom link
 * tiles, and schedule, sponsor, gallery, voting, HTML and QR code tiles. Most builders load the
 * JSON into the shared DashboardData singleton and read colours, titles and links from it straight
 * away, so that state always reflects the item parsed last. Views are inflated against the
 * dashboard layout without being attached and are returned to the caller. Timed tiles register a
 * MeaHandler and its Runnable in two index-aligned lists, which the pause, resume and kill methods
 * walk.
 */
package net.caldetra.mea.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.joshdholtz.sentry.Sentry;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.database.customQueries.BaseQueries;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.database.customQueries.DashboardQueries;
import net.caldetra.mea.database.customQueries.ExhibitorQueries;
import net.caldetra.mea.database.customQueries.GalleryQueries;
import net.caldetra.mea.database.customQueries.SponsorQueries;
import net.caldetra.mea.interfaces.LinkNotifier;
import net.caldetra.mea.model.entity.survey.Question;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.QuestionDao;
import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.model.greenDao.Survey;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.adapter.DashboardSliderRecyclerViewAdapter;
import net.caldetra.mea.view.adapter.NotificationDashboardAdapter;
import net.caldetra.mea.view.adapter.dashboard.DashExhibitorAdapter;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.dashboardTiles.GalleryTile;
import net.caldetra.mea.view.customViews.dashboardTiles.HtmlTile;
import net.caldetra.mea.view.customViews.dashboardTiles.QRCodeTile;
import net.caldetra.mea.view.customViews.dashboardTiles.ScheduleTile;
import net.caldetra.mea.view.customViews.dashboardTiles.VotingTile;
import net.caldetra.mea.view.fragments.ExhibitorsFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.PersonsFragment;
import net.caldetra.mea.view.fragments.SponsorsFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one dashboard layout and activity, and it keeps the timers of every tile it
 * built until killAllRunnables clears them.
 */
public class TileCreator {

    private static final String TAG = "TileCreator";
    /**
     * Shared instance that each builder overwrites through setData before reading any getter, so a
     * value is only valid until the next tile is built.
     */
    private DashboardData mDashboardData = DashboardData.getInstance();
    private ViewController mViewController = ViewController.getInstance();
    private DashboardQueries mDashboardQueries = DashboardQueries.getInstance();
    /**
     * Parallel to mHandler: every registration adds one runnable here and its handler there, in
     * the same order, so index i of both lists belongs to the same tile.
     */
    private List<Runnable> mRunnables = new ArrayList<>();
    /**
     * Handlers that drive the countdown, sponsor rotation and schedule tiles; pauseAllRunnables
     * and resumeAllRunnables reach them only through this list.
     */
    private List<MeaHandler> mHandler = new ArrayList<>();
    protected GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    protected MeaColor mColors = MeaColor.getInstance();
    protected BaseQueries mBaseQueries = new BaseQueries();

    //This is in order to calculate the height for the dashboard tiles
    private int mTileHeight = (int) ((AppSettings.screenWidth / 2) / 1.231);
    /**
     * Height for the wide header tile. For a 1080 px wide screen this is 1080 / 2.667 = 404 px,
     * against (1080 / 2) / 1.231 = 438 px for mTileHeight, which the regular tiles use.
     */
    private int mTileBigHeight = (int) (AppSettings.screenWidth / 2.667);

    float downX = 0.0F;
    float upX = 0.0F;
    int votingCounterMultiselect = 0;
    int votingCounterCurrent = 0;
    boolean stopAnimation = false;

    /**
     * Reassigned by every createSliderTile call, so it only references the listener of the slider
     * built last; earlier sliders keep their own listener.
     */
    RecyclerView.OnScrollListener mScrollListener;
    private LayoutInflater mLayoutInflater;
    private LinearLayout mDashboardLayout;
    private MainActivity mActivity;
    private ChatDao mChatDAO;

    /**
     * Gets the {@link LayoutInflater} for the {@link LinearLayout} of the Dashboard
     * Also sets the  {@link MainActivity} for views that are initiated from this TileCreator
     */
    public TileCreator(LayoutInflater layoutInflater, LinearLayout layout, MainActivity activity) {
        mLayoutInflater = layoutInflater;
        mDashboardLayout = layout;
        mActivity = activity;
        // Looked up once from the shared DAO session, so DatabaseController must already hold a
        // session when a TileCreator is constructed.
        mChatDAO = DatabaseController.getDaoSession().getChatDao();
    }


    /**
     * Builds the wide header tile with background colour, optional image, bold event title,
     * optional countdown and optional click navigation. JSON or date parse errors are only
     * printed, and the partly styled frame is still returned.
     */
    public View createHeaderTile(DashboardItems currentItem) {

        // Passing the dashboard layout as parent with attachToRoot false gives the root
        // LinearLayout params without adding it, which is why getLayoutParams() is non-null on the
        // next line.
        RelativeLayout welcomeFrame = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_welcome_tile, mDashboardLayout, false);
        welcomeFrame.getLayoutParams().height = mTileBigHeight;
        RelativeLayout countdownView = (RelativeLayout) welcomeFrame.findViewById(R.id.countdownView);

        try {
            JSONObject data = new JSONObject(currentItem.getData());
            // Must come before the getters below, since they read from whatever data was set last.
            mDashboardData.setData(data);
            int bgColor = mDashboardData.getBackgroundColor();
            int textColor = mDashboardData.getTextColor();
            String bgImg = mDashboardData.getBackgroundImage();
            String countdownVisible = mDashboardData.getCountdownVisibility();
            String eventTitle = mDashboardData.getTitle();
            String countdownTitle = mDashboardData.getCountdownTitle();
            mDashboardData.getCountdownTarget();
            Long countdownTargetUnix = mDashboardData.getCountdownTargetUnix();

            welcomeFrame.setBackgroundColor(bgColor);

            ImageView headerImage = (ImageView) welcomeFrame.findViewById(R.id.welcomeImage);
            // A JSON null arrives as the text "null", so it is rejected along with the empty
            // string; Glide refuses to start a load for a destroyed activity, so that case also
            // hides the image.
            if (!bgImg.equals("null") && !bgImg.isEmpty() && !mActivity.isDestroyed()) {

                // bgImg is a relative path appended to a fixed media host.
                Glide.with(mActivity).load("https://media-host.example" + bgImg).into(headerImage);
                headerImage.setVisibility(View.VISIBLE);
            } else {
                headerImage.setVisibility(View.GONE);
            }

            MeaRegularTextView welcomeText = (MeaRegularTextView) welcomeFrame.findViewById(R.id.welcomeText);
            welcomeText.setText(eventTitle);
            welcomeText.setTextColor(textColor);
            welcomeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


            // Only the exact value "yes" shows the countdown; any other value, including an empty
            // one, hides it.
            if (countdownVisible.equals("yes")) {
                setCounter(countdownTitle, textColor, countdownTargetUnix, welcomeFrame, countdownView);
            } else {
                countdownView.setVisibility(View.GONE);
            }


            final String url = mDashboardData.getUrl();
            // Both flags are true only for the exact text "yes" and are captured for the click
            // handler below.
            final boolean extern = mDashboardData.getExtern().equals("yes");
            final boolean session = mDashboardData.getSession().equals("yes");
            // Without a URL the header gets no click listener and stays inert.
            if (url != null && !url.isEmpty()) {
                welcomeFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The notifier is installed on each click, just before navigation, so that
                        // a link reported invalid is logged to Sentry as a warning tagged as
                        // coming from the dashboard header.
                        mViewController.setLinkNotifier(new LinkNotifier() {
                            @Override
                            public void invalidLink(String url, Exception ... e) {
                                StringBuilder msgBuilder = new StringBuilder();

                                // Varargs can still be null when a caller passes an explicit null
                                // array, so that case is checked before looping.
                                if(e != null){
                                    for (Exception current: e) {
                                        msgBuilder.append(current + "\n");
                                        // Each stack frame is appended on its own line after the
                                        // exception text, giving the report the full trace.
                                        for (int i = 0; i < current.getStackTrace().length; i++) {
                                            msgBuilder.append(current.getStackTrace()[i] + "\n");
                                        }
                                    }
                                }
                                Sentry.captureEvent(new Sentry.SentryEventBuilder()
                                        .setMessage("Invalid link: " + "Dashboard header" + url + msgBuilder)
                                        .setLevel(Sentry.SentryEventLevel.WARNING));
                            }
                        });

                        // URLs with the app's own scheme are routed through deep-link navigation;
                        // every other URL opens a fragment with the extern and session flags.
                        if (!url.contains(mActivity.getResources().getString(R.string.custom_schema))) {
                            mViewController.changeFragment(url, extern, session, true);
                        } else {
                            String[] split = url.split("://");
                            mViewController.deepLinkNavigation(split[1]);
                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return welcomeFrame;
    }

    /**
     * Builds the notification tile: a swipeable card stack when the adapter has notifications,
     * otherwise only the header row with the unread label and the show-all link.
     */
    public View createNotificationTile(DashboardItems currentItem) {
        final RelativeLayout notificationFrame = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_notification_tile, mDashboardLayout, false);
        // The cast holds because the frame was inflated with the LinearLayout dashboard as parent;
        // the same params object is changed below and applied again.
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) notificationFrame.getLayoutParams();

        final SwipeFlingAdapterView flingContainer = (SwipeFlingAdapterView) notificationFrame.findViewById(R.id.notificationCardFrame);
        MeaRegularTextView unreadMessages = (MeaRegularTextView) notificationFrame.findViewById(R.id.notificationUnreadMessagesLabel);
        MeaRegularTextView showAll = (MeaRegularTextView) notificationFrame.findViewById(R.id.notificationShowAllLabel);

        try {
            JSONObject data = new JSONObject(currentItem.getData());
            mDashboardData.setData(data);
            int bgColor = mDashboardData.getBackgroundColor();
            int textColor = mDashboardData.getTextColor();
            //set colors
            unreadMessages.setTextColor(textColor);
            notificationFrame.setBackgroundColor(bgColor);
            //set texts
            showAll.setText(L.get("features//dashboard//label//lbl_more"));
            showAll.disableColorChange();
            showAll.setTextColor(textColor);
            //set actions to show all notifications
            showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The active menu entry is reset before switching, and the notification-center
                    // entry is marked active after the new fragment is placed.
                    MainMenuFragment.getInstance().resetActiveEntry();

                    MeaFragment fragment = mViewController.fragmentFactory("feature", "notification-center", "notification-center", null, true);
                    mViewController.changeFragment(fragment, true, false);
                    MainMenuFragment.getInstance().setActiveStateForEntry("notification-center");
                }

            });


            // The adapter's count decides the layout: a fixed card height when there are
            // notifications, a wrap-content header otherwise.
            final NotificationDashboardAdapter adapter = new NotificationDashboardAdapter(mActivity, notificationFrame);
            if (adapter.getCount() != 0) {
                // Tablets get 225 dp and phones 165 dp so the card stack fits; convertDpToPixel
                // scales these to the screen density.
                if (Utils.isTablet(mActivity)) {
                    lp.height = (int) Utils.convertDpToPixel(225);
                } else {
                    lp.height = (int) Utils.convertDpToPixel(165);
                }

                flingContainer.setAdapter(adapter);
                flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
                    @Override
                    public void removeFirstObjectInAdapter() {
                        // Called by the container when the top card has left; the adapter updates
                        // its data through switchCards.
                        adapter.switchCards();
                    }

                    @Override
                    public void onLeftCardExit(Object dataObject) {

                    }

                    @Override
                    public void onRightCardExit(Object dataObject) {

                    }

                    @Override
                    public void onAdapterAboutToEmpty(int itemsInAdapter) {
                        // Collapses the tile once, when the last card is gone; the WRAP_CONTENT
                        // check stops it from setting the params again on later callbacks.
                        if (itemsInAdapter == 0 && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                            flingContainer.setVisibility(View.GONE);
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            notificationFrame.setLayoutParams(lp);

                        }
                    }

                    @Override
                    public void onScroll(float v) {

                    }
                });


                flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClicked(int itemPosition, Object dataObject) {
                        //Simulate button tap
                        flingContainer.getChildAt(flingContainer.getChildCount() - 1).callOnClick();
                        //Simulate swipe left
                        flingContainer.getTopCardListener().selectLeft();
                    }
                });
            } else {
                // No notifications: the card container is hidden and the frame shrinks to its
                // header content.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                flingContainer.setVisibility(View.GONE);

            }

            // Applied in both branches so the height chosen above takes effect.
            notificationFrame.setLayoutParams(lp);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return notificationFrame;
    }

    /**
     * Fills the countdown labels and, when the target is still ahead, starts a one-second loop
     * that updates days, hours, minutes and seconds until the target passes, then fades the
     * countdown out.
     */
    private void setCounter(String countdownTitle_, int textColorTitle, Long countdownTarget, RelativeLayout welcomeFrame, final RelativeLayout countdownView) throws ParseException {


        MeaLightTextView countdownTitle = (MeaLightTextView) welcomeFrame.findViewById(R.id.textViewCountdownTitle);
        countdownTitle.setText(countdownTitle_);


        final MeaLightTextView dayTextViewValue = (MeaLightTextView) welcomeFrame.findViewById(R.id.textViewDaysValue);
        final MeaLightTextView hourTextViewValue = (MeaLightTextView) welcomeFrame.findViewById(R.id.textViewHoursValue);
        final MeaLightTextView minuteTextViewValue = (MeaLightTextView) welcomeFrame.findViewById(R.id.textViewMinutesValues);
        final MeaLightTextView secondTextViewValue = (MeaLightTextView) welcomeFrame.findViewById(R.id.textViewSecondsValues);

        final MeaRegularTextView textViewDaysDesk = (MeaRegularTextView) welcomeFrame.findViewById(R.id.textViewDaysDesk);
        final MeaRegularTextView textViewHoursDesk = (MeaRegularTextView) welcomeFrame.findViewById(R.id.textViewHoursDesk);
        final MeaRegularTextView textViewMinutesDesk = (MeaRegularTextView) welcomeFrame.findViewById(R.id.textViewMinutesDesk);
        final MeaRegularTextView textViewSecondsDesk = (MeaRegularTextView) welcomeFrame.findViewById(R.id.textViewSecondsDesk);


        textViewDaysDesk.setText(L.get("features//dashboard//label//lbl_header_days"));
        textViewHoursDesk.setText(L.get("features//dashboard//label//lbl_header_hour"));
        textViewMinutesDesk.setText(L.get("features//dashboard//label//lbl_header_min"));
        textViewSecondsDesk.setText(L.get("features//dashboard//label//lbl_header_sec"));

        // countdownTarget is read as milliseconds since the epoch, as Date(long) expects.
        final Date unixDate = new Date(countdownTarget);
        final Calendar futureDate = Format.createCalendarInstance();
        futureDate.setTime(unixDate);

        Calendar cal = Format.createCalendarInstance();
        Calendar currentDate = cal;


        // A target already in the past hides the countdown at once, and no handler is registered.
        if (currentDate.after(futureDate)) {
            countdownView.setVisibility(View.GONE);
        } else {
            final MeaHandler handler = new MeaHandler();

            final Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        Calendar currentDate = Format.createCalendarInstance();

                        // Recomputed on every tick, so a late or delayed tick still shows the
                        // correct remaining time.
                        if (!currentDate.after(futureDate)) {
                            // Splits the difference into whole units. Example: 90,061,000 ms gives
                            // 1 day (86,400,000), leaving 3,661,000 ms, which gives 1 hour, 1
                            // minute and 1 second.
                            long diff = futureDate.getTimeInMillis() - currentDate.getTimeInMillis();
                            long days = diff / (24 * 60 * 60 * 1000);
                            diff -= days * (24 * 60 * 60 * 1000);
                            long hours = diff / (60 * 60 * 1000);
                            diff -= hours * (60 * 60 * 1000);
                            long minutes = diff / (60 * 1000);
                            diff -= minutes * (60 * 1000);
                            long seconds = diff / 1000;

                            // The singular day label is shown while exactly one day remains; when
                            // days drop to 0 it switches back to the plural label. Comparing with
                            // the current text avoids resetting it on every tick.
                            if (days == 1
                                    && !textViewDaysDesk.getText().equals(L.get("features//dashboard//label//lbl_header_day"))) {
                                textViewDaysDesk.setText(L.get("features//dashboard//label//lbl_header_day"));
                            } else if (days == 0
                                    && textViewDaysDesk.getText().equals(L.get("features//dashboard//label//lbl_header_day"))) {
                                textViewDaysDesk.setText(L.get("features//dashboard//label//lbl_header_days"));
                            }
                            // Pads each value to two digits, so 5 shows as "05"; values of 100
                            // days or more show all their digits.
                            dayTextViewValue.setText(String.format("%02d", days));
                            hourTextViewValue.setText(String.format("%02d", hours));
                            minuteTextViewValue.setText(String.format("%02d", minutes));
                            secondTextViewValue.setText(String.format("%02d", seconds));


                            // Reposting the same runnable keeps the loop going at roughly
                            // one-second intervals.
                            handler.postDelayed(this, 1000);
                        } else {
                            //fade out
                            Animation fadeOut = new AlphaAnimation(countdownView.getAlpha(), 0);
                            // The fade starts from the view's current alpha and runs 750 ms; only
                            // when it ends is the view set to GONE.
                            fadeOut.setDuration(750);
                            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationEnd(Animation animation) {
                                    countdownView.setVisibility(View.GONE);
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }

                                public void onAnimationStart(Animation animation) {
                                }
                            });

                            countdownView.startAnimation(fadeOut);

                            // No repost happens in this branch, so the loop stops here.
                            handler.removeCallbacks(this);
                        }
                    } catch (Exception e) {
                        // An exception also skips the repost, so the countdown stops updating
                        // after any failure.
                        e.printStackTrace();
                    }


                }
            };
            // Runnable and handler are added in the same order as the other timed tiles, keeping
            // the two lists index-aligned for killAllRunnables.
            mRunnables.add(runnable);

            // A delay of 0 runs the first tick as soon as the handler's queue reaches it, so the
            // labels are filled without waiting a second.
            handler.postDelayed(runnable, 0);
            mHandler.add(handler);
        }
    }

    /**
     * Builds a horizontal slider for the item type "person" or "exhibitor", shows a placeholder
     * when there is nothing to list, then sets the title, a horizontal layout manager and a scroll
     * listener that tints the edge glow.
     */
    public View createSliderTile(DashboardItems item) {

        RelativeLayout sliderTileFrame = null;
        RecyclerView sliderListView = null;

        try {
            JSONObject data = new JSONObject(item.getData());
            mDashboardData.setData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the types "person" and "exhibitor" are handled here.
        switch (item.getType()) {
            case "person":
                sliderTileFrame = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_slider_tile, mDashboardLayout, false);
                sliderListView = (RecyclerView) sliderTileFrame.findViewById(R.id.sliderContainer);

                // this adapter will deal with Person elements
                final DashboardSliderRecyclerViewAdapter adapter = new DashboardSliderRecyclerViewAdapter(mActivity, mDashboardData.getGroupId(), mDashboardData.getFavOnly(), mDashboardData.getSort(), mDashboardData.getDisplay(), mDashboardData.getLimit());
                // The adapter gets its group, favourite filter, sort, display mode and limit from
                // the data just set.
                sliderListView.setAdapter(adapter);

                // show a placeholder if there are no persons to display
                if (adapter.isDummyList()) {

                    // The placeholder text depends on the mode: favourites only, the sort
                    // "checkin", or the general no-person case.
                    MeaLightTextView noPerson = (MeaLightTextView) sliderTileFrame.findViewById(R.id.dashPersonNoContentText);
                    if (mDashboardData.getFavOnly()) {
                        noPerson.setText(L.get("features//dashboard//label//lbl_placeholder_person"));
                    } else {
                        if (mDashboardData.getSort().equals("checkin")) {
                            noPerson.setText(L.get("features//dashboard//label//lbl_placeholder_person_checkin"));
                        } else {
                            noPerson.setText(L.get("features//dashboard//label//lbl_placeholder_no_person"));
                        }

                    }
                    noPerson.setTextColor(mColors.getDashboardSliderTextColor());
                    noPerson.setTypeface(null, Typeface.ITALIC);

                    MeaRegularTextView noPersonButton = (MeaRegularTextView) sliderTileFrame.findViewById(R.id.dashPersonNoContentButton);
                    // Only the favourites-only placeholder has a button; it opens the full persons
                    // list marked with fromDashboard.
                    if (mDashboardData.getFavOnly()) {
                        noPersonButton.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                        noPersonButton.setText(L.get("features//dashboard//button//btn_placeholder_person"));
                        noPersonButton.setTypeface(Typeface.DEFAULT_BOLD);
                        noPersonButton.setTextColor(mActivity.getResources().getColor(android.R.color.white));
                        noPersonButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainMenuFragment.getInstance().resetActiveEntry();
                                Bundle args = new Bundle();
                                args.putBoolean("fromDashboard", true);
                                PersonsFragment fragment = new PersonsFragment(-1L, -1L);
                                fragment.setArguments(args);
                                fragment.setName(L.get("features//persons//navigation//nav_item_title"));

                                mViewController.changeFragment(fragment, true, true);
                            }
                        });
                    } else {
                        noPersonButton.setVisibility(View.GONE);
                    }

                    sliderTileFrame.findViewById(R.id.noContentLayout).setVisibility(View.VISIBLE);
                    // Freezing the layout stops the placeholder list from scrolling or laying out
                    // new items.
                    sliderListView.setLayoutFrozen(true);
                }

                break;

            case "exhibitor":
                sliderTileFrame = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_exhibitor_slider, mDashboardLayout, false);
                sliderListView = (RecyclerView) sliderTileFrame.findViewById(R.id.sliderContainer);


                // The query applies limit, sort, favourites filter and image requirement, and
                // returns the list together with remainingCount, which goes to the adapter.
                final ExhibitorQueries.DashExhibitorData exData = ExhibitorQueries.getsInstance().getExhibitorForDash(mDashboardData.getLimit(), mDashboardData.getSort(), mDashboardData.getFavOnly(), mDashboardData.getImgRequired());
                final List<Exhibitor> exList = exData.exhibitorList;

                // Three cases: a null list, or an empty one in favourites mode, gives the
                // placeholder; an empty list without favourites hides the tile; otherwise the list
                // is shown. For example, favOnly false with zero exhibitors takes the second
                // branch.
                if (exList == null || (exList.isEmpty() && mDashboardData.getFavOnly())) {
                    // The adapter is set even in the placeholder case, with the same list and
                    // count, before the placeholder text and button are styled.
                    final DashExhibitorAdapter exhibitorAdapter = new DashExhibitorAdapter(mActivity, exList, mDashboardData, exData.remainingCount);
                    sliderListView.setAdapter(exhibitorAdapter);

                    MeaLightTextView noExhibitor = (MeaLightTextView) sliderTileFrame.findViewById(R.id.dashExhibitorNoContentText);
                    noExhibitor.setText(L.get("features//dashboard//label//lbl_placeholder_exhibitor"));
                    noExhibitor.setTextColor(mColors.getDashboardSliderTextColor());
                    noExhibitor.setTypeface(null, Typeface.ITALIC);

                    MeaRegularTextView noExhibitorButton = (MeaRegularTextView) sliderTileFrame.findViewById(R.id.dashExhibitorNoContentButton);
                    noExhibitorButton.getBackground().setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP);
                    noExhibitorButton.setText(L.get("features//dashboard//button//btn_placeholder_exhibitor"));
                    noExhibitorButton.setTypeface(Typeface.DEFAULT_BOLD);
                    noExhibitorButton.setTextColor(mActivity.getResources().getColor(android.R.color.white));
                    noExhibitorButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainMenuFragment.getInstance().resetActiveEntry();
                            // The button opens the full exhibitors list after the active menu
                            // entry is reset.
                            mViewController.changeFragment(new ExhibitorsFragment(0L, true, -1), true, true);

                        }
                    });

                    sliderTileFrame.findViewById(R.id.noContentLayout).setVisibility(View.VISIBLE);
                    sliderListView.setLayoutFrozen(true);
                } else if (exList.isEmpty()) {
                    //no exhibitors and not limited to favourites: hide the tile
                    sliderTileFrame.setVisibility(View.GONE);
                } else {
                    sliderListView.setVisibility(View.VISIBLE);

                    // The divider takes the theme separator colour, and the placeholder views are
                    // hidden because the list has content.
                    sliderTileFrame.findViewById(R.id.exhibitorDivider).setBackgroundColor(mColors.getSeparatorColor());
                    sliderTileFrame.findViewById(R.id.dashExhibitorNoContentText).setVisibility(View.GONE);
                    sliderTileFrame.findViewById(R.id.dashExhibitorNoContentButton).setVisibility(View.GONE);


                    final DashExhibitorAdapter exhibitorAdapter = new DashExhibitorAdapter(mActivity, exList, mDashboardData, exData.remainingCount);
                    sliderListView.setAdapter(exhibitorAdapter);
                }

                break;
        }


        ((MeaRegularTextView) sliderTileFrame.findViewById(R.id.tileName)).setText(mDashboardData.getTitle());
        ((MeaRegularTextView) sliderTileFrame.findViewById(R.id.tileName)).setTextColor(mColors.getDashboardSliderTextColor());


        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so items scroll sideways.
        llm.setOrientation(0);
        sliderListView.setLayoutManager(llm);

        // change color of over glow effect once user tries to scroll maximally
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // Works on RecyclerView's private glow fields through reflection; any failure
                    // is swallowed below, leaving the default glow colour.
                    Class<?> clazz = RecyclerView.class;
                    for (final String name : new String[] { "ensureLeftGlow", "ensureRightGlow" }) {
                        // The private ensureLeftGlow and ensureRightGlow methods are invoked first
                        // so that the glow objects exist before their fields are read.
                        Method method = clazz.getDeclaredMethod( name );
                        method.setAccessible( true );
                        method.invoke( recyclerView );
                    }
                    for (final String name : new String[] { "mLeftGlow", "mRightGlow" }) {
                        Field field = clazz.getDeclaredField( name );
                        field.setAccessible( true );
                        Object edge = field.get( recyclerView ); // android.support.v4.widget.EdgeEffectCompat
                        // Each glow field holds a wrapper whose mEdgeEffect field is the platform
                        // EdgeEffect being recoloured.
                        Field fEdgeEffect = edge.getClass().getDeclaredField( "mEdgeEffect" );
                        fEdgeEffect.setAccessible( true );
                        EdgeEffect edgeEffect = (EdgeEffect)fEdgeEffect.get( edge );
                        // From API 21 EdgeEffect has a public setColor; older versions need the
                        // private drawable or paint fields instead.
                        if( Build.VERSION.SDK_INT >= 21 ) {
                            edgeEffect.setColor( mActivity.getResources().getColor(android.R.color.darker_gray));
                        } else {
                            Class<?> edgeEffectClass = edgeEffect.getClass();
                            // Set the glow
                            try {
                                // The first fallback tints the mGlow drawable; if that field is
                                // absent, getDeclaredField throws and the mPaint attempt below
                                // runs.
                                Field fieldGlow = edgeEffectClass.getDeclaredField( "mGlow" );
                                if( fieldGlow != null ) {
                                    fieldGlow.setAccessible( true );
                                    Drawable edgeDrawObj = (Drawable) fieldGlow.get( edgeEffect );
                                    edgeDrawObj.setColorFilter(mActivity.getResources().getColor(android.R.color.darker_gray),
                                            PorterDuff.Mode.SRC_ATOP);
                                }
                            } catch( Exception e ) {
                                // Try to set the paint
                                try {
                                    // The second fallback sets a colour filter on the mPaint
                                    // field; if this fails too the glow keeps its default colour.
                                    Field fieldPaint = edgeEffectClass.getDeclaredField( "mPaint" );
                                    if( fieldPaint != null ) {
                                        fieldPaint.setAccessible( true );
                                        Paint edgeDrawObj = (Paint) fieldPaint.get( edgeEffect );
                                        edgeDrawObj.setColorFilter( new PorterDuffColorFilter(
                                                mActivity.getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_ATOP));
                                    }
                                } catch( Exception ex2 ) {
                                    // No-op
                                }
                            }
                        }
                    }

                } catch( final Exception e ) {
                }
            }
        };
        // This runs on every scroll event, so the reflection is repeated each time the list moves.
        sliderListView.addOnScrollListener(mScrollListener);

        return sliderTileFrame;
    }

    /**
     * Builds a link tile with an optional title badge, background image, icon and text. A tap
     * navigates like the header tile, but without an invalid-link notifier.
     */
    public View createCustomTile(DashboardItems currentItem) {
        RelativeLayout customTile = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_custom_tile, mDashboardLayout, false);
        // The regular tile height is written into the inflated root params, which exist because
        // the parent was passed to inflate.
        customTile.getLayoutParams().height = mTileHeight;

        try {
            JSONObject data = new JSONObject(currentItem.getData());
            mDashboardData.setData(data);

            String title = mDashboardData.getTitle();
            int titleColor = mDashboardData.getTitleColor();
            int titleBgColor = mDashboardData.getTitleBackgroundColor();
            String imageURL = mDashboardData.getBackgroundImage();
            String icon = mDashboardData.getIcon();
            String text = mDashboardData.getText();

            final String url = mDashboardData.getUrl();
            final boolean extern = mDashboardData.getExtern().equals("yes");
            final boolean session = mDashboardData.getSession().equals("yes");


            //set background color
            customTile.setBackgroundColor(mDashboardData.getBackgroundColor());

            //title text
            MeaRegularTextView titleTextView = (MeaRegularTextView) customTile.findViewById(R.id.customTitle);
            // An empty title, or the text "null" from a JSON null, hides the title badge;
            // otherwise its background is tinted with the title background colour.
            if (title.isEmpty() || title.equals("null")) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setText(title);
                titleTextView.setTextColor(titleColor);
                titleTextView.getBackground().setColorFilter(titleBgColor, PorterDuff.Mode.SRC_ATOP);
                titleTextView.setVisibility(View.VISIBLE);
            }
            //backgroundImage
            ImageView bgImage = (ImageView) customTile.findViewById(R.id.customBackgroundImage);
            // The image path is appended to the media host, and a placeholder drawable shows until
            // Glide finishes loading.
            if (!imageURL.equals("null") && !imageURL.isEmpty()) {
                Glide.with(mActivity).load("https://media-host.example" + imageURL).placeholder(R.drawable.custom_placeholder).into(bgImage);
                bgImage.setVisibility(View.VISIBLE);
            } else {
                bgImage.setVisibility(View.GONE);
            }

            //tile content
            int textColor = mDashboardData.getTextColor();
            MeaMenuIconTextView iconTextView = (MeaMenuIconTextView) customTile.findViewById(R.id.customIcon);
            MeaRegularTextView tileContentTextView = (MeaRegularTextView) customTile.findViewById(R.id.customText);

            // An empty icon or a single space counts as no icon.
            if (icon.isEmpty() || icon.equals(" ")) {
                //No icon is present; the text view gets an marginTop of 0
                iconTextView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tileContentTextView.getLayoutParams();
                // With the icon gone, removing the text's top margin keeps it from leaving a gap
                // where the icon was.
                params.topMargin = 0;

            } else {

                iconTextView.setText(icon);
                iconTextView.setTextColor(textColor);
                iconTextView.setVisibility(View.VISIBLE);
            }

            if (text == null || text.isEmpty()) {
                tileContentTextView.setVisibility(View.GONE);
            } else {
                tileContentTextView.setText(text);
                tileContentTextView.setTextColor(textColor);
                tileContentTextView.setVisibility(View.VISIBLE);
            }


            if (url != null && !url.isEmpty()) {
                customTile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu highlight is reset before navigation so no menu entry stays
                        // marked while the linked content is shown.
                        MainMenuFragment.getInstance().resetActiveEntry();

                        //custom url
                        if (!url.contains(mActivity.getResources().getString(R.string.custom_schema))) {
                            mViewController.changeFragment(url, extern, session, true);
                        } else {
                            String[] split = url.split("://");
                            mViewController.deepLinkNavigation(split[1]);
                        }
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return customTile;
    }

    /**
     * Builds the schedule tile: works out which blocks to show from the JSON, chooses colours with
     * fallbacks, and delegates rendering and its timer to ScheduleTile, whose handler is
     * registered for pause and kill.
     */
    public View createScheduleTile(DashboardItems currentItem) {
        // Default used when the JSON cannot be parsed; after a successful parse the value is taken
        // from "duration" below.
        int duration = 6;
        BlockQueries.eScheduleTileType scheduleType = null;
        ArrayList<Block> scheduleBlockList = new ArrayList<>();
        int bgColor = -1, txtColor = -1;

        try {
            JSONObject data = new JSONObject(currentItem.getData());
            // A private DashboardData instance is used here instead of the shared singleton.
            DashboardData dashboardData = new DashboardData();
            dashboardData.setData(data);

            long blockId = data.optLong("block_id", -1);
            long categoryId = data.optLong("category_id", -1);
            // The configured value is in seconds and is turned into milliseconds: the default 6
            // becomes 6000.
            duration = data.optInt("duration", 6) * 1000;
            bgColor = dashboardData.getBackgroundColor();
            txtColor = dashboardData.getTextColor();

            // The checks run in order and each one overwrites the last, so precedence is
            // current_only, then planner_only, then category, then block. Example: block_id 5 with
            // planner_only "yes" selects myPlaner.
            if (blockId != -1) {
                scheduleType = BlockQueries.eScheduleTileType.block;
            }

            if (categoryId != -1) {
                scheduleType = BlockQueries.eScheduleTileType.category;
            }

            if (data.optString("planner_only").equals("yes")) {
                scheduleType = BlockQueries.eScheduleTileType.myPlaner;
            }

            if (data.optString("current_only").equals("yes")) {
                scheduleType = BlockQueries.eScheduleTileType.current;
            }

            // The query is given the chosen type, the display mode (empty if absent), and both
            // ids, which are -1 when missing.
            scheduleBlockList.addAll(BlockQueries.getInstance().getBlocksForDashboard(scheduleType, data.optString("display", ""), blockId, categoryId));

        } catch (Exception e) {
        }

        // -1 marks a colour that was never read, so the corporate link and contrast colours are
        // used instead.
        if (bgColor == -1) {
            bgColor = mColors.getCorporateLinkColor();
        }
        if (txtColor == -1) {
            txtColor = mColors.getCorporateContrastColor();
        }

        // Anonymous classes can only capture effectively final locals; bgColor and txtColor are
        // reassigned above, so these copies are what the subclass below reads.
        int orginBgColor = bgColor;
        float[] hsv = new float[3];
        Color.colorToHSV(bgColor, hsv);
        // Scales the HSV value (brightness) by 0.8 to darken the colour. A colour with value 1.0
        // ends at 0.8, with hue and saturation unchanged.
        hsv[2] *= 0.8f; // value component
        int bgc = Color.HSVToColor(hsv);
        int txtc = txtColor;

        ScheduleTile scheduleTile = new ScheduleTile(mActivity) {
            @Override
            public void inflateLayout(Context context) {
                mLayoutInflater.inflate(R.layout.dashboard_schedule_tile, this);
                setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mTileHeight));

                // With no blocks the placeholder image is tinted with the original colour, its
                // layout background with the darkened one, and the content container is hidden.
                if (scheduleBlockList == null || scheduleBlockList.isEmpty()) {
                    ((ImageView) findViewById(R.id.scheduleTilePlaceholderImg)).setColorFilter(orginBgColor);
                    findViewById(R.id.scheduleTilePlaceholderLayout).getBackground().setColorFilter(bgc, PorterDuff.Mode.SRC_ATOP);
                    ((MeaRegularTextView) findViewById(R.id.scheduletilePlaceholderTxt)).setText(L.get("features//dashboard//label//lbl_no_agenda_available"));
                    ((MeaRegularTextView) findViewById(R.id.scheduletilePlaceholderTxt)).setTextColor(txtc);

                    findViewById(R.id.scheduleTilePlaceholderLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.scheduleTileContentContainer).setVisibility(View.GONE);
                }
            }
        };

        // The duration has to be set before generateScheduleTile, which receives the item and the
        // block list.
        scheduleTile.setAnimationDuration(duration);
        scheduleTile.generateScheduleTile(currentItem, scheduleBlockList);

        // The tile's runnable and handler are added in the same order as the other timed tiles,
        // keeping both lists index-aligned.
        mRunnables.add(scheduleTile.getRunnable());
        mHandler.add(scheduleTile.getHandler());

        return scheduleTile;
    }

    /**
     * Builds a sponsor tile: loads the first sponsor's picture and, when there is more than one
     * sponsor, starts a loop that cross-fades two image views through the list.
     */
    public View createSponsorTile(final DashboardItems currentItem) {
        final RelativeLayout sponsorTile = (RelativeLayout) mLayoutInflater.inflate(R.layout.dashboard_sponsor_tile, mDashboardLayout, false);
        sponsorTile.getLayoutParams().height = mTileHeight;

        try {
            final JSONObject data = new JSONObject(currentItem.getData());

            mDashboardData.setData(data);

            String title = mDashboardData.getTitle();
            int titleColor = mDashboardData.getTitleColor();
            int titleBgColor = mDashboardData.getTitleBackgroundColor();
            mDashboardData.getCategoryId();
            String sort = mDashboardData.getSort();
            // These values are captured for the click handlers and the rotation loop, because
            // mDashboardData may hold another item's data by the time those run.
            final int duration = mDashboardData.getDuration();
            final String useLink = mDashboardData.getUseLink();

            //title
            MeaRegularTextView titleTextView = (MeaRegularTextView) sponsorTile.findViewById(R.id.sponsorTitle);

            if (title.equals("null") || title.isEmpty()) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setText(title);
                titleTextView.setTextColor(titleColor);
                titleTextView.getBackground().setColorFilter(titleBgColor, PorterDuff.Mode.SRC_ATOP);
                titleTextView.setVisibility(View.VISIBLE);
            }

            //get sponsors from categories
            List<Long> categoryIds = new ArrayList<>();
            // Entries that are not numbers read as -1 and are skipped, so a list such as [3, "x",
            // 7] gives category ids 3 and 7.
            final JSONArray catIds = data.optJSONArray("ids");
            if (catIds != null) {
                for (int i = 0; i < catIds.length(); i++) {
                    long id = catIds.optLong(i, -1);
                    if (id != -1) {
                        categoryIds.add(id);
                    }
                }
            }

            // The sort is set on the shared SponsorQueries instance before the query, so any later
            // sponsor query also sees this sort until it is changed again.
            if (sort.equals("random")) {
                SponsorQueries.getInstance().setSort(SponsorQueries.eSponsorSort.random);
            } else {
                SponsorQueries.getInstance().setSort(SponsorQueries.eSponsorSort.position);
            }

            final List<Sponsor> sponsorList = SponsorQueries.getInstance().getSponsorsByCategories(categoryIds);

            // With no sponsors the tile keeps only its title and default background.
            if (sponsorList.size() != 0) {
                final ImageView sponsorImage1 = (ImageView) sponsorTile.findViewById(R.id.sponsorImage1);
                final ImageView sponsorImage2 = (ImageView) sponsorTile.findViewById(R.id.sponsorImage2);

                // fillAfter keeps the image fully opaque after the one-second fade-in ends.
                AlphaAnimation anim_enter = new AlphaAnimation(0, 1);
                anim_enter.setFillAfter(true);
                anim_enter.setDuration(1000);

                // Everything that depends on the first picture, including the rotation loop,
                // starts only when Glide reports it loaded; a failed load adds no click listener
                // or timer.
                Glide.with(mActivity).load(sponsorList.get(0).getPic()).placeholder(R.drawable.sponsoren_placeholder).dontAnimate().into(new GlideDrawableImageViewTarget(sponsorImage1) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        // The white background is set once a picture is ready.
                        sponsorTile.setBackgroundColor(Color.WHITE);

                        sponsorImage1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                //if select sponsor and link attached open link
                                if (useLink.equals("yes") && !sponsorList.get(0).getLink().equals("null") && !sponsorList.get(0).getLink().isEmpty()) {

                                    WebViewFragment WvF = new WebViewFragment(sponsorList.get(0).getLink(), true);
                                    Bundle args = new Bundle();
                                    args.putBoolean("fromDashboard", true);
                                    WvF.setArguments(args);
                                    mViewController.changeFragment(WvF, true, true);

                                    //if select categorie forward to sponsorfragment
                                } else if (useLink.equals("no")) {
                                    MainMenuFragment.getInstance().resetActiveEntry();
                                    //if sponsor categories are selected
                                    if (catIds != null) {
                                        // When the tile names categories, the raw "ids" JSON text
                                        // is passed to the sponsors list; otherwise the list is
                                        // unfiltered.
                                        mViewController.changeFragment(new SponsorsFragment(true, data.optString("ids", "")), true, true);
                                    } else {
                                        mViewController.changeFragment(new SponsorsFragment(true), true, true);
                                    }
                                }
                            }
                        });

                        //if there are more than 1 sponsor create handler
                        if (sponsorList.size() > 1) {
                            final MeaHandler handler = new MeaHandler();

                            // The runnable owns the rotation state: sponsorCounter is the index of
                            // the next sponsor to show, starting at 1 because sponsor 0 is already
                            // in image1.
                            Runnable run = new Runnable() {
                                //count to first element
                                int sponsorCounter = 1;
                                // The first run only preloads image2 and clears this flag;
                                // cross-fading starts from the second run.
                                boolean isFirst = true;

                                // Builds a listener bound to a fixed list position, so a tap opens
                                // the sponsor that position held when the listener was made.
                                private View.OnClickListener generateClickListener(final int position) {
                                    return new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //if sponsor and link attached open link
                                            if (useLink.equals("yes") && !sponsorList.get(position).getLink().equals("null") && !sponsorList.get(position).getLink().isEmpty()) {
                                                WebViewFragment WvF = new WebViewFragment(sponsorList.get(position).getLink(), true);
                                                Bundle args = new Bundle();
                                                args.putBoolean("fromDashboard", true);
                                                WvF.setArguments(args);
                                                mViewController.changeFragment(WvF, true, true);

                                                //if categorie forward to sponsorfragment
                                            } else if (useLink.equals("no")) {
                                                MainMenuFragment.getInstance().resetActiveEntry();
                                                //if sponsor categories are selected
                                                if (catIds != null) {
                                                    mViewController.changeFragment(new SponsorsFragment(true, data.optString("ids", "")), true, true);
                                                } else {
                                                    mViewController.changeFragment(new SponsorsFragment(true), true, true);
                                                }
                                            }
                                        }
                                    };
                                }

                                // Advances the index and wraps to 0 after the last entry. With 3
                                // sponsors it goes 1, 2, 0, 1.
                                private void updateCounter() {
                                    if (sponsorCounter < sponsorList.size() - 1) {
                                        sponsorCounter++;
                                    } else {
                                        sponsorCounter = 0;
                                    }
                                }

                                @Override
                                public void run() {
                                    //if image1 is visible and not first round we switch to image2
                                    if (sponsorImage1.getAlpha() != 0 && !isFirst) {
                                        //if image 2 is hidden fade it in
                                        if (sponsorImage2.getAlpha() == 0) {

                                            // Image2 fades in over 750 ms while image1 fades out.
                                            // When the fade starts, image1 gets a listener for the
                                            // incoming sponsor and is unclickable until the fade
                                            // ends.
                                            sponsorImage2.animate().alpha(1).setDuration(750).setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    sponsorImage1.setOnClickListener(generateClickListener(sponsorCounter));
                                                    sponsorImage1.setClickable(false);
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    sponsorImage1.setClickable(true);
                                                }

                                            });

                                            //disable image 1
                                            sponsorImage1.animate().alpha(0).setDuration(750).setListener(new AnimatorListenerAdapter() {
                                                // When image1 is fully hidden the counter advances
                                                // and the next picture is loaded into it, ready for
                                                // the next fade.
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    updateCounter();

                                                    // Skipped once the activity is destroyed, since
                                                    // Glide will not start a load for it.
                                                    if (!mActivity.isDestroyed()) {
                                                        Glide.with(mActivity).load(sponsorList.get(sponsorCounter).getPic()).placeholder(R.drawable.sponsoren_placeholder).dontAnimate().into(sponsorImage1);
                                                    }
                                                }
                                            });
                                        }
                                        //if image1 is hidden and it's not the first round, fade image1 in and image2 out
                                    } else if (!isFirst) {
                                        // Reverse step: image1 fades back in with a listener for
                                        // the current sponsor while image2 fades out.
                                        sponsorImage1.animate().alpha(1).setDuration(750).setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                sponsorImage1.setOnClickListener(generateClickListener(sponsorCounter));
                                                sponsorImage1.setClickable(false);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                sponsorImage1.setClickable(true);
                                            }
                                        });

                                        sponsorImage2.animate().alpha(0).setDuration(750).setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Image2 is loaded with the next sponsor after it is
                                                // hidden, so the swap is not visible.
                                                updateCounter();
                                                if (!mActivity.isDestroyed()) {
                                                    Glide.with(mActivity).load(sponsorList.get(sponsorCounter).getPic()).placeholder(R.drawable.sponsoren_placeholder).dontAnimate().into(sponsorImage2);
                                                }
                                            }
                                        });
                                    } else {
                                        //if it's the first time only fill image 2 with content
                                        if (sponsorCounter < sponsorList.size() && !mActivity.isDestroyed()) {
                                            // Preloads the second sponsor into image2; the bound
                                            // check guards sponsorCounter against the list size.
                                            Glide.with(mActivity).load(sponsorList.get(sponsorCounter).getPic()).placeholder(R.drawable.sponsoren_placeholder).dontAnimate().into(sponsorImage2);
                                        }
                                        isFirst = false;
                                    }

                                    // The next step comes after the display duration plus the 750
                                    // ms fade.
                                    handler.postDelayed(this, duration + 750);
                                }
                            };
                            mRunnables.add(run);
                            // The runnable just added is the last element, so this posts run
                            // itself after the first display duration.
                            handler.postDelayed(mRunnables.get(mRunnables.size() - 1), duration);

                            // The handler is added right after its runnable, keeping the two lists
                            // index-aligned.
                            mHandler.add(handler);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });

                sponsorImage1.startAnimation(anim_enter);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sponsorTile;
    }

    /**
     * Builds a gallery tile from thumbnail URLs of the chosen albums, or of the default gallery
     * list when no album ids are given, and switches to a no-data layout when there are no
     * thumbnails.
     */
    public View createGalleryTile(final DashboardItems currentItem) {

        JSONObject data;
        try {
            data = new JSONObject(currentItem.getData());
        } catch (Exception e) {
            // When the JSON does not parse, an empty plain View takes the tile's place.
            return new View(mActivity);
        }
        mDashboardData.setData(data);

        String title = mDashboardData.getTitle();
        int titleColor = mDashboardData.getTitleColor();
        int titleBgColor = mDashboardData.getTitleBackgroundColor();

        List<Long> albumIds = new ArrayList<>();
        List<Photo> photoList;
        JSONArray albums = data.optJSONArray("ids");


        // As with sponsors, the sort is set on the shared GalleryQueries instance and stays in
        // effect for later queries.
        if (mDashboardData.getSort().equals("random")) {
            GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.random);
        } else {
            GalleryQueries.getInstance().setSort(GalleryQueries.eGallerySort.position);
        }

        if (albums == null) {
            photoList = mDashboardQueries.getGalleryList(mDashboardData.getSort());
        } else {
            for (int i = 0; i < albums.length(); i++) {
                // Unlike the sponsor tile, non-numeric entries are kept as -1 and passed on to the
                // album query.
                albumIds.add(albums.optLong(i, -1));
            }
            photoList = GalleryQueries.getInstance().getPhotosFromMultipleAlbums(albumIds);
        }

        ArrayList<String> urls = new ArrayList<>();

        // Photos without a thumbnail are dropped, so urls can be shorter than photoList.
        for (Photo photo : photoList) {
            if (photo.getThumbnail() != null) {
                urls.add(photo.getThumbnail());
            }
        }

        GalleryTile o = new GalleryTile(mActivity) {
            @Override
            public void inflateLayout() {
                // The choice between the two layouts is made on the thumbnails that remain after
                // filtering.
                if (urls.size() != 0) {
                    mLayoutInflater.inflate(R.layout.dashboard_gallery_tile, this);
                } else {
                    mLayoutInflater.inflate(R.layout.dashboard_gallery_tile_nodata, this);
                }

                //title
                MeaRegularTextView titleTextView = (MeaRegularTextView) findViewById(R.id.galleryTitle);

                if (title.equals("null") || title.isEmpty()) {
                    titleTextView.setVisibility(View.GONE);
                } else {
                    titleTextView.setText(title);
                    titleTextView.setTextColor(titleColor);
                    titleTextView.getBackground().setColorFilter(titleBgColor, PorterDuff.Mode.SRC_ATOP);
                    titleTextView.setVisibility(View.VISIBLE);
                    // Brought to the front so the title badge is drawn above the gallery images.
                    titleTextView.bringToFront();
                }

                // Each subclass sets RelativeLayout params at the regular tile height after
                // inflating into itself.
                setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mTileHeight));
            }
        };

        View view = o;
        // The item and the URL list are handed to generateGalleryTile after the tile is
        // constructed.
        o.generateGalleryTile(currentItem, urls);


        return view;
    }

    /**
     * Builds a voting tile by subclassing VotingTile only to supply the layout and the regular
     * tile height; the tile content comes from generateVotingTile.
     */
    public View createVotingTile(final DashboardItems currentItem) {
        VotingTile votingTile = new VotingTile(mActivity) {
            @Override
            public void inflateLayout() {
                mLayoutInflater.inflate(R.layout.dashboard_voting_tile, this);
                setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mTileHeight));
            }
        };

        votingTile.generateVotingTile(currentItem);


        return votingTile;
    }

    /**
     * Same pattern as the voting tile, with the HTML layout; content comes from generateHtmlTile.
     */
    public View createHtmlTile(final DashboardItems currentItem) {
        HtmlTile htmlTile = new HtmlTile(mActivity) {
            @Override
            public void inflateLayout() {
                mLayoutInflater.inflate(R.layout.dashboard_html_tile, this);

                setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mTileHeight));
            }
        };
        htmlTile.generateHtmlTile(currentItem);

        return htmlTile;
    }

    /**
     * Same pattern with the QR code layout; generateQRCodeTile fills in the content.
     */
    public View createQRCodeTile(final DashboardItems currentItem) {
        QRCodeTile qrCodeTile = new QRCodeTile(mActivity) {
            @Override
            public void inflateLayout() {
                mLayoutInflater.inflate(R.layout.dashboard_qrcode_tile, this);
                setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mTileHeight));
            }
        };
        qrCodeTile.generateQRCodeTile(currentItem);

        return qrCodeTile;
    }

    /**
     * Cancels every registered timer by removing each runnable from the handler at the same index,
     * then empties both lists so a later build starts with none.
     */
    public void killAllRunnables() {
        if (mHandler != null && mRunnables != null) {
            for (int i = 0; i < mHandler.size(); i++) {

                // A null entry on either side skips only that pair.
                if (mHandler.get(i) == null || mRunnables.get(i) == null) {
                    continue;
                }

                mHandler.get(i).removeCallbacks(mRunnables.get(i));
            }
            // Both lists are cleared after cancelling, so the tiles' handlers are no longer
            // reachable from here and pause or resume will not touch them.
            mHandler.clear();

            mRunnables.clear();
        }
    }

    /**
     * Returns the next index in a cycle over the list, wrapping to 0 after the last entry: with 3
     * entries, counter 2 gives 0.
     */
    private int updateCounter(List<EventsHaveVotings> list, int counter) {
        return counter < (list.size() - 1) ? counter + 1 : 0;
    }


    /**
     * Counts the questions of the given survey in the current convention by querying greenDAO and
     * wrapping each row in a survey Question.
     */
    private int countQuestion(DaoSession mDaoSession, Survey mSurvey) {
        List<Question> mQuestions = new ArrayList<>();
        List<net.caldetra.mea.model.greenDao.Question> questionList = mDaoSession.getQuestionDao().queryBuilder().where(QuestionDao.Properties.SurveyId.eq(mSurvey.getId()), QuestionDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())).list();
        for (net.caldetra.mea.model.greenDao.Question currentQuest : questionList) {
            Question quest = new Question(currentQuest);
            mQuestions.add(quest);
        }
        return mQuestions.size();
    }

    /**
     * Pauses every registered handler through pauseHandler and leaves both lists unchanged, so the
     * tiles can be resumed or killed later.
     */
    public void pauseAllRunnables() {
        for (int i = 0; i < mHandler.size(); i++) {

            MeaHandler handler = mHandler.get(i);

            if (handler != null) {
                handler.pauseHandler();
            }
        }
    }

    /**
     * Resumes every registered handler; it only reaches handlers still listed, so tiles killed by
     * killAllRunnables are not restarted.
     */
    public void resumeAllRunnables() {
        for (int i = 0; i < mHandler.size(); i++) {

            MeaHandler handler = mHandler.get(i);

            if (handler != null) {
                handler.resumeHandler();
            }
        }
    }
}
