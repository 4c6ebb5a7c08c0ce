package com.dortevel.master.base;

import android.view.View;

import com.dortevel.master.global.AppGlobals;


/**
 * A screen stored in the ComponentDatabase: its components come from the database (and from the
 * server when none are stored yet).
 */
public class BaseScreen2 extends BasicScreen {
    public boolean isByPassScreen;
    public boolean containsAdd;
    public boolean localScreen;
    public View mView;

    /** The screen's title is its screen JSON's "title" (text, or an object with "text"). */
    @Override
    public void initializeScreen() {
        super.initializeScreen();
        try {
            Object value = new org.json.JSONObject(screenProperties).opt("title");
            title = value instanceof org.json.JSONObject ? ((org.json.JSONObject) value).optString("text") : (String) value;
        } catch (Exception e) {
            title = null;
        }
    }

    /** Fills componentList with this screen's stored components (starts a fetch when none). */
    public void getScreenComponent() {
        componentList.clear();
        componentList.addAll(AppGlobals.getInstance().screenManager.loadComponents(screenId, 0, false));
    }

    /** Colours mView with the screen JSON's "background_color". */
    public void setBackground() {
        BaseListScreen.applyBackground(mView, screenProperties);
    }
}
