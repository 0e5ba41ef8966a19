/*
 * Shows a paged list of orders from OrderLoader, where each row binds one Order onto an inflated
 * item layout and a tap opens OrderDetailActivity with the order as JSON. MyModule supplies the
 * view holder, one fixed item type and the click handling. Its holder shows or hides the product
 * and logistics parts for each order and hands the integer status to Bean2View. OrderStatusLayout
 * and OrderStatusView map the same status codes, one to a single visible action button and one to
 * a status text.
 */
package com.my.shop.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.FenYeAdapter;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.m.R;
import com.my.shop.order.Order;
import com.my.shop.order.OrderLoader;

public class OrderListFragment extends SimpleFenYeFragment3<Order> {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These are static fields, so every FenYeAdapter in the process shows these strings, not
        // just this list.
        FenYeAdapter.mLoadLoadFailedText = getString(R.string.load_failed);
        FenYeAdapter.mLoadOverText = getString(R.string.load_over);
    }

    @Override
    public FenYeMapLoader2<Order> getLoader() {
        return OrderLoader.getInstance();
    }

    @Override
    public BaseFenYeModule getRVModule(LoadParam param) {
        return new MyModule(param);
    }

    /**
     * Inner class, so its holders and click handler can reach the fragment's context and
     * startActivity.
     */
    public class MyModule extends BaseFenYeModule{
        public MyModule(LoadParam param){
            super(param);
        }
        @Override
        public RVModule<Order>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int type) {
            // Inflating with a null parent means the row root's XML layout parameters are not
            // applied at inflate time.
            return new MySimpleViewHolder(View.inflate(OrderListFragment.this.getContext(),
                    com.my.app.R.layout.shop_item_order, null));
        }

        @Override
        public int getItemType(Order item) {
            // Every order gets the same constant, so all rows share one holder kind and
            // getViewHolder ignores type.
            return 423798;
        }


        @Override
        public void onItemClick(View view, Order item) {
            Intent intent = new Intent();
            intent.setClass(OrderListFragment.this.getContext(), OrderDetailActivity.class);
            // The detail screen receives the full order under "data" rather than just its key.
            intent.putExtra("data", new Gson().toJson(item));
            startActivity(intent);
        }
        public class MySimpleViewHolder extends RVModule<Order>.SimpleViewHolder{
            View statusLayout;
            View productLayout;
            View logisticsOrderTextView;
            public MySimpleViewHolder(View itemView) {
                super(itemView, Order.class);
                // The font is applied once when the holder is created, not on each bind.
                FontHelper.applyFont(OrderListFragment.this.getContext(), itemView, "app_font.ttf");
                logisticsOrderTextView = itemView.findViewById(com.my.app.R.id.logistics_order);
                statusLayout = itemView.findViewById(com.my.app.R.id.status_1);
                productLayout = itemView.findViewById(com.my.app.R.id.order_layout_product);
            }

            @Override
            public void onBindViewHolder(Order data) {
                super.onBindViewHolder(data);
                // The status is passed to Bean2View together with statusLayout, and the CustomView
                // classes below each take such a status in show().
                Bean2View.showView(OrderListFragment.this.getContext(), data.getStatus(), statusLayout);
                // Only the first product of the order is shown in the row. A null or empty list
                // hides the product layout, as holders are reused.
                if(data.getOrderProduceList() != null && data.getOrderProduceList().size() > 0) {
                    productLayout.setVisibility(View.VISIBLE);
                    Bean2View.show(OrderListFragment.this.getContext(), data.getOrderProduceList().get(0), productLayout);
                }
                else{
                    productLayout.setVisibility(View.GONE);
                }
                // Null and empty serials both hide the logistics row, and both branches set
                // visibility because holders are reused.
                if(TextUtils.isEmpty(data.getDelivery_sn())){
                    logisticsOrderTextView.setVisibility(View.GONE);
                }
                else{
                    logisticsOrderTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static class OrderStatusLayout extends LinearLayout implements Bean2View.CustomView{
        public OrderStatusLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void show(Object data) {
            // The cast unboxes data, so it must be a non-null Integer; null or another type
            // throws.
            int status = (int)data;
            if (status == 0) {  // 待付款
                showView(com.my.app.R.id.order_detail_button_go_to_pay);
            } else if(status == 1){ // 待发货
                showView(com.my.app.R.id.order_detail_button_detail);
            }else if(status == 2){ // 待收货
                showView(com.my.app.R.id.order_detail_button_confirm_receive);
            }else if(status == 6){ // 已收货
                // Id 0 matches no child that has a resource id, so the bar stays visible with
                // every button hidden.
                showView(0);
            }
            else if(status == 4){  // 已取消
                // Hiding the whole bar is undone by showView on a later bind, since it sets the
                // layout visible again.
                setVisibility(GONE);
            }
            else if(status == 3){ // 已完成
                setVisibility(GONE);
            }
            else{

                setVisibility(GONE);
            }
        }

        /**
         * For example, with pay, detail and confirm children and viewId of detail, only detail
         * stays visible.
         */
        public void showView(int viewId){
            setVisibility(VISIBLE);
            View currView;
            for(int i = 0; i < getChildCount(); i++){
                currView = getChildAt(i);
                if(currView.getId() != viewId){
                    currView.setVisibility(GONE);
                }
                else{
                    currView.setVisibility(VISIBLE);
                }
            }
        }
    }

    public static class OrderStatusView extends AppCompatTextView implements Bean2View.CustomView{
        public OrderStatusView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void show(Object data) {
            // Same status codes as OrderStatusLayout. Any code not listed clears the text, as
            // views are reused.
            int status = (int)data;
            if (status == 0) {  // 待付款
                setText(com.my.app.R.string.order_detail_unpay);
            } else if(status == 1){ // 待发货
                setText(com.my.app.R.string.order_detail_wait_express);
            }else if(status == 2){ // 待收货
                setText(com.my.app.R.string.order_detail_expressed);
            }else if(status == 6){ // 已收货
                setText(com.my.app.R.string.order_detail_received);
            }
            else if(status == 4){  // 已取消
                setText(com.my.app.R.string.order_detail_canceled);
            }
            else if(status == 3){ // 已完成
                setText(com.my.app.R.string.order_detail_successed);
            }
            else{
                setText("");
            }
        }
    }
}
