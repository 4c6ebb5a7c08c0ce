/*
 * Shows the screen's components in a single-column vertical RecyclerView driven by a
 * ComponentAdapter. onCreateView inflates the list layout. Then setScreenData builds the layout
 * manager and adapter over componentList, and setBackground applies the base background to
 * rootView. When components are already loaded, updateView appends more of them to the same list;
 * otherwise it rebuilds everything.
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

public class Screen_6 extends BaseScreen2 {

    FWRecyclerView list;
    ComponentAdapter recyclerAdapter;
    StaggeredGridLayoutManager mLayoutManager;
    View rootView;


    public Screen_6() {
        // Required empty public constructor
    }

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        list = (FWRecyclerView) rootView.findViewById(R.id.listView);
        setScreenData();
        setBackground();
        return rootView;
    }

    private void setScreenData() {
        try {
            // The list is looked up again so that this method also works when updateView calls it
            // without going through onCreateView.
            list = (FWRecyclerView) rootView.findViewById(R.id.listView);
            getScreenComponent();
            // A StaggeredGridLayoutManager with one span lays the items out as a plain vertical
            // list.
            mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            list.setLayoutManager(mLayoutManager);
            recyclerAdapter = new ComponentAdapter(AppGlobals.getInstance().context, componentList, list);
            list.setAdapter(recyclerAdapter);
            list.getMyJson();
        } catch (Exception e) {
            e.printStackTrace();
            // The mode is passed by ordinal, so the int that showScreen receives depends on the
            // order of the NavigationMode constants.
            AppGlobals.getInstance().mainActivity.
                    showScreen(Screen_6.this, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(), true);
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
            // The current size is the offset for the next load: with 20 components loaded,
            // loadComponents gets 20 and its result is appended after them.
            componentList.addAll(AppGlobals.getInstance().screenManager.loadComponents(
                    screenId, componentList.size(), false));
            recyclerAdapter.components = componentList;
            // notifyDataSetChanged rebinds every row, not only the appended ones.
            recyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }

}
