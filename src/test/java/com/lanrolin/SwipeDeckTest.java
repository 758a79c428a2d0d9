/*
 * Tests the swipe deck fragment inside the main activity against the recording backend. It covers
 * the card fetch with gender, id and filters, love and skip posts, the static wishlist list, and
 * the error and retry views. It also covers the adapter's price labels, the buttons that open
 * product, share and filter screens, the invite popup and the walkthrough overlays. start builds a
 * fresh main activity and finds the deck as pager page 0 by the tag FragmentPagerAdapter gives its
 * fragments. The helpers use the main and deck set by the last start, so start must run first.
 */
package com.lanrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SwipeDeckTest extends AppHarness {
    private Activity_Main main;
    private Fragment_Swipe deck;

    private void start() {
        main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        deck = (Fragment_Swipe) main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    }

    private void click(int id) {
        deck.getView().findViewById(id).performClick();
        // A short idle lets work posted by the click run before the next assertion.
        idle(50);
    }

    private String card() {
        return texts(deck.cardStack);
    }

    /**
     * Waits until exactly count like.php posts are recorded and returns the last one; count is
     * 1-based, so lastLike(2) is the second post.
     */
    private Map<String, String> lastLike(int count) {
        waitFor("like.php", () -> backend.requests("like.php").size() == count);
        return backend.requests("like.php").get(count - 1);
    }

    private Intent started(Class<?> cls) {
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private String showcases() {
        ViewGroup d = main.findViewById(android.R.id.content);
        String s = "";
        // Showcase overlays are added to the content frame; their texts are joined, giving an
        // empty string when none is showing.
        for (int i = 0; i < d.getChildCount(); i++) if (d.getChildAt(i) instanceof ShowcaseView) s += texts(d.getChildAt(i));
        return s;
    }

    @Test
    public void deckFetchesLovesAndSkips() {
        signedIn("1001", "male");
        // Loving p1 server-side before start puts one item in the wishlist list once the deck
        // loads.
        backend.call("/WindowShop/like.php?fb_id=1001&item_id=p1&like=1");
        start();
        waitFor("cards", () -> card().contains("Suede Loafer") && Wishlist.WishlistItemList.size() == 1);
        assertEquals(Map.of("gender", "male", "id", "1001", "filters", "11000000000000000000"),
                backend.requests("getitems3.php").get(0));
        assertEquals("Red Tape\nSuede Loafer\nRs.2999 \n Rs.2299 \n", card());
        click(R.id.buttonlike);
        // Loving the top card p6 posts like=1 and puts p6 ahead of p1 in the wishlist list.
        assertEquals(Map.of("fb_id", "1001", "item_id", "p6", "like", "1"), lastLike(2));
        assertEquals("p6", Wishlist.WishlistItemList.get(0).getId());
        assertEquals("p1", Wishlist.WishlistItemList.get(1).getId());
        click(R.id.buttonhate);
        assertEquals(Map.of("fb_id", "1001", "item_id", "p7", "like", "0"), lastLike(3));
        // After one love and one skip, last_position is stored as 2 and the next card shows.
        assertEquals("2", prefs.getStringPreference("last_position"));
        assertEquals("Red Tape\nDerby Shoe\nRs.3499 \n Rs.2799 \n", card());
    }

    @Test
    public void priceRule() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        List<FeedItem> items = Arrays.asList(item("999", "799"), item("799", "799"), item("699", "799"), item("n/a", "799"));
        Adapter_SwipeDeck adapter = new Adapter_SwipeDeck(items, a);
        // With mrp 999 above price 799, both amounts show and the mrp is struck through. Otherwise
        // the mrp view holds one amount and sp is empty; an mrp of n/a gives Rs.0.
        String[] shown = {"Rs.999 | Rs.799 ", " Rs.799 |", " Rs.799 |", " Rs.0 |"};
        for (int i = 0; i < 4; i++) {
            View v = adapter.getView(i, null, null);
            TextView mrp = v.findViewById(R.id.mrp);
            assertEquals(shown[i], mrp.getText() + "|" + ((TextView) v.findViewById(R.id.sp)).getText());
            assertEquals(i == 0, (mrp.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        }
    }

    private static FeedItem item(String mrp, String price) {
        // Only price and mrp vary between items; the other fields are fixed placeholders.
        return new FeedItem("p", "t", "d", "b", "l", "c", "s", "shop", price, mrp, price);
    }

    @Test
    public void errorRetryRefetchAndNothingLeft() {
        signedIn("1001", "male");
        prefs.setFilters("00000100000000000000");
        // The first fetch gets a malformed body and shows the error view; the retry while
        // unreachable shows the same error as the second request.
        backend.setMalformed("getitems3.php");
        start();
        String error = "Cannot connect.\nPlease check your internet connection and try again.\nRetry\n";
        waitFor("malformed", () -> texts(deck.getView()).contains(error));
        backend.setMalformed(null);
        backend.setReachable(false);
        click(R.id.retry);
        waitFor("error", () -> backend.requests("getitems3.php").size() == 2 && texts(deck.getView()).contains(error));
        backend.setReachable(true);
        click(R.id.retry);
        waitFor("retried", () -> card().contains("Silk Kurta"));
        // Skipping p26 and p30 server-side leaves nothing unseen, so the refetch after the last
        // card (the fourth request) shows the empty message.
        backend.call("/WindowShop/like.php?fb_id=1001&item_id=p26&like=0");
        backend.call("/WindowShop/like.php?fb_id=1001&item_id=p30&like=0");
        click(R.id.buttonhate);
        waitFor("nothing left", () -> texts(deck.getView()).equals("No more styles to display from this selection. "
                + "Please change the selected category and enjoy shopping.\n"));
        assertEquals(4, backend.requests("getitems3.php").size());
        backend.call("/WindowShop/shareproduct.php?fb_id=1002&friend=1001&item_id=p3");
        // A product shared by friend 1002 then arrives on the emptied deck as the only feed item,
        // labelled with the sharer's name.
        main.fetchsharedproducts();
        waitFor("shared card", () -> card().contains("Shared by Priya Sharma"));
        assertEquals(1, Feed.feedItemList.size());
    }

    @Test
    public void cardShareAndFilterButtonsOpenTheirScreens() {
        signedIn("1001", "male");
        start();
        waitFor("cards", () -> card().contains("Suede Loafer"));
        // Tapping the top card opens the product page for p6; the deck's buy button opens the
        // share screen with p6's id and image URL.
        deck.cardStack.getChildAt(0).performClick();
        assertEquals("p6", ((FeedItem) started(Activity_ProductPage.class).getSerializableExtra("product")).getId());
        click(R.id.buy);
        Intent share = started(Activity_Share.class);
        assertEquals("p6", share.getStringExtra("product"));
        assertEquals("http://images.example/img/p6.png", share.getStringExtra("productImage"));
        click(R.id.filter);
        started(Activity_Filter.class);
    }

    @Test
    public void invitePopupRuleOncePerLaunchAndYesSharesInvite() {
        signedIn("1001", "male");
        // With launchcount 11 and history loaded, the first love shows no popup and the second
        // does, storing launchInviteCount 11. A later handleLikesCount in the same launch then
        // shows nothing.
        prefs.setPreference("launchcount", "11");
        start();
        waitFor("cards", () -> card().contains("Suede Loafer") && backend.requests("history.php").size() == 1);
        click(R.id.buttonlike);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(R.id.buttonlike);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("11", prefs.getStringPreference("launchInviteCount"));
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        // Yes starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the invite text.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.invite_friends_string), send.getStringExtra(Intent.EXTRA_TEXT));
        ShadowAlertDialog.reset();
        deck.handleLikesCount();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void walkthroughsShowOnce() {
        signedIn("1001", "male");
        // Removing both flags makes the love ("Got it") and filter ("Okay") walkthroughs show,
        // then the wishlist one after the first love. A second start shows none.
        prefs.removePref("walkthroughstarted");
        prefs.removePref("walkthroughwishlist");
        start();
        waitFor("love walkthrough", () -> showcases().equals("Got it\n"));
        withText(main.getWindow().getDecorView(), "Got it").performClick();
        waitFor("filter walkthrough", () -> showcases().equals("Okay\n"));
        withText(main.getWindow().getDecorView(), "Okay").performClick();
        waitFor("cards", () -> showcases().isEmpty() && card().contains("Suede Loafer"));
        click(R.id.buttonlike);
        waitFor("wishlist walkthrough", () -> showcases().equals("Okay\n"));
        start();
        waitFor("cards", () -> !card().isEmpty());
        click(R.id.buttonlike);
        assertEquals("", showcases());
    }
}
