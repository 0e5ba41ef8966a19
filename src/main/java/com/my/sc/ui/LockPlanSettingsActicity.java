/*
 * Edits one lock plan (its name, icon, weekdays and time slices), then checks it and passes it to
 * ControlManager. onCreate either builds a new plan with all seven days selected or parses the
 * JSON in the "data" extra. refresh repaints every control from mLockPlan, and each handler
 * changes the plan and then either restyles its own view or calls refresh. mTimeSlice is a pending
 * slice shown in the fourth row; once the time dialog has set both of its ends, it is added to the
 * plan and replaced by a fresh one.
 */
package com.my.sc.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.TimeFormatUtils;
import com.my.app.R;
import com.my.sc.control.AppLock;
import com.my.sc.control.ControlManager;
import com.my.sc.control.LockPlan;
import com.my.ui.BaseTitleActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

public class LockPlanSettingsActicity extends BaseTitleActivity {
    /**
     * The plan being edited; every handler reads and writes it, and save hands this same object to
     * ControlManager.
     */
    LockPlan mLockPlan;
    /**
     * Slice being built in the add row; a start or end of -1 means that end has not been picked
     * yet, and addTimeSlice moves it into the plan and puts a fresh instance here.
     */
    AppLock.TimeSlice mTimeSlice= new AppLock.TimeSlice();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_lock_plan_settings);
        DataCollect.getInstance(App.mContext).addEvent(getContext(),"lock_plan_set_show");
        String data = getIntent().getStringExtra("data");
        // No JSON means a new plan: type is set to TYPE_PLAN and days 0 to 6 are all selected, so
        // a user who only picks times gets every day.
        if (TextUtils.isEmpty(data)) {
            mLockPlan= new LockPlan();
            mLockPlan.type= LockPlan.TYPE_PLAN;
            mLockPlan.week.add(0);
            mLockPlan.week.add(1);
            mLockPlan.week.add(2);
            mLockPlan.week.add(3);
            mLockPlan.week.add(4);
            mLockPlan.week.add(5);
            mLockPlan.week.add(6);

        } else {
            // A loaded plan keeps its id through Gson, so save reuses that id instead of making a
            // new one.
            mLockPlan = GsonUtil.getGson().fromJson(data, LockPlan.class);
        }
        // refresh writes the name into the field before the watcher below is attached.
        refresh();
        ((ViewGroup)findViewById(R.id.als_layout_week)).requestFocus();

        ((EditText)findViewById(R.id.ls_edit_name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps mLockPlan.name in step with every edit, so typed text survives when
                // refresh rewrites the field after a slice is added or removed.
                mLockPlan.name= s.toString();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    private void refresh() {
        // Nothing to draw before onCreate has made a plan.
        if (mLockPlan == null) return;
        ((TextView)findViewById(R.id.ls_edit_name)).setText(mLockPlan.name);
        // Passing null leaves the icon unchanged and only repaints the highlight from
        // mLockPlan.icon.
        setIcon(null);
        ViewGroup layout = ((ViewGroup)findViewById(R.id.als_layout_week));
        for (int i = 0; i < layout.getChildCount() ; i ++) {
            View child = layout.getChildAt(i);
            // Only children with a tag are weekday buttons; the tag must hold a day number such as
            // "3", since Integer.valueOf throws on anything else. Selected days get the button_1
            // style and the rest get button_2, the same pair setWeek uses.
            if (child.getTag() != null) {
                String tag = (String)child.getTag();
                Integer v = Integer.valueOf(tag);
                if (mLockPlan.week.contains(v)) {
                    child.setBackgroundResource(com.my.m.R.drawable.button_1_bg);
                    ((Button)child).setTextColor(getResources().getColor(com.my.m.R.color.button_1_text_normal));
                } else {
                    child.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
                    ((Button)child).setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
                }
            }
        }


        SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
        // All four rows are hidden first and then shown by count: rows 1 to 3 mirror slices 0 to
        // 2, and slices past the third are never shown.
        findViewById(R.id.als_layout_ts1).setVisibility(View.GONE);
        findViewById(R.id.als_layout_ts2).setVisibility(View.GONE);
        findViewById(R.id.als_layout_ts3).setVisibility(View.GONE);
        findViewById(R.id.als_layout_ts4).setVisibility(View.GONE);
        if (mLockPlan.time_slice.size() > 0) {
            findViewById(R.id.als_layout_ts1).setVisibility(View.VISIBLE);
            AppLock.TimeSlice slice = mLockPlan.time_slice.get(0);
            ((TextView)findViewById(R.id.als_text_ts1_start)).setText(TimeFormatUtils.longToString(slice.start, hourMinuteFormat));
            ((TextView)findViewById(R.id.als_text_ts1_end)).setText(TimeFormatUtils.longToString(slice.end, hourMinuteFormat));
        }
        if (mLockPlan.time_slice.size() > 1) {
            findViewById(R.id.als_layout_ts2).setVisibility(View.VISIBLE);
            AppLock.TimeSlice slice = mLockPlan.time_slice.get(1);
            ((TextView)findViewById(R.id.als_text_ts2_start)).setText(TimeFormatUtils.longToString(slice.start, hourMinuteFormat));
            ((TextView)findViewById(R.id.als_text_ts2_end)).setText(TimeFormatUtils.longToString(slice.end, hourMinuteFormat));
        }
        if (mLockPlan.time_slice.size() > 2) {
            findViewById(R.id.als_layout_ts3).setVisibility(View.VISIBLE);
            AppLock.TimeSlice slice = mLockPlan.time_slice.get(2);
            ((TextView)findViewById(R.id.als_text_ts3_start)).setText(TimeFormatUtils.longToString(slice.start, hourMinuteFormat));
            ((TextView)findViewById(R.id.als_text_ts3_end)).setText(TimeFormatUtils.longToString(slice.end, hourMinuteFormat));
        } else {
            // The add row appears only while the plan has fewer than three slices, so this screen
            // lets a plan reach at most three.
            findViewById(R.id.als_layout_ts4).setVisibility(View.VISIBLE);
            TextView startText = ((TextView)findViewById(R.id.als_text_ts4_start));
            // -1 means not picked yet, so the row shows a placeholder label instead of a time.
            if (mTimeSlice.start != -1) {
                startText.setText(TimeFormatUtils.longToString(mTimeSlice.start, hourMinuteFormat));
            } else {
                startText.setText("开始时间");
            }

            TextView endText = ((TextView)findViewById(R.id.als_text_ts4_end));
            if (mTimeSlice.end != -1) {
                endText.setText(TimeFormatUtils.longToString(mTimeSlice.end, hourMinuteFormat));
            } else {
                endText.setText("结束时间");
            }
        }

    }

    public void setIcon(View v) {
        if (v != null) {
            // The tapped icon's tag becomes the plan's icon value; save rejects a plan whose icon
            // is still empty.
            String tag = v.getTag().toString();
            mLockPlan.icon= tag;
        }
        LinearLayout layout = ((LinearLayout)findViewById(R.id.ls_layout_icon));
        for (int i = 0; i < layout.getChildCount(); i ++) {
            View c = layout.getChildAt(i);
            // Tinting runs only on API 23 and up, where Context.getColorStateList exists; on older
            // versions the icons keep their layout look. Each ImageView child must carry a String
            // tag for the comparison below, and the chosen icon gets the main colors.
            if (c instanceof ImageView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!((String)c.getTag()).equals(mLockPlan.icon)) {
                    c.setBackgroundTintList(getColorStateList(com.my.m.R.color.module_2));
                    ((ImageView)c).setImageTintList(getColorStateList(com.my.m.R.color.module_2_text_1));
                } else {
                    c.setBackgroundTintList(getColorStateList(R.color.main));
                    ((ImageView)c).setImageTintList(getColorStateList(com.my.m.R.color.main_text_1));
                }
            }

        }
    }

    public void setWeek(View v) {
        Button but= (Button)v;
        String tag = (String)v.getTag();
        // The tag is the day number, as in refresh; passing the boxed Integer removes the day
        // value itself, not a position.
        Integer w = Integer.valueOf(tag);
        // The toggle restyles only this button, so no full refresh is needed.
        if (mLockPlan.week.contains(w)) {
            mLockPlan.week.remove(w);
            but.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
            but.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        } else {
            mLockPlan.week.add(w);
            but.setBackgroundResource(com.my.m.R.drawable.button_1_bg);
            but.setTextColor(getResources().getColor(com.my.m.R.color.button_1_text_normal));
        }
    }

    public void save(View v) {
        TextView text= (TextView) findViewById(R.id.ls_edit_name);
        // Reads the field again instead of relying on the watcher, then checks name, icon, days
        // and slices in that order and stops with a toast at the first missing one.
        mLockPlan.name= text.getText().toString();
        if (TextUtils.isEmpty(mLockPlan.name)) {
            Toast.makeText(getContext(), "请填写计划名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mLockPlan.icon)) {
            Toast.makeText(getContext(), "请选择计划图标", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mLockPlan.week.size() == 0) {
            Toast.makeText(getContext(), "请选择星期/周期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mLockPlan.time_slice.size() == 0) {
            Toast.makeText(getContext(), "请选择时间段", Toast.LENGTH_SHORT).show();
            return;
        }

        // A new plan gets the current time in milliseconds as its id; a loaded plan keeps its own.
        if (TextUtils.isEmpty(mLockPlan.id)) {
            mLockPlan.id= System.currentTimeMillis() + "";
        }
        // Editing one end of an existing slice through setPickTime does not reorder it, so start
        // may be later than end here; such slices are swapped, e.g. 10:00–08:00 becomes
        // 08:00–10:00.
        for (AppLock.TimeSlice timeSlice: mLockPlan.time_slice) {
            if (timeSlice.start > timeSlice.end) {
                long temp= timeSlice.start;
                timeSlice.start= timeSlice.end;
                timeSlice.end= temp;
            }
        }
        DataCollect.getInstance(App.mContext).addEvent(getContext(),"lock_plan_set_save", mLockPlan.name + "");
        // The plan reaches ControlManager only after every check passes; finish then closes the
        // screen.
        ControlManager.getInstance().addLockPlan(mLockPlan);
        Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    public void open(View v) {
        // is_open is set before validation, so it stays true on the in-memory plan even if save
        // stops at a toast.
        mLockPlan.is_open= true;
        save(v);
    }

    public void setStart(View v) {
        // The add row edits the pending mTimeSlice; rows 1 to 3 edit the plan's slice at that
        // index, and a tap is ignored if that slice no longer exists.
        if (v.getId() == R.id.als_text_ts4_start) {
            setPickTime(mTimeSlice, true);
        } else if (v.getId() == R.id.als_text_ts1_start) {
            if (mLockPlan.time_slice.size() > 0) {
                setPickTime(mLockPlan.time_slice.get(0), true);
            }
        } else if (v.getId() == R.id.als_text_ts2_start) {
            if (mLockPlan.time_slice.size() > 1) {
                setPickTime(mLockPlan.time_slice.get(1), true);
            }
        } else if (v.getId() == R.id.als_text_ts3_start) {
            if (mLockPlan.time_slice.size() > 2) {
                setPickTime(mLockPlan.time_slice.get(2), true);
            }
        }




    }

    public void setEnd(View v) {
        // Same dispatch as setStart, but for the end time.
        if (v.getId() == R.id.als_text_ts4_end) {
            setPickTime(mTimeSlice, false);
        } else if (v.getId() == R.id.als_text_ts1_end) {
            if (mLockPlan.time_slice.size() > 0) {
                setPickTime(mLockPlan.time_slice.get(0), false);
            }
        } else if (v.getId() == R.id.als_text_ts2_end) {
            if (mLockPlan.time_slice.size() > 1) {
                setPickTime(mLockPlan.time_slice.get(1), false);
            }
        } else if (v.getId() == R.id.als_text_ts3_end) {
            if (mLockPlan.time_slice.size() > 2) {
                setPickTime(mLockPlan.time_slice.get(2), false);
            }
        }

    }

    public void addTimeSlice(View v) {
        // Both ends must be picked first; a reversed pair is then swapped, so start 18:00 and end
        // 09:00 are stored as 09:00–18:00.
        if (mTimeSlice.start == -1) {
            Toast.makeText(getContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mTimeSlice.end == -1) {
            Toast.makeText(getContext(), "请选择结束时间", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mTimeSlice.start > mTimeSlice.end) {
            long temp= mTimeSlice.start;
            mTimeSlice.start=mTimeSlice.end;
            mTimeSlice.end= temp;
        }

        // The pending object itself goes into the list, so a fresh TimeSlice must replace it
        // before any further picks, or they would change the slice just added.
        mLockPlan.time_slice.add(mTimeSlice);
        mTimeSlice= new AppLock.TimeSlice();
        refresh();
    }

    public void removeTimeSlice(View v) {
        // Removing by int index shifts later slices up, so slice 2 becomes slice 1, and refresh
        // redraws the rows in the new order.
        if (v.getId() == R.id.als_button_ts1_remove) {
            if (mLockPlan.time_slice.size() > 0) {
                mLockPlan.time_slice.remove(0);
            }
        } else if (v.getId() == R.id.als_button_ts2_remove) {
            if (mLockPlan.time_slice.size() > 1) {
                mLockPlan.time_slice.remove(1);
            }
        } else if (v.getId() == R.id.als_button_ts3_remove) {
            if (mLockPlan.time_slice.size() > 2) {
                mLockPlan.time_slice.remove(2);
            }
        }
        refresh();
    }

    private void setPickTime(final AppLock.TimeSlice timeSlice, final boolean isStart) {
        // The picker in this layout is found again by the button handler through DialogManager
        // under the "time_picker" key, which onShow below registers and onCancel closes.
        View layout = View.inflate(getContext(), R.layout.sc_layout_time_picker_dialog, null);
        if (isStart) {
            ((TextView)layout.findViewById(com.my.m.R.id.base_dialog_text_title)).setText("选择开始时间");
        } else {
            ((TextView)layout.findViewById(com.my.m.R.id.base_dialog_text_title)).setText("选择结束时间");
        }

        ((TextView)layout.findViewById(com.my.m.R.id.base_dialog_text_button)).setText("好了");
        ((TextView)layout.findViewById(com.my.m.R.id.base_dialog_text_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePicker timePicker = (TimePicker) DialogManager.getDialogManager().findViewById(getActivity(), "time_picker", R.id.base_dialog_time_picker);
                //时间段存为该本地时间在 1970-01-01 的毫秒数（同 TimeFormatUtils.getTimeWithOutDate），减去本时区当天的偏移
                if (isStart) {
                    // Example at UTC+8 (offset 28800000): 09:30 gives 34200000 - 28800000 =
                    // 5400000, and 07:00 gives -3600000, so stored values may be negative.
                    timeSlice.start= timePicker.getCurrentHour() * 60* 60 *1000 +  timePicker.getCurrentMinute() * 60 * 1000 - TimeZone.getDefault().getOffset(0);
                } else {
                    timeSlice.end= timePicker.getCurrentHour() * 60* 60 *1000 +  timePicker.getCurrentMinute() * 60 * 1000 - TimeZone.getDefault().getOffset(0);
                }

                // When the edited slice equals the pending one (by TimeSlice.equals) and both of
                // its ends are now set, addTimeSlice adds it and refreshes; otherwise only the
                // labels are redrawn.
                if (timeSlice.equals(mTimeSlice) && mTimeSlice.start != -1 && mTimeSlice.end != -1) {
                    addTimeSlice(null);
                } else {
                    refresh();
                }
                DialogManager.getDialogManager().onCancel(getActivity(), "time_picker");
            }
        });
        //获得时间选择器对象
        TimePicker timePicker = (TimePicker) layout.findViewById(R.id.base_dialog_time_picker);
        timePicker.setIs24HourView(true);//设置时间制
        //加回本时区的偏移，得到一天中的分钟数；未设置的 -1 按 0 算（东八区打开在 08:00）
        int time= (int) ((isStart ? timeSlice.start: timeSlice.end) / (60 * 1000)) + TimeZone.getDefault().getOffset(0) / (60 * 1000) + 24 * 60;
        // Example at UTC+8: 5400000 gives 90 + 480 + 1440 = 2010 minutes, so h = 33 % 24 = 9 and m
        // = 30; the added day keeps negative values positive, so -3600000 gives 1860 minutes, h =
        // 7, m = 0.
        int h= time / 60 % 24;
        int m= time % 60;
        timePicker.setCurrentHour(h);
        timePicker.setCurrentMinute(m);

        // Picked values are written back only when the dialog button is pressed, and the key here
        // must match the one used in that listener.
        DialogManager.getDialogManager().onShow(getActivity(), layout, new HashMap<String, Object>(), "time_picker", null);

    }





}
