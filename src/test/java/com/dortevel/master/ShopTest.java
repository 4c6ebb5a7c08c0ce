/*
 * Robolectric tests of the shop screens. Each test drives a fresh app through AppDriver by the
 * text on screen, then checks the fragment shown, view state, the wishlist database or the
 * requests the test server logged. Most tests reach the catalogue home through openShop, and the
 * rest go straight to a home-screen tile. Steps that load data are followed by waitFor, whose
 * condition is polled, so the assertions after it see the loaded screen.
 */
package com.dortevel.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import catalog.db.WishlistDBHelper;
import catalog.ui.fragment.CartFragment;
import catalog.ui.fragment.ProductInfo_Screen_new;
import catalog.ui.fragment.Screen_1_updated;
import catalog.ui.fragment.Screen_2;
import catalog.ui.fragment.Screen_3;
import catalog.ui.fragment.WishList_Screen;
import catalog.utils.Utility;

import com.instappy.riyaz.tv.R;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** Starts the app and opens the catalogue home from its component on the home screen. */
    static AppDriver openShop() throws Exception {
        AppDriver app = AppDriver.start();
        app.scrollTap("Riyaz Shop");
        // Waits for a home-only label as well as the fragment type, so callers get a home whose
        // categories are already on screen.
        app.waitFor("the catalogue home", () -> app.shown() instanceof Screen_1_updated && app.find("Shop by category") != null);
        return app;
    }

    @Test
    public void catalogueHomeShowsBannersCategoriesAndTaggedProductsWithViewAll() throws Exception {
        AppDriver app = openShop();
        assertEquals(Color.parseColor("#8E2430"), Utility.getThemeColor());
        // The home's banner pager holds two pages, and a category named Books must be listed.
        assertEquals(2, ((ViewPager) app.activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertNotNull(app.find("Books"));
        // View all on a tagged row leads to Screen_3 listing that tag's products, which are
        // fetched through the gettagdata route.
        app.scrollTap("View all");
        app.waitFor("the tagged products", () -> app.shown() instanceof Screen_3 && app.find("Raag Yaman Notation") != null);
        assertTrue(TestServer.received("product.php/gettagdata"));
    }

    @Test
    public void aHomeRowOfAKindWithoutCellsShowsItsTitle() throws Exception {
        AppDriver app = openShop();
        RecyclerView home = AppDriver.find(app.shown().getView(), RecyclerView.class);
        // The condition scrolls the list 300 px each time it is checked, so polling walks down the
        // home until the last row's title is bound. A row whose kind has no cells must still show
        // its title.
        app.waitFor("the last row", () -> {
            home.scrollBy(0, 300);
            return app.find("Festival picks") != null;
        });
        // Reaching the row must not have opened any other screen.
        assertTrue(app.shown() instanceof Screen_1_updated);
    }

    @Test
    public void categoryWithChildrenOpensItsChildrenAndALeafOpensItsProducts() throws Exception {
        AppDriver app = openShop();
        // Instruments has child categories, so it opens Screen_2. Tablas is a leaf, so it opens
        // Screen_3 with its products.
        app.tap("Instruments");
        app.waitFor("the child categories", () -> app.shown() instanceof Screen_2 && app.find("Tanpuras") != null);
        app.tap("Tablas");
        app.waitFor("the products of Tablas", () -> app.shown() instanceof Screen_3 && app.find("Tabla Cover") != null);
        assertNotNull(app.find("Tabla Set Pro"));
        // A product of another category is absent, so the grid holds only the tapped leaf's
        // products.
        assertNull(app.find("Tanpura Classic"));
    }

    @Test
    public void productGridLoadsTheNextPageOnScroll() throws Exception {
        AppDriver app = AppDriver.start();
        // Opens the product list straight from a home-screen tile, without passing through the
        // catalogue home.
        app.scrollTap("Practice books");
        app.waitFor("the first page", () -> app.shown() instanceof Screen_3 && app.find("Raag Yaman Notation") != null);
        // Scrolling to a product past the first page makes the grid ask for the next page before
        // the product can be tapped.
        app.scrollTap("Light Classical Songs");
        app.waitFor("the product page", () -> app.shown() instanceof ProductInfo_Screen_new);
        // Locks the server, as TestServer.received does, while reading its request list. The next
        // page must have been requested with offset 6.
        synchronized (TestServer.get()) {
            assertTrue(TestServer.get().received.stream().anyMatch(r -> r.route.equals("product.php/viewproducts") && r.get("offset").equals("6")));
        }
    }

    @Test
    public void emptyCategoryShowsTheEmptyView() throws Exception {
        AppDriver app = openShop();
        app.tap("Accessories");
        // A category with no products shows the empty-state text in Screen_3 instead of a grid.
        app.waitFor("the empty view", () -> app.shown() instanceof Screen_3 && app.find("No products") != null);
    }

    @Test
    public void productPageShowsPricesChoosersDescriptionRelatedAndRatings() throws Exception {
        // Prepared through OrdersTest before the app starts; the test later goes to the cart with
        // this customer.
        OrdersTest.customer("colour@example.com", true);
        AppDriver app = openShop();
        app.scrollTap("Tanpura Classic");
        app.waitFor("the product page", () -> app.shown() instanceof ProductInfo_Screen_new && app.find("Electronic Tanpura") != null);
        TextView actual = (TextView) app.activity.findViewById(R.id.actualprice);
        assertTrue(actual.getText().toString().contains("12000"));
        // The list price of 12000 is struck through because a sale price of 10500 is also shown.
        assertTrue((actual.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(((TextView) app.activity.findViewById(R.id.price)).getText().toString().contains("10500"));
        for (String text : new String[] {"Colour", "Small", "Large", "TC-1", "2 Reviews"}) {
            // A label may be a view of its own or part of a longer text, so both the single view
            // and all joined texts are checked.
            app.waitFor(text, () -> app.find(text) != null || app.texts().toString().contains(text));
        }
        // The product page's image pager holds two images.
        assertEquals(2, ((ViewPager) app.activity.findViewById(R.id.pager)).getAdapter().getCount());
        // the chosen colour (a colour code) shows on the cart's line
        ViewGroup colours = (ViewGroup) ((View) app.find("Colour").getParent()).findViewById(R.id.propertiesValue);
        // The colour chips appear after the product loads, so the test waits for both before
        // tapping the first.
        app.waitFor("the colour chips", () -> colours.getChildCount() == 2);
        colours.getChildAt(0).findViewById(R.id.propertyValue).performClick();
        // A size is chosen as well, so both properties are set before the product goes into the
        // cart.
        app.tap("Small");
        app.tap("Add to cart");
        app.tap("Go to cart");
        app.waitFor("the cart", () -> app.shown() instanceof CartFragment && app.find("Tanpura Classic") != null);
        assertEquals(Color.parseColor("#8B5A2B"), ((TextView) OrdersTest.row(app, "Tanpura Classic").findViewById(R.id.product_color)).getCurrentTextColor());
    }

    @Test
    public void productWithoutSaleShowsItsListPriceAloneAndRelatedTilesTheirOwnPrices() throws Exception {
        AppDriver app = AppDriver.start();
        app.scrollTap("Practice books");
        app.tap("Bhairav Primer");
        app.waitFor("the product page", () -> app.shown() instanceof ProductInfo_Screen_new && app.find("More in Books") != null);
        TextView actual = (TextView) app.activity.findViewById(R.id.actualprice);
        // With no sale, the list price is shown alone and not struck through, and the sale price
        // view is gone.
        assertEquals("Rs. 300", actual.getText().toString());
        assertEquals(0, actual.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(View.GONE, app.activity.findViewById(R.id.price).getVisibility());
        // related books, sale and no sale mixed: a recycled tile keeps no strike-through or hidden price of another
        RecyclerView row = (RecyclerView) app.activity.findViewById(R.id.productList);
        // Scrolls the related row 200 px eight times, idling the main looper after each step so
        // that recycled tiles are rebound before they are checked.
        for (int i = 0; i < 8; i++) {
            row.scrollBy(200, 0);
            ShadowLooper.idleMainLooper();
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView sale = (TextView) row.getChildAt(c).findViewById(R.id.special_price);
                TextView list = (TextView) row.getChildAt(c).findViewById(R.id.actual_price);
                // A tile counts as on sale when its two price texts differ. The list price is the
                // assertion message, so a failure names the tile.
                boolean onSale = !sale.getText().toString().equals(list.getText().toString());
                // The sale price is visible exactly for the tiles on sale, and the list price is
                // struck through for those same tiles.
                assertEquals(list.getText().toString(), onSale, sale.getVisibility() == View.VISIBLE);
                assertEquals(list.getText().toString(), onSale, (list.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            }
        }
    }

    @Test
    public void menuCategoriesFromTheAppBasicsOpenChildrenOrProducts() throws Exception {
        AppDriver app = openShop();
        // Menu entries are opened by screen_id: 21 opens child categories in Screen_2, and 24
        // opens a product list in Screen_3.
        app.menu("screen_id", "21");
        app.waitFor("the child categories", () -> app.shown() instanceof Screen_2 && app.find("Tanpuras") != null);
        app.menu("screen_id", "24");
        app.waitFor("the books", () -> app.shown() instanceof Screen_3 && app.find("Taal Handbook") != null);
    }

    @Test
    public void heartKeepsTheProductInTheWishlistAndTappingAgainRemovesIt() throws Exception {
        AppDriver app = openShop();
        app.scrollTap("Tanpura Classic");
        app.waitFor("the product page", () -> app.shown() instanceof ProductInfo_Screen_new && app.find("Electronic Tanpura") != null);
        // Tapping the heart stores product 1001 in the wishlist database.
        app.activity.findViewById(R.id.like).performClick();
        assertTrue(WishlistDBHelper.getInstance(app.activity).getWishItemIds().contains("1001"));
        // Reads the stored row with SQL to check that the saved quantity is 1.
        try (android.database.Cursor row = WishlistDBHelper.getInstance(app.activity).openWritableDatabase()
                .rawQuery("SELECT quantity FROM WISHLIST WHERE itemId = ?", new String[] {"1001"})) {
            assertTrue(row.moveToFirst() && row.getInt(0) == 1);
        }
        // Opens the wishlist by its catalogue tag; each row's text is the product's name and price
        // on two lines.
        app.menu("catlaogue_tag", "WishList_Screen");
        app.waitFor("the wishlist", () -> app.shown() instanceof WishList_Screen && app.find("Tanpura Classic\n10500") != null);
        ((android.widget.ListView) app.activity.findViewById(R.id.wishList)).performItemClick(null, 0, 0);
        app.waitFor("the product page again", () -> app.shown() instanceof ProductInfo_Screen_new && app.find("Electronic Tanpura") != null);
        // A second tap on the heart removes the product, leaving the wishlist empty.
        app.activity.findViewById(R.id.like).performClick();
        assertTrue(WishlistDBHelper.getInstance(app.activity).getWishList().isEmpty());
    }
}
