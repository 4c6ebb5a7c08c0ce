/*
 * Shows one component in a ListView below a blank spacer header whose height comes from the
 * fragment arguments. It forwards every scroll, together with its page position, to the scroll-tab
 * holder, and lets the holder realign the list through adjustScroll.
 */
package com.dortevel.master.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dortevel.master.adapter.ComponentListAdapter;
import com.instappy.riyaz.tv.R;

import java.util.ArrayList;

/**
 * Tab page that shows its component in a list. The list starts with an empty header as tall as
 * the host's parallax header, so the content begins under it; scrolling is passed to the host.
 */
public class ComponentFragment extends TabFragment implements AbsListView.OnScrollListener {

    private static final String ARG_POSITION = "position";
    private static final String ARG_HEADER_HEIGHT = "header_height";

    private ListView listView;
    private int position;

    /**
     * Position and header height go into the arguments, which the framework keeps when it
     * re-creates the fragment.
     */
    public static ComponentFragment create(int position, int headerHeight) {
        ComponentFragment fragment = new ComponentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_HEADER_HEIGHT, headerHeight);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so the call can be chained after the constructor. The component is a plain
     * field and is not an argument, so a fragment re-created by the system has none.
     */
    public ComponentFragment setComponent(ComponentHolder component) {
        this.component = component;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.component_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        // Without arguments, the header height and position both stay 0.
        int headerHeight = 0;
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
            headerHeight = getArguments().getInt(ARG_HEADER_HEIGHT);
        }
        View header = new View(getActivity());
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        // The header is not selectable and sits at list position 0, so the component's row is
        // position 1.
        listView.addHeaderView(header, null, false);
        ArrayList<ComponentHolder> items = new ArrayList<ComponentHolder>();
        // A null component leaves only the header in the list.
        if (component != null) {
            items.add(component);
        }
        listView.setAdapter(new ComponentListAdapter(items));
        listView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // When scrollHeight is 0 and the list has already scrolled past the header, it is left
        // alone. Otherwise, scrollHeight 120 places row 1 so that it starts 120 px from the list's
        // top.
        if (listView == null || (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1)) {
            return;
        }
        listView.setSelectionFromTop(1, scrollHeight);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The position tells the holder which page scrolled.
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
        }
    }
}
