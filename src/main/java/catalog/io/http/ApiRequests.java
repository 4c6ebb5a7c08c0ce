/*
 * Turns each catalogue action into a form request on the shared Volley queue. Every public method
 * builds its own key/value map through map, appParams or cartParams and passes it to send. send
 * lays that map over the common app, device, session and customer values, picks the task type from
 * the RequestParam, wires the listener, reports the start and queues the task. The RequestParam,
 * not the method name, chooses the URL, HTTP method and tag. getCatalogAppBaics stores the
 * catalogue app id that commonParams sends with every later call.
 */
package catalog.io.http;

import android.content.Context;

import catalog.beans.Cart_Bean;
import catalog.common.CatalogueGlobalSinglton;
import catalog.io.listener.AppRequest;
import catalog.utils.Constants;
import catalog.utils.Utility;

import com.dortevel.master.global.AppGlobals;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds and queues the catalogue requests. Each call posts a form (the common app/device/session
 * values plus its own), tells the listener it started, and later completed or failed, always with
 * the RequestParam it was made for.
 */
public class ApiRequests {

    /**
     * Created by getInstance on first use and kept afterwards; it holds no per-call state.
     */
    private static ApiRequests instance;

    public static ApiRequests getInstance() {
        if (instance == null) {
            instance = new ApiRequests();
        }
        return instance;
    }

    /**
     * Builds a fresh map for each call, so one request's values never leak into another; the auth
     * token becomes "" when none is stored, and customer_email is "" until the preferences hold an
     * email.
     */
    private Map<String, String> commonParams(Context context) {
        CatalogueGlobalSinglton catalogue = CatalogueGlobalSinglton.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", catalogue.appId);
        params.put("device_id", catalogue.deviceId);
        params.put("platform", catalogue.platform);
        params.put("app_version", catalogue.app_version);
        params.put("api_version", catalogue.api_version);
        params.put(Constants.AUTH_TOKEN, nonNull(AppGlobals.getInstance().preferences.getAuthToken()));
        params.put("customer_email", Utility.getAppPreferences(context).getString("email", ""));
        return params;
    }

    /**
     * Null becomes the empty string; any other value is returned unchanged.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private BaseTask<JSONObject> send(Context context, AppRequest appRequest, Constants.RequestParam requestParam,
                                      Map<String, String> params) {
        // The call's own values are written after the common ones, so a repeated key wins;
        // appParams' app_id replaces the catalogue app id this way. Only the call's own values
        // pass through nonNull.
        Map<String, String> all = commonParams(context);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            all.put(entry.getKey(), nonNull(entry.getValue()));
        }
        // Only FORGOT_PASSWORD and CHANGE_PASSWORD get a ForgotPassword task, which also receives
        // the listener; every other RequestParam gets a plain BaseTask.
        BaseTask<JSONObject> task = requestParam == Constants.RequestParam.FORGOT_PASSWORD || requestParam == Constants.RequestParam.CHANGE_PASSWORD
                ? new ForgotPassword(requestParam.getMethod(), requestParam.getComleteUrl(), null, appRequest, requestParam.getRequestTag(), all)
                : new BaseTask<JSONObject>(requestParam.getMethod(), requestParam.getComleteUrl(), null, requestParam.getRequestTag(), all);
        // Must happen before queueing, because deliverResponse and deliverError call the listener
        // without checking it.
        task.setAppRequest(appRequest, requestParam);
        // The start is reported before the task is queued, so the listener hears of it before any
        // completion or failure.
        appRequest.onRequestStarted(task, requestParam);
        RequestManager.getRequestQueue(context).add(task);
        // Returned so a caller can attach extra data to the task, as sendDeleteFromCartRequest
        // does with the quantity.
        return task;
    }

    /**
     * Reads the arguments as key, value pairs; a trailing key with no value is dropped, and a
     * repeated key keeps its last value. Example: map("a", "1", "b") gives {a=1}, and map() gives
     * an empty map, so only the common values are sent.
     */
    private static Map<String, String> map(String... keyValues) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /** The framework's own calls (app_type 1) name the framework app. */
    private static Map<String, String> appParams(String... keyValues) {
        Map<String, String> params = map(keyValues);
        // Overrides the catalogue app_id from commonParams, because send writes these values last.
        params.put("app_id", AppGlobals.getInstance().appId);
        return params;
    }

