// Stand-in for StateLayout (com.drake.statelayout), not served by any registry: only the members this app calls, written from its callers.
package com.drake.statelayout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

/**
 * Shows either its content (the child from the layout) or a loading, empty or error view. Those
 * come from app:loading_layout / app:empty_layout / app:error_layout, else from StateConfig.
 * A click on a retry id shows loading again and runs onRefresh.
 */
class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val layouts = HashMap<String, Int>()
    private val stateViews = HashMap<Int, View>()
    private var content: View? = null
    private var retryIds = IntArray(0)
    private var onLoading: (View.(Any?) -> Unit)? = null
    private var onRefresh: (StateLayout.(Any?) -> Unit)? = null
    private var onError: ((View, Any?) -> Unit)? = null

    init {
        for (i in 0 until (attrs?.attributeCount ?: 0)) {
            val name = attrs!!.getAttributeName(i)
            if (name.endsWith("_layout")) layouts[name] = attrs.getAttributeResourceValue(i, View.NO_ID)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        content = getChildAt(0)
    }

    fun setRetryIds(vararg ids: Int) {
        retryIds = ids
    }

    fun onLoading(block: View.(tag: Any?) -> Unit) {
        onLoading = block
    }

    fun onRefresh(block: StateLayout.(tag: Any?) -> Unit) {
        onRefresh = block
    }

    fun onError(block: (view: View, tag: Any?) -> Unit) {
        onError = block
    }

    /** refresh: also runs the onRefresh block with the tag. */
    fun showLoading(tag: Any? = null, refresh: Boolean = false) {
        val view = show(layouts["loading_layout"] ?: StateConfig.loadingLayout)
        (onLoading ?: StateConfig.onLoading)?.invoke(view, tag)
        if (refresh) onRefresh?.invoke(this, tag)
    }

    fun showEmpty(tag: Any? = null) {
        // The empty view here comes only from app:empty_layout, so without it the require in show
        // throws; StateLayout itself falls back to StateConfig.emptyLayout, which this stub lacks.
        StateConfig.onEmpty?.invoke(show(layouts["empty_layout"] ?: View.NO_ID), tag)
    }

    fun showError(tag: Any? = null) {
        // The error view here comes only from app:error_layout, so without it the require in show
        // throws; StateLayout itself falls back to StateConfig.errorLayout, which this stub lacks.
        val view = show(layouts["error_layout"] ?: View.NO_ID)
        onError?.invoke(view, tag) ?: StateConfig.onError?.invoke(view, tag)
    }

    fun showContent() {
        for (i in 0 until childCount) getChildAt(i).visibility = if (getChildAt(i) == content) VISIBLE else GONE
    }

    private fun show(layout: Int): View {
        require(layout != View.NO_ID) { "StateLayout: no layout for this state" }
        val view = stateViews.getOrPut(layout) {
            LayoutInflater.from(context).inflate(layout, this, false).also { v ->
                addView(v)
                for (id in retryIds) v.findViewById<View>(id)?.setOnClickListener { showLoading(refresh = true) }
            }
        }
        for (i in 0 until childCount) getChildAt(i).visibility = if (getChildAt(i) == view) VISIBLE else GONE
        return view
    }
}
