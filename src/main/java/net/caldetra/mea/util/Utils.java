/*
 * Static helpers shared across the app for UI chores (string lookups, keyboard show and hide,
 * toasts, timed popups, alert dialogs), text handling (HTML preparation for TextViews, placeholder
 * substitution, sort keys, input checks), set differences, process and screen state checks, image
 * path, rotation and crop support, and relative time labels for posts. Most methods keep no state
 * and take the Activity or Context they need; the image-selection flag is the only mutable field.
 * Several helpers reach the current Activity or application through Controller's singleton, so
 * they need one to be registered when called. The time label path runs changeTimeformatForToday,
 * then isToday and isThisYear, then replaceInFormat for the label templates.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.interfaces.HideKeyNotifier;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaLightTextView;

/**
 * Every member is static, and the nested interpolator is a static class.
 */
public class Utils {

    private static final String TAG = "Utils";

    // set while the user is selecting an image
    private static boolean mSelectingImg = false;

    /**
     * Reads the process-wide flag, which keeps its value across Activity instances until
     * setSelectingImg changes it.
     */
    public static boolean isSelectingImg(){
        return mSelectingImg;
    }

    /**
     * Writes the shared flag that isSelectingImg reads; nothing resets it automatically.
     */
    public static void setSelectingImg(boolean isSelectingImg){
        mSelectingImg = isSelectingImg;
    }

    /**
     * Resolves a string resource through the given Activity's resources; an unknown id throws
     * Resources.NotFoundException.
     */
    public static String str(int Id, Activity activity) {
        return activity.getResources().getString(Id);
    }

    public static boolean isTablet(Activity activity) {
        boolean isTablet = false;
        // Any value other than "tablet", including "phone", leaves the result false.
        switch (activity.getResources().getString(R.string.device_type)) {
            case "phone":
                break;
            case "tablet":
                isTablet = true;
                break;
        }
        return isTablet;
    }

    /**
     * Same lookup as the Activity overload, for callers that hold only a Context.
     */
    public static boolean isTablet(Context contetxt) {
        boolean isTablet = false;
        switch (contetxt.getResources().getString(R.string.device_type)) {
            case "phone":
                break;
            case "tablet":
                isTablet = true;
                break;
        }
        return isTablet;
    }

    /**
     * Compares the current thread's id with the main Looper's thread id, so it is true exactly
     * when called on the main thread, and it can be called from any thread.
     */
    @AnyThread
    public static boolean isUiThread() {
        return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
    }

    /**
     * Posts through the current MainActivity rather than a Handler, so the runnable is dropped and
     * only logged when no activity is registered, when its state was saved, or when it is
     * destroyed; callers cannot rely on it running.
     */
    @WorkerThread
    public static void runInUiThread(@NonNull Runnable runnable) {
        // The cast requires the current activity to be a MainActivity; any other type throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
        if (mainActivity != null && !mainActivity.isActivityStateIsSaved() && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(runnable);
        } else {
            Log.e(TAG, "invalid activity state");
        }
    }

