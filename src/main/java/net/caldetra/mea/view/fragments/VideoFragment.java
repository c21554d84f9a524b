/*
 * Hosts one video screen that plays either a YouTube id, through a child YoutubeFragment, or a
 * content Uri, through an ExoPlayer drawing onto a VideoSurfaceView. mVideoSetting is 0 or 1
 * depending on which constructor ran, and onCreateView branches on it. For the Uri path,
 * playStreamVideo wires the surface, touch and key handlers and an AudioCapabilitiesReceiver. The
 * player itself is built only when that receiver reports to onAudioCapabilitiesChanged, after it
 * is registered in onResume. While the fragment is resumed, the OrientationSensor feeds
 * orientationChanged, which switches between portrait and the two landscape modes and hides the
 * title bar in landscape.
 */
package net.caldetra.mea.view.fragments;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.google.android.exoplayer.VideoSurfaceView;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.metadata.GeobMetadata;
import com.google.android.exoplayer.metadata.PrivMetadata;
import com.google.android.exoplayer.metadata.TxxxMetadata;
import com.google.android.exoplayer.util.Util;

import java.util.Map;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.OrientationListener;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.ExoPlayer;
import net.caldetra.mea.util.ExtractorRendererBuilder;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.OrientationSensor;
import net.caldetra.mea.util.Utils;

