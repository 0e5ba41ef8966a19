/*
 * Shows a list of apps as a five-column grid of icons and names, capped at an optional maximum
 * count. The host supplies the apps with setAppInfos, and can set the row layout, the cap and a
 * click handler, before the view is built. The adapter is handed the fragment's own mAppInfos list
 * object, and onResume forces a full rebind so the current contents and icons are shown. Each row
 * carries its AppInfo as the view tag, and the fragment's onClick uses it: it calls the custom
 * listener if one is set, otherwise it launches that package.
 */
package com.my.sc.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends Fragment implements View.OnClickListener{

    /**
     * Read in a field initializer, so App.mContext must already be set when the fragment is
     * constructed.
     */
    PackageManager pm = App.mContext.getPackageManager();

    List<AppInfo> mAppInfos = new ArrayList<>();
    /**
     * Read only in onCreateViewHolder, so a new layout id affects holders created after the
     * change; rows already inflated keep the old layout.
     */
    int mItemLayoutId = R.layout.sc_item_white_app;
    View.OnClickListener mItemClickListener;
    /**
     * -1 disables the cap enforced in getItemCount.
     */
    int mMaxCount = -1;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView recyclerView = getView().findViewById(com.my.m.R.id.simple_fenye_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        MyListAdapter adapter = new MyListAdapter(diffCallback);
        // submitList keeps a reference to mAppInfos itself. Later calls to setAppInfos change that
        // same list, and the change appears on the next notifyDataSetChanged.
        adapter.submitList(mAppInfos);
        recyclerView.setAdapter(adapter);
        // The root inflated in onCreateView must be a SwipeRefreshLayout for this cast.
        // Pull-to-refresh is switched off because there is nothing to reload.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) getView();
        layout.setEnabled(false);
    }

    public void setItemLayoutId(int itemLayoutId) {
        mItemLayoutId = itemLayoutId;
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    public void setAppInfos(List<AppInfo> appInfos) {
        // Copies the entries into the existing list instead of replacing it, so the adapter's
        // reference stays valid.
        mAppInfos.clear();
        mAppInfos.addAll(appInfos);


    }

    public class MyListAdapter extends ListAdapter<AppInfo, VH> {

        protected MyListAdapter(@NonNull DiffUtil.ItemCallback<AppInfo> diffCallback) {
            super(diffCallback);
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(View.inflate(getContext(), mItemLayoutId, null));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            AppInfo appInfo = getItem(position);
            // The views are looked up on the first bind and cached in the holder. A custom layout
            // without these ids simply leaves that part unbound.
            if (holder.nameText == null)
                holder.nameText = holder.itemView.findViewById(R.id.wa_text_name);
            if (holder.iconImage == null)
                holder.iconImage = holder.itemView.findViewById(R.id.wa_image_icon);
            if (holder.nameText != null)
                holder.nameText.setText(appInfo.mName);
            if (holder.iconImage != null) {

                try {
                    // An uninstalled package throws NameNotFoundException. The icon is then
                    // cleared, so a recycled row cannot show the previous app's icon.
                    holder.iconImage.setImageDrawable(pm.getApplicationIcon(appInfo.mPackage));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    holder.iconImage.setImageDrawable(null);
                }

            }
            // onClick reads this tag to know which app was tapped.
            holder.itemView.setTag(appInfo);
        }

        @Override
        public int getItemCount() {
            // Example: with a cap of 10, a list of 12 shows 10 items and a list of 8 shows 8. A
            // cap of 0 shows nothing.
            if (-1 != mMaxCount && super.getItemCount() >= mMaxCount)
                return mMaxCount;
            return super.getItemCount();
        }
    }

    private DiffUtil.ItemCallback<AppInfo> diffCallback = new DiffUtil.ItemCallback<AppInfo>() {
        @Override
        public boolean areItemsTheSame(@NonNull AppInfo oldItem, @NonNull AppInfo newItem) {
            // Items match when AppInfo.equals says so, so identity depends on how AppInfo defines
            // equals.
            if (oldItem.equals(newItem)) {
                return true;
            }
            return false;

        }

        @Override
        public boolean areContentsTheSame(@NonNull AppInfo oldItem, @NonNull AppInfo newItem) {
            // Always rebind so icons and names are refreshed
            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        RecyclerView recyclerView = getView().findViewById(com.my.m.R.id.simple_fenye_list);
        MyListAdapter adapter = (MyListAdapter) recyclerView.getAdapter();
        // Rebinds every row on each resume, which also picks up list changes made while the
        // fragment was paused.
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.my.m.R.layout.base_layout_simple_fenye_3, null);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
                mItemClickListener.onClick(v);
        } else {
            try {
                // The tag is the AppInfo set in onBindViewHolder. A failure here, such as a
                // package with no launch intent, is caught and printed.
                AppInfo info = (AppInfo) v.getTag();
                startActivity(App.mContext.getPackageManager().getLaunchIntentForPackage(info.mPackage));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        mItemClickListener = clickListener;
    }

    public class VH extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView iconImage;

        public VH(View itemView) {
            super(itemView);
            // Every row reports to the fragment's onClick, which chooses between the custom
            // listener and launching the app.
            itemView.setOnClickListener(AppListFragment.this);
        }
    }
}