    /**
     * The quantity is sent as decimal text; a null size, color or material reaches the request as
     * "" through send.
     */
    private static Map<String, String> cartParams(Cart_Bean cart) {
        return map("item_id", cart.getItemId(), "quantity", String.valueOf(cart.getQuantity()),
                "size", cart.getSize(), "color", cart.getColor(), "material", cart.getMaterial());
    }

    public void getCatalogAppBaics(Context context, AppRequest appRequest, String catalogAppId) {
        // Stored before sending, so commonParams already carries the new id for this request and
        // for every later one.
        CatalogueGlobalSinglton.getInstance().appId = catalogAppId;
        send(context, appRequest, Constants.RequestParam.GET_CATALOG_APPBASICS, map("app_id", catalogAppId));
    }

    public void productInfo_screen(Context context, AppRequest appRequest, String productId) {
        send(context, appRequest, Constants.RequestParam.PRODUCT_DETAILS, map("product_id", productId));
    }

    public void screen3(Context context, AppRequest appRequest, String id, String offset, boolean isTag) {
        // A tag id lists that tag's products, otherwise the id is taken as a category; offset is
        // passed through for paging.
        if (isTag) {
            send(context, appRequest, Constants.RequestParam.VIEWTAGPRODUCT, map("tag_id", id, "offset", offset));
        } else {
            send(context, appRequest, Constants.RequestParam.VIEWPRODUCTS, map("category_id", id, "offset", offset));
        }
    }

    /**
     * The caller's RequestParam picks which screen is fetched; only the category id is added.
     */
    public void getScreenData(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String categoryId) {
        send(context, appRequest, requestParam, map("category_id", categoryId));
    }

    public void getSearchResults(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String keyword, String offset) {
        send(context, appRequest, requestParam, map("keyword", keyword, "offset", offset));
    }

    /**
     * Adding, adding from the home screen and updating the quantity all send the same cart fields;
     * only requestParam tells them apart.
     */
    public void sendAddToCartRequest(Context context, AppRequest appRequest, Constants.RequestParam requestParam, Cart_Bean cart) {
        send(context, appRequest, requestParam, cartParams(cart));
    }

    public void addToCartFromHomeScreeen(Context context, AppRequest appRequest, Constants.RequestParam requestParam, Cart_Bean cart, int position) {
        send(context, appRequest, requestParam, cartParams(cart));
    }

    public void updateQuantityinCart(Context context, AppRequest appRequest, Constants.RequestParam requestParam, Cart_Bean cart) {
        send(context, appRequest, requestParam, cartParams(cart));
    }

    public void sendDeleteFromCartRequest(Context context, AppRequest appRequest, Constants.RequestParam requestParam, Cart_Bean cart) {
        // The quantity travels on the task, so the completion handler can read it back with
        // getQuantity.
        send(context, appRequest, requestParam, cartParams(cart)).setQuantity(cart.getQuantity());
    }

    public void getCartItems(Context context, AppRequest appRequest, Constants.RequestParam requestParam) {
        // Sends only the common values.
        send(context, appRequest, requestParam, map());
    }

    public void applyPromoCode(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String code) {
        send(context, appRequest, requestParam, map("coupon_code", code));
    }

    public void getMyOrders(Context context, AppRequest appRequest, Constants.RequestParam requestParam) {
        send(context, appRequest, requestParam, map());
    }

    public void placeOrder(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String cartId,
                           String paymentType, String amount, String deliveryTime) {
        // The checkout calls this with an empty payment_type, before any payment method is chosen.
        send(context, appRequest, requestParam, map("cart_id", cartId, "payment_type", paymentType, "amount", amount,
                "delivery_time", deliveryTime));
    }

