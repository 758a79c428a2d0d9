/*
 * Covers the wishlist tab of the main activity and the product page, with each test running as
 * signed-in male user 1001. Product data comes from the backend's latest.php catalogue, and loves
 * are posted straight to like.php before a screen starts. wishlistTab builds a fresh main
 * activity, selects tab 2 and finds that page's fragment by its pager tag. Grid tests send real
 * touch events to the RecyclerView so taps and long presses go through its touch handling. Product
 * page tests check price labels, buy and share intents, and the storage-permission flow of
 * Recommend.
 */
package com.lanrolin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WishlistAndProductTest extends AppHarness {
    @Before
    public void user() {
        signedIn("1001", "male");
    }

    static FeedItem product(String id) throws Exception {
        JSONArray all = new JSONObject(backend.call("/WindowShop/latest.php")).getJSONArray("links");
        // Scans the links array for a matching productId with no end condition, so an unknown id
        // ends in the JSONException getJSONObject throws past the last index.
        for (int i = 0; ; i++) if (all.getJSONObject(i).getString("productId").equals(id)) return new FeedItem(all.getJSONObject(i));
    }

    private void love(String... ids) {
        // Posts like=1 for user 1001 directly, as if each item had been loved on the deck.
        for (String id : ids) backend.call("/WindowShop/like.php?fb_id=1001&like=1&item_id=" + id);
    }

    private Activity_Main main;

    private Fragment_Wishlist wishlistTab() {
        main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        return (Fragment_Wishlist) main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
    }

    private static ViewGroup cells(Fragment_Wishlist f) {
        // The list's first child is the grid of cells, so its child count is the number of items
        // shown.
        return (ViewGroup) f.tileListView.getChildAt(0);
    }

    // A tap (ACTION_DOWN, ACTION_UP) or a long press on the grid's cell i.
    private static void touch(RecyclerView rv, int i, long hold) {
        // Targets the centre of cell i; DOWN and UP share down time t, and the hold idle between
        // them decides a tap (50 ms) or a long press (1000 ms).
        View c = ((ViewGroup) rv.getChildAt(0)).getChildAt(i);
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(hold);
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Half a second of idle lets click handlers and animations settle before the next check.
        idle(500);
    }

    @Test
    public void wishlistShowsLovedItemsAndTapOpensProductPage() throws Exception {
        love("p1", "p2");
        Fragment_Wishlist f = wishlistTab();
        waitFor("wishlist", () -> cells(f).getChildCount() == 2);
        idle(100);
        // Newest love comes first: p2 (Adidas, one amount), then p1 (Nike with mrp, price and 25%
        // off), so cell 1 opens p1.
        assertEquals("Adidas\n Rs.4999 \nNike\nRs.5999 \n Rs.4499 \n(25% Off)\n", texts(f.tileListView));
        touch(f.tileListView, 1, 50);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_ProductPage.class.getName(), page.getComponent().getClassName());
        assertEquals("p1", ((FeedItem) page.getSerializableExtra("product")).getId());
    }

    @Test
    public void wishlistErrorRetryThenNoneLoved() {
        backend.setReachable(false);
        Fragment_Wishlist f = wishlistTab();
        waitFor("error", () -> f.retry.getVisibility() == View.VISIBLE);
        assertEquals("Cannot connect.\nPlease check your internet connection and try again.", f.fetching.getText().toString());
        backend.setReachable(true);
        f.retry.performClick();
        waitFor("none loved", () -> f.fetching.getText().toString().startsWith("Looks like there are not loved ones yet."));
        assertEquals(2, backend.requests("history.php").size());
    }

    @Test
    public void longPressSelectsAndDeleteRemovesChosenItems() {
        love("p1", "p2", "p3");
        Fragment_Wishlist f = wishlistTab();
        waitFor("wishlist", () -> cells(f).getChildCount() == 3);
        idle(100);
        // A long press on cell 0 starts action mode with one item selected. Taps then toggle cell
        // 2 on and cell 1 on and off again, leaving two selected.
        touch(f.tileListView, 0, 1000);
        assertEquals("1 selected", f.actionMode.getTitle().toString());
        touch(f.tileListView, 2, 50);
        touch(f.tileListView, 1, 50);
        touch(f.tileListView, 1, 50);
        assertEquals("2 selected", f.actionMode.getTitle().toString());
        assertTrue(f.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0));
        // Delete ends action mode and leaves only p2; the backend history drops to one productId,
        // which split turns into two parts.
        assertNull(f.actionMode);
        assertEquals("Adidas\n Rs.4999 \n", texts(f.tileListView));
        waitFor("deletes", () -> backend.call("/WindowShop/history.php?id=1001").split("productId").length == 2);
        assertTrue(backend.call("/WindowShop/history.php?id=1001").contains("\"productId\":\"p2\""));
        touch(f.tileListView, 0, 1000);
        assertNotNull(f.actionMode);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        assertNull(f.actionMode);
    }

    @Test
    public void cardLovedOnSwipeTabComesFirst() {
        love("p1");
        Fragment_Wishlist f = wishlistTab();
        waitFor("wishlist", () -> cells(f).getChildCount() == 1);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        Fragment_Swipe swipe = (Fragment_Swipe) main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Waits for the deck to fetch and hide its spinner, so the like acts on a loaded card; two
        // like.php posts are p1 from love and p6 from the click.
        waitFor("deck", () -> backend.requests("getitems3.php").size() > 0 && swipe.getView().findViewById(R.id.progressbarswipe).getVisibility() != View.VISIBLE);
        swipe.getView().findViewById(R.id.buttonlike).performClick();
        waitFor("like", () -> backend.requests("like.php").size() == 2);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        idle(100);
        // The newly loved p6 (Red Tape, 23% off) now heads the wishlist before p1.
        assertEquals("Red Tape\nRs.2999 \n Rs.2299 \n(23% Off)\nNike\nRs.5999 \n Rs.4499 \n(25% Off)\n", texts(f.tileListView));
    }

    private Activity_ProductPage page(String id) throws Exception {
        return Robolectric.buildActivity(Activity_ProductPage.class,
                new Intent(context, Activity_ProductPage.class).putExtra("product", product(id))).setup().get();
    }

    static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches text that contains the given string, ignoring case; the first
        // match is clicked, and an empty result throws.
        found.get(0).performClick();
    }

    @Test
    public void productPageBuysAndShares() throws Exception {
        Activity_ProductPage a = page("p1");
        // p1 shows its mrp struck through, the price and the discount.
        assertEquals("Nike\nAir Zoom Runner\nRs.5999 \n Rs.4499 \n(25% Off)\nBuy\nShare\nRecommend\n", texts(a.findViewById(android.R.id.content)));
        assertTrue((((TextView) a.findViewById(R.id.mrp)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        click(a, "Buy");
        // Buy posts to addlogs.php and starts Activity_Buy, whose WebView loads the product's shop
        // URL.
        waitFor("log", () -> backend.requests("addlogs.php").size() == 1);
        Intent buy = shadowOf(a).getNextStartedActivity();
        Activity b = Robolectric.buildActivity(Activity_Buy.class, buy).setup().get();
        WebView web = (WebView) ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://shop.example/p/p1", shadowOf(web).getLastLoadedUrl());
        click(a, "Share");
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_Share.class.getName(), share.getComponent().getClassName());
        assertEquals("p1", share.getStringExtra("product"));
        assertEquals("http://images.example/img/p1.png", share.getStringExtra("productImage"));
    }

    @Test
    public void priceRuleFollowsStockAndDiscount() throws Exception {
        // p5 shows one amount with an out-of-stock note; p2 shows a single amount without
        // strike-through.
        assertEquals(" Rs.1999 \nOut of Stock!!\n", texts((View) page("p5").findViewById(R.id.mrp).getParent()));
        Activity_ProductPage equal = page("p2");
        assertEquals(" Rs.4999 \n", texts((View) equal.findViewById(R.id.mrp).getParent()));
        assertEquals(0, ((TextView) equal.findViewById(R.id.mrp)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void recommendAsksStoragePermissionThenSharesImageOrToasts() throws Exception {
        Activity_ProductPage a = page("p1");
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, "Recommend");
        // The storage request uses code 2909, and its result is delivered by hand with two entries
        // per outcome: denial gives a toast, while granting leads to a share chooser.
        assertEquals(2909, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        a.onRequestPermissionsResult(2909, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Sorry. File access permission required to recommend product.", ShadowToast.getTextOfLatestToast());
        // Earlier started intents are cleared so chosen finds the Recommend chooser started after
        // the grant.
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(2909, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        System.gc();
        Intent send = chosen(a, "Recommend Product...");
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I think this would look nice on you."));
    }
}
