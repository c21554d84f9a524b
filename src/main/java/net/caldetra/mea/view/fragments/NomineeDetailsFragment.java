/*
 * Shows one nominee: its name, a description whose links are handled in-app, and an image unless
 * the stored URL is the text "null". The nominee is loaded by id in the constructor, by a deep
 * link, or from the id saved in onSaveInstanceState. onStart fills the views, or calls
 * errorHandling if no nominee was found. Back with an empty back stack leads to the nominees list.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.caldetra.mea.R;
import net.caldetra.mea.model.greenDao.Nominee;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

public class NomineeDetailsFragment extends MeaFragment {
	private static final String TAG = NomineeDetailsFragment.class.getSimpleName();
	/**
	 * Static, so setName on any instance changes the title every instance returns.
	 */
	private static String mName;
	
	/* Elements */
	private Nominee mNominee;

	/* Main Layout */
	private View mLayout;
	
	public NomineeDetailsFragment(){
		
	}
	
	public NomineeDetailsFragment(long nomineeId){
		// Loads the nominee when the fragment is constructed; if no row has this id, mNominee is
		// null and onStart reports an error.
		mNominee = mDaoSession.getNomineeDao().load(nomineeId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle saveInstanceState) {
		Log.d(TAG, "onCreateView");
		mLayout = inflater.inflate(R.layout.nominee_details, container,	false);
		mLayout.setBackgroundColor(mColors.getBackgroundColor());
		
		return mLayout;
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		if (mNominee != null) {
			// The screen path carries the id, for example "nominees-detail/5" for nominee 5.
			mPiwikTracker.trackScreenView("nominees-detail/" + mNominee.getId(), mNominee.getName(), mActivity.getApplicationContext());
			setTitle(mNominee.getName());
			enableBackButton();

			TextView nomineeNameTv = (TextView) mLayout.findViewById(R.id.nomineeNameText);
			nomineeNameTv.setText(mNominee.getName());
			nomineeNameTv.setTextColor(mColors.getFontColor());

			TextView nomineeDescTv = (TextView) mLayout.findViewById(R.id.nomineeDescriptionText);
			nomineeDescTv.setLinkTextColor(mColors.getCorporateLinkColor());
			nomineeDescTv.setText(Utils.prepareContent(mNominee.getDescription(), mNominee.getId()));
			// Link taps go through LinkToWebView with labels naming this nominee and the current
			// convention.
			nomineeDescTv.setMovementMethod(new LinkToWebView(getFragmentManager(), "Nominee:" + mNominee.getId(), "ConventionId: " + mGlobalPreferences.getCurrentConventionString()));
			nomineeDescTv.setTextColor(mColors.getFontColor());

			ImageView nomineeImage = (ImageView) mLayout.findViewById(R.id.nomineeImageView);
			// The literal text "null" marks a nominee with no image, and the image view is then
			// hidden. Glide is bound to this fragment, and dontAnimate shows the loaded image
			// without a transition.
			if (!mNominee.getUrl().equals("null")) {
				Glide.with(this).load(mNominee.getUrl()).placeholder(R.drawable.imageplaceholder).dontAnimate().into(nomineeImage);
			} else {
				nomineeImage.setVisibility(View.GONE);
			}
		} else {
			errorHandling();
		}

		super.onStart();
	}
	
	@Override
	protected void handleBackButton(){
		// With nothing on the back stack, back opens the nominees list instead of popping.
		if(getFragmentManager().getBackStackEntryCount() == 0){
			mViewController.changeFragment(new NomineesFragment(), false, false);
		} else {
			super.handleBackButton();
		}
	}
	
	
	@Override
	public boolean initDeepLinkParams(String parameter) {
		boolean valid = false;		
		
		// As in the news details screen, "x/5" loads nominee 5; the result is true once the id
		// parses, even if no nominee matched.
		String[] deepLinkTmpParams = parameter.split("/");
		if (deepLinkTmpParams.length > 1) {
			try {
				long nomineeID = Long.parseLong(deepLinkTmpParams[1]);
				mNominee = mDaoSession.getNomineeDao().load(nomineeID);
				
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
        NomineeDetailsFragment.mName = name;
    }
        @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mNominee != null) {
            outState.putLong("nomineeID", mNominee.getId());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            mNominee = mDaoSession.getNomineeDao().load(savedInstanceState.getLong("nomineeID"));
        }
    }
}
