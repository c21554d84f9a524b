/*
 * Shows a url in a WebView inside the app's fragment frame and decides, for each link the page
 * then follows, whether it stays in the view. handOverUrl sends custom-scheme links to deep-link
 * navigation. It hands tel:, mailto:, pdf and non-white-listed urls to the system and lets the
 * rest load in place. The title starts as the url's host and becomes the page title once a page
 * finishes. Back first walks the web history.
 */
package net.caldetra.mea.view.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.caldetra.mea.R;
import net.caldetra.mea.model.greenDao.WhiteListEntry;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;

/**
 * In-app browser: shows the url and keeps the navigation inside for urls of the white list,
 * all other links (and tel:, mailto:, pdf) are handed to the system.
 */
public class WebViewFragment extends MeaFragment {
    private static final String TAG = "WebViewFragment";
    private static String mName;

    private String mUrl;
    private boolean mShowBackButton;
    private LinkToWebView.WebViewNotifier mWebViewNotifier;

    /* Main Layout */
    private View mLayout;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    public WebViewFragment(String url, boolean showBackButton) {
        this(url, showBackButton, null);
    }

    public WebViewFragment(String url, boolean showBackButton, LinkToWebView.WebViewNotifier webViewNotifier) {
        mUrl = url;
        mShowBackButton = showBackButton;
        mWebViewNotifier = webViewNotifier;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.web_view_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        mProgressBar = (ProgressBar) mLayout.findViewById(R.id.webViewProgressBar);
        mWebView = (WebView) mLayout.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading the url; false lets it load the
                // url itself.
                return handOverUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
                // A page without a title keeps the previous one, at first the host set in onStart.
                if (view.getTitle() != null && !view.getTitle().isEmpty()) {
                    setTitle(view.getTitle());
                }
                super.onPageFinished(view, url);
            }
        });
        mWebView.loadUrl(mUrl);

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        setTitle(Uri.parse(mUrl).getHost());
        if (mShowBackButton) {
            enableBackButton();
        } else {
            enableMenuButton();
        }
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // The web view belongs to this view, so it is destroyed with it; a later onCreateView
        // inflates and loads a new one.
        mWebView.destroy();
        if (mWebViewNotifier != null) {
            mWebViewNotifier.closedWebView();
        }
        super.onDestroyView();
    }

    @Override
    protected void handleBackButton() {
        // go back inside the browser first
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.handleBackButton();
        }
    }

    /**
     * @return true if the url is not loaded in the web view: deep links, tel:, mailto:, pdf and urls not on the white list
     */
    private boolean handOverUrl(String url) {
        // Lowercased only for the scheme and suffix checks; the unchanged url goes on to the deep
        // link, the white-list prefix match and the intent.
        String checkUrl = url.toLowerCase();
        if (checkUrl.startsWith(getString(R.string.custom_schema))) {
            mViewController.deepLinkNavigation(url);
            return true;
        }
        // All four conditions must hold to stay inside, so a white-listed url ending in ".pdf"
        // still goes to the system.
        if (!checkUrl.startsWith("tel:") && !checkUrl.startsWith("mailto:") && !checkUrl.endsWith(".pdf") && isWhiteListed(url)) {
            return false;
        }
        if (mWebViewNotifier != null) {
            // The notifier is told before the activity starts, also when no activity is then
            // found.
            mWebViewNotifier.openWebActivity();
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "no activity to handle url: " + url);
        }
        return true;
    }

    private boolean isWhiteListed(String url) {
        // All entries are loaded from the database on each check; with an empty list every link
        // that is not a deep link leaves the web view.
        for (WhiteListEntry entry : mDaoSession.getWhiteListEntryDao().loadAll()) {
            if (url.startsWith(entry.getUrl())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        // mName is static, so the name set here is what getName returns on every instance.
        WebViewFragment.mName = name;
    }
}
