package com.dortevel.master.adapter;

import android.content.Context;

import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.widget.FWRecyclerView;

import java.util.List;

/**
 * Components of a tab screen in a staggered grid; "span" 2 components fill a whole row.
 */
public class StaggeredRecyclerAdapter extends GridAdapter {

    public StaggeredRecyclerAdapter(Context context, List<ComponentHolder> components, FWRecyclerView recyclerView) {
        super(context, components, recyclerView);
    }
}
