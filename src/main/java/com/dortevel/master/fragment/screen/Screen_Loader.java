package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.instappy.riyaz.tv.R;

/**
 * Plain Fragment holding a progress overlay, with no screen base class.
 */
public class Screen_Loader extends Fragment {

    private ProgressBar progressBar;
    private RelativeLayout loaderLayout;
    private TextView textMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.loader, container, false);
        loaderLayout = (RelativeLayout) view.findViewById(R.id.global_progress_bar_for_app);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        textMsg = (TextView) view.findViewById(R.id.msgBox);
        return view;
    }

    /**
     * Shows the loader with the given message; a null or blank message is ignored.
     *
     * @param message text to display
     */
    public void showLoader(String message) {
        // The trimmed text is what is shown, so "  Loading  " displays as "Loading".
        if (message != null && message.trim().length() > 0) {
            // These views stay null until onCreateView has run; earlier calls change nothing.
            if (loaderLayout != null) {
                loaderLayout.setVisibility(View.VISIBLE);
            }
            if (textMsg != null) {
                textMsg.setText(message.trim());
            }
        }
    }

    /**
     * Hides the loader and clears its message.
     */
    public void dismissLoader() {
        if (progressBar != null) {
            loaderLayout.setVisibility(View.GONE);
            if (textMsg != null) {
                textMsg.setText("");
            }
        }
    }
}
