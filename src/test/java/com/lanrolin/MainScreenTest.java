/*
 * Robolectric tests of the main screen: its five tabs, the notification badge, the options menu
 * with its rate, feedback, preferences and logout entries, the rating dialog on launch, push
 * filter extras, and a shared item put on top of the swipe deck. start builds a new Activity_Main
 * and stores it with its controller, so the helpers always work on the latest screen. Dialogs are
 * read through ShadowAlertDialog after a reset, so the latest dialog is the one the last action
 * opened.
 */
package com.lanrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppHarness {
    private Activity_Main main;
    private ActivityController<Activity_Main> controller;

    private Activity_Main start(Intent intent) {
        // Each call replaces main and controller, and the helpers below then read the new
        // activity.
        return main = (controller = Robolectric.buildActivity(Activity_Main.class, intent).setup()).get();
    }

    private View page(int i) {
        return main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
    }

    /**
     * Gives "" when there is no badge menu item or no action view, and otherwise the badge's
     * trimmed text.
     */
    private String badge() {
        View v = main.notificationBadge == null ? null : main.notificationBadge.getActionView();
        return v == null ? "" : texts(v).trim();
    }

    /**
     * For each of the five tabs, only the selected one has the selected icon tint and a visible
     * page. Every other tab has the unselected tint and a GONE page.
     */
    private void assertTab(TabLayout tabs, int selected) {
        for (int i = 0; i < 5; i++) {
            int color = main.getColor(i == selected ? R.color.selected_icon : R.color.unselected_icon);
            assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), tabs.getTabAt(i).getIcon().getColorFilter());
            assertEquals(i == selected ? View.VISIBLE : View.GONE, page(i).getVisibility());
        }
    }

    private AlertDialog menu(int id) {
        // The reset makes sure the dialog returned is the one this menu click opened and not an
        // earlier one.
        ShadowAlertDialog.reset();
        shadowOf(main).clickMenuItem(id);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mainScreenTabsBadgeAndMenu() {
        signedIn("1001", "male");
        // The threads are captured before start, so the poller is the one new thread whose name
        // starts with "Timer", the prefix java.util.Timer gives its threads.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start(new Intent());
        Thread poller = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer") && !before.contains(t)).findFirst().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals("SWIPE\nDISCOVER\nWISHLIST\nFEED\nFRIENDS\n", texts(tabs));
        assertTab(tabs, 0);
        // Changing tabs by a tab click or by moving the pager must both update the tints and the
        // visibility.
        tabs.getChildAt(2).performClick();
        assertTab(tabs, 2);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
        assertTab(tabs, 4);
        waitFor("count", () -> backend.requests("getnotificationcount.php").contains(Map.of("id", "1001", "all", "yes")));
        assertEquals("0", badge());
        // With a count of 0, a badge tap only shows a toast and stays on tab 4.
        main.notificationBadge.getActionView().performClick();
        assertEquals("No shared items currently.", ShadowToast.getTextOfLatestToast());
        assertTab(tabs, 4);
        shadowOf(main).clickMenuItem(R.id.rateUs);
        Intent rate = next();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.lanrolin", rate.getDataString());
        shadowOf(main).clickMenuItem(R.id.changePreference);
        Intent grid = next();
        assertEquals(Activity_OnBoardingGrid.class.getName(), grid.getComponent().getClassName());
        assertTrue(grid.getBooleanExtra("cancelOn", false));
        // Destroying the activity must end the polling thread.
        controller.pause().stop().destroy();
        waitFor("count polling stopped", () -> !poller.isAlive());
    }

    @Test
    public void feedbackAndLogout() {
        signedIn("1001", "male");
        start(new Intent());
        // Even declining the feedback dialog marks feedback as given.
        press(menu(R.id.sendEmail), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.hasGivenFeedback());
        // Clearing the flag lets the menu open the feedback dialog again.
        prefs.setPreference("hasGivenFeeback", false);
        AlertDialog feedback = menu(R.id.sendEmail);
        ((EditText) feedback.findViewById(R.id.feedback)).setText("Love it & more = 100%");
        press(feedback, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Succesfully submitted.   Thanks for providing feedback.", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.hasGivenFeedback());
        waitFor("feedback", () -> !backend.requests("feedback.php").isEmpty());
        AlertDialog logout = menu(R.id.logout);
        assertEquals("Do you really want to logout?", shadowOf(logout).getMessage());
        press(logout, AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs.isLoggedIn());
        assertNull(prefs.getStringPreference("id"));
        // Logout leaves both walkthrough flags set.
        assertTrue(prefs.isWalkthroughStarted() && prefs.isWalkthroughWishlistShown());
        Intent login = next();
        assertEquals(Activity_Login.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        List<Map<String, String>> sent = backend.requests("feedback.php");
        // Only one feedback request exists, so the earlier declined dialog sent nothing.
        assertEquals(1, sent.size());
        assertEquals("Love it & more = 100%", sent.get(0).get("feedback"));
        assertEquals("1001", sent.get(0).get("id"));
    }

    @Test
    public void ratingDialogOnEveryThirdLaunch() {
        signedIn("1001", "male");
        // A stored count of 4 shows no dialog, while 3 shows the rating question.
        prefs.setPreference("launchcount", "4");
        start(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        prefs.setPreference("launchcount", "3");
        start(new Intent());
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Having a nice time on Lanrolin?", shadowOf(ask).getMessage());
        // Answering no leads to the feedback dialog.
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.feedback).isShown());
        ShadowAlertDialog.reset();
        // The count is left as the last start left it, and the question appears again. This time
        // the answer is yes, which leads to the store dialog.
        start(new Intent());
        press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog store = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("How about Rating us on Google Play Store, then?", shadowOf(store).getMessage());
        press(store, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.lanrolin", next().getDataString());
        assertTrue(prefs.hasReviewed());
        ShadowAlertDialog.reset();
        // After the review is recorded, a count of 6 shows no dialog.
        prefs.setPreference("launchcount", "6");
        start(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notificationFilterExtrasRefetchTheDeck() {
        signedIn("1001", "male");
        start(new Intent());
        // The unfiltered deck loads first, so the filtered fetch is the second getitems3.php
        // request.
        waitFor("deck", () -> texts(page(0)).contains("Suede Loafer"));
        Intent push = new Intent().putExtra("filter", "true").putExtra("category", "Footwear_Men")
                .putExtra("subcategory", "Sports Shoes").putExtra("subsubcategory", "Running & Trail");
        start(push);
        assertEquals("Footwear_Men", prefs.getStringPreference("category"));
        // Push extras are stored encoded ("Sports Shoes" becomes "Sports%20Shoes", "&" becomes
        // %26) and sent to the server decoded.
        assertEquals("Sports%20Shoes", prefs.getStringPreference("subcategory"));
        assertEquals("Running%20%26%20Trail", prefs.getStringPreference("subsubcategory"));
        waitFor("filtered deck", () -> backend.requests("getitems3.php").size() == 2);
        assertEquals("Running & Trail", backend.requests("getitems3.php").get(1).get("subsubcategory"));
        // With "filter" set to "false" the extras are ignored and the category stays as it was.
        start(new Intent().putExtra("filter", "false").putExtra("category", "Apparels_Men"));
        assertEquals("Footwear_Men", prefs.getStringPreference("category"));
    }

    @Test
    public void sharedItemGoesOnTopOfTheDeck() {
        signedIn("1001", "male");
        // 1002 shares p3 with 1001, so the badge should read 1.
        backend.call("/WindowShop/shareproduct.php?fb_id=1002&friend=1001&item_id=p3");
        start(new Intent());
        View swipe = page(0);
        waitFor("badge 1 and deck", () -> badge().equals("1") && texts(swipe).contains("Suede Loafer"));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        main.notificationBadge.getActionView().performClick();
        assertEquals(View.VISIBLE, swipe.getVisibility());
        waitFor("shared card", () -> texts(swipe).contains("Shared by Priya Sharma"));
        assertTrue(texts(swipe).contains("Gym Trainer"));
        // The top card's view is kept so it can be reused as the convert view below.
        View sharedCard = ((android.view.ViewGroup) swipe.findViewById(R.id.swipe_deck)).getChildAt(0);
        assertEquals("1001", backend.requests("getsharedproducts.php").get(0).get("id"));
        // Rejecting the shared card reports it as seen with id and item, and the badge drops to 0.
        swipe.findViewById(R.id.buttonhate).performClick();
        waitFor("seen", () -> !backend.requests("updatesharedproduct.php").isEmpty());
        assertEquals(Map.of("id", "1001", "item", "p3"), backend.requests("updatesharedproduct.php").get(0));
        waitFor("badge 0", () -> badge().equals("0"));
        assertFalse(texts(swipe).contains("Shared by"));
        // Rebinding the kept view for position 0 must not bring back the "Shared by" label, so the
        // label does not stick to a reused view.
        assertFalse(texts(Adapter_SwipeDeck.getInstance(null, null).getView(0, sharedCard, null)).contains("Shared by"));
    }
}
