package com.dortevel.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dortevel.master.fragment.screen.Screen_10;
import com.dortevel.master.fragment.screen.Screen_2;
import com.dortevel.master.fragment.screen.Screen_4;
import com.dortevel.master.widget.FWMapView;
import com.dortevel.master.widget.FWWebView;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.instappy.riyaz.tv.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private static AppDriver open(String entry) throws Exception {
        AppDriver app = AppDriver.start();
        app.scrollTap("Visit Us");
        app.tap(entry);
        return app;
    }

    @Test
    public void webScreenLoadsTheComponentsPageAndHidesItsBarWhenLoaded() throws Exception {
        AppDriver app = open("About the School");
        app.waitFor("the web page", () -> app.shown() instanceof Screen_4
                && shadowOf((WebView) app.activity.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        WebView web = app.activity.findViewById(R.id.webview);
        assertEquals("https://riyaz.example/about.html", shadowOf(web).getLastLoadedUrl());
        ProgressBar bar = app.activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void pdfLinksOpenThroughTheViewer() throws Exception {
        AppDriver app = open("Timetable");
        app.waitFor("the web page", () -> app.shown() instanceof Screen_4
                && shadowOf((WebView) app.activity.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        assertEquals("https://docs.google.com/viewer?url=https%3A%2F%2Friyaz.example%2Ffiles%2Ftimetable.pdf",
                shadowOf((WebView) app.activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void htmlComponentShowsItsHtmlWithTheStylesheet() throws Exception {
        AppDriver app = open("Venue");
        app.waitFor("the HTML", () -> find(app.activity.getWindow().getDecorView(), FWWebView.class) != null
                && shadowOf(find(app.activity.getWindow().getDecorView(), FWWebView.class)).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL loaded =
                shadowOf(find(app.activity.getWindow().getDecorView(), FWWebView.class)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", loaded.baseUrl);
        assertEquals("<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />"
                + "<h2>Riyaz TV School</h2><p>12 Lake Road, Pune</p>", loaded.data);
    }

    @Test
    public void mapComponentShowsOneMarkerAndAttachingAgainAddsNoSecondMap() throws Exception {
        AppDriver app = open("Venue");
        app.waitFor("the map's marker", () -> maps(app).size() == 1 && !markers(maps(app).get(0)).isEmpty());
        Marker marker = markers(maps(app).get(0)).get(0);
        assertEquals(18.5204, marker.getPosition().latitude, 1e-4);
        assertEquals(73.8567, marker.getPosition().longitude, 1e-4);
        assertEquals("Riyaz TV School", marker.getTitle());

        FWMapView map = find(app.activity.getWindow().getDecorView(), FWMapView.class);
        ViewGroup parent = (ViewGroup) map.getParent();
        parent.removeView(map);
        parent.addView(map);
        app.waitFor("the screen to settle", () -> true);
        assertEquals(1, maps(app).size());
    }

    private static List<MapFragment> maps(AppDriver app) {
        List<MapFragment> maps = new ArrayList<>();
        for (Fragment fragment : app.shown().getChildFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment) {
                maps.add((MapFragment) fragment);
            }
        }
        return maps;
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(MapFragment fragment) throws Exception {
        Field mapField = MapFragment.class.getDeclaredField("map");
        mapField.setAccessible(true);
        Object map = mapField.get(fragment);
        if (map == null) {
            return new ArrayList<>();
        }
        Field markers = map.getClass().getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<Marker>) markers.get(map);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
