package net.caldetra.mea.util;

import android.os.SystemClock;
import android.view.Surface;
import android.widget.MediaController;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Player wrapper in the style of the ExoPlayer demo player: a {@link RendererBuilder} builds the renderers for the
 * source, the listeners are told about every state change. The library here has no decoders, so the player is a
 * state machine (idle, preparing, ready; play/pause; position) that reports its states as the real one does.
 */
public class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_READY = 4;

    /**
     * Builds the renderers of a source and hands them to the player.
     */
    public interface RendererBuilder {
        void buildRenderers(ExoPlayer player);

        void cancel();
    }

    /**
     * Told about state changes, errors and the size of the video.
     */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    /**
     * Told about the ID3 metadata of the stream.
     */
    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    private static final String TAG = "ExoPlayer";

    private final RendererBuilder mRendererBuilder;
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final MediaController.MediaPlayerControl mPlayerControl = new PlayerControl();
    private Id3MetadataListener mMetadataListener;
    private Surface mSurface;
    private boolean mBackgrounded;

    private int mPlaybackState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private int mLastReportedPlaybackState = STATE_IDLE;
    private boolean mLastReportedPlayWhenReady;

    // position when the playback last started or stopped, and since when it runs (-1: it does not run)
    private long mPositionMs;
    private long mPlayingSinceMs = -1;

    public ExoPlayer(RendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return mPlayerControl;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        mMetadataListener = listener;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void blockingClearSurface() {
        mSurface = null;
    }

    /**
     * In the background the video is not rendered, the playback goes on.
     */
    public void setBackgrounded(boolean backgrounded) {
        if (mBackgrounded == backgrounded) {
            return;
        }
        mBackgrounded = backgrounded;
        if (backgrounded) {
            blockingClearSurface();
        }
    }

    public void prepare() {
        mRendererBuilder.cancel();
        setState(STATE_PREPARING, mPlayWhenReady);
        mRendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the renderer builder when the renderers of the source are built.
     */
    void onRenderers() {
        Log.d(TAG, "renderers built");
        setState(STATE_READY, mPlayWhenReady);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        setState(mPlaybackState, playWhenReady);
    }

    public void seekTo(long positionMs) {
        mPositionMs = positionMs;
        if (mPlayingSinceMs >= 0) {
            mPlayingSinceMs = SystemClock.elapsedRealtime();
        }
    }

    public long getCurrentPosition() {
        if (mPlayingSinceMs < 0) {
            return mPositionMs;
        }
        return mPositionMs + SystemClock.elapsedRealtime() - mPlayingSinceMs;
    }

    public void release() {
        mRendererBuilder.cancel();
        mSurface = null;
        mPositionMs = getCurrentPosition();
        mPlayingSinceMs = -1;
        mPlaybackState = STATE_IDLE;
    }

    // the position runs while the player is ready and shall play
    private void setState(int playbackState, boolean playWhenReady) {
        mPositionMs = getCurrentPosition();
        mPlaybackState = playbackState;
        mPlayWhenReady = playWhenReady;
        mPlayingSinceMs = (playWhenReady && playbackState == STATE_READY) ? SystemClock.elapsedRealtime() : -1;
        maybeReportPlayerState();
    }

    private void maybeReportPlayerState() {
        if (mLastReportedPlayWhenReady != mPlayWhenReady || mLastReportedPlaybackState != mPlaybackState) {
            for (Listener listener : mListeners) {
                listener.onStateChanged(mPlayWhenReady, mPlaybackState);
            }
            mLastReportedPlayWhenReady = mPlayWhenReady;
            mLastReportedPlaybackState = mPlaybackState;
        }
    }

    /**
     * Controls the player from a MediaController.
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {

        @Override
        public void start() {
            setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            // the duration is unknown without an extractor
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            return (int) ExoPlayer.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int timeMillis) {
            ExoPlayer.this.seekTo(timeMillis);
        }

        @Override
        public boolean isPlaying() {
            return mPlayWhenReady;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    }
}
