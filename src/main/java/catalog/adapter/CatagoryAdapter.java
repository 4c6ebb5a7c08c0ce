/*
 * Fills list cells with catalogue elements, either category tiles or product cards, using a layout
 * picked from the component type. Each cell shows the element's heading, description, prices and
 * discount, and taps become navigation, add-to-cart requests or wishlist changes. Data comes in
 * through the first constructor, or through the screen-component constructor followed by
 * setParentPosition or the list overload of notifyItem. A single actionState, shared by every row,
 * decides whether the cart button shows its icon or a progress bar. The AppRequest callbacks for
 * the add-to-cart request move that state and rebind all rows, and the global appType picks cart
 * mode (2) or wishlist mode (anything else).
 */
package catalog.adapter;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import catalog.beans.Cart_Bean;
import catalog.beans.Element_Array;
import catalog.beans.ResponseBean;
import catalog.beans.ScreenData;
import catalog.beans.Screen_Component;
import catalog.beans.WishItemBean;
import catalog.common.CatalogueGlobalSinglton;
import catalog.db.WishlistDBHelper;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.ui.fragment.ProductInfo_Screen_new;
import catalog.ui.fragment.Screen_2;
import catalog.ui.fragment.Screen_3;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.BaseImageView;
import catalog.widget.CurrencyTextView;
import catalog.widget.HtmlTextView;

import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.ComponentLayouts;
import com.dortevel.master.fragment.screen.Login_Fragment;
import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;

public class CatagoryAdapter extends RecyclerView.Adapter<CatagoryAdapter.ViewHolder> implements AppRequest {

    /**
     * Element list behind every row; it stays null after the screen-component constructor until
     * setParentPosition or notifyItem fills it.
     */
    private ArrayList<Element_Array> main_catagories;
  
    /**
     * Set only by the second constructor; setParentPosition reads from it, so that method needs an
     * adapter built that way.
     */
    private ArrayList<Screen_Component> screen_componentArrayList;
    private Context mContext;
    /**
     * Component type code; it picks the layout in onCreateViewHolder and the heading colour in
     * onBindViewHolder, and onCreateViewHolder rewrites 115 to 114 and 113 to 112 in place.
     */
    private String type;
    /**
     * One state for the whole adapter, not per row: a request started from any row puts the
     * progress bar on every row's action button.
     */
    private int actionState = Constants.REQUEST_NOT_STARTED;
    private int selectedSize = -1;
    /**
     * Cell width in dp; 0 or less keeps the width from the inflated layout.
     */
    int componentWidth=0;
    /**
     * Sent to the login screen as "POSITION" when an add-to-cart tap needs a login first.
     */
    private int categoryPosition;
    /**
     * Index of this adapter's component in screen_componentArrayList, set only by
     * setParentPosition.
     */
    int adapterPosition;

    /**
     * Ready for binding at once; type must be non-null before the first view is created, since the
     * layout lookup calls equalsIgnoreCase on it.
     */
    public CatagoryAdapter(Context mContext, ArrayList<Element_Array> main_catagories, String type, int componentWid) {
        this.mContext = mContext;
        this.main_catagories = main_catagories;
        this.type = type;
        componentWidth=componentWid;
    }

    /**
     * Leaves the element list and type unset, so getItemCount returns 0 until a setter supplies
     * them.
     */
    public CatagoryAdapter(ArrayList<Screen_Component> screen_componentArrayList) {

        this.screen_componentArrayList=screen_componentArrayList;
    }

