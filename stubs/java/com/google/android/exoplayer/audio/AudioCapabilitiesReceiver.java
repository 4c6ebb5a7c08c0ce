// Stand-in for ExoPlayer r1: listens for HDMI audio plug broadcasts and reports changed audio capabilities.
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    private final BroadcastReceiver receiver;
    private AudioCapabilities audioCapabilities;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        // The receiver is made on every API level here, unlike the library, which makes none below
        // API 21 and then only reports the default capabilities.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isInitialStickyBroadcast()) {
                    maybeNotify(AudioCapabilities.getCapabilities(intent));
                }
            }
        };
    }

    /** Starts listening and returns the current capabilities (from the sticky broadcast, if any). */
    public AudioCapabilities register() {
        Intent stickyIntent = context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        audioCapabilities = AudioCapabilities.getCapabilities(stickyIntent);
        return audioCapabilities;
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    private void maybeNotify(AudioCapabilities newCapabilities) {
        if (!newCapabilities.equals(audioCapabilities)) {
            audioCapabilities = newCapabilities;
            listener.onAudioCapabilitiesChanged(newCapabilities);
        }
    }
}
