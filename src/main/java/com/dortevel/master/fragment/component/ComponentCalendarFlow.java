/*
 * Turns the "events" array of the server's JSON into new rows of the local calendar table, then
 * asks the attached calendar screen to redraw. Missing fields fall back to defaults, and
 * event_visible and component_type are always fixed values. A parse or database exception ends the
 * loop and is only logged. The database is closed in every case, and the redraw still runs after a
 * failure.
 */
package com.dortevel.master.fragment.component;

import android.content.ContentValues;
import android.view.View;

import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.database.ComponentDatabase;
import com.dortevel.master.fragment.screen.Screen_2;
import com.dortevel.master.global.AppGlobals;
import com.instappy.riyaz.tv.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the calendar screen's event data from the server ("events": rows of the local
 * calendar table: column_id (default 1004, the server's events), all_day, start_time and end_time
 * as "yyyy-MM-dd HH:mm", json_data = the event's component JSON), stores them and redraws the
 * calendar screen.
 */
public class ComponentCalendarFlow extends ComponentHolder {

    public int dataKey;
    public Screen_2 screen_2;

    @Override
    public void upDateView(View view, String dataJson) {
        ComponentDatabase db = new ComponentDatabase(AppGlobals.getInstance().context);
        try {
            JSONArray events = new JSONObject(dataJson).optJSONArray("events");
            db.open();
            // A missing "events" key leaves events null, so nothing is inserted but the screen is
            // still redrawn.
            for (int i = 0; events != null && i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                ContentValues values = new ContentValues();
                // Events without a calendar_name are filed under the app's own name.
                values.put("calendar_name", event.optString("calendar_name",
                        AppGlobals.getInstance().context.getString(R.string.app_name)));
                values.put("column_id", event.optInt("column_id", 1004));
                values.put("all_day", event.optInt("all_day"));
                values.put("start_time", event.optString("start_time"));
                values.put("end_time", event.optString("end_time"));
                values.put("etag", event.optString("etag", "etag"));
                values.put("kind", event.optString("kind"));
                values.put("event_visible", 1);
                values.put("component_type", 10);
                JSONObject json = event.optJSONObject("json_data");
                // json_data may arrive as an object, which is stored as its JSON text, or as a
                // string, which is stored as given ("" when the key is absent).
                values.put("json_data", json != null ? json.toString() : event.optString("json_data"));
                db.insert(ComponentDatabase.TABLE_CALENDAR_EVENTS, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        // Redraws only when a screen has been attached and its fragment is still added, so the
        // view is never touched after it is detached.
        if (screen_2 != null && screen_2.isAdded()) {
            screen_2.updateView();
        }
    }
}
