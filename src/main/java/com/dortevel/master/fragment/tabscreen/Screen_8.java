/*
 * Fills a screen with FWListView content and, for screen type 5, an extra horizontal list.
 * onCreateView picks the layout by screenType, then setScreenData tags the views with component
 * data and calls getMyJson on each one. updateView calls setScreenData again whether or not
 * componentList is empty.
 */
package com.dortevel.master.fragment.tabscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.BaseScreen;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.widget.FWHorizontalLinearList;
import com.dortevel.master.widget.FWListView;

public class Screen_8 extends BaseScreen {

    FWListView linearList;
    FWHorizontalLinearList horizontalLinearList;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the screen_5 layout carries the horizontal list; for other types
        // horizontalLinearList stays null and setScreenData skips it.
        if (screenType == 5) {
            mView = inflater.inflate(R.layout.screen_5, container, false);
            horizontalLinearList = (FWHorizontalLinearList) mView.findViewById(R.id.icomoonList);
        } else {
            mView = inflater.inflate(R.layout.screen_7, container, false);
        }

        linearList = (FWListView) mView.findViewById(R.id.list);


        setBackground();

        setScreenData();

        return mView;
    }

    private void setScreenData() {
        getScreenComponent();

        // With no components, neither list is tagged or asked to load.
        if (componentList.size() > 0) {

            if (horizontalLinearList != null) {
                // The horizontal list gets only the first component as its tag, while the vertical
                // list gets the whole componentList.
                horizontalLinearList.setTag(componentList.get(0));
                horizontalLinearList.getMyJson();
            }
            linearList.setTag(componentList);
            if(componentList.size() > 0 ) {
                if (AppGlobals.getInstance().loadingView.getVisibility() == View.VISIBLE)
                    AppGlobals.getInstance().loadingView.setVisibility(View.GONE);
            }
            linearList.getMyJson();
        }
    }

    @Override
    public void updateView() {
        super.updateView();
        if(componentList.size() > 0 ) {
            if (AppGlobals.getInstance().loadingView.getVisibility() == View.VISIBLE)
                AppGlobals.getInstance().loadingView.setVisibility(View.GONE);
        }
        if (componentList.size() != 0) {
            setScreenData();
        } else {
            setScreenData();
        }
    }
}
