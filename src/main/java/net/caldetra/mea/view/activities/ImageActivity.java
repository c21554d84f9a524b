/*
 * Shows a single image for the current convention, intended for landscape viewing, and closes when
 * the orientation becomes portrait. On every start it looks up the ImagePOI row whose convention
 * id matches the stored current convention, then has Glide load that image into the landscape view
 * with a placeholder shown meanwhile.
 */
package net.caldetra.mea.view.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.ImagePOI;
import net.caldetra.mea.model.greenDao.ImagePOIDao;
import net.caldetra.mea.settings.GlobalPreferences;

public class ImageActivity extends Activity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();

        setContentView(R.layout.image_activity);
    }


    @Override
    protected void onStart() {
        GlobalPreferences globalPreferences = GlobalPreferences.getInstance();

        ImagePOIDao imagePOIDao = DatabaseController.getDaoSession().getImagePOIDao();

        // greenDAO's unique() gives null when no row matches and throws if several match, so at
        // most one image per convention is expected.
        ImagePOI imgPOI = imagePOIDao.queryBuilder().where(ImagePOIDao.Properties.Convention_id.eq(globalPreferences.getCurrentConventionLong())).unique();

        ImageView landscapeImage = (ImageView)findViewById(R.id.landscapeImage);
        if (imgPOI != null){
            // The stored image URL is treated as a path and appended to the fixed host.
            Glide.with(this).load("https://events-cms.example" + imgPOI.getImageUrl()).placeholder(R.drawable.imageplaceholder).into(landscapeImage);
        }else{
            Glide.with(this).load("null").placeholder(R.drawable.imageplaceholder).into(landscapeImage);
        }

        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A change to portrait ends the activity, so the image is shown only in landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        }
    }
}
