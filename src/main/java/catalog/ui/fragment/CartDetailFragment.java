/*
 * Runs the checkout screen: it fills CartDetailsNewAdapter with the amount summary, the delivery
 * time slots and the delivery address, then places the order. Opened with arguments, it takes the
 * cart id, totals, taxes and slots from them. Opened without, refreshView asks for the cart and
 * works out the totals again with the last kept discount. Each refresh also asks for the address,
 * unless the customer was just sent to the profile to add a phone number, which is flagged in the
 * preferences. A placed order passes the amount, order id, address and payment options on to
 * SelectPaymentFragment.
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

import catalog.adapter.CartDetailsNewAdapter;
import catalog.beans.CartTotalAmountWithTaxes;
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
 * Checkout (CartDetailsNewAdapter): the delivery address, the delivery time slot and the amount to
 * pay; placing the order leads to the payment choice. A customer without a phone number is sent to
 * the profile first. Opened without arguments (back from the profile) it reads the cart again, with the
 * discount the cart applied.
 */
public class CartDetailFragment extends CommonRetailFragment implements AppRequest {

    /** The delivery time slots the cart's reply offered (ArrayList of TimeDelivery). */
    public static final String DELIVERY_SLOTS = "DELIVERY_SLOTS";
    private CartDetailsNewAdapter detailsAdapter;
    /**
     * Empty until set from the arguments or a cart reply; sent with PLACE_ORDER.
     */
    private String cartId = "";
    /**
     * The total with taxes and discount, shown in the summary and sent as the order amount.
     */
    private float totalAmount;
    /** The discount the cart applied, kept for the checkout opened again without arguments (back from the profile). */
    private static float promoDiscount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cart_detail_fragment, container, false);
        screen_title = getString(R.string.checkout);
        backEnabled = true;
        RecyclerView details = (RecyclerView) view.findViewById(R.id.cartDetailList);
        details.setLayoutManager(new LinearLayoutManager(getActivity()));
        detailsAdapter = new CartDetailsNewAdapter(getActivity());
        details.setAdapter(detailsAdapter);
        Button placeOrder = (Button) view.findViewById(R.id.placeOrder);
        progress = (LinearLayout) view.findViewById(R.id.progress);
        Utility.setBackground(placeOrder);
        placeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
        if (getArguments() != null) {
            Bundle args = getArguments();
            cartId = args.getString(Constants.INTENT_CART_ID, "");
            totalAmount = args.getFloat(Constants.INTENT_TOTAL_AMOUNT, 0);
            // Overwrites the kept discount; an argument bundle without it resets the discount to
            // 0.
            promoDiscount = args.getFloat(Constants.INTENT_PROMO_DISCOUNT, 0);
            float serviceTax = args.getFloat(Constants.INTENT_SERVICE_TAX, 0);
            float vatTax = args.getFloat(Constants.INTENT_VAT_TAX, 0);
            // The subtotal is rebuilt from the total: total minus both taxes plus the discount.
            // Example: a total of 105, service tax 5, VAT 10 and discount 10 give a subtotal of
            // 100.
            detailsAdapter.setSummary(totalAmount - serviceTax - vatTax + promoDiscount, promoDiscount, serviceTax, vatTax, totalAmount);
            @SuppressWarnings("unchecked")
            ArrayList<TimeDelivery> slots = (ArrayList<TimeDelivery>) args.getSerializable(DELIVERY_SLOTS);
            // slots is null when the bundle has no DELIVERY_SLOTS entry.
            detailsAdapter.setTimeSlots(slots);
        }
        String phone = Utility.getAppPreferences(getActivity()).getString(Constants.PHONE, "");
        // Without a stored phone number the profile opens first, and the flag stops refreshView
        // from loading; with one the flag is cleared, so later refreshes load normally.
        if (phone == null || phone.isEmpty()) {
            Utility.getAppPreferences(getActivity()).edit().putBoolean(Constants.CHECKOUT_TO_PROFILE, true).apply();
            AppGlobals.getInstance().mainActivity.showFragment(new ProfileFragment());
        } else {
            Utility.getAppPreferences(getActivity()).edit().putBoolean(Constants.CHECKOUT_TO_PROFILE, false).apply();
        }
        return view;
    }

    private void load() {
        if (!networkAvailable()) {
            return;
        }
        // Only a checkout opened without arguments needs the cart, since the arguments already
        // carry its id and totals.
        if (getArguments() == null) {
            ApiRequests.getInstance().getCartItems(AppGlobals.getInstance().mainActivity, this, Constants.RequestParam.GET_CART_ITEMS);
        }
        // The address is fetched on every load, so one just added in the address form shows on
        // return.
        ApiRequests.getInstance().fetchAddress(AppGlobals.getInstance().mainActivity, this, Constants.RequestParam.FETCH_ADDRESS);
    }

    /** Loads the address (again: back from the address form) and, without arguments, the cart. */
    @Override
    public void refreshView() {
        super.refreshView();
        // While the customer is being sent to the profile, no request is made.
        if (!Utility.getAppPreferences(getActivity()).getBoolean(Constants.CHECKOUT_TO_PROFILE, false)) {
            load();
        }
    }

    private void placeOrder() {
        // An order needs an address; without one only a toast is shown.
        if (detailsAdapter.getAddress() == null) {
            Utility.displayToastMessage(R.string.add_address_first);
        } else if (networkAvailable()) {
            // The payment type is left empty at this step; the selected time slot's text is sent,
            // or "" when no slot is selected.
            ApiRequests.getInstance().placeOrder(AppGlobals.getInstance().mainActivity, this, Constants.RequestParam.PLACE_ORDER,
                    cartId, "", String.valueOf(totalAmount),
                    detailsAdapter.getSelectedTime() == null ? "" : detailsAdapter.getSelectedTime().getTime());
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
        progress.setVisibility(View.GONE);
        // String.valueOf turns a null reply into "null", which Gson parses to null and the next
        // check catches.
        ResponseBean responseBean = new Gson().fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
        if (responseBean == null || responseBean.getResponse() == null) {
            return;
        }
        ScreenData screenData = responseBean.getScreen_data();
        // Counts as success only when result matches Constants.SUCCESS, ignoring case, and
        // screen_data is present.
        boolean success = Constants.SUCCESS.equalsIgnoreCase(responseBean.getResponse().result) && screenData != null;
        // A failed cart reply changes nothing. The totals use the kept promoDiscount, so a cart
        // loaded again without arguments keeps the discount applied earlier.
        if (requestParam == Constants.RequestParam.GET_CART_ITEMS && success && screenData.getCart_items() != null) {
            cartId = screenData.getCart_id();
            float subtotal = Utility.getSubtotal(screenData.getCart_items());
            CartTotalAmountWithTaxes taxes = Utility.getTotalAmountBasisOfTaxes(subtotal, promoDiscount);
            totalAmount = taxes.getTotalAmount();
            detailsAdapter.setSummary(subtotal, promoDiscount, taxes.getServiceTax(), taxes.getVatTax(), totalAmount);
            detailsAdapter.setTimeSlots(screenData.getDelivery_slots());
        } else if (requestParam == Constants.RequestParam.FETCH_ADDRESS) {
            // A failed reply, or a success without an address, clears the address, which blocks
            // placeOrder until a later fetch succeeds.
            detailsAdapter.setAddress(success ? screenData.getAddress() : null);
        } else if (requestParam == Constants.RequestParam.PLACE_ORDER) {
            // A success without an order id also ends in the error toast.
            if (success && screenData.getOrder_id() != null) {
                SelectPaymentFragment fragment = new SelectPaymentFragment();
                Bundle bundle = new Bundle();
                bundle.putFloat(Constants.INTENT_TOTAL_AMOUNT, totalAmount);
                bundle.putString(Constants.INTENT_ORDER_ID, screenData.getOrder_id());
                bundle.putParcelable(Constants.INTENT_ADDRESS_STRING, detailsAdapter.getAddress());
                // The reply's payment options go along to the payment screen.
                bundle.putSerializable(SelectPaymentFragment.PAYMENT_OPTIONS, screenData.getPayment_options());
                fragment.setArguments(bundle);
                AppGlobals.getInstance().mainActivity.showFragment(fragment);
            } else {
                Utility.displayToastMessage(responseBean.getResponse().errorMsg == null ? "" : responseBean.getResponse().errorMsg);
            }
        }
    }
}
