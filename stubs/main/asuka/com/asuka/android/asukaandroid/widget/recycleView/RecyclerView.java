// Stand-in for AsukaAndroid (com.asuka.android.asukaandroid), not served by any registry: only the members this app calls, written from its callers.
package com.asuka.android.asukaandroid.widget.recycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;

/** A list whose rows are the entries of a JSONArray, made and filled by a UITableViewDelegate. */
public class RecyclerView extends FrameLayout {
    private final androidx.recyclerview.widget.RecyclerView list;
    private UITableViewDelegate delegate;
    private JSONArray dataSource;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new androidx.recyclerview.widget.RecyclerView(context);
        addView(list, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        list.setAdapter(new androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return delegate.getItemViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(@NonNull androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
                delegate.onBindData((BaseViewHolder) holder, position);
            }

            @Override
            public int getItemCount() {
                return delegate == null || dataSource == null ? 0 : dataSource.size();
            }
        });
    }

    public androidx.recyclerview.widget.RecyclerView getRecyclerView() {
        return list;
    }

    public void setDelegate(UITableViewDelegate delegate) {
        this.delegate = delegate;
        list.getAdapter().notifyDataSetChanged();
    }

    public void setDataSource(JSONArray dataSource) {
        this.dataSource = dataSource;
        list.getAdapter().notifyDataSetChanged();
    }
}