    /**
     * isAcceptingText reports whether a view currently has an input connection to the input
     * method, which serves as the visibility signal; a null context gives false.
     */
    public static boolean isKeyboardVisible(final Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.isAcceptingText(); // This will tell if the soft keyboard is on the screen
        }
        return false;
    }

    /**
     * Height covered by the keyboard: the decor view's measured height minus the bottom of the
     * visible frame of the current Activity's window, clamped at 0. Example: measured height 1920
     * and visible bottom 1100 give 820; a bottom of 2000 would give -80, which becomes 0.
     */
    public static int getKeyboardHeight(View decorView, Context context) {
        int result = 0;
        if (isKeyboardVisible(context)) {
            Rect r = new Rect();
            // The visible frame is read from Controller's current Activity, not from the decorView
            // argument, so both must belong to the same window for the difference to make sense.
            Controller.getInstance().getCurrentActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            result = ((decorView.getMeasuredHeight() - r.bottom) >= 0) ? decorView.getMeasuredHeight() - r.bottom : 0;
        }
        return result;
    }

    /**
     * HIDE_NOT_ALWAYS keeps the keyboard up if the user opened it explicitly; a null view or
     * activity makes the call do nothing.
     */
    public static void hideKeyboard(View view, Activity activ) {
        if(view != null && activ != null){
            InputMethodManager in = (InputMethodManager) activ.getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * keynotify is called right after the hide request, not after the keyboard has actually gone;
     * it must be non-null whenever view and act are.
     */
    public static void hideKeyboardNotify(View view, Activity act, HideKeyNotifier keynotify) {
        if(view != null && act != null){
            InputMethodManager in = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            keynotify.keyboardIsHidden();
        }
    }

    public static void showKeyboard(final EditText editText) {
        // The 200 ms delay is posted on the calling thread's Looper, so this must be called from a
        // thread that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A synthetic ACTION_DOWN followed by ACTION_UP at (0,0) acts as a tap, which
                // focuses the field and lets it bring up the soft keyboard.
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0));
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0));

                // Moves the cursor to the end of the existing text, since the synthetic tap at the
                // top-left corner would place it near the start.
                editText.setSelection(editText.getText().length());
            }
        }, 200);
    }

    public static void showToastMessage(String message, Activity activity) {
        // Short toast bound to the given Activity context.
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows a title-less, transparent, non-dimming dialog with white text and a white-tinted icon,
     * then dismisses it after timeMs; dismissable only decides whether a touch outside closes it
     * early.
     */
    public static void showPopupWithIcon(MainActivity activity, String popupText, int icon, long timeMs, boolean dismissable) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(dismissable);

        View v = activity.getLayoutInflater().inflate(R.layout.popup_with_icon, null);

        MeaLightTextView likeTv = (MeaLightTextView) v.findViewById(R.id.popupText);
        likeTv.setTextColor(Color.WHITE);
        likeTv.setText(popupText);

        ImageView i = (ImageView) v.findViewById(R.id.popupIcon);
        i.setImageResource(icon);
        i.setColorFilter(Color.WHITE);

        dialog.setContentView(v);

        Window window = dialog.getWindow();
        // A transparent window background and zero dim leave only the inflated layout visible over
        // the screen behind it.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getAttributes().dimAmount = 0.0f;

        // These lines only log the activity state just before show(); they do not decide whether
        // the popup appears.
        Log.e(TAG, "" + activity);
        Log.e(TAG, "" + activity.isDestroyed());
        Log.w(TAG, "" + activity.isActivityStateIsSaved());

        dialog.show();

        // The dismiss is posted on the calling thread's Looper and runs even if the dialog was
        // already closed by an outside touch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, timeMs);
    }

    /**
     * Delegates to the titled form with an empty title.
     */
    public static void alert(String msg, String ok, DialogInterface.OnClickListener handler, MainActivity activity) {
        alert("", msg, ok, handler, activity);
    }

    /**
     * Non-cancelable, so back presses and outside touches do not close it and the positive button
     * is the way out; nothing is shown if the activity is null or destroyed.
     */
    public static void alert(String title, String msg, String ok, DialogInterface.OnClickListener handler, MainActivity activity) {
        if (activity != null && !activity.isDestroyed()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(ok, handler);
            alert.setCancelable(false);

            alert.create().show();
        }
    }

    /**
     * Two-button form with the same activity checks; a null handler still lets its button dismiss
     * the dialog, as AlertDialog does for any button.
     */
    public static void alert(String title, String msg, String cancel, String ok, DialogInterface.OnClickListener cancelHandler, DialogInterface.OnClickListener okHandler, MainActivity activity) {
        if (activity != null && !activity.isDestroyed()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(ok, okHandler)
                    .setNegativeButton(cancel, cancelHandler);
            alert.setCancelable(false);

            alert.create().show();
        }
    }

    /**
     * Only the exact lowercase "yes" is true; "Yes", "no" and any other text are false, and a null
     * argument throws. Pairs with booleanToString.
     */
    public static boolean stringToBoolean(String bool) {
        return bool.equals("yes");
    }

    public static String booleanToString(boolean bool) {
        return bool ? "yes" : "no";
    }

    /**
     * Joins with commas and no spaces; null and empty lists both give "". Example: [a, b, c] gives
     * "a,b,c".
     */
    public static String listToString(List<String> stringList) {
        String toReturn = "";
        StringBuilder stringBuilder = new StringBuilder();

        if (stringList == null) {
            toReturn = "";
        } else {
            for (int i = 0; i < stringList.size(); i++) {
                stringBuilder.append(stringList.get(i));
                if (i < stringList.size() - 1) {
                    stringBuilder.append(",");
                }
            }
            toReturn = stringBuilder.toString();
        }

        return toReturn;
    }

    /**
     * Parses the time value from the passed value. The
     * passed value must contain at least three parts separated by ':',
     * e.g. 'HH:mm:ss'.
     *
     * @param time - the time string.
     * @return the parsed time value 'HH:mm' as string or
     * <br>an empty string if parsing was failed.
     */
    public static String parseScheduleTime(String time) {
        StringBuilder stringBuilder = new StringBuilder();
        // Example: "08:30:00" splits into three parts and gives "08:30"; "08:30" has only two
        // parts, so it is logged and "" is returned. Parts after the second are ignored.
        String[] arr = time.split(":");
        if (arr.length > 2) {
            stringBuilder.append(arr[0]);
            stringBuilder.append(":");
            stringBuilder.append(arr[1]);
            return stringBuilder.toString();
        } else {
            Log.e(TAG, "parseTime(time) - can not parse time value: " + time);
            return "";
        }
    }

    /**
     * Uses the system display metrics rather than an Activity's, scaling by densityDpi / 160, the
     * mdpi baseline. Example: 16 dp at 480 dpi gives 16 × 3 = 48 px.
     */
    public static float convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Inverse of convertDpToPixel: 48 px at 480 dpi gives 16 dp.
     */
    public static float convertPixelsToDp(float px){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * @param date in format yyyy-MM-dd
     * @return date string in format dd.MM. or same string without changes if parsing errors occurred
     */
    public static String formatScheduleDate(String date){
        // Swaps parts by position with no validation: three or more hyphen-separated parts give
        // "third.second.", and fewer parts return the input unchanged.
        String[] dateArray = date.split("-");
        String ret = date;
        if(dateArray.length >=3){
            ret = dateArray[2] + "." + dateArray[1] + ".";
        }
        return ret;
    }

    /**
     * Loads the style for the custom CheckBox. The style is provided as drawable.
     *
     * @param activity - the activity where this call is done into.
     * @param boxColor - the color to apply to the box in normal state.
     * @return the Drawable style for the checkbox.
     */
    public static Drawable checkboxStyle(Activity activity, int boxColor) {
        // SRC_ATOP tints the selector's opaque pixels with boxColor, for its checked and unchecked
        // states alike.
        Drawable checkDrawable = activity.getResources().getDrawable(R.drawable.checkbox_selector);
        if (checkDrawable != null) {
            checkDrawable.setColorFilter(boxColor, PorterDuff.Mode.SRC_ATOP);
        }
        return checkDrawable;
    }

    /**
     * Loads the Drawable resource reference from the given
     * resource id.
     *
     * @param id       - the id of the drawable resource.
     * @param activity - the activity where this call appears.
     * @return the resource loaded drawable.
     */
    public static Drawable loadDrawableResource(int id, Activity activity) {
        // Parses the XML resource and casts the result to GradientDrawable, so the resource must
        // define a shape; another root type or a parse error is logged and gives null.
        GradientDrawable bgShape = null;
        Resources res = activity.getResources();
        try {
            bgShape = (GradientDrawable) Drawable.createFromXml(res, res.getXml(id));
        } catch (Exception e) {
            Log.e("Error", "Exception loading drawable");
        }
        return bgShape;
    }

    /**
     * On API levels below 17 only, <strong> and <em> are rewritten to <b> and <i>; on newer levels
     * the tags are left as they are.
     */
    public static String transformHtmlTags(String content) {
        String newContent = content;
        if (Build.VERSION.SDK_INT < 17) {
            if (content.contains("<strong>")) {
                newContent = content.replaceAll("<strong>", "<b>").replaceAll("</strong>", "</b>");
            }
            if (newContent.contains("<em>")) {
                newContent = newContent.replaceAll("<em>", "<i>").replaceAll("</em>", "</i>");
            }
        }

        // every <li><p> is turned into <li> and the next </p> after it is removed
        int numberOfListElementsWithPTag = content.split("<li><p>").length - 1;
        int pos;
        String firstPart;
        String secondPart;

        // The count comes from content rather than newContent; the tag rewrite never touches
        // "<li><p>", so both hold the same number. Each pass takes the first remaining "<li><p>",
        // keeps text up to "<li>" (pos + 4), drops the "<p>" (pos + 7) and removes the first
        // "</p>" after it. Example: "<ul><li><p>A</p></li></ul>" becomes "<ul><li>A</li></ul>".
        for (int i = 0; i < numberOfListElementsWithPTag; i++) {
            pos = newContent.indexOf("<li><p>");
            firstPart = newContent.substring(0, pos + 4);
            secondPart = newContent.substring((pos + 7), newContent.length()).replaceFirst("</p>", "");
            newContent = firstPart + secondPart;
        }
        return newContent;
    }


    /**
     * Returns the symmetric difference, the ids found in exactly one of the two lists, as an
     * unordered HashSet with no duplicates. Example: local [1, 2, 3] and remote [2, 3, 4] give {1,
     * 4}.
     */
    public static Collection<String> getDifferencesListString(List<String> localSettingIds, List<String> remoteSettingIds, String comment) {
        Collection<String> similar = new HashSet<String>(localSettingIds);
        Collection<String> newFav = new HashSet<String>();
        newFav.addAll(localSettingIds);
        newFav.addAll(remoteSettingIds);
        // similar becomes the intersection, which is then removed from the union held in newFav.
        similar.retainAll(remoteSettingIds);
        newFav.removeAll(similar);
        return newFav;
    }

    /**
     * Same symmetric difference for Long ids; HashSet membership uses Long.equals, so boxed values
     * compare by value.
     */
    public static Collection<Long> getDifferencesListLong(List<Long> localSettingIds, List<Long> remoteSettingIds, String comment) {
        Collection<Long> similar = new HashSet<Long>(localSettingIds);
        Collection<Long> newFav = new HashSet<Long>();
        newFav.addAll(localSettingIds);
        newFav.addAll(remoteSettingIds);
        similar.retainAll(remoteSettingIds);
        newFav.removeAll(similar);
        return newFav;
    }

    /**
     * Uniform value in [0, 123456789), from nextDouble scaled and truncated by the cast; values
     * are not unique, so two calls can return the same number.
     */
    public static long generateLong() {
        long rightLimit = 123456789L;
        Random r = new Random();
        return (long) (r.nextDouble() * rightLimit);
    }

    /**
     * Only 1 maps to true; 0, 2 and negative numbers all map to false.
     */
    public static boolean intToBool(int number) {
        return (number == 1 ? true : false);
    }

    /**
     * @param content content to parse
     * @param errIds  parameter ids for reporting
     * @return formatted content
     */
    public static CharSequence prepareContent(String content, Object... errIds) {
        // If HTML parsing throws a RuntimeException, the raw content is kept and a WARNING event
        // goes to Sentry with each errIds entry on its own line, followed by the exception and its
        // stack frames.
        CharSequence trimedContent = content;
        try {
            trimedContent = Html.fromHtml(transformHtmlTags(content), null, new HtmlTagHandler());
        } catch (RuntimeException e) {
            StringBuilder id = new StringBuilder();
            StringBuilder stackTrace = new StringBuilder();
            if(errIds != null && errIds.length > 0){
                for(Object current : errIds){
                    id.append(current + "\n");
                }
            }
            stackTrace.append(e + "\n");
            for (int i = 0; i < e.getStackTrace().length; i++) {
                stackTrace.append(e.getStackTrace()[i] + "\n");
            }
            Sentry.captureEvent(new Sentry.SentryEventBuilder().setMessage("Invalid HTML Content for " + id + stackTrace).setLevel(Sentry.SentryEventLevel.WARNING));
        }
        // Strips every trailing newline left at the end of the parsed text by paragraph and list
        // tags; this works on both the Spanned result and the String fallback, since both are
        // CharSequences.
        while (trimedContent.length() > 0 && trimedContent.charAt(trimedContent.length() - 1) == '\n') {
            trimedContent = trimedContent.subSequence(0, trimedContent.length() - 1);
        }
        return trimedContent;
    }

    /**
     * Fetches params which supports custom image tag adding
     * @param content     content string
     * @param mainTextView parent view to keep the ratio
     * @return html content parsed for textview
     */
    public static CharSequence prepareContent(String content, TextView mainTextView) {
        // Unlike the errIds overload, parse errors are not caught here and reach the caller; the
        // TextView goes to HtmlImageGetter so images can keep their ratio inside it.
        CharSequence trimedContent;
        // These log the raw and the parsed content at error level on every call.
        Log.e(TAG, "String: " + content);
        Log.e(TAG, "trimedContent");

        HtmlImageGetter htmlImageGetter = new HtmlImageGetter(mainTextView);
        trimedContent = Html.fromHtml(transformHtmlTags(content), htmlImageGetter, new HtmlTagHandler());
        Log.e(TAG, "trimedContent" + trimedContent);
        while (trimedContent.length() > 0 && trimedContent.charAt(trimedContent.length() - 1) == '\n') {
            trimedContent = trimedContent.subSequence(0, trimedContent.length() - 1);
        }
        return trimedContent;
    }

    /**
     * Matches only these literal, case-sensitive substrings; for example "<br/>" or "<P>" on their
     * own do not count as HTML.
     */
    public static boolean contentContainsHTML(String content) {
        return content.contains("<p>") ||
                content.contains("<br />") ||
                content.contains("<li>") ||
                content.contains("<ol>") ||
                content.contains("<ul>") ||
                content.contains("<strong>") ||
                content.contains("<b>") ||
                content.contains("<u>") ||
                content.contains("<em>") ||
                content.contains("<i>") ||
                content.contains("<a href");
    }

    /**
     * Changes and returns the same list; afterwards the order follows HashSet iteration, so the
     * original order is lost, and an unmodifiable list throws.
     */
    public static List<String> removeDuplicatesString(List<String> stringArrayList) {
        HashSet<String> hashSet = new HashSet<>(stringArrayList);
        stringArrayList.clear();
        stringArrayList.addAll(hashSet);
        return stringArrayList;
    }

    /**
     * Same in-place deduplication for Long values, with the same loss of order.
     */
    public static List<Long> removeDuplicatesLong(List<Long> longArrayList) {
        HashSet<Long> hashSet = new HashSet<>(longArrayList);
        longArrayList.clear();
        longArrayList.addAll(hashSet);
        return longArrayList;
    }

    /**
     * From API 21 it inspects the running app processes; below that, the top activity of the most
     * recent task. A null context or missing service gives false.
     */
    public static boolean isInForeground(Context context) {
        boolean isInForeground = false;
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                if (Build.VERSION.SDK_INT >= 21 && am.getRunningAppProcesses() != null) {
                    // only the first running process is checked
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = am.getRunningAppProcesses().iterator();
                    if (iterator.hasNext()) {
                        // True only when that process has this package's name and
                        // IMPORTANCE_FOREGROUND.
                        ActivityManager.RunningAppProcessInfo current = iterator.next();
                        isInForeground = current.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                                current.processName.equals(context.getPackageName()) && current.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
                    }
                } else {
                    am.getRunningTasks(1);
                    // Compares the package of the top activity in the most recent task with the
                    // application's package.
                    if (am.getRunningTasks(1).size() > 0) {
                        isInForeground = am.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context.getApplicationContext().getPackageName());
                    }
                }
            }
        }
        return isInForeground;
    }

    /**
     * Plain negation, so a null context counts as background.
     */
    @Deprecated
    public static boolean isInBackground(Context context) {
        return !isInForeground(context);
    }

    /**
     * From API 21 it returns true only if a process of this package is listed with
     * IMPORTANCE_GONE, so having no listed process at all gives false.
     */
    public static boolean isCompletelyClosed(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo current : procInfos) {
                if (current.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE &&
                        current.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
            return false;
        } else {
            // Below API 21 it scans up to 99 recent tasks and returns true only if none has a top
            // activity from this package.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(99);
            for (ActivityManager.RunningTaskInfo current : tasks) {
                if (current.topActivity.getPackageName().equals(context.getApplicationContext().getPackageName())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * inKeyguardRestrictedInputMode is true while the keyguard is shown or input is restricted; a
     * null context gives false.
     */
    public static boolean isScreenLocked(Context context) {
        boolean inKeyguardRestrictedInputMode = false;
        if (context != null) {
            KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            inKeyguardRestrictedInputMode = myKM.inKeyguardRestrictedInputMode();
        }
        return inKeyguardRestrictedInputMode;
    }

    public static boolean validateEmail(String email) {
        String EMAIL_REGEX = ".+@.+\\..+";
        return email.matches(EMAIL_REGEX);
    }

    /**
     * @param input           string to validate
     * @param emptyAllowed    set true if empty input is allowed / for notes for example
     * @return true if the input is valid else false
     */
    public static boolean validateInput(String input, boolean emptyAllowed) {
        // Empty input passes only when emptyAllowed is true; non-empty input passes only if it has
        // a non-whitespace character. Example: "  " fails in both modes, while "" passes only with
        // emptyAllowed true.
        boolean inputIsEmpty = input.isEmpty();
        return (emptyAllowed && inputIsEmpty) || (!inputIsEmpty && !containsOnlyWhiteSpaces(input));
    }

    /**
     * Inclusive: a string of exactly length characters passes.
     */
    public static boolean isPasswordLength(String passwordString, int length) {
        return (passwordString.length() >= length);
    }

    /**
     * Also true for the empty string, since \s* matches zero characters.
     */
    public static boolean containsOnlyWhiteSpaces(String input) {
        return input.matches("^\\s*$");
    }

    /**
     * Checks against the current application from Controller; checkCallingOrSelfPermission grants
     * when either the caller or the app itself holds the permission.
     */
    public static boolean isPermissionGranted(String permission) {
        int res = Controller.getInstance().getCurrentApplication().checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static Object deSerialiseFromString(String originalData) {
        Object o = null;
        try {
            // Inverse of serialiseToString: Base64 with DEFAULT flags, then Java deserialization.
            // Any failure, such as bad Base64, a corrupt stream or an unknown class, returns null,
            // so a null result can also mean a null was serialised.
            byte[] decodedDad = Base64.decode(originalData, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(decodedDad));
            o = ois.readObject();
            ois.close();
            return o;
        } catch (Exception e) {
            o = null;
        }
        return o;
    }

    /**
     * Returns null if writing fails, for example when the object graph holds a field that is not
     * Serializable.
     */
    public static String serialiseToString(Serializable object) {
        String s = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.close();
            // DEFAULT flags insert line breaks into the Base64 text, which the DEFAULT decoding in
            // deSerialiseFromString accepts.
            s = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Rejects null, blank text and the four-letter text "null".
     */
    public static boolean hasContent(String content) {
        if (content != null && !content.trim().isEmpty() && !content.equals("null")) {
            return true;
        }
        return false;
    }

    /**
     * Uses a linear contains, so each call costs O(n) and relies on T's equals.
     */
    public static <T> void addWithoutDuplicates(T element, List<T> targetList) {
        if (!targetList.contains(element)) {
            targetList.add(element);
        }
    }

    /**
     * Returns the real file path from media data from built in content providers
     *
     * @return file path
     */
    public static String realFile(Uri uri) throws Exception {
        Uri contentUri;
        // DocumentsContract.getDocumentId throws for a URI that is not a document URI; the method
        // passes it on through its throws clause.
        String wholeID = DocumentsContract.getDocumentId(uri);
        String id = wholeID;
        // Ids with a colon, such as "image:42", are treated as MediaStore images and the part
        // after the first colon becomes the row id; ids without one are parsed as a number for the
        // public downloads provider, and a non-numeric id throws NumberFormatException.
        if (wholeID.contains(":")) {
            id = wholeID.split(":")[1];
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
        }
        String[] column = {MediaStore.Images.Media.DATA};
        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = Controller.getInstance().getCurrentActivity().getContentResolver().
                query(contentUri, column, sel, new String[]{id}, null);
        String filePath = "";
        // Reads the DATA column of the first matching row; with no match the path stays "".
        int columnIndex = cursor.getColumnIndex(column[0]);
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    /**
     * @param crop the crop intent
     * @return number of appliable crop apps
     */
    @Deprecated
    public static int checkCrop(Intent crop) throws Exception {
        // Counts the activities that resolve the crop intent through the current Activity's
        // PackageManager; a count of 0 means doCrop's startActivityForResult would throw
        // ActivityNotFoundException.
        List<ResolveInfo> list = Controller.getInstance().getCurrentActivity().getPackageManager().queryIntentActivities(crop, 0);
        return list.size();
    }

    /**
     * @param mediaUri           - uri of the image to crop
     * @param destinationFileURI - path where the cropped file will be stored
     * @param returnCode         - code for onActivityResult
     * @throws Exception - activity not found on device
     */
    @Deprecated
    public static void doCrop(Uri mediaUri, String destinationFileURI, int returnCode, MainActivity activ) throws Exception {
        // Asks for a 1:1 aspect and a 512 × 512 PNG written to destinationFileURI under external
        // storage; with return-data false, the result is expected in that file rather than as
        // bitmap data in the result Intent.
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(mediaUri, "image/*");
        crop.putExtra("crop", false);
        crop.putExtra("aspectX", 1);
        crop.putExtra("aspectY", 1);
        crop.putExtra("outputFormat", "PNG");
        crop.putExtra("outputX", 512);
        crop.putExtra("outputY", 512);
        crop.putExtra("scale", false);
        crop.putExtra("return-data", false);
        crop.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), destinationFileURI)));
        activ.startActivityForResult(crop, returnCode);
    }

    /**
     * Skips null and already recycled bitmaps, so repeated calls do nothing.
     */
    public static void recycleBitmap(Bitmap image) {
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
    }

    /**
     * @param degrees - >360 and <0
     * @return degrees between 0 and 360 if they're more/less to be more readable
     */
    public static int getRotationOnCircle(int degrees) {
        // Adds or subtracts 360 once only, so inputs must lie in [-360, 720) to land in [0, 360).
        // Example: 450 gives 90, -90 gives 270, 360 gives 0.
        if (degrees >= 360) {
            degrees -= 360;
        } else if (degrees < 0) {
            degrees += 360;
        }
        return degrees;
    }

    /**
     * ExifInterface support rotate image based on photo exif orientation attribute
     *
     * @param imgPath   declared to be able to read exif
     * @param imgBitmap which will be rotated based on exif params
     * @return rotated bitmap or null if no rotation is needed or reading failed
     */
    public static Bitmap rotateImage(String imgPath, Bitmap imgBitmap) {
        // Returns a new rotated bitmap for EXIF rotations of 90, 180 or 270 and null otherwise,
        // including flipped orientations and read errors; callers keep the original when null
        // comes back, and the original is not recycled here.
        Bitmap rotatedBitmap = null;
        try {
            ExifInterface ei = new ExifInterface(imgPath);
            // A missing orientation tag reads as ORIENTATION_UNDEFINED, which takes the early null
            // return.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix = new Matrix();
                    matrix.postRotate(90);
                    // filter true smooths the resampled pixels; for 90 and 270 the result's width
                    // and height are swapped.
                    rotatedBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix = new Matrix();
                    matrix.postRotate(180);
                    rotatedBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix = new Matrix();
                    matrix.postRotate(270);
                    rotatedBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    return rotatedBitmap;
                default:
                    return rotatedBitmap;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "return true end");
        }
        return rotatedBitmap;
    }

    /**
     * @return the Android version and API level
     */
    public static String getOS() {
        // Looks up a label for SDK_INT and appends the raw level, giving for example "6.0 (API
        // 23)".
        Hashtable<Integer, String> byName = new Hashtable<>();

        byName.put(1, "1.0");
        byName.put(2, "1.1");
        byName.put(3, "1.5");
        byName.put(4, "1.6");
        byName.put(5, "2.0");
        byName.put(6, "2.0.1");
        byName.put(7, "2.1");
        byName.put(8, "2.2");
        byName.put(9, "2.3");
        byName.put(10, "2.3.3");
        byName.put(11, "3.0");
        byName.put(12, "3.1");
        byName.put(13, "3.2");
        byName.put(14, "4.0");
        byName.put(15, "4.0.3");
        byName.put(16, "4.1");
        byName.put(17, "4.2");
        byName.put(18, "4.3");
        byName.put(19, "4.4");
        byName.put(20, "4.4w");
        byName.put(21, "5.0");
        byName.put(22, "5.1");
        byName.put(23, "6.0");
        byName.put(24, "7.0");
        return byName.get(Build.VERSION.SDK_INT) + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * @return a capitalized model name for the user´s divice
     */
    public static String getDeviceName() {
        // If the model already begins with the manufacturer, only the model is used, fully
        // upper-cased; otherwise the manufacturer is upper-cased and the model kept as is. The
        // prefix check is case-sensitive.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model;
        }
    }

    /**
     * Random version-4 UUID text, 36 characters including hyphens.
     */
    public static String generateRandomString() {
        return UUID.randomUUID().toString();
    }

    /**
     * Builds a sort key: lowercased, accented Latin letters folded to a–z, and æ, œ and German
     * umlauts expanded to two letters; an empty name is returned unchanged. Example: "Émile" gives
     * "emile".
     */
    public static String replaceNameForSorting(String name) {
        String finalName = name;

        if (!name.isEmpty()) {
            String string = name.toLowerCase();
            string = string.replaceAll("à|á|â|ã|å|ā|ą", "a");
            string = string.replaceAll("æ", "ae");
            string = string.replaceAll("ç|ć|č", "c");
            string = string.replaceAll("è|é|ê|ë|ę|ę", "e");
            string = string.replaceAll("ì|í|î|ï", "i");
            string = string.replaceAll("ł", "l");
            string = string.replaceAll("ñ|ń", "n");
            string = string.replaceAll("ò|ó|ô|ø|ó", "o");
            string = string.replaceAll("ś", "s");
            string = string.replaceAll("œ", "oe");
            string = string.replaceAll("ù|ú|û|ű", "u");
            string = string.replaceAll("ý|ÿ", "y");
            string = string.replaceAll("ź|ż", "z");

            // The umlauts are absent from the earlier character classes, so they survive until
            // here and are expanded to two letters rather than folded to one.
            string = string.replaceAll("ä", "ae");
            string = string.replaceAll("ö", "oe");
            string = string.replaceAll("ü", "ue");


            // Runs after the umlaut expansion, so the "ä" added here is the only ä left in the
            // key.
            if (string.matches("[0-9].*")) {
                // Angehängtes ä sorgt dafür, dass Zahlen immer nach a-z angezeigt werden
                // Da nur auf a-z-Zeichen sortiert wird sind alle Textteile mit ä nach a-z
                string = "ä" + string;
            }

            finalName = string;
        }

        return finalName;
    }

    /**
     * Wraps text in <strong>, which transformHtmlTags maps to <b> on API levels below 17 before
     * parsing.
     */
    public static String strong(String text) {
        return "<strong>" + text + "</strong>";
    }

    public static String replaceInFormat(String formatString, String typeIdentifier, String type) {
        String opn = "Format Error: " + formatString;
        try {
            // Replaces each colon-separated identifier, in order, with the value at the same
            // position in type, once each at its first occurrence in the current string; missing
            // values become "Value Not Found". If an identifier is absent, indexOf gives -1,
            // substring throws, and "Format Error: " plus the original format string is returned.
            // Example: format "%1$i min", identifier "%1$i", type "%1d" gives "%1d min".
            String[] typeIdentifierValues = typeIdentifier.split(":");
            String[] typeValues = type.split(":");
            String typeIdentifierValue;
            String typeValue;
            String tempSource;
            int typeIdentifierIndex;
            for (int IndexForOldValues = 0; IndexForOldValues < typeIdentifierValues.length; IndexForOldValues++) {
                typeIdentifierValue = typeIdentifierValues[IndexForOldValues];
                typeIdentifierIndex = formatString.indexOf(typeIdentifierValue);
                typeValue = "Value Not Found";
                if (IndexForOldValues < typeValues.length) {
                    typeValue = typeValues[IndexForOldValues];
                }
                tempSource = formatString;
                formatString = tempSource.substring(0, typeIdentifierIndex) + typeValue + tempSource.substring(typeIdentifierIndex + typeIdentifierValue.length());
            }
            opn = formatString;
        } catch (Exception ignored) {
        }
        return opn;
    }

    /**
     * Fills each "%@" from left to right with the colon-separated values of typeIdentifier; extra
     * placeholders get "Value Not Found" and extra values are ignored. Example: "%@ of %@" with
     * "3:5" gives "3 of 5", and an empty typeIdentifier removes every "%@".
     */
    public static String replaceInFormat(String formatString, String typeIdentifier) {
        String TYPE_IDENTIFIER = "%@";
        String opn = "Format Error: " + formatString;
        try {
            if (typeIdentifier.isEmpty()) {
                opn = formatString.replace(TYPE_IDENTIFIER, ""); // since there is no identifier which way we don't need to replace the variable. just remove it
            } else {
                String tempSource;
                String[] typeValues = typeIdentifier.split(":");
                int startIndex = formatString.indexOf(TYPE_IDENTIFIER);
                int typeIndex = 0;
                String typeValue;
                while (startIndex != -1) {
                    typeValue = "Value Not Found";
                    if (typeIndex < typeValues.length) {
                        typeValue = typeValues[typeIndex];
                    }
                    tempSource = formatString;
                    formatString = tempSource.substring(0, startIndex) + typeValue + tempSource.substring(startIndex + TYPE_IDENTIFIER.length());
                    startIndex = formatString.indexOf(TYPE_IDENTIFIER);
                    typeIndex++;
                }
                opn = formatString;
            }
        } catch (Exception ignored) {

        }
        return opn;
    }

    /**
     * The name must match a constant exactly, including case; an unknown name, a null class or a
     * null string gives null.
     */
    public static <T extends Enum<T>> T getEnumFromString(Class<T> enumClass, String string) {
        if (enumClass != null && string != null) {
            try {
                return Enum.valueOf(enumClass, string);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public static long convertStringDateToUnixTs(String date, String inFormat) {
        long timestamp = 0;
        // Returns Date.getTime(), in milliseconds since the epoch; a parse failure returns -1.
        SimpleDateFormat simpleDateFormat = Format.createSimpleDateFormat(inFormat);
        try {
            java.util.Date d = simpleDateFormat.parse(date);
            timestamp = d.getTime();
        } catch (ParseException e) {
            timestamp = -1;
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * @param time - either unix timestamp in seconds or date string yyyy-MM-dd HH:mm:ss. Empty or null will be returned unchanged
     * @param isUnixTS - true if time is a unix timestamp in seconds
     * @return - a relative text for posts of today, a "yesterday at" text for posts of yesterday, else the formatted date
     */
    public static String changeTimeformatForToday(String time, boolean isUnixTS) {

        String timeText;

        if (time != null && !time.isEmpty()) {
            // Seconds are scaled to milliseconds and reformatted into the same pattern the string
            // branch parses, so both kinds of input share one path.
            if (isUnixTS) {
                Date timestamp = new Date(Long.valueOf(time) * 1000L);
                SimpleDateFormat sdf = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                time = sdf.format(timestamp);
            }
            // Both preferences are read on every call, so a settings change applies to the next
            // label built.
            String dateFormatTarget = GlobalPreferences.getInstance().getDateFormat();
            String timeFormatTarget = GlobalPreferences.getInstance().getTimeFormat();
            SimpleDateFormat postTimeFormat = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat todayFormat;
            SimpleDateFormat todayFormatShort;
            long postTimeInS = 0;
            long currentTimeInS = new Date().getTime() / 1000;

            // On a parse failure postTimeInS stays 0, so the post is handled as the epoch and gets
            // the fully dated format.
            try {
                postTimeInS = postTimeFormat.parse(time).getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Seconds between now and the post; a future time gives a negative value, which lands
            // in the "just now" case when the post is from today.
            long timeDifference = (currentTimeInS - postTimeInS);

            // "DMY" selects German-locale, day-first patterns with "|" between date and time; any
            // other value selects English month-first patterns with "-". A time format of "24"
            // gives a 24-hour clock and any other value 12-hour with am/pm; the year is left out
            // for posts from the current year.
            if (dateFormatTarget.equals("DMY")) {
                if (timeFormatTarget.equals("24")) {
                    if (isThisYear(postTimeInS * 1000)) {
                        todayFormat = Format.createSimpleDateFormat("dd.MM. | HH:mm", Locale.GERMAN);
                    } else {
                        todayFormat = Format.createSimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.GERMAN);
                    }
                    todayFormatShort = Format.createSimpleDateFormat("HH:mm", Locale.GERMAN);

                } else {
                    if (isThisYear(postTimeInS * 1000)) {
                        todayFormat = Format.createSimpleDateFormat("dd.MM. | h:mm a", Locale.GERMAN);
                    } else {
                        todayFormat = Format.createSimpleDateFormat("dd.MM.yyyy | h:mm a", Locale.GERMAN);
                    }
                    todayFormatShort = Format.createSimpleDateFormat("h:mm a", Locale.GERMAN);
                }
            } else {
                if (timeFormatTarget.equals("24")) {
                    if (isThisYear(postTimeInS * 1000)) {
                        todayFormat = Format.createSimpleDateFormat("MM/dd - HH:mm", Locale.ENGLISH);
                    } else {
                        todayFormat = Format.createSimpleDateFormat("MM/dd/yyyy - HH:mm", Locale.ENGLISH);
                    }
                    todayFormatShort = Format.createSimpleDateFormat("HH:mm", Locale.ENGLISH);
                } else {
                    if (isThisYear(postTimeInS * 1000)) {
                        todayFormat = Format.createSimpleDateFormat("MM/dd - h:mm a", Locale.ENGLISH);
                    } else {
                        todayFormat = Format.createSimpleDateFormat("MM/dd/yyyy - h:mm a", Locale.ENGLISH);
                    }
                    todayFormatShort = Format.createSimpleDateFormat("h:mm a", Locale.ENGLISH);
                }
            }

            String now = L.get("generalui//label//lbl_just_now");
            String min_ago = L.get("generalui//label//lbl_minute_ago");
            String mins_ago = L.get("generalui//label//lbl_minutes_ago");
            // The minutes and hours labels have their "%1$i" placeholder turned into "%1d" so that
            // String.format can fill in the count.
            mins_ago = replaceInFormat(mins_ago, "%1$i","%1d");
            String hour_ago = L.get("generalui//label//lbl_a_hour_ago");
            String hour_and_min_ago = L.get("generalui//label//lbl_a_hour_ago_and_a_min");
            String hours_ago = L.get("generalui//label//lbl_hours_ago");
            hours_ago = replaceInFormat(hours_ago, "%1$i","%1d");
            String yesteraday_at = L.get("generalui//label//lbl_yesterday_at");

            // With the strict comparisons below, the accepted differences are 61–118 s for one
            // minute, 121–3598 s for minutes, 3601–7198 s for one hour and 7201–86398 s for hours;
            // other same-day differences take the dated format.
            final int ONE_MIN_AGO_MIN  = 60;
            final int ONE_MIN_AGO_MAX  = 119;
            final int X_MIN_AGO_MIN  = 120;
            final int X_MIN_AGO_MAX  = 3599;
            final int ONE_HOUR_AGO_MIN  = 3600;
            final int ONE_HOUR_AGO_MAX  = 7199;
            final int X_HOUR_AGO_MIN  = 7200;
            final int X_HOUR_AGO_MAX  = 86399;

            // isToday works on calendar days, not on the last 24 hours, so a post from late last
            // evening counts as yesterday even when it is under an hour old.
            int today = isToday(postTimeInS * 1000);
            if (today == 0) { // post is from today
                if (timeDifference < ONE_MIN_AGO_MIN) { // post from less then 1 min ago
                    timeText = now;
                } else if (timeDifference > ONE_MIN_AGO_MIN && timeDifference < ONE_MIN_AGO_MAX) { // post from just over 60 sec ago
                    timeText = min_ago;
                } else if (timeDifference > X_MIN_AGO_MIN && timeDifference < X_MIN_AGO_MAX) { // post less than 60 min ago
                    // The long division truncates before Math.round, so 300 s gives 5 and 359 s
                    // also gives 5.
                    timeText = String.format(mins_ago, (Math.round(timeDifference / 60)));
                } else if (timeDifference > ONE_HOUR_AGO_MIN && timeDifference < ONE_HOUR_AGO_MAX) { // post from just over 1 hour ago
                    timeText = hour_ago;
                } else if (timeDifference > X_HOUR_AGO_MIN && timeDifference < X_HOUR_AGO_MAX) { // post more then 1 hour ago but less then 24h
                    timeText = String.format(hours_ago, (Math.round(timeDifference / 3600)));
                } else { // default out put
                    // The full pattern's separator, "|" for DMY or "-" otherwise, is replaced with
                    // the "at" label in every place it occurs.
                    timeText = todayFormat.format(new Date(postTimeInS * 1000));
                    if (dateFormatTarget.equals("DMY")) {
                        if (timeText.contains("|")) {
                            timeText = timeText.replace("|", L.get("generalui//label//lbl_at"));
                        }
                    } else {
                        if (timeText.contains("-")) {
                            timeText = timeText.replace("-", L.get("generalui//label//lbl_at"));
                        }
                    }
                }
            } else if (today == 1) { // post is from yesterday
                // Yesterday shows the yesterday label plus the short time only, such as the label
                // followed by " 14:05" in 24-hour mode.
                timeText = yesteraday_at + " " + todayFormatShort.format(new Date(postTimeInS * 1000));
            } else { // default output
                timeText = todayFormat.format(new Date(postTimeInS * 1000));
                if (dateFormatTarget.equals("DMY")) {
                    if (timeText.contains("|")) {
                        timeText = timeText.replace("|", L.get("generalui//label//lbl_at"));
                    }
                } else {
                    if (timeText.contains("-")) {
                        timeText = timeText.replace("-", L.get("generalui//label//lbl_at"));
                    }
                }
            }
        } else {
            // Null or empty input is returned as is.
            timeText = time;
        }

        return timeText;
    }

    /**
     * Returns 0 for the current calendar day, 1 for the previous day and -1 otherwise, comparing
     * YEAR and DAY_OF_YEAR in calendars from Format.
     */
    private static int isToday(long date) {
        int res = 1;
        java.util.Calendar dateR = Format.createCalendarInstance();
        dateR.setTimeInMillis(date);

        java.util.Calendar today = Format.createCalendarInstance();
        java.util.Calendar yesterday = Format.createCalendarInstance();
        // Calendar.add rolls into the year, so on the first day of a year the last day of the
        // previous year counts as yesterday.
        yesterday.add(java.util.Calendar.DAY_OF_YEAR, -1);

        if (today.get(java.util.Calendar.YEAR) == dateR.get(java.util.Calendar.YEAR)
                && today.get(java.util.Calendar.DAY_OF_YEAR) == dateR.get(java.util.Calendar.DAY_OF_YEAR))
            res = 0;
        else if (yesterday.get(java.util.Calendar.YEAR) == dateR.get(java.util.Calendar.YEAR)
                && yesterday.get(java.util.Calendar.DAY_OF_YEAR) == dateR.get(java.util.Calendar.DAY_OF_YEAR))
            res = 1;
        else res = -1;
        return res;
    }

    /**
     * Compares calendar years only, using the same calendar setup as isToday.
     */
    private static boolean isThisYear(long date) {
        boolean res;
        java.util.Calendar dateR = Format.createCalendarInstance();
        dateR.setTimeInMillis(date);

        java.util.Calendar today = Format.createCalendarInstance();

        res = (today.get(java.util.Calendar.YEAR) == dateR.get(java.util.Calendar.YEAR));

        return res;
    }


    /**
     * Maps each input t to |t − 1|, which plays an animation backwards: 0 gives 1, 0.25 gives 0.75
     * and 1 gives 0; for inputs in [0, 1] this equals 1 − t.
     */
    public static class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            return Math.abs(input - 1f);
        }
    }

}
