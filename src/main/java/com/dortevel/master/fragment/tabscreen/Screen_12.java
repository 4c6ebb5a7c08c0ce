/*
 * Lists a screen's components in a vertical RecyclerView driven by ComponentAdapter, with a
 * divider between rows. onCreateView adds the divider once, then setScreenData builds the layout
 * manager and adapter over componentList and hides the shared loading view when items exist.
 * updateView appends further components to the same list, or rebuilds through setScreenData while
 * the list is empty.
 */
package com.dortevel.master.fragment.tabscreen;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.base.BaseScreen;
import com.dortevel.master.decoration.DividerDecoration;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.widget.FWRecyclerView;

public class Screen_12 extends BaseScreen {

    FWRecyclerView list;

    ComponentAdapter recyclerAdapter;
    LinearLayoutManager mLayoutManager;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_list, container, false);
        list = (FWRecyclerView) mView.findViewById(R.id.listView);
        // Added here rather than in setScreenData, so a rebuild triggered from updateView does not
        // stack a second divider on the list.
        list.addItemDecoration(new DividerDecoration(getActivity().getResources().getDrawable(R.drawable.divider), false, false));

        setScreenData();

        setBackground();

        return mView;
    }

    private void setScreenData() {

        list = (FWRecyclerView) mView.findViewById(R.id.listView);

        getScreenComponent();

        mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);

        recyclerAdapter = new ComponentAdapter(AppGlobals.getInstance().context, componentList, list);
        list.setAdapter(recyclerAdapter);
        if(componentList.size() > 0 ) {
            if (AppGlobals.getInstance().loadingView.getVisibility() == View.VISIBLE)
                AppGlobals.getInstance().loadingView.setVisibility(View.GONE);
        }

        list.getMyJson();
    }

    @Override
    public void updateView() {
        super.updateView();
        if(componentList.size() > 0 ) {
            if (AppGlobals.getInstance().loadingView.getVisibility() == View.VISIBLE)
                AppGlobals.getInstance().loadingView.setVisibility(View.GONE);
        }
        if (componentList.size() != 0) {
            // Passes screenId, the current list size and false, unlike the grid screen, which
            // passes true. The results are appended to the list in place before a full redraw.
            componentList.addAll(AppGlobals.getInstance().screenManager.loadComponents(screenId, componentList.size(), false));
            recyclerAdapter.components = componentList;
            recyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }
}
