package com.dortevel.master.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevel.master.base.ComponentHolder;

import org.json.JSONObject;

import java.util.List;

/**
 * Rows of the navigation drawer. Each row inflates its ComponentHolder's layout and carries the
 * holder in its tag, where the FW widgets of the row read their data when attached. Rows are not
 * recycled, so every shown row sets itself up again. A holder without a layout shows its title.
 */
public class NavigationAdapter extends ComponentListAdapter {
    private final Activity activity;

    public NavigationAdapter(Activity activity, List<ComponentHolder> items) {
        super(items);
        this.activity = activity;
    }

    public void updateItems(List<ComponentHolder> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComponentHolder holder = items.get(position);
        View row;
        if (holder.layoutId != 0) {
            row = LayoutInflater.from(activity).inflate(holder.layoutId, parent, false);
        } else {
            TextView text = new TextView(activity);
            JSONObject title = holder.componentJsonObject == null ? null : holder.componentJsonObject.optJSONObject("title");
            text.setText(title == null ? "" : title.optString("text"));
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            row = text;
        }
        row.setTag(holder);
        return row;
    }
}
