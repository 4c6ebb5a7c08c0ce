/*
 * Shows a payment outcome from its arguments and, for a paid order, confirms it with the server
 * and resets the stored cart count to 0. The argument keys are the ones SelectPaymentFragment
 * fills in. The confirm reply itself is ignored; only a failed request shows a toast. The continue
 * button opens a new catalogue home screen.
 */
package catalog.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;

import com.dortevel.master.global.AppGlobals;
import com.instappy.riyaz.tv.R;

/**
 * Outcome of a payment: status, order and transaction. A paid order is confirmed to the server
 * and the cart count starts again from 0.
 */
public class ThanksFragment extends CommonRetailFragment implements AppRequest {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.thanks_fragment, container, false);
        screen_title = getString(R.string.order_status);
        backEnabled = true;
        // Missing arguments are treated as an empty bundle, so every field falls back to its
        // default: unpaid, with blank ids.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        boolean paid = args.getBoolean("gottransactionstatus", false);
        String orderId = args.getString("orderId", "");
        String transactionId = args.getString("transactionId", "");
        ((TextView) view.findViewById(R.id.transactionStatus)).setText(args.getString("transaction_status", ""));
        ((TextView) view.findViewById(R.id.orderId)).setText(getString(R.string.order_id_label, orderId));
        ((TextView) view.findViewById(R.id.paymentGateway)).setText(args.getString("paymentGateway", ""));
        ((TextView) view.findViewById(R.id.transactionId)).setText(getString(R.string.transaction_id_label, transactionId));
        Button continueShopping = (Button) view.findViewById(R.id.continueShopping);
        Utility.setBackground(continueShopping);
        continueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.getInstance().mainActivity.showFragment(new Screen_1_updated());
            }
        });
        // The confirm request is sent only when the payment succeeded and the device is online.
        // The count is reset once the request is sent, not when it succeeds, and a paid order seen
        // offline does neither.
        if (paid && Utility.isNetworkConnectionAvailable(getActivity())) {
            ApiRequests.getInstance().confirmOrder(AppGlobals.getInstance().mainActivity, this, Constants.RequestParam.CONFIRM_ORDER,
                    orderId, args.getString("payment_type", ""), transactionId);
            Utility.getAppPreferences(getActivity()).edit().putInt(Constants.CART_COUNT, 0).apply();
        }
        return view;
    }

    /**
     * Start and completion are ignored, so this screen shows no progress for the confirm request.
     */
    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam requestParam) {
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam requestParam) {
        // Only a failed confirm is reported, with a generic retry message.
        Utility.displayToastMessage(R.string.try_again);
    }
}
