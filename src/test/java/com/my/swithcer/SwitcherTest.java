/*
 * Robolectric tests of Switcher against ShopServer, which is started once per class.
 * Switcher.load() reports through a broadcast whose action is Switcher's class name; setUp
 * registers a receiver that keeps the latest such intent, and load() waits for it. The server's
 * switcher flag decides what getSwitcher() returns after a load, and a failed load leaves it on.
 */
package com.my.swithcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.my.m.server.ShopServer;
import com.my.ui.TestDevice;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Switcher.load() asks the stand-in server's entrance/blacklist.json; getSwitcher() follows it. */
@RunWith(RobolectricTestRunner.class)
public class SwitcherTest {
    private Context app;
    /**
     * Written by the receiver on the main looper and read by load(); null means no broadcast has
     * arrived yet.
     */
    private Intent reply;

    @BeforeClass
    public static void server() {
        // Started once for the class, so staysOnWhenServerFails must start it again after stopping
        // it.
        ShopServer.start();
    }

    @Before
    public void setUp() {
        TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                reply = i;
            }
        }, new IntentFilter(Switcher.class.getName()));
    }

    private Intent load(Switcher s) throws InterruptedException {
        // Cleared first so that a broadcast from an earlier load is not taken for this one.
        reply = null;
        s.load();
        // Polls up to 250 × 20 ms = 5 s and idles the main looper each time so the broadcast is
        // delivered; returns null if none came.
        for (int i = 0; i < 250 && reply == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply;
    }

    @Test
    public void followsServerFlag() throws Exception {
        Switcher s = Switcher.getInstance(app);
        ShopServer.setSwitcher(false);
        Intent r = load(s);
        // The flag is restored at once so that the next load and later tests see it on.
        ShopServer.setSwitcher(true);
        assertTrue(r.getBooleanExtra("baseloader_status", false));
        assertEquals("local", r.getStringExtra("appKey"));
        // The request carries a sign of 32 lowercase hex characters.
        assertTrue(r.getStringExtra("sign").matches("[0-9a-f]{32}"));
        assertFalse(s.getSwitcher());
        load(s);
        assertTrue(s.getSwitcher());
    }

    @Test
    public void staysOnWhenServerFails() throws Exception {
        ShopServer.stop();
        try {
            Intent r = load(Switcher.getInstance(app));
            assertFalse(r.getBooleanExtra("baseloader_status", true));
            assertTrue(Switcher.getInstance(app).getSwitcher());
        } finally {
            ShopServer.start();
        }
    }
}