    public void confirmOrder(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String orderId,
                             String paymentType, String transactionId) {
        send(context, appRequest, requestParam, map("order_id", orderId, "payment_type", paymentType, "transaction_id", transactionId));
    }

    public void postReview(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String productId,
                           String rating, String reviewText, String reviewTitle) {
        send(context, appRequest, requestParam, map("product_id", productId, "rating", rating,
                "review_text", reviewText, "review_title", reviewTitle));
    }

    public void getRatingAndReviews(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String productId) {
        send(context, appRequest, requestParam, map("product_id", productId));
    }

    public void getCustomerProfile(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String email) {
        send(context, appRequest, requestParam, map("email", email));
    }

    public void updateCustomerProfile(Context context, AppRequest appRequest, Constants.RequestParam requestParam,
                                      String name, String email, String phone, String gender) {
        send(context, appRequest, requestParam, map("fullname", name, "email", email, "phone", phone, "gender", gender));
    }

    public void fetchAddress(Context context, AppRequest appRequest, Constants.RequestParam requestParam) {
        send(context, appRequest, requestParam, map());
    }

    public void updateAddress(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String name,
                              String address, String city, String state, String country, String pincode, String phone) {
        send(context, appRequest, requestParam, map("name", name, "address", address, "city", city, "state", state,
                "country", country, "pincode", pincode, "phone", phone));
    }

    public void login(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String email, String password) {
        send(context, appRequest, requestParam, map("email", email, "password", password));
    }

    public void registerUser(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String name,
                             String email, String uuid, String password, String phone, String gender, boolean isLogin) {
        // is_login is sent as "1" for true and "0" for false.
        send(context, appRequest, requestParam, map("name", name, "email", email, "uuid", uuid, "password", password,
                "phone", phone, "gender", gender, "is_login", isLogin ? "1" : "0"));
    }

    public void getLoginAppLogo(Context context, AppRequest appRequest, Constants.RequestParam requestParam) {
        // Sends the common values with the framework app id in place of the catalogue one.
        send(context, appRequest, requestParam, appParams());
    }

    public void reportAbuse(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String email,
                            String option, String message) {
        send(context, appRequest, requestParam, appParams("email", email, "option", option, "message", message));
    }

    public void helpAndFeedback(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String fullname,
                                String title, String message) {
        send(context, appRequest, requestParam, appParams("fullname", fullname, "title", title, "message", message));
    }

    public void contactUs(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String name,
                          String email, String phone, String message) {
        send(context, appRequest, requestParam, appParams("name", name, "email", email, "phone", phone, "message", message));
    }

    public void getUpdatedScreenData(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String screenId) {
        send(context, appRequest, requestParam, appParams("screen_id", screenId));
    }

    public void getAuthorContactDetails(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String authorId) {
        send(context, appRequest, requestParam, appParams("author_id", authorId));
    }

    public void forgotPassword(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String email) {
        // The RequestParam passed in decides the task type: only FORGOT_PASSWORD makes this a
        // ForgotPassword task.
        send(context, appRequest, requestParam, map(Constants.EMAIL, email));
    }

    public void changePassword(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String email,
                               String otp, String newPassword) {
        // Sent as a ForgotPassword task when requestParam is CHANGE_PASSWORD; the three keys come
        // from Constants.
        send(context, appRequest, requestParam, map(Constants.EMAIL, email, Constants.OTP, otp, Constants.NEW_PASSWORD, newPassword));
    }

    public void verifyUser(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String email, String otp) {
        // Uses a plain BaseTask unless the caller passes one of the two password RequestParams.
        send(context, appRequest, requestParam, map(Constants.EMAIL, email, Constants.OTP, otp));
    }

    public void resendActivationMail(Context context, AppRequest appRequest, Constants.RequestParam requestParam, String email) {
        send(context, appRequest, requestParam, map(Constants.EMAIL, email));
    }
}
