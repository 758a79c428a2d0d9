/*
 * Robolectric tests of push messages: each is delivered to a freshly created MyGcmListenerService
 * and must leave exactly one notification titled "Lanrolin". Tapping sends the notification's
 * PendingIntent, and the test checks which screen starts and with which extras. Some tests then
 * build that screen from the intent to follow the chain on: login to friend profile, login to main
 * and its shared items, or main storing filter extras.
 */
package com.lanrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotificationTest extends AppHarness {
    /**
     * Key/value pairs for the friend fields that friend pushes carry.
     */
    private static final String[] FRIEND = {"fbId", "1002", "first_name", "Priya", "last_name", "Sharma"};

    /**
     * kv alternates key and value, and an odd length throws at kv[i + 1].
     */
    private Notification push(String... kv) {
        Bundle data = new Bundle();
        for (int i = 0; i < kv.length; i += 2) data.putString(kv[i], kv[i + 1]);
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("sender", data);
        List<Notification> all = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Lanrolin", all.get(0).extras.getString(Notification.EXTRA_TITLE));
        return all.get(0);
    }

    /**
     * Concatenation example: the 6 FRIEND entries plus 4 more give a 10-entry array.
     */
    private static String[] with(String[] a, String... b) {
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * A PendingIntent start is recorded on the application's shadow, not on an activity's, so the
     * screen is read from there.
     */
    private static Intent tap(Notification n, Class<?> screen) throws Exception {
        n.contentIntent.send();
        return started(screen);
    }

    private static Intent started(Class<?> screen) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void urlPushOpensItsPageInAWebView() throws Exception {
        Notification n = push("url", "http://shop.example/sale", "message", "Big sale today", "imageUrl", "http://images.example/img/p1.png");
        assertEquals("Big sale today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The image URL is fetched once and attached as the big picture.
        assertEquals(48, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals(1, backend.requests("p1.png").size());
        Intent open = tap(n, Activity_Url.class);
        Activity_Url page = Robolectric.buildActivity(Activity_Url.class, open).setup().get();
        assertEquals("http://shop.example/sale", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Big sale today\n", texts(page.findViewById(R.id.toolbar)));
    }

    @Test
    public void friendPushesOpenSignInWithTheFriendOrTheShares() throws Exception {
        signedIn("1001", "male");
        Notification n = push(with(FRIEND, "purpose", "Registration", "message", "Priya Sharma joined Lanrolin"));
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Priya Sharma joined Lanrolin", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The friend's picture is fetched once and becomes the large icon.
        Bitmap face = n.getLargeIcon().getBitmap();
        assertEquals(48, face.getWidth());
        assertEquals(1, backend.requests("picture").size());
        Intent login = tap(n, Activity_Login.class);
        assertEquals("Registration", login.getStringExtra("purpose"));
        // The login screen, opened with purpose Registration, goes on to the friend's profile
        // built from the push fields.
        Robolectric.buildActivity(Activity_Login.class, login).setup().get();
        FriendInfo friend = (FriendInfo) started(Activity_FriendProfile.class).getSerializableExtra("friend");
        assertEquals("1002 Priya Sharma", friend.getId() + " " + friend.getName());

        // A Share push carries a Share flag through login to the main screen, which then asks for
        // 1001's shared products.
        login = tap(push(with(FRIEND, "purpose", "Share", "message", "Priya shared a style")), Activity_Login.class);
        assertTrue(login.getBooleanExtra("Share", false));
        Robolectric.buildActivity(Activity_Login.class, login).setup().get();
        Intent main = started(Activity_Main.class);
        assertTrue(main.getBooleanExtra("Share", false));
        Robolectric.buildActivity(Activity_Main.class, main).setup();
        waitFor("shared items", () -> !backend.requests("getsharedproducts.php").isEmpty());
        assertEquals("1001", backend.requests("getsharedproducts.php").get(0).get("id"));

        // After logout the tap still opens the login screen, but without the purpose extra.
        prefs.logout();
        login = tap(push(with(FRIEND, "purpose", "Registration", "message", "Priya joined")), Activity_Login.class);
        assertNull(login.getStringExtra("purpose"));
    }

    @Test
    public void otherPushesOpenMainWithFiltersOrSignIn() throws Exception {
        signedIn("1001", "male");
        String[] filter = {"message", "New running shoes", "imageUrl", "http://images.example/img/p1.png", "category",
                "Footwear_Men", "subcategory", "Sports Shoes", "subsubcategory", "Running"};
        // A filter push with an image uses BigPictureStyle and passes the filter to the main
        // screen, which stores it encoded.
        Notification n = push(with(filter, "filter", "true"));
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(48, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        Intent main = tap(n, Activity_Main.class);
        assertEquals("Sports Shoes", main.getStringExtra("subcategory"));
        Robolectric.buildActivity(Activity_Main.class, main).setup();
        assertEquals("Sports%20Shoes", prefs.getStringPreference("subcategory"));
        // With "filter" set to "false", or while signed out, the started intent carries no
        // category.
        assertFalse(tap(push(with(filter, "filter", "false")), Activity_Main.class).hasExtra("category"));
        prefs.logout();
        assertFalse(tap(push(filter), Activity_Login.class).hasExtra("category"));
    }
}
