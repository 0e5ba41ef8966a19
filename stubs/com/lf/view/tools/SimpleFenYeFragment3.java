// Stand-in for the maker's class com.lf.view.tools.SimpleFenYeFragment3: a paged RecyclerView list of a
// FenYeMapLoader2's rows for one LoadParam; the next page loads when the list is scrolled to its end.
package com.lf.view.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;

import java.util.ArrayList;

public abstract class SimpleFenYeFragment3<T> extends Fragment {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private RecyclerView mList;
    private LoadParam mParam;
    private Adapter mAdapter;
    private boolean mFailed;

    public abstract FenYeMapLoader2<T> getLoader();

    public abstract BaseFenYeModule getRVModule(LoadParam param);

    public abstract class BaseFenYeModule extends RVModule<T> {
        public BaseFenYeModule(LoadParam p) {
        }

        public abstract RVModule<T>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int type);

        public abstract int getItemType(T item);

        public abstract void onItemClick(View view, T item);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mFailed = !intent.getBooleanExtra("baseloader_status", false);
            if (getView() instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) getView()).setRefreshing(false);
            }
            refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextCompat.registerReceiver(requireContext(), mReceiver, new IntentFilter(getLoader().getAction()),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(com.my.m.R.layout.base_layout_simple_fenye_3, container, false);
        mList = root.findViewById(com.my.m.R.id.simple_fenye_list);
        if (mList.getLayoutManager() == null) {
            mList.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        if (root instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) root).setOnRefreshListener(() -> {
                if (mParam == null) {
                    ((SwipeRefreshLayout) root).setRefreshing(false);
                } else {
                    release();
                    goToLoad(mParam);
                }
            });
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mParam != null) {
            goToLoad(mParam);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireContext().unregisterReceiver(mReceiver);
    }

    /** Shows the rows loaded for p and loads its first page when none are there yet. */
    public void goToLoad(LoadParam p) {
        mParam = p;
        if (mList == null) {
            return;
        }
        mAdapter = new Adapter(getRVModule(p));
        mList.setAdapter(mAdapter);
        refresh();
        if (mAdapter.items.isEmpty() && !getLoader().isLoading(p)) {
            mFailed = false;
            getLoader().loadResource(p);
        }
    }

    /** Drops the loaded rows so the next goToLoad starts again from the first page. */
    public void release() {
        getLoader().release();
        if (mAdapter != null) {
            mAdapter.items.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /** The bean of the list row holding v, or null. */
    @SuppressWarnings("unchecked")
    public T getItem(View v) {
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        if (v == null || !(((RecyclerView) v.getParent()).getAdapter() instanceof SimpleFenYeFragment3.Adapter)) {
            return null;
        }
        RecyclerView rv = (RecyclerView) v.getParent();
        ArrayList<?> items = ((SimpleFenYeFragment3<?>.Adapter) rv.getAdapter()).items;
        int pos = rv.getChildAdapterPosition(v);
        return pos >= 0 && pos < items.size() ? (T) items.get(pos) : null;
    }

    private void loadMore() {
        if (mParam != null && !getLoader().isLoading(mParam) && !getLoader().isLoadOver(mParam)) {
            mFailed = false;
            getLoader().loadResource(mParam);
            if (mAdapter != null) {
                mAdapter.notifyItemChanged(mAdapter.items.size());
            }
        }
    }

    private void refresh() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.items.clear();
        ArrayList<T> rows = getLoader().get(mParam);
        if (rows != null) {
            mAdapter.items.addAll(rows);
        }
        mAdapter.notifyDataSetChanged();
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final ArrayList<T> items = new ArrayList<>();
        final BaseFenYeModule module;

        Adapter(BaseFenYeModule module) {
            this.module = module;
        }

        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == items.size() ? TYPE_FOOTER : module.getItemType(items.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            if (type != TYPE_FOOTER) {
                return module.getViewHolder(parent, parent.getContext(), type);
            }
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            int pad = QMUIDisplayHelper.dp2px(parent.getContext(), 12);
            footer.setPadding(pad, pad, pad, pad);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(v -> {
                if (mFailed) {
                    loadMore();
                }
            });
            return new RecyclerView.ViewHolder(footer) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position == items.size()) {
                ((TextView) holder.itemView).setText(getLoader().isLoading(mParam) ? "加载中..."
                        : mFailed ? FenYeAdapter.mLoadLoadFailedText
                        : getLoader().isLoadOver(mParam) ? FenYeAdapter.mLoadOverText : "");
                return;
            }
            final T item = items.get(position);
            ((RVModule<T>.RVBaseViewHolder) holder).onBindViewHolder(item);
            holder.itemView.setOnClickListener(v -> module.onItemClick(v, item));
        }
    }
}
