/*
 * Robolectric tests of the gate on changes to open lock plans. Deleting or switching an open plan
 * updated within a window starts the punish screen instead of acting at once, and a delete runs
 * only once that screen returns RESULT_OK. The delete test walks the full path from the home list
 * through the punish and pay screens. It reports payment through PayManager's listener via
 * reflection, then hands the result to the home screen by hand. The window test checks plans one
 * minute inside and outside the 6-hour and 30-day edges, plus a closed plan.
 */
package com.my.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.lf.pay.PayListener;
import com.lf.pay.PayManager;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.sc.control.ControlManager;
import com.my.sc.control.LockPlan;
import com.my.shop.order.Order;
import com.my.shop.ui.PayActivity;
import com.my.ui.MainActivity;
import com.my.ui.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPunishGateTest {
    static final long HOUR = 60 * 60 * 1000L, DAY = 24 * HOUR;

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    /**
     * Only id, open state and icon are set; every other field keeps LockPlan's default.
     */
    private static LockPlan plan(String id, boolean open) {
        LockPlan p = new LockPlan();
        p.id = id;
        p.is_open = open;
        p.icon = "sc_image_lock_plan_read";
        return p;
    }

    @Test
    public void deleteWithinThirtyDaysGoesThroughPay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LockPlanListTest.drain(main);
        LockPlanListTest.idle();
        LockPlan sleep = ControlManager.getInstance().getLockPlans().get(0);
        sleep.is_open = true;
        // Open and last updated 7 days ago, inside the 30-day window, so deleting it goes through
        // the gate.
        sleep.update_time = System.currentTimeMillis() - 7 * DAY;
        View row = LockPlanListTest.list(main).getChildAt(0);
        row.performLongClick();
        row.findViewById(R.id.al_button_delete).performClick();

        Intent gate = shadowOf(main).getNextStartedActivity();
        assertEquals(LockPunishActivity.class.getName(), gate.getComponent().getClassName());
        // Nothing is deleted yet; the delete waits on the gate's result.
        assertEquals(2, ControlManager.getInstance().getLockPlans().size());
        LockPunishActivity punish = Robolectric.buildActivity(LockPunishActivity.class, gate).setup().get();
        // A 30-day window minus 7 elapsed days leaves the 23 days shown in the note.
        assertTrue(((TextView) punish.findViewById(R.id.lock_text_unlock_note)).getText().toString().startsWith("还有23天才能修改该锁机计划"));
        TextView force = punish.findViewById(R.id.lock_button_unlock);
        assertEquals("强制修改", force.getText().toString());
        force.performClick();
        Intent payIntent = shadowOf(punish).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        Order order = GsonUtil.getGson().fromJson(payIntent.getStringExtra("order"), Order.class);
        assertTrue(order.getOrder_sn().startsWith("update_"));
        // The order charges the unlock fee, 5.0 here, the same default the fee test finds on a
        // fresh start.
        assertEquals(5.0, order.getPay_amount(), 0.001);

        // The pay screen is built only after a user has logged in and the listed package is
        // installed.
        UserManager.getInstance().login("13800000000");
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(App.mContext.getPackageManager()).installPackage(alipay);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        LockPlanListTest.click(pay, pay.getString(R.string.shop_go_to_pay));
        LockPlanListTest.idle();
        // The billing stand-in answers unpaid: the gate stays and the plan is kept.
        assertFalse(punish.isFinishing());
        assertEquals("支付不可用", ShadowToast.getTextOfLatestToast());

        // Paid, reported by the test through the listener the pay screen registered.
        Field f = PayManager.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((PayListener) f.get(PayManager.getInstance())).payResult("id1", 1, 1, "ok");
        LockPlanListTest.idle();
        assertTrue(punish.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(punish).getResultCode());
        // The result is handed back to the home screen explicitly, and receiving RESULT_OK is what
        // runs the pending delete.
        shadowOf(main).receiveResult(gate, Activity.RESULT_OK, shadowOf(punish).getResultIntent());
        LockPlanListTest.idle();
        List<LockPlan> plans = ControlManager.getInstance().getLockPlans();
        assertEquals(1, plans.size());
        assertEquals("阅读", plans.get(0).name);
    }

    @Test
    public void windowEdgesAndClosedPlans() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        LockPlanListTest.drain(main);
        ControlManager cm = ControlManager.getInstance();
        // Offsets sit one minute either side of each edge: just under and just over 6 hours, just
        // under and just over 30 days, and 7 days for a closed plan. In the expected outcomes,
        // only open plans updated more than 6 hours and less than 30 days ago are gated.
        long[] ago = {6 * HOUR - 60000, 6 * HOUR + 60000, 30 * DAY - 60000, 30 * DAY + 60000, 7 * DAY};
        boolean[] open = {true, true, true, true, false};
        boolean[] gated = {false, true, true, false, false};
        for (int i = 0; i < ago.length; i++) {
            cm.addLockPlan(plan("" + i, open[i]));
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < ago.length; i++) {
            // Indices are shifted by 2 past the plans present before the test added its own.
            cm.getLockPlans().get(i + 2).update_time = now - ago[i];
        }
        // Rebinds the list so all seven rows exist.
        c.pause().resume();
        LockPlanListTest.idle();
        RecyclerView list = LockPlanListTest.list(main);
        for (int i = 0; i < ago.length; i++) {
            list.getChildAt(i + 2).findViewById(R.id.al_switch).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            LockPlan p = cm.getLockPlans().get(i + 2);
            // A gated switch starts the punish screen, and the others start nothing.
            assertEquals("plan " + i, gated[i], started != null);
            // Toggled at once unless gated.
            assertEquals("plan " + i, gated[i] ? open[i] : !open[i], p.is_open);
        }
        // With an item listener, a delete left by a cancelled punish screen does not run on the
        // next row body tapped.
        FragmentManager.<LockPlanListFragment>findFragment(list).setItemClickListener(v -> { });
        list.getChildAt(3).performLongClick();
        list.getChildAt(3).findViewById(R.id.al_button_delete).performClick();
        Intent gate = shadowOf(main).getNextStartedActivity();
        // A cancelled gate must drop the pending delete.
        shadowOf(main).receiveResult(gate, Activity.RESULT_CANCELED, null);
        list.getChildAt(2).performClick();
        // Seven plans remain, two present at start plus five added, so nothing was deleted.
        assertEquals(7, cm.getLockPlans().size());
    }
}
