// Stand-in for the YouTube Android Player API: a view that hands out a player; with no YouTube
// service on the device the player keeps the loaded video id and shows it.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView label;
    private PlayerImpl player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Answers on the main thread, as the service does: an empty developer key is refused. */
    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(developerKey)) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                    return;
                }
                boolean wasRestored = player != null;
                if (player == null) {
                    player = new PlayerImpl();
                }
                listener.onInitializationSuccess(YouTubePlayerView.this, player, wasRestored);
            }
        });
    }

    private class PlayerImpl implements YouTubePlayer {

        private String videoId;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            label.setText("YouTube video " + videoId);
        }
    }
}
