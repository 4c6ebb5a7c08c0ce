package com.dortevel.master.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dortevel.master.base.BasicScreen;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.fragment.screen.Screen_21;
import com.dortevel.master.global.AppGlobals;

/**
 * "Browse" button of a file field of a form, its text as FWTextView shows it. formComponent is the
 * form component of its row (the tag parentDepth levels up); it receives the chosen file's name.
 * A tap opens the file browser of the form screen for the component's "file_type" (image, audio,
 * video, anything else: any file) and marks this row as the one to fill.
 */
public class FWBrowser extends FWTextView {

    public ComponentHolder formComponent;

    public FWBrowser(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.buttonStyle);
    }

    @Override
    public void getMyJson() {
        super.getMyJson();
        try {
            final View row = holderView();
            if (!(row.getTag() instanceof ComponentHolder)) {
                return;
            }
            formComponent = (ComponentHolder) row.getTag();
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
}
