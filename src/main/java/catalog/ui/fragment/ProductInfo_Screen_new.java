/*
 * Shows one product's detail screen and builds its body from a JSON reply. onCreateView reads the
 * product id from the arguments and asks ApiRequests for the details, with this fragment as the
 * AppRequest callback. onRequestCompleted routes each reply by task tag: "productDetails" goes to
 * populateProductdetails, which fills the price, title, image pager, wishlist heart, rating row,
 * property rows, description and related-product lists into rootLayout, and "AddToCart" goes to
 * addToCart, which updates the stored cart count. allViews records which parts are already built,
 * so a repeated details reply updates the rating row in place instead of appending a second copy
 * of the body. Size and colour choices come from the static AdapterItemSelection, and
 * shared-preference keys ("OpenNew", "ISFROMLOGINFRAGMENT", "email", "CART_COUNT",
 * "WISHLIST_COUNT") carry state between this screen, the login screen and refreshView.
 */
package catalog.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import catalog.adapter.CatagoryAdapter;
import catalog.adapter.CustomPagerAdapter;
import catalog.adapter.Main_Adapter;
import catalog.beans.AdapterItemSelection;
import catalog.beans.Cart_Bean;
import catalog.beans.Comp_Elements;
import catalog.beans.Description;
import catalog.beans.Element_Array;
import catalog.beans.ItemProperties;
import catalog.beans.Productimages_array;
import catalog.beans.ResponseBean;
import catalog.beans.Reviews;
import catalog.beans.ScreenData;
import catalog.beans.ShareData;
import catalog.beans.SpecialProducts;
import catalog.beans.WishItemBean;
import catalog.common.CatalogueGlobalSinglton;
import catalog.db.WishlistDBHelper;
import catalog.io.http.ApiRequests;
import catalog.io.http.BaseTask;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;
import catalog.widget.CommonRetailFragment;
import catalog.widget.CurrencyTextView;
import catalog.widget.CustomCircleIndicator;
import catalog.widget.HtmlTextView;
import catalog.widget.MyCustomAutoScroll;

import com.google.gson.Gson;
import com.instappy.riyaz.tv.R;
import com.dortevel.master.fragment.screen.Login_Fragment;
import com.dortevel.master.fragment.screen.Screen_19;
import com.dortevel.master.global.AppGlobals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Fragment that both renders the product and receives the network callbacks it starts, so every
 * request sent from here reports back to onRequestStarted, onRequestCompleted or onRequestFailed.
 */
public class ProductInfo_Screen_new extends CommonRetailFragment implements AppRequest {

    /**
     * Single shared object handed out by getInstance; because it is reused, onCreateView resets
     * the per-view fields each time a new view is made.
     */
    private static ProductInfo_Screen_new instance = null;
    private String mParam1;
    private String mParam2;
    private LinearLayout rootLayout;
    private HtmlTextView title;
    private View view;
    /**
     * Adapter made by the most recent addPropertieWith_textview call; every such adapter is also
     * kept in mainAdapter.
     */
    private Main_Adapter adapter_propertiesType;
    /**
     * All property adapters added to the body, so refreshView can call notifyDataSetChanged on
     * each after the size and colour choices are cleared.
     */
    ArrayList<Main_Adapter> mainAdapter = new ArrayList<>();
    private CustomCircleIndicator defaultIndicator;
    private CustomPagerAdapter pagerAdapter;
    private RelativeLayout imageGradient;
    private MyCustomAutoScroll pager;
    private LinearLayout progress;
    private ScreenData screenData;
    private TextView like_icon, share_icon, addToCart, cartIcon;
    private LinearLayout footerLayout;
    private TextView line2;
    /**
     * Product id read from the "category_id" argument; UpdateView sends no request while it is
     * null or empty.
     */
    String productId = null;
    private CurrencyTextView price, actualprice;
    /**
     * Set when a colour row (property type 0) is built; the add-to-cart click then requires a
     * colour choice.
     */
    private boolean colorPresent = false;
    /**
     * Set when a size row (property type 1) is built; the add-to-cart click then requires a size
     * choice, and checks it before colour.
     */
    private boolean sizePresent = false;
    /**
     * Raw JSON of the last details reply, kept so it can be passed to the login screen along with
     * the pending cart item.
     */
    public String productInfoScreenData = null;
    private ShareData shareData;
    private String shareImage;
    private String productPrice;
    private String productTitle;
    private String productActualPrice;
    private String itemId;
    /**
     * Item built on the last valid add-to-cart tap; refreshView sends this same object once the
     * user comes back from login.
     */
    private Cart_Bean cart_bean;
    /**
     * Key under which the rating row is stored in allViews; onCreateView sets it to 0, the key
     * that addRatingAndReviewRow later reads back.
     */
    private int viewIndex = 0;
    private String productImage;
    /**
     * Build markers: key 0 holds the rating row for reuse, and key 1 holds a placeholder view put
     * in once the rest of the body has been added.
     */
    HashMap<Integer, View> allViews;

    /**
     * Creates the shared object on the first call and returns that same object on every later
     * call.
     */
    public static ProductInfo_Screen_new getInstance() {
        if (instance == null) {
            instance = new ProductInfo_Screen_new();
        }
        return instance;
    }

