package net.caldetra.mea.view.customViews;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.database.customQueries.MyPlanerQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.NoteQueries;
import net.caldetra.mea.interfaces.menu.MenuScrollAniNotifier;
import net.caldetra.mea.interfaces.menu.SubMenuListener;
import net.caldetra.mea.interfaces.menu.SubMenuStatusListener;
import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

public abstract class MeaMenuFolder extends MeaRelativeLayout {
    private static final String TAG = "MeaMenuFolder";
    private final static float phoneAniMultiplicator = 8f;
    private final static float tabletAniMultiplicator = 7f;
    private Context mContext;
    private RelativeLayout mSubMenuDividerTop, mSubMenuDividerBottom;
    private LayoutInflater mLayoutInflater;

    private boolean mShowsSubmenu;
    private long mId;
    private GlobalPreferences mGlobalPreferences;
    private MenuItems mData;
    private MeaColor mColors;
    private LinearLayout menuSubItemContainer;
    private int mSort;
    private MeaRegularTextView mFolderLabel;
    private int mOpeningAnimation = 0;
    private int mClosingAnimation = 0;
    private List<MenuItems> mChildrenData = new ArrayList<>();
    private List<RelativeLayout> mChildrenView = new ArrayList<>();
    private static Animation mExpandAni, mCollapseAni;
    private static final RotateAnimation openingAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    private static final RotateAnimation closingAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    private SubMenuListener mSubMenuListener;

    public abstract void inflateLayout(Context context);

