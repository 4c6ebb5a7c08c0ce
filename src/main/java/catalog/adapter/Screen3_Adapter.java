/*
 * Binds product tiles from a list that notifyItems replaces as a whole. Each bind stores the
 * product id as a keyed tag on the tile. One shared click listener reads that tag back and opens
 * ProductInfo_Screen_new through the global main activity. The image and heading views get their
 * data as tags and then load it themselves through getMyJson and setMyText.
 */
package catalog.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import catalog.beans.Product_array;
import catalog.ui.fragment.ProductInfo_Screen_new;
import catalog.widget.BaseImageView;
import catalog.widget.CurrencyTextView;
import catalog.widget.HtmlTextView;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;

/**
 * Product tiles of a category or tag (two-column grid): image, name and price. A tap opens the
 * product page for the tile's item id.
 */
public class Screen3_Adapter extends RecyclerView.Adapter<Screen3_Adapter.ViewHolder> {

    protected Activity activity;
    /**
     * May be null, which shows an empty grid.
     */
    protected ArrayList<Product_array> products;

    public Screen3_Adapter(Activity activity, ArrayList<Product_array> products) {
        this.activity = activity;
        this.products = products;
    }

    public void notifyItems(ArrayList<Product_array> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.screen3_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product_array product = products.get(position);
        // Stored under a resource key, so it does not replace the view's plain tag.
        holder.itemView.setTag(R.string._tag_product_id, product.getItemid());
        // Width and height must be tagged before the URL and before getMyJson runs, which reads
        // both.
        holder.image.setTag(R.string._image_height_width_array, new String[]{product.getImage_width(), product.getImage_height()});
        holder.image.setTag(product.getImageurl());
        holder.image.getMyJson();
        // A null heading becomes an empty string before setMyText runs.
        holder.heading.setTag(product.getItemheading() != null ? product.getItemheading() : "");
        holder.heading.setMyText();
        String special = product.getSpecial_price();
        // Example: special "499" shows 499 with the actual price struck through beside it. Special
        // "", "0" or "0.00" shows only the actual price.
        boolean discounted = special != null && !special.isEmpty() && !special.equals("0") && !special.equals("0.00");
        // With a valid special price the actual price is shown struck through beside it.
        holder.price.setText(discounted ? special : product.getActualprice());
        holder.actualPrice.setText(product.getActualprice());
        // The strike flag is OR-ed in on every bind. Visibility alone decides whether the struck
        // price shows.
        holder.actualPrice.setPaintFlags(holder.actualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.actualPrice.setVisibility(discounted ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    /**
     * A field initializer, so it exists before any ViewHolder constructor attaches it; a single
     * instance serves every tile.
     */
    View.OnClickListener productClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String itemId = (String) v.getTag(R.string._tag_product_id);
            // A tap on a tile that was never bound has no id and does nothing.
            if (itemId != null) {
                ProductInfo_Screen_new productInfoScreen = new ProductInfo_Screen_new();
                Bundle b = new Bundle();
                // The product id travels under the key "category_id".
                b.putString("category_id", itemId);
                productInfoScreen.setArguments(b);
                AppGlobals.getInstance().mainActivity.showFragment(productInfoScreen);
            }
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        BaseImageView image;
        HtmlTextView heading;
        CurrencyTextView price, actualPrice;

        public ViewHolder(View view) {
            super(view);
            image = (BaseImageView) view.findViewById(R.id.product_imageView);
            heading = (HtmlTextView) view.findViewById(R.id.itemheading);
            price = (CurrencyTextView) view.findViewById(R.id.special_price);
            actualPrice = (CurrencyTextView) view.findViewById(R.id.actual_price);
            view.setOnClickListener(productClick);
        }
    }
}
