package com.my.sc.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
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
import com.lf.controler.tools.GsonUtil;
import com.lf.view.tools.TimeFormatUtils;
import com.my.app.R;
import com.my.sc.control.AppLock;
import com.my.sc.control.ControlManager;

import java.text.SimpleDateFormat;

public class AppLockListFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Layout inflated for each row in onCreateViewHolder; setItemLayoutId must run before rows are
     * created, and the layout needs al_switch and the al_button_edit, al_button_delete,
     * al_button_close and al_layout_edit views, because VH looks them up without a null check.
     */
    int mItemLayoutId = R.layout.sc_item_app_lock;
    /**
     * Row cap read by getItemCount; -1 means no cap.
     */
    int mMaxCount = -1;
    View.OnClickListener mItemClickListener;
    /**
     * Used in onBindViewHolder to load each locked package's icon.
     */
    PackageManager pm = App.mContext.getPackageManager();

    static final int ACTION_DELETE = 0;
    static final int ACTION_TOGGLE = 1;
    static final int ACTION_UPDATE = 2;
    /**
     * Holds the action chosen in onClick until it runs, either at once or after LockPunishActivity
     * returns in onActivityResult; it is reset to -1 after each use.
     */
    int mAction = -1;

    /**
     * Items match by equals, but areContentsTheSame always answers false, so each matching item is
     * rebound on every submitList.
     */
    private DiffUtil.ItemCallback<AppLock> diffCallback = new DiffUtil.ItemCallback<AppLock>() {
        @Override
        public boolean areItemsTheSame(@NonNull AppLock oldItem, @NonNull AppLock newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull AppLock oldItem, @NonNull AppLock newItem) {
            return false;
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view comes from onCreateView, so this runs after it; one span makes the grid a
        // single column.
        RecyclerView recyclerView = getView().findViewById(com.my.m.R.id.simple_fenye_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
        MyListAdapter adapter = new MyListAdapter(diffCallback);
        // The list from ControlManager is submitted only once, here; later changes reach the
        // screen through notifyDataSetChanged.
        adapter.submitList(ControlManager.getInstance().getAppLocks());
        recyclerView.setAdapter(adapter);
        // The inflated root is cast to SwipeRefreshLayout and pull-to-refresh is turned off.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView();
        refreshLayout.setEnabled(false);
    }


    public void setItemLayoutId(int itemLayoutId) {
        mItemLayoutId = itemLayoutId;
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row from the AppLock objects the adapter holds, so changes to them since
        // the last bind are shown on return.
        MyListAdapter adapter = (MyListAdapter) ((RecyclerView) getView().findViewById(com.my.m.R.id.simple_fenye_list)).getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // No parent is passed, so the layout's root layout parameters are not applied.
        View view = inflater.inflate(com.my.m.R.layout.base_layout_simple_fenye_3, null);

        return view;
    }


    /**
     * Carries out one of the ACTION_ constants on a lock; any other value, such as -1, does
     * nothing.
     */
    private void changAppLock(int action, AppLock data) {
        if (action == ACTION_DELETE) {
            // The adapter's list was submitted once, so the rows are redrawn here from whatever
            // list that is.
            ControlManager.getInstance().removeAppLock(data);
            MyListAdapter adapter = (MyListAdapter) ((RecyclerView) getView().findViewById(com.my.m.R.id.simple_fenye_list)).getAdapter();
            adapter.notifyDataSetChanged();
        } else if (action == ACTION_TOGGLE) {
            // Flips is_open and hands the same object back to addAppLock to be stored.
            data.is_open = !data.is_open;
            ControlManager.getInstance().addAppLock(data);
        } else if (action == ACTION_UPDATE) {
            try {
                Intent i = new Intent();
                i.setClass(getContext(), AppLockSettingsActicity.class);
                // The lock goes to AppLockSettingsActicity as Gson JSON under the "data" extra;
                // any failure while starting it is only printed.
                i.putExtra("data", GsonUtil.getGson().toJson(data));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Once set, taps on a row body go to this listener instead of opening the settings screen.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }


    @Override
    public void onClick(View view) {
        View parent = view;
        // Climbs from the tapped child up to the row view, whose tag onBindViewHolder set to its
        // AppLock.
        while (!(parent.getTag() instanceof AppLock)) {
            parent = ((View) parent.getParent());
        }

        final AppLock data = (AppLock) parent.getTag();
        //如果是处于惩罚期间，弹窗需要输入
        long delta = System.currentTimeMillis() - data.update_time;
        // needPunish stays true unless the time since update_time is strictly between 6 hours
        // (21,600,000 ms) and 30 days (2,592,000,000 ms); only a false value routes the tap
        // through LockPunishActivity below. For example, a lock updated 2 hours ago has needPunish
        // true and its action runs at once.
        boolean needPunish = true;
        if (delta < 1000L * 60 * 60 * 24 * 30 && delta > 1000L * 60 * 60 * 6) {
            needPunish = false;
        }

        // Tapping the edit panel itself or its close button just hides the panel and runs no
        // action.
        if (view.getId() == R.id.al_layout_edit) {
            view.setVisibility(View.GONE);
            return;
        } else if (view.getId() == R.id.al_button_close) {
            parent.findViewById(R.id.al_layout_edit).setVisibility(View.GONE);
            return;
        } else if (view.getId() == R.id.al_switch && !data.is_open) {
            data.is_open = !data.is_open;
            ControlManager.getInstance().addAppLock(data);
            return;
        } else if (view.getId() == R.id.al_switch) {
            mAction = ACTION_TOGGLE;
        } else if (view.getId() == R.id.al_button_delete) {
            parent.findViewById(R.id.al_layout_edit).setVisibility(View.GONE);
            mAction = ACTION_DELETE;
        } else {
            parent.findViewById(R.id.al_layout_edit).setVisibility(View.GONE);
            // A listener from setItemClickListener replaces the edit action, so the tap carries no
            // action, not one left from a cancelled punish screen.
            if (mItemClickListener != null) {
                mAction = -1;
                mItemClickListener.onClick(view);
            } else {
                mAction = ACTION_UPDATE;
            }
        }

        // The chosen action stays in mAction while LockPunishActivity runs and is applied in
        // onActivityResult; on the direct path it runs now and is cleared.
        if (!needPunish) {
            Intent i = new Intent();
            i.setClass(getContext(), LockPunishActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("data", GsonUtil.getGson().toJson(data));
            startActivityForResult(i, mRequestCode);
        } else {
            changAppLock(mAction, data);
            mAction = -1;
        }

    }

    /**
     * Request code that onActivityResult matches to recognise LockPunishActivity's result.
     */
    int mRequestCode = 2384;

    @Override
    public boolean onLongClick(View view) {
        // Long press shows the row's edit panel; returning true keeps a click from also firing.
        view.findViewById(R.id.al_layout_edit).setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves mAction as it was until the next tap
        // overwrites it.
        if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
            String str = data.getStringExtra("data");
            if (!TextUtils.isEmpty(str)) {
                // The action is applied to the lock decoded from the returned JSON, not to the
                // object tagged on the row.
                AppLock returnedLock = GsonUtil.getGson().fromJson(str, AppLock.class);
                changAppLock(mAction, returnedLock);
                mAction = -1;
            }
        }
    }

    /**
     * Pattern for the start and end times in the slice text.
     */
    SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    /**
     * Binds AppLock rows into VH; any view the item layout lacks is null in the holder and is
     * skipped.
     */
    public class MyListAdapter extends ListAdapter<AppLock, VH> {
        protected MyListAdapter(@NonNull DiffUtil.ItemCallback<AppLock> diffCallback) {
            super(diffCallback);
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = View.inflate(getContext(), mItemLayoutId, null);
            return new VH(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // Each optional view below is set or cleared on every bind, because holders are reused
            // and would otherwise keep an earlier row's icons or visibility.
            AppLock data = getItem(position);
            if (holder.iconImage1 != null) {
                // Shows up to seven app icons, one per slot, and clears the slots beyond the list
                // size. If a package is not installed, its slot is cleared too.
                if (data.apps.size() > 0) {
                    try {
                        holder.iconImage1.setImageDrawable(pm.getApplicationIcon(data.apps.get(0).mPackage));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        holder.iconImage1.setImageDrawable(null);
                    }
                } else {
                    holder.iconImage1.setImageDrawable(null);
                }
            }
            if (holder.iconImage2 != null) {
                if (data.apps.size() > 1) {
                    try {
                        holder.iconImage2.setImageDrawable(pm.getApplicationIcon(data.apps.get(1).mPackage));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        holder.iconImage2.setImageDrawable(null);
                    }
                } else {
                    holder.iconImage2.setImageDrawable(null);
                }
            }
            if (holder.iconImage3 != null) {
                if (data.apps.size() > 2) {
                    try {
                        holder.iconImage3.setImageDrawable(pm.getApplicationIcon(data.apps.get(2).mPackage));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        holder.iconImage3.setImageDrawable(null);
                    }
                } else {
                    holder.iconImage3.setImageDrawable(null);
                }
            }
            if (holder.iconImage4 != null) {
                if (data.apps.size() > 3) {
                    try {
                        holder.iconImage4.setImageDrawable(pm.getApplicationIcon(data.apps.get(3).mPackage));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        holder.iconImage4.setImageDrawable(null);
                    }
                } else {
                    holder.iconImage4.setImageDrawable(null);
                }
            }
            if (holder.iconImage5 != null) {
                if (data.apps.size() > 4) {
                    try {
                        holder.iconImage5.setImageDrawable(pm.getApplicationIcon(data.apps.get(4).mPackage));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        holder.iconImage5.setImageDrawable(null);
                    }
                } else {
                    holder.iconImage5.setImageDrawable(null);
                }
            }
            if (holder.iconImage6 != null) {
                if (data.apps.size() > 5) {
                    try {
                        holder.iconImage6.setImageDrawable(pm.getApplicationIcon(data.apps.get(5).mPackage));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        holder.iconImage6.setImageDrawable(null);
                    }
                } else {
                    holder.iconImage6.setImageDrawable(null);
                }
            }
            if (holder.iconImage7 != null) {
                if (data.apps.size() > 6) {
                    try {
                        holder.iconImage7.setImageDrawable(pm.getApplicationIcon(data.apps.get(6).mPackage));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        holder.iconImage7.setImageDrawable(null);
                    }
                } else {
                    holder.iconImage7.setImageDrawable(null);
                }
            }

            // One label per weekday value 0 to 6; a label is shown only when week contains its
            // number.
            if (holder.weekTextView1 != null) {
                if (data.week.contains(1)) {
                    holder.weekTextView1.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView1.setVisibility(View.GONE);
                }
            }
            if (holder.weekTextView2 != null) {
                if (data.week.contains(2)) {
                    holder.weekTextView2.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView2.setVisibility(View.GONE);
                }
            }
            if (holder.weekTextView3 != null) {
                if (data.week.contains(3)) {
                    holder.weekTextView3.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView3.setVisibility(View.GONE);
                }
            }
            if (holder.weekTextView4 != null) {
                if (data.week.contains(4)) {
                    holder.weekTextView4.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView4.setVisibility(View.GONE);
                }
            }
            if (holder.weekTextView5 != null) {
                if (data.week.contains(5)) {
                    holder.weekTextView5.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView5.setVisibility(View.GONE);
                }
            }
            if (holder.weekTextView6 != null) {
                if (data.week.contains(6)) {
                    holder.weekTextView6.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView6.setVisibility(View.GONE);
                }
            }
            if (holder.weekTextView0 != null) {
                if (data.week.contains(0)) {
                    holder.weekTextView0.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView0.setVisibility(View.GONE);
                }
            }
            if (holder.al_switch != null) {
                holder.al_switch.setChecked(data.is_open);
            }

            if (holder.durationText != null) {
                // Splits duration into hours and remainder, e.g. 90 gives "可用时长:1小时30分钟" and 45
                // gives "可用时长:45分钟".
                int hour = data.duration / 60;
                int min = data.duration % 60;
                String str = "";
                if (hour > 0) {
                    str = str + hour + "小时";
                }
                if (min > 0) {
                    str = str + min + "分钟";
                }
                holder.durationText.setText("可用时长:" + str);

                // A zero or negative duration hides the text even though it was set above.
                if (data.duration > 0) {
                    holder.durationText.setVisibility(View.VISIBLE);
                } else {
                    holder.durationText.setVisibility(View.GONE);
                }
            }

            if (holder.sliceText != null) {
                // Each slice adds a space and its start-end pair in HH:mm form after the "不可用:"
                // prefix.
                if (data.time_slice.size() > 0) {
                    holder.sliceText.setVisibility(View.VISIBLE);
                    String str = "不可用:";
                    for (AppLock.TimeSlice timeSlice : data.time_slice) {
                        str = str + " " + TimeFormatUtils.longToString(timeSlice.start, format) + "-" + TimeFormatUtils.longToString(timeSlice.end, format);

                    }
                    holder.sliceText.setText(str);
                } else {
                    holder.sliceText.setVisibility(View.GONE);
                }
            }

            // onClick finds the row's lock through this tag, so it must be set on every bind.
            holder.itemView.setTag(data);
        }

        @Override
        public int getItemCount() {
            // Caps the row count at mMaxCount when one is set, e.g. a cap of 3 over 5 locks shows
            // 3; a list shorter than the cap shows in full.
            if (-1 != mMaxCount && super.getItemCount() >= mMaxCount) {
                return mMaxCount;
            } else {
                return super.getItemCount();
            }
        }
    }

    public class VH extends RecyclerView.ViewHolder {
        ImageView iconImage;
        ImageView iconImage1;
        ImageView iconImage2;
        ImageView iconImage3;
        ImageView iconImage4;
        ImageView iconImage5;
        ImageView iconImage6;
        ImageView iconImage7;
        TextView weekTextView1, weekTextView2, weekTextView3, weekTextView4, weekTextView5, weekTextView6, weekTextView0;
        Switch al_switch;
        RecyclerView recyclerView;
        TextView durationText;
        TextView sliceText;

        /**
         * Routes taps and long presses on the row and on its switch and edit, delete, close and
         * panel views to the fragment's onClick and onLongClick, which tell them apart by view id.
         */
        public VH(View view) {
            super(view);
            view.setOnClickListener(AppLockListFragment.this);
            view.setOnLongClickListener(AppLockListFragment.this);
            iconImage1 = view.findViewById(R.id.al_image_app1);
            iconImage2 = view.findViewById(R.id.al_image_app2);
            iconImage3 = view.findViewById(R.id.al_image_app3);
            iconImage4 = view.findViewById(R.id.al_image_app4);
            iconImage5 = view.findViewById(R.id.al_image_app5);
            iconImage6 = view.findViewById(R.id.al_image_app6);
            iconImage7 = view.findViewById(R.id.al_image_app7);
            weekTextView1 = view.findViewById(R.id.al_button_week1);
            weekTextView2 = view.findViewById(R.id.al_button_week2);
            weekTextView3 = view.findViewById(R.id.al_button_week3);
            weekTextView4 = view.findViewById(R.id.al_button_week4);
            weekTextView5 = view.findViewById(R.id.al_button_week5);
            weekTextView6 = view.findViewById(R.id.al_button_week6);
            weekTextView0 = view.findViewById(R.id.al_button_week0);
            al_switch = view.findViewById(R.id.al_switch);
            al_switch.setOnClickListener(AppLockListFragment.this);
            durationText = view.findViewById(R.id.al_text_duration);
            sliceText = view.findViewById(R.id.al_text_slice);
            view.findViewById(R.id.al_button_edit).setOnClickListener(AppLockListFragment.this);
            view.findViewById(R.id.al_button_delete).setOnClickListener(AppLockListFragment.this);
            view.findViewById(R.id.al_button_close).setOnClickListener(AppLockListFragment.this);
            view.findViewById(R.id.al_layout_edit).setOnClickListener(AppLockListFragment.this);
        }
    }
}
