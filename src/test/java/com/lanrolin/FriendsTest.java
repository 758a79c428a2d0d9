/*
 * Robolectric tests of friend lists on the share screen, on the Friends tab at pager position 4,
 * and on a friend's profile, run against a test backend that records each request. Tests link
 * users with befriend, record likes and shares through backend.call, and force failures with
 * setReachable(false) or setMalformed. status renders a screen's message text and adds "|Retry"
 * while the retry button is visible, so one string comparison covers both the error text and the
 * retry state.
 */
package com.lanrolin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FriendsTest extends AppHarness {
    @Before
    public void user() {
        // Every test runs as user 1001.
        signedIn("1001", "male");
    }

    private Activity_Share share() {
        return Robolectric.buildActivity(Activity_Share.class, new Intent(context, Activity_Share.class)
                .putExtra("product", "p1").putExtra("productImage", "http://images.example/img/p1.png")).setup().get();
    }

    /**
     * Takes the list's first child as the row container. Every list these tests read is wrapped
     * that way.
     */
    private static ViewGroup rows(View list) {
        return (ViewGroup) ((ViewGroup) list).getChildAt(0);
    }

    /**
     * Example: an unreachable backend gives "Cannot connect.\nPlease check your internet
     * connection and try again.|Retry".
     */
    private static String status(ViewGroup screen, int message) {
        return ((TextView) screen.findViewById(message)).getText() + (screen.findViewById(R.id.retry).getVisibility() == View.VISIBLE ? "|Retry" : "");
    }

    @Test
    public void shareWithFriendMarksThemAndBackClearsMarks() {
        // Two friends give two rows, Priya Sharma for 1002 and Rahul Verma for 1003.
        befriend("1001", "1002");
        befriend("1001", "1003");
        Activity_Share a = share();
        waitFor("friends", () -> rows(a.findViewById(R.id.friend_list)).getChildCount() == 2);
        assertEquals("Priya Sharma\nShare\nRahul Verma\nShare\n", texts(a.findViewById(R.id.friend_list)));
        Button priya = rows(a.findViewById(R.id.friend_list)).getChildAt(0).findViewById(R.id.share_button);
        priya.performClick();
        waitFor("shared", () -> priya.getText().toString().equals("Shared"));
        assertFalse(priya.isEnabled());
        // There is exactly one share request, sent with the product from the intent.
        assertEquals("[{fb_id=1001, friend=1002, item_id=p1}]", backend.requests("shareproduct.php").toString());
        // Only the chosen friend's notification count goes up: 1002 reads 1 while 1003 stays at 0.
        assertTrue(backend.call("/WindowShop/getnotificationcount.php?id=1002").contains("\"text\":\"1\""));
        assertTrue(backend.call("/WindowShop/getnotificationcount.php?id=1003").contains("\"text\":\"0\""));
        // Going back both finishes the screen and puts the button back to "Share".
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals("Share", priya.getText().toString());
        Activity_Share again = share();
        assertEquals("Priya Sharma\nShare\nRahul Verma\nShare\n", texts(again.findViewById(R.id.friend_list)));
        // The second share screen lists both friends but getfriends.php was called only once in
        // all, so the list fetched by the first screen is reused.
        assertEquals(1, backend.requests("getfriends.php").size());
    }

    @Test
    public void shareAsMessageAsksPermissionThenOpensImageChooser() {
        Activity_Share a = share();
        // Denying the permission makes the click ask for it with request code 2909.
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.shareasmessage).performClick();
        assertEquals(2909, shadowOf(a).getLastRequestedPermission().requestCode);
        // Clearing the recorded starts means the chooser read below is one started after the
        // grant.
        shadowOf(a).clearNextStartedActivities();
        // Grants every requested permission and replays the result under the same request code.
        a.onRequestPermissionsResult(2909, shadowOf(a).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        System.gc();
        Intent send = chosen(a, "Recommend Product...");
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I would like your opinion on this style."));
    }

    @Test
    public void shareFriendsErrorRetryThenNone() {
        // The first fetch fails. After retry the backend answers with an empty list, so the second
        // message appears, and the request count is 2.
        backend.setReachable(false);
        Activity_Share a = share();
        ViewGroup screen = a.findViewById(android.R.id.content);
        waitFor("error", () -> status(screen, R.id.fetchfriendsmessage).endsWith("|Retry"));
        assertEquals("Cannot connect.\nPlease check your internet connection and try again.|Retry", status(screen, R.id.fetchfriendsmessage));
        backend.setReachable(true);
        screen.findViewById(R.id.retry).performClick();
        waitFor("none", () -> status(screen, R.id.fetchfriendsmessage).startsWith("Looks like you do not have any friends yet."));
        assertEquals(2, backend.requests("getfriends.php").size());
    }

    // A friends answer without its list: the Friends tab and the share screen show the error and Retry
    @Test
    public void malformedFriendsAnswerShowsRetry() {
        befriend("1001", "1002");
        // The named endpoint answers without its list until setMalformed(null) restores it.
        backend.setMalformed("getfriends.php");
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        ViewGroup tab = (ViewGroup) main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":4").getView();
        ViewGroup screen = share().findViewById(android.R.id.content);
        String error = "Cannot connect.\nPlease check your internet connection and try again.|Retry";
        // Both screens must show the same error at the same time.
        waitFor("errors", () -> status(tab, R.id.fetchfriendsmessage).equals(error) && status(screen, R.id.fetchfriendsmessage).equals(error));
        backend.setMalformed(null);
        tab.findViewById(R.id.retry).performClick();
        waitFor("friends", () -> rows(tab.findViewById(R.id.friend_list)).getChildCount() == 1);
    }

    @Test
    public void friendsTabListsInvitesAndOpensProfile() {
        befriend("1001", "1002");
        // One like by 1002 is what makes the row read "1 likes".
        backend.call("/WindowShop/like.php?fb_id=1002&like=1&item_id=p11");
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        View tab = main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":4").getView();
        waitFor("friends", () -> rows(tab.findViewById(R.id.friend_list)).getChildCount() == 1);
        View row = rows(tab.findViewById(R.id.friend_list)).getChildAt(0);
        assertEquals("Priya Sharma\n1 likes\n", texts(row));
        waitFor("picture", () -> ((ImageView) row.findViewById(R.id.friend_image)).getDrawable() != null);
        // Cleared so the next started activity is the invite chooser, whose EXTRA_INTENT holds the
        // plain-text send.
        shadowOf(main).clearNextStartedActivities();
        tab.findViewById(R.id.invite).performClick();
        Intent invite = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", invite.getType());
        assertEquals("Lets Shop Together", invite.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.invite_friends_string), invite.getStringExtra(Intent.EXTRA_TEXT));
        // A row tap opens the profile with the friend passed as a Serializable FriendInfo.
        row.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_FriendProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("1002", ((FriendInfo) profile.getSerializableExtra("friend")).getId());
    }

    private Activity_FriendProfile profile() {
        return Robolectric.buildActivity(Activity_FriendProfile.class, new Intent(context, Activity_FriendProfile.class)
                .putExtra("friend", new FriendInfo("1002", "Priya", "Sharma", "2"))).setup().get();
    }

    @Test
    public void friendProfileShowsLovedItemsAndOpensProduct() {
        // Two likes by 1002, p11 first and then p14.
        backend.call("/WindowShop/like.php?fb_id=1002&like=1&item_id=p11");
        backend.call("/WindowShop/like.php?fb_id=1002&like=1&item_id=p14");
        Activity_FriendProfile a = profile();
        waitFor("items", () -> rows(a.findViewById(R.id.wishlist_grid)).getChildCount() == 2);
        assertEquals("Priya Sharma\n", texts(a.findViewById(R.id.name)));
        // The percentage is truncated, not rounded: 800 off 2999 is 26.7% and shows as "(26%
        // Off)", while 300 off 1499 shows 20%.
        assertEquals("Metro\nRs.1499 \n Rs.1199 \n(20% Off)\nCatwalk\nRs.2999 \n Rs.2199 \n(26% Off)\n", texts(a.findViewById(R.id.wishlist_grid)));
        assertEquals("1002", backend.requests("history.php").get(0).get("id"));
        waitFor("picture", () -> ((ImageView) a.findViewById(R.id.profile_image)).getDrawable() != null);
        // The first cell is p14, the later of the two likes.
        rows(a.findViewById(R.id.wishlist_grid)).getChildAt(0).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_ProductPage.class.getName(), page.getComponent().getClassName());
        assertEquals("p14", ((FeedItem) page.getSerializableExtra("product")).getId());
    }

    @Test
    public void friendProfileErrorRetryNoneAndBack() {
        backend.setReachable(false);
        Activity_FriendProfile a = profile();
        ViewGroup screen = a.findViewById(android.R.id.content);
        waitFor("error", () -> status(screen, R.id.fetchmessage).endsWith("|Retry"));
        assertEquals("Cannot connect.\nPlease check your internet connection and try again.|Retry", status(screen, R.id.fetchmessage));
        backend.setReachable(true);
        screen.findViewById(R.id.retry).performClick();
        waitFor("none", () -> status(screen, R.id.fetchmessage).equals("Looks like your friend has not liked any style yet."));
        // When the screen is not the task root, back only finishes it and starts nothing. When it
        // is the task root, back starts the login screen with new-task and clear-task flags.
        shadowOf(a).setIsTaskRoot(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        Activity_FriendProfile root = profile();
        shadowOf(root).setIsTaskRoot(true);
        root.onBackPressed();
        Intent login = shadowOf(root).getNextStartedActivity();
        assertEquals(Activity_Login.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(root.isFinishing());
    }
}
