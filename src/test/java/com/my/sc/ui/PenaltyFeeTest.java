/*
 * Robolectric tests of the forced-unlock fee. They cover the fee shown on the home screen, the
 * preset and custom choices on the punish settings screen, the one-cent floor, and that a later
 * punish-screen order charges the saved fee. The fee is saved as the float unlock_fee in the lock
 * preferences and read back through FeeLoader.
 */
package com.my.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.my.app.R;
import com.my.sc.control.LockPlan;
import com.my.sc.lock.FeeLoader;
import com.my.shop.order.Order;
import com.my.ui.MainActivity;
import com.my.ui.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PenaltyFeeTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    @Test
    public void presetFeeIsSavedAndUsed() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        LockPlanListTest.drain(main);
        TextView fee = main.findViewById(R.id.lock_start_text_fee);
        // With no fee chosen yet, the home screen shows the 5.0 default.
        assertEquals("强制解锁惩罚5.0元", fee.getText().toString());

        main.findViewById(R.id.ls_button_punish).performClick();
        Intent set = shadowOf(main).getNextStartedActivity();
        assertEquals(PunishSettingActivity.class.getName(), set.getComponent().getClassName());
        PunishSettingActivity s = Robolectric.buildActivity(PunishSettingActivity.class, set).setup().get();
        // The stored 5 yuan marks the preset tagged "5".
        assertEquals(s.getResources().getColor(com.my.m.R.color.button_1_text_normal),
                ((TextView) s.findViewById(R.id.ps_button_fee3)).getCurrentTextColor());
        // The fee5 preset stands for 20, which save stores as a float.
        s.findViewById(R.id.ps_button_fee5).performClick();
        LockPlanListTest.click(s, "保存");
        assertTrue(s.isFinishing());
        assertEquals(20f, App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE).getFloat("unlock_fee", 0), 0);

        c.pause().resume();
        // Resume rereads the fee, so the text now shows 20.0.
        assertEquals("强制解锁惩罚20.0元", fee.getText().toString());
        // A later order of the punish screen charges the new fee.
        LockPlan p = new LockPlan();
        p.name = "x";
        // The punish screen is given only a plan serialized as JSON in the lock_plan extra.
        Intent gate = new Intent(App.mContext, LockPunishActivity.class).putExtra("lock_plan", GsonUtil.getGson().toJson(p));
        LockPunishActivity punish = Robolectric.buildActivity(LockPunishActivity.class, gate).setup().get();
        punish.findViewById(R.id.lock_button_unlock).performClick();
        Order order = GsonUtil.getGson().fromJson(shadowOf(punish).getNextStartedActivity().getStringExtra("order"), Order.class);
        assertEquals(20.0, order.getPay_amount(), 0.001);
    }

    @Test
    public void typedFeeBelowOneCentIsRefused() {
        PunishSettingActivity s = Robolectric.buildActivity(PunishSettingActivity.class).setup().get();
        LockPlanListTest.click(s, "自定义");
        EditText edit = s.findViewById(R.id.ps_edit);
        // 0.0095 would round to 0.01 at two decimals, yet it is still below one cent and is
        // refused.
        edit.setText("0.0095");
        LockPlanListTest.click(s, "保存");
        assertEquals("不能低于一分钱哦！", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        // A refused save stores no fee.
        assertFalse(FeeLoader.getInstance().hasSettedFee());

        edit.setText("0.01");
        LockPlanListTest.click(s, "保存");
        assertTrue(s.isFinishing());
        // The one-cent floor itself is accepted.
        assertEquals(0.01f, FeeLoader.getInstance().getUnlockFee(), 0);
    }
}
