/*
 * Shows search results in a two-column staggered grid, fetched page by page for the text in
 * searchText. getText starts a fresh search: it resets the counters, empties the list and drops
 * the adapter, then getSearchResults sends the request with this fragment as the callback.
 * onRequestCompleted appends the returned products, sets offset to the list size and calls
 * notifyItems, which either builds the adapter or announces the change. ScrollListener fetches
 * further pages while the last reply's pagination is "cof", and refreshView runs the whole search
 * again for the current text.
 */
package catalog.ui.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import catalog.adapter.Search_adapter;
import catalog.beans.EmptyLayoutData;
import catalog.beans.Product_array;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.beans.Screen_Component;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;
import catalog.widget.EmptyRecyclerView;

import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;
import com.dortevel.master.listener.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;

public class SearchFragment extends CommonRetailFragment implements AppRequest {

    /**
     * Item count before the current request; zero marks a fresh search, which notifyItems treats
     * as a full data change instead of an insertion.
     */
    private int previouscount;
    private Search_adapter searchAdapter;
    public String searchText;
    private LinearLayout progressLayout;
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static SearchFragment searchFragment = null;
    private FrameLayout searchEmptyLayout;
    /**
     * Product count after the last reply, used as the end of the inserted range in notifyItems.
     */
    private int offset;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private ArrayList<Product_array> products;
    private EmptyRecyclerView searchRecyclerView;
    private ResponseBean responseBean;
    private static boolean IS_LOADING = false;

