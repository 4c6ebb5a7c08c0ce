package com.dortevel.master.base;

import android.widget.AbsListView;

/**
 * A tab page and its host exchange scroll positions through this, so the host's parallax header
 * follows the page list and a newly shown page starts under the header.
 */
public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
