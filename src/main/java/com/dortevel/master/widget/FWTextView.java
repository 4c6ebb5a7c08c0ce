/*
 * Binds a TextView's text and style to one key of a component JSON found on an ancestor view.
 * Layout attributes fix the ancestor distance, the key and an optional static text. Each attach
 * reads the holder again, so recycled rows pick up their new component. bindData() lets code
 * change the distance and rebind at once, and subclasses use holderView() to reach the same
 * holder. Any exception while binding is printed and leaves the current text in place.
 */
package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dortevel.master.ComponentLayouts;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.util.AppUtils;

import org.json.JSONObject;

/**
 * Text of a component. The ComponentHolder is the tag of the view parentDepth levels up; the
 * text is its JSON's jsonKey entry, either a string or an object with "text", "font_size",
 * "font_color" and "font_typeface" (bold/italic when named so).
 */
public class FWTextView extends TextView {

    /**
     * 0 means the holder is this view's own tag.
     */
    private int parentDepth = 0;
    /**
     * Null unless the layout sets it, and with no key getMyJson() shows nothing from the JSON.
     */
    private String jsonKey;

    public FWTextView(Context context) {
        super(context);
    }

    public FWTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getMyJson();
    }

    /** Shows the data of the ComponentHolder parentDepth levels up (0: this view's own tag). */
    public void bindData(int parentDepth) {
        this.parentDepth = parentDepth;
        getMyJson();
    }

    /** The view parentDepth levels up, whose tag holds the ComponentHolder. */
    protected View holderView() {
        View view = this;
        // This walk has no check, so a depth beyond the root throws instead of stopping.
        // getMyJson() catches that, but other callers receive the exception.
        for (int i = 0; i < parentDepth; i++) {
            view = (View) view.getParent();
        }
        return view;
    }

    public void getMyJson() {
        try {
            View view = holderView();
            if (!(view.getTag() instanceof ComponentHolder) || jsonKey == null) {
                return;
            }
            ComponentHolder holder = (ComponentHolder) view.getTag();
            if (holder.componentJsonObject == null) {
                return;
            }
            JSONObject json = holder.componentJsonObject.optJSONObject(jsonKey);
            if (json == null) {
                // A plain value such as "title": "Hello" is shown as its string form. A key absent
                // from the JSON leaves the text untouched rather than clearing it.
                if (holder.componentJsonObject.has(jsonKey)) {
                    setText(holder.componentJsonObject.optString(jsonKey));
                }
                return;
            }
            setText(json.optString("text"));
            // A size of 0 or a missing size keeps the current size. Any other size is passed
            // through AppUtils.getScaledTextSize and applied in sp.
            int fontSize = json.optInt("font_size");
            if (fontSize > 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getScaledTextSize(fontSize));
            }
            String fontColor = json.optString("font_color");
            // An empty or missing colour keeps the current colour.
            if (!fontColor.isEmpty()) {
                setTextColor(AppUtils.parseColor(fontColor));
            }
            // Matching is by substring, so "Bold Italic" and "bold_italic" both give BOLD_ITALIC.
            // Any other value leaves the typeface unchanged.
            String typeface = json.optString("font_typeface").toLowerCase();
            if (typeface.contains("bold") && typeface.contains("italic")) {
                setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            } else if (typeface.contains("bold")) {
                setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else if (typeface.contains("italic")) {
                setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** TextViewPlus: 0 text, 1 parent depth, 3 JSON key. */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ComponentLayouts.Styleables.TextViewPlus);
        try {
            String textValue = a.getString(0);
            parentDepth = a.getInt(1, 0);
            jsonKey = a.getString(3);
            // The static text is set before any JSON binding, so it stays on screen until
            // getMyJson() finds the key.
            if (textValue != null) {
                setText(textValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        a.recycle();
    }
}
