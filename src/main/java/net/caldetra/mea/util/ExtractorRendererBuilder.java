package net.caldetra.mea.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;

/**
 * Renderer builder for a stream read with an extractor (here MP4) from a uri.
 */
public class ExtractorRendererBuilder implements ExoPlayer.RendererBuilder {

    private static final String TAG = "ExtractorRendererBuilder";

    private final String mUserAgent;
    private final Uri mUri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri, Mp4Extractor extractor) {
        mUserAgent = userAgent;
        mUri = uri;
    }

    @Override
    public void buildRenderers(ExoPlayer player) {
        // the library has no decoders: the source is only named, the player gets ready for it
        Log.d(TAG, "buildRenderers " + mUri + " (" + mUserAgent + ")");
        player.onRenderers();
    }

    @Override
    public void cancel() {
        // Do nothing.
    }
}
