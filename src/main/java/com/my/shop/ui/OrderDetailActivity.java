/*
 * Shows one shop order and lets the user pay, cancel it with a reason, confirm receipt, copy its
 * number or open tracking. The order arrives either as JSON in the data extra or by order number,
 * from an extra or the launching URI. In that case it is taken from OrderDetailLoader's cache or
 * requested from it. A receiver registered in onCreate listens for OrderDetailLoader and
 * OrderUpdateLoader broadcasts and swaps in the new order when its number matches mOrder. It then
 * calls refreshShow, which rebuilds the product fragment, buttons and time rows from the order's
 * status. Cancel and confirm-receipt show a wait dialog that the receiver closes.
 */
package com.my.shop.ui;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.GsonUtil;
import com.lf.pay.PayListener;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.my.app.R;
import com.my.photo.ui.PhotoOrderEProductFragment;
import com.my.shop.order.Order;
import com.my.shop.order.OrderDetailLoader;
import com.my.shop.order.OrderUpdateLoader;
import com.my.ui.BaseTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Implements PayListener through payResult, and is the click listener for the cancel-reason list
 * built in cancel.
 */
public class OrderDetailActivity extends BaseTitleActivity implements PayListener, AdapterView.OnItemClickListener {
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches read the order number from the broadcast and act only when it matches
            // this screen's order.
            String action = intent.getAction();
            boolean success = intent.getBooleanExtra("baseloader_status", false);
            String orderSn = intent.getStringExtra("order_sn");
            if (action.equals(OrderDetailLoader.getInstance().getAction())) {
                // The wait dialog closes on every detail broadcast, including failed ones. The
                // order is reloaded only on a successful load of this screen's order.
                WaitDialog.cancel(OrderDetailActivity.this);
                if (success && !TextUtils.isEmpty(orderSn) && mOrder != null && orderSn.equals(mOrder.getOrder_sn())) {
                    mOrder = OrderDetailLoader.getInstance().getData(mOrder.getOrder_sn());
                    refreshShow();
                }
            } else if (action.equals(OrderUpdateLoader.getInstance().getAction())) {
                if (!TextUtils.isEmpty(orderSn) && mOrder != null && orderSn.equals(mOrder.getOrder_sn())) {
                    WaitDialog.cancel(OrderDetailActivity.this);
                    // A null result from the update loader keeps the current order and display,
                    // though the wait dialog has already been closed.
                    Order order = OrderUpdateLoader.getInstance().getOrder(orderSn);
                    if (order != null) {
                        mOrder = order;
                        refreshShow();
                    }
                }
            }
        }
    };
    /**
     * The order on screen. The receiver replaces it with a new object rather than changing it, and
     * refreshShow reads everything from it.
     */
    private Order mOrder;
    /**
     * Built on the first cancel tap and then reused; listView is its reason list, so doCancel
     * depends on cancel having run first.
     */
    BottomSheetDialog mRefundDialog;
    private ListView listView;
    /**
     * Static registry from order type to the Fragment class name shown in the product area, shared
     * by all instances. The static block registers type 4, and getProductFragmentName returns null
     * for any type never registered.
     */
    static HashMap<Integer, String> mProductFragmentNames = new HashMap<>();
    static {
        addProductFragmentName(4, PhotoOrderEProductFragment.class.getName());
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_activity_order_detail);
        // The receiver is registered before any load starts below, so the broadcast answering the
        // refresh request further down reaches it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(OrderDetailLoader.getInstance().getAction());
        intentFilter.addAction(OrderUpdateLoader.getInstance().getAction());
        registerReceiver(mReceiver, intentFilter);
        String strOrder = getIntent().getStringExtra("data");
        if (strOrder != null) {
            Gson gson = new Gson();
            try {
                mOrder = gson.fromJson(strOrder, Order.class);
            } catch (Exception e) {
            }
            refreshShow();
            // 1 checks the Alipay radio button and 2 the WeChat one; the default -1 or any other
            // value leaves both as the layout sets them.
            int pay_platform = getIntent().getIntExtra("pay_platform", -1);
            if (1 == pay_platform) {
                ((RadioButton) findViewById(R.id.radio_button_alipay)).setChecked(true);
                ((RadioButton) findViewById(R.id.radio_button_wechat)).setChecked(false);
            } else if (2 == pay_platform) {
                ((RadioButton) findViewById(R.id.radio_button_alipay)).setChecked(false);
                ((RadioButton) findViewById(R.id.radio_button_wechat)).setChecked(true);
            }
            // Opens payment at once only for a status-0 order launched with pay_now true. goToPay
            // ignores its View argument, so null is passed.
            if (mOrder.getStatus() == 0 && getIntent().getBooleanExtra("pay_now", false)) {
                goToPay(null);
            }
        } else {
            String order_sn = getIntent().getStringExtra("order_sn");
            // Without an order_sn extra, the number comes from the order_sn query parameter of the
            // launching URI, so a link can open this screen.
            if (TextUtils.isEmpty(order_sn) && getIntent().getData() != null) {
                order_sn = getIntent().getData().getQueryParameter("order_sn");
            }
            if (!TextUtils.isEmpty(order_sn)) {
                mOrder = OrderDetailLoader.getInstance().getData(order_sn);
                // On a cache miss, a placeholder holding only the order number is stored so the
                // receiver's number check matches when the loader answers. Nothing is drawn until
                // that broadcast arrives.
                if (mOrder == null) {
                    mOrder = new Order();
                    mOrder.setOrder_sn(order_sn);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("order_sn", order_sn);
                    OrderDetailLoader.getInstance().refresh(params);
                } else {
                    refreshShow();
                }
            }
        }
        // Logged once per creation, whichever way the order arrived.
        DataCollect.getInstance(App.mContext).addEvent(this,"show_order_detail");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void goToPay(View view) {
        Intent goToPay = new Intent();
        goToPay.setClass(getContext(),PayActivity.class);
        // The whole current order goes to PayActivity as JSON in the order extra, the same form
        // OrderListActivity sends.
        goToPay.putExtra("order",GsonUtil.getGson().toJson(mOrder));
        startActivity(goToPay);
        DataCollect.getInstance(App.mContext).addEvent(this,"order_go_to_pay");
    }

    public void showCommodity(View view) {

    }

    public void cancel(View view) {
        // The sheet and its list are built only on the first call; later calls show the same sheet
        // again, with the same ListView and its checked row.
        if (mRefundDialog == null) {
            View sheetView = View.inflate(this, R.layout.shop_dialog_refund, null);
            FontHelper.applyFont(this, sheetView, "app_font.ttf");
            mRefundDialog = new BottomSheetDialog(this);
            mRefundDialog.setContentView(sheetView);
            listView = (ListView) mRefundDialog.findViewById(R.id.reasons);
//设置ListView的点击监听
            listView.setOnItemClickListener(this);
            String sRefundReason = getString(R.string.order_detail_cancel_reasons);
            // The reasons come from the string resource unless the config value
            // cancel_order_reasons overrides it, and are split on commas. For example, A,B,C gives
            // three rows at positions 0 to 2, each a map whose single key reason is bound to
            // R.id.reason.
            sRefundReason = Config.getConfig().getString("cancel_order_reasons", sRefundReason);
            String[] reasons = sRefundReason.split(",");
            List<Map<String, String>> reasonItems = new ArrayList<>();
            for (int i=0 ; i< reasons.length; i++) {
                Map<String, String> map = new HashMap<>();
                map.put("reason", reasons[i]);
                reasonItems.add(map);
            }
            listView.setAdapter(new SimpleAdapter(
                    this,
                    reasonItems,
                    R.layout.shop_item_refund_reason,
                    new String[]{"reason"},
                    new int[]{R.id.reason}
            ));
//将ListView以单选模式显示
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
// parent: 第一层
            View parent = (View) sheetView.getParent();
            // The behavior belongs to the sheet view's parent. Its peek height is nine tenths of
            // the second value from getDisplayWidthAndHeight, so 2000 px gives 1800 px.
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
// 修改 peekHeight, 即弹出高度
            behavior.setPeekHeight(9 * ScreenParameter.getDisplayWidthAndHeight(this)[1] / 10);
// 需要设置父控件的对齐方式, parent 默认对齐方式为 Bottom
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            // Top-aligning the parent together with the tall peek height puts the sheet near the
            // top of the screen.
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            parent.setLayoutParams(params);
        }
        mRefundDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
//点击某个条目后，该条目背景高亮，并且RadioButton切换成选中状态
        ((ListView)parent).setItemChecked(position, true);
        // getChildCount covers only the rows currently laid out, from getFirstVisiblePosition on,
        // and each row's radio button is set by hand to match the checked item.
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Child i shows adapter position getFirstVisiblePosition() + i. With the first visible
            // row at 3 and position 5 clicked, only child 2 is checked.
            RadioButton radioButton = parent.getChildAt(i).findViewById(R.id.refund_reason_radio_button);
            radioButton.setChecked(parent.getFirstVisiblePosition() + i == position);
        }
    }

    public void doCancel(View view) {
        // A negative checked position means no row was chosen, and only a toast is shown.
        if (listView.getCheckedItemPosition() < 0) {
            Toast.makeText(this, R.string.order_detail_no_cancel_reason, Toast.LENGTH_SHORT).show();
            return;
        }
        String sRefundReason = getString(R.string.order_detail_cancel_reasons);
        sRefundReason = Config.getConfig().getString("cancel_order_reasons", sRefundReason);
        // The reasons are rebuilt from the same sources as in cancel, so the checked position
        // indexes the same text as long as the config value has not changed in between.
        String[] reasons = sRefundReason.split(",");
        String reason = reasons[listView.getCheckedItemPosition()];
        // The refund request answers through an OrderUpdateLoader broadcast, which closes the wait
        // dialog and refreshes the screen when it carries this order's number.
        OrderUpdateLoader.getInstance().refund(mOrder, reason);
        DataCollect.getInstance(App.mContext).addEvent(this,"cancel_order",reason);
        WaitDialog.show(this,"",true);
        mRefundDialog.cancel();
    }

    public void confirmReceive(View view) {
        DataCollect.getInstance(App.mContext).addEvent(this,"receive_order");
        // Asks OrderUpdateLoader to set the order to status 6, the status for which refreshShow
        // hides every button. The result arrives through the receiver, as for a cancel.
        OrderUpdateLoader.getInstance().updateOrder(mOrder, 6);
        WaitDialog.show(this, "", false);
    }

    public void refreshShow() {
        try {
            // The product area is replaced by a fragment of the class registered for the order
            // type. Any exception while creating or committing it is caught, so the rest of the
            // screen still refreshes.
            getSupportFragmentManager().beginTransaction().replace(R.id.order_detail_layout_product, Fragment.instantiate(this,
                    getProductFragmentName(mOrder.getOrder_type()), null)).commit();
        } catch (Exception e) {
        }
        Bean2View.show(this,mOrder, findViewById(com.umeng.R.id.root));
        // Each status chooses the buttons and texts: 0 shows pay and cancel, 1 cancel only, 2
        // confirm-receipt only, 6 none, while 4 and 3 hide the whole button bar. Any other status
        // leaves these views as the previous call set them.
        if (mOrder.getStatus() == 0) {
            showView(R.id.order_detail_button_go_to_pay);
            // Must follow showView, which hides every other button, so that cancel appears
            // alongside pay.
            findViewById(R.id.order_detail_button_cancel).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.order_detail_text_order_status)).setText(R.string.order_detail_unpay_1);
            findViewById(R.id.delivery_sn).setVisibility(View.GONE);
        } else if (mOrder.getStatus() == 1) {
            showView(R.id.order_detail_button_cancel);
            ((TextView)findViewById(R.id.order_detail_text_order_status)).setText(R.string.order_detail_payed_1);
            findViewById(R.id.delivery_sn).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.delivery_sn)).setText(R.string.order_detail_wait_express_1);
        } else if (mOrder.getStatus() == 2) {
            showView(R.id.order_detail_button_confirm_receive);
            findViewById(R.id.delivery_sn).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.order_detail_text_order_status)).setText(R.string.order_detail_expressed_1);
            // Only an empty delivery number replaces the text; otherwise it keeps what was bound
            // before.
            if (TextUtils.isEmpty(mOrder.getDelivery_sn())) {
                ((TextView) findViewById(R.id.delivery_sn)).setText(R.string.order_detail_no_delivery_sn);
            }
        } else if (mOrder.getStatus() == 6) {
            // No button in the bar has id 0, so this hides every button while keeping the bar
            // itself visible.
            showView(0);
            findViewById(R.id.delivery_sn).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.order_detail_text_order_status)).setText(R.string.order_detail_received_1);
            if (TextUtils.isEmpty(mOrder.getDelivery_sn())) {
                ((TextView) findViewById(R.id.delivery_sn)).setText(R.string.order_detail_no_delivery_sn);
            }
        } else if (mOrder.getStatus() == 4) {
            findViewById(R.id.order_detail_layout_buttons).setVisibility(View.GONE);

            findViewById(R.id.delivery_sn).setVisibility(View.VISIBLE);
            // For status 4 the delivery_sn view is reused for order_detail_money_back, but only
            // when the order has a pay time; otherwise it is hidden.
            if (!TextUtils.isEmpty(mOrder.getPay_time())){
                (findViewById(R.id.delivery_sn)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.delivery_sn)).setText(R.string.order_detail_money_back);
            } else {
                (findViewById(R.id.delivery_sn)).setVisibility(View.GONE);
            }
            ((TextView)findViewById(R.id.order_detail_text_order_status)).setText(R.string.order_detail_canceled_1);
        } else if (mOrder.getStatus() == 3) {
            findViewById(R.id.order_detail_layout_buttons).setVisibility(View.GONE);
            // Status 3 shows the delivery number view only when there is a number, keeping the
            // text bound earlier.
            if (!TextUtils.isEmpty(mOrder.getDelivery_sn())) {
                findViewById(R.id.delivery_sn).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.delivery_sn).setVisibility(View.GONE);
            }
            ((TextView)findViewById(R.id.order_detail_text_order_status)).setText(R.string.order_detail_successed_1);
        }
        // Each time row is shown only when its value is non-empty, formatted into its own string
        // resource; the cancel time row also requires status 4.
        if (!TextUtils.isEmpty(mOrder.getPay_time())) {
            findViewById(R.id.payment_time).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.payment_time)).setText(String.format(getResources().getString(R.string.order_detail_pay_time),mOrder.getPay_time()));
        } else {
            findViewById(R.id.payment_time).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mOrder.getSend_time())) {
            findViewById(R.id.delivery_time).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.delivery_time)).setText(String.format(getResources().getString(R.string.order_detail_logistics_time),mOrder.getSend_time()));
        } else {
            findViewById(R.id.delivery_time).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mOrder.getGet_time())) {
            findViewById(R.id.receive_time).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.receive_time)).setText(String.format(getResources().getString(R.string.order_detail_receive_time),mOrder.getGet_time()));
        } else {
            findViewById(R.id.receive_time).setVisibility(View.GONE);
        }

        if (mOrder.getStatus() == 4 && !TextUtils.isEmpty(mOrder.getCancel_time())) {
            findViewById(R.id.modify_time).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.modify_time)).setText(String.format(getResources().getString(R.string.order_detail_cancel_time),mOrder.getCancel_time()));
        } else {
            findViewById(R.id.modify_time).setVisibility(View.GONE);
        }
    }

    @Override
    public void payResult(String order_sn, int pay_status, int pay_platform, String msg) {
        // Only pay_status 1 counts as success. Any other value closes the wait dialog, shows the
        // message and logs it, and msg + "" turns a null message into text for the event.
        if (1 == pay_status) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
            DataCollect.getInstance(App.mContext).addEvent(this,"pay_success",pay_platform + "");
        } else {
            WaitDialog.cancel(this);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            DataCollect.getInstance(App.mContext).addEvent(this,"pay_failed",msg + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate, and dismisses the refund sheet if cancel ever
        // built it.
        unregisterReceiver(mReceiver);
        if (mRefundDialog != null) {
            mRefundDialog.dismiss();
        }
    }

    /**
     * Makes the button bar visible, then shows only the children whose id equals id and hides the
     * rest; an id that no child has hides them all.
     */
    public void showView(int id) {
        ViewGroup viewGroup = ((ViewGroup)findViewById(R.id.order_detail_layout_buttons));
        viewGroup.setVisibility(View.VISIBLE);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view.getId() != id) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void copy(View view) {
        DataCollect.getInstance(App.mContext).addEvent(this,"copy_order");
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The order number goes to the clipboard as plain text under the label Label.
        manager.setPrimaryClip(
                ClipData.newPlainText("Label", mOrder.getOrder_sn())
        );
        Toast.makeText(this, R.string.order_detail_copy_success, Toast.LENGTH_LONG).show();
    }

    public void onStatusClick(View view) {
        // 跳转物流
        if (mOrder.getStatus() == 2 || mOrder.getStatus() == 6  || mOrder.getStatus() == 3 ) {
            // Tracking opens only for statuses 2, 6 and 3. The delivery number is appended
            // unencoded to the tracking page address, which is passed in the showUri extra.
            Intent intent = new Intent();
            intent.setClass(OrderDetailActivity.this, WebActivity.class);
            intent.putExtra("showUri","https://www.shop.example/express.html?num=" + mOrder.getDelivery_sn());
            startActivity(intent);
        }
    }

    public void comment(View view) {
    }

    public void chat(View view) {
    }

    public void onChangePay(View view) {
        // Each option responds to its row and to its own radio button, and the pair is kept
        // exclusive here by unchecking the other.
        if (R.id.alipay == view.getId() || R.id.radio_button_alipay == view.getId()) {
            ((RadioButton) findViewById(R.id.radio_button_alipay)).setChecked(true);
            ((RadioButton) findViewById(R.id.radio_button_wechat)).setChecked(false);
        } else if (R.id.wechat == view.getId() || R.id.radio_button_wechat == view.getId()) {
            ((RadioButton) findViewById(R.id.radio_button_alipay)).setChecked(false);
            ((RadioButton) findViewById(R.id.radio_button_wechat)).setChecked(true);
        }

    }

    public static void addProductFragmentName(Integer orderType, String clsName) {
        // A later call for the same type replaces the earlier class name.
        mProductFragmentNames.put(orderType, clsName);
    }

    public static String getProductFragmentName(Integer orderType) {
        // Returns null for a type never registered.
        return mProductFragmentNames.get(orderType);
    }

    public Order getOrder() {
        // Returns the current object, which the receiver may later replace.
        return mOrder;
    }

    public void delete(View view) {

    }
}
