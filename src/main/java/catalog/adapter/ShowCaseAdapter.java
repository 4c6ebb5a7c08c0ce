/*
 * Shows showcase products as cards with discount, price, heading and image, and opens the product
 * detail screen on tap. Each ViewHolder attaches the shared productClick listener in its
 * constructor. onBindViewHolder stores the item id on the card as a keyed tag, and the listener
 * reads that tag to build the detail fragment's arguments. Holders are marked non-recyclable, so
 * each bind works on a freshly inflated card.
 */
package catalog.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import catalog.beans.Element_Array;
import catalog.ui.fragment.ProductInfo_Screen_new;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.HtmlTextView;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;

public class ShowCaseAdapter extends RecyclerView.Adapter<ShowCaseAdapter.ViewHolder> {

    private ArrayList<Element_Array> showcase_products;

    private Context mContext;
    private Animation animation;
    private int selectedSize = -1;
    private int adapterType;

    /**
     * Last measured card height in dp, written by the runnable posted in onBindViewHolder. All
     * rows share it, so it holds whichever row measured last.
     */
    private int cellHeight;

    public ShowCaseAdapter(Context context, ArrayList<Element_Array> showcase_products) {
        mContext = context;
        this.showcase_products = showcase_products;
        animation = AnimationUtils.loadAnimation(context, R.anim.fade);

    }

    /**
     * Converts pixels to dp by dividing by the display density; for example, 300 px at density 2.0
     * gives 150 dp.
     */
    public static float dpFromPx(final Context context, final int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offercatagory_items, parent, false);
        final ViewHolder holder  =  new ViewHolder(v);
        // Non-recyclable holders are not returned to the pool, so state set during a bind, such as
        // a hidden discount label, is never carried over to another product.
        holder.setIsRecyclable(false);
        return holder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // A non-numeric price stops the rest of this bind and is only printed. Fields after the
        // failure stay unset.
        try {
            // Posted so the height is read after the card has been laid out; during the bind a new
            // view has not been measured yet.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    cellHeight = holder.itemView.getHeight();
                    cellHeight =(int) dpFromPx(AppGlobals.getInstance().mainActivity, cellHeight);
                    Log.e("##Height product dp = ", cellHeight+"");
                    Log.e("##density =  ",""+AppGlobals.getInstance().mainActivity.getResources().getDisplayMetrics().density);
                }
            });

            // The discount percent is (actual - special) * 100 / actual. For example, actual 200
            // and special 150 give 25, shown as "25% off". Equal prices give 0, and two zero
            // prices give NaN; both cases hide the label.
            float actual_price = Float.parseFloat(showcase_products.get(position).getActualprice());
            float discount = ((actual_price - Float.parseFloat(showcase_products.get(position).getSpecial_price())) * 100) / actual_price;
            if(discount!=0 && !Float.isNaN(discount)) {
                holder.textDiscount.setText(String.format("%.0f",discount) + "% off");
                holder.textDiscount.setTextColor(Utility.getDiscountColor());
            }else{
                holder.textDiscount.setVisibility(View.GONE);
            }
            holder.txtViewheading.setTag(showcase_products.get(position).getItemheading());
            holder.txtViewheading.setMyText();
            holder.txtViewheading.setTextColor(Utility.getTextColor());
            holder.textSpecialPrice.setText(showcase_products.get(position).getSpecial_price());
            holder.textSpecialPrice.setTextColor(Utility.getTextColor());
            holder.imgViewIcon.setTag(""+showcase_products.get(position).getImageurl());
            // Keyed tag read back by productClick; the card view itself is the click target.
            holder.layoutView.setTag(R.string._tag_product_id, showcase_products.get(position).getItemid());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    View.OnClickListener productClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If a bind failed before this id tag was set, the card has no id and the tap does
            // nothing.
            String productId = (String)v.getTag(R.string._tag_product_id);
            if(productId != null){
                ProductInfo_Screen_new productInfoScreen = new ProductInfo_Screen_new();
                Bundle b = new Bundle();
                // The product id is sent under the key category_id.
                b.putString("category_id", productId);
                productInfoScreen.setArguments(b);
                AppGlobals.getInstance().mainActivity.showFragment(productInfoScreen);
            }
        }
    };

    @Override
    public int getItemCount() {
        return showcase_products.size();
    }

    /**
     * Only the price, image, discount and heading views are looked up; the other declared
     * TextViews stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public BaseImageView imgViewIcon;
        public View layoutView;
        public HtmlTextView txtViewheading;
        TextView textSpecialPrice,

        textDiscount,txtViewPropertie,_price,txtView_cart,txtView_heart,txtView_share,_actualPrice;
        public ViewHolder(View view) {
            super(view);

            layoutView  = view;
            textSpecialPrice=(TextView)view.findViewById(R.id.special_price);
            imgViewIcon=(BaseImageView)view.findViewById(R.id.product_imageView);
            textDiscount = (TextView)view.findViewById(R.id.discount_percentage);
            txtViewheading = (HtmlTextView) view.findViewById(R.id.itemheading);

            // Each holder attaches the shared productClick listener once here, not on every bind.
            layoutView.setOnClickListener(productClick);
        }
    }

}
