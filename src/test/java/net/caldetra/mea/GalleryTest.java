package net.caldetra.mea;

import android.Manifest;
import android.view.View;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.view.customViews.TouchImageView;
import net.caldetra.mea.view.fragments.GalleryFragment;
import net.caldetra.mea.view.fragments.PictureFragment;

import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends ContentTestBase {

    /** J29: the albums show their photos; a photo opens full size */
    @Test
    public void photoOpensFullSize() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("pictures");
        waitFor(() -> current() instanceof GalleryFragment);
        waitForText("Day 1");
        assertShows("Expo");

        View photo = activity.findViewById(R.id.heroGalleryImage);
        photo.performClick();
        waitFor(() -> current() instanceof PictureFragment);
        waitFor(() -> {
            List<TouchImageView> pages = new ArrayList<>();
            collect(activity.findViewById(R.id.view_pager), TouchImageView.class, pages);
            return pages.stream().anyMatch(p -> p.getDrawable() instanceof GlideBitmapDrawable);
        });
    }

}
