/*
 * Shows a two-column staggered grid of products for a category id or tag id taken from the
 * fragment arguments, and loads the products from the server page by page. onCreateView reads the
 * arguments and restores any saved list, then either sends the first request through UpdateView or
 * attaches the adapter at once. onRequestCompleted parses the JSON reply with Gson, appends each
 * component's products to the shared products list and tells the adapter which range was inserted.
 * ScrollListener asks for the next page at an offset equal to the list size. fromScrollDown
 * decides whether the full progress layout or the footer spinner is shown and hidden.
 */
package catalog.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import catalog.adapter.EndlessScrollListener;
import catalog.adapter.Screen3_Adapter;
import catalog.beans.EmptyLayoutData;
import catalog.beans.Product_array;
import catalog.beans.ResponseBean;
import catalog.beans.ResponseDetail;
import catalog.beans.ScreenData;
import catalog.beans.Screen_Component;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.http.RequestManager;
import catalog.io.listener.AppRequest;
import catalog.utils.BitmapLruCache;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.CommonRetailFragment;
import catalog.widget.EmptyRecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;

public class Screen_3 extends CommonRetailFragment implements View.OnClickListener, AppRequest {

    ImageLoader.ImageCache imageCache;
    ImageLoader imageLoader;
    /**
     * Server offset for the next page; it equals products.size() after each successful reply or
     * restore, so a list of 20 asks for offset 20 next.
     */
    int offset;
    private TextView menu, cart, heart;
    private View view;
    private BaseImageView background;
    private EmptyRecyclerView productRecyclerView;
    private Screen3_Adapter screen3_Adapter;
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static Screen_3 instance = null;
    /**
     * Bundle key under which onSaveInstanceState stores the product list and onCreateView reads it
     * back.
     */
    private static final String KEY_CHEST_DECOR_LIST = "Chestofdecor";

    public static Screen_3 getInstance() {
        if (instance == null) {
            instance = new Screen_3();
        }
        return instance;
    }

    private RelativeLayout progressBarFooter = null;
    private LinearLayout progressBar;
    private int positionModified = -1;
    private ArrayList<Product_array> products;
    private ResponseBean responseBean;
    /**
     * Item count before the latest scroll request; onRequestCompleted announces the range from it
     * to the new size, so 20 then 40 announces 20 new items.
     */
    private int previouscount;
    private FrameLayout productEmptyLayout;
    String categoryId = null;
    /**
     * True while the pending request came from scrolling, which sends the progress display to the
     * footer instead of the full progress layout.
     */
    private boolean fromScrollDown = false;
    private String tagId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobals.getInstance().mainActivity.setScreenTitle("", R.drawable.menu);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            Bundle bundle = this.getArguments();
            categoryId = bundle.getString("category_id");
            tagId = bundle.getString("tag_id");
            // Paging is reset and any old adapter and grid reference dropped, because
            // setRetainInstance keeps these fields when the view is rebuilt.
            offset = 0;
            previouscount = 0;
            this.screen3_Adapter = null;
            this.productRecyclerView = null;
            view = inflater.inflate(R.layout.product_list_screen, container, false);
            this.progressBarFooter = (RelativeLayout) view.findViewById(R.id.progress_footer_layout);
            productEmptyLayout = (FrameLayout) view.findViewById(R.id.productEmptyLayout);
            // Restores the list written by onSaveInstanceState under the same key, so a non-empty
            // restored list skips the initial request below and the next page starts after it.
            if (savedInstanceState != null) {
                products = savedInstanceState.getParcelableArrayList(KEY_CHEST_DECOR_LIST);
                offset = products.size();
            } else {
                products = new ArrayList<>();
            }
            setHasOptionsMenu(true);
            progressBar = (LinearLayout) view.findViewById(R.id.progress);

