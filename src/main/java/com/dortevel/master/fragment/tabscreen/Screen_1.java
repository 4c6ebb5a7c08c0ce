/*
 * Shows a screen's components in a two-column staggered grid backed by StaggeredRecyclerAdapter.
 * onCreateView inflates the layout, applies the background and calls setScreenData, which builds
 * the grid and its adapter over componentList. Later updateView calls either append more
 * components to that same list or, while it is still empty, build the grid again from scratch. The
 * shared loading view is hidden whenever the list holds items.
 */
package com.dortevel.master.fragment.tabscreen;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.adapter.StaggeredRecyclerAdapter;
import com.dortevel.master.base.BaseScreen;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.widget.FWRecyclerView;

public class Screen_1 extends BaseScreen {

    FWRecyclerView recyclerView;
    StaggeredGridLayoutManager layoutManager;
    StaggeredRecyclerAdapter staggeredRecyclerAdapter;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_home_layout, container, false);
        setBackground();
        setScreenData();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The whole body sits in one try, so a failure while wiring the grid is logged instead of
     * escaping onCreateView. getScreenComponent runs before componentList is handed to the
     * adapter.
     */
    private void setScreenData() {
        try {
            Log.e("VIEWPAGER", "created");

            recyclerView = (FWRecyclerView) mView.findViewById(R.id.recyclerview_rootview);
            getScreenComponent();
            // Two columns, laid out vertically.
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            staggeredRecyclerAdapter = new StaggeredRecyclerAdapter(AppGlobals.getInstance().context, componentList, recyclerView);
            recyclerView.setAdapter(staggeredRecyclerAdapter);
            if(componentList.size() > 0) {
                if (AppGlobals.getInstance().loadingView.getVisibility() == View.VISIBLE)
                    AppGlobals.getInstance().loadingView.setVisibility(View.GONE);
            }
            recyclerView.getMyJson();
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void updateView() {
        super.updateView();
        if(componentList.size() > 0) {
            if (AppGlobals.getInstance().loadingView.getVisibility() == View.VISIBLE)
                AppGlobals.getInstance().loadingView.setVisibility(View.GONE);
        }
        if (componentList.size() != 0) {
            Log.e("VIEWPAGER", "updateView");
            // Appends whatever screenManager.loadComponents returns for this screenId, passing the
            // current list size and true. The adapter is pointed at the same list and redrawn in
            // full with notifyDataSetChanged.
            componentList.addAll(AppGlobals.getInstance().screenManager.loadComponents(screenId,componentList.size(),true));
            staggeredRecyclerAdapter.components = componentList;
            staggeredRecyclerAdapter.notifyDataSetChanged();
            }else{
                Log.e("VIEWPAGER","set screen data");
                setScreenData();
            }
    }

    @Override
    public void setBackground() {
        super.setBackground();
    }

}
