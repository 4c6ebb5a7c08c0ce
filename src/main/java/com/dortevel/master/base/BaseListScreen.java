package com.dortevel.master.base;

import android.view.View;

import com.dortevel.master.util.AppUtils;

import org.json.JSONObject;

/**
 * A screen whose list does not come from its own database row (splash, search, favourites, ...).
 */
public class BaseListScreen extends BasicScreen {
    public View mView;

    /** Colours mView with the screen JSON's "background_color". */
    public void setBackground() {
        applyBackground(mView, screenProperties);
    }

    static void applyBackground(View view, String screenJson) {
        if (view == null || screenJson == null) {
            return;
        }
        try {
            String color = new JSONObject(screenJson).optString("background_color");
            if (!color.isEmpty()) {
                view.setBackgroundColor(AppUtils.parseColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
