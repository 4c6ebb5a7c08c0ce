package com.dortevel.master.global;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Kept running while the audio notification is shown; when the app's task is removed it takes the
 * notification away.
 */
public class KilledNotificationService extends Service {

    /** The id FWMediaController posts the audio notification with. */
    public static final int NOTIFICATION_ID = 45678;

    public class ServiceBinder extends Binder {
        public final KilledNotificationService service;

        ServiceBinder(KilledNotificationService service) {
            this.service = service;
        }
    }

    private final IBinder binder = new ServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        cancelNotification();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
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
