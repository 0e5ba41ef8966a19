/*
 * Tests ChatActivity as opened from the IM conversation list and from the Me tab's feedback entry.
 * Each test starts MainActivity and sends the agree broadcast. It then polls until Config holds
 * feedback_default_message. ImManager supplies the conversations and custom messages. open() takes
 * the intent the last activity started, checks that it targets ChatActivity and builds it; texts()
 * flattens a row's TextViews into "a|b|" strings for comparison.
 */
package com.my.ui.txim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.controler.tools.Config;
import com.my.app.R;
import com.my.m.im.ImManager;
import com.my.m.server.ShopServer;
import com.my.shop.ui.OrderDetailActivity;
import com.my.ui.AgreementActivity;
import com.my.ui.MainActivity;
import com.my.ui.TestDevice;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @BeforeClass
    public static void server() {
        ShopServer.start();
    }

    private MainActivity mMain;

    /** Starts the app, agrees to the agreement (MyApplication.init) and waits for Config. */
    @Before
    public void setUp() throws Exception {
        // Resets the app's cached singletons before MainActivity is built, so state from the other
        // test in this sandbox does not carry over.
        TestDevice.setUp();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setPackage limits the broadcast to receivers in the app's own package.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AgreementActivity.ACTION_AGREE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper each round so
        // posted load results are delivered; if the value never arrives, the loop just ends and
        // later assertions fail instead.
        for (int i = 0; i < 250 && Config.getConfig().getString("feedback_default_message", null) == null; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static void idle() {
        // Runs the tasks now due on the main looper; after starts, clicks and sends, posted work
        // does not run until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ChatLayout open(Activity from) {
        // getNextStartedActivity consumes the recorded intent, so each call reads the next start
        // made by that activity; it is null if nothing was started, and the next line would then
        // throw.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        idle();
        return chat.findViewById(R.id.chat_layout);
    }

    private static String texts(View v) {
        // A TextView ends the recursion and each text is followed by "|"; for example, a row with
        // 公告 and 维护通知 gives "公告|维护通知|". Views with no text give "".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Notice chat from the conversation list: no input, @ line, order/system/other custom rows, order tap. */
    @Test
    public void noticeChatWithOrderRow() {
        ImManager im = ImManager.getInstance();
        // Three custom payloads, chosen by dowhat: pay_order with a title and order_sn, system_msg
        // with a title and content, and an unknown type "other". They become the last three rows
        // in that order.
        im.receiveCustom(ImManager.NOTI_ID, "sys", "系统通知",
                "{\"dowhat\":\"pay_order\",\"content\":{\"title\":\"订单已发货\",\"order_sn\":\"SN123\"}}");
        im.receiveCustom(ImManager.NOTI_ID, "sys", "系统通知",
                "{\"dowhat\":\"system_msg\",\"content\":{\"title\":\"公告\",\"content\":\"维护通知\"}}");
        im.receiveCustom(ImManager.NOTI_ID, "sys", "系统通知", "{\"dowhat\":\"other\",\"content\":\"x\"}");
        ChatInfo noti = im.getConversation(ImManager.NOTI_ID);
        // Cleared first, so the @ line shows exactly these two entries, in the order AT_ME then
        // AT_ALL.
        noti.getAtInfoList().clear();
        noti.getAtInfoList().add(new V2TIMGroupAtInfo(V2TIMGroupAtInfo.AT_TYPE_AT_ME));
        noti.getAtInfoList().add(new V2TIMGroupAtInfo(V2TIMGroupAtInfo.AT_TYPE_AT_ALL));

        @SuppressWarnings("unchecked")
        Activity list = Robolectric.buildActivity((Class<Activity>) im.getConversationActivity()).setup().get();
        // The conversation list activity's content holds the ListView as its first child; the
        // click position is the notice conversation's index in getConversations, taken to match
        // the list's row order.
        ListView lv = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        int pos = im.getConversations().indexOf(noti);
        lv.performItemClick(null, pos, pos);
        ChatLayout chat = open(list);

        assertEquals(ImManager.NOTI_ID, chat.getChatInfo().getId());
        assertEquals(View.GONE, chat.getInputLayout().getVisibility());
        assertEquals(View.GONE, chat.getNoticeLayout().getVisibility());
        assertEquals(View.VISIBLE, chat.getAtInfoLayout().getVisibility());
        // The @ line joins one bracketed label per entry, in list order.
        assertEquals("[有人@我][@所有人]", chat.getAtInfoLayout().getText().toString());

        MessageLayout messages = chat.getMessageLayout();
        int n = messages.getChildCount();
        // Earlier messages may already be in the conversation, so rows are counted from the end:
        // n-3 is the order, n-2 the system notice, and n-1 the unknown type, which renders an
        // empty group.
        assertTrue(n >= 3);
        ViewGroup orderRow = (ViewGroup) messages.getChildAt(n - 3);
        assertEquals("订单已发货|订单编号：SN123|", texts(orderRow));
        // startsWith, because the notice row may carry more texts after its title and content.
        assertTrue(texts(messages.getChildAt(n - 2)).startsWith("公告|维护通知|"));
        assertEquals(0, ((ViewGroup) messages.getChildAt(n - 1)).getChildCount());

        // The click goes to the row's first child. The start is read from the application's queue
        // of started activities, not the chat activity's, and must carry the payload's order_sn.
        orderRow.getChildAt(0).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("SN123", detail.getStringExtra("order_sn"));
    }

    /** Me tab's feedback entry: the notice with the server's message, no @ line, a sent text shows. */
    @Test
    public void feedbackFromMeTab() {
        mMain.findViewById(R.id.me_text_feedback).performClick();
        ChatLayout chat = open(mMain);

        assertEquals(ImManager.FEEDBACK_ID, chat.getChatInfo().getId());
        assertEquals("意见反馈", chat.getTitleBar().getMiddleTitle().getText().toString());
        // The notice text is expected to equal the feedback_default_message value that setUp
        // waited for.
        assertEquals(View.VISIBLE, chat.getNoticeLayout().getVisibility());
        assertEquals("客服工作时间为工作日9:00～17:00，留言后我们会尽快回复。",
                chat.getNoticeLayout().getContent().getText().toString());
        assertEquals(View.GONE, chat.getAtInfoLayout().getVisibility());
        assertEquals(View.VISIBLE, chat.getInputLayout().getVisibility());

        chat.getInputLayout().getInputText().setText("你好，客服");
        chat.getInputLayout().getSendButton().performClick();
        // The send is followed by idling, so the new message row is added before it is checked.
        idle();
        MessageLayout messages = chat.getMessageLayout();
        assertNotNull(messages.getChildAt(messages.getChildCount() - 1));
        assertEquals("你好，客服|", texts(messages.getChildAt(messages.getChildCount() - 1)));
        // The input field is emptied after a send.
        assertEquals("", chat.getInputLayout().getInputText().getText().toString());
    }
}
