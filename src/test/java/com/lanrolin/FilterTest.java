/*
 * Robolectric tests that drive the filter screens and check what a choice leaves behind: the
 * stored filter preferences, the toast, the next started screen and the requests the backend
 * recorded. Each step taps a view, takes the intent the screen started with next, and opens it
 * with open, which first asserts the intent names the expected class. The pager pages are found by
 * fragment tag. The sub-filter screen shows an expandable category list on page 0 and a brand grid
 * on page 1.
 */
package com.lanrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FilterTest extends AppHarness {
    /**
     * Asserting the target class before building makes a wrong destination fail with a clear
     * message. Robolectric's setup then runs the activity through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Returns null when nothing was started, and open then throws when it reads the component.
     */
    private static Intent next(Activity a) {
        idle(50);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * This tag format is the one a FragmentPagerAdapter gives its pages. A page the pager has not
     * created yet gives a null fragment, and getView then throws.
     */
    private static View page(Activity a, int pager, int position) {
        return ((Fragment) a.getFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position)).getView();
    }

    private static Activity_SubFilter subFilter(String category) {
        return open(Activity_SubFilter.class, new Intent(RuntimeEnvironment.getApplication(), Activity_SubFilter.class).putExtra("category", category));
    }

    /**
     * Precondition: a row with the text must be on screen, because the scan has no lower bound.
     * The scan goes from the last visible child upward. Adding getFirstVisiblePosition turns the
     * child index into the list position that performItemClick expects.
     */
    private static void tapRow(ExpandableListView list, String text) {
        idle(50);
        int i = list.getChildCount() - 1;
        while (withText(list.getChildAt(i), text) == null) i--;
        list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
    }

    /**
     * Joins the four filter preferences with "|" so one assertion covers them all. An unset value
     * shows as "null" because string concatenation renders a null reference that way.
     */
    private String filter() {
        return prefs.getStringPreference("category") + "|" + prefs.getStringPreference("subcategory") + "|"
                + prefs.getStringPreference("subsubcategory") + "|" + prefs.getStringPreference("brand");
    }

    /**
     * The deck's text must equal shown exactly, so both the top card and its price layout are
     * checked.
     */
    private static Activity_Main deckOf(Intent intent, String shown) {
        Activity_Main main = open(Activity_Main.class, intent);
        View deck = page(main, R.id.pager, 0);
        waitFor("filtered cards", () -> texts(deck.findViewById(R.id.swipe_deck)).equals(shown));
        return main;
    }

    /**
     * Reads the static feed list in its order, so the assertions check both membership and order.
     */
    private static List<String> feedIds() {
        List<String> ids = new ArrayList<>();
        for (FeedItem f : Feed.feedItemList) ids.add(f.getId());
        return ids;
    }

    /** From the deck's filter button: Women's Clothing, Dresses, then that kind of dress. */
    private static Activity_SubFilter chooseDresses(Activity_Main main, String kind) {
        page(main, R.id.pager, 0).findViewById(R.id.filter).performClick();
        Activity_Filter filter = open(Activity_Filter.class, next(main));
        withText(filter.getWindow().getDecorView(), "Women's Clothing").performClick();
        Activity_SubFilter sub = open(Activity_SubFilter.class, next(filter));
        // Page 0 of the sub-filter pager holds the category list. The first tap opens a group and
        // the second picks a row under it.
        ExpandableListView list = page(sub, R.id.filterPager, 0).findViewById(R.id.expandableCategoryView);
        tapRow(list, "Dresses");
        tapRow(list, kind);
        return sub;
    }

    @Test
    public void subcategoryChoiceFiltersTheDeck() {
        signedIn("1002", "female");
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        // The unfiltered deck must load first, so the second getitems3.php request below is the
        // filtered one.
        waitFor("cards", () -> !texts(page(main, R.id.pager, 0).findViewById(R.id.swipe_deck)).isEmpty());
        // A brand is stored before the choice. The assertion below expects brand null, so a
        // category choice drops the brand.
        prefs.setPreference("brand", "Metro");
        Activity_SubFilter sub = chooseDresses(main, "Party Dresses");
        // Stored values are URL-encoded ("Party Dresses" becomes "Party%20Dresses"), while the
        // request carries them decoded.
        assertEquals("Apparels_Women|Dresses|Party%20Dresses|null", filter());
        assertTrue(prefs.getBooleanPreference("isNewFilter"));
        assertEquals("Filter set.", ShadowToast.getTextOfLatestToast());
        Activity_Main dresses = deckOf(next(sub), "Only\nSatin Slip Dress\n Rs.3499 \n");
        assertEquals(List.of("p32", "p33"), feedIds());
        Map<String, String> q = backend.requests("getitems3.php").get(1);
        assertEquals("Apparels_Women|Dresses|Party Dresses", q.get("category") + "|" + q.get("subcategory") + "|" + q.get("subsubcategory"));
        // One product matches Maxi: it shows and can be loved, then the deck fetches again and has no more
        View deck = page(deckOf(next(chooseDresses(dresses, "Maxi")), "Biba\nFloral Maxi\nRs.2999 \n Rs.2399 \n"), R.id.pager, 0);
        deck.findViewById(R.id.buttonlike).performClick();
        waitFor("no more styles", () -> texts(deck).startsWith("No more styles to display from this selection."));
        // Only one product matches Maxi, so the first like goes to p31.
        assertEquals("p31", backend.requests("like.php").get(0).get("item_id"));
        // There are four requests: the first deck, Party Dresses, Maxi, and the refetch after
        // Maxi's only card is used up.
        assertEquals(4, backend.requests("getitems3.php").size());
    }

    @Test
    public void brandChoiceFiltersTheDeck() {
        signedIn("1001", "male");
        // A subcategory is stored beforehand. The expected "Footwear_Men|null|null|Red%20Tape"
        // shows that picking a brand clears it, and the category comes from the screen's "Men's
        // Footwear".
        prefs.setPreference("subcategory", "Sandals");
        Activity_SubFilter sub = subFilter("Men's Footwear");
        ((View) withText(sub.findViewById(R.id.tab_layout), "Brand").getParent()).performClick();
        assertEquals(View.GONE, page(sub, R.id.filterPager, 0).getVisibility());
        // Page 1 is the GridView itself, not a wrapper.
        GridView grid = (GridView) page(sub, R.id.filterPager, 1);
        idle(50);
        assertEquals("Nike\nAdidas\nPuma\nRed Tape\nBata\n", texts(grid));
        // Brand names show as text at first. The wait then requires every text in the grid to
        // disappear, which the test names as the logos arriving.
        waitFor("logos", () -> texts(grid).isEmpty());
        // Child 3 is Red Tape in the order Nike, Adidas, Puma, Red Tape, Bata.
        grid.getChildAt(3).performClick();
        assertEquals("Footwear_Men|null|null|Red%20Tape", filter());
        assertEquals("Brand selected.", ShadowToast.getTextOfLatestToast());
        deckOf(next(sub), "Red Tape\nSuede Loafer\nRs.2999 \n Rs.2299 \n");
        assertEquals(List.of("p5", "p6", "p8"), feedIds());
        // Map equality means the request has exactly these three parameters and no subcategory.
        assertEquals(Map.of("id", "1001", "category", "Footwear_Men", "brand", "Red Tape"), backend.requests("getitems2.php").get(0));
    }

    @Test
    public void fourCategoriesTitlesCodesAndAllChoices() {
        // The columns are the category label, the group row, the child row, and the expected
        // encoded category|subcategory|subsubcategory. "&" becomes %26 and a space becomes %20,
        // while the apostrophe stays as it is.
        String[][] cases = {
                {"Men's Footwear", "All Men's Footwear", "All Men's Footwear", "Footwear_Men|All%20Men's%20Footwear|All%20Men's%20Footwear"},
                {"Women's Footwear", "Flats", "All Flats", "Footwear_Women|Flats|All%20Flats"},
                {"Men's Clothing", "T-Shirts", "Round Neck", "Apparels_Men|T-Shirts|Round%20Neck"},
                {"Women's Clothing", "Tops & Tees", "All Tops & Tees", "Apparels_Women|Tops%20%26%20Tees|All%20Tops%20%26%20Tees"}};
        // One filter screen is reused for all four cases, and each click starts a fresh sub-filter
        // screen.
        Activity_Filter filter = Robolectric.buildActivity(Activity_Filter.class).setup().get();
        for (String[] c : cases) {
            withText(filter.getWindow().getDecorView(), c[0]).performClick();
            Activity_SubFilter sub = open(Activity_SubFilter.class, next(filter));
            assertEquals(c[0], ((Toolbar) sub.findViewById(R.id.toolbar)).getTitle());
            ExpandableListView list = page(sub, R.id.filterPager, 0).findViewById(R.id.expandableCategoryView);
            tapRow(list, c[1]);
            tapRow(list, c[2]);
            assertEquals(c[3] + "|null", filter());
        }
    }

    @Test
    public void removeFiltersOnBothScreens() {
        // Both screens are built before the loop. The preferences are set again on each pass
        // because the previous pass removed them.
        for (Activity a : new Activity[]{Robolectric.buildActivity(Activity_Filter.class).setup().get(), subFilter("Men's Footwear")}) {
            prefs.setPreference("category", "Footwear_Men");
            prefs.setPreference("subcategory", "Sandals");
            prefs.setPreference("subsubcategory", "All%20Sandals");
            prefs.setPreference("brand", "Bata");
            withText(a.getWindow().getDecorView(), "Remove filters").performClick();
            assertEquals("null|null|null|null", filter());
            assertTrue(prefs.getBooleanPreference("isNewFilter"));
            assertEquals("Filters removed.", ShadowToast.getTextOfLatestToast());
            Intent main = next(a);
            assertEquals(Activity_Main.class.getName(), main.getComponent().getClassName());
            // Only the sub-filter screen's intent to the main screen carries
            // FLAG_ACTIVITY_CLEAR_TASK.
            assertEquals(a instanceof Activity_SubFilter, (main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        }
    }
}
