/*
 * Accepts three arguments but drops the boolean; only context and orientation reach the
 * RecyclerView divider.
 */
package com.cytaria.android.STY.utils;

import android.content.Context;

// The older screens' list divider: RecyclerView's own divider in the given orientation.
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation, boolean ignored) {
        super(context, orientation);
    }
}