    /**
     * Holds the optional child views of a cell; any findViewById can return null when the chosen
     * layout lacks that id, which is why binding checks each view for null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public HtmlTextView txtViewheading;
        public BaseImageView imgViewIcon;
        public View layoutView;
        public HtmlTextView itemSubHeading;
        public CurrencyTextView special_price;
        public CurrencyTextView actual_price;
        public HtmlTextView discount;
        public TextView actionTag;
        public FrameLayout actionTagLayout;
        public ProgressBar actionProgress;

        public ViewHolder(View v)
        {
            super(v);
            try {
                layoutView = v;
                // componentWidth is in dp and Utility.pxFromDp turns it into pixels for the width,
                // while the height fills the parent.
                if(componentWidth>0)
                {
                    layoutView.setLayoutParams(new LinearLayout.LayoutParams((int) Utility.pxFromDp(componentWidth),ViewGroup.LayoutParams.MATCH_PARENT));
                }
                txtViewheading = (HtmlTextView) v.findViewById(R.id.itemheading);
                imgViewIcon = (BaseImageView) v.findViewById(R.id.category_imageView);

                itemSubHeading = (HtmlTextView) v.findViewById(R.id.itemSubHeading);
                special_price = (CurrencyTextView) v.findViewById(R.id.special_price);
                actual_price = (CurrencyTextView) v.findViewById(R.id.actual_price);
                discount = (HtmlTextView) v.findViewById(R.id.discount);
                actionTag = (TextView) v.findViewById(R.id.actionTag);
                actionTagLayout = (FrameLayout) v.findViewById(R.id.actionTagLayout);
                actionProgress = (ProgressBar) v.findViewById(R.id.actionProgress);
                // Every cell shares categoryClick, which reads the Element_Array that
                // onBindViewHolder puts in the view's plain tag.
                layoutView.setOnClickListener(categoryClick);
            } catch(Exception e){ e.printStackTrace();}
        }
    }

    /**
     * Switches a screen-component adapter to the component at adapterPosition: its element list,
     * its type and the login position all come from that index, then every row is rebound. The
     * index must be in range of screen_componentArrayList.
     */
    public void setParentPosition(int adapterPosition)
    {
        this.adapterPosition=adapterPosition;
        mContext=AppGlobals.getInstance().mainActivity;
        main_catagories=screen_componentArrayList.get(adapterPosition).getElements().getElement_array();
        this.categoryPosition=adapterPosition;
        type=screen_componentArrayList.get(adapterPosition).getComp_type();
        this.notifyDataSetChanged();
    }

