/*
 * Shows search results. The search text comes from the "text" argument or from getText. setScreen
 * asks the screen manager to search and binds componentList to a ComponentAdapter, and results
 * arrive later through onDataReceive. Each result object becomes a component holder whose class is
 * picked by its comp_type number and is appended to componentList. A reply for any text other than
 * the current searchText is ignored, so a late answer to an earlier query does not mix into the
 * list.
 */
package com.dortevel.master.fragment.screen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.adapter.ComponentAdapter;
import com.dortevel.master.base.ActionHandler;
import com.dortevel.master.base.BaseListScreen;
import com.dortevel.master.base.ComponentHolder;
import com.dortevel.master.decoration.DividerDecoration;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.widget.FWRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_17 extends BaseListScreen implements ActionHandler {

    FWRecyclerView list;
    ComponentAdapter recyclerAdapter;
    LinearLayoutManager mLayoutManager;
    View rootView;
    TextView textView;
    public String searchText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, because setScreen reads the list's size and the adapter is
        // handed this same list.
        componentList = new ArrayList<ComponentHolder>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup, Bundle savedInstance) {
        this.rootView = inflater.inflate(R.layout.screen_search, viewGroup, false);
        this.rootView.setBackgroundColor(Color.WHITE);
        this.list = (FWRecyclerView) rootView.findViewById(R.id.listView);
        list.addItemDecoration(new DividerDecoration(getActivity().getResources().getDrawable(
                R.drawable.divider), false, false));
        textView = (TextView) rootView.findViewById(R.id.noData);
        // A missing arguments bundle is caught and logged, which leaves searchText null, and that
        // null is passed on to setScreen.
        try {
            searchText = getArguments().getString("text");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setScreen(searchText);
        this.setBackground();
        return rootView;
    }

    @Override
    public void setBackground() {
        super.mView = this.rootView;
        super.setBackground();
    }

    public void onDataReceive(JSONObject jsonObject, String text) {

        // text is the query the reply answers; it is compared ignoring case, so "Rain" and "rain"
        // match.
        if (text.equalsIgnoreCase(this.searchText)) {
            AppGlobals.getInstance().mainActivity.toolbar.setTitle(searchText);
            try {
                // pagination is true only when the reply's "pagination" string is "cof" in any
                // case; a missing key gives "" and therefore false.
                pagination = jsonObject.optString("pagination").equalsIgnoreCase("cof");
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    list.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        addToList(jsonArray.getJSONObject(i));
                    }
                    recyclerAdapter.components = componentList;
                    recyclerAdapter.notifyDataSetChanged();
                } else {
                    textView.setVisibility(View.VISIBLE);
                    list.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppGlobals.getInstance().mainActivity.toolbar.setTitle(searchText);
    }

    private void addToList(JSONObject jsonObject) {
        // optInt returns 0 for a missing or non-numeric comp_type, and entries with 0 are skipped.
        int type = jsonObject.optInt("comp_type");
        if (type != 0) {
            try {
                // The holder class is chosen by name from the type: comp_type 7 loads
                // com.dortevel.master.fragment.component.Component_7. An unknown type, or any
                // failure while filling the holder, is logged and that entry is left out.
                ComponentHolder componentHolder = (ComponentHolder) Class.forName(
                        "com.dortevel.master.fragment.component.Component_" + type).newInstance();
                componentHolder.backgroundColor = jsonObject.optString("background_color");
                componentHolder.linkTo = jsonObject.optInt("linkto_screenid");
                componentHolder.component.linkTO = jsonObject.optInt("linkto_screenid");
                componentHolder.component.componentId = jsonObject.optInt("id");
                componentHolder.component.componentType = jsonObject.optInt("comp_type");
                componentHolder.componentProperties = jsonObject.optString("comp_elements");
                // Called once every field has been copied from the JSON and before the holder
                // joins the list.
                componentHolder.initializeComponent();
                componentList.add(componentHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void setScreen(String text) {
        // Passes the current list size, which is 0 on a fresh search because getText clears the
        // list first.
        AppGlobals.getInstance().screenManager.searchScreen(text, componentList.size());
        mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(this.mLayoutManager);
        this.recyclerAdapter = new ComponentAdapter(
                AppGlobals.getInstance().context, componentList, list);
        this.list.setAdapter(this.recyclerAdapter);
        list.getMyJson();
    }

    /**
     * Starts a new search by storing the text, emptying the list and rebuilding the adapter
     * through setScreen. If componentList is still null, only searchText changes.
     */
    public void getText(String searchText) {
        this.searchText = searchText;
        if (componentList != null) {
            componentList.clear();
            try {
                AppGlobals.getInstance().mainActivity.toolbar.setTitle(searchText);
                setScreen(searchText);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void updateView() {
        super.updateView();
        // Asks for more results for the same query, passing the number of results already held.
        AppGlobals.getInstance().screenManager.searchScreen(searchText, componentList.size());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item to other handlers.
        return false;
    }

}
