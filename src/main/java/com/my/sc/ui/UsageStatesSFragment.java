/*
 * Summary card that embeds a UsageStatsListFragment as a child fragment and caps it at three rows.
 * Tapping the card's title opens the full list in UsageStatsListActivity. Each resume rebinds the
 * embedded list so it shows the current usage values.
 */
package com.my.sc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;

public class UsageStatesSFragment extends Fragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UsageStatsListFragment fragment = (UsageStatsListFragment) getChildFragmentManager().findFragmentById(R.id.wa_fragment_wa1);
        // The child's adapter reads mMaxCount every time it is asked for its item count, so
        // setting the cap here is enough for it to take effect.
        fragment.setMaxCount(3);
        getView().findViewById(R.id.wa_layout_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), UsageStatsListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sc_fragment_usage_state_s, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        UsageStatsListFragment fragment = (UsageStatsListFragment) getChildFragmentManager().findFragmentById(R.id.wa_fragment_wa1);
        // Needs the child fragment's view and its adapter to exist by the time this fragment
        // resumes. notifyDataSetChanged rebinds every row from the AppInfo objects already
        // submitted.
        RecyclerView recyclerView = fragment.getView().findViewById(com.my.m.R.id.simple_fenye_list);
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
