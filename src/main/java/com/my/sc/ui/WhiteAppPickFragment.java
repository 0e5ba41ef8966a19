/*
 * Lets the user pick white-listed apps from every app AppManager returns, shown as a four-column
 * grid of cells with an icon, a name and a check box. onActivityCreated builds the grid once. Each
 * tap goes to onClick, which reads the AppInfo tagged on the cell and adds it to or removes it
 * from AppManager's white list. It then rebinds all rows so that each check box follows its
 * AppInfo's mIsWhiteApp flag.
 */
package com.my.sc.ui;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lf.app.App;
import com.my.m.R;
import com.my.sc.app.AppInfo;
import com.my.sc.app.AppManager;

import java.util.List;

public class WhiteAppPickFragment extends Fragment implements View.OnClickListener
{
    PackageManager pm = App.mContext.getPackageManager();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return View.inflate(getContext(), R.layout.base_layout_simple_fenye_3, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        RecyclerView recyclerView = getView().findViewById(R.id.simple_fenye_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        MyListAdapter adapter = new MyListAdapter(diffCallback);
        adapter.submitList(AppManager.getInstance().getAllApps());
        recyclerView.setAdapter(adapter);
        //还是取消下拉刷新
        SwipeRefreshLayout refreshLayout= (SwipeRefreshLayout)getView();
        refreshLayout.setEnabled(false);
    }

    public class VH extends RecyclerView.ViewHolder
    {
        View layout;
        TextView nameText;
        ImageView iconImage;
        CheckBox checkBox;
        public VH(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(WhiteAppPickFragment.this);
        }
    }

    /**
     * Because areContentsTheSame returns false, every matched item is rebound after a list
     * submission.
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
            View view = View.inflate(getContext(), com.my.app.R.layout.sc_item_app_pick, null);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position)
        {
            AppInfo ai = getItem(position);

            // The views are looked up on first bind and cached in the holder. Unlike the white-app
            // grid, the results are used without null checks, so the item layout must contain all
            // three ids.
            if(holder.nameText==null) holder.nameText = holder.itemView.findViewById(com.my.app.R.id.us_text_name);
            if(holder.iconImage==null) holder.iconImage = holder.itemView.findViewById(com.my.app.R.id.us_image_icon);
            if(holder.checkBox==null) holder.checkBox = holder.itemView.findViewById(com.my.app.R.id.ap_check);

            holder.nameText.setText(ai.mName);

            // An app the package manager cannot find only prints a stack trace; the rest of the
            // row is still bound.
            try {
                Glide.with(getContext()).load(pm.getApplicationIcon(ai.mPackage)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(holder.iconImage);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Both branches are needed because holders are recycled: a cell reused from a selected
            // app must have its box unchecked and hidden again. INVISIBLE keeps the box's space,
            // so every cell keeps the same layout.
            holder.checkBox.setChecked(ai.mIsWhiteApp);
            if(ai.mIsWhiteApp) {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            else {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }

            // onClick reads this tag to find which app was tapped.
            holder.itemView.setTag(ai);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Fetched before any change, so its size is the number of apps already selected.
        List<AppInfo> whiteApps = AppManager.getInstance().getWhiteApps();

        AppInfo info = (AppInfo)v.getTag();
        if(info.mIsWhiteApp) AppManager.getInstance().removeWhite(info);
        else {
            // With five apps already chosen, tapping a sixth unselected app shows a toast and
            // returns before the grid is refreshed. Tapping a selected app removes it whatever the
            // count.
            if(whiteApps.size()>=5)
            {
                Toast.makeText(getContext(), "最多选5个白名单应用哦！", Toast.LENGTH_SHORT).show();
                return;
            }
            else
            {
                AppManager.getInstance().addWhite(info);
            }
        }
        RecyclerView recyclerView = getView().findViewById(R.id.simple_fenye_list);
        MyListAdapter adapter = (MyListAdapter)recyclerView.getAdapter();
        // Rebinds every row from the adapter's current list, with no new submission, so the check
        // boxes show whatever mIsWhiteApp now holds.
        adapter.notifyDataSetChanged();
    }
}
