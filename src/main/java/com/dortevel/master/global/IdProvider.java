package com.dortevel.master.global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hands out ids for rows made on the device (calendar events added locally); the last id is kept
 * in preferences so ids stay unique across launches.
 */
public class IdProvider {
    private final SharedPreferences prefs;

    public IdProvider(Context context) {
        prefs = context.getSharedPreferences("id_provider", Context.MODE_PRIVATE);
    }

    public synchronized int nextId() {
        int id = prefs.getInt("last_id", 0) + 1;
        prefs.edit().putInt("last_id", id).apply();
        return id;
    }
}
