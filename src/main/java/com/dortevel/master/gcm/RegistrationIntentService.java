/*
 * Runs on IntentService's worker thread. It gets a push token for the sender id from resources
 * through GoogleCloudMessaging and hands it to the app-wide RequestManager.
 */
package com.dortevel.master.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.dortevel.master.global.AppGlobals;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.instappy.riyaz.tv.R;


/**
 * Registers the device for push messages and sends the token to the framework server.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = GoogleCloudMessaging.getInstance(this).register(getString(R.string.gcm_sender_id));
        // The token is sent only when registration returned one and AppGlobals already holds a
        // request manager; otherwise it is dropped.
        if (token != null && AppGlobals.getInstance().dataFetcher != null) {
            AppGlobals.getInstance().dataFetcher.sendPushToken(token);
        }
    }
}
