/*
 * Robolectric tests of signing in and out through MainActivity's Me tab, the login and account
 * screens, and UserManager's broadcasts. setUp sends ACTION_AGREE before each test so the
 * agreement gate is passed, and next() skips any agreement screen among the started activities.
 * After a login, the tests check the masked phone on the Me tab and the user ids handed to
 * EntryManager and RightsManager. After a logout, they check that ImManager's feedback chat is
 * empty. Private fields are read by reflection through field().
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lf.entry.EntryManager;
import com.my.app.R;
import com.my.m.im.ImManager;
import com.my.m.server.ShopServer;
import com.my.m.user.UserManager;
import com.my.shop.ui.OrderListActivity;
import com.my.ui.txim.ChatActivity;
import com.zw.zuji.right.RightsManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Sign-in: the login screen, the Me tab, the need-login redirect and the logout path. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Eleven digits; the Me tab shows it as 138****1111, keeping the first three and last four
     * digits.
     */
    private static final String PHONE = "13800001111";
    private Application app;

    @BeforeClass
    public static void server() {
        ShopServer.start();
    }

    @Before
    public void setUp() {
        TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
        // Agreeing first lets the application's start-up run before any screen is built.
        app.sendBroadcast(new Intent(AgreementActivity.ACTION_AGREE).setPackage(app.getPackageName()));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Agreement screens are skipped so each check sees the screen the click opened; null is
        // returned when nothing else was started.
        while (i != null && AgreementActivity.class.getName().equals(i.getComponent().getClassName())) {
            i = shadowOf(from).getNextStartedActivity();
        }
        return i;
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared in the object's own class.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void loginShowsUserInMeTabThenLogout() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.me_layout_head).findViewById(com.my.m.R.id.name);
        assertEquals("未登录", name.getText().toString());
        ImageView head = main.findViewById(R.id.icon_url);
        // The head image is checked by the resource it was made from, which is head_fill while
        // logged out.
        assertEquals(com.my.m.R.drawable.head_fill, shadowOf(head.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.me_layout_head).performClick();
        Intent login = next(main);
        assertEquals(UserLoginActivityJG.class.getName(), login.getComponent().getClassName());
        UserLoginActivityJG la = Robolectric.buildActivity(UserLoginActivityJG.class, login).setup().get();
        la.findViewById(R.id.user_login_button).performClick();
        // An empty phone is refused with a toast, and the screen stays open.
        assertEquals(app.getString(R.string.user_login_no_phone), ShadowToast.getTextOfLatestToast());
        assertFalse(la.isFinishing());
        ((EditText) la.findViewById(R.id.user_login_phone)).setText(PHONE);
        la.findViewById(R.id.user_login_button).performClick();
        idle();
        assertTrue(la.isFinishing());
        // The name view found before login updates in place: 13800001111 becomes 138****1111.
        assertEquals("138****1111", name.getText().toString());
        // EntryManager gets the phone with a u prefix; RightsManager gets it unchanged.
        assertEquals("u" + PHONE, field(EntryManager.getInstance(app), "mUserId"));
        assertEquals(PHONE, field(RightsManager.getInstance(), "mCurUserId"));

        // While logged in, orders, feedback and the head open their own screens rather than the
        // login screen.
        main.findViewById(R.id.me_text_orders).performClick();
        assertEquals(OrderListActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.me_text_feedback).performClick();
        Intent chat = next(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.hasExtra("chatInfo"));
        main.findViewById(R.id.me_layout_head).performClick();
        Intent account = next(main);
        assertEquals(UserAccountActivity.class.getName(), account.getComponent().getClassName());

        UserAccountActivity ua = Robolectric.buildActivity(UserAccountActivity.class, account).setup().get();
        assertEquals("138****1111", ((TextView) ua.findViewById(R.id.user_account_name)).getText().toString());
        // A feedback message is added so that its removal on logout can be seen.
        ImManager.getInstance().receiveText(ImManager.FEEDBACK_ID, "cs", "客服", "您好");
        ua.findViewById(R.id.user_account_logout).performClick();
        idle();
        assertTrue(ua.isFinishing());
        assertFalse(UserManager.getInstance(app).isLogin());
        assertTrue(ImManager.getInstance().getMessages(ImManager.FEEDBACK_ID).isEmpty());
        assertEquals("未登录", name.getText().toString());
        // A login through UserManager alone, with no login screen, still updates the Me tab:
        // 13900005678 shows as 139****5678.
        UserManager.getInstance(app).login("13900005678");
        idle();
        assertEquals("139****5678", name.getText().toString());

        // Detached (as an off-screen pager page), the Me tab takes a login without its view; attached again, it shows the user.
        Fragment me = main.getSupportFragmentManager().getFragments().get(2);
        main.getSupportFragmentManager().beginTransaction().detach(me).commitNow();
        UserManager.getInstance(app).login(PHONE);
        idle();
        main.getSupportFragmentManager().beginTransaction().attach(me).commitNow();
        // getView() returns the view made on attach, so the name it shows comes from the login
        // made while the tab was detached.
        assertEquals("138****1111", ((TextView) me.getView().findViewById(com.my.m.R.id.name)).getText().toString());
    }

    @Test
    public void needLoginScreensRedirectWhileLoggedOut() {
        // While logged out, both screens finish at once and start the login screen instead.
        for (Class<? extends Activity> c : new Class[]{OrderListActivity.class, UserAccountActivity.class}) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            assertTrue(a.isFinishing());
            assertEquals(UserLoginActivityJG.class.getName(), next(a).getComponent().getClassName());
        }
        UserManager.getInstance(app).login(PHONE);
        idle();
        Activity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        assertFalse(a.isFinishing());
        // Once logged in, the order list stays open and starts nothing.
        assertNull(next(a));
    }

    /** Logout/cancel clear the chat whatever their status; a failed login sets no user. */
    @Test
    public void logoutPathAndFailedLogin() throws Exception {
        UserManager.getInstance(app).login(PHONE);
        idle();
        // The user id is cleared so the test can see that a failed login broadcast does not set it
        // again.
        EntryManager.getInstance(app).setUserId(null);
        // baseloader_status false marks this login as failed.
        app.sendBroadcast(new Intent(UserManager.getInstance(app).getLoginAction()).putExtra("baseloader_status", false));
        idle();
        assertNull(field(EntryManager.getInstance(app), "mUserId"));

        String[] actions = {UserManager.getInstance(app).getActionLogout(), UserManager.getInstance(app).getCancelAction()};
        for (String action : actions) {
            // A message is added on each pass so each action is checked against a non-empty chat;
            // neither intent carries a status extra.
            ImManager.getInstance().receiveText(ImManager.FEEDBACK_ID, "cs", "客服", "您好");
            app.sendBroadcast(new Intent(action));
            idle();
            assertTrue(ImManager.getInstance().getMessages(ImManager.FEEDBACK_ID).isEmpty());
        }
    }
}