    /**
     * Divides pixels by the screen density; for example 300 px at density 2.0 gives 150 dp.
     */
    public static float dpFromPx(final Context context, final int px)
    {
        return px / context.getResources().getDisplayMetrics().density;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder vh=null;
        try {
            // Resolve the layout id for this component type by reflection
            Class<?> cls = Class.forName(ComponentLayouts.LayoutIds.class.getName());
            // Types 115 and 113 reuse the layouts of 114 and 112. The field itself is changed, so
            // later binds and the heading colour check also see 114 or 112.
            if(type.equalsIgnoreCase("115")){
                type="114";
            }
            else if(type.equalsIgnoreCase("113"))
            {
                type="112";
            }
            // The int comes from the static field "component_" + type. A type with no such field
            // throws NoSuchFieldException, which is caught, and the row gets an empty cell.
            int layoutId = cls.getField("component_"+type).getInt(new ComponentLayouts.LayoutIds());
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);
            vh = new ViewHolder(v);
        }catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch(NoSuchFieldException e){
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // RecyclerView needs a non-null holder, so after any failure above a bare View stands in;
        // all its child fields are null, and the null checks in onBindViewHolder leave that cell
        // empty.
        return vh != null ? vh : new ViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The plain tag carries the whole element for categoryClick; the keyed tags below carry
        // single values.
        final Element_Array element=main_catagories.get(position);

        holder.layoutView.setTag(element);
        try {
            if (position >= 0) {
                // A recycled row still has what an earlier bind struck through, hid or wrote.
                if (holder.actual_price != null) {
                    holder.actual_price.setPaintFlags(holder.actual_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                if (holder.special_price != null) {
                    holder.special_price.setVisibility(View.VISIBLE);
                }
                if (holder.discount != null) {
                    holder.discount.setText("");
                    holder.discount.setVisibility(View.VISIBLE);
                }
                if (holder.imgViewIcon != null) {
                    // The image view only receives tags here: the width and height pair, the URL
                    // as its plain tag, and the item id.
                    String imageWidth = main_catagories.get(position).getImage_width();
                    String imageHeight = main_catagories.get(position).getImage_height();
                    holder.imgViewIcon.setTag(R.string._image_height_width_array, new String[]{imageWidth, imageHeight});
                    holder.imgViewIcon.setTag(main_catagories.get(position).getImageurl());
                    holder.imgViewIcon.setTag(R.string._tag_screen_id, main_catagories.get(position).getItemid());
                }
                holder.layoutView.setTag(R.string._tag_is_child_category, main_catagories.get(position).getIs_child_category());
                holder.layoutView.setTag(R.string._tag_screen_id, main_catagories.get(position).getItemid());
                //DECIDE WHICH OF ACTUAL OR SPECIAL PRICE NEEDS TO BE SHOWN AFTER COMPARISON
                if (holder.special_price != null) {
                    // A special price that is null, empty, "0" or "0.00" counts as absent, and the
                    // special-price view then shows the actual price; for example special "0.00"
                    // with actual "499" shows 499.
                    if (element.getSpecial_price() == null  || element.getSpecial_price().isEmpty()|| element.getSpecial_price().equalsIgnoreCase("0")|| element.getSpecial_price().equalsIgnoreCase("0.00")) {
                        holder.special_price.setText(element.getActualprice());
                    }

                    else {
                        holder.special_price.setText(element.getSpecial_price());
                    }
                    // When the layout also has an actual-price view, the special price gets the
                    // discount colour; on its own it uses the plain text colour.
                    if (holder.actual_price != null) {
                        // With no stored colour, the text colour is used.
                        holder.special_price.setTextColor(Utility.getDiscountColor());

                    } else  {
                        holder.special_price.setTextColor(Utility.getTextColor());
                    }
                }
                if (holder.actual_price != null) {
                    holder.actual_price.setText(element.getActualprice());
                    holder.actual_price.setTextColor(Utility.getTextColor());

                }

                //STRIKE THROUGH ACTUAL PRICE ONLY IF IT IS NOT NULL AND BOTH PRODUCT_ACTUAL AND PRODUCT_SPECIAL PRICE IS VALID
                if (element.getSpecial_price() != null && !element.getSpecial_price().isEmpty()
                        && !element.getSpecial_price().equalsIgnoreCase("0") && !element.getSpecial_price().equalsIgnoreCase("0.00") && !element.getActualprice().equalsIgnoreCase("0")&& !element.getActualprice().equalsIgnoreCase("0.00")) {
                    // Strike-through needs both prices to be real: special present and non-zero,
                    // actual not "0" or "0.00". For example actual 999 with special 799 shows 999
                    // struck through next to 799.
                    if (holder.actual_price != null) {
                        holder.actual_price.setPaintFlags(holder.actual_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }

                else {
                    // Otherwise the special-price view, which now holds the actual price, is
                    // hidden so the value shows only once; a layout without an actual-price view
                    // keeps it visible.
                    if (holder.actual_price != null) {
                        holder.special_price.setVisibility(View.INVISIBLE);
                    }
                }

                // Text reading "Price On Demand", in any case, is set to size 13 in scaled pixels,
                // the default unit of setTextSize.
                if (holder.actual_price != null && holder.actual_price.getText().toString().equalsIgnoreCase("Price On Demand")) {
                    holder.actual_price.setTextSize(13);
                }
                if (holder.special_price != null && holder.special_price.getText().toString().equalsIgnoreCase("Price On Demand")) {
                    holder.special_price.setTextSize(13);
                }

                if (main_catagories.get(position).getActualprice() != null && !main_catagories.get(position).getActualprice().isEmpty()) {
                    if (main_catagories.get(position).getSpecial_price() != null && !main_catagories.get(position).getSpecial_price().isEmpty()) {
                        // Parsing fails on text such as a grouping comma ("1,299"). No discount is
                        // then worked out, and the rest of this row is still bound.
                        float originalPrice, special_price;
                        try {
                            originalPrice = Float.parseFloat(main_catagories.get(position).getActualprice());
                            special_price=Float.parseFloat(main_catagories.get(position).getSpecial_price());
                        } catch (NumberFormatException e) {
                            originalPrice = special_price = 0;
                        }

                        // The discount is a percentage of the actual price: actual 250 and special
                        // 200 give (250 - 200) * 100 / 250 = 20, shown as "20% off". A parse
                        // failure leaves special_price at 0 and skips this block, so the discount
                        // view keeps its reset empty text.
                        if(special_price >0) {
                            float discountPercentage = (originalPrice - special_price) * 100 / originalPrice;

                            //SHOW DISCOUNT PERCENTAGE ONLY WHEN DISCOUNT IS NON-ZERO AND A NUMBER
                            if (discountPercentage != 0 && !Float.isNaN(discountPercentage)) {
                                // "%.0f" rounds to a whole number, so 33.33 becomes "33".
                                String formatted_discount_per = String.format("%.0f", discountPercentage);
                                if (holder.discount != null) {
                                    holder.discount.setText(formatted_discount_per + "% off");
                                    holder.discount.setTextColor(Utility.getDiscountColor());
                                }
                            } else {
                                // Equal prices give 0, so the discount view is hidden.
                                if (holder.discount != null) {
                                    holder.discount.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                }

                if (holder.txtViewheading != null) {
                    // Types 103 and 101 draw the heading in white; other types use the app's text
                    // colour.
                    if(type.equalsIgnoreCase("103") || type.equalsIgnoreCase("101")) {
                        holder.txtViewheading.setTextColor(AppGlobals.getInstance().mainActivity.getResources().getColor(R.color.white));
                    }
                    else
                    {
                        holder.txtViewheading.setTextColor(Utility.getTextColor());

                    }

                    holder.txtViewheading.setTag(R.string._tag_screen_id, main_catagories.get(position).getItemid());
                    // The heading goes in as the plain tag, with "" for null or empty, and
                    // setMyText is called only after that tag is set; the description below
                    // follows the same order.
                    holder.txtViewheading.setTag(main_catagories.get(position).getItemheading() != null && !main_catagories.get(position).getItemheading().isEmpty() ?
                                    main_catagories.get(position).getItemheading() :
                                    ""
                    );
                    holder.txtViewheading.setMyText();
                }
                if (holder.itemSubHeading != null) {
                    holder.itemSubHeading.setTextColor(Utility.getTextColor());
                    holder.itemSubHeading.setTag(main_catagories.get(position).getItemdesc() != null && !main_catagories.get(position).getItemdesc().isEmpty() ?
                                    main_catagories.get(position).getItemdesc() :
                                    ""

                    );
                    holder.itemSubHeading.setMyText();
                }
                // In this branch the layout is expected to also have actionProgress and
                // actionTagLayout, which are used without their own null checks.
                if (holder.actionTag != null) {

                    holder.actionTag.setTypeface(Utility.getFont());
                    holder.actionTag.setTextColor(Utility.getThemeColor());

                    final Element_Array item = main_catagories.get(position);

                    // In cart mode the icon or progress bar follows the shared actionState;
                    // REQUEST_NOT_STARTED and REQUEST_COMPLETED both show the cart icon.
                    if (CatalogueGlobalSinglton.getInstance().appType == 2) {
                        if (actionState == Constants.REQUEST_NOT_STARTED) {
                            holder.actionTag.setText(R.string.cart_icon);
                            holder.actionProgress.setVisibility(View.GONE);
                            holder.actionTag.setVisibility(View.VISIBLE);
                        } else {
                            if (actionState == Constants.REQUEST_COMPLETED) {
                                holder.actionProgress.setVisibility(View.GONE);
                                holder.actionTag.setVisibility(View.VISIBLE);
                                holder.actionTag.setText(R.string.cart_icon);
                            } else if (actionState == Constants.REQUEST_IN_PROGRESS) {
                                holder.actionProgress.setVisibility(View.VISIBLE);
                                holder.actionTag.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // The wishlist icon is read from the database on every bind: a filled
                        // heart when the item id is stored.
                        holder.actionTag.setText(R.string.wishlist_add_icon);
                        if (WishlistDBHelper.getInstance(AppGlobals.getInstance().mainActivity).getWishItemIds().contains(item.getItemid())) {
                            holder.actionTag.setText(R.string.heartselected_icon);
                        } else {
                            holder.actionTag.setText(R.string.heart_icon);
                        }
                    }

                        // The listener captures this bind's item, holder and position, and a later
                        // bind of the same holder replaces it.
                        holder.actionTagLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CatalogueGlobalSinglton.getInstance().appType == 2) {
                                // Items whose is_specification is not "1" open the product screen;
                                // only items with "1" go into the cart straight from the list.
                                if(!item.getIs_specification().equalsIgnoreCase("1"))
                                {
                                    ProductInfo_Screen_new productInfoScreen = new ProductInfo_Screen_new();
                                    Bundle b = new Bundle();
                                    b.putString("category_id", item.getItemid());
                                    productInfoScreen.setArguments(b);
                                    AppGlobals.getInstance().mainActivity.showFragment(productInfoScreen);
                                }
                                else {
                                    // The bean has quantity 1, and commas are then stripped from
                                    // its actual price, so "1,299" becomes "1299".
                                    Cart_Bean cartBean = new Cart_Bean(item.getActualprice(), null, item.getImageurl(), item.getItemid(), null, item.getSpecial_price(), 1, null, "Title");
                                    cartBean.setActualPrice(cartBean.getActualPrice().replaceAll(",", ""));
                                    // An empty stored email means no logged-in user. The pending
                                    // cart bean and this adapter's categoryPosition go to the
                                    // login screen instead of a request.
                                    if (Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getString("email", "").equalsIgnoreCase("")) {
                                        Utility.displayToastMessage(R.string.login_msg);
                                        Login_Fragment login_fragment = Login_Fragment.getInstance();
                                        Login_Fragment.getInstance().title = "Login";
                                        Login_Fragment.getInstance().flag=2;
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("FROM_FRAGMENT", 3);
                                        bundle.putParcelable("cartBean", cartBean);
                                        bundle.putInt("POSITION", categoryPosition);
                                        Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putBoolean("ISFROMLOGINFRAGMENT", true).apply();
                                        login_fragment.setArguments(bundle);
                                        AppGlobals.getInstance().mainActivity.showFragment(login_fragment);
                                    } else {
                                        if (Utility.isNetworkConnectionAvailable(AppGlobals.getInstance().mainActivity)) {
                                            // The request reports back to this adapter through the
                                            // AppRequest callbacks, which drive actionState.
                                            ApiRequests.getInstance().addToCartFromHomeScreeen(AppGlobals.getInstance().mainActivity, CatagoryAdapter.this, Constants.RequestParam.ADD_TO_CART, cartBean, position);

                                        } else {
                                            Utility.displayToastMessage(R.string.no_internet_alert);
                                        }
                                    }
                                }
                            }
                            else {
                                // A tap toggles the entry: a stored id is deleted, otherwise a new
                                // entry is built from the item's heading, image, id and both
                                // prices.
                                if (WishlistDBHelper.getInstance(AppGlobals.getInstance().mainActivity).getWishItemIds().contains(item.getItemid())) {
                                    WishlistDBHelper.getInstance(AppGlobals.getInstance().mainActivity).deleteWishListItem(item.getItemid());
                                    Utility.displayToastMessage(R.string.removed_from_wish_list);
                                } else {
                                    WishItemBean wishItem = new WishItemBean(item.getItemheading(), item.getImageurl(),
                                            item.getItemid(), item.getActualprice(), item.getSpecial_price());
                                    WishlistDBHelper.getInstance(AppGlobals.getInstance().mainActivity).insert(wishItem);
                                    Utility.displayToastMessage(R.string.added_to_wish_list);
                                }
                                // WISHLIST_COUNT is recounted from the database after each toggle
                                // rather than adjusted by one.
                                int size_wish = WishlistDBHelper.getInstance(AppGlobals.getInstance().mainActivity).getWishList().size();
                                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putInt("WISHLIST_COUNT", size_wish).apply();
                                // The icon is read back from the database, so it shows what was
                                // actually stored.
                                if (WishlistDBHelper.getInstance(AppGlobals.getInstance().mainActivity).getWishItemIds().contains(item.getItemid())) {
                                    holder.actionTag.setText(R.string.heartselected_icon);
                                } else {
                                    holder.actionTag.setText(R.string.heart_icon);
                                }
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Opens the screen for the tapped element: a category (is_category "1") opens Screen_2 when
     * is_child_category is "1" and Screen_3 for any other non-blank value, and any other
     * is_category opens the product screen. A category with a blank is_child_category opens
     * nothing.
     */
    View.OnClickListener categoryClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Element_Array clickCategory=(Element_Array)v.getTag();
            if(clickCategory!=null)
            {
                String category_id=clickCategory.getItemid();
                String is_category=clickCategory.getIs_category();
                String is_child_category=clickCategory.getIs_child_category();
                // A null or empty id counts as 0, and an id of 0 or less, like a blank
                // is_category, opens nothing.
                int i_category_id = category_id != null && !category_id.isEmpty() ? Integer.valueOf(category_id) : 0;

                if(i_category_id>0 && is_category!=null && !is_category.trim().isEmpty())
                {
                    if(is_category.equalsIgnoreCase("1"))
                    {
                        if(is_child_category!=null && !is_child_category.trim().isEmpty())
                        {
                            final Fragment fragment;
                            if(is_child_category.equalsIgnoreCase("1"))
                            {
                                fragment = new Screen_2();
                            }
                            else {
                                fragment = new Screen_3();
                            }
                            Bundle b = new Bundle();
                            b.putString("category_id", category_id);
                            fragment.setArguments(b);
                            AppGlobals.getInstance().mainActivity.showFragment(fragment);// display fragment
                        }
                    }
                    else {
                        final ProductInfo_Screen_new fragment = new ProductInfo_Screen_new();
                        Bundle b = new Bundle();
                        b.putString("category_id", category_id);
                        fragment.setArguments(b);
                        AppGlobals.getInstance().mainActivity.showFragment(fragment);// display fragment

                    }
                }
            }
        }
    };
    @Override
    public int getItemCount() {

        // A null list, as after the screen-component constructor before a setter runs, gives no
        // rows.
        return main_catagories!= null ? main_catagories.size() : 0;
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam requestParam) {
        // Only the add-to-cart request moves actionState; every row is rebound, so all action
        // buttons switch to the progress bar.
        if(requestParam == Constants.RequestParam.ADD_TO_CART) {
            actionState = Constants.REQUEST_IN_PROGRESS;
            notifyDataSetChanged();
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam requestParam) {
        if(requestParam == Constants.RequestParam.ADD_TO_CART){
            // A null response, or one with no screen_data, takes the failure path.
            if(task.getJsonResponse()!=null) {
                // The response is turned into text with String.valueOf and parsed by Gson into
                // ResponseBean.
                ResponseBean responseBean = new Gson().fromJson(String.valueOf(task.getJsonResponse()), ResponseBean.class);
                ScreenData screen_data=responseBean.screen_data;
                if (screen_data != null) {
                    // Success is recognised only by this exact status text, ignoring case. On
                    // success the cart count in preferences goes up by one (3 becomes 4) and
                    // DO_ANIMATION is set; any other status resets the button to idle.
                    if(screen_data.getStatus().equalsIgnoreCase("Cart updated successfully.")) {
                        Utility.displayToastMessage(R.string.added_to_cart);
                        actionState = Constants.REQUEST_COMPLETED;
                        notifyDataSetChanged();
                        Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putBoolean("DO_ANIMATION", true).apply();
                        int cartCount = Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getInt("CART_COUNT", 0);
                        Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putInt("CART_COUNT", cartCount + 1).apply();
                    }
                    else
                    {
                        actionState = Constants.REQUEST_NOT_STARTED;
                        Utility.displayToastMessage(R.string.add_to_cart_failed);
                        notifyDataSetChanged();
                    }
                } else {
                    onRequestFailed(task, requestParam);
                }
            } else {
                onRequestFailed(task, requestParam);
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam requestParam) {
        // Resets every button to its idle icon; onRequestCompleted also comes here for a null
        // response or missing screen_data.
        if(requestParam == Constants.RequestParam.ADD_TO_CART){
            actionState = Constants.REQUEST_NOT_STARTED;
            notifyDataSetChanged();
            Utility.displayToastMessage(R.string.add_to_cart_failed);
        }
    }

    /**
     * Lets outside code set the shared action state directly, normally one of the Constants
     * request states, and rebinds every row.
     */
    public void notifyItem(int requestState) {
        actionState = requestState;

        notifyDataSetChanged();
    }
    /**
     * Replaces the data directly, without the screen component list. The position becomes
     * categoryPosition, which is sent with a login redirect.
     */
    public void notifyItem(ArrayList<Element_Array> main_catagories, String type, int position) {
        this.main_catagories=main_catagories;
        this.type=type;
        this.categoryPosition=position;
        // The context always becomes the main activity here, whatever the constructor received.
        this.mContext= AppGlobals.getInstance().mainActivity;
        notifyDataSetChanged();
    }
}
