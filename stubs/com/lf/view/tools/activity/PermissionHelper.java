// Stand-in for the maker's class com.lf.view.tools.activity.PermissionHelper: asks for runtime permissions through a
// headless fragment and reports the granted and the refused ones.
package com.lf.view.tools.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionHelper {
    public interface PermissionCallBack {
        void onGetPermissions(ArrayList<String> granted);

        void onRefusedPermissions(ArrayList<String> refused);
    }

    public static void requestPermissions(Activity a, ArrayList<String> permissions, PermissionCallBack cb) {
        boolean all = true;
        for (String p : permissions) {
            all &= ContextCompat.checkSelfPermission(a, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (all || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            report(a, permissions, cb);
            return;
        }
        RequestFragment f = new RequestFragment();
        f.mPermissions = permissions;
        f.mCallBack = cb;
        a.getFragmentManager().beginTransaction().add(f, "permission_helper").commitAllowingStateLoss();
    }

    private static void report(Activity a, ArrayList<String> permissions, PermissionCallBack cb) {
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> refused = new ArrayList<>();
        for (String p : permissions) {
            (ContextCompat.checkSelfPermission(a, p) == PackageManager.PERMISSION_GRANTED ? granted : refused).add(p);
        }
        if (!granted.isEmpty()) {
            cb.onGetPermissions(granted);
        }
        if (!refused.isEmpty()) {
            cb.onRefusedPermissions(refused);
        }
    }

    /** Sends the request and reports once the answer is back, then removes itself. */
    public static class RequestFragment extends Fragment {
        ArrayList<String> mPermissions;
        PermissionCallBack mCallBack;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(mPermissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Activity a = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (a != null && mCallBack != null) {
                report(a, mPermissions, mCallBack);
            }
        }
    }
}
