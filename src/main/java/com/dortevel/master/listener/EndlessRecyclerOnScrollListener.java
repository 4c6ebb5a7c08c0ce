/*
 * Decides on each scroll callback whether to ask for another page by comparing the adapter's item
 * count with the count recorded when the last page arrived. The loading flag blocks further
 * requests until that count grows.
 */
package com.dortevel.master.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore once the list is scrolled to within a few rows of its end. After a call it
 * waits until the list has grown before it asks again; a list that shrinks (new search) starts
 * over.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    /**
     * The count at which loading last ended. Loading starts true, so the first items to appear
     * only arm the listener.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private int currentPage = 1;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] first = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            firstVisibleItem = first.length > 0 ? first[0] : 0;
        }

        // After a shrink to zero, loading stays true until items arrive again. A shrink to a
        // non-empty list allows a request at once.
        if (totalItemCount < previousTotal) {
            previousTotal = totalItemCount;
            currentPage = 1;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // Example: 20 items, 8 on screen, first visible 8. Then 20 - 8 = 12 is at most 8 + 5 = 13,
        // so page 2 is asked for.
        if (!loading && totalItemCount > 0 && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
