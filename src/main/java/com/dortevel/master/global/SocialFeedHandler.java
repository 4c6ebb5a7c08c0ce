/*
 * Builds a profile URL from the network name and page id and opens it with an ACTION_VIEW intent.
 */
package com.dortevel.master.global;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dortevel.master.base.ComponentHolder;

/**
 * Opens a Facebook page or Twitter account feed (feed components 42 and 43) in the browser.
 */
public class SocialFeedHandler {
    private final Context context;

    public SocialFeedHandler(Context context) {
        this.context = context;
    }

    public void openFeed(View anchor, int count, String pageId, String network, ComponentHolder component,
                         String nextPage) {
        String url = "twitter".equals(network) ? "https://twitter.com/" + pageId
                : "https://www.facebook.com/" + pageId;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because the stored context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
