/*
 * Renders a pay_order custom message as a row that shows a title and an order number. Tapping the
 * row opens the order detail screen. The MsgBean content is a JSON object with title and order_sn
 * fields.
 */
package com.my.ui.txim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lf.tools.comm.MsgBean;
import com.my.app.R;
import com.my.shop.ui.OrderDetailActivity;

import org.json.JSONObject;

public class OrderUpdChatRow implements ChatRow {

	@Override
	public View getview(final Context context, final MsgBean bean, View convertView) {
		ViewHolder holder = null;

		// With a null convertView, which is what ChatLayoutHelper passes, the layout is inflated
		// and its holder is stored in the tag. A reused view gets its holder back from the tag.
		if (convertView == null) {
			holder =new ViewHolder();
			convertView = View.inflate(context, R.layout.shop_layout_chat_row_order_upd, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.msg_title);
			holder.desTv = (TextView) convertView.findViewById(R.id.msg_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Bad JSON or a missing key is only printed. The row is still returned, but its text may
		// not be set and it has no click listener.
		try {
			JSONObject object = new JSONObject(bean.getContent());
			holder.titleTv.setText(object.getString("title"));
			holder.desTv.setText("订单编号："+object.getString("order_sn"));
	        convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					msgClick(context, bean);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
        return convertView;
	}
	
	/**
	 * Always returns true. The order detail screen opens only for pay_order and only when order_sn
	 * parses.
	 */
	public static boolean msgClick(Context context, MsgBean bean) {
		try {
			JSONObject object = new JSONObject(bean.getContent());
			String orderSn = object.getString("order_sn");
			
			if(bean.getDowhat().equals("pay_order")) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("order_sn", orderSn);
				// A context that is not an Activity can start an activity only with
				// FLAG_ACTIVITY_NEW_TASK.
				if(!(context instanceof Activity)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public class ViewHolder {
		private TextView titleTv;
		private TextView desTv;
	}
}
