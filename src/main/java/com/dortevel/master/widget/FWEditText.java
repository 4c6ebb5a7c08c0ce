package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.dortevel.master.ComponentLayouts;
import com.dortevel.master.base.ComponentHolder;

import org.json.JSONObject;

/**
 * Text input of a form field. Its component is the tag of the view parentDepth levels up; the hint
 * is the "text" of the component JSON's jsonKey entry, and what is typed becomes the component's
 * formComponentValue (sent with the form).
 */
public class FWEditText extends EditText {

    private int parentDepth = 0;
    private String jsonKey;
    private ComponentHolder formComponent;

    public FWEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ComponentLayouts.Styleables.TextViewPlus);
        parentDepth = a.getInt(1, 0);
        jsonKey = a.getString(3);
        a.recycle();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formComponent != null) {
                    formComponent.formComponentValue = s.toString();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getMyJson();
    }

    public void getMyJson() {
        View view = this;
        for (int i = 0; i < parentDepth && view.getParent() instanceof View; i++) {
            view = (View) view.getParent();
        }
        if (!(view.getTag() instanceof ComponentHolder)) {
            return;
        }
        ComponentHolder holder = (ComponentHolder) view.getTag();
        // unbound while the row shows the new component's value, so that it is not written back
        formComponent = null;
        JSONObject json = holder.componentJsonObject == null ? null : holder.componentJsonObject.optJSONObject(jsonKey == null ? "" : jsonKey);
        setHint(json == null ? "" : json.optString("text"));
        setText(holder.formComponentValue == null ? "" : holder.formComponentValue);
        formComponent = holder;
    }
}
