/*
 * Builds a dashboard tile that shows a web page in an embedded WebView, with an optional title
 * bar, a loading spinner and a reload control. generateHtmlTile reads its settings from the shared
 * DashboardData singleton and loads the view URL, appending a session parameter if configured. A
 * WebViewClient toggles the spinner, the page and the reload layout as loading starts, finishes or
 * fails, and keeps an error flag between those callbacks. Only after a successful load does a
 * click overlay appear, which opens a separate full URL as a deep link or as a fragment.
 * Subclasses supply the layout through inflateLayout.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HtmlTile extends RelativeLayout {
    private static final String TAG = HtmlTile.class.getSimpleName();
    /**
     * Shared singleton: setData replaces its content for all callers, so each getter below reads
     * the data of the item set just before.
     */
    private DashboardData mDashboardData = DashboardData.getInstance();
    private Context mContext;

    /**
     * Each constructor calls inflateLayout before any subclass field initializers have run, so
     * implementations must not use subclass fields.
     */
    public HtmlTile(Context context) {
        super(context);
        mContext = context;
        inflateLayout();
    }

    public HtmlTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflateLayout();
    }

    public HtmlTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        inflateLayout();
    }

    public HtmlTile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        inflateLayout();
    }

    public abstract void inflateLayout();

    public HtmlTile generateHtmlTile(DashboardItems currentItem) {

        try {
            final JSONObject data = new JSONObject(currentItem.getData());

            mDashboardData.setData(data);

            final String title = mDashboardData.getTitle();
            final int titleColor = mDashboardData.getTitleColor();
            final int titleBgColor = mDashboardData.getTitleBackgroundColor();
            // Two URLs are used: this one is shown inside the tile, while fullUrl is opened only
            // when the loaded tile is tapped.
            String url = mDashboardData.getViewUrl();
            // Flags count as true only when the value is exactly "yes"; viewSession applies to the
            // tile URL, session to the tapped URL, and extern is handed to the fragment change.
            final boolean viewSession = mDashboardData.getViewSesssion().equals("yes");
            final String fullUrl = mDashboardData.getUrl();
            final boolean extern = mDashboardData.getExtern().equals("yes");
            final boolean session = mDashboardData.getSession().equals("yes");

            // set bg color
            setBackgroundColor(titleBgColor);

            // get reference
            final MeaRegularTextView titleTextView = (MeaRegularTextView) findViewById(R.id.htmlTitle);
            final WebView webView = (WebView) findViewById(R.id.htmlWebView);
            final LinearLayout webViewLayout = (LinearLayout) findViewById(R.id.htmlWebViewLayout);
            final ProgressBar loadingSpinner = (ProgressBar) findViewById(R.id.loadingProgressCircle);
            final RelativeLayout reloadLayout = (RelativeLayout) findViewById(R.id.reloadLayout);
            final ImageView reloadIcon = (ImageView) findViewById(R.id.reloadIcon);
            final MeaRegularTextView reloadText = (MeaRegularTextView) findViewById(R.id.reloadText);
            final RelativeLayout clickOverlay = (RelativeLayout) findViewById(R.id.clickOverlay);

            // manage title
            if (title.isEmpty() || title.equals("null")) {
                // Hidden both when empty and when the text is the literal "null"; INVISIBLE keeps
                // the title's space in the layout.
                titleTextView.setVisibility(INVISIBLE);
            } else {
                titleTextView.setText(title);
                titleTextView.setTextColor(titleColor);
                // The title background takes the tile's background color so both match.
                titleTextView.getBackground().setColorFilter(titleBgColor, PorterDuff.Mode.SRC_ATOP);
                titleTextView.setVisibility(VISIBLE);
            }

            // manage webview
            if (url != null && !url.isEmpty()) {
                // set webwiew to be not cashed
                webView.getSettings().setJavaScriptEnabled(true);
                // A null or empty view URL leaves the WebView unconfigured and unloaded, and no
                // click overlay is ever set up.
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setDatabaseEnabled(true);
                // The database path is set only below KitKat.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
                }
                // Hardware layers from KitKat on, software layers below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                webView.setWebViewClient(new WebViewClient() {
                    // Error flag shared by the callbacks below; onPageStarted clears it and
                    // onReceivedError sets it, so onPageFinished can tell a failed load from a
                    // good one.
                    boolean mError = false;

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every link followed inside the page loads in this same WebView, and
                        // returning true stops the system from handling it elsewhere.
                        view.loadUrl(url);

                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Each new load resets the view to the spinner state.
                        mError = false;
                        loadingSpinner.setVisibility(View.VISIBLE);
                        reloadLayout.setVisibility(View.GONE);
                        webViewLayout.setVisibility(INVISIBLE);
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // When an error was reported, the page stays hidden and the reload layout
                        // stays up.
                        if (!mError) {
                            webViewLayout.setVisibility(View.VISIBLE);
                            loadingSpinner.setVisibility(View.GONE);
                            reloadLayout.setVisibility(View.GONE);

                            clickOverlay.setVisibility(VISIBLE);
                            clickOverlay.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (fullUrl != null && !fullUrl.isEmpty()) {
                                        // A URL beginning with the app's custom scheme is routed
                                        // as in-app navigation and never gets a session parameter.
                                        if (fullUrl.startsWith(getResources().getString(R.string.custom_schema))) {
                                            ViewController.getInstance().deepLinkNavigation(fullUrl);
                                        } else {
                                            String temp = fullUrl;
                                            // For other URLs the session parameter is added only
                                            // if the session flag is "yes".
                                            if (session) {
                                                temp = appendSession(fullUrl);
                                            }
                                            ViewController.getInstance().changeFragment(temp, extern, false, true);
                                        }
                                    }
                                }
                            });
                        }
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Setting the flag here keeps onPageFinished from showing the page for
                        // this failed load.
                        mError = true;
                        loadingSpinner.setVisibility(View.GONE);
                        clickOverlay.setVisibility(GONE);
                        webViewLayout.setVisibility(INVISIBLE);

                        reloadLayout.setVisibility(View.VISIBLE);
                        // The reload icon and text take the tile's background color.
                        reloadIcon.getDrawable().setColorFilter(titleBgColor, PorterDuff.Mode.SRC_ATOP);
                        reloadText.setTextColor(titleBgColor);
                        reloadText.setText(L.get("features//dashboard//label//lbl_reload"));
                        reloadLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reloading calls onPageStarted again, which clears the error flag
                                // and shows the spinner.
                                webView.reload();
                            }
                        });

                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                });

                // settings
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Move events are consumed so the page cannot be scrolled or dragged
                        // inside the tile; other touches pass on to the WebView.
                        return (event.getAction() == MotionEvent.ACTION_MOVE);
                    }
                });
                // append session id if chosen
                if (viewSession) {
                    // Appended before loading, so the first request already carries the session
                    // parameter.
                    url = appendSession(url);
                }
                webView.loadUrl(url);
            }
        } catch (JSONException e) {
            // On a parse error the tile is returned without any of the setup above.
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Uses the logged-in user's identifier, or the stored UUID otherwise, and adds it as a session
     * query parameter.
     */
    private String appendSession(String url) {
        String uuid;
        if (SessionController.getInstance().isLoggedIn()) {
            uuid = SessionController.getInstance().getLoginData().getIdentifier();
        } else {
            uuid = GlobalPreferences.getInstance().getUUID();
        }
        if (url.contains("?")) {
            url += "&session=" + uuid;
        } else {
            url += "?session=" + uuid;
        }
        return url;
    }
}
