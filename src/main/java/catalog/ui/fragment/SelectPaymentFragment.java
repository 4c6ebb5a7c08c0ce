/*
 * Shows the shop's payment options for a placed order and, when CCAvenue is chosen, starts that
 * payment and opens ThanksFragment with the result. onCreateView reads the order id, total and
 * address from the arguments, plus the option list under PAYMENT_OPTIONS, and hands them all to
 * SelectPaymentAdapter, which serves as both the list adapter and its click listener.
 * on_ccavanueCilck uses the stored orderId and totalAmount, so it relies on onCreateView having
 * run first.
 */
package catalog.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import catalog.adapter.SelectPaymentAdapter;
import catalog.beans.Address;
import catalog.beans.PaymentOptionBean;
import catalog.common.CatalogueGlobalSinglton;
import catalog.utils.Constants;
import catalog.widget.CommonRetailFragment;

import com.dortevel.master.global.AppGlobals;
import com.instappy.riyaz.tv.R;

import java.util.ArrayList;

import payment.ccavenue.CCAvenuePayment;

/**
 * Payment choice for a placed order among the options the shop offers: cash on delivery, CCAvenue or
 * another gateway (SelectPaymentAdapter handles the taps; CCAvenue comes back here).
 */
public class SelectPaymentFragment extends CommonRetailFragment {

    /** The payment options the shop offers for the order (placeorder's reply). */
    public static final String PAYMENT_OPTIONS = "PAYMENT_OPTIONS";

    /**
     * This is null when the arguments or the key are missing, and it is passed on as it is.
     */
    private String orderId;
    /**
     * This is 0 when absent; it is sent as a string, so for example 1200.0f goes out as "1200.0".
     */
    private float totalAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_payment_fragment, container, false);
        screen_title = getString(R.string.select_payment);
        backEnabled = true;
        Address address = null;
        if (getArguments() != null) {
            orderId = getArguments().getString(Constants.INTENT_ORDER_ID);
            totalAmount = getArguments().getFloat(Constants.INTENT_TOTAL_AMOUNT, 0);
            address = getArguments().getParcelable(Constants.INTENT_ADDRESS_STRING);
        }
        // The cast assumes the serialized list holds PaymentOptionBean; a missing list becomes an
        // empty one, so no options are shown.
        @SuppressWarnings("unchecked")
        ArrayList<PaymentOptionBean> options = getArguments() == null ? null
                : (ArrayList<PaymentOptionBean>) getArguments().getSerializable(PAYMENT_OPTIONS);
        if (options == null) {
            options = new ArrayList<PaymentOptionBean>();
        }
        ListView paymentList = (ListView) view.findViewById(R.id.paymentList);
        SelectPaymentAdapter adapter = new SelectPaymentAdapter(this, options, totalAmount, address, orderId);
        paymentList.setAdapter(adapter);
        // The same adapter receives the taps, which is how it calls back into this fragment.
        paymentList.setOnItemClickListener(adapter);
        return view;
    }

    /** Pays through CCAvenue and shows the outcome. */
    public void on_ccavanueCilck() {
        CatalogueGlobalSinglton catalogue = CatalogueGlobalSinglton.getInstance();
        // The merchant id and access code come from CatalogueGlobalSinglton; the reply URLs are
        // the constants REDIRECT_URL and CANCEL_URL.
        CCAvenuePayment.pay(catalogue.merchantId, catalogue.merchantAccessCode, orderId, String.valueOf(totalAmount),
                Constants.REDIRECT_URL, Constants.CANCEL_URL, new CCAvenuePayment.PaymentListener() {
                    @Override
                    public void onPaymentResult(boolean paid, String transactionId, String status) {
                        // The outcome is passed under the keys ThanksFragment reads; it confirms
                        // the order with the server only when gottransactionstatus is true.
                        ThanksFragment thanksFragment = new ThanksFragment();
                        Bundle b = new Bundle();
                        b.putBoolean("gottransactionstatus", paid);
                        b.putString("orderId", orderId);
                        b.putString("paymentGateway", "CCAvenue");
                        b.putString("payment_type", String.valueOf(Constants.PAYMENT_GATEWAY));
                        b.putString("transactionId", transactionId);
                        b.putString("transaction_status", status);
                        thanksFragment.setArguments(b);
                        AppGlobals.getInstance().mainActivity.showFragment(thanksFragment);
                    }
                });
    }
}
