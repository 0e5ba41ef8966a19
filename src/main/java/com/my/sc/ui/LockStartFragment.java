/*
 * Starts an immediate lock session. showLock reads a minute count from the tapped view's tag, and
 * doShowLock puts it into a LockPlan as duration and opens LockCountActivity with the plan as
 * JSON. minute holds -1 when nothing is pending, doShowLock resets it after each launch, and
 * onResume relaunches only while it holds another value. onResume also shows the unlock penalty
 * fee from FeeLoader.
 */
package com.my.sc.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lf.controler.tools.GsonUtil;
import com.my.app.R;
import com.my.sc.control.LockPlan;
import com.my.sc.lock.FeeLoader;

public class LockStartFragment extends Fragment {
    int minute= -1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.sc_fragment_lock_start, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (-1 != minute) {
            doShowLock();
        }

        ((TextView)getView().findViewById(R.id.lock_start_text_fee)).setText("强制解锁惩罚" + FeeLoader.getInstance().getUnlockFee() + "元");
    }

    public void showLock(View v) {
        String tag= (String)v.getTag();
        // An empty tag keeps the previous minute, which may be -1, and the session is still
        // launched with it.
        if (!TextUtils.isEmpty(tag)) {
            this.minute= Integer.valueOf(tag);
        }
        doShowLock();
    }

    private void doShowLock() {
        LockPlan lockPlan= new LockPlan();
        lockPlan.duration= minute;

        Intent intent= new Intent();
        intent.setClass(getContext(), LockCountActivity.class);
        intent.putExtra("data", GsonUtil.getGson().toJson(lockPlan));
        startActivity(intent);
        // Any exception from the fade transition, such as one from a fragment with no activity, is
        // swallowed so the launch already started is unaffected.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (Exception e) {

        }
        // Clearing the value stops onResume from launching the same session again when this
        // fragment resumes.
        minute= -1;
    }

    public void setPunish(View v) {
        Intent intent= new Intent();
        intent.setClass(getContext(), PunishSettingActivity.class);
        startActivity(intent);
    }
}
