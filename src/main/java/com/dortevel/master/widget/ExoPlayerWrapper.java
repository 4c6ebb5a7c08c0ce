/*
 * Adapts android.media.MediaPlayer to an ExoPlayer-style interface. prepare resets the player,
 * lets the RendererBuilder set its data source and starts asynchronous preparation. The
 * MediaPlayer callbacks then move playbackState through PREPARING, READY, BUFFERING and ENDED, or
 * back to IDLE on error. playWhenReady and seeks requested before preparation finishes are stored
 * and applied in onPrepared. State changes go through maybeReportPlayerState. The surface is held
 * in its own field so that backgrounding can detach it and later restore it.
 */
package com.dortevel.master.widget;

import android.media.MediaPlayer;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's player: a RendererBuilder gives it its source, listeners hear of state changes, errors
 * and video size, and getPlayerControl() lets media controllers drive it. Playback runs on
 * android.media.MediaPlayer; states are ExoPlayer's STATE_* values.
 */
public class ExoPlayerWrapper {

    /** Points the player at its source. */
    public interface RendererBuilder {
        void buildRenderers(MediaPlayer mediaPlayer) throws IOException;
    }

    public interface PlayerEventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** Informational events (buffering, rendering start...) as MediaPlayer reports them. */
    public interface InfoListener {
        void onInfo(int what, int extra);
    }

    /** Errors inside the player, reported before listeners get onPlayerError. */
    public interface InternalErrorListener {
        void onInternalError(Exception e);
    }

    private final RendererBuilder rendererBuilder;
    private final MediaPlayer mediaPlayer;
    /**
     * Copy-on-write, so each notification loop runs over a snapshot even if listeners are added
     * during it.
     */
    private final CopyOnWriteArrayList<PlayerEventListener> listeners = new CopyOnWriteArrayList<>();
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    private final MediaController.MediaPlayerControl playerControl;

    private int playbackState = ExoPlayer.STATE_IDLE;
    /**
     * True between onPrepared and the next prepare, error or release. Start, pause, seek, position
     * and duration calls only reach MediaPlayer while it holds.
     */
    private boolean prepared;
    private boolean playWhenReady;
    private boolean backgrounded;
    /**
     * Seek target kept until onPrepared; it is also what getCurrentPosition reports before then.
     */
    private long pendingSeekPosition;
    private int bufferedPercentage;
    private Surface surface;
    /**
     * These last-reported values start equal to the initial state, so construction alone triggers
     * no report.
     */
    private boolean lastReportedPlayWhenReady;
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;

