// Stand-in for AsukaAndroid (com.asuka.android.asukaandroid), not served by any registry: only the members this app calls, written from its callers.
package com.asuka.android.asukaandroid.widget.listViews.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.asuka.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.asuka.android.asukaandroid.widget.listViews.RefreshCallBack;

import java.util.List;

/**
 * A list with pull to refresh (SwipeRefreshLayout, served) and load more when scrolled to its
 * end; endRefresh() ends either.
 */
public class AsukaPullRecyclerView extends SwipeRefreshLayout {
    private final RecyclerView list;
    private BaseRecyclerAdapter adapter;
    private RefreshCallBack callBack;
    private boolean loadingMore;

    public AsukaPullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new RecyclerView(context);
        addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOnRefreshListener(() -> {
            if (callBack != null) callBack.onRefresh();
        });
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy > 0 && !view.canScrollVertically(1) && !loadingMore && !isRefreshing() && callBack != null) {
                    loadingMore = true;
                    callBack.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return list;
    }

    public void setAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
        list.setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    public void setList(List list) {
        adapter.setList(list);
    }

    public void setCallBack(RefreshCallBack callBack) {
        this.callBack = callBack;
    }

    /** Shows the spinner and asks the callback (set by then) to refresh. */
    public void startRefresh() {
        setRefreshing(true);
        post(() -> {
            if (callBack != null) callBack.onRefresh();
        });
    }

    public void endRefresh() {
        setRefreshing(false);
        loadingMore = false;
    }
}
