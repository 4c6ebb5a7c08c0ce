/*
 * Lists the components that the screen manager has stored as favorites in a single-column
 * RecyclerView. onCreateView inflates the layout and calls updateView. updateView sets the toolbar
 * title, fetches the favorites and builds a fresh layout manager and adapter; setBackground then
 * runs on the inflated view. onResume hides the shared footer each time the screen comes back.
 */
package com.dortevel.master.fragment.screen;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.base.BaseListScreen;
import com.dortevel.master.global.AppGlobals;

public class Screen_Favorites extends BaseListScreen {
    private RecyclerView mRecyclerView;
    private ComponentAdapter recyclerAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    private View view;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.screen_11, null);
        // updateView must run after the inflate because it looks up the RecyclerView inside view;
        // because the inflate passes a null parent, the layout root's parameters are not resolved
        // against any container.
        updateView();
        setBackground();
        return view;
    }

    @Override
    public void setBackground() {
        mView = view;
        super.setBackground();
    }


    // Reloads the favourites and rebuilds the list
    @Override
    public void updateView() {
        super.updateView();
        AppGlobals.getInstance().mainActivity.toolbar.setTitle("Favourites");
        componentList = AppGlobals.getInstance().screenManager.getFavorites();
        // An empty favorites list still gets an adapter below; the toast is only an extra notice.
        if(componentList.size() == 0)
        Toast.makeText(getActivity(), "Nothing has been added to Favorites", Toast.LENGTH_LONG).show();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_rootview);
        mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // This gap strategy lets the layout manager move items between spans to fill gaps, though
        // with one span there is only a single column.
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(false);
        // A new adapter is built on every call, so each refresh replaces the previous adapter
        // instead of updating it.
        recyclerAdapter = new ComponentAdapter(AppGlobals.getInstance().context, componentList, mRecyclerView);
        mRecyclerView.setAdapter(recyclerAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the footer stays hidden even if another screen showed it
        // in the meantime.
        AppGlobals.getInstance().footer.setVisibility(View.GONE);
    }
}
