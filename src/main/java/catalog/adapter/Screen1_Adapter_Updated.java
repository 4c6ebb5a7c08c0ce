/*
 * Lays out a screen from a list of Screen_Component rows, mapping each comp_type to one of three
 * row kinds. Types "106" and "111" become an auto-scrolling banner pager, "118" becomes a titled
 * vertical list driven by MultipleCatagoryAdapter, and every other type becomes a grid of
 * CatagoryAdapter items whose orientation depends on the type. getItemViewType does more than
 * classify: for banner rows it also writes the first banner's image height and width into fields.
 * The pager holder's constructor reads those fields, so they must be set before the holder is
 * created, which RecyclerView does by asking for the view type first. Binding attaches click
 * handlers that open Screen_2, Screen_3 or ProductInfo_Screen_new through the main activity,
 * passing a "category_id" or "tag_id" argument.
 */
package catalog.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import catalog.beans.Element_Array;
import catalog.beans.Screen_Component;
import catalog.ui.fragment.ProductInfo_Screen_new;
import catalog.ui.fragment.Screen_2;
import catalog.ui.fragment.Screen_3;
import catalog.utils.Utility;
import catalog.widget.CustomCircleIndicator;
import catalog.widget.MyCustomAutoScroll;

import com.instappy.riyaz.tv.R;
import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Screen1_Adapter_Updated extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Activity mActivity;
    private ArrayList<Screen_Component> componentsArray;
    private ArrayList<Element_Array> bannerArray;
    /**
     * Row kinds returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int PAGER=0,CATEGORYRECYLERVIEW=1,MULTILPE_CATEGORY=2;
    /**
     * Shared between rows and written by getItemViewType for banner rows only. They stay null
     * until the first banner row is classified, and a parse failure keeps the previous values.
     */
    private Integer height;
    private Integer width;
    public CatagoryAdapter catagoryAdapter;
    private GridLayoutManager categoryLayoutManager;
    /**
     * Shared across rows, so if a row's span fails to parse the last parsed value is used. For
     * example, a row with span "2" followed by one with span "x" gives both rows 2 spans.
     */
    private int adapterPosition,span=1;
    private ArrayList<Element_Array> elementArrayList;
    private CustomPagerAdapter pagerAdapter;
    /**
     * Maps a row position to its inner adapter for comp_type 116 and 117 rows. Binding the same
     * position again replaces the entry, and insertion order is kept.
     */
    public LinkedHashMap<Integer, CatagoryAdapter> singleProductsHashmap = new LinkedHashMap<>();
    /**
     * One instance is shared by every pager holder. The margins are in pixels: none on the sides
     * or bottom and 20 on top.
     */
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Holds the comp_type of the most recently bound grid row and feeds getOrientation.
     */
    private String adaptercomponentType = "0";
    View.OnClickListener viewMoreClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };


    public Screen1_Adapter_Updated(Activity mActivity, ArrayList<Screen_Component> componentsArray){
        this.componentsArray=componentsArray;
        this.mActivity=mActivity;
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,20,0,0);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = CATEGORYRECYLERVIEW;
        // comp_type must be non-null for every component, since equalsIgnoreCase is called on it.
        if(componentsArray.get(position).getComp_type().equalsIgnoreCase("106") || componentsArray.get(position).getComp_type().equalsIgnoreCase("111")){
            viewType = PAGER;
            // A missing first element or a non-numeric size is printed and skipped, and the
            // previous height and width then remain.
            try{
                height=Integer.valueOf(componentsArray.get(position).getElements().getElement_array().get(0).getImage_height());
                width=Integer.valueOf(componentsArray.get(position).getElements().getElement_array().get(0).getImage_width());
            }catch (Exception e){
                e.printStackTrace();
            }

        }else if(componentsArray.get(position).getComp_type().equalsIgnoreCase("118")){
            viewType = MULTILPE_CATEGORY;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case PAGER:
                View pagerView = inflater.inflate(R.layout.auto_scroll_layout, parent, false);
                holder = new AutoScrollPagerHolder(pagerView);
                break;
            case MULTILPE_CATEGORY: {
                View categoryView = inflater.inflate(R.layout.component_118, parent, false);
                holder = new MultilpeCatagoryViewHolder(categoryView);
                break;
            }
            default: {
                View listView = inflater.inflate(R.layout.horizaontal_recyler_layout, parent, false);
                holder= new InnerRecylerViewHolder(listView, viewType);
                break;
            }
        }
        // Holders are never put back in the recycled pool, so each row keeps its own pager, inner
        // adapter and listeners for as long as it exists.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Recomputing the type also re-parses height and width for banner rows, but those values
        // no longer reach a holder whose constructor has already run.
        switch (getItemViewType(position)){
            case PAGER:
                // With no banners, the pager and its indicator are both hidden.
                if(componentsArray.get(position).getElements().getElement_array().size()>0){
                    // Each pager holder builds its own adapter. A bind pushes this row's banners
                    // into that row's adapter through notifyItem instead of creating a new one.
                    bannerArray=componentsArray.get(position).getElements().getElement_array();
                    // The holder's constructor already sets an adapter, so binding normally takes
                    // the notifyItem branch.
                    if(((AutoScrollPagerHolder)holder).pager.getAdapter()!=null)
                        ((CustomPagerAdapter)((AutoScrollPagerHolder)holder).pager.getAdapter()).notifyItem(bannerArray);
                    else {
                        pagerAdapter=new CustomPagerAdapter(AppGlobals.getInstance().mainActivity,bannerArray);
                        ((AutoScrollPagerHolder)holder).pager.setAdapter(pagerAdapter);
                    }
                    ((AutoScrollPagerHolder)holder).pager.setOnTouchListener(new View.OnTouchListener() {
                        // A new touch listener is installed on each bind, so the down coordinates
                        // belong to that bind's listener.
                        private float downX;
                        private float downY;
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    downX = motionEvent.getX();
                                    downY = motionEvent.getY();
                                    break;
                                }

                                case MotionEvent.ACTION_UP: {
                                        float upX = motionEvent.getX();
                                        float upY = motionEvent.getY();
                                        // A press counts as a tap only if the finger moved at most
                                        // 5 px on each axis between down and up.
                                        if(isAClick(downX,upX,downY,upY)){
                                            // The pager's current page index is used directly as
                                            // the index into this row's element list.
                                            int currentIndex = ((AutoScrollPagerHolder)holder).pager.getCurrentItem();
                                            Element_Array element_array = componentsArray.get(position).getElements().getElement_array().get(currentIndex);
                                            if(element_array !=null) {
                                                String category_id,tag_id,is_child_cat,is_category;
                                                category_id=element_array.getItemid();
                                                tag_id = element_array.getTag_id();
                                                is_category=element_array.getIs_category();
                                                is_child_cat=element_array.getIs_child_category();
                                                int i_category_id=0;
                                                int i_tag_id=0;
                                                if(category_id!=null && !category_id.isEmpty())
                                                    i_category_id=Integer.valueOf(category_id);
                                                if(tag_id!=null && !tag_id.isEmpty())
                                                    i_tag_id=Integer.valueOf(tag_id);
                                                // A positive tag_id wins over any category. With
                                                // tag_id "7" and category_id "3", Screen_3 opens
                                                // with tag_id "7". Without a positive tag_id, the
                                                // choice follows the same category, child-category
                                                // and product rules as a category list row.
                                                if(i_tag_id>0){
                                                    Fragment fragment = new Screen_3();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("tag_id", tag_id);
                                                    fragment.setArguments(bundle);
                                                    AppGlobals.getInstance().mainActivity.showFragment(fragment);
                                                }
                                                else if( i_category_id>0 && is_category!=null && !is_category.trim().isEmpty())
                                                {
                                                    Fragment fragment;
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
                                        break;

                                }
                            }
                            // Asking the parent not to intercept stops the outer list from taking
                            // over the gesture. Returning false lets the pager still handle the
                            // swipe itself.
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                    // Page dots are linked only when there are two or more banners; a single
                    // banner hides them.
                    if(componentsArray.get(position).getElements().getElement_array().size()>1){
                        ((AutoScrollPagerHolder)holder).defaultIndicator.setViewPager(((AutoScrollPagerHolder)holder).pager);
                    }else
                        ((AutoScrollPagerHolder)holder).defaultIndicator.setVisibility(View.GONE);
                    // A single banner does not cycle, while two or more loop around.
                    if(componentsArray.get(position).getElements().getElement_array().size()==1)
                        ((AutoScrollPagerHolder)holder).pager.setCycle(false);
                    else
                        ((AutoScrollPagerHolder)holder).pager.setCycle(true);
                }else {
                    ((AutoScrollPagerHolder)holder).pager.setVisibility(View.GONE);
                    ((AutoScrollPagerHolder)holder).defaultIndicator.setVisibility(View.GONE);
                }
                break;
            case CATEGORYRECYLERVIEW:
                // If comp_type fails to parse, componentype stays 0 and the row is not registered
                // in singleProductsHashmap. If span fails, the shared span keeps its last value.
                int componentype=0;
                try {
                    componentype=Integer.parseInt(componentsArray.get(position).getComp_type());
                    span=Integer.parseInt(componentsArray.get(position).getComponent_properties().getSpan());
                }catch (Exception e){e.printStackTrace();}
                elementArrayList=componentsArray.get(position).getElements().getElement_array();
                this.adapterPosition=position;
                adaptercomponentType=componentsArray.get(position).getComp_type();
                // getOrientation picks the direction from the comp_type. For type 116 with span 2,
                // the grid is vertical with 2 columns. For type 104, it is horizontal and the span
                // is the number of rows.
                categoryLayoutManager=new GridLayoutManager(mActivity,span, getOrientation(Integer.valueOf(adaptercomponentType)),false);
                // Auto-measure lets the nested grid size itself to its content. The inner adapter
                // was built with the whole component list and then receives this row's position.
                categoryLayoutManager.setAutoMeasureEnabled(true);
                ((InnerRecylerViewHolder)holder).insideRecylerView.setLayoutManager(categoryLayoutManager);
                ((InnerRecylerViewHolder)holder).catagoryAdapter.setParentPosition(position);
                if(componentype==116 || componentype==117)
                    singleProductsHashmap.put(position,((InnerRecylerViewHolder)holder).catagoryAdapter);
                // The title is hidden when the row has no elements or an empty title.
                if(componentsArray.get(position).getElements().getElement_array().size()==0)
                    ((InnerRecylerViewHolder)holder).title.setVisibility(View.GONE);
                else if(componentsArray.get(position).getTitle().isEmpty())
                    ((InnerRecylerViewHolder)holder).title.setVisibility(View.GONE);
                else{
                    ((InnerRecylerViewHolder)holder).title.setVisibility(View.VISIBLE);
                    ((InnerRecylerViewHolder)holder).title.setText(componentsArray.get(position).getTitle());
                }
                // Without a view_all value the row is finished here, and viewMore keeps its
                // inflated visibility.
                if(componentsArray.get(position).getComponent_properties().getView_all()==null || componentsArray.get(position).getComponent_properties().getView_all().isEmpty())
                    break;
                // "0" hides the link, "1" shows it and sets its click, and any other value leaves
                // it as it is.
                if (componentsArray.get(position).getComponent_properties().getView_all().equalsIgnoreCase("0")) {
                    ((InnerRecylerViewHolder) holder).viewMore.setVisibility(View.GONE);
                } else if (componentsArray.get(position).getComponent_properties().getView_all().equalsIgnoreCase("1")) {
                    ((InnerRecylerViewHolder) holder).viewMore.setVisibility(View.VISIBLE);
                    ((InnerRecylerViewHolder) holder).viewMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A non-empty parent_id opens Screen_2 when screen_type is "0" and
                            // Screen_3 otherwise, with that id as "category_id". Otherwise
                            // Screen_3 opens with the component's tag_id under "tag_id".
                            String category_id = componentsArray.get(position).getParent_id();
                            if(category_id!=null && !category_id.isEmpty()) {
                                Fragment fragment;
                                if (componentsArray.get(position).getScreen_type().equalsIgnoreCase("0")) {
                                    fragment = new Screen_2();
                                } else {
                                    fragment = new Screen_3();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("category_id", category_id);
                                fragment.setArguments(bundle);
                                AppGlobals.getInstance().mainActivity.showFragment(fragment);
                            }else {
                                Fragment fragment = new Screen_3();
                                category_id = componentsArray.get(position).getTag_id();
                                Bundle bundle = new Bundle();
                                bundle.putString("tag_id", category_id);
                                fragment.setArguments(bundle);
                                AppGlobals.getInstance().mainActivity.showFragment(fragment);
                            }
                        }
                    });
                }
                break;
            case MULTILPE_CATEGORY:
                // INVISIBLE rather than GONE keeps the header's space in this row kind.
                if(componentsArray.get(position).getElements().getElement_array().size()==0)
                    ((MultilpeCatagoryViewHolder)holder).title.setVisibility(View.INVISIBLE);
                else if(componentsArray.get(position).getTitle().isEmpty())
                    ((MultilpeCatagoryViewHolder)holder).title.setVisibility(View.INVISIBLE);
                else{
                    ((MultilpeCatagoryViewHolder)holder).title.setVisibility(View.VISIBLE);
                    ((MultilpeCatagoryViewHolder)holder).title.setText(componentsArray.get(position).getTitle());
                }
                if(componentsArray.get(position).getComponent_properties().getView_all()!=null && !componentsArray.get(position).getComponent_properties().getView_all().isEmpty()) {
                    if (componentsArray.get(position).getComponent_properties().getView_all().equalsIgnoreCase("0")) {
                        ((MultilpeCatagoryViewHolder) holder).viewMore.setVisibility(View.INVISIBLE);
                    }else if (componentsArray.get(position).getComponent_properties().getView_all().equalsIgnoreCase("1")) {
                        ((MultilpeCatagoryViewHolder) holder).viewMore.setVisibility(View.VISIBLE);
                        // The link's background must be a GradientDrawable for this cast; it is
                        // recoloured to the theme colour.
                        GradientDrawable gradientDrawable=(GradientDrawable)((MultilpeCatagoryViewHolder) holder).viewMore.getBackground();
                        gradientDrawable.setColor(Utility.getThemeColor());
                        ((MultilpeCatagoryViewHolder) holder).viewMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String category_id = componentsArray.get(position).getParent_id();
                                if(category_id!=null && !category_id.isEmpty()) {
                                    Fragment fragment;
                                    if (componentsArray.get(position).getScreen_type().equalsIgnoreCase("0")) {
                                        fragment = new Screen_2();
                                    } else {
                                        fragment = new Screen_3();
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("category_id", category_id);
                                    fragment.setArguments(bundle);
                                    AppGlobals.getInstance().mainActivity.showFragment(fragment);
                                }else {
                                    Fragment fragment = new Screen_3();
                                    category_id = componentsArray.get(position).getTag_id();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("tag_id", category_id);
                                    fragment.setArguments(bundle);
                                    AppGlobals.getInstance().mainActivity.showFragment(fragment);
                                }
                            }
                        });
                    }
                }
                elementArrayList=componentsArray.get(position).getElements().getElement_array();
                // A new MultipleCatagoryAdapter is built on every bind over this row's elements.
                // The vertical manager with auto-measure lets the nested list grow to fit all its
                // rows.
                if(elementArrayList !=null && elementArrayList.size()>0) {
                    MultipleCatagoryAdapter multipleCatagoryAdapter = new MultipleCatagoryAdapter(elementArrayList);
                    ((MultilpeCatagoryViewHolder) holder).categoryList.setAdapter(multipleCatagoryAdapter);
                    LinearLayoutManager cLayoutManager=new LinearLayoutManager(AppGlobals.getInstance().mainActivity, LinearLayoutManager.VERTICAL, false);
                    cLayoutManager.setAutoMeasureEnabled(true);
                    ((MultilpeCatagoryViewHolder) holder).categoryList.setLayoutManager(cLayoutManager);
                    ((MultilpeCatagoryViewHolder) holder).categoryList.setAdapter(multipleCatagoryAdapter);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return componentsArray.size();
    }
    // vertical orientation for the listed component types, horizontal for all others
    private int getOrientation(int componentType){
        int orientation=RecyclerView.HORIZONTAL;
        switch (componentType)
        {
            case 103:
            case 105:
            case 107:
            case 108:
            case 110:
            case 113:
            case 116:
            case 114:
            case 117:
            case 115:
                orientation=RecyclerView.VERTICAL;
                break;
            case 104:
            case 102:
            case 109:
            case 112:
            default:
                orientation=RecyclerView.HORIZONTAL;
        }
        return orientation;
    }
    /**
     * Down at (100,200) and up at (103,204) differ by 3 and 4, so this is a click. Up at (106,200)
     * differs by 6 on x, so it is not.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > 5 || differenceY > 5)
        {
            return false;
        }
        return true;
    }

    public class AutoScrollPagerHolder extends RecyclerView.ViewHolder{
        MyCustomAutoScroll pager;
        CustomCircleIndicator defaultIndicator;
        public AutoScrollPagerHolder(View view) {
            super(view);
            pager = (MyCustomAutoScroll) view.findViewById(R.id.pager);
            // Reads height and width as they stand when the holder is created, which is right
            // after getItemViewType classified this banner row.
            pager.setTag(new Integer[]{height, width});
            pager.setInterval(3000);
            pager.setBorderAnimation(true);
            pager.startAutoScroll(3000);
            pager.setScrollDurationFactor(3);
            // Keeps up to 5 pages on each side of the current page attached.
            pager.setOffscreenPageLimit(5);
            pager.setLayoutParams(layoutParams);
            // bannerArray is whatever the last banner bind stored, and null for the first pager.
            // The bind that follows replaces the content through notifyItem.
            pagerAdapter=new CustomPagerAdapter(AppGlobals.getInstance().mainActivity,bannerArray);
            pager.setAdapter(pagerAdapter);

            defaultIndicator = (CustomCircleIndicator) view.findViewById(R.id.circle);
        }
    }
    public class InnerRecylerViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView viewMore;
        RecyclerView insideRecylerView;
        CatagoryAdapter catagoryAdapter;
        public InnerRecylerViewHolder(View view,int viewType) {
            super(view);
            try {
                title=(TextView) view.findViewById(R.id.title);
                viewMore=(TextView) view.findViewById(R.id.viewMore);
                insideRecylerView=(RecyclerView) view.findViewById(R.id.insideRecylerView);
                // Each grid holder builds its own CatagoryAdapter over the whole component list.
                // Any failure is printed, and the fields set so far remain.
                catagoryAdapter=new CatagoryAdapter(componentsArray);
                insideRecylerView.setAdapter(catagoryAdapter);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public class MultilpeCatagoryViewHolder extends RecyclerView.ViewHolder{
        TextView title,viewMore;
        RecyclerView categoryList;
        public MultilpeCatagoryViewHolder(View view) {
            super(view);
            try {
                // Any lookup failure is printed and leaves the remaining fields null.
                title=(TextView) view.findViewById(R.id.title);
                viewMore=(TextView) view.findViewById(R.id.viewMore);
                categoryList=(RecyclerView) view.findViewById(R.id.categoryList);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
