/*
 * Shows the phone usage limit from ControlManager in hours, the time left before it is used up,
 * and a bar of the remaining share, recomputed on every resume. Tapping the title opens a 24-hour
 * TimePicker dialog through DialogManager under the tag time_picker, preset from the current
 * limit. The dialog's button saves the picked hours and minutes as milliseconds, refreshes and
 * closes the dialog. The fragment is the click listener for both views and tells them apart by id.
 */
package com.my.sc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogManager;
import com.my.app.R;
import com.my.sc.control.ControlManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class PhoneUsageSFragment extends Fragment implements View.OnClickListener {


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is wired here because getView() exists by now; the dialog button is wired
        // later, when the dialog is built.
        getView().findViewById(R.id.pu_layout_title).setOnClickListener(this);
    }

    private void refresh(){
        long usageSettingTime = ControlManager.getInstance().getPhoneUsageSettingTime();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        TextView textView = (TextView)getView().findViewById(R.id.pu_text_duration);
        // Whole hours print as an integer and anything else with one decimal: 7,200,000 ms gives
        // 2hr and 5,400,000 ms gives 1.5hr.
        if(usageSettingTime % (60 * 60 * 1000) == 0){
            textView.setText((usageSettingTime / (60 * 60 * 1000)) + "hr");
        } else {
            textView.setText(String.format("%.1f", usageSettingTime / (60 * 60 * 1000f) ) + "hr");
        }
        TextView restView = (TextView)getView().findViewById(R.id.pu_text_rest);
        // Remaining time is the limit minus the used time; 5,400,000 ms left shows as 01:30, and
        // zero or less shows the over-time text.
        long rest = usageSettingTime - ControlManager.getInstance().getPhoneUsedTime();
        if(rest > 0){
            // the formatter is set to GMT, so the duration is shown as it is
            restView.setText("剩余：" + format.format(new Date(rest)));
        } else {
            restView.setText("已超时");
        }
        ProgressBar bar = ((ProgressBar)getView().findViewById(R.id.pu_progress));
        // Max is the limit and progress the remaining time, so the bar empties as usage grows;
        // ProgressBar clamps a negative rest to zero.
        bar.setMax((int)usageSettingTime);
        bar.setProgress((int)rest);

    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the view is returned unattached for the fragment manager to
        // place.
        return inflater.inflate(R.layout.sc_fragment_phone_usage_s, null);
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.pu_layout_title){
            DataCollect.getInstance(App.mContext).addEvent(getContext(), "phone_usage_set_show");

            // The limit is split to preset the picker: 5,400,000 ms gives hour 1 and minute 30.
            int time = (int) ControlManager.getInstance().getPhoneUsageSettingTime();
            int hour = time /(60 * 60 * 1000);
            int minute = (time % (60 * 60 * 1000)) / (60 * 1000);
            View view = View.inflate(getContext(), R.layout.sc_layout_time_picker_dialog, null);
            ((TextView)view.findViewById(com.my.m.R.id.base_dialog_text_title)).setText("设置使用时长");
            ((TextView)view.findViewById(com.my.m.R.id.base_dialog_text_button)).setText("好了");
            ((TextView)view.findViewById(com.my.m.R.id.base_dialog_text_button)).setOnClickListener(this);
            TimePicker timePicker = view.findViewById( R.id.base_dialog_time_picker);
            timePicker.setIs24HourView(true);
            // setCurrentHour and setCurrentMinute work on every API level (setHour needs 23).
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
            // The tag time_picker is what the save branch uses to find the picker and to close the
            // dialog.
            DialogManager.getDialogManager().onShow(getActivity(), view, new HashMap(), "time_picker", null);
        } else if(v.getId() == com.my.m.R.id.base_dialog_text_button){
            DataCollect.getInstance(App.mContext).addEvent(getContext(), "phone_usage_set_save");

            TimePicker timePicker = (TimePicker)DialogManager.getDialogManager().findViewById(this.getActivity(), "time_picker", R.id.base_dialog_time_picker);
            // The picked time is turned back into ms: 1 hour 30 minutes gives 5,400,000. The
            // largest pick, 23:59, is 86,340,000, within int range before widening to long.
            long usageSettingTime = timePicker.getCurrentHour() * 60 * 60 * 1000;
            usageSettingTime += timePicker.getCurrentMinute() * 60 * 1000;
            ControlManager.getInstance().setPhoneUsageSettingTime(usageSettingTime);
            refresh();
            DialogManager.getDialogManager().onCancel(this.getActivity(), "time_picker");
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // The shown values are recomputed each time the fragment returns to the foreground.
        refresh();
    }
}
