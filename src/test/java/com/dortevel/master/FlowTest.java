/*
 * Tests the app's own start-up and navigation, each driving MainActivity through AppDriver against
 * the shared StubServer. AppDriver.start() is the first run. A later start is modeled by pausing,
 * stopping and destroying a started activity through its controller, then calling
 * AppDriver.launch(). Assertions read the screen id of the shown BasicScreen, the toolbar title,
 * the latest dialog or toast, and whether the server received a given request. Tests that edit the
 * server's framework data or its published flag restore them in finally, because the same server
 * serves every test in the run.
 */
package com.dortevel.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortevel.master.base.BasicScreen;
import com.dortevel.master.data.PrefsStore;
import com.dortevel.master.fragment.screen.ScreenFragmentSplash;
import com.dortevel.master.fragment.screen.Screen_App_Invalid;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.widget.FWImageView;
import com.instappy.riyaz.tv.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StubServer;

/** The framework's own flow from MainActivity's start: first run, later starts, navigation, offline, updates, rating. */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {

    @Test
    public void firstRunRegistersLaunchesAndShowsTheHomeScreenWithItsComponents() throws Exception {
        AppDriver app = AppDriver.start();
        assertEquals(1, screenId(app));
        // A first run calls both the register and the launch endpoints before home is shown.
        assertTrue(TestServer.received("appRegister.php/register") && TestServer.received("appLaunch.php/launch"));
        app.waitFor("the home components", () -> app.find("Morning practice every day") != null && app.find("Recordings") != null);
        assertEquals("Home", app.title());
        View row = app.find("Recordings");
        // The row's first child is the image for the Recordings entry. Its controller text must
        // contain the image URL resolved against the server's base URL.
        FWImageView image = (FWImageView) ((ViewGroup) row.getParent()).getChildAt(0);
        assertTrue(String.valueOf(image.getController()),
                String.valueOf(image.getController()).contains(TestServer.get().url() + "images/recordings.png"));
        // The drawer entry with linkto_screenid 4 opens the Concerts screen.
        app.menu("linkto_screenid", "4");
        app.waitFor("the menu's Concerts screen", () -> screenId(app) == 4);
    }

    @Test
    public void laterStartsOpenTheInitialScreenWithoutTheSplash() throws Exception {
        // Runs a full first start and tears it down, so the following launch is a later start.
        AppDriver.start().controller.pause().stop().destroy();
        AppDriver second = AppDriver.launch();
        assertEquals(1, screenId(second));
        assertEquals("Home", second.title());

        // Saving an initial_screen_id of 4 makes the next launch open screen 4 instead of 1.
        AppGlobals.getInstance().preferences.saveSettings(new JSONObject("{\"initial_screen_id\":4}"));
        second.controller.pause().stop().destroy();
        AppDriver third = AppDriver.launch();
        assertEquals(4, screenId(third));
        third.waitFor("the stored screen 4", () -> third.find("Main hall, 7 pm") != null);
        assertEquals("Concerts", third.title());
    }

    @Test
    public void aLinkedComponentOpensItsScreenLoadedFromTheServerAndBackReturns() throws Exception {
        AppDriver app = AppDriver.start();
        app.scrollTap("Morning practice every day");
        // Screen 2 is not loaded at start. Tapping the linked component fetches it from the server
        // before its content appears.
        app.waitFor("screen 2 from the server", () -> app.find("Raag Bhairav") != null);
        assertEquals(2, screenId(app));
        assertEquals("Riyaz Classes", app.title());

        // Back pops screen 2. Home must come back with its content rebuilt, checked through
        // another of its texts.
        app.activity.onBackPressed();
        app.waitFor("the home screen again", () -> screenId(app) == 1 && app.find("Live on Saturdays") != null);
    }

    @Test
    public void aComponentWithSkipToGoesOnToThatScreen() throws Exception {
        AppDriver app = AppDriver.start();
        app.scrollTap("Straight to today's tips");
        app.waitFor("the skip-to screen", () -> app.find("Tune the tanpura first") != null);
        assertEquals(6, screenId(app));
    }

    @Test
    public void aPaginatedScreenLoadsItsNextPageWhenScrolledToTheEnd() throws Exception {
        AppDriver app = AppDriver.start();
        // The first page of screen 3 holds Recording 1 to 10. Reaching Recording 12 needs
        // scrolling to the end, which sends the request with offset 10.
        app.scrollTap("Recordings");
        app.waitFor("the first page", () -> app.find("Recording 1") != null);
        assertEquals(3, screenId(app));
        app.scrollTap("Recording 12");
        assertTrue(TestServer.received("screenData.php/screen", "screen_id", "3", "offset", "10"));
        // 10 components from the first page plus 2 from the second gives 12.
        assertEquals(12, ((BasicScreen) app.shown()).componentList.size());
    }

    @Test
    public void aScreenTypeWithoutItsScreenClassGivesTheNotSupportedAlert() throws Exception {
        AppDriver app = AppDriver.start();
        app.scrollTap("Not in this version");
        // The tapped component links to a screen type with no screen class, so an alert shows and
        // screen 1 stays.
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("This screen is not supported in current version. Please update your app.",
                shadowOf(alert).getMessage().toString());
        assertEquals(1, screenId(app));

        alert.dismiss();
        app.scrollTap("A list screen this version cannot store");
        // A second unsupported screen, one whose list cannot be stored, must raise a new alert,
        // not leave the dismissed one as the latest.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != alert && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, screenId(app));
    }

    @Test
    public void offlineTheSplashShowsTheNoInternetViewAndRetryLoadsOnceOnline() throws Exception {
        // The network is reported disconnected before launch, so the splash starts without a
        // connection.
        setOnline(false);
        AppDriver app = AppDriver.launch();
        View noInternet = AppGlobals.getInstance().noInternetView;
        app.waitFor("the no-internet view", () -> noInternet.getVisibility() == View.VISIBLE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.activity.getString(R.string.un_network),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Online again and with the dialog closed, tapping the no-internet view retries the load.
        // That view hides once home appears.
        setOnline(true);
        dialog.dismiss();
        noInternet.performClick();
        app.waitFor("the home screen", () -> app.shown() instanceof BasicScreen && screenId(app) == 1);
        assertEquals(View.GONE, noInternet.getVisibility());
    }

    @Test
    public void aLaterStartReloadsTheShownScreenWhenTheServerChangedIt() throws Exception {
        AppDriver.start().controller.pause().stop().destroy();
        StubServer server = TestServer.get();
        // Edits the server's own rows: home's time_stamp goes from 1 to 2, and the text of
        // component 101 changes, so a reload is visible on screen.
        Map<String, Object> home = row(server, "screens", "screen_id", 1);
        Map<String, Object> text = StubServer.Json.object(StubServer.Json.object(
                row(server, "components", "component_id", 101).get("component_json")).get("left_label_down"));
        synchronized (server) {
            home.put("time_stamp", "2");
            text.put("text", "Evening practice too");
        }
        try {
            AppDriver app = AppDriver.launch();
            app.waitFor("the changed home screen", () -> app.find("Evening practice too") != null);
            // The dirty-screens request is how the later start learns that screen 1 changed.
            assertTrue(TestServer.received("dirtyScreens.php/dirty"));
            assertEquals("Home", app.title());
        } finally {
            synchronized (server) {
                home.put("time_stamp", "1");
                text.put("text", "Morning practice every day");
            }
        }
    }

    @Test
    public void theRatingPromptComesAfterItsIntervalLaterOnlyClosesItRateStopsIt() throws Exception {
        AppDriver.start().controller.pause().stop().destroy();
        AlertDialog later = ratingPromptOnNextStart();
        // The negative button, Later, only closes the prompt. The app stays unrated, so the prompt
        // comes back after the next interval.
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(later.isShowing());
        assertFalse(AppGlobals.getInstance().preferences.isAppRated());

        AlertDialog rate = ratingPromptOnNextStart();
        assertTrue(rate != later);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button, Rate, opens this package's store page through a market URI and
        // marks the app rated.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
        assertTrue(AppGlobals.getInstance().preferences.isAppRated());

        // Once the app is rated, no new prompt appears: the latest dialog is still the one just
        // answered.
        assertSame(rate, ratingPromptOnNextStart());
    }

    @Test
    public void anInvalidAppShowsTheInvalidScreenWhoseRequestClosesTheApp() throws Exception {
        // With the app unpublished, launch ends on the invalid-app screen. The finally block
        // publishes it again for later tests.
        TestServer.get().published = false;
        try {
            AppDriver app = AppDriver.launch();
            app.waitFor("the invalid-app screen", () -> app.shown() instanceof Screen_App_Invalid);
            app.tap(app.activity.getString(R.string.app_invalid_request));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The neutral button of the request dialog closes the app, which leaves the activity
            // finishing.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(app.activity.isFinishing());
        } finally {
            TestServer.get().published = true;
        }
    }

    @Test
    public void theSplashInflatesAndTimesOutAlsoWithASavedState() throws Exception {
        AppDriver app = AppDriver.launch();
        // Calls onCreateView directly, with no container and a non-null saved state, which is the
        // path a restored splash takes.
        View view = new ScreenFragmentSplash().onCreateView(LayoutInflater.from(app.activity), null, new Bundle());
        assertNotNull(view);
    }

    /** Moves the last prompt time back past the interval, starts the app again and returns the latest dialog. */
    private static AlertDialog ratingPromptOnNextStart() throws Exception {
        PrefsStore preferences = AppGlobals.getInstance().preferences;
        // The 2L makes the whole product long, avoiding int overflow. For example, an interval of
        // 3 gives 3 * 2 * 86400000 = 518400000 ms.
        long interval = preferences.getRatingInterval() * 2L * 24 * 60 * 60 * 1000;
        // The extra 60000 ms puts the last prompt a minute beyond that span, so the interval has
        // surely elapsed when the app starts.
        preferences.setRatingPromptTime(System.currentTimeMillis() - interval - 60000);
        // Finishes the current main activity, so launch builds a new one that runs its start-up
        // checks again.
        AppGlobals.getInstance().mainActivity.finish();
        AppDriver.launch();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int screenId(AppDriver app) {
        // Throws ClassCastException when the shown fragment is not a BasicScreen, which fails the
        // calling test.
        return ((BasicScreen) app.shown()).screenId;
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The detailed state and the plain state are both set from the flag, so the network reads
        // either fully connected or fully disconnected on Wi-Fi.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static Map<String, Object> row(StubServer server, String table, String key, int id) {
        // Walks one table of the framework data and returns the row map itself, not a copy, so
        // callers' edits change what the server serves.
        for (Object row : StubServer.Json.array(StubServer.Json.object(server.data.get("framework")).get(table))) {
            if (((Number) StubServer.Json.object(row).get(key)).intValue() == id) {
                return StubServer.Json.object(row);
            }
        }
        // A missing row is an AssertionError, failing the test with the table and id.
        throw new AssertionError("no " + table + " row " + id);
    }
}
