/*
 * A Thread that, when run, sends the request, parses the body as a JSON object, stores it on
 * config.response, and lets handleReply write what the request type carries and build a Message
 * whose obj is the config. Network and JSON errors go to onFailure instead. Any resulting message
 * goes to the screen navigator from this worker thread. Only afterwards is onRequestFinished
 * posted to the UI thread. The app-invalid and failure paths post their view changes to the UI
 * thread themselves.
 */
package com.dortevel.master.j;

import android.content.ContentValues;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;

import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.core.RequestConfig;
import com.dortevel.master.data.PrefsStore;
import com.dortevel.master.database.ComponentDatabase;
import com.dortevel.master.fragment.screen.ScreenFragmentSplash;
import com.dortevel.master.fragment.screen.Screen_App_Invalid;
import com.dortevel.master.global.AppGlobals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One framework request: sends the params (form-encoded POST, or GET when config.httpMethod is
 * "GET"), stores what the reply carries in the ComponentDatabase / PrefsStore, hands the result to
 * ScreenNavigator.handleUiMessage and tells the RequestManager that its slot is free.
 * Reply formats: /work/coord/FRAMEWORK_API.md. Type bytes: 0 register, 1 launch, 2 screen,
 * 3 component, 4 dirty screens, 5 search, 6 push token, 7 form.
 */
public class RequestThread extends Thread implements ActionHandler {

    /**
     * Used for both the connect and the read, so a stalled server fails the request after about 20
     * seconds at either stage.
     */
    private static final int TIMEOUT_MS = 20000;

    /**
     * Holds a RequestState ordinal. It moves from CREATED to RUNNING to FINISHED, and it reaches
     * FINISHED on failure too.
     */
    public int state = RequestState.CREATED.ordinal();

    private final List<Pair> params;
    private final String url;
    private final RequestConfig config;
    /**
     * One of the type bytes listed above. It selects the reply handling, the failure handling and
     * whether the dirty-check flag is set.
     */
    private final byte type;

