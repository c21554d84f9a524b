/*
 * Shows a YouTube video by loading its embed page into a full-size web view built in code, with
 * the video id handed in through the fragment arguments by newInstance. The web view follows the
 * fragment lifecycle: it is resumed and paused with the fragment and destroyed in onDestroy, after
 * which the field is null so later lifecycle calls skip it.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.caldetra.mea.util.Log;

/**
 * YouTube player of the VideoFragment: the embedded player of the video in a web view.
 */
public class YoutubeFragment extends Fragment {
    private static final String TAG = "YoutubeFragment";
    private static final String YOUTUBE_ID = "YOUTUBE_ID";

    private WebView mWebView;

    /**
     * Keeps the id in the arguments bundle, so a fragment the system recreates still finds it in
     * onCreateView.
     */
    public static YoutubeFragment newInstance(String youtubeId) {
        YoutubeFragment youtubeFragment = new YoutubeFragment();
        Bundle args = new Bundle();
        args.putString(YOUTUBE_ID, youtubeId);
        youtubeFragment.setArguments(args);
        return youtubeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mWebView = new WebView(inflater.getContext());
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl("https://www.youtube.com/embed/" + getArguments().getString(YOUTUBE_ID));
        return mWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        // stops the playback
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // releases the player, VideoFragment calls this itself before the fragment manager does
        if (mWebView != null) {
            mWebView.destroy();
            // Clearing the field lets a second onDestroy, from the fragment manager after
            // VideoFragment's own call, skip the already destroyed view.
            mWebView = null;
        }
        super.onDestroy();
    }
}
