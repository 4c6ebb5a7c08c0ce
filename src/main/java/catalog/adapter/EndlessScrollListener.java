package catalog.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page when the list has been scrolled to within a few items of its end. One
 * call per page: the next call waits until the list has grown.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;
    private int previousTotal = 0;
    private boolean loading = true;
    private int currentPage = 1;

    public abstract void onLoadMore(int page, int totalItemsCount);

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
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] first = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            firstVisibleItem = first[0];
            for (int position : first) {
                firstVisibleItem = Math.min(firstVisibleItem, position);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (totalItemCount < previousTotal) {
            // The list was cleared or replaced: start again from the first page.
            previousTotal = totalItemCount;
            currentPage = 1;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }
}
