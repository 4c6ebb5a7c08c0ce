package com.dortevel.master.base;

import android.app.Fragment;
import android.widget.AbsListView;

/**
 * A page of a tabbed screen. It shows one component and reports its list's scrolling to the
 * host (a ScrollTabHolder), which moves its parallax header accordingly.
 */
public class TabFragment extends Fragment implements ScrollTabHolder {

    public ComponentHolder component;
    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }
}
