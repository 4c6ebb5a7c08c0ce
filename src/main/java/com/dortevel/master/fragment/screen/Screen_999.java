/*
 * Shows the screen's components in a vertical RecyclerView with dividers between the rows.
 * onCreateView inflates the list layout, adds a DividerDecoration, builds the adapter through
 * setScreenData and then applies the background. updateView appends more components after the
 * loaded ones, or rebuilds through setScreenData when none are loaded.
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
import com.dortevel.master.decoration.DividerDecoration;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.widget.FWRecyclerView;

public class Screen_999 extends BaseScreen2 {

    FWRecyclerView list;
    ComponentAdapter recyclerAdapter;

    LinearLayoutManager mLayoutManager;
    View rootView;


    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        list = (FWRecyclerView) rootView.findViewById(R.id.listView);
        // The divider is added once here rather than in setScreenData, so rebuilds from updateView
        // do not stack further decorations on the same list.
        list.addItemDecoration(new DividerDecoration(getActivity().getResources().getDrawable(R.drawable.divider),
                false, false));

        setScreenData();
        setBackground();
        return rootView;
    }

    /**
     * There is no try block here, so any exception from loading or binding propagates to
     * onCreateView or updateView.
     */
    private void setScreenData() {
            list = (FWRecyclerView) rootView.findViewById(R.id.listView);
            getScreenComponent();
            // getActivity() supplies the context, so this needs the fragment to be attached.
            mLayoutManager = new LinearLayoutManager(getActivity());
            list.setLayoutManager(mLayoutManager);
            recyclerAdapter = new ComponentAdapter(AppGlobals.getInstance().context, componentList, list);
            list.setAdapter(recyclerAdapter);
            list.getMyJson();
    }


    @Override
    public void updateView() {
        super.updateView();
        if (componentList.size() != 0) {
            // The loaded count is the offset for the next batch: with 8 items loaded, loading
            // starts at 8 and the result is appended.
            componentList.addAll(AppGlobals.getInstance().screenManager.loadComponents(
                    screenId, componentList.size(), false));
            recyclerAdapter.components = componentList;
            recyclerAdapter.notifyDataSetChanged();
        } else {
            setScreenData();
        }
    }
    @Override
    public void setBackground() {
        // mView is taken from rootView, so this only has an effect after onCreateView has inflated
        // it.
        mView = rootView;
        super.setBackground();
    }
}
