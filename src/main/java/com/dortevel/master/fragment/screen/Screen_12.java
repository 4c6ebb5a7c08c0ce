/*
 * Lists the screen's components vertically with dividers through ComponentAdapter. updateView
 * appends the next batch from offset componentList.size() to the existing adapter, or rebuilds
 * through setScreenData when the list is empty. Build failures show the screen again in forward
 * navigation mode.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.BaseScreen2;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.decoration.DividerDecoration;
import com.dortevel.master.widget.FWRecyclerView;

public class Screen_12 extends BaseScreen2
{
    View rootView;
    FWRecyclerView list;
    LinearLayoutManager mLayoutManager;
    ComponentAdapter recyclerAdapter;
    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        list = (FWRecyclerView)rootView.findViewById(R.id.listView);
        // The divider is added once here rather than in setScreenData, which updateView can
        // re-run; each addItemDecoration call adds another divider.
        DividerDecoration decoration = new DividerDecoration(getActivity().getResources().getDrawable(R.drawable.divider), false, false);
        list.addItemDecoration(decoration);
        setScreenData();
        setBackground();
        return rootView;
    }

    private void setScreenData() {
        try
        {
        // The list is looked up again so setScreenData also works when called from updateView.
        list = (FWRecyclerView)rootView.findViewById(R.id.listView);
        getScreenComponent();
        mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);
        recyclerAdapter = new ComponentAdapter(AppGlobals.getInstance().context, componentList, list);
        list.setAdapter(recyclerAdapter);
        list.getMyJson();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppGlobals.getInstance().mainActivity.showScreen(this, ActionHandler.NavigationMode.SCREEN_NAVIGATION_FORWARD.ordinal(),true);
        }
    }

    @Override
    public void updateView()
    {
        super.updateView();

        if(componentList.size()!=0)
        {
            // For example, with 15 components loaded, loading resumes at offset 15 and the adapter
            // is refreshed in place.
            componentList.addAll(AppGlobals.getInstance().screenManager.loadComponents(screenId,componentList.size(),false));
            recyclerAdapter.components = componentList;
            recyclerAdapter.notifyDataSetChanged();
        }
        else
        {
            setScreenData();
        }
    }
    @Override
    public void setBackground()
    {
        mView = rootView;
        super.setBackground();
    }
}
