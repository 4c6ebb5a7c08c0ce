/*
 * A ListView that reads styled attributes at indexes 0, 1 and 3 (text, parentDepth and a key) from
 * the TextViewPlus styleable, as FWParallaxImageView does, and makes its vertical scroll offset
 * public.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dortevel.master.ComponentLayouts;

public class FWParallaxListView extends ListView {
    String attrText;
    int parentDepth;
    String attrKey;

    public FWParallaxListView(Context context) {
        super(context);
        init();
    }

    public FWParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
        init();
    }

    public FWParallaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        init();
    }

    private void init() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void getMyJson() {
        View parent = this;
        for (int i = 0; i < parentDepth; i++) {
            parent = (View) parent.getParent();
        }

    }

    /**
     * Exceptions while reading are ignored and recycle still runs, leaving parentDepth 0 and both
     * strings null.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                ComponentLayouts.Styleables.TextViewPlus);
        try {
            attrText = a.getString(0);
            parentDepth = a.getInt(1, 0);
            attrKey = a.getString(3);
        } catch (Exception e) {

        }
        a.recycle();
    }

    /**
     * computeVerticalScrollOffset is protected in View; this wrapper lets other classes read the
     * offset.
     */
    public int getVerticalScrollBarOffset() {
        return super.computeVerticalScrollOffset();
    }
}
