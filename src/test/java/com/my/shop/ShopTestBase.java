/*
 * Base class for the shop tests. @BeforeClass starts ShopServer once per test class. @Before
 * resets the device, then nulls the static singleton fields of the order loaders and the user, pay
 * and message managers by reflection, so each test gets fresh instances. It then resets the server
 * and signs in. The static helpers build orders through the same loaders the app uses, and waitFor
 * pumps the main looper until their asynchronous answers have arrived.
 */
package com.my.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.my.m.server.ShopServer;
import com.my.m.user.UserManager;
import com.my.photo.Photo;
import com.my.shop.order.*;
import com.my.ui.TestDevice;
import org.junit.*;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Base of the shop tests: the server, fresh shop singletons, a signed-in user, orders made by the app's loaders. */
public abstract class ShopTestBase {

    @BeforeClass
    public static void server() {
        ShopServer.start();
    }

    @Before
    public void setUpShop() throws Exception {
        TestDevice.setUp();
        // Each entry is "class#field" under com.my.shop, split at '#'. OrderDetailLoader keeps its
        // instance in a field with a different name from the others.
        for (String name : ("order.OrderLoader#mInstance order.OrderUpdateLoader#mInstance order.OrderCommitLoader#mInstance"
                + " order.OrderDetailLoader#mOrderDetailLoader").split(" ")) {
            Field f = Class.forName("com.my.shop." + name.split("#")[0]).getDeclaredField(name.split("#")[1]);
            f.setAccessible(true);
            // set(null, …) requires a static field, and clearing it makes the next getInstance
            // build a new object.
            f.set(null, null);
        }
        for (Class<?> c : new Class<?>[]{UserManager.class, com.lf.pay.PayManager.class, com.lf.tools.comm.MyMsgHandler.class}) {
            // These three classes all keep their instance in a field named sInstance.
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The server is reset only after the singletons are cleared, and the login then goes to a
        // fresh UserManager.
        ShopServer.reset();
        UserManager.getInstance().login("13800000000");
    }

    /** Idles the main looper until done holds (at most 5 s). */
    public static void waitFor(BooleanSupplier done) {
        // done is checked before anything else, so a condition that already holds returns at once.
        // Otherwise it fails once 5000 ms of wall-clock time have passed.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); ) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeping 20 ms of real time gives background work time to answer, and idling
                // then runs the callbacks it posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Photo photo() {
        Photo photo = new Photo();
        photo.finalUrl = "http://127.0.0.1/a.jpg";
        photo.printing_size = "25x35mm";
        // The chained assignment sets all three fields to "1".
        photo.pixel_size = photo.resolution = photo.file_size = "1";
        photo.product_name = "一寸照";
        return photo;
    }

    /** A new order committed by OrderCommitLoader, then moved to status by OrderUpdateLoader. */
    public static Order order(int type, int status) {
        // nanoTime gives each committed order its own time stamp, which is the key for finding it
        // in OrderCommitLoader.
        String ts = String.valueOf(System.nanoTime());
        OrderCommitLoader.getInstance().commitOrder(photo(), ts, 1, type);
        waitFor(() -> OrderCommitLoader.getInstance().getOrder(ts) != null);
        Order order = OrderCommitLoader.getInstance().getOrder(ts);
        // Status 0 keeps the freshly committed order. Any other status is applied through
        // OrderUpdateLoader, and that loader's copy is returned.
        if (status != 0) {
            OrderUpdateLoader.getInstance().updateOrder(order, status);
            waitFor(() -> OrderUpdateLoader.getInstance().getOrder(order.getOrder_sn()) != null);
        }
        return status == 0 ? order : OrderUpdateLoader.getInstance().getOrder(order.getOrder_sn());
    }

    /** The next activity a started for cls, skipping others (e.g. the agreement). */
    public static Intent next(Activity a, Class<?> cls) {
        // Intents that don't match cls are consumed and lost. If none match, it throws once the
        // queue is empty.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + cls.getName());
    }
}
