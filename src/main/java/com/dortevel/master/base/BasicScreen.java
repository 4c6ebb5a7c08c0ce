package com.dortevel.master.base;

import android.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of the app: the fields of its screens-table row, its components and how it was
 * reached. ScreenNavigator creates screens by reflection (public no-arg constructor), fills the
 * row fields and calls initializeScreen() before the screen is shown.
 */
public class BasicScreen extends Fragment {
    public int screenId;
    public int screenType;
    public int parentId;
    public int childCount;
    public int dirtyFlag;
    public int hasData;
    public String tag;
    public String timeStamp;
    public String screenProperties;
    public boolean pagination;
    public List<ComponentHolder> componentList = new ArrayList<ComponentHolder>();
    public int calledByScreenId;
    public int calledByComponentId;
    public boolean calledByComponent;
    public String title;
    public int flag;

    /** Called once the row fields are set, before the screen is attached. */
    public void initializeScreen() {
        if (componentList == null) {
            componentList = new ArrayList<ComponentHolder>();
        }
    }

    /** Called when new data for this screen (or the app) has arrived. */
    public void updateView() {
    }
}
