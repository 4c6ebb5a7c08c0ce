/*
 * Supplies carousel pages to a ViewPager. Each page is inflated from its holder's layoutId, added
 * to the container, and returned as its own key object; destroyItem removes that same view.
 */
package com.dortevel.master.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.global.AppGlobals;

import java.util.List;

/**
 * Pages of a banner carousel: each page is the component's own layout with the ComponentHolder
 * as its tag; a tap opens what the component links to.
 */
public class PageAdapter extends PagerAdapter {

    private final Context context;
    private final List<ComponentHolder> items;

    public PageAdapter(Context context, List<ComponentHolder> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity comparison matches a page to
        // its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ComponentHolder holder = items.get(position);
        View view = LayoutInflater.from(container.getContext()).inflate(holder.layoutId, container, false);
        view.setTag(holder);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.getInstance().screenManager.onComponentClick(holder);
            }
        });
        // PagerAdapter expects the page to be added to the container here. Without this step the
        // page would never appear.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
