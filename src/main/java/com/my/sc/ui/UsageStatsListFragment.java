/*
 * Lists apps from AppManager, with each row showing the app's name, icon, used time and a progress
 * bar scaled to five hours. On Lollipop and later, onActivityCreated submits the app list to a
 * ListAdapter and turns off pull-to-refresh on the root view; below that, no adapter is set. A
 * parent can cap the number of visible rows with setMaxCount. Rows look up their child views the
 * first time they are bound and reuse them after that.
 */
package com.my.sc.ui;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lf.app.App;
import com.my.m.R;
import com.my.sc.app.AppInfo;
import com.my.sc.app.AppManager;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class UsageStatsListFragment extends Fragment {
    /**
     * Taken from the application context when the fragment is constructed, and used only to load
     * row icons.
     */
    PackageManager pm = App.mContext.getPackageManager();

    /**
     * A value of -1 means no cap on the number of rows.
     */
    int mMaxCount = -1;

    /**
     * Because areContentsTheSame always returns false, each item that matches by equals is rebound
     * whenever a new list is submitted.
     */
    private DiffUtil.ItemCallback<AppInfo> diffCallback = new DiffUtil.ItemCallback<AppInfo>() {
        @Override
        public boolean areItemsTheSame(@NonNull AppInfo oldItem, @NonNull AppInfo newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull AppInfo oldItem, @NonNull AppInfo newItem) {
            return false;
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            return;
        }
        RecyclerView recyclerView = getView().findViewById(R.id.simple_fenye_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        MyListAdapter adapter = new MyListAdapter(diffCallback);

        adapter.submitList(AppManager.getInstance().getAllApps());
        recyclerView.setAdapter(adapter);
        // The layout's root must be a SwipeRefreshLayout. It is disabled, so pulling the list down
        // does nothing.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView();
        refreshLayout.setEnabled(false);
    }

    public void setMaxCount(int count) {
        this.mMaxCount = count;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.base_layout_simple_fenye_3, null);
    }

    public class MyListAdapter extends ListAdapter<AppInfo, VH> {
        /**
         * Durations in milliseconds.
         */
        int fiveHours = 18000000;
        int oneHour = 3600000;
        /**
         * Both formats render a duration in milliseconds as a time of day. minuteFormat shows only
         * the minutes, so it is used only below one hour.
         */
        SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH时mm分");
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm分");
        String lessMin = "<1分";

        protected MyListAdapter(@NonNull DiffUtil.ItemCallback<AppInfo> diffCallback) {
            super(diffCallback);
            // Durations are formatted as times of day in GMT, so no zone offset is added.
            hourMinuteFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            minuteFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH();
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            AppInfo app = getItem(position);
            // Child views are looked up once per holder and cached, so rebinding a recycled row
            // skips the lookups.
            if (holder.nameText == null) {
                holder.nameText = holder.itemView.findViewById(com.my.app.R.id.us_text_name);
            }
            if (holder.durationText == null) {
                holder.durationText = holder.itemView.findViewById(com.my.app.R.id.us_text_duration);
            }
            if (holder.iconImage == null) {
                holder.iconImage = holder.itemView.findViewById(com.my.app.R.id.us_image_icon);
            }
            if (holder.progressBar == null) {
                holder.progressBar = holder.itemView.findViewById(com.my.app.R.id.us_progress);
                // The progress bar's maximum is set once, when the holder first resolves the bar.
                holder.progressBar.setMax(fiveHours);
            }

            holder.nameText.setText(app.mName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Usage under a minute shows "<1分" with an empty bar. Below Lollipop, neither the
                // duration nor the progress is touched.
                if (app.mUsedTime < 60000) {
                    holder.durationText.setText(lessMin);
                    holder.progressBar.setProgress(0);
                } else {
                    // 按 GMT 的时刻格式化时长
                    if (oneHour <= app.mUsedTime) {
                        // Example: 5,400,000 ms formats as 01时30分.
                        holder.durationText.setText(hourMinuteFormat.format(app.mUsedTime));
                    }else {
                        // 1,500,000 ms formats as "25分".
                        holder.durationText.setText(minuteFormat.format(app.mUsedTime));
                    }

                    // The progress is the used time in milliseconds, and ProgressBar clamps it to
                    // the five-hour maximum. Six hours (21,600,000 ms) therefore shows a full bar.
                    holder.progressBar.setProgress((int)app.mUsedTime);
                }
            }

            // If the package is not installed, the icon is cleared, so a recycled row does not keep
            // its previous icon.
            try {
                holder.iconImage.setImageDrawable(pm.getApplicationIcon(app.mPackage));
            }catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                holder.iconImage.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            // With a cap of 3, ten apps show 3 rows and two apps show 2; a cap of -1 shows them
            // all.
            if (-1 != mMaxCount && super.getItemCount() >= mMaxCount) {
                return mMaxCount;
            }
            return super.getItemCount();
        }
    }

    public class VH extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView durationText;
        ImageView iconImage;
        ProgressBar progressBar;

        public VH() {
            // Each holder inflates its own row layout with no parent, using the fragment's
            // context.
            super(View.inflate(getContext(), com.my.app.R.layout.sc_item_usage_stats, null));
        }
    }
}
