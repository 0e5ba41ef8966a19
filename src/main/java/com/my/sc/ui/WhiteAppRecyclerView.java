/*
 * A grid view that lists AppManager's white apps in five columns without needing a fragment. Its
 * two-argument constructor, the one used when inflating from a layout, sets the layout manager,
 * adapter and list. Binding, the row cap and click handling match WhiteAppFragment. Cells carry
 * their AppInfo as a tag, and a click either goes to an external listener or launches the tagged
 * app through the view's context.
 */
package com.my.sc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lf.app.App;
import com.my.app.R;
import com.my.sc.app.AppInfo;
import com.my.sc.app.AppManager;

public class WhiteAppRecyclerView extends RecyclerView implements View.OnClickListener
{
    public WhiteAppRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        // Field initializers such as diffCallback, pm and mItemLayoutId run right after super
        // returns, so they are ready before the adapter below is built.
        super(context, attrs);

        setLayoutManager(new GridLayoutManager(getContext(), 5));
        MyListAdapter adapter = new MyListAdapter(diffCallback);
        adapter.submitList(AppManager.getInstance().getWhiteApps());
        setAdapter(adapter);
    }

    /**
     * Read in onCreateViewHolder. Holders are created at first layout, not in the constructor, so
     * a layout set right after inflation still applies to them.
     */
    int mItemLayoutId = R.layout.sc_item_white_app;
    /**
     * -1 disables the cap. Otherwise getItemCount returns the smaller of the cap and the list
     * size; for example, 7 apps with a cap of 4 show 4 rows.
     */
    int mMaxCount = -1;
    public void setItemLayoutId(int layoutId)
    {
        mItemLayoutId = layoutId;
    }
    public void setMaxCount(int count)
    {
        mMaxCount = count;
    }

    PackageManager pm = App.mContext.getPackageManager();

    public class VH extends RecyclerView.ViewHolder
    {
        TextView nameText;
        ImageView iconImage;
        public VH(View itemView) {
            super(itemView);
            itemView.setOnClickListener(WhiteAppRecyclerView.this);
        }
    }

    private DiffUtil.ItemCallback<AppInfo> diffCallback = new DiffUtil.ItemCallback<AppInfo>()
    {
        @Override
        public boolean areItemsTheSame(@NonNull AppInfo oldItem, @NonNull AppInfo newItem)
        {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull AppInfo oldItem, @NonNull AppInfo newItem)
        {
            return false;
        }
    };

    public class MyListAdapter extends ListAdapter<AppInfo, VH>
    {
        protected MyListAdapter(@NonNull DiffUtil.ItemCallback<AppInfo> diffCallback)
        {
            super(diffCallback);
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = View.inflate(getContext(), mItemLayoutId, null);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position)
        {
            AppInfo ai = getItem(position);

            if(holder.nameText==null) holder.nameText = holder.itemView.findViewById(R.id.wa_text_name);
            if(holder.iconImage==null) holder.iconImage = holder.itemView.findViewById(R.id.wa_image_icon);

            if(holder.nameText!=null) holder.nameText.setText(ai.mName);
            if(holder.iconImage!=null) {
                try {
                    holder.iconImage.setImageDrawable(pm.getApplicationIcon(ai.mPackage));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            holder.itemView.setTag(ai);
        }

        @Override
        public int getItemCount()
        {
            if(-1==mMaxCount) return super.getItemCount();

            if(super.getItemCount()>=mMaxCount) return mMaxCount;
            return super.getItemCount();
        }
    }

    View.OnClickListener mItemClickListener = null;

    public void setItemClickListener(View.OnClickListener listener)
    {
        mItemClickListener = listener;
    }

    @Override
    public void onClick(View v)
    {
        // When set, this listener takes over every cell click, and no app is launched.
        if(mItemClickListener!=null)
        {
            mItemClickListener.onClick(v);
        }
        else
        {
            try {
                AppInfo inf = (AppInfo) v.getTag();
                Intent intent = App.mContext.getPackageManager().getLaunchIntentForPackage(inf.mPackage);
                // The app is started through the view's own context. Any exception from reading
                // the tag or starting the activity is printed, and the click goes no further.
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
