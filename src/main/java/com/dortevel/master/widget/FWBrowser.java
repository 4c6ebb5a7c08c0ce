package com.dortevel.master.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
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
 * "Browse" button of a file field of a form. formComponent is the form component of its row (the
 * tag parentDepth levels up); it receives the chosen file's name. A tap opens the file browser of
 * the form screen for the component's "file_type" (image, audio, video, anything else: any file)
 * and marks this row as the one to fill.
 */
public class FWBrowser extends Button {

    public ComponentHolder formComponent;
    private int parentDepth = 0;
    private String jsonKey;

    public FWBrowser(Context context) {
        super(context);
    }

    public FWBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FWBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getMyJson();
    }

    public void getMyJson() {
        View view = this;
        try {
            for (int i = 0; i < parentDepth; i++) {
                view = (View) view.getParent();
            }
            if (!(view.getTag() instanceof ComponentHolder)) {
                return;
            }
            formComponent = (ComponentHolder) view.getTag();
            JSONObject json = formComponent.componentJsonObject == null ? null
                    : formComponent.componentJsonObject.optJSONObject(jsonKey == null ? "" : jsonKey);
            if (json != null && json.has("text")) {
                setText(json.optString("text"));
            }
            final View row = view;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBrowser(row);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openBrowser(View row) {
        BasicScreen screen = AppGlobals.getInstance().screenManager.currentScreen;
        if (!(screen instanceof Screen_21) || !(row.getParent() instanceof RecyclerView)) {
            return;
        }
        Screen_21 formScreen = (Screen_21) screen;
        formScreen.fileBrowserPosition = ((RecyclerView) row.getParent()).getChildAdapterPosition(row);
        String fileType = formComponent.componentJsonObject == null ? ""
                : formComponent.componentJsonObject.optString("file_type");
        int code = 12;
        if (fileType.equalsIgnoreCase("image")) {
            code = 13;
        } else if (fileType.equalsIgnoreCase("audio")) {
            code = 14;
        } else if (fileType.equalsIgnoreCase("video")) {
            code = 15;
        }
        formScreen.fileBrowser(code);
    }

    /** TextViewPlus: 1 parent depth, 3 JSON key. */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ComponentLayouts.Styleables.TextViewPlus);
        try {
            parentDepth = a.getInt(1, 0);
            jsonKey = a.getString(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        a.recycle();
    }
}
