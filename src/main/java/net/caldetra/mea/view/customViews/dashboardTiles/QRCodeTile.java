/*
 * Builds a dashboard tile that shows a title and, for a logged-in user, a QR code for the member
 * ID. generateQRCodeTile reads the title and colors from the shared DashboardData singleton after
 * setting the item's JSON on it. The QR image is read from a file path derived from the member ID,
 * or created by QRCodeGenerator when no bitmap can be loaded from that path. Tapping the image
 * deep-links to the profile QR code screen; subclasses supply the layout through inflateLayout.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.image.ImageLoader;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.profile.QRCodeGenerator;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QRCodeTile extends RelativeLayout {
    private static final String TAG = QRCodeTile.class.getSimpleName();
    /**
     * Shared singleton: setData replaces its content for all callers, so the values are read right
     * after setting it.
     */
    private DashboardData mDashboardData = DashboardData.getInstance();
    private Context mContext;

    /**
     * Each constructor calls inflateLayout before any subclass field initializers have run, so
     * implementations must not use subclass fields.
     */
    public QRCodeTile(Context context) {
        super(context);
        mContext = context;
        inflateLayout();
    }

    public QRCodeTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflateLayout();
    }

    public QRCodeTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        inflateLayout();
    }

    public QRCodeTile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        inflateLayout();
    }

    public abstract void inflateLayout();

    public QRCodeTile generateQRCodeTile(DashboardItems currentItem) {
        try {
            final JSONObject data = new JSONObject(currentItem.getData());

            mDashboardData.setData(data);

            final String title = mDashboardData.getTitle();
            final int titleColor = mDashboardData.getTitleColor();
            final int titleBgColor = mDashboardData.getTitleBackgroundColor();

            // get Reference
            MeaRegularTextView titleView = (MeaRegularTextView) findViewById(R.id.qrTitle);

            // set title
            titleView.setText(title);
            // The title is set even when empty; its background is tinted with the tile's
            // background color.
            titleView.setTextColor(titleColor);
            titleView.getBackground().setColorFilter(titleBgColor, PorterDuff.Mode.SRC_ATOP);

            // When no user is logged in, only the title is set up, with no image and no click
            // handler.
            if (SessionController.getInstance().isLoggedIn()) {
                final String memberid = SessionController.getInstance().getLoginData().getProfile().getMemberId();
                // set qr code
                ImageView mImage = (ImageView) findViewById(R.id.qrcodeImage);
                // The path is unique per member, so each member ID gets its own image file under
                // the app's root directory.
                String mImgPath = AppSettings.rootDir + "/CashedPictures//"+ "qrcode" + "_" + memberid;
                ImageLoader mImgLoader = new ImageLoader();
                // A null bitmap means nothing could be loaded from that path, so the generator
                // receives the view, the loader, the path and the member ID to produce the code.
                if(ImageLoader.loadBitmap(mImgPath) == null){
                    QRCodeGenerator qrCodeGenerator = new QRCodeGenerator();
                    qrCodeGenerator.generate(mImage, mImgLoader, mImgPath, memberid);
                }else {
                    // Otherwise the image loaded from the path is shown directly.
                    mImage.setImageBitmap(ImageLoader.loadBitmap(mImgPath));
                }
                mImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The deep link is built from the app's custom scheme and the current
                        // convention string, followed by the profile QR code path.
                        ViewController.getInstance().deepLinkNavigation(getResources().getString(R.string.custom_schema) + "://" + GlobalPreferences.getInstance().getCurrentConventionString() + "/profile/qr-code");
                    }
                });
            }
        } catch (JSONException e) {
            // On a parse error the tile is returned without a title or QR code.
            e.printStackTrace();
        }
        return this;
    }
}