public class VideoFragment extends MeaFragment implements SurfaceHolder.Callback,
        AudioCapabilitiesReceiver.Listener, ExoPlayer.Listener, ExoPlayer.Id3MetadataListener,
        OrientationListener {

    private static final String TAG = "VideoFragment";

    /**
     * Static, so every VideoFragment instance shares one name, and the last setName call wins.
     */
    private static String mName;
    /**
     * 0 selects the YouTube path and 1 the Uri path; the no-arg constructor leaves it 0 until
     * onCreate restores the saved value.
     */
    private int mVideoSetting;
    private String mYoutubeID;
    private Uri mContentUri;
    private String mVideoName;

    private ProgressBar mProgressBar;

    private YoutubeFragment mYoutubeFragment;

    //Exoplayer
    private ExoPlayer mExoPlayer;
    /**
     * Set when a new player is built so that prepare runs exactly once per player instance.
     */
    private boolean mPlayerNeedsPrepare;
    /**
     * Captured by releasePlayer and passed to seekTo by preparePlayer, so a rebuilt player resumes
     * where the old one stopped.
     */
    private long mPlayerPosition;
    private VideoSurfaceView mSurfaceView;
    private MediaController mMediaController;
    private AudioCapabilitiesReceiver mAudioCapabilitiesReceiver;
    private AudioCapabilities mAudioCapabilities;

    // onOrientationChanged
    private LinearLayout mTitleBar;
    /**
     * Reference rotation taken from AppSettings in onCreateView; orientationChanged compares
     * readings against it and its ±90 neighbours.
     */
    private int mStartRotation;

    private OrientationSensor mOrientationSensor;

    public VideoFragment() {
    }

    public VideoFragment(String pYoutubeID, String pVideoName) {
        mVideoSetting = 0;
        mYoutubeID = pYoutubeID;
        mVideoName = pVideoName;
    }

    public VideoFragment(Uri pUri, String pVideoName) {
        mVideoSetting = 1;
        mContentUri = pUri;
        mVideoName = pVideoName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates fragments through the no-arg constructor, so without this restore a
        // recreated Uri video would fall back to setting 0 with null fields.
        if (savedInstanceState != null) {
            mVideoSetting = savedInstanceState.getInt("videoSetting");
            mYoutubeID = savedInstanceState.getString("youtubeId");
            mContentUri = savedInstanceState.getParcelable("contentUri");
            mVideoName = savedInstanceState.getString("videoName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("videoSetting", mVideoSetting);
        outState.putString("youtubeId", mYoutubeID);
        outState.putParcelable("contentUri", mContentUri);
        outState.putString("videoName", mVideoName);
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        Log.d(TAG, "onCreateView");
        View videoViewLayout = pInflater.inflate(R.layout.video_fragment, pContainer, false);
        videoViewLayout.setBackgroundColor(mColors.getBackgroundColor());

        mProgressBar = (ProgressBar) videoViewLayout.findViewById(R.id.progressBar);

        mTitleBar = (LinearLayout) videoViewLayout.findViewById(R.id.titlebarLayout);
        mSurfaceView = (VideoSurfaceView) videoViewLayout.findViewById(R.id.videoView);

        mOrientationSensor = OrientationSensor.getInstance();
        // Re-read on every view creation, so a change to AppSettings.defaultRotation takes effect
        // the next time the view is built.
        mStartRotation = AppSettings.defaultRotation;

        switch (mVideoSetting) {
            case 0:
                // The YouTube child fragment draws its own player, so the local surface and
                // spinner are hidden.
                mSurfaceView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mYoutubeFragment = YoutubeFragment.newInstance(mYoutubeID);
                // The child is added into innerVideoLayout, and the transaction is committed
                // through ViewController rather than here.
                FragmentTransaction youtubeFT = getFragmentManager().beginTransaction().add(R.id.innerVideoLayout, mYoutubeFragment);
                ViewController.getInstance().performFragmentTransaction(youtubeFT);
                break;
            case 1:
                // The spinner stays visible until surfaceCreated hides it.
                mProgressBar.setVisibility(View.VISIBLE);
                playStreamVideo(videoViewLayout);
                break;
        }

        return videoViewLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        this.mPiwikTracker.trackScreenView("video", mVideoName, this.mActivity.getApplicationContext());
        this.setTitle(mVideoName);
        this.enableBackButton();
        // Paging is turned off while the video shows; onDestroyView turns it back on.
        this.mViewController.setPagingEnabled(false);
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        this.startOrientationTracking();
        // The receiver is null on the YouTube path, so nothing is registered there and no
        // ExoPlayer is ever built.
        if (mAudioCapabilitiesReceiver != null) {
            mAudioCapabilitiesReceiver.register();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        this.stopOrientationTracking();
        if (mAudioCapabilitiesReceiver != null) {
            mAudioCapabilitiesReceiver.unregister();
        }
        // The player is only backgrounded, not released; onAudioCapabilitiesChanged clears the
        // flag again when the capabilities are unchanged.
        if (mExoPlayer != null ) {
            mExoPlayer.setBackgrounded(true);
        }
        if (mMediaController!= null) {
            mMediaController.hide();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        this.mViewController.setPagingEnabled(true);
        this.enableMenuButton();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        releasePlayer();
        // The child fragment's onPause and onDestroy are called directly before the reference is
        // dropped.
        if (mYoutubeFragment != null) {
            mYoutubeFragment.onPause();
            mYoutubeFragment.onDestroy();
            mYoutubeFragment = null;
        }
        super.onDestroy();
    }

    /**
     * OrientationListener ---------------------------------------------------------------------
     */
    @Override
    public void orientationChanged(int pOrientation) {
        // TODO Remove Magic Numbers

        if (pOrientation == Utils.getRotationOnCircle(mStartRotation + 90)) { //Rotated Left
            // With mStartRotation 0, readings are compared to getRotationOnCircle(90), (0) and
            // (-90); any other reading leaves the current orientation as it is.
            mTitleBar.setVisibility(View.GONE);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        } else if (pOrientation == Utils.getRotationOnCircle(mStartRotation)) { //Upright
            mTitleBar.setVisibility(View.VISIBLE);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else if (pOrientation == Utils.getRotationOnCircle(mStartRotation - 90)) { //Rotated Right
            mTitleBar.setVisibility(View.GONE);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    /**
     * Starts from portrait with a visible title bar, so the screen has a known state before the
     * first sensor reading arrives.
     */
    private void startOrientationTracking() {
        mTitleBar.setVisibility(View.VISIBLE);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mOrientationSensor.startSensor(this);
    }

    /**
     * Stopping restores portrait and the title bar, so leaving the screen never strands the
     * activity in landscape.
     */
    private void stopOrientationTracking() {
        mOrientationSensor.stopSensor(this);
        mTitleBar.setVisibility(View.VISIBLE);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // ----------------------------------------------------------------------------------
    //Exoplayer Stuff

    @Override
    public void onId3Metadata(Map<String, Object> metadata) {
        // Each entry is matched by its type key and cast to the matching class; unknown keys are
        // logged by key only.
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            if (TxxxMetadata.TYPE.equals(entry.getKey())) {
                TxxxMetadata txxxMetadata = (TxxxMetadata) entry.getValue();
                android.util.Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s",
                        TxxxMetadata.TYPE, txxxMetadata.description, txxxMetadata.value));
            } else if (PrivMetadata.TYPE.equals(entry.getKey())) {
                PrivMetadata privMetadata = (PrivMetadata) entry.getValue();
                android.util.Log.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s",
                        PrivMetadata.TYPE, privMetadata.owner));
            } else if (GeobMetadata.TYPE.equals(entry.getKey())) {
                GeobMetadata geobMetadata = (GeobMetadata) entry.getValue();
                android.util.Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                        GeobMetadata.TYPE, geobMetadata.mimeType, geobMetadata.filename,
                        geobMetadata.description));
            } else {

                android.util.Log.i(TAG, String.format("ID3 TimedMetadata %s", entry.getKey()));
            }
        }
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // A null stored value counts as changed, so the first report always takes the rebuild
        // branch.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(mAudioCapabilities);
        // Rebuilding is the only path into preparePlayer; releasePlayer saves the position first,
        // so playback resumes after the rebuild.
        if (mExoPlayer == null || audioCapabilitiesChanged) {
            mAudioCapabilities = audioCapabilities;
            releasePlayer();
            preparePlayer();
        } else if (mExoPlayer != null) {
            // Same capabilities with a live player means a return from onPause, so the player is
            // only un-backgrounded.
            mExoPlayer.setBackgrounded(false);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // Display aspect is width times pixel ratio over height, e.g. 1280, 720 and 1.0 give about
        // 1.78; a zero height falls back to 1 to avoid dividing by zero.
        mSurfaceView.setVideoWidthHeightRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Either this callback or preparePlayer may run first, and both attach the surface, so the
        // player gets it whichever comes later.
        if (mExoPlayer != null) {
            mExoPlayer.setSurface(holder.getSurface());
        }
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mExoPlayer != null) {
            // Blocks until the player has let go of the surface, before the holder finishes
            // destroying it.
            mExoPlayer.blockingClearSurface();
        }
    }

    @Override
    public void onError(Exception e) {
        android.util.Log.e(TAG, "onError", e);
    }



    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String pName) {
        mName = pName;
    }
    
    public ExoPlayer.RendererBuilder getRendererBuilder() {
        // Builds an MP4-only extractor pipeline for mContentUri; the user-agent string is passed
        // through unchanged.
        return new ExtractorRendererBuilder(mActivity, Util.getUserAgent(mActivity, "ExoPlayerDemo"), mContentUri, new Mp4Extractor());
    }

    private void releasePlayer() {
        if (mExoPlayer != null) {
            // The position is read before release because the player cannot be queried afterwards.
            mPlayerPosition = mExoPlayer.getCurrentPosition();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    private void playStreamVideo(View pRootView) {
        // Registers this fragment for surface callbacks before the surface exists, so
        // surfaceCreated is not missed.
        mSurfaceView.getHolder().addCallback(this);
        mMediaController = new MediaController(mActivity);
        mMediaController.setAnchorView(pRootView);

        // The receiver is created here but registered only in onResume and unregistered in
        // onPause.
        mAudioCapabilitiesReceiver = new AudioCapabilitiesReceiver(
                mActivity.getApplicationContext(), this);

        pRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View pV, MotionEvent pEvent) {
                // Controls toggle on the press; the release is turned into a click so that
                // accessibility click handling still fires.
                if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControlsVisibility();
                } else if (pEvent.getAction() == MotionEvent.ACTION_UP) {
                    pV.performClick();
                }
                // Returning true consumes every touch on the root view, including moves.
                return true;
            }
        });



        pRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View pView, int pKeyCode, KeyEvent pEvent) {
                // Only the media play/pause key is forwarded; the short-circuit returns false for
                // all other keys without touching the controller.
                return pKeyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && mMediaController
                        .dispatchKeyEvent(pEvent);
            }
        });

    }

    private void toggleControlsVisibility() {
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        } else {
            // A timeout of 0 keeps the controls visible until the next tap or onPause hides them.
            mMediaController.show(0);
        }
    }


    private void preparePlayer() {
        // A new player is only created after releasePlayer has nulled the old one, so listeners
        // and controller wiring happen once per instance.
        if (mExoPlayer == null) {

            mExoPlayer = new ExoPlayer(getRendererBuilder());
            mExoPlayer.addListener(this);
            mExoPlayer.setMetadataListener(this);
            // Seeking before prepare makes the rebuilt player start at the saved position, which
            // is 0 on first play.
            mExoPlayer.seekTo(mPlayerPosition);
            mPlayerNeedsPrepare = true;
            mMediaController.setMediaPlayer(mExoPlayer.getPlayerControl());
            mMediaController.setEnabled(true);
        }
        // This guard lets preparePlayer be called again on an existing player without preparing it
        // twice.
        if (mPlayerNeedsPrepare) {
            mExoPlayer.prepare();
            mPlayerNeedsPrepare = false;
        }
        // The surface may not exist yet; surfaceCreated then attaches it later.
        mExoPlayer.setSurface(mSurfaceView.getHolder().getSurface());
        // Playback begins as soon as the player is ready, without waiting for user input.
        mExoPlayer.setPlayWhenReady(true);
    }

}
