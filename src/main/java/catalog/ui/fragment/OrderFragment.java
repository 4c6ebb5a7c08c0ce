/*
 * Lists the user's orders as one text line each. onCreateView requests MY_ORDER when the network
 * is available. onRequestCompleted formats each order through R.string.order_row with its id,
 * date, amount and status, and sets a fresh ArrayAdapter. A failed or incomplete reply gives an
 * empty list, which the ListView swaps for the empty-orders text.
 */
package catalog.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import catalog.beans.ResponseBean;
import catalog.beans.ScreenData;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.widget.CommonRetailFragment;

import com.dortevel.master.global.AppGlobals;
import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;

import java.util.ArrayList;

/**
 * The customer's orders: one row per order (number, date, amount, status).
 */
public class OrderFragment extends CommonRetailFragment implements AppRequest {

    private ListView orderList;
    private TextView emptyOrders;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_fragment, container, false);
        screen_title = getString(R.string.my_orders);
        backEnabled = true;
        orderList = (ListView) view.findViewById(R.id.orderList);
        emptyOrders = (TextView) view.findViewById(R.id.emptyOrders);
        progress = (LinearLayout) view.findViewById(R.id.progress);
        // The empty text is shown whenever the list has no adapter or no rows, which includes
        // before any reply arrives and while offline.
        orderList.setEmptyView(emptyOrders);
        if (networkAvailable()) {
            ApiRequests.getInstance().getMyOrders(AppGlobals.getInstance().mainActivity, this, Constants.RequestParam.MY_ORDER);
        }
        return view;
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
        progress.setVisibility(View.GONE);
        ResponseBean responseBean = new Gson().fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
        ArrayList<String> rows = new ArrayList<String>();
        // Any missing part, or a result other than SUCCESS, leaves rows empty instead of failing.
        if (responseBean != null && responseBean.getResponse() != null
                && Constants.SUCCESS.equalsIgnoreCase(responseBean.getResponse().result)
                && responseBean.getScreen_data() != null && responseBean.getScreen_data().getOrders() != null) {
            for (ScreenData.Order order : responseBean.getScreen_data().getOrders()) {
                rows.add(getString(R.string.order_row, order.getOrder_id(), order.getOrder_date(), order.getAmount(), order.getStatus()));
            }
        }
        // A new adapter is set on every reply, replacing the previous rows.
        orderList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
