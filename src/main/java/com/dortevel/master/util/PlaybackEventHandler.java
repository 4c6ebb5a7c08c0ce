/*
 * Receives a player's state, error, info and video-size callbacks and writes each one to the
 * Android log. startSession sets the reference time that later timestamps are measured from, so it
 * belongs before the events it is meant to time. Errors go to the error log with their exception
 * attached.
 */
package com.dortevel.master.util;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;
import com.dortevel.master.widget.ExoPlayerWrapper;

import java.util.Locale;

/**
 * Logs a player's events with the time since the session started.
 */
public class PlaybackEventHandler implements ExoPlayerWrapper.PlayerEventListener, ExoPlayerWrapper.InfoListener,
        ExoPlayerWrapper.InternalErrorListener {

    private static final String TAG = "PlaybackEventHandler";

    /**
     * Elapsed-realtime mark set by startSession. If it is left at 0, timestamps count from boot
     * instead.
     */
    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", " + getStateString(playbackState) + "]");
    }

    @Override
    public void onPlayerError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Unlike the other events, this line carries no session time.
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onInfo(int what, int extra) {
        Log.d(TAG, "info [" + getSessionTimeString() + ", " + what + ", " + extra + "]");
    }

    @Override
    public void onInternalError(Exception e) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + "]", e);
    }

    private String getSessionTimeString() {
        // Seconds since startSession with two decimals; for example 1234 ms gives "1.23".
        // Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }

    private static String getStateString(int state) {
        // One-letter codes keep the state lines short. Values outside the five known states print
        // "?".
        switch (state) {
            case ExoPlayer.STATE_BUFFERING:
                return "B";
            case ExoPlayer.STATE_ENDED:
                return "E";
            case ExoPlayer.STATE_IDLE:
                return "I";
            case ExoPlayer.STATE_PREPARING:
                return "P";
            case ExoPlayer.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }
}
