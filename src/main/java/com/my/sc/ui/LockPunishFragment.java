/*
 * Supplies the penalty screen's body by inflating sc_fragment_lock_punish; LockPunishActivity then
 * fills in its note text.
 */
package com.my.sc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.my.app.R;

public class LockPunishFragment extends Fragment {


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so the root's layout params from the XML are not resolved against
        // the container.
        View view= inflater.inflate(R.layout.sc_fragment_lock_punish, null);

        return view;
    }
}
