/*
 * Drives the main screen in Robolectric against the test backend. Helpers build Activity_Main once
 * per test, switch its tabs, read the rows of a page's list and pop the product page each tap
 * starts. The feed tests seed friends and actions through backend calls, then check row order,
 * incremental refresh, scrolling and the offline toast. The discover tests check the slider's
 * timing, the grid for each tab, and the behaviour offline and after the screen is destroyed.
 */
package com.lanrolin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FeedAndDiscoverTest extends AppHarness {
    private Activity main;

    private View tab(int position) {
        // Built and set up on first use only, so later calls switch tabs on the same screen.
        main = main != null ? main : Robolectric.buildActivity(Activity_Main.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(position).performClick();
        idle(50);
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
        // position, which is how the page's fragment is found.
        return main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static ViewGroup rows(View page, int list) {
        // The rows are the children of the first child of the view with that id.
        return (ViewGroup) ((ViewGroup) page.findViewById(list)).getChildAt(0);
    }

    private String opened() {
        // Consumes the next started intent, which must target Activity_ProductPage and carry a
        // FeedItem under "product".
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_ProductPage.class.getName(), i.getComponent().getClassName());
        return ((FeedItem) i.getSerializableExtra("product")).getId();
    }

    private void feedOf1001() {
        signedIn("1001", "male");
        befriend("1001", "1002");
        befriend("1001", "1003");
        // 1002 likes p3 and then 1003 shares p7 with 1001, so with the newest first, the share
        // comes before the like.
        backend.call("/WindowShop/like.php?fb_id=1002&item_id=p3&like=1");
        backend.call("/WindowShop/shareproduct.php?fb_id=1003&friend=1001&item_id=p7");
    }

    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // One drag at x 100 from y 20 down to 300, every event with the same down time; the tests
        // use it to start the refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_UP, 300}}) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
    }

    // J9: friends' actions, newest first, with picture, name and product; a tap opens the product
    @Test
    public void feedListsFriendsActionsNewestFirstAndOpensProduct() {
        feedOf1001();
        View feed = tab(3);
        ViewGroup rows = rows(feed, R.id.socialfeedlist);
        waitFor("feed", () -> rows.getChildCount() == 2);
        assertEquals("Rahul Verma\nshared\nLeather Oxford\n", texts(rows.getChildAt(0)));
        assertEquals("Priya Sharma\nloved\nGym Trainer\n", texts(rows.getChildAt(1)));
        for (int i = 0; i < 2; i++) {
            ImageView picture = rows.getChildAt(i).findViewById(R.id.friend_image);
            waitFor("picture", () -> picture.getDrawable() != null);
        }
        rows.getChildAt(1).performClick();
        assertEquals("p3", opened());
    }

    // Pull to refresh asks from the newest timestamp (new action on top, nothing new keeps the list), no ad row,
    // scroll button, unreachable
    @Test
    public void feedRefreshAdsScrollAndUnreachable() {
        feedOf1001();
        View feed = tab(3), layout = feed.findViewById(R.id.swipeRefreshLayout);
        // The layout's second child is taken as its spinner, visible during a pull and gone when
        // the pull ends.
        View spinner = ((ViewGroup) layout).getChildAt(1);
        ViewGroup rows = rows(feed, R.id.socialfeedlist);
        waitFor("feed", () -> rows.getChildCount() == 2);
        assertEquals("Error", ShadowLog.getLogsForTag("FbAds").get(0).msg);
        backend.call("/WindowShop/like.php?fb_id=1002&item_id=p9&like=1");
        // The first pull asks since 2, the newest listed action, and gets the new like of p9 on
        // top. The second asks since 3, that like, and gets nothing new, so the list stays at 3
        // rows.
        for (String since : new String[]{"2", "3"}) {
            int n = backend.requests("getSocialFeed.php").size();
            pull(layout);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            waitFor("refresh", () -> spinner.getVisibility() == View.GONE);
            assertEquals(since, backend.requests("getSocialFeed.php").get(n).get("timestamp"));
            assertEquals(3, rows.getChildCount());
            assertEquals("Priya Sharma\nloved\nStrap Sandal\n", texts(rows.getChildAt(0)));
        }
        View list = feed.findViewById(R.id.socialfeedlist);
        idle(100);
        list.scrollTo(0, 10000);
        assertTrue(list.getScrollY() > rows.getChildAt(1).getTop());
        feed.findViewById(R.id.scroll).performClick();
        assertTrue(list.getScrollY() <= rows.getChildAt(0).getTop());
        backend.setReachable(false);
        list.scrollTo(0, 0);
        pull(layout);
        // Offline, the pull ends in a toast, the spinner hides and the rows stay.
        waitFor("toast", () -> "Cannot connect to the internet.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(3, rows.getChildCount());
    }

    private static int shown(ViewPager slider) {
        int i = 0;
        while (slider.getChildAt(i).getVisibility() != View.VISIBLE) i++;
        return i;
    }

    private String firstOf(View discover, int tab, int count) {
        // A negative tab keeps the grid's current list. The grid must hold count cards, and the
        // first card's small image is tapped.
        if (tab >= 0) ((ViewGroup) discover.findViewById(R.id.discover_tab_layout)).getChildAt(tab).performClick();
        ViewGroup grid = rows(discover, R.id.discover_masonry_grid);
        assertEquals(count, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.singlecard_small).performClick();
        return opened();
    }

    // J12: slider moves every 2.5 s only while the tab is shown; grid: wishlist, then Popular, Trending, Latest; a tap opens
    @Test
    public void discoverSlidesAndShowsWishlistThenTabLists() {
        signedIn("1001", "male");
        for (String like : new String[]{"1001&item_id=p12", "1002&item_id=p20", "1003&item_id=p20", "1004&item_id=p15"})
            backend.call("/WindowShop/like.php?like=1&fb_id=" + like);
        tab(2);
        // Opening the wishlist tab loads the one liked product, p12, which the discover grid then
        // shows first.
        waitFor("wishlist", () -> Wishlist.WishlistItemList.size() == 1);
        View discover = tab(1);
        ViewPager slider = discover.findViewById(R.id.image_slider);
        assertEquals(4, slider.getChildCount());
        int s = shown(slider);
        idle(2500);
        // Every 2.5 s the slider moves one page and wraps after the fourth, so from page 3 it goes
        // to 0.
        assertEquals((s + 1) % 4, shown(slider));
        idle(2500);
        assertEquals((s + 2) % 4, shown(slider));
        tab(4);
        int left = shown(slider);
        idle(5000);
        // Once another tab is chosen, the slider stays on its page through 5 s.
        assertEquals(left, shown(slider));
        assertEquals("p12", firstOf(tab(1), -1, 1));
        // Tab 1 leads with p20, the only product liked twice; tabs 2 and 0 both lead with p40.
        assertEquals("p20", firstOf(discover, 1, 40));
        assertEquals("p40", firstOf(discover, 2, 40));
        assertEquals("p40", firstOf(discover, 0, 40));
        assertEquals(2, backend.requests("latest.php").size());
        assertEquals(1, backend.requests("popular.php").size());
    }

    // Discover unreachable: message and Retry; Retry asks each list again, Latest and Popular show them, the spinner stops
    @Test
    public void discoverUnreachableShowsMessageAndRetry() {
        signedIn("1001", "male");
        backend.setReachable(false);
        View discover = tab(1), retry = discover.findViewById(R.id.discover_retry);
        waitFor("retry", () -> retry.getVisibility() == View.VISIBLE);
        assertTrue(texts(discover).contains("Cannot connect.\nPlease check your internet connection and try again.\nRetry\n"));
        backend.setReachable(true);
        retry.performClick();
        ViewGroup tabs = discover.findViewById(R.id.discover_tab_layout);
        // On each try the tabs are switched away and back, so the grid rebinds with the list the
        // retry loaded.
        waitFor("latest", () -> {
            tabs.getChildAt(1).performClick();
            tabs.getChildAt(0).performClick();
            return rows(discover, R.id.discover_masonry_grid).getChildCount() == 40;
        });
        assertEquals("p40", firstOf(discover, -1, 40));
        assertEquals("p1", firstOf(discover, 1, 40));
        assertEquals(View.GONE, discover.findViewById(R.id.progressbar_discover).getVisibility());
        // Two popular.php requests: the failed first load and the retry.
        assertEquals(2, backend.requests("popular.php").size());
    }

    // Closing the main screen stops the slider, and the network errors that come later find no screen to show
    @Test
    public void discoverStopsWithItsScreen() {
        signedIn("1001", "male");
        backend.setReachable(false);
        // Created and started but never resumed.
        ActivityController<Activity_Main> c = Robolectric.buildActivity(Activity_Main.class).create().start();
        View discover = c.get().getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        ViewPager slider = discover.findViewById(R.id.image_slider);
        int left = shown(slider);
        c.stop().destroy();
        // Four failure toasts and one popular.php request mark the end of the offline loads; then
        // five more seconds pass.
        waitFor("errors", () -> ShadowToast.shownToastCount() == 4 && backend.requests("popular.php").size() == 1);
        for (int i = 0; i < 10; i++) idle(500);
        assertEquals(left, shown(slider));
        assertEquals(4, ShadowToast.shownToastCount());
    }
}
