/*
 * Shows the screen's components in a single-column staggered grid. onCreateView only inflates the
 * view and sets the background; the list is filled in onResume through setScreenData. Because of
 * that, every resume reloads the components and replaces the adapter. updateView appends more
 * components to the current adapter, or rebuilds when the list is empty.
 */
package com.dortevel.master.fragment.screen;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.widget.FWRecyclerView;

public class Screen_3 extends BaseScreen2 {

    View rootView;
    FWRecyclerView list;
    ComponentAdapter recyclerAdapter;
    StaggeredGridLayoutManager mLayoutManager;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        // The adapter is not attached here, so the list stays empty until onResume runs.
        rootView = layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);
        list = (FWRecyclerView) rootView.findViewById(R.id.listView);
        setBackground();

        return rootView;
    }

    /**
     * Loads components with getScreenComponent and attaches a fresh layout manager and adapter on
     * each call.
     */
    private void setScreenData() {
        getScreenComponent();

        // A span count of 1 gives one vertical column.
        mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        list.setLayoutManager(mLayoutManager);
        recyclerAdapter = new ComponentAdapter(AppGlobals.getInstance().mainActivity, componentList, list);
        list.setAdapter(recyclerAdapter);
        list.getMyJson();
    }



    @Override
    public void setBackground() {
        mView = rootView;

        super.setBackground();
    }

    @Override
    public void updateView() {
        super.updateView();
        // Appends the components fetched using the current count as the second
        // argument, then refreshes the existing adapter. An empty list rebuilds the screen.
        if (componentList.size() != 0) {

            componentList.addAll(AppGlobals.getInstance().screenManager.loadComponents(screenId, componentList.size(), false));

            recyclerAdapter.components = componentList;
            recyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }



    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Updates the toolbar for this screen, then rebuilds the list on every resume, including when
     * returning from another screen.
     */
    @Override
    public void onResume() {
        AppGlobals.getInstance().mainActivity.updateToolbar(this);
        setScreenData();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
