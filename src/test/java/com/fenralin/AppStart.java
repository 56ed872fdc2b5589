/*
 * Runs the app once from SplashActivity against a local PortalServer loaded from a JSON file, then
 * saves a PNG of the screen it ends on. main runs this class through JUnitCore, prints each
 * failure's trace and exits with 1 unless every test passed. start advances the splash four
 * seconds on the main looper. It follows the one activity the splash started, if any, and draws
 * that activity's window into target/screen.png.
 */
package com.fenralin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app on Robolectric, its host here, against the portal
 * stand-in, from SplashActivity on, and saves a picture of the screen it ends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Port 0 is passed and the real port is read back through server.port(); the portal.host
        // property built from it points the app's requests at this server.
        PortalServer server = PortalServer.start(0, Paths.get("stubs/portal/portal-data.json"));
        System.setProperty("portal.host", "http://127.0.0.1:" + server.port());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the looper clock four seconds ahead and runs any delayed posts due in that
        // time, so the splash can hand over to its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            // Only one hop is followed: the recorded intent is rebuilt into a real activity, with
            // that same intent, because Robolectric does not launch it by itself.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The window must already be laid out, because its width and height size the bitmap; the
        // qualifiers fix the screen at 360x640dp, xhdpi.
        Bitmap picture = picture(screen.getWindow().getDecorView());
        String file = Paths.get("target", "screen.png").toAbsolutePath().toString();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getSimpleName() + " is on screen; picture saved to " + file);
        server.stop();
    }

    /** What the window shows, drawn as a picture. */
    public static Bitmap picture(View decor) {
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        return picture;
    }
}
