/*
 * Shows the user's orders in two tabbed pages of OrderListFragment and opens payment or detail for
 * a tapped order. Selecting a tab loads its page with an order_type parameter: 4 for the first tab
 * and 0 for the second, where 4 is the type OrderDetailActivity maps to
 * PhotoOrderEProductFragment. A receiver for order update, order commit and payment broadcasts
 * releases every page and reloads the one on screen. onDestroy unregisters the receiver and
 * releases OrderLoader.
 */
package com.my.shop.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.shop.order.Order;
import com.my.shop.order.OrderCommitLoader;
import com.my.shop.order.OrderLoader;
import com.my.shop.order.OrderUpdateLoader;
import com.my.ui.TabActivity;

import java.util.ArrayList;
import java.util.List;


public class OrderListActivity extends TabActivity {

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentStatePagerAdapter pagerAdapter = (FragmentStatePagerAdapter) getViewPager().getAdapter();
            // Every page is released, but only the current one is reloaded, through the same
            // delayed load as a tab switch.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ((OrderListFragment) pagerAdapter.getItem(i)).release();
                if (getViewPager().getCurrentItem() == i) {
                    onPageSelected(i);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_tab_1);
        List<Page> pages = new ArrayList<>();
        pages.add(new Page("电子照片", new OrderListFragment()));
        pages.add(new Page("冲印照片", new OrderListFragment()));
        setupViewPager(pages);
        FontHelper.applyFont(App.mContext,getTabLayout(),"app_font.ttf");
        DataCollect.getInstance(App.mContext).addEvent(this,"show_orders");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(OrderUpdateLoader.getInstance().getAction());
        intentFilter.addAction(OrderCommitLoader.getInstance().getAction());
        intentFilter.addAction(PayActivity.getAction());
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        // The load runs 200 ms later on the pager's message queue. Tab 0 sends order_type 4, tab 1
        // sends 0, and any other position sends no order_type.
        getViewPager().postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleFenYeFragment3 page = (SimpleFenYeFragment3) getFragment(position);
                LoadParam loadParam = new LoadParam();
                UserManager.getInstance(App.mContext).getUser();
                if (position == 0) {
                    loadParam.addParams("order_type", "4");
                } else if (1 == position) {
                    loadParam.addParams("order_type", "0");
                }
                page.goToLoad(loadParam);
            }
        }, 200);

    }


    public void cancel(View view) {
    }

    public void goToPay(View view) {
        try {
            // The current page maps the tapped view back to its order. Any exception is only
            // printed, and nothing opens.
            Order order = (Order) ((SimpleFenYeFragment3) getFragment(getViewPager().getCurrentItem())).getItem(view);
            Intent goToPay = new Intent();
            goToPay.setClass(this,PayActivity.class);
            goToPay.putExtra("order", new Gson().toJson(order));
            startActivity(goToPay);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void showDetail(View view) {
        try {
            Order order = (Order) ((SimpleFenYeFragment3) getFragment(getViewPager().getCurrentItem())).getItem(view);
            Intent intent = new Intent();
            intent.setClass(this, OrderDetailActivity.class);
            // The detail screen gets the whole order as JSON in the data extra, so it shows it
            // without a load.
            intent.putExtra("data", new Gson().toJson(order));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // The shared OrderLoader instance is released along with this screen.
        OrderLoader.getInstance().release();
    }
}
