// Stand-in for AsukaAndroid (com.asuka.android.asukaandroid), not served by any registry: only the members this app calls, written from its callers.
package com.asuka.android.asukaandroid.widget.recycleView;

import android.view.ViewGroup;

/** Makes and fills the rows of a RecyclerView (this package) for its data source. */
public interface UITableViewDelegate {
    androidx.recyclerview.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType);

    void onBindData(BaseViewHolder holder, int position);
}
