/*
 * Shows the wishlist stored in WishlistDBHelper as a list of title-and-price rows. onCreateView
 * wires the list and its empty view, then calls showList, which re-reads the database, refills
 * items and replaces the adapter. The tap and long-tap listeners look up items by list position,
 * so items must keep the same order as the adapter's rows; showList keeps them in step by building
 * both from one read. A tap opens ProductInfo_Screen_new for the item, and a long tap deletes the
 * item and redraws the list.
 */
package catalog.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import catalog.beans.WishItemBean;
import catalog.db.WishlistDBHelper;
import catalog.utils.Constants;
import catalog.widget.CommonRetailFragment;

import com.dortevel.master.global.AppGlobals;
import com.instappy.riyaz.tv.R;

import java.util.ArrayList;

/**
 * The wishlist kept on the device; a tap opens the product, a long tap removes it.
 */
public class WishList_Screen extends CommonRetailFragment {

    private ListView wishList;
    private ArrayList<WishItemBean> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wishlist_screen, container, false);
        screen_title = getString(R.string.wishlist);
        backEnabled = true;
        wishList = (ListView) view.findViewById(R.id.wishList);
        // While the adapter has no rows, the ListView hides itself and shows emptyWishList
        // instead.
        wishList.setEmptyView(view.findViewById(R.id.emptyWishList));
        wishList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ProductInfo_Screen_new product = new ProductInfo_Screen_new();
                Bundle bundle = new Bundle();
                // The product screen receives the item id under the Constants.CATEGORY_ID key.
                bundle.putString(Constants.CATEGORY_ID, items.get(position).getItemId());
                product.setArguments(bundle);
                AppGlobals.getInstance().mainActivity.showFragment(product);
            }
        });
        wishList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                WishlistDBHelper.getInstance(getActivity()).deleteWishListItem(items.get(position).getItemId());
                // Rebuilding from the database also refreshes items, so later positions point at
                // the right entries.
                showList();
                // Returning true consumes the long press, so no tap is delivered after it.
                return true;
            }
        });
        showList();
        return view;
    }

    private void showList() {
        items = WishlistDBHelper.getInstance(getActivity()).getWishList();
        ArrayList<String> rows = new ArrayList<String>();
        for (WishItemBean item : items) {
            // A null or empty offer price falls back to the actual price, the same rule
            // Utility.getSubtotal uses.
            String price = item.getPrice() == null || item.getPrice().isEmpty() ? item.getActualPrice() : item.getPrice();
            rows.add(item.getTitle() + "\n" + price);
        }
        wishList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

}
