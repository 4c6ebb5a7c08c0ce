/*
 * Shows the favourites list. onCreateView sets the title and then calls updateView. updateView
 * takes the favourite components from the global screen manager, shows a long toast when there are
 * none, and binds them to a single-column staggered grid through a new ComponentAdapter. The
 * inflated view is kept in a field because updateView and setBackground both read it, so neither
 * may run before onCreateView has inflated it.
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
import com.dortevel.master.util.AppUtils;

public class Screen_13 extends BaseListScreen {
    private StaggeredGridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ComponentAdapter recyclerAdapter;
    private int rowtype = -1;
    private View view;

    @Override
    public void initializeScreen() {
        super.initializeScreen();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        // Inflated with a null parent, so the container's layout parameters are not applied; the
        // result goes into the field that updateView and setBackground read.
        this.view = layoutInflater.inflate(R.layout.screen_11, null);
        title = "Favourites";
        flag = 0;
        // Must come after the inflate above, since updateView finds the RecyclerView inside this
        // view.
        updateView();
        view.setBackgroundColor(AppUtils.parseColor(
                AppGlobals.getInstance().preferences.getBackgroundColor()));
        return this.view;
    }

    @Override
    public void setBackground() {
        // Gives the stored view to the base class before it applies the background, so the base
        // class works on this screen's view.
        super.mView = view;
        super.setBackground();
    }

    @Override
    public void updateView() {
        super.updateView();

        AppGlobals.getInstance().mainActivity.toolbar.setTitle("Favourites");
        this.componentList = AppGlobals.getInstance().screenManager.getFavorites();

        if (this.componentList.size() == 0) {
            Toast.makeText(getActivity(),
                    "Nothing has been added to Favorites",
                    Toast.LENGTH_LONG).show();
        }
        this.mRecyclerView = ((RecyclerView) view
                .findViewById(R.id.recyclerview_rootview));
        // A span count of 1 makes the staggered grid a single vertical column.
        this.mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        this.mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        this.mRecyclerView.setHasFixedSize(false);
        // A new layout manager and adapter are built on every updateView call, so the list always
        // shows the latest favourites returned by the screen manager.
        this.recyclerAdapter = new ComponentAdapter(
                AppGlobals.getInstance().context, this.componentList, this.mRecyclerView);
        this.mRecyclerView.setAdapter(this.recyclerAdapter);
    }
}
