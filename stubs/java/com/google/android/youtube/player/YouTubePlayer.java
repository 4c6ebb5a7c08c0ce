// Stand-in for the YouTube Android Player API: the player a Provider hands out once initialised.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /** Loads the video and starts playing it. */
    void loadVideo(String videoId);
}
