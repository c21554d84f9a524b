/*
 * Builds a scrollable page of views from a JSON array of page elements. The constructor puts a
 * ScrollView holding a vertical LinearLayout (mContainer) into the given container.
 * generateContent then sorts the elements and hands each one to an add…Element method chosen by
 * its "type" string. Each add method reads its fields from the element's content object, builds
 * views sized from mUsableWidth and mCorrespondingHeight, and appends them to mContainer in sorted
 * order. Taps open fragments in R.id.mainView through mFragmentManager, or start intents. mPageId
 * and mPageElementId are set for each element before its add method runs, and text and headline
 * elements read them as a label.
 */
package net.caldetra.mea.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.comparators.CustomPageComparator;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.CachedPdfFragment;
import net.caldetra.mea.view.fragments.MapFragment;
import net.caldetra.mea.view.fragments.PictureFragment;
import net.caldetra.mea.view.fragments.TouchableMapFragment;
import net.caldetra.mea.view.fragments.VideoFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;
import net.caldetra.mea.view.fragments.YoutubeWebFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericContentGenerator {

	/**
	 * Page id taken from the first element that is handled; "-1" means none has been read yet, and
	 * nothing resets it afterwards.
	 */
	private String mPageId = "-1";
	/**
	 * Id of the element being built; it is overwritten for every element and defaults to "-1" when
	 * the JSON lacks it.
	 */
	private String mPageElementId = "-1";
	private GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
	private MeaColor mColors = MeaColor.getInstance();
	/**
	 * Width in pixels left for content after the padding on both sides; images, maps and video
	 * teasers are sized to it.
	 */
	private int mUsableWidth;
	/**
	 * Height that goes with mUsableWidth at a 0.5625 (16:9) ratio, used for maps and video
	 * teasers.
	 */
	private int mCorrespondingHeight;
	private LinearLayout mContainer;
	private Activity mActivity;
	private FragmentManager mFragmentManager;
	private float mDensity;

	public GenericContentGenerator(LinearLayout container, Activity activity) {

		mActivity = activity;
		// The fragment manager comes from the controller's current activity, not from the activity
		// passed in; every fragment opened by a tap goes through it.
		mFragmentManager = Controller.getInstance().getCurrentActivity().getSupportFragmentManager();
		
		// Screen density read once here; dp values in the add methods are multiplied by it to get
		// pixels.
		mDensity = AppSettings.density;
		//Add ScrollView
		FrameLayout.LayoutParams scrollViewParameters =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Only the ScrollView is added to the caller's container; all generated elements go into
		// mContainer inside it, so long pages scroll.
		ScrollView contentScrollView  = new ScrollView(mActivity);
		contentScrollView.setLayoutParams(scrollViewParameters);
		container.addView(contentScrollView);

		//Get PaddingMargin
		float paddingDp = mActivity.getResources().getDimension(R.dimen.activity_horizontal_margin);

		//Prepare Container
		LinearLayout.LayoutParams containerParameters = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mContainer = new LinearLayout(mActivity);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mContainer.setLayoutParams(containerParameters);
		
		// The same margin is used on all four sides, which is why 2 * paddingDp is taken off the
		// screen width below.
		mContainer.setPadding((int) paddingDp, (int) paddingDp, (int) paddingDp, (int) paddingDp);

		//Make some basic calculations for implementing elements later
		mUsableWidth = (int) (AppSettings.screenWidth - 2 * paddingDp);
		//Img/Map ratio
		mCorrespondingHeight = (int)(mUsableWidth * 0.5625);


		//Move Views into ScrollView
		contentScrollView.addView(mContainer);
	}

	
	/**
	 * Parses data as a JSON array and appends one view group per recognised element. If the whole
	 * string fails to parse, nothing is added.
	 */
	public void generateContent(String data) {
		try {
			//Prepare Json from String
			JSONArray elementsArray = new JSONArray(data);

			//Sort JSON Array to remove possible false order
			List<JSONObject> elementsList = new ArrayList<JSONObject>();
			// The elements are copied into a List so that Collections.sort can reorder them; a
			// JSONArray cannot be sorted in place.
			for (int IndexForList = 0; IndexForList < elementsArray.length(); IndexForList++) {
				elementsList.add(elementsArray.getJSONObject(IndexForList));
			}

			// The display order is whatever CustomPageComparator defines, not the order in the
			// JSON.
			Collections.sort(elementsList, new CustomPageComparator());

			//Iterate through Array; for each element do...
			for (JSONObject currentElementObject : elementsList) {
				// This try sits inside the loop, so an element with missing or bad fields is
				// skipped and the following elements are still built.
				try {

				JSONObject contentObject = currentElementObject.getJSONObject("page_element_content");

				// Only the first handled element sets the page id; later elements keep it even if
				// their page_id differs.
				if (mPageId.equals("-1")) {
					mPageId = currentElementObject.getString("page_id");
				}

				// Must be set before the add call below, because the text and headline builders
				// put it into their label.
				mPageElementId = currentElementObject.optString("page_element_id", "-1");

				String contentType = contentObject.getString("type");
				// A type not listed here adds no view and throws nothing.
				switch (contentType) {
					case "video":
						addVideoElement(contentObject);
						break;
					case "vertical_spacing":
						addVerticalSpacingElement(contentObject);
						break;
					case "text":
						addTextElement(contentObject);
						break;
					case "image":
						addImageElement(contentObject);
						break;
					case "map":
						addMapElement(contentObject);
						break;
					case "push_button":
						addButtonElement(contentObject);
						break;
					case "headline":
						addHeadlineElement(contentObject);
						break;
				}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Removes every generated view but keeps mContainer inside its ScrollView, so generateContent
	 * can fill it again. mPageId keeps its earlier value.
	 */
	public void freeMemoryOfGenerator() {
		mContainer.removeAllViews();
	}


	/*
	 * Import Element into layout
	 */
	private void addVerticalSpacingElement(JSONObject contentObject) {

		// vertical_spacing_value is read as a string and parsed as an integer; a non-numeric value
		// throws here and the spacer is skipped.
		try {
			//Get Attributes
			int verticalSpacingValue = Integer.valueOf(contentObject.getString("vertical_spacing_value"));

			//Calculate exact vertical spacing for multiple screen densities
			int spacingDp = (int)(verticalSpacingValue * mDensity);

			//Configure LayoutParms
			LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, spacingDp);

			//Create X-Layout
			View spacingElement = new View(mActivity);

			//Configure X-Layout
			spacingElement.setLayoutParams(viewLayoutParams);

			//Add Element to container (Insert X-Layout into Layout)
			mContainer.addView(spacingElement);

		} catch (Exception e) {
		}
	}

	/**
	 * Adds a full-width body text view. prepareContent receives a "PageId … | ElementId …" label
	 * along with the text.
	 */
	private void addTextElement(JSONObject contentObject) {

		try {

			//Get attributes from JSON
			CharSequence content = Utils.prepareContent(contentObject.getString("text_content"), "PageId "+ mPageId
					+ " | ElementId "
					+ mPageElementId);

			//Configure LayoutParams
			LinearLayout.LayoutParams textViewLayoutParams =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			//Create X-Layout
			MeaLightTextView textElement = new MeaLightTextView(mActivity);

			//Configure X-Layout
			textElement.setText(content);
			// Colours come from the shared MeaColor instance, so every element follows the current
			// colour scheme.
			textElement.setTextColor(mColors.getFontColor());
			textElement.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
					.getDimension(R.dimen.mainTextSize));
			textElement.setLinkTextColor(mColors.getCorporateLinkColor());
			// Link taps in the text go to LinkToWebView, which receives the fragment manager
			// together with labels for the page, the element and the current convention.
			textElement.setMovementMethod(new LinkToWebView(mFragmentManager,
					"CustomPage",
					"PageId "+ mPageId
					+ " | ElementId "
					+ mPageElementId, "ConventionId: "+ mGlobalPreferences
					.getCurrentConventionString()));


			textElement.setLayoutParams(textViewLayoutParams);
			textElement.disableColorChange();

			//Add Element to container (Insert X-Layout into Layout)
			mContainer.addView(textElement);

		} catch (Exception e) {
		}
	}

	/**
	 * Same build as a text element, but it uses the larger detailsDescriptionTextSize and bold
	 * type, and prepareContent gets no label.
	 */
	private void addHeadlineElement(JSONObject contentObject) {

		try {

			//Get attributes from JSON
			CharSequence content = Utils.prepareContent(
					contentObject.getString("headline_content"));

			//Configure LayoutParms
			LinearLayout.LayoutParams headlineLayoutParams =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			//Create X-Layout
			MeaLightTextView headlineElement = new MeaLightTextView(mActivity);

			//Configure X-Layout


			headlineElement.setText(content);
			headlineElement.setTextColor(mColors.getFontColor());
			headlineElement.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
					.getDimension(R.dimen.detailsDescriptionTextSize));
			headlineElement.setTypeface(null, Typeface.BOLD);
			headlineElement.setLinkTextColor(mColors.getCorporateLinkColor());
			headlineElement.setMovementMethod(new LinkToWebView(mFragmentManager,
					"CustomPage",
					"PageId "+ mPageId
					+ " | ElementId "
					+ mPageElementId, "ConventionId: "+ mGlobalPreferences
					.getCurrentConventionString()));
			headlineElement.setLayoutParams(headlineLayoutParams);

			//Add Element to container (Insert X-Layout into Layout)
			mContainer.addView(headlineElement);

		} catch (Exception e) {
		}
	}

	/**
	 * Builds a button out of two nested views: an outer container with rounded edges in the
	 * corporate colour, and an inner text view that covers it except for a one-dp inset.
	 */
	private void addButtonElement(JSONObject contentObject) {

		try {

			//Get Attributes from JSON
			final String linkForCheck;
			final String link;
			final boolean externEnabled;
			final boolean outlineEnabled;
			// Any of these four fields missing makes the get… call throw, and the button is not
			// added.
			String buttonText = contentObject.getString("button_title");
			link = contentObject.getString("button_link");
			externEnabled = contentObject.getBoolean("button_extern");
			outlineEnabled = contentObject.getBoolean("button_outline");

			// Scheme and extension checks in buttonClick use this lower-cased copy; the original
			// link is kept for opening, because web URLs can be case-sensitive.
			linkForCheck = link.toLowerCase();

			//Prepare Values for UI
			int buttonHeight = (int)mActivity.getResources().getDimension(R.dimen.buttonHeight);
			// With a density of 2 this gives a 2 px outline, 14 px top and bottom margins and 10
			// px of side text padding.
			int spacingOutline = (int)(1 * mDensity);
			int marginTopAndBottom = (int)(7 * mDensity);
			int textPadding = (int)(5 * mDensity);

			//Prepare LP For Parent
			LinearLayout.LayoutParams buttonContainerParameters = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
					buttonHeight);
			buttonContainerParameters.setMargins(0, marginTopAndBottom, 0, marginTopAndBottom);

			//Prepare Parent
			LinearLayout buttonContainer = new LinearLayout(mActivity);
			buttonContainer.setOrientation(LinearLayout.VERTICAL);
			buttonContainer.setLayoutParams(buttonContainerParameters);
			// This padding is the visible outline width: the child fills the rest, so only this
			// ring of the container's background shows.
			buttonContainer.setPadding(spacingOutline, spacingOutline, spacingOutline, spacingOutline);
			buttonContainer.setGravity(Gravity.CENTER);

			//Apply Rounded Edges Image
			buttonContainer.setBackgroundResource(R.drawable.button_container_round_edges);
			//Adjust Background to CorpColor
			buttonContainer.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

			//Prepare LP For Child
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			// Outlined style: the child is filled with the page background and shows
			// corporate-coloured text, so the container's one-dp ring reads as a border.
			if(outlineEnabled) {
				//Prepare Child
				MeaRegularTextView buttonElementWithOutLine = new MeaRegularTextView(mActivity);
				buttonElementWithOutLine.setGravity(Gravity.CENTER);
				buttonElementWithOutLine.setPadding(textPadding, 0, textPadding, 0);
				buttonElementWithOutLine.setText(buttonText);
				buttonElementWithOutLine.setTextColor(mColors.getCorporateBackgroundColor());
				buttonElementWithOutLine.setEllipsize(TextUtils.TruncateAt.END);
				buttonElementWithOutLine.setSingleLine(true);
				buttonElementWithOutLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
						.getDimension(R.dimen.detailsDescriptionTextSize));

				//Apply its LP
				buttonElementWithOutLine.setLayoutParams(buttonLayoutParams);

				//Apply Rounded Edges Image
				buttonElementWithOutLine.setBackgroundResource(R.drawable.button_round_edges);

				//Correct ColorMatch from applying Image
				buttonElementWithOutLine.getBackground().setColorFilter(mColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
				buttonElementWithOutLine.disableColorChange();
				// Both branches pass the same captured values to buttonClick, so the two styles
				// behave the same when tapped.
				buttonElementWithOutLine.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						buttonClick(linkForCheck, link, externEnabled);
					}
				});

				//Apply its container
				buttonContainer.addView(buttonElementWithOutLine);
			}
			else {
				//Prepare Child
				MeaLightTextView buttonElementNoOutLine = new MeaLightTextView(mActivity);
				// Filled style: the child is corporate-coloured with contrast-coloured text, so
				// the ring blends in. Unlike the outlined branch, the title is parsed as HTML
				// here.
				buttonElementNoOutLine.setGravity(Gravity.CENTER);
				buttonElementNoOutLine.setPadding(textPadding, 0, textPadding, 0);
				buttonElementNoOutLine.setText(Html.fromHtml(buttonText));
				buttonElementNoOutLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources()
						.getDimension(R.dimen.detailsDescriptionTextSize));
				buttonElementNoOutLine.setTextColor(mColors.getCorporateContrastColor());
				buttonElementNoOutLine.setEllipsize(TextUtils.TruncateAt.END);
				buttonElementNoOutLine.setSingleLine(true);

				//Apply its LP
				buttonElementNoOutLine.setLayoutParams(buttonLayoutParams);

				//Apply Rounded Edges Image
				buttonElementNoOutLine.setBackgroundResource(R.drawable.button_round_edges);

				//Correct ColorMatch from applying Image
				buttonElementNoOutLine.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
				buttonElementNoOutLine.disableColorChange();
				buttonElementNoOutLine.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						buttonClick(linkForCheck, link, externEnabled);
					}
				});

				//Apply its container
				buttonContainer.addView(buttonElementNoOutLine);
			}

			mContainer.addView(buttonContainer);

		} catch(Exception e) {
		}



	}

	/**
	 * Adds an image at full usable width. A tap opens a gallery view, a linked document or page,
	 * or nothing, depending on the content fields.
	 */
	private void addImageElement(JSONObject contentObject) {

		try {

			// Get attributes from JSON
			final String pictureTitle = contentObject.getString("image_title");
			final boolean galleryModeEnabled = contentObject.getBoolean("image_gallery_mode");
			final String pictureSrc = contentObject.getString("image_src");
			final String pictureLink = contentObject.getString("image_link");

			//Prepare String sourceBuilder for imgSrc|pictureFragment
			final StringBuilder sourceBuilder = new StringBuilder();
			// image_src is treated as a path and appended to a fixed base; the same full URL is
			// used for both the Glide load and the gallery fragment.
			sourceBuilder.append("https://content.example").append(pictureSrc);

			//Prepare Values for UI
			LinearLayout.LayoutParams teaserLayoutParams = new LinearLayout.LayoutParams(mUsableWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

			//Prepare Element
			final ImageView imageElement = new ImageView(mActivity);
			imageElement.setLayoutParams(teaserLayoutParams);
			imageElement.setScaleType(ImageView.ScaleType.CENTER);
			imageElement.setAdjustViewBounds(true);

			//Determine if for not having galleryMode and not having any appropriate link
			if (galleryModeEnabled) {

				//Check for galleryMode|selectedImgView
				imageElement.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						//Open imgSrc|pictureFragmentDialog
						PictureFragment pictureDialogFragment = new PictureFragment(sourceBuilder.toString(), pictureTitle);
						mFragmentManager.beginTransaction().replace(R.id.mainView, pictureDialogFragment)
								.addToBackStack("PICTURE").commit();

					}
				});
			} else {

				//Determine if !=null
				if (!pictureLink.equals("null")) {

					//Check for applying ref to child
					imageElement
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									//Check for which type of ext
									if (pictureLink
											.contains(".pdf")) {

										//Open imgSrc|cachedPdfFragment
										mFragmentManager.beginTransaction().replace(R.id.mainView,
												new CachedPdfFragment(pictureLink)).addToBackStack("DOCUMENT").commit();

									} else {

										//Open imgSrc|webViewFragment
										mFragmentManager.beginTransaction().replace(R.id.mainView,
												new WebViewFragment(pictureLink, true)).addToBackStack("WEB_VIEW").commit();

									}

								}
							});

				}
			}

			//Actually apply img to element
			Glide.with(mActivity)
					.load(sourceBuilder.toString())
					.placeholder(R.drawable.imageplaceholder)
					.fitCenter()
					.dontAnimate()
					.into(imageElement);

			//Add imgElement to parent
			mContainer.addView(imageElement);

		} catch (Exception e) {
		}
	}

	private void addMapElement(JSONObject contentObject) {

		try {

			// Commas are turned into dots so a decimal-comma value parses. Example: "14,5" becomes
			// "14.5", and it is later cast to int 14 for the web map.
			float zoomFactor = Float.valueOf(contentObject.getString("map_zoom_factor").replace(",", "."));
			String location = contentObject.getString("map_location_name");
			// Latitude and longitude are parsed as float before being widened into LatLng.
			final LatLng currentAddress = new LatLng(Float.valueOf(contentObject.getString("map_lat")), Float.valueOf(contentObject.getString("map_lon")));

			//Native map vs web map on BlackBerry
			if (!AppSettings.isBlackBerryOS) {

				mapNative(location, zoomFactor, currentAddress);		

			}
			else {

				mapBlackBerry(zoomFactor, location, currentAddress);			
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Adds a 16:9 video teaser with a centred play button. A tap opens either the MP4 stream or
	 * the youtube video.
	 */
	private void addVideoElement(JSONObject contentObject) {


		try {

			//Prepare Values for UI | Usability
			final String videoTitle;
			final String sourceMP4;
			final String youtubeID;
			final String teaserSource;


			// All four fields must exist; an absent value must come through as JSON null ("null")
			// or the element is skipped.
			videoTitle = contentObject.getString("video_title");
			sourceMP4 = contentObject.getString("video_src_mp4");
			youtubeID = contentObject.getString("video_youtube_id");
			teaserSource = contentObject.getString("video_poster_image");

			final StringBuilder sourceBuilder = new StringBuilder();
			sourceBuilder.append("https://content.example").append(teaserSource);

			final ImageView teaserImageElement = new ImageView(mActivity);
			final ImageView playButtonImageView;
			
			final RelativeLayout relativeLayout = new RelativeLayout(mActivity);
			
			// Check if there is a teaser source
			if (!teaserSource.equals("null")) {

				// Prepare Values for UI
				LinearLayout.LayoutParams teaserLayoutParams = new LinearLayout.LayoutParams(mUsableWidth, mCorrespondingHeight);


				
				//Prepare Element
				teaserImageElement.setLayoutParams(teaserLayoutParams);
				teaserImageElement.setScaleType(ImageView.ScaleType.CENTER);
				
				//Load bitMap 
				Glide.with(mActivity).load(sourceBuilder.toString()).fitCenter().override(mUsableWidth, mUsableWidth).into(teaserImageElement);
			
				//Prepare Play Button Element
				playButtonImageView = new ImageView(mActivity);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(mUsableWidth, mCorrespondingHeight);

				//Load bitMap
				playButtonImageView.setLayoutParams(params2);
				playButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
				// The load target is the text "null", so the play_button placeholder is what gets
				// shown; it is centred over the teaser.
				Glide.with(mActivity).load("null").placeholder(R.drawable.play_button).dontAnimate().fitCenter().override(mUsableWidth, mUsableWidth).into(playButtonImageView);
				RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// -1 is RelativeLayout.TRUE, which turns the centring rule on.
				relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				
				//Add Children
				relativeLayout.addView(teaserImageElement);
				relativeLayout.addView(playButtonImageView, relLayoutParams);
			} else {

				// Without a poster, the teaser is a black box showing the play button drawable,
				// and a second play button is still overlaid on top.
				LinearLayout.LayoutParams teaserLayoutParams = new LinearLayout.LayoutParams(mUsableWidth, mCorrespondingHeight);

				teaserImageElement.setLayoutParams(teaserLayoutParams);
				teaserImageElement.setBackgroundColor(mActivity.getResources().getColor(R.color.black));
				teaserImageElement.setImageResource(R.drawable.play_button);
				teaserImageElement.setScaleType(ImageView.ScaleType.CENTER); 
				
				//Prepare Play Button Element
				playButtonImageView = new ImageView(mActivity);
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(mUsableWidth, mCorrespondingHeight);

				//Load bitMap
				playButtonImageView.setLayoutParams(params3);
				playButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
				Glide.with(mActivity).load("null").placeholder(R.drawable.play_button).dontAnimate().fitCenter().override(mUsableWidth, mUsableWidth).into(playButtonImageView);
				RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				
				//Add Children
				relativeLayout.addView(teaserImageElement);
				relativeLayout.addView(playButtonImageView, relLayoutParams);
			}



			// Check if sourceMP4 exists
			if (!sourceMP4.equals("null")) {

				// The listener sits on the teaser, not on the overlaid play button; the stream URL
				// is built only when the teaser is tapped.
				teaserImageElement.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String streamingPath =
								"https://content.example" + sourceMP4;
						mFragmentManager
								.beginTransaction()
								.replace(R.id.mainView,
										new VideoFragment(Uri.parse(streamingPath), videoTitle))
								.addToBackStack("VIDEO").commit();
					}
				});

			}


			//Check if YoutubeUrl exists
			if (!youtubeID.equals("null")) {

				// If both an MP4 source and a youtube id are present, this call replaces the MP4
				// listener, so the youtube video wins. If both are "null", the teaser does nothing
				// when tapped.
				teaserImageElement.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Fragment youtubeFragment;
						// The web-based player gets the teaser's pixel size; the native path
						// passes the id and title to VideoFragment.
						if (AppSettings.isBlackBerryOS) {

							//Play Video
							youtubeFragment = new YoutubeWebFragment(mUsableWidth, mCorrespondingHeight, youtubeID);

						} else {

							//Play Video
							youtubeFragment = new VideoFragment(youtubeID, videoTitle);
						}

						//Open videoOrWebView|FullScreen
						mFragmentManager.beginTransaction().replace(R.id.mainView, youtubeFragment).addToBackStack("VIDEO").commit();
					}
				});
			}

			
			//Add Element to parent
			mContainer.addView(relativeLayout);

		} catch (Exception e) {
		}
	}

	/**
	 * Bridge exposed to the map page's JavaScript under the name "android". Each instance holds
	 * the coordinates, zoom and name of one map element.
	 */
	private class JavaScriptInterface {
		private LatLng mCurrentAddress;
		private float mZoom;
		private String mLocationName;
		private WebView mWebView;

		public JavaScriptInterface(WebView webView, LatLng currentAddress, String locationName, float zoom) {
			mWebView = webView;
			mCurrentAddress = currentAddress;
			mZoom = zoom;
			mLocationName = locationName;
		}

		/**
		 * Called by the page script once the map has loaded. Bridge methods run off the UI thread,
		 * so the WebView calls are posted to it.
		 */
		@JavascriptInterface
		public void mapLoaded(){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//Escape the name for the single-quoted JavaScript string
					String escapedLocationName = mLocationName == null ? null
							: mLocationName.replace("\\", "\\\\").replace("'", "\\'");
					// Locale.ENGLISH keeps the decimal separator a dot in the JavaScript call.
					// Backslashes are escaped before quotes; in the other order, the backslash
					// added for each quote would be doubled. Example: O'Neil becomes O\'Neil.
					mWebView.loadUrl(String.format(Locale.ENGLISH, "javascript:initMap(%.5f, %.5f, %d, '%s');",
							mCurrentAddress.latitude, mCurrentAddress.longitude, (int)mZoom, escapedLocationName));
					// Runs after initMap, so the map is sized once it exists.
					mWebView.loadUrl("javascript:adjustMapSize()");
				}
			});
		}

		@JavascriptInterface
		public void directionButtonClick(){
			// Opens a directions view whose destination is the element's coordinates.
			final Intent intent =
					new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
							+ mCurrentAddress.latitude + "," + mCurrentAddress.longitude));

			mActivity.startActivity(intent);
		}

		@JavascriptInterface
		public void mapButtonClick(){
			// geo URI centred on the coordinates, with a query on the same point labelled by the
			// location name in parentheses, each number with five decimals.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH,
					"geo:%.5f,%.5f?q=%.5f,%.5f(%s)", mCurrentAddress.latitude, mCurrentAddress.longitude,
					mCurrentAddress.latitude, mCurrentAddress.longitude, mLocationName)));

			mActivity.startActivity(intent);
		}
	}

	/**
	 * Web map: a WebView loads the bundled maps.html, and the page calls back into
	 * JavaScriptInterface to place the map.
	 */
	@SuppressLint("AddJavascriptInterface")
	private void mapBlackBerry(float zoomFactor, String location, LatLng currentAddress) {
		FrameLayout mapClickArea = new FrameLayout(mActivity);
		mapClickArea.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		final String locationName = location;
		final float zoom = zoomFactor;
		final LatLng coordinates = currentAddress;

		// The overlay opens the full MapFragment at a fixed zoom of 13, not at the element's zoom.
		mapClickArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mFragmentManager
						.beginTransaction()
						.replace(R.id.mainView,
								new MapFragment(coordinates, locationName, 13))
								.addToBackStack("MAPS").commit();
			}
		});

		WebView webView = new WebView(mActivity);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				mUsableWidth, mCorrespondingHeight));
		// JavaScript must be on, or maps.html cannot run and call mapLoaded.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/html/maps.html");
		webView.addJavascriptInterface(new JavaScriptInterface(webView, currentAddress, locationName, zoom), "android");
		webView.addView(mapClickArea);
		mContainer.addView(webView);
	}

	/**
	 * Native map: a fixed-size container holds a transparent click area, and a
	 * TouchableMapFragment is attached into it once the container is on screen.
	 */
	private void mapNative(String location, float zoomFactor, LatLng currentAddress) {
		final String locationName = location;
		final float zoom = zoomFactor;
		final LatLng coordinates = currentAddress;

		LinearLayout.LayoutParams mapLayoutParams = new LinearLayout.LayoutParams(mUsableWidth, mCorrespondingHeight);
		final FrameLayout mapClickArea = new FrameLayout(mActivity);
		mapClickArea.setLayoutParams(mapLayoutParams);
		// The click area is invisible but still takes taps; once the map is ready it is brought to
		// the front so taps open MapFragment instead of moving the map.
		mapClickArea.setAlpha(0.0f);
		mapClickArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mFragmentManager
						.beginTransaction()
						.replace(R.id.mainView,
								new MapFragment(coordinates, locationName, 13))
								.addToBackStack("MAPS").commit();
			}
		});


		// Each map needs its own container id, because the fragment transaction below looks its
		// target up by id.
		int generatedMapId = findUnusedMapContainerId();
		final FrameLayout container = new FrameLayout(mActivity);
		container.setLayoutParams(mapLayoutParams);
		container.setClickable(false);
		container.setId(generatedMapId);
		container.addView(mapClickArea);
		mContainer.addView(container);

		final TouchableMapFragment mapFragment = new TouchableMapFragment();
		final Handler loaderThreadMap = new Handler();
		// Flag shared between the loader and the attach listener; one-element array so the
		// anonymous classes can set it.
		final boolean[] mapReady = new boolean[1];

		// Loader step. It adds the fragment the first time the container is shown, and sets up the
		// map once the fragment is visible and getMap returns a map. Until then it retries every
		// second while the container stays attached to a window.
		final Runnable startMapLoader = new Runnable() {

			@Override
			public void run() {

				boolean mapAdded = false;
				boolean mapMarkedAsVisible = false;

				// Adds the fragment at most once, and only after the container is visible, since
				// the add needs a container that is in the layout.
				if (container.isShown() && !mapFragment.isAdded()) {
					mapAdded = true;
				}


				if (mapFragment.isVisible() && mapFragment.getMap() != null) {
					mapMarkedAsVisible = true;
				}

				if (mapAdded) {
					mFragmentManager.beginTransaction().add(container.getId(), mapFragment).commit();
				}

				// Marker, camera and disabled gestures make the map a static preview; zoom is
				// applied both as a jump and as an animated zoom.
				if (mapMarkedAsVisible) {
					GoogleMap map = mapFragment.getMap();
					map.addMarker(new MarkerOptions().position(coordinates).title(locationName));
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, zoom));
					map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
					map.getUiSettings().setAllGesturesEnabled(false);
					mapClickArea.bringToFront();
					mapReady[0] = true;
				} else if (container.getWindowToken() != null) {

					//Retry until the map is available while the container is attached
					loaderThreadMap.postDelayed(this, 1000);
				}
			}
		};

		// Restarts polling when the container is reattached (for example after scrolling back or
		// returning to the page) and stops it on detach, so no retries pile up for a view that is
		// gone.
		container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// Removing callbacks first keeps a pending retry and the new post from running the
				// loader twice.
				loaderThreadMap.removeCallbacks(startMapLoader);
				if (!mapReady[0]) {
					loaderThreadMap.post(startMapLoader);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				loaderThreadMap.removeCallbacks(startMapLoader);
			}
		});

		// First attempt runs at once; it usually only adds the fragment, and later retries finish
		// the setup.
		startMapLoader.run();
	}

	/**
	 * Starts from the resource id generatedCustomPageMap and counts up until no view in mContainer
	 * uses the id. Example: with two maps already placed, the third gets the base id + 2.
	 */
	private int findUnusedMapContainerId() {
		int id = R.id.generatedCustomPageMap;
		while(mContainer.findViewById(id) != null){
			id += 1;
		}
		return id;
	}
	
	/**
	 * Picks the action for a button link. The order of checks matters: a link matching several
	 * tests takes the first one, so "mailto:x.pdf" goes to the PDF viewer. An empty link does
	 * nothing.
	 */
	private void buttonClick(final String linkForCheck, final String link, boolean externEnabled) {
		if(!linkForCheck.equals("") && linkForCheck.startsWith("tel:")){
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// The dialer gets the lower-cased link.
			intent.setData(Uri.parse(link.toLowerCase()));
			mActivity.startActivity(intent);
		}
		else if(!linkForCheck.equals("") && linkForCheck.endsWith(".pdf")){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));
			mActivity.startActivity(intent);
		}
		else if (!linkForCheck.equals("") && linkForCheck.startsWith("mailto:")) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setData(Uri.parse(link.toLowerCase()));
			intent.setType("text/plain");
			// The recipient comes from parsing the lower-cased mailto link, and it is also set as
			// the intent data.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { MailTo.parse(link.toLowerCase()).getTo() });
			mActivity.startActivity(intent);
		}
		else if(!linkForCheck.equals("") && linkForCheck.startsWith(mActivity.getString(R.string.custom_schema))){
			String[] paramsSave = linkForCheck.split("://");
			if(paramsSave.length > 1){
				ViewController.getInstance().deepLinkNavigation(paramsSave[1]);
			}
		}
		else if(!linkForCheck.equals("")){
			// Any other non-empty link opens in the in-app web view unless button_extern is true,
			// in which case it goes to an external app.
			if(!externEnabled){
				mFragmentManager.beginTransaction().replace(R.id.mainView, new WebViewFragment(link, true))
				.addToBackStack("WEB_VIEW").commit();
			}
			else{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link));
				mActivity.startActivity(intent);
			}
		}
	}
	

}
