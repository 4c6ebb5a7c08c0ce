package com.dortevel.master.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevel.master.base.ComponentHolder;

import java.util.List;

/**
 * Components in a ListView: each row is the component's own layout with the ComponentHolder as
 * its tag, where the FW widgets of the layout read their data. A row view is reused only for the
 * component it was made for, since the widgets read their tag when they are attached.
 */
public class ComponentListAdapter extends BaseAdapter {

    protected List<ComponentHolder> items;

    public ComponentListAdapter(List<ComponentHolder> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ComponentHolder getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComponentHolder holder = items.get(position);
        if (convertView != null && convertView.getTag() == holder) {
            return convertView;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(holder.layoutId, parent, false);
        view.setTag(holder);
        return view;
    }
}
