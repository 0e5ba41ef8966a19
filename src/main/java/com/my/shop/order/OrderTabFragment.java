/*
 * Builds the tab pager of order lists. Each page's OrderListFragment pairs by index with a
 * LoadParam holding a status code and the order type. order_type "0" gets five tabs: all, awaiting
 * payment, awaiting shipment, awaiting receipt and trade complete. Any other type gets eight tabs,
 * which add awaiting return, awaiting settlement, settled and refund. Selecting a page makes its
 * fragment load with the matching parameters, so pages and tabParams must keep the same order and
 * length.
 */
package com.my.shop.order;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.lf.controler.tools.download.helper.LoadParam;
import com.my.shop.ui.OrderListFragment;
import com.my.ui.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderTabFragment extends TabFragment {
    /**
     * Defaults to "0". It must be set before onViewCreated, because the tab set is chosen only
     * there.
     */
    private String order_type = "0";
    /**
     * Index-aligned with the pages list, so entry i drives tab i in onPageSelected.
     */
    private List<LoadParam> tabParams;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<TabFragment.Page> pages;
        // Any value other than "0", including an unknown one, takes the eight-tab layout.
        if (!order_type.equals("0")){
            pages=new ArrayList<>();
            pages.add(new TabFragment.Page("全部", new OrderListFragment()));
            pages.add(new TabFragment.Page("待支付", new OrderListFragment()));
            pages.add(new TabFragment.Page("待发货", new OrderListFragment()));
            pages.add(new TabFragment.Page("待收货", new OrderListFragment()));
            pages.add(new TabFragment.Page("待归还", new OrderListFragment()));
            pages.add(new TabFragment.Page("待结算", new OrderListFragment()));
            pages.add(new TabFragment.Page("结算完成", new OrderListFragment()));
            pages.add(new TabFragment.Page("退款", new OrderListFragment()));

            tabParams=new ArrayList<>();
            LoadParam topParam = new LoadParam();
            // Status "-1" is sent for the first tab, labelled all.
            topParam.addParams("status", "-1");
            topParam.addParams("order_type",order_type);
            tabParams.add(topParam);

            LoadParam unpaidParam = new LoadParam();
            unpaidParam.addParams("status", "0");
            unpaidParam.addParams("order_type",order_type);
            tabParams.add(unpaidParam);

            LoadParam toSendParam = new LoadParam();
            toSendParam.addParams("status", "1");
            toSendParam.addParams("order_type",order_type);
            tabParams.add(toSendParam);

            LoadParam toReceiveParam = new LoadParam();
            toReceiveParam.addParams("status", "2");
            toReceiveParam.addParams("order_type",order_type);
            tabParams.add(toReceiveParam);

            LoadParam toReturnParam = new LoadParam();
            toReturnParam.addParams("status", "3");
            toReturnParam.addParams("order_type",order_type);
            tabParams.add(toReturnParam);

            LoadParam toSettleParam = new LoadParam();
            toSettleParam.addParams("status", "4");
            toSettleParam.addParams("order_type",order_type);
            tabParams.add(toSettleParam);

            LoadParam settledParam = new LoadParam();
            settledParam.addParams("status", "5");
            settledParam.addParams("order_type",order_type);
            tabParams.add(settledParam);

            LoadParam refundParam = new LoadParam();
            // The refund tab sends status 9, so position 7 loads status 9 rather than 7, and codes
            // 6 to 8 have no tab.
            refundParam.addParams("status", "9");
            refundParam.addParams("order_type",order_type);
            tabParams.add(refundParam);


            // Called after tabParams is filled, so a page selected during setup already has its
            // parameters.
            setupViewPager(pages);
        }else {
            pages=new ArrayList<>();
            pages.add(new TabFragment.Page("全部", new OrderListFragment()));
            pages.add(new TabFragment.Page("待支付", new OrderListFragment()));
            pages.add(new TabFragment.Page("待发货", new OrderListFragment()));
            pages.add(new TabFragment.Page("待收货", new OrderListFragment()));
            pages.add(new TabFragment.Page("交易完成", new OrderListFragment()));

            tabParams=new ArrayList<>();
            LoadParam topParam = new LoadParam();
            topParam.addParams("status", "-1");
            topParam.addParams("order_type",order_type);
            tabParams.add(topParam);

            LoadParam unpaidParam = new LoadParam();
            unpaidParam.addParams("status", "0");
            unpaidParam.addParams("order_type",order_type);
            tabParams.add(unpaidParam);

            LoadParam toSendParam = new LoadParam();
            toSendParam.addParams("status", "1");
            toSendParam.addParams("order_type",order_type);
            tabParams.add(toSendParam);

            LoadParam toReceiveParam = new LoadParam();
            toReceiveParam.addParams("status", "2");
            toReceiveParam.addParams("order_type",order_type);
            tabParams.add(toReceiveParam);

            LoadParam completedParam = new LoadParam();
            // In this layout status 3 is labelled trade complete, while the eight-tab layout
            // labels the same code awaiting return.
            completedParam.addParams("status", "3");
            completedParam.addParams("order_type",order_type);
            tabParams.add(completedParam);



            setupViewPager(pages);
        }
        // scrollable tab mode
        getTabLayout().setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    /** Each tab loads its own tabParams entry when shown, as OrderListActivity's pages do. */
    @Override
    public void onPageSelected(int position) {
        ((OrderListFragment) getFragment(position)).goToLoad(tabParams.get(position));
    }

    /**
     * Affects only views created after the call; tabs already built aren't rebuilt.
     */
    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }
}
