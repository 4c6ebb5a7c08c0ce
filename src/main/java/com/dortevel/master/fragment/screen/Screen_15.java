/*
 * Shows a screen's components in a two-column grid. setScreenData finds the recycler view, has the
 * base class fill componentList, and binds that list to a new ComponentGridAdapter. updateView
 * appends components loaded from the screen manager when the list already has items, and rebuilds
 * the grid through setScreenData when it is empty.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.adapter.ComponentGridAdapter;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.widget.FWRecyclerView;

public class Screen_15 extends BaseScreen2 {
    private GridLayoutManager mLayoutManager;
    private FWRecyclerView mRecyclerView;
    ComponentGridAdapter gridRecyclerAdapter;
    View rootView;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_home_layout2,
                container, false);

        // Must follow inflation, because setScreenData looks up the recycler view inside rootView.
        setScreenData();

        setBackground();

        return this.rootView;
    }

    @Override
    public void setBackground() {
        super.mView = rootView;
        super.setBackground();
    }

    @Override
    public void updateView() {
        super.updateView();
        if (componentList.size() != 0) {
            // The current size is passed with the screen id, and the loaded components are
            // appended to the same list, so items already shown keep their positions before the
            // grid is redrawn.
            componentList.addAll(AppGlobals.getInstance().screenManager.loadComponents(screenId, componentList.size(), false));
            gridRecyclerAdapter.components = componentList;
            gridRecyclerAdapter.notifyDataSetChanged();
        } else
            setScreenData();

    }

    private void setScreenData() {


        this.mRecyclerView = ((FWRecyclerView) rootView.findViewById(R.id.recyclerview_rootview2));
        // Fills componentList before the adapter is built, since the adapter is given that same
        // list.
        getScreenComponent();
        this.mLayoutManager = new GridLayoutManager(getActivity(), 2);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        this.mRecyclerView.setHasFixedSize(false);
        gridRecyclerAdapter = new ComponentGridAdapter(
                AppGlobals.getInstance().context, componentList, mRecyclerView);
        mRecyclerView.setAdapter(gridRecyclerAdapter);
        mRecyclerView.getMyJson();
        mRecyclerView.setClipToPadding(false);
    }
}
