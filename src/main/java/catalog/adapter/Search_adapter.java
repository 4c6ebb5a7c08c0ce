package catalog.adapter;

import android.app.Activity;

import catalog.beans.Product_array;

import java.util.ArrayList;

/**
 * Search results: the same product tiles as a category grid.
 */
public class Search_adapter extends Screen3_Adapter {

    public Search_adapter(Activity activity, ArrayList<Product_array> products) {
        super(activity, products);
    }
}
