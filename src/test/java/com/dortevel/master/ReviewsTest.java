/*
 * Covers ratings and reviews, the profile form, product search, sharing and the terms pages, with
 * each test starting the app through AppDriver and navigating by visible text. Server-side results
 * are checked by reading TestServer data directly: reviews copies a product's review list under
 * the server lock, and OrdersTest helpers seed and read users, carts and orders. openProduct and
 * search are shared navigation steps. listed reports the search list's size, or -1 while the list
 * or its adapter is absent, so waits can tell a list that is not shown yet from an empty result.
 */
package com.dortevel.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.instappy.riyaz.tv.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import catalog.ui.fragment.AddNewAddressFragment;
import catalog.ui.fragment.CartDetailFragment;
import catalog.ui.fragment.ProductInfo_Screen_new;
import catalog.ui.fragment.ProfileFragment;
import catalog.ui.fragment.RatingByUser;
import catalog.ui.fragment.SearchFragment;
import catalog.ui.fragment.UserReviewRating;

/** Ratings and reviews, profile, product search, share, terms and privacy from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    static void openProduct(AppDriver app, String category, String product) throws Exception {
        app.scrollTap(category);
        app.scrollTap(product);
        // Both conditions are needed, because the fragment type alone can match before the
        // product's name is on screen.
        app.waitFor("the product page", () -> app.shown() instanceof ProductInfo_Screen_new && app.find(product) != null);
    }

    /** Types the query into the toolbar's search and submits it. */
    static void search(AppDriver app, String query) throws Exception {
        SearchView searchView = AppDriver.find(app.activity.getWindow().getDecorView(), SearchView.class);
        // Passing true submits the query, as the keyboard's search key would; the looper is then
        // idled so the submit handling runs before the caller starts waiting.
        searchView.setQuery(query, true);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void ratesAProductAfterTheLoginAndATextNeedsATitle() throws Exception {
        // Seeds a server customer before the app starts; the login below signs in as that
        // customer.
        OrdersTest.customer("rater@example.com", false);
        AppDriver app = AppDriver.start();
        openProduct(app, "Practice books", "Taal Handbook");
        app.tap("Be the first to write a review");
        // Tapping the review link while logged out leads to the login first; afterwards the rating
        // screen for the same product is expected.
        app.login("rater@example.com", "secret1");
        app.waitFor("the rating screen", () -> app.shown() instanceof RatingByUser && app.find("Taal Handbook") != null);
        // The fourth star sets the rating that the server later records as the string "4".
        app.activity.findViewById(R.id.star_four).performClick();
        app.type(R.id.review_text, "Clear and handy.");
        app.tap("Submit");
        // A review with text but no title is refused, with the error set on the title's wrapper.
        assertEquals("Please add title", String.valueOf(((TextInputLayout) app.activity.findViewById(R.id.editReviewTitleTextwrapper)).getError()));
        app.type(R.id.review_title, "Useful");
        app.tap("Submit");
        app.waitFor("the thanks", () -> "Thank you for your review.".equals(ShadowToast.getTextOfLatestToast()));
        // reviews("1007") reads the product's server-side list; index 0 is the new review, since
        // the product had none before.
        Map<String, Object> review = reviews("1007").get(0);
        assertEquals("4", review.get("rating"));
        assertEquals("Useful", review.get("title"));
        assertEquals("Meera", review.get("user_name"));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> reviews(String productId) throws Exception {
        synchronized (TestServer.get()) {
            // Walks catalogue.products for the matching itemid. The list returned is a copy made
            // while the lock is held, so the caller can read it after the lock is released.
            for (Object product : (List<Object>) ((Map<String, Object>) TestServer.get().data.get("catalogue")).get("products")) {
                if (productId.equals(((Map<String, Object>) product).get("itemid"))) {
                    return new java.util.ArrayList<>((List<Map<String, Object>>) ((Map<String, Object>) product).get("reviews"));
                }
            }
        }
        // Returns null when no product has that itemid.
        return null;
    }

    @Test
    public void searchListsMatchesPageByPageAndShowsTheEmptyView() throws Exception {
        AppDriver app = ShopTest.openShop();
        // A one-letter query matches enough products to fill more than one page.
        search(app, "a");
        app.waitFor("the first page", () -> app.shown() instanceof SearchFragment && listed(app) == 6);
        RecyclerView results = (RecyclerView) app.activity.findViewById(R.id.search_list);
        // Each poll scrolls the list another 400 px, until the next page arrives and the count
        // passes the first page's 6.
        app.waitFor("the second page", () -> {
            results.scrollBy(0, 400);
            return listed(app) > 6;
        });
        search(app, "zzz");
        // A query with no matches must both show the empty text and report 0, not -1, so the list
        // still exists with an empty adapter.
        app.waitFor("the empty view", () -> app.find("Nothing found") != null && listed(app) == 0);
    }

    static int listed(AppDriver app) {
        RecyclerView results = (RecyclerView) app.activity.findViewById(R.id.search_list);
        return results == null || results.getAdapter() == null ? -1 : results.getAdapter().getItemCount();
    }

    @Test
    public void reviewsShowTheSummaryAndTheReviewsFromTheServer() throws Exception {
        AppDriver app = ShopTest.openShop();
        search(app, "tanpura classic");
        app.tap("Tanpura Classic");
        // The link text carries the review count; the summary checked below (4.5 out of 5) is
        // formed from the server's two reviews.
        app.tap("2 Reviews");
        app.waitFor("the reviews", () -> app.shown() instanceof UserReviewRating && app.find("Lovely drone") != null);
        assertTrue(app.texts().contains("4.5 out of 5 from 2 ratings and 2 reviews"));
        assertTrue(app.texts().contains("by Asha"));
        // Order is checked by position in texts: "Good" must come before "Lovely drone".
        assertTrue(app.texts().indexOf("Good") < app.texts().indexOf("Lovely drone"));
    }

    @Test
    public void profileLoadsSavesAndRefusesAnEmptyOrTooLongPhone() throws Exception {
        Map<String, Object> user = OrdersTest.customer("profile@example.com", true);
        AppDriver app = AppDriver.start();
        app.menu("catlaogue_tag", "ProfileFragment");
        EditText phone = (EditText) app.activity.findViewById(R.id.phoneEditText);
        app.waitFor("the profile", () -> app.shown() instanceof ProfileFragment && "Meera".equals(app.text(R.id.nameEditText)));
        // Both an empty phone and a 16-digit one are refused. The error is cleared after each
        // pass, so the second assertion sees a fresh error and not the one left by the first.
        for (String refused : new String[] {"", "1234567890123456"}) {
            phone.setText(refused);
            app.tap("Save");
            assertEquals("Please enter a valid phone number", String.valueOf(((TextInputLayout) app.activity.findViewById(R.id.editTextPhoneWrapper)).getError()));
            ((TextInputLayout) app.activity.findViewById(R.id.editTextPhoneWrapper)).setError(null);
        }
        // A ten-digit phone is accepted; spinner position 0 is saved on the server as "male", as
        // the assertion below expects.
        phone.setText("9123456789");
        ((Spinner) app.activity.findViewById(R.id.genderSpinner)).setSelection(0);
        app.tap("Save");
        app.waitFor("the saved profile", () -> "Profile updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9123456789", user.get("phone"));
        assertEquals("male", user.get("gender"));
        // From the saved profile, Add New Address has to open the address form.
        app.tap("Add New Address");
        app.waitFor("the address screen", () -> app.shown() instanceof AddNewAddressFragment);
    }

    @Test
    public void checkoutWithoutAPhoneAsksForItInTheProfileFirstAndKeepsTheCoupon() throws Exception {
        Map<String, Object> user = OrdersTest.customer("nophone@example.com", true);
        // The phone is removed both on the server and in the app's stored preferences, so neither
        // source can fill it in.
        user.remove("phone");
        OrdersTest.prefs().edit().remove("phone").commit();
        OrdersTest.addToCart("nophone@example.com", "1004", 1);
        OrdersTest.addAddress("nophone@example.com");
        AppDriver app = OrdersTest.openCart("nophone@example.com");
        ((EditText) app.activity.findViewById(R.id.promoEditText)).setText("FLAT100");
        // FLAT100 is applied before checkout; 525.0 is the expected total after the coupon, and
        // the order below must keep that amount after the detour through the profile.
        app.tap("Apply");
        app.waitFor("the amount coupon", () -> app.find("525.0") != null);
        app.tap("Checkout");
        // Checkout without a phone is expected to open the profile instead of going on with the
        // order.
        app.waitFor("the profile", () -> app.shown() instanceof ProfileFragment && "Meera".equals(app.text(R.id.nameEditText)));
        app.type(R.id.phoneEditText, "9000000001");
        ((Spinner) app.activity.findViewById(R.id.genderSpinner)).setSelection(1);
        app.tap("Save");
        // Saving the profile returns to the cart detail, where Place order is shown.
        app.waitFor("back at checkout", () -> app.shown() instanceof CartDetailFragment && app.find("Place order") != null);
        assertEquals("9000000001", user.get("phone"));
        OrdersTest.scrollToEnd(app, R.id.cartDetailList, "525.0");
        app.tap("Place order");
        app.tapRow("Cash On Delivery");
        // Cash On Delivery completes the order; the server's orders list then holds the discounted
        // amount.
        app.waitFor("the order", () -> !OrdersTest.list(user, "orders").isEmpty());
        assertEquals("525.0", OrdersTest.list(user, "orders").get(0).get("amount"));
    }

    @Test
    public void sharesTheProductsTextAndLinkWithThePickedApp() throws Exception {
        // Storage permission is granted up front, so the share flow is not held up by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One ResolveInfo is registered for a text/plain ACTION_SEND, so the share dialog has
        // exactly one row.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new android.content.pm.ActivityInfo();
        target.activityInfo.packageName = "com.example.chat";
        target.activityInfo.name = "com.example.chat.ShareActivity";
        target.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "com.example.chat";
        target.nonLocalizedLabel = "Chat";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        AppDriver app = AppDriver.start();
        app.scrollTap("Tabla Cover");
        app.waitFor("the share button", () -> app.shown() instanceof ProductInfo_Screen_new
                && app.activity.findViewById(R.id.share).getVisibility() == View.VISIBLE);
        app.activity.findViewById(R.id.share).performClick();
        // The app shows its own list dialog of targets; picking row 0 starts that target's
        // activity directly.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog.getListView()).performItemClick(0);
        Intent sent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("com.example.chat.ShareActivity", sent.getComponent().getClassName());
        // The shared text joins the title and price with the product link, separated by a newline.
        assertEquals("Tabla Cover for 600\nhttp://shop.example/product/1004", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void termsAndPrivacyShowTheirTwoPages() throws Exception {
        AppDriver app = AppDriver.start();
        // Opens the terms screen through the menu helper, using the tag and fragment name the app
        // registers.
        app.menu("catlaogue_tag", "TermsAndPrivacyFragment");
        app.waitFor("the terms", () -> app.find("By using this shop you accept its terms and conditions. The full terms are at http://www.shop.example/") != null);
        // Privacy Policy switches to the screen's second page.
        app.tap("Privacy Policy");
        app.waitFor("the privacy page", () -> app.find("Your name, email, phone and address are used only to deliver your orders.") != null);
    }
}
