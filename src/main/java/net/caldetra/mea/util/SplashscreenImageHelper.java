/*
 * Fits a splash background to the screen area below the status bar. It scales the bitmap, keeping
 * its aspect ratio, until it covers that area, then crops a screen-sized piece at the position
 * named in GlobalPreferences.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;

import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;

public class SplashscreenImageHelper {

    public static Bitmap placeSplashscreen(Activity mActivity, Bitmap backgroundBitmap) {
        int resId = 0;
        int deviceToolbarHeight = 0;

        // The status bar height comes from the platform dimen status_bar_height when that resource
        // exists; otherwise the full screen height is used.
        resId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0 && Build.VERSION.SDK_INT > 14) {
            deviceToolbarHeight = mActivity.getResources().getDimensionPixelSize(resId);
        }

        int visibleDeviceHeight = AppSettings.screenHeight - deviceToolbarHeight;

        Bitmap scaledBitmapCache;

        double deviceRatio = ((double) visibleDeviceHeight / (double) AppSettings.screenWidth);
        double bitmapRatio = ((double) backgroundBitmap.getHeight() / (double) backgroundBitmap.getWidth());

        // Example: a 1080x1920 screen with a 63 px status bar leaves 1857 px, a ratio of about
        // 1.72, which exceeds a 1000x1000 bitmap's 1.0. The bitmap therefore scales to 1857x1857,
        // and center center crops 1080x1857 from x 388, y 0. Integer rounding still leaves the
        // scaled bitmap at least screen width by visible height, so the crop always fits.
        if (deviceRatio > bitmapRatio) {
            // scale bitmap up to height
            int scaledWidth = ((backgroundBitmap.getWidth() * visibleDeviceHeight) / backgroundBitmap.getHeight());
            scaledBitmapCache = Bitmap.createScaledBitmap(backgroundBitmap, scaledWidth, visibleDeviceHeight, true);

        } else {
            // scale bitmap up to width
            int scaledHeight = ((backgroundBitmap.getHeight() * AppSettings.screenWidth) / backgroundBitmap.getWidth());
            scaledBitmapCache = Bitmap.createScaledBitmap(backgroundBitmap, AppSettings.screenWidth, scaledHeight, true);
        }

        int yToCrop = 0;
        int xToCrop = 0;

        // The position must hold two space-separated words, vertical then horizontal, such as
        // center center; unknown words crop from the top or left, and a single word makes index 1
        // throw.
        String[] splitPositions = GlobalPreferences.getInstance().getSplashscreenPosition().split(" ");

        if (splitPositions[0].equals("top")) {
            yToCrop = 0;
        }else if (splitPositions[0].equals("center")) {
            yToCrop = (scaledBitmapCache.getHeight()/2) - (visibleDeviceHeight/2);
        }else if (splitPositions[0].equals("bottom")) {
            yToCrop = scaledBitmapCache.getHeight() - visibleDeviceHeight;
        }else {
            //default
            yToCrop = 0;
        }

        if (splitPositions[1].equals("left")) {
            xToCrop = 0;
        }else if (splitPositions[1].equals("center")) {
            xToCrop = (scaledBitmapCache.getWidth()/2) - (AppSettings.screenWidth/2);
        }else if (splitPositions[1].equals("right")) {
            xToCrop = scaledBitmapCache.getWidth() - AppSettings.screenWidth;
        }else {
            //default
            xToCrop = 0;
        }


        return Bitmap.createBitmap(scaledBitmapCache, xToCrop, yToCrop, AppSettings.screenWidth, visibleDeviceHeight);
    }
}
