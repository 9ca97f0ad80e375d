/*
 * Passes context and span count straight through, leaving vertical orientation and all measuring
 * to GridLayoutManager.
 */
package com.cytaria.android.STY.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

// The older screens' grid layout manager: RecyclerView's own (it measures every row, so a list inside a scroll view shows whole).
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
