// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members this app calls, written from its callers.
package com.lxj.xpopup.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The spinning wheel of a loading popup. */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs)
