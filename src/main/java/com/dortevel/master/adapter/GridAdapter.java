package com.dortevel.master.adapter;

import android.content.Context;

import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.widget.FWRecyclerView;

import java.util.List;

/**
 * Components in a staggered grid; "span" 2 components fill a whole row.
 */
public class GridAdapter extends ComponentAdapter {

    public GridAdapter(Context context, List<ComponentHolder> components, FWRecyclerView recyclerView) {
        super(context, components, recyclerView);
    }
}