    /**
     * Resets the per-view state, finds and styles the widgets, wires the share button and then
     * starts the details request; the body is filled only later, when the reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Both the id and any saved JSON come from the arguments; with no bundle, productId stays
        // as it was on the reused object.
        Bundle bundle = getArguments();
        if (bundle != null) {
            productId = bundle.getString("category_id");
            productInfoScreenData = bundle.getString("PRODUCT_INFO_SCREEN_DATA");
        }
        // The object is shared, so the flags, title and build markers from an earlier product are
        // cleared before the new view is built.
        viewIndex = 0;
        colorPresent = false;
        sizePresent = false;
        screen_title = "";
        allViews = new HashMap<>();
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.productinfo__screen, container,
                false);
        imageGradient = (RelativeLayout) view.findViewById(R.id.imageGradient);

        setHasOptionsMenu(true);
        progress = (LinearLayout) view.findViewById(R.id.progress);
        title = (HtmlTextView) view.findViewById(R.id.title);
        rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
        footerLayout = (LinearLayout) view.findViewById(R.id.footerLayout);
        // The footer with the price and cart button stays hidden until populateProductdetails has
        // built the body.
        footerLayout.setVisibility(View.GONE);


        like_icon = (TextView) view.findViewById(R.id.like);
        // The like and share icons stay hidden until a details reply has been parsed, because
        // their click handlers need shareData, itemId and the prices.
        like_icon.setVisibility(View.GONE);
        like_icon.setTextColor(Utility.getThemeColor());
        like_icon.setTypeface(Utility.getFont());

        share_icon = (TextView) view.findViewById(R.id.share);
        share_icon.setTypeface(Utility.getFont());
        share_icon.setVisibility(View.GONE);
        share_icon.setTextColor(Utility.getThemeColor());

        share_icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any failure while sharing, such as shareData still being null, is caught and
                // printed, and the tap then does nothing.
                try {

                    // A missing share text gets a default made from "Shared via " and the APP_NAME
                    // preference, which is an empty string when that preference is unset.
                    if(shareData.getShare_text() == null || shareData.getShare_text().isEmpty()){
                        shareData.setShare_text("Shared via "+ Utility.getAppPreferences(AppGlobals.getInstance().mainActivity.getApplicationContext()).getString("APP_NAME", ""));
                    }
                    // For one package name the share link is always replaced by a fixed address;
                    // for any other app, a null link becomes an empty string so the share call
                    // never gets null.
                    if (AppGlobals.getInstance().mainActivity.getPackageName().equalsIgnoreCase("com.dortevel.wizard")){
                        shareData.setShare_link("http://www.appbuilder.example/");
                    } else {
                        if(shareData.getShare_link() == null || shareData.getShare_link().isEmpty()){
                            shareData.setShare_link("");
                        }
                    }

                    // Spaces in the image URL are encoded, so "a b.jpg" becomes "a%20b.jpg" before
                    // it is used both as the link and as the source for the image Uri.
                    if(shareImage != null &&  ! shareImage.isEmpty()){
                        shareImage = shareImage.replaceAll(" ", "%20");
                    }
                    // Sharing runs only when write-storage permission is already granted;
                    // otherwise the tap has no visible effect here.
                    if (Utility.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Utility.performShareComponentView(AppGlobals
                                        .getInstance().mainActivity,
                                productTitle,
                                shareData.getShare_link(),
                                shareImage,
                                shareData.getShare_text(),
                                Utility.UriFromUrl(shareImage));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        actualprice = (CurrencyTextView) view.findViewById(R.id.actualprice);
        price = (CurrencyTextView) view.findViewById(R.id.price);
        addToCart = (TextView) view.findViewById(R.id.addToCart);
        Utility.setBackground(addToCart);
        cartIcon = (TextView) view.findViewById(R.id.cartIcon);
        cartIcon.setTypeface(Utility.getFont());
        cartIcon.setBackgroundColor(Utility.darkenColor(Utility.getThemeColor()));
        // appType 2 turns the button into add-to-cart; any other value makes it contact-seller.
        // The addToCart click handler later compares the button text with these same string
        // resources to choose its action.
        if(CatalogueGlobalSinglton.getInstance().appType == 2){
            addToCart.setText(R.string.add_to_cart);
            cartIcon.setText(R.string.cart_icon);
        } else {
            addToCart.setText(R.string.contact_seller);
            cartIcon.setText(R.string.contact_seller_icon);
        }
        pager = (MyCustomAutoScroll) view.findViewById(R.id.pager);
        // The image pager uses the border animation and does not scroll on its own.
        pager.setBorderAnimation(true);
        pager.stopAutoScroll();
        defaultIndicator = (CustomCircleIndicator) view
                .findViewById(R.id.circle);

        // Clears "OpenNew", so refreshView reloads the details unless another screen sets that key
        // to "New" first.
        SharedPreferences.Editor prefsEditor = Utility
                .getAppPreferences(AppGlobals.getInstance().mainActivity).edit();
        prefsEditor.putString("OpenNew", "");
        prefsEditor.apply();

        // Sends the request without waiting; progress is shown in onRequestStarted and the reply
        // is handled in onRequestCompleted.
        UpdateView();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Appends a titled, sideways-scrolling list of choices. Type 7 uses the colour layout and any
     * other type uses the plain layout. The type and title are also passed to Main_Adapter, which
     * is kept in mainAdapter for refreshView.
     */
    private void addPropertieWith_textview(String properties_title,
                                           ArrayList<String> values, int type) {
        LayoutInflater inflater = LayoutInflater
                .from(AppGlobals.getInstance().mainActivity);
        View itemView;
        if (type == 7) {
            itemView = inflater.inflate(R.layout.viewwithtext_color, null);
        } else {
            itemView = inflater.inflate(R.layout.viewwithtext, null);
        }

        itemView.findViewById(R.id.propertiesValue).setVisibility(View.VISIBLE);
        RecyclerView recyclerView = (RecyclerView) itemView
                .findViewById(R.id.propertiesValue);
        // A grid with one span and horizontal orientation gives a single row that scrolls
        // sideways, one cell per value.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // Rows are added to rootLayout in call order, so the order of the properties in the JSON
        // sets the order on screen.
        rootLayout.addView(itemView);
        TextView titleText = (TextView) itemView
                .findViewById(R.id.propertiesText);
        titleText.setTextColor(Utility.getThemeColor());
        titleText.setText(properties_title);
        // Each call makes a new adapter with its own values, so one product can have several
        // independent choice rows.
        adapter_propertiesType = new Main_Adapter(getActivity(), values,
                properties_title, type);

        if (!mainAdapter.contains(adapter_propertiesType)) {
            mainAdapter.add(adapter_propertiesType);
        }
        recyclerView.setAdapter(adapter_propertiesType);
    }

