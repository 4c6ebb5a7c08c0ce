/*
 * A fallback screen that shows a text view reading "UnHandled" followed by the screen's
 * properties.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.BasicScreen;
import com.dortevel.master.widget.FWTextView;

/**
 * A {@link BasicScreen} subclass.
 */

public class Screen_Unknown extends BasicScreen {

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.unknown, container, false);
        FWTextView textView = (FWTextView) view.findViewById(R.id.textView1);
        // String concatenation renders screenProperties through toString, or as "null" when it is
        // unset, on the line after the newline.
        textView.setText("UnHandled\n" + screenProperties);
        return view;
    }

}
