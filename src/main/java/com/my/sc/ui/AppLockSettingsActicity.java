/*
 * Edits one app lock group: the apps it covers, the days of the week, an optional duration and its
 * time slices, with three slice rows shown, and then saves it through ControlManager. The lock
 * arrives as JSON in the "data" extra or is created fresh, and is held in mAppLock. Handlers
 * change that object and then either restyle a single button in place or call refresh, which
 * redraws the whole screen from mAppLock and the pending slice mTimeSlice. Apps are chosen in
 * AppPickActivity and come back in onActivityResult, while start and end times come from a
 * TimePicker dialog in setPickTime. Nothing is stored until save passes its checks.
 */
package com.my.sc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.QMUIDisplayHelper;
import com.lf.view.tools.TimeFormatUtils;
import com.my.app.R;
import com.my.sc.app.AppInfo;
import com.my.sc.control.AppLock;
import com.my.sc.control.ControlManager;
import com.my.ui.BaseTitleActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class AppLockSettingsActicity extends BaseTitleActivity {

    /**
     * Slice being built in the fourth row before it joins the lock; an end still at -1 has not
     * been picked yet. addTimeSlice replaces it with a fresh object once it has been added.
     */
    AppLock.TimeSlice mTimeSlice = new AppLock.TimeSlice();
    /**
     * The lock being edited: the handlers read and write this object, and save hands it to
     * ControlManager.
     */
    AppLock mAppLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_app_lock_settings);
        DataCollect.getInstance(App.mContext).addEvent(getContext(),"app_lock_set_show");
        // JSON of an existing lock to edit; an absent or empty extra means a new lock.
        String data = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(data)){
            mAppLock = new AppLock();
            // A new lock starts with all seven day values, 0 to 6, selected.
            mAppLock.week.add(0);mAppLock.week.add(1);mAppLock.week.add(2);mAppLock.week.add(3);
            mAppLock.week.add(4);mAppLock.week.add(5);mAppLock.week.add(6);
        }else{
            mAppLock =  GsonUtil.getGson().fromJson(data,AppLock.class);
        }
        AppListFragment appListFragment = (AppListFragment)getSupportFragmentManager().findFragmentById(R.id.als_fragment_apps);
        appListFragment.setItemLayoutId(R.layout.sc_item_app_simple);
        // Tapping the app grid opens the picker as the pick button does.
        appListFragment.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickApp(v);
            }
        });
        // Draws the first state of the screen, so it runs only after mAppLock is set by the branch
        // above.
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Apps that belong to any other saved lock and are not already in this one are sent as
     * "cant_pick", so an app can sit in only one group. The lock being edited still keeps its own
     * apps pickable, also those taken out of it since it was saved.
     */
    public void pickApp(View view){
        Intent intent = new Intent();
        intent.setClass(getContext(), AppPickActivity.class);
        // The current apps go out as "data", which AppPickFragment reads as its picked list, so
        // they open already checked.
        intent.putExtra("data",GsonUtil.getGson().toJson(mAppLock.apps));
        List<AppLock> appLocks =  ControlManager.getInstance().getAppLocks();
        List<AppInfo> cant_pick = new ArrayList<>();
        for (AppLock appLock : appLocks){
            for (AppInfo appInfo : appLock.apps){
                if (!appLock.equals(mAppLock) && !mAppLock.apps.contains(appInfo)){
                    cant_pick.add(appInfo);
                }
            }
        }
        intent.putExtra("cant_pick",GsonUtil.getGson().toJson(cant_pick));
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in pickApp. An empty result keeps the
        // previous app list but still redraws.
        if (1 == requestCode && resultCode == RESULT_OK){
            String jsonStr = data.getStringExtra("data");
            if (!TextUtils.isEmpty(jsonStr)){
                mAppLock.apps =  GsonUtil.jsonToArrayList(jsonStr,AppInfo.class);
            }
            refresh();
        }
    }

    /**
     * Redraws the whole screen from mAppLock and mTimeSlice: the app grid and its height, the day
     * and duration buttons, and the slice rows. Called after any change that is not restyled in
     * place.
     */
    private void refresh(){
        AppListFragment appListFragment = (AppListFragment)getSupportFragmentManager().findFragmentById(R.id.als_fragment_apps);
        appListFragment.setAppInfos(mAppLock.apps);

        // Rows of five icons, rounded up, at 48dp each. For example, 7 apps give 7/5 = 1 plus 1
        // for the remainder, so 2 rows and 96dp; no apps give a height of 0.
        int row = mAppLock.apps.size()/5+((mAppLock.apps.size()%5)>0?1:0);
        ViewGroup.LayoutParams layoutParams = appListFragment.getView().getLayoutParams();
        layoutParams.height = QMUIDisplayHelper.dp2px(getContext(),row*48);
        appListFragment.getView().setLayoutParams(layoutParams);

        ViewGroup week = (ViewGroup)findViewById(R.id.als_layout_week);
        // Each child whose tag is set carries its day value as a string. It is drawn selected when
        // mAppLock.week holds that value, and children without a tag are left alone.
        for (int i=0;i<week.getChildCount();i++){
            View child = week.getChildAt(i);
            if (child.getTag() != null){
                Integer tag = Integer.valueOf((String)child.getTag());
                if (mAppLock.week.contains(tag)){
                    child.setBackgroundResource(com.my.m.R.drawable.button_1_bg);
                    ((Button)child).setTextColor(getResources().getColor(com.my.m.R.color.button_1_text_normal));
                }else{
                    child.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
                    ((Button)child).setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
                }
            }
        }

        ViewGroup duration = (ViewGroup) findViewById(R.id.als_layout_duration);
        for (int i=0;i<duration.getChildCount();i++){
            View child = duration.getChildAt(i);
            if (child.getTag() != null){
                Integer tag = Integer.valueOf((String)child.getTag());
                // Only the button whose tag value equals duration is drawn selected; every other
                // tagged button is drawn unselected.
                if (mAppLock.duration == tag){
                    child.setBackgroundResource(com.my.m.R.drawable.button_1_bg);
                    ((Button)child).setTextColor(getResources().getColor(com.my.m.R.color.button_1_text_normal));
                }else{
                    child.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
                    ((Button)child).setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
                }
            }
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

        // All four rows are hidden first, so a row whose slice was removed does not stay on
        // screen.
        findViewById(R.id.als_layout_ts1).setVisibility(View.GONE);
        findViewById(R.id.als_layout_ts2).setVisibility(View.GONE);
        findViewById(R.id.als_layout_ts3).setVisibility(View.GONE);
        findViewById(R.id.als_layout_ts4).setVisibility(View.GONE);
        // Rows one to three show the first three slices in order, and each row appears only when
        // its slice exists.
        if (mAppLock.time_slice.size()>0){
            findViewById(R.id.als_layout_ts1).setVisibility(View.VISIBLE);
            AppLock.TimeSlice ts = mAppLock.time_slice.get(0);
            ((TextView)findViewById(R.id.als_text_ts1_start)).setText(TimeFormatUtils.longToString(ts.start,simpleDateFormat));
            ((TextView)findViewById(R.id.als_text_ts1_end)).setText(TimeFormatUtils.longToString(ts.end,simpleDateFormat));
        }
        if (mAppLock.time_slice.size()>1){
            findViewById(R.id.als_layout_ts2).setVisibility(View.VISIBLE);
            AppLock.TimeSlice ts = mAppLock.time_slice.get(1);
            ((TextView)findViewById(R.id.als_text_ts2_start)).setText(TimeFormatUtils.longToString(ts.start,simpleDateFormat));
            ((TextView)findViewById(R.id.als_text_ts2_end)).setText(TimeFormatUtils.longToString(ts.end,simpleDateFormat));
        }
        if (mAppLock.time_slice.size()>2){
            findViewById(R.id.als_layout_ts3).setVisibility(View.VISIBLE);
            AppLock.TimeSlice ts = mAppLock.time_slice.get(2);
            ((TextView)findViewById(R.id.als_text_ts3_start)).setText(TimeFormatUtils.longToString(ts.start,simpleDateFormat));
            ((TextView)findViewById(R.id.als_text_ts3_end)).setText(TimeFormatUtils.longToString(ts.end,simpleDateFormat));
        }else{
            // The entry row for a new slice shows only while fewer than three slices exist.
            findViewById(R.id.als_layout_ts4).setVisibility(View.VISIBLE);
            TextView start = (TextView)findViewById(R.id.als_text_ts4_start);
            // Placeholder text stands in for any end of the pending slice that is still at -1.
            if (mTimeSlice.start != -1){
                start.setText(TimeFormatUtils.longToString(mTimeSlice.start,simpleDateFormat));
            }else{
                start.setText("开始时间");
            }
            TextView end = (TextView)findViewById(R.id.als_text_ts4_end);
            if (mTimeSlice.end != -1){
                end.setText(TimeFormatUtils.longToString(mTimeSlice.end,simpleDateFormat));
            }else{
                end.setText("结束时间");
            }
        }


    }

    /**
     * Toggles one day without a full redraw. The tag is an Integer, so remove drops that day value
     * rather than the element at that position; tapping twice restores the previous state.
     */
    public void setWeek(View view){
        Button b = (Button)view;
        Integer tag = Integer.valueOf((String)view.getTag());
        if (mAppLock.week.contains(tag)){
            mAppLock.week.remove(tag);
            b.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
            b.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        }else{
            mAppLock.week.add(tag);
            b.setBackgroundResource(com.my.m.R.drawable.button_1_bg);
            b.setTextColor(getResources().getColor(com.my.m.R.color.button_1_text_normal));
        }
    }

    /**
     * Works as a single choice that can be switched off. All four duration buttons are first drawn
     * unselected. The tapped one is then selected and its tag stored, unless it already held the
     * current duration; in that case duration goes back to -1 and none stays selected.
     */
    public void setDuration(View view){
        Button b;
        b = (Button)findViewById(R.id.als_button_d1);
        b.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        b.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        b = (Button)findViewById(R.id.als_button_d2);
        b.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        b.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        b = (Button)findViewById(R.id.als_button_d3);
        b.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        b.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        b = (Button)findViewById(R.id.als_button_d4);
        b.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        b.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        if (mAppLock.duration != Integer.valueOf((String)view.getTag())){
            mAppLock.duration = Integer.valueOf((String)view.getTag());
            b = (Button)view;
            b.setBackgroundResource(com.my.m.R.drawable.button_1_bg);
            b.setTextColor(getResources().getColor(com.my.m.R.color.button_1_text_normal));
        }else{
            mAppLock.duration = -1;
        }
    }


    /**
     * Checks, in order, that the lock has apps, at least one day, and a duration or a slice. It
     * stops at the first failure with a toast and leaves the screen open.
     */
    public void save(View view){
        if (mAppLock.apps.size() == 0){
            Toast.makeText(getContext(),"请添加要监督的应用",Toast.LENGTH_SHORT).show();
            return;
        }
        if (mAppLock.week.size() == 0){
            Toast.makeText(getContext(),"请选择星期/周期",Toast.LENGTH_SHORT).show();
            return;
        }

        if (mAppLock.duration == -1 && mAppLock.time_slice.size() == 0){
            Toast.makeText(getContext(),"请选择时长或时间段",Toast.LENGTH_SHORT).show();
            return;
        }

        // A new lock gets the current time in milliseconds as its id. An existing id is kept, so
        // editing a lock does not give it a second id.
        if (TextUtils.isEmpty(mAppLock.id)){
            mAppLock.id = System.currentTimeMillis()+"";
        }

        // Slices edited after they were added, through rows one to three, can have start after
        // end. They are swapped here so every saved slice has start <= end.
        for (AppLock.TimeSlice timeSlice : mAppLock.time_slice){
            if (timeSlice.start > timeSlice.end){
                long tmp = timeSlice.start;
                timeSlice.start = timeSlice.end;
                timeSlice.end = tmp;
            }
        }

        ControlManager.getInstance().addAppLock(mAppLock);
        Toast.makeText(getContext(),"保存成功",Toast.LENGTH_SHORT).show();
        DataCollect.getInstance(App.mContext).addEvent(getContext(),"app_lock_set_save");
        finish();
    }

    /**
     * Marks the lock as switched on and saves it. is_open is set before save's checks, so it stays
     * set on mAppLock even if save returns early.
     */
    public void open(View view){

        mAppLock.is_open = true;
        save(view);
    }

    /**
     * Maps the tapped start label to its slice: the fourth row edits the pending mTimeSlice, and
     * rows one to three edit the stored slice at that index. The size checks skip a row whose
     * slice no longer exists.
     */
    public void setStart(View view){

        if (view.getId() == R.id.als_text_ts4_start){//手动新建的时间段
            setPickTime(mTimeSlice,true);
        }else if (view.getId() == R.id.als_text_ts1_start){
            if (mAppLock.time_slice.size()>0){
                setPickTime(mAppLock.time_slice.get(0),true);
            }
        }else if (view.getId() == R.id.als_text_ts2_start){
            if (mAppLock.time_slice.size()>1){
                setPickTime(mAppLock.time_slice.get(1),true);
            }
        }else if (view.getId() == R.id.als_text_ts3_start){
            if (mAppLock.time_slice.size()>2){
                setPickTime(mAppLock.time_slice.get(2),true);
            }
        }

    }

    /**
     * Same mapping as setStart, applied to the end time.
     */
    public void setEnd(View view){
        if (view.getId() == R.id.als_text_ts4_end){//手动新建的时间段
            setPickTime(mTimeSlice,false);
        }else if (view.getId() == R.id.als_text_ts1_end){
            if (mAppLock.time_slice.size()>0){
                setPickTime(mAppLock.time_slice.get(0),false);
            }
        }else if (view.getId() == R.id.als_text_ts2_end){
            if (mAppLock.time_slice.size()>1){
                setPickTime(mAppLock.time_slice.get(1),false);
            }
        }else if (view.getId() == R.id.als_text_ts3_end){
            if (mAppLock.time_slice.size()>2){
                setPickTime(mAppLock.time_slice.get(2),false);
            }
        }
    }

    /**
     * Adds the pending slice once both ends are picked, swapping them first so start <= end; for
     * example, 10:00 to 08:00 is stored as 08:00 to 10:00. The view is not read, and setPickTime
     * calls this with null.
     */
    public void addTimeSlice(View view){

        if (mTimeSlice.start == -1){
            Toast.makeText(getContext(),"请选择开始时间",Toast.LENGTH_SHORT).show();
        }else if(mTimeSlice.end == -1){
            Toast.makeText(getContext(),"请选择结束时间",Toast.LENGTH_SHORT).show();
        }else{

            if (mTimeSlice.start > mTimeSlice.end) {
                long tmp = mTimeSlice.start;
                mTimeSlice.start = mTimeSlice.end;
                mTimeSlice.end = tmp;
            }

            mAppLock.time_slice.add(mTimeSlice);
            // A fresh pending slice, so later picks in the fourth row do not change the one just
            // added.
            mTimeSlice = new AppLock.TimeSlice();
            refresh();
        }
    }

    /**
     * Removes by position. After slice 0 is removed, the former second slice moves up into row one
     * on the redraw.
     */
    public void removeTimeSlice(View view){
        if (view.getId() == R.id.als_button_ts1_remove){
            if (mAppLock.time_slice.size()>0){
                mAppLock.time_slice.remove(0);
            }
        }else if (view.getId() == R.id.als_button_ts2_remove){
            if (mAppLock.time_slice.size()>1){
                mAppLock.time_slice.remove(1);
            }
        }else if (view.getId() == R.id.als_button_ts3_remove){
            if (mAppLock.time_slice.size()>2){
                mAppLock.time_slice.remove(2);
            }
        }
        refresh();
    }

    /**
     * Shows a 24-hour picker for one end of timeSlice. The value is kept as that local time on
     * 1970-01-01 in milliseconds. For example, 09:30 in UTC+8 stores (9-8)*3600000 + 30*60000 =
     * 5,400,000.
     */
    private void setPickTime(final AppLock.TimeSlice timeSlice,final boolean isStart){
        View dialogView = View.inflate(getContext(), R.layout.sc_layout_time_picker_dialog,null);
        if (isStart)
            ((TextView)dialogView.findViewById(com.my.m.R.id.base_dialog_text_title)).setText("选择开始时间");
        else
            ((TextView)dialogView.findViewById(com.my.m.R.id.base_dialog_text_title)).setText("选择结束时间");
        ((TextView)dialogView.findViewById(com.my.m.R.id.base_dialog_text_button)).setText("好了");
        ((TextView)dialogView.findViewById(com.my.m.R.id.base_dialog_text_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is found through DialogManager under the same "time_picker" key that
                // onShow below registers.
                TimePicker timePicker = (TimePicker) DialogManager.getDialogManager().findViewById(getActivity(),"time_picker",R.id.base_dialog_time_picker);
                // stored times are the picked local time on 1970-01-01, so the zone's offset on
                // that day is taken off (the frame of TimeFormatUtils.getTimeWithOutDate)
                if (isStart)
                    timeSlice.start = timePicker.getCurrentHour()*60*60*1000+timePicker.getCurrentMinute()*60*1000-TimeZone.getDefault().getOffset(0);
                else
                    timeSlice.end = timePicker.getCurrentHour()*60*60*1000+timePicker.getCurrentMinute()*60*1000-TimeZone.getDefault().getOffset(0);

                // Once both ends of the pending slice are picked, it is added without pressing the
                // add button; otherwise only a redraw follows.
                if (timeSlice.equals(mTimeSlice)){//手动选择的时间可以自动立即加入
                    if (mTimeSlice.start != -1 && mTimeSlice.end != -1){
                        addTimeSlice(null);
                    }else{
                        refresh();
                    }
                }else{
                    refresh();
                }
                DialogManager.getDialogManager().onCancel(getActivity(),"time_picker");

            }
        });
        TimePicker timePicker = (TimePicker)dialogView.findViewById(R.id.base_dialog_time_picker);
        timePicker.setIs24HourView(true);
        int h = 0;
        int m = 0;
        if (isStart){
            // Adds the zone's offset back, in minutes of the day. An unset value of -1 counts as
            // 0, so in UTC+8 the picker opens at 08:00.
            m = (int) (timeSlice.start/(60*1000)) + TimeZone.getDefault().getOffset(0)/(60*1000) + 24*60;
        }else{
            m = (int) (timeSlice.end/(60*1000)) + TimeZone.getDefault().getOffset(0)/(60*1000) + 24*60;
        }
        // 09:30 in UTC+8, stored as 5,400,000, gives 90 + 480 + 1440 = 2010 minutes, so h = 33 %
        // 24 = 9 and m = 30. The added 1440 keeps the sum non-negative for times stored below
        // zero: 03:00 in UTC+8 is stored as -18,000,000, which gives -300 + 480 + 1440 = 1620, so
        // h = 3 and m = 0.
        h = m / 60 % 24;
        m = m % 60;
        timePicker.setCurrentHour(h);timePicker.setCurrentMinute(m);
        // Shows the dialog under the "time_picker" key, which the button handler uses to find the
        // picker and to close the dialog.
        DialogManager.getDialogManager().onShow(getActivity(),dialogView,new HashMap<String, String>(),"time_picker",null);
    }

}