    /**
     * Appends a titled, sideways list of related products, with the item data and the component
     * type passed straight to CatagoryAdapter.
     */
    private void addSpecialProductsList(String listTitle,
                                        ArrayList<Element_Array> products, String comp_type) {
        LayoutInflater inflater = LayoutInflater
                .from(AppGlobals.getInstance().mainActivity);
        View itemView;
        itemView = inflater.inflate(R.layout.special_product_list, null);

        RecyclerView recyclerView = (RecyclerView) itemView
                .findViewById(R.id.productList);
        recyclerView
                .setLayoutManager(new LinearLayoutManager(
                        AppGlobals.getInstance().mainActivity,
                        LinearLayoutManager.HORIZONTAL, false));
        rootLayout.addView(itemView);
        TextView titleText = (TextView) itemView
                .findViewById(R.id.productListTitle);
        titleText.setTextColor(Utility.getThemeColor());
        titleText.setText(listTitle);
        CatagoryAdapter catagoryAdapter = new CatagoryAdapter(AppGlobals.getInstance().mainActivity, products, comp_type, 130);
        recyclerView.setAdapter(catagoryAdapter);
    }


    /**
     * Appends the description block. Its HTML text goes in through the view tag before setMyText
     * is called, the same way as the title view in populateProductdetails.
     */
    private void addPropertieDesc(final String desc_heading, final String desc_subheading, String modelId) {
        LayoutInflater inflater = LayoutInflater.from(AppGlobals.getInstance().mainActivity);
        View itemView;
        itemView = inflater.inflate(R.layout.prop_desc_item, null);

        HtmlTextView desc_detail = (HtmlTextView) itemView
                .findViewById(R.id.desc);
        // Bottom padding of 15 dp is converted to pixels for the device and rounded to a whole
        // pixel.
        desc_detail.setPadding(0, 0, 0, Math.round(Utility.pxFromDp(AppGlobals.getInstance().mainActivity, 15)));
        TextView descTitle = (TextView) itemView.findViewById(R.id.descTitle);
        HtmlTextView modelNumber = (HtmlTextView) itemView.findViewById(R.id.model);
        descTitle.setTextColor(Utility.getThemeColor());
        descTitle.setText(desc_heading);

        desc_detail.setTag(desc_subheading);
        desc_detail.setMyText();
        desc_detail.setTextColor(Utility.getTextColor());

        // The model line is shown only for a non-empty model id, as "Model number : " plus the id;
        // otherwise it is removed from the layout.
        if(modelId != null && ! modelId.isEmpty()){
            modelNumber.setTag("Model number : "+modelId);
            modelNumber.setMyText();
            modelNumber.setTextColor(Utility.getTextColor());
        } else {
            modelNumber.setVisibility(View.GONE);
        }
        rootLayout.addView(itemView);
    }

    /**
     * Appends a plain title-and-value text row; populateProductdetails uses it for property type
     * 2, whose value is shown as one string without splitting.
     */
    private void addProperieText(String properyTitle, String propertyValue) {
        LayoutInflater inflater = LayoutInflater
                .from(AppGlobals.getInstance().mainActivity);
        View itemView;
        itemView = inflater.inflate(R.layout.viewwithtexts, null);

        TextView titleText = (TextView) itemView.findViewById(R.id.textTitle);
        // Without a stored colour, the default theme or text colour is used.
        titleText.setTextColor(Utility.getThemeColor());
        TextView valueText = (TextView) itemView.findViewById(R.id.textValue);
        valueText.setTextColor(Utility.getTextColor());
        titleText.setText(properyTitle);
        valueText.setText(propertyValue);
        rootLayout.addView(itemView);
    }

