/*
 * Loads one catalogue screen's component list from the server and shows it, then sends any
 * add-to-cart that was queued before a login. onCreateView reads the category id and calls
 * loadScreen, which requests SCREEN_DETAIL. onRequestCompleted sets the title, builds
 * Screen1_Adapter_Updated from the component array and posts sendPendingAddToCart. The pending
 * request goes to the row adapter stored at the saved position when one exists, otherwise back to
 * this fragment, whose ADD_TO_CART branch bumps the stored cart count. Subclasses reuse this flow
 * through the protected fields and loadScreen.
 */
package catalog.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import catalog.adapter.CatagoryAdapter;
import catalog.adapter.Screen1_Adapter_Updated;
import catalog.beans.Cart_Bean;
import catalog.beans.ResponseBean;
import catalog.beans.ScreenData;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;

import com.dortevel.master.global.AppGlobals;
import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;

/**
 * Catalogue home: the components (banners, category/product rows) of the catalogue screen named by
 * "category_id" (none = the home screen). After a login started from a home tile it sends the
 * add-to-cart the user asked for (prefs "cartBean" and "POSITION").
 */
public class Screen_1_updated extends CommonRetailFragment implements AppRequest {

    /**
     * getInstance creates this on its first call and returns the same object afterwards; objects
     * built with new elsewhere are separate from it.
     */
    private static Screen_1_updated instance;
    protected RecyclerView componentList;
    protected Screen1_Adapter_Updated adapter;
    protected String categoryId;

    public static Screen_1_updated getInstance() {
        if (instance == null) {
            instance = new Screen_1_updated();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_1_updated, container, false);
        componentList = (RecyclerView) view.findViewById(R.id.componentList);
        componentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        progress = (LinearLayout) view.findViewById(R.id.progress);
        // Missing arguments or a missing key give "", which is passed to the request as it is.
        categoryId = getArguments() == null ? "" : getArguments().getString(Constants.CATEGORY_ID, "");
        loadScreen();
        return view;
    }

    protected void loadScreen() {
        if (networkAvailable()) {
            ApiRequests.getInstance().getScreenData(getActivity(), this, Constants.RequestParam.SCREEN_DETAIL, categoryId);
        }
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // Back is disabled after the base refresh; the subclass calls this and then enables back
        // again.
        AppGlobals.getInstance().mainActivity.setBackEnabled(false);
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
        progress.setVisibility(View.GONE);
        ResponseBean responseBean = new Gson().fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
        if (responseBean == null || responseBean.getResponse() == null) {
            return;
        }
        // This branch is reached only when no row adapter took the reply.
        if (requestParam == Constants.RequestParam.ADD_TO_CART) {
            ScreenData data = responseBean.getScreen_data();
            if (data != null && Constants.ADDED_TO_CART.equalsIgnoreCase(data.getStatus())) {
                Utility.displayToastMessage(R.string.added_to_cart);
                // Each success adds one whatever the line's quantity; for example, a stored 4
                // becomes 5, and DO_ANIMATION is set together with it.
                int count = Utility.getAppPreferences(getActivity()).getInt(Constants.CART_COUNT, 0);
                Utility.getAppPreferences(getActivity()).edit().putInt(Constants.CART_COUNT, count + 1)
                        .putBoolean(Constants.DO_ANIMATION, true).apply();
            } else {
                Utility.displayToastMessage(R.string.add_to_cart_failed);
            }
            return;
        }
        // A non-success reply toasts the server's error message, or an empty one, and leaves the
        // current list in place.
        if (!Constants.SUCCESS.equalsIgnoreCase(responseBean.getResponse().result)) {
            Utility.displayToastMessage(responseBean.getResponse().errorMsg == null ? "" : responseBean.getResponse().errorMsg);
            return;
        }
        ScreenData screenData = responseBean.getScreen_data();
        // The title is replaced only when the reply carries one; it is then pushed to the activity
        // and to analytics.
        if (screenData.getScreenProperties() != null && screenData.getScreenProperties().getTitle() != null) {
            screen_title = screenData.getScreenProperties().getTitle();
            AppGlobals.getInstance().mainActivity.setScreenTitle(screen_title, 0);
            sendStringToAnalytics(screen_title);
        }
        // Every good reply builds a new adapter, so its singleProductsHashmap starts over with it.
        adapter = new Screen1_Adapter_Updated(getActivity(), screenData.getComp_array());
        componentList.setAdapter(adapter);
        // post defers the send until the current UI work has finished, so the new adapter is
        // already in place when the pending request looks up its row.
        componentList.post(new Runnable() {
            @Override
            public void run() {
                sendPendingAddToCart();
            }
        });
    }

    /** The add-to-cart that was waiting for the login, sent through the tile row it came from. */
    private void sendPendingAddToCart() {
        // An empty or missing value means nothing is pending; a null getActivity means the
        // fragment is no longer attached.
        String json = Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getString(Constants.CART_BEAN_TAG, "");
        if (json == null || json.isEmpty() || getActivity() == null) {
            return;
        }
        int position = Utility.getAppPreferences(getActivity()).getInt(Constants.POSITION, 0);
        // The keys are cleared before the JSON is parsed and the network is checked, so a pending
        // request that cannot be sent is dropped, not retried.
        Utility.getAppPreferences(getActivity()).edit().remove(Constants.CART_BEAN_TAG).remove(Constants.POSITION)
                .remove(Constants.ISFROMLOGINFRAGMENT).apply();
        Cart_Bean cartBean = new Gson().fromJson(json, Cart_Bean.class);
        if (cartBean == null || !Utility.isNetworkConnectionAvailable(getActivity())) {
            return;
        }
        // The row is looked up by the stored position, 0 by default; with no adapter or no row
        // there, the reply comes to this fragment's onRequestCompleted.
        CatagoryAdapter row = adapter == null ? null : adapter.singleProductsHashmap.get(position);
        AppRequest listener = row != null ? row : this;
        ApiRequests.getInstance().addToCartFromHomeScreeen(AppGlobals.getInstance().mainActivity, listener,
                Constants.RequestParam.ADD_TO_CART, cartBean, position);
    }
}
