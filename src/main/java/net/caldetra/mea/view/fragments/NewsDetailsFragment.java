/*
 * Shows one news item in full: an image with caption, title, timestamp, author, body text, a
 * source link and a favourite star, and hides each block whose field is empty. The item comes from
 * the constructor, from a deep-link id loaded from the database, or from the id restored in
 * onActivityCreated. Whichever route sets mNews has to finish before onStart, which then fills the
 * views, or calls errorHandling if no item is set. News notifications are blocked from
 * onCreateView until onDestroyView lifts the block.
 */
package net.caldetra.mea.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class NewsDetailsFragment extends MeaFragment {
    private static final String TAG = NewsDetailsFragment.class.getSimpleName();
    /**
     * Milliseconds the favourite confirmation popup stays visible before the delayed runnable in
     * showPopup dismisses it.
     */
    private static final int MAX_LIKE_POPUP_TIME = 1000;
	private List<String> mTextList = new ArrayList<String>();
	private List<String> mImgUrls = new ArrayList<String>();
	
	/*Elements*/
	private News mNews;
    /**
     * Static, so a name set through setName on any instance is what getName returns for every
     * instance of this fragment.
     */
    private static String mName;

    /**
     * Leaves mNews null, so the item has to come from initDeepLinkParams or from the id restored
     * in onActivityCreated; otherwise onStart falls through to errorHandling.
     */
    public NewsDetailsFragment(){

    }

    /**
     * Keeps the item only in a field; once the fragment is recreated, the item comes back only
     * through the id that onSaveInstanceState writes.
     */
    public NewsDetailsFragment(News news){
        mNews = news;
    }
	
	/*Main Layout*/
	private View mLayout;
	private Activity mActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		
		// The activity is taken from the Controller singleton and used later for image loading,
		// resource lookups and the popup dialog.
		mActivity = Controller.getInstance().getCurrentActivity();
		mLayout = inflater.inflate(R.layout.news_detail, container, false);
		mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
		
		ScrollView sv = (ScrollView) mLayout.findViewById(R.id.newsDetailScrollView);
		enableSaveScrollViewPosition(sv);

        // Blocks news notifications while this detail view exists; onDestroyView unblocks them, so
        // the two calls must stay paired.
        NotificationController.getInstance().blockNotifications(NotificationConst.eNotificationType.NEWS);
		
		return mLayout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
        // mNews is still null here if neither a constructor, a deep link nor saved state supplied
        // an item.
        if (mNews != null) {
            /*Mark News as read*/
            if (!mNews.getIsRead()) {
                // Only items not yet flagged as read are written as read.
                UserDataHelper.markNewsAsRead(mNews);
            }

            // The screen path carries the item id, so item 42 is tracked as "news-detail/42" with
            // its title.
            mPiwikTracker.trackScreenView("news-detail/" + mNews.getId(), mNews.getTitle(), mActivity.getApplicationContext());
            setTitle(mNews.getTitle());
            enableBackButton();

            final ImageView favImg;

            /*Image*/
            if (!Utils.hasContent(mNews.getPhotoPath())) {
                mLayout.findViewById(R.id.newsImgLayout).setVisibility(View.GONE);
            } else {
				/* Width and height of Image */
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppSettings.screenWidth / 3 * 2);
                // The params built just above make the image full width and two thirds of the
                // screen width tall; the integer division runs first, so a 1080 px wide screen
                // gives 1080 / 3 * 2 = 720 px.
                ImageView imageView = (ImageView) mLayout.findViewById(R.id.newsImg);
                imageView.setLayoutParams(params);

                // The placeholder drawable shows until Glide has loaded the photo into the image
                // view.
                Glide.with(mActivity).load(mNews.getPhotoPath())
                        .placeholder(R.drawable.placeholder_image)
                        .into(new GlideDrawableImageViewTarget(imageView));

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap opens the picture screen with the photo path and its caption, or
                        // an empty string when there is no caption.
                        mViewController.changeFragment(new PictureFragment(mNews.getPhotoPath(), Utils.hasContent(mNews.getPhotoTitle()) ? mNews.getPhotoTitle() : ""), true, true);
                    }
                });

                // An empty caption hides the caption view; the photo itself stays visible.
                if (!Utils.hasContent(mNews.getPhotoTitle())) {
                    mLayout.findViewById(R.id.newsImgTitle).setVisibility(View.GONE);
                } else {
                    MeaRegularTextView imgTitle = (MeaRegularTextView) mLayout.findViewById(R.id.newsImgTitle);
                    imgTitle.setText(mNews.getPhotoTitle());
                    imgTitle.setTextColor(mColors.getFontColor());
                }
            }

            /*Title*/
            if (Utils.hasContent(mNews.getTitle())) {
                MeaRegularTextView tvNewsTitle = (MeaRegularTextView) mLayout.findViewById(R.id.tvNewsDetailsTitle);
                tvNewsTitle.setText(mNews.getTitle());
                tvNewsTitle.setTextColor(mColors.getFontColor());
                tvNewsTitle.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                mLayout.findViewById(R.id.tvNewsDetailsTitle).setVisibility(View.GONE);
            }

            /*Timestamp*/
            if (mNews.getUnix_ts() > 0) {
                MeaRegularTextView tvNewsTimestamp = (MeaRegularTextView) mLayout.findViewById(R.id.tvNewsDetailsTimestamp);
                tvNewsTimestamp.setTextColor(mColors.getLighterFontColor());
                tvNewsTimestamp.setText(Utils.changeTimeformatForToday(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(mNews.getUnix_ts())), false));
            } else {
                mLayout.findViewById(R.id.tvNewsDetailsTimestamp).setVisibility(View.GONE);
            }

            /*Author*/
            if (Utils.hasContent(mNews.getAuthor())) {
                MeaRegularTextView author = (MeaRegularTextView) mLayout.findViewById(R.id.tvNewsAuthor);
                // The text is the localized author label, then ": ", then the author's name.
                author.setText(L.get("features//news//label//lbl_author") + ": " + mNews.getAuthor());
                author.setTextColor(mColors.getLighterFontColor());
            } else {
                mLayout.findViewById(R.id.tvNewsAuthor).setVisibility(View.GONE);
            }
             /* Fav */
            favImg = (ImageView) mLayout.findViewById(R.id.newsFavImg);
            // The star starts in the stored favourite state; API 16 and later set it with
            // setBackground, older versions with setBackgroundDrawable.
            if (UserDataHelper.isNewsFav(mNews)) {
                if (Build.VERSION.SDK_INT >= 16) {
                    favImg.setBackground(mActivity.getResources().getDrawable(R.drawable.fav_star_filled));
                } else {
                    favImg.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.fav_star_filled));
                }
            } else {
                if (Build.VERSION.SDK_INT >= 16) {
                    favImg.setBackground(mActivity.getResources().getDrawable(R.drawable.fav_star_line));
                } else {
                    favImg.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.fav_star_line));
                }
            }
            // SRC_ATOP keeps the star's shape and paints it in the link colour.
            favImg.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
            favImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the stored favourite state and swaps the star; the
                    // confirmation popup appears only when the item is added.
                    if (UserDataHelper.isNewsFav(mNews)) {
                        UserDataHelper.removeNewsFromFav(mNews);
                        favImg.setBackground(mActivity.getResources().getDrawable(R.drawable.fav_star_line));
                    } else {
                        UserDataHelper.addNewsToFav(mNews);
                        favImg.setBackground(mActivity.getResources().getDrawable(R.drawable.fav_star_filled));
                        showPopup();
                    }
                    // Tints the newly set drawable with the link colour, in the same way as when
                    // the screen starts.
                    favImg.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                }
            });
            /*Text*/
            if (Utils.hasContent(mNews.getText())) {
                MeaRegularTextView tvNewsText = (MeaRegularTextView) mLayout.findViewById(R.id.tvNewsDetailsText);
                // Links in the body take the link colour; the text is first run through
                // Utils.prepareContent together with the item id.
                tvNewsText.setLinkTextColor(mColors.getCorporateLinkColor());
                tvNewsText.setText(Utils.prepareContent(mNews.getText(), mNews.getId()));
                // Link taps go through LinkToWebView, which gets the fragment manager and two
                // labels naming this item and the current convention.
                tvNewsText.setMovementMethod(new LinkToWebView(getFragmentManager(), "News: " + mNews.getId(), "ConventionId: " + mGlobalPreferences.getCurrentConventionString()));
                tvNewsText.setTextColor(mColors.getFontColor());
            } else {
                mLayout.findViewById(R.id.tvNewsDetailsText).setVisibility(View.GONE);
            }

            /*Source*/
            if (Utils.hasContent(mNews.getSource())) {
                // The source is shown in link colour after a localized "Source: " label, and a tap
                // opens it in a WebViewFragment.
                final MeaRegularTextView source = (MeaRegularTextView) mLayout.findViewById(R.id.tvNewsSource);
                final MeaRegularTextView sourceLbl = (MeaRegularTextView) mLayout.findViewById(R.id.tvNewsSourceLabel);

                sourceLbl.setText(L.get("features//news//label//lbl_source") + ": ");
                sourceLbl.setTextColor(mColors.getLighterFontColor());
                source.setText(mNews.getSource());
                source.setTextColor(mColors.getCorporateLinkColor());
                source.disableColorChange();
                source.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewController.changeFragment(new WebViewFragment(mNews.getSource(), true), true, true);
                    }
                });
            } else {
                // The label and the value are hidden together, so a label never shows without a
                // source.
                mLayout.findViewById(R.id.tvNewsSource).setVisibility(View.GONE);
                mLayout.findViewById(R.id.tvNewsSourceLabel).setVisibility(View.GONE);
            }
        } else {
            errorHandling();
        }
    }
	
	@Override
	protected void handleBackButton() {
		// With an empty back stack there is no earlier screen to return to, so back replaces this
		// screen with the news list; otherwise the inherited handling runs.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			mViewController.changeFragment(new NewsFragment(), false, false);
		} else {
			super.handleBackButton();
		}
	}

	@Override
	public boolean initDeepLinkParams(String parameter) {
		boolean valid = false;		
		// The second segment after splitting on "/" is the id, so "news/17" loads item 17. valid
		// becomes true once the id parses and the load call returns, even if no row matched and
		// mNews is now null, in which case onStart calls errorHandling. A parameter with no "/" or
		// a non-numeric second segment returns false.
		String[] deepLinkTmpParams = parameter.split("/");
		if (deepLinkTmpParams.length > 1) {
			try {
				long newsID = Long.parseLong(deepLinkTmpParams[1]);
				mNews = DatabaseController.mDaoSession.getNewsDao().load(newsID);
				
				valid = true;
			} catch (Exception e) {
				Log.w(TAG, "initDeepLinkParams - Can not parse long values.");
			}
		}
		
		return valid;
	}
    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    /**
     * Shows a small confirmation dialog after an item is added to favourites. The dialog has no
     * title, a transparent background and no dimming. A Handler on the calling thread's looper
     * closes it after MAX_LIKE_POPUP_TIME.
     */
    private void showPopup() {
        final Dialog dialog = new Dialog(mActivity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layoutInflater = mActivity.getLayoutInflater();
        // Inflated with no parent because setContentView attaches it to the dialog afterwards.
        View popupLayout = layoutInflater.inflate(R.layout.person_popup_fav, null);

        MeaLightTextView likeTv = (MeaLightTextView) popupLayout.findViewById(R.id.favTvPopup);
        likeTv.setText(L.get("features//persons//persondetail//label//lbl_favorite"));
        likeTv.setTextColor(Color.WHITE);

        ImageView image = (ImageView) popupLayout.findViewById(R.id.favIconPopup);
        image.setColorFilter(Color.WHITE);

        dialog.setContentView(popupLayout);
        Window windowOfDialog = dialog.getWindow();
        windowOfDialog.setBackgroundDrawableResource(R.color.transparent);
        // A transparent window and a dim amount of zero leave the screen behind fully visible, so
        // only the popup's own content shows.
        windowOfDialog.getAttributes().dimAmount = 0;

        dialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, MAX_LIKE_POPUP_TIME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mNews != null) {
            // Only the id is saved; onActivityCreated reads it back under the same "newsID" key
            // and reloads the item from the database.
            outState.putLong("newsID", mNews.getId());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView and before onStart, so the restored item is in place before the
        // views are filled, and it replaces whatever the constructor set.
        if (savedInstanceState != null)
            mNews = mDaoSession.getNewsDao().load(savedInstanceState.getLong("newsID"));
    }

    @Override
    public void onDestroyView() {

        // Lifts the block set in onCreateView.
        NotificationController.getInstance().unblockNotifications(NotificationConst.eNotificationType.NEWS);
        super.onDestroyView();
    }
}
