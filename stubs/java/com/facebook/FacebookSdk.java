// Stand-in for the Facebook Android SDK: keeps the application context the SDK was started with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
