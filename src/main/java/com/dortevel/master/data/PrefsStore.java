/*
 * Wraps one private preferences file. saveSettings() copies the known integer and string keys of
 * the server's settings object in a single edit. Each setter below writes one key and stores it
 * asynchronously with apply(). Every getter falls back to a fixed default, so any value can be
 * read before anything is saved. clear() empties every group at once: data state, screen ids and
 * flags, rating, login, colours and ads, the report draft and downloads.
 */
package com.dortevel.master.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The app's stored settings (SharedPreferences): what the server sent at registration and launch
 * (colours, screen ids, flags, menu), the user's session and small app state.
 */
public class PrefsStore {

    /**
     * Changing this name makes the app read a new, empty file, so every getter returns its default
     * until the values are saved again.
     */
    public static final String PREFS_NAME = "framework_prefs";

    // Keys; the launch reply's "settings" object uses the same names.
    public static final String DATA_LOADED = "data_loaded";
    public static final String COMPONENTS = "components";
    public static final String SCREENS_JSON = "screens_json";
    public static final String CATEGORY_JSON = "category_json";
    public static final String INITIAL_SCREEN_ID = "initial_screen_id";
    public static final String HOME_SCREEN_ID = "home_screen_id";
    public static final String CONTACT_SCREEN_ID = "contact_screen_id";
    public static final String RATING_INTERVAL = "rating_interval";
    public static final String RATING_PROMPT_TIME = "rating_prompt_time";
    public static final String RATING_PROMPT_COUNT = "rating_prompt_count";
    public static final String APP_RATED = "app_rated";
    public static final String LOGIN_STATE = "login_state";
    public static final String LOGIN_REQUEST_STATE = "login_request_state";
    public static final String LOGIN_HANDLED = "login_handled";
    public static final String LOGIN_APP_DETAILS = "login_app_details";
    public static final String CONTACT_US_FLAG = "contact_us_flag";
    public static final String FEEDBACK_FLAG = "feedback_flag";
    public static final String REPORT_MISCONDUCT_FLAG = "report_misconduct_flag";
    public static final String THEME_COLOR = "theme_color";
    public static final String PRIMARY_COLOR = "primary_color";
    public static final String BAR_COLOR = "bar_color";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String AD_UNIT_ID = "ad_unit_id";
    public static final String AUTH_TOKEN = "auth_token";
    public static final String DOWNLOAD_IDS = "download_ids";
    public static final String AUTHOR_ID = "author_id";
    public static final String REPORT_EMAIL = "report_email";
    public static final String REPORT_MESSAGE = "report_message";
    public static final String REPORT_REASON = "report_reason";

    /**
     * saveSettings copies only keys listed here or in STRING_SETTINGS; any other key in the
     * settings object is ignored.
     */
    private static final String[] INT_SETTINGS = {INITIAL_SCREEN_ID, HOME_SCREEN_ID, CONTACT_SCREEN_ID,
            RATING_INTERVAL, LOGIN_STATE, CONTACT_US_FLAG, FEEDBACK_FLAG, REPORT_MISCONDUCT_FLAG};
    /**
     * optString turns a non-string value into its text, so a number 5 sent for one of these keys
     * is stored as "5".
     */
    private static final String[] STRING_SETTINGS = {THEME_COLOR, PRIMARY_COLOR, BAR_COLOR, BACKGROUND_COLOR,
            AD_UNIT_ID, LOGIN_APP_DETAILS, AUTHOR_ID};

