package com.dortevel.master.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


/**
 * The app's definition on the device: screens and components as the server sent them, the
 * user's favourites and the calendar events. Column order of "screens" and "components" (and
 * "favorites", which copies components) follows ActionHandler.ScreenColumn / ComponentColumn.
 * Cursors of getHomeScreen and getScreen are already on their first row.
 */
public class ComponentDatabase {

    private static final String DATABASE_NAME = "components.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_SCREENS = "screens";
    public static final String TABLE_COMPONENTS = "components";
    public static final String TABLE_FAVORITES = "favorites";
    public static final String TABLE_CALENDAR_EVENTS = "table_calendar_events";

    /** Column names of the screens table, in ScreenColumn order. */
    public static final String[] SCREEN_COLUMNS = {"screen_id", "screen_type", "parent_id", "child_count", "tag",
            "dirty_flag", "time_stamp", "has_data", "screen_json", "is_bypass", "pagination", "contains_add"};
    /** Column names of the components table, in ComponentColumn order. */
    public static final String[] COMPONENT_COLUMNS = {"screen_id", "component_id", "component_type", "tag",
            "link_to", "time_stamp", "component_json", "skip_to", "is_linked_to_catalogue", "catalogue_component"};

    private static final String COMPONENT_TABLE_BODY = " (screen_id INTEGER, component_id INTEGER,"
            + " component_type INTEGER, tag TEXT, link_to INTEGER, time_stamp INTEGER, component_json TEXT,"
            + " skip_to INTEGER, is_linked_to_catalogue INTEGER, catalogue_component TEXT)";

    /** One connection for the whole app (screens and request threads use it at the same time). */
    private static Helper helper;

    private final Context context;
    private SQLiteDatabase db;

    public ComponentDatabase(Context context) {
        this.context = context;
    }

    public ComponentDatabase open() throws SQLException {
        synchronized (ComponentDatabase.class) {
            if (helper == null || helper.appContext != context.getApplicationContext()) {
                helper = new Helper(context.getApplicationContext());
            }
        }
        db = helper.getWritableDatabase();
        return this;
    }

    /** Ends this instance's use; the shared connection stays open for the other users. */
    public void close() {
    }

    // screens

