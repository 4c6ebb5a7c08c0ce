// Stand-in for ExoPlayer r1 (com.google.android.exoplayer): the playback state constants; playback itself runs on android.media.MediaPlayer (widget.ExoPlayerWrapper).
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
}
