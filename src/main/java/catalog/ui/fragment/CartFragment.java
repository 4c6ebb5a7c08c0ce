/*
 * Shows the user's cart from the server's reply and hands its totals to the checkout screen.
 * onCreateView either sends an add-to-cart passed in its arguments or requests the cart items
 * directly. Both replies reach onRequestCompleted, which branches on requestParam; the add-to-cart
 * branch reloads the cart through updateView. A good cart reply stores the taxes and the total
 * quantity in app preferences, keeps the delivery slots, and passes the items, cart id and
 * subtotal to showCart, which creates or refreshes the single CartAdapter. openCheckout reads the
 * amounts back from that adapter, so it does nothing before the first cart reply.
 */
package catalog.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.adapter.CartAdapter;
import catalog.beans.Cart_Bean;
import catalog.beans.ResponseBean;
import catalog.beans.ScreenData;
import catalog.beans.TimeDelivery;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;

import com.dortevel.master.global.AppGlobals;
import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;

import java.util.ArrayList;

/**
 * The cart: its lines, a promo code row and a summary row (CartAdapter, at the tax rates the cart
 * reply names), and the checkout button.
 * A "cartBean" argument (an add-to-cart waiting for the login) is sent first.
 */
public class CartFragment extends CommonRetailFragment implements AppRequest {

