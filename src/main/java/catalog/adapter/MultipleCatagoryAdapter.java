/*
 * Shows a vertical list of Element_Array entries, one row per entry, each inflated from
 * component_118_listitem with an icon, a heading and a sub-heading. Binding stores the entry on
 * the row's root view as its tag, and the shared click listener reads that tag back when the row
 * is tapped. From the entry's item id and its is_category and is_child_category flags, the
 * listener picks Screen_2, Screen_3 or ProductInfo_Screen_new, passes the id as "category_id", and
 * has the main activity from AppGlobals show it.
 */
package catalog.adapter;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import catalog.beans.Element_Array;
import catalog.ui.fragment.ProductInfo_Screen_new;
import catalog.ui.fragment.Screen_2;
import catalog.ui.fragment.Screen_3;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.HtmlTextView;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;

public class MultipleCatagoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference as passed in, so getItemCount and binding read the caller's list directly
     * and see its current contents.
     */
    private ArrayList<Element_Array> elemetArrylist;


    public MultipleCatagoryAdapter(ArrayList<Element_Array> elemetArrylist){
        this.elemetArrylist=elemetArrylist;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the main activity held by AppGlobals rather than the parent's context;
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v= LayoutInflater.from(AppGlobals.getInstance().mainActivity).inflate(R.layout.component_118_listitem,parent,false);
        return new MultiCatagoryHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((MultiCatagoryHolder)holder).layoutView.setTag(elemetArrylist.get(position));
        // findViewById returns null when the layout lacks an id, so each child view is checked
        // before its tags or text are set.
        if(((MultiCatagoryHolder)holder).imgViewIcon!=null){

            ((MultiCatagoryHolder)holder).imgViewIcon.setTag(R.string._image_height_width_array,new String[]{elemetArrylist.get(position).getImage_width(),elemetArrylist.get(position).getImage_height()});

            ((MultiCatagoryHolder)holder).imgViewIcon.setTag(elemetArrylist.get(position).getImageurl());
            ((MultiCatagoryHolder)holder).imgViewIcon.setTag(R.id.circle_image,true);
            ((MultiCatagoryHolder)holder).imgViewIcon.setTag(R.string._tag_screen_id, elemetArrylist.get(position).getItemid());
        }
        // A null or empty description is bound as "". Without a stored text_color the default text
        // colour is used.
        if(((MultiCatagoryHolder)holder).itemSubHeading!=null)
        {
            ((MultiCatagoryHolder)holder).itemSubHeading.setTextColor(Utility.getTextColor());
            ((MultiCatagoryHolder)holder).itemSubHeading.setTag(elemetArrylist.get(position).getItemdesc() != null && !elemetArrylist.get(position).getItemdesc().isEmpty() ? elemetArrylist.get(position).getItemdesc() : "");
            ((MultiCatagoryHolder)holder).itemSubHeading.setMyText();
        }
        if(((MultiCatagoryHolder)holder).txtViewheading!=null)
        {
            ((MultiCatagoryHolder)holder).txtViewheading.setTextColor(Utility.getTextColor());
            ((MultiCatagoryHolder)holder).txtViewheading.setTag(elemetArrylist.get(position).getItemheading()!=null && !elemetArrylist.get(position).getItemheading().isEmpty() ? elemetArrylist.get(position).getItemheading() : "");
            ((MultiCatagoryHolder)holder).txtViewheading.setMyText();
        }

    }

    @Override
    public int getItemCount() {
        return elemetArrylist.size();
    }
    public class MultiCatagoryHolder extends RecyclerView.ViewHolder{
        public BaseImageView imgViewIcon;
        public View layoutView;
        public HtmlTextView txtViewheading,discount,itemSubHeading;
        public MultiCatagoryHolder(View v) {
            super(v);
            this.layoutView=v;
            txtViewheading=(HtmlTextView) v.findViewById(R.id.itemheading);
            imgViewIcon= (BaseImageView) v.findViewById(R.id.category_imageView);
            itemSubHeading=(HtmlTextView)v.findViewById(R.id.itemSubHeading);
            // The listener is attached once per holder but reads the tag at click time, so a
            // reused holder opens whichever entry was bound to it last.
            this.layoutView.setOnClickListener(categoryClick);
        }
    }
    View.OnClickListener categoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A row that was never bound has no tag, and the null check then makes the tap do
            // nothing.
            Element_Array element_array= (Element_Array) view.getTag();
            if(element_array!=null)
            {
                String category_id,is_child_cat,is_category;
                category_id=element_array.getItemid();
                is_category=element_array.getIs_category();
                is_child_cat=element_array.getIs_child_category();
                // An id of "42" becomes 42, while a null or empty id stays 0 and, like any
                // negative id, makes the tap do nothing.
                int i_category_id=0;
                if(category_id!=null && !category_id.isEmpty())
                    i_category_id=Integer.valueOf(category_id);
                if(i_category_id > 0 && is_category!=null && !is_category.trim().isEmpty())
                {
                    Fragment fragment;
                    // Only "1" counts as a category; any other non-blank is_category value opens
                    // the product screen. For a category, a blank or null is_child_category opens
                    // nothing, "1" opens Screen_2 and any other value opens Screen_3. For example,
                    // is_category "1" with is_child_category "0" opens Screen_3.
                    if(is_category.equalsIgnoreCase("1")) {// category click
                        if (is_child_cat != null && !is_child_cat.trim().isEmpty()) {
                            if (is_child_cat.equalsIgnoreCase("1"))
                                fragment = new Screen_2();
                            else
                                fragment = new Screen_3();
                            Bundle bundle = new Bundle();
                            bundle.putString("category_id", category_id);
                            fragment.setArguments(bundle);
                            AppGlobals.getInstance().mainActivity.showFragment(fragment);
                        }

                    }else
                    {
                        ProductInfo_Screen_new productInfo_screen_new=new ProductInfo_Screen_new();
                        Bundle bundle = new Bundle();
                        bundle.putString("category_id",category_id);
                        productInfo_screen_new.setArguments(bundle);
                        AppGlobals.getInstance().mainActivity.showFragment(productInfo_screen_new);
                    }
                }
            }
        }
    };
}
