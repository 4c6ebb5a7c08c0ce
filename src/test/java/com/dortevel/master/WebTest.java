/*
 * Robolectric tests for the web, HTML, map, calendar and parallax components reached from the
 * Visit Us screen. Each test opens its entry with open, waits for the content, and then inspects
 * WebView and dialog shadows, the server's request log, or private fields read by reflection. The
 * calendar tests step with the left and right buttons from today's month or year to March 2027, so
 * the number of clicks depends on the current date. One test registers DeviceCalendar as the
 * calendar content provider, so the app's device-calendar path has somewhere to write.
 */
package com.dortevel.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.dortevel.master.fragment.screen.Screen_4;
import com.dortevel.master.widget.FWMapView;
import com.dortevel.master.widget.FWWebView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.instappy.riyaz.tv.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private static AppDriver open(String entry) throws Exception {
        AppDriver app = AppDriver.start();
        // Scrolls to the home tile and taps the named entry; callers wait for whatever that entry
        // loads.
        app.scrollTap("Visit Us");
        app.tap(entry);
        return app;
    }

    @Test
    public void webScreenLoadsTheComponentsPageAndHidesItsBarWhenLoaded() throws Exception {
        AppDriver app = open("About the School");
        assertEquals("https://riyaz.example/about.html", loadedUrl(app));
        WebView web = app.activity.findViewById(R.id.webview);
        ProgressBar bar = app.activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Reporting 100% progress to the screen's WebChromeClient, as a finished load would, hides
        // the bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void pdfLinksOpenThroughTheViewer() throws Exception {
        // A PDF address is not loaded directly: it is percent-encoded and passed as the url
        // parameter of the online document viewer.
        assertEquals("https://docs.google.com/viewer?url=https%3A%2F%2Friyaz.example%2Ffiles%2Ftimetable.pdf",
                loadedUrl(open("Timetable")));
    }

    /** The address the web screen's WebView was asked to load, once it has been. */
    private static String loadedUrl(AppDriver app) throws Exception {
        // Waits for both the screen and a recorded load, then returns that address.
        app.waitFor("the web page", () -> app.shown() instanceof Screen_4
                && shadowOf((WebView) app.activity.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        return shadowOf((WebView) app.activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void htmlComponentShowsItsHtmlWithTheStylesheet() throws Exception {
        AppDriver app = open("Venue");
        // The HTML view is looked up from the decor view on every check, until it exists and has
        // loaded data.
        app.waitFor("the HTML", () -> AppDriver.find(app.activity.getWindow().getDecorView(), FWWebView.class) != null
                && shadowOf(AppDriver.find(app.activity.getWindow().getDecorView(), FWWebView.class)).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL loaded =
                shadowOf(AppDriver.find(app.activity.getWindow().getDecorView(), FWWebView.class)).getLastLoadDataWithBaseURL();
        // With the asset folder as the base URL, the relative href to style.css resolves to the
        // bundled stylesheet, whose link is prepended to the component's HTML.
        assertEquals("file:///android_asset/", loaded.baseUrl);
        assertEquals("<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />"
                + "<h2>Riyaz TV School</h2><p>12 Lake Road, Pune</p>", loaded.data);
    }

    @Test
    public void mapComponentShowsOneMarkerAndAttachingAgainAddsNoSecondMap() throws Exception {
        AppDriver app = open("Venue");
        // Waits for exactly one map fragment whose map holds a marker; markers returns an empty
        // list while the map is not ready.
        app.waitFor("the map's marker", () -> maps(app).size() == 1 && !markers(maps(app).get(0)).isEmpty());
        Marker marker = markers(maps(app).get(0)).get(0);
        // The coordinates are compared within 1e-4 degrees.
        assertEquals(18.5204, marker.getPosition().latitude, 1e-4);
        assertEquals(73.8567, marker.getPosition().longitude, 1e-4);
        assertEquals("Riyaz TV School", marker.getTitle());

        FWMapView map = AppDriver.find(app.activity.getWindow().getDecorView(), FWMapView.class);
        ViewGroup parent = (ViewGroup) map.getParent();
        // Detaching and reattaching the map view runs its attach handling again; after the looper
        // idles, there must still be only one MapFragment.
        parent.removeView(map);
        parent.addView(map);
        ShadowLooper.idleMainLooper();
        assertEquals(1, maps(app).size());
    }

    @Test
    public void calendarFetchesTheShownMonthStoresItsEventsAndListsThemByMonthAndDay() throws Exception {
        AppDriver app = open("Events");
        app.waitFor("the month view", () -> app.find("Add event") != null);
        ((Spinner) app.activity.findViewById(R.id.calendar_view)).setSelection(0);
        app.waitFor("the year view", () -> cell(app, "Mar") >= 0);
        // The number of year steps from the current year to 2027, where a negative value means
        // going back. For example, in 2025 this is 2, so two right taps.
        int years = 2027 - Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < Math.abs(years); i++) {
            app.activity.findViewById(years > 0 ? R.id.rightButton : R.id.leftButton).performClick();
        }
        tapCell(app, "Mar");
        app.waitFor("March's events", () -> app.find("Raag Bhairav workshop") != null && app.find("Spring music festival") != null);
        // March was fetched with an empty day parameter, and April's event is not listed in
        // March's view.
        assertTrue(asked("03", "2027", ""));
        assertNull(app.find("Morning riyaz"));
        // The 14th's cell reads 14 followed by a bullet and is waited for by that exact text;
        // tapping it lists only that day's events under a dated heading.
        tapCell(app, "14 \u2022");
        app.waitFor("the day's events only", () -> app.find("14 - March - 2027") != null
                && app.find("Raag Bhairav workshop") != null && app.find("Spring music festival") == null);
    }

    @Test
    public void aStoredMonthIsNotFetchedAgain() throws Exception {
        AppDriver app = open("Events");
        app.waitFor("the month view", () -> app.find("Add event") != null);
        // The number of months from now to March 2027, counted as year × 12 + zero-based month,
        // where March is 2. From January 2025 this is 24326 − 24300 = 26 right taps.
        int months = (2027 * 12 + 2) - (Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH));
        for (int i = 0; i < Math.abs(months); i++) {
            app.activity.findViewById(months > 0 ? R.id.rightButton : R.id.leftButton).performClick();
        }
        app.waitFor("March's events", () -> app.find("Raag Bhairav workshop") != null);
        app.activity.findViewById(R.id.rightButton).performClick();
        app.waitFor("April's events", () -> app.find("Morning riyaz") != null);
        // The number of requests so far; asked is later given this index, so only newer requests
        // are searched.
        int asked = TestServer.get().received.size();
        app.activity.findViewById(R.id.leftButton).performClick();
        app.waitFor("March again", () -> app.find("Raag Bhairav workshop") != null);
        // Going back shows March's event once, not twice, and no new request for March is made.
        assertEquals(1, Collections.frequency(app.texts(), "Raag Bhairav workshop"));
        assertFalse(asked("03", "2027", "", asked));
    }

    @Test
    public void anEventOverTheSpringClockChangeGetsARowOnEachOfItsDays() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));   // clocks go forward on 14 March 2027
        try {
            AppDriver app = open("Events");
            app.waitFor("the month view", () -> app.find("Add event") != null);
            // The event runs from 10:00 on the 13th to 15:00 on the 15th, so it spans the 23-hour
            // day.
            Calendar start = Calendar.getInstance();
            start.set(2027, Calendar.MARCH, 13, 10, 0);
            Calendar end = Calendar.getInstance();
            end.set(2027, Calendar.MARCH, 15, 15, 0);
            ((com.dortevel.master.fragment.screen.Screen_2) app.shown()).addEventLocally(0, 0, end.getTimeInMillis(), start.getTimeInMillis(), "Holi concerts", "Lawn");
            int months = (2027 * 12 + 2) - (Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH));
            for (int i = 0; i < Math.abs(months); i++) {
                app.activity.findViewById(months > 0 ? R.id.rightButton : R.id.leftButton).performClick();
            }
            // The 15th, the day after the clock change, must still list the event.
            tapCell(app, "15 \u2022");
            app.waitFor("the event's last day", () -> app.find("15 - March - 2027") != null && app.find("Holi concerts") != null);
        } finally {
            // Restores the default time zone so that later tests in the same JVM keep their own.
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anEventAddedWithoutADeviceCalendarIsKeptByTheApp() throws Exception {
        AppDriver app = open("Events");
        // No calendar provider is registered here, yet the event must still appear in the app's
        // list.
        addEvent(app, "Tanpura tuning class", "Room 3");
        app.waitFor("the new event", () -> app.find("Tanpura tuning class") != null && app.find("Room 3") != null);
    }

    @Test
    public void anEventSavedInTheDeviceCalendarIsCopiedIntoTheApp() throws Exception {
        // Registers DeviceCalendar for the calendar authority before the app starts, so the app's
        // inserts reach it.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        AppDriver app = open("Events");
        addEvent(app, "Harmonium basics", "Room 2");
        app.waitFor("the copied event", () -> app.find("Harmonium basics") != null && app.find("Room 2") != null);
        // Exactly one event went into the device calendar, and it carries the typed title.
        assertEquals(1, DeviceCalendar.events.size());
        assertEquals("Harmonium basics", DeviceCalendar.events.get(0).getAsString(CalendarContract.Events.TITLE));
    }

    private static void addEvent(AppDriver app, String title, String description) throws Exception {
        app.tap("Add event");
        // The dialog is taken from the latest shown dialog once that is an AlertDialog; its
        // positive button saves the event.
        app.waitFor("the new event dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.eventTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.eventDescription)).setText(description);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The device's calendar: one calendar; events kept as inserted, read back by id. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Static, so it is shared by all instances, and cleared in onCreate so each registration
         * starts empty. An event's id is its 1-based position in this list.
         */
        static final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            events.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any calendars query gets one calendar with _ID 1, whatever the selection.
            if (uri.getPath().startsWith("/calendars")) {
                MatrixCursor calendars = new MatrixCursor(new String[] {CalendarContract.Calendars._ID});
                calendars.addRow(new Object[] {1});
                return calendars;
            }
            // Other queries ask for one event by id, so id 1 reads element 0. Only the requested
            // columns are filled, each from the inserted value of the same name, or null when that
            // value is absent.
            ContentValues event = events.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = event.get(projection[i]);
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts append to the list and return the URI with the new size as its id, so the
            // first insert gets id 1.
            events.add(values);
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void parallaxScreenShowsTheHeaderAndTabsAndTheHeaderFollowsThePage() throws Exception {
        AppDriver app = open("Teachers");
        // Waits for the tab titles and the first tab's list to load.
        app.waitFor("the tabs and the first page", () -> app.find("Tabla") != null && app.find("Pandit Ramesh Joshi") != null);
        assertNotNull(app.find("Our Teachers"));
        assertNotNull(app.find("Masters of Hindustani music"));
        // The header image's controller description must include the server's images/teachers.png
        // address.
        assertTrue(String.valueOf(((SimpleDraweeView) app.activity.findViewById(R.id.headerImage)).getController())
                .contains(TestServer.get().url() + "images/teachers.png"));
        app.tap("Sitar");
        app.waitFor("the second page", () -> app.find("Ustad Salim Khan") != null);
        View header = app.activity.findViewById(R.id.header);
        View page = app.find("Ustad Salim Khan");
        // Climbs from the teacher's row up to the ListView of the page being shown.
        while (!(page instanceof ListView)) {
            page = (View) page.getParent();
        }
        ((ListView) page).scrollListBy(30);
        // Scrolling the page's list by 30 px moves the header up by the same 30 px.
        app.waitFor("the header to follow", () -> header.getTranslationY() == -30);
        ((ListView) page).scrollListBy(400);
        // The header keeps a 600:450 aspect on the screen width, so a 600 px width gives 450 px.
        // It stops once only dimension_200 of it remains visible: at 450 px with a 200 px
        // dimension, the lowest translation is −250.
        int headerHeight = 450 * app.activity.getResources().getDisplayMetrics().widthPixels / 600;
        int lowest = -headerHeight + app.activity.getResources().getDimensionPixelSize(R.dimen.dimension_200);
        app.waitFor("the header to stop at its lowest", () -> header.getTranslationY() == lowest);
    }

    /** Whether the events of month/year (and day, "" for none) were asked for, in requests from index "from" on. */
    private static boolean asked(String month, String year, String day, int... from) throws Exception {
        List<StubServer.Request> requests = TestServer.get().received;
        synchronized (TestServer.get()) {
            // Searches from index from[0] when it is given, otherwise from the start, holding the
            // server lock while reading.
            for (StubServer.Request r : requests.subList(from.length > 0 ? from[0] : 0, requests.size())) {
                // Matches the event route with exactly these month, year and day values.
                if (r.route.equals("eventDataTest.php/event") && r.get("month").equals(month) && r.get("year").equals(year)
                        && r.get("day").equals(day)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int cell(AppDriver app, String text) {
        GridView grid = app.activity.findViewById(R.id.calendarGrid);
        // Returns −1 while the grid is not on screen, so waitFor callers keep polling.
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            // Cells are compared by their adapter item, which is the label text of the cell.
            if (text.equals(grid.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private static void tapCell(AppDriver app, String text) throws Exception {
        app.waitFor("the cell " + text, () -> cell(app, text) >= 0);
        ((GridView) app.activity.findViewById(R.id.calendarGrid)).performItemClick(null, cell(app, text), 0);
    }

    private static List<MapFragment> maps(AppDriver app) {
        List<MapFragment> maps = new ArrayList<>();
        // Only the child fragments of the shown screen are searched.
        for (Fragment fragment : app.shown().getChildFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment) {
                maps.add((MapFragment) fragment);
            }
        }
        return maps;
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(MapFragment fragment) throws Exception {
        // Reads MapFragment's private map field, and the markers list inside it, by reflection.
        Field mapField = MapFragment.class.getDeclaredField("map");
        mapField.setAccessible(true);
        Object map = mapField.get(fragment);
        // With no map yet, an empty list is returned, so the waiting condition fails instead of
        // throwing.
        if (map == null) {
            return new ArrayList<>();
        }
        Field markers = map.getClass().getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<Marker>) markers.get(map);
    }
}
