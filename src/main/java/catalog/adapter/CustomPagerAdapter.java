package catalog.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import catalog.beans.Element_Array;
import catalog.beans.Productimages_array;
import catalog.widget.BaseImageView;

import com.instappy.riyaz.tv.R;

import java.util.ArrayList;

/**
 * Image pages for a ViewPager: the banners of a home-screen component (Element_Array) or the
 * pictures of a product (Productimages_array). A null banner list shows no page until notifyItem
 * hands one over. Taps are left to the pager's own touch listener.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<Element_Array> banners;
    private ArrayList<Productimages_array> productImages;

    public CustomPagerAdapter(Activity activity, ArrayList<Element_Array> banners) {
        this.activity = activity;
        this.banners = banners;
    }

    public CustomPagerAdapter(Activity activity, ArrayList<Productimages_array> productImages, int type) {
        this.activity = activity;
        this.productImages = productImages;
    }

    /**
     * Replaces the banners and redraws every page.
     */
    public void notifyItem(ArrayList<Element_Array> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (productImages != null) {
            return productImages.size();
        }
        return banners != null ? banners.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.custom_pager_item, container, false);
        BaseImageView image = (BaseImageView) page.findViewById(R.id.pagerImage);
        String url, width, height;
        if (productImages != null) {
            url = productImages.get(position).getImageurl();
            width = productImages.get(position).getImage_width();
            height = productImages.get(position).getImage_height();
        } else {
            url = banners.get(position).getImageurl();
            width = banners.get(position).getImage_width();
            height = banners.get(position).getImage_height();
        }
        image.setTag(R.string._image_height_width_array, new String[]{width, height});
        image.setTag(url);
        container.addView(page);
        image.getMyJson();
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after notifyItem, as the banners behind them may have changed.
        return POSITION_NONE;
    }
}