    /** The screen tagged "home", or else the first screen stored. */
    public Cursor getHomeScreen() {
        Cursor cursor = db.query(TABLE_SCREENS, SCREEN_COLUMNS, "tag = ?", new String[]{"home"}, null, null,
                "rowid", "1");
        if (cursor.getCount() == 0) {
            cursor.close();
            cursor = db.query(TABLE_SCREENS, SCREEN_COLUMNS, null, null, null, null, "rowid", "1");
        }
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor getScreen(int screenId) {
        Cursor cursor = db.query(TABLE_SCREENS, SCREEN_COLUMNS, "screen_id = ?",
                new String[]{String.valueOf(screenId)}, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    public int getScreenDirtyFlag(int screenId) {
        Cursor cursor = db.query(TABLE_SCREENS, new String[]{"dirty_flag"}, "screen_id = ?",
                new String[]{String.valueOf(screenId)}, null, null, null);
        int flag = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return flag;
    }

    public void setScreenDirtyFlag(int screenId, int flag) {
        ContentValues values = new ContentValues();
        values.put("dirty_flag", flag);
        db.update(TABLE_SCREENS, values, "screen_id = ?", new String[]{String.valueOf(screenId)});
    }

    /** Every stored screen with its server time stamp (columns screen_id, time_stamp). */
    public Cursor getDirtyScreens() {
        return db.query(TABLE_SCREENS, new String[]{"screen_id", "time_stamp"}, null, null, null, null, null);
    }

    /** Drops every screen and component (a new app definition follows). */
    public void clearScreens() {
        db.delete(TABLE_SCREENS, null, null);
        db.delete(TABLE_COMPONENTS, null, null);
    }

    /** Inserts or replaces the screen row; values use the SCREEN_COLUMNS names. */
    public void saveScreen(ContentValues values) {
        db.delete(TABLE_SCREENS, "screen_id = ?", new String[]{values.getAsString("screen_id")});
        db.insert(TABLE_SCREENS, null, values);
    }

    // components

    /** The screen's components from the given position on (its offset). */
    public Cursor getComponents(int screenId, int offset) {
        return db.query(TABLE_COMPONENTS, COMPONENT_COLUMNS, "screen_id = ?", new String[]{String.valueOf(screenId)},
                null, null, "rowid", offset + "," + Integer.MAX_VALUE);
    }

    public Cursor getComponent(int screenId, int componentId) {
        return db.query(TABLE_COMPONENTS, COMPONENT_COLUMNS, "screen_id = ? AND component_id = ?",
                new String[]{String.valueOf(screenId), String.valueOf(componentId)}, null, null, null);
    }

    public Cursor getAllComponents() {
        return db.query(TABLE_COMPONENTS, COMPONENT_COLUMNS, null, null, null, null, "rowid");
    }

    /** Drops the screen's components from position offset on (a page being loaded again). */
    public void deleteComponents(int screenId, int offset) {
        db.execSQL("DELETE FROM " + TABLE_COMPONENTS + " WHERE rowid IN (SELECT rowid FROM " + TABLE_COMPONENTS
                + " WHERE screen_id = ? ORDER BY rowid LIMIT -1 OFFSET ?)", new Object[]{screenId, offset});
    }

    /** Drops every stored component; their screens load them again from the server. */
    public void clearComponents() {
        db.delete(TABLE_COMPONENTS, null, null);
    }

    /** values use the COMPONENT_COLUMNS names. */
    public void saveComponent(ContentValues values) {
        db.insert(TABLE_COMPONENTS, null, values);
    }

    // favourites

    public Cursor getFavorites() {
        return db.query(TABLE_FAVORITES, COMPONENT_COLUMNS, null, null, null, null, "rowid");
    }

    /** Adds the component once (screen and component id identify it). */
    public void addFavorite(ContentValues values) {
        db.delete(TABLE_FAVORITES, "screen_id = ? AND component_id = ?",
                new String[]{values.getAsString("screen_id"), values.getAsString("component_id")});
        db.insert(TABLE_FAVORITES, null, values);
    }

    // calendar

    /** Events starting in the month "MM-yyyy". */
    public Cursor queryMonth(String monthYear) {
        String[] parts = monthYear.split("-");
        return db.query(TABLE_CALENDAR_EVENTS, null, "start_time LIKE ?", new String[]{parts[1] + "-" + parts[0] + "%"},
                null, null, "start_time");
    }

    /** Events starting on the day "dd-MM-yyyy". */
    public Cursor queryDay(String dayMonthYear) {
        String[] parts = dayMonthYear.split("-");
        return db.query(TABLE_CALENDAR_EVENTS, null, "start_time LIKE ?",
                new String[]{parts[2] + "-" + parts[1] + "-" + parts[0] + "%"}, null, null, "start_time");
    }

    public int deleteRows(String table, String column, int value) {
        return db.delete(table, column + " = ?", new String[]{String.valueOf(value)});
    }

    public long insert(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    /** Forgets the app's definition, favourites and events. */
    public void clearAll() {
        db.delete(TABLE_SCREENS, null, null);
        db.delete(TABLE_COMPONENTS, null, null);
        db.delete(TABLE_FAVORITES, null, null);
        db.delete(TABLE_CALENDAR_EVENTS, null, null);
    }

    private static class Helper extends SQLiteOpenHelper {

        final Context appContext;

        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            appContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_SCREENS + " (screen_id INTEGER, screen_type INTEGER, parent_id INTEGER,"
                    + " child_count INTEGER, tag TEXT, dirty_flag INTEGER, time_stamp TEXT, has_data INTEGER,"
                    + " screen_json TEXT, is_bypass INTEGER, pagination TEXT NOT NULL DEFAULT '',"
                    + " contains_add INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_COMPONENTS + COMPONENT_TABLE_BODY);
            db.execSQL("CREATE TABLE " + TABLE_FAVORITES + COMPONENT_TABLE_BODY);
            db.execSQL("CREATE TABLE " + TABLE_CALENDAR_EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " calendar_name TEXT, column_id INTEGER, all_day INTEGER, start_time TEXT, end_time TEXT,"
                    + " etag TEXT, kind TEXT, event_visible INTEGER, component_type INTEGER, json_data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
