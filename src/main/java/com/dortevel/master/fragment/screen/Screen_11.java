/*
 * Shows the screen's components in a fixed two-column grid through ComponentGridAdapter.
 * onCreateView calls updateView before the background is set. Each updateView call reloads the
 * components and replaces the layout manager and adapter, so scroll position and adapter state are
 * not kept between updates.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.adapter.ComponentGridAdapter;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.global.AppGlobals;

public class Screen_11 extends BaseScreen2
{
    private View view;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private ComponentGridAdapter staggeredRecyclerAdapter;
    int [] pastVisiblesItem;
    private boolean loading = true;
    int visibleItemCount, totalItemCount;
    private int rowtype = -1;


    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root element's layout_ attributes are not applied against any
        // container.
        view = inflater.inflate(R.layout.screen_11, null);
        updateView();
        setBackground();
        return view;
    }

    @Override
    public void setBackground()
    {
        mView = view;
        super.setBackground();
    }

    @Override
    public void updateView()
    {
        super.updateView();
       getScreenComponent();
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerview_rootview);
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(false);
        // The adapter receives componentList itself, so later changes to the list are visible to
        // it.
        staggeredRecyclerAdapter = new ComponentGridAdapter(AppGlobals.getInstance().context,componentList,mRecyclerView);
        mRecyclerView.setAdapter(staggeredRecyclerAdapter);
    }

}
