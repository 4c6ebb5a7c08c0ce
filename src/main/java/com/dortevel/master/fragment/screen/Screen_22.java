/*
 * Shows the screen's components in a vertical RecyclerView inflated from its own layout, then
 * applies the base background to that root view. updateView appends further components to the
 * existing adapter, or rebuilds everything when the list is empty.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.widget.FWRecyclerView;

public class Screen_22 extends BaseScreen2 {


    ComponentAdapter listRecyclerAdapter;
    private FWRecyclerView myRecyclerView;
    private LinearLayoutManager myLayoutManager;

    View rootView;

    @Override
    public void initializeScreen() {
        super.initializeScreen();

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_screen_22, viewGroup, false);

        setScreenData();

        setBackground();

        return rootView;
    }

    /**
     * The base class applies the background to `mView`, so it is pointed at this screen's root
     * first.
     */
    @Override
    public void setBackground() {
        mView = rootView;

        super.setBackground();
    }

    @Override
    public void updateView() {
        // With components present, appends those loaded with the current count as the second
        // argument; otherwise it rebuilds through setScreenData.
        super.updateView();
        if (componentList.size() != 0) {
            componentList.addAll(AppGlobals.getInstance().screenManager.loadComponents(screenId, componentList.size(), false));
           this.listRecyclerAdapter.components = componentList;
            this.listRecyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }

    /**
     * Creates a new layout manager and adapter on every call, so a rebuild replaces the previous
     * adapter rather than reusing it.
     */
    private void setScreenData() {
        this.myLayoutManager = new LinearLayoutManager(getActivity());
        getScreenComponent();
        this.myRecyclerView = (FWRecyclerView) rootView.findViewById(R.id.recyclerview_rootview);
        this.listRecyclerAdapter = new ComponentAdapter(AppGlobals.getInstance().mainActivity, componentList, this.myRecyclerView);
        this.myRecyclerView.setLayoutManager(myLayoutManager);
        this.myRecyclerView.setHasFixedSize(false);
        this.myRecyclerView.setAdapter(this.listRecyclerAdapter);
        this.myRecyclerView.getMyJson();
        // With clipping off, rows can scroll into the list's padding area instead of being cut at
        // its edge.
        this.myRecyclerView.setClipToPadding(false);
    }

}
