/*
 * Tests OrderDetailActivity across order statuses. open() passes the order as JSON in the "data"
 * extra, text() and shown() read views, and server() reads one field of the server's record as a
 * string. cancelAndConfirmReceipt covers cancelling with a reason, confirming receipt, and a
 * screen opened by order_sn alone. drawsByStatus checks the layouts for paid and for
 * cancelled-after-payment orders.
 */
package com.my.shop.ui;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;
import com.google.gson.Gson;
import com.my.app.R;
import com.my.m.server.ShopServer;
import com.my.photo.ui.PhotoOrderEProductFragment;
import com.my.shop.ShopTestBase;
import com.my.shop.order.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest extends ShopTestBase {

    static OrderDetailActivity open(Order order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        return Robolectric.buildActivity(OrderDetailActivity.class, intent.putExtra("data", new Gson().toJson(order)))
                .setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String server(Order order, String key) {
        // The field must exist in the server's record, or the call fails on null.
        return ShopServer.orders().get(order.getOrder_sn()).get(key).getAsString();
    }

    /**
     * Unpaid: pay+cancel, product, copy; cancel needs a reason, then refunds, one product shown. Sent: confirm receipt → received.
     * A screen opened by order_sn (as from pay success) loads its order; the open screens keep theirs.
     */
    @Test
    public void cancelAndConfirmReceipt() {
        Order unpaid = order(4, 0);
        OrderDetailActivity a = open(unpaid);
        assertEquals("等待付款", text(a, R.id.order_detail_text_order_status));
        assertEquals(View.VISIBLE, shown(a, R.id.order_detail_button_go_to_pay));
        assertEquals(View.VISIBLE, shown(a, R.id.order_detail_button_cancel));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.order_detail_layout_product)
                instanceof PhotoOrderEProductFragment);
        ((ViewGroup) a.findViewById(R.id.order_sn).getParent()).getChildAt(2).performClick();
        ClipboardManager clip = a.getSystemService(ClipboardManager.class);
        assertEquals(unpaid.getOrder_sn(), clip.getPrimaryClip().getItemAt(0).getText().toString());

        a.findViewById(R.id.order_detail_button_cancel).performClick();
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.reasons);
        assertEquals(4, reasons.getAdapter().getCount());
        // The dialog's confirm button is the third child of the reason list's parent.
        View confirm = ((ViewGroup) reasons.getParent()).getChildAt(2);
        confirm.performClick();
        // Confirming with no reason selected shows a toast and leaves the dialog open.
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        assertTrue(reasons.isShown());
        // Selects position 1 (id 1) before confirming again.
        reasons.performItemClick(null, 1, 1);
        confirm.performClick();
        waitFor(() -> "订单已取消".equals(text(a, R.id.order_detail_text_order_status)));
        assertEquals("4", server(unpaid, "status"));
        // The server stores the "reason" value from the chosen item's map.
        assertEquals(((Map<?, ?>) reasons.getAdapter().getItem(1)).get("reason"), server(unpaid, "reason"));
        assertEquals(View.GONE, shown(a, R.id.order_detail_layout_buttons));
        assertEquals(View.VISIBLE, shown(a, R.id.modify_time));
        // Idling runs the work posted after the cancel before the product container is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.order_detail_layout_product)).getChildCount());

        // Type 0 moved to status 2 opens as sent, with no delivery number yet.
        Order sent = order(0, 2);
        OrderDetailActivity b = open(sent);
        assertEquals("已发货", text(b, R.id.order_detail_text_order_status));
        assertEquals("暂无物流单号", text(b, R.id.delivery_sn));
        b.findViewById(R.id.order_detail_button_confirm_receive).performClick();
        waitFor(() -> "已收货".equals(text(b, R.id.order_detail_text_order_status)));
        // Confirming receipt moves the server record to status 6.
        assertEquals("6", server(sent, "status"));
        assertEquals(View.VISIBLE, shown(b, R.id.receive_time));

        Order other = order(4, 0);
        Intent bySn = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        OrderDetailActivity c = Robolectric.buildActivity(OrderDetailActivity.class,
                bySn.putExtra("order_sn", other.getOrder_sn())).setup().get();
        waitFor(() -> "等待付款".equals(text(c, R.id.order_detail_text_order_status)));
        // Opening a third screen leaves the texts of the first two unchanged.
        assertEquals("订单已取消", text(a, R.id.order_detail_text_order_status));
        assertEquals("已收货", text(b, R.id.order_detail_text_order_status));
    }

    /** Rules: paid → cancel only, pay time; cancelled after paying → refund note, no buttons. */
    @Test
    public void drawsByStatus() {
        Order order = order(0, 1);
        OrderDetailActivity paid = open(order);
        assertEquals("已付款", text(paid, R.id.order_detail_text_order_status));
        assertEquals(View.VISIBLE, shown(paid, R.id.order_detail_button_cancel));
        assertEquals(View.VISIBLE, shown(paid, R.id.payment_time));

        // Status 4 after payment; the screen is reopened with the update loader's cached copy.
        OrderUpdateLoader.getInstance().updateOrder(order, 4);
        waitFor(() -> OrderUpdateLoader.getInstance().getOrder(order.getOrder_sn()).getStatus() == 4);
        OrderDetailActivity refunded = open(OrderUpdateLoader.getInstance().getOrder(order.getOrder_sn()));
        assertEquals("款项将原路退回", text(refunded, R.id.delivery_sn));
        assertEquals(View.GONE, shown(refunded, R.id.order_detail_layout_buttons));
    }
}
