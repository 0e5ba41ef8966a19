/*
 * Robolectric tests of the shop's order screens, built on ShopTestBase helpers: order(type,
 * status) seeds an order, next(...) takes the intent an activity started, and waitFor(...) is
 * given the conditions to wait on. row and rows read order rows off the RecyclerView that
 * loaded(...) measures and lays out until the expected number of children is there. One test goes
 * from the Me tab into the order list and on to a detail. One checks the status views and
 * OrderLoader's filtering and paging directly. One hosts OrderTabFragment in a bare
 * FragmentActivity, where the row order checked depends on the order in which the orders were
 * seeded.
 */
package com.my.shop.ui;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.Gson;
import com.lf.controler.tools.download.helper.LoadParam;
import com.my.app.R;
import com.my.shop.ShopTestBase;
import com.my.shop.order.*;
import com.my.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest extends ShopTestBase {

    /** The current page's only row (after the 200 ms delayed load) shows the order, its status text and button. */
    private static View row(OrderListActivity a, Order order, String status, int button) {
        // Advancing the clock 300 ms lets the delayed load run with room to spare; without it the
        // page would still be empty.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The page is the pager's current item, so callers switch tabs first; the count of 1 means
        // the page must show exactly one order.
        View row = loaded(a.getFragment(a.getViewPager().getCurrentItem()), 1).getChildAt(0);
        assertEquals(order.getOrder_sn(), ((TextView) row.findViewById(R.id.order_sn)).getText().toString());
        assertEquals(status, ((TextView) row.findViewById(R.id.status)).getText().toString());
        // Only the given button is checked for visibility; the row's other buttons are not looked
        // at here.
        assertEquals(View.VISIBLE, row.findViewById(button).getVisibility());
        return row;
    }

    /** Me tab → orders: 电子照片 lists type 4, 冲印照片 type 0; a row opens the detail with "data". */
    @Test
    public void ordersFromMeTab() {
        Order photoE = order(4, 0);
        Order printed = order(0, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.me_text_orders).performClick();
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, next(main, OrderListActivity.class))
                .setup().get();
        assertEquals("电子照片", list.getTabLayout().getTabAt(0).getText());
        assertEquals("冲印照片", list.getTabLayout().getTabAt(1).getText());
        // Tab 0 shows the type 4 order with its unpaid text and pay button.
        row(list, photoE, "待付款", R.id.order_detail_button_go_to_pay);
        list.getViewPager().setCurrentItem(1);
        // Clicking the row itself, not its button, opens OrderDetailActivity.
        row(list, printed, "待收货", R.id.order_detail_button_confirm_receive).performClick();
        String data = next(list, OrderDetailActivity.class).getStringExtra("data");
        // The detail receives the whole order as Gson JSON under data; parsing it back and
        // comparing order_sn checks that the right order was sent.
        assertEquals(printed.getOrder_sn(), new Gson().fromJson(data, Order.class).getOrder_sn());
    }

    /** Rules: the row's status views for each status; the list filters by type and status; a short page ends paging. */
    @Test
    public void statusViewsFiltersAndPaging() {
        // The row layout is inflated on its own, so the status views are driven without any list
        // or loader.
        View item = View.inflate(RuntimeEnvironment.getApplication(), R.layout.shop_item_order, null);
        OrderListFragment.OrderStatusLayout bar = item.findViewById(R.id.status_1);
        OrderListFragment.OrderStatusView text = item.findViewById(R.id.status);
        // The three arrays run in step: statuses[i] must give texts[i], and each child of the bar
        // is expected to be visible only when its id equals buttons[i]. An entry of -1 hides the
        // whole bar. Status 6, for example, maps to 0: the bar stays visible and its button
        // children are hidden.
        int[] statuses = {0, 1, 2, 6, 4, 3};
        String[] texts = {"待付款", "待发货", "待收货", "已收货", "已取消", "已完成"};
        int[] buttons = {R.id.order_detail_button_go_to_pay, R.id.order_detail_button_detail,
                R.id.order_detail_button_confirm_receive, 0, -1, -1};
        for (int i = 0; i < statuses.length; i++) {
            bar.show(statuses[i]);
            text.show(statuses[i]);
            assertEquals(texts[i], text.getText().toString());
            assertEquals(buttons[i] >= 0 ? View.VISIBLE : View.GONE, bar.getVisibility());
            for (int c = 0; c < bar.getChildCount(); c++) {
                View b = bar.getChildAt(c);
                assertEquals(b.getId() == buttons[i] ? View.VISIBLE : View.GONE, b.getVisibility());
            }
        }

        // 21 type 4 orders make one full page of 20 plus a single leftover, which the paging check
        // below needs.
        for (int i = 0; i < 21; i++) {
            order(4, 0);
        }
        // Two type 0 orders with different statuses let the status filter show that it drops one.
        Order sent = order(0, 2);
        order(0, 0);
        OrderLoader loader = OrderLoader.getInstance();
        LoadParam type4 = new LoadParam();
        type4.addParams("order_type", "4");
        // Each loadResource call with the same LoadParam fetches the next page, and the loader
        // keeps what it already has. Pass 1 gives 20 and is not over; pass 2 adds the remaining 1
        // for 21, and that short page marks the load as over.
        for (int pages = 1; pages <= 2; pages++) {
            loader.loadResource(type4);
            waitFor(() -> !loader.isLoading(type4));
            assertEquals(pages == 1 ? 20 : 21, loader.get(type4).size());
            assertEquals(pages == 2, loader.isLoadOver(type4));
        }
        // Both params must match, so only the order made with type 0 and status 2 comes back.
        LoadParam sentOnly = new LoadParam();
        sentOnly.addParams("order_type", "0");
        sentOnly.addParams("status", "2");
        loader.loadResource(sentOnly);
        waitFor(() -> !loader.isLoading(sentOnly));
        assertEquals(1, loader.get(sentOnly).size());
        assertEquals(sent.getOrder_sn(), loader.get(sentOnly).get(0).getOrder_sn());
    }

    /** The list of an order page, laid out once it shows count rows. */
    private static RecyclerView loaded(Fragment page, int count) {
        RecyclerView rv = page.getView().findViewById(com.my.m.R.id.simple_fenye_list);
        waitFor(() -> {
            // Measuring and laying out on every poll makes the RecyclerView bind the rows loaded
            // so far before they are counted.
            rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 1280);
            rv.layout(0, 0, 720, 1280);
            return rv.getChildCount() == count + 1; // the rows and the footer
        });
        return rv;
    }

    /** The order_sn of the rows a hosted tab shows once its load is in. */
    private static String rows(OrderTabFragment tabs, int tab, int count) {
        ((ViewPager) tabs.getView().findViewById(R.id.tab_fragment_pager)).setCurrentItem(tab);
        // Idling lets the pager create and attach the selected page before its fragment is looked
        // up.
        ShadowLooper.idleMainLooper();
        RecyclerView rv = loaded(tabs.getFragment(tab), count);
        StringBuilder sns = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Each order_sn is followed by a space, so the caller compares against one joined
            // string in row order.
            sns.append(((TextView) rv.getChildAt(i).findViewById(R.id.order_sn)).getText()).append(' ');
        }
        return sns.toString();
    }

    /** OrderTabFragment hosted in a screen builds 5 status tabs for type 0 and 8 for the others; each tab lists its status. */
    @Test
    public void orderTabsWhenHosted() {
        Order unpaid = order(4, 0);
        Order sent = order(4, 2);
        order(0, 0);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OrderTabFragment tabs = null;
        // Each pass replaces the previous fragment in the host's content view; after the loop,
        // tabs holds the type 4 fragment, which the row checks below use.
        for (String type : new String[]{"0", "4"}) {
            tabs = new OrderTabFragment();
            tabs.setOrder_type(type);
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tabs).commitNow();
            assertEquals(type.equals("0") ? 5 : 8, tabs.getTabLayout().getTabCount());
        }
        // Tab 0 lists both type 4 orders with the later one first; tab 1 lists only the status 0
        // one, and the type 0 order shows in neither.
        assertEquals(sent.getOrder_sn() + " " + unpaid.getOrder_sn() + " ", rows(tabs, 0, 2));
        assertEquals(unpaid.getOrder_sn() + " ", rows(tabs, 1, 1));
    }
}
