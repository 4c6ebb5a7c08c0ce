package com.dortevel.master;

import static org.junit.Assert.fail;

import android.app.Fragment;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevel.master.activity.MainActivity;
import com.dortevel.master.fragment.screen.Login_Fragment;
import com.dortevel.master.fragment.screen.ScreenFragmentSplash;
import com.instappy.riyaz.tv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a user does: starts MainActivity against the stand-in server, waits, finds and taps texts. */
final class AppDriver {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    private AppDriver() throws Exception {
        TestServer.get();
        // the login screen is one instance for the app's life (statics outlive a test): each app gets its own
        java.lang.reflect.Field login = com.dortevel.master.fragment.screen.Login_Fragment.class.getDeclaredField("instance");
        login.setAccessible(true);
        login.set(null, null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Starts the app and waits until the splash has handed over to the first screen. */
    static AppDriver start() throws Exception {
        AppDriver app = new AppDriver();
        app.waitFor("the first screen", () -> app.shown() != null && !(app.shown() instanceof ScreenFragmentSplash));
        return app;
    }

    /** Starts the app and leaves it where it is (the splash on a first run). */
    static AppDriver launch() throws Exception {
        return new AppDriver();
    }

    Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Runs the main looper (its clock too: timers fire) until the condition holds or 20 s of real time pass. */
    void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; on screen: " + texts());
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The toolbar's title. */
    String title() {
        return String.valueOf(activity.toolbar.getTitle());
    }

    /** The texts of the visible views, in tree order. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, null);
        return texts;
    }

    /** The visible view showing exactly this text, or null. */
    View find(String text) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), null, new Object[] {text, found});
        return found.isEmpty() ? null : found.get(0);
    }

    /** Waits for the text to show, then taps it (or the nearest clickable view that holds it). */
    void tap(String text) throws Exception {
        waitFor("'" + text + "' on screen", () -> find(text) != null);
        View view = find(text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The first view of the type in the tree under view (view itself included), or null. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the text into the EditText with this id. */
    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the TextView with this id. */
    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The error the TextInputLayout with this id shows, or null. */
    String error(int wrapperId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(wrapperId)).getError();
        return error == null ? null : error.toString();
    }

    /** Taps the view with this id and runs what the tap posted. */
    void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the login form (the login methods come from the server), fills it in and taps Login. */
    void login(String email, String password) throws Exception {
        waitFor("the login form", () -> shown() instanceof Login_Fragment
                && activity.findViewById(R.id.login_container).getVisibility() == View.VISIBLE);
        type(R.id.email, email);
        type(R.id.password, password);
        click(R.id.login);
    }

    /** Waits for the text, then taps the row of the list (ListView...) that shows it, through the list as a tap does. */
    void tapRow(String text) throws Exception {
        waitFor("'" + text + "' on screen", () -> find(text) != null);
        View row = find(text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls the visible lists (RecyclerView, ListView) down until the text shows, then taps it. */
    void scrollTap(String text) throws Exception {
        waitFor("'" + text + "' on screen", () -> {
            if (find(text) != null) {
                return true;
            }
            scroll(activity.getWindow().getDecorView());
            return false;
        });
        tap(text);
    }

    private static void scroll(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.support.v7.widget.RecyclerView) {
            view.scrollBy(0, Math.max(100, view.getHeight() / 2));
        } else if (view instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) view).scrollListBy(Math.max(100, view.getHeight() / 2));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Waits for the drawer's menu entry whose JSON has key = value (e.g. "catlaogue_tag", "CartFragment"), taps it. */
    void menu(String key, String value) throws Exception {
        com.dortevel.master.widget.FWListView list = (com.dortevel.master.widget.FWListView) activity.findViewById(R.id.nav_list);
        waitFor("menu entry " + key + "=" + value, () -> menuPosition(list, key, value) >= 0);
        int position = menuPosition(list, key, value);
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static int menuPosition(android.widget.ListView list, String key, String value) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            com.dortevel.master.base.ComponentHolder item = (com.dortevel.master.base.ComponentHolder) list.getAdapter().getItem(i);
            if (item.componentJsonObject != null && value.equals(item.componentJsonObject.optString(key))) {
                return i;
            }
        }
        return -1;
    }

    private static void collect(View view, List<String> texts, Object[] search) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (texts != null && !text.isEmpty()) {
                texts.add(text);
            }
            if (search != null && text.equals(search[0])) {
                @SuppressWarnings("unchecked")
                List<View> found = (List<View>) search[1];
                found.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, search);
            }
        }
    }
}
