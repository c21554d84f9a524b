/*
 * Lists the posts of one idea wall and lets the user like other members' posts. refreshData adopts
 * the given list and sorts it in place by the current mode (time or likes), and sortBy re-sorts it
 * on request. getView works out per post whether it is anonymous, the user's own, or still
 * likable, and binds the avatar, title, name, time, like count, text and image. Tapping the author
 * opens their details. Tapping the like area calls likeClick, which counts the like at once, sends
 * the request, and the request callback undoes it if the server does not answer 200.
 */
package net.caldetra.mea.view.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.GamificationController;
import net.caldetra.mea.controll.manager.MeaConnectionManager;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.model.dataStructures.WOIPostData;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.WOILikeRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.WOIPostLikeComparator;
import net.caldetra.mea.util.comparators.WOIPostTimeComparator;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;

public class WOIAdapter extends BaseAdapter {

	private MainActivity mActivity;
	private int mLayoutResourceId;
	private List<WOIPostData> mWOIPosts;
	private FragmentManager mFragmentManager;
	private long mWallId;
	/**
	 * Localized label shown in place of a name on anonymous posts.
	 */
	private String mAnonymous;
	/**
	 * Read once at construction; each post's mMemberId is compared with it to mark the user's own
	 * posts, so mMemberId must not be null.
	 */
	private String mOwnMemberId;
	private MeaConnectionManager mConnection;
	/**
	 * Current sort mode, starting with time order; refreshData reapplies it to each new list.
	 */
	private int mSortBy;
	private GamificationController mGFController;
	private MeaColor mColors;

	public WOIAdapter(MainActivity activity, int layoutResourceId, FragmentManager fragmentManager, long wallId) {
		this.mActivity = activity;
		this.mLayoutResourceId = layoutResourceId;
		this.mFragmentManager = fragmentManager;
		this.mWallId = wallId;
		this.mWOIPosts = new ArrayList<>();
		this.mAnonymous = L.get("features//wallofidea//label//lbl_anonymous");
		this.mOwnMemberId = MeaUserManager.getInstance().getCurrentUserId();
		this.mConnection = MeaConnectionManager.getInstance();
		this.mSortBy = Const.WOI_SORT_BY_TIME;
		mColors = MeaColor.getInstance();
	}

	/**
	 * Keeps the caller's list instance, so the in-place sort also reorders the caller's list.
	 */
	public void refreshData(List<WOIPostData> postData) {
		mWOIPosts = postData;
		sortBy(mSortBy);

		notifyDataSetChanged();
	}

	public void sortBy(int sortBy) {
		mSortBy = sortBy;
		// A value other than the two modes is still stored but leaves the order unchanged.
		switch (mSortBy) {
			// sort by time
			case Const.WOI_SORT_BY_TIME:
				Collections.sort(mWOIPosts, new WOIPostTimeComparator());
				break;
			// sort by likes
			case Const.WOI_SORT_BY_LIKES:
				Collections.sort(mWOIPosts, new WOIPostLikeComparator());
				break;
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mWOIPosts != null ? mWOIPosts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final WOIPostData currentPost = mWOIPosts.get(position);
		// A post is anonymous when neither first nor last name has content.
		final boolean anonymous = !Utils.hasContent(currentPost.mFirstName) && !Utils.hasContent(currentPost.mLastName);
		final boolean myPost = currentPost.mMemberId.equals(mOwnMemberId);
		// Only other members' posts that are still marked likable can be liked.
		final boolean likeAllowed = !myPost && currentPost.mLikable;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(mLayoutResourceId, parent, false);
			holder.picture = (RoundedImageViewGlide) convertView.findViewById(R.id.personIcon);
			holder.title = (MeaLightTextView) convertView.findViewById(R.id.titleTextView);
			holder.name = (MeaLightTextView) convertView.findViewById(R.id.nameTextView);
			holder.time = (MeaLightTextView) convertView.findViewById(R.id.timeTextView);
			holder.post = (MeaLightTextView) convertView.findViewById(R.id.postTextView);
			holder.image = (ImageView) convertView.findViewById(R.id.postImage);
			holder.likeContent = (LinearLayout) convertView.findViewById(R.id.likeContent);
			holder.likeIcon = (ImageView) convertView.findViewById(R.id.likeIcon);
			holder.counter = (MeaLightTextView) convertView.findViewById(R.id.counterTextView);
			holder.content = (LinearLayout) convertView.findViewById(R.id.personLayout);

			// Divider views may be absent from the given layout, hence the null checks; colors are
			// set once per inflated view.
			View leftDivider = convertView.findViewById(R.id.leftDivider);
			if(leftDivider != null) {
				leftDivider.setBackgroundColor(mColors.getSeparatorColor());
			}

			View rightDivider = convertView.findViewById(R.id.rightDivider);
			if(rightDivider != null) {
				rightDivider.setBackgroundColor(mColors.getSeparatorColor());
			}

			holder.picture.setBorderColor(mColors.getSeparatorColor());
			holder.likeIcon.setColorFilter(mColors.getCorporateLinkColor());

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Starts a new request on the recycled image view before the post-specific load below.
		Glide.with(convertView.getContext()).load("null").into(holder.picture);

		if (!anonymous) {
			// The relative thumbnail path is prefixed with the server base URL; without a
			// thumbnail an empty path is loaded and a letter tile built from the names acts as
			// placeholder.
			Glide.with(convertView.getContext())
					.load(Utils.hasContent(currentPost.mPictureThumb) ? "https://events-cms.example" + currentPost.mPictureThumb : "")
					.placeholder(new BitmapDrawable(mActivity.getResources(), new LetterTileProvider(mActivity).getLetterTile(currentPost.mFirstName, currentPost.mLastName)))
					.dontAnimate()
					.into(holder.picture);
		} else {
			Glide.with(convertView.getContext())
					.load("null")
					.placeholder(R.drawable.woi_anonymous)
					.dontAnimate()
					.into(holder.picture);
		}

		final String title = currentPost.mTitle;
		// Titles are shown only on other members' posts.
		if (Utils.hasContent(title) && !myPost) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(title);
		} else {
			holder.title.setVisibility(View.GONE);
		}

		holder.name.setText(Utils.prepareContent(Utils.strong(anonymous ? mAnonymous
				: currentPost.mFirstName + " " + currentPost.mLastName)));
		// The name takes the link color only when it can open a profile and is not the user's own.
		holder.name.setTextColor(!anonymous && !myPost ? mColors.getCorporateLinkColor() : mColors.getFontColor());

		holder.time.setText(currentPost.mTimeText);

		holder.counter.setText(String.valueOf(currentPost.mLikes));

		// Text is shown unless it is null, the text "null" or empty; the post id is passed along
		// to prepareContent.
		if (currentPost.mPostText != null && !currentPost.mPostText.equals("null") && !currentPost.mPostText.isEmpty()) {
			holder.post.setVisibility(View.VISIBLE);
			holder.post.setText(Utils.prepareContent(Utils.strong(currentPost.mPostText),
					Long.valueOf(currentPost.mPostId)));
		} else {
			holder.post.setVisibility(View.GONE);
		}

		if (currentPost.mPostImage != null && !currentPost.mPostImage.isEmpty() && !currentPost.mPostImage.equals("null")) {
			// Post images use the same base URL; the image view is hidden when there is no image,
			// so recycled rows do not show an old one.
			String imgPath = "https://events-cms.example" + currentPost.mPostImage;
			Glide.with(mActivity).load(imgPath).dontAnimate().into(holder.image);
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.GONE);
		}

