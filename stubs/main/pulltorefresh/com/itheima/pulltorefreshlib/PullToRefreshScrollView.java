// Stand-in for PullToRefresh (com.itheima.pulltorefreshlib), not served by any registry: only the members this app calls, written from its callers.
package com.itheima.pulltorefreshlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, new ScrollView(context));
    }
}