    private final SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores the known keys of the server's "settings" object; missing keys keep their value. */
    public void saveSettings(JSONObject settings) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : INT_SETTINGS) {
            // The has() check keeps an absent key from overwriting the stored value with optInt's
            // fallback of 0.
            if (settings.has(key)) {
                editor.putInt(key, settings.optInt(key));
            }
        }
        for (String key : STRING_SETTINGS) {
            if (settings.has(key)) {
                editor.putString(key, settings.optString(key));
            }
        }
        // optInt yields 0 for a missing key, so this runs only when the reply itself sets a login
        // state of 1; a state of 0 leaves the request and handled flags as they were.
        if (settings.optInt(LOGIN_STATE) == 1) {
            // a login asked for at start: the login screen hands back to the start when done
            editor.putInt(LOGIN_REQUEST_STATE, 1);
            editor.putBoolean(LOGIN_HANDLED, false);
        }
        // A single apply() writes all the collected keys together, so readers never see a
        // half-applied settings update.
        editor.apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // data state

    public boolean isDataLoaded() {
        return prefs.getBoolean(DATA_LOADED, false);
    }

    public void setDataLoaded(boolean loaded) {
        prefs.edit().putBoolean(DATA_LOADED, loaded).apply();
    }

    /** The component types the app uses, as registration sent them; empty before registration. */
    public String getComponents() {
        return prefs.getString(COMPONENTS, "");
    }

    /**
     * Stored as the text registration sent; nothing here parses or checks it.
     */
    public void setComponents(String components) {
        prefs.edit().putString(COMPONENTS, components).apply();
    }

    /** The menu: {"screens":[...]}. */
    public String getScreensJson() {
        // The empty screen list default lets callers parse the menu before one has been saved.
        return prefs.getString(SCREENS_JSON, "{\"screens\":[]}");
    }

    public void setScreensJson(String json) {
        prefs.edit().putString(SCREENS_JSON, json).apply();
    }

    public String getCategoryJson() {
        return prefs.getString(CATEGORY_JSON, "");
    }

    public void setCategoryJson(String json) {
        prefs.edit().putString(CATEGORY_JSON, json).apply();
    }

    // screen ids and flags

    public int getInitialScreenId() {
        return prefs.getInt(INITIAL_SCREEN_ID, 0);
    }

    public int getHomeScreenId() {
        return prefs.getInt(HOME_SCREEN_ID, 0);
    }

    /** The screen whose data the contact screen shows (0: the author's details instead). */
    public int getScreenId() {
        // Reads CONTACT_SCREEN_ID despite the method's general name.
        return prefs.getInt(CONTACT_SCREEN_ID, 0);
    }

    public int getContactUsFlag() {
        return prefs.getInt(CONTACT_US_FLAG, 0);
    }

    public int getFeedbackFlag() {
        return prefs.getInt(FEEDBACK_FLAG, 0);
    }

    public int getReportMisconductFlag() {
        return prefs.getInt(REPORT_MISCONDUCT_FLAG, 0);
    }

    // rating

    public boolean isAppRated() {
        return prefs.getBoolean(APP_RATED, false);
    }

    public void setAppRated(boolean rated) {
        prefs.edit().putBoolean(APP_RATED, rated).apply();
    }

    /** In units of two days. */
    public int getRatingInterval() {
        // Defaults to 3 when the server never sent an interval.
        return prefs.getInt(RATING_INTERVAL, 3);
    }

    public long getRatingPromptTime() {
        return prefs.getLong(RATING_PROMPT_TIME, 0);
    }

    public void setRatingPromptTime(long time) {
        prefs.edit().putLong(RATING_PROMPT_TIME, time).apply();
    }

    public void onRatingPromptShown() {
        // Reads the stored count (0 if none) and writes it back plus one, so 2 becomes 3.
        prefs.edit().putInt(RATING_PROMPT_COUNT, prefs.getInt(RATING_PROMPT_COUNT, 0) + 1).apply();
    }

    // login

    /** 0: no login needed, 1: the app asks for login at start. */
    public int getLoginState() {
        return prefs.getInt(LOGIN_STATE, 0);
    }

    /**
     * Writes only the state; unlike saveSettings, storing 1 here does not set the login request or
     * handled flags.
     */
    public void setLoginState(int state) {
        prefs.edit().putInt(LOGIN_STATE, state).apply();
    }

    public int getLoginRequestState() {
        return prefs.getInt(LOGIN_REQUEST_STATE, 0);
    }

    public void setLoginRequestState(int state) {
        prefs.edit().putInt(LOGIN_REQUEST_STATE, state).apply();
    }

    public boolean isLoginHandled() {
        return prefs.getBoolean(LOGIN_HANDLED, false);
    }

    public void setLoginHandled(boolean handled) {
        prefs.edit().putBoolean(LOGIN_HANDLED, handled).apply();
    }

    public String getLoginAppDetails() {
        return prefs.getString(LOGIN_APP_DETAILS, "");
    }

    public void setLoginAppDetails(String details) {
        prefs.edit().putString(LOGIN_APP_DETAILS, details).apply();
    }

    public String getAuthToken() {
        // Empty when no session token has been stored.
        return prefs.getString(AUTH_TOKEN, "");
    }

    public void setAuthToken(String token) {
        prefs.edit().putString(AUTH_TOKEN, token).apply();
    }

    // colours and ads

    public String getThemeColor() {
        // These colour defaults apply until the server's settings supply their keys.
        return prefs.getString(THEME_COLOR, "#3F51B5");
    }

    public String getPrimaryColor() {
        return prefs.getString(PRIMARY_COLOR, "#3F51B5");
    }

    public String getBarColor() {
        return prefs.getString(BAR_COLOR, "#303F9F");
    }

    public String getBackgroundColor() {
        return prefs.getString(BACKGROUND_COLOR, "#FFFFFF");
    }

    public String getAdUnitId() {
        // Empty until the server's settings include an ad unit id.
        return prefs.getString(AD_UNIT_ID, "");
    }

    public String getAuthorId() {
        return prefs.getString(AUTHOR_ID, "");
    }

    // report misconduct draft (kept between visits of the report screen)

    public String getReportEmail() {
        return prefs.getString(REPORT_EMAIL, "");
    }

    public void setReportEmail(String email) {
        prefs.edit().putString(REPORT_EMAIL, email).apply();
    }

    public String getReportMessage() {
        return prefs.getString(REPORT_MESSAGE, "");
    }

    public void setReportMessage(String message) {
        prefs.edit().putString(REPORT_MESSAGE, message).apply();
    }

    /** The id of the chosen reason's radio button; -1 when none was saved. */
    public int getReportReason() {
        return prefs.getInt(REPORT_REASON, -1);
    }

    public void setReportReason(int reason) {
        prefs.edit().putInt(REPORT_REASON, reason).apply();
    }

    // downloads

    /** Download ids joined by "-", e.g. "12-15-20"; empty when none. */
    public String getDownloadIds() {
        return prefs.getString(DOWNLOAD_IDS, "");
    }

    public void saveDownloadId(String id) {
        String ids = getDownloadIds();
        // The first id is stored alone so the string never starts with "-"; for example, "12-15"
        // plus "20" gives "12-15-20".
        prefs.edit().putString(DOWNLOAD_IDS, ids.isEmpty() ? id : ids + "-" + id).apply();
    }

    /** Forgets everything stored (app data and session). */
    public void clear() {
        // Also removes the rating, login and report-draft keys, so afterwards every getter returns
        // its default; for example, getRatingInterval() returns 3 and isDataLoaded() returns
        // false.
        prefs.edit().clear().apply();
    }
}
