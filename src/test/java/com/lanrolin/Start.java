/*
 * Runs the login screen's launcher start at a 360x640 dp size with native graphics. It handles
 * every registration service the start queued so the GCM token is set, then idles a second. It
 * prints the visible texts and the token, draws the decor view into a bitmap and writes it as a
 * PNG in the temp directory.
 */
package com.lanrolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as its launcher does (mvn -q test -Dtest=Start): prints the screen's texts, writes target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start extends AppHarness {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(Activity_Login.class, launcher).setup().get();
        Intent service;
        // Each getNextStartedService call consumes one queued intent, so the loop stops once it
        // returns null.
        while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        }
        idle(1000);
        View screen = activity.getWindow().getDecorView();
        System.out.println("On screen:\n" + texts(screen) + "GCM token: " + prefs.getStringPreference("GCM_TOKEN"));
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        String file = System.getProperty("java.io.tmpdir") + "/start.png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
