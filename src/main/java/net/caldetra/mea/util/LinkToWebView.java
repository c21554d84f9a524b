/*
 * Handles touches on links in a TextView: touch-down highlights the link's text, and touch-up
 * chooses an action from its URL. Phone and mail URLs go to the default link handling, and URLs
 * ending in .pdf are opened by another app through a view intent. URLs starting with the app's
 * custom scheme go to ViewController deep-link navigation, and all others open in a
 * WebViewFragment. An optional dialog may be dismissed, and an optional WebViewNotifier is told
 * what opened. Failed PDF launches, and deep links reported back through invalidLink, show an
 * error toast and send a warning to Sentry.
 */
package net.caldetra.mea.util;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.LinkNotifier;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.fragments.WebViewFragment;

public class LinkToWebView extends LinkMovementMethod implements LinkNotifier {

    private final String            TAG = LinkToWebView.class.getSimpleName();
    private FragmentManager         mFragmentManager;
    private Dialog                  mDialog;
    /**
     * Caller context joined with commas at the start of each error report; it is empty when no
     * extra arguments are passed, and then the link is left out of the report too.
     */
    private Object []               mErrParams;
    private WebViewNotifier webViewNotifier;
    /**
     * Read only when a dialog is set.
     */
    private boolean                 dismissDialog = false;


    /**
     * Dialog and notifier may be null; a null dialog makes web links replace the main view through
     * a fragment transaction instead of ViewController.changeFragment.
     */
    public LinkToWebView(FragmentManager fm, Dialog dialog, boolean dismissDialogBoolean, WebViewNotifier webViewNotifier, Object... errorParams){
        mFragmentManager = fm;
        mDialog = dialog;
        dismissDialog = dismissDialogBoolean;
        mErrParams = errorParams;

        this.webViewNotifier = webViewNotifier;
    }

    public LinkToWebView(FragmentManager fm, Dialog dialog, boolean dismissDialogBoolean, Object... errorParams) {
        mFragmentManager = fm;
        mDialog = dialog;
        dismissDialog = dismissDialogBoolean;
        mErrParams = errorParams;
    }

    public LinkToWebView(FragmentManager fm, WebViewNotifier webViewNotifier, Object... errorParams) {
        mFragmentManager = fm;
        mErrParams = errorParams;
        this.webViewNotifier = webViewNotifier;
    }

    public LinkToWebView(FragmentManager fm, Object... errorParams) {
        mFragmentManager = fm;
        mErrParams = errorParams;
    }

    /**
     * Called back by ViewController when a deep link started here fails; e may be empty.
     */
    @Override
    public void invalidLink(String link, Exception...  e) {
        handleErrors(link, e);
    }

    @Override
    public boolean onTouchEvent(final TextView widget, Spannable buffer, final MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {

            // Maps the touch to layout coordinates by subtracting padding and adding scroll, e.g.
            // x=120 with 20 px left padding and no scroll gives 100.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // An empty range returns the clickable spans that cover the touched character; the
            // first one is used.
            final ClickableSpan[] link = buffer.getSpans(off, off,
                    ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    BasicActivity currentActivity = Controller.getInstance().getCurrentActivity();
                    URLSpan urlSpan = (URLSpan) link[0];
                    String url = urlSpan.getURL();
                    // The lowercased copy is for matching; the PDF and web branches keep the
                    // original URL, but deep links are split from the lowercased one.
                    String checkUrl = url.toLowerCase();
                    if ( checkUrl.startsWith("tel:")
                            || checkUrl.startsWith("mailto:")
                            ){
                        // The superclass runs the span's click, which for a URLSpan hands the URI
                        // to the system.
                        return super.onTouchEvent(widget, buffer, event);
                    }else if ( checkUrl.endsWith(".pdf") ){
                        try {
                            // Dismiss webViewActivity or webViewFragment if new pdf is opened
                            if (webViewNotifier != null) {
                                webViewNotifier.openWebActivity();
                            }
                            if (mDialog != null && dismissDialog == true) {
                                mDialog.dismiss();
                            }

                            // Any failure here, including no app being able to view the URL, is
                            // caught and reported below.
                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

                            pdfIntent.setData(Uri.parse(url));
                            currentActivity.startActivity(pdfIntent);
                        } catch (Exception e) {
                            handleErrors(url, e);
                        }
                    }else if( !checkUrl.equals("")
                            && checkUrl.startsWith( currentActivity.getString(R.string.custom_schema))) {
                        // For "<scheme>://agenda/12" the path "agenda/12" is passed on; without
                        // "://" the URL is only logged.
                        String[] split = checkUrl.split("://");

                        if (split.length > 1) {
                            // Registered before navigating so that a failure can call invalidLink
                            // on this instance.
                            ViewController.getInstance().setLinkNotifier(this);
                            ViewController.getInstance().deepLinkNavigation(split[1]);
                        } else {
                            Log.e(TAG, "Can not parse deepLink: " + checkUrl);
                        }
                    }else {
                        WebViewFragment webViewFragment = new WebViewFragment(
                                 url,
                                true,
                                webViewNotifier);

                        // Added to the back stack under WEB_VIEW so that Back returns to the
                        // previous screen.
                        if (mDialog == null) {
                            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction().replace(R.id.mainView, webViewFragment).addToBackStack("WEB_VIEW");
                            ViewController.getInstance().performFragmentTransaction(fragmentTransaction);
                        } else {
                            ViewController.getInstance().changeFragment(
                                    webViewFragment,
                                    true,
                                    false,
                                    false);
                            if (webViewNotifier != null) {
                                webViewNotifier.openWebView();
                            }
                            if (dismissDialog){
                                mDialog.dismiss();
                            }
                        }
                    }

                } else if (action == MotionEvent.ACTION_DOWN) {
                    // Touch-down only highlights; the action runs on touch-up.
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }

                // Consumes both events on a link so the superclass does not act on them again.
                return true;
            } else {
                // A touch off any link clears an earlier highlight.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }


    private void handleErrors(String link, final Exception... e) {
        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get("generalui//alert//alerttitle//alert_title_error"), Toast.LENGTH_SHORT).show();

        StringBuilder messageBuilder    = new StringBuilder();
        StringBuilder errParamBuilder   = new StringBuilder();

        if(mErrParams != null && mErrParams.length > 0){
            for(Object o : mErrParams){
                errParamBuilder.append(o + ",");
            }
            // Drops the trailing comma, e.g. params ("talk", 42) and link L give "talk,42\nL\n".
            errParamBuilder.deleteCharAt(errParamBuilder.length()-1);
            errParamBuilder.append("\n" + link + "\n");
        }

        if(e != null) {
            for (Exception exception : e) {
                messageBuilder.append(exception + "\n");
                // Each exception adds its own line, then one line per stack frame.
                for (int i = 0; i < exception.getStackTrace().length; i++) {
                    messageBuilder.append(exception.getStackTrace()[i] + "\n");
                }
            }
        }

        Sentry.captureEvent(new Sentry.SentryEventBuilder()
                .setMessage("Invalid link: " + errParamBuilder + messageBuilder)
                .setLevel(Sentry.SentryEventLevel.WARNING));
    }

    /**
     * openWebActivity fires before a PDF is launched, and openWebView fires after a web fragment
     * is shown in the dialog path; the notifier is also passed to each WebViewFragment.
     */
    public interface WebViewNotifier{
        // Called when created webviewfragment opened
        void openWebView();
        // Called when webviewactivity opened
        void openWebActivity();
        // Called when closed
        void closedWebView();
    }
}
