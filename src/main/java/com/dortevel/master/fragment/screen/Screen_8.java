/*
 * Shows the screen's components in a FWListView taken from the screen_7 layout. onCreateView
 * inflates the layout, applies the background through rootView and then binds the list, and
 * updateView repeats the binding. Any exception while binding is handed to
 * mainActivity.showScreen.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.widget.FWListView;

public class Screen_8 extends BaseScreen2 {
    View rootView;
    FWListView linearList;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    public Screen_8() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_7, container, false);
        linearList = (FWListView) rootView.findViewById(R.id.list);

        setBackground();

        setScreenData();
        return rootView;

    }

    private void setScreenData() {
        try {
            getScreenComponent();


            // An empty componentList leaves the list untouched; otherwise the whole list is set as
            // the view's tag before getMyJson runs.
            if (componentList.size() > 0) {
                linearList.setTag(componentList);
                linearList.getMyJson();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The mode is passed by ordinal, so the int depends on the order of the NavigationMode
            // constants.
            AppGlobals.getInstance().mainActivity.
                    showScreen(Screen_8.this, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(), true);
        }
    }


    @Override
    public void setBackground() {
        mView = rootView;
        super.setBackground();
    }

    @Override
    public void updateView() {
        super.updateView();
        // Both branches call setScreenData, so each update reloads the components and rebinds the
        // list.
        if (componentList.size() != 0) {
            setScreenData();
        } else {
            setScreenData();
        }
    }

}
