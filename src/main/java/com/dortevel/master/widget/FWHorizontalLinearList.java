/*
 * Fills a horizontal RecyclerView from the JSON of the component bound to an ancestor row. The
 * constructors that get layout attributes read the ancestor distance and the array key once.
 * getMyJson() then walks up to the holder, has the global screen manager turn the array into sub
 * component holders, and installs a horizontal LinearLayoutManager and a ComponentAdapter over
 * them. Each further call replaces both the manager and the adapter.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dortevel.master.ComponentLayouts;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.global.AppGlobals;

import java.util.List;

/**
 * Horizontal row of a component's sub components: the ComponentHolder is the tag of the view
 * parentDepth levels up, and its JSON array under jsonKey (default "list_array") is shown as sub
 * components of type 1 (item_list_horizontal).
 */
public class FWHorizontalLinearList extends RecyclerView {

    private int parentDepth = 0;
    /**
     * Only replaced by a non-null key from the layout, so this default holds when the attribute is
     * absent.
     */
    private String jsonKey = "list_array";

    /**
     * Built from code, no attributes are read: parentDepth stays 0 and the key stays "list_array",
     * so the holder must be this view's own tag.
     */
    public FWHorizontalLinearList(Context context) {
        super(context);
    }

    public FWHorizontalLinearList(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWHorizontalLinearList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public void getMyJson() {
        View view = this;
        try {
            // The walk has no null or type check, so with too few ancestors it throws. The
            // exception is caught below and the list keeps its previous adapter.
            for (int i = 0; i < parentDepth; i++) {
                view = (View) view.getParent();
            }
            ComponentHolder holder = (ComponentHolder) view.getTag();
            // Sub components are tied to the parent's screen and component ids, and "1" selects
            // the sub component type. getJSONArray throws when the key is missing or not an array,
            // so nothing is installed then.
            List<ComponentHolder> items = AppGlobals.getInstance().screenManager.parseSubComponents(
                    holder.component.screenId, holder.component.componentId,
                    holder.componentJsonObject.getJSONArray(jsonKey), "1");
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            setAdapter(new ComponentAdapter(getContext(), items, this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** TextViewPlus: 1 parent depth, 3 JSON key. */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ComponentLayouts.Styleables.TextViewPlus);
        try {
            parentDepth = a.getInt(1, 0);
            String key = a.getString(3);
            // An absent attribute leaves the default key in place.
            if (key != null) {
                jsonKey = key;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        a.recycle();
    }
}
