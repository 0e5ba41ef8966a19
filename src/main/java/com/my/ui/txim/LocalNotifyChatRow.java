package com.my.ui.txim;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lf.tools.comm.MsgBean;
import com.my.app.R;

import org.json.JSONObject;

/**
 * Renders "system_msg" messages as a title plus its text, read from the content JSON's "title" and
 * "content".
 */
public class LocalNotifyChatRow implements ChatRow {

    @Override
    public View getview(Context context, MsgBean bean, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.shop_layout_chat_row_order_upd, null);
        }
        TextView titleTv = convertView.findViewById(R.id.msg_title);
        TextView desTv = convertView.findViewById(R.id.msg_des);
        try {
            JSONObject object = new JSONObject(bean.getContent());
            titleTv.setText(object.optString("title"));
            desTv.setText(object.optString("content"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
