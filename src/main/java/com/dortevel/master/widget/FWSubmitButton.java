/*
 * Form send button that takes its label from the bound component and, on tap, calls getData() on
 * the current form screen. The attributes are read once in the constructor. The label is refreshed
 * on every attach, so a recycled row shows its new component's text. The screen is looked up
 * through the global screen manager at click time, not when the button is built.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dortevel.master.ComponentLayouts;
import com.dortevel.master.base.BasicScreen;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.fragment.screen.Screen_21;
import com.dortevel.master.global.AppGlobals;

import org.json.JSONObject;

/**
 * Send button of a form: its text is the "text" of the component JSON's jsonKey entry (the component
 * is the tag parentDepth levels up); a tap sends the form screen's fields (Screen_21.getData).
 */
public class FWSubmitButton extends Button {

    private int parentDepth = 0;
    private String jsonKey;

    public FWSubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ComponentLayouts.Styleables.TextViewPlus);
        parentDepth = a.getInt(1, 0);
        jsonKey = a.getString(3);
        a.recycle();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicScreen screen = AppGlobals.getInstance().screenManager.currentScreen;
                // A tap while any other kind of screen is current does nothing.
                if (screen instanceof Screen_21) {
                    ((Screen_21) screen).getData();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View view = this;
        // The walk stops at the top of the hierarchy, so a depth larger than the tree binds to the
        // highest view reached instead of failing.
        for (int i = 0; i < parentDepth && view.getParent() instanceof View; i++) {
            view = (View) view.getParent();
        }
        if (view.getTag() instanceof ComponentHolder) {
            ComponentHolder holder = (ComponentHolder) view.getTag();
            JSONObject json = holder.componentJsonObject == null ? null : holder.componentJsonObject.optJSONObject(jsonKey == null ? "" : jsonKey);
            // Without a matching JSON object the button keeps the text it already had, for example
            // from the layout or from a previous row.
            if (json != null) {
                setText(json.optString("text"));
            }
        }
    }
}
