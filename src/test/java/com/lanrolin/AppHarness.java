package com.lanrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Shared set-up of the app tests: the backend stand-in, fresh app singletons, and waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * One backend for all tests, on the port given by the system property backend.port.
     */
    protected static final Backend backend = Backend.start(Integer.getInteger("backend.port"));
    protected Context context;
    protected preferenceManager prefs;

    @Before
    public void resetAppAndBackend() throws Exception {
        backend.reset();
        // Each of these classes keeps its single instance in a static field of its own type.
        // Clearing these fields makes each test build fresh singletons instead of seeing the last
        // test's data.
        for (Class<?> c : new Class<?>[]{Feed.class, Wishlist.class, FriendList.class, SocialFeedList.class,
                Adapter_SwipeDeck.class, MyRequestQueue.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields of the class's own type are cleared, and other statics keep
                // their values.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        context = RuntimeEnvironment.getApplication();
        prefs = new preferenceManager(context);
    }

    /** Signs a Graph user up on the backend and saves the session as Activity_Login does, with two styles chosen. */
    protected void signedIn(String id, String gender) {
        backend.call("/WindowShop/login.php?id=" + id + "&gender=" + gender);
        prefs.Login(id, "First" + id, "Last" + id, id + "@example.com", "01/01/1990", gender, "");
        // Twenty characters with the first two set, meaning styles 0 and 1 are chosen.
        prefs.setFilters("11000000000000000000");
        prefs.setPreference("launchcount", "1");
        prefs.setWalkthroughStarted();
        prefs.setWishlistWalkthroughShown();
    }

    protected static void befriend(String a, String b) {
        backend.call("/WindowShop/setfriends.php?fb_id=" + a + "&friend=" + b);
    }

    /** Runs the main looper (and real time for the network) until the condition holds, at most ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The condition is checked before each step, so one that already holds returns without
        // waiting.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(50);
        }
    }

    protected static void idle(long ms) {
        // This advances the main looper's clock by ms, running tasks that fall due. The 20 ms of
        // real sleep lets network threads deliver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The visible texts under a view, one per line. */
    protected static String texts(View v) {
        // A hidden or gone view adds nothing, and neither does anything under it.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        // Empty TextViews are skipped, so they add no blank lines.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** The first view under v showing exactly that text. */
    protected static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        // The search is depth first, in child order, so the earliest match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The image share the activity started through a chooser with that title; its PNG file exists. */
    protected static Intent chosen(Activity a, String title) {
        waitFor("chooser", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The shared stream is a file URI, and its path is checked as a file on disk.
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(png.getName().endsWith(".png") && png.length() > 0);
        return send;
    }
}
