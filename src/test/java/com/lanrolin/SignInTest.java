/*
 * Drives the login activity under Robolectric through Facebook sign-in. It covers the launcher
 * start that resets saved filters, the rotating window-shopping pager, and token registration
 * through the intent service. It then checks the login click, which sends the profile, token and
 * friends to the backend and opens the style grid or main. A default ResponseCache sees every URL
 * connection lookup, so a test can record which thread fetched later friends pages or make the
 * friends request throw. The After method clears that cache and the facebook.user property so each
 * test starts signed out. Sign-in work completes asynchronously, so the tests wait on recorded
 * backend requests before asserting.
 */
package com.lanrolin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppHarness {
    /**
     * Compared with equals against the latest toast, so any change to the app's wording breaks the
     * last test.
     */
    private static final String NO_NET = "Cannot connect to the internet. Please check your internet connection and try again.";

    /**
     * Copy-on-write because the cache callback adds from whichever thread opens the connection,
     * while the test thread reads the size and the first element.
     */
    private final List<Thread> pageThreads = new CopyOnWriteArrayList<>();

    /**
     * Runs after every test; without it the fake user id and a failing cache would carry into the
     * next test in the same JVM.
     */
    @After
    public void signOutFacebook() {
        System.clearProperty("facebook.user");
        ResponseCache.setDefault(null);
    }

    /** Watches Graph requests as they connect: notes the thread of each later friends page, fails the friends list if asked. */
    private void watchGraph(boolean failFriends) {
        // ResponseCache.setDefault is process-wide, so each HttpURLConnection asks get before
        // using the network; returning null lets the request proceed normally.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                // A URI carrying "offset=" is a follow-up friends page; its thread is recorded so
                // the test can check paging does not run on the test thread.
                if (uri.toString().contains("offset=")) pageThreads.add(Thread.currentThread());
                // The exception surfaces only from the friends request, so the profile request
                // still succeeds and sign-in can continue without friends.
                if (failFriends && uri.toString().contains("fields=friends")) throw new IllegalStateException("no network");
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                // Returning null from put means nothing is ever stored, so every request reaches
                // the backend.
                return null;
            }
        });
    }

    /**
     * Consumes the next started activity intent; a second call returns the one after it, or null
     * when none is left.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Walks children from index 0 and returns the first VISIBLE one; it relies on one page being
     * visible.
     */
    private static int shown(ViewPager pager) {
        int i = 0;
        while (pager.getChildAt(i).getVisibility() != View.VISIBLE) i++;
        return i;
    }

    // J1: launcher start, GCM registration, Facebook sign-in with friends on two pages, then the style grid
    @Test
    public void launcherStartAndFacebookSignInOpenStyleGrid() {
        // Seeds category and brand so the asserts below can show that a launcher start clears
        // them: category becomes empty and brand is removed.
        prefs.setPreference("category", "Footwear_Men");
        prefs.setPreference("brand", "Nike");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity login = Robolectric.buildActivity(Activity_Login.class, launcher).setup().get();
        assertEquals("", prefs.getStringPreference("category"));
        assertEquals("", prefs.getStringPreference("subsubcategory"));
        assertNull(prefs.getStringPreference("brand"));
        ViewPager pager = login.findViewById(R.id.windowshopping_images);
        int shown = shown(pager);
        // After 3.5 s of idle time the pager moves one page on, wrapping after three; for example,
        // page 2 becomes (2+1)%3 = 0.
        idle(3500);
        assertEquals((shown + 1) % 3, shown(pager));
        // The login start queued the registration service; running handleIntent here stores
        // GCM_TOKEN, which the later gcmRegistration.php request must carry.
        Intent service = shadowOf(login.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        String token = prefs.getStringPreference("GCM_TOKEN");
        assertNotNull(token);

        System.setProperty("facebook.user", "1001");
        watchGraph(false);
        login.findViewById(R.id.login_button).performClick();
        // Three setfriends.php posts, one each for friends 1002 to 1004 across two Graph pages,
        // mark the end of sign-in; only one later page is fetched, so one thread is recorded.
        waitFor("setfriends.php", () -> backend.requests("setfriends.php").size() == 3);
        assertEquals(1, pageThreads.size());
        assertNotSame(Thread.currentThread(), pageThreads.get(0));
        Intent grid = next(login);
        assertEquals(Activity_OnBoardingGrid.class.getName(), grid.getComponent().getClassName());
        // First sign-in opens the grid with cancelOn false, which hides its Cancel button.
        assertFalse(grid.getBooleanExtra("cancelOn", true));
        assertTrue(prefs.isLoggedIn());
        Map<String, String> sent = backend.requests("login.php").get(0);
        assertEquals("{id=1001, first_name=Arjun, last_name=Mehta, email=arjun@mail.example, gender=male, birthday=05/14/1990, "
                + "location=Mumbai, India}", sent.toString());
        // Every field sent to login.php is also stored as a preference under the same key.
        for (String key : sent.keySet()) assertEquals(sent.get(key), prefs.getStringPreference(key));
        assertEquals("https://graph.facebook.com/1001/picture?width=200&height=150", prefs.getStringPreference("profile_pic"));
        assertEquals("{id=1001, token=" + token + "}", backend.requests("gcmRegistration.php").get(0).toString());
        // Friend posts may arrive in any order, so their string forms are sorted before comparing.
        assertEquals("[{fb_id=1001, friend=1002}, {fb_id=1001, friend=1003}, {fb_id=1001, friend=1004}]",
                backend.requests("setfriends.php").stream().map(Object::toString).sorted().collect(Collectors.toList()).toString());
    }

    // Launch decision on saved (short, padded) filters and the signed-in branches
    @Test
    public void signedInStartOpensMainWithStylesOrTheRegisteredFriend() {
        signedIn("1001", "male");
        // A two-character filter string with a set flag still counts as chosen styles, so the
        // signed-in start goes straight to main and launchcount then reads 2.
        prefs.setFilters("01");
        Intent main = next(Robolectric.buildActivity(Activity_Login.class).setup().get());
        assertEquals(Activity_Main.class.getName(), main.getComponent().getClassName());
        assertEquals("2", prefs.getStringPreference("launchcount"));
        // With purpose Registration and a FriendInfo extra, a signed-in start opens that friend's
        // profile instead of main.
        Intent start = new Intent().putExtra("purpose", "Registration")
                .putExtra("friend", new FriendInfo("1002", "Priya", "Sharma", "0"));
        Intent profile = next(Robolectric.buildActivity(Activity_Login.class, start).setup().get());
        assertEquals(Activity_FriendProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("1002", ((FriendInfo) profile.getSerializableExtra("friend")).getId());
    }

    // No GCM token yet and the friends list unreachable: the profile is still saved and sent, then the style grid
    @Test
    public void failedFriendsListWithoutTokenStillSignsIn() {
        watchGraph(true);
        System.setProperty("facebook.user", "1001");
        Activity login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        // The grid can open before login.php is recorded, so the two are awaited separately.
        waitFor("style grid", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Activity_OnBoardingGrid.class.getName(), next(login).getComponent().getClassName());
        assertEquals("Arjun", prefs.getStringPreference("first_name"));
        waitFor("login.php", () -> !backend.requests("login.php").isEmpty());
        assertEquals("1001", backend.requests("login.php").get(0).get("id"));
        // Without a token no gcmRegistration.php call is made, and the failed friends list
        // produces no setfriends.php call.
        assertTrue(backend.requests("gcmRegistration.php").isEmpty() && backend.requests("setfriends.php").isEmpty());
    }

    @Test
    public void unreachableGraphToastsAndSavesNothing() {
        // With the backend unreachable, sign-in ends in the no-network toast and saves nothing.
        backend.setReachable(false);
        System.setProperty("facebook.user", "1001");
        Activity login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        waitFor("the toast", () -> NO_NET.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.isLoggedIn());
        assertNull(prefs.getStringPreference("id"));
        assertNull(next(login));
    }
}
