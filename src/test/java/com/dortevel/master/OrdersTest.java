/*
 * Tests that drive the catalogue from the app's start: adding to the cart, changing and removing
 * cart lines, coupons, checkout, payment and the order list. Setup seeds a customer in
 * TestServer's users map and, when asked, stores the login in the "catalogPreference" preferences.
 * It then posts form requests straight to server routes to fill carts, addresses and orders.
 * Checks read both on-screen text and the customer's "cart" and "orders" lists, copied under a
 * lock on the server object. customer() has to run first, since the post helpers act on a user the
 * server already knows.
 */
package com.dortevel.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.instappy.riyaz.tv.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import catalog.ui.fragment.CartFragment;
import catalog.ui.fragment.ProductInfo_Screen_new;
import catalog.ui.fragment.Screen_1_updated;
import catalog.ui.fragment.ThanksFragment;
import server.StubServer;

/** Cart, checkout, payment and orders from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /** A verified customer on the server; loggedIn: the app is logged in as its login leaves it (catalogue preferences). */
    static Map<String, Object> customer(String email, boolean loggedIn) throws Exception {
        // A LinkedHashMap keeps the fields in insertion order; the map itself is stored in the
        // server's users map, so later server changes show up in it.
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("name", "Meera");
        user.put("email", email);
        user.put("password", "secret1");
        user.put("phone", "9876543210");
        user.put("gender", "female");
        user.put("verified", true);
        // Writes to the server's users map and reads of its lists in list() lock the same object.
        synchronized (TestServer.get()) {
            TestServer.get().users.put(email, user);
        }
        if (loggedIn) {
            // commit() writes synchronously, so the stored email and phone are in place before the
            // app reads them; with loggedIn false nothing is written.
            prefs().edit().putString("email", email).putString("phone", "9876543210").commit();
        }
        return user;
    }

    static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("catalogPreference", 0);
    }

    /** Posts a catalogue request to the stand-in server as the customer, returns its reply. */
    static Map<String, Object> post(String email, String route, String... params) throws Exception {
        // The body starts with the encoded customer email, followed by name/value pairs where only
        // the values are encoded: addToCart(email, "1004", 2) sends
        // customer_email=...&item_id=1004&quantity=2. An odd number of params throws at params[i +
        // 1].
        StringBuilder form = new StringBuilder("customer_email=" + URLEncoder.encode(email, "UTF-8"));
        for (int i = 0; i < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.get().url() + route).openConnection();
        // setDoOutput together with writing the body makes the connection send a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // The reply is read whole as UTF-8 and parsed as a JSON object; an HTTP error status makes
        // getInputStream throw, failing the calling test.
        return StubServer.Json.object(StubServer.Json.parse(new String(readAll(connection), "UTF-8")));
    }

    private static byte[] readAll(HttpURLConnection connection) throws Exception {
        try (java.io.InputStream in = connection.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // Reads one byte at a time until read() returns -1 at the end of the stream.
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            return out.toByteArray();
        }
    }

    static void addToCart(String email, String itemId, int quantity) throws Exception {
        post(email, "cart.php/addtocart", "item_id", itemId, "quantity", String.valueOf(quantity));
    }

    static void addAddress(String email) throws Exception {
        post(email, "customer.php/updatecustomeraddress", "name", "Meera", "address", "12 Raag Lane", "city", "Pune",
                "state", "MH", "country", "India", "pincode", "411001", "phone", "9876543210");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> user, String key) throws Exception {
        synchronized (TestServer.get()) {
            // The list is copied under the server lock so callers can check it while the server
            // keeps changing the original; a user without the key yields an empty list.
            return new ArrayList<>((List<Map<String, Object>>) user.getOrDefault(key, new ArrayList<>()));
        }
    }

    /** The list row (RecyclerView/ListView child) that shows the text. */
    static View row(AppDriver app, String text) throws Exception {
        app.waitFor("'" + text + "' on screen", () -> app.find(text) != null);
        View view = app.find(text);
        // Climbs from the found text view until its parent is the list itself, which gives the
        // whole row containing that text.
        while (!(view.getParent() instanceof RecyclerView || view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Scrolls the RecyclerView to its last row and waits for the text. */
    static void scrollToEnd(AppDriver app, int listId, String text) throws Exception {
        app.waitFor("'" + text + "' at the end of the list", () -> {
            RecyclerView list = (RecyclerView) app.activity.findViewById(listId);
            // Each poll scrolls to the adapter's last position again, since more rows can arrive
            // while waiting; with no adapter yet it scrolls to position 0.
            list.scrollToPosition(list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1);
            return app.find(text) != null;
        });
    }

    static AppDriver openCart(String email) throws Exception {
        AppDriver app = AppDriver.start();
        // The cart fragment is opened through the menu entry keyed as shown, and is ready once
        // "Checkout" appears.
        app.menu("catlaogue_tag", "CartFragment");
        app.waitFor("the cart", () -> app.shown() instanceof CartFragment && app.find("Checkout") != null);
        return app;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void addsToCartFromTheProductPageAndFromAHomeTile() throws Exception {
        Map<String, Object> user = customer("add@example.com", true);
        AppDriver app = AppDriver.start();
        app.scrollTap("Tabla Cover");
        app.waitFor("the product page", () -> app.shown() instanceof ProductInfo_Screen_new && app.find("Add to cart") != null);
        app.tap("Add to cart");
        app.waitFor("the added product", () -> app.find("Go to cart") != null);
        app.activity.onBackPressed();
        app.scrollTap("Riyaz Shop");
        app.waitFor("the shop's home", () -> app.shown() instanceof Screen_1_updated);
        addFromTheHomeTile(app);
        // The cart gets one line from the product page and one from the tile, and the stored cart
        // count must follow to 2.
        app.waitFor("the second line", () -> list(user, "cart").size() == 2);
        app.waitFor("the cart count", () -> prefs().getInt("CART_COUNT", 0) == 2);
        // The second line is the tile's item, 1005, after the product page's line.
        assertEquals("1005", list(user, "cart").get(1).get("itemId"));
    }

    @Test
    public void addToCartAsksForTheLoginFirstThenGoesThrough() throws Exception {
        Map<String, Object> user = customer("later@example.com", false);
        AppDriver app = AppDriver.start();
        app.scrollTap("Tabla Cover");
        app.tap("Add to cart");
        app.login("later@example.com", "secret1");
        app.waitFor("the cart with the product", () -> app.shown() instanceof CartFragment && app.find("Tabla Cover") != null);
        assertEquals(1, list(user, "cart").size());
        // The server's JSON keeps whole numbers as Long, hence 1L.
        assertEquals(1L, list(user, "cart").get(0).get("quantity"));
        // The preference flag marks an add waiting for the login; it must be cleared once that add
        // is sent, or it would be sent again.
        assertFalse("the waiting add is sent once", prefs().getBoolean("ISFROMLOGINFRAGMENT", false));

        // Removing the stored email is enough to log the app out.
        prefs().edit().remove("email").commit();   // logged out: an add from a home tile waits for the login too
        app.menu("is_link_to_catalogue", "1");
        app.waitFor("the shop's home", () -> app.shown() instanceof Screen_1_updated);
        addFromTheHomeTile(app);
        app.login("later@example.com", "secret1");
        app.waitFor("the tile's line", () -> list(user, "cart").size() == 2);
        assertFalse(prefs().getBoolean("ISFROMLOGINFRAGMENT", false));
    }

    /** Taps the add-to-cart action of the shop home's "Raag Yaman Notation" tile. */
    private static void addFromTheHomeTile(AppDriver app) throws Exception {
        scrollToEnd(app, R.id.componentList, "Raag Yaman Notation");
        View tile = app.find("Raag Yaman Notation");
        // Climbs until a view holds the action layout, which makes it the tile that contains the
        // title.
        while (tile.findViewById(R.id.actionTagLayout) == null) {
            tile = (View) tile.getParent();
        }
        tile.findViewById(R.id.actionTagLayout).performClick();
    }

    @Test
    public void cartChangesAQuantityRemovesALineAndSumsUpWithTaxes() throws Exception {
        Map<String, Object> user = customer("lines@example.com", true);
        addToCart("lines@example.com", "1004", 1);
        addToCart("lines@example.com", "1006", 1);
        AppDriver app = openCart("lines@example.com");
        ((Spinner) row(app, "Tabla Cover").findViewById(R.id.quantity)).setSelection(2);
        // Spinner position 2 is quantity 3, since position 0 is quantity 1.
        app.waitFor("the new quantity on the server", () -> list(user, "cart").get(0).get("quantity").equals(3L));
        row(app, "Bhairav Primer").findViewById(R.id.deleteIcon).performClick();
        app.waitFor("the line removed", () -> list(user, "cart").size() == 1 && app.find("Bhairav Primer") == null);
        scrollToEnd(app, R.id.cartList, "1890.0");
        View summary = row(app, "1890.0");
        // 3 at 600.0 each give a subtotal of 1800.0; a 5% tax of 90.0 brings the total to 1890.0.
        assertEquals("1800.0", text(summary, R.id.subtotal_amount));
        assertEquals("90.0", text(summary, R.id.service_tax));

        synchronized (TestServer.get()) {
            ((List<?>) user.get("cart")).clear();   // the line goes on another device: a new quantity is refused
        }
        ((Spinner) row(app, "Tabla Cover").findViewById(R.id.quantity)).setSelection(1);
        app.waitFor("the cart as the server has it", () -> app.activity.findViewById(R.id.emptyCart).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLineMovedUpByADeleteShowsItsOwnPrices() throws Exception {
        customer("moved@example.com", true);
        addToCart("moved@example.com", "1004", 1);   // no sale
        addToCart("moved@example.com", "1007", 1);   // on sale
        AppDriver app = openCart("moved@example.com");
        // Deleting the first line moves the sale line into the first row, which must then show its
        // own sale price and the struck-through regular price.
        row(app, "Tabla Cover").findViewById(R.id.deleteIcon).performClick();
        app.waitFor("the sale line in the first row", () -> app.find("Tabla Cover") == null && app.find("Taal Handbook") != null);
        View line = row(app, "Taal Handbook");
        assertEquals(View.VISIBLE, line.findViewById(R.id.price).getVisibility());
        assertTrue((((TextView) line.findViewById(R.id.actual_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void couponsTakeAPercentOrAnAmountOffAndAnUnknownOneIsRefused() throws Exception {
        customer("coupon@example.com", true);
        addToCart("coupon@example.com", "1004", 1);
        AppDriver app = openCart("coupon@example.com");
        EditText code = (EditText) app.activity.findViewById(R.id.promoEditText);
        // The code is typed in lower case; the confirmation names it in upper case.
        code.setText("riyaz10");
        app.tap("Apply");
        app.waitFor("the percent coupon", () -> app.find("Promo code RIYAZ10 applied sucessfully.") != null);
        scrollToEnd(app, R.id.cartList, "567.0");
        // 10% of the 600.0 subtotal is 60.0, and 540.0 plus 5% tax gives 567.0.
        assertEquals("60.0", text(row(app, "567.0"), R.id.promo_discount));
        ((Spinner) row(app, "Tabla Cover").findViewById(R.id.quantity)).setSelection(1);   // the percent follows the subtotal
        scrollToEnd(app, R.id.cartList, "1134.0");
        // At quantity 2 the discount follows the subtotal: 10% of 1200.0 is 120.0, and 1080.0 plus
        // 54.0 tax gives 1134.0.
        assertEquals("120.0", text(row(app, "1134.0"), R.id.promo_discount));
        ((RecyclerView) app.activity.findViewById(R.id.cartList)).scrollToPosition(0);
        ((Spinner) row(app, "Tabla Cover").findViewById(R.id.quantity)).setSelection(0);
        scrollToEnd(app, R.id.cartList, "567.0");
        app.tap("Remove");
        // Without a coupon the total is 600.0 plus 30.0 tax, 630.0.
        app.waitFor("no discount", () -> app.find("630.0") != null);
        code.setText("FLAT100");
        app.tap("Apply");
        // The flat coupon takes 100.0 off: 500.0 plus 25.0 tax gives 525.0.
        app.waitFor("the amount coupon", () -> app.find("525.0") != null);
        app.tap("Remove");
        code.setText("BOGUS");
        app.tap("Apply");
        app.waitFor("the refusal", () -> app.find("Invalid promo code") != null);
        // An unknown code leaves the total at 630.0, with no discount.
        assertTrue(app.find("630.0") != null);
    }

    @Test
    public void checkoutAddsTheAddressTakesASlotAndPaysCashOnDelivery() throws Exception {
        Map<String, Object> user = customer("cod@example.com", true);
        addToCart("cod@example.com", "1004", 2);
        AppDriver app = openCart("cod@example.com");
        app.tap("Checkout");
        app.tap("Add New Address");
        // The two arrays run in parallel: field i is typed with value i.
        int[] fields = {R.id.addressName, R.id.addressLine, R.id.addressCity, R.id.addressState, R.id.addressCountry, R.id.addressPincode, R.id.addressPhone};
        String[] values = {"Meera", "12 Raag Lane", "Pune", "MH", "India", "411001", "9876543210"};
        for (int i = 0; i < fields.length; i++) {
            app.type(fields[i], values[i]);
        }
        app.tap("Save");
        app.waitFor("the address at checkout", () -> app.find("Change Address") != null);
        // The delivery slot is chosen by its label, which the server's order must then carry as
        // delivery_time.
        app.tap("11 am - 2 pm");
        app.tap("Place order");
        app.tapRow("Cash On Delivery");
        app.waitFor("the outcome", () -> app.shown() instanceof ThanksFragment && app.find("Transaction Successful!") != null);
        app.waitFor("the order confirmed", () -> "Confirmed, cash on delivery".equals(list(user, "orders").get(0).get("status")));
        assertEquals("11 am - 2 pm", list(user, "orders").get(0).get("delivery_time"));
        // Two at 600.0 plus 5% tax give 1260.0; after cash on delivery the order is confirmed and
        // the cart is emptied.
        assertEquals("1260.0", list(user, "orders").get(0).get("amount"));
        assertEquals(0, list(user, "cart").size());
    }

    @Test
    public void anOnlineGatewayAnswersUnpaidAndTheOrderStaysUnpaid() throws Exception {
        Map<String, Object> user = customer("card@example.com", true);
        addToCart("card@example.com", "1004", 1);
        addAddress("card@example.com");
        AppDriver app = openCart("card@example.com");
        app.tap("Checkout");
        app.waitFor("the address at checkout", () -> app.find("Change Address") != null);
        app.tap("Place order");
        app.tapRow("Payment Gateway");
        // The first gateway only shows this toast and stays on the payment choice, so the next
        // gateway row can be tapped at once.
        assertEquals("This payment option is not available.", ShadowToast.getTextOfLatestToast());
        app.tapRow("CCAvenue");
        app.waitFor("the outcome", () -> app.shown() instanceof ThanksFragment && app.find("Transaction Declined!") != null);
        // A declined online payment still records the order, as awaiting payment, and leaves the
        // cart line in place.
        assertEquals("Awaiting payment", list(user, "orders").get(0).get("status"));
        assertEquals(1, list(user, "cart").size());
    }

    @Test
    public void ordersListsTheCustomersOrdersNewestFirst() throws Exception {
        customer("orders@example.com", true);
        addAddress("orders@example.com");
        for (String item : new String[] {"1004", "1006"}) {
            addToCart("orders@example.com", item, 1);
            // cart_id is read from the view-cart reply's screen_data object and passed to
            // placeorder. Deleting the line afterwards leaves each order with a single item, worth
            // 630.0 and 315.0.
            String cartId = String.valueOf(StubServer.Json.object(post("orders@example.com", "cart.php/viewcart").get("screen_data")).get("cart_id"));
            post("orders@example.com", "order.php/placeorder", "cart_id", cartId, "amount", item.equals("1004") ? "630.0" : "315.0");
            post("orders@example.com", "cart.php/deletecart", "item_id", item);
        }
        AppDriver app = AppDriver.start();
        app.menu("catlaogue_tag", "OrderFragment");
        app.waitFor("the orders", () -> app.texts().toString().contains("Order #ORD1002"));
        List<String> texts = app.texts();
        // Newest first: the row for the second order, ORD1002, must come before the first; the
        // texts list is the failure message.
        assertTrue(texts.toString(), texts.indexOf(findStarting(texts, "Order #ORD1002")) < texts.indexOf(findStarting(texts, "Order #ORD1001")));
        // The first order's row ends with its amount and its unpaid status.
        assertTrue(findStarting(texts, "Order #ORD1001").endsWith("630.0 - Awaiting payment"));
    }

    /**
     * Returns the first text with that prefix, or null; indexOf(null) then gives -1.
     */
    private static String findStarting(List<String> texts, String start) {
        for (String text : texts) {
            if (text.startsWith(start)) {
                return text;
            }
        }
        return null;
    }
}
