package catalog.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.beans.Address;
import catalog.beans.Cart_Bean;
import catalog.beans.ResponseBean;
import catalog.beans.ScreenData;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;
import catalog.widget.CurrencyTextView;

import com.dortevel.master.global.AppGlobals;
import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;

/**
 * Checkout: the delivery address and the amount to pay; placing the order leads to the payment
 * choice. A customer without a phone number is sent to the profile first; without an address, to
 * the address form. Opened without arguments (back from the profile) it reads the cart again.
 */
public class CartDetailFragment extends CommonRetailFragment implements AppRequest {

    private TextView addressText;
    private CurrencyTextView totalText;
    private Button changeAddress, placeOrder;
    private LinearLayout progress;
    private Address address;
    private String cartId = "";
    private float totalAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cart_detail_fragment, container, false);
        screen_title = getString(R.string.checkout);
        addressText = (TextView) view.findViewById(R.id.addressText);
        totalText = (CurrencyTextView) view.findViewById(R.id.totalText);
        changeAddress = (Button) view.findViewById(R.id.changeAddress);
        placeOrder = (Button) view.findViewById(R.id.placeOrder);
        progress = (LinearLayout) view.findViewById(R.id.progress);
        Utility.setBackground(changeAddress);
        Utility.setBackground(placeOrder);
        changeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNewAddressFragment fragment = new AddNewAddressFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable(Constants.INTENT_ADDRESS_STRING, address);
                bundle.putInt(Constants.USER_CAME_FROM_TO_ADD_NEWADDRESS, 1);
                fragment.setArguments(bundle);
                AppGlobals.getInstance().mainActivity.showFragment(fragment);
            }
        });
        placeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
        if (getArguments() != null) {
            cartId = getArguments().getString(Constants.INTENT_CART_ID, "");
            totalAmount = getArguments().getFloat(Constants.INTENT_TOTAL_AMOUNT, 0);
            totalText.setText(String.valueOf(totalAmount));
        }
        String phone = Utility.getAppPreferences(getActivity()).getString(Constants.PHONE, "");
        if (phone == null || phone.isEmpty()) {
            Utility.getAppPreferences(getActivity()).edit().putBoolean(Constants.CHECKOUT_TO_PROFILE, true).apply();
            AppGlobals.getInstance().mainActivity.showFragment(new ProfileFragment());
        } else {
            Utility.getAppPreferences(getActivity()).edit().putBoolean(Constants.CHECKOUT_TO_PROFILE, false).apply();
            load();
        }
        return view;
    }

    private void load() {
        if (!Utility.isNetworkConnectionAvailable(getActivity())) {
            Utility.displayToastMessage(R.string.no_internet_alert);
            return;
        }
        if (getArguments() == null) {
            ApiRequests.getInstance().getCartItems(AppGlobals.getInstance().mainActivity, this, Constants.RequestParam.GET_CART_ITEMS);
        }
        ApiRequests.getInstance().fetchAddress(AppGlobals.getInstance().mainActivity, this, Constants.RequestParam.FETCH_ADDRESS);
    }

    @Override
    public void refreshView() {
        super.refreshView();
        AppGlobals.getInstance().mainActivity.setBackEnabled(true);
    }

    private void placeOrder() {
        if (address == null) {
            Utility.displayToastMessage(R.string.add_address_first);
        } else if (Utility.isNetworkConnectionAvailable(getActivity())) {
            ApiRequests.getInstance().placeOrder(AppGlobals.getInstance().mainActivity, this, Constants.RequestParam.PLACE_ORDER,
                    cartId, "", String.valueOf(totalAmount));
        } else {
            Utility.displayToastMessage(R.string.no_internet_alert);
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam requestParam) {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
        progress.setVisibility(View.GONE);
        ResponseBean responseBean = new Gson().fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
        if (responseBean == null || responseBean.getResponse() == null) {
            return;
        }
        ScreenData screenData = responseBean.getScreen_data();
        boolean success = Constants.SUCCESS.equalsIgnoreCase(responseBean.getResponse().result) && screenData != null;
        if (requestParam == Constants.RequestParam.GET_CART_ITEMS && success && screenData.getCart_items() != null) {
            cartId = screenData.getCart_id();
            float subtotal = 0;
            for (Cart_Bean item : screenData.getCart_items()) {
                String price = item.getPrice() == null || item.getPrice().isEmpty() ? item.getActualPrice() : item.getPrice();
                try {
                    subtotal += Float.parseFloat(Utility.removeCommas(price)) * item.getQuantity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            totalAmount = Utility.getTotalAmountBasisOfTaxes(subtotal, 0).getTotalAmount();
            totalText.setText(String.valueOf(totalAmount));
        } else if (requestParam == Constants.RequestParam.FETCH_ADDRESS) {
            address = success ? screenData.getAddress() : null;
            if (address != null) {
                addressText.setText(address.getName() + "\n" + address.getAddress() + "\n" + address.getCity() + " "
                        + address.getPincode() + "\n" + address.getState() + ", " + address.getCountry() + "\n" + address.getPhone());
                changeAddress.setText(R.string.change_address);
            } else {
                addressText.setText(R.string.no_address);
                changeAddress.setText(R.string.add_new_address);
            }
        } else if (requestParam == Constants.RequestParam.PLACE_ORDER) {
            if (success && screenData.getOrder_id() != null) {
                SelectPaymentFragment fragment = new SelectPaymentFragment();
                Bundle bundle = new Bundle();
                bundle.putFloat(Constants.INTENT_TOTAL_AMOUNT, totalAmount);
                bundle.putString(Constants.INTENT_ORDER_ID, screenData.getOrder_id());
                bundle.putParcelable(Constants.INTENT_ADDRESS_STRING, address);
                fragment.setArguments(bundle);
                AppGlobals.getInstance().mainActivity.showFragment(fragment);
            } else {
                Utility.displayToastMessage(responseBean.getResponse().errorMsg == null ? "" : responseBean.getResponse().errorMsg);
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam requestParam) {
        progress.setVisibility(View.GONE);
        Utility.displayToastMessage(R.string.try_again);
    }
}
