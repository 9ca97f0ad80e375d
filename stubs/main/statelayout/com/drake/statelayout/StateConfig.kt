// Stand-in for StateLayout (com.drake.statelayout), not served by any registry: only the members this app calls, written from its callers.
package com.drake.statelayout

import android.view.View
import androidx.annotation.LayoutRes

/** App-wide state layouts and the blocks run on the shown state view, for every StateLayout. */
object StateConfig {
    @LayoutRes
    var loadingLayout = View.NO_ID

    internal var onLoading: (View.(Any?) -> Unit)? = null
    internal var onEmpty: (View.(Any?) -> Unit)? = null
    internal var onError: (View.(Any?) -> Unit)? = null

    fun onLoading(block: View.(tag: Any?) -> Unit) {
        onLoading = block
    }

    fun onEmpty(block: View.(tag: Any?) -> Unit) {
        onEmpty = block
    }

    fun onError(block: View.(tag: Any?) -> Unit) {
        onError = block
    }
}
