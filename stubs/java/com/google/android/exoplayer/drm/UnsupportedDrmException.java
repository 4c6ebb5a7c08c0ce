// Stand-in for ExoPlayer r1: the error raised when protected content cannot be played.
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {

    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
