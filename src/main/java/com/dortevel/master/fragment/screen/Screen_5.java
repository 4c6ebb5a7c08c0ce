/*
 * Builds a screen with a colored header bar, a horizontal list and a vertical list, all fed from
 * the base class's componentList. onCreateView inflates the layout, finds the widgets and colors
 * the bar, then runs setBackground and setScreenData in that order, and updateView reruns
 * setScreenData. The first component drives the heading, the horizontal list and the bar's
 * tap-to-favorite action, while the whole list goes to the vertical list. Any exception while
 * binding is handed to mainActivity.showScreen.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.util.AppUtils;
import com.dortevel.master.widget.FWHorizontalLinearList;
import com.dortevel.master.widget.FWListView;
import com.dortevel.master.widget.FWTextView;

public class Screen_5 extends BaseScreen2 {

    View rootView;

    FWHorizontalLinearList horizontalLinearList;
    FWListView linearList;
    FrameLayout bar;
    FWTextView barHeading;


    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_5, container, false);
        linearList = (FWListView) rootView.findViewById(R.id.list);
        bar = (FrameLayout) rootView.findViewById(R.id.bar);
        // The bar color comes from the shared preferences as a string and is converted by
        // AppUtils.parseColor before it is applied.
        bar.setBackgroundColor(AppUtils.parseColor(AppGlobals.getInstance().preferences.getBarColor()));
        horizontalLinearList = (FWHorizontalLinearList) rootView.findViewById(R.id.icomoonList);
        barHeading = (FWTextView) rootView.findViewById(R.id.heading);
        // rootView must already be assigned here, because setBackground copies it into mView
        // before the base implementation runs.
        setBackground();

        setScreenData();
        return rootView;

    }

    private void setScreenData() {
        try {
            getScreenComponent();

            // With no components the widgets stay unbound and the bar gets no click listener.
            if (componentList.size() > 0) {
                barHeading.setTag(componentList.get(0));
                barHeading.bindData(0);
                bar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs later, outside the try block, so it reloads components
                        // if the list was emptied in the meantime; exceptions thrown here do not
                        // reach the catch below.
                        if (componentList.size() == 0)
                            getScreenComponent();
                        AppGlobals.getInstance().screenManager.addFavorite(componentList.get(0));
                    }
                });
                horizontalLinearList.setTag(componentList.get(0));
                horizontalLinearList.getMyJson();
                linearList.setTag(componentList);
                linearList.getMyJson();

            }
        } catch (Exception e) {
            e.printStackTrace();
            // The navigation mode is passed by its enum ordinal, so reordering the NavigationMode
            // constants changes the int that showScreen receives.
            AppGlobals.getInstance().mainActivity.
                    showScreen(Screen_5.this, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(), true);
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
        // Both branches call setScreenData, so every update reloads the components and rebinds all
        // three widgets.
        if (componentList.size() != 0) {
            setScreenData();
        } else {
            setScreenData();
        }
    }

}