    /**
     * Builds the rating row on the first call and stores it in allViews under key 0. Later calls
     * find it there and only update its colour, visibility, texts and click handler, so a repeated
     * reply does not add a second row. Any exception is caught and printed.
     */
    private void addRatingAndReviewRow(Reviews reviews) {
        try {
            View ratingRow;
            if (allViews.get(0) == null) {
                LayoutInflater inflater = LayoutInflater.from(AppGlobals.getInstance().mainActivity);
                ratingRow = inflater.inflate(R.layout.product_info_ratings_reviews_row, null);

                final LinearLayout ratingBox = (LinearLayout) ratingRow
                        .findViewById(R.id.box_rating);

                TextView starIcon = (TextView) ratingRow
                        .findViewById(R.id.star_icon);
                starIcon.setTypeface(Utility.getFont());
                starIcon
                        .setText(AppGlobals.getInstance().mainActivity
                                .getString(R.string.app_detail_star_icon));
                starIcon.setTextColor(Color.WHITE);


                String ratingPercent = reviews.getAverage_rating();
                if(ratingPercent == null || ratingPercent.isEmpty()){
                }

                // The box background is cast to GradientDrawable, so the layout must give it a
                // shape drawable; any other type throws and the exception is caught below.
                GradientDrawable backgroundColor = (GradientDrawable) ratingBox
                        .getBackground();
                backgroundColor.setColor(Utility.getThemeColor());

                String rating = reviews.getAverage_rating();
                TextView reviewNum = (TextView) ratingRow
                        .findViewById(R.id.review_num);
                // A null, empty or "0" average hides the badge. Otherwise "%.1f" keeps one
                // decimal, so "4.25" is shown as "4.3". Text that is not a number throws before
                // addView, so the row is then never added.
                if (rating == null || rating.isEmpty() || rating.equalsIgnoreCase("0")) {
                    ratingBox.setVisibility(View.GONE);
                }else {
                    reviewNum.setText(String.format("%.1f", Double.parseDouble(rating)));
                    reviewNum.invalidate();
                    reviewNum.setVisibility(View.VISIBLE);

                }

                TextView ratingsAndReviews = (TextView) ratingRow
                        .findViewById(R.id.ratings_and_reviews);

                ratingsAndReviews.setTextColor(Utility.getTextColor());
                String ratings = reviews.getRating_count();
                // Null or empty counts are turned into "0", so the text checks and the click
                // handler below only compare against "0".
                if(ratings == null || ratings.isEmpty() || ratings.equalsIgnoreCase("0")){
                    ratings = "0";
                }
                String reviewsCount = reviews.getReview_count();
                if(reviewsCount == null || reviewsCount.isEmpty() || reviewsCount.equalsIgnoreCase("0")){
                    reviewsCount = "0";
                }
                // The prompt appears only when both counts are zero. Otherwise the rating count is
                // shown, so a rating count of "12" reads "12 Reviews".
                if (reviewsCount.equalsIgnoreCase("0") && ratings.equalsIgnoreCase("0")) {
                    ratingsAndReviews.setText("Be the first to write a review");
                } else {
                    ratingsAndReviews.setText(ratings + " Reviews");
                }

                // The row is added to the layout only after all its texts are set, and it is
                // recorded so the next call takes the update branch.
                rootLayout.addView(ratingRow);
                allViews.put(viewIndex, ratingRow);
                // The click handler needs final copies of the normalised counts.
                final String finalReviewsCount = reviewsCount;
                final String finalRatings = ratings;
                ratingRow.findViewById(R.id.ratings_and_reviews)
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // With no ratings or reviews, a user with no stored email is sent
                                // to login with FROM_FRAGMENT 4 and the product id, image and
                                // title; a user with an email goes to RatingByUser. With any
                                // count, the tap opens UserReviewRating.
                                if (finalReviewsCount.equalsIgnoreCase("0") && finalRatings.equalsIgnoreCase("0")) {
                                    if (Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getString("email", "").equalsIgnoreCase("")) {
                                        Utility.displayToastMessage(R.string.login_msg);
                                        Login_Fragment loginFragment = Login_Fragment.getInstance();
                                        loginFragment.logoutFromFacebook();
                                        Login_Fragment.getInstance().title = "Login";
                                        Login_Fragment.getInstance().flag = 2;
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("FROM_FRAGMENT", 4);
                                        bundle.putString("productId", productId);
                                        bundle.putString("productImage", productImage);
                                        bundle.putString("productTitle", productTitle);
                                        loginFragment.setArguments(bundle);
                                        AppGlobals.getInstance().mainActivity.showFragment(loginFragment);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("productId", productId);
                                        bundle.putString("productImage", productImage);
                                        bundle.putString("productTitle", productTitle);
                                        RatingByUser noReviewsRatings = new RatingByUser();
                                        noReviewsRatings.setArguments(bundle);
                                        AppGlobals.getInstance().mainActivity.showFragment(noReviewsRatings);
                                    }
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("productId", productId);
                                    bundle.putString("productImage", productImage);
                                    bundle.putString("productTitle", productTitle);
                                    UserReviewRating reviewsFragment = new UserReviewRating();
                                    reviewsFragment.setArguments(bundle);
                                    AppGlobals.getInstance().mainActivity.showFragment(reviewsFragment);
                                }

                            }
                        });

            } else {
                // Update branch: the existing row is reused, so only its state changes and nothing
                // new is added to rootLayout.
                ratingRow = allViews.get(0);
                final LinearLayout ratingBox = (LinearLayout) ratingRow
                        .findViewById(R.id.box_rating);
                String ratingPercent = reviews.getAverage_rating();
                if(ratingPercent == null || ratingPercent.isEmpty()){
                }

                GradientDrawable backgroundColor = (GradientDrawable) ratingBox
                        .getBackground();
                backgroundColor.setColor(Utility.getThemeColor());
                ratingBox.invalidate();
                // The badge is made visible again before the rating is checked, so a badge hidden
                // for a zero rating comes back once a real rating arrives.
                ratingBox.setVisibility(View.VISIBLE);

                String rating = reviews.getAverage_rating();
                TextView reviewNum = (TextView) ratingRow
                        .findViewById(R.id.review_num);
                if (rating == null || rating.isEmpty() || rating.equalsIgnoreCase("0")) {
                    ratingBox.setVisibility(View.GONE);
                }else {
                    reviewNum.setText(String.format("%.1f", Double.parseDouble(rating)));
                    reviewNum.invalidate();
                    reviewNum.setVisibility(View.VISIBLE);

                }

                TextView ratingsAndReviews = (TextView) ratingRow
                        .findViewById(R.id.ratings_and_reviews);

                ratingsAndReviews.setTextColor(Utility.getTextColor());
                String ratings = reviews.getRating_count();
                if(ratings == null || ratings.isEmpty() || ratings.equalsIgnoreCase("0")){
                    ratings = "0";
                }
                String reviewsCount = reviews.getReview_count();
                if(reviewsCount == null || reviewsCount.isEmpty() || reviewsCount.equalsIgnoreCase("0")){
                    reviewsCount = "0";
                }
                if (reviewsCount.equalsIgnoreCase("0") && ratings.equalsIgnoreCase("0")) {
                    ratingsAndReviews.setText("Be the first to write a review");
                } else {
                    ratingsAndReviews.setText(ratings + " Reviews");
                }

                final String finalReviewsCount = reviewsCount;
                final String finalRatings = ratings;
                // The click handler is replaced so that it uses the counts from this reply instead
                // of those captured when the row was built.
                ratingRow.findViewById(R.id.ratings_and_reviews)
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (finalReviewsCount.equalsIgnoreCase("0") && finalRatings.equalsIgnoreCase("0")) {
                                    if (Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getString("email", "").equalsIgnoreCase("")) {
                                        Utility.displayToastMessage(R.string.login_msg);
                                        Login_Fragment loginFragment = Login_Fragment.getInstance();
                                        loginFragment.logoutFromFacebook();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("FROM_FRAGMENT", 4);
                                        bundle.putString("productId", productId);
                                        bundle.putString("productImage", productImage);
                                        bundle.putString("productTitle", productTitle);
                                        loginFragment.setArguments(bundle);
                                        AppGlobals.getInstance().mainActivity.showFragment(loginFragment);

                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("productId", productId);
                                        bundle.putString("productImage", productImage);
                                        bundle.putString("productTitle", productTitle);
                                        RatingByUser noReviewsRatings = new RatingByUser();
                                        noReviewsRatings.setArguments(bundle);
                                        AppGlobals.getInstance().mainActivity.showFragment(noReviewsRatings);
                                    }

                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("productId", productId);
                                    bundle.putString("productImage", productImage);
                                    bundle.putString("productTitle", productTitle);
                                    UserReviewRating reviewsFragment = new UserReviewRating();
                                    reviewsFragment.setArguments(bundle);
                                    AppGlobals.getInstance().mainActivity.showFragment(reviewsFragment);
                                }

                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the details only when a network connection is present and productId is non-empty;
     * in every other case it shows the no-internet message, even when only the id is missing.
     */
    private void UpdateView() {

        if (Utility.isNetworkConnectionAvailable(AppGlobals.getInstance().mainActivity) && productId != null && !productId.isEmpty()) {
            ApiRequests.getInstance().productInfo_screen(
                    AppGlobals.getInstance().mainActivity, this, productId);
        } else {
            Utility.displayToastMessage(R.string.no_internet_alert);
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task, Constants.RequestParam param) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task, Constants.RequestParam param) {
        if (task.getTag() != null) {
            try {
                progress.setVisibility(View.GONE);
                if (task.getTag().equalsIgnoreCase("AddToCart")) {
                    String productInfoJsonString = task.getJsonResponse()
                            .toString() == null ? "" : task.getJsonResponse()
                            .toString();
                    addToCart(productInfoJsonString);
                } else if (task.getTag()
                        .equalsIgnoreCase("productDetails")) {
                    // The raw reply is kept in the field as well as parsed, so a later add-to-cart
                    // that needs login can forward it.
                    productInfoScreenData = task.getJsonResponse()
                            .toString();
                    populateProductdetails(productInfoScreenData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats the reply as a success only when its status equals "Cart updated successfully."
     * (ignoring case). On success it shows a message, sets "DO_ANIMATION", and raises "CART_COUNT"
     * by one, so a stored 3 becomes 4. It then changes the button to go-to-cart, so the next tap
     * opens CartFragment. Any other status changes nothing.
     */
    private void addToCart(String productInfoJsonString) {
        if (productInfoJsonString != null) {
            ResponseBean response = new Gson().fromJson(
                    productInfoJsonString, ResponseBean.class);

            ScreenData screenData = response.getScreen_data();
            if (screenData != null
                    && screenData.getStatus().equalsIgnoreCase("Cart updated successfully.")){
                Utility.displayToastMessage(R.string.added_to_cart);
                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putBoolean("DO_ANIMATION", true).apply();
                int cartCount = Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getInt("CART_COUNT", 0);
                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putInt("CART_COUNT", ++cartCount).apply();
                addToCart.setText(R.string.go_to_cart);
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task, Constants.RequestParam param) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the details JSON and fills the screen in a fixed order: prices and title, image
     * pager, wishlist heart, rating row, and then, once only, the properties, buttons, description
     * and related lists. Any exception stops the rest of the build and is only printed.
     */
    public void populateProductdetails(String productInfoJsonString) {
        try {
            ResponseBean response = new Gson().fromJson(
                    productInfoJsonString, ResponseBean.class);

            if (response != null) {
                // Only a result of "success" (ignoring case) fills the screen; any other result
                // shows the reply's error message in a long toast.
                if (response.getResponse().result
                        .equalsIgnoreCase("success")) {

                    screenData = response.getScreen_data();
                    Comp_Elements elements = screenData.elements;
                    shareData = elements.getSharedata();
                    productPrice = elements.getPrice();
                    productActualPrice = elements.getActualprice();
                    itemId = elements.getItemid();
                    productTitle = elements.getProd_title();

                    actualprice.setText(productActualPrice);
                    price.setText(productPrice);

                    actualprice.setTextColor(Utility.hexToColor("#545454"));
                    price.setTextColor(Utility.getThemeColor());

                    // The product title becomes the screen title and is pushed to the activity at
                    // once.
                    screen_title = productTitle;
                    AppGlobals.getInstance().mainActivity.setScreenTitle(screen_title, 0);

                    // The first image is used for the wishlist, cart and rating screens. An empty
                    // image list throws here, and the outer catch then leaves the rest of the
                    // screen unfilled.
                    productImage = elements.getImages().get(0).getImageurl();

                    title.setTag(productTitle);
                    title.setMyText();
                    // The title and product id go to the indexing helper and the title to
                    // analytics each time a details reply is shown.
                    Utility.addTagToGoogleIndex(productTitle, productId, "0", "0");
                    sendStringToAnalytics(productTitle);
                    // When the price is missing or zero, or the original price is zero, only the
                    // original price is shown, larger and in the theme colour. Otherwise it is
                    // struck through beside the price, so an original price of "100" and a price
                    // of "80" show 100 struck out next to 80. Only "0" and "0.00" count as zero
                    // here.
                    if (productPrice == null || productPrice.isEmpty() || productPrice.equalsIgnoreCase("0") || productPrice.equalsIgnoreCase("0.00") || productActualPrice.equalsIgnoreCase("0") || productActualPrice.equalsIgnoreCase("0.00")) {
                        actualprice.setTextColor(Utility.getThemeColor());
                        actualprice.setTextSize(18);
                        actualprice.setPadding(0,10,0,20);
                        price.setVisibility(View.GONE);
                    } else {
                        actualprice.setPaintFlags(actualprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    // The heart shows the selected icon when itemId is already among the wishlist
                    // ids stored in the database.
                    if (WishlistDBHelper.getInstance(AppGlobals.getInstance().mainActivity).getWishItemIds().contains(itemId)) {
                        like_icon.setText(R.string.heartselected_icon);
                    } else {
                        like_icon.setText(R.string.heart_icon);
                    }
                    ArrayList<Productimages_array> productImageURLs = elements
                            .getImages();
                    shareImage = productImageURLs.get(0).getImageurl();
                    // Height and width stay 0 when they are missing or not numeric, and the
                    // aspect-ratio sizing below is then skipped.
                    int imageHeight = 0, imageWidth = 0;
                    try {
                        imageHeight = Integer.valueOf(productImageURLs.get(0).getImage_height());
                        imageWidth = Integer.valueOf(productImageURLs.get(0).getImage_width());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (productImageURLs != null && productImageURLs.size() > 0) {
                        pagerAdapter = new CustomPagerAdapter(getActivity(),
                                productImageURLs, 2);
                        // The offscreen limit equals the image count, so every page stays loaded
                        // once the pager has been set up.
                        pager.setOffscreenPageLimit(productImageURLs.size());
                        if(imageHeight > 0 && imageWidth > 0){
                            // The pager reads the size from its tag, as {height, width}, so the
                            // tag must be set before setImageDimensiionsWithAspectRatio is called.
                            pager.setTag(new Integer[]{imageHeight, imageWidth});
                            pager.setImageDimensiionsWithAspectRatio();
                        }

                        // The gradient overlay is given the pager's width and height so it covers
                        // the image area exactly.
                        imageGradient.setLayoutParams(new RelativeLayout.LayoutParams(pager.getLayoutParams().width, pager.getLayoutParams().height));
                        pager.setAdapter(pagerAdapter);
                        // The dot indicator is attached only when there is more than one image.
                        if (productImageURLs.size() > 1) {
                            defaultIndicator.setViewPager(pager);
                        }
                    }


                    // A failure in the rating row is caught here, so the rest of the body is still
                    // built.
                    try {
                        addRatingAndReviewRow(screenData.elements.reviews);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // After a normal first build, allViews holds key 0 (rating row) and key 1
                    // (placeholder), so later replies skip this block and only the prices, pager
                    // and rating row are refreshed. If the rating row failed, only key 1 is put
                    // and the block runs again on the next reply.
                    if (allViews.size() < 2) {

                        ArrayList<ItemProperties> properties = elements
                                .getProperties();
                        if (properties != null && properties.size() > 0) {
                            for (ItemProperties item : properties) {
                                // property_type is parsed as an integer. Type 0 builds a colour
                                // row, type 1 a size row and type 2 a text row; other numbers are
                                // skipped, and text that is not a number throws and stops the
                                // build.
                                switch (Integer.valueOf(item
                                        .getProperty_type())) {
                                    case 0:
                                        String value = item.getValues();

                                        ArrayList<String> items;
                                        // Values are split on commas without trimming, so
                                        // "Red,Blue" gives ["Red", "Blue"] while "Red, Blue" keeps
                                        // the leading space in " Blue". A value without a comma
                                        // becomes a single choice.
                                        if (value.contains(",")) {
                                            items = new ArrayList<>(Arrays.asList(value
                                                    .split(",")));
                                        } else {
                                            items = new ArrayList<>();
                                            items.add(value);
                                        }
                                        addPropertieWith_textview(
                                                item.getProperty_title(),
                                                items, 7);
                                        colorPresent = true;
                                        break;
                                    case 1:
                                        String sizeValues = item.getValues();
                                        ArrayList<String> sizes;
                                        if (sizeValues.contains(",")) {
                                            sizes = new ArrayList<>(Arrays.asList(sizeValues
                                                    .split(",")));
                                        } else {
                                            sizes = new ArrayList<>();
                                            sizes.add(sizeValues);
                                        }
                                        addPropertieWith_textview(
                                                item.getProperty_title(),
                                                sizes, 6);
                                        sizePresent = true;
                                        break;
                                    case 2:
                                        String propertyValue = item.getValues();
                                        addProperieText(
                                                item.getProperty_title(), propertyValue);
                                        break;

                                }
                            }

                        }
                        // The icons and footer appear only after the full body has been built,
                        // when their handlers have the data they use.
                        like_icon.setVisibility(View.VISIBLE);
                        share_icon.setVisibility(View.VISIBLE);
                        footerLayout.setVisibility(View.VISIBLE);
                        // Each tap toggles the item in the wishlist database and then reads the
                        // database again to set the heart, so the icon always matches what was
                        // stored.
                        like_icon.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if(WishlistDBHelper.getInstance(AppGlobals.getInstance().mainActivity).getWishItemIds().
                                        contains(itemId)){
                                    WishlistDBHelper.getInstance(AppGlobals.getInstance().mainActivity).
                                            deleteWishListItem(itemId);
                                    Utility.displayToastMessage(R.string.removed_from_wish_list);
                                } else {
                                    // The stored image stays an empty string unless the product
                                    // has at least one image.
                                    String image = new String();
                                    if (screenData.elements.getImages() != null
                                            && screenData.elements.getImages().size() > 0) {
                                        image = productImage;
                                    }

                                    WishlistDBHelper.getInstance(AppGlobals.getInstance().mainActivity).insert(new WishItemBean(productTitle,
                                            image, itemId, productActualPrice, productPrice));
                                    Utility.displayToastMessage(R.string.added_to_wish_list);
                                    // After an insert, "WISHLIST_COUNT" is set to the full size of
                                    // the stored list rather than raised by one.
                                    int size = WishlistDBHelper.getInstance(AppGlobals.getInstance().mainActivity).getWishList().size();
                                    Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putInt("WISHLIST_COUNT", size).apply();
                                }
                                if (WishlistDBHelper.getInstance(AppGlobals.getInstance().mainActivity).getWishItemIds().
                                        contains(itemId)) {
                                    like_icon.setText(R.string.heartselected_icon);
                                } else {
                                    like_icon.setText(R.string.heart_icon);
                                }

                            }
                        });

                        // The action depends on the button's current text: add-to-cart checks the
                        // choices and sends or defers the request, contact-seller opens the
                        // contact screen, and any other text (go-to-cart after a successful add)
                        // opens CartFragment.
                        addToCart.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                if(addToCart.getText().toString().equalsIgnoreCase(getString(R.string.add_to_cart))) {
                                    // A required size is checked before a required colour, so when
                                    // both are missing only the size message is shown.
                                    if (sizePresent
                                            && (AdapterItemSelection.getSize() == null || AdapterItemSelection.getSize()
                                            .isEmpty())) {
                                        Utility.displayToastMessage(R.string.choose_size);
                                    } else if (colorPresent
                                            && (AdapterItemSelection.getColor() == null || AdapterItemSelection.getColor()
                                            .isEmpty())) {
                                        Utility.displayToastMessage(R.string.choose_color);
                                    } else {

                                        // The cart item uses the current static choices and a
                                        // quantity of 1.
                                        cart_bean = new Cart_Bean(productActualPrice,
                                                AdapterItemSelection.getColor(), productImage, itemId,
                                                AdapterItemSelection.getMaterial(), productPrice, 1,
                                                AdapterItemSelection.getSize(), "Title");
                                        String actualPrice = cart_bean.getActualPrice()
                                                .toString();
                                        // Thousands separators are removed from the original
                                        // price, so "1,299.00" is sent as "1299.00".
                                        actualPrice = actualPrice.replaceAll(",", "");
                                        cart_bean.setActualPrice(actualPrice);

                                        // Without a stored email, the item and the details JSON go
                                        // to the login screen with FROM_FRAGMENT 1, and
                                        // "ISFROMLOGINFRAGMENT" is set so that refreshView sends
                                        // this cart item after the user returns.
                                        if (Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getString("email", "").equalsIgnoreCase("")) {
                                            Utility.displayToastMessage(R.string.login_msg);
                                            Login_Fragment loginFragment = Login_Fragment.getInstance();
                                            loginFragment.logoutFromFacebook();
                                            Login_Fragment.getInstance().title = "Login";
                                            Login_Fragment.getInstance().flag = 2;
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("FROM_FRAGMENT", 1);
                                            bundle.putParcelable("cartBean", cart_bean);
                                            bundle.putString("PRODUCT_INFO_SCREEN_DATA", productInfoJsonString);
                                            Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putBoolean("ISFROMLOGINFRAGMENT", true).apply();
                                            loginFragment.setArguments(bundle);
                                            AppGlobals.getInstance().mainActivity.showFragment(loginFragment);

                                        } else {
                                            if (Utility.isNetworkConnectionAvailable(AppGlobals.getInstance().mainActivity)) {
                                                ApiRequests.getInstance().sendAddToCartRequest(
                                                        AppGlobals.getInstance().mainActivity,
                                                        ProductInfo_Screen_new.this,
                                                        Constants.RequestParam.ADD_TO_CART, cart_bean);
                                            } else {
                                                Utility.displayToastMessage(R.string.no_internet_alert);
                                            }
                                        }
                                    }
                                } else if(addToCart.getText().toString().equalsIgnoreCase(getString(R.string.contact_seller))){
                                    // The contact screen gets the title "Contact Us" before it is
                                    // shown.
                                    Screen_19 contactScreen19 = new Screen_19();
                                    contactScreen19.title = "Contact Us";
                                    AppGlobals.getInstance().mainActivity.showFragment(contactScreen19);
                                } else {
                                    CartFragment cartFrag = new CartFragment();
                                    AppGlobals.getInstance().mainActivity.showFragment(cartFrag);
                                }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                        if(properties != null && properties.size()< 0) {
                            line2.setVisibility(View.GONE);
                        }

                        // The description block comes after all property rows and before the
                        // related-product lists.
                        Description item = elements.getDescription();
                        addPropertieDesc(item.getHeading(),
                                item.getSubheading(), item.getModel());
                        // Each related-product group is added as its own list, in the order the
                        // reply gives.
                        if (elements.getSpecial_products() != null) {
                            ArrayList<SpecialProducts> specialProducts = elements.getSpecial_products();
                            for (int i = 0; i < specialProducts.size(); i++) {
                                addSpecialProductsList(specialProducts.get(i).getTitle(), specialProducts.get(i).getElement_array(), specialProducts.get(i).getComp_type());
                            }
                        }
                        // Placeholder under key 1 that marks the body as built; with the rating
                        // row at key 0, it brings the map to size 2 and blocks the build above.
                        allViews.put(1, new TextView(AppGlobals.getInstance().mainActivity));
                    }
                } else {
                    Toast.makeText(getActivity(),
                            response.getResponse().errorMsg,
                            Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        AppGlobals.getInstance().mainActivity.setBackEnabled(true);
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void refreshView() {
        try {
            screen_title = productTitle;
            // Resetting the text also undoes go-to-cart, so after a refresh the button adds to the
            // cart again instead of opening the cart.
            if(CatalogueGlobalSinglton.getInstance().appType == 2){
                addToCart.setText(R.string.add_to_cart);
                cartIcon.setText(R.string.cart_icon);
            } else {
                addToCart.setText(R.string.contact_seller);
                cartIcon.setText(R.string.contact_seller_icon);
            }
            if (!Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getString("OpenNew", "").equalsIgnoreCase("New")) {
                UpdateView();
            }
            boolean isFromLoginFragment = Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getBoolean("ISFROMLOGINFRAGMENT", false);
            // The flag is cleared before sending, so the pending item is sent at most once. It is
            // sent only when an email is now stored; without a connection, the no-internet message
            // is shown and the item is not sent later.
            if (isFromLoginFragment) {
                Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).edit().putBoolean("ISFROMLOGINFRAGMENT", false).apply();
                if (Utility.isNetworkConnectionAvailable(AppGlobals.getInstance().mainActivity)) {
                    if (!Utility.getAppPreferences(AppGlobals.getInstance().mainActivity).getString("email", "").equalsIgnoreCase("")) {
                        ApiRequests.getInstance().sendAddToCartRequest(
                                AppGlobals.getInstance().mainActivity,
                                this,
                                Constants.RequestParam.ADD_TO_CART, cart_bean);

                    }
                } else {
                    Utility.displayToastMessage(R.string.no_internet_alert);
                }
            }
            // Choices are cleared so the next add-to-cart needs a fresh selection; the adapters
            // are then notified so their rows can redraw.
            AdapterItemSelection.setSize(null);
            AdapterItemSelection.setColor(null);

            rootLayout.invalidate();
            for (Main_Adapter main_adapter : mainAdapter) {
                if (main_adapter != null) {
                    main_adapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
