/*
 * Tests the push path and the commit path of orders against ShopServer. pushedUpdate hands
 * MyMsgHandler a JSON message with "dowhat" and "content". It then checks the open detail screen,
 * the update loader's cache, and one notification per order whose tap opens that order.
 * commitOrder checks the committed order's stored time stamp, type, amount and product, the money
 * conversion, the pay-screen start and the status text colour.
 */
package com.my.shop.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.widget.TextView;
import com.google.gson.*;
import com.lf.tools.comm.MyMsgHandler;
import com.my.app.R;
import com.my.m.server.ShopServer;
import com.my.shop.ShopTestBase;
import com.my.shop.ui.*;
import com.my.ui.AgreementActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class OrderUpdateHandlerTest extends ShopTestBase {

    /** After init, an UpdateOrderStatus push caches the order, redraws the open detail and posts a notification per order. */
    @Test
    public void pushedUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        // The agreement broadcast comes first, before the order and detail screen are set up.
        app.sendBroadcast(new Intent(AgreementActivity.ACTION_AGREE).setPackage(app.getPackageName()));
        Order order = order(4, 0);
        Intent open = new Intent(app, OrderDetailActivity.class).putExtra("data", new Gson().toJson(order));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();

        JsonObject msg = new JsonObject();
        msg.addProperty("dowhat", OrderUpdateHandler.DO_WHAT);
        // The content is the server's own record, so every field matches. deepCopy keeps the
        // status change below from altering the stored record.
        msg.add("content", ShopServer.orders().get(order.getOrder_sn()).deepCopy());
        msg.getAsJsonObject("content").addProperty("status", 2);
        assertTrue(MyMsgHandler.getInstance().handleMsg(msg.toString()));
        TextView shown = detail.findViewById(R.id.order_detail_text_order_status);
        // The update is applied asynchronously, so the test waits for the detail screen's status
        // text to change.
        waitFor(() -> "已发货".equals(shown.getText().toString()));
        assertEquals(2, OrderUpdateLoader.getInstance().getOrder(order.getOrder_sn()).getStatus());
        // Only one order has been pushed so far, so the first notification is its own.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("已发货", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OrderDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(order.getOrder_sn(), new Gson().fromJson(tap.getStringExtra("data"), Order.class).getOrder_sn());

        // After a push for a second order, each notification's tap still opens its own order.
        Order other = order(4, 0);
        // msg.add replaces "content", so the same message now carries the second order's server
        // record.
        msg.add("content", ShopServer.orders().get(other.getOrder_sn()).deepCopy());
        assertTrue(MyMsgHandler.getInstance().handleMsg(msg.toString()));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Notifications are keyed by order id, so this waits for the second order's notification.
        waitFor(() -> shadowOf(nm).getNotification(other.getId()) != null);
        // Clearing the queue means each send below is followed by exactly the activity its tap
        // starts.
        shadowOf(app).clearNextStartedActivities();
        for (Order o : new Order[]{order, other}) {
            try {
                // Sending the PendingIntent stands in for a tap. A cancelled intent fails the test
                // with the order number.
                shadowOf(nm).getNotification(o.getId()).contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                fail("the tap of order " + o.getOrder_sn() + " was cancelled");
            }
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(o.getOrder_sn(), new Gson().fromJson(opened.getStringExtra("data"), Order.class).getOrder_sn());
        }
    }

    /** commitOrder posts the photo's product; getOrder(timeStamp) gives the new unpaid order; it goes to the pay screen. */
    @Test
    public void commitOrder() {
        OrderCommitLoader loader = OrderCommitLoader.getInstance();
        // A commit with time stamp "t1", third argument 2 and type 4, looked up afterwards by that
        // time stamp.
        loader.commitOrder(photo(), "t1", 2, 4);
        waitFor(() -> loader.getOrder("t1") != null);
        Order order = loader.getOrder("t1");
        // The server must have stored the same time stamp under the new order number.
        assertEquals("t1", ShopServer.orders().get(order.getOrder_sn()).get("time_stamp").getAsString());
        assertEquals(4, order.getOrder_type());
        assertEquals(19.8, order.getPay_amount(), 0.001);
        OrderProduceBean product = order.getOrderProduceList().get(0);
        assertEquals(photo().finalUrl, product.getProduct_pic());
        assertTrue(product.getSpData().contains("\"printing_size\":\"25x35mm\""));
        // convertMoney divides by 100: 1999 becomes 19.99.
        assertEquals(19.99f, OrderUtils.convertMoney(1999), 0.001f);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OrderOperationManager.goToPay(host, order);
        // next skips any unrelated starts from host and finds PayActivity, whose "order" extra
        // carries the order as JSON.
        Intent pay = next(host, PayActivity.class);
        assertEquals(order.getOrder_sn(), new Gson().fromJson(pay.getStringExtra("order"), Order.class).getOrder_sn());
        TextView status = new TextView(host);
        OrderOperationManager.setStatueText(host, order, status);
        // An unpaid order's status text uses the module_1_text_6 colour.
        assertEquals(host.getColor(com.my.m.R.color.module_1_text_6), status.getCurrentTextColor());
    }
}
