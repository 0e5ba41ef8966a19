/*
 * Shows the white-listed apps from AppManager as a five-column grid of icon and name cells, and
 * handles taps on those cells. onActivityCreated builds the grid, adapter and list once, and
 * onResume later rebinds the rows. Each VH sends its clicks to this fragment's onClick. That
 * method either passes the view to a listener set through setItemClickListener or reads the
 * AppInfo tagged on the cell during binding and starts that package's launch intent.
 */
package com.my.sc.ui;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lf.app.App;
import com.my.app.R;
import com.my.sc.app.AppInfo;
import com.my.sc.app.AppManager;

public class WhiteAppFragment extends Fragment implements View.OnClickListener
{
    int mItemLayoutId = R.layout.sc_item_white_app;
    /**
     * Upper bound on shown rows, where -1 means no bound; it is read on each getItemCount call.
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

    @Override
    public void onResume() {
        super.onResume();

        RecyclerView recyclerView = getView().findViewById(com.my.m.R.id.simple_fenye_list);
        // Rebinds every row against the list the adapter already holds; no new list is submitted
        // here.
        MyListAdapter adapter = (MyListAdapter)recyclerView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(com.my.m.R.layout.base_layout_simple_fenye_3, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.i("selfControl","WhiteAppFragment - onActivityCreated");
        // Below Lollipop the grid gets no layout manager or adapter, and the refresh layout stays
        // enabled.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        RecyclerView recyclerView = getView().findViewById(com.my.m.R.id.simple_fenye_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        MyListAdapter adapter = new MyListAdapter(diffCallback);
        adapter.submitList(AppManager.getInstance().getWhiteApps());
        recyclerView.setAdapter(adapter);
        //还是取消下拉刷新
        SwipeRefreshLayout refreshLayout= (SwipeRefreshLayout)getView();
        refreshLayout.setEnabled(false);
    }

    public class VH extends RecyclerView.ViewHolder
    {
        TextView nameText;
        ImageView iconImage;
        public VH(View itemView) {
            super(itemView);
            itemView.setOnClickListener(WhiteAppFragment.this);
        }
    }

    /**
     * Items are matched by AppInfo.equals, and areContentsTheSame returning false makes every
     * matched item count as changed, so each one is rebound after a new list is submitted.
     */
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

            // Each lookup runs only while its field is null. If a custom item layout lacks one of
            // these ids, the field stays null and the lookup repeats on each bind. The guarded
            // setters below then skip that view.
            if(holder.nameText==null) holder.nameText = holder.itemView.findViewById(R.id.wa_text_name);
            if(holder.iconImage==null) holder.iconImage = holder.itemView.findViewById(R.id.wa_image_icon);

            if(holder.nameText!=null) holder.nameText.setText(ai.mName);
            if(holder.iconImage!=null) {
                try {
                    holder.iconImage.setImageDrawable(pm.getApplicationIcon(ai.mPackage));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // Clearing the drawable keeps a recycled cell from showing the icon of the app
                    // it was bound to before.
                    holder.iconImage.setImageDrawable(null);
                }
            }

            holder.itemView.setTag(ai);
        }

        @Override
        public int getItemCount()
        {
            // With mMaxCount 3, five white apps give 3 rows and two apps give 2 rows. With -1 the
            // full count is returned.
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
        if(mItemClickListener!=null)
        {
            mItemClickListener.onClick(v);
        }
        else
        {
            // Any exception from reading the tag or starting the activity is printed, and the
            // click is otherwise ignored.
            try {
                AppInfo inf = (AppInfo) v.getTag();
                startActivity(App.mContext.getPackageManager().getLaunchIntentForPackage(inf.mPackage));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
