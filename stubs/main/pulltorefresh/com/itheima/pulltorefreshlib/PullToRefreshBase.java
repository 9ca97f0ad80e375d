// Stand-in for PullToRefresh (com.itheima.pulltorefreshlib), not served by any registry: only the members this app calls, written from its callers.
package com.itheima.pulltorefreshlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull down to refresh around one scrolling view, on SwipeRefreshLayout (served). Children
 * declared in a layout go into the scrolling view.
 */
public abstract class PullToRefreshBase<T extends ViewGroup> extends SwipeRefreshLayout {
    public enum Mode { PULL_FROM_START }

    public interface OnRefreshListener2<V extends ViewGroup> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        this.refreshableView = refreshableView;
        addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The spinner (added while constructing) and the scrolling view are this layout's own.
        if (refreshableView == null || child == refreshableView) super.addView(child, index, params);
        else refreshableView.addView(child, params);
    }

    /** PULL_FROM_START: pull down to refresh (pull up is not offered). */
    public void setMode(Mode mode) {
        // The argument is never read; every call just switches pulling on.
        setEnabled(true);
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        setOnRefreshListener(() -> listener.onPullDownToRefresh(this));
    }

    public void onRefreshComplete() {
        setRefreshing(false);
    }
}
