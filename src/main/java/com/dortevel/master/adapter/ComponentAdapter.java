/*
 * Binds each ComponentHolder to a row inflated from its own layout resource. The holder is set as
 * the row's tag and a click handler is attached on every bind. Both staggered grids (through
 * per-row layout params) and GridLayoutManager grids (through a span lookup set up on attach) use
 * the same isFullSpan rule to decide which rows fill the full width.
 */
package com.dortevel.master.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;

import java.util.List;

/**
 * Shows a list of components in a RecyclerView. Each row is the component's own layout
 * (ComponentHolder.layoutId) with the ComponentHolder as the row's tag, where the FW widgets of
 * the layout read their data. A tap on a row opens what the component links to. In a two-column
 * grid a component whose JSON has "span" 2 takes the whole row.
 */
public class ComponentAdapter extends RecyclerView.Adapter<ComponentAdapter.ComponentViewHolder> {

    protected final Context context;
    public List<ComponentHolder> components;
    protected final RecyclerView recyclerView;

    public ComponentAdapter(Context context, List<ComponentHolder> components, RecyclerView recyclerView) {
        this.context = context;
        this.components = components;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the layout resource id itself, so onCreateViewHolder can inflate it
        // directly. Rows are recycled only between components that share a layout.
        return components.get(position).layoutId;
    }

    @Override
    public ComponentViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ComponentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ComponentViewHolder viewHolder, int position) {
        final ComponentHolder holder = components.get(position);
        View view = viewHolder.itemView;
        // The tag is set on every bind because a recycled row may still carry the holder of
        // another position.
        view.setTag(holder);
        // A null or empty colour leaves the row's background as it is.
        if (holder.backgroundColor != null && !holder.backgroundColor.isEmpty()) {
            view.setBackgroundColor(AppUtils.parseColor(holder.backgroundColor));
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only staggered grids put full span on the row's params. GridLayoutManager uses the span
        // lookup installed in onAttachedToRecyclerView.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(isFullSpan(holder));
        }
        // The listener captures this bind's holder, and a later bind replaces it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.getInstance().screenManager.onComponentClick(holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return components == null ? 0 : components.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Other layout managers get no span lookup.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 2, a full-span component takes 2 cells and every other
                    // component takes 1.
                    return isFullSpan(components.get(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    static boolean isFullSpan(ComponentHolder holder) {
        // optInt gives 0 when "span" is missing or not a number, so only an exact 2 counts. For
        // example, "span": 3 is not full width.
        return holder.componentJsonObject != null && holder.componentJsonObject.optInt("span") == 2;
    }

    public static class ComponentViewHolder extends RecyclerView.ViewHolder {
        public ComponentViewHolder(View itemView) {
            super(itemView);
        }
    }
}
