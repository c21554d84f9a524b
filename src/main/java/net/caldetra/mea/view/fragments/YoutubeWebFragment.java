/*
 * Shows a YouTube embed page in a web view from the youtube_web_fragment layout, sized to the
 * width and height given to the constructor. On start it records a "video" screen view and turns
 * on the back button, both through inherited members; the web view is resumed and paused with the
 * fragment and destroyed together with the fragment's view.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;

/**
 * Inline YouTube player: the embedded player of the video in a web view of the given size.
 */
public class YoutubeWebFragment extends MeaFragment {
    private static final String TAG = "YoutubeWebFragment";
    /**
     * Static, so setName on any instance changes what getName returns on every instance of this
     * class.
     */
    private static String mName;

    private int mWidth;
    private int mHeight;
    private String mYoutubeId;
    private WebView mWebView;

    public YoutubeWebFragment(int width, int height, String youtubeId) {
        mWidth = width;
        mHeight = height;
        mYoutubeId = youtubeId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View layout = inflater.inflate(R.layout.youtube_web_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());

        mWebView = (WebView) layout.findViewById(R.id.youtubeWebView);
        // Width and height are in pixels, set on the layout params before the view is first laid
        // out; -1 or -2 would act as MATCH_PARENT or WRAP_CONTENT.
        mWebView.getLayoutParams().width = mWidth;
        mWebView.getLayoutParams().height = mHeight;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl("https://www.youtube.com/embed/" + mYoutubeId);

        return layout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView("video", null, mActivity.getApplicationContext());
        enableBackButton();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        // stops the playback
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // A later onCreateView assigns a fresh web view before onResume runs again, so the
        // destroyed one is not resumed.
        mWebView.destroy();
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        YoutubeWebFragment.mName = name;
    }
}
