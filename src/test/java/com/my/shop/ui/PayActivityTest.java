/*
 * Robolectric tests of paying for an order and of the screen shown after payment. payScreen opens
 * a seeded unpaid order through OrderDetailActivityTest.open, follows its pay button into
 * PayActivity, and checks the toasts for a missing payment app before installing one on
 * TestDevice. It then feeds in a payment result through PayManager's private listener, while a
 * receiver on PayActivity.getAction() collects the order_sn the screen broadcasts. paySuccess
 * clicks each of PaySuccessActivity's two buttons in a fresh instance and follows the intent each
 * one starts.
 */
package com.my.shop.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.*;
import android.widget.CheckBox;
import com.lf.pay.*;
import com.my.app.R;
import com.my.shop.ShopTestBase;
import com.my.shop.order.Order;
import com.my.ui.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest extends ShopTestBase {

    /** Detail → pay: a missing app toasts; billing answers unpaid and that shows; paid broadcasts order_sn, finishes. */
    @Test
    public void payScreen() throws Exception {
        Order order = order(4, 0);
        OrderDetailActivity detail = OrderDetailActivityTest.open(order);
        detail.findViewById(R.id.order_detail_button_go_to_pay).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next(detail, PayActivity.class)).setup().get();
        assertEquals("9.9", OrderDetailActivityTest.text(pay, R.id.tv_pay_value));
        // The go-to-pay button is found by position, as the fifth child of the container holding
        // the WeChat option, so reordering that layout changes what gets clicked.
        View goToPay = ((ViewGroup) pay.findViewById(R.id.layout_wechat).getParent()).getChildAt(4);
        goToPay.performClick();
        // Alipay is selected first, so the first click asks for its app.
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());
        // Choosing WeChat unchecks the Alipay box, so the next click asks for the WeChat app
        // instead.
        pay.findViewById(R.id.layout_wechat).performClick();
        assertFalse(((CheckBox) pay.findViewById(R.id.checkbox_alipay)).isChecked());
        goToPay.performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // With the WeChat package installed the request goes on; the billing answer ends in an
        // unavailable toast and the screen stays open.
        TestDevice.installApp("com.tencent.mm", "微信");
        goToPay.performClick();
        waitFor(() -> "支付不可用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        List<String> paid = new ArrayList<>();
        // The receiver is registered before the result is fed in, so the broadcast is not missed.
        pay.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                paid.add(intent.getStringExtra("order_sn"));
            }
        }, new IntentFilter(PayActivity.getAction()));
        // The private listener field is read by reflection and called directly, in place of a
        // callback from a real payment.
        Field listener = PayManager.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((PayListener) listener.get(PayManager.getInstance())).payResult("id", 1, 4, "");
        waitFor(() -> paid.contains(order.getOrder_sn()));
        assertTrue(pay.isFinishing());
    }

    /** Pay success: home returns to MainActivity; the order button opens the detail by order_sn, loaded from the server. */
    @Test
    public void paySuccess() {
        Order order = order(0, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class)
                .putExtra("order_sn", order.getOrder_sn());
        // Each button finishes the screen, so a new PaySuccessActivity is built from the same
        // intent on each pass.
        for (int button = 0; button < 2; button++) {
            PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
            // The buttons sit in the second child of the screen's root view: index 0 goes home and
            // index 1 goes to the order detail.
            ViewGroup screen = (ViewGroup) ((ViewGroup) done.findViewById(R.id.content)).getChildAt(0);
            ((ViewGroup) screen.getChildAt(1)).getChildAt(button).performClick();
            assertTrue(done.isFinishing());
            Intent next = shadowOf(done).getNextStartedActivity();
            if (button == 0) {
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            } else {
                OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
                // The detail gets only order_sn, so its status text appears only after the order
                // is fetched; the seeded status 1 order reads as paid.
                waitFor(() -> "已付款".equals(OrderDetailActivityTest.text(detail, R.id.order_detail_text_order_status)));
                assertEquals(order.getOrder_sn(), OrderDetailActivityTest.text(detail, R.id.order_sn));
            }
        }
    }
}
