// Stand-in for the maker's class com.lf.view.tools.RVModule: RecyclerView row holders; SimpleViewHolder fills its row with Bean2View.
package com.lf.view.tools;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RVModule<T> {
    public class RVBaseViewHolder extends RecyclerView.ViewHolder {
        public RVBaseViewHolder(View v) {
            super(v);
        }

        public void onBindViewHolder(T data) {
        }
    }

    public class SimpleViewHolder extends RVBaseViewHolder {
        public SimpleViewHolder(View v, Class<T> beanClass) {
            super(v);
        }

        @Override
        public void onBindViewHolder(T data) {
            Bean2View.show(itemView.getContext(), data, itemView);
        }
    }
}
