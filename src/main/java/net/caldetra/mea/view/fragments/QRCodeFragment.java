/*
 * Shows a QR code for the logged-in member's profile. In onStart it looks for a cached bitmap
 * under a path built from the member id. If none loads, QRCodeGenerator is handed the ImageView, a
 * loader and that path to produce the code; otherwise the cached bitmap is shown directly. Back
 * presses pop the parent fragment's child back stack.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.caldetra.mea.R;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.profile.QRCodeGenerator;

public class QRCodeFragment extends MeaFragment implements BackButtonListener {

    /**
     * Set in a field initializer, so the profile is read once when the fragment object is built,
     * and the session controller must already be usable at that point.
     */
    Profile mCurrentProfile = mSessionController.getLoginData().getProfile();

    private String mName;
    private View mQRCodeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        mQRCodeLayout = inflater.inflate(R.layout.qrcode_fragment, container, false);
        mQRCodeLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mQRCodeLayout;
    }


    @Override
    public void onStart() {
        mPiwikTracker.trackScreenView("qr-code", null, mActivity.getApplicationContext());
        ImageView mImage = (ImageView) mQRCodeLayout.findViewById(R.id.qrImage);
        // For member id 42 this yields rootDir followed by "/CashedPictures//qrcode_42"; the cache
        // lookup and the generator both receive this same path.
        String mImgPath = AppSettings.rootDir + "/CashedPictures/" + "/" + "qrcode_" + mCurrentProfile.getMemberId();


        ImageLoader mImgLoader = new ImageLoader();
        if (ImageLoader.loadBitmap(mImgPath) == null) {
            QRCodeGenerator qrCodeGenerator = new QRCodeGenerator();
            qrCodeGenerator.generate(mImage, mImgLoader, mImgPath, mCurrentProfile.getMemberId());
            hideSmallSpinner();
        } else {
            mImage.setImageBitmap(ImageLoader.loadBitmap(mImgPath));
            hideSmallSpinner();
        }
        super.onStart();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String mName) {
        this.mName = mName;
    }

    @Override
    protected void handleBackButton() {
        // Routes the base class's back handling to the same pop that the listener callback
        // performs.
        backButtonPressed();
    }

    @Override
    public void backButtonPressed() {
        FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
        fragmentManager.popBackStack();
    }
}
