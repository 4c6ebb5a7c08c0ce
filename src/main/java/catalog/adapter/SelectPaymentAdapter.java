/*
 * Lists the payment options for an order and sends a tapped option down its checkout path. getView
 * shows each option's title and icon in the theme colour and stores the title on the row view
 * under the payment-type tag key. onItemClick is the list's item-click callback: it reads that tag
 * back and matches it, ignoring case, against localized option names. Cash on delivery opens the
 * thanks screen directly, CC Avenue is handed back to the owning SelectPaymentFragment, and the
 * generic gateway option only shows a toast.
 */
package catalog.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import catalog.beans.Address;
import catalog.beans.PaymentOptionBean;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.ui.fragment.SelectPaymentFragment;
import catalog.ui.fragment.ThanksFragment;
import catalog.utils.Constants;
import catalog.utils.Utility;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also implements AppRequest, the callback set used by BaseTask requests. Here the started
 * callback is empty and the failed callback only logs.
 */
public class SelectPaymentAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AppRequest {

	private ArrayList<PaymentOptionBean> options;
	private float totalAmount = 0;
	/**
	 * Passed as the orderId argument to ThanksFragment when cash on delivery is chosen.
	 */
	private String orderId;
	private Address address = null;
	/**
	 * Owning fragment; onItemClick calls back into it for the CC Avenue option.
	 */
	private SelectPaymentFragment selectPaymentFragment;

	
	public SelectPaymentAdapter(SelectPaymentFragment selectPaymentFragment,ArrayList<PaymentOptionBean> options, float total, Address address, String orderId) {
		this.options = options;
		this.totalAmount = total;
		this.address = address;
		this.orderId = orderId;
		this.selectPaymentFragment = selectPaymentFragment;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Usual holder reuse: a row is inflated and its three TextViews cached in the plain tag
		// only when no recycled view is offered; otherwise the cached holder is read back from the
		// tag.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(AppGlobals.getInstance().mainActivity).inflate(R.layout.select_payment_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.imageText = (TextView) convertView.findViewById(R.id.image);
			viewHolder.arrowText = (TextView) convertView.findViewById(R.id.arrow);
			viewHolder.imageText.setTypeface(Utility.getFont(AppGlobals.getInstance().mainActivity));
			viewHolder.arrowText.setTypeface(Utility.getFont(AppGlobals.getInstance().mainActivity));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		PaymentOptionBean paymentOptionBean = options.get(position);
		
		// This keyed tag is separate from the plain holder tag, so the title sits beside the
		// cached holder. onItemClick reads it to choose the payment path.
		convertView.setTag(R.string._tag_payment_type, paymentOptionBean.getTitle());
		viewHolder.title.setText(paymentOptionBean.getTitle());
		// The stored theme_color preference must be a string Color.parseColor accepts, such as
		// #FF5722; with the empty default, parseColor throws IllegalArgumentException.
		viewHolder.title.setTextColor(Color.parseColor((Utility.getAppPreferences(AppGlobals.getInstance().mainActivity ).getString(
				"theme_color",""))));
		viewHolder.imageText.setText(paymentOptionBean.getIcomoonImage());
		viewHolder.imageText.setTextColor(Color.parseColor((Utility.getAppPreferences(AppGlobals.getInstance().mainActivity ).getString(
				"theme_color",""))));
		viewHolder.arrowText.setTextColor(Color.parseColor((Utility.getAppPreferences(AppGlobals.getInstance().mainActivity ).getString(
				"theme_color",""))));
		viewHolder.arrowText.setText(AppGlobals.getInstance().mainActivity.getResources().getString(R.string.forword_arrow_icon));

		return convertView;
	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> baseTasl, Constants.RequestParam param) {
	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> baseTask, Constants.RequestParam param) {

		if (baseTask != null && baseTask.getJsonResponse() != null) {
			baseTask.getJsonResponse();
		}
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> baseTask, Constants.RequestParam param) {
		Log.e("failed", "failed");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// A null row view ends the click with no feedback, and a row without the payment tag gets
		// the no-payment toast.
		if(itemView != null){
			String string = (String) itemView.getTag(R.string._tag_payment_type);
			if(string != null){
				// Titles are compared, ignoring case, with localized resource strings, so the bean
				// titles must match those resources. A title that matches none of the three
				// options does nothing.
				if(string.equalsIgnoreCase(AppGlobals.getInstance().mainActivity.getResources().getString(R.string.cash_on_delivery_text))){
					ThanksFragment thanksFragment = new ThanksFragment();
					Bundle b = new Bundle();
	   				// Cash on delivery skips any gateway. The thanks screen is told the
	   				// transaction succeeded, with payment_type 0 and the current time in
	   				// milliseconds as the transactionId.
	   				b.putBoolean("gottransactionstatus", true);
	   				b.putString("orderId", orderId);
	   				b.putString("paymentGateway", "Cash On Delivery");
	   				b.putString("payment_type", "0");
	   				b.putString("transactionId", String.valueOf(System.currentTimeMillis()));
	   				b.putString("transaction_status", "Transaction Successful!");
	   				thanksFragment.setArguments(b);
	   				AppGlobals.getInstance().mainActivity.showFragment(thanksFragment);
				}
				else if(string.equalsIgnoreCase(AppGlobals.getInstance().mainActivity.getResources().getString(R.string.cc_avenue))){
					// The CC Avenue checkout is run by the fragment, not by this adapter.
					selectPaymentFragment.on_ccavanueCilck();
				}
				else if(string.equalsIgnoreCase(AppGlobals.getInstance().mainActivity.getResources().getString(R.string.payment_gateway_text))){
					Utility.displayToastMessage(R.string.no_payment_messgae);
				}
				
			}
			else{
				Utility.displayToastMessage(R.string.no_payment_messgae);
			}
		}
			
	}

	/**
	 * Holder cached in each row's plain tag by getView.
	 */
	public class ViewHolder {
		public TextView title, imageText, arrowText;
	}
	/**
	 * Builds a fixed map of gateway request fields: return URLs, product info, a transaction id
	 * and credentials. Every value is a constant, so neither this adapter's order id nor its total
	 * goes into it.
	 */
	public HashMap<String,String> buildParams(){
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("surl", "http://server.example/panel/frameworkphp/success.php");
		hashMap.put("furl", "http://server.example/panel/frameworkphp/success.php");
		hashMap.put("productinfo", "myprod");
		hashMap.put("txnid", "1029291012");
		hashMap.put("user_credentials", "MERCHANT_KEY:test");
		return hashMap;
	}
}