            background = (BaseImageView) view.findViewById(R.id.background);
            menu = (TextView) view.findViewById(R.id.menu_btn);
            heart = (TextView) view.findViewById(R.id.heart);
            heart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppGlobals.getInstance().mainActivity.showFragment(new WishList_Screen());
                }
            });
            cart = (TextView) view.findViewById(R.id.cart);
            menu.setTypeface(Utility.getFont());
            cart.setTypeface(Utility.getFont());
            heart.setTypeface(Utility.getFont());
            productRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.catagory_view);
            this.productRecyclerView.setItemAnimator(null);
            fromScrollDown = false;
            final StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            imageCache = new BitmapLruCache();
            // The image loader shares the request queue from RequestManager, with a new in-memory
            // bitmap cache each time the view is built.
            imageLoader = new ImageLoader(RequestManager.getRequestQueue(getActivity()),
                    imageCache);
            productRecyclerView.setLayoutManager(mLayoutManager);

            // The first page is requested only while the list is empty, and a category id wins
            // over a tag id; with neither id, or with a restored list, the adapter is attached at
            // once to what is already held.
            if (categoryId != null && !categoryId.isEmpty() && products.size() == 0) {
                UpdateView(categoryId, offset, fromScrollDown, false);
            } else if (tagId != null && !tagId.isEmpty() && products.size() == 0) {
                UpdateView(tagId, offset, fromScrollDown, true);
            } else {
                updateAdapters();
            }
        } catch (Exception e) {
            // Any failure during setup, such as absent arguments, is only logged, and the view
            // built so far is still returned.
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Records whether this load came from scrolling, then asks ApiRequests for the page at the
     * given offset with this fragment as the callback; isTag is passed through so one call serves
     * both kinds of id. Without a connection it only shows a toast, so no callback fires and the
     * spinners stay as they were.
     */
    private void UpdateView(String id, int offset, boolean fromScrollDown, boolean isTag) {
        this.fromScrollDown = fromScrollDown;
        if (Utility.isNetworkConnectionAvailable(AppGlobals.getInstance().mainActivity))
            ApiRequests.getInstance().screen3(getActivity(), this, id, String.valueOf(offset), isTag);
        else
            Utility.displayToastMessage(R.string.no_internet_alert);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> baseTask, Constants.RequestParam requestParam) {
        // The first page shows the full progress layout, and pages loaded by scrolling show the
        // footer spinner.
        if (!fromScrollDown) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressBarFooter != null) {
                progressBarFooter.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> baseTask, Constants.RequestParam requestParam) {
        try {
            Log.d("response", "" + baseTask.getJsonResponse());
            Gson gson = new Gson();
            responseBean = gson.fromJson(String.valueOf(baseTask.getJsonResponse()), ResponseBean.class);
            if (responseBean != null) {
                ResponseDetail responseDetail = responseBean.getResponse();
                // Only a result of "success", in any letter case, adds data; any other result
                // shows the server's error message and hides the active spinner.
                if (responseDetail.result.equalsIgnoreCase("success")) {
                    ScreenData screenData = responseBean.screen_data;
                    ArrayList<Screen_Component> list = screenData.comp_array;
                    // When the screen has a title, it is sent to analytics, shown, and stored in
                    // app preferences keyed by the category id, so it can be read back further
                    // down.
                    if (screenData.getScreenProperties().getTitle() != null) {
                        sendStringToAnalytics(screenData.getScreenProperties().getTitle());
                        AppGlobals.getInstance().mainActivity.setScreenTitle(screenData.getScreenProperties().getTitle(), R.drawable.menu);
                        screen_title = screenData.getScreenProperties().getTitle();
                        SharedPreferences.Editor editor = Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit();
                        editor.putString(categoryId, screenData.getScreenProperties().getTitle()).apply();
                    }
                    if (!fromScrollDown) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (progressBarFooter != null) {
                            progressBarFooter.setVisibility(View.GONE);
                        }
                    }
                    // Every component's products are appended, so a page with two components of 10
                    // products each grows the list by 20.
                    for (Screen_Component screenComponent : responseBean.getScreen_data().getComp_array()) {
                        products.addAll(screenComponent.getElements().getProducts_array());
                    }
                    // This loops over the whole accumulated list, so products from earlier pages
                    // are passed to Utility.addTagToGoogleIndex again with each new page.
                    for (final Product_array productArray : products) {
                        Utility.addTagToGoogleIndex(productArray.getItemheading(), productArray.getItemid(), "0", "-1");
                    }
                    LayoutInflater inflater = AppGlobals.getInstance().mainActivity.getLayoutInflater();
                    // The empty-state layout is inflated into productEmptyLayout, tagged with its
                    // icon, title, message and button strings, and set as the grid's empty view.
                    View inflatedLayout = inflater.inflate(R.layout.common_empty_view, productEmptyLayout);
                    inflatedLayout.setTag(new EmptyLayoutData(R.string.empty_product_icon, R.string.empty_product_title, R.string.empty_product_messgge, R.string.continue_shoping_text));
                    productRecyclerView.setEmptyView(inflatedLayout);

                    // updateAdapters only creates the adapter on first use, so the new items are
                    // announced here: with previouscount 20 and a new size of 35, 15 items are
                    // inserted at position 20.
                    updateAdapters();
                    offset = products.size();
                    screen3_Adapter.notifyItemRangeInserted(previouscount, offset - previouscount);
                    // Reads back the stored title and falls back to "Products" when none was saved
                    // for this category id.
                    String title = Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getString(categoryId, "Products");
                    AppGlobals.getInstance().mainActivity.setScreenTitle(title, R.drawable.menu);
                } else {
                    Utility.displayToastMessage(responseDetail.errorMsg);
                    if (!fromScrollDown) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (progressBarFooter != null) {
                            progressBarFooter.setVisibility(View.GONE);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> baseTask, Constants.RequestParam requestParam) {
        // Hides both progress views, whichever one was shown.
        progressBar.setVisibility(View.GONE); progressBarFooter.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        // Only the cart id is matched, and that case only logs.
        switch (view.getId()) {
            case R.id.cart:
                Log.e("helloo", "helloo");
                break;

        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the accumulated products so that a rebuilt view can restore them and resume paging
        // from their count.
        outState.putParcelableArrayList(KEY_CHEST_DECOR_LIST, products);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void refreshView() {
        // Does nothing until an adapter exists. Otherwise it posts to the current thread's looper
        // so that the refresh runs after the current message. It hands the full list to the
        // adapter only while this fragment is the activity's current one, then resets the menu and
        // enables back navigation.
        if (screen3_Adapter == null)
            return;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppGlobals.getInstance().mainActivity.currentFragment instanceof Screen_3) {
                        if (products != null) {
                            screen3_Adapter.notifyItems(products);
                        }
                    }
                    AppGlobals.getInstance().mainActivity.updateMenu(null);
                    AppGlobals.getInstance().mainActivity.setBackEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the adapter around the shared products list once, attaches the paging listener and
     * checks the empty state. Later calls leave the existing adapter alone, so new items must be
     * announced separately, as onRequestCompleted does.
     */
    public void updateAdapters() {
        if (screen3_Adapter == null) {
            screen3_Adapter = new Screen3_Adapter(AppGlobals.getInstance().mainActivity, products);
            productRecyclerView.setAdapter(screen3_Adapter);
            productRecyclerView.setOnScrollListener(new ScrollListener());
            productRecyclerView.checkIfEmpty();
        }
    }


    /**
     * Loads the next page only while the last response reports pagination "cof", ignoring case,
     * or when a restored list has had no response yet.
     */
    public class ScrollListener extends EndlessScrollListener {

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            if (responseBean == null || responseBean.getScreen_data().getPagination().equalsIgnoreCase("cof")) {
                Screen_3.this.previouscount = totalItemsCount;
                fromScrollDown = true;
                if (categoryId != null && !categoryId.isEmpty()) {
                    UpdateView(categoryId, offset, fromScrollDown, false);
                } else if (tagId != null && !tagId.isEmpty()) {
                    UpdateView(tagId, offset, fromScrollDown, true);
                }
                Log.e("Load more ", "Load more " + "page = " + page + " total items count is =" + offset);
            }
        }
    }
}
