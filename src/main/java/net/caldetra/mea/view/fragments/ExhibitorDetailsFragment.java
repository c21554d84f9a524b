/*
 * Shows the detail screen of one exhibitor loaded through the DAO session. The view is inflated
 * once in onCreateView, and onStart then fills each section from the exhibitor entity and its
 * linked rows. Each insert method looks up its views under mExhibitorLayout and writes text,
 * colours and click handlers when data exists; otherwise it hides the label, content and dividers
 * of its section. Goods groups, documents and events come through joins on link tables and persons
 * come by exhibitor id; taps open other fragments through the view controller. The exhibitor id is
 * saved in the instance state and reloaded in onActivityCreated before onStart repopulates.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroup;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.DocumentDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocument;
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocumentDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveEvent;
import net.caldetra.mea.model.greenDao.ExhibitorHaveEventDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroups;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroupsDao;
import net.caldetra.mea.model.greenDao.GoodsGroups;
import net.caldetra.mea.model.greenDao.GoodsGroupsDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.EventStartTimeComparator;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

public class ExhibitorDetailsFragment extends MeaFragment {

    /**
     * Milliseconds the favourite confirmation dialog stays on screen before the delayed runnable
     * in showPopup dismisses it.
     */
    private static final int MAX_LIKE_POPUP_TIME = 1000;
    private final static String TAG = "ExhibitorDetailsFragment";
    /**
     * Root of the inflated exhibitor_details layout. Every insert method searches for its views
     * under it, so onCreateView must set it before onStart runs.
     */
    private View mExhibitorLayout;
    /**
     * The entity shown. It is null when the id constructor or onActivityCreated finds no row, and
     * then onStart skips all sections and calls errorHandling.
     */
    private Exhibitor mExhibitor;
    /**
     * Static, so every instance shares it and it holds the inflater from the latest onCreateView.
     * It inflates the goods group, document and contact rows.
     */
    private static LayoutInflater mLayoutInflater;
    /**
     * Static backing field for getName and setName, so a name set through one instance is returned
     * by all of them.
     */
    private static String mName;
    private ScrollView mExhibitorDetailScrollView;

    private final MeaUserManager mCurrentUserPreferences = MeaUserManager.getInstance();
    /**
     * Profile of the logged-in user, filled in onStart. It stays null when nobody is logged in,
     * and insertEvents then drops every block that is tied to a user group.
     */
    Profile mCurrentProfile = null;

    public ExhibitorDetailsFragment() {
    }

    /**
     * Loads the exhibitor eagerly through the DAO session. greenDAO's load returns null for an
     * unknown id, which onStart later turns into errorHandling.
     */
    public ExhibitorDetailsFragment(long id) {
        mExhibitor = mDaoSession.getExhibitorDao().load(id);
    }

    //--------------------------------------------------------------------------
    // Created view
    //--------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        mExhibitorLayout = inflater.inflate(R.layout.exhibitor_details, container, false);
        mExhibitorLayout.setBackgroundColor(mColors.getBackgroundColor());

        mExhibitorDetailScrollView = (ScrollView) mExhibitorLayout.findViewById(R.id.exhibitorDetailScrollView);
        mLayoutInflater = inflater;

        enableSaveScrollViewPosition(mExhibitorDetailScrollView);

        return mExhibitorLayout;
    }

    //--------------------------------------------------------------------------
    // Started view
    //--------------------------------------------------------------------------
    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        // A null exhibitor means no row matched the id, so the else branch runs the error handling
        // instead of filling sections.
        if (mExhibitor != null) {

            // The screen is tracked under a path that carries the exhibitor id, for example
            // exhibitor-detail/42, with the exhibitor name as the title.
            mPiwikTracker.trackScreenView("exhibitor-detail/" + mExhibitor.getId(), mExhibitor.getName(), mActivity.getApplicationContext());

            // Must run before insertEvents below, which needs the profile to decide which
            // group-restricted blocks are visible.
            if (mSessionController.isLoggedIn()) {
                mCurrentProfile = mSessionController.getLoginData().getProfile();
            }

            enableBackButton();

            setTitle(L.get("features//exhibitors//label//lbl_exhibitor"));

            // getView returns the view built in onCreateView, so this lookup depends on that call
            // having run first.
            MeaRegularTextView name = (MeaRegularTextView) getView().findViewById(R.id.exhibitorName);
            name.setText(mExhibitor.getName());
            name.setTypeface(Typeface.DEFAULT_BOLD);

            // Each call fills or hides one section of the layout from mExhibitor, and none of them
            // depends on another having run first.
            insertImage();
            displayFavButton();
            insertDesciption();
            insertGoods();
            insertGoodsGroups();
            insertDeeplink();
            insertPersons();
            insertDocuments();
            insertEvents();
            insertContact();

        } else
            errorHandling();

        super.onStart();
    }


    /**
     * Shows a favourite toggle when the global exhibitor favourite preference is on and removes
     * the button otherwise. The outer button and its inner layout both get colour filters, so
     * their drawables follow the corporate link and background colours.
     */
    private void displayFavButton() {
        final View favButton = mExhibitorLayout.findViewById(R.id.favButton);
        final MeaIconImageView favIcon = (MeaIconImageView) mExhibitorLayout.findViewById(R.id.favButtonIcon);
        final TextView favText = (TextView) mExhibitorLayout.findViewById(R.id.favText);
        favText.setTextColor(mColors.getCorporateLinkColor());
        favButton.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        favButton.findViewById(R.id.favButtonLayout).getBackground().setColorFilter(mColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

        boolean favVisibility = mGlobalPreferences.getExhibitorsListFavEnabled();

        if (favVisibility) {

            //Just add margins when the image is visible
            if (!mExhibitor.getPicturelink().equals("null")) {

                // The string "null" marks a missing picture, as in insertImage, so the 10 px top
                // and 35 px bottom margins apply only when the image is shown.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) favButton.getLayoutParams();
                lp.setMargins(0, 10, 0, 35);
                favButton.setLayoutParams(lp);
            }

            favButton.setVisibility(View.VISIBLE);
            // The initial look follows the stored state: a favourite gets the filled icon and the
            // remove label, and anything else gets the outline icon and the add label.
            if (UserDataHelper.isExhibitorFav(mExhibitor)) {
                favIcon.setBackgroundResource(R.drawable.fav_fill);
                favText.setText(L.get("features//persons//persondetail//button//btn_rmv_fav"));
            } else {
                favIcon.setBackgroundResource(R.drawable.fav_line);
                favText.setText(L.get("features//persons//persondetail//button//btn_add_fav"));
            }

            favButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The stored state is read again on every tap instead of being kept in a local
                    // flag, so the toggle follows whatever UserDataHelper currently holds.
                    if (UserDataHelper.isExhibitorFav(mExhibitor)) {
                        UserDataHelper.removeExhibitorFromFav(mExhibitor);
                        favIcon.setBackground(mActivity.getResources().getDrawable(R.drawable.fav_line));
                        favText.setText(L.get("features//persons//persondetail//button//btn_add_fav"));

                    } else {
                        UserDataHelper.addExhibitorToFav(mExhibitor);
                        favIcon.setBackground(mActivity.getResources().getDrawable(R.drawable.fav_fill));
                        favText.setText(L.get("features//persons//persondetail//button//btn_rmv_fav"));
                        // The confirmation popup appears only when adding a favourite, never when
                        // removing one.
                        showPopup();
                    }
                }
            });

        } else {
            favButton.setVisibility(View.GONE);
        }

    }

    /**
     * Shows a title-less dialog with white text and a white-tinted icon. Its window background is
     * transparent and dimAmount is 0, so the screen behind is not darkened. The dialog is
     * dismissed after MAX_LIKE_POPUP_TIME.
     */
    private void showPopup() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent because setContentView on the dialog supplies the parent.
        final View popupLayout = mActivity.getLayoutInflater().inflate(R.layout.person_popup_fav, null);
        final MeaLightTextView likeTv = (MeaLightTextView) popupLayout.findViewById(R.id.favTvPopup);
        likeTv.setText(L.get("features//persons//persondetail//label//lbl_favorite"));
        likeTv.setTextColor(Color.WHITE);

        final ImageView image = (ImageView) popupLayout.findViewById(R.id.favIconPopup);
        image.setColorFilter(Color.WHITE);

        dialog.setContentView(popupLayout);

        Window windowOfDialog = dialog.getWindow();
        windowOfDialog.setBackgroundDrawableResource(R.color.transparent);
        windowOfDialog.getAttributes().dimAmount = 0;

        dialog.show();

        // A Handler created without arguments binds to the looper of the calling thread, here the
        // UI thread handling the click. The dismiss therefore runs there about 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, MAX_LIKE_POPUP_TIME);
    }


    /**
     * Sizes the image to the full screen width at a 16:9 ratio. For example, a width of 1080 gives
     * 9 * 1080 / 16 = 607.5, cast to a height of 607 pixels.
     */
    private void insertImage() {
        ImageView exhibitorImage = (ImageView) mExhibitorLayout.findViewById(R.id.exhibitorImageView);
        float width = AppSettings.screenWidth;
        float heigth = (9 * width / 16);
        exhibitorImage.getLayoutParams().width = (int) width;
        exhibitorImage.getLayoutParams().height = (int) heigth;

        // A picture link equal to "null" removes the view. Otherwise Glide loads the link with a
        // placeholder, and dontAnimate makes the loaded image replace the placeholder without a
        // fade.
        if (!mExhibitor.getPicturelink().equals("null")) {

            Glide.with(this).load(mExhibitor.getPicturelink())
                    .placeholder(R.drawable.imageplaceholder).dontAnimate().into(exhibitorImage);
        } else {
            exhibitorImage.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the description section, or hides its label, text and both dividers when the
     * description is empty.
     */
    private void insertDesciption() {
        MeaLightTextView descrptionLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorDescriptionLabel);
        MeaRegularTextView description = (MeaRegularTextView) mExhibitorLayout.findViewById(R.id.exhibitorDescription);

        if ((mExhibitor.getDescription().length() != 0)) {
            descrptionLabel.setText(L.get("features//exhibitors//label//lbl_description"));
            description.setLinkTextColor(mColors.getCorporateLinkColor());
            // Utils.prepareContent gets the exhibitor id along with the text. The same call
            // formats the goods text and the address below.
            description.setText(Utils.prepareContent(mExhibitor.getDescription(), mExhibitor.getId()));
            // The movement method handles taps on links in the prepared text. It receives the
            // fragment manager and two labels built from the exhibitor id and the current
            // convention.
            description.setMovementMethod(new LinkToWebView(getFragmentManager(), "Exhibitor: " + mExhibitor.getId(), "ConventionId " + mGlobalPreferences.getCurrentConventionString()));
            description.setBackgroundColor(mColors.getLighterBackgroundColor());
        } else {
            descrptionLabel.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorDescriptionTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorDescriptionBottomDivider).setVisibility(View.GONE);
        }
    }

    private void insertGoods() {
        MeaLightTextView goodsLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorGoodsLabel);
        MeaRegularTextView goods = (MeaRegularTextView) mExhibitorLayout.findViewById(R.id.exhibitorGoods);

        // Goods text is shown only when it is neither empty nor the string "null". Otherwise its
        // label, text and dividers are hidden.
        if ((mExhibitor.getGoods().length() != 0) && !mExhibitor.getGoods().equals("null")) {
            goodsLabel.setText(L.get("features//exhibitors//label//lbl_goods"));
            goods.setLinkTextColor(mColors.getCorporateLinkColor());
            goods.setText(Utils.prepareContent(mExhibitor.getGoods(), mExhibitor.getId()));
            goods.setTextColor(mColors.getFontColor());
            goods.setBackgroundColor(mColors.getLighterBackgroundColor());
        } else {
            goodsLabel.setVisibility(View.GONE);
            goods.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorGoodsTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorGoodsBottomDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Lists the goods groups linked to this exhibitor. GoodsGroups is joined to the
     * ExhibitorHaveGoodsGroups link table on the group id, and the link rows are filtered by
     * exhibitor id. No convention filter is applied, unlike documents and events.
     */
    private void insertGoodsGroups() {

        MeaLightTextView goodsGroupsLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorGoodsGroupLabel);

        QueryBuilder<GoodsGroups> ggQueryBuilder = mDaoSession.getGoodsGroupsDao().queryBuilder();
        Join join = ggQueryBuilder.join(GoodsGroupsDao.Properties.Id, ExhibitorHaveGoodsGroups.class, ExhibitorHaveGoodsGroupsDao.Properties.GoodsGroups_id);
        join.where(ExhibitorHaveGoodsGroupsDao.Properties.Exhibitor_id.eq(mExhibitor.getId()));

        // orderRaw with lower(name) sorts without regard to case. For example, "apple", "Banana"
        // and "cherry" keep that order instead of "Banana" coming first.
        final List<GoodsGroups> ggList = ggQueryBuilder.orderRaw("lower(" + GoodsGroupsDao.Properties.Name.columnName + ")").build().list();

        if (!ggList.isEmpty()) {

            goodsGroupsLabel.setText(L.get("features//exhibitors//label//lbl_goods_groups"));

            final LinearLayout goodContainer = (LinearLayout) mExhibitorLayout.findViewById(R.id.exhibitorGoodsGroupContainer);

            // Cleared before adding, so running onStart again does not duplicate rows and each
            // child index matches its position in ggList.
            goodContainer.removeAllViews();
            goodContainer.setBackgroundColor(mColors.getLighterBackgroundColor());

            for (final GoodsGroups gg : ggList) {

                // The root layout is passed only so the row gets layout params. attachToRoot is
                // false, and addView below attaches the row to the container.
                RelativeLayout goodsItem = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_exhibitor_goods_group, (ViewGroup) mExhibitorLayout, false);

                MeaRegularTextView nameTV = (MeaRegularTextView) goodsItem.findViewById(R.id.goodsGroupName);
                ImageView arrowIcon = (ImageView) goodsItem.findViewById(R.id.goodsArrowText);

                arrowIcon.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

                nameTV.setText(gg.getName());
                nameTV.setTextColor(mColors.getFontColor());

                goodsItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens a new ExhibitorsFragment built with this group's id, false and -1.
                        mViewController.changeFragment(new ExhibitorsFragment(gg.getId(), false, -1), true, false, false);
                    }
                });

                goodContainer.addView(goodsItem);
            }

            //Hide last divider
            if (goodContainer.getChildCount() >= 1) {
                // The loop adds one row per group, so the last child sits at index ggList.size() -
                // 1. Its divider is hidden so no line trails the list. The count check always
                // holds here because the list is non-empty.
                goodContainer.getChildAt(ggList.size() - 1).findViewById(R.id.goodsDivider).setVisibility(View.GONE);
            }
        } else {
            goodsGroupsLabel.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorGoodsGroupTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorGoodsGroupBottomDivider).setVisibility(View.GONE);
        }
    }


    /**
     * Shows the deeplink label text when it is present. The row gets its arrow and a click handler
     * only when the deeplink itself is also neither empty nor "null". A missing label hides the
     * whole section even if a deeplink exists.
     */
    private void insertDeeplink() {

        MeaLightTextView deeplinkLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorDeeplinkLabel);

        MeaRegularTextView deeplink = (MeaRegularTextView) mExhibitorLayout.findViewById(R.id.exhibitorDeeplink);
        RelativeLayout deeplinkLayout = (RelativeLayout) mExhibitorLayout.findViewById(R.id.exhibitorDeeplinkLayout);

        if ((mExhibitor.getDeeplink_label().length() != 0) && !mExhibitor.getDeeplink_label().equals("null")) {
            deeplinkLabel.setText(L.get("features//exhibitors//label//lbl_deeplink"));
            deeplink.setText(mExhibitor.getDeeplink_label());
            deeplink.setTextColor(mColors.getFontColor());
            deeplinkLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

            if ((mExhibitor.getDeeplink().length() != 0) && !mExhibitor.getDeeplink().equals("null")) {
                deeplinkLayout.findViewById(R.id.exhibitorPlaceArrowText).setVisibility(View.VISIBLE);
                deeplinkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] params = mExhibitor.getDeeplink().split("://");
                        mViewController.deepLinkNavigation(params[1]);
                    }
                });
            }
        } else {
            deeplinkLayout.setVisibility(View.GONE);
            deeplinkLabel.setVisibility(View.GONE);
            deeplink.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorDeeplinkTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorDeeplinkBottomDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Adds one row per ConventionProfile with a matching exhibitor id, in the order the query
     * returns. Each row shows the person's full name, a round thumbnail and an arrow, and tapping
     * it opens the person's details.
     */
    private void insertPersons() {

        MeaLightTextView personsLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorPersonsLabel);
        LinearLayout personsContainer = (LinearLayout) mExhibitorLayout.findViewById(R.id.exhibitorPersonsContainer);

        ConventionProfileDao conventionProfileDao = mDaoSession.getConventionProfileDao();
        // Persons come from ConventionProfile rows keyed directly by exhibitor id, with no link
        // table and no convention filter. Each name and image is read through getPerson.
        List<ConventionProfile> personList = conventionProfileDao.queryBuilder().where(ConventionProfileDao.Properties.Exhibitor_id.eq(mExhibitor.getId())).list();

        // Cleared before the empty check, so old rows disappear even when the section is then
        // hidden.
        personsContainer.removeAllViews();

        if (!personList.isEmpty()) {

            personsLabel.setTextColor(mColors.getLighterFontColor());
            personsLabel.setText(L.get("features//exhibitors//label//lbl_persons"));

            for (int i = 0; i < personList.size(); i++) {

                RelativeLayout speakerItemLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.item_speaker_details, personsContainer, false);
                speakerItemLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

                // Only the first row draws an upper border, while every row draws a bottom border,
                // so neighbouring rows share a single separator line.
                if (i == 0) {
                    View upperBorder = speakerItemLayout.findViewById(R.id.upperBorder);
                    upperBorder.setBackgroundColor(mColors.getSeparatorColor());
                    upperBorder.setVisibility(View.VISIBLE);
                }
                speakerItemLayout.findViewById(R.id.bottomBorder).setBackgroundColor(mColors.getSeparatorColor());

                MeaRegularTextView speakerName = (MeaRegularTextView) speakerItemLayout.findViewById(R.id.speakerName);
                speakerName.setText(personList.get(i).getPerson().getFirstname() + " " + personList.get(i).getPerson().getLastname());
                speakerName.setTextColor(mColors.getCorporateLinkColor());

                RoundedImageViewGlide speakerImage = (RoundedImageViewGlide) speakerItemLayout.findViewById(R.id.speakerImage);
                // The letter tile built from the first and last name is Glide's placeholder while
                // the thumbnail path loads.
                LetterTileProvider tileProvider = new LetterTileProvider(mActivity);
                Bitmap letterTile = tileProvider.getLetterTile(personList.get(i).getPerson().getFirstname(), personList.get(i).getPerson().getLastname());
                speakerImage.setBorderColor(mColors.getCorporateBackgroundColor());
                Glide.with(this).load(personList.get(i).getPerson().getThumbnailPath())
                        .placeholder(new BitmapDrawable(mActivity.getResources(), letterTile)).dontAnimate().into(speakerImage);


                ImageView arrowIcon = (ImageView) speakerItemLayout.findViewById(R.id.arrowIcon);
                arrowIcon.setColorFilter(mColors.getCorporateLinkColor());

                // Held in a final local because the anonymous listener cannot read the changing
                // loop index i.
                final Person finalSpeaker = personList.get(i).getPerson();
                speakerItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewController.changeFragment(new PersonsDetailsFragment(finalSpeaker.getID()), true, true, false);
                    }
                });

                personsContainer.addView(speakerItemLayout);
            }
        } else {
            personsLabel.setVisibility(View.GONE);
            personsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Lists documents linked to this exhibitor within the current convention. Document is joined
     * to ExhibitorHaveDocument, and rows are sorted by lower-cased document name. Rows reuse the
     * goods group item layout, and a tap opens the document in a CachedPdfFragment built with its
     * id.
     */
    private void insertDocuments() {

        MeaLightTextView documentsLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorDocumentsLabel);

        LinearLayout docContainer = (LinearLayout) mExhibitorLayout.findViewById(R.id.exhibitorDocumentsContainer);

        QueryBuilder<Document> docQueryBuilder =
                mDaoSession.getDocumentDao().queryBuilder();
        Join join = docQueryBuilder.join(DocumentDao.Properties.Id, ExhibitorHaveDocument.class, ExhibitorHaveDocumentDao.Properties.Document_id);
        join.where(
                ExhibitorHaveDocumentDao.Properties.Exhibitor_id.eq(mExhibitor.getId()),
                ExhibitorHaveDocumentDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())
        );

        final List<Document> docList = docQueryBuilder.orderRaw("lower(" + DocumentDao.Properties.Document_name.columnName + ")").build().list();

        if (!docList.isEmpty()) {

            documentsLabel.setText(L.get("features//exhibitors//label//lbl_documents"));

            // Cleared before filling, so the last-divider index below matches the last document
            // row.
            docContainer.removeAllViews();
            docContainer.setBackgroundColor(mColors.getLighterBackgroundColor());

            for (final Document document : docList) {
                RelativeLayout goodsItem = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_exhibitor_goods_group, (ViewGroup) mExhibitorLayout, false);

                MeaRegularTextView nameTV = (MeaRegularTextView) goodsItem.findViewById(R.id.goodsGroupName);
                ImageView arrowIcon = (ImageView) goodsItem.findViewById(R.id.goodsArrowText);

                arrowIcon.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

                nameTV.setText(document.getDocument_name());
                nameTV.setTextColor(mColors.getFontColor());

                goodsItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewController.changeFragment(new CachedPdfFragment(document.getId()), true, false, false);
                    }
                });

                docContainer.addView(goodsItem);
            }

            //Hide last divider
            if (docContainer.getChildCount() >= 1) {
                // One row is added per document, so the last child is at docList.size() - 1, and
                // its trailing divider is hidden.
                docContainer.getChildAt(docList.size() - 1).findViewById(R.id.goodsDivider).setVisibility(View.GONE);
            }
        } else {
            documentsLabel.setVisibility(View.GONE);
            docContainer.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorDocumentsTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorDocumentsBottomDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row per visible event block. Events linked through ExhibitorHaveEvent for this
     * exhibitor and convention are expanded into their blocks, filtered by user group, sorted by
     * the start time comparator, and rendered with date and time.
     */
    private void insertEvents() {
        MeaLightTextView eventsLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorEventsLabel);
        LinearLayout eventContainer = (LinearLayout) mExhibitorLayout.findViewById(R.id.exhibitorEventsContainer);

        QueryBuilder<Event> eventQueryBuilder =
                mDaoSession.getEventDao().queryBuilder();
        Join join = eventQueryBuilder.join(EventDao.Properties.Id, ExhibitorHaveEvent.class, ExhibitorHaveEventDao.Properties.Event_id);
        join.where(
                ExhibitorHaveEventDao.Properties.Exhibitor_id.eq(mExhibitor.getId()),
                ExhibitorHaveEventDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())
        );

        // The query applies no ordering, because the order comes from sorting the expanded block
        // list later.
        final List<Event> eventList = eventQueryBuilder.build().list();

        if (!eventList.isEmpty()) {

            eventsLabel.setText(L.get("features//exhibitors//label//lbl_events"));


            List<EventData> eventsOfExhibitorList = new ArrayList<>();
            eventContainer.setBackgroundColor(mColors.getLighterBackgroundColor());

            //Get relevent Events, Block
            for (Event currentEvent : eventList) {

                // refresh reloads the event from the database and resetBlockList drops greenDAO's
                // cached to-many list, so getBlockList below queries the current blocks.
                currentEvent.refresh();
                currentEvent.resetBlockList();
                for (Block currentEventBlock : currentEvent.getBlockList()) {
                    Boolean userisInGroup = false;
                    Boolean blockHasGroup = false;
                    // The day is read from the block and then refreshed along with the block, so
                    // both hold current database values before they go into EventData.
                    Day currentEventDay = currentEventBlock.getDay();
                    currentEventBlock.refresh();
                    currentEventDay.refresh();

                    // Scans every BlockHaveUserGroup row for each block. Any row for this block
                    // marks it as restricted, and the block is allowed when the logged-in profile
                    // belongs to at least one of its groups.
                    for (BlockHaveUserGroup BlockHaveUserGroup1 : mDaoSession.getBlockHaveUserGroupDao().loadAll()) {
                        if (BlockHaveUserGroup1.getBlock_id() == currentEventBlock.getId()) {
                            blockHasGroup = true;
                            if (mCurrentProfile != null) {
                                if (mCurrentUserPreferences.isInGroup(mCurrentProfile, BlockHaveUserGroup1.getUserGroup_id())) {
                                    userisInGroup = true;
                                }
                            }
                        }
                    }


                    // Keeps unrestricted blocks and restricted blocks the user may see. For
                    // example, a block tied to groups 3 and 7 is kept for a user in group 7. It is
                    // dropped for a user in neither group, and also when nobody is logged in,
                    // because mCurrentProfile is then null.
                    if (blockHasGroup && userisInGroup || !blockHasGroup) {
                        // An event with two visible blocks gives two EventData entries and
                        // therefore two rows.
                        eventsOfExhibitorList.add(new EventData(currentEventDay, currentEventBlock, currentEvent, false));
                    }
                }
            }

            // Sorting covers all events at once, so blocks of different events are ordered
            // together by the comparator rather than grouped per event.
            Collections.sort(eventsOfExhibitorList, new EventStartTimeComparator());

            eventContainer.removeAllViews();
            //Generate Event.
            for (int IndexForEvents = 0; IndexForEvents < eventsOfExhibitorList.size(); IndexForEvents++) {

                EventData currentEventData = eventsOfExhibitorList.get(IndexForEvents);

                final Event event = currentEventData.mEvent;
                final Block block = currentEventData.mBlock;

                Day day = currentEventData.mDay;

                RelativeLayout eventLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.item_speaker_event, eventContainer, false);

                String speakerTime;
                // When the end is "null" or empty, the row shows only the start, prefixed by the
                // localised from-label, as date | from start. Otherwise it reads date | start -
                // end.
                String endTime = block.getEnd();

                if (endTime.equals("null") || endTime.isEmpty()) {

                    String timeFrom = L.get("features//events//label//lbl_time_from");
                    // The localised from-label is passed through Utils.replaceInFormat with an
                    // empty replacement and trimmed before the start time is added.
                    timeFrom = Utils.replaceInFormat(timeFrom, "").trim();

                    speakerTime = Format.convert(day.getDay_date(), Format.eDateTimeFormats.dateShort) + " | " +
                            timeFrom + " " + Format.convert(block.getStart(), Format.eDateTimeFormats.time);

                } else {

                    speakerTime = Format.convert(day.getDay_date(), Format.eDateTimeFormats.dateShort) + " | " +
                            Format.convert(block.getStart(), Format.eDateTimeFormats.time) + " - " +
                            Format.convert(block.getEnd(), Format.eDateTimeFormats.time);
                }

                MeaRegularTextView timeTv = (MeaRegularTextView) eventLayout.findViewById(R.id.time);
                timeTv.setTextColor(mColors.getFontColor());
                timeTv.setText(speakerTime);

                MeaRegularTextView eventTv = (MeaRegularTextView) eventLayout.findViewById(R.id.event);
                eventTv.setTextColor(mColors.getFontColor());
                eventTv.setText(event.getName());

                //Disable details button, when hasDetails flag is not set
                if (event.getHasDetail().equals("1")) {

                    // Replaces the main view directly through the fragment manager with the
                    // details of this event and block. The transaction goes on the back stack
                    // under EVENT_DETAIL, so back returns to this screen.
                    eventLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getFragmentManager().beginTransaction().replace(R.id.mainView, new EventDetailsFragment(event.getId(), block.getId())).addToBackStack("EVENT_DETAIL").commit();
                        }
                    });
                } else {
                    // Rows without details hide their arrow icon.
                    eventLayout.findViewById(R.id.icon).setVisibility(View.GONE);
                    eventLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Do nothing, because the event has no details
                        }
                    });
                }

                // The icon is tinted in both branches, even though it is already hidden in the
                // no-detail case.
                ImageView icon = (ImageView) eventLayout.findViewById(R.id.icon);
                icon.setColorFilter(mColors.getCorporateLinkColor());

                // Every row after the first gets a top border inset by 16 dp on the start side,
                // converted to pixels. The first row keeps its border as the layout defines it.
                if (IndexForEvents != 0) {
                    View topBorder = eventLayout.findViewById(R.id.topBorder);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBorder.getLayoutParams();
                    lp.setMarginStart((int) Utils.convertDpToPixel(16));
                    topBorder.setLayoutParams(lp);
                    topBorder.setBackgroundColor(mColors.getSeparatorColor());
                }

                eventContainer.addView(eventLayout);
            }
        } else {
            eventsLabel.setVisibility(View.GONE);
            eventContainer.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorEventsTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorEventsBottomDivider).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the contact section from the address, coordinates and weblink. Each of these counts as
     * absent when it is empty or "null", and the coordinates also when they are "0".
     */
    private void insertContact() {

        MeaLightTextView contactLabel = (MeaLightTextView) mExhibitorLayout.findViewById(R.id.exhibitorContactLabel);
        MeaRegularTextView contactInformation = (MeaRegularTextView) mExhibitorLayout.findViewById(R.id.exhibitorContact);
        LinearLayout contactContainer = (LinearLayout) mExhibitorLayout.findViewById(R.id.exhibitorContactContainer);

        contactLabel.setText(L.get("features//exhibitors//label//lbl_contact"));

        if (!mExhibitor.getAddress().isEmpty() && !mExhibitor.getAddress().equals("null")) {
            contactInformation.setText(Utils.prepareContent(mExhibitor.getAddress(), mExhibitor.getId()));
            contactInformation.setTextColor(mColors.getFontColor());
            contactInformation.setBackgroundColor(mColors.getLighterBackgroundColor());
        } else {
            contactInformation.setVisibility(View.GONE);
        }

        // Cleared so the map and weblink rows are not duplicated when onStart runs again.
        contactContainer.removeAllViews();
        contactContainer.setBackgroundColor(mColors.getLighterBackgroundColor());

        // A map row is added only when latitude and longitude are both non-empty, not "0" and not
        // "null".
        if (!mExhibitor.getLongitude().isEmpty() && !mExhibitor.getLatitude().isEmpty() && !mExhibitor.getLongitude().equals("0") && !mExhibitor.getLatitude().equals("0") && !mExhibitor.getLongitude().equals("null") && !mExhibitor.getLatitude().equals("null") ) {

            RelativeLayout contactItem = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_exhibitor_goods_group, (ViewGroup) mExhibitorLayout, false);
            contactItem.setBackgroundColor(getResources().getColor(R.color.white));

            MeaRegularTextView nameTV = (MeaRegularTextView) contactItem.findViewById(R.id.goodsGroupName);
            ImageView arrowIcon = (ImageView) contactItem.findViewById(R.id.goodsArrowText);

            arrowIcon.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

            nameTV.setText(L.get("features//exhibitors//label//lbl_show_on_map"));
            nameTV.setTextColor(mColors.getCorporateLinkColor());
            // The coordinate strings are parsed as floats when the row is built, and the listener
            // captures the resulting LatLng.
            final LatLng coordinates = new LatLng(Float.valueOf(mExhibitor.getLatitude()), Float.valueOf(mExhibitor.getLongitude()));
            contactItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a MapFragment at these coordinates with the exhibitor name and 17 as
                    // arguments.
                    mViewController.changeFragment(new MapFragment(coordinates, mExhibitor.getName(), 17), true, true);
                }
            });

            // Each contact row hides its own divider at first, and the two-row case below turns
            // the first one back on.
            contactItem.findViewById(R.id.goodsDivider).setVisibility(View.GONE);
            contactContainer.addView(contactItem);
        }

        if (!mExhibitor.getWeblink().isEmpty() && !mExhibitor.getWeblink().equals("null")) {

            RelativeLayout contactItem = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_exhibitor_goods_group, (ViewGroup) mExhibitorLayout, false);
            contactItem.setBackgroundColor(getResources().getColor(R.color.white));

            MeaRegularTextView nameTV = (MeaRegularTextView) contactItem.findViewById(R.id.goodsGroupName);
            ImageView arrowIcon = (ImageView) contactItem.findViewById(R.id.goodsArrowText);
            arrowIcon.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

            nameTV.setText(mExhibitor.getWeblink());
            nameTV.setTextColor(mColors.getCorporateLinkColor());

            contactItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewController.changeFragment(new WebViewFragment(mExhibitor.getWeblink(), true), true, true);
                }
            });

            contactItem.findViewById(R.id.goodsDivider).setVisibility(View.GONE);
            contactContainer.addView(contactItem);
        }

        //Set divider, if the layout only contains two items
        if (contactContainer.getChildCount() == 2) {
            // With both a map row and a weblink row, the first row's divider separates them. A
            // single row needs no divider.
            contactContainer.getChildAt(0).findViewById(R.id.goodsDivider).setVisibility(View.VISIBLE);
        }

        // The label was set unconditionally above. The whole section is hidden only when the
        // address, both coordinates and the weblink are all absent.
        if ((mExhibitor.getAddress().isEmpty() || mExhibitor.getAddress().equals("null")) && (mExhibitor.getLatitude().isEmpty() || mExhibitor.getLatitude().equals("null") || mExhibitor.getLatitude().equals("0")) && (mExhibitor.getLongitude().isEmpty() || mExhibitor.getLongitude().equals("null") || mExhibitor.getLongitude().equals("0")) && (mExhibitor.getWeblink().isEmpty() || mExhibitor.getWeblink().equals("null"))) {

            contactLabel.setVisibility(View.GONE);
            contactInformation.setVisibility(View.GONE);
            contactContainer.setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorContactTopDivider).setVisibility(View.GONE);
            mExhibitorLayout.findViewById(R.id.exhibitorContactBottomDivider).setVisibility(View.GONE);
        }
    }


    /**
     * With an empty back stack, back switches to a new ExhibitorsFragment built with 0, false and
     * -1. Otherwise the handling of the base class applies.
     */
    @Override
    protected void handleBackButton() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            mViewController.changeFragment(new ExhibitorsFragment(0, false, -1), false, false);
        } else
            super.handleBackButton();
    }

    /*
     * Getters & setters
     */
    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String mName) {
        ExhibitorDetailsFragment.mName = mName;
    }


    /**
     * Saves only the exhibitor id under exhibitorID, and the entity is loaded from the database
     * again on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mExhibitor != null) {
            outState.putLong("exhibitorID", mExhibitor.getId());
        }
    }

    /**
     * Runs after onCreateView and before onStart, so a restored id is loaded before onStart fills
     * the sections. Without saved state, the exhibitor set by the constructor is kept.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            mExhibitor = mDaoSession.getExhibitorDao().load(savedInstanceState.getLong("exhibitorID"));
        }
    }

}