    public MeaMenuFolder(Context context, long id, SubMenuListener listener) {
        super(context);
        this.inflateLayout(context);
        mId = id;
        mContext = context;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mSubMenuListener = listener;
        mLayoutInflater = Controller.getInstance().getCurrentActivity().getLayoutInflater();
        this.loadData();
    }
    private void init() {
        mFolderLabel = (MeaRegularTextView) this.findViewById(R.id.menuItemText);
        mFolderLabel.setTextColor(mColors.getMenuTextColor());
        ((ImageView) this.findViewById(R.id.menuFolderIndicator)).getDrawable().setColorFilter(mColors.getMenuIndicatorColor(), PorterDuff.Mode.SRC_ATOP);
        if (mData.getLabel() != null) {
            mFolderLabel.setText(mData.getLabel());
        }
        mSort = mData.getSort();
        mFolderLabel.setSingleLine(true);
        mFolderLabel.setEllipsize(TextUtils.TruncateAt.END);

        mFolderLabel.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (null != mFolderLabel && null != mFolderLabel.getLayout() &&
                                mFolderLabel.getLayout().getEllipsisCount(1) > 0) {
                            RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams)findViewById(R.id.menuFolderIndicator).getLayoutParams();
                            indicatorParams.setMargins(indicatorParams.leftMargin - (int) getResources().getDimension(R.dimen.folderIndicatorMargin), indicatorParams.topMargin, indicatorParams.rightMargin, indicatorParams.bottomMargin);
                            MeaMenuFolder.this.findViewById(R.id.menuFolderIndicator).setLayoutParams(indicatorParams);
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mFolderLabel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mFolderLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                        }
                    }
                });
        mSubMenuDividerTop = (RelativeLayout) mLayoutInflater.inflate(R.layout.menu_item_group_divider, this, false);
        mSubMenuDividerBottom = (RelativeLayout) mLayoutInflater.inflate(R.layout.menu_item_group_divider, this, false);
        if (mData.getIcon() != null && !mData.getIcon().isEmpty()) {
            Integer val = Integer.parseInt(mData.getIcon(), 16);
            ((MeaMenuIconTextView) this.findViewById(R.id.menuItemImage)).setText(String.valueOf((char) val.intValue()));
            ((MeaMenuIconTextView) this.findViewById(R.id.menuItemImage)).setTextColor(mColors.getMenuTextColor());
        } else {
            this.findViewById(R.id.menuItemImage).setVisibility(View.INVISIBLE);
        }
        this.setClickable(true);
        this.setBackgroundColor(mColors.getMenuBackgroundColor());

        ((ImageView) this.findViewById(R.id.menuItemArrow)).setColorFilter(mColors.getMenuTextColor(), PorterDuff.Mode.SRC_ATOP);

        menuSubItemContainer = (LinearLayout) this.findViewById(R.id.menuSubItemContainer);
        menuSubItemContainer.setBackgroundColor(mColors.getMenuDropDownBgColor());
        mShowsSubmenu = false;

        MeaMenuFolder.openingAnimation.setFillAfter(true);
        MeaMenuFolder.closingAnimation.setFillAfter(true);
    }

    public int getSort() {
        return mSort;
    }

    public void loadData() {
        mChildrenData = MenuQueries.getInstance().getMenu(mGlobalPreferences.getCurrentConventionLong(), mId);
        mData = DatabaseController.getDaoSession().getMenuItemsDao().load(mId);
        if (mData != null) {
            this.init();
            this.prepareChildren();
        }
    }

    private void prepareChildren() {
        mChildrenView.clear();

        for (final MenuItems child : mChildrenData) {
            RelativeLayout subMenuItem = (RelativeLayout) mLayoutInflater.inflate(R.layout.menu_item, this, false);

            // set padding
            subMenuItem.setPadding(subMenuItem.getPaddingLeft() + (int) getResources().getDimension(R.dimen.menuItemInnerElementSize), subMenuItem.getPaddingTop(), subMenuItem.getPaddingRight(), subMenuItem.getPaddingBottom());

            // set colors
            subMenuItem.setBackgroundColor(mColors.getMenuDropDownBgColor());

            TextView subMenuItemTextView = ((TextView) subMenuItem.findViewById(R.id.menuItemText));
            subMenuItemTextView.setTextColor(mColors.getMenuTextColor());
            subMenuItemTextView.setText(child.getLabel());
            subMenuItemTextView.setSingleLine(true);
            subMenuItemTextView.setEllipsize(TextUtils.TruncateAt.END);

            if (child.getIcon() != null && !child.getIcon().isEmpty()) {
                Integer val = Integer.parseInt(child.getIcon(), 16);
                ((MeaMenuIconTextView) subMenuItem.findViewById(R.id.menuItemImage)).setText(String.valueOf((char) val.intValue()));
                ((MeaMenuIconTextView) subMenuItem.findViewById(R.id.menuItemImage)).setTextColor(mColors.getMenuTextColor());
            } else {
                subMenuItem.findViewById(R.id.menuItemImage).setVisibility(View.INVISIBLE);
            }

            // set tag
            List<String> customTag = new ArrayList<>();
            customTag.add("child");
            customTag.add(child.getKey());
            subMenuItem.setTag(customTag);
            switch (child.getType()) {
                case "feature":
                    // set source and listener
                    mSubMenuListener.setClickListenerForStaticPage(subMenuItem, child.getType(), child.getKey(), child.getLabel(),
                            null);
                    break;
                case "page":
                    mSubMenuListener.setClickListenerForGenericPage(subMenuItem, child.getKey());
                    break;
                case "link":
                    String linkSession = child.getSession();
                    boolean linkSessionEnabled = false;
                    if(linkSession.equals("yes")){
                        linkSessionEnabled = true;
                    }
                    mSubMenuListener.setClickListenerForLink(subMenuItem, child.getUrl(), child.getExtern(), linkSessionEnabled, false);
                    break;
                case "person_list":
                case "wall_of_idea":
                case "voting":
                    mSubMenuListener.setClickListenerForStaticPage(subMenuItem, child.getType(), child.getKey(), child.getLabel(),
                            child.getRelatedId());
                    break;
                default:
                    break;
            }

            ValueAnimator colorAnimation;
            float[] hsv = new float[3];
            Color.colorToHSV(mColors.getMenuDropDownBgColor(), hsv);
            hsv[2] *= 0.9f;    // value component
            int colorTo = Color.HSVToColor(hsv);
            colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mColors.getMenuDropDownBgColor(), colorTo);
            colorAnimation.setDuration(250); // milliseconds

            subMenuItem.setOnTouchListener(new OnTouchListener() {


                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    final ColorDrawable cd = (ColorDrawable) v.getBackground();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (cd != null) {
                                int color = cd.getColor();
                                if (color != MeaColor.getInstance().getMenuActiveBgColor()) {
                                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animator) {
                                            if(cd.getColor() != mColors.getMenuActiveBgColor()){
                                                v.setBackgroundColor((Integer) animator.getAnimatedValue());
                                            }
                                        }

                                    });
                                    colorAnimation.start();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            if (cd != null) {
                                int color = ((ColorDrawable) v.getBackground()).getColor();
                                if (color == mColors.getMenuActiveBgColor()) {

                                } else {
                                    if (cd.getColor() == colorTo) {
                                        v.setBackgroundColor(mColors.getMenuDropDownBgColor());
                                        colorAnimation.reverse();
                                    } else if (color != mColors.getMenuActiveBgColor()) {
                                        v.setBackgroundColor(mColors.getMenuDropDownBgColor());
                                        colorAnimation.cancel();
                                    }
                                }
                            }
                            break;
                    }

                    return false;
                }
            });

            mChildrenView.add(subMenuItem);
        }
    }

    private void expand(MenuScrollAniNotifier folderScroll, SubMenuStatusListener statusListener) {
        menuSubItemContainer.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        final int dstHeight = menuSubItemContainer.getMeasuredHeight();
        menuSubItemContainer.getLayoutParams().height = 1;
        menuSubItemContainer.setVisibility(View.VISIBLE);
        mExpandAni = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    menuSubItemContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                } else {
                    menuSubItemContainer.getLayoutParams().height = (int) (dstHeight * interpolatedTime);
                }
                menuSubItemContainer.requestLayout();
            }

            @Override
            public void setAnimationListener(AnimationListener listener) {
                super.setAnimationListener(listener);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if(Utils.isTablet(Controller.getInstance().getCurrentActivity())){
            mOpeningAnimation = (int) ((dstHeight / menuSubItemContainer.getContext().getResources().getDisplayMetrics().density) * tabletAniMultiplicator / mChildrenView.size());
        }else{
            mOpeningAnimation = (int) ((dstHeight / menuSubItemContainer.getContext().getResources().getDisplayMetrics().density) * phoneAniMultiplicator / mChildrenView.size());
        }

        mExpandAni.setDuration(mOpeningAnimation);

        final MeaMenuFolder folder = this;
        mExpandAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                openingAnimation.setDuration(mOpeningAnimation);
                findViewById(R.id.menuItemArrow).startAnimation(openingAnimation);
                if (folderScroll != null) {
                    folderScroll.scrollTo(mOpeningAnimation, folder);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShowsSubmenu = true;
                if (statusListener != null)
                    statusListener.isOpen(folder);
            }
        });


        menuSubItemContainer.startAnimation(mExpandAni);
    }

    private void collapse(final SubMenuStatusListener statusListener) {
        final int height = menuSubItemContainer.getMeasuredHeight();
        mCollapseAni = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    menuSubItemContainer.setVisibility(View.INVISIBLE);
                } else {
                    menuSubItemContainer.getLayoutParams().height = height - (int) (height * interpolatedTime);
                }
                menuSubItemContainer.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }

            @Override
            public void setAnimationListener(AnimationListener listener) {
                // the given listener is ignored; each finished step removes the last child and continues collapsing
                super.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        menuSubItemContainer.removeViewAt(menuSubItemContainer.getChildCount() - 1);
                        removeChildView(statusListener);
                    }
                });
            }
        };
        if(Utils.isTablet(Controller.getInstance().getCurrentActivity())){
            mCollapseAni.setDuration((int) ((menuSubItemContainer.getMeasuredHeight() / menuSubItemContainer.getContext().getResources().getDisplayMetrics().density) * tabletAniMultiplicator / mChildrenView.size()));
        }else{
            mCollapseAni.setDuration((int) ((menuSubItemContainer.getMeasuredHeight() / menuSubItemContainer.getContext().getResources().getDisplayMetrics().density) * phoneAniMultiplicator / mChildrenView.size()));
        }
        mCollapseAni.setAnimationListener(null);
        menuSubItemContainer.startAnimation(mCollapseAni);
    }

    public void closeSubMenu(SubMenuStatusListener statusListener) {
        if (mShowsSubmenu) {
            if(Utils.isTablet(Controller.getInstance().getCurrentActivity())){
                mClosingAnimation = (int) ((menuSubItemContainer.getMeasuredHeight() / menuSubItemContainer.getContext().getResources().getDisplayMetrics().density) * tabletAniMultiplicator / mChildrenView.size());
            }else{
                mClosingAnimation = (int) ((menuSubItemContainer.getMeasuredHeight() / menuSubItemContainer.getContext().getResources().getDisplayMetrics().density) * phoneAniMultiplicator / mChildrenView.size());
            }
            closingAnimation.setDuration(mClosingAnimation);
            findViewById(R.id.menuItemArrow).startAnimation(closingAnimation);
            this.removeChildView(statusListener);
        }
    }

    private void removeChildView(SubMenuStatusListener statusListener) {
        int childCount = menuSubItemContainer.getChildCount();
        if (childCount > 0) {
            this.collapse(statusListener);
        }
        if (childCount == 0) {
            mShowsSubmenu = false;
            if (statusListener != null)
                statusListener.isClosed(this);
        }
    }

    public void showSubMenu(MenuScrollAniNotifier folderScroll, SubMenuStatusListener statusNotifier) {
        if (!mShowsSubmenu) {
            menuSubItemContainer.removeAllViews();
            menuSubItemContainer.addView(mSubMenuDividerTop);
            for (int i = 0; i < mChildrenView.size(); i++) {
                menuSubItemContainer.addView(mChildrenView.get(i));
            }
            menuSubItemContainer.addView(mSubMenuDividerBottom);
            this.expand(folderScroll, statusNotifier);
        }
    }

    public int getSubHeight() {
        return menuSubItemContainer.getHeight();
    }

    public boolean showsSubmenu() {
        return mShowsSubmenu;
    }

    public long getDataId() {
        return mId;
    }

    public static boolean isExpanding() {
        return MeaMenuFolder.mExpandAni != null && !MeaMenuFolder.mExpandAni.hasEnded() && MeaMenuFolder.mExpandAni.hasStarted();
    }

    public static boolean isCollapsing() {
        return MeaMenuFolder.mCollapseAni != null && !MeaMenuFolder.mCollapseAni.hasEnded() && MeaMenuFolder.mCollapseAni.hasStarted();
    }


    public void counterUpdate() {

        this.findViewById(R.id.menuFolderIndicator).setVisibility(View.INVISIBLE);
        for (int i = 0; i < mChildrenView.size(); i++) {
            RelativeLayout subMenuItem = mChildrenView.get(i);

            //set counters
            TextView subCounter = (TextView) subMenuItem.findViewById(R.id.menuItemCounter);
            if (subCounter != null) {
                subCounter.setTextColor(mColors.getCorporateContrastColor());
                subCounter.getBackground().setColorFilter(mColors.getMenuIndicatorColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                continue;
            }

            switch (((ArrayList<String>) subMenuItem.getTag()).get(1)) {
                case "news":
                    int unreadNewsCounter = NewsQueries.getInstance().getUnreadMessages();
                    if (unreadNewsCounter > 0) {
                        this.findViewById(R.id.menuFolderIndicator).setVisibility(View.VISIBLE);
                        subCounter.setText("" + unreadNewsCounter);
                        subCounter.setVisibility(View.VISIBLE);
                    } else {
                        subCounter.setVisibility(View.INVISIBLE);
                    }
                    break;
                case "notes":
                    int noticesCount = NoteQueries.getInstance().getNoteCount();
                    if (noticesCount > 0) {
                        this.findViewById(R.id.menuFolderIndicator).setVisibility(View.VISIBLE);
                        subCounter.setText("" + Integer.toString(noticesCount));
                        subCounter.setVisibility(View.VISIBLE);
                    } else {
                        subCounter.setVisibility(View.INVISIBLE);
                    }
                    break;
                case "planner":
                    int scheduleEntryCount = MyPlanerQueries.getInstance().getMyPlanerCount();
                    if (scheduleEntryCount > 0) {
                        this.findViewById(R.id.menuFolderIndicator).setVisibility(View.VISIBLE);
                        subCounter.setText("" + scheduleEntryCount);
                        subCounter.setVisibility(View.VISIBLE);
                    } else {
                        subCounter.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }
}