		final boolean isAnonymous = anonymous;
		holder.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Anonymous posts have no profile, so a tap does nothing.
				if (!isAnonymous) {
					mFragmentManager.beginTransaction().replace(R.id.mainView, new PersonsDetailsFragment(currentPost.mMemberId)).addToBackStack("person_DETAIL").commit();
				}
			}
		});

		final boolean isLikeAllowed = likeAllowed;
		holder.likeContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				likeClick(currentPost, isLikeAllowed);
			}
		});

		// Own posts show the like area at half opacity; tapping it still calls likeClick, which
		// does nothing because likeAllowed is false.
		ViewCompat.setAlpha(holder.likeContent, myPost ? .5f : 1.0f);

		// Shows the "to like" icon while a like is still possible and on own posts, otherwise the
		// "liked" icon.
		holder.likeIcon.setImageResource(likeAllowed || myPost ? R.drawable.to_like : R.drawable.liked);


		return convertView;
	}

	/**
	 * Nothing happens offline or when liking is not allowed. Otherwise the request is sent and a
	 * popup shows for 1500 ms. The post is then marked unlikable and its count raised at once,
	 * e.g. 4 becomes 5, and the request callback sets it back to 4 on failure.
	 */
	private void likeClick(WOIPostData currentPost, boolean likeAllowed) {
		boolean canSend = mConnection.isNetworkConnected() && likeAllowed;

		if (canSend) {
			sendWOILikeRequest(String.valueOf(mWallId), currentPost);
			Utils.showPopupWithIcon(mActivity, L.get("features//wallofidea//label//lbl_like"), R.drawable.liked_popup, 1500L, true);

			currentPost.mLikable = false;
			currentPost.mLikes++;
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		RoundedImageViewGlide picture;
		MeaLightTextView title;
		MeaLightTextView name;
		MeaLightTextView time;
		MeaLightTextView post;
		ImageView image;
		LinearLayout likeContent;
		ImageView likeIcon;
		MeaLightTextView counter;
		LinearLayout content;
	}

	private void sendWOILikeRequest(final String wallId, final WOIPostData currentPost) {
		WOILikeRequest request = new WOILikeRequest() {

			@Override
			protected void interrupted() {
				// When the request reports an interruption, a fresh request is sent for the same
				// wall and post.
				sendWOILikeRequest(wallId, currentPost);
			}
		};
		request.setCallbackWithParams(new BaseRequest.CallbackWithParams() {

			@Override
			public void callback(Object params) {
				// revert the optimistic like if the request failed
				if ((int) params != 200) {
					currentPost.mLikable = true;
					currentPost.mLikes--;
					notifyDataSetChanged();
				}
			}
		});
		// Sends the wall id and the post id as string parameters.
		request.execute(wallId, String.valueOf(currentPost.mPostId));
	}
}
