/*
 * Holds the screen_data part of a reply as Gson fills it by field name, so each field name must
 * match its JSON key, and a key the reply leaves out stays null. One class serves every call: a
 * cart reply fills cart_items, cart_id and delivery_slots, an order reply fills order_id and
 * payment_options, and so on. Callers read only the members their own call returns. Lists are
 * null, not empty, when their key is absent, so check them before use.
 */
package catalog.beans;

import java.util.ArrayList;

/**
 * The "screen_data" part of a reply; which members are present depends on the call.
 */
public class ScreenData {
    /**
     * Public, so callers read elements and comp_array directly as well as through getComp_array.
     */
    public Comp_Elements elements;
    public ArrayList<Screen_Component> comp_array;
    /**
     * Untyped, so Gson stores whatever JSON the key holds: a map, a list, a string, a number or a
     * boolean.
     */
    public Object defaultcurrency;
    String status;
    Profile profile;
    Address address;
    String order_status;
    ScreenProperties screen_properties;
    String pagination;
    String name;
    String cartcount;
    String email;
    ArrayList<Main_Catagory> categoryArray;
    String background_color;
    String font_color;
    String discount_color;
    CouponCode coupon_data;
    ArrayList<Cart_Bean> cart_items;
    String cart_id;
    String order_id;
    ArrayList<Order> orders;
    ArrayList<UserRatingDetails> reviews_list;
    /** Tax rates of the cart ({"service_tax", "vat_tax"} in percent), kept as Constants.TAX_JSON. */
    public Object taxes;
    ArrayList<TimeDelivery> delivery_slots;
    ArrayList<PaymentOptionBean> payment_options;
    Reviews reviews;

    public Reviews getReviews() {
        return reviews;
    }

    public ArrayList<TimeDelivery> getDelivery_slots() {
        return delivery_slots;
    }

    public ArrayList<PaymentOptionBean> getPayment_options() {
        return payment_options;
    }

    public String getStatus() {
        return status;
    }

    public Profile getProfile() {
        return profile;
    }

    public Address getAddress() {
        return address;
    }

    public String getOrder_status() {
        return order_status;
    }

    public ArrayList<Screen_Component> getComp_array() {
        return comp_array;
    }

    /**
     * Reads the screen_properties key; the getter's name differs from the field's.
     */
    public ScreenProperties getScreenProperties() {
        return screen_properties;
    }

    public String getPagination() {
        return pagination;
    }

    public String getName() {
        return name;
    }

    public String getCartcount() {
        return cartcount;
    }

    public String getEmail() {
        return email;
    }

    public ArrayList<Main_Catagory> getCategoryArray() {
        return categoryArray;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getFont_color() {
        return font_color;
    }

    public String getDiscount_color() {
        return discount_color;
    }

    public CouponCode getCoupon_data() {
        return coupon_data;
    }

    public ArrayList<Cart_Bean> getCart_items() {
        return cart_items;
    }

    public String getCart_id() {
        return cart_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public ArrayList<UserRatingDetails> getReviews_list() {
        return reviews_list;
    }

    /** One order of the customer's order list. */
    public static class Order {
        /**
         * All four values, the amount included, stay the text the reply sent.
         */
        String order_id, order_date, amount, status;

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_date() {
            return order_date;
        }

        public String getAmount() {
            return amount;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * The screen_properties object of a reply, holding only a title.
     */
    public static class ScreenProperties {
        String title;

        public String getTitle() {
            return title;
        }
    }
}
