/*
 * Boots MainActivity under Robolectric with native graphics on a 360x640dp xhdpi screen. It draws
 * the window's decor view into a bitmap, writes it as a PNG and prints each visible non-empty
 * text. The class setup starts the shop server once, and the teardown stops it. Before the
 * activity is built, the test resets the app singletons and installs one launchable app through
 * TestDevice. The output path comes from the screenshot.file system property and defaults to
 * target/screenshots/main.png.
 */
package com.my.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.m.server.ShopServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The start: MyApplication, then MainActivity; saves a PNG of the screen (-Dscreenshot.file) and prints its texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenshotTest {

    @BeforeClass
    public static void server() {
        try {
            // Any exception other than IllegalStateException still fails the class setup.
            ShopServer.start();
        } catch (IllegalStateException e) {
            // another Robolectric sandbox's copy of the server already serves the port
        }
    }

    /** This class runs in its own sandbox (native graphics): free the port for the other tests' server copy. */
    @AfterClass
    public static void stopServer() {
        ShopServer.stop();
    }

    @Test
    public void screenshot() throws Exception {
        // Must run before the activity is built, so no singleton from an earlier test in this
        // sandbox is reused and the home app is registered; installApp then adds one more
        // launchable package besides the home app.
        TestDevice.setUp();
        TestDevice.installApp("com.example.reader", "阅读");
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Runs the work the activity posted to the main looper during setup, so the drawn
            // screen includes it.
            shadowOf(Looper.getMainLooper()).idle();
            View root = c.get().getWindow().getDecorView();
            File out = new File(System.getProperty("screenshot.file", "target/screenshots/main.png"));
            // Sized to the decor view; the xhdpi qualifier means 2 pixels per dp, so a full
            // 360x640dp window gives a bitmap of 720x1280 pixels.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            // getAbsoluteFile comes first so a bare relative name such as "out.png" still has a
            // parent directory; the mkdirs result is ignored, so a failure shows up as an
            // exception from FileOutputStream.
            out.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + out.getAbsolutePath());
            printTexts(root);
            // A PNG of 1000 bytes or less is taken as a blank or failed render.
            assertTrue(out.length() > 1000);
        }
    }

    /**
     * Depth-first, pre-order walk: a view that is not VISIBLE is skipped with its whole subtree,
     * and empty texts are not printed.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
