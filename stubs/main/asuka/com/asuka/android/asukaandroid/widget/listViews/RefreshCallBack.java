// Stand-in for AsukaAndroid (com.asuka.android.asukaandroid), not served by any registry: only the members this app calls, written from its callers.
package com.asuka.android.asukaandroid.widget.listViews;

public interface RefreshCallBack {
    void onRefresh();

    void onLoadMore();
}
