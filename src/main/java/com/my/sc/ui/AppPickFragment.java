/*
 * Shows every app from AppManager in a four-column grid and lets the user toggle which ones belong
 * to a lock group. The starting selection and the apps held by other groups come as JSON in the
 * host activity's "data" and "cant_pick" extras. All item views share the fragment as their click
 * listener. Each accepted click updates mPickedAppInfos, redraws the grid and sets the activity
 * result to the new list as "data". Apps in the blocked list are marked, and tapping one only
 * shows a toast.
 */
package com.my.sc.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.my.m.R;
import com.my.sc.app.AppInfo;
import com.my.sc.app.AppManager;

import java.util.ArrayList;

public class AppPickFragment extends Fragment implements View.OnClickListener {

    /**
     * Apps held by other lock groups; tapping one only shows a toast.
     */
    ArrayList<AppInfo> mCantPickAppInfos;
    /**
     * The current selection, which is returned in full on each change.
     */
    ArrayList<AppInfo> mPickedAppInfos;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Below API level 21 nothing is loaded.
        if (Build.VERSION.SDK_INT < 21){
            return;
        }
        String data = getActivity().getIntent().getStringExtra("data");

        if (TextUtils.isEmpty(data)){
            mPickedAppInfos = new ArrayList<>();
        }else{
            mPickedAppInfos = GsonUtil.jsonToArrayList(data,AppInfo.class);
        }

        data = getActivity().getIntent().getStringExtra("cant_pick");

        if (TextUtils.isEmpty(data)){
            mCantPickAppInfos = new ArrayList<>();
        }else{
            mCantPickAppInfos = GsonUtil.jsonToArrayList(data,AppInfo.class);
        }

        RecyclerView recyclerView = getView().findViewById(R.id.simple_fenye_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),4));
        MyListAdapter adapter = new MyListAdapter(diffCallback);
        adapter.submitList(AppManager.getInstance().getAllApps());
        recyclerView.setAdapter(adapter);

        // The root of the inflated layout is a SwipeRefreshLayout, and disabling it turns off the
        // pull-to-refresh gesture for this list.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)getView();
        swipeRefreshLayout.setEnabled(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.base_layout_simple_fenye_3,null);
    }

    PackageManager pm = App.mContext.getPackageManager();
    /**
     * Items match by AppInfo.equals, but contents never count as the same, so a diff rebinds every
     * matched item.
     */
    private DiffUtil.ItemCallback<AppInfo> diffCallback = new DiffUtil.ItemCallback<AppInfo>() {
        @Override
        public boolean areItemsTheSame(@NonNull AppInfo oldItem,@NonNull AppInfo newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull AppInfo oldItem,@NonNull AppInfo newItem) {
            return false;
        }
    };


    @Override
    public void onClick(View v) {
        // The AppInfo was set as the item's tag in onBindViewHolder.
        AppInfo appInfo = (AppInfo)v.getTag();
        if (mCantPickAppInfos.contains(appInfo)){
            Toast.makeText(getContext(),"该App已经在其他监督组中了",Toast.LENGTH_SHORT).show();
        }else{
            if (mPickedAppInfos.contains(appInfo)){
                mPickedAppInfos.remove(appInfo);
            }else{
                mPickedAppInfos.add(appInfo);
            }
            RecyclerView recyclerView = getView().findViewById(R.id.simple_fenye_list);
            recyclerView.getAdapter().notifyDataSetChanged();

            // The result is set on every toggle, so the activity returns the latest list whenever
            // it closes. Without any toggle the result stays RESULT_CANCELED, and the settings
            // screen keeps its list.
            Intent intent = new Intent();
            intent.putExtra("data", GsonUtil.getGson().toJson(mPickedAppInfos));
            getActivity().setResult(Activity.RESULT_OK,intent);
        }
    }



    public class MyListAdapter extends ListAdapter<AppInfo,VH> {

        protected MyListAdapter(@NonNull DiffUtil.ItemCallback<AppInfo> diffCallback) {
            super(diffCallback);
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = View.inflate(getContext(), com.my.app.R.layout.sc_item_app_pick,null);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            AppInfo appInfo = getItem(position);
            holder.nameText.setText(appInfo.mName);

            // An app that is no longer installed gets its icon cleared.
            try {
                holder.iconImage.setImageDrawable(pm.getApplicationIcon(appInfo.mPackage));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                holder.iconImage.setImageDrawable(null);
            }

            // The check box shows only for picked apps. INVISIBLE keeps its space, so items keep
            // the same size.
            boolean isPicked = mPickedAppInfos.contains(appInfo);
            holder.checkBox.setChecked(isPicked);
            if (isPicked){
                holder.checkBox.setVisibility(View.VISIBLE);
            }else{
                holder.checkBox.setVisibility(View.INVISIBLE);
            }

            // Marked apps can still be tapped, but onClick refuses them.
            if (mCantPickAppInfos.contains(appInfo)){
                holder.cantPickText.setVisibility(View.VISIBLE);
            }else{
                holder.cantPickText.setVisibility(View.INVISIBLE);
            }

            holder.itemView.setTag(appInfo);
        }
    }


    public class VH extends RecyclerView.ViewHolder{
        TextView nameText;
        ImageView iconImage;
        CheckBox checkBox;
        View cantPickText;

        public VH(View v){
            super(v);
            // Every item forwards its clicks to the fragment's onClick, which reads the AppInfo
            // from the item's tag.
            v.setOnClickListener(AppPickFragment.this);
            nameText = v.findViewById(com.my.app.R.id.us_text_name);
            iconImage = v.findViewById(com.my.app.R.id.us_image_icon);
            checkBox = v.findViewById(com.my.app.R.id.ap_check);
            cantPickText = v.findViewById(com.my.app.R.id.us_text_cant_pick);
        }
    }


}
