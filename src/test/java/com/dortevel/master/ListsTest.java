/*
 * Tests that drive the app from its start into the hub list (screen 100) under the "Lists and
 * grids" home row, and from there into list and grid screens. Each test checks the shown screen's
 * id and the row count of its first RecyclerView. It also checks the layout manager's span count,
 * item decorations, the requests the test server received, and the screen manager's favourites.
 * openHub, list and back share one pattern: act through AppDriver, then poll with waitFor until
 * the shown BasicScreen has the expected id, so each step starts only after the screen before it
 * settled.
 */
package com.dortevel.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.dortevel.master.base.BasicScreen;
import com.dortevel.master.global.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list and grid screens (sample app screens 100-107, reached from the home row "Lists and grids"). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void gridsShowTheirComponentsInTwoColumnsAndAppendTheNextPage() throws Exception {
        AppDriver app = openHub();
        app.scrollTap("Staggered grid");                        // Screen_1, fetched: 10 rows, then the next page
        // 14 rows are 10 from the first page plus 4 from the page fetched next; the request
        // checked below, with offset 10, is the one that starts right after those first 10 rows.
        RecyclerView grid = list(app, 101, 14);
        // The cast is part of the check: a screen built with another layout manager fails here
        // with a ClassCastException before the span count is read.
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(TestServer.received("screenData.php/screen", "screen_id", "101", "offset", "10"));
        back(app, 100);
        app.scrollTap("Grid of cards");                         // Screen_11, stored at launch
        // Here the cast expects a plain GridLayoutManager, not the staggered one, and the grid is
        // expected to hold 4 rows.
        assertEquals(2, ((GridLayoutManager) list(app, 102, 4).getLayoutManager()).getSpanCount());
        back(app, 100);
        app.scrollTap("Paged grid");                            // Screen_15, fetched in two pages
        assertEquals(2, ((GridLayoutManager) list(app, 103, 13).getLayoutManager()).getSpanCount());
    }

    @Test
    public void listsShowTheirComponentsAndTheirRowsOpenWhatTheyLinkTo() throws Exception {
        AppDriver app = openHub();                              // the hub is a Screen_12 divider list
        app.scrollTap("Linear list");                           // Screen_8
        // This screen is awaited by one row's text rather than a row count.
        app.waitFor("the linear list", () -> app.find("Jhala") != null);
        app.tapRow("Alaap");                                   // links to the Screen_22 list
        list(app, 106, 3);
        // Two backs are needed: the first returns from the linked list (106) to the linear list,
        // which is therefore screen 105, and the second returns to the hub.
        back(app, 105);
        back(app, 100);
        app.scrollTap("Divided list");                          // Screen_999
        app.waitFor("the divided list", () -> app.find("Ga") != null);
    }

    @Test
    public void dividerListsKeepOneDividerWhenTheirFetchedDataRebuildsThem() throws Exception {
        AppDriver app = openHub();                              // built empty, rebuilt when its data came
        // The hub is checked after its data has arrived and it has been rebuilt; a count of 2
        // would mean the rebuild added a second divider on top of the first.
        assertEquals(1, list(app, 100, 7).getItemDecorationCount());
        app.scrollTap("Divided list");
        assertEquals(1, list(app, 107, 3).getItemDecorationCount());
    }

    @Test
    public void headingScreenShowsTheIconRowOfItsFirstComponentAndItsBarKeepsThatComponent() throws Exception {
        AppDriver app = openHub();
        app.scrollTap("Heading and icons");                     // Screen_5
        app.waitFor("heading, icon row and list", () -> app.find("Tabla") != null && app.find("Practice plan") != null);
        app.tap("Instruments");                                 // the bar with the heading
        // The first favourite entry in the screen manager must carry the heading component's id,
        // 10401, after its bar is tapped.
        assertEquals(10401, AppGlobals.getInstance().screenManager.getFavorites().get(0).component.componentId);
        app.tap("Sitar");                                       // a sub component opens its linkto_screenid
        list(app, 106, 3);
    }

    private static AppDriver openHub() throws Exception {
        AppDriver app = AppDriver.start();
        app.scrollTap("Lists and grids");
        list(app, 100, 7);
        return app;
    }

    /** Waits for the screen and for its component list to hold count rows. */
    private static RecyclerView list(AppDriver app, int screenId, int count) throws Exception {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the RecyclerView it found back out.
        RecyclerView[] list = new RecyclerView[1];
        // The conditions short-circuit: the view is looked up only once the right screen is shown,
        // and getItemCount is read only after the adapter is non-null.
        app.waitFor("screen " + screenId + " with " + count + " rows", () -> app.shown() instanceof BasicScreen
                && ((BasicScreen) app.shown()).screenId == screenId && (list[0] = AppDriver.find(app.shown().getView(), RecyclerView.class)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count);
        return list[0];
    }

    private static void back(AppDriver app, int screenId) throws Exception {
        // The back press goes straight to the activity, and the wait then holds until the given
        // screen id is shown again.
        app.activity.onBackPressed();
        app.waitFor("screen " + screenId, () -> app.shown() instanceof BasicScreen && ((BasicScreen) app.shown()).screenId == screenId);
    }
}
