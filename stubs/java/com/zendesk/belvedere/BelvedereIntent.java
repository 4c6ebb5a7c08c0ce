// Stand-in for Zendesk Belvedere: an intent that opens the camera or the gallery for a result.
package com.zendesk.belvedere;

import android.app.Activity;
import android.content.Intent;

public class BelvedereIntent {

    private final Intent intent;
    private final int requestCode;
    private final BelvedereSource source;

    BelvedereIntent(Intent intent, int requestCode, BelvedereSource source) {
        this.intent = intent;
        this.requestCode = requestCode;
        this.source = source;
    }

    public BelvedereSource getSource() {
        return source;
    }

    public void open(Activity activity) {
        activity.startActivityForResult(intent, requestCode);
    }
}
