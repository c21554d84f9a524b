/*
 * Zooms an image view in on one point of its bitmap and then places a pulsing marker and a link
 * popup over that point. setImage must run first so that bitmap coordinates can be turned into
 * view coordinates. smoothZoomToPosition first reverses any previous zoom using the stored mLast*
 * values, then scales about the point and shifts the image so no empty space shows at a view edge.
 * When that zoom ends, it positions the marker and popup inside the given popup layout.
 * smoothZoomOut hides them and reverses the last zoom.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;

/**
 * An extension of the ImageView that allows zooming to a selected position on
 * the image.
 */
public class POIImageView extends ImageView {

	/**
	 * Length in milliseconds of each zoom phase; when an earlier zoom is undone first, the whole
	 * sequence takes twice this.
	 */
	private static final int ZOOM_DURATION = 1200;
	/**
	 * Multiplier from bitmap pixels to displayed pixels, set by setImage; a 2000 px tall bitmap
	 * shown 1000 px tall gives 0.5, so point (800, 600) becomes (400, 300).
	 */
	private float mBitmapScale = 1.0f;

	/**
	 * Scale, pivot and translation of the zoom now applied, kept so the next zoom or zoom-out can
	 * animate back from them; a scale of 1.0 means no zoom is active.
	 */
	private float mLastScale = 1.0f;
	private int mPointX = 0;
	private int mPointY = 0;
	private ImageView mPointImage;
	private float mLastRawX = 0.0f;
	private float mLastRawY = 0.0f;
	private float mTransformX = 0.0f;
	private float mTransformY = 0.0f;
	private float mLastTransformX = 0.0f;
	private float mLastTransformY = 0.0f;

	public POIImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public POIImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public POIImageView(Context context) {
		super(context);
	}

