/*
 * Shows the screen's components in a single-column vertical RecyclerView through a
 * ComponentAdapter. onCreateView inflates the list layout and applies the background. Then
 * setScreenData builds the layout manager and adapter over componentList and applies the
 * background again. When the list is non-empty, updateView appends further components after the
 * loaded ones; otherwise it rebuilds through setScreenData.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.widget.FWRecyclerView;

public class Screen_9 extends BaseScreen2 {

    FWRecyclerView list;
    ComponentAdapter recyclerAdapter;

    StaggeredGridLayoutManager mLayoutManager;
    View rootView;

    public Screen_9() {
    }

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        list = (FWRecyclerView) rootView.findViewById(R.id.listView);
        setBackground();
        setScreenData();
        return rootView;
    }

    private void setScreenData() {
        try {
            // The list is found again so that this method stays usable when updateView calls it.
            list = (FWRecyclerView) rootView.findViewById(R.id.listView);

            getScreenComponent();

            // One span in vertical orientation gives a plain single-column list.
            mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            list.setLayoutManager(mLayoutManager);
            recyclerAdapter = new ComponentAdapter(AppGlobals.getInstance().context, componentList, list);
            list.setAdapter(recyclerAdapter);
            // Repeating setBackground here resets mView from rootView on every rebuild.
            setBackground();
        } catch (Exception e) {
            e.printStackTrace();
            // The mode is passed by ordinal, so reordering the NavigationMode constants changes
            // the int sent.
            AppGlobals.getInstance().mainActivity.
                    showScreen(Screen_9.this, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(), true);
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
        // The current count is the offset: with 10 items loaded, the next load starts at 10, and
        // its results are appended before all rows are rebound.
        if (componentList.size() > 0) {
            componentList.addAll(AppGlobals.getInstance().screenManager.loadComponents(
                    screenId, componentList.size(), false));
            recyclerAdapter.components = componentList;
            recyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }

}
