package net.caldetra.mea;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.view.customViews.TouchImageView;
import net.caldetra.mea.view.fragments.GalleryFragment;
import net.caldetra.mea.view.fragments.PictureFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends ContentTestBase {

    /** the albums show their photos; a photo opens full size and is shared through the system's chooser */
    @Test
    public void photoOpensFullSizeAndIsShared() {
        // Granted before the app opens, so the share step runs with write access to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("pictures");
        waitFor(() -> current() instanceof GalleryFragment);
        waitForText("Day 1");
        assertShows("Expo");

        View photo = activity.findViewById(R.id.heroGalleryImage);
        photo.performClick();
        waitFor(() -> current() instanceof PictureFragment);
        View pager = activity.findViewById(R.id.view_pager);
        // Waits until the pager's page shows the loaded bitmap, not a placeholder.
        waitFor(() -> shown(pager) != null && shown(pager).getDrawable() instanceof GlideBitmapDrawable);

        // the top bar fades out after 4 s; a tap on the photo brings it back, with its share button
        View bar = activity.findViewById(R.id.topLayout);
        // The fade must finish before the tap, or the tap would not show that it brings the bar
        // back.
        waitFor(() -> bar.getVisibility() == View.GONE);
        tap(shown(pager));
        // tap() runs a single frame, so the bar's timer can't hide it again before this check.
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(activity.findViewById(R.id.shareIcon));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri photoFile = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is a file path; that file must hold the photo's bytes.
        assertTrue(photoFile + "", new File(photoFile.getPath()).length() > 0);
    }

    /** the photo page the pager shows */
    private static TouchImageView shown(View pager) {
        List<TouchImageView> pages = new ArrayList<>();
        collect(pager, TouchImageView.class, pages);
        // The page in view is the one whose left edge equals the pager's scroll offset. For
        // example, with 480 px pages and scrollX 480, that is the second page.
        return pages.stream().filter(p -> p.getLeft() == pager.getScrollX()).findFirst().orElse(null);
    }

    /**
     * a finger's tap: the view handles it in the next frame; the looper runs only that frame's tasks, since step()
     * runs on while the spinner animates, up to the bar's 4 s timer
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // UP follows DOWN after 50 ms, a short tap rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 100 tasks, and only those due within 16 ms of the tap, i.e. one frame.
        for (int n = 0; n < 100 && !looper.isIdle() && SystemClock.uptimeMillis() <= now + 16; n++) {
            looper.runOneTask();
        }
    }

}
