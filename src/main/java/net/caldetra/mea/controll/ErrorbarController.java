/*
 * Shows a colored message bar that slides in from above the title bar and can hide itself after a
 * delay. One shared instance is set up through chained setters (text, type, view and auto-hide)
 * before calling show. The slide-out animation's end listener hides the view and clears all
 * settings, so each message must be fully configured again. The animations are built once from the
 * current activity's title bar height.
 */
package net.caldetra.mea.controll;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class ErrorbarController {
	
	public enum eType{
		warning,
		error
	}
	
	/**
	 * Lazily created single instance; the animations are built in its constructor.
	 */
	private static ErrorbarController sInstance;	
	
	/* PRIVATE VARIABLES */
	private static final int ANIMATION_DURATION = 200;
	/**
	 * Time in milliseconds the bar stays up before an automatic hide.
	 */
	private static final int DISPLAY_TIME = 2200;
	
	private static TranslateAnimation sErrorIn;
	private static TranslateAnimation sErrorOut;
	
	/* MEMBER VARIABLES */
	private String mText;
	/**
	 * 0 means no type has been set yet, and show refuses to run while it stays 0.
	 */
	private int mColor = 0;
	private boolean mAutoHide = false;
	private boolean mIsShowing = false;
	private MeaRegularTextView mErrorbar;
	
	private ErrorbarController(){
		initAnimations();
	}
	
	public static ErrorbarController getInstance(){
		if(sInstance == null){
			sInstance = new ErrorbarController();
		}
		
		return sInstance;
	}
	
	/**
	 * Builds both slides from the title bar height. If the current activity or its resources are
	 * unavailable, the animations stay unbuilt and false is returned.
	 */
	private boolean initAnimations(){
		boolean success = true;
		
		try {
			BasicActivity activity = Controller.getInstance().getCurrentActivity();
			float height = activity.getResources().getDimension(R.dimen.titleBarHeight);
			// With a height of 48px, the in-animation moves from -48 to +48. Together with the -48
			// top margin that show sets, the bar ends at the top of its parent, kept in place by
			// fillAfter.
			sErrorIn = new TranslateAnimation( 0, 0, -height, height);
			sErrorOut = new TranslateAnimation(0, 0, height, -height);

			sErrorIn.setDuration(ANIMATION_DURATION);
			sErrorOut.setDuration(ANIMATION_DURATION);
			
			sErrorIn.setFillAfter(true);
			sErrorOut.setFillAfter(true);
			
			sErrorOut.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hides the view only after the slide-out finishes; releaseData then resets
					// every setting for the next message.
					if(mErrorbar != null){
						mErrorbar.setVisibility(View.GONE);
						mIsShowing = false;
					}
					
					releaseData();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
			});
		} catch (Exception e) {
			success = false;
		}
		
		return success;
	}
	
	public ErrorbarController setText(String text){
		this.mText = text;
		return this;
	}
	
	/**
	 * Picks the bar color from the current activity's resources; warning and error map to
	 * different color resources.
	 */
	public ErrorbarController setType(eType type){
		BasicActivity activity = Controller.getInstance().getCurrentActivity();
		
		switch(type){
			case warning:
				mColor = activity.getResources().getColor(R.color.warningColor);
			break;
			case error:
				mColor = activity.getResources().getColor(R.color.failColor);
			break;
		}
		
		return this;
	}
	
	public ErrorbarController setAutohide(boolean autohide){
		this.mAutoHide = autohide;
		return this;
	}
	
	public ErrorbarController setView(MeaRegularTextView errorbar){
		mErrorbar = errorbar;
		return this;
	}
	
	/**
	 * Shows nothing unless a view, non-empty text and a type are all set.
	 */
	public void show(){
		if(mErrorbar != null && mText != null && !mText.isEmpty() && mColor != 0){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mErrorbar.getLayoutParams();
			BasicActivity activity = Controller.getInstance().getCurrentActivity();
			float height = activity.getResources().getDimension(R.dimen.titleBarHeight);
			// Puts the bar one title bar height above its normal place, so the in-animation can
			// slide it into view.
			params.setMargins(0, (int) -height, 0, 0);
			
			mErrorbar.setLayoutParams(params);
			
			mErrorbar.setVisibility(View.VISIBLE);
			mErrorbar.setBackgroundColor(mColor);
			mErrorbar.setText(mText);
			mErrorbar.setTextColor(Controller.getInstance().getCurrentActivity().getResources().getColor(android.R.color.white));
			mErrorbar.startAnimation(sErrorIn);
			mErrorbar.bringToFront();
			mIsShowing = true;
			
			if(mAutoHide){
				// The Handler uses the calling thread's looper, so show must run on a thread that
				// has one, such as the UI thread.
				Handler handler = new Handler();
				
				Runnable run = new Runnable(){
	
					@Override
					public void run() {
						hide();
					}
					
				};
				
				handler.postDelayed(run, DISPLAY_TIME);
			}
		}
	}
	
	public boolean isShowing(){
		return mIsShowing;
	}
	
	/**
	 * Only starts the slide-out; the view is hidden and the state cleared when that animation
	 * ends.
	 */
	public void hide(){
		if(mErrorbar != null){
			mErrorbar.startAnimation(sErrorOut);
		}
	}
	
	/**
	 * Resets the state that show checks, so the bar cannot be shown again until view, text and
	 * type are set once more.
	 */
	private void releaseData(){
		mText = null;
		mColor = 0;
		mErrorbar = null;
		mIsShowing = false;
	}
	
	
	

}