    public static SearchFragment getInstance() {
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }
        return searchFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        searchEmptyLayout = (FrameLayout) view.findViewById(R.id.searchEmptyLayout);
        previouscount = 0;
        // searchText keeps its earlier value when the arguments are absent or lack "searchedtext".
        if (getArguments() != null) {
            if (getArguments().getString("searchedtext") != null) {
                this.searchText = getArguments().getString("searchedtext");
            }
        }
        screen_title = searchText;
        // Each view creation starts with an empty list and offset zero but sends no request; a
        // search starts only through getText or refreshView.
        products = new ArrayList<>();
        offset = 0;
        progressLayout = (LinearLayout) view.findViewById(R.id.progress);
        searchRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.search_list);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        searchRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        searchRecyclerView.setOnScrollListener(new ScrollListener());
        return view;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> baseTask, Constants.RequestParam requestParam) {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * clearData must run before searchAdapter is cleared, because it notifies that adapter of the
     * removal. The next reply then builds a new adapter around the same list, starting from offset
     * zero.
     */
    public void getText(String text) {
        this.searchText = null;
        this.searchText = text;
        previouscount = 0;
        offset = 0;
        clearData();
        searchAdapter = null;
        getSearchResults(searchText, 0);
    }

    /**
     * With no adapter, one is built on the shared list. With previouscount zero, a first page, the
     * whole data set is marked changed and the grid scrolls to the top if anything is there.
     * Otherwise the span from previouscount to offset is inserted, so 20 to 30 adds 10 items at
     * position 20. The empty check runs in every case.
     */
    private void notifyItems() {

        try {
            if (searchAdapter == null) {
                searchAdapter = new Search_adapter(getActivity(), products);
                searchRecyclerView.setAdapter(searchAdapter);
                searchAdapter.notifyDataSetChanged();
            } else {
                if (previouscount == 0) {
                    try {
                        searchAdapter.notifyDataSetChanged();
                        if (products.size() > 0)
                            searchRecyclerView.smoothScrollToPosition(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    searchAdapter.notifyItemRangeInserted(previouscount, offset - previouscount);
                }
            }
            searchRecyclerView.checkIfEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Restores this fragment's title, which is the search text, each time it resumes.
        AppGlobals.getInstance().mainActivity.setScreenTitle(screen_title, 0);
        super.onResume();
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> baseTask, Constants.RequestParam requestParam) {

        try {
            Log.d("response", "" + baseTask.getJsonResponse());
            Gson gson = new Gson();
            responseBean = gson.fromJson(String.valueOf(baseTask.getJsonResponse()), ResponseBean.class);

            if (responseBean != null) {
                ResponseDetail responseDetail = responseBean.getResponse();
                if (responseDetail.result.equalsIgnoreCase("success")) {
                    // Every component's products are appended, so later pages add to the earlier
                    // results.
                    for (Screen_Component screenComponent : responseBean.getScreen_data().getComp_array()) {
                        products.addAll(screenComponent.getElements().getProducts_array());
                    }
                    // When nothing is found, the empty-state layout is inflated once and tagged
                    // with its strings and the search text; later empty searches reuse it through
                    // checkIfEmpty.
                    if (products.size() == 0) {
                        if (searchRecyclerView.getEmptyView() == null) {
                            LayoutInflater inflater = AppGlobals.getInstance().mainActivity.getLayoutInflater();
                            View inflatedLayout = inflater.inflate(R.layout.common_empty_view, searchEmptyLayout);
                            inflatedLayout.setTag(new EmptyLayoutData(R.string.empty_search_icon, R.string.empty_search_title, R.string.empty_search_message, R.string.try_again));
                            inflatedLayout.setTag(R.id.search_text, searchText);
                            searchRecyclerView.setEmptyView(inflatedLayout);
                        } else {
                            searchRecyclerView.checkIfEmpty();
                        }
                    }
                    // notifyItems inserts the range from the previous count up to this list size.
                    offset = products.size();

                    notifyItems();
                    try {
                        sendStringToAnalytics(getString(R.string.SearchFragment));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AppGlobals.getInstance().mainActivity, responseDetail.errorMsg, Toast.LENGTH_LONG).show();
                }
                try {
                    // The progress layout is hidden after any parsed reply, whether it succeeded
                    // or not.
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> baseTask, Constants.RequestParam requestParam) {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the keyword with the offset as a string, so offset 20 becomes "20". Without a
     * connection it only shows a toast, and no callback follows.
     */
    public void getSearchResults(String keyword, int offset) {
        if (Utility.isNetworkConnectionAvailable(AppGlobals.getInstance().mainActivity)) {
            IS_LOADING = true;
            ApiRequests.getInstance().getSearchResults(getActivity(), this, Constants.RequestParam.GET_SEARCH_RESULTS, keyword, String.valueOf(offset));
        } else {
            Toast.makeText(AppGlobals.getInstance().mainActivity, R.string.no_internet_alert, Toast.LENGTH_LONG).show();
        }
    }

    public class ScrollListener extends EndlessRecyclerOnScrollListener {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            Log.e("ScrollListener", "onScrollListener getting called....");
            // Continues only while the last reply reports pagination "cof", in any letter case;
            // the adapter's current count becomes both previouscount and the offset of the next
            // request.
            if (responseBean.getScreen_data().getPagination().equalsIgnoreCase("cof")) {
                SearchFragment.this.previouscount = totalItemsCount;
                getSearchResults(searchText, totalItemsCount);

                Log.e("Load more ", "Load more " + "page = " + page + " total items count is =" + totalItemsCount);
            }
        }
    }

    @Override
    public void updateScreenTitle(String screenTitle, FragmentManager.BackStackEntry backStackEntry) {
        super.updateScreenTitle(screenTitle, backStackEntry);
    }

    @Override
    public void refreshView() {
        // Shows the current search text as the title, then repeats that search from the start
        // through getText.
        screen_title = searchText;
        AppGlobals.getInstance().mainActivity.setScreenTitle(screen_title, R.drawable.menu);
        getText(searchText);
    }

    public void clearData() {
        // Removes the first element size times, which empties the list from the front, then tells
        // the adapter that size items from position 0 are gone; an empty list is left untouched,
        // so no adapter is needed then.
        int size = products.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                products.remove(0);
            }

            searchAdapter.notifyItemRangeRemoved(0, size);

        }
    }


}
