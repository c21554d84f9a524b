// Stand-in for ExoPlayer v1 (com.google.android.exoplayer.audio.AudioCapabilitiesReceiver): reports the audio capabilities on register and on each HDMI audio plug change.
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    private final BroadcastReceiver receiver;

    public AudioCapabilitiesReceiver(Context context, final Listener listener) {
        this.context = context;
        this.listener = listener;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isInitialStickyBroadcast()) {
                    listener.onAudioCapabilitiesChanged(capabilitiesOf(intent));
                }
            }
        };
    }

    public void register() {
        // Registers on any API level, unlike ExoPlayer's receiver, which does nothing below API
        // 21, where this HDMI broadcast does not yet exist.
        Intent initialStickyIntent = context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        listener.onAudioCapabilitiesChanged(capabilitiesOf(initialStickyIntent));
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    // Without a plugged HDMI sink the device's own output: 16 bit PCM, stereo
    private static AudioCapabilities capabilitiesOf(Intent intent) {
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return new AudioCapabilities(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);
        }
        return new AudioCapabilities(intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 0));
    }
}
