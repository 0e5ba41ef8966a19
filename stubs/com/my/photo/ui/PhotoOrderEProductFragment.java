// Stand-in for the maker's photo module fragment com.my.photo.ui.PhotoOrderEProductFragment: shows the products of its host OrderDetailActivity's order.
package com.my.photo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.my.shop.order.Order;
import com.my.shop.order.OrderProduceBean;
import com.my.shop.ui.OrderDetailActivity;

public class PhotoOrderEProductFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Order order = getActivity() instanceof OrderDetailActivity ? ((OrderDetailActivity) getActivity()).getOrder() : null;
        if (order == null || order.getOrderProduceList() == null) {
            return root;
        }
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (OrderProduceBean bean : order.getOrderProduceList()) {
            LinearLayout row = new LinearLayout(getContext());
            ImageView pic = new ImageView(getContext());
            row.addView(pic, new LinearLayout.LayoutParams(size, size));
            if (bean.getProduct_pic() != null && !bean.getProduct_pic().isEmpty()) {
                Glide.with(this).load(bean.getProduct_pic()).into(pic);
            }
            TextView spec = new TextView(getContext());
            spec.setText(bean.getSpData());
            row.addView(spec);
            root.addView(row);
        }
        return root;
    }
}
