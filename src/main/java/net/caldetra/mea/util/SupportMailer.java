/*
 * Opens a support email as soon as it is constructed; there is no method to call afterwards. The
 * constructor gathers app details (package name, version name and the view passed in) into an HTML
 * body. It adds device details (manufacturer, device, model, product, display size and density,
 * API level) and ends the body with a prompt to describe the problem. It then starts a chooser for
 * a mail app.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import net.caldetra.mea.settings.AppSettings;

public class SupportMailer {
    private static final String TAG = "ScheduleExporter";

    /**
     * Throws NameNotFoundException when the app's own package info cannot be read, so the caller
     * must handle it.
     */
    public SupportMailer(Activity activity, String view) throws PackageManager.NameNotFoundException {


        String text = "";
        String _IDENTIFIER = String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName);
        String _VERSION = String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        String _PLATFORM = "Android";
        String _DEVICE = android.os.Build.DEVICE;
        String _MODEL = android.os.Build.MODEL;
        String _OSVERSION = String.valueOf(Build.VERSION.SDK_INT);
        String _MANUFACTURER = android.os.Build.MANUFACTURER;
        String _PRODUCT = android.os.Build.PRODUCT;
        // Display reads as width x height from AppSettings, followed by the density in parentheses
        // after an @ sign.
        String _DISPLAY = AppSettings.screenWidth + "x" + AppSettings.screenHeight + " (@" + AppSettings.density + ")";

        String version = "<br/>Version: " + _VERSION;
        String device = "<br/>Device: " + _DEVICE;
        String model = "<br/>Model: " + _MODEL;
        String identifier = "<br/>Identifier: " + _IDENTIFIER;
        String product = "<br/>Product: " + _PRODUCT;
        String platform = "<br/>Platform: " + _PLATFORM;
        String osversion = "<br/>API: " + _OSVERSION;
        String display = "<br/>Display: " + _DISPLAY;
        String manufacturer = "<br/>Manufacturer: " + _MANUFACTURER;

        String viewLine = "<br/>View: " + view;
        String describeTheProblem = "<br/><br/>" + L.get("features//appsupport//label//lbl_describe_problem").toUpperCase() + ":";

        // The recipient comes from a localized label and is given twice: in the mailto URI and in
        // EXTRA_EMAIL, which expects a string array.
        String[] adresses = {L.get("features//appsupport//label//lbl_mail")};

        Intent emailIntent = new Intent(Intent.ACTION_SEND,
                Uri.parse("mailto:" + L.get("features//appsupport//label//lbl_mail")));

        emailIntent.setType("message/rfc822");

        text += "APP-INFORMATION" + identifier + version + viewLine + "<br/><br/>DEVICE-INFORMATION" + manufacturer + device + model + product + display + platform + osversion + "<br/>__________________________" + describeTheProblem;
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, L.get("features//appsupport//label//lbl_subject"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, adresses);
        // Html.fromHtml turns the br tags into line breaks; the trailing dash closes the body
        // after the prompt.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text + "<br/>-"));

        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Contact App-Support"));
            Log.d(TAG, "Finished sending email...");
        } catch (ActivityNotFoundException ex) {
            Log.d(TAG, "There is no email client installed.");
        }
    }
}
