/*
 * Shows one YouTube video in a YouTubePlayerView. Once the player has initialised, the video id is
 * taken from the launching intent's MEDIA_URL extra and loaded.
 */
package com.dortevel.master.activity;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.instappy.riyaz.tv.R;

/**
 * Plays the YouTube video whose link is in the MEDIA_URL extra (youtube.com/watch?v=ID,
 * youtu.be/ID or youtube.com/embed/ID).
 */
public class YoutubeVideoActivity extends YoutubeFailureRecoveryActivity {

    private YouTubePlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_video);
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // Initialisation reports back asynchronously to this activity, which acts as the listener,
        // so the video is loaded in onInitializationSuccess and not here.
        playerView.initialize(getString(R.string.dev_key), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps the video it already had, so loading again would restart it.
        if (!wasRestored) {
            player.loadVideo(getVideoId(getIntent().getStringExtra("MEDIA_URL")));
        }
    }

    @Override
    protected YouTubePlayer.Provider getPlayerProvider() {
        return playerView;
    }

    private static String getVideoId(String url) {
        Uri uri = Uri.parse(url);
        String id = uri.getHost() != null && uri.getHost().contains("youtube.com") ? uri.getQueryParameter("v") : null;
        // If there is no v query value (a youtu.be/abc or youtube.com/embed/abc link), the last
        // path segment "abc" is used.
        return id != null ? id : uri.getLastPathSegment();
    }
}
