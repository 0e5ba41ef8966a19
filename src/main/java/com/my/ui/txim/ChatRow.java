package com.my.ui.txim;

import android.content.Context;
import android.view.View;

import com.lf.tools.comm.MsgBean;

/**
 * Draws one kind of custom chat message (registered by its dowhat in ChatLayoutHelper.TASK_TYPES).
 */
public interface ChatRow {
    View getview(Context context, MsgBean bean, View convertView);
}
