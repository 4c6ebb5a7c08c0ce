/*
 * Checks GCM registration and push display, the Application's request queue and analytics tracker,
 * and the ad footer. Pushes go through deliver, which broadcasts a RECEIVE intent to the app's
 * receiver and runs the intent service that receiver started by way of runService. It then returns
 * a posted notification. themeColor waits for the stored colour that the notification colour is
 * checked against. The ad test edits shared server data under the server's lock and restores it in
 * a finally block, so the next test sees it unchanged.
 */
package com.dortevel.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import catalog.gcm.GcmIntentService;
import catalog.utils.Utility;
import catalog.utils.VolleyApp;

import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.gcm.RegistrationIntentService;
import com.dortevel.master.global.AppGlobals;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.instappy.riyaz.tv.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** Push registration and display, the Application with its request queue and tracker, the ad footer. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void theFirstRunRegistersForPushAndSendsTheTokenToTheServer() throws Exception {
        AppDriver app = AppDriver.start();
        // The app must have started RegistrationIntentService during launch; it is run here
        // synchronously, since Robolectric only records service starts.
        runService(RegistrationIntentService.class);
        // Asks for a token again with the same sender id, expecting the token the service
        // obtained, then polls until the server's pushTokens holds it.
        String token = GoogleCloudMessaging.getInstance(app.activity).register(app.activity.getString(R.string.gcm_sender_id));
        app.waitFor("the token on the server", () -> TestServer.get().pushTokens.contains(token));
    }

    @Test
    public void aPushMessageIsShownAsABigTextNotificationThatOpensTheApp() throws Exception {
        AppDriver app = AppDriver.start();
        String theme = themeColor(app);
        // layoutType 0 is expected to produce a big-text style, with the message stored as
        // EXTRA_BIG_TEXT.
        Notification notification = deliver(app, "{\"heading\":\"Riyaz tonight\",\"message\":\"Raag Yaman at 7 pm\",\"layoutType\":\"0\"}");
        assertEquals("Riyaz tonight", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Raag Yaman at 7 pm", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The colour has to equal the parsed theme_color preference, which is why themeColor is
        // awaited before delivering.
        assertEquals(Color.parseColor(theme), notification.color);
        assertEquals("push", notification.getChannelId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aPushWithLayoutOneIsShownWithItsPictureFromTheServer() throws Exception {
        AppDriver app = AppDriver.start();
        themeColor(app);
        String url = TestServer.get().url() + "images/push.png?w=400&h=200";
        // The image URL points at the test server, so the server's receipt of push.png shows the
        // picture was fetched from that URL.
        Notification notification = deliver(app, "{\"heading\":\"New recording\",\"message\":\"Evening session\",\"layoutType\":\"1\",\"imageUrl\":\"" + url + "\"}");
        assertEquals("New recording", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertTrue(TestServer.received("push.png"));
    }

    @Test
    public void theApplicationKeepsItsQueueAndTrackerComponentClicksAreTracked() throws Exception {
        AppDriver app = AppDriver.start();
        assertNotNull(((VolleyApp) RuntimeEnvironment.getApplication()).getRequestQueue());
        Tracker tracker = AppGlobals.getInstance().tracker;
        app.scrollTap("Live on Saturdays");
        // The newest hit is the last one in tracker.hits; &ec and &el are the Measurement Protocol
        // keys for the event category and label.
        Map<String, String> hit = tracker.hits.get(tracker.hits.size() - 1);
        assertEquals("Android: Component Click", hit.get("&ec"));
        assertEquals("Component_id: 103  Screen ID: 4", hit.get("&el"));
    }

    @Test
    public void anAdUnitFromTheSettingsShowsTheAdFooter() throws Exception {
        Map<String, Object> settings = StubServer.Json.object(StubServer.Json.object(TestServer.get().data.get("framework")).get("settings"));
        // Locked on the server object, as the other readers of TestServer data here lock it.
        synchronized (TestServer.get()) {
            settings.put("ad_unit_id", "ca-app-pub-1/2");
        }
        try {
            AppDriver app = AppDriver.start();
            assertEquals("ca-app-pub-1/2", app.activity.adView.getAdUnitId());
            assertEquals(View.VISIBLE, AppGlobals.getInstance().footer.getVisibility());
        } finally {
            synchronized (TestServer.get()) {
                settings.put("ad_unit_id", "");
            }
        }
    }

    /** The catalogue's theme colour, stored from the app basics the splash asks for. */
    private static String themeColor(AppDriver app) throws Exception {
        // Polls until the splash has stored a non-empty theme_color.
        app.waitFor("the theme colour", () -> !Utility.getAppPreferences(app.activity).getString("theme_color", "").isEmpty());
        return Utility.getAppPreferences(app.activity).getString("theme_color", "");
    }

    /** Hands the push to the app's GCM receiver, runs the service it starts and returns the notification posted. */
    private static Notification deliver(AppDriver app, String message) throws Exception {
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count taken beforehand lets the wait detect a new notification even when earlier
        // ones exist.
        int before = shadowOf(manager).getAllNotifications().size();
        // An ordered broadcast with no receiver permission reaches the app's GCM receiver; idling
        // the looper lets the receiver run and start GcmIntentService.
        app.activity.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message), null);
        ShadowLooper.idleMainLooper();
        runService(GcmIntentService.class);
        app.waitFor("the notification", () -> shadowOf(manager).getAllNotifications().size() > before);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Runs the intent service the app started last with this class. */
    private static void runService(Class<? extends android.app.IntentService> service) {
        Intent intent;
        // Discards started services of other classes. Once the queue is empty,
        // getNextStartedService returns null and the assertion fails, naming the expected service.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("no start of " + service.getSimpleName(), intent);
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        // handleIntent calls onHandleIntent on the calling thread, so the service's work is
        // finished when this returns.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }
}