    /**
     * After a non-empty reply, the list shows the item rows followed by the two extra rows that
     * showCart appends.
     */
    private RecyclerView cartList;
    private TextView emptyCart;
    private Button checkout;
    private CartAdapter cartAdapter;
    /**
     * Replaced by every good cart reply and null until then; it is forwarded unchanged to
     * CartDetailFragment, so it may be null there.
     */
    private ArrayList<TimeDelivery> deliverySlots;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cart_fragment, container, false);
        screen_title = getString(R.string.my_cart);
        backEnabled = true;
        cartList = (RecyclerView) view.findViewById(R.id.cartList);
        cartList.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyCart = (TextView) view.findViewById(R.id.emptyCart);
        progress = (LinearLayout) view.findViewById(R.id.progress);
        checkout = (Button) view.findViewById(R.id.checkout);
        Utility.setBackground(checkout);
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCheckout();
            }
        });
        // The pending line is read only when arguments exist and hold a Parcelable under
        // CART_BEAN_TAG.
        Cart_Bean pending = getArguments() == null ? null : (Cart_Bean) getArguments().getParcelable(Constants.CART_BEAN_TAG);
        // Without a network the pending line stays in the arguments and only updateView runs,
        // which itself sends nothing while offline.
        if (pending != null && Utility.isNetworkConnectionAvailable(getActivity())) {
            // The key and the ISFROMLOGINFRAGMENT preference are cleared before sending, so a
            // later onCreateView with the same arguments does not send the line a second time.
            getArguments().remove(Constants.CART_BEAN_TAG);
            Utility.getAppPreferences(getActivity()).edit().remove(Constants.ISFROMLOGINFRAGMENT).apply();
            // The reply returns as ADD_TO_CART; that branch toasts and then calls updateView, so
            // the cart is loaded after the add has been handled.
            ApiRequests.getInstance().sendAddToCartRequest(AppGlobals.getInstance().mainActivity, this,
                    Constants.RequestParam.ADD_TO_CART, pending);
        } else {
            updateView();
        }
        return view;
    }

    /** Loads the cart again (after a line was removed). */
    public void updateView() {
        // When networkAvailable() is false nothing is requested; otherwise the reply arrives as
        // GET_CART_ITEMS.
        if (networkAvailable()) {
            ApiRequests.getInstance().getCartItems(AppGlobals.getInstance().mainActivity, this,
                    Constants.RequestParam.GET_CART_ITEMS);
        }
    }

    private void openCheckout() {
        // No adapter exists until the first cart reply, so a tap before then is ignored.
        if (cartAdapter == null || cartAdapter.cartItemList == null) {
            return;
        }
        ArrayList<Cart_Bean> lines = new ArrayList<Cart_Bean>();
        // Rows are filtered only to test that at least one row has an item id; the bundle below
        // carries the adapter's totals, not these lines.
        for (Cart_Bean line : cartAdapter.cartItemList) {
            if (line.getItemId() != null) {
                lines.add(line);
            }
        }
        if (lines.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        // The amounts are the adapter's fields as they stand when the button is tapped.
        bundle.putString(Constants.INTENT_CART_ID, cartAdapter.cartId);
        bundle.putFloat(Constants.INTENT_TOTAL_AMOUNT, cartAdapter.totalAmount);
        bundle.putFloat(Constants.INTENT_VAT_TAX, cartAdapter.vatTax);
        bundle.putFloat(Constants.INTENT_SERVICE_TAX, cartAdapter.serviceTax);
        bundle.putFloat(Constants.INTENT_PROMO_DISCOUNT, cartAdapter.couponCodeAmount);
        bundle.putSerializable(CartDetailFragment.DELIVERY_SLOTS, deliverySlots);
        CartDetailFragment cartDetailFragment = new CartDetailFragment();
        cartDetailFragment.setArguments(bundle);
        AppGlobals.getInstance().mainActivity.showFragment(cartDetailFragment);
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
        // Progress is hidden for every request type before the reply is checked.
        progress.setVisibility(View.GONE);
        // String.valueOf turns a null response into "null", which Gson parses to null, so the
        // early return leaves the screen as it was.
        ResponseBean responseBean = new Gson().fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
        if (responseBean == null || responseBean.getResponse() == null) {
            return;
        }
        ScreenData screenData = responseBean.getScreen_data();
        // The add-to-cart outcome is judged by the status field alone, whatever the result field
        // says, and the cart is reloaded in both cases.
        if (requestParam == Constants.RequestParam.ADD_TO_CART) {
            if (screenData != null && Constants.ADDED_TO_CART.equalsIgnoreCase(screenData.getStatus())) {
                Utility.displayToastMessage(R.string.added_to_cart);
            } else {
                Utility.displayToastMessage(R.string.add_to_cart_failed);
            }
            updateView();
            return;
        }
        // A failed reply, or one without screen data, shows the empty state: an empty list, cart
        // id "" and total 0, which hide the list and the checkout button.
        if (!Constants.SUCCESS.equalsIgnoreCase(responseBean.getResponse().result) || screenData == null) {
            showCart(new ArrayList<Cart_Bean>(), "", 0);
            return;
        }
        if (screenData.taxes != null) {
            // Taxes are kept as JSON under TAX_JSON; a reply without taxes leaves the previously
            // stored value in place.
            Utility.getAppPreferences(getActivity()).edit().putString(Constants.TAX_JSON, new Gson().toJson(screenData.taxes)).apply();
        }
        deliverySlots = screenData.getDelivery_slots();
        ArrayList<Cart_Bean> items = screenData.getCart_items() == null ? new ArrayList<Cart_Bean>() : screenData.getCart_items();
        // The stored count sums quantities rather than rows; for example, lines of quantity 2 and
        // 3 store 5 under CART_COUNT.
        int count = 0;
        for (Cart_Bean item : items) {
            count += item.getQuantity();
        }
        Utility.getAppPreferences(getActivity()).edit().putInt(Constants.CART_COUNT, count).apply();
        showCart(items, screenData.getCart_id(), Utility.getSubtotal(items));
    }

    private void showCart(ArrayList<Cart_Bean> items, String cartId, float total) {
        // The rows are copied so that the extra rows are not added to the reply's own list.
        boolean empty = items.isEmpty();
        emptyCart.setVisibility(empty ? View.VISIBLE : View.GONE);
        cartList.setVisibility(empty ? View.GONE : View.VISIBLE);
        checkout.setVisibility(empty ? View.GONE : View.VISIBLE);
        ArrayList<Cart_Bean> rows = new ArrayList<Cart_Bean>(items);
        if (!empty) {
            // Two placeholder beans, labelled "Promo Code" and "Cart summery" in their last field,
            // follow the items only when the cart is non-empty.
            rows.add(new Cart_Bean("", null, null, null, null, "", 0, null, "Promo Code"));
            rows.add(new Cart_Bean("", null, null, null, null, "", 0, null, "Cart summery"));
        }
        // The first reply creates the adapter and sets cartId on it. Later replies go through
        // notifyDataSet with the new rows, total and cart id, so openCheckout always reads the
        // same adapter.
        if (cartAdapter == null) {
            cartAdapter = new CartAdapter(getActivity(), rows, this, total);
            cartAdapter.cartId = cartId;
            cartList.setAdapter(cartAdapter);
        } else {
            cartAdapter.notifyDataSet(rows, total, cartId);
        }
    }
}
