// Stand-in for Tencent TUIKit's MessageLayout: the RecyclerView of one conversation's messages from the local ImManager.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.m.im.ImManager;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageLayout extends RecyclerView {

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    private String mChatId;
    private List<MessageInfo> mData = new ArrayList<>();
    private OnItemClickListener mItemClickListener;
    private IOnCustomMessageDrawListener mDrawListener;

    public MessageLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MessageAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener l) {
        mDrawListener = l;
        refresh();
    }

    public void setChatId(String id) {
        mChatId = id;
        refresh();
    }

    /** Reloads the conversation's messages and scrolls to the newest. */
    public void refresh() {
        // A null chat id shows an empty list; messages come from ImManager's local store all at
        // once rather than being loaded in pages through the IM SDK as in TUIKit.
        mData = mChatId == null ? new ArrayList<MessageInfo>() : ImManager.getInstance().getMessages(mChatId);
        getAdapter().notifyDataSetChanged();
        if (!mData.isEmpty()) {
            scrollToPosition(mData.size() - 1);
        }
    }

    /** Copy (text messages) and delete for the message at index. */
    public void showItemPopMenu(int index, final MessageInfo info, View view) {
        if (index < 0 || index >= mData.size() || mData.get(index) != info) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), view);
        final String text = info.getTimMessage().getText();
        if (text != null) {
            menu.getMenu().add(0, 1, 0, "复制");
        }
        menu.getMenu().add(0, 2, 1, "删除");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("message", text));
                } else {
                    ImManager.getInstance().removeMessage(mChatId, info);
                }
                return true;
            }
        });
        menu.show();
    }

    /** A message row; custom messages are drawn into it through the draw listener. */
    static class Row extends LinearLayout implements ICustomMessageViewGroup {
        Row(Context context) {
            super(context);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
        }

        @Override
        public void addMessageContentView(View v) {
            addView(v);
        }
    }

    private class MessageAdapter extends Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Row row = new Row(parent.getContext());
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final MessageInfo info = mData.get(position);
            Row row = (Row) holder.itemView;
            row.removeAllViews();
            row.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
            if (info.getTimMessage().getCustomElem() != null) {
                if (mDrawListener != null) {
                    mDrawListener.onDraw(row, info);
                }
            } else {
                TextView tv = new TextView(row.getContext());
                tv.setText(info.getTimMessage().getText());
                row.addView(tv);
            }
            // Only long click is wired: rows have no avatar, so onUserIconClick is never called
            // here, while TUIKit's rows call it when the sender's icon is tapped.
            row.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mItemClickListener != null) {
                        // Positions count the kit's header row above the messages, so the message
                        // index is the reported position minus one.
                        mItemClickListener.onMessageLongClick(v, holder.getAdapterPosition() + 1, info);
                    }
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
