/*
 * Shows the screen's components in a single-column vertical RecyclerView through a
 * ComponentAdapter. onCreateView inflates the list layout and applies the background before
 * calling setScreenData. setScreenData builds the layout manager and adapter over componentList
 * and applies the background again once the list is bound. updateView appends more components
 * after the loaded ones, or rebuilds through setScreenData when nothing is loaded.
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

public class Screen_7 extends BaseScreen2 {

    FWRecyclerView list;
    ComponentAdapter recyclerAdapter;

    StaggeredGridLayoutManager mLayoutManager;
    View rootView;

    public Screen_7() {
    }

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        list = (FWRecyclerView) rootView.findViewById(R.id.listView);
        // setBackground reads rootView into mView, so it can only run after the inflate above.
        setBackground();
        setScreenData();

        return rootView;
    }

    private void setScreenData() {
        try {
            // The lookup is repeated so that calls from updateView act on the current rootView.
            list = (FWRecyclerView) rootView.findViewById(R.id.listView);
            getScreenComponent();
            mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            list.setLayoutManager(mLayoutManager);
            recyclerAdapter = new ComponentAdapter(AppGlobals.getInstance().context, componentList, list);
            list.setAdapter(recyclerAdapter);
            list.getMyJson();
            // The background is applied again here so that each rebuild from updateView also
            // resets mView and the background.
            setBackground();
        } catch (Exception e) {
            e.printStackTrace();
            // NavigationMode is passed by ordinal, so reordering its constants changes the value
            // sent.
            AppGlobals.getInstance().mainActivity.
                    showScreen(Screen_7.this, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(), true);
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
        if (componentList.size() != 0) {
            // componentList.size() serves as the load offset: with 15 items loaded, the next batch
            // starts at 15 and is appended after them.
            componentList.addAll(AppGlobals.getInstance().screenManager.loadComponents(
                    screenId, componentList.size(), false));
            // The adapter is pointed at componentList again and then told to rebind all of its
            // rows.
            recyclerAdapter.components = componentList;
            recyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }

}
