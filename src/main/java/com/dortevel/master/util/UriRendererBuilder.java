package com.dortevel.master.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.dortevel.master.widget.ExoPlayerWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Points a player at one URI (http(s), file or content), sending the given user agent with
 * network requests.
 */
public class UriRendererBuilder implements ExoPlayerWrapper.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public UriRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(MediaPlayer mediaPlayer) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        mediaPlayer.setDataSource(context, uri, headers);
    }
}
