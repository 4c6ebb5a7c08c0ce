package com.dortevel.master.base;

import android.app.Fragment;
import android.view.View;

import com.dortevel.master.bean.Component;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One component of a screen: its row (component), its JSON (componentProperties as stored,
 * componentJsonObject parsed) and what its view needs (layoutId, colours, link).
 * Subclasses (fragment.component.Component_<type>, fragment.sub.component.SubComponent_<type>)
 * are made by reflection and must keep a public no-arg constructor.
 */
public class ComponentHolder {
    public Component component = new Component();
    public String componentProperties;
    public JSONObject componentJsonObject;
    public int layoutId;
    public String backgroundColor;
    public int linkTo;
    public boolean childClickEnabled;
    public String actionData;
    /** The value a form component holds (typed text, chosen file name); read when the form is sent. */
    public String formComponentValue;

    /**
     * Parses componentProperties into componentJsonObject when it holds a JSON object; otherwise
     * the JSON already set is kept.
     */
    public void initializeComponent() {
        if (componentProperties != null) {
            try {
                componentJsonObject = new JSONObject(componentProperties);
            } catch (JSONException e) {
                // not JSON: keep componentJsonObject as it is
            }
        }
        if (componentJsonObject != null) {
            if (backgroundColor == null) {
                backgroundColor = componentJsonObject.optString("background_color", null);
            }
            if (linkTo == 0) {
                linkTo = component.linkTO;
            }
        }
    }

    /**
     * New data for this component's view: the keys of dataJson are merged into the component's
     * JSON. Components that redraw themselves override this.
     */
    public void upDateView(View view, String dataJson) {
        try {
            JSONObject data = new JSONObject(dataJson);
            if (componentJsonObject == null) {
                componentJsonObject = new JSONObject();
            }
            java.util.Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                componentJsonObject.put(key, data.get(key));
            }
            componentProperties = componentJsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The fragment that shows this component in a pager; null for components without one. */
    public Fragment createFragment() {
        return null;
    }
}