    public ExoPlayerWrapper(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // A pending position of 0 needs no seek, since a newly prepared source starts at
                // its beginning.
                if (pendingSeekPosition > 0) {
                    mediaPlayer.seekTo((int) pendingSeekPosition);
                }
                pendingSeekPosition = 0;
                playbackState = ExoPlayer.STATE_READY;
                // A playWhenReady set before preparation finished takes effect here.
                if (playWhenReady) {
                    mediaPlayer.start();
                }
                maybeReportPlayerState();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A completion while not prepared leaves the state unchanged.
                if (prepared) {
                    playbackState = ExoPlayer.STATE_ENDED;
                    maybeReportPlayerState();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // MediaPlayer reports a source it cannot reach as MEDIA_ERROR_IO, which ExoPlayer's
                // HTTP source reports as "Unable to connect".
                String cause = extra == MediaPlayer.MEDIA_ERROR_IO ? "Unable to connect: " : "";
                reportError(new ExoPlaybackException(cause + "MediaPlayer error: what=" + what + ", extra=" + extra));
                // Returning true tells MediaPlayer the error was handled, so it does not go on to
                // call onCompletion.
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start and end map to BUFFERING and READY. Every info event, these
                // included, is still passed on to infoListener.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    playbackState = ExoPlayer.STATE_BUFFERING;
                    maybeReportPlayerState();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    playbackState = ExoPlayer.STATE_READY;
                    maybeReportPlayerState();
                }
                if (infoListener != null) {
                    infoListener.onInfo(what, extra);
                }
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercentage = percent;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                for (PlayerEventListener listener : listeners) {
                    // MediaPlayer gives no rotation or pixel aspect here, so 0 degrees and square
                    // pixels (1f) are passed.
                    listener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        playerControl = new PlayerControl();
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(PlayerEventListener listener) {
        listeners.add(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /** A surface that is not valid yet is kept and handed on once surfaceCreated passes it again. */
    public void setSurface(Surface surface) {
        this.surface = surface;
        // A backgrounded player keeps the surface stored but not attached; setBackgrounded(false)
        // attaches it.
        if (!backgrounded) {
            applySurface();
        }
    }

    private void applySurface() {
        // An invalid surface is replaced by null rather than handed to MediaPlayer.
        mediaPlayer.setSurface(surface != null && surface.isValid() ? surface : null);
    }

    /** Detaches the surface at once, so it can be torn down. */
    public void blockingClearSurface() {
        surface = null;
        // The surface is also forgotten, so no later prepare or return from the background
        // reattaches it until setSurface is called again.
        mediaPlayer.setSurface(null);
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    /** A backgrounded player keeps playing sound but draws no video. */
    public void setBackgrounded(boolean backgrounded) {
        // Repeated calls with the same value do nothing.
        if (this.backgrounded == backgrounded) {
            return;
        }
        this.backgrounded = backgrounded;
        if (backgrounded) {
            mediaPlayer.setSurface(null);
        } else {
            applySurface();
        }
    }

    /** Loads the source again from the start state (also after an error). */
    public void prepare() {
        prepared = false;
        // reset returns MediaPlayer to its idle state so a data source can be set again; this lets
        // prepare follow an error or an earlier prepare.
        mediaPlayer.reset();
        playbackState = ExoPlayer.STATE_PREPARING;
        maybeReportPlayerState();
        try {
            rendererBuilder.buildRenderers(mediaPlayer);
            if (!backgrounded) {
                applySurface();
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            reportError(e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                // Playing after the end moves the state back to READY; MediaPlayer's start on a
                // completed source plays it again from its beginning.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    playbackState = ExoPlayer.STATE_READY;
                }
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        // Reported even before preparation, since playWhenReady is part of the reported pair.
        maybeReportPlayerState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Before the source is prepared, the position is kept and applied once it is. */
    public void seekTo(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
            // Seeking out of ENDED reports READY, so listeners learn that playback can resume.
            if (playbackState == ExoPlayer.STATE_ENDED) {
                playbackState = ExoPlayer.STATE_READY;
                maybeReportPlayerState();
            }
        } else {
            pendingSeekPosition = positionMs;
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingSeekPosition;
    }

    /** Duration in ms, or -1 while it is not known. */
    public long getDuration() {
        // PlayerControl turns the -1 into 0 for controllers.
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    public int getBufferedPercentage() {
        // Last percentage from onBufferingUpdate.
        return prepared ? bufferedPercentage : 0;
    }

    public void release() {
        prepared = false;
        // No state change is reported here, and the MediaPlayer cannot be used after release.
        playbackState = ExoPlayer.STATE_IDLE;
        surface = null;
        mediaPlayer.release();
    }

    private void reportError(Exception e) {
        // prepared is cleared first so that the prepared-only calls stop reaching MediaPlayer.
        // internalErrorListener is told before the PlayerEventListeners, and the IDLE state is
        // reported last.
        prepared = false;
        playbackState = ExoPlayer.STATE_IDLE;
        if (internalErrorListener != null) {
            internalErrorListener.onInternalError(e);
        }
        for (PlayerEventListener listener : listeners) {
            listener.onPlayerError(e);
        }
        maybeReportPlayerState();
    }

    /** Tells listeners only when the pair (playWhenReady, state) has changed. */
    private void maybeReportPlayerState() {
        // For example, two setPlayWhenReady(true) calls in a row notify listeners once.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
            for (PlayerEventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    /** Media controllers see "playing" as the wish to play, as ExoPlayer's demo control does. */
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
            long duration = ExoPlayerWrapper.this.getDuration();
            // An unknown (negative) duration becomes 0 for the int-based controller interface.
            return duration < 0 ? 0 : (int) duration;
        }

        @Override
        public int getCurrentPosition() {
            return (int) ExoPlayerWrapper.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int timeMillis) {
            long duration = ExoPlayerWrapper.this.getDuration();
            // Clamps to 0..duration. With a 60,000 ms duration, -500 seeks to 0 and 90,000 seeks
            // to 60,000. With an unknown duration, any request stores 0 as the pending position.
            long seekPosition = duration < 0 ? 0 : Math.min(Math.max(0, timeMillis), duration);
            ExoPlayerWrapper.this.seekTo(seekPosition);
        }

        @Override
        public boolean isPlaying() {
            // Reports the wish to play even while preparing or buffering, so a play/pause icon
            // switches as soon as start is pressed.
            return playWhenReady;
        }

        @Override
        public int getBufferPercentage() {
            return getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            // Pausing and seeking both ways are reported as available in every state.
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
            return mediaPlayer.getAudioSessionId();
        }
    }
}