    public RequestThread(List<Pair> params, String url, RequestConfig config, byte type) {
        this.params = params;
        this.url = url;
        this.config = config;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public List<Pair> getParams() {
        return params;
    }

    @Override
    public void run() {
        state = RequestState.RUNNING.ordinal();
        // Only dirty-screen requests set the global flag; the finally block below clears it
        // whatever the outcome.
        if (type == 4) {
            AppGlobals.getInstance().dirtyCheckInProgress = true;
        }
        Message message = null;
        try {
            // A body that is not a JSON object, such as an HTML page, throws JSONException and is
            // handled as a failure.
            JSONObject reply = new JSONObject(send());
            // Stored before handling, so the config carried in the message holds the raw reply.
            // That reply is all a component request (type 3) passes on, since it stores nothing
            // itself.
            config.response = reply;
            message = handleReply(reply);
        } catch (IOException e) {
            e.printStackTrace();
            message = onFailure();
        } catch (JSONException e) {
            e.printStackTrace();
            message = onFailure();
        } finally {
            if (type == 4) {
                AppGlobals.getInstance().dirtyCheckInProgress = false;
            }
            state = RequestState.FINISHED.ordinal();
        }
        // There is no message for app-invalid replies, push-token or unknown types, or failures
        // other than forms.
        if (message != null) {
            // Called on this worker thread, not the UI thread.
            AppGlobals.getInstance().screenManager.handleUiMessage(message);
        }
        // Posted last, so the manager learns the request is done only after the reply is stored
        // and handed on. runOnUiThread moves that call onto the UI thread.
        AppGlobals.getInstance().mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppGlobals.getInstance().dataFetcher.onRequestFinished(RequestThread.this, type);
            }
        });
    }

    private String send() throws IOException {
        String body = encodeParams();
        boolean get = "GET".equalsIgnoreCase(config.httpMethod);
        URL target = new URL(get && !body.isEmpty() ? url + (url.contains("?") ? "&" : "?") + body : url);
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (get) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Status 400 and above becomes an IOException, so it takes the same onFailure path as
            // a dropped connection.
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            // Bytes are collected whole and decoded once at the end, so a UTF-8 character split
            // across two 8 KB reads still decodes correctly.
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            // Runs after success and after any exception, so the connection is released either
            // way.
            connection.disconnect();
        }
    }

    /**
     * Joins the pairs as key=value separated by "&", URL-encoding keys and values in UTF-8. A null
     * value becomes empty, and null params give an empty body. For example, [(q, "a b"), (page,
     * null)] gives "q=a+b&page=".
     */
    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Pair pair : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(String.valueOf(pair.first), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.second == null ? "" : String.valueOf(pair.second), "UTF-8"));
            }
        }
        return body.toString();
    }

    private Message message(MessageType messageType, int arg1) {
        // Taken from the Message pool. obj is the config, so the receiver finds the screen id, tag
        // and raw reply there; arg1 carries the form result.
        Message message = Message.obtain();
        message.what = messageType.ordinal();
        message.obj = config;
        message.arg1 = arg1;
        return message;
    }

    private static boolean succeeded(JSONObject reply) {
        // A reply without "result" counts as success. Otherwise the value must equal "success"
        // ignoring case, so "Success" passes and "fail" does not.
        return "success".equalsIgnoreCase(reply.optString("result", "success"));
    }

    /** Stores the reply; returns the message for the screen (null when there is none). */
    private Message handleReply(JSONObject reply) throws JSONException {
        AppGlobals globals = AppGlobals.getInstance();
        switch (type) {
            case 0: {
                // The invalid status is checked before the result, so an invalid app is reported
                // even when the result is not success.
                if ("invalid".equals(reply.optString("app_status"))) {
                    return appInvalid();
                }
                if (!succeeded(reply)) {
                    return onFailure();
                }
                if (reply.optJSONObject("settings") != null) {
                    globals.preferences.saveSettings(reply.getJSONObject("settings"));
                }
                JSONArray components = reply.optJSONArray("components");
                // Missing components are stored as an empty string, which replaces any earlier
                // list.
                globals.preferences.setComponents(components == null ? "" : components.toString());
                return message(MessageType.SCREEN_DATA_UPDATE, 0);
            }
            case 1: {
                if ("invalid".equals(reply.optString("app_status"))) {
                    return appInvalid();
                }
                if (!succeeded(reply)) {
                    return onFailure();
                }
                saveLaunchData(reply);
                return message(MessageType.SCREEN_DATA_UPDATE, 0);
            }
            case 2: {
                saveScreenData(reply);
                // Requests tagged "tab_screen" get TAB_SCREEN_RESULT; any other tag gets
                // SCREEN_DATA_UPDATE.
                return message("tab_screen".equals(config.tag) ? MessageType.TAB_SCREEN_RESULT
                        : MessageType.SCREEN_DATA_UPDATE, 0);
            }
            case 3:
                return message(MessageType.COMPONENT_DATA_UPDATE, 0);
            case 4: {
                saveDirtyScreens(reply);
                // Set only after the dirty flags are written; a failing reply leaves it unchanged.
                globals.dirtyCheckCompleted = true;
                return message(MessageType.SCREEN_DIRTY_FINISHED, 0);
            }
            case 5:
                // The search key is copied into requestParam before the message is built, so the
                // receiver reads it from the config.
                config.requestParam = config.key;
                return message(MessageType.SEARCH_DATA_UPDATE, 0);
            case 7:
                // arg1 is 1 for a successful form reply and 0 otherwise; onFailure also sends 0,
                // so the form always gets a result.
                return message(MessageType.DYNAMIC_FORMRESULT, succeeded(reply) ? 1 : 0);
            // Push-token (6) and unknown types store nothing and send no message.
            default:
                return null;
        }
    }

    /** The whole app definition: settings, menu, screens and their components replace what was stored. */
    private void saveLaunchData(JSONObject reply) throws JSONException {
        PrefsStore preferences = AppGlobals.getInstance().preferences;
        JSONObject settings = reply.optJSONObject("settings");
        if (settings != null) {
            preferences.saveSettings(settings);
            // authorId is refreshed from the newly saved settings, and only when settings came in
            // the reply.
            AppGlobals.getInstance().authorId = preferences.getAuthorId();
        }
        JSONObject menu = reply.optJSONObject("menu");
        // A missing menu is stored as an empty screen list, so readers still get valid JSON.
        preferences.setScreensJson(menu == null ? "{\"screens\":[]}" : menu.toString());

        ComponentDatabase db = new ComponentDatabase(AppGlobals.getInstance().context);
        try {
            db.open();
            // Old screen rows are cleared before the new ones are written, so screens removed on
            // the server do not linger.
            db.clearScreens();
            JSONArray screens = reply.optJSONArray("screens");
            for (int i = 0; screens != null && i < screens.length(); i++) {
                db.saveScreen(screenValues(screens.getJSONObject(i)));
            }
            JSONArray components = reply.optJSONArray("components");
            for (int i = 0; components != null && i < components.length(); i++) {
                // Screen id 0 is only a fallback; each component's own screen_id is used when
                // present.
                db.saveComponent(componentValues(components.getJSONObject(i), 0));
            }
        } finally {
            db.close();
        }
        // Marked as loaded only after every row was written; a JSON error above skips this line.
        preferences.setDataLoaded(true);
    }

    /** One page of a screen's components, stored from its offset on; the screen row is refreshed. */
    private void saveScreenData(JSONObject reply) throws JSONException {
        int offset = 0;
        // The page offset comes from this request's own params. The last "offset" pair wins, and
        // none means 0.
        for (Pair pair : params) {
            if ("offset".equals(pair.first)) {
                offset = Integer.parseInt(String.valueOf(pair.second));
            }
        }
        ComponentDatabase db = new ComponentDatabase(AppGlobals.getInstance().context);
        try {
            db.open();
            JSONObject screen = reply.optJSONObject("screen");
            // Without a screen object, the stored row stays but its dirty flag is cleared, since
            // the reply is fresh data for that screen.
            if (screen != null) {
                db.saveScreen(screenValues(screen));
            } else {
                db.setScreenDirtyFlag(config.screenId, 0);
            }
            // Runs before the inserts, so the page's rows take the place of what was stored for
            // this screen from the offset on.
            db.deleteComponents(config.screenId, offset);
            JSONArray components = reply.optJSONArray("components");
            for (int i = 0; components != null && i < components.length(); i++) {
                // config.screenId fills in for components that carry no screen_id.
                db.saveComponent(componentValues(components.getJSONObject(i), config.screenId));
            }
        } finally {
            db.close();
        }
    }

    /** "screens": the screens changed on the server since their stored time stamp. */
    private void saveDirtyScreens(JSONObject reply) throws JSONException {
        JSONArray screens = reply.optJSONArray("screens");
        ComponentDatabase db = new ComponentDatabase(AppGlobals.getInstance().context);
        try {
            db.open();
            for (int i = 0; screens != null && i < screens.length(); i++) {
                // getInt throws when an entry lacks screen_id, and the whole request then fails.
                // Flags set for earlier entries stay set.
                db.setScreenDirtyFlag(screens.getJSONObject(i).getInt("screen_id"), 1);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Missing numbers become 0 and missing strings become empty, except screen_json, which
     * defaults to "{}". dirty_flag is always 0 because the row holds the server's current data.
     */
    private static ContentValues screenValues(JSONObject screen) {
        ContentValues values = new ContentValues();
        values.put("screen_id", screen.optInt("screen_id"));
        values.put("screen_type", screen.optInt("screen_type"));
        values.put("parent_id", screen.optInt("parent_id"));
        values.put("child_count", screen.optInt("child_count"));
        values.put("tag", screen.optString("tag"));
        values.put("dirty_flag", 0);
        values.put("time_stamp", screen.optString("time_stamp"));
        values.put("has_data", screen.optInt("has_data"));
        values.put("screen_json", screen.optString("screen_json", "{}"));
        values.put("is_bypass", screen.optInt("is_bypass"));
        values.put("pagination", screen.optString("pagination"));
        values.put("contains_add", screen.optInt("contains_add"));
        return values;
    }

    private static ContentValues componentValues(JSONObject component, int screenId) {
        ContentValues values = new ContentValues();
        values.put("screen_id", component.optInt("screen_id", screenId));
        values.put("component_id", component.optInt("component_id"));
        values.put("component_type", component.optInt("component_type"));
        values.put("tag", component.optString("tag"));
        values.put("link_to", component.optInt("link_to"));
        // Component time stamps are stored as longs, while screen time stamps are stored as
        // strings.
        values.put("time_stamp", component.optLong("time_stamp"));
        values.put("component_json", component.optString("component_json", "{}"));
        values.put("skip_to", component.optInt("skip_to"));
        values.put("is_linked_to_catalogue", component.optInt("is_linked_to_catalogue"));
        values.put("catalogue_component", component.optString("catalogue_component"));
        return values;
    }

    /**
     * The server says the app is not valid (no longer published): Screen_App_Invalid is shown
     * instead of the app and the splash stops loading.
     */
    private Message appInvalid() {
        // View changes must run on the UI thread, so they are posted. The null return means no
        // message goes to the navigator.
        AppGlobals.getInstance().mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppGlobals globals = AppGlobals.getInstance();
                // launchFailed is set only when the splash is the current screen.
                if (globals.screenManager.currentScreen instanceof ScreenFragmentSplash) {
                    ((ScreenFragmentSplash) globals.screenManager.currentScreen).launchFailed = true;
                }
                globals.splashLogoView.setVisibility(View.GONE);
                globals.loadingView.setVisibility(View.GONE);
                globals.mainActivity.showScreen(new Screen_App_Invalid(),
                        NavigationMode.SCREEN_NAVIGATION_NONE.ordinal(), false);
            }
        });
        return null;
    }

    /**
     * No usable reply: the overlays are hidden and, for requests a screen waits on, the
     * no-internet view (tap to retry) is shown. A form gets a failed result.
     */
    private Message onFailure() {
        AppGlobals.getInstance().mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppGlobals globals = AppGlobals.getInstance();
                globals.progressView.setVisibility(View.GONE);
                globals.loadingView.setVisibility(View.GONE);
                globals.loadMoreView.setVisibility(View.GONE);
                // Only register, launch, screen and search requests show the retry view; other
                // types just hide the overlays.
                if (type == 0 || type == 1 || type == 2 || type == 5) {
                    globals.noInternetView.setVisibility(View.VISIBLE);
                }
            }
        });
        // A form request still gets a DYNAMIC_FORMRESULT, with arg1 0, so it learns of the
        // failure.
        return type == 7 ? message(MessageType.DYNAMIC_FORMRESULT, 0) : null;
    }
}