	public void smoothZoomToPosition(int x, int y, float scale, final OnClickListener clickListener, RelativeLayout popUpLayout, String link) {
		mPointX = (int) (x * mBitmapScale);
		mPointY = (int) (y * mBitmapScale);

		mTransformX = 0.0f;
		mTransformY = 0.0f;
		
		// When the point sits closer to an edge than half the visible span, the pivot-centred
		// scale would pull that edge into view, so a translation cancels it. With width 1000,
		// scale 2 and x 100: 100 - 250 < 0, so the transform is 100, which moves the scaled left
		// edge from -100 back to 0.
		if (mPointX - ((getWidth() / scale) * 0.5) < 0) {
			mTransformX = mPointX*(scale-1);
		} else if (mPointX + ((getWidth() / scale) * 0.5) > getWidth()) {
			// On the right side, (x - width)(scale - 1) moves the scaled right edge back onto the
			// view's width.
			mTransformX = (mPointX-getWidth())*(scale-1);
		}

		if (mPointY - ((getHeight() / scale) * 0.5) < 0) {
			mTransformY = mPointY*(scale-1);
		} else if (mPointY + ((getHeight() / scale) * 0.5) > getHeight()) {
			mTransformY = (mPointY-getHeight())*(scale-1);
		}		
		
		AnimationSet sequence = new AnimationSet(true);
		// A scale other than 1.0 means the image is still zoomed, so the reverse animations run
		// first and the new zoom is delayed by one phase.
		boolean hasPreviousZoom = mLastScale != 1.0f ? true : false;
		if(hasPreviousZoom) {
			ScaleAnimation scBack = new ScaleAnimation(mLastScale, 1.0f,
					mLastScale, 1.0f, ScaleAnimation.ABSOLUTE, mLastRawX,
					ScaleAnimation.ABSOLUTE, mLastRawY);
			scBack.setDuration(ZOOM_DURATION);
			scBack.setFillBefore(false);
			scBack.setFillAfter(true);		
			
			sequence.addAnimation(scBack);
			
			TranslateAnimation translateBackAnimation = new TranslateAnimation(mLastTransformX, 0, mLastTransformY, 0);
			translateBackAnimation.setDuration(ZOOM_DURATION);
			sequence.addAnimation(translateBackAnimation);
		}
		// The pivot is the point itself, so it stays put while scaling and ends at (mPointX +
		// mTransformX, mPointY + mTransformY), the position later used for the popup.
		ScaleAnimation sc = new ScaleAnimation(1.0f, scale, 1.0f, scale, ScaleAnimation.ABSOLUTE, mPointX, ScaleAnimation.ABSOLUTE, mPointY);
		sc.setDuration(ZOOM_DURATION);
		if(hasPreviousZoom) {
			sc.setStartOffset(ZOOM_DURATION);			
		}
		sc.setFillBefore(false);
		sc.setFillAfter(true);
		sequence.addAnimation(sc);

		TranslateAnimation translateAnimation = new TranslateAnimation(0, mTransformX, 0, mTransformY);
		translateAnimation.setDuration(ZOOM_DURATION);
		if(hasPreviousZoom) {
			translateAnimation.setStartOffset(ZOOM_DURATION);			
		}
		sequence.addAnimation(translateAnimation);
		sequence.setFillAfter(true);
		sequence.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The marker and popup are looked up two parents above this view and hidden while
				// the image moves, so they never sit over the wrong spot.
				RelativeLayout container = (RelativeLayout) getParent().getParent();
				if(container != null) {
					ImageView poi = (ImageView) container.findViewById(R.id.imagePoi);
					if(poi != null) {
						poi.setVisibility(View.INVISIBLE);
						setPopupVisibility(View.INVISIBLE, container);
						poi.setAnimation(null);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (popUpLayout != null) {
					mPointImage = (ImageView) popUpLayout.findViewById(R.id.imagePoi);
					if(mPointImage == null) {
						mPointImage = new ImageView(getContext());
						mPointImage.setId(R.id.imagePoi);
						mPointImage.setImageResource(R.drawable.ellipse);
						mPointImage.setVisibility(View.INVISIBLE);
						popUpLayout.addView(mPointImage);
					}
					if(clickListener != null) {
						mPointImage.setOnClickListener(clickListener);
						mPointImage.setClickable(true);
					} 
					
					RelativeLayout.LayoutParams layoutParamsPOI = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParamsPOI.addRule(RelativeLayout.BELOW, R.id.roundedLayout);
					layoutParamsPOI.addRule(RelativeLayout.CENTER_HORIZONTAL);
					int arrowSize = getResources().getDimensionPixelSize(R.dimen.poiDownArrowSize);
					layoutParamsPOI.setMargins(0, (int)(arrowSize*0.65), 0, 0);
					mPointImage.setLayoutParams(layoutParamsPOI);
					
		            final RelativeLayout.LayoutParams popupLayoutParameters = (RelativeLayout.LayoutParams) popUpLayout.getLayoutParams();
		            popUpLayout.setLayoutParams(popupLayoutParameters);
		            final int poiHeight = mPointImage.getDrawable().getIntrinsicHeight();
				    // Posted so the popup's width and height are measured before they are used to
				    // centre it horizontally above the point and overlap the marker by half its
				    // height.
				    popUpLayout.post(new Runnable() {
								
						@Override
						public void run() {
							int x = (int)(mPointX - popUpLayout.getWidth() * 0.5f + mTransformX);
							int y = mPointY - popUpLayout.getHeight() + (int)(poiHeight*0.5f) + (int)mTransformY;
							popupLayoutParameters.setMargins(x, y, 0, 0);
							popUpLayout.setLayoutParams(popupLayoutParameters);
							// An empty link hides the popup's bubble and arrow, while the pulsing
							// marker is still shown.
							if(!link.equals("")) {
								setPopupVisibility(View.VISIBLE, popUpLayout);								
							} else {
								setPopupVisibility(View.INVISIBLE, popUpLayout);
							}
							
							final AlphaAnimation alphaPulse = new AlphaAnimation(0.2f, 0.8f);
							alphaPulse.setDuration(375);
							alphaPulse.setRepeatCount(Animation.INFINITE);
							alphaPulse.setRepeatMode(Animation.REVERSE);
							mPointImage.startAnimation(alphaPulse);
							mPointImage.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});

		startAnimation(sequence);
		// Saved right after starting the animation so that a later call knows which zoom to
		// reverse.
		mLastScale = scale;
		mLastRawX = mPointX;
		mLastRawY = mPointY;
		mLastTransformX = mTransformX;
		mLastTransformY = mTransformY;
	}
	
	/**
	 * Shows or hides the popup bubble and its down arrow together; the container is expected to
	 * hold both views.
	 */
	private void setPopupVisibility(int visibility, RelativeLayout container) {
		RelativeLayout roundedLayout = (RelativeLayout) container.findViewById(R.id.roundedLayout);
		roundedLayout.setVisibility(visibility);
		View arrowDown = container.findViewById(R.id.poiLinkPopUpArrowDown);
		arrowDown.setVisibility(visibility);
	}

	/**
	 * Hides the marker and popup at once and then, over 500 ms, animates back from the stored
	 * scale and translation to the unzoomed image.
	 */
	public void smoothZoomOut() {
		RelativeLayout container = (RelativeLayout) getParent().getParent();
		if(container != null) {
			ImageView poi = (ImageView) container.findViewById(R.id.imagePoi);
			if(poi != null) {
				poi.setVisibility(View.INVISIBLE);
				setPopupVisibility(View.INVISIBLE, container);
				poi.setAnimation(null);
			}
		}
		
		AnimationSet sequence = new AnimationSet(true);
		
		ScaleAnimation scBack = new ScaleAnimation(mLastScale, 1.0f,
				mLastScale, 1.0f, ScaleAnimation.ABSOLUTE, mLastRawX,
				ScaleAnimation.ABSOLUTE, mLastRawY);
		scBack.setDuration(500);
		scBack.setFillBefore(true);
		scBack.setFillAfter(true);

		sequence.addAnimation(scBack);
		
		TranslateAnimation translateBackAnimation = new TranslateAnimation(mLastTransformX, 0, mLastTransformY, 0);
		translateBackAnimation.setDuration(500);
		sequence.addAnimation(translateBackAnimation);

		startAnimation(sequence);
		mLastScale = 1.0f;
		mLastTransformX = 0.0f;
		mLastTransformY = 0.0f;
	}

	/**
	 * The scale factor uses height only, so the bitmap is assumed to be displayed with its aspect
	 * ratio unchanged.
	 */
	public void setImage(Bitmap bm, int displayHeight) {
		super.setImageBitmap(bm);
		mBitmapScale = (float) displayHeight / bm.getHeight();
	}

}
