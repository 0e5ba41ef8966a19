/*
 * Shows the lock plans held by ControlManager as a one-column list and turns taps on a row into a
 * delete, an on/off toggle or an edit action. The nested adapter and holder build each row, tag it
 * with its LockPlan and send every click and long click back to this fragment. onClick finds the
 * plan through that tag and stores the chosen action in mAction. It then either applies the action
 * at once or, for an open plan inside the time window, first starts LockPunishActivity;
 * onActivityResult applies the stored action to the plan that screen returns.
 */
package com.my.sc.ui;

import android.app.Activity;
import android.content.Intent;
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
import com.my.sc.control.LockPlan;

import java.text.SimpleDateFormat;

public class LockPlanListFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Row layout used by the adapter; change it with setItemLayoutId before onActivityCreated,
     * because holders inflate it as they are created.
     */
    int mItemLayoutId = R.layout.sc_item_lock_plan;
    View.OnClickListener mItemClickListener;
    /**
     * -1 means no cap; any other value limits how many rows getItemCount reports.
     */
    int mMaxCount = -1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs onCreateView's layout to hold a RecyclerView with this id, and getView to be
        // non-null, which holds once the view exists.
        RecyclerView recyclerView = getView().findViewById(com.my.m.R.id.simple_fenye_list);

        GridLayoutManager grid = new GridLayoutManager(getContext(),1);

        recyclerView.setLayoutManager(grid);

        // The inflated layout's root must be a SwipeRefreshLayout or this cast fails; pulling to
        // refresh is turned off because the list is only loaded here.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)getView();
        refreshLayout.setEnabled(false);
        MyListAdapter itemAdapter = new MyListAdapter(diffCallback);
        // The list is submitted once; later changes reach the screen only through
        // notifyDataSetChanged, never through a new submitList.
        itemAdapter.submitList(ControlManager.getInstance().getLockPlans());

        recyclerView.setAdapter(itemAdapter);

    }

    public void setItemLayoutId(int  itemLayoutId) {
        this.mItemLayoutId = itemLayoutId;
    }

    public void setMaxCount(int count) {
        this.mMaxCount = count;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter set in onActivityCreated, which runs before onResume, so the cast finds it;
        // every row is rebound on return, for example after the settings or punish screen closes.
        RecyclerView recyclerView = getView().findViewById(com.my.m.R.id.simple_fenye_list);

        MyListAdapter itemAdapter = (MyListAdapter)recyclerView.getAdapter();

        itemAdapter.notifyDataSetChanged();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent, so the root's own layout params are not applied.
        View view = inflater.inflate(com.my.m.R.layout.base_layout_simple_fenye_3, null);

        return view;
    }

    @Override
    public void onClick(View v) {

        View rowView = v;

        // Climbs from the tapped child up to the row root, the one view that onBindViewHolder tags
        // with a LockPlan; the tapped view must sit inside a bound row.
        while (!(rowView.getTag() instanceof LockPlan)) {
            rowView = (View) rowView.getParent();
        }
        LockPlan lockPlan = (LockPlan) rowView.getTag();

        // Plans last updated between 6 hours and 30 days ago go through the punish screen first.
        boolean bool = ( System.currentTimeMillis() - lockPlan.update_time < 1000L * 60 * 60 * 24 * 30)
                && ( System.currentTimeMillis() - lockPlan.update_time > 1000L * 60 * 60 * 6 );

        // Tapping the edit overlay itself hides it; like the close button, this returns before the
        // punish check, so it never opens that screen.
        if (v.getId() == R.id.al_layout_edit) {
            v.setVisibility(View.GONE);
            return;
        } else if (v.getId() == R.id.al_button_close) {
            rowView.findViewById(R.id.al_layout_edit).setVisibility(View.GONE);
            return;
        } else if (v.getId() == R.id.al_switch) {
            // By now the Switch has already flipped its own checked state; the plan's is_open
            // changes only when changLockPlan runs.
            mAction = ACTION_TOGGLE;
        } else {
            if (v.getId() == R.id.al_button_delete) {
                rowView.findViewById(R.id.al_layout_edit).setVisibility(View.GONE);
                mAction = ACTION_DELETE;
            } else {
                rowView.findViewById(R.id.al_layout_edit).setVisibility(View.GONE);
                // When a listener is set, the body click goes to it and carries no action, so a
                // choice left from a cancelled punish screen does not run on this plan.
                if (mItemClickListener != null) {
                    mAction = -1;
                    mItemClickListener.onClick(v);
                } else {
                    mAction = ACTION_UPDATE;
                }
            }
        }

        // Uses is_open from before any change, so a closed plan acts at once. Example: last
        // updated 2 days ago is 172,800,000 ms, below 30 days (2,592,000,000) and above 6 hours
        // (21,600,000), so an open plan goes to the punish screen and mAction waits for its
        // result.
        if (bool && lockPlan.is_open) {
            Intent intent = new Intent();
            intent.setClass(getContext(), LockPunishActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("lock_plan", GsonUtil.getGson().toJson(lockPlan));
            startActivityForResult(intent, mRequestCode);

            return;
        }

        // Reached only when no punish screen is needed; mAction is cleared after so a later result
        // cannot reuse it.
        changLockPlan(mAction, lockPlan);

        mAction = -1;
    }

    /**
     * Applies one of the three actions to the plan; any other value, including -1, does nothing.
     */
    private void changLockPlan(int action, LockPlan lockPlan) {

        if (action == ACTION_DELETE) {
            ControlManager.getInstance().removeLockPlan(lockPlan);

            // Rebinds every row from the adapter's current list; it does not submit a new list.
            RecyclerView recyclerView = getView().findViewById(com.my.m.R.id.simple_fenye_list);

            MyListAdapter itemAdapter = (MyListAdapter)recyclerView.getAdapter();

            itemAdapter.notifyDataSetChanged();

        } else if (action == ACTION_TOGGLE){
            lockPlan.is_open = !lockPlan.is_open;
            // The flipped plan is handed back to ControlManager; no rebind follows, since the
            // switch already shows the new state.
            ControlManager.getInstance().addLockPlan(lockPlan);
        } else if (action == ACTION_UPDATE) {
            try {
                Intent intent = new Intent();

                intent.setClass(getContext(), LockPlanSettingsActicity.class);
                // The plan goes to the settings screen as JSON under "data"; any failure to start
                // it is printed and ignored.
                intent.putExtra("data", GsonUtil.getGson().toJson(lockPlan));

                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setItemClickListener(View.OnClickListener l) {
        this.mItemClickListener = l;
    }

    @Override
    public boolean onLongClick(View v) {
        // v is always a row root, the only view given this listener; it shows the row's edit
        // overlay. Returning true consumes the press so no click follows.
        v.findViewById(R.id.al_layout_edit).setVisibility(View.VISIBLE);
        return true;
    }

    final static int ACTION_DELETE = 0;
    final static int ACTION_TOGGLE = 1;
    final static int ACTION_UPDATE = 2;

    int mAction = -1;
    /**
     * Matched in onActivityResult so only results from the punish screen are handled here.
     */
    int mRequestCode = 2385;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on RESULT_OK; on cancel mAction stays set until the next tap overwrites or
        // clears it.
        if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {
            String json = data.getStringExtra("lock_plan");

            if (!TextUtils.isEmpty(json)) {
                // Builds a new LockPlan from the returned JSON, so the action runs on that copy,
                // not on the instance held by the list.
                LockPlan lockPlan = GsonUtil.getGson().fromJson(json, LockPlan.class);

                changLockPlan(mAction, lockPlan);

                mAction = -1;
            }
        }
    }

    /**
     * Binds LockPlan items to rows and can cap the reported count with mMaxCount.
     */
    public class MyListAdapter extends ListAdapter<LockPlan, VH> {

        protected MyListAdapter(@NonNull DiffUtil.ItemCallback<LockPlan> diffCallback) {
            super(diffCallback);
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(getContext(), mItemLayoutId, null);

            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            LockPlan lockPlan = getItem(position);

            holder.nameText.setText(lockPlan.name);
            holder.iconImage.setImageDrawable(App.drawable(lockPlan.icon));

            if (holder.weekTextView1 != null) {
                // Week entries 0 to 6 each match one view; a day's view shows only when the plan's
                // week contains that number. Any of these views may be missing from the layout, so
                // each is checked for null.
                if (lockPlan.week.contains(1)){
                    holder.weekTextView1.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView1.setVisibility(View.GONE);
                }
            }

            if (holder.weekTextView2 != null) {
                if (lockPlan.week.contains(2)){
                    holder.weekTextView2.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView2.setVisibility(View.GONE);
                }
            }

            if (holder.weekTextView3 != null) {
                if (lockPlan.week.contains(3)){
                    holder.weekTextView3.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView3.setVisibility(View.GONE);
                }
            }

            if (holder.weekTextView4 != null) {
                if (lockPlan.week.contains(4)){
                    holder.weekTextView4.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView4.setVisibility(View.GONE);
                }
            }

            if (holder.weekTextView5 != null) {
                if (lockPlan.week.contains(5)){
                    holder.weekTextView5.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView5.setVisibility(View.GONE);
                }
            }

            if (holder.weekTextView6 != null) {
                if (lockPlan.week.contains(6)){
                    holder.weekTextView6.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView6.setVisibility(View.GONE);
                }
            }

            if (holder.weekTextView0 != null) {
                if (lockPlan.week.contains(0)){
                    holder.weekTextView0.setVisibility(View.VISIBLE);
                } else {
                    holder.weekTextView0.setVisibility(View.GONE);
                }
            }

            if (holder.al_switch != null) {
                holder.al_switch.setChecked(lockPlan.is_open);
            }

            if (holder.sliceText != null) {
                if (lockPlan.time_slice.size() > 0) {
                    holder.sliceText.setVisibility(View.VISIBLE);
                    String sliceString = "";
                    for (AppLock.TimeSlice slice : lockPlan.time_slice) {
                        // Each slice adds a space and its start and end in HH:mm. Example: two
                        // slices give " 08:00-12:00 14:00-18:00", with a leading space.
                        sliceString += " " + TimeFormatUtils.longToString(slice.start, format) + "-" + TimeFormatUtils.longToString(slice.end, format);
                    }

                    holder.sliceText.setText(sliceString);
                } else {
                    holder.sliceText.setVisibility(View.GONE);
                }
            }

            // The tag set here is what onClick climbs to when a row is tapped.
            holder.itemView.setTag(lockPlan);

        }

        @Override
        public int getItemCount() {
            // Example: 5 plans with mMaxCount 3 report 3, so only the first 3 are bound; with -1
            // all 5 are.
            if (-1 != mMaxCount && super.getItemCount() >= mMaxCount) {
                return mMaxCount;
            }

            return super.getItemCount();
        }

    }

    /**
     * Shared by every bind to format slice times as 24-hour hour and minute.
     */
    SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    public class VH extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;
        TextView nameText;
        ImageView iconImage;
        TextView weekTextView1;
        TextView weekTextView2;
        TextView weekTextView3;
        TextView weekTextView4;
        TextView weekTextView5;
        TextView weekTextView6;
        TextView weekTextView0;
        Switch al_switch;
        TextView sliceText;
        /**
         * The item layout must contain the name, icon, switch, edit, delete, close and overlay
         * views, since these are used without a null check; only the week and slice views are
         * optional.
         */
        public VH(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(LockPlanListFragment.this);
            itemView.setOnLongClickListener(LockPlanListFragment.this);

            nameText = itemView.findViewById(com.my.m.R.id.name);
            iconImage = itemView.findViewById(com.my.m.R.id.icon);
            weekTextView1 = itemView.findViewById(R.id.al_button_week1);
            weekTextView2 = itemView.findViewById(R.id.al_button_week2);
            weekTextView3 = itemView.findViewById(R.id.al_button_week3);
            weekTextView4 = itemView.findViewById(R.id.al_button_week4);
            weekTextView5 = itemView.findViewById(R.id.al_button_week5);
            weekTextView6 = itemView.findViewById(R.id.al_button_week6);
            weekTextView0 = itemView.findViewById(R.id.al_button_week0);
            al_switch = itemView.findViewById(R.id.al_switch);
            al_switch.setOnClickListener(LockPlanListFragment.this);
            sliceText = itemView.findViewById(R.id.al_text_slice);

            itemView.findViewById(R.id.al_button_edit).setOnClickListener(LockPlanListFragment.this);
            itemView.findViewById(R.id.al_button_delete).setOnClickListener(LockPlanListFragment.this);
            itemView.findViewById(R.id.al_button_close).setOnClickListener(LockPlanListFragment.this);
            itemView.findViewById(R.id.al_layout_edit).setOnClickListener(LockPlanListFragment.this);
        }
    }


    /**
     * Items match by equals; contents never count as equal, so every matched item is rebound
     * whenever a list is submitted.
     */
    private DiffUtil.ItemCallback<LockPlan> diffCallback = new DiffUtil.ItemCallback<LockPlan>() {
        @Override
        public boolean areItemsTheSame(@NonNull LockPlan oldItem, @NonNull LockPlan newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull LockPlan oldItem, @NonNull LockPlan newItem) {
            return false;
        }
    };


}
