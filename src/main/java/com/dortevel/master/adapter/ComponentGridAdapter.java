package com.dortevel.master.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.dortevel.master.base.ComponentHolder;

import java.util.List;

/**
 * Components in a GridLayoutManager grid; "span" 2 components fill a whole row.
 */
public class ComponentGridAdapter extends ComponentAdapter {

    public ComponentGridAdapter(Context context, List<ComponentHolder> components, RecyclerView recyclerView) {
        super(context, components, recyclerView);
    }
}
