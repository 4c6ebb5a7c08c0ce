/*
 * A service that is both started and bound. It registers a receiver for the notification's
 * play/pause broadcast when created and unregisters it when destroyed. It cancels the audio
 * notification both when the app's task is removed and when the service is destroyed. Bound
 * clients receive a binder that exposes this service instance.
 */
package com.dortevel.master.global;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.dortevel.master.widget.FWMediaController;

/**
 * Kept running while the audio notification is shown; when the app's task is removed it takes the
 * notification away.
 */
public class KilledNotificationService extends Service {

    /** The id FWMediaController posts the audio notification with. */
    public static final int NOTIFICATION_ID = 45678;

    /**
     * onBind returns this binder, so a bound client can reach the service object through its
     * field.
     */
    public class ServiceBinder extends Binder {
        public final KilledNotificationService service;

        ServiceBinder(KilledNotificationService service) {
            this.service = service;
        }
    }

    private final IBinder binder = new ServiceBinder(this);

    /** The notification's play/pause button ("<package>.ACTION_PLAY") toggles the app-wide audio player. */
    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FWMediaController controller = AppGlobals.getInstance().mediaController;
            // The broadcast is ignored when there is no controller or its mediaPlayer is null, so
            // the toggle never runs without a player.
            if (controller != null && controller.mediaPlayer != null) {
                controller.togglePlayPause();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(playReceiver, new IntentFilter(getPackageName() + ".ACTION_PLAY"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells the system not to recreate the service after killing it for
        // memory.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The notification is cancelled here and not only in onDestroy, because a client that is
        // still bound keeps the service from being destroyed after stopSelf.
        cancelNotification();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the receiver must not outlive the service.
        unregisterReceiver(playReceiver);
        cancelNotification();
        super.onDestroy();
    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
